/*
 * Builds a non-resizable dialog, owned by the given frame, that stacks a
 * ConstructionPreferencesPanel above a row holding a Save and Close button and a Cancel button,
 * and passes button clicks on to registered listeners. The constructor does all building, packing
 * and centring, so showWindow only makes the dialog visible. Clicks reach actionPerformed, which
 * maps the action command to an event code and hands it to notifyListeners. Neither button hides
 * the dialog itself; that is left to the listeners.
 */
package com.torvibex.orbitx.interactive.construction.preference;

import com.torvibex.tool.Components;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ConstructionPreferencesWindow implements ActionListener {

    /**
     * Window kind codes; getType reports FRAME for this class.
     */
    public static final int FRAME = 0;
    public static final int DIALOG = 1;

    private JDialog dialog;

    private JPanel panel;
    private JButton saveButton;
    private JButton cancelButton;

    private ConstructionPreferencesPanel preferencesPanel;

    /**
     * Guarded by its own monitor in addListener, removeListener and notifyListeners, so listeners
     * can be added or removed from other threads.
     */
    private ArrayList<Listener> listeners;


    public ConstructionPreferencesWindow(ConstructionPreferenceManager preferencemanager, JFrame frame){

        panel = new JPanel(new FlowLayout());
        panel.setMinimumSize(new Dimension(100, 100));


        saveButton = new JButton(Settings.getLanguage("action.saveandclose.name", "Save and Close"));
        cancelButton = new JButton(Settings.getLanguage("action.cancel.name", "Cancel"));

        panel.add(saveButton);
        panel.add(cancelButton);

        // These command strings are what actionPerformed compares against, so a change here must
        // be matched there.
        saveButton.setActionCommand("OK");
        saveButton.addActionListener(this);

        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);


        listeners = new ArrayList<Listener>();

        preferencesPanel = new ConstructionPreferencesPanel(preferencemanager);

        String uiTitle = Settings.getLanguage("interactive.conpref.windowtitle", "Construction Tools Preferences");

        dialog = OrbitComponents.createDialog(frame);
        // Closing from the title bar only hides the dialog so it can be shown again, and no
        // listener event is sent on that path.
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        dialog.setResizable(false);
        dialog.setTitle(uiTitle);
        dialog.getContentPane().setLayout(new VerticalLayout(5, 0.0f));

        dialog.getContentPane().add(preferencesPanel.getComponent());
        dialog.getContentPane().add(panel);

        // Packing before centring means centerOn works with the dialog's final size.
        dialog.pack();
        Components.centerOn(frame, dialog);
    }


    public ConstructionPreferencesPanel getView(){
        return preferencesPanel;
    }

    public int getType(){
        return FRAME;
    }

    public void showWindow(){
        dialog.setVisible(true);
    }

    public Window getWindow(){
        return dialog;
    }

    /**
     * Get the events of the buttons
     * @param actionEvent
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // "OK" becomes code 0 (closed) and "Cancel" code 1 (cancelled); any other command is
        // ignored.
        if (actionEvent.getActionCommand().equals("OK")) {
            // closed
            notifyListeners(0);
        }
        if (actionEvent.getActionCommand().equals("Cancel")) {
            // cancelled
            notifyListeners(1);
        }
    }

    /**
     * A null listener is ignored, and the same listener added twice is called twice per event;
     * removeListener drops one occurrence per call.
     */
    public void addListener(Listener listener){
        if(listener == null){
            return;
        }
        synchronized (listeners){
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener){
        if(listener == null){
            return;
        }
        synchronized (listeners){
            listeners.remove(listener);
        }
    }

    /**
     * Send the given event to all the listeners: 0 closed, 1 cancelled, 2 opened.
     */
    private void notifyListeners(int event){
        // Copying the list under the lock lets a listener add or remove listeners during its
        // callback without breaking the loop, and no lock is held while callbacks run.
        Listener [] aux;
        synchronized (listeners){
            aux = listeners.toArray(new Listener[]{});
        }
        for (int i = 0; i < aux.length; i++) {
            // A RuntimeException from one listener is logged and the rest are still notified;
            // codes other than 0, 1 and 2 call nothing.
            try{
                if(event == 0){
                    aux[i].windowClosed(this);
                } else if( event == 1) {
                    aux[i].windowCancelled(this);
                } else if( event == 2){
                    aux[i].windowOpened(this);
                }

            }catch (RuntimeException e){
                Message.printError("ConstructionPreferencesWindow", e, "Error while sending event");
            }
        }
    }


    /**
     * Each callback receives the window, so one listener can serve several windows.
     */
    public interface Listener {

        public void windowOpened(ConstructionPreferencesWindow preferencePanel);

        public void windowClosed(ConstructionPreferencesWindow preferencePanel);

        public void windowCancelled(ConstructionPreferencesWindow preferencePanel);

    }
}
