package com.torvibex.orbit.core.dataset.modify;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.tool.spatial.transform.DataSetTransform;

// Classe de modification permettant de transfomer les coordonnées des objets géographiques

public final class TransformCoordinates implements Modification {
	
	// La transformation pour les coordonnées des objets du modèle
	// Ses valeurs peuvent etre définies de deux façons différentes
	private CoordinateTransform transform;
	
    /**
     * Constructeur utilisant une transformation existante
     * @param transform La transformation
     */
    // Constructeur permettant de définir une transformation existante
	public TransformCoordinates(CoordinateTransform transform) {
        // The transform is stored as given and used for every object passed to adjustObject.
        this.transform=transform;
	}

	/**
	 * Constructeur utilisant une description d'une transformation
	 * @param filename Le nom du fichier descriptif de la transformation
	 * @throws Exception si la transformation n'a pas pu être décrite par le fichier
	 */
    // Constructeur permettant de définir une transformation
	public TransformCoordinates(String filename) throws Exception {
		// Any error while reading the file propagates, so no instance exists without a transform.
		transform=DataSetTransform.readTransformationFile(filename);
	}

	// Accesseur qui va nous permettre de déterminer si nous rejetons le modèle courant
    @Override
    public final boolean rejectModel(ModelDefinition modelDef) {
        // On le rejette pas
    	return false;
    }

    // Le modèle n'est pas modifié
    @Override
    public final void adjustModel(ModelDefinition modelDef) {
	}

    // Cette méthode va nous permettre de déterminer si, pour le modèle courant, les objets sont acceptés par la modification
    @Override
    public final boolean rejectObject(ModelDefinition modelDef,SpatialInformationObject objdesc) {
        // On ne le rejette pas
        return false;
    }

    // On remplace l'objet spatial par une copie transformée
    @Override
    public final void adjustObject(ModelDefinition modelDef,SpatialInformationObject objdesc) {
        SpatialObject object;
        // Objects without a spatial object are left unchanged rather than rejected.
        if ((object=objdesc.getSpatialObject())==null) {
            return;
        }
        // The transform is applied to the result of copy(), not to the object read from objdesc,
        // which is then replaced by the transformed result.
        object=object.copy();
        object.transform(transform,false);
        objdesc.setSpatialObject(object);
    }

}
