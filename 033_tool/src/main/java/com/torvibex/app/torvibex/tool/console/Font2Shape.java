package com.torvibex.app.torvibex.tool.console;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.io.File;
import java.util.ArrayList;

/**
 * This class converts a font file to ovf files with spatialareas, representing the glyphs of the font.
 */
public final class Font2Shape {
	
	/**
	 * Export shapes model to the given file
	 * @param filename Export file name
	 * @param areas Spatial object to export
	 * @param legend Legend to to export
	 * @throws Exception Error while exporting files
	 */
	private static void exportShapes (String filename, ArrayList<SpatialArea> areas, Legend legend)
	throws Exception {
		// Create the model (geometry type 6 = area)
		Model model = Model.create (new ModelDefinition (1L, "Model", areas.get (0).getCoordinateModel (), 6, 2));
		// Object ids are the list indices, 0 to size-1. The model's coordinate model comes from
		// the first area, so the list must not be empty.
		for (int i = 0; i < areas.size (); i++) {
			model.addObject (new SpatialInformationObject (i, areas.get (i), null), true);
		}
		// Create the client
		I_OrbitClient client = OrbitClientFactory.create ();
		// Open the client
		client.open ();
		// Open the dataset
		I_DataSet dataSet = client.openDataSet (filename);
		// Set model
		dataSet.setModels (new Model [] {model}, true);
		// Close the dataset
		dataSet.close ();
		// Close the client
		client.close ();
		// The legend is written beside the data file with the olg extension, and only when one was
		// read.
		if (legend != null) {
			LegendStore.writeLegend (Files.replaceExtension (filename, "olg"), null, legend, false);
		}
	}
	
	/**
	 * Main class to start the font2shape converter
	 * @param args
	 */
	public static void main (String [] args) {
		try {
			// Load the default console arguments
			Arguments arguments = new Arguments (args);
			// Init the environment
			Start.init (arguments);
			// Assert Inhouse mode
			LicenseManager.assertInhouse ();
			// ********************************************
			// Get font file name
			// ********************************************
			String filename = arguments.getValue ("file", "").trim ();
			Message.print ("Font2Shape", "File is '" + filename + "'");
			// A value made only of blanks counts as missing because it was trimmed above.
			if (filename.length () == 0) {
				Message.printError ("Font2Shape", "Missing argument 'file'");
				Start.exit (1);
			}
			// ********************************************
			// Get the prefix to append before the symbol name
			// ********************************************
			String prefix = arguments.getValue ("prefix", "").trim ();
			Message.print ("Font2Shape", "Symbol name prefix is '" + prefix + "'");
			// ********************************************
			// Get OLG file name
			// ********************************************
			String olgFile = arguments.getValue ("olg", "").trim ();
			Message.print ("Font2Shape", "OLG file is '" + olgFile + "'");
			Legend legend = null;
			if (olgFile.length () > 0) {
				// Read legend
				legend = LegendStore.readLegend (olgFile);
			}
			// ********************************************
			// Option to explode each part into a separate file
			// ********************************************
			boolean explode = arguments.getValue ("explode", "false").trim ().equalsIgnoreCase ("true");
			// Only the text "true", in any letter case, turns explode on. Any other value leaves
			// it off.
			Message.print ("Font2Shape", "Explode parts? " + explode);
			// ********************************************
			// Extract file path
			// ********************************************
			File file = new File (filename);
			// With no directory in the file name this is null, and the output files then resolve
			// against the current directory.
			File path = file.getParentFile ();
			// ********************************************
			// Read file
			// ********************************************
			Message.print ("Font2Shape", "Loading font");
			// The font returned here has a point size of 1, so glyph outlines come out in units of
			// that size.
			Font font = Font.createFont (Font.TRUETYPE_FONT, file);
			Message.print ("Font2Shape", "Loaded font " + font);
			Message.print ("Font2Shape", "Glyph count is " + font.getNumGlyphs ());
			// ********************************************
			// Export to shape file
			// ********************************************
			int missingGlyph = font.getMissingGlyphCode ();
			Message.print ("Font2Shape", "MissingGlyphCode is " + missingGlyph);
			// Identity transform, with antialiasing and fractional metrics on.
			FontRenderContext rc = new FontRenderContext (null, true, true);
			int exportCount = 0;
			// Each of the 65536 char values is tried, 0 to 0xFFFF. Surrogate values are tried one
			// at a time, not as pairs.
			for (int i = 0 ; i < 65536 ; i++) {
				// Create the glyph vector
				char ch = (char)i;
				GlyphVector glyphVector = font.createGlyphVector (rc, new char [] {ch});
				if (glyphVector != null) {
					// Extract the glyph
					int glyphCode = glyphVector.getGlyphCode (0);
					// Characters the font maps to its missing glyph are skipped, so they produce
					// no file.
					if (glyphCode != missingGlyph) {
						Shape glyph = glyphVector.getOutline ();
						if (glyph != null) {
							Message.print ("Font2Shape", "Found glyph for character " + i + " : code " + glyphCode);
							// Convert to spatial path
							SpatialArea area = new SpatialArea (new SPath (CoordinateModel.CM_2D, glyph));
							// Check size
							if (area.getPath ().getCoordinateCount () != 0 && area.getPath ().getPartCount () != 0) {
								// Outlines with no coordinates or no parts never reach here. One
								// file is written per character, named prefix plus the character
								// code. Example: prefix "sym" and 'A' (65) give sym65.ovf in the
								// font's directory.
								ArrayList <SpatialArea> areas = new ArrayList <SpatialArea> ();
								if (explode == true) {
									// Explode the spatial area into many components
									for (int partNum = 0 ; partNum < area.getPartCount () ; partNum++) {
										// Each part becomes its own area object, but all of them
										// still go into the single file for this character.
										areas.add (new SpatialArea (SPath.fromPart (area.getPath ().getPart (partNum))));
									}
								} else {
									// Only export the spatial area
									areas.add (area);
								}
								// Export to shape
								exportShapes (new File (path, prefix + i + ".ovf").getPath (), areas, legend);
								exportCount++;
							}
						}
					}
				}
			}
			Message.print ("Font2Shape", "Exported " + exportCount + " glyphs");
			Message.print ("Font2Shape", "Done");
			// ********************************************
			// Destroy environment
			// ********************************************
			Start.exit (0);
		} catch (Exception e) {
			// Any exception ends the whole run, so characters after the failing one are not
			// exported. Exit code 2 sets this apart from the missing-argument exit code 1.
			Message.printError ("Font2Shape", e, "Error while exporting font");
			Start.exit (2);
		}
	}

}
