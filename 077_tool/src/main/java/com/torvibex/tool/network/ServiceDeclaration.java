/*
 * Holds one service declaration that never changes after construction. The only logic turns the
 * start parameter texts into Properties.
 */
package com.torvibex.tool.network;

import com.torvibex.tool.datakey.DataKey;

import java.io.File;
import java.util.Properties;

/**
 * Declaration of a service of a service container: its name, the class of its provider, its start
 * parameters ("name:value" texts), its configuration key and its home directory.
 */
public final class ServiceDeclaration {

	private final String name;
	private final String className;
	private final String[] startParameters;
	private final DataKey configuration;
	private final File homeDirectory;

	public ServiceDeclaration(String name, String className, String[] startParameters, DataKey configuration, File homeDirectory) {
		this.name = name;
		this.className = className;
		// Null parameters become an empty array, so getStartParameters and getStartProperties
		// never return or iterate null.
		this.startParameters = startParameters == null ? new String[0] : startParameters;
		this.configuration = configuration;
		this.homeDirectory = homeDirectory;
	}

	public String getName() {
		return name;
	}

	/* Class of the service provider */
	public String getClassName() {
		return className;
	}

	public String[] getStartParameters() {
		return startParameters;
	}

	/* The start parameters as properties: each "name:value" text gives a property */
	public Properties getStartProperties() {
		Properties p = new Properties();
		for (String s : startParameters) {
			int i = s.indexOf(':');
			if (i < 0)
				p.setProperty(s.trim(), "");
			else
				p.setProperty(s.substring(0, i).trim(), s.substring(i + 1).trim());
		}
		return p;
	}

	public DataKey getConfiguration() {
		return configuration;
	}

	public File getHomeDirectory() {
		return homeDirectory;
	}

}
