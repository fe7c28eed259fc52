package com.torvibex.app.ext.feature_detection.contour_lines;

import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.io.PrintWriter;

 /**
   * Class for creating the legend of the contour lines
   */
 public class ContourLegend {

	 /**
	  * Create empty line by the length of the space size and write the text with this space in before
	  * @param pw PrintWriter
	  * @param text String
	  * @param space int
	  */
	private static void writeLine(PrintWriter pw, String text, int space) {
		// Builds the indent. A space of 0 or less gives none.
		String s = "";
		for ( int i = 0; i < space; ++i) {
			s += " ";
		}
		pw.println(s+text);
	}

 	/**
 	* Write the complete step color informations in right format to the PrintWriter.
 	* @param pw PrintWriter
 	* @param stepColor StepColor
 	* @param level int
 	*/
	private static void writeColorRange(PrintWriter pw,StepColor stepColor,int level) {
		// In the legend format, indentation expresses nesting: ValueRange sits at depth 4 and its
		// fields at depth 5.
		writeLine(pw,"ValueRange=",4);
		writeLine(pw,"AttributeIndex=0",5);
		writeLine(pw,"MinAttribute=" + Numbers.doubleToString(stepColor.getMinValue(), 1),5);
		writeLine(pw,"MaxAttribute=" + Numbers.doubleToString(stepColor.getMaxValue(), 1),5);
		writeLine(pw,"MinValue=" + stepColor.getColor(),5);
	}

	 /**
	  * Generate the new legend file and create the complete lines for the file.
	  * @param stepColors StepColor
	  * @param legendFile File
	  * @param attribute String
	  */
	 private static void writeLegendFile(StepColor[] stepColors,File legendFile, String attribute){
		Message.print("ContourLegend","Writing Contour Legend File");

		try {

			String filePath = legendFile.getAbsolutePath();
			// Creates the file, or truncates an existing one.
			PrintWriter pw = new PrintWriter(filePath, "UTF-8");

			writeLine(pw,"#",0);
			writeLine(pw,"# The legend 'Orbit Legend file'",0);
			writeLine(pw,"#",0);
			writeLine(pw,"Name=Default Legend",0);
			writeLine(pw,"Model=1",0);
			writeLine(pw,"LegendSetup=",1);
			writeLine(pw,"ModelId=1",2);
			writeLine(pw,"Renderer=",2);
			writeLine(pw,"ClassName=com.talvarix.orbit.core.render.ext.PathRenderer",3);
			writeLine(pw,"ModifierSet=",2);
			writeLine(pw,"Modifier=",3);
			writeLine(pw,"Parameter=Outline.Color",4);
			writeLine(pw,"DefaultValue=255.0.0.0",4);
			writeLine(pw,"AttributeQuery=",4);
			writeLine(pw,"SetName=Attributes",5);
			writeLine(pw,"Selection=",5);
			writeLine(pw,"Name="+ attribute,6);
			// Writes one ValueRange per step color, from lowest to highest.
			for(int i = 0; i < stepColors.length ;i++){
				writeColorRange(pw,stepColors[i],4);
			}
			writeLine(pw,"Modifier=",3);
			writeLine(pw,"Parameter=Outline.Width",4);
			writeLine(pw,"ValueType=UNSCALED",4);
			writeLine(pw,"ValueUnit=POINT",4);
			writeLine(pw,"DefaultValue=2.0",4);
			writeLine(pw,"#<EOF>#",0);

			pw.close();

		}
		catch(Exception e) {
			Message.printError("ContourLegend", e, "Error during contour legend writing");
		}
	}

	/**
	 * Create a specific number of Stepcolor elements with a fix count of colors (Green(Lowest) - Red(Highest)) along the given minimum and maximum value.
	 * @param min double
	 * @param max double
	 * @return StepColor
	 */
	private static StepColor[] createStepColors(double min, double max) {

		Message.print("ContourLegend","Min = " + min);
		Message.print("ContourLegend","Max = " + max);

		// Widens the bounds to whole numbers. For example, 3.4 and 27.8 become 3 and 28, a range
		// of 25 and an interval of 2.5, so the classes run 3–5.5, 5.5–8, …, 25.5–28.
		min = Math.floor(min);
		max = Math.ceil(max);

		Message.print("ContourLegend","Classification min = " + min);
		Message.print("ContourLegend","Classification max = " + max);

		double range = max - min;
		Message.print("ContourLegend","Range = " + range);

		// This must equal colors.length. The array size comes from colors but the interval comes
		// from steps, so a mismatch leaves the classes not spanning the range.
		int steps = 10;
		Message.print("ContourLegend","Number of steps = " + steps);
		double interval = range / steps;
		Message.print("ContourLegend","Interval = " + interval);

		String[] colors = new String[]{"255.0.104.55","255.26.152.80","255.102.189.99","255.166.217.106","255.217.239.139","255.254.224.139","255.253.174.97","255.244.109.67","255.215.48.39", "255.165.0.38"};

		StepColor[] stepColors = new StepColor[colors.length];
		// Each class starts where the previous one ended. Because min is summed, the last maximum
		// can differ from the rounded max by floating-point error.
		for(int i = 0; i < stepColors.length; i++){
			stepColors[i] = new StepColor(min,min + interval,colors[i]);
			min = min + interval;
		}

		return stepColors;
	}

	/**
	 * Search and replace the placeholders in the existing legend file with the given
	 * attribute name and step color values.
	 * @param legendFile File
	 * @param stepColors StepColor
	 * @param attribute String
	 */
	private static void replaceLegendTokens(File legendFile,StepColor[] stepColors, String attribute){
		try {
			// Get the path of the legend file.
			String path = legendFile.getPath();
			// An existing file is treated as a template. It holds <ATTRIBUTENAME> plus
			// <MIN_ATTRIBUTE_i> and <MAX_ATTRIBUTE_i> for i from 0 to 9, written with one decimal.
			// Colors already in the template are kept.
			Files.searchAndReplace(path, "<ATTRIBUTENAME>",attribute);

			for(int i = 0; i < stepColors.length ;i++){
				StepColor stepColor = stepColors[i];
				Files.searchAndReplace(path,"<MIN_ATTRIBUTE_" + i + ">", Numbers.doubleToString(stepColor.getMinValue(),1));
				Files.searchAndReplace(path,"<MAX_ATTRIBUTE_" + i + ">", Numbers.doubleToString(stepColor.getMaxValue(),1));
			}
		}
		catch(Exception e) {
			Message.printError("ContourLegend", e, "Error during contour legend search and replace");
		}
	}

	/**
	 * Get the minimum and maximum z-Value of the points, create new stepcolors and update the existing legend file or create a new one.
	 * @param dp  DataPoints
	 * @param legendFile File
	 * @param attribute String
	 */
	public static void create(DataPoints dp, File legendFile,String attribute){
		// Errors are logged, not thrown, so the caller cannot tell whether the legend was written.
		try {
			double[] minMax = dp.getMinMax();
			double min  = minMax[0];
			double max  = minMax[1];

			StepColor[] stepColors = createStepColors(min,max);

			// An existing file is edited in place. Only a missing file is written from scratch.
			if(legendFile.exists()) {
				replaceLegendTokens(legendFile,stepColors,attribute);
			}
			else {
				writeLegendFile(stepColors,legendFile,attribute);
			}
		}
		catch(Exception e){
			Message.printError("ContourLegend",e,"Error while create legend.");
		}
	}

	/**
	 * Get the minimum and maximum z-Value of the point list from the detector, create new stepcolors and update the existing legend file or create a new one.
	 * @param dataType  ContourLinesDataType2
	 * @param legendFile File
	 * @param attribute1 String
	 */
 	public static void create(ContourLinesDataType2 dataType, File legendFile,String attribute1){
		try {
			double[] minMax = dataType.getMinMax();
			double min  = minMax[0];
			double max  = minMax[1];

			StepColor[] stepColors = createStepColors(min,max);
			if(legendFile.exists()) {
				replaceLegendTokens(legendFile,stepColors,attribute1);
			}
			else {
				writeLegendFile(stepColors,legendFile,attribute1);
			}
		}
		catch(Exception e){
			Message.printError("ContourLegend",e,"Error while create legend.");
		}
	}

}
