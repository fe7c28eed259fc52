package com.torvibex.orbitx.uif.printsystem.util;

import com.torvibex.orbitx.uif.printsystem.AttributeManager;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.printsystem.PrintMedia;
import com.torvibex.tool.message.Message;

import java.awt.Frame;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.Arrays;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.DialogOwner;
import javax.print.attribute.standard.DialogTypeSelection;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterResolution;

/**
 * This is a bunch of static methods that are helpful in using the printsystem.
 */
public abstract class PrintUtil {

    /**
     * Build a PageFormat from the page properties of the given attribute manager.
     *
     * @param atm The attribute manager
     * @return The page format matching the media, margins and orientation
     */
    public static PageFormat getPageFormat(AttributeManager atm) {
        // Get page properties
        PageManager pgm = atm.getPageManager();

        // Get paper object & set print margins and size
        Paper pa = new Paper();
        // Paper is always given unrotated; the orientation set below makes PageFormat turn it for
        // landscape.
        Point2D sz = pgm.getMedia().getSize();
        pa.setSize(sz.getX(), sz.getY());

        // PageFormat to store the values
        PageFormat pf = new PageFormat();

        // Image area
        if (pgm.isLandscape()) {
            // In landscape the page's top edge lies along the paper's left edge and its right edge
            // along the paper's top, so top and right margins become the paper origin. With
            // 612x792 paper and margins left 36, top 18, right 54, bottom 72, this gives origin
            // (18, 54) and size 522x702.
            pa.setImageableArea(pgm.getTop(), pgm.getRight(), sz.getX() - pgm.getTop() - pgm.getBottom(),
                    sz.getY() - pgm.getLeft() - pgm.getRight());
            pf.setPaper(pa);
            pf.setOrientation(PageFormat.LANDSCAPE);
        } else {
            // Portrait maps margins straight onto the paper. With 612x792 paper and 72 on every
            // side, the imageable area is (72, 72) with size 468x648.
            pa.setImageableArea(pgm.getLeft(), pgm.getTop(), sz.getX() - pgm.getLeft() - pgm.getRight(),
                    sz.getY() - pgm.getTop() - pgm.getBottom());
            pf.setPaper(pa);
            pf.setOrientation(PageFormat.PORTRAIT);
        }

        // Return page format
        return pf;
    }

    /**
     * Update the AttributeManager from the given page format.
     * This is used after a native print service properties dialog.
     *
     * @param atm The AttributeManager instance
     * @param pf  The page format that we use to update
     */
    public static void updateFromPageFormat(AttributeManager atm, PageFormat pf) {
        Message.print("PrintUtil", "Updating the print properties from the page format");

        // The page manager that is to be updated
        PageManager pgm = atm.getPageManager();

        // Media
        pgm.setMedia(PrintMedia.find(pf.getPaper().getWidth(), pf.getPaper().getHeight()));
        Message.print("PrintUtil", "Set media type to '" + pgm.getMedia() + "'");

        // Landscape
        boolean la = (pf.getOrientation() == PageFormat.LANDSCAPE);
        pgm.setLandscape(la);
        Message.print("PrintUtil", "Set landscape : " + la);

        printPageFormat(pf);

        // Page size
        double width = pf.getWidth(), height = pf.getHeight();

        // Margins
        // Some Java versions report a negative imageable size here, in that case
        // the margins are rebuilt from the imageable origin
        double x = pf.getImageableX(), y = pf.getImageableY();
        // When either imageable size is negative, the reported margins cannot be used. All four
        // margins are rebuilt from the smaller imageable origin, and a value below 0 or above 300
        // points falls back to 72, which is one inch.
        double w = pf.getImageableWidth(), h = pf.getImageableHeight();
        if (w < 0 || h < 0) {
            Message.print("PrintUtil", "Fixing java 1.4.0 PageFormat bug 4646545");
            double m = Math.min(x, y);
            if (m < 0) {
                // Reset margin if the margin is negative
                m = 72.0;
            } else if (m > 300) {
                // If the margin is more than 300 points, reset margin to 1 inch
                m = 72.0;
            }
            Message.print("PrintUtil", "The page margin will be set to " + m);
            x = y = m;
            // With a 612x792 page and m = 72, this gives w = 468 and h = 648.
            w = width - m - m;
            h = height - m - m;
        }

        // Width, height and imageable values are already turned by the orientation, so the margins
        // are stored as seen on the rotated page, which is what getPageFormat expects. For
        // example, width 612, x 72 and w 468 give right = 72.
        double left = x, top = y, right = width - w - left, bottom = height - h - top;
        pgm.setMargins(left, top, right, bottom);

        // Some info
        Message.print("PrintUtil", "New margins : left=" + left + ",right=" + right + ",top=" + top + ",bottom=" + bottom);
    }

