package com.torvibex.orbitx.uif.objectfinder;

import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class ObjectFinderPanel
{
  /**
   * This constant is used to set the scope to all datasets.
   */
  final static int ALL_DATASETS = 1;

  /**
   * This constant is used to set the scope to all visible datasets.
   */
  final static int ALL_VISIBLE_DATASETS = 2;

  /**
   * This constant is used to set the scope to the selected dataset.
   */
  final static int SELECTED_DATASET = 3;

  /** Field with text to search for. */
  private JTextField searchField;

  /** Radiobutton for All Datasets.*/
  private JRadioButton allDatasetsButton;

  /** Radiobutton for All Visible Datasets.*/
  private JRadioButton allVisibleButton;

  /** Radiobutton for Selected Dataset.*/
  private JRadioButton selectedDatasetButton;

  /** Find Button. */
  private JButton findButton;

  /** Clear Button. */
  private JButton clearButton;

  /** Select Button. */
  private JButton selectButton;

  /** Selection Add toggle button. */
  private JToggleButton mergeToggle;

  /** Selection Replace toggle button. */
  private JToggleButton replaceToggle;

  /** Selection Remove toggle button. */
  private JToggleButton removeToggle;

  /** Selection Exclude toggle button. */
  private JToggleButton excludeToggle;

  /** Selection Intersect toggle button. */
  private JToggleButton intersectToggle;

  /** All objects in the object list should be added to the selection list. */
  private JCheckBox allObjectsBox;

  /** The main panel component. */
  private JPanel panel;

  /** Replace action. */
  private ToolAction replaceAction;

  /** Merge action.*/
  private ToolAction mergeAction;

  /** Remove action.*/
  private ToolAction removeAction;

  /** Exclude action.*/
  private ToolAction excludeAction;

  /** Intersect action.*/
  private ToolAction intersectAction;


  /**
   * Constructor.
   */
  public ObjectFinderPanel (ObjectFinder objectFinder)
  {
    // This registers the panel with the finder before any widget exists. addFindPanel and
    // addSelectPanel must run before the finder reads the search text, scope, buttons or toggles.
    objectFinder.attachPanel(this);

    // Create a panel.

    panel = OrbitComponents.createPanel(new BorderLayout());
    // This is only a preferred size. The window packs to it, so it sets the initial dialog size.
    panel.setPreferredSize(new Dimension(450, 450));
  }

  /**
   * Adds the find panel to the find dialog.
   */
  public void addFindPanel(ObjectFinder objectFinder)
  {
    // Create the search text field.

    JLabel label = OrbitComponents.createLabel(Settings.getLanguage("find.label.searchfor", "Search for : "));
    searchField = OrbitComponents.createTextField(50);

    JPanel searchFieldPanel = OrbitComponents.createPanel(new HorizontalLayout(5, .5F));
    searchFieldPanel.add(label);
    searchFieldPanel.add(searchField, HorizontalLayout.place(5, .5F, true));

    // Create a radiobutton for each option to limit the search.

    allDatasetsButton = OrbitComponents.createRadioButton(Settings.getLanguage("find.label.alldatasets", "All Datasets"));
    allDatasetsButton.setMargin(new Insets(0, 2, 0, 2));

    allVisibleButton = OrbitComponents.createRadioButton(Settings.getLanguage("find.label.allvisible", "All Visible Datasets"));
    allVisibleButton.setMargin(new Insets(0, 2, 0, 2));

    selectedDatasetButton =
      OrbitComponents.createRadioButton(
      Settings.getLanguage("find.label.selecteddataset", "Selected Dataset"));
    selectedDatasetButton.setMargin(new Insets(0, 2, 0, 2));
    selectedDatasetButton.setSize(new Dimension(107, 20));
    // The button is selected before it joins the group. ButtonGroup.add keeps an already selected
    // button selected when the group has no selection yet, so "All Visible Datasets" is the
    // default scope.
    allVisibleButton.doClick(); //makes the second option selected

    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(allDatasetsButton);
    buttonGroup.add(allVisibleButton);
    buttonGroup.add(selectedDatasetButton);

    JPanel limitPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
    limitPanel.add(allDatasetsButton);
    limitPanel.add(allVisibleButton);
    limitPanel.add(selectedDatasetButton);

    limitPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("find.label.datasets", " In Dataset(s) : ")));

    // Create the find and clear button.

    findButton = OrbitComponents.createButton(Settings.getLanguage("find.button.find", "Find"));
    // The finder tells the Find, Clear and Select buttons apart by comparing the event source with
    // these fields.
    findButton.addActionListener(objectFinder);
    clearButton = OrbitComponents.createButton(Settings.getLanguage("find.button.clear", "Clear"));
    clearButton.addActionListener(objectFinder);

    JPanel findPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
    findPanel.add(findButton);
    findPanel.add(clearButton);

    // Add everything to panel.

    JPanel northPanel = OrbitComponents.createPanel(new VerticalLayout());
    northPanel.add(searchFieldPanel, VerticalLayout.place(0, true));
    northPanel.add(limitPanel, VerticalLayout.place(0, true));
    northPanel.add(findPanel, VerticalLayout.place(0, true));

    // North holds the search row, the scope choice and the Find and Clear buttons. Center holds
    // the inspector, and South holds the selection controls.
    panel.add(northPanel, BorderLayout.NORTH);
  }

  /**
   * Adds the object inspector to the find dialog.
   */
  public void addObjectInspector(JComponent inspectorPanel)
  {
    // Place the inspector panel in the find dialog.

    inspectorPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("find.label.result", " Result: ")));

    // The CENTER region gets whatever space North and South leave, so the result view grows with
    // the window.
    panel.add(inspectorPanel, BorderLayout.CENTER);
  }

  /**
   * Adds the selection choices to the find dialog.
   */
  public void addSelectPanel(ObjectFinder objectFinder)
  {
    // The selectButton.

    selectButton = OrbitComponents.createButton(Settings.getLanguage("find.button.select.name", "Select and Highlight"));
    selectButton.addActionListener(objectFinder);
    selectButton.setToolTipText(Settings.getLanguage("find.button.select.tooltip", "Combine the results with the objects in Object Inspector"));
    // Disable the Select button when there is no selection list.
    selectButton.setEnabled(objectFinder.getSelectionList() != null);

    // Create the toggles to choose a selection mode.

    replaceAction = ToolActionFactory.create("","find.group.replace",null);
    mergeAction = ToolActionFactory.create("","find.group.merge",null);
    removeAction = ToolActionFactory.create("","find.group.remove",null);
    excludeAction = ToolActionFactory.create("","find.group.exclude",null);
    intersectAction = ToolActionFactory.create("","find.group.intersect",null);

    OToolBar toolBar = OrbitComponents.createToolBar();

    // Replace is the only toggle created selected, so the default combine mode is 1.
    replaceToggle = replaceAction.addToggleTo(toolBar, true);
    mergeToggle = mergeAction.addToggleTo(toolBar, false);
    removeToggle = removeAction.addToggleTo(toolBar, false);
    excludeToggle = excludeAction.addToggleTo(toolBar, false);
    intersectToggle = intersectAction.addToggleTo(toolBar, false);

    // Add the toggles to a group.

    ButtonGroup buttonGroup = new ButtonGroup();
    // The group allows at most one selected toggle, so getCombineMode returns a single mode. The
    // order of its checks does not change the result.
    buttonGroup.add(replaceToggle);
    buttonGroup.add(mergeToggle);
    buttonGroup.add(removeToggle);
    buttonGroup.add(excludeToggle);
    buttonGroup.add(intersectToggle);

    allObjectsBox = OrbitComponents.createCheckBox();
    allObjectsBox.setText(Settings.getLanguage("find.button.allobjects.name", "All Objects"));
    allObjectsBox.setToolTipText(Settings.getLanguage("find.button.allobjects.tooltip", "Should all or only the selected object from the result be used ?"));

    // Put everything in a panel.

    JPanel selectPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
    selectPanel.add(selectButton);
    selectPanel.add(toolBar);
    selectPanel.add(allObjectsBox);

    panel.add(selectPanel, BorderLayout.SOUTH);
  }

  /**
   * Returns the main GUI component.
   */
  public JComponent getComponent()
  {
    return panel;
  }

  /**
   * Returns the text to search for.
   */
  final String getSearchText()
  {
    String searchText;
    // Leading and trailing whitespace is dropped, so "  road " is searched as "road".
    return (searchText = searchField.getText()).trim();
  }

  /**
   * Assigns the search text.
   */
  final void setSearchText(String searchText)
  {
    searchField.setText(searchText);
  }

  /**
   * Returns the dataset scope option, specified
   * by the find dialog.
   *
   * @return Returns the dataset scope option : all datasets, all visible
   *    datasets, or the selected dataset. Returns -1, if no option was
   *    selected.
   */
  final int getDatasetScope()
  {
    // All datasets selected ?

    if (allDatasetsButton.isSelected())
    {
      return ALL_DATASETS;
    }

    // All visible datasets selected ?

    if (allVisibleButton.isSelected())
    {
      return ALL_VISIBLE_DATASETS;
    }

    // The selected dataset selected ?

    if (selectedDatasetButton.isSelected())
    {
      return SELECTED_DATASET;
    }

    // Nothing was selected.

    return -1;
  }

  /**
   * Returns the find button.
   */
  final JButton getFindButton()
  {
    return findButton;
  }

  /**
   * Returns the clear button.
   */
  final JButton getClearButton()
  {
    return clearButton;
  }

  /**
   * Returns the select button.
   */
  final JButton getSelectButton()
  {
    return selectButton;
  }

  /**
   * Returns the combine mode that is passed to the selection list.
   * If none of the toggles is selected, -1 is returned.
   *
   * @return Returns the combine mode or -1 when no toggle is selected.
   */
  final int getCombineMode()
  {
    // Is the merge toggle button selected ?

    if (mergeToggle.isSelected())
    {
      // These numbers, from 1 for replace to 5 for intersect, are passed unchanged to the
      // selection list's addObjects. Changing them changes which operation runs.
      return 2;
    }

    // Is the replace toggle button selected ?

    if (replaceToggle.isSelected())
    {
      return 1;
    }

    // Is the remove toggle button selected ?

    if (removeToggle.isSelected())
    {
      return 3;
    }

    // Is the exclude toggle button selected ?

    if (excludeToggle.isSelected())
    {
      return 4;
    }

    // Is the intersect toggle button selected ?

    if (intersectToggle.isSelected())
    {
      return 5;
    }

    // Nothing selected.

    return -1;
  }

  /**
   * Indicates whether all object in the object list
   * should be used or only the active object.
   *
   * @return Returns true when all objects should be used
   *    otherwise false.
   */
  final boolean isAllObjects()
  {
    return allObjectsBox.isSelected();
  }

  /**
   * Clears the search text.
   */
  final void clearSearchText()
  {
    // Clearing the text does not clear the results; ObjectFinder clears the object list
    // separately.
    searchField.setText("");
  }
}
