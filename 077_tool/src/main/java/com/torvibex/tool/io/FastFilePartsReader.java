/*
 * Reads an array of FilePart ranges in parallel. read() creates one ParameterTask per part, each
 * pointing back to runTask with its own index. Every task fills only its own slot of a shared
 * result array. Reads go through the given FileStore, or through FileSystem when the store is
 * null, with the prefix put before the name. Tasks run on the given TaskEngine, or on
 * TaskManager.run when there is none. Because runTask only logs its failures, read turns any empty
 * slot into a RuntimeException.
 */
package com.torvibex.tool.io;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.task.ParameterTask;
import com.torvibex.tool.task.ParameterTaskRunner;
import com.torvibex.tool.task.TaskEngine;
import com.torvibex.tool.task.TaskManager;

import java.util.ArrayList;

public final class FastFilePartsReader implements ParameterTaskRunner {
	
	private FileStore store;
	private String prefix;
	private TaskEngine taskEngine;
	
	public FastFilePartsReader(FileStore store, String prefix, TaskEngine taskEngine) {
		super();
		this.store = store;
		// A null prefix becomes "" so that concatenating it onto file names adds nothing.
		this.prefix = ((prefix == null) ? "" : prefix);
		this.taskEngine = taskEngine;
	}
	
	/**
	 * The parameter order is fixed by read(): source parts, file name, index, result array. Each
	 * task writes a distinct index, so tasks need no locking between them.
	 */
	public final void runTask(Object... params) {
		FilePart[] parts = (FilePart[])params[0];
		String fname = (String)params[1];
		Integer partIdx = (Integer)params[2];
		FilePart[] rparts = (FilePart[])params[3];
		FilePart part = parts[partIdx.intValue()];
		try {
			byte[] content;
			if (store == null)
				content = FileSystem.readFilePart(prefix + fname, part.getOffset(), part.getLength());
			else
				content = store.readFilePart(prefix + fname, part.getOffset(), part.getLength());
			// The result keeps the request's metadata and adds the content that was read.
			FilePart rpart = new FilePart(part.getFileName(), part.getFileLength(), part.getOffset(),
					part.getLength(), content);
			rparts[partIdx.intValue()] = rpart;
		}
		catch (Exception e) {
			// The error is only logged and the slot stays null; read() detects this afterwards and
			// throws.
			Message.print("FastFilePartsReader", "Error while reading file part " + part);
		}
	}
	
	public final FilePart[] read(FilePart[] parts) throws Exception {
		if (parts == null)
			return parts;
		if (parts.length == 0)
			return parts;
		
		// Total requested bytes, used only for the log line.
		int rlen = 0;
		for (FilePart p : parts)
			rlen += p.getLength();
		
		FilePart[] rparts = new FilePart[parts.length];
		ArrayList tasks = new ArrayList<>(parts.length);
		// A part with a null name reuses the last non-null name before it. Names "a", null, "b"
		// are read as "a", "a", "b".
		String fname = null;
		for (int pix = 0; pix < parts.length; pix++) {
			if (parts[pix].getFileName() != null)
				fname = parts[pix].getFileName();
			tasks.add(new ParameterTask(this, parts, fname, Integer.valueOf(pix), rparts));
		}
		long t0 = System.currentTimeMillis();
		if (taskEngine == null)
			TaskManager.run("FastFilePartsReader of '" + fname + "'", tasks, false);
		else
			taskEngine.run(tasks);
		long t1 = System.currentTimeMillis();
		long dt = t1 - t0;
		
		for (int pix = 0; pix < parts.length; pix++) {
			if (rparts[pix] == null)
				throw new RuntimeException("FastFilePartsReader : Missing file part " +
					pix + "/" + parts.length + ": " + parts[pix]);
		}
		
		int rkb = Numbers.divInt(rlen, 1024);
		// A zero elapsed time gives 0 rather than dividing by zero. Example: 2,097,152 bytes in
		// 500 ms is 2048 KB / 0.5 s = 4096 KB/s.
		double rkbsec = (dt > 0) ? ((rlen / 1024.0) / (0.001 * dt)) : 0;
		Message.print("FastFilePartsReader", "Read " + parts.length + " file parts (" + rkb +
				" KB) in " + dt + " ms (" + Numbers.doubleToString(rkbsec, 1) + " KB/s)");
		
		return rparts;
	}
	
}
