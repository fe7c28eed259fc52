/*
 * Decides whether a license can be requested online, and builds and opens a license request page.
 * send gathers one bind identifier for the local license context and several comma-joined lists:
 * the chosen entries' license ids and product ids, all managed licenses split by their granted
 * result, and all managed requests split by validity. Each value goes through URLVariables, which
 * encodes it, and the finished URL is passed to Document.openDocument. The private join helpers
 * log and skip entries that fail to read, so one bad entry leaves the rest of its list intact.
 */
package com.torvibex.toolx.license.util;

import com.torvibex.tool.Strings;
import com.torvibex.tool.Versions;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.license.engine.LicenseTypes;
import com.torvibex.toolx.license.engine.ProductStoreEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides helper methods for license requests.
 *
 */
public class LicenseRequestUtil {

    /**
     * Determine whether the specified license can be requested online.
     * @param license a license.
     * @return a boolean flag.
     */
    public static boolean canRequest(License license) {
        // Delegates to the key-based check, so the license must be non-null.
        return canRequest(license.getLicenseKey());
    }
    
    /**
     * Determine whether the specified license key can be requested online.
     * @param licenseKey a license key.
     * @return a boolean flag.
     */
    public static boolean canRequest(LicenseKey licenseKey) {
        // The answer depends only on whether the key carries a product id; a null product id means
        // no online request.
        String productId = LicenseTags.getProductId(licenseKey);
        if (productId!=null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the license request page for the specified entitlements.
     * @param entitlements a list of entitlements.
     * @param types a list of types.
     */
    public static void send(List<ProductStoreEntry> entitlements, List<String> types) {
        // Bind identifiers of the local license context.
        String[] bindIds = LicenseManager.getBindIdentifiers(LicenseTypes.create("networkadapter"), LicenseManager.getLocalLicenseContext());
        // Only the first bind identifier is used; when the lookup returns null or an empty array,
        // bindId stays null and is still passed to the bind-id parameter below.
        String bindId = null;
        if (bindIds!=null && bindIds.length>0) {
            bindId = bindIds[0];
        }
        // server url.
        String url = "";
        // Each set call encodes its value with URLEncoder, and a later set with the same name
        // replaces the earlier value.
        URLVariables urlVariables = new URLVariables();
        // arguments
        String marked = joinLicenseIds(entitlements);
        String markedProductIds = joinProductIds(entitlements);
        // The granted and not-granted lists together hold every managed license whose id and state
        // could be read, and the two module lists split all requests by validity.
        String valid = joinLicenseIdsByGranted(true);
        String invalid = joinLicenseIdsByGranted(false);
        String validModules = joinRequestModuleIds(true);
        String invalidModules = joinRequestModuleIds(false);
        // Any exception from hostname lookup, encoding or opening the page is caught and logged,
        // so nothing is opened and the caller sees no exception.
        try {
            urlVariables.set("hostname", Settings.replaceMetaMappings("<HOSTNAME>"));
            urlVariables.set("marked-l", marked);
            urlVariables.set("marked-p", markedProductIds);
            // Types are joined in list order, e.g. ["a","b"] becomes a,b, and encoding then turns
            // the comma into %2C.
            urlVariables.set("marked-t", Strings.join(types.toArray(new String[0]), ","));
            // The four status lists are optional parameters, left out of the query when their join
            // result is null.
            if (valid!=null) {
                urlVariables.set("valid-l", valid);
            }
            if (invalid!=null) {
                urlVariables.set("invalid-l", invalid);
            }
            if (validModules!=null) {
                urlVariables.set("valid-m", validModules);
            }
            if (invalidModules!=null) {
                urlVariables.set("invalid-m", invalidModules);
            }
            urlVariables.set("bind-type", "networkadapter");
            urlVariables.set("bind-id", bindId);
            urlVariables.set("release-version", Versions.CURRENT_VERSION);
            url = "https://www.vendor.example/request-license?" + urlVariables.toString();
            // Now browse to the url.
            Document.openDocument(url);
        } catch (Exception e) {
            Message.printError("LicenseRequestUtil", e, "Error preparing license request.");
        }
    }

    // ------------------------------------------------------
    // >> License Requests information (licenses)
    // ------------------------------------------------------
    
    private static String joinLicenseIds(List<ProductStoreEntry> products) {
        // Adds one license-request id per entry in list order; an entry whose getter throws is
        // logged and left out instead of aborting the list.
        List<String> licenseIds = new ArrayList<String>();
        for (ProductStoreEntry entry : products) {
            try {
                licenseIds.add(entry.getLicenseRequestLicenseId());
            } catch (Exception e) {
                Message.printError("LicenseRequestUtil", e, "Error reading granted state of license '"+entry+"'");
            }            
        }
        return Strings.join(licenseIds.toArray(new String[0]), ",");
    }
    
    private static String joinProductIds(List<ProductStoreEntry> products) {
        List<String> productIds = new ArrayList<String>();
        for (ProductStoreEntry entry : products) {
            try {
                productIds.add(entry.getProductId());
            } catch (Exception e) {
                Message.printError("LicenseRequestUtil", e, "Error reading granted state of license '"+entry+"'");
            }            
        }
        return Strings.join(productIds.toArray(new String[0]), ",");
    }

    private static String joinLicenseIdsByGranted(boolean granted) {
        List<String> licenseIds = new ArrayList<String>();
        for (License license : LicenseManager.listLicenses()) {
            try {
                // The id is read before the granted test, so a failing key lookup skips this
                // license entirely.
                String licenseId = LicenseTags.getLicenseId(license.getLicenseKey());
                // A null result from isGranted() counts as granted.
                boolean isGranted = license.isGranted()==null ? true : false;
                // With granted true only licenses whose isGranted() returned null are collected;
                // with granted false every license with a non-null result is collected.
                if (granted && isGranted) {
                    licenseIds.add(licenseId);
                } else if (!granted && !isGranted) {
                    licenseIds.add(licenseId);
                }
            } catch (Exception e) {
                Message.printError("LicenseRequestUtil", e, "Error reading granted state of license '"+license+"'");
            }
        }
        String urlData = Strings.join(licenseIds.toArray(new String[0]), ",");
        return urlData;
    }
    
    // ------------------------------------------------------
    // >> License Requests information (requests)
    // ------------------------------------------------------
    
    private static String joinRequestModuleIds(boolean valid) {
        List<String> licenseModules = new ArrayList<String>();
        // The valid flag picks either the valid or the invalid requests, so the two calls from
        // send split all requests between them; module ids are added in listing order.
        for (LicenseRequest request : LicenseManager.listRequests()) {
            if (valid && request.isValid()) {
                licenseModules.add(request.getModuleId());
            } else if (!valid && !request.isValid()) {
                licenseModules.add(request.getModuleId());
            }
        }
        String urlData = Strings.join(licenseModules.toArray(new String[0]), ",");
        return urlData;
    }
    
}
