/*
 * Polls a FeatureDetector on a repeating timer for its intermediate results and paints them in
 * green over map views. Each tick empties five result lists (features, information objects,
 * points, lines, areas), lets the detector refill them and report the one CRS they share, then
 * asks every viewer and the optional viewport component to repaint. That repaint leads to
 * drawIntermediateResults, which takes the projection path for 3D views and the affine-transform
 * path for 2D views. Both paths convert each result from the stored source CRS to the view's CRS
 * before drawing, and neither draws anything until the first tick has set that CRS.
 */
package com.torvibex.orbitx.uif.viewer.overlay.intermediate;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.timer.Timer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * This class implements a Timer.Listener in order to
 * draw intermediate results of a FeatureDetector on the main display.
 */
public class DrawIntermediateResults implements Timer.Listener {

    //
    // members :
    //
	private MapViewer[] viewers;
	/**
	 * Optional second repaint target; null is allowed and is skipped in timerEvent.
	 */
	private I_ViewportComponent viewportComponent;

    /**
     * Source of all results; when null, ticks do nothing and both draw methods return at once.
     */
    private FeatureDetector featureDetector;

    /**
     * Chooses how points are marked: a small pixel square when true, the centred pin image when
     * false.
     */
    private boolean usePixelDots;

	/**
	 * Calls timerEvent at the configured period; timerEvent also compares against it to ignore
	 * other timers.
	 */
	private Timer refreshTimer;

    /**
     * CRS reported by the detector for the current lists; null until the first refresh, which
     * keeps both draw methods from drawing.
     */
    private String sourceCRS;

	/**
	 * The five lists are cleared and refilled in place on each refresh and read by the draw
	 * methods; the list objects themselves are never replaced.
	 */
	private ArrayList<DetectedFeature> detectedFeatures;
	private ArrayList<SpatialInformationObject> objects;
	private ArrayList<SpatialPoint> points;
	private ArrayList<SpatialLine> lines;
	private ArrayList<SpatialArea> areas;

    /**
     * Loaded once and reused for every point; its half width and height centre it on the point.
     */
    private Image pinImage;


    /**
     * Create a new DrawIntermediateResults object on an array of MapViewer.
     *
	 * @param featureDetector the FeatureDetector from witch we take results.
	 */
	public DrawIntermediateResults(MapViewer viewers[], I_ViewportComponent viewportComponent,
                                   FeatureDetector featureDetector, boolean usePixelDots) {
		super();
        this.viewers = viewers;
        this.viewportComponent = viewportComponent;
		this.featureDetector = featureDetector;
        this.usePixelDots = usePixelDots;

        this.pinImage = Resources.getImage("pin_small_yellow.png");

		// The period is read as a string setting, "100" when unset, with 100 also passed to
		// Numbers.getLong as the fallback value.
		long time = Numbers.getLong(
				Settings.get("display.intermediate.results.time", "100"), 100L);
		Message.print("DrawIntermediateResults", "Time refresh object intermediate results : "+time);

		this.refreshTimer = new Timer(time);
		// Registers this object so its own timerEvent runs on each tick.
		this.refreshTimer.addListener(this);
		this.refreshTimer.start();

		this.detectedFeatures = new ArrayList<DetectedFeature>();
		this.objects          = new ArrayList<SpatialInformationObject>();
		this.points           = new ArrayList<SpatialPoint>();
		this.lines            = new ArrayList<SpatialLine>();
		this.areas            = new ArrayList<SpatialArea>();
	}


    /**
     * Create a new DrawIntermediateResults object on a single MapViewer.
     *
	 * @param component the viewport component.
	 * @param featureDetector the FeatureDetector from witch we take results.
	 */
	public DrawIntermediateResults(MapViewer viewer, I_ViewportComponent component,
                                   FeatureDetector featureDetector) {
		// Wraps the single viewer in a one-element array and marks points with the pin image, as
		// usePixelDots is false.
		this(new MapViewer[]{viewer}, component, featureDetector, false);
	}

    public DrawIntermediateResults(MapViewer viewer, I_ViewportComponent component,
                                   FeatureDetector featureDetector, boolean usePixelDots) {
		// Same single-viewer wrapping, with the point style left to the caller.
		this(new MapViewer[]{viewer}, component, featureDetector, usePixelDots);
    }


    //
	// project results :
    
    public void drawIntermediateResults(Graphics2D graphics, ViewDefinition viewDefinition) {
        // 3D views draw through their ViewProjection, which covers all five lists; other views go
        // through the ViewDefinition's 2D transform, which draws points only.
        if(viewDefinition.is3D())
            draw( graphics, viewDefinition.getProjection() );
        else draw( graphics, viewDefinition );
    }

