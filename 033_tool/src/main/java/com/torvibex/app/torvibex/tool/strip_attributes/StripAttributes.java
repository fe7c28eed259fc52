/*
 * Rewrites datasets so that chosen attributes are retained or removed through FilterAttributes
 * modifications, driven by an options map keyed by the OPTION_ constants.
 * filterAttributesInSourceDirectory opens one client and passes every .ovf file, then every .ovt
 * file, listed under a directory to filterDataSetAttributes. That method picks attribute names by
 * a string match and calls filterAttributeSet once per attribute set. filterAttributeSet streams
 * the source through a ModifiedDataSet into a target file and copies a sibling .ord file.
 * stripAttributesInSourceFile instead takes an explicit name list, gathers one modification per
 * attribute set into a single list, writes one destination file, and copies .ord and .olg
 * siblings. Errors are logged through Message rather than thrown.
 */
package com.torvibex.app.torvibex.tool.strip_attributes;

import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.dataset.WrapperStreamDataSet;
import com.torvibex.orbit.core.dataset.modify.FilterAttributes;
import com.torvibex.orbit.core.dataset.modify.ModificationList;
import com.torvibex.orbit.core.dataset.modify.ModifiedDataSet;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class StripAttributes {
  /**
   * Keys into the options map. Values are read by string concatenation, so a Boolean, a String or
   * a missing entry can all be passed to Numbers, with a default given at each read.
   */
  protected static final String OPTION_RETAIN_OR_REMOVE = "RetainOrRemove";
  protected static final String OPTION_OVERWRITE_FILE = "OverwriteFile";
  protected static final String OPTION_FILTER_TYPE = "FilterType";
  protected static final String OPTION_FILTER_VALUE = "FilterValue";
  /**
   * Codes for OPTION_FILTER_TYPE, compared in filterDataSetAttributes. Any other value matches no
   * names, so that set's FilterAttributes receives an empty array.
   */
  protected static final int FILTER_TYPE_STARTS_WITH = 0;
  protected static final int FILTER_TYPE_ENDS_WITH = 1;
  protected static final int FILTER_TYPE_CONTAINS = 2;
  protected static final int FILTER_TYPE_EQUALS = 3;
  
  /**
   * Filter attribute set.
   * 
   * @param dataSetName DataSet name
   * @param modelId Model id
   * @param attributeSetName Attribute set name
   * @param attributeNames Attribute names
   * @param options Options
   */
  private static void filterAttributeSet(String dataSetName, long modelId, String attributeSetName,
                                         String[] attributeNames, Map<String, Object> options) {
    try {
      Message.print("StripAttributes", "Filter attribute set from model '" + modelId +
                                       "', atttribute set '" + attributeSetName + "' and attribute names : ");
      for (int i = 0; i < attributeNames.length; i++) {
        Message.print("StripAttributes", " " + (i + 1) + ") Attribute name = " + attributeNames[i]);
      }
      
      ModificationList modificationList = new ModificationList();
      
      // Retain or remove attributes?
      boolean retainOrRemove = Numbers.getBoolean("" + options.get(OPTION_RETAIN_OR_REMOVE), true);
      Message.print("StripAttributes", "Retain or remove attributes? " + retainOrRemove);
      
      // Holds exactly one modification, so each call rewrites the file for a single attribute set.
      // When the option is missing, retainOrRemove defaults to true.
      modificationList.add(new FilterAttributes(modelId, attributeSetName, attributeNames, retainOrRemove));
      
      // Overwrite file?
      boolean overwriteFile = Numbers.getBoolean("" + options.get(OPTION_OVERWRITE_FILE), false);
      Message.print("StripAttributes", "Overwrite file? " + overwriteFile);
      
      File dataSetFile = new File(dataSetName);
      File destinationDataSetFile = null;
      // With overwrite set, the target is the same absolute path the source is read from.
      if (overwriteFile) {
        destinationDataSetFile = new File(dataSetFile.getAbsolutePath());
      } else {
        // Otherwise the target is a sibling file named from split3 parts 1 and 2 with
        // _filter_attributes between them. For example, if those parts are data and .ovf, the
        // target is data_filter_attributes.ovf in the source's folder.
        String[] pathPartNames = Files.split3(dataSetFile.getAbsolutePath());
        String fileName = pathPartNames[1] + "_filter_attributes" + pathPartNames[2];
        destinationDataSetFile = new File(dataSetFile.getParentFile(), fileName);
      }
      
      // A fresh stream opened outside any client; ModifiedDataSet wraps it with the modification
      // list for writeDataSet.
      StreamDataSet sourceDataSet = OrbitClientFactory.openDataSet(dataSetFile.getPath());
      ModifiedDataSet modifiedDataSet = new ModifiedDataSet(sourceDataSet, modificationList);
      StatusList statusList = OrbitClientFactory.writeDataSet(destinationDataSetFile.getPath(), new WrapperStreamDataSet(modifiedDataSet));
      // An empty status list counts as success. In both cases the datasets are closed and the .ord
      // copy below still runs.
      if (statusList.size() == 0) {
        Message.print("StripAttributes", "Creating target dataset is successfully");
      } else {
        Message.printError("StripAttributes", "Error while creating target dataset");
      }
      modifiedDataSet.close();
      sourceDataSet.close();
      
      // The .ord sibling is copied only when the target has none. On an overwrite run, where both
      // paths are equal, the existing file is left as it is.
      File sourceOrdFile = new File(Files.replaceExtension(dataSetFile.getAbsolutePath(), "ord"));
      if (sourceOrdFile.exists()) {
        File destinationOrdFile = new File(Files.replaceExtension(destinationDataSetFile.getAbsolutePath(), "ord"));
        if (!destinationOrdFile.exists()) {
          Files.copyFile(sourceOrdFile, destinationOrdFile, null);
        }
      }
      
    } catch (Exception exception) {
      // Failures are logged and swallowed, so filterDataSetAttributes moves on to the next
      // attribute set.
      Message.printError("StripAttributes", exception, "Error while filter attribute set");
    }
  }
  
  /**
   * Filter attributes.
   * 
   * @param orbitClient TorviBex client
   * @param dataSetName DataSet name
   * @param options Options
   */
  private static void filterDataSetAttributes(I_OrbitClient orbitClient, String dataSetName, Map<String, Object> options) {
    try {
      Message.print("StripAttributes", "Filter attributes : " + dataSetName);
      
      // The client's dataset is used only to read model definitions; the rewriting goes through
      // filterAttributeSet's own stream. A null result skips the file silently.
      I_DataSet dataSet = orbitClient.openDataSet(dataSetName);
      if (dataSet != null) {
        // After the first pass, later passes rewrite that pass's output in place.
        String passDataSetName = dataSetName;
        Map<String, Object> passOptions = options;
        ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
        for (int i = 0; i < modelDefinitions.length; i++) {
          ModelDefinition modelDefinition = modelDefinitions[i];
          for (int j = 0; j < modelDefinition.getAttributeSetCount(); j++) {
            AttributeSetDefinition attributeSet = modelDefinition.getAttributeSet(j);
            
            // Filter type and value are reread for every attribute set. A missing type defaults to
            // 0, which is starts-with.
            int filterType = Numbers.getInteger("" + options.get("FilterType"), 0);
            Message.print("StripAttributes", "Filter type = " + filterType);
            String filterValue = (String)options.get("FilterValue");
            Message.print("StripAttributes", "Filter value = " + filterValue);
            
            // Matching is case-sensitive. For example, type 2 with value tmp picks tmpA and xtmp
            // but not TMP.
            ArrayList<String> attributeNames = new ArrayList<String>();
            for (int k = 0; k < attributeSet.size(); k++) {
              AttributeDefinition attribute = attributeSet.get(k);
              String attributeName = attribute.getName();
              
              if (filterType == FILTER_TYPE_STARTS_WITH) {
                if (attributeName.startsWith(filterValue)) {
                  attributeNames.add(attributeName);
                }
              } else if (filterType == FILTER_TYPE_ENDS_WITH) {
                if (attributeName.endsWith(filterValue)) {
                  attributeNames.add(attributeName);
                }
              } else if (filterType == FILTER_TYPE_CONTAINS) {
                if (attributeName.contains(filterValue)) {
                  attributeNames.add(attributeName);
                }
              } else if (filterType == FILTER_TYPE_EQUALS) {
                if (attributeName.equals(filterValue)) {
                  attributeNames.add(attributeName);
                }
              }
            }
            
            // The first call reads the original file, and the options decide whether it is
            // overwritten or a _filter_attributes copy is written.
            filterAttributeSet(passDataSetName, modelDefinition.getId(), attributeSet.getName(), attributeNames.toArray(new String[0]), passOptions);
            // When the first pass wrote a copy, later passes must edit that copy. Otherwise each
            // pass would start again from the unfiltered original, and only the last set's filter
            // would survive. So the name switches to the same copy path that filterAttributeSet
            // built, and a copied options map forces overwrite while the caller's map stays
            // untouched. After the switch this condition is false, so it runs at most once per
            // file.
            if (!Numbers.getBoolean("" + passOptions.get(OPTION_OVERWRITE_FILE), false)) {
              String[] pathPartNames = Files.split3(new File(dataSetName).getAbsolutePath());
              String fileName = pathPartNames[1] + "_filter_attributes" + pathPartNames[2];
              passDataSetName = new File(new File(dataSetName).getParentFile(), fileName).getPath();
              passOptions = new HashMap<String, Object>(options);
              passOptions.put(OPTION_OVERWRITE_FILE, Boolean.TRUE);
            }
          }
        }
        
        // Closed by the name it was opened with, and only when opening returned a dataset.
        orbitClient.closeDataSet(dataSetName);
      }
    } catch (Exception exception) {
      Message.printError("StripAttributes", exception, "Error while filter attributes");
    }
  }
  
  /**
   * Filter attributes in source directory.
   * 
   * @param sourceDirectory Source directory
   * @param options Options
   */
  public static void filterAttributesInSourceDirectory(File sourceDirectory, Map<String, Object> options) {
    try {
      // One client serves every file; it is opened before both loops and closed after them.
      I_OrbitClient orbitClient = OrbitClientFactory.create();
      orbitClient.open();
      
      // All .ovf files are processed before any .ovt file is listed.
      String[] ovfFileNames = Files.listFiles(sourceDirectory, "*.ovf", true);
      for (int i = 0; i < ovfFileNames.length; i++) {
        filterDataSetAttributes(orbitClient, ovfFileNames[i], options);
      }
      
      String[] ovtFileNames = Files.listFiles(sourceDirectory, "*.ovt", true);
      for (int i = 0; i < ovtFileNames.length; i++) {
        filterDataSetAttributes(orbitClient, ovtFileNames[i], options);
      }
      
      orbitClient.close();
    } catch (Exception exception) {
      Message.printError("StripAttributes", exception, "Error while filter attributes in source directory");
    }
    
  }
  
  /**
   * Strip attributes in source file.
   * 
   * @param sourceFile Source file
   * @param destinationFile Destination file
   * @param attributes Attribute names
   * @param options Options
   */
  public static void stripAttributesInSourceFile(File sourceFile, File destinationFile, 
                                                 ArrayList<String> attributes, Map<String, Object> options) {
    try {
      Message.print("StripAttributes", "Strip attributes");
      
      String sourceDataSetName = sourceFile.getAbsolutePath();
      Message.print("StripAttributes", "Source file : " + sourceDataSetName);
      
      String destinationDataSetName = destinationFile.getAbsolutePath();
      Message.print("StripAttributes", "Target file : " + destinationDataSetName);
            
      // Retain or remove attributes?
      boolean retainOrRemove = Numbers.getBoolean("" + options.get(OPTION_RETAIN_OR_REMOVE), true);
      Message.print("StripAttributes", "Retain or remove attributes? " + retainOrRemove);
      
      // Unlike filterDataSetAttributes, every attribute set's modification goes into this one
      // list, and the destination is written once.
      ModificationList modificationList = new ModificationList();
      
      I_OrbitClient orbitClient = OrbitClientFactory.create();
      orbitClient.open();
      
      I_DataSet dataSet = orbitClient.openDataSet(sourceDataSetName);
      if (dataSet != null) {
        ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
        for (int i = 0; i < modelDefinitions.length; i++) {
          ModelDefinition modelDefinition = modelDefinitions[i];
          for (int j = 0; j < modelDefinition.getAttributeSetCount(); j++) {
            AttributeSetDefinition attributeSet = modelDefinition.getAttributeSet(j);
            
            // Keeps only names that appear both in the set and in the caller's list. For example,
            // attributes a and c against a set holding a and b yields just a. A set with no match
            // still gets a FilterAttributes entry with an empty array.
            ArrayList<String> attributeNames = new ArrayList<String>();
            for (int k = 0; k < attributeSet.size(); k++) {
              AttributeDefinition attribute = attributeSet.get(k);
              String attributeName = attribute.getName();
              
              if (attributes.contains(attributeName)) {
                attributeNames.add(attributeName);
              }
            }
            
            modificationList.add(new FilterAttributes(modelDefinition.getId(), attributeSet.getName(),
                                                      attributeNames.toArray(new String[0]), retainOrRemove));
          }
        }
        
        // A second, separate open of the same file supplies the records, while the client's
        // dataset stays open until after the write.
        I_DataSet sourceDataSet = OrbitClientFactory.openDataSet(sourceDataSetName);
        ModifiedDataSet modifiedDataSet = new ModifiedDataSet(sourceDataSet, modificationList);
        StatusList statusList = OrbitClientFactory.writeDataSet(destinationDataSetName, new WrapperStreamDataSet(modifiedDataSet));
        // An empty status list counts as success; either way the wrapper is closed and the client
        // dataset released.
        if (statusList.size() == 0) {
          Message.print("StripAttributes", "Creating target dataset is successfully");
        } else {
          Message.printError("StripAttributes", "Error while creating target dataset");
        }
        modifiedDataSet.close();
        
        orbitClient.closeDataSet(sourceDataSetName);
      }
      
      orbitClient.close();
      
      // Sibling .ord and .olg files are copied after the client is closed, and only when the
      // destination has none yet. This step runs even when the source dataset could not be opened.
      File sourceOrdFile = new File(Files.replaceExtension(sourceDataSetName, "ord"));
      if (sourceOrdFile.exists()) {
        File destinationOrdFile = new File(Files.replaceExtension(destinationDataSetName, "ord"));
        if (!destinationOrdFile.exists()) {
          Files.copyFile(sourceOrdFile, destinationOrdFile, null);
        }
      }
      
      File sourceOlgFile = new File(Files.replaceExtension(sourceDataSetName, "olg"));
      if (sourceOlgFile.exists()) {
        File destinationOlgFile = new File(Files.replaceExtension(destinationDataSetName, "olg"));
        if (!destinationOlgFile.exists()) {
          Files.copyFile(sourceOlgFile, destinationOlgFile, null);
        }
      }
    } catch (Exception exception) {
      // Any failure is only logged, and nothing is reported back to the caller.
      Message.printError("StripAttributes", exception, "Error while strip attributes in source file");
    }
  }
}
