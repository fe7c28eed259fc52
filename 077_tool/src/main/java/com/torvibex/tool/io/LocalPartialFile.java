/*
 * Writes a file to local storage part by part through a LocalFileStore. Each part goes into a
 * "<name>.part" file that is sized to the full file length when it is first created. The index of
 * the most recently written part is stored as a 4-byte little-endian int in "<name>.index".
 * joinParts checks the .part length, renames it to the final name and deletes the index file, and
 * isComplete is true only once that final file exists. writeWhole skips the part files and writes
 * the final file in one step.
 */
package com.torvibex.tool.io;

import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Properties;

final class LocalPartialFile extends PartialFile
{
	private LocalFileStore fileStore;


	LocalPartialFile(LocalFileStore fileStore, String fileName, long fileSize, int partSize, int partCount) throws Exception
	{
		// the requested part size is ignored, local parts are always 4 MiB
		super(fileName, fileSize, 4194304, partCount);

		this.fileStore = fileStore;
	}

	public final boolean isComplete() throws Exception
	{
		return fileStore.fileExists(fileName);
	}

	public final int getLastPartIndex() throws Exception
	{
		// A missing index file, an unreadable one, or one not exactly 4 bytes long gives -1, which
		// reads as "no part written yet".
		if (fileStore.fileExists(fileName + ".index") == false) return -1;

		byte[] buffer;
		if ((buffer = fileStore.readFile(fileName + ".index")) == null) return -1;
		if (buffer.length != Integer.BYTES) return -1;

		return EndianReader.LITTLE.readBufferInt(buffer, 0);
	}

	public final void writePart(int partIndex, long filePos, byte[] filePart) throws Exception
	{
		// The .part file is created only once, already at full size, so later parts can be written
		// at any offset. mkdirs creates the parent directory first if it is absent.
		if (fileStore.fileExists(fileName + ".part") == false)
		{
			File directory = new File(fileName).getParentFile();
			if (directory.exists() == false) directory.mkdirs();

			RandomAccessFile file = new RandomAccessFile(fileName + ".part", "rw");
			file.setLength(fileSize);
			file.close();
		}

		fileStore.modifyFile(fileName + ".part", filePos, filePart, 0, filePart.length);

		byte[] buffer = new byte[Integer.BYTES];
		EndianWriter.LITTLE.writeBufferInt(buffer, 0, partIndex);

		// The index file is overwritten on every call, so it holds the index of the last part
		// written, not necessarily the highest one.
		fileStore.writeFile(fileName + ".index", buffer);
	}

	public final void joinParts() throws Exception
	{
		long fileLength;
		// The rename happens only if the .part file has exactly fileSize bytes. Otherwise the part
		// files stay in place and the call throws.
		if ((fileLength = fileStore.getFileLength(fileName + ".part")) != fileSize) throw new RuntimeException("LocalPartialFile : Expected " + fileSize + " bytes instead of " + fileLength + " to write file '" + fileName + "'");

		fileStore.renameFile(fileName + ".part", fileName);
		fileStore.deleteFile(fileName + ".index");
	}

	public final void writeWhole(byte[] buffer) throws Exception
	{
		if (buffer.length != fileSize) throw new RuntimeException("LocalPartialFile : Expected " + fileSize + " bytes instead of " + buffer.length + " to write whole file '" + fileName + "'");

		File directory = new File(fileName).getParentFile();
		if (directory.exists() == false) directory.mkdirs();

		fileStore.writeFile(fileName, buffer);
	}

	/**
	 * Always returns true and leaves fileProps untouched.
	 */
	public final boolean getDirectUploadProperties(Properties fileProps) throws Exception
	{
		return true;
	}

}
