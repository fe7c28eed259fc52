/*
 * Draws a small preview of a line style. On each repaint it builds a two-stroke cross in a
 * one-object model and renders it through PathRenderer, using outline modifiers taken from the
 * owning editor's modifier set, then restores the Graphics2D state. The constructor registers the
 * panel with the editor's context and as its own mouse listener, and close() undoes both. A change
 * whose parameter name starts with the prefix triggers a repaint. A click on an enabled panel
 * opens the full editor in a ButtonWindow and then calls the editor's updateModifierSet().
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
import com.torvibex.orbit.core.object.spatial.SpatialLine;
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

public final class LineStyleEditorPreview extends JPanel implements I_ModifierSetEditorListener,
        I_ModifierSetEditorPreview, MouseListener {

    /**
     * Two things use this prefix: extractModifiers, to pick the modifiers that are rendered, and
     * modifierChanged, to decide which changes cause a repaint.
     */
    private String parameterPrefix;
    private I_ModifierSetEditor editor;
    /**
     * The model is created once and reused: each paint clears its objects and adds a fresh cross
     * with id 1L.
     */
    private Model model;

    public LineStyleEditorPreview(String parameterPrefix, I_ModifierSetEditor editor) {
        this.parameterPrefix = parameterPrefix;
        this.editor = editor;

        this.model = Model.create(new ModelDefinition(
                1L,"line",CoordinateModel.CM_2D,5,
                1));

        // The context keeps this listener until close() removes it, so a discarded preview must be
        // closed to stop it receiving changes.
        this.editor.getContext().addListener(this);
        this.setBorder(new LineBorder(Color.BLACK));
        // 48 by 48 pixels with the one-pixel LineBorder leaves a 46 by 46 drawing area.
        this.setPreferredSize(new Dimension(48,48));
        this.addMouseListener(this);
    }

    /**
     * Reverses both registrations made in the constructor.
     */
    public final void close() {
        editor.getContext().removeListener(this);
        this.removeMouseListener(this);
    }

    public final JComponent getComponent() {
        return this;
    }

    protected final void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;

        // Stroke, clip and transform are saved before drawing and put back after the try/catch.
        // This keeps the translate below, and any state the renderer leaves on g2, out of later
        // painting with the same Graphics.
        Stroke oldStroke = g2.getStroke();
        Shape oldClip = g2.getClip();
        AffineTransform oldTransform = g2.getTransform();

        try {
            // get preview area insets
            Insets insets = getInsets();

            // compute visible area
            int width = getWidth() - insets.left - insets.right;
            int height = getHeight() - insets.top - insets.bottom;

            // check board dimensions
            if(width<=0 || height<=0) {
                // Returning here skips the restore steps, which does no harm because nothing on g2
                // has been changed yet.
                return;
            }

            // translate graphic context to use default insets
            g.translate(insets.left, insets.top);

            // fill background
            if(isOpaque()) {
                // After the translate, (0,0) is the inner corner of the border, so the fill and
                // the cross path use coordinates from 0 to width and 0 to height.
                g.setColor(getBackground());
                g.fillRect(0,0,width,height);
            }

            //create the view definition
            double dpmm = getToolkit().getScreenResolution() / 0.0254;
            // Screen resolution in dots per inch divided by 0.0254; at 96 dpi this gives about
            // 3779.5, passed as the last ViewDefinition argument.
            ViewDefinition viewDef = new ViewDefinition(width, height,
                    0, dpmm);
            // This is the transform saved before the translate above.
            viewDef.setDeviceTransform(oldTransform);

            PathRenderer renderer = new PathRenderer();
            ParameterManager parameterManager = renderer.getParameterManager();
            // The modifiers are rebuilt from the editor's current set on every paint, using the
            // prefix and the "Outline." target against the new renderer's parameter manager, so
            // edits appear on the next repaint.
            ModifierSet modifierSet = EditorUtil.extractModifiers(
                    editor.getModifierSet(), parameterPrefix,
                    "Outline.", parameterManager);
            // Three fixed values are appended after the extracted modifiers: outline width 0.2 MM
            // and pattern length 6.0 MM, both UNSCALED, and Fill.Visibility 0.
            modifierSet.add(Modifier.createDoubleModifier(
                    parameterManager, "Outline.Width", "UNSCALED",
                    "MM", 0.2));
            modifierSet.add(Modifier.createDoubleModifier(
                    parameterManager, "Outline.PatternLength",
                    "UNSCALED", "MM", 6.0));
            modifierSet.add(Modifier.createIntModifier(
                    parameterManager, "Fill.Visibility",
                    0));

            // two crossing lines through the center of the preview
            int xCenter = width/2;
            // For a 46 by 46 area the center is (23,23), so one stroke runs from (0,23) to (46,23)
            // and the other from (23,0) to (23,46). The second moveTo starts a separate subpath,
            // so the two strokes are not joined.
            int yCenter = height/2;
            SPath cLine = new SPath(model.getDefinition().
                    getCoordinateModel());
            cLine.moveTo(new Coord2dDouble(0,yCenter));
            cLine.lineTo(new Coord2dDouble(width, yCenter));
            cLine.moveTo(new Coord2dDouble(xCenter, 0));
            cLine.lineTo(new Coord2dDouble(xCenter, height));
            SpatialInformationObject sPoint = new SpatialInformationObject(
                    1L, new SpatialLine(cLine),null);

            // Clearing first removes the cross from the previous paint before the new one is added
            // under the same id 1L.
            model.clearObjects();
            model.addObject(sPoint, true);

            // The system area matches the pixel box the path was built in, so the cross spans the
            // whole view.
            viewDef.setBoxSystemArea(0,0,width,height,0);

            // The legend binds the model's id to the path renderer and the modifier set. The layer
            // refers to the data set unit through the name "dataset", which both constructors use.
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
            // Rendering errors are reported and swallowed so that a bad style does not break
            // painting, and the restore steps below still run.
            Message.printError("LineStyleEditorPreview",e,
                    "Error while rendering preview");
        }

        g2.setTransform(oldTransform);
        g2.setStroke(oldStroke);
        g2.setClip(oldClip);
    }
    
    /**
     * Changes outside this preview's prefix are ignored; matching ones schedule a repaint that
     * rebuilds the modifiers.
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
            // The title is looked up from the settings, with "Line Style" as the fallback.
            String title = Settings.getLanguage(
                    "uif.legendeditor.linestyle.preview.window.title",
                    "Line Style");

            int[] options = {0};

            // The window wraps this preview's own editor rather than a copy. updateModifierSet()
            // is then called on that same editor once show() returns.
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
