/*
 * The callback contract of JDSAConfiguration. Each method is called after the change, on the
 * thread that made it, with the configuration lock released. The list editor panels implement it
 * to rebuild their lists.
 */
package com.torvibex.toolx.jdsa;

import com.torvibex.tool.connection.DataSource;
import com.torvibex.tool.connection.DataSourceDriver;

/**
 * Told of the changes of the JDSA configuration.
 */
public interface I_JDSAConfigurationListener
{
	/**
	 * Called once load has replaced both lists, so the getters already return the new contents.
	 */
	void jdsaConfigurationLoaded(JDSAConfiguration config);

	void jdsaDataSourceAdded(JDSAConfiguration config, DataSource ds);

	void jdsaDataSourceDeleted(JDSAConfiguration config, DataSource ds);

	/**
	 * The data source ds1 was replaced by ds2.
	 */
	void jdsaDataSourceUpdated(JDSAConfiguration config, DataSource ds1, DataSource ds2);

	void jdsaDriverAdded(JDSAConfiguration config, DataSourceDriver dd);

	void jdsaDriverDeleted(JDSAConfiguration config, DataSourceDriver dd);

	/**
	 * The driver dd1 was replaced by dd2.
	 */
	void jdsaDriverUpdated(JDSAConfiguration config, DataSourceDriver dd1, DataSourceDriver dd2);
}
