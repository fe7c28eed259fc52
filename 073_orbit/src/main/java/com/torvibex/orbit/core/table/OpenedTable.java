package com.torvibex.orbit.core.table;

/**
 * The OpenedTable class is not a public class. It just describes what are
 * opened tables for the LocalAttributeTableManager class.
 *
 */
final class OpenedTable
{
	/**
	 * The attribute table factory that can process the table type.
	 */
	private AttributeTableFactory factory;

	/**
	 * The source table (not cached table).
	 */
	private AttributeTable sourceTable;

	/**
	 * The table which is referenced by the manager.
	 */
	private AttributeTable cachedTable;

	/**
	 * Creates a new opened table.
	 *
	 * @param factory the factory that can process the table type.
	 * @param sourceTable the original table as returned by the factory.
	 * @param cachedTable the table which is referenced by the manager (it is
	 *          a cached table).
	 */
	OpenedTable(
	    AttributeTableFactory factory, AttributeTable sourceTable,
	    AttributeTable cachedTable)
	{
		// set values
		this.factory = factory;
		// All three references are expected to be non-null, because findTable and shutdownEvent
		// dereference them without checks.
		this.sourceTable = sourceTable;
		this.cachedTable = cachedTable;
	}

	/**
	 * Gets the factory that can process the table type.
	 *
	 * @return the factory that can process the table type.
	 */
	final AttributeTableFactory getFactory()
	{
		return(factory);
	}

	/**
	 * Gets the source table.
	 *
	 * @return the source table.
	 */
	final AttributeTable getSourceTable()
	{
		// This is used only for closing through the factory; callers of the manager receive the
		// cached table instead.
		return(sourceTable);
	}

	/**
	 * Gets the cached table.
	 *
	 * @return the cached table.
	 */
	final AttributeTable getCachedTable()
	{
		// Its location is the key findTable matches, ignoring case.
		return(cachedTable);
	}

}
