/*
 * Holds the detector parameters and converts their values between metres and the length unit
 * chosen in preferences. The constructor caches the default unit and registers itself with the
 * preference manager; a change to the "uif" package of that same manager refreshes the unit and
 * updates every parameter's labels and components. Parameter codes pick the handling: boolean,
 * interval boolean, integer, double, float, word and file. getUnitValue turns a metric value into
 * the default unit, and getMetricValue turns it back. The bulk methods walk the parameter list in
 * insertion order, and some of them only touch parameters in edit mode.
 */
package com.torvibex.detection.model;

import com.torvibex.orbit.core.coordinate.CoordinateUnit;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Unit;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.TreeMap;

public final class PreferenceDetector implements PreferenceManager.ChangeListener {
    /** Preference manager */
    private PreferenceManager manager;

    /** Default length unit */
    private String defaultUnit;

    /** Parameter list */
    private ArrayList<ParameterDetector> detectors;

    /** Create the detector preferences and listen to preference changes */
    public PreferenceDetector(PreferenceManager manager) {
      this.manager = manager;
      // The unit is read once here, and afterwards it is refreshed only by packageChanged.
      this.defaultUnit = PreferenceManager.getDefaultUnit();
      this.manager.addChangeListener(this);
      this.detectors = new ArrayList<ParameterDetector>();
    }

    /** Return the abbreviation of the default unit */
    public final String getNewAbbreviation() {
       // get default unit
       String unit = defaultUnit;
       // A null unit counts as metre.
       if (unit == null) {
           unit = "metre";
       }
       if (unit.equals("metre")) {
           return CoordinateUnit._METER.getAbbreviation();
       } else if (unit.equals("foot")) {
           return CoordinateUnit._FOOT.getAbbreviation();
       } else if (unit.equals("ftUS")){
           return CoordinateUnit._FOOT_US.getAbbreviation();
       } else if (unit.equals("yard")){
           return CoordinateUnit._YARD.getAbbreviation();
       }
       // Unit names not listed above also fall back to the metre abbreviation.
       return CoordinateUnit._METER.getAbbreviation();
   }

    /**
     * Convert and format the value
     * @param units Name of the default unit
     * @param value The value
     * @return The value converted and formatted
     */
    private static String formatValue(String units, Object value) {
      String unit = units;
      // This parses value.toString(), so a null value throws; getUnitValue checks for null before
      // calling.
      if(unit == null) {
         unit = "metre";
      }
      Unit u;
      if(unit.equals("metre")) {
         double dvalue = 0.0;
         // Metre values are only parsed and formatted to three decimals; text that cannot be
         // parsed becomes 0.0.
         dvalue = Numbers.getDouble(value.toString(), dvalue);
         return Numbers.doubleToString(dvalue, 3);
      }
      else {
         Double dvalue = 0.0;
         dvalue = Numbers.getDouble(value.toString(), dvalue);
         u = CRSFactory.findUnit(unit);
         // The value is scaled by the unit's factor for one standard unit, which assumes a purely
         // linear conversion from metres.
         dvalue = dvalue * u.fromStandard(1.0);
         return Numbers.doubleToString(dvalue, 3);
      }
  }

