/*
 * Gathers upload metadata for one dataset into a Properties set of string keys, in answer to
 * getResourceMetaData. Mesh files are read straight through MeshUtils. Any other dataset is opened
 * through an Orbit client, whose dataset description supplies CRS, bounds, tags and custom
 * metadata. The extension then picks further keys: point clouds (opc) get counts, attribute flags,
 * level statistics and classification counts; images (omi) get pixel size and level count; vector
 * files (ovf, ovt) get object counts by geometry. Most helpers catch their own failures and return
 * null or a fallback number, so one unreadable part does not stop the others.
 */
package com.torvibex.app.torvibex.util;

import com.torvibex.mapping3d.session.upload.tool.MetaDataProvider;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.classification.ClassificationClass;
import com.torvibex.orbit.system.dataset.descriptor.classification.ClassificationClasses;
import com.torvibex.orbit.system.dataset.descriptor.tags.DataSetTags;
import com.torvibex.orbitx.c3dtiles.util.MeshUtils;
import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.orbitx.driver.ovf.OVFHeader2;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.PointCloudUtils;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.images.FileImageMR;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.image.ext.oif.model.FileRecord;

import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.Properties;

/**
 * Holds no fields and all helpers are static, so one instance can serve any number of datasets.
 */
public final class CloudUploadReference implements MetaDataProvider
{

    /**
     * Builds per-level statistics for a multi-resolution point cloud reader; for any other reader,
     * or when there is none, an empty set comes back. Level 0 is the reference: each later level
     * stores its count with two percentages, one against the level just before it and one against
     * level 0. Only the tile grid of level 0 is kept, and its origin and cell sizes are written
     * once after the loop. Exceptions from the reader are not caught here; they pass up to
     * getPointCloudInfo.
     */
    private static Properties getPointCloudProperties(PointCloudProvider provider) throws Exception
    {

        Properties            properties = new Properties();
        PointCloudReader      reader;
        PointCloudReaderMR    reader_mr;


        reader = provider.hasReader();

        // A null reader means no level keys at all, not even the level count.
        if (reader == null) return properties;

        if (reader instanceof PointCloudReaderMR)
        {
            Message.print("CloudUploadReference", "Get level properties");

            reader_mr = (PointCloudReaderMR) reader;

            long       pt_count;
            long       pt_count_previous = 0;
            long       pt_count_level0 = 0;
            double     perc_prev;
            double     perc_level0;
            Grid3D     grid=null;

            int        level_count = reader_mr.getLevelCount();

            Message.print("CloudUploadReference", "Level count = " + level_count);

            properties.put("pointcloud_level_count", "" + level_count);

            int          level;
            String       value;

            for (level = 0; level < level_count; level++)
            {
                Message.print("CloudUploadReference", "Level = " + level);

                pt_count = reader_mr.getLevelPointCount(level);

                Message.print("CloudUploadReference", "\tpoint count = " + pt_count);

                // Level 0 sets both baselines and counts as 100 percent of itself and of its
                // predecessor.
                if (level == 0)
                {
                    grid = reader_mr.getLevelTileGrid(level);
                    pt_count_level0 = pt_count;
                    pt_count_previous = pt_count;
                    perc_level0 = 100.0;
                    perc_prev = 100.0;
                }
                else
                {
                    // Both percentages are worked out in long arithmetic and only then widened to
                    // double, so fractions are dropped. With level counts 1000, 250 and 50, level
                    // 1 gives 25 and 25; level 2 gives 5000/250 = 20 against level 1 and 5000/1000
                    // = 5 against level 0.
                    perc_prev = (100L * pt_count) / pt_count_previous;
                    perc_level0 = (100L * pt_count) / pt_count_level0;
                    // The previous-level baseline moves forward each pass, while the level 0
                    // baseline stays fixed.
                    pt_count_previous = pt_count;
                }

                Message.print("CloudUploadReference", "\tpercent point cloud = " + perc_level0 + "%");

                // Each level value reads as the count passed through Strings.addSpace3Characters,
                // then the percent of the previous level, then the percent of level 0, joined by "
                // / " with a % after each percentage.
                value = Strings.addSpace3Characters("" + pt_count) + " / " + Numbers.doubleToString(perc_prev,0) + "% / " + Numbers.doubleToString(perc_level0,0) + "%";

                properties.put("pointcloud_level_number_" + level, value);
            }

            // The grid here is the one taken at level 0. Origins go through Numbers.doubleToString
            // with 3, while cell sizes go through formatDouble.
            Message.print("CloudUploadReference", "Tile grid origin X = " + grid.getX0());
            properties.put("pointcloud_tile_grid_origin_x", Numbers.doubleToString(grid.getX0(), 3));

            Message.print("CloudUploadReference", "Tile grid origin Y = " + grid.getY0());
            properties.put("pointcloud_tile_grid_origin_y", Numbers.doubleToString(grid.getY0(), 3));

            Message.print("CloudUploadReference", "Tile grid origin Z = " + grid.getZ0());
            properties.put("pointcloud_tile_grid_origin_z", Numbers.doubleToString(grid.getZ0(), 3));

            Message.print("CloudUploadReference", "Tile size X = " + grid.getCellSizeX());
            properties.put("pointcloud_tile_size_x", formatDouble(grid.getCellSizeX()));

            Message.print("CloudUploadReference", "Tile size Y = " + grid.getCellSizeY());
            properties.put("pointcloud_tile_size_y", formatDouble(grid.getCellSizeY()));

            Message.print("CloudUploadReference", "Tile size Z = " + grid.getCellSizeZ());
            properties.put("pointcloud_tile_size_z", formatDouble(grid.getCellSizeZ()));
        }

        return properties;
    }


