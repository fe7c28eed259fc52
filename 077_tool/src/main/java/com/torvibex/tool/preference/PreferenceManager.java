package com.torvibex.tool.preference;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class used for user preferences like look and feel and startup
 * configuration.
 * 
 * Preferences are grouped into packages using java package semantics, and
 * are written out through a {@link BackingStore}.
 */
public final class PreferenceManager {

	/**
	 * Process-wide manager read by the static getPreference helpers. While it is null, those
	 * helpers return their fallback values.
	 */
	private static PreferenceManager defaults = null;

	public static PreferenceManager getDefaults() {
		return defaults;
	}

	public static void setDefaults(PreferenceManager defaults) {
		PreferenceManager.defaults = defaults;
	}

	/**
	 * Keys currently used in the package.
	 */

	public final static String UseDefaultCRS = "UseDefaultCRS";
	public final static String DefaultCRS = "DefaultCRS";
	public final static String DefaultUnit = "DefaultUnit";

	/**
	 * Packages currently used in the application.
	 */
	public final static String PACKAGE_UIF = "uif";
	public final static String PACKAGE_SNAP = "snap";
	public final static String PACKAGE_HOVER = "hover";
	public final static String PACKAGE_FENCE = "fence";
	public final static String PACKAGE_CON = "construction";

	/*  Preference packages currently in this manager */
	private Map<String, PreferencePackage> packages;

	/* Listeners for when a package or property change */
	private ArrayList<ChangeListener> changeListeners;

	/* The root package of this manager. */
	private PreferencePackage rootPackage;

	/* The backing store used for this preference manager. */
	private BackingStore backingStore;

	/* The package for the application associated with this preference manager */
	private String applicationPackage;

	/**
	 * The backing store used by default, which only prints a warning.
	 */
	private static BackingStore defaultBackingStore = new BackingStore() {
		// Used when no store is given. Flush only logs a warning, so nothing is written.
		public void flush(PreferenceManager pm) {
			Message.printWarning("PreferenceManager",
					"Preference manager is using the default backing store, "
							+ "which does nothing.");
		}
	};

	/**
	 * Creates a new PreferenceManager using the default backing store.
	 */
	public PreferenceManager() {
		this(defaultBackingStore);
	}

	/**
	 * Creates a new PreferenceManager using the given backing store.
	 * 
	 * @param backingStore
	 *            The backing store to use for this preference manager.
	 */
	public PreferenceManager(BackingStore backingStore) {
		// Null is rejected here, so flush() can call the store without a check.
		if (backingStore == null)
			throw new RuntimeException("The backing store "
					+ "cannot be null.");

		this.backingStore = backingStore;
		// The root has no parent and an empty name. Every package made by getPackage is attached
		// directly to it, however many dots its name has.
		this.rootPackage = new PreferencePackage(null, "");
		// A TreeMap keeps names sorted, so getPackageNames returns them in that order.
		packages = new TreeMap<String, PreferencePackage>();
	}

	/**
	 * Sets the application package for this preference manager.
	 * 
	 * @param pkgName
	 *            the name of the application package.
	 */
	public final void setApplicationPackage(String pkgName) {
		// A null name throws from inside isValidPackageName. Packages stored under earlier names
		// are not requalified when this changes.
		if (isValidPackageName(pkgName))
			applicationPackage = pkgName;
		else
			throw new RuntimeException("Invalid package name '" + pkgName
					+ "'.");
	}

	/**
	 * Returns the root package for this preference manager.
	 * 
	 * @return the root package.
	 */
	public final PreferencePackage getRootPackage() {
		return rootPackage;
	}

	/**
	 * Flushes this preference manager to the backing store. Errors are
	 * reported through {@link Message} rather than thrown.
	 */
	public final void flush() throws Exception {
		// Any exception from the store is caught and logged, so it does not reach the caller
		// despite the throws clause.
		try {
			backingStore.flush(this);
		} catch (Exception e) {
			Message.printError("PreferenceManager", e,
					"Error flushing preferences.");
		}
	}

	/**
	 * Adds a change listener to this preference manager. Change listeners are
	 * useful for performing actions when certain values are changed.
	 * 
	 * @param listener
	 *            the listener to add.
	 */
	public final void addChangeListener(ChangeListener listener) {
		// Silently ignore null
		if (listener == null)
			return;

		// Created on first add; null means no listener was ever added, and the signal methods use
		// that to return early.
		if (changeListeners == null)
			changeListeners = new ArrayList<ChangeListener>();

		// Duplicates are kept: a listener added twice is notified twice, and one remove takes out
		// only one entry.
		changeListeners.add(listener);
	}

