/*
 * Builds and drives a Swing side-bar panel for annotating pixel objects on one image at a time,
 * inside the image pixel design extension. The constructor creates every control once and
 * registers this object as the listener for all of them. After that, refreshInfoPanel rebuilds the
 * parts that depend on the image, such as the counter, constants, tool toggles, sections and
 * counts. The event callbacks pass user actions on to the design window reached through the
 * control panel. The activated flag, set by activated and cleared by deactivated, decides whether
 * a workspace close is vetoed and whether rectangle cycling runs. Copy, clear and paste share
 * stored attributes and tags through a properties file at the image annotations location.
 */
package com.torvibex.app.ext.image_pixel_creator.control;

import com.torvibex.app.ext.image_pixel_creator.model.ImagePixelDesignWindow;
import com.torvibex.app.ext.panorama.util.annotation.model.ImageAnnotationItem;
import com.torvibex.app.ext.panorama.util.detection.PixelsManager;
import com.torvibex.app.ext.panorama.util.detection.model.ImagePixelConfig;
import com.torvibex.app.framework.workspace.CloseEventManager;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.tags.TagsManager;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.setting.SettingsUtil;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitComponents.ButtonStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One object serves as the action, key, mouse, focus, list-selection and close listener for all
 * its controls, so each callback must first check which component fired the event.
 */
