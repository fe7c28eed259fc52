package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.stream.BufferOutputStream;

import java.io.OutputStream;

/**
 * Serializes a SpatialObject into ESRI shape format for ShapeFileWriter.
 *
 *<P>ObjectWriter is a helper class only used by ShapeFileWriter.  It is
 *not intended for direct public use.
 *</P>
 */
final class ObjectWriter
{
  /**
   * Writes an integer into the stream in little-endian order. 
   * 
   * @param stream BufferOutputStream where the integer is written 
   * @param i Integer to write 
   * @throws Exception 
   */
  private static void writeInt(BufferOutputStream stream, int i) throws Exception
  {
    // Writes the least significant byte first, so 0x01020304 goes out as 04 03 02 01. Each write
    // call must keep only the low eight bits of its argument.
    stream.write(i);
    stream.write(i >> 8);
    stream.write(i >> 16);
    stream.write(i >> 24);
  }

  /**
   * Writes a double coordinate into the stream in little-endian order. 
   * 
   * @param stream BufferOutputStream where the double coordinate is written 
   * @param ld Double coordinate to write 
   * @throws Exception 
   */
  private static void writeDouble(BufferOutputStream stream, double ld) throws Exception
  {
    // The raw IEEE 754 bits are written low word first, giving the eight bytes of the double in
    // little-endian order.
    long lA = Double.doubleToLongBits(ld);

    writeInt(stream,(int) lA);
    writeInt(stream,(int) (lA >> 32));
  }
  
  /**
   * Computes and writes the horizontal and vertical bounds of the object into the stream. 
   * 
   * @param stream BufferOutputStream where the bounds are written 
   * @param soObj Object to work on 
   * @throws Exception 
   */
  private static void writeBounds(BufferOutputStream stream, SpatialObject soObj) throws Exception
  {
    // The first coordinate sets both min and max, so the zero start values never clamp the extent.
    // With no coordinates all four bounds stay 0.
    double ldMinX = 0, ldMinY = 0, ldMaxX = 0, ldMaxY = 0;

    boolean blFirst = true;
    double ldX;
    double ldY;

    CoordinateIterator it = soObj.getCoordinateIterator();
    
    while (it.hasNext()) {
      Coordinate coord = it.next();
      
      ldX = coord.getX();
      ldY = coord.getY();

      if (blFirst||(ldX < ldMinX)) {ldMinX = ldX;}
      if (blFirst||(ldX > ldMaxX)) {ldMaxX = ldX;}

      if (blFirst||(ldY < ldMinY)) {ldMinY = ldY;}
      if (blFirst||(ldY > ldMaxY)) {ldMaxY = ldY;}

      blFirst = false;
    }

    // The order is Xmin, Ymin, Xmax, Ymax, taking 32 bytes.
    writeDouble(stream,ldMinX);
    writeDouble(stream,ldMinY);
    writeDouble(stream,ldMaxX);
    writeDouble(stream,ldMaxY);
  }

  /**
   * Computes and writes the vertical range of the object into the stream. 
   * 
   * @param stream BufferOutputStream where the z range is written 
   * @param soObj Object to work on 
   * @throws Exception 
   */
  private static void writeZRange(BufferOutputStream stream, SpatialObject soObj) throws Exception
  {
    // This follows the same first-coordinate rule as writeBounds. An object without coordinates
    // gets a Z range of 0 to 0.
    double ldMinZ = 0, ldMaxZ = 0;

    boolean blFirst = true;
    double ldZ;

    CoordinateIterator it = soObj.getCoordinateIterator();

    while (it.hasNext()) {
      Coordinate coord = it.next();

      ldZ = coord.getZ();

      if (blFirst||(ldZ < ldMinZ)) {ldMinZ = ldZ;}
      if (blFirst||(ldZ > ldMaxZ)) {ldMaxZ = ldZ;}
      
      blFirst = false;
    }

    writeDouble(stream,ldMinZ);
    writeDouble(stream,ldMaxZ);
  }

