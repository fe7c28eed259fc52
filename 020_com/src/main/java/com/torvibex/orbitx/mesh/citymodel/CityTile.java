/*
 * Builds a quadtree of city buildings, writes each tile's content as glTF and describes the tree
 * as a 3D Tiles tileset JSON. split is called on the root first. It keeps dividing buildings at
 * the median of their 2D centers until a tile's total texture pixels fit a limit. Tiles that gain
 * children become overview tiles, and the rest stay texture tiles. save then walks the tree
 * children-first, so each overview tile can gather the content files its descendants just wrote.
 * write finally puts the tree's boxes, error values and content paths into the tileset file, next
 * to an empty .3dtiles file and an .ini of visibility distances.
 */
package com.torvibex.orbitx.mesh.citymodel;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.citymodel.CityBuilding;
import com.torvibex.orbitx.citymodel.CityPolygon;
import com.torvibex.orbitx.gltf.GLTFWriter;
import com.torvibex.orbitx.mesh.overview.OverviewModel;
import com.torvibex.orbitx.mesh.textureset.TextureSet;
import com.torvibex.orbitx.mesh.textureset.TextureSetGLTF;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;

/**
 * A tile keeps the building list it is given rather than a copy, and split clears that list once
 * children exist.
 */
final class CityTile {
    private int depth;
    private String path;
    /**
     * Union of the buildings' bounds at construction; it is kept after split empties the building
     * list, so writeNode can still emit the tile's box.
     */
    private SpatialBounds bounds;
    private ArrayList<CityBuilding> buildings;
    private ArrayList<CityTile> children;
    /**
     * Set only by split: 3 while the tile is a leaf, 1 once it has children; a tile that is never
     * split stays 0 and save writes nothing for it.
     */
    private int tileType; // 0:Undefined, 1:Overview, 3:Texture
    /**
     * Set only after this tile's glTF is written; it stays null when saving is skipped or fails,
     * so collectTextureSets leaves such tiles out.
     */
    private String contentUrl;

    CityTile(int depth, String path, ArrayList<CityBuilding> buildings) {
        this.depth = depth;
        this.path = path;
        this.buildings = buildings;
        this.children = new ArrayList<>();
        this.bounds = new SpatialBounds();
        for(CityBuilding building: buildings) {
            bounds.add(building.getBounds());
        }
        this.tileType = 0;
    }

    /**
     * Returns the upper median of the x values and, separately, of the y values, or null for an
     * empty list. Example: x values 4,1,3,2 sort to 1,2,3,4 and index 4/2=2 picks 3; y values
     * 5,5,7,9 pick 7, giving (3,7), which need not be an input point.
     */
    private static Coord2dDouble medianCenter(ArrayList<Coord2dDouble> points) {
        if(points.size() <= 0) {
            return null;
        }
        ArrayList<Double> cx = new ArrayList<>();
        for(Coord2dDouble point: points) {
            cx.add(point.getX());
        }
        Collections.sort(cx);
        double medianX = cx.get(cx.size()/2);
        ArrayList<Double> cy = new ArrayList<>();
        for(Coord2dDouble point: points) {
            cy.add(point.getY());
        }
        Collections.sort(cy);
        double medianY = cy.get(cy.size()/2);
        return new Coord2dDouble(medianX, medianY);
    }

