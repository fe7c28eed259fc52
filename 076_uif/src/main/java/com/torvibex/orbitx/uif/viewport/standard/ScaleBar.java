package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.coordinate.system.Axis;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Unit;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget;
import com.torvibex.orbitx.uif.viewport.widget.WidgetContainer;
import com.torvibex.orbitx.uif.viewport.widget.WidgetPlacement;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;

/**
 * A scale bar.
 */
public class ScaleBar extends JComponent implements I_ViewportOverlay,
                                                   ViewportListener,
                                                   I_ViewportWidget {
  /**
   * True if enabled.
   */
  private boolean visible = true;
  /**
   * The default unit abbreviation.
   */
  private String defaultUnitAbbreviation;
  /**
   * The viewport.
   */
  private I_ViewportComponent viewportComponent;
  /**
   * The ScaleBarSize calculated when rendering the viewport.
   */
  private ScaleBarSize scaleBarSize;

  /**
   * Creates a new ScaleBar.
   */
  public ScaleBar() {
  }

  /**
   * Creates a new ScaleBar.
   * @param viewportComponent
   *    The viewport's component.
   */
  public ScaleBar(final I_ViewportComponent viewportComponent) {
    this.viewportComponent = viewportComponent;
  }

  /**
   * Sets whether this scale bar is rendered.
   * @param visible
   *    True to render the scale bar.
   */
  @Override
  public void setEnabled(final boolean visible) {
    // This only toggles drawing, since renderScalebar returns early when the flag is false. The
    // JComponent enabled state is left unchanged.
    this.visible = visible;
  }

  /**
   * Sets the widget container.
   * @param container
   *    The widget container.
   */
  @Override
  public void setContainer(WidgetContainer container) {
    this.viewportComponent = container.getViewportComponent();
    if (this.viewportComponent != null) {
      this.viewportComponent.getViewport().removeListener(this);
    }
    this.viewportComponent.getViewport().addListener(this);
    revalidate();
    repaint();
  }

  /**
   * Returns the component for this widget.
   * @return
   *    The widget's component.
   */
  @Override
  public JComponent getComponent() {
    return this;
  }

  /**
   * Returns the default widget placement.
   * @return
   *    The default widget position.
   */
  @Override
  public WidgetPlacement getDefaultPosition() {
    return new WidgetPlacement("bottomright");
  }

  /**
   * Paints the scale bar inside the component's insets.
   * @param g
   *    The graphics object.
   */
  @Override
  protected void paintComponent(Graphics g) {
    // Nothing is painted until the first viewportPostRender has computed a size.
    if (scaleBarSize == null) {
      return;
    }
    int width = getWidth();
    int height = getHeight();
    Insets insets = getInsets();
    int availableWidth = width - (insets.left + insets.right);
    int availableHeight = height - (insets.top + insets.bottom);
    int xOffset = insets.left;
    int yOffset = insets.top;

    super.paintComponent(g);
    // A fresh empty hints map is passed, so the export checks in renderScalebar never skip
    // painting in the widget.
    renderScalebar((Graphics2D) g,
                   viewportComponent.getViewport().getViewDefinition(),
                   new HashMap<String, Object>(),
                   scaleBarSize,
                   xOffset,
                   yOffset,
                   availableWidth,
                   availableHeight);
  }

  /**
   * Returns the preferred size of the scale bar.
   * @return
   *    The preferred size of the scale bar.
   */
  @Override
  public Dimension getPreferredSize() {
    // These are the same arguments used in viewportPostRender, and they must stay in step so the
    // preferred width matches the painted bar. The height is fixed at 24 pixels, and no size
    // yields 0 by 0.
    ScaleBarSize scaleBarSize =
        ScaleBarSize.calculateScaleBarSize(9001,
                                           viewportComponent.getViewport().
                                               getViewDefinition(),
                                           100);
    if (scaleBarSize == null) {
      return new Dimension(0, 0);
    }
    return new Dimension(scaleBarSize.widthPixel, 24);
  }


  /**
   * Renders the overlay at given view coordinates.
   * @param g2
   *    The graphics context.
   * @param viewDefinition
   *    The active viewDefinition.  Can be NULL if not available.
   * @param hints
   *    ViewportRenderManager render hints. Can be NULL if ViewportRenderManager
   *    does not know of any renderHints.
   */
  @Override
  public void renderViewportOverlay(Graphics2D g2,
                                    ViewDefinition viewDefinition,
                                    TreeMap<String, Object> hints) {
    // The size is computed from the given view definition on every overlay render, falling back
    // to the viewport's own when none is given.
    if (viewDefinition == null) {
      viewDefinition = viewportComponent.getViewport().getViewDefinition();
    }
    ScaleBarSize scaleBarSize =
        ScaleBarSize.calculateScaleBarSize(9001,
                                           viewDefinition,
                                           100);
    if (scaleBarSize == null) {
      return;
    }
    // The bar is placed 5 pixels in from the bottom-right corner. For example, an 800 by 600 view
    // with a 120-pixel bar gives x 675, y 571 and height 24.
    renderScalebar(g2,
                   viewDefinition,
                   hints,
                   scaleBarSize,
                   viewDefinition.getViewWidth() -
                   scaleBarSize.widthPixel - 5,
                   viewDefinition.getViewHeight() - 24 - 5,
                   scaleBarSize.widthPixel,
                   24);
  }

  /**
   * Renders the scale bar.
   * @param g2
   *    The graphics.
   * @param viewDefinition
   *    The view's definition.
   * @param hints
   *    Render hints.
   * @param scaleBarSize
   *    The scale bar size.
   * @param x
   *    The x coordinate of the scale bar.
   * @param y
   *    The y coordinate of the scale bar.
   * @param availableWidth
   *    The available width.
   * @param availableHeight
   *    The available height.
   */
  public void renderScalebar(Graphics2D g2,
                             ViewDefinition viewDefinition,
                             Map<String, Object> hints,
                             ScaleBarSize scaleBarSize,
                             int x,
                             int y,
                             int availableWidth,
                             int availableHeight) {
    // Each of these checks returns without drawing: the bar is hidden, there is no viewport, the
    // layer list is missing or empty, or the view has no system area.
    if (!visible) {
      return;
    }
    if (viewportComponent == null) {
      return;
    }
    if (viewportComponent.getViewport().getLayerList() == null) {
      return;
    }

    if (!viewDefinition.hasSystemArea()) {
      return;
    }

    if (viewportComponent.getViewport().getLayerList().size() == 0) {
      return;
    }

    Color black = Colors.parseColor("#575F63", Color.red);
    Color white = Colors.parseColor("#EEEEEE", Color.white);
    Color grey = Colors.parseColor("#7D8589", Color.red);
    Color greyWhiteTop = Colors.parseColor("#C8D0D4", Color.white);

    final float size = 0.55f;
    final float topDeadSpace = 0.10f;
    final float barHeight = 0.2f;
    // Sizes are derived from availableHeight. At 24 pixels this gives a font of 13, padding of 2
    // and a bar height of 4.
    final int fontSize = (int) (availableHeight * size);
    final int spaceWidth = (int) (availableHeight * topDeadSpace);
    final int barHeightPixel = (int) (availableHeight * barHeight);

    String text = null;

    // Nothing is drawn only when both ForExport and BandedExport are true, and a missing key
    // counts as false.
    Boolean forExport = hints == null ? null : (Boolean) hints.get("ForExport");
    if (forExport != null && forExport) {
      Boolean bandedExport = (Boolean) hints.get("BandedExport");
      if (bandedExport != null && bandedExport) {
        return;
      }
    }

    try {
      double systemUnits = scaleBarSize.widthSystem;
      String unitsName = defaultUnitAbbreviation;

      // Five decimals are used by default. This drops to zero only when a converted value is at
      // least 1.
      int numberOfDecimals = 5; //For non-integers.
      // With no unit set, or with "metre", the label takes the abbreviation of the first axis of
      // the view's CRS and the width stays unconverted. If the CRS has no axes, unitsName is kept
      // as it is and may be null.
      if (unitsName == null || unitsName.equals("metre")) {
        final CRS crs;
        final Axis[] axes;
        if (viewDefinition.getCRS() != null && //present in ViewDefinition?
                (axes = (crs = CRSFactory.getCRS(viewDefinition.getCRS()))
                        .getAxes()) != null &&  //Does it have axes?
                    axes.length > 0) {          //Does it have > 0 axes?
          final Unit units = CRSFactory.getUnit(axes[0].getUnitCode());
          unitsName = units.getAbbreviation();
        }
      } else {
        // Other names are looked up, and a found unit converts the width from the standard unit.
        // An unknown name leaves the width unconverted but is still used as the label.
        Unit unit = CRSFactory.findUnit(unitsName);
        if (unit != null) {
          double convertUnitsToSystemUnits = unit.fromStandard(systemUnits);
          systemUnits = convertUnitsToSystemUnits;
          if (convertUnitsToSystemUnits >= 1) {
            numberOfDecimals = 0;
          }
        }
      }

      // Whole numbers print without decimals, so 500.0 becomes "500" followed by the unit. Other
      // values go through Numbers.doubleToString, and a null unit name adds no suffix.
      text = systemUnits - (int) systemUnits == 0 ?  //Is this number an int?
              ((int) systemUnits) + (unitsName == null ? ""
                      : (" " + unitsName))
                      : Numbers.doubleToString(systemUnits, numberOfDecimals)
                      + (unitsName == null ? ""
                      : (" " + unitsName));

      // Font, color, clip and composite are saved here and restored after the text is drawn.
      final Font font = g2.getFont();
      final Color color = g2.getColor();
      final Shape clip = g2.getClip();
      final Composite composite = g2.getComposite();

      //Draw the edge around the scale bar.
      g2.setStroke(new BasicStroke(1));
      g2.setFont(new Font("Sans Serif", Font.PLAIN, fontSize));
      g2.setComposite(AlphaComposite.getInstance(
              AlphaComposite.SRC_OVER, 0.5f));
      g2.setColor(white);
      g2.fillRect(x, y, availableWidth + 2, availableHeight + 2);
      g2.setColor(black);
      g2.drawRect(x, y, availableWidth - 1, availableHeight - 1);
      // The inner bar is inset by spaceWidth on each side and loses one more pixel. A width of 120
      // with spaceWidth 2 leaves 115.
      x += spaceWidth;
      y += spaceWidth;
      availableWidth -= (spaceWidth << 1);    //These numbers must be positive.
      availableWidth--; //Shape Padding.
      g2.setComposite(AlphaComposite.getInstance(
              AlphaComposite.SRC_OVER, 0.9f));
      g2.setColor(grey);
      g2.drawRect(x, y, availableWidth, barHeightPixel);
      //Draw the body of the scale bar.
      g2.setBackground(grey);
      // The first quarter and the quarter starting at half width are filled. With 115 pixels each
      // fill is 28 wide, at offsets 0 and 57.
      g2.fillRect(x, y, availableWidth / 4, barHeightPixel);
      g2.setBackground(greyWhiteTop);
      g2.fillRect(x + availableWidth / 2, y, availableWidth / 4, barHeightPixel);
      g2.setColor(Color.black);
      // Clip to the original outer rectangle of the scale bar.
      g2.setClip(x - spaceWidth, y - spaceWidth,
                 availableWidth + (spaceWidth << 1) + 1, availableHeight);
      // The baseline ends up 2 * spaceWidth above the bar's original bottom edge, which is 4
      // pixels at height 24, inside the clip set above.
      g2.drawString(text,
                    spaceWidth + x,
                    y - spaceWidth + availableHeight - (spaceWidth << 1));
      g2.setComposite(composite);
      g2.setFont(font);
      g2.setClip(clip);
      g2.setColor(color);
    } catch (Exception e) {
      Message.printError("ScaleBar", e,
                         "Error while rendering scalebar.");
    }
  }

  /**
   * Sets the unit abbreviation used to label the scale bar.
   * @param defaultUnitName
   *    The String abbreviation of the Unit.
   */
  public void setDefaultUnitAbbreviation(String defaultUnitName) {
    this.defaultUnitAbbreviation = defaultUnitName;
  }

  /**
   * Invoked immediately before the viewport is rendered.
   * @param viewport
   *    The viewport that will be rendered.
   */
  @Override
  public void viewportPreRender(I_Viewport viewport) {
  }

  /**
   * Invoked after the viewport has been rendered.
   * @param viewport
   *    The viewport that has been rendered.
   */
  @Override
  public void viewportPostRender(I_Viewport viewport) {
    // The size is cached for paintComponent. revalidate lets the layout pick up the preferred
    // size, which is recomputed whenever the scale changes.
    scaleBarSize = ScaleBarSize.calculateScaleBarSize(
            9001,
            viewportComponent.getViewport().getViewDefinition(),
            100);
    revalidate();
    repaint();
  }
}
