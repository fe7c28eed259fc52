package com.torvibex.plugin.wsc.util;

import com.torvibex.orbit.core.coordinate.system.Axis;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.plugin.wms.model.WMSVersion;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/** Class containing utilities to work with {@link CRS}s.
*/
public final class CRSUtil {

	/** EPSG prefix used in codes (6.9 standard).
	*/
	public static final String EPSG_PREFIX = "urn:ogc:def:crs:EPSG:6.9:";

	/** Private constructor to prevent instantiation.
	*/
	private CRSUtil() {
		// Do nothing.
	}

	/** Default test for a {@link CRS} code, and request with it could be reversable.
	@param code {@link CRS} code.
	@param crsPreferences CRSPreferences. Can be null.
	@return Flag whether the axis orders can be edited for the given code, based on the code itself.
	*/
	public static boolean isSRSNameAxisReversable(
			String code,
			CRSPreferences crsPreferences) {
		// OGC URN form of an EPSG code.
		if(code.toLowerCase().startsWith("urn:ogc:def:crs:epsg")) {
			// The decision rests only on the code's prefix, compared without case; crsPreferences
			// does not affect it.
			return true;

		// Experimental OGC URN form of an EPSG code.
		} else if(code.toLowerCase().startsWith("urn:x-ogc:def:crs:epsg")) {
			return true;

		} else {
			return false;
		}
	}

	/** Test for a {@link CRS} code, is swapped in requests.
	An opposite value will flag a code that can or must be permuted when building a server request.
	@param wmsVersion WMS version. Can be null.
	@param code {@link CRS} code.
	@param crsPreferences CRSPreferences. Can be null.
	@return Flag whether the axis orders are reversed for the given code.
	*/
	public static boolean isAxisOrderReversed(
			WMSVersion wmsVersion,
			String code,
			CRSPreferences crsPreferences) {
		// Check preferences.
		Boolean value = null;
		// A stored preference wins. The axes are examined only when there are no preferences or
		// they give null for this code.
		if(crsPreferences != null) {
			value = crsPreferences.isAxisOrderReversed(code);
		}

		// Compute from the CRS axes and the WMS version.
		if(value == null) {
			// Use horizontal component if necessary.
			CRS crs = CRSFactory.getCRS(code);
			// For a compound CRS, only the first axis of the horizontal part is tested.
			if(crs.isCompound()) {
				crs = crs.getHorizontalComponent();
			}

			// Check whether the first axis is a northing / latitude axis.
			boolean swap = false;
			Axis[] axes = crs.getAxes();
			if(axes != null && axes.length != 0) {
				Axis axis = axes[0];
				String abbrev = axis.getAbbreviation().toLowerCase();
				String name = axis.getAxisName().toLowerCase();
				// The abbreviation and axis name are lowercased first, so "Lat" or "Northing" also
				// match.
				if(abbrev.equals("y") || abbrev.equals("n") || abbrev.equals("lat")
						|| abbrev.equals("lat(y)") || name.equals("northing")) {
					swap = true;
				}
			}

			// Check version, an unknown version is handled as 1.3.0 or later.
			boolean ge130 = true;
			// A null version keeps ge130 true, so it behaves like 1.3.0 or later.
			if(wmsVersion != null) {
				ge130 = wmsVersion.same(WMSVersion.V130) || wmsVersion.after(WMSVersion.V130);
			}

			// Invert the swapped state only for a northing first axis before 1.3.0.
			int epsg = Numbers.getInteger(code, 0);
			boolean swapped = CRSFactory.isSwappedCRS(epsg);
			// The result equals isSwappedCRS unless the first axis is northing and the version is
			// before 1.3.0, where it is the inverse. For example, a latitude-first, non-swapped
			// code under 1.1.1 gives true.
			if(!swap) {
				value = swapped ? true : false;
			} else if(ge130) {
				value = swapped ? true : false;
			} else {
				value = !swapped ? true : false;
			}
		}

		// Result.
		return value;
	}

