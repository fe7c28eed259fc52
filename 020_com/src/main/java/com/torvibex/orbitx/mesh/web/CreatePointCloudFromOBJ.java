/*
 * Samples textured triangles from an OBJ file into a text point cloud, with one line of X Y Z R G
 * B per texture pixel. createPointCloud groups triangles by material name, loads each material's
 * image from beside the OBJ file, and for every triangle of that material walks the pixels of its
 * texture bounding box. toPixelIfInside turns each vertex's texture position into a pixel and
 * rejects triangles that reach outside the image. Two planes, one through the texture positions
 * and one through the world positions, carry each pixel from texture space to a 3D point whose
 * colour is read from the image. main takes the input path from the file argument.
 */
package com.torvibex.orbitx.mesh.web;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.rendergl.mesh.TextureMaterial;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbitx.driver.obj.ObjectTextureTriangleReader;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Tool for creating a point cloud text file (X Y Z R G B) from an OBJ file with materials using texture positions
 *
 */
public final class CreatePointCloudFromOBJ {

    /**
     * Scales a texture position by the image size, rounds half up into result, and reports whether
     * that pixel lies inside 0..w-1 and 0..h-1; result is written even when false is returned.
     * Example: with w=100, u=0.5 gives 50.5, whose floor 50 is inside; u=0.996 gives 100.1, whose
     * floor 100 is outside, so false.
     */
    private static boolean toPixelIfInside(OPoint2D texturePosition, boolean isLabels, int w, int h, Point result) {
        double xd = texturePosition.getX();
        double yd = texturePosition.getY();

        xd = xd * w;
        yd = yd * h;

        result.x = (int)Math.floor(xd + 0.5);
        result.y = (int)Math.floor(yd + 0.5);

        // If the new coordinates are not in bounds
        if(result.x < 0) return false;
        if(result.x >= w) return false;
        if(result.y < 0) return false;
        if(result.y >= h) return false;

        return true;
    }

