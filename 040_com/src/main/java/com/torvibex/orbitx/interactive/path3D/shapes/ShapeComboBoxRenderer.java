/*
 * Renders shape datasets in a combo box using prebuilt labels that are looked up by item.
 * createLabel builds such a label, drawing the first object of a dataset's model 1 into a 24-pixel
 * icon. Callers fill the cache through set and reset it with clear. At render time each cached
 * label is recoloured for selection, and for an active ShapeDataSet it gets the focus colour.
 */
package com.torvibex.orbitx.interactive.path3D.shapes;

import com.torvibex.detection.util.shape.ShapeDataSet;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.layer.ModelLayer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public final class ShapeComboBoxRenderer implements ListCellRenderer<Object> {

	/**
	 * Caches the set components by map elements.
	 */
	private HashMap<Object, JComponent> componentCache;

	//****************************************************************
	// Constructors
	//****************************************************************

	public static JLabel createLabel(I_DataSet dataSet, String text) {
		// A blank, transparent 24x24 image serves as the icon whenever the dataset is null, model
		// 1 has no object, or drawing fails.
		BufferedImage bi = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
		
		if (dataSet != null) {
			try {				
				Model model = dataSet.getModel(1L);
				if (model != null && model.getObjectCount() != 0) {										
					SpatialInformationObject object = model.getObject(0);					
					
					Legend legend = dataSet.getLegend();
					
					ModelDefinition md = model.getDefinition();
					// A fresh model with the same definition holds only the first object, so the
					// icon shows that one object alone.
					Model m = Model.create(md);
					m.addObject(object, true);
					
					DataSetUnit dataSetUnit = new DataSetUnit(dataSet.getDataSetName(), new Model[]{m}, legend);
					
					// Set the view definition to display the icon
					
					ViewDefinition viewDefinition = new ViewDefinition(bi.getWidth(), bi.getHeight(), 0, 3000.0);
									
					SpatialBounds bounds = object.getSpatialObjectBounds();
					
					// The view box is centred on the object and reaches 0.75 of its size each way,
					// covering 1.5 times its extent. For example, x bounds 0 to 10 give cx 5, side
					// 7.5 and a box from -2.5 to 12.5.
					double cx = 0.5 * (bounds.getMinX() + bounds.getMaxX());
					double cy = 0.5 * (bounds.getMinY() + bounds.getMaxY());
					
					double sx = bounds.getSizeX();
					double sy = bounds.getSizeY();
					
					double side = sx * 0.75;					
					double sideY = sy * 0.75;
					
					// A flat extent borrows a tenth of the other one: a vertical line with sx 0
					// and sy 20 gets sideY 15 and side 1.5. If both sizes are zero, both stay
					// zero.
					if (side == 0) {
						side = sideY * 0.1;
					}
					
					if (sideY == 0) {
						sideY = side * 0.1;
					}
					
					viewDefinition.setBoxSystemArea(
							cx - side, cy - sideY, 
							cx + side, cy + sideY, 
							0.0d);
					
					// Draw the object
					
					Graphics2D g2 = bi.createGraphics();
					
					LayerList layers = new LayerList();
					// The layer names the dataset and the definition id, so it draws the
					// DataSetUnit built above, which holds only the copied object.
					layers.add(new ModelLayer(dataSet.getDataSetName(), md.getId(), null, null, null));
					
					RenderManager renderManager = RenderManager.createForView(viewDefinition);									
					renderManager.render(dataSetUnit, layers, new ViewGraphics(g2));
					
					g2.dispose();
				}				
			} catch (Exception e) {
				Message.printError("ShapeComboBoxRenderer", e, 
						"Error while draw an object in an image");
			}
		}
		
		return OrbitComponents.createLabel(text, new ImageIcon(bi), SwingConstants.LEADING);
	}
	
	public static JLabel createChooseLabel() {
		JLabel label = OrbitComponents.createLabel("<Choose Shape>", SwingConstants.LEADING);
		// This matches the 24-pixel icon height of labels from createLabel.
		Components.setPreferredHeight(label, 24);
		return label;
	}

	public ShapeComboBoxRenderer() {
		componentCache = new HashMap<Object, JComponent>();
	}

	/**
	 * Cleans the components.
	 */
	public final void clear() {
		this.componentCache.clear();
	}

	/**
	 * Updates the cache to return the specified object's component.
	 *
	 * @param key Key, as object instance.
	 * @param comp Component instance, or null.
	 */
	public final void set(Object key, JComponent comp) {
		// A null comp removes the entry. The key may be null, and ShapeComponent stores its
		// empty-list label under null, which is the value the combo box renders when nothing is
		// selected.
		if (comp == null) {
			componentCache.remove(key);
		} else {
			componentCache.put(key, comp);
		}
	}

	@Override
	public final Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// value must be a ShapeDataSet or null.
		ShapeDataSet sds = (ShapeDataSet) value;
		// The cached component is shared by every render of this value, so its colours are
		// rewritten on each call; a value with no cache entry gets a new not-found label instead.
		JComponent comp = componentCache.get(value);
		if (comp == null) {
			comp = OrbitComponents.createLabel("Not found: '" + value + "' (index:" + index + ")");
		}
		comp.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		comp.setForeground(isSelected ? list.getSelectionForeground() : Color.black);
		// An active dataset overrides the selection foreground with the focus colour.
		if (sds != null && sds.isActive()) {
			comp.setForeground(OrbitLookAndFeel.getFocusColor());
		}		
		return comp;
	}

}
