/*
 * Keeps process-wide static registries of licence requests and licences, and resolves a request to
 * the licence covering its module. The first listing or lookup runs a one-time initialization that
 * builds one licence per ProductStore entry. It uses a stored local configuration if one exists,
 * otherwise an online server licence when the desktop context supplies server properties,
 * otherwise the product's installer configuration. Later lookups by module may add an online
 * licence on demand, whereas lookups by product only search existing ones. setDesktopContext must
 * be called before the first lookup for the server paths to be considered during initialization.
 */
package com.torvibex.toolx.license;

import com.torvibex.tool.Components;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.engine.ConfigurationStore;
import com.torvibex.toolx.license.engine.ConfigurationStoreEntry;
import com.torvibex.toolx.license.engine.LicenseTypes;
import com.torvibex.toolx.license.engine.ProductStore;
import com.torvibex.toolx.license.engine.ProductStoreEntry;
import com.torvibex.toolx.license.engine.Publics;
import com.torvibex.toolx.license.engine.StandardValidation;
import com.torvibex.toolx.license.ui.LicenseDialog;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public final class LicenseManager {
    /**
     * Both lists are guarded by synchronizing on the list object itself; the other static fields
     * are read and written without any lock.
     */
    private static ArrayList<LicenseRequest> requests = new ArrayList<LicenseRequest>();
    private static ArrayList<License> licenses = new ArrayList<License>();
    private static DesktopContext desktopContext = null;
    private static LicenseRequest applicationLicenseRequest = null;
    private static LicenseDialog licenseDialog = null;
    /**
     * The flag is set before the work in initializeLicenses. A failure midway is therefore never
     * retried, and a nested call returns at once.
     */
    private static boolean initialized = false;
    /**
     * Caches the result of getLocalLicenseContext, built once from the registered licence types.
     */
    private static String localLicenseContext = null;

    private LicenseManager() {
    }

    public static void addRequest(final LicenseRequest licenseRequest) {
        synchronized (LicenseManager.requests) {
            LicenseManager.requests.add(licenseRequest);
        }
    }

    public static void removeRequest(final LicenseRequest licenseRequest) {
        synchronized (LicenseManager.requests) {
            LicenseManager.requests.remove(licenseRequest);
        }
    }

    public static LicenseRequest[] listRequests() {
        synchronized (LicenseManager.requests) {
            // Returns a snapshot array, so callers can iterate while other threads add or remove
            // requests.
            return LicenseManager.requests.toArray(new LicenseRequest[0]);
        }
    }

    public static void addLicense(final License license) {
        synchronized (LicenseManager.licenses) {
            LicenseManager.licenses.add(license);
        }
    }

    public static void removeLicense(final License license) {
        synchronized (LicenseManager.licenses) {
            LicenseManager.licenses.remove(license);
        }
    }

    public static License[] listLicenses() {
        // Triggers initialization with the local context. Once initialization has run, the context
        // argument has no further effect.
        initializeLicenses(getLocalLicenseContext());
        synchronized (LicenseManager.licenses) {
            return LicenseManager.licenses.toArray(new License[0]);
        }
    }

    /**
     * Matches the module id case-insensitively against the requests already attached to each
     * licence, not against the licence's own module list. Returns the first such licence, or null.
     * LicenseRequest.close uses this to find the licence it must detach from.
     */
    public static License findLicense(final LicenseRequest licenseRequest) {
        for (final License license : listLicenses()) {
            final LicenseRequest[] listRequests;
            for (int length2 = (listRequests = license.listRequests()).length, i = 0;
            		i < length2; i++) {
                final LicenseRequest licenseRequest2;
                if (((licenseRequest2 = listRequests[i]).getModuleId())
                		.equalsIgnoreCase(licenseRequest.getModuleId())) {
                    return license;
                }
            }
        }
        return null;
    }
    /**
     * Builds at most one licence per product entry. Example: a product with no stored
     * configuration, while server properties are set, first gets an online licence. If that
     * licence's isGranted returns a failure, it is released and replaced by the product's
     * installer licence.
     */
    private static void initializeLicenses(final String licenseContext) {
        if (LicenseManager.initialized) {
            return;
        }
        LicenseManager.initialized = true;
        try {
            final ProductStoreEntry[] entries = ProductStore.getEntries();
            Message.print("LicenseManager", "Initializing " + entries.length
                    + " products...");
            for (final ProductStoreEntry productStoreEntry : entries) {
                Message.print("LicenseManager", "Initializing license for product '"
                        + productStoreEntry.getName() + "', id '"
                        + productStoreEntry.getProductId() + "', modules '"
                        + Strings.join(productStoreEntry
                        		.getModuleIdList(),
                                ";")
                        + "'");
                ConfigurationStoreEntry entry = ConfigurationStore
                        .getEntry(productStoreEntry.getProductId());
                // The configuration lookup falls back from the product id to the module ids joined
                // with ";". For example, modules A and B give the key "A;B".
                if (entry == null) {
                    entry = ConfigurationStore.getEntry(Strings.join(productStoreEntry.getModuleIdList(), ";"));
                }
                if (entry != null) {
                    Message.print("LicenseManager", "Found local license configuration for product '" + productStoreEntry.getName() + "'");
                    final License license = Publics.createLicense(licenseContext,
                            productStoreEntry, entry.getType() + ":"
                            + entry.getConfiguration(), true);
                    // The returned failure is discarded; a local licence is registered whatever
                    // its grant result.
                    license.isGranted();
                    addLicense(license);
                    Message.print("LicenseManager", "Added local license for product '"
                            + productStoreEntry.getName() + "'");
                } else {
                    // The server path needs only a desktop context with non-null server
                    // properties. Unlike getLicenseForModule, an empty property set still
                    // qualifies here.
                    if (LicenseManager.desktopContext != null && LicenseManager.desktopContext.getLicenseServerProperties() != null) {
                        Message.print("LicenseManager",
                        		"No local license configuration found, checking the server for a license");
                        final License license2 = Publics.createLicense(licenseContext,
                                productStoreEntry, "online" + ":" + "<ServerLogin>", true);
                        final LicenseFailure isGranted;
                        if ((isGranted = license2.isGranted()) == null) {
                            addLicense(license2);
                            Message.print("LicenseManager", "Added online license from server for product '"
                                    + productStoreEntry.getName() + "'");
                        } else {
                            Message.print("LicenseManager", "Failed to get online license for product '"
                                    + productStoreEntry.getName() + "' from server: "
                                    + isGranted);
                            license2.release();
                            final License license3 = Publics.createLicense(licenseContext,
                                    productStoreEntry, productStoreEntry.getInstallerLicenseConfig(), true);
                            addLicense(license3);
                            Message.print("LicenseManager", "Added installer license for product '"
                                    + productStoreEntry.getName() + "'");
                        }
                    } else {
                        final License license4 = Publics.createLicense(licenseContext,
                                productStoreEntry, productStoreEntry.getInstallerLicenseConfig(), true);
                        addLicense(license4);
                        Message.print("LicenseManager", "Added installer license for product '"
                                + productStoreEntry.getName() + "'");
                    }
                }
            }
        } catch (Exception e) {
            // An exception in one product stops the loop for all remaining products. Because
            // initialized is already true, those products are not initialized on later calls
            // either.
            Message.printError("LicenseManager", e,"Error initializing licenses.");
        }
    }

    /**
     * s becomes the licence context; s2 is not used.
     */
    public static License getLicense(final LicenseRequest licenseRequest, final String s,
            final String s2) {
        return getLicense(licenseRequest, true, s, s2);
    }

    public static License getLicense(final LicenseRequest licenseRequest) {
        return getLicense(licenseRequest, true, null, null);
    }

    /**
     * b and s2 are not used. The module lookup always runs with on-demand online creation allowed,
     * and s is passed as its licence context.
     */
    public static License getLicense(final LicenseRequest licenseRequest,
            final boolean b, final String s, final String s2) {
        Message.print("LicenseManager", "getLicense(" + licenseRequest.getModuleName() + ")");
        final License licenseForModule;
        if ((licenseForModule = getLicenseForModule(licenseRequest.getModuleId(), s, true)) != null) {
            // Attaching the request makes it appear in the licence's listRequests, which
            // findLicense depends on.
            licenseForModule.addRequest(licenseRequest);
        } else {
            Message.print("LicenseManager", "Failed to find a license for module "
                    + licenseRequest.getModuleId() + " ("
                    + licenseRequest.getModuleName() + ").");
        }
        return licenseForModule;
    }

    /**
     * Searches the registered licences for one whose module list contains str. On a miss, with b
     * true and at least one server property, it creates an online licence for the module id. That
     * licence is kept only if it yields a licence string, and is released otherwise. A null str
     * throws IllegalArgumentException, and a null licenseContext means the local context.
     */
    public static License getLicenseForModule(final String str,
            final String licenseContext, final boolean b) {
        Message.print("LicenseManager", "getLicenseForModule(" + str + ")");
        if (str == null) {
            throw new IllegalArgumentException("LicenseManager : The module-id is empty.");
        }
        String localLicenseContext;
        if (licenseContext == null) {
            localLicenseContext = getLocalLicenseContext();
        } else {
            localLicenseContext = licenseContext;
            Message.print("LicenseManager", "The custom license context is '" + localLicenseContext + "'");
        }
        // Only the context of the very first initialization call is used for the startup licences.
        // A later custom context only reaches licences created on demand below.
        initializeLicenses(localLicenseContext);
        License license2 = null;
        final License[] listLicenses;
        for (int length = (listLicenses = listLicenses()).length, i = 0; i < length; i++) {
            final License license3 = listLicenses[i];
            // A licence that throws while its module list is checked is logged and skipped, and
            // the search continues with the next one.
            try {
                if (license3.hasModuleIdList(new String[]{str})) {
                    license2 = license3;
                    Message.print("LicenseManager", "Found existing license for product "
                            + LicenseTags.getProductName(license3.getLicenseKey()));
                    break;
                }
            } catch (Exception e) {
                Message.printError("LicenseManager", e,"Error while reading license.");
            }
        }
        // This requires a non-empty property set, which is stricter than the check during
        // initialization.
        if (license2 == null && b && LicenseManager.desktopContext != null
                && LicenseManager.desktopContext.getLicenseServerProperties() != null
                && LicenseManager.desktopContext.getLicenseServerProperties().keySet().size() > 0) {
            final License license4 = Publics.createLicense(localLicenseContext, str,
                    "online" + ":" + "<ServerLogin>", false);
            if (license4.getLicenseString() != null) {
                addLicense(license4);
                license2 = license4;
                Message.print("LicenseManager", "Added license provided by the application server.");
            } else {
                license4.release();
            }
        }
        return license2;
    }

    public static License getLicenseForProduct(final String s) {
        return getLicenseForProduct(s, null);
    }

    /**
     * Uses an exact, case-sensitive product id match over existing licences only and never creates
     * one. A null or empty id throws IllegalArgumentException; no match logs a warning and returns
     * null.
     */
    public static License getLicenseForProduct(final String str, final String licenseContext) {
        Message.print("LicenseManager", "getLicenseForProduct(" + str + ")");
        if (str != null && str.length() > 0) {
            String localLicenseContext;
            if (licenseContext == null) {
                localLicenseContext = getLocalLicenseContext();
            } else {
                localLicenseContext = licenseContext;
                Message.print("LicenseManager", "The custom license context is '" + localLicenseContext + "'");
            }
            initializeLicenses(localLicenseContext);
            for (final License license : listLicenses()) {
                if (license.getProductId().equals(str)) {
                    Message.print("LicenseManager", "Found existing license.");
                    return license;
                }
            }
            Message.printWarning("LicenseManager", "Unable to find a license.");
            return null;
        }
        throw new IllegalArgumentException("LicenseManager : The module list is null");
    }

    /**
     * Builds and caches a string of the form name,id1,id2/name2 from each registered LicenseType
     * and its local bind identifiers. Example: type A with identifiers x and y, plus type B with
     * none, gives "A,x,y/B". A type with no identifiers contributes its name only.
     */
    public static String getLocalLicenseContext() {
        if (LicenseManager.localLicenseContext != null) {
            return LicenseManager.localLicenseContext;
        }
        final StringBuffer sb = new StringBuffer();
        final LicenseType[] listTypes;
        for (int length = (listTypes = LicenseTypes.getTypes()).length, i = 0; i < length; ++i) {
            final LicenseType licenseType;
            final String[] localBindIdentifiers = (licenseType = listTypes[i]).getLocalBindIdentifiers();
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(licenseType.getName());
            for (int j = 0; j < localBindIdentifiers.length; ++j) {
                sb.append(",");
                sb.append(localBindIdentifiers[j]);
            }
        }
        LicenseManager.localLicenseContext = sb.toString();
        Message.print("LicenseManager", "The license context is '" + LicenseManager.localLicenseContext + "'");
        return LicenseManager.localLicenseContext;
    }

    /**
     * Parses the format built by getLocalLicenseContext. It splits on "/", then on ",", and takes
     * the first token of each segment as the type name. For "A,x,y/B", type A returns {x, y},
     * while type B and any unlisted type return an empty array.
     */
    public static String[] getBindIdentifiers(final LicenseType licenseType, final String str) {
        final StringTokenizer tokenizer = new StringTokenizer(str, "/");
        while (tokenizer.hasMoreTokens()) {
            final StringTokenizer stringTokenizer;
            if ((stringTokenizer = new StringTokenizer(tokenizer.nextToken(), ",")).nextToken().equals(licenseType.getName())) {
                final ArrayList list = new ArrayList();
                while (stringTokenizer.hasMoreTokens()) {
                    list.add(stringTokenizer.nextToken());
                }
                return (String[]) list.toArray(new String[0]);
            }
        }
        return new String[0];
    }

    public static DesktopContext getDesktopContext() {
        return LicenseManager.desktopContext;
    }

    public static void setDesktopContext(final DesktopContext desktopContext) {
        LicenseManager.desktopContext = desktopContext;
    }

    public static void setApplicationLicenseRequest(final LicenseRequest applicationLicenseRequest) {
        LicenseManager.applicationLicenseRequest = applicationLicenseRequest;
    }

    /**
     * True only while editLicenses has a dialog open, between its creation and the finally block
     * that clears it.
     */
    public static boolean isEditingLicenses() {
        if (LicenseManager.licenseDialog != null) {
            return true;
        }
        return false;
    }

    /**
     * Requires setDesktopContext and setApplicationLicenseRequest beforehand. Without a license for
     * the application's request the dialog shows that none is installed. After show returns,
     * a changed configuration triggers a restart warning. The dialog field is cleared even when an
     * exception escapes.
     */
    public static void editLicenses() throws Exception {
        Message.print("LicenseManager", "Editing licenses.");
        if (LicenseManager.desktopContext == null) {
            throw new RuntimeException("LicenseManager : No desktop available to edit the licenses");
        }
        Message.print("LicenseManager", "Editing licenses (product module is "
                + LicenseManager.applicationLicenseRequest.getModuleId() + ").");
        try {
            final License licenseForProduct = getLicense(LicenseManager.applicationLicenseRequest);
            // The configuration is captured before the dialog so that a change made in it can be
            // detected afterwards.
            final String configuration = licenseForProduct == null ? null : licenseForProduct.getConfiguration();
            final Frame parentFrame;
            // Makes the frame that contains the licence parent component visible before the dialog
            // is created.
            if ((parentFrame = Components.getParentFrame(LicenseManager
                    .desktopContext.getLicenseParentComponent())) != null) {
                parentFrame.setVisible(true);
            }
            (LicenseManager.licenseDialog = new LicenseDialog(LicenseManager
            		.applicationLicenseRequest, licenseForProduct == null ? null : licenseForProduct.getTypeName())).show();
            // Only a licence that existed before the dialog is compared. A licence that did not
            // exist before the dialog opened produces no restart warning here.
            if (licenseForProduct != null && !licenseForProduct.getConfiguration().equals(configuration)) {
                final String language = Settings.getLanguage("license.popup.title");
                final String language2 = Settings.getLanguage("license.popup.restart_required");
                MessageDialog.showWarningDialog(LicenseManager.desktopContext.getLicenseParentComponent(), language2, language);
            }
        } finally {
            LicenseManager.licenseDialog = null;
        }
    }

    public static void assertInhouse() {
        StandardValidation.assertInhouse();
    }

    /**
     * Supplies the parent component for licence dialogs, a server login and server properties.
     * Non-null properties enable the online path during initialization; on-demand creation also
     * needs at least one entry.
     */
    public interface DesktopContext {
        Component getLicenseParentComponent();

        ServerLogin getLicenseServerLogin();

        Properties getLicenseServerProperties();
    }
}
