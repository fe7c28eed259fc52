/*
 * Wraps one resource location as a project. The constructor opens a vector data set, a point cloud
 * model, or both, depending on which checks accept the location. It then resolves the inherited
 * ready promise, or rejects it if opening throws. The has...Data queries report what was opened,
 * while image and mesh presence is judged from the location alone. Spatial type queries read the
 * opened vector data set, close releases both sources, and instances sort by resource id.
 */
package com.torvibex.orbitx.publisher.generic;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.rendergl.vector.VectorDataSet;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudDataModel;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudLayer;
import com.torvibex.orbitx.publisher.dataset.DataSetFactory;
import com.torvibex.orbitx.publisher.dataset.ImageLayer;
import com.torvibex.orbitx.publisher.dataset.MeshLayer;
import com.torvibex.orbitx.publisher.mobile.MobileProject;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Project backed by a single resource file, holding its vector and point cloud data.
 */
public class GenericProjectFile extends GenericProject implements Comparable<GenericProjectFile> {
    /**
     * Stays null unless the location passed the vector check in open and opening succeeded.
     * hasVectorData and both spatial type methods depend on this field.
     */
    private VectorDataSet vectorDataSet = null;
    /**
     * The three legend modifier sets start out empty and are only handed out by their getters.
     * Nothing in this class fills them.
     */
    private ModifierSet pointsLegend = new ModifierSet();
    private ModifierSet linesLegend = new ModifierSet();
    private ModifierSet areasLegend = new ModifierSet();

    /**
     * Non-null only when the location is a point cloud resource, which is exactly what
     * hasPointCloudData reports as true.
     */
    private PointCloudDataModel pointCloudDataModel = null;

    /**
     * Because opening runs here, the ready promise is already resolved or rejected by the time the
     * constructor returns.
     */
    public GenericProjectFile(Resource resource, String location) throws Exception {
        super(resource, location);
        open();
    }

    @Override
    public ArrayList<GenericProjectFile> getFileProjects() {
        ArrayList<GenericProjectFile> ret = new ArrayList<>();
        ret.add(this);
        return ret;
    }

    private GenericProjectFile open() throws Exception {
        // The guard keeps a second call from reopening sources that are already open.
        if(isReady().isResolved()) {
            return this;
        }
        try {
            // A location may pass both checks, in which case both the vector data set and the
            // point cloud model are opened.
            if(VectorDataSet.isVectorResource(getLocation())) {
                TreeMap<String, Object> configuration = new TreeMap<>();
                vectorDataSet = VectorDataSet.openResource(getLocation(), true, new DataSetFactory(),
                        configuration);
            }
            if(PointCloudLayer.isPointCloudResource(getLocation())) {
                pointCloudDataModel = new PointCloudDataModel(getLocation());
            }
            isReady().resolve(this);
        } catch(Exception e) {
            Message.printError("GenericProjectFile", e, "Error opening oblique project.");
            isReady().reject(e);
        }
        return this;
    }

    @Override
    public void close() {
        // Each field is nulled after closing, so the has...Data queries report false afterwards
        // and repeated close calls skip that source. If the vector close throws, the vector field
        // keeps its value.
        if(pointCloudDataModel != null)
            pointCloudDataModel.close();
        pointCloudDataModel = null;
        try {
            if(vectorDataSet != null) {
                vectorDataSet.getDataSet().close();
            }
            vectorDataSet = null;
        }
        catch(Exception e) {
            Message.printError("GenericProjectFile", e,
                            "Error closing shared vector dataset.");
        }
    }

    @Override
    public ArrayList<String> getTags(String tagPrefixFilter, boolean recursive) {
        // Returns null, not an empty list, when there is no resource or the resource has no tags.
        // The group's recursive collection skips such null results.
        if(getResource() == null) {
            return null;
        }
        if(getResource().tags == null) {
            return null;
        }
        ArrayList<String> ret = new ArrayList<>();
        for(String tag : getResource().tags) {
            // A tag is kept only when it starts with the prefix, and a null filter keeps every
            // tag. For example, the prefix "area:" keeps "area:north" but not "main:area:north".
            if(tagPrefixFilter == null || tag.indexOf(tagPrefixFilter) == 0) {
                ret.add(tag);
            }
        }
        return ret;
    }

    @Override
    public ArrayList<TimePeriod> getTimePeriods(boolean recursive) {
        ArrayList<TimePeriod> times = new ArrayList<>();
        TimePeriod timePeriod = MobileProject.getTimePeriod(getResource());
        if(timePeriod != null) {
            times.add(timePeriod);
        }
        return times;
    }

    @Override
    public boolean hasPointCloudData() {
        if(pointCloudDataModel != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasVectorData(boolean includeShared) {
        if(vectorDataSet != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasImageData() {
        // Image and mesh presence come only from the location checks. This class never opens image
        // or mesh data.
        return ImageLayer.isImageResource(getLocation());
    }

    @Override
    public boolean hasMeshData() {
        return MeshLayer.isMeshLayer(getLocation());
    }

    public VectorDataSet getVectorDataSet() {
        return vectorDataSet;
    }

    public ModifierSet getVectorLegendModifierSetForPoints() {
        return pointsLegend;
    }

    public ModifierSet getVectorLegendModifierSetForLines() {
        return linesLegend;
    }

    public ModifierSet getVectorLegendModifierSetForAreas() {
        return areasLegend;
    }

    public PointCloudDataModel getPointCloudDataModel() {
        return pointCloudDataModel;
    }


    @Override
    public int[] getSpatialTypes() {
        // Returns an empty array when the vector data set, its data set or its description is
        // missing. Otherwise it returns exactly one value, computed from the description and the
        // model definitions. When an exception is thrown it returns null rather than an empty
        // array.
        try {
            if(vectorDataSet == null) {
                return new int[0];
            }
            DataSet dataSet = vectorDataSet.getDataSet();
            if(dataSet == null) {
                return new int[0];
            }
            DataSetDescription description = dataSet.getDataSetDescription();
            if(description == null) {
                return new int[0];
            }
            return new int[]{DataSetDescription.getSpatialType(description,
                    dataSet.getModelDefinitions())};
        }
        catch(Exception e) {
            Message.printError("GenericProjectFile", e, "Error while get spatial type");
            return null;
        }
    }

    @Override
    public int[] getSpatialGeometryTypes() {
        // Produces one geometry type per model definition, in definition order, so three
        // definitions give a three-element array. Any exception yields an empty array.
        try {
            if(vectorDataSet == null) {
                return new int[0];
            }
            DataSet dataSet = vectorDataSet.getDataSet();
            ModelDefinition[] definitions = dataSet.getModelDefinitions();
            int[] spatialTypes = new int[definitions.length];
            for(int i=0; i<definitions.length; i++) {
                spatialTypes[i] = definitions[i].getSpatialGeometry();
            }
            return spatialTypes;
        }
        catch(Exception e) {
            Message.printError("GenericProjectFile", e, "Error while get spatial type");
            return new int[0];
        }
    }

    @Override
    public int compareTo(GenericProjectFile other) {
        // Ordering uses the resource id alone, so two files with the same resource id compare as
        // equal.
        Resource r1 = this.getResource();
        Resource r2 = other.getResource();
        return r1.id.compareTo(r2.id);
    }
}
