/*
 * Maps between version 1 Insight documents and box objects of an ovf model. Reading starts with
 * readLearningElement or getLearningElement. Its Object3D elements then pass through getSIO, which
 * turns each stored min/max box into a six-face 3D area with attribute values laid out as
 * createModel defines them. Writing builds the skeleton with appendLearningElement and
 * appendObjects3DElement, then adds one element per object with appendObject3DElement, or replaces
 * the box of an existing element through fillInObject3DElement, matched by id. Boxes are always
 * written back as the axis-aligned bounds of the object's (optionally transformed) coordinates.
 * readShots and read2DBoxes join 2D detections to image paths by shot id.
 */
package com.torvibex.detection.insight.service;

import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.insight.model.Insight2DBox;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads and writes the version 1 Insight xml document. The root element holds the shots
 * (Shots/Shot with an id attribute and an ImagePath) and a Learning element with the SRS
 * (SRS/Definition), the 3D objects (Objects3D/Object3D with an id attribute, a Label, a
 * Confidence and an axis-aligned Box3D of xmin, ymin, zmin, xmax, ymax, zmax in the SRS) and the
 * 2D objects (Objects2D/Object2D with a ShotId, a Label, a Confidence and a Box2D of xmin, ymin,
 * xmax, ymax as fractions of the image). In an ovf dataset a 3D object is a box: one 3D area of
 * six faces, with the attributes ID, CLASS_LABEL and CONFIDENCE.
 */
public final class InsightV1Utils
{
    /** Name of the confidence attribute of the box model */
    private static final String CONFIDENCE = "CONFIDENCE";

