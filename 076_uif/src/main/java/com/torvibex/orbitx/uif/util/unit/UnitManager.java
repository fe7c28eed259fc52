/*
 * Converts lengths, areas, volumes and heights from the standard unit into foot, US survey foot or
 * yard, and formats numbers with the matching unit abbreviation. Most methods first pass the unit
 * name through resolveUnitName, so a null name means the user's default preference unit, then
 * branch on "foot", "ftUS" and "yard" and treat every other name as metres. Conversion factors
 * come from CRSFactory.findUnit(name).fromStandard(1), used once for lengths, squared for areas
 * and cubed for volumes. getNewValue dispatches on the UNIT_TYPE_* constants and hands heights to
 * getZValue. The class keeps no mutable state beyond its constants.
 */
package com.torvibex.orbitx.uif.util.unit;

import com.torvibex.orbit.core.coordinate.CoordinateUnit;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Unit;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.uif.viewer.measure2.Surface3D;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Generate the suffix attached to the units according to CRS and unit
 */
public class UnitManager {

    /**
     * Tag passed to Message.print so the height-conversion log lines can be traced to this class.
     */
    private static String tag = "UnitManager";

    /**
     * Unit-type codes read by getNewValue to choose the power of the conversion factor: 1 for M, 2
     * for M2, 3 for M3, and CRS-based handling for Z.
     */
    public static final int UNIT_TYPE_M = 0;
    public static final int UNIT_TYPE_M2 = 1;
    public static final int UNIT_TYPE_M3 = 2;
    public static final int UNIT_TYPE_Z = 3;

    /**
     * Abbreviations are read once from CoordinateUnit when the class loads and are appended to
     * every formatted string below.
     */
    private static final String footAbbr = CoordinateUnit._FOOT.getAbbreviation();
    private static final String footUsAbbr = CoordinateUnit._FOOT_US.getAbbreviation();
    private static final String meterAbbr = CoordinateUnit._METER.getAbbreviation();
    private static final String yardAbbr = CoordinateUnit._YARD.getAbbreviation();
    
    /**
     * Abbreviations not taken from CoordinateUnit; only getFixedStringValue and
     * getFootAndInchNotation use them, for sub-metre, kilometre and inch displays.
     */
    public static final String UNIT_ABBR_KILOMETER="km";
    public static final String UNIT_ABBR_MILLIMETER="mm";
    public static final String UNIT_ABBR_INCH="in";
    
    //common decimals
    public static final int DECIMALS_DEFAULT=1;
    public static final int DECIMALS_THICKNESS=1;
    public static final int DECIMALS_ERROR=3;

    //unit length
    public static final int DECIMALS_M3=5;
    public static final int DECIMALS_M2=5;
    public static final int DECIMALS_M=3;

    //unit angle
    public static final int DECIMALS_DEG=3;
    public static final int DECIMALS_PROCENT = 3;
    public static final int DECIMALS_SLOPE = 2;
    
    //z
    public static final int DECIMALS_Z = 3;

    //geographic
    public static final int DECIMALS_XY = 3;
    /**
     * Geographic CRSs get 8 decimals instead of 3 because their coordinates are angles, where a
     * small decimal step covers a large ground distance.
     */
    public static final int DECIMALS_XY_GEOGRAPHIC = 8;
    
    //time
    public static final int DECIMALS_TIMESTAMP=2;

    /**
     * get decimals displayed in number according to the context
     */
    public static int getDecimalsWithCRS(String crsName){
        // Picks the decimal count from the CRS found by name; an unknown name (findCRS returns
        // null) falls back to the projected default DECIMALS_XY.
        int nb;
        CRS value = CRSFactory.findCRS(crsName);
        if(value == null){
            nb = DECIMALS_XY;
        }
        else if (value.isGeoGraphic()){
            nb = DECIMALS_XY_GEOGRAPHIC;
        }else{
            nb = DECIMALS_XY;
        }
        return nb;
    }
    
    /**
     * Decimal count that keeps about four significant digits, based on the digits before the
     * decimal point in the value's string form. For 12.5 the string is "12.5", the integer part
     * "12" has length 2, so 4-2 = 2 decimals; for 1234.5 the length is 4 and the result is 1. The
     * method needs a "." in the string, so it relies on Java's double-to-string form.
     */
    private static int getDisplayDecimals(double value){
    	String valS=""+value;
    	int decInd=valS.indexOf(".");
    	String intPart=valS.substring(0,decInd);
    	int len=Strings.getLength(intPart);
    	if (len>=4){
    		return 1;
    	}
    	else{
    		return 4-len;
    	}
    }
    
