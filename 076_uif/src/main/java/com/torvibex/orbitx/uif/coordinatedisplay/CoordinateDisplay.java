/*
 * Stacks one labelled row per coordinate panel and sends every coordinate update to all rows; each
 * row converts the coordinate into its own CRS or format. Rows are added with addDisplayPanel
 * before the content goes into a window. addedToWindow then sizes the panel from the row count and
 * the first row's height, and packs the window at a fixed size. Labels are kept equally wide so
 * the value fields line up.
 */
package com.torvibex.orbitx.uif.coordinatedisplay;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CoordinateDisplay implements ComponentWindow.Content {
    //Title
    private String title = Settings.getLanguage("uif.coordinatedisplay.title", "Coordinate Display");

    /**
     * Only MODE_DMS changes behaviour in addDisplayPanel. Any other value, MODE_DECIMAL included,
     * gives a decimal panel.
     */
    public static final int MODE_DECIMAL = 10;
    public static final int MODE_DMS = 20;

    //Component
    private ComponentWindow componentWindow;

    //GUI
    private JPanel panel;
    private List<CoordinatePanel> coordinatePanels = new ArrayList<>();
    private List<JLabel> labels = new ArrayList<>();


    /**
     * Creates a coordinate display panel.
     */
    public CoordinateDisplay(){
        panel = OrbitComponents.createPanel();
        panel.setLayout(new VerticalLayout());
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    public void addDisplayPanel(String labelFrom, String crs, int displayMode){
        CoordinatePanel panel;
        // A given CRS code must be known to CRSFactory, or the call throws before anything is
        // added. A null code gives a panel that shows coordinates untransformed.
        if(crs != null) {
            CRS crsObj = CRSFactory.findCRS(crs);
            if(crsObj == null){
                throw new RuntimeException("CRS code '"+crs+"' not found.");
            }

            if (displayMode == MODE_DMS) {
                panel = new DMSCoordinatePanel(crs);
            } else if (crs.equals("4326")) {
                panel = new DegCoordinatePanel(crs);
            } else {
                panel = new DegCoordinatePanel(crs, 2);
            }
        } else {
            panel = new DegCoordinatePanel();
        }
        JPanel p = OrbitComponents.createPanel(new BorderLayout(0, 0));
        JLabel label = OrbitComponents.createLabel(labelFrom);
        labels.add(label);
        coordinatePanels.add(panel);
        p.add(label, BorderLayout.WEST);
        p.add(panel.getComponent(), BorderLayout.CENTER);
        this.panel.add(p, VerticalLayout.place(2, true));
        // Realigning after each addition widens every label to the widest one, since the new label
        // may be longer.
        alignLabels();
    }

    /**
     * Every row receives the same input CRS and coordinate and decides itself whether it can
     * transform them.
     */
    public void updateCoordinate(String crs, Coordinate coordinate){
        if(crs == null) {
            throw new RuntimeException("CRS code cannot be null.");
        }

        for (CoordinatePanel coordinatePanel : coordinatePanels){
            coordinatePanel.setCoordinate(crs, coordinate);
        }
    }

    /**
     * The shared width is the widest preferred label width plus 5 pixels. For example, labels 60
     * and 90 wide both become 95.
     */
    private void alignLabels(){
        int width = 0;
        for(JLabel label : labels){
            if(label.getPreferredSize().width + 5 > width){
                width = label.getPreferredSize().width + 5;
            }
        }
        for(JLabel label : labels){
            Components.setPreferredWidth(label, width);
        }
    }

    @Override
    public void addedToWindow(ComponentWindow componentWindow) {
        this.componentWindow = componentWindow;

        Window window = this.componentWindow.getWindow();
        Components.setPreferredWidth(panel, 380);
        // Assumes all rows are as tall as the first. With 3 rows 24 high and insets 5 and 5, the
        // height is 4 + 72 + 4 + 10 = 90. It throws when no row exists, and getHeight is 0 if the
        // row has not been laid out yet.
        int height = 4 + coordinatePanels.get(0).getComponent().getHeight() * coordinatePanels.size() + (2 * (coordinatePanels.size() - 1)) + panel.getInsets().top + panel.getInsets().bottom;
        Components.setPreferredHeight(panel, height);
        // Only JFrame and JDialog windows are made non-resizable and packed; other window types
        // keep their size.
        if(window instanceof JFrame){
            JFrame frame = (JFrame)window;
            frame.setResizable(false);
            frame.pack();
        } else if(window instanceof JDialog){
            JDialog dialog = (JDialog)window;
            dialog.setResizable(false);
            dialog.pack();
        }
    }

    @Override
    public ComponentWindow getComponentWindow() {
        return componentWindow;
    }

    @Override
    public JComponent getWindowComponent() {

        return panel;
    }

    @Override
    public Cursor getWindowCursor() {
        return null;
    }

    @Override
    public String getWindowTitle() {
        return title;
    }
}
