/*
 * Boots the framework in automated mode on a temporary system path and checks that extension
 * registration lists the catalog extension. It then builds the extension reflectively and creates
 * it in an application proxy whose every method returns null. Creation must throw, and the
 * exception message must carry the expected code. Finally the two CatalogRequests calls, given a
 * null server, must both return null.
 */
package com.torvibex.app.ext.catalog;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The catalog extension registered from the module's extensions.ini and created in an application
 * (handed in by a proxy): it asks for the catalog licence, which is refused here, so it is not
 * created. Without a catalog server (the desktop passes no service) its server calls give nothing.
 */
class CatalogExtensionTest {

	/**
	 * Static, so JUnit shares one temporary folder across the class; it serves as the system path
	 * for Start.init and as the extension directory.
	 */
	@TempDir
	static File directory;

	@Test
	void refusesWithoutTheLicence() throws Exception {
		// The framework is started before the extensions are initialized, and the registration
		// assertion below relies on both having run.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(CatalogExtension.class.getName()));

		// Every call on this proxy returns null, which only works for methods with object return
		// types; a primitive return type would make the call throw.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> null);
		// Built from the registered class name through its no-argument constructor, which the
		// class therefore must have.
		AppExtension extension = (AppExtension) Class.forName(CatalogExtension.class.getName()).getDeclaredConstructor().newInstance();
		Exception refused = assertThrows(Exception.class,
			() -> extension.createExtension(application, null, "catalog", directory.getPath(), 0, null, new Properties()));
		// The refusal is recognised only by this number appearing in the message; an exception
		// without it fails the test.
		assertTrue(refused.getMessage().contains("263"));

		// A null server is passed first, and both requests are expected to give null instead of
		// throwing.
		assertNull(CatalogRequests.getContents(null, "user", "catalog_resources", null, null, null, true));
		assertNull(CatalogRequests.addContent(null, "user", "catalog_resources", new File(directory, "roads.shp").getPath(), "roads"));
	}
}
