package com.torvibex.core.report.utils;

import com.torvibex.core.report.control.PDFControl;
import com.torvibex.core.report.model.ReportComponent;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.setting.Settings;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Utility class to draw on PDF.
 */
public final class DrawUtils {

    /**
     * Drawn an image.
     * @param doc doc
     * @param contentStream content stream
     * @param path path
     * @param x x coordinate
     * @param y y coordinate
     * @throws IOException ioe
     */
    public static void drawImage(final PDDocument doc, final PDPageContentStream contentStream,
                                   final String path, final float x, final float y) throws IOException {
        PDImageXObject pdImage = PDImageXObject.createFromFile(path, doc);
        contentStream.drawImage(pdImage, x, y);
    }

    /**
     * Drawn an image with a defined width and height.
     * @param doc doc
     * @param contentStream content stream
     * @param path path
     * @param x x coordinate
     * @param y y coordinate
     * @param imageWidth image width
     * @param imageHeight image height
     * @throws IOException ioe
     */
    public static void drawImageWithScale(final PDDocument doc, final PDPageContentStream contentStream,
                                   final String path, final int x, final int y, final float imageWidth,
                                   final float imageHeight) throws IOException {
        PDImageXObject pdImage = PDImageXObject.createFromFile(path, doc);
        contentStream.drawImage(pdImage, x, y, imageWidth, imageHeight);
    }

    /**
     * Drawn an image with scale width and scale height.
     * @param doc doc
     * @param contentStream content stream
     * @param path path
     * @param x x coordinate
     * @param y y coordinate
     * @param scaleWidth scale width
     * @param scaleHeight scale height
     * @throws IOException ioe
     */
    public static void drawImageWithScale(final PDDocument doc, final PDPageContentStream contentStream,
                                          final String path, final float x, final float y, final int scaleWidth, final int scaleHeight) throws IOException {
        PDImageXObject pdImage = PDImageXObject.createFromFile(path, doc);
        contentStream.drawImage(pdImage, x, y, scaleWidth, scaleHeight);
    }

    /**
     * Drawn a line.
     * @param contentStream content stream
     * @param x x start coordinate
     * @param y y start coordinate
     * @param xEnd x end coordinate
     * @param yEnd y end coordinate
     * @throws IOException ioe
     */
    public static void drawLine(final PDPageContentStream contentStream, final int x,
                                final int y, final int xEnd, final int yEnd) throws IOException {
        contentStream.drawLine(x, y, xEnd, yEnd);
    }

    /**
     * Drawn a text.
     * @param contentStream content stream
     * @param text text
     * @param font font
     * @param fontSize font size
     * @param x x coordinate
     * @param y y coordinate
     * @throws IOException ioe
     */
    public static void drawText(final PDPageContentStream contentStream, final String text, final PDFont font,
                                final int fontSize, final float x, final float y) throws IOException {
        // A text block must be open before the position and text are set; in a fresh block the
        // offset is taken from the page origin, so x and y are absolute.
        contentStream.beginText();
        contentStream.setFont(font, fontSize);
        contentStream.newLineAtOffset(x, y);
        contentStream.showText(text);
        contentStream.endText();
    }

    /**
     * Drawn a DataTree list on a pdf document.
     * @param doc doc
     * @param contentStream content stream
     * @param dim dimension
     * @param height height
     * @param x x coordinate
     * @param dataList data list
     * @param report report component
     * @return coordinate
     * @throws IOException ioe
     */
    public static int drawList(final PDDocument doc, final PDPageContentStream contentStream, final Dimension dim,
                               final float height, final float x, final DataKey dataList, final ReportComponent report) throws IOException {
        // Dimension.width is an int, so this divides as integers before widening: a width of 612
        // gives 204, the offset of the value column from the name column.
        float newX = dim.width / 3;
        float firstX = x + 5;
        // The first row's baseline sits 15 below the given height.
        float newHeight = height - 15;

        //Write each root node
        for (int i = 0; i < dataList.getChildCount(); i++) {
            //Draw the name
            DataKey key = dataList.getChildAt(i);
            String name = key.getName();
            String value = key.getValue();

            contentStream.setFont(PDFControl.STANDARD_FONT_BOLD, 11);
            contentStream.beginText();
            // Each text block restarts at the page origin, so this position is absolute, not
            // relative to the previous row.
            contentStream.moveTextPositionByAmount(firstX, newHeight);
            contentStream.drawString(name);
            contentStream.endText();

            firstX+=newX;
            // A value such as "color:3" is drawn as the icon of panel 3 from the report instead of
            // as text. The id is parsed outside the try, so a non-integer id escapes as
            // NumberFormatException.
            if(value.startsWith("color:")){
                int idColor = Integer.parseInt(value.substring(value.indexOf(":") + 1, value.length()));
                JPanel panel = report.getPanel(idColor);
                Dimension dimPanel = panel.getPreferredSize();
                BufferedImage bImage = new BufferedImage(dimPanel.width, dimPanel.width, BufferedImage.TYPE_INT_ARGB);
                panel.paint(bImage.getGraphics());

                //Write the icon
                try {
                    // mkdir creates only the last directory level and its result is not checked.
                    File dirFile = new File(Settings.replaceMetaMappings("<TEMPDIR>/core_report"));
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    
                    // The file exists only until it is drawn and deleted below, so a name repeated
                    // within one millisecond does not meet an earlier file.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
                    String date = format.format(new Date());
                    File file = new File(dirFile, date + "_image.png");
                    String pathImage = file.getPath();
                    ImageWriteManager.write(pathImage, bImage);
                    // Integer 30 sizes select the float-position overload. With newHeight 700 the
                    // 30x30 icon spans 685 to 715 around the row's baseline.
                    drawImageWithScale(doc, contentStream, pathImage, firstX, newHeight - 20 + 5, 30, 30);
                    // The file is released before it is deleted.
                    FileMonitor.releaseFile(pathImage);
                    FileSystem.deleteFile(pathImage);
                } catch (Exception e) {
                    // Any failure while writing, drawing or deleting becomes an unchecked
                    // exception, so drawList declares only IOException.
                    throw new RuntimeException("Error while draw image");
                }

            } else {
                contentStream.setFont(PDFControl.STANDARD_FONT, 11);
                contentStream.beginText();
                contentStream.moveTextPositionByAmount(firstX, newHeight);
                contentStream.drawString(value);
                contentStream.endText();
            }
            // Every row, text or icon, takes 20 points.
            newHeight -= 20;
            firstX = x + 5;
        }
        // Adding the initial 15 back gives height minus 20 per row: height 700 with 3 rows returns
        // 640. An empty list returns the height, truncated.
        return (int) newHeight + 15;
    }

