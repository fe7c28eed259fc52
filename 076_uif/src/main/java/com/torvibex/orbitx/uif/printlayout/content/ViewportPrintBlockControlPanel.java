package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.printmanager.PrintData;
import com.torvibex.orbitx.uif.printmanager.PrintManager;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A control panel containing all the parameters
 * for the printing of a set of ViewportPrintBlocks.
 */
public class ViewportPrintBlockControlPanel implements PrintManager.Listener, FocusListener {
    
    /** The field for the title of the print. */
    private JTextField titleField;
    /** Whether to print only selected data. */
    private JCheckBox printSelectionBox;
    
    /** Use the same scale. */
    private JRadioButton sameScaleButton;
    /** Adjust the scale to match the dimension of the print. */
    private JRadioButton adjustScaleButton;
    /** Use a fixed scale. */
    private JRadioButton fixedScaleButton;
    /** The fixed scale that will be used. */
    private JTextField fixedScaleField;
    
    /** The component that will hold all the controls. */
    private JComponent component;
    
    /** All the viewports being displayed. */
    private ArrayList<ViewportPrintBlock> views;
    
    
    /**
     * Creates a new instance.
     *
     * @param pm    The print manager.
     */
    public ViewportPrintBlockControlPanel(PrintManager pm) {
        views = new ArrayList<ViewportPrintBlock>();
        
        // panel for the title
        String titleLabel = Settings.getLanguage("uif.viewportcontrolpanel.title", "Title") + ": ";
        String titleTooltip = Settings.getLanguage("uif.viewportcontrolpanel.title.tooltip",
                                                   "Enter the title of the print");
        
        JPanel titlePanel = OrbitComponents.createPanel(new BorderLayout());
        JLabel titlePlaceholder = OrbitComponents.createLabel(titleLabel);
        // set the tooltip
        if (titleTooltip.length() > 0) titlePlaceholder.setToolTipText(titleTooltip);
        titlePanel.add(titlePlaceholder, BorderLayout.WEST);
        titleField = OrbitComponents.createTextField();
        // set the tooltip
        if (titleTooltip.length() > 0) titleField.setToolTipText(titleTooltip);
        titlePanel.add(titleField, BorderLayout.CENTER);
        
        // the check box for printing only the selection
        printSelectionBox = OrbitComponents.createCheckBox(Settings.getLanguage("uif.viewportcontrolpanel.printselection"));
        
        
        // radio buttons for the scale
        sameScaleButton = OrbitComponents.createRadioButton(Settings.getLanguage("uif.viewportcontrolpanel.samescale",
                                                                                 "Use the current scale of the view"),
                                                            true);
        adjustScaleButton = OrbitComponents.createRadioButton(Settings.getLanguage("uif.viewportcontrolpanel.adjustscale",
                                                                                   "Adjust the scale to print the visible area"),
                                                              false);
        fixedScaleButton = OrbitComponents.createRadioButton(Settings.getLanguage("uif.viewportcontrolpanel.fixedscale",
                                                                                  "Print at scale : 1/"),
                                                             false);
        
        // place the radio button in a group
        ButtonGroup scaleGroup = new ButtonGroup();
        scaleGroup.add(sameScaleButton);
        scaleGroup.add(adjustScaleButton);
        scaleGroup.add(fixedScaleButton);
        
        // place the button for the fixed scale
        JPanel fixedScalePanel = OrbitComponents.createPanel(new HorizontalLayout());
        fixedScalePanel.add(fixedScaleButton, HorizontalLayout.place(0, 0.5f));
        fixedScaleField = OrbitComponents.createTextField(8);
        fixedScaleField.addFocusListener(this);
        fixedScalePanel.add(fixedScaleField, HorizontalLayout.place(0, 0.5f));
        
        // place all the controls for the scale
        JPanel scalePanel = OrbitComponents.createPanel(new VerticalLayout());
        // add the radio buttons
        scalePanel.add(sameScaleButton, VerticalLayout.place(0, true));
        scalePanel.add(adjustScaleButton);
        // add the panel for the fixed scale
        scalePanel.add(fixedScalePanel);
        
        // set the title and border for the scale panel
        scalePanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("uif.viewportcontrolpanel.printscale",
                                                                                  "Print Scale")));
        
        // put everything into one component
        component = OrbitComponents.createPanel(new VerticalLayout());
        component.add(titlePanel, VerticalLayout.place(0, true));
        component.add(printSelectionBox, VerticalLayout.place(4, true));
        component.add(scalePanel, VerticalLayout.place(4, true));
        
        // register this control to be notified
        // during various part of the print operation
        pm.addListener(this);
    }
    
    /**
     * Gets the component to be displayed in the dialog
     * used to manage all the print parameters.
     *
     * @return The component.
     */
    public JComponent getComponent() {
        return component;
    }
    
    /**
     * Removes all the associated ViewportPrintBlock blocks
     * from the control panel.
     */
    public void clearViews() {
        views.clear();
    }
    
    /**
     * Adds the specified view to the set of
     * views controlled by this panel.
     *
     * @param view  The view to add.
     */
    public void addView(ViewportPrintBlock view) {
        // apply the current scale setting
        applyScaleSetting(view);
        
        // the title field must be applied to
        // the view title unless it is empty
        
        boolean applyToView = false;
        // A non-empty field wins and is copied into the view's title. An empty field is filled
        // from the view's title block, if it has one.
        if (titleField.getText().length() > 0) {
            applyToView = true;
        }
        
        // otherwise take the title text
        // from the view
        if (applyToView) {
            setBlockTitle(view, titleField.getText());
        } else {
            TextPrintBlock title = view.getTitleText();
            if (title != null) {
                String text = title.getParagraph().getText();
                // Once filled from a view, the field is no longer empty, so every view added later
                // receives this title.
                titleField.setText(text);
            }
        }
        
        // Duplicates are not checked, so adding the same view twice lists it twice.
        views.add(view);
    }
    
    /**
     * Removes the specified view from the set
     * of views controlled by this panel.
     *
     * @param view  The view to remove.
     */
    public void removeView(ViewportPrintBlock view) {
        // Removing a view does not undo the title or scale already applied to it.
        views.remove(view);
    }
    
    /**
     * Retrieves all the views that are being controlled.
     *
     * @return An array of view print blocks.
     */
    public ViewportPrintBlock[] listViews() {
        return views.toArray(new ViewportPrintBlock[0]);
    }
    
    /**
     * Applies the current scale setting to a ViewportPrintBlock.
     *
     * @param view  The view to apply the scale settings.
     */
    private void applyScaleSetting(ViewportPrintBlock view) {
        try {
            // Only one button of the group can be selected. The same and adjust options differ
            // only in whether the scale stays fixed, and both reset the preferred scale to 0.0.
            if (sameScaleButton.isSelected()) {
                // set the same scale
                view.getPrintView().setPreferredScale(0.0);
                view.getPrintView().setFixedScale(true);
            } else if (adjustScaleButton.isSelected()) {
                // adjust the scale
                view.getPrintView().setPreferredScale(0.0);
                view.getPrintView().setFixedScale(false);
            } else if (fixedScaleButton.isSelected()) {
                // fixed scale
                double scale = Numbers.getDouble(fixedScaleField.getText(), 0.0);
                // convert the scale from 1/scale to scale
                if (scale != 0.0) scale = 1.0 / scale;
                view.getPrintView().setPreferredScale(scale);
                view.getPrintView().setFixedScale(true);
            }
        } catch (Exception e) {
            Message.printError("ViewportPrintBlockControlPanel", e,
                               "Error while adjusting the scale setting");
        }
    }

    /**
     * Sets the title string for this view.
     *
     * @param block     The block whose title has to be set.
     * @param title     The title text.
     */
    private static void setBlockTitle(ViewportPrintBlock block, String title) {
        try {
            TextPrintBlock titleBlock = block.getTitleText();
            // A view without a title block is left unchanged.
            if (titleBlock != null) titleBlock.getParagraph().setText(title);
        } catch (Exception e) {
            Message.printError("ViewportPrintBlockControlPanel", e,
                               "Error while adjusting print view title");
        }
    }

    /**
     * Retrieves the title of the print.
     *
     * @return The title.
     */
    public String getTitle() {
        return titleField.getText();
    }
    
    /**
     * Sets the title text to be displayed in all the views
     * controlled by this control panel (if any).
     *
     * @param title The title.
     */
    public void setTitle(String title) {
        titleField.setText(title);
        // set the title of all the views that I know
        for (int i = 0; i < views.size(); ++i) {
            // The field and every known view get the title right away, not only at print time.
            setBlockTitle(views.get(i), title);
        }
    }
    
    /**
     * Returns true if the same scale is used when
     * printing all the views controlled by this panel.
     *
     * @return True if all the views use the same scale.
     */
    public boolean isSameScale() {
        return sameScaleButton.isSelected();
    }
    
    /**
     * Sets the same scale option for all the views
     * controlled by this panel.
     */
    public void setSameScale() {
        // This only selects the option. Views receive it in addView or preparePrint.
        sameScaleButton.setSelected(true);
    }

    
    
    /**
     * Returns true if the scale should be adjusted for all the views.
     * Each view will be printed at the scale that allows to print
     * the visible part of the data.
     *
     * @return True if a view uses an adjusted scale.
     */
    public boolean isAdjustedScale() {
        return adjustScaleButton.isSelected();
    }
    
    /**
     * Sets the adjusted scale option for all the views
     * controlled by this panel.
     */
    public void setAdjustedScale() {
        adjustScaleButton.setSelected(true);
    }
    
    
    /**
     * Returns true if all the views use a fixed scale for printing.
     *
     * @return True if the views use a fixed scale when printing.
     */
    public boolean isFixedScale() {
        return fixedScaleButton.isSelected();
    }
    
    /**
     * Sets the fixed scale option for all the views
     * controlled by this panel.
     *
     * @param scale The scale denominator (1 / scale).
     */
    public void setFixedScale(String scale) {
        fixedScaleButton.setSelected(true);
        // The text is parsed only when the scale setting is applied.
        fixedScaleField.setText(scale);
    }
    
    
    /**
     * Called when the text field for the fixed scale
     * gets the focus: selects the fixed scale option.
     *
     * @param e The focus event.
     */
    @Override
    public void focusGained(FocusEvent e) {
        if (e.getSource() == fixedScaleField) {
            // Clicking into the field selects the fixed scale option, so the value entered there
            // is the one applied.
            fixedScaleButton.setSelected(true);
        }
    }
    
    /**
     * Called when the text field for the fixed scale
     * looses the focus.
     *
     * @param e The focus event.
     */
    @Override
    public void focusLost(FocusEvent e) {
    }
    
    /**
     * Sets up all the parameters into the views
     * being controlled by this panel.
     */
    public void preparePrint() {
        // set the title
        try {
            String title = titleField.getText();
            // set the title of all the views that I know
            for (int i = 0; i < views.size(); ++i) {
                // setBlockTitle catches its own errors for each view, so one failing view does not
                // stop the others.
                setBlockTitle(views.get(i), title);
            }
        } catch (Exception e) {
            Message.printError("ViewportPrintBlockControlPanel", e,
                               "Error while adjusting print view title");
        }
        
        // set the scale settings
        for (int i = 0; i < views.size(); ++i) {
            // Each view is handled separately. A failure on one is logged inside
            // applyScaleSetting, and the others still get the setting.
            applyScaleSetting(views.get(i));
        }
        
        // set the selection visibility
        boolean printSelection = printSelectionBox.isSelected();
        // This local array shadows the field and holds a snapshot of the controlled views.
        ViewportPrintBlock[] views = listViews();
        ViewportPrintBlockControlPanel.setSelectionVisibility(printSelection, views);
    }
    
    /**
     * Callback for subclasses. This is called
     * just before the panel is used to setup
     * the page. It's the only callback that allows you
     * to reset the contents of the panel.
     * It should be used for initialization.
     *
     * @param pm    The print manager.
     * @param data  The print data.
     */
    @Override
    public void prePageSetup(PrintManager pm, PrintData data) {
    }
    
    /**
     * Callback for subclasses. This is called
     * just after the page is setup but before
     * the page setup container is closed.
     *
     * @param pm    The print manager.
     * @param data  The print data.
     */
    @Override
    public void postPageSetup(PrintManager pm, PrintData data) {
    }
    
    /**
     * Callback for subclasses. This is called
     * just before a template is chosen for
     * the print operation. It's a chance to
     * disable the panel depending on the current
     * set template. E.g. disable color choice when
     * you know that you can only print in black
     * and white.
     *
     * @param pm    The print manager.
     * @param data  The print data.
     */
    @Override
    public void preTemplate(PrintManager pm, PrintData data) {
    }
    
    /**
     * Callback for subclasses. This is called
     * just after a template has been set. At
     * this point the panel can choose to put
     * itself in some status.
     *
     * @param pm    The print manager.
     * @param data  The print data.
     */
    @Override
    public void postTemplate(PrintManager pm, PrintData data) {
    }
    
    /**
     * Callback for subclasses. This is called
     * just before a preview is executed.
     * It can be used to adjust the data before
     * the preview.
     *
     * @param pm    The print manager.
     * @param data  The print data.
     */
    @Override
    public void prePreview(PrintManager pm, PrintData data) {
        boolean go = true;
        // Settings are pushed to the views only when this panel's check box sits inside the
        // control panel of the current print data. Otherwise the views are left untouched.
        if (!Components.hasAncestor(printSelectionBox, data.getControlPanel())) go = false;
        if (go) {
            // set up all the parameters
            preparePrint();
        }
    }
    
    /**
     * Callback for subclasses. This is called
     * just after a preview has been performed.
     * The data has been now cleared up, but the
     * panel can be used again for other
     * printing.
     *
     * @param pm    The print manager.
     * @param data  The print data.
     */
    @Override
    public void postPreview(PrintManager pm, PrintData data) {
    }
    
    /**
     * Callback for subclasses. This is called
     * just before the print operation is started.
     * It can be used to adjust the data before
     * the printing.
     *
     * @param pm    The print manager.
     * @param data  The print data.
     */
    @Override
    public void prePrint(PrintManager pm, PrintData data) {
        boolean go = true;
        if (!Components.hasAncestor(printSelectionBox, data.getControlPanel())) go = false;
        if (go) {
            // set up all the parameters
            preparePrint();
        }
    }
    
    /**
     * Callback for subclasses. This is called
     * just after the print operation has been
     * terminated.
     * The data can be now cleared up, However,
     * the panel can be used again for other
     * printing.
     *
     * @param pm        The print manager.
     * @param data      The print data.
     * @param success   The outcome reported by the print manager.
     */
    @Override
    public void postPrint(PrintManager pm, PrintData data, boolean success) {
    }
    
    
    /**
     * Changes the visibility of the selection layers.
     * The layers found in the controlled viewports
     * will have their visibility on print changed.
     *
     * @param visible   The visibility for the selection layers
     *                  on the generated prints.
     * @param views     All the views that are affected.
     */
    public static void setSelectionVisibility(boolean visible,
                                              ViewportPrintBlock[] views) {
        for (int i = 0; i < views.length; ++i) {
            I_ViewportOverlay[] overlays = views[i].getOverlays();
            for (int j = 0; j < overlays.length; ++j) {
                I_ViewportOverlay overlay = overlays[j];
                if (overlay == null) continue;
                // Only ObjectList overlays have a print visibility. Other overlays and nulls are
                // left as they are.
                if (!(overlay instanceof ObjectList)) continue;
                ObjectList list = (ObjectList)overlay;
                list.setVisibleOnPrint(visible);
            }
        }
    }
}
