/*
 * Wraps a PlacePointFunction made in the constructor with this object as its listener, and
 * forwards each placed point, in real world coordinates, to the Luisteraar together with this
 * wrapper. Drag and click events are ignored, and dragging with the left mouse button is always
 * allowed. The setters and wisPunten pass straight to the wrapped function, and start makes it
 * active.
 */
package com.torvibex.app.ext.orbit.publics;

import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * The place point function of the map (PlacePointFunction of the standard functions) under the
 * names the modules use: it tells its listener each point placed on the map.
 */
public class PlaatsPuntFunctie implements PlacePointFunctionListener {

	/**
	 * Hears of the points placed.
	 */
	public interface Luisteraar {
		public void puntGeplaatst(PlaatsPuntFunctie functie, Point2D.Double punt);
	}

	private final PlacePointFunction functie;

	private final Luisteraar luisteraar;

	public PlaatsPuntFunctie(StandardFunctionGroup group, I_ViewportComponent component, Luisteraar luisteraar) {
		// The Luisteraar is stored before the function is made, since the function is given this
		// object as its listener.
		this.luisteraar = luisteraar;
		this.functie = new PlacePointFunction(group, component, this);
	}

	public void setTekenPunten(boolean tekenPunten) {
		functie.setDrawPoints(tekenPunten);
	}

	public void setTekenRechthoek(boolean tekenRechthoek) {
		functie.setDrawMoveRectangle(tekenRechthoek);
	}

	/**
	 * Removes the points placed so far.
	 */
	public void wisPunten() {
		functie.clearPoints();
	}

	/**
	 * Makes the function the active function of the map.
	 */
	public void start() {
		functie.start();
	}

	@Override
	public void pointPlaced(PlacePointFunction function, Point2D.Double realWorldCoord) {
		luisteraar.puntGeplaatst(this, realWorldCoord);
	}

	@Override
	public void pointDragged(PlacePointFunction function, Point fromScreenPosition, Point toScreenPosition) {
	}

	@Override
	public void pointClicked(PlacePointFunction function) {
	}

	@Override
	public boolean canDraggingWithLeftMouseButton(PlacePointFunction function) {
		return true;
	}
}
