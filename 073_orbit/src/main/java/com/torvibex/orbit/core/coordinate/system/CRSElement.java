/*
 * Base value for coordinate-system entries: an integer code and a name, both fixed at
 * construction; toString returns just the name.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.tool.Strings;

public class CRSElement implements Comparable<CRSElement> {

    private int code;
    private String name;

    public CRSElement(int code, String name){
        this.code=code;
        this.name=name;
    }

    public int getCode(){
        return code;
    }

    public String getName(){
        return name;
    }

    @Override
    public String toString(){
        return name;
    }

    /**
     * Sorts by name alone through Strings.compareTo; the code plays no part in the ordering.
     */
    @Override
    public int compareTo(CRSElement element) {
        return Strings.compareTo(getName(),element.getName());
    }



}