    /**
     * Prints the given page format.
     *
     * @param pf page format
     */
    public static void printPageFormat(PageFormat pf) {
        // Some info
        Message.print("PrintUtil", "PageFormat Width            : " + pf.getWidth());
        Message.print("PrintUtil", "PageFormat Height           : " + pf.getHeight());
        Message.print("PrintUtil", "PageFormat Imageable X      : " + pf.getImageableX());
        Message.print("PrintUtil", "PageFormat Imageable Y      : " + pf.getImageableY());
        Message.print("PrintUtil", "PageFormat Imageable Width  : " + pf.getImageableWidth());
        Message.print("PrintUtil", "PageFormat Imageable Height : " + pf.getImageableHeight());
    }

    /**
     * Retrieve the name of the given print service.
     * The PrinterName attribute is preferred over the print service name when it is available.
     *
     * @param p The print service
     * @return p.getName() or attribute PrinterName.getValue()
     */
    private static String getServiceName(PrintService p) {
        PrintServiceAttributeSet as;

        // No attribute, returns the service name
        if ((as = p.getAttributes()) == null)
            return p.getName();

        // No name, same
        PrinterName pn;
        // Each missing step falls back to the service name, so a PrinterName attribute is used
        // only when it carries a value.
        if ((pn = (PrinterName) as.get(PrinterName.class)) == null)
            return p.getName();

        // No value, same
        String nm;
        if ((nm = pn.getValue()) == null)
            return p.getName();

        // Returns the value
        return nm;
    }

    /**
     * Returns true if the given print service has a name that equals the given value.
     * Since we are using string names, we prefer to compare them without case.
     *
     * @param p    The printer
     * @param name The name that the printer should have
     * @return True if p's name is name
     */
    private static boolean matchesPrinterName(PrintService p, String name) {
        // Get the printer name
        String pv;
        // A null name passed in never matches, because equalsIgnoreCase returns false for null.
        if ((pv = getServiceName(p)) == null)
            return false;

        // Compare without case
        return pv.equalsIgnoreCase(name);
    }

