/*
 * Converts tiled equisolid fisheye images into planar views and joins them into one horizontal
 * strip. main passes four path prefixes to buildPlanarFace. Each call stitches a 4x4 grid of JPEG
 * tiles into one face and writes it. It then remaps that face through equisolidToPlanar and writes
 * the planar result. main finally copies the four planar faces side by side, followed by the first
 * face again, and writes that strip.
 */
package com.torvibex.orbitx.photo.photo;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.image.BufferedImage;

public final class FisheyeTools {

    /**
     * For each output pixel, the angle from the axis is theta = atan(r/focalPlanar), and the
     * fisheye radius is 2*fisheyeScale*sin(theta/2). The nearest fisheye pixel is then copied.
     * Output pixels whose source lies outside the fisheye image keep their prior value, which is
     * black for a newly made image.
     */
    public static BufferedImage equisolidToPlanar(BufferedImage imageFisheye,
                                                  BufferedImage imagePlanar,
                                                  double focalFactor, double stretchFisheye) {
        if (imagePlanar==null) imagePlanar=new BufferedImage(

                imageFisheye.getWidth(), imageFisheye.getHeight(), BufferedImage.TYPE_INT_RGB);

        double radiusFisheye=0.5*imageFisheye.getWidth();
        double angleFisheye=Math.PI/8;
        // stretchFisheye scales the fisheye radius linearly, so a larger value samples source
        // pixels farther from the fisheye centre.
        double fisheyeScale=stretchFisheye*radiusFisheye/Math.asin(angleFisheye)/2;

        // The planar focal length is given in pixels, relative to the fisheye radius. For example,
        // width 2000 and focalFactor 0.83 give radius 1000 and focalPlanar 830, so a planar pixel
        // 830 px from centre has theta = 45 degrees.
        double focalPlanar=focalFactor*radiusFisheye;
        double principalX=0d+imageFisheye.getWidth()*0.5;
        double principalY=0d+imageFisheye.getHeight()*0.5;
        double originX=0d+imagePlanar.getWidth()*0.5;
        double originY=0d+imagePlanar.getHeight()*0.5;
        for (int y = 0; y < imagePlanar.getHeight(); y++) {
            for (int x = 0; x < imagePlanar.getWidth(); x++) {
                //Planar-projection
                double dx=0.5+x-originX;
                double dy=(0.5+y-originY);
                // dy is flipped so that up is positive, and it is subtracted again at the sy step
                // because image rows run downwards.
                dy=-dy;
                double r=Math.sqrt(dx*dx+dy*dy);
                double theta=Math.atan(r/focalPlanar);

                //Fisheye-projection
                double rf=2*fisheyeScale*Math.sin(0.5*theta);
                int sx= (int) Math.round(principalX+rf*(dx/r));
                int sy= (int) Math.round(principalY-rf*(dy/r));
                if ((sx < 0) || (sy < 0) || (sx >= imageFisheye.getWidth()) || (sy >= imageFisheye.getHeight())) continue;
                imagePlanar.setRGB(x, y, imageFisheye.getRGB(sx, sy));
            }
        }
        return imagePlanar;
    }

    /**
     * Every tile is read as prefix_v_h.jpg, with v as the column and h as the row. Each tile is
     * copied at the size of tile _0_0, so all sixteen tiles must match that size.
     */
    private static BufferedImage buildPlanarFace(String pathPrefix, int vc, int hc) throws Exception {
        BufferedImage imagePart=ImageReadManager.readBufferedImage(pathPrefix+"_0_0.jpg");
        int pw=imagePart.getWidth();
        int ph=imagePart.getHeight();
        // One pixel array is reused for all sixteen tile copies.
        int[] rgb=new int[pw*ph];
        BufferedImage imageFace=new BufferedImage(4*pw,4*ph,BufferedImage.TYPE_INT_RGB);
        for (int h = 0; h < 4; h++) {
            for (int v = 0; v < 4; v++) {
                imagePart=ImageReadManager.readBufferedImage(pathPrefix+"_"+v+"_"+h+".jpg");
                imagePart.getRGB(0,0,pw,ph,rgb,0,pw);
                imageFace.setRGB(v*pw,h*ph,pw,ph,rgb,0,pw);
            }
        }

        ImageWriteManager.write(pathPrefix+"_face.jpg",imageFace);

        // The face and its planar version are both written beside the tiles, and the planar one is
        // returned.
        BufferedImage imagePlanarFace=equisolidToPlanar(imageFace,
                null, 0.83, 0.83);
        ImageWriteManager.write(pathPrefix+"_planarface.jpg",imagePlanarFace);

        return imagePlanarFace;
    }

