/*
 * Lets the user enter a minimum and a maximum number, then produces a Double for each
 * classification step by passing both field values and the step's percentage to
 * Interpolation.doDouble. It serves DOUBLE parameters whose names end with supportedSuffix. The
 * constructor builds the panel once. findEditableParameters rebuilds the inherited parameters list
 * for the chosen group, so it must run before that list is read. getValue reads the fields on
 * every call, so edits apply to the next value produced.
 */
package com.torvibex.orbitx.uif.legendeditor.classification.range;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbitx.uif.legendeditor.classification.ClassificationUsePanel;
import com.torvibex.orbitx.uif.legendeditor.classification.ParameterGroup;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class LineWidthRangeEditor extends AbstractParameterRangeEditor{
	
	/**
	 * Tested with endsWith against full parameter names, so both "Line.Width" and "Outline.Width"
	 * qualify. Subclasses overwrite it after construction, which works because only
	 * findEditableParameters reads it.
	 */
	protected String supportedSuffix="Width";
	protected NumericJTextField minField=new NumericJTextField(0.0,5,3);
	protected NumericJTextField maxField=new NumericJTextField(0.0,5,3);
	private JComponent contentPanel;
	
	/**
	 * Creates a new LineWidthRangeEditor
	 * @param parent the ClassificationUsePanel that parents
	 * this Editor
	 */
	public LineWidthRangeEditor(ClassificationUsePanel parent) {
		super(parent);
		JPanel p;
		p=OrbitComponents.createPanel();
		p.setLayout(new HorizontalLayout(0, 0.5f));
		p.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.classification.auto.range.size.min", "Min : ")));
		p.add(minField);
		p.add(OrbitComponents.createLabel(Settings.getLanguage("datasetproperties.legend.classification.auto.range.size.max", "Max : ")),HorizontalLayout.place(10, 0.5f));
		p.add(maxField);
		// The row of labels and fields is wrapped in a vertical panel, and getComponent returns
		// this wrapper rather than the row itself.
		this.contentPanel=OrbitComponents.createPanel(new VerticalLayout(0, 0f));
		this.contentPanel.add(p,VerticalLayout.place(0, 0f));

	}

	/**
	 * @See AbstractParameterRangeEditor#findEditableParameters(String)
	 */
	public boolean findEditableParameters(String groupName){
		// A fresh list replaces the previous result, so calling this again for another group
		// discards the earlier matches.
		parameters=new ArrayList<String>();
		String[] parameterNames=ParameterGroup.getParameterNames(parent.getRenderer(),groupName);
		ParameterManager pm=parent.getRenderer().getParameterManager();		
		for (int i=0;i<parameterNames.length;i++){
			
			ParameterDescription pd=pm.get(parameterNames[i]);					
			// Both tests must pass, so a DOUBLE parameter with another suffix, or a matching name
			// of another type, is skipped.
			if (pd.getContentType().isInstanceOf(ParameterContentType.DOUBLE)){
				if (pd.getName().endsWith(supportedSuffix)){
		    					parameters.add(parameterNames[i]);		    				
				}
			}
		}
		if (parameters.size()>0){
			return true;
		}else	{
			return false;
		}
	}

	/**
	 * @See I_ParameterRangeEditor#getTitle()
	 */
	public String getTitle() {
		return Settings.getLanguage("datasetproperties.legend.classification.auto.range.linewidth.name","Line Width");
	}

	/**
	 * @See I_ParameterRangeEditor#getComponent()
	 */
	public JComponent getComponent() {
		return contentPanel;
	}

	/**
	 * @See I_ParameterRangeEditor#getValue(List, ParameterContentType, double)
	 */
	public Object getValue(List list, ParameterContentType type, double percentage) {
		// The list and type arguments are ignored, so the same min and max apply to every
		// parameter this editor handles.
		return new Double(Interpolation.doDouble(minField.getValue(), maxField.getValue(), percentage));
	}	

	/**
	 * @See I_ParameterRangeEditor#getParameterContentTypes()
	 */
	public ParameterContentType[] getParameterContentTypes() {
		return new ParameterContentType[]{ParameterContentType.DOUBLE};
	}

	
}
