/*
 * Wraps another ItemInput and passes each byte it reads through a Scrambler, so bytes written
 * through ScrambledOutput come back unchanged when this side's scrambler starts in the same state.
 * read and readBytes advance one shared scrambler, so bytes must be consumed in exactly the order
 * and count in which they were written; reading a byte twice or skipping one shifts the keystream
 * for everything after it.
 */
package com.torvibex.tool.dataobject.binary;

import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.stream.Scrambler;

/**
 * Wrapper to unscramble bytes on input.
 * Only read() and readBytes() are supported.
 */

final class ScrambledInput
  implements ItemInput
{

/** Input. */
private ItemInput in;

/** Scrambler. */
private Scrambler scramble;

/**
 * Constructor.
 * @param in Input.
 * @param scramble Scramble.
 */
ScrambledInput (
  ItemInput in,
  Scrambler scramble
)
{

 // The scrambler is kept, not created here, so its state continues from any bytes it has already
 // processed; a scrambler that has already been used does not line up with one that starts fresh.
 this.in = in;
 this.scramble = scramble;

}

/**
 * Method to get the input description.
 * @return Description.
 */
public final String getDescription (
)
{

 // Prefixes the inner description so messages show that the input is being unscrambled.
 return ("Scrambled "+in.getDescription());

}

/**
 * Method to read an unsigned byte and return it as an integer.
 * @return Unsigned byte (0 - 255), or a negative value if end of file.
 * @exception Exception if an I/O error occurs.
 */
public final int read (
)
 throws
  Exception
{

 int b = in.read();

 // End-of-input values are returned as they are and the scrambler is not called, so a negative
 // result stays distinguishable from data and the scrambler state is not advanced.
 if (b < 0) return (b);

 // With Scrambler1 the value stays within 0 to 255, because the byte and the state are both 8-bit.
 return (scramble.scramble(b));

}

/**
 * Method to skip an unsigned byte.
 * @exception Exception if an I/O error occurs.
 */
public final void skip (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to read a signed byte.
 * @return Byte.
 * @exception Exception if an I/O error occurs.
 */
public final byte readByte (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to skip a signed byte.
 * @exception Exception if an I/O error occurs.
 */
public final void skipByte (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to read a signed 16-bit integer.
 * @return Signed short.
 * @exception Exception if an I/O error occurs.
 */
public final short readShort (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to skip a signed 16-bit integer.
 * @exception Exception if an I/O error occurs.
 */
public final void skipShort (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to read a signed 32-bit integer.
 * @return Signed integer.
 * @exception Exception if an I/O error occurs.
 */
public final int readInt (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to skip a signed 32-bit integer.
 * @exception Exception if an I/O error occurs.
 */
public final void skipInt (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to read a signed 64-bit integer.
 * @return Signed long.
 * @exception Exception if an I/O error occurs.
 */
public final long readLong (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to skip a signed 64-bit integer.
 * @exception Exception if an I/O error occurs.
 */
public final void skipLong (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to read a 32-bit float.
 * @return 32-bit float.
 * @exception Exception if an I/O error occurs.
 */
public final float readFloat ()
  throws Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to skip a 32-bit float.
 * @exception Exception if an I/O error occurs.
 */
public final void skipFloat ()
  throws Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to read a 64-bit float.
 * @return 64-bit float.
 * @exception Exception if an I/O error occurs.
 */
public final double readDouble (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to skip a 64-bit float.
 * @exception Exception if an I/O error occurs.
 */
public final void skipDouble (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to read a character (16 bits).
 * @return Character.
 * @exception Exception if an I/O error occurs.
 */
public final char readChar (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to skip a character.
 * @exception Exception if an I/O error occurs.
 */
public final void skipChar (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to read a 16-bit unsigned character string.
 * @return String.
 * @exception Exception if an I/O error occurs.
 */
public final String readString (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to skip a 16-bit unsigned character string.
 * @exception Exception if an I/O error occurs.
 */
public final void skipString (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to read a UTF-8 string.
 * @return String.
 * @exception Exception if an I/O error occurs.
 */
public final String readStringUTF (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to skip a UTF-8 string.
 * @exception Exception if an I/O error occurs.
 */
public final void skipStringUTF (
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

/**
 * Method to read bytes and unscramble them.
 * @param b Byte Buffer.
 * @param start_index Start index to read bytes (bytes are read in order).
 * @param num_bytes Number of bytes to read.
 * @exception Exception if an I/O error occurs.
 */
public final void readBytes (
 byte b[],
 int start_index,
 int num_bytes
)
 throws
  Exception
{

 // Raw bytes are read into b first and then transformed in place over the same range, so the
 // caller's array ends up holding the unscrambled data.
 in.readBytes (
  b,
  start_index,
  num_bytes
 );

 scramble.scrambleBuffer (
  b,
  start_index,
  num_bytes
 );

}

/**
 * Method to skip bytes.
 * @param num_bytes Number of bytes to skip.
 * @exception Exception if an I/O error occurs.
 */
public final void skipBytes (
 int num_bytes
)
 throws
  Exception
{

 throw (new RuntimeException("Not implemented"));

}

}
