package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;

// La classe correspondant à notre modèle filtré
public final class FilteredModel implements ModelIterator {

	// Le data set et le model qu'on dois filtrer
    private DataSet dataset;
	private ModelIterator model;
	// Le filet
    private ObjectFilter filter;

    /**
     * The same filter instance is shared with the owning data set.
     */
    public FilteredModel(DataSet dataset,ModelIterator modelit,ObjectFilter objfilter) {
        this.dataset=dataset;
        this.model=modelit;
        this.filter=objfilter;
    }

    // Nous nous contentons d'appeler pour chaque accesseur la méthode équivalente du model stocké
    
    @Override
    public final ModelDefinition getModelDefinition() throws Exception {
        return model.getModelDefinition();
    }

    @Override
    public final int getBlockCount() throws Exception {
        // The block count is the wrapped iterator's, so a filtered block may hold no objects.
        return model.getBlockCount();
    }

    // A la différence des accesseurs précédents, celui ci va nous obliger à appliquer le filet à notre modèle
    @Override
    public final Model nextBlock() throws Exception {
        Model inmodel;

        // Récupère le bloc suivant du modèle d'entrée
        if ((inmodel=model.nextBlock())==null) {
            // Null only marks the end of the wrapped iterator. A block with every object filtered
            // out is still returned, empty.
            return null;
        }

        ObjectList newlist;
        
        // Crée une ObjectList adaptée au nombre d'objets de inmodel
        // en choissisant un type proche du type de la liste d'entrée
        int size;
        // Sized for the whole input block, the upper bound of what the filter can keep.
        newlist=inmodel.getObjectList().createEmptyCopy(size=inmodel.getObjectCount());

        ModelDefinition moddef=inmodel.getDefinition();

        // Ajoute les objets filtrées de l'ObjectList correspondant
        for (int i=0;i<size;i++) {
            SpatialInformationObject objdesc=inmodel.getObject(i);
            if (filter.filterObject(dataset,moddef,objdesc)==Boolean.TRUE) {
                newlist.addNewObject(objdesc);
            }
        }

        // Retourne le modèle filtrée en conservant la définition du modèle de départ
        // et la boîte englobante pré-calculée, si elle existe
        return new Model(moddef,newlist,inmodel.peekBounds());
    }

	// Idem que pour les accesseurs
    @Override
    public final void rewind() {
        model.rewind();
    }

	// Idem que pour les accesseurs
    @Override
    public final void close() {
        model.close();
    }

}