    /**
     * Drawn multiple a text.
     * @param contentStream content stream
     * @param lines lines
     * @param f font
     * @param fontSize font size
     * @param x x coordinate
     * @param y y coordinate
     * @return coordinate
     * @throws IOException ioe
     */
    public static int drawMultipleText(final PDPageContentStream contentStream, final String[] lines, final PDFont f,
                                    final int fontSize, final float x, final float y) throws IOException {
        // The bounding box is in glyph units of 1/1000 em: a box 1200 high at size 11 gives 13.2
        // points per line.
        float fontHeight = f.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;
        double newY = 0;
        // The first baseline is one line height below y.
        float lastY = y - fontHeight;

        contentStream.beginText();
        contentStream.setFont(f, fontSize);
        // The leading makes each newLine step down by exactly one line height.
        contentStream.setLeading(fontHeight);
        contentStream.newLineAtOffset(x, lastY);
        for (int i = 0; i < lines.length; i++) {
            contentStream.showText(lines[i]);
            contentStream.newLine();
            newY+=fontHeight;
        }
        contentStream.endText();

        // Returns y minus one line height per line, truncated; an empty array returns y.
        return (int) (y - newY);
    }

    /**
     * Drawn a table on the document.
     * @param contentStream content stream
     * @param dim dimension
     * @param height height
     * @param x x coordinate
     * @param cells cells content
     * @return coordinate
     * @throws IOException ioe
     */
    public static int drawTable(final PDPageContentStream contentStream, final Dimension dim, final float height,
                                final float x, final String[][] cells) throws IOException {
        //Get the number of columns
        int numCols = cells[0].length;
        // Usable width after a margin of x on both sides: 612 - 50 - 50 = 512, split equally over
        // the columns (4 columns give 128 each).
        float size = dim.width - x - x;
        float newX = size / numCols;
        float newHeight = height - 20;

        //Draw the top line of the table
        contentStream.drawLine(x, newHeight, x + size, newHeight);

        //Pre-calculate column size
        float [] maxSizesCol = new float[numCols];
        // Row 0 is the header and is never aligned, so it is skipped. A row with more cells than
        // the header overruns maxSizesCol.
        for(int i = 1; i < cells.length; i++){
            String[] row = cells[i];
            for(int j = 0; j < row.length; j++){
                String word = row[j];
                // Widths are measured with the regular font at size 11, the font the body rows are
                // drawn with.
                float sizeWord = (PDFControl.STANDARD_FONT.getStringWidth(word) / 1000) * 11;
                if(maxSizesCol[j] < sizeWord) maxSizesCol[j] = sizeWord;
            }
        }
        float firstX = x + 5;
        // Text baselines start at height - 15, so the line drawn at height - 20 lies 5 points
        // below the header baseline.
        newHeight = height - 15;

        //For each row
        for (int i = 0; i < cells.length; i++) {
            if(i == 0) contentStream.setFont(PDFControl.STANDARD_FONT_BOLD, 11);
            else contentStream.setFont(PDFControl.STANDARD_FONT, 11);

            //For each column
            for (int j = 0; j < cells[i].length; j++) {
                String content = cells[i][j];
                contentStream.beginText();
                if(i == 0) contentStream.moveTextPositionByAmount(firstX, newHeight); //Header, no justify
                else contentStream.moveTextPositionByAmount(firstX
                        + (maxSizesCol[j] - ((PDFControl.STANDARD_FONT.getStringWidth(content) / 1000) * 11)), newHeight); //Justify text
                contentStream.drawString(content);
                contentStream.endText();
                firstX+=newX;
            }
            newHeight -= 20;
            firstX = x + 5;
        }
        // Returns height minus 20 per row, including the header: height 700 with 3 rows gives 640.
        return (int) newHeight + 15;
    }
}
