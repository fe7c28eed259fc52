/*
 * Reads a tab-separated file of slice names and colors into two parallel lists, loads a legend,
 * and rewrites every piechart layout in it so that its slice-color modifier and its legend display
 * list exactly those slices. The result is written to a separate target file. main checks its
 * arguments in a fixed order and calls Start.exit with a distinct code for each failure: 2 for a
 * missing slice file, 3 for a missing legend, 4 for an unset target, 5 for no slices, 6 for an
 * unreadable legend, 1 for any exception and 0 for success.
 */
package com.torvibex.orbit.tool.legend;

import com.torvibex.orbit.core.legend.LayoutSetup;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.legend.display.LegendDisplay;
import com.torvibex.orbit.core.legend.display.LegendDisplayItem;
import com.torvibex.orbit.core.legend.display.ParameterValue;
import com.torvibex.orbit.core.legend.display.ParameterValueList;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ValueRange;
import com.torvibex.orbit.core.render.renderer.PieChartRenderer;
import com.torvibex.orbit.core.render.style.PieChartStyle;
import com.torvibex.tool.Colors;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.Color;
import java.io.BufferedReader;
import java.util.ArrayList;

// Adjust the legend containing piecharts according to a file specifying the
// slices (name and color). This includes both the piechart modifier and the
// legend display.
public final class AdjustPieChartLegend
{
	private AdjustPieChartLegend()
	{
	}

	// Read the slices in a file
	private static void readSliceFile( String f, ArrayList<String> n,
		ArrayList<String> c) throws Exception
	{
		// Both lists are cleared first so they hold only this file's entries, and index i in n and
		// c always describes the same slice.
		n.clear();
		c.clear();
		BufferedReader r=FileSystem.readTextFile(f);
		String line;
		String[] v;
		while ((line=r.readLine())!=null)
		{
			line=line.trim();
			if (line.length()==0)
				continue;
			v=line.split("\t");
			// Only lines with exactly two tab-separated fields count, so "Red\tFF0000\tx" (three
			// fields) and a name with no color are both skipped silently.
			if (v.length!=2)
				continue;
			n.add(v[0]);
			c.add(v[1]);
			Message.print("AdjustPieChartLegend","Read slice '"+v[0]+
				"' color '"+v[1]+"'");
		}
		r.close();
	}

	// Apply the slices in the legend
	private static void applySlices(Legend l, ArrayList<String> n,
		ArrayList<String> c)
	{
		// Every value range built below shares this one "category" attribute definition.
		AttributeDefinition a=new AttributeDefinition("category",null,
			8,null);
		LegendSetup[] ls=l.list();
		for (LegendSetup setup:ls)
		{
			LayoutSetup[] ss=setup.listLayoutSetups();
			for (LayoutSetup set:ss)
			{
				if (set.getRenderer() instanceof PieChartRenderer)
				{
					// Modifier
					Modifier m=set.getModifierSet().find(
						"PieChart.SliceColors",null);
					if (m!=null)
					{
						Message.print("AdjustPieChartLegend",
							"Updating the '"+m.getParameterName()+
							"' modifier");
						// Existing ranges are dropped so the modifier ends up with the file's
						// slices only, in file order.
						m.clearValueRanges();
						for (int i=0;i<n.size();i++)
						{
							String ni=n.get(i);
							// Color.RED is passed to the parser as the default for a color string
							// it cannot use.
							Color ci=Colors.parseColor(c.get(i),Color.RED);
							m.addValueRange(new ValueRange(
								0,a,ni,null,
								PieChartStyle._SLICE_COLORS,
								ci,null,ni));
						}
					}

					// Legend display
					LegendDisplay nd=setup.getLegendDisplay();
					if (nd!=null)
					{
						Message.print("AdjustPieChartLegend",
							"Updating the legend display");
						// The items are captured before clearing so the loop can rebuild the
						// display in its original order, keeping every item that is not a slice
						// template.
						LegendDisplayItem[] ndi=nd.list();
						nd.clear();
						boolean done=false;
						for (LegendDisplayItem nn:ndi)
						{
							String type=nn.getType();
							if (type==null)
								type="";
							// Only the first "area,slice" item expands, giving one item per slice;
							// later ones are dropped because done is already true. For example,
							// [title, slice, slice] with three file slices becomes [title, s1, s2,
							// s3].
							if (type.equals(
								"area,slice"))
							{
								if (!done)
								{
									Message.print(
										"AdjustPieChartLegend",
										"Adding the "+
										"legend display items");
									done=true;
									for (int i=0;i<n.size();i++)
									{
										String ni=n.get(i);
										String ci=c.get(i);
										ParameterValueList nx=new ParameterValueList();
										ParameterValue[] vl=nn.getParameterValueList().list();
										for (ParameterValue v:vl)
										{
											// Each slice item is built from the template's
											// parameter values, and only Fill.Color takes the raw
											// color string from the file.
											ParameterValue vx=v.copy();
											if (vx.getParameterName().equals(
												"Fill.Color"))
											{
												vx.setParameterValue(ci);
											}
											nx.add(vx);
										}
										nd.add(
										new LegendDisplayItem(
										nn.getType(),ni,nx,
										null));
									}
								}
							}
							else
								nd.add(nn);
						}
					}
				}
			}
		}
	}

	public static void main(String[] args)
	{
		try
		{
			Message.print("AdjustPieChartLegend","Adjusting piechart legend");

			Arguments arguments=new Arguments(args);
			Start.init(arguments);

			// A missing argument defaults to an empty string, which the existence and length
			// checks below then reject.
			String sliceFile=arguments.getValue("sliceFile","").trim();
			Message.print("AdjustPieChartLegend","Slice file is '"+
				sliceFile+"'");
			if (!FileSystem.exists(sliceFile))
			{
				Message.printError("AdjustPieChartLegend",
					"Slice file '"+sliceFile+"' not found");
				Start.exit(2);
			}

			String legendFile=arguments.getValue("legendFile","").trim();
			Message.print("AdjustPieChartLegend","Legend file is '"+
				legendFile+"'");
			if (!FileSystem.exists(legendFile))
			{
				Message.printError("AdjustPieChartLegend",
					"Legend file '"+legendFile+"' not found");
				Start.exit(3);
			}

			String targetFile=arguments.getValue("targetFile","").trim();
			Message.print("AdjustPieChartLegend","Target file is '"+
				targetFile+"'");
			if (targetFile.length()==0)
			{
				Message.printError("AdjustPieChartLegend",
					"Target file not set");
				Start.exit(4);
			}

			ArrayList<String> n=new ArrayList<String>();
			ArrayList<String> c=new ArrayList<String>();
			readSliceFile(sliceFile,n,c);
			Message.print("AdjustPieChartLegend","Read "+n.size()+
				" slices");
			// The exit here keeps applySlices from emptying the modifier and the slice items when
			// the file yields no valid lines.
			if (n.size()==0)
			{
				Message.printError("AdjustPieChartLegend",
					"No slices found");
				Start.exit(5);
			}

			Legend l=LegendStore.readLegend(legendFile);
			if (l==null)
			{
				Message.printError("AdjustPieChartLegend",
					"Could not read the legend");
				Start.exit(6);
			}
			applySlices(l,n,c);
			LegendStore.writeLegend(targetFile,"Piechart",l,false);

			Message.print("AdjustPieChartLegend","Done");
			Start.exit(0);
		}
		catch (Exception e)
		{
			Message.printError("AdjustPieChartLegend",e,
				"Error while adjusting piechart legend");
			Start.exit(1);
		}
	}
}
