/*
 * Draws a photo as the view background in two passes per frame. prepareToRender moves a backdrop
 * projection onto the view, builds or reuses a PhotoRenderer for the projection in the view CRS,
 * and picks the blocks to draw: the preview level plus the finer blocks that view samples land on.
 * It textures at most two new blocks and fills a PhotoRenderRequest. renderBackground3D then
 * uploads a changed triangle overlay and hands the request to the renderer, so it must follow
 * prepareToRender. The overlay fields are written on any thread and read on the GL thread, both
 * under the layer monitor.
 */
package com.torvibex.orbitx.photo.rendergl;

import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.orbit.core.rendergl.graphics.Textures;
import com.torvibex.orbit.core.rendergl.image.ImageBlock;
import com.torvibex.orbit.core.rendergl.image.ImageBlockGrid;
import com.torvibex.orbit.core.rendergl.image.ImageTextureMR;
import com.torvibex.orbit.core.rendergl.image.ImageTextureShaderMR;
import com.torvibex.orbit.core.rendergl.layer.FrontPane;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.photo.PlanarCamera;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.tile.RGBTileImage;
import com.torvibex.tool.image.tile.RGBTileImageSet;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.image.util.ImageLoaderBufferedImage;
import com.torvibex.tool.image.util.ImageLoaderJPG;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * GL layer showing a photo through its photo projection: the view is covered with front-plane
 * triangles and every fragment looks up its color in the photo image (see PhotoRenderer).
 * <p>
 * The photo image is a multi-resolution texture. The preview level (the coarsest level, made
 * finer by the preview extra quality) is loaded first, whether the layer is visible or not; then,
 * unless the preview is locked, the blocks of the level matching the view resolution that the
 * view shows. Textures are loaded a few blocks per frame, on the GL thread.
 * The photo is drawn as the background of the view, before the other layers.
 */
public final class PhotoLayer extends ViewLayer
{
	/** Number of image blocks textured per frame at most */
	private static final int MAX_BLOCK_LOADS = 2;

	/** Number of view samples per axis used to find the image blocks in view */
	private static final int VIEW_SAMPLES = 9;

	/** Shown photo file (resource name of the layer) */
	private String photoFilename;

	/** Image file the triangle overlay belongs to */
	private String imageFile;

	/** Photo projection */
	private PhotoProjection projection;

	/** Viewer of the layer, or null */
	private IMapViewer viewer;

	/** A backdrop layer keeps its projection at the view position */
	private boolean backdrop;

	/** Photo image and its multi-resolution texture */
	private TiledImageSet imageSet;
	/**
	 * Built from imageSet in the constructor and closed in close. Level 0 is the full resolution
	 * grid used by findViewBlocks, and the last level is the coarsest.
	 */
	private ImageTextureMR texture;

	/** Renderer, and the projection (in the view CRS) it was made for */
	private PhotoRenderer renderer;
	/**
	 * Compared by reference in prepareRenderer, so a different object, even an equal one, replaces
	 * the renderer. It is projection itself when the photo is already in the view CRS.
	 */
	private PhotoProjection rendererProjection;

	/** Pool of the front-plane triangles */
	private ObjectPool objectPool;

	/** Resolved when the preview level has been textured */
	private APromise<ViewLayer> lowResolutionPromise = new APromise<ViewLayer>();

	/** Preview settings */
	private int previewExtraQuality;
	/**
	 * When true, findViewBlocks is skipped, so only the preview level is loaded and drawn.
	 */
	private boolean previewLocked;

	/** Brightness (0 unchanged) */
	private double brightness;

	/** Triangle overlay: image, triangle in the photo, triangle in the overlay image */
	private ImageLoaderJPG overlayImage;
	/**
	 * Both triangles must be non-null for the overlay texture to be passed to the renderer.
	 */
	private ArrayList<Point2D.Double> overlayPhotoTriangle;
	private ArrayList<Point2D.Double> overlayTextureTriangle;
	/**
	 * Read without the lock when rendering, so a change shows on the next frame.
	 */
	private double overlayTransparency = 0.5;
	/**
	 * Made from overlayImage on the GL thread. It is deleted when replaced or on close, and
	 * dropped without a delete by resetGL.
	 */
	private GLTexture overlayTexture;
	/**
	 * Set by setTriangleOverlay and resetGL so that the next renderBackground3D rebuilds
	 * overlayTexture.
	 */
	private boolean overlayChanged;

