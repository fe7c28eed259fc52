/*
 * Builds the list of preset choices used to create a dataset, reads the chosen preset back from a
 * combo box, and produces the attribute definitions for a chosen detector or for measure
 * functions. Each combo entry is an ItemHolder whose object is either a FeatureDetector or one of
 * four type strings. The selection methods tell these apart with instanceof and then with equals
 * on the string. The attribute methods return arrays, which can be empty but are never null.
 */
package com.torvibex.orbitx.uif.datasetproperties.create;

import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.attribute.MeasureAttributeFunction;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.ItemHolderComparator;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Class that handle preset configurations for new dataset.
 */
public class PresetConfiguration {
    /**
     * These keys are stored in the ItemHolders and later compared with equals, so each must be
     * distinct and match exactly, including case.
     */
    private static String standardType = "standard";
    private static String symbolsType = "symbols";
    private static String gpxType = "gpx";
    private static String boxesType = "boxes";

    /**
     * Create the combobox model.
     * @return
     */
    public static DefaultComboBoxModel getComboBoxModel(boolean withGpx, boolean withSymbols){
        // Any exception is logged, and the method then returns null instead of a model.
        try{
            ArrayList<ItemHolder> detList = new ArrayList<ItemHolder>();
            
            // Detectors are offered only when semi-automated detection is available, the feature
            // type is ready for preset use, and a detector exists.
            if (DetectorManager.CAN_USE_SEMI_AUTOMATED){
                for(int i=0;i<DetectorManager.FEATURETYPES.length;i++){
                    String featureType = DetectorManager.FEATURETYPES[i];
                    if (DetectorManager.readyToUseAsPresetConfiguration(featureType)){
                        FeatureDetector fd = DetectorManager.getFeatureDetector(featureType, "semi_automated");
                        if (fd != null){
                            // A detector whose spatial type is not positive is left out of the
                            // combo.
                            int spatialType = DetectorManager.getSpatialType(fd.getFeatureType(), 0);
                            if (spatialType > 0){
                                detList.add(new ItemHolder(fd, fd.getFeatureName()));
                            }
                        }
                    }
                }
            }

            if (withSymbols){
                detList.add(new ItemHolder(symbolsType, Settings.getLanguage("uif.preset_configuration.combobox.symbols", "Dynamic Symbols Dataset")));
            }

            // Boxes is always offered; symbols and GPX are offered only when their flags are set.
            detList.add(new ItemHolder(boxesType, Settings.getLanguage("uif.preset_configuration.combobox.boxes", "Boxes")));

            if (withGpx){
                detList.add(new ItemHolder(gpxType, Settings.getLanguage("uif.preset_configuration.combobox.gpx", "GPX")));
            }

            //Sort list
            Collections.sort(detList, new ItemHolderComparator());

            //Create combobox model
            DefaultComboBoxModel cbom = new DefaultComboBoxModel();
            // DefaultComboBoxModel selects the first element added when nothing is selected yet,
            // so Standard starts out selected.
            cbom.addElement(new ItemHolder(standardType, Settings.getLanguage("uif.preset_configuration.combobox.standard", "Standard Dataset")));
            for(int i=0;i<detList.size();i++){
                cbom.addElement(detList.get(i));
            }

            return cbom;

        }catch (Exception e){
            Message.printError("PresetConfiguration", e, "Error while get combobox model.");
        }
        return null;
    }
    /**
     * Return the selected feature detector.
     * @param comboBox
     * @return It can return null.
     */
    public static FeatureDetector getSelectedFeatureDetector(JComboBox comboBox){
        // Returns null when nothing is selected or when the selected entry holds a type string
        // instead of a detector.
        Object object = comboBox.getSelectedItem();
        if (object == null){
            return null;
        }
        // The cast expects the combo's items to be ItemHolders, as in the model built by
        // getComboBoxModel.
        ItemHolder ih = (ItemHolder) object;
        Object o = ih.getObject();
        if ((o == null)||(!(o instanceof FeatureDetector))){
            return null;
        }
        FeatureDetector selConf = (FeatureDetector) o;
        return selConf;
    }
    /**
     * Return the selected dataset type.
     * @param comboBox
     * @return It can return null
     */
    public static String getSelectedDatasetType(JComboBox comboBox){
        // Returns null when nothing is selected or when the entry holds a detector, so a detector
        // preset never matches any of the type checks below.
        Object object = comboBox.getSelectedItem();
        if (object == null){
            return null;
        }
        ItemHolder ih = (ItemHolder) object;
        Object o = ih.getObject();
        if ((o == null)||(!(o instanceof String))){
            return null;
        }
        String selType = (String) o;
        return selType;
    }
    /**
     * Return if the standard dataset is selected or not.
     * @param comboBox
     * @return
     */
    public static boolean isStandardDataSetSelected(JComboBox comboBox){
        // The type checks return false when nothing is selected or a detector is selected;
        // otherwise they compare the key exactly with equals.
        String selType = getSelectedDatasetType(comboBox);
        if (selType == null){
            return false;
        }
        return selType.equals(standardType);
    }
    /**
     * Return if the symbol dataset is selected or not.
     * @param comboBox
     * @return 
     */
    public static boolean isSymbolsDataSetSelected(JComboBox comboBox){
        String selType = getSelectedDatasetType(comboBox);
        if (selType == null){
            return false;
        }
        return selType.equals(symbolsType);
    }
    /**
     * Return if the GPX dataset is selected or not.
     * @param comboBox
     * @return
     */
    public static boolean isGPXDataSetSelected(JComboBox comboBox){
        String selType = getSelectedDatasetType(comboBox);
        if (selType == null){
            return false;
        }
        return selType.equals(gpxType);
    }
    /**
     * Return if the boxes dataset is selected or not.
     * @param comboBox
     * @return
     */
    public static boolean isBoxesDataSetSelected(JComboBox comboBox){
        String selType = getSelectedDatasetType(comboBox);
        if (selType == null){
            return false;
        }
        return selType.equals(boxesType);
    }
    /**
     * Return an array with all the attributes of the feature detector.
     * @param fd 
     * @param spatialType
     * @return It can return an array with length 0.
     */
    public static AttributeDefinition [] getFeatureDetectionAttributes(FeatureDetector fd, int spatialType){
        // For each definition from the detector, the changes are made on the object returned by
        // copy(). The user name is filled from DetectionAttributes only when it is missing, and
        // the expression is set to the definition's own name.
        ArrayList<AttributeDefinition> adList = new ArrayList<AttributeDefinition>();

        if (fd!=null){
            AttributeDefinition [] adArray = fd.getAttributeDefinitionList(spatialType);
            if ( adArray != null){
                for(int i=0;i<adArray.length;i++){
                    String usedName = adArray[i].getName();
                    AttributeDefinition ad = adArray[i].copy();
                    if (ad.getUserName() == null){
                        ad.setUserName(DetectionAttributes.getUsername(usedName));
                    }
                    ad.setExpression(usedName);
                    adList.add(ad);
                }
            }
        }
        
        // The array is empty when fd is null or the detector returns no definitions.
        AttributeDefinition [] adArray=adList.toArray(new AttributeDefinition[0]);
        return adArray;
    }
    /**
     * Create an attribute definition of a measure function.
     * @param function
     * @param planeSpatial
     * @return
     */
    private static AttributeDefinition createMeasureAttributeDefinition(Integer function, boolean planeSpatial){
        // The attribute's name is the measure function's attribute name, its description and
        // result type come from the function definition, and its expression is the function
        // definition's name.
        MeasureAttributeFunction measureFunction = new MeasureAttributeFunction(function);
        FunctionDefinition fd = measureFunction.getDefinition();
        String fname = fd.getName();
        String usedName = measureFunction.getAttributeName();
        String description = fd.getDescription();
        int resultType = fd.getResultType();
        AttributeDefinition ad = new AttributeDefinition(usedName, description, resultType, null);
        // planeSpatial is true only in the overload without a detector. There the function codes
        // listed below get fixed ground-plane or top-plane labels, and any other code keeps the
        // measure function's own user name.
        if (planeSpatial) {
            String name = measureFunction.getUsername();
            if (function.intValue() == 11) {
                name = "Ground plane P1 X";
            } else if (function.intValue() == 12) {
                name = "Ground plane P1 Y";
            } else if (function.intValue() == 13) {
                name = "Ground plane P1 Z";
            } else if (function.intValue() == 21) {
                name = "Ground plane P2 X";
            } else if (function.intValue() == 22) {
                name = "Ground plane P2 Y";
            } else if (function.intValue() == 23) {
                name = "Ground plane P2 Z";
            } else if (function.intValue() == 83) {
                name = "Ground plane P3 X";
            } else if (function.intValue() == 101) {
                name = "Ground plane P3 Y";
            } else if (function.intValue() == 119) {
                name = "Ground plane P3 Z";
            } else if (function.intValue() == 84) {
                name = "Ground plane P4 X";
            } else if (function.intValue() == 102) {
                name = "Ground plane P4 Y";
            } else if (function.intValue() == 120) {
                name = "Ground plane P4 Z";
            } else if (function.intValue() == 85) {
                name = "Top plane P1 X";
            } else if (function.intValue() == 103) {
                name = "Top plane P1 Y";
            } else if (function.intValue() == 121) {
                name = "Top plane P1 Z";
            } else if (function.intValue() == 86) {
                name = "Top plane P2 X";
            } else if (function.intValue() == 104) {
                name = "Top plane P2 Y";
            } else if (function.intValue() == 122) {
                name = "Top plane P2 Z";
            } else if (function.intValue() == 87) {
                name = "Top plane P3 X";
            } else if (function.intValue() == 105) {
                name = "Top plane P3 Y";
            } else if (function.intValue() == 123) {
                name = "Top plane P3 Z";
            } else if (function.intValue() == 88) {
                name = "Top plane P4 X";
            } else if (function.intValue() == 106) {
                name = "Top plane P4 Y";
            } else if (function.intValue() == 124) {
                name = "Top plane P4 Z";
            }
            // In the plane case the chosen label replaces the user name; for a code not listed,
            // the name is still measureFunction.getUsername().
            ad.setUserName(name);
        } else {
            ad.setUserName(measureFunction.getUsername());
        }
        ad.setExpression(fname);
        return ad;
        
    }
    /**
     * Return an array with all the attributes of the measure functions.
     * @param fd
     * @param spatialType
     * @return It can return an array with length 0.
     */
    public static AttributeDefinition [] getMeasureFunctionAttributes(FeatureDetector fd, int spatialType){
        ArrayList<AttributeDefinition> adList = new ArrayList<AttributeDefinition>();

        if (fd!=null) {
            // Functions are looked up by the detector's feature type and the spatial type, and
            // their user names are never replaced with plane labels here.
            ArrayList<Integer> functions = MeasureManager.getMeasureAttributeFunctions(fd.getFeatureType(), spatialType);
            if (functions != null) {
                for(int i=0;i<functions.size();i++){
                    Integer function = functions.get(i);
                    AttributeDefinition ad = createMeasureAttributeDefinition(function, false);
                    adList.add(ad);
                }
            }
        }

        AttributeDefinition [] adArray=adList.toArray(new AttributeDefinition[0]);
        return adArray;
    }
    /**
     * Return an array with all the attributes of the measure functions.
     * @param spatialType
     * @return It can return an array with length 0.
     */
    public static AttributeDefinition [] getMeasureFunctionAttributes(int spatialType){
        ArrayList<AttributeDefinition> adList = new ArrayList<AttributeDefinition>();

        // Without a detector, functions are looked up by spatial type alone and built with
        // planeSpatial true, so the plane labels apply.
        ArrayList<Integer> functions = MeasureManager.getMeasureAttributeFunctions(spatialType);
        if (functions != null) {
            for(int i=0;i<functions.size();i++){
                Integer function = functions.get(i);
                AttributeDefinition ad = createMeasureAttributeDefinition(function, true);
                adList.add(ad);
            }
        }

        AttributeDefinition [] adArray=adList.toArray(new AttributeDefinition[0]);
        return adArray;
    }
}