    /**
     * Null-safe check that matches only the plain foot abbreviation, not the US survey foot one.
     */
    public static boolean isFootUnitAbbr(String unit){
        if(unit == null){
            return false;
        }
        return unit.equals(footAbbr);
    }

    /**
     * Generate a foot string formated with inch part
     * @param foot
     * @param inch
     * @return
     */
    public static String getFootAndInchNotation(int foot, double inch){
        // A zero foot part drops the foot segment, so 0 ft 5.25 in is shown as inches alone;
        // inches always use DECIMALS_XY decimals.
        if(foot==0){
            return Numbers.doubleToString(inch,DECIMALS_XY)+" "+UNIT_ABBR_INCH;
        }
        else{
            return foot+" "+footAbbr+" "+Numbers.doubleToString(inch,DECIMALS_XY)+" "+UNIT_ABBR_INCH;
        }
    }
    
    /**
     * Builds a rounded, human-scaled length string. For the imperial units the value is converted
     * and shown with 0 decimals. In metres the magnitude picks the suffix.
     */
    public static String getFixedStringValue(double value, String unit) {
        unit = resolveUnitName(unit);
        String ret = "";
        if (unit.equals("foot")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            ret = Numbers.doubleToString(footUnit.fromStandard(value),0) + " " + footAbbr;
        } else if (unit.equals("ftUS")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            ret = Numbers.doubleToString(footUnit.fromStandard(value),0) + " " + footUsAbbr;
        } else if (unit.equals("yard")) {
            Unit yardUnit = CRSFactory.findUnit(unit);
            ret = Numbers.doubleToString(yardUnit.fromStandard(value),0) + " " + yardAbbr;
        } else {
            // Exactly zero is written directly, without decimals.
            if(value==0){
                ret += "0 "+meterAbbr;
            }
            else if (value<1){
                value=value*1000;
                ret += Numbers.doubleToString(value,getDisplayDecimals(value)) +" "+UnitManager.UNIT_ABBR_MILLIMETER;
            }
            else if(value<1000){
                ret += Numbers.doubleToString(value,getDisplayDecimals(value))+" "+meterAbbr;
            }
            else{
                value=value/1000;
                ret += Numbers.doubleToString(value,getDisplayDecimals(value))+" "+UnitManager.UNIT_ABBR_KILOMETER;
            }
        }
        return ret;
    }

    /**
     * Inverse direction of the other converters: toStandard turns a length given in foot, ftUS or
     * yard back into the standard unit; any other unit returns the input unchanged.
     */
    public static double getMeterValue(double length, String unit) {
        unit = resolveUnitName(unit);
        double ret = 0;
        if (unit.equals("foot")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            ret = footUnit.toStandard(length);
        } else if (unit.equals("ftUS")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            ret = footUnit.toStandard(length);
        } else if (unit.equals("yard")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            ret = footUnit.toStandard(length);
        } else {
            ret = length;
        }
        return ret;
    }

    /**
     * Suffix only, no value. getSuffixUnit2 and getSuffixUnit3 follow the same branches and append
     * "2" or "3" for areas and volumes; unknown names give the metre abbreviation.
     */
    public static String getSuffixUnit(String unit) {
        unit = resolveUnitName(unit);
        if (unit.equals("foot")) {
            return footAbbr;
        } else if (unit.equals("ftUS")) {
            return footUsAbbr;
        } else if (unit.equals("yard")) {
            return yardAbbr;
        } else {
            return meterAbbr;
        }
    }

    public static String getSuffixUnit2(String unit) {
        unit = resolveUnitName(unit);
        if (unit.equals("foot")) {
            return footAbbr + "2";
        } else if (unit.equals("ftUS")) {
            return footUsAbbr + "2";
        } else if (unit.equals("yard")) {
            return yardAbbr + "2";
        } else {
            return meterAbbr + "2";
        }
    }

    public static String getSuffixUnit3(String unit) {
        unit = resolveUnitName(unit);
        if (unit.equals("foot")) {
            return footAbbr + "3";
        } else if (unit.equals("ftUS")) {
            return footUsAbbr + "3";
        } else if (unit.equals("yard")) {
            return yardAbbr + "3";
        } else {
            return meterAbbr + "3";
        }
    }

