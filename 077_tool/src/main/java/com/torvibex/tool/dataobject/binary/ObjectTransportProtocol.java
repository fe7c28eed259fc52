/*
 * Frames a data object as a packet and back. Each packet is a 16-byte big-endian header
 * (signature, total packet size, message identifier, flag bits) followed by the serialized object.
 * Encoding serializes the object twice with BinaryWriter, first to count its bytes and then to
 * capture them, optionally zlib-compresses them, writes the header and then encrypts only the
 * payload. Decoding checks the available bytes and the signature, reads the header, decrypts,
 * decompresses by flag and hands the bytes to BinaryReader with the allowed class list. The flag
 * helpers patch bits 0x1 and 0x2 into an already encoded header.
 */
package com.torvibex.tool.dataobject.binary;

import com.torvibex.tool.Compressions;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Streams;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.encryption.Encryption;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.ByteBufferInput;
import com.torvibex.tool.itemio.OutputStreamWrapper;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.tool.stream.CountedOutputStream;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.NullOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Implementation of the ObjectTransportProtocol. This can be for example used to transmit a DataObject
 * over a socket. There must be a way of delimiting object transmission for this to work properly.
 * <P>All Integers are Big Endian (Network Byte Order).
 */
public final class ObjectTransportProtocol {

/** Magic Number (fixed start value). */
public final static int MAGIC = 251730438;

/** Encryption method for any data. */
private Encryption encryption;

/** List of allowed classes for reconstruction (NULL means all classes). */
private ArrayList<String> allowedClasses;

/** Signature value. */
private int signature;

/**
 * Constructor with specified signature value and optional encryption.
 * @param s Signature value, normally ObjectTransportProtocol.MAGIC.
 * @param enc Optional encryption method.
 */
public ObjectTransportProtocol (
        int s,
        Encryption enc){

    // Any int can be the signature, but encoder and decoder must use the same value, because
    // peeking and decoding reject a packet whose first four bytes differ.
    signature = s;
    // A null encryption leaves payloads as the writer produced them; otherwise the same instance
    // both encrypts on encode and decrypts on decode.
    encryption = enc;
    // A null list is passed as is to every BinaryReader, so decodes place no class restriction
    // until setAllowedClasses is called.
    allowedClasses = null; // All allowed.
}

/**
 * Methods to get the Encryption.
 * @return Encryption.
 */
public final Encryption getEncryption() {
    return encryption;
}

/**
 * Metod to get the allowed classes for object reconstruction. <B>Note:</B> By default,
 * all classes are allowed (this returns NULL). However, it is strongly
 * recommended to set this to a restrictive set of names of allowed classes, so that
 * class constructors are not accidentally executed with malicious code.
 * @return List of allowed classes for reconstruction,
 *         or NULL if all classes are allowed (default).
 */
public final ArrayList<String> getAllowedClasses (){

    return allowedClasses;
}

/**
 * Method to set the allowed classes for object reconstruction.
 * @param ans List of allowed class names, or NULL if all classes are
 *            allowed.
 */
public final void setAllowedClasses (
        ArrayList<String> ans){

    // The list is stored by reference and handed to a new reader on each decode, so later edits to
    // the same list affect later decodes.
    allowedClasses = ans;
}

/**
 * Method to read int starting at offset.
 * @param b Buffer containing bytes.
 * @param offset Offset in buffer relative to b.position().
 */
private static int readIntAt (
        ByteBuffer b,
        int offset) {

    // Absolute get calls leave the buffer position unchanged, so offsets count from position(),
    // which must sit at the packet start.
    int index = b.position() + offset;

    // Masking each byte with 0xff stops sign extension; for example bytes 00 00 01 10 give 272.
    return (
      ((b.get(index    ) & 0xff) << 24) |
      ((b.get(index + 1) & 0xff) << 16) |
      ((b.get(index + 2) & 0xff) <<  8) |
       (b.get(index + 3) & 0xff)        );
}

/**
 * Method to write bit flags.
 * @param b Buffer.
 * @param offset Offset in buffer relative to b.position().
 * @param flags Flags values written as a single integer
 */
private static void writeHeaderFlags (
        ByteBuffer b,
        int offset,
        int flags) {

    // Absolute puts patch the header without moving the position, writing the most significant
    // byte first so readIntAt reads the same value back.
    int index = b.position() + offset;

    b.put(index,     (byte)(flags >> 24));
    b.put(index + 1, (byte)(flags >> 16));
    b.put(index + 2, (byte)(flags >>  8));
    b.put(index + 3, (byte)(flags      ));
}

/**
 * Method to read int starting at offset.
 * @param b Byte Array.
 * @param offset Offset in byte array.
 */
private static int readIntFromArray (
        byte[] b,
        int offset){

    // Combines four bytes most significant first, the same order writeIntToArray uses, so a header
    // from encodeToArray reads back unchanged.
    return (Numbers.getArrayByteAsInt(b, offset    ) << 24) |
           (Numbers.getArrayByteAsInt(b, offset + 1) << 16) |
           (Numbers.getArrayByteAsInt(b, offset + 2) <<  8) |
            Numbers.getArrayByteAsInt(b, offset + 3);
}

/**
 * Method to read an integer from an input.
 * @param in Input.
 * @return Result.
 */
private static int readIntFromInput(ByteBufferInput in) throws Exception {
    // Java evaluates the operands left to right, so the first byte read becomes the top eight bits
    // and the input advances by four.
    return
        (in.read() << 24) |
        (in.read() << 16) |
        (in.read() << 8) |
        (in.read());
}

/**
 * Method to read an integer from a stream.
 * @param in Input.
 * @return Result.
 */
private static int readIntFromStream(InputStream in) throws Exception {
    // Same byte order as readIntFromInput: the first byte taken from the stream lands in the top
    // eight bits.
    return
            (in.read() << 24) |
                    (in.read() << 16) |
                    (in.read() << 8) |
                    (in.read());
}

/**
 * Method to read the packet payload from a stream. Storage grows with the
 * bytes actually received rather than being allocated up front.
 * @param in Input.
 * @param length Number of bytes to read.
 * @return Bytes read.
 */
private static byte[] readPayload(InputStream in, int length) throws Exception {
    // For length 150000 the loop asks for 65536, 65536 and then 18928 bytes; a zero length skips
    // the loop and returns an empty array.
    int chunk_size = Math.min(length, 65536);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunk_size);
    byte chunk[] = new byte[chunk_size];
    int remaining = length;
    while (remaining > 0) {
        int n = Math.min(remaining, chunk.length);
        // Each step requests exactly n bytes through Streams.readFully, so a short read from a
        // socket does not leave a gap in the chunk.
        Streams.readFully(in, chunk, 0, n);
        bytes.write(chunk, 0, n);
        remaining -= n;
    }
    return bytes.toByteArray();
}