    /**
     * Returns a printer service that matches the given name. Printers are identified by
     * their name, and this method goes back from the name to the PrintService when needed.
     *
     * @param name The printer name (case independent)
     * @return The PrintService that matches the given name
     */
    private static PrintService findPrintService(String name) {
        // With no name there is nothing to match, so no service lookup is made.
        if (name == null)
            return null;

        try {
            // Get the services
            PrintService[] sv;
            // Only services that accept Printable data are listed. This is the same filter as
            // getPrinterNames, so any name from that list can be found here. When names clash
            // ignoring case, the first service wins.
            if ((sv = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, new HashPrintRequestAttributeSet())) == null)
                return null;

            // Some info
            Message.print("PrintUtil", "Trying to find printer '" + name + "' (" + sv.length + " services)");

            // Print the names
            for (int i = 0; i < sv.length; i++)
                Message.print("PrintUtil", "Printer " + i + " : '" + getServiceName(sv[i]) + "'");

            // Try finding the right one
            for (int i = 0; i < sv.length; i++)
                if (matchesPrinterName(sv[i], name))
                    return sv[i];

            // No print service was found with that name
            Message.print("PrintUtil", "Printer '" + name + "' not found");

            // The printer name is not found
            return null;
        } catch (Exception e) {
            // Any failure during lookup is logged and reported as no printer, never thrown to the
            // caller.
            Message.printError("PrintUtil", e, "Error while looking for printer '" + name + "'");
            return null;
        }
    }

    /**
     * Populate an array with the available printers.
     *
     * @return String[] with printer names
     */
    public static String[] getPrinterNames() {
        Message.print("PrintUtil", "Looking up print services");

        // Get the list of printer services
        PrintService[] p;
        // This uses the same flavor as findPrintService, so every returned name can be turned back
        // into a service.
        if ((p = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, new HashPrintRequestAttributeSet())) == null) {
            Message.printWarning("PrintUtil", "No print services found");
            return null;
        }

        // Get the names
        String[] nm = new String[p.length];
        // The names are sorted afterwards, so a position in the returned array does not follow the
        // order of the services.
        for (int i = 0; i < p.length; i++)
            nm[i] = getServiceName(p[i]);

        // We can print the list now
        Message.print("PrintUtil", "Found " + p.length + " print services");
        for (int i = 0; i < p.length; i++)
            Message.print("PrintUtil", "Print service " + i + " : '" + nm[i] + "'");

        // Reorder to ensure that we get the same order each time we print
        Arrays.sort(nm);

        // Return the list
        return nm;
    }

    /**
     * Get the media of a printer.
     * Returns null if the name of the printer is incorrect or if the media is not found.
     *
     * @param name The printer name
     * @return The list of PrintMedia instances accepted by this printer
     */
    public static PrintMedia[] getMediaOfPrinter(String name) {
        // Look for the printer
        PrintService p;
        if ((p = findPrintService(name)) == null)
            return null;

        // Get the supported media
        Object sv;
        // A null flavor and null attributes ask for every media value the service supports.
        if ((sv = p.getSupportedAttributeValues(Media.class, null, null)) == null) {
            Message.printError("PrintUtil", "Got no supported media for printer '" + name + "'");
            return null;
        }

        // Check type
        if ((sv instanceof Media[]) == false) {
            Message.printError("PrintUtil", "Expected to find 'Media[]' but got '" + sv.getClass().getName() + "'");
            return null;
        }
        Media[] mds;
        // An empty media list is only warned about; the caller gets an empty array, not null.
        if ((mds = (Media[]) sv).length == 0)
            Message.printWarning("PrintUtil", "Found no media for printer '" + name + "'");

        // Build the media array
        PrintMedia[] pm = new PrintMedia[mds.length];
        for (int i = 0; i < mds.length; i++)
            pm[i] = new PrintMedia(mds[i]);

        // Return the media list
        return pm;
    }

    /**
     * Returns a medium that matches the default medium used in the given printer
     */
    public static PrintMedia getDefaultMediumOfPrinter(String printer) {
        try {
            Message.print("PrintUtil", "Getting default medium for printer '" + printer + "'");

            // Find the printer
            PrintService p;
            if ((p = findPrintService(printer)) == null) {
                Message.print("PrintUtil", "No print service");
                return null;
            }

            // Get a printer job
            PrinterJob j;
            // A job is needed only to ask the chosen service for its default page; it is cancelled
            // as soon as the page is read.
            if ((j = PrinterJob.getPrinterJob()) == null) {
                Message.print("PrintUtil", "No printer job");
                return null;
            }

            // Associate with the given printer
            j.setPrintService(p);

            // Get the default page format
            PageFormat pf = j.defaultPage();
            j.cancel();
            if (pf == null) {
                Message.print("PrintUtil", "No page format");
                return null;
            }

            // Get the width and height (IN INCHES)
            float w = (float) (pf.getPaper().getWidth() / 72.0), h = (float) (pf.getPaper().getHeight() / 72.0);

            // Look for the media in inches
            MediaSizeName md = null;
            // Points are divided by 72 to get inches, and findMedia returns the closest standard
            // size. For example, 612x792 points is 8.5x11 inches, which is US Letter.
            if ((md = MediaSize.findMedia(w, h, MediaSize.INCH)) == null) {
                Message.print("PrintUtil", "No media with size (" + (w * 2.54) + " x " + (h * 2.54) + ") cm found");
                return null;
            }

            // Here is the printer default medium
            Message.print("PrintUtil", "Found default medium for printer '" + printer + "' : '" + md + "'");
            return new PrintMedia(md);
        } catch (Exception e) {
            Message.printError("PrintUtil", e, "Error while getting default medium for printer '" + printer + "'");
            return null;
        }
    }

    /**
     * Create a PrinterJob instance that is correctly setup.
     *
     * @param atm The AttributeManager parameters
     * @return A PrinterJob object, or null if there was a problem
     */
    public static PrinterJob createPrinterJob(AttributeManager atm) {
        try {
            // Get a printer job
            PrinterJob pj;
            // A stored service is reused only while its name still matches the job manager's
            // printer name; otherwise it is cleared and looked up again. When no service is found,
            // the job keeps its own default service. The properties are written into the stored
            // request set, not into this job, and the dialogs later hand that set on.
            if ((pj = PrinterJob.getPrinterJob()) == null)
                return null;

            // Do we have a stored print service in the attribute manager ?
            PrintService sv = (PrintService) atm.getPrivateData("PrintService");

            // Find it ?
            if (sv != null) {
                // But its not the right one ?
                if (matchesPrinterName(sv, atm.getJobManager().getPrinterName()) == false) {
                    // Reset it
                    atm.setPrivateData("PrintService", null);

                    // Here are the changes
                    sv = findPrintService(atm.getJobManager().getPrinterName());
                }
            }
            // No print service
            else {
                // Get the print service from the print name
                sv = findPrintService(atm.getJobManager().getPrinterName());
            }

            // Correct print service ?
            if (sv != null)
                pj.setPrintService(sv);

            // Apply properties to it
            applyPrintProperties(getRequestAttributeSet(atm), atm);

            // Return the printer job
            return pj;
        } catch (Exception e) {
            Message.printError("PrintUtil", e, "Error while creating printer job");
            return null;
        }
    }

    /**
     * Returns a printer job that is setup like the given attribute manager.
     *
     * @param atm The attribute manager used for setup
     * @return A PrinterJob instance or null on error
     */
    public static PrinterJob getPrinterJob(AttributeManager atm) {
        // This is the same as createPrinterJob, including returning null on any error.
        return createPrinterJob(atm);
    }

    /**
     * Get or create the print request attribute set that is associated with the attribute manager.
     *
     * @param atm The attribute manager
     * @return The print request attribute set given the way the user has chosen the print properties
     */
    private static PrintRequestAttributeSet getRequestAttributeSet(AttributeManager atm) {
        // Get the request set
        PrintRequestAttributeSet set = (PrintRequestAttributeSet) atm.getPrivateData("PrintRequestAttributeSet");

        // Does not exist yet ?
        if (set == null) {
            // Build a new one
            atm.setPrivateData("PrintRequestAttributeSet", set = new HashPrintRequestAttributeSet());
        }

        // All done
        return set;
    }

    /**
     * Apply the given print properties to the print request attribute set
     *
     * @param set The PrintRequestAttributeSet instance
     * @param atm The AttributeManager parameters
     */
    private static void applyPrintProperties(PrintRequestAttributeSet set, AttributeManager atm) {
        Message.print("PrintUtil", "Applying the print properties to the print service");

        // Copies and pages
        int[] ss = atm.getJobManager().getPageBounds();
        set.add(new PageRanges(ss[0], ss[1]));
        set.add(new PageRanges(atm.getJobManager().getPageRanges()));
        set.add(new Copies(atm.getJobManager().getCopies()));

        // Set the media
        PrintMedia pmo = atm.getPageManager().getMedia();
        // Media sizes are in points, so dividing by 72 gives inches. For example, 595x842 points
        // is about 8.26x11.69 inches, or about 21.0x29.7 cm in the log.
        float w = (float) (pmo.getWidth() / 72.0), h = (float) (pmo.getHeight() / 72.0);
        Message.print("PrintUtil", "Finding media '" + pmo.getName() + "', size is (" + (w * 2.54) + " x " + (h * 2.54) + ") cm");

        // Look for the media in inches
        MediaSizeName md = MediaSize.findMedia(w, h, MediaSize.INCH);

        // We can add this to the list of print options
        Message.print("PrintUtil", "Setting media to '" + md + "'");
        set.add(md);

        // Set the page orientation
        if (atm.getPageManager().isLandscape())
            set.add(OrientationRequested.LANDSCAPE);
        else
            set.add(OrientationRequested.PORTRAIT);

        // Set the print resolution
        int rs = atm.getPageManager().getResolution();
        // The same dots per inch is requested for both the feed and cross-feed directions.
        set.add(new PrinterResolution(rs, rs, PrinterResolution.DPI));

        // Set the print color
        if (atm.getPageManager().isColor())
            set.add(Chromaticity.COLOR);
        else
            set.add(Chromaticity.MONOCHROME);
    }

    /**
     * Update the attribute manager with the PrintRequestAttributeSet instance (cross-platform dialog)
     *
     * @param atm The attribute manager
     * @param set The set that will give the new values
     */
    private static void updateFromAttributeSet(AttributeManager atm, AttributeSet set) {
        // Some info
        Message.print("PrintUtil", "Updating the print properties after the print service dialog");

        // Get the new values
        PageRanges pr;
        // With no PageRanges in the set, printing falls back to page 1 only.
        int[][] ranges = (pr = (PageRanges) set.get(PageRanges.class)) == null ? new int[][]{new int[]{1, 1}} : pr.getMembers();
        // The bounds run from the first member's lower page to the last member's upper page. For
        // example, ranges 1-3 and 7 give bounds {1, 7}.
        int[] newbnds = {ranges[0][0], ranges[ranges.length - 1][1]};
        Copies nc;
        // With no Copies in the set, one copy is used.
        int nCo = (nc = (Copies) set.get(Copies.class)) == null ? 1 : nc.getValue();

        // Set in the job manager
        atm.getJobManager().setPageBounds(newbnds);
        atm.getJobManager().setPageRanges(ranges);
        atm.getJobManager().setCopies(nCo);

        // Printer name
        PrinterName pnm;
        if ((pnm = (PrinterName) set.get(PrinterName.class)) != null) {
            // Set the name in the job manager
            atm.getJobManager().setPrinterName(pnm.getValue());
        }

        // Update media
        MediaSizeName mdo;
        Object media = set.get(Media.class);
        if (media instanceof MediaSizeName) {
            mdo = (MediaSizeName) media;
            Message.print("PrintUtil", "Updating print media to '" + mdo + "'");
            atm.getPageManager().setMedia(new PrintMedia(mdo));
        }

        // Landscape
        OrientationRequested landOr;
        // Reverse landscape also counts as landscape; a missing orientation means portrait.
        boolean landscape = (landOr = (OrientationRequested) set.get(OrientationRequested.class)) == null ? false : (landOr == OrientationRequested.LANDSCAPE || landOr == OrientationRequested.REVERSE_LANDSCAPE);
        atm.getPageManager().setLandscape(landscape);

        //Resolution
        PrinterResolution pr2;
        // When the set holds no resolution, 300 dpi is assumed.
        int resolution = (pr2 = (PrinterResolution) set.get(PrinterResolution.class)) == null ? 300 : pr2.getFeedResolution(PrinterResolution.DPI);
        atm.getPageManager().setResolution(resolution);

        //Color
        Chromaticity ch;
        // A missing Chromaticity counts as color; otherwise color is on only for COLOR.
        boolean grey = (ch = (Chromaticity) set.get(Chromaticity.class)) == null ? true : ch.equals(Chromaticity.COLOR);
        atm.getPageManager().setColor(grey);
    }

    /**
     * This dialog will show the printer setup and page format set up.
     * It is the native dialog that is used.
     *
     * @param atm The attribute manager
     * @return True if the page format was changed in the dialog
     */
    private static boolean showNativePageDialog(AttributeManager atm) {
        try {
            // Get the printer job in the attribute manager
            PrinterJob pj = createPrinterJob(atm);

            // User dialog
            PageFormat pfo = getPageFormat(atm);
            PageFormat pf;
            boolean changed;
            // pageDialog returns the very object it was given when the user cancels, so identity
            // is the test for a change. A null job from createPrinterJob lands in the catch and
            // reports false.
            if (changed = (pf = pj.pageDialog(pfo)) != pfo) {
                // Save the print service
                PrintService sv = pj.getPrintService();
                // The service attributes are applied first, and then the page format, so the
                // media, orientation and margins from the dialog win.
                atm.setPrivateData("PrintService", sv);

                // Update the parameters we know
                AttributeSet as = new HashAttributeSet(getRequestAttributeSet(atm));
                as.addAll(sv.getAttributes());
                updateFromAttributeSet(atm, as);

                // Update also the parameters that this method sets
                updateFromPageFormat(atm, pf);
            }

            // Free memory
            pj.cancel();

            // Report
            return changed;
        } catch (Exception e) {
            Message.printError("PrintUtil", e, "Error while showing the native page dialog");
            return false;
        }
    }

    /**
     * This dialog will show the printer setup and page format set up.
     * It uses the Java cross-platform dialog.
     *
     * @param atm The attribute manager
     * @return True if the user accepted the dialog
     */
    private static boolean showCrossPlatformPageDialog(AttributeManager atm) {
        try {
            // Get the printer job in our attribute manager
            PrinterJob pj = createPrinterJob(atm);

            // Fill in the printer attributes
            PrintRequestAttributeSet set = getRequestAttributeSet(atm);
            applyPrintProperties(set, atm);

            // Page setup
            PageFormat pf;
            boolean accepted;
            // pageDialog returns null on cancel and otherwise writes the user's choices into the
            // set itself, which is then read back.
            if (accepted = (pf = pj.pageDialog(set)) != null) {
                // Update the attribute manager
                PrintService sv = pj.getPrintService();
                atm.setPrivateData("PrintService", sv);

                // Update the parameters we know
                updateFromAttributeSet(atm, set);

                // Update also the parameters that this method sets
                updateFromPageFormat(atm, pf);
            }

            // Delete resources
            pj.cancel();

            // Report
            return accepted;
        } catch (Exception e) {
            Message.printError("PrintUtil", e, "Error while showing (cross-platform) page dialog");
            return false;
        }
    }

    /**
     * Show the page dialog
     *
     * @param atm              The attribute manager parameters
     * @param crossPlatformDlg Cross-platform dialog box
     * @return True or false
     */
    public static boolean pageDialog(AttributeManager atm, boolean crossPlatformDlg) {
        // Both dialogs return false on any error instead of throwing.
        if (crossPlatformDlg)
            return showCrossPlatformPageDialog(atm);
        else
            return showNativePageDialog(atm);
    }

    /**
     * This is the dialog that can be shown to the user.
     * It asks the user to choose the printer and configuration.
     *
     * @param pj     The printer job we will update
     * @param dd     1 for the native dialog, 2 for the cross-platform dialog that gets the print
     *               parameters (number of copies, pages, etc), any other value shows no dialog.
     * @param atm    The attribute manager for job properties
     * @return True if OK was pressed in the dialog
     */
    public static boolean printDialog(PrinterJob pj, int dd, AttributeManager atm) {
        // Native dialog, the print service handles everything
        if (dd == 1) {
            // Set the dialog type
            PrintRequestAttributeSet set = new HashPrintRequestAttributeSet();
            // Asking for the native dialog type with a Frame owner gives the platform print dialog
            // a parent window.
            set.add(DialogTypeSelection.NATIVE);

            // Associate this set with a frame
            Frame fr = new Frame();
            set.add(new DialogOwner(fr));

            // This will be true if the user pressed OK in the dialog
            boolean ko;

            // Show the dialog
            if (ko = pj.printDialog(set)) {
                // Set the private data for the attribute manager
                PrintService sv = pj.getPrintService();
                // Only the chosen service is kept; copies, ranges and other choices made in the
                // native dialog are not read back into the attribute manager.
                atm.setPrivateData("PrintService", sv);
            }

            // Result is set
            return ko;
        }
        // Cross-platform dialog. It lets the user compose the pages to print.
        else if (dd == 2) {
            // Fill in the printer attributes
            PrintRequestAttributeSet set = getRequestAttributeSet(atm);
            applyPrintProperties(set, atm);

            // Show the dialog
            boolean ko;
            // The dialog edits the stored set in place, so it is read back into the attribute
            // manager only when the user accepts.
            if (ko = pj.printDialog(set)) {
                // Save the print service
                PrintService sv = pj.getPrintService();
                atm.setPrivateData("PrintService", sv);

                // Update the attribute manager
                updateFromAttributeSet(atm, set);
            }

            // We have the result now
            return ko;
        }

        // No dialog, return TRUE
        return true;
    }
}
