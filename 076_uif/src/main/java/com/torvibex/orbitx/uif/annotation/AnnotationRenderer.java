package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.modifier.ValueRange;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionContext;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * This object provides rendering services for a set of AnnotationDataSet objects.
 * It renders each of the datasets into the viewport, and provides some shortcuts
 *  for retrieving bounds and such.
 */
public final class AnnotationRenderer implements I_ViewportOverlay
   {
   /** Function context. */
   private AnnotationFunctionContext functionContext;
                                                                                  
   /** Should datasets be shown as callouts if they are too small to display? */
   private boolean calloutIfTooSmall;

   /**
    * Creates a new AnnotationRenderer.
    * @param functionContext Function context.
    */
   public AnnotationRenderer( AnnotationFunctionContext functionContext )
      {
      // The overlay looks the datasets up through this context on every call, so it always sees
      // the current set.
      this.functionContext = functionContext;
      // Callouts are on by default. Small datasets are drawn as a label until this is switched
      // off.
      calloutIfTooSmall = true;
      }

   /**
    * Should datasets be shown as callouts if they are too small to display?
    * @return If true, datasets that are too small are rendered as callouts.
    */
   public boolean getCalloutIfTooSmall() { return calloutIfTooSmall; }
   /**
    * Should datasets be shown as callouts if they are too small to display?
    * @param v If true, datasets that are too small are rendered as callouts.
    */
   public void setCalloutIfTooSmall( boolean v ) { calloutIfTooSmall = v; }

   /**
    * Computes the system bounds of the specific dataset.
    * @param dataSet Dataset.
    * @param vd View definition.
    * @return Computed spatial bounds.
    */
   private static SpatialBounds computeSystemBounds(
         final AnnotationDataSet dataSet, final ViewDefinition vd )
      {
      // Compute coordinate transform.
      CoordinateTransform t = ViewTransform.create(
         dataSet.getStorage().getCRS(), vd.getCRS());

      // Compute spatial bounds.
      SpatialBounds bounds = new SpatialBounds();
      // Each object's render bounds are moved into the view CRS and scaled by the view's inverse
      // scale. This gives bounds in the same system space the overlay draws in.
      DataSetUnit dataSetManager = dataSet.getDataSet();
      Model[] models = dataSet.getModels();
      Legend legend = dataSet.getLegend();
      for ( int i = 0; i< models.length; i++ )
         {
         Model m = models[i]; ModelDefinition md = m.getDefinition();
         LegendSetup ls = legend.getForModel(m.getId());
         // A fresh render manager is made for each model and prepared by that model's legend setup
         // before any object bounds are asked for.
         RenderManager rm =
               RenderManager.createForLayerList( dataSetManager, null, vd, null );
         ls.prepareForRendering(rm);
         // Each object has its own try, so a failing object is logged and left out of the bounds
         // while the rest still count.
         for ( int j = 0; j < m.getObjectCount(); j++ )
            try
               {
               RenderBounds rb = ls.getRenderBounds(rm, dataSetManager, md, m.getObject(j));
               rb = ViewTransform.dataSetToViewRenderBounds(rb, t);
               SpatialBounds sb = rb.getSpatialBounds(vd.getInverseScale());
               bounds.add(sb);
               }
            catch ( Exception e )
               { Message.printError("AnnotationRenderer", e, "Error while rendering object"); }
         }
      return bounds;
      }

   /**
    * Draws shape outlines for the specified dataset.
    * @param g2 Graphics device.
    * @param strokeComposite Composite for stroking.
    * @param fillComposite Composite for filling.
    * @param dataSet Dataset.
    * @param vd View definition.
    */
   private static void drawDataSetShapes(
         final Graphics2D g2,
         final Composite strokeComposite, final Composite fillComposite,
         final AnnotationDataSet dataSet, final ViewDefinition vd )
      {
      // Compute coordinate transform.
      CoordinateTransform t = ViewTransform.create(
         dataSet.getStorage().getCRS(), vd.getCRS());

      // Compute spatial bounds.
      DataSetUnit dataSetManager = dataSet.getDataSet();
      Model[] models = dataSet.getModels();
      Legend legend = dataSet.getLegend();
      for ( int i = 0; i< models.length; i++ )
         {
         Model m = models[i]; ModelDefinition md = m.getDefinition();
         LegendSetup ls = legend.getForModel(m.getId());
         // This builds the same per-model render manager as computeSystemBounds, so the drawn
         // boxes match the bounds the overlay tested.
         RenderManager rm =
               RenderManager.createForLayerList( dataSetManager, null, vd, null );
         ls.prepareForRendering(rm);
         for ( int j = 0; j < m.getObjectCount(); j++ )
            try
               {
               RenderBounds rb = ls.getRenderBounds(rm, dataSetManager, md, m.getObject(j));
               rb = ViewTransform.dataSetToViewRenderBounds(rb, t);
               SpatialBounds sb = rb.getSpatialBounds(vd.getInverseScale());
               // The fill goes first so the outline stays on top of it. After the last object, the
               // stroke composite is still set.
               g2.setComposite(fillComposite);  g2.fill(sb.getRectangle());
               g2.setComposite(strokeComposite);  g2.draw(sb.getRectangle());
               }
            catch ( Exception e )
               { Message.printError("AnnotationRenderer", e, "Error while rendering object"); }
         }
      }

   /**
    * Renders the specified dataset into the supplied graphics device.
    * @param g2 Graphics device.
    * @param dataSet Dataset.
    * @param vd View definition.
    */
   public static void renderDataSet(
         final Graphics2D g2, final AnnotationDataSet dataSet, final ViewDefinition vd )
      throws Exception
      {
      // Compute coordinate transform.
      CoordinateTransform t = ViewTransform.create(
         dataSet.getStorage().getCRS(), vd.getCRS());

      // Renders datasets.
      DataSetUnit dataSetManager = dataSet.getDataSet();
      // The layer list holds only this dataset's layer, so nothing else from the data set unit is
      // drawn.
      DataSetLayer dsl = new DataSetLayer(dataSetManager.getDataSetName());
      if ( t != null ) dsl.setCoordinateTransform(t);
      LayerList list = new LayerList(); list.add(dsl);
      RenderManager rm = RenderManager.createForView( vd );
      rm.render( dataSetManager, list, new ViewGraphics(g2) );
      }

   //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
   //  I_ViewportOverlay methods.
   //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::

   /**
    * Renders into the specified graphics device, using the supplied view
    * definition and the rendering parameters.
    * @param g2 Graphics device.
    * @param vd View definition.
    * @param parameters Optional rendering parameters.
    * Graphics device is in view device coordinates.
    */
   @Override
   public final void renderViewportOverlay(
         final Graphics2D g2, final ViewDefinition vd, final TreeMap parameters )
      {
      // One try covers the whole loop. An exception while rendering one dataset is logged and ends
      // this pass, so later datasets are not drawn in that frame.
      try
         {
         // They must have a system area defined for the annotations to be rendered.
         if ( !vd.hasSystemArea() ) return;

         // Pick the datasets to render.
         AnnotationDataSet[] dataSets = functionContext.getAllDataSets();
         // Returning here leaves g2 untouched. The steps below must stay in order: the device
         // transform is read from g2 before g2 is switched to system coordinates, which every
         // drawing call below relies on.
         if ( dataSets.length == 0 ) return;

         // First set transform from view device coordinates to system coordinates.
         vd.setDeviceTransform(g2.getTransform());

         // Transform coordinate space to system coordinates.
         g2.setTransform(vd.getWorkSet().getSystemToDeviceTransform());

         // Now we are ready to render all the annotations. Run through them.
         for ( int i = 0; i < dataSets.length; i++ )
            {
            AnnotationDataSet dataSet = dataSets[i];

            // If empty dataset, continue.
            if ( !dataSet.hasObjects() ) continue;

            // If the bounds are not valid, skip this dataset.
            SpatialBounds dsBounds = computeSystemBounds( dataSet, vd );
            // Invalid bounds cover cases such as every object failing in computeSystemBounds. Such
            // a dataset is neither drawn nor shown as a callout.
            if ( !dsBounds.isValid() )
               continue;

            // If dataset is smaller than 20 pixels on both sides, render a callout instead.
            if ( calloutIfTooSmall )
               {
               // Width in render pixels: a dataset 5 system units wide at a system-to-render scale
               // of 2 comes to 10, so it is under the threshold.
               double wdt = dsBounds.getSizeX()*vd.getWorkSet().getSystemToRenderScale();
               double hgt = dsBounds.getSizeY()*vd.getWorkSet().getSystemToRenderScale();
               // Both sides must be under 20. A long thin dataset with one side of 20 or more is
               // drawn normally.
               if ( wdt < 20 && hgt < 20 )
                  {
                  // Create the framing text annotation.
                  CoordinateModel coordinateModel = Annotations.COORDINATE_MODEL;
                  // The label is anchored at the centre of the dataset bounds: min plus half the
                  // size on each axis.
                  SpatialPoint where = SpatialPoint.create(coordinateModel,
                     coordinateModel.createXY(
                        dsBounds.getMinX() + 0.5*dsBounds.getSizeX(),
                        dsBounds.getMinY() + 0.5*dsBounds.getSizeY() ));

                  // Make the label fairly large.
                  double scale = vd.getWorkSet().getRenderToSystemScale();
                  // The label box is 40 by 20 render units, expressed in system units. At a
                  // render-to-system scale of 0.5 this gives 20 by 10.
                  Point2D.Double box = new Point2D.Double(scale*40.0, scale*20.0);
                  SpatialInformationObject textObject =
                     ScaledTexts.createTextObject( 1L, 403, where,
                           dataSet.getStorage().getLabel(), box, vd );

                  // Create a dummy dataset with the annotation.
                  AnnotationDataSet myDataSet = new AnnotationDataSet(AnnotationStorage.linkToFile("dummy"));
                  // The temporary dataset holds only the label, so the original dataset's objects
                  // are not drawn while it is shown as a callout.
                  myDataSet.addObject(textObject);
                  getObjectRenderBounds(myDataSet, textObject, vd);
                  
                  // Render it.
                  renderDataSet( g2, myDataSet, vd );

                  // It is drawn, so continue with next object.
                  continue;
                  }
               }

            // If in overlay mode, draw a lightly filled shape.
            if ( functionContext.isOverlayMode() )
               {
               Composite orgComposite = g2.getComposite();
               // A 10% opaque source-over composite, so the fill only tints what is already drawn.
               AlphaComposite filler = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f);

               // The stroke is one render unit wide, converted to system units because g2 now
               // draws in system coordinates. A scale of 0.5 gives a width of 0.5.
               float scale = (float)(1.0*vd.getWorkSet().getRenderToSystemScale());
               BasicStroke myStroke = new BasicStroke(scale);
               g2.setStroke(myStroke); g2.setColor(Color.gray);

               // Outlines use the composite that was in effect on entry, and fills use the light
               // filler.
               drawDataSetShapes( g2, orgComposite, filler, dataSet, vd );
               // Puts back the composite that was in effect before the outlined pass.
               g2.setComposite(orgComposite);
               }

            // Render the dataset.
            else renderDataSet( g2, dataSet, vd );
            }
         }
      catch ( Exception e )
         { Message.printError("AnnotationRenderer", e, "Error while rendering an annotation dataset"); }
     }

   //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
   //  Spatial bounds methods.
   //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::

   /**
    * Creates the layer manager for the specified view definition.
    * @param dataSet Dataset.
    * @param vd View definition.
    */
   private static RenderManager createLayerManager( final AnnotationDataSet dataSet,
                                                    final ViewDefinition vd )
      {
      // Create a temporary layer list holding only the annotation dataset layer.
      LayerList lyList = new LayerList();
      // The layer uses the name shared by all annotation datasets, not a name per dataset.
      lyList.add( new DataSetLayer(AnnotationDataSet.getDataSetName()));

      // Create a render manager using this single-layer layerlist.
      return RenderManager.createForLayerList( dataSet.getDataSet(), lyList, vd, null );
      }

   /**
    * Collects all objects that overlap the specified system bounds.
    * @param rm Render manager.
    * @param model Model.
    * @param legend Legend setup for the specified model.
    * @param bounds System bounds.
    * @param hits Final output. Objects that hit are added to this list of object references.
    */
   private static void collectOverlappingObjects(
         final RenderManager rm, final Model model, final LegendSetup legend,
         final SpatialBounds bounds, final ArrayList<ObjectReference> hits )
      {
      // Set up the legend for rendering.
      legend.prepareForRendering(rm);

      // Prepare a dataset manager with just a single model.
      DataSetUnit ym = new DataSetUnit(AnnotationDataSet.getDataSetName(), new Model[]{model}, null);

      // Overlap is tested against a data set unit holding only this model, so legend lookups see
      // just that model.
      int objCount = model.getObjectCount();
      for ( int oidx = 0; oidx < objCount; oidx++ )
         {
         SpatialInformationObject oi = model.getObject(oidx);
         // A failing object is logged and treated as no hit, and the loop continues.
         try
            {
            // Check for hit.
            boolean hit = legend.hasRenderOverlap(rm, ym, model.getDefinition(), oi, null, bounds);
            // Every reference carries the shared annotation dataset name, so hits from different
            // datasets differ only by model and object ID.
            if ( hit )
               // Got a hit! Add it to the list.
               hits.add(new ObjectReference(AnnotationDataSet.getDataSetName(), model.getId(), oi.getObjectId()));
            }
         catch ( Exception e )
            { Message.printError("AnnotationRenderer", e, "Error while checking overlap"); }
         }
      }

   /**
    * Looks for objects that overlap with the specified system bounds.
    * @param bounds System bounds to look at.
    * @return Array of object IDs that lay overlapping the specified area.
    */
   public final ObjectReference[] findObjects( final SpatialBounds bounds )
      {
      // List of object references that hit.
      ArrayList<ObjectReference> refList = new ArrayList<ObjectReference>();

      // Get hold of the view definition.
      ViewDefinition vd = functionContext.getManager().getViewDefinition();

      // We have to check all datasets.
      AnnotationDataSet[] dataSets = functionContext.getAllDataSets();
      // Hits from all datasets go into one list, in dataset order.
      for ( int dimIdx = 0; dimIdx < dataSets.length; dimIdx++ )
         {
         // Get hold of render manager and legend.
         AnnotationDataSet dataSet = dataSets[dimIdx];
         // One render manager per dataset is reused for all of its models.
         RenderManager rm = createLayerManager(dataSet, vd);
         Legend legend = dataSet.getLegend();
         // Only the first five models are checked, in the order 4, 3, 0, 1, 2, and this sets the
         // order of the returned hits. A dataset with fewer than five models throws
         // ArrayIndexOutOfBoundsException, which is not caught here.
         Model[] ml = dataSet.getModels();

         // Check the models in a fixed order.
         Model order[] = {ml[4], ml[3], ml[0], ml[1], ml[2]};
         for ( int midb = 0; midb < order.length; midb++ )
            {
            Model model = order[midb];
            collectOverlappingObjects( rm, model, legend.getForModel(model.getId()), bounds, refList );
            }
         }

      // All objects are collected. Return their list.
      return refList.toArray(new ObjectReference[0]);
      }

   /**
    * Computes the view render bounds of the specified object.
    * @param dataSet Dataset containing the object.
    * @param oi Object to calculate bounds for.
    * @param vd View definition.
    * @return View render bounds of the object.
    */
   private static RenderBounds getObjectRenderBounds( final AnnotationDataSet dataSet,
         final SpatialInformationObject oi, final ViewDefinition vd )
      throws Exception
      {
      // Find legend for this object.
      DataSetUnit dataSetManager = dataSet.getDataSet();
      // The model definition and legend setup are both looked up from the object, so it must
      // belong to this dataset.
      ModelDefinition md = dataSet.getModelDefinition(oi);

      // Get the view render bounds from the object's legend.
      LegendSetup ls = dataSet.getLegendSetup(oi);
      return ls.getViewRenderBounds(vd, dataSetManager, md, oi);
      }

   /**
    * Get component bounds for the specified object.
    * @param dataSet Dataset containing the object.
    * @param oi Spatial object.
    * @return The bounds of the object in component coordinates, or null if the
    * dataset is null or the bounds could not be computed.
    */
   public final Rectangle2D.Double getRenderBounds( final AnnotationDataSet dataSet, SpatialInformationObject oi )
      {
      // A null dataset returns null without logging.
      if ( dataSet == null ) return null;

      // Any failure below is logged and gives null.
      try
         {
         I_ViewportComponent vpc = functionContext.getManager().getViewportComponent();
         ViewDefinition vd = vpc.getViewDefinition();
         RenderBounds rbds = getObjectRenderBounds(dataSet, oi, vd);

         // Compute coordinate transform.
         CoordinateTransform t = ViewTransform.create(
            dataSet.getStorage().getCRS(), vd.getCRS());
         // The transform is applied to a copy, so the bounds instance returned by the legend is
         // not altered in place.
         if ( t != null ) { rbds = rbds.copy(); rbds.transform(t, false); }
         SpatialBounds b = rbds.getSpatialBounds(vd.getInverseScale());
         // System bounds are converted to component coordinates by the manager's transform
         // manager.
         return functionContext.getManager().getTransformManager().toComponent(b);
         }
      catch ( Exception e )
         { Message.printError("AnnotationRenderer", e, "Error while getting bounds"); }
      return null;
      }

   /**
    * Get render bounds for the specified dataset.
    * @param dataSet Dataset
    * @return The render bounds for all elements of the dataset. If there are no objects,
    * it will return null.
    */
   public final RenderBounds getDataSetRenderBounds( final AnnotationDataSet dataSet )
      {
      // Create a fake layers render manager to help us out.
      ViewDefinition vd = functionContext.getManager().getViewDefinition();
      RenderManager rm = createLayerManager( dataSet, vd );
      CoordinateTransform t = ViewTransform.create(
         dataSet.getStorage().getCRS(), vd.getCRS());
      DataSetUnit dsu = (DataSetUnit)rm.getDataSetManager();

      // Find legend for this object. We do this with the whole dataset, so we'll
      // check all models.
      RenderBounds bounds = null;
      // The result stays null until one object succeeds, so it is null for no objects or when
      // every object fails.
      Legend legend = dataSet.getLegend();
      Model[] ml = dataSet.getModels();
      for ( int midb = 0; midb < ml.length; midb++ )
         {
         Model m = ml[midb];
         LegendSetup ls = legend.getForModel(m.getId());
         for ( int oidx = 0; oidx < m.getObjectCount(); oidx++ )
            {
            try
               {
               RenderBounds rbds = ls.getRenderBounds(rm, dsu, m.getDefinition(), m.getObject(oidx));
               rbds = ViewTransform.dataSetToViewRenderBounds(rbds, t);
               // The first bounds are copied so that later add calls grow the copy, not the
               // legend's own instance.
               if ( bounds == null ) bounds = rbds.copy();
               else bounds.add(rbds);
               }
            catch ( Exception e )
               { Message.printError("AnnotationRenderer", e, "Error while getting render bounds"); }
            }
         }
      return bounds;
      }

   /**
    * Get system bounds for the specified dataset.
    * @param dataSet Dataset
    * @return The system bounds for all elements of the dataset. If there are no objects,
    * it will return null.
    */
   public final SpatialBounds getDataSetSystemBounds( final AnnotationDataSet dataSet )
      {
      // Get spatial bounds.
      RenderBounds rb = getDataSetRenderBounds(dataSet);
      if ( rb == null ) return null;

      I_ViewportComponent vpc = functionContext.getManager().getViewportComponent();
      ViewDefinition vd = vpc.getViewDefinition();
      double scale = vd.getScale();
      int compWidth = vd.getViewWidth();
      int compHeight = vd.getViewHeight();

      // Compute size of usable area in pixels.
      double pfp = vd.getRenderResolution();
      // Outer margins in pixels, truncated toward zero. An outer left of 0.1 at a resolution of
      // 100 gives 10.
      int lPix = (int)(rb.getOuterLeft()*pfp);
      int rPix = (int)(rb.getOuterRight()*pfp);
      int tPix = (int)(rb.getOuterTop()*pfp);
      int bPix = (int)(rb.getOuterBottom()*pfp);
      // The usable width left for content after both margins is clamped at zero when the margins
      // exceed the view.
      int wPix = compWidth-(lPix+rPix);
      if ( wPix < 0 ) wPix = 0;
      int hPix = compHeight-(tPix+bPix);
      if ( hPix < 0 ) hPix = 0;

      // Now that we know the real component size, we try to apply this to the layers.
      // If the margin would cause it to fail, we use it only if positive.
      double wSize = wPix/pfp;
      double hSize = hPix/pfp;
      double contentWidth = rb.getInner().getSizeX();
      double contentHeight = rb.getInner().getSizeY();
      // Fit scale per axis; the smaller wins so the content fits both ways. For example, a view
      // 800 wide with 10+10 margins at a resolution of 100 gives a size of 7.8; content 3.9 wide
      // then gives 2.0. An axis with no room or no content falls back to the current scale.
      double parScale = Math.min(
         wSize <= 0 || contentWidth <= 0 ? scale : wSize/contentWidth,
         hSize <= 0 || contentHeight <= 0 ? scale : hSize/contentHeight);
      // Guards against a non-positive fit scale, keeping the inverse below finite.
      if ( parScale <= 0 ) parScale = scale;
      // Bounds are computed at the inverse of the fitted scale, so the margins are sized for the
      // zoom being set.
      return rb.getSpatialBounds(1.0/parScale);
      }

   /**
    * Sets the view definition to the specified dataset.
    * @param dataSet Dataset to set the view definition to.
    * @param maxScale Maximum scale; only zooms out if resulting scale is larger;
    * use null to disable.
    * @param margin Margin size to add around the dataset, as a fraction of the dataset's size.
    */
   public final void zoomToDataSet(
         final AnnotationDataSet dataSet, final Double maxScale, final double margin )
      {
      SpatialBounds sb = getDataSetSystemBounds(dataSet);
      if ( sb == null ) return;

      I_ViewportComponent vpc = functionContext.getManager().getViewportComponent();
      ViewDefinition vd = vpc.getViewDefinition();
      // A zero width or height is treated as a point and centred instead of fitted.
      if ( sb.getSizeX() != 0.0 && sb.getSizeY() != 0.0 )
         {
         if ( margin > 0.0D )
            {
            // Half the margin goes on each side. Width 100 with margin 0.2 gives 10 per side, so
            // 120 in all.
            double addX = 0.5*margin*sb.getSizeX();
            double addY = 0.5*margin*sb.getSizeY();
            // addXY grows sb in place, extending it past both corners.
            sb.addXY(sb.getMinX()-addX, sb.getMinY()-addY);
            sb.addXY(sb.getMaxX()+addX, sb.getMaxY()+addY);
            }
         vd.setBoundsSystemArea(sb);

         // If the resulting scale would be larger than the maximum scale, we zoom out
         // according to that maximum scale.
         double cScale = vd.getScale();
         // The scale is read after setBoundsSystemArea, so it is the fitted scale. maxScale only
         // replaces a larger one.
         if ( maxScale != null && cScale > maxScale ) vd.setScale(maxScale);
         }
      else
         {
         // If this is a point object, we substitute the scale by the maximum scale
         // (if supplied), and then set the point scale.
         double scale = vd.getScale();
         // For a point, maxScale replaces the current scale outright, whether it is larger or
         // smaller.
         if ( maxScale != null ) scale = maxScale;
         vd.setPointSystemArea(sb.getCenterX(), sb.getCenterY(), scale, 0);
         }

      // Set the new definition to the viewport and inform it that the view definition has changed.
      vpc.getViewport().setViewDefinition(vd);
      // The view definition is pushed first, so the repaint draws with the new area.
      vpc.getComponent().repaint();
      }
   /**
    * Sets the view definition to the specified dataset.
    * @param dataSet Dataset to set the view definition to.
    */
   public final void zoomToDataSet( final AnnotationDataSet dataSet )
      { zoomToDataSet(dataSet, null, 0.0); }

   //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
   //  Accessors for the annotation layer.
   //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::

   /**
    * Returns all object IDs that must be hidden.
    * @return Object IDs of all objects that must be hidden.
    */
   public final ObjectReference[] getHiddenObjects()
      {
      // Pick all datasets and check if they are hiding an object.
      ArrayList<ObjectReference> refList = new ArrayList<ObjectReference>();
      AnnotationDataSet[] ads = functionContext.getAllDataSets();
      for ( int idx = 0; idx < ads.length; idx++ )
         {
         AnnotationStorage as = ads[idx].getStorage();
         ObjectReference ar = as.getStorageObject();
         // File storages not yet saved have no storage object and add nothing. Duplicates are not
         // removed.
         if ( ar != null ) refList.add(ar);
         }
      return refList.toArray(new ObjectReference[0]);
      }

   /**
    * Modifies the layerlist so that annotated object are hidden.
    * @param layerList Layerlist to modify
    */
   public final void modifyLayerList( final LayerList layerList )
      {
      AnnotationDataSet[] ads = functionContext.getAllDataSets();
      for ( int idx = 0; idx < ads.length; idx++ )
         {
         AnnotationStorage as = ads[idx].getStorage();
         ObjectReference ar = as.getStorageObject();
         if ( ar != null )
            {
            String dsName = ar.getDataSetName();
            // Only the first DataSetLayer with a matching name gets the modifier.
            int count = layerList.size();
            DataSetLayer dataSetLayer = null;
            for ( int i = 0; i < count; i++ )
               {
               Layer layer = layerList.get(i);
               if ( layer instanceof DataSetLayer && layer.getDataSetName().equals(dsName) )
                  { dataSetLayer = (DataSetLayer)layer; break; }
               }

            // If found, we add a new modifier to this layer.
            if ( dataSetLayer != null )
               {
               // The modifier gives every object value 1 unless a value range below matches.
               Modifier m = Modifier.create( BasicStyle._VISIBILITY, 1 );
               AttributeDefinition objIdDef = ModelDefinition.META_OBJECT_ID;
               m.setAttributeQuery( AttributeQuery.create(
                  "{MetaAttributes}", objIdDef.getName()) );
               // The range matches only the stored object ID, giving that object value 0 in place
               // of 1.
               m.addValueRange( new ValueRange(0, objIdDef,
                  new Long(ar.getObjectId()), null, BasicStyle._VISIBILITY, 0,
                  null, "Annotation") );
               // A modifier set is created only when the layer has none, so existing modifiers are
               // kept.
               if ( dataSetLayer.getModifierSet() == null )
                  dataSetLayer.setModifierSet(new ModifierSet());
               // Each call appends another modifier, so calling twice on the same list stacks
               // them.
               dataSetLayer.getModifierSet().add(m);

               Message.print("AnnotationRenderer", "Hiding object " + ar.getObjectId() +
                  " in dataset '" + ar.getDataSetName() + "'");
               }
            }
         }
      }
   }