	/**
	 * Once set, close and resetGL return at once and prepareToRender returns a request with no
	 * blocks.
	 */
	private boolean closed;

	/**
	 * Create a photo layer.
	 * @param photoFilename Photo image file (tiled image such as omi, or a plain image).
	 * @param projection Photo projection.
	 * @param viewer Viewer of the layer, or null.
	 * @throws Exception If the image cannot be opened.
	 */
	public PhotoLayer(String photoFilename, PhotoProjection projection, IMapViewer viewer) throws Exception
	{
		// The image set is opened before the private constructor runs, so a file that cannot be
		// read throws before any field is set.
		this(photoFilename, openImageSet(photoFilename), projection, viewer);
	}

	private PhotoLayer(String photoFilename, TiledImageSet imageSet, PhotoProjection projection, IMapViewer viewer) throws Exception
	{
		this.photoFilename = photoFilename;
		// imageFile starts as the photo file, so readTriangleOverlay looks beside the photo until
		// setImageFile points elsewhere.
		this.imageFile = photoFilename;
		this.projection = projection;
		this.viewer = viewer;
		this.imageSet = imageSet;
		this.texture = new ImageTextureMR(imageSet, 0);
		// The pool starts in the photo CRS; prepareToRender moves it to the view CRS and origin on
		// every frame.
		this.objectPool = FrontPane.createTriangleObjectPool(projection.getPositionCRS());
		Message.print("PhotoLayer", "Opened photo '" + photoFilename + "' with " + texture.getLevelCount() + " levels");
	}

	/**
	 * Create a backdrop layer: a spherical panorama of the image, always centered on the view
	 * position.
	 * @param photoFile Backdrop image file.
	 * @param viewer Viewer.
	 * @return Layer.
	 * @throws Exception If the image cannot be opened.
	 */
	public static PhotoLayer createBackdropLayer(String photoFile, IMapViewer viewer) throws Exception
	{
		TiledImageSet imageSet = openImageSet(photoFile);
		TiledImage image = imageSet.getTiledImage(0);
		// The spheric camera spans the full width and height of the first tiled image of the set.
		PanoramaCamera camera = new PanoramaCamera("backdrop", PanoramaCamera.TYPE_SPHERIC, image.getWidth(), image.getHeight(), 0.5, 0.5);
		// The position is replaced by the view position on every frame
		boolean hasPosition = viewer.hasViewPosition() && viewer.getViewCRS() != null;
		PhotoProjection projection = new PhotoProjection(camera,
			hasPosition ? viewer.getViewCRS() : "4326",
			hasPosition ? viewer.getViewPosition() : OPoint3D.ZERO, 0.0, 0.0, 0.0);
		PhotoLayer layer = new PhotoLayer(photoFile, imageSet, projection, viewer);
		// Set after construction; only prepareToRender reads it.
		layer.backdrop = true;
		return layer;
	}

	/**
	 * Open a tiled image, or a plain image as a set of a single tile.
	 */
	private static TiledImageSet openImageSet(String fileName) throws Exception
	{
		// A tiled reader registered for the file wins. waitFor blocks the caller until the
		// asynchronous open has finished.
		TiledImageSet reader = TiledImageFactory.getImageReader(fileName);
		if (reader != null)
		{
			return reader.openFileAsync(fileName).waitFor();
		}
		// Any other file is decoded whole into memory and wrapped as one tile covering the image,
		// with an identity transform and a mime type built from the lowercased extension.
		BufferedImage image = ImageReadManager.readBufferedImage(fileName);
		if (image == null)
		{
			throw new RuntimeException("PhotoLayer : Unable to read photo image '" + fileName + "'");
		}
		Rectangle bounds = new Rectangle(0, 0, image.getWidth(), image.getHeight());
		return new RGBTileImageSet(fileName, new RGBTileImage(0, new ImageLoaderBufferedImage(image, bounds),
			"image/" + Files.getExtension(fileName).toLowerCase(), image.getWidth(), image.getHeight(), new AffineTransform()));
	}