	/**
	 * Draws the detected features with the given projection.
	 */
	public void draw(Graphics2D graphics, ViewProjection viewProjection) {
		// These returns come before any graphics state is saved, so an early exit leaves nothing
		// to restore.
		if( this.featureDetector==null ) return;
		if( this.sourceCRS==null ) return;

        //
        // check existance of projection :
        
        if(viewProjection==null) return;

		//
		// save the old graphics parameters :
        
		Color oldColor = graphics.getColor();
		// Color, composite and stroke are saved here and put back at the end, so later painting on
		// the same Graphics2D is not affected.
		Composite oldComposite = graphics.getComposite();
		Stroke oldStroke = graphics.getStroke();

		//
		// get targeted CRS :

		String targetedCRS = viewProjection.getCRS();

		//
		// set the new graphics parameters :

		graphics.setColor( Color.GREEN );
		// SRC_OVER at alpha 1.0 draws fully opaque, replacing any translucent composite the caller
		// left set.
		graphics.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f) );
		graphics.setStroke( new BasicStroke(1.5f) );

		// Each list goes through the same steps: transform from sourceCRS to the view's CRS,
		// project into screen space, then draw the outline path; null entries and entries that
		// project to null are skipped.
		if(this.detectedFeatures.size()>0) {
			Message.print("DrawIntermediateResults", "Draw feature list : "+detectedFeatures.size()+" (CRS is "+sourceCRS+")");
			for(int i=0; i< detectedFeatures.size(); i++) {
				DetectedFeature feature = this.detectedFeatures.get(i);
				if(feature!=null) {
					// A feature is drawn through the spatial object of the information object it
					// carries.
					SpatialObject object = feature.getObject().getSpatialObject();
					SpatialObject position = object.transformCRS(sourceCRS, targetedCRS);
					// Projection gets null as its second argument; a null result means nothing is
					// drawn for this entry.
					object = ObjectProjection.projectSpatialObject(position, null, viewProjection);
					if(object!=null) {
						graphics.draw( object.getPath() );
					}
				}
			}
		}

		if(this.objects.size()>0) {
			Message.print("DrawIntermediateResults", "Draw object list : "+objects.size()+" (CRS is "+sourceCRS+")");
			for(int i=0; i<objects.size(); i++) {
				SpatialInformationObject object = objects.get(i);
				if(object!=null) {
					SpatialObject so = object.getSpatialObject();
					SpatialObject position = so.transformCRS(sourceCRS, targetedCRS);
					so = ObjectProjection.projectSpatialObject(position, null, viewProjection);
					if(so!=null) {
						graphics.draw( so.getPath() );
					}
				}
			}
		}

		if(this.points.size()>0) {
			Message.print("DrawIntermediateResults",
                          "Draw point list : "+points.size()+" (CRS is "+sourceCRS+")");
			for(int i=0; i< this.points.size(); i++) {
				SpatialPoint point = points.get(i);
				if(point!=null) {
                    // The casts rely on transformCRS and projectSpatialObject returning the same
                    // spatial type they were given.
                    point = (SpatialPoint) point.transformCRS(sourceCRS, targetedCRS);
                    point = (SpatialPoint) ObjectProjection.projectSpatialObject(point, null, viewProjection);
					if(point!=null) {
                        // Projected coordinates are truncated to ints; e.g. (100.7, 50.2) becomes
                        // (100, 50), and the 2x2 fillRect then covers pixels 99 to 100 by 49 to
                        // 50.
                        Coordinate coordinate = point.getCoordinate(0);
                        int x = (int) coordinate.getX();
                        int y = (int) coordinate.getY();
                        if(usePixelDots) {
                            graphics.fillRect( x-1, y-1, 2, 2 );
                        } else {
                            // Centres the pin: a 16x16 image for a point at (100, 50) is drawn
                            // from (92, 42).
                            int offsetX = -(pinImage.getWidth(null)/2);
                            int offsetY = -(pinImage.getHeight(null)/2);
                            graphics.drawImage(pinImage, x+offsetX, y+offsetY, null);
                        }
					}
				}
			}
		}

		if(this.lines.size()>0) {
			Message.print("DrawIntermediateResults", "Draw line list : "+lines.size()+" (CRS is "+sourceCRS+")");
			for(int i=0; i<lines.size(); i++) {
				SpatialLine line = lines.get(i);
				if(line!=null) {
					// Lines and areas are cast the same way and drawn as outlines, areas unfilled.
					line = (SpatialLine) line.transformCRS(sourceCRS, targetedCRS);
					line = (SpatialLine) ObjectProjection.projectSpatialObject(line, null, viewProjection);
					if(line!=null) graphics.draw( line.getPath() );
				}
			}
		}
		if(this.areas.size()>0) {
			Message.print("DrawIntermediateResults",
                          "Draw area list : "+areas.size()+" (CRS is "+sourceCRS+")");
			for(int i=0; i<areas.size(); i++) {
				SpatialArea area = areas.get(i);
				if(area!=null) {
					area = (SpatialArea) area.transformCRS(sourceCRS, targetedCRS);
					area = (SpatialArea) ObjectProjection.projectSpatialObject(area, null, viewProjection);
					if(area!=null) graphics.draw( area.getPath() );
				}
			}
		}

		//
		// reset the old graphics parameters :

		graphics.setColor(oldColor);
		// Restoring in the reverse of the save keeps the caller's color, composite and stroke for
		// whatever paints next.
		graphics.setComposite(oldComposite);
		graphics.setStroke(oldStroke);
	}

    /**
     * 2D path: only the points list is drawn; each point is converted from sourceCRS to the view's
     * CRS and then mapped to render pixels by the work set's system-to-render affine transform.
     */
    public void draw(Graphics2D graphics, ViewDefinition viewDefinition) {
		if( this.featureDetector==null ) return;
		if( this.sourceCRS==null ) return;

        //
        // check existance of view definition :

        if(viewDefinition==null) return;
        String targetedCRS = viewDefinition.getCRS();

        // Maps the view's system coordinates to render coordinates; it is applied to each point
        // after the CRS conversion.
        AffineTransform transform = viewDefinition.getWorkSet().getSystemToRenderTransform();

		//
		// set the new graphics parameters :

		graphics.setColor( Color.GREEN );
		// Unlike the projection path, no stroke is set here and nothing is saved or restored in
		// this method.
		graphics.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f) );

		if(this.points.size()>0) {
			Message.print("DrawIntermediateResults",
                          "Draw point list on 2D-Map : "+points.size()+" (CRS is "+sourceCRS+")");
			for(int i=0; i< this.points.size(); i++) {
				SpatialPoint point = points.get(i);
				if(point!=null) {
                    point = (SpatialPoint) point.transformCRS(sourceCRS, targetedCRS);
                    Coordinate coordinate = point.getCoordinate(0);

                    Point2D a = new Point2D.Double( coordinate.getX(), coordinate.getY() );
                    Point2D b = new Point2D.Double();
                    // b receives the render position; e.g. with a scale of 2 and a translation of
                    // (10, 0), system point (5, 5) becomes (20, 10).
                    transform.transform(a, b);

                    int x = (int) b.getX();
                    int y = (int) b.getY();

                    if(usePixelDots) {
                        // drawRect with size 2 outlines pixels from x-1 to x+1, so a dot here
                        // spans 3x3 pixels, one more each way than the fillRect in the projection
                        // path.
                        graphics.drawRect( x-1, y-1, 2, 2 );
                    } else {
                        int offsetX = -(pinImage.getWidth(null)/2);
                        int offsetY = -(pinImage.getHeight(null)/2);
                        graphics.drawImage(pinImage, x+offsetX, y+offsetY, null);
                    }
				}
			}
		}
    }


    //
	// stop the timer :

	public void stopTimer() {
		// Stops refreshes only; the lists and sourceCRS keep their last contents, so later draws
		// still show the last results.
		if(this.refreshTimer!=null) {
			this.refreshTimer.stop();
		}
	}


	//
	// update results (refreshTimer listener):

	@Override
    public void timerEvent(Timer timer) {
		// Ignores ticks coming from any timer other than this object's own.
		if(this.refreshTimer==timer) {
			if(this.featureDetector!=null) {
				// Clearing first means the detector fills empty lists; nothing from the previous
				// tick is kept.
				this.detectedFeatures.clear();
				this.objects.clear();
				this.points.clear();
				this.lines.clear();
				this.areas.clear();

				//
				// get intermediate results with a given CRS :
				// all results must be in the same CRS :

				this.sourceCRS = this.featureDetector.getIntermediateResults(
						this.detectedFeatures,
						this.objects,
						this.points,
						this.lines,
						this.areas
					);
				// The detector fills all five lists and returns one CRS for all of them, which
				// becomes the source CRS of every transform; a null return stops drawing until a
				// later tick returns a CRS.
				Message.print("DrawIntermediateResults",
							"Get intermediate results with CRS '"+this.sourceCRS+"'");

				// Each viewer repaints with render(false), then the viewport component if present,
				// so the new results appear.
				for(int i=0; i<this.viewers.length; i++) {
					this.viewers[i].getViewComponent().render(false);
				}

                if(viewportComponent!=null) {
                    viewportComponent.render();
                }
			}
		}
	}


}
