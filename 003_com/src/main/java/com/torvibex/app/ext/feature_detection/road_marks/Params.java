/*
 * Holds the road mark detector settings. reset fills in the defaults, setDetectionParameters
 * overwrites fields from a map keyed by the ParamsDefinition strings, and
 * getDetectionPropertyListMeasureFunction turns the current field values into property
 * definitions. The constructor calls reset, so a new object holds the defaults before any map is
 * read. On a reused object, each read builds on the values left by the previous one unless reset
 * is called first. Since the property list is built from the fields, calling it after
 * setDetectionParameters reports the values that were just read.
 */
package com.torvibex.app.ext.feature_detection.road_marks;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parameters of the road mark detector. Every field starts from the defaults in reset; a missing
 * or unparsable key keeps the current value.
 */
public class Params implements Parameters {

	/**
	 * Together with _minWidthMark this gives the accepted width range. The defaults keep min below
	 * max (0.05 to 0.15); nothing here enforces that order when values come from a map.
	 */
	protected double _maxWidthMark;				// widest accepted mark (m)
	protected double _minWidthMark;				// narrowest accepted mark (m)
	protected double _miniSegmentLength;		// length of the slices the mark is cut into (m)
	protected double _miniSegmentGroundMargin;	// height kept above the lowest point of a slice (m)
	protected double _searchMargin;				// lateral half width of the search box (m)
	protected double _horizStep;				// lateral step when growing a slice (m)
	/**
	 * A fraction, not a percent: the default 0.8 keeps marks at 80% of the reference. The property
	 * list gives it no unit.
	 */
	protected double _percent_max_intensity;	// share of the reference intensity a mark must keep
	protected int _maxNulls;					// empty slices accepted inside a dashed gap
	protected double _maxDistNull;				// longest run of empty slices on a solid line (m)
	protected double _pixelSize;				// point cloud pixel size used to pick tiles
	protected double _distPrintPoints;			// spacing of the smoothed output points (m)
	protected double _smoothLineMargin;			// largest gap bridged when smoothing (m)
	protected boolean _returnDashedSegments;	// return each dash instead of one line
	/**
	 * Output side flags. The defaults print only the center (left and right false, center true).
	 */
	protected boolean _printLeft;
	protected boolean _printCenter;
	protected boolean _printRight;
	/**
	 * The default of 0.0 is the value reported in the property list until a map sets it.
	 */
	protected double _printMarkWidth;
	/**
	 * Both class lists are null after reset and stay null until a parsable value is read.
	 */
	protected Integer[] classificationInclude;
	protected Integer[] classificationExclude;
	/**
	 * Null after reset. An empty string read from the map is also turned into null, so null is the
	 * only "no selection" state.
	 */
	protected String _pointCloudSelection;

	/**
	 * Calling reset here is what gives every field its default. Without it, the numbers would
	 * start at zero and the flags at false.
	 */
	public Params() {
		reset();
	}

