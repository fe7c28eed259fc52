package com.torvibex.tool.license;

import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;

/**
 * License type utilities for resources and products.
 * 
 */
public final class Resources {
	/** Unknown license. */
	public static final int TYPE_UNKNOWN_LICENSE = 0;
	
	/** No license. Used for non-restricted products or resources. */
	public static final int TYPE_NO_LICENSE = 101;
	
	/** Trial license. */
	public static final int TYPE_TRIAL_LICENSE = 102;
	
	/** Demo license. */
	public static final int TYPE_DEMO_LICENSE = 103;
	
	/** Academic license. */
	public static final int TYPE_ACADEMIC_LICENSE = 104;
	
	/** Full license. */
	public static final int TYPE_FULL_LICENSE = 105;

	
	/**
	 * Cannot instantiate.
	 */
	private Resources() {
	}
		
	/**
	 * Gets the type of the license.
	 * 
	 * @return TYPE_*
	 */
	public static int getLicenseType() {
		// Full license:
		if(LicenseCheck.isFullLicense()) {return TYPE_FULL_LICENSE;}
		
		// Academic license:
		if(LicenseCheck.isAcademicLicense()) {return TYPE_ACADEMIC_LICENSE;}
		
		// Demo license:
		if(LicenseCheck.isDemoLicense()) {return TYPE_DEMO_LICENSE;}
		
		// Trial license:
		if(LicenseCheck.isTrialLicense()) {return TYPE_TRIAL_LICENSE;}

		// None of the known license types:
		return TYPE_NO_LICENSE;
	}
	
	/**
	 * Describes the resource license type in the current language.
	 * 
	 * @param type TYPE_*
	 * @return Description
	 */
	public static String describeResourceLicenseType(int type) {
		// TYPE_FULL_LICENSE, TYPE_NO_LICENSE, TYPE_UNKNOWN_LICENSE and any other number all fall
		// through to the "No License" text.
		if(type == TYPE_DEMO_LICENSE) {return Settings.getLanguage("license.type.demo", "Demo");}
		if(type == TYPE_TRIAL_LICENSE) {return Settings.getLanguage("license.type.trial", "Trial");}
		if(type == TYPE_ACADEMIC_LICENSE) {return Settings.getLanguage("license.type.academic", "Academic");}
		return Settings.getLanguage("license.type.installer", "No License");
	}
	
	/**
	 * Describes the product license type in the current language.
	 * 
	 * @param type TYPE_*
	 * @return Description
	 */
	public static String describeProductLicenseType(int type) {
		if(type == TYPE_DEMO_LICENSE) {return Settings.getLanguage("license.type.demo", "Demo");}
		if(type == TYPE_TRIAL_LICENSE) {return Settings.getLanguage("license.type.trial", "Trial");}
		if(type == TYPE_ACADEMIC_LICENSE) {return Settings.getLanguage("license.type.academic", "Academic");}
		// Unlike the resource description, the full type has its own text here.
		if(type == TYPE_FULL_LICENSE) {return Settings.getLanguage("license.type.full", "Full");}
		return Settings.getLanguage("license.type.installer", "No License");
	}
	
