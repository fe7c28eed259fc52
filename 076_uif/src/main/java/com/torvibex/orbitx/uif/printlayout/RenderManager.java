/*
 * Holds the state shared while rendering: the current page number and page count, the page
 * manager, a clip array, free-form properties and a table of meta texts. setMetaTexts rebuilds
 * that table with {Scale}, {PrintedBy} and {Date} entries and remembers the viewport block it was
 * given. replaceMetaTexts then applies every entry to a string. So text should be replaced only
 * after setMetaTexts has run for the current view.
 */
package com.torvibex.orbitx.uif.printlayout;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.printlayout.content.ViewportPrintBlock;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;
import com.torvibex.tool.setting.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Holds page state, properties and meta texts used while rendering
 */
public final class RenderManager {
    /**
     * Page number and count both start at 1, so a single-page render works without calling the
     * setters.
     */
    private int pageNumber = 1;
    private int pageCount = 1;
    private PageManager pageManager;
    /**
     * The caller's array is stored and returned as it is, so later changes to it show through
     * here.
     */
    private double[] clip;
    /**
     * Kept apart from metaTexts: clearProperties leaves the meta texts untouched, and the reverse
     * also holds.
     */
    private Properties properties = new Properties();
    private Properties metaTexts = new Properties();
    private ViewportPrintBlock viewportPrintBlock;

    public final int getPageNumber() {
        return pageNumber;
    }

    public final void setPageNumber( int pageNumber ) {
        this.pageNumber = pageNumber;
    }

    public final int getPageCount() {
        return pageCount;
    }

    public final void setPageCount( int pageCount ) {
        this.pageCount = pageCount;
    }

    public final PageManager getPageManager() {
        return pageManager;
    }

    public final void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public final double[] getClip() {
        return clip;
    }

    public final void setClip(double[] clip) {
        this.clip = clip;
    }

    public final String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public final void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public final void clearProperties() {
        properties.clear();
    }

    public final void clearMetaTexts() {
        metaTexts.clear();
    }

    public final void setMetaText(String metaName, String metaValue) {
        metaTexts.setProperty( metaName, metaValue );
    }

    public final String replaceMetaTexts( String val ) {
        // Each replacement is applied to the result of the one before. With an empty table the
        // input comes back unchanged.
        for( String keyString : metaTexts.stringPropertyNames() ) {
            val = MetaMappings.replace( val, keyString, metaTexts.getProperty( keyString ) );
        }
        return val;
    }

    /**
     * Set metadata texts and texts descriptors to the current
     * view definition
     */
    public final void setMetaTexts( ViewportPrintBlock viewPrintBlock ) {
        // Set scale text
        clearMetaTexts();
        // A null block skips the scale. Because the table was just cleared, no {Scale} entry then
        // exists at all.
        if (viewPrintBlock != null) {
            try {
                ViewDefinition vD = viewPrintBlock.getPrintView().getViewDefinition();
                // A view without a system area gets an empty scale text rather than no entry.
                setMetaText( "{Scale}", !vD.hasSystemArea() ? "" : "1/" + Numbers.doubleToString( vD.getInverseScale(), 0 ) );
            } catch (Exception e) {
                // The error is reported and swallowed, so {PrintedBy} and {Date} are still set.
                Message.printError("RenderManager", e, "Error while setting view meta scale");
            }
        }
        // Set printedBy text
        String printedBy = Settings.getLanguage("uif.print.printedby", "");
        // An empty language setting falls back to a fixed default text.
        if( printedBy.length() == 0 )
            printedBy = "Printed Using Meridian Software";
        setMetaText( "{PrintedBy}", printedBy );
        // Set date
        final String sDateFormat = Settings.get("uif.print.dateformat", "dd.MM.yyyy");
        // The date is formatted at the moment of this call. An invalid pattern from settings makes
        // SimpleDateFormat throw, and nothing here catches it.
        setMetaText( "{Date}", new SimpleDateFormat(sDateFormat).format( new Date() ) );
        // Keep a reference to the viewPrintBlock
        viewportPrintBlock = viewPrintBlock;
    }

    /**
     * Returns the block given to the last setMetaTexts call, which may be null.
     */
    public final ViewportPrintBlock getViewportPrintBlock() {
        return viewportPrintBlock;
    }
}
