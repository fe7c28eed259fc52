/*
 * Collects query parameters and renders them as a URL query string, encoding each value as UTF-8
 * when it is set.
 */
package com.torvibex.toolx.license.util;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class URLVariables {

    // ------------------------------------------------------
    // >> Member variables
    // ------------------------------------------------------
    
    private Map<String,String> params = new HashMap<String,String>();
    
    // ------------------------------------------------------
    // >> API
    // ------------------------------------------------------
    
    public void set(String param, String value) throws Exception {
        // A repeated name replaces the earlier value, and names are not encoded.
        params.put(param, URLEncoder.encode(value, "UTF-8"));
    }
 
    @Override
    public String toString() {
        String paramString = "";
        int count = 0;
        // HashMap gives no fixed order; with one entry, set("a","x y") renders as a=x+y.
        for (String param : params.keySet()) {
            paramString += (count>0 ? "&" : "") + param + "=";
            paramString += params.get(param);
            count++;
        }
        return paramString;
    }
    
}
