/*
 * Converts between WKT 1 text and CRS objects in both directions. Reading parses the text into a
 * WellKnownTextNode tree and hands the root keyword to one reader per CRS kind. Those readers
 * build datums, units, projection parameters and TOWGS84 transformations from child nodes, and use
 * a registered EPSG CRS where an AUTHORITY code allows it. Writing walks a CRS the other way,
 * recursing into base and compound components. Both directions share the METHODS table and
 * getParameterName, so parameter codes, names and order stay in step, and codes the text leaves
 * without an authority come from CRSFactory.getNextDynamicCRSId.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.system.projection.CassiniSoldner;
import com.torvibex.orbit.core.coordinate.system.projection.HotineObliqueMercator;
import com.torvibex.orbit.core.coordinate.system.projection.KrovakObliqueConformalConic;
import com.torvibex.orbit.core.coordinate.system.projection.KrovakObliqueConformalConicEN;
import com.torvibex.orbit.core.coordinate.system.projection.LambertConical1SP;
import com.torvibex.orbit.core.coordinate.system.projection.LambertConical2SP;
import com.torvibex.orbit.core.coordinate.system.projection.LambertConical2SPBelgium;
import com.torvibex.orbit.core.coordinate.system.projection.Mercator1SP;
import com.torvibex.orbit.core.coordinate.system.projection.Mercator1SPSpherical;
import com.torvibex.orbit.core.coordinate.system.projection.ObliqueMercator;
import com.torvibex.orbit.core.coordinate.system.projection.ObliqueStereographic;
import com.torvibex.orbit.core.coordinate.system.projection.PseudoMercator;
import com.torvibex.orbit.core.coordinate.system.projection.TransverseMercator2;
import com.torvibex.orbit.core.coordinate.system.projection.TransverseMercatorSouth;
import com.torvibex.orbit.core.coordinate.system.transformation.CoordinateFrameRotation;
import com.torvibex.orbit.core.coordinate.system.transformation.GeoCentricTranslation;
import com.torvibex.orbit.core.coordinate.system.transformation.PositionVector;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;

/**
 * OGC well-known text (WKT 1, as in .prj files) of coordinate reference systems: GEOGCS, PROJCS,
 * GEOCCS, VERT_CS and COMPD_CS, with TOWGS84 parameters in the datum (position vector
 * convention: metres, arc-seconds and parts per million).
 */
public final class WellKnownText {

	/**
	 * Arc-seconds in one radian, about 206264.8; TOWGS84 rotations are divided by it when read and
	 * multiplied by it when written.
	 */
	private static final double SECONDS_PER_RADIAN = 180.0 * 3600.0 / Math.PI;
	/**
	 * Written as the factor of the degree unit in every GEOGCS text, whatever the axis unit of the
	 * CRS.
	 */
	private static final double DEGREE = 0.0174532925199433;

	/**
	 * Projection methods: EPSG method code, WKT name and the EPSG codes of their parameters.
	 */
	private static final Object[][] METHODS = {
		{ 9807, "Transverse_Mercator", new int[] { 8801, 8802, 8805, 8806, 8807 } },
		{ 9808, "Transverse_Mercator_South_Orientated", new int[] { 8801, 8802, 8805, 8806, 8807 } },
		{ 9809, "Oblique_Stereographic", new int[] { 8801, 8802, 8805, 8806, 8807 } },
		{ 9804, "Mercator_1SP", new int[] { 8801, 8802, 8805, 8806, 8807 } },
		{ 9841, "Mercator_1SP_Spherical", new int[] { 8801, 8802, 8805, 8806, 8807 } },
		{ 1024, "Popular_Visualisation_Pseudo_Mercator", new int[] { 8801, 8802, 8806, 8807 } },
		{ 9801, "Lambert_Conformal_Conic_1SP", new int[] { 8801, 8802, 8805, 8806, 8807 } },
		{ 9802, "Lambert_Conformal_Conic_2SP", new int[] { 8821, 8822, 8823, 8824, 8826, 8827 } },
		{ 9803, "Lambert_Conformal_Conic_2SP_Belgium", new int[] { 8821, 8822, 8823, 8824, 8826, 8827 } },
		{ 9806, "Cassini_Soldner", new int[] { 8801, 8802, 8806, 8807 } },
		{ 9812, "Hotine_Oblique_Mercator", new int[] { 8811, 8812, 8813, 8814, 8815, 8806, 8807 } },
		{ 9815, "Oblique_Mercator", new int[] { 8811, 8812, 8813, 8814, 8815, 8816, 8817 } },
		{ 9819, "Krovak", new int[] { 8811, 8833, 1036, 8818, 8819, 8806, 8807 } },
		{ 1041, "Krovak_East_North", new int[] { 8811, 8833, 1036, 8818, 8819, 8806, 8807 } },
	};

