/*
 * An application extension that does nothing: its name is "test", every lifecycle, workspace and
 * wizard method is empty, and getComponent has no components, so it serves only as a class name
 * for the registration test to find.
 */
package com.torvibex.app.framework;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.I_Service;

import java.util.Properties;

/**
 * Application extension registered by TestRegistration.
 */
public final class TestAppExtension extends AbstractExtension {
	public String getExtensionName() {
		return "test";
	}

	public void createExtension(Application application, I_Service service, String clientName, String mainKeyWord,
			int userLevel, DataKey dataKey, Properties options) {
	}

	public void openExtension() {
	}

	public void closeExtension() {
	}

	public void saveToWorkspace(String name, DataKey dataKey) {
	}

	public void loadFromWorkspace(String name, DataKey dataKey) {
	}

	public Object getComponent(String name) {
		return null;
	}

	public void activateWizard(String name) {
	}
}