    /**
     * Writes only the points file; opcOutputFile is used just to derive its name by replacing the
     * extension with .points.txt. Triangles without a material, or whose material has no readable
     * image, produce no points.
     */
    public static void createPointCloud(String objInputFile, String opcOutputFile) throws Exception {

        Message.print("CreatePointCloudFromOBJ", "Reading triangle file '" + objInputFile + "'");

        ObjectTextureTriangleReader reader = new ObjectTextureTriangleReader();

        // Read triangles from OBJ input file
        ArrayList<TextureTriangle> triangles = reader.read(objInputFile);

        Message.print("CreatePointCloudFromOBJ", "Read " + triangles.size() + " triangles");

        String filePcPoints = FileSystem.replaceExtension(opcOutputFile, ".points.txt");

        // The character buffer holds 1024*64*1024 = 67,108,864 chars, so the many short lines
        // reach the file in few writes.
        BufferedWriter writerPoints = new BufferedWriter(new FileWriter(filePcPoints), 1024*64*1024);
        writerPoints.write("X Y Z R G B");
        writerPoints.newLine();


        long pointIndex = 0;

        // Select list of materials with unique names
        TreeMap<String, TextureMaterial> materialsMap = new TreeMap<String, TextureMaterial>();
        // A later triangle's material replaces an earlier one with the same name, so each name is
        // processed once, in sorted order.
        for(TextureTriangle triangle : triangles) {
            TextureMaterial material = triangle.getMaterial();
            if(material != null) {
                materialsMap.put(material.getName(), material);
            }
        }
        Message.print("CreatePointCloudFromOBJ", "Found " + materialsMap.size() + " materials");

        // Shared scratch objects; toPixelIfInside, the projection and the world plane overwrite
        // them for each triangle and pixel.
        Point pixel0 = new Point(0,0);
        Point pixel1 = new Point(0,0);
        Point pixel2 = new Point(0,0);
        double[] projection = new double[3];
        OPoint3D point = OPoint3D.create();
        // Collects world positions only of triangles whose three texture pixels fall inside the
        // image, before the plane checks run.
        OBounds3D worldBounds = new OBounds3D();

        // For each material...
        for(String materialName : materialsMap.keySet()) {
            // Get the material with that name
            TextureMaterial material = materialsMap.get(materialName);

            // Get material texture image file path
            String imageFile = material.getImagePath();
            if(imageFile == null) {
                Message.print("CreatePointCloudFromOBJ", "Material '" + materialName + "' does not have a texture image file");
                continue;
            }

            // Get material texture image file
            imageFile = FileSystem.getSiblingFile(objInputFile, imageFile);
            // The image path is resolved next to the OBJ file by getSiblingFile; a missing,
            // pathless or unreadable image skips the whole material.
            if(!FileSystem.exists(imageFile)) {
                Message.print("CreatePointCloudFromOBJ", "Material '" + materialName + "' texture image file '" + imageFile + "' not found");
                continue;
            }

            // Read material texture image file
            BufferedImage image = ImageReadManager.readBufferedImage(imageFile);
            if(image == null) {
                Message.print("CreatePointCloudFromOBJ", "Material '" + materialName + "' texture image file '" + imageFile + "' could not be read");
                continue;
            }

            int w = image.getWidth();
            int h = image.getHeight();

            Message.print("CreatePointCloudFromOBJ", "Processing material '" + materialName + "' size (" + w + "," + h + ")");

            // For each triangle...
            for(TextureTriangle triangle : triangles) {
                // Only triangles holding this exact material object are handled here; a triangle
                // is skipped whole if any of its three texture positions maps outside the image.
                if(triangle.getMaterial() != material) continue;

                // Convert positions in texture to pixel coordinates
                if(!toPixelIfInside(triangle.getPoint0().getTexturePosition(), false, w, h, pixel0)) continue;
                if(!toPixelIfInside(triangle.getPoint1().getTexturePosition(), false, w, h, pixel1)) continue;
                if(!toPixelIfInside(triangle.getPoint2().getTexturePosition(), false, w, h, pixel2)) continue;

                worldBounds.add(triangle.getPoint0().getPosition());
                worldBounds.add(triangle.getPoint1().getPosition());
                worldBounds.add(triangle.getPoint2().getPosition());

                // Get plane equation of triangle points in 3D world coordinates
                OPlane3D planeWorld = OPlane3D.check(triangle.getPoint0().getPosition(),
                    triangle.getPoint1().getPosition(),
                    triangle.getPoint2().getPosition());
                // A null plane from check skips the triangle, since the texture-to-world mapping
                // cannot then be built.
                if(planeWorld == null) continue;

                // Get plane equation of triangle points in 2D texture coordinates
                OPlane3D planeTexture = OPlane3D.check(triangle.getPoint0().getTexturePosition().to3D(0.0), 
                    triangle.getPoint1().getTexturePosition().to3D(0.0), 
                    triangle.getPoint2().getTexturePosition().to3D(0.0));
                if(planeTexture == null) continue;

                // Get triangle bounding box in pixel coordinates
                int pixelMinX = pixel0.x;
                int pixelMinY = pixel0.y;
                int pixelMaxX = pixelMinX;
                int pixelMaxY = pixelMinY;

                if(pixel1.x < pixelMinX) {
                    pixelMinX = pixel1.x;
                } else if(pixel1.x > pixelMaxX) {
                    pixelMaxX = pixel1.x;
                }
                if(pixel1.y < pixelMinY) {
                    pixelMinY = pixel1.y;
                } else if(pixel1.y > pixelMaxY) {
                    pixelMaxY = pixel1.y;
                }

                if(pixel2.x < pixelMinX) {
                    pixelMinX = pixel2.x;
                } else if(pixel2.x > pixelMaxX) {
                    pixelMaxX = pixel2.x;
                }
                if(pixel2.y < pixelMinY) {
                    pixelMinY = pixel2.y;
                } else if(pixel2.y > pixelMaxY) {
                    pixelMaxY = pixel2.y;
                }

                // For each pixel in the texture image bounding box, get the position in 3D world coordinates
                for(int kx = pixelMinY; kx <= pixelMaxY; kx++) {
                    // kx walks rows (y) and ky walks columns (x) of the bounding box, both
                    // inclusive; the pixel index itself, not its centre, is divided by the image
                    // size, e.g. ky=50 with w=100 gives rx=0.5.
                    for(int ky = pixelMinX; ky <= pixelMaxX; ky++) {
                        double rx = (ky + 0.0) / w;
                        double ry = (kx + 0.0) / h;

                        // The first two results are tested as barycentric coordinates; all three
                        // are then passed to the world plane.
                        planeTexture.getProjectionXYZ(rx, ry, 0.0, projection);

                        double rx2   = projection[0];
                        double ry2   = projection[1];
                        double value = projection[2];

                        // If barycentric coordinate is not in triangle, skip
                        if(rx2 < 0) continue;
                        // Together with the checks around it, this keeps only pixels with rx2 >=
                        // 0, ry2 >= 0 and rx2+ry2 <= 1, i.e. inside or on the triangle; e.g. (0.3,
                        // 0.4) is kept and (0.6, 0.5) is dropped.
                        if(ry2 < 0) continue;
                        if(rx2 + ry2 > 1) continue;

                        // Get 3D world coordinates of point
                        planeWorld.getPlanePointTo(rx2, ry2, value, point);

                        // getRGB takes x then y, so ky is the column and kx the row; it returns a
                        // packed ARGB int.
                        int iColor = image.getRGB(ky, kx);

                        // Red, green and blue sit in bits 16-23, 8-15 and 0-7, e.g. 0xFF336699
                        // gives 51 102 153; alpha is dropped.
                        int iRed = (iColor >> 16) & 255;
                        int iGreen = (iColor >> 8) & 255;
                        int iBlue = iColor & 255;

                        // Write the point to the points file
                        writerPoints.write(point.getX() + " " + point.getY() + " " + point.getZ() + " " + iRed + " " + iGreen + " " + iBlue);
                        writerPoints.newLine();

                        pointIndex++;
                        // Prints progress once per million points written.
                        if(pointIndex % 1000000 == 0) {
                            Message.print("CreatePointCloudFromOBJ", "Written " + pointIndex / 1000000 + " million points");
                        }
                    }
                }
            }
        }

        // Close writer
        writerPoints.close();

        Message.print("CreatePointCloudFromOBJ", "Processed " + triangles.size() + " triangles");
        Message.print("CreatePointCloudFromOBJ", "Created " + pointIndex + " points");
        // Bounds are printed only when at least one triangle added its positions.
        if(worldBounds.isValid()) {
            Message.print("CreatePointCloudFromOBJ", "World mimimum position is " + worldBounds.getMin());
            Message.print("CreatePointCloudFromOBJ", "World maximum position is " + worldBounds.getMax());
            Message.print("CreatePointCloudFromOBJ", "World size X is " + worldBounds.getSizeX());
            Message.print("CreatePointCloudFromOBJ", "World size Y is " + worldBounds.getSizeY());
            Message.print("CreatePointCloudFromOBJ", "World size Z is " + worldBounds.getSizeZ());
        }

    }

    /**
     * Software entry point
     * @param args The command line arguments
     */
    public static void main(String[] args) throws Exception {
        Arguments arguments = new Arguments(args);
        Start.init(arguments);

        // Get input file
        String objInputFile = arguments.getValue("file");
        // The .opc name is only a base; createPointCloud writes the points to the same path with
        // .points.txt in place of the extension.
        String opcOutputFile = FileSystem.replaceExtension(objInputFile, ".opc");

        createPointCloud(objInputFile, opcOutputFile);

        Start.exit(0);
    }

}
