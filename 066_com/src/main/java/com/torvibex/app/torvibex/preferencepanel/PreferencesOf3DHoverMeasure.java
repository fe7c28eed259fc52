/*
 * Builds a Swing preference page for hover display, point-cloud query parameters and 3D measure
 * techniques, and writes every change straight back to the preference manager. The constructor
 * reads each control's start value from Hover3DPreferences and registers this object as the
 * control's action, change or document listener. It then calls the save methods once, so the
 * stored values and the enabled states of dependent controls match what the page shows. Later
 * edits are routed by source identity, through actionPerformed, stateChanged or the text-field
 * overload, to a save method that puts one key into the "hover" package, signals the change and
 * flushes. Two keyboard tool actions cycle the selected measure technique and save it again. The
 * cursor and synchronize check boxes, taken from the desktop's viewing manager, are stored in the
 * "uif" package instead.
 */
package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.Hover3DPreferences;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Content of preference panel for 'hover' and 'measure' settings.
 */
public final class PreferencesOf3DHoverMeasure implements ToolAction.Listener,
															ActionListener,
															ChangeListener {
	// main desktop
	private UIFDesktop desktop;
	/**
	 * Used by the three save helpers, the static readers and the "uif" branches of
	 * actionPerformed; every write through it is followed by signalPackageChanged and flush on the
	 * same package name.
	 */
	private PreferenceManager preferenceManager;
	// have the content
	private PreferencesPanel preferencesPanel;
	
	// tool actions to switch measure mode and measure mode type
	private ToolAction measureModeAction;
	/**
	 * Both actions are registered with the desktop keyboard manager and come back to
	 * actionPerformed(ToolAction), which tells them apart by comparing references with the two
	 * fields.
	 */
	private ToolAction measureModeTypeAction;

	// Mapview-GL version is present in TorviBex
	private boolean mapGLVisible;

	/**
	 * Creates every control, loads its stored value, wires the listeners, runs the initial save
	 * pass and builds the layout; preferencesPanel is assigned only at the very end, so
	 * getComponent relies on this whole sequence having finished.
	 */
	public PreferencesOf3DHoverMeasure(UIFDesktop desktop,
			PreferenceManager preferenceManager) {
		// link to the desktop and preferences
		this.desktop = desktop;
		this.preferenceManager = preferenceManager;
		// Read once here; it decides whether mesh intersection is placed in the technique panel
		// and whether the keyboard cycle visits it, so both follow the same flag for the life of
		// this object.
		this.mapGLVisible = UIFWorkspaceElement.isMapGLVisible();

		// create action to switch measure mode
		measureModeAction = ToolActionFactory.create("", "torvibex.preferences.hover.action.switch.measure_mode",
				"Switch Measure Mode", null, this);
		// add as keypress listener
		this.desktop.getKeyboardManager().add(measureModeAction);

		// create action to switch measure mode type
		measureModeTypeAction = ToolActionFactory.create("", "torvibex.preferences.hover.action.switch.measure_mode_type",
				"Switch Measure Mode Type", null, this);
		// add as keypress listener
		this.desktop.getKeyboardManager().add(measureModeTypeAction);	

		// The check box gets its stored state at creation and the action listener only afterwards,
		// so loading the value does not write anything back; the same order holds for every check
		// box below.
		showHoverCheckBox = OrbitComponents.createCheckBox(
				Settings.getLanguage("torvibex.preferences.hover.show_hover", "Show hover"), null, 
				Hover3DPreferences.showHover(preferenceManager));
		showHoverCheckBox.addActionListener(this);

		minSizeField = OrbitComponents.createTextField(
				"" + Hover3DPreferences.getMinSize(preferenceManager), 5);
		// The document listener is attached after the field already holds its stored text, so
		// filling the field does not trigger a save; from here on each edit saves and flushes at
		// once.
		listenToTextField(minSizeField);
		
		maxSizeField = OrbitComponents.createTextField(
				"" + Hover3DPreferences.getMaxSize(preferenceManager), 5);
		listenToTextField(maxSizeField);
		
		// The value is set before the change listener is attached, so loading it does not save;
		// the slider value is written later by saveMinPointCount during the constructor's save
		// pass.
		minPointCountSlider = OrbitComponents.createSlider(1, 100);
		// initial value is from preferences
		minPointCountSlider.getModel().setValue(Hover3DPreferences.getMinPointCount(preferenceManager));
		minPointCountSlider.addChangeListener(this);
		Components.setPreferredWidth(minPointCountSlider, 100);
		// This caption text is replaced during construction, by saveMinPointCount with the slider
		// value or by saveMeasureTechnique with an empty string when closest point is the stored
		// technique.
		minPointCountLabel = OrbitComponents.createLabel("1000 ");

		minCursorDistanceField = OrbitComponents.createTextField(
				"" + Hover3DPreferences.getMinCursorDistance(preferenceManager), 5);
		listenToTextField(minCursorDistanceField);

		clusterGapSizeField = OrbitComponents.createTextField(
				"" + Hover3DPreferences.getClusterGapSize(preferenceManager), 5);
		listenToTextField(clusterGapSizeField);

		// The slider shows the opposite of the stored transparency. Example: a stored 0.25 gives
		// 100 - (int) 25.0 = 75; saveTransparency later turns 75 back into 1 - 0.75 = 0.25. The
		// int cast truncates, so a stored 0.257 becomes 25, slider 75, and the first save writes
		// 0.25.
		transparencySlider = OrbitComponents.createSlider(0, 100);
		// initial value is from preferences; inverse value
		transparencySlider.getModel().setValue(
				100 - (int) (100.0 * Hover3DPreferences.getTransparency(preferenceManager)));
		Components.setPreferredWidth(transparencySlider, 100);
		transparencySlider.addChangeListener(this);
		// The initial caption is overwritten by saveTransparency in the save pass with the slider
		// value and a percent sign, for example "75 %".
		transparencyLabel = OrbitComponents.createLabel("100 % ");

		showUsedPointsCheckBox = OrbitComponents.createCheckBox(
				Settings.getLanguage("torvibex.preferences.hover.show_used_points", "Show used points"), null, 
				Hover3DPreferences.showUsedPoints(preferenceManager));
		showUsedPointsCheckBox.addActionListener(this);

		showSearchRadiusCheckBox = OrbitComponents.createCheckBox(
				Settings.getLanguage("torvibex.preferences.hover.show_search_radius", "Show search radius"), null, 
				Hover3DPreferences.showSearchRadius(preferenceManager));
		showSearchRadiusCheckBox.addActionListener(this);

		showPlaneInclinationCheckBox = OrbitComponents.createCheckBox(
				Settings.getLanguage("torvibex.preferences.hover.show_plane_inclination", "Show plane inclination"), null, 
						Hover3DPreferences.showPlaneInclination(preferenceManager));
		showPlaneInclinationCheckBox.addActionListener(this);

		showPointDeviationCheckBox = OrbitComponents.createCheckBox(
				Settings.getLanguage("torvibex.preferences.hover.show_point_deviation", "Show point deviation"), null, 
						Hover3DPreferences.showPointDeviation(preferenceManager));
		showPointDeviationCheckBox.addActionListener(this);

		// radio buttons for the measure techniques
		measure3DRadio = OrbitComponents.createRadioButton(
				Settings.getLanguage("torvibex.preferences.hover.3d_measurement", "3D Measurement"), null);
		// Each technique radio gets the same 5-pixel left inset, so the snap check box with its
		// 20-pixel inset stands out as a sub-option.
		measure3DRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		measure3DRadio.addActionListener(this);
		closestPointRadio = OrbitComponents.createRadioButton(
				Settings.getLanguage("torvibex.preferences.hover.closest_point", "Point Cloud Closest Point"), null);
		closestPointRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		closestPointRadio.addActionListener(this);
		flatSurfaceIntersectionRadio = OrbitComponents.createRadioButton(
				Settings.getLanguage("torvibex.preferences.hover.flat_surface_intersection", "Point Cloud Flat Surface Intersection"), null);
		flatSurfaceIntersectionRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		flatSurfaceIntersectionRadio.addActionListener(this);
		ridgesAndCornersRadio = OrbitComponents.createRadioButton(
				Settings.getLanguage("torvibex.preferences.hover.ridges_corners", "Point Cloud Ridges and Corners"), null);
		ridgesAndCornersRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		ridgesAndCornersRadio.addActionListener(this);
		meshIntersectionRadio = OrbitComponents.createRadioButton(
				Settings.getLanguage("torvibex.preferences.hover.mesh_intersection", "Mesh Intersection"), null);
		meshIntersectionRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		meshIntersectionRadio.addActionListener(this);
		demIntersectionRadio = OrbitComponents.createRadioButton(
				Settings.getLanguage("torvibex.preferences.hover.dem_intersection", "DEM Intersection"), null);
		demIntersectionRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		demIntersectionRadio.addActionListener(this);
		forwardIntersectionRadio = OrbitComponents.createRadioButton(
				Settings.getLanguage("torvibex.preferences.hover.forward_intersection", "Forward Intersection"), null);
		forwardIntersectionRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		forwardIntersectionRadio.addActionListener(this);
		referencePlanesIntersectionRadio = OrbitComponents.createRadioButton(
				Settings.getLanguage("torvibex.preferences.hover.reference_planes_intersection", "Reference Planes Intersection"), null);
		referencePlanesIntersectionRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		referencePlanesIntersectionRadio.addActionListener(this);
		groundSurfaceIntersectionRadio = OrbitComponents.createRadioButton(
				Settings.getLanguage("torvibex.preferences.hover.ground_surface_intersection", "Ground Surface Intersection"), null);
		groundSurfaceIntersectionRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		groundSurfaceIntersectionRadio.addActionListener(this);
		floatingMarkRadio = OrbitComponents.createRadioButton( 
				Settings.getLanguage("torvibex.preferences.hover.floating_mark", "Floating Mark"), null);
		floatingMarkRadio.setBorder(new EmptyBorder(0, 5, 0, 0));
		floatingMarkRadio.addActionListener(this);
		// add as sub checkbox: plane and corner ridges option
		snapToRidgeCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
				"torvibex.preferences.hover.snap_to_ridge_or_corner", "Snap to ridge or corner"));
		// The deeper inset places it under ridges and corners; saveMeasureTechnique enables it
		// only while that radio is selected, but its own stored value is kept either way.
		snapToRidgeCheckBox.setBorder(new EmptyBorder(0, 20, 0, 0));
		snapToRidgeCheckBox.setSelected(Hover3DPreferences.useSnapToRidgeOrCorner(preferenceManager));
		snapToRidgeCheckBox.addActionListener(this);

		// The group allows at most one selected technique, which the if-else chains in
		// saveMeasureTechnique and both keyboard cycles depend on; the snap check box stays
		// outside the group.
		ButtonGroup group = new ButtonGroup();
		group.add(measure3DRadio);
		group.add(closestPointRadio);
		group.add(flatSurfaceIntersectionRadio);
		group.add(ridgesAndCornersRadio);
		group.add(meshIntersectionRadio);
		group.add(demIntersectionRadio);
		group.add(forwardIntersectionRadio);
		group.add(referencePlanesIntersectionRadio);
		group.add(groundSurfaceIntersectionRadio);
		group.add(floatingMarkRadio);

		// select the stored measure technique
		int measureTechnique = Hover3DPreferences.getMeasureTechnique(preferenceManager);
		// The stored integer picks the radio, and saveMeasureTechnique uses the same mapping in
		// reverse, for example 7 selects mesh intersection and is written back as 7. A value that
		// matches none of the ten leaves no radio selected, and the later save pass then writes no
		// technique.
		if (measureTechnique == 9) { measure3DRadio.setSelected(true); }
		else if (measureTechnique == 0) { closestPointRadio.setSelected(true); }
		else if (measureTechnique == 1) { flatSurfaceIntersectionRadio.setSelected(true); }
		else if (measureTechnique == 2) { ridgesAndCornersRadio.setSelected(true); }
		else if (measureTechnique == 7) { meshIntersectionRadio.setSelected(true); }
		else if (measureTechnique == 3) { demIntersectionRadio.setSelected(true); }
		else if (measureTechnique == 4) { forwardIntersectionRadio.setSelected(true); }
		else if (measureTechnique == 5) { referencePlanesIntersectionRadio.setSelected(true); }
		else if (measureTechnique == 6) { groundSurfaceIntersectionRadio.setSelected(true); }
		else if (measureTechnique == 8) { floatingMarkRadio.setSelected(true); }

		// Loaded with setSelected before the listener is attached; saveLinearReferencing in the
		// save pass uses this state to enable or dim the fixed distance controls.
		linearReferencingCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
				"torvibex.preferences.hover.linear_referencing", "Enable linear referencing"));
		linearReferencingCheckBox.setSelected(Hover3DPreferences.measureLinearReferencing(preferenceManager));
		linearReferencingCheckBox.addActionListener(this);

		centerZRangeCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
				"torvibex.preferences.hover.center_z_range", "Calculate center Z-range"));
		centerZRangeCheckBox.setSelected(Hover3DPreferences.measureCenterZRange(preferenceManager));
		centerZRangeCheckBox.addActionListener(this);
		
		
		// Kept as a field because saveLinearReferencing enables and dims it together with the
		// field and the unit label.
		fixedDistanceLabel = OrbitComponents.createLabel(Settings.getLanguage(
				"torvibex.preferences.hover.fixed_distance_length", "Fixed distance length"));
						
		fixedDistanceUnitLabel = OrbitComponents.createLabel("m");
		// 3 characters wide; like 12.4 m
		fixedDistanceField = OrbitComponents.createTextField(""+
				Hover3DPreferences.getFixedDistanceLength(preferenceManager), 3);
		// Like the other text fields, every edit goes through the document listener to
		// saveFixedDistanceLength, which stores a double in meters.
		listenToTextField(fixedDistanceField);		
		// The row is placed in the measure options list directly after the linear referencing
		// check box, whose state controls whether the row is enabled.
		JPanel fixedDistancePanel = OrbitComponents.createPanel(new HorizontalLayout());
		fixedDistancePanel.setBorder(new EmptyBorder(0, 10, 0, 0));
		fixedDistancePanel.add(fixedDistanceLabel, HorizontalLayout.place(0, true));
		fixedDistancePanel.add(fixedDistanceField, HorizontalLayout.place(2, true));
		fixedDistancePanel.add(fixedDistanceUnitLabel, HorizontalLayout.place(5, true));

		
		// Kept as a field because saveCenterZRange enables and dims it together with the box size
		// field and its unit label.
		boxSizeLabel = OrbitComponents.createLabel(Settings.getLanguage(
				"torvibex.preferences.hover.box_size", "Search area"));
						
		boxSizeUnitLabel = OrbitComponents.createLabel("m");
		// 3 characters wide; like 12.4 m
		boxSizeField = OrbitComponents.createTextField(""+
				Hover3DPreferences.getBoxSizeCenterZRange(preferenceManager), 3);
		listenToTextField(boxSizeField);
		
		// The row is placed in the measure options list directly after the center Z-range check
		// box that enables it.
		JPanel boxSizePanel = OrbitComponents.createPanel(new HorizontalLayout());
		boxSizePanel.setBorder(new EmptyBorder(0, 10, 0, 0));
		boxSizePanel.add(boxSizeLabel, HorizontalLayout.place(0, true));
		boxSizePanel.add(boxSizeField, HorizontalLayout.place(2, true));
		boxSizePanel.add(boxSizeUnitLabel, HorizontalLayout.place(5, true));

		catenaryStraightLineCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
				"torvibex.preferences.hover.catenary_straight_line", "Simplify catenary measurement to straight line"));
		catenaryStraightLineCheckBox.setSelected(Hover3DPreferences.measureCatenaryStraightLine(preferenceManager));
		catenaryStraightLineCheckBox.addActionListener(this);

		autoCopyCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
				"torvibex.preferences.hover.automatically_copy", "Auto copy measurement to recorded dataset"));
		autoCopyCheckBox.setSelected(Hover3DPreferences.automaticallyCopyToFeature(preferenceManager));
		autoCopyCheckBox.addActionListener(this);

		copyMultiplePartsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
				"torvibex.preferences.hover.copy_multiple_parts", "Copy multiple parts meas. to individual features"));
		copyMultiplePartsCheckBox.setSelected(Hover3DPreferences.copyMultipleParts(preferenceManager));
		copyMultiplePartsCheckBox.addActionListener(this);

		limitToPointCloudCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
				"torvibex.preferences.hover.limit_selection", "Limit to point cloud selection"));
		limitToPointCloudCheckBox.setSelected(Hover3DPreferences.limitToPointCloudSelection(preferenceManager));
		limitToPointCloudCheckBox.addActionListener(this);

		limitSelectionExtraLabel = OrbitComponents.createLabel(Settings.getLanguage(
				"torvibex.preferences.hover.limit_selection_extra", "If available and for semi-auto measurements only"));
		// Indented 10 pixels so it reads as a note under the limit check box;
		// saveLimitToPointCloud only dims or enables it.
		limitSelectionExtraLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
		
		
		
		// get the check boxes for show cursor position and show synchronize position
		cursorPositionCheckBox = desktop.getViewingManager().getCheckBoxCursorPosition(); 
		// The check box comes from the viewing manager rather than being created here; its state
		// is loaded from the "uif" package through showCursorPosition, and clicks on it are saved
		// back to "uif" in actionPerformed.
		cursorPositionCheckBox.setSelected(showCursorPosition(preferenceManager));
		cursorPositionCheckBox.addActionListener(this);

		// Handled like the cursor box: loaded through showSynchronizePosition and saved under the
		// "uif" key ViewingShowSynchronizePosition.
		synchronizePositionCheckBox = desktop.getViewingManager().getCheckBoxSynchronizePosition(); 
		synchronizePositionCheckBox.setSelected(showSynchronizePosition(preferenceManager));
		synchronizePositionCheckBox.addActionListener(this);
		
		// Only placed in the appearance panel when the debug setting is on.
		focusPositionCheckBox = desktop.getViewingManager().getCheckBoxFocusPosition(); 

		// save all session preferences for possible default values
		saveLinearReferencing();
		// The save pass has to run after every control exists, because several save methods also
		// enable or dim other controls. Each call writes the control's current value under its
		// "hover" key, signals and flushes, so the package holds exactly what the page shows.
		saveCenterZRange();
		saveCatenaryStraightLine();
		saveAutoCopy();
		saveCopyMultipleParts();
		saveLimitToPointCloud();
		saveShowHover();
		saveMinSize();
		saveMaxSize();
		saveClusterGapSize();
		saveMinPointCount();
		saveMinCursorDistance();
		saveTransparency();
		saveShowUsedPoints();
		saveShowSearchRadius();
		// Runs after saveMinPointCount. When closest point is selected it disables the slider and
		// blanks the caption, and this has to be the last change made to them. For other
		// techniques it calls saveMinPointCount again.
		saveMeasureTechnique();
		saveSnapToRidgeOrCorner();
		saveFixedDistanceLength();
		saveBoxSizeCenterZRange();

		
		// Query Parameters (for queries)

		// search radius: min, max
		JLabel searchRadiusLabel = OrbitComponents.createLabel(Settings.getLanguage(
				"torvibex.preferences.hover.search_radius", "Search Radius"));
		// Row order from left to right: min field, the "to" label, max field, the "pixels" unit
		// label; the two values are stored as MinSize and MaxSize.
		JPanel searchRadiusPanel = OrbitComponents.createPanel(new HorizontalLayout());
		searchRadiusPanel.add(minSizeField, HorizontalLayout.place(0, true));
		searchRadiusPanel.add(OrbitComponents.createLabel(Settings.getLanguage(
				"torvibex.preferences.hover.to", "to")), HorizontalLayout.place(5, true));
		searchRadiusPanel.add(maxSizeField, HorizontalLayout.place(5, true));
		searchRadiusPanel.add(OrbitComponents.createLabel(Settings.getLanguage(
				"torvibex.preferences.hover.pixels", "pixels")), HorizontalLayout.place(5, true));

		// min # points
		JLabel minPointsTitleLabel = OrbitComponents.createLabel(Settings.getLanguage(
				"torvibex.preferences.hover.min_points", "Min # points"));

		// The slider and its caption share one row, so the caption text set by saveMinPointCount
		// sits beside the handle's value.
		JPanel minPointCountPanel = OrbitComponents.createPanel(new HorizontalLayout());
		minPointCountPanel.add(minPointCountSlider, HorizontalLayout.place(0, true));
		minPointCountPanel.add(minPointCountLabel, HorizontalLayout.place(5, true));

		// min cursor distance: in meters
		JLabel minDistanceLabel = OrbitComponents.createLabel(Settings.getLanguage(
				"torvibex.preferences.hover.min_distance", "Min distance"));
		JPanel minDistancePanel = OrbitComponents.createPanel(new HorizontalLayout());
		minDistancePanel.add(minCursorDistanceField, HorizontalLayout.place(0, true));
		minDistancePanel.add(OrbitComponents.createLabel("m"), HorizontalLayout.place(5, true));

		// cluster gap size: in meters
		JLabel clusterGapLabel = OrbitComponents.createLabel(Settings.getLanguage(
				"torvibex.preferences.hover.cluster_gap_size", "Cluster gap size"));
		JPanel clusterGapPanel = OrbitComponents.createPanel(new HorizontalLayout());
		clusterGapPanel.add(clusterGapSizeField, HorizontalLayout.place(0, true));
		clusterGapPanel.add(OrbitComponents.createLabel("m"), HorizontalLayout.place(5, true));

		JLabel transparencyTitleLabel = OrbitComponents.createLabel(Settings.getLanguage(
				"torvibex.preferences.hover.transparency", "Transparency"));
		
		// transparency label, slider and percentage
		JPanel transparencyPanel = OrbitComponents.createPanel(new HorizontalLayout());
		transparencyPanel.add(transparencyTitleLabel, HorizontalLayout.place(0, true));
		transparencyPanel.add(transparencySlider, HorizontalLayout.place(5, true));
		transparencyPanel.add(transparencyLabel, HorizontalLayout.place(5, true));

		

		
		// put all query parameter stuff into a side bar
		JPanel queryPanel = OrbitLookAndFeel.createSideBarTitledPanel(Settings
				.getLanguage("torvibex.preferences.hover.query.title", "Query Parameters"), true);
		// Labels and row panels are added alternately, label first, in the order the rows should
		// appear: search radius, min points, min distance, cluster gap.
		queryPanel.setLayout(new TableLayout(2));
		queryPanel.add(searchRadiusLabel);
		queryPanel.add(searchRadiusPanel);
		queryPanel.add(minPointsTitleLabel);
		queryPanel.add(minPointCountPanel);
		queryPanel.add(minDistanceLabel);
		queryPanel.add(minDistancePanel);
		queryPanel.add(clusterGapLabel);
		queryPanel.add(clusterGapPanel);


		
		// main measurement settings

		boolean debugMode = Numbers.getBoolean(Settings.get(Settings.DEBUG_MAARTEN, "false"), false);
		
		// The debug setting is read once for the layout, while actionPerformed(ToolAction) reads
		// it again on every key press, so the panel content is fixed at construction and the cycle
		// follows the current setting.
		String measureTechniquesTitle = Settings.getLanguage("torvibex.preferences.hover.measure_technique.title", "Measure Techniques");
		
		// measure techniques options panel
		JPanel measureTechniquePanel;
		// There are three layout variants. Without the debug setting and without map GL, mesh
		// intersection is left out. Without the debug setting but with map GL, mesh is added. With
		// the debug setting, both mesh and floating mark are shown. Radios that are not placed
		// still belong to the group and can be selected from a stored code.
		if (!debugMode) {
			if (mapGLVisible) {
				measureTechniquePanel = OrbitLookAndFeel.createSideBarTitledPanel(measureTechniquesTitle, true, 3,
						new JComponent[] { measure3DRadio, closestPointRadio, flatSurfaceIntersectionRadio,
								ridgesAndCornersRadio, snapToRidgeCheckBox,
								meshIntersectionRadio, demIntersectionRadio, forwardIntersectionRadio,
								referencePlanesIntersectionRadio, groundSurfaceIntersectionRadio });
			} else {
				measureTechniquePanel = OrbitLookAndFeel.createSideBarTitledPanel(measureTechniquesTitle, true, 3,
						new JComponent[] { measure3DRadio, closestPointRadio, flatSurfaceIntersectionRadio,
								ridgesAndCornersRadio, snapToRidgeCheckBox,
								demIntersectionRadio, forwardIntersectionRadio,
								referencePlanesIntersectionRadio, groundSurfaceIntersectionRadio });
			}
		} else {
			// debug mode includes mesh intersection and floating mark
			measureTechniquePanel = OrbitLookAndFeel.createSideBarTitledPanel(measureTechniquesTitle, true, 3,
					new JComponent[] { measure3DRadio, closestPointRadio, flatSurfaceIntersectionRadio,
							ridgesAndCornersRadio, snapToRidgeCheckBox,
							meshIntersectionRadio, demIntersectionRadio, forwardIntersectionRadio,
							referencePlanesIntersectionRadio, groundSurfaceIntersectionRadio, floatingMarkRadio });
		}
		
		// measure settings and automatic/user-dependant actions
		JPanel measureOptionsPanel = OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage(
				"torvibex.preferences.hover.measure_options.title", "Measure Options"), true,
				new JComponent[] { linearReferencingCheckBox, fixedDistancePanel, centerZRangeCheckBox, boxSizePanel, 
						catenaryStraightLineCheckBox, autoCopyCheckBox, copyMultiplePartsCheckBox, limitToPointCloudCheckBox, limitSelectionExtraLabel });

		// Stacks the technique panel above the options panel in the left column.
		JPanel measurePanel = OrbitComponents.createPanel(new VerticalLayout());
		measurePanel.add(measureTechniquePanel, VerticalLayout.place(0, true));
		measurePanel.add(measureOptionsPanel, VerticalLayout.place(0, true));

		JPanel appearancePanel;
		// The debug variant adds the focus position check box between the synchronize and show
		// hover boxes; otherwise the two lists are the same.
		if (debugMode) {
			// debug mode also shows the focus position check box
			appearancePanel = OrbitLookAndFeel.createSideBarTitledPanel(
					Settings.getLanguage("torvibex.preferences.hover.appearance.title", "Appearance"), true,
					new JComponent[] { cursorPositionCheckBox, synchronizePositionCheckBox, focusPositionCheckBox,
							showHoverCheckBox, showUsedPointsCheckBox, showSearchRadiusCheckBox,
							showPlaneInclinationCheckBox, showPointDeviationCheckBox, transparencyPanel });
		} else {
			appearancePanel = OrbitLookAndFeel.createSideBarTitledPanel(
					Settings.getLanguage("torvibex.preferences.hover.appearance.title", "Appearance"), true,
					new JComponent[] { cursorPositionCheckBox, synchronizePositionCheckBox, showHoverCheckBox, 
							showUsedPointsCheckBox, showSearchRadiusCheckBox,
							showPlaneInclinationCheckBox, showPointDeviationCheckBox, transparencyPanel });			
		}

		// set into panels with extra margin
		JPanel leftPanel = OrbitComponents.createPanel(new GridLayout(1, 1));
		// The 5-pixel right margin separates the left column from the right one.
		leftPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
		leftPanel.add(measurePanel);

		// GridLayout gives query parameters and appearance equal heights in the right column.
		JPanel rightPanel = OrbitComponents.createPanel(new GridLayout(2, 1));
		rightPanel.add(queryPanel);
		rightPanel.add(appearancePanel);
		
		// set all together into main scene panel
		JPanel mainPanel = OrbitComponents.createPanel(new GridLayout(1, 2));
		// GridLayout(1, 2) gives the measure column and the query/appearance column equal widths.
		mainPanel.add(leftPanel);
		mainPanel.add(rightPanel);

		// create panel
		preferencesPanel = new PreferencesPanel();
		// The finished layout is wrapped in a PreferencesPanel, and getComponent hands out that
		// wrapper's component.
		preferencesPanel.add(mainPanel);
	}

	

	
	// have document listener for all text fields
	private void listenToTextField(JTextField field) {
		// All three document callbacks call the same text-field overload, so each keystroke or
		// deletion saves the field's current text and flushes. Typing 25 saves 2 first and then
		// 25.
		field.getDocument().addDocumentListener(new DocumentListener() {
			// instant save
			@Override public void changedUpdate( final DocumentEvent event) { actionPerformed( field); }
			@Override public void insertUpdate( final DocumentEvent event) { actionPerformed( field); }
			@Override public void removeUpdate( final DocumentEvent event) { actionPerformed( field); }
		});		
	}
	
	
	/**
	 * Delegates to the PreferencesPanel that wraps the layout built in the constructor.
	 */
	public final JComponent getComponent() {
		return preferencesPanel.getComponent();
	}

	
	/**
	 * The value is put first, so listeners reacting to signalPackageChanged read the new value,
	 * and flush then runs for every single change. Any exception is reported through
	 * Message.printError and not rethrown, so the control keeps its new value even if the write
	 * failed.
	 */
	private void savePreferenceBoolean( final String preferenceKey, boolean value) {
		try {
			final PreferencePackage group = preferenceManager.getPackage( "hover");
			group.put( preferenceKey, value);
			// set modified as signal for listeners
			preferenceManager.signalPackageChanged( "hover");
			// and also directly save the preferences
			preferenceManager.flush();
		} catch ( final Exception e) {
			Message.printError( "PreferencesOf3DHoverMeasure", e, "Error while saving preferences");
		}
	}

	
	/**
	 * Same put, signal and flush sequence as savePreferenceBoolean, for the values kept as
	 * doubles: lengths in meters and the transparency fraction.
	 */
	private void savePreferenceDouble( final String preferenceKey, double value) {
		try {
			final PreferencePackage group = preferenceManager.getPackage( "hover");
			group.put( preferenceKey, value);
			// set modified as signal for listeners
			preferenceManager.signalPackageChanged( "hover");
			// and also directly save the preferences
			preferenceManager.flush();
		} catch ( final Exception e) {
			Message.printError( "PreferencesOf3DHoverMeasure", e, "Error while saving preferences");
		}
	}

	
	/**
	 * Same sequence again, for the int values: pixel sizes, the minimum point count and the
	 * measure technique code.
	 */
	private void savePreferenceInt( final String preferenceKey, int value) {
		try {
			final PreferencePackage group = preferenceManager.getPackage( "hover");
			group.put( preferenceKey, value);
			// set modified as signal for listeners
			preferenceManager.signalPackageChanged( "hover");
			// and also directly save the preferences
			preferenceManager.flush();
		} catch ( final Exception e) {
			Message.printError( "PreferencesOf3DHoverMeasure", e, "Error while saving preferences");
		}
	}

	// have sub methods for every preference option
	// also this methods update other components if this needs to be done in response to saving data

	// show hover
	private void saveShowHover() {
		savePreferenceBoolean( "ShowHover", showHoverCheckBox.isSelected());
	}


	private void saveMinSize() {				
		// 5 is the default handed to Numbers.getInteger for this key; the value is the lower
		// search radius in pixels, as the row label shows.
		savePreferenceInt( "MinSize", Numbers.getInteger( minSizeField.getText(), 5));
	}


	private void saveMaxSize() {				
		// 25 is the default handed to Numbers.getInteger for the upper search radius in pixels.
		savePreferenceInt( "MaxSize", Numbers.getInteger( maxSizeField.getText(), 25));
	}


	private void saveClusterGapSize() {				
		// Parsed as a double in meters, with 0.1 handed to Numbers.getDouble as the default.
		savePreferenceDouble( "ClusterGapSize", Numbers.getDouble( clusterGapSizeField.getText(), 0.1));
	}


	/**
	 * Called by stateChanged, by the save pass and by saveMeasureTechnique; the caption is updated
	 * before the write, so it tracks the slider even when the save fails.
	 */
	private void saveMinPointCount() {
		// value from slider
		int value = minPointCountSlider.getModel().getValue();
		// also update caption
		minPointCountLabel.setText( ""+value);
		// save
		savePreferenceInt( "MinPointCount", value);
	}


	private void saveMinCursorDistance() {				
		// Parsed as a double in meters, as the row's unit label shows, with 1.0 as the default
		// handed to Numbers.getDouble.
		savePreferenceDouble( "MinCursorDistance", Numbers.getDouble( minCursorDistanceField.getText(), 1.0));
	}


	/**
	 * Worked example: slider 75 gives 0.75, caption "75 %", stored 1 - 0.75 = 0.25. The ends of
	 * the range store 1.0 for slider 0 and 0.0 for slider 100.
	 */
	private void saveTransparency() {				
		int value = transparencySlider.getModel().getValue();
		double valueNormalized = ((double) value) / 100.0;
		// update caption with percentage character; value has vary value 0-100
		transparencyLabel.setText( ""+value+" %");
		// saved value is an inverse as it represents "INVISIBLE" part instead of visible part
		savePreferenceDouble( "Transparency", 1 - valueNormalized);
	}


	private void saveShowUsedPoints() {
		savePreferenceBoolean( "ShowUsedPoints", showUsedPointsCheckBox.isSelected());
	}


	private void saveShowSearchRadius() {				
		savePreferenceBoolean( "ShowSearchRadius", showSearchRadiusCheckBox.isSelected());
	}


	/**
	 * Maps the selected radio to its integer code, then adjusts the controls that depend on the
	 * technique. It is called by every radio action, by both keyboard actions and by the save
	 * pass. It reads the whole group, not the event source.
	 */
	private void saveMeasureTechnique() {
		// save the selected technique as integer
		if (measure3DRadio.isSelected()) {
			savePreferenceInt( "MeasureTechnique", 9);
		}
		else if (closestPointRadio.isSelected()) {
			savePreferenceInt( "MeasureTechnique", 0);
		}
		else if (flatSurfaceIntersectionRadio.isSelected()) {
			savePreferenceInt( "MeasureTechnique", 1);
		}
		else if (ridgesAndCornersRadio.isSelected()) {
			savePreferenceInt( "MeasureTechnique", 2);
		}
		else if (meshIntersectionRadio.isSelected()) {
			savePreferenceInt( "MeasureTechnique", 7);
		}
		else if (demIntersectionRadio.isSelected()) {
			savePreferenceInt( "MeasureTechnique", 3);
		}
		else if (forwardIntersectionRadio.isSelected()) {
			savePreferenceInt( "MeasureTechnique", 4);
		}
		else if (referencePlanesIntersectionRadio.isSelected()) {
			savePreferenceInt( "MeasureTechnique", 5);
		}
		else if (groundSurfaceIntersectionRadio.isSelected()) {
			savePreferenceInt( "MeasureTechnique", 6);
		}
		else if (floatingMarkRadio.isSelected()) {
			savePreferenceInt( "MeasureTechnique", 8);
		}

		// Only 3D measurement counts as disabling; every other selection, including none, keeps
		// the normal colors.
		boolean enabled;
		if (measure3DRadio.isSelected())
			enabled = false;
		else
			enabled = true;

		// gray out some techniques while 3D measurement is selected
		flatSurfaceIntersectionRadio.setForeground(enabled ? measure3DRadio.getForeground() : Color.GRAY);
		// Only the text color changes, and the four radios stay clickable. measure3DRadio is never
		// recolored, so its foreground keeps the normal color used to restore them.
		ridgesAndCornersRadio.setForeground(enabled ? measure3DRadio.getForeground() : Color.GRAY);
		forwardIntersectionRadio.setForeground(enabled ? measure3DRadio.getForeground() : Color.GRAY);
		floatingMarkRadio.setForeground(enabled ? measure3DRadio.getForeground() : Color.GRAY);
		// snap option only for ridges and corners
		snapToRidgeCheckBox.setEnabled( ridgesAndCornersRadio.isSelected());
		// in case of measure at closest point: no min # point count
		if( closestPointRadio.isSelected()) {
			// With closest point the slider and caption are disabled and the caption is emptied,
			// but the stored MinPointCount is left as it was.
			minPointCountSlider.setEnabled( false);
			minPointCountLabel.setEnabled( false);
			minPointCountLabel.setText( "");
		}
		else { 
			// Calling saveMinPointCount again refills the caption that the closest point branch
			// blanked and writes the slider value again.
			minPointCountSlider.setEnabled( true); 
			minPointCountLabel.setEnabled( true);
			// use again the current value of the slider
			saveMinPointCount();
		}
	}

	
	private void saveLinearReferencing() {				
		boolean value = linearReferencingCheckBox.isSelected();
		// Saves first, then enables or dims the three fixed distance controls; the field's text
		// and the stored length stay as they are.
		savePreferenceBoolean( "MeasureLinearReferencing", value);
		// enabled or grayed-out of linear referencing fixed line length
		fixedDistanceField.setEnabled( value);
		fixedDistanceLabel.setEnabled( value);
		fixedDistanceUnitLabel.setEnabled( value);
	}


	private void saveCenterZRange() {				
		boolean value = centerZRangeCheckBox.isSelected();
		// Saves first, then enables or dims the three box size controls; the stored box size is
		// left untouched.
		savePreferenceBoolean( "MeasureCenterZRange", value);
		// enabled or grayed-out of center Z range box size field
		boxSizeField.setEnabled( value);
		boxSizeLabel.setEnabled( value);
		boxSizeUnitLabel.setEnabled( value);
	}


	private void saveCatenaryStraightLine() {				
		boolean value = catenaryStraightLineCheckBox.isSelected();
		savePreferenceBoolean( "MeasureCatenaryStraightLine", value);
	}


	private void saveAutoCopy() {				
		boolean value = autoCopyCheckBox.isSelected();
		savePreferenceBoolean( "MeasureAutomaticallyCopyToFeature", value);
	}


	private void saveCopyMultipleParts() {				
		boolean value = copyMultiplePartsCheckBox.isSelected();
		savePreferenceBoolean( "MeasureCopyMultipleParts", value);
	}


	private void saveLimitToPointCloud() {				
		boolean value = limitToPointCloudCheckBox.isSelected();
		// The note label is only dimmed or enabled; no other control depends on this option.
		savePreferenceBoolean( "MeasureLimitToPointCloudSelection", value);
		// enable/disable extra label
		limitSelectionExtraLabel.setEnabled( value);
	}


	private void saveFixedDistanceLength() {				
		// Parsed as a double in meters, with 2.0 handed to Numbers.getDouble as the default.
		savePreferenceDouble( "MeasureFixedDistanceLength", 
				Numbers.getDouble( fixedDistanceField.getText(), 2.0));
	}


	private void saveBoxSizeCenterZRange() {				
		// Parsed as a double in meters, with 1.0 as the default handed to Numbers.getDouble.
		savePreferenceDouble( "MeasureBoxSizeCenterZRange", 
				Numbers.getDouble( boxSizeField.getText(), 1.0));
	}


	private void saveSnapToRidgeOrCorner() {				
		boolean value = snapToRidgeCheckBox.isSelected();
		// Saved whatever its enabled state, so the choice survives switching away from ridges and
		// corners and back.
		savePreferenceBoolean( "MeasureSnapToRidgeOrCorner", value);
	}

	
	// check boxes for cursor, synchronize and focus position from uif viewport
	private JCheckBox cursorPositionCheckBox, synchronizePositionCheckBox, focusPositionCheckBox;
	/**
	 * Kept as fields because the listener methods find the control behind an event by comparing
	 * the event source with these references using ==.
	 */
	private JCheckBox showHoverCheckBox, showUsedPointsCheckBox, showSearchRadiusCheckBox, 
					  showPlaneInclinationCheckBox, showPointDeviationCheckBox, 
					  snapToRidgeCheckBox, linearReferencingCheckBox, centerZRangeCheckBox,
					  catenaryStraightLineCheckBox, autoCopyCheckBox, copyMultiplePartsCheckBox,
					  limitToPointCloudCheckBox;
	private JTextField minSizeField, maxSizeField, minCursorDistanceField, 
					   clusterGapSizeField, fixedDistanceField, boxSizeField;
	/**
	 * All ten radios share one ButtonGroup, and saveMeasureTechnique turns each into a single
	 * integer code.
	 */
	private JRadioButton measure3DRadio, closestPointRadio, flatSurfaceIntersectionRadio, 
	ridgesAndCornersRadio, meshIntersectionRadio, demIntersectionRadio, forwardIntersectionRadio, referencePlanesIntersectionRadio,
	groundSurfaceIntersectionRadio, floatingMarkRadio;
	
	/**
	 * Both sliders report to stateChanged, which saves by source identity.
	 */
	private JSlider minPointCountSlider, transparencySlider;
	
	private JLabel minPointCountLabel, transparencyLabel, limitSelectionExtraLabel, fixedDistanceLabel, 
	fixedDistanceUnitLabel, boxSizeLabel, boxSizeUnitLabel;

	
	
	// static functions to get the preferences for cursor and synchronize position
	
	public static boolean showCursorPosition( PreferenceManager preferenceManager) {
		// Static, so callers can read the setting without an instance; the constructor uses it for
		// the cursor box. Returns false when the "uif" package is missing, when the key is absent,
		// because false is passed as the default, or on any exception, which is reported.
		try {
			// get the uif package preferences
			final PreferencePackage group = preferenceManager.getPackage( "uif");
			if( group == null) return false;
			return group.getBoolean( "ViewingShowCursorPosition", false);
		} catch ( final Exception e) {
			Message.printError( "PreferencesOf3DHoverMeasure", e, "Error while get 'show cursor position'");
			return false;
		}
	}

	
	/**
	 * Same pattern as showCursorPosition for the ViewingShowSynchronizePosition key, with the same
	 * false results when the package is missing, the key is absent or reading fails.
	 */
	public static boolean showSynchronizePosition( PreferenceManager preferenceManager) {
		try {
			// get the uif package preferences
			final PreferencePackage group = preferenceManager.getPackage( "uif");
			if( group == null) return false;
			return group.getBoolean( "ViewingShowSynchronizePosition", false);
		} catch ( final Exception e) {
			Message.printError( "PreferencesOf3DHoverMeasure", e, "Error while get 'show synchronize position'");
			return false;
		}
	}
	
	
	/**
	 * JSlider fires change events for every value passed while dragging, so each intermediate
	 * value is saved and flushed.
	 */
	@Override public final void stateChanged( ChangeEvent  event) {
		if( event.getSource() == minPointCountSlider) saveMinPointCount();
		else if( event.getSource() == transparencySlider) saveTransparency();		
	}


	/**
	 * Dispatches action events by source identity, and the first matching branch wins. Every radio
	 * click lands in saveMeasureTechnique, which works out the technique from the group itself.
	 */
	@Override	public final void actionPerformed( final ActionEvent event) {
		
		if (event.getSource() == showHoverCheckBox) saveShowHover();
		else if (event.getSource() == minSizeField) saveMinSize();
		else if (event.getSource() == maxSizeField) saveMaxSize();
		else if (event.getSource() == minCursorDistanceField) saveMinCursorDistance();
		else if (event.getSource() == clusterGapSizeField) saveClusterGapSize();
		
		else if (event.getSource() == showUsedPointsCheckBox) saveShowUsedPoints();
		else if (event.getSource() == showSearchRadiusCheckBox) saveShowSearchRadius();
		else if (event.getSource() == showPlaneInclinationCheckBox) {
			// These two options have no save method, so the constructor's save pass does not write
			// them; they are stored only when clicked.
			savePreferenceBoolean( "ShowPlaneInclination", showPlaneInclinationCheckBox.isSelected());
		}
		else if (event.getSource() == showPointDeviationCheckBox) {
			savePreferenceBoolean( "ShowPointDeviation", showPointDeviationCheckBox.isSelected());
		}
		
		else if (event.getSource() == measure3DRadio) saveMeasureTechnique();
		else if (event.getSource() == meshIntersectionRadio) saveMeasureTechnique();
		else if (event.getSource() == closestPointRadio) saveMeasureTechnique();
		else if (event.getSource() == flatSurfaceIntersectionRadio) saveMeasureTechnique();
		else if (event.getSource() == ridgesAndCornersRadio) saveMeasureTechnique();
		else if (event.getSource() == snapToRidgeCheckBox) saveSnapToRidgeOrCorner();
		else if (event.getSource() == demIntersectionRadio) saveMeasureTechnique();
		else if (event.getSource() == forwardIntersectionRadio) saveMeasureTechnique();
		else if (event.getSource() == referencePlanesIntersectionRadio) saveMeasureTechnique();
		else if (event.getSource() == groundSurfaceIntersectionRadio) saveMeasureTechnique();
		else if (event.getSource() == floatingMarkRadio) saveMeasureTechnique();
		
		else if (event.getSource() == linearReferencingCheckBox) saveLinearReferencing();
		else if (event.getSource() == fixedDistanceField) saveFixedDistanceLength();
		else if (event.getSource() == centerZRangeCheckBox) saveCenterZRange();
		else if (event.getSource() == boxSizeField) saveBoxSizeCenterZRange();
		else if (event.getSource() == catenaryStraightLineCheckBox) saveCatenaryStraightLine();
		else if (event.getSource() == autoCopyCheckBox) saveAutoCopy();
		else if (event.getSource() == copyMultiplePartsCheckBox) saveCopyMultipleParts();
		else if (event.getSource() == limitToPointCloudCheckBox) saveLimitToPointCloud();
		
		else if (event.getSource() == cursorPositionCheckBox) {
			// The cursor box is stored in the "uif" package rather than "hover", under the same
			// key that showCursorPosition reads.
			try {
				// get the uif package preferences
				final PreferencePackage group = preferenceManager.getPackage( "uif");
				// A missing "uif" package ends the handler without saving, matching the false that
				// the static reader returns in that case.
				if( group == null) return;
				// save the show cursor position as boolean
				group.put( "ViewingShowCursorPosition", cursorPositionCheckBox.isSelected());
				// set modified as signal for listeners
				preferenceManager.signalPackageChanged( "uif");
				// and also directly save the preferences
				preferenceManager.flush();
			} catch ( final Exception e) {
				Message.printError( "PreferencesOf3DHoverMeasure", e, "Error while saving 'show cursor position' in uif preferences");
			}
		}
		else if (event.getSource() == synchronizePositionCheckBox) {
			// Same "uif" write as the cursor box, under the key read by showSynchronizePosition.
			try {
				// get the uif package preferences
				final PreferencePackage group = preferenceManager.getPackage( "uif");
				if( group == null) return;
				// save the show synchronize position as boolean
				group.put( "ViewingShowSynchronizePosition", synchronizePositionCheckBox.isSelected());
				// set modified as signal for listeners
				preferenceManager.signalPackageChanged( "uif");
				// and also directly save the preferences
				preferenceManager.flush();
			} catch ( final Exception e) {
				Message.printError( "PreferencesOf3DHoverMeasure", e, "Error while saving 'show synchronize position' in uif preferences");
			}
		}
	}
	
	
	/**
	 * Receives every document change from listenToTextField and picks the save method by field
	 * identity; a field that is not listed is ignored.
	 */
	protected final void actionPerformed( final JTextField field) {
		// save the value of the changed text field
		if (field == minSizeField) saveMinSize();
		else if (field == maxSizeField) saveMaxSize();
		else if (field == minCursorDistanceField) saveMinCursorDistance();
		else if (field == clusterGapSizeField) saveClusterGapSize();
		else if (field == fixedDistanceField) saveFixedDistanceLength();
		else if (field == boxSizeField) saveBoxSizeCenterZRange();		
	}	
	
	

	
	/**
	 * Handles the two keyboard actions. setSelected on a radio fires no ActionEvent, so each
	 * branch ends with an explicit saveMeasureTechnique that stores the new code and updates the
	 * dependent controls.
	 */
	@Override public final void actionPerformed( final ToolAction action) {
		// switch measure mode
		if (measureModeAction == action) { 
					
			Message.print("PreferencesOf3DHoverMeasure", "SWITCH MEASURE MODE");
			
			// Read on each key press, so the cycle follows the debug setting as it is now.
			boolean showFixedSelection = Numbers.getBoolean(
					Settings.get(Settings.DEBUG_MAARTEN, "false"), false);
			if (!showFixedSelection) {
				// Cycle with map GL: 3D, closest, flat, ridges, mesh, DEM, forward, reference
				// planes, ground, back to 3D. If floating mark is selected no branch matches, so
				// the selection stays and is saved unchanged.
				if (mapGLVisible) {
					if (measure3DRadio.isSelected())
						closestPointRadio.setSelected(true);
					else if (closestPointRadio.isSelected())
						flatSurfaceIntersectionRadio.setSelected(true);
					else if (flatSurfaceIntersectionRadio.isSelected())
						ridgesAndCornersRadio.setSelected(true);
					else if (ridgesAndCornersRadio.isSelected())
						meshIntersectionRadio.setSelected(true);
					else if (meshIntersectionRadio.isSelected())
						demIntersectionRadio.setSelected(true);
					else if (demIntersectionRadio.isSelected())
						forwardIntersectionRadio.setSelected(true);
					else if (forwardIntersectionRadio.isSelected())
						referencePlanesIntersectionRadio.setSelected(true);
					else if (referencePlanesIntersectionRadio.isSelected())
						groundSurfaceIntersectionRadio.setSelected(true);
					else if (groundSurfaceIntersectionRadio.isSelected())
						measure3DRadio.setSelected(true);
				} else {
					// Without map GL the cycle also skips mesh; if mesh is selected from a stored
					// 7, no branch matches and the selection stays.
					if (measure3DRadio.isSelected())
						closestPointRadio.setSelected(true);
					else if (closestPointRadio.isSelected())
						flatSurfaceIntersectionRadio.setSelected(true);
					else if (flatSurfaceIntersectionRadio.isSelected())
						ridgesAndCornersRadio.setSelected(true);
					else if (ridgesAndCornersRadio.isSelected())
						demIntersectionRadio.setSelected(true);
					else if (demIntersectionRadio.isSelected())
						forwardIntersectionRadio.setSelected(true);
					else if (forwardIntersectionRadio.isSelected())
						referencePlanesIntersectionRadio.setSelected(true);
					else if (referencePlanesIntersectionRadio.isSelected())
						groundSurfaceIntersectionRadio.setSelected(true);
					else if (groundSurfaceIntersectionRadio.isSelected())
						measure3DRadio.setSelected(true);
				}				
			} else {
				// The debug cycle visits all ten techniques, with floating mark wrapping back to
				// 3D measurement.
				if (measure3DRadio.isSelected())
					closestPointRadio.setSelected(true);
				else if (closestPointRadio.isSelected())
					flatSurfaceIntersectionRadio.setSelected(true);
				else if (flatSurfaceIntersectionRadio.isSelected())
					ridgesAndCornersRadio.setSelected(true);
				else if (ridgesAndCornersRadio.isSelected())
					meshIntersectionRadio.setSelected(true);
				else if (meshIntersectionRadio.isSelected())
					demIntersectionRadio.setSelected(true);
				else if (demIntersectionRadio.isSelected())
					forwardIntersectionRadio.setSelected(true);
				else if (forwardIntersectionRadio.isSelected())
					referencePlanesIntersectionRadio.setSelected(true);
				else if (referencePlanesIntersectionRadio.isSelected())
					groundSurfaceIntersectionRadio.setSelected(true);
				else if (groundSurfaceIntersectionRadio.isSelected())
					floatingMarkRadio.setSelected(true);
				else if (floatingMarkRadio.isSelected())
					measure3DRadio.setSelected(true);
			}

			// save the new technique
			saveMeasureTechnique();
		}

		
		// switch measure mode type
		else if (measureModeTypeAction == action) {
			// Rotates only within two groups of related techniques; any other technique stays
			// selected and is saved again unchanged.
			Message.print("PreferencesOf3DHoverMeasure", "SWITCH MEASURE MODE TYPE");

			// Closest point to flat surface to ridges and corners, then back to closest point.
			// Example: ridges selected, closest point becomes selected, and saveMeasureTechnique
			// writes 0 and disables the slider.
			if (closestPointRadio.isSelected())
				flatSurfaceIntersectionRadio.setSelected(true);
			else if (flatSurfaceIntersectionRadio.isSelected())
				ridgesAndCornersRadio.setSelected(true);
			else if (ridgesAndCornersRadio.isSelected())
				closestPointRadio.setSelected(true);
			
			// Forward to reference planes to ground surface, then back to forward. Because the
			// group holds one selection and the first chain only selects radios outside this one,
			// at most one of the two chains changes anything.
			if (forwardIntersectionRadio.isSelected())
				referencePlanesIntersectionRadio.setSelected(true);
			else if (referencePlanesIntersectionRadio.isSelected())
				groundSurfaceIntersectionRadio.setSelected(true);
			else if (groundSurfaceIntersectionRadio.isSelected())
				forwardIntersectionRadio.setSelected(true);
			
			// save the new technique
			saveMeasureTechnique();
		}
		
	}
}
