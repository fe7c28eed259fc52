package com.torvibex.services.license;

import com.torvibex.services.license.client.BindingType;
import com.torvibex.services.license.client.LicenseAction;
import com.torvibex.services.license.client.LicenseDescription;
import com.torvibex.services.license.publics.ILicenseService;
import com.torvibex.services.license.request.ListActionsRequest;
import com.torvibex.services.license.request.ListActionsResponse;
import com.torvibex.services.license.request.ListLicensesRequest;
import com.torvibex.services.license.request.ListLicensesResponse;
import com.torvibex.services.license.request.SetLicenseRequest;
import com.torvibex.services.license.request.SetLicenseResponse;
import com.torvibex.services.login.publics.ILoginService;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.user.publics.IUserService;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Versions;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.CheckReply;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.test.TestResult;
import com.torvibex.tool.test.Testable;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseFailure;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseType;
import com.torvibex.toolx.license.engine.LicenseTypes;
import com.torvibex.toolx.license.engine.network.LicenseRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Network entry point of the license server. It dispatches requests by class, and on each timer
 * event it drops leases that have not been renewed.
 */
public final class LicenseService implements ILicenseService, I_ServiceProvider, Testable, Timer.Listener
{
    private I_ServiceContainer serviceContainer;
    private ServiceDeclaration declaration;
    private boolean active;
    private LicenseRequestManager requestManager;

/*---------------------------------------------------------------------------------------------------------------------
* ISERVICEPROVIDER
*--------------------------------------------------------------------------------------------------------------------*/

    /**
     * Function which initializes the service.
     *@param serviceContainer Reference to the service container.
     *@param declaration Reference to the service declaration. 
     */
    public final void load(I_ServiceContainer serviceContainer, ServiceDeclaration declaration) throws Exception
    {
        this.serviceContainer = serviceContainer;
        this.declaration = declaration;
        
    	// A fresh manager is created on every load, so no leases carry over.
    	requestManager = new LicenseRequestManager();
        requestManager.clearRequests();
        
        // Set before the timer listener is added, so the first timer event already does its work.
        active = true;
        SystemTimer.getTimer().addListener(this);
        
        Message.print("LicenseService", "Started the license service");
    }

    /*** Function called to deregister the service from the service container. */
    public final void unload() throws Exception
    {
        // Cleared first, so process rejects requests and timer events are ignored while the rest
        // is torn down.
        active = false;
    	requestManager.clearRequests();
        SystemTimer.getTimer().removeListener(this);
        
        Message.print("LicenseService", "Stopped the license service");
    }
    
/*---------------------------------------------------------------------------------------------------------------------
* ILICENSE SUBSCRIPTIONSERVICE IMPLEMENTATION
*--------------------------------------------------------------------------------------------------------------------*/

	/**
	 * Checks whether the specified login identifier has administrative rights
	 * (the user is a member of the license administrator group).
	 * @param loginId The login identifier.
	 * @throws Exception Is thrown if the user is not a member of the administrator's group.
	 */
	private void assertAdministrator(String loginId) throws Exception
	{
		// Returns normally only for an administrator. Every failure, such as a missing service, an
		// unknown login or a non-administrator, throws a RuntimeException. Both services are
		// looked up by name on each call.
		ILoginService loginService = (ILoginService)serviceContainer.find("LoginService");
		if(loginService == null)
			throw new RuntimeException("LicenseService : Unable to find the 'LoginService' service");
		
		Login login = loginService.findLogin(loginId);
		if(login == null)
			throw new RuntimeException("LicenseService : Cannot find login identifier '" + loginId + "'");
		
        IUserService userService = (IUserService)serviceContainer.find("UserService");
        if(userService == null)
            throw new RuntimeException("LicenseService : Unable to find the 'UserService' service");    
		IUserService usi = userService.getDomainService(login.getDomainName());
		if(!usi.isAdministrator(login.getUserName()))
			throw new RuntimeException("LicenseService : User '" + login.getUserName() + "' is not a member of group '" + usi.getAdministratorsGroup() + "'");
	}
	
