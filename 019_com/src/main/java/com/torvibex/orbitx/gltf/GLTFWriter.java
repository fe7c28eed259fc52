/*
 * Converts pages of 3D polygon paths into glTF JSON text plus one binary buffer per page, or packs
 * a single textured page into one .b3dm tile. The two convenience overloads fill a
 * GLTFWriteOptions and delegate to the main writeFile. That method first triangulates every page
 * and fixes the winding, then picks a centering origin and the index width, and writes each page's
 * .bin file. It then builds the JSON as a list of lines, using quote and appendLast, with buffer
 * view and accessor ids numbered in per-page groups. For .b3dm, that JSON and the .bin and .jpg
 * files written beside fileTo are read back, wrapped in binary headers, and deleted afterwards.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.TexCoord3d;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.earcut.EarcutMethod;
import com.torvibex.tool.Compressions;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Writer for glTF/.b3dm files with one node, one mesh and one optional texture per page.<br>
 * <br>
 * A .b3dm file is limited to a single page with a single .jpg texture file, which is embedded
 *  with the binary data after a .b3dm header and a batch table.
 *
 * @see Accessor
 * @see GLTFWriteOptions
 */
public final class GLTFWriter {
  /**
   * Lets JSON be written with single quotes inside Java literals: every apostrophe becomes a
   * double quote, including any apostrophe inside an interpolated value such as a file name.
   */
  private static String quote ( String l ) {
    String S = Strings.replace ( l , "'" , "\"" );
    return S;
  }
  /**
   * Adds text to the end of the last line, mostly to put the separating comma after a JSON member
   * once it is known that another member follows. The list must not be empty, because index n - 1
   * would be -1.
   */
  private static void appendLast ( ArrayList < String > Ls , String SS ) {
    int n = Ls.size ( );
    String S = Ls.get ( n - 1 );
    S += SS;
    Ls.set ( n - 1 , S );
  }
  /**
   * Writes one value at byte offset d in little-endian order. A float is stored as is, while the
   * unsigned byte and unsigned short types store f scaled to the full integer range. So in those
   * two cases f must lie between 0 and 1, or the rounded value falls outside the type and an
   * exception is thrown.
   */
  private static void writeNumber ( byte[] yy , int d , float f , int ct ) {
    if ( ct == Accessor.CTYPE_FLOAT ) {
      EndianWriter.LITTLE.writeBufferFloat ( yy , d , f );
    }
    else if ( ct == Accessor.CTYPE_UNSIGNED_BYTE ) {
      // For example, f = 0.5 gives round(127.5) = 128, and f = -0.1 gives -26, which is rejected
      // just below.
      int x = ( int ) Math.round ( 255.0 * f );
      if ( x < 0 || x > 255 ) {
        throw new RuntimeException ( "GLTFWriter : Invalid numeric value "
          + f + " to encode to unsigned byte" );
      }
      EndianWriter.LITTLE.writeBufferByte ( yy , d , x );
    }
    else if ( ct == Accessor.CTYPE_UNSIGNED_SHORT ) {
      // For example, f = 0.25 gives round(16383.75) = 16384.
      int x = ( int ) Math.round ( 65535.0 * f );
      if ( x < 0 || x > 65535 ) {
        throw new RuntimeException ( "GLTFWriter : Invalid numeric value "
          + f + " to encode to unsigned short" );
      }
      EndianWriter.LITTLE.writeBufferShort ( yy , d , x );
    }
    else {
      throw new RuntimeException (
        "GLTFWriter : Invalid component type " + ct + " to write number"
      );
    }
  }
  /**
   * Writes an integer unscaled and without a range check, so the caller must choose a component
   * type wide enough for i. Index values get this from the width chosen in writeFile.
   */
  private static void writeInt ( byte[] yy , int d , int i , int ct ) {
    if ( ct == Accessor.CTYPE_UNSIGNED_BYTE ) {
      EndianWriter.LITTLE.writeBufferByte ( yy , d , i );
    }
    else if ( ct == Accessor.CTYPE_UNSIGNED_SHORT ) {
      EndianWriter.LITTLE.writeBufferShort ( yy , d , i );
    }
    else if ( ct == Accessor.CTYPE_UNSIGNED_INT ) {
      EndianWriter.LITTLE.writeBufferInt ( yy , d , i );
    }
    else {
      throw new RuntimeException (
        "GLTFWriter : Invalid component type " + ct + " to write int number"
      );
    }
  }
  /**
   * Write a glTF/.b3dm file, from a list of paths for any number of pages. Polygons are
   *  triangulated, and the geometry must have tex coordinates if texture images are given.<br>
   * <br>
   * A .b3dm file is written if the file name ends with .b3dm, for a single page with a single
   *  .jpg texture file.
   * 
   * @param fileTo
   * @param texImages
   * @param pages
   * @param ops Writing options. 'baseColor' is not used. If 'binZLIB' is true, a ZLIB-compressed
   *  .bin.zlib file is written instead of the .bin file. Cannot be used with .b3dm files. The
   *  optional geoTransform defines the matrix of each node; without it, positions are centered
   *  around the mean coordinate.
   * @throws Exception If an I/O exception occurs while writing the file.
   */
  public static void writeFile (
    final String fileTo
  , final ArrayList < String > texImages
  , final ArrayList < ArrayList < SPath > > pages
  , final GLTFWriteOptions ops
  ) throws Exception {
    Message.print ( "GLTFWriter" , "Writing glTF file '" + fileTo + "'" );
    final int pageN = pages.size ( );
    Message.print ( "GLTFWriter" , "Page count is " + pageN );
    // Base name from which the sibling .bin file names are built, both here and in the buffers
    // section.
    final String name = FileSystem.getName ( fileTo , false );
    Message.print ( "GLTFWriter" , "Writing index attribute? " + ops.indexAttribute );
    Message.print ( "GLTFWriter" , "Writing normal attribute? " + ops.normalAttribute );
    // Texturing depends only on texImages being non-null. Every coordinate must then be a
    // TexCoord3d, because coordinates are cast to that type when texture positions are written.
    boolean textured = ( texImages != null );
    Message.print ( "GLTFWriter" , "Writing texture attribute? " + textured );
    // The output format is chosen only by the file suffix.
    final boolean b3dm = ( Strings.endsWith ( fileTo , ".b3dm" ) );
    Message.print ( "GLTFWriter" , "Writing .b3dm file? " + b3dm );
    // A .b3dm must hold exactly one page with a .jpg image, a texture attribute and no zlib
    // compression, because the later packing step reads back exactly one name.bin and one image.
    if ( b3dm ) {
      if ( pageN != 1 ) {
        throw new RuntimeException (
          "GLTFWriter : A .b3dm file should have a single texture file, not " + pageN
        );
      }
      if ( ! Strings.endsWith ( texImages.get ( 0 ) , ".jpg" ) ) {
        throw new RuntimeException (
          "GLTFWriter : A .b3dm file should have a .jpg texture file name"
        + ", not '" + texImages.get ( 0 ) + "'"
        );
      }
      if ( ! textured ) {
        throw new RuntimeException (
          "GLTFWriter : A .b3dm file should be written with a texture attribute"
        );
      }
      if ( ops.binZLIB ) {
        throw new RuntimeException (
          "GLTFWriter : A .b3dm file should cannot have zlib compression"
        );
      }
    }
    final boolean index = ops.indexAttribute;

    // Per page, the triangles as three-coordinate parts in their final winding. All later sizes,
    // offsets and counts are derived from this list.
    final ArrayList < ArrayList < SPart > > trianglePages;
    trianglePages = new ArrayList <> ( pageN );
    for ( int i = 0 ; i < pageN ; i ++ ) {
      final ArrayList < SPart > triangles = new ArrayList <> ( );
      trianglePages.add ( triangles );
      final ArrayList < SPath > input = pages.get ( i );
      Message.print ( "GLTFWriter" , "Page " + i + " polygon count is " + input.size ( ) );
      // Counts the triangles produced by triangulation, as opposed to paths that already were
      // triangles.
      int earC = 0;
      for ( final SPath sPath : input ) {
        /*Check triangle*/
        SPart oPart = EarcutMethod.isTriangle ( sPath );
        // A path that already is a triangle is kept, reversed only when clockwise output is wanted.
        if ( oPart != null ) {
          // Swapping vertices 1 and 2 reverses the winding while keeping vertex 0 in place.
          if ( ! ops.exteriorCCW ) {
            final Coordinate cm = oPart.getCoordinate ( 1 );
            oPart.setCoordinate ( 1 , oPart.getCoordinate ( 2 ) );
            oPart.setCoordinate ( 2 , cm );
          }
          triangles.add ( oPart );
          continue;
        }
        /*Triangulation does not ensure the orientation of the source polygon.*/
        OPoint3D nrm =
        OTriangle3D.getBestNormal ( sPath.getPart ( 0 ) );
        if ( nrm == null ) nrm = OPoint3D.UNIT_Z;
        final SPart[] v0 = EarcutMethod.triangulatePolygon ( sPath );
        earC += v0.length;
        for ( final SPart vv : v0 ) {
          // The decision starts from the wanted orientation and is flipped once when the
          // triangle's own normal points against the polygon normal. For example, with exteriorCCW
          // true and a negative dot product, shouldReverse becomes true and the vertices are
          // swapped.
          boolean shouldReverse = ! ops.exteriorCCW;
          final OPoint3D p0 = OPoint3D.fromCoordinateI ( vv.getCoordinate ( 0 ) );
          final OPoint3D p1 = OPoint3D.fromCoordinateI ( vv.getCoordinate ( 1 ) );
          final OPoint3D p2 = OPoint3D.fromCoordinateI ( vv.getCoordinate ( 2 ) );
          // Triangle normal from the cross product (p1 - p0) x (p2 - p0), taken in the vertex
          // order produced by triangulation.
          final OPoint3D nrmT =
          p1.subtract ( p0 ).crossProduct ( p2.subtract ( p0 ) ).normalize ( );
          if ( nrmT.dotProduct ( nrm ) < 0 ) {
            shouldReverse = ! shouldReverse;
          }
          if ( shouldReverse ) {
            final Coordinate cm = vv.getCoordinate ( 1 );
            vv.setCoordinate ( 1 , vv.getCoordinate ( 2 ) );
            vv.setCoordinate ( 2 , cm );
          }
          triangles.add ( vv );
        }
      }
      Message.print (
        "GLTFWriter" , "Page " + i
      + " triangle count is " + triangles.size ( )
      + " (" + earC + " earcuts)"
      );
    }

    /*The geometry must be encoded around 0,0 base position*/;

    /*The transform matrix*/
    final Transform3D transform = ops.geoTransform;

    /*Compute first the base center coordinate*/
    double ox = 0 , oy = 0 , oz = 0;
    // Without a transform, the origin is the mean of all input path coordinates, with a vertex
    // counted once per occurrence. For example, (0,0,0) and (2,4,6) give (1,2,3). With a
    // transform, the origin stays (0,0,0) and positions are written unshifted.
    if ( transform == null ) {
      int n = 0;
      for ( final ArrayList < SPath > input : pages ) {
        for ( final SPath triangle : input ) {
          for ( final Coordinate c : triangle.listCoordinates ( ) ) {
            ox += c.getX ( );
            oy += c.getY ( );
            oz += c.getZ ( );
            n ++;
          }
        }
      }
      // With no coordinates at all, the sums stay 0 instead of becoming 0/0.
      if ( n > 0 ) {
        ox /= n;
        oy /= n;
        oz /= n;
      }
    }
    // These byte sizes determine every block length and offset in the binary data and in the
    // buffer views.
    final int ctPos = ops.positionCType;
    final int sizePos = Accessor.getCTypeByteSize ( ctPos );
    final int ctNrm = ops.normalCType;
    final int sizeNrm = Accessor.getCTypeByteSize ( ctNrm );
    final int ctTex = ops.texPositionCType;
    final int sizeTex = Accessor.getCTypeByteSize ( ctTex );
    Message.print (
      "GLTFWriter"
    , "Encoding positions using [" + Accessor.getCTypeName ( ops.positionCType )
    + "] with " + sizePos + " bytes"
    );
    if ( ops.normalAttribute ) {
      Message.print (
        "GLTFWriter"
      , "Encoding normals using [" + Accessor.getCTypeName ( ops.normalCType )
      + "] with " + sizeNrm + " bytes"
      );
    }
    if ( textured ) {
      Message.print (
        "GLTFWriter"
      , "Encoding tex positions using [" + Accessor.getCTypeName ( ops.texPositionCType )
      + "] with " + sizeTex + " bytes"
      );
    }

    /*Compute index type*/
    int vCount = 0;
    // Triangles do not share vertices, so a page needs 3 vertices per triangle. vCount is the
    // largest such count over all pages.
    for ( int i = 0 ; i < pageN ; i ++ ) {
      final ArrayList < SPart > triangles = trianglePages.get ( i );
      vCount = Numbers.maxInt ( vCount , 3 * triangles.size ( ) );
    }
    // This is stored back into the caller's options. For example, 21845 triangles give 65535
    // vertices and unsigned int indices, while 21844 triangles give 65532 vertices and unsigned
    // short indices, whose largest index is 65531.
    ops.indexCType = ( vCount >= 65535 ) ? Accessor.CTYPE_UNSIGNED_INT : Accessor.CTYPE_UNSIGNED_SHORT;
    final int ctIndex = ops.indexCType;
    final int sizeIndex = Accessor.getCTypeByteSize ( ctIndex );
    if ( index ) {
      Message.print (
        "GLTFWriter"
      , "Encoding vertex indices using [" + Accessor.getCTypeName ( ops.indexCType )
      + "] with " + sizeIndex + " bytes for " + vCount + " vertices"
      );
    }

    /*Get all bin files*/
    final ArrayList < byte[] > bins = new ArrayList <> ( pageN );
    // Per-page bounds of the centered positions, later written as the position accessor's max and
    // min.
    final ArrayList < SpatialBounds > positionBounds = new ArrayList <> ( pageN );
    for ( int i = 0 ; i < pageN ; i ++ ) {

      /*Get the polygonal paths*/
      final ArrayList < SPart > triangles = trianglePages.get ( i );

      /*Binary data for position, index, normal and tex positions*/
      final int n = triangles.size ( );
      // The page data is laid out as the position, index, normal and texture position blocks in
      // that order. Each block holds per triangle 3 vertices times 3 components, 3 indices, 3
      // normals times 3 components, and 3 times 2 texture components. For example, 2 triangles
      // with 4-byte positions give nCount = 72.
      int nCount = 9 * sizePos * n;
      int iCount = index ? 3 * sizeIndex * n : 0;
      int rCount = ops.normalAttribute ? 9 * sizeNrm * n : 0;
      int tCount = textured ? 6 * sizeTex * n : 0;
      final byte[] datas = new byte[nCount + iCount + rCount + tCount];
      bins.add ( datas );
      final SpatialBounds bs = new SpatialBounds ( );
      positionBounds.add ( bs );

      for ( int j = 0 ; j < n ; j ++ ) {
        final SPart tri = triangles.get ( j );
        final Coordinate p0 = tri.getCoordinate ( 0 );
        final Coordinate p1 = tri.getCoordinate ( 1 );
        final Coordinate p2 = tri.getCoordinate ( 2 );

        // The origin is subtracted in double before the cast to float, so large absolute
        // coordinates are reduced before precision is lost.
        final float x0 = ( float ) ( p0.getX ( ) - ox );
        final float y0 = ( float ) ( p0.getY ( ) - oy );
        final float z0 = ( float ) ( p0.getZ ( ) - oz );
        // Bounds use the same centered values that are written, so the accessor's min and max
        // match the data.
        bs.addXYZ ( x0 , y0 , z0 );
        final float x1 = ( float ) ( p1.getX ( ) - ox );
        final float y1 = ( float ) ( p1.getY ( ) - oy );
        final float z1 = ( float ) ( p1.getZ ( ) - oz );
        bs.addXYZ ( x1 , y1 , z1 );
        final float x2 = ( float ) ( p2.getX ( ) - ox );
        final float y2 = ( float ) ( p2.getY ( ) - oy );
        final float z2 = ( float ) ( p2.getZ ( ) - oz );
        bs.addXYZ ( x2 , y2 , z2 );

        /*Write position*/
        int offset = 9 * sizePos * j;
        writeNumber ( datas , offset + 0 * sizePos , x0 , ctPos );
        writeNumber ( datas , offset + 1 * sizePos , y0 , ctPos );
        writeNumber ( datas , offset + 2 * sizePos , z0 , ctPos );
        writeNumber ( datas , offset + 3 * sizePos , x1 , ctPos );
        writeNumber ( datas , offset + 4 * sizePos , y1 , ctPos );
        writeNumber ( datas , offset + 5 * sizePos , z1 , ctPos );
        writeNumber ( datas , offset + 6 * sizePos , x2 , ctPos );
        writeNumber ( datas , offset + 7 * sizePos , y2 , ctPos );
        writeNumber ( datas , offset + 8 * sizePos , z2 , ctPos );

        /*Write index*/
        if ( index ) {
          // The index block starts after all positions. Indices are simply 3j to 3j+2, since each
          // triangle has its own three vertices.
          offset = nCount + 3 * sizeIndex * j;
          writeInt ( datas , offset + 0 * sizeIndex , 3 * j + 0 , ctIndex );
          writeInt ( datas , offset + 1 * sizeIndex , 3 * j + 1 , ctIndex );
          writeInt ( datas , offset + 2 * sizeIndex , 3 * j + 2 , ctIndex );
        }

        /*Write normals*/
        if ( ops.normalAttribute ) {
          /*Recompute the plane equation from the triangle*/
          final OPlane3D plane = OPlane3D.fromCoordinates ( p0 , p1 , p2 );
          // The normal comes from the uncentered coordinates and is repeated for all three
          // vertices, so each triangle is flat shaded.
          final OPoint3D p = plane.getNormal ( );
          final float nx = ( float ) p.getX ( );
          final float ny = ( float ) p.getY ( );
          final float nz = ( float ) p.getZ ( );
          offset = nCount + iCount + 9 * sizeNrm * j;
          writeNumber ( datas , offset + 0 * sizeNrm , nx , ctNrm );
          writeNumber ( datas , offset + 1 * sizeNrm , ny , ctNrm );
          writeNumber ( datas , offset + 2 * sizeNrm , nz , ctNrm );
          writeNumber ( datas , offset + 3 * sizeNrm , nx , ctNrm );
          writeNumber ( datas , offset + 4 * sizeNrm , ny , ctNrm );
          writeNumber ( datas , offset + 5 * sizeNrm , nz , ctNrm );
          writeNumber ( datas , offset + 6 * sizeNrm , nx , ctNrm );
          writeNumber ( datas , offset + 7 * sizeNrm , ny , ctNrm );
          writeNumber ( datas , offset + 8 * sizeNrm , nz , ctNrm );
        }

        /*Write textures positions*/
        if ( textured ) {
          // These casts throw ClassCastException when the coordinates carry no texture position.
          final TexCoord3d t0 = ( TexCoord3d ) p0;
          final TexCoord3d t1 = ( TexCoord3d ) p1;
          final TexCoord3d t2 = ( TexCoord3d ) p2;
          final float u0 = ( float ) t0.getU ( );
          final float v0 = ( float ) t0.getV ( );
          final float u1 = ( float ) t1.getU ( );
          final float v1 = ( float ) t1.getV ( );
          final float u2 = ( float ) t2.getU ( );
          final float v2 = ( float ) t2.getV ( );
          // The texture block starts after the position, index and normal blocks. Disabled blocks
          // count as 0 bytes.
          offset = nCount + iCount + rCount + 6 * sizeTex * j;
          writeNumber ( datas , offset + 0 * sizeTex , u0 , ctTex );
          writeNumber ( datas , offset + 1 * sizeTex , v0 , ctTex );
          writeNumber ( datas , offset + 2 * sizeTex , u1 , ctTex );
          writeNumber ( datas , offset + 3 * sizeTex , v1 , ctTex );
          writeNumber ( datas , offset + 4 * sizeTex , u2 , ctTex );
          writeNumber ( datas , offset + 5 * sizeTex , v2 , ctTex );
        }
        
      }
      Message.print (
        "GLTFWriter"
      , "Page " + i + " position bounds are " + bs
      );
      /*Write .bin file*/
      String binF = name + "_" + i + ".bin";
      if ( pageN == 1 ) {
        binF = name + ".bin";
      }
      byte[] xxx = datas;
      if ( ops.binZLIB ) {
        binF += ".zlib";
      }
      // Uncompressed size, kept only for the message.
      final int sourceTotal = xxx.length;
      if ( ops.binZLIB ) {
        xxx = Compressions.encodeZLIB ( xxx , 0 , xxx.length , false , true );
      }
      if ( ops.binZLIB ) {
        Message.print(
          "GLTFWriter"
        , "Compressed binary data from size " + sourceTotal + " to " + xxx.length
        );
      }
      // The binary file is written in the same directory as fileTo.
      final String binPathTo = FileSystem.getSiblingFile ( fileTo , binF );
      FileSystem.writeFile ( binPathTo , xxx );
    }

    /*Get the image sizes*/
    final int[] is = new int[pageN];
    final int[] js = new int[pageN];
    if ( texImages != null ) {
      for ( int i = 0 ; i < pageN ; i ++ ) {
        final String texImage = texImages.get ( i );
        final String texImagePath1 = FileSystem.getSiblingFile ( fileTo , texImage );
        // Each image is decoded in full just to obtain its width and height.
        final BufferedImage img = ImageReadManager.readBufferedImage ( texImagePath1 );
        is [ i ] = img.getWidth ( );
        js [ i ] = img.getHeight ( );
        Message.print (
          "GLTFWriter" , "Image " + i + " has pixel size " + is [ i ] + " x " + js [ i ]
        );
      }
    }
    
    // Number of buffer views and accessors per page: positions always, plus one each for indices,
    // normals and texture positions. For example, indices with normals and no texture give 3. The
    // extra .b3dm image view is not counted, which holds because .b3dm allows one page only.
    int bN = 1;
    if ( index ) bN ++;
    if ( ops.normalAttribute ) bN ++;
    if ( textured ) bN ++;
    
    /*Write the .gltf file. It depends on the images*/
    final ArrayList < String > Ls = new ArrayList <> ( 150 );
    // The JSON is built as a list of lines so that appendLast can add commas after the fact.
    Ls.add ( quote ( "{" ) );
    Ls.add ( quote ( "  'asset': {" ) );
    Ls.add ( quote ( "    'generator': 'TorviBex'," ) );
    /*'gltfUpAxis' : 'Z' exports in a geospatial orthogonal base*/
    Ls.add ( quote ( "    'version': '1.0'," ) );
    Ls.add ( quote ( "    'gltfUpAxis': 'Z'" ) );
    Ls.add ( quote ( "  }," ) );
    Ls.add ( quote ( "  'extensionsUsed': [" ) );
    Ls.add ( quote ( "    'KHR_binary_glTF'," ) );
    Ls.add ( quote ( "    'CESIUM_RTC'," ) );
    Ls.add ( quote ( "    'WEB3D_quantized_attributes'" ) );
    Ls.add ( quote ( "  ]," ) );
    Ls.add ( quote ( "  'extensions': {" ) );
    Ls.add ( quote ( "    'CESIUM_RTC': {" ) );
    Ls.add ( quote ( "      'center': [" ) );
    // Records the subtracted origin, which is all zeros when a transform is given.
    Ls.add ( quote ( "        " + ox + "," ) );
    Ls.add ( quote ( "        " + oy + "," ) );
    Ls.add ( quote ( "        " + oz ) );
    Ls.add ( quote ( "      ]" ) );
    Ls.add ( quote ( "    }" ) );
    Ls.add ( quote ( "  }," ) );
    /*One single scene, referencing all nodes*/
    Ls.add ( quote ( "  'scenes': {" ) );
    Ls.add ( quote ( "    'defaultScene': {" ) );
    Ls.add ( quote ( "      'nodes': [" ) );
    // Every node after the first gets a comma on the previous line.
    for ( int i = 0 ; i < pageN ; i ++ ) {
      if ( i > 0 ) appendLast ( Ls , "," );
      Ls.add ( quote ( "        'node_" + i + "'" ) );
    }
    Ls.add ( quote ( "      ]" ) );
    Ls.add ( quote ( "    }" ) );
    Ls.add ( quote ( "  }," ) );
    Ls.add ( quote ( "  'scene': 'defaultScene'," ) );
    /*One node per page*/
    Ls.add ( quote ( "  'nodes': {" ) );
    for ( int i = 0 ; i < pageN ; i ++ ) {
      if ( i > 0 ) appendLast ( Ls , "," );
      Ls.add ( quote ( "    'node_" + i + "': {" ) );
      /*Per node matrix from the geo transform*/
      if ( transform != null ) {
        final StringBuilder matS = new StringBuilder ( );
        // The outer index k is passed as the second argument of getElement, so the first four
        // values are getElement(0..3, 0).
        for ( int k = 0 ; k < 4 ; k ++ ) {
          for ( int l = 0 ; l < 4 ; l ++ ) {
            // A comma goes before every element except the first one, at k = 0 and l = 0.
            if ( k != 0 || l != 0 ) matS.append ( "," );
            final double d = transform.getElement ( l , k );
            matS.append ( d );
          }
        }
        /*Column major used in gltf*/
        Ls.add ( quote (
      "      'matrix' : [ "
    + matS
    + " ],"            ) );
      }

      Ls.add ( quote ( "      'meshes': ['mesh_" + i + "']" ) );
      Ls.add ( quote ( "    }" ) );
    }
    Ls.add ( quote ( "  }," ) );
    /*One .bin buffer per page*/
    Ls.add ( quote ( "  'buffers': {" ) );
    for ( int i = 0 ; i < pageN ; i ++ ) {
      String binF = name + "_" + i + ".bin";
      if ( pageN == 1 ) {
        binF = name + ".bin";
      }
      if ( ops.binZLIB ) {
        binF += ".zlib";
      }
      // The length of the uncompressed page data, even when a .zlib file is written.
      int byteLength = bins.get ( i ).length;
      /*.b3dm format*/
      if ( b3dm ) {
        final String texImagePath1 = FileSystem.getSiblingFile ( fileTo , texImages.get ( i ) );
        byteLength += ( int ) FileSystem.getFileLength ( texImagePath1 );
        binF = null;
      }
      if ( i > 0 ) appendLast ( Ls , "," );
      Ls.add ( quote ( "    'buffer_" + i + "': {" ) );
      if ( binF != null ) {
        Ls.add ( quote ( "      'uri': '" + binF + "'," ) );
      }
      Ls.add ( quote ( "      'byteLength': " + byteLength ) );
      Ls.add ( quote ( "    }" ) );
    }
    Ls.add ( quote ( "  }," ) );
    /*All buffer views*/
    int viewIP = 0;
    Ls.add ( quote ( "  'bufferViews': {" ) );
    for ( int i = 0 ; i < pageN ; i ++ ) {
      /*Get the polygonal paths*/
      final ArrayList < SPart > triangles = trianglePages.get ( i );
      final int n = triangles.size ( );
      // These sizes repeat the computation used when the binary data was written and must stay
      // identical to it, or offsets will point into the wrong block.
      final int nCount = 9 * sizePos * n;
      final int iCount = index ? 3 * sizeIndex * n : 0;
      final int rCount =
      ops.normalAttribute ? 9 * sizeNrm * n : 0;
      final int tCount =
      textured ? 6 * sizeTex * n : 0;
      if ( i > 0 ) appendLast ( Ls , "," );
      /*Buffer view view for position*/
      Ls.add ( quote ( "    'bufferView_" + viewIP + "': {" ) );
      Ls.add ( quote ( "      'buffer': 'buffer_" + i + "'," ) );
      Ls.add ( quote ( "      'byteOffset': 0," ) );
      Ls.add ( quote ( "      'byteLength': " + nCount ) );
      Ls.add ( quote ( "    }" ) ); viewIP ++;
      // Each view's byteOffset is the sum of the enabled blocks before it, in the order positions,
      // indices, normals, texture positions.
      if ( index ) {
        appendLast ( Ls , "," );
        Ls.add ( quote ( "    'bufferView_" + viewIP + "': {" ) );
        Ls.add ( quote ( "      'buffer': 'buffer_" + i + "'," ) );
        Ls.add ( quote ( "      'byteOffset': " + ( nCount ) + "," ) );
        Ls.add ( quote ( "      'byteLength': " + iCount ) );
        Ls.add ( quote ( "    }" ) ); viewIP ++;
      }
      if ( ops.normalAttribute ) {
        appendLast ( Ls , "," );
        Ls.add ( quote ( "    'bufferView_" + viewIP + "': {" ) );
        Ls.add ( quote ( "      'buffer': 'buffer_" + i + "'," ) );
        Ls.add (
          quote ( "      'byteOffset': " + ( nCount + iCount ) + "," )
        );
        Ls.add ( quote ( "      'byteLength': " + rCount ) );
        Ls.add ( quote ( "    }" ) ); viewIP ++;
      }
      if ( textured ) {
        appendLast ( Ls , "," );
        Ls.add ( quote ( "    'bufferView_" + viewIP + "': {" ) );
        Ls.add ( quote ( "      'buffer': 'buffer_" + i + "'," ) );
        Ls.add ( quote (
          "      'byteOffset': " + ( nCount + iCount + rCount ) + ","
        ) );
        Ls.add ( quote ( "      'byteLength': " + tCount ) );
        Ls.add ( quote ( "    }" ) ); viewIP ++;
      }
      /*.b3dm format*/
      if ( b3dm ) {
        final String texImagePath1 = FileSystem.getSiblingFile ( fileTo , texImages.get ( i ) );
        final int byteLength =
          ( int ) FileSystem.getFileLength (
        texImagePath1
          );
        appendLast ( Ls , "," );
        Ls.add ( quote ( "    'bufferView_" + viewIP + "': {" ) );
        Ls.add ( quote ( "      'buffer': 'buffer_" + i + "'," ) );
        Ls.add (
          quote ( "      'byteOffset': " + ( nCount + iCount + rCount + tCount ) + "," )
        );
        /*.b3dm format binary embedding*/
        Ls.add ( quote ( "      'byteLength': " + byteLength ) );
        Ls.add ( quote ( "    }" ) ); viewIP ++;
      }
    }
    Ls.add ( quote ( "  }," ) );
    /*All views accessors*/
    int accIP = 0;
    int viewAP = 0;
    Ls.add ( quote ( "  'accessors': {" ) );
    for ( int i = 0 ; i < pageN ; i ++ ) {
      /*Position bounds of the page*/
      final SpatialBounds bs = positionBounds.get ( i );
      final ArrayList < SPart > triangles = trianglePages.get ( i );
      final int n = 3 * triangles.size ( );
      // View ids inside the page group. For example, with indices, normals and texture all on,
      // positions use viewAP, indices viewAP + 1, normals viewAP + 2 and texture positions viewAP
      // + 3.
      int vI = viewAP;
      int rI = viewAP + 1;
      int tI = viewAP + 1;
      if ( index ) {
        rI ++;
        tI ++;
      }
      if ( ops.normalAttribute ) {
        tI ++;
      }
      if ( i > 0 ) appendLast ( Ls , "," );
      /*First accessor*/
      Ls.add ( quote ( "    'accessor_" + accIP + "': {" ) );
      accIP ++;
      Ls.add ( quote ( "      'bufferView': 'bufferView_" + vI + "'," ) );
      Ls.add ( quote ( "      'byteOffset': 0," ) );
      Ls.add ( quote ( "      'componentType': " + ctPos + "," ) );
      // The count is in vertices, 3 per triangle, for every accessor of the page.
      Ls.add ( quote ( "      'count': " + n + "," ) );
      Ls.add ( quote ( "      'type': 'VEC3'," ) );
      Ls.add ( quote ( "      'max': [" ) );
      Ls.add ( quote ( "        " + bs.getMaxX ( ) + "," ) );
      Ls.add ( quote ( "        " + bs.getMaxY ( ) + "," ) );
      Ls.add ( quote ( "        " + bs.getMaxZ ( ) ) );
      Ls.add ( quote ( "      ]," ) );
      Ls.add ( quote ( "      'min': [" ) );
      Ls.add ( quote ( "        " + bs.getMinX ( ) + "," ) );
      Ls.add ( quote ( "        " + bs.getMinY ( ) + "," ) );
      Ls.add ( quote ( "        " + bs.getMinZ ( ) ) );
      Ls.add ( quote ( "      ]" ) );
      Ls.add ( quote ( "    }" ) );
      if ( index ) {
        appendLast ( Ls , "," );
        Ls.add ( quote ( "    'accessor_" + accIP + "': {" ) );
        accIP ++;
        Ls.add (
          quote ( "      'bufferView': 'bufferView_" + ( viewAP + 1 ) + "'," )
        );
        Ls.add ( quote ( "      'byteOffset': 0," ) );
        Ls.add ( quote (
          "      'componentType': " + ctIndex + ","
        ) );
        Ls.add ( quote ( "      'count': " + n + "," ) );
        Ls.add ( quote ( "      'type': 'SCALAR'" ) );
        Ls.add ( quote ( "    }" ) );
      }
      if ( ops.normalAttribute ) {
        appendLast ( Ls , "," );
        Ls.add ( quote ( "    'accessor_" + accIP + "': {" ) );
        accIP ++;
        Ls.add (
          quote ( "      'bufferView': 'bufferView_" + rI + "'," )
        );
        Ls.add ( quote ( "      'byteOffset': 0," ) );
        Ls.add ( quote ( "      'componentType': " + ctNrm + "," ) );
        Ls.add ( quote ( "      'count': " + n + "," ) );
        Ls.add ( quote ( "      'type': 'VEC3'" ) );
        Ls.add ( quote ( "    }" ) );
      }
      if ( textured ) {
        appendLast ( Ls , "," );
        Ls.add ( quote ( "    'accessor_" + accIP + "': {" ) );
        accIP ++;
        Ls.add (
          quote ( "      'bufferView': 'bufferView_" + tI + "'," )
        );
        Ls.add ( quote ( "      'byteOffset': 0," ) );
        Ls.add ( quote ( "      'componentType': " + ctTex + "," ) );
        Ls.add ( quote ( "      'count': " + n + "," ) );
        Ls.add ( quote ( "      'type': 'VEC2'" ) );
        Ls.add ( quote ( "    }" ) );
      }

      // Moves to the next page's group, which starts bN views later.
      viewAP += bN;
    }
    Ls.add ( quote ( "  }," ) );
    /*One mesh per page*/
    Ls.add ( quote ( "  'meshes': {" ) );
    for ( int i = 0 ; i < pageN ; i ++ ) {
      // Accessor ids are rebuilt as bN * i plus a position within the group, matching the order in
      // which accIP numbered them.
      int accI = 0;
      if ( i > 0 ) appendLast ( Ls , "," );
      Ls.add ( quote ( "    'mesh_" + i + "': {" ) );
      Ls.add ( quote ( "      'primitives': [" ) );
      Ls.add ( quote ( "        {" ) );
      Ls.add ( quote ( "          'attributes': {" ) );
      Ls.add ( quote (
        "            'POSITION': 'accessor_" + ( bN * i + accI ) + "'"
      ) );
      accI ++;
      // With indices, the index accessor takes slot 1 and the later attributes move up by one.
      // Without them, iBI is never used. For example, with indices and normals, POSITION is slot
      // 0, indices slot 1 and NORMAL slot 2.
      final int iBI = index ? accI ++ : accI;
      if ( ops.normalAttribute ) {
        appendLast ( Ls , "," );
        Ls.add ( quote (
          "            'NORMAL': 'accessor_" + ( bN * i + accI ) + "'"
        ) );
        accI ++;
      }
      if ( textured ) {
        appendLast ( Ls , "," );
        Ls.add ( quote (
          "            'TEXCOORD_0': 'accessor_" + ( bN * i + accI ) + "'"
        ) );
        accI ++;
      }
      Ls.add ( quote ( "          }," ) );
      if ( index ) {
        Ls.add ( quote (
          "          'indices': 'accessor_" + ( bN * i + iBI ) + "',"
        ) );
      }
      Ls.add ( quote ( "          'material': 'material_" + i + "'," ) );
      // Mode 4 is the glTF code for a list of separate triangles, which matches the three vertices
      // written per triangle.
      Ls.add ( quote ( "          'mode': 4" ) );
      Ls.add ( quote ( "        }" ) );
      Ls.add ( quote ( "      ]" ) );
      Ls.add ( quote ( "    }" ) );
    }
    Ls.add ( quote ( "  }," ) );
    /*One material per page*/
    Ls.add ( quote ( "  'materials': {" ) );
    for ( int i = 0 ; i < pageN ; i ++ ) {
      if ( i > 0 ) appendLast ( Ls , "," );
      Ls.add ( quote ( "    'material_" + i + "': {" ) );
      Ls.add ( quote ( "      'values': {" ) );

      // A material only refers to its page texture. No color value is written, and the options'
      // baseColor is never read.
      if ( textured ) {
        Ls.add (
          quote ( "        'tex' : 'texture_" + i + "'" )
        );
      }
      Ls.add ( quote ( "      }" ) );
      Ls.add ( quote ( "    }" ) );
    }

    // Closed without a comma, because the comma is added only when a textures section follows.
    Ls.add ( quote ( "  }" ) );

    /*One texture per page*/
    if ( textured ) {
      appendLast ( Ls , "," );
      Ls.add ( quote ( "  'textures': {" ) );
      for ( int i = 0 ; i < pageN ; i ++ ) {
        if ( i > 0 ) appendLast ( Ls , "," );
        Ls.add ( quote ( "    'texture_" + i + "': {" ) );
        final int Q = 0x1907;
        /*GL_RGB*/
        Ls.add ( quote ( "      'format': " + Q + "," ) );
        Ls.add ( quote ( "      'internalFormat': " + Q + "," ) );
        Ls.add ( quote ( "      'source': 'image_" + i + "'" ) );
        Ls.add ( quote ( "    }" ) );
      }
      Ls.add ( quote ( "  }," ) );

      /*One image per page*/
      Ls.add ( quote ( "  'images': {" ) );
      for ( int i = 0 ; i < pageN ; i ++ ) {
        if ( i > 0 ) appendLast ( Ls , "," );
        Ls.add ( quote ( "    'image_" + i + "': {" ) );
        // A plain glTF refers to the image by its file name, while a .b3dm refers to the last
        // buffer view created. With its single page, that last view is the JPEG view.
        if ( ! b3dm ) {
          Ls.add ( quote ( "      'uri': '" + texImages.get ( i ) + "'" ) );
        }
        else {
          /*.b3dm format*/
          Ls.add ( quote ( "      'extensions': {" ) );
          Ls.add ( quote ( "        'KHR_binary_glTF': {" ) );
          Ls.add ( quote ( "          'bufferView': 'bufferView_" + ( viewIP - 1 ) + "'," ) );
          Ls.add ( quote ( "          'mimeType': 'image/jpeg'," ) );
          Ls.add ( quote ( "          'width': " + is [ i ] ) + "," );
          Ls.add ( quote ( "          'height': " + js [ i ] ) );
          Ls.add ( quote ( "        }" ) );
          Ls.add ( quote ( "      }" ) );
        }
        Ls.add ( quote ( "    }" ) );
      }
      Ls.add ( quote ( "  }" ) );
    }

    Ls.add ( quote ( "}" ) );
    
    final boolean convert = b3dm;
    /*JSON file used for .b3dm format*/
    if ( convert ) {
      // Trims each line and joins them into one line. Spaces inside a line stay, and only leading
      // and trailing whitespace is removed.
      final StringBuffer SB = new StringBuffer ( );
      for ( final String L : Ls ) {
        SB.append ( L.trim ( ) );
      }
      Ls.clear ( );
      Ls.add ( SB.toString ( ) );
    }
    
    String jsonT = fileTo;
    if ( convert ) {
      // For .b3dm, the JSON is written to a sibling .json file and read back as bytes, so its
      // length is the encoded byte length.
      jsonT = FileSystem.replaceExtension ( fileTo , ".json" );
    }
    FileSystem.writeWholeTextFile ( jsonT , Ls );
    
    if ( convert ) {
      final byte[] json = FileSystem.readFile ( jsonT );
      /*Must be multiple of 4*/
      final int jsonPad = 4 * Numbers.countGroupsInt ( json.length , 4 ) - json.length;
      final String binP =
      FileSystem.getSiblingFile ( fileTo , name + ".bin" );
      final byte[] bin = FileSystem.readFile ( binP );
      final String binJP =
      FileSystem.getSiblingFile ( fileTo , texImages.get ( 0 ) );
      final byte[] binJ = FileSystem.readFile ( binJP );

      // The binary part is the page data followed by the JPEG bytes, matching the offsets of the
      // buffer views.
      final byte[] bin0 = new byte[bin.length + binJ.length];
      System.arraycopy ( bin , 0 , bin0 , 0 , bin.length );
      System.arraycopy ( binJ , 0 , bin0 , bin.length , binJ.length );

      /*Must be multiple of 4*/
      final int binPad = 4 * Numbers.countGroupsInt ( bin0.length , 4 ) - bin0.length;
      // A 20-byte header, then the padded JSON, then the padded binary data.
      final byte[] glb =
        new byte[
          20
      +       + json.length + jsonPad
          +            bin0.length + binPad
      ];
      /*glTF*/
      EndianWriter.LITTLE.writeBufferInt ( glb , 0 , 0x46546C67 );
      // The header words hold the constant, version 1, the total length, the padded JSON length
      // and 0.
      EndianWriter.LITTLE.writeBufferInt ( glb , 4 , 1 );
      EndianWriter.LITTLE.writeBufferInt ( glb , 8 , glb.length );
      EndianWriter.LITTLE.writeBufferInt ( glb , 12 , json.length + jsonPad );
      EndianWriter.LITTLE.writeBufferInt ( glb , 16 , 0 );
      System.arraycopy ( json , 0 , glb , 20 , json.length );
      /*Padding of space*/
      for ( int i = 0 ; i < jsonPad ; i ++ ) {
        // The JSON is padded with spaces, so it still parses after padding.
        EndianWriter.LITTLE.writeBufferByte ( glb , 20 + json.length + i , ' ' );
      }
      int offsetGLB = 20 + json.length + jsonPad;
      System.arraycopy ( bin0 , 0 , glb , offsetGLB , bin0.length );
      /*Padding of NULL*/
      for ( int i = 0 ; i < binPad ; i ++ ) {
        EndianWriter.LITTLE.writeBufferByte ( glb , offsetGLB + bin0.length + i , 0 );
      }

      // After quote, this is the JSON text {"BATCH_LENGTH":0}.
      final String batchTable =
        quote ( "{'BATCH_LENGTH':0}" )
      ;
      /*Must be multiple of 4*/
      final int batchPad =
        4 * Numbers.countGroupsInt ( batchTable.length ( ) , 4 ) - batchTable.length ( )
      ;
      final byte[] batchTable0 =
        new byte[ batchTable.length ( ) + batchPad ];
      /*ASCII stream*/
      for ( int i = 0 ; i < batchTable.length ( ) ; i ++ ) {
        // Each character is written as one byte, which fits only because the text is ASCII.
        EndianWriter.LITTLE.writeBufferByte ( batchTable0 , i , batchTable.charAt ( i ) );
      }
      /*Padding of space*/
      for ( int i = 0 ; i < batchPad ; i ++ ) {
        EndianWriter.LITTLE.writeBufferByte ( batchTable0 , batchTable.length ( ) + i , 0x20 );
      }

      /*Must be multiple of 8*/
      final int glbPad = 8 * Numbers.countGroupsInt ( 28 + batchTable0.length + glb.length , 8 );
      final byte[] tile = new byte[glbPad];
      /*.b3dm format*/
      EndianWriter.LITTLE.writeBufferInt ( tile , 0 , 0x6D643362 );
      EndianWriter.LITTLE.writeBufferInt ( tile , 4 , 1 );
      EndianWriter.LITTLE.writeBufferInt ( tile , 8 , tile.length );
      EndianWriter.LITTLE.writeBufferInt ( tile , 12 , batchTable0.length );
      EndianWriter.LITTLE.writeBufferInt ( tile , 16 , 0 );
      EndianWriter.LITTLE.writeBufferInt ( tile , 20 , 0 );
      EndianWriter.LITTLE.writeBufferInt ( tile , 24 , 0 );
      // The batch table follows the 28-byte header, and the glb data follows the batch table.
      System.arraycopy ( batchTable0 , 0 , tile , 28 , batchTable0.length );
      System.arraycopy ( glb , 0 , tile , 28 + batchTable0.length , glb.length );

      // After the tile is written, the temporary .json, name.bin and the embedded image file are
      // all deleted.
      FileSystem.writeFile ( fileTo , tile );
      FileSystem.deleteFile ( jsonT );
      FileSystem.deleteFile ( binP );
      FileSystem.deleteFile ( binJP );
    }
  }
  
  
  /**
   * Write a glTF/.b3dm file, from a list of paths for any number of pages.
   * 
   * @param fileTo
   * @param texImages
   * @param pages
   * @param exteriorCCW If true, mesh is written with counter-clockwise orientation. Otherwise
   *  clockwise orientation is used.
   * @param normalAttribute If true, the normal attribute is written.
   * @param baseColor The basic color
   * @param binZLIB If true, ZLIB compression is used on the .bin file.
   * @throws Exception If an I/O exception occurs while writing the file.
   * @see #writeFile(String,ArrayList,ArrayList,GLTFWriteOptions)
   */
  public static void writeFile (
    final String fileTo
  , final ArrayList < String > texImages
  , final ArrayList < ArrayList < SPath > > pages
  , final boolean exteriorCCW
  , final boolean normalAttribute
  , final Color baseColor
  , final boolean binZLIB
  ) throws Exception {
    // Only these four options are set, and the rest keep whatever the GLTFWriteOptions constructor
    // gives them.
    final GLTFWriteOptions ioO = new GLTFWriteOptions ( );
    ioO.exteriorCCW = exteriorCCW;
    ioO.normalAttribute = normalAttribute;
    ioO.baseColor = baseColor;
    ioO.binZLIB = binZLIB;
    writeFile (
      fileTo , texImages , pages
    , ioO
    );
  }
  /**
   * Delegates with Color.GRAY as base color, which the main writer never reads.
   */
  public static void writeFileColorTextures (
    final String fileTo
  , final ArrayList < String > texImages
  , final ArrayList < ArrayList < SPath > > pages
  , final boolean exteriorCCW
  , final boolean normalAttribute
  , final boolean binZLIB
  ) throws Exception {
    writeFile (
      fileTo , texImages , pages
    , exteriorCCW , normalAttribute
    , Color.GRAY
    , binZLIB
    );
  }

  /**
   * Constructor.
   */
  private GLTFWriter ( ) {
    
  }
  
}
