package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.legend.display.LegendDisplay;
import com.torvibex.orbit.core.legend.display.LegendDisplayItem;
import com.torvibex.orbit.core.legend.display.ParameterValue;
import com.torvibex.orbit.core.legend.display.ParameterValueList;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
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
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.modifier.ValueRange;
import com.torvibex.orbit.core.render.renderer.PieChartRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Composite;
import java.util.HashMap;

/**
 * A pie chart style with visibility, transparency, line color, slice colors, a total amount label and box,
 * a shadow, and label and title text styles
 * 
 */
public final class PieChartStyle implements RenderStyle {
  // Textual constants
  
  /** The string constant of the pie chart visibility parameter */
  public static final String VISIBILITY = "Visibility";
  /** The string constant of the pie chart transparency parameter */
  public static final String TRANSPARENCY = "Transparency";
  /** The string constant of the pie chart center x parameter */
  public static final String CENTER_X = "CenterX";
  /** The string constant of the pie chart center y parameter */
  public static final String CENTER_Y = "CenterY";
  /** The string constant of the pie chart radius parameter */
  public static final String RADIUS = "Radius";
  /** The string constant of the line width parameter */
  public static final String LINE_WIDTH = "LineWidth";
  /** The string constant of the line color parameter */
  public static final String LINE_COLOR = "LineColor";
  /** The string constant of the slice color parameter */
  public static final String SLICE_COLORS = "SliceColors";
  /** The string constant of the divider line visibility parameter */
  public static final String DIVIDER_VISIBILITY = "DividerVisibility";
  /** The string constant of the visibility of the total amount label parameter */
  public static final String TOTAL_VISIBILITY = "TotalVisibility";
  /** The string constant of the visibility of the box of the total amount parameter */
  public static final String TOTAL_BOX_VISIBILITY = "TotalBoxVisibility";
  /** The string constant of the color of the box of the total amount parameter */
  public static final String TOTAL_BOX_COLOR = "TotalBoxColor";
  
  // ParameterDescription objects
  
  /** The parameter description of the pie chart visibility parameter */
  public static final ParameterDescription _VISIBILITY = ParameterDescription.createBoolean(VISIBILITY,
      "The visibility of the piechart (0=invisible,1=visible)", ParameterContentType.VISIBILITY, false);

  /** The parameter description of the pie chart transparency parameter */
  public static final ParameterDescription _TRANSPARENCY = ParameterDescription.createTransparency(TRANSPARENCY,
      "The transparency of the piechart (0.0=invisible,1.0=non-transparent)", 1.0);
  
  /** The parameter description of the pie chart center x parameter */
  public static final ParameterDescription _CENTER_X = ParameterDescription.createTyped(CENTER_X,
      "The x position of the center of the piechart", 2, ParameterContentType.COORDINATE,
      null, "UNSCALED", null);
  /** The parameter description of the pie chart center y parameter */
  public static final ParameterDescription _CENTER_Y = ParameterDescription.createTyped(CENTER_Y,
      "The y position of the center of the piechart", 2, ParameterContentType.COORDINATE,
      null, "UNSCALED", null);
  /** The parameter description of the pie chart radius parameter */
  public static final ParameterDescription _RADIUS = ParameterDescription.createTyped(RADIUS,
      "The radius of the piechart", 2, ParameterContentType.SIZE, 36.0, "UNSCALED",
      "POINT");
  /** The parameter description of the line width parameter */
  public static final ParameterDescription _LINE_WIDTH = ParameterDescription.createTyped(LINE_WIDTH,
      "The width of the lines of the piechart", 2, ParameterContentType.SIZE,
      0.5, "UNSCALED", "POINT");
  /** The parameter description of the line color parameter */
  public static final ParameterDescription _LINE_COLOR = ParameterDescription.create(LINE_COLOR,
      "The color of the lines of the piechart", 4, ParameterContentType.COLOR,
      Color.BLACK);
  /** The parameter description of the slice colors parameter */
  public static final ParameterDescription _SLICE_COLORS = ParameterDescription.create(SLICE_COLORS,
      "The colors of the piechart slices", 4, ParameterContentType.COLOR,
      null);
  /** The parameter description of the divider line visibility parameter */
  public static final ParameterDescription _DIVIDER_VISIBILITY = ParameterDescription.createBoolean(DIVIDER_VISIBILITY,
      "The visibility of the divider lines (0=invisible,1=visible)", ParameterContentType.VISIBILITY, true);

  /** The parameter description of the visibility of the total amount label parameter */
  public static final ParameterDescription _TOTAL_VISIBILITY = ParameterDescription.createBoolean(TOTAL_VISIBILITY,
      "The visibility of the total amount label (0=invisible,1=visible)",
      ParameterContentType.VISIBILITY, false);
  /** The parameter description of the visibility of the box of the total amount parameter */
  public static final ParameterDescription _TOTAL_BOX_VISIBILITY = ParameterDescription.createBoolean(TOTAL_BOX_VISIBILITY,
      "The visibility of the total amount box (0=invisible,1=visible)",
      ParameterContentType.VISIBILITY, true);
  /** The parameter description of the color of the box of the total amount parameter */
  public static final ParameterDescription _TOTAL_BOX_COLOR = ParameterDescription.create(TOTAL_BOX_COLOR,
      "The color of the total amount box", 4, ParameterContentType.COLOR, Color.WHITE);

  /** The string constants for the pie label text style parameters prefix */
  public static final String PREFIX_LABEL_TEXT_STYLE = "LabelText.";
  /** The string constants for the title text style parameters prefix */
  public static final String PREFIX_TITLE_TEXT_STYLE = "TitleText.";
  /** The string constant for the shadow parameters prefix */
  public static final String PREFIX_SHADOW_PARAMETERS = "Shadow.";
  
  // Members
  
  /** The rendered properties */
  private PieChartProperties properties;

  /* The text style of the labels */
  private TextStyle labelTextStyle = new TextStyle();

  /* The text style of the title */
  private TextStyle titleTextStyle = new TextStyle();
  
  // Methods
  
  /** Constructs a piechart renderer style with default parameters */
  public PieChartStyle() {
    properties = new PieChartProperties();
  }
  
  // Methods of RenderStyle

  /**
   * Gets the style name
   *
   * @return String , the style name: "PieChartStyle".
   */
  public final String getStyleName() {
    return "PieChartStyle";
  }

