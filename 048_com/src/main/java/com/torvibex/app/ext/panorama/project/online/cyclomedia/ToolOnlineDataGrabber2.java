/*
 * Downloads photo positions and photo images for the area given by the first object of model 1 in
 * area.ovf. The area's bounding box is split into a grid of 200 by 200 cells. For each cell, main
 * reads the positions from a cache file or queries the photo project and caches the result. It
 * keeps positions whose first coordinate lies inside the area polygon, taking each imageId once,
 * and writes the combined model once. It then downloads every image not yet under
 * ../download/photo_images, making up to ten passes. All paths are relative to the working
 * directory.
 */
package com.torvibex.app.ext.panorama.project.online.cyclomedia;

import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.TreeSet;

/**
 * This tool downloads data for a area defined by a layer.
 *
 */
public final class ToolOnlineDataGrabber2 {

    /**
     * Recursively walks the directory and adds the base name of each ".jpg" file by dropping its
     * last four characters, so "a1b2.jpg" gives "a1b2". It descends into any other entry that is a
     * directory. A leftover "a1b2.jpg.tmp" from an interrupted download does not end with ".jpg"
     * and is not a directory, so it is not counted as an image already on disk.
     */
    private static void collectPhotoNames(File directory,
                TreeSet<String> names) {
        for (String fileName : directory.list()) {
            if (fileName.endsWith(".jpg")) {
                int i = fileName.length();
                names.add(fileName.substring(0, i - 4));
            } else {
                File candidate = new File(directory, fileName);
                if (candidate.isDirectory()) {
                    collectPhotoNames(candidate, names);
                }
            }
        }
    }

