/*
 * Re-creates the segmentation files of an original image for a processed image written to an
 * output directory. Both methods first read the original image's segmentation config objects and
 * write a config file into the output directory. For each listed segmentation file that exists and
 * matches the target size, they fill a new int raster with its class ids and write it as a 16 bit
 * raster. The panorama method moves each pixel through the panorama projections. The planar method
 * keeps pixel positions unchanged. Failures are logged, never thrown.
 */
package com.torvibex.app.ext.panorama.util.segmentation;

import com.torvibex.detection.detector.model.SegmentationConfigObject;
import com.torvibex.detection.detector.segmentation.SegmentationUtils;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.image.ext.imageio.IIOTools;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

final class SegmentationOptimize {

	/**
	 * Optimizes the segmentation files of a 360° image taking into account its mapping.
	 *
	 * @param originalFile Original file.
	 * @param outputDirectory Output directory.
	 * @param projection Panorama projection.
	 * @param buffer Panorama buffer.
	 */
	protected static void optimizeFilesPanorama(File originalFile, File outputDirectory, PhotoProjection projection, PhotoImageBuffer buffer) {
		try {
			ArrayList<SegmentationConfigObject> segmentationConfigObjects = SegmentationUtils.getSegmentationConfigObjects(originalFile);
			// An empty list returns before anything is written, not even the new config file.
			if (segmentationConfigObjects.size() <= 0) return;

			Message.print("SegmentationOptimize", "Try to optimize the segmentation files for original image : " + originalFile.getName());
			// The output config file must be written first; if this fails, no segmentation file is
			// processed for this image.
			boolean resultFlag = SegmentationUtils.setSegmentationsConfigFile(originalFile, outputDirectory);
			if (resultFlag) {

				for (int i = 0; i < segmentationConfigObjects.size(); i++) {
					SegmentationConfigObject configObject = segmentationConfigObjects.get(i);
					// The same config object resolves the source file next to the original image
					// here, and the target file in the output directory below.
					File file = SegmentationUtils.getSegmentationFile(configObject, originalFile);
					if (!file.exists()) {
						Message.printWarning("SegmentationOptimize", "No segmentation file found for index = " + configObject.getIndex());
						continue;
					}
					File directory = outputDirectory;
					File segmentationFile = SegmentationUtils.getSegmentationFile(configObject, directory);

					PhotoProjection proj = buffer.getProjection();

					// Allocate the buffers for segmentation image.
					int w = buffer.getWidth();
					int h = buffer.getHeight();
					// Java zero-fills the new array, so target pixels that no source pixel reaches
					// keep class 0.
					int[] rasterRegionInt32 = new int[w * h];
					Dimension size = new Dimension();
					// The read call fills size with the source file's dimensions, which the checks
					// below compare with the buffer.
					int[] samples = IIOTools.readBandSamplesAsInt32(file.getPath(), 0, 0, size);
					// A size mismatch skips only this segmentation file; the loop goes on with the
					// next config object.
					if (w != size.width) {
						Message.printError("SegmentationOptimize", "Image width is not the same!");
						continue;
					}
					if (h != size.height) {
						Message.printError("SegmentationOptimize", "Image height is not the same!");
						continue;
					}
					IntBufferImage bufferImage = new IntBufferImage(201, samples, size.width, size.height);

					for (int ix = 0; ix < bufferImage.getWidth(); ix++) {
						for (int iy = 0; iy < bufferImage.getHeight(); iy++) {
							int classId = bufferImage.getPixelXY(ix, iy);
							OPoint3D directionWorld = OPoint3D.create();
							// Each source pixel becomes a world direction from the given
							// projection. That direction is offset by the projection's position,
							// then located as a pixel of the buffer's own projection.
							projection.getDirectionWorld(0, ix, iy, directionWorld);
							directionWorld._add(projection.getPosition());

							BufferPixelPosition pixelPositionWorld = BufferPixelPosition.create();
							proj.getPixelPositionWorld(directionWorld, pixelPositionWorld, true);
							// The index is row-major. With w = 4000, target pixel (10, 2) gives 2
							// * 4000 + 10 = 8010. If several source pixels land on one target, the
							// last one visited wins, with columns as the outer loop and rows as
							// the inner.
							int indexBand = pixelPositionWorld.iy * w + pixelPositionWorld.ix;
							rasterRegionInt32[indexBand] = classId;
						}
					}

					// Write segmentation file with 16 bit values.
					WriteStatus writeStatus = ImageWriteManager.writeRasterInt16(segmentationFile.getPath(), w, h,
							rasterRegionInt32, null, null, null);
					// A null status is not reported; only a non-zero error code is logged, and the
					// loop continues with the remaining files.
					if (writeStatus != null) {
						if ((writeStatus.getErrorCode() != 0)) {
							Message.printError("SegmentationOptimize", "Failed to write processed segmentation file '" +
									segmentationFile.getPath() + "'");
						}
					}
				}
			}
			else {
				Message.printError("SegmentationOptimize", "Can't write segmentations config file!");
			}
		}
		catch (Exception e) {
			// An exception stops the remaining segmentation files of this image and is only
			// logged, so the caller gets no failure signal.
			Message.printError("SegmentationOptimize", e, "Error while optimizing segmentation files for panorama image");
		}
	}

