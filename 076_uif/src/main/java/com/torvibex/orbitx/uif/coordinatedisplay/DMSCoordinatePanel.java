/*
 * Shows a coordinate as two read-only degrees-minutes-seconds fields, longitude then latitude,
 * after transforming it into the panel's fixed CRS. A copy button sits beside the fields.
 * setCoordinate keeps the transformed value, which the copy action formats again, so copying
 * reflects the last update. Copying is enabled only after a successful transform and disabled when
 * the CRS pair cannot be transformed or an error occurs.
 */
package com.torvibex.orbitx.uif.coordinatedisplay;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.clipboard.ClipboardUtil;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DMSCoordinatePanel implements CoordinatePanel, ToolAction.Listener{

    private JTextField longitudeField;
    private JTextField latitudeField;

    protected JPanel panel;
    private String crsCode;
    private Coordinate transformed;
    /**
     * Seconds get 3 decimals, both in the fields and in the copied text.
     */
    private int precision = 3;

    private ToolAction copyAction;

    public DMSCoordinatePanel(String crs){
        this.crsCode = crs;

        copyAction = ToolActionFactory.create("", "uif.coordinatedialog.copy", "Copy", "", "", this);
        // Stays disabled until the first successful setCoordinate, because transformed is still
        // null before then.
        copyAction.setEnabled(false);

        longitudeField = OrbitComponents.createTextFieldNotEditable("-");
        latitudeField = OrbitComponents.createTextFieldNotEditable("-");

        longitudeField.setHorizontalAlignment(JLabel.CENTER);
        latitudeField.setHorizontalAlignment(JLabel.CENTER);

        longitudeField.setToolTipText("Longitude");
        latitudeField.setToolTipText("Latitude");

        JPanel p = OrbitComponents.createPanel(new GridLayout(1, 2, 2,0));
        p.add(longitudeField);
        p.add(latitudeField);


        panel = OrbitComponents.createPanel(new HorizontalLayout(5, 0.5f));
        panel.add(p, HorizontalLayout.place(5, 0.5f, false, true));
        panel.add(copyAction.createButton());
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void setCoordinate(String inputCRSCode, Coordinate coordinate) {

        // Transform reads the passed coordinate and writes into this copy, so the caller's object
        // is the source, not the target.
        transformed = coordinate.copy();


        try {
            // With no transform between the input CRS and this panel's CRS, both fields return to
            // the dash shown at construction.
            if(Transform.canTransform(inputCRSCode, crsCode)) {
                Transform.transform(inputCRSCode, coordinate, crsCode, transformed);
                longitudeField.setText(CoordinateUtil.formatDecimalLongitude(transformed.getX(), precision));
                latitudeField.setText(CoordinateUtil.formatDecimalLatitude(transformed.getY(), precision));
                copyAction.setEnabled(true);
            } else {
                longitudeField.setText("-");
                latitudeField.setText("-");
                copyAction.setEnabled(false);
            }
        } catch(Exception e){
            Message.printError(DMSCoordinatePanel.class.getSimpleName(), e, "Error while transforming coordinate.");
            longitudeField.setText("error");
            latitudeField.setText("error");
            copyAction.setEnabled(false);
        }
    }

    /**
     * Copies latitude first, then longitude, separated by a space, although the fields show
     * longitude first.
     */
    @Override
    public void actionPerformed(ToolAction toolAction) {
        ClipboardUtil.setString(CoordinateUtil.formatDecimalLatitude(transformed.getY(), precision)+" "+CoordinateUtil.formatDecimalLongitude(transformed.getX(), precision));
    }
}