	/**
	 * Returns a list of all actions which have recently happened
	 * on the server.
	 * @param request
	 * @return ListActionsResponse
	 */
    private ListActionsResponse listActions(ListActionsRequest request) throws Exception
    {
    	// The administrator check runs before any data is collected.
    	assertAdministrator(request.getLoginIdentifier());
    	
        ProcessedRequest[] processedRequests = requestManager.getProcessedRequests();
    	LicenseAction[] actions = new LicenseAction[processedRequests.length];
    	for(int i = 0; i < actions.length; i++) 
    		actions[i] = new LicenseAction(processedRequests[i]);
    	
    	return new ListActionsResponse(actions);
    }
    
	/**
	 * Returns a list of all current licenses for the server.
	 * @param request
	 * @return ListLicensesResponse
	 */
	private ListLicensesResponse listLicenses(ListLicensesRequest request) throws Exception
	{
		assertAdministrator(request.getLoginIdentifier());
		LicenseDescription[] licenseList = requestManager.describeLicenses();
		BindingType[] bindingTypes = LicenseRequestManager.getBindingTypes();

		// The local host name is passed separately from the binding types.
		String localHostname = "";
		try
		{
			localHostname = InetAddress.getLocalHost().getHostName();
		}
		catch(UnknownHostException e)
		{
			Message.printError("LicenseService", e, "Error resolving local hostname.");
		}
		String[] hostnameList = new String[] { localHostname };
		
		return new ListLicensesResponse(licenseList, bindingTypes, hostnameList);
	}

    /**
     * Order matters: inactive service, then null request, then check and version requests and
     * lease requests, none of which require administrator rights. The remaining types are checked
     * per request. Unknown classes throw.
     */
    public final Object process(Object request) throws Exception
    {
        if(!active)
            throw new RuntimeException("LicenseService : The service has not been actived");
        
        if(request == null)
        	return null;

        if(request instanceof CheckRequest)
            return new CheckReply();
        
        if(request instanceof GetVersionRequest)
            return new GetVersionReply(Versions.CURRENT_VERSION);

        if(request instanceof LicenseRequest)
			return requestManager.requestLicense((LicenseRequest)request);
        
        if(request instanceof ListActionsRequest)
        	return listActions((ListActionsRequest)request);
        
        if(request instanceof ListLicensesRequest)
        	return listLicenses((ListLicensesRequest)request);

        if(request instanceof SetLicenseRequest)
        {
        	String licenseString = ((SetLicenseRequest)request).getLicenseString();
        	
        	// A null string is rejected with 103 before the administrator check, and an
        	// unrecognized string with 104 after it.
        	if(licenseString == null)
        	{
        		SetLicenseResponse response = new SetLicenseResponse(new LicenseFailure(103, null));
        		return response;
        	}
        	
    		assertAdministrator(((SetLicenseRequest)request).getLoginIdentifier());

        	LicenseType type = LicenseTypes.getType(licenseString);
        	if(type == null)
        	{
        		SetLicenseResponse response = new SetLicenseResponse(new LicenseFailure(104, null));
        		return response;
        	}
        	
        	// The new string is set on the product's license first and then validated; a
        	// validation failure is logged and returned to the caller.
        	License license = LicenseManager.getLicenseForProduct(((SetLicenseRequest)request).getProductId());
        	license.setConfiguration(licenseString);
        	LicenseFailure failure = license.isGranted();
        	
        	if(failure != null)
        	{
        		Message.printError("LicenseService", "License is not valid : " + failure.getDescription());
        		return new SetLicenseResponse(failure);
        	}
        	else
        	{
        		return new SetLicenseResponse();
        	}
        }
        
        throw new RuntimeException("LicenseService : Illegal license server request (class is '" + request.getClass().getName() + "')");
    }

	/*** Called when the timer's timetable-dependent listeners have to be notified of a new event. */
	public final void timerEvent(Timer timer)
	{
		// Exceptions are only logged, so later timer events keep running. A lease can outlive 30
		// minutes by up to one timer interval.
		if(!active)
			return;
		
		try
		{
			requestManager.dropExpiredRequests();
		}
		catch(Exception e)
		{
			Message.printError("LicenseService", e, "Error while dropping unleased users");
		}
	}

/*---------------------------------------------------------------------------------------------------------------------
* TESTABLE
*--------------------------------------------------------------------------------------------------------------------*/

