/*
 * Turns the root element of an OXF XML document into an array of models filled with their objects.
 * read first builds one model per model element from its definition: data type, dimensions and
 * attribute tables. Only after all models exist does it pass each objects block to readObjects,
 * which finds its model by modelid and adds objects with geometry and attribute rows.
 * parseCoordinate turns a single point element into a coordinate shaped by the model's coordinate
 * model. Unparsable numbers, unknown attribute types, unknown table ids and gapped attribute ids
 * end the read with an exception.
 */
package com.torvibex.orbitx.driver.oxf;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDoubleM;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDoubleM;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;

import java.util.TreeMap;

import org.w3c.dom.Element;

public final class OXFReader {
    
    private OXFReader() {
        // Do nothing
    }

    /**
     * Each axis missing from the element defaults to 0.0, and only the axes of the model's
     * coordinate model are read, so an m attribute on a 3D model is ignored. A coordinate model
     * matching none of the four checked ones yields a plain 2D coordinate.
     */
    private static Coordinate parseCoordinate(ModelDefinition definition, Element element) {
        double x = Double.parseDouble(XMLDocuments.getAttributeValue(element, "x", "0.0"));
        double y = Double.parseDouble(XMLDocuments.getAttributeValue(element, "y", "0.0"));
        if (definition.getCoordinateModel().same(CoordinateModel.CM_2D)) {
            return new Coord2dDouble(x, y);
        }
        else if (definition.getCoordinateModel().same(CoordinateModel.CM_2DM)) {
            double m = Double.parseDouble(XMLDocuments.getAttributeValue(element, "m", "0.0"));
            return new Coord2dDoubleM(x, y, m);
        }
        else if (definition.getCoordinateModel().same(CoordinateModel.CM_3D)) {
            double z = Double.parseDouble(XMLDocuments.getAttributeValue(element, "z", "0.0"));
            return new Coord3dDouble(x, y, z);
        }
        else if (definition.getCoordinateModel().same(CoordinateModel.CM_3DM)) {
            double z = Double.parseDouble(XMLDocuments.getAttributeValue(element, "z", "0.0"));
            double m = Double.parseDouble(XMLDocuments.getAttributeValue(element, "m", "0.0"));
            return new Coord3dDoubleM(x, y, z, m);
        }
        return new Coord2dDouble(x, y);
    }