    /**
     * Exits with code 0 after both phases run. Any exception that escapes the per-cell and
     * per-photo handlers, such as a failed cast of the project type, ends the run with code 2.
     */
    public static void main(String[] args) {
        try {
            Arguments a = new Arguments(args);

            Start.init(a);
            LicenseManager.assertInhouse();

            // Load the clip polygon
            Message.print("ToolOnlineDataGrabber2", "Loading the download area");
            I_OrbitClient client = OrbitClientFactory.create();        
            client.open();
            // The area's CRS string af is used both for the cell clip bounds passed to findPhotos
            // and as the source CRS of the transform, so polygon, grid and query share one
            // coordinate system.
            I_DataSet ds = client.openDataSet("area.ovf");
            String af = ds.getDataSetDescription().getCRS();
            Model m = ds.getModel(1);
            SPath area = m.getObject(0).getSpatialObject().getPath();
            ds.close();
            Message.print("ToolOnlineDataGrabber2", "Read the download area"
                        + " (" + area.getCoordinateCount() + " points),"
                        + " crs '" + af + "'");

            // Create a transformation to convert between the area crs
            // and the nav crs.
            String navAf = "4326";
            // Only inverseTransform is used below: each position's first coordinate is mapped back
            // into the area CRS so that area.contains compares like with like.
            CRSTransform transform = new CRSTransform(af, navAf);

            // Setup the Orbit system
            ProjectDeclaration declaration = null;
            Properties p = new Properties();
            p.setProperty("ProjectFile", "./atlas.ini");
            declaration = new ProjectDeclaration("download", p);
            ServerProject serverProject = new ServerProject(declaration, null,
                        null);
            // The project built from ./atlas.ini must be of this type; otherwise the cast throws
            // and the outer handler exits with code 2.
            CyclomediaAtlasProject photoProject = (CyclomediaAtlasProject) serverProject.getProject().getType();

            // Create two reusable models (for output and temporary use)
            Model positions = Model.create(photoProject
                        .getDataSet("Panorama").getModelDefinition(1));
            Model output = Model.create(positions.getDefinition());

            // Set coordinate frame and find out cell size
            SpatialBounds b = area.addBounds(new SpatialBounds());
            double minX = b.getMinX();
            double minY = b.getMinY();
            double csx = 200.0;
            double csy = 200.0;
            // The cell count rounds up and adds a cell: a width of 450 gives 1+(int)2.25 = 3 cells
            // covering 600 units, and a width of 0 still gives 1 cell.
            int cellsX = 1+(int)(b.getSizeX()/csx);
            int cellsY = 1+(int)(b.getSizeY()/csy);
            int cellCount = cellsX*cellsY;

            Message.print("ToolOnlineDataGrabber2", "Cell size is ("+csx+","+csy+")");
            Message.print("ToolOnlineDataGrabber2", "Cell count is ("+cellsX+","+cellsY+")");
            // With a single cell along an axis, the cell size shrinks to the bounds size, so a
            // 150-wide area queries exactly 150 wide, not 200. This runs after the log, so the log
            // still shows 200.
            if (cellsX == 1) { csx = b.getSizeX(); }
            if (cellsY == 1) { csy = b.getSizeY(); }

            // Get a list of photo positions that intersect the download area
            int positionCount = 0;
            TreeSet<String> photoIds = new TreeSet<String>();
            SpatialBounds clip = new SpatialBounds();
            for (int cellY = 0;cellY < cellsY;cellY++) {
                for (int cellX = 0;cellX < cellsX;cellX++) {
                    // Download photo positions
                    Model temp = null;
                    // The cache file is keyed only by cell indices. A cell whose file exists is
                    // read from disk, so a rerun skips every cell that was already queried.
                    File diskCache = new File("../download/photo_positions/photo_positions_"+cellX+"_"+cellY+".ovf");
                    if (diskCache.exists()) {
                        ds = client.openDataSet(diskCache.getPath());
                        temp = ds.getModel(1);
                        ds.close();
                    } else {
                        // temp points at the freshly cleared positions model. If the query throws,
                        // temp stays empty and no cache file is written, so that cell adds nothing
                        // now and is queried again on the next run.
                        positions.clearObjects();
                        temp = positions;

                        Message.print("ToolOnlineDataGrabber2", "Downloading cell"
                                    + " positions (" + cellX + "," + cellY + ")");
                        clip.clear();
                        clip.addXY(minX + cellX * csx,
                                    minY + cellY * csy);
                        clip.addXY(minX + (cellX + 1) * csx,
                                    minY + (cellY + 1) * csy);
                        Message.print("ToolOnlineDataGrabber2", "Cell bounds are " + clip);
                        try {
                            ObjectWrapper[] objects = photoProject
                                        .findPhotos("Panorama", null, af,
                                        clip, false);
                            positions.clearObjects();
                            for (ObjectWrapper wrapper : objects) {
                                positions.addObject(wrapper.getObject(), true);
                            }

                            // Write the cell positions to disk
                            ds = client.openDataSet(diskCache.getPath());
                            ds.setModels(new Model[]{positions}, true);
                            ds.close();

                            // Wait two seconds to be nice
                            try {
                                // The pause follows only cells fetched from the server; cached
                                // cells are read without delay.
                                Thread.sleep(2000);
                            } catch (InterruptedException ie) {
                            }

                        } catch (Exception e) {
                            Message.printError("ToolOnlineDataGrabber2", e,
                                        "Error while getting photo positions");
                        }
                    }

                    // Add photo positions to our photo list
                    for (int i = 0;i < temp.getObjectCount();i++) {
                        SpatialInformationObject o = temp.getObject(i);
                        // Only the first coordinate of each position object is tested against the
                        // polygon.
                        Coordinate c = o.getSpatialObject().listCoordinates()[0];
                        c = transform.inverseTransform(c);
                        if (area.contains(c.getX(), c.getY())) {
                            // String concatenation turns a null imageId into the text "null", so
                            // all such positions share one key.
                            String photoId = "" + o.getAttribute(
                                        temp.getDefinition(),
                                        "Attributes", "imageId");
                            // Cells share their edges, so a position can come back from two
                            // neighbouring cells; the TreeSet lets it into output only once.
                            if (!photoIds.contains(photoId)) {
                                photoIds.add(photoId);
                                // Kept objects are renumbered 1, 2, 3 and so on, in the order they
                                // are first seen.
                                o.setObjectId(1+output.getObjectCount());
                                output.addObject(o, true);
                            }
                        }
                    }
                    // The count covers every object read, including those outside the polygon and
                    // the duplicates, so it can exceed the number of photo ids.
                    positionCount += temp.getObjectCount();
                }
            }
            Message.print("ToolOnlineDataGrabber2", "Checked "+cellCount+" cells");
            Message.print("ToolOnlineDataGrabber2", "Found "+positionCount+" photo positions");
            Message.print("ToolOnlineDataGrabber2", photoIds.size()+" photo positions in clip area");

            File allPhotoPositionsFile = new File("../download/photo_positions/all_photo_positions.ovf");
            // The combined file is written only when it is absent, so an existing file keeps its
            // earlier contents even if this run found other positions.
            if (!allPhotoPositionsFile.exists()) {
                ds = client.openDataSet(allPhotoPositionsFile.getPath());
                ds.setModels(new Model[]{output}, true);
                ds.close();
            }

            // Find photos that are already on disk
            TreeSet<String> photoIdsOnDisk = new TreeSet<String>();
            File photosOnDisk = new File("../download/photo_images");
            collectPhotoNames(photosOnDisk, photoIdsOnDisk);
            Message.print("ToolOnlineDataGrabber2", "Found "+photoIdsOnDisk.size()+" photos already on disk");

            // Download photos
            Rectangle sampleRect = new Rectangle(0, 0, 4800, 2400);
            // Each pass skips ids already recorded as on disk. A pass with no exceptions ends the
            // loop. A failed rename is not counted as a failure, so it does not by itself force
            // another pass.
            for (int i = 0;i < 10;i++) {
                int checked = 0;
                int failures = 0;
                for (String photoId : photoIds) {
                    if (!photoIdsOnDisk.contains(photoId)) {
                        try {
                            File destinationFile = new File("../download/photo_images/"+photoId+".jpg");
                            Message.print("ToolOnlineDataGrabber2", "Downloading photo '"+photoId+"' (checked "+checked+"/"+photoIds.size()+")");
                            BufferOutputStream image = photoProject.downloadPhoto(photoId, false);
                            // The image is written to a ".tmp" file and then renamed. An
                            // interrupted write therefore never leaves a partial ".jpg" that a
                            // later scan would take as complete.
                            File tmpFile = new File("../download/photo_images/"+photoId+".jpg.tmp");
                            FileOutputStream f = new FileOutputStream(tmpFile);
                            f.write(image.getBuffer(), 0, image.getSize());
                            f.close();
                            if (tmpFile.renameTo(destinationFile)) {
                                // Recording the id keeps later passes from downloading it again.
                                photoIdsOnDisk.add(photoId);
                            }
                        } catch (Exception e) {
                            Message.printError("ToolOnlineDataGrabber2", e,
                                        "Error while getting image "
                                        + "'" + photoId + "'");
                            failures++;
                        }

                        // Wait two seconds to be nice
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ie) {
                        }
                    }
                    // The counter also counts ids skipped as already present, so the progress
                    // message shows the position in the whole sorted id set.
                    checked++;
                }
                if (failures == 0) { break; }
            }
            Message.print("ToolOnlineDataGrabber2", "Tried to download "+photoIds.size()+" images");
            // This count includes images that were on disk before the run, and any ".jpg" found
            // there whose id is not in this area.
            Message.print("ToolOnlineDataGrabber2", "Downloaded "+photoIdsOnDisk.size()+" image files to disk");

            client.close();

            Message.print("ToolOnlineDataGrabber2", "Done");
            Start.exit(0);
        } catch (Exception e) {
            Message.printError("ToolOnlineDataGrabber2", e,
                        "Error while grabbing online data");
            Start.exit(2);
        }
    }
}
