package com.torvibex.orbitx.citymodel;

import com.torvibex.orbit.core.coordinate.ext3d.TexCoord3d;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.c3dtiles.Tile;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Polygon from a building of a 3D city model.
 * <p>
 */
public final class CityPolygon {

    /**
     * (311) Surface tag.
     */
    public String memberType;

    /**
     * (312) Polygon identifier (unique identifier, e.g "DE_SACHS_001").
     */
    public String polygonId;

    /**
     * (410) The X position.
     */
    public double tx;

    /**
     * (411) The Y position.
     */
    public double ty;

    /**
     * (412) The Z position.
     */
    public double tz;

    /**
     * (510) List of polygon parts.
     */
    public ArrayList<CityPolygonPart> parts;

    /**
     * (710) Tile of the model.
     */
    public Tile tile;

    /**
     * (1010) Texture image identifier (unique identifier, e.g. "towerhaendler").
     * <p>
     * Most of the time, this is a file name (without folder path)
     * <p>
     */
    public String textureImageId;

    /**
     * (1011) Texture image file name.
     */
    public String textureFileName;

    /**
     * (1012) Texture image size (if image size is known).
     * <p>
     * This size is the image size as given by the image file.
     */
    public Dimension textureImageSizeOriginal;

    /**
     * (1013) Texture image size (if image size is known).
     * <p>
     * This size is the image size as the program is loading it
     * (textureImageSizeOriginal with potential down scaling).
     */
    public Dimension textureImageSize;

    /**
     * (1101) Extent of the texture page in the mosaic.
     */
    public Rectangle texturePageExtent;

    /**
     * Constructor.
     * <ul>
     * <li>(0700) Set the tile to null.</li>
     * <li>(1000) Clear the texture parameters.</li>
     * <li>(1100) Clear the texture page.</li>
     * </ul>
     */
    public CityPolygon(String memberType, String polygonId) {
        this.memberType = memberType;
        this.polygonId = polygonId;
        this.tx = 0;
        this.ty = 0;
        this.tz = 0;
        this.parts = new ArrayList<>(1);
        this.tile = null;
        this.textureImageId = null;
        this.textureFileName = null;
        this.textureImageSizeOriginal = null;
        this.textureImageSize = null;
        this.texturePageExtent = null;
    }

    /**
     * Return the list of numbers contained in the specified string
     */
    private static ArrayList<String> splitNumbers(String text) {
        ArrayList<String> result = new ArrayList<>();
        int startWordIndex = -1;
        for (int charIndex = 0; charIndex < Strings.getLength(text); charIndex++) {
            int charCode = Strings.charCodeAt(text, charIndex);
            boolean isWordChar = (charCode >= 48 && charCode <= 57) || charCode == '.' || charCode == '-';
            if (isWordChar && startWordIndex < 0) {
                startWordIndex = charIndex;
            } else if (!isWordChar && startWordIndex >= 0) {
                result.add(Strings.substring(text, startWordIndex, charIndex));
                startWordIndex = -1;
            }
        }
        if (startWordIndex > 0) {
            result.add(Strings.substringFrom(text, startWordIndex));
        }
        return result;
    }

