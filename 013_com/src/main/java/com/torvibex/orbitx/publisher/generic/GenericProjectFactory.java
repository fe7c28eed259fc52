/*
 * Decides whether a location can be handled as a generic project, and opens it. Locations ending
 * in ".ogp" become a group project and every other location becomes a single-file project.
 */
package com.torvibex.orbitx.publisher.generic;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.session.Session;
import com.torvibex.orbit.core.rendergl.vector.VectorDataSet;
import com.torvibex.orbitx.mesh.dataset.DataSetFactory;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudLayer;
import com.torvibex.orbitx.publisher.dataset.ImageLayer;
import com.torvibex.orbitx.publisher.dataset.MeshLayer;
import com.torvibex.tool.Strings;

import java.util.Properties;

public class GenericProjectFactory {
    /**
     * Returns true as soon as any one check accepts the location: mesh, image, point cloud, data
     * set, vector, or an ".ogp" ending. Because every check leads to the same result, reordering
     * them changes nothing.
     */
    public static boolean isGenericResource(String location) {
        if(MeshLayer.isMeshLayer(location)) {
            return true;
        } else if(ImageLayer.isImageResource(location)) {
            return true;
        } else if(PointCloudLayer.isPointCloudResource(location)) {
            return true;
        } else if(DataSetFactory.isDataSetResource(location)) {
            return true;
        } else if(VectorDataSet.isVectorResource(location)) {
            return true;
        } else if(location.endsWith(".ogp")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the resource, location, session and link permissions reach the constructors. A file
     * project opens its data immediately, while a group loads its linked resources only when the
     * session is not null.
     */
    public static GenericProject openResource(Resource resource, String location, Properties initProperties,
                                              Session session, Long linkPermissions) throws Exception {
        if(Strings.endsWith(location, ".ogp")) {
            return new GenericProjectGroup(resource, location, session, linkPermissions);
        } else {
            return new GenericProjectFile(resource, location);
        }
    }
}
