package dalratra.mapping3d.sdk.viewer;

/**
 * Similar to AMap but without generic type signature.
 * Native typed getters and setters are included for quick access.
 * 
 */
public interface IMap 
{
  
  //Return the fixed type that determines what member objects can be stored in the map
  public String getGenericType();
  
  //Return all item keys
  public AList<String> listKeys();
  
  //Get an object by key, returns the default value if the key doesn't exist
  public Object getObject2(String key, Object defaultValue);
  
  //Set an object by key
  public void setObject(String key, Object value);
  
  //Get a string by key, returns the default value if the key doesn't exist
  public String getString2(String key, String defaultValue);
  
  //Set a string by key
  public void setString(String key, String value);
  
  //Get an int by key, returns the default value if the key doesn't exist
  public int getInt2(String key, int defaultValue);
  
  //Set an int by key
  public void setInt(String key, int value);

  //Get a float by key, returns the default value if the key doesn't exist
  public double getFloat2(String key, double defaultValue);
  
  //Set a float by key
  public void setFloat(String key, double value);  
  
  //Get a boolean by key, returns the default value if the key doesn't exist
  public boolean getBoolean2(String key, boolean defaultValue);
  
  //Set a boolean by key
  public void setBoolean(String key, boolean value); 
  
  //Remove a map item with the specified key  
  public void remove(String key);
  
  //Clear the full map
  public void clear();
  
}
