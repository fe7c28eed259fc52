/*
 * Resolves the configured mapping type once when the object is built and then derives from it
 * descriptions, package and workspace names, language keys, icons and a project-file check. The
 * constructor stores one of five lowercase values: "mobile", "uas", "indoor", "oblique" or
 * "terrestrial". It uses "mobile" when the configuration is null, has no 'Mapping.Type' child or
 * holds an unrecognized value. Because the stored value is always one of these exact lowercase
 * strings, the later methods compare it with case-sensitive equals, and their final else branches
 * handle "mobile".
 */
package com.torvibex.app.ext.mapping;

import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.ImageResource;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

/**
 * Manager used to manage the current mapping.
 * It initializes the mapping with the mapping type read from the 'Mapping.Type' configuration key.
 * This mapping type can be "mobile", "uas", "indoor", "oblique" or "terrestrial".
 * The default mapping type is "mobile", also used when the configured mapping type is missing or unknown.
 * 
 * It provides various methods to get the mapping datas, ...
 *
 */
public final class MappingManager {

	/**
	 * Declares the same queries as the MappingManager instance methods of the same names.
	 */
	public interface Context {
		String getMappingType();
		String getMappingDescription();
		String getPackageName();
		boolean isMobileMapping();
		boolean isUASMapping();
		boolean isIndoorMapping();
		boolean isObliqueMapping();
		boolean isTerrestrialMapping();
		String getMappingLanguage(String code, String defaultLabel);
		javax.swing.ImageIcon getMappingIcon(String code, String defaultIcon);
		boolean checkMappingType(java.io.File file);
	}

	/**
	 * The current mapping type
	 */
	private String mappingType;

	/**
	 * Initialize the extension with the mapping type
	 */
	public MappingManager(DataKey dataKey) {

		String mappingType = null;
		// Each fallback path logs a warning and picks "mobile".
		if (dataKey == null) {

            Message.printWarning("MappingManager", "No mapping extension configuration");
            mappingType = "mobile";
        } 
		else {
			
			DataKey dataKeyChild = dataKey.getChild("Mapping.Type");
			if(dataKeyChild == null) {

				Message.printWarning("MappingManager", "No 'Mapping Type' configuration");
				mappingType = "mobile";
			}
			else {

				String mappingTypeSetting = dataKeyChild.getValue();
				Message.print("MappingManager", "'Mapping Type' configuration is '"+mappingTypeSetting+"'");

				// Matching ignores case, but the stored value is the lowercase literal; for
				// example "UAS" becomes "uas", and "aerial" falls through to "mobile".
				if(mappingTypeSetting.equalsIgnoreCase("mobile"))
					mappingType = "mobile";	// Mobile (default)
				else if(mappingTypeSetting.equalsIgnoreCase("uas"))
					mappingType = "uas";	// UAS
				else if(mappingTypeSetting.equalsIgnoreCase("indoor"))
					mappingType = "indoor";	// Indoor
				else if(mappingTypeSetting.equalsIgnoreCase("oblique"))
					mappingType = "oblique";	// Oblique
				else if(mappingTypeSetting.equalsIgnoreCase("terrestrial"))
					mappingType = "terrestrial";	// Terrestrial
				else
					mappingType = "mobile";	// Mobile (default)
			}
        }

		this.mappingType = mappingType;
	}

	public String getMappingType() {

		return this.mappingType;
	}

	/**
	 * Static and case-sensitive: "uas" gives "Aerial Mapping", while "UAS" or any unknown value
	 * gives "Mobile Mapping".
	 */
	public static String getMappingDescription(String mappingType) {

		if(mappingType.equals("uas"))
			return "Aerial Mapping";
		else if(mappingType.equals("indoor"))
			return "Indoor Mapping";
		else if(mappingType.equals("oblique"))
			return "Oblique Mapping";
		else if(mappingType.equals("terrestrial"))
			return "Terrestrial Mapping";
		else
			return "Mobile Mapping";	// default
	}

	public static String getMappingShortDescription(String mappingType) {

		if(mappingType.equals("uas"))
			return "Aerial";
		else if(mappingType.equals("indoor"))
			return "Indoor";
		else if(mappingType.equals("oblique"))
			return "Oblique";
		else if(mappingType.equals("terrestrial"))
			return "Terrestrial";
		else
			return "Mobile";	// default
	}

	public String getMappingDescription() {

		return MappingManager.getMappingDescription(this.mappingType);
	}

	/**
	 * Mobile mapping maps to "ext.panorama", not "ext.mobile".
	 */
	public String getPackageName() {

		if(this.mappingType.equals("uas"))
			return "ext.uas";
		else if(this.mappingType.equals("indoor"))
			return "ext.indoor";
		else if(this.mappingType.equals("oblique"))
			return "ext.oblique";
		else if(this.mappingType.equals("terrestrial"))
			return "ext.terrestrial";
		else
			return "ext.panorama";	// Mobile (default)
	}

