package com.torvibex.app.ext.blur_registration;

import com.torvibex.app.tool.scanviewer.ScanViewer;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.standard.PanFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JPanel;

/**
 * Photo tab for blur registration. It shows one photo in a ScanViewer and draws its zones as an
 * overlay. A placed point adds a zone, and a click on the hovered zone removes it. Zones are read
 * from and written to a file named photo path plus fileSuffix.
 */
final class BlurTab implements I_ViewportOverlay, PlacePointFunctionListener, AWTEventListener, MouseListener, MouseMotionListener
{
    //  All persistent configuration settings
    private BlurExtension       blurExtension;              //  Tool extension
    private BlurBoxTypes        boxTypes;                   //  Standard box types
    private Color               boxColor;                   //  Box color
    private String              fileSuffix;                 //  Zone file name suffix
    private boolean             zoomEnabled;                //  Whether zoom is enabled
    //  The Scan Viewer, just as a document container
    private ScanViewer          viewer;                     //  Scan viewer
    //  The place point function, to add zones
    private PlacePointFunction  placeFunction;              //  Place point function
    //  The view panel, just to handle focus
    private JPanel              panel;                      //  Panel to show view
    //  State variables, for rendering
    private boolean             hovering;                   //  Whether we are hovering the view
    /**
     * Last mouse position in viewport component pixels. renderViewportOverlay converts it to image
     * coordinates on every paint.
     */
    private int                 mouseX, mouseY;             //  Last known mouse position
    /**
     * Box shape and size as last read from the side bar, possibly changed by the modifier keys of
     * the latest mouse or key event.
     */
    private int                 boxShape, boxSize;          //  Box shape and size
    /**
     * Set only while painting, to the hovered zone. pointPlaced relies on it, so deletion acts on
     * what the last paint showed as red.
     */
    private BlurZone            selectedZone;               //  Currently hovered zone
    /**
     * firstDrag stays true until the first drag event of a gesture. dragging suppresses the
     * overlay until the next release or move.
     */
    private boolean             firstDrag, dragging;        //  Pan/zoom stuff
    //  State variables, for persistence
    private ArrayList<BlurZone> zones;                      //  Current set of open blur zones
    /**
     * Set by every add or remove and cleared only when a photo is loaded. saveZones writes only
     * when this is set or the zone file is missing.
     */
    private boolean             zonesChanged;               //  Whether the zones have changed
    //  More state variables, for file I/O
    private String              photoPath;                  //  Path to current photo
    /**
     * Null until showPhoto runs. Zone creation and coordinate flipping need it.
     */
    private Dimension           imageSize;                  //  Size of current photo


    ///////////////////////////////////////////////////////////////////////////
    //
    //  CONSTRUCTOR
    //
    ///////////////////////////////////////////////////////////////////////////