	/**
	 * Each key is read in its own try block, so one bad value does not stop the keys after it. An
	 * absent key makes p.get return null, and calling toString on it throws NullPointerException,
	 * which is swallowed. The field then keeps its current value.
	 */
	@Override
	public void setDetectionParameters(Map<String, Object> p) {
		try { _maxWidthMark = Numbers.getDouble(p.get(ParamsDefinition.MAX_WIDTH_MARK).toString()); } catch (Exception e) {}
		try { _minWidthMark = Numbers.getDouble(p.get(ParamsDefinition.MIN_WIDTH_MARK).toString()); } catch (Exception e) {}
		try { _miniSegmentLength = Numbers.getDouble(p.get(ParamsDefinition.MINISEG_LENGTH).toString()); } catch (Exception e) {}
		try { _miniSegmentGroundMargin = Numbers.getDouble(p.get(ParamsDefinition.MINISEG_GROUND_MARGIN).toString()); } catch (Exception e) {}
		try { _searchMargin = Numbers.getDouble(p.get(ParamsDefinition.SEARCH_MARGIN).toString()); } catch (Exception e) {}
		try { _horizStep = Numbers.getDouble(p.get(ParamsDefinition.HORIZ_STEP).toString()); } catch (Exception e) {}
		try { _percent_max_intensity = Numbers.getDouble(p.get(ParamsDefinition.PERCENT_MAX_INTENSITY).toString()); } catch (Exception e) {}
		// Unlike the double fields, the integer and boolean readers also receive the field's
		// current value as a second argument.
		try { _maxNulls = Numbers.getInteger(p.get(ParamsDefinition.MAX_NULLS).toString(), _maxNulls); } catch (Exception e) {}
		try { _maxDistNull = Numbers.getDouble(p.get(ParamsDefinition.MAX_DIST_NULL).toString()); } catch (Exception e) {}
		try { _pixelSize = Numbers.getDouble(p.get(ParamsDefinition.PIXEL_SIZE).toString()); } catch (Exception e) {}
		try { _distPrintPoints = Numbers.getDouble(p.get(ParamsDefinition.DIST_PRINT_POINTS).toString()); } catch (Exception e) {}
		try { _smoothLineMargin = Numbers.getDouble(p.get(ParamsDefinition.SMOOTH_LINE_MARGIN).toString()); } catch (Exception e) {}
		try { _returnDashedSegments = Numbers.getBoolean(p.get(ParamsDefinition.RETURN_DASHED_SEGMENTS).toString(), _returnDashedSegments); } catch (Exception e) {}
		try { _printLeft = Numbers.getBoolean(p.get(ParamsDefinition.PRINT_LEFT).toString(), _printLeft); } catch (Exception e) {}
		try { _printCenter = Numbers.getBoolean(p.get(ParamsDefinition.PRINT_CENTER).toString(), _printCenter); } catch (Exception e) {}
		try { _printRight = Numbers.getBoolean(p.get(ParamsDefinition.PRINT_RIGHT).toString(), _printRight); } catch (Exception e) {}
		try { _printMarkWidth = Numbers.getDouble(p.get(ParamsDefinition.PRINT_MARK_WIDTH).toString()); } catch (Exception e) {}
		// The text is handed to ParametersUtils.getClassificationClasses. If that call throws, the
		// previous array stays.
		try { classificationInclude = ParametersUtils.getClassificationClasses(p.get(ParamsDefinition.CLASSIFICATION_INCLUDE).toString()); } catch (Exception e) {}
		try { classificationExclude = ParametersUtils.getClassificationClasses(p.get(ParamsDefinition.CLASSIFICATION_EXCLUDE).toString()); } catch (Exception e) {}
		// An empty selection means no selection.
		try { String s = p.get(ParamsDefinition.POINT_CLOUD_SELECTION).toString(); _pointCloudSelection = s.isEmpty() ? null : s; } catch (Exception e) {}
	}

	@Override
	public void reset() {
		_maxWidthMark = 0.15;
		_minWidthMark = 0.05;
		_miniSegmentLength = 0.2;
		_miniSegmentGroundMargin = 0.05;
		_searchMargin = 0.3;
		_horizStep = 0.02;
		_percent_max_intensity = 0.8;
		_maxNulls = 3;
		_maxDistNull = 2;
		_pixelSize = 0.0;
		_distPrintPoints = 0.5;
		_smoothLineMargin = 1.0;
		_returnDashedSegments = false;
		_printLeft = false;
		_printCenter = true;
		_printRight = false;
		_printMarkWidth = 0.0;
		classificationInclude = null;
		classificationExclude = null;
		_pointCloudSelection = null;
	}