public final class ImagePixelPanel
  implements CloseEventManager.Listener, ActionListener, FocusListener, KeyListener, MouseListener, ListSelectionListener {
   /**
    * Gateway to the design window, extension, viewport and application; nearly every action reads
    * the current design window through it rather than caching one.
    */
   private ControlPanel controlPanel;
   private JPanel rootPanel;
   private JRadioButton newRemoveRadio;
   private JRadioButton editRadio;
   private JRadioButton rectangle1Radio;
   private JRadioButton rectangle2Radio;
   private JRadioButton rectangleFreeRadio;
   private JButton firstButton;
   private JButton rewindButton;
   private JButton previousButton;
   private JButton nextButton;
   private JButton forwardButton;
   private JButton lastButton;
   private JButton removeButton;
   private JButton copyButton;
   private JButton clearMemoryButton;
   private JButton pasteButton;
   private JButton closeButton;
   private JTextField navigateField;
   private JTextArea imageNameArea;
   /**
    * Kept as a field, unlike the other two button groups, because clearToolSelection needs it to
    * deselect all four drawing toggles.
    */
   private ButtonGroup toolsGroup;
   private JToggleButton coordinatesToggle;
   private JToggleButton boundsToggle;
   private JToggleButton linesToggle;
   private JToggleButton areasToggle;
   private JCheckBox showTagsCheckBox;
   private JCheckBox restrictCheckBox;
   private JLabel navigateLabel;
   private JLabel annotationsLabel;
   /**
    * Each of the four count labels is filled with "# <kind> : <n>" by refreshInfoPanel, and is
    * added to the image section only when the image's pixel configuration supports that kind.
    */
   private JLabel coordinatesCountLabel; 
   private JLabel boundsCountLabel;
   private JLabel linesCountLabel;
   private JLabel areasCountLabel;
   /**
    * Tags are allowed on a pixel object, and several may be selected at once.
    */
   private JList tagsList;
   private DefaultListModel<String> tagsListModel;
   /**
    * Set only while setTags changes the selection in code, so valueChanged does not write that
    * selection back to the pixel object.
    */
   private boolean updatingTags;
   /**
    * Holder whose centre slot shows either navigateLabel or navigateField, swapped by
    * showNavigateControl; the constructor's local sidebar panel of the same name is a different
    * object.
    */
   private JPanel navigatePanel;
   private JPanel imageInfoPanel;
   private JPanel imagePanel;
   /**
    * Receives, for each image, only the drawing toggles that the image's pixel configuration
    * supports.
    */
   private JPanel toolButtonsPanel;
   /**
    * Shows the three rectangle radios only while new/remove and the bounds toggle are both active,
    * otherwise it is empty.
    */
   private JPanel toolsPanel;
   /**
    * Inner two-column tables that hold label and field pairs; the matching section fields wrap
    * them in titled side-bar panels so a whole section can be hidden.
    */
   private JPanel constantsPanel;
   private JPanel attributesPanel;
   private JPanel constantsSection;
   private JPanel attributesSection;
   private JPanel tagsSection;
   /**
    * True between activated() and deactivated(); canCloseEvent and goToAnotherRectangleOption
    * depend on it.
    */
   private boolean activated;
   
   
   /**
    * The constructor
    * 
    * @param controlPanel The control panel for the image pixel design extension.
    */
   public ImagePixelPanel(ControlPanel controlPanel)
   {
      // Builds every control once; the content that depends on an image is filled in later by
      // refreshInfoPanel, so most labels start empty here.
      super();
      this.controlPanel = controlPanel;
      
      String language;
         
      //Create buttons to navigate between the image annotation items (images).
      this.firstButton = OrbitComponents.createButton(
              ButtonStyle.Image, Resources.getImageIcon("wiz_first.png"), null);
      // Each of the six navigation buttons routes to actionPerformed, which calls a different
      // design-window navigation method with step 1, step 5, or first or last.
      this.firstButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.first", 
              "Go to the first image"));
      this.firstButton.addActionListener(this);
      
      this.rewindButton = OrbitComponents.createButton(
              ButtonStyle.Image, Resources.getImageIcon("wiz_rewind.png"), null);
      this.rewindButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.previous_step", 
              "Jump to previous image with a step of 5"));
      this.rewindButton.addActionListener(this);
      
      this.previousButton = OrbitComponents.createButton(
              ButtonStyle.Image, Resources.getImageIcon("wiz_previous.png"), null);
      this.previousButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.previous", 
              "Go to the previous image"));
      this.previousButton.addActionListener(this);
      
      this.nextButton = OrbitComponents.createButton(
              ButtonStyle.Image, Resources.getImageIcon("wiz_next.png"), null);
      this.nextButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.next", 
              "Go to the next image"));
      this.nextButton.addActionListener(this);
      
      this.forwardButton = OrbitComponents.createButton(
              ButtonStyle.Image, Resources.getImageIcon("wiz_forward.png"), null);
      this.forwardButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.next_step", 
              "Jump to next image with a step of 5"));
      this.forwardButton.addActionListener(this);
      
      this.lastButton = OrbitComponents.createButton(
              ButtonStyle.Image, Resources.getImageIcon("wiz_last.png"), null);
      this.lastButton.setToolTipText(Settings.getLanguage("image_pixel_creator.button.last", 
              "Go to the last image"));
      this.lastButton.addActionListener(this);
      
      // The navigate field is only visible after the label is clicked. Its key, mouse and focus
      // listeners handle Enter-to-jump and switch back to the label when it loses focus.
      this.navigateField = OrbitComponents.createTextField();
      this.navigateField.setHorizontalAlignment(SwingConstants.CENTER);
      this.navigateField.addKeyListener(this);
      this.navigateField.addMouseListener(this);
      this.navigateField.addFocusListener(this);
      
      // Shows "current / total" and acts as a button: a mouse press swaps it for the editable
      // navigateField.
      this.navigateLabel = OrbitComponents.createLabel("");
      this.navigateLabel.setHorizontalAlignment(SwingConstants.CENTER);
      this.navigateLabel.setToolTipText(Settings.getLanguage("image_pixel_creator.label.navigate.tooltip", 
              "Change value and press enter to switch to another image"));
      this.navigateLabel.setBorder(
              BorderFactory.createLineBorder(Color.GRAY.darker(), 1));
      this.navigateLabel.addMouseListener(this);
      
      this.navigatePanel = OrbitComponents.createPanel(new BorderLayout());
      
      
      // New/Remove starts selected, so drawing toggles and the remove button are enabled from the
      // start once updateButtonStates runs at the end of the constructor.
      this.newRemoveRadio = OrbitComponents.createRadioButton(
              Settings.getLanguage("image_pixel_creator.radiobutton.new_remove", 
              "New/Remove"));
      this.newRemoveRadio.setIconTextGap(2);
      this.newRemoveRadio.setSelected(true);
      this.newRemoveRadio.addActionListener(this);
      
      this.editRadio = OrbitComponents.createRadioButton(Settings.getLanguage("image_pixel_creator.radiobutton.edit", 
              "Edit"));
      this.editRadio.setIconTextGap(2);
      this.editRadio.addActionListener(this);
      
      // The action radios and the rectangle radios are in separate groups, so choosing a rectangle
      // mode does not clear the New/Remove or Edit choice.
      ButtonGroup buttonGroup = new ButtonGroup();
      buttonGroup.add(this.newRemoveRadio);
      buttonGroup.add(this.editRadio);
      
      this.rectangle1Radio = OrbitComponents.createRadioButton(
              Settings.getLanguage("image_pixel_creator.radiobutton.rectangle_1", 
              "Rectangle 1 (Ctrl)"));
      this.rectangle1Radio.addActionListener(this);
      
      this.rectangle2Radio = OrbitComponents.createRadioButton(
              Settings.getLanguage("image_pixel_creator.radiobutton.rectangle_2", 
              "Rectangle 2 (Ctrl)"));
      this.rectangle2Radio.addActionListener(this);
      
      this.rectangleFreeRadio = OrbitComponents.createRadioButton(
              Settings.getLanguage("image_pixel_creator.radiobutton.rectangle_free", 
              "Rectangle Free"));
      this.rectangleFreeRadio.addActionListener(this);
      // Rectangle Free is the default, so getFastPixelRectangle returns null until the user picks
      // rectangle 1 or 2.
      this.rectangleFreeRadio.setSelected(true);
      
      ButtonGroup buttonGroup2 = new ButtonGroup();
      buttonGroup2.add(this.rectangle1Radio);
      buttonGroup2.add(this.rectangle2Radio);
      buttonGroup2.add(this.rectangleFreeRadio);
      
      // The remove, copy, clear and paste buttons share a preferred height of 22 so the middle row
      // lines up.
      this.removeButton = OrbitComponents.createButton(
              new ImageIcon(Resources.getImage("obj_delete.gif")));
      this.removeButton.setToolTipText(
              Settings.getLanguage("image_pixel_creator.button.remove.tooltip", 
              "Remove all annotations of this image"));
      Components.setPreferredHeight(this.removeButton, 22);
      this.removeButton.addActionListener(this);
      
      this.copyButton = OrbitComponents.createButton(
              new ImageIcon(Resources.getImage("oi_ac_mem_copy.gif")));
      this.copyButton.setToolTipText(
              Settings.getLanguage("image_pixel_creator.button.copy.tooltip", 
              "Memorize the current attributes and tags"));
      Components.setPreferredHeight(this.copyButton, 22);
      this.copyButton.addActionListener(this);
      
      this.clearMemoryButton = OrbitComponents.createButton(
              new ImageIcon(Resources.getImage("oi_ac_mem_clear.gif")));
      this.clearMemoryButton.setToolTipText(
              Settings.getLanguage("image_pixel_creator.button.clear.tooltip", 
              "Clear the memorized attributes and tags"));
      Components.setPreferredHeight(this.clearMemoryButton, 22);
      this.clearMemoryButton.addActionListener(this);
      
      this.pasteButton = OrbitComponents.createButton(
              new ImageIcon(Resources.getImage("oi_ac_mem_paste.gif")));
      this.pasteButton.setToolTipText(
              Settings.getLanguage("image_pixel_creator.button.paste.tooltip", 
              "Paste the memorized attributes and tags"));
      Components.setPreferredHeight(this.pasteButton, 22);
      this.pasteButton.addActionListener(this);
      
      // The four drawing toggles have icons but no text; they are not placed here but added to
      // toolButtonsPanel per image in refreshInfoPanel.
      this.coordinatesToggle = OrbitComponents.createToggleButton(
              ButtonStyle.Round, Resources.getImageIcon("intersect_point.gif"),
              null);
      this.coordinatesToggle.setToolTipText(
              Settings.getLanguage("image_pixel_creator.togglebutton.add_coordinates", 
              "Add pixel coordinates"));
      this.coordinatesToggle.addActionListener(this);
      
      this.boundsToggle = OrbitComponents.createToggleButton(
              ButtonStyle.Round, Resources.getImageIcon("intersect_rectangle.gif"),
              null);
      this.boundsToggle.setToolTipText(
              Settings.getLanguage("image_pixel_creator.togglebutton.add_bounds", 
              "Add pixel bounds"));
      this.boundsToggle.addActionListener(this);
      
      this.linesToggle = OrbitComponents.createToggleButton(
              ButtonStyle.Round, Resources.getImageIcon("intersect_line.gif"),
              null);
      this.linesToggle.setToolTipText(
              Settings.getLanguage("image_pixel_creator.togglebutton.add_lines", 
              "Add pixel lines"));
      this.linesToggle.addActionListener(this);
      
      this.areasToggle = OrbitComponents.createToggleButton(
              ButtonStyle.Round, Resources.getImageIcon("intersect_area.gif"),
              null);
      this.areasToggle.setToolTipText(
              Settings.getLanguage("image_pixel_creator.togglebutton.add_areas", 
              "Add pixel areas"));
      this.areasToggle.addActionListener(this);
      
      // With the toggles in one group, at most one drawing mode is active at a time.
      this.toolsGroup = new ButtonGroup();
      this.toolsGroup.add(this.coordinatesToggle);
      this.toolsGroup.add(this.boundsToggle);
      this.toolsGroup.add(this.linesToggle);
      this.toolsGroup.add(this.areasToggle);
      
      
      this.closeButton = OrbitComponents.createButton(
              Settings.getLanguage("image_pixel_creator.button.close", "Close"));
      this.closeButton.addActionListener(this);
      
      this.showTagsCheckBox = OrbitComponents.createCheckBox(
              Settings.getLanguage("image_pixel_creator.checkbox.tags", "Show tags"));
      this.showTagsCheckBox.addActionListener(this);
      
      this.restrictCheckBox = OrbitComponents.createCheckBox(
              Settings.getLanguage("image_pixel_creator.checkbox.restrict", "Restrict not converted"));
      this.restrictCheckBox.addActionListener(this);
      
      // Filled with the known object tags on each activation; entries must match split tag strings
      // exactly for setTags to select them.
      this.tagsListModel = new DefaultListModel<String>();
      this.tagsList = OrbitComponents.createList(this.tagsListModel);
      this.tagsList.addListSelectionListener(this);
      this.tagsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      
      JScrollPane tagsScrollPane = OrbitComponents.createScrollPane(this.tagsList);
      tagsScrollPane.setBorder(OrbitBorders.createLineBorder());
      // A fixed preferred height of 200 keeps the tag list scrollable instead of growing with the
      // number of tags.
      Components.setPreferredHeight(tagsScrollPane, 200);
      
      
      //Create text information
      language = Settings.getLanguage("image_pixel_creator.label.image_name", "Name");
      JLabel nameLabel = OrbitComponents.createLabel(language + " : ");
      
      // Read-only, and its tooltip is later set to the full image path, which mouseReleased reads
      // back to open the containing folder.
      this.imageNameArea = OrbitComponents.createTextArea("");
      this.imageNameArea.setEditable(false);
      this.imageNameArea.setBorder(new EmptyBorder(0, 10, 0, 0));
      this.imageNameArea.addMouseListener(this);
      
      language = Settings.getLanguage("image_pixel_creator.label.image_annotations", "Annotations");
      this.annotationsLabel = OrbitComponents.createLabel(language + " : ");
      
      this.coordinatesCountLabel = OrbitComponents.createLabel("");
      this.coordinatesCountLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
      
      this.boundsCountLabel = OrbitComponents.createLabel("");
      this.boundsCountLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
      
      this.linesCountLabel = OrbitComponents.createLabel("");
      this.linesCountLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
      
      this.areasCountLabel = OrbitComponents.createLabel("");
      this.areasCountLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
      
      
      //Create layout for 'navigate' section.
      JPanel mainNavigatePanel = OrbitComponents.createPanel(
              new HorizontalLayout());
      mainNavigatePanel.add(this.firstButton, HorizontalLayout.place(0));
      mainNavigatePanel.add(this.rewindButton, HorizontalLayout.place(2));
      mainNavigatePanel.add(this.previousButton, HorizontalLayout.place(2));
      mainNavigatePanel.add(this.navigatePanel, HorizontalLayout.place(2));
      mainNavigatePanel.add(this.nextButton, HorizontalLayout.place(2));
      mainNavigatePanel.add(this.forwardButton, HorizontalLayout.place(2));
      mainNavigatePanel.add(this.lastButton, HorizontalLayout.place(2));
      
      JPanel container1 = OrbitComponents.createPanel(
              new FlowLayout(FlowLayout.CENTER, 0, 0));
      container1.add(mainNavigatePanel);
      
      // Local side-bar panel that shadows the field of the same name; it holds the centred
      // navigation row.
      JPanel navigatePanel = OrbitLookAndFeel.createSideBarPanel();
      navigatePanel.setLayout(new VerticalLayout());
      navigatePanel.add(container1, VerticalLayout.place(0, true));
      
      
      //Create layout for 'image' section
      this.imageInfoPanel = OrbitComponents.createPanel(new VerticalLayout());
      this.imageInfoPanel.add(nameLabel, VerticalLayout.place(0));
      this.imageInfoPanel.add(this.imageNameArea, VerticalLayout.place(0, true));
      
      // Left empty here; refreshInfoPanel clears and refills it for every image.
      this.imagePanel = OrbitLookAndFeel.createSideBarPanel();
      this.imagePanel.setLayout(new VerticalLayout());
      
      
      //Create layout for 'actions' section
      JPanel mainActionsPanel = OrbitComponents.createPanel(
              new HorizontalLayout());
      mainActionsPanel.add(this.newRemoveRadio, HorizontalLayout.place(0));
      mainActionsPanel.add(this.editRadio, HorizontalLayout.place(15));
      
      JPanel container2 = OrbitComponents.createPanel(
              new FlowLayout(FlowLayout.CENTER, 0, 0));
      container2.add(mainActionsPanel);
      
      // Empty until refreshInfoPanel adds the toggles the current image supports.
      this.toolButtonsPanel = OrbitComponents.createPanel(
              new HorizontalLayout());
      
      JPanel container3 = OrbitComponents.createPanel(
              new FlowLayout(FlowLayout.CENTER, 0, 0));
      container3.add(this.toolButtonsPanel);
      
      this.toolsPanel = OrbitComponents.createPanel(new VerticalLayout());
      
      
      JPanel middleButtonPanel = OrbitComponents.createPanel(
              new HorizontalLayout());
      middleButtonPanel.add(this.removeButton, HorizontalLayout.place(0));
      middleButtonPanel.add(this.copyButton, HorizontalLayout.place(5));
      middleButtonPanel.add(this.clearMemoryButton, HorizontalLayout.place(5));
      middleButtonPanel.add(this.pasteButton, HorizontalLayout.place(5));
      
      JPanel middleButtonPanelContainer = OrbitComponents.createPanel(
              new FlowLayout(FlowLayout.CENTER, 0, 0));
      middleButtonPanelContainer.add(middleButtonPanel);
      
      // Action section, top to bottom: the mode radios, the drawing toggles, the optional
      // rectangle radios, then the memory and remove buttons.
      JPanel actionsPanel = OrbitLookAndFeel.createSideBarPanel();
      actionsPanel.add(container2, VerticalLayout.place(0, true));
      actionsPanel.add(container3, VerticalLayout.place(2, true));
      actionsPanel.add(this.toolsPanel, VerticalLayout.place(2, true));
      actionsPanel.add(middleButtonPanelContainer, VerticalLayout.place(2, true));
      
      
      //Create layout for 'constants' section.
      this.constantsPanel = OrbitComponents.createPanel(
              new TableLayout(2, new Insets(0, 0, 0, 0), 2, 2));
      JPanel constantsPanel = OrbitLookAndFeel.createSideBarPanel();
      constantsPanel.add(this.constantsPanel, VerticalLayout.place(0, true));
      
      
      //Create layout for 'attributes' section.
      this.attributesPanel = OrbitComponents.createPanel(
              new TableLayout(2, new Insets(0, 0, 0, 0), 2, 2));
      JPanel attributesPanel = OrbitLookAndFeel.createSideBarPanel();
      attributesPanel.add(this.attributesPanel, VerticalLayout.place(0, true));
      
      //Create layout for 'tags' section.
      JPanel tagsPanel = OrbitLookAndFeel.createSideBarPanel();
      tagsPanel.add(this.showTagsCheckBox, VerticalLayout.place(0, true));
      tagsPanel.add(tagsScrollPane, VerticalLayout.place(2, true));
      
      JPanel container4 = OrbitComponents.createPanel(
              new HorizontalLayout());
      container4.add(this.closeButton, HorizontalLayout.place(0));
      
      JPanel container5 = OrbitComponents.createPanel(
              new FlowLayout(FlowLayout.CENTER, 0, 0));
      container5.add(container4);
      
      
      //Create the root-panel
      this.rootPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0f));
      
      language = Settings.getLanguage("image_pixel_creator.title.navigate", 
              "Navigate");
      this.rootPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(
              language, new JComponent[]{navigatePanel}), 
              VerticalLayout.place(0, true));
      language = Settings.getLanguage("image_pixel_creator.title.image", "Image");
      this.rootPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(
              language, new JComponent[]{this.imagePanel}), 
              VerticalLayout.place(2, true));
      language = Settings.getLanguage("image_pixel_creator.title.constants", "Constants");
      this.constantsSection = OrbitLookAndFeel.createSideBarTitledPanel(
              language, new JComponent[]{constantsPanel});
      this.rootPanel.add(this.constantsSection, VerticalLayout.place(2, true));
      language = Settings.getLanguage("image_pixel_creator.title.actions", "Actions");
      this.rootPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(
              language, new JComponent[]{actionsPanel}), 
              VerticalLayout.place(2, true));
      language = Settings.getLanguage("image_pixel_creator.title.attributes", "Attributes");
      this.attributesSection = OrbitLookAndFeel.createSideBarTitledPanel(
              language, new JComponent[]{attributesPanel});
      this.rootPanel.add(this.attributesSection, VerticalLayout.place(2, true));
      language = Settings.getLanguage("image_pixel_creator.title.tags", "Tags");
      this.tagsSection = OrbitLookAndFeel.createSideBarTitledPanel(
              language, new JComponent[]{tagsPanel});
      this.rootPanel.add(this.tagsSection, VerticalLayout.place(2, true));
      // The close button is placed last, with a larger gap of 5.
      this.rootPanel.add(container5, VerticalLayout.place(5, true));
      
      
      //Let the buttons update
      this.updateButtonStates();
      
      //Finally add the listener
      CloseEventManager.addListener(this);
   }//ImagePixelPanel
   
   /**
    * Update the buttons for the different options.
    */
   private void updateButtonStates()
   {
      // Disables everything first, then enables it again only for New/Remove, so Edit mode leaves
      // all four drawing toggles and the remove button disabled.
      this.coordinatesToggle.setEnabled(false);
      this.boundsToggle.setEnabled(false);
      this.linesToggle.setEnabled(false);
      this.areasToggle.setEnabled(false);
      this.removeButton.setEnabled(false);
      
      if(this.newRemoveRadio.isSelected())
      {
         this.coordinatesToggle.setEnabled(true);
         this.boundsToggle.setEnabled(true);
         this.linesToggle.setEnabled(true);
         this.areasToggle.setEnabled(true);
         this.removeButton.setEnabled(true);
      }//if
   }//updateButtonStates
   
   /**
    * If possible this method enables the 'Memorize', 'Clear' and 'Paste' -buttons
    * inside the action-pane of the image-pixel-creator.
    */
   public final void enabledMemorizeComponents()
   {
      // Copy needs a selected pixel object whose attributes can be read. Clear needs only stored
      // properties. Paste needs both, because it writes stored values onto a selection.
      ImagePixelDesignWindow designWindow = this.controlPanel.getImagePixelDesignWindow();
      boolean enabledButtons = designWindow != null && designWindow.hasSelectedPixelObject();
      this.copyButton.setEnabled(enabledButtons);
      
      // Reads the stored file on every call; a null result, from an exception or absent data,
      // disables clear and paste.
      Properties properties = ImagePixelPanel.loadSystemProperties();
      
      this.clearMemoryButton.setEnabled(properties != null);
      this.pasteButton.setEnabled(enabledButtons && properties != null);
   }//enabledMemorizeComponents
   
   /**
    * Show / hide the text-field for 'navigate'-option.
    * 
    * @param show if 'true' then the text-field is shown otherwise not.
    */
   private void showNavigateControl(boolean show)
   {
      // The holder contains one child at a time, so the old child is removed before the new one is
      // added to the centre.
      this.navigatePanel.removeAll();
      
      if(show)
      {
         this.navigatePanel.add(this.navigateField, BorderLayout.CENTER);
      }
      else
      {
         this.navigatePanel.add(this.navigateLabel, BorderLayout.CENTER);
      }//if
      
      // The component tree changed, so revalidate and repaint are needed for the swap to appear.
      this.navigatePanel.revalidate();
      this.navigatePanel.repaint();
   }//showNavigateControl
   
   /**
    * Return the graphical component.
    * 
    * @return The graphical components.
    */
   public final JComponent getComponent()
   {
      return this.rootPanel;
   }//getComponent
   
   /**
    * Update the 'tools panel'.
    */
   private void updateToolsPanel()
   {
      // Rebuilt from scratch: the rectangle radios appear only with New/Remove and Bounds both
      // active, so switching to Edit or to another tool hides them.
      toolsPanel.removeAll();
      
      if(this.actionNewRemoveActive() && this.addBoundsActive())
      {
         toolsPanel.add(this.rectangleFreeRadio, VerticalLayout.place(0));
         toolsPanel.add(this.rectangle1Radio, VerticalLayout.place(0));
         toolsPanel.add(this.rectangle2Radio, VerticalLayout.place(0));
      }//if
      
      toolsPanel.revalidate();
      toolsPanel.repaint();
   }//updateToolsPanel
   
   
   /**
    * Load the system-properties. If no such system-properties are available then 
    * this method returns 'null'.
    * 
    * @return The system properties or when no such properties exists 'null'. 
    */
   private static Properties loadSystemProperties()
   {
      // Any exception from reading is logged and turned into a null result, so callers treat read
      // failures the same as having no stored data.
      Properties returnProperties = null;
      
      try 
      {
         returnProperties = Resources.getProperties(SettingsUtil.getImageAnnotationsLocation());
      } 
      catch (Exception ex) 
      {
         Message.printError("ImagePixelPanel", ex, "Error while get system properties.");
      }//try
      
      return returnProperties;
   }//loadSystemProperties
   
   /**
    * This method saves the properties on the specified location. If the properties 
    * are 'null' then the stored file is deleted.
    * 
    * @param properties The properties that need to be saved.
    */
   private static void saveSystemProperties(Properties properties)
   {
      try
      {
         // A null argument means "clear memory": the stored file is deleted rather than written
         // empty.
         if(properties == null)
         {
            File file = new File(SettingsUtil.getImageAnnotationsLocation());
            Files.deleteFile(file, false);
         }
         else
         {
            // Writes to the same location that loadSystemProperties reads, so
            // enabledMemorizeComponents sees the change straight away.
            Resources.setProperties(SettingsUtil.getImageAnnotationsLocation(), 
                    properties, "Acme Image Annotations");
         }//if
      } 
      catch (Exception ex) 
      {
         Message.printError("ImagePixelPanel", ex, "Error while write system properties.");
      }//try
   }//saveSystemProperties
   
   /**
    * Return the fast pixel rectangle for the active rectangle option.
    * 
    * @param startPoint The start point.
    * @param tolerance The tolerance.
    * @param findRectanglePlusOne If 'true' then the 'Ctrl'-variant of the active 
    * rectangle option is used.
    * @return The rectangle for 'rectangle 1' or 'rectangle 2', otherwise 'null' 
    * ('rectangle free').
    */
   public final Rectangle2D.Double getFastPixelRectangle(Point2D.Double startPoint, 
           double tolerance, boolean findRectanglePlusOne)
   {
      // Dispatch by the active rectangle radio and the Ctrl flag. For example, rectangle 2 with
      // findRectanglePlusOne true calls getPixelRectangle2Ctrl. Rectangle Free skips the extension
      // and returns null.
      if(this.isRectangle1OptionActive())
      {
         if(findRectanglePlusOne)
         {
            return this.controlPanel.getExtension().getPixelRectangle1Ctrl(startPoint, tolerance);
         }
         else
         {
            return this.controlPanel.getExtension().getPixelRectangle1(startPoint, tolerance);
         }//if
      }
      else if(this.isRectangle2OptionActive())
      {
         if(findRectanglePlusOne)
         {
            return this.controlPanel.getExtension().getPixelRectangle2Ctrl(startPoint, tolerance);
         }
         else
         {
            return this.controlPanel.getExtension().getPixelRectangle2(startPoint, tolerance);
         }//if
      }
      else
      {
         return null;
      }//if
   }//getFastPixelRectangle
   
   /**
    * Go to another rectangle option for the moment active.
    * If the current option is 'rectangle free' then go to rectangle 1. If this 
    * method is called at rectangle 1 then we go to rectangle 2 and finally if at 
    * rectangle 2 then we set the rectangle free option.
    */
   public final void goToAnotherRectangleOption()
   {
      // Does nothing unless the panel is active and the design window is both in new/remove mode
      // and adding bounds, which are the only times the rectangle radios are on screen.
      if(!this.isActivated())
      {
         return;
      }//if
      
      ImagePixelDesignWindow designWindow = this.controlPanel.getImagePixelDesignWindow();
      
      if(!designWindow.actionNewRemoveActive())
      {
         return;
      }//if
      
      if(!designWindow.addBoundsActive())
      {
         return;
      }//if
      
      // Cycles free → 1 → 2 → free. doClick is used instead of setSelected so actionPerformed runs
      // and clears the design window's help parameters.
      if(this.rectangleFreeRadio.isSelected()) 
      {
         this.rectangle1Radio.doClick();
      }
      else if(this.rectangle1Radio.isSelected())
      {
         this.rectangle2Radio.doClick();
      } 
      else if(this.rectangle2Radio.isSelected())
      {
         this.rectangleFreeRadio.doClick();
      }//if
   }//goToAnotherRectangleOption
   
   /**
    * This method return for the specified attribute name a label that represents 
    * that attribute name.
    * 
    * @param name The attribute name.
    * @return A label that represents that attribute.
    */
   private static JLabel createAttributeLabel(String name)
   {
      // The preferred width is fixed at 65 pixels, so a long name may be cut off; the tooltip
      // carries the full name.
      JLabel returnLabel = OrbitComponents.createLabel(name);
      returnLabel.setToolTipText(name);
      Components.setPreferredWidth(returnLabel, 65);
      return returnLabel;
   }//createAttributeLabel
   
   /**
    * Return a text-field that can modify or view the specified attribute value.
    * 
    * @param name The name of the attribute.
    * @param attributeValue The attribute value.
    * @param keyListener The key-listener.
    * @return Text-field that can modify or view the specified attribute value. 
    */
   private static JTextField createAttributeField(String name, Object attributeValue, 
           KeyListener keyListener)
   {
      // A null value becomes empty text. The attribute name is stored as the component name, which
      // keyReleased and the copy action use to map the field back to its key.
      JTextField returnField = OrbitComponents.createTextField();
      
      String value = "";
      if(attributeValue != null)
      {
         value = attributeValue.toString();
      }//if
      
      Components.setPreferredWidth(returnField, 105);
      returnField.setText(value);
      // A tooltip is set only for non-blank values, so empty fields show no empty tooltip.
      if(value.trim().length() > 0)
      {
         returnField.setToolTipText(value);
      }//if  
      returnField.addKeyListener(keyListener);
      returnField.setName(name);
      
      return returnField;
   }//createAttributeField
   
   /**
    * Set the attributes for the current selected pixel object.
    * 
    * @param map The map that contains the attributes.
    * @param ignoreAttribute Ignore this attribute or when 'null' no attributes 
    * are ignored.
    */
   public final void setAttributes(LinkedHashMap<String, Object> map, String ignoreAttribute)
   {
      // Called with a null map to clear the panel, for example from activated(). Each remaining
      // key becomes one label and field row, in the map's insertion order.
      this.attributesPanel.removeAll();
      
      if(map != null)
      {
         Iterator it = map.keySet().iterator();
         while(it.hasNext())
         {
            String name = (String) it.next();
            
            // Skips one key by exact name. For example, a map {width, height, tags} with
            // ignoreAttribute "tags" gives two rows.
            if(ignoreAttribute != null && name.equals(ignoreAttribute))
            {
               continue;
            }//if
            
            JLabel label = createAttributeLabel(name);
            // This panel is passed as the key listener, so typing in the field calls keyReleased,
            // which sends the text to the selected pixel object as an attribute.
            JTextField field = createAttributeField(name, map.get(name), this);
            
            this.attributesPanel.add(label);
            this.attributesPanel.add(field);
         }//while
      }//if
      
      // Rows were replaced, so revalidate and repaint are needed for the table to redraw.
      this.attributesPanel.revalidate();
      this.attributesPanel.repaint();
   }//setAttributes
   
   /**
    * Activate the 'new-remove' action (select the radio 'new-remove' inside the 
    * action panel of the image-pixel-design window).
    */
   public final void activateNewRemoveAction()
   {
      // doClick rather than setSelected, so the full New/Remove handling in actionPerformed runs,
      // including tool visibility, button states and the design-window update.
      this.newRemoveRadio.doClick();
   }//activateNewRemoveAction
   
   /**
    * Clear all selected options for drawing pixel objects.
    */
   private void clearToolSelection()
   {
      // For a button inside a ButtonGroup, setSelected(false) does not deselect it; clearSelection
      // on the group is what actually leaves no toggle selected.
      this.coordinatesToggle.setSelected(false);
      this.boundsToggle.setSelected(false);
      this.linesToggle.setSelected(false);
      this.areasToggle.setSelected(false);
      this.toolsGroup.clearSelection();
   }//clearToolSelection
   
   /**
    * @return If a rectangle fast option is active returns 'true' and otherwise 'false'.
    */
   public final boolean isFastRectangleOptionActive()
   {
      // True only for rectangle 1 or rectangle 2; Rectangle Free counts as not fast.
      return this.rectangle1Radio.isSelected() || this.rectangle2Radio.isSelected();
   }//isFastRectangleOptionActive
   
   public final boolean isRectangle1OptionActive()
   {
      // Read by getFastPixelRectangle to choose the rectangle 1 lookups on the extension.
      return this.rectangle1Radio.isSelected();
   }//isRectangle1OptionActive
   
   public final boolean isRectangle2OptionActive()
   {
      // Read by getFastPixelRectangle to choose the rectangle 2 lookups on the extension.
      return this.rectangle2Radio.isSelected();
   }//isRectangle2OptionActive
   
   /**
    * @return If the radio-button new-remove inside the action-pane of the image-pixel-design window is selected returns true.
    */
   public final boolean actionNewRemoveActive()
   {
      // Reads the radio directly; after deactivated() this is true again.
      return this.newRemoveRadio.isSelected();
   }//actionNewRemoveActive
   
   /**
    * @return If the radio-button edit inside the action-pane of the image-pixel-design window is selected returns 'true' otherwise 'false'.
    */
   public final boolean actionEditActive()
   {
      // In the same button group as New/Remove, so exactly one of the two is selected.
      return this.editRadio.isSelected();
   }//actionEditActive
   
   /**
    * @return If one of the drawing-buttons inside the action-pane of the image-pixel-design window is selected returns 'true' otherwise 'false'.
    */
   public final boolean canDrawing()
   {
      // True when any of the four drawing toggles is selected; false after clearToolSelection or
      // in Edit mode, where all of them are cleared.
      if(this.addCoordinatesActive() 
              || this.addBoundsActive() 
              || this.addLinesActive()
              || this.addAreasActive())
      {
         return true;
      }//if
      
      return false;
   }//canDrawing
   
   /**
    * @return If the button create new pixel coordinates inside the action-pane of the image-pixel-design window is selected returns 'true' otherwise 'false'.
    */
   public final boolean addCoordinatesActive()
   {
      // Each of these four getters reads one toggle of the shared group, so at most one of them
      // returns true.
      return this.coordinatesToggle.isSelected();
   }//addCoordinatesActive
   
   /**
    * @return If the button create new pixel bounds inside the action-pane of the image-pixel-design window is selected returns 'true' otherwise 'false'.
    */
   public final boolean addBoundsActive()
   {
      // Also decides, with New/Remove, whether updateToolsPanel shows the rectangle radios.
      return this.boundsToggle.isSelected();
   }//addBoundsActive
   
   /**
    * @return If the button create new pixel lines inside the action-pane of the image-pixel-design window is selected returns 'true' otherwise 'false'.
    */
   public final boolean addLinesActive()
   {
      // Selected through the same tool group as the other drawing toggles.
      return this.linesToggle.isSelected();
   }//addLinesActive
   
   /**
    * @return If the button create new pixel areas inside the action-pane of the image-pixel-design window is selected returns 'true' otherwise 'false'.
    */
   public final boolean addAreasActive()
   {
      // Selected through the same tool group as the other drawing toggles.
      return this.areasToggle.isSelected();
   }//addAreasActive
   
   /**
    * @return If the checkbox 'restrict not converted pixel objects' (inside the image-pane of the image-pixel-design window) is selected returns 'true' otherwise 'false'.
    */
   public final boolean restrictNotConvertedPixelObjects()
   {
      // The checkbox is only added to the image section in debug mode with not-converted objects
      // present; otherwise it keeps its last state, false unless it was ticked earlier.
      return this.restrictCheckBox.isSelected();
   }//restrictNotConvertedPixelObjects
   
   /**
    * @return If the checkbox 'show tags' (inside the tags-pane of the image-pixel-design window) is selected returns 'true' otherwise 'false'.
    */
   public final boolean showTags()
   {
      // Toggling the checkbox triggers a viewport render in actionPerformed, which is how this
      // value takes effect on screen.
      return this.showTagsCheckBox.isSelected();
   }//showTags
      
   /**
    * @return The selected tags.
    */
   public final String getTags()
   {
      // Joins the selected entries into one tag string; the copy action stores the result under
      // the key "tags".
      List list = this.tagsList.getSelectedValuesList();
      return TagsManager.getTags(list);
   }//getTags
      
   /**
    * Select the specified tags inside the tags list.
    * 
    * @param tags The tags.
    */
   public final void setTags(String tags)
   {
      // The flag stays raised for the whole method, so the clear and re-select steps below do not
      // reach valueChanged and write back to the pixel object.
      this.updatingTags = true;
      
      this.tagsList.clearSelection();
      
      // A null argument means no pixel object can take tags: the list is left empty and disabled.
      this.tagsList.setEnabled(tags != null);
      
      if(tags != null)
      {
         ArrayList list = TagsManager.splitTags(tags);
         
         ArrayList intList = new ArrayList();
         // For each requested tag, the first list entry equal to it is chosen; tags not in the
         // list are skipped. For example, list [red, blue, green] with tags green and red gives
         // indices [2, 0].
         for(int i=0; i<list.size(); i++)
         {
            String tag = (String) list.get(i);
               
            for(int k=0; k<this.tagsListModel.getSize(); k++)
            {
               String element = this.tagsListModel.getElementAt(k);
               
               if(element.equals(tag))
               {
                  intList.add(k);
                  break;
               }//if
            }//for
         }//for
            
         // Unboxes the collected indices into the int array that setSelectedIndices needs.
         int array[] = new int[intList.size()];
         for(int i=0; i<array.length; i++)
         {
            array[i] = (Integer)intList.get(i);
         }//for
            
         this.tagsList.setSelectedIndices(array);
                 
         // Scrolls so the span from the lowest to the highest selected entry is visible. With no
         // match the indices are -1, and the null check stops any scrolling.
         Rectangle rectangle = this.tagsList.getCellBounds(
                 this.tagsList.getMinSelectionIndex(), this.tagsList.getMaxSelectionIndex());
         
         if(rectangle != null)
         {
            this.tagsList.scrollRectToVisible(rectangle);
         }//if
      }//if
      
      // Cleared here; this line is reached only if nothing above throws.
      this.updatingTags = false; 
   }//setTags
   
   /**
    * @return If the image-pixel-panel is activated returns '(true)'.
    */
   public final boolean isActivated()
   {
      // Read by canCloseEvent and goToAnotherRectangleOption to decide whether the panel is in
      // use.
      return this.activated;
   }//isActivated
   
   /**
    * This method is called if the image-pixel-panel is activated and therefore 
    * it's possible to use it's graphical components.
    */
   public final void activated()
   {
      // Starts with no attribute rows and a disabled tag list, since no pixel object is selected
      // yet.
      this.setAttributes(null, null);
      
      this.tagsList.setEnabled(false);
      // The tag list is reloaded from TagsManager on every activation, so tags added elsewhere
      // show up the next time the panel opens.
      this.tagsListModel.removeAllElements();
      String array[] = TagsManager.readObjectTags();
      for(int i=0; i<array.length; i++)
      {
         this.tagsListModel.addElement(array[i]);
      }//for
      
      this.enabledMemorizeComponents();
      
      // Set last, after the controls are filled.
      this.activated = true;
   }//activated
   
   /**
    * This method is called if the image-pixel-panel is deactivated and therefore 
    * it's not possible to use it's graphical components.
    */
   public final void deactivated()
   {
      // setSelected does not fire action events, so the follow-up updates from the New/Remove
      // branch of actionPerformed are called by hand here, and the design window is not notified.
      this.newRemoveRadio.setSelected(true);
      this.clearToolSelection();
      this.updateToolsPanel();
      this.updateButtonStates();
      
      this.activated = false;
   }//deactivated
   
   /**
    * Refresh the info-panel for the specified image annotation item.
    * 
    * @param imageAnnotationItem The image annotation item to show.
    */
   public final void refreshInfoPanel(ImageAnnotationItem imageAnnotationItem)
   {
      // Call whenever the shown image or its annotation counts change; it rebuilds all parts that
      // depend on the image and assumes the design window exists.
      final String imageName = imageAnnotationItem.getImageName();
      final String imagePath = imageAnnotationItem.getImagePath();
      
      this.imageNameArea.setText(imageName);
      this.imageNameArea.setToolTipText(imagePath);
      
      // Any open navigate field is replaced by the label, so an unfinished number entry is
      // discarded.
      this.showNavigateControl(false);
      
      final int size = this.controlPanel.getNumberOfImageAnnotationItemsInList();
      // The counter appears to be 1-based, since the first and previous buttons are disabled at 1.
      // For example, the third of 12 images shows "3 / 12".
      final int currentIndex = this.controlPanel.getCounter(imagePath);
      
      this.navigateLabel.setText(currentIndex + " / " + size);
      this.navigateField.setText("");
      
      //Refresh the constants
      LinkedHashMap<String, Object> map = 
              this.controlPanel.getImagePixelDesignWindow().getConstants();
      
      // Constants are rebuilt on each refresh from the design window's map, in insertion order.
      this.constantsPanel.removeAll();
      
      if(map != null)
      {
         Iterator it = map.keySet().iterator();
         while(it.hasNext())
         {
            String name = (String) it.next();
            
            JLabel label = createAttributeLabel(name);
            JTextField field = createAttributeField(name, map.get(name), this);
            // This client property marks the field as a constant, so keyReleased sends edits to
            // setConstantSelectedPixelObject instead of the attribute setter.
            field.putClientProperty("image_pixel_constant", "true");
            
            this.constantsPanel.add(label);
            this.constantsPanel.add(field);
         }//while
      }//if
      
      this.constantsPanel.revalidate();
      this.constantsPanel.repaint();
      
      //Hide the 'rewind' and 'forward' buttons for large lists
      final boolean enabled = size < 10000;
      
      this.rewindButton.setVisible(enabled);
      this.forwardButton.setVisible(enabled);
      
      if(enabled)
      {
         Components.setPreferredWidth(this.navigateField, 75);
         Components.setPreferredWidth(this.navigateLabel, 75);
      }
      else
      {
         Components.setPreferredWidth(this.navigateField, 110);
         Components.setPreferredWidth(this.navigateLabel, 110);
      }//if
      
      // Image section: the name block and the annotations heading, then one count label for each
      // supported kind.
      this.imagePanel.removeAll();
      this.imagePanel.add(this.imageInfoPanel, VerticalLayout.place(0, true));
      this.imagePanel.add(this.annotationsLabel, VerticalLayout.place(5, true));
      
      this.toolButtonsPanel.removeAll();
      
      // All three optional sections are hidden first and shown again only if the pixel
      // configuration has them; if no configuration is found, they stay hidden and no tools are
      // offered.
      this.tagsSection.setVisible(false);
      this.attributesSection.setVisible(false);
      this.constantsSection.setVisible(false);
         
      //Check which type of pixel configurations exists, for example coordinates, bounds, lines, areas.
      ImagePixelConfig imagePixelConfig = PixelsManager.findImagePixelConfig(imagePath);
      if(imagePixelConfig != null)
      {
         if(imagePixelConfig.hasPixelCoordinate())
         {
            // The coordinates toggle gets gap 0 as the first item; the later toggles use gap 4, so
            // if coordinates are unsupported the first toggle shown starts with a 4-pixel gap.
            this.imagePanel.add(this.coordinatesCountLabel, VerticalLayout.place(4));
            this.toolButtonsPanel.add(this.coordinatesToggle, HorizontalLayout.place(0));
         }//if
         
         if(imagePixelConfig.hasPixelRectangle())
         {
            this.imagePanel.add(this.boundsCountLabel, VerticalLayout.place(4));
            this.toolButtonsPanel.add(this.boundsToggle, HorizontalLayout.place(4));
         }//if
         
         if(imagePixelConfig.hasPixelLine())
         {
            this.imagePanel.add(this.linesCountLabel, VerticalLayout.place(4));
            this.toolButtonsPanel.add(this.linesToggle, HorizontalLayout.place(4));
         }//if
         
         if(imagePixelConfig.hasPixelArea())
         {
            this.imagePanel.add(this.areasCountLabel, VerticalLayout.place(4));
            this.toolButtonsPanel.add(this.areasToggle, HorizontalLayout.place(4));
         }//if
         
         if(imagePixelConfig.hasConstants())
         {
            this.constantsSection.setVisible(true);
         }//if
         
         if(imagePixelConfig.hasAttributes())
         {
            this.attributesSection.setVisible(true);
         }//if
         
         if(imagePixelConfig.hasTags())
         {
            this.tagsSection.setVisible(true);
         }//if
      }//if
      
      // The restrict checkbox is shown only when a debug setting is true and the control panel
      // reports not-converted pixel objects; a missing or unparsable setting counts as false.
      String debugProperty = Settings.get(Settings.DEBUG_MAARTEN, "false");
      boolean debug = Numbers.getBoolean(debugProperty, false);
      
      if(debug && this.controlPanel.hasNotConvertedPixelObjects())
      {
         this.imagePanel.add(this.restrictCheckBox, VerticalLayout.place(5));
      }//if
      
      // Children were added and removed, so both panels are revalidated and repainted.
      this.imagePanel.revalidate();
      this.imagePanel.repaint(); 
      
      //Adjust the buttons
      this.toolButtonsPanel.revalidate();
      this.toolButtonsPanel.repaint();
      
      // Button states from index and size. For example, at 3 of 12: first and previous are on,
      // rewind is off (3 − 5 is not above 0), forward is on (8 ≤ 12), and next and last are on.
      this.firstButton.setEnabled(currentIndex != 1);
      this.rewindButton.setEnabled((currentIndex - 5)  > 0);
      this.previousButton.setEnabled(currentIndex != 1);
      this.nextButton.setEnabled(size != currentIndex);
      this.forwardButton.setEnabled((currentIndex + 5) <= size);
      this.lastButton.setEnabled(size != currentIndex);
      
      //Update the annotation count
      ImagePixelDesignWindow window = this.controlPanel.getImagePixelDesignWindow();
      
      String language;
      language = Settings.getLanguage("image_pixel_creator.label.coordinates", "Coordinates");
      this.coordinatesCountLabel.setText("# " + language + " : " + window.sizePixelCoordinates());

      language = Settings.getLanguage("image_pixel_creator.label.bounds", "Bounds");
      this.boundsCountLabel.setText("# " + language + " : " + window.sizePixelRectangles());
      
      language = Settings.getLanguage("image_pixel_creator.label.lines", "Lines");
      this.linesCountLabel.setText("# " + language + " : " + window.sizePixelLines());
      
      language = Settings.getLanguage("image_pixel_creator.label.areas", "Areas");
      this.areasCountLabel.setText("# " + language + " : " + window.sizePixelAreas());
   }//refreshInfoPanel
   
   /**
    * Dispatches by event source. Navigation shows a busy cursor around the design-window jump, and
    * several branches then give focus back to the application container so keyboard input goes to
    * the drawing area.
    */
   @Override
   public final void actionPerformed(ActionEvent e) 
   {
      if(this.firstButton == e.getSource())
      {
         CursorManager.setBusyCursor();
         this.controlPanel.getImagePixelDesignWindow().goToFirstImageAnnotationItem();
         CursorManager.clearBusyCursor();
      }
      else if(this.rewindButton == e.getSource())
      {
         CursorManager.setBusyCursor();
         this.controlPanel.getImagePixelDesignWindow().goToPreviousImageAnnotationItem(5);
         CursorManager.clearBusyCursor();
      }
      else if(this.previousButton == e.getSource())
      {
         CursorManager.setBusyCursor();
         this.controlPanel.getImagePixelDesignWindow().goToPreviousImageAnnotationItem(1);
         CursorManager.clearBusyCursor();
      }
      else if(this.nextButton == e.getSource())
      {
         CursorManager.setBusyCursor();
         this.controlPanel.getImagePixelDesignWindow().goToNextImageAnnotationItem(1);
         CursorManager.clearBusyCursor();
      }
      else if(this.forwardButton == e.getSource())
      {
         CursorManager.setBusyCursor();
         this.controlPanel.getImagePixelDesignWindow().goToNextImageAnnotationItem(5);
         CursorManager.clearBusyCursor();
      }
      else if(this.lastButton == e.getSource())
      {
         CursorManager.setBusyCursor();
         this.controlPanel.getImagePixelDesignWindow().goToLastImageAnnotationItem();
         CursorManager.clearBusyCursor();
      }
      else if(this.newRemoveRadio == e.getSource())
      {
         // When the image supports only one drawing kind, the toggle row is hidden and that single
         // toggle is selected directly, so New/Remove starts drawing that kind at once.
         if(this.toolButtonsPanel.getComponentCount() == 1)
         {
            this.toolButtonsPanel.setVisible(false);
                 
            Component component = this.toolButtonsPanel.getComponent(0);
            if(component instanceof JToggleButton)
            {
               JToggleButton toggleButton = (JToggleButton) component;
               Message.print("ImagePixelPanel", "Select toggle-button : " + toggleButton.getText());
               toggleButton.setSelected(true);
            }//if
         }
         else
         {
            this.toolButtonsPanel.setVisible(true);
         }//if
        
         // Order matters: the tools panel and button states update first, so the design window
         // sees the new mode when activateAction runs.
         this.updateToolsPanel();
         this.updateButtonStates();
         this.controlPanel.getImagePixelDesignWindow().activateAction();
         this.enabledMemorizeComponents();
         this.controlPanel.getApplication().getContainer().requestFocus();
      }
      else if(this.editRadio == e.getSource())
      {
         // Edit mode deselects every drawing toggle before refreshing, which also removes the
         // rectangle radios from the tools panel.
         this.clearToolSelection();
         this.updateToolsPanel();
         this.updateButtonStates();
         this.controlPanel.getImagePixelDesignWindow().activateAction();
         this.enabledMemorizeComponents();
         this.controlPanel.getApplication().getContainer().requestFocus();
      }
      else if(this.rectangle1Radio == e.getSource())
      {
         // Each rectangle mode change resets the design window's help parameters, so state from
         // the previous mode is not carried over.
         this.controlPanel.getImagePixelDesignWindow().clearHelpParameters();
      }
      else if(this.rectangle2Radio == e.getSource())
      {
         this.controlPanel.getImagePixelDesignWindow().clearHelpParameters();
      }
      else if(this.rectangleFreeRadio == e.getSource())
      {
         this.controlPanel.getImagePixelDesignWindow().clearHelpParameters();
      }
      else if(this.removeButton == e.getSource())
      {
         // Removes all annotations of the current image in one step, under a busy cursor.
         CursorManager.setBusyCursor();
         this.controlPanel.getImagePixelDesignWindow().removeAll();
         CursorManager.clearBusyCursor();
      }
      else if(this.coordinatesToggle == e.getSource())
      {
         // A drawing toggle may change whether the rectangle radios apply, so the tools panel is
         // rebuilt before the design window switches to creation.
         this.updateToolsPanel();
         this.controlPanel.getImagePixelDesignWindow().activateCreateNewPixelObjects();
         this.controlPanel.getApplication().getContainer().requestFocus();
      }
      else if(this.boundsToggle == e.getSource())
      {
         this.updateToolsPanel();
         this.controlPanel.getImagePixelDesignWindow().activateCreateNewPixelObjects();
         this.controlPanel.getApplication().getContainer().requestFocus();
      }
      else if(this.linesToggle == e.getSource())
      {
         this.updateToolsPanel();
         this.controlPanel.getImagePixelDesignWindow().activateCreateNewPixelObjects();
         this.controlPanel.getApplication().getContainer().requestFocus();
      }
      else if(this.areasToggle == e.getSource())
      {
         this.updateToolsPanel();
         this.controlPanel.getImagePixelDesignWindow().activateCreateNewPixelObjects();
         this.controlPanel.getApplication().getContainer().requestFocus();
      }
      else if(this.closeButton == e.getSource())
      {
         // Close does not hide the panel directly; it saves the current item through the design
         // window.
         this.controlPanel.getImagePixelDesignWindow().saveImageAnnotationItem();
      }
      else if(this.showTagsCheckBox == e.getSource())
      {
         // Both checkboxes affect only what the viewport draws, so a re-render is enough.
         this.controlPanel.getViewportComponent2D().render();
      }
      else if(this.restrictCheckBox == e.getSource())
      {
         this.controlPanel.getViewportComponent2D().render();
      }
      else if(this.copyButton == e.getSource())
      {
         //Make properties with the current attributes
         Properties properties = new Properties();
         
         // Collects each non-blank attribute field as name to text. Label components are skipped
         // by the type check, and constants are not included because they are in a different
         // panel.
         for(int i=0; i<this.attributesPanel.getComponentCount(); i++)
         {
            Component component = this.attributesPanel.getComponent(i);
            if(component instanceof JTextField)
            {
               JTextField field = (JTextField) component;
               String value = field.getText();
               if(value != null && value.trim().length() > 0)
               {
                  properties.setProperty(field.getName(), value);
               }//if
            }//if
         }//for
         
         //Also add the tags
         String tags = this.getTags();
         // Tags are stored under the reserved key "tags" next to the attributes; paste passes that
         // same key name to the design window.
         if(tags != null)
         {
            properties.setProperty("tags", tags);
         }//if
                  
         // Overwrites any earlier memory, then refreshes the buttons so clear and paste become
         // enabled.
         ImagePixelPanel.saveSystemProperties(properties);
         this.enabledMemorizeComponents();
      }
      else if(this.clearMemoryButton == e.getSource())
      {
         // A null argument deletes the stored file, which disables clear and paste on the refresh
         // that follows.
         ImagePixelPanel.saveSystemProperties(null);
         this.enabledMemorizeComponents();
      }
      else if(this.pasteButton == e.getSource())
      {
         //Load the system properties and apply the attributes and tags.
         Properties properties = ImagePixelPanel.loadSystemProperties();
         this.controlPanel.getImagePixelDesignWindow().setSystemProperties(properties, "tags");
         this.controlPanel.getViewportComponent2D().render();
      }//if
   }//actionPerformed
   
   /**
    * Pushes the user's tag selection to the selected pixel object once the selection has settled.
    */
   @Override
   public final void valueChanged(ListSelectionEvent e) 
   {
      // Changes made by setTags are ignored, so showing an object's tags does not write them back
      // to it.
      if(this.updatingTags)
      {
         return;
      }//if
      
      // Waits for the final event of a drag selection, so the pixel object is updated once.
      if(e.getValueIsAdjusting())
      {
         return;
      }//if
      
      if(this.tagsList == e.getSource())
      {
         this.controlPanel.getImagePixelDesignWindow().setTagsSelectedPixelObject();
      }//if
   }//valueChanged

   /**
    * While the panel is active a workspace close is refused, and the current item is saved
    * instead; once it is deactivated, closing is allowed.
    */
   @Override
   public final boolean canCloseEvent() 
   {
      if(this.activated)
      {
         this.controlPanel.getImagePixelDesignWindow().saveImageAnnotationItem();
         return false;
      }//if
      
      return true;
   }//canCloseEvent

   /**
    * Only Enter in the navigate field acts: the text is parsed to an integer, with -1 for text
    * that is not a number, and the jump is left to the design window.
    */
   @Override
   public final void keyPressed(KeyEvent e) 
   {
      if(this.navigateField == e.getSource())
      {
         Message.print("ImagePixelPanel", "Key pressed textfield 'navigate'");
         //If 'ENTER'-key then open another image.
         if(e.getKeyCode() == KeyEvent.VK_ENTER)
         {
            String text = this.navigateField.getText();
            Message.print("ImagePixelPanel", "Navigate --> text is : " + text);
            
            int value = Numbers.getInteger(text, -1);
            boolean canGo = this.controlPanel.getImagePixelDesignWindow().goToAnotherImageAnnotationItem(value);
            
            // When the design window refuses the target, refreshPanel redraws the panel so the
            // counter shows the current image again.
            if(!canGo)
            {
               this.controlPanel.getImagePixelDesignWindow().refreshPanel();
            }//if
         }//if
      }//if
   }//keyPressed

   /**
    * Runs on key release so the field's text already includes the typed character. The full text
    * is pushed to the selected pixel object after every key.
    */
   @Override
   public final void keyReleased(KeyEvent e) 
   {
      // The navigate field is also a JTextField but acts only on Enter in keyPressed, so it is
      // excluded here.
      if(this.navigateField == e.getSource())
      {
         return;
      }//if
      
      Object object = e.getSource();
      if(object instanceof JTextField)
      {
         JTextField field = (JTextField) object;
         
         String text = field.getText();
         Object property = field.getClientProperty("image_pixel_constant");
         // Only fields built for constants in refreshInfoPanel carry this property; every other
         // text field with this listener is treated as an attribute, keyed by its component name.
         if(property != null && property.equals("true"))
         {
            //Constants
            String attributeName = field.getName();
            Message.print("ImagePixelPanel", "Change constant '" + attributeName + "' --> " + text);
            this.controlPanel.getImagePixelDesignWindow().setConstantSelectedPixelObject(attributeName, text);
         }
         else
         {
            //Attribute
            String attributeName = field.getName();
            Message.print("ImagePixelPanel", "Change attribute '" + attributeName + "' --> " + text);
            this.controlPanel.getImagePixelDesignWindow().setAttributeSelectedPixelObject(attributeName, text);
         }//if
         
         // The tooltip follows the edited text and is removed when the text is blank, the same
         // rule createAttributeField uses.
         if(text != null && text.trim().length() > 0)
         {
            field.setToolTipText(text);
         }
         else
         {
            field.setToolTipText(null);
         }//if
      }//if
   }//keyReleased
   
   /**
    * Not needed; keyPressed and keyReleased cover all handling.
    */
   @Override
   public final void keyTyped(KeyEvent e) 
   {
   }//keyTyped

   /**
    * Unused mouse callbacks; presses and releases are handled below.
    */
   @Override
   public final void mouseClicked(MouseEvent e) {}

   /**
    * Unused mouse callback required by MouseListener.
    */
   @Override
   public final void mouseEntered(MouseEvent e) {}

   /**
    * Unused mouse callback required by MouseListener.
    */
   @Override
   public final void mouseExited(MouseEvent e) {}

   /**
    * Pressing the counter label swaps in the text field and focuses it for a number; focusLost or
    * Enter later brings the label back.
    */
   @Override
   public final void mousePressed(MouseEvent e) 
   {
      if(this.navigateLabel == e.getSource())
      {
         if(!this.navigateLabel.isEnabled())
         {
            return;
         }//if
         
         Message.print("ImagePixelPanel", "Mouse pressed label 'navigate'");
         this.showNavigateControl(true);
         this.navigateField.requestFocus();
      }//if
      
      // A press on the visible navigate field swaps the label back and clears the text.
      if(this.navigateField == e.getSource())
      {
         Message.print("ImagePixelPanel", "Mouse pressed textfield 'navigate'");
         this.showNavigateControl(false);
         this.navigateField.setText("");
      }//if
   }//mousePressed

   /**
    * Releasing on the image name opens the folder that holds the image. The path comes from the
    * tooltip set in refreshInfoPanel and is used only if it exists on disk.
    */
   @Override
   public final void mouseReleased(MouseEvent e) 
   {
      if(this.imageNameArea == e.getSource())
      {
         if(!this.imageNameArea.isEnabled())
         {
            return;
         }//if
         
         String imagePath = this.imageNameArea.getToolTipText();
         if(FileSystem.exists(imagePath))
         {
            String file = FileSystem.getParentFile(imagePath);
            Document.openDocument(file);
         }//if
      }//if
   }//mouseReleased
   
   /**
    * Nothing to do on focus gain; only losing focus matters.
    */
   @Override
   public final void focusGained(FocusEvent e) {}

   /**
    * Leaving the navigate field without Enter drops the typed number and shows the counter label
    * again.
    */
   @Override
   public final void focusLost(FocusEvent e) 
   {
      if(this.navigateField == e.getSource())
      {
         Message.print("ImagePixelPanel", "Focus lost textfield 'navigate'");
         this.showNavigateControl(false);
         this.navigateField.setText("");
      }//if
   }//focusLost
   
}//ImagePixelPanel