/**
 * Method to write int.
 * @param b Byte buffer to write into.
 * @param value Value to write.
 */
private static void writeIntToBuffer (
        ByteBuffer b,
        int value) {

    // Relative puts advance the position by four, so successive calls lay the header fields out in
    // the order they are called.
    b.put((byte)(value >> 24));
    b.put((byte)(value >> 16));
    b.put((byte)(value >>  8));
    b.put((byte)(value      ));
}

/**
 * Method to write int.
 * @param b Byte array to write into.
 * @param offset Offset to start writing.
 * @param value Value to write.
 */
private static void writeIntToArray (
        byte[] b,
        int offset,
        int value) {

    Numbers.setArrayByteAsInt(b, offset,     value >> 24);
    Numbers.setArrayByteAsInt(b, offset + 1, value >> 16);
    Numbers.setArrayByteAsInt(b, offset + 2, value >>  8);
    Numbers.setArrayByteAsInt(b, offset + 3, value      );
}

/**
 * Method to get the header size.
 * @return Header size.
 */
public final int getHeaderSize (){

    // The header layout is fixed: offsets 0, 4, 8 and 12 hold signature, total size, message
    // identifier and flags, and the payload always starts at 16.
    return 16;  // Signature plus 3 header integers (4 bytes each)
}

