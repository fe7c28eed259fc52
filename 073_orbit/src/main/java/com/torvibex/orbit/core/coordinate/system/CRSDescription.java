/*
 * Holds the descriptive record of one coordinate reference system: area, an integer type, and
 * codes of related base, horizontal, vertical and datum entries, beside the code and name kept by
 * CRSElement. Fields are set once in the constructor and only read afterwards. Predicates classify
 * the system by comparing type with fixed values, and getDescription joins the fields into one
 * bracketed text line.
 */
package com.torvibex.orbit.core.coordinate.system;

public class CRSDescription extends CRSElement {

    private int areaCode;
    private String areaName;
    private int type;
    private int baseCRSCode;
    private int horizontalComponentCode;
    private int verticalComponentCode;
    private int datumCode;

    public CRSDescription(int code, String name, int areaCode, String areaName, int type, int baseCRSCode, int horizontalComponentCode, int verticalComponentCode, int datumCode) {
        super(code,name);
        this.areaCode = areaCode;
        this.areaName = areaName;
        this.type = type;
        this.baseCRSCode = baseCRSCode;
        this.horizontalComponentCode = horizontalComponentCode;
        this.verticalComponentCode = verticalComponentCode;
        this.datumCode = datumCode;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public int getType() {
        return type;
    }

    public String getTypeLabel() {
        return CRS.labelCRSType(type);
    }

    /**
     * Each predicate below tests one or two fixed type values; a type matching none of them, e.g.
     * 2, makes all of them false.
     */
    public boolean isGeoCentric(){
        if(type==3){
            return true;
        }
        return false;
    }

    /**
     * True for type 4 or 5, so it holds exactly when isGeoGraphic2D or isGeoGraphic3D does.
     */
    public boolean isGeoGraphic(){
        if(type==4 || type==5){
            return true;
        }
        return false;
    }

    public boolean isGeoGraphic2D(){
        if(type==4){
            return true;
        }
        return false;
    }

    public boolean isGeoGraphic3D(){
        if(type==5){
            return true;
        }
        return false;
    }

    public boolean isProjected(){
        if(type==6){
            return true;
        }
        return false;
    }

    public boolean isVertical(){
        if(type==7){
            return true;
        }
        return false;
    }

    public boolean isCompound(){
        if(type==1){
            return true;
        }
        return false;
    }

    public int getBaseCRSCode() {
        return baseCRSCode;
    }

    public int getHorizontalComponentCode() {
        return horizontalComponentCode;
    }

    /**
     * A vertical code of 0 is read as no vertical component; any other value, even a negative one,
     * counts as present.
     */
    public boolean hasVerticalComponent() {
        if(verticalComponentCode!=0){
            return true;
        }
        return false;
    }

    public int getVerticalComponentCode() {
        return verticalComponentCode;
    }

    public int getDatumCode() {
        return datumCode;
    }

    /**
     * Prints the area code rather than areaName, and reports the type by its label from CRS
     * instead of the raw number.
     */
    public String getDescription() {
        return "[CRSDescription:code="+getCode()+",name='"+getName()+"'," +
                "area='"+areaCode+"'," +
                "type="+getTypeLabel()+"," +
                "baseCRS='"+baseCRSCode+"'," +
                "hor='"+horizontalComponentCode+"'," +
                "ver='"+verticalComponentCode+"'," +
                "datum="+datumCode+"]";
    }

}
