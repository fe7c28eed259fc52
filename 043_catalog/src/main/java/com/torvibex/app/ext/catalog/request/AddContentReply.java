package com.torvibex.app.ext.catalog.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Objet d'échange renvoyé par le serveur <br>
 * 
 * Cet objet contient le nom de répertoire du jeux de données créé suite à l'envoie des données.
 *
 */
public class AddContentReply implements I_DataObject {
	/**
	 * This is the only property of the reply. The getters and setters compare it by identity, so
	 * it must stay this single static instance.
	 */
	private static final DataPropertyDefinition ADDED = new DataPropertyDefinition(
			"Added", "a", "9", false);	

	/**
	 * This array is the full property list that getPropertyDefinitions exposes.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = {ADDED};

	/** Nom de répertoire du jeux de données créé */
        private String addedResourceDirName;


	/** 
	 * Création de l'objet d'échange.
         * @param addedResourceDirName Nom de répertoire du jeux de données créé.
	 */
	public AddContentReply(String addedResourceDirName) {
            // No check is made on the name, and null is stored as is.
            this.addedResourceDirName = addedResourceDirName;
	}

	/**
	 * Contructeur
	 * @param initializer
	 * @throws Exception
	 */
	public AddContentReply(I_DataObjectInitializer initializer) throws Exception {
            // The initializer fills the fields through setPropertyValue, which accepts only ADDED.
            initializer.setPropertyValues(this);
	}

	/**
	 * Retourne la liste des propriétées.
         * @return la liste des propriétées.
	 */
	@Override
	public DataPropertyDefinitionList getPropertyDefinitions() {
            // A new list is built on each call from the same static array.
            return new DataPropertyDefinitionList(
                    0,
                    PROPERTY_DEFINITIONS, null, null);
            
	}

	@Override
	public void getPropertyValue(DataPropertyDefinition propertyDefinition,
			I_PropertyValueSetter propertyValueSetter)
			throws PropertyNotFoundException {
		// The definition is compared by reference. An equal but distinct definition object is
		// rejected.
		if (propertyDefinition == ADDED) {
			propertyValueSetter.setString(addedResourceDirName);
		}
		else {
			// Any definition other than ADDED raises PropertyNotFoundException.
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public void setPropertyValue(DataPropertyDefinition propertyDefinition,
			I_PropertyValueGetter propertyValueGetter)
			throws PropertyNotFoundException,
			InvalidPropertyValueException {
		if (propertyDefinition == ADDED) {
			// The string is stored without checks, replacing any earlier value.
			addedResourceDirName = propertyValueGetter.getString();
		}
		else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

        public String getAddedResourceDirName() {
            return addedResourceDirName;
        }
}
