/*
 * Writes a coloured copy of a run's point cloud by sampling its panorama images. colorize gathers
 * every panorama that has a projection and sorts them by time when that mode is chosen. It then
 * builds one instance and wraps the source cloud in a ColorizeProvider passed to
 * OPCFile.writeFile, so each point goes through calculateColor. Distance mode draws candidates
 * from a per-grid-cell list of near panoramas; time mode walks outward from a binary search over
 * the sorted times. setColor projects the point and samples the pixel. The cell lists and the
 * open-image cache are shared state guarded by the synchronized methods.
 */
package com.torvibex.app.ext.panorama.util.colorize;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoImageFile;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.opc.WriteRequest;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Colours the point cloud of a run with its panorama images: a point gets the colour of the
 * pixel it projects into, in the closest panorama or in the panorama taken closest in time to the
 * GPS time of the point. Pixels of the mask image with the mask colour are not used (the next
 * panorama is tried). Points that no panorama colours keep their colour.
 */
public final class ColorizePointCloud {

	/** Colour by the closest panorama */
	public static final String COLOR_BY_CLOSEST = "closest";
	/** Colour by the panorama closest in time */
	public static final String COLOR_BY_TIME = "time";

	/** Number of closest panoramas tried for a point */
	private static final int CLOSEST_COUNT = 6;
	/** Number of panorama images kept open */
	private static final int OPEN_IMAGES = 8;

	/**
	 * Sorted by time, with order set, when colouring by time; otherwise in the order the projects
	 * were read.
	 */
	private final PhotoHolder[] photos;
	/**
	 * Parallel to photos and ascending, which the binary search in calculateColor requires.
	 */
	private final double[] times;
	private final boolean byTime;
	private final double maxValue;
	/**
	 * Edge of the grid cells that cache near panoramas: maxValue, but at least 1, so a zero or
	 * negative maxValue still gives cells 1 unit wide.
	 */
	private final double cellSize;
	private final BufferedImage mask;
	private final int maskColor;
	/**
	 * Keyed by the cell indices as "cx,cy". Each entry is built on first use and reused for every
	 * later point in the same cell.
	 */
	private final HashMap<String, ClosestPhotoList> cells = new HashMap<String, ClosestPhotoList>();
	/**
	 * The true flag makes the map access-ordered, so iteration starts at the least recently used
	 * image, which getImage closes once OPEN_IMAGES are open.
	 */
	private final LinkedHashMap<PhotoHolder, Object[]> images = new LinkedHashMap<PhotoHolder, Object[]>(16, 0.75f, true);
	/**
	 * One pixel position reused for every projection call. It is only consistent while the
	 * instance lock held by calculateColor is kept.
	 */
	private final BufferPixelPosition pixelPosition = BufferPixelPosition.create();

	/**
	 * @param photos The panoramas, in time order when colouring by time.
	 * @param times The times of the panoramas (colouring by time), else null.
	 * @param maxValue Maximum distance (m) or time difference (s) of a panorama to a point.
	 * @param mask Mask image, or null.
	 * @param maskColor Colour of the masked pixels.
	 */
	private ColorizePointCloud(PhotoHolder[] photos, double[] times, double maxValue, BufferedImage mask, int maskColor) {
		this.photos = photos;
		this.times = times;
		this.byTime = (times != null);
		this.maxValue = maxValue;
		this.cellSize = Math.max(maxValue, 1.0);
		this.mask = mask;
		// Alpha bits are dropped here and in setColor, so only RGB is compared; for example,
		// 0xFF000000 becomes 0.
		this.maskColor = maskColor & 0xFFFFFF;
	}

