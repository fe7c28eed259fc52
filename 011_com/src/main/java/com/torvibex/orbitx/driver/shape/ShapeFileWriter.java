package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.driver.request.WriteOptions;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.BufferOutputStream;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Properties;

/**
 * Writes a model as a .shp, .shx and .dbf triple. The files are first written under .part names
 * and are renamed over the final names only at the end.
 */
public final class ShapeFileWriter {
	
	/**
	 * OutputStream.write keeps only the low 8 bits, so the shifts need no masking. 9994 is written
	 * as 00 00 27 0A.
	 */
	static void writeIntBigEndian(OutputStream stream,int value)
		throws Exception
	{
		stream.write(value>>24);
		stream.write(value>>16);
		stream.write(value>>8);
		stream.write(value);
	}
	
	
	/**
	 * The shape format mixes big-endian and little-endian values even within one header.
	 */
	private static void writeIntLittleEndian(OutputStream stream,int value)
		throws Exception
	{
		stream.write(value);
		stream.write(value>>8);
		stream.write(value>>16);
		stream.write(value>>24);
	}
	
	
	/**
	 * The low 32 bits go first and each half is little-endian, so the double's 8 bytes come out in
	 * full little-endian order.
	 */
	private static void writeDoubleLittleEndian(OutputStream stream,double value)
		throws Exception
	{
		long longValue = Double.doubleToLongBits(value);
		int intValue = (int)longValue;
		writeIntLittleEndian(stream,intValue);
		intValue = (int)(longValue>>32);
		writeIntLittleEndian(stream,intValue);
	}
	
	
    /**
     * Chooses the shape type code for the model. Z takes precedence over M when both apply,
     * because only one of XYZ and XYM can be chosen. Spatial types other than 1, 5 and 6 are
     * rejected.
     */
    private static int getShapeType(
    	ModelDefinition definition,
		StreamDataSet dataSet,
    	Properties properties)
		throws Exception
	{
    	/* Determine whether the information about
    	 * measure exists and needs to be written.
    	 */
    	int spatialType = definition.getSpatialObjectType();
    	definition.getCoordinateModel();
    	boolean writeZ = WriteOptions.hasZ(new ModelDefinition[]{definition});
    	writeZ = WriteOptions.writeZ(properties,writeZ);
    	boolean writeM = WriteOptions.hasM(new ModelDefinition[]{definition});
    	writeM = WriteOptions.writeM(properties,writeM);
    	
    	/* Determine the output spatial type.
    	 */
    	switch (spatialType) {
    		
    		// For this type the data set is read once just to look for multi-points. A single
    		// object whose coordinate count is not 1 is enough.
    		case SpatialPoint.TYPE: {
    			/* We need to examine all objects to determine whether
    			 * there are any actual multi-points. If there are,
    			 * we have to write them as multi-points, otherwise
    			 * as points.
    			 */
        		Message.print("ShapeFileWriter","Checking for multipoint objects");

    			boolean hasMultiPoint = false;
    			{
    				/* Open the content of this model.
    				 */
    				ModelIterator modelContent =
						dataSet.getModelContent(definition.getId());
    				
    				/* Move over all models and all spatial objects.
    				 */
    				Model model;
    				while ((model=modelContent.nextBlock())!=null) {
						int count = model.getObjectCount();
						for (int index=0; index<count; index++) {
							SpatialInformationObject object =
								model.getObject(index);
							SpatialPoint spatialObject =
								(SpatialPoint)object.getSpatialObject();
							if (spatialObject!=null) {
								/* If there is more than one point, this is a
								 * multipoint.
								 */
								if (spatialObject.getCoordinateCount()!=1) {
									hasMultiPoint = true;
									Message.print("ShapeFileWriter",
											"Multipoint objects were found");
									// This break only leaves the object loop; the check below ends
									// the block loop.
									break;
								}
							}
						}
    					if (hasMultiPoint) {
    						break;
    					}
    				}
    				if (!hasMultiPoint) {
    					Message.print("ShapeFileWriter","No multipoint objects found");
    				}

    				modelContent.close();
    			}
    			
    			/* If we now know that there are multi-points, we will
    			 * write multi-points. Otherwise, we write single points.
    			 */
    			if (hasMultiPoint) {
    				if (writeZ) {
    					return ShapeFormat.MPOINT_XYZ;
    				} else if (writeM) {
    					return ShapeFormat.MPOINT_XYM;
    				} else {
    					return ShapeFormat.MPOINT_XY;
    				}
    			} else {
    				if (writeZ) {
    					return ShapeFormat.POINT_XYZ;
    				} else if (writeM) {
    					return ShapeFormat.POINT_XYM;
    				} else {
    					return ShapeFormat.POINT_XY;
    				}
    			}
    		}
    		
    		// Types 5 and 6 share one mapping. Only geometry 2 gives polygons; any other geometry
    		// gives polylines.
    		case SpatialLine.TYPE:
    		case SpatialArea.TYPE: {
    			/* We only write a polygon if the model definition
    			 * explicitly declares the geometry to be a polygon.
    			 */
    			int spatialGeometry = definition.getSpatialGeometry();
    			if (spatialGeometry==2) {
	    			if (writeZ) {
	    				return ShapeFormat.POLYGON_XYZ;
	    			} else if (writeM) {
	    				return ShapeFormat.POLYGON_XYM;
	    			} else {
	    				return ShapeFormat.POLYGON_XY;
	    			}
    			} else {
	    			if (writeZ) {
	    				return ShapeFormat.POLYLINE_XYZ;
	    			} else if (writeM) {
	    				return ShapeFormat.POLYLINE_XYM;
	    			} else {
	    				return ShapeFormat.POLYLINE_XY;
	    			}
    			}
    		}
    		
    		default: {
    			throw new RuntimeException(
    				"ShapeFileWriter : Cannot store spatial objects of type "+
    				spatialType);
    		}
    	}
	}
	
	
	/**
	 * Fills fieldLengths and fieldDecimals, indexed like attributeSet, with the widest value seen
	 * in each string, integer or floating point field. For floating point fields the length counts
	 * the characters up to and including the point, and the decimals count the rest. Other fields
	 * keep their array values.
	 */
	private static void computeFieldLengths(
		int[] fieldLengths,
		int[] fieldDecimals,
		ModelDefinition definition,
		StreamDataSet dataSet,
		AttributeSetDefinition attributeSet)
		throws Exception
	{
		int fieldCount = fieldLengths.length;
	
		/* Determine which fields we want to process in this method.
		 */
		boolean[] hasFieldLength = new boolean[fieldCount];
		boolean hasAnyFieldLength = false;
		StringBuilder attributeNames = new StringBuilder();
		AttributeNameList attributeNameList =
			new AttributeNameList();
		for (int field=0; field<fieldCount; field++) {
			AttributeDefinition attribute = attributeSet.get(field);
		
			/* Check the type.
			 */
			boolean isString =
				attribute.getType()==8;
			boolean isInteger =
				attribute.isInteger();
			boolean isFloatingPoint =
				attribute.isFloatingPoint();
			boolean needFieldLength = isString||isInteger||isFloatingPoint;
			if (!needFieldLength) {
				/* We do not need to compute the length of this attribute.
				 */
				continue;
			}
			
			/* Flag that we do need the field.
			 */
			hasFieldLength[field] = true;
			hasAnyFieldLength = true;
			
			/* Add the field name to the list of fields to process later.
			 */
			if (attributeNames.length()>0) {
				attributeNames.append(",");
			}
			attributeNames.append(attributeSet.get(field).getName());
			attributeNameList.add(
				attributeSet.getName(),
    			attributeSet.get(field).getName());

			/* Pre-set the field length.
			 */
			if (isString||isInteger) {
				// These minimums hold even when every value is null: 1 for strings and integers,
				// and 3 with 1 decimal for floating point.
				fieldLengths[field] = 1;
			} else if (isFloatingPoint) {
				fieldLengths[field] = 3;
				fieldDecimals[field] = 1;
			}
		}
		
		/* If we do not need to compute any field length then return.
		 */
		if (!hasAnyFieldLength) {
			return;
		}
		Message.print("ShapeFileWriter",
    			"Finding maximum field length of attributes '"+
    			attributeNames+"'");

		/* Open the content of this model.
		 */
		ModelIterator modelContent =
			dataSet.getModelContent(definition.getId());
		
		/* Move over all models and all spatial objects.
		 */
		Model model;
		while ((model=modelContent.nextBlock())!=null) {
			int count = model.getObjectCount();
			for (int index=0; index<count; index++) {
				SpatialInformationObject object = model.getObject(index);
				int attributeSetCount = object.getAttributeSetCount();
				for (int setIndex=0; setIndex<attributeSetCount; setIndex++) {
					AttributeSet readAttributeSet =
		    			object.getAttributeSetAt(setIndex);
		    		// Only attribute sets of the chosen definition are measured, because objects
		    		// may carry other sets.
		    		if (readAttributeSet.getSetDefinitionId()==
		    				attributeSet.getId()) {
						for (int field=0; field<fieldLengths.length; field++) {
							if (!hasFieldLength[field]) {
								/* This field does not need a computed
								 * length.
								 */
								continue;
							}
							String valueString =
								readAttributeSet.getStringAt(
									object,attributeSet,attributeSet.get(field),
									field,
									null);
							// Null values do not widen the field.
							if (valueString==null) {
								continue;
							}
							AttributeDefinition attribute =
								attributeSet.get(field);
							if (attribute.isFloatingPoint()) {
								String attributeNaN =
									AttributeTableWriter.checkNaN(valueString);
								BigDecimal decimal = new BigDecimal(attributeNaN);
								
								/* Convert the value to a plain string.
								 */
								String plainString = decimal.toPlainString();
								
								// toPlainString avoids exponents, so 1E+3 becomes 1000 and then
								// 1000.0. A value without a point gets .0 appended so that the
								// split below always finds one.
								if (plainString.length()==0) {
									plainString = "0.0";
								} else if (plainString.indexOf('.')<0) {
									plainString = plainString+".0";
								}
								
								/* Split the string at the decimal point.
								 */
								int pointIndex =
									plainString.indexOf('.');
								// For -12.345 the point is at index 3, so the length is 4 and the
								// decimals are 3.
								int fieldLength = (pointIndex+1);
								int fieldDecimal = plainString.length()-fieldLength;
								fieldLengths[field] = Math.max(fieldLengths[field],fieldLength);
								fieldDecimals[field] = Math.max(fieldDecimals[field],fieldDecimal);
							} else {
								/* This is just a string or an integer, we simply
								 * take the field length.
								 */
								int newLength = valueString.length();
								fieldLengths[field] = Math.max(fieldLengths[field],newLength);
							}
						}
		    		}
				}
			}
		}
		
		/* Close the model content.
		 */
		modelContent.close();
	}
	
	
	/**
	 * Logs the computed widths. Floating point fields show as length.decimals, for example 4.3.
	 */
	private static void printFieldLengths(
			int[] fieldLengths, int[] fieldDecimals, AttributeSetDefinition attributeSet) {
				
		/* Move through all attributes and check them.
		 */
		for (int field=0; field<fieldLengths.length; field++) {
			AttributeDefinition attribute = attributeSet.get(field);
		
			/* Check the type.
			 */
			boolean isString =
				attribute.getType()==8;
			boolean isInteger =
				attribute.isInteger();
			boolean isFloatingPoint =
				attribute.isFloatingPoint();

			if (isString||isInteger) {
				Message.print("ShapeFileWriter",
						"Attribute '"+attribute.getName()+
							"' ("+attribute.getTypeDescription()+
						") has length "+fieldLengths[field]);
			}
			if (isFloatingPoint) {
				Message.print("ShapeFileWriter",
						"Attribute '"+attribute.getName()+
							"' ("+attribute.getTypeDescription()+
						") has length "+fieldLengths[field]+"."+fieldDecimals[field]);
			}
		}
	}
	
	
	/**
	 * Writes a 100-byte placeholder header: 4+20+4+4+4 bytes of integers and 8 doubles. The file
	 * length and bounds are written as zeros whatever is passed, and writeFileHeader patches them
	 * later.
	 */
	private static void writeHeader(
		OutputStream stream,
		int fileLength,
		int shapeType,
		double[] bounds)
		throws Exception
	{
		/* Write the magic number.
		 */
		writeIntBigEndian(stream,9994);
		
		/* Write the five unused integers.
		 */
		for (int i=0; i<5; i++) {
			writeIntBigEndian(stream,0);
		}
		
		/* Write a zero file length; the real one is written later.
		 */
		writeIntBigEndian(stream,0);

		/* Write the version.
		 */
		writeIntLittleEndian(stream,1000);

		/* Write the shape type.
		 */
		writeIntLittleEndian(stream,shapeType);
		
		/* Write empty bounds.
		 */
		double defaultBounds[] = new double[8];
		for (int i=0; i<8; i++) {
			writeDoubleLittleEndian(stream,defaultBounds[i]);
		}
	}
	
	
	/**
	 * Overwrites the first 100 bytes of an already closed file with the final header. Null bounds,
	 * which occur when no object had coordinates, are written as zeros. The bounds order is
	 * minimum X, minimum Y, maximum X, maximum Y, then the Z range, then the M range, as
	 * computeBounds fills them.
	 */
	private static void writeFileHeader(
		String fileName,
		int fileLength,
		int shapeType,
		double[] bounds)
		throws Exception
	{
		/* We create a byte array buffer large enough for the header.
		 */
		BufferOutputStream bufferStream = new BufferOutputStream(100);

		/* Write the magic number.
		 */
		writeIntBigEndian(bufferStream,9994);
		
		/* Write the five unused integers.
		 */
		for (int i=0; i<5; i++) {
			writeIntBigEndian(bufferStream,0);
		}
		
		/* Write the file length.
		 */
		writeIntBigEndian(bufferStream,fileLength);

		/* Write the version.
		 */
		writeIntLittleEndian(bufferStream,1000);

		/* Write the shape type.
		 */
		writeIntLittleEndian(bufferStream,shapeType);
		
		/* Write the bounds.
		 */
		if (bounds==null) {
			bounds = new double[8];
		}
		for (int i=0; i<8; i++) {
			writeDoubleLittleEndian(bufferStream,bounds[i]);
		}
		
		/* Write this header to the file.
		 */
		FileSystem.modifyFile(
			fileName,
			0L,
			bufferStream.getBuffer(),
			0,
			bufferStream.getSize());
	}
	
	
	/**
	 * Turns any path into a line path, then into a line or, for geometry 2, an area with forced
	 * orientation. Other objects and null are returned unchanged.
	 */
	private static SpatialObject convertObject(
		SpatialObject spatialObject, int spatialGeometry) {
	
	    if (spatialObject == null) {
	        return null;
	    }
	    
	    if (spatialObject instanceof SpatialPath) {
	        /* Depending on the spatial geometry we will either make
	         * a line object or a polygon object.
	         */
	        if (spatialGeometry==2) {
	            SPath spath = spatialObject.getPath();
	            spath = spath.toLinePath(0.0);
	            
	            /* Force the orientation of the path.
	             */
	            try {
	                SPath orientedPath = Areas.forceOrientation(spath,true);
	                if (orientedPath!=spath) {
	                    spath = orientedPath;
	                }
	            } catch (Exception exception) {
	                // A failed orientation check is only logged, and the area is then written from
	                // the path as it was.
	                Message.printError("ShapeFileWriter",exception,
	                    "Error while checking orientation of area "+spath);
	            }
	            
	            spatialObject = new SpatialArea(spath);
	        } else {
	            SPath spath = spatialObject.getPath();
	            spath = spath.toLinePath(0.0);
	            spatialObject = new SpatialLine(spath);
	        }
	    }
	    
	    return spatialObject;
	}
	
	
	/**
	 * Grows an 8-value box by the object's coordinates and returns it. A null box in means there
	 * is no box yet. A null box out means there is still none, because no object so far had a
	 * coordinate.
	 */
	private static double[] computeBounds(
			double[] currentBounds, SpatialObject spatialObject) {
	
	    /* Without a spatial object the bounds stay unchanged.
	     */
	    if (spatialObject==null) {
	        return currentBounds;
	    }
	    
	    /* Determine whether this is the first object.
	     */
	    boolean firstObject =
	        currentBounds==null;
	    if (firstObject) {
	        currentBounds = new double[8];
	    }
	    
	    /* Add all coordinates.
	     */
        CoordinateIterator coordinateIterator =
            spatialObject.getCoordinateIterator();
        while (coordinateIterator.hasNext()) {
            Coordinate coordinate = coordinateIterator.next();
            double coordinateX = coordinate.getX();
            double coordinateY = coordinate.getY();
            double coordinateZ = coordinate.getZ();
            double coordinateM = coordinate.getM();
            
            /* Add the coordinate to the bounding box.
             */
            if (firstObject || coordinateX<currentBounds[0]) {
                currentBounds[0] = coordinateX;
            }
            if (firstObject || coordinateY<currentBounds[1]) {
                currentBounds[1] = coordinateY;
            }
            if (firstObject || coordinateX>currentBounds[2]) {
                currentBounds[2] = coordinateX;
            }
            if (firstObject || coordinateY>currentBounds[3]) {
                currentBounds[3] = coordinateY;
            }
            if (firstObject || coordinateZ<currentBounds[4]) {
                currentBounds[4] = coordinateZ;
            }
            if (firstObject || coordinateZ>currentBounds[5]) {
                currentBounds[5] = coordinateZ;
            }
            if (firstObject || coordinateM<currentBounds[6]) {
                currentBounds[6] = coordinateM;
            }
            if (firstObject || coordinateM>currentBounds[7]) {
                currentBounds[7] = coordinateM;
            }

            /* After at least one coordinate, this is no longer the first
             * object.
             */
            firstObject = false;
        }
        // A null object, or one with no coordinates, never creates a box.
        if (firstObject) {
            return null;
        }
        
        /* Return the current bounds.
         */
	    return currentBounds;
	}
	
	
	public static void write(
		String fileName,
		StreamDataSet streamDataSet,
		ModelDefinition definition,
		Properties properties)
		throws Exception
	{
		Message.print("ShapeFileWriter",
			"Writing shape file '"+fileName+"' with "+properties);
		
		/* First we check which attribute set to use.
		 */
		AttributeSetDefinition attributeSet =
			definition.findAttributeSetId(
				AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);
		// Without the default set, the first set that has no join definition is used.
		if (attributeSet==null) {
			for (int i=0; i<definition.getAttributeSetCount(); i++) {
				AttributeSetDefinition otherAttributeSet =
					definition.getAttributeSet(i);
				if (definition.findJoinDefinition(otherAttributeSet.getName())==null) {
					attributeSet = otherAttributeSet;
					break;
				}
			}
		}
		
		/* If there is no attribute set, we create a dummy attribute set with one
		 * attribute.
		 */
		if (attributeSet==null) {
			// A single string attribute gives the table one column when the model has no usable
			// set. Type 8 is the type this class treats as a string.
			AttributeSetDefinition dummyAttributeSet =
				new AttributeSetDefinition(
					AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
					"Attributes");
			dummyAttributeSet.add(new AttributeDefinition("Dummy",null,8,null));
			attributeSet = dummyAttributeSet;
		}
		if (attributeSet==null) {
			throw new RuntimeException("ShapeFileWriter : No attribute sets in model "+definition);
		}
		
		/* Compute the shape type from the spatial objects that we are writing.
		 */
		int shapeType = getShapeType(definition,streamDataSet,properties);
		Message.print("ShapeFileWriter",
			"The shape type is '"+ShapeFormat.getShapeTypeName(shapeType)+"'");
		
		/* Create an array for the field length.
		 */
		int[] fieldLengths = new int[attributeSet.size()];
		int[] fieldDecimals = new int[attributeSet.size()];
		// This is a full pass over the data set, besides the one in getShapeType for point models
		// and the writing loop below.
		computeFieldLengths(fieldLengths,fieldDecimals,definition,streamDataSet,attributeSet);
		printFieldLengths(fieldLengths,fieldDecimals,attributeSet);
		
		/* We assume that we do not have a bounding box to start with.
		 */
		double bounds[] = null;

		/* Open the shape file.
		 */
		String fileNameShp = Files.replaceExtension(fileName,"shp.part");
		BufferedOutputStream shpStream =
			new BufferedOutputStream(
				FileSystem.openOutputStream(fileNameShp),65536);
		// This header has a zero length and zero bounds and only reserves the first 100 bytes.
		// writeFileHeader overwrites them once the totals are known.
		writeHeader(shpStream,0,shapeType,null);
		
		/* Initialise the record position at position 100, which is after
		 * the header.
		 */
		long recordPosition = 50;
		// Record numbers start at 1, so after the loop gid-1 is the number of records written.
		int gid = 1;
		
		/* Create the object write buffer.
		 */
		BufferOutputStream objectWriteBuffer =
			new BufferOutputStream(4096);
				
		/* Open the shape index file.
		 */
		String fileNameShx = Files.replaceExtension(fileName,"shx.part");
		BufferedOutputStream shxStream =
			new BufferedOutputStream(
				FileSystem.openOutputStream(fileNameShx),65536);
		writeHeader(shxStream,0,shapeType,null);
		
		/* Create the attribute table writer that will write to the DBF file.
		 */
		String fileNameDbf = Files.replaceExtension(fileName,"dbf.part");
		AttributeTableWriter tableWriter = new AttributeTableWriter(
			fileNameDbf,
			definition,
			attributeSet,
			fieldLengths,
			fieldDecimals,
			properties);

		/* We will flush the table values when we exceed a certain size.
		 */
		BufferOutputStream tableWriteBuffer = new BufferOutputStream(65536);
		int tableCount = 0;
		int tableFlush = 0;

		/* Open the model content. This will allow us to iterate over the
		 * models and the objects within each model.
		 */
		ModelIterator modelContent =
			streamDataSet.getModelContent(definition.getId());
		
		/* Move over all models and all spatial objects.
		 */
		Message.print("ShapeFileWriter","Writing all objects");
		Model model;
		int count2 = 0;
		while ((model=modelContent.nextBlock())!=null) {
			
			/* Get the number of objects in this model.
			 */
			int count = model.getObjectCount();
			if (count==0) {
				/* There are no objects in this model.
				 */
				continue;
			}
			
			/* Write this model as chunks of at most 5000
			 * objects; only the last chunk may be smaller.
			 */
			int batchSize = 5000;
			// This rounds up: 12001 objects give 3 batches of 5000, 5000 and 2001.
			int batchCount = ((count-1)/batchSize)+1;
			for (int batch=0; batch<batchCount; batch++) {
				int batchFrom = batch*batchSize;
				int batchTo = Math.min(count,batchFrom+batchSize);
				int currentBatchSize = batchTo-batchFrom;
				for (int index=0; index<currentBatchSize; index++) {
					SpatialInformationObject object =
						model.getObject(batchFrom+index);
					// convertObject keeps a null spatial object as null, and computeBounds then
					// leaves the bounds unchanged.
					SpatialObject spatialObject = object.getSpatialObject();
					
					/* Convert the spatial object to a line or area,
					 * depending on the geometry.
					 */
					spatialObject =
						convertObject(
							spatialObject,
							definition.getSpatialGeometry());
								
					/* Write this object and record the offset where
					 * the record begins, and the length of the record.
					 */
					int recordLength =
						ObjectWriter.writeRecord(
							shpStream,
							shapeType,
							gid,
							spatialObject,
							objectWriteBuffer);
					// Each index entry is the record's offset and content length, both big-endian
					// and in 16-bit words. Entries are written in the same order as the .shp
					// records.
					writeIntBigEndian(shxStream,(int)recordPosition);
					writeIntBigEndian(shxStream,recordLength);
					
					/* Increase the record position. We add 4 for
					 * the header and the specified length of the record.
					 */
					recordPosition =
						recordPosition+4+recordLength;
					
					/* Increase the GID counter.
					 */
					gid++;
					
					/* Expand the bounding box to include this spatial object.
					 */
					bounds = computeBounds(bounds,spatialObject);
				}
				
				/* Write the attributes to the table to the byte buffer.
				 */
				tableWriter.writeRecords(tableWriteBuffer,model,batchFrom,currentBatchSize);
				tableCount += currentBatchSize;
				
				/* If the table write buffer has exceeded 64 kb, we flush
				 * it to file.
				 */
				if (tableWriteBuffer.getSize()>65536) {
					// tableCount is the number of records held in the buffer since the last flush,
					// and appendRecords is given that count. It is reset together with the buffer.
					tableWriter.appendRecords(tableCount,tableWriteBuffer);
					tableWriteBuffer.clear();
					tableCount = 0;
					tableFlush++;
				}

            	count2 += currentBatchSize;
            	// The report comes once more than 5000 objects have accumulated. With full
            	// 5000-object batches that is every second batch.
            	if (count2>5000) {
            		Message.print("ShapeFileWriter","Written "+(gid-1)+" objects");
            		count2 = 0;
            	}
			}
		}
	
		/* If there are still table values to write to file, we do that
		 * now.
		 */
		if (tableCount>0) {
			// Only the records since the last flush remain here. tableCount is 0 when the last
			// batch ended exactly on a flush.
			tableWriter.appendRecords(tableCount,tableWriteBuffer);
			tableWriteBuffer.clear();
			tableCount = 0;
			tableFlush++;
		}

		/* Close the table writer.
		 */
		tableWriter.close();
		
		/* Close the shape index file.
		 */
		shxStream.close();
		
		/* Close the shape file.
		 */
		shpStream.close();
		
		/* Write the bounding box to the header. We use the bounding box that
		 * was computed above. We also write the length of the file which is
		 * equal to the last record position.
		 */
		int fileLength = (int)recordPosition;
		// Both streams are closed before this so every buffered byte is on disk. Patching the
		// header while a buffered stream was still open could let a later flush overwrite the
		// patched bytes.
		writeFileHeader(fileNameShp,fileLength,shapeType,bounds);
		
		/* Write the index file header. The length, in 16-bit words, is the
		 * length of the header (50) plus the number of records times the
		 * length of a record index (4).
		 */
		int recordCount = gid-1;
		// Three records give 50+12 = 62 words, a 124-byte index file.
		int indexLength = 50 + 4*recordCount;
		writeFileHeader(fileNameShx,indexLength,shapeType,bounds);

		/* Close the model content.
		 */
		modelContent.close();
		
		/* Report on the number of records.
		 */
		Message.print("ShapeFileWriter",
			"Written "+recordCount+" objects in total ("+
			ShapeFormat.getShapeTypeName(shapeType)+")");
		Message.print("ShapeFileWriter",
			"Object buffer capacity: "+objectWriteBuffer.getBuffer().length);
		Message.print("ShapeFileWriter",
			"DBF buffer capacity: "+tableWriteBuffer.getBuffer().length);
		Message.print("ShapeFileWriter",
			"DBF buffer flushes: "+tableFlush);
		
		/* Construct all file names for the convert operation.
		 */
		String fileNameShpFinal = Files.replaceExtension(fileName,"shp");
		String fileNameShxFinal = Files.replaceExtension(fileName,"shx");
		String fileNameDbfFinal = Files.replaceExtension(fileName,"dbf");
		String[] fileNames = new String[]{
			fileNameShpFinal, fileNameShxFinal, fileNameDbfFinal};
		
		/* Now we rename all part files to their real names.
		 */
		updateFiles(fileNames,".part",".bak",true);
		
		Message.print("ShapeFileWriter",
			"Created file '"+fileName+"'");
	}
	
	
	/**
	 * Replaces each file with its update file in three passes, keeping the previous file as a
	 * backup while renaming. A missing update file throws. If a rename fails, files already
	 * renamed stay as they are. With deleteOnSuccess, a backup that cannot be deleted is only
	 * logged.
	 */
	public static void updateFiles(
			String[] files, String updateSuffix, String backupSuffix, boolean deleteOnSuccess)
			throws Exception {
	
	    /* Remove all old backup files.
	     */
	    for (int i=0; i<files.length; i++) {
	        // Stale backups are removed first so that the rename to the backup name never targets
	        // an existing file.
	        String backupName = files[i]+backupSuffix;
	        if (FileSystem.exists(backupName)) {
	            if (!FileSystem.deleteFile(backupName)) {
	                throw new RuntimeException(
	                	"ShapeFileWriter : Unable to delete backup file '"+backupName+"'");
	            }
	        }
	    }
	    
	    /* Rename all existing files to their backup names.
	     */
	    for (int i=0; i<files.length; i++) {
	        String file = files[i];
	        if (FileSystem.exists(file)) {
	            String newName = files[i]+backupSuffix;
	            if (!FileSystem.renameFile(file,newName)) {
	                throw new RuntimeException(
	                	"ShapeFileWriter : Cannot rename file '"+file+
	                	"' to '"+newName+"'");
	            }
	        }
	    }	    
	    
	    /* Rename all update files.
	     */
	    for (int i=0; i<files.length; i++) {
	        String file = files[i]+updateSuffix;
	        String newName = files[i];
	        // Every update file must exist; unlike the backup pass, this pass has no existence
	        // check.
	        if (!FileSystem.renameFile(file,newName)) {
	            throw new RuntimeException(
                	"ShapeFileWriter : Cannot rename update file '"+file+
                	"' to '"+newName+"'");
	        }
	    }
	    
	    /* Delete the old files if the flag is set.
	     */
	    if (deleteOnSuccess) {
		    for (int i=0; i<files.length; i++) {
		        String backupName = files[i]+backupSuffix;
		        if (FileSystem.exists(backupName)) {
		            if (!FileSystem.deleteFile(backupName)) {
		                Message.printError("ShapeFileWriter",
		                		"Unable to delete backup file '"+backupName+"'");
		            }
		        }
		    }
	    }
	}
	
}
