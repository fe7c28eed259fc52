package com.torvibex.orbitx.uif.objectfinder;

import com.torvibex.orbit.core.filter.ext.AttributeFilter;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.TreeSet;

public final class ObjectFinder implements ActionListener
{
  /** */
  private ObjectList objectList;

  /** */
  private UIFApplication application;

  /** */
  private ObjectList selectionList;

  /** */
  private ObjectInspector objectInspector;

  /** */
  private ObjectFinderPanel finderPanel;

  /**
   * Constructor.
   */
  public ObjectFinder (ObjectList objectList, UIFApplication application,
    ObjectList selectionList)
  {
    this.objectList = objectList;
    this.application = application;
    this.selectionList = selectionList;
    objectInspector = new ObjectInspector(this.objectList, application);
    objectInspector.getObjectViewer().setView(2);
  }

  /**
   * Called by the ObjectFinderPanel.
   */
  final void attachPanel(ObjectFinderPanel finderPanel)
  {
    // Every method that reads finderPanel needs this to have been called first.
    this.finderPanel = finderPanel;

    // Disable the Select button when there is no selection list.

    if (selectionList == null && this.finderPanel.getSelectButton() != null)
    {
      this.finderPanel.getSelectButton().setEnabled(false);
    }
  }

  /**
   * Returns the ObjectInspector.
   */
  public final ObjectInspector getObjectInspector()
  {
    return objectInspector;
  }

  /**
   * Returns the list of objects that are found by the Object Finder.
   */
  public final ObjectList getObjectList()
  {
    return objectList;
  }

  /**
   * Returns the DataSetList from the application.
   */
  public final DataSetList getDataSetList()
  {
    return application.getDataSetList();
  }

  /**
   * Returns the list of selected objects.
   */
  public final ObjectList getSelectionList()
  {
    return selectionList;
  }

  /**
   * Replaces the found objects with the given objects.
   *
   * @param wrappers The object wrappers.
   */
  public final void replaceObjectList(ObjectWrapper[] wrappers)
  {
    objectList.replace(wrappers);
  }

  /**
   * Sets the value to compare with the attribute value.
   */
  public final void setFindValue(String text)
  {
    finderPanel.setSearchText(text);
  }

  /**
   * Performs the find action.
   */
  public final void doFind()
  {
    runSearch();
  }

  /**
   * Returns whether the "find" operation is allowed for the
   * given dataset.
   * <P>
   * If this method returns true for a certain dataset, the object finder
   * will perform a search for the entered text.
   *
   * @param dataSet The dataset to check.
   * @return Returns whether the "find" operation is allowed for the given
   *   dataset.
   * @throws Exception Thrown if there were any problems.
   */
  public static boolean isDataSetFindAllowed(I_DataSet dataSet)
    throws Exception
  {
    // The point cloud dataset is not allowed.

    if (ResourceUtils.isPointCloudDataSet(dataSet))
    {
      return false;
    }

    return true;
  }