/**
 * Method to get message size.
 * @param h Header bytes (in buffer starting from position 0).
 * @return Message size.
 */
public final int getMessageSize (
        byte[] h){

    // Offset 4 holds the size including the 16 header bytes, so a 100-byte payload reports 116.
    return readIntFromArray(h, 4);
}

/**
 * Method to peek the packet size in a ByteBuffer without consuming the
 * message argument values.
 * @param buffer ByteBuffer, with at least 8 available bytes
 *               (the data is decoded starting from buffer.position(), but
 *                the buffer arguments are not consumed).
 * @return -1 if there are not enough available bytes,
 *         -2 if the signature bytes do not match,
 *         or the packet size otherwise.
 * @exception Exception if an I/O error occurs.
 */
public final int peekPacketSize (
        ByteBuffer buffer)
  throws Exception {

    int available = buffer.remaining();

    // Only the signature and the size are needed here, so 8 bytes suffice, fewer than the 16 that
    // decoding requires.
    if (available < 8){
        return -1;
    }

    int signature_value = readIntAt(
            buffer,
            0);	// Offset to signature value

    // Returning -2 rather than -1 lets a caller tell a foreign or misaligned stream apart from one
    // that simply needs more bytes.
    if (signature_value != signature){
        return -2;
    }

    int size = readIntAt(
            buffer,
            4);	// Offset to packet size value

    return size;
}

/**
 * Method to encode data to a ByteBuffer, as described above.
 * @param messageId Message identifier.
 * @param o Object to be transported.
 * @param out Non-null size object that returns the total message size.
 * @param compress_data If true, then data will be compressed if possible
 *                      and if the compressed data is smaller than 3/4
 *                      the original size.
 * @return Resulting ByteBuffer.
 * @exception Exception if an I/O error occurs.
 */
