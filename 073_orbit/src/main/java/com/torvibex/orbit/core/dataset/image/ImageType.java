package com.torvibex.orbit.core.dataset.image;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.tool.image.database.ImageDatabase;
import com.torvibex.orbit.tool.image.database.ImageSpace;
import com.torvibex.orbit.tool.image.database.OrbitImageDatabase;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.io.FileSystem;

import java.io.File;
import java.util.List;

/**
 * An ImageType is a pre-defined set of image properties that make it easy to decide
 * how an image should be treated. The type is chosen by the image properties 
 * (number of samples and bits per sample) mainly. 
 * 
 * {@link ImageType} defines four basic types: {@link #RASTER}, {@link #STANDARD},
 * {@link #BLACKWHITE} and {@link #IMAGE_UNKNOWN}, that can be accessed manually
 * according to image properties. 
 */
public class ImageType {

    /**
     * Standard image - has more than one sample per pixel, so each pixel is 
     * treated as a full color 
     */
    public static final int STANDARD = 10;

    /**
     * Raster image - has a single sample per pixel, but have bits per sample 
     * higher tham 1. Each pixel stands for a "quantity".
     */
    public static final int RASTER = 20;

    /**
     * Black and white image - has a single sample per pixel, and the bits per
     * sample is 1. Each pixel stands for a boolean value: present/not present.
     */
    public static final int BLACKWHITE = 30;

    /**
     * Unknown image type
     */
    public static final int IMAGE_UNKNOWN = 0;

    /**
     * Analyze the first image of the image model of the given dataset,
     * and return its image type.
     * @param dataset dataset
     * @return one of the pre-defined image types, or unknown if the dataset is not an image
     * @throws Exception
     */
    public static int getType(I_DataSet dataset)throws Exception{
        // Only the model with id 1 is examined; any other model in the dataset does not affect the
        // result.
        ModelDefinition modelDef;
        if((modelDef=dataset.getModelDefinition(1L))==null){
            return IMAGE_UNKNOWN;
        }

        // Only spatial object type 3 is classified; every other type reports IMAGE_UNKNOWN.
        if(modelDef.getSpatialObjectType()!=SpatialImage.TYPE){
            return IMAGE_UNKNOWN;
        }
        //if the datasource is remote, no object information is present, so we cannot
        //really identify the type of image
        if(!dataset.isLocal()){
            return IMAGE_UNKNOWN;
        }
        // Only the first object is examined, so a model whose images differ is classified by its
        // first image.
        List objs=dataset.getModel(modelDef.getId()).listObjects();
        if(objs.size()==0){
            return IMAGE_UNKNOWN;
        }

        // The cast assumes every object of a type 3 model carries a SpatialImage.
        SpatialImage img=(SpatialImage) ((SpatialInformationObject) objs.get(0)).getSpatialObject();
        StandardImage i=img.getImage();

        int samples=i.getSampleModel().getSamplesPerPixel();
        int bits=i.getSampleModel().getBitsPerSample();
        // For example, 3 samples of 8 bits give STANDARD whatever the bit depth, 1 sample of 16
        // bits gives RASTER, and 1 sample of 1 bit gives BLACKWHITE.
        if(samples>1){
            return STANDARD;
        }else if(samples==1 && bits>1){
            return RASTER;
        }else if(samples==1 && bits==1){
            return BLACKWHITE;
        }else{
            // Reached only when samples or bits are below 1.
            return IMAGE_UNKNOWN;
        }        
    }

    /**
     * Find first image stored in ImageDatabase, located at given uri, and return
     * its image type
     * @param uri location of the image database
     * @return type of the first founded image.
     * @throws Exception
     */
    public static int getType(String uri)throws Exception{
        // A path that does not exist gives IMAGE_UNKNOWN before any database is opened.
        if(!(new File(uri)).exists()){
            return IMAGE_UNKNOWN;
        }
        // Every return below closes db before returning.
        ImageDatabase db=OrbitImageDatabase.open(uri);

        if(db.getImageSpaceCount()==0){
            db.close();
            return IMAGE_UNKNOWN;
        }
        
        // Only the first image of the first image space is examined.
        ImageSpace space=db.getImageSpace(0);
        if(space.getImageCount()==0){
            db.close();
            return IMAGE_UNKNOWN;
        }
        
        String imgName=db.getImageFile(space, space.getImage(0));
        // An image listed in the database whose file is not on disk gives IMAGE_UNKNOWN.
        if(!FileSystem.exists(imgName)){
            db.close();
            return IMAGE_UNKNOWN;
        }
        
        FileImage i=new FileImage(imgName);
        int samples=i.getSampleModel().getSamplesPerPixel();
        int bits=i.getSampleModel().getBitsPerSample();
        
        // The sample values are copied into locals first, so the image and the database can be
        // closed before the type is chosen.
        i.close(true);
        db.close();

        if(samples>1){
            return STANDARD;
        }else if(samples==1 && bits>1){
            return RASTER;
        }else if(samples==1 && bits==1){
            return BLACKWHITE;
        }else{
            return IMAGE_UNKNOWN;
        }
    }

    /**
     * Given a type, return a human readable description of this type.
     * @param type image type
     * @return description of the image type
     */
    public static String describeType(int type){
        // Any value not listed, including IMAGE_UNKNOWN, gives "Unknown".
        switch(type){
        case STANDARD:
            return "Standard";
        case BLACKWHITE:
            return "Black & White";
        case RASTER:
            return "Raster";
        default:
            return "Unknown";
        }
    }
}