    /**
     * Formats the value exactly as given, with no unit conversion; only the suffix depends on the
     * unit. addUnitSuffix decides whether any suffix is appended, addSpace puts a blank before it,
     * and componentSuffix is appended right after the abbreviation.
     */
    public static String formatUnitValue(double value, int nbDecimals, boolean addUnitSuffix, boolean addSpace, String componentSuffix, String unit) {
        double ret = value;
        // A null componentSuffix becomes empty so the concatenations below never insert the text
        // "null".
        componentSuffix = componentSuffix == null ? "" : componentSuffix;
        unit = resolveUnitName(unit);
        if (unit.equals("foot")) {
            String s = Numbers.doubleToString(ret,nbDecimals);
            if (addUnitSuffix) {
                if (addSpace) {
                    s += " " + footAbbr + componentSuffix;
                } else {
                    s += footAbbr + componentSuffix;
                }
            }
            return s;
        } else if (unit.equals("ftUS")) {
            String s = Numbers.doubleToString(ret,nbDecimals);
            if (addUnitSuffix) {
                if (addSpace) {
                    s += " " + footUsAbbr + componentSuffix;
                } else {
                    s += footUsAbbr + componentSuffix;
                }
            }
            return s;
        } else if (unit.equals("yard")) {
            String s = Numbers.doubleToString(ret,nbDecimals);
            if (addUnitSuffix) {
                if (addSpace) {
                    s += " " + yardAbbr + componentSuffix;
                } else {
                    s += yardAbbr + componentSuffix;
                }
            }
            return s;
        } else {
            String s = Numbers.doubleToString(ret,nbDecimals);
            if (addUnitSuffix) {
                if (addSpace) {
                    s += " " + meterAbbr + componentSuffix;
                } else {
                    s += meterAbbr + componentSuffix;
                }
            }
            return s;
        }
    }

    /**
     * get value with unit according to unit !
     */
    public static String getUnitValue1(double value, int nbDecimals, boolean addUnitSuffix, boolean addSpace, String componentSuffix, String unit) {
        // Same formatting rules as formatUnitValue, but the value is first multiplied by the
        // length factor of the unit. If fromStandard(1) for foot returned 3.28084, a value of 10
        // would become 32.8084 before rounding to nbDecimals.
        double ret = value;
        componentSuffix = componentSuffix == null ? "" : componentSuffix;
        unit = resolveUnitName(unit);
        if (unit.equals("foot")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            // Multiplying by fromStandard(1) assumes the unit conversion is a pure scale factor
            // with no offset.
            ret = ret * footUnit.fromStandard(1);
            String s = Numbers.doubleToString(ret,nbDecimals);
            if (addUnitSuffix) {
                if (addSpace) {
                    s += " " + footAbbr + componentSuffix;
                } else {
                    s += footAbbr + componentSuffix;
                }
            }
            return s;
        } else if (unit.equals("ftUS")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            ret = ret * footUnit.fromStandard(1);
            String s = Numbers.doubleToString(ret,nbDecimals);
            if (addUnitSuffix) {
                if (addSpace) {
                    s += " " + footUsAbbr + componentSuffix;
                } else {
                    s += footUsAbbr + componentSuffix;
                }
            }
            return s;
        } else if (unit.equals("yard")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            ret = ret * footUnit.fromStandard(1);
            String s = Numbers.doubleToString(ret,nbDecimals);
            if (addUnitSuffix) {
                if (addSpace) {
                    s += " " + yardAbbr + componentSuffix;
                } else {
                    s += yardAbbr + componentSuffix;
                }
            }
            return s;
        } else {
            // Metre branch: no factor is applied, the value is only rounded and suffixed.
            String s = Numbers.doubleToString(ret,nbDecimals);
            if (addUnitSuffix) {
                if (addSpace) {
                    s += " " + meterAbbr + componentSuffix;
                } else {
                    s += meterAbbr + componentSuffix;
                }
            }
            return s;
        }
    }

