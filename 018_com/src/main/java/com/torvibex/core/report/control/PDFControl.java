/*
 * Writes a ReportComponent to a PDF file with PDFBox and can then open it in the desktop's default
 * viewer. PDFUtils helpers fill the page top to bottom, each taking the current vertical position
 * y and returning the position for the next block. The blocks are title and logo, a separator, the
 * report and resource lists, the optional info and sub-info lists, an optional overview image and
 * an optional details table. A page is added to the document only after its content stream is
 * closed, and the last page becomes the target of the document's open action.
 */
package com.torvibex.core.report.control;

import com.torvibex.core.report.model.ReportComponent;
import com.torvibex.core.report.utils.PDFUtils;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;

/**
 * Report Control functions
 *
 */
public final class PDFControl {

    /**
     * Standard Type 1 Times fonts, which PDF readers supply themselves, so no font file has to be
     * embedded.
     */
    public static final PDType1Font STANDARD_FONT = PDType1Font.TIMES_ROMAN;
    public static final PDType1Font STANDARD_FONT_BOLD = PDType1Font.TIMES_BOLD;
    public static final PDType1Font STANDARD_FONT_BOLD_ITALIC = PDType1Font.TIMES_BOLD_ITALIC;
    public static final PDType1Font STANDARD_FONT_ITALIC = PDType1Font.TIMES_ITALIC;
    
    public static final int FONT_SIZE_24 = 24;
    public static final int FONT_SIZE_18 = 18;
    public static final int FONT_SIZE_11 = 11;
    
