/*
 * Holds one set of trim detection bounds and provides static helpers that build and read the Swing
 * labels and sliders used to edit them. The bounds are left and right horizontal ranges plus
 * up/down, high/low, offset and ground-offset vertical values. The TYPE_ constants choose which
 * values matter: the four *Activated predicates and getProperties group them the same way, so
 * TYPE_HOR touches only the four horizontal values. Values travel as strings: getProperties and
 * setProperties use short keys, and getParameters uses detector.* keys, which getLabel turns into
 * captions. The slider helpers scale by MODE_0, MODE_1 or MODE_2 (whole units, tenths,
 * hundredths), so a value survives a round trip only when the setter and the getter are given the
 * same mode.
 */
package com.torvibex.detection.util.trim;

import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

/**
 * Trim detection settings. Static methods are used to generate User Interface items.
 */
public final class TrimDetection {

    /**
     * Mode one.
     */
    public static final int MODE_0 = 0;
    /**
     * Mode two.
     */
    public static final int MODE_1 = 1;
    /**
     * Mode three.
     */
    public static final int MODE_2 = 2;
    /**
     * No detection type.
     */
    public static final int TYPE_NOTHING = -1;
    /**
     * Detection type.
     */
    public static final int TYPE_HOR_VER_UP_DOWN = 0;
    /**
     * Detection type.
     */
    public static final int TYPE_HOR = 1;
    /**
     * Detection type.
     */
    public static final int TYPE_VER_UP_DOWN = 2;
    /**
     * Detection type.
     */
    public static final int TYPE_HOR_VER_HIGH_LOW = 3;
    /**
     * Detection type.
     */
    public static final int TYPE_VER_HIGH_LOW = 4;
    /**
     * Detection type.
     */
    public static final int TYPE_HOR_VER_OFFSET = 5;
    /**
     * Detection type.
     */
    public static final int TYPE_HOR_VER_GROUND_OFFSET = 6;
    /**
     * Detection type.
     */
    public static final int TYPE_VER_GROUND_OFFSET = 7;
    /**
     * Detection type.
     */
    private int type;
    /**
     * Left hand area minimum.
     */
    private double horLeftMin;
    /**
     * Left hand area maximum.
     */
    private double horLeftMax;
    /**
     * Right hand area minimum.
     */
    private double horRightMin;
    /**
     * Right hand area maximum.
     */
    private double horRightMax;
    /**
     * Up vertical area.
     */
    private double verUp;
    /**
     * Down vertical area.
     */
    private double verDown;
    /**
     * High vertical area.
     */
    private double verHigh;
    /**
     * Low vertical area.
     */
    private double verLow;
    /**
     * Vertical offset.
     */
    private double verOffset;
    /**
     * Vertical ground offset.
     */
    private double verGroundOffset;
    /**
     * Constructor.
     */
    public TrimDetection(final int pType, final double pHorLeftMin, final double pHorLeftMax, final double pHorRightMin,
            final double pHorRightMax, final double pVerUp, final double pVerDown, final double pVerHigh,
            final double pVerLow, final double pVerOffset, final double pVerGroundOffset) {
        // Stores all eleven arguments as given, with no range or ordering checks. The stored type
        // is used later only by setProperties, to pick which defaults fill missing keys.
        this.type = pType;
        this.horLeftMin = pHorLeftMin;
        this.horLeftMax = pHorLeftMax;
        this.horRightMin = pHorRightMin;
        this.horRightMax = pHorRightMax;
        this.verUp = pVerUp;
        this.verDown = pVerDown;
        this.verHigh = pVerHigh;
        this.verDown = pVerDown;
        this.verLow = pVerLow;
        this.verOffset = pVerOffset;
        this.verGroundOffset = pVerGroundOffset;
    }
    /**
     * Create a new instance.
     * 
     * @param pType
     *            Detection type
     * @return Object
     */
    public static TrimDetection createTrimDetection(final int pType) {
        // TYPE_VER_UP_DOWN gets the small defaults (horizontal 0 to 1, up and down 0.5, high 0.5,
        // low -0.5). Every other int gets the larger set, including TYPE_NOTHING and values
        // outside the constants. Example: createTrimDetection(TYPE_HOR) gives both sides 0 to 5,
        // up 3, down 1, high 1, low -1, offset 1 and ground 0. Both sets equal the fallbacks
        // setProperties uses for the same type, so loading an empty Properties into a fresh
        // instance leaves it unchanged.
        if (pType == TYPE_VER_UP_DOWN) {
            return new TrimDetection(pType, 0, 1, 0, 1, 0.5, 0.5, 0.5, -0.5, 1, 0);
        } else {
            return new TrimDetection(pType, 0, 5, 0, 5, 3, 1, 1, -1, 1, 0);
        }
    }