  /**
   * Computes and writes the measure range of the object into the stream. 
   * 
   * @param stream BufferOutputStream where the m range is written 
   * @param soObj Object to work on 
   * @throws Exception 
   */
  private static void writeMRange(BufferOutputStream stream, SpatialObject soObj) throws Exception
  {
    // This follows the same first-coordinate rule as writeBounds. An object without coordinates
    // gets an M range of 0 to 0.
    double ldMinM = 0, ldMaxM = 0;

    boolean blFirst = true;
    double ldM;

    CoordinateIterator it = soObj.getCoordinateIterator();
    
    while (it.hasNext()) {
      Coordinate coord = it.next();
      
      ldM = coord.getM();

      if (blFirst||(ldM < ldMinM)) {ldMinM = ldM;}
      if (blFirst||(ldM > ldMaxM)) {ldMaxM = ldM;}
      
      blFirst = false;
    }

    writeDouble(stream,ldMinM);
    writeDouble(stream,ldMaxM);
  }

  /**
   * Computes offsets of each part's first coordinate relative to the whole coordinate sequence 
   * and writes them into the given array. 
   * 
   * @param path SPath to be worked on 
   * @param offsets Array of integers where the result will be kept 
   */
  private static void computePartOffsets(SPath path, int offsets[])
  {
    // Offsets are running sums of part sizes, so parts of 4, 3 and 5 coordinates give 0, 4 and 7.
    // The array length decides how many parts are read, so it must not exceed the path's part
    // count.
    int coords = 0;

    for (int nP = 0; nP != offsets.length; ++nP) {
      offsets[nP] = coords;

      coords += path.getPart(nP).getCoordinateCount();
    }
  }

  /**
   * Writes the horizontal part of a multiparted geometry to the stream. 
   * 
   * @param stream BufferOutputStream where the XY part is written 
   * @param soObj SpatialObject to write 
   * @throws Exception 
   */
  private static void writePolyXY(BufferOutputStream stream,
                                  SpatialObject soObj) throws Exception
  {
    SPath path = soObj.getPath();

    // The layout is bounding box, part count, total point count, one start offset per part, then
    // all XY pairs.
    writeBounds(stream,soObj);

    int parts = path.getPartCount();

    writeInt(stream,parts);

    int coords = path.getCoordinateCount();

    writeInt(stream,coords);

    int[] nAOrg = new int[parts];

    computePartOffsets(path,nAOrg);

    int n,nP,nIC;

    for (n = 0;n != parts;++n) {
      writeInt(stream,nAOrg[n]);
    }

    // With zero parts this is -1 and none of the part loops run.
    int nPLast = parts - 1;

    for (nP = 0;nP != parts;++nP) {
      // A part's size is the next offset minus its own, and the last part takes the rest of the
      // total. With 12 points and offsets 0, 4, 7 that gives 4, 3 and 5, which only holds if the
      // path total equals the sum of its parts.
      int num = ((nP == nPLast) ? (coords - nAOrg[nP]) : (nAOrg[nP+1] - nAOrg[nP]));

      SPart part = path.getPart(nP);

      for (nIC = 0;nIC != num;++nIC) {
        writeDouble(stream,part.getCoordinate(nIC).getX());
        writeDouble(stream,part.getCoordinate(nIC).getY());
      }
    }
  }
  
  /**
   * Writes the horizontal and measure part of a multiparted geometry to the stream. 
   * 
   * @param stream BufferOutputStream where the XY-M part is written 
   * @param soObj SpatialObject to write 
   * @throws Exception 
   */
  private static void writePolyXYM(BufferOutputStream stream,
                                   SpatialObject soObj) throws Exception
  {
    SPath path = soObj.getPath();

    writeBounds(stream,soObj);

    int parts = path.getPartCount();

    writeInt(stream,parts);

    int coords = path.getCoordinateCount();

    writeInt(stream,coords);

    int[] nAOrg = new int[parts];

    computePartOffsets(path,nAOrg);

    int nP,nIC;

    for (nP = 0;nP != parts;++nP) {
      writeInt(stream,nAOrg[nP]);
    }

    int nPLast = parts - 1;

    for (nP = 0;nP != parts;++nP) {
      int num = ((nP == nPLast) ? (coords - nAOrg[nP]) : (nAOrg[nP+1] - nAOrg[nP]));

      SPart part = path.getPart(nP);

      for (nIC = 0;nIC != num;++nIC) {
        writeDouble(stream,part.getCoordinate(nIC).getX());
        writeDouble(stream,part.getCoordinate(nIC).getY());
      }
    }

    // The M block comes after every XY pair: the range first, then one M per point in the same
    // part and point order.
    writeMRange(stream,soObj);

    for (nP = 0;nP != parts;++nP) {
      int num = ((nP == nPLast) ? (coords - nAOrg[nP]) : (nAOrg[nP+1] - nAOrg[nP]));

      SPart part = path.getPart(nP);

      for (nIC = 0;nIC != num;++nIC) {
        writeDouble(stream,part.getCoordinate(nIC).getM());
      }
    }
  }
  
