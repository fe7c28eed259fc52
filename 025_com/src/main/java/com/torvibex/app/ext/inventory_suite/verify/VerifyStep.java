/*
 * Runs a wizard step in which the user steps through the objects of one inventory theme, marks
 * each as accepted, rejected or to review, and can redraw its geometry with the measure tools.
 * Picking a theme in the combo box calls refreshView, which loads every object of the theme's
 * model into verifyObjects, copies those that pass the radio-button filter into filteredObjects
 * with 1-based counts, and chooses a starting object. The previous/next actions, the count label
 * and the object-id field all change currentIndex through showObjectAt, which updates the labels,
 * the map selection and the status buttons. Status buttons write the three verify attributes
 * through the client, adjust the local flags and tallies, then advance. startVerification
 * registers the step as measure listener and stopVerification removes it, so the measure callbacks
 * only act in between.
 */
package com.torvibex.app.ext.inventory_suite.verify;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.model.ThemeComboBox;
import com.torvibex.app.ext.orbit.publics.I_DataSetHolder;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.filter.ext.AttributeFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.table.RowFilter;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The step listens to all of its own widgets, its three tool actions and the measure manager, so
 * each callback tells events apart by comparing the source with the fields below, and all of them
 * share that state.
 */
public final class VerifyStep extends AbstractWizardStep implements MeasureListener, ToolAction.Listener,
        ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Placeholder for the count label, shown after each reset in refreshFilteredObjects until the
     * current position and total have been worked out.
     */
    private final static String emptyCountText = Settings.getLanguage("inventarisatie_suite.verify.inventory.step.default.verify", ".../...");
    /**
     * Fallback caption for the object-id label, returned by getObjectIdAttributeName whenever the
     * model's own name for the id attribute cannot be read.
     */
    private final static String objectIdText = Settings.getLanguage("inventarisatie_suite.verify.inventory.step.default.og_object_id", "Object ID");

    private InventorySuiteClient client;
    private I_Wizard wizard;
    /**
     * Theme key, not the text shown in the combo; null means the placeholder entry is selected,
     * and every loader then shows nothing.
     */
    private String selectedTheme;
    /**
     * Spatial type of the selected theme's dataset, or 0 with no theme; compared with the
     * SpatialPoint, SpatialLine and SpatialArea TYPE constants to choose a measure panel and to
     * limit point updates.
     */
    private int spatialObjectType;
    /**
     * Every object of the selected theme's model that has a nonzero id, rebuilt by loadAllObjects.
     */
    private ArrayList<VerifyObject> verifyObjects;
    /**
     * The objects of verifyObjects that pass the current filter. It holds the same VerifyObject
     * instances, so a status set through one list shows in the other until the next reload. Each
     * entry has a count from 1 to size, in list order.
     */
    private ArrayList<VerifyObject> filteredObjects;

    // Components
    private JComboBox themeComboBox;
    /**
     * The combo shows this model instead of its own, so fillThemesComboModel can clear and rebuild
     * the entries at any time.
     */
    private DefaultComboBoxModel themeModel;
    private ToolAction previousAction;
    private ToolAction nextAction;
    private ToolAction addAction;
    private JButton previousButton;
    private JButton nextButton;
    private JButton addButton;
    private JButton acceptButton;
    /**
     * Each status button has an orange twin that stands in for it when the object already has that
     * status; pressing a twin writes nothing and only advances to the next object.
     */
    private JButton acceptedStateButton;
    private JButton rejectButton;
    private JButton rejectedStateButton;
    private JButton reviewButton;
    private JButton reviewStateButton;
    private JButton finishButton;
    private JRadioButton allItemsRadio;
    private JRadioButton updatedAfterRadio;
    /**
     * Swapped into verifyPanel in place of verifyCountLabel while the user types a position to
     * jump to.
     */
    private JTextField verifyField;
    /**
     * Swapped into objectIdPanel in place of objectIdLabel while the user types an id to jump to.
     */
    private JTextField objectIdField;
    private JTextField timestampField;
    private JLabel verifyCountLabel;
    private JLabel objectIdLabel;
    private JLabel notFoundLabel;
    private JPanel verifyPanel;
    private JPanel objectIdPanel;
    private JPanel actionPanel;

    // Count active items
    private long totalCount;
    /**
     * 1-based position of the shown object in filteredObjects, matching VerifyObject counts; 0
     * when the filtered list is empty, in which case findObjectByCount returns null and the
     * measure callbacks return early.
     */
    private long currentIndex;
    /**
     * Tallies over filteredObjects only, rebuilt by refreshFilteredObjects and adjusted in place
     * by the status buttons; objects marked to review are never counted.
     */
    private long acceptedCount;
    private long rejectedCount;

    // Measure
    private JPanel measurePanel;
    private JPanel pointMeasurePanel;
    private JPanel lineMeasurePanel;
    private JPanel areaMeasurePanel;
    private JPanel boxMeasurePanel;
    /**
     * True from a measure-mode action until stopMeasure; the measure callbacks do nothing while it
     * is false, and updateEnabledState locks the other controls while it is true.
     */
    private boolean measuring;
    /**
     * Mode parsed from the action command of the pressed measure button and handed unchanged to
     * the measure manager's start.
     */
    private int measureMode;
    /**
     * Handed to the measure manager by updateMeasureButtons; set while an edit field is open so no
     * measuring can start meanwhile, and cleared each time updateMeasurePanel rebuilds buttons.
     */
    private boolean measureButtonsDisabled;

    /**
     * Make a new verify step
     *
     * @param client   the inventory-suite
     * @param wizard   the wizard
     */
    public VerifyStep(InventorySuiteClient client, I_Wizard wizard, String name, String nextName) {
        super(wizard, name, nextName);
        this.client = client;
        this.wizard = wizard;

        // Make actions
        previousAction = ToolActionFactory.create("", "inventarisatie_suite.verify.inventory.step.action.previous", "Previous",
                "", ToolActionFactory.loadIcon("wiz_previous.png"), this);
        // Like the previous action, these report to actionPerformed(ToolAction), which tells them
        // apart by identity; the status buttons also fire nextAction themselves to advance.
        nextAction = ToolActionFactory.create("", "inventarisatie_suite.verify.inventory.step.action.next", "Next",
                "", ToolActionFactory.loadIcon("wiz_next.png"), this);
        addAction = ToolActionFactory.create("", "inventarisatie_suite.verify.inventory.step.action.add", "Add Item", "", this);

        JPanel mainPanel = WizardStyle.stepPanel();
        String msg = Settings.getLanguage("inventarisatie_suite.verify.inventory.step.text1",
                "Select a theme from the list and verify the objects.");
        WizardStyle.text(mainPanel, msg, 1);

        // ComboBox with the themes
        themeModel = new DefaultComboBoxModel();
        // ThemeComboBox supplies only the styled widget; its model is replaced at once, so the
        // entries come only from fillThemesComboModel.
        themeComboBox = new ThemeComboBox(client).getComboBox();
        themeComboBox.setModel(themeModel);
        themeComboBox.addItemListener(this);

        // RadioButtons
        allItemsRadio = OrbitComponents.createRadioButton(Settings.getLanguage("inventarisatie_suite.verify.inventory.step.radiobutton.all_items", "All items"));
        // All items is the default filter, so refreshFilteredObjects takes its unfiltered branch
        // until the user picks Updated after.
        allItemsRadio.setSelected(true);
        allItemsRadio.addActionListener(this);
        updatedAfterRadio = OrbitComponents.createRadioButton(Settings.getLanguage("inventarisatie_suite.verify.inventory.step.radiobutton.updated_after", "Updated after"));
        updatedAfterRadio.addActionListener(this);
        // The group keeps the two radios exclusive; both report to actionPerformed, which
        // reapplies the filter.
        ButtonGroup bg = new ButtonGroup();
        bg.add(allItemsRadio);
        bg.add(updatedAfterRadio);

        // Verify buttons
        previousButton = previousAction.createButton(false, true, false);
        nextButton = nextAction.createButton(false, true, false);
        addButton = addAction.createButton(true, false, false);
        acceptButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.verify.inventory.step.button.accept", "Accept"));
        acceptButton.addActionListener(this);
        acceptedStateButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.verify.inventory.step.button.accept", "Accept"));
        acceptedStateButton.setForeground(Color.ORANGE);
        acceptedStateButton.addActionListener(this);
        rejectButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.verify.inventory.step.button.reject", "Reject"));
        rejectButton.addActionListener(this);
        rejectedStateButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.verify.inventory.step.button.reject", "Reject"));
        rejectedStateButton.setForeground(Color.ORANGE);
        rejectedStateButton.addActionListener(this);
        reviewButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.verify.inventory.step.button.review", "To Review"));
        reviewButton.addActionListener(this);
        reviewStateButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.verify.inventory.step.button.review", "To Review"));
        reviewStateButton.setForeground(Color.ORANGE);
        reviewStateButton.addActionListener(this);
        finishButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.verify.inventory.step.finish", "Finish drawing"));
        finishButton.addActionListener(this);

        // Verify label
        verifyCountLabel = OrbitComponents.createLabel(emptyCountText);
        verifyCountLabel.setHorizontalAlignment(SwingConstants.CENTER);
        verifyCountLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY.darker(), 1));

        // Same preferred size as a text field of 5 columns
        JTextField h = OrbitComponents.createTextField(5);
        // Giving the label the preferred size of a 5-column field keeps verifyPanel at one width
        // when the label and verifyField are swapped.
        verifyCountLabel.setPreferredSize(h.getPreferredSize());

        // A press on the label opens the position editor; mousePressed refuses it when the label
        // is disabled or nothing is counted.
        verifyCountLabel.addMouseListener(this);

        // Object ID TextField
        objectIdLabel = OrbitComponents.createLabel("   " + objectIdText + "   ");
        objectIdLabel.setToolTipText(Settings.getLanguage("inventarisatie_suite.verify.inventory.step.textfield.object_id.tooltip",
                "Change value and press enter to switch to an object"));
        objectIdLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY.darker(), 1));

        objectIdLabel.addMouseListener(this);
        notFoundLabel = OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.verify.inventory.step.label.not_found", "Not found"));
        notFoundLabel.setForeground(Color.ORANGE);
        objectIdField = OrbitComponents.createTextField(8);
        objectIdField.setHorizontalAlignment(SwingConstants.CENTER);
        // Enter in the field, or a mouse press inside it, commits the typed id; both go through
        // the same lookup.
        objectIdField.addKeyListener(this);
        objectIdField.addMouseListener(this);

        verifyField = OrbitComponents.createTextField(5);
        verifyField.setHorizontalAlignment(SwingConstants.CENTER);
        verifyField.addKeyListener(this);
        verifyField.addMouseListener(this);

        // Text field for timestamp
        timestampField = OrbitComponents.createTextField(6);
        // Enter here reapplies the Updated after filter with the typed date.
        timestampField.addKeyListener(this);

        // These three panels start empty; refreshView and the later swaps fill them, so they
        // always show the controls for the current object.
        verifyPanel = OrbitComponents.createPanel(new BorderLayout());
        objectIdPanel = OrbitComponents.createPanel(new BorderLayout());
        actionPanel = OrbitComponents.createPanel(new HorizontalLayout());

        WizardStyle.components(mainPanel, new JComponent[]{themeComboBox}, 5);

        JPanel panel = OrbitComponents.createPanel(new HorizontalLayout());
        panel.add(allItemsRadio, HorizontalLayout.place(0));
        panel.add(updatedAfterRadio, HorizontalLayout.place(10));
        panel.add(timestampField, HorizontalLayout.place(2));

        WizardStyle.components(mainPanel, new JComponent[]{panel}, 2);

        JPanel panel5 = OrbitComponents.createPanel(new HorizontalLayout());
        panel5.add(previousButton, HorizontalLayout.place(0));
        panel5.add(verifyPanel, HorizontalLayout.place(5));
        panel5.add(nextButton, HorizontalLayout.place(5));

        WizardStyle.components(mainPanel, new JComponent[]{panel5}, 5);

        // Verify panel for verify_field
        WizardStyle.components(mainPanel, new JComponent[]{objectIdPanel}, 2);

        // Panel for reject and accept
        WizardStyle.components(mainPanel, new JComponent[]{actionPanel}, 8);

        // Components for the beginning
        KeyboardManager keyboardManager = client.getKeyboardManager();

        // One panel of measure buttons is built per geometry kind up front, each with a fixed mode
        // value; updateMeasurePanel shows at most one of them at a time.
        pointMeasurePanel = client.getMeasureManager().getPanelWithMeasureButtons(1, this, keyboardManager);
        lineMeasurePanel = client.getMeasureManager().getPanelWithMeasureButtons(5, this, keyboardManager);
        areaMeasurePanel = client.getMeasureManager().getPanelWithMeasureButtons(6, this, keyboardManager);
        boxMeasurePanel = client.getMeasureManager().getPanelWithMeasureButtons(7, this, keyboardManager);

        measurePanel = OrbitComponents.createPanel(new HorizontalLayout());
        WizardStyle.components(mainPanel, new JComponent[]{measurePanel}, 5);

        // Starting out of measure mode means the first measure panel shown holds buttons rather
        // than finishButton.
        measuring = false;

        JPanel step = super.generateBasicComponent();
        WizardStyle.component(step, mainPanel);
        super.setComponent(step);

        // The lists are made after the UI; nothing in the constructor reads them, but every later
        // refresh assumes they are non-null.
        verifyObjects = new ArrayList<VerifyObject>();
        filteredObjects = new ArrayList<VerifyObject>();
    }

    public final void startVerification() {
        Message.print("VerifyStep", "- Start Verification");

        // Disable the possibility to editing features
        client.getMeasureManager().setPossibilityToEditingFeatures(false);

        // Enable the theme combobox
        themeComboBox.setEnabled(true);
        // Get active dataset
        String activeDataSetName = client.getClientManager().getActiveDataSetName();
        // The active dataset, if it maps to a theme, preselects that theme; this only works when
        // fillThemesComboModel has already filled the model, since selectThemeInCombo looks the
        // entry up there.
        Message.print("VerifyStep", "Active dataset is " + activeDataSetName);

        if (activeDataSetName != null) {
            // Get theme by dataset
            String theme = client.getThemeByDataSetName(activeDataSetName);

            if (theme != null) {
                // Select theme
                selectThemeInCombo(theme);
            }
        }

        // From here until stopVerification the manager delivers measuredPositions and
        // measuredObject to this step.
        client.getMeasureManager().addMeasureListener(this);
    }

    public final void stopVerification() {
        Message.print("VerifyStep", "- Stop Verification");

        // Enabled the possibility to editing features
        client.getMeasureManager().setPossibilityToEditingFeatures(true);

        // Any running measure is ended before the listener is removed, so the manager is stopped
        // and its single-measure function turned off.
        stopMeasure();

        client.getMeasureManager().removeMeasureListener(this);

        // Half-typed text in the two edit fields is dropped so it cannot be committed on the next
        // start.
        verifyField.setText("");
        objectIdField.setText("");
    }

    public final void setInventoryTheme(String theme) {
        if (theme == null) {
            return;
        }

        Message.print("VerifyStep", "Verify items from theme '" + theme + "'");

        // Selected theme
        selectThemeInCombo(theme);
    }

    /**
     * Looks up the description shown for the theme and selects that entry; selecting a new entry
     * fires itemStateChanged, which loads the theme's objects.
     */
    private void selectThemeInCombo(String theme) {
        // Get theme by description
        String description = client.getDescriptionByTheme(theme);

        int index = themeModel.getIndexOf(description);

        // getIndexOf gives -1 for a description that is absent and index 0 holds the placeholder,
        // so only a real theme entry is ever selected here.
        if (index > 0) {
            themeComboBox.setSelectedIndex(index);
        }
    }

    /**
     * Fill the combobox model with the themes where the model has the attributes
     * 'AIM_VERIFY_DATE_TIME', 'AIM_VERIFY_USER' and 'AIM_VERIFY_STATUS'
     */
    public final void fillThemesComboModel() {
        // Fill the model for inventory themes
        try {
            // Clearing also drops the selection; the placeholder is added first so it always sits
            // at index 0, which selectThemeInCombo relies on.
            themeModel.removeAllElements();

            // Add CHOOSE_THEME to the model
            themeModel.addElement(InventorySuiteClient.CHOOSE_THEME);

            ArrayList<String> list;

            // Get the themes (nodes)
            list = client.getThemes();

            // A theme gets an entry only when its dataset, its model and its attribute set have
            // all three verify attributes; a missing attribute is only logged and the theme is
            // skipped.
            for (String themeName : list) {
                // DataSet
                I_DataSet dataSet = getDataSetForTheme(client, themeName);

                if (dataSet != null) {
                    // Model
                    Model model = dataSet.getModel(InventorySuiteClient.MODEL_ID);

                    if (model != null) {
                        ModelDefinition modelDef = model.getDefinition();
                        // The attribute set is used without a null check, so a model lacking it
                        // throws and the catch ends the whole fill, leaving later themes out and
                        // skipping refreshView.
                        AttributeSetDefinition setDef = modelDef.findAttributeSetId(InventorySuiteClient.ATTRIBUTESET_ID);
                        // Attribute 'AIM_VERIFY_DATE_TIME'
                        AttributeDefinition attribute = setDef.find(RequiredAttributes.AIM_VERIFY_DATE_TIME);

                        if (attribute == null) {
                            Message.print("VerifyStep", "Attributename '" + RequiredAttributes.AIM_VERIFY_DATE_TIME + "' not found.");
                        } else {
                            attribute = setDef.find(RequiredAttributes.AIM_VERIFY_USER);

                            if (attribute == null) {
                                Message.print("VerifyStep", "Attributename '" + RequiredAttributes.AIM_VERIFY_USER + "' not found.");
                            } else {
                                attribute = setDef.find(RequiredAttributes.AIM_VERIFY_STATUS);

                                if (attribute == null) {
                                    Message.print("VerifyStep", "Attributename '" + RequiredAttributes.AIM_VERIFY_STATUS + "' not found.");
                                } else {
                                    // Get description by theme
                                    String description = client.getDescriptionByTheme(themeName);

                                    // The description, not the theme key, goes into the model;
                                    // itemStateChanged maps it back with getThemeByDescription.
                                    themeModel.addElement(description);
                                }
                            }
                        }
                    }
                }
            }

            // Rebuilds the panels and lists for whichever entry is selected after the refill.
            refreshView();
        } catch (Exception e) {
            Message.printError("VerifyStep", e, "Fill themes in combobox model");
        }
    }

    private void setVerifyFieldVisible(boolean visible) {
        // The panel always holds exactly one child, the edit field or the label; revalidate and
        // repaint are needed because children change on a shown container.
        verifyPanel.removeAll();

        if (visible) {
            verifyPanel.add(verifyField, BorderLayout.CENTER);
        } else {
            verifyPanel.add(verifyCountLabel, BorderLayout.CENTER);
        }

        verifyPanel.revalidate();
        verifyPanel.repaint();
    }

    private void setObjectIdFieldVisible(boolean visible) {
        // Same swap as setVerifyFieldVisible, for the id label and its edit field.
        objectIdPanel.removeAll();

        if (visible) {
            objectIdPanel.add(objectIdField, BorderLayout.CENTER);
        } else {
            objectIdPanel.add(objectIdLabel, BorderLayout.CENTER);
        }

        objectIdPanel.revalidate();
        objectIdPanel.repaint();
    }

    private void updateActionButtons(VerifyObject verifyObject) {
        // Status is checked as rejected, accepted, to review, then only a verify date, and the
        // first match wins; for example an object with a verify date but no status gets
        // reviewStateButton in place of reviewButton. A null object leaves the panel empty,
        // without even the add button.
        actionPanel.removeAll();

        // Only when there is a verify object
        if (verifyObject != null) {
            if (verifyObject.isRejected()) {
                actionPanel.add(acceptButton, HorizontalLayout.place(0));
                actionPanel.add(rejectedStateButton, HorizontalLayout.place(5));
                actionPanel.add(reviewButton, HorizontalLayout.place(5));
            } else if (verifyObject.isAccepted()) {
                actionPanel.add(acceptedStateButton, HorizontalLayout.place(0));
                actionPanel.add(rejectButton, HorizontalLayout.place(5));
                actionPanel.add(reviewButton, HorizontalLayout.place(5));
            } else if (verifyObject.isToReview()) {
                actionPanel.add(acceptButton, HorizontalLayout.place(0));
                actionPanel.add(rejectButton, HorizontalLayout.place(5));
                actionPanel.add(reviewStateButton, HorizontalLayout.place(5));
            } else if (verifyObject.hasVerifiedDateTime()) {
                actionPanel.add(acceptButton, HorizontalLayout.place(0));
                actionPanel.add(rejectButton, HorizontalLayout.place(5));
                actionPanel.add(reviewStateButton, HorizontalLayout.place(5));
            } else {
                actionPanel.add(acceptButton, HorizontalLayout.place(0));
                actionPanel.add(rejectButton, HorizontalLayout.place(5));
                actionPanel.add(reviewButton, HorizontalLayout.place(5));
            }
            // The add button follows whichever status layout was chosen.
            actionPanel.add(addButton, HorizontalLayout.place(5));
        }
        actionPanel.revalidate();
        actionPanel.repaint();

    }

    private void showNotFound() {
        // The not-found label takes the place of all action buttons until the next
        // updateActionButtons call restores them.
        actionPanel.removeAll();

        actionPanel.add(notFoundLabel, HorizontalLayout.place(0));

        actionPanel.revalidate();
        actionPanel.repaint();
    }

    /**
     * Rebuilds the measure area for the current theme, dataset kind and measuring state.
     */
    private void updateMeasurePanel() {
        measurePanel.removeAll();

        // With no theme an empty panel of height 25 is shown so the wizard layout keeps its
        // height.
        if (selectedTheme == null || selectedTheme.equals(InventorySuiteClient.CHOOSE_THEME)) {
            JPanel panel = OrbitComponents.createPanel(new HorizontalLayout());
            Components.setPreferredHeight(panel, 25);
            measurePanel.add(panel, HorizontalLayout.place(0));
        } else {
            // Get dataset for the theme
            I_DataSet dataSet = getDataSetForTheme(client, selectedTheme);

            if (dataSet != null) {
                // Measure tools are offered only when the coordinate model has a z component;
                // otherwise a red label is shown and no buttons at all.
                boolean isZComponent = hasZComponent(dataSet);

                if (isZComponent) {
                    // While measuring, the only control is finishButton, which calls stopMeasure.
                    if (measuring) {
                        measurePanel.add(finishButton, HorizontalLayout.place(0));
                    } else {
                        // Box datasets get the box panel whatever their geometry type; others are
                        // chosen by spatialObjectType, and any type other than point, line or area
                        // adds nothing.
                        if (ResourceUtils.isBoxDataSet(dataSet)) {
                            measurePanel.add(boxMeasurePanel, HorizontalLayout.place(0));
                        } else {
                            if (spatialObjectType == SpatialPoint.TYPE) {
                                measurePanel.add(pointMeasurePanel, HorizontalLayout.place(0));
                            } else if (spatialObjectType == SpatialLine.TYPE) {
                                measurePanel.add(lineMeasurePanel, HorizontalLayout.place(0));
                            } else if (spatialObjectType == SpatialArea.TYPE) {
                                measurePanel.add(areaMeasurePanel, HorizontalLayout.place(0));
                            }
                        }
                    }
                    // Each rebuild for a dataset with a z component re-enables the manager's
                    // measure buttons.
                    measureButtonsDisabled = false;
                    updateMeasureButtons();
                } else {
                    JLabel label = OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.verify.inventory.step.label.z_comp", "Model has no Z-component"));
                    label.setForeground(Color.RED);
                    measurePanel.add(label, HorizontalLayout.place(0));
                }
            }
        }
        measurePanel.revalidate();
        measurePanel.repaint();
    }

    private void updateMeasureButtons() {
        client.getMeasureManager().setDisableAllMeasureButtons(measureButtonsDisabled);
    }

    private void refreshView() {
        // Measure buttons
        updateMeasurePanel();

        // Show count label
        setVerifyFieldVisible(false);

        // Show object ID label
        setObjectIdFieldVisible(false);

        // Reset timestamp filter
        resetTimestampFilter();

        // Refresh filtered objects
        refreshFilteredObjects();

        // Get the verify object for current index
        VerifyObject verifyObject = findObjectByCount(currentIndex);

        // Update action buttons
        updateActionButtons(verifyObject);

        // Enabled state
        updateEnabledState();

        Message.print("VerifyStep", "Number of verify objects : " + verifyObjects.size());
        Message.print("VerifyStep", "Number of filter objects : " + filteredObjects.size());
    }

    private void refreshFilter() {
        // Show count label
        setVerifyFieldVisible(false);

        // Show object ID label
        setObjectIdFieldVisible(false);

        // Refresh filtered objects
        refreshFilteredObjects();

        // Get the verify object for current index
        VerifyObject verifyObject = findObjectByCount(currentIndex);

        // Update action buttons
        updateActionButtons(verifyObject);

        // Enabled state
        updateEnabledState();

        Message.print("VerifyStep", "Number of filter objects : " + filteredObjects.size());
    }

    /**
     * Three states: no theme, where only the combo works; measuring, where everything is locked;
     * and normal, where buttons follow the filtered list and currentIndex.
     */
    private void updateEnabledState() {
        // No theme selected
        if (selectedTheme == null) {
            themeComboBox.setEnabled(true);
            allItemsRadio.setEnabled(false);
            updatedAfterRadio.setEnabled(false);
            timestampField.setEnabled(false);
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
            verifyCountLabel.setEnabled(false);
            objectIdLabel.setEnabled(false);
            acceptButton.setEnabled(false);
            acceptedStateButton.setEnabled(false);
            rejectButton.setEnabled(false);
            rejectedStateButton.setEnabled(false);
            reviewButton.setEnabled(false);
            reviewStateButton.setEnabled(false);
            addButton.setEnabled(false);
        } else {
            // When currently draw an object will the buttons be disabled
            if (measuring) {
                themeComboBox.setEnabled(false);
                allItemsRadio.setEnabled(false);
                updatedAfterRadio.setEnabled(false);
                timestampField.setEnabled(false);
                nextButton.setEnabled(false);
                previousButton.setEnabled(false);
                verifyCountLabel.setEnabled(false);
                objectIdLabel.setEnabled(false);
                acceptButton.setEnabled(false);
                acceptedStateButton.setEnabled(false);
                rejectButton.setEnabled(false);
                rejectedStateButton.setEnabled(false);
                reviewButton.setEnabled(false);
                reviewStateButton.setEnabled(false);
                addButton.setEnabled(false);
            } else {
                themeComboBox.setEnabled(true);
                allItemsRadio.setEnabled(true);
                updatedAfterRadio.setEnabled(true);
                // The timestamp field is editable only while Updated after is selected.
                timestampField.setEnabled(updatedAfterRadio.isSelected());

                // With an empty filtered list the two labels stay enabled, but their mouse
                // handlers still refuse to open an editor because totalCount is 0.
                if (filteredObjects.size() == 0) {
                    nextButton.setEnabled(false);
                    previousButton.setEnabled(false);
                    verifyCountLabel.setEnabled(true);
                    objectIdLabel.setEnabled(true);
                    acceptButton.setEnabled(false);
                    acceptedStateButton.setEnabled(false);
                    rejectButton.setEnabled(false);
                    rejectedStateButton.setEnabled(false);
                    reviewButton.setEnabled(false);
                    reviewStateButton.setEnabled(false);
                } else {
                    verifyCountLabel.setEnabled(true);
                    objectIdLabel.setEnabled(true);
                    acceptButton.setEnabled(true);
                    acceptedStateButton.setEnabled(true);
                    rejectButton.setEnabled(true);
                    rejectedStateButton.setEnabled(true);
                    reviewButton.setEnabled(true);
                    reviewStateButton.setEnabled(true);

                    // With 5 objects, index 1 disables only previous and index 5 disables only
                    // next; with a single object both are disabled.
                    if (currentIndex == 1) {
                        previousButton.setEnabled(false);
                    } else {
                        previousButton.setEnabled(true);
                    }

                    if (currentIndex == totalCount) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                }
                // Adding a new object stays possible whenever a theme is selected and no measure
                // runs, even with no objects to verify.
                addButton.setEnabled(true);
            }
        }
    }

    /**
     * Set the verify attributes to the item
     *
     * @param ogObjectId the item og_object_id
     * @param status     the verify status (accepted, rejected or review)
     * @return true if successfully done
     */
    private boolean setVerifyAttributes(long ogObjectId, String status) {
        try {
            // The same timestamp and current user are written whichever storage path is taken.
            Date now = new Date();

            // Create timestamp
            String timestamp = InventorySuiteClient.TIMESTAMP_FORMAAT.format(now);

            String user = Start.getUsername();

            boolean isDone = false;

            // Two storage paths: file-format datasets are updated row-wise through the OVF
            // manager, the others through the client's table update.
            if (client.getUseFileFormats()) {
                Message.print("VerifyStep", "Set verify attributes with status '" + status + "' (use file-formats)");

                // Get dataset name for the theme
                String dataSetName = client.getDataSetNameByTheme(selectedTheme);

                // The id goes through Integer.valueOf; an id beyond the int range throws, and the
                // catch turns that into a false result.
                RowFilter filter = InventorySuiteClient.getRowFilter(new Integer[]{Integer.valueOf("" + ogObjectId)});

                // Names and values are paired by index, so the two arrays must keep the same
                // order.
                String[] attNames = new String[3];
                attNames[0] = RequiredAttributes.AIM_VERIFY_DATE_TIME;
                attNames[1] = RequiredAttributes.AIM_VERIFY_USER;
                attNames[2] = RequiredAttributes.AIM_VERIFY_STATUS;

                Object[] newValues = new Object[3];
                newValues[0] = timestamp;
                newValues[1] = user;
                newValues[2] = status;

                // On this path success means only that the update call returned without an
                // exception.
                client.getOVFManager().updateAttributeRow(dataSetName, filter, attNames, newValues);

                isDone = true;
            } else {
                Message.print("VerifyStep", "Set verify attributes with status '" + status + "'");

                // Get dataset name for the theme
                String dataSetName = client.getDataSetNameByTheme(selectedTheme);

                // Table name
                String tableName = client.getTableNameByDataSetName(dataSetName);

                // On this path the client's own result is returned unchanged.
                isDone = client.updateVerifyAttributes(tableName, selectedTheme, "" + ogObjectId, timestamp, user, status);
            }
            return isDone;
        } catch (Exception e) {
            // Any failure returns false, so the caller keeps the object's local status and tallies
            // as they were.
            Message.printError("VerifyStep", e, "Error while set verify attributes");
            return false;
        }
    }

    /**
     * Parse a String to a Date
     *
     * @param timestamp an empty text, a date (10 characters) or a date-time (19 characters)
     * @return the parsed date, or null for any other length
     * @throws ParseException
     */
    private static Date parseTimestamp(String timestamp) throws ParseException {
        // Only three trimmed lengths are understood: 0, 10 as a date and 19 as a date-time.
        Date date = null;

        // Remove begin and trailing spaces
        timestamp = timestamp.trim();

        int length = timestamp.length();

        if (length == 0) {
            // Empty text becomes a fixed early date rather than null, so the Updated after filter
            // still has a date to compare after refreshView clears the field.
            date = AttributeContentTypes.DATE_FORMAT.parse("1890.01.01");
        } else if (length == 10) {
            date = AttributeContentTypes.DATE_FORMAT.parse(timestamp);
        } else if (length == 19) {
            date = AttributeContentTypes.DATETIME_FORMAT.parse(timestamp);
        }
        return date;
    }

    /**
     * Get the verify status from the object and set the status values to the
     * verify-object
     *
     * @param modelDef       the model definition with the selected theme
     * @param object         the object with the selected theme
     * @param verifyObject   the objet to set the status values
     * @throws ParseException an error is occurred while parsing the datetime
     */
    private static void applyVerifyStatus(ModelDefinition modelDef, SpatialInformationObject object,
            VerifyObject verifyObject) throws ParseException {

        // Verify status
        Object status = InventorySuiteClient.getAttributeValue(modelDef, object, RequiredAttributes.AIM_VERIFY_STATUS);
        // Only the exact lowercase strings that setVerifyAttributes writes from the buttons set a
        // flag; any other value, or a non-String value, leaves all three flags as they are.
        if (status != null && status instanceof String) {
            String txt = (String) status;

            if (txt.equals("accepted")) {
                verifyObject.setAccepted(true);
            } else if (txt.equals("rejected")) {
                verifyObject.setRejected(true);
            } else if (txt.equals("review")) {
                verifyObject.setToReview(true);
            }
        }
    }

    /**
     * Reset timestamp for filter
     */
    private void resetTimestampFilter() {
        // Clearing the text and reloading give refreshView a full, unfiltered set of objects for
        // the new theme.
        timestampField.setText("");

        loadAllObjects();
    }

    /**
     * Returns the model's name for the id attribute, falling back to objectIdText; the labels and
     * the parse in showSelectedObject both use it, so it must give the same text each time for
     * that parse to work.
     */
    private String getObjectIdAttributeName() {
        // Attribute name for the 'og_object_id'
        String oid = objectIdText;

        try {
            // DataSet
            I_DataSet dataSet = getDataSetForTheme(client, selectedTheme);

            if (dataSet != null) {
                // Model
                Model model = dataSet.getModel(InventorySuiteClient.MODEL_ID);

                if (model != null) {
                    ModelDefinition modelDef = model.getDefinition();

                    oid = InventorySuiteClient.getUsernameOG_OBJ_ID(modelDef);
                }
            }
        } catch (Exception e) {
            Message.printError("VerifyStep", e, "Error while get username 'og_obj_id'");
        }
        return oid;
    }

    /**
     * Make a list with all verify-objects that are found in the model for
     * current selected theme, with their date/times and verify status
     */
    private void loadAllObjects() {
        // The list is cleared first, so any exception leaves it empty or holding only the objects
        // read before the failure.
        try {
            // Clear list with verify objects
            verifyObjects.clear();

            if (selectedTheme != null) {
                // DataSet
                I_DataSet dataSet = getDataSetForTheme(client, selectedTheme);

                if (dataSet != null) {
                    // Model
                    Model model = dataSet.getModel(InventorySuiteClient.MODEL_ID);

                    if (model != null) {
                        ModelDefinition modelDef = model.getDefinition();

                        for (int i = 0; i < model.getObjectCount(); i++) {
                            // Object from the model
                            SpatialInformationObject object = model.getObject(i);

                            // Object ID
                            Object obj = InventorySuiteClient.getAttributeValue(modelDef, object, RequiredAttributes.OG_OBJ_ID);
                            // A null id value makes toString throw, which ends the whole load in
                            // the catch; text that is not a number gives 0.
                            long ogObjectId = Numbers.getLong(obj.toString(), 0L);

                            // Objects whose id comes out as 0 are left out, so they can never be
                            // verified or found by id.
                            if (ogObjectId != 0) {
                                // Create new verify object
                                VerifyObject verifyObject = new VerifyObject(ogObjectId);

                                // Dates are copied before the status so VerifyObject holds both
                                // for filtering and for choosing buttons.
                                verifyObject.setDateTimes(modelDef, object);

                                // Fill status values into the verify-object
                                applyVerifyStatus(modelDef, object, verifyObject);

                                // Add verify object to list
                                verifyObjects.add(verifyObject);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Message.printError("VerifyStep", e, "Error while get all verify-objects");
        }
    }

    private void updateDateTimes(VerifyObject verifyObject) {
        // Re-reads the object from the model by its id and copies its dates, so the local object
        // shows the times held in the model after a status write; nothing changes when the theme,
        // dataset, model or object is missing.
        try {
            // Check the selected theme
            if (selectedTheme != null) {
                // DataSet
                I_DataSet dataSet = getDataSetForTheme(client, selectedTheme);

                if (dataSet != null) {
                    // Model
                    Model model = dataSet.getModel(InventorySuiteClient.MODEL_ID);

                    if (model != null) {
                        SpatialInformationObject object = model.findObject(verifyObject.getOgObjectId());

                        if (object != null) {
                            verifyObject.setDateTimes(model.getDefinition(), object);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Message.printError("VerifyStep", e, "Error while update date/time verify-object");
        }
    }

    /**
     * Objects marked to review are not counted; an object flagged both rejected and accepted would
     * count in both tallies.
     */
    private void countStatus(VerifyObject object) {
        if (object.isRejected()) {
            rejectedCount++;
        }
        if (object.isAccepted()) {
            acceptedCount++;
        }
    }

    /**
     * Make a list with the filtered verify-objects
     */
    private void refreshFilteredObjects() {
        try {
            // Clear list with the filtered verify objects
            filteredObjects.clear();

            // Tallies restart at zero and are rebuilt from the objects that pass the filter.
            acceptedCount = 0;
            rejectedCount = 0;

            // For all items
            if (allItemsRadio.isSelected()) {
                // With all items selected every loaded object passes, counted from 1 in load
                // order.
                long count = 1;

                for (int i = 0; i < verifyObjects.size(); i++) {
                    VerifyObject object = verifyObjects.get(i);

                    object.setCount(count);

                    // Add verify object to list
                    filteredObjects.add(object);
                    count++;

                    countStatus(object);
                }
            } else {
                // Get filtered items by the selected timestamp
                // Reload the items
                loadAllObjects();

                // The objects are reloaded before parsing; a ParseException jumps to the catch
                // before totalCount and currentIndex are reset, so they keep their earlier values
                // while filteredObjects stays empty.
                Date timestamp = parseTimestamp(timestampField.getText());
                Message.print("VerifyStep", "TIMESTAMP for filtering : " + timestamp);

                // Counter for the filtered objects
                long count = 1;

                for (int i = 0; i < verifyObjects.size(); i++) {
                    VerifyObject object = verifyObjects.get(i);

                    // Counts run without gaps over the passing objects only; for example, if
                    // objects 1 and 3 of 3 pass, they get counts 1 and 2.
                    if (object.checkTimestamp(timestamp)) {
                        object.setCount(count);

                        // Add verify object to list
                        filteredObjects.add(object);
                        count++;

                        countStatus(object);
                    }
                }
            }

            // Reset verify labels
            totalCount = 0;
            // currentIndex and the labels are reset before being recomputed, so a failure further
            // on leaves the placeholder text shown.
            currentIndex = 0;

            verifyCountLabel.setText(emptyCountText);
            objectIdLabel.setText("  " + getObjectIdAttributeName() + "  ");

            // Count for the filtered objects
            totalCount = filteredObjects.size();

            // An empty list keeps currentIndex at 0, which every lookup treats as no current
            // object.
            if (totalCount == 0) {
                currentIndex = 0;
            } else {
                currentIndex = 1;

                // Sort a copy of the list
                List<VerifyObject> list = new ArrayList<>();
                for (int i = 0; i < filteredObjects.size(); i++) {
                    list.add(filteredObjects.get(i));
                }
                // Sort
                VerifyDateSorter sorter = new VerifyDateSorter();
                Collections.sort(list, sorter);

                VerifyObject object = list.get(0);
                currentIndex = object.getCount();
            }

            // Shows position over total, for example "2 / 3"; with no objects it shows "0 / 0".
            verifyCountLabel.setText(currentIndex + " / " + totalCount);

            // Update label accept and reject counts
            updateAcceptRejectCounts();

            // The id label shows the attribute name with the current id only when there is an
            // object; showSelectedObject later parses the id back out of this text.
            if (totalCount >= 1) {
                // Current object
                VerifyObject object = findObjectByCount(currentIndex);
                long ogObjectId = object.getOgObjectId();
                objectIdLabel.setText("  " + getObjectIdAttributeName() + " : " + ogObjectId + "  ");
            }
        } catch (Exception e) {
            Message.printError("VerifyStep", e, "Error while refresh components");
        }
    }

    /**
     * Update the tooltip for the verify count-label for the number of accepted
     * and rejected items
     */
    private void updateAcceptRejectCounts() {
        // The tooltip reads, for example, "Accepted : 3 - Rejected : 1" with the default texts.
        String acceptedText = Settings.getLanguage("inventarisatie_suite.verify.inventory.step.text.accepted", "Accepted");
        String rejectedText = Settings.getLanguage("inventarisatie_suite.verify.inventory.step.text.rejected", "Rejected");
        String value = acceptedText + " : " + acceptedCount + " - " + rejectedText + " : " + rejectedCount;

        verifyCountLabel.setToolTipText(value);
    }

    /**
     * Check the model for the Z-component
     *
     * @param dataSet the dataset to check
     * @return true if the coordinate model of the model has a Z-component
     */
    private static boolean hasZComponent(I_DataSet dataSet) {
        // False when the dataset or model is missing or the check throws, so updateMeasurePanel
        // then offers no measure tools.
        boolean hasZComp = false;

        if (dataSet != null) {
            try {
                Model model = dataSet.getModel(InventorySuiteClient.MODEL_ID);

                if (model == null) {
                    hasZComp = false;
                } else {
                    ModelDefinition modelDef = model.getDefinition();
                    CoordinateModel coordModel = modelDef.getCoordinateModel();

                    hasZComp = coordModel.hasComponent("z");
                }
            } catch (Exception e) {
                Message.printError("VerifyStep", e, "Error while check the Z-coordinate");
            }
        }
        return hasZComp;
    }

    /**
     * Get the spatial object type from the dataset
     *
     * @param dataSet the dataset
     * @return the spatial object type
     */
    private static int getSpatialObjectType(I_DataSet dataSet) {
        // 0 stands for no type when the dataset or its model definition is missing or the lookup
        // throws.
        if (dataSet == null) {
            return 0;
        }

        int type = 0;

        try {
            ModelDefinition modelDef = dataSet.getModelDefinition(InventorySuiteClient.MODEL_ID);

            if (modelDef == null) {
                return 0;
            }

            type = modelDef.getSpatialObjectType();
        } catch (Exception e) {
            Message.printError("VerifyStep", e, "Error while get spatial type");
        }
        return type;
    }

    /**
     * Get the dataset for the theme
     *
     * @param client the inventory-suite
     * @param theme  the theme
     * @return the dataset for the theme
     */
    private static I_DataSet getDataSetForTheme(InventorySuiteClient client, String theme) {
        // Resolves theme to dataset name to dataset holder to dataset, returning null as soon as
        // any link is missing.
        if (theme == null) {
            return null;
        }

        I_DataSet dataSet = null;

        // Get dataset name for the theme
        String dataSetName = client.getDataSetNameByTheme(theme);
        Message.print("VerifyStep", "DataSet is '" + dataSetName + "'");

        if (dataSetName != null) {
            I_DataSetHolder dataSetHolder = client.getClientManager().findDataSet(dataSetName);

            if (dataSetHolder != null) {
                dataSet = dataSetHolder.getDataSet();
            }
        }
        return dataSet;
    }

    /**
     * Get the ObjectWrapper for a theme and 'og_obj_id'
     *
     * @param client     the client
     * @param theme      the theme
     * @param ogObjectId the 'og_obj_id'
     * @return an ObjectWrapper
     */
    private static ObjectWrapper getObjectWrapper(InventorySuiteClient client, String theme, String ogObjectId) {
        // Filters the dataset on the id attribute with the id as a string; only exactly one match
        // gives a wrapper, so no match or a duplicate id returns null.
        ObjectWrapper wrapper = null;

        try {
            // DataSet
            I_DataSet dataSet = getDataSetForTheme(client, theme);

            if (dataSet != null) {
                // Model
                Model model = dataSet.getModel(InventorySuiteClient.MODEL_ID);

                if (model != null) {
                    ModelDefinition modelDef = model.getDefinition();

                    // Attributename to filter on
                    String attSetDefName = InventorySuiteClient.getAttributeSetDefinitionName(modelDef);

                    // Attributename : og_obj_id
                    String attName = RequiredAttributes.OG_OBJ_ID;

                    Object[] setValues = new Object[1];
                    setValues[0] = ogObjectId;

                    AttributeFilter attributeFilter = new AttributeFilter(dataSet.getDataSetName(), model.getId(), attSetDefName, attName, setValues);

                    ObjectHolder[] list = dataSet.filterObjects(attributeFilter);

                    Message.print("VerifyStep", "Number of holders : " + list.length);

                    if (list.length == 1) {
                        ObjectHolder holder = list[0];

                        wrapper = new ObjectWrapper(dataSet, modelDef, holder.getObject());
                    }
                }
            }
        } catch (Exception e) {
            Message.printError("VerifyStep", e, "Error while get object wrapper");
        }
        return wrapper;
    }

    /**
     * Show verify-object on the map
     *
     * @param ogObjectId the 'og_obj_id'
     */
    private void showObjectOnMap(long ogObjectId) {
        // Focuses every view on the centre of the object's bounds and makes it the only selected
        // object; a null theme, an id of 0 or no unique match clears the selection instead.
        try {
            // Check theme and object ID
            if (selectedTheme != null && ogObjectId != 0) {
                // Wrapper
                ObjectWrapper wrapper = getObjectWrapper(client, selectedTheme, "" + ogObjectId);

                if (wrapper != null) {
                    // Coordinate
                    String crsName = wrapper.getDataSet().getDataSetDescription().getCRS();
                    Coord3dDouble coord = wrapper.getObject().getSpatialObjectBounds().getCenter3D();
                    CRSCoordinate crsCoordinate = new CRSCoordinate(crsName, coord);

                    client.getDesktop().getViewingManager().focusAllViews(crsCoordinate, null, true);

                    client.getClientManager().getSelectedObjectList().replace(new ObjectWrapper[]{wrapper});
                    return;
                }
            }
            client.getClientManager().getSelectedObjectList().clear();
        } catch (Exception e) {
            Message.printError("VerifyStep", e, "Error while show verify-object on Map");
        }
    }

    /**
     * Set the measurements on the viewers
     */
    private void showMeasurements() {
        // Hands the current object's geometry and CRS to the measure manager so the viewers show
        // it while measuring.
        try {
            // Check theme and object ID
            if (selectedTheme != null) {
                VerifyObject object = findObjectByCount(currentIndex);

                if (object != null) {
                    long ogObjectId = object.getOgObjectId();

                    // Wrapper
                    ObjectWrapper wrapper = getObjectWrapper(client, selectedTheme, "" + ogObjectId);

                    if (wrapper != null) {
                        Message.print("VerifyStep", "Show measurements on the viewers");

                        SpatialInformationObject informationObject = wrapper.getObject();
                        SpatialObject spatialObject = informationObject.getSpatialObject();
                        I_DataSet dataSet = wrapper.getDataSet();
                        String crs = dataSet.getDataSetDescription().getCRS();
                        client.getMeasureManager().setNewSpatialObject(crs, spatialObject);
                    }
                    // The single-measure function is turned on whenever a current object exists,
                    // even if no wrapper was found; stopMeasure turns it off again.
                    client.getMeasureManager().setOneMeasureFunctionActivated(true);
                }
            }
        } catch (Exception e) {
            Message.printError("VerifyStep", e, "Error while show verify-object on the viewers");
        }
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // A change of selection fires a deselect and then a select event; only the select is
        // handled, so each theme change loads once.
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }

        // Set selected theme
        if (e.getSource() == themeComboBox) {
            // Get selected theme
            String desc = themeModel.getSelectedItem().toString();

            // Choosing the placeholder clears the theme and type, which leaves the whole step in
            // its no-theme state.
            if (desc.equals(InventorySuiteClient.CHOOSE_THEME)) {
                selectedTheme = null;
                spatialObjectType = 0;
            } else {
                // The description maps back to the theme key, and the key to a dataset name, from
                // which the spatial type used by the measure panel is read.
                selectedTheme = client.getThemeByDescription(desc);
                Message.print("VerifyStep", "Selected theme is '" + selectedTheme + "'");

                // Get the dataset name for the theme
                String dataSetName = client.getDataSetNameByTheme(selectedTheme);

                // Get the spatial object type from the selected theme
                spatialObjectType = client.getSpatialObjectTypeByDataSetName(dataSetName);

                Message.print("VerifyStep", "Selected spatial type is '" + spatialObjectType + "'");
            }

            // Refresh components after changed theme
            refreshView();
            // Show selected object on map
            showSelectedObject();
            // Stop measure
            stopMeasure();
        }
    }

    /**
     * Show the selected object on the map
     */
    private void showSelectedObject() {
        // Reads the current id back from the id label. For example, with attribute name NAME and
        // text "  NAME : 42  ", removing "NAME : " and trimming leaves 42; without an object the
        // label reads "  NAME  ", nothing is removed, the text does not parse and 0 makes
        // showObjectOnMap clear the selection.
        long ogObjectId;

        // Get to text value for the 'og_object_id'
        String text = objectIdLabel.getText();

        // Remove 'og_object_id' text
        text = text.replace(getObjectIdAttributeName() + " : ", "");

        // Convert to long value
        ogObjectId = Numbers.getLong(text.trim(), 0L);

        // Show on map
        showObjectOnMap(ogObjectId);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Both radios refilter, recentre the map on the new starting object and end any measure;
        // the typed timestamp is kept.
        if (allItemsRadio == e.getSource()) {
            Message.print("VerifyStep", "Filter 'all items'");

            // Refresh filter
            refreshFilter();
            // Show selected object on map
            showSelectedObject();
            // Stop measure
            stopMeasure();
        } else if (updatedAfterRadio == e.getSource()) {
            Message.print("VerifyStep", "Filter 'updated after'");

            // Refresh filter
            refreshFilter();
            // Show selected object on map
            showSelectedObject();
            // Stop measure
            stopMeasure();
        } else if (acceptButton == e.getSource()) {
            // Accept: the status is written first, and the local flags and tallies change only
            // when the write succeeded.
            Message.print("VerifyStep", "Accept object");

            // Set accept status
            VerifyObject object = findObjectByCount(currentIndex);

            // The step advances to the next object whether or not the write succeeded; at the last
            // object nextAction redisplays the same object.
            if (object != null) {
                // Set verify attributes
                boolean done = setVerifyAttributes(object.getOgObjectId(), "accepted");

                if (done) {
                    // Update DateTimes for the verify object
                    updateDateTimes(object);

                    object.setAccepted(true);

                    // For example, with 2 accepted and 4 rejected, accepting a rejected object
                    // gives 3 accepted and 3 rejected.
                    if (object.isRejected()) {
                        rejectedCount--;
                    }
                    object.setRejected(false);

                    acceptedCount++;
                    object.setToReview(false);

                    // Update label accept and reject count
                    updateAcceptRejectCounts();
                }
                // Goto next object
                nextAction.doAction();
            }
        } else if (rejectButton == e.getSource()) {
            // Reject mirrors accept: write first, then on success clear accepted, set rejected,
            // move the tallies and advance.
            Message.print("VerifyStep", "Reject object");

            // Set reject status
            VerifyObject object = findObjectByCount(currentIndex);

            if (object != null) {
                // Set verify attributes
                boolean done = setVerifyAttributes(object.getOgObjectId(), "rejected");

                if (done) {
                    // Update DateTimes for the verify object
                    updateDateTimes(object);

                    // For example, with 3 accepted and 1 rejected, rejecting an accepted object
                    // gives 2 accepted and 2 rejected.
                    if (object.isAccepted()) {
                        acceptedCount--;
                    }
                    object.setAccepted(false);
                    object.setRejected(true);

                    rejectedCount++;
                    object.setToReview(false);

                    // Update label accept and reject count
                    updateAcceptRejectCounts();
                }
                // Goto next object
                nextAction.doAction();
            }
        } else if (reviewButton == e.getSource()) {
            Message.print("VerifyStep", "To review object");

            // Set to review status
            VerifyObject object = findObjectByCount(currentIndex);

            // To review is written with the same status text in all three branches; only the tally
            // that drops differs, depending on whether the object was rejected or accepted.
            if (object != null) {
                boolean done;

                // Check on rejected
                if (object.isRejected()) {
                    // Set verify attributes
                    done = setVerifyAttributes(object.getOgObjectId(), "review");

                    if (done) {
                        // Update DateTimes for the verify object
                        updateDateTimes(object);

                        object.setAccepted(false);
                        object.setRejected(false);
                        // The object leaves the rejected tally, so the tooltip shows one fewer
                        // rejected.
                        rejectedCount--;
                        object.setToReview(true);

                        // Update label accept and reject count
                        updateAcceptRejectCounts();
                    }
                    // Goto next object
                    nextAction.doAction();
                } else if (object.isAccepted()) {
                    // Set verify attributes
                    done = setVerifyAttributes(object.getOgObjectId(), "review");

                    if (done) {
                        // Update DateTimes for the verify object
                        updateDateTimes(object);

                        object.setAccepted(false);
                        object.setRejected(false);
                        // The object leaves the accepted tally, so the tooltip shows one fewer
                        // accepted.
                        acceptedCount--;
                        object.setToReview(true);

                        // Update label accept and reject count
                        updateAcceptRejectCounts();
                    }
                    // Goto next object
                    nextAction.doAction();
                } else {
                    // Set verify attributes
                    done = setVerifyAttributes(object.getOgObjectId(), "review");
                    // Update DateTimes for the verify object
                    updateDateTimes(object);

                    // For an object that was neither accepted nor rejected no tally changes; the
                    // attribute write and the date refresh happen without checking the write's
                    // result, and the local review flag is set false.
                    object.setToReview(false);
                    // Goto next object
                    nextAction.doAction();
                }
            }
        } else if (acceptedStateButton == e.getSource() || rejectedStateButton == e.getSource() || reviewStateButton == e.getSource()) {
            // A state twin only advances, since its object already has that status.
            nextAction.doAction();
        } // Finish button
        else if (finishButton == e.getSource()) {
            // Stop measure
            stopMeasure();
        } else {
            // Any other action counts as a measure request when its command parses to a
            // non-negative integer; anything else is ignored.
            try {
                String action = e.getActionCommand();

                int mode = Numbers.getInteger(action, -1);

                if (mode >= 0) {
                    measuring = true;
                    measureMode = Integer.parseInt(action);

                    Message.print("VerifyStep", "Start measure (" + measureMode + ")");

                    // Order matters: the manager starts first, updateMeasurePanel then shows
                    // finishButton because measuring is already true, updateEnabledState locks the
                    // controls, and showMeasurements loads the current geometry.
                    client.getMeasureManager().start(measureMode);

                    PanoramaExtensionUtils.mappingTabToFront(client.getApplication());

                    updateMeasurePanel();
                    updateEnabledState();

                    // Show measurements on the viewers
                    showMeasurements();
                }
            } catch (Exception ex) {
                Message.printError("VerifyStep", ex, "Error while verification action");
            }
        }
    }

    /**
     * Stop the measure when currently measuring
     */
    private void stopMeasure() {
        // Stop measure
        if (measuring) {
            // Clearing measuring before the rebuild makes updateMeasurePanel show measure buttons
            // again and lets updateEnabledState unlock the controls.
            Message.print("VerifyStep", "Stop measure");

            measuring = false;

            client.getMeasureManager().stop();

            client.getMeasureManager().setOneMeasureFunctionActivated(false);

            // Update measure panel
            updateMeasurePanel();
            updateEnabledState();
        }
    }

    public final void actionPerformed(ToolAction action) {
        if (previousAction == action) {
            Message.print("VerifyStep", "Previous object");

            // Previous never goes below 1: from position 1 the index would be 0, so position 1 is
            // shown again.
            long index = currentIndex - 1;

            if (index <= 0) {
                showObjectAt(currentIndex);
            } else {
                showObjectAt(index);
            }
        } else if (nextAction == action) {
            Message.print("VerifyStep", "Next object");

            // Next never passes totalCount: from 3 of 3 the index would be 4, so 3 is shown again,
            // which still refreshes its buttons after a status change.
            long index = currentIndex + 1;

            if (index > totalCount) {
                showObjectAt(currentIndex);
            } else {
                showObjectAt(index);
            }
        } else if (addAction == action) {
            // Hands over to the fast inventory wizard, which receives the selected theme so the
            // new object goes to the same theme.
            Message.print("VerifyStep", "Add Object");

            // Activate the wizard
            client.activateWizard("snel_inventariseren");

            // Set the theme to the inventory wizard
            client.getFastInventoryWizard().setInventoryTheme(selectedTheme);
        }
    }

    /**
     * Set enabled all components except the verify count-label and the timestamp field
     *
     * @param enabled <code>true</code> or <code>false</code>
     */
    private void setComponentsEnabled(boolean enabled) {
        themeComboBox.setEnabled(enabled);
        allItemsRadio.setEnabled(enabled);
        updatedAfterRadio.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        previousButton.setEnabled(enabled);
        acceptButton.setEnabled(enabled);
        acceptedStateButton.setEnabled(enabled);
        rejectButton.setEnabled(enabled);
        rejectedStateButton.setEnabled(enabled);
        reviewButton.setEnabled(enabled);
        reviewStateButton.setEnabled(enabled);
        addButton.setEnabled(enabled);

        objectIdLabel.setEnabled(enabled);

        // Disabling the controls also disables the measure buttons, so no measure starts while the
        // position editor is open.
        measureButtonsDisabled = !enabled;

        updateMeasureButtons();
    }

    /**
     * Set enabled all components except the 'og_object_id' label and the
     * timestamp field
     *
     * @param enabled <code>true</code> or <code>false</code>
     */
    private void setObjectIdFieldsEnabled(boolean enabled) {
        themeComboBox.setEnabled(enabled);
        allItemsRadio.setEnabled(enabled);
        updatedAfterRadio.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        previousButton.setEnabled(enabled);
        acceptButton.setEnabled(enabled);
        acceptedStateButton.setEnabled(enabled);
        rejectButton.setEnabled(enabled);
        rejectedStateButton.setEnabled(enabled);
        reviewButton.setEnabled(enabled);
        reviewStateButton.setEnabled(enabled);
        addButton.setEnabled(enabled);

        verifyCountLabel.setEnabled(enabled);

        // Same measure-button coupling as setComponentsEnabled, for while the id editor is open.
        measureButtonsDisabled = !enabled;

        updateMeasureButtons();
    }

    /**
     * Find verify object by counter
     *
     * @param count the verify counter
     * @return the verify object
     */
    private VerifyObject findObjectByCount(long count) {
        // Linear scan of the filtered list; counts are unique there because refreshFilteredObjects
        // numbers them in sequence, and a count of 0 or one beyond totalCount gives null.
        VerifyObject object;

        for (int i = 0; i < filteredObjects.size(); i++) {
            object = filteredObjects.get(i);

            if (object.getCount() == count) {
                return object;
            }
        }
        return null;
    }

    /**
     * Find verify object by 'og_object_id'
     *
     * @param ogObjectId the verify object 'og_object_id'
     * @return the verify object
     */
    private VerifyObject findObjectByOgId(long ogObjectId) {
        // Searches only the filtered list, so an object hidden by the timestamp filter is reported
        // as not found; with a duplicate id the first match wins.
        VerifyObject object;

        for (int i = 0; i < filteredObjects.size(); i++) {
            object = filteredObjects.get(i);

            if (object.getOgObjectId() == ogObjectId) {
                return object;
            }
        }
        return null;
    }

    /**
     * Show object at counter position
     *
     * @param count the verify counter
     */
    private void showObjectAt(long count) {
        // Stop measure
        stopMeasure();

        currentIndex = count;

        verifyCountLabel.setText(currentIndex + " / " + totalCount);

        // Find object by count
        VerifyObject object = findObjectByCount(currentIndex);

        // With no object at that count the id label keeps its old text and the map is left as it
        // was, but the action panel is emptied.
        if (object != null) {
            long ogObjectId = object.getOgObjectId();
            objectIdLabel.setText("  " + getObjectIdAttributeName() + " : " + ogObjectId + "  ");

            // Show object on map
            showObjectOnMap(ogObjectId);
        }
        // Update action buttons
        updateActionButtons(object);
        // Enabled state
        updateEnabledState();
    }

    private void verifyByNumber(String text) {
        // Text that does not parse gives 0 and is ignored, as is any number outside 1 to
        // totalCount; for example "7" with 5 objects changes nothing.
        long number = Numbers.getLong(text, 0L);

        if (number != 0) {
            if (number > 0 && number <= totalCount) {
                showObjectAt(number);
            }
        }
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        // OG_OBJECT_ID textfield
        if (objectIdField == e.getSource()) {
            Message.print("VerifyStep", "Key pressed textfield 'og_object_id'");

            // Enter commits the typed id: a known id jumps to that object, an unknown or
            // unreadable one shows the not-found label, and blank text just restores the buttons.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                String text = objectIdField.getText();

                Message.print("VerifyStep", objectIdText + " --> text is : " + text);

                if (text.trim().length() > 0) {
                    long ogObjectId = Numbers.getLong(text, 0L);

                    if (ogObjectId != 0) {
                        VerifyObject verifyObject = findObjectByOgId(ogObjectId);

                        if (verifyObject != null) {
                            // Show object on map for the 'og_object_id'
                            showObjectAt(verifyObject.getCount());
                        } else {
                            // Show not-found label
                            showNotFound();
                        }
                    } else {
                        // Show not-found label
                        showNotFound();
                    }
                } else {
                    // Get the verify object for current index
                    VerifyObject verifyObject = findObjectByCount(currentIndex);
                    // Update action buttons
                    updateActionButtons(verifyObject);
                }

                // Hide textfield for the 'og_object_id'
                setObjectIdFieldVisible(false);

                // The editor is closed and emptied, everything is re-enabled, and
                // updateEnabledState then narrows the buttons to the current position; skipping
                // that last call would leave previous and next enabled at the ends.
                objectIdField.setText("");

                setObjectIdFieldsEnabled(true);

                // Enabledstate
                updateEnabledState();
            }
        }
        // Count of the items in the filtered verify list
        if (verifyField == e.getSource()) {
            Message.print("VerifyStep", "Key pressed textfield 'verify'");

            // Enter commits the typed position the same way as a press inside the field.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                String text = verifyField.getText();

                Message.print("VerifyStep", "Verify --> text is : " + text);

                verifyByNumber(text);

                // Hide textfield for the count of filtered items
                setVerifyFieldVisible(false);

                verifyField.setText("");

                // Same re-enable then narrow sequence as for the id editor.
                setComponentsEnabled(true);

                // Enabledstate
                updateEnabledState();
            }
        }
        // Timestamp
        if (timestampField == e.getSource()) {
            Message.print("VerifyStep", "Key pressed textfield 'timestamp'");

            // Enter applies the typed timestamp; parseTimestamp accepts an empty text, a date or a
            // date-time.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                // Refresh filter
                refreshFilter();
                // Show selected object on map
                showSelectedObject();
                // Stop measure
                stopMeasure();
            }
        }
    }

    /**
     * Only keyPressed and mousePressed carry logic; the other key and mouse callbacks are required
     * by the listener interfaces and do nothing.
     */
    @Override
    public final void keyReleased(KeyEvent e) {
    }

    @Override
    public final void keyTyped(KeyEvent e) {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // Count of the items in the filtered verify list
        if (verifyCountLabel == e.getSource()) {
            // A disabled label or an empty list opens no editor.
            if (!verifyCountLabel.isEnabled() || totalCount == 0) {
                return;
            }
            Message.print("VerifyStep", "Mouse pressed label 'verify'");

            // Show verify textfield
            setVerifyFieldVisible(true);

            verifyField.requestFocus();

            String tooltip = Settings.getLanguage("inventarisatie_suite.verify.inventory.step.textfield.verify.tooltip", "Number of object(s)");
            tooltip += " : " + totalCount;

            verifyField.setToolTipText(tooltip);

            // Every other control is disabled until the position is committed, so currentIndex
            // cannot change while the user types.
            setComponentsEnabled(false);
            // Stop measure
            stopMeasure();
        }
        // VERIFY textfield
        if (verifyField == e.getSource()) {
            // Pressing the mouse inside the field commits whatever text it holds, exactly as Enter
            // does, and closes the editor.
            Message.print("VerifyStep", "Mouse pressed textfield 'verify'");

            String text = verifyField.getText();

            Message.print("VerifyStep", "Verify --> text is : " + text);

            verifyByNumber(text);

            // Hide textfield for the count of filtered items
            setVerifyFieldVisible(false);

            verifyField.setText("");

            setComponentsEnabled(true);

            // Enabledstate
            updateEnabledState();
        }
        // OG_OBJECT_ID label
        if (objectIdLabel == e.getSource()) {
            // Same guard as for the count label: no editor for a disabled label or an empty list.
            if (!objectIdLabel.isEnabled() || totalCount == 0) {
                return;
            }
            Message.print("VerifyStep", "Mouse pressed label 'og_object_id'");

            // Show textfield for the 'og_object_id'
            setObjectIdFieldVisible(true);

            objectIdField.requestFocus();

            String tooltip = Settings.getLanguage("inventarisatie_suite.verify.inventory.step.textfield.og_object_id.tooltip",
                    "Fill in 'og_object_id'");
            objectIdField.setToolTipText(tooltip);

            // Other controls, including the count label, stay disabled until the id is committed.
            setObjectIdFieldsEnabled(false);
            // Stop measure
            stopMeasure();
        }
        // OG_OBJECT_ID textfield
        if (objectIdField == e.getSource()) {
            // Pressing the mouse inside the id field commits its text through the same lookup as
            // Enter.
            Message.print("VerifyStep", "Mouse pressed textfield 'og_object_id'");

            String text = objectIdField.getText();

            Message.print("VerifyStep", objectIdText + " --> text is : " + text);

            if (text.trim().length() > 0) {
                long ogObjectId = Numbers.getLong(text, 0L);

                if (ogObjectId != 0) {
                    VerifyObject verifyObject = findObjectByOgId(ogObjectId);

                    if (verifyObject != null) {
                        // Show object on map for the 'og_object_id'
                        showObjectAt(verifyObject.getCount());
                    } else {
                        // Show not-found label
                        showNotFound();
                    }
                } else {
                    // Show not-found label
                    showNotFound();
                }
            } else {
                // Get the verify object for current index
                VerifyObject verifyObject = findObjectByCount(currentIndex);
                // Update action buttons
                updateActionButtons(verifyObject);
            }

            // Hide textfield for the 'og_object_id'
            setObjectIdFieldVisible(false);

            objectIdField.setText("");

            setObjectIdFieldsEnabled(true);

            // Enabledstate
            updateEnabledState();
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }

    public final void measuredPositions(MeasureManager manager) {
        try {
            // Updates the current object's point from the measured position; each guard returns
            // early when there is no measure, no theme, no current object, no dataset name or no
            // position.
            if (!measuring) {
                return;
            }

            // Check on theme and count
            if (selectedTheme == null || currentIndex == 0) {
                return;
            }

            VerifyObject object = findObjectByCount(currentIndex);

            if (object == null) {
                return;
            }

            // Get dataset name for the theme
            String dataSetName = client.getDataSetNameByTheme(selectedTheme);

            if (dataSetName == null) {
                return;
            }

            if (manager.getMeasurePosition() == null) {
                return;
            }
            // Only for points
            if (spatialObjectType != SpatialPoint.TYPE) {
                // Only point themes are updated here; line and area geometry arrive through
                // measuredObject.
                return;
            }

            // Update the function columns
            client.getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();

            // Update the measured point
            Message.print("VerifyStep", "Measure positions from pano-viewer (POINT)");

            String crs = manager.getMeasureCRS();
            Coord3dDouble measurePnt = manager.getMeasurePosition();

            // The single measured position is wrapped as a one-coordinate array for
            // updateItemPoint.
            Coordinate[] points = new Coordinate[1];
            points[0] = measurePnt;

            String ogObjectId = "" + object.getOgObjectId();

            boolean done = client.updateItemPoint(crs, points, selectedTheme, dataSetName, ogObjectId);

            Message.print("VerifyStep", "-UPDATED point item : " + done);
        } catch (Exception e) {
            Message.printError("VerifyStep", e, "Error while measure positions");
        }
    }

    public final void measuredPoint(MeasureManager manager, ViewerMeasurement point) {
    }

    public final void measuredObject(MeasureManager manager) {
        try {
            // Same guards as measuredPositions, plus a measured object and a dataset for the theme
            // are required before anything is stored.
            if (!measuring) {
                return;
            }

            // Check on theme and count
            if (selectedTheme == null || currentIndex == 0) {
                return;
            }

            VerifyObject object = findObjectByCount(currentIndex);

            if (object == null) {
                return;
            }

            // Get dataset name for the theme
            String dataSetName = client.getDataSetNameByTheme(selectedTheme);

            if (dataSetName == null) {
                return;
            }

            SpatialObject measureObject = manager.getMeasureObject();
            if (measureObject == null) {
                return;
            }

            String crs = manager.getMeasureCRS();

            // Get the dataset for the theme
            I_DataSet dataSet = getDataSetForTheme(client, selectedTheme);

            if (dataSet == null) {
                return;
            }
            // Check if the dataset is boxed
            if (ResourceUtils.isBoxDataSet(dataSet)) {
                // Get the spatial object type from the dataset
                int type = getSpatialObjectType(dataSet);
                // The measured spatial object
                SpatialObject spatialObject = manager.getSpatialObject2(type, crs);

                if (spatialObject == null) {
                    return;
                }

                // Update the function columns
                client.getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();

                // Type 1 is cast to SpatialPoint and stored as a point, type 5 as a SpatialLine
                // path and type 6 as a SpatialArea path; any other type is not stored.
                if (spatialObject.getType() == 1) {
                    // Update the measured point
                    SpatialPoint measuredPoint = (SpatialPoint) spatialObject;
                    Coordinate[] points = measuredPoint.listCoordinates();
                    String ogObjectId = "" + object.getOgObjectId();

                    // Measured position is a point
                    boolean done = client.updateItemPoint(crs, points, selectedTheme, dataSetName, ogObjectId);

                    Message.print("VerifyStep", "-UPDATED point item : " + done);
                } else if (spatialObject.getType() == 5) {
                    Message.print("VerifyStep", "Measure object from pano-viewer (LINE)");

                    SpatialLine measuredLine = (SpatialLine) spatialObject;

                    SPath path = measuredLine.getPath();
                    String ogObjectId = "" + object.getOgObjectId();

                    boolean done = client.updateItemLine(crs, path, selectedTheme, dataSetName, ogObjectId);

                    Message.print("VerifyStep", "-UPDATED line item : " + done);
                } else if (spatialObject.getType() == 6) {
                    Message.print("VerifyStep", "Measure object from pano-viewer (AREA)");

                    SpatialArea measuredArea = (SpatialArea) spatialObject;

                    SPath path = measuredArea.getPath();
                    String ogObjectId = "" + object.getOgObjectId();

                    boolean done = client.updateItemArea(crs, path, selectedTheme, dataSetName, ogObjectId);

                    Message.print("VerifyStep", "-UPDATED area item : " + done);
                }
            } else {
                // Check if the measured object is a line
                if (measureObject.getType() == 5) {
                    Message.print("VerifyStep", "Measure object from pano-viewer (LINE)");

                    SpatialLine measuredLine = (SpatialLine) measureObject;

                    SPath path = measuredLine.getPath();
                    String ogObjectId = "" + object.getOgObjectId();

                    boolean done = client.updateItemLine(crs, path, selectedTheme, dataSetName, ogObjectId);

                    Message.print("VerifyStep", "-UPDATED line item : " + done);
                } // Check if the measured object is a area
                else if (measureObject.getType() == 6) {
                    Message.print("VerifyStep", "Measure object from pano-viewer (AREA)");

                    SpatialArea measuredArea = (SpatialArea) measureObject;

                    SPath path = measuredArea.getPath();
                    String ogObjectId = "" + object.getOgObjectId();

                    boolean done = client.updateItemArea(crs, path, selectedTheme, dataSetName, ogObjectId);

                    Message.print("VerifyStep", "-UPDATED area item : " + done);
                }
            }
        } catch (Exception e) {
            Message.printError("VerifyStep", e, "Error while measure objects");
        }
    }

    /**
     * The remaining MeasureListener callbacks do nothing; only measuredPositions and
     * measuredObject react to measurements.
     */
    public final void replaceMeasure(MeasureManager manager) {
    }

    public final void startedMeasure(MeasureManager manager) {
    }

    public final void stoppedMeasure(MeasureManager manager) {
    }

    public final void deactivatingMeasureFunction(MeasureManager manager) {
    }
}
