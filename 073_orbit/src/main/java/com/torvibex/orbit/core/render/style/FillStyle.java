/*
 * Paints a shape with a solid or gradient colour, then an optional texture image, then one or two
 * sets of hatch lines drawn through two child line styles. Parameter values come from modifiers
 * bound per RenderManager: prepareForModifierSet stores them in a FillStyleState, which render,
 * addRenderBounds and hasRenderOverlap then read. Most parameters fall back to their
 * ParameterDescription default when unbound, but hatching is drawn only for bound hatch
 * parameters. A visibility flag and a filtered, clamped transparency decide whether anything is
 * drawn or bounded at all. The texture path keeps one prepared image in that state, so repeated
 * renders with the same image name reuse it.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * The two hatch LineStyle children belong to this instance and are exposed as child styles 0 and 1
 * under the HatchLine1. and HatchLine2. prefixes.
 */
public final class FillStyle implements RenderStyle {

   /**
    * Parameter name suffixes; callers prepend a style prefix, as in prefix+COLOR in
    * setHighlightModifiers, so a prefix "Area." would give "Area.Color".
    */
   public static final String VISIBILITY = "Visibility";

   public static final String TRANSPARENCY = "Transparency";

   public static final String COLOR = "Color";

   public static final String COLOR_TRANSPARENCY = "ColorTransparency";

   public static final String GRADIENT_TYPE = "GradientType";

   public static final String GRADIENT_COLOR = "GradientColor";

   public static final String TEXTURE_IMAGE_NAME = "TextureImageName";

   public static final String TEXTURE_WIDTH = "TextureWidth";

   public static final String TEXTURE_HEIGHT = "TextureHeight";

   public static final String HATCH_ANGLE1 = "HatchAngle1";

   public static final String HATCH_ANGLE2 = "HatchAngle2";

   public static final String HATCH_DISTANCE1 = "HatchDistance1";

   public static final String HATCH_DISTANCE2 = "HatchDistance2";

   /**
    * Appended after the style prefix for the child hatch line styles, so their own parameters sit
    * under prefix+"HatchLine1." and prefix+"HatchLine2.".
    */
   public static final String PREFIX_HATCH_LINE1 = "HatchLine1.";

   public static final String PREFIX_HATCH_LINE2 = "HatchLine2.";

   /**
    * Values of the GradientType parameter; render maps each non-zero value to a start and end
    * corner of the shape's bounding box, and any value outside 1..8 falls back to the same corners
    * as GRADIENT_TOP_LEFT.
    */
   public static final int GRADIENT_NONE = 0;

   public static final int GRADIENT_TOP_LEFT = 1;

   public static final int GRADIENT_TOP_RIGHT = 2;

   public static final int GRADIENT_BOTTOM_LEFT = 3;

   public static final int GRADIENT_BOTTOM_RIGHT = 4;

   public static final int GRADIENT_TOP = 5;

   public static final int GRADIENT_BOTTOM = 6;

   public static final int GRADIENT_LEFT = 7;

   public static final int GRADIENT_RIGHT = 8;

   /**
    * Allowed values handed to the value-list description of GradientType, one entry per GRADIENT_
    * constant.
    */
   private static final Integer[] gradientTypes = new Integer[] {
         GRADIENT_NONE,
         GRADIENT_TOP_LEFT,
         GRADIENT_TOP_RIGHT,
         GRADIENT_BOTTOM_LEFT,
         GRADIENT_BOTTOM_RIGHT,
         GRADIENT_TOP,
         GRADIENT_BOTTOM,
         GRADIENT_LEFT,
         GRADIENT_RIGHT
   };

   /**
    * Used as the fill colour and the second gradient colour when no modifier is bound.
    */
   private static final Color fillColor =  Color.GREEN;

   private static final Color gradientColor =  Color.RED;

   /**
    * With false as its default, an unbound Visibility is read through getDefaultInt in render,
    * addRenderBounds and hasRenderOverlap alike.
    */
   public static final ParameterDescription _VISIBILITY =  ParameterDescription.createBoolean(
         VISIBILITY,
         "The visibility of the fill (0=invisible,1=visible)", ParameterContentType.VISIBILITY, false);

   public static final ParameterDescription _TRANSPARENCY =  ParameterDescription.createTransparency(
         TRANSPARENCY,
         "The transparency of the fill (0.0=invisible,1.0=non-transparent)", 1.0);

