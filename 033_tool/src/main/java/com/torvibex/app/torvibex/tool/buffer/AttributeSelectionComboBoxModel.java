package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.layout.ItemHolder;

import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;

/**
 * The model for a combobox which contains attributes.
 */
public class AttributeSelectionComboBoxModel extends DefaultComboBoxModel {

	/**
	 * The class name used in log and errors.
	 */
	private final String className = "AttributeSelectionComboBoxModel";

	/**
	 * Our list of attribute definitions.
	 */
	private ArrayList<Object> items = new ArrayList<>();

	/**
	 * The model we currently work with.
	 */
	private ModelDefinition modelDefinition;

	/**
	 * The string we use to prompt the user to choose an attribute.
	 */
	private String chooseAttributePrompt = " -choose attribute- ";

	/**
	 * The string we show when there are no attributes.
	 */
	private String noAttributesPrompt = " -no attributes- ";

	/**
	 * A list of types to black list.
	 */
	private ArrayList<Integer> blackListTypes = null;

	/**
	 * Default constructor. Clears the model.
	 */
	public AttributeSelectionComboBoxModel() {
		// An empty model shows only the no-attributes placeholder.
		clear();
	}

	/**
	 * We create a new model with the given model.
	 * <p/>
	 * 
	 * @param modelDefinition
	 *            The model to work with.
	 */
	public AttributeSelectionComboBoxModel(ModelDefinition modelDefinition) {
		// No black list is set yet at this point, so every attribute type is listed.
		setModel(modelDefinition);
	}

	/**
	 * @return Returns the modelDefinition.
	 */
	public ModelDefinition getModelDefinition() {
		return modelDefinition;
	}

	/**
	 * Adds a list of black listed types.
	 * <p/>
	 * 
	 * @param blackListTypes
	 *            The types to add.
	 */
	public void addBlackListTypes(int[] blackListTypes) {

		// Passing null removes all filtering.
		if (blackListTypes == null) {
			this.blackListTypes = null;
			return;
		}

		// Each call replaces the previous black list rather than adding to it. Already listed
		// items are only refiltered on the next setModel.
		if (this.blackListTypes == null) {
			this.blackListTypes = new ArrayList<>();
		} else {
			this.blackListTypes.clear();
		}

		for (int i = 0; i < blackListTypes.length; i++) {
			this.blackListTypes.add(blackListTypes[i]);
		}
	}

	/**
	 * Sets the model this model depends on.
	 * <p/>
	 * 
	 * @param modelDefinition
	 *            The model definition to use.
	 */
	public void setModel(ModelDefinition modelDefinition) {

		// We set the model.
		this.modelDefinition = modelDefinition;
		items.clear();
		// Index 0 always holds the prompt, so attribute entries start at index 1. Each entry wraps
		// {set, attribute} and is labelled "set : attribute".
		items.add(chooseAttributePrompt);

		// Without a model only the prompt is kept.
		if (modelDefinition != null) {

			for (int setIndex = 0; setIndex < modelDefinition
					.getAttributeSetCount(); setIndex++) {
				for (int index = 0; index < modelDefinition.getAttributeSet(
						setIndex).size(); index++) {
					AttributeSetDefinition setDefinition = modelDefinition
							.getAttributeSet(setIndex);
					AttributeDefinition definition = setDefinition.get(index);
					// Check if we should include or not.
					if (blackListTypes == null
							|| blackListTypes.contains(definition.getType()) == false) {
						items.add(new ItemHolder(new Object[] { setDefinition,
								definition }, setDefinition.getName() + " : "
								+ definition.getName()));
					}
				}
			}
			fireIntervalAdded(this, 0, items.size());
		}
	}

	/**
	 * Clears the model.
	 * <p/>
	 */
	public void clear() {

		int size = items.size();
		items.clear();
		fireIntervalRemoved(this, 0, size);
		items.add(noAttributesPrompt);
		fireIntervalAdded(this, 0, 1);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ComboBoxModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		return items.get(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ComboBoxModel#getSize()
	 */
	public int getSize() {
		return items.size();
	}

}