public final ByteBuffer encodeToBuffer (
        int messageId,
        I_DataObject o,
        MInteger out,
        boolean compress_data
) throws Exception {

    // Encode object once to count its size

    NullOutputStream nout = new NullOutputStream();

    // The first pass writes into a discarding stream only to count bytes, so the second pass can
    // write into a buffer of known size.
    CountedOutputStream nout_count = new CountedOutputStream(nout);

    BinaryWriter writer = new BinaryWriter (
            1,
            new OutputStreamWrapper(nout_count,"buffer",0L));

    writer.writeObject(o);

    int data_size = Numbers.longToInt(nout_count.getCount());

    // The array is 16 bytes larger than the counted size, and the writer starts at index 0, so the
    // serialized bytes occupy the front of the array.
    BufferOutputStream nout2 = new BufferOutputStream(
            new byte[16 + data_size],
            0);

    writer = new BinaryWriter (
            1,
            new OutputStreamWrapper(nout2,"buffer",0L));

    writer.writeObject(o);

    // If the two passes disagree, encoding goes on with the size actually written and only logs a
    // warning.
    if (nout2.getSize() != data_size) {
        Message.printWarning("ObjectTransportProtocol",
                "Expected "+data_size+" object size, not "+nout2.getSize());
    }

    byte data[] = nout2.getBuffer();
    data_size = nout2.getSize();

    // Compress data, if possible and if the compressed data
    // is smaller than 3/4 the size.

    int gzip_flag = 0;  // Will be set based on if data is compressed

    // Payloads under 4096 bytes are never compressed, even when compression is requested.
    if ((compress_data) && (data_size >= 4096)){
        Message.print("ObjectTransportProtocol","Trying zlib compression"+
                " of "+data_size+" data bytes");

        data = Compressions.encodeZLIB(data, 0, data_size, true, false);

        if (data == null){
            Message.print("ObjectTransportProtocol",
                    "Compression not possible");
        }
        else {
            Message.print("ObjectTransportProtocol",
                    "Compressed data size from "+data_size+
                            " to "+data.length+" ("+
                            ((int)((100.0*data.length)/data_size))+
                            " percent)");
        }
        // Compression is kept only when the result is below three quarters of the original; for
        // 8000 bytes the limit is 6000, so 5000 compressed bytes are kept and 6500 are not.
        if ((data != null) && (data.length < Numbers.divInt(3*data_size,4))) {
            gzip_flag = 0x4; // Indicate that data is compressed
            data_size = data.length;
        }
        else {
            // The compressor replaced data with its own result or null, so the uncompressed
            // serialized bytes are taken again from the writer's buffer.
            data = nout2.getBuffer();
            data_size = nout2.getSize();
        }
    }

    int size_with_header = 16 + data_size;

    // Set values in the argument

    out.set(size_with_header);

    // Create the byte buffer

    ByteBuffer out_buffer =
            ByteBuffer.allocate(size_with_header);

    // Write values from the object...

    writeIntToBuffer(
            out_buffer,
            signature);

    // The size field counts header plus payload, and peekPacketSize and the decoders compare it
    // with the available bytes.
    writeIntToBuffer(
            out_buffer,
            size_with_header); // Packet size (header and data)

    writeIntToBuffer(
            out_buffer,
            messageId);

    // Encoding only ever sets bit 0x4; the final and reconnect bits are added later by the flag
    // helpers.
    writeIntToBuffer(
            out_buffer,
            (gzip_flag != 0) ? 0x00000004 : 0x00000000); // Flags

    Numbers.putArrayIntoByteBuffer(out_buffer, data, 0, data_size);

    // Encryption comes last and covers only bytes from offset 16, so the payload is compressed
    // before it is encrypted and the header stays readable for peeking and flag patching.
    if (encryption != null) {
        encryption.encryptBuffer(out_buffer, 16, size_with_header - 16);
    }

    // The header writes advanced the position, so a caller using position-relative helpers such as
    // setFinalMessage must rewind or flip the buffer first.
    return out_buffer;
}

/**
 * Method to encode data to a byte array, as described above.
 * @param messageId Message identifier.
 * @param o Object to be transported.
 * @param out Optional size object that returns the total message size.
 * @param compress_data If true, then data will be compressed if possible
 *                      and if the compressed data is smaller than 3/4
 *                      the original size.
 * @return Resulting byte array.
 * @exception Exception if an I/O error occurs.
 */
