/*
 * Builds the feature detection tab: a combo of feature types taken from the installed detectors, a
 * list of detected groups that the detection manager fills, and a list of the objects of the one
 * selected group. The constructor registers the panel as the inventory listener, so each batch of
 * new groups arrives through addToTheme and is added on the event dispatch thread. Changes of
 * type, group or object selection repaint the 2D viewport and the 3D viewer. Their overlays,
 * created at the end of the constructor, read the chosen type, the groups, the object ids and the
 * colors back through the getters. Selecting several groups empties the object list.
 */
package com.torvibex.orbitx.uif.util.detection;

import com.torvibex.detection.DetectedGroup;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.detection.DetectionManager;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The feature detection tab: the groups of detected features, by theme, that the detection
 * hands on (it is the detection's inventory listener while the tab exists), with their objects.
 * The selected groups are drawn on the 2D map and in the 3D viewer, the selected objects of a
 * single selected group highlighted.
 */
public final class FeatureDetectionControlPanel implements DetectionInventoryListener {

	/**
	 * The source of the 2D and 3D views; they are looked up on each call and may be null.
	 */
	private final UIFDesktop desktop;
	private final JPanel component;
	private final JComboBox<ItemHolder> featureTypeCombo;
	private final DefaultListModel<ItemHolder> groupModel = new DefaultListModel<ItemHolder>();
	private final JList<ItemHolder> groupList;
	private final DefaultListModel<ItemHolder> objectModel = new DefaultListModel<ItemHolder>();
	private final JList<ItemHolder> objectList;
	/**
	 * Both colors are fixed and only reach the overlays through their getters.
	 */
	private final Color objectColor = Color.ORANGE;
	private final Color activeObjectColor = Color.RED;

	public FeatureDetectionControlPanel(UIFApplication application, UIFDesktop desktop) {
		this.desktop = desktop;

		// The feature types of the installed detectors
		featureTypeCombo = OrbitComponents.createComboBox(new ItemHolder[0]);
		// Several detectors may share a feature type; only the first one found adds it, with that
		// detector's features name as the title.
		try {
			for (FeatureDetector detector : DetectorManager.getDetectors()) {
				String type = detector.getFeatureType();
				boolean listed = false;
				for (int i = 0; i < featureTypeCombo.getItemCount(); i++) {
					if (type.equals(featureTypeCombo.getItemAt(i).getObject())) listed = true;
				}
				if (!listed) featureTypeCombo.addItem(new ItemHolder(type, detector.getFeaturesName()));
			}
		} catch (Exception e) {
			// Any exception stops the listing at that point; the types already added stay in the
			// combo.
			Message.printError("FeatureDetectionControlPanel", e, "Error while listing the detectors");
		}
		// Changing the type refills no list; it only makes the views draw again.
		featureTypeCombo.addActionListener(e -> repaintViews());

		groupList = OrbitComponents.createList(groupModel);
		groupList.addListSelectionListener(e -> {
			// Events during a drag are ignored, so the object list is rebuilt once per settled
			// selection.
			if (!e.getValueIsAdjusting()) showObjects();
		});
		objectList = OrbitComponents.createList(objectModel);
		objectList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) repaintViews();
		});

		JPanel lists = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
		lists.add(OrbitComponents.createLabel(Settings.getLanguage("uif.feature_detection.groups", "Detected groups")));
		lists.add(OrbitComponents.createScrollPane(groupList), VerticalLayout.place(2, true));
		lists.add(OrbitComponents.createLabel(Settings.getLanguage("uif.feature_detection.objects", "Objects")), VerticalLayout.place(5));
		lists.add(OrbitComponents.createScrollPane(objectList), VerticalLayout.place(2, true));
		component = OrbitComponents.createPanel(new BorderLayout(0, 5));
		component.add(featureTypeCombo, BorderLayout.NORTH);
		component.add(lists, BorderLayout.CENTER);

		// Overlays are made only for the views that exist now, so a view that appears later gets
		// none from this panel.
		DetectionManager.setDetectionInventoryListener(this);
		if (getViewportComponent() != null) new DetectedMap2DOverlay(this);
		if (getViewerComponent() != null) new DetectedMap3DOverlay(this);
	}

	public JComponent getComponent() {
		return component;
	}

	public boolean isComponentShowing() {
		return component.isShowing();
	}

	public ViewportComponent getViewportComponent() {
		return desktop.getViewportComponent2D();
	}

	public ViewerComponent getViewerComponent() {
		return desktop.getViewerComponent3D();
	}

	public Color getObjectColor() {
		return objectColor;
	}

	public Color getActiveObjectColor() {
		return activeObjectColor;
	}

	/** The feature type chosen, or null */
	public String getSelectedFeatureType() {
		ItemHolder item = (ItemHolder) featureTypeCombo.getSelectedItem();
		return item == null ? null : (String) item.getObject();
	}

	/** The selected group when exactly one is selected, else null */
	public DetectedGroup getSelectedDetectedGroup() {
		ArrayList<DetectedGroup> groups = getSelectedDetectedGroups();
		// With two groups selected this gives null, so showObjects leaves the object list empty.
		return groups.size() == 1 ? groups.get(0) : null;
	}

	public ArrayList<DetectedGroup> getSelectedDetectedGroups() {
		ArrayList<DetectedGroup> groups = new ArrayList<DetectedGroup>();
		for (ItemHolder item : groupList.getSelectedValuesList()) groups.add((DetectedGroup) item.getObject());
		return groups;
	}

	/** The ids of the selected objects of the selected group */
	public ArrayList<String> getSelectedObjectIds() {
		ArrayList<String> ids = new ArrayList<String>();
		// The string concatenation turns the id into text whatever type getObjectId returns.
		for (ItemHolder item : objectList.getSelectedValuesList()) ids.add("" + ((SpatialInformationObject) item.getObject()).getObjectId());
		return ids;
	}

	private void showObjects() {
		// The list is cleared first so objects of different groups never mix.
		objectModel.clear();
		DetectedGroup group = getSelectedDetectedGroup();
		if (group != null) {
			for (SpatialInformationObject object : group.getObjects()) {
				objectModel.addElement(new ItemHolder(object, Settings.getLanguage("uif.feature_detection.object", "Object") + " " + object.getObjectId()));
			}
		}
		// The views are repainted even when no single group is selected, so the highlight
		// disappears.
		repaintViews();
	}

	private void repaintViews() {
		if (getViewportComponent() != null) getViewportComponent().getComponent().repaint();
		if (getViewerComponent() != null) getViewerComponent().getComponent().repaint();
	}

	/*
	 * DetectionInventoryListener
	 */

	@Override
	public void createNewTheme(String themeName, ArrayList<DetectedGroup> detectedGroups) {
		// No separate theme entry is made; the groups of every theme go into the same list,
		// labelled with their theme name.
		addToTheme(themeName, detectedGroups);
	}

	@Override
	public void addToTheme(String themeName, ArrayList<DetectedGroup> detectedGroups) {
		// The listener may be called off the event dispatch thread, and the list model is a Swing
		// model, so additions are queued onto that thread.
		SwingUtilities.invokeLater(() -> {
			for (DetectedGroup group : detectedGroups) {
				// Theme "Roads" and a group with id 12 and number 5 give "Roads : 12 (" followed
				// by the creation date, ", 5)".
				String label = themeName + " : " + group.getGroupId() + " (" + group.getCreatedDate() + ", " + group.getNumber() + ")";
				groupModel.addElement(new ItemHolder(group, label));
			}
		});
	}

}
