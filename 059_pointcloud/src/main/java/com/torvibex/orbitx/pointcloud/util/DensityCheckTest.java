package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.TrackedFileWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.io.BufferedWriter;
import java.util.TreeMap;

public final class DensityCheckTest {
	private static void logTileSizes(String file)
		throws Exception {

		Message.print("DensityCheckTest", "Logging tilesize of '" + file + "'");

		// The cast to PointCloudReaderMR is needed for the per-level grid and block queries; the
		// whole report uses level 0 only.
		PointCloudReaderMR reader = (PointCloudReaderMR)OPCFile.createReader(file);
		Grid3D grid = reader.getLevelTileGrid(0);

		TreeMap<Integer, MInteger> counts = new TreeMap<>();
		MInteger count = null;
		BlockIndex[] blockIndexes = reader.getBlockIndexes(0);
		TileIndex[] indexes = null;
		long tileCount = 0;
		long pointCount = 0;
		long maxTilesize = 0;
		long thisTilesize = 0;

		Message.print("DensityCheckTest", "Checking tilesizes...");
		for (BlockIndex blockIndex : blockIndexes) {
			indexes = reader.getBlockTileIndexes(blockIndex);
			for (TileIndex tileIndex : indexes) {
				thisTilesize = tileIndex.getPointCount();
				if (thisTilesize > maxTilesize) {
					maxTilesize = thisTilesize;
				}
				pointCount += thisTilesize;
				tileCount ++;
				// histogram slot per thousand points
				thisTilesize /= 1000;
				count = counts.get((int)thisTilesize);
				if (count == null) {
					count = new MInteger(0);
					counts.put((int)thisTilesize, count);
				}

				count.increase(1);
			}
		}

		// With no tiles this is 0.0/0.0, so the average and the deviation both print as NaN.
		double average = (double)pointCount / (double)tileCount;

		double deviation = 0.0;
		// Block indexes are fetched again for the second pass, because the deviation needs the
		// finished average.
		blockIndexes = reader.getBlockIndexes(0);
		indexes = null;
		for (BlockIndex blockIndex : blockIndexes) {
			indexes = reader.getBlockTileIndexes(blockIndex);
			for (TileIndex tileIndex : indexes) {
				thisTilesize = tileIndex.getPointCount();
				deviation += (thisTilesize - average) * (thisTilesize - average);
			}
		}

		// Dividing by tileCount rather than tileCount - 1 gives the population standard deviation.
		deviation /= tileCount;
		deviation = Math.sqrt(deviation);

		reader.close();

		Message.print("DensityCheckTest", "Tilesizes:");
		long totalSize = 0;
		for (Integer key : counts.keySet()) {
			// Each slot is weighted by its midpoint, 500 + 1000 * key points per tile, to estimate
			// how many points it holds; 10 tiles in slot 2 count as 10 * 2,500 = 25,000.
			totalSize += counts.get(key).get() * (500 + 1000 * key);
		}

		long thisSize = 0;
		long p;
		for (Integer key : counts.keySet()) {
			thisSize += counts.get(key).get() * (500 + 1000 * key);
			// The TreeMap iterates keys in ascending order, so p is the share of estimated points
			// in tiles up to and including this slot, truncated to a whole percent.
			p = 100L * thisSize / totalSize;
			Message.print("DensityCheckTest", key + "K : " + counts.get(key).get() + " (" + p + "%)");
		}

		TrackedFileWriter fileWriter = new TrackedFileWriter(file + ".tilesizes.txt");
		BufferedWriter writer = new BufferedWriter(fileWriter);
		for (Integer key : counts.keySet()) {
			// Each output line holds the slot key and the slot's estimated point total, not its
			// tile count.
			writer.write(key + "\t" + (counts.get(key).get() * (500 + 1000 * key)));
			writer.newLine();
		}

		writer.close();

		Message.print("DensityCheckTest", "Tile grid origin X " + grid.getX0());
		Message.print("DensityCheckTest", "Tile grid origin Y " + grid.getY0());
		Message.print("DensityCheckTest", "Tile grid origin Z " + grid.getZ0());
		Message.print("DensityCheckTest", "Tile grid scale X " + grid.getCellSizeX());
		Message.print("DensityCheckTest", "Tile grid scale Y " + grid.getCellSizeY());
		Message.print("DensityCheckTest", "Tile grid scale Z " + grid.getCellSizeZ());
		Message.print("DensityCheckTest", "Tile count is " + tileCount);
		Message.print("DensityCheckTest", "Point count is " + pointCount);
		Message.print("DensityCheckTest", "Maximum tilesize is " + maxTilesize);
		Message.print("DensityCheckTest", "Average tilesize is " + Numbers.doubleToString(average, 3));
		Message.print("DensityCheckTest", "Tilesize deviation is " + Numbers.doubleToString(deviation, 3));
	}

	public static void main(String[] args)
		throws Exception {

		Arguments arguments = new Arguments(args);
		// Runtime setup and the in-house license check run before any file is opened.
		Start.init(arguments);
		LicenseManager.assertInhouse();
		String selection;
		String crs;
		PointCloudProvider provider;
		selection = arguments.getValue("file");
		// The CRS is only printed by the tile report.
		crs = DataSetCRS.getResourceCRS(selection);
		Message.print("DensityCheckTest", "Checking density of pointcloud file '" + selection + "'");
		Message.print("DensityCheckTest", "CRS is '" + crs + "'");
		logTileSizes(selection);
		Start.exit(0);
		provider = StandardReaders.getProvider(selection, ReadRequest.getGeometry());
		new DensityDetector(provider, crs, null);
		provider.close();
		Start.exit(0);
	}
}
