package com.torvibex.tool;

import com.torvibex.tool.io.TrackedRandomAccessFile;
import com.torvibex.tool.message.Message;

import java.io.BufferedReader;
import java.io.DataInput;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Tool methods to use streams.
 */
public final class Streams {

  // ---------------------------------------------------------------------------
  // ---                                                                     ---
  // ---                    R E A D I N G                                    ---
  // ---                                                                     ---
  // ---------------------------------------------------------------------------

  /**
   * Reads the buffer from the data input stream.
   * As the buffer is supposed to be successfully filled,
   * any end-of-stream is considered to be an error.
   * @param in Stream to read.
   * @param buffer Buffer to fill.
   * @exception EOFException The end-of-stream has been reached prematurely;
   *                         it was expected to be read more.
   * @exception IOException Some error occured during reading on the stream;
   *                        generic I/O error.
   */
  static public void readFully(InputStream in, byte[] buffer) throws IOException {
    readFully( in, buffer, 0, buffer.length );
  }

  /**
   * Reads the requested number of bytes from the given stream.
   * @param in Stream to read.
   * @param buffer Output buffer where to write the bytes.
   * @param offset Offset in the buffer to start at.
   * @param nbBytes Number of bytes to read.
   * @exception EOFException Exception raised if there is no more bytes to read.
   * @exception IOException Some error occured during reading on the stream;
   *                        generic I/O error.
   */
  static public void readFully(
         InputStream in, byte[] buffer, int offset, int nbBytes )
         throws IOException {
    // A negative count is rejected before any read, while a count of zero returns at once without
    // touching the stream.
    if (nbBytes<0) throw new IllegalArgumentException("Streams : Cannot read "+nbBytes+" bytes from a stream");
    int remaining = nbBytes;         // Number of bytes remaining to read
    int exit      = 0;               // Number of bytes read just now
    // A single read may return fewer bytes than asked for, so the loop keeps moving the offset
    // until the whole count has arrived.
    while (remaining>0) {
      exit = in.read( buffer, offset, remaining );
      // read returns -1 at end of stream and never returns 0 while remaining is positive, so any
      // non-positive result means the stream ended before the buffer was filled.
      if (exit<=0) throw new EOFException( "Streams : End-of-stream while expecting "+remaining+" bytes" );
      offset += exit;
      remaining -= exit;
    } // end-of-while
  }

  /**
   * Reads the buffer from the data input stream.
   * As the buffer is supposed to be successfully filled,
   * any end-of-stream is considered to be an error.
   * @param in Stream to read.
   * @param buffer Buffer to fill.
   * @exception EOFException The end-of-stream has been reached prematurely;
   *                         it was expected to be read more.
   * @exception IOException Some error occured during reading on the stream;
   *                        generic I/O error.
   */
  static public void readFully(DataInput in, byte[] buffer) throws IOException {
    readFully( in, buffer, 0, buffer.length );
  }

  /**
   * Reads the requested number of bytes from the given stream, filling
   * an output buffer.
   * @param in Stream to read.
   * @param buffer Output buffer where to write the bytes.
   * @param offset Offset in the buffer to start at.
   * @param nbBytes Number of bytes to read.
   * @exception EOFException Exception raised if there is no more bytes to read.
   * @exception IOException Some error occured during reading on the stream;
   *                        generic I/O error.
   */
  static public void readFully(
         DataInput in, byte[] buffer, int offset, int nbBytes )
         throws IOException {
    // DataInput.readFully already loops until the range is filled and throws EOFException at end
    // of input, so no loop is needed here.
    in.readFully( buffer, offset, nbBytes );
  }