    final void split(double maxMpix) {
        // The tile is marked as a texture leaf up front, so every early return below leaves a leaf
        // that save can write.
        tileType = 3;
        Message.print("CityTile", "Splitting "+buildings.size()+" buildings at '"+path+"' (depth "+depth+")");
        children.clear();
        if(buildings.size() <= 1) {
            Message.print("CityTile", "Nothing to split");
            return;
        }
        // Find whether splitting is neccesary
        double totalMpix = 0.0;
        // Sums pixels in units of 1024*1024; e.g. three buildings of 1048576 pixels give 3.0,
        // which with maxMpix 2.0 forces a split.
        for(CityBuilding building: buildings) {
            totalMpix += building.getPixelCount()/1024.0/1024.0;
        }
        if(totalMpix <= maxMpix) {
            Message.print("CityTile", "Total building mpix "+totalMpix+" does not exceed max "+maxMpix);
            return;
        }
        // Find center of buildings
        ArrayList<Coord2dDouble> centers = new ArrayList<>();
        for(CityBuilding building: buildings) {
            SpatialBounds bounds = building.getBounds();
            // Buildings with invalid bounds give no center, and the quadrant pass below places
            // none of them in a child.
            if(bounds.isValid()) {
                centers.add(bounds.getCenter2D());
            }
        }
        Coord2dDouble splitCenter = medianCenter(centers);
        // Reached only when no building has valid bounds; the tile then stays a leaf that keeps
        // all its buildings.
        if(splitCenter == null) {
            Message.print("CityTile", "Failed to find split position of "+buildings.size()+" buildings");
            return;
        }

        // Create quadrant
        ArrayList<CityBuilding> buildingsTL = new ArrayList<>();
        ArrayList<CityBuilding> buildingsTR = new ArrayList<>();
        ArrayList<CityBuilding> buildingsBL = new ArrayList<>();
        ArrayList<CityBuilding> buildingsBR = new ArrayList<>();
        int buildingCount = 0;
        for(CityBuilding building: buildings) {
            SpatialBounds bounds = building.getBounds();
            if(bounds.isValid()) {
                // <Left:L,Right:R>, <Top:T,Bottom:B>
                boolean L,T;
                Coord2dDouble c = bounds.getCenter2D();
                // A center exactly on the split x counts as right and one on the split y counts as
                // top. Example: split (3,7) sends a center at (3,7) to TR and one at (2,5) to BL.
                L = c.getX()<splitCenter.getX() ? true : false;
                T = c.getY()>=splitCenter.getY() ? true : false;

                if(T && L) {
                    buildingsTL.add(building);
                } else {
                    if (T) {
                        buildingsTR.add(building);
                    } else {
                        if (L) {
                            buildingsBL.add(building);
                        } else {
                            buildingsBR.add(building);
                        }
                    }
                }
                buildingCount++;
            }
        }
        // Only non-empty quadrants become children, so a tile gets one to four children whose
        // paths end in TL/, TR/, BL/ or BR/.
        if(buildingsTL.size() > 0) {
            children.add(new CityTile(depth+1, path+"TL/", buildingsTL));
        }
        if(buildingsTR.size() > 0) {
            children.add(new CityTile(depth+1, path+"TR/", buildingsTR));
        }
        if(buildingsBL.size() > 0) {
            children.add(new CityTile(depth+1, path+"BL/", buildingsBL));
        }
        if(buildingsBR.size() > 0) {
            children.add(new CityTile(depth+1, path+"BR/", buildingsBR));
        }

        // If only child, slice list
        if(buildingCount > 1 && children.size() == 1) {
            // These are the same list objects the discarded children hold; refilling them is
            // harmless because children is cleared before new tiles wrap them.
            buildingsTL.clear();
            buildingsTR.clear();
            buildingsBL.clear();
            buildingsBR.clear();
            int which = 0;
            for(CityBuilding building: buildings) {
                SpatialBounds bounds = building.getBounds();
                if(bounds.isValid()) {
                    if (which == 0) {
                        buildingsTL.add(building);
                    } else if (which == 1) {
                        buildingsTR.add(building);
                    } else if (which == 2) {
                        buildingsBL.add(building);
                    } else {
                        buildingsBR.add(building);
                    }
                    which++;
                    if(which == 4) {
                        which = 0;
                    }
                }
            }
            children.clear();
            if(buildingsTL.size() > 0) {
                children.add(new CityTile(depth+1, path+"TL/", buildingsTL));
            }
            if(buildingsTR.size() > 0) {
                children.add(new CityTile(depth+1, path+"TR/", buildingsTR));
            }
            if(buildingsBL.size() > 0) {
                children.add(new CityTile(depth+1, path+"BL/", buildingsBL));
            }
            if(buildingsBR.size() > 0) {
                children.add(new CityTile(depth+1, path+"BR/", buildingsBR));
            }
        }
        // The buildings now live only in the children. This tile becomes an overview, and each
        // child repeats the pixel test with the same limit, so recursion stops once a quadrant's
        // pixels fit.
        buildings.clear();
        tileType = 1;
        for(CityTile child: children) {
            child.split(maxMpix);
        }
    }