	/**
	 * Colour the point cloud of a run (written to point_cloud.colorized.opc beside it).
	 * @param run The run.
	 * @param colorBy "closest" or "time".
	 * @param value Maximum distance (m) to the closest panorama, or time difference (s).
	 * @param maskFile Mask image of the panoramas ("" for none).
	 * @param maskColor Colour of the masked pixels of the mask image ("" for black).
	 * @param monitor Progress, or null.
	 * @return True if the coloured point cloud was written.
	 */
	public static boolean colorize(Project run, String colorBy, String value, String maskFile, String maskColor, ProgressMonitor monitor) throws Exception {
		String source = run.getPointCloudFile();
		if (source == null) {
			Message.printError("ColorizePointCloud", "No point cloud in run '" + run.getProjectFileName() + "'");
			return false;
		}
		if (!(run.getType() instanceof LocalProject)) {
			Message.printError("ColorizePointCloud", "No local run '" + run.getProjectFileName() + "'");
			return false;
		}
		boolean byTime = COLOR_BY_TIME.equalsIgnoreCase(colorBy);
		// 10.0 is the fallback handed to Numbers.getDouble when the value is missing or not a
		// number.
		double maxValue = Numbers.getDouble(value == null ? "" : value.trim(), 10.0);

		// The reader is opened only to get the CRS, so panorama positions and projections are
		// built in the point cloud's coordinate system.
		PointCloudReader reader = StandardReaders.getReader(source);
		String crs = reader.getCRS();
		reader.close();

		// The panoramas of the run
		ArrayList<PhotoHolder> list = new ArrayList<PhotoHolder>();
		ArrayList<Double> timeList = new ArrayList<Double>();
		for (File camera : ((LocalProject) run.getType()).getCameraDirectories("Panorama")) {
			// The OVF locations file is preferred; the OVT name is used when no OVF file exists.
			File locations = new File(camera, run.getZonePrefix() + MoMaNames.LOCATIONS_OVF_FILENAME);
			if (!locations.isFile()) {
				locations = new File(camera, run.getZonePrefix() + MoMaNames.LOCATIONS_OVT_FILENAME);
			}
			PhotoProject project = PhotoProject.readFromFile(locations.getPath());
			for (int i = 0; i < project.getPhotoCount(); i++) {
				PhotoHolder holder = createHolder(run, project, i, camera, crs);
				// The timestamp is read through its text form; the NaN fallback marks a panorama
				// without a usable time.
				double time = Numbers.getDouble("" + PhotoProject.getAttribute(holder.object, PhotoAttributes.TIMESTAMP.getName()), Double.NaN);
				// Panoramas without image files have no projection and are dropped. In time mode,
				// panoramas without a time are dropped too, so times never holds NaN for the sort
				// and search.
				if (holder.projection == null || (byTime && Double.isNaN(time))) {
					continue;
				}
				list.add(holder);
				timeList.add(time);
			}
		}
		if (list.size() == 0) {
			Message.printError("ColorizePointCloud", "No panoramas to colour the point cloud of run '" + run.getProjectFileName() + "'");
			return false;
		}
		PhotoHolder[] holders = list.toArray(new PhotoHolder[0]);
		double[] times = null;
		if (byTime) {
			// Indices are sorted rather than holders, so each holder and its time move together.
			// For example, times 30, 10, 20 give order 1, 2, 0 and sorted times 10, 20, 30.
			Integer[] order = new Integer[holders.length];
			for (int i = 0; i < order.length; i++) {
				order[i] = i;
			}
			Arrays.sort(order, (i, j) -> Double.compare(timeList.get(i), timeList.get(j)));
			times = new double[holders.length];
			for (int i = 0; i < holders.length; i++) {
				holders[i] = list.get(order[i]);
				// order records the holder's position in the sorted array.
				holders[i].order = i;
				times[i] = timeList.get(order[i]);
			}
		}

		BufferedImage mask = null;
		if (maskFile != null && maskFile.trim().length() > 0) {
			mask = ImageReadManager.readBufferedImage(maskFile.trim());
		}
		int color = Numbers.getInteger(maskColor == null ? "" : maskColor.trim(), 0);

		ColorizePointCloud colorizer = new ColorizePointCloud(holders, times, maxValue, mask, color);
		String target = new File(run.getPointCloudFileDirectory(), MoMaNames.POINTCLOUD_COLORIZED_OPC_FILENAME).getPath();
		Message.print("ColorizePointCloud", "Colouring '" + source + "' by " + (byTime ? "time" : "closest") + " (" + maxValue + ") with " + holders.length + " panoramas to '" + target + "'");
		// Attributes are read along with geometry, so the GPS time needed in time mode reaches
		// calculateColor.
		PointCloudProvider provider = new ColorizeProvider(StandardProvider.create(source, ReadRequest.getGeometryAndAttributes()), colorizer);
		try {
			// A non-null code signals a failed write; the finally block closes the provider either
			// way.
			Code code = OPCFile.writeFile(target, 0, new WriteRequest(provider, crs, "medium", null), monitor);
			if (code != null) {
				Message.printError("ColorizePointCloud", "Error while writing '" + target + "' : " + code);
				return false;
			}
		} finally {
			provider.close();
		}
		// A cancelled run reports false even when writeFile returned no error code.
		return (monitor == null) || !monitor.shouldCancel();
	}