  /**
   * Reads the buffer from the data input stream.
   * As the buffer is supposed to be successfully filled,
   * any end-of-stream is considered to be an error.
   * @param in Stream to read.
   * @param buffer Buffer to fill.
   * @exception EOFException The end-of-stream has been reached prematurely;
   *                         it was expected to be read more.
   * @exception IOException Some error occured during reading on the stream;
   *                        generic I/O error.
   */
  static public void readFully(TrackedRandomAccessFile in, byte[] buffer) throws IOException {
    readFully( in, buffer, 0, buffer.length );
  }

  /**
   * Reads the requested number of bytes from the given stream, filling
   * an output buffer.
   * @param in Stream to read.
   * @param buffer Output buffer where to write the bytes.
   * @param offset Offset in the buffer to start at.
   * @param nbBytes Number of bytes to read.
   * @exception EOFException Exception raised if there is no more bytes to read.
   * @exception IOException Some error occured during reading on the stream;
   *                        generic I/O error.
   */
  static public void readFully(
         TrackedRandomAccessFile in, byte[] buffer, int offset, int nbBytes )
         throws IOException {
    in.readFully( buffer, offset, nbBytes );
  }

  /**
   * Skips an exact amount of bytes in the given data stream.
   * @param in Stream to search.
   * @param nbToSkip Number of bytes to ignore.
   * @throw EOFException The end-of-stream has been reached before skipping
   *                     the expected amount of bytes.
   * @throw IOException Some I/O error occured.
   */
  static public void skipFully(InputStream in, long nbToSkip) throws IOException {
    long remaining = nbToSkip;           // Bytes left to skip
    long skipped   = 0;                  // Number of bytes skipped just now
    // A count of zero or less returns silently without skipping anything.
    while (remaining>0) {
      skipped = in.skip( remaining );
      // skip may return 0 even when the stream has not ended. A zero is treated as end-of-stream
      // so the loop cannot spin forever.
      if (skipped<=0) throw new EOFException( "Streams : Unable to skip "+nbToSkip+" bytes in stream" );
      remaining -= skipped;
    } // end-of-while
  }

  /**
   * Skips an exact amount of bytes in the given data input.
   * @param in Stream to search.
   * @param nbToSkip Number of bytes to ignore.
   * @throw EOFException The end-of-stream has been reached before skipping
   *                     the expected amount of bytes.
   * @throw IOException Some I/O error occured.
   */
  static public void skipFully(DataInput in, int nbToSkip) throws IOException {
    int remaining = nbToSkip;           // Bytes left to skip
    int skipped   = 0;                  // Number of bytes skipped just now
    while (remaining>0) {
      // skipBytes may skip fewer bytes than requested and signals end of input by returning 0
      // rather than throwing. That is why a short result is retried and a zero result becomes an
      // EOFException.
      skipped = in.skipBytes( remaining );
      if (skipped<=0) throw new EOFException( "Streams : Unable to skip "+nbToSkip+" bytes in data input" );
      remaining -= skipped;
    } // end-of-while
  }

  /**
   * Skips an exact amount of bytes in the given file.
   * @param in File to search.
   * @param nbToSkip Number of bytes to ignore.
   * @throw EOFException The end-of-file has been reached before skipping
   *                     the expected amount of bytes.
   * @throw IOException Some I/O error occured.
   */
  static public void skipFully(TrackedRandomAccessFile in, int nbToSkip) throws IOException {
    int remaining = nbToSkip;           // Bytes left to skip
    int skipped   = 0;                  // Number of bytes skipped just now
    while (remaining>0) {
      // Same loop as the DataInput variant, which also makes a count of zero or less a no-op.
      skipped = in.skipBytes( remaining );
      if (skipped<=0) throw new EOFException( "Streams : Unable to skip "+nbToSkip+" bytes in file" );
      remaining -= skipped;
    } // end-of-while
  }

  /** Read a buffer of bytes from input stream. */
  public static int readBuffer(InputStream in, byte buffer[]) throws IOException {
    // Unlike readFully, this makes a single read. It may fill only part of the buffer and returns
    // -1 at end of stream, so callers must check the count.
    return in.read( buffer );
  }

