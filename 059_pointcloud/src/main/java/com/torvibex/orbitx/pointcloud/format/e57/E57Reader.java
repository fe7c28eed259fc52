package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.io.CRC32C;
import com.torvibex.tool.io.TrackedFileOutputStream;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.RandomAccessFileInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;

import org.w3c.dom.Document;

/**
 * Package private class holding the global parsing state.
 * It holds the file signature, file size, page size and the runtime tree
 * of types that constitute the XML.
 */
final class E57Reader {
    private String filePath;
    private RandomAccessFileInput fileInput;

    // ---------------------------------
    //  Header fields

    private String signature;
    private int versionMajor;
    private int versionMinor;
    private long fileLength;
    private long xmlOffset;
    private long xmlLength;
    private long pageSize;

    private Document xmlDocument;
    private DataType rootType;

    // ---------------------------------

    /**
     * One item for each entry within the root "data3D" node.
     * These will be readonly accessed after the constructor executes.
     *   (They are only modified within the constructor)
     */
    private CompressedVectorReader[] pointGroupReaders;

    /**
     * One item for each entry within the root "images2D" node.
     * These will be readonly accessed after the constructor executes.
     *   (They are only modified within the constructor)
     */
    private ImageReader[] imageReaders;

    /**
     * Reads the XML, then produces a CompressedVectorReader
     * for every entry attached to the node "/data3D",
     * and a ImageReader for every entry attached
     * to node "/images2D".
     * <p>
     * It also verifies the length of the file, the CRCs for the
     * first few pages of the file and the file signature.
     * @param path path of the file to open, will be kept open by this object.
     * @throws java.lang.Exception
     */
    E57Reader(final String path) throws Exception {
        Message.print("E57Reader", "Opening E57 file '"+path+"'");
        filePath = path;
        fileInput = new RandomAccessFileInput(path);
        fileInput.open();
        final long length = fileInput.getLength();
        final long pages = length / 1024L;
        // The header is not read yet, so this check uses a fixed 1024-byte page. pages << 10
        // equals pages * 1024, so any remainder rejects the file.
        if (pages << 10 != length) {
            // The handle is closed before each throw because a failing constructor returns no
            // object that could close it later.
            closeFile();
            throw new RuntimeException("E57Reader"
                +" : Invalid E57 filesize "+length+" for '"+path+"'");
        }
        // Only the first 4 pages at most are verified. A 2-page file has both of its pages
        // checked.
        if (!checkPageCrcs((int)Math.min(pages,4))) {
            closeFile();
            throw new RuntimeException("E57Reader : Invalid CRC for E57 file '"+path+"'");
        }

        // --- Read the header
        synchronized (fileInput) {
            fileInput.seek(0x00L);
            // The header is 48 bytes: an 8-byte signature, two 4-byte version ints and four 8-byte
            // longs.
            final byte[] headerData = new byte[48];
            fileInput.readBytes(headerData, 0, headerData.length);
            final ByteArrayInput header = new ByteArrayInput(headerData,0,headerData.length,"header");
            signature = EndianReader.LITTLE.readInputByteString(header, 8);
            versionMajor = EndianReader.LITTLE.readInputInt(header);
            versionMinor = EndianReader.LITTLE.readInputInt(header);
            fileLength = EndianReader.LITTLE.readInputLong(header);
            xmlOffset = EndianReader.LITTLE.readInputLong(header);
            xmlLength = EndianReader.LITTLE.readInputLong(header);
            pageSize = EndianReader.LITTLE.readInputLong(header);
        }

        Message.print("E57Reader", "File signature '"+signature
                              +"', version "+versionMajor+"."+versionMinor);
        Message.print("E57Reader", "File length "+fileLength+", page size "+pageSize);
        Message.print("E57Reader", "XML data at "+xmlOffset+" size "+xmlLength);
        if (signature.equals("ASTM-E57")) {
            // Ok
        } else {
            closeFile();
            throw new RuntimeException("E57Reader"
                +" : File '"+path+"' is not an E57 file"
                +", signature is '"+signature+"'");
        }
        // A page must hold at least one payload byte besides its 4-byte CRC. Otherwise the payload
        // loops would throw on every offset, and a page size of zero would divide by zero.
        if (pageSize <= 4L) {
            closeFile();
            throw new RuntimeException("E57Reader"
                +" : Invalid page size "+pageSize+" for '"+path+"'");
        }
        // readXml and dumpXml cast xmlLength to int for the buffer size, so larger values are
        // rejected here.
        if (xmlOffset < 0L || xmlOffset >= length
                || xmlLength < 0L || xmlLength > length
                || xmlLength > Integer.MAX_VALUE) {
            closeFile();
            throw new RuntimeException("E57Reader"
                +" : Invalid XML section (offset "+xmlOffset+", size "+xmlLength
                +") for '"+path+"'");
        }
        Message.print("E57Reader", "Reading XML");
        try {
        xmlDocument = readXml();
        Message.print("E57Reader", "Parsing XML");
        rootType = DataType.create(null,xmlDocument.getDocumentElement());
        Message.print("E57Reader", "Parsed XML");
        Message.print("E57Reader", "Format = '"+rootType.requireByPath("/formatName")+"'");
        Message.print("E57Reader", "Version = "+rootType.requireByPath("/versionMajor")
                +"."+rootType.requireByPath("/versionMinor"));

        DataType dataEntry = rootType.requireByPath("/data3D");
        DataType[] dataTypes = dataEntry.getChildren();
        Message.print("E57Reader", "Found "+dataTypes.length+" Data3D point groups");
        pointGroupReaders = new CompressedVectorReader[dataTypes.length];
        for (int i=0; i<pointGroupReaders.length; i++) {
            Message.print("E57Reader", "Creating Data3D point group "+i);
            pointGroupReaders[i] = new CompressedVectorReader(this,i,dataTypes[i]);
        }
        // The total is only used for the log message.
        long totalPoints = 0L;
        for (int i=0; i<pointGroupReaders.length; i++) {
            totalPoints += pointGroupReaders[i].getVector().getRecordCount();
        }
        Message.print("E57Reader", "Found "+totalPoints+" point records"
                        +" in "+dataTypes.length+" groups");

        dataTypes = new DataType[0];
        // images2D is optional, unlike data3D, which requireByPath demands. A missing node yields
        // no image readers.
        dataEntry = rootType.findByPath("/images2D");
        if (dataEntry!=null) {
            dataTypes = dataEntry.getChildren();
        }
        Message.print("E57Reader", "Found "+dataTypes.length+" Images2D images");
        imageReaders = new ImageReader[dataTypes.length];
        for (int i=0; i<imageReaders.length; i++) {
            imageReaders[i] = new ImageReader(this,i,dataTypes[i]);
        }
        } catch (Exception ex) {
            closeFile();
            throw ex;
        }
    }

