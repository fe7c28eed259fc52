/*
 * Records the distinct voxel cells hit inside one tile as packed X,Y,Z byte triples, which
 * TileSizeEstimate counts at full and coarser scales. Lookup is a linear scan, and storage doubles
 * when full.
 */
package com.torvibex.orbitx.pointcloud.format.opc.util;

class TileVoxels {

  
  // Encode the 3 bytes of X,Y,Z for each voxel in the tile
  private byte[] voxelBytes;
  private int voxelCount;
  
  TileVoxels() {
    // Allocate the initial voxels
    voxelBytes = new byte[3];
    voxelCount = 0;
  }

  final void release() {
    voxelBytes = null;
  }

  final int getCount() {
    return voxelCount;
  }
  
  final int getCapacity() {
    return voxelBytes.length;
  }
  
  /**
   * Returns false for a repeated cell and true when a new triple is appended.
   */
  final boolean addVoxel(int vX, int vY, int vZ) {
    // Have we already got this set of coordinates ?
    int index = 0;
    boolean found = false;
    for (int i = 0; i < voxelCount; i++) {
      byte x = voxelBytes[index++];
      byte y = voxelBytes[index++];
      byte z = voxelBytes[index++];
      // Stored bytes are signed, so this match only works for coordinates 0..127; callers pass
      // 0..63.
      if (x == vX && y == vY && z == vZ) {
        // Yes
        found = true;
        break;
      }
    }
    if (found) return false;
    // Capacity runs 3, 6, 12, 24, always a multiple of 3, so this equality exactly detects a full
    // array.
    if (3 * voxelCount == voxelBytes.length) {
      // Resize
      byte[] newBytes = voxelBytes;
      voxelBytes = new byte[newBytes.length << 1];
      for (int i = 0; i < newBytes.length; i++) {
        voxelBytes[i] = newBytes[i];
      }
    }
    index = 3 * voxelCount;
    voxelBytes[index++] = (byte)vX;
    voxelBytes[index++] = (byte)vY;
    voxelBytes[index++] = (byte)vZ;
    voxelCount++;
    return true;
  }
  
  /**
   * Counts the distinct cells left after integer division by scale; with scale 2, cells 4 and 5
   * both become 2 and count once.
   */
  final int countVoxelsAtScale(int scale) {
    if (scale == 1) return voxelCount;
    // Build a decimated set of voxels
    TileVoxels decimatedVoxels = new TileVoxels();
    int index = 0;
    for (int i = 0; i < voxelCount; i++) {
      int x = voxelBytes[index++];
      int y = voxelBytes[index++];
      int z = voxelBytes[index++];
      decimatedVoxels.addVoxel(x / scale, y / scale, z / scale);
    }
    return decimatedVoxels.voxelCount;
  }
  
}