	public final PhotoProjection getPhotoProjection()
	{
		return projection;
	}

	public final String getPhotoFilename()
	{
		return photoFilename;
	}

	/**
	 * Set the image file of the photo, to which the triangle overlay belongs.
	 * @param imageFile Image file.
	 */
	public final void setImageFile(String imageFile)
	{
		// Only readTriangleOverlay reads this, so call it before readTriangleOverlay.
		this.imageFile = imageFile;
	}

	/**
	 * @return Promise resolved when the low-resolution (preview) image has been loaded.
	 */
	public final APromise<ViewLayer> isLowResolutionLoaded()
	{
		// prepareToRender calls resolve on every frame once all preview blocks report a created
		// texture; close rejects it.
		return lowResolutionPromise;
	}

	/**
	 * Set how many levels finer than the coarsest level the preview is.
	 * @param quality Extra quality (0 for the coarsest level).
	 */
	public final void setPreviewExtraQuality(int quality)
	{
		// Read on the next prepareToRender. Values past the level count clamp to level 0.
		this.previewExtraQuality = quality;
	}

	/**
	 * Lock the layer to the preview, loading no finer blocks.
	 * @param locked True to lock.
	 */
	public final void setPreviewLocked(boolean locked)
	{
		this.previewLocked = locked;
	}

	/**
	 * Set the brightness: 0 keeps the colors, each unit scales them by a quarter.
	 * @param brightness Brightness.
	 */
	public final void setBrightness(double brightness)
	{
		this.brightness = brightness;
	}

	/**
	 * Set the transparency of the triangle overlay.
	 * @param transparency From 0 (overlay only) to 1 (photo only).
	 */
	public final void setTriangleTransparency(double transparency)
	{
		// Not synchronized; the next renderBackground3D passes the value current at that time.
		this.overlayTransparency = transparency;
	}

	/**
	 * Set the triangle overlay: an image drawn over the photo, mapped by a triangle.
	 * @param image Overlay image, or null to clear the overlay.
	 * @param photoTriangle Three points in the photo, as fractions of the photo size.
	 * @param textureTriangle The three matching points in the overlay image, from 0 to 1.
	 */
	public final synchronized void setTriangleOverlay(ImageLoaderJPG image, ArrayList<Point2D.Double> photoTriangle, ArrayList<Point2D.Double> textureTriangle)
	{
		// Only records the inputs, since this can run off the GL thread; the texture is made in
		// renderBackground3D. The lists are kept as given, so callers must not change them
		// afterwards.
		this.overlayImage = image;
		this.overlayPhotoTriangle = photoTriangle;
		this.overlayTextureTriangle = textureTriangle;
		this.overlayChanged = true;
	}

