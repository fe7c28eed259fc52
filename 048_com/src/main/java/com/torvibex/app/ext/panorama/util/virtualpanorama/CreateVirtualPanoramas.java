/*
 * Builds panorama images from groups of planar photos in a project. createPanoramas groups the
 * photos of the "Planar" data set by their group ID attribute. For each group it places a panorama
 * at the mean photo position and lets projectPhotoIntoPanorama map every photo onto it. It writes
 * the image under panorama_planargroups/processed and records the panorama's projection in a
 * locations file, which it saves after every group so a later run can resume. hasVirtualPanoramas
 * checks whether that output directory exists, and main runs the whole process from command-line
 * arguments.
 */
package com.torvibex.app.ext.panorama.util.virtualpanorama;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPanorama;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.images.WrapperIntArray;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

public final class CreateVirtualPanoramas {

    /**
     * Project a photo onto the given image
     *
     * @param photoImage
     * @param panorama
     * @param panoramaRadius
     * @param planarBorder
     * @param borderColor
     */
    private static void projectPhotoIntoPanorama(PhotoImage photoImage,
                                                 PhotoImageBuffer panorama,
                                                 double panoramaRadius,
                                                 int planarBorder,
                                                 int borderColor) throws Exception {
        // Forward mapping: each photo pixel is turned into a world point on a sphere of
        // panoramaRadius around that photo's own position, and that point is projected into the
        // panorama grid through a ViewProjection at the panorama position with zero angles.
        // Panorama pixels that no photo pixel lands on keep their previous value, and where photos
        // overlap the last one projected wins.
        int panoramaWidth=panorama.getWidth();
        int panoramaHeight=panorama.getHeight();
        // This is the projection inverse from the photo image
        ViewProjection projection=new ViewProjection(panorama.getProjection()
                .getPosition(),
                panorama.getProjection().getPositionCRS(),
                0.0, 0.0, 0.0,
                ViewRasterPanorama.create(panoramaWidth,panoramaHeight));
        // Pixels are written into this array in row-major order, at index py*panoramaWidth+px.
        int panoramaImage[]=panorama.getPixelBuffer(0);
        // Process the image
        PhotoImageBuffer photo=photoImage.toBuffered();
        int photoWidth=photo.getWidth();
        int photoHeight=photo.getHeight();
        int photoImg[]=photo.getPixelBuffer(0);
        // One point is reused for every pixel; worldToPixel writes its result back into the same
        // object.
        OPoint3D xyz=OPoint3D.create();
        for (int y=0;y<photoHeight;y++) {
            for (int x=0;x<photoWidth;x++) {
                // Location (x,y) on the photo
                photo.getProjection().getDirectionWorld(0, x, y, xyz);
                // After scaling, the point lies panoramaRadius units along the viewing ray. For
                // example, with the default radius of 15 it is 15 units from the photo position
                // before the position is added.
                xyz._setLength(panoramaRadius);
                xyz._add(photo.getProjection().getPosition());
                // Convert this position on panorama pixels
                projection.worldToPixel(xyz, xyz);
                // The cast truncates toward zero, so a pixel coordinate of -0.4 becomes 0 and
                // passes the bounds check below as column or row 0.
                int px=(int) xyz.getX();
                int py=(int) xyz.getY();
                if (px<0 || px>=panoramaWidth) {
                    // Not in the panorama
                    continue;
                } else if (py<0 || py>=panoramaHeight) {
                    // Not in the panorama
                    continue;
                } else {
                    // Copy the image pixel
                    int pixel=photoImg[y*photoWidth+x];
                    // Pixels closer than planarBorder to any photo edge are replaced by
                    // borderColor, which outlines each photo in the panorama. For example, with
                    // width 1000 and border 6, columns 0 to 5 and 994 to 999 are affected. A
                    // border of 0 leaves every pixel unchanged.
                    if (x<planarBorder) {
                        pixel=borderColor;
                    } else if (y<planarBorder) {
                        pixel=borderColor;
                    } else if (x>=photoWidth-planarBorder) {
                        pixel=borderColor;
                    } else if (y>=photoHeight-planarBorder) {
                        pixel=borderColor;
                    }
                    panoramaImage[py*panoramaWidth+px]=pixel;
                }
            }
        }

    }