    /**
     * Closes the input stream. Doesn't dismiss any other information.
     */
    final void closeFile() {
        // Close the file stream if it is open
        if (fileInput!=null) {
            try {
                fileInput.close();
            } catch (Exception ex) {
                Message.printError("E57Reader", ex, "Error while closing file '"+filePath+"'");
            }
        }
        // The field is cleared even if close failed, so a second call does nothing.
        fileInput = null;
    }

    /**
     * Dumps the XML content into the specified file path.
     */
    final void dumpXml(final String path) throws Exception {
        byte[] data = readBytesAt(xmlOffset,(int)xmlLength);
        FileOutputStream output;
        (output = new TrackedFileOutputStream(path)).write(data,0,data.length);
        output.close();
    }

    /** Checks the CRCs the specified number of pages
        @param count number of pages to check
     */
    private boolean checkPageCrcs(final int count) throws Exception {
        byte[] pageData = new byte[1024];
        final CRC32C crc = new CRC32C();
        for (int i=0; i<count; i++) {
            fileInput.seek(i << 10);
            fileInput.readBytes(pageData, 0, pageData.length);
            // The CRC is stored big-endian in the last 4 bytes of each page, although the header
            // fields are little-endian. It covers bytes 0 to 1019.
            final int expectedCrc = EndianReader.BIG.readBufferInt(pageData, 1020);
            crc.reset();
            crc.update(pageData, 0, 1020);
            // Truncating to int makes the value comparable with the signed int read from the page.
            final int actualCrc = (int)crc.getValue();
            if (expectedCrc!=actualCrc) {
                Message.print("E57Reader", "Different CRC for page "+i+" : "
                                     +Integer.toHexString(expectedCrc)+", "
                                     +Integer.toHexString(actualCrc));
                return false;
            }
        }
        Message.print("E57Reader", "CRC ok (checked "+count+" pages)");
        return true;
    }

