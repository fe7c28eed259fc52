/*
 * Bundles the server's three lists (mapping-runs, mapping-run-groups and resources) into one
 * I_DataObject. The three property definitions act as keys: getPropertyValue hands the matching
 * list to a setter, and setPropertyValue stores the list read from a getter. The same class
 * therefore both builds the reply from lists and rebuilds it through the initializer constructor.
 */
package com.torvibex.app.ext.catalog.request;

import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunGroupList;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunList;
import com.torvibex.app.ext.catalog.resources.server.ContentResourceList;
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
 * Cet objet contient les listes des mapping-runs, mapping-runs-groups et jeux de données.
 */
public class GetContentsReply implements I_DataObject {
	/**
	 * Definitions are compared by identity, so each must stay a single static instance; the third
	 * argument names the list class the value must have when read back.
	 */
	private static final DataPropertyDefinition CONTENT_MAPPING_RUN_LIST = new DataPropertyDefinition(
			"ContentMappingRunList", "cmrl", ContentMappingRunList.class.getCanonicalName(), false);
        private static final DataPropertyDefinition CONTENT_MAPPING_RUN_GROUP_LIST = new DataPropertyDefinition(
			"ContentMappingRunGroupList", "cmgl", ContentMappingRunGroupList.class.getCanonicalName(), false);    
        private static final DataPropertyDefinition CONTENT_RESOURCE_LIST = new DataPropertyDefinition(
			"ContentResourceList", "corl", ContentResourceList.class.getCanonicalName(), false);        

	/**
	 * Each entry here needs a branch in both accessor methods; a listed property without one
	 * throws PropertyNotFoundException when accessed.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = {
            CONTENT_MAPPING_RUN_LIST, CONTENT_MAPPING_RUN_GROUP_LIST, CONTENT_RESOURCE_LIST};

        private ContentMappingRunList contentMappingRunList;
        private ContentMappingRunGroupList contentMappingRunGroupList;
        private ContentResourceList contentResourceList;
        
	/** 
	 * Création de l'objet d'échange.
	 */
	public GetContentsReply(ContentMappingRunList contentMappingRunList,
                ContentMappingRunGroupList contentMappingRunGroupList, 
                ContentResourceList contentResourceList) {
            // The lists are kept by reference, not copied, so later changes by the caller show
            // through the reply; null lists are accepted as is.
            this.contentMappingRunList = contentMappingRunList;
            this.contentMappingRunGroupList = contentMappingRunGroupList;
            this.contentResourceList = contentResourceList;
            
	}

	/**
	 * Contructeur
	 * @param initializer
	 * @throws Exception
	 */
	public GetContentsReply(I_DataObjectInitializer initializer) throws Exception {
            // A field stays null for any property the initializer does not set, and its getter
            // then returns null.
            initializer.setPropertyValues(this);
	}

	/**
	 * Retourne la liste des propriétées.
         * @return la liste des propriétées.
	 */
	@Override
	public DataPropertyDefinitionList getPropertyDefinitions() {
            // Built fresh on each call, but every copy shares the same static definition array.
            return new DataPropertyDefinitionList(
                    0,
                    PROPERTY_DEFINITIONS, null, null);
            
	}

	@Override
	public void getPropertyValue(DataPropertyDefinition propertyDefinition,
			I_PropertyValueSetter propertyValueSetter)
			throws PropertyNotFoundException {
		// Only these three exact constants match; any other definition, even one with an equal
		// name, raises PropertyNotFoundException.
		if (propertyDefinition == CONTENT_MAPPING_RUN_LIST) {
			propertyValueSetter.setObject(contentMappingRunList);
		}
                else if (propertyDefinition == CONTENT_MAPPING_RUN_GROUP_LIST) {
			propertyValueSetter.setObject(contentMappingRunGroupList);
		}
                else if (propertyDefinition == CONTENT_RESOURCE_LIST) {
                        propertyValueSetter.setObject(contentResourceList);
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
		if (propertyDefinition == CONTENT_MAPPING_RUN_LIST) {
			// A value of the wrong class fails at this cast with ClassCastException instead of
			// InvalidPropertyValueException.
			contentMappingRunList = (ContentMappingRunList)propertyValueGetter.getObject();
		}
                else if (propertyDefinition == CONTENT_MAPPING_RUN_GROUP_LIST) {
			contentMappingRunGroupList = (ContentMappingRunGroupList)propertyValueGetter.getObject();
		}
               else if (propertyDefinition == CONTENT_RESOURCE_LIST) {
			contentResourceList = (ContentResourceList)propertyValueGetter.getObject();
		}      
		else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

        public ContentMappingRunList getContentMappingRunList() {
            return contentMappingRunList;
        }

        public ContentMappingRunGroupList getContentMappingRunGroupList() {
            return contentMappingRunGroupList;
        }
        
        public ContentResourceList getContentResourceList() {
            return contentResourceList;
        }


}