    BlurTab (
        BlurExtension       blurExtension
        )
        throws Exception
        {
        //////////////////////////////////////////////////////////
        //  Initialization
        /////////////////////////////////////////////////////////////////////

        //  Initialize the object
        this.blurExtension = blurExtension;
        //  Read global configuration data
            //  Standard blur box types
        boxTypes = new BlurBoxTypes ( 
            blurExtension.getConfiguration ( ) );
        boxColor = Colors.parseColor (
            blurExtension.getConfiguration ( ).getChildValue (
                "BlurBoxColor",
                null    ),
            Color.CYAN );
            //  Blur extension file name suffix
        fileSuffix = blurExtension.getConfiguration ( ).getChildValue (
            "BlurFileSuffix",
            ".blur.registration.xml"    );
            //  Panning and zooming enabled?
        zoomEnabled = blurExtension.getConfiguration ( ).getChildValue (
            "PhotoZoomEnabled",
            "false"                                                             )
                .equalsIgnoreCase ( "true"  );
        
        //////////////////////////////////////////////////////////  
        //  Create Scan Viewer
        /////////////////////////////////////////////////////////////////////

            //  The scan viewer itself
        viewer =  new ScanViewer ( null, "PhotoViewer", false );
            //  Remove widgets
        viewer.getWidgetContainer ( ).removeWidgets ( );
            //  Listen to the mouse on the viewport component
        viewer.getFunctionManager ( ).getViewportComponent ( )
            .getComponent ( ).addMouseListener (
                this     );
        // Both listeners sit on the viewport component, so event coordinates are in render space,
        // matching the render-to-system transform used when painting.
        viewer.getFunctionManager ( ).getViewportComponent ( )
            .getComponent ( ).addMouseMotionListener (
                this     );
            //  Draw the zones as overlay
        viewer.getFunctionManager ( ).getViewportComponent ( ).addOverlay ( 
            this );
            //  Enable zoom if configured
        viewer.getStandardFunctions ( ).getZoomSmartFunction ( ).setZoomEnabled (
            zoomEnabled );
        
        //////////////////////////////////////////////////////////  
        //  Create the function to place new blur zones
        /////////////////////////////////////////////////////////////////////

        placeFunction = new PlacePointFunction ( 
            viewer.getFunctionManager ( ).get ( 0 ),
            viewer.getFunctionManager ( ).getViewportComponent ( ),
            this, 
            "Draw",
            null    );
        // The place function draws nothing itself; this overlay draws the zones, the drag preview
        // and the insertion box.
        placeFunction.setDrawPoints ( false );
        placeFunction.setDrawMoveLines ( false );
        placeFunction.setDrawDragLines ( false );
        placeFunction.setDrawMoveRectangle ( false );
        placeFunction.setColorGraphics ( Color.YELLOW );
        placeFunction.setActiveCursor (
            CursorFactory.create ( 
                "cursor_blur_registration.png",
                new Cursor ( Cursor.CROSSHAIR_CURSOR ),
                "Blur Cursor",
                16      )   );
        //  Enable the function
        viewer.getFunctionManager ( ).setActiveFunction (
            placeFunction       );
            
        //////////////////////////////////////////////////////////  
        //  Create widget panel
        /////////////////////////////////////////////////////////////////////

            //  Initialize the panel
        panel = OrbitComponents.createPanel ( new BorderLayout ( ) );
            //  Add the scan viewer
        panel.add ( viewer.getViewComponent ( ), BorderLayout.CENTER );
        //  Add the key event listener
        Container container;
        // The key listener goes on the toolkit, not the panel, so modifier keys update the box
        // even without panel focus. eventDispatched filters out events for other tabs.
        container = this.blurExtension.getApplication ( )
            .getContainer ( );
        container.getToolkit ( ).addAWTEventListener (
            this, AWTEvent.KEY_EVENT_MASK );
        
        //////////////////////////////////////////////////////////  
        //  Initialize zones
        /////////////////////////////////////////////////////////////////////

        zones = new ArrayList<BlurZone> ( );
        
        }

    
    ///////////////////////////////////////////////////////////////////////////
    //
    //  FILE I/O
    //      Methods to load photos and their zones, and write zones
    //      back to disk
    //
    /////////////////////////////////////////////////////////////////////

    final JPanel getPanel (
        )
        {
        return panel;
        }
    
    /**
     * False for a null path. Otherwise reports whether photo path plus fileSuffix exists on disk.
     */
    final boolean hasZoneFile (
        String          photoPath
        )
        {
        if ( photoPath == null )
            return false;
        return BlurZoneFile.zoneFileExists (
            photoPath + fileSuffix  );
        }
    
