/*
 * Shows a heads-up toolbar for measuring, with a start button for each measure function in the
 * group, the group's stop button, length, area and angle readouts, and clear and close buttons.
 * The measure functions push results through measureStateChanged into the values array, and
 * updateLabels formats that array. After each render, refreshScale reads the view scale and
 * recomputes how many decimals the readouts show. getComponent must run before setContainer or any
 * measurement callback, because it creates the labels that updateLabels writes to.
 */
package com.torvibex.orbitx.uif.measure;

import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget;
import com.torvibex.orbitx.uif.viewport.widget.WidgetContainer;
import com.torvibex.orbitx.uif.viewport.widget.WidgetPlacement;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;
import com.torvibex.tool.ui.component.OTransparentPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class MeasureWidget implements ViewportListener, MeasureListener,
        I_ViewportWidget, ToolAction.Listener {
    private OTransparentPanel panel;
    private MeasureFunctionGroup group;
    private JLabel lengthLabel;
    private JLabel areaLabel;
    private JLabel angleLabel;
    private ToolAction clearAction;
    private ToolAction closeAction;
    private WidgetContainer container;
    /**
     * Last view scale seen by refreshScale. It starts at 0.0, so the first refresh with any other
     * scale recomputes the precision.
     */
    private double scale;
    /**
     * Decimal places for length and area. It stays 0 until refreshScale has run with a view that
     * has a system area.
     */
    private int decimalPlaces;
    /**
     * Holds length, area and angle in that order, matching the indices read in updateLabels. It is
     * null after a clear, which makes every label show "-".
     */
    private Double[] values;

    public MeasureWidget(MeasureFunctionGroup group) {
        this.group = group;
    }

    @Override
    public JComponent getComponent() {
        // Builds the toolbar only once. The same branch registers this widget as a viewport
        // listener and as a measure listener, so later calls add no duplicate registrations.
        if (panel == null) {
            clearAction = ToolActionFactory.create("",
                    "torvibex.measure.clear",
                    "Clear", "", "", this);
            closeAction = ToolActionFactory.create("",
                    "torvibex.measure.close",
                    "Close", "", "measure_close.png", this);
            group.getManager().getViewport().addListener(this);
            lengthLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "-");
            areaLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "-");
            angleLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "-");
            OToolBar tb = OrbitComponents.createToolBar();
            tb.setContentAreaFilled(false);
            tb.setOpaque(true);
            // Only functions implementing I_MeasureFunction get a button and report results to
            // this widget. Other functions in the group are skipped.
            for (ViewportFunction vf : group.getFunctions()) {
                if (vf instanceof I_MeasureFunction) {
                    I_MeasureFunction imf = (I_MeasureFunction) vf;
                    JButton b = imf.getStartAction().createButton(false, true, true);
                    b.setContentAreaFilled(false);
                    tb.addCenter(b);
                    imf.addMeasureListener(this);
                }
            }
            tb.addCenter(group.getStopAction().createButton(OrbitComponents.ButtonStyle.Hud, true, false, true));

            tb.setBorderPainted(false);
            tb.setContentAreaFilled(false);

            tb.addSeparatorCenter();

            JLabel length = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud,
                    Settings.getLanguage("torvibex.measure.length.label", "Length") + ": ");
            JLabel area = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud,
                    Settings.getLanguage("torvibex.measure.area.label", "Area") + ": ");
            JLabel angle = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud,
                    Settings.getLanguage("torvibex.measure.angle.label", "Angle") + ": ");
            Font f = UIManager.getFont("Label.font").deriveFont(11f).deriveFont(Font.BOLD);
            length.setFont(f);
            area.setFont(f);
            angle.setFont(f);
            tb.addCenter(length, 5, 0.5f);
            tb.addCenter(lengthLabel, 0, 0.5f);
            tb.addCenter(area, 5, 0.5f);
            tb.addCenter(areaLabel, 0, 0.5f);
            tb.addCenter(angle, 5, 0.5f);
            tb.addCenter(angleLabel, 0, 0.5f);
            tb.addCenter(clearAction.createButton(OrbitComponents.ButtonStyle.Hud, true, false, true));
            tb.addCenter(closeAction.createButton(OrbitComponents.ButtonStyle.Image, false, true, true));

            Components.setPreferredWidth(lengthLabel, 80);
            Components.setPreferredWidth(areaLabel, 80);
            Components.setPreferredWidth(angleLabel, 80);
            tb.setBackground(new Color(100, 100, 100, 178));
            panel = new OTransparentPanel(new BorderLayout());
            panel.setAlpha(0.99f);
            panel.add(tb, BorderLayout.CENTER);

        }
        return panel;
    }

    public ToolAction getCloseAction() {
        return closeAction;
    }

    @Override
    public WidgetPlacement getDefaultPosition() {
        return new WidgetPlacement("top", 0, true);
    }

    @Override
    public void setContainer(WidgetContainer container) {
        this.container = container;
        // Passing all nulls resets every readout to "-". This dereferences the labels, so
        // getComponent must already have built them.
        measureStateChanged(null, null, null, null);
        // Sets decimal places from the container's viewport right away, without waiting for the
        // first post-render callback.
        refreshScale(this.container.getViewport());
    }

    @Override
    public void measureStateChanged(ViewportFunction function, Double length, Double area,
                                    Double angle) {
        // A null in any slot means that measurement is unavailable, and its label shows "-".
        values = new Double[]{length, area, angle};
        updateLabels();
    }

    public void actionPerformed(ToolAction action) {
        // Clearing drops both the stored values and the group's measurements, then refreshes so
        // the labels read "-".
        if (action == clearAction) {
            values = null;
            group.clearMeasurements();
            updateLabels();
        } else if (action == closeAction) {
            group.close();
            container.removeWidget(this);
        }
    }

    /**
     * Returns ceil(log10(|system-to-render scale|)) with a minimum of 0. For example, scale 250
     * gives log10 ≈ 2.40, so 3 decimals, and scale 0.05 gives ceil(-1.3) = -1, which is clamped to
     * 0. Taking the absolute value lets a negative (flipped) scale still produce a logarithm.
     */
    private static int computePrecision(ViewDefinition vd) {

        if (!vd.hasSystemArea()) {
            return 0;
        } else {
            double scale = Math.abs(vd.getWorkSet().getSystemToRenderScale());
            if (scale == 0.0) {
                return 0;
            } else {

                int result = (int) Math.ceil(Math.log(scale)
                        / Math.log(10.0));
                if (result < 0) {
                    return 0;
                }
                return result;
            }
        }
    }

    private void updateLabels() {
        Double length = null;
        Double area = null;
        Double angle = null;
        if (values != null) {
            // An array shorter than three entries leaves all three readouts null rather than
            // reading past its end.
            if (values.length >= 3) {
                length = values[0];
                area = values[1];
                angle = values[2];
            }
        }
        /*If a default unit is defined, everything must be converted to that unit's values*/
        String u = PreferenceManager.getDefaultUnit();
        if (u != null && CRSFactory.findUnit(u) != null) {
            // conv is the value of one standard unit in the preferred unit. Area is multiplied by
            // conv squared because it has two dimensions: with conv = 3.28, a length of 10 becomes
            // 32.8 and an area of 100 becomes about 1076.
            double conv = CRSFactory.findUnit(u).fromStandard(1.0);
            if (length != null) {
                length *= conv;
            }
            if (area != null) {
                area *= conv * conv;
            }
        }
        lengthLabel.setText(length != null ? Numbers.doubleToString(length, decimalPlaces) : "-");
        areaLabel.setText(area != null ? Numbers.doubleToString(area, decimalPlaces) : "-");
        // Angles are never unit-converted. They always show one decimal and a degree sign.
        angleLabel.setText(angle != null ? Numbers.doubleToString(angle, 1) + "\u00b0" : "-");

    }


    private void refreshScale(I_Viewport vp) {
        ViewDefinition vd = vp.getViewDefinition();
        // Skipped when the view has no system area or the viewport is closed. Comparing against
        // the stored scale means precision and labels are recomputed only when the zoom actually
        // changes, not on every frame.
        if (vd.hasSystemArea() && !container.getViewport().isClosed()) {
            if (scale != vd.getScale()) {
                scale = vd.getScale();
                this.decimalPlaces = computePrecision(vd);
                updateLabels();
            }
        }
    }

    @Override
    public void viewportPreRender(I_Viewport viewport) {
    }

    @Override
    public void viewportPostRender(I_Viewport viewport) {
        // Runs after every render, so the shown precision follows zoom changes.
        refreshScale(viewport);
    }

}
