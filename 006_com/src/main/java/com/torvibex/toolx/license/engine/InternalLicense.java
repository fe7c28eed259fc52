package com.torvibex.toolx.license.engine;

import com.torvibex.tool.Strings;
import com.torvibex.tool.exit.ExitManager;
import com.torvibex.tool.license.LicenseDecoder;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseFailure;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.license.LicenseType;
import com.torvibex.toolx.license.util.LicenseRefresh;
import com.torvibex.toolx.license.util.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * InternalLicense
 * 
 */
final class InternalLicense implements ExitManager.Listener, Timer.Listener,
        License, LicenseRefresh {

	/** Number of instances created */
	private static int instanceCount = 0;

	/** License instance id */
	private int licenseId;

	/** The context where this license was configured */
	private String configurationContext;

	/** The installer information for the product being licensed */
	private ProductStoreEntry productEntry;

	/** An optional id for a non installer module which is being licensed */
	private String moduleId;

	/** The license configuration */
	private String configuration;

	/** True to save the configuration when it changes */
	private boolean saveConfiguration;

	/** License type properties */
	private HashMap<Object, Object> typeProperties;

	/** Requests for this license */
	private ArrayList<LicenseRequest> requests;

	/** The license string */
	private String licenseString;

	/** The parsed license key */
	private LicenseKey licenseKey;

	/** The stored configuration entry */
	private ConfigurationStoreEntry configurationEntry;

	/** True if this license has been released */
	private boolean released;

	/** Used to check when this license becomes valid or invalid */
	private List<Long> timestamps;

	/**
	 * Create a InternalLicense for an installer module
	 * 
	 * @param context
	 *            The context where this license was configured
	 * @param productEntry
	 *            The installer information for the product being licensed
	 * @param configuration
	 *            The license configuration
	 * @param saveConfiguration
	 *            True to save the configuration when it changes
	 */
	InternalLicense(String context, ProductStoreEntry productEntry,
	        String configuration, boolean saveConfiguration) {
		this(context, null, productEntry, configuration, saveConfiguration);
	}

	/**
	 * Create a InternalLicense for a non installer module
	 * 
	 * @param context
	 *            The context where this license was configured
	 * @param moduleId
	 *            The module id
	 * @param configuration
	 *            The license configuration
	 * @param saveConfiguration
	 *            True to save the configuration when it changes
	 */
	InternalLicense(String context, String moduleId, String configuration,
	        boolean saveConfiguration) {
		this(context, moduleId, null, configuration, saveConfiguration);
	}

	/**
	 * Create a InternalLicense
	 * 
	 * @param context
	 *            The context where this license was configured
	 * @param moduleId
	 *            The module id for non installer modules
	 * @param productEntry
	 *            The installer information for the product being licensed
	 * @param configuration
	 *            The license configuration
	 * @param saveConfiguration
	 *            True to save the configuration when it changes
	 */
	private InternalLicense(String context, String moduleId,
	        ProductStoreEntry productEntry, String configuration,
	        boolean saveConfiguration) {

		// Ids start at 0 and grow by one per instance; they only label log messages.
		licenseId = instanceCount++;
		configurationContext = context;
		this.moduleId = moduleId;
		this.productEntry = productEntry;
		this.configuration = configuration;
		this.saveConfiguration = saveConfiguration;
		typeProperties = new HashMap<Object, Object>();

		// Create internal structures
		requests = new ArrayList<LicenseRequest>();
		timestamps = new ArrayList<Long>();

		// The license stays registered with the exit manager and both timers until release()
		// removes it again.
		ExitManager.getExitManager().addListener(this);
		SystemTimer.getTimer1S().addListener(this);
		LicenseTimer.getTimer().addListener(this);

		// Print information
		Message.print("InternalLicense",
		        "Created license #" + licenseId + " for module '" + moduleId
		                + "'");
		String licenseConfiguration = configuration;
		String licenseActivationIdentifier = "activation:";
		if (configuration != null
		        && configuration.startsWith(licenseActivationIdentifier)) {
			// Masks all but the last 6 characters of the value after "activation:", so
			// "activation:ABCD123456" is logged as "activation:****123456".
			licenseConfiguration = licenseActivationIdentifier
			        + maskString(configuration.substring(
			                licenseActivationIdentifier.length(),
			                configuration.length() - 6))
			        + configuration.substring(configuration.length() - 6,
			                configuration.length());
		}
		Message.print("InternalLicense", "Configuration '"
		        + licenseConfiguration + "'");
		if (productEntry != null) {
			Message.print("InternalLicense", "Product entry '"
			        + productEntry.getName() + "' ("
			        + productEntry.getProductId() + ")");
			Message.print("InternalLicense",
			        "Release version: " + productEntry.getReleaseVersion());
			Message.print(
			        "InternalLicense",
			        "Installer license config: "
			                + productEntry.getInstallerLicenseConfig());
			String[] moduleIdList = productEntry.getModuleIdList();
			if (moduleIdList != null) {
				Message.print("InternalLicense",
				        "Installer module list: " + Strings.join(moduleIdList, ","));
			}
		}

		// Publish the license state
		publishLicenseState();
	}

	/**
	 * Mask a string
	 * 
	 * @param string
	 *            The string to mask
	 * @return The masked string
	 */
	private static String maskString(String string) {
		// One '*' per character, so an empty string stays empty.
		StringBuilder sb = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}

	/**
	 * Raise an exception if released
	 * 
	 * @throws IllegalStateException
	 *             If released
	 */
	private void checkNotReleased() throws IllegalStateException {
		if (released) {
			throw new IllegalStateException(
			        "InternalLicense : This license has been released");
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#getModuleId()
	 */
	@Override
	public final String getModuleId() {
		checkNotReleased();
		return moduleId;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#getProductId()
	 */
	@Override
	public final String getProductId() {
		checkNotReleased();
		if (productEntry == null) {
			return null;
		}
		return productEntry.getProductId();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#hasModuleIdList(java.lang.String[])
	 */
	@Override
	public final boolean hasModuleIdList(String[] moduleIdList) {
		checkNotReleased();
		// Checked in order: the installer module list, then a single-element list equal to
		// moduleId, then the module ids in the parsed license key.
		if (productEntry != null && productEntry.hasModuleIdList(moduleIdList)) {
			return true;
		}
		if (moduleId != null && moduleIdList.length == 1 && moduleId.equals(moduleIdList[0])) {
			return true;
		}
		if (licenseKey != null) {
			return LicenseTags.hasModuleIdList(licenseKey, moduleIdList);
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#getConfigurationContext()
	 */
	@Override
	public final String getConfigurationContext() {
		checkNotReleased();
		return configurationContext;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#getConfiguration()
	 */
	@Override
	public final String getConfiguration() {
		checkNotReleased();
		return configuration;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#getTypeName()
	 */
	@Override
	public final String getTypeName() {
		checkNotReleased();
		// Splits at the first colon, so "a:b:c" has type name "a" and configuration value "b:c";
		// setConfiguration rejects values without a colon.
		int idx = configuration.indexOf(":");
		return configuration.substring(0, idx);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#getConfigurationValue()
	 */
	@Override
	public final String getConfigurationValue() {
		checkNotReleased();
		int idx = configuration.indexOf(":");
		return configuration.substring(idx + 1);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#getInstallerConfiguration()
	 */
	@Override
	public final String getInstallerConfiguration() {
		checkNotReleased();
		if (productEntry == null) {
			return null;
		}
		return productEntry.getInstallerLicenseConfig();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#setConfiguration(java.lang.String)
	 */
	@Override
	public final void setConfiguration(String configuration) throws Exception {
		if (configuration == null || configuration.trim().equals("")) {
			throw new IllegalArgumentException(
			        "InternalLicense : No configuration");
		}

		if (configuration.indexOf(":") < 0) {
			throw new IllegalArgumentException(
			        "InternalLicense : Invalid configuration '" + configuration
			                + "'");
		}

		try {
			// Close old configuration
			LicenseType oldType = LicenseTypes.getType(this.configuration);
			oldType.close(this);
			// Set new configuration
			this.configuration = configuration;
			// Cached type properties, license string and key belong to the old configuration and
			// are rebuilt on demand for the new one.
			typeProperties.clear();
			licenseString = null;
			licenseKey = null;
			if (saveConfiguration) {
				try {
					String typeName = getTypeName();
					String configurationValue = getConfigurationValue();
					ConfigurationStoreEntry entry = new ConfigurationStoreEntry(
					        getProductId(), typeName, configurationValue);
					ConfigurationStore.setEntry(entry);
				} catch (Exception e) {
					Message.printError("InternalLicense", e,
					        "Error while saving license #" + licenseId);
					Publics.showNeedAdministratorError();
					// The new configuration stays in place even when saving fails; only the save
					// is reported by the exception.
					throw new RuntimeException(
					        "InternalLicense : Error while saving license #"
					                + licenseId, e);
				}
			}
		} finally {
			// Publish new license state
			publishLicenseState();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#getLicenseString()
	 */
	@Override
	public final String getLicenseString() {
		checkNotReleased();
		// Only a non-null result is cached; a null string is asked from the type again on the next
		// call.
		if (licenseString == null) {
			if (configuration == null) {
				licenseString = null;
			} else {
				LicenseType type = LicenseTypes.getType(configuration);
				if (type == null) {
					licenseString = null;
				} else {
					licenseString = type.getLicenseString(this);
					Message.print("InternalLicense", "Created license string #"
					        + licenseId + " '" + licenseString + "'");
				}
			}
		}
		return licenseString;
	}

	/**
	 * Parse the license string
	 * 
	 * @return The license key or null on failure
	 */
	private LicenseKey parseLicenseKey() {
		String licenseString = getLicenseString();
		if (licenseString == null) {
			return null;
		}
		// Parse the license string
		try {
			// Only IllegalArgumentException is mapped to null; other exceptions from decoding
			// reach the caller.
			return LicenseDecoder.decode(licenseString);
		} catch (IllegalArgumentException e) {
			Message.printError("InternalLicense", "Error parsing license #"
			        + licenseId + " string '" + licenseString + "'");
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#getLicenseKey()
	 */
	@Override
	public final LicenseKey getLicenseKey() {
		checkNotReleased();
		if (licenseKey == null) {
			licenseKey = parseLicenseKey();
		}
		return licenseKey;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#addRequest(com.torvibex.toolx.license.LicenseRequest)
	 */
	@Override
	public final void addRequest(LicenseRequest request) {

		checkNotReleased();

		// A request already in the list (by equals) is neither added again nor notified again.
		if (requests.contains(request)) {
			return;
		}

		requests.add(request);
		Message.print("InternalLicense", "Added request for module '"
		        + request.getModuleId() + "' to license #" + licenseId);

		// Publish the current state of this license to this request
		try {
			LicenseFailure failure = checkRequest(request, false);
			if (failure == null) {
				request.grantedLicense(this);
			} else {
				request.revokedLicense(this);
			}
		} catch (Exception e) {
			Message.printError("InternalLicense", e,
			        "Error while publishing license #" + licenseId
			                + " state to " + request);
		}

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#removeRequest(com.torvibex.toolx.license.LicenseRequest)
	 */
	@Override
	public final void removeRequest(LicenseRequest request) {
		checkNotReleased();
		requests.remove(request);
		Message.print("InternalLicense", "Removing request for module '"
		        + request.getModuleId() + "' from license #" + licenseId);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#listRequests()
	 */
	@Override
	public final LicenseRequest[] listRequests() {
		checkNotReleased();
		return requests.toArray(new LicenseRequest[0]);
	}

	/**
	 * {@inheritDoc} Validate this license against the first request in the list
	 * 
	 * @see com.torvibex.toolx.license.License#isGranted()
	 */
	@Override
	public final LicenseFailure isGranted() {
		// With no requests this runs the generic check with no module id.
		return checkRequest(requests.size() == 0 ? null : requests.get(0), false);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#isGranted(com.torvibex.toolx.license.LicenseRequest)
	 */
	@Override
	public final LicenseFailure isGranted(LicenseRequest request) {
		return checkRequest(request, false);
	}

	private static boolean isNewerVersion(String latestVersion, String releaseVersion) {
		
		// Everything from the first space on is ignored, so "2.1 beta" compares as "2.1".
		int releaseIndice = releaseVersion.indexOf(" ");
		if (releaseIndice >= 0) {
			releaseVersion = releaseVersion.substring(0, releaseIndice);
		}
		
		int latestIndice = latestVersion.indexOf(" ");
		if (latestIndice >= 0) {
			latestVersion = latestVersion.substring(0, latestIndice);
		}
		
		final Version RELEASE_VERSION = Version.parse(releaseVersion);
		final Version LATEST_VERSION = Version.parse(latestVersion);		
		return LATEST_VERSION.after(RELEASE_VERSION);
	}
	
	private static boolean isUpdateAvailable(String latestVersion, String releaseVersion, Boolean latestVersionAccess) {		
		// Update and maintenance split the same newer-version case on the access flag, so at most
		// one of them is true; both are false when the latest version is not newer. The flag is
		// unboxed here, so callers must rule out null first.
		if (isNewerVersion(latestVersion, releaseVersion) && latestVersionAccess) {
			return true;
		}
		return false;
	}
	
	private static boolean isMaintenanceDue(String latestVersion, String releaseVersion, Boolean latestVersionAccess) {
		if (isNewerVersion(latestVersion, releaseVersion) && !latestVersionAccess) {
			return true;
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public final boolean pushToUpdateInstallation() {
		
		String PUSH_UPGRADE_TITLE = "Push update installation";
		
		String latestVersion;
		Boolean latestVersionAccess;
		String releaseVersion;
		boolean isUpgradeAvailable;		
		
		// Each missing input is logged and gives false; the access flag is only asked for once a
		// latest version exists.
		LicenseType licenseType = getType();
		if (licenseType != null) {
			latestVersion = licenseType.getProductLatestVersion(this);
		} else {
		    Message.printError("InternalLicense",  PUSH_UPGRADE_TITLE + " : no license type");
			return false;
		}	
		
		if (latestVersion != null) {	
			latestVersionAccess = licenseType.getProductLatestVersionAccess(this);
		} else {
		    Message.printError("InternalLicense",  PUSH_UPGRADE_TITLE + " : no product latest version");
			return false;
		}
		

		if (latestVersionAccess == null) {
			Message.printError("InternalLicense", PUSH_UPGRADE_TITLE + " : no product latest version access");
			return false;
		}
		
		LicenseKey licenseKey = getLicenseKey();
		
		if (licenseKey != null) {
			releaseVersion = LicenseTags.getReleaseVersion(licenseKey);
		} else {
			Message.printError("InternalLicense", PUSH_UPGRADE_TITLE + " : no license key");
			return false;
		}
		
		if (releaseVersion == null) {
			Message.printError("InternalLicense", PUSH_UPGRADE_TITLE + " : no release version");
			return false;
		}		
		
		Message.print("InternalLicense", PUSH_UPGRADE_TITLE + " : Product Latest Version = " + latestVersion);
		Message.print("InternalLicense", PUSH_UPGRADE_TITLE + " : Product Latest Version Access = " + latestVersionAccess);
	    Message.print("InternalLicense", PUSH_UPGRADE_TITLE + " : Release Version = " + releaseVersion);
		
	    isUpgradeAvailable = isUpdateAvailable(latestVersion, releaseVersion, latestVersionAccess);
	    
		if (isUpgradeAvailable) {
			return true;
		} 
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public final boolean pushToSellMaintenance() {
		
		String PUSH_SELL_TITLE = "Push sell maintenance";
		
		String latestVersion;
		Boolean latestVersionAccess;
		String releaseVersion;
		boolean isMaintenanceCompleted;
		
		LicenseType licenseType = getType();
		if (licenseType != null) {
			latestVersion = licenseType.getProductLatestVersion(this);
		} else {
			Message.printError("InternalLicense", PUSH_SELL_TITLE + " : no license type");
			return false;
		}
		
		if (latestVersion != null) {
			latestVersionAccess = licenseType.getProductLatestVersionAccess(this);
		} else {
			Message.printError("InternalLicense", PUSH_SELL_TITLE + " : no product latest version");
			return false;
		}
		
		if (latestVersionAccess == null) {
			Message.printError("InternalLicense", PUSH_SELL_TITLE + " : no product latest version access");
			return false;
		}
		
		LicenseKey licenseKey = getLicenseKey();
		
		if (licenseKey != null) {
			releaseVersion = LicenseTags.getReleaseVersion(licenseKey); 
		} else {
			Message.printError("InternalLicense", PUSH_SELL_TITLE + " : no license key");
			return false;
		}
		
		if (releaseVersion == null) {
			Message.printError("InternalLicense", PUSH_SELL_TITLE + " : no release version");
			return false; 
		}		
		
		Message.print("InternalLicense", PUSH_SELL_TITLE + " : Product Latest Version = " + latestVersion);
		Message.print("InternalLicense", PUSH_SELL_TITLE + " : Product Latest Version Access = " + latestVersionAccess);
	    Message.print("InternalLicense", PUSH_SELL_TITLE + " : Release Version = " + releaseVersion);
		
	    isMaintenanceCompleted = isMaintenanceDue(latestVersion, releaseVersion, latestVersionAccess);
	    
		if (isMaintenanceCompleted) {			
			return true;
		} 
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public final boolean hasNotification() {
		
		String LOG_TITLE = "Has notification";
		
		String latestVersion;
		Boolean latestVersionAccess;
		String releaseVersion;
		boolean isUpgradeAvailable;
		boolean isMaintenanceCompleted;
		
		LicenseType licenseType = getType();
		if (licenseType != null) {
			latestVersion = licenseType.getProductLatestVersion(this);
		} else {
			Message.printError("InternalLicense", LOG_TITLE + " : no license type");
			return false;
		}
		
		if (latestVersion != null) {
			latestVersionAccess = licenseType.getProductLatestVersionAccess(this);
		} else {
			Message.printError("InternalLicense", LOG_TITLE + " : no product latest version");
			return false;
		}
		
		if (latestVersionAccess == null) {
			Message.printError("InternalLicense", LOG_TITLE + " : no product latest version access");
			return false;
		}
		
		LicenseKey licenseKey = getLicenseKey();
		
		if (licenseKey != null) {
			releaseVersion = LicenseTags.getReleaseVersion(licenseKey);
		} else {
			Message.printError("InternalLicense", LOG_TITLE + " : no license key");
			return false; 
		}
		
		if (releaseVersion == null) {
			Message.printError("InternalLicense", LOG_TITLE + " : no release version");
			return false; 
		}		
		
		Message.print("InternalLicense", LOG_TITLE + " : Product Latest Version = " + latestVersion);
		Message.print("InternalLicense", LOG_TITLE + " : Product Latest Version Access = " + latestVersionAccess);
	    Message.print("InternalLicense", LOG_TITLE + " : Release Version = " + releaseVersion);
		
		isUpgradeAvailable = isUpdateAvailable(latestVersion, releaseVersion, latestVersionAccess);			    
	    isMaintenanceCompleted = isMaintenanceDue(latestVersion, releaseVersion, latestVersionAccess);
	    
		// True whenever the latest version is newer than the release version, whatever the access
		// flag.
		if (isUpgradeAvailable || isMaintenanceCompleted) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check a request for this license and return failure code or null for
	 * success
	 * 
	 * @param request
	 *            The request or null to perform a generic license test without
	 *            any module id
	 * @param updateTimestamps
	 *            True to update timestamps
	 * @return Generic license validation failure or null for success
	 */
	private LicenseFailure checkRequest(LicenseRequest request,
	        boolean updateTimestamps) {

		LicenseFailure failure = validateRequest(request, updateTimestamps);
		if (failure == null) {
			Message.print("InternalLicense", "License #" + licenseId
			        + " is granted");
		} else {
			Message.print("InternalLicense", "License #" + licenseId
			        + " is revoked, reason " + failure.getCode());
		}
		return failure;
	}

	/**
	 * Validate a LicenseRequest and return the results
	 * 
	 * @param request
	 *            Use generic license tests if this is null
	 * @param updateTimestamps
	 *            True to update timestamps
	 * @return A LicenseFailure if there was anything wrong with this request's
	 *         license, null otherwise
	 */
	private LicenseFailure validateRequest(LicenseRequest request,
	        boolean updateTimestamps) {

		checkNotReleased();

		// Check for a valid configuration
		if (configuration == null) {
			// Failure codes by check order: 101 no configuration, 102 unknown type, then the
			// on-line type's own failure, 103 no license string, 104 unparsable key, 127 any
			// exception.
			return new LicenseFailure(101, null);
		}

		try {
			// Find the license type
			LicenseType type = LicenseTypes.getType(configuration);
			if (type == null) {
				return new LicenseFailure(102, null);
			}

			// Update the timestamps for this license type
			if (updateTimestamps) {
				// The timestamps are rebuilt from the type on every update and sorted ascending,
				// so the earliest one is always at index 0 for timerEvent.
				type.timerEvent(this);
				timestamps.clear();
				long[] nextTimestamps = type.getTimerEventTimestamps(this);
				if (nextTimestamps != null) {
					for (long ts : nextTimestamps) {
						timestamps.add(ts);
					}
					Collections.sort(timestamps);
				}
			}

			// Obtain the license string
			licenseString = null;
			licenseKey = null;
			getLicenseString();

			// Check for on-line license failure
			if (type.isOnline()) {
				// An on-line type's own failure is reported before the missing-string check, so
				// its reason wins over code 103.
				LicenseFailure failure = type.getLicenseFailure(this);
				if (failure != null) {
					return failure;
				}
			}

			if (licenseString == null) {
				return new LicenseFailure(103, null);
			}

			// Parse the license string
			licenseKey = getLicenseKey();
			if (licenseKey == null) {
				return new LicenseFailure(104, null);
			}

			// Use the correct bind identifiers
			String[] bindIdentifiers = LicenseManager.getBindIdentifiers(type,
			        configurationContext);

			// Validate the license key, perform an on-line test if the
			// configured
			// license type is on-line
			if (type.isOnline()) {
				String productId = getProductId();
				String moduleId = request != null ? request.getModuleId()
				        : null;
				return StandardValidation.isValidOnline(productId, moduleId,
				        this.licenseKey, bindIdentifiers);
			}
			return StandardValidation.isValid(getProductId(),
			        (request != null ? request.getModuleId() : null),
			        licenseKey, bindIdentifiers);
		} catch (Exception e) {
			Message.printError("InternalLicense", e,
			        "Error while checking license #" + licenseId);
			return new LicenseFailure(127, null);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#getType()
	 */
	@Override
	public final LicenseType getType() {
		if (configuration == null) {
			return null;
		}
		return LicenseTypes.getType(configuration);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#getTypeProperties()
	 */
	@Override
	public final HashMap<Object, Object> getTypeProperties() {
		return typeProperties;
	}

	/**
	 * Close the current license type
	 */
	private void closeLicenseType() {
		if (configuration == null) {
			return;
		}
		LicenseType type = LicenseTypes.getType(configuration);
		if (type == null) {
			return;
		}
		type.close(this);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#release()
	 */
	@Override
	public final void release() {

		// Repeated calls do nothing. released is set first so publishLicenseState ignores later
		// timer events, and all getters that check it then throw IllegalStateException.
		if (released) {
			return;
		}

		// Close license type
		released = true;
		LicenseTimer.getTimer().removeListener(this);
		SystemTimer.getTimer1S().removeListener(this);
		ExitManager.getExitManager().removeListener(this);
		closeLicenseType();

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.toolx.license.License#publishLicenseState()
	 */
	@Override
	public final void publishLicenseState() {
		// Ignore if released
		if (released) {
			return;
		}

		// Check for failure and send out a warning if there is one
		LicenseFailure failure = checkRequest(null, true);
		if (failure != null) {
			Message.printWarning("InternalLicense",
			        "Revoking license #" + licenseId + " because of: "
			                + failure);
		}

		// Update all requests
		for (LicenseRequest request : requests) {
			// A failing callback is logged per request so the remaining requests are still
			// updated.
			try {
				failure = checkRequest(request, false);
				if (failure == null) {
					request.grantedLicense(this);
				} else {
					request.revokedLicense(this);
				}
				if (failure == null) {
					Message.print("InternalLicense", "Granted request for module "
					        + request.getModuleName() + " by license #"
					        + licenseId);
				} else {
					Message.print("InternalLicense", "Revoked request for module "
					        + request.getModuleName() + " by license #"
					        + licenseId);
				}
			} catch (Exception e) {
				Message.printError("InternalLicense", e,
				        "Error while publishing license #" + licenseId
				                + " state to " + request);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.tool.timer.Timer.Listener#timerEvent(com.torvibex.tool.timer.Timer)
	 */
	public final void timerEvent(Timer timer) {

		// Check if any of the saved timestamps have expired
		synchronized (timestamps) {
			// Only the earliest timestamp is compared; when it has passed, it is removed and the
			// state is republished, which rebuilds the list, and at most one such event is handled
			// per tick.
			if (timer == SystemTimer.getTimer1S() && timestamps.size() > 0) {
				long now = new Date().getTime();
				for (int i = 0; i < timestamps.size(); i++) {
					if (now >= timestamps.get(0)) {
						Message.print("InternalLicense",
						        "Timestamp timer event for license #"
						                + licenseId);
						timestamps.remove(0);
						publishLicenseState();
						return;
					}
				}
			}

			// Refresh this license on a license timer event when no timestamps are pending
			else if (timer == LicenseTimer.getTimer() && timestamps.size() == 0) {
				Message.print("InternalLicense",
				        "License timer event for license #"
				                + licenseId);

				// Publish the license state
				publishLicenseState();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.torvibex.tool.exit.ExitManager.Listener#shutdownEvent()
	 */
	public final void shutdownEvent() throws Exception {
		// Closes the type on shutdown without marking the license released or removing listeners.
		closeLicenseType();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		StringBuffer requestBuffer = new StringBuffer();
		for (LicenseRequest request : requests) {
			// Module ids are joined with commas, with no comma before the first.
			if (requestBuffer.length() > 0) {
				requestBuffer.append(",");
			}
			requestBuffer.append(request.getModuleId());
		}
		return "[InternalLicense" + ":instance=" + licenseId + ",requests='"
		        + requestBuffer.toString() + "',configuration='" + configuration
		        + "',released=" + released + "]";
	}

	/**
	 * Return the configuration entry
	 * 
	 * @return configuration entry
	 */
	protected final ConfigurationStoreEntry getConfigurationEntry() {
		return configurationEntry;
	}

	/**
	 * Set the configuration entry
	 * 
	 * @param configurationEntry
	 *            The configuration entry
	 */
	protected final void setConfigurationEntry(
	        ConfigurationStoreEntry configurationEntry) {
		this.configurationEntry = configurationEntry;
	}

	/**
	 * Call back from the Key to make configurable the encoding of values
	 * 
	 * @param key
	 *            The key
	 * @param tag
	 *            The tag being encoded
	 * @param owner
	 *            The owning object being queried
	 * @return The string use for the value
	 */
	static String keyToString(LicenseKey key, String tag, String owner) {
		// Only the encodedString tag owned by the
		// com.torvibex.services.license.LicenseRequestManager class is encoded
		if (tag.equals("encodedString")
		        && owner
		                .equals("com.torvibex.services.license.LicenseRequestManager")) {
			return LicenseEncoder.encodeKey(key);
		}
		return "" + key;
	}

}
