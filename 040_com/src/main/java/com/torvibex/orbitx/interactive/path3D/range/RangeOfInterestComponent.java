/*
 * Builds a Swing panel with two labelled rows, a method combo box above a reference combo box, and
 * is the action listener of both. When the user changes either box, actionPerformed tells the
 * IRangeOfInterest listener which one changed and then calls updateComponent. updateComponent asks
 * the same listener whether the reference row is shown and whether its box is enabled. Callers
 * read the choices as combo box indices, so the order of the entries fixes what each option number
 * means.
 */
package com.torvibex.orbitx.interactive.path3D.range;

import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel to choose the range of interest of an analysis: the method (one area, one path, several
 * areas or several paths, see the INPUT constants of {@link RangeOfInterest}) and the reference,
 * that is how the range is given (drawn, the selected objects or the active dataset, see the
 * REFERENCE constants). The listener is told of each change.
 */
public final class RangeOfInterestComponent implements ActionListener {
    /**
     * Consulted by updateComponent while the constructor is still running, so it has to be usable
     * before construction ends.
     */
    private IRangeOfInterest listener;
    private JComboBox<String> methodComboBox;
    private JComboBox<String> referenceComboBox;
    private JPanel referencePanel;
    private JPanel panel;

    /**
     * @param listener Listener of the options, must not be null
     */
    public RangeOfInterestComponent(IRangeOfInterest listener) {
        this.listener = listener;
        // Entry order gives the indices of getInputOption and setInputOption: 0 area, 1 path, 2
        // areas of interest, 3 lines of interest.
        methodComboBox = OrbitComponents.createComboBox(new String[] {
                OrbitNaming.getTextArea(),
                OrbitNaming.getTextPath(),
                OrbitNaming.getTextAreasOfInterest(),
                OrbitNaming.getTextLinesOfInterest() });
        methodComboBox.addActionListener(this);
        // Entry order gives the indices of getReferenceOption: 0 draw, 1 selected objects, 2
        // active dataset.
        referenceComboBox = OrbitComponents.createComboBox(new String[] {
                Settings.getLanguage("interactive.path3d.range.reference.draw", "Draw"),
                Settings.getLanguage("interactive.path3d.range.reference.add_selection", "Selected objects"),
                Settings.getLanguage("interactive.path3d.range.reference.add_active", "Active dataset") });
        referenceComboBox.addActionListener(this);
        JPanel methodPanel = OrbitComponents.createPanel(new HorizontalLayout());
        methodPanel.add(OrbitComponents.createLabel(OrbitNaming.getTextMethod()), HorizontalLayout.place(0));
        methodPanel.add(methodComboBox, HorizontalLayout.place(5, false, true));
        referencePanel = OrbitComponents.createPanel(new HorizontalLayout());
        referencePanel.add(OrbitComponents.createLabel(OrbitNaming.getTextReference()), HorizontalLayout.place(0));
        referencePanel.add(referenceComboBox, HorizontalLayout.place(5, false, true));
        panel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0F));
        panel.add(methodPanel, VerticalLayout.place(0, true));
        panel.add(referencePanel, VerticalLayout.place(5, true));
        // Must stay last: it uses referencePanel and panel, which are only set just above.
        updateComponent();
    }

    public JComponent getComponent() {
        return panel;
    }

    public int getInputOption() {
        return methodComboBox.getSelectedIndex();
    }

    /**
     * Selects the method; the listener is told as for a choice of the user.
     */
    public void setInputOption(int option) {
        // JComboBox throws IllegalArgumentException for an index below -1 or past the last entry.
        methodComboBox.setSelectedIndex(option);
    }

    public int getReferenceOption() {
        return referenceComboBox.getSelectedIndex();
    }

    /**
     * Shows the reference panel and enables its combo box as the listener allows.
     */
    public void updateComponent() {
        referencePanel.setVisible(listener.canDisplayReferencePanels());
        referenceComboBox.setEnabled(!listener.disableReferenceComboBox());
        // Hiding or showing the reference row changes the layout, so the panel is revalidated and
        // then repainted.
        panel.revalidate();
        panel.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == methodComboBox) {
            listener.methodOptionChanged();
        } else if (e.getSource() == referenceComboBox) {
            listener.referenceOptionChanged();
        }
        // Runs after the listener has handled the change, so the flags the listener returns at
        // that point decide how the reference row looks.
        updateComponent();
    }
}
