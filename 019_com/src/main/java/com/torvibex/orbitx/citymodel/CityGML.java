/*
 * Loads CityGML XML files into CityBuilding objects keyed by their gml:id, each holding
 * CityPolygon geometry with optional texture data. importCityModel expands folder wildcards,
 * parses each file into a DOM and walks cityObjectMember/Building elements. For each building it
 * turns lod2 MultiSurface polygons into CityPolygon objects through createPolygon, registering
 * them in a per-file map by polygon id. readTextures then uses that map to attach texture image
 * data and UV coordinates to polygons, so a polygon must be registered before any appearance that
 * targets it is read. Finally every building in the output map gets an index in identifier order.
 */
package com.torvibex.orbitx.citymodel;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.counter.Counter;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * Utilities for loading CityGML files.
 * <p>
 */
public final class CityGML {

    /**
     * Non instantiable class.
     */
    private CityGML() {
    }

    /**
     * Create a polygon.
     */
    private static CityPolygon createPolygon(String memberType, Element polygonElement) {
        // A polygon without a gml:id returns null, and the caller skips it, so every returned
        // polygon can be found by id in the per-file map.
        String polygonId;
        if ((polygonId = XMLDocuments.getAttributeValue(polygonElement, "gml:id", null)) == null) {
            return null;
        }
        CityPolygon polygon = new CityPolygon(memberType, polygonId);
        // Each child element of the Polygon (for example an exterior or interior ring holder)
        // becomes one part: its node name is the part type and its LinearRing id is the part id
        // that texture coordinates later refer to.
        for (Element child : XMLDocuments.getChildren2(polygonElement, null)) {
            String name = XMLDocuments.getNodeName(child);
            Element linearRing = XMLDocuments.getChildElement(child, "LinearRing");
            // addGeometryPart throws a RuntimeException when the posList count is not a multiple
            // of 3, which aborts the whole import.
            polygon.addGeometryPart(
                    XMLDocuments.getAttributeValue(linearRing, "gml:id", null),
                    name,
                    XMLDocuments.getTextValue(XMLDocuments.getChildElement(linearRing, "posList"), null));
        }
        // A polygon with no parts is still returned and registered; only a message is printed.
        if (polygon.parts.size() == 0) {
            Message.print("CityGML", "Polygon '" + polygonId + "' without parts");
        }
        return polygon;
    }

