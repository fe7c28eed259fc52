package com.torvibex.app.ext.blurring.manager;

import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;

import java.awt.Color;
import java.util.Properties;

/**
 * The <code>PropertiesManager</code> class loads and saves the preferences
 * of the blurring extension.
 */
public class PropertiesManager {
    /**
     * Default colours used when the key is missing or its stored value cannot be parsed. 204 is
     * 0xCC, so this is #CCCCCC and the next is #999999 (153 = 0x99).
     */
    private static final Color defaultAboveHorizonColor = new Color(204, 204, 204);
    private static final Color defaultBelowHorizonColor = new Color(153, 153, 153);
    private PreferenceManager preferenceManager;
    private Properties properties;

    /**
     * The constructor of <code>PropertiesManager</code> class
     *
     * @param preferenceManager the preference manager
     * @param properties        the properties used
     */
    public PropertiesManager(PreferenceManager preferenceManager, Properties properties) {
        this.preferenceManager = preferenceManager;
        this.properties = properties;

        try {
            // Loads the stored "ext.blurring" package into the caller's Properties object. Values
            // already in that object may be overwritten.
            PreferencePackage prefPackage = this.preferenceManager.getPackage("ext.blurring");
            prefPackage.getProperties(this.properties);

            // Verify then create the properties
            String value = this.properties.getProperty("BlurFactor", null);
            if (value == null) {
                this.properties.setProperty("BlurFactor", "4"); // Default blur factor
            }
            value = this.properties.getProperty("EraseColorAboveHorizon", null);
            if (value == null) {
                this.properties.setProperty("EraseColorAboveHorizon", Colors.toString(defaultAboveHorizonColor)); // Default erase color above horizon
            }
            value = this.properties.getProperty("EraseColorBelowHorizon", null);
            if (value == null) {
                this.properties.setProperty("EraseColorBelowHorizon", Colors.toString(defaultBelowHorizonColor)); // Default erase color below horizon
            }
            // Saving straight away writes the filled-in defaults back, so later reads find every
            // key present.
            this.saveProperties();
        } catch (Exception ex) {
            Message.printError("PropertiesManager", ex, "Error while loading preferences");
        }
    }

    /**
     * This method allows to save the properties
     */
    private void saveProperties() {
        try {
            PreferencePackage prefPackage = this.preferenceManager.getPackage("ext.blurring");
            prefPackage.setProperties(this.properties);
            this.preferenceManager.flush();
        } catch (Exception ex) {
            Message.printError("PropertiesManager", ex, "Error while saving preferences");
        }
    }

    /**
     * Get the blurring factor.
     * Default value : 4
     *
     * @return the blur factor
     */
    public int getBlurFactor() {
        // The key names must match those used in the constructor and in setBlurFactor. A missing
        // key and an unparseable value both end up at 4.
        String blurFactor = this.properties.getProperty("BlurFactor", "4");
        return Numbers.getInteger(blurFactor, 4);
    }

    /**
     * Sets the blurring factor.
     * Default value : 4
     *
     * @param blurFactor the new blur factor to be set
     */
    public void setBlurFactor(int blurFactor) {
        // No range check: any int, including zero or a negative value, is stored as given.
        this.properties.setProperty("BlurFactor", "" + blurFactor);
        this.saveProperties();
    }

    /**
     * Get the color used to erase zones above the horizon.
     * Default value : #CCCCCC
     *
     * @return the erase color above horizon
     */
    public Color getEraseColorAboveHorizon() {
        // The default is passed twice. It covers a missing key and also a value that parseColor
        // cannot read.
        String eraseColorAboveHorizon = this.properties.getProperty("EraseColorAboveHorizon", Colors.toString(defaultAboveHorizonColor));
        Color color = Colors.parseColor(eraseColorAboveHorizon, defaultAboveHorizonColor);
        return color;
    }

    /**
     * Set the color used to erase zones above the horizon.
     * Default value : #CCCCCC
     *
     * @param eraseColorAboveHorizon the new erase color above the horizon
     */
    public void setEraseColorAboveHorizon(Color eraseColorAboveHorizon) {
        // The colour is stored as text through Colors.toString, the same form the getter parses
        // back.
        this.properties.setProperty("EraseColorAboveHorizon", Colors.toString(eraseColorAboveHorizon));
        this.saveProperties();
    }

    /**
     * Get the color used to erase zones below the horizon.
     * Default value : #999999
     *
     * @return the erase color below horizon
     */
    public Color getEraseColorBelowHorizon() {
        String eraseColorBelowHorizon = this.properties.getProperty("EraseColorBelowHorizon", Colors.toString(defaultBelowHorizonColor));
        Color color = Colors.parseColor(eraseColorBelowHorizon, defaultBelowHorizonColor);
        return color;
    }

    /**
     * Set the color used to erase zones below the horizon.
     * Default value : #999999
     *
     * @param eraseColorBelowHorizon the new erase color below the horizon
     */
    public void setEraseColorBelowHorizon(Color eraseColorBelowHorizon) {
        this.properties.setProperty("EraseColorBelowHorizon", Colors.toString(eraseColorBelowHorizon));
        this.saveProperties();
    }
}
