package com.torvibex.orbitx.uif.viewport.snap;

import com.torvibex.orbitx.uif.viewport.SnapManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The panel display all the parameters for the gap check overlay.
 */
final class GapCheckPanel implements ActionListener {
    //The overlay running the gap check
    private GapCheckOverlay overlay;
    //Panel component
    private JTextField thresholdField;
    /**
     * The buttons are kept as fields so actionPerformed can tell which one fired.
     */
    private JButton executeButton;
    private JButton clearButton;
    private JPanel panel;

    /**
     * Creates the configuration panel of the given overlay
     * @param overlay The overlay to control
     */
    GapCheckPanel(GapCheckOverlay overlay) {
        this.overlay = overlay;

        // Layout the panel.

        // A text field for the threshold.
        JPanel thresholdPanel = OrbitComponents.createPanel(new HorizontalLayout());
        thresholdPanel.add ( OrbitComponents.createLabel(
                Settings.getLanguage ( "uif.snap.gapcheck.threshold",
                        "Threshold (units):") ),
                HorizontalLayout.place ( 2 ) );
        thresholdField = OrbitComponents.createTextField ( 10 );
        // Default threshold, in the same map units as the coordinates being checked.
        thresholdField.setText("0.001");
        thresholdPanel.add(thresholdField, HorizontalLayout.place(2));
        thresholdField.setToolTipText( Settings.getLanguage (
                "uif.snap.gapcheck.threshold.tooltip",
                "Enter the smallest distance two distinct points can have" ) );

        // The execute and clear buttons.
        executeButton = OrbitComponents.createButton( Settings.getLanguage (
                "uif.snap.gapcheck.execute", "Execute" ) );
        // This panel is the single listener for both buttons.
        executeButton.addActionListener(this);
        executeButton.setToolTipText( Settings.getLanguage (
                "uif.snap.gapcheck.execute.tooltip",
                "Highlight distinct points that differ less that the given treshold" ) );
        clearButton = OrbitComponents.createButton( Settings.getLanguage (
                "uif.snap.gapcheck.clear", "Clear" ) );
        clearButton.addActionListener(this);
        JPanel actionsPanel = OrbitComponents.createPanel(new FlowLayout());
        actionsPanel.add(executeButton);
        actionsPanel.add(clearButton);

        // Full panel.
        panel = OrbitComponents.createPanel(new VerticalLayout());
        panel.add(thresholdPanel, VerticalLayout.place(2, true));
        panel.add(actionsPanel, VerticalLayout.place(2, true));
        String titleText = Settings.getLanguage ( "uif.snap.gapcheck.title",
                "Check Snap Gaps" );
        SnapManager.customizeForDialog(panel, titleText );
    }

    /**
     * Get the configuration component
     * @return the configuration panel
     */
    final JComponent getComponent() {
        return panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() == executeButton) {
            // Retrieve a delta value.
            double delta = Numbers.getDouble(thresholdField.getText(), 0.00);
            if (delta <= 0.0) {
                // Behave as if the clear button was pressed.
                overlay.clear();
            }
            else {
                // Gap-collecting starts here.
                CursorManager.setBusyCursor();
                try {
                    overlay.execute(delta);
                }
                catch ( Exception ex ) {
                    // Errors are reported rather than thrown out of the action listener.
                    Message.printError ( "GapCheckPanel", ex,
                            "Error while calculating gap-check" );
                }
                CursorManager.clearBusyCursor ( );
            }
        }

        // This is a separate check rather than an else; one event can match at most one button.
        if (actionEvent.getSource() == clearButton) {
            // Erase visual cues for a new process to begin.
            overlay.clear();
        }
    }
}