	/** Return the horizontal component of the specified {@link CRS} code independently of its CS coordinate axes orders.
	@param code {@link CRS} code.
	@return Horizontal component of the specified {@link CRS} code independently of its CS coordinate axes orders.
	*/
	public static String getHorizontalComponentCode(
			String code) {
		CRS crs = CRSFactory.getCRS(code);
		if(crs.isCompound()) {
			crs = crs.getHorizontalComponent();
		}
		// Concatenating with "" turns the numeric code into a String.
		return "" + crs.getCode();
	}

	/** Parse a {@link CRS} name and retrieving the code of the associated OrbitCRS.
	The name can be like EPSG code like "EPSG:4326" or a URL like "http://www.opengis.net/def/crs/EPSG/0/4326".
	@param name {@link CRS} name.
	@return The code associated to the OrbitCRS or null if not found / error.
	*/
	public static String parseOrbitCRS(
			String name) {
		if(name == null) {
			return null;
		}
		if(Strings.getLength(name) == 0) {
			return null;
		}
		if(name.equalsIgnoreCase("NONE")) {
			return null;
		}
		if(name.equalsIgnoreCase("undefined")) {
			return null;
		}

		// Clean the name.
		if(name.equals("CRS:84")) {
			return "4326";
		}
		int ipos = -1;
		ipos = name.lastIndexOf("#");
		if(ipos >= 0) {
			name = name.substring(ipos + 1);
		}
		ipos = name.lastIndexOf(":");
		if(ipos >= 0) {
			name = name.substring(ipos + 1);
		}
		ipos = name.lastIndexOf("/");
		if(ipos >= 0) {
			name = name.substring(ipos + 1);
		}
		// This remapping happens after stripping, so "EPSG:3857" is also decoded as "3395".
		if(name.equals("3857")) {
			name = "3395";
		}

		// Decode the code through the CRS.
		try {
			// Any exception while decoding is logged and turned into null, the same result as for
			// empty, "NONE" or "undefined" names.
			name = CRS.decodeCRSCode(name);
		} catch(Exception e) {
			Message.printError("CRSUtil", e, "Unexpected error while decoding CRS code '" + name + "'.");
			name = null;
		}
		return name;
	}

	/** Test if a name is a valid TorviBex name.
	@param name Name.
	@return Flag to know if the name is a valid TorviBex name or not.
	*/
	public static boolean isValidOrbitCRS(
			String name) {
		// Validity is whatever parseOrbitCRS accepts, so a failing check may also log a decoding
		// error.
		if(parseOrbitCRS(name) != null) {
			return true;
		}
		return false;
	}

	/** Get an array of OrbitCRS names from an array of SRSName strings.
	Only the OrbitCRS will be returned. Null is returned in case of null input list.
	@param names Array of strings.
	@return Array of OrbitCRS names or null in case of null input list.
	*/
	public static String[] getOrbitCRSNames(
			String[] names) {
		if(names == null) {
			return null;
		}

		// Identify valid OrbitCRS.
		ArrayList<String> v = new ArrayList<String>();
		// Names that cannot be parsed are dropped without notice. Order and duplicates are kept,
		// so the result may be shorter than the input.
		for(int i = 0; i < names.length; i++) {
			String name = parseOrbitCRS(names[i]);
			if(name != null) {
				v.add(name);
			}
		}

		// To output array.
		String[] out = v.toArray(new String[0]);
		return out;
	}

	/** Unswap a {@link CRS} code.
	@param crsCode {@link CRS} code.
	@return Unswapped {@link CRS} code.
	*/
	public static String unswap(String crsCode) {
		// Check.
		if(crsCode == null) {
			return null;
		}

		// Un-swap, the codes for swapped CS coordinate axes are offset by 3000000.
		int i = Integer.parseInt(crsCode);
		if(CRSFactory.isSwappedCRS(i)) {
			return "" + (i - 3000000);
		}
		return crsCode;
	}
}
