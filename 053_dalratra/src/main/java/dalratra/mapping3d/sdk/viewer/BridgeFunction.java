package dalratra.mapping3d.sdk.viewer;

/**
 * Function call through a bridge.
 * 
 */
public interface BridgeFunction {

    /**
     * Call a function.
     * 
     * @param name
     * @param inputdata
     * @param resultExpected function result is expected
     * @return
     */
    public Object callFunction(String name, AList<Object> inputdata, boolean resultExpected);

}
