/*
 * Shows a coordinate as two read-only decimal X and Y fields plus a copy button. With no CRS set,
 * the input is shown as given: 6 decimals for input code "4326" and 2 otherwise. With a CRS set,
 * the input is transformed into it and shown with the panel's precision. The last shown value is
 * kept so the copy action can place it on the clipboard.
 */
package com.torvibex.orbitx.uif.coordinatedisplay;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.tool.Numbers;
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

public class DegCoordinatePanel implements CoordinatePanel, ToolAction.Listener {
    private JTextField xField;
    private JTextField yField;

    private JPanel panel;
    private String crsCode;
    private ToolAction copyAction;
    private Coordinate transformed;
    /**
     * Decimals used only for transformed values; the no-CRS path picks its own 2 or 6.
     */
    private int precision = 8;

    public DegCoordinatePanel(){
        this.crsCode = null;
        buildPanel();
    }

    public DegCoordinatePanel(String crsCode){
        this.crsCode = crsCode;
        buildPanel();
    }

    /**
     * Delegates to the one-argument constructor, so the panel is built before precision is
     * overridden. The new precision applies from the next setCoordinate.
     */
    public DegCoordinatePanel(String crsCode, int precision){
        this(crsCode);
        this.precision = precision;
    }

    private void buildPanel(){

        copyAction = ToolActionFactory.create("", "uif.coordinatedialog.copy", "Copy", "", "", this);
        copyAction.setEnabled(false);

        xField = OrbitComponents.createTextFieldNotEditable("-");
        yField = OrbitComponents.createTextFieldNotEditable("-");

        xField.setHorizontalAlignment(JLabel.CENTER);
        yField.setHorizontalAlignment(JLabel.CENTER);

        xField.setToolTipText("X");
        yField.setToolTipText("Y");

        JPanel p = OrbitComponents.createPanel(new GridLayout(1, 2, 2,0));
        p.add(xField);
        p.add(yField);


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
        transformed = coordinate.copy();

        try {
            // Without a panel CRS no transform is attempted, and the copy holds the input values
            // unchanged.
            if(this.crsCode == null) {
                int numberOfDigits = 2;
                // when input CRS is EPSG4326 (geographic degrees), show 6 decimal points
                if(inputCRSCode.equals("4326")) {
                    numberOfDigits = 6;
                }
                xField.setText(""+ Numbers.doubleToString(transformed.getX(), numberOfDigits));
                yField.setText(""+ Numbers.doubleToString(transformed.getY(), numberOfDigits));
                copyAction.setEnabled(true);
            } else if(Transform.canTransform(inputCRSCode, crsCode)) {
                Transform.transform(inputCRSCode, coordinate, this.crsCode, transformed);
                xField.setText(""+ Numbers.doubleToString(transformed.getX(), precision));
                yField.setText(""+ Numbers.doubleToString(transformed.getY(), precision));
                copyAction.setEnabled(true);
            } else {
                xField.setText("-");
                yField.setText("-");
                copyAction.setEnabled(false);
            }
        } catch(Exception e){
            Message.printError(DegCoordinatePanel.class.getSimpleName(), e, "Error while transforming coordinate.");
            xField.setText("transformation error");
            yField.setText("transformation error");
            copyAction.setEnabled(false);
        }
    }
    @Override
    public void actionPerformed(ToolAction toolAction) {
        // Copies the full-precision doubles, not the rounded field text; for example x 4.5 and y
        // 51.25 give "x:4.5, y:51.25".
        ClipboardUtil.setString("x:"+transformed.getX()+", y:"+transformed.getY());
    }
}
