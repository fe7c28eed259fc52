package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;

public final class DataFileFactory
{
	private static String escapeNonAscii(String s)
	{
		boolean b = true;
		for(int i=0;i<s.length();++i)
			if (s.charAt(i)>127)
			{
				b = false;
				break;
			}
		if (b) return s;
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<s.length();++i)
			if (s.charAt(i)>127)
			{
				char c = s.charAt(i);
				sb.append("\\u"+Integer.toHexString((c>>12)&15)+Integer.toHexString((c>>8)&15)+Integer.toHexString((c>>4)&15)+Integer.toHexString(c&15));			
			}
			else 
				sb.append(s.charAt(i));
		return sb.toString();
	}
	private static void generateDataFile(String fileName,String className,String tagetFileName) throws Exception
	{
		ArrayList<String> lines = FileSystem.readWholeTextFile(fileName);
		ArrayList<String> l = new ArrayList<String>();
		l.add("//generated data file, do not edit");
		l.add("package com.torvibex.orbit.core.coordinate.system;");
		l.add("import java.util.ArrayList;");
		l.add("final class "+className);
		l.add("{");
		l.add("    static private ArrayList<String> DATA_LINES = null;");
		final int chunkSize = 1000;
		int cntChunk = (lines.size()-1) / chunkSize + 1;
		for(int q=0;q<cntChunk;++q)
		{
			l.add("    static private void addPart"+q+"(ArrayList<String> l)");
			l.add("    {");
			int from = q*chunkSize;
			int to = from+chunkSize;
			if (to>lines.size())
				to = lines.size();
			for(int i=from;i<to;++i)
			{
				String line = lines.get(i);
				line = line.replace("\"", "\\\"");
				line = escapeNonAscii(line);				
				l.add("l.add(\""+line+"\");");
			}
			l.add("    }");
		}
		l.add("    static ArrayList<String> getDataLines()");
		l.add("    {");
		l.add("        if (DATA_LINES==null)");
		l.add("        {");
		l.add("            ArrayList<String> lines = new ArrayList<String>("+lines.size()+");");
		for(int q=0;q<cntChunk;++q)
			l.add("            addPart"+q+"(lines);");
		l.add("            DATA_LINES = lines;");
		l.add("        }");
		l.add("        return DATA_LINES;");
		l.add("    }");
		l.add("}");
		FileSystem.writeWholeTextFile(tagetFileName, l);
	}
	public static void main(String[] args) 
	{
	    try
	    {
	    	Arguments arguments = new Arguments(args);
	    	String dataFile = arguments.getValue("dataFile","");
	    	if (dataFile.length()==0)
	    	{
	        	System.out.println("Missing argument 'dataFile'");
	        	System.exit(1);
	    	}
	    	String targetFile = arguments.getValue("targetFile","");
	    	if (targetFile.length()==0)
	    	{
	        	System.out.println("Missing argument 'targetFile'");
	        	System.exit(1);
	    	}
	    	String className = FileSystem.getName(targetFile, false);
	    	generateDataFile(dataFile, className, targetFile);
	    	Start.exit(0);
	    }
	    catch(Exception e)
	    {
	    	Message.printError("DataFileFactory",e,"Error while making image");
	    	Start.exit(1);
	    }
	}
}
