package com.torvibex.orbitx.driver.ovft;

import com.torvibex.tool.Streams;
import com.torvibex.tool.io.FileSystem;

import java.io.InputStream;

/**
 * Cet itérateur parcourt les clés d'un fichier d'index, ligne par ligne.
 */
final class IndexIterator
{


  private IndexReader reader; //l'index concerné
  private int total; //le nombre d'éléments total du stream
  private int position; //la position de l'iterateur dans le stream
  private InputStream stream; //le flux où les données vont venir

  private byte[] buffer; //le buffer de lecture
  private int bufferLength; //la longueur du buffer après lecture
  private int bufferPos; //la position de lecture dans le buffer

  /**
   * Skips the bytes before the first offset so that the first next() starts on the first key line.
   */
  IndexIterator(IndexReader index) throws Exception {
    this.reader = index;
    this.total = index.getLineCount();
    this.stream = FileSystem.openInputStream(this.reader.getPath());
    Streams.skipFully(stream, this.reader.getFirstOffset());
    this.buffer = new byte[4096];
  }

  final boolean hasNext() {
    // Ends after the line count given by the index, not at the end of the stream.
    if (position<total) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Reads one '\n'-terminated line, possibly across several 4096-byte fills, into the reader's
   * shared buffer. Each call overwrites the reader's state, so getTiles refers to the latest key
   * only. A last line without '\n' throws.
   */
  final String next() throws Exception {
    reader.resetBuffer();
    while (true) {

      //remplissage du buffer si nécessaire
      if (bufferPos>=bufferLength) {
        int len = stream.read(buffer, 0, buffer.length);
        if (len<=0) {
          throw new RuntimeException("IndexIterator : Cannot read anymore from index file '"+reader.getPath()+"'");
        }
        bufferLength = len;
        bufferPos = 0;
      }

      int b = bufferPos;
      while (b<bufferLength) {
        int car = 0xff & (int)buffer[b];
        if (car=='\n') {
          break; //on a trouvé le caractère fin de ligne
        }
        b++;
      }

      //si le caractère de fin de ligne a été trouvé
      boolean endLine = b<bufferLength;
      reader.appendBytes(buffer, bufferPos, b-bufferPos);
      bufferPos = b;
      if (endLine) {
        bufferPos++; //on passe le caractère de fin de ligne
        break;
      }
    }

    position++;
    return reader.readKey();
  }

  /**
   * Rend la liste des tiles qui utilisent la clé courante.
   */
  final TileIndex[] getTiles() {
    return reader.readTileIndexes();
  }

  /**
   * Ferme le flux de lecture de l'index.
   */
  final void close() throws Exception {
    stream.close();
    stream = null;
  }

}