	/**
	 * Other WKT names of the methods.
	 */
	private static final Object[][] METHOD_ALIASES = {
		{ "Gauss_Kruger", 9807 },
		{ "Double_Stereographic", 9809 },
		{ "Mercator", 9804 },
		{ "Mercator_Auxiliary_Sphere", 1024 },
		{ "Hotine_Oblique_Mercator_Azimuth_Natural_Origin", 9812 },
		{ "Hotine_Oblique_Mercator_Azimuth_Center", 9815 },
	};

	/**
	 * WKT parameter names by EPSG parameter code.
	 */
	private static String getParameterName(int code) {
		// One WKT name serves several codes, so reading looks up the name for each code of a
		// method; a code with no case would give "parameter_" plus the code, but every code in
		// METHODS has a case.
		switch (code) {
		case 8801: case 8821: return "latitude_of_origin";
		case 8802: case 8822: return "central_meridian";
		case 8805: case 8815: case 8819: return "scale_factor";
		case 8806: case 8816: case 8826: return "false_easting";
		case 8807: case 8817: case 8827: return "false_northing";
		case 8811: return "latitude_of_center";
		case 8812: case 8833: return "longitude_of_center";
		case 8813: case 1036: return "azimuth";
		case 8814: return "rectified_grid_angle";
		case 8818: return "pseudo_standard_parallel_1";
		case 8823: return "standard_parallel_1";
		case 8824: return "standard_parallel_2";
		default: return "parameter_" + code;
		}
	}

	/**
	 * These codes take unity as their unit, default to 1.0 when absent and are written unchanged.
	 */
	private static boolean isScaleParameter(int code) {
		return code == 8805 || code == 8815 || code == 8819;
	}

	/**
	 * These take the linear unit of the projected CRS; any parameter that is neither scale nor
	 * linear is treated as an angle.
	 */
	private static boolean isLinearParameter(int code) {
		return code == 8806 || code == 8807 || code == 8816 || code == 8817 || code == 8826 || code == 8827;
	}

	private WellKnownText() {
	}

	// ---------------------------------------------------------------- reading

	/**
	 * Reads a CRS from its text; the CRS gets the given code. A text read under a dynamic code
	 * (a resource CRS) whose EPSG authority code is known gives that EPSG CRS instead. Returns
	 * null for an empty text.
	 */
	public static CRS readTextForm(String code, String text) throws Exception {
		// A text that trims to nothing gives null before any parsing.
		if (Strings.getLength(Strings.trim(text)) == 0) return null;
		WellKnownTextNode node = WellKnownTextNode.parse(Strings.trim(text));
		int crsCode = Numbers.getInteger(code, 0);
		// Only a code that CRSFactory counts as dynamic can be swapped for the EPSG CRS of the
		// root's AUTHORITY; any other code always gets the CRS read from the text.
		if (CRSFactory.isDynamicCRS(crsCode)) {
			CRS epsg = findAuthorityCRS(node);
			if (epsg != null) return epsg;
		}
		return readCRS(node, crsCode);
	}

	private static CRS findAuthorityCRS(WellKnownTextNode node) {
		int authority = getAuthorityCode(node);
		// Gives null when there is no EPSG authority, or when the authority code is itself
		// dynamic, so the lookup never lands on another text-defined CRS.
		if (authority <= 0 || CRSFactory.isDynamicCRS(authority)) return null;
		return CRSFactory.getCRSByCode(authority);
	}

