package com.torvibex.core.report.utils;

import com.torvibex.core.report.control.PDFControl;
import com.torvibex.core.report.model.ReportComponent;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.setting.Settings;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * This is an intermediate abstraction between the generation / writing of the report and drawing
 * of the document.
 */
public final class PDFUtils {

    /**
     * Drawn the orbit title at x 50 and below the image, starting from the defined y.
     * @param contentStream content stream
     * @param pageDim page dimension
     * @param sizeImage size of the image
     * @param name name
     * @param y y coordinate
     * @return new coordinate on the document
     */
    public static int drawOrbitTitle(final PDPageContentStream contentStream, final Dimension pageDim,
                                         final Dimension sizeImage, final String name, final int y){
        // Every failure is turned into an unchecked exception, as in all the drawing helpers of
        // this class.
        try {
            if(name != null){
                // The labels come from the language settings, with English fallbacks, giving
                // "Orbit <name> Report".
                String data = Settings.getLanguage("core_report.label.orbit", "Orbit") + " "
                        + name + " " + Settings.getLanguage("core_report.label.report", "Report");
                // The title baseline goes 20 below the logo height: y 752 with a logo 40 high
                // gives 692.
                int newY = y - sizeImage.height - 20;
                DrawUtils.drawText(contentStream, data, PDFControl.STANDARD_FONT, 24, 50, newY);
                // Only a drawn title adds the further 10-point gap; a null name returns the
                // position without it.
                return newY - 10;
            } else {
                return y - sizeImage.height - 20;
            }
        } catch (Exception e) {
            throw new RuntimeException("PDFUtils : Error while draw orbit title");
        }
    }

    /**
     * Drawn the orbit logo at the top right of the page, depending on the size of the image.
     * @param doc document
     * @param contentStream content stream
     * @param pageDim page dimension
     * @param imageFile image file
     * @param sizeImage size of the image
     * @return new coordinate on the document
     */
    public static int drawOrbitLogo(final PDDocument doc, final PDPageContentStream contentStream, final Dimension pageDim,
                               final File imageFile, final Dimension sizeImage){
        try {
            // Without the file no logo is drawn, and the returned position skips the extra
            // 10-point gap.
            if(imageFile.exists()){
                String pathOrbitIcon = imageFile.getPath();
                // A logo of 100x40 on a 612x792 page is placed at x 462, y 732 (its lower-left
                // corner, as PDF y grows upward), and 722 is returned.
                int x = pageDim.width - sizeImage.width - 50;
                int y = pageDim.height - sizeImage.height - 20;
                DrawUtils.drawImage(doc, contentStream, pathOrbitIcon, x, y);
                return y - 10;
            } else {
                return pageDim.height - 20;
            }
        } catch (Exception e) {
            throw new RuntimeException("PDFUtils : Error while draw orbit logo");
        }
    }

    /**
     * Drawn a line separator on the document.
     * @param contentStream content stream
     * @param pageDim page dimension
     * @param y y coordinate
     * @return new coordinate on the document
     */
    public static int drawLineSeparator(final PDPageContentStream contentStream, final Dimension pageDim, final int y){
        try {
            // The line spans the page width less 50 on each side.
            DrawUtils.drawLine(contentStream, 50, y, pageDim.width - 50, y);
            return y - 20;
        }catch (Exception e){
            throw new RuntimeException("PDFUtils : Error while draw line separator");
        }
    }

    /**
     * Drawn a title on the document.
     * @param contentStream content stream
     * @param pageDim page dimension
     * @param title title
     * @param y y coordinate
     * @return new coordinate on the document
     */
    public static int drawTitle(final PDPageContentStream contentStream, final Dimension pageDim, final String title, final int y){
        try {
            // The baseline is 10 below y, and the next position 5 below the baseline.
            final int newTextY = y - 10;
            DrawUtils.drawText(contentStream, title, PDFControl.STANDARD_FONT, 18, 50, newTextY);
            return newTextY - 5;
        }catch (Exception e){
            throw new RuntimeException("PDFUtils : Error while draw title");
        }
    }

    /**
     * Drawn a list on the document.
     * @param doc doc
     * @param contentStream content stream
     * @param pageDim page dimension
     * @param list data tree
     * @param report report component
     * @param y y coordinate
     * @return new coordinate on the document
     */
    public static int drawList(final PDDocument doc, final PDPageContentStream contentStream, final Dimension pageDim,
                               final DataKey list, final ReportComponent report, final int y){
        try {
            // A null list draws nothing and leaves the position unchanged.
            if(list == null){
                return y;
            }
            // The list starts at the 50-point left margin and leaves 20 points below it.
            int newY = DrawUtils.drawList(doc, contentStream, pageDim, y, 50, list, report) - 20;
            return newY;
        }catch (Exception e){
            throw new RuntimeException("PDFUtils : Error while draw list");
        }
    }

    /**
     * Gets the scale factor of an image to be readjusted on the page.
     * @param pageDim page dimension
     * @param image image
     * @return image scale
     */
    private static float getImageScale(final Dimension pageDim, final BufferedImage image){
        double width = image.getWidth();
        // Scales the image to the page width less 50 on each side: a page 612 wide and an image
        // 1024 wide give 0.5. A zero-width image gives an infinite scale.
        float imageScale = (float) ((pageDim.width - 100) / width);
        return imageScale;
    }

