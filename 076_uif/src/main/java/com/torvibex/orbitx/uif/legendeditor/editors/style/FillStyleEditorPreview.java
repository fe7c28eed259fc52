/*
 * Draws a live sample of the current fill style in a small bordered Swing panel and opens the full
 * editor in a window when clicked. The constructor registers the panel with the editor's context,
 * and each change to a modifier whose name starts with the preview's prefix triggers a repaint.
 * Each paint fills the reused model with one rectangle covering the panel. It then takes the fill
 * modifiers from the editor's current set, hides the outline and runs the render pipeline into the
 * panel's graphics. close detaches the two listeners added in the constructor.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorUtil;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorPreview;
import com.torvibex.orbitx.uif.legendeditor.editors.WindowableEditor;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public final class FillStyleEditorPreview extends JPanel implements I_ModifierSetEditorListener, I_ModifierSetEditorPreview, MouseListener {

  private String modifierPrefix;
  private I_ModifierSetEditor editor;
  private Model model;

  public FillStyleEditorPreview(String modifierPrefix, I_ModifierSetEditor editor) {
    this.modifierPrefix = modifierPrefix;
    this.editor = editor;
    // The model is created once and reused; paintComponent clears it and adds a fresh area object
    // on every paint.
    this.model = Model.create(new ModelDefinition(1, "area", CoordinateModel.CM_2D, 6, 2));
    // Paired with removeListener in close.
    editor.getContext().addListener(this);
    setBorder(new LineBorder(Color.black));
    setPreferredSize(new Dimension(48, 48));
    addMouseListener(this);
  }

  public final void close() {
    editor.getContext().removeListener(this);
    removeMouseListener(this);
  }

  public final JComponent getComponent() {
    return this;
  }

  protected final void paintComponent(Graphics gp) {

    Graphics2D g = (Graphics2D) gp;

    // Stroke, clip and transform are saved so they can be restored after rendering, leaving the
    // graphics as Swing handed it over.
    Stroke prevStroke = g.getStroke();
    Shape prevClip = g.getClip();
    AffineTransform prevTransform = g.getTransform();

    try {

      // Getting layout area
      Insets insets = getInsets();
      // Drawable size inside the border: at the preferred 48x48 with a one-pixel line border this
      // gives 46x46.
      int width = getWidth() - insets.left - insets.right;
      int height = getHeight() - insets.top - insets.bottom;
      // Returning here skips the restore steps below, which is harmless because nothing on the
      // graphics has been changed yet.
      if (width <= 0 || height <= 0) return;

      // Moves the origin to the inner corner so everything after this uses coordinates 0..width
      // and 0..height.
      g.translate(insets.left, insets.top);
      if (isOpaque())
      {
        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);
      }

      // Defining renderers & statics
      double dpm = getToolkit().getScreenResolution() / 0.0254;
      ViewDefinition iViewDef = new ViewDefinition(width, height, 0, dpm);
      iViewDef.setDeviceTransform(prevTransform);
      PathRenderer iStyleRdr = new PathRenderer();
      ParameterManager iStyleParMan = iStyleRdr.getParameterManager();
      // Builds the renderer's modifier set from the editor's current modifiers, selected by the
      // preview prefix and the Fill. name part and resolved against this renderer's parameter
      // manager.
      ModifierSet iStyleModSet = EditorUtil.extractModifiers(editor.getModifierSet(), modifierPrefix, "Fill.", iStyleParMan);

      // Overriding outline visibility
      iStyleModSet.add(Modifier.createIntModifier(iStyleParMan, "Outline.Visibility", 0));

      // Defining model object area
      SPath iShape = new SPath(model.getDefinition().getCoordinateModel());
      // The rectangle reaches one unit past the view box on the right and top edges; for a 46x46
      // area its corners are (0,-1) and (47,46).
      iShape.moveTo(new Coord2dDouble(0, -1));
      iShape.lineTo(new Coord2dDouble(width+1, -1));
      iShape.lineTo(new Coord2dDouble(width+1, height));
      iShape.lineTo(new Coord2dDouble(0, height));
      iShape.close();
      SpatialArea iArea = new SpatialArea(iShape);
      SpatialInformationObject iObj = new SpatialInformationObject(1, iArea, null);
      // Clearing first keeps a single object in the model, since every paint adds a new one.
      model.clearObjects();
      model.addObject(iObj, true);
      iViewDef.setBoxSystemArea(0, 0, width, height, 0);

      // Defining and executing preview
      LegendSetup iStyle = new LegendSetup(model.getId(), iStyleRdr, iStyleModSet);
      Legend iStyleLgd = Legend.create();
      iStyleLgd.add(iStyle);
      DataSetUnit iModels = new DataSetUnit("dataset", new Model[]{model}, iStyleLgd);
      LayerList iLayers = new LayerList();
      iLayers.add(new DataSetLayer("dataset"));
      RenderManager iRenderMan = RenderManager.createForView(iViewDef);
      iRenderMan.render(iModels, iLayers, new ViewGraphics(g));

    }
    catch(Exception e) {
      // A rendering failure is only reported, and the restore steps below still run, so the
      // preview stays empty or partly drawn instead of breaking Swing's painting.
      Message.printError("FillStyleEditorPreview", e, "Error while rendering preview");
    }

    // Undoes the inset translation and any stroke or clip change made while rendering.
    g.setTransform(prevTransform);
    g.setStroke(prevStroke);
    g.setClip(prevClip);

  }

  public final void modifierChanged(I_ModifierSetEditor editor, String modifierName) {
    // Changes to modifiers outside this preview's prefix do not cause a repaint.
    if(modifierName.startsWith(modifierPrefix)) repaint();
  }

  public final void mousePressed(MouseEvent event) {
  }

  public final void mouseReleased(MouseEvent event) {
  }

  /**
   * A click only acts while the panel is enabled; it shows the editor in a window, then asks the
   * editor to update its modifier set.
   */
  public final void mouseClicked(MouseEvent event) {
    if(isEnabled()) {
      String title = Settings.getLanguage("uif.legendeditor.fillstyle.preview.window.title", "Fill Style");
      ButtonWindow.show(this, null, new WindowableEditor(editor, title), new int[]{0}, null);
      editor.updateModifierSet();
    }
  }

  public final void mouseEntered(MouseEvent event) {
  }

  public final void mouseExited(MouseEvent event) {
  }

}
