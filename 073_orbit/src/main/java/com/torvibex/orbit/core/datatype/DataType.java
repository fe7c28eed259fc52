package com.torvibex.orbit.core.datatype;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.graphics.ViewOverlay;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.tool.mouse.MouseGesture;

import java.awt.Component;

import javax.swing.JPopupMenu;

/** A <code>DataType</code> is a kind of <code>DataSet</code> which can provide
  * <code>Layer</code>s for displaying the data in these <code>DataSet</code>s
  * in a <code>Viewer</code> to the user.
  *
  * @see DataSet
  * @see Layer
  * @see Viewer
  */

public interface DataType extends DataSetGroup
{
	// <editor-fold defaultstate="collapsed" desc="Identifier methods">

	/** Returns an internal identifier for the data type.
	  *
	  * @return Data type identifier
	  */

	public String getDataTypeIdentifier();

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Metadata methods">

	/** Returns a string representation of the dataset coordinate reference system.
	  *
	  * @return Coordinate reference system description
	  */

	public String getCRS() throws Exception;

	/** Returns the bounds around all data points described by this dataset.
	  *
	  * @return Bounds of all spatial objects
	  */

	public SpatialBounds getSpatialBounds() throws Exception;

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Layer methods">

	/** Gets a list of the data types used to create layers for the datasets
	  * inside this group.
	  *
	  * @return Embedded data types
	  */

	public DataType[] getEmbeddedDataTypes();

	/** Creates layers for viewing the data in this data type's dataset.
	  *
	  * @param parameter Parameter for the layers
	  * @return The new layers' instances
	  */

	public Layer[] createLayers(Object parameter);

	/** Checks if the given layer was created using this data type.
	  *
	  * @param layer Layer to check
	  */

	public boolean hasCreatedLayer(Layer layer);

	/** Shows a dialog for editing the parameters of the given layer.
	  *
	  * @param layer Layer to configure
	  * @param parent Parent window for edit dialog
	  * @param layerUseContext Defines the context in which the layer is used
	  */

	public void editLayerParameters(Layer layer,Component parent,LayerUseContext layerUseContext);

	/** Returns the <code>ViewOverlay</code>s for the specified layer. A
	  * <code>ViewOverlay</code> is used to render some information for a layer
	  * which does not really belong to the map view, e.g., annotations like
	  * names of objects, map scales, and so on.
	  *
	  * @param layer Layer for which to get the overlays
	  * @return List of overlays to render for the layer, or <code>null</code> if
	  *         no overlays are available
	  */

	public ViewOverlay[] getLayerOverlays(Layer layer);

	/** Returns the list of mouse gestures supported by the specified layer.
	  * The first element in the list must usually be the gesture which is
	  * invoked when the layer is selected in the view dialog.
	  *
	  * @param layer Layer to get gestures for
	  * @return Mouse gestures supported by the layer
	  */

	public MouseGesture[] getLayerMouseGestures(Layer layer);

	/** Modifies the popup menu of the view to add actions available for the
	  * specified layer. This must include the actions for opening the layer's
	  * parameter edit dialog and the item for removing the layer from the display.
	  *
	  * @param layer Layer to modify the menu for
	  * @param menu Popup menu to modify
	  */

	public void addLayerActions(Layer layer,JPopupMenu menu);

	// </editor-fold>
}
