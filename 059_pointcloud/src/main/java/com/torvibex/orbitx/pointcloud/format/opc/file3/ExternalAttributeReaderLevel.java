package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFile;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFilePart;
import com.torvibex.orbitx.pointcloud.format.opc.util.PagedDataFile;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.stream.EndianReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

// An external attribute reader level
final class ExternalAttributeReaderLevel {
	
	// -------------------------
	// - Level State Properties -
	// -------------------------
	
	// The various file parts
	private ContainerFilePart pointValuesPart;
	private ContainerFilePart pointMaskPart;
	private ContainerFilePart blockValuesPart;
	private ContainerFilePart blockMaskPart;
	private ContainerFilePart tileValuesPart;
	private ContainerFilePart tileMaskPart;
	
	// The numbers of various cloud features
	long pointCount;
	int blockCount;
	int tileCount;
	
	// The page size of the files
	private int pointsPerPage;
	int pageBits;
	
	// The size of the various masks
	private int pointMaskLength;
	private int blockMaskLength;
	private int tileMaskLength;
	
	// The number of visible points and the bounds of the level
	long visibleCount;
	SpatialBounds bounds;
	
	// The various point cloud block, tile, and point data buffers
	PagedDataFile pointPages;
	PagedDataFile blockPages;
	PagedDataFile tilePages;
	
	// -------------------------------
	// - Creation and Initialization -
	// -------------------------------
	
	// Configures the level
	ExternalAttributeReaderLevel(PointAttribute attribute, int level, ContainerFile containerFile) throws Exception {
		// Obtain the file parts in the file
		pointValuesPart = containerFile.getPart(level + ".pointdata.values");
		// Part names are prefixed with the level index, for example "0.pointdata.mask".
		pointMaskPart = containerFile.getPart(level + ".pointdata.mask");
		blockValuesPart = containerFile.getPart(level + ".blockdata.values");
		blockMaskPart = containerFile.getPart(level + ".blockdata.mask");
		tileValuesPart = containerFile.getPart(level + ".tiledata.values");
		tileMaskPart = containerFile.getPart(level + ".tiledata.mask");
		
		// Read in the level definition buffer
		ContainerFilePart definitionPart = containerFile.getPart(level + ".definition");
		// The definition part must fit in an int, because it is read whole into one array.
		byte[] definitionBuffer = Numbers.allocateByteArray(Numbers.longToInt(definitionPart.getSize()));
		definitionPart.getFileAccess().read(definitionPart.getOffset(), definitionBuffer, 0, definitionBuffer.length);
		
		// Read in the definition from the buffer
		InputStream stream = new ByteArrayInputStream(definitionBuffer, 0, definitionBuffer.length);
		
		// Read in the structural data
		this.pointCount = EndianReader.LITTLE.readStreamLong(stream);
		// Field order is fixed: point count as a long, then block count, tile count, page size and
		// three mask lengths as ints, then the visible count and six bound doubles.
		this.blockCount = EndianReader.LITTLE.readStreamInt(stream);
		this.tileCount = EndianReader.LITTLE.readStreamInt(stream);
		this.pointsPerPage = EndianReader.LITTLE.readStreamInt(stream);
		this.pointMaskLength = EndianReader.LITTLE.readStreamInt(stream);
		this.blockMaskLength = EndianReader.LITTLE.readStreamInt(stream);
		this.tileMaskLength = EndianReader.LITTLE.readStreamInt(stream);
		
		// Read in the spatial data
		this.visibleCount = EndianReader.LITTLE.readStreamLong(stream);
		double minX = EndianReader.LITTLE.readStreamDouble(stream);
		double minY = EndianReader.LITTLE.readStreamDouble(stream);
		double minZ = EndianReader.LITTLE.readStreamDouble(stream);
		double maxX = EndianReader.LITTLE.readStreamDouble(stream);
		double maxY = EndianReader.LITTLE.readStreamDouble(stream);
		double maxZ = EndianReader.LITTLE.readStreamDouble(stream);
		// A min of 0 and a max of -1 on every axis marks a level with no extent, so the bounds are
		// left empty.
		if (minX == 0 && minY == 0 && minZ == 0 && maxX == -1 && maxY == -1 && maxZ == -1) {
			bounds = new SpatialBounds();
		} else {
			bounds = new SpatialBounds();
			bounds.addXYZ(minX, minY, minZ);
			bounds.addXYZ(maxX, maxY, maxZ);
		}
		
		// Close the definition stream
		stream.close();
		
		// -------------------------------------------
		// - Create and initialize the various Caches -
		// -------------------------------------------
		
		// Compute the point page bits
		pageBits = pageSizeToBits(pointsPerPage);
		
		// Initialize the point paged data file
		int pointSize = PointAttribute.getByteSize(attribute.getType(), pointsPerPage);
		// Each point page stores pointsPerPage values, with the byte size set by the attribute
		// type.
		this.pointPages = PagedDataFile.createFromPart(pointValuesPart, pointSize);
		// This is the page count rounded up: 2500 points at 1024 per page gives 2499 / 1024 + 1 =
		// 3 pages.
		int pointValuesPageCount = (Numbers.longToInt(Numbers.divLongInt(Numbers.subLongInt(pointCount, 1), pointsPerPage)) + 1);
		this.pointPages.readPageMaskFromPart(pointMaskPart, pointValuesPageCount, pointMaskLength);
		
		// Initialize the block paged data file
		int blockSize = PointAttribute.getByteSize(attribute.getType(), (pointsPerPage << 1));
		// Block and tile pages hold two values per entry, so a page is twice the size of a point
		// page.
		this.blockPages = PagedDataFile.createFromPart(blockValuesPart, blockSize);
		// This is the number of pages needed for blockCount entries, rounded up the same way as
		// for points.
		int blockCountPageCount = Numbers.divInt(blockCount - 1, pointsPerPage) + 1;
		blockPages.readPageMaskFromPart(blockMaskPart, blockCountPageCount, blockMaskLength);
		
		// Initialize the tile paged data file
		int tileSize = PointAttribute.getByteSize(attribute.getType(), (pointsPerPage << 1));
		this.tilePages = PagedDataFile.createFromPart(tileValuesPart, tileSize);
		int tileCountPageCount = Numbers.divInt(tileCount - 1, pointsPerPage) + 1;
		this.tilePages.readPageMaskFromPart(tileMaskPart, tileCountPageCount, tileMaskLength);
	}
	
	// Computes the base-2 exponent of a power-of-two page size
	private static final int pageSizeToBits(int pageSize) {
		// Find the exponent matching the page size
		for (int i = 0; i < 30; i++) {
			// Only exponents 0 to 29 are accepted. Any other size, including one that is not a
			// power of two, is rejected, so index-to-page arithmetic stays exact.
			if ((1 << i) == pageSize) {
				// Return the bit count
				return i;
			}
		}
		
		// Indicate the power-of-two page size has been violated
		throw new RuntimeException("ExternalAttributeReaderLevel : Cannot find bitsize for page size " + pageSize);
	}
	
}