	/**
	 * Removes a change listener from this preference manager. This silently
	 * does nothing if the listener is not registered.
	 * 
	 * @param listener
	 *            the listener to remove.
	 */
	public final void removeChangeListener(ChangeListener listener) {
		if (changeListeners == null)
			return;

		changeListeners.remove(listener);
	}

	/**
	 * Returns true if this preference manager has a package with the given
	 * name, false otherwise.
	 * 
	 * @param pkgName
	 *            the name of the package (does not need to be fully-qualified).
	 */
	public final boolean packageExists(String pkgName) {
		// Qualifies first, so with application package "app", both "snap" and "app.snap" look up
		// "app.snap".
		pkgName = qualifyPackageName(pkgName);

		return packages.containsKey(pkgName);
	}

	/**
	 * Returns the names of all packages in this preference manager.
	 * 
	 * @return the names of all packages under this preference manager.
	 */
	public final String[] getPackageNames() {
		// Returns a new array in sorted key order; changing the array does not affect this
		// manager.
		return packages.keySet().toArray(new String[0]);
	}

	/**
	 * Returns the package with the given name. If the package does not exist,
	 * a new one is created.
	 * 
	 * @param pkgName
	 *            the name of the package (does not need to be fully
	 *            qualified).
	 */
	public final PreferencePackage getPackage(String pkgName) {
		String originalName; // The package name parameter given
		PreferencePackage pkg;

		//
		// Since the pkgName parameter might not be fully-qualified
		// we must assure that the lookup does not fail for this case.
		//
		originalName = pkgName;
		// The map is keyed by qualified names only, so every lookup must qualify first.
		pkgName = qualifyPackageName(pkgName);
		pkg = packages.get(pkgName);

		if (pkg == null) {
			// Missing packages are created, so this method never returns null.
			pkg = new PreferencePackage(rootPackage, pkgName);
			packages.put(pkgName, pkg);
			if (changeListeners != null)
				for (ChangeListener l : changeListeners) {
					// Fired after the package is in the map, so a listener can already look it up.
					// Listeners receive the name as the caller passed it, not the qualified one.
					l.packageAdded(this, originalName);
				}
		}

		return pkg;
	}

	/**
	 * Returns true if the given string is a valid package name. Package names
	 * are in the java convention (i.e. names joined by periods).
	 * 
	 * @param name
	 *            The name of the package to check.
	 * @return True if the package name is valid, false otherwise.
	 */
	static boolean isValidPackageName(String name) {
		// The empty name counts as valid.
		if (name.equals(""))
			return true;

		// The name must be dot-separated segments, each starting with a letter followed by
		// letters, digits or underscores. "app.snap_2" matches; "2app", "app." and "app..snap" do
		// not.
		Pattern p = Pattern
				.compile("([\\p{Alpha}][\\p{Alnum}_]*\\.)*([\\p{Alpha}][\\p{Alnum}_]*)");
		Matcher m = p.matcher(name);

		m.find(0);
		// matches() requires the whole string to fit the pattern.
		if (m.matches()) {
			// If the length of the entire string does not match
			// the end of the regex, the pattern contains other characters,
			// which is an error.
			if (name.length() != m.end())
				return false;
			else
				return true;
		}

		return false;
	}

	/**
	 * Removes the package with the given name. If the package does not exist,
	 * nothing is removed, but listeners are still notified. This method
	 * returns true if the package existed, false otherwise.
	 * 
	 * @param pkgName
	 *            The package to remove (does not need to be fully-qualified).
	 * @return True if the package has been removed, false otherwise.
	 */
	public final boolean removePackage(String pkgName) {
		String originalName = pkgName; // Original name given
		boolean rv;

		pkgName = qualifyPackageName(pkgName);

		// Existence is read before the removal, so the return value tells whether anything was
		// removed. Listeners are still notified when nothing was.
		rv = packages.containsKey(pkgName);
		packages.remove(pkgName);

		if (changeListeners == null)
			return rv;

		for (ChangeListener l : changeListeners) {
			l.packageRemoved(this, originalName);
		}

		return rv;
	}

