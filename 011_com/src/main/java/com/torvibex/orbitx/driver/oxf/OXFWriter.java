/*
 * Serialises an array of models into an OXF XML document through a BufferedWriter, or into a
 * String through writeToString. write makes two passes over the models. The first emits a models
 * section describing each model's geometry type, dimensions and attribute tables. The second calls
 * writeModelObjects once per model to emit each object's coordinates and non-null attribute
 * values. Every fragment goes through writeLine, so addCarriageReturn decides between an indented,
 * multi-line document and one unbroken line. Attribute ids are 1-based column positions in both
 * sections, which lets object values refer back to the table declarations.
 */
package com.torvibex.orbitx.driver.oxf;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.tool.Strings;
import com.torvibex.tool.stream.StringBufferWriter;

import java.io.BufferedWriter;

public final class OXFWriter {

    private OXFWriter() {
    }

    /**
     * Tabs and the newline both depend on addCarriageReturn, so with false the indent is ignored
     * and fragments are joined with no separator; with true and indent 3 it writes three tabs, the
     * text, then a line separator.
     */
    private static void writeLine(BufferedWriter writer, String source, boolean addCarriageReturn, int indent) throws Exception {
        if (addCarriageReturn)
            for (int i = 0; i < indent; i++)
                writer.write("\t");
        writer.write(source);
        if (addCarriageReturn)
            writer.newLine();
    }

    /**
     * The attributes follow the model's coordinate model, not the coordinate: 2D gives x and y,
     * 2DM adds m, 3D adds z, and 3DM adds z then m; any other model falls back to x and y only.
     */
    private static String coordinateAttributes(ModelDefinition modelDefinition, Coordinate coordinate) {
        if (modelDefinition.getCoordinateModel().same(CoordinateModel.CM_2D))
            return "x=\"" + coordinate.getX() + "\" y=\"" + coordinate.getY() + "\"";
        else if (modelDefinition.getCoordinateModel().same(CoordinateModel.CM_2DM))
            return "x=\"" + coordinate.getX() + "\" y=\"" + coordinate.getY() + "\" m=\"" + coordinate.getM() + "\"";
        else if (modelDefinition.getCoordinateModel().same(CoordinateModel.CM_3D))
            return "x=\"" + coordinate.getX() + "\" y=\"" + coordinate.getY() + "\" z=\"" + coordinate.getZ() + "\"";
        else if (modelDefinition.getCoordinateModel().same(CoordinateModel.CM_3DM))
            return "x=\"" + coordinate.getX() + "\" y=\"" + coordinate.getY() + "\" z=\"" + coordinate.getZ() + "\" m=\"" + coordinate.getM() + "\"";
        else
            return "x=\"" + coordinate.getX() + "\" y=\"" + coordinate.getY() + "\"";
    }

    /**
     * Write the objects of a given model
     */
    private static void writeModelObjects(Model model, BufferedWriter writer, boolean addCarriageReturn, int indent) throws Exception {
        ModelDefinition modelDefinition = model.getDefinition();
        // Nesting levels are fixed literals here: objects 1, object 2, spatial and attribute rows
        // 3, parts and attributes 4, part points 5.
        writeLine(writer, "<objects modelid=\"" + model.getId() + "\">", addCarriageReturn, 1);
        for (int i = 0; i < model.getObjectCount(); i++) {
            SpatialInformationObject object = model.getObject(i);
            writeLine(writer, "<object id=\"" + object.getObjectId() + "\">", addCarriageReturn, 2);
            // Write the line, point or area
            if (object.getSpatialObject() != null) {
                writeLine(writer, "<spatial>", addCarriageReturn, 3);
                // The cast follows the model definition's spatial type; write has already rejected
                // types other than point, line or area, because its definition pass over all
                // models finishes before any objects are written.
                if (model.getDefinition().getSpatialObjectType() == SpatialPoint.TYPE) {
                    SpatialPoint point = (SpatialPoint) object.getSpatialObject();
                    for (Coordinate coordinate : point.listCoordinates())
                        writeLine(writer, "<point " + coordinateAttributes(modelDefinition, coordinate) + " />", addCarriageReturn, 4);
                }
                if ((model.getDefinition().getSpatialObjectType() == SpatialLine.TYPE) || (model.getDefinition().getSpatialObjectType() == SpatialArea.TYPE)) {
                    for (SPart part : object.getSpatialObject().getPath().listParts()) {
                        writeLine(writer, "<part>", addCarriageReturn, 4);
                        // Lines and areas share the same part/point layout, each part converted by
                        // toLinePart(0.0); only the datatype in the model definition tells them
                        // apart.
                        for (Coordinate coordinate : part.toLinePart(0.0).listCoordinates())
                            writeLine(writer, "<point " + coordinateAttributes(modelDefinition, coordinate) + " />", addCarriageReturn, 5);
                        writeLine(writer, "</part>", addCarriageReturn, 4);
                    }
                }
                writeLine(writer, "</spatial>", addCarriageReturn, 3);
            }
            // Write the attributes of the object
            for (AttributeSet set : object.listAttributeSets()) {
                AttributeSetDefinition setDefinition = modelDefinition.findAttributeSetId(set.getSetDefinitionId());
                // tableid matches the attributetable id written in the definition pass.
                writeLine(writer, "<attributerow tableid=\"" + set.getSetDefinitionId() + "\" rowid=\"" + set.getSetId() + "\">", addCarriageReturn, 3);
                for (int j = 0; j < set.size(); j++) {
                    Object rawObject = set.getObjectAt(object, setDefinition, setDefinition.get(j), j, null);
                    // Null values are skipped, so ids in a row can have gaps, e.g. a null second
                    // value leaves ids 1 and 3.
                    if (rawObject == null)
                        continue;
                    writeLine(writer, "<attribute id=\"" + (j + 1) + "\" value=\"" + (rawObject instanceof String ? Strings.getXMLString((String) rawObject) : rawObject.toString()) + "\" />", addCarriageReturn, 4);
                }
                writeLine(writer, "</attributerow>", addCarriageReturn, 3);
            }
            writeLine(writer, "</object>", addCarriageReturn, 2);
        }
        writeLine(writer, "</objects>", addCarriageReturn, 1);
    }