	/**
	 * Optimizes the segmentation files of a planar image.
	 *
	 * @param originalFile Original file.
	 * @param outputDirectory Output directory.
	 * @param standardImage Planar image.
	 */
	protected static void optimizeFilesPlanar(File originalFile, File outputDirectory, StandardImage standardImage) {
		try {
			ArrayList<SegmentationConfigObject> segmentationConfigObjects = SegmentationUtils.getSegmentationConfigObjects(originalFile);
			// As in the panorama method, an empty list writes nothing.
			if (segmentationConfigObjects.size() <= 0) return;

			Message.print("SegmentationOptimize", "Try to optimize the segmentation files for original image : " + originalFile.getName());
			// Segmentation files are processed only after the output config file has been written.
			boolean resultFlag = SegmentationUtils.setSegmentationsConfigFile(originalFile, outputDirectory);
			if (resultFlag) {

				for (int i = 0; i < segmentationConfigObjects.size(); i++) {
					SegmentationConfigObject configObject = segmentationConfigObjects.get(i);
					File file = SegmentationUtils.getSegmentationFile(configObject, originalFile);
					if (!file.exists()) {
						Message.printWarning("SegmentationOptimize", "No segmentation file found for index = " + configObject.getIndex());
						continue;
					}
					File directory = outputDirectory;
					File segmentationFile = SegmentationUtils.getSegmentationFile(configObject, directory);

					// Allocate the buffers for segmentation image.
					int w = standardImage.getWidth();
					int h = standardImage.getHeight();
					// After the size checks below pass, every cell of this raster is overwritten
					// by the copy loop.
					int[] rasterRegionInt32 = new int[w * h];
					Dimension size = new Dimension();

					int[] samples = IIOTools.readBandSamplesAsInt32(file.getPath(), 0, 0, size);
					// The source must have exactly the planar image's width and height, otherwise
					// this file is skipped.
					if (w != size.width) {
						Message.printError("SegmentationOptimize", "Image width is not the same!");
						continue;
					}
					if (h != size.height) {
						Message.printError("SegmentationOptimize", "Image height is not the same!");
						continue;
					}
					IntBufferImage bufferImage = new IntBufferImage(201, samples, size.width, size.height);

					for (int ix = 0; ix < bufferImage.getWidth(); ix++) {
						for (int iy = 0; iy < bufferImage.getHeight(); iy++) {
							int classId = bufferImage.getPixelXY(ix, iy);
							// Positions are copied unchanged. With w = 4000, pixel (10, 2) goes to
							// index 8010, the same place it held in the source.
							int indexBand = iy * w + ix;
							rasterRegionInt32[indexBand] = classId;
						}
					}

					WriteStatus writeStatus = ImageWriteManager.writeRasterInt16(segmentationFile.getPath(), w, h,
							rasterRegionInt32, null, null, null);
					// Only a non-null status with a non-zero error code is logged as a failed
					// write.
					if (writeStatus != null) {
						if ((writeStatus.getErrorCode() != 0)) {
							Message.printError("SegmentationOptimize", "Failed to write processed segmentation file '" +
									segmentationFile.getPath() + "'");
						}
					}
				}
			}
			else {
				Message.printError("SegmentationOptimize", "Can't write segmentations config file!");
			}
		}
		catch (Exception e) {
			// Any exception ends processing for this image and is only logged.
			Message.printError("SegmentationOptimize", e, "Error while optimizing segmentation files for planar image");
		}
	}
}
