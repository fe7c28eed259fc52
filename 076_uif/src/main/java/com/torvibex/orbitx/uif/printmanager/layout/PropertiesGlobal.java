/*
 * Three check boxes shared by the properties panels, for locking a component and for showing its
 * border and background. They read their state from, and write changes back to, the template
 * component that the owning panel returns. Each component exposes two print blocks, getBlock(true)
 * and getBlock(false). The boxes take their state from the first block, and each change is applied
 * to both blocks so that they stay in step. The panel's getTemplateComponent must return a
 * component before updateCheckBoxes runs or a box is clicked.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.border.Background;
import com.torvibex.orbitx.uif.printlayout.border.Border;
import com.torvibex.orbitx.uif.printlayout.border.LineBorder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The PropertiesGlobal class
 * add check boxes for basic's element of blocks
 */
final class PropertiesGlobal implements ActionListener {

    private PropertiesPanel panel;
    private JCheckBox lockCheckBox;
    private JCheckBox drawBorderCheckBox;
    private JCheckBox fillBackgroundCheckBox;

    PropertiesGlobal(PropertiesPanel panel) {
        this.panel = panel;
        lockCheckBox = new JCheckBox(Settings.getLanguage("printlayout.lock.component", "Lock Component"));
        lockCheckBox.addActionListener(this);
        lockCheckBox.setOpaque(false);
        drawBorderCheckBox = new JCheckBox(Settings.getLanguage("printlayout.draw.border", "Draw Border"));
        drawBorderCheckBox.addActionListener(this);
        drawBorderCheckBox.setOpaque(false);
        fillBackgroundCheckBox = new JCheckBox(Settings.getLanguage("printlayout.fill.background", "Fill Background"));
        fillBackgroundCheckBox.addActionListener(this);
        fillBackgroundCheckBox.setOpaque(false);
    }

    /**
     * Boxes are added to the given panel in the order lock, fill background, draw border, each
     * placed through VerticalLayout.place(3, true).
     */
    final void addCheckBoxes(JPanel pane) {
        pane.add(lockCheckBox, VerticalLayout.place(3, true));
        pane.add(fillBackgroundCheckBox, VerticalLayout.place(3, true));
        pane.add(drawBorderCheckBox, VerticalLayout.place(3, true));
    }

    final void updateCheckBoxes() {
        lockCheckBox.setSelected(panel.getTemplateComponent().isLocked());
        Border border = panel.getTemplateComponent().getBlock(true).getBorder();
        // A missing border counts as not drawn, and so does a hidden one. The same rule holds for
        // the background below.
        drawBorderCheckBox.setSelected(border != null && border.isVisible());
        Background background = panel.getTemplateComponent().getBlock(true).getBackground();
        fillBackgroundCheckBox.setSelected(background != null && background.isVisible());
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == lockCheckBox) {
            panel.getTemplateComponent().setLocked(lockCheckBox.isSelected());
            // The handles are refreshed after the lock changes, so their state follows the new
            // lock.
            panel.getTemplateComponent().getTemplate().getLayoutComponent().updateHandles();
        }
        if (e.getSource() == drawBorderCheckBox) {
            PrintBlock block1 = panel.getTemplateComponent().getBlock(true);
            PrintBlock block2 = panel.getTemplateComponent().getBlock(false);
            // A border is created only when the first block has none, and it is then created on
            // both blocks. It starts as a LineBorder, and only its visibility follows the check
            // box.
            if (block1.getBorder() == null) {
                block1.setBorder(new LineBorder());
                block2.setBorder(new LineBorder());
            }
            block1.getBorder().setVisible(drawBorderCheckBox.isSelected());
            block2.getBorder().setVisible(drawBorderCheckBox.isSelected());
            panel.repaintViewport();
        }
        if (e.getSource() == fillBackgroundCheckBox) {
            PrintBlock block1 = panel.getTemplateComponent().getBlock(true);
            PrintBlock block2 = panel.getTemplateComponent().getBlock(false);
            // A missing background is created as white with a factor of 1.0 on both blocks, after
            // which only its visibility follows the check box.
            if (block1.getBackground() == null) {
                block1.setBackground(new Background(Color.WHITE, 1.0));
                block2.setBackground(new Background(Color.WHITE, 1.0));
            }
            block1.getBackground().setVisible(fillBackgroundCheckBox.isSelected());
            block2.getBackground().setVisible(fillBackgroundCheckBox.isSelected());
            panel.repaintViewport();
        }
    }
}
