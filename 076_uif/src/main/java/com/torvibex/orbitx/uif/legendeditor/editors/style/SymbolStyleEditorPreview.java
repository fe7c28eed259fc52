/*
 * Draws a preview of a symbol style by rendering one point at the origin through PointRenderer,
 * using the symbol modifiers from the owning editor's modifier set. The model and its single point
 * object are built once in the constructor and reused by every paint; only the modifiers and the
 * shown area are rebuilt each time. The panel listens to the editor's context and to its own mouse
 * events until close(). A parameter change under its prefix repaints it, and a click on an enabled
 * panel opens the full editor and then calls updateModifierSet().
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
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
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

public final class SymbolStyleEditorPreview extends JPanel implements I_ModifierSetEditorListener,
        I_ModifierSetEditorPreview, MouseListener {

    /**
     * Two things use this prefix: extractModifiers, to choose what is rendered, and
     * modifierChanged, to decide which changes repaint.
     */
    private String parameterPrefix;
    private I_ModifierSetEditor editor;
    private Model model;
    /**
     * This object is added to the model once; paints never clear or replace it.
     */
    private SpatialInformationObject pointObject;

    public SymbolStyleEditorPreview(String parameterPrefix,
                                    I_ModifierSetEditor editor) {
        this.parameterPrefix = parameterPrefix;
        this.editor = editor;

        // the preview model and object
        this.model = Model.create(new ModelDefinition(
                1L,"point",CoordinateModel.CM_2D,1,
                0));
        SpatialPoint point = SpatialPoint.create(
                CoordinateModel.CM_2D, new Coord2dDouble(0,0));
        this.pointObject = new SpatialInformationObject(
                1L, point,null);
        model.addObject(pointObject,true);

        // The context keeps this listener until close() removes it.
        this.editor.getContext().addListener(this);
        this.setBorder(new LineBorder(Color.BLACK));
        // The one-pixel LineBorder leaves a 46 by 46 drawing area inside the 48 by 48 preferred
        // size.
        this.setPreferredSize(new Dimension(48,48));
        this.addMouseListener(this);
    }

    public final void close() {
        editor.getContext().removeListener(this);
        this.removeMouseListener(this);
    }

    public final JComponent getComponent() {
        return this;
    }

    protected final void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        // Only the transform is saved and restored around the rendering, and the restore runs
        // after the try/catch whether or not rendering failed.
        AffineTransform oldTransform = g2.getTransform();

        try {
            // get preview area insets
            Insets insets = getInsets();

            // compute visible area
            int width = getWidth() - insets.left - insets.right;
            int height = getHeight() - insets.top - insets.bottom;

            // check board dimensions
            if(width<=0 || height<=0) {
                // Returning here skips the restore, which does no harm because g2 has not been
                // changed yet.
                return;
            }

            // fill background
            if(isOpaque()) {
                g.setColor(getBackground());
                // No translate is applied, so the fill is offset by the insets directly.
                g.fillRect(insets.left,insets.top,width,height);
            }

            // create the view definition
            double dpmm = getToolkit().getScreenResolution() / 0.0254;
            // Screen resolution in dots per inch divided by 0.0254; at 96 dpi this gives about
            // 3779.5. The value is used both here and in the area size below.
            ViewDefinition viewDef = new ViewDefinition(width, height,
                    0, dpmm);
            viewDef.setDeviceTransform(oldTransform);

            PointRenderer renderer = new PointRenderer();
            ParameterManager parameterManager = renderer.getParameterManager();
            // The modifiers under the prefix are extracted for the "Symbol." target on every
            // paint. Symbol.Size is then appended as 1.0, SCALED, in SYSTEM units.
            ModifierSet modifierSet = EditorUtil.extractModifiers(
                    editor.getModifierSet(), parameterPrefix,
                    "Symbol.", parameterManager);

            // setup preview parameters
            modifierSet.add(Modifier.createDoubleModifier(
                    parameterManager,"Symbol.Size",
                    "SCALED", "SYSTEM", 1.0));

            // setup the area to show
            double preferredRadius = Math.min(width, height) / dpmm * 0.9;
            // For a 46 by 46 area at 96 dpi, 46 / 3779.5 * 0.9 is about 0.01095. That value is
            // passed with the point's origin (0,0) to define the area shown.
            viewDef.setPointSystemArea(0,0, preferredRadius,0);

            // The legend binds the model's id to the point renderer and the modifiers. The layer
            // finds the data set unit through the shared name "dataset".
            LegendSetup legSetup = new LegendSetup(model.getId(), renderer,
                    modifierSet);
            Legend legend = Legend.create();
            legend.add(legSetup);

            DataSetUnit dsUnit = new DataSetUnit("dataset",
                    new Model[] {model}, legend);
            LayerList layers = new LayerList();
            layers.add(new DataSetLayer("dataset"));

            // A fresh RenderManager is made for each paint and draws through a ViewGraphics that
            // wraps g2.
            RenderManager renderer_ = RenderManager.createForView(viewDef);
            ViewGraphics viewGraphics = new ViewGraphics(g2);
            renderer_.render(dsUnit, layers, viewGraphics);
        }
        catch(Exception e) {
            // Errors are reported and swallowed so painting continues, and the transform is still
            // restored below.
            Message.printError("SymbolStyleEditorPreview",e,
                    "Error while rendering preview");
        }

        g2.setTransform(oldTransform);
    }

    /**
     * Changes outside this preview's prefix are ignored.
     */
    public final void modifierChanged(I_ModifierSetEditor source, String param) {
        if(param.startsWith(parameterPrefix))
            repaint();
    }

    /**
     * Only clicks are handled; the other MouseListener methods are empty.
     */
    public final void mousePressed(MouseEvent e) {
    }

    public final void mouseReleased(MouseEvent e) {
    }

    public final void mouseClicked(MouseEvent e) {
        if (isEnabled()) {
            // The title comes from the settings, with "Symbol Style" as the fallback.
            String title = Settings.getLanguage(
                    "uif.legendeditor.symbolstyle.preview.window.title",
                    "Symbol Style");

            int[] options = {0};

            // The window wraps this preview's own editor, and updateModifierSet() is called on it
            // once show() returns.
            ButtonWindow.show(this, null,new WindowableEditor(editor,title),
                    options, null);
            editor.updateModifierSet();
        }
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }
}