    /**
     * Turns a tile size into a short label. The value is run through Numbers.doubleToString with 3
     * and read back with Numbers.getDouble, using 0.0 as the fallback argument. It is then printed
     * with the pattern 0.#, which drops a zero fraction and keeps at most one fractional digit, so
     * 2.0 becomes 2 and 12.34 becomes 12.3. The DecimalFormat is built without a locale, so the
     * decimal separator follows the default locale.
     */
    private static String formatDouble(double d)
    {
        String df = Numbers.doubleToString(d,3);


        DecimalFormat dfm = new DecimalFormat("0.#");

        return dfm.format(Numbers.getDouble(df,0.0));
    }



    /**
     * Opens the point cloud named by dataset_name and packs its facts into a seven-slot array. The
     * slots hold the CRS header, the point count estimate (Long), the format version (Integer),
     * the color, GPS time and intensity flags (Boolean), and the level Properties from
     * getPointCloudProperties. collectMetaData reads these slots by position and casts slots 4 and
     * 6, so order and types here must stay in step with it. Null comes back when no provider is
     * found, or when anything throws, in which case the error is logged.
     */
    private static Object[] getPointCloudInfo(String dataset_name)
    {
        try
        {
            PointCloudProvider   provider;
            ReadRequest          request = new ReadRequest();
            Properties           properties;
            String               crs_header;
            long                 point_count_estimate;
            int                  pointcloud_version;
            boolean              has_rgb;
            boolean              has_timestamp;
            boolean              has_intensity;

            provider = StandardReaders.findProvider(dataset_name,request);

            if (provider == null) return null;

            crs_header = PointCloudUtils.getCRSHeader(dataset_name);

            point_count_estimate = provider.getPointCountEstimate();

            pointcloud_version = OPCFile.getVersion(dataset_name);

            provider.getPointAttributes();

            // The three flags test for the standard color, GPS time and intensity attribute names.
            has_rgb = provider.hasPointData(StandardAttributes.COLOR.getName());
            has_timestamp = provider.hasPointData(StandardAttributes.GPS_TIME.getName());
            has_intensity = provider.hasPointData(StandardAttributes.INTENSITY.getName());

            // Level statistics are taken before provider.close(), since they are read through the
            // same provider.
            properties = getPointCloudProperties(provider);

            provider.close();

            return new Object[] { crs_header, point_count_estimate, pointcloud_version, has_rgb, has_timestamp, has_intensity, properties };

        }
        catch (Exception e)
        {
            Message.printError("CloudUploadReference", e, "Error while get point cloud properties");
            return null;
        }
    }