  /**
   * Adds the parameters in the manager, with the given parameter name prefix
   *
   * @param ioManager   ParameterManager , input, the parameter manager
   * @param ioPrefix    String , input, the prefix to add in front of the name of each parameter
   */
  public final void addParameterDescriptions(ParameterManager ioManager, String ioPrefix) {
    addParameterDescriptions2(ioManager, ioPrefix, true, true, true);
  }

  /**
   * Adds the parameter descriptions in the manager, with the given parameter name prefix
   *
   * @param ioManager         , input, the parameter manager
   * @param ioPrefix          , input, the prefix to add in front of the name of each parameter
   * @param iIncludeDefaults  , input, not used by this style
   * @param iIncludeOwn       , input, if true, include the own parameters of the part, else don't
   * @param iIncludeChildren  , input, if true, include the parameters of the children parts, else don't
   */
  public final void addParameterDescriptions2(ParameterManager ioManager, String ioPrefix,
    boolean iIncludeDefaults, boolean iIncludeOwn, boolean iIncludeChildren) {
    // iIncludeDefaults has no effect. The shadow parameters count as own parameters, not as child
    // parameters.
    if ( iIncludeOwn ) {
      ioManager.add(_VISIBILITY.addPrefix(ioPrefix));
      ioManager.add(_TRANSPARENCY.addPrefix(ioPrefix));
      ioManager.add(_CENTER_X.addPrefix(ioPrefix));
      ioManager.add(_CENTER_Y.addPrefix(ioPrefix));
      ioManager.add(_RADIUS.addPrefix(ioPrefix));
      ioManager.add(_LINE_WIDTH.addPrefix(ioPrefix));
      ioManager.add(_LINE_COLOR.addPrefix(ioPrefix));
      ioManager.add(_SLICE_COLORS.addPrefix(ioPrefix));
      ioManager.add(_TOTAL_VISIBILITY.addPrefix(ioPrefix));
      ioManager.add(_TOTAL_BOX_VISIBILITY.addPrefix(ioPrefix));
      ioManager.add(_TOTAL_BOX_COLOR.addPrefix(ioPrefix));
      ioManager.add(_DIVIDER_VISIBILITY.addPrefix(ioPrefix));
      ShadowParameters.addParameterDescriptions(ioManager, ioPrefix + PREFIX_SHADOW_PARAMETERS);
    }
    if ( iIncludeChildren ) {
      // These prefixes must match those used in prepareForModifierSet, setHighlightModifiers and
      // getChildStyleParameterNamePrefix so that child modifiers are found under the same names.
      labelTextStyle.addParameterDescriptions(ioManager, ioPrefix + PREFIX_LABEL_TEXT_STYLE);
      titleTextStyle.addParameterDescriptions(ioManager, ioPrefix + PREFIX_TITLE_TEXT_STYLE);
    }
  }

  /**
   * Adds the modifiers  with the given parameter name prefix
   *
   * @param ioManager          , input, the parameter manager
   * @param ioNamePrefix       , input, the prefix to add in front of the name of each parameter
   * @param ioModifiers        , input, the modifier list
   * @param iColor             , input, the highlight color
   * @param iSizeFactor        , input, the size factor of the highlighting
   * @param iIncludeVisibility , input, if true, the visibility is included
   */
  public final void setHighlightModifiers(ParameterManager ioManager, String ioNamePrefix,
      ModifierSet ioModifiers, Color iColor, double iSizeFactor, boolean iIncludeVisibility) {
    if ( iIncludeVisibility ) {
      ioModifiers.add(Modifier.createIntModifier(ioManager, ioNamePrefix + VISIBILITY, 1));
    }
    // Highlighting forces full opacity and the highlight color on the lines; the size factor
    // reaches only the text styles.
    ioModifiers.add(Modifier.createDoubleModifier(ioManager, ioNamePrefix + TRANSPARENCY, "ABSOLUTE", null, 1.0));
    ioModifiers.add(Modifier.createColorModifier(ioManager, ioNamePrefix + LINE_COLOR, iColor));
    labelTextStyle.setHighlightModifiers(ioManager, ioNamePrefix + PREFIX_LABEL_TEXT_STYLE, ioModifiers,
                                         iColor, iSizeFactor, iIncludeVisibility);
    titleTextStyle.setHighlightModifiers(ioManager, ioNamePrefix + PREFIX_TITLE_TEXT_STYLE, ioModifiers,
                                         iColor, iSizeFactor, iIncludeVisibility);
  }

  /**
   * Gets the style state for the given render manager
   *
   * @param ioManager         , input, the render manager
   * @return                  , PieChartStyleState , the style state
   */
  private PieChartStyleState getStyleState(RenderManager ioManager) {
    PieChartStyleState result;
    // There is one state per render manager, created on first use and stored under this style. A
    // style shared by several managers therefore keeps separate modifiers in each.
    result = (PieChartStyleState) ioManager.getRenderState(this);
    if ( result == null ) {
      result = new PieChartStyleState();
      ioManager.setRenderState(this, result);
    }
    return result;
  }

  /**
   * Resets the modifiers of this style
   *
   * @param ioManager         , input, the render manager
   */
  public final void resetModifiers(RenderManager ioManager) {
    PieChartStyleState state = getStyleState(ioManager);
    // The own modifiers are cleared together with those of both child styles, so a later
    // prepareForModifierSet starts from defaults.
    state.clearModifiers();
    labelTextStyle.resetModifiers(ioManager);
    titleTextStyle.resetModifiers(ioManager);
  }

  /**
   * Sets up the modifier set parameters used by this style
   *
   * @param ioManager    , input, the render manager
   * @param ioRenderer   , input, the renderer
   * @param ioNamePrefix , input, the prefix for parameter names
   * @param ioModifiers  , input, the modifier list
   */
  public final void prepareForModifierSet(RenderManager ioManager, Renderer ioRenderer,
                                          String ioNamePrefix, ModifierSet ioModifiers) {
    PieChartStyleState state = getStyleState(ioManager);
    state.findModifiers(ioNamePrefix, ioModifiers, ioManager);
    labelTextStyle.prepareForModifierSet(ioManager, ioRenderer, ioNamePrefix + PREFIX_LABEL_TEXT_STYLE, ioModifiers);
    titleTextStyle.prepareForModifierSet(ioManager, ioRenderer, ioNamePrefix + PREFIX_TITLE_TEXT_STYLE, ioModifiers);
  }

