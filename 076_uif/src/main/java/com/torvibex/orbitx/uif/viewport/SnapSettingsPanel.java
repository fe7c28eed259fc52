/*
 * Builds and runs a dialog for editing snap preferences, and lets each snap provider and the
 * optional gap-check overlay contribute their own settings components. The constructor lays out
 * the components, wraps the main panel in a dialog and loads the current values into it.
 * showDialog clears the confirmation flag, shows the dialog and returns true only when the OK
 * button hid it. refreshFromPreferences and applyToPreferences move values between the widgets and
 * the shared preferences object, and also tell the providers and the overlay to load or apply
 * their own components. Nothing in this class calls applyToPreferences, so writing the values back
 * is left to the caller after a confirmed showDialog.
 */
package com.torvibex.orbitx.uif.viewport;

import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel that edits the Snap Settings
 */
final class SnapSettingsPanel implements ComponentWindow.Content, ActionListener, KeyListener {
    /**
     * The manager is queried each time for providers and the gap-check overlay; the preferences
     * object is fetched once and then edited in place.
     */
    private SnapManager manager;
    private SnapPreferences preferences;

    //Associated dialog
    private JDialog dialog;
    //Panel components
    private JPanel mainPanel;
    private JCheckBox enabledCheckBox;
    private JCheckBox snapToLineCheckBox;
    /**
     * Shows the inverse of the preference, so checked means isEnabled3D is false.
     */
    private JCheckBox disable3DCheckBox;
    /**
     * Holds an integer pixel count; the Z field beside it holds a real-unit distance parsed as a
     * double.
     */
    private JTextField proximityXYField;
    private JTextField proximityZField;
    private JButton okButton;
    private JButton cancelButton;

    //True if OK has been clicked
    private boolean confirmed;

    /**
     * Returns the associated dialog
     */
    final JDialog getDialog() {
        return dialog;
    }

    /**
     * buildComponents must run before the dialog is created, because createDialog receives
     * mainPanel and mainPanel is null until it is built. The values are then reloaded, which also
     * initialises the provider and overlay components.
     */
    SnapSettingsPanel(SnapManager manager, Component relParent) {
        this.manager = manager;
        preferences = manager.getPreferences();
        buildComponents();
        dialog = MessageDialog.createDialog(relParent,
                Settings.getLanguage("uif.obj.prefs.dialog.title", "Edit Objects Preferences"),
                true, mainPanel);
        refreshFromPreferences();
    }

    static void setTitledBorder(JComponent jc, String title) {
        jc.setBorder(OrbitBorders.createTitledBorder(title));
    }

