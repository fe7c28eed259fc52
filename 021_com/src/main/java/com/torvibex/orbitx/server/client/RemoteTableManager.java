package com.torvibex.orbitx.server.client;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.table.AttributeTable;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Remote attribute table manager.
 * Keeps one remote table object per table location.
 * 
 */
final class RemoteTableManager implements AttributeTableManager {

   /**
    * Remote data set passed in at construction; it is only handed back through getDataSet here.
    */
   private EOSDataSet eosDataSet;
   /**
    * Holds one RemoteTable per location, matched ignoring case. All access is synchronized on this
    * list.
    */
   private ArrayList  tables;

   // ************************************************************
   // ***** Construction/destruction

   /**
    * Create a RemoteTableManager.
    * 
    * @param eos Remote data set.
    */
   RemoteTableManager(EOSDataSet eos) {
      this.eosDataSet = eos;
      tables = new ArrayList();
   }

   // ************************************************************
   // ***** Methods

   /**
    * Get the remote data set.
    * 
    * @return Remote data set.
    */
   final EOSDataSet getDataSet() {
      return eosDataSet;
   }

   // ************************************************************
   // ***** Location support

   /**
    * Find a specific table given its location.
    * A new remote table is created if none exists yet for this location.
    * 
    * @param tableLocation Table location.
    * @param parameters Parameters for 'open' (unused here).
    * @return Table.
    * @throws Exception if an error occurs.
    */
   public final AttributeTable findTable(String tableLocation, Properties parameters) throws Exception {
      // Search and add run under one lock, so two threads asking for the same new location get the
      // same table rather than two.
      synchronized (tables) {
         Iterator tableIter = tables.iterator();
         while (tableIter.hasNext()) {
            RemoteTable rt = (RemoteTable)tableIter.next();
            // Location match ignores case, so "Roads" and "ROADS" share one table.
            if (rt.getLocation().equalsIgnoreCase(tableLocation))
               return rt;
         }
         // table not found : create it

         AttributeTable at = new RemoteTable(this, tableLocation);
         // A table, once created, stays in the list for the life of this manager.
         tables.add(at);
         return at;
      }
   }

   /**
    * Get a specific table given its location.
    * 
    * @param tableLocation Table location.
    * @param parameters Parameters for 'open' (unused here).
    * @return Table.
    * @throws Exception if an error occurs.
    */
   public final AttributeTable getTable(String tableLocation, Properties parameters) throws Exception {
      // findTable creates a table for an unknown location, so this call also registers a new table
      // on first use.
      AttributeTable at = findTable(tableLocation, parameters);
      if (at == null)
         throw new RuntimeException(
               "RemoteTableManager : Attribute table '" + tableLocation + "' not found");
      else
         return at;
   }

   // ************************************************************
   // ***** I_AttributeContentFactory support

   /**
    * Get attribute sets supporting a given object.
    * 
    * @param object Involved object.
    * @param model Involved model.
    * @param definition Involved attribute set definition.
    * @param attributeNames Optional list of attribute names.
    * @return Attribute sets, or null if none.
    * @throws Exception if an error occurs.
    */
   public final AttributeSet[] getAttributeSets(SpatialInformationObject object, ModelDefinition model,
                                                AttributeSetDefinition definition,
                                                AttributeNameList attributeNames) throws Exception {
      // Shared static logic does the work. Passing this makes it resolve tables through this
      // manager, and so get RemoteTable objects.
      return LocalAttributeTableManager.getAttributeSets(this, object, model, definition, attributeNames);
   }

   /**
    * Set attribute values.
    * 
    * @param object Involved object.
    * @param model Involved model.
    * @param definition Involved attribute set definition.
    * @param attributeSet Existing attribute set.
    * @param attributeNames List of attribute names.
    * @param attributeValues List of attribute values.
    * @throws Exception if an error occurs.
    */
   public final void setAttributeValues(SpatialInformationObject object, ModelDefinition model,
                                        AttributeSetDefinition definition,
                                        AttributeSet attributeSet, String[] attributeNames,
                                        Object[] attributeValues) throws Exception {
      // Same delegation as getAttributeSets, again resolving tables through this manager.
      LocalAttributeTableManager.setAttributeValues(this, object, model, definition,
                                                    attributeSet, attributeNames, attributeValues);
   }

}
