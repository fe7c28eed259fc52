package com.torvibex.app.ext.image_pixel_creator.model;

import com.torvibex.app.ext.panorama.util.annotation.model.ImageAnnotationItem;
import com.torvibex.app.ext.panorama.util.segmentation.SegmentationManager;
import com.torvibex.detection.detector.model.SegmentationConfigObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.Files;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.image.ext.imageio.IIOTools;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;

//******************************************************************************************************************************************************************************************************************
//Class for processing image segmentations:
//- creating segmentation buffer images (int[]) and rectangles (SegmentationRectangles) from segmentation files;
//- adding/deleting segmentations.
//******************************************************************************************************************************************************************************************************************
public class ImageSegmentationObject
{
	/**
	 * buffers and rectangles are filled together by loadSegmentations. A rectangles entry exists
	 * only for a file whose buffer was loaded, and only when a dimension was given. pixels is
	 * filled separately through addPixelBounds.
	 */
	private ArrayList<SegmentationBuffer>     buffers        = new ArrayList<SegmentationBuffer>();
	private ArrayList<SegmentationPixels>     pixels         = new ArrayList<SegmentationPixels>();
	private ArrayList<SegmentationRectangles> rectangles     = new ArrayList<SegmentationRectangles>();
	private ArrayList<SegmentationConfigObject> configObjects;
//====================================================================================================================================================================================================
public ImageSegmentationObject(ImageAnnotationItem imageFile, Dimension dim)
{
	// Config objects are resolved first because each segmentation file is matched to its config
	// object by path. Files without a match are skipped when loading.
	configObjects = SegmentationManager.getSegmentationConfigObjects(imageFile.getSegmentationsConfigFiles());
	loadSegmentations(imageFile.getSegmentationFiles(), buffers, rectangles, dim, configObjects);
}
//****************************************************************************************************************************************************************************************************************
//Method for creating segmentation buffer images (int[]), rectangles (SegmentationRectangles) from segmentation files.
//****************************************************************************************************************************************************************************************************************
private static void loadSegmentations
(
	ArrayList<File>               segmentationFiles, //ArrayList containing segmentation files of a panorama
	ArrayList<SegmentationBuffer> buffers,           //SegmentationBuffer objects will be added to this arrayList for caching segmentation buffer images
	                                                 //(the arrayList can be empty or cleared in this method in order to create the buffers from the beginning)
	ArrayList<SegmentationRectangles> rectangles,    //SegmentationRectangles objects will be added to this arrayList for caching segmentation rectangles
	                                                 //(the arrayList can be empty or cleared in this method in order to create the rectangles from the begining) 
	Dimension                     dim,               //dimension of the buffer image (If this parameter is null, only buffers will be created, not rectangles)
	ArrayList<SegmentationConfigObject> configObjects
)
{
	// Any exception ends the loop and is only logged, so the lists keep the entries added before
	// the failing file.
	try
	{
		// Both lists are cleared first, so a reload rebuilds them from scratch instead of
		// appending duplicates.
		buffers.clear();
		rectangles.clear();
		for (int f = 0; f < segmentationFiles.size(); f++)
		{
			File file = segmentationFiles.get(f);
			String filePath = file.getPath();
			SegmentationConfigObject configObj = SegmentationManager.findSegmentationsConfigObject(filePath, configObjects);
			// A file without a config object gets neither a buffer nor rectangles, so lookups by
			// its detector name return nothing later.
			if (configObj == null)
			{
				Message.printError("ImageSegmentationObject", "No segmentation config object found!");
				continue;
			}
			int[] buffer;
			// Files with the "omi" extension are read as 16-bit rasters. All other formats are
			// read from band 0 through IIOTools.
			if (Files.hasExtension(filePath, "omi"))
				buffer = ImageReadManager.readRasterInt16(filePath);
			else 
				buffer = IIOTools.readBandSamplesAsInt32(filePath, 0, 0, new Dimension());
			// The array is stored as read. The delete and add methods below write into this same
			// array.
			buffers.add(new SegmentationBuffer(configObj, filePath, buffer));
			
			//create rectangles from the buffer
			if (dim != null)
			{
				// The buffer is read as dim.width by dim.height pixels, so dim must match the
				// segmentation image.
				ArrayList<SegmentationBounds> bounds = createBounds(buffer, dim, configObj);
				rectangles.add(new SegmentationRectangles(configObj, filePath, bounds));
			}
		}
	} catch (Exception e)
	{
		Message.printError("ImageSegmentationObject", e, "Error while create the buffers and rectangles");
	}
}
//****************************************************************************************************************************************************************************************************************
//Create mainBounds (ArrayList<SegmentationBounds>) from int[] buffer image.
//****************************************************************************************************************************************************************************************************************
private static ArrayList<SegmentationBounds> createBounds(int[] buffer, Dimension dim, SegmentationConfigObject configObject)
{
	IntBufferImage bufferImage = new IntBufferImage(201, buffer, dim.width, dim.height);
	
	//Create list (ArrayList<SegmentationBounds>) of all labels of the buffer image.
	ArrayList<SegmentationBounds> mainBounds = new ArrayList<SegmentationBounds>();
	// Sequence numbers count across all labels of one file, not per label. This lets
	// deleteSegmentationBox find a single box by detector name and sequence.
	int sequence = 0;
	for (int y = 0; y < bufferImage.getHeight(); y++)
	{
		for (int x = 0; x < bufferImage.getWidth(); x++)
		{
			int pixelValue = bufferImage.getPixelXY(x, y);
			// Label 0 is background and never gets a box.
			if (pixelValue == 0)
				continue;                //ignore background (label = 0)
			Integer bufferIndex = bufferImage.getBufferIndex(x, y);
			
			//find the label in the list which has the same value
			SegmentationBounds segBounds = null;
			// Linear search over the labels found so far. The first pixel of a new value creates
			// its entry.
			for (int i1 = 0; i1 < mainBounds.size(); i1++)
			{
				SegmentationBounds sb = mainBounds.get(i1);
				if (sb.getLabelId() == pixelValue)
				{
					segBounds = sb;
					break;
				}
			}
			
			//if there is no label which has the same value in the list then create and add it to the list
			if (segBounds == null)
			{
				segBounds = new SegmentationBounds(pixelValue);
				if (configObject != null)
					segBounds.setLabel(configObject.getLabel(pixelValue));
				// A new box starts as the pixel plus a margin of 2 on each side. For example,
				// pixel (10,7) gives bounds (8,5)-(12,9), so nearby pixels of the same label fall
				// inside it and extend it.
				SegmentationBox segBox = new SegmentationBox(sequence, SpatialBounds.fromXY(x-2, y-2, x+2, y+2));
				segBox.addBufferIndex(bufferIndex);
				segBounds.addBounds(segBox);
				mainBounds.add(segBounds);
				sequence++;
			}
			//otherwise if the label has been already in the list, then find the box which could expand to the new point (pixel). If there is that box then expand it to the new point. If there is not that box then create new one and add it to the label (SegmentationBounds)
			else
			{
				boolean addNewBox = true;
				ArrayList<SegmentationBox> boxes = segBounds.getList();
				for (int i1 = 0; i1 < boxes.size(); i1++)
				{
					SegmentationBox segBox = boxes.get(i1);
					SpatialBounds sb = segBox.getSpatialBounds();
					// A pixel joins the first box of its label that already contains it. A pixel
					// outside every box starts a new box, so one region can yield several boxes,
					// which the merge pass below joins.
					if (sb.containsXY(x, y))
					{
						// Growing by the pixel's own margin box keeps the 2-pixel margin at the
						// edges.
						sb.add(SpatialBounds.fromXY(x-2, y-2, x+2, y+2));
						segBox.addBufferIndex(bufferIndex);
						addNewBox = false;
						break;
					}
				}
				if (addNewBox)
				{
					SegmentationBox segBox = new SegmentationBox(sequence, SpatialBounds.fromXY(x-2, y-2, x+2, y+2));
					segBox.addBufferIndex(bufferIndex);
					boxes.add(segBox);
					sequence++;
				}
			}
		}
	}
	
	//Combine boxes which have the intersection with others and the intersection is bigger than 1/3 of one of that boxes. Note that still keep the sequence for each box.
	for (int i = 0; i < mainBounds.size(); i++)
	{
		// After every merge the scan restarts from the first box, because a box was removed from
		// the list being iterated. A label is done only when a full pass makes no change.
		boolean finished = false;
		SegmentationBounds segBounds = mainBounds.get(i);
		ArrayList<SegmentationBox> segBoxes = segBounds.getList();
	  while (true)
	  {
		finished = true;
		for (int j = 0; j < segBoxes.size(); j++)
		{
			SegmentationBox segBox1 = segBoxes.get(j);
			SpatialBounds sb1 = segBox1.getSpatialBounds();
			for (int k = 0; k < segBoxes.size(); k++)
			{
				SegmentationBox segBox2 = segBoxes.get(k);
				SpatialBounds sb2 = segBox2.getSpatialBounds();
				// A box compared with itself is skipped here. Two different boxes with equal
				// bounds are also both kept.
				if (sb1.equals(sb2))
					continue;
				SpatialBounds intersectPanelBounds = sb1.getIntersection(sb2);
				if (intersectPanelBounds == null)
					continue;
				if (intersectPanelBounds.getPath2D() == null)
					continue;

				//add box 1 to box 2
				if (sb1.getPath2D().same(intersectPanelBounds.getPath2D()))
				{
					segBox2.addBufferIndexes(segBox1.getBufferIndexes());
					segBoxes.remove(segBox1);
					finished = false;
				}
				else
				{
					double intersectArea = Areas.calculateSurfaceArea(intersectPanelBounds.getPath2D());
					double area1 = Areas.calculateSurfaceArea(sb1.getPath2D());
					// Only box 1's area is the reference. For example, a box 1 of area 12 is
					// merged when the overlap is at least 4. Both orders of every pair are tested.
					if (intersectArea >= area1 / 3.0)   //combine them
					{
						// Box 2 grows to cover box 1 and keeps its own sequence. Box 1's sequence
						// disappears.
						sb2.add(sb1.copy());
						segBox2.addBufferIndexes(segBox1.getBufferIndexes());
						segBoxes.remove(segBox1);
						finished = false;
					}
				}
				
				// The list was just modified, so both loops are left and the scan restarts.
				if (!finished)
					break;
			}
			if (!finished)
				break;
		}
		if (finished)
			break;
	  }
	}
	
	return mainBounds;
}
//****************************************************************************************************************************************************************************************************************
public ArrayList<SegmentationBuffer> getBuffers()
{
	return buffers;
}
//==================================================================================================================================================================================================
public SegmentationBuffer findBuffer(String detectorName)
{
	// Returns the first buffer whose detector name matches, or null if none matches or the name is
	// null.
	for (int i = 0; i < buffers.size(); i++)
	{
		SegmentationBuffer buffer = buffers.get(i);
		if (buffer.getDetectorName().equals(detectorName))
			return buffer;
	}
	return null;
}
//==================================================================================================================================================================================================
public ArrayList<SegmentationRectangles> getRectangles()
{
	return rectangles;
}

//****************************************************************************************************************************************************************************************************************
//Method to remove all segmentation pixels.
//****************************************************************************************************************************************************************************************************************
public void clearPixels()
{
	// Only the pixel list is cleared. Buffers and rectangles are unaffected.
	pixels.clear();
}
//****************************************************************************************************************************************************************************************************************
public void addPixelBounds(SegmentationConfigObject configObject, String fileName, ArrayList<SPath> bounds)
{
	pixels.add(new SegmentationPixels(configObject, fileName, bounds));
}
//****************************************************************************************************************************************************************************************************************
public ArrayList<SegmentationPixels> getPixels()
{
	return pixels;
}
//****************************************************************************************************************************************************************************************************************
//Method to delete a segmentation box and its pixel buffer from the rectangles (SegmentationRectangles) and buffers (int[]) array list.
//****************************************************************************************************************************************************************************************************************
public boolean deleteSegmentationBox(SegmentationImageBox imageBox, Dimension dim)
{
	// Removes the first box with the given sequence in the matching detector's rectangles. The
	// pixels recorded in its buffer indexes are set to 0. Returns false if no detector and
	// sequence match.
	String detectorName = imageBox.getDetectorName();
	for (int i = 0; i < rectangles.size(); i++)
	{
		SegmentationRectangles rectangles0 = rectangles.get(i);
		if (rectangles0.getDetectorName().equals(detectorName))
		{
			ArrayList<SegmentationBounds> bounds0 = rectangles0.getBounds();
			for (int i10 = 0; i10 < bounds0.size(); i10++)
			{
				SegmentationBounds segBounds = bounds0.get(i10);
				ArrayList<SegmentationBox> boxes0 = segBounds.getList();
				for (int i11 = 0; i11 < boxes0.size(); i11++)
				{
					SegmentationBox segBox = boxes0.get(i11);
					if (segBox.getSequence() != imageBox.getSequence())
						continue;
					ArrayList<Integer> bufferIndexes = segBox.getBufferIndexes();
					Message.print("ImageSegmentationObject", "Delete " + imageBox.getSequence() + " --> " + detectorName + " = " + bufferIndexes.size());

						//set pixels on the buffer to be 0
						SegmentationBuffer buffer = findBuffer(detectorName);
						// Without a buffer for the detector, the box is still removed from the
						// rectangles.
						if (buffer != null)
						{
							IntBufferImage bufferImage = new IntBufferImage(201, buffer.getPixelBuffer(), dim.width, dim.height);
							for (int i1 = 0; i1 < bufferIndexes.size(); i1++)
								bufferImage.setPixel(bufferIndexes.get(i1), 0);
						}
					
					boxes0.remove(i11);
					return true;
				}
			}
		}
	}
	
	return false;
}
//****************************************************************************************************************************************************************************************************************
//Method to delete the segmentations boxes and the pixels of the buffers of one or all the detectors from the rectangles (SegmentationRectangles) and buffers (int[]) array list.
//****************************************************************************************************************************************************************************************************************
public void deleteSegmentationBoxes(String detectorName, Dimension dim)
{
	// A null detectorName zeroes every buffer and drops all rectangles. Otherwise only the first
	// matching detector is cleared.
	Message.print("ImageSegmentationObject", "Delete segmentation boxes --> " + detectorName);
	
	//clear the buffers of all detectors if the parameter detectorName = null
	if (detectorName == null)
	{
		for (int i10 = 0; i10 < buffers.size(); i10++)
		{
			SegmentationBuffer buffer = buffers.get(i10);

			//set pixels on the buffer to be 0
			IntBufferImage bufferImage = new IntBufferImage(201, buffer.getPixelBuffer(), dim.width, dim.height);
			for (int y = 0; y < bufferImage.getHeight(); y++)
				for (int x = 0; x < bufferImage.getWidth(); x++)
					bufferImage.setPixelXY(x, y, 0);
		}
		rectangles.clear();
	}
	//otherwise delete the segmentation boxes of a detector
	else
	{
		for (int i10 = 0; i10 < rectangles.size(); i10++)
		{
			SegmentationRectangles rectangles0 = rectangles.get(i10);
			if (rectangles0.getDetectorName().equals(detectorName))
			{
				SegmentationBuffer buffer = findBuffer(detectorName);
				if (buffer != null)
				{
					//set pixels on the buffer to be 0
					IntBufferImage bufferImage = new IntBufferImage(201, buffer.getPixelBuffer(), dim.width, dim.height);
					for (int y = 0; y < bufferImage.getHeight(); y++)
						for (int x = 0; x < bufferImage.getWidth(); x++)
							bufferImage.setPixelXY(x, y, 0);
				}
				
				// Removing by index is fine here because the method returns immediately.
				rectangles.remove(i10);
				return;
			}
		}
	}
}
//****************************************************************************************************************************************************************************************************************
//Method to mark the non-zero pixels of pixelBuffer in the segmentation buffer (int[]) of a detector.
//Returns true if the buffer of the detector was found and updated.
//****************************************************************************************************************************************************************************************************************
public boolean addSegmentationBox
(
	ViewDefinition viewDef,
	String    detectorName,
	int[]     pixelBuffer,
	Dimension dim
)
{
	// A buffer is marked only if its detector also has a rectangles entry. Buffers loaded without
	// a dimension can therefore not be marked.
	if (detectorName == null)
		return false;
	
	for (int i = 0; i < rectangles.size(); i++)
	{
		SegmentationRectangles rectangles0 = rectangles.get(i);
		if (rectangles0.getDetectorName().equals(detectorName))
		{
			// Each buffer pixel (x, y) is mapped to system coordinates and truncated to index
			// pixelBuffer, whose rows are viewDef.getViewWidth() long. For example, (10, 4) mapped
			// to (20.7, 8.2) reads pixelBuffer[8 * viewWidth + 20].
			AffineTransform renderToSystemAT = viewDef.getWorkSet().getRenderToSystemTransform();    //get the AffineTransform which can convert render to system coordinates
			
			//mark pixels in the current segmentation buffer (it can have width different from pixelBuffer)
			SegmentationBuffer buffer = findBuffer(detectorName);
			if (buffer != null)
			{
				IntBufferImage bufferImage = new IntBufferImage(201, buffer.getPixelBuffer(), dim.width, dim.height);
				for (int x = 0; x < bufferImage.getWidth(); x++)
				for (int y = 0; y < bufferImage.getHeight(); y++)
				{
					//transform the coordinates in the buffer to the coordinates in pixelBuffer
					Point2D.Double systemPoint = new Point2D.Double();
					renderToSystemAT.transform(new Point2D.Double((double) x, (double) y), systemPoint);
					int x0 = (int) systemPoint.getX();
					int y0 = (int) systemPoint.getY();

					//if pixelBuffer has a non-zero value at (x0, y0) then set pixel in the buffer to be 1
					int pixelValue = pixelBuffer[(y0 * viewDef.getViewWidth()) + x0];
					// Where pixelBuffer is 0 the existing label is kept. Elsewhere the pixel
					// becomes label 1 whatever it was, and the rectangles are not rebuilt.
					if (pixelValue != 0)
						bufferImage.setPixelXY(x, y, 1);
				}
				return true;
			}
		}
	}
	
	return false;
}

//****************************************************************************************************************************************************************************************************************
public ArrayList<SegmentationConfigObject> getConfigObjects()
{
	return configObjects;
}
//====================================================================================================================================================================================================
}