    /**
     * Create the panorama images
     * @param project
     * @param panoramaWidth
     * @param panoramaRadius
     * @param planarBorder
     * @param borderColor
     * @param jpegQuality
     * @param progressMonitor
     */
    public static void createPanoramas(Project project,
                                       int panoramaWidth,
                                       double panoramaRadius,
                                       int planarBorder,
                                       int borderColor,
                                       int jpegQuality,
                                       ProgressMonitor progressMonitor) throws Exception {
        // Step 1 : collect all photos from the project
        Message.print("CreateVirtualPanoramas", "Collecting photos into groups");
        // The TreeMap keeps group IDs sorted, so groups are processed in string order of their
        // IDs; this order decides each group's sequential output name.
        TreeMap<String,ArrayList<ObjectWrapper>> groups=new TreeMap<>();
        I_DataSet planars=project.getDataSet("Planar");
        ObjectWrapper ows[]=Project.getPhotosFromDataSet(planars, null, null);
        // Build groups of photos
        for (ObjectWrapper ow : ows) {
            // Appending "" turns the attribute into text. Only an empty value is skipped, while a
            // null attribute becomes the text "null" and forms its own group.
            String groupId=ow.getObject().getAttribute(ow.getModelDefinition(), "Attributes", PhotoAttributes.PHOTO_GROUP_ID.getName())+"";
            if (groupId.length()==0) {
                continue;
            }
            ArrayList<ObjectWrapper> group=groups.get(groupId);
            if (group==null)  {
                group=new ArrayList<>();
                groups.put(groupId, group);
            }
            group.add(ow);
        }
        // The panorama is twice as wide as it is high; for example, the default width 2560 gives a
        // height of 1280.
        int panoramaHeight=panoramaWidth/2;
        Message.print("CreateVirtualPanoramas", "Found " + groups.size()+" groups for "+ows.length+" photos");
        // Creation of locations files
        String srid=planars.getDataSetDescription().getCRS();
        String locationsFilesName=project.getProjectDirectoryName()+"/panorama_planargroups";
        String locationsFileName=locationsFilesName+"/locations.ovt";
        PhotoProject locations;
        // An existing locations file is reloaded, so the groups written in this run are added to
        // those already recorded.
        if (new File(locationsFileName).exists()) {
            Message.print("CreateVirtualPanoramas", "File '" + locationsFileName + "' exists!");
            locations=PhotoProject.readFromFile(locationsFileName);
            Message.print("CreateVirtualPanoramas", "Number of existing planar groups : " + locations.getPhotoCount());
        } else {
            Message.print("CreateVirtualPanoramas", "Create new file '" + locationsFileName + "'");
            locations = new PhotoProject(locationsFileName, srid, PhotoProject.createModelDefinition());
        }

        // Build all groups
        new File(locationsFilesName+"/processed").mkdirs();
        long nb=0;
        if (progressMonitor!=null) {
            progressMonitor.newTask("Processing planar groups", 0, groups.size());
        }
        // Process the groups
        for (ArrayList<ObjectWrapper> group : groups.values()) {
            // The counter is incremented before the cancel check, so it is 1-based and matches the
            // position of the group in the sorted map.
            nb++;
            if (progressMonitor!=null && progressMonitor.shouldCancel()) {
                Message.printWarning("CreateVirtualPanoramas", "Processing cancelled by user");
                break;
            }
            if (progressMonitor!=null) {
                String msg="Processed planar groups " + nb + "/" + groups.size();
                progressMonitor.positionWithMessage(nb, msg);
            }
            // The timestamp and the group ID
            String groupId= group.get(0).getObject().getAttribute(group.get(0).getModelDefinition(), "Attributes", PhotoAttributes.PHOTO_GROUP_ID.getName())+"";
            String timestamp= group.get(0).getObject().getAttribute(group.get(0).getModelDefinition(), "Attributes", PhotoAttributes.TIMESTAMP.getName())+"";
            // The name
            String name=Strings.lpad(""+nb, 6, '0');
            Message.print("CreateVirtualPanoramas", "Processing '"+name+"'");
            // Output file
            String outPhotoFile=locationsFilesName+"/processed/"+name+".omi";
            // Skipping an existing output lets an interrupted run resume without reopening that
            // group's photos; its locations entry was saved in the earlier run.
            if (new File(outPhotoFile).exists()) {
                Message.print("CreateVirtualPanoramas", "Existing processed virtual panorama '"+outPhotoFile+"'");
                continue;
            }
            // Create photo images.
            PhotoImage photos[];
            photos=new PhotoImage[group.size()];
            for (int i=0;i<photos.length;i++) {
                String imageName[]=project.getType().getPhotoImageFileNames(group.get(i), "Planar");
                photos[i]=PhotoProject.createPhotoImage(group.get(i).asDataSetObject(), imageName, null);
            }
            // The centre is the mean of the photo positions. For example, x positions 0, 2 and 4
            // give x = 2. The group is non-empty, so the division is defined.
            OPoint3D centre=OPoint3D.create();
            for (PhotoImage photo:photos) {
                centre._add(photo.getProjection().getPosition());
            }
            centre._scale(1.0/photos.length);

            // Create panorama image
            PanoramaCamera panoramaCamera=new PanoramaCamera("panorama", 0, panoramaWidth, panoramaHeight, 0.5, 0.5);
            PhotoProjection panoramaProjection=new PhotoProjection(panoramaCamera, srid, centre, 0.0, 0.0, 0.0);
            int panoramaImage[]=new int[panoramaWidth*panoramaHeight];
            // Every pixel starts with this fill value, so areas that no photo reaches keep it in
            // the written image.
            for (int i=0;i<panoramaImage.length;i++) {
                panoramaImage[i]=0xFFFFFFFF;
            }
            PhotoImageBuffer panorama=new PhotoImageBuffer(new int[][]{panoramaImage}, panoramaProjection);

            // Fill panorama image with all photos
            for (PhotoImage photo:photos) {
                projectPhotoIntoPanorama(photo, panorama, panoramaRadius, planarBorder, borderColor);
            }
            WrapperIntArray image=new WrapperIntArray(panoramaImage, panoramaWidth, panoramaHeight);
            Properties p=new Properties();
            p.setProperty("compression", "quality");
            // The JPEG quality property is set only for positive values; otherwise only the
            // compression mode is passed to the writer. main always passes 80.
            if (jpegQuality>0) {
                p.setProperty("JPEGQuality", jpegQuality+"");
            }
            ImageWriteManager.write(outPhotoFile, image, p, null);
            Message.print("CreateVirtualPanoramas", "Add planar group : "+name);
            // The entry is stored under the same name as the output file without its extension,
            // with the panorama projection placed at the group centre.
            locations.addPhoto(groupId, groupId, name, timestamp, panorama.getProjection());
            // Save after each group so that a group whose image exists is also listed
            locations.writeToFile(locationsFileName);
            // Close photos
            for (PhotoImage photo:photos) {
                // Each photo is closed only after its panorama image and the locations file have
                // been written.
                photo.close();
            }
        }
        // Write locations file
        Message.print("CreateVirtualPanoramas", "Saving panorama photo positions");
        Message.print("CreateVirtualPanoramas", "Number of planar groups to write : " + locations.getPhotoCount());
        // The final save also covers the case where the loop ended by cancellation or processed no
        // group, and it writes the file even when it has no entries.
        locations.writeToFile(locationsFileName);
    }


