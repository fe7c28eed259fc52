/*
 * Shows how the current image style modifiers render a fixed two-colour test image, in a small
 * bordered panel that opens the full editor when clicked. The constructor builds a one-object
 * model holding a 32x96 test image once, and painting never changes it. Each paint extracts the
 * Image. modifiers from the editor, centres the view on the image and runs the render pipeline.
 * Changes to modifiers under the preview's prefix trigger a repaint, and close detaches the
 * listeners added in the constructor.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.ImageRenderer;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public final class ImageStyleEditorPreview extends JPanel implements I_ModifierSetEditorListener, I_ModifierSetEditorPreview, MouseListener {

  private String modifierPrefix;
  private I_ModifierSetEditor editor;
  private Model model;
  private SpatialInformationObject imageObject;

  public ImageStyleEditorPreview(String modifierPrefix, I_ModifierSetEditor editor) {
    this.modifierPrefix = modifierPrefix;
    this.editor = editor;
    try {
      // A failure while building the model is only reported; the panel is still set up, and any
      // later render error is caught and reported by paintComponent.
      this.model = Model.create(new ModelDefinition(1, "image", CoordinateModel.CM_2D, 3, 2));
      ImageStyleTestImage iImage = new ImageStyleTestImage(32, 96);
      // Maps pixel (x, y) to model (x, 96 - y), so row 0 lies at the top and the image spans 0..32
      // by 0..96 in model coordinates.
      SpatialImage iObject = new SpatialImage(CoordinateModel.CM_2D, iImage,
        new AffineTransform(1d, 0d, 0d, -1d, 0, 96));
      imageObject = new SpatialInformationObject(1, iObject, null);
      model.addObject(imageObject, true);
    }
    catch(Exception e) {
      Message.printError("ImageStyleEditorPreview", e, "Error while creating image test model");
    }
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

    // Only the transform is saved and restored around rendering.
    AffineTransform prevTransform = g.getTransform();

    try {

      // Getting layout area
      Insets insets = getInsets();
      int width = getWidth() - insets.left - insets.right;
      int height = getHeight() - insets.top - insets.bottom;
      // Returning early is harmless because the graphics has not been touched yet.
      if (width <= 0 || height <= 0) return;

      // No translation is applied in this method, so the background rectangle is offset by the
      // insets directly.
      if (isOpaque())
      {
        g.setColor(getBackground());
        g.fillRect(insets.left, insets.top, width, height);
      }

      // Defining renderers & statics
      double dpm = getToolkit().getScreenResolution() / 0.0254;
      ViewDefinition iViewDef = new ViewDefinition(width, height, 0, dpm);
      iViewDef.setDeviceTransform(prevTransform);
      ImageRenderer iStyleRdr = new ImageRenderer();
      ParameterManager iStyleParMan = iStyleRdr.getParameterManager();
      ModifierSet iStyleModSet = EditorUtil.extractModifiers(editor.getModifierSet(), modifierPrefix, "Image.", iStyleParMan);

      // Centering the view on the test image
      iViewDef.setPointSystemArea(16, 48, 1/dpm, 0);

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
      // Render failures are reported, and the transform is still restored below.
      Message.printError("ImageStyleEditorPreview", e, "Error while rendering preview");
    }

    g.setTransform(prevTransform);

  }

  public final void modifierChanged(I_ModifierSetEditor editor, String modifierName) {
    // Changes to modifiers outside this preview's prefix do not cause a repaint.
    if(modifierName.startsWith(modifierPrefix)) repaint();
  }

  public final void mousePressed(MouseEvent event) {
  }

  public final void mouseReleased(MouseEvent event) {
  }

  public final void mouseClicked(MouseEvent event) {
    // A click only acts while the panel is enabled; it shows the editor in a window, then asks the
    // editor to update its modifier set.
    if(isEnabled()) {
      String title = Settings.getLanguage("uif.legendeditor.imagestyle.preview.window.title", "Image Style");
      ButtonWindow.show(this, null, new WindowableEditor(editor, title), new int[]{0}, null);
      editor.updateModifierSet();
    }
  }

  public final void mouseEntered(MouseEvent event) {
  }

  public final void mouseExited(MouseEvent event) {
  }

}