    /**
     * Process the measure unit.<br>
     * Return the value converted in the new measure unit
     * @param hasUnit The value has a measure unit
     * @param parameterCode The parameter-code
     * @param value The value
     * @return The value converted in the default unit
     */
    public final Object getUnitValue(boolean hasUnit, String parameterCode, Object value) {
      // This may still be null here; only the integer branch and formatValue replace null with
      // metre.
      String units = defaultUnit;
      // Boolean
      if(parameterCode.equals("1")) {
         // A missing boolean reads as false, and text that cannot be parsed also gives false.
         if(value==null) {
            return Boolean.valueOf(false);
         }
         return Numbers.getBoolean(value.toString(), false);
      }
      // Interval boolean
      if(parameterCode.equals("101")) {
         if(value==null) {
            return Boolean.valueOf(false);
         }
         return Numbers.getBoolean(value.toString(), false);
      }
      // Integer
      if(parameterCode.equals("4")) {
         if(value==null) {
            return Integer.valueOf(0);
         }
         // Without a unit, the integer is only parsed, with 0 as the fallback.
         if(hasUnit) {
            if(units == null) {
               units = "metre";
            }
            if(units.equals("metre")) {
               return Numbers.getInteger(value.toString(), 0);
            }
            else {
               double dvalue = 0.0;
               dvalue = Numbers.getDouble(value.toString(), dvalue);
               Unit u = CRSFactory.findUnit(units);
               dvalue = dvalue*u.fromStandard(1.0);
               // The converted double is formatted with zero decimals and parsed back, so the
               // result is a whole number as rounded by Numbers.doubleToString.
               return Numbers.getInteger(Numbers.doubleToString(dvalue, 0), 0);
            }
         }
         else {
            return Numbers.getInteger(value.toString(), 0);
         }
      }
      // Double
      if(parameterCode.equals("7")) {
         if(value==null) {
            return 0.0d;
         }
         if(hasUnit) {
            // Going through formatValue limits the converted double to three decimals before it is
            // parsed back.
            return Numbers.getDouble(formatValue(units, value), 0.0);
         }
         else {
            return Numbers.getDouble(value.toString(), 0.0);
         }
      }
      // Float
      if(parameterCode.equals("6")) {
         if(value==null) {
            return 0.0f;
         }
         if(hasUnit) {
            // Floats pass through the same three-decimal formatting as doubles, then are parsed as
            // float.
            return Numbers.getFloat(formatValue(units, value), 0.0f);
         }
         else {
            return Numbers.getFloat(value.toString(), 0.0f);
         }
      }
      // Word
      if(parameterCode.equals("10")) {
         if(value==null) {
            // A missing word stays null instead of becoming an empty string.
            return null;
         }
         else {
            return value.toString();
         }
      }
      // File
      if(parameterCode.equals("104")) {
         // File values are returned as their string form; null stays null.
         if(value==null) {
            return null;
         }
         else {
            return value.toString();
         }
      }
      // String
      return value;
    }

    /**
     * Process the measure unit for loading value from file and environment elements.<br>
     * Return the value converted in the new measure unit
     * @param parameterCode The parameter-code
     * @param value The value
     * @return The value converted in metric
     */
    public final Object getMetricValue(String parameterCode, Object value) {
      String units = defaultUnit;
      // A null unit counts as metre here as well, so this branch test never sees null.
      if (units == null) {
         units = "metre";
      }
      // Boolean
      if (parameterCode.equals("1")) {
         // Boolean values need no unit conversion and are returned as given.
         return value;
      }
      // Boolean intervale
      if (parameterCode.equals("101")) {
         return value;
      }
      // Integer
      if (parameterCode.equals("4")) {
         // A null value throws here because toString is called before any check.
         String dstr = value.toString();
         if (!units.equals("metre")) {
            Unit u = CRSFactory.findUnit(units);
            double dvalue = u.toStandard(Numbers.getDouble(dstr, 0.0));
            // The converted integer is returned as a decimal String, so a non-metre result may
            // carry a fraction, and the metre branch also returns a String rather than an Integer.
            return dvalue + "";
         } else {
            return dstr;
         }
      }
      // Double
      if (parameterCode.equals("7")) {
         // The value must be a Double: null fails on unboxing, and any other type throws
         // ClassCastException.
         double dvalue = (Double) value;
         if (!units.equals("metre")) {
            Unit u = CRSFactory.findUnit(units);
            return u.toStandard(dvalue);
         }
         else {
            return dvalue;
         }
      }
      // Float
      if (parameterCode.equals("6")) {
         float fvalue = (Float) value;
         if (!units.equals("metre")) {
            Unit u = CRSFactory.findUnit(units);
            // The conversion runs in double and the result is narrowed back to float.
            return (float) u.toStandard(fvalue);
         }
         else {
            return fvalue;
         }
      }
      // Word
      if (parameterCode.equals("10")) {
         // Words, file code "104" and any code not matched above are returned unchanged.
         return value;
      }
      // String
      return value;
    }

    /**
     * Add a parameter in the list
     * @param parameterDetector The parameter
     */
    public final void addParameterDetector(ParameterDetector parameterDetector) {
       // Parameters are kept in insertion order, and duplicates are not checked.
       detectors.add(parameterDetector);
    }

