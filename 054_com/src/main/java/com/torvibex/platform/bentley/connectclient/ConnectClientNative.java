package com.torvibex.platform.bentley.connectclient;

import com.torvibex.tool.win32.COMTools;
import com.sun.jna.platform.win32.COM.COMLateBindingObject;
import com.sun.jna.platform.win32.COM.Dispatch;
import com.sun.jna.platform.win32.COM.IDispatch;
import com.sun.jna.platform.win32.COM.Unknown;
import com.sun.jna.platform.win32.OaIdl;
import com.sun.jna.platform.win32.Variant;

import java.util.ArrayList;

public class ConnectClientNative extends COMLateBindingObject {

    private static ConnectClientNative instance = null; 

    /* static constants of the environement. */
    public static final String ENV_DEVELOPMENT = "https://dev-connect-realitydataservices.bentley.com/";
    public static final String ENV_QA = "https://qa-connect-realitydataservices.bentley.com/";
    public static final String ENV_PERF_TEST = "https://perf-connect-realitydataservices.bentley.com/";
    public static final String ENV_PRODUCTION = "https://connect-realitydataservices.bentley.com/";
    public static final String ENV_PROD_STAGING = "https://connect-realitydataservices-staging.bentley.com/";

    
    /**
     * Get the unique instance of the ConnectClientNative and
     * initialize COM for the current thread.
     * 
     * @return The unique instance of the ConnectClientNative.
     */
    public static ConnectClientNative getInstance() {
        // initialize the COM for the current thread
        COMTools.initialize();
        // The instance is created once and reused; COM is initialized on every call because it is
        // per thread.
        if (instance==null) {
            instance = new ConnectClientNative();
        }
        return instance;
    }

    /**
     * Constructor 
     */
    private ConnectClientNative() {
        // Binds late by ProgID, so calls are dispatched by method name at run time.
        super("API.V2.ConnectClientAPI", false);
    }
    
    /**
     * Simple method to return the buddi url corresponding to the service.
     * 
     * @param service The name of the service.
     * @return The url of the service.
     */
    public String GetBuddiUrl(String service) {
        // call the function GetBuddiUrl
        Variant.VARIANT var_result = invoke("GetBuddiUrl", new Variant.VARIANT(service));
        // get the string
        return var_result.stringValue();
    }
    
    /**
     * Get the version of the Bentley Connection Client.
     * 
     * @return A string giving the version.
     */
    public String GetClientVersion() {
        // call the function GetClientVersion
        Variant.VARIANT var_result = invoke("GetClientVersion");
        // get the string
        return var_result.stringValue();
    }

    /**
     * Get the projects visible by the connectionClient.
     * @return the list of the projects visible.
     */
    public ArrayList<IProjectInfo> GetProjects() {
        ArrayList<IProjectInfo> projects = new ArrayList<IProjectInfo>();
        // get the projects
        Variant.VARIANT variant_projects = invoke("GetProjects");
        // The COM call returns the projects as a one-dimensional SAFEARRAY, locked while its
        // elements are read.
        OaIdl.SAFEARRAY safearray_projects = (OaIdl.SAFEARRAY) variant_projects.getValue();
        // lock the array
        safearray_projects.lock();
        // get and check the bounds
        int lower = safearray_projects.getLBound(0);
        int upper = safearray_projects.getUBound(0);
        // The bounds are inclusive: lower 0 and upper 2 give three projects.
        for (int i = lower; i <= upper; i++) {
            // get the project
            Unknown element = (Unknown) safearray_projects.getElement(new int[] { i });
            // Each element pointer is wrapped as a Dispatch so its properties can be read by name.
            IProjectInfo project = new IProjectInfoNative(new Dispatch(element.getPointer()));            
            projects.add(project);
        }
        // unlock the array
        safearray_projects.unlock();
        return projects;
    }
    
    /**
     * Generate and get a Security Token with the rights of a specific url.
     * 
     * @param url The url the token is generated for.
     * @return A string giving the Security Token (json string), this Token can be used
     *         in an Authorization header field of the http query.
     */
    public String GetSerializedDelegateSecurityToken(String url) {
        // call the function GetSerializedDelegateSecurityToken
        Variant.VARIANT var_result = invoke("GetSerializedDelegateSecurityToken",new Variant.VARIANT(url));
        // get the string
        return var_result.stringValue();
    }
        
    /**
     * Get informations about the current connected user.
     * @return An IUserInfo giving the informations about the current connected used.
     */
    public IUserInfo GetUserInformation() {
        Variant.VARIANT var_result = invoke("GetUserInformation");
        // The returned VARIANT holds an IDispatch, which is wrapped to read the user properties.
        IDispatch idispatch = (IDispatch) var_result.getValue();
        return new IUserInfoNative(idispatch);
    }
    
    /**
     * Get the information: is the current user connected?
     * @return true if the user is connected.
     */
    public boolean IsLoggedIn() {
        // call the function IsLoggedIn()
        Variant.VARIANT var_result = invoke("IsLoggedIn");
        // get the boolean
        return var_result.booleanValue();        
    }
    
}
