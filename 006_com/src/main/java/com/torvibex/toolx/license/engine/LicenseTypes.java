/*
 * Maps configuration strings of the form name:payload to LicenseType instances. getTypes builds a
 * fresh set of four type objects on every call, choosing the network adapter type or the
 * activation type as the first entry from a boolean setting. getType, stripType and create all
 * scan that set, so their results follow the setting as it currently stands.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.LicenseType;

/**
 * Central repository of the different types
 * of ITK based licenses we have.
 */
public final class LicenseTypes {

    public static final String
    NETWORK_ADAPTER = "networkadapter",
    REGISTRY = "registry",
    ONLINE = "online",
    ACTIVATION = "activation",
    INSTALLER = "installer",
    CONNECT = "connect";

	private LicenseTypes() { }

	/**
	 * Returns true if the system is configured to use the
	 * network adapter license type. Reads the corresponding
	 * setting value.
	 */
	public static boolean isNetworkTypeEnabled() {
		// false is passed as the fallback value, so the activation type is chosen whenever the
		// setting does not yield true.
		return Numbers.getBoolean(Settings.get("system.license.type.network.enable"),false);
	}

	/**
	 * Returns the list of all the types, in their
	 * definition order. Depends on the setting
	 * "system.license.type.network.enable".
	 *
	 * @return A non-null array of 4 elements
	 */
	public static LicenseType[] getTypes() {
		if (isNetworkTypeEnabled()) return new LicenseType[] {
			new TypeNetworkAdapter(),
			new TypeInstaller(),
			new TypeOnline(),
            new TypeConnect()
		};
		else return new LicenseType[] {
					new TypeActivation(),
					new TypeInstaller(),
					new TypeOnline(),
					new TypeConnect()
				};
	}

	/**
	 * Get the matching license type for the given configuration. This
	 * is null if the configuration refers to a license
	 * type unknown to this library, or to a license type that is disabled.
	 */
	public static LicenseType getType( String configuration ) {
		for( LicenseType type : getTypes() ) {
			// The match needs the colon directly after the name and is case-sensitive, so
			// online:abc matches a type named online but onlineX:abc does not. A null
			// configuration throws NullPointerException.
			if (configuration.startsWith(type.getName()+":")) return type;
		}
		// Before returning null, the method lists every name that was tried, so a typo in the
		// prefix can be spotted in the log.
		Message.printWarning("LicenseTypes","Failed to get type of license config '"+configuration
			+"', available types are:");
		for( LicenseType type : getTypes() ) {
			Message.print("LicenseTypes","Type '"+type.getName()+"'");
		}
		return null;
	}

	public static String stripType( String configuration ) {
		LicenseType type = getType(configuration);
		if (type==null) return null;
		// Drops the name: prefix, so online:XYZ gives XYZ. The result is null when no enabled type
		// matches.
		return configuration.substring( (type.getName()+":").length() );
	}

	/**
	 * Returns the license type instance associated
	 * with the given type name.
	 *
	 * @exception IllegalArgumentException If the type name is
	 * unknown.
	 */
	public static LicenseType create( String typeName ) {
		for( LicenseType type : getTypes() ) {
			// Unlike getType, this compares the bare name, ignoring case, with no colon expected.
			if (type.getName().equalsIgnoreCase(typeName)) return type;
		}
		throw new IllegalArgumentException("LicenseTypes : Unknown license type '"+typeName+"'");
	}


}
