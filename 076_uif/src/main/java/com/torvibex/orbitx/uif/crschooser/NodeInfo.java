package com.torvibex.orbitx.uif.crschooser;

import com.torvibex.orbit.core.coordinate.system.CRSElement;

/**
 * The class NodeInfo is a container to store the informations of 
 * each nodes and leaf that we could find in the left tree of the Chooser.
 */
final class NodeInfo {
    
    /**
     * Selects how toString renders the node; the recognised values are NO_SELECTION, VIEW_NODE,
     * AREA_NODE and CRS_NODE.
     */
    private String type;
    private String name;
    private CRSElement crsElement;
    private CRSElement[] crsElements;

    /**
     * Constructs a NodeInfo that contains four informations.
     * @param type the type of the node or leaf
     * @param name the name of the node or leaf
     * @param crsElement the CRSElement to treat
     * @param crsElements an array of CRSElement associated to the node or leaf 
     */
    public NodeInfo(String type, String name, CRSElement crsElement, CRSElement[] crsElements){
    	this.type=type;
        this.name=name;
        this.crsElement=crsElement;
        this.crsElements=crsElements;
    }

	/**
	 * Returns the type string.
	 * @return the type of the tree element
	 */
	public final String getType() {
		return type;
	}

	/**
	 * Returns the name string.
	 * @return the name of the tree element
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns the CRSElement.
	 * @return the CRSElement of the tree element
	 */
	public final CRSElement getCRSElement() {
		return crsElement;
	}

	/**
	 * Returns the array of CRSElement.
	 * @return the array of CRSElement of the tree element
	 */
	public final CRSElement[] getCRSElements() {
		return crsElements;
	}


	/**
	 * Returns the string representation of the leaf or node
	 * @return the string representation of the leaf or node
	 */

	@Override
	public final String toString() {
		// The type must not be null here, or equals throws.
		if (type.equals("NO_SELECTION"))
			return "No selected.";

		if (type.equals("VIEW_NODE"))
			return name;
		
		if (type.equals("AREA_NODE"))
			return name;

		// Only CRS_NODE reads crsElement, so other node types may leave it null. Any unrecognised
		// type falls through to "?:" plus the type.
		if (type.equals("CRS_NODE"))
			return crsElement.getName();

		// In case something went wrong
		return "?:" + type;
	}
}
