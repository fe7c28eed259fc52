/*
 * Writes one ORI text orientation file for each photo of a project's planar cameras. main parses
 * the arguments, checks the in-house license and passes the project directory to exportProject.
 * exportProject walks the numbered camera folders, loads each camera's photo project, builds a
 * projection for each photo and calls exportImage. exportImage takes the intrinsic values from the
 * PlanarCamera and the position and world-to-view rotation from the projection, then writes them
 * as tagged sections with CRLF line ends.
 */
package com.torvibex.orbitx.photo.util;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.photo.PlanarCamera;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.printf.PrintfFormat;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.io.BufferedWriter;

/**
 * Export the photos of the planar cameras of a project to ORI files.
 */
public final class SUREExport {

    /**
     * Every real number in the file is written with nine decimals.
     */
    private static final PrintfFormat DEC_FMT = new PrintfFormat("%.9f");

    private SUREExport() {
    }

    /**
     * Writes a single ORI file at path. The projection's camera must be a PlanarCamera, otherwise
     * the cast below throws.
     */
    public static void exportImage(String photoName, PhotoProjection proj, String path)
            throws Exception {
        PlanarCamera cam;
        final int w =(cam = (PlanarCamera)proj.getCamera()).getWidth();
        final int h =cam.getHeight();
        final double ox = cam.getOriginX();
        final double oy = cam.getOriginY();
        // Focal length and pixel size are scaled by 1000 to match the [mm] labels of the sections
        // that receive them.
        final double flen = cam.getFocal()*1000;
        final double psize = cam.getPixelSize()*1000;
        // Focal length in pixels, used on the camera matrix diagonal; for example flen 8 and psize
        // 0.005 give 1600.
        final double inFlen_pix = flen/psize;
        final OPoint3D pos = proj.getPosition();
        final Transform3D trsf = proj.getWorldToViewTransform();

        final BufferedWriter bw = FileSystem.writeTextFile(path);
        bw.write("$ImageID___________________________________________________(ORI_Ver_1.1)\r\n");
        bw.write(photoName+"\r\n");
        bw.write("$IntOri_FocalLength_________________________________________________[mm]\r\n");
        bw.write(DEC_FMT.sprintf(flen)+"\r\n");
        bw.write("$IntOri_PixelSize______(x|y)________________________________________[mm]\r\n");
        bw.write(DEC_FMT.sprintf(psize)+" "+DEC_FMT.sprintf(psize)+"\r\n");
        bw.write("$IntOri_SensorSize_____(x|y)_____________________________________[pixel]\r\n");
        bw.write(w+" "+h+"\r\n");
        bw.write("$IntOri_PrincipalPoint_(x|y)_____________________________________[pixel]\r\n");
        // The origin is a fraction of the image size, turned into pixels and shifted by half a
        // pixel; for example ox 0.5 and w 4000 give 1999.5.
        bw.write(DEC_FMT.sprintf(ox*w-0.5)+" "+DEC_FMT.sprintf(oy*h-0.5)+"\r\n");
        bw.write("$IntOri_CameraMatrix_____________________________(ImageCoordinateSystem)\r\n");
        // The three rows form the intrinsic matrix, with the pixel focal length on the diagonal
        // and the same principal point as above in the last column.
        bw.write(DEC_FMT.sprintf(inFlen_pix)+" "+DEC_FMT.sprintf(0.0)+" "+DEC_FMT.sprintf(ox*w-0.5)+"\r\n");
        bw.write(DEC_FMT.sprintf(0.0)+" "+DEC_FMT.sprintf(inFlen_pix)+" "+DEC_FMT.sprintf(oy*h-0.5)+"\r\n");
        bw.write(DEC_FMT.sprintf(0.0)+" "+DEC_FMT.sprintf(0.0)+" "+DEC_FMT.sprintf(1.0)+"\r\n");
        bw.write("$ExtOri_RotationMatrix____________________(World->ImageCoordinateSystem)\r\n");
        bw.write(DEC_FMT.sprintf(trsf.getElement(0, 0))+" "+DEC_FMT.sprintf(trsf.getElement(0, 1))+" "
                +DEC_FMT.sprintf(trsf.getElement(0, 2))+"\r\n");
        // The second row of the rotation is written with its sign flipped, which reverses the view
        // Y axis relative to trsf; the first and third rows are copied as they are.
        bw.write(DEC_FMT.sprintf(-trsf.getElement(1, 0))+" "+DEC_FMT.sprintf(-trsf.getElement(1, 1))+" "
                +DEC_FMT.sprintf(-trsf.getElement(1, 2))+"\r\n");
        bw.write(DEC_FMT.sprintf(trsf.getElement(2, 0))+" "+DEC_FMT.sprintf(trsf.getElement(2, 1))+" "
                +DEC_FMT.sprintf(trsf.getElement(2, 2))+"\r\n");
        bw.write("$ExtOri_TranslationVector________________________(WorldCoordinateSystem)\r\n");
        // The translation section holds the camera position in world coordinates, not the
        // translation part of trsf.
        bw.write(DEC_FMT.sprintf(pos.getX())+" "+DEC_FMT.sprintf(pos.getY())+" "+DEC_FMT.sprintf(pos.getZ())+"\r\n");
        bw.write("$IntOri_Distortion_____(Model|ParameterCount|(Parameters))______________\r\n");
        // No distortion model and no rectification are ever written.
        bw.write("NONE 0\r\n");
        bw.write("\r\n");
        bw.write("$Rectification_Method______________________________________________________\r\n");
        bw.write("NONE\r\n");
        bw.close();
    }