    /**
     * Loads a photo and its zones. The path and size come first because readZones flips
     * coordinates using the image size. Only RuntimeException is caught here; checked exceptions
     * reach the caller.
     */
    final void showPhoto (
        String      photoPath
        )
        throws Exception
        {
        try
            {
            //  Memorize the new photo path
            this.photoPath = photoPath;
            //  Drop the zones of the previous photo
            zones.clear ( );
            // The zones read below count as unchanged, so loading alone causes no rewrite unless
            // the file is missing.
            zonesChanged = false;
            //  Get the photo size
            imageSize = ImageUtil.getImageSize (
                photoPath   );
            Message.print (
                "BlurTab",
                "Photo size is " + imageSize    );            
            //  Read the photo zones
            // A missing file leaves the list empty and the result is ignored. The next saveZones
            // then creates the file, because it is missing.
            BlurZoneFile.readZones (
                photoPath + fileSuffix,
                imageSize,
                zones   );
            Message.print (
                "BlurTab",
                "Found " + zones.size ( ) + " blur zones"   );
            //  Show the photo
            Message.print (
                "BlurTab",
                "Showing photo '" + photoPath + "'" );
            viewer.openDataSet (
                photoPath   );
            //  Start the place point function
            placeFunction.start ( );
            //  Force focus on the panel
            panel.requestFocus ( );
            }
            catch ( RuntimeException ex )
                {
                Message.printError (
                    "BlurTab",
                    ex,
                    "Error while showing photo '" + photoPath + "'" );
                }
        }
    
    /**
     * Writes the current zones when they changed or when no zone file exists yet. Every shown
     * photo therefore ends up with a file, "<Blur/>" when it has no zones. Without a photo nothing
     * happens.
     */
    final void saveZones (
        )
        {
        boolean         mustSave;               //  Whether to save the file
        try
            {
            //  Do we have a photo?
            if ( photoPath == null )
                return;
            //  Must save?
            mustSave = zonesChanged;
            if ( !BlurZoneFile.zoneFileExists (
                photoPath + fileSuffix  )       )
                mustSave = true;
            //  Write out
            if ( mustSave )
                BlurZoneFile.writeZones (
                    photoPath + fileSuffix,
                    zones   );
            }
        catch ( RuntimeException ex )
            {
            Message.printError (
                "BlurTab",
                ex,
                "Error while saving photo '" + photoPath + "'" );
            }
        }
    
    /**
     * Creates an empty zone file for the given path if none exists, and never overwrites an
     * existing one. Independent of the photo currently shown.
     */
    final void ensureZoneFile (
        String          photoPath
        )
        {
        try
            {
            //  Do we have a photo?
            if ( photoPath == null )
                {
                Message.printWarning (
                    "BlurTab",
                    "Cannot touch photo file null"  );
                return;
                }
            //  Nothing to do if the zone file exists
            if ( BlurZoneFile.zoneFileExists (
                photoPath + fileSuffix  )       )
                return;
            //  Write out
            BlurZoneFile.writeZones (
                photoPath + fileSuffix,
                new ArrayList<BlurZone> ( ) );
            }
        catch ( RuntimeException ex )
            {
            Message.printError (
                "BlurTab",
                ex,
                "Error while touching photo '" + photoPath + "'"    );
            }
        }
    
    
    ///////////////////////////////////////////////////////////////////////////
    //
    //  RENDERING
    //      Implementation of the I_ViewportOverlay interface, and 
    //      infrastructure to show the blur zones
    //
    /////////////////////////////////////////////////////////////////////

