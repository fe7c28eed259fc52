/*
 * Produces an XOR keystream from an 8-bit linear congruential generator that starts at 0xFF.
 */
package com.torvibex.tool.dataobject.binary;

import com.torvibex.tool.stream.Scrambler;

/**
 * Scrambler that uses an 8-bit linear congruential algorithm.
 * This can be used to perform rudimentary encryption or decryption.
 */

final class Scrambler1
  extends Scrambler
{

/** State value. */
private int state;

/**
 * Constructor.
 */
Scrambler1 (
)
{

 state = 0xFF;

}

/**
 * Method to scramble or unscramble an unsigned byte (values 0 - 255).
 * Unscrambling is done by running a fresh scrambler over the same
 * sequence (the XOR mechanism is reversible).
 * @param b Value to scramble.
 * @return Scrambled or unscrambled value.
 */
public final int scramble (
 int b
)
{

 // Each call sets state to (23 + 37*state) mod 256: from 255 it gives 242, then 17, so the first
 // two bytes are XORed with 242 and 17.
 state = 23 + 37*state;
 state &= 0xFF;

 return (b ^ state);

}

}
