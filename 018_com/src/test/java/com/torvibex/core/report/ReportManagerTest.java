/*
 * Checks that the report manager writes profile and volume reports as PDF. Each test hands a
 * listener to getReportButton and then calls createReport. The listener fills in the report object
 * it is given. The PDF is then read back page by page with PDFBox, and its text and document
 * subject are checked. Start.init must run once before any manager is made, and the visibility
 * setting is added at the same time.
 */
package com.torvibex.core.report;

import com.torvibex.core.report.publics.IReportListener;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A profile and a volume report, filled in by the listener that registered its report button, are
 * written as PDF by the report manager and read back with PDFBox.
 */
class ReportManagerTest {

	/**
	 * The field is static, so JUnit makes one temporary directory for the whole class; it serves
	 * as the system path and holds every written PDF.
	 */
	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		Settings.add("app.element.torvibex_report_manager.visible", "true");
	}

	/** Writes a report of the given type through a listener and returns the text of each page. */
	private static String[] createReport(String type, IReportListener listener) throws Exception {
		// The listener reaches the manager only through getReportButton, so that call must come
		// before createReport on the same manager.
		ReportManager manager = new ReportManager();
		assertNotNull(manager.getReportButton(type, listener));
		File pdf = new File(directory, type + ".pdf");
		manager.createReport(type, pdf.getPath(), false);
		try (PDDocument doc = PDDocument.load(pdf)) {
			String[] pages = new String[doc.getNumberOfPages()];
			PDFTextStripper stripper = new PDFTextStripper();
			for (int i = 0; i < pages.length; i++) {
				// PDFBox numbers pages from 1, so array index i is read by setting both start and
				// end page to i + 1; index 0 reads page 1 alone.
				stripper.setStartPage(i + 1);
				stripper.setEndPage(i + 1);
				pages[i] = stripper.getText(doc);
			}
			// The subject must equal the report type, which each listener sets through setSubject.
			assertEquals(type, doc.getDocumentInformation().getSubject());
			return pages;
		}
	}

	@Test
	void profileReport() throws Exception {
		String[] pages = createReport(ReportManager.REPORT_TYPE_PROFILE, (listener, report) -> {
			// The guard leaves a report of any other type untouched.
			if (!report.isReportType(ReportManager.REPORT_TYPE_PROFILE)) return;
			report.setReportName("Profile");
			report.setSubject(ReportManager.REPORT_TYPE_PROFILE);
			report.setReportApplication("TorviBex");
			report.setReportDate(new Date());
			report.setResourceName("road.ovf");
			report.setInfoName("Profile line");
			report.setInfoParameter("Length", "125.40 m");
			report.setInfoParameter("Height difference", "3.20 m");
			// An 800 by 600 white image with one blue line serves as the overview chart.
			BufferedImage chart = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = chart.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 800, 600);
			g.setColor(Color.BLUE);
			g.drawLine(0, 500, 800, 300);
			g.dispose();
			report.setOverviewImage(chart);
			// The first row holds the column titles and the rest hold values; "15.30" is looked
			// for later on the second page.
			report.setDetails(new String[][] { { "Distance", "Height" }, { "0.00", "12.10" }, { "125.40", "15.30" } });
		});
		// The overview chart fills the first page, so the details table goes on a second one.
		assertEquals(2, pages.length);
		assertTrue(pages[0].contains("Orbit Profile Report"), pages[0]);
		assertTrue(pages[0].contains("125.40 m") && pages[0].contains("road.ovf"), pages[0]);
		assertTrue(pages[1].contains("Details") && pages[1].contains("15.30"), pages[1]);
	}

	@Test
	void volumeReport() throws Exception {
		String[] pages = createReport(ReportManager.REPORT_TYPE_VOLUME, (listener, report) -> {
			if (!report.isReportType(ReportManager.REPORT_TYPE_VOLUME)) return;
			report.setReportName("Volume");
			report.setSubject(ReportManager.REPORT_TYPE_VOLUME);
			report.setResourceName("stockpile.opc");
			report.setInfoName("Volume");
			report.setInfoParameter("Cut", "412.50 m3");
			report.setInfoParameter("Fill", "38.25 m3");
			report.setSubInfoName("Base plane");
			report.setSubInfoParameter("Height", "101.00 m");
			report.setDetails(new String[][] { { "Area", "Cut", "Fill" }, { "A", "412.50", "38.25" } });
		});
		// The volume report sets no overview image, and the test expects all of its content on a
		// single page.
		assertEquals(1, pages.length);
		assertTrue(pages[0].contains("Orbit Volume Report"), pages[0]);
		// The main info value, the sub info heading and a details cell must all be on the one
		// page.
		assertTrue(pages[0].contains("412.50 m3") && pages[0].contains("Base plane") && pages[0].contains("38.25"), pages[0]);
	}
}