    private void buildComponents() {
        mainPanel = OrbitComponents.createPanel(new VerticalLayout());

        JPanel topPanel;
        JPanel proximityPanel;
        //Creates the five main fields
        enabledCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("uif.snap.enabled", "Enable Snap"),
                preferences.isEnabled());
        enabledCheckBox.addActionListener(this);
        snapToLineCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("uif.snap.to.line.enabled", "Enable Snap To Lines"),
                preferences.isSnapToLineEnabled());
        snapToLineCheckBox.addActionListener(this);
        proximityPanel = OrbitComponents.createPanel(new TableLayout(2));
        proximityPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.snap.proximity.xy", "Snap Proximity in X,Y (in pixels on screen):")));
        proximityXYField = OrbitComponents.createTextField(10);
        proximityXYField.addKeyListener(this);
        proximityPanel.add(proximityXYField);
        proximityPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.snap.proximity.z", "Snap Proximity in Z (real units):")));
        proximityZField = OrbitComponents.createTextField(10);
        proximityZField.addKeyListener(this);
        proximityPanel.add(proximityZField);
        // Passes the negated 3D flag so the box starts checked when 3D snapping is off.
        disable3DCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("uif.snap.disable.z", "Disable Snap in Z"), !preferences.isEnabled3D());
        disable3DCheckBox.addActionListener(this);

        //Main panel to store the components
        topPanel = OrbitComponents.createPanel(new TableLayout(1));
        topPanel.add(enabledCheckBox);
        topPanel.add(proximityPanel);
        topPanel.add(snapToLineCheckBox);
        topPanel.add(disable3DCheckBox);
        // Applies the titled "Snap Behaviour" styling to the block of basic settings, so the
        // provider panels that follow appear as separate sections.
        SnapManager.customizeForDialog(topPanel, Settings.getLanguage("uif.snap.title", "Snap Behaviour"));
        mainPanel.add(topPanel, VerticalLayout.place(2, true));

        //Creates components from the providers
        com.torvibex.orbitx.uif.viewport.SnapManager.Provider[] providers = manager.listProviders();
        // Providers that return a null component are skipped; the others are stacked under the
        // basic settings in the order listProviders gives them.
        for (int i = 0; i < providers.length; i++) {
            JComponent co;
            if (null != (co = providers[i].getConfigurationComponent())) {
                mainPanel.add(co, VerticalLayout.place(2, true));
            }
        }

        //Gap check
        if (manager.getGapCheckOverlay() != null)
            mainPanel.add(manager.getGapCheckOverlay().getComponent(), VerticalLayout.place(2, true));

        JPanel buttonPanel;
        // Clicks are routed to actionPerformed, which tells the two buttons apart by event source.
        okButton = OrbitComponents.createButton(Settings.getLanguage("uif.snap.ok", "Save and Close"));
        okButton.addActionListener(this);
        cancelButton = OrbitComponents.createButton(Settings.getLanguage("uif.snap.cancel", "Cancel"));
        cancelButton.addActionListener(this);
        buttonPanel = OrbitComponents.createPanel(new java.awt.FlowLayout());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, VerticalLayout.place(2, true));
    }

    /**
     * Can be called again to discard unsaved edits, because it overwrites every basic widget from
     * the stored values.
     */
    final void refreshFromPreferences() {
        enabledCheckBox.setSelected(preferences.isEnabled());
        snapToLineCheckBox.setSelected(preferences.isSnapToLineEnabled());
        disable3DCheckBox.setSelected(!preferences.isEnabled3D());
        // Converts the number to text by string concatenation; applyToPreferences parses it back.
        proximityXYField.setText("" + preferences.getMaximumPixels());
        proximityZField.setText("" + preferences.getMaximumZ());

        //Gap check
        if (manager.getGapCheckOverlay() != null)
            manager.getGapCheckOverlay().initializeConfigurationComponent();

        //Content from Providers
        com.torvibex.orbitx.uif.viewport.SnapManager.Provider[] providers;
        com.torvibex.orbitx.uif.viewport.SnapManager.Provider provider;
        // The provider list is fetched again here rather than cached, so the providers called are
        // those the manager lists at this moment.
        for (int i = 0, len = (providers = manager.listProviders()).length; i < len; i++) {
            (provider = providers[i]).initializeConfigurationComponent();
        }
    }

    final void applyToPreferences() {
        preferences.setEnabled(enabledCheckBox.isSelected());
        preferences.setSnapToLineEnabled(snapToLineCheckBox.isSelected());
        // Negates again, so the stored flag matches the meaning it had in refreshFromPreferences.
        preferences.setEnabled3D(!disable3DCheckBox.isSelected());
        // The field text and the currently stored value both go to Numbers.getInteger, and its
        // result replaces the stored setting.
        int pixels = Numbers.getInteger(proximityXYField.getText(), preferences.getMaximumPixels());
        preferences.setMaximumPixels(pixels);
        double z = Numbers.getDouble(proximityZField.getText(), preferences.getMaximumZ());
        preferences.setMaximumZ(z);

        //Gap check
        if (manager.getGapCheckOverlay() != null)
            manager.getGapCheckOverlay().applyConfigurationComponent();

        //Content from providers
        com.torvibex.orbitx.uif.viewport.SnapManager.Provider[] providers;
        for (int i = 0, len = (providers = manager.listProviders()).length; i < len; i++) {
            providers[i].applyConfigurationComponent();
        }
    }

    /**
     * Shows the dialog and returns true if success
     */
    final boolean showDialog() {
        // Cleared first so that an OK from an earlier showing does not carry over into this
        // result.
        confirmed = false;
        dialog.setVisible(true);
        return confirmed;
    }

    //I_Implements ComponentWindow$Content
    public final JComponent getWindowComponent() {
        return mainPanel;
    }

    public final String getWindowTitle() {
        return null;
    }

    public final Cursor getWindowCursor() {
        return null;
    }

    public final ComponentWindow getComponentWindow() {
        return null;
    }

    public final void addedToWindow(ComponentWindow cw) {
    }

    //I_Implements ActionListener
    public final void actionPerformed(ActionEvent e) {
        // The flag is set before the dialog is hidden, so the value that showDialog reads after
        // setVisible returns is already true.
        if (e.getSource() == okButton) {
            this.confirmed = true;
            dialog.setVisible(false);
        }
        // Cancel hides the dialog without setting the flag, so showDialog returns false.
        if (e.getSource() == cancelButton) {
            dialog.setVisible(false);
        }
    }

    //I_Implements KeyListener
    public final void keyTyped(KeyEvent e) {
    }

    /**
     * Registered on both proximity fields but does nothing, so typing only changes the text until
     * applyToPreferences parses it.
     */
    public final void keyPressed(KeyEvent e) {
    }

    public final void keyReleased(KeyEvent e) {
    }
}