	/**
	 * Mobile gives "Panorama" here, while getMappingShortDescription gives "Mobile".
	 */
	public String getWorkspaceName() {

		if(this.mappingType.equals("uas"))
			return "Aerial";
		else if(this.mappingType.equals("indoor"))
			return "Indoor";
		else if(this.mappingType.equals("oblique"))
			return "Oblique";
		else if(this.mappingType.equals("terrestrial"))
			return "Terrestrial";
		else
			return "Panorama";	// Mobile (default)
	}

    public boolean isMobileMapping() {

            return this.mappingType.equals("mobile");
    }

    public boolean isUASMapping() {

            return this.mappingType.equals("uas");
    }

    public boolean isIndoorMapping() {

            return this.mappingType.equals("indoor");
    }

    public boolean isObliqueMapping() {

            return this.mappingType.equals("oblique");
    }

    public boolean isTerrestrialMapping() {

            return this.mappingType.equals("terrestrial");
    }

    public String getMappingLanguage(String code, String defaultLabel) {

    	// Mobile looks up keys under "ext_panorama.", so code "title" reads "ext_panorama.title"
    	// with defaultLabel as is.
    	if (this.mappingType.equals("mobile")) {// MOBILE
    		return Settings.getLanguage("ext_panorama." + code, defaultLabel);
    	}
    	else {

    		// Other types use "ext_<type>." as the key prefix, for example "ext_uas.title".
    		String fileName = "ext_" + this.mappingType + "." + code;

		// The fallback label is adapted to the type by case-sensitive replacements; for uas,
		// "Mobile MM Viewer" becomes "Aerial Aerial Viewer", while "MOBILE" is left unchanged.
		if(this.mappingType.equals("uas"))
	    		return Settings.getLanguage(fileName, defaultLabel.replaceAll("Mobile", "Aerial").replaceAll("mobile", "aerial").replaceAll("MM","Aerial"));
		else if(this.mappingType.equals("indoor"))
	    		return Settings.getLanguage(fileName, defaultLabel.replaceAll("Mobile", "Indoor").replaceAll("mobile", "indoor").replaceAll("MM","Indoor"));
		else if(this.mappingType.equals("oblique"))
	    		return Settings.getLanguage(fileName, defaultLabel.replaceAll("Mobile", "Oblique").replaceAll("mobile", "oblique").replaceAll("MM","OBL"));
		else if(this.mappingType.equals("terrestrial"))
	    		return Settings.getLanguage(fileName, defaultLabel.replaceAll("Mobile", "Terrestrial").replaceAll("mobile", "terrestrial").replaceAll("MM","TER"));
    		else	// Unknown type: the mapping type itself is the default label
    			return Settings.getLanguage(fileName, this.mappingType);
    	}
    }

    public javax.swing.ImageIcon getMappingIcon(String code, String defaultIcon) {

    	javax.swing.ImageIcon icon;

		String fileName = "ext_" + this.mappingType + "." + code;
		// The type-specific language key names the icon file, with the type's preference icon as
		// the default; if no icon loads, defaultIcon is loaded instead.
		icon = Resources.getImageIcon(Settings.getLanguage(fileName, ImageResource.getPrefsMapping(this.mappingType)));
		if (icon != null) return icon;
		return Resources.getImageIcon(defaultIcon);
    }   
    
    /**
     * Returns false for a null file or on any exception, true for files that are not .omr files or
     * whose properties cannot be read, and otherwise true only when CloudUploadManager accepts the
     * properties for the current type.
     */
    public boolean checkMappingType(java.io.File file) {
    	
        if (file == null) return false;

        try {
            String fileName = file.getAbsolutePath();
            if (!MoMaNames.endsWithOmrFile(fileName))
                return true;

            java.util.Properties pty;
            if ((pty = Resources.getProperties(fileName))!=null) {

                // At most one of these type tests can be true, since mappingType holds a single
                // value.
                if (this.isIndoorMapping() && CloudUploadManager.checkIndoorMapping(pty))
                    return true;

                if (this.isUASMapping() && CloudUploadManager.checkUASMapping(pty))
                    return true;

                if (this.isObliqueMapping() && CloudUploadManager.checkObliqueMapping(pty))
                    return true;

                if (this.isMobileMapping() && CloudUploadManager.checkMobileMapping(pty))
                    return true;

                if(this.isTerrestrialMapping() && CloudUploadManager.checkTerrestrialMapping(pty))
                	return true;

                return false;
            }       
            else return true;
        }
        catch (Exception e) {
            Message.printError("MappingManager", e, "Error while check mapping type with project file.");
            return false;
        }
    }
}