    /**
     * Gets the height of an image on the document.
     * @param imageDim page dimension
     * @param image image
     * @return image height
     */
    public static int getCheckHeightImage(final Dimension imageDim, final BufferedImage image){
        // The argument is the page dimension, as getImageScale expects.
        float scale = getImageScale(imageDim, image);
        int height = (int) (image.getHeight() * scale);
        // Scaled height plus 40: a 600-high image at scale 0.5 gives 340, while drawImage itself
        // advances by scaled height plus 20.
        return height + 20 + 20;
    }

    /**
     * Drawn an image.
     * @param doc doc
     * @param contentStream content stream
     * @param pageDim page dimension
     * @param image image
     * @param y y coordinate
     * @return new coordinate on the document
     */
    public static int drawImage(final  PDDocument doc, final PDPageContentStream contentStream, final Dimension pageDim,
                                final BufferedImage image, final int y){
        try {
            float scale = getImageScale(pageDim, image);
            float imageScaleWidth = image.getWidth() * scale;
            float imageScaleHeight = image.getHeight() * scale;
            // The image's top edge lands on y, so its lower-left corner is one scaled height
            // lower.
            int newY = (int) (y - imageScaleHeight);

            //Write the image
            File dirFile = new File(Settings.replaceMetaMappings("<TEMPDIR>/core_report"));
            if(!dirFile.exists()){
                dirFile.mkdir();
            }

            // The name has second precision; the file exists only between the write and the delete
            // below.
            SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String date = format.format(new Date());
            File file = new File(dirFile, date + "_image.png");
            String pathImage = file.getPath();
            ImageWriteManager.write(pathImage, image);
            // Integer positions with float sizes select the overload that draws at exactly the
            // scaled width and height.
            DrawUtils.drawImageWithScale(doc, contentStream, pathImage, 50, newY,
                    imageScaleWidth, imageScaleHeight);
            // The file is released before it is deleted.
            FileMonitor.releaseFile(pathImage);
            FileSystem.deleteFile(pathImage);
            return newY - 20;
        } catch (Exception e) {
            throw new RuntimeException("PDFUtils : Error while draw image");
        }
    }

    /**
     * Gets the height of an table on the document.
     * @param cells cells
     * @return table height
     */
    public static int getCheckHeightTable(final String[][] cells){
        // 20 points per row, matching drawTable, plus 40: 5 rows give 140. An empty array gives
        // 40, but drawTable needs at least one row.
        int height = (20 * cells.length);
        return height + 20 + 20;
    }

    /**
     * Drawn a table on the document.
     * @param contentStream content stream
     * @param pageDim page dimension
     * @param cells cell
     * @param y y coordinate
     * @return new coordinate on the document
     */
    public static int drawTable(final PDPageContentStream contentStream, final Dimension pageDim, final String[][] cells, final int y){
        try {
            // drawTable returns y minus 20 per row, then a 20-point gap follows: y 500 with 4 rows
            // gives 400.
            int newY = DrawUtils.drawTable(contentStream, pageDim, y, 50, cells) - 20;
            return newY;
        }catch (Exception e){
            throw new RuntimeException("PDFUtils : Error while draw table");
        }
    }

    /**
     * Drawn multiple texts on the document.
     * @param contentStream content stream
     * @param pageDim page dimension
     * @param lines lines
     * @param y y coordinate
     * @return new coordinate on the document
     */
    public static int drawMultipleTexts(final PDPageContentStream contentStream, final Dimension pageDim,
                                        final String[] lines, final int y){
        try {
            // A null array draws nothing and leaves the position unchanged.
            if(lines == null){
                return y;
            }
            // Lines are drawn at size 11 from the 50-point left margin, with 10 points left below
            // them.
            int newY = DrawUtils.drawMultipleText(contentStream, lines, PDFControl.STANDARD_FONT, 11, 50, y) - 10;
            return newY;
        }catch (Exception e){
            throw new RuntimeException("PDFUtils : Error while draw multiple texts");
        }
    }

    /**
     * Check to see if space is available at the coordinates specified to write or not.
     * @param currentY current y coordinate on the document
     * @param endY end y coordinate on the document
     * @return boolean
     */
    public static boolean spaceAvailable(final int currentY, final int endY) {
        // True only when currentY is more than 20 below endY: with endY 150, currentY 100 gives
        // true and currentY 130 gives false.
        int limitEnd = endY - 20;
        int check = limitEnd - currentY;
        if (check <= 0) return false;
        return true;
    }

    /**
     * Gets the y coordinate of next page.
     * @param page page
     * @param dimTable dimension table
     * @return y coordinate
     */
    public static int getYNextPage(final PDPage page, final Dimension dimTable){
        PDRectangle rec = page.getMediaBox();
        int height = (int) rec.getHeight();
        // With the same dimension this matches the logo's y from drawOrbitLogo: 792 - 40 - 20 =
        // 732.
        return height - dimTable.height - 20;
    }

    /**
     * Gets dimension of image.
     * @param imageFile image file
     * @return dimension
     */
    public static Dimension getDimensionOrbitLogo(final File imageFile){
        try {
            // A missing file gives 0x0, so callers reserve only their fixed margins for the logo.
            if (imageFile.exists()) {
                String pathOrbitIcon = imageFile.getPath();
                Dimension sizeImage = ImageUtil.getImageSize(pathOrbitIcon);
                return sizeImage;
            } else {
                return new Dimension(0, 0);
            }
        } catch (Exception e) {
            throw new RuntimeException("PDFUtils : Error while get dimension orbit logo");
        }
    }
}
