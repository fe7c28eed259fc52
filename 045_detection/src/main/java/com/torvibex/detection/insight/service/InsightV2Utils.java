/*
 * Turns the parts of a version 2 Insight document into lists and maps that the detection code
 * uses. readPhotos resolves each photo's image path once, into a map from photo id to path.
 * read2DBoxes and read2DSegmentations take that map to attach an image path to each entry, and
 * skip entries with an unknown photo after a warning. getAnnotationsElement supplies the element
 * that the label, box and segmentation readers start from, while read3DSegmentations needs a map
 * from SRS id to SRS definition to give each tile a CRS. Every reader loop stops when the monitor
 * asks to cancel and returns only what it has read so far.
 */
package com.torvibex.detection.insight.service;

import com.torvibex.detection.insight.model.Insight2DBox;
import com.torvibex.detection.insight.model.Insight2DSegmentation;
import com.torvibex.detection.insight.model.Insight3DSegmentation;
import com.torvibex.detection.insight.model.InsightLabel;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Reads the version 2 Insight xml document (a context scene). Photos are PhotoCollection/Photos/
 * Photo elements with an id attribute and an ImagePath, where a "n:" prefix stands for the path of
 * References/Reference n. The Annotations element holds the Labels (Label with an id attribute and
 * a Name), the 2D objects (Objects2D/ObjectsInPhoto with a PhotoId and Objects/Object2D, each with
 * LabelInfo/LabelId, LabelInfo/Confidence and a Box2D of xmin, ymin, xmax, ymax as fractions of the
 * image), the 2D segmentations (Segmentation2D/PhotoSegmentation with a PhotoId and a Path) and the
 * 3D segmentations (Segmentation3D/Tiles/Tile with an id attribute, a Path, an SRSId and a
 * BoundingBox of xmin, ymin, zmin, xmax, ymax, zmax). Relative paths are relative to the folder of
 * the xml file.
 */
