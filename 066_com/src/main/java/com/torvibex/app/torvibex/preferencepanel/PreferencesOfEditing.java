/*
 * Builds the snap-settings preference page: snap on/off, Z snapping, XY and Z proximity, vertex
 * and line snapping, which objects to snap to, and construction point and line snapping.
 * copyPreferencesToPanel fills the controls from a SnapPreferences or a
 * ConstructionPreferenceManager, and copyPanelToPreferences writes them back. Each control reports
 * edits through context.panelChanged. The shared updating flag is raised while preferences are
 * copied in, so values set by the code are not reported as edits. The three view radios map to an
 * int snap mode through getViewSnapMode and setViewSnapMode.
 */
package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.orbitx.interactive.construction.preference.ConstructionPreferenceManager;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.orbitx.uif.viewport.SnapPreferences;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The class listens to its own controls: action events from the buttons and key events from the
 * two numeric fields.
 */
public class PreferencesOfEditing implements ToolAction.Listener, ActionListener, KeyListener {
	private PreferencesPanel preferencesPanel;
	private I_PreferencesContext context;
	/**
	 * Each of these five actions supplies the language key and default label for one button built
	 * from it in the constructor.
	 */
	private ToolAction snapSelectedObjectsAction;
	private ToolAction snapActiveDatasetAction;
	private ToolAction snapVisibleDatasetAction;
	private ToolAction snapConstructionPointAction;
	private ToolAction snapConstructionLineAction;
	private JRadioButton selectedObjectsRadio, activeDatasetRadio, visibleDatasetRadio;
	private JCheckBox constructionPointCheck;
	private JCheckBox constructionLineCheck;
	private JCheckBox snapEnabledCheck, snapZCheck, verticesCheck, lineCheck;
	private NumericJTextField proximityXYField;
	private NumericJTextField proximityZField;
	
	/**
	 * True only inside the copyPreferencesToPanel methods; the listeners check it before calling
	 * context.panelChanged.
	 */
	private boolean updating=false;
	
	public PreferencesOfEditing(I_PreferencesContext context) {
		this.context=context;
		// Each action is created with this object as its ToolAction.Listener. The key is looked up
		// in the language settings, and the English text is the fallback label.
		snapSelectedObjectsAction=ToolActionFactory.create("",
				"uif.snap.view.selected.objects",
				"Snap to Selected Objects Only","",this);
		snapActiveDatasetAction=ToolActionFactory.create("",
				"uif.snap.view.active.dataset",
				"Snap within Selected Dataset","",this);
		snapVisibleDatasetAction=ToolActionFactory.create("",
				"uif.snap.view.visible.dataset",
				"Snap to all Visible Datasets","",this);
		snapConstructionPointAction=ToolActionFactory.create("",
				"uif.snap.construction.point",
				"Snap to Construction Points","",this);
		snapConstructionLineAction=ToolActionFactory.create("",
				"uif.snap.construction.line",
				"Snap to Construction Lines","",this);
 		// The buttons built from the actions also get this object as a plain ActionListener, which
 		// is the path that reports changes.
 		constructionPointCheck=snapConstructionPointAction.createCheckBox(true);
 		constructionLineCheck=snapConstructionLineAction.createCheckBox(true);
 		selectedObjectsRadio=snapSelectedObjectsAction.createRadioButton(true);
 		activeDatasetRadio=snapActiveDatasetAction.createRadioButton(true);
 		visibleDatasetRadio=snapVisibleDatasetAction.createRadioButton(true);
 		selectedObjectsRadio.addActionListener(this);
 		activeDatasetRadio.addActionListener(this);
 		visibleDatasetRadio.addActionListener(this);
 		constructionPointCheck.addActionListener(this);
 		constructionLineCheck.addActionListener(this);
 		// The group makes the three scope radios mutually exclusive; the two construction
 		// checkboxes stay independent.
 		ButtonGroup	bg=new ButtonGroup();
 		bg.add(selectedObjectsRadio);
 		bg.add(activeDatasetRadio);
 		bg.add(visibleDatasetRadio);
 		snapEnabledCheck=OrbitComponents.createCheckBox(
 				Settings.getLanguage("uif.snap.enabled","Enables Snap"),false);
 		snapEnabledCheck.addActionListener(this);
 		verticesCheck=OrbitComponents.createCheckBox(Settings.getLanguage("uif.snap.to.vertices.enabled",
 				"Snap to Object Vertices"), false);
 		verticesCheck.addActionListener(this);
 		lineCheck=OrbitComponents.createCheckBox(Settings.getLanguage("uif.snap.to.line.enabled",
 		"Enable Snapping To Lines"),false);
 		lineCheck.addActionListener(this);
 		snapZCheck=OrbitComponents.createCheckBox(
 				Settings.getLanguage("uif.snap.enable.z","Disable Snap in Z"),false);
 		snapZCheck.addActionListener(this);
 		// Both proximity fields report on every key release rather than on an action event, so
 		// typed digits count as an edit straight away.
 		proximityXYField=new NumericJTextField(0.0,3,10);
 		proximityXYField.addKeyListener(this);
 		proximityZField=new NumericJTextField(0.0,5,10);
 		proximityZField.addKeyListener(this);
 		
 		//SNAPPING TO OBJECTS
 		JPanel sof=OrbitLookAndFeel.createSideBarTitledPanel(
 				Settings.getLanguage("uif.snap.view.title","Snap To Object Points"),true);
 		sof.add(verticesCheck);
 		sof.add(lineCheck);
 		sof.add(selectedObjectsRadio);
 		sof.add(activeDatasetRadio);
 		sof.add(visibleDatasetRadio);
 		
 		//SNAPPING TO CONSTRUCTIONS
 		JPanel soc=OrbitLookAndFeel.createSideBarTitledPanel(
 				Settings.getLanguage("uif.snap.construction.title","Snap To Constructions"),true);
 		soc.add(constructionPointCheck);
 		soc.add(constructionLineCheck);
 		
 		//SNAPPING PROXIMITY DETERMINATION
  		JPanel sat=OrbitComponents.createPanel(new TableLayout(2));
 		sat.add(new JLabel(
 				Settings.getLanguage("uif.snap.proximity.xy",
 						"Snap Proximity in X,Y (in pixels on screen):")));
 		sat.add(proximityXYField);
 		sat.add(new JLabel(
 				Settings.getLanguage("uif.snap.proximity.z",
 						"Snap Proximity in Z (real units):")));
 		sat.add(proximityZField);
 		//SNAPPING BEHAVIOUR
 		JPanel asp=OrbitLookAndFeel.createSideBarTitledPanel(
 				Settings.getLanguage("uif.snap.title","Snap Behaviour"),true);
 		asp.add(snapEnabledCheck);
 		asp.add(snapZCheck);
 		asp.add(sat);
 		//MAIN PANEL
 		preferencesPanel=new PreferencesPanel();
 		preferencesPanel.add(asp);
 		preferencesPanel.add(sof);
 		preferencesPanel.add(soc);
 	}
	public JComponent getComponent() {
		return preferencesPanel.getComponent();
	}
	
