package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryReader;
import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;
import com.torvibex.orbit.core.render.symbol.image.ImageSymbolReader;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Manager of URL-links for measure.
 */
public class MeasureUrlManager {

    public final static String PREFIX_ICON = "icon";
    public final static String PREFIX_TAG  = "tag";

    private ArrayList<MeasureUrlLink> links;

    public MeasureUrlManager() {
        this.links = new ArrayList<MeasureUrlLink>();
        // Links are read from the symbol library once, at construction. A read error is only
        // logged, leaving the list with whatever was added before it.
        loadUrlLinks();
    }

    /**
     * Load url symbols from file (StandardSymbols.osl).
     */
    private void loadUrlLinks() {
        try {
            Message.print("MeasureUrlManager", "Fill in the list with URL links");
            // get url-links from file (StandardSymbols.osl)
            SymbolLibrary library = SymbolLibraryReader.read(
                    Settings.replaceMetaMappings("<SYSTEMPATH>/symbols/StandardSymbols.osl"), null);
            if (library != null) {
                // get list symbols
                Symbol[] symbols = library.getSymbols();
                for (int j = 0; j < symbols.length; j++) {
                    // get next symbol for library
                    Symbol symbol = symbols[j];
                    // Only image symbols become links; other symbol types in the library are
                    // skipped.
                    if (symbol instanceof ImageSymbol) {
                        // get image symbol
                        ImageSymbol imageSymbol = (ImageSymbol) symbol;
                        String url = imageSymbol.getImageURL();
                        String name = imageSymbol.getName();
                        // Only element [1] of Files.split3(name) is used as the new symbol's name.
                        // getUrl therefore has to be called with that part, not with the full
                        // library name.
                        String[] split = Files.split3(name);
                        String tagName = split[1];
                        ImageSymbol symb = new ImageSymbol(tagName,
                                imageSymbol.getImage(), imageSymbol.getConfiguration(), null);
                        // The URL is set on the copied symbol explicitly, so the link and its
                        // symbol report the same URL.
                        symb.setImageURL(url);
                        // create url link
                        MeasureUrlLink urlLink = new MeasureUrlLink(url, symb);
                        // add url link to list
                        links.add(urlLink);
                    }
                }
            }
            Message.print("MeasureUrlManager", "URL : " + links.size()
                    + " links have been added to the list");
        } catch (Exception ex) {
            Message.printError("MODULE", ex, "Error while reading url links.");
        }
    }

    /**
     * Create online symbol.
     *
     * @param label relative label/name
     * @param url   address
     * @return thumbnail (or null)
     */
    private static ImageSymbol createUrlSymbol(String label, String url) {
        try {
            // create symbol
            ImageSymbol symbol = ImageSymbolReader.createOnlineSymbol(label, url, new Properties());
            return symbol;

        } catch (Exception e) {
            Message.printError("MeasureUrlManager", e, "Error while create URL image-symbol.");
        }
        // error
        return null;
    }

    /**
     * Find image symbol by URL.
     *
     * @param url url
     * @return image symbol (or null)
     */
    private ImageSymbol findSymbolByUrl(String url) {
        MeasureUrlLink link;
        ImageSymbol symbol;
        // find search symbol by URL
        for (int i = 0; i < links.size(); i++) {
            link = links.get(i);
            String testUrl = link.getUrl();
            // we have link
            if (url.equals(testUrl)) {
                symbol = link.getImageSymbol();
                return symbol;
            }
        }
        return null;
    }

    /**
     * Add new url link (call create thumbnail).
     *
     * @param label label
     * @param url   url
     * @return new symbol (or null if the url is already known or could not be loaded)
     */
    public ImageSymbol addNewUrlLink(String label, String url) {
        // label is undefined
        if (label == null) {
            return null;
        }
        // url is undefined or empty
        if (url == null || Strings.getLength(url) == 0) {
            return null;
        }
        Message.print("MeasureUrlManager", "Try to add new url " + url + " (" + label + ")");
        // find url link by url
        ImageSymbol symbol = findSymbolByUrl(url);
        // Returns null both when the URL is already known and when its symbol cannot be created.
        // Callers cannot tell these two cases apart.
        if (symbol == null) {
            // create new image-symbol (thumbnail)
            String imageName = label + "_" + links.size();
            ImageSymbol urlSymbol = createUrlSymbol(imageName, url);
            if (urlSymbol == null) {
                return null;
            }
            // log
            Message.print("MeasureUrlManager", "Add new URL-link : " + url + " (name=" + urlSymbol.getName() + ")");
            // create url link
            MeasureUrlLink link = new MeasureUrlLink(url, urlSymbol);
            // add link to list
            links.add(link);
            return urlSymbol;
        }
        return null;
    }

    /**
     * Get URL image.
     *
     * @param url url
     * @return image (or null)
     */
    public Image getUrlImage(String url) {
        // URL is undefined
        if (url == null) {
            return null;
        }
        // get image-symbol
        ImageSymbol imageSymbol = findSymbolByUrl(url);
        Image image = null;
        if (imageSymbol != null) {
            image = imageSymbol.getImage();
        }
        return image;
    }

    /**
     * Get list URL-links as image-symbols.
     *
     * @return symbols list
     */
    public ImageSymbol[] getListIcons() {
        ArrayList<ImageSymbol> listIcons = new ArrayList<ImageSymbol>();
        MeasureUrlLink link;
        ImageSymbol imageSymbol;
        for (int i = 0; i < links.size(); i++) {
            link = links.get(i);
            imageSymbol = link.getImageSymbol();
            // add icon to list
            listIcons.add(imageSymbol);
        }
        // A new array is returned on each call, but the symbols in it are the same objects held by
        // the links.
        ImageSymbol[] symbols = listIcons.toArray(new ImageSymbol[0]);
        return symbols;
    }

    /**
     * Get URL by icon name;
     *
     * @param name icon name
     * @return url
     */
    public String getUrl(String name) {
        MeasureUrlLink link;
        ImageSymbol imageSymbol;
        String imageName;
        // The first link whose symbol name equals name wins. A null name returns null, since no
        // symbol name equals null.
        for (int i = 0; i < links.size(); i++) {
            link = links.get(i);
            imageSymbol = link.getImageSymbol();
            imageName = imageSymbol.getName();
            // we have icon
            if (imageName.equals(name)) {
                return link.getUrl();
            }
        }
        return null;
    }

}
