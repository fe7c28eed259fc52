package com.torvibex.orbitx.pointcloud.format.opc.util;

import com.torvibex.tool.Bits;
import com.torvibex.tool.Numbers;

import java.util.Arrays;

/**
 * Reads fixed-size pages from one region of a file. With a page mask loaded, only the used pages
 * are stored, packed in ascending page-number order.
 */
public final class PagedDataFile {

  
  private FileAccess fileAccess;
  private long offset;
  private long size;
  private int pageSize;
  private int[] usedPages;
  
  public PagedDataFile(FileAccess fileAccess, long offset, long size, int pageSize) {
    this.fileAccess = fileAccess;
    this.offset = offset;
    this.size = size;
    this.pageSize = pageSize;
  }
  
  public static PagedDataFile createFromPart(ContainerFilePart part, int pageSize) {
    return new PagedDataFile(part.getFileAccess(), part.getOffset(), part.getSize(), pageSize);
  }
  
  /**
   * size is the mask length in bytes, with one bit per page. Throws if the set bits disagree with
   * pageUsedCount.
   */
  public final void readPageMask(FileAccess fileAccess, long offset, long size, int pageCount, int pageUsedCount) throws Exception {
    // Read the page mask
    byte[] pageMask = Numbers.allocateByteArray(Numbers.longToInt(size));
    fileAccess.read(offset, pageMask, 0, pageMask.length);
    int usedCount = Bits.countBits(pageMask, 0, pageMask.length);
    if (usedCount != pageUsedCount) {
      throw new RuntimeException("PagedDataFile : Expected " + pageUsedCount + " used pages, not " + usedCount);
    }
    // Enter all used pages
    this.usedPages = new int[pageUsedCount];
    int count = 0;
    int pageNumber;
    // Filling in page order keeps usedPages sorted, which the binary search in readPage relies on.
    // Set bits at or beyond pageCount are not entered, so the check below catches them.
    for (pageNumber = 0; pageNumber < pageCount; pageNumber++) {
      if (Bits.getBit(pageMask, pageNumber) != 0) {
        // A used page
        this.usedPages[count++] = pageNumber;
      } 
    }
    if (count != pageUsedCount) {
      // The file does not contain what it was supposed to contain
      throw new RuntimeException("PagedDataFile : Expected " + pageUsedCount + " pages but found " + count + " pages in bitmap");
    }
    
  }

  public final void readPageMaskFromPart(ContainerFilePart part, int pageCount, int pageUsedCount) throws Exception {
    readPageMask(part.getFileAccess(), part.getOffset(), part.getSize(), pageCount, pageUsedCount);
  }

  public static PagedDataFileCachedPage createCachedPage() {
    return new PagedDataFileCachedPage();
  }
  
  /**
   * The cached page's buffer is reused, so a returned array is overwritten by the next read
   * through the same cachedPage. An empty page returns null and is cached as invalid, so repeated
   * lookups skip the search.
   */
  public final byte[] readPage(int pageIndex, long pageNumber, PagedDataFileCachedPage cachedPage) throws Exception {
    // Is the requested page in the cache ?
    if (Numbers.compareLong(pageNumber, cachedPage.pageOffset) == 0 && pageIndex == cachedPage.pageIndex) {
      // Return the page if it is valid and otherwise null
      return cachedPage.valid ? cachedPage.pageData : null;
    }
    // With a page mask, only the used pages are stored, so map the page number
    // to its position in the list of used pages
    long actualPage = pageNumber;
    if (usedPages != null) {
      // The search position is the stored slot. With used pages {2, 5, 9}, page 5 maps to slot 1
      // and page 4 gives a negative result.
      actualPage = Numbers.intToLong(Arrays.binarySearch(usedPages, Numbers.longToInt(pageNumber)));
      if (Numbers.compareLong(actualPage, 0) < 0) {
        // This page is not in the used pages : it is empty !
        cachedPage.pageIndex = pageIndex;
        cachedPage.pageOffset = pageNumber;
        cachedPage.valid = false;
        return null;
      }
    }
    // Allocate the page data if required
    cachedPage.pageIndex = pageIndex;
    cachedPage.pageOffset = pageNumber;
    if (cachedPage.pageData == null) cachedPage.pageData = Numbers.allocateByteArray(pageSize);
    // Read the page
    long pagePos = Numbers.addLong(offset, Numbers.mulLongInt(actualPage, pageSize));
    fileAccess.read(pagePos, cachedPage.pageData, 0, pageSize);
    cachedPage.valid = true;
    return cachedPage.pageData;
  }
  
}