   public static final ParameterDescription _COLOR =  ParameterDescription.create(
         COLOR,
         "The color of the fill", 4, ParameterContentType.COLOR,  fillColor); //$NON-NLS-1$

   public static final ParameterDescription _COLOR_TRANSPARENCY =  ParameterDescription.createTransparency(
         COLOR_TRANSPARENCY,
         "The transparency of the color of the fill (0.0=invisible,1.0=non-transparent)", 1.0);

   public static final ParameterDescription _GRADIENT_TYPE =  ParameterDescription.createValueList(
         GRADIENT_TYPE,
         "The type of gradient fill",
         1, ParameterContentType.GRADIENT_TYPE,0,  gradientTypes);

   public static final ParameterDescription _GRADIENT_COLOR =  ParameterDescription.create(
         GRADIENT_COLOR,
         "The second color for a gradient fill", 4,  ParameterContentType.COLOR, gradientColor);

   public static final ParameterDescription _TEXTURE_IMAGE_NAME =  ParameterDescription.create(
         TEXTURE_IMAGE_NAME,
         "The name of the texture image", 3, ParameterContentType.TEXTURE_NAME, "");

   public static final ParameterDescription _TEXTURE_WIDTH =  ParameterDescription.createTyped(
         TEXTURE_WIDTH,
         "The target width of the texture image", 2,  ParameterContentType.SIZE, 0.0,"UNSCALED", "POINT");

   public static final ParameterDescription _TEXTURE_HEIGHT =  ParameterDescription.createTyped(
         TEXTURE_HEIGHT,
         "The target height of the texture image",2,
         ParameterContentType.SIZE, 0.0,"UNSCALED", "POINT");

   public static final ParameterDescription _HATCH_ANGLE1 =  ParameterDescription.createTyped(
         HATCH_ANGLE1,
         "The angle of the primary hatch lines",2,
         ParameterContentType.ORIENTATION, 0.0, "ABSOLUTE", "DEG");

   public static final ParameterDescription _HATCH_ANGLE2 =  ParameterDescription.createTyped(
         HATCH_ANGLE2,
         "The angle of the secondary hatch lines", 2,
         ParameterContentType.ORIENTATION, 90.0, "ABSOLUTE", "DEG");

   /**
    * A hatch distance of zero disables that hatch set in render; when both are zero no hatching is
    * drawn.
    */
   public static final ParameterDescription _HATCH_DISTANCE1 =  ParameterDescription.createTyped(
         HATCH_DISTANCE1,
         "The distance between the primary hatch lines", 2,
         ParameterContentType.SIZE, 0.0, "UNSCALED", "POINT");

   public static final ParameterDescription _HATCH_DISTANCE2 =  ParameterDescription.createTyped(
         HATCH_DISTANCE2,
         "The distance between the secondary hatch lines",2,
         ParameterContentType.SIZE, 0.0, "UNSCALED", "POINT");

   
   /**
    * Created once in the constructor and shared with hatchPaint, so the modifiers bound on them
    * through prepareForModifierSet are the ones paintHatch and paintHatches draw with.
    */
   private LineStyle hatchLine1Style;

   private LineStyle hatchLine2Style;

   private HatchPaint hatchPaint;

   public FillStyle() {
      hatchLine1Style = new LineStyle();
      hatchLine2Style = new LineStyle();
      // hatchPaint receives the same child instances, so it has to be built after both are
      // assigned.
      hatchPaint = new HatchPaint(hatchLine1Style, hatchLine2Style);
   }

   @Override
   public final String getStyleName() {
      return "FillStyle"; //$NON-NLS-1$
   }

   @Override
   public final void addParameterDescriptions(final ParameterManager list,final String prefix) {
      // withDefaults is passed as true but addParameterDescriptions2 never reads it.
      addParameterDescriptions2(list,prefix,true,true,true);
   }

