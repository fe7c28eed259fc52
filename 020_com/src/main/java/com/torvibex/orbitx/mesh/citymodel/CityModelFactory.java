package com.torvibex.orbitx.mesh.citymodel;

import com.torvibex.orbitx.citymodel.CityBuilding;
import com.torvibex.orbitx.citymodel.CityGML;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.argument.PropertyLine;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

/**
 * <p>
 * The CityModelFactory class creates a city model consisting of tiled triangular meshes and
 * texture sets in JPEG image files.
 * </p>
 */
public final class CityModelFactory {
	/**
	 * Disable constructor, prevent class instances.
	 */
	private CityModelFactory() {
	}//constructor
	
	/**
	 * Create a city model with tiled triangular mesh meta file and texture sets.
	 * <p>City model option specification</p><pre>
	 * target.crs           = EPSG:25832
	 * jpg.quality          = 85.0
	 * uv.lowerleft         = true
	 * normal.attribute     = false</pre>
	 * @param cityBuildings Map of buildings with all polygons, the polygons may contain
	 * 		  textures and images.
	 * @param options City model creation options to control texturing, crs etc.
	 * @param fileName Output file name. Tiles are written to its parent directory.
	 * @param buildingReader If not null, polygon texture images will be read on demand through
	 *        this interface instead of from the polygon texture file names.
	 * @throws Exception File not accessible...
	 */
	static void exportCityModel(TreeMap<String,CityBuilding> cityBuildings, Properties options,
	String fileName, BuildingReader buildingReader) throws Exception {
		
		String dirName = FileSystem.getParentFile(fileName);
		String targetCrs;
		// A missing or empty target.crs stops the export before any output is written; the same
		// CRS goes to tile writing and to the index.
		if ((targetCrs = options.getProperty("target.crs","")).length() == 0) {
			throw new RuntimeException("CityModelFactory : Missing target CRS");
		}//if
		
        // Fixed packing page size: every single image plus its one-pixel padding must fit in
        // 2048x4096, or texture packing throws.
        Dimension pageSize = new Dimension(2048,4096);
		
		double jpegQuality;
		// Accepted quality is 70.0 to 99.0 inclusive; a non-numeric value throws
		// NumberFormatException from parseDouble.
		if ((jpegQuality = Double.parseDouble(options.getProperty("jpg.quality","85.0"))) < 70.0) {
			throw new RuntimeException("CityModelFactory : JPEG quality value "+jpegQuality+" too low");
		}//if
		if (jpegQuality > 99.0) {
			throw new RuntimeException("CityModelFactory : JPEG quality value "+jpegQuality+" too high");
		}//if
		// Any value other than "true", ignoring case, turns a flag off; uv.lowerleft defaults on
		// and normal.attribute defaults off.
		boolean lowerLeftUV = options.getProperty("uv.lowerleft","true").equalsIgnoreCase("true");
		boolean writeNormalAttribute = options.getProperty("normal.attribute","false")
		.equalsIgnoreCase("true");
		
		// write report on city model parameters as used...
		Message.print("CityModelFactory","Target CRS is '"+targetCrs+"'");
		Message.print("CityModelFactory","Target dir is '"+dirName+"'");
		Message.print("CityModelFactory","Texture page size is "+pageSize.width+"x"+pageSize.height);
		Message.print("CityModelFactory","JPEG quality is "+jpegQuality);
		Message.print("CityModelFactory","Lowerleft UV? "+lowerLeftUV);
		Message.print("CityModelFactory","Write normalAttribute? "+writeNormalAttribute);
		
		// create the root tile with all buildings as content and split it
		ArrayList<CityBuilding> rootContent;
		(rootContent = new ArrayList<>()).addAll(cityBuildings.values());
		// The root tile holds every building, in the key order of the TreeMap; it is split before
		// the counts and writes below, so they all see the split tree.
		CityTile rootTile;
		(rootTile = new CityTile(0,"",rootContent)).split(3.25d);
		
		Message.print("CityModelFactory","Tile count is "+rootTile.countNodes());
		Message.print("CityModelFactory","Leaf tile count is "+rootTile.countLeaves());
		Message.print("CityModelFactory","Writing tiles to directory '"+dirName+"'");
		
		// write all tiles with their texture sets
		rootTile.save(pageSize,dirName,lowerLeftUV,writeNormalAttribute,
		jpegQuality,targetCrs,buildingReader);
		
		// write the city model index
		CityTile.write(fileName,rootTile,targetCrs);
		
		// finish
		Message.print("CityModelFactory","City GML import finished");
	}//method
	
