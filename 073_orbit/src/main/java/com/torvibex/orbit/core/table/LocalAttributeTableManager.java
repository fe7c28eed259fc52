package com.torvibex.orbit.core.table;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.engine.table.CachedTable;
import com.torvibex.tool.Classes;
import com.torvibex.tool.exit.ExitManager;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The LocalAttributeTableManager opens attribute tables through the
 * registered attribute table factories and closes them at exit.
 *
 * This implementation is separated from the AttributeTableManager interface so
 * that a new implementation can use convenient method for opening the attribute
 * tables.
 *
 */
public final class LocalAttributeTableManager
    implements AttributeTableManager, ExitManager.Listener
{
	/**
	 * The shared instance of this class.
	 */
	private static LocalAttributeTableManager instance =
	    new LocalAttributeTableManager();

	/**
	 * Array of attribute table factories class names.
	 */
	private static ArrayList<String> factoryClassNames = new ArrayList<String>();

	/**
	 * Array of all opened tables.
	 *
	 * each opened table is made of
	 *  - the factory
	 *  - original table
	 *  - the cached table
	 */
	private ArrayList<OpenedTable> openedTables =
	    new ArrayList<OpenedTable>();

	/**
	 * Creates the manager instance and registers it as an exit listener.
	 */
	private LocalAttributeTableManager()
	{
		// The single instance is created at class initialisation, so loading this class registers
		// exactly one exit listener.
		ExitManager.getExitManager().addListener(this);
	}

	/**
	 * This methods closes all opened tables. This methodis called at
	 * session exit.
	 *
	 * @throws Exception when an error occurs while closing the tables.
	 */
	@Override
	public final void shutdownEvent()
	    throws Exception
	{
		Message.print("LocalAttributeTableManager",
	        "Closing all attribute tables");
		// Closing goes through each table's own factory on the source table, not the cached
		// wrapper. A failure is logged and the loop continues, so every table gets a close
		// attempt. The list is then emptied, so a later findTable opens tables again.
		synchronized(openedTables) {
			for(OpenedTable openedTable : openedTables) {
				AttributeTableFactory factory = openedTable.getFactory();
				AttributeTable sourceTable = openedTable.getSourceTable();
				Message.print("LocalAttributeTableManager",
				    "Closing table '" + sourceTable.getLocation() + "'");
				try {
					factory.closeTable(sourceTable);
				} catch(Exception e) {
					Message.printError("LocalAttributeTableManager", e,
					    "Error while closing table '"
					    + sourceTable.getLocation() + "'");
				}
			}
			openedTables.clear();
		}
	}

	/**
	 * Gets the shared instance of this class.
	 *
	 * @return a local attribute table manager instance.
	 */
	public static AttributeTableManager getInstance()
	{
		return(instance);
	}

	/**
	 * Adds a new attribute table factory to the array of factory classes names.
	 *
	 * @param className the fully qualified name of the factory implementation.
	 */
	public static void addFactory(String className)
	{
		// check the class name
		if(className == null) {
			return;
		}

		// add the factory when it is not already known
		synchronized(factoryClassNames) {
			// Duplicate names are ignored. The comparison is exact and case sensitive.
			if(!factoryClassNames.contains(className)) {
				factoryClassNames.add(className);
			}
		}
	}

	/**
	 * Removes the attribute table factory from the array of factory classes
	 * names.
	 *
	 * @param className the fully qualified name of the factory implementation.
	 */
	public static void removeFactory(String className)
	{
		// check the class name
		if(className == null) {
			return;
		}

		// remove the factory from the array
		synchronized(factoryClassNames) {
			// Tables already opened through this factory stay open and registered; only later
			// opens stop using it.
			factoryClassNames.remove(className);
		}
	}

	/**
	 * Removes all attribute table factories.
	 */
	public static void clearFactories()
	{
		synchronized(factoryClassNames) {
			factoryClassNames.clear();
		}
	}

	/**
	 * Gets the array of attribute table factories classe names.
	 *
	 * @return the array of classe names.
	 */
	public static String[] listFactories()
	{
		synchronized(factoryClassNames) {
			// The copy is taken under the lock so callers can iterate without holding it.
			String[] classNames = factoryClassNames.toArray(new String[] {});
			return(classNames);
		}
	}

	/**
	 * Gets all the attribute table factories.
	 *
	 * This method also initializes the extension manager before loading the
	 * factory classes.
	 *
	 * @return the list of all attribute table factories.
	 */
	public static AttributeTableFactory[] getAllFactories()
	{
		// manage the extensions of the extension path.
		ExtensionManager.initialize();

		// get the attribute table factories.
		ArrayList<AttributeTableFactory> attributeTableFactories =
		    new ArrayList<AttributeTableFactory>();
		String[] classNames = listFactories();
		// New factory instances are created on every call. The instance that opened a table is the
		// one kept in OpenedTable and used to close it.
		for(int index = 0; index < classNames.length; index++) {

			// check the class name.
			String className = Classes.checkClassName(classNames[index]);
			// A class that fails to load or instantiate is logged and skipped, so the result may
			// be shorter than the name list, or empty.
			try {
				Class<AttributeTableFactory> factoryClass =
				    (Class<AttributeTableFactory>)Class.forName(className);
				// Class.newInstance needs an accessible no-argument constructor. The cast is
				// unchecked, so a class that is not an AttributeTableFactory fails here with
				// ClassCastException and is skipped like any load error.
				AttributeTableFactory newFactory = factoryClass.newInstance();
				attributeTableFactories.add(newFactory);

			} catch(Exception e) {
				Message.printError("LocalAttributeTableManager", e,
				    "Error while loading factory class '" + className + "'");
			}
		}

		// return the array
		return(attributeTableFactories.toArray(new AttributeTableFactory[] {}));
	}

	/**
	 * Searches for an existing table by its location and opens the table. The
	 * location is a name that is used to uniquely identify a table. If the
	 * table is not yet opened by the manager, a new table is initialised,
	 * opened and returned.
	 *
	 * @param location the location of the table.
	 * @param properties some properties for opening the table.
	 * @return the table whose location is provided, null when not found.
	 *
	 * @throws Exception when an error occurs while searching the table.
	 */
	@Override
	public final AttributeTable findTable(String location, Properties properties)
	    throws Exception
	{
		// is the table already opened ?
		synchronized(openedTables) {

			// search for the table
			for(OpenedTable openedTable : openedTables) {
				// Locations are matched ignoring case against the cached table, so names that
				// differ only in case share one opened table.
				AttributeTable cachedTable = openedTable.getCachedTable();
				if(!cachedTable.getLocation().equalsIgnoreCase(location)) {
					continue;
				}
				return(cachedTable);
			}

			// not found
			//  -> ask the factories if they can open the table
			AttributeTableFactory[] factories = getAllFactories();
			// The search and the open both run under the openedTables lock, so concurrent calls
			// cannot open the same location twice, but a slow open blocks every other lookup.
			// Factories are tried in registration order, and the first that accepts wins.
			for(AttributeTableFactory factory : factories) {
				if(!factory.canOpenTable(location)) {
					continue;
				}

				// a factory can open the table.
				//  -> open it
				Message.print("LocalAttributeTableManager",
				    "Opening external attribute table '" + location + "'");
				// An exception from openTable propagates, and nothing is registered.
				AttributeTable sourceTable = factory.openTable(location);

				// cache it
				AttributeTable cachedTable =
				    new CachedTable(sourceTable, 15);

				// register the opened table
				openedTables.add(new OpenedTable(factory, sourceTable,
				    cachedTable));

				// Callers always get the cached wrapper. The source table is kept only so it can
				// be closed through its factory.
				return(cachedTable);
			}
			// no factory found
			return(null);
		}
	}

	/**
	 * Gets the table by its location. The location is a name that is used to
	 * uniquely identify a table. If the table is not yet opened by the manager,
	 * a new table is initialised, opened and returned. When the table is not
	 * found, an exception is thrown.
	 *
	 * @param location the location of the table.
	 * @param properties some properties for opening the table.
	 * @return the table whose location is the one provided.
	 *
	 * @throws Exception when an error occurs while getting the table.
	 */
	@Override
	public final AttributeTable getTable(String location, Properties properties)
	    throws Exception
	{
		// get the attribute table whose resource location is provided
		// -> check if the table is already opened.
		AttributeTable table = findTable(location, properties);
		// This turns the null from findTable into an exception, so callers of getTable never see
		// null from this manager.
		if(table == null) {
			throw new RuntimeException(
			    "LocalAttributeTableManager : External attribute table '"
			    + location + "' not found");
		}
		return(table);
	}

	//
	// Static methods shared by attribute table manager implementations
	//

	/**
	 * Creates a join filter : using the join definition and the
	 * original attribute set, it creates a new attribute row filter.
	 *
	 * @param attributeSet the attribute set definition.
	 * @param originalAttributeSet the original attribute set to use.
	 * @param joinDefinition the join definition providing the joined fields.
	 *
	 * @return a new attribute row filter by retrieving the joined field
	 *         values from the attribute set.
	 */
	private static AttributeRowFilter createJoinFilter(
	    AttributeSetDefinition attributeSet, AttributeSet originalAttributeSet,
	    JoinDefinition joinDefinition)
	{
		// create an empty row filter
		String[] columnNames = new String[joinDefinition.getJoinedFieldCount()];
		Object[] columnValues = new Object[columnNames.length];
		for(int index = 0; index < columnValues.length; index++) {
			// get the original attribute name.
			String attributeName = joinDefinition.getJoinedField(index)
			    .getAttributeName();
			int attributeIndex = attributeSet.indexOf(attributeName);
			// A base attribute missing from the set is a configuration error and throws instead of
			// yielding an empty filter.
			if(attributeIndex < 0) {
				throw new RuntimeException(
				    "LocalAttributeTableManager : Join attribute '"
				    + attributeName + "' not found in base table " + attributeSet);
			}

			// get the value of the join field and the column
			// name in the external table.
			columnNames[index] = joinDefinition.getJoinedField(index)
			    .getColumnName();
			columnValues[index] = originalAttributeSet
			    .getRawObject(attributeIndex);
		}
		// There is one rule per joined field, in join order. With zero joined fields, the
		// AttributeRowFilter constructor throws IllegalArgumentException.
		return(new AttributeRowFilter(columnNames, columnValues));
	}

	/**
	 * This method gets a list of attribute rows belonging to a spatial element
	 * and a given attribute set. The returned rows are provided in an array
	 * of attribute sets.
	 *
	 * @param attributeTableManager the attribute table manager.
	 * @param spatialElement the spatial element whose attribute rows are sought.
	 * @param modelDefinition the model definition referencing all possible
	 *        attribute set names.
	 * @param attributeSet the attribute set definition that attribute rows must fit.
	 * @param neededNames the list of the attribute names that should be
	 *        provided in the returned attribute rows.
	 * @return the list of attribute rows with specified names; the list is
	 *         empty when no attributes are provided.
	 *
	 * @throws Exception when an error occurs while reading the rows.
	 */
	public static AttributeSet[] getAttributeSets(
	    AttributeTableManager attributeTableManager,
	    SpatialInformationObject spatialElement, ModelDefinition modelDefinition,
	    AttributeSetDefinition attributeSet, AttributeNameList neededNames)
	    throws Exception
	{
		// check the id of the attribute set
		//  -> 1. check if the attribute set id is a meta attribute set id
		long attributeSetId = attributeSet.getId();
		// Meta ids are tested before the join lookup, so a meta id is never treated as a join.
		if(ModelDefinition.isMetaAttributeSetId(attributeSetId)) {

			// 1. this is a meta attribute
			// -> ask the model definition for the meta attribute sets
			//     of the spatial element.
			return(modelDefinition.getObjectMetaAttributeSets(
			    spatialElement, neededNames));
		}

		//  -> 2. check if the attribute set id is a join id
		JoinDefinition joinDefinition =
		    modelDefinition.findJoinDefinitionId(attributeSetId);
		if(joinDefinition == null) {
			// 2. the attribute set id is a normal id and refers to a set of
			// local attribute rows stored in the object.
			return(spatialElement.filterAttributeSetId(attributeSet.getId()));
		}

		// 3. external attribute row. The external row is filtered
		// depending on a row filter built by using joined fields.

		// get the local attribute set used to create the filter. When there
		// is none, no filter can be created and no row is returned.
		AttributeSetDefinition sourceAttributeSet =
		    modelDefinition.findAttributeSet(
		        joinDefinition.getSourceAttributeSetName());
		if(sourceAttributeSet == null) {
			return(new AttributeSet[] {});
		}

		// create the property names that must be returned.
		//  -> the needed names are joined field names
		AttributeNameList joinNames = new AttributeNameList();
		// The base rows are fetched through the manager again, so the base set may itself be a
		// meta, join or local set.
		joinNames.addJoinDependAttributes(joinDefinition);

		// get the source attribute set from the spatial element
		AttributeSet[] sourceAttributeSets = attributeTableManager
		    .getAttributeSets(
		        spatialElement, modelDefinition, sourceAttributeSet, joinNames);
		if(sourceAttributeSets.length == 0) {
			return(new AttributeSet[] {});
		}

		// get the rows of the source table
		AttributeTable targetTable = attributeTableManager.getTable(
		    joinDefinition.getSourceTableName(), null);
		if(targetTable == null) {
			return(new AttributeSet[] {});
		}

		// get the source rows
		ArrayList<AttributeSet> targetAttributeSets =
		    new ArrayList<AttributeSet>();
		// Each base row runs its own query and the results are appended in order. A target row
		// matched by several base rows therefore appears once for each of them.
		for(AttributeSet sourceAttributeSet2: sourceAttributeSets) {
			RowListIterator.readRows(
			    targetTable.getRows(
			        attributeSet,
			        createJoinFilter(
			            sourceAttributeSet, sourceAttributeSet2, joinDefinition),
			        neededNames),
			    targetAttributeSets, true);
		}
		return(targetAttributeSets.toArray(new AttributeSet[] {}));
	}

	/**
	 * Sets the values of a list of attribute names to a same attribute row.
	 * Every name should reference an existing attribute in the attribute set.
	 *
	 * @param attributeSet the definition of the attribute set of the row.
	 * @param row the attribute row to modify.
	 * @param names the names of every attribute to set.
	 * @param values the new values of attributes.
	 */
	private static void setLocalValues(
	    AttributeSetDefinition attributeSet, AttributeSet row,
	    String[] names, Object[] values)
	{
		// check every attribute name
		for(int index = 0; index < names.length; index++) {

			// check the name
			int attributeIndex = attributeSet.indexOf(names[index]);
			// Every name is checked before any value is set, so an unknown name throws while the
			// row is still unchanged.
			if(attributeIndex < 0) {
				throw new RuntimeException(
				    "LocalAttributeTableManager : Attribute '"
				    + names[index] + "' not found in " + attributeSet);
			}
		}

		// set the row values
		for(int index = 0; index < names.length; index++) {
			// Every name is known to exist here, since the first loop checked it.
			row.setObject(
			    attributeSet, attributeSet.indexOf(names[index]),
			    values[index]);
		}
	}

	/**
	 * Sets the values of a list of attribute names to a same attribute row. The
	 * spatial element identifies the source table of the row. If a join
	 * exists, the row may belong to an external table. The table can be in
	 * read only format, which means the modification is not possible.
	 *
	 * @param attributeTableManager the attribute table manager.
	 * @param spatialElement the spatial element whose attribute set is modified.
	 * @param modelDefinition the model definition referencing all possible
	 *        attribute set names.
	 * @param attributeSet the attribute application row definition.
	 * @param attributeSetRow the attribute row to set.
	 * @param names the names of every attribute to set.
	 * @param values the new values of attributes.
	 *
	 * @throws Exception when an error occurs while setting the attribute row
	 *         values.
	 */
	public static void setAttributeValues(
	    AttributeTableManager attributeTableManager,
	    SpatialInformationObject spatialElement, ModelDefinition modelDefinition,
	    AttributeSetDefinition attributeSet, AttributeSet attributeSetRow,
	    String[] names, Object[] values)
	    throws Exception
	{
		// quick exit
		if(attributeSetRow == null) {
			throw new IllegalArgumentException(
			    "LocalAttributeTableManager : No row for setting attribute values");
		}
		// The length check comes before the empty test, so an empty name list with leftover values
		// still throws.
		if(values.length != names.length) {
			throw new IllegalArgumentException(
			    "LocalAttributeTableManager : The number of values "
			    + values.length + " does not equal the number of names "
			    + names.length);
		}
		// An empty name list means nothing to write. This returns before the meta check, so an
		// empty update on a meta set succeeds.
		if(names.length == 0) {
			return;
		}

		// check the id of the attribute set
		// -> 1. check if the attribute set id is a meta attribute set id
		long attributeSetId = attributeSet.getId();
		if(ModelDefinition.isMetaAttributeSetId(attributeSetId)) {
			// 1. this is a meta attribute
			throw new RuntimeException(
			    "LocalAttributeTableManager : Cannot set the values of meta attributes");
		}
		// -> 2. check if the attribute set id is a join id
		JoinDefinition joinDefinition =
		    modelDefinition.findJoinDefinitionId(attributeSetId);
		if(joinDefinition == null) {

			// 2. the attribute set id is a normal id and refers to a set of
			// local attribute rows.
			setLocalValues(attributeSet, attributeSetRow, names, values);
			return;
		}

		// 3. external attribute row. The external row is filtered on a base
		// attribute table

		// get the local attribute set used to create the filter. There must
		// be base attribute rows to retrieve an external row.
		AttributeSetDefinition baseAttributeSet =
		    modelDefinition.findAttributeSet(
		        joinDefinition.getSourceAttributeSetName());
		// From here every failed precondition throws before a value is written. The local row is
		// then changed before the external updateRows calls, so an exception during those leaves
		// the local row already modified.
		if(baseAttributeSet == null) {
			throw new RuntimeException(
			    "LocalAttributeTableManager : Base attribute table '"
			    + joinDefinition.getSourceAttributeSetName() + "' not found");
		}

		// create the property names that must be returned.
		//  -> the needed names are joined field names
		AttributeNameList joinNames = new AttributeNameList();
		joinNames.addJoinDependAttributes(joinDefinition);

		// get the base attribute row from the spatial element
		AttributeSet[] baseAttributeRows = attributeTableManager
		    .getAttributeSets(
		        spatialElement, modelDefinition, baseAttributeSet, joinNames);
		// With no base row there is no join key, so no target row could be identified.
		if(baseAttributeRows.length == 0) {
			throw new RuntimeException(
			    "LocalAttributeTableManager : No base attribute rows");
		}

		// get the table whose rows are updated
		AttributeTable targetTable = attributeTableManager.getTable(
		    joinDefinition.getSourceTableName(), null);
		if(targetTable == null) {
			throw new RuntimeException("LocalAttributeTableManager : External table '"
			    + joinDefinition.getSourceTableName() + "' not found");
		}

		// target tables can be in read only format
		if(!targetTable.isEditable()) {
			throw new RuntimeException("LocalAttributeTableManager : External table '"
			    + joinDefinition.getSourceTableName() + "' is not editable");
		}

		// set the values of the local attribute row
		setLocalValues(attributeSet, attributeSetRow, names, values);

		// set the values of the target table
		//  -> create a filter for all base attribute rows
		for(AttributeSet baseAttributeRow : baseAttributeRows) {
			// create a target row filter to retrieve the target attribute
			AttributeRowFilter filter = createJoinFilter(
			    baseAttributeSet, baseAttributeRow, joinDefinition);

			// set the values
			targetTable.updateRows(filter, names, values);
		}
	}

	/**
	 * Gets a list of attribute rows belonging to a spatial element and a
	 * given attribute set. The returned rows are provided in an array of
	 * attribute sets.
	 *
	 * @param spatialElement the spatial element whose attribute rows are sought.
	 * @param modelDefinition the model definition referencing all possible
	 *        attribute set names.
	 * @param attributeSet the attribute set definition that attribute rows must fit.
	 * @param neededNames the list of the attribute names that should be
	 *        provided in the returned attribute rows.
	 * @return the list of attribute rows with specified names; the list is empty
	 *         when no attributes are provided.
	 *
	 * @throws Exception when an error occurs while reading the rows.
	 */
	@Override
	public final AttributeSet[] getAttributeSets(
	    SpatialInformationObject spatialElement, ModelDefinition modelDefinition,
	    AttributeSetDefinition attributeSet, AttributeNameList neededNames)
	    throws Exception
	{
		// This passes the manager itself, so join lookups recurse through the same instance and
		// its opened tables.
		return(getAttributeSets(
		    this, spatialElement, modelDefinition, attributeSet, neededNames));
	}

	/**
	 * Sets the values of specified attributes for a given attribute row. If the
	 * attribute table is read-only, an exception is thrown. The
	 * spatial element identifies the source of the attribute values.
	 *
	 * @param spatialElement the spatial element whose attributes are updated.
	 * @param modelDefinition the model definition.
	 * @param attributeSet the definition of the attribute set of the row.
	 * @param row the attribute row to update.
	 * @param attributeNames the names of the attributes to update.
	 * @param values the new values to set for the specified attributes.
	 *
	 * @throws Exception when an error occurs while setting the attribute values.
	 */
	@Override
	public final void setAttributeValues(
	    SpatialInformationObject spatialElement, ModelDefinition modelDefinition,
	    AttributeSetDefinition attributeSet, AttributeSet row,
	    String[] attributeNames, Object[] values)
	    throws Exception
	{
		setAttributeValues(
		    this, spatialElement, modelDefinition,
		    attributeSet, row, attributeNames, values);
	}

}
