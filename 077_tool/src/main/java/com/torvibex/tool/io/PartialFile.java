/*
 * Base type for a file written in fixed-size parts. It holds the name, total size, part size and
 * part count, validated at construction. It also supplies the arithmetic that maps a part index to
 * its byte offset and length. Subclasses decide how parts are stored, joined, written whole and
 * reported as progress. writePartWithRetry wraps the abstract writePart with retries.
 */
package com.torvibex.tool.io;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.util.Properties;

public abstract class PartialFile
{
	protected String fileName;
	protected long fileSize;
	protected int partSize;
	protected int partCount;


	public PartialFile(String fileName, long fileSize, int partSize, int partCount)
	{
		// A size of 0 and a part count of 0 are accepted. Only a negative size, a non-positive
		// part size or a negative count is rejected.
		if (Numbers.compareLongInt(fileSize, 0) < 0) throw new RuntimeException("PartialFile : Invalid file size " + fileSize);
		if (partSize <= 0) throw new RuntimeException("PartialFile : Invalid part size " + partSize);
		if (partCount < 0) throw new RuntimeException("PartialFile : Invalid part count " + partCount);

		this.fileName = fileName;
		this.fileSize = fileSize;
		this.partSize = partSize;
		this.partCount = partCount;
	}

	public String getFileName()
	{
		return fileName;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public int getPartSize()
	{
		return partSize;
	}

	public int getPartCount()
	{
		return partCount;
	}

	public abstract boolean isComplete() throws Exception;
	public abstract int getLastPartIndex() throws Exception;

	public abstract void writePart(int partIndex, long filePos, byte[] filePart) throws Exception;

	public void writePartWithRetry(int partIndex, long filePos, byte[] filePart, final int retryTimes) throws Exception
	{
		// The first retryTimes-1 attempts log their failure and try again. The last attempt runs
		// outside the try, so its exception reaches the caller. With retryTimes 3 that is two
		// logged attempts and one that may throw. With 1 or less, writePart runs once.
		for (int index = 0; index < retryTimes-1; index++)
		{
			try
			{
				writePart(partIndex, filePos, filePart);
				return;
			}
			catch (Exception exception)
			{
				Message.printError("PartialFile", exception, "Failed to write part, retrying");
			}
		}

		writePart(partIndex, filePos, filePart);
	}

	public abstract void joinParts() throws Exception;
	public abstract void writeWhole(byte[] buffer) throws Exception;

	public abstract boolean getDirectUploadProperties(Properties fileProps) throws Exception;


	public static int getFilePartCount(long fileSize, int partSize)
	{
		// An empty file still counts as one part, so it can be written through the same path as
		// other files.
		if (Numbers.compareLong(fileSize, 0) == 0) return 1;
		return Numbers.countGroupsLong(fileSize, partSize);
	}

	public static int getFilePartSize(long fileSize, int partSize, int partIndex)
	{
		// Each part spans partSize bytes, except that the last is clipped at fileSize. For
		// fileSize 10, partSize 4 and index 2, the start is 8 and the end is min(12, 10) = 10,
		// giving size 2.
		if (Numbers.compareLong(fileSize, 0) == 0) return 0;

		long filePos = Numbers.mulLong(Numbers.intToLong(partIndex), Numbers.intToLong(partSize));
		long filePartEnd = Numbers.addLong(filePos, Numbers.intToLong(partSize));

		filePartEnd = Numbers.minLong(filePartEnd, fileSize);
		return Numbers.longToInt(Numbers.subLong(filePartEnd, filePos));
	}

	public FileRange2 getFileRange(int partIndex)
	{
		// Only indexes 0..partCount-1 are valid. The offset is partSize * index, so index 2 with 4
		// MiB parts starts at 8388608.
		if ((partIndex < 0) || (partIndex >= partCount)) throw new RuntimeException("PartialFile : Invalid part index " + partIndex + " for " + partCount + " parts in file '" + fileName + "'");

		long filePos = Numbers.mulLongInt(Numbers.intToLong(partSize), partIndex);
		int filePartSize = getFilePartSize(fileSize, partSize, partIndex);

		return new FileRange2(filePos, filePartSize);
	}

}
