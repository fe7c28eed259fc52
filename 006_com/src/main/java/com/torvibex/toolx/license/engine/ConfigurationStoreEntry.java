package com.torvibex.toolx.license.engine;

/**
 * Entry for a license configuration.
 */
public final class ConfigurationStoreEntry {
	/** id . */
	private String configurationStoreId;
	
	/** license type. */
	private String type;
	
	/** configuration. */
	private String configuration;

	/**
	 * Constructor.
	 * @param configurationStoreId entry identifier.
	 * @param type entry type.
	 * @param configuration the configuration.
	 */
	protected ConfigurationStoreEntry (String configurationStoreId, String type, String configuration) {
		// The class is final and the constructor protected, so only this package can create
		// entries. Fields are never changed after construction. When read from the file, type
		// holds LicenseType.getName().
		this.configurationStoreId = configurationStoreId;
		this.type = type;
		this.configuration = configuration;
		}

	/**
	 * Return the configurationStoreId.
	 * @return the configurationStoreId
	 */
	public final String getConfigurationStoreId () {
		return (this.configurationStoreId);
		}

	/**
	 * Return the type.
	 * @return the type.
	 */
	public final String getType () {
		return (this.type);
		}

	/**
	 * Return the configuration.
	 * @return the configuration
	 */
	public final String getConfiguration () {
		return (this.configuration);
		}

	/**
	 * Return a string representation of the object.
	 * @return string representation of the object.
	 */
	@Override
	public final String toString () {
		return("[ConfigurationStoreEntry:id='" + this.configurationStoreId + "'," +
			"type='" + this.type + "',"  +
			"configuration='" + this.configuration + "']");
		}
	}