	/**
	 * Signals to the listeners of this preference manager that the given
	 * package has been changed.
	 * 
	 * This throws a runtime exception if listeners are registered and the
	 * package does not exist.
	 */
	public final void signalPackageChanged(String pkgName) {
		String originalName = pkgName; // Package name before qualification
		pkgName = qualifyPackageName(pkgName);

		// Return if there's no listeners
		if (changeListeners == null)
			return;

		// Existence is checked only when listeners exist; with none, an unknown name returns
		// silently.
		if (!packages.containsKey(pkgName))
			throw new RuntimeException("Cannot signal a package change "
					+ "on a package that doesn't exist : '"
					+ originalName + "'");

		for (ChangeListener l : changeListeners) {
			l.packageChanged(this, originalName);
		}
	}

	/**
	 * The same as signalPackageChanged, but signals that a particular key has
	 * changed as well.
	 */
	public final void signalPackageKeyChanged(String pkgName, String key) {
		String originalName = pkgName; // Package name before qualification
		pkgName = qualifyPackageName(pkgName);

		// Return if there's no listeners
		if (changeListeners == null)
			return;

		if (!packages.containsKey(pkgName))
			throw new RuntimeException("Cannot signal a package change on "
					+ "a package that doesn't exist : '" + originalName + "'");

		for (ChangeListener l : changeListeners) {
			// Each listener gets packageChanged and then packageKeyChanged before the next
			// listener is called.
			l.packageChanged(this, originalName);
			l.packageKeyChanged(this, originalName, key);
		}
	}

	/**
	 * Qualifies the given package by attaching the current application name to
	 * the package. If the given package name is already qualified to with the
	 * application name, nothing happens.
	 * 
	 * @param pkgName
	 *            the name of the package to qualify.
	 * @return the qualified package name.
	 */
	private String qualifyPackageName(String pkgName) {
		// The check is a plain prefix test. With "app", "snap" becomes "app.snap", while
		// "app.snap" and also "apple" are left as they are. With no application package, names are
		// used exactly as given.
		if (applicationPackage != null && !pkgName.startsWith(applicationPackage))
			pkgName = applicationPackage + "." + pkgName;

		return pkgName;
	}

	/**
	 * Empties this preference manager, removing all of its packages.
	 */
	public final void clear() {
		// No listener is notified, and the listeners and application package are kept.
		packages.clear();
	}

	public static String getPreference(final String pckg, final String key,
			final String defValue) {
		final PreferenceManager defaults;

		defaults = getDefaults();
		if (defaults == null)
			return defValue;
		else {
			final PreferencePackage pref;
			final String result;

			// This lookup creates the package if it is missing and fires packageAdded, so reading
			// a preference can add an empty package.
			pref = defaults.getPackage(pckg);
			if (pref == null)
				return defValue;
			result = pref.getValue(key);
			// A null value from the package falls back to defValue.
			if (result == null)
				return defValue;
			return result;
		}
	}

	public static String getDefaultCRS() {
		final String result;

		// DefaultCRS is read only when UseDefaultCRS is "true", in any letter case. A missing flag
		// counts as "false", which gives null.
		if (getPreference(PACKAGE_UIF, UseDefaultCRS, "false")
				.equalsIgnoreCase("true"))
			result = getPreference(PACKAGE_UIF, DefaultCRS, null);
		else
			result = null;

		return result;
	}

	public static String getDefaultUnit() {
		// Null when no default manager is set or the key has no value.
		return getPreference(PACKAGE_UIF, DefaultUnit, null);
	}

	/* Class definitions */

	/**
	 * The object responsible for flushing the contents of this preference
	 * manager.
	 */
	public static interface BackingStore {

		/**
		 * Writes this preference manager out to the backing store in an
		 * implementation-dependent manner.
		 */
		public void flush(PreferenceManager pm);
	}

	/**
	 * The interface used to receive change events in a preference manager.
	 */
	public static interface ChangeListener {

		/**
		 * This is called when a package is added to this preference manager.
		 * 
		 * @param pkgName
		 *            The package that was added.
		 */
		public void packageAdded(PreferenceManager pm, String pkgName);

		/**
		 * This is called when a package is removed from this preference
		 * manager.
		 * 
		 * @param pkgName
		 *            The package that was removed.
		 */
		public void packageRemoved(PreferenceManager pm, String pkgName);

		/**
		 * This is called when any key in a package has been changed.
		 * 
		 * @param pkgName
		 *            The package that changed
		 */
		public void packageChanged(PreferenceManager pm, String pkgName);

		/**
		 * This is called when a key in the given package has changed.
		 * 
		 * @param pkgName
		 *            The name of the package that changed
		 * @param key
		 *            The key in the package that changed
		 */
		public void packageKeyChanged(PreferenceManager pm, String pkgName,
				String key);

	}

}