    public final void renderViewportOverlay (
        Graphics2D      graphics,
        ViewDefinition  viewDefinition,
        TreeMap         parameters
        )
        {
        int             rectangleWidth;         //  Width of rectangle to show text
        Point2D.Double  mouseSystemPoint;       //  Mouse position in system space
        int             x, y;                   //  Mouse position shortcuts
        BlurZone        w;                      //  Current blur zone
        Rectangle       roi;                    //  Zone ROI
        Rectangle       mouseBox;               //  Zone resulting from a dragging
        //  Do not draw if we are dragging
        if ( dragging )
            return;
        //////////////////////////////////////////////////////////  
        //  Draw the non-transforming stuff
        /////////////////////////////////////////////////////////////////////
        if ( photoPath != null )
            {
                //  Draw the text area
            rectangleWidth = Numbers.getInteger (
                blurExtension.getConfiguration ( ).getChildValue (
                    "InfoPanelWidth",
                    null    ),
                0       );
            // A missing, non-numeric or non-positive InfoPanelWidth falls back to 250 pixels,
            // given the default 0 passed above.
            if ( rectangleWidth <= 0 )
                rectangleWidth = 250;
            graphics.setColor ( Color.GRAY );
            // Drawn before the graphics transform, so this 32 pixel band stays at the bottom-left
            // of the screen whatever the zoom.
            graphics.fillRect (
                0,
                viewDefinition.getViewHeight ( ) - 32,
                rectangleWidth,
                32  );
                //  Draw photo id
            graphics.setColor ( Color.GREEN );
            // Baselines at height minus 19 and minus 4 put two text lines inside the band.
            graphics.drawString (
                "Id: " + blurExtension.getSideBar ( ).getPhotoId ( ),
                2,
                viewDefinition.getViewHeight ( ) - 19       );
            //  Draw sequence number
            graphics.drawString (
                "Seq: " + (1 + blurExtension.getSideBar ( ).getPhotoIndex ( )) + " / "
                    + blurExtension.getSideBar ( ).getPhotoCount ( ),
                2,
                viewDefinition.getViewHeight ( ) - 4        );
            }
        //  Exit if we don't have a raster
        if ( viewer.getDataSet ( ) == null )
            return;
        //  Exit if we don't have a system area
        if ( !viewDefinition.hasSystemArea ( ) )
            return;
        //////////////////////////////////////////////////////////  
        //  Draw the blur zones
        /////////////////////////////////////////////////////////////////////
            //  Prepare the graphics to draw blur zones
        graphics.transform (
            viewDefinition.getWorkSet ( ).getSystemToRenderTransform ( ) );
            //  Find the hovering point in image coordinates
        mouseSystemPoint = new Point2D.Double (
            (double)mouseX,
            (double)mouseY  );
        // Maps the mouse into image coordinates so hit tests compare against zone bounds in the
        // same space. The graphics above now draw in that space too.
        viewDefinition.getWorkSet ( ).getRenderToSystemTransform ( ).transform (
            mouseSystemPoint,
            mouseSystemPoint    );
        // The cast truncates toward zero, so a point at 12.7 tests as 12.
        x = (int)mouseSystemPoint.getX ( );
        y = (int)mouseSystemPoint.getY ( );
            //  Draw all zones
        selectedZone = null;
        // When zones overlap, the last zone in the list containing the mouse becomes selectedZone
        // and is the one a click removes.
        for ( BlurZone w_ : zones )
            {
            //  Get the ROI
            w = w_;
            roi = w.bounds;
            //  Draw it
            graphics.setColor ( Color.GREEN );
            // Without hovering no zone is selected, so a click cannot delete anything.
            if ( hovering && roi.contains ( x, y ) )
                {
                selectedZone = w;
                graphics.setColor ( Color.RED );
                }
            graphics.drawRect (
                roi.x,
                roi.y,
                roi.width,
                roi.height  );
            }
        //  Draw the current box if it is being dragged (rectangle shape, selection size)
        if ( boxShape == 101
            && boxSize == 203
            && placeFunction.getPointCount ( ) > 0 )
            {
            //  Draw
            mouseBox = BlurZone.fromCorners (
                (int)placeFunction.getPoint ( 0 ).getX ( ),
                (int)placeFunction.getPoint ( 0 ).getY ( ),
                x,
                y   );
            // Preview rectangle from the first placed point to the current mouse, normalized by
            // fromCorners for any drag direction.
            graphics.setColor ( Color.GREEN );
            graphics.drawRect (
                mouseBox.x,
                mouseBox.y,
                mouseBox.width,
                mouseBox.height );
            }
        //  Draw the insertion box
        if ( hovering )
            {
            // Drawn last so the insertion box lies above the zones.
            graphics.setColor ( Color.CYAN );
            boxTypes.drawBox (
                boxShape,
                boxSize,
                graphics,
                x,
                y   );
            }
        }
    
    
    ///////////////////////////////////////////////////////////////////////////
    //
    //  MOUSE + KEYBOARD EVENT LISTENERS
    //
    /////////////////////////////////////////////////////////////////////
    
