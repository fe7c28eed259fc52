/*
 * Wraps another ItemOutput and scrambles each byte on its way out, the write-side counterpart of
 * ScrambledInput. write and writeBytes advance one shared Scrambler in call order, so the reader
 * must consume the same bytes in the same order with a scrambler in the same starting state. For
 * an XOR scrambler such as Scrambler1, running the same operation again restores the bytes.
 */
package com.torvibex.tool.dataobject.binary;

import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.stream.Scrambler;

/**
 * Wrapper to scramble bytes on output.
 * Only write() and writeBytes() are supported.
 */

public final class ScrambledOutput
  implements ItemOutput
{

/** Output. */
private ItemOutput out;

/** Scrambler. */
private Scrambler scramble;

/**
 * Constructor.
 * @param out Output.
 * @param scramble Scramble.
 */
ScrambledOutput (
  ItemOutput out,
  Scrambler scramble
)
{

 // The scrambler's state carries across every write to this wrapper, so the same scrambler also
 // serving another stream would shift both keystreams.
 this.out = out;
 this.scramble = scramble;

}

/**
 * Method to get the output description.
 * @return Description.
 */
public final String getDescription (
)
{

 return ("Scrambled "+out.getDescription());

}

/**
 * Method to write an unsigned byte (values 0 - 255).
 * @param b Byte to write.
 * @exception Exception if an I/O error occurs.
 */
public final void write (
 int b
)
 throws
  Exception
{

 // Scrambling happens before the inner write, so the inner output only ever receives scrambled
 // values.
 out.write (scramble.scramble(b));

}

/**
 * Method to write a signed byte.
 * @param b Byte to write.
 * @exception Exception if an I/O error occurs.
 */
public final void writeByte (
 byte b
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to write a signed 16-bit integer.
 * @param s Signed short integer.
 * @exception Exception if an I/O error occurs.
 */
public final void writeShort (
 short s
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to write a signed 32-bit integer.
 * @param i Signed integer.
 * @exception Exception if an I/O error occurs.
 */
public final void writeInt (
 int i
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to write a signed 64-bit integer.
 * @param l Signed long.
 * @exception Exception if an I/O error occurs.
 */
public final void writeLong (
 long l
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to write a 32-bit float.
 * @param f 32-bit float.
 * @exception Exception if an I/O error occurs.
 */
public final void writeFloat (
 float f
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to write a 64-bit float.
 * @param d 64-bit float.
 * @exception Exception if an I/O error occurs.
 */
public final void writeDouble (
 double d
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to write a character (16 bits).
 * @param c Character.
 * @exception Exception if an I/O error occurs.
 */
public final void writeChar (
 char c
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to write a 16-bit unsigned character string.
 * @param s String.
 * @exception Exception if an I/O error occurs.
 */
public final void writeString (
 String s
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to write a UTF-8 string.
 * @param s String.
 * @exception Exception if an I/O error occurs.
 */
public final void writeStringUTF (
 String s
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to write a byte buffer.
 * @param b Byte Buffer.
 * @param start_index Start index to write bytes (bytes are written in order).
 * @param num_bytes Number of bytes to write.
 * @exception Exception if an I/O error occurs.
 */
public final void writeBytes (
 byte b[],
 int start_index,
 int num_bytes
)
 throws
  Exception
{

 // Unlike ScrambledInput.readBytes, which transforms in place, this writes the array returned by
 // scrambleBufferCopy from index 0, so the scrambled bytes are taken from its start whatever
 // start_index was.
 byte b2[] = scramble.scrambleBufferCopy (
  b,
  start_index,
  num_bytes
 );

 out.writeBytes (
  b2,
  0,
  num_bytes
 );

}

/**
 * Method to get the output position (bytes written).
 * @return Output position.
 */
public final long getOutputPosition(
 )
 
{

 // Each input byte yields exactly one output byte, so the inner position also counts the bytes
 // passed through this wrapper.
 return (out.getOutputPosition());

}

}