  /**
   * Writes a three-dimensional geometry to the stream. 
   * 
   * @param stream BufferOutputStream where the geometry is written 
   * @param soObj SpatialObject to write 
   * @throws Exception 
   */
  private static void writePolyXYZM(BufferOutputStream stream,
                            SpatialObject soObj) throws Exception
  {
    SPath path = soObj.getPath();
    
    writeBounds(stream,soObj);
    
    int parts = path.getPartCount();
    
    writeInt(stream,parts);
    
    int coords = path.getCoordinateCount();
    
    writeInt(stream,coords);

    int[] nAOrg = new int[parts];

    computePartOffsets(path,nAOrg);

    int nP,nIC;

    for (nP = 0;nP != parts;++nP) {
      writeInt(stream,nAOrg[nP]);
    }

    int nPLast = parts - 1;
    
    for (nP = 0;nP != parts;++nP) {
      int num = ((nP == nPLast) ? (coords - nAOrg[nP]) : (nAOrg[nP+1] - nAOrg[nP]));
    
      SPart part = path.getPart(nP);

      for (nIC = 0;nIC != num;++nIC) {
        writeDouble(stream,part.getCoordinate(nIC).getX());
        writeDouble(stream,part.getCoordinate(nIC).getY());
      }
    }

    // The Z range and Z values must come before the M range and M values.
    writeZRange(stream,soObj);
    
    for (nP = 0;nP != parts;++nP) {
      int num = ((nP == nPLast) ? (coords - nAOrg[nP]) : (nAOrg[nP+1] - nAOrg[nP]));

      SPart part = path.getPart(nP);

      for (nIC = 0;nIC != num;++nIC) {
        writeDouble(stream,part.getCoordinate(nIC).getZ());
      }
    }

    writeMRange(stream,soObj);
    
    for (nP = 0;nP != parts;++nP) {
      int num = ((nP == nPLast) ? (coords - nAOrg[nP]) : (nAOrg[nP+1] - nAOrg[nP]));

      SPart part = path.getPart(nP);

      for (nIC = 0;nIC != num;++nIC) {
        writeDouble(stream,part.getCoordinate(nIC).getM());
      }
    }
  }
  