	/**
	 * Import the given City GML source files and create a tiled city model from them.
	 * <p>Source file specification can be</p><pre>
	 * "C:\\Users\\user\\MyData\\MyCityModel.gml"
	 * "F:\\KoeCitySGML\\Mitte_LOD2.zip;F:\\KoeCitySGML\\Neustadt_LOD2.zip"
	 * "C:\\Users\\user\\MyData\\LoD2_Koeln_Mitte_1_2_GML.gml;C:\\Users\\user\\MyData\\LoD2_Koeln_Neustadt-Nord_1_2_GML.gml</pre>
	 * <p>Target file specification must be</p><pre>
	 * "C:\\Users\\user\\GLTF\\CityModel.gltf"</pre>
	 * <p>City model option specification</p><pre>
	 * target.crs                = EPSG:25832
	 * jpg.quality               = 85.0
	 * uv.lowerleft              = true
	 * normal.attribute          = false
	 * max.building.texture.size = 128</pre>
	 * 
	 * @param sourceFileNames CityModel file name(s)
	 * @param options City model options
	 * @param targetFile File name of the root tile output file
	 * @throws Exception When the output directory is inaccessible or reading the GML source file(s)
	 * 		   failed for any reason.
	 */
	private static void importCityGml(ArrayList<String> sourceFileNames, Properties options,
	String targetFile) throws Exception {
		
		Message.print("CityModelFactory","City GML import start");
		for (int i=0; i<sourceFileNames.size(); i++) {
			Message.print("CityModelFactory","Source file "+i+" is '"+sourceFileNames.get(i)+"'");
		}//for
		Message.print("CityModelFactory","Target file is '"+targetFile+"'");
		Message.print("CityModelFactory","Options are "+options);
		
		// 128 is the default passed for a missing or empty max.building.texture.size.
		int maxSourceTextureSize = Numbers.getInteger(
		options.getProperty("max.building.texture.size",""),128);
		Message.print("CityModelFactory","The maximum source texture size is "+maxSourceTextureSize);
		
		TreeMap<String,CityBuilding> cityBuildings = new TreeMap<>();
		CityGML.importCityModel(sourceFileNames,true,maxSourceTextureSize,cityBuildings);
		// A null reader means texture images are read from the polygon texture file names.
		exportCityModel(cityBuildings,options,targetFile,null);
	}//method
	
	/**
	 * Create a tiled city model from the given source. The command line must have parameters
	 * <ul>
	 * <li>sourceFiles - semicolon separated file names of the CityModel file(s)</li>
	 * <li>targetFile  - file name of the city model root file</li>
	 * <li>options     - city model creation options, separated by semicolons</li>
	 * </ul>
	 * @param commandLine Command line arguments
	 */
	public static void main(String[] commandLine) throws Exception {
		// Any exception is reported and ends the process with exit code 1; success exits with 0.
		try {
			Arguments arguments;
			Start.init(arguments = new Arguments(commandLine));
			Watermark.setTool(true);
			
			String sourceFileNames = arguments.getValue("sourceFiles","");
			String targetFileName  = arguments.getValue("targetFile","");
			String propertyLines   = arguments.getValue("options","");
			
			ArrayList<String> sourceFileList = new ArrayList<>();
			// An empty sourceFiles value yields a list with one empty file name, not an empty
			// list.
			for (String sourceFileName : sourceFileNames.split(";")) {
				sourceFileList.add(sourceFileName);
			}//for
			// Options use "=" between key and value and ";" between pairs, e.g.
			// target.crs=EPSG:25832;jpg.quality=90.
			importCityGml(sourceFileList,PropertyLine.read(propertyLines,"=",";"),targetFileName);
			Start.exit(0);
		}//try
		catch (Exception error) {
			Message.printError("CityModelFactory",error,"Error");
			Start.exit(1);
		}//catch
	}//method
}//class
