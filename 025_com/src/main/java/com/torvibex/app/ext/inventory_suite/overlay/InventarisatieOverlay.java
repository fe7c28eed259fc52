/*
 * Draws the client's document positions on the map viewport as an overlay. The constructor reads
 * the symbol, colour, size and transparency settings, and resetConfiguration reads the direction
 * segment settings; the constructor then registers the overlay with the viewport component. On
 * each repaint, renderViewportOverlay checks its preconditions and passes the list to
 * tekenInventarisatie. That method moves each position into the view CRS and then to screen
 * pixels. Photos are drawn as a rotated library symbol, while cyclo, panorama and pointcloud
 * positions are drawn as a ring segment from createSegmentPath. Errors are logged and never
 * propagated to the viewport.
 */
package com.torvibex.app.ext.inventory_suite.overlay;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.orbit.publics.I_OrbitModuleClient;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.standard.ViewportPropertiesUtil;
import com.torvibex.tool.Angles;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Creates an overlay which will render document positions (Photo, Panorama,
 * Pointcloud)
 */
public final class InventarisatieOverlay implements I_ViewportOverlay {

    /**
     * The name of the library where all the symbols are contained. By default
     * 'DefaultSymbols' is used.
     */
    public static final String PHOTO_LIBRARY_NAME = "PHOTO.LIBRARY.NAME";
    /**
     * The name of the symbol. The symbol as found in the library will be visualized 
     */
    public static final String PHOTO_SYMBOL_NAME = "PHOTO.SYMBOL.NAME";

    /**
     * The color which will be applied to the outline when rendering the layer
     */
    public static final String PHOTO_SYMBOL_OUTLINE_COLOR = "PHOTO.SYMBOL.OUTLINE.COLOR";
    /**
     * The color which will be applied to the fill when rendering the layer
     */
    public static final String PHOTO_SYMBOL_FILL_COLOR = "PHOTO.SYMBOL.FILL.COLOR";
    /**
     * The size which the photo icon will have
     */
    public static final String PHOTO_SYMBOL_SIZE = "PHOTO.SYMBOL.SIZE";
    
    /**
     * Segment outlines are built as 2D parts, since they live in screen pixels.
     */
    private static final CoordinateModel coordinateModel = CoordinateModel.CM_2D;

    public static final String DIRECTION_SEGMENT_COLOR = "DIRECTION.SEGMENT.COLOR";
    /**
     * The value is parsed as a float alpha for the segment fill. If it is absent or empty, the
     * segments use the regular 0.90 composite.
     */
    public static final String DIRECTION_SEGMENT_TRANSPARANT = "DIRECTION.SEGMENT.TRANSPARANT";
    public static final String DIRECTION_SEGMENT_WIDTH = "DIRECTION.SEGMENT.WIDTH";
    public static final String DIRECTION_SEGMENT_RADIUS1 = "DIRECTION.SEGMENT.RADIUS1";
    public static final String DIRECTION_SEGMENT_RADIUS2 = "DIRECTION.SEGMENT.RADIUS2";
    /**
     * With "system" the segment radii are treated as system units and converted with the view
     * scale. Any other value, "pixel" by default, leaves them as screen pixels.
     */
    public static final String DIRECTION_SEGMENT_RADIUS_UNIT = "DIRECTION.SEGMENT.RADIUS.UNIT";
    /**
     * Stays null when construction fails before the symbol lookup, and renderViewportOverlay then
     * draws nothing.
     */
    private Symbol symbol;
    private double symbolSize;
    private Color outlineColor;
    private Color fillColor;
    private InventorySuiteClient client;
    
    private Color segmentColor;
    private Color segmentBorderColor;
    private double segmentRadius1;
    private double segmentRadius2;
    private String radiusUnit;
    
    private Font font;
    private AlphaComposite composite;
    private AlphaComposite transparentComposite;

    /**
     * Constructor which loads the necessary settings
     *
     * @param client
     */
    public InventarisatieOverlay(InventorySuiteClient client) {
        // The overlay is registered only after every setting has loaded, because addOverlay is the
        // last step. Any exception earlier, such as a non-numeric symbol size, leaves it
        // unregistered.
        try
        {
            this.client = client;
            resetConfiguration();
            // This 0.90 alpha composite is set before drawing and restored after each segment
            // fill.
            composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.90F);
    
            String transparent = this.client.getConfiguratie().getString(DIRECTION_SEGMENT_TRANSPARANT);

            if(transparent != null && !transparent.equals(""))
            {
                transparentComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Float.parseFloat(transparent));
            }else{
                transparentComposite = composite;
            }
            font = new Font("Arial", Font.BOLD, 10); 
            