    public final void mouseEntered (
        MouseEvent          event
        )
        {
        // Hovering enables zone hit tests and the insertion box.
        hovering = true;
        viewer.getViewComponent ( ).repaint ( );
        }
    
    public final void mouseExited (
        MouseEvent          event
        )
        {
        // Repaint so the red highlight and insertion box vanish once the mouse leaves.
        hovering = false;
        viewer.getViewComponent ( ).repaint ( );
        }

    public final void mousePressed (
        MouseEvent          event
        )
        {
        }

    /**
     * The pan function sees a release only after a drag, matching the press it got on the first
     * drag event. Release always resets the drag state.
     */
    public final void mouseReleased (
        MouseEvent          event
        )
        {
        PanFunction     panFunction;     //  The embedded pan function
        if ( viewer.getFunctionManager ( ).getActiveFunction ( )
            == placeFunction    )
            {
            if ( dragging )
                {
                panFunction = viewer.getStandardFunctions ( ).getPanFunction ( );
                panFunction.mouseReleased2 ( event );
                }
            firstDrag = true;
            dragging = false;
            }
        }

    public final void mouseClicked (
        MouseEvent          event
        )
        {
        }
    
    /**
     * A plain move ends any drag state. Shape and size are recomputed from the side bar with this
     * event's modifiers, so held keys take effect on movement.
     */
    public final void mouseMoved (
        MouseEvent          event
        )
        {
        firstDrag = true;
        dragging = false;
        boxShape = BlurBoxTypes.toggleShape (
            blurExtension.getSideBar ( ).getBoxShape ( ),
            event );
        boxSize = BlurBoxTypes.toggleSize (
            blurExtension.getSideBar ( ).getBoxSize ( ),
            event );
        // Stored in component pixels; converted during painting.
        mouseX = event.getX ( );
        mouseY = event.getY ( );
        hovering = true;
        viewer.getViewComponent ( ).repaint ( );
        }
    
    /**
     * Drags pan the photo only when zoom is enabled.
     */
    public final void mouseDragged (
        MouseEvent          event
        )
        {
        PanFunction     panFunction;     //  The embedded pan function
        if ( viewer.getFunctionManager ( ).getActiveFunction ( )
            == placeFunction    
            && zoomEnabled  )
            {
            //  Find the embedded pan function
            panFunction = viewer.getStandardFunctions ( ).getPanFunction ( );
            //  Report first move
            if ( firstDrag )
                {
                Message.print (
                    "BlurTab",
                    "First drag event"  );
                // The pan press is sent on the first drag event rather than on mousePressed, so a
                // click that never moves does not start a pan.
                panFunction.mousePressed2 ( event );
                }
            firstDrag = false;
            //  Perform the drag
            Message.print (
                "BlurTab",
                "Drag event"    );
            panFunction.mouseDragged2 ( event );
            // Hides the overlay until the next release or move.
            dragging = true;
            }
        }
    
    /**
     * Sees every key event in the application. Only presses and releases of modifier keys act, and
     * only while this tab shows. Shape and size are recomputed from the side bar with the event's
     * modifiers.
     */
    public final void eventDispatched (
        AWTEvent            event_
        )
        {
        KeyEvent            event;          //  Typed event
        int                 type;           //  Event type
        int                 key;            //  Pressed key code
        boolean             isAncillary;    //  Whether the event has to do with ancillary keys
        // Exceptions are logged here so they do not escape into AWT event dispatch.
        try
            {
            if ( !(event_ instanceof KeyEvent) )
                return;
            event = (KeyEvent)event_;
            type = event.getID ( );
            if ( type != KeyEvent.KEY_PRESSED && type != KeyEvent.KEY_RELEASED )
                return;
            key = event.getKeyCode ( );
            isAncillary = false;
            if ( key == KeyEvent.VK_SHIFT )
                isAncillary = true;
            if ( key == KeyEvent.VK_CONTROL )
                isAncillary = true;
            if ( key == KeyEvent.VK_ALT )
                isAncillary = true;
            if ( key == KeyEvent.VK_ALT_GRAPH )
                isAncillary = true;
            if ( key == KeyEvent.VK_META )
                isAncillary = true;
            if ( !isAncillary )
                return;
            //  Is this tool panel even being displayed?
            if ( !blurExtension.isTabPanelShowing ( ) )
                return;
            //  Update shape and size
            boxShape = BlurBoxTypes.toggleShape (
                blurExtension.getSideBar ( ).getBoxShape ( ),
                event );
            boxSize = BlurBoxTypes.toggleSize (
                blurExtension.getSideBar ( ).getBoxSize ( ),
                event );
            //  Repaint the photo view
            viewer.getViewComponent ( ).repaint ( );
            }
        catch ( RuntimeException ex )
            {
            Message.printError (
                "BlurTab",
                "Error during key event dispatch: " + ex.getMessage ( ) );
            }
        }
        