    public static boolean upDownActivated(final int pType) {
        // True only for the two up/down types, the same two types for which getProperties writes
        // VerUp and VerDown.
        if (pType == TYPE_HOR_VER_UP_DOWN) {
            return true;
        } else if (pType == TYPE_VER_UP_DOWN) {
            return true;
        }
        return false;
    }

    public static boolean highLowActivated(final int pType) {
        // True only for TYPE_HOR_VER_HIGH_LOW and TYPE_VER_HIGH_LOW. TYPE_HOR, TYPE_NOTHING and
        // unknown values give false here and in the other three predicates.
        if (pType == TYPE_HOR_VER_HIGH_LOW) {
            return true;
        } else if (pType == TYPE_VER_HIGH_LOW) {
            return true;
        }
        return false;
    }

    public static boolean offsetActivated(final int pType) {
        // Only the combined horizontal-and-offset type has an offset variant, so this predicate
        // checks a single constant.
        if (pType == TYPE_HOR_VER_OFFSET) {
            return true;
        }
        return false;
    }

    public static boolean groundOffsetActivated(final int pType) {
        // True for both ground-offset types, matching the two getProperties branches that write
        // VerGroundOffset.
        if (pType == TYPE_HOR_VER_GROUND_OFFSET) {
            return true;
        } else if (pType == TYPE_VER_GROUND_OFFSET) {
            return true;
        }
        return false;
    }

    public final void getProperties(final int pType, final Properties pProperties) {
        // A null target is ignored silently rather than raising an exception.
        if (pProperties == null) {
            return;
        }
        // The keys written depend on the pType argument, not on the stored type, so a caller can
        // export any grouping. An unknown type, including TYPE_NOTHING, writes nothing. Existing
        // keys outside the chosen group are left as they were.
        if (pType == TYPE_HOR_VER_UP_DOWN) {
            // The empty-string concatenation formats each double with Double.toString, so 5 is
            // stored as "5.0", the same text form as the fallback strings in setProperties.
            pProperties.setProperty("HorLeftMin", "" + horLeftMin);
            pProperties.setProperty("HorLeftMax", "" + this.horLeftMax);
            pProperties.setProperty("HorRightMin", "" + this.horRightMin);
            pProperties.setProperty("HorRightMax", "" + this.horRightMax);
            pProperties.setProperty("VerUp", "" + this.verUp);
            pProperties.setProperty("VerDown", "" + this.verDown);
        } else if (pType == TYPE_VER_UP_DOWN) {
            pProperties.setProperty("VerUp", "" + this.verUp);
            pProperties.setProperty("VerDown", "" + this.verDown);
        } else if (pType == TYPE_HOR) {
            pProperties.setProperty("HorLeftMin", "" + horLeftMin);
            pProperties.setProperty("HorLeftMax", "" + this.horLeftMax);
            pProperties.setProperty("HorRightMin", "" + this.horRightMin);
            pProperties.setProperty("HorRightMax", "" + this.horRightMax);
        } else if (pType == TYPE_HOR_VER_HIGH_LOW) {
            pProperties.setProperty("HorLeftMin", "" + horLeftMin);
            pProperties.setProperty("HorLeftMax", "" + this.horLeftMax);
            pProperties.setProperty("HorRightMin", "" + this.horRightMin);
            pProperties.setProperty("HorRightMax", "" + this.horRightMax);
            pProperties.setProperty("VerHigh", "" + this.verHigh);
            pProperties.setProperty("VerLow", "" + this.verLow);
        } else if (pType == TYPE_VER_HIGH_LOW) {
            pProperties.setProperty("VerHigh", "" + this.verHigh);
            pProperties.setProperty("VerLow", "" + this.verLow);
        } else if (pType == TYPE_HOR_VER_OFFSET) {
            pProperties.setProperty("HorLeftMin", "" + horLeftMin);
            pProperties.setProperty("HorLeftMax", "" + this.horLeftMax);
            pProperties.setProperty("HorRightMin", "" + this.horRightMin);
            pProperties.setProperty("HorRightMax", "" + this.horRightMax);
            pProperties.setProperty("VerOffset", "" + this.verOffset);
        } else if (pType == TYPE_HOR_VER_GROUND_OFFSET) {
            pProperties.setProperty("HorLeftMin", "" + horLeftMin);
            pProperties.setProperty("HorLeftMax", "" + this.horLeftMax);
            pProperties.setProperty("HorRightMin", "" + this.horRightMin);
            pProperties.setProperty("HorRightMax", "" + this.horRightMax);
            pProperties.setProperty("VerGroundOffset", "" + this.verGroundOffset);
        } else if (pType == TYPE_VER_GROUND_OFFSET) {
            pProperties.setProperty("VerGroundOffset", "" + this.verGroundOffset);
        }
    }

