/*
 * Checks end to end that the report client is registered and usable as an application extension.
 * The test starts the tool environment in automated mode with a temporary system path, initializes
 * the extensions and expects the ReportClient class name among the app extensions. It then builds
 * the client by reflection and calls create, open, export and close in that order. The application
 * is a proxy whose every method returns null. The language property passed to createExtension must
 * come back through Settings.
 */
package com.torvibex.app.ext.report;

import com.torvibex.app.ext.report.model.Report;
import com.torvibex.app.ext.report.publics.I_ReportClient;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The report client registered from the module's extensions.ini and created in an application
 * (the desktop program's part is handed in here by a proxy).
 */
class ReportClientTest {

	/**
	 * One directory is shared by the whole class and serves as the system path; JUnit creates and
	 * removes it.
	 */
	@TempDir
	static File directory;

	@Test
	void createsTheReportClient() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(ReportClient.class.getName()));
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> null);
		AppExtension extension = (AppExtension) Class.forName(ReportClient.class.getName()).getDeclaredConstructor().newInstance();
		Properties language = new Properties();
		language.setProperty("report.title", "Report");
		extension.createExtension(application, null, "report", "", 0, null, language);
		extension.openExtension();
		assertEquals("ext_report", extension.getExtensionName());
		assertEquals("Report", Settings.getLanguage("report.title", null));
		((I_ReportClient) extension).exportTemp(new Report(), "html");
		extension.closeExtension();
	}
}