  /**
   * Adds the render extent of the style
   *
   * @param ioManager    , input, the render manager
   * @param ioRenderer   , input, the renderer
   * @param ioExtent     , input, the render extent
   */
  public final void addRenderExtent(RenderManager ioManager, Renderer ioRenderer, RenderExtent ioExtent) {
    BasicStyleState basicState = ioRenderer.getBasicStyle().getState(ioManager);
    boolean basicIsVisible = true;
    // The basic style of the renderer is checked first; if it is hidden, this style adds no
    // extent.
    if ( basicState.visibilityModifier == null ) {
      basicIsVisible = (BasicStyle._VISIBILITY.getDefaultInt() != 0);
    }
    else {
      basicIsVisible = !basicState.visibilityModifier.isBooleanFalse();
    }
    if ( !basicIsVisible ) return;

    // Recall style state
    PieChartStyleState state = getStyleState(ioManager);

    // Compute visibility
    boolean styleIsVisible = true;
    if ( state.visibility == null ) {
      styleIsVisible = (_VISIBILITY.getDefaultInt() != 0);
    }
    else {
      // No object is available here, so visibility is decided by isBooleanFalse on the modifier
      // rather than by a per-object value.
      styleIsVisible = !state.visibility.isBooleanFalse();
    }
    if ( !styleIsVisible ) return;

    // Compute render extent
    if ( state.radius == null ) {
      // Only radius and line width, plus the text styles, widen the extent.
      _RADIUS.addRenderExtent(ioExtent);
    } else {
      state.radius.addRenderExtent(ioExtent);
    }
    if ( state.lineWidth == null ) {
      _LINE_WIDTH.addRenderExtent(ioExtent);
    } else {
      state.lineWidth.addRenderExtent(ioExtent);
    }
    labelTextStyle.addRenderExtent(ioManager, ioRenderer, ioExtent);
    titleTextStyle.addRenderExtent(ioManager, ioRenderer, ioExtent);
  }

  /**  Gets the number of child styles. */
  public final int getChildStyleCount() {
    return 2;
  }

  /**
   * Gets the name of the parts in the renderer corresponding to this style, and the names
   * of the parameters of these parts.
   * @param iIndex , input, the index of the child style
   * @return String, the prefix of the parameters of the style
   */
  public final String getChildStyleParameterNamePrefix(int iIndex) {
    // Indices 0 and 1 must stay in step with getChildStyleCount and getChildStyle; any other index
    // throws.
    if ( iIndex == 0 ) return PREFIX_LABEL_TEXT_STYLE;
    else if ( iIndex == 1 ) return PREFIX_TITLE_TEXT_STYLE;
    else throw new IllegalArgumentException("PieChartStyle : The piechart style has no child style index " + iIndex);
  }

  /**
   * Gets a child style.
   * @param iIndex , input, the index of the child style
   * @return RenderStyle, the style
   */
  public final RenderStyle getChildStyle(int iIndex) {
    // Index 0 is the label style and 1 the title style, matching the prefixes in
    // getChildStyleParameterNamePrefix.
    if ( iIndex == 0 ) return labelTextStyle;
    else if ( iIndex == 1 ) return titleTextStyle;
    else throw new IllegalArgumentException("PieChartStyle : The piechart style has no child style index " + iIndex);
  }

  /** Gets the properties of this style */
  public final RenderStyleProperties getProperties() {
    return properties;
  }

  /** Sets the properties of this style */
  public final void setProperties(RenderStyleProperties iProperties) {
    // Properties of another type are ignored, and the current ones are kept.
    if ( !(iProperties instanceof PieChartProperties) ) return;
    properties = (PieChartProperties) iProperties;
  }

  // Non-public methods

  /**
   * Gets the slice names as an array
   *
   * @param iState , input, the style state
   * @return String[] , the slice names
   */
  private static String[] getSliceLabels(PieChartStyleState iState) {
    Modifier modifier = iState.sliceColors;
    if ( modifier == null ) return null;
    int valueRangeCount = modifier.getValueRangeCount();
    String[] result = new String[valueRangeCount];
    for ( int index = 0; index < valueRangeCount; ++index) {
      // A range without a label becomes an empty string below, so callers never see null entries.
      result[index] = modifier.getValueRange(index).getLabel();
    }
    for ( int index = 0; index < valueRangeCount; ++index) {
      if (result[index] == null ) result[index] = "";
    }
    return result;
  }

  /**
   * Gets the slice colors as an array
   *
   * @param iState , input, the style state
   * @return Color[] , the slice colors
   */
  private static Color[] getSliceColors(PieChartStyleState iState) {
    Modifier modifier = iState.sliceColors;
    if ( modifier == null ) return null;
    int valueRangeCount = modifier.getValueRangeCount();
    Color[] result = new Color[valueRangeCount];
    for ( int index = 0; index < valueRangeCount; ++index) {
      // The color of each slice is the minimum parameter value of its range for the slice colors
      // description.
      result[index] = (Color) modifier.getValueRange(index).getMinParameter(_SLICE_COLORS);
    }
    return result;
  }

  /**
   * Gets the user name of the given attribute
   *
   * @param iModel , input, the model
   * @param iAttributeSetName , input, the attribute set name
   * @param iAttributeName , input, the attribute name
   * @return String, the attribute user name
   */
  public static String getUserAttributeName(ModelDefinition iModel, String iAttributeSetName,
    String iAttributeName) {
    // Each missing level, whether model, set or attribute, falls back to the raw attribute name.
    if ( iModel == null ) return iAttributeName;
    AttributeSetDefinition attributeSetDefinition = iModel.findAttributeSet(iAttributeSetName);
    if ( attributeSetDefinition == null ) return iAttributeName;
    AttributeDefinition attributeDefinition = attributeSetDefinition.find(iAttributeName);
    if ( attributeDefinition == null ) return iAttributeName;
    return attributeDefinition.getUserName();
  }