	/**
	 * Copies every snap control into the preferences object. The XY proximity is stored as an
	 * integer pixel count, while the Z proximity keeps its full value.
	 */
	public void copyPanelToPreferences(SnapPreferences pref) {
		pref.setEnabled(snapEnabledCheck.isSelected());
		pref.setSnapToLineEnabled(lineCheck.isSelected());
		pref.setSnapToVerticesEnabled(verticesCheck.isSelected());
		// The Z checkbox's selected state is what becomes the 3D flag.
		pref.setEnabled3D(snapZCheck.isSelected());
		pref.setMaximumPixels(proximityXYField.getInteger());
		pref.setMaximumZ(proximityZField.getValue());
		// This may store -1 when no scope radio is selected.
		pref.setViewSnapMode(getViewSnapMode());
	}
	
	/**
	 * Only the two construction checkboxes belong to this manager; the snap settings go through
	 * the other overload.
	 */
	public void copyPanelToPreferences(ConstructionPreferenceManager pref) {
		pref.setMustSnapToCPT(constructionPointCheck.isSelected());
		pref.setMustSnapToCLN(constructionLineCheck.isSelected());
	}
	
	public void copyPreferencesToPanel(SnapPreferences pref) {
		// Raised first so any listener fired by the setters below does not report a user change.
		updating=true;
		snapEnabledCheck.setSelected(pref.isEnabled());
		lineCheck.setSelected(pref.isSnapToLineEnabled());
		verticesCheck.setSelected(pref.isSnapToVerticesEnabled());
		snapZCheck.setSelected(pref.isEnabled3D());
		proximityXYField.setValue(pref.getMaximumPixels());
		proximityZField.setValue(pref.getMaximumZ());
		// Sets the Z field's enabled state directly to match the checkbox, since actionPerformed
		// does this only for user clicks.
		proximityZField.setEnabled(snapZCheck.isSelected());
		// A stored mode other than 0, 1 or 3 leaves the radios as they were.
		setViewSnapMode(pref.getViewSnapMode());
		updating=false;
	}
	
	public void copyPreferencesToPanel(ConstructionPreferenceManager pref) {
		updating=true;
		constructionPointCheck.setSelected(pref.mustSnapToCPT());
		constructionLineCheck.setSelected(pref.mustSnapToCLN());
		updating=false;
	}
	
	// Modes: 0 = visible datasets, 1 = active dataset, 3 = selected objects
	public int getViewSnapMode() {
		if(visibleDatasetRadio.isSelected()) {
			return 0;
		} else if(activeDatasetRadio.isSelected()) {
			return 1;
		} else if(selectedObjectsRadio.isSelected()) {
			return 3;
		} else {
			return -1; //no mode selected
		}
	}
	
	/**
	 * Selecting one radio clears the others through the button group. For example, mode 1 selects
	 * activeDatasetRadio, and mode 2 changes nothing.
	 */
	public void setViewSnapMode(int mode) {
		if(mode==0) {
			visibleDatasetRadio.setSelected(true);
		} else if(mode==1) {
			activeDatasetRadio.setSelected(true);
		} else if(mode==3) {
			selectedObjectsRadio.setSelected(true);
		}
	}
	
	
	
	/**
	 * Required by ToolAction.Listener; changes are reported through the ActionEvent overload
	 * instead.
	 */
	public void actionPerformed(ToolAction action) {
		//TRIGGERED BY ACTIONS
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs on every button event, so the Z proximity field can be edited only while the Z
		// checkbox is selected.
		proximityZField.setEnabled(snapZCheck.isSelected());
		if(!updating) {
			context.panelChanged();
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Runs after each key in either proximity field, so every keystroke marks the page as
		// changed.
		if(!updating) {
			context.panelChanged();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
}
