/*
 * Represents one module's claim on a licence. Construction registers the request with
 * LicenseManager and attaches it to the licence covering its module, throwing if none exists.
 * grantedLicense and revokedLicense update a granted flag and notify listeners. close detaches the
 * request from its licence and from the manager. After close, isValid, getLicense, getLicenseKey,
 * isGranted and hasNotification all throw.
 */
package com.torvibex.toolx.license;

import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

public final class LicenseRequest {
    private String moduleId;
    private String moduleName;
    private List<Listener> listeners;
    private boolean closed;
    private boolean granted;
    private JCheckBox showLicenseWarningBox;
    
    /**
     * The request joins the manager's list before the licence lookup, so it remains registered
     * even when the constructor throws.
     */
    public LicenseRequest(final String moduleId, final String moduleName, final Listener listener) {
        this.moduleId = moduleId;
        this.moduleName = moduleName;
        LicenseManager.addRequest(this);
        this.addListener(listener);
        final License license;
        if ((license = this.getLicense()) == null) {
            throw new RuntimeException("LicenseRequest : Request '" + this.moduleId + "' has not been assigned to a license");
        }
    }
    
    /**
     * Null listeners are ignored. The list is created on first use, and adding the same listener
     * twice keeps both entries.
     */
    public final void addListener(final Listener listener) {
        if (listener == null) {
            return;
        }
        if (this.listeners == null) {
            this.listeners = new ArrayList<Listener>();
        }
        this.listeners.add(listener);
    }
    
    public final void removeListener(final Listener listener) {
        if (listener == null) {
            return;
        }
        if (this.listeners == null) {
            return;
        }
        this.listeners.remove(listener);
    }
    
    public final String getModuleId() {
        return this.moduleId;
    }
    
    public final String getModuleName() {
        return this.moduleName;
    }
    
    /**
     * Always notifies, even if the request was already granted; the licence argument is unused.
     */
    public final void grantedLicense(final License license) throws Exception {
        this.granted = true;
        this.notifyListeners();
    }
    
    /**
     * Notifies only on a change from granted to not granted. For example, two revokes in a row
     * notify once.
     */
    public final void revokedLicense(final License license) throws Exception {
        final boolean granted = this.granted;
        this.granted = false;
        if (granted) {
            this.notifyListeners();
        }
    }
    
    /**
     * An exception from one listener is logged, and the remaining listeners are still called.
     */
    private void notifyListeners() {
        if (this.listeners == null) {
            return;
        }
        for (final Listener listener : this.listeners) {
            try {
                listener.changedLicenseState(this, this.granted);
            }
            catch (Exception e) {
                Message.printError("LicenseRequest", e, "Error while dispatching license state change.");
            }
        }
    }
    
    public final boolean isValid() {
        if (this.closed) {
            throw new RuntimeException("LicenseRequest : This license request '" + this.moduleId + "' has been closed");
        }
        return this.granted;
    }
    
    /**
     * Every call goes through LicenseManager.getLicense, which calls addRequest with this request
     * on the licence it finds.
     */
    public final License getLicense() {
        if (this.closed) {
            throw new RuntimeException("LicenseRequest : This license request '" + this.moduleId + "' has been closed");
        }
        return LicenseManager.getLicense(this);
    }
    
    /**
     * Returns null when the request is not granted, without looking up the licence.
     */
    public final LicenseKey getLicenseKey() {
        if (this.closed) {
            throw new RuntimeException("LicenseRequest : This license request '" + this.moduleId + "' has been closed");
        }
        if (!this.isValid()) {
            return null;
        }
        final License license;
        if ((license = this.getLicense()) == null) {
            throw new RuntimeException("LicenseRequest : Request '" + this.moduleId + "' has not been assigned to a license");
        }
        return license.getLicenseKey();
    }
    
    /**
     * Delegates to the licence's per-request check rather than its overall isGranted.
     */
    public final LicenseFailure isGranted() throws Exception {
        if (this.closed) {
            throw new RuntimeException("LicenseRequest : This license request '" + this.moduleId + "' has been closed");
        }
        final License license;
        if ((license = this.getLicense()) == null) {
            throw new RuntimeException("LicenseRequest : Request '" + this.moduleId + "' has not been assigned to a license");
        }
        return license.isGranted(this);
    }
    
    public final boolean hasNotification() throws Exception {
        if (this.closed) {
            throw new RuntimeException("LicenseRequest : This license request '" + this.moduleId + "' has been closed");
        }
        final License license;
        if ((license = this.getLicense()) == null) {
            throw new RuntimeException("LicenseRequest : Request '" + this.moduleId + "' has not been assigned to a license");
        }
        return license.hasNotification();
    }
    
    /**
     * closed is set first, so queries fail from this point on. findLicense locates the licence
     * through the module ids of its attached requests.
     */
    public final void close() {
        this.closed = true;
        final License license;
        if ((license = LicenseManager.findLicense(this)) != null) {
            license.removeRequest(this);
        }
        LicenseManager.removeRequest(this);
    }
    
    /**
     * Only stores the checkbox so other code can read it back; nothing in this class uses it.
     */
    public final void setShowLicenseWarningAtStartup(final JCheckBox checkBox) {
        this.showLicenseWarningBox = checkBox;
    }
    
    public final JCheckBox getShowLicenseWarningAtStartup() {
        return this.showLicenseWarningBox;
    }
    
    @Override
    public final String toString() {
        return "[LicenseRequest:id=" + this.moduleId + ",name='" + this.moduleName + "',valid=" + this.granted + "]";
    }
    
    public interface Listener {
        void changedLicenseState(final LicenseRequest p0, final boolean p1);
    }
}
