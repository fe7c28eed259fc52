/*
 * Holds one displayed measurement property as four text fields, a name, a label, a value and its
 * unit kept apart, all stored as given.
 */
package dalratra.mapping3d.sdk.viewer;

/**
 * Represents a measurement property
 * 
 */
public class MeasureProperty
{
  
  public static final String TYPE = "MP";
  
  public String name;
  public String label;
  public String value;
  public String unit;
  
  public MeasureProperty(String name, String label, String value, String unit)
  {
    this.name = name;
    this.label = label;
    this.value = value;
    this.unit = unit;
  }
 
  public String toString()
  {
    return "[MeasureProperty:name=" + name + ",label=" + label + ",value=" + value + ",unit=" + unit + "]";    
  }

}
