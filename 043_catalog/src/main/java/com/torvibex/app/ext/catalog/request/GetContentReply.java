/*
 * Carries one mapping-run object, one mapping-run-group object and one resource object from the
 * server inside a single I_DataObject. The three property definitions below are the keys through
 * which getPropertyValue and setPropertyValue read and write the three fields. This lets a generic
 * reader walk the listed properties to write the reply out, and rebuild it through the initializer
 * constructor.
 */
package com.torvibex.app.ext.catalog.request;

import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunGroupObject;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunObject;
import com.torvibex.app.ext.catalog.resources.server.ContentResourceObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Objet d'échange renvoyé par le serveur<br>
 * 
 * Cet objet contient plusieurs informations concernant un mapping-runs, mapping-runs-groups et
 * un jeux de données.
 *
 */
public class GetContentReply implements I_DataObject {
	/**
	 * Each definition is one static instance and is matched by identity below, so callers must
	 * pass these same instances, as returned by getPropertyDefinitions. The type argument is the
	 * canonical name of the class the value holds.
	 */
	private static final DataPropertyDefinition CONTENT_MAPPING_RUN_OBJECT = new DataPropertyDefinition(
			"ContentMappingRunObject", "cmro", ContentMappingRunObject.class.getCanonicalName(), false);
        private static final DataPropertyDefinition CONTENT_MAPPING_GROUP_OBJECT = new DataPropertyDefinition(
			"ContentMappingGroupObject", "cmgo", ContentMappingRunGroupObject.class.getCanonicalName(), false);    
        private static final DataPropertyDefinition CONTENT_RESOURCE_OBJECT = new DataPropertyDefinition(
			"ContentResourceObject", "coro", ContentResourceObject.class.getCanonicalName(), false);             
      
	/**
	 * A property added here also needs a branch in both getPropertyValue and setPropertyValue;
	 * without one, accessing it throws PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = {
	        CONTENT_MAPPING_RUN_OBJECT, CONTENT_MAPPING_GROUP_OBJECT, CONTENT_RESOURCE_OBJECT};

        private ContentMappingRunObject contentMappingRunObject;
        private ContentMappingRunGroupObject contentMappingRunGroupObject;
        private ContentResourceObject contentResourceObject;

	/** 
	 * Création de l'objet d'échange.
	 */
	public GetContentReply(ContentMappingRunObject contentMappingRunObject,
                ContentMappingRunGroupObject contentMappingRunGroupObject,
                ContentResourceObject contentResourceObject) {
            
            // Each value is stored as given, with no null check and no copy, so the reply shares
            // the caller's objects and any of the three may be null.
            this.contentMappingRunObject = contentMappingRunObject;
            this.contentMappingRunGroupObject = contentMappingRunGroupObject;
            this.contentResourceObject = contentResourceObject;            
	}

	/**
	 * Contructeur
	 * @param initializer
	 * @throws Exception
	 */
	public GetContentReply(I_DataObjectInitializer initializer) throws Exception {
            // Every field starts null and stays null unless the initializer sets it; any exception
            // from the initializer propagates out of this constructor.
            initializer.setPropertyValues(this);
	}

	/**
	 * Retourne la liste des propriétées.
         * @return la liste des propriétées.
	 */
	@Override
	public DataPropertyDefinitionList getPropertyDefinitions() {
            // A new list object is built on each call, but every one wraps the same shared static
            // array.
            return new DataPropertyDefinitionList(
                    0,
                    PROPERTY_DEFINITIONS, null, null);
            
	}

	@Override
	public void getPropertyValue(DataPropertyDefinition propertyDefinition,
			I_PropertyValueSetter propertyValueSetter)
			throws PropertyNotFoundException {
		// Comparison is by reference, not equals, so any definition other than the three
		// constants, even one with the same name, falls through to PropertyNotFoundException.
		if (propertyDefinition == CONTENT_MAPPING_RUN_OBJECT) {
			propertyValueSetter.setObject(contentMappingRunObject);
		}
                else if (propertyDefinition == CONTENT_MAPPING_GROUP_OBJECT) {
			propertyValueSetter.setObject(contentMappingRunGroupObject);
		}
                else if (propertyDefinition == CONTENT_RESOURCE_OBJECT) {
			propertyValueSetter.setObject(contentResourceObject);
		}  
		else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public void setPropertyValue(DataPropertyDefinition propertyDefinition,
			I_PropertyValueGetter propertyValueGetter)
			throws PropertyNotFoundException,
			InvalidPropertyValueException {
		if (propertyDefinition == CONTENT_MAPPING_RUN_OBJECT) {
			// A value of another class fails at this cast with ClassCastException rather than
			// InvalidPropertyValueException.
			contentMappingRunObject = (ContentMappingRunObject)propertyValueGetter.getObject();
		}
                else if (propertyDefinition == CONTENT_MAPPING_GROUP_OBJECT) {
			contentMappingRunGroupObject = (ContentMappingRunGroupObject)propertyValueGetter.getObject();
		}
                else if (propertyDefinition == CONTENT_RESOURCE_OBJECT) {
			contentResourceObject = (ContentResourceObject)propertyValueGetter.getObject();
		}        
		else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

        public ContentMappingRunObject getContentMappingRunObject() {
            return contentMappingRunObject;
        }

        public ContentMappingRunGroupObject getContentMappingRunGroupObject() {
            return contentMappingRunGroupObject;
        }
        
        public ContentResourceObject getContentResourceObject() {
            return contentResourceObject;
        }        
}