  /**
   * Computes the slice value
   *
   * @param iSlice , input, the slice to compute
   * @param iObject , input, the render object
   * @return double, the value
   */
  private static double computeSliceValue(PieChartSlice iSlice, RenderObject iObject) {
    // Every failure yields 0 with a printed message, so one bad slice does not stop the chart.
    // This covers a missing set, a missing attribute, no rows, an empty row or an exception.
    try {
      // Get the attribute set
      ModelDefinition model = iObject.getModel();
      AttributeSetDefinition attributeSetDefinition = model.findAttributeSet(iSlice.getAttributeSetName());
      if ( attributeSetDefinition == null ) {
        Message.printWarning("PieChartStyle", "Attribute set '" + iSlice.getAttributeSetName() + "' not found");
        return 0;
      }

      // Get the attribute
      AttributeDefinition attributeDefinition = attributeSetDefinition.find(iSlice.getAttributeName());
      if ( attributeDefinition == null ) {
        Message.printWarning("PieChartStyle", "Attribute '" + iSlice.getAttributeName()
          + "' not found in " + attributeSetDefinition);
        return 0;
      }

      // Query the attribute from the attribute set
      AttributeQuery query = AttributeQuery.create(attributeSetDefinition.getName(), attributeDefinition.getName());
      Object[][] rows = query.getAttributes(iObject.getDataSet(), iObject.getModel(), iObject.getObject());

      if ( rows == null || rows.length == 0 ) {
        Message.printWarning("PieChartStyle", "No attribute rows for '" + iSlice.getAttributeSetName() 
          + ":" + iSlice.getAttributeName() + "'");
        return 0;
      }
      // Only the first row and its first column are read; any further rows returned by the query
      // are ignored.
      Object[] values = rows[0];
      if ( values == null || values.length == 0 ) {
        Message.printWarning("PieChartStyle", "Invalid attribute row");
        return 0;
      }
      // Decode the value
      Object value = values[0];
      if ( value == null ) return 0;
      if ( value instanceof Number ) {
        return ((Number) value).doubleValue();
      } else {
        // Non-numeric values are parsed from their text, giving 0 when parsing fails.
        return Numbers.getDouble(value.toString(), 0);
      }
    } catch( Exception ioEx) {
      Message.printError("PieChartStyle", ioEx, "Error while getting attribute value");
      return 0;
    }
  }

  /**
   * Builds the segment data
   *
   * @param iState , input, the style state
   * @param iObject , input, the render object
   * @param iRenderer , input, the renderer
   * @return PieChartSegmentData , the segment data
   * @throws Exception, if an error occurs
   */
  private PieChartSegmentData buildSegmentData(PieChartStyleState iState, RenderObject iObject,
      Renderer iRenderer) throws Exception {
    // Compute the slice colors and labels from the color modifier
    String[] sliceLabels = getSliceLabels(iState);
    Color[] stateColors = getSliceColors(iState);
    double[] attributeValuesDone = computeSliceValues(iState, iObject);
    // The modifier-based arrays are kept only if all three exist and have the same length.
    // Otherwise all three are rebuilt from the configured slices, so the result always holds
    // labels, colors and values of equal length. For example, three color ranges with no attribute
    // query give null values, and the properties slices are used instead.
    if (sliceLabels == null || stateColors == null || attributeValuesDone == null
        || stateColors.length != sliceLabels.length
        || attributeValuesDone.length != sliceLabels.length) {

      // Read the labels from the properties, or read the attribute names
      int sliceCount = properties.getSliceCount();
      attributeValuesDone = new double[sliceCount];
      stateColors = new Color[sliceCount];
      sliceLabels = new String[sliceCount];
      for (int index = 0; index < sliceCount; ++index) {
        PieChartSlice slice = properties.getSlice(index);
        // Here each value is the attribute value itself from the first queried row, not a
        // per-range row count as in computeSliceValues.
        attributeValuesDone[index] = computeSliceValue(slice, iObject);
        stateColors[index] = slice.getColor();
        if (slice.getLabel() != null && Strings.getLength(slice.getLabel()) > 0 ) {
          sliceLabels[index] = slice.getLabel();
        }
        else {
          sliceLabels[index] = getUserAttributeName(iObject.getModel(), slice.getAttributeSetName(), slice.getAttributeName());
        }
        // A null user name is turned into an empty string so the renderer gets no null labels.
        if (sliceLabels[index] == null ) sliceLabels[index] = "";
      }
    }
    // Build segmentData
    PieChartSegmentData result = new PieChartSegmentData();
    result.labels = sliceLabels;
    result.colors = stateColors;
    result.values = attributeValuesDone;
    return result;
  }

  // Public methods of Renderer