    public final void setProperties(final Properties pProperties) {
        if (pProperties == null) {
            return;
        }
        // All ten keys are read whatever the type, so keys that getProperties skipped for this
        // type fall back to defaults. The branch depends only on the stored type: TYPE_VER_UP_DOWN
        // gets the small defaults and every other type gets the large ones.
        if (this.type == TYPE_VER_UP_DOWN) {
            // Each read passes the same default twice: as the fallback string to
            // Properties.getProperty for a missing key, and as the numeric second argument to
            // Numbers.getDouble.
            this.horLeftMin = Numbers.getDouble(pProperties.getProperty("HorLeftMin", "0.0"), 0);
            this.horLeftMax = Numbers.getDouble(pProperties.getProperty("HorLeftMax", "1.0"), 1);
            this.horRightMin = Numbers.getDouble(pProperties.getProperty("HorRightMin", "0.0"), 0);
            this.horRightMax = Numbers.getDouble(pProperties.getProperty("HorRightMax", "1.0"), 1);
            this.verUp = Numbers.getDouble(pProperties.getProperty("VerUp", "0.5"), 0.5);
            this.verDown = Numbers.getDouble(pProperties.getProperty("VerDown", "0.5"), 0.5);
            this.verHigh = Numbers.getDouble(pProperties.getProperty("VerHigh", "0.5"), 0.5);
            this.verLow = Numbers.getDouble(pProperties.getProperty("VerLow", "-0.5"), -0.5);
            this.verOffset = Numbers.getDouble(pProperties.getProperty("VerOffset", "1.0"), 1);
            this.verGroundOffset = Numbers.getDouble(pProperties.getProperty("VerGroundOffset", "0.0"), 0);
        } else {
            // Defaults here match the else branch of createTrimDetection: horizontal 0 to 5, up 3,
            // down 1, high 1, low -1, offset 1, ground 0.
            this.horLeftMin = Numbers.getDouble(pProperties.getProperty("HorLeftMin", "0.0"), 0);
            this.horLeftMax = Numbers.getDouble(pProperties.getProperty("HorLeftMax", "5.0"), 5);
            this.horRightMin = Numbers.getDouble(pProperties.getProperty("HorRightMin", "0.0"), 0);
            this.horRightMax = Numbers.getDouble(pProperties.getProperty("HorRightMax", "5.0"), 5);
            this.verUp = Numbers.getDouble(pProperties.getProperty("VerUp", "3.0"), 3);
            this.verDown = Numbers.getDouble(pProperties.getProperty("VerDown", "1.0"), 1);
            this.verHigh = Numbers.getDouble(pProperties.getProperty("VerHigh", "1.0"), 1);
            this.verLow = Numbers.getDouble(pProperties.getProperty("VerLow", "-1.0"), -1);
            this.verOffset = Numbers.getDouble(pProperties.getProperty("VerOffset", "1.0"), 1);
            this.verGroundOffset = Numbers.getDouble(pProperties.getProperty("VerGroundOffset", "0.0"), 0);
        }
    }

    public final void getParameters(final TreeMap<String, Object> pParameters) {
        // A null map is ignored.
        if (pParameters == null) {
            return;
        }
        // All ten values are put whatever the type, as Double.toString text, overwriting any
        // earlier entries under the same keys. These keys are exactly the ones getLabel
        // recognises, so each entry can be given a caption.
        pParameters.put("detector.hor_left_min", "" + this.horLeftMin);
        pParameters.put("detector.hor_left_max", "" + this.horLeftMax);
        pParameters.put("detector.hor_right_min", "" + this.horRightMin);
        pParameters.put("detector.hor_right_max", "" + this.horRightMax);
        pParameters.put("detector.ver_up", "" + this.verUp);
        pParameters.put("detector.ver_down", "" + this.verDown);
        pParameters.put("detector.ver_high", "" + this.verHigh);
        pParameters.put("detector.ver_low", "" + this.verLow);
        pParameters.put("detector.ver_offset", "" + this.verOffset);
        pParameters.put("detector.ver_ground_offset", "" + this.verGroundOffset);
    }