	// A panorama with its image files and projection (in the point cloud CRS); no projection without image
	private static PhotoHolder createHolder(Project run, PhotoProject project, int index, File camera, String crs) throws Exception {
		PhotoHolder holder = new PhotoHolder(project, index, project.getPhoto(index));
		OPoint3D position = PhotoProject.getPosition(holder.object, crs);
		// The position is set before the file checks, so even a holder left without a projection
		// has one.
		holder.position = new Coord3dDouble(position.getX(), position.getY(), position.getZ());
		String[] names = PhotoProject.getFileNames(holder.object);
		if (names == null) {
			return holder;
		}
		String[] files = new String[names.length];
		boolean processed = true;
		for (int i = 0; i < names.length; i++) {
			// Processed images are used only if every file of the panorama exists; a single
			// missing file switches all files to the originals.
			files[i] = new File(MappingUtil.checkLinkDirectory(new File(camera, MoMaNames.DIRECTORY_PROCESSED), false), names[i] + Project.getProcessedPhotoFileExtension()).getPath();
			processed &= new File(files[i]).exists();
		}
		if (!processed) {
			for (int i = 0; i < names.length; i++) {
				files[i] = new File(MappingUtil.checkLinkDirectory(new File(camera, MoMaNames.DIRECTORY_ORIGINAL), false), names[i] + run.getPhotoFileExtension()).getPath();
				if (!new File(files[i]).exists()) {
					Message.printWarning("ColorizePointCloud", "Photo image file '" + files[i] + "' not found");
					// Returning without a projection makes colorize skip this panorama.
					return holder;
				}
			}
		}
		PhotoProjection projection = PhotoProject.createPhotoProjection(holder.object, files, crs);
		// Processed files need the processed-panorama projection derived from the plain one;
		// original files use the plain projection.
		holder.projection = processed ? Project.createProcessedPanoramaProjection(projection) : projection;
		holder.size = new Dimension(holder.projection.getCamera().getWidth(), holder.projection.getCamera().getHeight());
		// The paths are joined with ';' here and split again in getImage to open the image.
		holder.name = String.join(";", files);
		return holder;
	}

	/**
	 * Give a point the colour of the first panorama, closest first, whose unmasked pixel it
	 * projects into.
	 * @param point The point (its colour is set).
	 * @return The point.
	 */
	synchronized final CloudPoint calculateColor(CloudPoint point) throws Exception {
		if (byTime) {
			// Points without a GPS time are returned unchanged.
			AttributeValue time = point.getNamedAttributeValue(StandardAttributes.GPS_TIME.getName());
			if (time == null) {
				return point;
			}
			double gpsTime = StandardAttributes.checkGPSTime(time.getFloat8());
			// The panoramas on both sides of the time, nearest in time first
			int after = Arrays.binarySearch(times, gpsTime);
			if (after < 0) {
				after = -after - 1;
			}
			int before = after - 1;
			while (true) {
				// Past either end the gap is MAX_VALUE, so that side is never picked. Continuing
				// the example with maxValue 10: gap 4 picks 20, then gap 6 picks 30, then gaps 14
				// and MAX_VALUE end the loop.
				double dBefore = (before >= 0) ? gpsTime - times[before] : Double.MAX_VALUE;
				double dAfter = (after < times.length) ? times[after] - gpsTime : Double.MAX_VALUE;
				if (Math.min(dBefore, dAfter) > maxValue) {
					return point;
				}
				// Ties go to the earlier panorama. The postfix step moves the chosen side outward
				// after it has been tried.
				if (setColor(point, photos[(dBefore <= dAfter) ? before-- : after++])) {
					return point;
				}
			}
		}
		Coord2dDouble position = new Coord2dDouble(point.getX(), point.getY());
		// The break on distance relies on getClosest returning panoramas in increasing distance.
		// The distance is horizontal only and ignores height.
		for (PhotoHolder holder : getCell(point).getClosest(position)) {
			if (Math.hypot(holder.position.getX() - point.getX(), holder.position.getY() - point.getY()) > maxValue) {
				break;
			}
			if (setColor(point, holder)) {
				break;
			}
		}
		return point;
	}