   /**
    * withBasic registers this style's thirteen own parameters under prefix; withLayout registers
    * the child hatch line parameters under prefix plus HatchLine1. or HatchLine2., the same
    * prefixes used when binding and highlighting.
    */
   @Override
   public final void addParameterDescriptions2(final ParameterManager list,
         final String prefix, final boolean withDefaults,
         final boolean withBasic, final boolean withLayout) {
      if (withBasic) {
         list.add(_VISIBILITY.addPrefix(prefix));
         list.add(_TRANSPARENCY.addPrefix(prefix));
         list.add(_COLOR.addPrefix(prefix));
         list.add(_COLOR_TRANSPARENCY.addPrefix(prefix));
         list.add(_GRADIENT_TYPE.addPrefix(prefix));
         list.add(_GRADIENT_COLOR.addPrefix(prefix));
         list.add(_TEXTURE_IMAGE_NAME.addPrefix(prefix));
         list.add(_TEXTURE_WIDTH.addPrefix(prefix));
         list.add(_TEXTURE_HEIGHT.addPrefix(prefix));
         list.add(_HATCH_ANGLE1.addPrefix(prefix));
         list.add(_HATCH_ANGLE2.addPrefix(prefix));
         list.add(_HATCH_DISTANCE1.addPrefix(prefix));
         list.add(_HATCH_DISTANCE2.addPrefix(prefix));
      }
      if (withLayout) {
         hatchLine1Style.addParameterDescriptions(list,prefix+PREFIX_HATCH_LINE1);
         hatchLine2Style.addParameterDescriptions(list,prefix+PREFIX_HATCH_LINE2);
      }
   }

   /**
    * Highlighting forces the fill colour to the given colour and the transparency to an absolute
    * 0.3. Visibility is forced to 1 only when setVisibility is true. factor is only passed on to
    * the hatch line styles.
    */
   @Override
   public final void setHighlightModifiers(ParameterManager list,final String prefix, final ModifierSet modifiers,
         final Color color, final double factor,
         final boolean setVisibility) {
      // Forcing Visibility to 1 lets render pass its visibility gate even for a fill that is bound
      // invisible.
      if (setVisibility) {
         modifiers.add(Modifier.createIntModifier(list, prefix+VISIBILITY, 1));
      }
      modifiers.add(Modifier.createColorModifier(list, prefix+COLOR, color));
      modifiers.add(Modifier.createDoubleModifier(list, prefix+TRANSPARENCY, "ABSOLUTE",null, .3));
      // The children receive the same colour under their own prefixes, so hatch lines are
      // highlighted along with the fill.
      hatchLine1Style.setHighlightModifiers(list,prefix+PREFIX_HATCH_LINE1,modifiers,color,factor,setVisibility);
      hatchLine2Style.setHighlightModifiers(list,prefix+PREFIX_HATCH_LINE2,modifiers,color,factor,setVisibility);
   }

   /**
    * State is stored in the RenderManager keyed by this style instance and created on first
    * access, so each manager keeps its own bindings for the same style object; the cast assumes
    * only a FillStyleState is stored under that key.
    */
   private FillStyleState getOrCreateState(RenderManager manager) {
      FillStyleState state;
      state = (FillStyleState)manager.getRenderState(this);
      if (state == null) {
         state = new FillStyleState();
         manager.setRenderState(this,state);
      }
      return state;
   }

   @Override
   public final void resetModifiers(final RenderManager manager) {
      // Clears this style's bindings and then the children's, mirroring the order of
      // prepareForModifierSet.
      FillStyleState state;
      state = getOrCreateState(manager);
      state.reset();
      hatchLine1Style.resetModifiers(manager);
      hatchLine2Style.resetModifiers(manager);
   }

   @Override
   public final void prepareForModifierSet(final RenderManager manager, final Renderer renderer,final String prefix, final ModifierSet modifiers) {
      // Render reads only what state holds, so this must run before render for bound values to be
      // used; the children are bound under the extended prefixes that addParameterDescriptions2
      // registered, keeping names aligned.
      FillStyleState state;
      state = getOrCreateState(manager);
      state.bindModifiers(prefix, modifiers);
      hatchLine1Style.prepareForModifierSet(manager, renderer,prefix + PREFIX_HATCH_LINE1, modifiers);
      hatchLine2Style.prepareForModifierSet(manager, renderer,prefix + PREFIX_HATCH_LINE2, modifiers);
   }
   
   @Override
   public final void addRenderExtent(final RenderManager context,
         final Renderer renderer, final RenderExtent renderExtent) {
   }

   /**
    * Two children, the hatch line styles; indexes outside 0..1 throw in both accessors below.
    */
   @Override
   public final int getChildStyleCount() {
      return 2;
   }