    public final ArrayList<CityBuilding> getBuildings() {
        return buildings;
    }

    /**
     * Counts this tile plus all its descendants; a tile with no children gives 1.
     */
    final int countNodes() {
        int total = 1;
        for(CityTile child: children) {
            total += child.countNodes();
        }
        return total;
    }

    /**
     * Counts tiles without children, i.e. texture tiles and tiles that were never split.
     */
    final int countLeaves() {
        int total = 0;
        if(children.size() == 0) {
            total++;
        } else {
            for(CityTile child: children) {
                total += child.countLeaves();
            }
        }
        return total;
    }

    /**
     * Gathers the valid polygons of all buildings, packs their images into pages of pageSize,
     * writes each page, and writes a glTF under tilesDir/path that refers to them. When a reader
     * is given, each building's polygons are loaded just before use and cleared from the building
     * afterwards.
     */
    private void saveTexture(Dimension pageSize, String tilesDir, boolean compress, boolean mipMapping, double colorMult, String crs, BuildingReader reader) throws Exception {
        Message.print("CityTile", "Saving texture tile");
        TreeMap<String, Dimension> images = new TreeMap<>();
        TreeMap<String, CityPolygon> polygons = new TreeMap<>();
        for(CityBuilding building: buildings) {
            if(reader != null) {
                reader.readBuildingPolygons(building);
            }
            for(CityPolygon cp: (ArrayList<CityPolygon>) (ArrayList) building.polygons) {
                if(cp.isValid()) {
                    // A duplicate polygon id aborts the whole save, not just this tile.
                    if(polygons.get(cp.polygonId) != null) {
                        Message.print("CityTile", "Error: duplicate polygon id: '"+cp.polygonId+"'");
                        throw new Exception("Duplicate polygon id: '"+cp.polygonId+"'");
                    }
                    polygons.put(cp.polygonId, cp);
                    // Images are keyed by id, so polygons that share an image count once; a
                    // repeated image id keeps the last size seen.
                    images.put(cp.textureImageId, cp.textureImageSize);
                }
            }
            if(reader != null) {
                building.polygons.clear();
            }
        }
        // Counts are taken before packing, because the check below treats any polygon still in the
        // map after packing as unplaced.
        int polyCount = polygons.size();
        int imageCount = images.size();

        // Allocate images to pages
        TreeMap<Integer, ArrayList<CityPolygon>> pages = CityTexture.packTexturePages(pageSize, images, polygons);

        // Check for errors, all polygons should have been allocated to pages
        if(polygons.size() > 0) {
            // Unplaced polygons are reported and no glTF is written, leaving contentUrl null for
            // this tile.
            for(String pid: polygons.keySet()) {
                String imageId = polygons.get(pid).textureImageId;
                Message.print("CityTile", "Failed to place polygon '"+pid+"' with image '"+imageId+"'");
            }
            return;
        }

        // Write each texture page
        ArrayList<String> textures = new ArrayList<>();
        ArrayList<ArrayList<SPath>> imageRefs = new ArrayList<>();
        for(Integer pageNumber: pages.keySet()) {
            // textures and imageRefs go to every page call and then to the glTF writer, so they
            // carry each page's results through to the single output file.
            CityTexture.writeTexturePage(pageNumber, pages.get(pageNumber), tilesDir+"/"+path, "texture", compress, textures, imageRefs, colorMult, reader);
        }

        // Save to GLTF
        this.contentUrl = tilesDir+"/"+path+"texture.gltf";
        Message.print("CityTile", "Writing texture tile '"+contentUrl+"' with "+polyCount+" polygons and "+imageCount+" images");
        GLTFWriter.writeFileColorTextures(contentUrl, textures, imageRefs, true, mipMapping, true);
        if(crs != null) {
            // The CRS is recorded for the written file only when one is given.
            DataSetCRS.setResourceCRS(contentUrl, crs);
        }
    }