	/**
	 * Entries are grouped under m with sub category a (algorithm) or o (output). Each value
	 * argument is the field as it stands, so the list reflects the last reset or the last map
	 * read.
	 */
	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
		String m = "semi_automated";
		String a = "algorithm";
		String o = "output";
		List<DetectionPropertyDefinition> l = new ArrayList<>();
		l.add(new DetectionPropertyDefinition(m, a, ParamsDefinition.MAX_WIDTH_MARK, "7", _maxWidthMark, PROPERTY_UNITS_METER, true));
		l.add(new DetectionPropertyDefinition(m, a, ParamsDefinition.MIN_WIDTH_MARK, "7", _minWidthMark, PROPERTY_UNITS_METER, true));
		l.add(new DetectionPropertyDefinition(m, a, ParamsDefinition.MINISEG_LENGTH, "7", _miniSegmentLength, PROPERTY_UNITS_METER, true));
		l.add(new DetectionPropertyDefinition(m, a, ParamsDefinition.MINISEG_GROUND_MARGIN, "7", _miniSegmentGroundMargin, PROPERTY_UNITS_METER, true));
		l.add(new DetectionPropertyDefinition(m, a, ParamsDefinition.SEARCH_MARGIN, "7", _searchMargin, PROPERTY_UNITS_METER, true));
		l.add(new DetectionPropertyDefinition(m, a, ParamsDefinition.HORIZ_STEP, "7", _horizStep, PROPERTY_UNITS_METER, true));
		l.add(new DetectionPropertyDefinition(m, a, ParamsDefinition.PERCENT_MAX_INTENSITY, "7", _percent_max_intensity, null, true));
		l.add(new DetectionPropertyDefinition(m, a, ParamsDefinition.MAX_NULLS, "4", _maxNulls, PROPERTY_UNITS_INTS, true));
		l.add(new DetectionPropertyDefinition(m, a, ParamsDefinition.MAX_DIST_NULL, "7", _maxDistNull, PROPERTY_UNITS_METER, true));
		l.add(new DetectionPropertyDefinition(m, a, ParamsDefinition.PIXEL_SIZE, "7", _pixelSize, PROPERTY_UNITS_METER, false));
		l.add(new DetectionPropertyDefinition(m, o, ParamsDefinition.DIST_PRINT_POINTS, "7", _distPrintPoints, PROPERTY_UNITS_METER, true));
		l.add(new DetectionPropertyDefinition(m, o, ParamsDefinition.SMOOTH_LINE_MARGIN, "7", _smoothLineMargin, PROPERTY_UNITS_METER, true));
		l.add(new DetectionPropertyDefinition(m, o, ParamsDefinition.RETURN_DASHED_SEGMENTS, "1", _returnDashedSegments, null, true));
		l.add(new DetectionPropertyDefinition(m, o, ParamsDefinition.PRINT_LEFT, "1", _printLeft, null, true));
		l.add(new DetectionPropertyDefinition(m, o, ParamsDefinition.PRINT_CENTER, "1", _printCenter, null, true));
		l.add(new DetectionPropertyDefinition(m, o, ParamsDefinition.PRINT_RIGHT, "1", _printRight, null, true));
		l.add(new DetectionPropertyDefinition(m, o, ParamsDefinition.PRINT_MARK_WIDTH, "7", _printMarkWidth, PROPERTY_UNITS_METER, true));
		// Title entry carrying no value or unit. It precedes the two class list entries.
		l.add(new DetectionPropertyDefinition(m, a, "detector.classification_classes_title", "9", null, null, true));
		// The include and exclude lists are offered with an empty string as value, not with the
		// current classification arrays.
		l.add(new DetectionPropertyDefinition(m, a, null, ParamsDefinition.CLASSIFICATION_INCLUDE, "104", "", null, true, true, null, null));
		l.add(new DetectionPropertyDefinition(m, a, null, ParamsDefinition.CLASSIFICATION_EXCLUDE, "104", "", null, true, true, null, null));
		// The array keeps the order of the add calls above.
		return l.toArray(new DetectionPropertyDefinition[l.size()]);
	}

	/**
	 * As for the crosswalk detector, only getDetectionPropertyListMeasureFunction describes these
	 * semi-automated parameters.
	 */
	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		// Returns null rather than an empty array.
		return null;
	}
}