public final byte[] encodeToArray (
        int messageId,
        I_DataObject o,
        MInteger out,
        boolean compress_data
) throws Exception {

    // Encode object once to count its size

    NullOutputStream nout = new NullOutputStream();

    // Same two-pass count-then-write scheme and compression rule as encodeToBuffer; only the
    // output container differs.
    CountedOutputStream nout_count = new CountedOutputStream(nout);

    BinaryWriter writer = new BinaryWriter (
            1,
            new OutputStreamWrapper(nout_count,"buffer",0L));

    writer.writeObject(o);

    int data_size = Numbers.longToInt(nout_count.getCount());

    BufferOutputStream nout2 = new BufferOutputStream(
            new byte[16 + data_size],
            0);

    writer = new BinaryWriter (
            1,
            new OutputStreamWrapper(nout2,"buffer",0L));

    writer.writeObject(o);

    if (nout2.getSize() != data_size) {
        Message.printWarning("ObjectTransportProtocol",
                "Expected "+data_size+" object size, not "+nout2.getSize());
    }

    byte data[] = nout2.getBuffer();
    data_size = nout2.getSize();

    // Compress data, if possible and if the compressed data
    // is smaller than 3/4 the size.

    int gzip_flag = 0;  // Will be set based on if data is compressed

    if ((compress_data) && (data_size >= 4096)){
        Message.print("ObjectTransportProtocol","Trying zlib compression"+
                " of "+data_size+" data bytes");

        data = Compressions.encodeZLIB(
                        data, 0, data_size, true, false);

        if (data == null){
            Message.print("ObjectTransportProtocol",
                    "Compression not possible");
        }
        else {
            Message.print("ObjectTransportProtocol",
                    "Compressed data size from "+data_size+
                            " to "+data.length+" ("+
                            ((int)((100.0*data.length)/data_size))+
                            " percent)");
        }
        if ((data != null) && (data.length < Numbers.divInt(3*data_size,4))) {
            gzip_flag = 0x4; // Indicate that data is compressed
            data_size = data.length;
        }
        else {
            data = nout2.getBuffer();
            data_size = nout2.getSize();
        }
    }

    // Create the byte array

    byte out_buffer[] = new byte[16 + data_size];

    // Write values from the object...

    writeIntToArray(
            out_buffer,
            0,  // 1st header parameter (signature)
            signature);

    writeIntToArray(
            out_buffer,
            4,  // 2nd header parameter (message size)
            16 + data_size);

    writeIntToArray(
            out_buffer,
            8,  // 3rd header parameter (message identifier)
            messageId);

    writeIntToArray(
            out_buffer,
            12, // 4th header parameter (flags)
            (gzip_flag != 0) ? 0x00000004 : 0x00000000);

    // The payload, compressed or not, goes directly after the 16 header bytes.
    Numbers.byteArrayCopy(data, 0, out_buffer, 16, data_size);

    if (encryption != null) {
        // out_buffer.length - 16 equals data_size, so exactly the payload is encrypted in place
        // and the header is left readable.
        encryption.encryptArray(out_buffer, 16, out_buffer.length - 16);
    }

    // Set values in the argument

    if (out != null) {
        // Unlike encodeToBuffer, a null size holder is accepted here and simply skipped.
        out.set(out_buffer.length);
    }

    return out_buffer;
}

/**
 * Method to decode a data object from a ByteBuffer.
 * If the message is truncated or has a wrong signature,
 * then NULL is returned, and the truncated or bad_signature
 * object is set to true.
 * @param buffer ByteBuffer with the ObjectTransportProtocol data.
 * @param truncated Non-null, set to true there were not enough bytes in the buffer.
 * @param bad_signature Non-null, set to true if the signature does not match.
 * @param messageId Non-null, set to message identifier argument.
 * @param total_size Non-null, set to the total packet size.
 * @return Decoded object, or NULL if the object could not be decoded.
 * @exception Exception if an I/O error occurs.
 */
public final I_DataObject decodeFromBuffer (
        ByteBuffer buffer,
        MBoolean truncated,
        MBoolean bad_signature,
        MInteger messageId,
        MInteger total_size)
  throws Exception {

    // Both flags are cleared first, so a reused holder never keeps a result from an earlier call.
    truncated.set(false);
    bad_signature.set(false);

    ByteBufferInput in = new ByteBufferInput(buffer,0,buffer.limit(),"buffer");

    int available = in.getSize();

    // Fewer than 16 bytes cannot hold the header, so the call reports truncation with null; the
    // caller can wait for more data and retry.
    if (available < 16) {

        truncated.set(true);

        return null;
    }

    int signature_value = readIntFromInput(in);

    if (signature_value != signature) {

        bad_signature.set(true);

        return null;
    }

    int packet_size = readIntFromInput(in);

    // The size is reported before the range check and the truncation check, so after a truncated
    // result the caller knows how many bytes the packet needs.
    total_size.set(packet_size);

    // A size under 16 cannot even cover the header, so it is treated as corrupt and thrown instead
    // of being reported as truncation.
    if (packet_size < 16) {
        throw new IOException("Invalid packet size " + packet_size);
    }

    if (available < packet_size) {

        truncated.set(true);

        return null;
    }

    messageId.set(readIntFromInput(in));

    int flags = readIntFromInput(in);
    // The payload length is the declared size minus the header; any bytes after packet_size are
    // not read here.
    byte data[] = new byte[packet_size - 16];

    in.readBytes(data,0,data.length);

    // Decryption precedes decompression, undoing the encoder's compress-then-encrypt order.
    if (encryption != null) {
        encryption.decryptArray(data, 0, data.length);
    }

    if ((flags & 0x4) == 0x4) {
        Message.print("ObjectTransportProtocol","Decompressing "+(packet_size - 16)+
                " data bytes (GZIP)");
        data = Compressions.decodeZLIB(data, 0, data.length);
        Message.print("ObjectTransportProtocol","Decompressed "+(packet_size - 16)+
                " to "+data.length);
    }

    // Bit 0x8 marks an LZ4 payload whose first four bytes hold the uncompressed size in
    // little-endian order; the log subtracts 20 to leave out that prefix. If both bits are set,
    // LZ4 runs on the zlib output.
    if ((flags & 0x8) == 0x8) {
        Message.print("ObjectTransportProtocol","Decompressing "+(packet_size - 20)+
                " data bytes (LZ4)");
        int uncompressed_size = EndianReader.LITTLE.readBufferInt(data, 0);
        data = Compressions.decodeLZ4(data, 4, data.length - 4, uncompressed_size);
        Message.print("ObjectTransportProtocol","Decompressed "+(packet_size - 20)+
                " to "+uncompressed_size);
    }

    BinaryReader reader = new BinaryReader(new ByteArrayInput(data,0,data.length,"buffer"));

    reader.setAllowedClasses(allowedClasses);

    return reader.readObject();
}

