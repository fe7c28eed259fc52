/*
 * Single-page cache filled by PagedDataFile.readPage; valid false marks a page absent from the
 * mask.
 */
package com.torvibex.orbitx.pointcloud.format.opc.util;

import com.torvibex.tool.Numbers;

public final class PagedDataFileCachedPage {

  
  int pageIndex = -1;
  long pageOffset = Numbers.intToLong(-1);
  byte[] pageData = null;
  boolean valid = false;
  
  PagedDataFileCachedPage() {
  }
  
}
