/*
 * Adds the JDBC factory to ConnectionManager by class name on register and removes it by the same
 * name on unregister.
 */
package com.torvibex.tool.connection;

import com.torvibex.tool.extension.Extension;

/**
 * Registers the JDBC connection factory with the ConnectionManager.
 */
public final class ConnectionExtension implements Extension {

	public String getDescription() {
		return "JDBC database connections";
	}

	public void register() {
		ConnectionManager.addFactory(JDBCConnectionFactory.class.getName());
	}

	public void unregister() {
		ConnectionManager.removeFactory(JDBCConnectionFactory.class.getName());
	}

}
