/*
 * Resource loader registered under the name driver_standard, opening classpath streams for the
 * standard drivers module.
 */
package module_driver_standard;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

	public ModuleResources() {
		super( "driver_standard" );
	}



	// ----------------------
	// --- GETTER METHODS ---
	// ----------------------

	public final InputStream getResourceAsStream( String aResourceName ) {
		// A name without a leading slash resolves against this class's package, and a missing
		// resource gives null.
		return getClass().getResourceAsStream( aResourceName );
	}

	/**
	 * Names resolve under a fixed classpath folder, so "a.png" becomes
	 * "/resources_driver_standard/image/a.png".
	 */
	public final InputStream getImageResource( String aResourceName ) {
		final String RESOURCE_PATH = "/resources_driver_standard/image/";
		return getResourceAsStream( RESOURCE_PATH + aResourceName );
	}


}