   @Override
   public final String getChildStyleParameterNamePrefix(final int idx) {
      if (idx == 0) {
         return PREFIX_HATCH_LINE1;
      }
      if (idx == 1) {
         return PREFIX_HATCH_LINE2;
      }
      throw new IllegalArgumentException("FillStyle : The fill style has no child style index " + idx); //$NON-NLS-1$
   }

   @Override
   public final RenderStyle getChildStyle(final int idx) {
      if (idx == 0) {
         return hatchLine1Style;
      }
      if (idx == 1) {
         return hatchLine2Style;
      }
      throw new IllegalArgumentException("FillStyle : The fill style has no child style index " + idx); //$NON-NLS-1$
   }

   @Override
   public final RenderStyleProperties getProperties() {
      return null;
   }

   /**
    * No property object exists: getProperties returns null and only null is accepted here,
    * anything else throws.
    */
   @Override
   public final void setProperties(final RenderStyleProperties values) {
      if (values != null) {
         throw new RuntimeException("FillStyle : This style has no properties"); //$NON-NLS-1$
      }
   }

   /**
    * Returns a TexturePaint anchored at the origin with size width by height, or null when the
    * name is empty, the texture cannot be loaded or loading throws. Only the last prepared image
    * is cached, in state.currentTextureImage by name; a call with another name replaces it, so
    * alternating names reload each time.
    */
   @SuppressWarnings("deprecation")
   private static TexturePaint createTexturePaint(final String name, double width, double height,
         final FillStyleState state,final ViewDefinition view) {
      CurrentTextureImage currentImage;
      currentImage = state.currentTextureImage;
      // Cache hit: the already flipped copy is reused and only the anchor size is recomputed.
      if (currentImage != null && currentImage.getName().equals(name)) {
         Rectangle2D.Double anchorRect;
         // When both sizes are zero, the image's pixel size is converted: r2s scales render units
         // to system units and s2r the render DPI to screen DPI. Example: a 64-pixel-wide image
         // with r2s 1.0, render DPI 144 and screen 72 gives s2r 2.0 and width 128.
         if (width == 0.0 && height == 0.0) {
            double screenResolution;
            double r2s,s2r;
            r2s = view.getWorkSet().getRenderToSystemScale();
            Toolkit toolkit;
            // A headless environment has no screen to query, so 72 dots per inch is taken as the
            // screen resolution.
            if (GraphicsEnvironment.isHeadless()) {
               screenResolution = 72;
            } else {
               toolkit = Toolkit.getDefaultToolkit();
               screenResolution = toolkit.getScreenResolution();
            }
            s2r = view.getRenderResolutionDPI() / screenResolution;
            width = currentImage.getImage().getWidth()*r2s*s2r;
            height = currentImage.getImage().getHeight()*r2s*s2r;
         }
         anchorRect = new Rectangle2D.Double(0,0,width,height);
         return new TexturePaint(currentImage.getImage(),anchorRect);
      }
      try {
         // A null name never matches the cache through equals above, so it always reaches this
         // check and yields null.
         if (name == null || name.length() == 0) {
            return null;
         }
         int width2,height2;
         BufferedImage texture,image;
         Rectangle2D.Double anchorRect;
         // On a miss the texture is loaded, copied into a new ARGB image of the same size and
         // cached before sizing.
         texture = Textures.getTexture(name);
         if (texture == null) {
            Message.printWarning("FillStyle","Unable to load texture '"+name+"'");
            return null;
         }
         width2 = texture.getWidth();
         height2 = texture.getHeight();
         image = new BufferedImage(width2,height2,BufferedImage.TYPE_INT_ARGB);
         // Copy the texture flipped vertically
         ViewGraphics vg;
         vg = new ViewGraphics(image);
         // The transform maps each y to height2 - y, so the source's top row becomes the copy's
         // bottom row and vice versa.
         vg.drawImage(null,new AffineTransform (1.0,0.0,0.0,-1.0,0.0,height2),0,texture);
         vg.dispose();
         // Cached before sizing, so the next call with this name takes the fast path above.
         state.currentTextureImage = new CurrentTextureImage(name,image);
         if (width == 0.0 && height == 0.0) {
            double screenResolution;
            double r2s,s2r;
            r2s = view.getWorkSet().getRenderToSystemScale();
            Toolkit toolkit;
            if (GraphicsEnvironment.isHeadless()) {
               screenResolution = 72;
            } else {
               toolkit = Toolkit.getDefaultToolkit();
               screenResolution = toolkit.getScreenResolution();
            }
            s2r = view.getRenderResolutionDPI() / screenResolution;
            width = width2*r2s*s2r;
            height = height2*r2s*s2r;
         }
         anchorRect = new Rectangle2D.Double(0,0,width,height);
         return new TexturePaint(image,anchorRect);
      } catch (Exception e) {
         Message.printError("FillStyle",e,"Error while creating texture from image '"+name+"'");
         return null;
      }
   }

