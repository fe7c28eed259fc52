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
 * Objet d'échange envoyé au serveur, notamment pour échanger des données.<br>
 * 
 * Cette classe spécifie quelques caractéristiques du jeux de données envoyé vers le
 * serveur.
 *
 */
public class AddContentRequest implements I_DataObject {
	/**
	 * These are the four string properties of the request. Each one is matched by reference in the
	 * getters and setters.
	 */
	private static final DataPropertyDefinition LOGIN_IDENTIFIER = new DataPropertyDefinition(
			"LoginIdentifier", "li", "9", false);
        private static final DataPropertyDefinition CATALOG_TYPE = new DataPropertyDefinition(
			"CatalogType", "ct", "9", false);
	private static final DataPropertyDefinition RESOURCE_FILENAME = new DataPropertyDefinition(
			"ResourceFilename", "rf", "9", false);
	private static final DataPropertyDefinition RESOURCE_USERNAME = new DataPropertyDefinition(
			"ResourceUsername", "ru", "9", false);
            

	/**
	 * This array lists every property that getPropertyDefinitions reports. A property added here
	 * also needs a branch in both the getter and the setter.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = {
	    LOGIN_IDENTIFIER, CATALOG_TYPE, RESOURCE_FILENAME, RESOURCE_USERNAME};

        /** Identifiant de l'utilisateur */
        private String loginIdentifier;
        /** Type de catalog */
        private String catalogType;
        /** Nom du fichier contenant le jeux de données */
	private String resourceFilename;
        /** Nom du jeux de données utilisé par l'utilisateur */
	private String resourceUsername;



	/** 
	 * Création de l'objet d'échange.
         * @param loginIdentifier Login de l'utilisateur.
         * @param catalogType Type de catalog
         * @param resourceFilename Nom du fichier contenant le jeux de données envoyé vers le serveur.
         * @param resourceUsername Nom du jeux de données tel qu'utilisé par l'utilisateur.
	 */
	public AddContentRequest(String loginIdentifier, String catalogType,
                String resourceFilename, String resourceUsername) {
            // All four values are stored unchecked, and null is kept as null.
            this.loginIdentifier = loginIdentifier;
            this.catalogType = catalogType;
            this.resourceFilename = resourceFilename;
            this.resourceUsername = resourceUsername;
	}

	/**
	 * Contructeur
	 * @param initializer
	 * @throws Exception
	 */
	public AddContentRequest(I_DataObjectInitializer initializer) throws Exception {
            // The fields are filled through setPropertyValue, one call per property supplied by
            // the initializer.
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
		// The branch order differs from the array order. This has no effect because each test is
		// an identity match.
		if (propertyDefinition == RESOURCE_FILENAME) {
			propertyValueSetter.setString(resourceFilename);
		}
                else if (propertyDefinition == RESOURCE_USERNAME) {
			propertyValueSetter.setString(resourceUsername);
		}
                else if (propertyDefinition == CATALOG_TYPE) {
			propertyValueSetter.setString(catalogType);
		}
                else if (propertyDefinition == LOGIN_IDENTIFIER) {
			propertyValueSetter.setString(loginIdentifier);
		}
		else {
			// A definition outside the four constants raises PropertyNotFoundException.
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public void setPropertyValue(DataPropertyDefinition propertyDefinition,
			I_PropertyValueGetter propertyValueGetter)
			throws PropertyNotFoundException,
			InvalidPropertyValueException {
		// The setter mirrors the getter: each constant writes exactly one field.
		if (propertyDefinition == RESOURCE_FILENAME) {
			resourceFilename = propertyValueGetter.getString();
		}
                else if (propertyDefinition == RESOURCE_USERNAME) {
			resourceUsername = propertyValueGetter.getString();
		}
                else if (propertyDefinition == CATALOG_TYPE) {
			 // The value replaces any catalog type set by the constructor.
			 catalogType = propertyValueGetter.getString();
		}
                else if (propertyDefinition == LOGIN_IDENTIFIER) {
			loginIdentifier = propertyValueGetter.getString();
		}        
		else {
			// An unknown definition is rejected and leaves all fields unchanged.
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

        public String getLoginIdentifier() {
            return loginIdentifier;
        }

        public String getCatalogType() {
            return catalogType;
        }
        
        public String getResourceFilename() {
            return resourceFilename;
        }
        
        public String getResourceUsername() {
            return resourceUsername;
        }
}