    /**
     * Returns null when neither the root nor one of its children is a Learning element.
     */
    public static Element readLearningElement(String xmlPath) throws Exception
    {
        Message.print("InsightV1Utils","Reading xml document '"+xmlPath+"'");
        Document document = XMLDocuments.readDocument(xmlPath);
        return getLearningElement(XMLDocuments.getDocumentElement(document));
    }
    /**
     * Returns the Learning element: the document element itself or its Learning child, or null.
     */
    public static Element getLearningElement(Element documentElement)
    {
        if (documentElement == null) return null;
        // Both layouts are accepted: Learning as the root or nested under another root.
        if (documentElement.getTagName().equals("Learning")) return documentElement;
        return XMLDocuments.getChildElement(documentElement,"Learning");
    }
    public static Element[] getObject3DElements(Element learningElement)
    {
        return XMLDocuments.getChildren2(XMLDocuments.getChildElement(learningElement,"Objects3D"),"Object3D");
    }
    /**
     * Appends a Learning element to a new document, under a root element.
     */
    public static Element appendLearningElement(Document document)
    {
        // Only the Learning branch is created. Callers add Objects3D under the returned element,
        // and no Shots section is written here.
        Element rootElement = XMLDocuments.appendElement(document,"ContextInsights",null);
        return XMLDocuments.appendElement(rootElement,"Learning",null);
    }
    public static Element appendObjects3DElement(Element learningElement)
    {
        return XMLDocuments.appendElement(learningElement,"Objects3D",null);
    }
    /**
     * Creates the box model: areas in 3D with the ID, CLASS_LABEL and CONFIDENCE attributes.
     */
    public static Model createModel()
    {
        // The order ID, CLASS_LABEL, CONFIDENCE matters: getSIO fills attribute values by position
        // in exactly this order.
        AttributeSetDefinition attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
        attributeSetDefinition.add(FeatureAttributes.ID_ATTRIBUTE);
        attributeSetDefinition.add(FeatureAttributes.CLASS_LABEL_ATTRIBUTE);
        attributeSetDefinition.add(new AttributeDefinition(CONFIDENCE,null,7,null).setUserName("Confidence"));
        return Model.create(ModelDefinition.create(1L,"Model",CoordinateModel.CM_3D,6,2,new AttributeSetDefinition[] {attributeSetDefinition}));
    }
    /**
     * Converts an object-3D element to a box object of the model.
     * @param modelDefinition   : the box model definition
     * @param object3DElement   : the object-3D element
     * @param transform         : transform of the box corners, or null to keep them as they are
     */
    public static SpatialInformationObject getSIO(ModelDefinition modelDefinition, Element object3DElement, CRSTransform transform) throws Exception
    {
        // A missing or unparsable id becomes 0, so such objects all share object id 0.
        int id = Numbers.getInteger(object3DElement.getAttribute("id"),0);
        String label = XMLDocuments.getChildValue(object3DElement,"Label","");
        // A missing or unparsable confidence reads as 0.0, while appendObject3DElement writes 1.0
        // when the model has no confidence.
        double confidence = Numbers.getDouble(XMLDocuments.getChildValue(object3DElement,"Confidence","0"),0.0);
        Element boxElement = XMLDocuments.getChildElement(object3DElement,"Box3D");
        // Each missing or unparsable bound reads as 0.
        double[] min = new double[] {getValue(boxElement,"xmin"),getValue(boxElement,"ymin"),getValue(boxElement,"zmin")};
        double[] max = new double[] {getValue(boxElement,"xmax"),getValue(boxElement,"ymax"),getValue(boxElement,"zmax")};

        // The 8 corners: bottom face then top face, counter-clockwise
        Coord3dDouble[] corners = new Coord3dDouble[8];
        for (int i = 0; i < 8; i++)
        {
            // For i = 0..3 this gives (xi, yi) = (0,0), (1,0), (1,1), (0,1), i.e. (min,min),
            // (max,min), (max,max), (min,max). For i = 4..7 the same pattern repeats at max z.
            int xi = ((i+1)/2)%2;
            int yi = (i/2)%2;
            Coord3dDouble corner = new Coord3dDouble((xi==0) ? min[0] : max[0],(yi==0) ? min[1] : max[1],(i<4) ? min[2] : max[2]);
            // Each corner is transformed separately, so the faces follow the transformed points
            // and need not stay axis-aligned.
            corners[i] = (transform == null) ? corner : transform.transform(corner);
        }
        SPath path = new SPath(CoordinateModel.CM_3D);
        // Bottom face (corners 0-3) and top face (corners 4-7) as closed parts.
        path.addPart(SPart.fromCoordinates(new Coordinate[] {corners[0],corners[1],corners[2],corners[3]},true));
        path.addPart(SPart.fromCoordinates(new Coordinate[] {corners[4],corners[5],corners[6],corners[7]},true));
        // Four side faces, each joining a bottom edge to the top edge above it. For i = 3, j wraps
        // to 0, giving corners 3, 7, 4, 0. With the two ends this makes the six faces of the
        // model.
        for (int i = 0; i < 4; i++)
        {
            int j = (i+1)%4;
            path.addPart(SPart.fromCoordinates(new Coordinate[] {corners[i],corners[i+4],corners[j+4],corners[j]},true));
        }
        // Values are positional, so the model's first attribute set must hold ID, CLASS_LABEL and
        // CONFIDENCE in that order, as createModel builds it.
        AttributeSet attributeSet = AttributeSet.create(modelDefinition.getAttributeSet(0),0L,new Object[] {id,label,confidence},true);
        // The object id is the element id, the same value as the ID attribute.
        return SpatialInformationObject.create(id,new SpatialArea(path),attributeSet);
    }
    /**
     * Sets the box of the object-3D element with the id of the box object (its ID attribute, else
     * its object id).
     * @param modelDefinition   : the box model definition
     * @param object            : the box object
     * @param object3DElements  : the object-3D elements
     * @param transform         : transform of the box corners to the SRS, or null
     */
    public static void fillInObject3DElement(ModelDefinition modelDefinition, SpatialInformationObject object, Element[] object3DElements, CRSTransform transform) throws Exception
    {
        // The element is matched by the ID attribute when the model has one, else by the object id
        // as a string.
        String id = getId(modelDefinition,object);
        for (int i = 0; i < object3DElements.length; i++)
        {
            // Ids are compared as exact strings and only the first match is updated, so later
            // elements with the same id keep their old box.
            if (!object3DElements[i].getAttribute("id").equals(id)) continue;
            Element boxElement = XMLDocuments.getChildElement(object3DElements[i],"Box3D");
            // The old box is removed first so the element ends up with a single Box3D.
            if (boxElement != null) object3DElements[i].removeChild(boxElement);
            appendBox3DElement(object3DElements[i],object,transform);
            return;
        }
        // An unmatched object changes nothing and raises no error, only this warning.
        Message.printWarning("InsightV1Utils","No object-3D element with id '"+id+"'");
    }
    /**
     * Appends a new object-3D element for a box object.
     */
    public static void appendObject3DElement(ModelDefinition modelDefinition, SpatialInformationObject object, Element objects3DElement, CRSTransform transform) throws Exception
    {
        Element object3DElement = XMLDocuments.appendElement(objects3DElement,"Object3D",null);
        object3DElement.setAttribute("id",getId(modelDefinition,object));
        // Attributes absent from the model fall back to an empty label and a confidence of 1.0.
        Object label = getAttribute(modelDefinition,object,FeatureAttributes.CLASS_LABEL);
        XMLDocuments.appendElement(object3DElement,"Label",(label == null) ? "" : label.toString());
        Object confidence = getAttribute(modelDefinition,object,CONFIDENCE);
        XMLDocuments.appendElement(object3DElement,"Confidence",(confidence == null) ? "1.0" : confidence.toString());
        appendBox3DElement(object3DElement,object,transform);
    }
    /**
     * Reads the shots (photos) of the document by id.
     */
    public static HashMap<String,String> readShots(Element documentElement, ProgressMonitor monitor)
    {
        HashMap<String,String> shots = new HashMap<>();
        Element[] shotElements = XMLDocuments.getChildren2(XMLDocuments.getChildElement(documentElement,"Shots"),"Shot");
        // A cancel request stops the loop early and the partial map is still returned. A repeated
        // shot id keeps the last image path.
        for (int i = 0; i < shotElements.length && (monitor == null || !monitor.shouldCancel()); i++)
        {
            shots.put(shotElements[i].getAttribute("id"),XMLDocuments.getChildValue(shotElements[i],"ImagePath",""));
        }
        Message.print("InsightV1Utils","Number of shots = "+shots.size());
        return shots;
    }
    /**
     * Reads the 2D boxes of the Learning element, with the image paths of their shots.
     */
    public static ArrayList<Insight2DBox> read2DBoxes(Element learningElement, HashMap photosById, ProgressMonitor monitor)
    {
        ArrayList<Insight2DBox> boxes = new ArrayList<>();
        Element[] elements = XMLDocuments.getChildren2(XMLDocuments.getChildElement(learningElement,"Objects2D"),"Object2D");
        for (int i = 0; i < elements.length && (monitor == null || !monitor.shouldCancel()); i++)
        {
            // Shot ids are looked up as strings, and objects whose shot is unknown are skipped.
            // The index in the warning counts all Object2D elements, skipped ones included.
            Object imagePath = photosById.get(XMLDocuments.getChildValue(elements[i],"ShotId",""));
            if (imagePath == null)
            {
                Message.printWarning("InsightV1Utils","No shot for 2D object "+i);
                continue;
            }
            Element boxElement = XMLDocuments.getChildElement(elements[i],"Box2D");
            // Confidence is passed on as the raw text, empty when missing, unlike the numeric
            // bounds.
            boxes.add(new Insight2DBox(imagePath.toString(),getValue(boxElement,"xmin"),getValue(boxElement,"ymin"),
                    getValue(boxElement,"xmax"),getValue(boxElement,"ymax"),
                    XMLDocuments.getChildValue(elements[i],"Label",""),XMLDocuments.getChildValue(elements[i],"Confidence","")));
        }
        return boxes;
    }