    /**
     * Returns null for an empty rectangle, for example two corners with the same x. Needs
     * imageSize, so showPhoto must have run.
     */
    private BlurZone createZone (
        Rectangle       roi
        )
        {
        Properties          properties;         //  Properties to create zone
        BlurZone            zone;               //  Zone to return, if any
        //  Must *not* be empty
        if ( roi.isEmpty ( ) )
            return null;
        //  Generate properties
        properties = new Properties ( );
        // Properties.setProperty rejects null values, so each side-bar value used here must be
        // non-null.
        properties.setProperty (
            "ProjectName", 
            blurExtension.getSideBar ( ).getProjectName ( )         );
        properties.setProperty (
            "PhotoId", 
            blurExtension.getSideBar ( ).getPhotoId ( )             );
        properties.setProperty (
            "ImageWidth", 
            ""+imageSize.width                                      );
        properties.setProperty (
            "ImageHeight", 
            ""+imageSize.height                                     );
        properties.setProperty (
            "BoxShape", 
            BlurBoxTypes.shapeName (
                boxShape   )                                        );
        properties.setProperty (
            "BoxSize", 
            BlurBoxTypes.sizeName (
                boxSize  )                                          );
        properties.setProperty (
            "Time", 
            BlurZone.timeFormat.format ( new Date ( ) )             );
        // Operator and Host come from the settings meta mappings for these placeholders.
        properties.setProperty (
            "Operator", 
            Settings.replaceMetaMappings (
                "<USERNAME>"    )   );
        properties.setProperty (
            "Host", 
            Settings.replaceMetaMappings (
                "<HOSTNAME>"    )   );
        properties.setProperty (
            "BlurMethod", 
            blurExtension.getSideBar ( ).getBlurMethod ( )          );
                //  Log box shape and size
        Message.print ( 
            "BlurTab",
            "Creating blur box shape '" + BlurBoxTypes.shapeName (
            boxShape ) + "' size "
            + BlurBoxTypes.sizeName ( boxSize ) );
        // The zone keeps roi and properties as passed, in top-left image coordinates.
        zone = new BlurZone (
            imageSize,
            roi,
            properties  );
        return zone;
        }
        
