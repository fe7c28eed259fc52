/*
 * Shows a fixed-size dialog listing the metadata of each view that ViewingManager reports.
 * showWindow and updateWindow call rebuildToggleButtons, which creates one toggle button per
 * ViewMetadata in a button group and picks the button for the given component, or the first one
 * when the component is null. Each selection goes through selectButton, which finds the metadata
 * for that button, calls viewingManager.fireViewMetadataListeners, and then fills a name/value
 * label table. The same rows are kept in textLines, and Copy to Clipboard joins them with CRLF.
 * updateWindow and updateComponents do nothing while the dialog is hidden, and updateComponents
 * relies on metadataList from an earlier rebuild.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.clipboard.ClipboardUtil;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

public final class ViewMetadataManager implements ActionListener
{
    /**
     * Supplies the metadata list on each rebuild and receives the selected metadata through
     * fireViewMetadataListeners.
     */
    private ViewingManager viewingManager;

    private JDialog        dialog;

    private JPanel         toggleButtonPanel;
    private JPanel         labelPanel;
    private JPanel         buttonPanel;
    private JButton        closeButton;
    private JButton        copyButton;

    /**
     * Mirrors the rows in labelPanel as "label : value" strings and is rebuilt on every
     * showMetadataLabels call. Copy to Clipboard reads only this list, so the copied text matches
     * what was last shown.
     */
    private ArrayList<String>      textLines;
    /**
     * Null until the first rebuildToggleButtons; each rebuild replaces it with whatever
     * getViewMetadataList returns.
     */
    private ArrayList<ViewMetadata> metadataList;

    public ViewMetadataManager(ViewingManager viewingManager)
    {
        this.viewingManager = viewingManager;

        textLines = new ArrayList<String>();

        closeButton = OrbitComponents.createButton(Settings.getLanguage("uif.viewing.metadata.button.close", "Close"));
        // The manager listens to both buttons and to every view toggle, and actionPerformed tells
        // them apart by event source.
        closeButton.addActionListener(this);

        copyButton = OrbitComponents.createButton(Settings.getLanguage("uif.viewing.metadata.button.copy_to_clipboard", "Copy to Clipboard"));
        copyButton.addActionListener(this);

        toggleButtonPanel = OrbitComponents.createPanel(new HorizontalLayout());
        JPanel togglePanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        togglePanel.add(toggleButtonPanel);

        // showMetadataLabels always adds labels in name/value pairs to this panel, one pair per
        // shown value.
        labelPanel = OrbitComponents.createPanel(new TableLayout(2, 5));
        JPanel centerPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        centerPanel.add(labelPanel);
        
        JPanel secondPanel = OrbitLookAndFeel.createSideBarPanel();
        secondPanel.setLayout(new VerticalLayout(0, 0.5f));
        secondPanel.add(centerPanel, VerticalLayout.place(0, true, true));
        
        buttonPanel = OrbitComponents.createPanel(new HorizontalLayout()); 
        buttonPanel.add(copyButton, HorizontalLayout.place(0));
        buttonPanel.add(closeButton, HorizontalLayout.place(5)); 
        JPanel southPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        southPanel.add(buttonPanel);

        JPanel mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        mainPanel.add(togglePanel, BorderLayout.NORTH);
        mainPanel.add(secondPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);

        dialog = OrbitComponents.createDialog(MessageDialog.getDefaultFrame(), Settings.getLanguage("uif.viewing.metadata.frame.title", "View metadata"), false);
        // Closing only hides the dialog, so the same panels are reused and windowVisible turns
        // false, which makes updateWindow and updateComponents no-ops.
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        dialog.setResizable(false);
        dialog.getContentPane().add(mainPanel);
        dialog.setSize(600, 450);
    }

    /**
     * For three views and a null selectedComponent, the first button is selected; if
     * selectedComponent is the second view's component, the second button is selected. If a
     * non-null component matches no view, no button is selected and the labels are emptied.
     */
    private void rebuildToggleButtons(Component selectedComponent)
    {
        // The old buttons are dropped here, and each metadata's button reference is overwritten
        // further down, so any earlier button no longer maps to metadata.
        toggleButtonPanel.removeAll();

        metadataList = viewingManager.getViewMetadataList();

        JToggleButton selectedButton = null;

        // A fresh group makes the new buttons mutually exclusive, so at most one is selected;
        // updateComponents depends on that when it scans for the selected button.
        ButtonGroup group = new ButtonGroup();

        for(int index = 0; index < metadataList.size(); index++)
        {
            ViewMetadata metadata = metadataList.get(index);

            JToggleButton button = OrbitComponents.createToggleButton(metadata.getName());

            if(selectedComponent == null && index == 0)
            {
                selectedButton = button;
            }
            else if(metadata.getViewComponent() == selectedComponent)
            {
                selectedButton = button;
            }

            group.add(button);
            button.addActionListener(this);
            metadata.setToggleButton(button);

            toggleButtonPanel.add(button, HorizontalLayout.place(5));
        }

        // selectedButton stays null when the list is empty or nothing matched.
        if(selectedButton != null)
        {
            selectedButton.setSelected(true);
        }

        // Called even with null so the listeners and the label table always reflect the new list
        // rather than the old selection.
        selectButton(selectedButton);

        // The buttons are added after the panel may already be on screen, so it has to lay out and
        // paint again to show them.
        toggleButtonPanel.revalidate();
        toggleButtonPanel.repaint();
    }

    /**
     * Searches by reference in list order and returns null when no metadata holds the button,
     * including a null button.
     */
    private ViewMetadata findMetadataByButton(JToggleButton button)
    {
        for(int i = 0; i < metadataList.size(); i++)
        {
            ViewMetadata metadata = metadataList.get(i);
            if(metadata.getToggleButton() == button)
            {
                return metadata;
            }
        }

        return null;
    }

    /**
     * Rows follow a fixed order and null values are skipped. A null metadata leaves both the panel
     * and textLines empty, so copying then yields an empty string.
     */
    private void showMetadataLabels(ViewMetadata metadata)
    {
        labelPanel.removeAll();

        textLines.clear();

        if(metadata != null)
        {
            String text;

            text = metadata.getViewMode();
            if(text != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.view_mode", "View mode") + " : "));
                labelPanel.add(OrbitComponents.createLabel(text));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.view_mode", "View mode") + " : " + text);
            }

            text = metadata.getResourceName();
            if(text != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.resource_name", "Resource name") + " : "));
                labelPanel.add(OrbitComponents.createLabel(text));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.resource_name", "Resource name") + " : " + text);
            }

            text = metadata.getCRS();
            if(text != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.crs", "CRS") + " : "));
                labelPanel.add(OrbitComponents.createLabel(text));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.crs", "CRS") + " : " + text);
            }

            text = metadata.getX();
            if(text != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.x", "X") + " : "));
                labelPanel.add(OrbitComponents.createLabel(text));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.x", "X") + " : " + text);
            }

            text = metadata.getY();
            if(text != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.y", "Y") + " : "));
                labelPanel.add(OrbitComponents.createLabel(text));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.y", "Y") + " : " + text);
            }

            text = metadata.getZ();
            if(text != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.z", "Z") + " : "));
                labelPanel.add(OrbitComponents.createLabel(text));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.z", "Z") + " : " + text);
            }

            text = metadata.getPan();
            if(text != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.view_pan", "Heading") + " : "));
                labelPanel.add(OrbitComponents.createLabel(text));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.view_pan", "Heading") + " : " + text);
            }

            text = metadata.getTilt();
            if(text != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.view_tilt", "Tilt") + " : "));
                labelPanel.add(OrbitComponents.createLabel(text));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.view_tilt", "Tilt") + " : " + text);
            }

            text = metadata.getFov();
            if(text != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.view_fov", "Field of view") + " : "));
                labelPanel.add(OrbitComponents.createLabel(text));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.view_fov", "Field of view") + " : " + text);
            }

            String photoId = metadata.getOrbitPhotoId();
            if(photoId != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.photo_id", "Photo ID") + " : "));
                labelPanel.add(OrbitComponents.createLabel(photoId));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.photo_id", "Photo ID") + " : " + photoId);
            }

            String modelWidth = metadata.getOrbitCameraWidth();
            String modelHeight = metadata.getOrbitCameraHeight();
            // Both parts are needed for the combined row; for example, width "1920" and height
            // "1080" show as "1920 x 1080 pixels".
            if(modelWidth != null && modelHeight != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.resolution", "Resolution") + " : "));
                String resolution = modelWidth + " x " + modelHeight + " pixels";
                labelPanel.add(OrbitComponents.createLabel(resolution));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.resolution", "Resolution") + " : " + resolution);
            }

            String timestamp = metadata.getOrbitTimestamp();
            if(timestamp != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.timestamp", "Timestamp") + " : "));
                labelPanel.add(OrbitComponents.createLabel(timestamp));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.timestamp", "Timestamp") + " : " + timestamp);
            }

            String sliceMode = metadata.getSliceMode();
            if(sliceMode != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.slice_mode", "Slice mode") + " : "));
                labelPanel.add(OrbitComponents.createLabel(sliceMode));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.slice_mode", "Slice mode") + " : " + sliceMode);
            }

            String sliceWidth = metadata.getSliceWidth();
            if(sliceWidth != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.slice_width", "Slice width") + " : "));
                labelPanel.add(OrbitComponents.createLabel(sliceWidth));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.slice_width", "Slice width") + " : " + sliceWidth);
            }

            String sliceHeight = metadata.getSliceHeight();
            if(sliceHeight != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.slice_height", "Slice height") + " : "));
                labelPanel.add(OrbitComponents.createLabel(sliceHeight));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.slice_height", "Slice height") + " : " + sliceHeight);
            }

            String sliceThickness = metadata.getSliceThickness();
            if(sliceThickness != null)
            {
                labelPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.viewing.metadata.label.slice_thickness", "Slice thickness") + " : "));
                labelPanel.add(OrbitComponents.createLabel(sliceThickness));
                textLines.add(Settings.getLanguage("uif.viewing.metadata.label.slice_thickness", "Slice thickness") + " : " + sliceThickness);
            }
        }

        labelPanel.revalidate();
        labelPanel.repaint();
    }

    /**
     * Listeners are fired with the metadata before the labels are rebuilt. A null button gives
     * null metadata, and that null is passed on as well.
     */
    private void selectButton(JToggleButton button)
    {
        ViewMetadata metadata = findMetadataByButton(button);

        viewingManager.fireViewMetadataListeners(metadata);

        showMetadataLabels(metadata);
    }

    protected final boolean windowVisible()
    {
        return dialog.isVisible();
    }

    /**
     * The dialog is centered only when it goes from hidden to shown; when it is already visible,
     * only its content is rebuilt and its position is kept. Rebuilding before setVisible means the
     * first paint already shows the buttons and labels.
     */
    protected final void showWindow(Component selectedComponent)
    {
        if(!windowVisible())
        {
            Components.centerOn(MessageDialog.getDefaultFrame(), dialog);

            rebuildToggleButtons(selectedComponent);

            dialog.setVisible(true);
        }
        else
        {
            rebuildToggleButtons(selectedComponent);
        }
    }

    /**
     * Refreshes the buttons for the given component only if the dialog is on screen; a hidden
     * dialog is rebuilt later by showWindow.
     */
    protected final void updateWindow(Component selectedComponent)
    {
        if(!windowVisible())
        {
            return;
        }

        rebuildToggleButtons(selectedComponent);
    }

    /**
     * Keeps the existing buttons and re-reads the values from the same metadata objects for the
     * selected one. If no button is selected, null is passed on and the labels are cleared.
     */
    protected final void updateComponents()
    {
        if(!windowVisible())
        {
            return;
        }
        JToggleButton selectedButton = null;

        for(int i = 0; i < metadataList.size(); i++)
        {
            ViewMetadata metadata = metadataList.get(i);
            if(metadata.getToggleButton().isSelected())
            {
                selectedButton = metadata.getToggleButton();
                break;
            }
        }

        selectButton(selectedButton);
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == closeButton)
        {
            dialog.setVisible(false);
        }
        else if(e.getSource() == copyButton)
        {
            // Each row is followed by CRLF, so rows "A : 1" and "B : 2" become "A : 1\r\nB :
            // 2\r\n"; an empty textLines copies "".
            String text = "";
            String[] array = textLines.toArray(new String[0]);
            for(int i = 0; i < array.length; i++)
            {
                text += array[i];
                text += "\r\n"; // CR + LF
            }

            Message.print("ViewMetadataManager", "Copy to clipboard : " + text);

            ClipboardUtil.setString(text);
        }
        else if(e.getSource() instanceof JToggleButton)
        {
            selectButton((JToggleButton)e.getSource());
        }
    }
}
