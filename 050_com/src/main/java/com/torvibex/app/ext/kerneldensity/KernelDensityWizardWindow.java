package com.torvibex.app.ext.kerneldensity;

import com.torvibex.app.framework.Application;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;

/**
 * This is the window that holds the kernel density Wizard inside Orbit.
 *
 */
public class KernelDensityWizardWindow implements WindowListener {
    // The child window of kernel density Wizard
    private ChildWindow childWindow;
    /**
     * Default preferred size of the wizard component, applied in the constructor;
     * setContentPaneSize replaces it.
     */
    private int width = 450;
    private int height = 250;
    // The kernel density Wizard
    private KernelDensityWizard wizard;
    // The component containing the wizard.
    private JComponent component;

    /**
     * Kernel density Wizard Window.
     *
     * @param parent      The parent window.
     * @param DataSetList The list of data sets to choose the source from.
     * @param application The application.
     * @throws Exception
     */
    public KernelDensityWizardWindow(Window parent, DataSetList DataSetList, Application application) throws Exception {
        // Create child window
        childWindow = new ChildWindow(
                parent, Settings.getLanguage("kerneldensity.window.name", "Kernel Density Wizard"));
        // The listener is added before the wizard exists, but closing can only happen after the
        // constructor returns, so wizard is set by then.
        childWindow.getWindow().addWindowListener(this);

        // Create wizard
        wizard = new KernelDensityWizard(childWindow, true, DataSetList, application);

        // Get the JComponent from the wizard which contains it.
        component = wizard.getComponent();

        // Add it to the window.
        childWindow.getContentPane().setLayout(new BorderLayout());
        // This sets the preferred size, not the actual size; the window layout decides how far it
        // is honoured.
        component.setPreferredSize(new Dimension(width, height));
        childWindow.getContentPane().add(component, BorderLayout.CENTER);
    }

    /**
     * This sets the width and height of the wizard component.
     *
     * @param w The width.
     * @param h The height.
     */
    public void setContentPaneSize(int w, int h) {
        component.setPreferredSize(new Dimension(w, h));
    }

    /**
     * This returns the kernel density Wizard.
     *
     * @return The wizard.
     */
    public KernelDensityWizard getKernelDensityWizard() {
        return wizard;
    }

    /**
     * The component containing the wizard.
     *
     * @return The component that contains the wizard.
     */
    public JComponent getComponent() {
        return component;
    }

    /**
     * Returns the window that holds the wizard.
     *
     * @return The window that holds the wizard.
     */
    public ChildWindow getWindow() {
        return childWindow;
    }

    /**
     * The window is about to be closed.
     *
     * @param e The window event.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        Message.print("KernelDensityWizardWindow", "Closing");
        // Closing from the window frame goes through cancel, which marks the kernel as not made
        // and hides the window.
        wizard.cancel();
    }

    // The window is activated meaning this window is in front of all other windows.
    @Override
    public void windowActivated(WindowEvent e) {
    }

    // The window has been closed.
    @Override
    public void windowClosed(WindowEvent e) {
    }

    // The window is deactivated.
    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    // The window is deiconified, i.e. it has been restored.
    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    // The window is iconified, i.e. it has been minimized.
    @Override
    public void windowIconified(WindowEvent e) {
    }

    // The window is opened.
    @Override
    public void windowOpened(WindowEvent e) {
    }
}