    /**
     * Can left hand area to be used.
     * 
     * @return Boolean
     */
    public final boolean canUseLeft() {
        // The result comes entirely from TrajectoryAreas.canUseHorizontal applied to the stored
        // left bounds, with the minimum passed first.
        return TrajectoryAreas.canUseHorizontal(this.horLeftMin, this.horLeftMax);
    }

    /**
     * Can right hand area to be used.
     * 
     * @return Boolean
     */
    public final boolean canUseRight() {
        // Same test as canUseLeft, applied to the right-hand bounds.
        return TrajectoryAreas.canUseHorizontal(this.horRightMin, this.horRightMax);
    }

    /**
     * Can high low area to be used.
     * 
     * @return Boolean
     */
    public final boolean canUseHighLow() {
        // The low bound is passed before the high bound, the reverse of the field order in the
        // constructor, so swapping them changes what canUseVertical receives.
        return TrajectoryAreas.canUseVertical(this.verLow, this.verHigh);
    }

    /**
     * @return the horLeftMin
     */
    public final double getHorLeftMin() {
        return horLeftMin;
    }

    /**
     * @param pHorLeftMin
     *            the horLeftMin to set
     */
    public final void setHorLeftMin(final double pHorLeftMin) {
        // This and the setters below store values without checks, so min may exceed max. Any such
        // case is left for the canUse* methods to judge.
        this.horLeftMin = pHorLeftMin;
    }

    /**
     * @return the horLeftMax
     */
    public final double getHorLeftMax() {
        return horLeftMax;
    }

    /**
     * @param horLeftMax
     *            the horLeftMax to set
     */
    public final void setHorLeftMax(final double horLeftMax) {
        this.horLeftMax = horLeftMax;
    }

    /**
     * @return the horRightMin
     */
    public final double getHorRightMin() {
        return horRightMin;
    }

    /**
     * @param horRightMin
     *            the horRightMin to set
     */
    public final void setHorRightMin(final double horRightMin) {
        this.horRightMin = horRightMin;
    }

    /**
     * @return the horRightMax
     */
    public final double getHorRightMax() {
        return horRightMax;
    }

    /**
     * @param horRightMax
     *            the horRightMax to set
     */
    public final void setHorRightMax(final double horRightMax) {
        this.horRightMax = horRightMax;
    }

    /**
     * @return the verUp
     */
    public final double getVerUp() {
        return verUp;
    }

    /**
     * @param verUp
     *            the verUp to set
     */
    public final void setVerUp(final double verUp) {
        this.verUp = verUp;
    }

    /**
     * @return the verDown
     */
    public final double getVerDown() {
        return verDown;
    }

    /**
     * @param verDown
     *            the verDown to set
     */
    public final void setVerDown(final double verDown) {
        this.verDown = verDown;
    }

    /**
     * @return the verHigh
     */
    public final double getVerHigh() {
        return verHigh;
    }

    /**
     * @param verHigh
     *            the verHigh to set
     */
    public final void setVerHigh(final double verHigh) {
        this.verHigh = verHigh;
    }

    /**
     * @return the verLow
     */
    public final double getVerLow() {
        return verLow;
    }

    /**
     * @param verLow
     *            the verLow to set
     */
    public final void setVerLow(final double verLow) {
        this.verLow = verLow;
    }

    /**
     * @return the verOffset
     */
    public final double getVerOffset() {
        return verOffset;
    }

    /**
     * @param verOffset
     *            the verOffset to set
     */
    public final void setVerOffset(final double verOffset) {
        this.verOffset = verOffset;
    }

    /**
     * @return the verGroundOffset
     */
    public final double getVerGroundOffset() {
        return verGroundOffset;
    }

    /**
     * @param verGroundOffset
     *            the verGroundOffset to set
     */
    public final void setVerGroundOffset(final double verGroundOffset) {
        this.verGroundOffset = verGroundOffset;
    }

