/*
 * Converts a list of textured triangles into a one-model dataset file and then records a CRS for
 * that file name. The whole model is built in memory first: a 3D model definition, one attribute
 * set with per-vertex normals, texture coordinates and colors, and one area object per triangle.
 * Only after that does it open a client, write the model into the dataset named by the file, and
 * close the dataset and then the client. The CRS string is stored last, once the dataset is
 * closed.
 */
package com.torvibex.orbitx.mesh.rendergl;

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
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class TextureTriangleFileWriter {

    /**
     * The private constructor stops this static-only class from being instantiated.
     */
    private TextureTriangleFileWriter() {

    }

    /**
     * Geometry and the 18 attribute values of each object come from the same TextureTriangle. The
     * outline comes from getTriangle(), and the normals, texture positions and colors come from
     * getPoint0 to getPoint2. An empty list still writes a dataset with the definitions but no
     * objects.
     */
    public static void writeTriangleFile(String fileName, String resourceCRS, ArrayList<TextureTriangle> triangleList) throws Exception {

        Message.print("TextureTriangleFileWriter", "Writing " + triangleList.size() + " triangles to '" + fileName + "'");

        // Create dataset
        Model outputModel = Model.create(new ModelDefinition(1L, "Model", CoordinateModel.CM_3D, 6, 2));

        // Add triangle attributes

        AttributeSetDefinition attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        // Definition order fixes the attribute order: nine normal components (x, y, z for vertices
        // 0 to 2), then six texture coordinates (x, y for vertices 0 to 2), then three colors. The
        // attributeData array in the loop must list its values in exactly this order, or values
        // end up under the wrong names.
        attributeSetDefinition.add(new AttributeDefinition("nx0", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("ny0", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("nz0", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("nx1", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("ny1", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("nz1", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("nx2", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("ny2", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("nz2", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("tx0", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("ty0", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("tx1", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("ty1", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("tx2", null, 7, null));
        attributeSetDefinition.add(new AttributeDefinition("ty2", null, 7, null));
        // The colors use a different type code from the 15 preceding attributes and are filled
        // with Integer values instead of Double.
        attributeSetDefinition.add(new AttributeDefinition("color0", null, 4, null));
        attributeSetDefinition.add(new AttributeDefinition("color1", null, 4, null));
        attributeSetDefinition.add(new AttributeDefinition("color2", null, 4, null));

        // The set is registered before the loop, so every object's AttributeSet, which refers to
        // it through getId(), names a set the model already defines.
        outputModel.getDefinition().addAttributeSet(attributeSetDefinition);

        // Add triangles

        for (int index0 = 0; index0 < triangleList.size(); index0++) {
            TextureTriangle triangle = triangleList.get(index0);

            // Create triangle

            SPart part = new SPart(CoordinateModel.CM_3D);
            // Each triangle becomes one closed 3D part: moveTo the first vertex, lineTo the other
            // two, then close back to the start.
            part.moveTo(triangle.getTriangle().getPoint0().getCoordinate());
            part.lineTo(triangle.getTriangle().getPoint1().getCoordinate());
            part.lineTo(triangle.getTriangle().getPoint2().getCoordinate());
            part.close();

            // Create attributes

            Object[] attributeData = new Object[]{
                    new Double(triangle.getPoint0().getNormal().getX()),
                    new Double(triangle.getPoint0().getNormal().getY()),
                    new Double(triangle.getPoint0().getNormal().getZ()),
                    new Double(triangle.getPoint1().getNormal().getX()),
                    new Double(triangle.getPoint1().getNormal().getY()),
                    new Double(triangle.getPoint1().getNormal().getZ()),
                    new Double(triangle.getPoint2().getNormal().getX()),
                    new Double(triangle.getPoint2().getNormal().getY()),
                    new Double(triangle.getPoint2().getNormal().getZ()),
                    new Double(triangle.getPoint0().getTexturePosition().getX()),
                    new Double(triangle.getPoint0().getTexturePosition().getY()),
                    new Double(triangle.getPoint1().getTexturePosition().getX()),
                    new Double(triangle.getPoint1().getTexturePosition().getY()),
                    new Double(triangle.getPoint2().getTexturePosition().getX()),
                    new Double(triangle.getPoint2().getTexturePosition().getY()),
                    new Integer(triangle.getPoint0().getColor()),
                    new Integer(triangle.getPoint1().getColor()),
                    new Integer(triangle.getPoint2().getColor())
            };

            // The list index becomes the object id, so ids run 0, 1, 2 and so on in list order;
            // the triangle at index 5 gets id 5.
            outputModel.addObject(SpatialInformationObject.create(index0, new SpatialArea(SPath.fromPart(part)), new AttributeSet(attributeSetDefinition.getId(), 0L, attributeData)), false);
        }

        // Create dataset

        I_OrbitClient client = OrbitClientFactory.create();
        // The client is opened only after every triangle has been added to the model.
        client.open();
        I_DataSet dataset = client.openDataSet(fileName);

        // All triangles go into the dataset as a single model.
        dataset.setModels(new Model[]{outputModel}, true);

        // The dataset is closed before the client, and the CRS is written only after both are
        // closed.
        dataset.close();
        client.close();

        // Create CRS file

        DataSetCRS.setResourceCRS(fileName, resourceCRS);
    }

}
