/*
 * Fills a Swing combo box with shape datasets and tells an IShapeListener when the user picks
 * another one. fillComboBoxShapes first adds a default entry and then every plain file in the
 * listener's shapes directory. The default entry is either the listener's selected file or a
 * "choose" placeholder when there is none. A directory file is added only when
 * ShapeParameters.correctShape returns null for it and the orbit client can open it. Each dataset
 * is paired with a label in the renderer, which draws it in the list. getSelectedShapeFile reads
 * back the location of the chosen dataset.
 */
package com.torvibex.orbitx.interactive.path3D.shapes;

import com.torvibex.detection.util.shape.ShapeDataSet;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Manage the components used to choose a shape.
 */
public class ShapeComponent2 implements ItemListener {
	private IShapeListener shapeListener;
	private JPanel panel;
	private JComboBox<ShapeDataSet> comboBox;
	private ShapeComboBoxRenderer renderer;

	/**
	 * The 'shape' combo box.
	 * 
	 * @param shapeListener
	 */
	public ShapeComponent2(IShapeListener shapeListener) {
		this.shapeListener = shapeListener;

		comboBox = OrbitComponents.createComboBox();
		renderer = new ShapeComboBoxRenderer();
		comboBox.setRenderer(renderer);
		// This object listens to its own combo box, so each new selection reaches
		// shapeListener.shapeChanged through itemStateChanged.
		comboBox.addItemListener(this);

		panel = OrbitComponents.createPanel(new HorizontalLayout());
		panel.add(comboBox, HorizontalLayout.place(0, false, true));
	}

	/**
	 * The component.
	 */
	public JPanel getComponent() {
		return panel;
	}

	/**
	 * Fills in the combobox.
	 */
	public void fillComboBoxShapes() {
		try {
			Message.print("ShapeComponent2",
					"- Fill in the combobox with shapes -");
			ArrayList<ShapeDataSet> listDS = new ArrayList<ShapeDataSet>();
			ArrayList<JComponent> listDesc = new ArrayList<JComponent>();

			// One client serves the whole fill. Each dataset is opened only long enough to build
			// its label.
			I_OrbitClient client = OrbitClientFactory.create();
			client.open();

			// The default shape.
			File file = shapeListener.getSelectedShapeFile();
			// With no selected file, the first entry is a ShapeDataSet with no dataset and the
			// default flag set, shown with the "choose" label.
			if (file == null) {
				listDS.add(new ShapeDataSet(null, true));
				listDesc.add(ShapeComboBoxRenderer.createChooseLabel());
			} else {
				// Extract the shape name.
				String shpName = ShapeParameters.getShortName(file);
				// When no short name is found, the plain file name is used as the label text.
				if (shpName == null)
					shpName = file.getName();

				if (ShapeParameters.correctShape(file) == null) {
					I_DataSet ds = client.openDataSet(file.getAbsolutePath());
					if (ds != null) {
						listDS.add(new ShapeDataSet(ds, true));
						listDesc.add(ShapeComboBoxRenderer.createLabel(ds,
								shpName));
						// The dataset is closed right after its label is built; the ShapeDataSet
						// keeps the reference.
						client.closeDataSet(file.getAbsolutePath());
					}
				}
			}

			// The other shapes
			File dir = shapeListener.getShapesDirectory();
			if (dir != null && dir.exists()) {
				Message.print("ShapeComponent2", "Shapes directory = "
						+ dir.getAbsolutePath());
				File[] files = dir.listFiles();
				Message.print("ShapeComponent2", "Number of files = "
						+ files.length);
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (!f.isDirectory()) {
						// Extract the shape name.
						String shpName = ShapeParameters.getShortName(f);
						if (shpName == null)
							shpName = f.getName();

						if (ShapeParameters.correctShape(f) == null) {
							I_DataSet ds = client.openDataSet(f
									.getAbsolutePath());
							if (ds != null) {
								// The false flag marks directory entries, as opposed to the
								// default entry added above with true.
								listDS.add(new ShapeDataSet(ds, false));
								listDesc.add(ShapeComboBoxRenderer.createLabel(
										ds, shpName));
								client.closeDataSet(f.getAbsolutePath());
							}
						}
					}
				}
			}

			client.close();

			// The renderer is cleared first, so labels from an earlier fill are not kept.
			renderer.clear();
			int nb = listDesc.size();
			Message.print("ShapeComponent2", "Number of shapes : " + nb);
			if (nb > 0) {
				DefaultComboBoxModel<ShapeDataSet> model = new DefaultComboBoxModel<ShapeDataSet>(
						listDS.toArray(new ShapeDataSet[0]));

				// listDS and listDesc stay index-aligned because every branch appends to both
				// together, so entry i gets label i.
				for (int i = 0; i < listDesc.size(); i++)
					renderer.set(listDS.get(i),
							listDesc.get(i));
				comboBox.setModel(model);
			} else {
				// For an empty list, a null key maps to the "<Empty List>" label and the model is
				// set empty.
				renderer.set(null, new JLabel("<Empty List>"));
				comboBox.setModel(new DefaultComboBoxModel<ShapeDataSet>(
						new ShapeDataSet[0]));
			}
		} catch (Exception e) {
			// Errors are only logged, so callers get no signal. The combo box keeps whatever state
			// it had reached.
			Message.printError("ShapeComponent2", e,
					"Error while fill in the combobox with shapes.");
		}
	}

	/**
	 * Enables/disables the combobox.
	 * 
	 * @param b
	 */
	public void enabledComponents(boolean b) {
		comboBox.setEnabled(b);
	}

	/**
	 * Gets the selected shape file.
	 * 
	 * @return The file. Can be null.
	 */
	public File getSelectedShapeFile() {
		Object obj = comboBox.getSelectedItem();
		File file;
		// This returns null when nothing is selected or the item is not a ShapeDataSet.
		if (obj != null && obj instanceof ShapeDataSet) {
			ShapeDataSet shapeDS = (ShapeDataSet) obj;
			file = shapeDS.getDataSetLocation();
			return file;
		}
		return null;
	}

	/**
	 * Listens to the combobox.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// A JComboBox fires DESELECTED for the old item and then SELECTED for the new one.
		// Skipping DESELECTED makes shapeChanged run once per change.
		if (e.getStateChange() == ItemEvent.DESELECTED)
			return;
		Object obj = e.getSource();

		if (comboBox == obj) { // Change the shape.
			shapeListener.shapeChanged();
		}
	}

}