    /**
     * Reads the georeference of a raster and returns the x scale factor of its affine transform.
     * With no georeference the identity transform is used, giving 1.0. A read failure is logged
     * and also yields 1.0, so callers can't tell these cases from a real scale of 1.
     */
    private static double readPixelSize(String dataset_name)
    {
        try
        {
            AffineTransform    at = GeoreferenceFile.read(dataset_name);

            if (at == null) at = new AffineTransform();

            return at.getScaleX();
        }
        catch (Exception e)
        {
            Message.printError("CloudUploadReference", e, "Error while get pixelsize");
            return 1.0;
        }
    }


    /**
     * Opens the multi-resolution image only to count its levels, then closes it. When opening or
     * counting fails, the error is logged and 0 is returned.
     */
    private static int readImageLevelCount(String dataset_name)
    {
        int         level_count = 0;

        try
        {
            FileImageMR fim = new FileImageMR(dataset_name);

            level_count = fim.getLevelCount();

            fim.close(true);
        }
        catch (Exception e)
        {
            Message.printError("CloudUploadReference", e, "Error while get level count");
        }

        return level_count;
    }


    /**
     * Turns any exception from the client into null without logging. collectMetaData therefore
     * treats a dataset that can't be opened like an absent one and skips every dataset-specific
     * key.
     */
    private static I_DataSet openDataSet(I_OrbitClient client, String dataset_name)
    {
        try
        {
            return client.openDataSet(dataset_name);
        }
        catch (Exception e)
        {
            return null;
        }
    }


