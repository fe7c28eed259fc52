package com.torvibex.app.ext.catalog.request;

import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Objet d'échange envoyé au serveur, notamment pour obtenir des informations mapping-runs,
 * mapping-runs-groups et resources/data<br>
 * 
 * Cette classe spécifie quelques caractéristiques de la déclaration du projet côté "client".
 *
 */
public class GetContentRequest implements I_DataObject {
        /**
         * The short keys here are single letters. They are separate from the keys in
         * AddContentRequest, even for the same property names.
         */
        private static final DataPropertyDefinition LOGIN_IDENTIFIER = new DataPropertyDefinition(
			"LoginIdentifier", "i", "9", false);
        private static final DataPropertyDefinition CATALOG_TYPE = new DataPropertyDefinition(
			"CatalogType", "c", "9", false);        
	/**
	 * The type of this property comes from getName(), whereas the reply classes use
	 * getCanonicalName(). The two give the same text only for top-level classes.
	 */
	private static final DataPropertyDefinition DECLARATION = new DataPropertyDefinition(
			"Declaration", "d", ProjectDeclaration.class.getName(), false);
	/**
	 * This property holds the kind of processing, as described on the field: mapping-run,
	 * mapping-run-group or resource/data.
	 */
	private static final DataPropertyDefinition TYPE = new DataPropertyDefinition(
			"Type", "t", "9", false);
	private static final DataPropertyDefinition RESOURCE_DIR_NAME = new DataPropertyDefinition(
			"ResourceDirName", "r", "9", false);      
      

	/**
	 * This array is the full set of properties reported by getPropertyDefinitions, and each entry
	 * needs a branch in both accessors.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = {
	    LOGIN_IDENTIFIER, CATALOG_TYPE, DECLARATION,
            TYPE, RESOURCE_DIR_NAME};

        /** Identifiant de l'utilisateur */
        private String loginIdentifier;
        /** Type de catalog */
        private String catalogType;
        /** Déclaration utilisée pour la récupération des données */
	private ProjectDeclaration declaration;
        /** Type du traitement: mapping-run, mapping-run-group ou resource/data */        
	private String type;
	/** Nom du jeux de donnée */
        private String resourceDirName;




	/** 
	 * Création de l'objet d'échange.
         * @param loginIdentifier Login de l'utilisateur.
         * @param catalogType Type de catalog.
         * @param declaration Déclaration du projet.
         * @param type Type du traitement: mapping-run, mapping-run-group ou resource/data
         * @param resourceDirName Nom du jeux de données
	 */
	public GetContentRequest(String loginIdentifier, String catalogType,
                ProjectDeclaration declaration, String type, String resourceDirName) {
            // All five values are stored without checks, whatever the type.
            this.loginIdentifier = loginIdentifier;
            this.catalogType = catalogType;
            this.declaration = declaration;
            this.type = type;
            this.resourceDirName = resourceDirName;            
	}

	/**
	 * Contructeur
	 * @param initializer
	 * @throws Exception
	 */
	public GetContentRequest(I_DataObjectInitializer initializer) throws Exception {
            // The initializer sets the fields one property at a time through setPropertyValue.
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
		// The declaration is passed as an object; the four other properties are passed as strings.
		if (propertyDefinition == DECLARATION) {
			propertyValueSetter.setObject(declaration);
		}
                else if (propertyDefinition == CATALOG_TYPE) {
			propertyValueSetter.setString(catalogType);
		}
                else if (propertyDefinition == LOGIN_IDENTIFIER) {
			propertyValueSetter.setString(loginIdentifier);
		}
		else if (propertyDefinition == TYPE) {
			propertyValueSetter.setString(type);
		}
		else if (propertyDefinition == RESOURCE_DIR_NAME) {
			propertyValueSetter.setString(resourceDirName);
		} 
		else {
			// A definition outside the five constants raises PropertyNotFoundException.
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public void setPropertyValue(DataPropertyDefinition propertyDefinition,
			I_PropertyValueGetter propertyValueGetter)
			throws PropertyNotFoundException,
			InvalidPropertyValueException {
		if (propertyDefinition == DECLARATION) {
			// The received object is cast to ProjectDeclaration. Null passes the cast, and any
			// other class throws ClassCastException.
			declaration = (ProjectDeclaration) propertyValueGetter.getObject();
		}
                else if (propertyDefinition == CATALOG_TYPE) {
			 catalogType = propertyValueGetter.getString();
		}
                else if (propertyDefinition == LOGIN_IDENTIFIER) {
			loginIdentifier = propertyValueGetter.getString();
		}
		else if (propertyDefinition == TYPE) {
			// The type is taken as a plain string, and its value is not checked here.
			type = propertyValueGetter.getString();
		}        
		else if (propertyDefinition == RESOURCE_DIR_NAME) {
			resourceDirName = propertyValueGetter.getString();
		} 		
		else {
			// An unknown definition leaves all fields untouched.
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

        public String getLoginIdentifier() {
            return loginIdentifier;
        }

        public String getCatalogType() {
            return catalogType;
        }

        public ProjectDeclaration getDeclaration() {
            return declaration;
        }
        
        public String getType() {
            return type;
        }

        public String getResourceDirName() {
            return resourceDirName;
        } 
}
