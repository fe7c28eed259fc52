package com.torvibex.orbit.core.legend.display;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

/** A legend display component item. */
final public class DisplayComponentItem {

  // ==========================================================================
  //
  private DisplayComponent component;
  /**
   * Any other value gives an item with no icon and no text, measured as 0 by 0.
   */
  private int kind; // 0=ModelName , 1=LegendDisplayItem
  private LegendDisplayItem displayItem;

  /** Constructor for items.
   */
  public DisplayComponentItem( DisplayComponent component ,
      LegendDisplayItem displayItem ) {
    this.component = component;
    this.kind = 1;
    this.displayItem = displayItem;
  }

  /** Constructor for model names.
   * @param kind Kind of component.
   */
  public DisplayComponentItem( DisplayComponent component , int kind ) {
    this.component = component;
    // Used for model-name rows; displayItem stays null.
    this.kind = kind;
  }


  /** Checks if the item has an icon area.
   * @return Result.
   */
  private boolean hasIcon() {
    if ( kind == 1 ) {
      return true;
    } else if ( kind == 0 ) {
      return false;
    }
    return false;
  }

  /** Checks if the item has a text area.
   *@return Result.
   */
  private boolean hasText() {
    if ( kind == 1 ) {
      if ( displayItem.getLabel() != null ) {
        return true;
      } else {
        return false;
      }
    } else if ( kind == 0 ) {
      return true;
    }
    return false;
  }


  /** Resolve the text associated to the item.
   * @return Text associated to the item.
   */
  private String resolveText() {
    if ( kind == 1 ) {
      return displayItem.getLabel();
    } else if ( kind == 0 ) {
      ModelDefinition md = component.getModelDefinition();
      return md.getUserName();
    }
    return null;
  }


  /** Gets the item size for rendering.
   * @param font Font used for writing.
   * @param frc Context for rendering.
   * @return Tuple x,y.
   */
  final double[] measure( Font font , FontRenderContext frc ) {
    double px , py;

    px = 0.;
    py = 0.;

    boolean spaceAtStart;

    // Consider the icon
    if ( spaceAtStart = hasIcon() ) {
      double size_factor = component.getIconSizeFactor();
      // The icon is 18 by 12 scaled by the factor; for example, a factor of 1.5 gives 27 by 18.
      px += size_factor * 18.;
      py = Math.max( py , size_factor * 12. );
    }

    // Consider the text
    if ( hasText() ) {
      // The 4-unit gap is only added when an icon precedes the text.
      if ( spaceAtStart )
        px += 4.;

      String str;
      if ( ( str = resolveText() ) != null && str.length() > 0 ) {
        TextLayout tl = new TextLayout( str , font , frc );
        // Bounds
        Rectangle2D r = tl.getBounds();
        px += r.getWidth();
        // The row height is the larger of the icon height and the text bounds height.
        py = Math.max( py , r.getHeight() );
      }
    }

    return new double[] { px , py };
  }

  /** Renders the display component item.
   * @param vg The view graphics.
   * @param x Left.
   * @param y Top.
   * @param item_height Height of the graphical item.
   * @param font Font used for writing.
   * @param frc Context for rendering.
   * @param text_color Text color.
   */
  final void paint( ViewGraphics vg , double x , double y , double item_height , Font font ,
      FontRenderContext frc , Color text_color ) {
    // Icon present ?
    boolean spaceAtStart;
    if ( spaceAtStart = hasIcon() ) {
      double size_factor = component.getIconSizeFactor();

      // Draw a custom object
      double isx = size_factor * 18., isy = size_factor * 12.;
      // Centers the icon vertically in the row; for example, a row height of 14 and an icon height
      // of 12 give an offset of 1.
      double dx = 0.5 * ( item_height - isy );

      // The position and size are floored to whole pixels, but x below advances by the unfloored
      // width.
      double full_x = Math.floor( x ) ,
             full_y = Math.floor( y + dx ) ,
             full_w = Math.floor( isx ) ,
             full_h = Math.floor( isy );

      DisplayIconRenderer.render( displayItem , component.getModelDefinition() ,  vg , full_x , full_y , full_w , full_h );

      x += isx;
    }

    // Add a space between icon and text ?
    if ( hasText() ) {
      if ( spaceAtStart ) {
        x += 4.;
      }

      // Get the string
      String str;
      if ( ( str = resolveText() ) != null && str.length() > 0 ) {
        TextLayout tl = new TextLayout( str , font , frc );
        // Bounds
        Rectangle2D r = tl.getBounds();
        double sw = r.getWidth();
        double sh = r.getHeight();

        // Centers the text vertically in the row, like the icon.
        double dy = 0.5 * ( item_height - sh );

        // Write text
        vg.setColor( text_color );

        float x_float = (float) x;
        // The layout bounds are relative to the baseline, so subtracting r.getY() turns the top of
        // the text into its baseline. For example, a top of 10, dy of 2 and r.getY() of -7 give a
        // baseline of 19.
        float y_float  = (float) ( y + dy - r.getY() );
        vg.drawText(
            null,
            x_float ,
            y_float ,
            0. ,
            tl
        );
      }
    }
  }
}