  /**
   * Looks through all datasets on the desktop and looks for all objects
   * that have any attribute containing the given text.
   *
   * @param findText The text to search for.
   */
  private ObjectWrapper[] findObjects(String findText) throws Exception
  {
    Message.print("ObjectFinder", "Finding attribute value '" + findText + "'");

    // Create the filter that we pass to every dataset.
    // The filter will return all objects that contain an attribute with
    // the specified value.

    String comparator = "IN";
    // Wrapping the text in asterisks lets it match anywhere in the attribute value, so "ab"
    // becomes "*ab*". The same comparator and value array are passed to every filter.
    String[] compareValues = new String[]
      {
      "*" + findText + "*"
      };

    // Get the DataSetList from the desktop.
    // If no list could be found, there is nothing to check.

    DataSetList datasetList;
    // An empty array, not null, is returned so callers can pass the result straight to
    // ObjectList.replace.
    if ((datasetList = getDataSetList()) == null)
    {
      return new ObjectWrapper[0];
    }

    // Go through all of the datasets on the desktop.
    ArrayList result = new ArrayList();
    DataSetItem[] items;
    DataSetItem item;
    I_DataSet dataSet;
    // Items without a dataset are skipped without a message.
    for (DataSetItem dataSetItem : items = datasetList.list()) {
        if ((dataSet = (item = dataSetItem).getDataSet()) != null)
        {
          // Check if we are allowed to check this dataset.
          if (!ObjectFinder.isDataSetFindAllowed(dataSet))
          {
            Message.print("ObjectFinder",
              "The 'find' operation is not possible for dataset type '" +
              dataSet.getDataSetName() + "'");
            continue;
          }

          // Should we check this dataset ?

          ObjectFinderPanel panel;
          int scope;
          boolean checkDataSet = false;
          // If no scope radio button is selected, the scope is -1 and matches no branch, so every
          // dataset is skipped and the result is empty.
          if ((scope = (panel = finderPanel).getDatasetScope()) ==
            ObjectFinderPanel.ALL_DATASETS)
          {
            // Yes, check all datasets.
            checkDataSet = true;
          }
          else if (scope == ObjectFinderPanel.ALL_VISIBLE_DATASETS &&
            item.isVisible())
          {
            // Yes, check all visible datasets.
            checkDataSet = true;
          }
          else if (scope == ObjectFinderPanel.SELECTED_DATASET && item.
            getList().getSelected() == item)
          {
            // Yes, check the selected dataset.
            checkDataSet = true;
          }

          // Skip this dataset when it is outside the scope.

          if (!checkDataSet)
          {
            Message.print("ObjectFinder",
              "Skipping dataset '" + dataSet.getDataSetName() + "'");
            continue;
          }

          // Print a little status message.

          Message.print("ObjectFinder",
            "Checking dataset '" + dataSet.getDataSetName() + "'");

          // Find all objects that have an attribute with the specified
          // value.

          ModelDefinition[] modelDefs;
          modelDefs = dataSet.getModelDefinitions();

          for (int i = 0; i < modelDefs.length; i++)
          {
            // Keep track of all of the objects that have been found.
            // We need to keep track of objects, because an object can
            // be added more than once, when there are multiple attributes
            // with the same value.

            TreeSet foundIds = new TreeSet();

            // Duplicate IDs are only filtered within one model definition, because the set is
            // rebuilt for each one. The same object ID met under another model definition of this
            // dataset, or in another dataset, is added again.
            ModelDefinition modelDef = modelDefs[i];

            for (int j = 0; j < modelDef.getAttributeSetCount(); j++)
            {
              AttributeSetDefinition setDef = modelDef.getAttributeSet(j);

              for (int k = 0; k < setDef.size(); k++)
              {
                AttributeDefinition attrDef = setDef.get(k);
                ObjectHolder[] holders;
                AttributeFilter filter;
                long objectId;

                filter = new AttributeFilter(
                  dataSet.getDataSetName(), modelDef.getId(),
                  setDef.getName(), attrDef.getName(), comparator,
                  compareValues);

                // One filter call is made per attribute, so a model with 3 attribute sets of 4
                // attributes each queries the dataset 12 times.
                holders = dataSet.filterObjects(filter);

                for (int m = 0; m < holders.length; m++)
                {
                  // The long ID is boxed to a Long for the TreeSet, which compares by value, not
                  // by identity.
                  objectId = holders[m].getObject().getObjectId();

                  // Is this object already added ?

                  if (foundIds.contains(objectId) == false)
                  {
                    result.add(
                      new ObjectWrapper(dataSet, modelDef, holders[m].
                      getObject()));

                    foundIds.add(objectId);
                  }
                }
              }
            }
          }
        }
    }

    // Store the result in an array.

    ObjectWrapper[] wrappers = (ObjectWrapper[]) result.toArray(
      new ObjectWrapper[0]);
    // Results keep the order of the dataset list, then model definition, then attribute set and
    // attribute. Each object appears under the first attribute that matched it.
    return wrappers;
  }

  /**
   * Runs the search for the entered search text.
   */
  private void runSearch()
  {
    // We need to search for something.

    String searchText;
    // getSearchText trims the text, so text made only of spaces counts as empty and no search is
    // run.
    if ((searchText = finderPanel.getSearchText()).length() > 0)
    {
      CursorManager.setBusyCursor();

      // Any Exception from the search is caught and logged, so the busy cursor below is still
      // cleared.
      try
      {
        // Clear the content of the object inspector.

        objectInspector.getObjectList().clear();

        // Replace the object inspector contents with the results.

        ObjectWrapper[] wrappers = findObjects(searchText);
        objectList.replace(wrappers);
      }
      catch (Exception e)
      {
        Message.printError("ObjectFinder", e, "Error while finding results");
      }

      CursorManager.clearBusyCursor();
    }
    else
    {
      Message.print("ObjectFinder",
        "No comparator selected OR no string to search specified.");
    }
  }

  /**
   * Called for button actions.
   */
  @Override
  public final void actionPerformed(ActionEvent event)
  {
    // The Find button was pressed ?

    if (event.getSource() == finderPanel.getFindButton())
    {
      runSearch();
    }

    // The Clear button was pressed ?

    else if (event.getSource() == finderPanel.getClearButton())
    {
      objectList.clear();
      finderPanel.clearSearchText();
    }

    // The Select button was pressed ?

    else if (event.getSource() == finderPanel.getSelectButton())
    {
      // Is there a selection list ?

      if (selectionList != null)
      {
        ObjectWrapper[] wrappers;

        // Use all objects ?

        if (finderPanel.isAllObjects())
        {
          // This may be an empty array, which is still passed on to the selection list.
          wrappers = objectList.list();
        }
        else
        {
          // If there is no active object, the selection list stays unchanged.
          if (objectList.getActiveObject() == null)
          {
            // Don't do anything.
            return;
          }

          // Use the current active object in the list.

          wrappers = new ObjectWrapper[]
            {
            objectList.getActiveObject()
            };
        }

        // Should we update the selection list ?

        int mode;
        // -1 means no combine toggle is selected, and the selection list is then left untouched.
        if ((mode = finderPanel.getCombineMode()) >= 0)
        {
          selectionList.addObjects(mode, wrappers);
        }
      }
    }
  }

}
