/*
 * Decides whether a decoded license key may be used here, returning null if it may and a
 * LicenseFailure with a numeric code if it may not. The public isValid checks installer type,
 * product and module, then in-house status, and hands the version, binding and lifespan checks to
 * the private isValid. isValidOnline applies a lighter set of checks with no binding or lifespan
 * flags. Dates are compared as YYYYMMDD strings, which sort in date order. Helpers report the days
 * remaining until expiry or maintenance expiry.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.Dates;
import com.torvibex.tool.Versions;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseFailure;

/**
 * Check if the given key is valid according to the rules
 * and platform context.
 * 
 */
public final class StandardValidation {

	private StandardValidation() {}

	/**
	 * Checks the version, binding and lifespan of the key. Returns null if
	 * valid, otherwise information about the failure.
	 */
	private static LicenseFailure isValid( LicenseKey key , String[] bindIdentifiers , boolean inhouse , boolean lifespanPermanent , boolean lifespanTemporary ) {
		boolean found;
		// A key that is not in-house must match the current version apart from its last component
		// and must carry a bind identifier found in the caller's list. In-house keys skip both
		// checks but must be temporary.
		if (inhouse==false) {
			String version = stripBuildNumber( LicenseTags.getReleaseVersion(key) );
			String currentVersion = stripBuildNumber( Versions.CURRENT_VERSION );
			// For example, a key version of 1.2.3 and a running version of 1.2.7 both strip to 1.2
			// and pass.
			if (version.equals(currentVersion)==false) return new LicenseFailure(120,version+" != "+currentVersion);
			// The binding must verify here and MUST be present
			String sig = LicenseTags.getBindIdentifier(key);
			if (sig==null) return new LicenseFailure(107,null); // No such tag
			found = false;
			// An empty bindIdentifiers array can never match, so such a call always fails with
			// 108.
			for( int u=0; u<bindIdentifiers.length; u++ ) {
				if (sig.equals(bindIdentifiers[u])) {
					found = true;
					break;
				}
			}
			if (found==false) return new LicenseFailure(108,null); // Not found
		} else {
			// We need temporary
			if (lifespanTemporary==false) return new LicenseFailure(119,null);
		}
		// Check if the creation and expiry date matches
		if (lifespanPermanent==false) {
			// We need to have the lifetime
			if (lifespanTemporary==false) return new LicenseFailure(114,null);
			// We have a lifespan, we must verify an expiry time
			int[] today = Dates.getCurrentDay();
			// Only temporary keys reach this point. Keys that are neither permanent nor temporary
			// have already failed with 114, and permanent keys skip the date checks entirely.
			String now = Dates.toYYYYMMDD(today[0],today[1],today[2]);
			String expire = LicenseTags.getExpireDate(key);
			if (expire==null) return new LicenseFailure(109,null); // No such tag
			// Expiry is exclusive here: on the expiry day itself, now equals expire and the key
			// fails.
			if (now.compareTo(expire)>=0) return new LicenseFailure(110,null); // Expired
			// And also verify that the creation date has at least already elapsed
			String creation = LicenseTags.getCreationDate(key);
			if (creation!=null) {
				// The creation date is optional, but when it is present today must be on or after
				// it.
				if (now.compareTo(creation)<0) {
					return new LicenseFailure(111,null); // Not yet valid
				}
			}
		}
		return null; // Valid!
	}
	
	/**Try to find the ConnectClient's InhouseLicenseCheck class, and call the isValidLicense method on
	 * it if available.
	 */
	public static boolean isInhouse() {
		try {
			// The class is loaded by name at runtime. A missing class, a failed construction or a
			// wrong type all land in the catch and count as not in-house.
			LicenseCheck check = (LicenseCheck)Class.forName("com.torvibex.platform.bentley.connectclient.InhouseLicenseCheck").newInstance();
			if (check==null) return false;
			return check.isValidLicense();
		} catch( Exception | LinkageError e ) {
			Message.printError("StandardValidation",e,"Failed check");
			return false;
		}
	}
	
	public static void assertInhouse() {
		if (isInhouse()==false) {
			Message.print("StandardValidation","This application/tool has not been approved for outside office use");
			// Exits with status 1 through Start.exit when the in-house check fails.
			Start.exit(1);
		}
		Message.print("StandardValidation","Asserted inhouse application use");
	}

	/**
	 * Returns the number of valid days, as computed using the
	 * current date and expiry date.
	 *
	 * @returns -1 if this notion is not applicable, 0 or more if
	 * it is. Will be 0 if the license has expired.
	 */
	public static int getNumberOfValidDays( LicenseKey key ) {
		String expireDate = LicenseTags.getExpireDate(key);
		if (expireDate==null) return -1;
		int[] myDate = Dates.fromYYYYMMDD(expireDate);
		int[] currentDay = Dates.getCurrentDay();
		// Both dates become day indices counted from the smaller of the two years, so they share a
		// base; an expiry two days after today gives 2.
		int minYear = Math.min(myDate[0], currentDay[0]);
		int days = Dates.getDayIndex(myDate[0], myDate[1], myDate[2], minYear) - Dates.getDayIndex(currentDay[0], currentDay[1], currentDay[2], minYear);
		// -1 is reserved for a missing tag, so an expired key returns 0 rather than a negative
		// count.
		if (days<0) return 0;
		return days;
	}

