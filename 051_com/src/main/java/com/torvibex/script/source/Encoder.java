/*
 * Converts script files to and from a byte format: one header byte -14, one version byte 0x11, the
 * file bytes XORed with a running key byte, and a footer byte -14. encodeFile writes this format
 * when SourceLibrary builds an archive, and decodeStream checks it and returns the plain bytes
 * when a source is read back.
 */
package com.torvibex.script.source;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.stream.BufferOutputStream;

import java.io.BufferedInputStream;
import java.io.InputStream;

final class Encoder {

  private static byte[] decodeBuffer(BufferOutputStream buffer) {
    byte[] decoded = new byte[buffer.getSize() - 3];
    int pointer = 137;
    for (int index = 0; index < decoded.length; index++) {
      // Offset 2 skips the header and version bytes, and the length of size minus 3 also leaves
      // out the footer.
      int coded = buffer.getBufferValue(index + 2) & 0XFF;
      decoded[index] = (byte) (coded ^ pointer);
      // Must advance the key exactly as encodeStream does; starting from 137, the next key is
      // (137*17+13)&0xFF = 38.
      pointer = (pointer * 17 + 13) & 0xFF;
    }
    return decoded;
  }

  private static void encodeStream(InputStream in, BufferOutputStream out) throws Exception {
    int pointer = 137;
    int input;
    while ((input = in.read()) >= 0) {
      out.write(input ^ pointer);
      pointer = (pointer * 17 + 13) & 0xFF;
    }
  }

  static byte[] decodeStream(InputStream in, boolean close) throws Exception {
    BufferOutputStream buffer = new BufferOutputStream(4096);
    int input;
    while ((input = in.read()) >= 0) {
      buffer.write(input);
    }
    // The whole stream is read and closed before any check, so a failed check still leaves the
    // stream closed.
    in.close();
    // Check header and footer bytes
    if (buffer.getSize() < 3) {
      throw new RuntimeException("Encoder : Invalid encoding length " + buffer.getSize());
    }
    if (buffer.getBufferValue(0) != -14) {
      throw new RuntimeException("Encoder : Invalid header " + buffer.getBufferValue(0));
    }
    if (buffer.getBufferValue(buffer.getSize() - 1) != -14) {
      throw new RuntimeException("Encoder : Invalid footer " + buffer.getBufferValue(buffer.getSize() - 1));
    }
    // Check version
    int version = buffer.getBufferValue(1) & 0XFF;
    if (version == 0X11) {
      return decodeBuffer(buffer);
    } else {
      throw new RuntimeException("Encoder : Invalid type " + version);
    }
  }

  static BufferOutputStream encodeFile(String filename) throws Exception {
    InputStream in = new BufferedInputStream(FileSystem.openInputStream(filename), 1024);
    BufferOutputStream out = new BufferOutputStream(4096);
    out.write(-14);
    out.write(0X11);
    encodeStream(in, out);
    out.write(-14);
    in.close();
    return out;
  }

}
