package com.torvibex.orbitx.uif.crschooser;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSElement;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import javax.swing.JComboBox;

/**
 * This utility class provides some useful tools for projection elements.
 * 
 * 
 */
public class CRSUtil {

	/**
	 * Build a description of a crs.
	 * 
	 * @param crsName
	 *            Name of the CRS to be described
	 * @return The description is built here
	 */
	public static String describeCRS(String crsName) {
		if (crsName == null) {
			return Settings.getLanguage("uif.viewport.projection.undefined",
					"Undefined");
		}

		CRS crs = CRSFactory.getCRS(crsName);
		int code = crs.getCode();
		// The EPSG code is appended only for non-dynamic codes of 0 or more. For example, code
		// 1234 gives "name (EPSG:1234)".
		if (!CRSFactory.isDynamicCRS(code) && code >= 0) {
			return crs.getName() + " (EPSG:" + crs.getCode() + ")";
		} else {
			return crs.getName();
		}
	}

	/**
	 * Build a short description of a crs. (as
	 * {@link CRSUtil#describeCRS(String)})
	 * 
	 * @param crsName
	 *            Name of the CRS to describe
	 * @return Short description, "name" value (in order to identify it)
	 * @see describeCRS(String)
	 */
	public static String describeCRSShort(String crsName) {
		if (crsName == null) {
			return Settings.getLanguage("uif.viewport.projection.undefined",
					"Undefined");
		}

		CRS crs = CRSFactory.getCRS(crsName);
		int code = crs.getCode();
		if (!CRSFactory.isDynamicCRS(code) && code >= 0) {
			return crs.getName();
		} else {
			return crs.getName();
		}
	}

	/**
	 * Select the "ItemHolder" of a combo box that holds the given code, or the
	 * first item if none does.
	 * 
	 * @param combo
	 *            ComboBox to analyse
	 * @param crsCode
	 *            Code of the CRS to be selected
	 */
	public static void selectItemHolderWithCode(JComboBox combo, int crsCode) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			ItemHolder holder = (ItemHolder) combo.getItemAt(i);
			// Stays 0 only if the loop breaks below, so it is never compared for other item types.
			int holderCode = 0;

			if (holder.getObject() instanceof Integer) {
				holderCode = (Integer) holder.getObject();

			} else if (holder.getObject() instanceof CRSElement) {
				CRSElement crsElement = (CRSElement) holder.getObject();
				holderCode = crsElement.getCode();

				// Only ItemHolder with Integer or CRSElement objects are
				// expected.
			} else {
				// Stops at the first item holding another type, so later items are never searched
				// and the first item is selected.
				break;
			}

			if (holderCode == crsCode) {
				combo.setSelectedIndex(i);
				return;
			}
		}
		// The combo must hold at least one item, or setSelectedIndex(0) throws.
		combo.setSelectedIndex(0);

	}

	/**
	 * Sets/Changes general CRS of the map.
	 * <p>
	 * For a 3D viewer, the view position is transformed to the new CRS. Else
	 * the CRS of the view definition is set and its bounds are transformed so
	 * that they correspond to the new CRS.
	 * 
	 * @param component
	 *            Component to set
	 * @param oldCRS
	 *            Name of the old CRS
	 * @param newCRS
	 *            Name of the new CRS
	 */
	public static void setMapCRS(I_ViewportComponent component, String oldCRS,
			String newCRS) {
		// A) Report
		Message.print("CRSUtil", "Old view CRS is '" + oldCRS + "'");
		Message.print("CRSUtil", "New view CRS is '" + newCRS + "'");

		// B) Validity of the two CRSs
		if (newCRS == null) {
			// A null or unchanged target CRS leaves the view untouched.
			return;
		} else if (newCRS.equals(oldCRS)) {
			return;
		}

		// C) Get the main ViewDefinition (viewport).
		ViewDefinition view = component.getViewport().getViewDefinition();

		// D) If the component is a viewer (3D)
		if (component instanceof ViewerComponent) {
			Viewer viewer = ((ViewerComponent) component).getViewer();

			OPoint3D oldViewPosition3D = viewer.getViewPosition();
			OPoint3D newViewPosition3D = CRSTransform.transformPoint(
					oldViewPosition3D, oldCRS, newCRS);

			Message.print("CRSUtil", "New view 3D origin is '" + newViewPosition3D
					+ "'");
			Message.print("CRSUtil", "Old view 3D origin is '" + oldViewPosition3D
					+ "'");

			// A failed transform (null) leaves the 3D view position where it was.
			if (newViewPosition3D != null) {
				viewer.setViewPosition(newCRS, newViewPosition3D);
			}

		} else {

			// E) The component is not nec. a viewer (Viewport)
			view.setCRS(newCRS);

			// F) We have to calculate transformations
			SpatialBounds oldSpatialBounds = null;
			// Without a system area there are no bounds to carry over, and only the CRS changes.
			if (view.hasSystemArea()) {
				oldSpatialBounds = view.getWorkSet().getSpatialBounds();
			}

			if (oldSpatialBounds != null) {
				SpatialBounds newSpatialBounds = oldSpatialBounds.copy();

				Message.print("CRSUtil", "New view 2D bounds are '"
						+ newSpatialBounds + "'");

				Message.print("CRSUtil", "Old view 2D bounds are '"
						+ oldSpatialBounds + "'");

				// If no transform exists, the old bounds are still applied unchanged under the new
				// CRS.
				if (Transform.canTransform(oldCRS, newCRS)) {
					newSpatialBounds.transform(new CRSTransform(oldCRS, newCRS), false);
				} else {
					Message.printWarning("CRSUtil", "Failed to transform bounds "
							+ "from " + oldCRS + " to " + newCRS);
				}

				view.setBoundsSystemArea(newSpatialBounds);
			}

			// Hands the changed definition back to the viewport before render().
			component.getViewport().setViewDefinition(view);

			// G) Repaint
			component.render();

		}
	}

}