    /**
     * Calculates the file offset after skipping {@code payload}
     * payload bytes starting at file offset {@code offset} (within the payload part of the pages).
     * @param offset file offset within valid data (payload part of pages)
     * @param payload number of payload bytes to skip
     */
    final long advancePastPayload(long offset, long payload) {
        while (payload>0) {
            // Offsets here are physical file offsets. Each page of pageSize bytes ends with a
            // 4-byte CRC, so only the first pageSize-4 bytes carry payload. For example, with a
            // page size of 1024, offset 1000 and payload 50, the first step moves 20 bytes to 1020
            // and skips the CRC to 1024. The second step moves 30 bytes, so the result is 1054.
            final int offsetInPage = (int)(offset - (offset/pageSize)*pageSize);
            if (offsetInPage < pageSize - 4L) {
                long todo = pageSize - 4L - offsetInPage;
                if (todo > payload) todo = payload;
                offset += todo;
                payload -= todo;
                // When a chunk reaches the CRC, the offset jumps to the start of the next page. A
                // run that ends exactly at a page end therefore returns the start of the following
                // page.
                if (offsetInPage+todo == pageSize - 4L) {
                    offset += 4; // skip the page CRC
                }
            } else {
                // An offset that falls inside a page's CRC bytes is never a valid payload
                // position.
                throw new RuntimeException("E57Reader : Invalid file offset "+offset);
            }
        }
        return offset;
    }

    /**
     * Reads the specified number of bytes from a given file offset.
     * Will assume the file lock has been acquired.
     * @param offset pointer to the start of the payload
     * @param count number of payload bytes that should be read
     * @param buffer array where to store the payload bytes
     */
    private void readPayload(long offset, int count, byte[] buffer) throws Exception {
        // doneSize is the write position in the buffer. offset is the file position, which moves 4
        // extra bytes at each page end, so the two differ after the first CRC.
        int doneSize = 0;
        while (count > 0) {
            final long pageNb = offset / pageSize;
            final int offsetInPage = (int)(offset - pageNb * pageSize);
            if (offsetInPage < pageSize - 4) {
                int todo = (int)(pageSize - 4 - offsetInPage);
                if (todo > count) todo = count;
                fileInput.seek((pageNb * pageSize) + offsetInPage);
                fileInput.readBytes(buffer, doneSize, todo);
                doneSize += todo;
                offset += todo;
                count -= todo;
                if (offsetInPage+todo == pageSize - 4) {
                    offset += 4; // skip the page CRC
                }
            } else {
                throw new RuntimeException("E57Reader : Invalid file offset "+offset);
            }
        }
    }

    /**
     * Reads a sequence of bytes into a buffer
     * @param offset offset in the E57 file where the data will be read
     * @param count number of payload bytes to read
     * @param buffer instance of the buffer
     */
    final void readAt(final long offset, final int count, final byte[] buffer) throws Exception {
        synchronized (fileInput) {
            readPayload(offset, count, buffer);
        }
    }

    /**
     * Reads into a new array the file payload starting at the specified
     * offset with the specified length.
     * @param offset start position where to start reading
     * @param count length of the bytes to be read
     */
    final byte[] readBytesAt(final long offset, final int count) throws Exception {
        byte[] result;
        synchronized (fileInput) {
            result = new byte[count];
            readPayload(offset, count, result);
        }
        return result;
    }

    /**
     * Reads in the XML and parses it into a DOM Document...
     */
    private Document readXml() throws Exception {
        byte[] xmlBuffer = new byte[(int) xmlLength];
        synchronized (fileInput) {
            readPayload(xmlOffset, xmlBuffer.length, xmlBuffer);
        }
        return XMLDocuments.readDocument(new ByteArrayInputStream(xmlBuffer));
    }

    // ---------------------------------------------------------------------------

    /**
     * Returns the readers for all groups of points.
     * @return
     */
    final CompressedVectorReader[] getPointGroupReaders() {
        return pointGroupReaders;
    }

    /**
     * Returns the readers for all images.
     * @return
     */
    final ImageReader[] getImageReaders() {
        return imageReaders;
    }
}
