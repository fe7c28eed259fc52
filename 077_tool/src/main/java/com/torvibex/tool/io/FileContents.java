/*
 * Holds a batch of file part reads as four parallel lists indexed by part number, plus a list of
 * contents filled later in the same order. A new request is merged when its range lies inside one
 * already held. After setPartContents, readFilePart finds the part holding a range and copies the
 * range out of it. clear empties everything so the batch can be reused.
 */
package com.torvibex.tool.io;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * A batch of file part reads. Readers first register the parts they need with requestFilePart;
 * FileSystem.readFileContents then reads them all at once, after which isAvailable is true and
 * readFilePart hands out the bytes of each requested part.
 */
public final class FileContents {

	private ArrayList<String> fileNames = new ArrayList<String>();
	private ArrayList<Long> fileLengths = new ArrayList<Long>();
	private ArrayList<Long> offsets = new ArrayList<Long>();
	private ArrayList<Integer> lengths = new ArrayList<Integer>();
	private ArrayList<byte[]> contents = null;

	/** Request a part of a file; a part that is already requested is not added again. */
	public void requestFilePart(String fileName, long fileLength, long offset, int length) {
		// Only containment counts: a request for 120+10 inside a requested 100+50 is skipped,
		// while an overlapping 140+20 is added as a new part.
		if (findPart(fileName, offset, length) >= 0)
			return;
		fileNames.add(fileName);
		fileLengths.add(Long.valueOf(fileLength));
		offsets.add(Long.valueOf(offset));
		lengths.add(Integer.valueOf(length));
	}

	/** Index of the requested part that holds the range, or -1. */
	private int findPart(String fileName, long offset, int length) {
		for (int i = 0; i < fileNames.size(); i++) {
			long start = offsets.get(i).longValue();
			// The first part whose range holds the whole asked range wins; a range reaching past
			// the end of a part does not match it.
			if (fileNames.get(i).equals(fileName) && offset >= start
					&& offset + length <= start + lengths.get(i).intValue())
				return i;
		}
		return -1;
	}

	/** True once the contents of the requested parts have been set. */
	public boolean isAvailable() {
		return contents != null;
	}

	/** The bytes of a range that lies within a requested part. */
	public byte[] readFilePart(String fileName, long offset, int length) {
		int i = findPart(fileName, offset, length);
		if (i < 0 || contents == null)
			throw new RuntimeException("FileContents : Part " + offset + "+" + length + " of '" + fileName + "' was not loaded");
		byte[] part = contents.get(i);
		// The range is cut from the part that holds it; asking 120+10 from part 100+50 copies 10
		// bytes starting at index 20. A range equal to the whole part returns the stored array
		// itself, not a copy.
		int start = (int) (offset - offsets.get(i).longValue());
		if (start == 0 && length == part.length)
			return part;
		byte[] b = new byte[length];
		System.arraycopy(part, start, b, 0, length);
		return b;
	}

	public int getPartCount() {
		return fileNames.size();
	}

	public String getPartFileName(int index) {
		return fileNames.get(index);
	}

	public long getPartOffset(int index) {
		return offsets.get(index).longValue();
	}

	public int getPartLength(int index) {
		return lengths.get(index).intValue();
	}

	/** Set the contents of the parts, in part order. */
	public void setPartContents(ArrayList<byte[]> contents) {
		// The list must hold one array per requested part, in request order, because readFilePart
		// indexes it by part number.
		this.contents = contents;
	}

	/** Total number of bytes requested. */
	public int getTotalLength() {
		int total = 0;
		for (Integer length : lengths)
			total += length.intValue();
		return total;
	}

	/** Forget the requests and their contents. */
	public void clear() {
		fileNames.clear();
		fileLengths.clear();
		offsets.clear();
		lengths.clear();
		// Setting contents to null makes isAvailable false again.
		contents = null;
	}

	/** Log the requested parts. */
	public void printInfo() {
		Message.print("FileContents", getPartCount() + " file parts requested (" + getTotalLength() + " bytes)");
		for (int i = 0; i < getPartCount(); i++)
			Message.print("FileContents", " '" + fileNames.get(i) + "' (length " + fileLengths.get(i) + ") part " + offsets.get(i) + "+" + lengths.get(i));
	}

}