    /**
     * Get a label.
     * 
     * @param pParameter
     *            Parameter key
     * @return JLabel
     */
    public static JLabel getLabel(final String pParameter) {
        // Matching uses String.equals on the argument, so a null pParameter throws
        // NullPointerException instead of reaching the error label. Each caption is looked up
        // through Settings.getLanguage, with the English text as fallback.
        if (pParameter.equals("detector.hor_left_min")) {
            return OrbitComponents.createLabel(
                    Settings.getLanguage("core.trim_detection.label.hor_left_min", "Left Min"));
        } else if (pParameter.equals("detector.hor_left_max")) {
            return OrbitComponents.createLabel(
                    Settings.getLanguage("core.trim_detection.label.hor_left_max", "Left Max"));
        } else if (pParameter.equals("detector.hor_right_min")) {
            return OrbitComponents.createLabel(
                    Settings.getLanguage("core.trim_detection.label.hor_right_min", "Right Min"));
        } else if (pParameter.equals("detector.hor_right_max")) {
            return OrbitComponents.createLabel(
                    Settings.getLanguage("core.trim_detection.label.hot_right_max", "Right Max"));
        } else if (pParameter.equals("detector.ver_up")) {
            return OrbitComponents.createLabel(Settings.getLanguage("core.trim_detection.label.ver_up", "Up"));
        } else if (pParameter.equals("detector.ver_down")) {
            return OrbitComponents.createLabel(Settings.getLanguage("core.trim_detection.label.ver_down", "Down"));
        } else if (pParameter.equals("detector.ver_high")) {
            return OrbitComponents.createLabel(Settings.getLanguage("core.trim_detection.label.ver_high", "High"));
        } else if (pParameter.equals("detector.ver_low")) {
            return OrbitComponents.createLabel(Settings.getLanguage("core.trim_detection.label.ver_low", "Low"));
        } else if (pParameter.equals("detector.ver_offset")) {
            return OrbitComponents.createLabel(Settings.getLanguage("core.trim_detection.label.ver_offset", "Offset"));
        } else if (pParameter.equals("detector.ver_ground_offset")) {
            return OrbitComponents.createLabel(
                    Settings.getLanguage("core.trim_detection.label.ver_ground_offset", "Ground"));
        }
        // Any key not listed above gets an error caption rather than null, so callers always
        // receive a label.
        return OrbitComponents.createLabel(Settings.getLanguage("core.trim_detection.label.error", "Error"));
    }

    /**
     * Get JLabel value.
     * 
     * @param pType
     *            Mode
     * @return JLabel
     */
    public static JLabel getValueLabel(final int pType) {
        // The "..." text is a placeholder shown until setValueLabel writes a number. MODE_2 gets
        // the centimetre unit, and every other mode value, known or not, gets metres.
        if (pType == MODE_2) {
            return OrbitComponents
                    .createLabel("..." + Settings.getLanguage("core.trim_detection.label.cm", "cm"));
        } else {
            return OrbitComponents
                    .createLabel("..." + Settings.getLanguage("core.trim_detection.label.m", "m"));
        }
    }

    /**
     * Set JLabel value.
     * 
     * @param pType
     *            Mode
     * @param pComponent
     *            Component
     * @param pJSlider
     *            JSlider
     */
    public static void setValueLabel(final int pType, final JLabel pComponent, final JSlider pJSlider) {
        // pComponent must be non-null on every path. A null slider resets the text to the
        // placeholder with the metre unit, whatever the mode.
        if (pJSlider == null) {
            pComponent.setText("..." + Settings.getLanguage("core.trim_detection.label.m", "m"));
        } else if (pType == MODE_0) {
            // MODE_0 shows the slider's integer directly, so a value of 3 reads "3m".
            pComponent.setText(pJSlider.getValue() + Settings.getLanguage("core.trim_detection.label.m", "m"));
        } else if (pType == MODE_1) {
            // MODE_1 slider steps are tenths, so a value of 25 is shown as "2.5m", matching
            // getSliderValue for the same mode.
            pComponent.setText((pJSlider.getValue() / 10.0) + Settings.getLanguage("core.trim_detection.label.m", "m"));
        } else if (pType == MODE_2) {
            // MODE_2 shows the raw hundredths with the centimetre unit, so 50 reads "50cm", while
            // getSliderValue returns 0.5 for it. A mode outside the three constants leaves the
            // text unchanged.
            pComponent.setText(pJSlider.getValue() + Settings.getLanguage("core.trim_detection.label.cm", "cm"));
        }
    }

