/*
 * Holds the ground detector's settings, turns them into property definitions for a settings form
 * and reads them back from a request map. The constructor calls reset(), so every instance starts
 * from the reset values. setDetectionParameters then overwrites only those fields whose keys are
 * present and can be read, and leaves the rest untouched. The inclination limit is kept in radians
 * but shown and read in degrees. The keys used in both directions come from ParamsDefinition.
 */
package com.torvibex.app.ext.feature_detection.ground;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ground detector parameters.
 */
public class Params implements Parameters {
    /**
     * Only reset() assigns _legacySettings in this class; setDetectionParameters passes it as the
     * second argument when reading the advanced settings flag.
     */
    protected boolean
            _legacySettings,
            _advancedSettings;
    protected double _verticalOffset;
    protected double _gridCellSize;
    protected boolean
            _checkIfThereIsGround,
            _detectGroundPlane;
    /**
     * This 20 degree initializer is replaced by reset() during construction, so new instances
     * start at 10 degrees (about 0.1745 rad).
     */
    protected double _groundInclinationMax = Math.toRadians(20.0);
    protected double _groundThickness;
    protected boolean _keepGround;
    protected boolean _divideIntoSections;
    protected double _sectionSize;
    /**
     * Classification class filters parsed by ParametersUtils; they are null after reset and stay
     * null when the request lacks their keys.
     */
    protected Integer[] _classificationInclude, _classificationExclude;

    public Params() {
        reset();
    }