   /**
    * Adds the box from mapMinPos to mapMaxPos to dest unless the fill is invisible or fully
    * transparent; shape is not consulted, so the box is added exactly as given.
    */
   public final void addRenderBounds(final RenderObject render,final Renderer renderer,final Shape shape,
         final Coord2dDouble mapMinPos, final Coord2dDouble mapMaxPos,
         final RenderBounds dest) throws Exception {
      RenderManager context;
      FillStyleState state;
      int visibility;
      context = render.getRenderManager();
      state = getOrCreateState(context);
      visibility = state.visibility == null ? _VISIBILITY.getDefaultInt() : state.visibility.getRenderIntValue(render,renderer);
      if (visibility == 0) {
         return;
      }
      double transparency = state.transparency == null ? _TRANSPARENCY.getDefaultDouble() : state
            .transparency.getRenderDoubleValue(render,renderer);
      // The manager may adjust the transparency first; the result is clamped to 0..1, e.g. 1.3
      // becomes 1.0 and -0.2 becomes 0.0, and 0.0 means nothing would be drawn.
      transparency = render.getRenderManager().filterTransparency(transparency);
      if (transparency < 0.0) {
         transparency = 0.0;
      } else if (transparency > 1.0) {
         transparency = 1.0;
      }
      if (transparency == 0.0) {
         return;
      }
      dest.add2D(RenderBounds.fromXY(mapMinPos.getX(), mapMinPos.getY(), mapMaxPos.getX(),mapMaxPos.getY()));      
   }
   
