/*
 * Turns an OBJ file into one 3D model in which each textured triangle becomes a closed area
 * object. readStream builds a model definition with one attribute set of eighteen per-vertex
 * columns (three normals, three texture positions, three colours) and gets triangles for the path
 * from ObjectTextureTriangleReader. Each triangle's outline becomes the geometry, and its vertex
 * data fills the attribute row in matching column order. The constructor builds the model eagerly,
 * so read failures surface there, and getObjectList wraps it in an array.
 */
package com.torvibex.orbitx.driver.obj;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.io.FileSystem;

import java.io.BufferedReader;
import java.util.ArrayList;

/**
 * ObjectReader is a reader for OBJ files with texture and color information.
 *
 */
public final class ObjectReader {

    /**
     * Built once by the constructor; getObjectList only reads it.
     */
    private Model model;

    public ObjectReader(final String path) throws Exception {
        model = readStream(path, FileSystem.readTextFile(path), true);
    }

    public final Model[] getObjectList() {
        // Guards against a null model by returning an empty array rather than one holding null.
        if (model == null) {
            return new Model[0];
        }

        return new Model[]{model};
    }

    public static Model readStream(final String path, final BufferedReader stream, final boolean normalize) throws Exception {
        ModelDefinition modelDefinition;

        // Uses the 3D coordinate model, which every triangle outline built below also uses.
        modelDefinition = new ModelDefinition(1L, "Model", CoordinateModel.CM_3D, 6, 2);

        AttributeSetDefinition attributeSetDefinition;
        Model model;

        // Column order here must match the values array built per triangle: indices 0 to 8 are
        // vertex normals, 9 to 14 texture positions and 15 to 17 colours.
        attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        attributeSetDefinition.add(new AttributeDefinition("nx0", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("ny0", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("nz0", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("nx1", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("ny1", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("nz1", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("nx2", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("ny2", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("nz2", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("tx0", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("ty0", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("tx1", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("ty1", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("tx2", null, 6, null));
        attributeSetDefinition.add(new AttributeDefinition("ty2", null, 6, null));
        // The colour columns use a different type code from the other columns and receive Integer
        // values, while the rest receive Float.
        attributeSetDefinition.add(new AttributeDefinition("color0", null, 4, null));
        attributeSetDefinition.add(new AttributeDefinition("color1", null, 4, null));
        attributeSetDefinition.add(new AttributeDefinition("color2", null, 4, null));
        modelDefinition.addAttributeSet(attributeSetDefinition);
        model = Model.create(modelDefinition);

        System.currentTimeMillis();

        ObjectTextureTriangleReader reader;
        ArrayList list;
        int i;

        reader = new ObjectTextureTriangleReader();
        // Returns an untyped list whose elements are cast to TextureTriangle below; any other
        // element type would fail with ClassCastException.
        list = reader.read(path);

        TextureTriangle textureTriangle;
        SPart pathPart;

        // The loop index becomes the object identifier, so objects are numbered 0 to n-1 in list
        // order, and an empty list leaves the model with no objects.
        for (i = 0; i < list.size(); i++) {
            textureTriangle = (TextureTriangle) list.get(i);
            // moveTo, two lineTo calls and close give a closed three-vertex ring, which becomes
            // the area's outline.
            pathPart = new SPart(modelDefinition.getCoordinateModel());
            pathPart.moveTo(textureTriangle.getPoint0().getPosition().getCoordinate());
            pathPart.lineTo(textureTriangle.getPoint1().getPosition().getCoordinate());
            pathPart.lineTo(textureTriangle.getPoint2().getPosition().getCoordinate());
            pathPart.close();

            // Per vertex k, the normal X, Y, Z sit at 3k to 3k+2, texture X, Y at 9+2k and 10+2k,
            // and the colour at 15+k; for example, vertex 2's texture Y is at 9+4+1 = 14.
            Object[] values = new Object[]{

                new Float(textureTriangle.getPoint0().getNormal().getX()), // 0
                new Float(textureTriangle.getPoint0().getNormal().getY()), // 1
                new Float(textureTriangle.getPoint0().getNormal().getZ()), // 2
                new Float(textureTriangle.getPoint1().getNormal().getX()), // 3
                new Float(textureTriangle.getPoint1().getNormal().getY()), // 4
                new Float(textureTriangle.getPoint1().getNormal().getZ()), // 5
                new Float(textureTriangle.getPoint2().getNormal().getX()), // 6
                new Float(textureTriangle.getPoint2().getNormal().getY()), // 7
                new Float(textureTriangle.getPoint2().getNormal().getZ()), // 8

                new Float(textureTriangle.getPoint0().getTexturePosition().getX()), // 9
                new Float(textureTriangle.getPoint0().getTexturePosition().getY()), // 10
                new Float(textureTriangle.getPoint1().getTexturePosition().getX()), // 11
                new Float(textureTriangle.getPoint1().getTexturePosition().getY()), // 12
                new Float(textureTriangle.getPoint2().getTexturePosition().getX()), // 13
                new Float(textureTriangle.getPoint2().getTexturePosition().getY()), // 14

                new Integer(textureTriangle.getPoint0().getColor()), // 15
                new Integer(textureTriangle.getPoint1().getColor()), // 16
                new Integer(textureTriangle.getPoint2().getColor()) // 17

            };
            // The attribute row is tied to the set defined above through its id, so its values
            // line up with those eighteen columns.
            model.addNewObject(SpatialInformationObject.create(i, new SpatialArea(SPath.fromPart(pathPart)), new AttributeSet(attributeSetDefinition.getId(), 0L, values)), false);
        }

        return model;
    }
}
