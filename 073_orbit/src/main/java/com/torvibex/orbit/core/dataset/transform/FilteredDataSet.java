package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.WrapperDataSet;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;
import java.util.Properties;

// Le type de data set qui représente le filet
public final class FilteredDataSet extends WrapperDataSet {
    
	// Le data set contenu dans ce data set et le filet à appliquer à ce dernier
	private DataSet wrapped;
    private ObjectFilter filter;

    /**
     * Only the object accessors and getModel apply the filter; every other member passes straight
     * through to the wrapped data set.
     */
    public FilteredDataSet(DataSet dataSet,ObjectFilter filter) {
        wrapped=dataSet;
        this.filter=filter;
    }

    // Retourne le data set contenu dans notre classe cad le data set filtré
    @Override
    protected final DataSet getWrappedDataSet() throws Exception {
        return wrapped;
    }

    // Filtre les objets passés en paramètre pour ne garder que les objets dont les attributs respectent la condition du filet
    private SpatialInformationObject[] filterObjects(long modelID,SpatialInformationObject[] objlist) throws Exception {
        ModelDefinition moddef;
        // An unknown model yields null, even if objlist held objects.
        if ((moddef=getModelDefinition(modelID))==null) {
            return null;
        }
        
        // On vérifie que la liste d'objet ne soit pas vide
        if ((objlist==null)||(objlist.length==0)) {
            // A null or empty list is returned as is, so callers get back null for null.
            return objlist;
        }
        
        // La liste filtrée
        ArrayList<SpatialInformationObject> filtered=new ArrayList<SpatialInformationObject>();
        
        // Pour chacun des objets de la liste, 
        // si ils respectent les conditions de notre filet,
        // l'objet va etre ajouté dans la liste qu'on retournera
        for (SpatialInformationObject obj : objlist) {
            // Only a TRUE answer keeps the object; any other answer drops it. Input order is kept.
            if (filter.filterObject(this,moddef,obj)==Boolean.TRUE) {
                filtered.add(obj);
            }
        }
        // The result may be empty but never null once the model is known.
        return filtered.toArray(new SpatialInformationObject[0]);
    }

    // Pour chaque accesseur défini dans la classe DataSet, nous appelons la méthode
    // équivalente du data set enveloppé
    
    @Override
    public final String getDataSetName() {
        return wrapped.getDataSetName();
    }

    @Override
    public final DataSetDescription getDataSetDescription() throws Exception {
        return wrapped.getDataSetDescription();
    }

    @Override
    public final void setDataSetDescription(DataSetDescription dsdesc) throws Exception {
        wrapped.setDataSetDescription(dsdesc);
    }

    @Override
    public final DataSetPermissions getDataSetPermissions() throws Exception {
        return wrapped.getDataSetPermissions();
    }

    @Override
    public final ModelDefinition[] getModelDefinitions() throws Exception {
        return wrapped.getModelDefinitions();
    }

    @Override
    public final ModelDefinition getModelDefinition(long modelID) throws Exception {
        return wrapped.getModelDefinition(modelID);
    }

    @Override
    public final long getObjectCount() throws Exception {
        // The count is the wrapped data set's, taken before filtering, so it can exceed the number
        // of objects the filtered models return.
        return wrapped.getObjectCount();
    }

    @Override
    public final long getModelObjectCount(long modelID) throws Exception {
        return wrapped.getModelObjectCount(modelID);
    }

    @Override
    public final SpatialBounds getBounds() throws Exception {
        // Bounds are also those of the unfiltered data.
        return wrapped.getBounds();
    }

    @Override
    public final SpatialBounds getModelBounds(long modelID) throws Exception {
        return wrapped.getModelBounds(modelID);
    }
    