    /**
     * Descends at most maxDepth levels; a tile at that limit, or one without children, adds its
     * own contentUrl, whether texture or overview. Example: called at depth 2 with maxDepth 3,
     * tiles at depth 5 add their own files instead of their descendants'.
     */
    private void collectTextureSets(int maxDepth, ArrayList<TextureSet> webgl) {
        if(maxDepth > 0 && children != null && children.size() > 0) {
            for(CityTile child: children) {
                child.collectTextureSets(maxDepth-1, webgl);
            }
        } else {
            if(contentUrl != null) {
                webgl.add(new TextureSetGLTF(contentUrl, null));
            }
        }
    }

    final void save(Dimension pageSize, String tilesDir, boolean compress, boolean mipMapping, double colorMult, String crs, BuildingReader reader) throws Exception {
        // Children are saved first so their contentUrl values are set before this tile collects
        // them for its overview.
        for(CityTile child: children) {
            child.save(pageSize, tilesDir, compress, mipMapping, colorMult, crs, reader);
        }
        if(tileType == 1) {
            // Save as overview
            ArrayList<TextureSet> webgls = new ArrayList<>();
            collectTextureSets(3, webgls);
            // An overview with nothing written beneath it writes no file and keeps contentUrl
            // null, so its ancestors skip it as well.
            if(webgls.size() == 0) {
                Message.print("CityTile", "Found no texture sets for saving overview tile '"+path+"'");
            } else {
                // Save to GLTF file
                this.contentUrl = tilesDir+"/"+path+"overview.gltf";
                Message.print("CityTile", "Saving overview tile '"+contentUrl+"' with "+webgls.size()+" texture sets");

                int MaxImageSize =  255;
                int MipMapLevel =  4;
                OverviewModel model = new OverviewModel(contentUrl, crs, webgls, MaxImageSize, MipMapLevel);

                // Save
                model.saveToDisk(contentUrl);
                model.close();
            }
        }
        if(tileType == 3) {
            // Save as texture
            saveTexture(pageSize, tilesDir, compress, mipMapping, colorMult, crs, reader);
        }
    }


    // Save 3DTILES

    private static String indent(String line, int indentLevel) {
        // This lets the JSON be written with single quotes inside Java strings: every single quote
        // in the line becomes a double quote. The line is then indented one space per level and
        // ended with CRLF.
        line = Strings.replace(line, "'", "\"");
        for(int i=0; i<indentLevel; i++) {
            line = " "+line;
        }
        line = line+"\r\n";
        return line;
    }

    private static void writeHeader(StringBuffer json) {
        json.append(indent("{", 0));
        json.append(indent("'asset':{", 1));
        json.append(indent("'version':'0.0',", 2));
        json.append(indent("'gltfUpAxis':'Z'", 2));
        json.append(indent("},", 1));
        // The tileset-level error is fixed; the header leaves the outer object open because the
        // root node follows directly.
        json.append(indent("'geometricError':5000.0,", 1));
    }