  /** Read a buffer of bytes from input stream. */
  public static int readBufferPart(InputStream in, byte buffer[], int offset, int length) throws IOException {
    // Single read with no retry; the returned count may be smaller than length, or -1 at end of
    // stream.
    return in.read( buffer, offset, length );
  }

  // ---------------------------------------------------------------------------
  // ---                                                                     ---
  // ---                    W R I T I N G                                    ---
  // ---                                                                     ---
  // ---------------------------------------------------------------------------

  //===========================================================================
  /** Write a buffer of bytes to output stream. */
  public static void writeBuffer(OutputStream out, byte buffer[]) throws IOException {
    out.write( buffer );
  }

  //===========================================================================
  /** Writes a buffer of bytes to an output stream. */
  public static void writeBufferPart(OutputStream out, byte buffer[], int offset, int nbBytes) throws IOException {
    out.write( buffer, offset, nbBytes );
  }

  // ---------------------------------------------------------------------------
  // ---                                                                     ---
  // ---                    R E A D I N G   S T R I N G S                    ---
  // ---                                                                     ---
  // ---------------------------------------------------------------------------

  /**
   * Opens a text file, and returns a Reader to read it. It checks the Byte Order Mark header, to detect
   * specific Unicode encodings (might not be UTF-8!).
   * @param filename Text file to read.
   * @param bufferSize Size of the reader buffer. If 0 is given, any buffer specification is ommitted.
   * @return Reader to use for reading characters pas bytes.
   */
  static public Reader openTextFileReader(String filename, int bufferSize) throws Exception {
    // The pushback capacity of 3 matches the largest number of bytes that may be unread below,
    // which is all three probe bytes when no BOM is found.
    PushbackInputStream pbis = new PushbackInputStream( new FileInputStream( filename ), 3 );
    Reader              in   = null;
    // The first three bytes are consumed to look for a BOM. An empty or short file yields -1 for
    // the missing bytes and falls through to plain UTF-8.
    int b1 = pbis.read();
    int b2 = pbis.read();
    int b3 = pbis.read();
    // Bytes are only pushed back when they were actually read (not end-of-stream)
    if ((b1==0xEF) && (b2==0xBB) && (b3==0xBF)) {
      in = new InputStreamReader( pbis, "UTF-8" );
      // All three BOM bytes stay consumed, so the reader starts at the first character after the
      // BOM.
      Message.print( "Streams", "File '"+filename+"' has BOM UTF-8" );
    }
    else
    if ((b1==0xFE) && (b2==0xFF)) {
      // A UTF-16 BOM is only two bytes, so the third byte read belongs to the content and must be
      // given back.
      if (b3>=0) pbis.unread( b3 );
      in = new InputStreamReader( pbis, "UTF-16BE" );
      Message.print( "Streams", "File '"+filename+"' has BOM UTF-16BE" );
    }
    else
    if ((b1==0xFF) && (b2==0xFE)) {
      if (b3>=0) pbis.unread( b3 );
      in = new InputStreamReader( pbis, "UTF-16LE" );
      Message.print( "Streams", "File '"+filename+"' has BOM UTF-16LE" );
    }
    else {
      // Bytes are unread in reverse order so that b1 comes out first again. With no BOM
      // recognised, the text is decoded as UTF-8 from its very first byte.
      if (b3>=0) pbis.unread( b3 );
      if (b2>=0) pbis.unread( b2 );
      if (b1>=0) pbis.unread( b1 );
      in = new InputStreamReader( pbis, "UTF-8" );
    }
    // A bufferSize of zero or less leaves the plain InputStreamReader unbuffered.
    if (bufferSize>0) in = new BufferedReader( in, bufferSize );
    return in;
  }

  // ---------------------------------------------------------------------------
  /** Alone constructor (prevent from instanciating). */
  private Streams() {} // Streams

} // Streams