  /**
   * Converts a SpatialObject into a shape record. 
   * 
   * @param stream Stream to write the record 
   * @param nShapeType Expected shape type of the object 
   * @param nIndex Index of the new record 
   * @param soObj SpatialObject to convert 
   * @param buffer A BufferOutputStream to be used once for a whole file 
   * @return the number of equivalent 16bit words, used to calculate the size of the whole file 
   * @throws Exception 
   */
  static int writeRecord(OutputStream stream,
                         int nShapeType,
                         int nIndex,
                         SpatialObject soObj,
                         BufferOutputStream buffer) throws Exception
  {
    // One buffer is shared by every record of a file, so it is emptied first to hold only this
    // record.
    buffer.clear();

    // A missing object is saved as a null shape
    if (soObj == null)
    {
      // A null object becomes type 0, so only the type word is written and no coordinate is read.
      nShapeType = 0;
    }

    // The shape type is written little-endian at the start of the record content. The record
    // header written below is big-endian.
    writeInt(buffer,nShapeType);

    if (nShapeType == 0) {
    } else if (nShapeType == 1) {
      // Point types expect a SpatialPoint and write only its first coordinate.
      SpatialPoint pointObj = (SpatialPoint) soObj;

      Coordinate coord = pointObj.getCoordinate(0);

      writeDouble(buffer,coord.getX());
      writeDouble(buffer,coord.getY());
    } else if (nShapeType == 8) {
      // Multipoint types also expect a SpatialPoint and write every one of its coordinates.
      SpatialPoint mpObj = (SpatialPoint) soObj;

      writeBounds(buffer,soObj);

      int nPC = mpObj.getCoordinateCount();

      writeInt(buffer,nPC);

      int nIP;

      for (nIP = 0;nIP != nPC;++nIP) {
        writeDouble(buffer,mpObj.getCoordinate(nIP).getX());
        writeDouble(buffer,mpObj.getCoordinate(nIP).getY());
      }
    } else if (nShapeType == 3) {
      // Polyline (3) and polygon (5) share one layout; only the type word differs.
      writePolyXY(buffer,soObj);
    } else if (nShapeType == 5) {
      writePolyXY(buffer,soObj);
    } else if (nShapeType == 21) {
      SpatialPoint pointObj = (SpatialPoint) soObj;

      Coordinate coord = pointObj.getCoordinate(0);

      writeDouble(buffer,coord.getX());
      writeDouble(buffer,coord.getY());
      writeDouble(buffer,coord.getM());
    } else if (nShapeType == 28) {
      SpatialPoint mpObj = (SpatialPoint) soObj;

      writeBounds(buffer,soObj);

      int nPC = mpObj.getCoordinateCount();

      writeInt(buffer,nPC);

      int nIP;

      for (nIP = 0;nIP != nPC;++nIP) {
        writeDouble(buffer,mpObj.getCoordinate(nIP).getX());
        writeDouble(buffer,mpObj.getCoordinate(nIP).getY());
      }

      writeMRange(buffer,soObj);

      for (nIP = 0;nIP != nPC;++nIP) {
        writeDouble(buffer,mpObj.getCoordinate(nIP).getM());
      }
    } else if (nShapeType == 23) {
      // The M variants of polyline and polygon share one layout.
      writePolyXYM(buffer,soObj);
    } else if (nShapeType == 25) {
      writePolyXYM(buffer,soObj);
    } else if (nShapeType == 11) {
      SpatialPoint pointObj = (SpatialPoint) soObj;

      Coordinate coord = pointObj.getCoordinate(0);

      writeDouble(buffer,coord.getX());
      writeDouble(buffer,coord.getY());
      writeDouble(buffer,coord.getZ());
      writeDouble(buffer,coord.getM());
    } else if (nShapeType == 18) {
      SpatialPoint mpObj = (SpatialPoint) soObj;

      writeBounds(buffer,soObj);

      int nPC = mpObj.getCoordinateCount();

      writeInt(buffer,nPC);

      int nIP;

      for (nIP = 0;nIP != nPC;++nIP) {
        writeDouble(buffer,mpObj.getCoordinate(nIP).getX());
        writeDouble(buffer,mpObj.getCoordinate(nIP).getY());
      }

      writeZRange(buffer,soObj);

      for (nIP = 0;nIP != nPC;++nIP) {
        writeDouble(buffer,mpObj.getCoordinate(nIP).getZ());
      }

      writeMRange(buffer,soObj);

      for (nIP = 0;nIP != nPC;++nIP) {
        writeDouble(buffer,mpObj.getCoordinate(nIP).getM());
      }
    } else if (nShapeType == 13) {
      // The Z variants of polyline and polygon share one layout, with M values written after Z.
      writePolyXYZM(buffer,soObj);
    } else if (nShapeType == 15) {
      writePolyXYZM(buffer,soObj);
    } else {
      // An unknown type is rejected before anything reaches the output stream, so no partial
      // record is written.
      throw new RuntimeException("ObjectWriter : Cannot write objects of shape type " + nShapeType);
    }

    // The record header holds the record number and then the content length, both big-endian.
    ShapeFileWriter.writeIntBigEndian(stream,nIndex);

    // The length counts 16-bit words of content without the 8-byte header. A type-1 point is 4 +
    // 16 = 20 bytes, so its length is 10.
    int nContentLength = buffer.getSize() / 2;

    ShapeFileWriter.writeIntBigEndian(stream,nContentLength);

    stream.write(buffer.getBuffer(),0,buffer.getSize());

    return nContentLength;
  }

  /**
   * Default constructor. 
   */
  private ObjectWriter() {
    // The class has only static methods and is never instantiated.
    super();
  }
}
