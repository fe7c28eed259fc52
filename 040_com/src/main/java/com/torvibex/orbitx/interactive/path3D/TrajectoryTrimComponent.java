package com.torvibex.orbitx.interactive.path3D;

import com.torvibex.detection.util.trim.TrimDetection;
import com.torvibex.orbitx.interactive.path3D.publics.ITrajectoryTrimListener;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class contains the components needed to modify the trim variables of a
 * trajectory detector or of the default values of those detectors.
 */
public class TrajectoryTrimComponent implements FocusListener, MouseListener,
		ChangeListener {

	// To mark that a slider is one of the sliders of the left trims
	public static final String LEFT = "Left";
	// To mark that a slider is one of the sliders of the right trims
	public static final String RIGHT = "Right";
	// To mark that a slider is the slider of the up trim
	public static final String UP = "Up";
	// To mark that a slider is the slider of the down trim
	public static final String DOWN = "Down";
	// To mark that a slider is the slider of the high trim
	public static final String HIGH = "High";
	// To mark that a slider is the slider of the low trim
	public static final String LOW = "Low";
	// To mark that a slider is the slider of the offset trim
	public static final String OFFSET = "Offset";
	// To mark that a slider is the slider of the ground offset trim
	public static final String GROUND_OFFSET = "GroundOffset";
	// To mark that a slider is the slider of the left min trim
	public static final String LEFT_MIN = "LeftMin";
	// To mark that a slider is the slider of the right min trim
	public static final String RIGHT_MIN = "RightMin";
	// To mark that a slider is the slider of the left max trim
	public static final String LEFT_MAX = "LeftMax";
	// To mark that a slider is the slider of the right max trim
	public static final String RIGHT_MAX = "RightMax";
	// To mark that a slider is the slider of the left middle trim
	public static final String LEFT_MIDDLE = "LeftMiddle";
	// To mark that a slider is the slider of the right middle trim
	public static final String RIGHT_MIDDLE = "RightMiddle";
	// To mark that a slider is the slider of the left up trim
	public static final String LEFT_UP = "LeftUp";
	// To mark that a slider is the slider of the right up trim
	public static final String RIGHT_UP = "RightUp";
	// To mark that a slider is the slider of the left down trim
	public static final String LEFT_DOWN = "LeftDown";
	// To mark that a slider is the slider of the right down trim
	public static final String RIGHT_DOWN = "RightDown";
	// To mark that a slider is the slider of the left high trim
	public static final String LEFT_HIGH = "LeftHigh";
	// To mark that a slider is the slider of the right high trim
	public static final String RIGHT_HIGH = "RightHigh";
	// To mark that a slider is the slider of the left low trim
	public static final String LEFT_LOW = "LeftLow";
	// To mark that a slider is the slider of the right low trim
	public static final String RIGHT_LOW = "RightLow";
	// To mark that a slider is the slider of the left offset high trim
	public static final String LEFT_OFFSET_HIGH = "LeftOffsetHigh";
	// To mark that a slider is the slider of the right offset high trim
	public static final String RIGHT_OFFSET_HIGH = "RightOffsetHigh";
	// To mark that a slider is the slider of the left offset low trim
	public static final String LEFT_OFFSET_LOW = "LeftOffsetLow";
	// To mark that a slider is the slider of the right offset low trim
	public static final String RIGHT_OFFSET_LOW = "RightOffsetLow";
	// To mark that a slider is the slider of the left ground offset trim
	public static final String LEFT_GROUND_OFFSET = "LeftGroundOffset";
	// To mark that a slider is the slider of the right ground offset trim
	public static final String RIGHT_GROUND_OFFSET = "RightGroundOffset";

	// The mode of this component
	private int mode;
	// The type of the trim components that are managed here
	private int type;
	// The listener associated to this component
	private ITrajectoryTrimListener listener;

	private JLabel leftMinLabel;
	private JLabel leftMaxLabel;
	private JLabel rightMinLabel;
	private JLabel rightMaxLabel;
	private JLabel upLabel;
	private JLabel downLabel;
	private JLabel highLabel;
	private JLabel lowLabel;
	private JLabel offsetLabel;
	private JLabel groundOffsetLabel;

	private JSlider leftMinSlider;
	private JSlider leftMaxSlider;
	private JSlider rightMinSlider;
	private JSlider rightMaxSlider;
	private JSlider upSlider;
	private JSlider downSlider;
	private JSlider highSlider;
	private JSlider lowSlider;
	private JSlider offsetSlider;
	private JSlider groundOffsetSlider;

	private JLabel leftMinValueLabel;
	private JLabel leftMaxValueLabel;
	private JLabel rightMinValueLabel;
	private JLabel rightMaxValueLabel;
	private JLabel upValueLabel;
	private JLabel downValueLabel;
	private JLabel highValueLabel;
	private JLabel lowValueLabel;
	private JLabel offsetValueLabel;
	private JLabel groundOffsetValueLabel;

	/**
	 * Set to true only while setComponents loads detector values into the sliders. stateChanged
	 * returns at once while it is set, so any change events those loads raise are never written
	 * back into the detector and never trigger a band refresh.
	 */
	private boolean updating;

	/**
	 * Builds a new trajectory trim component
	 * 
	 * @param mode
	 *            The mode of the trim components
	 * @param listener
	 *            The object that publishes some trajectory trim variables
	 */
	public TrajectoryTrimComponent(int mode, ITrajectoryTrimListener listener) {
		// Checked here because setComponents and every event handler call the listener without
		// testing it.
		if (listener == null) {
			throw new RuntimeException(
					"TrajectoryTrimComponent : Trajectory trim listener can't be null");
		}
		// The mode is passed to every slider, value label and value conversion except the offset
		// and ground offset ones, so a slider is always built and read with the same mode.
		this.mode = mode;
		this.listener = listener;
		// -1 marks that addComponents has not been called yet. No branch there matches it.
		type = -1;
		leftMinLabel = TrimDetection.getLabel("detector.hor_left_min");
		leftMaxLabel = TrimDetection.getLabel("detector.hor_left_max");
		rightMinLabel = TrimDetection.getLabel("detector.hor_right_min");
		rightMaxLabel = TrimDetection.getLabel("detector.hor_right_max");
		upLabel = TrimDetection.getLabel("detector.ver_up");
		downLabel = TrimDetection.getLabel("detector.ver_down");
		highLabel = TrimDetection.getLabel("detector.ver_high");
		lowLabel = TrimDetection.getLabel("detector.ver_low");
		offsetLabel = TrimDetection.getLabel("detector.ver_offset");
		groundOffsetLabel = TrimDetection.getLabel("detector.ver_ground_offset");
		// The left and right min sliders come from the same factory but are separate instances.
		// Every handler tells sliders apart by identity, and this object is given as all three
		// listener arguments, so each slider reports its focus, mouse and change events here.
		leftMinSlider = TrimDetection.getMinSlider(this.mode, this, this, this);
		leftMaxSlider = TrimDetection.getMaxSlider(this.mode, this, this, this);
		rightMinSlider = TrimDetection.getMinSlider(this.mode, this, this, this);
		rightMaxSlider = TrimDetection.getMaxSlider(this.mode, this, this, this);
		upSlider = TrimDetection.getUpSlider(this.mode, this, this, this);
		downSlider = TrimDetection.getDownSlider(this.mode, this, this, this);
		highSlider = TrimDetection.getHighSlider(this.mode, this, this, this);
		lowSlider = TrimDetection.getLowSlider(this.mode, this, this, this);
		// The offset and ground offset sliders and their value labels are built without the mode.
		// They also use their own value conversions in setComponents and stateChanged.
		offsetSlider = TrimDetection.getOffsetSlider(this, this, this);
		groundOffsetSlider = TrimDetection
				.getGroundOffsetSlider(this, this, this);
		leftMinValueLabel = TrimDetection.getValueLabel(this.mode);
		leftMaxValueLabel = TrimDetection.getValueLabel(this.mode);
		rightMinValueLabel = TrimDetection.getValueLabel(this.mode);
		rightMaxValueLabel = TrimDetection.getValueLabel(this.mode);
		upValueLabel = TrimDetection.getValueLabel(this.mode);
		downValueLabel = TrimDetection.getValueLabel(this.mode);
		highValueLabel = TrimDetection.getValueLabel(this.mode);
		lowValueLabel = TrimDetection.getValueLabel(this.mode);
		offsetValueLabel = TrimDetection.getOffsetValueLabel();
		groundOffsetValueLabel = TrimDetection.getGroundOffsetValueLabel();
	}

	/**
	 * Gets the mode of this component
	 * 
	 * @return The mode given at construction
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Gets the type of the trajectory that can be managed by this component
	 * 
	 * @return The type last given to addComponents, or -1 if none was given
	 */
	public int getType() {
		return type;
	}

	/**
	 * Enables/disables the different components of this component
	 * 
	 * @param enabled
	 *            True if it has to be enabled
	 */
	public void enabledComponents(boolean enabled) {
		// Applies to all thirty components, including those not in the panel for the current type,
		// so they are in the same state if a later addComponents shows them.
		leftMinLabel.setEnabled(enabled);
		leftMaxLabel.setEnabled(enabled);
		rightMinLabel.setEnabled(enabled);
		rightMaxLabel.setEnabled(enabled);
		upLabel.setEnabled(enabled);
		downLabel.setEnabled(enabled);
		highLabel.setEnabled(enabled);
		lowLabel.setEnabled(enabled);
		offsetLabel.setEnabled(enabled);
		groundOffsetLabel.setEnabled(enabled);
		leftMinSlider.setEnabled(enabled);
		leftMaxSlider.setEnabled(enabled);
		rightMinSlider.setEnabled(enabled);
		rightMaxSlider.setEnabled(enabled);
		upSlider.setEnabled(enabled);
		downSlider.setEnabled(enabled);
		highSlider.setEnabled(enabled);
		lowSlider.setEnabled(enabled);
		offsetSlider.setEnabled(enabled);
		groundOffsetSlider.setEnabled(enabled);
		leftMinValueLabel.setEnabled(enabled);
		leftMaxValueLabel.setEnabled(enabled);
		rightMinValueLabel.setEnabled(enabled);
		rightMaxValueLabel.setEnabled(enabled);
		upValueLabel.setEnabled(enabled);
		downValueLabel.setEnabled(enabled);
		highValueLabel.setEnabled(enabled);
		lowValueLabel.setEnabled(enabled);
		offsetValueLabel.setEnabled(enabled);
		groundOffsetValueLabel.setEnabled(enabled);
	}

	/**
	 * @return A new panel managed through a table layout, that can be used to
	 *         host the components given by this component
	 */
	public static JPanel getPanelToUse() {
		// Three columns, matching the label, slider and value triples that addComponents adds.
		return OrbitComponents.createPanel(new TableLayout(
				3, new Insets(0, 0, 0, 0), 5,
				2));
	}

	/**
	 * Given a panel and a type of trim, adds the trim components of this type
	 * at the right position in the panel that is given. The panel is updated
	 * and all the non trim components are deleted.
	 * 
	 * @param panel
	 *            The panel that has to be updated
	 * @param type
	 *            The type of the trim components that have to be added
	 */
	public void addComponents(JPanel panel, int type) {
		this.type = type;
		// Every component in the panel is removed first, including ones not created here, so one
		// panel can be switched between types without leftovers from the previous type.
		panel.removeAll();
		// Components are added in label, slider, value triples so that each triple fills one row
		// of the three-column layout from getPanelToUse. Type 0 shows left, right, up and down;
		// type 1 left and right; type 2 up and down; type 3 left, right, high and low; type 4 high
		// and low; type 5 left, right and offset; type 6 left, right and ground offset; type 7
		// ground offset only. For example, type 3 adds 6 rows, or 18 components, and type 5 adds 5
		// rows, or 15 components. Any other type leaves the panel empty.
		if (this.type == 0) {
			// Left trims
			panel.add(leftMinLabel);
			panel.add(leftMinSlider);
			panel.add(leftMinValueLabel);
			panel.add(leftMaxLabel);
			panel.add(leftMaxSlider);
			panel.add(leftMaxValueLabel);
			// Right trims
			panel.add(rightMinLabel);
			panel.add(rightMinSlider);
			panel.add(rightMinValueLabel);
			panel.add(rightMaxLabel);
			panel.add(rightMaxSlider);
			panel.add(rightMaxValueLabel);
			// Up trim
			panel.add(upLabel);
			panel.add(upSlider);
			panel.add(upValueLabel);
			// Down trim
			panel.add(downLabel);
			panel.add(downSlider);
			panel.add(downValueLabel);
		} else if (this.type == 2) {
			// Up trim
			panel.add(upLabel);
			panel.add(upSlider);
			panel.add(upValueLabel);
			// Down trim
			panel.add(downLabel);
			panel.add(downSlider);
			panel.add(downValueLabel);
		} else if (this.type == 1) {
			// Left trims
			panel.add(leftMinLabel);
			panel.add(leftMinSlider);
			panel.add(leftMinValueLabel);
			panel.add(leftMaxLabel);
			panel.add(leftMaxSlider);
			panel.add(leftMaxValueLabel);
			// Right trims
			panel.add(rightMinLabel);
			panel.add(rightMinSlider);
			panel.add(rightMinValueLabel);
			panel.add(rightMaxLabel);
			panel.add(rightMaxSlider);
			panel.add(rightMaxValueLabel);
		} else if (this.type == 3) {
			// Left trims
			panel.add(leftMinLabel);
			panel.add(leftMinSlider);
			panel.add(leftMinValueLabel);
			panel.add(leftMaxLabel);
			panel.add(leftMaxSlider);
			panel.add(leftMaxValueLabel);
			// Right trims
			panel.add(rightMinLabel);
			panel.add(rightMinSlider);
			panel.add(rightMinValueLabel);
			panel.add(rightMaxLabel);
			panel.add(rightMaxSlider);
			panel.add(rightMaxValueLabel);
			// High trim
			panel.add(highLabel);
			panel.add(highSlider);
			panel.add(highValueLabel);
			// Low trim
			panel.add(lowLabel);
			panel.add(lowSlider);
			panel.add(lowValueLabel);
		} else if (this.type == 4) {
			// High trim
			panel.add(highLabel);
			panel.add(highSlider);
			panel.add(highValueLabel);
			// Low trim
			panel.add(lowLabel);
			panel.add(lowSlider);
			panel.add(lowValueLabel);
		} else if (this.type == 5) {
			// Left trims
			panel.add(leftMinLabel);
			panel.add(leftMinSlider);
			panel.add(leftMinValueLabel);
			panel.add(leftMaxLabel);
			panel.add(leftMaxSlider);
			panel.add(leftMaxValueLabel);
			// Right trims
			panel.add(rightMinLabel);
			panel.add(rightMinSlider);
			panel.add(rightMinValueLabel);
			panel.add(rightMaxLabel);
			panel.add(rightMaxSlider);
			panel.add(rightMaxValueLabel);
			// Vertical offset trim
			panel.add(offsetLabel);
			panel.add(offsetSlider);
			panel.add(offsetValueLabel);
		} else if (this.type == 6) {
			// Left trims
			panel.add(leftMinLabel);
			panel.add(leftMinSlider);
			panel.add(leftMinValueLabel);
			panel.add(leftMaxLabel);
			panel.add(leftMaxSlider);
			panel.add(leftMaxValueLabel);
			// Right trims
			panel.add(rightMinLabel);
			panel.add(rightMinSlider);
			panel.add(rightMinValueLabel);
			panel.add(rightMaxLabel);
			panel.add(rightMaxSlider);
			panel.add(rightMaxValueLabel);
			// Ground offset trim
			panel.add(groundOffsetLabel);
			panel.add(groundOffsetSlider);
			panel.add(groundOffsetValueLabel);
		} else if (this.type == 7) {
			// Ground offset trim
			panel.add(groundOffsetLabel);
			panel.add(groundOffsetSlider);
			panel.add(groundOffsetValueLabel);
		}
		// Both calls are needed because the panel's children were replaced. Without them a panel
		// that is already showing keeps its old layout and painting.
		panel.revalidate();
		panel.repaint();
	}

	/**
	 * Setup the components of this component using the current values.
	 */
	public void setComponents() {
		// The detector is fetched from the listener on each call rather than kept in a field, so
		// this loads from whichever detector the listener returns now. stateChanged does the same.
		TrimDetection t = listener.getTrimDetection(this);
		// Without a detector only the value labels are reset. The sliders keep their current
		// position, and updating is not touched.
		if (t == null) {
			// Initialization of the labels
			TrimDetection.setValueLabel(mode, leftMinValueLabel, null);
			TrimDetection.setValueLabel(mode, leftMaxValueLabel, null);
			TrimDetection.setValueLabel(mode, rightMinValueLabel, null);
			TrimDetection.setValueLabel(mode, rightMaxValueLabel, null);
			TrimDetection.setValueLabel(mode, upValueLabel, null);
			TrimDetection.setValueLabel(mode, downValueLabel, null);
			TrimDetection.setValueLabel(mode, highValueLabel, null);
			TrimDetection.setValueLabel(mode, lowValueLabel, null);
			TrimDetection.setOffsetValueLabel(offsetValueLabel, null);
			TrimDetection.setGroundOffsetValueLabel(groundOffsetValueLabel,
					null);
		} else {
			// This must be raised before the first slider is set. Otherwise each value loaded from
			// the detector would reach stateChanged, be written back into the detector and refresh
			// the bands once per slider.
			updating = true;
			// Horizontal trim
			TrimDetection.setSliderValueLabel(mode, leftMinSlider,
					t.getHorLeftMin());
			TrimDetection.setValueLabel(mode, leftMinValueLabel, leftMinSlider);
			TrimDetection.setSliderValueLabel(mode, leftMaxSlider,
					t.getHorLeftMax());
			TrimDetection.setValueLabel(mode, leftMaxValueLabel, leftMaxSlider);
			TrimDetection.setSliderValueLabel(mode, rightMinSlider,
					t.getHorRightMin());
			TrimDetection.setValueLabel(mode, rightMinValueLabel,
					rightMinSlider);
			TrimDetection.setSliderValueLabel(mode, rightMaxSlider,
					t.getHorRightMax());
			TrimDetection.setValueLabel(mode, rightMaxValueLabel,
					rightMaxSlider);
			// Vertical trim
			TrimDetection.setSliderValueLabel(mode, upSlider, t.getVerUp());
			TrimDetection.setValueLabel(mode, upValueLabel, upSlider);
			TrimDetection.setSliderValueLabel(mode, downSlider, t.getVerDown());
			TrimDetection.setValueLabel(mode, downValueLabel, downSlider);
			TrimDetection.setSliderValueLabel(mode, highSlider, t.getVerHigh());
			TrimDetection.setValueLabel(mode, highValueLabel, highSlider);
			TrimDetection.setSliderValueLabel(mode, lowSlider, t.getVerLow());
			TrimDetection.setValueLabel(mode, lowValueLabel, lowSlider);
			// Vertical offset trim
			TrimDetection.setOffsetSliderValueLabel(offsetSlider,
					t.getVerOffset());
			TrimDetection.setOffsetValueLabel(offsetValueLabel, offsetSlider);
			// Vertical ground offset trim
			TrimDetection.setGroundOffsetSliderValueLabel(groundOffsetSlider,
					t.getVerGroundOffset());
			TrimDetection.setGroundOffsetValueLabel(groundOffsetValueLabel,
					groundOffsetSlider);
			// Cleared only here, so user moves of the sliders are handled again from this point
			// on.
			updating = false;
		}
	}

	@Override
	// State changed : triggered when the user has changed the value of a slide
	public void stateChanged(ChangeEvent event) {
		// Ignores the change events raised while setComponents loads detector values.
		if (updating) {
			return;
		}
		TrimDetection t = listener.getTrimDetection(this);
		// Without a detector there is nothing to write into, so the value label is not updated
		// either.
		if (t == null) {
			return;
		}
		if (event.getSource() == leftMinSlider) {
			// While the user drags, only the value label follows the slider. The detector is
			// written and the bands are refreshed once, when the drag ends. The same pattern holds
			// for every slider below.
			if (!leftMinSlider.getValueIsAdjusting()) {
				TrimDetection.setValueLabel(mode, leftMinValueLabel,
						leftMinSlider);
				t.setHorLeftMin(TrimDetection.getSliderValue(mode,
						leftMinSlider));
				// The key passed to refreshTrajectoryBands is the same key used to build this
				// slider's label in the constructor.
				listener.refreshTrajectoryBands(this, "detector.hor_left_min");
			} else {
				TrimDetection.setValueLabel(mode, leftMinValueLabel,
						leftMinSlider);
			}
		} else if (event.getSource() == leftMaxSlider) {
			if (!leftMaxSlider.getValueIsAdjusting()) {
				TrimDetection.setValueLabel(mode, leftMaxValueLabel,
						leftMaxSlider);
				t.setHorLeftMax(TrimDetection.getSliderValue(mode,
						leftMaxSlider));
				listener.refreshTrajectoryBands(this, "detector.hor_left_max");
			} else {
				TrimDetection.setValueLabel(mode, leftMaxValueLabel,
						leftMaxSlider);
			}
		} else if (event.getSource() == rightMinSlider) {
			if (!rightMinSlider.getValueIsAdjusting()) {
				TrimDetection.setValueLabel(mode, rightMinValueLabel,
						rightMinSlider);
				t.setHorRightMin(TrimDetection.getSliderValue(mode,
						rightMinSlider));
				listener.refreshTrajectoryBands(this, "detector.hor_right_min");
			} else {
				TrimDetection.setValueLabel(mode, rightMinValueLabel,
						rightMinSlider);
			}
		} else if (event.getSource() == rightMaxSlider) {
			if (!rightMaxSlider.getValueIsAdjusting()) {
				TrimDetection.setValueLabel(mode, rightMaxValueLabel,
						rightMaxSlider);
				t.setHorRightMax(TrimDetection.getSliderValue(mode,
						rightMaxSlider));
				listener.refreshTrajectoryBands(this, "detector.hor_right_max");
			} else {
				TrimDetection.setValueLabel(mode, rightMaxValueLabel,
						rightMaxSlider);
			}
		} else if (event.getSource() == upSlider) {
			if (!upSlider.getValueIsAdjusting()) {
				TrimDetection.setValueLabel(mode, upValueLabel, upSlider);
				t.setVerUp(TrimDetection.getSliderValue(mode, upSlider));
				listener.refreshTrajectoryBands(this, "detector.ver_up");
			} else {
				TrimDetection.setValueLabel(mode, upValueLabel, upSlider);
			}
		} else if (event.getSource() == downSlider) {
			if (!downSlider.getValueIsAdjusting()) {
				TrimDetection.setValueLabel(mode, downValueLabel, downSlider);
				t.setVerDown(TrimDetection.getSliderValue(mode, downSlider));
				listener.refreshTrajectoryBands(this, "detector.ver_down");
			} else {
				TrimDetection.setValueLabel(mode, downValueLabel, downSlider);
			}
		} else if (event.getSource() == highSlider) {
			if (!highSlider.getValueIsAdjusting()) {
				TrimDetection.setValueLabel(mode, highValueLabel, highSlider);
				t.setVerHigh(TrimDetection.getSliderValue(mode, highSlider));
				listener.refreshTrajectoryBands(this, "detector.ver_high");
			} else {
				TrimDetection.setValueLabel(mode, highValueLabel, highSlider);
			}
		} else if (event.getSource() == lowSlider) {
			if (!lowSlider.getValueIsAdjusting()) {
				TrimDetection.setValueLabel(mode, lowValueLabel, lowSlider);
				t.setVerLow(TrimDetection.getSliderValue(mode, lowSlider));
				listener.refreshTrajectoryBands(this, "detector.ver_low");
			} else {
				TrimDetection.setValueLabel(mode, lowValueLabel, lowSlider);
			}
		} else if (event.getSource() == offsetSlider) {
			if (!offsetSlider.getValueIsAdjusting()) {
				TrimDetection.setOffsetValueLabel(offsetValueLabel,
						offsetSlider);
				t.setVerOffset(TrimDetection.getOffsetSliderValue(offsetSlider));
				listener.refreshTrajectoryBands(this, "detector.ver_offset");
			} else {
				TrimDetection.setOffsetValueLabel(offsetValueLabel,
						offsetSlider);
			}
		} else if (event.getSource() == groundOffsetSlider) {
			if (!groundOffsetSlider.getValueIsAdjusting()) {
				TrimDetection.setGroundOffsetValueLabel(groundOffsetValueLabel,
						groundOffsetSlider);
				t.setVerGroundOffset(TrimDetection
						.getGroundOffsetSliderValue(groundOffsetSlider));
				listener.refreshTrajectoryBands(this, "detector.ver_ground_offset");
			} else {
				TrimDetection.setGroundOffsetValueLabel(groundOffsetValueLabel,
						groundOffsetSlider);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	/**
	 * The min and max sliders of one side report the same marker, LEFT or RIGHT. Only focusGained
	 * gives the finer LEFT_MIN, LEFT_MAX, RIGHT_MIN and RIGHT_MAX markers.
	 */
	@Override
	// Mouse entered : triggered when the user has put the cursor on the slider
	public void mouseEntered(MouseEvent event) {
		if (event.getSource() == leftMinSlider) {
			listener.changedTrimSlider(this, LEFT);
		} else if (event.getSource() == leftMaxSlider) {
			listener.changedTrimSlider(this, LEFT);
		} else if (event.getSource() == rightMinSlider) {
			listener.changedTrimSlider(this, RIGHT);
		} else if (event.getSource() == rightMaxSlider) {
			listener.changedTrimSlider(this, RIGHT);
		} else if (event.getSource() == upSlider) {
			listener.changedTrimSlider(this, UP);
		} else if (event.getSource() == downSlider) {
			listener.changedTrimSlider(this, DOWN);
		} else if (event.getSource() == highSlider) {
			listener.changedTrimSlider(this, HIGH);
		} else if (event.getSource() == lowSlider) {
			listener.changedTrimSlider(this, LOW);
		} else if (event.getSource() == offsetSlider) {
			listener.changedTrimSlider(this, OFFSET);
		} else if (event.getSource() == groundOffsetSlider) {
			listener.changedTrimSlider(this, GROUND_OFFSET);
		}
	}

	/**
	 * Every slider clears the marker with null when the cursor leaves. Events from other sources
	 * are ignored.
	 */
	@Override
	// Mouse exited : triggered when the user has removed the cursor from the
	// slider
	public void mouseExited(MouseEvent event) {
		if (event.getSource() == leftMinSlider) {
			listener.changedTrimSlider(this, null);
		} else if (event.getSource() == leftMaxSlider) {
			listener.changedTrimSlider(this, null);
		} else if (event.getSource() == rightMinSlider) {
			listener.changedTrimSlider(this, null);
		} else if (event.getSource() == rightMaxSlider) {
			listener.changedTrimSlider(this, null);
		} else if (event.getSource() == upSlider) {
			listener.changedTrimSlider(this, null);
		} else if (event.getSource() == downSlider) {
			listener.changedTrimSlider(this, null);
		} else if (event.getSource() == highSlider) {
			listener.changedTrimSlider(this, null);
		} else if (event.getSource() == lowSlider) {
			listener.changedTrimSlider(this, null);
		} else if (event.getSource() == offsetSlider) {
			listener.changedTrimSlider(this, null);
		} else if (event.getSource() == groundOffsetSlider) {
			listener.changedTrimSlider(this, null);
		}
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	/**
	 * Up, down, high, low, offset and ground offset report the same markers here as in
	 * mouseEntered.
	 */
	@Override
	// Called when a slider gains the focus
	public void focusGained(FocusEvent event) {
		if (event.getSource() == leftMinSlider) {
			listener.focusedTrimSlider(this, LEFT_MIN);
		} else if (event.getSource() == leftMaxSlider) {
			listener.focusedTrimSlider(this, LEFT_MAX);
		} else if (event.getSource() == rightMinSlider) {
			listener.focusedTrimSlider(this, RIGHT_MIN);
		} else if (event.getSource() == rightMaxSlider) {
			listener.focusedTrimSlider(this, RIGHT_MAX);
		} else if (event.getSource() == upSlider) {
			listener.focusedTrimSlider(this, UP);
		} else if (event.getSource() == downSlider) {
			listener.focusedTrimSlider(this, DOWN);
		} else if (event.getSource() == highSlider) {
			listener.focusedTrimSlider(this, HIGH);
		} else if (event.getSource() == lowSlider) {
			listener.focusedTrimSlider(this, LOW);
		} else if (event.getSource() == offsetSlider) {
			listener.focusedTrimSlider(this, OFFSET);
		} else if (event.getSource() == groundOffsetSlider) {
			listener.focusedTrimSlider(this, GROUND_OFFSET);
		}
	}

	/**
	 * Losing focus clears the marker with null, whichever slider had it.
	 */
	@Override
	// Called when a slider loses the focus
	public void focusLost(FocusEvent event) {
		if (event.getSource() == leftMinSlider) {
			listener.focusedTrimSlider(this, null);
		} else if (event.getSource() == leftMaxSlider) {
			listener.focusedTrimSlider(this, null);
		} else if (event.getSource() == rightMinSlider) {
			listener.focusedTrimSlider(this, null);
		} else if (event.getSource() == rightMaxSlider) {
			listener.focusedTrimSlider(this, null);
		} else if (event.getSource() == upSlider) {
			listener.focusedTrimSlider(this, null);
		} else if (event.getSource() == downSlider) {
			listener.focusedTrimSlider(this, null);
		} else if (event.getSource() == highSlider) {
			listener.focusedTrimSlider(this, null);
		} else if (event.getSource() == lowSlider) {
			listener.focusedTrimSlider(this, null);
		} else if (event.getSource() == offsetSlider) {
			listener.focusedTrimSlider(this, null);
		} else if (event.getSource() == groundOffsetSlider) {
			listener.focusedTrimSlider(this, null);
		}
	}

}
