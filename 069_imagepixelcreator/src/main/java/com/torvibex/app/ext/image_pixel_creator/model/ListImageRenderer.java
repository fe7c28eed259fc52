/*
 * Draws each entry of the image list as one reused JLabel that shows the item's title as text and
 * tooltip, and colours it by the state of its ImageAnnotationItem. The colour rules depend on the
 * mode reported by the ControlPanel. In objects mode, a missing pixel config gives red, existing
 * pixel objects give orange, and anything else keeps the list's normal colour. In the other mode,
 * only the presence of segmentation files matters, which gives orange. Selected cells use the
 * darker shade of the same colour on the selection background.
 */
package com.torvibex.app.ext.image_pixel_creator.model;

import com.torvibex.app.ext.image_pixel_creator.control.ControlPanel;
import com.torvibex.app.ext.panorama.util.annotation.model.ImageAnnotationItem;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

//******************************************************************************************************************************************************************************************************************
//ListImageRenderer class for showing images in the list
//******************************************************************************************************************************************************************************************************************
public final class ListImageRenderer extends JLabel implements ListCellRenderer<ItemHolder>{
    /**
     * Queried on every call, so a change of mode shows up the next time the list asks for its
     * cells.
     */
    private ControlPanel controlPanel;
//==========================================================================================================================================================================================================
public ListImageRenderer(ControlPanel controlPanel){
    this.controlPanel = controlPanel;
}

    @Override
    public final Component getListCellRendererComponent(JList list, ItemHolder itemHolder, int index, boolean isSelected, boolean cellHasFocus) {
        // Any exception, including a failed cast of the held object, is logged here, and the label
        // is still returned with whatever text and colours were already set.
        try
        {
            //ItemHolder
            ItemHolder image = itemHolder;

            //set text
            setText(image.getTitle());

            //get ImageAnnotationItem object
            ImageAnnotationItem imageFile = (ImageAnnotationItem) image.getObject();

            // The three flags are read once per cell, and the branches below only combine them.
            boolean hasPixelConfig = imageFile.hasImagePixelConfig();
            boolean hasPixels      = imageFile.hasPixelObjects();
            boolean hasSegmentations = imageFile.hasSegmentationFiles();

                // The same label instance is reused for every cell, so each branch must set
                // opacity, background and foreground itself; otherwise values from the previous
                // cell would carry over.
                if (isSelected)
                {
                    setOpaque(true);
                    setBackground(list.getSelectionBackground());
                    if (controlPanel.showObjects())
                    {
                        // Order decides priority: an item with no pixel config is red even if it
                        // also has pixel objects.
                        if (!hasPixelConfig)
                            setForeground(Color.RED.darker());
                        else if (hasPixels)
                            setForeground(Color.ORANGE.darker());
                        else 
                            setForeground(list.getSelectionForeground());
                    } else 
                    {
                        // Outside objects mode the pixel config and pixel objects are ignored, and
                        // only segmentation files select orange.
                        if (hasSegmentations)
                            setForeground(Color.ORANGE.darker());
                        else 
                            setForeground(list.getSelectionForeground());
                    }
                } else 
                {
                    // A JLabel is not opaque by default; resetting to false lets the list paint
                    // its own background behind unselected cells.
                    setOpaque(false);
                    setBackground(list.getBackground());
                    if (controlPanel.showObjects())
                    {
                        if (!hasPixelConfig)
                            setForeground(Color.RED);
                        else if (hasPixels)
                            setForeground(Color.ORANGE);
                        else
                            setForeground(list.getForeground());
                    } else 
                    {
                        if (hasSegmentations)
                            setForeground(Color.ORANGE);
                        else
                            setForeground(list.getForeground());
                    }
                }

            setToolTipText(image.getTitle());
        } catch (Exception e)
        {
            Message.printError("ListImageRenderer", e, "Error while rendering image list");
        }
        return this;
    }
//==========================================================================================================================================================================================================
}