	/**
	 * Returns the number of valid days, as computed using the
	 * current date and maintenance expiry date.
	 *
	 * @returns -1 if this notion is not applicable, 0 or more if
	 * it is. Will be 0 if the maintenance has expired.
	 */
	public static int getNumberOfValidDaysMaintenance( LicenseKey key ) {
		// Same computation as getNumberOfValidDays, but applied to the maintenance expiry tag.
		String expireDate = LicenseTags.getMaintenanceExpireDate(key);
		if (expireDate==null) return -1;
		int[] myDate = Dates.fromYYYYMMDD(expireDate);
		int[] currentDay = Dates.getCurrentDay();
		int minYear = Math.min(myDate[0], currentDay[0]);
		int days = Dates.getDayIndex(myDate[0], myDate[1], myDate[2], minYear) - Dates.getDayIndex(currentDay[0], currentDay[1], currentDay[2], minYear);
		if (days<0) return 0;
		return days;
	}

	/**
	 * Returns the given version id stripped, so that
	 * deviations in the last component are ignored.
	 */
	static String stripBuildNumber( String versionIn ) {
		// For example, 10.4.2 gives 10.4, while null, empty or dot-free input gives "?".
		if (versionIn==null) return "?";
		if (versionIn.length()==0) return "?";
		int pos = versionIn.lastIndexOf(".");
		if (pos<0) return "?";
		return versionIn.substring(0,pos);
	}

	/**
	 * Checks if the given key is valid.
	 * Returns null if valid, otherwise returns information
	 * about the failure
	 */
	public static LicenseFailure isValidOnline( String productId , String mainModuleId , LicenseKey key , String[] verifyIdentifiers ) {
		// Installer licenses are not accepted
		boolean isInstaller = LicenseTags.isTypeInstaller(key);
		// Installer-typed keys are rejected with 113 before any other check runs.
		if (isInstaller) return new LicenseFailure(113,null);
		// Check the product
		if (productId!=null) {
			// A key without a product ID tag passes the product check in this method.
			if (LicenseTags.getProductId(key)!=null) {
				if (LicenseTags.getProductId(key).equals(productId)==false) {
					return new LicenseFailure(106,null);
				}
			}
		}
		// Module and product mismatches share failure code 106.
		if (mainModuleId!=null) {
			if (LicenseTags.hasModuleId(key,mainModuleId)==false) {
				return new LicenseFailure(106,null);
			}
		}
		// Check the release version, this always must match
		String version = stripBuildNumber( LicenseTags.getReleaseVersion(key) );
		String currentVersion = stripBuildNumber(Versions.CURRENT_VERSION);
		if (version.equals(currentVersion)==false) return new LicenseFailure(120,version+" != "+currentVersion);
		// Check if the creation and expiry date matches
		int[] today = Dates.getCurrentDay();
		String now = Dates.toYYYYMMDD(today[0],today[1],today[2]);
		// Expiry date
		String expire = LicenseTags.getExpireDate(key);
		// Expiry is inclusive here: when now equals expire the key still passes, whereas the
		// private isValid fails it on that day.
		if (expire!=null) if (now.compareTo(expire)>0) return new LicenseFailure(110,null); // Expired
		// Creation date
		String creation = LicenseTags.getCreationDate(key);
		if (creation!=null) {			
			if (now.compareTo(creation)<0) return new LicenseFailure(111,null); // Not yet valid
		}
		return null; // VALID!
	}
	
	/**
	 * Checks if the given key is valid.
	 * Returns null if valid, otherwise returns information
	 * about the failure
	 */
	public static LicenseFailure isValid( String productId , String mainModuleId , LicenseKey key , String[] verifyIdentifiers ) {
		// Installer licenses are not accepted
		boolean isInstaller = LicenseTags.isTypeInstaller(key);
		if (isInstaller) return new LicenseFailure(113,null);
		// Check the product
		if (productId!=null) {
			if (LicenseTags.getProductId(key).equals(productId)==false) {
				return new LicenseFailure(106,null);
			}
		}
		if (mainModuleId!=null) {
			if (LicenseTags.hasModuleId(key,mainModuleId)==false) {
				return new LicenseFailure(106,null);
			}
		}
		// Inhouse Licenses
		boolean isInhouse = LicenseTags.isInhouse(key);
		// An in-house key is accepted only while isInhouse() confirms the environment, failing
		// with 121 otherwise. It then takes the temporary-lifespan path in the private isValid.
		if (isInhouse) {
			// Only valid if currently in-house
			if (isInhouse()==false) return new LicenseFailure(121,null);
		}
		boolean isLifespanPermanent = LicenseTags.isLifespanPermanent(key);
		boolean isLifespanTemporary = LicenseTags.isLifespanTemporary(key);
		// The lifespan flags are read separately. A key carrying both flags is treated as
		// permanent, and its dates are not checked.
		LicenseFailure result = isValid(key,verifyIdentifiers,isInhouse,isLifespanPermanent,isLifespanTemporary);
		return result;
	}

}