public final class InsightV2Utils
{
    public static Element getAnnotationsElement(Element documentElement)
    {
        return XMLDocuments.getChildElement(documentElement,"Annotations");
    }
    /**
     * Reads the labels of the Annotations element.
     */
    public static ArrayList<InsightLabel> readLabels(Element annotationsElement)
    {
        ArrayList<InsightLabel> labels = new ArrayList<>();
        Element[] elements = XMLDocuments.getChildren2(XMLDocuments.getChildElement(annotationsElement,"Labels"),"Label");
        for (int i = 0; i < elements.length; i++)
        {
            // A Label whose id attribute is missing or not a number gets id 0, and a Label without
            // a Name gets an empty name.
            labels.add(new InsightLabel(Numbers.getInteger(elements[i].getAttribute("id"),0),XMLDocuments.getChildValue(elements[i],"Name","")));
        }
        Message.print("InsightV2Utils","Number of labels = "+labels.size());
        return labels;
    }
    /**
     * Reads the image paths of the photos by id.
     */
    public static HashMap<String,String> readPhotos(Element documentElement, ProgressMonitor monitor)
    {
        HashMap<String,String> references = new HashMap<>();
        Element[] referenceElements = XMLDocuments.getChildren2(XMLDocuments.getChildElement(documentElement,"References"),"Reference");
        for (int i = 0; i < referenceElements.length; i++)
        {
            // References are keyed by the raw id attribute, so a photo's path prefix has to match
            // it exactly; a Reference without a Path maps to an empty string.
            references.put(referenceElements[i].getAttribute("id"),XMLDocuments.getChildValue(referenceElements[i],"Path",""));
        }
        HashMap<String,String> photos = new HashMap<>();
        Element photosElement = XMLDocuments.getChildElement(XMLDocuments.getChildElement(documentElement,"PhotoCollection"),"Photos");
        Element[] photoElements = XMLDocuments.getChildren2(photosElement,"Photo");
        // A null monitor means the loop is never cancelled; after a cancel the map holds only the
        // photos read up to that point.
        for (int i = 0; i < photoElements.length && (monitor == null || !monitor.shouldCancel()); i++)
        {
            String imagePath = XMLDocuments.getChildValue(photoElements[i],"ImagePath","");
            int colon = imagePath.indexOf(':');
            // "n:" refers to reference n; a drive letter ("C:") is no reference
            if (colon > 0 && references.containsKey(imagePath.substring(0,colon)))
                imagePath = new File(references.get(imagePath.substring(0,colon)),imagePath.substring(colon+1)).getPath();
            // Photos that share an id overwrite each other, so the last one read wins.
            photos.put(photoElements[i].getAttribute("id"),imagePath);
        }
        Message.print("InsightV2Utils","Number of photos = "+photos.size());
        return photos;
    }
    /**
     * Reads the 2D boxes, with the image paths of their photos and the names of their labels.
     */
    public static ArrayList<Insight2DBox> read2DBoxes(Element annotationsElement, HashMap photosById, ProgressMonitor monitor)
    {
        HashMap<Integer,String> labelNames = new HashMap<>();
        ArrayList<InsightLabel> labels = readLabels(annotationsElement);
        // Builds the id-to-name lookup for the boxes; when two labels share an id, the later name
        // replaces the earlier one.
        for (int i = 0; i < labels.size(); i++) labelNames.put(labels.get(i).getId(),labels.get(i).getName());

        ArrayList<Insight2DBox> boxes = new ArrayList<>();
        Element[] photoElements = XMLDocuments.getChildren2(XMLDocuments.getChildElement(annotationsElement,"Objects2D"),"ObjectsInPhoto");
        for (int i = 0; i < photoElements.length && (monitor == null || !monitor.shouldCancel()); i++)
        {
            // PhotoId is trimmed before the lookup, so it has to equal a photo's id attribute once
            // the blanks around it are removed.
            Object imagePath = photosById.get(XMLDocuments.getChildValue(photoElements[i],"PhotoId","").trim());
            if (imagePath == null)
            {
                // Here i counts ObjectsInPhoto entries, so the warning gives the position of the
                // skipped entry, and all of that entry's objects are dropped.
                Message.printWarning("InsightV2Utils","No photo for the objects of entry "+i);
                continue;
            }
            Element[] objectElements = XMLDocuments.getChildren2(XMLDocuments.getChildElement(photoElements[i],"Objects"),"Object2D");
            for (int j = 0; j < objectElements.length; j++)
            {
                Element labelInfo = XMLDocuments.getChildElement(objectElements[j],"LabelInfo");
                // A missing or non-numeric LabelId gives -1, which finds a name only if some Label
                // has that id.
                int labelId = Numbers.getInteger(XMLDocuments.getChildValue(labelInfo,"LabelId","").trim(),-1);
                String labelName = labelNames.get(labelId);
                Element boxElement = XMLDocuments.getChildElement(objectElements[j],"Box2D");
                // Coordinates are read through getValue, so a missing or unparseable one becomes
                // 0.0. The label falls back to the id as text: LabelId 7 with no Label 7 gives
                // "7", and a missing LabelId gives "-1". Confidence is kept as trimmed text and is
                // empty when absent.
                boxes.add(new Insight2DBox(imagePath.toString(),getValue(boxElement,"xmin"),getValue(boxElement,"ymin"),
                        getValue(boxElement,"xmax"),getValue(boxElement,"ymax"),
                        (labelName == null) ? ""+labelId : labelName,XMLDocuments.getChildValue(labelInfo,"Confidence","").trim()));
            }
        }
        return boxes;
    }
    /**
     * Reads the 2D segmentations, with the image paths of their photos.
     */
    public static ArrayList<Insight2DSegmentation> read2DSegmentations(Element annotationsElement, HashMap photosById, String folder, ProgressMonitor monitor)
    {
        ArrayList<Insight2DSegmentation> segmentations = new ArrayList<>();
        Element[] elements = XMLDocuments.getChildren2(XMLDocuments.getChildElement(annotationsElement,"Segmentation2D"),"PhotoSegmentation");
        for (int i = 0; i < elements.length && (monitor == null || !monitor.shouldCancel()); i++)
        {
            // The lookup uses the same trimmed PhotoId as for the boxes; here i is the index of
            // the PhotoSegmentation in the warning below.
            Object imagePath = photosById.get(XMLDocuments.getChildValue(elements[i],"PhotoId","").trim());
            if (imagePath == null)
            {
                Message.printWarning("InsightV2Utils","No photo for segmentation "+i);
                continue;
            }
            // The segmentation Path is resolved against the folder of the xml file by getPath,
            // while the image path comes from the photo map as it is.
            segmentations.add(new Insight2DSegmentation(imagePath.toString(),getPath(folder,XMLDocuments.getChildValue(elements[i],"Path",""))));
        }
        return segmentations;
    }
    /**
     * Reads the 3D segmentation tiles, with their bounding boxes in the CRS of their SRS.
     */
    public static ArrayList<Insight3DSegmentation> read3DSegmentations(Element annotationsElement, HashMap<String,String> srsDefsById, String folder, ProgressMonitor monitor)
    {
        ArrayList<Insight3DSegmentation> segmentations = new ArrayList<>();
        Element tilesElement = XMLDocuments.getChildElement(XMLDocuments.getChildElement(annotationsElement,"Segmentation3D"),"Tiles");
        Element[] elements = XMLDocuments.getChildren2(tilesElement,"Tile");
        for (int i = 0; i < elements.length && (monitor == null || !monitor.shouldCancel()); i++)
        {
            Element boxElement = XMLDocuments.getChildElement(elements[i],"BoundingBox");
            // Each missing or unparseable bound becomes 0.0 through getValue.
            SpatialBounds bounds = SpatialBounds.fromXYZ(getValue(boxElement,"xmin"),getValue(boxElement,"ymin"),getValue(boxElement,"zmin"),
                    getValue(boxElement,"xmax"),getValue(boxElement,"ymax"),getValue(boxElement,"zmax"));
            CRS crs = null;
            // A null SRS id, or one that srsDefsById does not hold, leaves crs null; the tile is
            // still added, only without a CRS.
            String srsId = InsightSRSUtils.getSrsId(elements[i]);
            if (srsId != null && srsDefsById.get(srsId.trim()) != null)
            {
                // The lookup uses the same trimmed id as the test above; a definition that findCRS
                // cannot match only logs a warning, and the tile keeps a null CRS.
                crs = CRS.findCRS(srsDefsById.get(srsId.trim()));
                if (crs == null) Message.printWarning("InsightV2Utils","Unknown SRS '"+srsDefsById.get(srsId.trim())+"'");
            }
            // The tile id is the id attribute as text, not parsed into a number.
            segmentations.add(new Insight3DSegmentation(elements[i].getAttribute("id"),getPath(folder,XMLDocuments.getChildValue(elements[i],"Path","")),bounds,crs));
        }
        return segmentations;
    }

    private static double getValue(Element element, String name)
    {
        // A missing child gives the default "0" and so 0.0, and text that Numbers.getDouble cannot
        // parse also gives 0.0; " 0.25 " is trimmed and gives 0.25.
        return Numbers.getDouble(XMLDocuments.getChildValue(element,name,"0").trim(),0.0);
    }
    private static String getPath(String folder, String path)
    {
        // Example: folder "/proj" and path " tiles/t1.ovf " give "/proj/tiles/t1.ovf". An absolute
        // path, or a null folder, returns just the trimmed path.
        path = path.trim();
        if (folder == null || new File(path).isAbsolute()) return path;
        return new File(folder,path).getPath();
    }

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private InsightV2Utils()
    {
    }
}