    /**
     * Builds the metadata set that is handed back to the uploader. The mesh branch needs no
     * client. The other branch opens a client and the dataset, reads the description, adds keys by
     * extension, then closes the dataset and finally the client. Any exception is logged and the
     * keys set before it are still returned, so callers must allow for a partial or even empty
     * set.
     */
    private static Properties collectMetaData(String dataset_name)
    {
        Properties     properties = new Properties();

        try
        {
            // Mesh files carry CRS, bounds and tags that MeshUtils reads directly, without an
            // Orbit client.
            if (MeshUtils.isMeshFile(dataset_name))
            {
                String crs = MeshUtils.getCRS(dataset_name);

                if (crs != null) properties.setProperty("crs",crs);

                CRSSpatialBounds  crs_bounds;

                crs_bounds = MeshUtils.getBounds(dataset_name);

                if (crs_bounds != null)
                {
                    SpatialBounds b = crs_bounds.getBounds();

                    if (b != null)
                    {
                        // Only valid bounds are reprojected, to CRS code 4326 (WGS 84
                        // longitude/latitude). The six extremes are stored in Java's default
                        // double-to-string form.
                        if (b.isValid())
                        {
                            SpatialBounds b_wgs84;

                            crs_bounds = crs_bounds.transformTo("4326");

                            b_wgs84 = crs_bounds.getBounds();

                            properties.setProperty("wgsbounds_minx", "" + b_wgs84.getMinX());
                            properties.setProperty("wgsbounds_miny", "" + b_wgs84.getMinY());
                            properties.setProperty("wgsbounds_minz", "" + b_wgs84.getMinZ());
                            properties.setProperty("wgsbounds_maxx", "" + b_wgs84.getMaxX());
                            properties.setProperty("wgsbounds_maxy", "" + b_wgs84.getMaxY());
                            properties.setProperty("wgsbounds_maxz", "" + b_wgs84.getMaxZ());
                        }
                    }
                }

                String tags = DataSetTags.getTags(dataset_name);

                if (tags != null) properties.setProperty("tags", tags);

            }
            else
            {

                I_OrbitClient          client;

                client = OrbitClientFactory.create();
                // The client has to be open before openDataSet is called through it.
                client.open();

                I_DataSet        dataset;


                dataset = openDataSet(client, dataset_name);

                if (dataset != null)
                {
                    DataSetDescription ds_description;

                    ds_description = dataset.getDataSetDescription();

                    if (ds_description != null)
                    {
                        String   crs = ds_description.getCRS();

                        // Bounds are only reprojected when the description names a CRS, since
                        // CRSSpatialBounds needs a source system. Without a CRS, neither crs nor
                        // wgsbounds keys appear.
                        if (crs != null)
                        {
                            properties.setProperty("crs",crs);

                            SpatialBounds               bounds;

                            bounds = dataset.getBounds();

                            if (bounds!=null)
                            {
                                if (bounds.isValid())
                                {
                                    CRSSpatialBounds    crs_bounds = new CRSSpatialBounds(crs, bounds);

                                    crs_bounds = crs_bounds.transformTo("4326");

                                    SpatialBounds   b = crs_bounds.getBounds();

                                    properties.setProperty("wgsbounds_minx", "" + b.getMinX());
                                    properties.setProperty("wgsbounds_miny", "" + b.getMinY());
                                    properties.setProperty("wgsbounds_minz", "" + b.getMinZ());
                                    properties.setProperty("wgsbounds_maxx", "" + b.getMaxX());
                                    properties.setProperty("wgsbounds_maxy", "" + b.getMaxY());
                                    properties.setProperty("wgsbounds_maxz", "" + b.getMaxZ());
                                }
                            }
                        }

                        String tags = ds_description.getTags();

                        if (tags != null) properties.setProperty("tags", tags);

                        // Custom metadata from the description is merged into the result by
                        // CloudUploadManager.setMetadataProperties.
                        Properties  meta = ds_description.getMetadataProperties().getProperties();

                        CloudUploadManager.setMetadataProperties(meta,properties);
                    }

                    // The extension of the opened dataset selects the type-specific keys below.
                    // The comparisons are exact string matches.
                    String     ext = Files.getExtension(dataset.getDataSetName());

                    if (ext.equals("opc"))
                    {
                        String   pc_name = dataset.getDataSetName();

                        Object[] result = getPointCloudInfo(pc_name);

                        // When the point cloud can't be read, each fixed point cloud key is still
                        // written with an empty, zero or false value, so readers of the set find
                        // the same fixed keys either way.
                        if (result == null)
                        {
                            properties.setProperty("pointcloud_crs_header", "");
                            properties.setProperty("pointcloud_point_count", "" + 0);
                            properties.setProperty("pointcloud_version", "" + 0);
                            properties.setProperty("pointcloud_rgb", "" + false);
                            properties.setProperty("pointcloud_timestamp", "" + false);
                            properties.setProperty("pointcloud_timestamp_min", "");
                            properties.setProperty("pointcloud_timestamp_max", "");
                            properties.setProperty("pointcloud_intensity", "" + false);
                            properties.setProperty("pointcloud_level_count", "" + 0);
                            properties.setProperty("pointcloud_tile_grid_origin_x", "0.0");
                            properties.setProperty("pointcloud_tile_grid_origin_y", "0.0");
                            properties.setProperty("pointcloud_tile_grid_origin_z", "0.0");
                            properties.setProperty("pointcloud_tile_size_x", "0.0");
                            properties.setProperty("pointcloud_tile_size_y", "0.0");
                            properties.setProperty("pointcloud_tile_size_z", "0.0");
                        }
                        else
                        {
                            // A missing CRS header is stored as an empty string rather than the
                            // text null that concatenation would give.
                            if (result[0] == null)
                            {
                                properties.setProperty("pointcloud_crs_header", "");
                            }
                            else
                            {
                                properties.setProperty("pointcloud_crs_header", "" + result[0]);
                            }
                            properties.setProperty("pointcloud_point_count", "" + result[1]);
                            properties.setProperty("pointcloud_version", "" + result[2]);
                            properties.setProperty("pointcloud_rgb", "" + result[3]);

                            // Slot 4 is the GPS time flag. When it is set, the time range is read
                            // from the file, and its first two entries become the min and max
                            // keys.
                            boolean    has_timestamp = (Boolean) result[4];

                            properties.setProperty("pointcloud_timestamp", "" + has_timestamp);

                            if (has_timestamp)
                            {
                                String[] timestamps = StandardAttributes.getPointCloudTimeRange(pc_name);

                                properties.setProperty("pointcloud_timestamp_min",timestamps[0]);
                                properties.setProperty("pointcloud_timestamp_max",timestamps[1]);
                            }
                            else
                            {
                                properties.setProperty("pointcloud_timestamp_min","");
                                properties.setProperty("pointcloud_timestamp_max","");
                            }
       
                            properties.setProperty("pointcloud_intensity", "" + result[5]);
                            // The level statistics from getPointCloudProperties are copied in
                            // last.
                            properties.putAll((Properties) result[6]);
                        }

                        int                     cl_class_number = 0;
                        ClassificationClasses   cls_classes;

                        // Classification counts come from the dataset description. Each class adds
                        // a count key named by its class code, and a repeated code keeps the last
                        // count. The number of classes is written in every case, as 0 when there
                        // is no description.
                        if (ds_description != null)
                        {
                            cls_classes = ds_description.getClassificationClasses();
                            ClassificationClass[]   cl_classes = cls_classes.getClassificationClasses();

                            cl_class_number = cl_classes.length;

                            for (int icls = 0; icls<cl_class_number; icls++)
                            {
                                ClassificationClass cl_class = cl_classes[icls];

                                Integer     class_code = cl_class.getClassCode();
                                String      svalue = "" + cl_class.getPointCount();

                                properties.put("pointcloud_classification_count_" + class_code, svalue);
                            }
                        }

                        properties.put("pointcloud_classification_number",""+cl_class_number);
                    }
                    else
                    if (ext.equals("omi"))
                    {
                        // Pixel size and level count fall back to the helpers' values (1.0 and 0)
                        // when the image can't be read.
                        properties.setProperty("pixelsize", "" + readPixelSize(dataset.getDataSetName()));
                        properties.setProperty("image_count", "" + readImageLevelCount(dataset.getDataSetName()));

                        FileRecord  fd;

                        // The format version is only written when the file record opens.
                        fd = FileRecord.openFile(dataset_name, ext.toUpperCase());

                        if (fd!=null)
                        {
                            properties.setProperty("format_version", "" + fd.getVersion());
                        }
                    }
                    else
                    if (ext.equals("ovf") || ext.equals("ovt") )
                    {
                        properties.setProperty("object_count", "" + dataset.getObjectCount());

                        ModelDefinition[]  model_defs = dataset.getModelDefinitions();

                        long               model_objects_point = 0;
                        long               model_objects_line = 0;
                        long               model_objects_area = 0;

                        // spatial geometry: 0 = point, 1 = line, 2 = area
                        for (ModelDefinition md : model_defs)
                        {
                            // Definitions with geometry codes other than 0, 1 or 2 add to none of
                            // the three totals.
                            if (md.getSpatialGeometry() == 0)
                            {
                                model_objects_point += dataset.getModelObjectCount(md.getId());
                            }

                            if (md.getSpatialGeometry() == 1)
                            {
                                model_objects_line += dataset.getModelObjectCount(md.getId());
                            }

                            if (md.getSpatialGeometry() == 2)
                            {
                                model_objects_area += dataset.getModelObjectCount(md.getId());
                            }
                        }

                        properties.setProperty("object_point_count", "" + model_objects_point);
                        properties.setProperty("object_line_count", "" + model_objects_line);
                        properties.setProperty("object_area_count", "" + model_objects_area);

                        // Only ovf files have a header read for the format version; ovt files get
                        // the object counts alone.
                        if (ext.equals("ovf"))
                        {
                            OVFHeader2     header;

                            header = OVFFile.readHeader(dataset_name);

                            if (header!=null)
                            {
                                properties.setProperty("format_version", "" + header.getVersion());
                            }
                        }
                    }

                    // The dataset is only closed when it was opened; the client is closed in both
                    // cases.
                    client.closeDataSet(dataset_name);
                }

                client.close();
            }
        }
        catch (Exception e)
        {
            Message.printError("CloudUploadReference", e, "Error while get metadata");
        }

        return properties;
    }

    @Override
    public final Properties getResourceMetaData(String dataset_name, Properties properties)
    {
        return collectMetaData(dataset_name);
    }

}