	private static String getText(WellKnownTextNode node) {
		String text = Strings.trim(node.getName());
		// Strips one pair of surrounding quotes; an unquoted argument such as 6378137 comes back
		// as it is.
		if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) text = text.substring(1, text.length() - 1);
		return text;
	}

	private static double getNumber(WellKnownTextNode node, int index) {
		WellKnownTextNode argument = node.getOptionalArgument(index);
		// Index 1 is the first number after the name, e.g. the semi-major axis of SPHEROID; a
		// missing argument fails with the node in the message, and a non-numeric one makes
		// parseDouble throw.
		if (argument == null) throw new IllegalArgumentException("WellKnownText : Missing value " + index + " in " + node);
		return Double.parseDouble(getText(argument));
	}

	private static WellKnownTextNode getChild(WellKnownTextNode node, String name) {
		WellKnownTextNode child = node.getArgumentByName(name);
		if (child == null) throw new IllegalArgumentException("WellKnownText : Missing " + name + " in " + node);
		return child;
	}

	/**
	 * EPSG code of an AUTHORITY["EPSG","code"] child, else 0.
	 */
	private static int getAuthorityCode(WellKnownTextNode node) {
		WellKnownTextNode authority = node.getArgumentByName("AUTHORITY");
		// Needs both the authority name and the code; the name is compared ignoring case, and a
		// code that is not an integer gives 0.
		if (authority == null || authority.getArguments().size() < 2) return 0;
		if (!Strings.equalsIgnoreCase(getText(authority.getArgument(0)), "EPSG")) return 0;
		return Numbers.getInteger(getText(authority.getArgument(1)), 0);
	}

	private static int codeOrNew(int code) {
		// Keeps positive codes and draws a fresh dynamic id for 0 or less, so every object read
		// gets a code; each call with a non-positive code uses up a new id.
		return code > 0 ? code : CRSFactory.getNextDynamicCRSId();
	}

	private static CRS readCRS(WellKnownTextNode node, int code) throws Exception {
		// The keyword is upper-cased first, so geogcs and GEOGCS are read alike.
		String type = node.getName().toUpperCase(Locale.ROOT);
		if (type.equals("GEOGCS")) return readGeographic(node, code);
		if (type.equals("PROJCS")) return readProjected(node, code);
		if (type.equals("GEOCCS")) return readGeocentric(node, code);
		if (type.equals("VERT_CS")) return readVertical(node, code);
		if (type.equals("COMPD_CS")) {
			// Argument 0 is the name, 1 the horizontal and 2 the vertical component; each
			// component keeps its own authority code when it has one.
			CRS horizontal = readComponent(node.getArgument(1));
			CRS vertical = readComponent(node.getArgument(2));
			return CRS.createCompound(codeOrNew(code), getText(node.getArgument(0)), 0, horizontal, vertical);
		}
		throw new IllegalArgumentException("WellKnownText : Unsupported coordinate system '" + node.getName() + "'");
	}

	/**
	 * A component or base CRS: the EPSG CRS of its authority when known, else read from the text.
	 */
	private static CRS readComponent(WellKnownTextNode node) throws Exception {
		CRS crs = null;
		WellKnownTextNode datum = node.getArgumentByName("DATUM");
		// A datum carrying TOWGS84 keeps the text's own transformation rather than the registered
		// EPSG CRS; without TOWGS84, or without a DATUM node, the authority CRS is used when it
		// exists.
		if (datum == null || datum.getArgumentByName("TOWGS84") == null) crs = findAuthorityCRS(node);
		// Otherwise the text is read, and the result is coded with its EPSG authority or a fresh
		// dynamic code.
		return (crs != null) ? crs : readCRS(node, getAuthorityCode(node));
	}

	/**
	 * Unit code of a UNIT node: the unit whose factor to the standard unit is the given one, else
	 * the unit of that name. Throws for an unknown unit.
	 */
	private static Unit readUnit(WellKnownTextNode unitNode, boolean angle) {
		// A missing UNIT node means degrees for angles and metres for lengths.
		if (unitNode == null) return Registry.getUnit(angle ? Unit.DEGREE : Unit.METER);
		int authority = getAuthorityCode(unitNode);
		// The first findUnit call only tests that the authority code is known; the second returns
		// the unit.
		if (authority > 0 && Registry.findUnit(authority) != null) return Registry.findUnit(authority);
		double factor = getNumber(unitNode, 1);
		// Candidates are tried in this order, and the first whose factor to the standard unit lies
		// within a relative 1e-9 of the text's factor wins; a factor of 0.3048 matches a candidate
		// within 3.048e-10 of it.
		int[] candidates = angle ? new int[] { Unit.DEGREE, Unit.RADIAN, 9105, 9104 } : new int[] { Unit.METER, Unit.FOOT, Unit.FOOT_US, 9036 };
		for (int candidate : candidates) {
			Unit unit = Registry.findUnit(candidate);
			if (unit != null && Math.abs(unit.toStandard(1.0) - factor) <= 1.0e-9 * factor) return unit;
		}
		// Only when no candidate factor matches is the unit looked up by its name, argument 0.
		Unit unit = Registry.findUnitName(getText(unitNode.getArgument(0)));
		if (unit == null) throw new IllegalArgumentException("WellKnownText : Unknown unit " + unitNode);
		return unit;
	}

	private static Datum readGeodeticDatum(WellKnownTextNode node) {
		WellKnownTextNode datumNode = getChild(node, "DATUM");
		WellKnownTextNode spheroid = getChild(datumNode, "SPHEROID");
		double a = getNumber(spheroid, 1);
		double invf = getNumber(spheroid, 2);
		// The last argument is the semi-minor axis: it is set to a only when the inverse
		// flattening is 0, the WKT form of a sphere, and is 0.0 otherwise.
		Ellipsoid ellipsoid = new Ellipsoid(codeOrNew(getAuthorityCode(spheroid)), getText(spheroid.getArgument(0)), Unit.METER, a, invf, invf == 0.0 ? a : 0.0);
		WellKnownTextNode primem = node.getArgumentByName("PRIMEM");
		// Without PRIMEM the meridian is Greenwich at 0; any meridian at longitude 0 gets the
		// fixed code below whatever its name, and others keep their authority or get a new code.
		double lon = (primem == null) ? 0.0 : getNumber(primem, 1);
		PrimeMeridian meridian = new PrimeMeridian(lon == 0.0 ? 8901 : codeOrNew(getAuthorityCode(primem)),
			(primem == null) ? "Greenwich" : getText(primem.getArgument(0)), lon, Unit.DEGREE);
		String name = getText(datumNode.getArgument(0));
		int code = getAuthorityCode(datumNode);
		// a WGS 84 datum without authority still is the WGS 84 datum
		String key = name.toUpperCase(Locale.ROOT).replace(" ", "_");
		if (code <= 0 && (key.equals("WGS_1984") || key.equals("D_WGS_1984") || key.equals("WGS_84"))) code = CRS.WGS84_DATUM_CODE;
		return new Datum(codeOrNew(code), name, Datum.TYPE_GEODETIC, ellipsoid, meridian);
	}

	/**
	 * The transformation to 4326 of a datum's TOWGS84 node, else the preferred one of the code.
	 */
	private static Operation[] readTransformations(WellKnownTextNode node, int code) throws Exception {
		WellKnownTextNode toWGS84 = getChild(node, "DATUM").getArgumentByName("TOWGS84");
		if (toWGS84 != null) {
			// A TOWGS84 node always becomes one transformation from the given code to
			// CRS.WGS84_2D_CRS_CODE; the source CRS object is attached later, once the CRS exists.
			return new Operation[] { new Operation(0, "TOWGS84", Operation.TRANSFORMATION, code, CRS.WGS84_2D_CRS_CODE, 0, parseToWGS84(toWGS84)) };
		}
		// Without TOWGS84 the registry's preferred transformation for the code is used, and the
		// result is null when there is none.
		Operation preferred = Registry.getPreferredTransformation("" + code);
		return (preferred == null) ? null : new Operation[] { preferred };
	}

	private static void attachTransformations(CRS crs, Operation[] transformations) {
		if (transformations == null) return;
		for (Operation transformation : transformations) {
			// Only an operation whose source code equals the CRS code gets the object; a preferred
			// transformation registered for another source is left unchanged.
			if (transformation.getSourceCRScode() == crs.getCode()) transformation.setSourceCRS(crs);
		}
	}

	private static CRS readGeographic(WellKnownTextNode node, int code) throws Exception {
		code = codeOrNew(code);
		Datum datum = readGeodeticDatum(node);
		Operation[] transformations = readTransformations(node, code);
		// The axes are always latitude then longitude; the AXIS and UNIT nodes of a GEOGCS are not
		// read here.
		CRS crs = new CRS(code, getText(node.getArgument(0)), 0, CRS.GEOGRAPHIC_2D, 6422, datum, null, null, transformations);
		crs.setAxes(new Axis[] {
			new Axis(106, "Geodetic latitude", "north", "Lat", 9122, 1),
			new Axis(107, "Geodetic longitude", "east", "Lon", 9122, 2) });
		attachTransformations(crs, transformations);
		return crs;
	}

	private static CRS readGeocentric(WellKnownTextNode node, int code) throws Exception {
		code = codeOrNew(code);
		Datum datum = readGeodeticDatum(node);
		Operation[] transformations = readTransformations(node, code);
		CRS crs = new CRS(code, getText(node.getArgument(0)), 0, CRS.GEOCENTRIC, 6500, datum, null, null, transformations);
		crs.setAxes(new Axis[] {
			new Axis(115, "Geocentric X", "geocentricX", "X", Unit.METER, 1),
			new Axis(116, "Geocentric Y", "geocentricY", "Y", Unit.METER, 2),
			new Axis(117, "Geocentric Z", "geocentricZ", "Z", Unit.METER, 3) });
		attachTransformations(crs, transformations);
		return crs;
	}

	private static CRS readVertical(WellKnownTextNode node, int code) throws Exception {
		code = codeOrNew(code);
		WellKnownTextNode datumNode = getChild(node, "VERT_DATUM");
		// A vertical datum gets no ellipsoid or prime meridian, and a vertical CRS gets no
		// transformations.
		Datum datum = new Datum(codeOrNew(getAuthorityCode(datumNode)), getText(datumNode.getArgument(0)), Datum.TYPE_VERTICAL, null, null);
		Unit unit = readUnit(node.getArgumentByName("UNIT"), false);
		CRS crs = new CRS(code, getText(node.getArgument(0)), 0, CRS.VERTICAL, 6499, datum, null, null, null);
		// The height axis takes the UNIT of the VERT_CS, or metres when it is missing.
		crs.setAxes(new Axis[] { new Axis(114, "Gravity-related height", "up", "H", unit.getCode(), 1) });
		return crs;
	}

	private static CRS readProjected(WellKnownTextNode node, int code) throws Exception {
		code = codeOrNew(code);
		// The base comes from readComponent, so a GEOGCS with an EPSG authority and no TOWGS84
		// becomes the registered CRS rather than the text's version.
		CRS base = readComponent(getChild(node, "GEOGCS"));
		Unit linear = readUnit(node.getArgumentByName("UNIT"), false);
		// The angular unit is read from the base GEOGCS and applies to every angle parameter of
		// the projection.
		Unit angular = readUnit(getChild(node, "GEOGCS").getArgumentByName("UNIT"), true);
		// the projection method
		String projection = normalize(getText(getChild(node, "PROJECTION").getArgument(0)));
		int methodCode = 0;
		// Names are compared after normalize, and a later alias match overrides a METHODS match;
		// an unknown name leaves 0, which no entry has, so the check below throws.
		for (Object[] method : METHODS) if (normalize((String) method[1]).equals(projection)) methodCode = (Integer) method[0];
		for (Object[] alias : METHOD_ALIASES) if (normalize((String) alias[0]).equals(projection)) methodCode = (Integer) alias[1];
		// ESRI writes both Lambert variants as Lambert_Conformal_Conic
		if (projection.equals("lambert_conformal_conic")) methodCode = (findParameter(node, "standard_parallel_2") != null) ? 9802 : 9801;
		int[] parameterCodes = null;
		for (Object[] method : METHODS) if ((Integer) method[0] == methodCode) parameterCodes = (int[]) method[2];
		if (parameterCodes == null) throw new IllegalArgumentException("WellKnownText : Unsupported projection '" + projection + "'");
		ParameterValueList parameters = new ParameterValueList();
		for (int parameterCode : parameterCodes) {
			String name = getParameterName(parameterCode);
			WellKnownTextNode parameter = findParameter(node, name);
			// the 1SP Lambert of ESRI gives its origin latitude as the standard parallel
			if (parameter == null && methodCode == 9801 && parameterCode == 8801) parameter = findParameter(node, "standard_parallel_1");
			// A parameter missing from the text defaults to 1.0 for a scale factor and to 0.0
			// otherwise; e.g. a Transverse_Mercator without false_northing gets 0 in the linear
			// unit.
			double value = (parameter == null) ? (isScaleParameter(parameterCode) ? 1.0 : 0.0) : getNumber(parameter, 1);
			Unit unit = isScaleParameter(parameterCode) ? Registry.getUnit(Unit.UNITY) : isLinearParameter(parameterCode) ? linear : angular;
			// Each value is stored with the unit it has in the text, not converted here, in the
			// code order of the METHODS entry.
			parameters.add(new ParameterValue(parameterCode, value, unit));
		}
		OperationMethod method = createMethod(methodCode, parameters);
		// The conversion is named after the projection as written, before normalize, and targets
		// the code of the CRS built below.
		Operation conversion = new Operation(0, getText(getChild(node, "PROJECTION").getArgument(0)), Operation.CONVERSION, base.getCode(), code, 0, method);
		// axes in the order of the AXIS nodes, east and north by default
		WellKnownTextNode[] axisNodes = node.getArgumentsByName("AXIS");
		// Only the direction of the first AXIS is tested, and only when there are at least two;
		// every other case keeps east first.
		boolean northFirst = axisNodes.length >= 2 && Strings.equalsIgnoreCase(getText(axisNodes[0].getArgument(1)), "NORTH");
		// North-first text gets 4500 whatever the unit; east-first text picks by linear unit, with
		// 4495 for feet, 4497 for US feet and 4400 for any other unit.
		int coordinateSystemCode = northFirst ? 4500 : (linear.getCode() == Unit.FOOT) ? 4495 : (linear.getCode() == Unit.FOOT_US) ? 4497 : 4400;
		CRS crs = new CRS(code, getText(node.getArgument(0)), 0, CRS.PROJECTED, coordinateSystemCode, null, base, conversion, null);
		// The source and target objects can only be set once the CRS exists, because the
		// conversion is passed to its constructor.
		conversion.setSourceCRS(base);
		conversion.setTargetCRS(crs);
		// The last Axis argument is the position, so with north first easting becomes 2 and
		// northing 1.
		Axis east = new Axis(1, "Easting", "east", "E", linear.getCode(), northFirst ? 2 : 1);
		Axis north = new Axis(2, "Northing", "north", "N", linear.getCode(), northFirst ? 1 : 2);
		crs.setAxes(northFirst ? new Axis[] { north, east } : new Axis[] { east, north });
		return crs;
	}

	private static String normalize(String name) {
		// Lower case with spaces and hyphens as underscores: "Transverse Mercator" and
		// "transverse-mercator" both become transverse_mercator.
		return name.toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
	}

	private static WellKnownTextNode findParameter(WellKnownTextNode node, String name) {
		for (WellKnownTextNode parameter : node.getArgumentsByName("PARAMETER")) {
			// The first PARAMETER whose normalized name matches wins; later duplicates are
			// ignored.
			if (normalize(getText(parameter.getArgument(0))).equals(name)) return parameter;
		}
		return null;
	}

	private static OperationMethod createMethod(int methodCode, ParameterValueList parameters) {
		switch (methodCode) {
		case 9807: return new TransverseMercator2(parameters);
		case 9808: return new TransverseMercatorSouth(parameters);
		case 9809: return new ObliqueStereographic(parameters);
		case 9804: return new Mercator1SP(parameters);
		case 9841: return new Mercator1SPSpherical(parameters);
		case 1024: return new PseudoMercator(parameters);
		case 9801: return new LambertConical1SP(parameters);
		case 9802: return new LambertConical2SP(parameters);
		case 9803: return new LambertConical2SPBelgium(parameters);
		case 9806: return new CassiniSoldner(parameters);
		case 9812: return new HotineObliqueMercator(parameters);
		case 9815: return new ObliqueMercator(parameters);
		case 9819: return new KrovakObliqueConformalConic(parameters);
		// readProjected only passes codes found in METHODS, so the one code that reaches this
		// branch from there is 1041, which gets the Krovak east-north method.
		default: return new KrovakObliqueConformalConicEN(parameters);
		}
	}

	/**
	 * The method of a TOWGS84[dx,dy,dz(,rx,ry,rz,ds)] node: a geocentric translation when there
	 * are no rotations and no scale, else a position vector transformation.
	 */
	public static OperationMethod parseToWGS84(WellKnownTextNode node) {
		int count = node.getArguments().size();
		// Three values give a translation only; seven add three rotations in arc-seconds and a
		// scale difference in parts per million.
		if (count != 3 && count != 7) throw new IllegalArgumentException("WellKnownText : TOWGS84 needs 3 or 7 values: " + node);
		double[] v = new double[7];
		// With three values the rotations and the scale stay 0, which selects the translation
		// below.
		for (int i = 0; i < count; i++) v[i] = getNumber(node, i);
		// A seven-value node whose last four values are all 0 is also read as a plain translation.
		if (v[3] == 0.0 && v[4] == 0.0 && v[5] == 0.0 && v[6] == 0.0) return GeoCentricTranslation.create(v[0], v[1], v[2]);
		// A rotation of 1 arc-second becomes about 4.848e-6 radians, and a scale of 2.5 ppm
		// becomes 2.5e-6.
		return PositionVector.create(v[0], v[1], v[2],
			v[3] / SECONDS_PER_RADIAN, v[4] / SECONDS_PER_RADIAN, v[5] / SECONDS_PER_RADIAN, v[6] * 1.0e-6);
	}

	// ---------------------------------------------------------------- writing

	private static String number(double value) {
		// 15 significant digits drop the noise of unit conversions (3 degrees, not 2.9999999999999973)
		return new BigDecimal(value).round(new MathContext(15)).stripTrailingZeros().toPlainString();
	}

	private static String quote(String text) {
		// Null becomes an empty quoted string, and inner double quotes become single quotes, so
		// the quoted text cannot end early.
		return "\"" + (text == null ? "" : text.replace("\"", "'")) + "\"";
	}

	/**
	 * The TOWGS84 values of a method, in the position vector convention; null for other methods.
	 */
	private static double[] getToWGS84Values(OperationMethod method) {
		if (method instanceof GeoCentricTranslation) {
			double[] p = ((GeoCentricTranslation) method).getParameters();
			// A translation has no rotations or scale, so those are written as 0.
			return new double[] { p[0], p[1], p[2], 0.0, 0.0, 0.0, 0.0 };
		}
		double sign;
		double[] p;
		if (method instanceof PositionVector) {
			p = ((PositionVector) method).getParameters();
			sign = 1.0;
		}
		else if (method instanceof CoordinateFrameRotation) {
			p = ((CoordinateFrameRotation) method).getParameters();
			// Coordinate frame rotation uses the opposite sign for rotations from the position
			// vector convention, so the rotations are negated; translations and scale keep their
			// signs.
			sign = -1.0;
		}
		else return null;
		// Rotations go out in arc-seconds and the scale difference in parts per million: 4.848e-6
		// rad gives about 1 arc-second, and 2.5e-6 gives 2.5.
		return new double[] { p[0], p[1], p[2], sign * p[3] * SECONDS_PER_RADIAN, sign * p[4] * SECONDS_PER_RADIAN,
			sign * p[5] * SECONDS_PER_RADIAN, p[6] * 1.0e6 };
	}

	/**
	 * True for a transformation to 4326 whose method has a TOWGS84 form.
	 */
	public static boolean canWriteTransformationToWGS(Operation operation) {
		// A null operation, or one whose target is anything but CRS.WGS84_2D_CRS_CODE, gives
		// false.
		if (operation == null || operation.getTargetCRScode() != CRS.WGS84_2D_CRS_CODE) return false;
		return getToWGS84Values(operation.getMethod()) != null;
	}

	public static String writeToWGS84(PositionVector positionVector) {
		return writeToWGS84Values(getToWGS84Values(positionVector));
	}

	private static String writeToWGS84Values(double[] v) {
		StringBuilder text = new StringBuilder("TOWGS84[");
		// Values are joined by commas with no spaces; getToWGS84Values always gives seven.
		for (int i = 0; i < v.length; i++) {
			if (i > 0) text.append(',');
			text.append(number(v[i]));
		}
		return text.append(']').toString();
	}

	private static String writeAuthority(int code) {
		// No AUTHORITY is written for codes of 0 or less, or for dynamic, custom or swapped codes.
		if (code <= 0 || CRSFactory.isDynamicCRS(code) || CRSFactory.isCustomCRS(code) != null || CRSFactory.isSwappedCRS(code)) return "";
		return ",AUTHORITY[\"EPSG\",\"" + code + "\"]";
	}

	/**
	 * The text of a CRS; the operation, a transformation to 4326 of the CRS or its base, becomes
	 * the TOWGS84 node when it can be written.
	 */
	public static String writeSpatialReferenceSystem(CRS crs, Operation operation) {
		if (crs == null) return null;
		// A stored text form is returned as it is only when there is no operation to write into
		// it; with an operation the text is rebuilt.
		if (operation == null && crs.getTextForm() != null) return crs.getTextForm();
		if (crs.isCompound()) {
			// The operation goes to the horizontal part only, so the vertical part is written
			// without TOWGS84.
			return "COMPD_CS[" + quote(crs.getName()) + "," + writeSpatialReferenceSystem(crs.getHorizontalComponent(), operation) + ","
				+ writeSpatialReferenceSystem(crs.getVerticalComponent(), null) + writeAuthority(crs.getCode()) + "]";
		}
		if (crs.isVertical()) {
			Datum datum = crs.getDatum();
			Unit unit = Registry.getUnit(crs.getFirstAxisUnitCode());
			// The unit is written with its factor to the standard unit, and the axis is always
			// written as Up.
			return "VERT_CS[" + quote(crs.getName()) + ",VERT_DATUM[" + quote(datum == null ? "" : datum.getName()) + ",2005"
				+ (datum == null ? "" : writeAuthority(datum.getCode())) + "],UNIT[" + quote(unit.getName()) + "," + number(unit.toStandard(1.0))
				+ "],AXIS[\"Up\",UP]" + writeAuthority(crs.getCode()) + "]";
		}
		if (crs.isProjected()) {
			Operation projection = crs.getProjection();
			OperationMethod method = projection.getMethod();
			Object[] entry = null;
			// The method code must be in METHODS; otherwise writing fails rather than giving a
			// projection that could not be read back.
			for (Object[] m : METHODS) if ((Integer) m[0] == method.getCode()) entry = m;
			if (entry == null) throw new RuntimeException("WellKnownText : Cannot write projection method '" + method.getName() + "' of CRS " + crs.getCode());
			Unit linear = Registry.getUnit(crs.getFirstAxisUnitCode());
			StringBuilder text = new StringBuilder();
			text.append("PROJCS[").append(quote(crs.getName())).append(',');
			// The operation is handed to the base, where a transformation to 4326 becomes TOWGS84
			// inside its DATUM.
			text.append(writeSpatialReferenceSystem(crs.getBaseCRS(), operation));
			text.append(",PROJECTION[").append(quote((String) entry[1])).append(']');
			for (int code : (int[]) entry[2]) {
				ParameterValue parameter = method.getParameterList().find(code);
				// Parameters the method's list lacks are left out, so reading the text back gives
				// them their defaults.
				if (parameter == null) continue;
				double value = method.getParameterList().getValue(code);
				// Stored values are in standard units: linear ones go back to the CRS's linear
				// unit, angles go from radians to degrees, and scales are unchanged; e.g. a false
				// easting of 152.4 m with a foot factor of 0.3048 is written as 500.
				if (isLinearParameter(code)) value = linear.fromStandard(value);
				else if (!isScaleParameter(code)) value = value * 180.0 / Math.PI;
				text.append(",PARAMETER[").append(quote(getParameterName(code))).append(',').append(number(value)).append(']');
			}
			text.append(",UNIT[").append(quote(linear.getName())).append(',').append(number(linear.toStandard(1.0))).append(']');
			text.append(writeAuthority(crs.getCode())).append(']');
			return text.toString();
		}
		// geographic or geocentric
		Datum datum = crs.getDatum();
		// From here on the CRS must have a datum with an ellipsoid, because both are dereferenced
		// without a check.
		Ellipsoid ellipsoid = datum.getEllipsoid();
		StringBuilder text = new StringBuilder();
		text.append(crs.isGeoCentric() ? "GEOCCS[" : "GEOGCS[").append(quote(crs.getName()));
		text.append(",DATUM[").append(quote(datum.getName()));
		text.append(",SPHEROID[").append(quote(ellipsoid.getName())).append(',').append(number(ellipsoid.getA())).append(',');
		// A sphere stored with an infinite inverse flattening is written with 0, the form that
		// readGeodeticDatum reads back as a sphere.
		text.append(Double.isInfinite(ellipsoid.getInvF()) ? "0" : number(ellipsoid.getInvF())).append(writeAuthority(ellipsoid.getCode())).append(']');
		// TOWGS84 goes inside DATUM, after SPHEROID and before the datum's AUTHORITY.
		if (canWriteTransformationToWGS(operation)) text.append(',').append(writeToWGS84Values(getToWGS84Values(operation.getMethod())));
		text.append(writeAuthority(datum.getCode())).append(']');
		PrimeMeridian meridian = datum.getPrimeMeridian();
		// The prime meridian longitude is written in degrees from Greenwich.
		text.append(",PRIMEM[").append(quote(meridian.getName())).append(',').append(number(meridian.getLonFromGreenwichDeg())).append(']');
		// The UNIT is always metre or degree, not the axis units of the CRS.
		if (crs.isGeoCentric()) text.append(",UNIT[\"metre\",1]");
		else text.append(",UNIT[\"degree\",").append(number(DEGREE)).append(']');
		text.append(writeAuthority(crs.getCode())).append(']');
		// An operation that cannot become TOWGS84 is dropped with a warning, and the text is still
		// returned.
		if (operation != null && !canWriteTransformationToWGS(operation)) {
			Message.printWarning("WellKnownText", "Transformation '" + operation.getName() + "' of CRS " + crs.getCode() + " has no TOWGS84 form");
		}
		return text.toString();
	}
}