    /**
     * Set a slider value label.
     * 
     * @param pType
     *            Mode
     * @param pComponent
     *            Component
     * @param pValue
     *            Value
     */
    public static void setSliderValueLabel(final int pType, final JSlider pComponent, final double pValue) {
        // Converts a stored value into slider steps for the mode, the inverse of getSliderValue.
        // The int cast truncates toward zero instead of rounding.
        if (pType == MODE_0) {
            pComponent.setValue((int) (pValue));
        } else if (pType == MODE_1) {
            // Example: 1.25 becomes 12.5 and is truncated to 12, which getSliderValue reads back
            // as 1.2, so only whole tenths round-trip exactly.
            pComponent.setValue((int) (pValue * 10.0));
        } else {
            // Any mode other than MODE_0 and MODE_1, including unknown values, is treated as
            // hundredths, the same fallback getSliderValue uses.
            pComponent.setValue((int) (pValue * 100.0));
        }
    }

    /**
     * Get slider value.
     * 
     * @param pType
     *            Mode
     * @param pComponent
     *            Component
     * @return Slider value
     */
    public static double getSliderValue(final int pType, final JSlider pComponent) {
        double result;
        int value;
        // A null slider throws NullPointerException here. No null check exists, unlike in
        // setValueLabel.
        value = pComponent.getValue();
        if (pType == MODE_0) {
            result = value;
        } else if (pType == MODE_1) {
            // Division by 10.0 forces double arithmetic, so 25 gives 2.5 rather than the integer
            // quotient 2.
            result = (double) value / 10.0;
        } else {
            // Hundredths for MODE_2 and for any unrecognised mode: a slider at -37 gives -0.37.
            result = (double) value / 100.0;
        }
        return result;
    }

    /**
     * Get JLabel value.
     * 
     * @return JLabel
     */
    public static JLabel getOffsetValueLabel() {
        // The offset is always in centimetres, independent of the MODE_ constants.
        return OrbitComponents.createLabel("..." + Settings.getLanguage("core.trim_detection.label.cm", "cm"));
    }

    /**
     * Get JLabel value.
     * 
     * @return JLabel
     */
    public static JLabel getGroundOffsetValueLabel() {
        // Same placeholder as the offset label. The ground offset also has a fixed centimetre
        // scale.
        return OrbitComponents.createLabel("..." + Settings.getLanguage("core.trim_detection.label.cm", "cm"));
    }

    /**
     * Set JLabel value.
     * 
     * @param pComponent
     *            Component
     * @param pJSlider
     *            JSlider
     */
    public static void setOffsetValueLabel(final JLabel pComponent, final JSlider pJSlider) {
        // pComponent must be non-null. A null slider restores the placeholder text.
        if (pJSlider == null) {
            pComponent.setText("..." + Settings.getLanguage("core.trim_detection.label.cm", "cm"));
        } else {
            // Shows the raw slider integer, so 150 reads "150cm", while getOffsetSliderValue
            // returns 1.5 for it.
            pComponent.setText(pJSlider.getValue() + Settings.getLanguage("core.trim_detection.label.cm", "cm"));
        }
    }

    /**
     * Set JLabel value.
     * 
     * @param pComponent
     *            Component
     * @param pJSlider
     *            JSlider
     */
    public static void setGroundOffsetValueLabel(final JLabel pComponent, final JSlider pJSlider) {
        if (pJSlider == null) {
            // Same behaviour as setOffsetValueLabel, applied to the ground-offset label.
            pComponent.setText("..." + Settings.getLanguage("core.trim_detection.label.cm", "cm"));
        } else {
            pComponent.setText(pJSlider.getValue() + Settings.getLanguage("core.trim_detection.label.cm", "cm"));
        }
    }

    /**
     * Set a slider value label.
     * 
     * @param pComponent
     *            Component
     * @param pValue
     *            Value
     */
    public static void setOffsetSliderValueLabel(final JSlider pComponent, final double pValue) {
        // Scales by 100 and truncates toward zero, so a stored offset of 1.0 becomes 100 and 0.015
        // becomes 1.
        pComponent.setValue((int) (pValue * 100.0));
    }

    /**
     * Set a slider value label.
     * 
     * @param pComponent
     *            Component
     * @param pValue
     *            Value
     */
    public static void setGroundOffsetSliderValueLabel(final JSlider pComponent, final double pValue) {
        // Truncation toward zero also applies to negatives: -0.125 becomes -12.5 and then -12, not
        // -13.
        pComponent.setValue((int) (pValue * 100.0));
    }

    /**
     * Get slider value.
     * 
     * @param pComponent
     *            Component
     * @return Slider value
     */
    public static double getOffsetSliderValue(final JSlider pComponent) {
        double result;
        int value;
        value = pComponent.getValue();
        // Inverse of setOffsetSliderValueLabel: 100 gives 1.0, the default verOffset from
        // createTrimDetection.
        result = (double) value / 100.0;
        return result;
    }