  /**
   * Computes the bounds of the style and add it to the bounds.
   *
   * @param iObject   , input, the object
   * @param iRenderer   , input, the renderer
   * @param ioBounds   , in/out, the render object bounds
   * @throws Exception
   */
  public final void addRenderBounds(RenderObject iObject, Renderer iRenderer, RenderBounds ioBounds)
          throws Exception {
    // Without properties nothing is bounded.
    if ( properties == null ) return;

    // Recall style state
    RenderManager renderManager = iObject.getRenderManager();
    PieChartStyleState state = getStyleState(renderManager);

    // Recall view definition
    ViewDefinition viewDefinition = renderManager.getViewDefinition();
    // 3D views show no pie charts, so they add no bounds.
    if ( viewDefinition.is3D() ) return;

    // Compute visibility
    boolean isVisible = true;
    if ( state.visibility == null ) {
      isVisible = (_VISIBILITY.getDefaultInt() != 0);
    }
    else {
      isVisible = (state.visibility.getRenderIntValue(iObject, iRenderer) != 0);
    }
    if ( !isVisible ) return;

    // Compute transparency
    double transparency = 1.0;
    if ( state.transparency == null ) {
      transparency = _TRANSPARENCY.getDefaultDouble();
    }
    else {
      transparency = state.transparency.getRenderDoubleValue(iObject, iRenderer);
    }
    // Transparency is clamped to [0, 1]. A value of 0, which includes any negative input such as
    // -0.3, makes the chart fully transparent, and it adds no bounds.
    if ( transparency < 0.0 ) transparency = 0.0;
    else if ( transparency > 1.0 ) transparency = 1.0;
    if ( transparency == 0.0 ) return;

    // Compute centroid
    double centerX = 0, centerY = 0;
    // The explicit center is used only when both coordinates are set. Otherwise the centroid of
    // the spatial object is used, and an object without one gets no chart.
    if ( state.centerX != null && state.centerY != null ) {
      centerX = state.centerX.getRenderDoubleValue(iObject, iRenderer);
      centerY = state.centerY.getRenderDoubleValue(iObject, iRenderer);
    }
    else {
      if ( iObject.getObject().getSpatialObject() == null ) return;
      Coordinate centroid = iObject.getObject().getSpatialObject().getCentroid();
      if ( centroid == null ) return;
      centerX = centroid.getX();
      centerY = centroid.getY();
    }
    
    // Compute radius
    double radius = 3 * 12;
    if ( state.radius == null ) {
      radius = _RADIUS.getRenderDefaultDouble(renderManager);
    }
    else {
      radius = state.radius.getRenderDoubleValue(iObject, iRenderer);
    }
    // A zero or negative radius draws nothing.
    if ( radius <= 0.0 ) return;

    // The bounds of the center
    RenderBounds centerBounds = RenderBounds.fromXY(centerX, centerY, centerX, centerY);

    // Compute the bounds
    boolean unscaledRadius = state.radius == null ? _RADIUS.isUnscaledDefault() : state.radius.isUnscaled();
    // An unscaled radius is multiplied by the view scale and added as an outer margin around the
    // center point. A scaled radius instead widens the inner bounds directly in the units of the
    // center. Example: radius 36 at view scale 0.5 adds an outer margin of 18 on each side.
    if ( unscaledRadius ) {
      radius *= renderManager.getViewDefinition().getScale();
      centerBounds.addOuter(radius, radius, radius, radius);
    }
    else {
      centerBounds.getInner().addXY(centerX - radius, centerY - radius);
      centerBounds.getInner().addXY(centerX + radius, centerY + radius);
    }
    
    // Compute the slice labels and values
    PieChartSegmentData segmentData = buildSegmentData(state, iObject, iRenderer);
    String[] stateLabels = segmentData.labels;
    double[] attributeValuesDone = segmentData.values;

    boolean showTitle = true;
    if ( state.totalVisibility == null ) {
      showTitle = (_TOTAL_VISIBILITY.getDefaultInt() != 0);
    }
    else {
      showTitle = (state.totalVisibility.getRenderIntValue(iObject, iRenderer) != 0);
    }
    boolean titleBoxVisible = true;
    if ( state.totalBoxVisibility == null ) {
      titleBoxVisible = (_TOTAL_BOX_VISIBILITY.getDefaultInt() != 0);
    }
    else {
      titleBoxVisible = (state.totalBoxVisibility.getRenderIntValue(iObject, iRenderer) != 0);
    }
    Color titleBoxColor = null;
    if ( state.totalBoxColor == null ) {
      titleBoxColor = _TOTAL_BOX_COLOR.getDefaultColor();
    }
    else {
      titleBoxColor = state.totalBoxColor.getRenderColorValue(iObject, iRenderer);
    }
    titleBoxColor = renderManager.filterColor(titleBoxColor);

    // Add the bounds of the pie chart and its labels
    PieChartRender.addPieChartBounds(
            centerBounds, centerX, centerY, radius, unscaledRadius, attributeValuesDone, stateLabels,
            properties.isShowAttributeName(), properties.isShowPercentage(),
            properties.isShowAttributeValue(), showTitle, titleBoxVisible,
            labelTextStyle, titleTextStyle, iObject, iRenderer);

    // Add the center bounds to the result
    ioBounds.add2D(centerBounds);
  }

