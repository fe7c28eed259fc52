package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;

/**
 * Program to export CRS to WKT files.
 */
public class ExportWKT
{
	/**
	 * Write the files.
	 * @param crs CRS to write.
	 * @param f path and filename.
	 * @param writeTransforms if transforms are to be written as well.
	 * @throws Exception
	 */
	private static void writeWKTFiles(CRS crs, String f, boolean writeTransforms) throws Exception
	{
		//	one file per writable transformation to WGS
		if (writeTransforms)
		{
			// fn always ends in ".prj", so the last four characters are cut. For example,
			// "dir/32631.prj" with operation "A" becomes "dir/32631_A.prj".
			for (Operation op : crs.getTransformationsToWGS())
				if (WellKnownText.canWriteTransformationToWGS(op))
					WellKnownTextFile.writeFile( f.substring(0, f.length()-4)+"_"+op.getName()+".prj" , crs, op);
		}
		else
		{
			crs.getTransformationToWGS();
			WellKnownTextFile.writeFile(f, crs, null);
		}
	}

	/**
	 * Main CLI.
	 * @param args Arguments.
	 * @throws Exception just in case!
	 */
	public static void main(String[] args) throws Exception
	{
		// read arguments and update settings
		Arguments ar = new Arguments(args);
		Start.init(ar);

		//  directory to write files to
		String dir = ar.getValue("dir",null);
		if (dir==null)
		{
			Message.print("WellKnownText", "Missing 'dir' argument");
			// A missing dir ends the program with status 0 before anything is written.
			Start.exit(0);
		}

		//	find parameters of interest
		boolean transforms = ar.getValue("datumTransforms","false").equalsIgnoreCase("true");

		//	read list of CRS codes
		ArrayList<Integer> crss = new ArrayList<Integer>();
		String listString = ar.getValue("crsList","");
		if (listString.length()>0)
		{
			String[] clist = listString.split(",");
			// Entries are parsed exactly as given. A non-numeric entry throws here, outside the
			// per-code try, and stops the whole run.
			for (String s : clist)
				crss.add(new Integer(s));
		}

		//	create default list of codes if no list - get a specified list of crss
		else
		{
			// The count is only printed. The default list below is fixed and does not use it.
			Message.print("WellKnownText", "Found " + Registry.listAllCRSCodes().size() + " CRS codes");

			//	EPSG:4326 and 4978, plus 3395
			crss.add(Integer.valueOf(4326));
			crss.add(Integer.valueOf(4978));
			crss.add(Integer.valueOf(3395));
			//	EPSG:31370
			crss.add(Integer.valueOf(31370));
			//	north UTM global
			for (int i=32601; i<=32660; i++)
				crss.add(i);
			//	south UTM global
			for (int i=32701; i<=32760; i++)
				crss.add(i);
		}

		//	number exported crss
		int ucount = 0;
		int gcount = 0;
		int ccount = 0;

		//	process the CRSs
		for (Object i : crss)
		{
			try
			{
				Integer code = (Integer)i;
				CRS crs = Registry.getCRS(code);
				// Codes the registry does not know are skipped without a message.
				if (crs==null) continue;
				Message.print("WellKnownText", "Exporting '"+code+"'");

				//	file to write
				String fn = dir + "/" + code + ".prj";

				//	write file
				if (crs.isProjected())
				{
					// A projected CRS without a base CRS is skipped and not counted.
					if (crs.getBaseCRS()==null) continue;
					// Counters go up before the write, so a code whose write then throws is still
					// counted.
					ucount++;
				}
				else if (crs.isGeoGraphic())
					gcount++;
				else if (crs.isGeoCentric())
					ccount++;
				else
					//	ignore locals!
					continue;
				writeWKTFiles(crs, fn, transforms);
			}
			catch (Exception e)
			{
				// A failure is logged for that code only, and the loop goes on with the next one.
				Message.printError("WellKnownText", e, "Error while exporting crs '" + i + "'");
			}
		}

		//	finished
		Message.print("WellKnownText", "Exported " + ucount + " projected");
		Message.print("WellKnownText", "Exported " + gcount + " geographic");
		Message.print("WellKnownText", "Exported " + ccount + " geocentric");
		Start.exit(0);
	}
}
