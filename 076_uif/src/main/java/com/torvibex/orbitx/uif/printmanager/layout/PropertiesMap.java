/*
 * Edits a map element of a print layout and drives the layout's navigation function. One button
 * switches that function on and off, one copies the main map canvas focus, and a text field sets a
 * fixed scale. The scale field keeps the denominator N of a 1/N scale, and it is the only place
 * the fixed scale is stored: applyScale, hasFixedScale and getFixedScale all read it, and
 * setFixedScale and clearFixedScale write it. The panel registers with the print layout's function
 * manager so the button label follows whichever function is active.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for map properties
 *
 */
public final class PropertiesMap extends PropertiesPanel implements
        ViewportFunctionManager.FunctionListener,
        ActionListener {

    /**
     * Our Center
     */
    private LayoutViewportComponent viewport;


    /**
     * Global properties
     */
    private PropertiesGlobal globalProperties;

    /**
     * Configure from main
     */
    private JButton positionButton;

    /**
     * Copy from main
     */
    private JButton copyButton;

    /**
     * Enter a scale
     */
    private JTextField scaleField;


    /**
     * Main components
     */
    private JPanel panel;

    /**
     * Currently shown
     */
    private DynamicComponent templateComponent;

    /**
     * Constructor
     *
     * @param viewport owner
     */
    public PropertiesMap(LayoutViewportComponent viewport) {
        this.viewport = viewport;
        this.panel = OrbitComponents.createPanel(new VerticalLayout());
        this.panel.setOpaque(false);

        // The global checkbox helper gets this panel, so it works on the element showProperties
        // last stored.
        this.globalProperties = new PropertiesGlobal(this);

        JPanel pp = OrbitComponents.createPanel(new HorizontalLayout());
        pp.setOpaque(false);
        this.positionButton = new JButton(Settings.getLanguage("printlayout.map.position.start", "Position Map"));
        this.positionButton.addActionListener(this);
        pp.add(this.positionButton, HorizontalLayout.place(5));
        this.panel.add(pp, VerticalLayout.place(5, true));

        this.copyButton = new JButton(Settings.getLanguage("printlayout.map.copy.from.map.canvas", "Copy from Map Canvas"));
        this.copyButton.setMargin(new Insets(2, 2, 2, 2));
        this.copyButton.addActionListener(this);
        this.panel.add(this.copyButton, VerticalLayout.place(5, true));

        this.scaleField = OrbitComponents.createTextField(6);
        // A JTextField fires an action event when Enter is pressed, so the scale is applied on
        // Enter and not on every keystroke.
        this.scaleField.addActionListener(this);
        JPanel pp2 = OrbitComponents.createPanel(new HorizontalLayout());
        pp2.setOpaque(false);
        pp2.add(OrbitComponents.createLabel(Settings.getLanguage("printlayout.map.set.scale", "Set to Scale") + ": 1/"), HorizontalLayout.place(0));
        pp2.add(this.scaleField, HorizontalLayout.place(5));
        this.panel.add(pp2, VerticalLayout.place(5, true));


        this.globalProperties.addCheckBoxes(this.panel);

        // Registering here lets activatedFunction and deactivatingFunction keep the position
        // button's label in step with the active function.
        this.viewport.getLayoutComponent().getPrintLayoutFunctionGroup().getManager().addListener(this);

    }


    @Override
    public final JComponent getComponent() {
        return this.panel;
    }

    @Override
    public final void showProperties(DynamicComponent component) {
        // Only the element and the checkboxes are updated here; the scale field and the map focus
        // keep their values from before.
        this.templateComponent = component;
        this.globalProperties.updateCheckBoxes();
    }

    @Override
    public final DynamicComponent getTemplateComponent() {
        return this.templateComponent;
    }

    /**
     * Start the position function
     */
    public final void startPositionFunction() {
        ViewportNavigationFunction nav =
                this.viewport.getLayoutComponent().getPrintLayoutFunctionGroup().getNavigationFunction();
        // Activating the navigation function lets the user move the map inside the layout; the
        // button then offers Stop.
        nav.activateFunction();
        this.positionButton.setText(Settings.getLanguage("printlayout.map.position.stop", "Stop"));
    }

    /**
     * Stop the position function
     */
    public final void stopPositionFunction() {
        // Stopping means activating the print function in place of navigation, and the label goes
        // back to the start text.
        this.viewport.getLayoutComponent().getPrintLayoutFunctionGroup().getPrintFunction().activateFunction();
        this.positionButton.setText(Settings.getLanguage("printlayout.map.position.start", "Position Map"));
    }

    /**
     * Copy
     */
    public final void copyFocusFromMap() {
        ViewportNavigationFunction nav =
                this.viewport.getLayoutComponent().getPrintLayoutFunctionGroup().getNavigationFunction();
        nav.copyMainMapFocus();
    }

    /**
     * Apply
     */
    private void applyScale() {
        // Converts the typed denominator to a scale fraction; for example "25000" becomes 1/25000
        // = 0.00004. Empty or unreadable text, or 0, passes 0, which hasFixedScale treats as no
        // fixed scale.
        double value = Numbers.getDouble(this.scaleField.getText(), 0);
        if (value == 0) {
            value = 0;
        } else {
            value = 1 / value;
        }
        ViewportNavigationFunction nav =
                this.viewport.getLayoutComponent().getPrintLayoutFunctionGroup().getNavigationFunction();
        nav.setFixedScale(value);
    }


    /**
     * Set focus
     *
     * @param region Region to set
     */
    public final void setFocus(SpatialBounds region) {
        ViewportNavigationFunction nav =
                this.viewport.getLayoutComponent().getPrintLayoutFunctionGroup().getNavigationFunction();
        nav.setFocusBounds(region);
    }

    /**
     * True if the user has enforced a scale
     *
     * @return True should result in fixed scale
     */
    public final boolean hasFixedScale() {
        // Any text that parses to something other than 0 counts as a fixed scale.
        double value = Numbers.getDouble(this.scaleField.getText(), 0);
        return !(value == 0);
    }

    /**
     * The fixed scale anyway (possibly 0)
     *
     * @return Fixed scale or 0
     */
    public final double getFixedScale() {
        // Does the same conversion as applyScale but does not touch the navigation function; for
        // example "1000" returns 0.001.
        double value = Numbers.getDouble(this.scaleField.getText(), 0);
        if (value == 0) {
            value = 0;
        } else {
            value = 1 / value;
        }
        return value;
    }

    /**
     * Get the system bounds
     *
     * @return The system bounds
     */
    public final SpatialBounds getSystemBounds() {
        // The bounds come from the work set of the viewport's view definition, not from the map's
        // current focus.
        return this.viewport.getViewDefinition().getWorkSet().getSpatialBounds();
    }

    /**
     * Set the scale
     *
     * @param scale Fixed scale
     */
    public final void setFixedScale(double scale) {
        // Turns the fraction back into a denominator, for example 0.0005 becomes 2000, rounds it
        // with Numbers.nice, writes it to the field, and applies it at once.
        double better = Numbers.nice(1 / scale);
        this.scaleField.setText("" + better);
        applyScale();
    }


    /**
     * Set no scale
     */
    public final void clearFixedScale() {
        // Only clears the text, so afterwards hasFixedScale returns false and getFixedScale
        // returns 0; applyScale is not called here.
        this.scaleField.setText("");
    }


    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.positionButton) {
            PropertiesMap pMap = this;
            ViewportNavigationFunction nav =
                    pMap.viewport.getLayoutComponent().getPrintLayoutFunctionGroup().getNavigationFunction();
            // The button toggles: it stops navigation if navigation is the active function and
            // starts it otherwise.
            if (pMap.viewport.getLayoutComponent().getPrintLayoutFunctionGroup().getManager().getActiveFunction() == nav) {
                pMap.stopPositionFunction();
            } else {
                pMap.startPositionFunction();
            }
        }
        if (e.getSource() == this.copyButton) {
            copyFocusFromMap();
        }
        // The scale field is a source as well, because of the action listener added for the Enter
        // key.
        if (e.getSource() == this.scaleField) {
            applyScale();
        }
    }

    /**
     * Update the text of the button
     */
    private void updateButtonText() {
        ViewportNavigationFunction nav =
                this.viewport.getLayoutComponent().getPrintLayoutFunctionGroup().getNavigationFunction();
        // Sets the label from the manager's active function rather than from what was clicked, so
        // changes made elsewhere show here too.
        if (this.viewport.getLayoutComponent().getPrintLayoutFunctionGroup().getManager().getActiveFunction() == nav) {
            this.positionButton.setText(Settings.getLanguage("printlayout.map.position.stop", "Stop"));
        } else {
            this.positionButton.setText(Settings.getLanguage("printlayout.map.position.start", "Position Map"));
        }
    }


    @Override
    public final void activatedFunction(ViewportFunctionManager m) throws Exception {
        updateButtonText();
    }

    @Override
    public final void deactivatingFunction(ViewportFunctionManager m) throws Exception {
        updateButtonText();
    }

    /**
     * Triggering a function does not change which function is active, so the label is left as it
     * is.
     */
    @Override
    public final void triggeringFunction(ViewportFunctionManager m) throws Exception {
    }
}