            // If the configured library is not found, the default library is used, and within the
            // chosen library a missing symbol name falls back to the default symbol.
            final String name = this.client.getConfiguratie().getString(PHOTO_LIBRARY_NAME, "DefaultSymbols");
            final String pn = this.client.getConfiguratie().getString(PHOTO_SYMBOL_NAME, "arrow1_full");
            SymbolLibraryWrapper slw = SymbolLibraryManager.findLibrary(name);
            if (slw == null) {
                slw = SymbolLibraryManager.getDefaultLibrary();
            }

            symbol = slw.getLibrary().findSymbol(pn);

            if (symbol == null) {
                symbol = slw.getLibrary().getDefaultSymbol();
            }

            // Colors.parseColor is given a fallback colour, used for settings that are missing.
            outlineColor = Colors.parseColor(this.client.getConfiguratie().getString(PHOTO_SYMBOL_OUTLINE_COLOR), new Color(102, 102, 255));
            fillColor = Colors.parseColor(this.client.getConfiguratie().getString(PHOTO_SYMBOL_FILL_COLOR), new Color(0, 0, 102));

            symbolSize = Double.parseDouble(this.client.getConfiguratie().getString(PHOTO_SYMBOL_SIZE, "30.0"));

            I_OrbitModuleClient orbitModuleClient = this.client.getOrbitModuleClient();
            orbitModuleClient.getClientManager().getViewportComponent().addOverlay(this);
        }catch(Exception ex)
        {
            Message.printError("InventarisatieOverlay", ex, "Error while getting symbol");
        }
    }
    
    /**
     * Reads only the direction segment settings again: colour, border colour, both radii and
     * radius unit. It is also called from the constructor before the other settings, so client
     * must already be set at that point. Font, symbol and composites are not reloaded here.
     */
    public final void resetConfiguration()
    {
        segmentColor = Colors.parseColor(
                client.getConfiguratie().getString(DIRECTION_SEGMENT_COLOR), Color.green);
        // The border colour is always derived from the fill colour and has no setting of its own.
        segmentBorderColor = segmentColor.darker();
        
        // Numbers.getDouble is given default radii of 8 and 40.
        segmentRadius1 = Numbers.getDouble(client.getConfiguratie().getString(
                DIRECTION_SEGMENT_RADIUS1), 8.0);
        
        
        segmentRadius2 = Numbers.getDouble(client.getConfiguratie().getString(
                DIRECTION_SEGMENT_RADIUS2), 40.0);
        

        radiusUnit = client.getConfiguratie().getString(DIRECTION_SEGMENT_RADIUS_UNIT, "pixel");
    }
    
    
    /**
     * Offsets center by length along an angle in radians measured from the +X axis. For example,
     * center (100,100), direction 0 and length 40 give (140,100).
     */
    private static Coord2dDouble pointAt(
            final Point2D.Double center,
            final double direction, 
            final double length)
    {
        final double X = center.getX() + length * Math.cos(direction);
        final double Y = center.getY() + length * Math.sin(direction);
        
        return new Coord2dDouble(X, Y);
    }
    
    /**
     * Builds a ring sector between radius1 and radius2 that spans angle, centred on direction,
     * with edges A and B at half the angle on either side. It starts on the inner circle at B,
     * runs out along edge B, then arcs through the outer midpoint to the outer A. From there it
     * runs in along edge A and arcs through the inner midpoint back to the start. For example,
     * direction 0 and angle π/2 put the edges at -45° and +45°.
     */
    private static SPath createSegmentPath(
            final Point2D.Double center,
            final double radius1,
            final double radius2,
            final double direction,
            final double angle
    )
    {
        final double directionA = direction - angle * 0.5;
        final double directionB = direction + angle * 0.5;
        
        final Coord2dDouble p1 = pointAt(center, directionA, radius1);
        final Coord2dDouble p2 = pointAt(center, directionA, radius2); 
        final Coord2dDouble p3 = pointAt(center, directionB, radius1);
        final Coord2dDouble p4 = pointAt(center, directionB, radius2);
        
        final Coord2dDouble p1n = pointAt(center, direction, radius1);
        final Coord2dDouble p2n = pointAt(center, direction, radius2);
        
        final SPart part = new SPart(coordinateModel);
        part.moveTo(p3);
        part.lineTo(p4);
        part.arcTo(p2n, p2);
        part.lineTo(p1);
        part.arcTo(p1n, p3);
        
        final SPath path = SPath.fromPart(part);
        
        return path;
    }
    

    /**
     * Render the document positions in the map
     *
     * @param lPositie
     * @param graphics
     * @param cViewDefinition
     * @param mtiRenderToSystem
     */
    public final void tekenInventarisatie(final ArrayList<DocumentPositie> lPositie, final Graphics2D graphics,
            final ViewDefinition cViewDefinition, final AffineTransform mtiRenderToSystem) {

        /** Stroke zetten **/
        graphics.setStroke(new BasicStroke(0.5f));
        // Stroke, font and the 0.90 composite are set once and apply to every position in the
        // list.
        graphics.setFont(font);
        graphics.setComposite(composite);

        try{
            // One unparseable orientation or other exception stops the loop and skips all
            // remaining positions. Types other than the four handled ones are silently skipped.
            for (int index1 = 0; index1 < lPositie.size(); index1++) {
                DocumentPositie documentPositie = lPositie.get(index1);

                Coordinate positie = documentPositie.getPositie();
                // The position goes through coordWGSToView into the view CRS, then through the
                // given transform into screen pixels, where it becomes the centre of the symbol or
                // segment.
                Coordinate posNew = InventorySuiteClient.coordWGSToView(cViewDefinition.getCRS(), positie);
                Point2D.Double viewLocation = new Point2D.Double();
                Point2D.Double screenLocation = new Point2D.Double();
                viewLocation.x = posNew.getX();
                viewLocation.y = posNew.getY();
                mtiRenderToSystem.transform(viewLocation, screenLocation);

                String type = documentPositie.getType();

                if (type.equals(InventorySuiteClient.GPS_PHOTO)) {
                    /** 
                     * FOTO
                     *
                     * Fotos hebben altijd dezelfde fov. Deze wordt dan ook niet
                     * meegegeven.
                     * 
                     */
                    double d0 = Double.parseDouble(documentPositie.getOrientation());
                    // The steps amount to a rotation of minus the orientation in radians: 90 − d0
                    // degrees, minus 90, converted to radians. For example, an orientation of 30
                    // gives −π/6.
                    double d2 = Angles.degToRad(d0);

                    double d1 = (Math.PI / 2 - d2);

                    double dv = Angles.radToDeg(d1);
                    dv = ((dv - 90) / 180) * Math.PI;

                    // The current transform is saved before translating, scaling by symbolSize and
                    // rotating for the symbol. It is restored afterwards so the next position
                    // starts from the unchanged transform.
                    AffineTransform s0 = graphics.getTransform();
                    AffineTransform s1 = new AffineTransform(s0);
                    s1.translate(screenLocation.x, screenLocation.y);
                    s1.scale(symbolSize, symbolSize);
                    s1.rotate(dv);
                    graphics.setTransform(s1);
                    symbol.render(new ViewGraphics(graphics), outlineColor, fillColor, new HashMap<>());

                    graphics.setTransform(s0);
                }else if(type.equals(InventorySuiteClient.CYCLO)){
                    
                    // Segment direction is (orientation − 90) degrees in radians, so an
                    // orientation of 90 points along +X and 0 gives −π/2. The fov is also
                    // converted to radians, so 90 degrees becomes π/2.
                    double fov0 = Double.parseDouble(documentPositie.getOrientation());                                                                                
                    //map itt graden en halen 90 van fov af
                    double dv = (fov0 - 90)/180 * Math.PI;
                    double fov1 = documentPositie.getFov();                                          
                    
                    //graden naar radialen
                    fov1 = (fov1 / 180) * Math.PI;
                    
                    double radius1 = this.segmentRadius1, radius2 = this.segmentRadius2;
                    
                    // With the "system" unit the radii are divided by the render-to-system scale.
                    // For example, a scale of 0.5 turns radii of 8 and 40 into 16 and 80.
                    if(radiusUnit.equalsIgnoreCase("system"))
                    {
                        double scale = cViewDefinition.getWorkSet().getRenderToSystemScale();
                        radius1 /= scale;
                        radius2 /= scale;                               
                    }
                    
                    SPath path = createSegmentPath(
                            screenLocation,
                            radius1, radius2,
                            dv,
                            fov1
                    );

                    graphics.setColor(segmentColor);
                    
                    // The fill uses the transparent composite and the darker outline follows. The
                    // 0.90 composite is then restored so that later symbols are drawn as before.
                    if (transparentComposite != null) {
                        graphics.setComposite(transparentComposite);
                    }
                    
                    graphics.fill(path);
                    graphics.setColor(segmentBorderColor);
                    graphics.draw(path);
                    
                    if (transparentComposite != null) {
                        graphics.setComposite(composite);
                    }
                }else if(type.equals(InventorySuiteClient.PANORAMA)){
                    /** 
                     * PANORAMA'S
                     */
                    double fov0 = Double.parseDouble(documentPositie.getOrientation());
                    // Panorama positions use the same direction, fov and radius handling as cyclo
                    // positions.
                    double dv = (fov0 - 90)/180 * Math.PI;
                    double fov1 = documentPositie.getFov();                                           
                    fov1 = (fov1 / 180) * Math.PI;

                    double radius1 = this.segmentRadius1, radius2 = this.segmentRadius2;
                    
                    if(radiusUnit.equalsIgnoreCase("system"))
                    {
                        double scale = cViewDefinition.getWorkSet().getRenderToSystemScale();
                        radius1 /= scale;
                        radius2 /= scale;                               
                    }
                                        
                    SPath path = createSegmentPath(
                            screenLocation,
                            radius1, radius2,
                            dv,
                            fov1
                    );
                    
                    
                    graphics.setColor(segmentColor);
                    
                    if (transparentComposite != null) {
                        graphics.setComposite(transparentComposite);
                    }
                    
                    graphics.fill(path);
                    graphics.setColor(segmentBorderColor);
                    graphics.draw(path);
                    
                    if (transparentComposite != null) {
                        graphics.setComposite(composite);
                    }
                }else if(type.equals(InventorySuiteClient.POINTCLOUD)){
                    /** 
                     * POINTCLOUDS
                    */
                    double fov0 = Double.parseDouble(documentPositie.getOrientation());
                    // Pointcloud positions use the same direction, fov and radius handling as
                    // cyclo positions.
                    double dv = (fov0 - 90)/180 * Math.PI;
                    double fov1 = documentPositie.getFov();                                          
                    fov1 = (fov1 / 180) * Math.PI;
                    
                    double radius1 = this.segmentRadius1, radius2 = this.segmentRadius2;                                                            
                    
                    if(radiusUnit.equalsIgnoreCase("system"))
                    {                                              
                        double scale = cViewDefinition.getWorkSet().getRenderToSystemScale();                        
                        
                        radius1 /= scale;
                        radius2 /= scale;                                                                    
                    }
                                                             
                    SPath path = createSegmentPath(
                            screenLocation,
                            radius1, radius2,
                            dv,
                            fov1
                    );

                    graphics.setColor(segmentColor);
                    if (transparentComposite != null) {
                        graphics.setComposite(transparentComposite);
                    }
                    graphics.fill(path);
                    graphics.setColor(segmentBorderColor);
                    graphics.draw(path);
                    if (transparentComposite != null) {
                        graphics.setComposite(composite);
                    }                   
                } 
            }
        }
        catch(Exception ex)
        {
            Message.printError("InventarisatieOverlay", ex, "Error bij het renderen van de inventarisaties");
        }
    }

    /**
     * Draws nothing when the symbol is missing, the view has no system area, the viewport
     * properties hide the overlay on the 2D map, the client has no inventory positions, or the
     * document list is null.
     */
    @Override
    public final void renderViewportOverlay(final Graphics2D graphics, final ViewDefinition cViewDefinition,
            final TreeMap map) {

        try {
            if (symbol == null) {
                return;
            }
            if (!cViewDefinition.hasSystemArea()) {
                return;
            }

            if (ViewportPropertiesUtil.hiddenOnMap2D(map)) {
                return;
            }

            if (!client.hasPositieInventarisatie()) {
                return;
            }

            ArrayList<DocumentPositie> lPositie = client.getLijstMetDocumenten();
            
            if (lPositie == null) {
                return;
            }
            // The system-to-render transform is passed as the parameter named mtiRenderToSystem.
            // tekenInventarisatie applies it to view coordinates to get screen pixels.
            AffineTransform mtiRenderToSystem = cViewDefinition.getWorkSet().getSystemToRenderTransform();
            tekenInventarisatie(lPositie, graphics, cViewDefinition, mtiRenderToSystem);
        }
        catch(Exception ex)
        {
            Message.printError("InventarisatieOverlay", ex, "Fout bij het renderen van de inventarisatie.");
        }
    }
}