    public static void main(String[] args) {
        try {
            Message.print("FisheyeTools", "Exporting fisheye images");
            Start.init(new Arguments(args));
            //Build big face by tiling small parts
            String sourcePath="D:/drive_r/Users/Vendor/20201019_Equisolid_fisheye_projection/WE1NIC3N";
            BufferedImage imagePlanarFaceF=buildPlanarFace(sourcePath+"_3_F",4,4);
            BufferedImage imagePlanarFaceR=buildPlanarFace(sourcePath+"_3_R",4,4);
            BufferedImage imagePlanarFaceB=buildPlanarFace(sourcePath+"_3_B",4,4);
            BufferedImage imagePlanarFaceL=buildPlanarFace(sourcePath+"_3_L",4,4);

            // The R, B and L faces are read using the width and height of the F face, so all four
            // faces must have the same size.
            int pface[]=new int[imagePlanarFaceF.getWidth()*imagePlanarFaceF.getHeight()];
            BufferedImage tileFace=new BufferedImage((1+4)*imagePlanarFaceF.getWidth(),imagePlanarFaceF.getHeight(),BufferedImage.TYPE_INT_RGB);
            int offset=0*imagePlanarFaceF.getWidth();
            imagePlanarFaceF.getRGB(0,0,imagePlanarFaceF.getWidth(),imagePlanarFaceF.getHeight(),pface,0,imagePlanarFaceF.getWidth());
            tileFace.setRGB(0+offset,0,imagePlanarFaceF.getWidth(),imagePlanarFaceF.getHeight(),pface,0,imagePlanarFaceF.getWidth());

            offset=1*imagePlanarFaceF.getWidth();
            imagePlanarFaceR.getRGB(0,0,imagePlanarFaceF.getWidth(),imagePlanarFaceF.getHeight(),pface,0,imagePlanarFaceF.getWidth());
            tileFace.setRGB(0+offset,0,imagePlanarFaceF.getWidth(),imagePlanarFaceF.getHeight(),pface,0,imagePlanarFaceF.getWidth());

            offset=2*imagePlanarFaceF.getWidth();
            imagePlanarFaceB.getRGB(0,0,imagePlanarFaceF.getWidth(),imagePlanarFaceF.getHeight(),pface,0,imagePlanarFaceF.getWidth());
            tileFace.setRGB(0+offset,0,imagePlanarFaceF.getWidth(),imagePlanarFaceF.getHeight(),pface,0,imagePlanarFaceF.getWidth());

            offset=3*imagePlanarFaceF.getWidth();
            imagePlanarFaceL.getRGB(0,0,imagePlanarFaceF.getWidth(),imagePlanarFaceF.getHeight(),pface,0,imagePlanarFaceF.getWidth());
            tileFace.setRGB(0+offset,0,imagePlanarFaceF.getWidth(),imagePlanarFaceF.getHeight(),pface,0,imagePlanarFaceF.getWidth());

            // The fifth slot repeats the front face, so the strip ends with the face it starts
            // with.
            offset=4*imagePlanarFaceF.getWidth();
            imagePlanarFaceF.getRGB(0,0,imagePlanarFaceF.getWidth(),imagePlanarFaceF.getHeight(),pface,0,imagePlanarFaceF.getWidth());
            tileFace.setRGB(0+offset,0,imagePlanarFaceF.getWidth(),imagePlanarFaceF.getHeight(),pface,0,imagePlanarFaceF.getWidth());
            ImageWriteManager.write(sourcePath+"_joined.jpg",tileFace);

            Message.print("FisheyeTools", "Done");
            // Any exception in reading, remapping or writing is printed and ends the process with
            // code 1, and success ends it with 0.
            Start.exit(0);
        } catch (Exception e) {
            Message.printError("FisheyeTools", e, "Error");
            Start.exit(1);
        }
    }
}
