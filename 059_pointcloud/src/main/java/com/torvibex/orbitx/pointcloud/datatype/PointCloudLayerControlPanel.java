/*
 * Builds a Swing control panel, optionally wrapped in a HUD dialog, that edits one
 * RenderParameters object for point-cloud rendering: color mode, palette, value range, pixel size,
 * transparency, view depth, thinning, tiling, brightness and time filter. User events arrive
 * through actionPerformed, stateChanged, colorChanged and mouseClicked. Each is routed to an apply
 * method that writes the control's value into renderParameters, then optionally notifies the
 * LayerUseContext through fireLayerChanged and persists the parameters through saveLegend. The
 * reverse path, refreshComponents, copies renderParameters back into the controls, using guard
 * flags so that programmatic selections are not treated as user actions. Whenever the color type
 * changes, the table of controls is rebuilt from scratch, and the global range slider is bounded
 * by the data set's height bounds or by the reader's intensity extremes. Static helpers turn
 * RenderParameters into a Legend and read them back from a legend file.
 */
package com.torvibex.orbitx.pointcloud.datatype;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.ElevationStyle;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer.RenderParameters;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudRenderer;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudStyle;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.gradient.ColorPosition;
import com.torvibex.tool.gradient.Gradient;
import com.torvibex.tool.gradient.GradientComponent;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OColorButton;
import com.torvibex.tool.ui.component.ORangeSlider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the listener for all of its own controls, so each handler dispatches on the event
 * source. It also implements OColorButton.EditListener, so colorChanged receives edits from both
 * color buttons.
 */
public final class PointCloudLayerControlPanel implements OColorButton.EditListener, ActionListener, MouseListener, ChangeListener {
	/**
	 * With TYPE_DEFAULT the combo offers all six color modes and the table shows the full set of
	 * rows. With TYPE_OLG the combo offers only height, intensity, RGB and fixed, the modulation
	 * checkboxes are dropped, and no rows follow pixel size.
	 */
	public final static int TYPE_DEFAULT = 1;
	public final static int TYPE_OLG = 2;

	/**
	 * Altitude color palette starting with a blue (dark for low altitude) up to
	 * white (bright for heights).
	 */
	public final static ColorPosition[] COLOR_PALETTE_BASIC = ElevationStyle.PALETTE_BASIC;

	/**
	 * Altitude color palette starting with a blue (dark for low altitude) up to
	 * white (bright for heights).
	 */
	public final static ColorPosition[] COLOR_PALETTE_ALTITUDE = ElevationStyle.PALETTE_ALTITUDE;

	/**
	 * Altitude color palette similar to Google Earth starting with a brown (dark
	 * for low altitude) up to yellow and white (bright for heights).
	 */
	public final static ColorPosition[] COLOR_PALETTE_ORBIT = ElevationStyle.PALETTE_ORBIT;

	/**
	 * Altitude color palette starting with a grey (dark for low altitude) up to
	 * sandy and white (bright for heights).
	 */
	public final static ColorPosition[] COLOR_PALETTE_SOFT = ElevationStyle.PALETTE_SOFT;

	/**
	 * Altitude color palette starting with a grey (dark for low altitude) up to a
	 * light grey (bright for heights).
	 */
	public final static ColorPosition[] COLOR_PALETTE_GREY = ElevationStyle.PALETTE_GREY;

	/**
	 * Panel type, one of the TYPE_ constants, set once in the constructor. It decides which combo
	 * entries and table rows exist.
	 */
	private int type;
	private JFrame frame;
	/**
	 * The parameter object that every apply method writes to and that refreshComponents reads
	 * from. setUserPointCloudLegendFile fills this same instance, whereas switchToDataSet replaces
	 * it with a new one.
	 */
	private RenderParameters renderParameters;
	/**
	 * May be null, as createForDataSet passes. When null, the reset button is left out,
	 * adjustHeight takes 40 pixels off every preferred height, and reset falls back to the fixed
	 * color mode unless photoMode is set.
	 */
	private PointCloudDataType dataType;
	/**
	 * Only for non-OLG panels: distanceEnabled adds the View Depth row and timeEnabled adds the
	 * Time row to the table.
	 */
	private boolean distanceEnabled;
	private boolean timeEnabled;
	/**
	 * Name passed to the Orbit client and OPCFile in updateGlobalRange and setDataSetName to read
	 * bounds, attribute extremes and the time attribute.
	 */
	private String dataSetName;

	/**
	 * Its entries are ItemHolders whose object is an Integer color code: 0 fixed, 1 RGB, 2
	 * intensity, 3 height, 4 distance, 5 classification. getSelectedType reads the code back, and
	 * every branch on a selected type tests these numbers.
	 */
	private JComboBox colorCombo;
	/**
	 * First color of the color row. It is shown for every mode except RGB and classification.
	 */
	private OColorButton fixedColorButton;
	/**
	 * Second color of the color row. updateControlStates shows it only for height, distance and
	 * intensity.
	 */
	private OColorButton color2Button;
	/**
	 * Gradient previews of the five palettes. The one matching paletteIndex is placed into
	 * paletteHolder.
	 */
	private JComponent basicPaletteComponent;
	private JComponent altitudePaletteComponent;
	private JComponent orbitPaletteComponent;
	private JComponent softPaletteComponent;
	private JComponent greyPaletteComponent;
	/**
	 * Small arrow button. Clicking it opens paletteMenu, whose items call updatePaletteRow.
	 */
	private JButton paletteButton;
	private JPopupMenu paletteMenu;
	/**
	 * Container shown in the first table row next to the combo. updatePaletteRow refills it, and
	 * the same instance stays in the table across rebuilds.
	 */
	private JPanel paletteHolder;
	/**
	 * Menu items whose icons are images of the color row or of a gradient, painted once in the
	 * constructor.
	 */
	private JMenuItem fixedPaletteItem;
	private JMenuItem basicPaletteItem;
	private JMenuItem altitudePaletteItem;
	private JMenuItem orbitPaletteItem;
	private JMenuItem softPaletteItem;
	private JMenuItem greyPaletteItem;
	private JPanel colorRow;
	/**
	 * 1 selects the two-color row, and 2 to 6 select the basic, altitude, orbit, soft and grey
	 * palettes. applyPalette maps this index to a ColorPosition array.
	 */
	private int paletteIndex;

	private JSlider brightnessSlider;
	private JLabel brightnessLabel;
	private JRadioButton globalRangeButton;
	private JRadioButton visibleRangeButton;
	private JRadioButton fixedRangeButton;
	/**
	 * Fixed range in meters, entered as text and read on Enter by applyFixedRange.
	 */
	private JTextField fixedRangeField;
	/**
	 * Offset inside the fixed range. Slider 0..100 maps to 0.0..1.0 in applyFixedOffset.
	 */
	private JSlider fixedOffsetSlider;
	private JCheckBox intensityCheckBox;
	private JCheckBox distanceCheckBox;
	private JPanel fixedRangePanel;

	private JSlider pixelSizeSlider;
	private JLabel pixelSizeLabel;
	private JSlider transparencySlider;
	private JLabel transparencyLabel;
	private JSlider distanceSlider;
	private JLabel distanceLabel;
	private JSlider thinningSlider;
	private JLabel thinningLabel;
	private JSlider tilingSlider;
	private JLabel tilingLabel;
	private JCheckBox fillCheckBox;
	private JSlider timeSlider;
	private JLabel timeLabel;
	private JPanel tablePanel;
	private JPanel mainPanel;
	private JDialog dialog;

	/**
	 * Two-thumb slider for the global range. Its bounds start at 0..100 and updateGlobalRange
	 * resets them to the data extremes.
	 */
	private ORangeSlider rangeSlider;
	/**
	 * Typed lower and upper bounds. actionPerformed clamps them against the slider and writes them
	 * into renderParameters.
	 */
	private JTextField minValueField;
	private JTextField maxValueField;
	private JPanel rangePanel;
	/**
	 * Last lower and upper range bounds applied, in data units. Both are shared between
	 * updateGlobalRange, applyStaticRange and the two text-field handlers.
	 */
	private double lowerValue;
	private double upperValue;

	private JButton resetButton;

	private Layer layer;
	private LayerUseContext useContext;
	/**
	 * Path that saveLegend writes to. It is set only by setUserPointCloudLegendFile, and reset
	 * deletes the file at this path.
	 */
	private String legendFile;
	/**
	 * True while refreshComponents or setInitialColorization push values into controls. It only
	 * makes saveLegend return early; listener-driven apply calls still run.
	 */
	private boolean updatingComponents;
	/**
	 * Set with setLayerUseContext. When true, reset chooses height coloring with the basic
	 * palette.
	 */
	private boolean photoMode;
	/**
	 * While true, stateChanged ignores every event. This lets code move rangeSlider and its fields
	 * without running applyStaticRange for each intermediate value.
	 */
	private boolean updatingRange;
	/**
	 * While true, actionPerformed ignores every event. It is set around programmatic combo
	 * selections so they do not count as a user choosing a color mode.
	 */
	private boolean updatingColorType;

    /**
     * Konstruktor Point Cloud.
     *
     * @param type Type : TYPE_DEFAULT = 1, TYPE_OLG = 2;
     * @param frame  Frame
     * @param renderParameters Render Parameters
     * @param dataType Data Type
     * @param distanceEnabled True if distance enabled otherwise false
     * @param timeEnabled True if time enabled otherwise false
     */
	public PointCloudLayerControlPanel(int type, JFrame frame, RenderParameters renderParameters, PointCloudDataType dataType, boolean distanceEnabled, boolean timeEnabled) {

		this.type = type;
		this.frame = frame;
		this.renderParameters = renderParameters;
		this.dataType = dataType;
		this.distanceEnabled = distanceEnabled;
		this.timeEnabled = timeEnabled;

		// Start bounds only. updateGlobalRange replaces them with the data set's height or
		// intensity extremes once global range is selected.
		rangeSlider = new ORangeSlider(0, 100);

		rangeSlider.setOpaque(false);
		rangeSlider.addChangeListener(this);
		rangeSlider.showHudUI(true);
		Components.setPreferredWidth(rangeSlider, 100);

		JLabel rangeLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "-");
		// Both fields fire an ActionEvent on Enter. actionPerformed then clamps the typed number
		// into the slider's bounds.
		minValueField = OrbitComponents.createTextField(OrbitComponents.TextFieldStyle.Hud, "1000", 4);
		minValueField.addActionListener(this);
		maxValueField = OrbitComponents.createTextField(OrbitComponents.TextFieldStyle.Hud, "1000", 4);
		maxValueField.addActionListener(this);