    /**
     * Adds the object elements of one objects block to the model whose id equals the block's
     * modelid, which defaults to 0 when absent. Each object gets its geometry from its spatial
     * child, shaped by that model's spatial object type, and one attribute set per attributerow
     * child.
     */
    private static void readObjects(Model[] models, Element element) {
        // Get the parent model
        long modelId = Long.parseLong(XMLDocuments.getAttributeValue(element, "modelid", "0"));
        Model parent = null;
        // This is a linear search, so if model ids repeat, the first model with the matching id
        // receives the objects.
        for (int i = 0; i < models.length; i++) {
            if (Numbers.equalsLong(models[i].getId(), modelId)) {
                parent = models[i];
                break;
            }
        }
        // Read the objects
        for (Element child : XMLDocuments.getChildren2(element, "object")) {
            long objectId = Long.parseLong(XMLDocuments.getAttributeValue(child, "id", "0"));
            // Read the spatial object
            SpatialObject so = null;
            Element spatial = XMLDocuments.getChildElement(child, "spatial");
            // An object with no spatial child keeps a null geometry but still gets its attribute
            // rows.
            if (spatial != null) {
                // Spatial object type 1 : points
                if (parent.getDefinition().getSpatialObjectType() == SpatialPoint.TYPE) {
                    // All point children of the spatial element become one point object, so three
                    // point elements give a SpatialPoint holding three coordinates.
                    Element[] pts = XMLDocuments.getChildren2(spatial, "point");
                    Coordinate[] coords = new Coordinate[pts.length];
                    for (int i = 0; i < coords.length; i++) {
                        coords[i] = parseCoordinate(parent.getDefinition(), pts[i]);
                    }
                    so = new SpatialPoint(parent.getDefinition().getCoordinateModel(), coords);
                }
                // Spatial object type 5 : lines, 6 : areas
                if (parent.getDefinition().getSpatialObjectType() == SpatialLine.TYPE ||
                        parent.getDefinition().getSpatialObjectType() == SpatialArea.TYPE) {
                    // Areas close every part and lines leave parts open, and in both cases each
                    // part's points are joined in document order by lineTo.
                    boolean closed = parent.getDefinition().getSpatialObjectType() == SpatialArea.TYPE;
                    Element[] parts = XMLDocuments.getChildren2(spatial, "part");
                    SPart[] sparts = new SPart[parts.length];
                    for (int i = 0; i < sparts.length; i++) {
                        Element part = parts[i];
                        Element[] pts = XMLDocuments.getChildren2(part, "point");
                        Coordinate[] coords = new Coordinate[pts.length];
                        SPart sp = new SPart(parent.getDefinition().getCoordinateModel());
                        for (int j = 0; j < coords.length; j++) {
                            sp.lineTo(parseCoordinate(parent.getDefinition(), pts[j]));
                        }
                        if (closed) {
                            sp.close();
                        }
                        sparts[i] = sp;
                    }
                    // Parts enter the path in document order, so a line with two part elements
                    // becomes one SpatialLine whose path has two parts.
                    SPath spa = new SPath(parent.getDefinition().getCoordinateModel());
                    for (SPart sp : sparts) {
                        spa.addPart(sp);
                    }
                    if (closed) {
                        so = new SpatialArea(spa);
                    }
                    else {
                        so = new SpatialLine(spa);
                    }
                }
            }
            // Read the attribute records
            Element[] arows = XMLDocuments.getChildren2(child, "attributerow");
            AttributeSet[] atts = new AttributeSet[arows.length];
            for (int i = 0; i < atts.length; i++) {
                Element arow = arows[i];
                long tableId = Long.parseLong(XMLDocuments.getAttributeValue(arow, "tableid", "0"));
                long rowId = Long.parseLong(XMLDocuments.getAttributeValue(arow, "rowid", "0"));
                // The row's tableid, which defaults to 0, must match an attribute table of this
                // model's definition, otherwise the whole read fails.
                AttributeSetDefinition asd = parent.getDefinition().findAttributeSetId(tableId);
                if (asd == null) {
                    throw new RuntimeException("OXFReader : Attribute table id " + tableId +
                            " not found for object id " + objectId + " of model id " + modelId);
                }
                // There is one slot per attribute of the table, and slots with no attribute
                // element in the row stay null.
                Object[] values = new Object[asd.size()];
                for (Element att : XMLDocuments.getChildren2(arow, "attribute")) {
                    // Get the attribute id
                    int id = Integer.parseInt(XMLDocuments.getAttributeValue(att, "id", "0"));
                    // Attribute ids are 1-based, so id 3 fills values[2], and the matching
                    // AttributeDefinition converts the value string.
                    values[id-1] = asd.get(id-1).valueFromString(
                            XMLDocuments.getAttributeValue(att, "value", null));
                }
                atts[i] = AttributeSet.create(asd, rowId, values, true);
            }
            SpatialInformationObject sio = new SpatialInformationObject(objectId, so, atts);
            parent.addObject(sio, true);
        }
    }