    private static double getValue(Element element, String name)
    {
        // Whitespace is trimmed before parsing, and a missing or unparsable value yields 0.0.
        return Numbers.getDouble(XMLDocuments.getChildValue(element,name,"0").trim(),0.0);
    }
    private static Object getAttribute(ModelDefinition modelDefinition, SpatialInformationObject object, String name)
    {
        AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(0);
        // Only the first attribute set is searched, and a name it does not define yields null
        // instead of an error.
        if (attributeSetDefinition == null || attributeSetDefinition.indexOf(name) < 0) return null;
        return object.getAttribute(modelDefinition,attributeSetDefinition.getName(),name);
    }
    private static String getId(ModelDefinition modelDefinition, SpatialInformationObject object)
    {
        Object id = getAttribute(modelDefinition,object,FeatureAttributes.ID);
        // E.g. an ID attribute of 17 gives "17". Without an ID attribute the object id is used.
        return (id == null) ? ""+object.getObjectId() : id.toString();
    }
    /**
     * Appends the Box3D element of the bounds of a box object, after the transform.
     */
    private static void appendBox3DElement(Element object3DElement, SpatialInformationObject object, CRSTransform transform) throws Exception
    {
        // Every coordinate of every face is taken, so repeated corners change nothing in the
        // bounds below.
        Coordinate[] coordinates = object.getSpatialObject().getPath().listCoordinates();
        if (transform != null)
        {
            for (int i = 0; i < coordinates.length; i++) coordinates[i] = transform.transform(coordinates[i]);
        }
        // Bounds are taken after the transform, so a box whose corners rotate in the target system
        // is written as its larger axis-aligned envelope.
        SpatialBounds bounds = SpatialBounds.fromCoordinateList(coordinates);
        Element boxElement = XMLDocuments.appendElement(object3DElement,"Box3D",null);
        XMLDocuments.appendElement(boxElement,"xmin",""+bounds.getMinX());
        XMLDocuments.appendElement(boxElement,"ymin",""+bounds.getMinY());
        XMLDocuments.appendElement(boxElement,"zmin",""+bounds.getMinZ());
        XMLDocuments.appendElement(boxElement,"xmax",""+bounds.getMaxX());
        XMLDocuments.appendElement(boxElement,"ymax",""+bounds.getMaxY());
        XMLDocuments.appendElement(boxElement,"zmax",""+bounds.getMaxZ());
    }

    /**
     * Static helpers only; no instances.
     */
    private InsightV1Utils()
    {
    }
}
