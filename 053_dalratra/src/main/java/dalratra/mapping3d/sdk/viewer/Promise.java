package dalratra.mapping3d.sdk.viewer;

/**
 * Representation of a promise as used for return values
 * 
 */
public class Promise<T>
{
  
  /**
   * T types the result; this class stores neither the id nor a result.
   */
  public void setId(int id){}
  
  //Return true if the promise is resolved (non-blocking)
  public boolean isResolved(){return false;}

}