    /**
     * Add a polygon part.
     * 
     * @param partId        The part identifier (unique identifier, e.g.
     *                      "towerhaendler.0").
     * @param partType      The node name of the part element.
     * @param positionsText A list of positions (each position has the 3 (x,y,z)
     *                      values of a 3D point) separated by spaces (e.g.
     *                      "-92792.27 -90.4 74852.1 -92792.27 -90.4 75177.4 593.8 -90.4 75177.4 593.8 -90.4 74852.1 -92792.27 -90.4 74852.1")
     */
    public void addGeometryPart(String partId, String partType, String positionsText) {
        ArrayList<String> list;
        // Three numbers per point, e.g. the 15 numbers of the example give 5 points. A count that
        // is not a multiple of 3 throws and aborts the import.
        int pointCount = Numbers.divInt((list = splitNumbers(positionsText)).size(), 3);
        if (pointCount * 3 != list.size()) {
            throw new RuntimeException("CityPolygon : Number of geometry positions " + list.size() + " is not a multiple of 3: '" + positionsText + "'");
        }
        // First part of the polygon, keep the position of the first point
        if (parts.size() == 0) {
            tx = Double.parseDouble(list.get(0));
            ty = Double.parseDouble(list.get(1));
            tz = Double.parseDouble(list.get(2));
        }
        CityCoordinate[] coords = new CityCoordinate[pointCount];
        for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
            coords[pointIndex] = new CityCoordinate(
                    Double.parseDouble(list.get(3 * pointIndex)) - tx,
                    Double.parseDouble(list.get(3 * pointIndex + 1)) - ty,
                    Double.parseDouble(list.get(3 * pointIndex + 2)) - tz, 0, 0);
        }
        // Create the polygon part
        parts.add(new CityPolygonPart(partId, partType, coords, false));
    }

    /**
     * Add a texture part.
     * <p>
     * <ul>
     * <li>(512) If the number of texture positions equals the number of geometry
     * positions, no texture coordinate closure process is run.</li>
     * <li>(513) If the number of texture positions equals the number of geometry
     * positions - 1 and the geometry ring is closed, the first texture position
     * is also used for the last geometry point to close the texture ring.</li>
     * <li>(514) In other cases, the current part's texture is not loaded.</li>
     * </ul>
     */
    public void addTexturePart(String partId, String texturePoints) {
        ArrayList<String> list;
        // Two numbers (u, v) per point; an odd count throws.
        int pointCount = Numbers.divInt((list = splitNumbers(texturePoints)).size(), 2);
        if ((pointCount << 1) != list.size()) {
            throw new RuntimeException("CityPolygon : Number of texture positions " + list.size() + " is not a multiple of 2: '" + texturePoints + "'");
        }
        for (int partIndex = 0; partIndex < parts.size(); partIndex++) {
            CityPolygonPart part = parts.get(partIndex);
            // Part ids are compared exactly, so the ring reference must equal the LinearRing
            // gml:id.
            if (Strings.equals(part.partId, partId)) {
                // (512) by default, consider the number of texture points matches the number of
                // geometry points
                boolean useLastTexturePoint = (pointCount == part.pointList.length - 1) && part.isClosed3D();
                // (514) unable to recognize the points match
                if (!useLastTexturePoint && pointCount != part.pointList.length) {
                    // A mismatch only skips this part's texture, and hasUV is left unchanged.
                    Message.printWarning("CityPolygon", "Texture pos count " + pointCount + " does not match geometry point count " + part.pointList.length + " for part '" + partId + "'");
                    return;
                }
                // Texture coordinates of the part
                part.hasUV = true;
                for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                    double texturePointU = Double.parseDouble(list.get(2 * pointIndex));
                    double texturePointV = Double.parseDouble(list.get(2 * pointIndex + 1));
                    CityCoordinate coord = part.pointList[pointIndex];
                    coord.setU(texturePointU);
                    coord.setV(texturePointV);
                }
                // Texture positions may not be closed, the closed texture point is then set to
                // be the first point
                if (useLastTexturePoint) {
                    // (513) close the texture using the first position
                    double u0 = Double.parseDouble(list.get(0));
                    double v0 = Double.parseDouble(list.get(1));
                    CityCoordinate coord = part.pointList[part.pointList.length - 1];
                    coord.setU(u0);
                    coord.setV(v0);
                }
                return;
            }
        }
        // An unknown ring reference throws, which aborts the whole import.
        throw new RuntimeException("CityPolygon : Part '" + partId + "' not found in polygon '" + polygonId + "'");
    }

    /**
     * Add a single triangle.
     * <p>
     * <ul>
     * <li>(510) Create a part for the triangle (with 3 points).</li>
     * <li>(420) The tx, ty and tz are the position of the first point of the first triangle.</li>
     * </ul>
     */
    public void addTriangle(TextureTriangle triangle) {
        OPoint3D p0 = triangle.getPoint0().getPosition();
        OPoint3D p1 = triangle.getPoint1().getPosition();
        OPoint3D p2 = triangle.getPoint2().getPosition();
        OPoint2D t0 = triangle.getPoint0().getTexturePosition();
        OPoint2D t1 = triangle.getPoint1().getTexturePosition();
        OPoint2D t2 = triangle.getPoint2().getTexturePosition();

        // First part of the polygon, keep the position of the first point
        if (parts.size() == 0) {
            // As with geometry parts, the first triangle's first point becomes the origin for all
            // later parts.
            this.tx = p0.getX();
            this.ty = p0.getY();
            this.tz = p0.getZ();
        }

        // Do not check the texture coordinates here
        CityCoordinate[] coords = new CityCoordinate[3];
        // Texture coordinates are taken as given, without the count checks of addTexturePart.
        coords[0] = new CityCoordinate(p0.getX() - tx, p0.getY() - ty, p0.getZ() - tz, t0.getX(), t0.getY());
        coords[1] = new CityCoordinate(p1.getX() - tx, p1.getY() - ty, p1.getZ() - tz, t1.getX(), t1.getY());
        coords[2] = new CityCoordinate(p2.getX() - tx, p2.getY() - ty, p2.getZ() - tz, t2.getX(), t2.getY());

        // Add the triangle as a new part
        parts.add(new CityPolygonPart(parts.size() + "", "", coords, true));
    }

    /**
     * Validation test.
     * <p>
     * The polygon needs an identifier, parts with valid texture coordinates and
     * a texture image identifier.
     */
    public boolean isValid() {
        if (polygonId == null) {
            return false;
        }
        if (Strings.getLength(polygonId) == 0) {
            return false;
        }
        if (parts.size() == 0) {
            return false;
        }
        for (CityPolygonPart cityPolygonPart : parts) {
            if (!cityPolygonPart.hasValidUV()) {
                return false;
            }
        }
        if (textureImageId == null) {
            return false;
        }
        if (Strings.getLength(textureImageId) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Get the path of the polygon.
     * <p>
     * <ul>
     * <li>(510) Convert each 'CityPolygonPart' into a 'SPart'.
     * </li>
     * </ul>
     */
    public SPath getPath() {
        SPart[] outputParts = new SPart[this.parts.size()];
        for (int partIndex = 0; partIndex < outputParts.length; partIndex++) {
            // Each part gets the origin so it can restore absolute positions.
            outputParts[partIndex] = this.parts.get(partIndex).getPart(tx, ty, tz);
        }
        return SPath.fromParts(outputParts);
    }

    /**
     * Get the polygon path located in a big mosaic.
     * <p>
     * <ul>
     * <li>(412) Set the texture coordinates of the polygon path (before placing the texture in the mosaic).
     * <ul>
     * 
     * @param pageWidth          The page width.
     * @param pageHeight         The page height.
     * @param flipCoordinateY    True to flip the V texture coordinates.
     */
    public SPath getMosaicPath(int pageWidth, int pageHeight, boolean flipCoordinateY) {
        // Convert the polygon parts into SParts with texture coordinates
        ArrayList<SPart> inputGeometryParts = new ArrayList<>();
        for (CityPolygonPart part : parts) {
            // Every part must carry texture coordinates; one untextured part makes the whole
            // polygon fail.
            if (!part.hasUV) {
                throw new RuntimeException("CityPolygon : Part '" + part.partId + "' does not have texture coordinates");
            }
            SPart geom = part.getPart(tx, ty, tz);
            for (int pointIndex = 0; pointIndex < geom.getCoordinateCount(); pointIndex++) {
                TexCoord3d coord3D = (TexCoord3d) geom.getCoordinate(pointIndex);
                double u = coord3D.getU();
                double v = coord3D.getV();
                // The flip happens in the image's own 0..1 range, before the mosaic placement.
                if (flipCoordinateY) {
                    v = 1 - v;
                }
                // Convert to pixels of the loaded, possibly downscaled, image, then offset by the
                // page position and normalize to the page. E.g. u=0.5, width 256, page x 512, page
                // width 1024 gives (512 + 128) / 1024 = 0.625. textureImageSize and
                // texturePageExtent must be set.
                u *= textureImageSize.width;
                v *= textureImageSize.height;
                // Translate the texture coordinates to the texture page corner
                u = (texturePageExtent.x + u) / pageWidth;
                v = (texturePageExtent.y + v) / pageHeight;
                coord3D.setU(u);
                coord3D.setV(v);
            }
            inputGeometryParts.add(geom);
        }
        return SPath.fromParts(inputGeometryParts.toArray(new SPart[0]));
    }

    /**
     * Get the extent.
     */
    public SpatialBounds getBounds() {
        SpatialBounds result = new SpatialBounds();
        for (CityPolygonPart part : parts) {
            CityCoordinate cityCoords[] = part.pointList;
            for (CityCoordinate coord : cityCoords) {
                // Stored coordinates are relative, so the origin is added back.
                result.addXYZ(tx + coord.getX(), ty + coord.getY(), tz + coord.getZ());
            }
        }
        return result;
    }

    /**
     * Surface area.
     */
    public double getSurfaceArea() {
        // Polygons failing isValid, e.g. untextured ones, report an area of 0.
        if (!isValid()) {
            return 0;
        }
        double result = 0;
        for (CityPolygonPart part : parts) {
            result += part.getSurfaceArea();
        }
        return result;
    }

    /**
     * Pixel count (texture image size plus one in each direction)
     */
    public double getPixelCount() {
        if (textureImageSize == null) {
            return 0;
        }
        // E.g. 256x128 gives 257 * 129 = 33153. Starting from 0.0 makes the product double, so
        // large sizes cannot overflow int.
        return (0.0 + textureImageSize.width + 1.0) * (0.0 + textureImageSize.height + 1.0);
    }

    /**
     * Some optimizations.
     */
    public void trim() {
        for (CityPolygonPart part : parts) {
            part.trim();
        }
        // Run after all parts are added; later parts would grow the list again.
        parts.trimToSize();
    }

}
