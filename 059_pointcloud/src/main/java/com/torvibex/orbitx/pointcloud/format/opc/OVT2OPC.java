package com.torvibex.orbitx.pointcloud.format.opc;

import com.torvibex.orbitx.pointcloud.util.DataSetProvider;
import com.torvibex.tool.Files;

import java.io.File;

/**
 * This class converts some OVT files into OPC
 */
public final class OVT2OPC {
	/**
	 * Class cannot be instantiated
	 */
	private OVT2OPC() {
	}

	/**
	 * Converts a list of existing OVT files into OPC files, using the given CRS for them
	 * @param ovtFileNames OVT file names
	 * @param ovtFilesCRS OVT files' CRS
	 * @throws Exception If something happens 
	 */
	public static void ovt2opc(String[] ovtFileNames, String ovtFilesCRS) throws Exception {
		// Each output keeps the input's path and base name with the extension replaced by "opc".
		for(String ovtFileName:ovtFileNames) {
			String opcFileName = Files.replaceExtension(ovtFileName, "opc");
			// An existing OPC file is never overwritten; that input is skipped without a message.
			if (!new File(opcFileName).exists()) {
				DataSetProvider ovtFile = new DataSetProvider(ovtFileName);
				// No progress monitor is passed.
				OPCFile.writeFile(opcFileName, 0, new WriteRequest(ovtFile, ovtFilesCRS, null, null), null);
			}
		}
	}

	/**
	 * Main call to the tool
	 * @param args Arguments
	 * @throws Exception If something happens 
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("Starting ovt2opc (version 13/01/2012)");
		// Both the file name and the CRS are required; exit code 1 means too few arguments.
		if (args.length < 2) {
			System.out.println("Use: OVT2OPC <FileName> <CRSType:metric|geographic>");
			System.exit(1);
		}

		System.out.println("File is '" + args[0] + "'");
		File ovtFile = new File(args[0]);
		// Exit code 2 means the input file does not exist.
		if (!ovtFile.exists()) {
			System.out.println("File '" + ovtFile + "' not found");
			System.exit(2);
		}
		
		System.out.println("CRS '" + args[1] + "'");
		// The CRS text is passed on to the write request exactly as given.
		String ovtFileCRS = args[1];
		
		// If the OPC file already exists nothing is written, and "Done" is still printed.
		ovt2opc(new String[]{ovtFile.getPath()}, ovtFileCRS);
		System.out.println("Done");		
	}

}