    /**
     * Builds at most one zone from the placed points. Returns without change when points are
     * missing, the box is null or the rectangle is empty.
     */
    private void addZoneFromPoints (
        )
        {
        BlurZone            zone;               //  Zone to create
        Rectangle           boxBounds;          //  Box to create
        Point2D.Double      p1, p2;             //  Corner points
        //  Selection boxes (size 203) need two corner points, fixed boxes one
        if ( boxSize == 203 )
            {
            //  We need at least 2 points
            if ( placeFunction.getPointCount ( ) < 2 )
                return;
            //  Create zone for first two points
            p1 = placeFunction.getPoint ( 0 );
            // Only the first two points count; extra points are ignored.
            p2 = placeFunction.getPoint ( 1 );
            boxBounds = BlurZone.fromCorners (
                        (int)p1.getX ( ),
                        (int)p1.getY ( ),
                        (int)p2.getX ( ),
                        (int)p2.getY ( ) );
            //  Create zone
            zone = createZone (
                boxBounds   );
            if ( zone == null )
                return;
            //  Add zone
            zones.add ( zone );
            zonesChanged = true;
            viewer.getViewComponent ( ).repaint ( );
            }
        else
            {
            //  Make sure we have at least one point
            if ( placeFunction.getPointCount ( ) <= 0 )
                return;
            //  Get the blur box
            p1 = placeFunction.getPoint ( 0 );
            // A null result means no box for this shape and size, and no zone is made.
            boxBounds = boxTypes.getBoxBounds (
                boxShape,
                boxSize,
                (int)p1.getX ( ),
                (int)p1.getY ( )    );
            if ( boxBounds == null )
                return;
            //  Create the zone
            zone = createZone (
                boxBounds   );
            if ( zone == null )
                return;
            //  Add zone
            zones.add ( zone );
            zonesChanged = true;
            viewer.getViewComponent ( ).repaint ( );
            }
        }

    /**
     * Focus is restored first so later modifier key handling keeps working after every click.
     */
    public final void pointPlaced (
        PlacePointFunction      function,
        Point2D.Double          point
        )
        {
        //  In any case, re-establish focus on this pane to enable the 
        //  key events
        panel.requestFocus ( );
        //  Ignore other functions
        if ( function != placeFunction )
            return;
        //  If we click on a zone, we remove it
        if ( selectedZone != null )
            {
            //  Undraw
            zones.remove ( selectedZone );
            // A click on a hovered zone only deletes it. No point is added, so a click inside an
            // existing zone never starts a new one.
            zonesChanged = true;
            selectedZone = null;
            viewer.getViewComponent ( ).repaint ( );
            return;
            }
        //  Prepare the point set
        placeFunction.addPoint ( point );
        //  Selection boxes (size 203) need a second point
        if ( boxSize == 203 )
            {
            //  Place the first point
            if ( placeFunction.getPointCount ( ) < 2 )
                {
                // First corner only. Repaint so the drag preview starts at this point.
                viewer.getViewComponent ( ).repaint ( );
                return;
                }
            //  Create the zone
            addZoneFromPoints ( );
            //  Clear points
            placeFunction.clearPoints ( );
            return;
            }
        else
            {
            //  Create the blur zone
            addZoneFromPoints ( );
            //  Clear points
            placeFunction.clearPoints ( );
            }
        }
    
    public final void pointClicked (
        PlacePointFunction      function
        )
        {
        }

    public final void pointDragged (
        PlacePointFunction      function, 
        Point                   screenBeg, 
        Point                   screenEnd
        )
        {
        }

    /**
     * Left-button drags are not taken by the place function; mouseDragged routes them to panning.
     */
    public final boolean canDraggingWithLeftMouseButton (
        PlacePointFunction    function
        )
        {
        //  We handle the dragging ourselves
        return false;
        } 
    
    
    ///////////////////////////////////////////////////////////////////////////
    //
    //  END DISPLAY
    //
    /////////////////////////////////////////////////////////////////////
    
    final void zoomOut (
        )
        {
        // No effect without a photo. Any exception is logged, not thrown.
        try
            {
            //  Do we have a photo?
            if ( photoPath == null )
                return;
            //  Zoom out
            viewer.doZoomOut ( );
            }
        catch ( Exception ex )
            {
            Message.printError (
                "BlurTab",
                ex,
                "Error while zooming out"   );
            }
        }
    
    //  Obtain current shape and size from the side bar
    final void syncBoxSettings (
        )
        {
            //  Do we have a photo?
            if ( photoPath == null )
                return;
            //  Update shape and size
            boxShape = blurExtension.getSideBar ( ).getBoxShape ( );
            // Takes the side-bar values directly, without the modifier toggling applied on mouse
            // and key events.
            boxSize = blurExtension.getSideBar ( ).getBoxSize ( );
            //  Repaint the photo view
            viewer.getViewComponent ( ).repaint ( );
        }
    
    }
