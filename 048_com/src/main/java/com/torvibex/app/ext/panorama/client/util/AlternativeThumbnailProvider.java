/*
 * Keeps a bounded in-memory list of thumbnails, keyed by each image file's unique reference, and
 * serves them asynchronously. getThumbnailLater answers from the list at once, or queues a
 * ThumbnailLoaderTask on its own TaskQueue; taskCompleted then stores the result and notifies the
 * user. The synchronous getters always return null, so thumbnails arrive only through
 * I_ThumbnailUser callbacks. Every access to the list is guarded by the lock object.
 */
package com.torvibex.app.ext.panorama.client.util;

import com.torvibex.app.ext.panorama.client.MappingSidebar;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailProvider;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailUser;
import com.torvibex.app.gps_photography.thumb.ImageInfo;
import com.torvibex.app.gps_photography.thumb.ThumbnailUtil;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.task.TaskQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An alternative thumbnail provider that stores photo thumbnails in memory.
 * 
 */
public class AlternativeThumbnailProvider implements ThumbnailLoaderTask.CompletionListener, I_ThumbnailProvider {

	private MappingSidebar mappingSidebar;
	private PhotoList<Photo> photoList;
	private int maxSize;
	private int maxWidth;
	private int maxHeight;
	private Object lock = new Object();
	/**
	 * Pairs of reference and image info in insertion order, so index 0 holds the oldest entry;
	 * lookups scan the list linearly.
	 */
	private List<Pair<String, ImageInfo>> thumbnailCache;
	
	private TaskQueue taskQueue;

	public AlternativeThumbnailProvider(MappingSidebar mappingSidebar) {
		super();
		this.mappingSidebar = mappingSidebar;
		this.maxSize = 150;
		this.maxWidth = 350;
		this.maxHeight = 350;
		this.thumbnailCache = new ArrayList<>(maxSize);
		this.taskQueue = new TaskQueue("Alternative thumbnail provider");
		Message.print("AlternativeThumbnailProvider", "Created in-memory thumbnail cache (maxSize=" + maxSize + ",maxWidth=" + maxWidth + ",maxHeight=" + maxHeight + ")");
	}

	public MappingSidebar getMappingSidebar() {
		return this.mappingSidebar;
	}
	
	public void setPhotoList(PhotoList<Photo> photoList) {
		this.photoList = photoList;
	}

	public PhotoList<Photo> getPhotoList() {
		return photoList;
	}

	/**
	 * Clears all cached thumbnails.
	 */
	@Override
	public void clear() {
		synchronized (lock) {
			this.thumbnailCache.clear();
		}
	}
	
	/**
	 * Callers must hold lock; returns the first pair with a matching reference, or null.
	 */
	private ImageInfo findCachedImageInfo(String uniqueReference) {
		for (Pair<String, ImageInfo> p : this.thumbnailCache) {
			if (p.getElement0().equals(uniqueReference)) {
				return p.getElement1();
			}
		}
		return null;
	}

	@Override
	public ImageInfo getThumbnail(File imageFile) {
		return null;
	}

	@Override
	public void getThumbnailLater(File imageFile, I_ThumbnailUser user) {
		
		String uniqueReference = ThumbnailUtil.getUniqueReference(imageFile);
		
		ImageInfo ii = null;
		synchronized (lock) {
			ii = findCachedImageInfo(uniqueReference);
		}
		if (ii == null) {
			// Create a task that will retrieve the thumbnail.
			try {
				ThumbnailLoaderTask task = new ThumbnailLoaderTask(this, imageFile, user, this.maxWidth, this.maxHeight);
				task.setCompletionListener(this);
				this.taskQueue.add(task);
			} catch (Exception ex) {
				Message.printError("AlternativeThumbnailProvider", ex, "Error running thumbnail retrieval task.");
			}	
		} else {
			// With a null user a cache hit does nothing further.
			if (user != null) {
				user.thumbnailFound(imageFile, ii);
			}
		}
	}

	@Override
	public ImageInfo getThumbnailNow(File imageFile) {
		return null;
	}

	/**
	 * Clears the cache for the given image file.
	 * @param imageFile
	 */
	@Override
	public void clear(File imageFile) {
		String uniqueReference = ThumbnailUtil.getUniqueReference(imageFile);
		synchronized (lock) {
			for (Pair<String, ImageInfo> p : this.thumbnailCache) {
				if (p.getElement0().equals(uniqueReference)) {
					// Break right after removing, so the for-each iterator is never advanced over
					// the modified list.
					this.thumbnailCache.remove(p);
					break;
				}
			}
		}
		// Logged whether or not a matching entry existed.
		Message.print("AlternativeThumbnailProvider", "Removed '" + uniqueReference + "'");
	}

	@Override
	public void taskCompleted(ThumbnailLoaderTask task) {
		I_ThumbnailUser user = task.getUser();
		// A failed load is not cached, so a later request for the same file queues a new task.
		if (task.isFailed()) {
			if (user != null) {
				user.thumbnailUnavailable(task.getFile());
			}
		} else {
			ImageInfo ii = new ImageInfo(task.getThumb(), task.getWidth(), task.getHeight(), task.getMetadata());
			String uniqueReference = ThumbnailUtil.getUniqueReference(task.getFile());
			synchronized (lock) {
				// Two tasks for the same file can finish; this check keeps only the first result.
				if (findCachedImageInfo(uniqueReference) == null) {
					// The check runs before adding, so the list settles at maxSize + 1 entries: at
					// 150 nothing is removed and the add makes 151; at 151 the oldest is dropped
					// and the add gives 151 again.
					if (this.thumbnailCache.size() > this.maxSize) {
						this.thumbnailCache.remove(0);
					}
					this.thumbnailCache.add(new Pair<String, ImageInfo>(uniqueReference, ii));
				}
			}
			// The user is called outside the lock, so callbacks never run while holding it.
			if (user != null) {
				user.thumbnailFound(task.getFile(), ii);
			}
		}
	}
	
}