    /**
     * Read the textures for a building "Appearance" part.
     * <p>
     * This method assumes that all the polygons for this building have already
     * been loaded.
     * 
     * @param graphic          The "Appearance" tag.
     * @param fileFolder       The folder containing the texture images.
     * @param counterTextures  The total texture counter.
     * @param cityPolygons     The list of polygons loaded for this city
     * @param counterCoordPage The total texture coordinates counter
     * @param imageSizes       Cache of texture image sizes (null to skip
     *                         loading the image sizes).
     * @param maxTextureSize   The maximum texture size (0=original size).
     * @throws Exception
     */
    private static void readTextures(
            Element graphic,
            String fileFolder,
            Counter counterTextures,
            TreeMap<String, CityPolygon> cityPolygons,
            Counter counterCoordPage,
            TreeMap<String, Dimension> imageSizes,
            int maxTextureSize) throws Exception {
        Element[] surfaceDataMembers;
        Element parameterizedTexture;
        String imageURI;
        // Only surfaceDataMember children holding a ParameterizedTexture with an imageURI are
        // used; other surface data is skipped silently.
        for (int surfaceDataMemberIndex = 0,
                surfaceDataMemberCount = (surfaceDataMembers = XMLDocuments.getChildren2(graphic, "surfaceDataMember")).length;
                surfaceDataMemberIndex < surfaceDataMemberCount; surfaceDataMemberIndex++) {
            Element surfaceDataMember = surfaceDataMembers[surfaceDataMemberIndex];
            if ((parameterizedTexture = XMLDocuments.getChildElement(surfaceDataMember, "ParameterizedTexture")) == null) {
                continue;
            }
            // A texture
            if ((imageURI = XMLDocuments.getChildValue(parameterizedTexture, "imageURI", null)) == null) {
                continue;
            }
            // The texture is counted before its size is checked, so textures later skipped for an
            // unknown or empty size still appear in the reported total.
            counterTextures.next();
            // Read texture size
            String textureFile = null;
            Dimension textureSizeOriginal = null;
            Dimension textureSize = null;
            // When the size cache is null, sizes are not loaded at all: file name and both sizes
            // stay null, but the image id and UVs are still attached to the targets.
            if (imageSizes != null) {
                // imageURI is taken relative to the folder of the GML file being read.
                textureFile = fileFolder + "/" + imageURI;
                // The cache is keyed by full path, so a texture shared by many polygons is
                // measured once per file; a size that could not be read is not stored and is tried
                // again next time.
                if ((textureSizeOriginal = imageSizes.get(textureFile)) == null) {
                    try {
                        Message.print("CityGML", "Getting image size '" + textureFile + "'");
                        if ((textureSizeOriginal = ImageUtil.getImageSize(textureFile)) != null) {
                            imageSizes.put(textureFile, textureSizeOriginal);
                        }
                    } catch (Exception e) {
                        // A failing size read is only logged; the null size then makes the loop
                        // skip this texture.
                        Message.printError("CityGML", e, "Error while getting image size '" + textureFile + "'");
                    }
                }
                // Without a positive width and height the whole texture is dropped, so none of its
                // targets receive any texture data.
                if (textureSizeOriginal == null) {
                    continue;
                }
                if (textureSizeOriginal.width <= 0) {
                    continue;
                }
                if (textureSizeOriginal.height <= 0) {
                    continue;
                }
                textureSize = new Dimension(textureSizeOriginal.width, textureSizeOriginal.height);
                // Downscaling divides the original size by an integer that grows from 2 until both
                // sides fit. Example with a limit of 1024: 3000x1000 gives 1500x500 at scale 2
                // (still too wide), then 1000x333 at scale 3, which fits. Each side is kept at
                // least 1.
                if (maxTextureSize > 0) {
                    int scale = 1;
                    while ((textureSize.width > maxTextureSize) ||
                            (textureSize.height > maxTextureSize)) {
                        scale++;
                        textureSize = new Dimension(
                                Numbers.maxInt(textureSizeOriginal.width / scale, 1),
                                Numbers.maxInt(textureSizeOriginal.height / scale, 1));
                    }
                }
            }
            Element[] targets;
            // One texture may target several polygons; each target carries the polygon reference
            // and that polygon's texture coordinates.
            for (int targetIndex = 0,
                    targetCount = (targets = XMLDocuments.getChildren2(parameterizedTexture, "target")).length;
                    targetIndex < targetCount; targetIndex++) {
                Element target = targets[targetIndex];
                String polygonId;
                // A target without a uri cannot be matched to a polygon, so it is skipped with a
                // warning.
                if ((polygonId = XMLDocuments.getAttributeValue(target, "uri", null)) == null) {
                    // Target without polygon reference
                    Message.printWarning("CityGML", "Image '" + imageURI + "' does not have a polygon uri");
                    continue;
                }
                // The uri is a local reference of the form "#id"; the leading '#' is removed so it
                // matches the gml:id stored in the map.
                if (polygonId.startsWith("#")) {
                    polygonId = polygonId.substring(1);
                }
                CityPolygon polygon;
                // Only polygons already read from this file can be found; for a building's own
                // appearance that means its own polygons and those of earlier buildings in the
                // same file.
                if ((polygon = cityPolygons.get(polygonId)) == null) {
                    Message.printWarning("CityGML", "Failed to find target polygon '" + polygonId + "' for image '" + imageURI + "'");
                    continue;
                }
                // A later texture targeting the same polygon overwrites these fields.
                polygon.textureImageId = imageURI;
                polygon.textureFileName = textureFile;
                polygon.textureImageSizeOriginal = textureSizeOriginal;
                polygon.textureImageSize = textureSize;
                // Texture coordinates
                Element texCoordList = XMLDocuments.getChildElement(target, "TexCoordList");
                // Read the texture coordinates list
                Element[] textureCoordinateses;
                // Each textureCoordinates element holds the UVs of one ring of the target polygon.
                for (int textureCoordinatesIndex = 0,
                        textureCoordinatesCount = (textureCoordinateses = XMLDocuments.getChildren2(texCoordList, "textureCoordinates")).length;
                     textureCoordinatesIndex < textureCoordinatesCount; textureCoordinatesIndex++) {
                    Element textureCoordinates = textureCoordinateses[textureCoordinatesIndex];
                    String ringId = XMLDocuments.getAttributeValue(textureCoordinates, "ring", null);
                    // The ring attribute is also a "#id" reference to the LinearRing id that
                    // createPolygon stored as part id.
                    if (ringId.startsWith("#")) {
                        ringId = ringId.substring(1);
                    }
                    // addTexturePart throws when the ring is not a part of this polygon or the
                    // value count is odd, and only warns and ignores the UVs when the point counts
                    // do not match.
                    polygon.addTexturePart(ringId, XMLDocuments.getTextValue(textureCoordinates, null));
                    // Counted for each textureCoordinates element, including ones addTexturePart
                    // ignored after a count mismatch.
                    counterCoordPage.next();
                }
            }
        }
    }

