/*
 * Builds a Swing side-bar panel for stepping through a list of annotated images, showing the
 * current image's name, its position in the list and its detector count, and for choosing
 * segmentation actions. Button, key, mouse, focus and tool-action events are handled by identity
 * checks on their source and passed to the design window obtained from the ControlPanel, which
 * does the navigation, saving, removal and mode switching. The panel itself keeps only widget
 * state and an active flag. The owner calls refreshInfoPanel with each shown item to update the
 * counter, the button enablement and the detector list, and reads the selection getters such as
 * tryToGetConfigObject and showRectangles.
 */
package com.torvibex.app.ext.image_pixel_creator.control;

import com.torvibex.app.ext.image_pixel_creator.model.ImageSegmentationObject;
import com.torvibex.app.ext.panorama.util.annotation.model.ImageAnnotationItem;
import com.torvibex.app.framework.workspace.CloseEventManager;
import com.torvibex.detection.detector.model.SegmentationConfigObject;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OPopupWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Orbit Component to manipulate image (pixels) segmentations
 *
 */
public final class ImageSegmentationPanel
        implements
        CloseEventManager.Listener, ToolAction.Listener, ActionListener , FocusListener ,
        KeyListener , MouseListener {

    /**
     * Root panel returned by getComponent; it stacks the Navigate, Image and Actions titled
     * sections and the Close button vertically.
     */
    private JPanel mainPanel;

    /**
     * Both radio buttons sit in one ButtonGroup, so exactly one is selected at a time; New/Remove
     * starts selected and is the state deactivated restores.
     */
    private JRadioButton actionNewAddRadioButton;
    private JRadioButton actionEditRadioButton;

    /**
     * Enabled only while New/Remove is selected, as set by updateRemoveButtonState.
     */
    private JButton removeButton;
    private JButton closeButton;

    private JButton brushSideBarButton;

    /**
     * First and last jump to the ends, previous and next move by 1, rewind and forward move by 5;
     * refreshInfoPanel hides rewind and forward once the list holds 10000 items or more.
     */
    private JButton firstImageAnnotationItemButton;
    private JButton rewindImageAnnotationItemButton;
    private JButton previousImageAnnotationItemButton;
    private JButton nextImageAnnotationItemButton;
    private JButton forwardImageAnnotationItemButton;
    private JButton lastImageAnnotationItemButton;

    /**
     * Brush and select each get a side-bar button; the select button is wrapped with a popup that
     * holds the four shape actions below.
     */
    private ToolAction brushAction;
    private ToolAction selectAction;

    private ToolAction rectangleAction;
    private ToolAction polylineAction;
    private ToolAction circleAction;
    private ToolAction polygonAction;

    private OPopupWrapper selectPopup;
    private JButton selectSideBarButton;

    /**
     * The text field and navigateLabel share navigatePanel, and only one of them is inside it at a
     * time, swapped by setNavigateTextVisible.
     */
    private JTextField navigateTextField;
    private JTextArea imageNameTextArea;
    /**
     * Holds ItemHolder entries wrapping SegmentationConfigObject values, preceded by one entry
     * whose object is null.
     */
    private JComboBox detectorComboBox;
    private JCheckBox showRectanglesCheckBox;

    private JLabel navigateLabel;
    private JLabel annotationsLabel;
    private JLabel detectorsLabel;

    private JPanel navigatePanel;

    /**
     * Set by activated and cleared by deactivated; canCloseEvent decides on it.
     */
    private boolean active;

    /**
     * Source of the design window, the viewport and the application used by the event handlers,
     * which dereference it without a null check.
     */
    private ControlPanel controlPanel;

    /**
     * Creates each widget, registers this object as its listener, assembles the layout and finally
     * registers for close events; the image name and counter label stay empty until
     * refreshInfoPanel fills them.
     */
    public ImageSegmentationPanel(ControlPanel controlPanel) {

        this.controlPanel = controlPanel;

        //Actions

        this.brushAction = ToolAction.create("" , "image_pixel_creator.brush.activate" , "Brush" , "Select by brushing" , this);
        // Each action is created with this panel as its listener, so activating it reaches
        // actionPerformed(ToolAction), where brush maps to mode 0.
        this.brushAction.setIcon(ToolAction.loadIcon("3D_select_brush.png"));

        this.selectAction = ToolAction.create("" , "image_pixel_creator.select.activate" , this);
        this.selectAction.setIcon(ToolAction.loadIcon("3D_select_rectangle.png"));

        // The four shape actions map to modes 1 to 4 in actionPerformed(ToolAction); they are only
        // placed in the popup menu built further down, not on their own buttons.
        this.rectangleAction = ToolAction.create("" , "image_pixel_creator.select.mode.rectangle" , "Rectangle" , "Select by rectangle" , this);
        this.polylineAction = ToolAction.create("" , "image_pixel_creator.select.mode.polyline" , "Polyline" , "Select by polyline" , this);
        this.circleAction = ToolAction.create("" , "image_pixel_creator.select.mode.circle" , "Circle" , "Select by circle" , this);
        this.polygonAction = ToolAction.create("" , "image_pixel_creator.select.mode.polygon" , "Polygon" , "Select by polygon" , this);

        //Navigate

        this.firstImageAnnotationItemButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image , Resources.getImageIcon("wiz_first.png") , null);
        // Each navigation button reports clicks to actionPerformed(ActionEvent), which picks the
        // design-window call by comparing the event source with this field.
        this.firstImageAnnotationItemButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.first" , "Go to the first image"));
        this.firstImageAnnotationItemButton.addActionListener(this);

        this.rewindImageAnnotationItemButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image , Resources.getImageIcon("wiz_rewind.png") , null);
        this.rewindImageAnnotationItemButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.previous_step" , "Jump to previous image with a step of 5"));
        this.rewindImageAnnotationItemButton.addActionListener(this);

        this.previousImageAnnotationItemButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image , Resources.getImageIcon("wiz_previous.png") , null);
        this.previousImageAnnotationItemButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.previous" , "Go to the previous image"));
        this.previousImageAnnotationItemButton.addActionListener(this);

        this.nextImageAnnotationItemButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image , Resources.getImageIcon("wiz_next.png") , null);
        this.nextImageAnnotationItemButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.next" , "Go to the next image"));
        this.nextImageAnnotationItemButton.addActionListener(this);

        this.forwardImageAnnotationItemButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image , Resources.getImageIcon("wiz_forward.png") , null);
        this.forwardImageAnnotationItemButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.next_step" , "Jump to next image with a step of 5"));
        this.forwardImageAnnotationItemButton.addActionListener(this);

        this.lastImageAnnotationItemButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image , Resources.getImageIcon("wiz_last.png") , null);
        this.lastImageAnnotationItemButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.last" , "Go to the last image"));
        this.lastImageAnnotationItemButton.addActionListener(this);

        // Key, mouse and focus events all come here: Enter navigates, while a mouse press inside
        // the field or a loss of focus swaps the label back in and clears the field.
        this.navigateTextField = OrbitComponents.createTextField();
        this.navigateTextField.setHorizontalAlignment(JTextField.CENTER);
        this.navigateTextField.addKeyListener(this);
        this.navigateTextField.addMouseListener(this);
        this.navigateTextField.addFocusListener(this);

        // Starts empty; refreshInfoPanel writes "counter / total" into it, and a mouse press on it
        // swaps in the editable text field.
        this.navigateLabel = OrbitComponents.createLabel("");
        this.navigateLabel.setHorizontalAlignment(JLabel.CENTER);
        this.navigateLabel.setToolTipText(
                Settings.getLanguage("image_pixel_creator.label.navigate.tooltip" , "Change value and press enter to switch to another image"));
        this.navigateLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY.darker() , 1));
        this.navigateLabel.addMouseListener(this);

        // Holds the label or the text field at CENTER and sits in the middle of the navigation
        // button row.
        this.navigatePanel = OrbitComponents.createPanel(new BorderLayout());

        // Selected from the start, so the updateRemoveButtonState call at the end of the
        // constructor leaves the remove button enabled.
        this.actionNewAddRadioButton = OrbitComponents.createRadioButton(Settings.getLanguage("image_pixel_creator.radiobutton.new_remove" , "New/Remove"));
        this.actionNewAddRadioButton.setIconTextGap(2);
        this.actionNewAddRadioButton.setSelected(true);
        this.actionNewAddRadioButton.addActionListener(this);

        this.actionEditRadioButton = OrbitComponents.createRadioButton(Settings.getLanguage("image_pixel_creator.radiobutton.edit" , "Edit"));
        this.actionEditRadioButton.setIconTextGap(2);
        this.actionEditRadioButton.addActionListener(this);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.actionNewAddRadioButton);
        buttonGroup.add(this.actionEditRadioButton);

        // Clicks pass the currently selected config object, possibly null, to the design window's
        // removeAll.
        this.removeButton = OrbitComponents.createButton(new ImageIcon(Resources.getImage("obj_delete.gif")));
        this.removeButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.remove.tooltip" , "Remove all annotations of this image"));
        Components.setPreferredHeight(this.removeButton , 22);
        this.removeButton.addActionListener(this);

        this.closeButton = OrbitComponents.createButton(Settings.getLanguage("image_pixel_creator.button.close" , "Close"));
        this.closeButton.addActionListener(this);

        // Both the combo box and the checkbox only trigger a re-render of the 2D viewport when
        // they fire.
        this.detectorComboBox = OrbitComponents.createComboBox();
        this.detectorComboBox.addActionListener(this);

        this.showRectanglesCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("image_pixel_creator.checkbox.rectangles" , "Show rectangles"));
        this.showRectanglesCheckBox.addActionListener(this);

        //Select

        this.brushSideBarButton = OrbitLookAndFeel.createSideBarPanelButton(this.brushAction);
        this.brushSideBarButton.setText(Settings.getLanguage("image_pixel_creator.button.brush" , "Brush"));

        JPopupMenu popupMenu = new JPopupMenu();
        this.rectangleAction.addTo(popupMenu);
        this.polylineAction.addTo(popupMenu);
        this.circleAction.addTo(popupMenu);
        this.polygonAction.addTo(popupMenu);

        // The wrapper's component, not the bare button, is what goes into the layout below, so the
        // popup stays attached to the button.
        this.selectSideBarButton = OrbitLookAndFeel.createSideBarPanelButton(this.selectAction);
        this.selectSideBarButton.setText(Settings.getLanguage("image_pixel_creator.button.select" , "Select"));
        this.selectPopup = new OPopupWrapper(this.selectSideBarButton , popupMenu);

        JPanel selectButtonsPanel = OrbitComponents.createPanel(new HorizontalLayout(0 , 0.5f));
        selectButtonsPanel.add(this.selectPopup.getComponent() , HorizontalLayout.place(0));
        selectButtonsPanel.add(this.brushSideBarButton , HorizontalLayout.place(10));

        //Panels

        JLabel imageNameLabel = OrbitComponents.createLabel(Settings.getLanguage("image_pixel_creator.label.image_name" , "Name") + " : ");

        // Read-only; its tooltip carries the image path set in refreshInfoPanel, and releasing the
        // mouse over it opens that path's parent folder.
        this.imageNameTextArea = OrbitComponents.createTextArea("");
        this.imageNameTextArea.setEditable(false);
        this.imageNameTextArea.setBorder(new EmptyBorder(0 , 10 , 0 , 0));
        this.imageNameTextArea.addMouseListener(this);

        this.annotationsLabel = OrbitComponents.createLabel(
                Settings.getLanguage("image_pixel_creator.label.image_annotations" , "Annotations") + " : ");

        // Filled by refreshInfoPanel with the number of segmentation files of the shown item.
        this.detectorsLabel = OrbitComponents.createLabel("");
        this.detectorsLabel.setBorder(new EmptyBorder(0 , 10 , 0 , 0));

        //NavigatePanel

        JPanel navigatePanelWest = OrbitComponents.createPanel(new HorizontalLayout());
        // Left to right the row reads first, rewind, previous, counter panel, next, forward, last.
        navigatePanelWest.add(firstImageAnnotationItemButton , HorizontalLayout.place(0));
        navigatePanelWest.add(rewindImageAnnotationItemButton , HorizontalLayout.place(2));
        navigatePanelWest.add(previousImageAnnotationItemButton , HorizontalLayout.place(2));
        navigatePanelWest.add(this.navigatePanel , HorizontalLayout.place(2));
        navigatePanelWest.add(nextImageAnnotationItemButton , HorizontalLayout.place(2));
        navigatePanelWest.add(forwardImageAnnotationItemButton , HorizontalLayout.place(2));
        navigatePanelWest.add(lastImageAnnotationItemButton , HorizontalLayout.place(2));

        // The FlowLayout wrapper with zero gaps centres the row instead of stretching it across
        // the side bar.
        JPanel navigatePanelFlow = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER , 0 , 0));
        navigatePanelFlow.add(navigatePanelWest);

        //buttonsPanel

        JPanel buttonsPanel = OrbitLookAndFeel.createSideBarPanel();
        buttonsPanel.setLayout(new VerticalLayout());
        buttonsPanel.add(navigatePanelFlow , VerticalLayout.place(0 , true));

        //infoPanel
        JPanel imageNamePanel = OrbitComponents.createPanel(new VerticalLayout());
        imageNamePanel.add(imageNameLabel , VerticalLayout.place(0));
        imageNamePanel.add(this.imageNameTextArea , VerticalLayout.place(0 , true));

        JPanel infoPanel = OrbitLookAndFeel.createSideBarPanel();
        infoPanel.setLayout(new VerticalLayout());
        infoPanel.add(imageNamePanel , VerticalLayout.place(0 , true));
        infoPanel.add(this.annotationsLabel , VerticalLayout.place(5 , true));
        infoPanel.add(this.detectorsLabel , VerticalLayout.place(4));

        //actionsPanel
        JPanel newAddPanel = OrbitComponents.createPanel(new HorizontalLayout());
        newAddPanel.add(this.actionNewAddRadioButton , HorizontalLayout.place(0));
        newAddPanel.add(this.actionEditRadioButton , HorizontalLayout.place(15));

        JPanel newAddPanelFlow = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER , 0 , 0));
        newAddPanelFlow.add(newAddPanel);

        JPanel removePanel = OrbitComponents.createPanel(new HorizontalLayout());
        removePanel.add(this.removeButton , HorizontalLayout.place(0));

        JPanel removePanelFlow = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER , 0 , 0));
        removePanelFlow.add(removePanel);

        JPanel actionsPanel = OrbitLookAndFeel.createSideBarPanel();
        actionsPanel.setLayout(new VerticalLayout(0 , 0.5f));
        actionsPanel.add(this.detectorComboBox , VerticalLayout.place(0 , true));
        actionsPanel.add(this.showRectanglesCheckBox , VerticalLayout.place(2 , true));
        actionsPanel.add(newAddPanelFlow , VerticalLayout.place(10 , true));
        // Unlike its siblings the select/brush row is added without a place constraint.
        actionsPanel.add(selectButtonsPanel);
        actionsPanel.add(removePanelFlow , VerticalLayout.place(5 , true));

        //closePanel
        JPanel closePanel = OrbitComponents.createPanel(new HorizontalLayout());
        closePanel.add(this.closeButton , HorizontalLayout.place(0));

        JPanel closePanelFlow = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER , 0 , 0));
        closePanelFlow.add(closePanel);

        //mainPanel
        this.mainPanel = OrbitComponents.createPanel(new VerticalLayout(0 , 0.0f));
        // Each section is a titled side-bar panel whose title text comes from
        // Settings.getLanguage.
        this.mainPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("image_pixel_creator.title.navigate" , "Navigate") , new JComponent[]{buttonsPanel}) , VerticalLayout.place(0 , true));
        this.mainPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("image_pixel_creator.title.image" , "Image") , new JComponent[]{infoPanel}) , VerticalLayout.place(2 , true));
        this.mainPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("image_pixel_creator.title.actions" , "Actions") , new JComponent[]{actionsPanel}) , VerticalLayout.place(2 , true));
        this.mainPanel.add(closePanelFlow , VerticalLayout.place(5 , true));

        //--Init--//
        updateRemoveButtonState();

        // Registers for close requests, which are answered by canCloseEvent.
        CloseEventManager.addListener(this);
    }

    /**Updates the state of the remove Button (enable/disable)*/
    private void updateRemoveButtonState() {
        
        // Disabling first and then enabling only for New/Remove gives the rule: enabled exactly
        // when New/Remove is selected, so clicking Edit disables it.
        this.removeButton.setEnabled(false);

        if (this.actionNewAddRadioButton.isSelected()) {
            this.removeButton.setEnabled(true);
        }

    }

    /**
     * set the navigate TextField visible otherwise it set its Label visible
     */
    private void setNavigateTextVisible(boolean flag) {

        // Clearing first keeps the panel from ever holding both components; revalidate and repaint
        // are needed because the child set changed after layout.
        this.navigatePanel.removeAll();
        if (flag) {
            this.navigatePanel.add(navigateTextField , BorderLayout.CENTER);
        } else {
            this.navigatePanel.add(this.navigateLabel , BorderLayout.CENTER);
        }

        this.navigatePanel.revalidate();
        this.navigatePanel.repaint();
    }

    public JComponent getComponent() {
        return this.mainPanel;
    }

    /**
     * doClick fires the radio button's action listeners, so this takes the same path as a user
     * click: remove button update, activateAction on the design window and a focus request.
     */
    public void activateNewRemoveAction() {
        this.actionNewAddRadioButton.doClick();
    }

    public boolean actionNewRemoveActive() {
        return this.actionNewAddRadioButton.isSelected();
    }

    public boolean actionEditActive() {
        return this.actionEditRadioButton.isSelected();
    }

    /**
     * Current checkbox state; toggling the checkbox itself triggers a viewport render.
     */
    public boolean showRectangles() {
        return this.showRectanglesCheckBox.isSelected();
    }

    public boolean isActivated() {
        return this.active;
    }

    /**
     * Activate Mode
     */
    public void activated() {
        this.active = true;
    }

    /**
     * Deactivate Mode
     */
    public void deactivated() {
        // setSelected changes the selection without firing action events, so unlike
        // activateNewRemoveAction this neither calls activateAction nor updates the remove button.
        this.actionNewAddRadioButton.setSelected(true); // default action
        this.active = false;
    }

    /**
     * Returns null both when nothing is selected and when the "- All detectors -" entry, whose
     * object is null, is selected; other entries are cast to SegmentationConfigObject, so the
     * combo box must only hold ItemHolders.
     */
    public SegmentationConfigObject tryToGetConfigObject() {
        SegmentationConfigObject sco = null;

        ItemHolder item;
        if ((item = (ItemHolder) this.detectorComboBox.getSelectedItem()) == null) {
            return null;
        }

        Object obj;
        if ((obj = item.getObject()) == null) {
            return null;
        }

        sco = (SegmentationConfigObject) obj;
        return sco;
    }

    /**
     * Refresh the InfoPanel Component (Name of Image, navigation, counter)
     */
    public void refreshInfoPanel(ImageAnnotationItem item) {

        // item is dereferenced at once, so callers must pass a non-null item.
        String imageName = item.getImageName();
        String imagePath = item.getImagePath();

        this.imageNameTextArea.setText(imageName);
        this.imageNameTextArea.setToolTipText(imagePath);

        // Always falls back to the label, discarding any number typed but not confirmed.
        this.setNavigateTextVisible(false);

        // The counter is the item's position, treated as 1-based: the enable checks below compare
        // it with 1 for the first item and with total for the last.
        int total = controlPanel.getNumberOfImageAnnotationItemsInList();
        int counter = controlPanel.getCounter(imagePath);

        this.navigateLabel.setText(counter + " / " + total);
        this.navigateTextField.setText("");

        // Example: total 9999 keeps rewind and forward visible with 75-pixel wide counter widgets;
        // total 10000 hides them and widens the counter to 110 to fit the longer text.
        boolean smallList = total < 10000;
        this.rewindImageAnnotationItemButton.setVisible(smallList);
        this.forwardImageAnnotationItemButton.setVisible(smallList);

        if (smallList) {
            Components.setPreferredWidth(this.navigateTextField , 75);
            Components.setPreferredWidth(this.navigateLabel , 75);
        } else {
            Components.setPreferredWidth(this.navigateTextField , 110);
            Components.setPreferredWidth(this.navigateLabel , 110);
        }

        // Example with counter 3 and total 20: first and previous enabled, rewind disabled since 3
        // - 5 = -2 is not above 0, next and last enabled, forward enabled since 8 <= 20; at
        // counter 6 rewind becomes enabled.
        this.firstImageAnnotationItemButton.setEnabled(counter != 1);
        this.rewindImageAnnotationItemButton.setEnabled((counter - 5) > 0);
        this.previousImageAnnotationItemButton.setEnabled(counter != 1);
        this.nextImageAnnotationItemButton.setEnabled(total != counter);
        this.forwardImageAnnotationItemButton.setEnabled((counter + 5) <= total);
        this.lastImageAnnotationItemButton.setEnabled((total != counter));

        // Shows the segmentation-file count of the item, not the number of entries in the combo
        // box.
        this.detectorsLabel.setText("# " +
                Settings.getLanguage("image_pixel_creator.label.detectors" , "Detectors") +
                " : " +
                item.sizeSegmentationFiles());

        //Segmentation Config Objects
        ImageSegmentationObject imageSegmentationObject = this.controlPanel.getImageSegmentationDesignWindow().getImageSegmentationObject();

        //Store old selected Config Object
        String oldName = null;
        // The old detector name is read before the model is replaced, because setModel discards
        // the current selection.
        SegmentationConfigObject oldselectedConfigObject;
        if ((oldselectedConfigObject = tryToGetConfigObject()) != null) {
            oldName = oldselectedConfigObject.getDetectorName();
        }

        //GetNew Values from ImageSegmentationObject
        ItemHolder item2;
        ArrayList<SegmentationConfigObject> configObjects;

        // Rebuilt on every call; the first entry carries a null object, and DefaultComboBoxModel
        // selects the first element added, so "- All detectors -" is the default selection.
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
        item2 = new ItemHolder(null , "- All detectors -");
        comboBoxModel.addElement(item2);

        configObjects = imageSegmentationObject.getConfigObjects();
        for (int i = 0; i < configObjects.size(); i++) {
            SegmentationConfigObject sco = configObjects.get(i);
            item2 = new ItemHolder(sco , sco.getDetectorName());
            comboBoxModel.addElement(item2);
        }

        this.detectorComboBox.setModel(comboBoxModel);

        //Try to Reselect the old selected Config Object
        if (oldName != null) {

            // Matches by detector name ignoring case, skipping the null-object entry; the first
            // match wins, and with no match the selection stays on "- All detectors -".
            comboBoxModel = (DefaultComboBoxModel) this.detectorComboBox.getModel();
            for (int i = 0; i < comboBoxModel.getSize(); i++) {
                ItemHolder oh;
                if ((oh = (ItemHolder) comboBoxModel.getElementAt(i)).getObject() != null) {
                    SegmentationConfigObject sco = (SegmentationConfigObject) oh.getObject();

                    if (oldName.equalsIgnoreCase(sco.getDetectorName())) {
                        this.detectorComboBox.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Navigation calls are wrapped in the busy cursor, which is cleared right after the
     * design-window call returns.
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        if (this.firstImageAnnotationItemButton == event.getSource()) {
            CursorManager.setBusyCursor();
            this.controlPanel.getImageSegmentationDesignWindow().goToFirstImageAnnotationItem();
            CursorManager.clearBusyCursor();
            return;
        }

        if (this.rewindImageAnnotationItemButton == event.getSource()) {
            CursorManager.setBusyCursor();
            // Steps back by 5 items; refreshInfoPanel only enables this button when counter - 5 is
            // above 0.
            this.controlPanel.getImageSegmentationDesignWindow().goToPreviousImageAnnotationItem(5);
            CursorManager.clearBusyCursor();
            return;
        }

        if (this.previousImageAnnotationItemButton == event.getSource()) {
            CursorManager.setBusyCursor();
            this.controlPanel.getImageSegmentationDesignWindow().goToPreviousImageAnnotationItem(1);
            CursorManager.clearBusyCursor();
            return;
        }

        if (this.nextImageAnnotationItemButton == event.getSource()) {
            CursorManager.setBusyCursor();
            this.controlPanel.getImageSegmentationDesignWindow().goToNextImageAnnotationItem(1);
            CursorManager.clearBusyCursor();
            return;
        }

        if (this.forwardImageAnnotationItemButton == event.getSource()) {
            CursorManager.setBusyCursor();
            this.controlPanel.getImageSegmentationDesignWindow().goToNextImageAnnotationItem(5);
            CursorManager.clearBusyCursor();
            return;
        }

        if (this.lastImageAnnotationItemButton == event.getSource()) {
            CursorManager.setBusyCursor();
            this.controlPanel.getImageSegmentationDesignWindow().goToLastImageAnnotationItem();
            CursorManager.clearBusyCursor();
            return;
        }

        // Both radio buttons take the same path: refresh the remove button, let the design window
        // re-read the chosen action with activateAction, then return keyboard focus to the
        // application container.
        if (this.actionNewAddRadioButton == event.getSource()) {
            updateRemoveButtonState();
            this.controlPanel.getImageSegmentationDesignWindow().activateAction();
            this.controlPanel.getApplication().getContainer().requestFocus();
            return;
        }

        if (this.actionEditRadioButton == event.getSource()) {
            updateRemoveButtonState();
            this.controlPanel.getImageSegmentationDesignWindow().activateAction();
            this.controlPanel.getApplication().getContainer().requestFocus();
            return;
        }

        // Passes null when "- All detectors -" or nothing is selected, otherwise the chosen
        // detector's config object.
        if (this.removeButton == event.getSource()) {
            CursorManager.setBusyCursor();
            this.controlPanel.getImageSegmentationDesignWindow().removeAll(tryToGetConfigObject());
            CursorManager.clearBusyCursor();
            return;
        }

        // Close only asks the design window to save the current item; the panel changes no state
        // of its own here.
        if (this.closeButton == event.getSource()) {
            this.controlPanel.getImageSegmentationDesignWindow().saveImageAnnotationItem();
            return;
        }

        // Changing the detector or the rectangle option needs no state change here, only a redraw
        // of the viewport.
        if (this.detectorComboBox == event.getSource()) {
            this.controlPanel.getViewportComponent2D().render();
            return;
        }

        if (this.showRectanglesCheckBox == event.getSource()) {
            this.controlPanel.getViewportComponent2D().render();
        }

    }

    /**
     * While active, a close request triggers a save of the current item and is answered with
     * false; when inactive it returns true without saving.
     */
    public boolean canCloseEvent() {

        if (this.active) {
            this.controlPanel.getImageSegmentationDesignWindow().saveImageAnnotationItem();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {

        if (this.navigateTextField == e.getSource()) {

            Message.print(ImageSegmentationPanel.class.getSimpleName() , "Key pressed textfield 'navigate'");

            //User is pressing {enter} and navigating to another imageAnnotationItem
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                String text = this.navigateTextField.getText();
                Message.print(ImageSegmentationPanel.class.getSimpleName() , "Navigate --> text is : " + text);

                // The typed text is converted with Numbers.getInteger, with -1 given as the second
                // argument.
                int newCounter = Numbers.getInteger(text , -1);

                boolean navigated;
                // When the design window reports that it did not move to the requested item,
                // refreshPanel is called on it instead.
                if ( (navigated = this.controlPanel.getImageSegmentationDesignWindow().goToAnotherImageAnnotationItem(newCounter)) == false) {
                    this.controlPanel.getImageSegmentationDesignWindow().refreshPanel();
                }

            }

        }

    }

    /**
     * The empty key, mouse and focus methods below exist only because the listener interfaces
     * require them.
     */
    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Pressing the counter label swaps in the empty text field and focuses it, so the user can
     * type a position and press Enter.
     */
    @Override
    public void mousePressed(MouseEvent e) {

        if (this.navigateLabel == e.getSource()) {

            // A disabled label ignores presses.
            if (!this.navigateLabel.isEnabled()) {
                return;
            }
            Message.print(ImageSegmentationPanel.class.getSimpleName() , "Mouse pressed label 'navigate'");

            this.setNavigateTextVisible(true);
            this.navigateTextField.requestFocus();

        }

        // Pressing inside the text field swaps the label back and clears the field, abandoning the
        // typed number.
        if (this.navigateTextField == e.getSource()) {

            Message.print(ImageSegmentationPanel.class.getSimpleName() , "Mouse pressed textfield 'navigate'");

            this.setNavigateTextVisible(false);
            this.navigateTextField.setText("");

        }

    }

    @Override
    public void mouseReleased(MouseEvent e) {

        // The tooltip holds the image path written by refreshInfoPanel; only when
        // FileSystem.exists accepts it is the parent folder opened through Document.openDocument.
        if (this.imageNameTextArea == e.getSource()) {

            if (!this.imageNameTextArea.isEnabled()) {
                return;
            }
            String tooltipText;
            if (FileSystem.exists((tooltipText = this.imageNameTextArea.getToolTipText()))) {
                Document.openDocument(FileSystem.getParentFile(tooltipText));
            }

        }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    /**
     * Leaving the text field without pressing Enter restores the label and drops the typed text.
     */
    @Override
    public void focusLost(FocusEvent e) {

        if (this.navigateTextField == e.getSource()) {
            Message.print(ImageSegmentationPanel.class.getSimpleName() , "Focus lost textfield 'navigate'");
            this.setNavigateTextVisible(false);
            this.navigateTextField.setText("");
        }

    }

    /**
     * Called for the ToolActions created with this panel as listener, matched by identity; brush
     * gives mode 0 and the rectangle, polyline, circle and polygon entries give modes 1 to 4.
     */
    public void actionPerformed(ToolAction action) {

        if (action == this.brushAction) {
            this.controlPanel.getImageSegmentationDesignWindow().setMode(0);
            return;
        }

        // The select action itself sets no mode; only the shape entries in its popup do.
        if (action == this.selectAction) {
            return;
        }

        if (action == this.rectangleAction) {
            this.controlPanel.getImageSegmentationDesignWindow().setMode(1);
            return;
        }

        if (action == this.polylineAction) {
            this.controlPanel.getImageSegmentationDesignWindow().setMode(2);
            return;
        }

        if (action == this.circleAction) {
            this.controlPanel.getImageSegmentationDesignWindow().setMode(3);
            return;
        }

        if (action == this.polygonAction) {
            this.controlPanel.getImageSegmentationDesignWindow().setMode(4);
            return;
        }

    }

}
