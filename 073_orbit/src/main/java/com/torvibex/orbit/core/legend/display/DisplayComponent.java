package com.torvibex.orbit.core.legend.display;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/** A legend display component. */
final public class DisplayComponent {

  // ==========================================================================
  //
  private ModelDefinition modelDefinition;
  private Legend legend;
  private LegendSetup legendSetup;
  private double[] margins;
  private double iconSizeFactor;
  private Font font;

  /** Constructor.
   */
  public DisplayComponent( ModelDefinition modelDefinition, Legend legend,
      LegendSetup legendSetup ) {

    if ( modelDefinition == null ) {
      throw new IllegalArgumentException(
          "DisplayComponent : The model definition is null" );
    }
    if ( legend == null ) {
      throw new IllegalArgumentException( "DisplayComponent : The legend is null" );
    }
    if ( legendSetup == null ) {
      throw new IllegalArgumentException(
          "DisplayComponent : The legend setup is null" );
    }

    this.modelDefinition = modelDefinition;
    this.legend = legend;
    this.legendSetup = legendSetup;
    iconSizeFactor = 1.;
    font = new Font( "SansSerif" , Font.PLAIN , 10 );
    // The order is top, left, bottom, right; getSize and render read indexes 0 to 3.
    margins = new double[] { 2. , 4. , 2. , 4. };

  }

  /** Returns the model definition.
   */
  final public ModelDefinition getModelDefinition() {

    return modelDefinition;

  }

  /** Returns the legend setup.
   */
  final public LegendSetup getLegendSetup() {

    return legendSetup;

  }

  /** Gets the margins. Top, left, bottom, right.
   */
  final public double[] getMargins() {

    // Returns the array itself, so changes made by the caller affect later sizing and rendering.
    return margins;

  }

  /** Sets the margins. Top, left, bottom, right.
   */
  final public void setMargins( double[] margins ) {

    // The array must hold at least four values, or getSize and render fail.
    this.margins = margins;

  }

  /** Gets the icon size factor.
   * <UL>
   * <PRE>    1. : 18 pixels x 12 pixels (default )
   * </PRE>
   * </UL>
   */
  final public double getIconSizeFactor() {

    return iconSizeFactor;

  }

  /** Sets the icon size factor.
   * @param iconSizeFactor Size factor set on it.
   */
  final public void setIconSizeFactor( double iconSizeFactor ) {

    this.iconSizeFactor = iconSizeFactor;

  }

  /** Gets the font for labels.
   */
  final public Font getFont() {

    return font;

  }

  /** Sets the font for labels.
   * @param font Label font.
   */
  final public void setFont( Font font ) {

    this.font = font;

  }

  // ==========================================================================
  //
  // DisplayComponent private methods
  //

  /** Creates the items and returns them.
   */
  private DisplayComponentItem[] createItems() {
    ArrayList c = new ArrayList();
    if ( legend.getShowModelNames() ) {
      // When shown, the model-name row is always first.
      c.add( new DisplayComponentItem( this , 0 ) );
    }
    LegendDisplay legendDisplay = legendSetup.getLegendDisplay();
    if ( legendDisplay != null ) {
      for ( int i = 0; i < legendDisplay.size(); i++ ) {
        c.add( new DisplayComponentItem( this , legendDisplay.get( i ) ) );
      }
    }
    // Items are rebuilt on every call, so getSize and render both reflect the current legend
    // display.
    return (DisplayComponentItem[]) c.toArray( new DisplayComponentItem[ 0 ] );
  }

  // ==========================================================================
  //
  // DisplayComponent final public methods
  //

  /** Gets the component size
   */
  final public double[] getSize() {

    double px, py;

    px = 0.;
    py = 0.;

    // Rendering context with fractional metrics
    FontRenderContext frc1 = new FontRenderContext( null, false, true );

    // Take all items into account
    DisplayComponentItem[] items = createItems();
    for ( int i = 0; i < items.length; i++ ) {
      if ( i > 0 ) {
        // Rows are separated by 2 units, with no gap before the first row.
        py += 2.;
      }
      double[] mc = items[ i ].measure( font , frc1 );
      // Example: item widths 30 and 50 with heights 12 and 10 give px 52 and py 12+2+10 = 24. The
      // default margins then make this 60 by 28.
      px = Math.max( px , mc[ 0 ] + 2. );
      py += mc[ 1 ];
    }

    // Apply component margins ( left and right )
    px += margins[ 1 ] + margins[ 3 ];
    // Apply component margins ( top and bottom )
    py += margins[ 0 ] + margins[ 2 ];

    return new double[] { px , py };

  }

  /** Renders the display component.
   * @param vg The view graphics.
   * @param orig Upper left corner before rendering, upper left corner after
   *        rendering.
   * @param textColor Text color.
   */
  final public void render( ViewGraphics vg , Point2D orig , Color textColor ) {

    double px , py;

    px = orig.getX();
    py = orig.getY();

    // Apply component margins ( top and left )
    px += margins[ 1 ];
    py += margins[ 0 ];

    // Rendering context with fractional metrics
    FontRenderContext frc1 = new FontRenderContext( null, false, true );

    // Take all items into account

    DisplayComponentItem[] items = createItems();
    for ( int i = 0; i < items.length; i++ ) {
      if ( i > 0 ) {
        py += 2.;
      }
      double[] mc = items[ i ].measure( font , frc1 );
      items[ i ].paint( vg , px , py , mc[ 1 ] , font , frc1 , textColor );
      py += mc[ 1 ];
    }

    // Apply component margins ( bottom )
    py += margins[ 2 ];

    // Only y moves, ending below the bottom margin, so the next component starts underneath this
    // one. The height advanced equals getSize's height.
    orig.setLocation( orig.getX() , py );
  }

  // ==========================================================================
  //
  // DisplayComponent final public static methods
  //

  /** Gets the total size for the given list of components.
   */
  final public static double[] getSize( DisplayComponent[] c ) {

    // Globals
    double px, py;

    px = 0.;
    py = 0.;

    // Adds the components
    for ( int i = 0; i < c.length; i++ ) {
      double[] sc = c[ i ].getSize();
      // Components stack vertically with no gap between them; the width is the widest component.
      px = Math.max( px , sc[ 0 ] ); // x
      py += sc[ 1 ]; // y
    }

    return new double[] { px , py };

  }

  /** Creates the DisplayComponents
   * @param legend Input Legend
   * @param dataList Model definitions from the viewer (opened datasets)
   */
  final public static DisplayComponent[] create( Legend legend , ModelDefinition[] dataList ) {
    ArrayList c = new ArrayList();

    for ( int i = 0; i < legend.size(); i++ ) {
      LegendSetup ls = legend.get( i );
      ModelDefinition md = ModelDefinition.find( dataList, ls.getModelId() );

      // Setups whose model id matches no open dataset are skipped, so the result may be shorter
      // than the legend.
      if ( md != null ) {
        c.add( new DisplayComponent( md , legend , ls ) );
      }
    }

    return (DisplayComponent[]) c.toArray( new DisplayComponent[ 0 ] );
  }

  // ==========================================================================

}
