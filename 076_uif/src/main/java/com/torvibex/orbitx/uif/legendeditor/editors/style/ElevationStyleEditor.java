/*
 * Edits the elevation renderer settings of a data set's legend and pushes each change straight
 * back to the data set. edit copies the legend, finds its first elevation renderer setup and binds
 * the editor to that setup's modifier set, so the editor's changes land in the copy.
 * modifierChanged then hands the data set a fresh copy and repaints the viewer. Until edit
 * succeeds, editing stays disabled and changes are ignored.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.ElevationRenderer;
import com.torvibex.orbit.core.render.style.ElevationStyle;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Editor of the elevation style (colors, palette, transparency, wireframe) of the legend of a
 * TIN/DEM data set shown in a 3D viewer. Every change is applied to the data set at once.
 */
public final class ElevationStyleEditor extends AbstractStyleEditor implements I_ModifierSetEditorListener {

  private Viewer viewer;
  private I_DataSet dataSet;
  private Legend legend;

  public ElevationStyleEditor(Viewer viewer) {
    // Built without a viewport component and with an empty flag map; the real modifier set arrives
    // later through edit.
    super(new ElevationStyle(), new EditorContext((I_ViewportComponent) null),
        new EditorConfiguration(new ElevationStyle(), null, ElevationRenderer.PREFIX_ELEVATION_STYLE,
            new HashMap<String, Boolean>(), null), new ModifierSet());
    this.viewer = viewer;
    // Registers for parameter changes from its own context, which drive modifierChanged.
    context.addListener(this);
    setEditingEnabled(false);
  }

  /**
   * Returns the editor component.
   */
  public final JComponent getComponent() {
    return getEditorComponent();
  }

  /**
   * Creates a window, owned by the frame, that shows the component.
   */
  public final JDialog getDialog(JFrame frame, JComponent component) {
    JDialog dialog = new JDialog(frame, Settings.getLanguage("legendeditor.elevation.title", "Elevation Legend"), false);
    // Non-modal, and hidden rather than disposed on close, so the same dialog can be shown again.
    dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    dialog.getContentPane().add(component);
    dialog.pack();
    dialog.setLocationRelativeTo(frame);
    return dialog;
  }

  /**
   * Edits the elevation style of the legend of a data set.
   *
   * @throws Exception if the data set has no legend with an elevation renderer
   */
  public final void edit(I_DataSet dataSet) throws Exception {
    Legend current = dataSet.getLegend();
    if (current == null) {
      throw new Exception("The dataset '" + dataSet.getDataSetName() + "' has no legend");
    }
    // The data set's own legend is never edited directly; only the copy is bound.
    Legend copy = current.copy();
    LegendSetup setup = findSetup(copy);
    if (setup == null) {
      throw new Exception("The legend of '" + dataSet.getDataSetName() + "' has no elevation renderer");
    }
    // Guarantees the editor has a modifier set to bind, adding an empty one to the copy when the
    // setup had none.
    if (setup.getModifierSet() == null) {
      setup.setModifierSet(new ModifierSet());
    }
    this.dataSet = dataSet;
    this.legend = copy;
    setModifierSet(setup.getModifierSet());
    // Editing is allowed only when the data set permits display edits; a failed edit throws before
    // any field is assigned, so the previous binding stays.
    setEditingEnabled(dataSet.isDisplayEditable());
  }

  private static LegendSetup findSetup(Legend legend) {
    for (int i = 0; i < legend.size(); i++) {
      if (legend.get(i).getRenderer() instanceof ElevationRenderer) {
        return legend.get(i);
      }
    }
    return null;
  }

  /**
   * A parameter was changed: the legend is applied to the data set and the viewer repainted.
   */
  @Override
  public final void modifierChanged(I_ModifierSetEditor editor, String parameterName) {
    if (dataSet == null) {
      return;
    }
    try {
      // Each change sends a new copy, so the data set never shares the legend instance the editor
      // keeps changing; failures are logged, not thrown.
      dataSet.setLegend(legend.copy());
      viewer.repaint(true);
    } catch (Exception e) {
      Message.printError("ElevationStyleEditor", e, "Error while applying the elevation legend");
    }
  }

  public final JComponent getPreviewComponent() {
    return OrbitComponents.createPanel();
  }

  public final I_ModifierSetEditor copy() {
    // The copy shares only the viewer and has no data set until edit is called.
    return new ElevationStyleEditor(viewer);
  }
}
