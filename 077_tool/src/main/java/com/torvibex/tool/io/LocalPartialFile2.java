/*
 * Writes a file locally in 4 MiB parts, so that a restart can resume from the last committed
 * point. Bytes go into "<name>.part", and a count of committed leading parts is persisted in
 * "<name>.commit". The constructor restores that count, treating every part as committed if the
 * final file already exists, and marks those parts as written. Each writePart stores its bytes,
 * flags the part, then calls commitContiguousParts under the lock. That method advances the count
 * in steps of about 100 MiB of contiguous parts and renames the .part file once all parts are in,
 * which is why joinParts does nothing.
 */
package com.torvibex.tool.io;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Properties;

final class LocalPartialFile2 extends PartialFile
{
	private LocalFileStore fileStore;
	/**
	 * Holds one flag per part. Only the unbroken run of set flags starting at index 0 can be
	 * committed.
	 */
	private boolean[] writtenParts;
	/**
	 * Counts the leading parts already committed. getLastPartIndex returns this minus one, so -1
	 * means nothing is committed.
	 */
	private int commitCount;

	/**
	 * Serialises creation of the .part file and the commit step across concurrent writePart calls.
	 */
	private Object lock = new Object();


	LocalPartialFile2(LocalFileStore fileStore, String fileName, long fileSize, int partSize, int partCount) throws Exception
	{
		// the requested part size is ignored, local parts are always 4 MiB
		super(fileName, fileSize, 4194304, partCount);

		this.fileStore = fileStore;

		int readCommitCount;
		if (this.fileStore.fileExists(this.fileName)) readCommitCount = this.partCount;
		else
		{
			String commitFileName = this.fileName + ".commit";

			byte[] commitBuffer;
			// A commit file that is missing, unreadable or not exactly 4 bytes means resuming from
			// zero.
			if (this.fileStore.fileExists(commitFileName) == false) readCommitCount = 0;
			else if ((commitBuffer = this.fileStore.readFile(commitFileName)) == null) readCommitCount = 0;
			else if (commitBuffer.length != Integer.BYTES) readCommitCount = 0;
			else readCommitCount = EndianReader.LITTLE.readBufferInt(commitBuffer, 0);
		}

		this.commitCount = readCommitCount;

		// A stored count outside 0..partCount is rejected, e.g. a count of 5 read for a 3-part
		// file.
		if ((commitCount < 0) || (commitCount > this.partCount)) throw new RuntimeException("LocalPartialFile2 : Found commit count " + commitCount + " for " + this.partCount + " parts in file '" + fileName + "'");

		this.writtenParts = new boolean[this.partCount];
		for (int index = 0; index < this.commitCount; index++) this.writtenParts[index] = true;
	}

	public final boolean isComplete() throws Exception
	{
		return fileStore.fileExists(fileName);
	}

	public final int getLastPartIndex() throws Exception
	{
		return commitCount - 1;
	}

	private void commitContiguousParts() throws Exception
	{
		// Measures the run of written parts from index 0, stopping at the first gap. Flags true,
		// true, false, true give commitLimit 2.
		int commitLimit = 0;
		while ((commitLimit < writtenParts.length) && writtenParts[commitLimit]) commitLimit++;

		boolean commit = false;
		int partLimit = commitCount;

		// Once every part is written, the whole file is committed, unless it was already fully
		// committed.
		if (commitLimit == partCount)
		{
			if (partCount > commitCount)
			{
				partLimit = partCount;
				commit = true;
			}
		}
		else
		{
			// With 4 MiB parts, 104857600 / 4194304 = 25, so intermediate commits fall on
			// multiples of 25 parts. The floor of 1 covers part sizes above 100 MiB.
			int commitPartCount = ((100 * 1024 * 1024) / partSize);
			if (commitPartCount <= 0) commitPartCount = 1;

			// Rounds down to a commit step: commitLimit 57 gives partLimit 50, which commits only
			// if it exceeds the current count.
			partLimit = (commitLimit / commitPartCount) * commitPartCount;
			if (partLimit > commitCount) commit = true;
		}

		if (commit)
		{
			Message.print("LocalPartialFile2", "Committing " + partLimit + " of " + partCount + " parts for file '" + fileName + "'");

			// An intermediate commit only persists the new count, so a restart resumes from it.
			if (partLimit < partCount)
			{
				String commitFileName = fileName + ".commit";

				byte[] commitBuffer = new byte[Integer.BYTES];
				EndianWriter.LITTLE.writeBufferInt(commitBuffer, 0, partLimit);

				fileStore.writeFile(commitFileName, commitBuffer);
				commitCount = partLimit;
			}
			else
			{
				String partFileName = fileName + ".part";

				long fileLength;
				// The final commit requires the .part file to have the full size. It is then
				// renamed to the final name and the commit file is deleted.
				if ((fileLength = fileStore.getFileLength(partFileName)) != fileSize) throw new RuntimeException("LocalPartialFile2 : Expected " + fileSize + " bytes instead of " + fileLength + " to write file '" + partFileName + "'");

				fileStore.renameFile(partFileName, fileName);

				String commitFileName = fileName + ".commit";
				fileStore.deleteFile(commitFileName);

				commitCount = partLimit;
			}

			commitCount = partLimit;
		}
	}

	public final void writePart(final int partIndex, final long filePos, byte[] filePart) throws Exception
	{
		// Every part must have its exact size. For a 10 MiB file the parts are 4, 4 and 2 MiB.
		final int filePartSize = getFilePartSize(fileSize, partSize, partIndex);
		if (filePart.length != filePartSize) throw new RuntimeException("LocalPartialFile2 : Expected part size " + filePartSize + ", not " + filePart.length + " for part " + partIndex + " of file '" + fileName + "'");

		String partFileName = fileName + ".part";

		synchronized (lock)
		{
			if (fileStore.fileExists(partFileName) == false)
			{
				File directory = new File(fileName).getParentFile();
				if (directory.exists() == false) directory.mkdirs();

				RandomAccessFile file = new RandomAccessFile(partFileName, "rw");
				file.setLength(fileSize);
				file.close();
			}
		}

		fileStore.modifyFile(partFileName, filePos, filePart, 0, filePart.length);
		// The flag is set only after the bytes are written, so a failed write never counts toward
		// a commit.
		writtenParts[partIndex] = true;

		synchronized (lock)
		{
			commitContiguousParts();
		}
	}

	public final void joinParts() throws Exception
	{
		// NOP
	}

	public final void writeWhole(byte[] buffer) throws Exception
	{
		if (buffer.length != fileSize) throw new RuntimeException("LocalPartialFile2 : Expected " + fileSize + " bytes instead of " + buffer.length + " to write whole file '" + fileName + "'");

		File directory = new File(fileName).getParentFile();
		if (directory.exists() == false) directory.mkdirs();

		fileStore.writeFile(fileName, buffer);
	}

	public final boolean getDirectUploadProperties(Properties fileProps) throws Exception
	{
		// Always returns false.
		return false;
	}

}