	/**
	 * Read the triangle overlay of the image file: the image "NAME_overlay.jpg" and the text file
	 * "NAME_overlay.txt" holding six lines "x y", the photo triangle then the overlay triangle.
	 * Without these files the layer has no overlay.
	 * @throws Exception Error while reading.
	 */
	public final void readTriangleOverlay() throws Exception
	{
		// Both overlay file names are built from imageFile after Files.trimExtension.
		String base = Files.trimExtension(imageFile);
		String overlayFile = base + "_overlay.jpg";
		String triangleFile = base + "_overlay.txt";
		// If either file is missing, any previous overlay is cleared rather than kept.
		if (!FileSystem.exists(overlayFile) || !FileSystem.exists(triangleFile))
		{
			Message.print("PhotoLayer", "No triangle overlay for '" + imageFile + "'");
			setTriangleOverlay(null, null, null);
			return;
		}
		ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>();
		// Lines that do not split into exactly two fields, such as blank lines, are skipped. A
		// field that is not a number makes parseDouble throw NumberFormatException.
		for (String line : FileSystem.readWholeTextFile(triangleFile))
		{
			String[] xy = line.trim().split("\\s+");
			if (xy.length == 2)
			{
				points.add(new Point2D.Double(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])));
			}
		}
		// The first three points are the photo triangle and the last three the overlay triangle.
		if (points.size() != 6)
		{
			throw new RuntimeException("PhotoLayer : Expected 6 points in '" + triangleFile + "', found " + points.size());
		}
		// The whole image file is read here; the GL texture is only made later, on the GL thread.
		byte[] data = FileSystem.readFile(overlayFile);
		Message.print("PhotoLayer", "Read triangle overlay '" + overlayFile + "'");
		// The subList views are copied into new lists, so the overlay does not hold on to the
		// points list.
		setTriangleOverlay(new ImageLoaderJPG(data, 0, data.length, new Rectangle(), null),
			new ArrayList<Point2D.Double>(points.subList(0, 3)),
			new ArrayList<Point2D.Double>(points.subList(3, 6)));
	}

	@Override
	public final String getResourceName()
	{
		return photoFilename;
	}

	@Override
	public final DataContentType getDataContentType()
	{
		// Panorama is tested before planar; any other camera type falls back to PHOTO.
		if (projection.getCamera() instanceof PanoramaCamera) return DataContentTypes.PHOTO_PANORAMA;
		if (projection.getCamera() instanceof PlanarCamera) return DataContentTypes.PHOTO_PLANAR;
		return DataContentTypes.PHOTO;
	}

	/**
	 * The bounds of a photo are its position.
	 */
	@Override
	public final CRSSpatialBounds getDataBounds()
	{
		// A single point in the position CRS. For a backdrop layer it follows the view, since
		// prepareToRender moves the projection.
		SpatialBounds bounds = new SpatialBounds();
		bounds.addPoint(projection.getPosition());
		return new CRSSpatialBounds(projection.getPositionCRS(), bounds);
	}

	@Override
	public final void doGarbageCollect(ViewRenderManager vrm)
	{
		// The textures are kept until the layer is closed
	}

	@Override
	public final boolean isClosed()
	{
		return closed;
	}

	/**
	 * Release the textures and the image. Without GL the textures are dropped, not deleted.
	 */
	@Override
	public final void close(GLGraphics gl)
	{
		// A second call returns at once, so the promise is rejected and the image file closed only
		// once.
		if (closed) return;
		closed = true;
		// Rejected before anything is released, so waiters learn the preview will never come.
		lowResolutionPromise.reject("PhotoLayer : Photo layer '" + photoFilename + "' was closed");
		if (gl == null)
		{
			texture.resetGL(null);
		}
		texture.close(gl);
		// The renderer and the overlay texture are freed only when a GL context is given; the
		// references are cleared either way.
		if (gl != null)
		{
			if (renderer != null) renderer.close(gl);
			if (overlayTexture != null) gl.deleteTexture(overlayTexture);
		}
		renderer = null;
		overlayTexture = null;
		// A failure to close the image file is only logged, so close does not throw from here.
		try
		{
			imageSet.closeFile();
		}
		catch (Exception e)
		{
			Message.printError("PhotoLayer", e, "Error while closing photo '" + photoFilename + "'");
		}
	}

	@Override
	public final void resetGL(GLGraphics gl)
	{
		if (closed) return;
		// overlayTexture is dropped without a delete, and overlayChanged makes the next
		// renderBackground3D upload it again into the new context.
		texture.resetGL(gl);
		if (renderer != null) renderer.resetGL(gl);
		overlayTexture = null;
		overlayChanged = true;
	}

	@Override
	public final RenderRequest prepareToRender(FrameDefinition frameDef, GLGraphics gl, ViewRenderManager renderManager, ViewDefinition viewDef, Transform3D worldTransform)
	{
		// Every request carries the view, the texture and empty lists, so a closed or hidden layer
		// still returns a usable request.
		PhotoRenderRequest request = new PhotoRenderRequest();
		request.view = viewDef;
		request.objectBlocks = new ArrayList<ObjectBlock>();
		request.blocks = new ArrayList<ImageBlock>();
		request.texture = texture;
		if (closed) return request;

		ViewProjection viewProjection = viewDef.getProjection();
		// A backdrop follows the camera: its projection takes the view CRS and origin on each
		// frame, so prepareRenderer never has to transform it.
		if (backdrop)
		{
			projection.setPositionCRS(viewProjection.getCRS());
			projection.setPosition(viewProjection.getOrigin().copy(false));
		}
		// Runs even when the layer is hidden, so renderer exists before any block can reach
		// renderBackground3D.
		PhotoProjection renderProjection = prepareRenderer(gl, viewProjection.getCRS());

		// The preview is loaded even when the layer is hidden, so that it can be shown at once
		int previewLevel = Math.max(0, texture.getLevelCount() - 1 - previewExtraQuality);
		// previewLevel is the level count minus one minus previewExtraQuality, floored at 0. With
		// 6 levels, an extra quality of 2 gives level 3, and an extra quality of 9 gives level 0.
		ArrayList<ImageBlock> previewBlocks = listLevelBlocks(previewLevel);
		ArrayList<ImageBlock> detailBlocks = new ArrayList<ImageBlock>();
		// Detail blocks are only looked up when the layer is shown and not locked; otherwise the
		// list stays empty.
		if (isVisible() && !previewLocked)
		{
			detailBlocks = findViewBlocks(viewProjection, renderProjection, previewLevel);
		}
		// Both lists share one budget of MAX_BLOCK_LOADS per frame, preview first. With three
		// untextured preview blocks, two are loaded and no detail block is. With one, it is loaded
		// and one detail block follows.
		int loads = loadTextures(gl, previewBlocks, MAX_BLOCK_LOADS);
		if (allTexturesCreated(previewBlocks))
		{
			lowResolutionPromise.resolve(this);
		}
		loads = loadTextures(gl, detailBlocks, loads);
		// While any block is still without a texture, another frame is asked for, through the
		// viewer when there is one. Loading therefore continues without user input.
		if (!allTexturesCreated(previewBlocks) || !allTexturesCreated(detailBlocks))
		{
			request.loadingData = true;
			if (viewer != null) viewer.repaint(false);
			else renderManager.requestRepaint();
		}
		// A hidden layer stops here after loading. The request has no blocks, so
		// renderBackground3D draws nothing.
		if (!isVisible()) return request;

		// Coarse blocks first, so that finer blocks are drawn over them
		ArrayList<ImageBlock> blocks = new ArrayList<ImageBlock>();
		// Only blocks whose texture is ready are drawn; created but unready blocks wait for a
		// later frame.
		for (ImageBlock block : previewBlocks) if (block.isTextureReady()) blocks.add(block);
		for (ImageBlock block : detailBlocks) if (block.isTextureReady()) blocks.add(block);
		if (blocks.isEmpty()) return request;
		// The renderer draws groups of blocks one after the other, and inside a group the first
		// block covering a pixel wins: reverse each group so that its finest blocks come first.
		int groupSize = ImageTextureShaderMR.MAX_IMAGE_BLOCKS;
		// Example with a group size of 4 and ready blocks P0 P1 D0 D1 D2: the first group becomes
		// D1 D0 P1 P0, and D2 follows alone.
		for (int start = 0; start < blocks.size(); start += groupSize)
		{
			int end = Math.min(blocks.size(), start + groupSize);
			for (int i = end - 1; i >= start; i--) request.blocks.add(blocks.get(i));
		}

		// The pool is moved to the current view CRS and origin before the renderer prepares the
		// request.
		objectPool.setCRS(viewProjection.getCRS());
		objectPool.setOrigin(viewProjection.getOrigin().copy(false));
		request.objectPool = objectPool;
		renderer.prepareToRender(gl, renderManager, request);
		return request;
	}

	/**
	 * Make the renderer for the projection of the photo in the view CRS.
	 * @return Projection in the view CRS.
	 */
	private PhotoProjection prepareRenderer(GLGraphics gl, String viewCRS)
	{
		// A projection already in the view CRS is used as it is, comparing CRS names without case.
		// Otherwise the cached transformed projection is reused if its CRS matches, else
		// transformToCRS makes a new one.
		PhotoProjection renderProjection = projection;
		if (!Strings.equalsIgnoreCase(projection.getPositionCRS(), viewCRS))
		{
			renderProjection = (rendererProjection != null && Strings.equalsIgnoreCase(rendererProjection.getPositionCRS(), viewCRS)) ?
				rendererProjection : projection.transformToCRS(viewCRS);
		}
		// The old renderer is closed and a new one built whenever the projection object changes,
		// for example when the view switches CRS. The same object keeps the renderer and its
		// shaders.
		if (renderer == null || renderProjection != rendererProjection)
		{
			if (renderer != null) renderer.close(gl);
			renderer = new PhotoRenderer(renderProjection,
				PhotoShaderFactory.createPhotoShader(renderProjection),
				PhotoShaderFactory.createLensDistortionShader(renderProjection),
				new ImageTextureShaderMR());
			rendererProjection = renderProjection;
		}
		return renderProjection;
	}

	/**
	 * All blocks of an image level.
	 */
	private ArrayList<ImageBlock> listLevelBlocks(int level)
	{
		// Blocks are listed row by row, x varying fastest.
		ImageBlockGrid grid = texture.getLevelGrid(level);
		ArrayList<ImageBlock> blocks = new ArrayList<ImageBlock>();
		for (int y = 0; y < grid.getBlockCountY(); y++)
		{
			for (int x = 0; x < grid.getBlockCountX(); x++)
			{
				blocks.add(grid.getBlock(x, y));
			}
		}
		return blocks;
	}

	/**
	 * Find the blocks shown by the view at the image level matching the view resolution: the
	 * level where one view pixel covers about one image pixel. No blocks when that level is not
	 * finer than the preview.
	 */
	private ArrayList<ImageBlock> findViewBlocks(ViewProjection viewProjection, PhotoProjection renderProjection, int previewLevel)
	{
		ArrayList<ImageBlock> blocks = new ArrayList<ImageBlock>();
		int width = viewProjection.getWidth();
		int height = viewProjection.getHeight();
		// The scale comes from two view pixels one apart horizontally at the centre. If either
		// falls outside the photo, no detail blocks are loaded.
		Point2D.Double center = getPhotoFraction(viewProjection, renderProjection, width / 2, height / 2);
		Point2D.Double next = getPhotoFraction(viewProjection, renderProjection, width / 2 + 1, height / 2);
		if (center == null || next == null) return blocks;

		// Full resolution image pixels covered by one view pixel
		ImageBlockGrid fullGrid = texture.getLevelGrid(0);
		// Example: a step of 0.001 of the width on a 4000 pixel wide image gives 4 pixels, and
		// log2 gives level 2. 3 pixels floor to level 1, and 1 or fewer give level 0.
		double pixels = Math.max(
			Math.abs(next.x - center.x) * fullGrid.getImageWidth(),
			Math.abs(next.y - center.y) * fullGrid.getImageHeight());
		int level = (pixels <= 1.0) ? 0 : (int)Math.floor(Math.log(pixels) / Math.log(2.0));
		// A level at or coarser than the preview adds nothing the preview does not already show.
		if (level >= previewLevel) return blocks;

		ImageBlockGrid grid = texture.getLevelGrid(level);
		// Block (0,0) gives the fractional size used for every block; the clamps below keep
		// indices inside the grid.
		Rectangle2D.Double blockExtent = grid.getBlock(0, 0).getFractionalExtent();
		// A 9 by 9 lattice of view points, edges included, from (0,0) to (width,height) in steps
		// of width/8 and height/8.
		for (int j = 0; j < VIEW_SAMPLES; j++)
		{
			for (int i = 0; i < VIEW_SAMPLES; i++)
			{
				Point2D.Double fraction = getPhotoFraction(viewProjection, renderProjection,
					(double)i * width / (VIEW_SAMPLES - 1), (double)j * height / (VIEW_SAMPLES - 1));
				if (fraction == null) continue;
				// Example: fraction 0.6 with a block width of 0.25 gives index 2. Fractions past
				// the grid clamp to the last block.
				int bx = Math.max(0, Math.min(grid.getBlockCountX() - 1, (int)(fraction.x / blockExtent.width)));
				int by = Math.max(0, Math.min(grid.getBlockCountY() - 1, (int)(fraction.y / blockExtent.height)));
				ImageBlock block = grid.getBlock(bx, by);
				// contains keeps each block once, in order of first hit.
				if (!blocks.contains(block)) blocks.add(block);
			}
		}
		return blocks;
	}

	/**
	 * Position in the photo of a view pixel, as fractions of the photo size.
	 * @return Position, or null if the view pixel is outside the photo.
	 */
	private static Point2D.Double getPhotoFraction(ViewProjection viewProjection, PhotoProjection photoProjection, double x, double y)
	{
		OPoint3D origin = OPoint3D.create();
		OPoint3D point = OPoint3D.create();
		// pixelToView fills both origin and point; only point is used, turned from view to world
		// in place.
		viewProjection.getRaster().pixelToView(x, y, origin, point);
		viewProjection.viewToWorld(point, point);
		BufferPixelPosition pixel = BufferPixelPosition.create();
		PhotoCamera camera = photoProjection.getCamera();
		// The projection must yield a pixel, and the camera must contain it.
		if (!photoProjection.getPixelPositionWorld(point, pixel, true) || !camera.isInside(pixel)) return null;
		// Example: pixel (1000, 750) on a 4000 by 3000 camera gives (0.25, 0.25).
		return new Point2D.Double(pixel.fx / camera.getWidth(), pixel.fy / camera.getHeight());
	}

	/**
	 * Create the textures of blocks that have none, at most the given count.
	 * @return Count of loads left.
	 */
	private static int loadTextures(GLGraphics gl, ArrayList<ImageBlock> blocks, int loads) 
	{
		for (ImageBlock block : blocks)
		{
			if (loads <= 0) break;
			// Blocks already created are skipped without using a load.
			if (block.isTextureCreated()) continue;
			try
			{
				block.createTexture(gl);
			}
			catch (Exception e)
			{
				Message.printError("PhotoLayer", e, "Error while loading photo block");
			}
			// A failing block still uses a load; its error is logged, not thrown.
			loads--;
		}
		return loads;
	}

	/**
	 * Have all blocks had their texture created (or tried to)?
	 */
	private static boolean allTexturesCreated(ArrayList<ImageBlock> blocks)
	{
		for (ImageBlock block : blocks) if (!block.isTextureCreated()) return false;
		return true;
	}

	/**
	 * The photo is the background of the view: it is drawn before the other layers, without
	 * depth test.
	 */
	@Override
	public final void renderBackground3D(GLGraphics gl, ViewRenderManager renderManager, RenderRequest request)
	{
		// The cast holds because prepareToRender of this layer always returns a
		// PhotoRenderRequest.
		PhotoRenderRequest photoRequest = (PhotoRenderRequest)request;
		// An empty block list also covers every frame where renderer was not prepared.
		if (closed || !isVisible() || photoRequest.blocks.isEmpty()) return;
		GLTexture overlay;
		ArrayList<Point2D.Double> photoTriangle, textureTriangle;
		// The lock pairs with setTriangleOverlay, so the image and both triangles are read as one
		// matching set. The texture is made here because this method runs with GL.
		synchronized (this)
		{
			if (overlayChanged)
			{
				// The old texture is deleted before the new one is loaded; a null image leaves no
				// texture.
				if (overlayTexture != null) gl.deleteTexture(overlayTexture);
				overlayTexture = (overlayImage == null) ? null :
					Textures.loadTexture("PhotoLayer:overlay:" + photoFilename, gl, overlayImage.getBufferedImage(), false, false);
				overlayChanged = false;
			}
			overlay = (overlayPhotoTriangle == null || overlayTextureTriangle == null) ? null : overlayTexture;
			photoTriangle = overlayPhotoTriangle;
			textureTriangle = overlayTextureTriangle;
		}
		// brightness and overlayTransparency are read outside the lock, so they may change between
		// frames.
		renderer.render(gl, renderManager, request, overlay, photoTriangle, textureTriangle, overlayTransparency, brightness);
	}
}
