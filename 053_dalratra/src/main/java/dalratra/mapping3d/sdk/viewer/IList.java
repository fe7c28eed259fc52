package dalratra.mapping3d.sdk.viewer;

/**
 * Similar to AList but without generic type signature
 * 
 */
public interface IList 
{
  
  //Return the fixed type that determines what member objects can be stored in the list
  public String getGenericType();
  
  //Return the size of the list
  public int size();
  
  //Return the object with the specified index
  public Object getObject(int index);

  //Add an object to the list  
  public void addObject(Object object);
  
  //Clear the list
  public void clear();
  
}