    /**
     * Generate a surface value string converted to the unit
     */
    public static String getUnitValue2(double value, int nbDecimals, boolean addUnitSuffix, boolean addSpace, String componentSuffix, String unit) {
        // Area version of getUnitValue1: the length factor is squared because an area scales with
        // the square of a length. With a factor of 3, 2 square units become 2 × 9 = 18.
        double ret = value;
        componentSuffix = componentSuffix == null ? "" : componentSuffix;
        unit = resolveUnitName(unit);
        if (unit.equals("foot")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            double valueNormalize = footUnit.fromStandard(1);
            ret = ret * (valueNormalize * valueNormalize);
            String s = Numbers.doubleToString(ret,nbDecimals);
            if (addUnitSuffix) {
                if (addSpace) {
                    s += " " + footAbbr + componentSuffix;
                } else {
                    s += footAbbr + componentSuffix;
                }
            }
            return s;

        } else if (unit.equals("ftUS")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            double valueNormalize = footUnit.fromStandard(1);
            ret = ret * (valueNormalize * valueNormalize);
            String s = Numbers.doubleToString(ret,nbDecimals);
            if (addUnitSuffix) {
                if (addSpace) {
                    s += " " + footUsAbbr + componentSuffix;
                } else {
                    s += footUsAbbr + componentSuffix;
                }
            }
            return s;

        } else if (unit.equals("yard")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            double valueNormalize = footUnit.fromStandard(1);
            ret = ret * (valueNormalize * valueNormalize);
            String s = Numbers.doubleToString(ret,nbDecimals);
            if (addUnitSuffix) {
                if (addSpace) {
                    s += " " + yardAbbr + componentSuffix;
                } else {
                    s += yardAbbr + componentSuffix;
                }
            }
            return s;
        } else {
            // Metre branch leaves the area untouched.
            String s = Numbers.doubleToString(ret,nbDecimals);
            if (addUnitSuffix) {
                if (addSpace) {
                    s += " " + meterAbbr + componentSuffix;
                } else {
                    s += meterAbbr + componentSuffix;
                }
            }
            return s;
        }
    }
    
    /**
     * Area in the target unit from one of three sources, checked in order: a path, then a 3D point
     * list, then the raw value. The first non-null source wins, so passing both path and points
     * uses only the path.
     */
    public static double getUnitValue_2(SPath path,ArrayList<OPoint3D> points, double value, String unit) {
        double ret = 0;
        unit = resolveUnitName(unit);
        // Path areas go through Math.abs, so the result is positive whatever the winding direction
        // of the path.
        if(path!=null){
            if (unit.equals("foot")) {
                ret = Math.abs(Areas.calculatePathSurfaceArea(path));
                Unit footUnit = CRSFactory.findUnit(unit);
                double unitValueNormalize = footUnit.fromStandard(1);
                ret = ret * (unitValueNormalize * unitValueNormalize);
            } else if (unit.equals("ftUS")) {
                ret = Math.abs(Areas.calculatePathSurfaceArea(path));
                Unit footUnit = CRSFactory.findUnit(unit);
                double unitValueNormalize = footUnit.fromStandard(1);
                ret = ret * (unitValueNormalize * unitValueNormalize);
            } else if (unit.equals("yard")) {
                ret = Math.abs(Areas.calculatePathSurfaceArea(path));
                Unit footUnit = CRSFactory.findUnit(unit);
                double unitValueNormalize = footUnit.fromStandard(1);
                ret = ret * (unitValueNormalize * unitValueNormalize);
            } else {
                ret = Math.abs(Areas.calculatePathSurfaceArea(path));
            }
        }
        else if(points!=null){
           // Point lists go through Surface3D.getSurface3D; unlike the path branch, no absolute
           // value is taken here.
           if (unit.equals("foot")) {
                ret = Surface3D.getSurface3D(points);
                Unit footUnit = CRSFactory.findUnit(unit);
                double unitValueNormalize = footUnit.fromStandard(1);
                ret = ret * (unitValueNormalize * unitValueNormalize);
            } else if (unit.equals("ftUS")) {
                ret = Surface3D.getSurface3D(points);
                Unit footUnit = CRSFactory.findUnit(unit);
                double unitValueNormalize = footUnit.fromStandard(1);
                ret = ret * (unitValueNormalize * unitValueNormalize);
            } else if (unit.equals("yard")) {
                ret = Surface3D.getSurface3D(points);
                Unit footUnit = CRSFactory.findUnit(unit);
                double unitValueNormalize = footUnit.fromStandard(1);
                ret = ret * (unitValueNormalize * unitValueNormalize);
            } else {
                ret = Surface3D.getSurface3D(points);
            }
        }
        else{
           // With neither path nor points, the given value is taken as an area already measured in
           // the standard unit and only scaled.
           if (unit.equals("foot")) {
                ret = value;
                Unit footUnit = CRSFactory.findUnit(unit);
                double unitValueNormalize = footUnit.fromStandard(1);
                ret = ret * (unitValueNormalize * unitValueNormalize);
            } else if (unit.equals("ftUS")) {
                ret = value;
                Unit footUnit = CRSFactory.findUnit(unit);
                double unitValueNormalize = footUnit.fromStandard(1);
                ret = ret * (unitValueNormalize * unitValueNormalize);
            } else if (unit.equals("yard")) {
                ret = value;
                Unit footUnit = CRSFactory.findUnit(unit);
                double unitValueNormalize = footUnit.fromStandard(1);
                ret = ret * (unitValueNormalize * unitValueNormalize);
            } else {
                ret = value;
            } 
        }
        
        return ret;
    }
    
