/*
 * Builds a Swing panel that shows the objects selected in an object inspector in up to four views:
 * a preview, a summary tree, a coordinate table and an attribute component. The viewer listens to
 * the inspector's object controller, and each selection or list change goes through
 * changedSelection. That method rebuilds the tree root, refills the table, reloads the attribute
 * component and the preview, and then calls updateView, which puts the chosen views into the
 * center panel. The view field and the four toggle buttons decide the layout together. When
 * simultaneous viewing is off, a ButtonGroup keeps one toggle selected at a time; when it is on,
 * updateLayout arranges whichever combination is selected. The viewer re-reads that preference
 * before every viewport render, and toolbar actions focus the views on a table row or copy data to
 * the clipboard.
 */
package com.torvibex.orbitx.uif.objectinspector;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbit.core.spath.SegmentUtil;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbit.tool.csv.CSVExport;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.objectinspector.attribute.AttributeComponent;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.table.ToolActionCell;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class ObjectViewer implements ViewportListener, ObjectController.Listener,
                                           ToolAction.Listener, ComponentListener, ListSelectionListener
{
	/**
	 * Source of the application, the object controller, the object list and the object list viewer
	 * used throughout this class.
	 */
	private              ObjectInspector inspector;
	/**
	 * Current view, one of the VIEW_* constants. It is written by setView, actionPerformed and
	 * viewportPreRender, and read by updateView, setTableModel and valueChanged.
	 */
	private              int             view;
	/**
	 * updateView handles only these five values. Any other value adds nothing to the layout and
	 * only updates which actions are enabled.
	 */
	public static final int VIEW_NONE = -1;
	public static final int VIEW_SIO  = 0;
	public static final int VIEW_SC   = 1;
	public static final int VIEW_AC   = 2;
	public static final int VIEW_PREVIEW = 5;
	/**
	 * When true, several toggle buttons may be selected at once and updateLayout arranges the
	 * center panel from their combination. When false, the buttons share buttonGroup and the view
	 * field alone picks the content.
	 */
	private boolean simultaneousView;
	/**
	 * Decimal limit read from the "uif" preferences. It is 2 when the preference or any link to it
	 * is missing. This class only stores and exposes it.
	 */
	private int     limitDecimals;
	/**
	 * The single tree model for the summary tree. Later code replaces its root and keeps the model
	 * itself, so the tree keeps showing the same model object.
	 */
	private DefaultTreeModel               treeModel;
	/**
	 * Rows hold a type label and X, Y, Z values. The fifth, unnamed column holds the focus button
	 * that setTableModel installs in the spatial view.
	 */
	private ViewerTableModel               tableModel;
	private ToolAction                     spatialInformationObjectAction;
	private ToolAction                     spatialComponentAction;
	private ToolAction                     attributeComponentAction;
	private ToolAction                     previewAction;
	private ToolAction                     focusAction;
	private ToolAction                     copySpatialAction;
	private ToolAction                     copyAttributeAction;
	private JToggleButton                  spatialInformationObjectButton;
	private JToggleButton                  spatialButton;
	private JToggleButton                  attributeButton;
	private JToggleButton                  previewButton;
	/**
	 * Created only while simultaneous viewing is off. It stays null if the viewer starts with
	 * simultaneous viewing on, until viewportPreRender switches the mode off.
	 */
	private ButtonGroup                    buttonGroup;
	/**
	 * Host panel for the preview. updatePreview replaces its content, and its resize listener
	 * (componentResized) triggers that rebuild.
	 */
	private JComponent                     previewComponent;
	private JTable                         table;
	private JScrollPane                    tableScrollPane;
	private JTree                          tree;
	private JScrollPane                    treeScrollPane;
	private AttributeComponent             attributeComponent;
	private OToolBar                       mainToolBar;
	private OToolBar                       toggleToolBar;
	/**
	 * Emptied and refilled by every updateLayout call.
	 */
	private JPanel                         centerPanel;
	private JComponent                     component;
	/**
	 * Emptied and refilled by every updateLayout call. It holds the per-view tools and the copy
	 * buttons.
	 */
	private OToolBar                       actionToolBar;
	/**
	 * Created lazily the first time updateView runs for VIEW_AC, so it is null before that.
	 * updateLayout checks for null in simultaneous mode.
	 */
	private OToolBar                       functionToolBar;

	/**
	 * Follows inspector, application, desktop, preference manager and the "uif" package in turn. A
	 * null inspector, the inspector's ignore flag, any missing link or any exception yields false.
	 * Otherwise the result is the stored boolean, false when absent.
	 */
	private static boolean isSimultaneousViewAllowed(ObjectInspector inspector, boolean defaultValue) {
		 if (inspector == null) return false;
		 try {
			 if (inspector.getIgnoreAllowSimultaneousViewing()) {
				 return false;
			 }
			 UIFApplication application;
			 if ((application = inspector.getApplication()) == null) {
				 return false;
			 }
			 UIFDesktop desktop;
			 if ((desktop = application.getDesktop()) == null) {
				 return false;
			 }
			 PreferenceManager preferenceManager;
			 if ((preferenceManager = desktop.getPreferenceManager()) == null) {
				 return false;
			 }
			 PreferencePackage preferencePackage;
			 if ((preferencePackage = preferenceManager.getPackage("uif")) == null) {
				 return false;
			 }
		     return preferencePackage.getBoolean("SelectionObjectInspectorAllowSimultaneousView", false);
		 } catch (Exception e) {
			 Message.printError("ObjectViewer", e, "Error while getting '" + "object-inspector-allow-simultaneous-view" + "' setting");
			 return false;
		 }
	}

	/**
	 * Follows the same chain as isSimultaneousViewAllowed and returns 2 for a null inspector, any
	 * missing link or an exception. Otherwise it returns the stored integer, with 2 as the
	 * fallback.
	 */
	private static int readLimitDecimals(ObjectInspector inspector, int defaultValue) {
		if (inspector == null) return 2;
		try {
			UIFApplication application;
			if ((application = inspector.getApplication()) == null) {
				return 2;
			}
			UIFDesktop desktop;
			if ((desktop = application.getDesktop()) == null) {
				return 2;
			}
			PreferenceManager preferenceManager;
			if ((preferenceManager = desktop.getPreferenceManager()) == null) {
				return 2;
			}
			PreferencePackage preferencePackage;
			if ((preferencePackage = preferenceManager.getPackage("uif")) == null) {
				return 2;
			}
			return preferencePackage.getInt("SelectionObjectInspectorLimitDecimals", 2);
		} catch (Exception e) {
			Message.printError("ObjectViewer", e, "Error while getting '" + "object-inspector-limit-decimals" + "' setting");
			return 2;
		}
	}

	/**
	 * Removes the button margin and centers the button vertically so the toggles line up tightly
	 * in the toolbar. It returns the same button for chaining.
	 */
	private static AbstractButton configureButton(AbstractButton button) {
		 button.setMargin(new Insets(0, 0, 0, 0));
		 button.setAlignmentY(JComponent.CENTER_ALIGNMENT);
		 return button;
	}

	/**
	 * Reads the simultaneous-view preference before the toggles are created, because that flag
	 * decides whether they are grouped. The view starts as VIEW_NONE, so the final updateView
	 * leaves the center empty and, without a selection, disables the four view actions.
	 */
	public ObjectViewer(ObjectInspector inspector) {
		this.inspector = inspector;
		this.simultaneousView = isSimultaneousViewAllowed(this.inspector, false);
		Message.print("ObjectViewer", "Allow simultaneous view? '" + this.simultaneousView + "'");
		setLimitDecimals();
		this.inspector.getObjectController().addListener(this);
		this.inspector.getApplication().getDesktop().getViewport().addListener(this);
		view = VIEW_NONE;

		ObjectViewer self = this;
		// The preview, tree, table and attribute toggle actions all report to this viewer's
		// actionPerformed. The focus and copy actions used in the table and the toolbar do as
		// well.
		previewAction = ToolActionFactory.create("", "objectinspector.vbutton", self);
		spatialInformationObjectAction = ToolActionFactory.create("", "objectinspector.siobutton", self);
		spatialComponentAction = ToolActionFactory.create("", "objectinspector.scbutton", self);
		attributeComponentAction = ToolActionFactory.create("", "objectinspector.acbutton", self);
		focusAction = ToolActionFactory.create("", "objectinspector.sc.focus", "Focus", "Focus to coordinate", self);
		copySpatialAction = ToolActionFactory.create("", "objectinspector.sc.copy_to_clipboard", "Copy", "Copy Spatial Component to clipboard", "action_copy2.gif", self);
		copyAttributeAction = ToolActionFactory.create("", "objectinspector.ac.copy_to_clipboard", "Copy", "Copy Attribute Component to clipboard", "action_copy2.gif", self);
		
		toggleToolBar = OrbitComponents.createToolBar();
		toggleToolBar.setBorder(null);
		actionToolBar = OrbitComponents.createToolBar();
		actionToolBar.setBorder(null);
		
		// Only the attribute toggle starts selected. With grouping on, that makes it the single
		// active choice.
		previewButton = previewAction.addToggleTo(
				toggleToolBar,
				false
		);
		spatialInformationObjectButton = spatialInformationObjectAction.addToggleTo(
				toggleToolBar,
				false
		);
		spatialButton = spatialComponentAction.addToggleTo(
				toggleToolBar,
				false
		);
		attributeButton = attributeComponentAction.addToggleTo(
				toggleToolBar,
				true
		);
		
		// Grouping makes the toggles mutually exclusive. Without it, each toggle switches on its
		// own and updateLayout combines the selected ones.
		if (simultaneousView == false) {
			this.buttonGroup = new ButtonGroup();
			this.buttonGroup.add(previewButton);
			this.buttonGroup.add(spatialInformationObjectButton);
			this.buttonGroup.add(spatialButton);
			this.buttonGroup.add(attributeButton);
		}

		configureButton(previewButton);
		configureButton(spatialInformationObjectButton);
		configureButton(spatialButton);
		configureButton(attributeButton);

		mainToolBar = OrbitComponents.createToolBar();
		mainToolBar.addLeft(toggleToolBar);
		mainToolBar.addSeparator();
		mainToolBar.addLeft(actionToolBar);

		table = OrbitComponents.createTable();
		// Table row selection drives the coordinate highlight in the viewport through
		// valueChanged.
		table.getSelectionModel().addListSelectionListener(self);
		tableScrollPane = OrbitComponents.createScrollPane(table);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		tree = OrbitComponents.createTree();
		
		// The height is taken from the tree before any model is set. The tree scroll pane's
		// preferred height is fixed to that value rather than following later content.
		int treeHeight = (int) tree.getPreferredSize().getHeight();
		treeScrollPane = OrbitComponents.createScrollPane(tree);
		treeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		Components.setPreferredHeight(treeScrollPane, treeHeight);
		treeScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		
		previewComponent = OrbitComponents.createPanel(new BorderLayout());
		// Resizing the preview host rebuilds its content in componentResized.
		previewComponent.addComponentListener(self);
		
		String language = Settings.getLanguage(
				"objectinspector.nosioselection.label",
				"No SIO selected"
		);
		// Placeholder root shown while nothing is selected. resetSelection puts the same label
		// back.
		treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(language));
		String[] columnNames = {"Type", "X", "Y", "Z", ""};
		tableModel = new ViewerTableModel(
				self, 1, columnNames
		);
		
		attributeComponent = new AttributeComponent(self);

		centerPanel = OrbitComponents.createPanel(new BorderLayout());
		
		component = OrbitComponents.createPanel(new BorderLayout());
		component.add(mainToolBar, BorderLayout.NORTH);
		component.add(centerPanel, BorderLayout.CENTER);
		
		// The constructor runs this once so the actions start with the right enabled state and the
		// layout with the right content.
		updateView();
	}

	public final JComponent getComponent() {
		return this.component;
	}

	/**
	 * Returns only the toggle bar, not the main toolbar that also holds the action tools.
	 */
	public final JPanel getToolBar() {
		return this.toggleToolBar;
	}

	public final ObjectInspector getInspector() {
		return this.inspector;
	}

	public final int getLimitDecimals() { return this.limitDecimals; }

	/**
	 * Re-reads the preference each time it is called, so callers can pick up a changed setting.
	 */
	public final void setLimitDecimals() {
		this.limitDecimals = readLimitDecimals(this.inspector, 2);
		Message.print("ObjectViewer", "Limit decimals = " + this.limitDecimals);
	}

	public final int getView() {
		return this.view;
	}

	/**
	 * The value is not checked. Only the VIEW_* constants handled in updateView change the layout.
	 */
	public final void setView(int view) {
		Message.print("ObjectViewer", "Set current view : " + view);
		this.view = view;
		updateView();
	}
	
	public final ViewportFunctionGroup getFunctionGroup(DataSetEditor dataSetEditor) {
		return this.attributeComponent.getEditACFunctionGroup(dataSetEditor);
	}
	
	public final AbstractButton getSpatialInformationObjectButton() {
		return this.spatialInformationObjectButton;
	}
	
	public final AbstractButton getSpatialButton() {
		return this.spatialButton;
	}
	
	public final AbstractButton getAttributeButton() {
		return this.attributeButton;
	}
	
	public final AbstractButton getPreviewButton() {
		return this.previewButton;
	}
	
	public final AttributeComponent getAttributeComponent() {
		return this.attributeComponent;
	}

	public final JComponent getPreviewComponent() {
		return this.previewComponent;
	}

	/**
	 * Hiding the toggles also turns off the view refreshes that first check whether a toggle is
	 * visible: updateView, populateTable and updatePreview.
	 */
	private void setToolsVisible(boolean visible) {
		previewButton.setVisible(visible);
		spatialInformationObjectButton.setVisible(visible);
		spatialButton.setVisible(visible);
		attributeButton.setVisible(visible);
	}

	/**
	 * Rows are removed from the last index down, so each removal leaves the remaining indices
	 * unchanged. The structure event afterwards tells listeners the whole table changed.
	 */
	private static void clearTableModel(DefaultTableModel model) {
		for (int i = model.getRowCount() - 1; i >=  0; i--) {
			 model.removeRow(i);
		}
		model.fireTableStructureChanged();
	}
	
	/**
	 * The row count is read again on each pass, so rows revealed by an expansion are visited too.
	 * For example, a collapsed root with two children starts at 1 row, becomes 3 after the root
	 * expands, and the loop continues to rows 1 and 2.
	 */
	private static void expandAllRows(JTree tree) {
		 for (int index = 0; index < tree.getRowCount(); index++) {
			  tree.expandRow(index);
		 }
	}
	
	/**
	 * Without simultaneous viewing, the layout takes the given tool and main components directly.
	 * With simultaneous viewing, it ignores the main component and derives the content from the
	 * four toggle states. In both modes, nothing is shown unless the controller has a selected
	 * object or model.
	 */
	private void updateLayout(JComponent toolComponent, JComponent mainComponent) {
		if (simultaneousView == false) {
			// Emptying the toolbar first keeps the copy buttons, which are created anew on each
			// call, from piling up.
			actionToolBar.removeAll();
			if ((getSelectedObject2() != null) || (getSelectedModel2() != null)) {
				if (toolComponent != null) {
					actionToolBar.add(toolComponent, HorizontalLayout.place(0, true, true));
				}
				// Copy to clipboard buttons
				if (spatialButton.isSelected()) {
					actionToolBar.add(copySpatialAction.createButton(false, true, true), HorizontalLayout.place(0, true, true));
				}
				if (attributeButton.isSelected()) {
					actionToolBar.add(copyAttributeAction.createButton(false, true, true), HorizontalLayout.place(0, true, true));
				}
			}
			// Components were removed and added, so the toolbar must be laid out and painted again
			// to show the change.
			actionToolBar.revalidate();
			actionToolBar.repaint();
			centerPanel.removeAll();
			if ((getSelectedObject2() != null) || (getSelectedModel2() != null)) {
				if (mainComponent != null) {
					centerPanel.add(mainComponent, BorderLayout.CENTER);
				}
			}
			centerPanel.validate();
			centerPanel.repaint();
			return;
		}
        // In this mode, the toolbar shows only the function toolbar, and only while the attribute
        // toggle is on. The copy buttons are not offered here.
        actionToolBar.removeAll();
		if ((getSelectedObject2() != null) || (getSelectedModel2() != null)) {
			if (attributeButton.isSelected()) {
				if(functionToolBar != null) {
					actionToolBar.add(functionToolBar, HorizontalLayout.place(0, true, true));
				}
			}

		}
		actionToolBar.revalidate();
		actionToolBar.repaint();

		centerPanel.removeAll();
		if ((getSelectedObject2() != null) || (getSelectedModel2() != null)) {
			// Each branch tests all four toggles, so exactly one branch matches each of the
			// fifteen non-empty combinations. With no toggle selected, the center stays empty.
			if (previewButton.isSelected() && !spatialInformationObjectButton.isSelected() && !spatialButton.isSelected() && !attributeButton.isSelected()) {
				centerPanel.add(previewComponent, BorderLayout.CENTER);
			} else if (!previewButton.isSelected() && spatialInformationObjectButton.isSelected() && !spatialButton.isSelected() && !attributeButton.isSelected()) {
				centerPanel.add(treeScrollPane, BorderLayout.CENTER);
			} else if (!previewButton.isSelected() && !spatialInformationObjectButton.isSelected() && spatialButton.isSelected() && !attributeButton.isSelected()) {
				centerPanel.add(tableScrollPane, BorderLayout.CENTER);
			} else if (!previewButton.isSelected() && !spatialInformationObjectButton.isSelected() && !spatialButton.isSelected() && attributeButton.isSelected()) {
				centerPanel.add(attributeComponent.getComponent(), BorderLayout.CENTER);
			} else if (previewButton.isSelected() && spatialInformationObjectButton.isSelected() && !spatialButton.isSelected() && !attributeButton.isSelected()) {
				// Swing gives a component only one parent, so each wrapper call reparents the
				// shared preview or tree panel into a fresh scroll pane with a fixed width.
				centerPanel.add(createPreviewScrollPane(), BorderLayout.WEST);
				centerPanel.add(createTreeScrollPane(), BorderLayout.CENTER);
			} else if (!previewButton.isSelected() && !spatialInformationObjectButton.isSelected() && spatialButton.isSelected() && attributeButton.isSelected()) {
				centerPanel.add(tableScrollPane, BorderLayout.WEST);
				centerPanel.add(attributeComponent.getComponent(), BorderLayout.CENTER);
			} else if (previewButton.isSelected() && !spatialInformationObjectButton.isSelected() && spatialButton.isSelected() && !attributeButton.isSelected()) {
				centerPanel.add(createPreviewScrollPane(), BorderLayout.WEST);
				centerPanel.add(tableScrollPane, BorderLayout.CENTER);
			} else if (previewButton.isSelected() && !spatialInformationObjectButton.isSelected() && !spatialButton.isSelected() && attributeButton.isSelected()) {
				centerPanel.add(createPreviewScrollPane(), BorderLayout.WEST);
				centerPanel.add(attributeComponent.getComponent(), BorderLayout.CENTER);
			} else if (!previewButton.isSelected() && spatialInformationObjectButton.isSelected() && spatialButton.isSelected() && !attributeButton.isSelected()) {
				centerPanel.add(createTreeScrollPane(), BorderLayout.WEST);
				centerPanel.add(tableScrollPane, BorderLayout.CENTER);
			} else if (!previewButton.isSelected() && spatialInformationObjectButton.isSelected() && !spatialButton.isSelected() && attributeButton.isSelected()) {
				centerPanel.add(createTreeScrollPane(), BorderLayout.WEST);
				centerPanel.add(attributeComponent.getComponent(), BorderLayout.CENTER);
			} else if (previewButton.isSelected() && spatialInformationObjectButton.isSelected() && spatialButton.isSelected() && !attributeButton.isSelected()) {
				centerPanel.add(createPreviewScrollPane(), BorderLayout.WEST);
				centerPanel.add(createTreeScrollPane(), BorderLayout.CENTER);
				centerPanel.add(tableScrollPane, BorderLayout.EAST);
			} else if (!previewButton.isSelected() && spatialInformationObjectButton.isSelected() && spatialButton.isSelected() && attributeButton.isSelected()) {
				centerPanel.add(createTreeScrollPane(), BorderLayout.WEST);
				centerPanel.add(tableScrollPane, BorderLayout.CENTER);
				centerPanel.add(attributeComponent.getComponent(), BorderLayout.EAST);
			} else if (previewButton.isSelected() && !spatialInformationObjectButton.isSelected() && spatialButton.isSelected() && attributeButton.isSelected()) {
				centerPanel.add(createPreviewScrollPane(), BorderLayout.WEST);
				centerPanel.add(tableScrollPane, BorderLayout.CENTER);
				centerPanel.add(attributeComponent.getComponent(), BorderLayout.EAST);
			} else if (previewButton.isSelected() && spatialInformationObjectButton.isSelected() && !spatialButton.isSelected() && attributeButton.isSelected()) {
				centerPanel.add(createPreviewScrollPane(), BorderLayout.WEST);
				centerPanel.add(createTreeScrollPane(), BorderLayout.CENTER);
				centerPanel.add(attributeComponent.getComponent(), BorderLayout.EAST);
			} else if (previewButton.isSelected() && spatialInformationObjectButton.isSelected() && spatialButton.isSelected() && attributeButton.isSelected()) {
				// BorderLayout has only WEST, CENTER and EAST in use here. The tree and the table
				// are therefore nested in one panel placed in the center, with the preview on the
				// left and the attributes on the right.
				centerPanel.add(createPreviewScrollPane(), BorderLayout.WEST);
				
				JPanel spatialInformationObjectComponentPanel = OrbitComponents.createPanel(
						new BorderLayout()
				);
				spatialInformationObjectComponentPanel.add(createTreeScrollPane(), BorderLayout.WEST);
				spatialInformationObjectComponentPanel.add(tableScrollPane, BorderLayout.CENTER);
				centerPanel.add(spatialInformationObjectComponentPanel, BorderLayout.CENTER);
				
				centerPanel.add(attributeComponent.getComponent(), BorderLayout.EAST);
			}
			// The tree is expanded again because its model may have a new root since the last
			// layout.
			expandAllRows(tree);
			treeScrollPane.revalidate();
			treeScrollPane.repaint();
			tree.revalidate();
			tree.repaint();
		}
		centerPanel.validate();
		centerPanel.repaint();
	}

	/**
	 * Wraps the shared tree scroll pane in a new outer pane with a preferred width of 250 pixels.
	 * The tree column then keeps a steady width beside the other views. Adding the pane to the new
	 * wrapper removes it from any earlier one.
	 */
	private JScrollPane createTreeScrollPane() {
		JScrollPane scrollPane = OrbitComponents.createScrollPane(treeScrollPane);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		Components.setPreferredWidth(scrollPane, 250);
		return scrollPane;
	}
	
	/**
	 * Same approach as createTreeScrollPane for the preview host, with a preferred width of 200
	 * pixels.
	 */
	private JScrollPane createPreviewScrollPane() {
		JScrollPane scrollPane = OrbitComponents.createScrollPane(previewComponent);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		Components.setPreferredWidth(scrollPane, 200);
		return scrollPane;
	}

	/**
	 * Installs the model, expands every row and then puts the tree scroll pane into the layout.
	 */
	private void setTreeModel(DefaultTreeModel treeModel) {
		tree.setModel(treeModel);
		expandAllRows(tree);
		updateLayout(null, treeScrollPane);
	}

	/**
	 * Column 4 gets the focus button as both renderer and editor only in VIEW_SC, where it is 25
	 * pixels wide. In the other views, those cells fall back to the default renderer and editor.
	 * The column-count check avoids asking for a fifth column the table lacks.
	 */
	private void setTableModel(DefaultTableModel tableModel) {
		table.setModel(tableModel);
		table.repaint();
		if (view == VIEW_SC) {
			table.getColumnModel().getColumn(4).setCellRenderer(
				new ToolActionCell(focusAction, false, true, true, false)
		    );
			table.getColumnModel().getColumn(4).setCellEditor(
				new ToolActionCell(focusAction, false, true, true, false)
		    );
			table.getColumnModel().getColumn(4).setMaxWidth(25);
			table.getColumnModel().getColumn(4).setPreferredWidth(25);
		} else {
			if (table.getModel().getColumnCount() >= 5) {
				table.getColumnModel().getColumn(4).setCellRenderer(null);
				table.getColumnModel().getColumn(4).setCellEditor(null);
			}
		}
		updateLayout(null, tableScrollPane);
	}

	public final DataSetEditor getDataSetEditor() {
		return this.inspector.getApplication().getDesktop().getDataSetEditor();
	}
	
	final I_DataSet getSelectedDataSet2() {
		return this.inspector.getObjectController().getSelectedDataSet();
	}

	/**
	 * A missing dataset or a failing query counts as not editable.
	 */
	final boolean isSelectedDataSetEditable() {
		I_DataSet dataSet;
		if ((dataSet = getSelectedDataSet2()) == null) {
			return false;
		}
		try {
			return dataSet.isContentEditable();
		} catch (Exception e) {
			Message.printError("ObjectViewer", e, "Error while checking dataset");
			return false;
		}
	}

	/**
	 * Objects can be deleted when the dataset editor has a selection in an editable dataset.
	 */
	final boolean canDeleteObjects() {
		// Evaluation short-circuits: a missing editor or an empty editor selection returns false
		// before the dataset is queried.
		DataSetEditor editor = getDataSetEditor();
		return editor != null && editor.getSelectedObjects().size() > 0 && isSelectedDataSetEditable();
	}

	/**
	 * Any exception from the recordability check is logged and treated as not recordable.
	 */
	final boolean isSelectedDataSetRecordable() {
		try {
			return ResourceUtils.isRecordable(getSelectedDataSet2());
		} catch (Exception e) {
			Message.printError("ObjectViewer", e, "Error while checking recordable dataset");
			return false;
		}
	}

	final ModelDefinition getSelectedModel2() {
		return this.inspector.getObjectController().getSelectedModel();
	}
	
	final SpatialInformationObject getSelectedObject2() {
		return this.inspector.getObjectController().getSelectedObject();
	}
	
	/**
	 * Dispatches on the view field. The table, tree and preview views are laid out only while
	 * their toggle is visible. Afterwards, the four view actions are enabled exactly when the
	 * controller has a selected object or model.
	 */
	private void updateView() {
		if (view == VIEW_SC) {
			if (spatialButton.isVisible()) {
				setTableModel(tableModel);
			}
		} else if (view == VIEW_AC) {
			if (functionToolBar == null) {
				functionToolBar = OrbitComponents.createToolBar();
				functionToolBar.setBorder(null);
			}
			// The function toolbar is rebuilt on every call. A selected object gets the object
			// functions, otherwise a selected model gets the model functions, and each sits after
			// the table selection panel.
			functionToolBar.removeAll();		
			if (inspector.getObjectController().getSelectedObject() != null) {
				functionToolBar.add(attributeComponent.getTableSelectionPanel());
                functionToolBar.add(attributeComponent.getObjectFunctionsPanel(), HorizontalLayout.place(5, true, true));
			} else if (inspector.getObjectController().getSelectedModel() != null) {
				functionToolBar.add(attributeComponent.getTableSelectionPanel());
				functionToolBar.add(attributeComponent.getModelFunctionsPanel(), HorizontalLayout.place(5, true, true));
			}
			functionToolBar.revalidate();
			functionToolBar.repaint();
			updateLayout(functionToolBar, attributeComponent.getComponent());
		} else if (view == VIEW_SIO) {
			if (spatialInformationObjectButton.isVisible()) {
				 setTreeModel(treeModel);
			}
		} else if (view == VIEW_PREVIEW) {
			if (previewButton.isVisible()) {
				updateLayout(null, previewComponent);
			}
		} else if (view == VIEW_NONE) {
			updateLayout(null, null);
		}
		if ((getSelectedObject2() != null) || (getSelectedModel2() != null)) {
			spatialInformationObjectAction.setEnabled(true);
			spatialComponentAction.setEnabled(true);
			attributeComponentAction.setEnabled(true);
			previewAction.setEnabled(true);
		} else {
			spatialInformationObjectAction.setEnabled(false);
			spatialComponentAction.setEnabled(false);
			attributeComponentAction.setEnabled(false);
			previewAction.setEnabled(false);
		}
	}
	
	/**
	 * Clears the host first, so a hidden preview toggle leaves the preview empty. Otherwise it
	 * builds a new ObjectViewComponent from the object list and every object in the controller.
	 * Errors are logged and leave the host empty.
	 */
	private void updatePreview() {
		try {			
			previewComponent.removeAll();
			if (!previewButton.isVisible()) {
				return;
			}
			ObjectList objectList = inspector.getObjectList();
			ObjectWrapper[] objectWrappers = inspector.getObjectController().getAllObjects();
			ObjectViewComponent component = new ObjectViewComponent(
					objectList,
					objectWrappers
		    );
			previewComponent.add(component);
			previewComponent.validate();
		} catch (Exception e) {
			Message.printError("ObjectViewer", e, "Error while showing object preview");
		}
	}
	
	// Returns the coordinate at the given position over all segments; a segment without coordinates counts as one position.
	static Coordinate getPathCoordinate(SPath path, int index) {
		// The running index counts table rows. For segments holding 2, 0 and 3 coordinates,
		// indices 0 and 1 fall in the first segment and index 2 stands for the empty segment,
		// which returns nothing. Indices 3 to 5 fall in the last segment, so index 2 ends with
		// null.
		int countIndex = 0;
		SegmentIterator iterator;
		for (iterator=path.getSegmentIterator();iterator.hasNext();) {
			Segment segment;
			int count;
			for (int i=0,n=(count=(segment=iterator.next()).getCoordinateCount());i<n;i++,countIndex++) {
				Coordinate coordinate = segment.getCoordinate(i);
				if (countIndex == index) {
					return coordinate;
				}
			}
			if (count == 0) {
				 countIndex++;
			}
		}
		return null;
	}	

	/**
	 * Fills the coordinate table for exactly one selected object. No selection, several objects, a
	 * hidden table toggle or a missing spatial object leaves the table empty. Type 1 is read as a
	 * SpatialPoint, and types 5 and 6 as a SpatialPath.
	 */
	private void populateTable() throws Exception {
		clearTableModel(tableModel);
		if (!spatialButton.isVisible()) {
			return;
		}
		ObjectWrapper[] objectWrappers = inspector.getObjectController().getAllObjects();
		if (objectWrappers.length != 1) {
			return;
		}
		SpatialInformationObject object = objectWrappers[0].getObject();
		SpatialObject spatialObject = object.getSpatialObject();
		if (spatialObject == null) {
			return;
		}
		if (spatialObject.getType() == 1) {
			SpatialPoint spatialPoint = (SpatialPoint) spatialObject;
			for (int i = 0; i < spatialPoint.getCoordinateCount(); i++) {
				Coordinate coordinate = spatialPoint.getCoordinate(i);
				tableModel.addRow(
						new Object[]{
								"Point",
								coordinate.getX(),
								coordinate.getY(),
								coordinate.getZ()
						}
				);
			}
			return;
		}
		// Each segment adds one row per coordinate. The label gets ":index" only when the segment
		// has more than one coordinate: a segment with three coordinates gives "Name:0", "Name:1"
		// and "Name:2". A segment with no coordinates still adds one row with null values, so row
		// indices match getPathCoordinate.
		if ((spatialObject.getType() == 6) ||
				(spatialObject.getType() == 5)) {
			SPath path = ((SpatialPath) spatialObject).getPath();
			SegmentIterator iterator = path.getSegmentIterator();
			while (iterator.hasNext()) {
				Segment segment = iterator.next();
				int segmentType = segment.getType();
				String segmentName = SegmentUtil.getTypeName(segmentType);
				int segmentCoords = segment.getCoordinateCount();
				for (int segmentCoordinateIndex = 0;
						segmentCoordinateIndex < segmentCoords;
						segmentCoordinateIndex++) {
					Coordinate coordinate = segment.getCoordinate(segmentCoordinateIndex);
					tableModel.addRow(
							new Object[]{
									segmentName + (
											(segmentCoords > 1) ? ":" + segmentCoordinateIndex : ""
									),
									coordinate.getX(),
									coordinate.getY(),
									coordinate.getZ()
							}
					);
				}
				if (segmentCoords == 0) {
					tableModel.addRow(
							new Object[]{ segmentName, null, null, null }
					);
				}
			}
		}
	}
	
	/**
	 * The four toggle actions only change the view and refresh. The focus and copy actions work on
	 * the table selection and the controller's objects, and each logs its own errors.
	 */
	public final void actionPerformed(ToolAction action) {
		if (action == previewAction) {
			view = VIEW_PREVIEW;
			updateView();
		} else if (action == spatialInformationObjectAction) {
			view = VIEW_SIO;
			updateView();
		} else if (action == spatialComponentAction) {
			view = VIEW_SC;
			updateView();
		} else if (action == attributeComponentAction) {
			view = VIEW_AC;
			updateView();
		} else if (action == focusAction) {
			try {
				I_DataSet dataSet;
				if ((dataSet = getSelectedDataSet2()) == null) {
					return;
				}
				String CRS;
				if ((CRS = dataSet.getDataSetDescription().getCRS()) == null) {
					return;
				}
				// Values are parsed from their text, so anything unparsable becomes NaN. Rows with
				// null X or Y, such as empty-segment rows, do nothing.
				int selectedRow = table.getSelectedRow();
				Object xValue = tableModel.getValueAt(selectedRow, 1);
				Object yValue = tableModel.getValueAt(selectedRow, 2);
				if ((xValue != null) && (yValue != null)) {
					double x = Numbers.getDouble(xValue.toString(), Double.NaN);
					double y = Numbers.getDouble(yValue.toString(), Double.NaN);
					if (!Double.isNaN(x) && !Double.isNaN(y)) {
						Coordinate coordinate;
						double z = Numbers.getDouble(
								tableModel.getValueAt(selectedRow, 3).toString(),
								Double.NaN
						);
						// A Z that cannot be parsed gives a 2D coordinate instead of a 3D one. For
						// example, X=10.5, Y=20 and Z="NaN" yields Coord2dDouble(10.5, 20).
						if (!Double.isNaN(z)) {
							coordinate = new Coord3dDouble(x, y, z);
						} else {
							coordinate = new Coord2dDouble(x, y);
						}
						// The coordinate is tagged with the dataset's CRS, so the viewing manager
						// gets the reference system along with the values.
						CRSCoordinate coord = new CRSCoordinate(
								CRS,
								coordinate
						);
						ViewingManager viewingManager = inspector.getApplication().getDesktop().getViewingManager();
						viewingManager.focusAllViews(coord, null, true);
					}
				}
			} catch (Exception e) {
				Message.printError("ObjectViewer", e, "Error while focus to coordinate.");
			}
		} else if (action == copySpatialAction) {
			// Copies the spatial components of every object in the controller. The current Ctrl
			// key state is passed along to the export.
			try {
				ObjectWrapper[] objectWrappers;
				if ((objectWrappers = inspector.getObjectController().getAllObjects()) == null || objectWrappers.length == 0) {
					return;
				}
				SpatialInformationObject[] objects = new SpatialInformationObject[objectWrappers.length];
				for (int i = 0; i < objects.length; i++) {
					 objects[i] = objectWrappers[i].getObject();
				}
				CSVExport.copySpatialComponentToClipboard(
						objects,
						inspector.getApplication().getDesktop().getKeyboardManager().getCtrlStatus()
				);
			} catch (Exception e) {
				Message.printError("ObjectViewer", e, "Error while copy spatial component to clipboard.");
			}
		} else if (action == copyAttributeAction) {
			// Needs a selected dataset, a selected model and at least one object. If any of them
			// is missing, the action does nothing.
			try {
				I_DataSet dataSet;
				if ((dataSet = getSelectedDataSet2()) == null) {
					return;
				}
				ModelDefinition modelDefinition;
				if ((modelDefinition = getSelectedModel2()) == null) {
					return;
				}
				ObjectWrapper[] objectWrappers;
				if ((objectWrappers = inspector.getObjectController().getAllObjects()) == null || objectWrappers.length == 0) {
					return;
				}
				SpatialInformationObject[] objects = new SpatialInformationObject[objectWrappers.length];
				for (int i = 0; i < objects.length; i++) {
					 objects[i] = objectWrappers[i].getObject();
				}
				CSVExport.copyAttributeComponentToClipboard(dataSet, modelDefinition, objects,
						inspector.getApplication().getDesktop().getKeyboardManager().getCtrlStatus());
			} catch (Exception e) {
				Message.printError("ObjectViewer", e, "Error while copy attribute component to clipboard.");
			}
		}
	}
	
	/**
	 * Clears the table, tree, attribute component and preview. It also refreshes the delete
	 * action, then lets updateView drop the content and disable the view actions.
	 */
	private void resetSelection() {
		clearTableModel(tableModel);
		final String language = Settings.getLanguage(
				"objectinspector.nosioselection.label",
				"No SIO selected"
		);
		// The root is replaced in the model that already exists, so a tree showing that model
		// shows the placeholder at once.
		treeModel.setRoot(new DefaultMutableTreeNode(language));
		reloadAttributeComponent();
		setListViewerActions();
		previewComponent.removeAll();
		previewComponent.revalidate();
		previewComponent.repaint();
		updateView();
	}

	@Override
	public final void componentResized(ComponentEvent event) {
		// The busy cursor is cleared after the try block, so it is restored even when the preview
		// rebuild throws.
		CursorManager.setBusyCursor();
		try {
			updatePreview();
		} catch (Exception e) {
			Message.printError("ObjectViewer", e, "Error while processing resize");
		}
		CursorManager.clearBusyCursor();
	}
	@Override
	public final void componentHidden(ComponentEvent event) {}
	@Override
	public final void componentMoved(ComponentEvent event) {}
	@Override
	public final void componentShown(ComponentEvent event) {}

	@Override
	public final void changedList(ObjectController objectController) {
		changedSelection(objectController);
	}

	@Override
	public final void changedSelection(ObjectController objectController) {
		try {
			I_DataSet dataSet;
			if ((dataSet = getSelectedDataSet2()) == null || dataSet.isClosed()) {
				resetSelection();
				setToolsVisible(false);
				return;
			}
			ModelDefinition[] modelDefinitions;
			if ((modelDefinitions = dataSet.getModelDefinitions()) == null || modelDefinitions.length == 0) {
				resetSelection();
				setToolsVisible(false);
				return;
			}
			setToolsVisible(true);
			ObjectViewer self = this;
			try {
				Message.print("ObjectViewer", "Set object");					
				if (self.spatialInformationObjectButton.isVisible()) {
					ObjectWrapper[] objectWrappers = self.inspector.getObjectController().getAllObjects();
					ModelDefinition[] models = self.inspector.getObjectController().getAllModels();
					// One object shows its id, while several show their count, for example
					// "Spatial Information Objects (3)".
					String objectName = (
						objectWrappers.length == 1
					) ?
						"Spatial Information Object (Id: " +
						objectWrappers[0].getObject().getObjectId() +
						")" :
						"Spatial Information Objects (" + objectWrappers.length + ")";
					DefaultMutableTreeNode objectNode = new DefaultMutableTreeNode(objectName);
					DefaultMutableTreeNode spatialComponentNode = new DefaultMutableTreeNode("Spatial Component");
					objectNode.add(spatialComponentNode);					
					String typeLabel = null;
					ModelDefinition modelDefinition;
					// Without a selected model, no type line is added. Image models are labeled
					// from the spatial object type, and all others from the geometry code.
					if ((modelDefinition = self.getSelectedModel2()) == null) {						
					} else if (modelDefinition.getSpatialObjectType() == SpatialImage.TYPE) {
						typeLabel = "Image";
					} else  {
						switch (modelDefinition.getSpatialGeometry()) {
						case 0:
							typeLabel = "Point";
							break;
						case 1:
							typeLabel = "Line";
							break;
						case 2:
							typeLabel = "Area";
							break;
						default:
							typeLabel = "Not Specified";
							break;
						}
					}
					// These totals accumulate over all selected objects. Points add only their
					// coordinate count and skip the path statistics through continue.
					int coordinateCount = 0;
					int partCount = 0;
					boolean pathClosed = true;
					boolean pathExists = false;
					boolean pointExists = false;
					double length = 0.0;
					double area = 0.0;
					for (int objectIndex = 0; objectIndex < objectWrappers.length; objectIndex++) {
						SpatialInformationObject object;
						if ((object = objectWrappers[objectIndex].getObject()) != null) {
							SpatialObject spatialObject;
							if ((spatialObject = object.getSpatialObject()) != null) {
								if (spatialObject.getType() == 1) {
									SpatialPoint point = (SpatialPoint) spatialObject;
									coordinateCount += point.getCoordinateCount();
									pointExists = true;
									continue;
								}
								if ((spatialObject.getType() == 6) ||
										(spatialObject.getType() == 5)) {
									if (spatialObject instanceof SpatialPath) {
										SpatialPath spatialPath = (SpatialPath) spatialObject;
										SPath path;
										coordinateCount += (path = spatialPath.getPath()).getCoordinateCount();
										partCount += path.getPartCount();
										// Closed stays true only while every path seen so far is
										// closed. For example, the sequence closed, open, closed
										// ends as false.
										pathClosed = (pathClosed == true) ? path.isClosed() : false;
										pathExists = true;
										// Length adds every part of every path. Area is added only
										// for closed paths.
										for (int partIndex = 0; partIndex < path.getPartCount(); partIndex++) {
											length += path.getPart(partIndex).calculateLength();
										}
										if (path.isClosed()) {
											area += Areas.calculateSurfaceArea(path);
										}
									}
								}
							}
						}
					}
					if (typeLabel != null) {
						spatialComponentNode.add(new DefaultMutableTreeNode("Type: " + typeLabel));
					}
					// The closed flag is shown only when the selection has paths and no points.
					if ((pathExists == true) && (pointExists == false)) {
						spatialComponentNode.add(new DefaultMutableTreeNode("Closed: " + pathClosed));
					}
					// Zero counts and zero measures are left out of the tree.
					if (coordinateCount > 0) {
						spatialComponentNode.add(new DefaultMutableTreeNode("Coordinate Count: " + coordinateCount));
					}
					if (partCount > 0) {
						spatialComponentNode.add(new DefaultMutableTreeNode("Part Count: " + partCount));
					}
					if (length > 0.0) {
						spatialComponentNode.add(new DefaultMutableTreeNode("Length: " + Numbers.doubleToString(length, 2)));
					}
					if (area > 0.0) {
						spatialComponentNode.add(new DefaultMutableTreeNode("Area: " + Numbers.doubleToString(area, 2)));
					}
					// The bounds of all selected objects are merged, and the four extent lines
					// appear only when the merged bounds are valid.
					SpatialBounds bounds;
					bounds = new SpatialBounds();
					for (int index = 0; index < objectWrappers.length; index++) {
						bounds.add(objectWrappers[index].getObject().getSpatialObjectBounds());
					}
					if (bounds.isValid()) {
						spatialComponentNode.add(new DefaultMutableTreeNode("Minimum X: " + Numbers.doubleToString(bounds.getMinX(), 2)));
						spatialComponentNode.add(new DefaultMutableTreeNode("Maximum X: " + Numbers.doubleToString(bounds.getMaxX(), 2)));
						spatialComponentNode.add(new DefaultMutableTreeNode("Minimum Y: " + Numbers.doubleToString(bounds.getMinY(), 2)));
						spatialComponentNode.add(new DefaultMutableTreeNode("Maximum Y: " + Numbers.doubleToString(bounds.getMaxY(), 2)));
					}
					DefaultMutableTreeNode attributeComponentNode = new DefaultMutableTreeNode("Attribute Component");
					objectNode.add(attributeComponentNode);
					// With a single model, there is one line per attribute set definition,
					// counting matching sets across all objects. An example is "Parcels (4
					// Attributes, 2 Sets)". With several models, only the total number of sets is
					// shown.
					if (models.length == 1) {
						ModelDefinition model = models[0];
						for (int j = 0; j < model.getAttributeSetCount(); j++) {
							AttributeSetDefinition attributeSetDefinition = model.getAttributeSet(j);
							int setCount = 0;
							for (int objectIndex = 0; objectIndex < objectWrappers.length; objectIndex++) {
								SpatialInformationObject object = objectWrappers[objectIndex].getObject();
								setCount += object.getAttributeSets(
										objectWrappers[objectIndex].getDataSet(),
										model,
										model.getAttributeSet(j)
								).length;
							}
							String attributeSetCount = attributeSetDefinition.getUserName() +
									" (" +
									model.getAttributeSet(j).size() +
									" Attributes, ";
							attributeSetCount += (
									(setCount > 1) ? setCount + " Sets)" : (
											(setCount == 1) ? "1 Set)" : "No Sets)"
									)
							);
							attributeComponentNode.add(new DefaultMutableTreeNode(attributeSetCount));
						}
					} else {
						int setCount = 0;
						for (int objectIndex = 0; objectIndex < objectWrappers.length; objectIndex++) {
							setCount += objectWrappers[objectIndex].getObject().getAttributeSetCount();
						}
						if (setCount > 1) {
							attributeComponentNode.add(
									new DefaultMutableTreeNode(setCount + " Attribute Sets")
							);
						} else if (setCount == 1) {
							attributeComponentNode.add(
									new DefaultMutableTreeNode("1 Attribute Set")
							);
						} else {
							attributeComponentNode.add(
									new DefaultMutableTreeNode("No Attribute Sets")
							);
						}
					}
					// Setting a new root on the existing model updates any tree that shows it.
					self.treeModel.setRoot(objectNode);					
				}
				populateTable();
				reloadAttributeComponent();
				setListViewerActions();
				updatePreview();				
				updateView();
			} catch (Exception e) {
				Message.printError("ObjectViewer", e, "Exception while setting object for object viewer");
			}
		} catch (Exception e) {
			Message.printError("ObjectViewer", e, "Error while changed selection");
		}
	}
	
	public final void reloadAttributeComponent() {
		attributeComponent.changedSelection();
	}
	
	/**
	 * The delete action depends on the current selection, so it is refreshed after each change.
	 */
	public final void setListViewerActions() {
		this.inspector.getObjectListViewer().updateDeleteAction();
	}
	
	public final void setEditingAllowed(boolean isEditingAllowed) {
		attributeComponent.setEditingAllowed(isEditingAllowed);
	}
	
	/**
	 * Builds a coordinate from each selected table row and transforms it from the dataset CRS to
	 * the viewport's CRS when a transform exists. Rows with any null value, such as empty-segment
	 * rows, are skipped. An empty result or any error returns null.
	 */
	private Coordinate[] getSelectedCoordinates(ObjectList objectList) {
		try {
			I_DataSet selectedDataSet;
			if ((selectedDataSet = getSelectedDataSet2()) == null) {
				return null;
			}
			ViewDefinition viewDefinition = objectList.getViewportComponent().getViewport().getViewDefinition();
			CoordinateTransform coordinateTransform = ViewTransform.create(
					selectedDataSet.getDataSetDescription().getCRS(),
					viewDefinition.getCRS()
		    );
			int[] selectedRows;
			if ((selectedRows = table.getSelectedRows()) == null) {
				return null;
			}
			ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
			for (int coordinateIndex = 0; coordinateIndex < selectedRows.length; coordinateIndex++) {
				int rowIndex = selectedRows[coordinateIndex];
				Double rowX = (Double) tableModel.getValueAt(rowIndex, 1);
				Double rowY = (Double) tableModel.getValueAt(rowIndex, 2);
				Double rowZ = (Double) tableModel.getValueAt(rowIndex, 3);
				if ((rowX == null) || (rowY == null) || (rowZ == null)) {
					continue;
				}
				Coord3dDouble coordinateValue = new Coord3dDouble(rowX, rowY, rowZ);
				if (coordinateTransform != null) {
					coordinateValue = coordinateTransform.transform(
							coordinateValue
			        );
				}
				coordinates.add(coordinateValue);
			}
			if (coordinates.size() == 0) {
				return null;
			}
			return coordinates.toArray(new Coordinate[0]);
		} catch (Exception e) {
			Message.printError("ObjectViewer", e, "Error while getting selected coordinates");
			return null;
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent event) {
		// Only table selection events count, and coordinates are highlighted only in the table
		// view. Otherwise the highlight is cleared with null. When there is nothing to set and
		// nothing highlighted, the repaint is skipped.
		if (event.getSource() == table.getSelectionModel()) {
			ObjectList objectList;
			if ((objectList = inspector.getObjectList()) == null) {
				 return;
			}
			Coordinate[] coordinates = null;
			if (view == ObjectViewer.VIEW_SC) {
				coordinates = getSelectedCoordinates(objectList);
			}
			if ((coordinates == null) && (objectList.getHighlightCoordinates() == null)) {
			 	return;
			}
			objectList.setHighlightCoordinates(coordinates);
			objectList.getViewportComponent().getComponent().repaint();			
		}
	}

	@Override
	public final void viewportPreRender(I_Viewport viewport) {
		ObjectViewer self = this;
		boolean viewing;
		if ((viewing = isSimultaneousViewAllowed(self.inspector, false)) != self.simultaneousView) {
			self.simultaneousView = viewing;
			if (!self.simultaneousView) {
				if (self.buttonGroup == null) {
					self.buttonGroup = new ButtonGroup();
				}
				self.buttonGroup.add(self.previewButton);
				self.buttonGroup.add(self.spatialInformationObjectButton);
				self.buttonGroup.add(self.spatialButton);
				self.buttonGroup.add(self.attributeButton);
				self.attributeButton.setSelected(true);
				self.view = VIEW_AC;
				self.updateLayout(self.functionToolBar, self.attributeComponent.getComponent());
			} else {			  
				// The group exists here: the previous state was exclusive, and every path into
				// that state creates the group. Removing the buttons lets each toggle switch on
				// its own.
				self.buttonGroup.remove(self.previewButton);
				self.buttonGroup.remove(self.spatialInformationObjectButton);
				self.buttonGroup.remove(self.spatialButton);
				self.buttonGroup.remove(self.attributeButton);
			}
		}		
	}

	@Override
	public final void viewportPostRender(I_Viewport viewport) {}
}
