/*
 * Draws a color legend for trajectory positional error and lets the user choose a lower and upper
 * error bound with a range slider. The constructor builds an outer panel with the visibility
 * checkbox on top, this component in the center and the slider below. paintComponent maps the
 * slider positions onto the error range from Trajectory.getMinMaxError, paints the gradient and
 * labels, and writes the resulting values into the shared RenderParameters. Slider moves and
 * checkbox clicks notify ITrajectoryListeners and re-render the viewport.
 */
package com.torvibex.app.ext.panorama.trajectory;

import com.torvibex.app.ext.panorama.datatype.LayerTrajectory;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.publics.ITrajectoryListener;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ORangeSlider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts both as the painted legend area and as the listener for its own slider and visibility
 * checkbox.
 */
public final class LegendPanel extends JComponent implements ActionListener, ChangeListener {

    private MoMaDataType dataType;
    /**
     * Shared with the trajectory rendering: colors are read from it, and display values and
     * visibility are written back by painting, calculate and applyVisibility.
     */
    private LayerTrajectory.RenderParameters renderParameters;

    private JLabel minLabel;
    private JLabel maxLabel;
    private JLabel positionalErrorLabel;
    private JLabel minValueLabel;
    private JLabel maxValueLabel;
    private JLabel lowerValueLabel;
    private JLabel upperValueLabel;
    private JLabel middleValueLabel;
    private ORangeSlider rangeSlider;
    private JCheckBox visibilityCheckBox;
	/**
	 * Other "show trajectory" checkboxes that setShowTrajectory keeps in step with the visibility
	 * checkbox.
	 */
	private ArrayList<JCheckBox> showTrajectoryCheckBoxes;

    /**
     * Outer container returned by getComponent; this legend is its center child.
     */
    private JPanel panel;

    private Trajectory[] trajectories;
    /**
     * Optional; when set, every paint reports a layer change through it.
     */
    private LayerUseContext layerUseContext;