		// Row layout: lower field, a dash label, upper field. It becomes the fifth cell of the
		// range slider row in updateColorControls.
		rangePanel = new JPanel(new HorizontalLayout());
		rangePanel.setOpaque(false);
		rangePanel.add(minValueField, HorizontalLayout.place(0));
		rangePanel.add(rangeLabel, HorizontalLayout.place(1));
		rangePanel.add(maxValueField, HorizontalLayout.place(1));

		OrbitComponents.ComboBoxStyle style = OrbitComponents.ComboBoxStyle.Hud;
		// The integers given to each ItemHolder are the color codes stored in renderParameters by
		// applyColorType, independent of the entry's position in the combo.
		ItemHolder hHeightItem = new ItemHolder(3, Settings.getLanguage("ext.panorama.hud.pointcloud.color.height", "Height"));
		ItemHolder hDistanceItem = new ItemHolder(4, Settings.getLanguage("ext.panorama.hud.pointcloud.color.distance", "Distance"));
		ItemHolder hIntensityItem = new ItemHolder(2, Settings.getLanguage("ext.panorama.hud.pointcloud.color.intensity", "Intensity"));
		ItemHolder hColorItem = new ItemHolder(1, Settings.getLanguage("ext.panorama.hud.pointcloud.color.rgb", "RGB"));
		ItemHolder hClassificationItem = new ItemHolder(5, Settings.getLanguage("ext.panorama.hud.pointcloud.color.classification", "Classification"));
		ItemHolder hFixedItem = new ItemHolder(0, Settings.getLanguage("ext.panorama.hud.pointcloud.color.fixed", "Fixed"));

		ItemHolder[] hItemHolders;
		// The OLG list leaves out distance and classification, so later lookups by code for 4 or 5
		// return a negative index in that panel.
		if (type == TYPE_OLG) {
			ArrayList<ItemHolder> hList = new ArrayList<ItemHolder>();
			hList.add(hHeightItem);
			hList.add(hIntensityItem);
			hList.add(hColorItem);
			hList.add(hFixedItem);
			hItemHolders = hList.toArray(new ItemHolder[0]);
		} else {
			hItemHolders = new ItemHolder[]{ hHeightItem , hDistanceItem , hIntensityItem , hColorItem , hClassificationItem , hFixedItem };
		}

		colorCombo = OrbitComponents.createComboBox(style, hItemHolders);

		if (type == TYPE_OLG) {
			// The OLG list ends with RGB and Fixed, so count minus two selects RGB. The default
			// list ends with Fixed, so count minus one selects Fixed.
			colorCombo.setSelectedItem(colorCombo.getItemAt(colorCombo.getItemCount() - 2));
			// rgb
		} else {
			colorCombo.setSelectedItem(colorCombo.getItemAt(colorCombo.getItemCount() - 1));
			// fixed
		}

		// The listener is attached after the initial selection, so setSelectedItem above does not
		// trigger actionPerformed.
		colorCombo.addActionListener(this);

		String hChooseTitle = Settings.getLanguage("ext.panorama.hud.pointcloud.color.choose.title", "Choose Color");

		// Yellow and red are the starting colors. applySettings writes both into renderParameters
		// a few steps later.
		fixedColorButton = new OColorButton(this, Color.YELLOW, hChooseTitle);
		JComponent fixedColorComponent = fixedColorButton.getComponent();
		fixedColorComponent.setPreferredSize(new Dimension(20, 20));

		color2Button = new OColorButton(this, Color.RED, hChooseTitle);
		JComponent color2Component = color2Button.getComponent();
		color2Component.setPreferredSize(new Dimension(20, 20));

		// Each palette is previewed as a 45 by 20 gradient. The same components are placed into
		// paletteHolder and painted into the menu icons.
		basicPaletteComponent = new GradientComponent(45, 20, new Gradient("PALETTE_BASIC", COLOR_PALETTE_BASIC));
		altitudePaletteComponent = new GradientComponent(45, 20, new Gradient("PALETTE_ALTITUDE", COLOR_PALETTE_ALTITUDE));
		orbitPaletteComponent = new GradientComponent(45, 20, new Gradient("PALETTE_ORBIT", COLOR_PALETTE_ORBIT));
		softPaletteComponent = new GradientComponent(45, 20, new Gradient("PALETTE_SOFT", COLOR_PALETTE_SOFT));
		greyPaletteComponent = new GradientComponent(45, 20, new Gradient("PALETTE_GREY", COLOR_PALETTE_GREY));