	// The closest panoramas of the cell of a point
	private ClosestPhotoList getCell(CloudPoint point) {
		// floor keeps negative coordinates in their own cells; with cellSize 10, x = -3 falls in
		// cell -1, not 0.
		long cx = (long) Math.floor(point.getX() / cellSize);
		long cy = (long) Math.floor(point.getY() / cellSize);
		String key = cx + "," + cy;
		ClosestPhotoList cell = cells.get(key);
		if (cell == null) {
			// The list is ranked against the cell centre, for example (25, -5) for cell 2,-1 of
			// size 10. All points in a cell therefore share the same candidates, and there are
			// never more candidates than panoramas.
			cell = new ClosestPhotoList(new Coord2dDouble((cx + 0.5) * cellSize, (cy + 0.5) * cellSize), Math.min(CLOSEST_COUNT, photos.length));
			for (PhotoHolder holder : photos) {
				cell.add(holder);
			}
			cells.put(key, cell);
		}
		return cell;
	}

	// Colour a point with the pixel of a panorama it projects into; false when outside or masked
	private boolean setColor(CloudPoint point, PhotoHolder holder) throws Exception {
		// A false result means the point does not project into this panorama.
		if (!holder.projection.getPixelPositionWorld(new OPoint3D(point.getX(), point.getY(), point.getZ(), true), pixelPosition, true)) {
			return false;
		}
		// The pixel must also fall inside the camera size stored in the holder.
		if (pixelPosition.ix < 0 || pixelPosition.iy < 0 || pixelPosition.ix >= holder.size.width || pixelPosition.iy >= holder.size.height) {
			return false;
		}
		if (mask != null) {
			// The pixel is scaled to the mask's resolution, and the long product avoids int
			// overflow. For example, x 4000 in an 8000-wide panorama with a 2000-wide mask gives
			// mask x 1000.
			int mx = (int) ((long) pixelPosition.ix * mask.getWidth() / holder.size.width);
			int my = (int) ((long) pixelPosition.iy * mask.getHeight() / holder.size.height);
			if ((mask.getRGB(mx, my) & 0xFFFFFF) == maskColor) {
				return false;
			}
		}
		// The image is opened only after the projection and mask tests pass, so panoramas no point
		// falls into are never read.
		Object[] image = getImage(holder);
		if (image == null) {
			return false;
		}
		// The three entries are the file, its pixel access and its cursor, as stored by getImage.
		point.setColor(((PhotoImageFile) image[0]).getPixelColor((Object[]) image[1], (Object[]) image[2], pixelPosition));
		return true;
	}

	// The open image of a panorama (image, pixel access, cursor); the least used one is closed
	private Object[] getImage(PhotoHolder holder) throws Exception {
		// A get on the access-ordered map also marks this image as the most recently used.
		Object[] image = images.get(holder);
		if (image != null) {
			return image;
		}
		// At capacity, the first entry (the least recently used one) is closed and removed before
		// the new image is opened.
		if (images.size() >= OPEN_IMAGES) {
			Iterator<Map.Entry<PhotoHolder, Object[]>> it = images.entrySet().iterator();
			close(it.next().getValue());
			it.remove();
		}
		PhotoImageFile file = new PhotoImageFile(holder.name.split(";"), holder.projection);
		Object[] access = file.getPixelAccess(null);
		// A failed open is not cached, so the next point that reaches this panorama tries to open
		// it again.
		if (access == null) {
			Message.printWarning("ColorizePointCloud", "Unable to read photo image '" + holder.name + "'");
			file.close();
			return null;
		}
		image = new Object[] { file, access, file.getPixelCursor() };
		images.put(holder, image);
		return image;
	}

	private static void close(Object[] image) {
		// Pixel access is released first; a failure there is logged, and the file is still closed.
		try {
			((PhotoImageFile) image[0]).closePixelAccess((Object[]) image[1]);
		} catch (Exception e) {
			Message.printError("ColorizePointCloud", e, "Error while closing photo image");
		}
		((PhotoImageFile) image[0]).close();
	}

	/**
	 * Close the open panorama images and forget the closest panoramas of the cells.
	 */
	synchronized final void clearCaches() {
		// Both caches are rebuilt on demand, so the instance can still colour points after this
		// call.
		for (Object[] image : images.values()) {
			close(image);
		}
		images.clear();
		cells.clear();
	}
}
