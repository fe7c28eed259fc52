/*
 * Reads the fixed 84-byte start of a binary STL file once: the first 80 bytes are kept as a
 * preamble, and the little-endian int at offset 80 gives the triangle count.
 */
package com.torvibex.orbitx.driver.stl;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.stream.EndianReader;

final class STLHeader {

  private String path;
  private byte[] preamble;
  private int triangleCount;

  STLHeader(String _path) throws Exception {
    path = _path;
    byte[] startData = FileSystem.readFilePart(path, 0L, 84);
    FileSystem.releaseFile(path);
    preamble = new byte[80];
    System.arraycopy(startData, 0, preamble, 0, 80);
    triangleCount = EndianReader.LITTLE.readBufferInt(startData, 80);
  }

  final String getPath() {
    return path;
  }

  final int getTriangleCount() {
    return triangleCount;
  }
}