    /**
     * Volume conversion: the length factor is cubed, so with a factor of 3 one cubic unit becomes
     * 27. Any other unit name returns the value unchanged.
     */
    public static double getUnitValue3(double value, String unit) {
        double ret = value;
        unit = resolveUnitName(unit);
        if (unit.equals("foot")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            double unitValueNormalize = footUnit.fromStandard(1);
            ret = ret * (unitValueNormalize * unitValueNormalize * unitValueNormalize);
        } else if (unit.equals("ftUS")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            double unitValueNormalize = footUnit.fromStandard(1);
            ret = ret * (unitValueNormalize * unitValueNormalize * unitValueNormalize);
        } else if (unit.equals("yard")) {
            Unit footUnit = CRSFactory.findUnit(unit);
            double unitValueNormalize = footUnit.fromStandard(1);
            ret = ret * (unitValueNormalize * unitValueNormalize * unitValueNormalize);
        }
        return ret;
    }

    /**
     * Converts a height for the named CRS. A null name returns the value unchanged, before any CRS
     * lookup.
     */
    public static double getZValue(double value,String newCRSName){
        if(newCRSName==null){
            return value;
        }
        CRS crs = CRSFactory.findCRS(newCRSName);
        // A non-compound CRS is treated as purely horizontal, leaving verticalCRS null so the foot
        // checks below can apply.
        CRS horizontalCRS = crs;
        CRS verticalCRS = null;
        if(crs.isCompound()){
            horizontalCRS = crs.getHorizontalComponent();
            verticalCRS = crs.getVerticalComponent();
        }
        // 9002: foot, 9003: US survey foot
        if(verticalCRS==null && horizontalCRS.getFirstAxisUnitCode()==9002){
            Message.print(tag,"Get new z value (foot)");
            Unit footUnit = CRSFactory.findUnit("foot");
            double unitValueNormalize = footUnit.fromStandard(1);
            return value * unitValueNormalize ;
        }else if(verticalCRS==null && horizontalCRS.getFirstAxisUnitCode()==9003){
            Message.print(tag,"Get new z value (ftUS)");
            Unit footUnit = CRSFactory.findUnit("ftUS");
            double unitValueNormalize = footUnit.fromStandard(1);
            return value * unitValueNormalize;
        }
        // Every other case, including metre axes and compound CRSs, keeps the height unchanged.
        return value;
    }
    
    /**
     * Central null handling for unit names: every converter above calls this first, so null means
     * "use the preference default".
     */
    private static String resolveUnitName(String unit){
        if(unit!=null){
            return unit;
        }
        else{
            return PreferenceManager.getDefaultUnit();
        }
    }

    /**
     * Generate the display of value
     * @param unitType Type of value
     * @param value value
     * @param crsName CRS used for the z conversion
     * @return the value in the default preference unit
     */
    public static double getNewValue(int unitType, double value, String crsName) {

        // Converts a metric value into the user's preferred unit. Unlike resolveUnitName, a null
        // preference is mapped to "metre" here, and the metre case returns the value untouched.
        double newValue = value;
        String defaultPreferenceUnit = PreferenceManager.getDefaultUnit();
        defaultPreferenceUnit = defaultPreferenceUnit == null ? "metre" : defaultPreferenceUnit;
        if (defaultPreferenceUnit.equals("metre")) {
            return value;
        } else {
            // The factor is computed once and then raised to the power chosen by unitType: value ×
            // f, × f² or × f³.
            Unit nUnit = CRSFactory.findUnit(defaultPreferenceUnit);
            double unitValueNorm = nUnit.fromStandard(1);
            if (unitType == UNIT_TYPE_M) {
                newValue = value * unitValueNorm;
            } else if (unitType == UNIT_TYPE_M2) {
                newValue = value * (unitValueNorm * unitValueNorm);
            } else if (unitType == UNIT_TYPE_M3) {
                newValue = value * (unitValueNorm * unitValueNorm * unitValueNorm);
            } else if(unitType == UNIT_TYPE_Z) {
                newValue = getZValue(value,crsName);
            }
        }
        return newValue;

    }

}