	/**
	 * Returns TRUE if export restrictions apply to the current product license.
	 * 
	 * @param type TYPE_* (not used)
	 * @return TRUE if export restrictions apply
	 */
	public static boolean hasExportRestrictions(int type) {
		// The checks run in the same order as getLicenseType, with full first, so a product
		// matching several types is judged by the first match. The type argument is ignored. With
		// no known license the answer is false.
		if(LicenseCheck.isFullLicense()) {
			return false;
		} else if(LicenseCheck.isAcademicLicense()) {
			return true;
		} else if(LicenseCheck.isDemoLicense()) {
			return true;
		} else if(LicenseCheck.isTrialLicense()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether the passed TorviBex license (read from a resource) can
	 * be used in the current TorviBex product.
	 * 
	 * @param resourceFileName File name of the resource associated to the license
	 * @param resourceLicenseType License type read from the resource
	 * @param force TRUE to force a ResourceLicenseException if the
	 *              licence cannot be opened. If FALSE, the function
	 *              returns FALSE.
	 * @return Whether the resource can be opened by the current product
	 */
	public static boolean isOpenAllowed(String resourceFileName, int resourceLicenseType, boolean force) {
		boolean isOpen = true;
		
		// getLicenseType never returns TYPE_UNKNOWN_LICENSE and falls back to TYPE_NO_LICENSE.
		int productLicenseType = Resources.getLicenseType();
		// Only demo, trial and academic resources are refused, and only in a full licensed
		// product; every other pairing opens. For example, resource 103 with product 105 gives
		// false, and with force it throws a message ending "(103,105)".
		if(resourceLicenseType == Resources.TYPE_DEMO_LICENSE &&
		   productLicenseType == Resources.TYPE_FULL_LICENSE) {
			isOpen = false;
		}
		if(resourceLicenseType == Resources.TYPE_TRIAL_LICENSE &&
		   productLicenseType == Resources.TYPE_FULL_LICENSE) {
			isOpen = false;
		}
		if(resourceLicenseType == Resources.TYPE_ACADEMIC_LICENSE &&
		   productLicenseType == Resources.TYPE_FULL_LICENSE) {
			isOpen = false;
		}
		
		if(force && !isOpen) {
			throw new ResourceLicenseException(
				"License type check failed for resource file '" + resourceFileName + "' " +
				"(" + resourceLicenseType + "," + productLicenseType + ")"
			);
		}
		
		return isOpen;
	}
	
	/**
	 * Shows a warning dialog box telling that a license restricted resource cannot be opened.
	 * 
	 * @param resourceType License type of the resource (TYPE_*)
	 */
	public static void showWarningDialogResource(int resourceType) {
		// Create message:
		String typeDescription = describeResourceLicenseType(resourceType);
		// The type description is inserted into the title and into each sentence. With the default
		// texts for a demo resource, the title reads "Demo resource cannot be opened".
		String title = typeDescription + " " + Settings.getLanguage("tool.license_type.resource.title", "resource cannot be opened");
		String txt = 
			Settings.getLanguage("tool.license_type.resource.message1", "This is a") + " " +
				typeDescription + " " +
				Settings.getLanguage("tool.license_type.resource.message2", "restricted resource created by an Orbit") + " " +
				typeDescription + " " + Settings.getLanguage("tool.license_type.resource.message3", "licensed product.") + "\n" +
			typeDescription + " " + Settings.getLanguage("tool.license_type.resource.message4", "restricted resources cannot be opened by a full licensed Orbit product.") + "\n" +
			Settings.getLanguage("tool.license_type.resource.message5", "Please ask your resource provider to deliver none license restricted resources.");
				
		// Show message:
		MessageDialog.showWarningDialog(
			null, 
			txt, 
			title
		);
	}
	
	/**
	 * Shows a warning dialog box telling that the current product is license restricted.
	 */
	public static void showWarningDialogProduct() {
		// The description comes from the product's current license type, not from a parameter.
		String typeDescription = describeProductLicenseType(Resources.getLicenseType());
		String title = typeDescription + " " + Settings.getLanguage("tool.license_type.product.title", "restricted product.");
		String txt = 
			Settings.getLanguage("tool.license_type.product.message1", "You are using a") + " " +
				typeDescription + " " +
				Settings.getLanguage("tool.license_type.product.message2", "licensed product.") + "\n" +
			typeDescription + " " + Settings.getLanguage("tool.license_type.product.message3", "licensed products cannot upload data to the 3D Mapping Cloud.") + "\n" +
			Settings.getLanguage("tool.license_type.product.message4", "Please use the free 3D Mapping Cloud Upload Tool.");
				
		// Show message:
		MessageDialog.showWarningDialog(
			null, 
			txt, 
			title
		);
	}

	
	/**
	 * Returns TRUE if the current product is a full licensed product.
	 * If this is not a full licensed product, display a special dialog
	 * box to notify the user.
	 * 
	 * @param showWarning TRUE to show the warning dialog box if not full licensed
	 * @return TRUE if the current product is full licensed
	 */
	public static boolean checkFullLicensedProduct(boolean showWarning) {
		// The dialog appears only when the product is not full licensed and showWarning is true.
		// The return value does not depend on showWarning.
		boolean isFullLicense = LicenseCheck.isFullLicense();
		if(isFullLicense) {return true;}
		
		// Show warning dialog box if needed:
		if(showWarning) {
			Resources.showWarningDialogProduct();
		}
		return false;
	}
}
