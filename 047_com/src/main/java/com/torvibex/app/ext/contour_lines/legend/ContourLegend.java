/*
 * Builds the contour legend file. create reads the data set's value range, widens it to whole
 * numbers, splits it into ten equal steps and pairs each step with a fixed color string. If the
 * given template file exists, it is copied to the data set's output legend location and its
 * placeholders are filled in. Otherwise writeLegendFile writes the whole legend as nested
 * key=value lines, where leading spaces show the depth. Every failure is logged through Message,
 * not thrown.
 */
package com.torvibex.app.ext.contour_lines.legend;

import com.torvibex.app.ext.contour_lines.datatype.ContourLinesDataType;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.io.PrintWriter;

public class ContourLegend {

	/**
	 * Nesting in the legend format is shown only by leading spaces, so indentCount is the depth: 0
	 * writes the line as is, and 3 prefixes three spaces.
	 */
	private static void writeIndentedLine(PrintWriter pw, String line, int indentCount) {
		String indent = "";
		for(int i=0; i<indentCount; i++) {
			indent += " ";
		}			
		pw.println(indent + line);
	}
	
	
	/**
	 * Writes one ValueRange block for a step, with its keys one level deeper than the block key;
	 * both bounds are formatted through Numbers.doubleToString with precision argument 1.
	 */
	private static void writeColorRange(PrintWriter pw, StepColor stepColor, int indentCount) {		
		writeIndentedLine(pw, "ValueRange=", indentCount);
		writeIndentedLine(pw, "AttributeIndex=0", indentCount+1);
		writeIndentedLine(pw, "MinAttribute=" + Numbers.doubleToString(stepColor.getMinValue(),1), indentCount+1);
		writeIndentedLine(pw, "MaxAttribute=" + Numbers.doubleToString(stepColor.getMaxValue(),1), indentCount+1);
		writeIndentedLine(pw, "MinValue=" + stepColor.getColor(), indentCount+1);
	}
	
	
	private static void writeLegendFile(final StepColor[] stepColors, ContourLinesDataType ds, String attributeName) {
		Message.print(ContourLegend.class.getSimpleName(), "Writing Contour Legend File");
		try {
			String fName = ds.getOutputOLGLocation();
			// The PrintWriter creates the file or truncates an existing one, so any earlier legend
			// at this location is replaced.
			PrintWriter pw = new PrintWriter(fName, "UTF-8");
			writeIndentedLine(pw, "#", 0);
			writeIndentedLine(pw, "# The legend 'Orbit Legend file'", 0);
			writeIndentedLine(pw, "#", 0);
			writeIndentedLine(pw, "Name=Default Legend", 0);
			writeIndentedLine(pw, "Model=1", 0);
			writeIndentedLine(pw, "LegendSetup=", 1);
			writeIndentedLine(pw, "ModelId=1", 2);
			writeIndentedLine(pw, "Renderer=", 2);
			writeIndentedLine(pw, "ClassName=com.talvarix.orbit.core.render.ext.PathRenderer", 3);
			writeIndentedLine(pw, "ModifierSet=", 2);
			writeIndentedLine(pw, "Modifier=", 3);
			writeIndentedLine(pw, "Parameter=Outline.Color", 4);
			writeIndentedLine(pw, "DefaultValue=255.0.0.0", 4);
			writeIndentedLine(pw, "AttributeQuery=", 4);
			writeIndentedLine(pw, "SetName=Attributes", 5);
			writeIndentedLine(pw, "Selection=", 5);
			writeIndentedLine(pw, "Name=" + attributeName, 6);
			// Writes one ValueRange block per step, in ascending order, all nested under the color
			// modifier's attribute query.
			for(int i=0; i<stepColors.length; i++) {
				writeColorRange(pw, stepColors[i], 4);					
			}
			writeIndentedLine(pw, "Modifier=", 3);
			writeIndentedLine(pw, "Parameter=Outline.Width", 4);
			writeIndentedLine(pw, "ValueType=UNSCALED", 4);
			writeIndentedLine(pw, "ValueUnit=POINT", 4);
			writeIndentedLine(pw, "DefaultValue=2.0", 4);
			writeIndentedLine(pw, "#<EOF>#", 0);
			pw.close();
		} catch(Exception e) {
			Message.printError(ContourLegend.class.getSimpleName(), e, "Error during contour legend writing");
		}
	}
	
	
	private static void replaceLegendPlaceholders(File fLegend, StepColor[] stepColors, String attributeName) {
		try {
			String path = fLegend.getPath();
			// Only the attribute name and the step bounds are substituted, while the colors come
			// from the template itself; placeholder numbers start at 0 and match the index in
			// stepColors.
			Files.searchAndReplace(path, "<ATTRIBUTENAME>", attributeName);
			for(int i=0; i<stepColors.length; i++) {
				StepColor sc = stepColors[i];
				Files.searchAndReplace(path, "<MIN_ATTRIBUTE_" + i + ">", Numbers.doubleToString(sc.getMinValue(),1));
				Files.searchAndReplace(path, "<MAX_ATTRIBUTE_" + i + ">", Numbers.doubleToString(sc.getMaxValue(),1));
			}
		} catch(Exception e) {
			Message.printError(ContourLegend.class.getSimpleName(), e, "Error during contour legend search and replace");
		}
	}
	
	
	public static void create(ContourLinesDataType ds, File ivalContourLegendFile, String attributeName) {
		try {
			double[] mm = ds.getMinMax();
			double min = mm[0], max = mm[1];
			Message.print(ContourLegend.class.getSimpleName(), "Min = " + min);
			Message.print(ContourLegend.class.getSimpleName(), "Max = " + max);
					
			// Round to lower/higher natural value
			double minBase = Math.floor(min);
			// Example: min 3.4 and max 27.8 become 3 and 28, which gives a range of 25 and an
			// interval of 2.5.
			double maxBase = Math.ceil(max);
			Message.print(ContourLegend.class.getSimpleName(), "Classification min = " + minBase);
			Message.print(ContourLegend.class.getSimpleName(), "Classification max = " + maxBase);

			// Interval range...		
			double range = maxBase - minBase;
			Message.print(ContourLegend.class.getSimpleName(), "Range = " + range);
				
			// The number of steps is fixed to 10, one per color.
			int STEPS_MAKE_IT_10 = 10;
			Message.print(ContourLegend.class.getSimpleName(), "Number of steps = " + STEPS_MAKE_IT_10);
			// The loop below makes one step per entry of colorsRange while the interval divides by
			// this constant, so both must stay at 10 for the steps to span exactly minBase to
			// maxBase.
			double interval = range/STEPS_MAKE_IT_10;
			Message.print(ContourLegend.class.getSimpleName(), "Interval = " + interval);
			
			String[] colorsRange = {"255.0.104.55", "255.26.152.80", "255.102.189.99", "255.166.217.106",		// green
					"255.217.239.139", "255.254.224.139", "255.253.174.97", "255.244.109.67",					// yellow
					"255.215.48.39", "255.165.0.38"};															// orange-red

			StepColor[] stepColors = new StepColor[colorsRange.length];
				
			// Each step starts where the previous one ended; with the example above the steps are
			// [3, 5.5), [5.5, 8) and so on up to [25.5, 28).
			for(int i=0; i<stepColors.length; i++) {
				stepColors[i] = new StepColor(minBase, minBase+interval, colorsRange[i]);
				minBase += interval;
			}
				
			// A template takes precedence: it is copied over the output location and then edited
			// in place, so the copy must finish before the placeholders are replaced.
			if(ivalContourLegendFile.exists()) {
				String fName = ds.getOutputOLGLocation();
				File fLegend = new File(fName);
				Files.copyFile(ivalContourLegendFile, fLegend, null);
				
				replaceLegendPlaceholders(fLegend, stepColors, attributeName);
			} else {
				writeLegendFile(stepColors, ds, attributeName);
			}
			
		} catch(Exception e) {
			Message.printError(ContourLegend.class.getSimpleName(), e, "Error while create legend.");
		}
	}
	
}
