package com.torvibex.app.torvibex.tool.clipextract.wizard;

import com.torvibex.app.torvibex.tool.clipextract.AreaExtractor;
import com.torvibex.app.torvibex.tool.clipextract.panel.ext.I_ListenerList;
import com.torvibex.orbitx.uif.dataseteditor.UIManager;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.tool.Components;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class shows the wizard in a window and cancels the wizard when the window is closed.
 */
public class ExtractAreaWizardWindow extends WindowAdapter {
    private ChildWindow childWindow;
    private ExtractAreaWizard wizard;

    /**
     * The window is shown before the constructor returns. pack comes before centerOn so the size
     * used for centering is known. start comes before setVisible so the first step is already
     * selected when the window appears.
     */
    public ExtractAreaWizardWindow( Window parent, UIManager uiManager, String sourceName,AreaExtractor areaExtractor, I_ListenerList listenerList){
        childWindow = new ChildWindow(parent, Settings.getLanguage("extract.area.wizard.title","Clip and Extract Wizard"));
        childWindow.getWindow().addWindowListener(this);
        wizard = new ExtractAreaWizard(childWindow, true, uiManager, sourceName,areaExtractor, listenerList);
        childWindow.getContentPane().setLayout(new BorderLayout());
        childWindow.getContentPane().add(wizard.getComponent(),BorderLayout.CENTER);
        childWindow.getWindow().pack();
        Components.centerOn(parent, childWindow.getWindow());
        wizard.start();
        childWindow.getWindow().setVisible(true);
    }

    /**
     * Set the size of the content pane.
     * @param width the width of the content pane
     * @param height the height of the content pane.
     */
    public void setContentPaneSize(int width, int height){
        // Only the preferred size changes. The window, already packed in the constructor, is not
        // resized by this call.
        wizard.getComponent().setPreferredSize(new Dimension(width,height));
    }

    @Override
    public void windowClosed(WindowEvent e) {
        if(e.getID()==WindowEvent.WINDOW_CLOSED){
            wizard.cancel();
        }
    }
}
