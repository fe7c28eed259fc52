/*
 * Builds the selection preference page. The page sets the highlight and focus colours, the
 * highlight width, whether vertices and directions are shown, whether selection uses one dataset
 * or all visible ones, and the object inspector options. copyPreferencesToPanel loads these from a
 * UIFPreferenceManager, and copyPanelToPreferences writes them back. The colour swatches open a
 * colour chooser when clicked. Every other control reports edits to context.panelChanged unless
 * the updating flag is set.
 */
package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OAdvancedSlider;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreferencesOfSelection implements ActionListener, ItemListener, MouseListener, ChangeListener {

	private PreferencesPanel preferencesPanel;
	/**
	 * The swatches show their colour as the panel background; the chosen colours themselves live
	 * in highlightColor and focusColor.
	 */
	private JPanel highlightColorPanel, focusColorPanel;
	private OAdvancedSlider widthSlider;
	private JRadioButton singleDatasetRadio, allDatasetsRadio;
	private JCheckBox showVerticesCheck, showDirectionsCheck;
	private JCheckBox simultaneousViewCheck, popupOnSelectionCheck;
	private JLabel decimalsLabel;
	private ONumericTextField decimalsField;
	/**
	 * These are set only by copyPreferencesToPanel or a colour dialog, so copyPreferencesToPanel
	 * must run before copyPanelToPreferences or the preferences receive whatever these hold at
	 * that point.
	 */
	private Color highlightColor, focusColor;
	private I_PreferencesContext context;

	/**
	 * Set while copyPreferencesToPanel runs, so value changes made by code are not reported as
	 * user edits.
	 */
	private boolean updating;

	public PreferencesOfSelection(I_PreferencesContext context) {
		this.context=context;
		highlightColorPanel=OrbitComponents.createPanel();
		highlightColorPanel.setPreferredSize(new Dimension(60, 20));
		highlightColorPanel.setBorder( BorderFactory.createLineBorder(Color.black));
		highlightColorPanel.setToolTipText(Settings.getLanguage("torvibex.preferences.color.tooltip", "Click to edit color"));
		// Both swatches share this object as mouse listener; mouseClicked tells them apart by the
		// event source.
		highlightColorPanel.addMouseListener(this);
		focusColorPanel=OrbitComponents.createPanel();
		focusColorPanel.setPreferredSize(new Dimension(60, 20));
		focusColorPanel.setBorder( BorderFactory.createLineBorder(Color.black));
		focusColorPanel.setToolTipText(Settings.getLanguage("torvibex.preferences.color.tooltip", "Click to edit color"));
		focusColorPanel.addMouseListener(this);
		widthSlider=new OAdvancedSlider();
		widthSlider.setShowLabel(false);
		widthSlider.setShowBoundaryIcons(false);
		widthSlider.setSnapToTicks(true);
		// The slider covers 1 to 4 and snaps to ticks. Its labels are keyed at 1 and 4, the two
		// ends of that range.
		widthSlider.setLimits(1.0, 4.0);
		widthSlider.setInternalLimits(0,3);
		widthSlider.setValue(2.0);
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(1, new JLabel(Settings.get("highlightwidth.min", "1")) );
		labelTable.put(4, new JLabel(Settings.get("highlightwidth.max", "4")) );
		widthSlider.setTrackLabels(labelTable);
		widthSlider.setTrackTickSpacings(1.0,0.0);

		Components.setPreferredWidth(widthSlider.getComponent(), 100);
		widthSlider.addChangeListener(this);
		showVerticesCheck=OrbitComponents.createCheckBox();
		showVerticesCheck.addActionListener(this);
		showDirectionsCheck=OrbitComponents.createCheckBox();
		showDirectionsCheck.addActionListener(this);
		//HIGHLIGHT COLORS
		JPanel asp=OrbitLookAndFeel.createSideBarTitledPanel(
				Settings.getLanguage("torvibex.preferences.colors.title","Highlight Selection As"),true);
		asp.setLayout(new TableLayout(2));
		asp.add(new JLabel(Settings.getLanguage("torvibex.preferences.color.label","Highlight Color: ")));
		asp.add(highlightColorPanel);
		asp.add(new JLabel(Settings.getLanguage("torvibex.preferences.colorfocus.label","Focus Object Highlight Color")));
		asp.add(focusColorPanel);
		asp.add(new JLabel(Settings.getLanguage("torvibex.preferences.highlightwidth.label","Highlight Width (pixels) : ")));
		asp.add(widthSlider.getComponent());
		asp.add(new JLabel(Settings.getLanguage("torvibex.preferences.show.vertices","Show Vertices")));
		asp.add(showVerticesCheck);
		asp.add(new JLabel(Settings.getLanguage("torvibex.preferences.show.directions","Show Directions")));
		asp.add(showDirectionsCheck);
		JPanel selOrAll=OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.preferences.selectionmode.name","Object Selection Mode"),true);
		singleDatasetRadio=OrbitComponents.createRadioButton(Settings.getLanguage("torvibex.preferences.selectionmodesingle.label","Selected Dataset"));
		singleDatasetRadio.addActionListener(this);
		selOrAll.add(singleDatasetRadio);
		allDatasetsRadio=OrbitComponents.createRadioButton(Settings.getLanguage("torvibex.preferences.selectionmodeall.label","All Visible Datasets"));
		allDatasetsRadio.addActionListener(this);
		selOrAll.add(allDatasetsRadio);
		// The group keeps the two scope radios exclusive, so unselecting single dataset means all
		// datasets.
		ButtonGroup	bg=new ButtonGroup();
		bg.add(allDatasetsRadio);
		bg.add(singleDatasetRadio);


		JPanel inspectorPanel=OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("torvibex.preferences.object.inspector.name","Object Inspector"),true);
		simultaneousViewCheck=OrbitComponents.createCheckBox(Settings.getLanguage("torvibex.preferences.object.inspector.allow.simultaneous.view","Allow simultaneous view of Object Inspector panels"));
		simultaneousViewCheck.addActionListener(this);
		inspectorPanel.add(simultaneousViewCheck);

		popupOnSelectionCheck=OrbitComponents.createCheckBox(Settings.getLanguage("torvibex.preferences.object.inspector.popup.on.selection","Popup on Selection"));
		popupOnSelectionCheck.addActionListener(this);
		inspectorPanel.add(popupOnSelectionCheck);

		decimalsLabel=OrbitComponents.createLabel(
				Settings.getLanguage("torvibex.preferences.object.inspector.limit.decimals","Limit decimals to"));
		// The value here is the decimal limit that copyPanelToPreferences reads back as an
		// integer.
		decimalsField=OrbitComponents.createNumericTextField(2.0, 3, 3);
		decimalsField.addActionListener(this);
		JPanel decPanel=OrbitComponents.createPanel(new HorizontalLayout());
		decPanel.add(decimalsLabel,HorizontalLayout.place(0));
		decPanel.add(decimalsField,HorizontalLayout.place(5));
		inspectorPanel.add(decPanel);
		//MAIN PANEL
		preferencesPanel=new PreferencesPanel();
		preferencesPanel.add(asp);
		preferencesPanel.add(selOrAll);
		preferencesPanel.add(inspectorPanel);
	}

	public void copyPanelToPreferences(UIFPreferenceManager pref) {
		pref.setSelectionHighlight(highlightColor);
		pref.setSelectionFocus(focusColor);
		// The slider value is rounded to the nearest whole pixel, so 2.6 would store 3.
		pref.setHighlightWidth((int)Math.round(widthSlider.getValue()));
		// The selection scope is stored as one boolean. The all-datasets radio is the inverse of
		// this value.
		pref.setSelectSingleDataSet(singleDatasetRadio.isSelected());
		pref.setShowVertices(showVerticesCheck.isSelected());
		pref.setShowDirections(showDirectionsCheck.isSelected());
		pref.setSelectionObjectInspectorAllowSimultaneousView(simultaneousViewCheck.isSelected());
		pref.setSelectionObjectInspectorPopupOnSelection(popupOnSelectionCheck.isSelected());
		pref.setSelectionObjectInspectorLimitDecimals(decimalsField.getInteger());
	}

	public void copyPreferencesToPanel(UIFPreferenceManager pref) {
		updating=true;
		highlightColor=pref.getSelectionHighlight();
		// The swatches are made opaque so that the background colour set next is actually painted.
		highlightColorPanel.setOpaque(true);
		highlightColorPanel.setBackground(highlightColor);
		focusColor=pref.getSelectionFocus();
		focusColorPanel.setOpaque(true);
		focusColorPanel.setBackground(focusColor);
		// setValue can notify the slider's change listener, and stateChanged ignores that because
		// updating is true.
		widthSlider.setValue(pref.getHighlightWidth());
		singleDatasetRadio.setSelected(pref.getSelectSingleDataSet());
		// Both radios are set explicitly from the one boolean so that exactly one ends up
		// selected.
		allDatasetsRadio.setSelected(!pref.getSelectSingleDataSet());
		showVerticesCheck.setSelected(pref.getShowVertices());
		showDirectionsCheck.setSelected(pref.getShowDirections());
		simultaneousViewCheck.setSelected(pref.getSelectionObjectInspectorAllowSimultaneousView());
		popupOnSelectionCheck.setSelected(pref.getSelectionObjectInspectorPopupOnSelection());
		decimalsField.setValue(pref.getSelectionObjectInspectorLimitDecimals());
		updating=false;
	}

	public JComponent getComponent() {
		return preferencesPanel.getComponent();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A click on the focus swatch edits the focus colour. Any other source can only be the
		// highlight swatch, the one other panel with this listener, so it edits the highlight
		// colour.
		Color newColor=null;
		if(e.getSource()==focusColorPanel) {
			// The dialog opens on the current colour and returns null on cancel. In that case the
			// colour stays and no change is reported.
			if ((newColor=JColorChooser.showDialog(preferencesPanel.getComponent(),
							Settings.getLanguage("preferences.choosefocuscolor.title" , "Choose Focus Object Highlight Color"),
							focusColor)) != null){
				focusColor=newColor;
				focusColorPanel.setBackground(focusColor);
				if(!updating){
					context.panelChanged();
				}
			}
		}else {
			if ((newColor=JColorChooser.showDialog(preferencesPanel.getComponent(),
							Settings.getLanguage("preferences.choosehighlightcolor.title" , "Choose Highlight Color"),
							highlightColor)) != null){
				highlightColor=newColor;
				highlightColorPanel.setBackground(highlightColor);
				if(!updating){
					context.panelChanged();
				}
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if(!updating){
			context.panelChanged();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Reached from the checkboxes, the radios and the decimals field.
		if(!updating){
			context.panelChanged();
		}
	}
	@Override
	public void stateChanged(ChangeEvent e) {
		// The slider reports here, possibly several times during one drag, and each report marks
		// the page changed.
		if(!updating){
			context.panelChanged();
		}
	}
}
