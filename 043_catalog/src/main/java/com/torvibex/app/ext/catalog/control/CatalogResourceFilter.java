package com.torvibex.app.ext.catalog.control;

import com.torvibex.app.ext.catalog.resources.model.ResourceData;
import com.torvibex.app.ext.catalog.tabs.ReferenceTab;
import com.torvibex.mapping3d.session.upload.filter.FileFilter;
import com.torvibex.mapping3d.session.upload.filter.FilterAllItem;
import com.torvibex.mapping3d.session.upload.filter.FilterSingleFile;
import com.torvibex.mapping3d.session.upload.filter.ResourceFilter;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * Stateless helpers for catalog resources. Formats are passed without their leading dot (for
 * example "shp") and are compared against "." + format. Matching is case-sensitive everywhere
 * except canAddToCatalog.
 */
public final class CatalogResourceFilter {

    /**
     * Extensions accepted by canAddToCatalog when it is not limited to 3D models. This list
     * includes ".ocr", which getTypeFromFormat maps to no type.
     */
    private static final String[] FORMAT_EXTENSIONS = {
        ".ovf",".ovt",".oxf",".ovs",".shp",".gpx",".dwg",".dxf",".dgn",".kml",".kmz",".odb",".owfs",".opc",
        ".3dtiles",".w3sm",".obj",".gltf",".glb",".omi",
        ".adf",".dem",".ers",".flt",".hgt",".img",".rst",".oif",".bmp",".gif",".jpg",".png",".sid",".ecw",".jp2",".tif",".tiff",".otm",".owms",".owmts",".ocr",
    };

    /** Use static methods */
    private CatalogResourceFilter() {}

    /**
     * Get the icon of an object
     * @param spatialType Spatial type of the object
     * @return_value The icon
     */
    public static ImageIcon getObjectSpatialTypeIcon(String spatialType) {
        if(spatialType==null) {
            return null;
        }
        // Names must match exactly: "point" or null gets no icon, and the method returns null.
        if(spatialType.equals("POINT")) {
            return Resources.getImageIcon("DSItem-Type-Point.gif");
        } else if(spatialType.equals("LINE")) {
            return Resources.getImageIcon("DSItem-Type-Line.gif");
        } else if(spatialType.equals("AREA")) {
            return Resources.getImageIcon("DSItem-Type-Area.gif");
        } else if(spatialType.equals("IMAGE")) {
            return Resources.getImageIcon("DSItem-Type-Raster.gif");
        }
        return null;
    }

    /**
     * Get the icon based on the resource type
     * @param type The type
     * @return_value The icon
     */
    public static ImageIcon getResourceIcon(String type) {
        ImageIcon icon = null;
        // Both a null type and an unrecognised type fall back to the undefined icon.
        if(type==null) {
            return Resources.getImageIcon("DSItem-Type-Undefined.gif");
        } else if(type.equals("vector")) {
            icon = Resources.getImageIcon("DSItem-Type-Hybrid.gif");
        } else if(type.equals("pointcloud")) {
            icon = Resources.getImageIcon("DSItem-Type-PointCloud.gif");
        } else if(type.equals("mesh")) {
            icon = Resources.getImageIcon("DSItem-Type-Mesh.png");
        } else if(type.equals("image")) {
            icon = Resources.getImageIcon("DSItem-Type-Image.gif");
        }
        if(icon!=null) {
            return icon;
        } else {
            return Resources.getImageIcon("DSItem-Type-Undefined.gif");
        }
    }