	/**
	 * This function adds results to the passed list. Each result corresponds to an output made by this service.
	 * OUTPUT (RECORD)       FIELD PREFIX                                       FIELD IDENTIFIER                  FIELD VALUE
	 * -------------------------------------------------------------------------------------------------------------------------------
	 * BindingType           <prefix>.LicenseService.BindingType                <binding-type>                    Comma-separated list of bind identifiers.
	 * License               <prefix>.LicenseService.License                    <productId>.ProductName           The name of the product.
	 * License               <prefix>.LicenseService.License                    <productId>.BindId                Bind ID of the license.
	 * License               <prefix>.LicenseService.License                    <productId>.Error                 Error of the license, if any.
	 * License               <prefix>.LicenseService.License                    <productId>.Valid                 True if "Error" is null.
	 * License               <prefix>.LicenseService.License                    <productId>.ConcurrentUse         The number of concurrent users of the license.
	 * License               <prefix>.LicenseService.License                    <productId>.ConcurrentUseMax      The maximum number of concurrent users of the license.
	 * @param testPrefix Prefix of the test names.
	 * @param testName Name of the test, "*" for all tests.
	 * @param results List receiving the results.
	 */
	public final void runTests(String testPrefix, String testName, List<TestResult> results) throws Exception
	{
		// "*" selects every result. "<prefix>.LicenseService.BindingType.<type>" selects one
		// binding type. "<prefix>.LicenseService.License.<productId>.<field>" selects one field.
		// Any License test builds all license descriptions.
		String myPrefix = testPrefix + ".LicenseService";
		
		if(testName.startsWith(myPrefix + ".BindingType.") || testName.equals("*"))
		{
			BindingType[] allBindingTypes = LicenseRequestManager.getBindingTypes();
			
			for(BindingType type : allBindingTypes)
			{
				if(!testName.equals(myPrefix + ".BindingType." + type.getType()) && !testName.equals("*"))
					continue;
				
				String bindIdString = Strings.join(type.getBindIdentifiers(), ",");
				results.add(new TestResult(myPrefix + ".BindingType", type.getType(), bindIdString, null));
			}
		}

		if(testName.startsWith(myPrefix + ".License.") || testName.equals("*"))
		{
			LicenseDescription[] allLicenseDescriptions = requestManager.describeLicenses();

			for(LicenseDescription dsc : allLicenseDescriptions)
			{
				if(testName.equals(myPrefix + ".License." + dsc.productId + ".ProductName") || testName.equals("*"))
					results.add(new TestResult(myPrefix + ".License", dsc.productId + ".ProductName", dsc.productName, null));

				if(testName.equals(myPrefix + ".License." + dsc.productId + ".BindId") || testName.equals("*"))
					results.add(new TestResult(myPrefix + ".License", dsc.productId + ".BindId", dsc.bindId, null));

				if(testName.equals(myPrefix + ".License." + dsc.productId + ".Error") || testName.equals("*"))
					results.add(new TestResult(myPrefix + ".License", dsc.productId + ".Error", dsc.error, null));

				if(testName.equals(myPrefix + ".License." + dsc.productId + ".Valid") || testName.equals("*"))
					results.add(new TestResult(myPrefix + ".License", dsc.productId + ".Valid", "" + (dsc.error == null), null));
		
				if(testName.equals(myPrefix + ".License." + dsc.productId + ".ConcurrentUse") || testName.equals("*"))
					results.add(new TestResult(myPrefix + ".License", dsc.productId + ".ConcurrentUse", dsc.concurrentUses, null));

				if(testName.equals(myPrefix + ".License." + dsc.productId + ".ConcurrentUseMax") || testName.equals("*"))
					results.add(new TestResult(myPrefix + ".License", dsc.productId + ".ConcurrentUseMax", dsc.concurrentUsesTotal, null));
			}
		}
	}
}
