/*
 * Wraps one `LicenseRequest` and relays its state changes to an Application callback. The
 * constructor requires a non-null Application and builds the request from a fixed product
 * identifier and the application's product name, with itself as listener. `changedLicenseState`
 * dispatches to `grantedLicense` or `revokedLicense`, which forward to the application and only
 * log any exception it throws. The other getters report fixed product traits and the GUI parent.
 */
package com.torvibex.app.ext.photolocator;

import com.torvibex.tool.Versions;
import com.torvibex.tool.license.LicenseTag;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseRequest;

import java.awt.Component;

public class LicenseUserImpl implements LicenseRequest.Listener {
    /** Product identifier */
    protected static final String PRODUCT_IDENTIFIER = "220";

    /** Application instance */
    private Application application;

    /** Gui parent */
    private Component component;

    /** License request */
    private LicenseRequest request;

    /**
     * Construct
     **/
    public LicenseUserImpl(Component component, Application application) {
        // Checked first because the request built below already calls `getProductName` on the
        // application.
        if (application == null) throw new RuntimeException("Cannot create license wrapper with null application!");
        this.component = component;
        this.application = application;
        // The fields must be assigned before this line, since `getProductName` reads application
        // during construction.
        this.request = new LicenseRequest(getProductIdentifier(), getProductName(), this);
    }

    /**
     * Return request
     **/
    public LicenseRequest getRequest() {
        return request;
    }

    /////////////////////////////////////////////
    //
    // Product interface
    //
    //////////////////////////////////////////////

    /**
     * Return product identifier
     **/
    public String getProductIdentifier() {
        return PRODUCT_IDENTIFIER;
    }

    /**
     * Return product name
     **/
    public String getProductName() {
        // The name comes from the application: "GPS Photo Locator" for the standalone starter,
        // "PhotoLocator" for the extension.
        return application.getProductName();
    }

    /**
     * Return product version
     **/
    public String getProductVersion() {
        return Versions.CURRENT_VERSION;
    }

    /**
     * Return is server
     **/
    public boolean isServerProduct() {
        return false;
    }

    /**
     * Return is desktop GUI interaction
     **/
    public boolean isInteractionAllowed() {
        return true;
    }

    /**
     * Return is desktop product
     **/
    public boolean isDesktopProduct() {
        return true;
    }

    /**
     * Return null for no quick evaluate
     **/
    public LicenseTag[] getEvaluationTags() {
        return null;
    }

    /**
     * Return parent component
     **/
    public Component getParentComponent() {
        return component;
    }

    /**
     * Return server login
     **/
    public ServerLogin getServerLogin() {
        // Delegates to the application, so the standalone starter yields null and the extension
        // yields the host's login.
        return application.getServerLogin();
    }

    /////////////////////////////////////////////
    //
    // Application interface
    //
    //////////////////////////////////////////////

    /**
     * Notify
     **/
    public void grantedLicense(License license) {
        // The exception is caught and logged, so a failing application callback does not propagate
        // out of `changedLicenseState`.
        try {
            application.grantedLicense(license);
        } catch (Exception exception) {
            Message.printError("LicenseUserImpl", exception, "Error while granting license");
        }
    }

    /**
     * Notify
     **/
    public void revokedLicense(License license) {
        try {
            application.revokedLicense(license);
        } catch (Exception exception) {
            Message.printError("LicenseUserImpl", exception, "Error while revoking license");
        }
    }

    /////////////////////////////////////////////
    //
    // LicenseRequest.Listener interface
    //
    //////////////////////////////////////////////

    /**
     * Notify
     **/
    public void changedLicenseState(LicenseRequest request, boolean granted) {
        // Both branches pass the request's current license, so a revocation also hands the
        // application whatever license object the request holds.
        if (granted) grantedLicense(request.getLicense());
        else revokedLicense(request.getLicense());
    }

    /////////////////////////////////////////////
    //
    // Interface
    //
    //////////////////////////////////////////////

    public interface Application {
        /**
         * Return product name
         **/
        String getProductName();

        /**
         * Return server login
         **/
        ServerLogin getServerLogin();

        /**
         * Return is extension
         **/
        boolean isExtension();

        /**
         * Notified when license is granted
         **/
        void grantedLicense(License license) throws Exception;

        /**
         * Notified when license is removed
         **/
        void revokedLicense(License license) throws Exception;
    }

}