    /**
     * Returns true only for a project whose type is a LocalProject, that has a "Planar" data set
     * and whose directory contains panorama_planargroups. Any exception is logged and gives false.
     */
    public static boolean hasVirtualPanoramas(Project project) {
            try {
                if (!(project.getType() instanceof LocalProject)) {
                    return false;
                }
                I_DataSet planars = project.getDataSet("Planar");
                if (planars == null) {
                    return false;
                }
                // Is there a panorama_planargroups directory ?
                File file = new File(project.getProjectDirectoryName(), "panorama_planargroups");
                if (file.exists()) {
                    return true;
                }
                // OK, this project has no virtual panorama
            } catch (Exception e) {
               Message.printError("CreateVirtualPanoramas", e,"Error while check virtual panoramas");
            }
            return false;
    }


    /**
     * Reads projectFile, panoramaWidth (default 2560), panoramaRadius (default 15) and
     * planarBorder (default 6) from the arguments. It uses a fixed border color, a JPEG quality of
     * 80 and no progress monitor. The process exits with 0 on success and 1 after any exception.
     */
    public static void main(String[] args) {
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            LicenseManager.assertInhouse();
            Watermark.setTool(true);
            String projectFile=arguments.getValue("projectFile");
            int panoramaWidth= Numbers.getInteger(arguments.getValue("panoramaWidth"), 2560);
            double panoramaRadius=Numbers.getDouble(arguments.getValue("panoramaRadius"), 15);
            int planarBorder=Numbers.getInteger(arguments.getValue("planarBorder"), 6);
            int borderColor=0xFFFFFF00;
            Message.print("CreateVirtualPanoramas", "Project file is '" + projectFile + "'");
            Message.print("CreateVirtualPanoramas", "Panorama width is "+panoramaWidth);
            Message.print("CreateVirtualPanoramas", "Panorama radius is "+panoramaRadius);
            Message.print("CreateVirtualPanoramas", "Planar border is "+planarBorder);
            Message.print("CreateVirtualPanoramas", "Border color is "+borderColor);
            Project project=ServerProject.loadProject(projectFile).getProject();
            createPanoramas(project, panoramaWidth, panoramaRadius, planarBorder, borderColor, 80, null);
            // The project is closed only on the success path, after all groups are processed.
            project.close();
            Message.print("CreateVirtualPanoramas", "Done");
            Start.exit(0);
        } catch (Exception e) {
            Message.printError("CreateVirtualPanoramas", e,"Error during panorama creation");
            Start.exit(1);
        }
    }



}
