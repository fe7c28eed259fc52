package com.torvibex.app.ext.panorama.client.overlay;

import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.app.ext.panorama.datatype.LayerPanorama;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.util.oblique.ImageObliqueButton;
import com.torvibex.app.ext.panorama.util.oblique.ObliqueManager;
import com.torvibex.app.ext.panorama.util.viewing.ViewingMappingManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.display.DisplayHotspotRectangle;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.viewing.ViewUtils;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Panorama viewing overlay to the viewport for basic parameter setup, such as heading and pitch.
 * It will also include commands to shift and go to other directions.
 */
public final class ParameterOverlay implements DisplayHotspotHandler, I_ViewportOverlay 
	{
	// Owner
	///////////
	
	/** Panorama viewer */
	private PanoramaViewer panoramaViewer;
	
	/** Photo spatial viewer */
	private PhotoSpatialViewer spatialViewer;
	
	/** Rendering parameters. These parameters apply to all viewers! */
	private RenderParameters renderParameters;
	
	/** Cursor */
	private Cursor cursor;
	
	/**
	 * Constructor.
	 * @param panoramaViewer Panorama viewer
	 * @param spatialViewer Photo spatial viewer
	 * @param renderParameters Rendering parameters
	 */
	public ParameterOverlay (PanoramaViewer panoramaViewer, PhotoSpatialViewer spatialViewer, RenderParameters renderParameters)
		{
		super();
		this.panoramaViewer = panoramaViewer;
		this.spatialViewer = spatialViewer;
		this.renderParameters = renderParameters;
		cursor = new Cursor(Cursor.HAND_CURSOR);
		}
	
	// Public
	/////////
	
	/**
	 * Return timestamp
	 * @param spatialViewer Spatial viewer
	 * @param nearbyPlanarPhoto TRUE to return timestamp of nearby planar photo, FALSE to return timestamp of panorama photo
	 */
	private static String getTimestamp (PhotoSpatialViewer spatialViewer, boolean nearbyPlanarPhoto)
		{
		try 
			{
			// Get photo data
			PanoramaPhotoData photoData = spatialViewer.getPhotoData();
			// Without photo data there is no timestamp. Null tells the caller to leave out the
			// timestamp box.
			if (photoData == null) return null;
			
			// Get timestamp
			Project project = spatialViewer.getProject();
			String timestamp;
			// The timestamp follows whichever image is displayed: the active nearby planar photo
			// or the panorama photo itself.
			if (nearbyPlanarPhoto)
				timestamp = project.getTimestamp(photoData.getActiveNearbyPlanarPhoto());
			else
				{
				timestamp = project.getTimestamp(spatialViewer.getPhoto());
				}
			return timestamp;
			}
		catch (Exception e)
			{
			// A failing lookup is logged and only drops the timestamp line; it does not abort the
			// overlay render.
			Message.printError("ParameterOverlay", e, "Error while getting timestamp");
			return null;
			}
		}

	/**
	 * Right align
	 * @param value Value
	 * @return Value, right aligned
	 */
	public final static String rightAlign (String value)
		{
		// Pads on the left with spaces to six characters, so "12.5" becomes "  12.5". Longer
		// values are returned unchanged, and a null value throws.
		int valueLength = value.length();
		for (int i=valueLength; i < 6; i++)
			value = " "+value;
		return value;
		}
	
	/**
	 * Return viewing direction description.
	 * @return Returns the viewing direction text, for example "Viewing northwest" or "Viewing west".
	 */
	private static String getViewingDirectionText (PhotoSpatialViewer spatialViewer)
		{
		// Get viewing direction
		double facing = spatialViewer.getSpatialViewer().getViewPan();
		// Java's % keeps the sign of the dividend, so -30 stays -30 here and the loop below lifts
		// it to 330. Each sector is open at its lower bound and closed at its upper, so 20 reads
		// "north" and 20.1 "northeast".
		facing = facing % 360;
		while (facing < 0) facing += 360;
		// After normalizing, every value in 0..360 falls in exactly one sector, so dirName stays
		// null only when facing is NaN.
		String dirName = null;
		if (facing > 340 || facing <= 20)
			dirName = "north";
		else if (facing > 20 && facing <= 70)
			dirName = "northeast";
		else if (facing > 70 && facing <= 110)
			dirName = "east";
		else if (facing > 110 && facing <= 160)
			dirName = "southeast";
		else if (facing > 160 && facing <= 200)
			dirName = "south";
		else if (facing > 200 && facing <= 250)
			dirName = "southwest";
		else if (facing > 250 && facing <= 290)
			dirName = "west";
		else if (facing > 290 && facing <= 340)
			dirName = "northwest";
		
		// Return text
		if (dirName == null) return null;
		return "Viewing "+dirName;
		}
	
	/**
	 * Draw text, centered on top of the view panel.
	 * @param g Graphic context
	 * @param text Text
	 * @param viewDimension View dimension
	 */
	private static void drawTopCenteredText (Graphics2D g, String text, Dimension viewDimension)
		{
		// Text is null?
		if (text == null) return;
		
		// Save context
		Color saveColor = g.getColor();
		Font saveFont = g.getFont();
		Composite saveComposite = g.getComposite();
		
		// Calculate coordinates
		Font font = new Font("Arial", Font.BOLD, 12);
		// The bounds are measured with an identity transform and no antialiasing or fractional
		// metrics, independent of g's settings.
		FontRenderContext frc = new FontRenderContext(null,false,false);
		Rectangle2D textRect = font.getStringBounds(text,frc);
		int textRectMaxWidth = (int)textRect.getWidth();
		int textRectMaxHeight = (int)textRect.getHeight();
		// The text is centered horizontally, e.g. a text 120 wide in an 800 wide view starts at
		// x=340. The baseline sits one text height below the top.
		int x = viewDimension.width / 2 - textRectMaxWidth / 2;
		int y = textRectMaxHeight;
		
		// Draw text
		g.setColor(Color.WHITE);
		g.setFont(font);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		g.drawString(text, x, y);
		
		// Restore context
		g.setColor(saveColor);
		g.setFont(saveFont);
		g.setComposite(saveComposite);
		}
	
	// I_ViewportOverlay interface
	//////////////////////////////

	/**
	 * Render to graphics
	 * @param g Graphics 
	 * @param viewDefinition View definition
	 * @param renderHints Render hints
	 */
	public final void renderViewportOverlay (Graphics2D g, ViewDefinition viewDefinition, TreeMap<String,Object> renderHints)
		{
		// Viewport still active?
		I_ViewportComponent viewportComponent = panoramaViewer.getViewportComponent();
		// Nothing is drawn and no hotspots are registered once the viewport component is gone.
		if (viewportComponent == null) return;
		
		// Check render hints
		Boolean forPrint = (Boolean)renderHints.get("ForPrint");
		// Snapshot renders draw the overlay only when the viewer allows it. On-screen renders skip
		// this check.
		if (forPrint != null && forPrint.booleanValue() == true) // Snapshot
			{
			if (panoramaViewer.isVisibleOnSnapshot(renderHints) == false) 
				{
				return;
				}
			}
		
		// Set anti-aliasing rendering hints
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Get graphics component
		ViewDefinition currViewDef = viewportComponent.getViewDefinition();
		Viewer view = spatialViewer.getSpatialViewer();
		Component viewComp = view.getViewComponent().getComponent();
		
		// Get dimension
		Dimension dimension = (Dimension)renderHints.get("DIMENSION");
		// Render hints may supply the target size. Otherwise the live component size is used.
		if (dimension == null)
			dimension = new Dimension (viewComp.getWidth(), viewComp.getHeight());
		
		// Get hot spot list
		DisplayHotspotList hotspotList = (DisplayHotspotList)renderHints.get("HotspotList");

		// *** DRAW INTERFACE ***
		
		// Get current photo data
		PanoramaPhotoData activePhotoData = spatialViewer.getPhotoData();
		boolean canRotatePlanarImageNorthUp = panoramaViewer.canRotatePlanarImageNorthUp();

		// Draw viewing direction
		boolean drawViewingDirection = panoramaViewer.canDisplayViewingDirection();
		// The direction text is suppressed when north-up rotation is possible, or under oblique
		// mapping while photo data is loaded.
		if (drawViewingDirection)
			{
			// If image is rotated north up, viewing direction is not needed
			if (canRotatePlanarImageNorthUp)
				{
				// If image is rotated north up, viewing direction is not needed.
				// Therefore, draw a "north arrow" at top right corner.
				drawViewingDirection = false;
				}

			// If oblique mapping is enabled, then disable viewing direction
			if (panoramaViewer.isObliqueMapping())
				{
				if (activePhotoData != null)
					drawViewingDirection = false;
				}
			}
		
		if (drawViewingDirection)
			{
			drawTopCenteredText(g, getViewingDirectionText(spatialViewer), dimension);
			}

		// Process loaded and selected photo
		if (activePhotoData != null && activePhotoData.getPhoto() != null)
			{
			// Draw north arrow if digital image is rotated to north
			if (canRotatePlanarImageNorthUp && !panoramaViewer.isObliqueMapping())
				{
				BufferedImage northArrowImg;

				// Get ARGB direction image for north
				Color bg = viewDefinition.getBackground();
				// A white background gets the black arrow for contrast. Any other background, or
				// none, gets the default image.
				if (bg != null && bg.equals(Color.WHITE))
					northArrowImg = ImageUtil.toBufferedImage (Resources.getImage("direction_north_up_black.png"));
				else
					northArrowImg = ImageUtil.toBufferedImage (Resources.getImage("direction_north_up.png"));

				// Draw image at top-right corner
				AffineTransform at = new AffineTransform();
				// Puts the image's right edge on the view's right edge at the top. The arrow is
				// drawn unscaled.
				at.translate((double)dimension.width - northArrowImg.getWidth(), 0);

				// Draw arrow-up icon
				g.drawImage(northArrowImg, at, null);
				}

			// Draw oblique direction buttons
			String currDirectionText = spatialViewer.getPhotoId();
			// The photo id is passed to the oblique manager as the current direction text. Without
			// it no buttons or hotspots are created.
			if (currDirectionText != null)
				{
				if (panoramaViewer.isObliqueMapping())
					{
					// Get active photo
					ObjectWrapper photo = activePhotoData.getPhoto();

					// Draw oblique direction mapping
					ObliqueManager obliqueManager = panoramaViewer.getObliqueManager();
					ImageObliqueButton[] obliqueDirectionImages = obliqueManager.getDirectionImages(currViewDef, dimension, photo, currDirectionText, canRotatePlanarImageNorthUp);
					if (obliqueDirectionImages != null)
						{
						for (int i=0; i < obliqueDirectionImages.length; i++)
							{
							ImageObliqueButton obliqueDirectionImage = obliqueDirectionImages[i];
							obliqueDirectionImage.draw(g);

							// Add hotspot to list
							if (hotspotList != null)
								{
								// Each button supplies its own hotspot with this overlay as
								// handler, so clicks on it reach doClick.
								DisplayHotspotRectangle hotspot = obliqueDirectionImage.getHotspot(this);
								if (hotspot != null)
									hotspotList.add(hotspot);
								}
							}
						}
					}
				}
			}

		// *** DRAW TABLE ***
	
		// Visible?
		if (renderParameters.isVisible() == false) return;
		
		// Get values
		double heading = viewDefinition.getProjection().getRasterCenterPan();
		// Everything below, including the photo box, the position box and both click areas, is
		// skipped when the table is hidden.
		double tilt = viewDefinition.getProjection().getRasterCenterTilt();
		double fov = viewDefinition.getProjection().getRaster().getFieldOfViewX();
		
		// Normalize heading to -180..180 degrees
		while (heading > 180)
			heading -= 360;
		// Example: 190 becomes -170 and -200 becomes 160. Exactly 180 and -180 are kept as they
		// are.
		while (heading < -180) 
			heading += 360;
		
		// Get text
		String headingText = Numbers.doubleToString(heading, 1);
		String tiltText = Numbers.doubleToString(tilt, 1);
		String fovText = Numbers.doubleToString(fov, 1);
		
		// Set replacement composite
		Composite saveComposite = g.getComposite();
		// The label composite is applied only to the background fill. The text is drawn after the
		// caller's composite is restored.
		g.setComposite(renderParameters.getLabelComposite());
		
		// Set background
		g.setColor(Color.BLACK);
		
		// Get box coordinates
		int x = dimension.width - 100;
		// (x, y) is the baseline of the first of three lines at y, y+15 and y+30. The background
		// is 103x44 from (x-3, y-11), e.g. in 800x600 it covers 697..800 by 556..600.
		int y = dimension.height - 33;	
		
		// Store dimension of lower right box
		renderParameters.dimensionLowerRightBox = new Dimension (100+3, 33+11);
		
		// Fill box background
		g.fillRect (x-3, y-11, renderParameters.getDimensionLowerRightBox().width, renderParameters.getDimensionLowerRightBox().height);
		
		// Restore composite
		g.setComposite(saveComposite);
		
		// Draw text
		g.setColor (renderParameters.getLabelColor());
		g.setFont(renderParameters.getLabelFont());
				
		// The labels are all eight characters and the values are padded to six, so with a
		// monospaced label font the colons and numbers line up.
		g.drawString("Heading:"+rightAlign(headingText), x, y+0);
		g.drawString("   Tilt:"+rightAlign(tiltText), x, y+15);
		g.drawString("    FOV:"+rightAlign(fovText), x, y+30);

		// Process photo
		if (activePhotoData != null && activePhotoData.getPhoto() != null)
			{
			// Photo displayed is photo or nearby additional planar photo?
			boolean showNearbyPlanarPhoto = LayerPanorama.showingAdditionalImage(spatialViewer.getSpatialViewer(), activePhotoData);
			
			// Get photo id
			String photoText;
			// The shown id matches the displayed image, as the timestamp does.
			if (!showNearbyPlanarPhoto)
				photoText = spatialViewer.getPhotoId();
			else photoText = activePhotoData.getActiveNearbyPlanarPhotoId();
			
			// Have photo text?
			if (photoText != null)
				{
				// Get timestamp text
				String timestampText = getTimestamp(spatialViewer, showNearbyPlanarPhoto);
				// A blank timestamp counts as absent, so no empty box is drawn.
				if (timestampText != null && timestampText.trim().equals(""))
					timestampText = null;
				
				// Calculate y shift
				int yPhoto = dimension.height - 16;
				// The photo row is the bottom 16 pixels, and the timestamp row sits directly above
				// it, e.g. at height 600 they start at 584 and 568.
				int yShift = yPhoto - 16;
				
				// Calculate rectangle dimension
				FontRenderContext frc = new FontRenderContext(null,false,false);
				Rectangle2D textRect = renderParameters.getLabelFont().getStringBounds(photoText, frc);
				// The box is as wide as the wider of the two texts plus 8 pixels.
				int width = (int)textRect.getWidth()+8;
				if (timestampText != null)
					{
					textRect = renderParameters.getLabelFont().getStringBounds(timestampText, frc);
					width = Math.max(width, ((int)textRect.getWidth()+8));
					}
				
				// Set replacement composite
				g.setComposite(renderParameters.getLabelComposite());
	
				// Set background
				g.setColor(Color.BLACK);
				
				// Draw photo box
				g.fillRect (0, yPhoto, width, 16);
				
				// Draw timestamp box
				if (timestampText != null)
					g.fillRect (0, yShift, width, 16);
				
				// Restore composite
				g.setComposite(saveComposite);
				
				// Set text color
				g.setColor (renderParameters.getLabelColor());
				
				// Draw photo text
				g.setFont(renderParameters.getLabelFont());
				// The baseline is 12 pixels into the 16 pixel row, with the text 3 pixels from the
				// left edge.
				g.drawString(photoText, 3, yPhoto+12);
				
				// Draw timestamp text
				if (timestampText != null)
					g.drawString(timestampText, 3, yShift+12);
		
				// Add hotspot
				if (hotspotList != null)
					{
					// The hotspot covers both rows (32 pixels from yShift) when a timestamp is
					// shown, and only the photo row otherwise. A double click on "left" moves the
					// other views in doClick.
					if (timestampText == null)
						hotspotList.add(new DisplayHotspotRectangle(this, "left", 0, null, 0, yPhoto, width, 16));
					else hotspotList.add(new DisplayHotspotRectangle(this, "left", 0, null, 0, yShift, width, 32));
					}
				}
			
			// Render label if image file not found
			if (renderParameters.showRenderLabelNoImageFound(""+spatialViewer.getViewerId()))
				{
				// The graphics state is saved and restored around the label, because the same
				// context is used after this block.
				Color c = g.getColor();
				Font f = g.getFont();
				Composite labelSaveComposite = g.getComposite();
				
				int anchorWidth = dimension.width / 2;
				int anchorHeight = dimension.height / 2;
				String labelText = Settings.getLanguage("ext_panorama.overlay.parameter.no_image", "Image file not found.");
				Font overlayFont = new Font("Courier",Font.BOLD,12);
				FontRenderContext frc = new FontRenderContext(null,false,false);
				Rectangle2D textRect = overlayFont.getStringBounds(labelText,frc);
				
				int textRectMaxWidth = (int)textRect.getWidth();
				int textRectMaxHeight = (int)textRect.getHeight();
				// The label is centered horizontally with its baseline on the vertical center. The
				// rounded background extends 4 pixels past each side of the text.
				int rectX = anchorWidth - textRectMaxWidth / 2;
				
				// The background is drawn at half opacity and the text at full opacity.
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
				g.setColor(Color.BLACK);
				g.fillRoundRect(rectX - 4,
					anchorHeight - textRectMaxHeight + 4,
					textRectMaxWidth + 8,
					textRectMaxHeight,
					4,
					4);
				
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
				g.setColor(Color.WHITE);
				g.setFont(overlayFont);
				g.drawString(labelText, rectX, anchorHeight);
				g.setColor(c);
				g.setFont(f);
				g.setComposite(labelSaveComposite);
				
				// Add hotspot
				if (hotspotList != null)
					{
					// Add hotspot
					DisplayHotspotRectangle hotspot = new DisplayHotspotRectangle(this, "no_image", 0, 
						null, 
						rectX - 4,
						anchorHeight - textRectMaxHeight + 4,
						textRectMaxWidth + 8,
						textRectMaxHeight);
					// A single click on "no_image" clears the flag for this viewer and re-renders
					// without the label.
					hotspotList.add(hotspot);
					}
				}
			}
		else
			{
			// Get CRS
			String crs = null;
			// With no photo loaded, the view position is shown in the viewport's CRS. Nothing is
			// drawn without a view definition or CRS.
			if (currViewDef != null)
				crs = currViewDef.getCRS();
			if (crs != null)
				{
				// Get position
				Coordinate position = spatialViewer.getSpatialViewer().getViewPosition(crs);

				// Prepare texts
				FontRenderContext frc = new FontRenderContext(null,false,false);
				String xyz_x = " X:" + Numbers.doubleToString(position.getX(), 1);
				String xyz_y = " Y:" + Numbers.doubleToString(position.getY(), 1);
				String xyz_z = " Z:" + Numbers.doubleToString(position.getZ(), 1);
				Rectangle2D textRectX = renderParameters.getLabelFont().getStringBounds(xyz_x, frc);
				Rectangle2D textRectY = renderParameters.getLabelFont().getStringBounds(xyz_y, frc);
				Rectangle2D textRectZ = renderParameters.getLabelFont().getStringBounds(xyz_z, frc);
				int width = (int)textRectX.getWidth()+8;
				width = Math.max (width, ((int)textRectY.getWidth()+8));
				width = Math.max (width, ((int)textRectZ.getWidth()+8));
				// This box starts 3 pixels left of the view edge and uses the same vertical layout
				// as the lower-right table.
				int x1 = -3;
				int y1 = dimension.height - 33;

				// Set replacement composite
				g.setComposite(renderParameters.getLabelComposite());

				// Set background
				g.setColor(Color.BLACK);

				// Draw background
				g.fillRect (x1, y1-11, width, 44);

				// Restore composite
				g.setComposite(saveComposite);

				// Set text color
				g.setColor (renderParameters.getLabelColor());
				g.setFont(renderParameters.getLabelFont());

				// Draw text
				g.drawString(xyz_x, 0, y1+0);
				g.drawString(xyz_y, 0, y1+15);
				g.drawString(xyz_z, 0, y1+30);

				// Add hotspot
				if (hotspotList != null)
					{
					// The "left" identifier is shared with the photo box, so a double click here
					// also updates the other views.
					hotspotList.add(new DisplayHotspotRectangle(this, "left", 0, null, x1, y1-11, width, 44));
					}
				}
			}
		
		// Add clickable area in lower right corner
		if (hotspotList != null)
			{
			// Uses the table box's x and y. This hotspot is only registered while the table is
			// visible.
			hotspotList.add(new DisplayHotspotRectangle(this, "right", 0, null, x-3, y-11, 100+3, 33+11));
			}
		}
	
	// DisplayHotspotHandler interface
	//////////////////////////////////

	/**
	 * Does the specified hotspot have a specific cursor? 
	 * @param hotspot Selected hotspot
	 * @return Returns true, if hotspot has certain cursor
	 */
	@Override
	public final boolean hasCursor (DisplayHotspot hotspot)
		{
		// Check argument
		if (hotspot == null || hotspot.getIdentifier() == null) return false;
		
		// Search hotspot identifier
		String identifier = (String)hotspot.getIdentifier();
		// Only the oblique buttons and the no-image label get the hand cursor. Identifiers must be
		// strings, or the cast throws.
		if (ObliqueManager.startsWith(identifier))
			return true;
		
		// Other cursor
		if (identifier.equals("no_image")) return true;
		
		// Has no cursor
		return false;
		}
	
	/**
	 * Return the selected hotspot's cursor
	 * @param hotspot Selected hotspot
	 * @return Returns the cursor
	 */
	@Override
	public final Cursor getCursor (DisplayHotspot hotspot)
		{
		return cursor;
		}

	/**
	 * Mouse entered
	 * @param hotspot DisplayHotspot component
	 * @param e Mouse event
	 */
	public final void mouseEntered (DisplayHotspot hotspot, MouseEvent e)
		{
		}
	
	/**
	 * Mouse exited
	 * @param hotspot DisplayHotspot component
	 * @param e Mouse event
	 */
	public final void mouseExited (DisplayHotspot hotspot, MouseEvent e)
		{
		}
	
	/**
	 * Mouse moved over hotspot
	 * @param hotspot DisplayHotspot component
	 * @param e Mouse event
	 */
	@Override
	public final void mouseMoved (DisplayHotspot hotspot, MouseEvent e)
		{
		}
	
	/**
	 * Does it accept a click event?
	 * @param hotspot Selected hotspot
	 * @param e Mouse event
	 * @return Returns TRUE to accept click event
	 */
	@Override
	public final boolean acceptsClick (DisplayHotspot hotspot, MouseEvent e)
		{
		// Check argument
		if (hotspot == null) return false;
		
		// Check identifier
		if (hotspot.getIdentifier() == null) return false;
		
		// Search hotspot identifier
		String identifier = (String)hotspot.getIdentifier();
		// The oblique buttons and the no-image label react to a single click. Every other hotspot
		// needs exactly two clicks.
		if (ObliqueManager.startsWith(identifier))
			{
			// One click to change direction
			if (e.getClickCount() == 1)
				return true;
			else return false;
			}
		
		// Check other identifier
		if (identifier.equals("no_image"))
			{
			if (e.getClickCount() == 1)
				return true;
			else return false;
			}
		
		// Must have double click
		if (e.getClickCount() == 2)
			return true;
		else return false;
		}
	
	/**
	 * Action - Dialog was clicked
	 * @param hotspot DisplayHotspot component
	 */
	@Override
	public final void doClick (DisplayHotspot hotspot, MouseEvent event)
		{
		// Process parameter table?
		Object identifier = hotspot.getIdentifier();
		// None of the hotspots created in this class has a null identifier. A null identifier
		// resets the viewing angles.
		if (identifier != null)
			{
			String identifierString = (String)identifier;
			if (ObliqueManager.startsWith(identifierString))
				{
				// Get values
				Project project = panoramaViewer.getProject();
				Viewer view = spatialViewer.getSpatialViewer();
				IPhotoViewer photoViewer = panoramaViewer.findPhotoViewer(view);
				ObjectWrapper currPhoto = spatialViewer.getPhoto();
				Component viewComp =  view.getViewComponent().getComponent();
				CRSCoordinate currentPosition = panoramaViewer.getDesktop().getViewingManager().getCenterPosition(viewComp);
				// The replacement photo facing the new direction is searched within this distance
				// around the current view center.
				double searchRadiusMeters = panoramaViewer.getMaximumSearchDistanceOpenImage();
				ObliqueManager obliqueManager = panoramaViewer.getObliqueManager();
				String obliqueDirection = ObliqueManager.getDirectionFromIdentifier(identifierString);
				
				// Change to the new direction
				boolean changedDirection = ViewingMappingManager.changeToAnotherDirection(project,
					photoViewer, 
					currPhoto, 
					currentPosition,
					searchRadiusMeters,
					obliqueManager,
					obliqueDirection);
	
				// Change to a new photo in a new direction?
				if (changedDirection)
					{
					// The viewer's direction is updated only when changeToAnotherDirection reports
					// success. Otherwise it stays as it was and a warning dialog is shown.
					photoViewer.setImageDirection(obliqueDirection);
					}
				else
					{
					// No photo in the specified direction found!
					Message.printWarning("ParameterOverlay", "Can't change to another image direction!");
					String ttl = Settings.getLanguage("ext_panorama.open.image direction.title", "Open Image View");
					String msg = Settings.getLanguage("ext_panorama.open.image direction.message","No image found to open another direction.");
					MessageDialog.showWarningDialog(panoramaViewer.getComponent(), msg, ttl);
					}
				}
			else if (identifierString.equals("no_image"))
				{
				Message.print("ParameterOverlay", "Reset option 'Image file not found'");
				// The key must be built from the viewer id exactly as in renderViewportOverlay, or
				// the label remains.
				renderParameters.clearRenderLabelNoImageFound(""+spatialViewer.getViewerId());
				// Re-renders at once so the label disappears without waiting for another repaint.
				spatialViewer.getSpatialViewer().getViewComponent().render(true);
				}
			// Browse files
			else
				{
				// Move other views / viewers
				ViewUtils.updateMapToActiveViewerPosition(panoramaViewer.getDesktop(), spatialViewer.getSpatialViewer());
				}
			}
		
		// Reset viewing angles
		else
			{
			try 
				{
				// Failures are logged rather than propagated out of the click handler.
				spatialViewer.resetViewingAngles();
				}
			catch (Exception ex)
				{
				Message.printError("ParameterOverlay", ex, "Error while resetting viewing angles");
				}
			}
		}
	
	// =================================
	// Inner class
	// =================================

	/**
	 * Rendering parameters, combined for all viewers
	 */
	public static final class RenderParameters
		{
		// Owner
		/////////
		
		/** Visible on screen? */
		private boolean visible = true;
		
		/** Label color */
		private Color labelColor = Color.GREEN;
		
		/** Label font */
		private Font labelFont = new Font ("Courier", Font.PLAIN, 12);
		
		/** Label composite */
		private AlphaComposite labelComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
		
		/** Lower right corner box dimension */
		private Dimension dimensionLowerRightBox;
		
		/**
		 * Viewer ID to render label if image file is not found.
		 * We store a reference to (key=) the viewer id, to indicate the viewer that does not have an image.
		 * Don't forget to clear the key, if we select a new image (otherwise this text will still be in the window!).
		 */
		private HashMap<String,String> noImageLabels = new HashMap<String,String>();
		
		// Public
		/////////
		
		/**
		 * Return visible state.
		 */
		public final boolean isVisible()
			{
			return visible;	
			}
	
		/**
		 * Set visible state.
		 */
		public final void setVisible(boolean visible)
			{
			this.visible = visible;	
			}

		/** Return label color */
		public final Color getLabelColor()
			{
			return labelColor;	
			}
		
		/** Label font */
		public final Font getLabelFont()
			{
			return labelFont;	
			}

		/**
		 * Return label composite.
		 */
		public final AlphaComposite getLabelComposite()
			{
			return labelComposite;	
			}

		/**
		 * Return lower right corner box dimension
		 */
		public final Dimension getDimensionLowerRightBox()
			{
			// Null until a render with the table visible. Each such render sets it to 103x44.
			return this.dimensionLowerRightBox;	
			}
		
		/**
		 * Add viewer id to render label if image file is not found.
		 * @param key Viewer id
		 */
		public final void addRenderLabelNoImageFound (String key)
			{
			// Does not exist?
			if (noImageLabels.get(key) == null)
				noImageLabels.put(key, key);
			}
		
		/**
		 * Clear viewer id to render label if image file is not found.
		 * @param key Viewer id
		 */
		public final void clearRenderLabelNoImageFound (String key)
			{
			// Removing a key that is not present has no effect.
			noImageLabels.remove(key);
			}
		
		/**
		 * Return TRUE to render label if image file is not found for a certain viewer.
		 * @param key Viewer id
		 * @return TRUE to render label if image file is not found for a certain viewer
		 */
		public final boolean showRenderLabelNoImageFound (String key)
			{
			// The key is stored as its own value, so a non-null lookup means the viewer is
			// flagged.
			if (noImageLabels.get(key) != null)
				return true;
			else return false;
			}
		}
	}