    /**
     * Appends this tile and, recursively, its children as one tileset node. fieldName is the root
     * label for the root and empty inside a children array, and comma follows the closing brace
     * when a sibling comes next.
     */
    private void writeNode(StringBuffer header, String fieldName, String comma) {

        double geomError;
        if(this.bounds.isValid()) {
            SpatialBounds sb = this.bounds;
            OPoint2D center = sb.getCenterPoint3D().to2D();
            OPoint2D sw = OPoint3D.fromCoordinateI(sb.getMin3D()).to2D();
            // The error is the 2D distance from the box center to its minimum corner, divided by
            // 750; e.g. a 1200 by 900 box has half-diagonal 750 and error 1.0.
            geomError = center.getDistance(sw)/750.0;
        } else {
            geomError = 0.0;
        }
        if(children.size() == 0) {
            // Leaves always get error 0 whatever their size.
            geomError = 0.0;
        }
        // The URL is relative: the tile path plus the file name its tileType implies, matching the
        // names save writes under tilesDir.
        String tileUrl = path;
        if(tileType == 3) {
            tileUrl += "texture.gltf";
        }
        if(tileType == 1) {
            tileUrl += "overview.gltf";
        }

        header.append(indent(fieldName+"{", depth+1));

        // box [cx,cy,cz,dx1,dy1,dz1,dx2,dy2,dz2,dx3,dy3,dz3]
        SpatialBounds sb = bounds;
        // The box is axis-aligned: its center followed by three half-axis vectors along x, y and
        // z; e.g. an extent 100 wide gives 50.0 on the x axis.
        String cx = sb.getCenterX()+","+sb.getCenterY()+","+sb.getCenterZ();
        String dx1 = (0.5*sb.getSizeX())+",0.0,0.0";
        String dy1 = "0.0,"+(0.5*sb.getSizeY())+",0.0";
        String dz1 = "0.0,0.0,"+(0.5*sb.getSizeZ());
        String box = "["+cx+","+dx1+","+dy1+","+dz1+"]";

        header.append(indent("'boundingVolume':{'box':"+box+"},", depth+1));
        header.append(indent("'refine':'REPLACE',", depth+1));
        header.append(indent("'geometricError':"+geomError+",", depth+1));
        // A comma follows content only when a children array comes next, which keeps the JSON
        // valid.
        header.append(indent("'content':{'url':'"+tileUrl+"'}"+(children.size()>0 ? "," : ""), depth+1));
        if(children.size() > 0) {
            header.append(indent("'children':[", depth+1));
            for(int i=0; i<children.size(); i++) {
                // The last child gets no trailing comma.
                String childComma = (i+1<children.size() ? "," : "");
                children.get(i).writeNode(header, "", childComma);
            }
            header.append(indent("]", depth+1));
        }
        header.append(indent("}"+comma, depth+1));
    }

    private static void writeFooter(StringBuffer json) {
        json.append(indent("}", 0));
    }


    /**
     * Writes the tileset JSON for a tree that has already been split and saved, then two sibling
     * files whose names differ from it only in extension.
     */
    static void write(String tile3dPath, CityTile root, String crs) throws Exception {

        // Save root node
        StringBuffer sb = new StringBuffer();
        writeHeader(sb);
        root.writeNode(sb, "'root':", "");
        writeFooter(sb);

        // Write text lines
        FileSystem.writeFile(tile3dPath, sb.toString().getBytes("UTF-8"));
        if(crs != null) {
            DataSetCRS.setResourceCRS(tile3dPath, crs);
        }

        // Save an empty '.3dtiles' file
        String maskContent = FileSystem.replaceExtension(tile3dPath, "3dtiles");
        // Writes the .3dtiles file with no lines.
        FileSystem.writeWholeTextFile(maskContent, new ArrayList<String>());

        // Save an '.ini' file with visibility parameters
        ArrayList<String> ini = new ArrayList<>();
        // The visibility distances are fixed values, written one key and value per line.
        ini.add("type cityModelMR");
        ini.add("texture.visible.distance 100.0");
        ini.add("geometry.visible.distance 300.0");
        ini.add("cache.visible.distance 1000.0");
        String iniPath = FileSystem.replaceExtension(tile3dPath, "ini");
        FileSystem.writeWholeTextFile(iniPath, ini);
    }
}
