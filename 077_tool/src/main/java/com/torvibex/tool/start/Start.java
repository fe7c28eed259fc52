package com.torvibex.tool.start;

import com.torvibex.tool.Files;
import com.torvibex.tool.LookAndFeel;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Platform;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Versions;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.application.AppConfiguration;
import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.dialog.MemoryMonitor;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.image.util.MetadataExtractorThumbnailLoader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.message.MessagePrinter;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.resources.ResourceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.setting.SettingsUtil;
import com.torvibex.tool.ui.OrbitComponents;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public final class Start {

	public final static String LANGUAGENAME = "system.languagename";
	public final static String LANGUAGEFILE = "system.languagefile";
	public final static String LOGFILE = "system.logfile";
	public final static String TEMPDIR = "system.tempdir";
	public final static String LOGALL = "system.logall";
	public final static String IMAGEPATH = "system.imagepath";
	public final static String MEMORYMONITOR = "system.memorymonitor";
	public final static String SPLASH = "system.splash";
	public final static String LICENSEFILE = "system.licensefile";
	public final static String OPENDOCUMENT = "system.opendocument";
	public final static String EXTENSION_DIR = "system.extension.dir";
	public final static String DEBUG_LANGUAGE_SETTINGS = "debug.language.settings";
	public final static String USERDATAPATH = "system.userdatapath";
	public final static String SYSTEMDATAPATH = "system.systemdatapath";
	public final static String LOGINFILE = "system.loginfile";

	public final static String WINDOW_MAXIMIZED = "client.window.maximized";
	public final static String BRANDING = "system.branding";
	public final static String MESSAGE_TIMESTAMP_FORMAT = "system.message.timestamp.format";
	public final static String APPLICATION_STYLE = "system.application.style";

	// True if the system is running as an applet
	private static boolean applet = false;
	// True if the system is running as a server
	private static boolean server = false;

	// The command-line arguments
	private static Arguments arguments = null;
	// The application configuration
	private static AppConfiguration appConfiguration = null;

	// Reference to the application
	private static ToolApplication application = null;

	// Time the system was initialized
	private static long startTime = 0;

	// Name of the log-file
	private static String logFileName = null;

	// The message printer
	private static MessagePrinter messagePrinter = null;

	/**
	 * Filled only by isStartupBeta and never cleared.
	 */
	private static ArrayList<String> betaItems = new ArrayList<>();

	/*
	 * Get the start time in milliseconds.
	 */
	public static long getStartTime() {

		return startTime;
	}

	/*
	 * Get the uptime in milliseconds.
	 */
	public static long getUpTime() {

		long now = System.currentTimeMillis();
		// Before init, startTime is 0 and this returns the current epoch time in milliseconds.
		return now - startTime;
	}

	/*
	 * Get the current time formatted YYYY.MM.DD.hh.mm.ss.
	 */
	public static String getTimeStamp() {

		// A new formatter is built on each call because SimpleDateFormat instances must not be
		// shared between threads.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyy.MM.dd.HH.mm.ss");
		return timeStampFormat.format(new Date());
	}

	/*
	 * Get a system property.
	 */
	private static String getSystemProperty(String name) {

		// Returns "<UNKNOWN>" when reading the property throws, and null when the property is
		// simply unset.
		try {
			return (System.getProperty(name));
		}
		catch (RuntimeException ex) {
			return ("<UNKNOWN>");
		}
	}

	/*
	 * Return whether the system is running as an applet.
	 */
	public static boolean isApplet() {

		return applet;
	}

	/*
	 * Set whether the system is running as an applet.
	 */
	public static void setApplet(boolean isApplet) {

		applet = isApplet;
	}

	/*
	 * Return whether the system is running as a server.
	 */
	public static boolean isServer() {

		return server;
	}

	/*
	 * Set whether the system is running as a server.
	 */
	public static void setServer(boolean isServer) {

		server = isServer;
	}
	
	/*
	 * Initialize the system with no arguments.
	 */
	public static void init() {

		// All overloads end in the four-argument init, with no runtime properties.
		init(new Arguments());
	}
	
	/*
	 * Initialize the system with only command-line arguments.
	 */
	public static void init(String args[]) {

		init(new Arguments(args));
	}

	/*
	 * Initialize the system with only command-line arguments.
	 */
	public static void init(Arguments arguments) {

		init(arguments, null, null);
	}

	/*
	 * Initialize the system with command-line arguments.
	 */
	public static void init(Arguments arguments,
		Properties runtimeProperties, Properties runtimeLangProperties) {

		// Uptime counts from here, so getUpTime is only meaningful after init.
		startTime = System.currentTimeMillis();
		Message.print("Start",
			"Initializing application");

		// Save the arguments
		Start.arguments = arguments;

		// Set up the application configuration

		String systemPath = arguments.getValue("systempath", ".");
		// <SYSTEMPATH> is mapped first because the later defaults for the data paths, the library
		// path and the legal file are all expressed relative to it.
		Settings.setMetaMapping("<SYSTEMPATH>", systemPath);

		String libPath = arguments.getValue("libpath");
		// A library path equal to the system path is treated as not given.
		if ((libPath != null) && libPath.equals(systemPath)) {
			// Use the system path instead
			libPath = null;
		}
		Message.print("Start",
			"Adding library path '" + libPath
			+ "' to application configuration");
		appConfiguration = new AppConfiguration();

		// Initialize the resource manager.

		ResourceManager.initialize(arguments);

		// Set the run-time properties.

		if (runtimeProperties != null) {
			// The runtime properties are added only after ResourceManager.initialize, into the
			// property set it provides.
			ResourceManager.add(ResourceManager.getRuntimeProperties(),
				runtimeProperties);
		}

		// Set the run-time language properties.

		if (runtimeLangProperties != null) {
			ResourceManager.add(
				ResourceManager.getRuntimeLanguageProperties(),
				runtimeLangProperties);
		}
		
		// Print the run-time properties.

		Message.print(
			"Start", "Runtime Properties : ");
		for (String propertyName : ResourceManager.getRuntimeProperties().stringPropertyNames()) {
			Message.print("Start",
				propertyName + " = " + ResourceManager.getRuntimeProperties().
				getProperty(propertyName));
		}

        // Set the message timestamp format, if given by setting.
       
        int msg_timestamp_format = 0;
        // A result of 0 leaves the message timestamp format unchanged.
        if ((msg_timestamp_format =
        	Numbers.getInteger(Settings.get(MESSAGE_TIMESTAMP_FORMAT), 0)) != 0) {
            Message.setTimestampFormat(msg_timestamp_format);
        }
        
		Message.print("Start",
			"Initializing (" + getTimeStamp() + ")");
		Message.print("Start",
			"Version " + Versions.CURRENT_VERSION
			+ " dated " + Versions.CURRENT_VERSION_DATE);

		// User home directory.
		try {
			Settings.setMetaMapping("<USERHOME>", Files.trimDirectoryName(
				System.getProperty("user.home")));
		}
		catch (RuntimeException e) {
			Message.printWarning("Start", "Unable to get user home directory property");
		}

		// Current directory.
		try {
			Settings.setMetaMapping("<USERDIR>", Files.trimDirectoryName(
				System.getProperty("user.dir")));
		}
		catch (RuntimeException e) {
			Message.printWarning("Start", "Unable to get user directory property");
		}
		
		// User name.
		try {
			Settings.setMetaMapping("<USERNAME>", System.getProperty("user.name"));
		}
		catch (RuntimeException e) {
			Message.printWarning("Start", "Unable to get user name property");
		}

		// Temporary directory.
		try {
		    // A configured temporary directory may itself contain mappings such as <USERHOME>.
		    // Those mappings are set just above so they can be substituted here.
		    String tempDir = Settings.get(TEMPDIR);
		    if (tempDir == null) {
		        tempDir = System.getProperty("java.io.tmpdir");
		    }
		    tempDir = Settings.replaceMetaMappings(tempDir);
			Settings.setMetaMapping("<TEMPDIR>", Files.trimDirectoryName(
				tempDir));
		}
		catch (RuntimeException e) {
			Message.printWarning("Start", "Unable to get temporary directory");
		}

		// Local host IP address
		try {
			InetAddress inetAddr = InetAddress.getLocalHost();
			// If the local host lookup fails, neither <HOSTIP> nor <HOSTNAME> is mapped.
			Settings.setMetaMapping("<HOSTIP>", inetAddr.getHostAddress());
			Settings.setMetaMapping("<HOSTNAME>", inetAddr.getHostName());
		}
		catch (Exception e) {
			Message.printWarning("Start", "Unable to get host IP and address");
		}
	
		// User data path.
		String dataPath = Settings.get(USERDATAPATH, "<SYSTEMPATH>/users/<USERNAME>/");	
		dataPath = Settings.replaceMetaMappings(dataPath);
		Settings.setMetaMapping("<USERDATAPATH>", dataPath);
		// In server mode the data directories are mapped but never created.
		if (!server) {
			File dataFile = new File(dataPath);
			if (!dataFile.exists()) {	
				dataFile.mkdirs();
			}
		}

		// System data path.
		dataPath = Settings.get(SYSTEMDATAPATH, "<SYSTEMPATH>/system/");	
		dataPath = Settings.replaceMetaMappings(dataPath);
		// Additional macro substitution to handle <ALLUSERSPROFILE>.
		dataPath = Settings.replaceMetaMapping(dataPath, "<ALLUSERSPROFILE>",
				System.getenv("ALLUSERSPROFILE"));
		Settings.setMetaMapping("<SYSTEMDATAPATH>", dataPath);
		if (!server) {
			File dataFile = new File(dataPath);
			if (!dataFile.exists()) {	
				// Only a directory created by this run is made world writable. An existing
				// directory keeps its permissions, and a failure is logged without stopping
				// startup.
				dataFile.mkdirs();
				// Make the path world writable.
				try {
					Files.setGlobalWritable(dataFile);
				}
				catch (Exception e) {
					Message.printError("Start", "Failed to make <SYSTEMDATAPATH> world writable.");
				}
			}
		}

		// Initialize the log file (if needed)
		String logAll = Settings.get(LOGALL, "false");
		logFileName = null;
		if (logAll.equalsIgnoreCase("true")) {
			// The default log location uses <TEMPDIR>, so the temporary directory mapping must
			// already be set. <TIMESTAMP> is replaced after the other mappings, with the
			// yyyy.MM.dd.HH.mm.ss form.
			logFileName = Settings.get(LOGFILE, "<TEMPDIR>/application.log");
			try {
				logFileName = Settings.replaceMetaMappings(logFileName);
				logFileName = Settings.replaceMetaMapping(logFileName,
					"<TIMESTAMP>", getTimeStamp());
				int fileCount = Numbers.getInteger(
					Settings.get("system.logfile.pagecount"), 0);
				// A negative page count is clamped to 0.
				if (fileCount < 0) {
					fileCount = 0;
				}
				int fileSizeMB = Numbers.getInteger(
					Settings.get("system.logfile.pagesize"), 16);
				// A zero or negative page size becomes 1 MB.
				if (fileSizeMB <= 0) {
					fileSizeMB = 1;
				}
				boolean append = true;
				Message.print("Start",
					"Logging to file '" + logFileName + "'");
				messagePrinter = new MessagePrinter(
					new File(logFileName), fileCount, fileSizeMB*1024*1024, append);
				// The log file only receives messages printed after this listener is added. That
				// is why the version and runtime settings are printed a second time just below.
				Message.addListener(messagePrinter);
				Message.print("Start", "Initializing log (" + getTimeStamp() + ")");
				Message.print("Start", "Version " + Versions.CURRENT_VERSION
						+ " dated " + Versions.CURRENT_VERSION_DATE);
				// Object printing will be done with toString
				Message.print("Start", "Runtime settings: " + ResourceManager.getRuntimeProperties());
			}
			catch (Exception e) {
				// A failure here leaves no file listener attached, and startup continues with
				// console messages only. logFileName keeps whatever value it had reached.
				e.printStackTrace();
			}
		}
		
		// Print the system information to the console and log file.

		// Operating system.
		String os = "unknown";
		try {
			os = System.getProperty("os.name") + " - "
				+ System.getProperty("os.version")
				+ " (" + System.getProperty("os.arch") + ")";
		}
		catch (RuntimeException e) {
			Message.printError("Start", e, "Unable to get the operating system properties");
		}	

		String systemPathDir = Settings.replaceMetaMappings("<SYSTEMPATH>");
		if (systemPathDir != null) {
			try {
				new File(systemPathDir).getCanonicalPath();
			} catch (IOException e) {
				Message.printError("Start", e, "Cannot get canonical path of '" + systemPathDir + "'");
			}
		}		

		//sets the lib path.
		if (Start.getArguments().has("libpath")) {
			// A library path has been given as argument
			String libpathArgument = Start.getArguments().getValue("libpath");
			String libpathDir = null;
			if (libpathArgument != null) {
				try {
					libpathDir = new File(libpathArgument).getCanonicalPath();
				} catch (IOException e) {
					Message.printError("Start", e, "Cannot get canonical path of '" + libpathArgument + "'");
				}
			}
			// A given library path is mapped in canonical form and created if missing; a failed
			// creation only warns. Without the argument, <LIBPATH> falls back to the system path
			// as substituted, not canonicalised.
			Settings.setMetaMapping("<LIBPATH>", (libpathDir != null) ? libpathDir : systemPathDir);
			if (libpathDir != null) {
				File libPathFile = new File(libpathDir);
				// See if the library path needs to be created.
				if (!libPathFile.exists()) {
					boolean dirCreated = libPathFile.mkdirs();
					if (!dirCreated) {
						Message.printWarning("Start", "Failed to create library directory");
					}
				}
			}
		}
		else {
			// A library path has not been given as argument.
			Settings.setMetaMapping("<LIBPATH>", systemPathDir);
		}
        // Whether to debug language settings.
        Settings.setDebugLanguageSettings(
            Settings.get(DEBUG_LANGUAGE_SETTINGS, "false").equalsIgnoreCase("true"));

		Message.print("Start", "Operating system : " + os);

		Message.print(
				"Start", "Platform : " + Platform.getPlatformName());

		Message.print("Start", "Java "
			+ getSystemProperty("java.runtime.version")
			+ " (home is '" + getSystemProperty("java.home") + "')");
		
		Message.print("Start",
				"Data model size is " + getSystemProperty("sun.arch.data.model") + " bit" );

		// Memory Information.
		{
			Runtime r = Runtime.getRuntime();
			Message.print("Start",
			   "Current memory : " + Strings.bytesToString(r.totalMemory()));
			Message.print("Start",
				"Maximum memory : " + Strings.bytesToString(r.maxMemory()) + " (" + r.maxMemory() + ")");
			Message.print("Start",
				"Available processors : " + r.availableProcessors());
		}

		Message.print(
			"Start", "Applet? " + isApplet());

		Message.print("Start", "The language is '"
			+ ResourceManager.getLanguage() + "'");

        Message.print("Start", "Debugging language settings? "
                + Settings.getDebugLanguageSettings());
        
		// The log file is reported as opened whenever logall is true, whether or not the printer
		// could be created.
		if (logAll.equalsIgnoreCase("true")) {
			Message.print("Start",
				"Opened log-file : " + logFileName);
		}

		// Print the meta mappings
		String dirString = "<SYSTEMPATH>";
		Message.print("Start",
			dirString + " is '" + Settings.getMetaMapping("<SYSTEMPATH>") + "'");
		dirString = "<LIBPATH>";
		Message.print("Start",
			dirString + " is '" + Settings.getMetaMapping("<LIBPATH>") + "'");
		dirString = "<SYSTEMDATAPATH>";
		Message.print("Start",
			dirString + " is '" + Settings.getMetaMapping("<SYSTEMDATAPATH>") + "'");
		dirString = "<USERDATAPATH>";
		Message.print("Start",
			dirString + " is '" + Settings.getMetaMapping("<USERDATAPATH>") + "'");
		dirString = "<TEMPDIR>";
		Message.print("Start",
			dirString + " is '" + Settings.getMetaMapping("<TEMPDIR>") + "'");
		dirString = "<USERDIR>";
		Message.print("Start",
			dirString + " is '" + Settings.getMetaMapping("<USERDIR>")
			+ "' (current dir)");
		dirString = "<USERNAME>";
		Message.print("Start",
			dirString + " is '" + Settings.getMetaMapping("<USERNAME>") + "'");
		dirString = "<USERHOME>";
		Message.print("Start",
			dirString + " is '" + Settings.getMetaMapping("<USERHOME>") + "'");
		dirString = "<HOSTNAME>";
		Message.print("Start",
			dirString + " is '" + Settings.getMetaMapping("<HOSTNAME>") + "'");
		dirString = "<HOSTIP>";
		Message.print("Start",
			dirString + " is '" + Settings.getMetaMapping("<HOSTIP>") + "'");
		
		try {
			// Get the https proxy settings from the system properties.
			final String httpsUser = System.getProperty("https.proxyHost", "").trim();
			final String httpsPort = System.getProperty("https.proxyPort", "").trim();
			final String httpsProxyUser = System.getProperty("https.proxyUser", "").trim();
			final String httpsProxyPassword = System.getProperty("https.proxyPassword", "").trim();
			
			Message.print("Start", "Checking proxy settings");
			if (httpsUser.length() > 0) {
				Message.print("Start", "Detected proxy settings");
				Message.print("Start", "The https proxy host is '" + httpsUser + "'");
				Message.print("Start", "The https proxy port is '" + httpsPort + "'");
				Message.print("Start", "The https proxy user is '" + httpsProxyUser + "'");
				// Only the password length is logged, never its value.
				Message.print("Start", "The https proxy password length is " +
					httpsProxyPassword.length());
				
				// The authenticator is installed only when both user and password are non-empty. A
				// host alone only logs the settings.
				if ( (httpsProxyUser.length() > 0) && (httpsProxyPassword.length() > 0) ) {
					Message.print("Start", "Initializing authenticated proxy");
					
					Message.print("Start", "Clearing the list of disabled authentication schemes");
					// The JDK disables Basic authentication for HTTPS tunneling and proxying by
					// default. Emptying both lists lets a proxy's Basic challenge be answered with
					// the credentials below.
					System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
					System.setProperty("jdk.http.auth.proxying.disabledSchemes", "");

					Message.print("Start", "Changing the default authenticator");
					Authenticator.setDefault(new Authenticator() {
						@Override
						protected PasswordAuthentication getPasswordAuthentication() {
							// Only answer proxy authentication requests
							if (getRequestorType() == Authenticator.RequestorType.PROXY) {
								return new PasswordAuthentication(httpsProxyUser, httpsProxyPassword.toCharArray());
							}
							else {
								return null;
							}
				        }
	    	        });
					Message.print("Start", "Finished setting up the authenticated proxy");
				}
			}
		}
		catch (Exception e) {
			Message.printError("Start", e, "Error while initializing proxy");
		}
        
		try {
			// Initialize the components
			OrbitComponents.init();
	
			// Automated runs and servers keep the default look-and-feel. Because
			// OrbitComponents.init shares this try block, a failure there also skips setting the
			// look-and-feel.
			if (!getArguments().has("automated") && !server) {
				String lookAndFeelClassName = null;
				lookAndFeelClassName = "com.torvibex.app.torvibex.theme.OrbitLookAndFeel";
				LookAndFeel.setLookAndFeel(lookAndFeelClassName);
			}
		}
		catch (Exception e) {
			Message.printError("Start", e, "Error while setting look-and-feel");
		}

		// Show the memory monitor if set.
		try {
			String memMonitor = Settings.get(MEMORYMONITOR, "false");
			if (memMonitor.equalsIgnoreCase("true")) {
				new MemoryMonitor();
			}
		}
		catch (Exception e) {
			Message.printError("Start", e, "Error while showing memory monitor");
		}
		
		
		//patch the thumbnail loader
		try {
			MetadataExtractorThumbnailLoader.patchThumbnailLoader();
		} catch (Exception e) {
			Message.printError("Start", e, "Error while patching metadata extractor thumbnail loader");
		}
		
		
		//initialize the extension manager
		try {
			ExtensionManager.initialize();
		} catch (Exception e) {
			Message.printError("Start", e, "Error while initializing extensions");
		}

		// Set simplified application independent of user name 
		String startupAppStyle = getStartupApplicationStyle(getApplicationStyle());
        simplifiedApplication = (startupAppStyle == null 
    		|| startupAppStyle.trim().length() == 0? false : (startupAppStyle.equalsIgnoreCase("simplified")));
        Message.print("Start", "Simplified Application? '" + simplifiedApplication + "'");


        new ExitListener();
	}
	
	/*
	 * Return the command line arguments.
	 */
	public static Arguments getArguments() {

		return arguments;
	}
	
	/*
	 * Set the command-line arguments.
	 */
	public static void setArguments(Arguments arguments) {

		Start.arguments = arguments;
	}

	/*
	 * Return the application configuration.
	 */
	public static AppConfiguration getAppConfiguration() {

		// Throws until init has created the configuration.
		if (appConfiguration == null) {
			throw new RuntimeException("Start : "
				+ "The application configuration has not been set");
		}
		return appConfiguration;
	}
	
	/*
	 * Return the application object.
	 */
	public static ToolApplication getApplication() {

		return application;
	}
	
	/*
	 * Set the application object.
	 */
	public static void setApplication(ToolApplication application) {

		// A null application and the current instance are both ignored, so the stored application
		// can never be cleared through this method.
		if (application == null) {
			return;
		}
		if (application == Start.application) {
			return;
		}
		
		Start.application = application;
	}

	/*
	 * Exit the application.
	 */
	public static void exit(int code) {

		try {
			Message.print("Start",
				"Application exit (code " + code + ")");
			int total = (int)(Runtime.getRuntime().totalMemory()/1024);
			int free = (int)(Runtime.getRuntime().freeMemory()/1024);
			Message.print("Start",
				"Allocated memory : "
				+ total + "K, free " + free + "K, used " + (total - free)
				+ "K, max "	+ (int)(Runtime.getRuntime().maxMemory()/1024)
				+ "K");
			// The log printer is closed before System.exit. Any failure while reporting is
			// printed, and exit still happens.
			if (messagePrinter != null) {
				messagePrinter.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(code);
	}

	/** Return the name of the log file (will be null if not set (and no overall application logging was performed) */
	public static String getLogFileName() {
		return logFileName;
	}

	/**
	 * Print all the system environment variables.
	 */
	public static void printEnvironmentVariables() {

		Map<String, String> envMap = System.getenv();
		if (envMap == null) {
			return;
		}
		
		// Get the keys
		ArrayList<String> keys = new ArrayList<>();
		keys.addAll(envMap.keySet());
		// Keys are sorted ignoring case, so the listing order does not depend on the environment
		// map's own order.
		Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);

		// Print the values
		Message.print("Start", "Printing the "
				+ keys.size() + " system environment variables:");
		for (String key : keys) {
			Message.print("Start",
					key + "=" + envMap.get(key));
		}
	}
    
	//--CODE FOR BRANDING-----------------------------------------------------------------------------------------
	//The default branding is ORBIT.
	//These methods return the different resources for the three brandings: ORBIT, BENTLEY and TRIMBLE.
	//The branding is set by the setting system.branding.
	public static String isBrandingOrbit() {
        
		// isBrandingOrbit returns the branding name itself, "orbit" when unset. Each resource
		// method below compares it ignoring case against two alternative names, and any other
		// value falls to the default resources.
		String branding = Settings.get(BRANDING, "orbit");
		return branding;
	}
	public static String getFrameIcon() {
		String branding = isBrandingOrbit();
		String frameIcon = "";
		if (branding.equalsIgnoreCase("trimble")) {
			frameIcon = "app_logoframe_trimble.png";
		}
		else if (branding.equalsIgnoreCase("bentley")) {
			frameIcon = "app_logoframe_bentley.png";
		}
		else {
			frameIcon = "app_logoframe.png";
		}
		return frameIcon;
	}
	public static String getToolbarIcon() {
		String branding = isBrandingOrbit();
		String toolbarIcon = "";
		if (branding.equalsIgnoreCase("trimble")) {
			toolbarIcon = "toolbar_trimble.png";
		}
		else if (branding.equalsIgnoreCase("bentley")) {
			toolbarIcon = "toolbar_bentley.png";
		}
		else {
			toolbarIcon = "toolbar_orbit.png";
		}
		return toolbarIcon;
	}
	public static String getPoweredByIcon() {
		String branding = isBrandingOrbit();
		String poweredByIcon = "";
		if (branding.equalsIgnoreCase("trimble")) {
			poweredByIcon = "poweredby_trimble.png";
		}
		else if (branding.equalsIgnoreCase("bentley")) {
			poweredByIcon = "poweredby_bentley.png";
		}
		else {
			poweredByIcon = "poweredby.png";
		}
		return poweredByIcon;
	}
	public static String getWebsiteFrontpage() {
		String branding = isBrandingOrbit();
		String website = "";
		if (branding.equalsIgnoreCase("trimble")) {
			// The two alternative brandings take the front page from a setting and give "" when it
			// is unset. Only the default branding has a fixed address.
			website = Settings.get("website.frontpage", "");
		}
		else if (branding.equalsIgnoreCase("bentley")) {
			website = Settings.get("website.frontpage", "");
		}
		else {
			website = "https://www.dalratra.com";
		}
		return website;
	}
	
	/**
	 * Return the demo watermark for a branding.
	 * @return the demo watermark for a branding.
	 */
	public static String getWatermarkDemo() {
		String branding = isBrandingOrbit();
		String watermark = "";
		if (branding.equalsIgnoreCase("trimble")) {
			watermark = "Watermark-Demo-Trimble.png";
		}
		else if (branding.equalsIgnoreCase("bentley")) {
			watermark = "Watermark-Demo-Bentley.png";
		}
		else {
			watermark = "Watermark-Demo.png";
		}
		return watermark;
	}
	
	/**
	 * Return the trial watermark for a branding.
	 * @return the trial watermark for a branding.
	 */
	public static String getWatermarkTrial() {
		String branding = isBrandingOrbit();
		String watermark = "";
		if (branding.equalsIgnoreCase("trimble")) {
			watermark = "Watermark-Trial-Trimble.png";
		}
		else if (branding.equalsIgnoreCase("bentley")) {
			watermark = "Watermark-Trial-Bentley.png";
		}
		else {
			watermark = "Watermark-Trial.png";
		}
		return watermark;
	}
	
	/**
	 * Return the academic watermark for a branding.
	 * @return the academic watermark for a branding.
	 */
	public static String getWatermarkAcademic() {
		String branding = isBrandingOrbit();
		String watermark = "";
		if (branding.equalsIgnoreCase("trimble")) {
			watermark = "Watermark-Academic-Trimble.png";
		}
		else if (branding.equalsIgnoreCase("bentley")) {
			watermark = "Watermark-Academic-Bentley.png";
		}
		else {
			watermark = "Watermark-Academic.png";
		}
		return watermark;
	}

	/**
	 * Return the filename with legal license information to be presented in the client.
	 * @return the filename with legal license information to be presented in the client.
	 */
	public static String getLicenseLegalFile() {
		// The default file lies one level above the system path. Returns the absolute path when
		// the file exists, otherwise null.
		String fileString = Settings.get("system.help.license_legal", "<SYSTEMPATH>/../legal.txt");
		fileString = Settings.replaceMetaMappings(fileString);
		File file = new File(fileString);
		if (file.exists()) {
			return file.getAbsolutePath();
		}
			return null;
	}

	// For application styles.
	private static boolean simplifiedApplication = false;

	/**
	 * Return the startup properties for the user data path given in the runtime settings,
	 * or else for the directory of the system user.
	 * @return the startup properties considering user name.
	 */
	public static Properties getStartupProperties(Properties runtimeSettings) {
		try {
			// No startup properties for a server.
			if (server) { 
				return null; 
			}
			
			String startFilePath = "";
			// With a USERDATAPATH entry, <USERHOME> is remapped from user.home first so the entry
			// can refer to it. Otherwise the default users directory under <SYSTEMPATH> is used. A
			// null runtimeSettings ends in the catch and returns null. Unlike the no-argument
			// version, this never writes a defaults file.
			Object usernameObj = runtimeSettings.get(USERDATAPATH);
			if (usernameObj != null) {
				String homeDirectory = Files.trimDirectoryName(System.getProperty("user.home"));
				Settings.setMetaMapping("<USERHOME>", homeDirectory);
				String startDir = Settings.replaceMetaMappings(usernameObj.toString());
				startFilePath = SettingsUtil.getStartupLocation(startDir);
			}
			else {				
				String localDir = Settings.replaceMetaMappings("<SYSTEMPATH>/users/" + System.getProperty("user.name"));
				startFilePath = SettingsUtil.getStartupLocation(localDir);
			}
			File startFile = new File(startFilePath);
			Message.print( "Start", "Get startup properties '" + startFile.getPath() + "' : " + startFile.exists() );
			return Resources.getProperties(startFilePath);
		}
		catch (Exception e) {
			Message.printError("Start", e, "Error while get startup properties with username.");
		}

		return null;
	}
	
	/**
	 * Return the startup properties, writing the defaults if none exist yet.
	 * @return the startup properties considering file path.
	 */
	public static Properties getStartupProperties() {
		try {
			// No startup properties for a server.
			if (server) { 
				return null; 
			}
			
			// Every getter and setter below calls this, so the startup file is read on each call.
			// The first call on a fresh install writes these defaults, including the app_style
			// from the system setting.
			String startFilePath = SettingsUtil.getStartupLocation();
			Properties props = Resources.getProperties(startFilePath);
			if (props == null) {
				props = new Properties();
				// Default settings.
				props.put("app_style", getApplicationStyle());
				props.put("beta", "false");
				props.put("language", Settings.get(LANGUAGENAME, "english"));
				props.put("workspacecolor", "false");
				props.put("storage_unit", "metric");
				// Nothing is written when the properties are null, which is always the case for a
				// server.
				Resources.setProperties(startFilePath, props, "Orbit Startup");
			} 

			Message.print( "Start", "Startup properties = " + props );

			return props;
		}
		catch (Exception e) {
			Message.printError("Start", e, "Error while get startup properties.");
		}

		return null;
	}
	
	/**
	 * Write the startup properties to the startup location.
	 */
	private static void writeStartupProperties(Properties props){
		try {
			String startFilePath = SettingsUtil.getStartupLocation();
			Resources.setProperties(startFilePath, props, "Orbit Startup");
		}
		catch (Exception e) {
			Message.printError("Start", e, "Error while write startup properties.");
		}
	}

	/**
	 * Return the system application style (the default).
	 * @return the system application style (the default).
	 */
	private static String getApplicationStyle() {
		return Settings.get(APPLICATION_STYLE, "advanced");
	}
	
	/**
	 * Set the startup application style which overrides the default.
	 */
	private static void setStartupApplicationStyle(String value) {
		try {
			Properties props = getStartupProperties();
			if (props != null) {
				props.put("app_style", value);

				// Setters read the whole file, change one key and write the whole file back.
				// Nothing is written when the properties are null.
				writeStartupProperties(props);
			}
		}
		catch (Exception e) {
			Message.printError("Start", e, "Error while set startup 'app_style'.");
		}
	}

	/**
	 * Return the application style in Properties.
	 * @return the user application style, or the given style if none is set.
	 */
	private static String getStartupApplicationStyle(String appStyle) {
		try {
			Properties props = getStartupProperties();
			if (props == null) {
				return appStyle;
			}

			Object tmp_appStyle = props.get("app_style");
			if (tmp_appStyle != null) {
				return tmp_appStyle.toString();
			}
        }
		catch (Exception e) {
			Message.printError("Start", e, "Error while get startup 'app_style'.");
		}
		return appStyle;
	}

	/**
	 * Set the startup properties as 'advanced'.
	 */
	public static void setApplicationStyleAdvanced() {
		setStartupApplicationStyle("advanced");
	}

	/**
	 * Set the startup properties as 'simplified'.
	 */
	public static void setApplicationStyleSimplified() {
		setStartupApplicationStyle("simplified");
	}

	/**
	 * Verify if the application is simple.
	 * @return true if is Simplified and false if is Advanced.
	 */
	public static boolean isSimplifiedApplication() {
		return simplifiedApplication;
	}
	
	public static String getItemLanguage() {
		return "language";
	}

	/**
	 * Set the language value in properties.
	 */
	public static void setStartupLanguage(String value) {
		try {
			Properties props = getStartupProperties();
			if (props != null) {
				props.put(getItemLanguage(), value);
				writeStartupProperties(props);
			}
		}
		catch (Exception e) {
			Message.printError("Start", e, "Error while set startup 'language'.");
		}
	}

	/**
	 * Return the language property in Properties.
	 * @return the language property in properties.
	 */
	public static String getStartupLanguage() {
		try {
			Properties props = getStartupProperties();
			if (props == null) {
				return "english";
			}
			
			// The default applies only when the key is absent; a stored empty value is returned as
			// is.
			return props.getProperty(getItemLanguage(), "english");
        }
		catch (Exception e) {
			Message.printError("Start", e, "Error while get startup 'language'.");
		}
		return "english";
	}

	/**
	 * Set on the beta value in Properties.
	 */
	public static void setStartupBeta(boolean value) {
		try {
			Properties props = getStartupProperties();
			if (props != null) {
				props.put("beta", "" + value);
				writeStartupProperties(props);
			}
		}
		catch (Exception e) {
			Message.printError("Start", e, "Error while set startup 'beta'.");
		}
	}

	/**
	 * Return the items registerd as Beta.
	 * @return the items in Html format.
	 */
	public static String getBetaItems() {
		String value = "";
		// Items are joined with <br>: ["A", "B"] gives "<html>A<br>B</html>". An empty list gives
		// null.
		for (int i = 0; i <  betaItems.size(); i++) {
			String item = betaItems.get(i);
			if (value.length() == 0) {
				value = item;
			}
			else {
				value += "<br>" + item;
			}
		}
		if (value.length() == 0) {
			return null;
		}
		
		return "<html>" + value + "</html>";
	}

	/**
	 * Return the value in Properties.
	 * If betaItem is given add to list.
	 * @return true if is Beta and false if not Beta
	 */
	public static boolean isStartupBeta(String betaItem) {
		try {
			String item = betaItem;

			// Register the beta item.
			if (betaItem != null && !betaItems.contains(item)) {
				betaItems.add(item);
			}

			Properties props = getStartupProperties();
			if (props == null) {
				return false;
			}

			// A missing key is turned into the string "null" before parsing, and a null properties
			// object yields false.
			return Numbers.getBoolean("" + props.get("beta"), false);
        }
		catch (Exception e) {
			Message.printError("Start", e, "Error while check is startup 'beta' enabled.");
		}
		return false;
	}

	/**
	 * Set on the workspacecolor value in Properties.
	 */
	public static void setStartupWorkspacecolor(boolean value) {
		try {
			Properties props = getStartupProperties();
			if (props != null) {
				props.put("workspacecolor", "" + value);
				writeStartupProperties(props);
			}
		}
		catch (Exception e) {
			Message.printError("Start", e, "Error while set startup 'workspacecolor'.");
		}
	}

	/**
	 * Return true if the workspacecolor is enable and false if it is disabled.
	 * @return true if workspacecolor or false
	 */
	public static boolean isStartupWorkspacecolor() {
		try {
			Properties props = getStartupProperties();
			if (props == null) {
				return false;
			}

			return Numbers.getBoolean("" + props.get("workspacecolor"), false);
        }
		catch (Exception e) {
			Message.printError("Start", e, "Error while check is startup 'workspacecolor' enabled.");
		}
		return false;
	}

	/**
	 * Set the new value for Username
	 */
	public static void setStartupUsername(String value) {
		try {
			Properties props = getStartupProperties();
			if (props != null) {
				props.put("username", value);
	
				writeStartupProperties(props);
			}
		}
		catch (Exception e) {
			Message.printError("Start", e, "Error while set startup 'username'.");
		}
	}

	/**
	 * Return the user name setted to startups process.
	 * @return the username.
	 */
	public static String getStartupUsername() {
		try {
			Properties props = getStartupProperties();

			if (props == null) {
				return "";
			}

			Object tmp_value = props.get("username");
			if (tmp_value != null) {
				return tmp_value.toString();
			}
        }
		catch (Exception e) {
			Message.printError("Start", e, "Error while get startup 'username'.");
		}
		return "";
	}

	/**
	 * API Return to user name normilized.
	 * @return the <USERNAME> if not found.
	 */
	public static String getUsername() {
		String username = getStartupUsername();
        // A blank stored name falls back to the <USERNAME> mapping, and to "unknown" if that
        // substitution yields null.
        if (username == null || username.trim().length() == 0) {
        	username = Settings.replaceMetaMappings("<USERNAME>");
        }
		return (username == null ? "unknown" : username);
	}
	

	/**
	 * Set on the Storage Unit value in Properties.
	 * (metric or binary)
	 */
	private static void setStartupStorageUnit(String value) {
		try {
			Properties props = getStartupProperties();
			if (props != null) {
				props.put("storage_unit", value);
	
				writeStartupProperties(props);
			}
		}
		catch (Exception e) {
			Message.printError("Start", e, "Error while set startup 'storage_unit'.");
		}
	}

	/**
	 * Return the Storage Unit from properties.
	 * (metric or else binary)
	 */
	private static String getStartupStorageUnit() {
		try {
			Properties props = getStartupProperties();
			if (props == null) {
				return "metric";
			}

			Object tmp_value = props.get("storage_unit");
			if (tmp_value != null) {
				return tmp_value.toString();
			}
        }
		catch (Exception e) {
			Message.printError("Start", e, "Error while get startup 'storage_unit'.");
		}
		return "metric";
	}

	/**
	 * Return true or false for check 'metric'.
	 * @return true or false.
	 */
	public static boolean hasStorageUnitMetric() {
		String storageUnit = getStartupStorageUnit();
		if (storageUnit == null || storageUnit.trim().length() == 0) {
			return false;
		}

		// The comparison is case-sensitive. A blank value, or any value other than exactly
		// "metric" or "binary", makes both checks false.
		return storageUnit.equals("metric");
	}

	/**
	 * Return true or false for check 'binary'.
	 * @return true or false.
	 */
	public static boolean hasStorageUnitBinary() {
		String storageUnit = getStartupStorageUnit();
		if (storageUnit == null || storageUnit.trim().length() == 0) {
			return false;
		}

		return storageUnit.equals("binary");
	}

	/**
	 * Set the as Metric.
	 */
	public static void setStorageUnitMetric() {
		setStartupStorageUnit("metric");
	}

	/**
	 * Set the as Binary.
	 */
	public static void setStorageUnitBinary() {
		setStartupStorageUnit("binary");
	}

	public static ToolAction setBetaLabel(ToolAction action) {
		String label = action.getLabel();
		action.setLabel(getBetaLabel(label));
		return action;
	}

	public static String getBetaLabel(String label) {
        // The suffix is added at most once, so repeated calls leave the label unchanged. A null
        // label throws.
        if (label.endsWith(" (Beta)")) {
        	return label;
        }
		return label + " (Beta)";
	}

	/**
	 * Do nothing constructor to prevent instantiation.
	 */
	private Start() {
	}
}