    /**
     * Get slider value.
     * 
     * @param pComponent
     *            Component
     * @return Slider value
     */
    public static double getGroundOffsetSliderValue(final JSlider pComponent) {
        double result;
        int value;
        value = pComponent.getValue();
        // Negative steps stay negative: -300 gives -3.0 and 300 gives 3.0.
        result = (double) value / 100.0;
        return result;
    }

    /**
     * Get a slider.
     * 
     * @param pType
     *            Mode
     * @param pListener
     *            Slider listener
     * @param pMouseListener
     *            Mouse listener
     * @param pFocusListener
     *            Focus listener
     * @return JSlider
     */
    public static JSlider getMinSlider(final int pType, final ChangeListener pListener,
            final MouseListener pMouseListener, final FocusListener pFocusListener) {
        JSlider slider;
        // Configure slide
        if (pType == MODE_0) {
            // Each mode has its own numbers, and the bounds only make sense together with the same
            // mode's scale in getSliderValue. In MODE_1, 150 reads back as 15.0 and in MODE_2, 100
            // reads back as 1.0.
            slider = OrbitComponents.createSlider(0, 20, 0);
        } else if (pType == MODE_1) {
            slider = OrbitComponents.createSlider(0, 150, 0);
        } else {
            slider = OrbitComponents.createSlider(0, 100, 0);
        }
        // Listeners are attached after construction and exactly as passed.
        // Components.setPreferredWidth then gives this and every other slider factory here the
        // same preferred width of 125.
        slider.addChangeListener(pListener);
        slider.addMouseListener(pMouseListener);
        slider.addFocusListener(pFocusListener);
        Components.setPreferredWidth(slider, 125);
        return slider;
    }

    /**
     * Get a slider.
     * 
     * @param pType
     *            Mode
     * @param pListener
     *            Slider listener
     * @param pMouseListener
     *            Mouse listener
     * @param pFocusListener
     *            Focus listener
     * @return JSlider
     */
    public static JSlider getMaxSlider(final int pType, final ChangeListener pListener,
            final MouseListener pMouseListener, final FocusListener pFocusListener) {
        JSlider slider;
        // Configure slide
        if (pType == MODE_0) {
            // Read through getSliderValue, the last argument in each mode (5, 50, 100) comes back
            // as 5.0, 5.0 and 1.0. These are the horizontal maxima createTrimDetection uses for
            // the large and small defaults.
            slider = OrbitComponents.createSlider(0, 20, 5);
        } else if (pType == MODE_1) {
            slider = OrbitComponents.createSlider(0, 150, 50);
        } else {
            slider = OrbitComponents.createSlider(0, 100, 100);
        }
        slider.addChangeListener(pListener);
        slider.addMouseListener(pMouseListener);
        slider.addFocusListener(pFocusListener);
        Components.setPreferredWidth(slider, 125);
        return slider;
    }

    /**
     * Get a slider.
     * 
     * @param pType
     *            Mode
     * @param pListener
     *            Slider listener
     * @param pMouseListener
     *            Mouse listener
     * @param pFocusListener
     *            Focus listener
     * @return JSlider
     */
    public static JSlider getUpSlider(final int pType, final ChangeListener pListener,
            final MouseListener pMouseListener, final FocusListener pFocusListener) {
        JSlider slider;
        // Configure slide
        if (pType == MODE_0) {
            // The last arguments 3, 30 and 50 read back as 3.0, 3.0 and 0.5, matching the verUp
            // defaults. MODE_0 and MODE_1 use the large set and MODE_2 the TYPE_VER_UP_DOWN set.
            slider = OrbitComponents.createSlider(0, 10, 3);
        } else if (pType == MODE_1) {
            slider = OrbitComponents.createSlider(0, 50, 30);
        } else {
            slider = OrbitComponents.createSlider(0, 100, 50);
        }
        slider.addChangeListener(pListener);
        slider.addMouseListener(pMouseListener);
        slider.addFocusListener(pFocusListener);
        Components.setPreferredWidth(slider, 125);
        return slider;
    }

