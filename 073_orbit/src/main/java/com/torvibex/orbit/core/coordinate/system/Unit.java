package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.tool.Numbers;

/** Implements an unit of measurement.
 */
public final class Unit{
    /** Meters.
     */
    public static final int METER=9001;
    /** International foot.
     */
    public static final int FOOT=9002;
    /** US survey foot.
     */
    public static final int FOOT_US=9003;
    /** Radians.
     */
    public static final int RADIAN=9101;
    /** Degrees.
     */
    public static final int DEGREE=9102;
    /** Unity.
     */
    public static final int UNITY=9201;
    private int code;
    private String name;
    private String abbreviation;
    private String type;
    private int targetUnitCode;
    private double factor;
    private double divisor;
    /**
     * Resolved lazily from Registry on first conversion and cached.
     */
    private Unit targetUnit;
    /** Create an unit.
     * @param code unique identifier of the unit.
     * @param name name of the unit.
     * @param abbreviation standard abbreviation of the unit.
     * @param type type of the unit.
     * @param targetUnitCode unique identifier of the target unit (the standard unit used to measure this unit).
     * @param factor numerator of the conversion factor.
     * @param divisor denominator of the conversion factor.
     */
    public Unit(final int code,final String name,final String abbreviation,
        final String type,final int targetUnitCode,final double factor,final double divisor){
        super();
        this.code=code;
        this.name=name;
        this.abbreviation=abbreviation;
        this.type=type;
        this.targetUnitCode=targetUnitCode;
        this.factor=factor;
        this.divisor=divisor;
        this.targetUnit=null;
    }
    /** Return the code.
     * @return the code
     */
    public final int getCode(){
        return this.code;
    }
    /** Return the name.
     * @return the name
     */
    public final String getName(){
        return this.name;
    }
    /** Return the abbreviation.
     * @return the abbreviation
     */
    public final String getAbbreviation(){
        return this.abbreviation;
    }
    /** Return the type.
     * @return the type
     */
    public final String getType(){
        return this.type;
    }
    /** Return the target unit code.
     * @return the target unit code
     */
    public final int getTargetUnitCode(){
        return this.targetUnitCode;
    }
    /** Return the B factor (numerator of the conversion factor).
     * @return the factor
     */
    public final double getB(){
        return this.factor;
    }
    /** Return the C factor (denominator of the conversion factor).
     * @return the divisor
     */
    public final double getC(){
        return this.divisor;
    }
    /** Return true if units are compatible.
     * @param that unit to compare with
     * @return true if units are compatible
     */
    public final boolean isCompatible(final Unit that){
        // Besides an equal code, units match only with the same target unit and exactly equal
        // factor and divisor doubles.
        if(that.code==this.code){
            return true;
        }
        if(that.targetUnitCode!=this.targetUnitCode){
            return false;
        }
        if(that.factor!=this.factor){
            return false;
        }
        if(that.divisor!=this.divisor){
            return false;
        }
        return true;
    }
    /** Return a number in standard unit.
     * @param value number to convert
     * @return number in standard unit
     */
    public final double toStandard(double value){
        Unit unit;
        Unit targetUnit;
        
        unit=this;
        // Follows the target chain until it reaches a unit that is its own target. The chain must
        // end that way, or the loop never stops.
        while(true){
            if(unit.targetUnit==null){
                unit.targetUnit=Registry.getUnit(unit.targetUnitCode);
            }
            targetUnit=unit.targetUnit;
            // The stop check comes after resolving, so the standard unit also caches its target.
            if(unit.code==unit.targetUnitCode){
                break;
            }
            // 9110 is a DMS encoded unit, 9111 a DM encoded unit
            if(unit.code==9110){
                value=dmsToDeg(value);
            }else{
                if(unit.code==9111){
                    value=dmToDeg(value);
                }else{
                    // With factor 0.3048 and divisor 1, the value 10 becomes 3.048.
                    value*=unit.factor;
                    value/=unit.divisor;
                }
            }
            unit=targetUnit;
        }
        return value;
    }
    /** Return a number in standard unit.
     * @param value number to convert
     * @return number in standard unit
     */
    public final double to(double value){
        return toStandard(value);
    }
    /** Return a number from standard unit.
     * @param value number to convert
     * @return number from standard unit
     */
    public final double fromStandard(double value){
        if(this.targetUnit==null){
            this.targetUnit=Registry.getUnit(this.targetUnitCode);
        }
        if(this.code==this.targetUnitCode){
            return value;
        }
        if(this.code==9110){
            // The conversion is the reverse of toStandard: first the value comes back from the
            // standard unit through the target chain, then this unit's own step is applied.
            return degToDms(this.targetUnit.fromStandard(value));
        }
        if(this.code==9111){
            return degToDm(this.targetUnit.fromStandard(value));
        }
        value=this.targetUnit.fromStandard(value);
        // Inverse scaling. With factor 0.3048 and divisor 1, the value 3.048 becomes 10.
        value*=this.divisor;
        value/=this.factor;
        return value;
    }
    /** Return a number from standard unit.
     * @param value number to convert
     * @return number from standard unit
     */
    public final double from(double value){
        return fromStandard(value);
    }
    /** Translate from DMS to deg (all are signed).
     * <br>0 means null angle and is preserved by the transformation.
     * <br>-x.yxyxyxyx means -x deg -y min and -z.yxyxyxyx sec.
     * @param dms DMS angle
     * @exception IllegalArgumentException if DMS angle value is invalid
     * @return degree
     */
    public static double dmsToDeg(double dms){
        boolean negative;
        int total;
        int deg;
        int min;
        int sec;
        double degree;
        double fraction;
        
        // set sign
        negative=dms<0d;
        if(negative){
            dms=-dms;
        }
        // extract deg
        fraction=10000d*dms;
        // Multiplying by 10000 gives the DDDMMSS integer, here 123045. What remains is fractional
        // seconds.
        total=(int)Math.floor(fraction);
        fraction-=total;
        // A remainder within 1e-4 of 1 is floating point error, e.g. 123044.99999, so it is
        // rounded up to the next whole second.
        if(Math.abs(fraction-1d)<1e-4d){
            total++;
            fraction=0d;
        }
        deg=Numbers.divInt(total,10000);
        // After removing the sign, only 0..360 deg, 0..59 min and 0..59 sec are accepted.
        if(deg<-360||deg>360){
            throw new IllegalArgumentException("Unit : Invalid deg ("+deg+") in DMS "+dms);
        }
        // extract minutes
        min=total;
        min-=10000*deg;
        min=Numbers.divInt(min,100);
        if(min<0||min>59){
            throw new IllegalArgumentException("Unit : Invalid min ("+min+") in DMS "+dms);
        }
        // extract sec
        sec=total;
        sec-=10000*deg;
        sec-=100*min;
        if(sec<0||sec>59){
            throw new IllegalArgumentException("Unit : Invalid sec ("+sec+") in DMS "+dms);
        }
        // set factional seconds
        if(fraction<0d||fraction>=1d){
            throw new IllegalArgumentException("Unit : Invalid fraction ("+fraction+") in DMS "+dms);
        }
        // set angle
        degree=deg+(double)min/60d+(double)sec/3600d+fraction/3600d;
        if(negative){
            degree=-degree;
        }
        return degree;
    }
    /** Translate from DMS to rad (all are signed).
     * <br>0 means null angle and is preserved by the transformation.
     * <br>-x.yxyxyxyx means -x deg -y min and -z.yxyxyxyx sec.
     * @param dms DMS angle
     * @exception IllegalArgumentException if DMS angle value is invalid
     * @return rad
     */
    public static double dmsToRad(final double dms){
        final double deg;
        double rad;
        
        deg=dmsToDeg(dms);
        rad=deg*Math.PI;
        rad/=180d;
        return rad;
    }
    /** Format decimal degree to DMS (all are signed).
     * <br>0 means null angle and is preserved by the transformation.
     * <br>-x.yxyxyxyx means -x deg -y min and -z.yxyxyxyx sec.
     * @param deg degree
     * @return DMS
     */
    public static double degToDms(double deg){
        final boolean negative;
        final double outDeg;
        double outMin;
        double outSec;
        double ret;
        
        negative=deg<0d;
        if(negative){
            deg=-deg;
        }
        outDeg=Math.floor(deg);
        outMin=(deg-outDeg)*60d;
        outMin=Math.floor(outMin);
        outSec=(deg-outDeg)*60d;;
        outSec-=outMin;
        outSec*=60d;
        ret=outDeg+outMin/100d+outSec/10000d;
        if(negative){
            ret=-ret;
        }
        return ret;
    }
    /** Translate from DM to deg (all are signed).
     * <br>0 means null angle and is preserved by the transformation.
     * <br>-x.yxyxyxyx means -x deg and -y min.
     * @param dm degree and min
     * @exception IllegalArgumentException if DM angle value is invalid
     * @return degree
     */
    public static double dmToDeg(double dm){
        boolean negative;
        int total;
        int deg;
        int min;
        double degree;
        double fraction;
        
        // set sign
        negative=dm<0d;
        if(negative){
            dm=-dm;
        }
        // extract deg
        fraction=100d*dm;
        total=(int)Math.floor(fraction);
        fraction-=total;
        if(Math.abs(fraction-1d)<1e-4d){
            total++;
            fraction=0d;
        }
        deg=Numbers.divInt(total,100);
        // After removing the sign, only 0..180 deg and 0..59 min are accepted.
        if(deg<-180||deg>180){
            throw new IllegalArgumentException("Unit : Invalid deg ("+deg+") in DM "+dm);
        }
        // extract minutes
        min=total%100;
        if(min<0||min>59){
            throw new IllegalArgumentException("Unit : Invalid min ("+min+") in DM "+dm);
        }
        // set factional minutes
        if(fraction<0d||fraction>=1d){
            throw new IllegalArgumentException("Unit : Invalid fraction ("+fraction+") in DM "+dm);
        }
        // set angle
        degree=deg+(double)min/60d+fraction/60d;
        if(negative){
            degree=-degree;
        }
        return degree;
    }
    /** Format decimal degree to DM where 0 means null angle and is preserved by the transformation.
     * <br>-x.yxyxyxyx means -x deg -y min.
     * @param deg degree
     * @return DM
     */
    public static double degToDm(double deg){
        final boolean negative;
        final double outDeg;
        double outMin;
        double ret;
        
        negative=deg<0d;
        if(negative){
            deg=-deg;
        }
        outDeg=Math.floor(deg);
        outMin=(deg-outDeg)*60d;
        ret=outDeg+outMin/100d;
        if(negative){
            ret=-ret;
        }
        return ret;
    }
}