  /**
   * Renders the style.
   *
   * @param iObject   , input, the object
   * @param iRenderer   , input, the renderer
   * @param iRepresentingPoint   , input, any point that is part of the spatial object
   * @param iGraphics   , input, the graphics
   * @throws Exception
   */
  public final void render(RenderObject iObject, Renderer iRenderer, 
    Coordinate iRepresentingPoint, ViewGraphics iGraphics) throws Exception {
    if ( properties == null ) return;

    // Recall style state
    RenderManager renderManager = iObject.getRenderManager();
    PieChartStyleState state = getStyleState(renderManager);

    // Recall view definition
    ViewDefinition viewDefinition = renderManager.getViewDefinition();
    // 3D views show no pie charts.
    if ( viewDefinition.is3D() ) return;

    // Compute visibility
    boolean isVisible = true;
    if ( state.visibility == null ) {
      isVisible = (_VISIBILITY.getDefaultInt() != 0);
    }
    else {
      isVisible = (state.visibility.getRenderIntValue(iObject, iRenderer) != 0);
    }
    if ( !isVisible ) return;

    // Compute transparency
    double transparency = 1.0;
    if ( state.transparency == null ) {
      transparency = _TRANSPARENCY.getDefaultDouble();
    }
    else {
      transparency = state.transparency.getRenderDoubleValue(iObject, iRenderer);
    }
    // Same clamp as in addRenderBounds; a fully transparent chart is not drawn at all.
    if ( transparency < 0.0 ) transparency = 0.0;
    else if ( transparency > 1.0 ) transparency = 1.0;
    if ( transparency == 0.0 ) return;

    // Compute centroid
    double centerX = 0, centerY = 0;
    // Same center rule as in addRenderBounds: both coordinates, or else the centroid.
    if ( state.centerX != null && state.centerY != null ) {
      centerX = state.centerX.getRenderDoubleValue(iObject, iRenderer);
      centerY = state.centerY.getRenderDoubleValue(iObject, iRenderer);
    }
    else {
      if ( iObject.getObject().getSpatialObject() == null ) return;
      Coordinate centroid = iObject.getObject().getSpatialObject().getCentroid();
      if ( centroid == null ) return;
      centerX = centroid.getX();
      centerY = centroid.getY();
    }
    
    // Compute radius
    double radius = 3 * 12;
    if ( state.radius == null ) {
      radius = _RADIUS.getRenderDefaultDouble(renderManager);
    }
    else {
      radius = state.radius.getRenderDoubleValue(iObject, iRenderer);
    }
    if ( radius <= 0.0 ) return;
    
    // Check if the piechart is very small
    if ( radius < 4 * viewDefinition.getWorkSet().getRenderToSystemScale()) {
      Color lineColor = null;
      if ( state.lineColor == null ) {
        lineColor = _LINE_COLOR.getDefaultColor();
      }
      else {
        lineColor = state.lineColor.getRenderColorValue(iObject, iRenderer);
      }
      lineColor = renderManager.filterColor(lineColor);
      // The center is mapped from system to device coordinates and truncated to whole pixels.
      iGraphics.drawPixel(iObject,
              (int) Transforms.transformX(viewDefinition.getWorkSet().getSystemToDeviceTransform(), centerX, centerY),
              (int) Transforms.transformY(viewDefinition.getWorkSet().getSystemToDeviceTransform(), centerX, centerY),
              0.0, lineColor.getRGB());
      return;
    }

    // Compute line color
    Color lineColor = null;
    if ( state.lineColor == null ) {
      lineColor = _LINE_COLOR.getDefaultColor();
    }
    else {
      lineColor = state.lineColor.getRenderColorValue(iObject, iRenderer);
    }
    lineColor = renderManager.filterColor(lineColor);

    // Compute line width
    double lineWidth = 3 * 12;
    if ( state.lineWidth == null ) {
      lineWidth = _LINE_WIDTH.getRenderDefaultDouble(renderManager);
    }
    else {
      lineWidth = state.lineWidth.getRenderDoubleValue(iObject, iRenderer);
    }

    // Compute the slice labels, colors and values
    PieChartSegmentData segmentData = buildSegmentData(state, iObject, iRenderer);
    String[] stateLabels = segmentData.labels;
    Color[] stateColors = segmentData.colors;
    double[] attributeValuesDone = segmentData.values;

    boolean showTitle = true;
    if ( state.totalVisibility == null ) {
      showTitle = (_TOTAL_VISIBILITY.getDefaultInt() != 0);
    }
    else {
      showTitle = (state.totalVisibility.getRenderIntValue(iObject, iRenderer) != 0);
    }
    boolean titleBoxVisible = true;
    if ( state.totalBoxVisibility == null ) {
      titleBoxVisible = (_TOTAL_BOX_VISIBILITY.getDefaultInt() != 0);
    }
    else {
      titleBoxVisible = (state.totalBoxVisibility.getRenderIntValue(iObject, iRenderer) != 0);
    }
    Color titleBoxColor = null;
    if ( state.totalBoxColor == null ) {
      titleBoxColor = _TOTAL_BOX_COLOR.getDefaultColor();
    }
    else {
      titleBoxColor = state.totalBoxColor.getRenderColorValue(iObject, iRenderer);
    }
    titleBoxColor = renderManager.filterColor(titleBoxColor);

    // Render the shadow
    int shadowVisibility = ShadowParameters._VISIBILITY.getDefaultInt();
    // Each shadow setting keeps its ShadowParameters default unless a modifier is set for it.
    if ( state.shadow.visibility != null ) {
      shadowVisibility = state.shadow.visibility.getRenderIntValue(iObject, iRenderer);
    }
    if ( shadowVisibility != 0 ) {
      double shadowDirection = ShadowParameters._DIRECTION.getDefaultDouble();
      if ( state.shadow.direction != null ) {
        shadowDirection = state.shadow.direction.getRenderDoubleValue(iObject, iRenderer);
      }
      double shadowDistance = ShadowParameters._DISTANCE.getRenderDefaultDouble(renderManager);
      if ( state.shadow.distance != null ) {
        shadowDistance = state.shadow.distance.getRenderDoubleValue(iObject, iRenderer);
      }
      // Compute the shadow x/y
      double shadowDx = shadowDistance * Math.cos(shadowDirection);
      double shadowDy = shadowDistance * Math.sin(shadowDirection);
      Color shadowColor = ShadowParameters._COLOR.getDefaultColor();
      if ( state.shadow.color != null ) {
        shadowColor = state.shadow.color.getRenderColorValue(iObject, iRenderer);
      }
      int blurRadius = ShadowParameters._BLUR_ITERATIONS.getDefaultInt();
      if ( state.shadow.blurIterations != null ) {
        blurRadius = state.shadow.blurIterations.getRenderIntValue(iObject, iRenderer);
      }
      double shadowTransparency = ShadowParameters._TRANSPARENCY.getDefaultDouble();
      if ( state.shadow.transparency != null ) {
        shadowTransparency = state.shadow.transparency.getRenderDoubleValue(iObject, iRenderer);
      }
      // Shadow transparency is clamped to [0, 1] like the chart transparency, but a value of 0
      // does not skip the shadow pass.
      if ( shadowTransparency < 0.0 ) shadowTransparency = 0.0;
      else if ( shadowTransparency > 1.0 ) shadowTransparency = 1.0;
      HashMap blurOptions = ShadowParameters.getShadowParameters(iObject, iRenderer, state.shadow);

      // Shadow version
      Composite savedComposite = iRenderer.getBasicStyle().setComposite(iObject, iRenderer, iGraphics, shadowTransparency);
      PieChartRenderParameters parameters = new PieChartRenderParameters();
      parameters.centerX = centerX + shadowDx;
      parameters.centerY = centerY + shadowDy;
      parameters.radius = radius;
      parameters.lineWidth = lineWidth;
      parameters.lineColor = lineColor;
      parameters.values = attributeValuesDone;
      parameters.sliceColors = stateColors;
      parameters.sliceLabels = stateLabels;
      parameters.showLabels = properties.isShowAttributeName();
      parameters.showPercentages = properties.isShowPercentage();
      parameters.showValues = properties.isShowAttributeValue();
      parameters.showTitle = showTitle;
      parameters.titleBoxVisible = titleBoxVisible;
      parameters.titleBoxColor = titleBoxColor;
      // The shadow copy is always blurred and never shows divider lines, whatever the divider
      // visibility says.
      parameters.showConnectorLines = false;
      parameters.labelStyle = labelTextStyle;
      parameters.titleStyle = titleTextStyle;
      parameters.blurred = true;
      parameters.blurColor = shadowColor;
      parameters.blurRadius = blurRadius;
      parameters.blurOptions = blurOptions;

      // Render the shadow pie chart
      PieChartRender.renderPieChart(iGraphics, iRenderer, iObject, viewDefinition, parameters);
      
      // Restore the composite
      if ( savedComposite != null ) {
        iGraphics.setComposite(savedComposite);
      }
    }

    // Non - shadow version
    // Compute divider visibility
    boolean showConnectorLines = true;
    // Divider lines apply only to the main pass.
    if ( state.dividerVisibility == null ) {
      showConnectorLines = (_DIVIDER_VISIBILITY.getDefaultInt() != 0);
    }
    else {
      showConnectorLines = (state.dividerVisibility.getRenderIntValue(iObject, iRenderer) != 0);
    }

    // Apply the transparency
    Composite savedComposite = iRenderer.getBasicStyle().setComposite(iObject, iRenderer, iGraphics, transparency);
    PieChartRenderParameters parameters = new PieChartRenderParameters();
    parameters.centerX = centerX;
    parameters.centerY = centerY;
    parameters.radius = radius;
    parameters.lineWidth = lineWidth;
    parameters.lineColor = lineColor;
    parameters.values = attributeValuesDone;
    parameters.sliceColors = stateColors;
    parameters.sliceLabels = stateLabels;
    parameters.showLabels = properties.isShowAttributeName();
    parameters.showPercentages = properties.isShowPercentage();
    parameters.showValues = properties.isShowAttributeValue();
    parameters.showTitle = showTitle;
    parameters.titleBoxVisible = titleBoxVisible;
    parameters.titleBoxColor = titleBoxColor;
    parameters.showConnectorLines = showConnectorLines;
    parameters.labelStyle = labelTextStyle;
    parameters.titleStyle = titleTextStyle;
    parameters.blurred = false;
    parameters.blurColor = null;
    parameters.blurRadius = 0;
    parameters.blurOptions = null;

    // Render the pie chart
    PieChartRender.renderPieChart(iGraphics, iRenderer, iObject, viewDefinition, parameters);
    
    // Restore the composite
    if ( savedComposite != null ) {
      iGraphics.setComposite(savedComposite);
    }
  }