    /**
     * Write all the given models to an OXF (XML) file
     */
    public static void write(Model[] models, BufferedWriter writer, boolean addCarriageReturn) throws Exception {
        int indent = 0;
        writeLine(writer, "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>", addCarriageReturn, indent);
        writeLine(writer, "<root version=\"1.0\">", addCarriageReturn, indent);
        writeLine(writer, "<models>", addCarriageReturn, indent + 1);
        indent += 2;
        for (Model model : models) {
            ModelDefinition modelDefinition = model.getDefinition();
            // The header uses the definition's id, while the objects section uses model.getId().
            writeLine(writer, "<model id=\"" + modelDefinition.getId() + "\" name=\"" + Strings.getXMLString(modelDefinition.getName()) + "\">", addCarriageReturn, indent);
            indent++;
            // Model definition
            String geometryType = "Point";
            // An unsupported spatial type throws after the model start tag is already written,
            // leaving a partial document in the writer.
            if (modelDefinition.getSpatialObjectType() == SpatialPoint.TYPE)
                geometryType = "Point";
            else if (modelDefinition.getSpatialObjectType() == SpatialLine.TYPE)
                geometryType = "Line";
            else if (modelDefinition.getSpatialObjectType() == SpatialArea.TYPE)
                geometryType = "Area";
            else
                throw new RuntimeException("OXFWriter : Cannot encode spatial type " + modelDefinition.getSpatialObjectType());
            // Dimensions default to 2D when no known coordinate model matches, like the x/y
            // fallback in coordinateAttributes.
            String dimensions = "2D";
            if (modelDefinition.getCoordinateModel().same(CoordinateModel.CM_2D))
                dimensions = "2D";
            if (modelDefinition.getCoordinateModel().same(CoordinateModel.CM_2DM))
                dimensions = "2DM";
            if (modelDefinition.getCoordinateModel().same(CoordinateModel.CM_3D))
                dimensions = "3D";
            if (modelDefinition.getCoordinateModel().same(CoordinateModel.CM_3DM))
                dimensions = "3DM";
            writeLine(writer, "<modeldefinition datatype=\"" + geometryType + "\" dimensions=\"" + dimensions + "\">", addCarriageReturn, indent);
            indent++;
            // Attribute tables
            writeLine(writer, "<attributes>", addCarriageReturn, indent);
            indent++;
            for (AttributeSetDefinition attributeSetDefinition : modelDefinition.listAttributeSets()) {
                writeLine(writer, "<attributetable id=\"" + attributeSetDefinition.getId() + "\" name=\"" + Strings.getXMLString(attributeSetDefinition.getName()) + "\">", addCarriageReturn, indent);
                indent++;
                for (int i = 0; i < attributeSetDefinition.size(); i++) {
                    AttributeDefinition definition = attributeSetDefinition.get(i);
                    int id = i + 1;
                    String name = Strings.getXMLString(definition.getName());
                    String type = null;
                    // Type codes map as 1 Boolean, 2 to 5 Integer1/2/4/8, 6 Float4, 7 Float8; any
                    // other code is written as String.
                    if (definition.getType() == 1)
                        type = "Boolean";
                    else if (definition.getType() == 2)
                        type = "Integer1";
                    else if (definition.getType() == 3)
                        type = "Integer2";
                    else if (definition.getType() == 4)
                        type = "Integer4";
                    else if (definition.getType() == 5)
                        type = "Integer8";
                    else if (definition.getType() == 6)
                        type = "Float4";
                    else if (definition.getType() == 7)
                        type = "Float8";
                    else
                        type = "String";
                    writeLine(writer, "<attribute id=\"" + id + "\" name=\"" + name + "\" datatype=\"" + type + "\" />", addCarriageReturn, indent);
                }
                // Each closing tag decrements indent first to align with its start tag: model 2,
                // modeldefinition 3, attributes 4, table 5, attribute 6, so after one model the
                // counter is back at 2.
                indent--;
                writeLine(writer, "</attributetable>", addCarriageReturn, indent);
            }
            indent--;
            writeLine(writer, "</attributes>", addCarriageReturn, indent);
            indent--;
            writeLine(writer, "</modeldefinition>", addCarriageReturn, indent);
            indent--;
            writeLine(writer, "</model>", addCarriageReturn, indent);
        }
        writeLine(writer, "</models>", addCarriageReturn, 1);
        // One objects block per model follows all the definitions, in array order, before root is
        // closed.
        indent = 0;
        for (Model model : models)
            writeModelObjects(model, writer, addCarriageReturn, indent);
        writeLine(writer, "</root>", addCarriageReturn, indent);
    }

    public static String writeToString(Model[] models, boolean addCarriageReturn) throws Exception {
        StringBuilder builder = new StringBuilder();
        StringBufferWriter bufferWriter = new StringBufferWriter(builder);
        BufferedWriter writer = new BufferedWriter(bufferWriter);
        write(models, writer, addCarriageReturn);
        // BufferedWriter holds output in its buffer; without this flush the tail of the document
        // would be missing from the builder.
        writer.flush();
        return builder.toString();
    }

}