    /**
     * Exceptions are logged, not thrown; the declared errors are unchecked and reach the caller
     * when PDFBox classes cannot be linked.
     */
    public static void createReport(ReportComponent rc, File orbitLogoFile, boolean open) throws IllegalAccessError, NoClassDefFoundError {
        PDDocument doc;
        PDPage page;
        PDPageContentStream contentStream;
        
        int y;
        
        try {
            // Logs every field of the component before any drawing starts.
            rc.print();

            String reportLocation = rc.getReportLocation();
            
            Message.print("PDFControl", "Create report with filename '" + reportLocation + "'");   
            
            doc = new PDDocument();
            page = new PDPage();
            
            contentStream = createContentStream(doc, page);

            // The media box size is cast to int, dropping any fraction; these values form the page
            // dimension that is reused for every later page.
            int height = (int) page.getMediaBox().getHeight();
            
            Message.print("PDFControl", "Height : " + height);
            
            int width = (int) page.getMediaBox().getWidth();
            
            Message.print("PDFControl", "Width : " + width);
            
            Dimension dimensionPage = new Dimension(width, height);
            
            Dimension dimensionOrbitLogo = PDFUtils.getDimensionOrbitLogo(orbitLogoFile);
            
            Message.print("PDFControl", "Dimension orbit logo : " + dimensionOrbitLogo);
            
            PDFUtils.drawOrbitTitle(contentStream, dimensionPage, dimensionOrbitLogo, rc.getReportName(), height);
            
            // From here y carries the vertical position; each helper's return value must be fed to
            // the next one, or blocks would be drawn over each other.
            y = PDFUtils.drawOrbitLogo(doc, contentStream, dimensionPage, orbitLogoFile, dimensionOrbitLogo);
            
            y = PDFUtils.drawLineSeparator(contentStream, dimensionPage, y);
            
            y = PDFUtils.drawTitle(contentStream, dimensionPage, Settings.getLanguage("core_report.label.report", "Report"), y);
            
            // The report and resource lists are drawn without a space check; only the overview
            // image and the details table can move to a new page.
            y = PDFUtils.drawList(doc, contentStream, dimensionPage, rc.getReportParameters(), rc, y);
                       
            y = PDFUtils.drawTitle(contentStream, dimensionPage, Settings.getLanguage("core_report.label.resource", "Resource"), y);               
            y = PDFUtils.drawList(doc, contentStream, dimensionPage, rc.getResourceParameters(), rc, y); 

            DataKey info = rc.getInfoParameters();
            
            if (info != null) {
                y = PDFUtils.drawTitle(contentStream, dimensionPage, rc.getInfoName(), y);               
                y = PDFUtils.drawList(doc, contentStream, dimensionPage, info, rc, y); 
            }
            
            DataKey subInfo = rc.getSubInfoParameters();
            
            if (subInfo != null) {
                y = PDFUtils.drawTitle(contentStream, dimensionPage, rc.getSubInfoName(), y);               
                y = PDFUtils.drawList(doc, contentStream, dimensionPage, subInfo, rc, y); 
            }
            
            BufferedImage image = rc.getOverviewImage();
            
            if (image != null) {
                int hI = PDFUtils.getCheckHeightImage(dimensionPage, image);
                // When the image with its title does not fit below y, the current stream is
                // closed, the page is added, and a new page with its own stream is started. y is
                // then reset to the top position that getYNextPage computes from the logo size.
                if (!PDFUtils.spaceAvailable(hI, y)) {
                    Message.print("PDFControl", "There is not enough space (overview image)");
                    
                    contentStream.close();

                    doc.addPage(page);

                    page = new PDPage();

                    contentStream = createContentStream(doc, page);

                    y = PDFUtils.getYNextPage(page, dimensionOrbitLogo);
                }
                
                y = PDFUtils.drawTitle(contentStream, dimensionPage, Settings.getLanguage("core_report.label.overview", "Overview"), y);             
                y = PDFUtils.drawImage(doc, contentStream, dimensionPage, image, y);
            }
                                
            String[][] details = rc.getDetails();
            
            if (details != null) {
                // The same page-break step as for the image, sized from the table's rows.
                int hT = PDFUtils.getCheckHeightTable(details);
                
                if (!PDFUtils.spaceAvailable(hT, y)) {
                    Message.print("PDFControl", "There is not enough space (details table)");
                    
                    contentStream.close();

                    doc.addPage(page);

                    page = new PDPage();

                    contentStream = createContentStream(doc, page);

                    y = PDFUtils.getYNextPage(page, dimensionOrbitLogo);
                }
                
                y = PDFUtils.drawTitle(contentStream, dimensionPage, Settings.getLanguage("core_report.label.details", "Details"), y);

                PDFUtils.drawTable(contentStream, dimensionPage, details, y);
            }
            
            // Closing the stream before addPage finishes the last page; earlier pages were added
            // at each break, so the pages keep their drawing order.
            contentStream.close();
            
            doc.addPage(page);

            // These getters return an empty string instead of null when a field was never set, so
            // the document information receives empty values in that case.
            String author = rc.getAuthor();
            String title = rc.getTitle();
            String creator = rc.getCreator();
            String subject = rc.getSubject();
            
            PDDocumentInformation pdd = doc.getDocumentInformation();
            if (author != null) {
                pdd.setAuthor(author);
            }
            if (title != null) {
                pdd.setTitle(title);
            }
            if (creator != null) {
                pdd.setCreator(creator);
            }
            // The creation date is the current time at this point, not the report date held by the
            // component.
            pdd.setCreationDate(new GregorianCalendar());
            if (subject != null) {
                pdd.setSubject(subject);
            }
                        
            // Opens the document on the last page, which page holds at this point, at zoom 0.75,
            // which viewers show as 75 percent.
            PDPageXYZDestination destination = new PDPageXYZDestination();
            
            destination.setPage(page);
            destination.setZoom(0.75f);
            
            PDActionGoTo action = new PDActionGoTo();
            
            action.setDestination(destination);
            
            doc.getDocumentCatalog().setOpenAction(action);

            doc.save(reportLocation);
            doc.close();

            Message.print("PDFControl", "Report is created!");   
            
            // Opening happens only after a successful save; any failure above jumps to the catch
            // and skips it.
            if (open) {
                open(reportLocation);
            }
            
        } catch (Exception e) {
            Message.printError("PDFControl", e, "Error while create report");
        }
    }
    
    /**
     * Each page needs its own stream; it must be closed before the page is added or another page's
     * stream is created.
     */
    private static PDPageContentStream createContentStream(PDDocument doc, PDPage page) throws IOException {
        PDPageContentStream contentStream = new PDPageContentStream(doc, page);
        
        return contentStream;
    }

    private static void open(String fileLocation) {        
        // On platforms without Desktop support nothing happens and no message is logged; the saved
        // file still exists at fileLocation.
        if (Desktop.isDesktopSupported()) {
            try {
                File myFile = new File(fileLocation);

                Desktop.getDesktop().open(myFile);
            } catch (IOException ex) {
                Message.printError("PDFControl", ex, "Error while open document");
            }
        }            
    }
        
}