    // A la difference des méthodes précédentes, nous allons devoir appliquer notre filtre sur le model
    @Override
    public final ModelIterator getModel(long modelID,ViewDefinition viewdef,boolean readspatial,boolean readattr,AttributeNameList attributes) throws Exception {
        ModelDefinition moddef;
        // Nous récupérons le model grace à l'id
        if ((moddef=getModelDefinition(modelID))==null) {
            return null;
        }
        
        // Si les objets spatiaux ne sont pas demandés mais que le filet
        // les utilise, nous devons récupérer le model avec les objets spatiaux
        if (!readspatial) {
            // The filter reads geometry, so it must be loaded even when the caller did not ask for
            // it.
            if (filter.isSpatialObjectUsed(this,moddef)) {
                readspatial=true;
            }
        }
        
        // Nous créons une liste qui va etre remplie avec les attributs utilisés par le filet
        AttributeNameList addused=new AttributeNameList();
        // The filter reports its attributes against the wrapped data set, the one that will
        // actually read them.
        filter.addUsedAttributes(wrapped,moddef,addused);
        
        // Si du coup cette liste est de taille non nulle c'est qu'elle
        // contient au moins 1 attribut sur lequel on applique le filet
        // Donc on va devoir lire les attributs pour appliquer notre filet
        if (addused.size()>0) {
            // Attribute reading is forced on, and the caller's names are merged into the filter's
            // list. For example, a filter on "type" with a caller asking for "name" reads both.
            if (attributes!=null) {
                addused.addList(attributes);
            }
            if (!readattr||(attributes!=null)) {
                attributes=addused;
            }
            readattr=true;
        }
        
        // Nous récupérons le model complet
        ModelIterator modit;
        if ((modit=wrapped.getModel(modelID,viewdef,readspatial,readattr,attributes))==null) {
            return null;
        }
        // Nous retournons notre model filtré
        return new FilteredModel(this,modit,filter);
    }

    @Override
    public final ModelIterator getModel(long modelID, ObjectIdRestriction oidrest, SpatialRestriction sprest, AttributeRestriction attrest, boolean readspatial, boolean readattr, AttributeNameList attributes) throws Exception {
        ViewDefinition viewdef=null;
        
        // Nous récupérons la vue si la restriction spatiale en est une
        if (sprest instanceof ViewRestriction) {
            // Only a view restriction is passed down to the wrapped read. Any other spatial
            // restriction is applied afterwards by RestrictedModel.
            viewdef=((ViewRestriction)sprest).getView();
        }
        
        ModelIterator modit;
        // Nous récupérons le model filtré
        if ((modit=getModel(modelID,viewdef,readspatial,readattr,attributes))==null) {
            return null;
        }
        
        
        // S'il n'y a pas de restrictions supplémentaires, nous retournons directement le model qui a subit le filet
        if ((oidrest==null)&&(sprest==null)&&(attrest==null)) {
            // With no restriction, the extra wrapper is skipped.
            return modit;
        }
        
        // Nous retournons le model restreint
        return new RestrictedModel(this,modit,oidrest,sprest,attrest);
    }

    // Tous les accesseurs doivent retourner des objets qui respectent les conditions du filet...
    
    @Override
    public final SpatialInformationObject[] getObjects(long modelID, long[] oids, ViewDefinition viewdef) throws Exception {
        // The wrapped data set selects first, then the filter drops what does not match.
        return filterObjects(modelID,wrapped.getObjects(modelID,oids,viewdef));
    }

    @Override
    public final SpatialInformationObject[] getObjects(long modelID, AttributeRestriction attrest, ViewDefinition viewdef) throws Exception {
        return filterObjects(modelID,wrapped.getObjects(modelID,attrest,viewdef));
    }

    @Override
    public final SpatialInformationObject[] getObjects(long modelID, ObjectIdRestriction oidrest, SpatialRestriction sprest, AttributeRestriction attrest) throws Exception {
        return filterObjects(modelID,wrapped.getObjects(modelID,oidrest,sprest,attrest));
    }

    @Override
    public final boolean canApplyChanges() throws Exception {
        return wrapped.canApplyChanges();
    }

    @Override
    public final DataSetChangeList applyChanges(DataSetChangeList changes, boolean undoable, StatusList status) throws Exception {
        // Changes go straight to the wrapped data set and are not checked against the filter.
        return wrapped.applyChanges(changes,undoable,status);
    }

    @Override
    public final boolean canSetContent() throws Exception {
        return wrapped.canSetContent();
    }

    @Override
    public final void setContent(DataSet src, boolean expectfixedids, StatusList status) throws Exception {
        wrapped.setContent(src,expectfixedids,status);
    }

    @Override
    public final Legend getLegend() throws Exception {
        return wrapped.getLegend();
    }

    @Override
    public final void setLegend(Legend legend) throws Exception {
        wrapped.setLegend(legend);
    }

    @Override
    public final String getResourceName() throws Exception {
        return wrapped.getResourceName();
    }

    @Override
    public final Properties getResourceInfo() throws Exception {
        return wrapped.getResourceInfo();
    }

    @Override
    public final ResourceDescriptor getResourceDescriptor() throws Exception {
        return wrapped.getResourceDescriptor();
    }

    @Override
    public final AttributeTableManager getAttributeTableManager() throws Exception {
        return wrapped.getAttributeTableManager();
    }

    @Override
    public final void close() throws Exception {
        wrapped.close();
    }

    @Override
    public final boolean isClosed() {
        return wrapped.isClosed();
    }

    
}