    /**
     * Builds the form definitions in display order, passing the current field values as defaults,
     * so a form built after setDetectionParameters shows the values last read.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        List<DetectionPropertyDefinition> l = new ArrayList<DetectionPropertyDefinition>();
        // The array holds exactly eleven keys, one per assignment below; adding a key without
        // enlarging it throws ArrayIndexOutOfBoundsException.
        String[] sub = new String[11];
        int i = 0;
        sub[i++] = ParamsDefinition.VERTICAL_OFFSET;
        sub[i++] = ParamsDefinition.GRID_CELL_SIZE;
        sub[i++] = ParamsDefinition.DETECT_GROUND_PLANE;
        sub[i++] = ParamsDefinition.GROUND_INCLINATION_MAX;
        sub[i++] = ParamsDefinition.GROUND_THICKNESS;
        sub[i++] = ParamsDefinition.KEEP_GROUND;
        sub[i++] = ParamsDefinition.DIVIDE_INTO_SECTIONS;
        sub[i++] = ParamsDefinition.SECTION_SIZE;
        sub[i++] = "detector.classification_classes_title";
        sub[i++] = "detector.classification_classes_include";
        sub[i++] = "detector.classification_classes_exclude";
        l.add(new DetectionPropertyDefinition(GroundDetector.DETECTIONMETHOD, "algorithm", null,
                ParamsDefinition.ADVANCED_SETTINGS, "1", _advancedSettings,
                null, true, false, null, sub
        ));
        l.add(new DetectionPropertyDefinition(GroundDetector.DETECTIONMETHOD, "algorithm",
                ParamsDefinition.VERTICAL_OFFSET, "7", _verticalOffset, "m", true
        ));
        l.add(new DetectionPropertyDefinition(GroundDetector.DETECTIONMETHOD, "algorithm",
                ParamsDefinition.GRID_CELL_SIZE, "7", _gridCellSize, "m", true
        ));
        // The ground plane toggle names GROUND_INCLINATION_MAX as its only key, as the sections
        // toggle does with SECTION_SIZE.
        l.add(new DetectionPropertyDefinition(GroundDetector.DETECTIONMETHOD, "algorithm", null,
                ParamsDefinition.DETECT_GROUND_PLANE, "1", _detectGroundPlane,
                null, true, false, null, new String[]{ParamsDefinition.GROUND_INCLINATION_MAX}
        ));
        // The radian field is converted to degrees for display and setDetectionParameters converts
        // back, so 10 degrees round-trips through about 0.1745 rad.
        l.add(new DetectionPropertyDefinition(GroundDetector.DETECTIONMETHOD, "algorithm", null,
                ParamsDefinition.GROUND_INCLINATION_MAX, "7", Math.toDegrees(_groundInclinationMax),
                "deg", true, true, null, null
        ));
        l.add(new DetectionPropertyDefinition(GroundDetector.DETECTIONMETHOD, "algorithm", null,
                ParamsDefinition.GROUND_THICKNESS, "7", _groundThickness,
                "m", true, false, null, null
        ));
        l.add(new DetectionPropertyDefinition(GroundDetector.DETECTIONMETHOD, "output", null,
                ParamsDefinition.KEEP_GROUND, "1", _keepGround,
                null, true, false, null, null
        ));
        l.add(new DetectionPropertyDefinition(GroundDetector.DETECTIONMETHOD, "algorithm", null,
                ParamsDefinition.DIVIDE_INTO_SECTIONS, "1", _divideIntoSections,
                null, true, false, null, new String[]{ParamsDefinition.SECTION_SIZE}
        ));
        l.add(new DetectionPropertyDefinition(GroundDetector.DETECTIONMETHOD, "algorithm", null,
                ParamsDefinition.SECTION_SIZE, "7", _sectionSize, "m", true, true, null, null
        ));
        //Classification classes
        l.add(new DetectionPropertyDefinition(GroundDetector.DETECTIONMETHOD, "algorithm", "detector.classification_classes_title",
                "9", null, null, true
        ));
        // Both classification entries default to an empty string, not to the current
        // _classificationInclude or _classificationExclude arrays.
        l.add(new DetectionPropertyDefinition(GroundDetector.DETECTIONMETHOD, "algorithm", null,
                "detector.classification_classes_include", "104", "",
                null, true, true, null, null
        ));


        l.add(new DetectionPropertyDefinition(GroundDetector.DETECTIONMETHOD, "algorithm", null,
                "detector.classification_classes_exclude", "104", "",
                null, true, true, null, null
        ));
        return l.toArray(new DetectionPropertyDefinition[l.size()]);
    }

    /**
     * This class supplies its definitions through getDetectionPropertyListMeasureFunction instead.
     */
    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return null;
    }

    /**
     * Each field is read in its own try block: a missing key makes get return null, toString then
     * throws, and the empty catch leaves that field as it was. A failure on one key therefore
     * never stops the others from being read. _advancedSettings is read before it decides
     * _checkIfThereIsGround.
     */
    @Override
    public void setDetectionParameters(Map<String, Object> requestProperties) {
        for (String s : requestProperties.keySet()) {
            Message.print(GroundDetector.MODULE, "Request parameters: " + s + " > " + requestProperties.get(s).toString());
        }
        try {
            // The advanced flag passes _legacySettings as Numbers.getBoolean's second argument,
            // while the other boolean reads pass the field's own current value.
            _advancedSettings = Numbers.getBoolean(requestProperties.get(ParamsDefinition.ADVANCED_SETTINGS).toString(), _legacySettings);
        } catch (Exception e) {
        }
        try {
            _verticalOffset = Numbers.getDouble(requestProperties.get(ParamsDefinition.VERTICAL_OFFSET).toString());
        } catch (Exception e) {
        }
        try {
            // Only positive sizes are stored; 0 or a negative value leaves the previous size,
            // which is 0 after reset.
            double d = Numbers.getDouble(requestProperties.get(ParamsDefinition.GRID_CELL_SIZE).toString());
            if (d > 0)
                _gridCellSize = d;
        } catch (Exception e) {
        }
        // Once set, _checkIfThereIsGround stays true across later calls; in this class only
        // reset() sets it back to false.
        if (_advancedSettings) {
            _checkIfThereIsGround = true;
        }
        try {
            _detectGroundPlane = Numbers.getBoolean(requestProperties.get(ParamsDefinition.DETECT_GROUND_PLANE).toString(), _detectGroundPlane);
        } catch (Exception e) {
        }
        try {
            // Input is in degrees and is stored in radians, e.g. 15 becomes about 0.2618.
            _groundInclinationMax = Math.toRadians(Numbers.getDouble(requestProperties.get(ParamsDefinition.GROUND_INCLINATION_MAX).toString()));
        } catch (Exception e) {
        }
        try {
            _groundThickness = Numbers.getDouble(requestProperties.get(ParamsDefinition.GROUND_THICKNESS).toString());
        } catch (Exception e) {
        }
        try {
            _keepGround = Numbers.getBoolean(requestProperties.get(ParamsDefinition.KEEP_GROUND).toString(), _keepGround);
        } catch (Exception e) {
        }
        try {
            _divideIntoSections = Numbers.getBoolean(requestProperties.get(ParamsDefinition.DIVIDE_INTO_SECTIONS).toString(), _divideIntoSections);
        } catch (Exception e) {
        }
        try {
            // Unlike the grid cell size, the section size is stored without a range check.
            _sectionSize = Numbers.getDouble(requestProperties.get(ParamsDefinition.SECTION_SIZE).toString());
        } catch (Exception e) {
        }
        try {
            // ParametersUtils turns the request string into class numbers; on any exception the
            // previous array, null after reset, is kept.
            _classificationInclude = ParametersUtils.getClassificationClasses(requestProperties.get("detector.classification_classes_include").toString());
        } catch (Exception e) {
        }
        try {
            _classificationExclude = ParametersUtils.getClassificationClasses(requestProperties.get("detector.classification_classes_exclude").toString());
        } catch (Exception e) {
        }

    }

    /**
     * Restores every field to its default; the constructor calls it, so these values, not the
     * field initializers, are what new instances hold.
     */
    @Override
    public void reset() {
        _legacySettings = true;
        _advancedSettings = false;
        _verticalOffset = 0.2;
        // A zero grid cell size is also what setDetectionParameters leaves in place when no
        // positive size is supplied.
        _gridCellSize = 0;
        _checkIfThereIsGround = false;
        _detectGroundPlane = false;
        _groundInclinationMax = Math.toRadians(10.0);
        _groundThickness = 0.1;
        _keepGround = false;
        _divideIntoSections = false;
        _sectionSize = 10.0;
        _classificationInclude = null;
        _classificationExclude = null;
    }
}