    /** Enabled the components of all parameters */
    public final void enabledComponents(String name, String nodeName) {
      for(int i = 0; i < detectors.size(); i++) {
         // Every parameter is enabled, with the name and node name passed through so each one can
         // decide about itself.
         detectors.get(i).enabledComponents(true, name, nodeName);
      }
    }

    /** Enabled components */
    public final void enabledComponentsWithDisableOptions(ArrayList<String> optionsNotEnabled, String nodeName) {
      for(int i = 0; i < detectors.size(); i++) {
         detectors.get(i).enabledComponentsWithDisableOptions(true, optionsNotEnabled, nodeName);
      }
    }

    /** Disabled components */
    public final void disabledComponents() {
      for(int i = 0; i < detectors.size(); i++) {
         // Disabling every parameter passes null for both name and node name.
         detectors.get(i).enabledComponents(false, null, null);
      }
    }

    /** Disabled edit components */
    public final void disabledEditComponents() {
      for(int i = 0; i < detectors.size(); i++) {
          ParameterDetector det = detectors.get(i); 
         // Only parameters in edit mode are disabled; the others keep their current state.
         if(det.inEditMode()) {
            det.enabledComponents(false, null, null);
         }
      }
    }

    /** return the parameters */
    public final TreeMap<String,Object> getParameters() {
      // Each parameter writes its own entries into a fresh TreeMap, so the result is ordered by
      // key and a later parameter with the same key overwrites an earlier one.
      TreeMap<String,Object> map = new TreeMap<String,Object>();
      for(int i = 0; i < detectors.size(); i++) {
         detectors.get(i).getParameter(this, map);
      }
      return map;
    }

    /** return the edit parameters */
    public final TreeMap<String,Object> getEditParameters(){
      TreeMap<String,Object> map = new TreeMap<String,Object>();
      for(int i = 0; i < detectors.size(); i++) {
          ParameterDetector det =  detectors.get(i);
         // Only edit-mode parameters contribute, so this is a subset of getParameters.
         if(det.inEditMode()) {
            det.getParameter(this, map);
         }
      }
      return map;
    }

    /** Set parameters from parameter list */
    public final void setParametersFromParameterList(TreeMap<String,Object> parameters) {
      for(int i = 0; i < detectors.size(); i++) {
         detectors.get(i).setParametersFromParameterList(this, parameters);
      }
    }

    /** Set parameters and components */
    public final void setParametersAndComponents(TreeMap<String,Object> parameters) {
      for(int i = 0; i < detectors.size(); i++) {
          ParameterDetector det =detectors.get(i);
          // For each parameter, the value and component are set before the unit label is
          // refreshed.
          det.setParametersAndComponents(this, parameters);
          det.setUnitLabels(this);
      }
    }

    /** Set a parameter and components */
    public final void setOneParameterAndComponents(String name, TreeMap<String,Object> parameters) {
      for(int i = 0; i < detectors.size(); i++) {
          ParameterDetector det =detectors.get(i);
          // Only the first parameter with a matching name is updated, and a name with no match
          // changes nothing.
          if(det.getName().equals(name)) {
            det.setParametersAndComponents(this, parameters);
            det.setUnitLabels(this);
            return;
         }
      }
    }

    /**
     * Packages being added are ignored.
     */
    @Override
    public void packageAdded(PreferenceManager manager, String packageName) {
        //Nothing
    }

    /**
     * Packages being removed are ignored.
     */
    @Override
    public void packageRemoved(PreferenceManager manager, String packageName) {
        //Nothing
    }

    @Override
    public void packageChanged(PreferenceManager manager, String packageName) {
       // Only events from the manager this object registered with are handled; they are compared
       // by reference.
       if(this.manager == manager) {
          if(packageName.equals("uif")) {
             defaultUnit = PreferenceManager.getDefaultUnit();
             // All unit labels are refreshed in a first full pass, and only then are all
             // components reset in a second pass.
             for(int i=0; i<detectors.size(); i++) {
                detectors.get(i).setUnitLabels(this);
             }
             for(int i=0; i<detectors.size(); i++) {
                detectors.get(i).setComponents(this);
             }
          }
       }
    }

    /**
     * Changes to single keys are ignored; only whole-package changes refresh the unit.
     */
    @Override
    public void packageKeyChanged(PreferenceManager manager, String packageName, String key) {
        //Nothing
    }
}
