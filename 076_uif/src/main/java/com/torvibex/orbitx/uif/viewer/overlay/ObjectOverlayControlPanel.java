/*
 * Builds a small heads-up dialog with three slider rows (transparency, view depth, vertical
 * offset) and a checkbox, and turns each control change into a value written to a shared
 * ObjectOverlay.RenderParameters, followed by a re-render of the viewer group. Slider and checkbox
 * events arrive through stateChanged and actionPerformed, which dispatch on the event source to
 * private update methods. Those methods compute the value, refresh the value label and write into
 * renderParameters. They skip hidden sliders, so setItemsInvisible also decides which parameters
 * the panel keeps writing. The dialog is built and packed in the constructor and shown through
 * setVisible or getDialog.
 */
package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ObjectOverlayControlPanel implements ActionListener, ChangeListener
{
    private ObjectOverlay.RenderParameters renderParameters;
    private ViewerGroup viewerGroup;
    private JSlider transparencySlider;
    private JLabel transparencyValue;
        private JLabel transparencyTitle;
    private JSlider distanceSlider;
    private JLabel distanceValue;
        private JLabel distanceTitle;
    private JSlider verticalOffsetSlider;
    private JLabel verticalOffsetValue;
         private JLabel verticalOffsetTitle;
    private JCheckBox restrictCheckBox;
    private JDialog dialog;

        private JPanel panel;

    /**
     * Keys for setItemsInvisible: a row whose key is in the list passed there is left out of the
     * panel, and rows whose key is absent are kept.
     */
    public final static String ITEM_TRANSPARENCY = "ITEM_TRANSPARENCY";
    public final static String ITEM_DISTANCE = "ITEM_DISTANCE";
    public final static String ITEM_VERTICAL_OFFSET = "ITEM_VERTICAL_OFFSET";


    public ObjectOverlayControlPanel(
        ObjectOverlay.RenderParameters renderParameters,
        ViewerGroup viewerGroup,
        JComponent component)
        {
        this.renderParameters = renderParameters;
        this.viewerGroup = viewerGroup;

        // Range 0–100 read as a percentage; the initial 10 becomes alpha 0.1 once
        // updateTransparency runs.
        transparencySlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 0, 100);
        transparencySlider.getModel().setValue(10);
        Components.setPreferredWidth(transparencySlider, 100);
        transparencySlider.addChangeListener(this);

        transparencyValue = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "100 % " );
        transparencyValue.setBorder( new EmptyBorder(0,0,0, 5));

        // Integer steps 1–10 that are multiplied by the render parameters' step distance; snapping
        // keeps the value on whole steps. The initial position is 5.
        distanceSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 1, 10);
        distanceSlider.setMajorTickSpacing(1);
        distanceSlider.setSnapToTicks(true);
        distanceSlider.getModel().setValue(5);
        distanceSlider.addChangeListener(this);
        Components.setPreferredWidth(distanceSlider, 100);

        distanceValue = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "30 m " );
        distanceValue.setBorder( new EmptyBorder(0,0,0, 5));

        // 0–100 is a fraction of the span between the render parameters' minimum and maximum
        // vertical offset, mapped in updateVerticalOffset.
        verticalOffsetSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 0, 100);
        verticalOffsetSlider.addChangeListener(this);
        Components.setPreferredWidth(verticalOffsetSlider, 100);

        verticalOffsetValue = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "-500.00 m " );
        verticalOffsetValue.setBorder( new EmptyBorder(0,0,0, 5));

        restrictCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("ext.panorama.hud.vectordata.restrict", "Restrict Object Overlay by Image attribute"));
        restrictCheckBox.setToolTipText(Settings.getLanguage("ext.panorama.hud.vectordata.restrict.tooltip", "OrbitFileName, OrbitPhotoId, FileName and ID"));
        // Starts from the current render parameter so the checkbox matches the overlay state.
        restrictCheckBox.setSelected(renderParameters.isRestrictByAttributeValue());
        restrictCheckBox.addActionListener(this);

        // Each row below adds five cells (title, spacer, slider, spacer, value), matching the
        // column count given here. The same order is used when setItemsInvisible rebuilds the
        // rows.
        panel = OrbitComponents.createPanel(new TableLayout(5));
        panel.setOpaque(false);


        transparencyTitle = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.vectordata.transparency","Transparency") );
        panel.add(transparencyTitle);
        panel.add ( OrbitComponents.createLabel("  ") );
           panel.add ( transparencySlider );
        panel.add ( OrbitComponents.createLabel("  ") );
        panel.add ( transparencyValue );

        distanceTitle = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.vectordata.distance", "View Depth"));

        panel.add ( distanceTitle );
        panel.add ( OrbitComponents.createLabel("  ") );
        panel.add ( distanceSlider );
        panel.add ( OrbitComponents.createLabel("  ") );
        panel.add ( distanceValue);

             verticalOffsetTitle = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud,Settings.getLanguage("ext.panorama.hud.vectordata.verticaloffset", "Vertical Offset") );
        panel.add (  verticalOffsetTitle);
        panel.add ( OrbitComponents.createLabel("  ") );
        panel.add ( verticalOffsetSlider );
            panel.add ( OrbitComponents.createLabel("  ") );
            panel.add ( verticalOffsetValue );



        // To configure the position of elements inside the panel
        JPanel p2 = OrbitComponents.createPanel(new VerticalLayout(3, 0.0f));
        p2.setOpaque(false);

        // Set a border for the panel
        p2.setBorder(new EmptyBorder(5, 15, 5, 15));

        //  Add the subpanel to panel, at the top and stretched out to fill the width
        p2.add( panel, VerticalLayout.place(0, true));
        // Add other components
        p2.add( restrictCheckBox, VerticalLayout.place(5, true));


        // The dialog is owned by the parent frame of the given component, and pack sizes it to the
        // content built above.
        dialog= OrbitComponents.createDialog(OrbitComponents.DialogStyle.Hud, Components.getParentFrame(component));
        dialog.setTitle(Settings.getLanguage("ext.panorama.hud.vectordata.title", "Vector Overlay"));
        dialog.getContentPane().add(p2);

        dialog.pack();

    }


    public final JDialog getDialog()
    {
        return dialog;
    }


    public final void setVisible(boolean visible)
    {
        dialog.setVisible(visible);
    }


    /**
     * Recomputes all three values from the current slider positions and writes them to
     * renderParameters without re-rendering; hidden rows are skipped by the update methods.
     */
    public final void updateLabels()
    {
        updateTransparency(false);
        updateDistance(false);
        updateVerticalOffset(false);
    }


    /**
     * Rebuilds the table with only the rows whose key is absent from the list, e.g. a list holding
     * only ITEM_DISTANCE keeps the transparency and vertical offset rows. A null or empty list
     * returns with the layout unchanged.
     */
    public final void setItemsInvisible(ArrayList<String> visibleTitles)
    {

        if(visibleTitles==null || visibleTitles.size()==0) return;
        // Clears every cell, spacers included, so the kept rows can be re-added in their usual
        // order.
        panel.removeAll();

        // Everything is hidden first and only kept rows are shown again, so hidden sliders stop
        // writing to renderParameters through the update methods' visibility check.
        transparencyTitle.setVisible(false);
        transparencySlider.setVisible(false);
        transparencyValue.setVisible(false);

        distanceTitle.setVisible(false);
        distanceSlider.setVisible(false);
        distanceValue.setVisible(false);

        verticalOffsetTitle.setVisible(false);
        verticalOffsetSlider.setVisible(false);
        verticalOffsetValue.setVisible(false);

        if(!visibleTitles.contains(ITEM_TRANSPARENCY))
        {
            transparencyTitle.setVisible(true);
            transparencySlider.setVisible(true);
            transparencyValue.setVisible(true);

            panel.add ( transparencyTitle);
            panel.add ( OrbitComponents.createLabel("  ") );
            panel.add ( transparencySlider );
            panel.add ( OrbitComponents.createLabel("  ") );
            panel.add ( transparencyValue );
        }

        if(!visibleTitles.contains(ITEM_DISTANCE))
        {
            distanceTitle.setVisible(true);
            distanceSlider.setVisible(true);
            distanceValue.setVisible(true);

            panel.add ( distanceTitle );
            panel.add ( OrbitComponents.createLabel("  ") );
            panel.add ( distanceSlider );
            panel.add ( OrbitComponents.createLabel("  ") );
            panel.add ( distanceValue );
        }

        if(!visibleTitles.contains(ITEM_VERTICAL_OFFSET))
        {
            verticalOffsetTitle.setVisible(true);
            verticalOffsetSlider.setVisible(true);
            verticalOffsetValue.setVisible(true);

            panel.add ( verticalOffsetTitle );
            panel.add ( OrbitComponents.createLabel("  ") );
            panel.add ( verticalOffsetSlider );
            panel.add ( OrbitComponents.createLabel("  ") );
            panel.add ( verticalOffsetValue );
        }


        // Children changed, so the panel is revalidated, and the dialog is packed to grow or
        // shrink with the number of rows.
        panel.revalidate();
        panel.repaint();

        dialog.pack();

    }


    /**
     * Maps the slider percentage to alpha, e.g. 35 gives 0.35 and the label "35 %". With render
     * false only the parameter and label change.
     */
    private void updateTransparency(boolean render)
    {
        if (!transparencySlider.isVisible()) return;
                int transparency = transparencySlider.getModel().getValue();
        double alpha = transparency / 100.0;
        transparencyValue.setText( transparency + " %");
        renderParameters.setTransparency(alpha);
        if (render)
        {
            viewerGroup.renderViewers(true);
        }
    }


    /**
     * The buffer distance is the slider step count times the step distance, e.g. value 5 with step
     * distance 6 gives 30.0, shown as "30 m". Only the label is rounded; the unrounded double is
     * stored.
     */
    private void updateDistance(boolean render)
    {
        if (!distanceSlider.isVisible()) return;

        // Update the distance label
        int value = distanceSlider.getModel().getValue();
        int stepDistance = renderParameters.getStepDistance();
        double distance = stepDistance * value;
        int dist = (int)Math.round(distance) ;
        distanceValue.setText( dist + " m");
        renderParameters.setBufferDistance(distance);

        // Refresh the panorama
        if (render)
        {
            viewerGroup.renderViewers(true);
        }
    }

    private void updateVerticalOffset(boolean render)
    {
        if (!verticalOffsetSlider.isVisible()) return;

        // Update the vertical offset label
        int value = verticalOffsetSlider.getModel().getValue();

        double minVerticalOffset = renderParameters.getVerticalOffsetMin();
        double maxVerticalOffset = renderParameters.getVerticalOffsetMax();

        // Linear map of 0–100 onto [min, max]: with min -500 and max 500, value 25 gives -500 +
        // 0.25 * 1000 = -250.00 m.
        double offset = minVerticalOffset + (value/100.0)*(maxVerticalOffset - minVerticalOffset);
        verticalOffsetValue.setText(Numbers.doubleToString(offset, 2)  + " m");
        renderParameters.setVerticalOffset2D(offset);

        // Refresh the panorama
        if (render)
        {
            viewerGroup.renderViewers(true);
        }
    }


    /**
     * Same product as updateDistance, but computed even when the distance slider is hidden, and
     * without touching labels or parameters.
     */
    public final double getDistance()
    {
        int value = distanceSlider.getModel().getValue();
        int stepDistance = renderParameters.getStepDistance();
        double distance = stepDistance * value;
        return distance;
    }


    /**
     * Constant value, independent of the slider position and the step distance.
     */
    public static double getDefaultDistance(){
        return 35;    
    }


    /**
     * Stores the new step, then re-derives the buffer distance from the unchanged slider position
     * and re-renders. For example, slider 5 with a new step of 10 gives 50 m. Nothing is
     * recomputed while the distance slider is hidden.
     */
    public final void setStepDistance(int stepDistance){
          renderParameters.setStepDistance(stepDistance);
          updateDistance(true);
    }

    /**
     * Transparency and vertical offset re-render on every change, including during a drag.
     * Distance waits until the drag ends, since getValueIsAdjusting is false only then, so the
     * viewers re-render once per release.
     */
    @Override
    public final void stateChanged(ChangeEvent event)
    {
        if (event.getSource() == transparencySlider)
        {
            updateTransparency(true);
        }

        if (event.getSource() == distanceSlider)
                {
            if (!distanceSlider.getValueIsAdjusting())
            {
                updateDistance(true);
            }
        }

        if (event.getSource()== verticalOffsetSlider)
        {
            updateVerticalOffset(true);
        }
    }


    /**
     * Only the restrict checkbox registers this listener; the source check keeps any other source
     * from toggling the flag.
     */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // Modify the setting about whether the overlay is restricted by image attribute
             if ( event.getSource() == restrictCheckBox )
             {
                 renderParameters.setRestrictByAttributeValue(restrictCheckBox.isSelected());
                 viewerGroup.renderViewers(true); // Refresh the panorama
             }
     }
}
