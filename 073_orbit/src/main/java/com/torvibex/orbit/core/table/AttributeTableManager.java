package com.torvibex.orbit.core.table;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;

import java.util.Properties;

/**
 * The AttributeTableManager interface manages attribute tables. The table
 * location is a name identifying the table. AttributeTableFactory
 * implementations provide the interpretation of location names.
 *
 */
public interface AttributeTableManager
{
	/**
	 * Searches for an existing table by its location and opens the table. The
	 * location is a name that is used to uniquely identify a table. If the
	 * table is not yet opened by the manager, a new table is initialised,
	 * opened and returned.
	 *
	 * @param location the location of the table.
	 * @param properties some properties for opening the table.
	 * @return the table whose name is the same as the given location,
	 *            null when not found.
	 *
	 * @throws Exception when an error occurs while searching the table.
	 */
	AttributeTable findTable(String location, Properties properties)
	    throws Exception;

	/**
	 * Gets the table by its location. The location is a name that is used to
	 * uniquely identify a table. If the table is not yet opened by the manager,
	 * a new table is initialised, opened and returned. When the table is not
	 * found, an exception is thrown.
	 *
	 * @param location the location of the table.
	 * @param properties some properties for opening the table.
	 * @return the table whose name is the same as the given location.
	 *
	 * @throws Exception when an error occurs while getting the table.
	 */
	AttributeTable getTable(String location, Properties properties)
	    throws Exception;

	/**
	 * Gets a list of attribute rows belonging to a spatial element and a
	 * given attribute set. The returned rows are provided in an array of
	 * attribute sets.
	 *
	 * @param spatialElement the spatial element whose attribute rows are sought.
	 * @param modelDefinition the model definition referencing all possible
	 *        attribute set names.
	 * @param attributeSet the attribute set definition that attribute rows
	 *        must fit.
	 * @param neededNames the list of the attribute names that should be
	 *        provided in the returned attribute rows.
	 * @return the list of attribute rows with specified names; the list is
	 *            empty when no attributes are provided.
	 *
	 * @throws Exception when an error occurs while reading the rows.
	 */
	AttributeSet[] getAttributeSets(
	    SpatialInformationObject spatialElement, ModelDefinition modelDefinition,
	    AttributeSetDefinition attributeSet, AttributeNameList neededNames)
	    throws Exception;

	/**
	 * Sets the values of specified attributes for a given attribute row. The
	 * spatial element identifies the source of the attribute values.
	 *
	 * @param spatialElement the spatial element whose attributes are updated.
	 * @param modelDefinition the model definition.
	 * @param attributeSet the definition of the attribute set of the row.
	 * @param row the attribute row to update.
	 * @param attributeNames the names of the attributes to update.
	 * @param values the new values to set for the specified attributes.
	 *
	 * @throws Exception when an error occurs while setting the attribute
	 *         values.
	 */
	void setAttributeValues(
	    SpatialInformationObject spatialElement, ModelDefinition modelDefinition,
	    AttributeSetDefinition attributeSet, AttributeSet row,
	    String[] attributeNames, Object[] values)
	    throws Exception;

}