    /**
     * Get a slider.
     * 
     * @param pType
     *            Mode
     * @param pListener
     *            Slider listener
     * @param pMouseListener
     *            Mouse listener
     * @param pFocusListener
     *            Focus listener
     * @return JSlider
     */
    public static JSlider getDownSlider(final int pType, final ChangeListener pListener,
            final MouseListener pMouseListener, final FocusListener pFocusListener) {
        JSlider slider;
        // Configure slide
        if (pType == MODE_0) {
            // The last arguments 1, 10 and 50 read back as 1.0, 1.0 and 0.5, the verDown defaults
            // under the same pairing as the up slider.
            slider = OrbitComponents.createSlider(0, 10, 1);
        } else if (pType == MODE_1) {
            slider = OrbitComponents.createSlider(0, 50, 10);
        } else {
            slider = OrbitComponents.createSlider(0, 100, 50);
        }
        slider.addChangeListener(pListener);
        slider.addMouseListener(pMouseListener);
        slider.addFocusListener(pFocusListener);
        Components.setPreferredWidth(slider, 125);
        return slider;
    }

    /**
     * Get a slider.
     * 
     * @param pType
     *            Mode
     * @param pListener
     *            Slider listener
     * @param pMouseListener
     *            Mouse listener
     * @param pFocusListener
     *            Focus listener
     * @return JSlider
     */
    public static JSlider getHighSlider(final int pType, final ChangeListener pListener,
            final MouseListener pMouseListener, final FocusListener pFocusListener) {
        JSlider slider;
        // Configure slide
        if (pType == MODE_0) {
            // The numbers are symmetric around zero, so in every mode they read back as plus or
            // minus 10.0, 5.0 and 1.0 through getSliderValue.
            slider = OrbitComponents.createSlider(-10, 10, 0);
        } else if (pType == MODE_1) {
            slider = OrbitComponents.createSlider(-50, 50, 0);
        } else {
            slider = OrbitComponents.createSlider(-100, 100, 0);
        }
        slider.addChangeListener(pListener);
        slider.addMouseListener(pMouseListener);
        slider.addFocusListener(pFocusListener);
        Components.setPreferredWidth(slider, 125);
        return slider;
    }

    /**
     * Get a slider.
     * 
     * @param pType
     *            Mode
     * @param pListener
     *            Slider listener
     * @param pMouseListener
     *            Mouse listener
     * @param pFocusListener
     *            Focus listener
     * @return JSlider
     */
    public static JSlider getLowSlider(final int pType, final ChangeListener pListener,
            final MouseListener pMouseListener, final FocusListener pFocusListener) {
        JSlider slider;
        // Configure slide
        if (pType == MODE_0) {
            // Uses the same numbers as the high slider, so high and low are set on one shared
            // scale per mode.
            slider = OrbitComponents.createSlider(-10, 10, 0);
        } else if (pType == MODE_1) {
            slider = OrbitComponents.createSlider(-50, 50, 0);
        } else {
            slider = OrbitComponents.createSlider(-100, 100, 0);
        }
        slider.addChangeListener(pListener);
        slider.addMouseListener(pMouseListener);
        slider.addFocusListener(pFocusListener);
        Components.setPreferredWidth(slider, 125);
        return slider;
    }

    /**
     * Get a slider.
     * 
     * @param pListener
     *            Slider listener
     * @param pMouseListener
     *            Mouse listener
     * @param pFocusListener
     *            Focus listener
     * @return JSlider
     */
    public static JSlider getOffsetSlider(final ChangeListener pListener, final MouseListener pMouseListener,
            final FocusListener pFocusListener) {
        // The offset slider uses fixed numbers 0, 200 and 100 with no mode. Through
        // getOffsetSliderValue they read 0.0, 2.0 and 1.0, the last being the verOffset default.
        JSlider slider;
        // Configure slide
        slider = OrbitComponents.createSlider(0, 200, 100);
        slider.addChangeListener(pListener);
        slider.addMouseListener(pMouseListener);
        slider.addFocusListener(pFocusListener);
        Components.setPreferredWidth(slider, 125);
        return slider;
    }

    /**
     * Get a slider.
     * 
     * @param pListener
     *            Slider listener
     * @param pMouseListener
     *            Mouse listener
     * @param pFocusListener
     *            Focus listener
     * @return JSlider
     */
    public static JSlider getGroundOffsetSlider(final ChangeListener pListener, final MouseListener pMouseListener,
            final FocusListener pFocusListener) {
        // The ground-offset numbers -300, 300 and 0 read back as -3.0, 3.0 and 0.0 through
        // getGroundOffsetSliderValue. The last matches the verGroundOffset default.
        JSlider slider;
        // Configure slide
        slider = OrbitComponents.createSlider(-300, 300, 0);
        slider.addChangeListener(pListener);
        slider.addMouseListener(pMouseListener);
        slider.addFocusListener(pFocusListener);
        Components.setPreferredWidth(slider, 125);
        return slider;
    }
}
