package com.torvibex.orbitx.uif.legendeditor.editors.parameter.track;

import com.torvibex.orbit.core.coordinate.system.Axis;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Unit;

/**
 * <code>TrackerUtil</code> is a collection of utility methods for getting units
 * and unit names from CRS objects.
 *
 */
public class TrackerUtil {
	
	/**
	 * Returns the abbreviation of the unit used by the given 
	 * CRS. If this unit cannot be determined, the abbreviation will
	 * be <code>null</code>.
	 * <br>
	 * The abbreviation is a symbol like m for a meter or deg for
	 * degree. The unit is taken from the first axis of the CRS.
	 * @param crs The CRS to determine the abbreviation of.
	 * @return
	 * 		The unit abbreviation that <code>crs</code> uses, or 
	 * 		<code>null</code> if the unit abbreviation could not be 
	 * 		determined.
	 */
	public static String getMainUnitAbbreviation(CRS crs) {
		if (crs == null) {
			return null;
		}
		
		// Only the first axis is consulted.
		Axis[] axes = crs.getAxes();
		
		if (axes != null && axes.length > 0) {
			// use the unit of the first axis
			Axis axis = axes[0];
			// The unit code is resolved through CRSFactory. A code with no known unit gives null.
			Unit unit = CRSFactory.getUnit(axis.getUnitCode());
			
			if (unit != null) {
				return unit.getAbbreviation();

			}
		}
		return null;

	}
	
	/**
	 * Returns the name of the unit used by the given CRS. If this unit cannot 
	 * be determined, the name will be <code>null</code>.
	 * <br>
	 * The unit is taken from the first axis of the CRS.
	 * @param crs The CRS to determine the unit name of.
	 * @return The unit name that <code>crs</code> uses, or 
	 * 		   <code>null</code> if the unit name could not be determined.
	 */
	public static String getMainUnitName(CRS crs) {
		if (crs == null) {
			return null;
		}
		
		Axis[] axes = crs.getAxes();
		
		if (axes != null && axes.length > 0) {
			// use the unit of the first axis
			Axis axis = axes[0];
			// This is the same lookup as getMainUnitAbbreviation, but it returns the unit's full
			// name.
			Unit unit = CRSFactory.getUnit(axis.getUnitCode());
			
			if (unit != null) {
				return unit.getName();

			}
		}
		
		return null;
	}
}
