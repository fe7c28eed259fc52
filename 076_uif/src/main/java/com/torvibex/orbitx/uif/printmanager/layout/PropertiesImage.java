/*
 * A properties panel for image components. It shows the shared lock, border and background boxes,
 * a resize-method choice and a button that loads a new image from a file. showProperties binds the
 * panel to a component, casts both of its print blocks to image blocks and syncs the widgets from
 * the first block. After that, a resize choice or a loaded image is written to both blocks and the
 * viewport is repainted. showProperties must run before the combo box or the button is used,
 * because the handlers write to the stored blocks.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbitx.uif.printlayout.content.ImagePrintBlock;
import com.torvibex.tool.Components;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The PropertiesImage class
 * show global properties and sizeMethod for ImagePrintBlock
 */
public final class PropertiesImage extends PropertiesPanel implements ActionListener, ItemListener {

    private JButton openButton;
    private JComboBox resizeComboBox;
    private PropertiesGlobal globalProperties;
    /**
     * Both image fields hold the same component's blocks, from getBlock(true) and getBlock(false).
     * Every change is applied to the two of them.
     */
    private ImagePrintBlock imageBlock;
    private ImagePrintBlock otherImageBlock;
    private JPanel panel;
    private DynamicComponent component;
    private LayoutViewportComponent viewport;

    /**
     * Creates a properties panel for image objects.
     * @param viewport LayoutViewportComponent
     */
    public PropertiesImage(LayoutViewportComponent viewport) {
        this.viewport = viewport;
        panel = OrbitComponents.createPanel(new VerticalLayout());
        panel.setOpaque(false);
        globalProperties = new PropertiesGlobal(this);
        JPanel resize = OrbitComponents.createPanel(new TableLayout(2));
        // The items carry resize codes: 0 for fit, 1 for keep ratio and 2 for no resize.
        // itemStateChanged writes the selected code into the blocks.
        resizeComboBox = OrbitComponents.createComboBox(new Object[]{
                new ItemHolder(Integer.valueOf(0), Settings.getLanguage("printlayout.image.resize.fit", "Fit")),
                new ItemHolder(Integer.valueOf(1), Settings.getLanguage("printlayout.image.resize.keepratio", "Keep ratio")),
                new ItemHolder(Integer.valueOf(2), Settings.getLanguage("printlayout.image.resize.no", "No resize")),
        });
        resizeComboBox.addItemListener(this);
        resize.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.image.stretch", "Stretch:")));
        resize.add(resizeComboBox);
        resize.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.image.open.label", "Image")));
        openButton = new JButton(Settings.getLanguage("printlayout.image.open.button", "Open"));
        openButton.addActionListener(this);
        resize.add(openButton);
        panel.add(resize, VerticalLayout.place(5, true));
        globalProperties.addCheckBoxes(panel);
    }

    @Override
    public final JComponent getComponent() {
        return panel;
    }

    @Override
    public final void showProperties(DynamicComponent component) {
        this.component = component;
        // The casts throw ClassCastException if the component's blocks are not ImagePrintBlock
        // instances.
        imageBlock = (ImagePrintBlock) component.getBlock(true);
        otherImageBlock = (ImagePrintBlock) component.getBlock(false);
        globalProperties.updateCheckBoxes();
        int index;
        // The combo box is synced only when findItemHolder returns an index of 0 or more.
        // Otherwise the previous selection stays. The blocks are stored above first, because
        // changing the selection here fires itemStateChanged, which writes the same method back to
        // both blocks.
        if ((index = Components.findItemHolder(resizeComboBox.getModel(), false, imageBlock.getSizeMethod())) >= 0) {
            resizeComboBox.setSelectedIndex(index);
        }
    }

    @Override
    public final DynamicComponent getTemplateComponent() {
        return component;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // A selection change fires both deselect and select events, and each writes the currently
        // selected code to both blocks.
        if (e.getSource() == resizeComboBox) {
            ItemHolder holder = (ItemHolder) resizeComboBox.getSelectedItem();
            Integer newMethod = (Integer) holder.getObject();
            imageBlock.setSizeMethod(newMethod);
            otherImageBlock.setSizeMethod(newMethod);
            viewport.getComponent().repaint();
        }
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == openButton) {
            try {
                String fileName = viewport.getLayoutComponent().getSideBar().chooseFile();
                // A null file name means the choice was cancelled, and nothing changes.
                if (fileName == null) {
                    return;
                }
                FileImage image = new FileImage(fileName);
                // If the side bar does not load the image, the file image is closed and the blocks
                // keep their previous image.
                if (!viewport.getLayoutComponent().getSideBar().loadImage(image)) {
                    image.close(true);
                    return;
                }
                // The image is converted to a BufferedImage before the file image is closed. Both
                // blocks then receive that same instance.
                BufferedImage buffImage = image.asBufferedImage();
                image.close(true);
                imageBlock.setImage(buffImage);
                otherImageBlock.setImage(buffImage);
                viewport.getComponent().repaint();

            } catch (Exception ex) {
                // Any failure while choosing, loading or converting is logged, and the blocks are
                // left as they were.
                Message.printError("PropertiesImage", ex, "Error while choosing image");
            }


        }

    }
}
