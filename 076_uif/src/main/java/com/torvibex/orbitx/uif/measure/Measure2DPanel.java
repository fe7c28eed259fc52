/*
 * Builds and keeps up to date a Swing side panel for 2D measuring. The panel has one button per
 * measure function in the group, a read-only text area that shows the chosen function's
 * description, and labels for length, area and angle. Measure functions push values through
 * measureStateChanged, which stores them raw in measureValues. updateDisplay then copies them into
 * the length, area and angle fields, converts them to the preferred unit and formats the labels,
 * and updateActionStates enables or disables the clear and copy actions. Viewport post-render
 * events recompute the decimal places whenever the view scale changes. getPanel must run before
 * any listener method, because it creates the labels, text area and actions that those methods
 * dereference.
 */
package com.torvibex.orbitx.uif.measure;

import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.clipboard.ClipboardUtil;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class Measure2DPanel
        implements ViewportListener,
        MeasureListener,
        ToolAction.Listener,
        ActionListener {

    /**
     * Column separator for the clipboard text, placed between labels on the header line and
     * between values on the value line.
     */
    private static String tabSeparator = "\t";

    private JPanel sidePanel;
    private MeasureFunctionGroup functionGroup;
    private ArrayList<JButton> functionButtons;
    private JTextArea resultArea;

    /**
     * Displayed values after unit conversion, rebuilt by updateDisplay; null means nothing to
     * show. getInfoProperties and the clipboard copy read these converted fields, not
     * measureValues.
     */
    private Double length;
    private Double area;
    private Double angle;

    private JLabel lengthValue;
    private JLabel areaValue;
    private JLabel angleValue;

    private ToolAction clearAction;
    private ToolAction copyToClipboardAction;
    private ToolAction copyToFeatureAction;

    private JButton clearButton;
    private JButton copyToClipboardButton;
    private JButton copyToFeatureButton;

    /**
     * Last viewport scale seen; it starts at 0, so the first viewport with a system area and a
     * non-zero scale triggers a decimal-place computation.
     */
    private double scale;
    private int decimalPlaces;
    /**
     * Raw values from the last measure event, in the order length, area, angle; null after a
     * clear.
     */
    private Double[] measureValues;

    /**
     * Create a new "Measure2DPanel" instance.
     * @param group The group of function.
     */
    public Measure2DPanel(MeasureFunctionGroup group){
        functionGroup = group;
        functionButtons = new ArrayList<JButton>();
    }

    /**
     * Get the panel with the measure function buttons and the measurement results,
     * creating it on the first call.
     * @return A panel to display the functions.
     */
    public JPanel getPanel(){
        // Built lazily, so later calls return the same panel and do not register listeners or
        // buttons a second time.
        if (sidePanel == null) {
            Message.print("Measure2DPanel","Create Measure 2D panel");
            clearAction = ToolActionFactory.create("", "torvibex.measure.clear",
                    "Clear", "", "", this);
            copyToClipboardAction = ToolActionFactory.create("", "torvibex.measure.copy_to_clipboard",
                    "Copy to Clipboard", "", this);
            copyToFeatureAction = ToolActionFactory.create("", "torvibex.measure.copy_to_feature",
                    "Copy to Feature", "", this);

            clearButton = clearAction.createButton(true, false, true);
            copyToClipboardButton = copyToClipboardAction.createButton(true, false, true);
            copyToFeatureButton = copyToFeatureAction.createButton(true, false, true);

            // Registering here makes viewportPostRender refresh the decimal places after each
            // render.
            functionGroup.getManager().getViewport().addListener(this);
            lengthValue = OrbitComponents.createLabel("-");
            areaValue = OrbitComponents.createLabel("-");
            angleValue = OrbitComponents.createLabel("-");
            JPanel functionPanel = OrbitComponents.createPanel(new HorizontalLayout());

            functionButtons.clear();
            for (ViewportFunction function : functionGroup.getFunctions()) {
                // Only I_MeasureFunction instances get a button. Its action command carries the
                // function description, which actionPerformed(ActionEvent) copies into the result
                // area. The panel also subscribes to each function's measure events.
                if (function instanceof I_MeasureFunction) {
                    I_MeasureFunction mf = (I_MeasureFunction) function;
                    JButton functionButton = mf.getStartAction().createButton(false, true, true);
                    functionButton.setActionCommand(mf.getDescription());
                    functionButtons.add(functionButton);
                    functionButton.addActionListener(this);
                    functionPanel.add(functionButton, HorizontalLayout.place(3));
                    mf.addMeasureListener(this);
                }
            }

            JTextArea jta = OrbitComponents.createTextArea("");
            jta.setEditable(false);
            jta.setForeground(OrbitLookAndFeel.getFocusColor());
            com.torvibex.tool.Components.setPreferredWidth(jta, 160);
            com.torvibex.tool.Components.setPreferredHeight(jta, 30);
            resultArea = jta;

            JLabel length = createBoldLabel(Settings.getLanguage(
                                            "torvibex.measure.length.label", "Length"));
            JLabel area = createBoldLabel(Settings.getLanguage(
                                            "torvibex.measure.area.label", "Area"));
            JLabel angle = createBoldLabel(Settings.getLanguage(
                                            "torvibex.measure.angle.label", "Angle"));

            // Labels are added in pairs, name then value, so each measurement name sits beside its
            // value label.
            JPanel resultPanel = OrbitComponents.createPanel(new TableLayout(2,5));
            resultPanel.add(length);
            resultPanel.add(lengthValue);
            resultPanel.add(area);
            resultPanel.add(areaValue);
            resultPanel.add(angle);
            resultPanel.add(angleValue);

            sidePanel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());
            sidePanel.add(functionPanel, VerticalLayout.place(0, true));
            sidePanel.add(resultArea, VerticalLayout.place(5, true));
            sidePanel.add(resultPanel, VerticalLayout.place(5, true));
        }
        return sidePanel;
    }

    /**
     * Get the button used to clear measurements.
     * @return The button used to clear measurements.
     */
    public JButton getClearButton(){
        return clearButton;
    }

    /**
     * Get the button used to copy the measurements to the clipboard.
     * @return The button used to copy the measurements to the clipboard.
     */
    public JButton getCopyToClipboardButton(){
        return copyToClipboardButton;
    }

    /**
     * Get the button used to copy the measurements to a new feature.
     * @return The button used to copy the measurements to a new feature.
     */
    public JButton getCopyToFeatureButton(){
        return copyToFeatureButton;
    }

    /**
     * Behaves like a clear event (null source), then recomputes the decimal places from the new
     * viewport; resultArea must already exist.
     */
    public void setViewport(I_Viewport viewport) {
        measureStateChanged(null, null, null, null);
        updateFromViewport(viewport);
    }

    @Override
    public void measureStateChanged(ViewportFunction source,
                                    Double length,
                                    Double area,
                                    Double angle){

        // A null source means the measurement was cleared. A non-null source may still pass null
        // for any single value, which updateDisplay shows as "-".
        if (source == null) {
            // The measurement was cleared
            resultArea.setText("");
            measureValues = null;
        } else {
            measureValues = new Double[] {length, area, angle};
        }
        updateDisplay();
        updateActionStates();
    }

    public java.util.ArrayList<InfoProperty> getInfoProperties() {
        java.util.ArrayList<InfoProperty> ret = new java.util.ArrayList<InfoProperty>();
        // Length uses decimalPlaces and the unit suffix, area uses the suffix followed by a
        // superscript two, and angle always uses one decimal with a degree sign; a null field
        // produces no property.
        if (measureValues != null && measureValues.length >= 3) {
            if (this.length != null) {
                ret.add(new InfoProperty("lengthXY",
                        Settings.getLanguage(
                                "torvibex.measure.length.label",
                                "Length"),
                        Numbers.doubleToString(this.length, this.decimalPlaces),
                        UnitManager.getSuffixUnit(null)
                ));
            }
            if (this.area != null) {
                ret.add(new InfoProperty("areaXY",
                        Settings.getLanguage(
                                "torvibex.measure.area.label",
                                "Area"),
                        Numbers.doubleToString(this.area, this.decimalPlaces),
                        UnitManager.getSuffixUnit(null) + "\u00b2"
                ));
            }
            if (this.angle != null) {
                ret.add(new InfoProperty("angle",
                        Settings.getLanguage(
                                "torvibex.measure.angle.label",
                                "Angle"),
                        Numbers.doubleToString(this.angle, 1),
                        "\u00b0"
                ));
            }
        }
        return ret;
    }

    @Override
    public void actionPerformed(ToolAction action) {
        if (action == clearAction) {
            // The help text is cleared only when none of the group's functions is active, so the
            // description of a running function stays visible.
            boolean noneActive = true;
            for (ViewportFunction function : functionGroup.getFunctions()) {
                if (functionGroup.getManager().isActiveFunction(function)) {
                    noneActive = false;
                    break;
                }
            }
            if (noneActive) {
                resultArea.setText(""); // Clear the function help text
            }
            measureValues = null;
            // The group clears every measure function and re-renders the viewport.
            functionGroup.clearMeasurements();
            updateDisplay();
            updateActionStates();
        }
        if (action == copyToClipboardAction) {
            String ret = "";
            java.util.ArrayList<InfoProperty> infoProperties = getInfoProperties();
            java.util.ArrayList<String> linesList = new java.util.ArrayList<String>();
            String labels = "";
            String values = "";
            // A property with an empty label is skipped together with its value, which keeps the
            // header and value columns aligned. With length and angle present, the text is a line
            // "Length<tab>Angle" followed by a line with the two values, each ending in CRLF. With
            // no properties, the result is just two empty CRLF lines.
            for (InfoProperty infoProperty : infoProperties) {
                String label = infoProperty.getLabel();
                if (label.length() != 0) {
                    if (labels.length() == 0) {
                        labels = label;
                    } else {
                        labels = labels + Measure2DPanel.tabSeparator + label;
                    }
                    String fullValue = infoProperty.getValue();
                    if (values.length() == 0) {
                        values = fullValue;
                    } else {
                        values = values + Measure2DPanel.tabSeparator + fullValue;
                    }
                }
            }

            linesList.add(labels);
            linesList.add(values);
            String[] lines = linesList.toArray(new String[0]);
            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    ret = ret + lines[i] + "\r\n";
                }
            }

            Message.print("Measure2DPanel", "Copy to clipboard : " + ret);
            ClipboardUtil.setString(ret);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e){
        // Any button click first runs the clear action, dropping the previous measurement, then
        // shows the clicked function's description; other sources only clear.
        clearAction.doAction();
        for (int i= 0; i<functionButtons.size(); i++){
            JButton but = functionButtons.get(i);
            if (but == e.getSource()){
                resultArea.setText(but.getActionCommand());
                return;
            }
        }
    }

    /**
     * Returns ceil(log10(|system-to-render scale|)), clamped at 0. A scale of 250 gives log10 of
     * about 2.40, so 3 decimals; a scale of 0.5 gives a negative log, so 0. A zero scale returns
     * early because log(0) would be negative infinity.
     */
    private static int computeDecimalPlaces(ViewDefinition vd) {
        if (!vd.hasSystemArea()) {
            return 0;
        }
        double scale = Math.abs(vd.getWorkSet().getSystemToRenderScale());
        if (scale == 0) {
            return 0;
        }
        int ret =  (int)Math.ceil(Math.log(scale) / Math.log(10.0));
        if (ret < 0) {
            ret = 0;
        }
        return ret;
    }

    private static JLabel createBoldLabel(String text) {
        JLabel ret = OrbitComponents.createLabel(text);
        ret.setFont(ret.getFont().deriveFont(Font.BOLD));
        return ret;
    }

    private void updateDisplay() {
        length = null;
        area = null;
        angle = null;
        // The fields are reset and refilled from the raw values on every call, so the unit
        // conversion below is never applied twice.
        if (measureValues != null && measureValues.length >= 3) {
            length = measureValues[0];
            area = measureValues[1];
            angle = measureValues[2];
        }

        String unitName = PreferenceManager.getDefaultUnit();
        if (unitName != null && CRSFactory.findUnit(unitName) != null) {
            // fromStandard(1) gives the preferred-unit amount per standard unit. Length is
            // multiplied by it once and area by its square: with a factor of 2, a length of 3
            // becomes 6 and an area of 5 becomes 20. An unknown or null unit leaves the values
            // unconverted, and the angle is never converted.
            double toSIFactor = CRSFactory.findUnit(unitName).fromStandard(1);

            if (length != null) {
                length *= toSIFactor;
            }
            if (area != null) {
                area *= toSIFactor * toSIFactor;
            }
        }

        // The same suffix serves as the unit for length and as the base of the area unit.
        String prefix = UnitManager.getSuffixUnit(null);

        lengthValue.setText((length != null) ?
                Numbers.doubleToString(length, decimalPlaces) + " " + prefix :
                "-");
        areaValue.setText((area != null) ?
                Numbers.doubleToString(area, decimalPlaces) + " " + prefix + "\u00b2" :
                "-");
        angleValue.setText((angle != null) ?
                Numbers.doubleToString(angle, 1) + "\u00b0" :
                "-");
    }

    /**
     * All three actions follow one flag, enabled whenever a measurement event has set values, even
     * if every individual value is null.
     */
    private void updateActionStates() {
        if (measureValues == null) {
            clearAction.setEnabled(false);
            copyToClipboardAction.setEnabled(false);
            copyToFeatureAction.setEnabled(false);
        } else {
            clearAction.setEnabled(true);
            copyToClipboardAction.setEnabled(true);
            copyToFeatureAction.setEnabled(true);
        }
    }

    /**
     * Views without a system area are ignored and keep the previous decimal places. Work happens
     * only when the scale differs from the last one seen, so ordinary renders do not reformat the
     * labels.
     */
    private void updateFromViewport(I_Viewport viewport) {
        ViewDefinition vd = viewport.getViewDefinition();
        if (!vd.hasSystemArea()) {
            return;
        }
        if (scale != vd.getScale()) {
            scale = vd.getScale();
            decimalPlaces = computeDecimalPlaces(vd);
            updateDisplay();
            updateActionStates();
        }
    }

    @Override
    public void viewportPreRender(I_Viewport viewport) {}

    /**
     * Called after each render of a viewport this panel listens to.
     */
    @Override
    public void viewportPostRender(I_Viewport viewport) {
        updateFromViewport(viewport);
    }
}