    /**
     * Model definitions are all built before any objects block is read, because readObjects must
     * find the model named by each block.
     */
    public static Model[] read(Element parent) {
        String version = XMLDocuments.getAttributeValue(parent, "version", "1.0");
        // Read the models
        Element models = XMLDocuments.getChildElement(parent, "models");
        Element[] modelsa = XMLDocuments.getChildren2(models, "model");
        Model[] modelsaa = new Model[modelsa.length];
        for (int i = 0; i < modelsaa.length; i++) {
            // Read the model definition
            Element model = modelsa[i];
            long id = Long.parseLong(XMLDocuments.getAttributeValue(model, "id", "0"));
            String name = XMLDocuments.getAttributeValue(model, "name", "");
            Element definition = XMLDocuments.getChildElement(model, "modeldefinition");
            String datatype = XMLDocuments.getAttributeValue(definition, "datatype", "");
            // Spatial object type and geometry data type
            int iso = 1;
            int gdt = 0;
            if (datatype.equalsIgnoreCase("Point")) {
                iso = 1;
                gdt = 0;
            }
            if (datatype.equalsIgnoreCase("Line")) {
                iso = 5;
                gdt = 1;
            }
            if (datatype.equalsIgnoreCase("Area")) {
                iso = 6;
                gdt = 2;
            }
            String codim = XMLDocuments.getAttributeValue(definition, "dimensions", "");
            // Absent or unknown dimensions keep the 2D model, and the match ignores case, so "3dm"
            // selects CM_3DM.
            CoordinateModel cm = CoordinateModel.CM_2D;
            if (codim.equalsIgnoreCase("2D")) {
                cm = CoordinateModel.CM_2D;
            }
            if (codim.equalsIgnoreCase("2DM")) {
                cm = CoordinateModel.CM_2DM;
            }
            if (codim.equalsIgnoreCase("3D")) {
                cm = CoordinateModel.CM_3D;
            }
            if (codim.equalsIgnoreCase("3DM")) {
                cm = CoordinateModel.CM_3DM;
            }
            ModelDefinition md = new ModelDefinition(id, name, cm, iso, gdt);
            // Read the attributes
            Element attributes = XMLDocuments.getChildElement(definition, "attributes");
            if (attributes != null) {
                Element[] atabs = XMLDocuments.getChildren2(attributes, "attributetable");
                for (Element atab : atabs) {
                    long lid = Long.parseLong(XMLDocuments.getAttributeValue(atab, "id", "0"));
                    String lname = XMLDocuments.getAttributeValue(atab, "name", "");
                    AttributeSetDefinition asd = new AttributeSetDefinition(lid, lname);
                    // Attributes are keyed by zero-based id so they can be added in id order,
                    // whatever their order in the file. For example, ids 2, 1, 3 are stored at
                    // keys 1, 0, 2 and added as ids 1, 2, 3.
                    TreeMap<Integer, AttributeDefinition> tAds = new TreeMap<Integer, AttributeDefinition>();
                    Element[] atts = XMLDocuments.getChildren2(atab, "attribute");
                    for (Element at : atts) {
                        String aname = XMLDocuments.getAttributeValue(at, "name", "");
                        String atype = XMLDocuments.getAttributeValue(at, "datatype", "");
                        // Attribute storage type
                        int atypeId = 8;
                        if (Strings.equalsIgnoreCase(atype, "Boolean")) {
                            atypeId = 1;
                        }
                        else if (Strings.equalsIgnoreCase(atype, "Integer1")) {
                            atypeId = 2;
                        }
                        else if (Strings.equalsIgnoreCase(atype, "Integer2")) {
                            atypeId = 3;
                        }
                        else if (Strings.equalsIgnoreCase(atype, "Integer4")) {
                            atypeId = 4;
                        }
                        else if (Strings.equalsIgnoreCase(atype, "Integer8")) {
                            atypeId = 5;
                        }
                        else if (Strings.equalsIgnoreCase(atype, "Float4")) {
                            atypeId = 6;
                        }
                        else if (Strings.equalsIgnoreCase(atype, "Float8")) {
                            atypeId = 7;
                        }
                        else if (Strings.equalsIgnoreCase(atype, "String")) {
                            atypeId = 8;
                        }
                        else {
                            throw new IllegalArgumentException("OXFReader : Illegal attribute storage-type " +
                                    "description '" + atype + "'");
                        }
                        AttributeDefinition ad = new AttributeDefinition(aname, null, atypeId, null);
                        tAds.put(Integer.parseInt(XMLDocuments.getAttributeValue(at, "id", "0"))-1, ad);
                    }
                    // Add in correct order to the set definition
                    for (int j = 0; j < atts.length; j++) {
                        AttributeDefinition ad = tAds.get(j);
                        if (ad == null) {
                            throw new RuntimeException("OXFReader : Missing attribute id '" + (j+1) + "'");
                        }
                        asd.add(ad);
                    }
                    md.addAttributeSet(asd);
                }
            }
            // Create the model
            modelsaa[i] = Model.create(md);
        }
        // Read the objects block per block
        Element[] blocks = XMLDocuments.getChildren2(parent, "objects");
        for (Element block : blocks) {
            readObjects(modelsaa, block);
        }
        return modelsaa;
    }
}
