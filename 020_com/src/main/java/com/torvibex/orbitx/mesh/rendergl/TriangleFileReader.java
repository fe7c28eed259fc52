/*
 * Loads triangle geometry from a dataset file and returns the CRS stored beside it. It opens the
 * dataset and merges it into models. Each part of each object in the first model becomes an
 * OTriangle3D built from that part's first three coordinates. The CRS is then read from the file
 * with the same name and the extension ord.
 */
package com.torvibex.orbitx.mesh.rendergl;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.ResourceCRS;
import com.torvibex.orbitx.mesh.dataset.DataSetFactory;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class TriangleFileReader {

    private TriangleFileReader() {

    }

    /**
     * Triangles are appended to the caller's list, which is not cleared first, so the final size
     * also counts any earlier entries. The return value is the CRS string, not a count.
     */
    public static String readTriangleFile(String fileName, ArrayList<OTriangle3D> triangleList) throws Exception {

        Message.print("TriangleFileReader", "Reading triangles from '" + fileName + "'");

        // Open dataset

        DataSet dataset = DataSetFactory.openDataSet(fileName);

        // Create models

        Model models[] = ModelMerger.createModels(dataset);
        // Only models[0] is used below; any further models in the array are skipped.
        Message.print("TriangleFileReader", "Read " + models.length + " models");

        // Create triangles

        Model model = models[0];

        Message.print("TriangleFileReader", "Creating " + model.getObjectCount() + " triangles");

        for (int index0 = 0; index0 < model.getObjectCount(); index0++) {
            SpatialInformationObject object = model.getObject(index0);

            // An object with several parts yields one triangle per part. Coordinates past index 2
            // in a part are ignored.
            for (int index1 = 0; index1 < object.getSpatialObject().getPath().getPartCount(); index1++) {
                SPart part = object.getSpatialObject().getPath().getPart(index1);

                OPoint3D coordinate0 = OPoint3D.fromCoordinate(part.getCoordinate(0), false);
                OPoint3D coordinate1 = OPoint3D.fromCoordinate(part.getCoordinate(1), false);
                OPoint3D coordinate2 = OPoint3D.fromCoordinate(part.getCoordinate(2), false);

                triangleList.add(new OTriangle3D(coordinate0, coordinate1, coordinate2));
            }
        }

        Message.print("TriangleFileReader", "Created " + triangleList.size() + " triangles");

        // Read CRS

        String resourceCRS = ResourceCRS.getResourceCRSAsync(FileSystem.replaceExtension(fileName, "ord")).waitFor();
        // The CRS comes from the asynchronous lookup above, and waitFor blocks until that lookup
        // completes.
        return resourceCRS;
    }

}
