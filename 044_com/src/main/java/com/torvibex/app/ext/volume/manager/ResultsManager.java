package com.torvibex.app.ext.volume.manager;

import com.torvibex.app.ext.volume.datatype.VolumeDataType;
import com.torvibex.detection.multiset.publics.MultisetReadSimplified;
import com.torvibex.detection.util.volume.VolumeUtils;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Manager of results for TorviBex Volume Module
 */
public class ResultsManager {

    /**
     * Volume data types
     */
    private VolumeDataType volumeDataType;

    /**
     * Format of values
     */
    private DecimalFormat format;

    /**
     * Positive value (cut volume primary results)
     */
    private String positiveValue;

    /**
     * Negative value (fill volume primary results)
     */
    private String negativeValue;

    /**
     * Delta value (net volume primary results)
     */
    private String deltaValue;

    /**
     * Abs value (sum volume primary results)
     */
    private String sumValue;


    /**********************************************************************************************
     *
     * CONSTRUCTOR
     *
     *********************************************************************************************/

    /**
     * Constructor
     *
     * @param volumeDataType volume data types
     */
    public ResultsManager(VolumeDataType volumeDataType) {
        this.volumeDataType = volumeDataType;
        // The output always has exactly three decimals, so 12.3456 gives "12.346" and 7 gives
        // "7.000".
        format = new DecimalFormat("0.000");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The separator is forced to '.' so the text does not follow the default locale, which may
        // use a comma.
        symbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(symbols);
        // Results are read once here. Call loadResults again to refresh the strings after the
        // results file changes.
        loadResults();
    }


    /**
     * Load results
     */
    public void loadResults() {
        // Read main results file
        File mainFile = MultisetReadSimplified.getProjectMainResultsFile(volumeDataType.getAnalyzeDirectory());
        MDouble[] results = VolumeUtils.readResults(mainFile);
        // When readResults returns null, both values stay at zero, so all four strings read
        // "0.000" rather than being left null.
        double positive = 0;
        if (results != null) {
            positive = results[0].doubleValue();
        }
        double negative = 0;
        if (results != null) {
            negative = results[1].doubleValue();
        }
        Message.print("ResultsManager", "Positive Value = " + positive);
        Message.print("ResultsManager", "Negative Value = " + negative);

        // Format results
        positiveValue = format.format(positive);
        negativeValue = format.format(negative);
        // Net is cut minus fill and sum is cut plus fill. For example, positive 5.5 and negative
        // 2.25 give delta "3.250" and sum "7.750".
        deltaValue = format.format(positive - negative);
        sumValue = format.format(positive + negative);
    }


    /**
     * Return positive value (cut volume primary results)
     */
    public String getPositiveValue() {
        return positiveValue;
    }


    /**
     * Return negative value
     */
    public String getNegativeValue() {
        return negativeValue;
    }


    /**
     * Return delta value (net volume primary results)
     */
    public String getDeltaValue() {
        return deltaValue;
    }


    /**
     * Return abs value (sum volume primary results)
     */
    public String getSumValue() {
        return sumValue;
    }

}
