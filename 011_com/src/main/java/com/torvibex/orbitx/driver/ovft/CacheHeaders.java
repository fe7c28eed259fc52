package com.torvibex.orbitx.driver.ovft;

import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.orbitx.driver.ovf.OVFHeader2;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

/**
 * Least-recently-used cache of file headers, looked up by file name. The most recently used header
 * is at the end of the list and the oldest at index 0.
 */
final class CacheHeaders
{


  private ArrayList<OVFHeader2> headers; //le tableau des headers du cache
  private int maxSize;
  private int requests;
  private int hits;

  CacheHeaders() {
    maxSize = Numbers.getInteger(Settings.get("ovft.headercache.size"), 50);
    // One spare slot, because the list holds maxSize+1 entries for a moment before it is trimmed.
    headers = new ArrayList<OVFHeader2>(maxSize+1);
  }

  /**
   * Cette méthode efface tout le cache de headers
   */
  final void clear2() {
    synchronized (headers) {
      headers.clear();
    }
  }

  /**
   * Cette méthode retourne l'index dans le cache des headers du fichier spécifié. Si ce header n'a pas été
   * trouvé, la valeur -1 est retournée.
   */
  private int indexOfFile(String fileName) {
    int size = headers.size();
    for (int i=size-1; i>=0; i--) {
      OVFHeader2 header = headers.get(i);
      if (header.getFileName().equals(fileName)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Cette méthode retourne le header du fichier spécifié, en essayant d'abord de le retrouver dans
   * le cache, sinon ce header est lue depuis le fichier OVFT.
   */
  final OVFHeader2 getHeader(String fileName) throws Exception {

    synchronized (headers) {
      requests++;
      int index = indexOfFile(fileName);
      if (index >= 0) {
        hits++;
        OVFHeader2 header = headers.get(index);
        // Moving the hit to the end marks it most recently used, so trimming from the front drops
        // the oldest.
        headers.remove(index);
        headers.add(header);
        return header;
      }
    }

    //le header de ce fichier n'est pas en cache, on va le lire !
    OVFHeader2 header = OVFFile.readHeader(fileName);
    if (header==null) {
      return null;
    }

    //on met en cache le nouveau header lu, si ça n'a pas déjà été fait avant
    synchronized (headers) {
      // Another thread may have cached this file meanwhile, and checking again keeps the list free
      // of duplicates.
      if (indexOfFile(fileName) < 0) {
        headers.add(header);
        int excess = headers.size() - maxSize;
        if (excess > 0) {
          headers.subList(0, excess).clear();
        }
      }
    }

    return header;
  }

}
