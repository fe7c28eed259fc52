/**
 * Declares the module that exports the database, license, login, storage, user and workspace
 * service packages. It relies on the desktop and SQL modules plus the core tool, toolx and license
 * modules.
 */
module core.appservices {
	requires java.desktop;
	requires java.sql;
	requires core.tool;
	requires core.toolx;
	requires core.license;

	exports module_core_appservices;
	
	exports com.torvibex.services.database;
	exports com.torvibex.services.database.publics;
	exports com.torvibex.services.database.request;
	exports com.torvibex.services.license;
	exports com.torvibex.services.license.client;
	exports com.torvibex.services.license.publics;
	exports com.torvibex.services.license.request;
	exports com.torvibex.services.login;
	exports com.torvibex.services.login.client;
	exports com.torvibex.services.login.model;
	exports com.torvibex.services.login.publics;
	exports com.torvibex.services.login.request;
	exports com.torvibex.services.storage;
	exports com.torvibex.services.user;
	exports com.torvibex.services.user.admin;
	exports com.torvibex.services.user.model;
	exports com.torvibex.services.user.publics;
	exports com.torvibex.services.user.request;
	exports com.torvibex.services.workspace;
	exports com.torvibex.services.workspace.admin;
	exports com.torvibex.services.workspace.model;
	exports com.torvibex.services.workspace.publics;
	exports com.torvibex.services.workspace.request;
	
	// Registers ModuleResources as this module's implementation of ResourceLoader, so a
	// ServiceLoader lookup for ResourceLoader can find it.
	provides com.torvibex.tool.resource.ResourceLoader with module_core_appservices.ModuleResources;

}
