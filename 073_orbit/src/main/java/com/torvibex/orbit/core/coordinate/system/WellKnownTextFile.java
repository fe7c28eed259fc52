/*
 * Reads and writes CRS definitions stored as well-known-text files. readDirectory scans one folder
 * for .prj files and hands each to readFile, which takes the CRS code from the file name before
 * the first '_' and parses the joined file text through WellKnownText.readTextForm; accepted CRSs
 * and their base CRSs are appended to the caller's list. getDefaultFileName and writeFile give the
 * matching output side, naming a file code_name and writing the text from
 * WellKnownText.writeSpatialReferenceSystem.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;

import java.io.BufferedReader;
import java.util.ArrayList;

public final class WellKnownTextFile
{
	public static String readFileText(String fileName) throws Exception
	{
		StringBuilder text;
		BufferedReader reader;
		String line;

		text = new StringBuilder();

		reader = FileSystem.readTextFile(fileName);
		// Lines are trimmed and joined with no separator, so 'PROJCS["A",' followed by
		// 'GEOGCS[...' becomes 'PROJCS["A",GEOGCS[...'.
		while((line = reader.readLine()) != null)
			text.append(Strings.trim(line));
		reader.close();

		return(text.toString());
	}

	public static CRS readFile(String fileName) throws Exception
	{
		String baseName;
		int separatorIndex;
		CRS crs;

		baseName = FileSystem.getName(fileName,false);

		// With base name '2056_local' the code becomes '2056'; a base name without '_' is used
		// whole as the code.
		String crsCode = baseName;
		separatorIndex = Strings.indexOf(baseName,"_");
		if(0 <= separatorIndex)
		{
			crsCode = Strings.substring(baseName,0,separatorIndex);
			Strings.substringFrom(baseName,separatorIndex+1);
		}
		// A code that Numbers.getInteger cannot read gets the default -1, so such a file returns
		// null instead of being parsed.
		if(0 <= Numbers.getInteger(crsCode,-1))
		{
			crs = WellKnownText.readTextForm(crsCode,readFileText(fileName));
			return(crs);
		}
		return(null);
	}

	/**
	 * Reads all .prj files of a single folder non-recursively into the given list
	 * and returns a status text ("directory not found" or "read"). Only files whose
	 * name starts with a numeric code, optionally followed by an '_' character, are accepted.
	 */
	public static String readDirectory(String folder,ArrayList<CRS> listCRS)
	{
		String[] listFiles;
		String fileName;
		CRS crs;
		CRS baseCRS;
		int countRead;

		listFiles = FileSystem.listFiles(folder);
		if(listFiles == null) return("directory not found");

		countRead = 0;
		for(int i=0; i<listFiles.length; i++)
		{
			try
			{
				// Each file has its own try, so one unreadable file is logged and the rest are
				// still read.
				fileName = listFiles[i];
				if(Strings.endsWith(fileName,/*@EXT#PRJ*/".prj"))
				{
					Message.print("WellKnownTextFile","Reading CRS file '"+fileName+"'");

					crs = readFile(fileName);

					if(crs != null)
					{
						Message.print("WellKnownTextFile","Read CRS "+crs+" with code '"+crs.getCode()+"'");

						if(CRSFactory.isDynamicCRS(crs.getCode()))
						{
							// CRS codes inside the dynamic range are reserved
							Message.printError("WellKnownTextFile",null,"Rejected file CRS '"+fileName+"' because the CRS code "+crs.getCode()+" is inside a reserved range");
						}
						else
						{
							listCRS.add(crs);
							// countRead counts accepted files only; base CRSs added after them are
							// not counted.
							countRead++;
							// also add the base CRS, if any
							baseCRS = crs.getBaseCRS();
							if(baseCRS != null)
								listCRS.add(baseCRS);
						}
					}
				}
			}
			catch(Exception e)
			{
				Message.printError("WellKnownTextFile",e,"Error while reading the '"+listFiles[i]+"' file");
			}
		}

		Message.print("WellKnownTextFile","Read "+countRead+" CRS files");

		// The status is "read" even when no file was accepted.
		return("read");
	}

	public static String getDefaultFileName(CRS crs)
	{
		String fileName;
		// E.g. code 1234 with name 'A/B:C' gives '1234_A-B-C'; the '_' lets readFile recover the
		// code, and no extension is added.
		fileName = crs.getCode()+"_"+crs.getName();

		fileName = MetaMappings.replace(fileName,"/","-");
		fileName = MetaMappings.replace(fileName,"\\","-");
		fileName = MetaMappings.replace(fileName,":","-");
		fileName = MetaMappings.replace(fileName,"?","-");
		fileName = MetaMappings.replace(fileName,"<","-");
		fileName = MetaMappings.replace(fileName,">","-");
		fileName = MetaMappings.replace(fileName,"|","-");

		return(fileName);
	}

	public static void writeFile(String fileName,CRS crs,Operation operation) throws Exception
	{
		String textCRS;
		ArrayList<String> arrayListText;
		arrayListText = new ArrayList<String>();
		textCRS = WellKnownText.writeSpatialReferenceSystem(crs,operation);
		arrayListText.add(textCRS);
		FileSystem.writeWholeTextFile(fileName,arrayListText);
	}

}