   /**
    * Draws in order the colour or gradient fill, the texture, then the hatches, all over path0
    * under a composite set from the transparency; the previous composite is restored at the end.
    * Visibility 0 or zero transparency returns before anything is drawn.
    */
   public final void render(final RenderObject render,final Renderer renderer,final ViewGraphics viewGraphics, final Shape path0) throws Exception {
      RenderManager context;
      ViewDefinition view;
      Composite oldComposite = null;
      FillStyleState state;
      int visibility;
      Color basicColor = null;
      context = render.getRenderManager();
      state = getOrCreateState(context);
      visibility = state.visibility == null ? _VISIBILITY.getDefaultInt() : state.visibility.getRenderIntValue(render,renderer);
      if (visibility == 0) {
         return;
      }
      double transparency = state.transparency == null ? _TRANSPARENCY.getDefaultDouble() : state
            .transparency.getRenderDoubleValue(render,renderer);
      // Same filtering and clamping as in addRenderBounds.
      transparency = render.getRenderManager().filterTransparency(transparency);
      if (transparency < 0.0) {
         transparency = 0.0;
      } else if (transparency > 1.0) {
         transparency = 1.0;
      }
      if (transparency == 0.0) {
         return;
      }
      view = context.getViewDefinition();
      
      SpatialBounds sb = render.getObject().getSpatialObjectBounds();   
      
      // An object smaller than one pixel becomes a single pixel in the filtered fill colour;
      // gradient, texture and hatching are skipped and the composite is never changed, so nothing
      // needs restoring.
      if (view.isSmallerThanOnePixel(sb)) {
         int x,y;
         Color colorPoint;
         colorPoint = state.color == null ? _COLOR.getDefaultColor() : state.color.getRenderColorValue(render,renderer);
         colorPoint = context.filterColor(colorPoint);
         // Both coordinates come from the bounds' minimum corner through the system-to-device
         // transform and are truncated by the int cast, e.g. 10.7 becomes 10.
         x = (int)Transforms.transformX(view.getWorkSet().getSystemToDeviceTransform(),  sb.getMinX(),sb.getMinY());
         y = (int)Transforms.transformY(view.getWorkSet().getSystemToDeviceTransform(), sb.getMinX(),  sb.getMinY());
         viewGraphics.drawPixel(render,x, y,0,colorPoint.getRGB());
         return;
      }
         {
            int pathIndex;
            SPath path,newPath;
            int viewWidth,viewHeight;
            viewWidth = view.getViewWidth();
            viewHeight = view.getViewHeight();      
            // The returned composite is kept so the end of render can restore it.
            oldComposite = renderer.getBasicStyle().setComposite(render, renderer, viewGraphics, transparency);
            basicColor  = state.color == null? _COLOR.getDefaultColor() : state.color.getRenderColorValue(render,renderer);
            basicColor = context.filterColor(basicColor);
            // patchAlpha starts as the filtered colour's own alpha; a bound ColorTransparency
            // replaces it, scaled to 0..255 and clamped, e.g. 0.5 gives (int)127.5 = 127 and 1.2
            // gives 255.
            int patchAlpha = basicColor.getAlpha();
            if (state.colorTransparency != null) {
               patchAlpha = (int)(state.colorTransparency.getRenderDoubleValue(render,renderer)*255);
               if (patchAlpha < 0) {
                  patchAlpha = 0;
               } else if (patchAlpha > 255) {
                  patchAlpha = 255;
               }
               basicColor = Colors.fromRGBA(basicColor.getRed(), basicColor.getGreen(), basicColor.getBlue(), patchAlpha);
            }      
            // With zero alpha the colour and gradient fill are skipped, but the texture and
            // hatching below still run.
            if (patchAlpha > 0) {
               int gradientType;
               
               {
                  gradientType = state.gradientType == null? _GRADIENT_TYPE.getDefaultInt() : state.gradientType.getRenderIntValue(render,renderer);     
                  if (gradientType != GRADIENT_NONE) {                  
                     Color gradientColor;
                     
                     gradientColor = state.gradientColor == null ? _GRADIENT_COLOR.getDefaultColor() : state.gradientColor.getRenderColorValue(render,renderer);
                     gradientColor = context.filterColor(gradientColor);
                     // The second colour takes the same alpha as the fill colour, so both ends of
                     // the gradient share one opacity.
                     gradientColor = Colors.fromRGBA(gradientColor.getRed(), gradientColor.getGreen(), gradientColor.getBlue(), patchAlpha);
                     
                     // The points are corners of path0's bounding box; GradientPaint runs from
                     // basicColor at the start to gradientColor at the end, e.g.
                     // GRADIENT_TOP_RIGHT goes from the minimum corner to the maximum corner.
                     Rectangle2D bb = path0.getBounds2D();
                     Point2D.Double startPoint;
                     Point2D.Double endPoint;
                     
                     switch(gradientType)
                     {
                          case GRADIENT_TOP_LEFT:
                                startPoint = new Point2D.Double(bb.getMaxX(), bb.getMinY());
                                endPoint = new Point2D.Double(bb.getMinX(), bb.getMaxY());
                                break;
                             case GRADIENT_TOP_RIGHT:
                                startPoint = new Point2D.Double(bb.getMinX(), bb.getMinY());
                                endPoint = new Point2D.Double(bb.getMaxX(), bb.getMaxY());
                                break;
                             case GRADIENT_BOTTOM_LEFT:
                                startPoint = new Point2D.Double(bb.getMaxX(), bb.getMaxY());
                                endPoint = new Point2D.Double(bb.getMinX(), bb.getMinY());
                                break;
                             case GRADIENT_BOTTOM_RIGHT:
                                startPoint = new Point2D.Double(bb.getMinX(), bb.getMaxY());
                                endPoint = new Point2D.Double(bb.getMaxX(), bb.getMinY());
                                break;
                             case GRADIENT_TOP:
                                startPoint = new Point2D.Double(bb.getMinX(), bb.getMinY());
                                endPoint = new Point2D.Double(bb.getMinX(), bb.getMaxY());
                                break;
                             case GRADIENT_BOTTOM:
                                startPoint = new Point2D.Double(bb.getMinX(), bb.getMaxY());
                                endPoint = new Point2D.Double(bb.getMinX(), bb.getMinY());
                                break;
                             case GRADIENT_LEFT:
                                startPoint = new Point2D.Double(bb.getMaxX(), bb.getMaxY());
                                endPoint = new Point2D.Double(bb.getMinX(), bb.getMaxY());
                                break;
                             case GRADIENT_RIGHT:
                                startPoint = new Point2D.Double(bb.getMinX(), bb.getMaxY());
                                endPoint = new Point2D.Double(bb.getMaxX(), bb.getMaxY());
                                break;
                             // Unknown type values reuse the GRADIENT_TOP_LEFT corners.
                             default:
                                startPoint = new Point2D.Double(bb.getMaxX(), bb.getMinY());
                                endPoint = new Point2D.Double(bb.getMinX(), bb.getMaxY());
                        }
                     
                     GradientPaint grad = new GradientPaint(startPoint,basicColor,endPoint,gradientColor);
                     viewGraphics.setPaint(grad);       
                  } else {
                     
                     viewGraphics.setPaint(basicColor);
                  }
                  boolean is2DPath;
                  // A spatial box whose path is an SPath is filled part by part, each part wrapped
                  // in its own SPath.
                  is2DPath = render.isSpatialBox() && (path0 instanceof SPath);
                  // In a 3D view shapes go through drawAShape with the object surface and
                  // basicColor; in 2D they are filled with the paint set above.
                  if (view.is3D()) {
                     viewGraphics.setColor(viewGraphics.getColor());
                     if (is2DPath) {
                        path = (SPath)path0;
                        for (pathIndex = 0; pathIndex< path.getPartCount();pathIndex++) {
                           viewGraphics.drawAShape(render,SPath.fromPart(path.getPart(pathIndex)), render.getObjectSurface(), null, null,basicColor, 0);
                        }
                     } else {
                         viewGraphics.drawAShape(render,path0, render.getObjectSurface(), null, null,basicColor,0);
                     }
                  } else if (is2DPath) {
                     path = (SPath)path0;
                     for (pathIndex = 0; pathIndex< path.getPartCount();pathIndex++) {
                        newPath = SPath.fromPart(path.getPart(pathIndex));
                        viewGraphics.fillShape(newPath);
                     }
                  } else {
                     viewGraphics.fillShape(path0);
                  }
               }
            }
         }
      
      
      String imageName;
      // The texture is drawn only when a TextureImageName modifier is bound and yields a non-empty
      // name; it fills path0 as a whole, not part by part, on top of the colour fill.
      if (state.textureImageName != null) {
         imageName = state.textureImageName.getRenderStringValue(render,renderer);
         if (imageName != null && imageName.length() > 0) {
            TexturePaint texturePaint;
            double tw,th;
            // Unbound sizes use the description's default resolved through the render context;
            // when both come out zero, createTexturePaint derives the size from the image itself.
            tw = state.textureWidth == null ? _TEXTURE_WIDTH.getRenderDefaultDouble(context) : state.textureWidth.getRenderDoubleValue(render,renderer);
            th = state.textureHeight == null ? _TEXTURE_HEIGHT.getRenderDefaultDouble(context) : state.textureHeight.getRenderDoubleValue(render,renderer);
            texturePaint = createTexturePaint(imageName,tw,th,state,view);
            if (texturePaint != null) {
               viewGraphics.setPaint(texturePaint);
               viewGraphics.fillShape(path0);
            }
         }
      }
      // Hatching needs both HatchAngle1 and HatchDistance1 bound; their defaults are never used
      // here. The second set joins only when its angle and distance are both bound, and
      // paintHatches then runs if either distance is non-zero, e.g. distances 0 and 5 still paint.
      if (state.hatchAngle1 != null && state.hatchDistance1 != null) {
         double hatchAngle1,hatchDistance1;
         double hatchAngle2,hatchDistance2;
         if (state.hatchAngle2 != null && state.hatchDistance2 != null) {
            hatchAngle1 = state.hatchAngle1.getRenderDoubleValue(render,renderer);
            hatchAngle2 = state.hatchAngle2.getRenderDoubleValue(render,renderer);
            hatchDistance1 = state.hatchDistance1.getRenderDoubleValue(render,renderer);
            hatchDistance2 = state.hatchDistance2.getRenderDoubleValue(render,renderer);
            if (hatchDistance1 != 0.0 || hatchDistance2 != 0.0) {
               hatchPaint.paintHatches(render,renderer,viewGraphics,path0,hatchAngle1,hatchDistance1,hatchAngle2,hatchDistance2);
            }
         } else {
            hatchAngle1 = state.hatchAngle1.getRenderDoubleValue(render,renderer);
            hatchDistance1 = state.hatchDistance1.getRenderDoubleValue(render,renderer);
            if (hatchDistance1 != 0.0) {
               hatchPaint.paintHatch(render,renderer,viewGraphics,path0,hatchAngle1,hatchDistance1);
            }
         }
      }
      // Restoring the saved composite keeps the fill's transparency from carrying over to later
      // drawing on the same viewGraphics.
      if (oldComposite != null) {
         viewGraphics.setComposite(oldComposite);
      }
   }

