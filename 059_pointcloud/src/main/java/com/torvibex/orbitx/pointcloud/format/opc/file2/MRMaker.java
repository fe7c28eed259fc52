/*
 * Builds a multiresolution pyramid for an OPC point cloud. Each level file is made from the
 * previous one by reading its tiles band by band along Y and merging the points of each 2x2x2
 * block of source tiles into one tile on a grid with doubled cell size. Each level file is written
 * as header, point data, tile directory and footer, in that order. make drives the levels, stops
 * once a level has few tiles or points, and then hands the level files to MRFile to assemble one
 * file. Per-level statistics live in instance fields that writeTile updates and make reads after
 * writeLevel returns.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridBounds3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.io.TrackedFileOutputStream;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.CountedOutputStream;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.toolx.license.LicenseManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.TreeMap;

public final class MRMaker
{
	private String sourcePath;
	
	private String targetPath;
	
	private int level;
	
	/**
	 * Reused encode buffer. writeTile replaces it with a larger one whenever a tile's encoded size
	 * exceeds it, so it only grows.
	 */
	private byte[] buffer = new byte[0x1000];
	
	/**
	 * Statistics of one writeLevel run. writtenPoints and maxTilePoints are reset when it starts,
	 * while maxWeight and skippedTiles start at zero because make creates a new instance for each
	 * level.
	 */
	private long targetTileCount = 0, writtenPoints = 0, maxTilePoints = 0, maxWeight = 0, skippedTiles = 0;
	
	private MRMaker(String sourcePath, String targetPath, int level)
	{
		this.sourcePath = sourcePath;
		
		this.targetPath = targetPath;
		
		this.level = level;
	}
	
	/**
	 * Floor division by two, so source indices 2k and 2k+1 share target index k on both sides of
	 * zero. Java division truncates toward zero, so negatives subtract one first: -1 gives -2/2 =
	 * -1, -3 gives -4/2 = -2, and 3 gives 1.
	 */
	private static int halveIndex(int index)
	{
		if (index < 0)
		{
			return (index-1)/2;
		}
		else
		{
			return index/2;
		}
	}
		
	/**
	 * Gives the index of the coarser tile one level up that contains this source tile, applying
	 * the same halving on all three axes.
	 */
	static GridPoint3D toGridPoint(TileIndexRecord tile)
	{
		int x = halveIndex(tile.getGridX());
	
		int y = halveIndex(tile.getGridY());
		
		int z = halveIndex(tile.getGridZ());
		
		return new GridPoint3D(x,y,z);
	}
	
	/**
	 * Keeps only the tiles whose halved Y equals Y and groups them by halved X, then halved Z. The
	 * sorted maps make writeLevel visit target tiles in ascending X, then Z order.
	 */
	private static TreeMap<Integer,TreeMap<Integer,ArrayList<TileIndexRecord>>> groupTilesByXZ(ArrayList<TileIndexRecord> tiles, int Y)
	{
		TreeMap<Integer,TreeMap<Integer,ArrayList<TileIndexRecord>>> result = new TreeMap<Integer,TreeMap<Integer,ArrayList<TileIndexRecord>>>();

		for (int tileIndex = 0; tileIndex < tiles.size(); tileIndex++)
		{
			TileIndexRecord tile = tiles.get(tileIndex);

			GridPoint3D index = toGridPoint(tile);

			if (index.y == Y)
			{
				TreeMap<Integer,ArrayList<TileIndexRecord>> resultZ = result.get(index.x);
				
				if (resultZ == null)
				{
					resultZ = new TreeMap<Integer,ArrayList<TileIndexRecord>>();
					
					result.put(index.x,resultZ);
				}
				
				ArrayList<TileIndexRecord> resultXZ = resultZ.get(index.z);
				
				if (resultXZ == null)
				{
					resultXZ = new ArrayList<TileIndexRecord>();
					
					resultZ.put(index.z,resultXZ);
				}
				
				resultXZ.add(tile);
			}
		}
		
		return result;
	}
	
	/**
	 * Encodes the points as one tile at the current end of the point data. The new index record
	 * takes the stream's byte count as its offset and the list's size as its index, the encoded
	 * bytes are written, and the record is appended to tiles. It also widens tileBounds by every
	 * point and updates writtenPoints, maxTilePoints and maxWeight, which writeLevel later checks
	 * and prints.
	 */
	private void writeTile(HeaderRecord targetHeader, int targetX, int targetY, int targetZ, ArrayList<CloudPoint> points, CountedOutputStream target, ArrayList<TileIndexRecord> tiles, SpatialBounds tileBounds) throws Exception
	{
		int targetPointCount = points.size();
		
		// Encoded size in bytes. For example, 1000 points of 16 bytes need 16000, so a smaller
		// buffer grows to 20096.
		int required = targetPointCount*targetHeader.getPointSize();
		
		if (buffer.length < required)
		{
			buffer = new byte[required+0x1000];
		}
		
		// The byte count is read before the write, so the record's offset is the first byte of
		// this tile.
		TileIndexRecord targetRecord = new TileIndexRecord(tiles.size(),targetHeader.getGrid(),targetX,targetY,targetZ,target.getCount(),targetPointCount,0);
								
		TileRecord.encodePoints(targetHeader.getPointFormat(),targetRecord,points,targetHeader.getGrid(),buffer);
		
		target.write(buffer,0,required);													
								
		tiles.add(targetRecord);						
		
		for (CloudPoint point : points)
		{
			tileBounds.addXYZ(point.getX(),point.getY(),point.getZ());																																	
		}									
		
		writtenPoints += targetPointCount;
		
		if (targetPointCount > maxTilePoints)
		{
			maxTilePoints = targetPointCount;
		}
		
		for (CloudPoint point : points)
		{
			if (point.getWeight() > maxWeight)
			{
				maxWeight = point.getWeight();
			}
		}						
	}
	
	/**
	 * Makes one level file from sourcePath into targetPath. Throws if the stream position after
	 * the header, after the points or after the footer differs from the sizes the header gives.
	 * Also throws if the band queries did not return exactly as many tiles as the source directory
	 * holds.
	 */
	private void writeLevel(ProgressMonitor monitor) throws Exception
	{		
		Message.print("MRMaker","Making multiresolution level " + level);
		
		Message.print("MRMaker","Opening source file '" + sourcePath + "'");
		
		OPCReader source = new OPCReader(sourcePath);
			
		HeaderRecord sourceHeader = source.getHeader();
		
		Message.print("MRMaker","Source has " + source.getFooter().getIndexOffset() + " points");
		
		int maxPoints = 0;
		
		Grid3D sourceGrid = sourceHeader.getGrid();
		
		// Double cell size
		
		Grid3D targetGrid = new Grid3D(sourceGrid.getX0(),sourceGrid.getY0(),sourceGrid.getZ0(),2*sourceGrid.getCellSizeX(),2*sourceGrid.getCellSizeY(),2*sourceGrid.getCellSizeZ());
		
		Message.print("MRMaker","Source grid is " + sourceGrid);
						
		Message.print("MRMaker","Target grid is " + targetGrid);	
				
		Message.print("MRMaker","Reading source tile directory (size " + source.getTileDirectory().getCount() + ")");
		
		final GridBounds3D sourceBounds = new GridBounds3D();
		
		// A single pass over the source directory finds the range of tile indices on each axis.
		// That range bounds the band loop and the X/Z range of every band query.
		source.getTileDirectory().processRecords(source,new TileDirectory.TileIndexProcessor()
		{
			@Override
			public void processTileIndex(TileDirectory directory, TileIndexRecord tile)
			{
				sourceBounds.add(tile.getGridX(),tile.getGridY(),tile.getGridZ());
			}
		});
		
		Message.print("MRMaker","Source tile min index " + sourceBounds.min);
		
		Message.print("MRMaker","Source tile max index " + sourceBounds.max);
		
		Message.print("MRMaker","Source tile count x " + (sourceBounds.max.x-sourceBounds.min.x+1));
		
		Message.print("MRMaker","Source tile count y " + (sourceBounds.max.y-sourceBounds.min.y+1));
		
		Message.print("MRMaker","Source tile count z " + (sourceBounds.max.z-sourceBounds.min.z+1));
		
		// Make target bounds from source bounds, with a margin of one tile on each side
				
		GridPoint3D targetMin, targetMax;
		
		int targetCountX, targetCountY, targetCountZ;
		
		// Halving here truncates, and the margin of one tile on each side keeps the box around
		// every floor-halved source index. For example, source x from -3 to 5 gives target x from
		// -2 to 3, while halveIndex yields -2 to 2.
		targetMin = new GridPoint3D(sourceBounds.min.x/2-1,sourceBounds.min.y/2-1,sourceBounds.min.z/2-1);
		
		targetMax = new GridPoint3D(sourceBounds.max.x/2+1,sourceBounds.max.y/2+1,sourceBounds.max.z/2+1);
		
		targetCountX = targetMax.x-targetMin.x+1;
		
		targetCountY = targetMax.y-targetMin.y+1;
		
		targetCountZ = targetMax.z-targetMin.z+1;
		
		// The cast to long keeps the product from overflowing int. This box count, margins and
		// empty tiles included, is the progress total, and make reads it for pruning.
		targetTileCount = targetCountX*(long)targetCountY*targetCountZ;
		
		Message.print("MRMaker","Target tile min index " + targetMin);
		
		Message.print("MRMaker","Target tile max index " + targetMax);
					
		Message.print("MRMaker","Target tile count x " + targetCountX);
		
		Message.print("MRMaker","Target tile count y " + targetCountY);
		
		Message.print("MRMaker","Target tile count z " + targetCountZ);			
						
		// Write points for current target Y level
		
		String progressMessage = Settings.getLanguage("ext.panorama.pointcloud.progress.monitor.message7","Writing MR level") + " " + level;
		
		SpatialBounds tileBounds = new SpatialBounds();
		
		writtenPoints = 0;
		
		maxTilePoints = 0;
				
		boolean omitSmall;
		
		// Dropping tiles with fewer than 10 points is enabled only when the source footer's index
		// offset, which is printed as the point count, reaches one million.
		if (source.getFooter().getIndexOffset() < 1000*1000)
		{
			omitSmall = false;
		}
		else
		{
			omitSmall = true;
		}
				
		
		// Prepare target
		
		int targetPointFormat = sourceHeader.getPointFormat() | 4;
		
		HeaderRecord targetHeader = new HeaderRecord(sourceHeader.getVersion(),targetPointFormat,sourceHeader.getTileIndexVersion(),sourceHeader.getPointCount(),targetGrid);
					
		CountedOutputStream target = new CountedOutputStream(new BufferedOutputStream(new TrackedFileOutputStream(targetPath),0x10000));
		
		// Directory entries go to a side file while points stream into target, because the
		// directory must follow all point data. The side file is copied into target after the band
		// loop and then deleted.
		String tileDirectoryFileName = targetPath + ".tiledir";
		
		CountedOutputStream tileDirectoryFile = new CountedOutputStream(new BufferedOutputStream(new TrackedFileOutputStream(tileDirectoryFileName),0x1000));						
				
		int targetTileIndex = 0;
				
		// Write target header
				 
		targetHeader.write(targetHeader.getVersion(),target);
		
		// Tile offsets recorded later assume the point data starts right after the header.
		if (target.getCount() != targetHeader.getHeaderSize())
		{
			throw new RuntimeException("MRMaker : At wrong position " + target.getCount() + ", expected " + targetHeader.getHeaderSize());
		}								
		
		// Index record of the tile just written
		
		ArrayList<TileIndexRecord> writtenTiles = new ArrayList<TileIndexRecord>();
		
		// Temporary points of tiles being written
		
		ArrayList<CloudPoint> targetPoints = new ArrayList<CloudPoint>();
		
		if (monitor != null)
		{
			monitor.newTask(progressMessage,0,targetTileCount);		
		}
		
		long progress = 0;
		
		long readTiles = 0;			
		
		for (int targetYIndex = 0; targetYIndex < targetCountY; targetYIndex++)
		{						
			int targetY = targetYIndex+targetMin.y;
			
			// The source tiles whose Y is 2*targetY or 2*targetY+1 are exactly those that halve to
			// targetY. For example, targetY -1 queries rows -2 and -1.
			ArrayList<TileIndexRecord> readSourceTiles = source.getTileDirectory().queryRecords(source,sourceBounds.min.x,sourceBounds.max.x,2*targetY,2*targetY+1,sourceBounds.min.z,sourceBounds.max.z);
			
			// Each source tile falls into exactly one band, so this sum must equal the directory
			// count checked after the loop.
			readTiles += readSourceTiles.size();
			
			Message.print("MRMaker","Writing band " + (targetYIndex+1) + " of " + targetCountY + " (" + readSourceTiles.size() + " source tiles)");
			
			if (readSourceTiles.size() != 0)
			{			
				TreeMap<Integer,TreeMap<Integer,ArrayList<TileIndexRecord>>> sourceTileXZ = groupTilesByXZ(readSourceTiles,targetY);
		
				for (int targetX : sourceTileXZ.keySet())
				{
					TreeMap<Integer, ArrayList<TileIndexRecord>> sourceTileZ = sourceTileXZ.get(targetX);
					
					for (int targetZ : sourceTileZ.keySet())
					{
						ArrayList<TileIndexRecord> sourceTileRange = sourceTileZ.get(targetZ);
						
						// Total source point count of this group, which decides how it is merged.
						int rangePoints = 0;
						
						for (TileIndexRecord sourceTile : sourceTileRange)
						{
							rangePoints += sourceTile.getPointCount();
						}
						
						// Only describes the target cell block for CellMaker; the record that is
						// actually written is built afresh in writeTile.
						TileIndexRecord targetTile = new TileIndexRecord(targetTileIndex,targetGrid,targetX,targetY,targetZ,target.getCount(),0,0);
						
						// Collects points by cell
				
						targetPoints.clear();
						
						CellMaker cellMaker = new CellMaker(targetGrid,targetTile,64);						
						
						// Below 500,000 source points, all cells are allocated at once. Otherwise
						// the tile is built in 64 passes, the same 64 given to CellMaker. Each
						// pass is restricted by setFilterCellX to one cell X column and rereads
						// every source tile of the group.
						if (rangePoints < 500*1000)
						{
							cellMaker.allocateCells();
							
							for (TileIndexRecord sourceTile : sourceTileRange)
							{
								cellMaker.readPoints(source,sourceTile);							
							}
							
							cellMaker.collectMergedPoints(targetPoints);							
						}
						else
						{
							for (int sourceX = 0; sourceX < 64; sourceX++)
							{
								cellMaker.setFilterCellX(sourceX);
								
								cellMaker.allocateCells();
																																							
								for (TileIndexRecord sourceTile : sourceTileRange)
								{
									cellMaker.readPoints(source,sourceTile);										
								}
								
								cellMaker.collectMergedPoints(targetPoints);
							}
						}
		
						if (rangePoints > maxPoints)
						{
							maxPoints = rangePoints;
									
							Message.print("MRMaker",targetPoints.size() + " target points for " + maxPoints + " sources (1/" + (maxPoints/targetPoints.size()) + ")");
						}
						
						// A skipped tile writes nothing and gets no directory entry, so
						// targetTileIndex counts written tiles only.
						if (omitSmall && targetPoints.size() < 10)
						{
							skippedTiles++;
						}
						else
						{										
							targetTile.setPointCount(targetPoints.size());
							
							// Cleared so that the tile just written is element 0, the entry copied
							// to the directory file.
							writtenTiles.clear();
							
							writeTile(targetHeader,targetX,targetY,targetZ,targetPoints,target,writtenTiles,tileBounds);
							
							targetPoints.clear();
													
							// Write tile directory entry
							
							TileIndexRecord rec = writtenTiles.get(0);
							
							rec.write(targetHeader.getTileIndexVersion(),tileDirectoryFile);
											
							targetTileIndex++;
						}						
					}
					
					// Progress advances by a whole Z column for each target X that had source
					// tiles, measured against the box total given to newTask.
					progress += targetCountZ;
					
					if (monitor != null)
					{
						monitor.positionWithMessage(progress,progressMessage);
					}
				}										
							
				source.getTileDirectory().flushRanges();
			}									
		}

		source.close();
			
		if (readTiles != source.getTileDirectory().getCount())
		{
			throw new RuntimeException("MRMaker : Read " + readTiles + " source tiles of " + source.getTileDirectory().getCount());
		}						
		
		// Point file should now be correct size
		
		long pos = targetHeader.getHeaderSize() + writtenPoints*targetHeader.getPointSize();
		
		// For example, a 64-byte header with 1000 points of 16 bytes must end at 16064.
		if (target.getCount() != pos)
		{
			throw new RuntimeException("MRMaker : At wrong position " + target.getCount() + ", expected " + pos);
		}
					
		// Write tile directory, read back, and copy to target output
		
		tileDirectoryFile.close();
					
		BufferedInputStream tileDirectoryInputFile = new BufferedInputStream(FileSystem.openInputStream(tileDirectoryFileName),0x1000);

		// One record is reused for every entry read back. targetTileIndex tells how many entries
		// the side file holds.
		TileIndexRecord tileRecord = new TileIndexRecord(0,targetGrid,0,0,0,0,0,0);
		
		for (int tileIndex = 0; tileIndex < targetTileIndex; tileIndex++)
		{
			tileRecord.readFrom(targetHeader.getTileIndexVersion(),tileDirectoryInputFile,tileIndex);
			tileRecord.write(targetHeader.getTileIndexVersion(),target);				
		}
		
		tileDirectoryInputFile.close();
		
		FileSystem.deleteFile(tileDirectoryFileName);
		
		// Write footer
					
		FooterRecord footerRecord = new FooterRecord(pos,targetTileIndex,writtenPoints,tileBounds);
					
		footerRecord.write(targetHeader.getVersion(),target);
		
		// Expected end of file: the directory records and then the footer follow the point data.
		pos += targetTileIndex*targetHeader.getIndexRecordSize() + targetHeader.getFooterSize();			
		
		if (target.getCount() != pos)
		{
			throw new RuntimeException("MRMaker : At wrong position " + target.getCount() + ", expected " + pos);
		}
		
		// Finished
		
		target.close();
		
		Message.print("MRMaker","Target file is '" + targetPath + "'");
					
		Message.print("MRMaker","Target filesize is " + target.getCount());
		
		Message.print("MRMaker","Source has " + source.getFooter().getIndexOffset() + " points");
		
		Message.print("MRMaker","Written " + writtenPoints + " points");
		
		Message.print("MRMaker","Maximum " + maxTilePoints + " points per tile");
		
		Message.print("MRMaker","Maximum point weight is " + maxWeight);
		
		Message.print("MRMaker","Skipped " + skippedTiles + " small tiles");		
		
		// An empty level leaves no file, and make treats zero written points as the end of the
		// pyramid.
		if (writtenPoints == 0)
		{
			// Delete empty file								
			
			Message.print("MRMaker","Deleting empty target file");
			
			FileSystem.deleteFile(targetPath);				
		}		
				
		if (monitor != null)
		{
			monitor.finishTaskWithMessage(OrbitNaming.getDoneText());
		}
	}
	
	/**
	 * Appends a two-digit level and .opc to the full source path. For example, level 3 of
	 * cloud.opc gives cloud.opc.mr03.opc, and level 12 gives cloud.opc.mr12.opc.
	 */
	static String levelFileName(String sourcePath, int level)
	{		
		return sourcePath + ".mr" + (level < 10 ? "0" + level : "" + level) + ".opc";
	}
	
	/**
	 * If an MR file exists and force is off, it is kept and the method returns one less than the
	 * number of levels MRFile opens from it. With force, that file and each level file met in the
	 * loop are deleted and rebuilt. Without force, level files already on disk are read instead of
	 * remade. Each level is built from the previous level file, starting from sourcePath.
	 */
	public static int make(String sourcePath, boolean force, ProgressMonitor monitor) throws Exception
	{
		Message.print("MRMaker","Checking OPC MR on file '" + sourcePath + "'");
		
		// Is there an MR file?
		
		String targetPath = Files.replaceExtension(sourcePath,"opcmr");
		
		if (FileSystem.exists(targetPath))
		{
			if (!force)
			{
				Message.print("MRMaker","Found existing MR OPC file '" + targetPath + "'");
				
				return MRFile.openLevels(targetPath).length-1;
			}
			else
			{
				if (!FileSystem.deleteFile(targetPath))
				{
					throw new RuntimeException("MRMaker : Failed to delete MR OPC '" + targetPath + "'");
				}
			}									
		}
		
		// Make level files until a level is small enough (start with source of level files being the original source OPC)
		
		int level;
		
		String levelSourcePath = sourcePath;
		
		long levelTargetTileCount = 0;
				
		ArrayList<String> levelPaths = new ArrayList<String>();
		
		// The loop ends either on a zero-point level, which is dropped, or on a level small enough
		// to prune, which is kept as the last level.
		for (level = 1; ; level++)
		{
			String levelPath = levelFileName(sourcePath,level);
			
			levelPaths.add(levelPath);
			
			// Remove an existing level when forced
			
			if (force && FileSystem.exists(levelPath))
			{
 				if (!FileSystem.deleteFile(levelPath))
				{
					throw new RuntimeException("MRMaker : Failed to delete MR OPC '" + levelPath + "'");
				}
			}
						
			long levelPoints;
			
			if (!FileSystem.exists(levelPath))
			{
				Message.print("MRMaker","Making level " + level);
				
				// Make level
				
				MRMaker levelMaker = new MRMaker(levelSourcePath,levelPath,level);
				
				levelMaker.writeLevel(monitor);
			
				levelTargetTileCount = levelMaker.targetTileCount;
				
				levelPoints = levelMaker.writtenPoints;
									
				if (levelPoints == 0)
				{
					// Zero point level can be removed
					
					Message.print("MRMaker","Failed level " + level);
					
					// For example, if level 1 already has no points, the list empties, level
					// becomes 0, and no MR file is written.
					levelPaths.remove(levelPaths.size()-1);
					
					level--;
					
					break;						
				}			
			}
			else
			{
				Message.print("MRMaker","Found level " + level);
				
				// Level exists. Read details
				
				OPCReader levelReader = new OPCReader(levelPath);
				
				// For a level already on disk, tile and point counts come from its footer instead
				// of from a fresh build.
				levelTargetTileCount = levelReader.getFooter().getLevelTotal();
				
				levelPoints = levelReader.getFooter().getIndexOffset();
				
				levelReader.close();
			}
			
			Message.print("MRMaker","Level " + level);

			Message.print("MRMaker","#tiles " + levelTargetTileCount);
			
			Message.print("MRMaker","#points " + levelPoints);			
			
			// Either condition ends the loop after this level, which stays in levelPaths. For a
			// freshly built level the tile count is the whole target box, margins included.
			boolean prune = false;
			
			// Prune levels with few tiles
			
			if (levelTargetTileCount < 20)
			{
				prune = true;
			}
						
			// Prune levels with very few points
			
			if (levelPoints < 1000)
			{
				prune = true;
			}
		
			if (prune)
			{
				break;
			}
			
			// Next level
			
			levelSourcePath = levelPath;			
		}		
		
		// Assemble to MR files
				
		if (levelPaths.size() > 0)
		{
			Message.print("MRMaker","Assembling MR OPC file '" + targetPath + "' (" + levelPaths.size() + " levels)");
				
			MRFile.writeFile(levelPaths.toArray(new String[0]),true,targetPath,monitor);
		}
		else
		{
			Message.print("MRMaker","No multi-resolution levels available to create an MR OPC file '" + targetPath + "'");
		}					
		
		// On both exits, level equals levelPaths.size().
		return level;
	}
	
	/**
	 * Command-line entry that takes the file from the source argument and builds without force or
	 * a monitor. Start.exit(1) is called after success as well as after a logged failure.
	 */
	public static void main(String[] args)
	{
		try
		{			
			// Init
			
			Arguments arguments = new Arguments(args);
			
			Start.init(arguments);
			
			// Is this an in-house application

			LicenseManager.assertInhouse();
			
			// Single file
						
			String sourcePath = arguments.getValue("source");
				
			Message.print("MRMaker","Made " + make(sourcePath,false,null) + " multiresolution levels");
			
			Message.print("MRMaker","Done");
		}
		catch (Exception e)
		{
			Message.printError("MRMaker",e,"Error while making multi-resolution");							
		}						
		
		Start.exit(1);
	}
}