    /**
     * Import the whole city.
     * 
     * @param fileNames       The list of file names.
     *                        <p>
     *                        Supported patterns are "wildcards" with "/*.gml".
     *                        <p>
     *                        E.g.
     *                        <ul>
     *                        <li>C:/cities/Boston_3dm.gml</li>
     *                        <li>C:/cities/lod1/*.gml</li>
     *                        </ul>
     * @param loadImageSizes  True if image sizes must be loaded to estimate image
     *                        pixel size.
     * @param maxTextureSize  The maximum size of the textures (0 for "original
     *                        size").
     * @param importedBLDS    (OUT) The imported buildings in a tree sorted according
     *                        to their 'id' identifier.
     * @return true.
     */
    public static boolean importCityModel(
            ArrayList<String> fileNames,
            boolean loadImageSizes,
            int maxTextureSize,
            TreeMap<String, CityBuilding> importedBLDS) throws Exception {
        // Build the list of files.
        ArrayList<String> listOfFiles = new ArrayList<>();
        // The requested names are first expanded into a flat list of files so that each file is
        // then read the same way.
        for (int fileIndex = 0; fileIndex < fileNames.size(); fileIndex++) {
            String gmlFileName = fileNames.get(fileIndex);
            if (gmlFileName.endsWith("/*.gml")) {
                String folder = gmlFileName.substring(0, gmlFileName.length() - 6);
                // Folder entries are kept only when they end with ".gml"; names given without the
                // pattern are added unchecked.
                for (String fileName : FileSystem.listFiles(folder)) {
                    if (fileName.endsWith(".gml")) {
                        listOfFiles.add(fileName);
                    }
                }
            } else {
                listOfFiles.add(gmlFileName);
            }
        }

        // Read the vector data sources.
        for (int fileIndex = 0; fileIndex < listOfFiles.size(); fileIndex++) {
            // Each file is processed fully, buildings then top-level textures, before the next one
            // is read.
            String fileName = listOfFiles.get(fileIndex);
            Message.print("CityGML", "Reading city GML file " + (fileIndex) + " '" + fileName + "'");
            // The file's parent folder is the base for relative texture image paths.
            String folder = FileSystem.getParentFile(fileName);
            byte[] fileBytes = FileSystem.readFile(fileName);
            // The whole file is read into memory and parsed into a DOM before any element is
            // processed.
            Element rootElement = XMLDocuments.getDocumentElement(XMLDocuments.readDocument(new ByteArrayInputStream(fileBytes, 0, fileBytes.length)));
            Message.print("CityGML", "Read city GML file");

            // Cache of texture image sizes (only used when image sizes must be loaded)
            TreeMap<String, Dimension> imageSizes = new TreeMap<>();
            // A null cache tells readTextures not to load image sizes. The cache is rebuilt for
            // each file, so images shared by several files are measured once per file.
            if (!loadImageSizes) {
                imageSizes = null;
            }

            // Global list of polygons used to associate polygon textures with polygons.
            TreeMap<String, CityPolygon> cityPolygons = new TreeMap<>();

            // Temporary work and result area.
            ArrayList<CityBuilding> building_temp_list = new ArrayList<>(10000);
            // Scratch list reused for every boundedBy element; it is cleared before each use.
            ArrayList<Element> building_temp_polygon_nodes = new ArrayList<>();

            // Loading data...
            Counter counterBuildings = new Counter(0, 1);
            // All these counters are reset for each file, so the reported figures are per file,
            // except the totals taken from importedBLDS.
            Counter counterSurfaces = new Counter(0, 1);
            Counter counterPolygons = new Counter(0, 1);
            Counter counterParts = new Counter(0, 1);
            Counter counterTextures = new Counter(0, 1);
            Counter counterCoordPage = new Counter(0, 1);

            // Read the buildings:
            Message.print("CityGML", "Processing geometry elements");
            Element[] cityObjectMembers;
            // Buildings are looked for only as direct Building children of top-level
            // cityObjectMember elements.
            for (int cityObjectMemberIndex = 0,
                    cityObjectMemberCount = (cityObjectMembers = XMLDocuments.getChildren2(rootElement, "cityObjectMember")).length;
                    cityObjectMemberIndex < cityObjectMemberCount; cityObjectMemberIndex++) {
                Element cityObjectMember = cityObjectMembers[cityObjectMemberIndex];
                Element[] buildings;
                for (int buildingIndex = 0,
                        buildingCount = (buildings = XMLDocuments.getChildren2(cityObjectMember, "Building")).length;
                        buildingIndex < buildingCount; buildingIndex++) {
                    Element building = buildings[buildingIndex];
                    String id;
                    // A building without gml:id cannot be keyed in the output map and is skipped
                    // with all of its content.
                    if ((id = XMLDocuments.getAttributeValue(building, "gml:id", null)) == null) {
                        Message.print("CityGML", "Building element without 'id' attribute");
                        continue;
                    }
                    // The first building read with a given id wins, across all files and any
                    // entries already in the map; later duplicates are skipped entirely, including
                    // their geometry.
                    if (importedBLDS.get(id) != null) {
                        Message.print("CityGML", "Duplicate building identifier '" + id + "'");
                        continue;
                    }
                    String name = XMLDocuments.getChildValue(building, "gml:name", null);
                    CityBuilding addBld = new CityBuilding(id, name);
                    // The building is stored before its polygons are read; its polygon list is
                    // filled in place below.
                    importedBLDS.put(id, addBld);
                    building_temp_list.add(addBld);
                    counterBuildings.next();
                    // Progress is reported every 100 buildings of the current file.
                    if (counterBuildings.get() % 100 == 0) {
                        Message.print("CityGML", "Processing building " + fileIndex + "/" + counterBuildings.get() + " (" + importedBLDS.size() + " total)");
                    }

                    // Process all the 'boundedBy' children.
                    // This section loads the geometric elements of the building
                    Element[] boundedBys;
                    // Each boundedBy element is one surface of the building whose polygons are
                    // read.
                    for (int boundedByIndex = 0,
                            boundedByCount = (boundedBys = XMLDocuments.getChildren2(building, "boundedBy")).length;
                            boundedByIndex < boundedByCount; boundedByIndex++) {
                        Element boundedBy = boundedBys[boundedByIndex];
                        // Counted before the lod2 check, so surfaces without lod2 geometry are
                        // still included in the surface count.
                        counterSurfaces.next();
                        Element childElement = XMLDocuments.getChildren2(boundedBy, null)[0];
                        // The node name of the surface element becomes the memberType of all
                        // polygons read from it.
                        String memberType = XMLDocuments.getNodeName(childElement);
                        // Find the "MultiSurface" tag.
                        Element lod2MultiSurface;
                        Element multiSurface;
                        // Only lod2MultiSurface/MultiSurface geometry is read; any other form of
                        // surface geometry makes the surface be skipped.
                        if ((multiSurface = XMLDocuments.getChildElement(
                                lod2MultiSurface = XMLDocuments.getChildElement(childElement, "lod2MultiSurface"),
                                "MultiSurface")) == null) {
                            continue;
                        }
                        building_temp_polygon_nodes.clear();
                        // Read all polygons
                        Element[] surfaceMembers;
                        // Polygons are taken directly under surfaceMember or one level inside a
                        // CompositeSurface; both are checked, so one surfaceMember may contribute
                        // both kinds.
                        for (int surfaceMemberIndex = 0,
                                surfaceMemberCount = (surfaceMembers = XMLDocuments.getChildren2(multiSurface, "surfaceMember")).length;
                                surfaceMemberIndex < surfaceMemberCount; surfaceMemberIndex++) {
                            Element surfaceMember = surfaceMembers[surfaceMemberIndex];
                            Element polygon;
                            if ((polygon = XMLDocuments.getChildElement(surfaceMember, "Polygon")) != null) {
                                building_temp_polygon_nodes.add(polygon);
                            }
                            Element compositeSurface;
                            if ((compositeSurface = XMLDocuments.getChildElement(surfaceMember, "CompositeSurface")) != null) {
                                Element[] compoSurfaceMembers;
                                for (int compoSurfaceMemberIndex = 0,
                                        compoSurfaceMemberCount = (compoSurfaceMembers = XMLDocuments.getChildren2(compositeSurface, "surfaceMember")).length;
                                        compoSurfaceMemberIndex < compoSurfaceMemberCount; compoSurfaceMemberIndex++) {
                                    Element compoSurfaceMember = compoSurfaceMembers[compoSurfaceMemberIndex];
                                    if ((polygon = XMLDocuments.getChildElement(compoSurfaceMember, "Polygon")) != null) {
                                        building_temp_polygon_nodes.add(polygon);
                                    }
                                }
                            }
                        }

                        // Polygon elements become CityPolygon objects only after all of this
                        // surface's polygon elements are collected.
                        for (Element polygonNode : building_temp_polygon_nodes) {
                            CityPolygon cityPolygon;
                            if ((cityPolygon = createPolygon(memberType, polygonNode)) == null) {
                                continue;
                            }
                            addBld.polygons.add(cityPolygon);
                            // A repeated polygon id replaces the earlier entry in the map, so
                            // textures then reach only the last one, while both stay in their
                            // buildings.
                            cityPolygons.put(cityPolygon.polygonId, cityPolygon);
                            counterPolygons.next();
                            // Part totals feed the "extra parts" report: 10 polygons with 13 parts
                            // report 3 extra parts, such as interior rings.
                            counterParts.add(cityPolygon.parts.size());
                        }
                    }
                    // Process all the 'appearance' children.
                    // => Find the texture images.
                    // => Find the ParameterizedTexture
                    Element[] appearances;
                    // Appearances are read after all boundedBy elements, so the building's own
                    // polygons are already in the map when textures are matched.
                    for (int appearanceIndex = 0,
                            appearanceCount = (appearances = XMLDocuments.getChildren2(building, "appearance")).length;
                            appearanceIndex < appearanceCount; appearanceIndex++) {
                        Element appearance = appearances[appearanceIndex];
                        Element graphic = XMLDocuments.getChildElement(appearance, "Appearance");
                        if (graphic != null) {
                            // Read the textures
                            readTextures(graphic, folder, counterTextures, cityPolygons, counterCoordPage, imageSizes, maxTextureSize);
                        }
                    }
                }
            }

            // Trim the cityBuildings polygons.
            for (CityBuilding building : building_temp_list) {
                // Trimming runs after textures are read, once no more parts are added to the
                // file's buildings.
                building.trim();
            }

            Message.print("CityGML", "Read source file " + fileIndex);
            Message.print("CityGML", "Found " + counterBuildings.get() + " buildings (" + importedBLDS.size() + " total)");
            Message.print("CityGML", "Found " + counterSurfaces.get() + " surfaces");
            Message.print("CityGML", "Found " + counterPolygons.get() + " polygons");
            // Extra parts are parts beyond one per polygon.
            Message.print("CityGML", "Found " + counterParts.get() + " parts (" + (counterParts.get() - counterPolygons.get()) + " extra parts)");

            // Process texture elements outside any building
            Message.print("CityGML", "Processing texture elements");
            // Top-level textures are read after every building of the file, so they can target any
            // polygon in the file; only the first appearanceMember is read.
            Element appearanceMember = XMLDocuments.getChildElement(rootElement, "appearanceMember");
            Element appearance = XMLDocuments.getChildElement(appearanceMember, "Appearance");
            if (appearance != null) {
                readTextures(appearance, folder, counterTextures, cityPolygons, counterCoordPage, imageSizes, maxTextureSize);
            }
            // The texture totals include both per-building and top-level textures of this file.
            Message.print("CityGML", "Found " + counterTextures.get() + " texture images");
            Message.print("CityGML", "Found " + counterCoordPage.get() + " texture parts");
        }

        // Final totals cover all files and any buildings already present in the map.
        Message.print("CityGML", "Read " + listOfFiles.size() + " city GML files");
        Message.print("CityGML", "Found " + importedBLDS.size() + " buildings");

        // Build the building indexes
        int index = 0;
        // Values come in ascending id order, so indexes run 0..n-1 by id over every building in
        // the map, including ones present before the call.
        for ( CityBuilding building : importedBLDS.values()) {
            building.index = index++;

        }

        // The method always returns true; failures surface as exceptions instead.
        return true;
    }

}