    /**
     * Tests whether the rendered fill overlaps the tested path or, if none is given, the given bounds.
     *
     * @return true if an overlap is found
     */
    public final boolean hasRenderOverlap(final RenderObject render,final Renderer renderer,
    		final SPath sPathRef, final Coord2dDouble objectSurfaceMinPos, final Coord2dDouble objectSurfaceMaxPos,
    		final SPath sPathTested, final SpatialBounds sBounds) throws Exception {
    	int spatialGeometry;
    	FillStyleState state;
    	boolean geometricOverlap;

    	// Coarse step: when the render object has render bounds, they are tested against sBounds
    	// with the view's inverse scale, and a miss ends the test; null render bounds skip this
    	// step.
    	RenderManager context  = render.getRenderManager();
    	// Coarse overlap
    	final double s = context.getViewDefinition().getInverseScale();
    	final RenderBounds visualzBounds = render.getRenderBounds();
    	if(visualzBounds != null){
    		if(!visualzBounds.hasOverlap(s, sBounds.getMin2D(), sBounds.getMax2D())) {
    			return false ;
    		}
    	}

    	//Test visibility and transparency
    	state = getOrCreateState(context);
    	// The visibility and transparency gate applies only when the model's spatial geometry is
    	// not 2; with 2 the test goes straight to the geometric checks.
    	spatialGeometry = render.getModel().getSpatialGeometry();
    	if(spatialGeometry != 2){
    		int visibility;
    		double transparency, transparencyFiltered;

    		visibility = state.visibility == null ? _VISIBILITY.getDefaultInt() : state.visibility.getRenderIntValue(render,renderer);
    		if (visibility == 0) {
    			return false;
    		}
    		transparency = state.transparency == null ? _TRANSPARENCY.getDefaultDouble() : state
    				.transparency.getRenderDoubleValue(render,renderer);
    		transparencyFiltered = render.getRenderManager().filterTransparency(transparency);
    		if (transparencyFiltered < 0.0) {
    			transparencyFiltered = 0.0;
    		} else if (transparencyFiltered > 1.0) {
    			transparencyFiltered = 1.0;
    		}
    		if (transparencyFiltered == 0.0) {
    			return false;
    		}
    	}

    	//Bounding boxes overlap
    	geometricOverlap = sBounds.hasOverlapMinMax2D(objectSurfaceMinPos,objectSurfaceMaxPos);
    	// sBounds and the object surface box must overlap before any path is examined.
    	if(!geometricOverlap){
    		return false;
    	}

    	//Geometric overlap
    	if (sPathTested != null) {
    		// With a tested path, a non-null area overlap is a hit; failing that, the reference
    		// path is tested as a line path against the tested path's bounding box, so a line
    		// crossing that box still counts.
    		if(Areas.overlap(sPathRef, sPathTested) != null){
    			return true;
    		}
    		OBounds2D testedBounds = new OBounds2D();
    		sPathTested.addBounds2D(testedBounds);
    		if(Areas.isLinePathIntersectingBox(sPathRef, testedBounds, true)){
    			return true;
    		}else{
    			return false;
    		}
    	} else {
    		// Without a tested path, sBounds fully containing the object surface box is a hit;
    		// otherwise the reference path is overlapped with sBounds taken as a box.
    		if(sBounds.containsBoxMinMax2D(objectSurfaceMinPos,objectSurfaceMaxPos)){
    			return true;
    		}else if(Areas.overlap(sPathRef, OBounds2D.fromBounds(sBounds), true)){
    			return true;
    		}else {
    			return false;
    		}
    	}
   }
}
