/*
 * Offers a checkbox menu item and a radio-button menu item that both switch the viewer between
 * mono and anaglyph stereo display and then re-render it. The two items share labels and tooltips
 * from the language settings and route their events to this class's actionPerformed. No buttons or
 * toolbar entries are provided.
 */
package com.torvibex.orbitx.uif.viewer.action;

import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

/**
 * Toggle between mono and stereo (anaglyph) display
 */
public final class ToggleStereoAction extends ViewerAction implements ActionListener {
    private Viewer viewer;
    private JCheckBoxMenuItem checkBoxMenuItem;
    private JRadioButtonMenuItem radioButtonMenuItem;

    public ToggleStereoAction(Viewer viewer) {
        this.viewer = viewer;
        checkBoxMenuItem = OrbitComponents.createCheckBoxMenuItem(
                Settings.getLanguage("uif.viewer.toggle.stereo.action.name", "Stereo rendering"));
        checkBoxMenuItem.setToolTipText(Settings.getLanguage("uif.viewer.toggle.stereo.action.tooltip", "Toggle between mono and stereo (anaglyph) display"));
        checkBoxMenuItem.addActionListener(this);
        radioButtonMenuItem = OrbitComponents.createRadioButtonMenuItem(
                Settings.getLanguage("uif.viewer.toggle.stereo.action.name", "Stereo rendering"));
        radioButtonMenuItem.setToolTipText(Settings.getLanguage("uif.viewer.toggle.stereo.action.tooltip", "Toggle between mono and stereo (anaglyph) display"));
        radioButtonMenuItem.addActionListener(this);
    }

    @Override
    public final JMenuItem getMenuItem() {
        return this.checkBoxMenuItem;
    }

    /**
     * Returns the radio variant, while getMenuItem returns the checkbox one.
     */
    public final JMenuItem getRadiButtonoMenuItem() {
        return this.radioButtonMenuItem;
    }

    @Override
    public final JButton getButton() {
        return null;
    }

    @Override
    public final JButton[] getButtons() {
        return new JButton[0];
    }

    @Override
    public final void addToToolBar(final JPanel toolBar, final int space) {
    }

    /**
     * Reads the current mode from the viewer rather than from either item's selection, so each
     * event inverts whatever the viewer holds; render(true) then redraws the component in the new
     * mode.
     */
    private void toggleStereo() {
        boolean isStereo = viewer.isStereo();
        viewer.setStereo(!isStereo);
        viewer.getViewComponent().render(true);
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        // An event's source can match at most one of the two checks, so each click toggles exactly
        // once.
        if (actionEvent.getSource() == checkBoxMenuItem) {
            toggleStereo();
        }
        if (actionEvent.getSource() == radioButtonMenuItem) {
            toggleStereo();
        }
    }
}