/**
 * Method to decode a data object from a Stream.
 * If the message is truncated or has a wrong signature,
 * then NULL is returned, and the truncated or bad_signature
 * object is set to true.
 * @param in Input Stream.
 * @param truncated Non-null, set to true there were not enough bytes in the stream.
 * @param bad_signature Non-null, set to true if the signature does not match.
 * @param messageId Non-null, set to message identifier argument.
 * @param total_size Non-null, set to the total packet size.
 * @param always_allow_size If true, then no check of the available bytes
 *                          is performed.
 * @return Decoded object, or NULL if the object could not be decoded.
 * @exception Exception if an I/O error occurs.
 */
public final I_DataObject decodeFromStream (
        InputStream in,
        MBoolean truncated,
        MBoolean bad_signature,
        MInteger messageId,
        MInteger total_size,
        boolean always_allow_size)
        throws Exception {

    truncated.set(false);
    bad_signature.set(false);

    int available = 0;

    // With always_allow_size the available() check is skipped, and the header and payload are read
    // straight from the stream for the declared length.
    if (!always_allow_size) {
        available = in.available();

        if (available < 16) {
            truncated.set(true);

            return null;
        }

        if (in.markSupported()) {
            // The mark is taken before the header is read, and its limit of 16 covers the 8 bytes
            // consumed before a truncation is detected; without mark support those bytes stay
            // consumed.
            in.mark(16);
        }
    }

    int signature_value = readIntFromStream(in);

    if (signature_value != signature) {

        bad_signature.set(true);

        return null;
    }

    int packet_size = readIntFromStream(in);

    total_size.set(packet_size);

    if (packet_size < 16) {
        throw new IOException("Invalid packet size " + packet_size);
    }

    if (!always_allow_size && (available < packet_size)) {
        // Rewind the header so that a retry starts at the packet start.
        if (in.markSupported()) {
            in.reset();
        }

        truncated.set(true);

        return null;
    }

    messageId.set(readIntFromStream(in));

    int flags = readIntFromStream(in);
    // The payload is read in bounded steps, so the declared size only drives allocation as bytes
    // actually arrive.
    byte data[] = readPayload(in, packet_size - 16);

    if (encryption != null) {
        encryption.decryptArray(data, 0, data.length);
    }

    // Same decrypt-then-decompress order as decodeFromBuffer.
    if ((flags & 0x4) == 0x4) {
        Message.print("ObjectTransportProtocol", "Decompressing " + (packet_size - 16) +
                " data bytes (GZIP)");
        data = Compressions.decodeZLIB(data, 0, data.length);
        Message.print("ObjectTransportProtocol", "Decompressed " + (packet_size - 16) +
                " to " + data.length);
    }

    // As in decodeFromBuffer, the LZ4 size prefix is read little-endian, unlike the big-endian
    // header.
    if ((flags & 0x8) == 0x8) {
        Message.print("ObjectTransportProtocol","Decompressing "+(packet_size - 20)+
                " data bytes (LZ4)");
        int uncompressed_size = EndianReader.LITTLE.readBufferInt(data, 0);
        data = Compressions.decodeLZ4(data, 4, data.length - 4, uncompressed_size);
        Message.print("ObjectTransportProtocol","Decompressed "+(packet_size - 20)+
                " to "+uncompressed_size);
    }

    BinaryReader reader = new BinaryReader(new ByteArrayInput(data, 0, data.length, "buffer"));

    reader.setAllowedClasses(allowedClasses);

    return reader.readObject();
}

