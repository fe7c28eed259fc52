package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotCircle;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerGroupListener;
import com.torvibex.orbitx.uif.viewer.ViewerPropertyChangeListener;
import com.torvibex.orbitx.uif.viewer.clip.ISliceView;
import com.torvibex.orbitx.uif.viewer.clip.SliceView;
import com.torvibex.orbitx.uif.viewer.clip.SliceViewManager;
import com.torvibex.orbitx.uif.viewer.cursor.CalculatorHorizontalPlane;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PanFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.timer.Timer;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
	*当前操作的地图视窗和视窗工具之间的协同工作
	*/
public final class ViewingManager
	implements
	        ViewerGroupListener,
	        ViewerPropertyChangeListener,
	        ISliceView,
	        ViewPointFunctionListener,
	        ToolAction.Listener,
	        Timer.Listener,
	        MouseListener, 
	        MouseMotionListener, 
	        MouseWheelListener
{
	
		/**
		 * 属性名称
		 */
		public static final String PROPERTY_NAME = "Viewing";
		
		/**
		 * The oblique view name prefix. 前缀
		 */
		public static final String PREFIX_OBLIQUE = "ObliqueView";
	
		/**
		 * The cursor position color. 光标位置颜色
		 */
		protected static final Color CURSOR_COLOR = Color.RED;
	
		/**
		 * The synchronize position color. 同步位置颜色
		 */
		protected static final Color SYNCHRONIZE_COLOR = Color.GREEN;
	
		/**
		 * The focus all views position color. 所有视窗位置颜色
		 */
		protected static final Color FOCUS_COLOR = Color.ORANGE;

		/**
		 * The display buffer color. 显示颜色
		 */
		public static final Color DISPLAY_COLOR = Color.MAGENTA;

		/**
		 * The deleted image color. 删除图片颜色
		 */
		public static final Color DELETED_IMAGE_COLOR = Color.RED;

		/**
		 * The photo fill color. 照片填充颜色
		 */
		public static final Color PHOTO_FILL_COLOR = Color.BLUE;

		/**
		 * The photo outline color. 照片外线颜色
		 */
		public static final Color PHOTO_OUTLINE_COLOR = Color.WHITE;
		
		/**
		 * The UIF Desktop the viewer group belongs.桌面UIF
		 */
		private UIFDesktop desktop;
	
		/**
		 * The registered viewer group. 视窗分组
		 */
		private ViewerGroup viewerGroup;
	
		/**
		 * The viewport viewport component.
		 */
		private I_ViewportComponent viewportComponent;
	
		/**
		 * The manager that captures view windows and give metadata information.
		 */
		private ViewMetadataManager viewMetadataManager;
	
		/**
		 * The point cloud selection support class. 点云
		 */
		private ViewingPointCloudSelection pointCloudSelection;
	
		/**
		 * The cursor position checkbox menu items. 游标位置是否显示的选择框
		 */
		private JCheckBox cursorPositionCheckBox;
	
		/**
		 * The synchronize position checkbox menu items. 同步位置是否显示的选择框
		 */
		private JCheckBox synchronizePositionCheckBox;
	
		/**
		 * The focus position checkbox menu items.焦点位置是否显示的选择框
		 */
		private JCheckBox focusPositionCheckBox;
	
		/**
		 * The viewing frame that allows to visualize viewing information and current positions. viewing框框
		 */
		private JFrame viewingFrame;
	
		/**
		 * The name of the cursor position object.光标位置对象的名字
		 */
		private JLabel cursorName;
	
		/**
		 * The name of the cursor position resource.光标位置资源的名字
		 */
		private JLabel cursorResource;
	
		/**
		 * The X of the cursor position.光标的x坐标
		 */
		private JLabel cursorX;
	
		/**
		 * The Y of the cursor position.光标的y坐标
		 */
		private JLabel cursorY;
	
		/**
		 * The Z of the cursor position.光标的z坐标
		 */
		private JLabel cursorZ;
	
		/**
		 * The CRS of the cursor position.光标的坐标系
		 */
		private JLabel cursorCrs;
		
		/**
		 * The name of the synchronize position object.同步位置对象的名字
		 */
		private JLabel synchronizeName;

		/**
		 * The name of the synchronize position resource.同步位置资源的名字
		 */
		private JLabel synchronizeResource;

		/**
		 * The X of the synchronize position.同步位置的x坐标.
		 */
		private JLabel synchronizeX;

		/**
		 * The Y of the synchronize position.同步位置的y坐标
		 */
		private JLabel synchronizeY;

		/**
		 * The Z of the synchronize position.同步位置的Z坐标
		 */
		private JLabel synchronizeZ;

		/**
		 * The CRS of the synchronize position同步位置的坐标系
		 */
		private JLabel synchronizeCrs;
	
		/**
		 * The X of the focus position.焦点位置的x坐标
		 */
		private JLabel focusX;
	
		/**
		 * The Y of the focus position.焦点位置的y坐标
		 */
		private JLabel focusY;
	
		/**
		 * The Z of the focus position.焦点位置的Z坐标
		 */
		private JLabel focusZ;
	
		/**
		 * The CRS of the focus position.焦点位置的坐标系
		 */
		private JLabel focusCrs;
	
		/**
		 * The reference ground height label. 参考地面高度的标签
		 */
		private JLabel referenceGroundHeightLabel;
	
		/**
		 * The view ground height panel. 浏览地面高度的panel
		 */
		private JPanel viewGroundHeightPanel;
	
		/**
		 * The timer used to update the positions for secondary views. 时间重新设置类
		 */
		private Timer updateTimer;
	
		/**
		 * The initial mouse point when is pressed. 当按下时鼠标的初始点
		 */
		private Point mousePressPoint;
	
		/**
		 * The flag which indicates if the mouse was dragged during execution. 鼠标拖动的flag
		 */
		private boolean dragged;
	
		/**
		 * The current mouse component. 鼠标的部分
		 */
		private Component mouseComponent;
	
		/**
		 * The active view component. activate视窗的部分
		 */
		private Component activeViewComponent;
	
		/**
		 * The move view component.移动视类的部分
		 */
		private Component moveViewComponent;
	
		/**
		 * The current geocode position - Null if no geocode position is available.当前定位位置-如果没有定位的位置可用的话为NULL
		 */
		private CRSCoordinate geocodePosition;
	
		/**
		 * The geocode bounds - Null if no geocode bounds is available. 
		 */
		private CRSSpatialBounds geocodeBounds;

		/**
		 * The cursor view ground position.
		 */
		private ViewGroundPosition cursorGroundPosition;

		/**
		 * The synchronize view ground position.
		 */
		private ViewGroundPosition synchronizeGroundPosition;

		/**
		 * The focus view coordinate.
		 */
		private CRSCoordinate focusCoordinate;

		/**
		 * The reference ground height.
		 */
		private Double referenceGroundHeight;

		/**
		 * The collection of mouse components and last mouse points. 鼠标的位置
		 */
		private HashMap<Component, Point> mousePoints;

		/**
		 * The flag indicating a hotspot hit.
		 */
		private boolean hotspotHit;

		/**
		 * The hotspot object wrapper.
		 */
		private ObjectWrapper hotspotWrapper;

		/**
		 * The synchronize action. 同步
		 */
		private ToolAction synchronizeAction;

		/**
		 * The focus action.
		 */
		private ToolAction focusAction;

		/**
		 * The move view point function.
		 */
		private ViewPointFunction movePointFunction;

		/**
		 * The snapshot visible map - The collection of strings with the flag 'visible on snapshot'
		 */
		private HashMap<String, Boolean> snapshotVisibility;

		/**
		 * The list of viewing listeners. 观察监听器
		 */
		private static ArrayList<ViewingListener> viewingListeners = new ArrayList<ViewingListener>();

		/**
		 * The list of view focus listeners.
		 */
		private static ArrayList<ViewFocusListener> viewFocusListeners = new ArrayList<ViewFocusListener>();

		/**
		 * The list of view metadata listeners.
		 */
		private static ArrayList<ViewMetadataListener> viewMetadataListeners = new ArrayList<ViewMetadataListener>();

		/**
		 * The list of view data set listeners.
		 */
		private static ArrayList<ViewDataSetListener> viewDataSetListeners = new ArrayList<ViewDataSetListener>();

		/**
		 * The list of view info listeners.
		 */
		private static ArrayList<ViewInfoListener> viewInfoListeners = new ArrayList<ViewInfoListener>();

		/**
		 * The list of view ground position providers.
		 */
		private static ArrayList<ViewGroundPositionProvider> groundPositionProviders = new ArrayList<ViewGroundPositionProvider>();

		/**
		 * The list of view ground height change listeners.
		 */
		private static ArrayList<ViewGroundHeightListener> groundHeightListeners = new ArrayList<ViewGroundHeightListener>();

	/**
		* Creates a new viewing manager.
		*/
		public ViewingManager(UIFDesktop desktop, ViewerGroup viewerGroup)
		{
			//initialize the default values
			mousePoints = new HashMap<Component, Point>();
			snapshotVisibility = new HashMap<String, Boolean>();
	
			//register desktop and viewerGroup
			this.desktop = desktop;
			this.viewerGroup = viewerGroup;
			// Only this one 2D viewport component is treated as the map component;
			// findViewportComponent matches against it alone.
			this.viewportComponent = this.desktop.getViewportComponent2D();
	
			//create actions
			synchronizeAction = ToolActionFactory.create("",
				"uif.viewing.synchronize.action",
				"Synchronize other Views on center",
				"Use the synchronize position to synchronize other Maps and Views",
				this);
			// Both actions start disabled. mouseMoved enables them once at least two views are
			// showing.
			synchronizeAction.setEnabled(false);
	
			focusAction = ToolActionFactory.create("",
				"uif.viewing.focus_here.action",
				"Focus other Views here",
				"Use this cursor coordinate to focus other Maps and Views",
				this);
			focusAction.setEnabled(false);
	
			//create the view information frame
			JPanel cursorPanel;
			JPanel synchronizePanel;
			JPanel focusPanel;
			JPanel contentPanel;
			JLabel cursorTitle;
			JLabel synchronizeTitle;
			JLabel focusTitle;
			JLabel referenceHeightTitle;
			JLabel viewGroundHeightTitle;
	
			//create cursor panel
			cursorTitle = OrbitComponents.createLabel("Cursor position");
			cursorTitle.setForeground(CURSOR_COLOR);
	
			cursorName = OrbitComponents.createLabel("");
			cursorResource = OrbitComponents.createLabel("");
			cursorX = OrbitComponents.createLabel("");
			cursorY = OrbitComponents.createLabel("");
			cursorZ = OrbitComponents.createLabel("");
			cursorCrs = OrbitComponents.createLabel("");
	
			cursorPanel = OrbitComponents.createPanel(new TableLayout(2,
                            new Insets(5, 5, 5, 5), 5, 2));
			cursorPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
			cursorPanel.add(OrbitComponents.createLabel("Name : "));
			cursorPanel.add(cursorName);
			cursorPanel.add(OrbitComponents.createLabel("Resource : "));
			cursorPanel.add(cursorResource);
			cursorPanel.add(OrbitComponents.createLabel("X : "));
			cursorPanel.add(cursorX);
			cursorPanel.add(OrbitComponents.createLabel("Y : "));
			cursorPanel.add(cursorY);
			cursorPanel.add(OrbitComponents.createLabel("Z : "));
			cursorPanel.add(cursorZ);
			cursorPanel.add(OrbitComponents.createLabel("CRS : "));
			cursorPanel.add(cursorCrs);
	
			//create synchronize panel
			synchronizeTitle = OrbitComponents.createLabel("Synchronize position");
			synchronizeTitle.setForeground(SYNCHRONIZE_COLOR);
	
			synchronizeName = OrbitComponents.createLabel("");
			synchronizeResource = OrbitComponents.createLabel("");
			synchronizeX = OrbitComponents.createLabel("");
			synchronizeY = OrbitComponents.createLabel("");
			synchronizeZ = OrbitComponents.createLabel("");
			synchronizeCrs = OrbitComponents.createLabel("");
	
			synchronizePanel = OrbitComponents.createPanel(new TableLayout(2,
                            new Insets(5, 5, 5, 5), 5, 2));
			synchronizePanel.setBorder(new EmptyBorder(0, 10, 0, 0));
			synchronizePanel.add(OrbitComponents.createLabel("Name : "));
			synchronizePanel.add(synchronizeName);
			synchronizePanel.add(OrbitComponents.createLabel("Resource : "));
			synchronizePanel.add(synchronizeResource);
			synchronizePanel.add(OrbitComponents.createLabel("X : "));
			synchronizePanel.add(synchronizeX);
			synchronizePanel.add(OrbitComponents.createLabel("Y : "));
			synchronizePanel.add(synchronizeY);
			synchronizePanel.add(OrbitComponents.createLabel("Z : "));
			synchronizePanel.add(synchronizeZ);
			synchronizePanel.add(OrbitComponents.createLabel("CRS : "));
			synchronizePanel.add(synchronizeCrs);
	
			//create focus panel
			focusTitle = OrbitComponents.createLabel("Focus position");
			focusTitle.setForeground(FOCUS_COLOR);
	
			focusX = OrbitComponents.createLabel("");
			focusY = OrbitComponents.createLabel("");
			focusZ = OrbitComponents.createLabel("");
			focusCrs = OrbitComponents.createLabel("");
	
			focusPanel = OrbitComponents.createPanel(new TableLayout(2,
                            new Insets(5, 5, 5, 5), 5, 2));
			focusPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
			focusPanel.add(OrbitComponents.createLabel("X : "));
			focusPanel.add(focusX);
			focusPanel.add(OrbitComponents.createLabel("Y : "));
			focusPanel.add(focusY);
			focusPanel.add(OrbitComponents.createLabel("Z : "));
			focusPanel.add(focusZ);
			focusPanel.add(OrbitComponents.createLabel("CRS : "));
			focusPanel.add(focusCrs);
	
			//create reference height title
			referenceHeightTitle = OrbitComponents.createLabel("Reference Ground Height");
	
			referenceGroundHeightLabel = OrbitComponents.createLabel("/");
			referenceGroundHeightLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
	
			//create view ground height title
			viewGroundHeightTitle = OrbitComponents.createLabel("View Ground Height");
	
			viewGroundHeightPanel = OrbitComponents.createPanel(new VerticalLayout());
			viewGroundHeightPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
	
			//create the content viewing panel
			contentPanel = OrbitComponents.createPanel(new VerticalLayout());
			contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
			contentPanel.add(cursorTitle, VerticalLayout.place(0));
			contentPanel.add(cursorPanel, VerticalLayout.place(0));
			contentPanel.add(synchronizeTitle, VerticalLayout.place(10));
			contentPanel.add(synchronizePanel, VerticalLayout.place(0));
			contentPanel.add(focusTitle, VerticalLayout.place(10));
			contentPanel.add(focusPanel, VerticalLayout.place(0));
			contentPanel.add(referenceHeightTitle, VerticalLayout.place(10));
			contentPanel.add(referenceGroundHeightLabel, VerticalLayout.place(2));
			contentPanel.add(viewGroundHeightTitle, VerticalLayout.place(10));
			contentPanel.add(viewGroundHeightPanel, VerticalLayout.place(2));
	
			//build the frame dialog
			viewingFrame = OrbitComponents.createFrame("Viewing");
			viewingFrame.setIconImage(MessageDialog.getDefaultFrameIcon());
			viewingFrame.setPreferredSize(new Dimension(600, 570));
			viewingFrame.getContentPane().add(contentPanel);
			viewingFrame.pack();
	
			//initialize the reference ground height
			referenceGroundHeight = loadReferenceGroundHeight(this.desktop);
	
			//register viewer group listener
			viewerGroup.addGroupListener(this);
	
			//add mouse listeners
			Component component = viewportComponent.getComponent();
			// Here only the 2D map gets wheel events. Map viewers get them in addedViewer; slice
			// viewers never do.
			addMouseListeners(component, true);
	
			//add ground position overlay
			viewportComponent.addOverlay(new ViewGroundPositionOverlay(this, component));
	
			//add ground geocode overlay
			viewportComponent.addOverlay(new ViewGeocodeOverlay(this));
	
			//update timer initialization
			updateTimer = new Timer(Numbers.intToLong(500), "Viewing update timer.");
			// The 500 ms timer defers the synchronize update after wheel steps and "Viewing"
			// property changes. Each restart pushes the update back, and timerEvent stops the
			// timer after one update.
			updateTimer.addListener(this);
	
			//point cloud selection
			pointCloudSelection = new ViewingPointCloudSelection(this.desktop);
		}

	/**
	 * @return the viewer group viewerGroup的getter方法
	 */
	public final ViewerGroup getViewerGroup()
	{
		return viewerGroup;
	}

	/**
	 * Set the point cloud visualization attributes.
	 * 点云的视觉属性
	 */
	public final void setPointCloudVisualization(String parameterName, String parameterValue)
	{
		pointCloudSelection.setPointCloudVisualization(parameterName, parameterValue);
	}

	/**
	 * Clear the point cloud visualization.
	 * 清除点云视觉
	 */
	public final void clearPointCloudVisualization()
	{
		pointCloudSelection.clearPointCloudVisualization();
	}

	/**
	 * Set the selection parameters.
	 * 设置选择参数
	 */
	public final void setPointCloudSelectionParameters(
	String selectedFile, String trashFile, Color selectedColor, Color trashColor)
	{
		pointCloudSelection.setSelectionParameters(
			selectedFile, trashFile, selectedColor, trashColor);
	}

	/**
	 * @return the point cloud selection file
	 * 选择的点云的路径
	 */
	public final String getPointCloudSelectionFile()
	{
		return pointCloudSelection.getPointCloudSelectionFile();
	}

	/**
	 * Request a render update for all map views.
	 * 所有的map视窗进行渲染
	 */
	public final void renderViews()
	{
		renderMapViews(false);
	}

	/**
	 * Render all views.在所有视窗中渲染
	 * @param fullRender full render (true) or complex render (false)
	 */
	public final void renderAllViews(boolean fullRender)
	{
		// Slice views are not rendered here; the no-argument form adds them.
		renderMapViews(fullRender);
		if (viewportComponent.getComponent().isShowing())
		{
			viewportComponent.render(fullRender);
		}
	}

	/**
	 * Render all views using
	 * 使用全渲染
	 * {@linkplain ViewingManager#renderAllViews(boolean)} (with full render option)
	 * @see ViewingManager#renderAllViews(boolean)
	 */
	public final void renderAllViews()
	{
		renderAllViews(true);
		renderSliceViews(true);
	}

	/**
	 * @return the display hotspot object wrapper. This may be null in case no hot spot is hit
	 */
	public final ObjectWrapper getDisplayHotspotWrapper()
	{
		return hotspotWrapper;
	}

	/**
	 * Set the display hotspot wrapper and rebuild views where is necessary.
	 * 设置点的wrapper
	 * @param wrapper the display object wrapper
	 */
	public final void setDisplayHotspotWrapper(ObjectWrapper wrapper)
	{
		//rebuild views
		hotspotWrapper = wrapper;
		// The wrapper is stored before rendering so the redraw uses it. The 2D map renders only
		// while showing.
		renderMapViews(false);
		if (viewportComponent.getComponent().isShowing())
		{
			viewportComponent.render();
		}
		renderSliceViews(false);
	}

	/**
	 * @return the cursor position checkbox menu item
	 * 游标位置选框
	 */
	public final JCheckBox getCheckBoxCursorPosition()
	{
		//check menu item
		if (cursorPositionCheckBox == null)
		{
			// The checkbox is created on first request. Until then, the cursor position counts as
			// switched off.
			cursorPositionCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
				"uif.viewing.checkbox.cursor_position", "Show cursor position"));
		}
	
		return cursorPositionCheckBox;
	}

	/**
	 * @return the synchronize position checkbox menu item
	 * 同步位置选框
	 */
	public final JCheckBox getCheckBoxSynchronizePosition()
	{
		//check menu item
		if (synchronizePositionCheckBox == null)
		{
			synchronizePositionCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
				"uif.viewing.checkbox.synchronize_position", "Show synchronize position"));
		}
	
		return synchronizePositionCheckBox;
	}

	/**
	 * @return the focus position checkbox menu item
	 * 聚焦位置选框
	 */
	public final JCheckBox getCheckBoxFocusPosition()
	{
		//check menu item
		if (focusPositionCheckBox == null)
		{
			focusPositionCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
				"uif.viewing.checkbox.focus_position", "Show focus position"));
		}
	
		return focusPositionCheckBox;
	}

	/**
	 * @return the menu item that shows the view metadata
	 * @param actionListener the action listener 监听器
	 * 展示view到metadata中的MenuItem
	 */
	public static JMenuItem getMenuItemShowViewMetadata(ActionListener actionListener)
	{
		//check menu item
		JMenuItem menuItem;
		menuItem = OrbitComponents.createMenuItem(Settings.getLanguage(
			"uif.viewing.show.view.metadata.action.name", "Show View metadata"));
		menuItem.setToolTipText(Settings.getLanguage(
			"uif.viewing.show.view.metadata.action.tooltip", "Show the metadata of the view"));
		menuItem.addActionListener(actionListener);
		menuItem.putClientProperty("always_enabled", Boolean.TRUE);
		return menuItem;
	}

	/**
	 * @return the menu item that sets the reference ground height
	 * @param actionListener the action listener
	 */
	public static JMenuItem getMenuItemReferenceGroundHeight(ActionListener actionListener)
	{
		//set reference ground height
		JMenuItem menuItem;
		menuItem = OrbitComponents.createMenuItem(Settings.getLanguage(
			"uif.viewing.set.reference.height.action.name", "Set as ground height"));
		menuItem.setToolTipText(Settings.getLanguage(
			"uif.viewing.set.reference.height.action.tooltip", "Use the current height (Z) as the reference for 2D datasets"));
		menuItem.addActionListener(actionListener);
		return menuItem;
	}

	/**
	 * @return the menu item that move the current view
	 * @param actionListener the action listener
	 * 移动视窗的menuItem
	 */
	public static JMenuItem getMenuItemMoveView(ActionListener actionListener)
	{
		//check menu item
		JMenuItem menuItem;
		menuItem = OrbitComponents.createMenuItem(Settings.getLanguage(
			"uif.viewing.move.view.action.name", "Move this View"));
		menuItem.setToolTipText(Settings.getLanguage(
			"uif.viewing.move.view.action.tooltip", "Move this view to a location"));
		menuItem.addActionListener(actionListener);
		menuItem.putClientProperty("always_enabled", Boolean.TRUE);
		return menuItem;
	}

	/**
	 * @return the menu item that synchronize other views on center view
	 * with current mouse position
	 * 同步其他的视窗用的MenuItem
	 */
	public final JMenuItem getMenuItemSynchronizeOtherViewsOnCenterView()
	{
		//check menu item
		return synchronizeAction.createMenuItem(null, true, false, true);
	}

	/**
	 * @return the menu item that focus other views on the cursor
	 * at last mouse position in the current view
	 * 焦点位置的MenuItem
	 */
	public final JMenuItem getMenuItemFocusOtherViewsHere()
	{
		//check menu item
		return focusAction.createMenuItem(null, true, false, true);
	}

	/**
	 * Update the position labels.
	 * 更新标签位置
	 */
	private void updatePositionLabels()
	{
		//check viewing frame
		if (viewingFrame.isVisible())
		{
			//check cursor
			CRSCoordinate groundPosition;
			// The labels are only refreshed while the frame is visible; showWindowViewing fills
			// them when it is opened.
			if (cursorGroundPosition == null)
			{
				cursorName.setText("");
				cursorResource.setText("");
				cursorX.setText("");
				cursorY.setText("");
				cursorZ.setText("");
				cursorCrs.setText("");
			}
			else
			{
				cursorName.setText(cursorGroundPosition.getName());
				cursorResource.setText(cursorGroundPosition.getResource());

				groundPosition = cursorGroundPosition.getPosition(null);
				Coordinate coordinate = groundPosition.getCoordinate();
				cursorX.setText("" + coordinate.getX());
				cursorY.setText("" + coordinate.getY());
				cursorZ.setText("" + coordinate.getZ());
				cursorCrs.setText(groundPosition.getCRS());
			}

			//check synchronize position
			if (synchronizeGroundPosition == null)
			{
				synchronizeName.setText("");
				synchronizeResource.setText("");
				synchronizeX.setText("");
				synchronizeY.setText("");
				synchronizeZ.setText("");
				synchronizeCrs.setText("");
			}
			else
			{
				synchronizeName.setText(synchronizeGroundPosition.getName());
				synchronizeResource.setText(synchronizeGroundPosition.getResource());

				groundPosition = synchronizeGroundPosition.getPosition(null);
				Coordinate coordinate = groundPosition.getCoordinate();
				synchronizeX.setText("" + coordinate.getX());
				synchronizeY.setText("" + coordinate.getY());
				synchronizeZ.setText("" + coordinate.getZ());
				synchronizeCrs.setText(groundPosition.getCRS());
			}

			//check focus coordinate
			if (focusCoordinate == null)
			{
				focusX.setText("");
				focusY.setText("");
				focusZ.setText("");
				focusCrs.setText("");
			}
			else
			{
				CRSCoordinate crsCoordinate = focusCoordinate;

				Coordinate coordinate = crsCoordinate.getCoordinate();
				focusX.setText("" + coordinate.getX());
				focusY.setText("" + coordinate.getY());
				focusZ.setText("" + coordinate.getZ());
				focusCrs.setText(crsCoordinate.getCRS());
			}
		}
	}

	/**
	 * Update the ground height labels.
	 * 更新地面高度标签
	 */
	private void updateGroundHeightLabels()
	{
		//check viewing frame
		if (viewingFrame.isVisible())
		{
			//update the reference ground height label
			if (referenceGroundHeight == null)
			{
				referenceGroundHeightLabel.setText("/");
			}
			else
			{
				referenceGroundHeightLabel.setText("" + referenceGroundHeight);
			}

			//update the viewer ground heights
			viewGroundHeightPanel.removeAll();
			// The panel is emptied above and rebuilt on every call, so removed viewers disappear.
			// revalidate and repaint at the end are needed because the child components were
			// replaced.
			MapViewer[] mapViewers = viewerGroup.getViewers();
			for (int i = 0; i < mapViewers.length; i++)
			{
				//exclude the OBLIQUE views
				MapViewer viewer = mapViewers[i];
				String viewName = viewer.getName();
				// Views with no name, or whose name starts with PREFIX_OBLIQUE, get no line. Each
				// line reads e.g. "Front --> 12.5", or "Front --> /" when the viewer has no ground
				// height.
				if (viewName != null && !viewName.startsWith(PREFIX_OBLIQUE))
				{
					//adjust the viewer label title
					Double groundHeight = viewer.getGroundHeight();
					if (groundHeight != null)
					{
						viewName = viewName + " --> " + groundHeight;
					}
					else
					{
						viewName = viewName + " --> " + "/";
					}

					//add the viewer ground height
					JLabel label = OrbitComponents.createLabel(viewName);
					viewGroundHeightPanel.add(label, VerticalLayout.place(2));
				}
			}
			viewGroundHeightPanel.revalidate();
			viewGroundHeightPanel.repaint();
		}
	}

	/**
	 * Show or hide the viewing frame that allows to visualize viewing information and current positions.
	 * 需画界面用来观察
	 */
	public final void showWindowViewing()
	{
		if (viewingFrame.isVisible())
		{
			viewingFrame.setVisible(false);
		}
		else
		{
			viewingFrame.setVisible(true);
			// The labels were skipped while the frame was hidden, so they are filled right after
			// it is shown.
			updatePositionLabels();
			updateGroundHeightLabels();
		}
	}

	/**
	 * Return the visible view metadata list. 显示view形成metadata的list
	 */
	protected final ArrayList<ViewMetadata> getViewMetadataList()
	{
		//create the view metadata
		ArrayList<ViewMetadata> list = new ArrayList<ViewMetadata>();

		//add viewport component metadata
		if (UIFWorkspaceElement.isMap2DVisible())
		{
			list.add(new ViewMetadata("Map 2D", viewportComponent.getComponent()));
		}

		//add map viewer metadata
		MapViewer[] viewers = viewerGroup.getViewers();
		for (int i = 0; i < viewers.length; i++)
		{
			MapViewer viewer = viewers[i];
			String tabName = viewer.getName();
			// " Mapping" is removed from tab names, e.g. "Street Mapping" becomes "Street". The
			// list order is: the 2D map (only when visible), then the map viewers, then the slice
			// views.
			tabName = tabName.replace(" Mapping", "");
			list.add(new ViewMetadata(tabName, viewer.getViewComponent().getComponent()));
		}

		//add 3D slice metadata
		SliceViewManager sliceViewManager = desktop.getSliceViewManager();
		SliceView[] sliceViews = sliceViewManager.getSliceViews();
		for (int i = 0; i < sliceViews.length; i++)
		{
			//get the slice view viewer
			SliceView sliceView = sliceViews[i];
			Viewer shapeViewer = sliceView.getSliceViewer();

			list.add(new ViewMetadata(sliceView.getTabName(), shapeViewer.getViewComponent().getComponent()));
		}

		//return the map component list
		return list;
	}

	/**
	 * @param desktop the desktop
	 * @return the reference ground height
	 * 参考高度地面
	 */
	private static double loadReferenceGroundHeight(UIFDesktop desktop)
	{
		//get package
		try
		{
			PreferenceManager globalManager = desktop.getPreferenceManager();
			if (globalManager != null)
			{
				PreferencePackage pp = globalManager.getPackage("uif");
				if (pp != null)
				{
					return pp.getDouble("ViewingReferenceGroundHeight");
				}
			}
		}
		catch (Exception e)
		{
			Message.printError("ViewingManager", e,
				"Error while getting 'reference ground height' setting");
		}

		// A missing manager or package, or any exception, falls back to 0. The return type is
		// primitive, so the constructor always stores a non-null reference height.
		return 0;
	}

	/**
	 * @return the reference ground height
	 * 参考值
	 */
	public final double getReferenceGroundHeight()
	{
		// A null reference reads as 0, the same fallback the constructor uses.
		if (referenceGroundHeight == null)
		{
			return 0;
		}
		else
		{
			return referenceGroundHeight.doubleValue();
		}
	}

	/**
	 * Apply reference ground height. 应用参考值
	 */
	private void applyReferenceGroundHeight(String logClass, Double groundHeight)
	{
		//check hasResult
		if (groundHeight == null)
		{
			// A null height only logs. The current reference, the preferences and the viewers are
			// all left untouched.
			Message.printError("ViewingManager", logClass +
				" : NO REFERENCE GROUND HEIGHT CALCULATED");
			return;
		}
		else
		{
			//assume the resolution of 3 digits
			referenceGroundHeight = Double.valueOf(
				Numbers.doubleToString(groundHeight, 3));

			// From here on, referenceGroundHeight holds the value kept to 3 decimals. That rounded
			// value is the one logged, persisted and set on every viewer.
			Message.print("ViewingManager", logClass +
				" : REFERENCE GROUND HEIGHT = " + referenceGroundHeight);
		}

		//set the reference ground height property
		UIFDesktop desktop = this.desktop;
		Double groundHeightValue = referenceGroundHeight;
		if(groundHeightValue != null)
		{
			try
			{
				PreferenceManager globalManager = desktop.getPreferenceManager();
				if(globalManager != null)
				{
					PreferencePackage pp = globalManager.getPackage("uif");
					if(pp != null)
					{
						pp.put("ViewingReferenceGroundHeight", groundHeightValue.doubleValue());
						// The "uif" package is signalled as changed before the flush. A failed
						// flush is logged on its own and does not stop the viewers from being
						// updated.
						globalManager.signalPackageChanged("uif");
						try
						{
							globalManager.flush();
						}
						catch(Exception e)
						{
							Message.printError("ViewingManager", e, "Error flushing preferences!");
						}
					}
				}
			}
			catch(Exception e)
			{
				Message.printError("ViewingManager", e,
					"Error while changing reference ground height");
			}
		}

		//change all available map viewers
		ViewerGroup viewerGroup = this.viewerGroup;
		double groundHeightDouble = referenceGroundHeight;
		{
			// Every map viewer gets the new height, replacing any height it had; addedViewer, by
			// contrast, only fills a missing one. Labels, rendering and ground height listeners
			// follow, so listeners see viewers that are already updated.
			MapViewer[] viewers = viewerGroup.getViewers();
			for (int i = 0; i < viewers.length; i++)
			{
				MapViewer mapViewer = viewers[i];
				mapViewer.setGroundHeight(groundHeightDouble);
			}
		}

		//update labels
		updateGroundHeightLabels();

		//render all map views
		renderMapViews(true);

		//listeners
		fireViewGroundHeightListeners();
	}

	/**
	 * Set the reference ground height.
	 * 设置高度属性
	 */
	public final void setReferenceGroundHeight(Viewer viewer)
	{
		// Sources are tried in order: the viewer's current cursor position, then a position
		// computed at the last mouse point over this viewer, then the providers at that point.
		// With neither a current position nor a mouse point, null reaches
		// applyReferenceGroundHeight, which only logs.
		Double groundHeight = null;
		String logClass = "*VIEW-GROUND-HEIGHT";
		Message.print("ViewingManager", logClass + " : TRY TO CALCULATE REFERENCE GROUND HEIGHT");

		//check current position
		ViewCursorPosition position = viewer.getViewCursor().getCurrentPosition();
		if (position == null)
		{
			Message.print("ViewingManager", logClass + " : No current position to set ground height");

			//check mouse point
			Point point = mousePoints.get(viewer.getViewComponent().getComponent());
			// This is the last point recorded over this viewer's component. It stays the point
			// from before any popup menu opened, since recordMousePoint skips updates while a
			// popup is visible.
			if (point != null)
			{
				Message.print("ViewingManager", logClass + " : Try to calculate position with mouse position");

				//we have mouse point so, in worst case, use point cloud (or paged point cloud)
				//to get the calculated ground height
				position = viewer.getViewCursor().calculatePosition2(point.x, point.y, true);
				if (position == null)
				{
					Message.print("ViewingManager", logClass + " : No calculated position to set ground height");

					//try to get ground height from second group providers
					Message.print("ViewingManager", logClass + " : Check providers with mouse position");

					ArrayList<String> traceList = new ArrayList<String>();
					// Providers are asked in registration order with no first-class pass. The
					// first non-null height wins.
					for (int i = 0; i < groundPositionProviders.size(); i++)
					{
						ViewGroundPositionProvider provider = groundPositionProviders.get(i);
						Double providerGroundHeight = provider.calculateGroundHeight(logClass, viewer, point.x, point.y, false, true, traceList);
						if (providerGroundHeight != null)
						{
							groundHeight = providerGroundHeight;
							break;
						}
					}
				}
				else
				{
					Message.print("ViewingManager", logClass + " : We have calculated position to set ground height");

					//use the calculated position
					groundHeight = new Double(position.getPosition().getZ());
				}
			}
			else
			{
				Message.print("ViewingManager", logClass + " : No mouse point");
				groundHeight = null;
			}
		}
		else
		{
			Message.print("ViewingManager", logClass + " : We have current position to set ground height");

			//use the current position
			groundHeight = new Double(position.getPosition().getZ());
		}

		//apply the reference ground height
		applyReferenceGroundHeight(logClass, groundHeight);
	}

	/**
	 * Set the reference ground height.
	 */
	public final void setReferenceGroundHeight(I_ViewportComponent viewportComponent)
	{
		// Only providers are consulted for the 2D map. Without a mouse point over it, or when no
		// provider answers, the reference height stays unchanged.
		String logClass = "*VIEW-GROUND-HEIGHT";
		Message.print("ViewingManager", logClass + " : TRY TO CALCULATE REFERENCE GROUND HEIGHT");

		//check mouse point
		Double groundHeight;
		Point point = mousePoints.get(viewportComponent.getComponent());
		if (point != null)
		{
			//check providers
			Message.print("ViewingManager", logClass + " : Check providers with mouse position");

			//create the mouse coordinate
			ViewDefinition definition = viewportComponent.getViewDefinition();
			CRSCoordinate coordinate = toCoordinate(definition, point);
			CRSCoordinate copy = coordinate.copy();

			//check if we are using the geo graphic plane
			CRS crs = CRS.getCRS(coordinate.getCRS());
			CRS localCrs = null;
			// Only geographic CRSs get a local plane. Other coordinates go to the providers as the
			// plain copy.
			if (crs.isGeoGraphic())
			{
				double longitudeRadius = coordinate.getCoordinate().getX();
				double latitudeRadius = coordinate.getCoordinate().getY();
				CRS crsWGS84 = CRSFactory.getCRS("4326");

				String localCRSName = "LocalCRS:" +
					longitudeRadius + ";" + latitudeRadius;
				// For a geographic map CRS, providers get the point in a temporary local plane
				// centred on it. X and Y are taken as degrees and turned into radians, e.g. 45
				// becomes 45 × π/180 ≈ 0.7854. The name embeds both values, so each distinct point
				// gets its own local CRS name.
				localCrs = LocalGeoGraphicPlane.createLocalCRS(localCRSName,
					crsWGS84, longitudeRadius * (Math.PI / 180),
					latitudeRadius * (Math.PI / 180), true);
				copy = copy.transformTo("" + localCrs.getCode());
			}

			//check providers
			ArrayList<String> traceList = new ArrayList<String>();
			Double providerGroundHeight = null;
			for (int i = 0; i < groundPositionProviders.size(); i++)
			{
				ViewGroundPositionProvider provider = groundPositionProviders.get(i);
				providerGroundHeight = provider.calculateGroundHeight(logClass, viewportComponent, copy, true, true, traceList);
				if (providerGroundHeight != null)
				{
					break;
				}
			}

			//drop local geograhic plane
			if (localCrs != null)
			{
				// The local CRS is dropped once the provider loop ends, whether or not a height
				// was found. Providers must not keep the copy coordinate beyond their call,
				// because its CRS no longer exists after this.
				LocalGeoGraphicPlane.dropLocalCRS(localCrs, true);
			}

			//set provider ground height
			groundHeight = providerGroundHeight;
		}
		else
		{
			groundHeight = null;
		}

		//apply the reference ground height
		applyReferenceGroundHeight(logClass, groundHeight);
	}

	/**
	 * Set the new reference ground height.
	 * 设置新的参考值
	 * @param newReferenceGroundHeight the new reference ground height
	 */
	public final void setNewReferenceGroundHeight(double newReferenceGroundHeight)
	{
		//apply the reference ground height
		applyReferenceGroundHeight("*VIEW-GROUND-HEIGHT", newReferenceGroundHeight);
	}

	/**
	 * Implements move view.
	 * 移动视窗
	 */
	public final void setMoveView(Component component)
	{
		//set the move view component
		moveViewComponent = component;

		//prepare the ViewPointFunction used to select the new location
		StandardFunctionGroup standardFunctionGroup = desktop.getStandardFunctionGroup();
		// The 2D move function is created once and reused. Without a standard function group, the
		// 2D map takes no part in the move.
		if (standardFunctionGroup != null)
		{
			if (movePointFunction == null)
			{
				movePointFunction = new ViewPointFunction(this, viewportComponent, null, standardFunctionGroup);
				movePointFunction.setDisplayName(Settings.getLanguage(
					"uif.viewing.function.move_view.display_name", "Move View"));
				movePointFunction.setInternName("move_view");
				movePointFunction.addListener(this);
			}

			movePointFunction.doStart();
		}

		//prepare the ViewPointFunction used to select the new location
		MapViewer[] mapViewers = viewerGroup.getViewers();
		for (int i = 0; i < mapViewers.length; i++)
		{
			MapViewer mapViewer = mapViewers[i];

			//create the point function for the map viewer
			ViewPointFunction viewPointFunction = new ViewPointFunction(
				this, null, mapViewer.getViewComponent(),
				mapViewer.getDefaultFunction().getGroup());
			viewPointFunction.setDisplayName(Settings.getLanguage(
				"uif.viewing.function.move_view.display_name", "Move View"));
			viewPointFunction.setInternName("move_view");
			viewPointFunction.addListener(this);
			viewPointFunction.doStart();
		}
	}

	/**
	 * Set the lock Z level.
	 * 设置锁定Z水平
	 * @param viewer the map viewer
	 * @param lockZLevel the lock Z level
	 */
	public static void setLockZLevel(Viewer viewer, boolean lockZLevel)
	{
		Message.print("ViewingManager", "Set lock Z level : " + lockZLevel);

		//assign the lock Z level property
		if (lockZLevel)
		{
			viewer.setProperty("LockZ", "true");
		}
		else
		{
			// Absence of "LockZ" means unlocked. isLockZLevelActive treats any non-null value as
			// locked, not only "true".
			viewer.setProperty("LockZ", null);
		}
	}

	/**
	 * Return the lock Z level.
	 * 返回锁定Z水平
	 * @param viewer the map viewer
	 */
	public static boolean isLockZLevelActive(Viewer viewer)
	{
		if (viewer.getProperty("LockZ") != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Set the visible on snapshot.
	 * 设置可视化
	 * @param snapshotProviderId the snapshot provider id
	 * @param visible the visible flag
	 */
	public final void setVisibleOnSnapshot(String snapshotProviderId, Boolean visible)
	{
		snapshotVisibility.put(snapshotProviderId, visible);
	}

	/**
	 * Return the visible on snapshot flag.
	 * 返回可视化信息
	 * @param propertyMap the property map
	 * @param snapshotProviderId the snapshot provider id
	 */
	public final boolean isVisibleOnSnapshot(TreeMap<String, Object> propertyMap, String snapshotProviderId)
	{
		// The mere presence of the "IgnoreVisibleCheck" key forces true, whatever its value,
		// Boolean.FALSE included.
		if (propertyMap != null && propertyMap.get("IgnoreVisibleCheck") != null)
		{
			Message.print("ViewingManager", "Ignore visible check : " + snapshotProviderId);
			return true;
		}
		else
		{
			// A provider id that was never set counts as not visible.
			return snapshotVisibility.getOrDefault(snapshotProviderId, Boolean.FALSE);
		}
	}

	public final boolean isVisibleOnSnapshotWithViewerName(TreeMap<String, Object> propertyMap, String viewerName)
	{
		//ignore visible check
		if (propertyMap != null && propertyMap.get("IgnoreVisibleCheck") != null)
		{
			Message.print("ViewingManager", "Ignore visible check : " + viewerName);
			return true;
		}

		//get snapshotVisible the visible flag
		if (viewerName == null)
		{
			return false;
		}
		else
		{
			Set<String> keys = snapshotVisibility.keySet();
			Iterator<String> keyI = keys.iterator();
			while (keyI.hasNext())
			{
				String key = keyI.next();
				if (viewerName.startsWith(key))
				{
					// The first key that is a prefix of viewerName decides, e.g. key "Map" matches
					// "Map 3D". HashMap iteration order is unspecified, so when two keys are both
					// prefixes of the same name, which one decides is not fixed.
					return snapshotVisibility.get(key);
				}
			}

			return false;
		}
	}

	/**
	 * Display the view metadata.
	 * @param component the component
	 * 显示viewmetadata
	 */
	public final void showViewMetadataWindow(Component component)
	{
		//check the view metadata manager
		if (viewMetadataManager == null)
		{
			viewMetadataManager = new ViewMetadataManager(this);
		}

		//show the window
		viewMetadataManager.showWindow(component);
	}

	/**
	 * Refresh the view metadata window.
	 * 刷新viewmetadata视窗
	 * @param component the component
	 */
	public final void updateViewMetadataWindow(Component component)
	{
		//check manager
		if (viewMetadataManager == null)
		{
			return;
		}

		//update window
		viewMetadataManager.updateWindow(component);
	}

	public final void updateViewMetadataComponents()
	{
		//check manager
		if (viewMetadataManager == null)
		{
			return;
		}

		//update components
		viewMetadataManager.updateComponents();
	}

	/**
	 * Focus all views in the given position.
	 * 聚焦在view上
	 * @param coordinate the coordinate
	 * @param spatialBounds the spatial bounds
	 * @param focusMap the focus map flag
	 */
	public final void focusAllViews(CRSCoordinate coordinate, CRSSpatialBounds spatialBounds, boolean focusMap)
	{
		//set focus coordinate
		Message.print("ViewingManager", "Focus all views to position '" + coordinate + "' or bounds '" + spatialBounds + "'");
		// The coordinate is stored before the listeners run, so getFocusPosition already returns
		// it during the callbacks.
		this.focusCoordinate = coordinate;

		//fire view focus listeners
		synchronized (viewFocusListeners)
		{
			for (int i = 0; i < viewFocusListeners.size(); i++)
			{
				ViewFocusListener viewFocusListener = viewFocusListeners.get(i);
				// With focusMap false, listeners that report isFocusMapListener are skipped.
				if (focusMap || !viewFocusListener.isFocusMapListener())
				{
					viewFocusListener.focusAllViews(coordinate, spatialBounds);
				}
			}
		}

		//update views
		updatePositionLabels();
	}

	/**
	 * Sets the geocode position. 设置定位
	 */
	public final void setGeocodePosition(CRSCoordinate geocodePosition)
	{
		this.geocodePosition = geocodePosition;
	}

	/**
	 * Return the geocode coordinate - Null if no geocode position available. 定位的坐标
	 * 
	 */
	protected final Coordinate getGeocodePosition(String crsCode)
	{
		// The stored coordinate is transformed on every call. Both geocode getters return null
		// until a value is set, and again after clearGeocodeResults, which every press, drag and
		// wheel event calls.
		if (geocodePosition == null)
		{
			return null;
		}

		//return the geocode coordinate
		CRSCoordinate transformCoordinate = geocodePosition.transformTo(crsCode);
		return transformCoordinate.getCoordinate();
	}

	/**
	 * Clear the geocode results.
	 * 清除定位结果
	 */
	public final void clearGeocodeResults()
	{
		this.geocodePosition = null;
		this.geocodeBounds = null;
	}

	/**
	 * Sets the geocode bounds.
	 * 设置定位范围
	 */
	public final void setGeocodeBounds(CRSSpatialBounds geocodeBounds)
	{
		this.geocodeBounds = geocodeBounds;
	}

	/**
	 * Return the geocode spatial bounds - Null if no geocode bounds available. 
	 * 定位的范围
	 */
	protected final SpatialBounds getGeocodeBounds(String crsCode)
	{
		if (geocodeBounds == null)
		{
			return null;
		}

		return geocodeBounds.transformTo(crsCode).getBounds();
	}

	/**
	 * Return the cursor position. 光标的位置
	 */
	protected final Coord3dDouble getCursorPosition(String crsCode)
	{
		//check update
		if (cursorPositionCheckBox == null || !cursorPositionCheckBox.isSelected())
		{
			// Nothing is reported while the checkbox has not been created or is unselected. The
			// same rule holds for the synchronize and focus positions, whose checkboxes are also
			// created lazily.
			return null;
		}
		if (crsCode == null)
		{
			return null;
		}

		//return the ground position coordinate
		if (cursorGroundPosition != null)
		{
			CRSCoordinate transformCRSCoordinate = cursorGroundPosition.getPosition(crsCode);
			return (Coord3dDouble) transformCRSCoordinate.getCoordinate();
		}

		return null;
	}

	/**
	 * Returnt the synchronize position. 同步位置
	 */
	protected final Coord3dDouble getSynchronizePosition(String crsCode)
	{
		//check update
		if (synchronizePositionCheckBox == null || !synchronizePositionCheckBox.isSelected())
		{
			return null;
		}
		if (crsCode == null)
		{
			return null;
		}

		//return the synchronize position
		if (synchronizeGroundPosition != null)
		{
			CRSCoordinate transformCRSCoordinate = synchronizeGroundPosition.getPosition(crsCode);
			return (Coord3dDouble) transformCRSCoordinate.getCoordinate();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Return the focus position.
	 * 得到焦点位置
	 */
	protected final Coordinate getFocusPosition(String crsCode)
	{
		if (focusPositionCheckBox == null || !focusPositionCheckBox.isSelected())
		{
			return null;
		}
		if (crsCode == null)
		{
			return null;
		}

		//check the focus coordinate
		if (focusCoordinate == null)
		{
			return null;
		}
		else
		{
			CRSCoordinate copy = focusCoordinate;
			CRSCoordinate transformCoordinate = copy.transformTo(crsCode);
			return transformCoordinate.getCoordinate();
		}
	}

	/**
	 * @return the last point position for current mouse component
	 * 返回上次鼠标的位置
	 */
	public final Point getMousePoint()
	{
		return getMousePoint(mouseComponent);
	}

	/**
	 * @return the last mouse point position for the component 
	 * 得到组建的鼠标位置
	 */
	public final Point getMousePoint(Component component)
	{
		if (component == null)
		{
			return null;
		}
		else
		{
			return mousePoints.get(component);
		}
	}

	/**
	 * @return the current mouse component
	 * 得到当前鼠标部分
	 */
	public final Component getMouseComponent()
	{
		return mouseComponent;
	}

	/**
	 * Return the position for the given component 
	 * 返回组建的位置
	 */
	public final CRSCoordinate getCursorPosition(Component component, String crs)
	{
		//check component
		if (component == null)
		{
			return null;
		}
		if (crs == null)
		{
			return null;
		}

		//update position
		if (cursorPositionCheckBox != null && cursorPositionCheckBox.isSelected())
		{
			// With the checkbox selected, the cached cursor position is dropped and recomputed
			// from the last mouse point on every call. Otherwise a cached position is returned as
			// is, whichever component it came from.
			cursorGroundPosition = null;
		}

		//recalculate cursor position
		if (cursorGroundPosition == null)
		{
			//update the cursor position
			Point point = mousePoints.get(component);
			// With no recorded point for component, cursorGroundPosition stays null and null is
			// returned; activeViewComponent is left as it was.
			if (point != null)
			{
				//register active view component
				activeViewComponent = component;

				//update the cursor position
				cursorGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, false, point, referenceGroundHeight);
				// This getter refreshes both label sets as a side effect; they only change while
				// the frame is visible.
				updatePositionLabels();
				updateGroundHeightLabels();
			}

			//return cursor position
			if (cursorGroundPosition != null)
			{
				ViewGroundPosition groundPosition = cursorGroundPosition;
				return groundPosition.getPosition(crs);
			}
			else
			{
				return null;
			}
		}
		else
		{
			//return cursor position
			return cursorGroundPosition.getPosition(crs);
		}
	}

	/**
	 * Return the center position for the given component.
	 * 返回组件的中心位置
	 */
	public final CRSCoordinate getCenterPosition(Component component)
	{
		//check the component
		if (component == null)
		{
			return null;
		}

		//use the center position of the map or view
		MapViewer mapViewer = findMapViewer(viewerGroup, component);
		if (mapViewer != null)
		{
			Point centerPoint = null;
			ViewerComponent viewerComponent = mapViewer.getViewComponent();
			ViewProjection projection = viewerComponent.getDisplayViewProjection();
			if (projection != null)
			{
				// The center pixel uses integer division, e.g. 801 x 600 gives (400, 300). A null
				// projection leaves centerPoint null, and createGroundPosition then returns null.
				int x = projection.getWidth() / 2;
				int y = projection.getHeight() / 2;
				centerPoint = new Point(x, y);
			}

			ViewGroundPosition groundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, component, false, centerPoint, referenceGroundHeight);
			if (groundPosition != null)
			{
				return groundPosition.getPosition(null);
			}
		}
		else
		{
			I_ViewportComponent viewportComponent = findViewportComponent(this.viewportComponent, component);
			if (viewportComponent != null)
			{
				ViewDefinition viewDefinition = viewportComponent.getViewDefinition();
				Point centerPoint = null;
				if (viewDefinition != null)
				{
					int x = viewDefinition.getViewWidth() / 2;
					int y = viewDefinition.getViewHeight() / 2;
					centerPoint = new Point(x, y);
				}

				ViewGroundPosition groundPosition = createGroundPosition(desktop, viewerGroup, this.viewportComponent, component, false, centerPoint, referenceGroundHeight);
				if (groundPosition != null)
				{
					return groundPosition.getPosition(null);
				}
			}
		}

		return null;
	}

	/**
	 * @return the slice viewers from the desktop
	 * 返回desktop中得到的slice viewer
	 */
	private static Viewer[] getSliceViewers(UIFDesktop desktop)
	{
		//return the registered viewers in the slice view manager
		SliceViewManager sliceViewManager = desktop.getSliceViewManager();
		return sliceViewManager.getSliceViewers();
	}

	/**
	 * @return the active view component
	 * 返回activate 视窗的组建
	 */
	protected final Component getActiveViewComponent()
	{
		return activeViewComponent;
	}

	/**
	 * Add the mouse listeners.
	 * 添加在鼠标上的监听器
	 */
	private void addMouseListeners(Component component, boolean mouseWheel)
	{
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
		if (mouseWheel)
		{
			component.addMouseWheelListener(this);
		}
	}

	/**
	 * Check if the registered view component has the given component.
	 * 找到组件
	 * @param viewportComponent the registered view component
	 * @param component the component to check
	 * @return the viewport component if is the component, or null otherwise
	 */
	private static I_ViewportComponent findViewportComponent(I_ViewportComponent viewportComponent, Component component)
	{
		if (component == null)
		{
			return null;
		}

		// The match is by identity, against the single 2D viewport component only.
		if (viewportComponent.getComponent() == component)
		{
			return viewportComponent;
		}
		else
		{
			return null;
		}
	}

	/**
	 * @return the map viewer from viewer group with the given component
	 * 返回map聚焦组
	 */
	private static MapViewer findMapViewer(ViewerGroup viewerGroup, Component component)
	{
		if (component == null)
		{
			return null;
		}

		//find component
		MapViewer[] mapViewers = viewerGroup.getViewers();
		for (int i = 0; i < mapViewers.length; i++)
		{
			MapViewer mapViewer = mapViewers[i];
			ViewerComponent mapViewerComponent = mapViewer.getViewComponent();
			if (mapViewerComponent.getComponent() == component)
			{
				return mapViewer;
			}
		}

		return null;
	}

	/**
	 * @return the slice viewer from desktop with the given component
	 * 返回组件中的聚焦
	 */
	private static Viewer findSliceViewer(UIFDesktop desktop, Component component)
	{
		if (component == null)
		{
			return null;
		}

		//find component
		Viewer[] sliceViewers = getSliceViewers(desktop);
		for (int i = 0; i < sliceViewers.length; i++)
		{
			Viewer sliceViewer = sliceViewers[i];
			ViewerComponent sliceViewerComponent = sliceViewer.getViewComponent();
			if (sliceViewerComponent.getComponent() == component)
			{
				return sliceViewer;
			}
		}

		return null;
	}

	/**
	 * Register the mouse point for viewing.
	 * 注册鼠标点
	 * @param e the mouse event
	 */
	private void recordMousePoint(MouseEvent e)
	{
		//ignore update when popup menu is activate
		mouseComponent = e.getComponent();

		//check the viewport mouse component
		if (viewportComponent.getComponent() == mouseComponent)
		{
			ViewportFunctionManager viewportFunctionManager = viewportComponent.getFunctionManager();
			// While a popup menu is open the stored point is not overwritten. The point recorded
			// before the menu opened stays the one that menu actions read from mousePoints, such
			// as setReferenceGroundHeight and the focus action. mouseComponent is already updated
			// even when this returns early.
			if(viewportFunctionManager.getPopupMenu() != null && viewportFunctionManager.getPopupMenu().isVisible())
				return;

			mousePoints.put(viewportComponent.getComponent(), e.getPoint());
		}
		else
		{
			//check viewers
			MapViewer[] mapViewers = viewerGroup.getViewers();
			for (int i = 0; i < mapViewers.length; i++)
			{
				MapViewer mapViewer = mapViewers[i];
				Component viewComponent = mapViewer.getViewComponent().getComponent();
				if(viewComponent == mouseComponent)
				{
					Viewer viewer = (Viewer) mapViewer;
					if (viewer.getPopupMenu() != null && viewer.getPopupMenu().isVisible())
						return;
					mousePoints.put(viewComponent, e.getPoint());
				}
			}

			//check the slice view components
			Viewer[] sliceViewers = getSliceViewers(desktop);
			for (int i = 0; i < sliceViewers.length; i++)
			{
				Viewer sliceViewer = sliceViewers[i];
				Component viewComponent = sliceViewer.getViewComponent().getComponent();
				if(viewComponent == mouseComponent)
				{
					if (sliceViewer.getPopupMenu() != null && sliceViewer.getPopupMenu().isVisible())
						return;
					mousePoints.put(viewComponent, e.getPoint());
				}
			}
		}
	}

	/**
	 * Render all map views except the active view component.
	 */
	private void renderOtherViews()
	{
		// Viewers without a view position are skipped, as is activeViewComponent. When
		// activeViewComponent is null, every positioned map viewer renders.
		MapViewer[] mapViewers = viewerGroup.getViewers();
		for (int i = 0; i < mapViewers.length; i++)
		{
			MapViewer mapViewer = mapViewers[i];
			if(mapViewer.hasViewPosition() &&
				mapViewer.getViewComponent().getComponent() != activeViewComponent)
			{
				mapViewer.getViewComponent().render();
			}
		}
	}

	/**
	 * Render all map views.
	 * 渲染所有的map视窗
	 */
	private void renderMapViews(boolean fullRender)
	{
		MapViewer[] mapViewers = viewerGroup.getViewers();
		for (int i = 0; i < mapViewers.length; i++)
		{
			MapViewer mapViewer = mapViewers[i];
			if(mapViewer.hasViewPosition())
			{
				if(fullRender)
				{
					mapViewer.getViewComponent().render(true);
				}
				else
				{
					mapViewer.getViewComponent().render();
				}
			}
		}
	}

	/**
	 * Render all slice shape views.
	 * 渲染所有的slice view
	 * @param fullRender full render flag 全渲染的flag
	 */
	private void renderSliceViews(boolean fullRender)
	{
		Viewer[] sliceViewers = getSliceViewers(desktop);
		for (int i = 0; i < sliceViewers.length; i++)
		{
			Viewer sliceViewer = sliceViewers[i];
			if(fullRender)
				sliceViewer.getViewComponent().render(true);
			else
				sliceViewer.getViewComponent().render();
		}
	}

	/**
	 * Check if there is another component than the given which is showing.
	 * 检查是否有用组件，进而显示
	 */
	private boolean hasOtherShowingViews(Component component)
	{
		//check the position of the new component to see if there is another 
		//component visible for a possible search regarding all components
		boolean hasSecondaryViewers = false;
		// Map viewers only count when they have a view position, while slice viewers count
		// whenever showing. The 2D map is checked last, and only when it is not component itself.
		MapViewer[] mapViewers = viewerGroup.getViewers();
		for (int i = 0; i < mapViewers.length; i++)
		{
			MapViewer mapViewer = mapViewers[i];
			if (mapViewer.hasViewPosition() &&
				mapViewer.getViewComponent().getComponent() != component &&
				mapViewer.getViewComponent().getComponent().isShowing())
			{
				hasSecondaryViewers = true;
				break;
			}
		}
		if (!hasSecondaryViewers)
		{
			Viewer[] sliceViewers = getSliceViewers(desktop);
			for (int i = 0; i < sliceViewers.length; i++)
			{
				Viewer sliceViewer = sliceViewers[i];
				if (sliceViewer.getViewComponent().getComponent() != component &&
					sliceViewer.getViewComponent().getComponent().isShowing())
				{
					hasSecondaryViewers = true;
					break;
				}
			}
		}

		//check the map 2D view when it is not the given component
		if (!hasSecondaryViewers)
		{
			if (viewportComponent.getComponent() != component)
			{
				return viewportComponent.getComponent().isShowing();
			}
		}

		return hasSecondaryViewers;
	}

	/**
	 * Transform the mouse point into the coordinate space.
	 * 变换到坐标空间
	 */
	private static CRSCoordinate toCoordinate(ViewDefinition viewDefinition, Point point)
	{
		//get transformation
		Point2D.Double source = new Point2D.Double(point.getX(), point.getY());
		// The result has X and Y only. Heights are added later by the providers or the height
		// fallbacks.
		AffineTransform transform = viewDefinition.getWorkSet().getRenderToSystemTransform();

		//transform coordinate
		Point2D.Double target = new Point2D.Double();
		transform.transform(source, target);

		//create the coordinate
		Coordinate coordinate = new Coord2dDouble(target.x, target.y);
		return new CRSCoordinate(viewDefinition.getCRS(), coordinate);
	}

	/**
	 * Create the ground position from pixel coordinate.
	 * 从鼠标点创造位置
	 */
	private static ViewGroundPosition createPixelGroundPosition(String logClass, MapViewer mapViewer, boolean moveCursor, int x, int y, ArrayList<String> traceList)
	{
		//CURRENT POINT CLOUD INTERSECTION
		if (moveCursor)
		{
			//check if there is current point cloud position, and return if is
			ViewCursorPosition cursorPosition = mapViewer.getViewCursor().getCurrentPosition();
			// With moveCursor, the viewer's current cursor hit is reused as is and x, y are
			// ignored. Only updateCursorPosition and the focus action pass true. Center and getter
			// lookups pass false, so they always compute at the given pixel.
			if (cursorPosition != null)
			{
				Message.print("ViewingManager", logClass + " : Found Current Point Cloud intersection");
				//use the last point cloud intersection point
				CRSCoordinate location = new CRSCoordinate(mapViewer.getViewCRS(), cursorPosition.getPosition().getCoordinate());
				String locationName = "Current Point Cloud Intersection";
				String locationSource = "Viewer with name '" + mapViewer.getName() + "'";
				return new ViewGroundPosition(locationName, locationSource, location);
			}
		}

		//POINT CLOUD INTERSECTION
		//check if there is point cloud position, and return if is
		ViewCursorPosition cursorPosition = mapViewer.getViewCursor().calculatePosition(x, y);
		if (cursorPosition != null)
		{
			Message.print("ViewingManager", logClass + " : Found Point Cloud intersection");
			//use the calculated point cloud intersection point
			CRSCoordinate location = new CRSCoordinate(mapViewer.getViewCRS(), cursorPosition.getPosition().getCoordinate());
			String locationName = "Point Cloud Intersection";
			String locationSource = "Viewer with name '" + mapViewer.getName() + "'";
			return new ViewGroundPosition(locationName, locationSource, location);
		}

		//FIRST CLASS PROVIDERS
		ViewGroundPositionProvider groundPositionProvider;
		ViewGroundPosition groundPosition;
		// First-class providers are all tried before any other provider. Within each pass,
		// registration order decides, and the first non-null position ends the search.
		for (int i = 0; i < groundPositionProviders.size(); i++)
		{
			//check if is first class provider
			groundPositionProvider = groundPositionProviders.get(i);
			if (groundPositionProvider.isFirstClassProvider())
			{
				//create the position and return if different of null
				groundPosition = groundPositionProvider.createGroundPositionWithView3DPixelCoordinate(logClass, mapViewer, x, y, false, true, traceList);
				if (groundPosition != null)
				{
					return groundPosition;
				}
			}
		}

		//OTHER PROVIDERS
		for (int i = 0; i < groundPositionProviders.size(); i++)
		{
			groundPositionProvider = groundPositionProviders.get(i);
			if (!groundPositionProvider.isFirstClassProvider())
			{
				//create the position and return if different of null
				groundPosition = groundPositionProvider.createGroundPositionWithView3DPixelCoordinate(logClass, mapViewer, x, y, false, true, traceList);
				if (groundPosition != null)
				{
					return groundPosition;
				}
			}
		}

		return null;
	}

	/**
	 * Create the ground position from a map 2D coordinate.
	 */
	private static ViewGroundPosition createMap2DGroundPosition(String logClass, boolean firstClassOnly, CRSCoordinate coordinate, String crs, ArrayList<String> traceList)
	{
		ViewGroundPositionProvider groundPositionProvider;
		ViewGroundPosition groundPosition;
		for (int i = 0; i < groundPositionProviders.size(); i++)
		{
			//check if is first class provider
			groundPositionProvider = groundPositionProviders.get(i);
			// firstClassOnly splits providers into two disjoint passes: true takes only
			// first-class providers, false only the others. createGroundPosition runs the true
			// pass first, so any first-class result wins over every other provider. Within a pass,
			// registration order decides.
			if ((firstClassOnly && groundPositionProvider.isFirstClassProvider()) ||
				(!firstClassOnly && !groundPositionProvider.isFirstClassProvider()))
			{
				//create the position and return if different of null
				groundPosition = groundPositionProvider.createGroundPositionWithMap2DCoordinate(logClass, coordinate, true, true, traceList);
				if (groundPosition != null)
				{
					//return the position
					CRSCoordinate location = groundPosition.getPosition(crs);
					// The provider result is converted back to crs, the CRS of the unmodified map
					// coordinate, before it leaves this method. The caller drops the temporary
					// local CRS right after the search, so a returned position must not still be
					// expressed in it.
					return new ViewGroundPosition(groundPosition.getName(), groundPosition.getResource(), location);
				}
			}
		}

		return null;
	}

	/**
	 * @return true if the position is in front of the camera
	 * 如果position是在camera的前告诉我，返回是
	 */
	private static boolean isPositionInFront(MapViewer mapViewer, OPoint3D position)
	{
		//check the position
		if (position == null)
		{
			return false;
		}

		//calculate position origin
		Coord3dDouble mapPosition = mapViewer.getViewPosition().getCoordinate();
		Coord3dDouble cursorCoordinate = position.getCoordinate();

		//get the forward vector
		ViewerComponent viewerComponent = mapViewer.getViewComponent();
		Component component = viewerComponent.getComponent();
		ViewProjection projection = mapViewer.getRenderViewProjection(component.getWidth(), component.getHeight());
		OLine3D line = OLine3D.fromCoordinates(mapPosition, cursorCoordinate);
		// Dot product of the view's forward vector with the direction from the view position to
		// the hit point. Example: forward (0, 1, 0) and direction (0, -1, 0) give -1, so the point
		// lies behind the view and is rejected. Zero, a point exactly sideways, still counts as in
		// front.
		double scalar = projection.getForwardVector().dotProduct(line.getDirection());
		if (scalar < 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Create the 3D ground position from pixel coordinate and the ground height.
	 * 从地面高度创造3D位置
	 */
	private static ViewGroundPosition createGroundHeightPositionFromPixel(
		String logClass, ViewerGroup viewerGroup, int x, int y, Component component)
	{
		//check the position under the ground border for relative heights
		MapViewer[] viewers = viewerGroup.getViewers();
		for (int i = 0; i < viewers.length; i++)
		{
			MapViewer mapViewer = viewers[i];
			ViewerComponent viewComponent = mapViewer.getViewComponent();
			ViewSurface viewSurface = viewComponent.getViewSurface();
			// Only the viewer that owns component is used, and only when it has a view surface and
			// its own ground height.
			if (viewSurface != null && viewComponent.getComponent() == component)
			{
				Double groundHeight = mapViewer.getGroundHeight();
				if(groundHeight != null)
				{
					// Intersects the pixel ray with the horizontal plane at the viewer's ground
					// height. A hit behind the view is discarded with null, and the caller then
					// tries the reference height.
					CalculatorHorizontalPlane planeCalculator = new CalculatorHorizontalPlane(groundHeight);
					ViewCursorPosition position = planeCalculator.calculatePosition(viewSurface, x, y, false, mapViewer.getScreenDPI());
					if (position != null)
					{
						Message.print("ViewingManager", logClass + " : Found Ground Height : " + mapViewer.getName());

						//check if we have the projection vector and the location forward of the view position
						OPoint3D cursorPosition = position.getPosition();
						if(!isPositionInFront(mapViewer, cursorPosition))
						{
							Message.print("ViewingManager", logClass + " : Position not forwards the view origin");
							return null;
						}

						//use the ground height position
						CRSCoordinate location = new CRSCoordinate(mapViewer.getViewCRS(), cursorPosition.getCoordinate());
						String locationName = "Use Ground Height";
						String locationSource = "Viewer with name '" + mapViewer.getName() + "'";
						return new ViewGroundPosition(locationName, locationSource, location);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Create the 3D ground position from pixel coordinate and the reference ground height.
	 * 从地面高度创建3D位置
	 */
	private static ViewGroundPosition createReferenceHeightPositionFromPixel(
		String logClass, MapViewer mapViewer, int x, int y, Double referenceGroundHeight)
	{
		//check the position under the ground border for relative heights
		ViewerComponent viewComponent = mapViewer.getViewComponent();
		ViewSurface viewSurface = viewComponent.getViewSurface();
		if(viewSurface == null)
		{
			return null;
		}

		//try to use the reference ground height
		if (referenceGroundHeight != null)
		{
			// Same plane intersection with the reference ground height. The resource is left
			// empty, since this height is not tied to one viewer.
			CalculatorHorizontalPlane planeCalculator = new CalculatorHorizontalPlane(referenceGroundHeight);
			ViewCursorPosition position = planeCalculator.calculatePosition(viewSurface, x, y, false, mapViewer.getScreenDPI());
			if (position != null)
			{
				Message.print("ViewingManager", logClass + " : Found Reference Ground Height");

				//check if we have the projection vector and the location forward of the view position
				OPoint3D cursorPosition = position.getPosition();
				if(!isPositionInFront(mapViewer, cursorPosition))
				{
					Message.print("ViewingManager", logClass + " : Position not forwards the view origin");
					return null;
				}

				//use the ground height position
				CRSCoordinate location = new CRSCoordinate(mapViewer.getViewCRS(), cursorPosition.getCoordinate());
				String locationName = "Use Reference Ground Height";
				String locationSource = "";
				return new ViewGroundPosition(locationName, locationSource, location);
			}
		}

		return null;
	}

	/**
	 * Create the 3D ground position from coordinate and the ground height.
	 * 从坐标和地面高度创建一个3D地面位置
	 */
	private static ViewGroundPosition createGroundHeightPositionFromCoordinate(
		String logClass, ViewerGroup viewerGroup, CRSCoordinate coordinate, Component component)
	{
		//check the position under the ground border for relative heights
		MapViewer[] viewers = viewerGroup.getViewers();
		for (int i = 0; i < viewers.length; i++)
		{
			MapViewer mapViewer = viewers[i];
			if (mapViewer.getViewComponent().getComponent() == component)
			{
				Double groundHeight = mapViewer.getGroundHeight();
				if(groundHeight != null)
				{
					Message.print("ViewingManager", logClass + " : Found Ground Height : " + mapViewer.getName());

					//set the height
					Coordinate coordinate2d = coordinate.getCoordinate();
					// X and Y are kept and Z is set to the viewer ground height in the same CRS.
					// Example: (1000, 2000) with height 35.5 becomes (1000, 2000, 35.5).
					CRSCoordinate position = new CRSCoordinate(coordinate.getCRS(), new Coord3dDouble(
						coordinate2d.getX(), coordinate2d.getY(), groundHeight));

					//use the ground height position
					String locationName = "Use Ground Height";
					String locationSource = "Viewer with name '" + mapViewer.getName() + "'";
					return new ViewGroundPosition(locationName, locationSource, position);
				}
			}
		}

		return null;
	}

	/**
	 * Create the 3D ground position from coordinate and the reference ground height.
	 * 从坐标和高度创建一个3D地面位置
	 */
	private static ViewGroundPosition createReferenceHeightPositionFromCoordinate(
		String logClass, CRSCoordinate coordinate, Double referenceGroundHeight)
	{
		if (referenceGroundHeight != null)
		{
			Message.print("ViewingManager", logClass + " : Found Reference Ground Height");

			//set the height
			Coordinate coordinate2d = coordinate.getCoordinate();
			// Same as the ground height case, using the reference ground height for Z.
			CRSCoordinate position = new CRSCoordinate(coordinate.getCRS(), new Coord3dDouble(
				coordinate2d.getX(), coordinate2d.getY(), referenceGroundHeight));

			//use the ground height position
			String locationName = "Use Reference Ground Height";
			String locationSource = "";
			return new ViewGroundPosition(locationName, locationSource, position);
		}

		return null;
	}

	/**
	 * Create the 3D ground position from pixel coordinate and the point cloud.
	 * 通过像素点和点云创建3D地面位置
	 */
	private static ViewGroundPosition createPointCloudPosition(String logClass, Viewer viewer, Point point)
	{
		//check the viewer point cloud intersection
		ViewCursorPosition position = viewer.getViewCursor().calculatePosition(point.x, point.y);
		if (position != null)
		{
			Message.print("ViewingManager", logClass + " : Found Point Cloud intersection");

			//use the point cloud intersection point
			CRSCoordinate location = new CRSCoordinate(viewer.getViewCRS(), position.getPosition().getCoordinate());
			String locationName = "Point Cloud Intersection";
			String locationSource = "Viewer with name '" + viewer.getName() + "'";
			return new ViewGroundPosition(locationName, locationSource, location);
		}

		return null;
	}

	/**
	 * Create the 3D ground position from pixel coordinate, the viewer, the ground height and the reference height.
	 * 通过像素点，viewer，地面高度和参考高度创建一个3D地面位置
	 */
	private static ViewGroundPosition createGroundPosition(UIFDesktop desktop,
		ViewerGroup viewerGroup, I_ViewportComponent viewportComponent, Component component, boolean moveCursor, Point point, Double referenceGroundHeight)
	{
		//check if the point is null
		if (point == null)
		{
			//mouse point should be found
			return null;
		}

		//initialize the position and the message
		ViewGroundPosition position = null;
		// Callers pass a null point when no mouse point was recorded, or when no projection exists
		// to derive a center from. That case returned null above, before any search and without
		// logging.
		String logClass = "*VIEW-GROUND-POSITION";

		//create the cursor position for primary viewer -> pixel location
		MapViewer mapViewer = findMapViewer(viewerGroup, component);
		// Fallback order for a map viewer: the current cursor hit (only with moveCursor), then the
		// point cloud hit at the pixel, then first-class and then other providers. After that
		// comes the viewer's own ground height plane, and last the reference ground height plane.
		// The first non-null result wins.
		if (mapViewer != null)
		{
			//create the trace list
			ArrayList<String> traceList = new ArrayList<String>();

			//pixel position
			position = createPixelGroundPosition(logClass, mapViewer, moveCursor, point.x, point.y, traceList);

			//ground height position
			if (position == null)
			{
				position = createGroundHeightPositionFromPixel(logClass, viewerGroup, point.x, point.y, component);
			}

			//reference ground height position
			if (position == null)
			{
				position = createReferenceHeightPositionFromPixel(logClass, mapViewer, point.x, point.y, referenceGroundHeight);
			}
		}
		else
		{
			//check if we have a map viewport component
			I_ViewportComponent viewportComponent2D = findViewportComponent(viewportComponent, component);
			// Order for the 2D map: first-class providers, other providers, ground height,
			// reference ground height. Providers see the local-plane copy, while the height
			// fallbacks use the unmodified coordinate.
			if (viewportComponent2D != null)
			{
				//create the mouse coordinate
				ViewDefinition viewDefinition = viewportComponent2D.getViewDefinition();
				CRSCoordinate coordinate = toCoordinate(viewDefinition, point);
				CRSCoordinate copy = coordinate.copy();

				//check if we are using the geo graphic plane
				String crs = coordinate.getCRS();
				CRS crsSystem = CRS.getCRS(crs);
				CRS localCrs = null;
				// As in setReferenceGroundHeight(I_ViewportComponent), a geographic point is
				// handed to providers in a temporary local plane centred on it.
				if (crsSystem.isGeoGraphic())
				{
					double longitudeRadius = coordinate.getCoordinate().getX();
					double latitudeRadius = coordinate.getCoordinate().getY();
					CRS crsWGS84 = CRSFactory.getCRS("4326");

					String localCRSName = "LocalCRS:" +
						longitudeRadius + ";" + latitudeRadius;
					localCrs = LocalGeoGraphicPlane.createLocalCRS(localCRSName,
						crsWGS84, longitudeRadius * (Math.PI / 180),
						latitudeRadius * (Math.PI / 180), true);
					copy = copy.transformTo("" + localCrs.getCode());
				}

				//create position with map2D coordinate
				ArrayList<String> traceList = new ArrayList<String>();
				position = createMap2DGroundPosition(logClass, true, copy, crs, traceList);
				if (position == null)
				{
					position = createMap2DGroundPosition(logClass, false, copy, crs, traceList);
				}

				//ground height position
				if (position == null)
				{
					//ground height position
					position = createGroundHeightPositionFromCoordinate(logClass, viewerGroup, coordinate, component);
				}

				//reference ground height position
				if (position == null)
				{
					//reference ground height position
					position = createReferenceHeightPositionFromCoordinate(logClass, coordinate, referenceGroundHeight);
				}

				//drop local geograhic plane
				if (localCrs != null)
				{
					// Dropped only after every fallback has run. Provider positions were already
					// converted back to crs in createMap2DGroundPosition before this point.
					LocalGeoGraphicPlane.dropLocalCRS(localCrs, true);
				}
			}
			else
			{
				//check if we have a slice viewport component
				Viewer sliceViewer = findSliceViewer(desktop, component);
				// Slice viewers only try the point cloud; no provider or height fallback applies
				// to them.
				if (sliceViewer != null)
				{
					//pixel position
					position = createPointCloudPosition(logClass, sliceViewer, point);
				}
			}
		}

		if (position == null)
		{
			Message.print("ViewingManager", logClass + " : No view ground position found!");
		}
		return position;
	}

	/**
	 * Update the cursor position and fire the viewing event, when necessary.
	 * 更新当前的位置
	 */
	private void updateCursorPosition(MouseEvent e)
	{
		//recalculate the current location
		cursorGroundPosition = null;
		// The cursor and the active component are reset first. A null event, an unknown component
		// or a failed lookup therefore all end with no cursor position.
		activeViewComponent = null;

		//update ground height labels
		updateGroundHeightLabels();

		//update the cursor position
		Point point;
		if (e != null)
		{
			// activeViewComponent is set before the showing check. When no other view is showing,
			// the method returns with an active view but no cursor position, and a following click
			// event then carries a null coordinate.
			activeViewComponent = e.getComponent();

			//do not update the cursor when there is no 2nd viewer component showing
			if (!hasOtherShowingViews(activeViewComponent))
			{
				return;
			}

			//check map viewers
			MapViewer mapViewer = findMapViewer(viewerGroup, activeViewComponent);
			if (mapViewer != null)
			{
				//update the cursor position
				point = e.getPoint();
				cursorGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, true, point, referenceGroundHeight);
			}
			else
			{
				//check viewport component 2D
				I_ViewportComponent viewportComponent2D = findViewportComponent(viewportComponent, activeViewComponent);
				if (viewportComponent2D != null)
				{
					//update the cursor position
					point = e.getPoint();
					cursorGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, true, point, referenceGroundHeight);
				}
				else
				{
					//update only the slice viewer
					Viewer viewer = findSliceViewer(desktop, activeViewComponent);
					if (viewer != null)
					{
						//update the cursor position
						point = e.getPoint();
						cursorGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, true, point, referenceGroundHeight);
					}
				}
			}
		}

		//update position labels for cursor
		updatePositionLabels();
	}

	/**
	 * Update the synchronize position and fire the viewing event, when necessary.
	 * 更新同步位置
	 */
	private void updateSynchronizePositionFromEvent(MouseEvent e, boolean addMouseDelta)
	{
		//recalculate the current location
		synchronizeGroundPosition = null;
		// As for the cursor, the synchronize position and active component are reset before any
		// lookup.
		activeViewComponent = null;

		//update the synchronize position
		Point point;
		if (e != null)
		{
			activeViewComponent = e.getComponent();

			//do not update the synchronize position when there is no 2nd viewer component showing
			if (!hasOtherShowingViews(activeViewComponent))
			{
				return;
			}

			//check map viewers
			MapViewer mapViewer = findMapViewer(viewerGroup, activeViewComponent);
			if (mapViewer != null)
			{
				//use the center position of the map
				point = null;
				ViewerComponent viewerComponent = mapViewer.getViewComponent();
				ViewProjection projection = viewerComponent.getDisplayViewProjection();
				if (projection != null)
				{
					// The synchronize position is taken at the view center, not at the mouse
					// point.
					int x = projection.getWidth() / 2;
					int y = projection.getHeight() / 2;
					point = new Point(x, y);
				}

				//update the synchronize position
				synchronizeGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, false, point, referenceGroundHeight);
			}
			else
			{
				//check viewport component 2D
				I_ViewportComponent viewportComponent2D = findViewportComponent(viewportComponent, activeViewComponent);
				if (viewportComponent2D != null)
				{
					//use the center position of the map
					point = null;
					ViewDefinition viewDefinition = viewportComponent2D.getViewDefinition();
					if (viewDefinition != null)
					{
						int x = viewDefinition.getViewWidth() / 2;
						int y = viewDefinition.getViewHeight() / 2;
						if (addMouseDelta)
						{
							// While dragging on the 2D map, the center pixel is shifted by the
							// opposite of the drag since the press. Example: an 800 x 600 view has
							// center (400, 300); pressing at (100, 100) and dragging to (130, 90)
							// gives (400 - 30, 300 + 10) = (370, 310). mousePressPoint is only set
							// in mousePressed, so this path relies on a press having come before
							// the drag.
							x = x + (mousePressPoint.x - e.getX());
							y = y + (mousePressPoint.y - e.getY());
						}
						point = new Point(x, y);
					}

					//update the synchronize position
					synchronizeGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, false, point, referenceGroundHeight);
				}
				else
				{
					//update only the slice viewer
					Viewer viewer = findSliceViewer(desktop, activeViewComponent);
					if (viewer != null)
					{
						//use the center position of the map
						point = null;
						ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();
						if (projection != null)
						{
							int x = projection.getWidth() / 2;
							int y = projection.getHeight() / 2;
							point = new Point(x, y);
						}

						//update the synchronize position
						synchronizeGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, false, point, referenceGroundHeight);
					}
				}
			}
		}

		//update position labels for synchronize
		updatePositionLabels();
	}

	/**
	 * Update the synchronize position from mouse component.
	 * 从鼠标位置更新同步位置
	 */
	private void updateSynchronizePositionFromComponent(Component component)
	{
		//recalculate the current location
		synchronizeGroundPosition = null;
		// Same lookup as updateSynchronizePositionFromEvent, without the drag offset. It serves
		// the timer and the synchronize action, where no event is available.
		activeViewComponent = null;

		//update the synchronize position
		Point point;
		if (component != null)
		{
			activeViewComponent = component;

			//do not update the synchronize position when there is no 2nd viewer component showing
			if (!hasOtherShowingViews(activeViewComponent))
			{
				return;
			}

			//check map viewers
			MapViewer mapViewer = findMapViewer(viewerGroup, activeViewComponent);
			if (mapViewer != null)
			{
				//use the center position of the map
				point = null;
				ViewerComponent viewerComponent = mapViewer.getViewComponent();
				ViewProjection projection = viewerComponent.getDisplayViewProjection();
				if (projection != null)
				{
					int x = projection.getWidth() / 2;
					int y = projection.getHeight() / 2;
					point = new Point(x, y);
				}

				//update the synchronize position
				synchronizeGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, false, point, referenceGroundHeight);
			}
			else
			{
				//check viewport component 2D
				I_ViewportComponent viewportComponent2D = findViewportComponent(viewportComponent, activeViewComponent);
				if (viewportComponent2D != null)
				{
					//use the center position of the map
					point = null;
					ViewDefinition viewDefinition = viewportComponent2D.getViewDefinition();
					if (viewDefinition != null)
					{
						int x = viewDefinition.getViewWidth() / 2;
						int y = viewDefinition.getViewHeight() / 2;
						point = new Point(x, y);
					}

					//update the synchronize position
					synchronizeGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, false, point, referenceGroundHeight);
				}
				else
				{
					//update only the slice viewer
					Viewer viewer = findSliceViewer(desktop, activeViewComponent);
					if (viewer != null)
					{
						//use the center position of the map
						point = null;
						ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();
						if (projection != null)
						{
							int x = projection.getWidth() / 2;
							int y = projection.getHeight() / 2;
							point = new Point(x, y);
						}

						//update the synchronize position
						synchronizeGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, false, point, referenceGroundHeight);
					}
				}
			}
		}

		//update position labels for synchronize
		updatePositionLabels();
	}

	/**
	 * Detect the hot spot regions hit.
	 * 监听当前点击的位置
	 */
	private void detectHotspot(MouseEvent e)
	{
		//initialize listener
		hotspotWrapper = null;
		// Both fields are reset first, so a null event or a component that is not a map viewer
		// clears any previous hotspot.
		hotspotHit = false;
		if (e == null)
		{
			return;
		}

		//search for hotspot region
		MapViewer mapViewer = findMapViewer(viewerGroup, e.getComponent());
		if (mapViewer == null)
		{
			return;
		}

		//detect the view overlay hotspot list
		ViewerComponent viewerComponent = mapViewer.getViewComponent();
		DisplayHotspotList viewHotspotList = viewerComponent.getViewOverlayHotspotList();
		if (viewHotspotList != null)
		{
			//search for hotspot at the camera image level
			DisplayHotspot[] hotspots = viewHotspotList.list();
			for (int i = 0; i < hotspots.length; i++)
			{
				DisplayHotspot hotspot = hotspots[i];
				// Every overlay hotspot is tested. When several contain the point, the last one
				// tested sets the wrapper.
				boolean isInside = hotspot.isInside(e.getX(), e.getY());
				if (isInside)
				{
					// hotspotHit is set for any hit, even one that yields no wrapper, and
					// mouseClicked ignores clicks while it is set.
					hotspotHit = true;

					//search for display object hotspot
					if (hotspot instanceof DisplayHotspotCircle)
					{
						DisplayHotspotCircle hotspotCircle = (DisplayHotspotCircle) hotspot;
						Object identifier = hotspotCircle.getIdentifier();
						if (identifier instanceof ObjectWrapper)
						{
							hotspotWrapper = (ObjectWrapper) identifier;
						}
						else if (identifier instanceof DataSetObject)
						{
							DataSetObject dataObject = (DataSetObject) identifier;
							hotspotWrapper = ObjectWrapper.fromObject(dataObject);
						}
					}
				}
			}
		}

		//check if the display buffer is mono
		DisplayBuffer displayBuffer = viewerComponent.getDisplayBuffer();
		// A wrapper found in a mono display buffer replaces one taken from the overlays. A hit
		// there with another identifier type sets hotspotHit but keeps the overlay wrapper.
		if (displayBuffer != null && displayBuffer instanceof DisplayBufferMono)
		{
			DisplayBufferMono displayBufferMono = (DisplayBufferMono) displayBuffer;
			DisplayHotspotList displayHotspotList = displayBufferMono.getViewBuffer().getHotspotList();
			if (displayHotspotList != null)
			{
				DisplayHotspot displayHotspot = displayHotspotList.find(e.getX(), e.getY());
				if (displayHotspot != null)
				{
					//the hotspot is hit
					hotspotHit = true;

					Object identifier = displayHotspot.getIdentifier();
					if (identifier instanceof ObjectWrapper)
					{
						hotspotWrapper = (ObjectWrapper) identifier;
					}
				}
			}
		}
	}

	/**
	 * The slice viewer is created.
	 * 新建的slice viewer
	 */
	public final void createdSliceViewer(SliceView sliceView)
	{
		if (sliceView == null)
		{
			return;
		}

		//check the viewer
		Viewer viewer = sliceView.getSliceViewer();
		if (viewer == null)
		{
			return;
		}

		//register the mouse listeners
		ViewerComponent viewComponent = viewer.getViewComponent();
		Component component = viewComponent.getComponent();
		// Slice viewers get no wheel listener and no geocode or info overlay.
		addMouseListeners(component, false);

		//add ground position overlay
		viewer.getViewComponent().addOverlay(new ViewGroundPositionOverlay(this, component));

		//set interface slice view
		sliceView.setInterfaceSliceView(this);

		//update the view metadata window
		updateViewMetadataWindow(component);
	}

	/**
	 * The sliceViewer is removed.
	 * 移除slice View
	 */
	public final void closedSliceViewer()
	{
		//update the view metadata window with null component
		updateViewMetadataWindow(null);
	}

	/**
	 * Notify this listener that the registered viewers changed.
	 * 通知监听器部分有注册改变
	 */
	@Override
	public final void changedViewers(ViewerGroup group)
	{
		//do nothing
	}

	/**
	 * Notify this listener that a viewer was added.
	 * 通知监听器部分通知新加
	 */
	@Override
	public final void addedViewer(ViewerGroup group, MapViewer viewer)
	{
		//register the mouse listeners
		ViewerComponent viewComponent = viewer.getViewComponent();
		Component component = viewComponent.getComponent();
		addMouseListeners(component, true);

		//add ground position overlay
		viewer.getViewComponent().addOverlay(new ViewGroundPositionOverlay(this, component));

		//add geocode overlay
		viewer.getViewComponent().addOverlay(new ViewGeocodeOverlay(this));

		//add view info overlay except for the 3D and OpenGL map canvases
		String viewerId = viewer.getViewerId();
		// Viewers with no id, or with the ids "mapCanvas3D" or "mapCanvasGL", get no info overlay.
		if (viewerId != null && !viewerId.equals("mapCanvas3D") &&
			!viewerId.equals("mapCanvasGL"))
		{
			viewer.getViewComponent().addOverlay(new ViewInfoOverlay(this, component));
		}

		//register the property listener
		viewer.addPropertyListener(this);

		//set the reference ground height
		if(referenceGroundHeight != null)
		{
			// A new viewer only takes the reference height when it has none of its own.
			if (viewer.getGroundHeight() == null)
			{
				viewer.setGroundHeight(referenceGroundHeight);
			}
		}

		//update the view metadata window
		updateViewMetadataWindow(component);
	}

	/**
	 * Notify this listener that a viewer was removed.
	 * 通知是否移除了viewer
	 */
	@Override
	public final void removedViewer(ViewerGroup group, MapViewer viewer)
	{
		//unregister the mouse listeners
		ViewerComponent viewComponent = viewer.getViewComponent();
		Component component = viewComponent.getComponent();
		component.removeMouseListener(this);
		component.removeMouseMotionListener(this);
		component.removeMouseWheelListener(this);

		//update the view metadata window
		updateViewMetadataWindow(component);
	}

	/**
	 * Invoked when the mouse button has been clicked (pressed and released) on a component.
	 * 当按键鼠标按下然后释放
	 */
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		//avoid updates when is clicking on a hotspot
		if (hotspotHit)
		{
			return;
		}

		//update the cursor position
		updateCursorPosition(e);

		//fire viewing event
		if (e.getClickCount() == 1 && e.isShiftDown())
		{
			// The cursor was recomputed just above, so listeners get this click's position. One
			// click with shift is shift_click, and any two-click event is double_click, shift or
			// not. Everything else, including a third click, is single_click.
			fireViewingEvent("shift_click", SwingUtilities.isLeftMouseButton(e));
		}
		else if (e.getClickCount() == 2)
		{
			fireViewingEvent("double_click", SwingUtilities.isLeftMouseButton(e));
		}
		else
		{
			fireViewingEvent("single_click", SwingUtilities.isLeftMouseButton(e));
		}

		//rebuild all map views
		renderMapViews(false);
	}

	/**
	 * Invoked when the mouse enters a component.
	 * 鼠标穿过一个组件之后
	 */
	@Override
	public final void mouseEntered(MouseEvent e)
	{
		//do nothing
	}

	/**
	 * Invoked when the mouse exits a component.
	 * 离开时
	 */
	@Override
	public final void mouseExited(MouseEvent e)
	{
		// Clearing mouseComponent also makes timerEvent do nothing. The hotspot, cursor and
		// synchronize positions are cleared, and the views are rendered again without them.
		mouseComponent = null;
		detectHotspot(null);
		updateCursorPosition(null);
		updateSynchronizePositionFromEvent(null, false);
		renderOtherViews();
		if (viewportComponent.getComponent().isShowing())
		{
			viewportComponent.render();
		}
		renderSliceViews(false);
	}

	/**
	 * Invoked when a mouse button has been pressed on a component.
	 * 鼠标按下
	 */
	@Override
	public final void mousePressed(MouseEvent e)
	{
		//invalidate the geocode results
		clearGeocodeResults();

		//record last mouse motion
		mousePressPoint = e.getPoint();

		//record the last mouse movement point
		recordMousePoint(e);
	}

	/**
	 * Invoked when a mouse button has been released on a component.
	 * 鼠标释放后
	 */
	@Override
	public final void mouseReleased(MouseEvent e)
	{
		// synchronize_views fires once per drag, on release. The flag is reset on every release,
		// whether or not a drag happened.
		if (dragged)
		{
			//fire viewing event
			fireViewingEvent("synchronize_views", SwingUtilities.isLeftMouseButton(e));

			//update the view metadata components
			updateViewMetadataComponents();
		}

		//initialize the dragged information
		dragged = false;
	}

	/**
	 * Invoked when a mouse button is pressed on a component and then dragged.
	 * 鼠标单位转向一个组件
	 */
	@Override
	public final void mouseDragged(MouseEvent e)
	{
		//invalidate the geocode results
		clearGeocodeResults();

		//when the place point function is activated to select, then we disable the
		//view secondary drag in right button
		boolean enableDrag = true;
		// A right-button drag on the 2D map while PlacePointFunction is active is ignored
		// completely: no point is recorded, no drag flag is set and no synchronize update happens.
		if (viewportComponent.getComponent() == e.getComponent())
		{
			ViewportFunction viewportFunction;
			viewportFunction = desktop.getViewportFunctionManager2D().getActiveFunction();
			if (viewportFunction instanceof PlacePointFunction)
			{
				if (SwingUtilities.isRightMouseButton(e))
				{
					enableDrag = false;
				}
			}
		}

		if (!enableDrag)
		{
			return;
		}

		//record the last mouse movement point
		recordMousePoint(e);

		//update the synchronize position and the views
		dragged = true;
		// The drag offset keeps the synchronize position in step with the drag. Only the other map
		// views and the slices are rendered here, not the 2D map.
		updateSynchronizePositionFromEvent(e, true);
		renderOtherViews();
		renderSliceViews(false);
	}

	/**
	 * Invoked when the mouse cursor has been moved onto a component but no buttons have been pushed.
	 * 鼠标移动到一个没有按下按钮的组件
	 */
	@Override
	public final void mouseMoved(MouseEvent e)
	{
		//detect if there is a hotspot under the mouse location
		boolean hasHotspot = (hotspotWrapper != null);
		detectHotspot(e);
		// True only when the hotspot state flipped between none and some wrapper. hasHotspot must
		// be read before detectHotspot overwrites hotspotWrapper. A flip triggers a full render of
		// every map view below, instead of only the other views.
		boolean hotspotUpdate = (hasHotspot != (hotspotWrapper != null));

		//record the last mouse point
		recordMousePoint(e);

		//enable/disable the synchronization actions
		int componentCount = 0;
		if (viewportComponent.getComponent().isShowing())
		{
			componentCount++;
		}
		MapViewer[] mapViewers = viewerGroup.getViewers();
		for (int i = 0; i < mapViewers.length; i++)
		{
			MapViewer mapViewer = mapViewers[i];
			if(mapViewer.hasViewPosition() &&
				mapViewer.getViewComponent().getComponent().isShowing())
			{
				componentCount++;
			}
		}
		Viewer[] sliceViewers = getSliceViewers(desktop);
		for (int i = 0; i < sliceViewers.length; i++)
		{
			Viewer sliceViewer = sliceViewers[i];
			if (sliceViewer.getViewComponent().getComponent().isShowing())
			{
				componentCount++;
			}
		}
		// Enabled only when at least two views are showing. The count includes the 2D map, map
		// viewers that have a view position, and every showing slice viewer. With a single view
		// the actions stay disabled, as the constructor left them.
		boolean enableActions = (componentCount >= 2);
		synchronizeAction.setEnabled(enableActions);
		focusAction.setEnabled(enableActions);

		//update cursor position and rebuild other views
		if(moveViewComponent != null)
		{
			// A pending move view always tracks the cursor, even with the cursor checkbox off.
			updateCursorPosition(e);
		}
		else if(cursorPositionCheckBox != null && cursorPositionCheckBox.isSelected())
		{
			updateCursorPosition(e);
		}
		else
		{
			// With neither a pending move view nor the checkbox selected, the cursor position and
			// the active view are cleared on every move.
			updateCursorPosition(null);
		}
		if (hotspotUpdate)
		{
			// A hotspot change needs every map view redrawn, the active one included.
			renderMapViews(true);
		}
		else
		{
			renderOtherViews();
		}
		if (viewportComponent.getComponent().isShowing())
		{
			viewportComponent.render();
		}
		renderSliceViews(false);
	}

	/**
	 * Invoked when the mouse wheel is rotated.
	 * 处理鼠标的移动
	 */
	@Override
	public final void mouseWheelMoved(MouseWheelEvent e)
	{
		//invalidate the geocode results
		clearGeocodeResults();

		// Wheel listeners receive the raw event before the point is recorded. The synchronize
		// update is not done per wheel step but deferred to timerEvent.
		if (e != null)
		{
			//fire mouse listeners
			synchronized (viewingListeners)
			{
				for (int i = 0; i < viewingListeners.size(); i++)
				{
					ViewingListener viewingListener = viewingListeners.get(i);
					viewingListener.mouseWheelEvent(e.getComponent(), e);
				}
			}
		}

		//record the last mouse movement point
		recordMousePoint(e);

		//do not update full views when there is no 2nd viewer component showing
		if (!hasOtherShowingViews(e.getComponent()))
		{
			return;
		}

		//restart the timer, when is showing
		restartTimer();
	}

	/**
	 * Restart the viewing update timer.
	 * 重新设置视窗
	 */
	private void restartTimer()
	{
		// Stopping, then starting, restarts the 500 ms countdown. A burst of wheel steps therefore
		// leads to one update, 500 ms after the last step.
		updateTimer.stop();
		updateTimer.start();
	}

	/**
	 * The timer deadline is reached.
	 * 视窗运动结束
	 * @param timer the timer
	 */
	public final void timerEvent(Timer timer)
	{
		//when there is a mouse component, we must update the synchronize and the rest of the views
		if (mouseComponent != null)
		{
			//update the synchronize position
			updateSynchronizePositionFromComponent(mouseComponent);

			//fire hotspot event
			if (hotspotHit)
			{
				// While a hotspot is hit, the timer also fires synchronize_views. Otherwise only
				// mouseReleased fires it, after a drag.
				fireViewingEvent("synchronize_views", false);
			}

			//update ground height labels
			updateGroundHeightLabels();

			//rebuild full map or view
			renderMapViews(false);
			// After rendering, the timer is stopped, so the update runs once per restart.
			if (viewportComponent.getComponent().isShowing())
			{
				viewportComponent.render();
			}

			//stop the updates
			updateTimer.stop();

			//update view metadata components
			updateViewMetadataComponents();
		}
	}

	/**
	 * Invoked when a property is changed.
	 * 改变后性质
	 */
	@Override
	public final void propertyChanged(MapViewer mapViewer, String propertyName, Object oldValue, Object newValue)
	{
		if (mapViewer == null)
		{
			return;
		}

		//check property name
		if (propertyName != null)
		{
			//restart the timer to update the secondary views
			if (propertyName.equals(PROPERTY_NAME))
			{
				// Only the "Viewing" property triggers the deferred update; other property changes
				// are ignored.
				restartTimer();
				return;
			}
		}
	}

	/**
	 * Adds the given viewing listener.
	 * 装入视窗监听器
	 * @param listener the viewing listener
	 */
	public static void addViewingListener(ViewingListener listener)
	{
		// The listener lists are static, so a listener registered here receives events from every
		// ViewingManager instance. Null and duplicate registrations are ignored.
		if (listener == null)
		{
			return;
		}

		//verify if the list contains the listener
		synchronized (viewingListeners)
		{
			if (!viewingListeners.contains(listener))
			{
				viewingListeners.add(listener);
			}
		}
	}

	/**
	 * Removes the given viewing listener.
	 * 移除视窗监听器
	 * @param listener the viewing listener
	 */
	public static void removeViewingListener(ViewingListener listener)
	{
		if (listener == null)
		{
			return;
		}

		synchronized (viewingListeners)
		{
			viewingListeners.remove(listener);
		}
	}

	/**
	 * Fire viewing event.
	 * 开启视窗事件
	 */
	private void fireViewingEvent(String eventName, boolean mouseLeft)
	{
		//check active component
		if (activeViewComponent == null)
		{
			// No event fires without an active view component, e.g. when no mouse point was
			// recorded for the lookup.
			return;
		}

		//get the coordinate
		CRSCoordinate coordinate = null;
		// Click and focus events carry the cursor coordinate, and synchronize events carry the
		// synchronize coordinate. Either coordinate may be null.
		if (cursorGroundPosition != null)
		{
			ViewGroundPosition groundPosition = cursorGroundPosition;
			coordinate = groundPosition.getPosition(null);
		}
		CRSCoordinate synchronizeCoordinate = null;
		if (synchronizeGroundPosition != null)
		{
			ViewGroundPosition groundPosition = synchronizeGroundPosition;
			synchronizeCoordinate = groundPosition.getPosition(null);
		}

		//fire listener event
		synchronized (viewingListeners)
		{
			for (int i = 0; i < viewingListeners.size(); i++)
			{
				ViewingListener viewingListener = viewingListeners.get(i);
				// An event name that matches none of these reaches no listener method.
				if (eventName.equals("shift_click"))
				{
					viewingListener.shiftClick(activeViewComponent, coordinate, mouseLeft);
				}
				else if (eventName.equals("single_click"))
				{
					viewingListener.singleClick(activeViewComponent, coordinate, mouseLeft);
				}
				else if (eventName.equals("double_click"))
				{
					viewingListener.doubleClick(activeViewComponent, coordinate, mouseLeft);
				}
				else if (eventName.equals("synchronize_views"))
				{
					viewingListener.synchronizeViews(activeViewComponent, synchronizeCoordinate, mouseLeft);
				}
				else if (eventName.equals("synchronize_other_views"))
				{
					viewingListener.synchronizeOtherViews(activeViewComponent, synchronizeCoordinate);
				}
				else if (eventName.equals("focus_other_views_here"))
				{
					viewingListener.focusOtherViewsHere(activeViewComponent, coordinate);
				}
			}
		}
	}

	/**
	 * Adds the given view focus listener.
	 * @param listener the view focus listener
	 */
	public static void addViewFocusListener(ViewFocusListener listener)
	{
		if (listener == null)
		{
			return;
		}

		//verify if the list contains the listener
		synchronized (viewFocusListeners)
		{
			if (!viewFocusListeners.contains(listener))
			{
				viewFocusListeners.add(listener);
			}
		}
	}

	/**
	 * Removes the given view focus listener.
	 * 移除监听
	 * @param listener the view focus listener
	 */
	public static void removeViewFocusListener(ViewFocusListener listener)
	{
		if (listener == null)
		{
			return;
		}

		synchronized (viewFocusListeners)
		{
			viewFocusListeners.remove(listener);
		}
	}

	/**
	 * Adds the given view metadata listener.
	 * 添加监听器
	 * @param listener the view metadata listener
	 */
	public static void addViewMetadataListener(ViewMetadataListener listener)
	{
		if (listener == null)
		{
			return;
		}

		//verify if the list contains the listener
		synchronized (viewMetadataListeners)
		{
			if (!viewMetadataListeners.contains(listener))
			{
				viewMetadataListeners.add(listener);
			}
		}
	}

	/**
	 * Removes the given view metadata listener.
	 * 移除监听
	 * @param listener the view metadata listener
	 */
	public static void removeViewMetadataListener(ViewMetadataListener listener)
	{
		if (listener == null)
		{
			return;
		}

		synchronized (viewMetadataListeners)
		{
			viewMetadataListeners.remove(listener);
		}
	}

	/**
	 * Fire the view metadata listeners.
	 * 激活
	 */
	protected final void fireViewMetadataListeners(ViewMetadata viewMetadata)
	{
		if (viewMetadata == null)
		{
			return;
		}

		//reset view metadata
		viewMetadata.clear();
		// Every metadata listener gets the 2D viewport's CRS, whichever view the metadata belongs
		// to.
		String crsCode = viewportComponent.getViewDefinition().getCRS();

		//fire listeners
		synchronized (viewMetadataListeners)
		{
			for (int i = 0; i < viewMetadataListeners.size(); i++)
			{
				//let the listener change the metadata
				ViewMetadataListener listener = viewMetadataListeners.get(i);
				// The first listener that marks the metadata as updated ends the loop, so
				// registration order decides which listener answers.
				listener.refreshViewMetadata(viewMetadata, crsCode);

				//don't need more listeners
				if (viewMetadata.isUpdated())
				{
					break;
				}
			}
		}
	}

	/**
	 * Adds the given view data set listener.
	 * 添加监听器
	 * @param listener the view data set listener.
	 */
	public static void addViewDataSetListener(ViewDataSetListener listener)
	{
		if (listener == null)
		{
			return;
		}

		//verify if the list contains the listener
		synchronized (viewDataSetListeners)
		{
			if (!viewDataSetListeners.contains(listener))
			{
				viewDataSetListeners.add(listener);
			}
		}
	}

	/**
	 * Removes the given view data set listener.
	 * 移除监听器
	 * @param listener the view data set listener
	 */
	public static void removeViewDataSetListener(ViewDataSetListener listener)
	{
		if (listener == null)
		{
			return;
		}

		synchronized (viewDataSetListeners)
		{
			viewDataSetListeners.remove(listener);
		}
	}

	/**
	 * Fire view data set listener to check if a data set is visible.
	 * 查看是否是可视化的
	 */
	public final void isViewDataSetVisible(ViewDataSet viewDataSet)
	{
		if (viewDataSet == null)
		{
			return;
		}

		//fire listeners
		synchronized (viewDataSetListeners)
		{
			for (int i = 0; i < viewDataSetListeners.size(); i++)
			{
				//let the listener check the data set
				ViewDataSetListener listener = viewDataSetListeners.get(i);
				// The first listener that marks the data set as checked ends the loop.
				listener.checkViewDataSet(viewDataSet);

				//don't need more listeners
				if (viewDataSet.isChecked())
				{
					break;
				}
			}
		}
	}

	/**
	 * Adds the given view info listener.
	 * 监视器的装载
	 * @param listener the view view info listener
	 */
	public static void addViewInfoListener(ViewInfoListener listener)
	{
		if (listener == null)
		{
			return;
		}

		//verify if the list contains the listener
		synchronized (viewInfoListeners)
		{
			if (!viewInfoListeners.contains(listener))
			{
				viewInfoListeners.add(listener);
			}
		}
	}

	/**
	 * Removes the given view info listener.
	 * 监视器的移除
	 * @param listener the view info listener
	 */
	public static void removeViewInfoListener(ViewInfoListener listener)
	{
		if (listener == null)
		{
			return;
		}

		synchronized (viewInfoListeners)
		{
			viewInfoListeners.remove(listener);
		}
	}

	/**
	 * Fire the view info listeners.
	 * 激活监视器
	 */
	protected final void fireViewInfoListeners(ViewInfo viewInfo)
	{
		if (viewInfo == null)
		{
			return;
		}

		//reset view info
		viewInfo.clear();

		//fire listeners
		synchronized (viewInfoListeners)
		{
			for (int i = 0; i < viewInfoListeners.size(); i++)
			{
				//let the listener change the view info
				ViewInfoListener listener = viewInfoListeners.get(i);
				// The first listener that marks the info as updated ends the loop.
				listener.refreshViewInfo(viewInfo);

				//don't need more listeners
				if (viewInfo.isUpdated())
				{
					break;
				}
			}
		}
	}

	/**
	 * Adds the given view ground height listener.
	 * 装载地面高度监听器
	 * @param listener the view ground height listener.
	 */
	public static void addViewGroundHeightListener(ViewGroundHeightListener listener)
	{
		if (listener == null)
		{
			return;
		}

		//verify if the list contains the listener
		synchronized (groundHeightListeners)
		{
			if (!groundHeightListeners.contains(listener))
			{
				groundHeightListeners.add(listener);
			}
		}
	}

	/**
	 * Removes the given view ground height listener.
	 * 移除地面监听向量
	 * @param listener the view ground height listener
	 */
	public static void removeViewGroundHeightListener(ViewGroundHeightListener listener)
	{
		if (listener == null)
		{
			return;
		}

		synchronized (groundHeightListeners)
		{
			groundHeightListeners.remove(listener);
		}
	}

	/**
	 * Fire the view ground height listeners.
	 * 激活地面高度监听器
	 */
	protected final void fireViewGroundHeightListeners()
	{
		// fire listeners
		synchronized (groundHeightListeners)
		{
			// Every listener is called; there is no early stop here.
			for (int i = 0; i < groundHeightListeners.size(); i++)
			{
				ViewGroundHeightListener listener = groundHeightListeners.get(i);
				listener.groundHeightChanged();
			}
		}
	}

	/**
	 * Adds the given view ground position provider.
	 * 装载视窗地面位置提供者
	 * @param groundPositionProvider the view ground position provider
	 */
	public static void addViewGroundPositionProvider(ViewGroundPositionProvider groundPositionProvider)
	{
		// Registration order is the query order in every provider search, within both the
		// first-class and the other passes.
		if (groundPositionProvider == null)
		{
			return;
		}

		//verify if the list contains the provider
		synchronized (groundPositionProviders)
		{
			if (!groundPositionProviders.contains(groundPositionProvider))
			{
				groundPositionProviders.add(groundPositionProvider);
			}
		}
	}

	/**
	 * Removes the given view ground position provider.
	 * 移除地面映射位置
	 * @param groundPositionProvider the view ground position provider
	 */
	public static void removeViewGroundPositionProvider(ViewGroundPositionProvider groundPositionProvider)
	{
		if (groundPositionProvider == null)
		{
			return;
		}

		synchronized (groundPositionProviders)
		{
			groundPositionProviders.remove(groundPositionProvider);
		}
	}

	/**
	 * Invoked when a tool action receive a click action.
	 * 工具条激活
	 */
	public final void actionPerformed(ToolAction action)
	{
		//synchronize with other views on the mouse position
		if (action == this.synchronizeAction)
		{
			//update the synchronize location
			updateSynchronizePositionFromComponent(mouseComponent);

			//fire viewing event
			fireViewingEvent("synchronize_other_views", false);
		}
		//focus other views on the current cursor position
		else if (action == this.focusAction)
		{
			//recalculate cursor position
			Component component = mouseComponent;
			// The cursor is recomputed at the stored mouse point rather than from an event. With
			// no mouse component or no stored point, the cursor and the active view stay null and
			// the event below fires nothing. The synchronize branch likewise fires nothing when
			// mouseComponent is null, since it leaves no active view.
			cursorGroundPosition = null;
			activeViewComponent = null;

			Point point;
			if (component != null && (point = mousePoints.get(component)) != null)
			{
				//register active view component
				activeViewComponent = component;

				//do not update the cursor position when there is no 2nd viewer component showing
				if (hasOtherShowingViews(activeViewComponent))
				{
					//check map viewers
					MapViewer mapViewer = findMapViewer(viewerGroup, activeViewComponent);
					if (mapViewer != null)
					{
						//update the cursor position
						cursorGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, true, point, referenceGroundHeight);
					}
					else
					{
						//check viewport component 2D
						I_ViewportComponent viewportComponent2D = findViewportComponent(viewportComponent, activeViewComponent);
						if (viewportComponent2D != null)
						{
							//update the cursor position
							cursorGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, true, point, referenceGroundHeight);
						}
						else
						{
							//update only the slice viewer
							Viewer viewer = findSliceViewer(desktop, activeViewComponent);
							if (viewer != null)
							{
								//update the cursor position
								cursorGroundPosition = createGroundPosition(desktop, viewerGroup, viewportComponent, activeViewComponent, true, point, referenceGroundHeight);
							}
						}
					}

					//update position labels for cursor
					updatePositionLabels();
				}
			}
			else
			{
				//update position labels for empty cursor position
				updatePositionLabels();
			}

			//fire viewing event
			fireViewingEvent("focus_other_views_here", false);
		}
	}

	/**
	 * The clip height for the slice view.
	 * slice视图的剪辑高度
	 */
	@Override
	public final void updateClipByHeight(SliceView sliceView, Double height)
	{
		//do nothing
	}

	/**
	 * Notify the interface that the component slices changed.
	 * 更新组建信息
	 */
	@Override
	public final void changedSliceViews(Component component)
	{
		//update the view metadata components
		updateViewMetadataComponents();
	}

	/**
	 * The placed view point.
	 */
	@Override
	public final void viewPointPlaced(ViewPointFunction viewPoint, CRSCoordinate coordinate)
	{
		//fire listeners
		if(moveViewComponent != null)
		{
			// Listeners are asked in order, and the first that returns true consumes the move.
			// With no pending move view nothing is fired, but the functions below are still reset.
			synchronized (viewingListeners)
			{
				for (int i = 0; i < viewingListeners.size(); i++)
				{
					ViewingListener viewingListener = viewingListeners.get(i);
					if(viewingListener.moveView(moveViewComponent, coordinate))
					{
						break;
					}
				}
			}
		}

		//reset the move view component
		moveViewComponent = null;

		//check the viewport active function for move view
		ViewportFunction viewportFunction;
		viewportFunction = viewportComponent.getFunctionManager().getActiveFunction();
		if(viewportFunction instanceof  ViewPointFunction)
		{
			ViewPointFunction viewPointFunction = (ViewPointFunction)viewportFunction;
			// Only a function named "move_view", as started by setMoveView, is replaced by the pan
			// function on the 2D map.
			if(viewPointFunction.getInternName().equals("move_view"))
			{
				StandardFunctionGroup standardFunctionGroup = desktop.getStandardFunctionGroup();
				if(standardFunctionGroup != null)
				{
					PanFunction panFunction = standardFunctionGroup.getPanFunction();
					viewportComponent.getFunctionManager().setActiveFunction(panFunction);
				}
			}
		}

		//check the default function for the view component
		MapViewer[] mapViewers = viewerGroup.getViewers();
		for (int i = 0; i < mapViewers.length; i++)
		{
			MapViewer mapViewer = mapViewers[i];
			// Each map viewer whose active function is "move_view" goes back to its default
			// function, when it has one.
			viewportFunction = mapViewer.getViewFunctionManager().getActiveFunction();
			if(viewportFunction instanceof ViewPointFunction)
			{
				ViewPointFunction viewPointFunction = (ViewPointFunction)viewportFunction;
				if (viewPointFunction.getInternName().equals("move_view"))
				{
					ViewportFunction defaultFunction = mapViewer.getViewFunctionManager().getDefaultFunction();
					if(defaultFunction != null)
					{
						mapViewer.getViewFunctionManager().setActiveFunction(defaultFunction);
					}
				}
			}
		}
	}
}
