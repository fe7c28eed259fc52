package com.torvibex.orbitx.uif.viewer.symbol3D;

import com.torvibex.orbit.core.object.spatial.SpatialBox;

/**
 * Placement of a 3D symbol to render it in a {@link SymbolPlacementLayer}.
 * <p/>
 * A symbol placement does not render the model itself correctly scaled, this uses
 * a symbol 3D style object that handles this.
 */
public final class SymbolPlacement {
	/**
	 * 3D symbol to render
	 */
	private Symbol3D symbol;
	/**
	 * Symbol Box to place the symbol model in 3d space
	 */
	private SpatialBox box;
	/**
	 * User attached identifier
	 */
	private String identifier;
	
	/**
	 * Create symbol placement
	 * @param symbol3D Symbol 3D to render
	 * @param symbolBox 3D box to place the symbol model
	 * @param placementIdentifier User data identifier
	 */
	public SymbolPlacement(Symbol3D symbol3D, SpatialBox symbolBox, String placementIdentifier) {
		// The layer uses both the symbol and the box without null checks.
		this.symbol = symbol3D;
		this.box = symbolBox;
		this.identifier = placementIdentifier;
	}
	
	/**
	 * @return Symbol 3D to render
	 */
	public final Symbol3D getSymbol() {
		return this.symbol;
	}
	
	/**
	 * Set symbol 3D model to render
	 * @param symbol3D Symbol 3D to render
	 */
	public final void setSymbol(Symbol3D symbol3D) {
		// The layer reads the symbol and box on every pass. Changes show at the next getDataBounds
		// or prepareToRender.
		this.symbol = symbol3D;
	}
	
	/**
	 * @return User attached identifier
	 */
	public final String getIdentifier() {
		return this.identifier;
	}
	
	/**
	 * @return Symbol bounding box
	 */
	public final SpatialBox getBox() {
		return this.box;
	}
	
	/**
	 * Set symbol bounding box to place the symbol model in 3d space
	 * @param symbol Symbol bounding box
	 */
	public final void setBox(SpatialBox symbol) {
		// The box is kept by reference, so changes made to it later also move the placement.
		this.box = symbol;
	}
}
