/*
 * Holds the ridge detector's tunable settings, with fields that other code reads directly. It
 * restores defaults, reads overrides from a string-keyed map, and builds settings-form entries
 * that show the current values. The constructor calls reset first. setDetectionParameters then
 * reads each key in its own try block, so a bad or missing value changes only its own field.
 * getParameters copies the same keys from an Arguments object into a sorted map that can later be
 * handed to setDetectionParameters. getDetectionPropertyListMeasureFunction reports whatever the
 * fields hold at the time of the call.
 */
package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Params implements Parameters {
    public double _radiusSearch;
    public double _maxDistPoint2Plane;
    public int _minPointsPlane;
    public double _distanceBetweenIntersections;
    public double _maxRelCrossProduct;
    public int _maxMissingPoints;
    public double _distancePrint_Points;
    public double _smoothMargin;
    protected boolean compareWithReference = false;

    public double _maxDistNewPoint2Ridge;
    public boolean _fitLinearLine;

    /**
     * Boxed so that null can mean no line count is set; setDetectionParameters also turns a parsed
     * 0 into null, so 0 and unset mean the same thing.
     */
    public Integer _numberOfLines;
    public double _maxDiffDistBetweenLines;
    public boolean _linkToClosestRidge = false;

    public String _ridgeTemplate;
    /**
     * These two fields and _ridgeTemplate get values only from their declarations; reset and
     * setDetectionParameters never assign them.
     */
    public double _firstSliceWidth = 0.2;
    public double _maxRotationTemplate = 90.0;

    /**
     * Both arrays start as null and are only filled from the two classification keys through
     * ParametersUtils.getClassificationClasses.
     */
    public Integer[] classificationInclude;
    public Integer[] classificationExclude;
    /**
     * Holds the raw string from the point cloud selection key; an empty string is stored as null,
     * so readers need only test for null.
     */
    public String _pointCloudSelection;

    /**
     * Setting the defaults here means a new instance is usable before any options are applied.
     */
    public Params() {
        reset();
    }

    @Override
    public void reset() {
        _radiusSearch = 0.2;
        _maxDistPoint2Plane = 0.02;
        _minPointsPlane = 5;
        _distanceBetweenIntersections = 0.2;
        _maxRelCrossProduct = 0.2;
        _maxMissingPoints = 1;
        _distancePrint_Points = 1.0;
        _smoothMargin = 0.03;

        _maxDistNewPoint2Ridge = 0.1;
        _fitLinearLine = false;

        _numberOfLines = null;
        _maxDiffDistBetweenLines = 0.1;
        _linkToClosestRidge = false;

        classificationInclude = null;
        classificationExclude = null;
        _pointCloudSelection = null;
    }

    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return null;
    }

    @Override
    public void setDetectionParameters(Map<String, Object> options) {

        try {
            _radiusSearch = Numbers.getDouble(options.get(ParamsDefinition.RADIUSSEARCH).toString(), _radiusSearch);
        } catch (Exception e) {
        }
        try {
            _maxDistPoint2Plane = Numbers.getDouble(options.get(ParamsDefinition.MAXDISTPOINTS2PLANE).toString(), _maxDistPoint2Plane);
        } catch (Exception e) {
        }
        try {
            _minPointsPlane = Numbers.getInteger(options.get(ParamsDefinition.MINNUMPOINTSPLANE).toString(), _minPointsPlane);
        } catch (Exception e) {
        }
        try {
            _distanceBetweenIntersections = Numbers.getDouble(options.get(ParamsDefinition.DISTANCEINTERSECTIONS).toString(), _distanceBetweenIntersections);
        } catch (Exception e) {
        }
        try {
            _maxRelCrossProduct = Numbers.getDouble(options.get(ParamsDefinition.MAXRELATIVECROSSPRODUCT).toString(), _maxRelCrossProduct);
        } catch (Exception e) {
        }
        try {
            // This key is written as a literal, not a ParamsDefinition constant; getParameters and
            // the property list use the same literal.
            _distancePrint_Points = Numbers.getDouble(options.get("detector.line_dist_points").toString(), _distancePrint_Points);
        } catch (Exception e) {
        }
        try {
            _maxMissingPoints = Numbers.getInteger(options.get(ParamsDefinition.MAXMISSINGSEGMENTS).toString(), _maxMissingPoints);
        } catch (Exception e) {
        }
        try {
            // Only the string is passed here; if the key is missing or the getter throws,
            // _smoothMargin keeps its earlier value.
            _smoothMargin = Numbers.getDouble(options.get("detector.line_smoothing").toString());
        } catch (Exception e) {
        }
        try {
            _maxDistNewPoint2Ridge =
                    Numbers.getDouble(options.get(ParamsDefinition.MAXDISTNEWPOINT2RIDGE).toString(),
                            _maxDistNewPoint2Ridge);
        } catch (Exception e) {
        }
        try {
            _fitLinearLine = Numbers.getBoolean(options.get(ParamsDefinition.FITLINEARLINE).toString(),
                    _fitLinearLine);
        } catch (Exception e) {
        }

        try {
            // Integer.parseInt accepts only whole numbers, so "2.5" throws and keeps the previous
            // value, while "3" stores 3.
            _numberOfLines = Integer.parseInt(options.get("multipleridgedetector.number_of_lines").toString());
            // The field was just assigned a non-null value, so unboxing for this comparison cannot
            // meet a null.
            if (_numberOfLines == 0) {
                _numberOfLines = null;
            }
        } catch (Exception e) {
        }

        try {
            // Like the smoothing value, this is read without a fallback argument; any exception
            // keeps the prior distance.
            _maxDiffDistBetweenLines = Numbers.getDouble(options.get(ParamsDefinition.MAXDIFFDISTLINES).toString());
        } catch (Exception e) {
        }
        try {
            _linkToClosestRidge = Numbers.getBoolean(options.get(ParamsDefinition.LINKTOCLOSESTRIDGE).toString(), _linkToClosestRidge);
        } catch (Exception e) {
        }
        try {
            // The raw option string is converted into class numbers; if the key is missing or the
            // conversion throws, the earlier array, null by default, stays.
            classificationInclude = ParametersUtils.getClassificationClasses(options.get("detector.classification_classes_include")
                    .toString());
        } catch (Exception e) {
        }
        try {
            classificationExclude = ParametersUtils.getClassificationClasses(options.get("detector.classification_classes_exclude")
                    .toString());
        } catch (Exception e) {
        }
        try {
            _pointCloudSelection = options.get(ParamsDefinition.POINT_CLOUD_SELECTION).toString();
            // Only an empty string is mapped to null; a string of spaces is kept as it is.
            if (_pointCloudSelection.isEmpty()) {
                _pointCloudSelection = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Copies each listed key from the Arguments into a TreeMap, so the entries come out sorted by
     * key. If getValue throws, that key is left out. If it returns null, the key maps to null, and
     * setDetectionParameters then leaves the matching field unchanged.
     */
    public static TreeMap<String, Object> getParameters(Arguments options){
        // The key set mirrors the keys read in setDetectionParameters; the point cloud selection
        // key is not among those copied here.
        TreeMap<String, Object> detectionParameters = new TreeMap<String, Object>();
        //add or remove properties here
        try {
            detectionParameters.put(ParamsDefinition.RADIUSSEARCH,
                    options.getValue(ParamsDefinition.RADIUSSEARCH));
        }catch(Exception e){}

        try {
            detectionParameters.put(ParamsDefinition.MAXDISTPOINTS2PLANE,
                    options.getValue(ParamsDefinition.MAXDISTPOINTS2PLANE));
        }catch(Exception e){}
        try {
            detectionParameters.put(ParamsDefinition.MINNUMPOINTSPLANE,
                    options.getValue(ParamsDefinition.MINNUMPOINTSPLANE));
        }catch(Exception e){}
        try {
            detectionParameters.put(ParamsDefinition.DISTANCEINTERSECTIONS,
                    options.getValue(ParamsDefinition.DISTANCEINTERSECTIONS));
        }catch(Exception e){}
        try {
            detectionParameters.put(ParamsDefinition.MAXRELATIVECROSSPRODUCT,
                    options.getValue(ParamsDefinition.MAXRELATIVECROSSPRODUCT));
        }catch(Exception e){}
        try {
            detectionParameters.put(ParamsDefinition.MAXMISSINGSEGMENTS,
                    options.getValue(ParamsDefinition.MAXMISSINGSEGMENTS));
        }catch (Exception e){}
        try {
            detectionParameters.put("detector.line_dist_points",
                    options.getValue("detector.line_dist_points"));
        }catch (Exception e){}
        try {
            detectionParameters.put("detector.line_smoothing",
                    options.getValue("detector.line_smoothing"));
        }catch (Exception e){}
        try{
            detectionParameters.put(ParamsDefinition.MAXDISTNEWPOINT2RIDGE,
                    options.getValue(ParamsDefinition.MAXDISTNEWPOINT2RIDGE));
        }catch (Exception e){}
        try{
            detectionParameters.put(ParamsDefinition.FITLINEARLINE,
                    options.getValue(ParamsDefinition.FITLINEARLINE));
        }catch (Exception e){}
        // Copied as given; the zero-to-null mapping happens only when setDetectionParameters reads
        // it back.
        try{
            detectionParameters.put("multipleridgedetector.number_of_lines",
                    options.getValue("multipleridgedetector.number_of_lines"));
        }catch (Exception e){}
        try{
            detectionParameters.put(ParamsDefinition.MAXDIFFDISTLINES,
                    options.getValue(ParamsDefinition.MAXDIFFDISTLINES));
        }catch (Exception e){}
        try{
            detectionParameters.put(ParamsDefinition.LINKTOCLOSESTRIDGE,
                    options.getValue(ParamsDefinition.LINKTOCLOSESTRIDGE));
        }catch (Exception e){}
        try {
            detectionParameters.put("detector.classification_classes_include",
                    options.getValue("detector.classification_classes_include"));
        }catch (Exception e){}
        try {
            detectionParameters.put("detector.classification_classes_exclude",
                    options.getValue("detector.classification_classes_exclude"));
        }catch (Exception e){}

        return detectionParameters;
    }


    @Override
    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        List<DetectionPropertyDefinition> options = new ArrayList<DetectionPropertyDefinition>();

        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                ParamsDefinition.RADIUSSEARCH, "7",
                _radiusSearch, "m", true, false, null,
                null));
        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                ParamsDefinition.MAXDISTPOINTS2PLANE, "7",
                _maxDistPoint2Plane, "m", true, false, null,
                null));
        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                ParamsDefinition.MINNUMPOINTSPLANE, "4",
                _minPointsPlane, "#", true, false, null,
                null));
        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                ParamsDefinition.DISTANCEINTERSECTIONS, "7",
                _distanceBetweenIntersections, "m", true, false, null,
                null));
        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                ParamsDefinition.MAXRELATIVECROSSPRODUCT, "7",
                _maxRelCrossProduct, null, true, false, null,
                null));
        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                ParamsDefinition.MAXMISSINGSEGMENTS, "4",
                _maxMissingPoints, "#", true, false, null,
                null));
        options.add(new DetectionPropertyDefinition("semi_automated", "output", null,
                "detector.line_dist_points", "7",
                _distancePrint_Points, "m", true, false, null,
                null));

        options.add(new DetectionPropertyDefinition("semi_automated", "output", null,
                "detector.line_smoothing", "7",
                _smoothMargin, "m", true, false, null,
                null));

        // This entry has a heading text in place of a key, a null value and an empty unit. It
        // comes before the settings that apply to single-ridge detection.
        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                "For single ridge detection:", "9",
                null, "", true, false, null, null));

        // This entry and the ones that follow for single and multiple ridges pass true as the
        // fifth boolean-position argument, while the general settings above pass false.
        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                ParamsDefinition.MAXDISTNEWPOINT2RIDGE, "7",
                _maxDistNewPoint2Ridge, "m", true, true, null,
                null));
        options.add(new DetectionPropertyDefinition("semi_automated", "output", null,
                "For single ridge detection:", "9",
                null, "", true, false, null, null));
        options.add(new DetectionPropertyDefinition("semi_automated", "output", null,
                ParamsDefinition.FITLINEARLINE, "1",
                _fitLinearLine, null, true, true, null,
                null));

        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                "For multiple ridge detection:", "9",
                null, "", true, false, null, null));

        // _numberOfLines may be null here, in which case the entry carries a null value.
        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                "multipleridgedetector.number_of_lines", "4",
                _numberOfLines, "#", true, true, null,
                null));
        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                ParamsDefinition.MAXDIFFDISTLINES, "7",
                _maxDiffDistBetweenLines, "m", true, true, null,
                null));
        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                ParamsDefinition.LINKTOCLOSESTRIDGE, "1",
                _linkToClosestRidge, null, true, true, null,
                null));

        // Uses the shorter DetectionPropertyDefinition constructor with a title key, ahead of the
        // two classification entries.
        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm",
                "detector.classification_classes_title",
                "9", null, null, true));

        // Passes an empty string as the value rather than the stored class arrays, so this entry
        // does not reflect classificationInclude.
        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                "detector.classification_classes_include", "104",
                "", null, true, true, null,
                null));

        options.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null,
                "detector.classification_classes_exclude", "104",
                "", null, true, true, null,
                null));


        // The array is sized from the list, so its length equals the number of entries added
        // above.
        return options.toArray(new DetectionPropertyDefinition[options.size()]);
    }
}