    /**
     * Export project.
     * @param projectDir Project dir.
     * @throws Exception
     */
    public static void exportProject(String projectDir) throws Exception {
        Message.print("SUREExport", "Exporting project '"+projectDir+"'");
        int c = 1;
        int nExported = 0;
        int nError = 0;
        while(c < 10) {
            final String cameraDir = projectDir+"/planar"+c;
            final String lppath =  cameraDir+"/locations.ovt";
            if(!FileSystem.exists(lppath))
                break;
            Message.print("SUREExport", "Exporting camera "+c);
            final PhotoProject pp = new PhotoProject(lppath);
            // A failure on one photo is logged and counted, and the loop continues with the next
            // photo.
            for(DataSetObject obj : pp.listPhotos()) {
                try {
                    final String photoName = PhotoProject.getPhotoId(obj);
                    final String[] imPath = PhotoProject.
                            getFullFileNames(obj, cameraDir+"/processed/", ".omi");
                    final PhotoProjection proj =
                            PhotoProject.createPhotoProjection(obj, imPath, null);
                    // The ORI file is written next to the first image path, with that path's
                    // extension replaced.
                    final String oriPath = FileSystem.replaceExtension(imPath[0], "ori");
                    Message.print("SUREExport", "Exporting '"+oriPath+"'");
                    exportImage(photoName, proj, oriPath);
                    nExported ++;
                } catch(Exception e) {
                    Message.printError("SUREExport", e, "Error while exporting photo '"
                            +PhotoProject.getPhotoId(obj)+"'");
                    nError ++;
                }
            }
            c ++;
        }
        Message.print("SUREExport", "Exported "+nExported+" photos");
        Message.print("SUREExport", "Got "+nError+" errors");
    }

    /**
     * Exit codes: 0 on success, 2 when projectDir is empty or missing, 1 when any exception
     * reaches this handler.
     */
    public static void main(String[] args) {
        try {
            Message.print("SUREExport", "Exporting oblique ori files");
            final Arguments arguments = new Arguments(args);
            Start.init(arguments);
            // The license check runs before any project file is read.
            LicenseManager.assertInhouse();
            final String projectDir = arguments.getValue("projectDir", "");
            if(projectDir.length() == 0) {
                Message.printError("SUREExport", "Missing argument 'projectDir'");
                Start.exit(2);
            }
            exportProject(projectDir);
            Message.print("SUREExport", "Done");
            Start.exit(0);
        } catch(Exception e) {
            Message.printError("SUREExport", e, "Error while exporting oblique ori files");
            Start.exit(1);
        }
    }

}