    private ArrayList<ITrajectoryListener> trajectoryListeners;

    
	public LegendPanel(MoMaDataType dataType, LayerTrajectory.RenderParameters renderParameters) {

        this.dataType = dataType;
        this.renderParameters = renderParameters;

        this.trajectoryListeners = new ArrayList<ITrajectoryListener>();

        // Thumbs start at 250 and 750 of 1000, so the initial band covers the second and third
        // quarters of the error range; with errors 0 to 8 that is 2 to 6.
        rangeSlider = new ORangeSlider(0, 1000);
        rangeSlider.setValue(250);
        rangeSlider.setUpperValue(750);
        rangeSlider.addChangeListener(this);
        
		minLabel = 	OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud,
				Settings.getLanguage("ext.panorama.hud.trajectory.min", "Min"));
	    // These labels are painted by hand rather than laid out by a container, so their size must
	    // be set explicitly before their width can be used for alignment.
	    resetLabelBounds(minLabel);
	    maxLabel = OrbitComponents
				.createLabel(OrbitComponents.LabelStyle.Hud,
						Settings.getLanguage(
								"ext.panorama.hud.trajectory.max", "Max"));
	    resetLabelBounds(maxLabel);
	    positionalErrorLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, Settings.getLanguage("ext.panorama.hud.trajectory.positional.error", "Positional Error (m)"));
	    resetLabelBounds(positionalErrorLabel);
	    minValueLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "0.0");
	    resetLabelBounds(minValueLabel);
	    maxValueLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "0.0");
	    resetLabelBounds(maxValueLabel);

	    lowerValueLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "0.0");
	    resetLabelBounds(lowerValueLabel);
	    upperValueLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "0.0");
	    resetLabelBounds(upperValueLabel);

	    middleValueLabel = OrbitComponents.createLabel(OrbitComponents.LabelStyle.Hud, "0.0");
	    resetLabelBounds(middleValueLabel);

	    showTrajectoryCheckBoxes = new ArrayList<JCheckBox>();
        visibilityCheckBox = OrbitComponents.createCheckBox(OrbitComponents.CheckBoxStyle.Hud,
				Settings.getLanguage(
						"ext.panorama.hud.overlays.trajectory",
						"Display Trajectory (in 3D and Map)"), null, false);
        visibilityCheckBox.addActionListener(this);
        // Leaves a 10 px gap between the checkbox and the gradient below it.
        visibilityCheckBox.setBorder(new EmptyBorder(0, 0, 10, 0));

        panel = OrbitComponents.createPanel(new BorderLayout());
        // 300x120 leaves room for the 35 px gradient plus three label rows, the lowest starting at
        // y=67.
        panel.setPreferredSize(new Dimension(300, 120));
        panel.add(visibilityCheckBox, BorderLayout.NORTH);
        panel.add(this, BorderLayout.CENTER);
        panel.add(rangeSlider, BorderLayout.SOUTH);
	}

    /**
     * Get the panel component that contains the legend
     * @return The panel component
     */
    public final JComponent getComponent() {
        return panel;
    }

    /**
     * Get the "Visibility" checkbox
     * @return The checkbox
     */
    public final JCheckBox getVisibilityCheckBox() {
        return visibilityCheckBox;
    }

    public final void addShowTrajectoryCheckBox(JCheckBox showTrajectoryCheckBox) {
        // Ignores a checkbox that is already registered, so it is not updated twice.
        if(!showTrajectoryCheckBoxes.contains(showTrajectoryCheckBox)) {
            showTrajectoryCheckBoxes.add(showTrajectoryCheckBox);
        }
    }

    /**
     * Get the current trajectories
     * @return The trajectories
     */
	public final Trajectory[] getTrajectories() {
		return trajectories;
	}

    /**
     * Set the current trajectories
     * @param trajectories The trajectories
     */
	public final void setTrajectories(Trajectory[] trajectories) {
		this.trajectories = trajectories;
	}

	public final void setLayerUseContext(LayerUseContext layerUseContext) {
		this.layerUseContext = layerUseContext;
	}

    /**
     * Sizes the label to its preferred size at the origin; it must be redone after each setText so
     * alignment uses the width of the new text.
     */
    private static void resetLabelBounds(JLabel label) {
        Dimension prefSize = label.getPreferredSize();
        label.setBounds(0, 0, prefSize.width, prefSize.height);
    }

    // alignment: 0 = left (no clamping), 1 = centered on x, 2 = right-aligned on x; others only clamp to the width
    private static void drawLabelAligned(Graphics graphics, JLabel label, int x, int y, int alignment, int anchorSize0, int anchorSize1, int anchorSize2) {

        // Only the clamp uses anchorSize1, which callers pass as the component width. Example with
        // width 300 and a 40 px label: right-aligned at x=300 gives 260; centered at x=10 gives
        // -10, clamped to 0.
        if (alignment != 0) {
            if (alignment == 1) {
                x -= label.getWidth()/2;
            }
            if (alignment == 2) {
                x -= label.getWidth();
            }
            if(x < 0) {
                x = 0;
            }
            if(x + label.getWidth() > anchorSize1) {
                x = anchorSize1 - label.getWidth();
            }
        }

		final int _x = x;
		final int _y = y;

		// A copy of the Graphics is translated so the label paints at (x, y) without shifting the
		// caller's origin.
		final Graphics g2 = graphics.create();
		g2.translate(_x, _y);
		label.paint(g2);
	}

    /**
     * Performs the same slider-to-value mapping as paintComponent but without painting. Example:
     * slider maximum 1000, lower thumb 250, errors 1.0 to 5.0 gives q1 0.25 and value1 2.0.
     * Returns with nothing changed when given null.
     */
    public final void calculate(Trajectory[] trajectories) {
        if (trajectories == null) {
            return;
        }
		// The maximum is read from the model, so the mapping follows the slider's range.
		final double maxSlider = rangeSlider.getModel().getMaximum();
		final double[] minMaxError = Trajectory
				.getMinMaxError(trajectories);
		final int v1 = rangeSlider.getValue();
		final double q1 = v1 / maxSlider;
		final double value1 = minMaxError[0] + q1
				* (minMaxError[1] - minMaxError[0]);
		final int v2 = rangeSlider.getUpperValue();
		final double q2 = v2 / maxSlider;
		final double value2 = minMaxError[0] + q2
				* (minMaxError[1] - minMaxError[0]);

        renderParameters.setDisplayValue1(value1);
        renderParameters.setDisplayValue2(value2);
        renderParameters.setDisplayValueMin(minMaxError[0]);
        renderParameters.setDisplayValueMax(minMaxError[1]);
    }

	@Override
	protected final void paintComponent(Graphics graphics) {

        final int width = getWidth();
        final int height = getHeight();

		final double maxSlider = rangeSlider.getModel().getMaximum();
		// Slider positions become pixels across the width; with width 300 and thumbs at 250 and
		// 750, x1 is 75, x2 is 225 and xm is 150.
		final int x1 = (int) Math.round((double) width
				* rangeSlider.getValue()
				/ maxSlider);
		final int x2 = (int) Math.round((double) width
				* rangeSlider.getUpperValue()
				/ maxSlider);
		final int xm = (x1 + x2) / 2;

		// Draw gradient;
		final Graphics2D g2 = (Graphics2D) graphics;
		// Four 35 px bands: solid color1 left of x1, color1 to intermediate up to xm, intermediate
		// to color2 up to x2, then solid color2 to the edge.
		g2.setPaint(renderParameters.getColor1());
		g2.fillRect(0, 0, x1, 35);
		g2.setPaint(new GradientPaint(x1, 0, renderParameters.getColor1(), xm, 0, renderParameters.getColorIntermediate()));
		g2.fillRect(x1, 0, xm - x1, 35);
		g2.setPaint(new GradientPaint(xm, 0, renderParameters.getColorIntermediate(), x2, 0, renderParameters.getColor2()));
		g2.fillRect(xm, 0, x2 - xm, 35);
		g2.setPaint(renderParameters.getColor2());
		g2.fillRect(x2, 0, width - x2, 35);

		// Draw min & max labels
		drawLabelAligned(graphics, minLabel, 0, 40, 0, 3, width, height);
		drawLabelAligned(graphics, maxLabel, width, 40, 2, 3, width, height);
	    drawLabelAligned(graphics, positionalErrorLabel, width/2, 40, 1, 3, width, height);

		// Draw min & max values
		final double[] minMaxError = Trajectory.getMinMaxError(trajectories);
		minValueLabel.setText(Numbers.doubleToString(minMaxError[0], 3));
		resetLabelBounds(minValueLabel);
		maxValueLabel.setText(Numbers.doubleToString(minMaxError[1], 3));
		resetLabelBounds(maxValueLabel);
		drawLabelAligned(graphics, minValueLabel, 0, 54, 0, 3, width, height);
		drawLabelAligned(graphics, maxValueLabel, width, 54, 2, 3, width, height);

		// Compute actual values according to slider values
		final int v1 = rangeSlider.getValue();
		final double q1 = v1 / maxSlider;
		final double value1 = minMaxError[0] + q1
				* (minMaxError[1] - minMaxError[0]);
		final int v2 = rangeSlider.getUpperValue();
		final double q2 = v2 / maxSlider;
		final double value2 = minMaxError[0] + q2
				* (minMaxError[1] - minMaxError[0]);

		// Display those values
		lowerValueLabel.setText(Numbers.doubleToString(value1, 3));
		resetLabelBounds(lowerValueLabel);
		upperValueLabel.setText(Numbers.doubleToString(value2, 3));
        resetLabelBounds(upperValueLabel);
		// Because the mapping is linear, the mean of the two values belongs at xm, the midpoint of
		// the thumb pixels, up to rounding.
		middleValueLabel.setText(Numbers.doubleToString(
				0.5 * (value1 + value2), 3));
		resetLabelBounds(middleValueLabel);

		// Draw values
		drawLabelAligned(graphics, lowerValueLabel, x1, 67, 1, 3, width, height);
		drawLabelAligned(graphics, upperValueLabel, x2, 67, 1, 3, width, height);
		drawLabelAligned(graphics, middleValueLabel, xm, 54, 1, 3, width, height);

		// Each repaint pushes the current values to the renderer, so a slider move reaches the
		// layer once the legend is repainted.
		renderParameters.setDisplayValue1(value1);
		renderParameters.setDisplayValue2(value2);
		renderParameters.setDisplayValueMin(minMaxError[0]);
		renderParameters.setDisplayValueMax(minMaxError[1]);

		if (layerUseContext != null) {
			layerUseContext.changedLayer(null);
		}
	}

	/**
	 * Handle when a trajectory layer's "show trajectory" checkbox is changed
	 * @param showTrajectoryCheckBox The "Show trajectory" checkbox for a trajectory layer
	 */
	public final void setShowTrajectory(JCheckBox showTrajectoryCheckBox) {
		// Copies the clicked box's state into the visibility checkbox, applies it, then sets every
		// other registered box to match, skipping the source by reference.
		visibilityCheckBox.setSelected(showTrajectoryCheckBox.isSelected());
		applyVisibility();
		Message.print("LegendPanel", "Number of 'Show trajectory' checkboxes : " + showTrajectoryCheckBoxes.size());
		for(int i = 0; i < showTrajectoryCheckBoxes.size(); i++) {
			JCheckBox showTrajectoryCheckBox2 = showTrajectoryCheckBoxes.get(i);
			if(showTrajectoryCheckBox2 != showTrajectoryCheckBox) {
				showTrajectoryCheckBox2.setSelected(visibilityCheckBox.isSelected());
			}
		}
	}

	/**
	 * Apply visibility from the visibility checkbox
	 */
	private void applyVisibility() {
		
		boolean visible = visibilityCheckBox.isSelected();
		
		// Stores the flag in the render parameters, then repaints the legend, which in turn pushes
		// the display values again.
		renderParameters.setVisible(visible);

		repaint();
	}

	private void renderViewport() {
		// Asks the desktop's viewport to render, so changes show up in the 3D view.
		dataType.getApplication().getDesktop().getViewportComponent().render();
	}

    @Override
    public final void stateChanged(ChangeEvent e) {
        // Reacts only to the range slider, notifying listeners before repainting and rendering.
        if(e.getSource() == rangeSlider) {
            informChangedSlider();
            repaint();
            renderViewport();
        }
    }

    @Override
	public final void actionPerformed(final ActionEvent e) {
        // Visibility is applied first so listeners and the viewport render see the new flag.
        if (e.getSource() == visibilityCheckBox) {
            applyVisibility();
            informChangedSlider();
            renderViewport();
        }
    }

    public final void informChangedSlider() {
        // Iterates over a snapshot, so a listener may add or remove listeners during notification
        // without disturbing the loop.
        ITrajectoryListener[] listeners = trajectoryListeners.toArray(new ITrajectoryListener[0]);
        for(ITrajectoryListener l : listeners) {
            l.changedSlider(rangeSlider);
        }
    }

    public final void addTrajectoryListener(ITrajectoryListener l) {
        // Duplicates are not rejected; callers can check with hasTrajectoryListener first, and a
        // duplicate would be notified once per entry.
        trajectoryListeners.add(l);
    }
    public final void removeTrajectoryListener(ITrajectoryListener l) {
        // Removes only the first matching entry.
        trajectoryListeners.remove(l);
    }
    public final boolean hasTrajectoryListener(ITrajectoryListener l) {
        return trajectoryListeners.contains(l);
    }

}