		ImageIcon hIcon = new ImageIcon(Resources.getImage("ogx_hud_arrow_down.png"));
		paletteButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image, hIcon, null);
		paletteButton.setPreferredSize(new Dimension(12, 8));
		// A mouse listener, not an action listener, is used here. mouseClicked opens the palette
		// popup under this button.
		paletteButton.addMouseListener(this);
		paletteButton.setBorder(new EmptyBorder(10, 0, 0, 0));

		colorRow = OrbitComponents.createPanel(new HorizontalLayout());
		colorRow.add(fixedColorComponent, HorizontalLayout.place(0, true));
		colorRow.add(color2Component, HorizontalLayout.place(5, true));

		// Fixed preferred size for the six entries added below, each 20 pixels high plus a 2-pixel
		// border above and below.
		paletteMenu = new JPopupMenu();
		paletteMenu.setPreferredSize(new Dimension(70, 141));

		// add fixed palette
		final int hBorderSize = 2;
		final int hIconSize = 20;
		final int hXInset = 10;
		// The icon is an image of colorRow taken at this moment, with the starting yellow and red.
		// Later color edits change the buttons, not this snapshot.
		fixedPaletteItem = new JMenuItem(createPanelIcon(colorRow));
		fixedPaletteItem.addActionListener(this);
		fixedPaletteItem.setPreferredSize(new Dimension(45, 20));
		fixedPaletteItem.setBorder(new EmptyBorder(hBorderSize, hXInset, hBorderSize, hXInset));
		paletteMenu.add(fixedPaletteItem);

		// add basic palette
		JPanel hBasicPanel = OrbitComponents.createPanel(new BorderLayout());
		hBasicPanel.add(basicPaletteComponent, BorderLayout.CENTER);
		basicPaletteItem = new JMenuItem(createPanelIcon(hBasicPanel));
		basicPaletteItem.addActionListener(this);
		basicPaletteItem.setPreferredSize(new Dimension(45, hIconSize));
		basicPaletteItem.setBorder(new EmptyBorder(hBorderSize, hXInset, hBorderSize, hXInset));
		paletteMenu.add(basicPaletteItem);

		JPanel hAltitudePanel = OrbitComponents.createPanel(new BorderLayout());
		hAltitudePanel.add(altitudePaletteComponent, BorderLayout.CENTER);
		altitudePaletteItem = new JMenuItem(createPanelIcon(hAltitudePanel));
		altitudePaletteItem.addActionListener(this);
		altitudePaletteItem.setPreferredSize(new Dimension(45, hIconSize));
		altitudePaletteItem.setBorder(new EmptyBorder(hBorderSize, hXInset, hBorderSize, hXInset));
		paletteMenu.add(altitudePaletteItem);

		JPanel hOrbitPanel = OrbitComponents.createPanel(new BorderLayout());
		hOrbitPanel.add(orbitPaletteComponent, BorderLayout.CENTER);
		orbitPaletteItem = new JMenuItem(createPanelIcon(hOrbitPanel));
		orbitPaletteItem.addActionListener(this);
		orbitPaletteItem.setPreferredSize(new Dimension(45, hIconSize));
		orbitPaletteItem.setBorder(new EmptyBorder(hBorderSize, hXInset, hBorderSize, hXInset));
		paletteMenu.add(orbitPaletteItem);

		JPanel hSoftPanel = OrbitComponents.createPanel(new BorderLayout());
		hSoftPanel.add(softPaletteComponent, BorderLayout.CENTER);
		softPaletteItem = new JMenuItem(createPanelIcon(hSoftPanel));
		softPaletteItem.addActionListener(this);
		softPaletteItem.setPreferredSize(new Dimension(45, hIconSize));
		softPaletteItem.setBorder(new EmptyBorder(hBorderSize, hXInset, hBorderSize, hXInset));
		paletteMenu.add(softPaletteItem);

		JPanel hGreyPanel = OrbitComponents.createPanel(new BorderLayout());
		hGreyPanel.add(greyPaletteComponent, BorderLayout.CENTER);
		greyPaletteItem = new JMenuItem(createPanelIcon(hGreyPanel));
		greyPaletteItem.addActionListener(this);
		greyPaletteItem.setPreferredSize(new Dimension(45, hIconSize));
		greyPaletteItem.setBorder(new EmptyBorder(hBorderSize, hXInset, hBorderSize, hXInset));
		paletteMenu.add(greyPaletteItem);

		// Midpoint start value. Through applyGamma, 50 gives a gamma of 1.6 - 1.25 * 0.5 = 0.975.
		brightnessSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 0, 100);
		brightnessSlider.getModel().setValue(50);
		brightnessSlider.addChangeListener(this);
		Components.setPreferredWidth(brightnessSlider, 100);

		brightnessLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "50");

		String hStaticRange = Settings.getLanguage("ext.panorama.hud.pointcloud.range.global", "Global range");
		// All three range modes share one ButtonGroup, with visible range selected at start.
		// applySettings picks its range branch from whichever is selected.
		globalRangeButton = OrbitComponents.createRadioButton(OrbitComponents.RadioButtonStyle.Hud, hStaticRange, null, false);
		globalRangeButton.addActionListener(this);

		String hDynamicRange = Settings.getLanguage("ext.panorama.hud.pointcloud.range.visible", "Visible range");
		visibleRangeButton = OrbitComponents.createRadioButton(OrbitComponents.RadioButtonStyle.Hud, hDynamicRange, null, true);
		visibleRangeButton.addActionListener(this);

		String hFixedRange = Settings.getLanguage("ext.panorama.hud.pointcloud.range.fixed", "Fixed range");
		fixedRangeButton = OrbitComponents.createRadioButton(OrbitComponents.RadioButtonStyle.Hud, hFixedRange, null, false);
		fixedRangeButton.addActionListener(this);

		ButtonGroup hRangeButtonGroup = new ButtonGroup();
		hRangeButtonGroup.add(globalRangeButton);
		hRangeButtonGroup.add(visibleRangeButton);
		hRangeButtonGroup.add(fixedRangeButton);

		// Default fixed range text of 10. It only takes effect when fixed range is applied.
		fixedRangeField = OrbitComponents.createTextField(OrbitComponents.TextFieldStyle.Hud, "10", 3);
		fixedRangeField.addActionListener(this);

		// Offset slider for the fixed range. It sits under the meters field inside
		// fixedRangePanel.
		fixedOffsetSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 0, 100);
		fixedOffsetSlider.addChangeListener(this);
		Components.setPreferredWidth(fixedOffsetSlider, 50);

		JPanel hFixedRangeInputPanel = new JPanel(new HorizontalLayout());
		hFixedRangeInputPanel.setOpaque(false);
		hFixedRangeInputPanel.add(fixedRangeField, HorizontalLayout.place(0));
		hFixedRangeInputPanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "m"), HorizontalLayout.place(2));

		fixedRangePanel = new JPanel(new VerticalLayout());
		fixedRangePanel.setOpaque(false);
		fixedRangePanel.add(hFixedRangeInputPanel, VerticalLayout.place(0));
		fixedRangePanel.add(fixedOffsetSlider, VerticalLayout.place(4));

		String hUseIntensityString = Settings.getLanguage("ext.panorama.hud.pointcloud.range.use.intensity", "Use Reflection");
		// Reflection modulation checkbox. updateColorControls leaves its row out when intensity is
		// already the color mode.
		intensityCheckBox = OrbitComponents.createCheckBox(OrbitComponents.CheckBoxStyle.Hud, hUseIntensityString, null, false);
		intensityCheckBox.addActionListener(this);

		String hUseDistanceString = Settings.getLanguage("ext.panorama.hud.pointcloud.range.use.distance", "Use Distance");
		distanceCheckBox = OrbitComponents.createCheckBox(OrbitComponents.CheckBoxStyle.Hud, hUseDistanceString, null, false);
		distanceCheckBox.addActionListener(this);

		// Ticks every 25 with snapping give five positions, 0, 25, 50, 75 and 100. applyPixelSize
		// maps these to pixel sizes 1 to 5.
		pixelSizeSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 0, 100);
		pixelSizeSlider.setMajorTickSpacing(25);
		pixelSizeSlider.setSnapToTicks(true);
		pixelSizeSlider.getModel().setValue(0);
		pixelSizeSlider.addChangeListener(this);
		Components.setPreferredWidth(pixelSizeSlider, 100);

		pixelSizeLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "5 ");

		// Slider 0..100 is stored as transparency 0.0..1.0. applySettings replaces the starting
		// label text with the real percentage.
		transparencySlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 0, 100);
		transparencySlider.getModel().setValue(0);
		Components.setPreferredWidth(transparencySlider, 100);
		transparencySlider.addChangeListener(this);

		transparencyLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "100 % ");

		// 100 is the reserved "no limit" position. The ten snapped steps below it map to multiples
		// of the distance step in getDistance.
		distanceSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 0, 100);
		distanceSlider.setMajorTickSpacing(10);
		distanceSlider.setSnapToTicks(true);
		distanceSlider.getModel().setValue(100);
		distanceSlider.addChangeListener(this);
		Components.setPreferredWidth(distanceSlider, 100);

		distanceLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "xx m ");

		// 0..100 maps to a thinning level of 0..10 in applyThinning.
		thinningSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 0, 100);
		thinningSlider.getModel().setValue(0);
		thinningSlider.addChangeListener(this);
		Components.setPreferredWidth(thinningSlider, 100);

		thinningLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "10 ");

		tilingSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 0, 100);
		// The slider shows the static OPCFile.RENDER_MR_FETCH times 50, so a fetch value of 1.0
		// appears at the midpoint and 2.0 at the right end.
		tilingSlider.getModel().setValue((int) (50 * OPCFile.RENDER_MR_FETCH));
		tilingSlider.addChangeListener(this);
		Components.setPreferredWidth(tilingSlider, 100);

		tilingLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Numbers.doubleToString(OPCFile.RENDER_MR_FETCH , 2) + " ");

		String hFillText = Settings.getLanguage("ext.panorama.hud.pointcloud.fill.pointcloud", "Fill point cloud");
		// Fill checkbox. Its handler calls setFilledRendering, although updateColorControls does
		// not place it in the table.
		fillCheckBox = OrbitComponents.createCheckBox(OrbitComponents.CheckBoxStyle.Hud, hFillText, null, false);
		fillCheckBox.addActionListener(this);

		// Snapped to tens. 100 means no time filter, and lower values give windows of 1 to 10
		// seconds in applyTimeFilter.
		timeSlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Hud, 0, 100);
		timeSlider.setMajorTickSpacing(10);
		timeSlider.setSnapToTicks(true);
		timeSlider.getModel().setValue(100);
		timeSlider.addChangeListener(this);
		Components.setPreferredWidth(timeSlider, 100);

		timeLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "999 s");

		// Reset button. It is only placed on the panel when a data type is known.
		resetButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Hud, null, Settings.getLanguage("ext.panorama.hud.pointcloud.button.reset", "Set to Default"));
		resetButton.addActionListener(this);

		// Pushes the starting control values into renderParameters before any table exists.
		// updatePaletteRow then builds paletteHolder, which updateColorControls needs when it
		// fills the first row.
		applySettings();
		updatePaletteRow(1);

		// final panels
		JPanel resetPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		resetPanel.add(resetButton);

		// Every table row is five cells: label, spacer, control, spacer, value. For that reason
		// updateColorControls always adds components in groups of five.
		tablePanel = new JPanel(new TableLayout(5));
		tablePanel.setOpaque(false);

		mainPanel = OrbitComponents.createPanel(new VerticalLayout(3, 0.0f));
		mainPanel.setOpaque(false);
		// Starting size for the tallest layout, the height mode. updateColorControls resizes the
		// panel for each color mode.
		mainPanel.setPreferredSize(new Dimension(340, adjustHeight(335)));
		mainPanel.setBorder(new EmptyBorder(5, 15, 5, 15));
		mainPanel.add(tablePanel, VerticalLayout.place(0, true));
		// The reset row is only added when a data type exists, matching the 40 pixels that
		// adjustHeight removes otherwise.
		if (this.dataType != null) {
			mainPanel.add(resetPanel, VerticalLayout.place(5, true));
		}

		// create dialog
		if (this.frame != null) {
			dialog = OrbitComponents.createDialog(OrbitComponents.DialogStyle.Hud, this.frame);
			dialog.setTitle(Settings.getLanguage("ext.panorama.hud.pointcloud.title", "Point Cloud"));
			dialog.getContentPane().add(mainPanel);
			dialog.pack();
		}

		// Stores the selected color code, then builds the table rows for it through
		// updateControlStates.
		applyColorType(false);
		updateControlStates();
	}

	/**
	 * Create icon using Panel.
	 *
	 * @param panel Panel
	 *
	 * @return Icon of panel.
	 */
	private static Icon createPanelIcon(JPanel panel) {
		// Paints the panel into an image and wraps it as a static icon for a menu item.
		BufferedImage image = Components.paintToImage(panel);
		return new ImageIcon(image);
	}

	/**
	 * Adjust a panel height.
	 *
	 * @param height Height
	 *
	 * @return Height if a data type is set, otherwise height - 40.
	 */
	private int adjustHeight(int height) {
		// For example, 335 stays 335 with a data type and becomes 295 without one, the space the
		// reset row would take.
		if (dataType != null) {
			return height;
		} else {
			return height - 40;
		}
	}

    /**
     * Get selected type.
     *
     * @return Selected type.
     */
	private int getSelectedType() {
		// Assumes every combo entry is an ItemHolder holding an Integer color code, as the
		// constructor creates them.
		ItemHolder hItemHolder = (ItemHolder) colorCombo.getSelectedItem();
		return (Integer) hItemHolder.getObject();
	}

	/**
	 * Update the table by placing a row corresponding to that of
	 * the menu select.
	 *
	 * @param index Index.
     *
     */
	private void updatePaletteRow(int index) {
		// save index
		paletteIndex = index;

		// create palette holder
		if (paletteHolder == null) {
			// Created on the first call from the constructor and reused afterwards, so tablePanel
			// keeps holding the same container across rebuilds.
			paletteHolder = new JPanel(new HorizontalLayout());
			paletteHolder.setOpaque(false);
		}

		// remove all
		paletteHolder.removeAll();

		// check state of components
		int type = getSelectedType();

		// decide which component to show
		if (index == 1) {
			// The local type here is the selected color code, not the panel type field. RGB (1)
			// and classification (5) show nothing, fixed (0) shows only the color row, and the
			// other modes show either the color row or the chosen gradient plus the palette
			// button.
			if (type == 1 || type == 5) {
				// nothing
			} else if (type == 0) {
				paletteHolder.add(colorRow, HorizontalLayout.place(0, true));
			} else {
				paletteHolder.add(colorRow, HorizontalLayout.place(0, true));
				paletteHolder.add(paletteButton, HorizontalLayout.place(2, true));
			}
		} else if (index == 2) {
			if (type == 1 || type == 5) {
				// nothing
			} else if (type == 0) {
				paletteHolder.add(colorRow, HorizontalLayout.place(0, true));
			} else {
				paletteHolder.add(basicPaletteComponent, HorizontalLayout.place(0, true));
				paletteHolder.add(paletteButton, HorizontalLayout.place(2, true));
			}
		} else if (index == 3) {
			if (type == 1 || type == 5) {
				// nothing
			} else if (type == 0) {
				paletteHolder.add(colorRow, HorizontalLayout.place(0, true));
			} else {
				paletteHolder.add(altitudePaletteComponent, HorizontalLayout.place(0, true));
				paletteHolder.add(paletteButton, HorizontalLayout.place(2, true));
			}
		} else if (index == 4) {
			if (type == 1 || type == 5) {
				// nothing
			} else if (type == 0) {
				paletteHolder.add(colorRow, HorizontalLayout.place(0, true));
			} else {
				paletteHolder.add(orbitPaletteComponent, HorizontalLayout.place(0, true));
				paletteHolder.add(paletteButton, HorizontalLayout.place(2, true));
			}
		} else if (index == 5) {
			if (type == 1 || type == 5) {
				// nothing
			} else if (type == 0) {
				paletteHolder.add(colorRow, HorizontalLayout.place(0, true));
			} else {
				paletteHolder.add(softPaletteComponent, HorizontalLayout.place(0, true));
				paletteHolder.add(paletteButton, HorizontalLayout.place(2, true));
			}
		} else if (index == 6) {
			if (type == 1 || type == 5) {
				// nothing
			} else if (type == 0) {
				paletteHolder.add(colorRow, HorizontalLayout.place(0, true));
			} else {
				paletteHolder.add(greyPaletteComponent, HorizontalLayout.place(0, true));
				paletteHolder.add(paletteButton, HorizontalLayout.place(2, true));
			}
		} else {
			// Any index outside 1..6 shows only the palette button, so a palette can still be
			// picked.
			paletteHolder.add(paletteButton, HorizontalLayout.place(0, true));
		}

		// Children were swapped, so the holder has to be laid out again. applyPalette then stores
		// the matching ColorPosition array and notifies the layer.
		paletteHolder.revalidate();
		paletteHolder.repaint();

		// apply
		applyPalette(true);
	}

	/**
	 * Get Palette.
	 *
	 * @param name Name of palette.
	 * @param defaultPalette Default Palette
	 *
	 * @return Palette.
	 */
	public static ColorPosition[] getPalette(String name, ColorPosition[] defaultPalette) {
		// Delegates to ElevationStyle, passing the caller's default palette along.
		return ElevationStyle.getPalette(name, defaultPalette);
	}

	/**
	 * Get name of palette.
	 *
	 * @param p Palette
	 *
	 * @return Name of palette.
	 */
	public static String getPaletteName(ColorPosition[] p) {
		// Delegates to ElevationStyle.
		return ElevationStyle.getPaletteName(p);
	}

	/**
	 * Get Color type Label.
	 *
	 * @param colorType Color Type
	 *
	 * @return Label of Color Type.
	 */
	public static String getLabelColorType(int colorType) {
		// Uses the same codes and language keys as the combo entries. Codes outside 0..5 return
		// null.
		String hString = null;
		if (colorType == 3) {
			hString = Settings.getLanguage("ext.panorama.hud.pointcloud.color.height", "Height");
		} else if (colorType == 4) {
			hString = Settings.getLanguage("ext.panorama.hud.pointcloud.color.distance", "Distance");
		} else if (colorType == 2) {
			hString = Settings.getLanguage("ext.panorama.hud.pointcloud.color.intensity", "Intensity");
		} else if (colorType == 1) {
			hString = Settings.getLanguage("ext.panorama.hud.pointcloud.color.rgb", "RGB");
		} else if (colorType == 5) {
			hString = Settings.getLanguage("ext.panorama.hud.pointcloud.color.classification", "Classification");
		} else if (colorType == 0) {
			hString = Settings.getLanguage("ext.panorama.hud.pointcloud.color.fixed", "Fixed");
		}
		return hString;
	}

	/**
	 * Update the color selection components.
	 *
	 * @param colorType Color type.
     *
     */
	private void updateColorControls(int colorType) {
		// Rebuilds the whole table for the given color code. Shared controls such as sliders move
		// between rebuilds instead of being recreated, so they keep their values.
		tablePanel.removeAll();

		// select color
		tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.pointcloud.color", "Pixel Color")));
		tablePanel.add(new JLabel("  "));
		tablePanel.add(colorCombo);
		tablePanel.add(new JLabel("  "));
		tablePanel.add(paletteHolder);

		// modulate by intensity checkbox
		if (type != TYPE_OLG && colorType != 2) {
			tablePanel.add(new JLabel("  "));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(intensityCheckBox);
			tablePanel.add(new JLabel("  "));
			tablePanel.add(new JLabel("  "));
		}

		// modulate by distance checkbox
		if (type != TYPE_OLG && colorType != 4) {
			tablePanel.add(new JLabel("  "));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(distanceCheckBox);
			tablePanel.add(new JLabel("  "));
			tablePanel.add(new JLabel("  "));
		}

		// OLG panels get no brightness or range rows, only the pixel size row below. The dialog is
		// re-packed to the new preferred size.
		if (type == TYPE_OLG) {
			mainPanel.setPreferredSize(new Dimension(300, adjustHeight(100)));
			if (dialog != null) {
				dialog.pack();
			}
		} else if (colorType == 1) {
			// add brightness control
			tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.pointcloud.brightness", "Brightness")));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(brightnessSlider);
			tablePanel.add(new JLabel("  "));
			tablePanel.add(brightnessLabel);
			mainPanel.setPreferredSize(new Dimension(300, adjustHeight(245)));
			if (dialog != null) {
				dialog.pack();
			}
		}else if (colorType == 5) {
			// add brightness control
			tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.pointcloud.brightness", "Brightness")));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(brightnessSlider);
			tablePanel.add(new JLabel("  "));
			tablePanel.add(brightnessLabel);
			mainPanel.setPreferredSize(new Dimension(300, adjustHeight(245)));
			if (dialog != null) {
				dialog.pack();
			}
		} else if (colorType == 3 || colorType == 4) {
			// add fixed range control
			tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.pointcloud.range", "Range")));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(visibleRangeButton);
			tablePanel.add(new JLabel("  "));
			tablePanel.add(new JLabel("  "));
			if (colorType == 3) {
				tablePanel.add(new JLabel("  "));
				tablePanel.add(new JLabel("  "));
				tablePanel.add(globalRangeButton);
				tablePanel.add(new JLabel("  "));
				tablePanel.add(new JLabel("  "));
				tablePanel.add(new JLabel("  "));
				tablePanel.add(new JLabel("  "));
				tablePanel.add(rangeSlider);
				tablePanel.add(new JLabel("  "));
				tablePanel.add(rangePanel);
			}
			tablePanel.add(new JLabel("  "));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(fixedRangeButton);
			tablePanel.add(new JLabel("  "));
			tablePanel.add(fixedRangePanel);
			if (colorType == 3) {
				mainPanel.setPreferredSize(new Dimension(340, adjustHeight(335)));
			} else {
				mainPanel.setPreferredSize(new Dimension(340, adjustHeight(265)));
			}
			if (dialog != null) {
				dialog.pack();
			}
		} else if (colorType == 2) {
			// add fixed range control
			tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.pointcloud.range", "Range")));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(visibleRangeButton);
			tablePanel.add(new JLabel("  "));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(globalRangeButton);
			tablePanel.add(new JLabel("  "));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(rangeSlider);
			tablePanel.add(new JLabel("  "));
			tablePanel.add(rangePanel);
			mainPanel.setPreferredSize(new Dimension(340, adjustHeight(275)));
			if (dialog != null) {
				dialog.pack();
			}
		} else {
			mainPanel.setPreferredSize(new Dimension(300, adjustHeight(225)));
			if (dialog != null) {
				dialog.pack();
			}
		}
		// pixel size
		tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.pointcloud.pixelsize", "Pixelsize")));
		tablePanel.add(new JLabel("  "));
		tablePanel.add(pixelSizeSlider);
		tablePanel.add(new JLabel("  "));
		tablePanel.add(pixelSizeLabel);

		// no further controls for TYPE_OLG
		if (type != TYPE_OLG) {
			tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.pointcloud.transparency", "Transparency")));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(transparencySlider);
			tablePanel.add(new JLabel("  "));
			tablePanel.add(transparencyLabel); // hidden if (type == TYPE_OLG)

			if (distanceEnabled) {
				tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.pointcloud.distance", "View Depth")));
				tablePanel.add(new JLabel("  "));
				tablePanel.add(distanceSlider);
				tablePanel.add(new JLabel("  "));
				tablePanel.add(distanceLabel);
			}
			if (timeEnabled) {
				tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.pointcloud.time.filter", "Time")));
				tablePanel.add(new JLabel("  "));
				tablePanel.add(timeSlider);
				tablePanel.add(new JLabel("  "));
				tablePanel.add(timeLabel);
			}

			tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.pointcloud.thinning", "Thinning")));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(thinningSlider);
			tablePanel.add(new JLabel("  "));
			tablePanel.add(thinningLabel);

			tablePanel.add(OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.pointcloud.mr.fetch", "Tiling")));
			tablePanel.add(new JLabel("  "));
			tablePanel.add(tilingSlider);
			tablePanel.add(new JLabel("  "));
			tablePanel.add(tilingLabel);

		}

		// Validate is needed because components were removed and re-added after the panel was
		// shown.
		tablePanel.validate();
		tablePanel.repaint();
	}

    /**
     * Set point cloud legend file.
     *
     * @param legendFile Legend File
     *
     * @return True if parameters were loaded from the file, otherwise false.
     */
	public final boolean setUserPointCloudLegendFile(String legendFile) {
		// The path is stored even when nothing can be read, so later saveLegend calls still write
		// there. The loaded values are copied into the existing renderParameters instance, and the
		// controls are only updated by a later refreshComponents.
		this.legendFile = legendFile;
		RenderParameters params = readRenderParameters(legendFile);
		if (params != null) {
			renderParameters.setParameters(params.copy());
			return true;
		}
		return false;
	}

	/**
	 * Refresh point cloud components.
	 *
     */
	public final void refreshComponents() {
		// The setters below fire the slider listeners. stateChanged then runs the matching apply
		// method, which writes the slider's value back and notifies the layer, while saveLegend is
		// skipped because of this flag.
		updatingComponents = true;

		// colors
		fixedColorButton.setColor(new Color(renderParameters.getFixedColor()));
		color2Button.setColor(new Color(renderParameters.getColor2()));

		// Looks up the combo entry whose object equals the stored color code. If the panel has no
		// such entry, for example distance in an OLG panel, the selection is left unchanged.
		int index = Components.findItemHolder(colorCombo.getModel(), false, new Integer(renderParameters.getColorType()));
		if (index >= 0) {
			updatingColorType = true;
			colorCombo.setSelectedIndex(index);
			updatingColorType = false;
		}
		// Rebuilds the table for the selected color code before the palette row and range are set
		// up below.
		updateControlStates();

		// Palettes are recognised by reference to the five shared constants. Any other array,
		// including null, falls back to index 1, which applyPalette then stores as null positions.
		ColorPosition[] p = renderParameters.getColorPositions();
		if (p == COLOR_PALETTE_BASIC) {
			updatePaletteRow(2);
		} else if (p == COLOR_PALETTE_ALTITUDE) {
			updatePaletteRow(3);
		} else if (p == COLOR_PALETTE_ORBIT) {
			updatePaletteRow(4);
		} else if (p == COLOR_PALETTE_SOFT) {
			updatePaletteRow(5);
		} else if (p == COLOR_PALETTE_GREY) {
			updatePaletteRow(6);
		} else {
			updatePaletteRow(1);
		}
		// Re-reads range bounds for the newly selected color code and radio button.
		updateGlobalRange();

		// pixel size
		pixelSizeSlider.setValue((int) (100.0 * ((renderParameters.getPixelSize() - 1.0) / 4.0)));
		pixelSizeLabel.setText("" + renderParameters.getPixelSize());

		// alpha
		transparencySlider.setValue((int) (100 * renderParameters.getTransparency()));
		transparencyLabel.setText(transparencySlider.getValue() + " %");

		// distance
		if (renderParameters.getDistance() == 0) {
			distanceSlider.setValue(100);
			distanceLabel.setText("\u221E");
		} else {
			// The rounded distance is clamped to [step, 10 * step], then converted with integer
			// division. For step 10 and distance 50: value (50 - 10) / 10 = 4, slider 40, which
			// getDistance maps back to 40 / 10 * 10 + 10 = 50.
			int distance = (int) Math.round(renderParameters.getDistance());

			int step = renderParameters.getDistanceStep();
			int maxDistance = step * 10;
			if (distance < step) {
				distance = step;
			}
			else if (distance > maxDistance) {
				distance = maxDistance;
			}

			int value = (distance - step) / step;
			distanceSlider.setValue(value * 10);
			distanceLabel.setText(distance + " m");
		}

		// thinning
		thinningSlider.setValue((int) (100 * (renderParameters.getThinning() / 10.0)));
		thinningLabel.setText("" + renderParameters.getThinning());

		// brightness
		brightnessSlider.setValue((int) (100.0 * ((renderParameters.getGammaCorrection() - 1.6f) / -1.25f)));
		brightnessLabel.setText("" + Math.round(brightnessSlider.getValue()));

		// fixed range and offset control
		if (renderParameters.getFixedRange() > 0d) {
			fixedRangeButton.setSelected(true);
			fixedRangeField.setText("" + renderParameters.getFixedRange());
			fixedOffsetSlider.setValue((int) (100 * renderParameters.getFixedOffset()));
		} else {
			// Without a fixed range, the stored global flag picks global or visible. The fixed
			// field is cleared and the offset centred.
			if (renderParameters.isGlobalRange()) {
				globalRangeButton.setSelected(true);
			} else {
				visibleRangeButton.setSelected(true);
			}
			fixedRangeField.setText("");
			fixedOffsetSlider.setValue(50);
		}

		// modulation
        intensityCheckBox.setSelected(renderParameters.getIntensityModulation());
		distanceCheckBox.setSelected(renderParameters.getDistanceModulation());

		// time filter
		timeSlider.setValue(100);
		if (renderParameters.hasTimeFilter()) {
			int timeFilterSize = Math.round(renderParameters.getTimeFilterSize());
			if (timeFilterSize <= 0) {
				timeFilterSize = 1;
			} else if (timeFilterSize > 10) {
				timeFilterSize = 10;
			}
			timeSlider.setValue((timeFilterSize - 1) * 10);
			timeLabel.setText(timeFilterSize + " s");
		}

		// tiling
		final double renderMRFetchDefaultValue = 0.5;
		OPCFile.RENDER_MR_FETCH = renderMRFetchDefaultValue;
		tilingSlider.getModel().setValue((int) (50.0 * OPCFile.RENDER_MR_FETCH));
		tilingLabel.setText("" + Numbers.doubleToString(OPCFile.RENDER_MR_FETCH, 2));

		// end
		updatingComponents = false;
	}

    /**
     * Set Dataset name.
     *
     * @param dataSetName Dataset name.
     *
     */
	public final void setDataSetName(String dataSetName) {
		// Bounds the range slider for the new data set first, then decides whether the time slider
		// can be used.
		this.dataSetName = dataSetName;
		updateGlobalRange();

		try {
			// Disabled first, so it stays disabled unless an OPC file with a positive version is
			// found whose reader lists the GPS time attribute. Any exception is logged and leaves
			// it disabled.
			timeSlider.setEnabled(false);
			int version = OPCFile.getVersion(this.dataSetName);
			if (version > 0) {
				PointCloudReaderMR r = (PointCloudReaderMR) OPCFile.createReader(this.dataSetName);
				PointAttribute[] pointAttributes = r.getPointAttributes();
				String timeAttributeName = StandardAttributes.GPS_TIME.getName();
				int index = PointAttribute.indexOfName(pointAttributes, timeAttributeName);
				if (index >= 0) {
					timeSlider.setEnabled(true);
				}
			}
		} catch (Exception e) {
			Message.printError("PointCloudLayerControlPanel", e, "Error while set time slider");
		}
	}

    /**
     * Save Point Cloud legend file.
     */
	private void saveLegend() {
		// Skipped while controls are being filled programmatically. Otherwise renderParameters is
		// written to legendFile through PointCloudStyle.
		if (updatingComponents) {
			return;
		}
		PointCloudStyle.saveLegend(legendFile, renderParameters);
	}

	/**
	 * Apply settings of points cloud.
	 *
     */
	public final void applySettings() {
		// Copies every control's current value into renderParameters without notifying the layer.
		// The range branch follows the selected radio button, and the fixed offset is applied only
		// in fixed mode.
		applyColorType(false);
		applyFixedColor(false);
		applyColor2(false);
		applyPixelSize(false);
		applyTransparency(false);
		applyDistance(false);
		applyThinning(false);
		applyGamma(false);

		if (this.fixedRangeButton.isSelected()) {
			applyFixedRange(false);
			applyFixedOffset(false);
		} else if (this.globalRangeButton.isSelected()) {
			applyGlobalRange(false);
		} else {
			applyVisibleRange(false);
		}

		applyIntensityModulation(false);
		applyTimeFilter(false);
	}

	/**
	 * Get Panel.
	 *
	 * @return Panel
	 */
	public final JPanel getPanel() {
		// The embeddable panel. It is the dialog's content when a frame was given.
		return this.mainPanel;
	}

	/**
	 * Get Dialog.
	 *
	 * @return Dialog.
	 */
	public final JDialog getDialog() {
		return dialog;
	}

	/**
	 * Check dialog is visible or not.
	 *
	 * @return True if dialog is visible otherwise false.
	 */
	public final boolean isVisible() {
		// Without a dialog, always reports not visible.
		if (dialog != null) {
			return dialog.isVisible();
		} else {
			return false;
		}
	}

	/**
	 * Set visibility of Dialog.
	 *
	 * @param visible True if dialog visible otherwise false.
	 */
	public final void setVisible(boolean visible) {
		if (dialog != null) {
			dialog.setVisible(visible);
		}
	}

	/**
	 * Set Layer Use Context.
	 *
	 * @param layer Layer
	 * @param layerUseContext Layer Use Context
	 * @param photoMode True for photo mode otherwise false.
	 */
	public final void setLayerUseContext(Layer layer, LayerUseContext layerUseContext, boolean photoMode) {
		// Until this is called, fireLayerChanged does nothing. The layer may be null, as in
		// createForDataSet.
		this.layer = layer;
		useContext = layerUseContext;
		this.photoMode = photoMode;
	}

	/**
	 * Fire Layer.
	 *
     */
	private void fireLayerChanged() {
		// Changes are only pushed out once a use context has been set.
		if (useContext == null) {
			return;
		}
		useContext.changedLayer(layer);
	}

	/**
	 * Apply Color Type.
	 *
	 * @param updateRendering True if rendering update otherwise false.
     *
     */
	private void applyColorType(boolean updateRendering) {
		// Stores the selected combo code without touching any other parameter.
		int selectedType = getSelectedType();
		renderParameters.setColorType(selectedType);
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Update Controls.
	 *
     */
	private void updateControlStates() {
		// state1 governs the first color button and state2 the second. RGB and classification hide
		// both, fixed color hides only the second, and height, distance and intensity show both.
		int selectedType = getSelectedType();

		boolean state1 = true;
		boolean state2 = true;
		if (selectedType == 5) {
			state1 = false;
			state2 = false;
		}
		if (selectedType == 1) {
			state1 = false;
			state2 = false;
		}
		if (selectedType == 0) {
			state2 = false;
		}

		// In distance mode the distance modulation is switched off. A stored global range is
		// replaced by the visible range, because the distance table has no global option.
		// setSelected fires no event, so applyVisibleRange is called directly.
		if (selectedType == 4) {
			distanceCheckBox.setSelected(false);
			applyDistanceModulation(false);
			if (renderParameters.isGlobalRange()) {
				visibleRangeButton.setSelected(true);
				applyVisibleRange(true);
			}
		}

		// In intensity mode, reflection modulation is switched off.
		if (selectedType == 2) {
			intensityCheckBox.setSelected(false);
			applyIntensityModulation(false);
		}

		fixedColorButton.getComponent().setEnabled(state1);
		fixedColorButton.getComponent().setVisible(state1);

		color2Button.getComponent().setEnabled(state2);
		color2Button.getComponent().setVisible(state2);

		// The table is rebuilt last, so it reflects the button states set above.
		updateColorControls(selectedType);
	}

	/**
	 * Apply Fixed Color.
	 *
	 * @param updateRendering True if rendering update otherwise false.
     *
     */
	private void applyFixedColor(boolean updateRendering) {
		// Stores the color as its packed RGB int, alpha included, since Color.getRGB returns ARGB.
		Color c = fixedColorButton.getColor();
		renderParameters.setFixedColor(c.getRGB());
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Apply Color2.
	 *
	 * @param updateRendering True if rendering update otherwise false.
     *
     */
	private void applyColor2(boolean updateRendering) {
		// Same as the fixed color, for the second color.
		Color c = color2Button.getColor();
		renderParameters.setColor2(c.getRGB());
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Apply Palette.
	 *
	 * @param updateRendering True if rendering update otherwise false.
     *
     */
	private void applyPalette(boolean updateRendering) {
		// Index 1, and any index outside 2..6, stores null color positions. This method notifies
		// the layer on every call, whatever updateRendering says.
		ColorPosition[] p = null;
		if (paletteIndex == 2) {
			p = COLOR_PALETTE_BASIC;
		} else if (paletteIndex == 3) {
			p = COLOR_PALETTE_ALTITUDE;
		} else if (paletteIndex == 4) {
			p = COLOR_PALETTE_ORBIT;
		} else if (paletteIndex == 5) {
			p = COLOR_PALETTE_SOFT;
		} else if (paletteIndex == 6) {
			p = COLOR_PALETTE_GREY;
		}

		renderParameters.setColorPositions(p);
		fireLayerChanged();
	}

    /**
     * Apply Pixel Size.
     *
     * @param updateRendering True if rendering update otherwise false.
     *
     */
	private void applyPixelSize(boolean updateRendering) {
		// Slider 0..100 maps to 1..5 and is rounded. For example, 75 gives 1 + 0.75 * 4 = 4, and
		// an unsnapped 60 gives 3.4, rounded to 3.
		double val = 1 + pixelSizeSlider.getModel().getValue() / 100.0 * 4.0;
		int i = (int) Math.round(val);
		this.pixelSizeLabel.setText(i + "");
		renderParameters.setPixelSize(i);
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Apply transparency.
	 *
	 * @param updateRendering True if rendering update otherwise false.
     *
     */
	private void applyTransparency(boolean updateRendering) {
		// Slider 40 stores 0.4 and shows "40 %".
		int value = transparencySlider.getModel().getValue();
		double transparency = value / 100.0;
		transparencyLabel.setText(value + " %");
		renderParameters.setTransparency(transparency);
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Get Distance.
	 *
	 * @return Distance.
	 */
	public final double getDistance() {
		// Uses integer division, so only whole tens count. With step 10, slider 0 gives 10 m, 90
		// gives 100 m, and 100 gives 0, meaning no limit.
		int value = distanceSlider.getModel().getValue();
		int step = renderParameters.getDistanceStep();
		double distance = 0;
		if (value == 100) {
			distance = 0.0;
		} else {
			distance = value / 10 * step + step;
		}
		return distance;
	}

	/**
	 * Apply Distance.
	 *
	 * @param updateRendering True if rendering update otherwise false.
     *
     */
	private void applyDistance(boolean updateRendering) {
		// Label and stored distance are always set together. 0 is shown as the infinity sign.
		double distance = getDistance();
		int distanceInt = (int) Math.round(distance);
		if (distance == 0.0) {
			distanceLabel.setText("\u221E");
		} else {
			distanceLabel.setText(distanceInt + " m");
		}
		renderParameters.setDistance(distance);
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Apply Thinning.
	 *
	 * @param updateRendering True if rendering update otherwise false.
     *
     */
	private void applyThinning(boolean updateRendering) {
		// Slider 0..100 maps to 0..10 and is rounded, so 37 gives 3.7, rounded to 4.
		int value = thinningSlider.getModel().getValue();
		double thinning = 10 * (value / 100.0);
		int i = (int) Math.round(thinning);
		thinningLabel.setText("" + i);
		renderParameters.setThinning(i);
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Apply Gamma.
	 *
	 * @param updateRendering True if rendering update otherwise false.
	 */
	private void applyGamma(boolean updateRendering) {
		// map between 1.6 and 0.35
		float gammaCorrection = 1.6f + ((1.6f - 0.35f) * -1) * (brightnessSlider.getValue() / 100.0f);
		// The label shows the slider value, not the gamma. Slider 0 gives 1.6, 100 gives 0.35, and
		// 80 gives 1.6 - 1.25 * 0.8 = 0.6.
		brightnessLabel.setText("" + Math.round(brightnessSlider.getValue()));
		renderParameters.setGammaCorrection(gammaCorrection);
		if (updateRendering) {
			fireLayerChanged();
		}
	}

    /**
     * Apply Time Filter.
     *
     * @param updateRendering True if rendering update otherwise false.
     */
	private void applyTimeFilter(boolean updateRendering) {
		// 100 clears the filter. Other values give 1 + value / 10 seconds with integer division,
		// so 0 gives 1 s and 90 gives 10 s.
		int value = timeSlider.getModel().getValue();
		if (value == 100) {
			renderParameters.clearTimeFilter();
			timeLabel.setText("\u221E");
		} else {
			int time = 1 + (value / 10);
			renderParameters.setTimeFilterSize(time);
			timeLabel.setText(time + " s");
		}
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Apply Static Range.
	 *
	 * @param updateRendering True if rendering update otherwise false.
     *
     */
	private void applyStaticRange(boolean updateRendering) {
		// Both static-range flags are cleared first. Afterwards at most one is set, and only when
		// global range is selected with height or intensity coloring.
		renderParameters.setFixedStaticHeightRange(false);
		renderParameters.setFixedStaticIntensityRange(false);

		if (globalRangeButton.isSelected()) {
			int selectedType = getSelectedType();
			// Height keeps decimals in the fields, while intensity shows the bounds as whole
			// numbers. Both take the slider's integer thumb positions as the new bounds.
			if (selectedType == 3) {
				lowerValue = rangeSlider.getValue();
				upperValue = rangeSlider.getUpperValue();
				renderParameters.setFixedStaticHeightRange(true);
				renderParameters.setStaticHeightRange(lowerValue, upperValue);
				minValueField.setText("" + lowerValue);
				maxValueField.setText("" + upperValue);
			} else if (selectedType == 2) {
				lowerValue = rangeSlider.getValue();
				upperValue = rangeSlider.getUpperValue();
				renderParameters.setFixedStaticIntensityRange(true);
				renderParameters.setStaticIntensityRange(lowerValue, upperValue);
				minValueField.setText("" + (int) lowerValue);
				maxValueField.setText("" + (int) upperValue);
			}
		}
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Apply changes in all sliders.
	 *
	 * @param e Change Event.
	 */
	@Override
	public final void stateChanged(ChangeEvent e) {
		// While a thumb is dragged, parameters update without notifying the layer or saving. On
		// release the layer is notified and the legend saved, for every slider.
		if (updatingRange) {
			return;
		}
		if (e.getSource() == pixelSizeSlider) {
			boolean adjusting = pixelSizeSlider.getValueIsAdjusting();
			applyPixelSize(!adjusting);
			if (!adjusting) {
				saveLegend();
			}
		} else if (e.getSource() == transparencySlider) {
			boolean adjusting = transparencySlider.getValueIsAdjusting();
			applyTransparency(!adjusting);
			if (!adjusting) {
				saveLegend();
			}
		} else if (e.getSource() == distanceSlider) {
			// The distance drag state is passed to renderParameters as well, true while adjusting
			// and false on release.
			boolean adjusting = distanceSlider.getValueIsAdjusting();
			if (!adjusting) {
				renderParameters.setStateChangedDistance(false);
			} else {
				renderParameters.setStateChangedDistance(true);
			}
			applyDistance(!adjusting);
			if (!adjusting) {
				saveLegend();
			}
		} else if (e.getSource() == thinningSlider) {
			boolean adjusting = thinningSlider.getValueIsAdjusting();
			applyThinning(!adjusting);
			if (!adjusting) {
				saveLegend();
			}
		} else if (e.getSource() == tilingSlider) {
			// Tiling writes straight into the static OPCFile.RENDER_MR_FETCH, with no apply
			// method. Slider 0 gives 0.01 rather than 0, 25 gives 0.5, and 100 gives 2.0.
			boolean adjusting = tilingSlider.getValueIsAdjusting();
			boolean fire = !adjusting;
			int value = tilingSlider.getModel().getValue();
			if (value == 0) {
				OPCFile.RENDER_MR_FETCH = 0.01;
			} else {
				OPCFile.RENDER_MR_FETCH = value / 50.0;
			}
			tilingLabel.setText("" + Numbers.doubleToString(OPCFile.RENDER_MR_FETCH , 2));
			if (fire) {
				fireLayerChanged();
			}
			if (!adjusting) {
				saveLegend();
			}
		} else if (e.getSource() == brightnessSlider) {
			boolean adjusting = brightnessSlider.getValueIsAdjusting();
			applyGamma(!adjusting);
			if (!adjusting) {
				saveLegend();
			}
		} else if (e.getSource() == fixedOffsetSlider) {
			boolean adjusting = fixedOffsetSlider.getValueIsAdjusting();
			applyFixedOffset(!adjusting);
			if (!adjusting) {
				saveLegend();
			}
		} else if (e.getSource() == timeSlider) {
			boolean adjusting = timeSlider.getValueIsAdjusting();
			applyTimeFilter(!adjusting);
			if (!adjusting) {
				saveLegend();
			}
		} else if (e.getSource() == rangeSlider) {
			boolean adjusting = rangeSlider.getValueIsAdjusting();
			applyStaticRange(!adjusting);
			if (!adjusting) {
				saveLegend();
			}
		}
	}

	/**
	 * Update Global Range.
	 *
     */
	private void updateGlobalRange() {
		// The slider is disabled first and re-enabled only for global range with height or
		// intensity. In every other case only applyStaticRange at the end runs.
		try {
			this.rangeSlider.setEnabled(false);
			if (globalRangeButton.isSelected()) {
				lowerValue = 0;
				upperValue = 0;
				double minValue = 0;
				double maxValue = 0;
				int selectedType = getSelectedType();
				// The height range comes from the data set's Z bounds, read through a freshly
				// opened Orbit client, which is closed again after reading.
				if (selectedType == 3) {
					rangeSlider.setEnabled(true);
					PointCloudLayer.Range staticRange = renderParameters.getStaticHeightRange();

					// data set
					I_OrbitClient client = OrbitClientFactory.create();
					client.open();
					I_DataSet dataSet = client.openDataSet(this.dataSetName);
					SpatialBounds bounds = dataSet.getBounds();
					minValue = bounds.getMinZ();
					maxValue = bounds.getMaxZ();
					dataSet.close();
					client.close();

					lowerValue = minValue;
					// A stored bound of exactly 0 is treated as unset and replaced by the data
					// extreme.
					if (staticRange != null && staticRange.getMin() != 0.0) {
						lowerValue = staticRange.getMin();
					}
					upperValue = maxValue;
					if (staticRange != null && staticRange.getMax() != 0.0) {
						upperValue = staticRange.getMax();
					}
				} else if (selectedType == 2) {
					rangeSlider.setEnabled(true);
					PointCloudLayer.Range staticRange = renderParameters.getStaticIntensityRange();

					// The intensity range needs an OPC file with a positive version. Its minimum
					// and maximum come from the reader's extremes for the intensity attribute.
					// Stored non-zero bounds override them as for height.
					int version = OPCFile.getVersion(this.dataSetName);
					if (version > 0) {
						PointCloudReaderMR r = (PointCloudReaderMR) OPCFile.createReader(this.dataSetName);
						PointAttribute[] pointAttributes = r.getPointAttributes();
						String intensityAttributeName = StandardAttributes.INTENSITY.getName();
						int idx = PointAttribute.indexOfName(pointAttributes, intensityAttributeName);
						PointAttribute iAtt = r.getPointAttributes()[idx];
						AttributeValue min = r.getMinAttributeValue(iAtt);
						minValue = min.getInt2();
						AttributeValue max = r.getMaxAttributeValue(iAtt);
						maxValue = max.getInt2();
						lowerValue = minValue;
						upperValue = maxValue;
					}

					if (staticRange != null && staticRange.getMin() != 0) {
						lowerValue = staticRange.getMin();
					}
					if (staticRange != null && staticRange.getMax() != 0) {
						upperValue = staticRange.getMax();
					}
				}

				// set slider values
				Message.print("PointCloudLayerControlPanel", "Slider minimum :     " + minValue);
				Message.print("PointCloudLayerControlPanel", "Slider maximum :     " + maxValue);
				Message.print("PointCloudLayerControlPanel", "Slider value :       " + lowerValue);
				Message.print("PointCloudLayerControlPanel", "Slider upper value : " + upperValue);

				// Each setter below fires a change event. The guard keeps stateChanged from
				// applying half-set ranges. For example, Z bounds 120.4..310.7 with nothing stored
				// give minimum 120, maximum 311, upper 310 and lower 120.
				updatingRange = true;
				rangeSlider.setMinimum((int) Math.floor(minValue));
				rangeSlider.setMaximum((int) Math.ceil(maxValue));
				rangeSlider.setUpperValue((int) upperValue);
				rangeSlider.setValue((int) lowerValue);
				updatingRange = false;
			}
			// Runs whether or not global range is selected, so switching away from global clears
			// both static-range flags, and it notifies the layer.
			applyStaticRange(true);
		} catch (Exception e) {
			Message.printError("PointCloudLayerControlPanel", e, "Error while set global range slider");
		}
	}

    /**
     * Apply Global Range.
     *
     * @param updateRendering True if rendering update otherwise false.
     */
	private void applyGlobalRange(boolean updateRendering) {
		// Range bounds are recomputed first. A fixed range of 0 marks the mode as not fixed, which
		// refreshComponents relies on when it picks the radio button.
		updateGlobalRange();
		renderParameters.setFixedRange(0.0d);
		renderParameters.setGlobalRange(true);
		if (updateRendering) {
			fireLayerChanged();
		}
	}

    /**
     * Apply Visible Range.
     *
     * @param updateRendering True if rendering update otherwise false.
     */
	private void applyVisibleRange(boolean updateRendering) {
		// Same as the global mode, but with the global flag off.
		updateGlobalRange();
		renderParameters.setFixedRange(0.0d);
		renderParameters.setGlobalRange(false);
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Apply Fixed Range.
	 *
	 * @param updateRendering True if rendering update otherwise false.
	 */
	private void applyFixedRange(boolean updateRendering) {
		// The typed range is parsed with 0 as the fallback. A stored 0 is read back by
		// refreshComponents as "not fixed".
		updateGlobalRange();
		double fixedRange = Numbers.getDouble(fixedRangeField.getText(), 0d);
		renderParameters.setFixedRange(fixedRange);
		renderParameters.setGlobalRange(false);
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Apply Fixed Offset.
	 *
	 * @param updateRendering True if rendering update otherwise false.
     *
     */
	private void applyFixedOffset(boolean updateRendering) {
		// Slider 50 stores an offset of 0.5.
		double fixedOffset = fixedOffsetSlider.getValue() / 100.0;
		renderParameters.setFixedOffset(fixedOffset);
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Apply Intensity Modulation.
	 *
	 * @param updateRendering True if rendering update otherwise false.
     *
     */
	private void applyIntensityModulation(boolean updateRendering) {
		// Mirrors the checkbox into renderParameters. updateControlStates also calls this after
		// forcing the box off.
		boolean b = intensityCheckBox.isSelected();
		renderParameters.setIntensityModulation(b);
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Apply Distance Modulation.
	 *
	 * @param updateRendering True if rendering update otherwise false.
     *
     */
	private void applyDistanceModulation(boolean updateRendering) {
		boolean b = distanceCheckBox.isSelected();
		renderParameters.setDistanceModulation(b);
		if (updateRendering) {
			fireLayerChanged();
		}
	}

	/**
	 * Get Distance Step.
	 *
	 * @return Distance Step.
     */
	public final int getDistanceStep() {
		// The step is kept in renderParameters. getDistance and refreshComponents scale the
		// distance slider by it.
		return renderParameters.getDistanceStep();
	}

	/**
	 * Set Distance Step.
	 *
	 * @param distanceStep Distance step
	 */
	public final void setDistanceStep(int distanceStep) {
		// Re-applies the distance at once, so the label and stored distance follow the new step
		// for the same slider position, and the layer is notified.
		renderParameters.setDistanceStep(distanceStep);
		applyDistance(true);
	}

	/**
	 * Perform Action of point cloud.
	 *
	 * @param e Event
     *
     */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Programmatic combo selections are ignored here, so only user choices reach the branches
		// below.
		if (updatingColorType) {
			return;
		}
		// Order matters: store the code, rebuild the table for it, re-show the current palette for
		// the new mode, recompute the range bounds, then save.
		if (e.getSource() == colorCombo) {
			applyColorType(true);
			updateControlStates();
			updatePaletteRow(this.paletteIndex);
			updateGlobalRange();
			saveLegend();
		} else if (e.getSource() == fixedPaletteItem) {
			updatePaletteRow(1);
			saveLegend();
		} else if (e.getSource() == basicPaletteItem) {
			updatePaletteRow(2);
			saveLegend();
		} else if (e.getSource() == altitudePaletteItem) {
			updatePaletteRow(3);
			saveLegend();
		} else if (e.getSource() == orbitPaletteItem) {
			updatePaletteRow(4);
			saveLegend();
		} else if (e.getSource() == softPaletteItem) {
			updatePaletteRow(5);
			saveLegend();
		} else if (e.getSource() == greyPaletteItem) {
			updatePaletteRow(6);
			saveLegend();
		} else if (e.getSource() == globalRangeButton) {
			applyGlobalRange(true);
			saveLegend();
		} else if (e.getSource() == visibleRangeButton) {
			applyVisibleRange(true);
			saveLegend();
		} else if (e.getSource() == fixedRangeButton) {
			applyFixedRange(true);
			saveLegend();
		} else if (e.getSource() == fixedRangeField) {
			applyFixedRange(true);
			saveLegend();
		} else if (e.getSource() == minValueField) {
			boolean fireLayerChange = true;

			// The guard keeps the slider move below from reaching applyStaticRange. Text that is
			// not a number falls back to the slider minimum. A value outside [min, max] or above
			// the upper thumb is also reset to min; for example, with bounds 0..200 and upper 150,
			// typing 180 gives 0.
			updatingRange = true;
			int min = rangeSlider.getMinimum();
			int max = rangeSlider.getMaximum();
			int upper = rangeSlider.getUpperValue();
			double value = Numbers.getDouble(minValueField.getText(), min);
			if (value < min || value > max || value > upper) {
				value = min;
			}
			lowerValue = value;
			rangeSlider.setValue((int) value);

			// Repeats the static-range logic of applyStaticRange, but uses the typed double and
			// the last stored upper value instead of the slider's integer thumbs.
			renderParameters.setFixedStaticHeightRange(false);
			renderParameters.setFixedStaticIntensityRange(false);
			if (globalRangeButton.isSelected()) {
				int selectedType = getSelectedType();
				if (selectedType == 3) {
					renderParameters.setFixedStaticHeightRange(true);
					renderParameters.setStaticHeightRange(lowerValue, upperValue);
					minValueField.setText("" + lowerValue);
					maxValueField.setText("" + upperValue);
				} else if (selectedType == 2) {
					renderParameters.setFixedStaticIntensityRange(true);
					renderParameters.setStaticIntensityRange(lowerValue, upperValue);
					minValueField.setText("" + (int) lowerValue);
					maxValueField.setText("" + (int) upperValue);
				}
			}

			// Always true, so the layer is notified on Enter before the guard is released and the
			// legend saved.
			if (fireLayerChange) {
				fireLayerChanged();
			}
			updatingRange = false;
			saveLegend();
		} else if (e.getSource() == maxValueField) {
			boolean fireLayerChange = true;

			// Mirror of the lower field. Non-numbers fall back to the slider maximum, and values
			// outside [min, max] or below the lower thumb reset to max; with bounds 0..200 and
			// lower 100, typing 90 gives 200.
			updatingRange = true;
			int min = rangeSlider.getMinimum();
			int max = rangeSlider.getMaximum();
			int lower = rangeSlider.getValue();
			double value = Numbers.getDouble(maxValueField.getText(), max);
			if (value < min || value > max || value < lower) {
				value = max;
			}
			upperValue = value;
			rangeSlider.setUpperValue((int) upperValue);

			renderParameters.setFixedStaticHeightRange(false);
			renderParameters.setFixedStaticIntensityRange(false);
			if (globalRangeButton.isSelected()) {
				int selectedType = getSelectedType();
				if (selectedType == 3) {
					renderParameters.setFixedStaticHeightRange(true);
					renderParameters.setStaticHeightRange(lowerValue, upperValue);
					minValueField.setText("" + lowerValue);
					maxValueField.setText("" + upperValue);
				} else if (selectedType == 2) {
					renderParameters.setFixedStaticIntensityRange(true);
					renderParameters.setStaticIntensityRange(lowerValue, upperValue);
					minValueField.setText("" + (int) lowerValue);
					maxValueField.setText("" + (int) upperValue);
				}
			}

			if (fireLayerChange) {
				fireLayerChanged();
			}
			updatingRange = false;
			saveLegend();
		} else if (e.getSource() == intensityCheckBox) {
			applyIntensityModulation(true);
			saveLegend();
		} else if (e.getSource() == distanceCheckBox) {
			applyDistanceModulation(true);
			saveLegend();
		} else if (e.getSource() == fillCheckBox) {
			boolean fireLayerChange = true;
			renderParameters.setFilledRendering(fillCheckBox.isSelected());
			if (fireLayerChange) {
				fireLayerChanged();
			}
			saveLegend();
		} else if (e.getSource() == resetButton) {
			try {
				if (legendFile != null) {
					if (FileSystem.exists(legendFile)) {
						Files.deleteFile(new File(legendFile), false);
					}
				}

				renderParameters.setParameters(new RenderParameters());
				if (photoMode) {
					renderParameters.setColorType(3);
					renderParameters.setColorPositions(COLOR_PALETTE_BASIC);
				} else if (dataType != null && dataType.hasColor()) {
					renderParameters.setColorType(1);
				} else if (dataType != null && dataType.hasIntensity()) {
					renderParameters.setColorType(2);
					renderParameters.setColorPositions(COLOR_PALETTE_BASIC);
				} else {
					renderParameters.setColorType(0);
				}

				refreshComponents();
				fireLayerChanged();
			} catch (Exception e1) {
				Message.printError("PointCloudLayerControlPanel", e1, "Error while reset.");
			}
		}
	}

	/**
	 * Change Color button of point cloud.
	 *
	 * @param source Button
	 * @param color Color
     *
     */
	public final void colorChanged(OColorButton source, Color color) {
		// Each button's color goes into renderParameters, notifies the layer and is saved.
		if (source == fixedColorButton) {
			applyFixedColor(true);
			saveLegend();
		} else if (source == color2Button) {
			applyColor2(true);
			saveLegend();
		}
	}

	/**
	 * Click Mouse to Panel menu of palette.
	 *
	 * @param e Mouse Event
     *
     */
	@Override
	public final void mouseClicked(MouseEvent e) {
		// Opens the palette menu at an offset relative to the arrow button.
		if (e.getComponent() == paletteButton) {
			int offsetX = -60;
			int offsetY = 22;
			paletteMenu.show(e.getComponent(), offsetX, offsetY);
		}
	}

	/**
	 * Mouse Entered to panel of palette button.
	 *
	 * @param event Mouse Event
	 */
	@Override
	public final void mouseEntered(MouseEvent event) {
	}

	/**
	 * Mouse Exited from panel of palette button.
	 *
	 * @param event Mouse Event
	 */
	@Override
	public final void mouseExited(MouseEvent event) {
	}

	/**
	 * Pressed of mouse.
	 *
	 * @param event Mouse Event
	 */
	@Override
	public final void mousePressed(MouseEvent event) {
	}

	/**
	 * Release of mouse.
	 *
	 * @param event Mouse Event
     */
	@Override
	public final void mouseReleased(MouseEvent event) {
	}

	/**
	 * Set initial colorization photo or any other type.
	 *
	 * @param photoMode True - Photo selected otherwise false.
     *
     */
	public final void setInitialColorization(boolean photoMode) {
		// The flag keeps saveLegend from writing while the selection below is made. finally clears
		// it even when an exception is logged.
		updatingComponents = true;

		try {
			Message.print("PointCloudLayerControlPanel", "Setting initial colorization (photo:" + photoMode + ")");

			// Photo mode selects height with the basic palette. Because actionPerformed is
			// suppressed, the selection does not go through applyColorType; the stored parameters
			// change only through the calls after the branches.
			if (photoMode) {
				int index = Components.findItemHolder(colorCombo.getModel(), false, 3);
				Message.print("PointCloudLayerControlPanel", "Rendering pointcloud height (index " + index + ")");
				if (index >= 0) {
					updatingColorType = true;
					colorCombo.setSelectedIndex(index);
					updatingColorType = false;
				}
				updatePaletteRow(2);
			} else if (dataType != null && dataType.hasColor()) {
				int index = Components.findItemHolder(colorCombo.getModel(), false, 1);
				Message.print("PointCloudLayerControlPanel", "Pointcloud has color (index " + index + ")");
				if (index >= 0) {
					updatingColorType = true;
					colorCombo.setSelectedIndex(index);
					updatingColorType = false;
				}
			} else if (dataType != null && dataType.hasIntensity()) {
				int index = Components.findItemHolder(colorCombo.getModel(), false, 2);
				Message.print("PointCloudLayerControlPanel", "Pointcloud has intensity (index " + index + ")");
				if (index >= 0) {
					updatingColorType = true;
					colorCombo.setSelectedIndex(index);
					updatingColorType = false;
				}
				updatePaletteRow(2);
			} else {
				int index = Components.findItemHolder(colorCombo.getModel(), false, 0);
				Message.print("PointCloudLayerControlPanel", "Pointcloud has no color or intensity (index " + index + ")");
				if (index >= 0) {
					updatingColorType = true;
					colorCombo.setSelectedIndex(index);
					updatingColorType = false;
				}
			}
			// Rebuilds the table and recomputes the range bounds for the selected mode, and with
			// it the static range flags.
			updateControlStates();
			updateGlobalRange();

		} catch (Exception e) {
			Message.printError("PointCloudLayerControlPanel", e, "Error while setting initial pointcloud color");
		} finally {
			updatingComponents = false;
		}
	}

    /**
     * Creating Legend.
     *
     * @param modelDefinitions Model Definition
     * @param legend Legend
     *
     * @return Legend
     */
	public final Legend createLegend(ModelDefinition[] modelDefinitions, Legend legend) {
		// Builds the legend from this panel's current renderParameters.
		return createLegend(renderParameters, modelDefinitions, legend);
	}

    /**
     * Creating Legend.
     *
     * @param renderParameters Render Parameters
     * @param modelDefinitions Model Definition
     * @param currentLegend Current Legend
     *
     * @return Legend
     */
	public static Legend createLegend(RenderParameters renderParameters, ModelDefinition[] modelDefinitions, Legend currentLegend) {
		// create new legend
		Legend legend = Legend.create();

		// use default
		if (modelDefinitions == null) {
			// Without model definitions, one setup for model id 1 is built. It starts from the
			// current legend's modifiers for that model, or an empty set, with the point-cloud
			// modifiers added under the "PointCloud." prefix.
			LegendSetup hSetup = currentLegend == null ? null : currentLegend.getForModel(1L);
			ModifierSet modifiers = hSetup == null ? new ModifierSet() : hSetup.getModifierSet().copy();
			PointCloudStyle.addModifiers(renderParameters, modifiers, "PointCloud.");
			legend.add(new LegendSetup(1L, new PointCloudRenderer(), modifiers));
		} else {
			// for all models
			for (int i = 0; i < modelDefinitions.length; i++) {
				ModelDefinition definition = modelDefinitions[i];
				LegendSetup hSetup = currentLegend == null ? null : currentLegend.getForModel(definition.getId());
				ModifierSet modifiers = hSetup == null ? new ModifierSet() : hSetup.getModifierSet().copy();
				PointCloudStyle.addModifiers(renderParameters, modifiers, "PointCloud.");
				legend.add(new LegendSetup(definition.getId(), new PointCloudRenderer(), modifiers));
			}
		}
		return legend;
	}

	/**
	 * Create Point Cloud Layer Control Panel using Data Set.
	 *
	 * @param dataSetName Data Set name
	 * @param layerUseContext Layer use context.
	 * @param frame Frame.
	 *
	 * @return Point Cloud Layer Control Panel
	 */
	public static PointCloudLayerControlPanel createForDataSet(String dataSetName, LayerUseContext layerUseContext, JFrame frame) {

		// create control panel
		PointCloudLayerControlPanel panelOverview = new PointCloudLayerControlPanel(PointCloudLayerControlPanel.TYPE_DEFAULT, frame, new RenderParameters(), null, true, false);
		panelOverview.setLayerUseContext(null, layerUseContext, false);
		Components.centerOn(frame, panelOverview.getDialog());

		// switch to data set
		panelOverview.switchToDataSet(dataSetName);

		return panelOverview;
	}

    /**
     * Switch to Data Set.
     *
     * @param dataSetName Data Set Name
     */
	public final void switchToDataSet(String dataSetName) {
		try {
			// get default parameters
			String legendFileName = Files.replaceExtension(dataSetName, "olg");
			RenderParameters renderParameters = new RenderParameters();

			// if legend file exists, update the parameters
			if (FileSystem.exists(legendFileName)) {
				Legend legend = LegendStore.readLegend(legendFileName);
				ModifierSet modifiers = legend.get(0).getModifierSet();
				renderParameters = PointCloudStyle.createParameters(modifiers, null, "PointCloud.");
				Message.print("PointCloudLayerControlPanel", "Loaded existing legend file:");
				renderParameters.print();
			}

			// update panels
			this.renderParameters = renderParameters;
			refreshComponents();
			setDataSetName(dataSetName);
		} catch (Exception e2) {
			Message.printError("PointCloudLayerControlPanel", e2, "Error while switch to dataset.");
		}
	}

    /**
     * Read render parameters.
     *
     * @param legendFileName Legend File Name
     *
     * @return Render Parameters
     */
	private static RenderParameters readRenderParameters(String legendFileName) {
		try {
			// Returns null for a null name, a missing file, or any exception, which is logged.
			// Only the first legend entry is read.
			if (legendFileName == null) {
				return null;
			}
			if (!FileSystem.exists(legendFileName)) {
				return null;
			}

			Legend legend = LegendStore.readLegend(legendFileName);
			ModifierSet modifiers = legend.get(0).getModifierSet();
			RenderParameters params = PointCloudStyle.createParameters(modifiers, null, "PointCloud.");
			Message.print("PointCloudLayerControlPanel", "Loaded existing legend file:");
			params.print();
			return params;
		} catch (Exception e) {
			Message.printError("PointCloudLayerControlPanel", e, "Error while get render parameters.");
			return null;
		}
	}
}
