/*
 * Turns a list of products into one activation request and opens it as a URL. It joins the product
 * ids and license request ids into comma-separated query values, then adds context, host name and
 * release version. Finally it opens the configured request address with those variables through
 * Document.openDocument. Errors while reading a single product are logged, and that product is
 * skipped.
 */
package com.torvibex.toolx.license.ui.activation;

import com.torvibex.tool.Strings;
import com.torvibex.tool.Versions;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.engine.ProductStoreEntry;
import com.torvibex.toolx.license.util.URLVariables;

import java.util.ArrayList;
import java.util.List;

public class LicenseRequestUtilActivation {

    /**
     * The products list must not be null. joinProductIds runs before the try block, so a null list
     * is not caught here.
     */
    public static void send(List<ProductStoreEntry> products) {
        URLVariables variables = new URLVariables();

        String prodIds = joinProductIds(products);

        try {

            String licultIds = joinLicenseIds(products);

            // Both context and hostname are passed through Settings.replaceMetaMappings before
            // they are sent. For the hostname this means the "<HOSTNAME>" placeholder is resolved
            // there.
            String context = Settings.replaceMetaMappings("torvibex");

            variables.set("context", context);
            variables.set("hostname", Settings.replaceMetaMappings("<HOSTNAME>"));
            variables.set("marked-p", prodIds);
            variables.set("marked-l", licultIds);
            variables.set("release-version", Versions.CURRENT_VERSION);

            // The base address comes from the language settings, and the literal is only the
            // fallback.
            String url = Settings.getLanguage("license.request_activation.url", "https://www.vendor.example/request-activation");

            Document.openDocument(url + "?" + variables.toString());
        } catch (Exception ex) {
            // Failures are only logged: no URL is opened and nothing is rethrown to the caller.
            Message.printError("LicenseRequestUtilActivation", ex, "Error preparing license request.");
        }
    }

    /**
     * A product whose license id throws is left out, so this list can be shorter than the product
     * id list. For example, three products where only the second fails give marked-p "a,b,c" but
     * marked-l "x,z", and the two values no longer line up by position.
     */
    private static String joinLicenseIds(List<ProductStoreEntry> products) {
        List<String> licensesIds = new ArrayList<String>();

        for (ProductStoreEntry product: products) {
            try {
                licensesIds.add(product.getLicenseRequestLicenseId());
            } catch (Exception e) {
                Message.printError("LicenseRequestUtilActivation", e, "Error reading granted state of license '" + product + "'");
            }
        }

        String licultIds = Strings.join(licensesIds.toArray(new String[0]), ",");

        return licultIds;
    }

    /**
     * Follows the same skip-and-log rule as joinLicenseIds, and keeps the products in the order
     * given.
     */
    private static String joinProductIds(List<ProductStoreEntry> products) {
        List<String> prodIds0 = new ArrayList<String>();

        for (ProductStoreEntry product : products) {
            try {
                prodIds0.add(product.getProductId());
            } catch (Exception e) {
                Message.printError("LicenseRequestUtilActivation", e, "Error reading granted state of license '" + product + "'");
            }
        }

        String prodIds = Strings.join(prodIds0.toArray(new String[0]), ",");

        return prodIds;
    }
}