  /**
   * Indicates if the style has overlap with a given area or box.
   *
   * @param iObject   , input, the object
   * @param iRenderer   , input, the renderer
   * @param iRepresentingPoint   , input, any point that is part of the spatial object
   * @param iAreaPath          , input, the overlap area, if not null. May have multiple shells
   * @param iBounds            , input, the overlap area bounds, if iAreaPath is null.
   * @return                   , boolean , true if there is overlap, else false
   * @throws Exception
   */
  public final boolean hasRenderOverlap(RenderObject iObject, Renderer iRenderer, 
    Coordinate iRepresentingPoint, SPath iAreaPath, SpatialBounds iBounds) throws Exception {
    if ( properties == null ) return false;

    // Recall style state
    RenderManager renderManager = iObject.getRenderManager();
    PieChartStyleState state = getStyleState(renderManager);

    // Recall view definition
    ViewDefinition viewDefinition = renderManager.getViewDefinition();
    // Nothing is drawn in 3D views, so nothing can be hit.
    if ( viewDefinition.is3D() ) return false;

    // Recall the inverse scale of the view
    double systemToUserScale = viewDefinition.getInverseScale();

    // Get the bounds of the render object
    RenderBounds renderBounds = iObject.getRenderBounds();

    // Check bounds
    if ( renderBounds != null ) {
      // iBounds is read here and again below even when iAreaPath is given, so callers must always
      // pass it. The cached render bounds reject distant objects before any modifier is evaluated.
      if ( !renderBounds.hasOverlap(systemToUserScale, iBounds.getMin2D(), iBounds.getMax2D()) ) return false;
    }

    // Compute visibility
    boolean isVisible = true;
    if ( state.visibility == null ) {
      isVisible = (_VISIBILITY.getDefaultInt() != 0);
    }
    else {
      isVisible = (state.visibility.getRenderIntValue(iObject, iRenderer) != 0);
    }
    if ( !isVisible ) return false;

    // Compute transparency
    double transparency = 1.0;
    if ( state.transparency == null ) {
      transparency = _TRANSPARENCY.getDefaultDouble();
    }
    else {
      transparency = state.transparency.getRenderDoubleValue(iObject, iRenderer);
    }
    // A fully transparent chart cannot be hit.
    if ( transparency < 0.0 ) transparency = 0.0;
    else if ( transparency > 1.0 ) transparency = 1.0;
    if ( transparency == 0.0 ) return false;

    // Compute centroid
    double centerX = 0, centerY = 0;
    if ( state.centerX != null && state.centerY != null ) {
      centerX = state.centerX.getRenderDoubleValue(iObject, iRenderer);
      centerY = state.centerY.getRenderDoubleValue(iObject, iRenderer);
    }
    else {
      if ( iObject.getObject().getSpatialObject() == null ) return false;
      Coordinate centroid = iObject.getObject().getSpatialObject().getCentroid();
      if ( centroid == null ) return false;
      centerX = centroid.getX();
      centerY = centroid.getY();
    }

    // Compute radius
    double radius = 3 * 12;
    if ( state.radius == null ) {
      radius = _RADIUS.getRenderDefaultDouble(renderManager);
    }
    else {
      radius = state.radius.getRenderDoubleValue(iObject, iRenderer);
    }
    if ( radius <= 0.0 ) return false;

    // Box around the circle for a cheap rejection before the arc path is built.
    SpatialBounds circleBox = SpatialBounds.fromXY(centerX - radius, centerY - radius, 
            centerX + radius, centerY + radius);
    
    if (iBounds.hasOverlap2D(circleBox) == false) {
      return false;
    }
    
    // The circle path starts at (centerX, centerY - radius) and arcs via the opposite point
    // (centerX, centerY + radius) back to its start, closing on the full circle.
    SPath circlePath = new SPath(CoordinateModel.CM_2D);
    circlePath.moveTo(new Coord2dDouble(centerX,centerY-radius));
    circlePath.arcTo(new Coord2dDouble(centerX,centerY+radius), 
            new Coord2dDouble(centerX,centerY-radius));
    
    // With an area path, the exact circle is intersected with it; iBounds served only for the
    // rejections above.
    if (iAreaPath != null) {
      if (Areas.overlap(circlePath, iAreaPath) != null) {
        return true;
      }
    }
    else {
      // A query box that holds the whole circle box overlaps it without any path test.
      if (iBounds.containsBox2D(circleBox)) {
        return true;
      }
      // Otherwise the circle path is tested against the query box itself.
      OBounds2D circleOBox = OBounds2D.fromBounds(iBounds);
      if (Areas.overlap(circlePath, circleOBox, true)) {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Creates a legend display for the style
   *
   * @param iModel    , input, the model
   * @param iModifiers   , input, the modifier list
   * @return   , LegendDisplay, the legend display. May be null.
   */
  public final LegendDisplay createLegendDisplay(ModelDefinition iModel, ModifierSet iModifiers) {
    // Create a pie chart renderer to get the parameter descriptions
    LegendDisplay result = new LegendDisplay();
    // A fresh renderer supplies the descriptions under the "PieChart." prefix that legend
    // modifiers are named with.
    ParameterManager parameterManager = new PieChartRenderer().getParameterManager();
    ParameterDescription visibilityDescription = parameterManager.get("PieChart.Visibility");
    ParameterDescription lineColorDescription = parameterManager.get("PieChart.LineColor");
    
    // Creates a pie chart style state, and read the parameters from the search modifier list
    PieChartStyleState state = new PieChartStyleState();
    // No render manager exists when building a legend, so the state is filled with a null manager.
    state.findModifiers("PieChart.", iModifiers, null);
    
    // Read the piechart visibility
    int piechartVisibility = _VISIBILITY.getDefaultInt();
    Modifier visibilityModifier = iModifiers.find(visibilityDescription.getName(), null);
    if ( visibilityModifier != null ) {
      // The default value of the visibility modifier must be an Integer. A visibility of 0 means
      // no legend.
      piechartVisibility = (Integer) visibilityModifier.getDefaultPValue(visibilityDescription);
    }
    if ( piechartVisibility == 0 ) return null;
    
    // Read the pie border color
    Color borderColor = _LINE_COLOR.getDefaultColor();
    Modifier lineColorModifier = iModifiers.find(lineColorDescription.getName(), null);
    if ( lineColorModifier != null ) {
      // The default value of the line color modifier must be a Color; it becomes the outline of
      // every legend slice.
      borderColor = (Color) lineColorModifier.getDefaultPValue(lineColorDescription);
    }
    
    // Creates item types: area for slices, slice for pie slices
    String itemType = "area,slice";
    String[] stateLabels = null;
    Color[] stateColors = null;

    // Compute the slices labels / colors
    stateLabels = getSliceLabels(state);
    stateColors = getSliceColors(state);

    // Compute labels and colors from properties
    int count = properties == null ? 0 : properties.getSliceCount();
    // Configured slices replace the modifier's ranges whenever at least one is configured.
    if (count > 0) {
    // Get the slice labels
      stateLabels = new String[count];
      stateColors = new Color[count];
      for (int index=0; index < count; ++index) {
        PieChartSlice slice = properties.getSlice(index);
        String label = slice.getLabel();
        if (label == null || Strings.getLength(label) == 0) {
          label = getUserAttributeName(iModel, slice.getAttributeSetName(), slice.getAttributeName());
        }
        stateLabels[index] = label;
        stateColors[index] = slice.getColor();
      }
    }

    // No slices give no legend rather than an empty one.
    if (stateLabels == null || stateColors == null || stateLabels.length == 0 ) {
      return null;
    }
    for ( int sliceIndex = 0; sliceIndex < stateLabels.length; ++sliceIndex) {
      ParameterValueList sliceParameterValues = new ParameterValueList();
      sliceParameterValues.add(new ParameterValue("Outline.Color", Colors.toString(borderColor)));
      // Fixed outline width of 1/12, written out in full as "0.08333333333333333".
      sliceParameterValues.add(new ParameterValue("Outline.Width", "" + (1.0 / 12)));
      sliceParameterValues.add(new ParameterValue("Fill.Visibility", "true"));
      sliceParameterValues.add(new ParameterValue("Fill.Color", Colors.toString(stateColors[sliceIndex])));
      result.add(new LegendDisplayItem(itemType, stateLabels[sliceIndex], sliceParameterValues, null));
    }
    return result;
  }

  /**
   * Computes the array of slice values
   *
   * @param iState        , input, the style state
   * @param iObject       , input, the object
   * @return              , double[], the array of slice values
   * @throws Exception    , if the slice values array cannot be computed
   */
  private static double[] computeSliceValues(PieChartStyleState iState, RenderObject iObject)
          throws Exception {
    // Slice values here are row counts, not attribute sums. Each queried row adds one to the first
    // value range that contains it, and a row that fits no range is not counted. This returns null
    // when there is no slice color modifier, no attribute query, no attribute definitions or no
    // rows, and buildSegmentData then falls back to the configured slices.
    Modifier colorModifier = iState.sliceColors;
    if ( colorModifier == null ) return null;
    AttributeQuery query = colorModifier.getAttributeQuery();
    if ( query == null ) return null;
    ModelDefinition modelDefinition = iObject.getModel();
    AttributeDefinition[] attributeDefinitions = query.getAttributeDefinitions(modelDefinition);
    if ( attributeDefinitions == null ) return null;
    Object[][] attributeRows = query.getAttributes(iObject.getDataSet(), iObject.getModel(), iObject.getObject());
    if ( attributeRows == null ) return null;
    int modifierValueRangeCount = colorModifier.getValueRangeCount();
    // One entry per value range, so this array lines up with getSliceLabels and getSliceColors,
    // which size their arrays the same way.
    double[] attributeValues = new double[modifierValueRangeCount];
    RenderManager renderManager = iObject.getRenderManager();
    // Count the rows falling in each value range
    for ( int rowIndex = 0; rowIndex < attributeRows.length; ++rowIndex) {
      Object[] attributeRow = attributeRows[rowIndex];
      for ( int valueRangeIndex = 0; valueRangeIndex < modifierValueRangeCount; ++valueRangeIndex) {
        ValueRange valueRange = colorModifier.getValueRange(valueRangeIndex);
        // The range's attribute index selects both the definition and the cell of the row, so it
        // must be within both arrays.
        int attributeIndex = valueRange.getAttributeIndex();
        if ( valueRange.contains(renderManager, colorModifier,
                attributeDefinitions[attributeIndex], attributeRow[attributeIndex]) ) {
          ++attributeValues[valueRangeIndex];
          // Stop at the first matching range so a row is counted once even when several ranges
          // contain it. The range with the lower index gets the count.
          break;
        }
      }
    }
    return attributeValues;
  }
}