/**
 * Method to add message flag value that indicates the final message.
 * Once the flag is set, it cannot be cleared here.
 * @param buffer Buffer results from ByteBuffer encoding (header read
 *                relative to buffer.position()).
 */
public final void setFinalMessage ( ByteBuffer buffer ) {
    // A read-modify-write keeps the other bits, such as 0x4. The flag word lies outside the
    // encrypted range, so patching it after encoding leaves the payload decodable.
    int flags = readIntAt(buffer, 12);

    writeHeaderFlags(buffer, 12, flags | 0x01);
}

/**
 * Method to determine if a ByteBuffer header indicates that the message is the final message.
 * @param buffer Buffer encoding, as above (header read
 *                relative to buffer.position()).
 */
public final boolean isFinalMessage ( ByteBuffer buffer ) {
    // Only bit 0x01 is tested; other bits, such as 0x4 for compression, do not change the answer.
    int flags = readIntAt(buffer, 12);

    if ((flags & 0x01) == 0x01) {
        return true;
    }
    return false;
}

/**
 * Method to determine if a byte array header indicates that the message is the final message.
 * @param bytes Bytes the array results from byte array encoding.
 */
public final boolean isFinalMessageArray ( byte[] bytes ) {
    // Offset 12 is read from the array start, so the array must begin with a header as produced by
    // encodeToArray.
    int flags = readIntFromArray(bytes,12);

    if ((flags & 0x01) == 0x01) {
        return true;
    }
    return false;
}

/**
 * Method to add message flag value that indicates that the client
 * should attempt to reconnect to the server.
 * Once the flag is set, it cannot be cleared here.
 * @param buffer Buffer results from ByteBuffer encoding (header read
 *                relative to buffer.position()).
 */
public final void setReconnectRequest ( ByteBuffer buffer ) {
    // ORs in bit 0x02 the same way, so final and reconnect can both be set on one packet.
    int flags = readIntAt(buffer, 12);

    writeHeaderFlags(buffer, 12, flags | 0x02);
}

/**
 * Method to determine if a ByteBuffer header indicates that the client should reconnect to the
 * server (TRUE if reconnect).
 * @param buffer Buffer encoding, as above (header read
 *                relative to buffer.position()).
 */
public final boolean isReconnectRequest ( ByteBuffer buffer ) {
    // Tests bit 0x02 only, relative to the buffer position like the other ByteBuffer helpers.
    int flags = readIntAt(buffer, 12);

    if ((flags & 0x02) == 0x02) {
        return true;
    }
    return false;
}

/**
 * Method to determine if a byte array header indicates that the client should reconnect to the
 * server (TRUE if reconnect).
 * @param bytes Bytes the array results from byte array encoding.
 */
public final boolean isReconnectRequestArray ( byte[] bytes ) {
    // Array form of isReconnectRequest; reads the flag word at index 12.
    int flags = readIntFromArray(bytes,12);

    if ((flags & 0x02) == 0x02) {
        return true;
    }
    return false;
}

}