    /**
     * Test if the resource can be add to the catalog
     * @param only3DModels True if add only 3DModels
     * @param format The format of a resource
     * @return_value True if the resource can be added in the catalog
     */
    public static boolean canAddToCatalog(boolean only3DModels, String format) {
        // A null format is never addable.
        if(format==null) {
            return false;
        }
        String[] extensions = FORMAT_EXTENSIONS;
        // These are the point-cloud and mesh extensions, the same set that getTypeFromFormat
        // classes as "pointcloud" or "mesh".
        if(only3DModels) {
            extensions = new String[] {".opc",".3dtiles",".w3sm",".obj",".gltf",".glb"};
        }
        for(int i=0; i<extensions.length; i++) {
            // The comparison ignores case, so "SHP" is accepted here even though
            // getTypeFromFormat("SHP") returns null.
            if(extensions[i].equalsIgnoreCase("."+format)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test if the resource can be add to the current resource list
     * @param only3DModels True if add only 3DModels
     * @param resource The resource to add
     * @return_value True if the resource can be added in the resource list
     */
    public static boolean canAddResourceToTheList(boolean only3DModels, ResourceData resource) {
        // Without the 3D filter, every resource is accepted, even one with no type.
        if(!only3DModels) {
            return true;
        } else {
            // With the 3D filter, only the "pointcloud" and "mesh" types pass. Any other type, or
            // a missing one, is rejected.
            String type = resource.getType();
            if(type==null) {
                return false;
            } else if(type.equals("pointcloud")) {
                return true;
            } else if(type.equals("mesh")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Get the resource type from a format
     * @param format The file format
     * @return_value The resource type
     */
    public static String getTypeFromFormat(String format) {
        // Both null and unknown formats return null.
        if(format==null) {
            return null;
        }
        String[] vectors = {".ovf",".ovt",".oxf",".ovs",".shp",".gpx",".dwg",".dxf",".dgn",".kml",".kmz",".odb",".owfs"};
        // Each loop bound is a literal (13, 1, 5, 21) that must equal its array's length. An
        // extension added to an array without raising the bound is never matched.
        for(int i=0; i< 13; i++) {
            if(vectors[i].equals("."+format)) {
                return "vector";
            }
        }
        String[] pointclouds = {".opc"};
        for(int i=0; i<1; i++) {
            if(pointclouds[i].equals("."+format)) {
                return "pointcloud";
            }
        }
        String[] meshes = {".3dtiles",".w3sm",".obj",".gltf",".glb"};
        for(int i=0; i< 5; i++) {
            if(meshes[i].equals("."+format)) {
                return "mesh";
            }
        }
        // ".omi" is classed as "image" here, although canAddToCatalog does not offer it for
        // 3D-only catalogs.
        String[] images = {".omi",".adf",".dem",".ers",".flt",".hgt",".img",".rst",".oif",".bmp",".gif",".jpg",".png",".sid",".ecw",".jp2",".tif",".tiff",".otm",".owms",".owmts"};
        for(int i=0; i< 21; i++) {
            if(images[i].equals("."+format)) {
                return "image";
            }
        }
        return null;
    }

    /**
     * Test if a resource can be displayed depending on the tab selected
     * @param tab The tab selected
     * @param resource The resources
     * @return_value True if the resource can be displayed in this tab
    */
    public static boolean canShowResourceInTab(ReferenceTab tab, ResourceData resource) {
        // The type is read before the tab check, so resource must be non-null even when "all" is
        // selected.
        String type = resource.getType();
        // The "all" tab shows everything, including resources whose type is null.
        if(tab.isAllSelected()) {
            return true;
        } else if(type==null) {
            return false;
        }

        // Only the first selected category is tested, in this order. If no category is selected,
        // the resource is hidden.
        if(tab.isVectorSelected()) {
            return type.equals("vector");
        } else if(tab.isPointCloudSelected()) {
            return type.equals("pointcloud");
        } else if(tab.isMeshSelected()) {
            return type.equals("mesh");
        } else if(tab.isImageRasterSelected()) {
            return type.equals("image");
        } else {
            return false;
        }
    }

    /**
     * Test if the resource is a 3D model or a mesh
     * @param resource The resource to test
     * @return_value True if the resource is a 3D model or a mesh
     */
    public static boolean is3DModelOrMesh(ResourceData resource) {
        // This decides by format, not by type. Point clouds (".opc") therefore return false,
        // although canAddResourceToTheList accepts them.
        String format = resource.getFormat();
        if(format==null) {
            return false;
        }
        String[] meshes = {".3dtiles",".w3sm",".obj",".gltf",".glb"};
        for(int i=0; i< 5; i++) {
            if(meshes[i].equals("."+format)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test if the property of the resource can be displayed in the Details panel
     * @param property The property of the resource
     * @return_value True if the property can be displayed in the Details panel
     */
    public static boolean canShowPropertyInDetailsPanel(String property) {
        // This is a whitelist: a property is shown only when it reaches a true branch. The
        // explicit false branches behave the same as falling through to the end.
        if(property==null) {
            return false;
        }

        if(property.equals("content_type")) {
            return true;
        } else if(property.equals("resource_created_by")) {
            return false;
        } else if(property.equals("resource_last_updated_by")) {
            return false;
        } else if(property.equals("collection_job")) {
            return false;
        } else if(property.equals("collection_comment")) {
            return false;
        } else if(property.equals("copyright")) {
            return false;
        } else if(property.equals("copyright_url")) {
            return false;
        } else if(property.equals("collection_start")) {
            return false;
        } else if(property.equals("collection_stop")) {
            return false;
        } else if(property.equals("collection_vehicle")) {
            return false;
        } else if(property.equals("collection_system")) {
            return false;
        } else if(property.equals("collection_driver")) {
            return false;
        } else if(property.equals("collection_operator")) {
            return false;
        } else if(property.equals("crs")) {
            return true;
        } else if(property.equals("tags")) {
            return true;
        } else if(property.equals("wgsbounds_minx")) {
            return false;
        } else if(property.equals("wgsbounds_miny")) {
            return false;
        } else if(property.equals("wgsbounds_minz")) {
            return false;
        } else if(property.equals("wgsbounds_maxx")) {
            return false;
        } else if(property.equals("wgsbounds_maxy")) {
            return false;
        } else if(property.equals("wgsbounds_maxz")) {
            return false;
        }
        else if(property.equals("format_version")) {
            return true;
        }
        else if(property.equals("thumbnail")) {
            return false;
        } else if(property.equals("metadata_url")) {
            return false;
        } else if(property.equals("provider_url")) {
            return false;
        } else if(property.equals("version")) {
            return false;
        } else if(property.equals("camera_height")) {
            return false;
        }
        //Trajectory Properties
        else if(property.equals("trajectory_crs")) {
            return false;
        } else if(property.equals("trajectory_length")) {
            return false;
        } else if(property.equals("trajectory_timestamp")) {
            return false;
        }
        //Point cloud Properties
        else if(property.equals("pointcloud_crs")) {
            return true;
        } else if(property.equals("pointcloud_crs_header")) {
            return true;
        } else if(property.equals("pointcloud_version")) {
            return true;
        } else if(property.equals("pointcloud_point_count")) {
            return true;
        } else if(property.equals("pointcloud_intensity")) {
            return true;
        } else if(property.equals("pointcloud_rgb")) {
            return true;
        } else if(property.equals("pointcloud_timestamp")) {
            return true;
        } else if(property.equals("pointcloud_timestamp_min")) {
            return true;
        } else if(property.equals("pointcloud_timestamp_max")) {
            return true;
        } else if(property.equals("pointcloud_level_count")) {
            return true;
        } else if(property.equals("pointcloud_tile_grid_origin_x")) {
            return true;
        } else if(property.equals("pointcloud_tile_grid_origin_y")) {
            return true;
        } else if(property.equals("pointcloud_tile_grid_origin_z")) {
            return true;
        } else if(property.equals("pointcloud_tile_size_x")) {
            return true;
        } else if(property.equals("pointcloud_tile_size_y")) {
            return true;
        } else if(property.equals("pointcloud_tile_size_z")) {
            return true;
        } else if(property.startsWith("pointcloud_level_number_")) {
            return true;
        } else if(property.equals("pointcloud_classification_number")) {
            return true;
        } else if(property.startsWith("pointcloud_classification_count_")) {
            return true;
        }
        //Panorama Properties
        else if(property.equals("panorama_crs")) {
            return false;
        } else if(property.equals("panorama_position_count")) {
            return false;
        } else if(property.equals("panorama_timestamp")) {
            return false;
        }
        //Planar Properties
        else if(property.equals("planar_crs")) {
            return false;
        } else if(property.equals("planar_position_count")) {
            return false;
        } else if(property.equals("planar_timestamp")) {
            return false;
        }
        //DTM Properties
        else if(property.equals("dtm_available")) {
            return false;
        } else if(property.equals("dtm_crs")) {
            return false;
        }
        //Footprint Properties
        else if(property.equals("footprints_available")) {
            return false;
        } else if(property.equals("footprints_count")) {
            return false;
        } else if(property.equals("footprints_crs")) {
            return false;
        }
        //Orthos Properties
        else if(property.equals("ortho_available")) {
            return false;
        } else if(property.equals("ortho_crs")) {
            return false;
        }
        //Mesh Properties
        else if(property.equals("mesh_available")) {
            return false;
        } else if(property.equals("mesh_crs")) {
            return false;
        }
        //Image Count Properties
        else if(property.equals("_image_count")) {
            return false;
        }
        //Object Properties
        else if(property.equals("object_count")) {
            return true;
        } else if(property.equals("object_point_count")) {
            return true;
        } else if(property.equals("object_line_count")) {
            return true;
        } else if(property.equals("object_area_count")) {
            return true;
        } else if(property.equals("object_spatial_type")) {
            return true;
        }
        //Image Properties
        else if(property.equals("pixelsize")) {
            return true;
        } else if(property.equals("image_count")) {
            return true;
        }

        else if(property.equals("type")) {
            return true;
        } else if(property.equals("files")) {
            return true;
        } else if(property.equals("volume_size")) {
            return true;
        } else if(property.equals("can_be_upload")) {
            return false;
        } else if(property.equals("check_date")) {
            return false;
        } else if(property.equals("check_reason")) {
            return false;
        } else if(property.equals("data_control")) {
            return false;
        }

        // Unlisted properties, and null, stay hidden.
        return false;
    }

    /**
     * Get the type of optimization depending on the type of the resource
     * @param resource The resource
     * @return_value The optimization type
     */
    public static String getTypeToOptimize(ResourceData resource) {
        // A null format becomes ".null" in the comparisons below, matches nothing, and yields
        // null.
        String format = resource.getFormat();

        //Vector
        if(Start.isSimplifiedApplication()==false) {
            String[] vectors = {".oxf",".ovs",".shp",".gpx",".dwg",".dxf",".dgn",".kml",".kmz",".odb"};
            for(int i=0; i<10; i++) {
                if(vectors[i].equals("."+format)) {
                    return "vector";
                }
            }
        }

        //Point Cloud
        String[] pointClouds = {".opc"};
        for(int i=0; i<1; i++) {
            if(pointClouds[i].equals("."+format)) {
                return "pointcloud";
            }
        }
        
        // Image
        if(Start.isSimplifiedApplication()==false) {
            String[] images = {".oif",".bmp",".gif",".jpg",".png",".sid",".ecw",".jp2",".tif",".tiff",".owms",".owmts"};
            for(int i=0; i<12; i++) {
                if(images[i].equals("."+format)) {
                    return "image";
                }
            }
            
      }

      return null;
    }

    /**
     * Get the resource type to convert to, based on the origin resource format
     * @param resource The resource
     * @return_value The resource type to create
     */
    public static String getTypeToConvert(ResourceData resource) {
        String format = resource.getFormat();
        // Only ".ocr" converts, and it converts to "vector". A null format gives ".null" and
        // returns null.
        String[] collections = {".ocr"};
        if(collections[0].equals("."+format)) {
          return "vector";
        } else {
            return null;
        }
    }

    /**
     * Create a file filter that only contain the file passed in argument with some extensions.
     * This method does not search the files, it uses the extension of the file.
     * Return null if the file type is not supported.
     * @param resourcePath The path of the file
     * @return_value The file filter for a given file
     */
    public static FileFilter createResourceFilter(String resourcePath) {
        // Subdirectories are not scanned. Only explicitly named files are added: the resource
        // itself plus the .olg, .ord and .osl files with the same base name, whatever the format.
        FileFilter filter = new FileFilter();
        filter.setScanSubDirectories(false);
        filter.addFilter(new FilterAllItem(false));
        filter.addFilter(new FilterSingleFile(resourcePath, true));
        filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "olg"), true));
        filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "ord"), true));
        filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "osl"), true));

        // endsWith is case-sensitive, so "ROADS.SHP" falls to the final else and returns null.
        if(resourcePath.endsWith(".shp")) {
            // A shapefile also needs its .shx, .dbf and .cpg companions.
            filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "shx"), true));
            filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "dbf"), true));
            filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "cpg"), true));
            return filter;
        } else if(resourcePath.endsWith(".odb")) {
            return filter;
        } else if(resourcePath.endsWith(".owms")) {
            return filter;
        } else if(resourcePath.endsWith(".owmts")) {
            return filter;
        } else if(resourcePath.endsWith(".oif")) {
            return filter;
        } else if(resourcePath.endsWith(".ovs")) {
            return filter;
        } else if(resourcePath.endsWith(".oxf")) {
            return filter;
        } else if(resourcePath.endsWith(".ecw")) {
            return filter;
        } else if(resourcePath.endsWith(".bmp")) {
            // Rasters add their world-file companion, for example "a.jpg" also takes "a.jgw".
            filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "bpw"), true));
            return filter;
        } else if(resourcePath.endsWith(".gif")) {
            filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "gfw"), true));
            return filter;
        } else if(resourcePath.endsWith(".jpg")) {
            filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "jgw"), true));
            return filter;
        }else if(resourcePath.endsWith(".png")) {
            filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "pgw"), true));
            return filter;
        } else if(resourcePath.endsWith(".sid")) {
            filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "sdw"), true));
            return filter;
        } else if(resourcePath.endsWith(".tif") || resourcePath.endsWith(".tiff")) {
            filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(resourcePath, "tfw"), true));
            return filter;
        } else if(resourcePath.endsWith(".jp2")) {
          return filter;
        } else if(resourcePath.endsWith(".gpx")) {
          return filter;
        }else if(resourcePath.endsWith(".dwg") || resourcePath.endsWith(".dxf") || resourcePath.endsWith(".dgn")) {
              return filter;
        }else if(resourcePath.endsWith(".kml") || resourcePath.endsWith(".kmz")) {
              return filter;
        } else if(resourcePath.endsWith(".obj")) {
            return filter;
        } else if(resourcePath.endsWith(".adf")) {
            return filter;
        } else if(resourcePath.endsWith(".dem")) {
            return filter;
        } else if(resourcePath.endsWith(".ers")) {
            return filter;
        } else if(resourcePath.endsWith(".flt")) {
            return filter;
        } else if(resourcePath.endsWith(".hgt")) {
            return filter;
        } else if(resourcePath.endsWith(".img")) {
            return filter;
        }  else if(resourcePath.endsWith(".rst")) {
            return filter;
        } else {
            return null;
        }
    }

    /**
     * Build the path of a file relative to the folder of the resource file.
     * The folder of the resource file is removed from the folder of the tested file
     * and the file name is appended.
     * @param resourceFile The resource file
     * @param testFile The file to test
     * @param fileName The name of the file
     * @return_value The path of fileName in relation with resourceFile
     */
    private static String relativePath(File resourceFile, File testFile, String fileName) {
        // The resource folder plus a backslash is removed from the tested file's folder, and "/"
        // joins the result with the name. For example, "C:\data" and "C:\data\roads" with "r.shp"
        // give "roads/r.shp".
        String resourcePath = resourceFile.getParent();
        String testPath = testFile.getParent();
        if(testPath.equals(resourcePath)) {
            return fileName;
        }
        String path = testPath.replace(resourcePath+"\\", "");
        return path+"/"+fileName;
    }

    /**
     * Create a list of file to copy and overwrite in a OCR folder
     * @param resources The resources of the OCR
     * @param ocrFile The OCR file that will be overwrite
     * @return_value The liste of files to copy into the OCR
     */
    public static ArrayList<String> getOCRFilterList(ResourceList resources, File ocrFile) {
        ArrayList<String> filterList = new ArrayList<String>();
        // The OCR's own file and its .olg and .ord companions are added exactly as filterFiles
        // returns them. Files of referenced resources are made relative to the OCR folder instead.
        String ocrPath = ocrFile.getAbsolutePath();

        //File of a resource
        FileFilter filter = new FileFilter();
        filter.setScanSubDirectories(false);
        filter.addFilter(new FilterAllItem(false));
        filter.addFilter(new FilterSingleFile(ocrPath, true));
        filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(ocrPath, "olg"), true));
        filter.addFilter(new FilterSingleFile(FileSystem.replaceExtension(ocrPath, "ord"), true));
        ArrayList<String> filterResourcesFiles = filter.filterFiles(ocrFile.getParent());
        for(int i=0; i<filterResourcesFiles.size(); i++) {
            filterList.add(filterResourcesFiles.get(i));
        }

        //File of all referenced resources
        for(int i=0; i<resources.count(); i++) {
            Resource resource = resources.get(i);
            String resourcePath = resource.getDataSetName();
            File resourceFile = new File(resourcePath);
            // ResourceFilter's default filter takes priority. The catalog filter is only used when
            // the default filter returns null. A resource matched by neither contributes no files.
            filter = ResourceFilter.createDefaultFilter(resourceFile.getAbsolutePath());
            if(filter!=null) {
                ArrayList<String> files = filter.filterFiles(resourceFile.getParent());
                for(int j=0; j<files.size(); j++) {
                    filterList.add(relativePath(ocrFile, resourceFile, files.get(j)));
                }
            } else {
                filter = createResourceFilter(resourceFile.getAbsolutePath());
                if(filter!=null) {
                    ArrayList<String> files = filter.filterFiles(resourceFile.getParent());
                    for(int j=0; j<files.size(); j++) {
                        filterList.add(relativePath(ocrFile, resourceFile, files.get(j)));
                    }
                }
            }
        }
        return filterList;
    }
}
