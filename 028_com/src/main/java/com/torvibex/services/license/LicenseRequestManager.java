/*
 * Decides whether a network client may lease a license, and keeps an in-memory list of
 * ProcessedRequest entries that counts concurrent uses per license ID. requestLicense looks the
 * license up under the static lock, then requires it to be granted and to carry a concurrent-use
 * tag, an ID and at least one client module. It then works on the list under the list's own
 * monitor: it drops the caller's earlier entry and grants only while the entries holding that ID
 * stay below the limit. A granted response carries a re-encoded key with only the client-relevant
 * tags. The cleanup, listing and admin description methods use that same list.
 */
package com.torvibex.services.license;

import com.torvibex.services.license.client.BindingType;
import com.torvibex.services.license.client.LicenseDescription;
import com.torvibex.tool.Strings;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTag;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseFailure;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseType;
import com.torvibex.toolx.license.engine.LicenseTypes;
import com.torvibex.toolx.license.engine.ModuleRegistry;
import com.torvibex.toolx.license.engine.ProductStore;
import com.torvibex.toolx.license.engine.ProductStoreEntry;
import com.torvibex.toolx.license.engine.Publics;
import com.torvibex.toolx.license.engine.StandardValidation;
import com.torvibex.toolx.license.engine.network.LicenseRequest;
import com.torvibex.toolx.license.engine.network.LicenseResponse;
import com.torvibex.toolx.license.ui.LicenseUIDescription;

import java.util.ArrayList;

final class LicenseRequestManager
{
	/**
	 * Static, so it is shared by every instance; it serializes the LicenseManager lookups made by
	 * requestLicense and describeLicenses.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Guarded by synchronizing on the list itself. Rejected requests are stored with a null
	 * license ID, so only granted entries count toward a license's limit.
	 */
	private ArrayList<ProcessedRequest> requests = new ArrayList<ProcessedRequest>();
	
	/**
	 * If the passed license tag is a module ID list, returns
	 * a list with all client modules. Otherwise returns the unmodified
	 * value. Note that client and server modules are defined in the
	 * ModuleRegistry.
	 */
	private static String filterClientModules(String tagName, String value)
	{
		// Only the module-ID-list tag is rewritten. For example "A;B;C", where only B is a client
		// module, becomes "B"; every other tag value is returned unchanged.
		if(tagName.equals(LicenseTags.V2_MODULE_ID_LIST.getName()))
		{
			String[] moduleIds = value.split(";");
			ArrayList al = new ArrayList();
			// Only a result identical to Boolean.TRUE keeps the module; FALSE or null leave it
			// out.
			for(String moduleId : moduleIds)
				if(ModuleRegistry.isClientModule(moduleId) == Boolean.TRUE)
					al.add(moduleId);
			String ret = Strings.join((String[])al.toArray(new String[0]), ";");
			
			Message.print("LicenseRequestManager", "Filtered license module list '" + value + "' to client modules '" + ret + "'");
			
			return ret;
		}
		
		return value;
	}
	
	/**
	 * Returns true if the passed license has at least one module which is useful
	 * to clients.
	 */
	private static boolean hasClientModule(LicenseKey licenseKey)
	{
		// Stops at the first client module. A key whose list has none makes requestLicense reject
		// the request with code 102.
		String[] moduleIds = LicenseTags.getModuleIdList(licenseKey);
		for(String moduleId : moduleIds)
			if(ModuleRegistry.isClientModule(moduleId) == Boolean.TRUE)
				return true;
		return false;
	}
	
	/**
	 * Encodes the passed license key so that it only retains the tags
	 * which must go to clients.
	 */
	private static String encodeClientLicense(LicenseKey licenseKey)
	{
		ArrayList al = new ArrayList();
		// Rebuilds the key tag by tag in the original order, leaving out any tag whose value is
		// null or empty after filtering.
		for(int i = 0; i < licenseKey.getTagCount(); i++)
		{
			LicenseTag tag = licenseKey.getTag(i);
			String tagName = tag.getName();
			String tagValue = tag.getValue();
			tagValue = filterClientModules(tagName, tagValue);
			if(tagValue == null || tagValue.length() == 0)
				continue;
			al.add(new LicenseTag(tagName, tagValue));
		}
		
		LicenseKey clientLicenseKey = new LicenseKey((LicenseTag[])al.toArray(new LicenseTag[0]));
		// This encoded string is the license text the client receives in a granted response.
		String encodedString = Publics.encodeLicense(clientLicenseKey, "encodedString", "com.torvibex.services.license.LicenseRequestManager");
		return encodedString;
	}
	
	/**
	 * Requests a license for the client.
	 * @param request The request.
	 * @return Licence response.
	 */
	final LicenseResponse requestLicense(LicenseRequest request) throws Exception
	{
		Message.print("LicenseRequestManager", "Requesting license for product '" + request.getProductId() + "', module '" + request.getModuleId() + "'");

		License license = null;
		synchronized(lock)
		{
			// A product ID takes precedence over a module ID. If both are null, license stays null
			// and the caller gets code 101.
			if(request.getProductId()!=null)
				license = LicenseManager.getLicenseForProduct(request.getProductId());
			else if(request.getModuleId()!=null)
				license = LicenseManager.getLicenseForModule(request.getModuleId(), null, false);
		}
		
		if(license == null)
		{
			Message.print("LicenseRequestManager", "No license found for request for product=" + request.getProductId() + ", module=" + request.getModuleId() + ".");
			return new LicenseResponse(false, null, 101, "No license string found for this product");
		}
		
		// A null failure means the license is granted; otherwise its code and details are passed
		// straight back to the client.
		LicenseFailure lf = license.isGranted();
		if(lf != null)
		{
			Message.print("LicenseRequestManager", "License found for product=" + request.getProductId() + ", module=" + request.getModuleId() + " is not valid: " + lf.getDetails() + " (" + lf.getCode() + ")");
			return new LicenseResponse(false, null, lf.getCode(), lf.getDetails());
		}

		LicenseKey licenseKey = license.getLicenseKey();
		// A missing concurrent-use tag marks a non-network license and gives code 102; a value of
		// 0 is treated later as unlimited.
		Integer concurrentUses = LicenseTags.getConcurrentUses(licenseKey);
		if(concurrentUses == null)
		{
			Message.print("LicenseRequestManager", "License for product=" + request.getProductId() + ", module=" + request.getModuleId() + " is not a network license!");
			return new LicenseResponse(false, null, 102, "Invalid license string found for this product");			
		}

		String licenseId = LicenseTags.getLicenseId(licenseKey);
		if(licenseId == null || licenseId.length() == 0)
		{
			Message.print("LicenseRequestManager", "License for product=" + request.getProductId() + ", module=" + request.getModuleId() + " has no identifier");
			return new LicenseResponse(false, null, 102, "The license has no identifier");
		}
		
		// At this point, we know the license is granted and that it is an identifiable
		// single/multiuser license.
		
		if(!hasClientModule(licenseKey))
		{
			Message.print("LicenseRequestManager", "License for product=" + request.getProductId() + ", module=" + request.getModuleId() + " is not useful to a client (contains no client modules).");
			return new LicenseResponse(false, null, 102, "The license has no identifier");
		}
		
		LicenseResponse response;
		// Cleanup, counting and adding the new entry all happen under one monitor, so two
		// concurrent requests cannot both take the same last free slot.
		synchronized(requests)
		{
			// Remove any request with the same session, user and machine name, regardless of the license ID of the old one.
			for(int i = requests.size() - 1; i >= 0; i--)
			{
				// The loop runs backwards so that removing index i does not shift entries not yet
				// visited. Session, user and machine must be equal; product and module IDs only
				// have to agree when both sides have one. For example, an old entry for product P
				// with no module is removed by a new request for P with module M. A repeated
				// request therefore renews the lease instead of counting twice.
				ProcessedRequest otherPreq = requests.get(i);
				LicenseRequest otherReq = otherPreq.getRequest();
				LicenseRequest currReq = request;
				
				boolean doRemove = true;
				
				if(!otherReq.getSessionId().equals(currReq.getSessionId()))
					doRemove = false;
				else if(!otherReq.getUserName().equals(currReq.getUserName()))
					doRemove = false;
				else if(!otherReq.getMachineName().equals(currReq.getMachineName()))
					doRemove = false;
				else if(otherReq.getProductId() != null && currReq.getProductId() != null && !otherReq.getProductId().equals(currReq.getProductId()))
					doRemove = false;
				else if(otherReq.getModuleId() != null && currReq.getModuleId() != null && !otherReq.getModuleId().equals(currReq.getModuleId()))
					doRemove = false;
				
				if(doRemove)
				{
					requests.remove(i);
				}
			}
			
			// The removal above has already freed the caller's slot. A stop request returns code
			// 20 and adds no new entry.
			if(request.isStopLease())
			{
				Message.print("LicenseRequestManager", "Stopped license (" + licenseId + ") for product '" + request.getProductId() + "'");
				return new LicenseResponse(false, null, 20, "Stopped lease");
			}
			
			// Calculate the number of concurrent uses for the same license ID.
			int nConcurrentUses = 0;
			// The count runs after the cleanup, so the caller's own previous lease is not
			// included.
			for(int i = requests.size() - 1; i >= 0; i--)
			{
				ProcessedRequest oldPReq = requests.get(i);
				if(oldPReq.getLicenseId() != null && oldPReq.getLicenseId().equals(licenseId))
					nConcurrentUses++;
			}
			
			// With a limit of 3, two other entries give 2 < 3 and the request is granted; three
			// entries give a rejection with code 10. A limit of 0 always grants.
			boolean isGranted = (concurrentUses.intValue() == 0) || (nConcurrentUses < concurrentUses.intValue());
			String encodedLicense = isGranted ? encodeClientLicense(licenseKey) : null;
			String grantedLicenseId = isGranted ? licenseId : null;
			String message = isGranted ? null : "The license count has been exceeded";
			response = new LicenseResponse(isGranted, encodedLicense, isGranted ? 0 : 10, message);
				
			// The entry is added even when rejected, but with a null ID, so it shows in
			// getProcessedRequests without being counted. Its timestamp is what
			// dropExpiredRequests ages.
			requests.add(new ProcessedRequest(System.currentTimeMillis(), request, grantedLicenseId, response));
			// Incremented only so the log line includes the lease just granted.
			if(isGranted)
				nConcurrentUses++;
			if(isGranted)
				Message.print("LicenseRequestManager", "Granted license (" + licenseId + ") for product '" + request.getProductId() + "' (" + nConcurrentUses + "/" + concurrentUses + ")");
			else
				Message.print("LicenseRequestManager", "Rejected license (" + licenseId + ") for product '" + request.getProductId() + "' (" + nConcurrentUses + "/" + concurrentUses + ")");
			return response;
		}
	}

	/**
	 * Removes the requests which have not been leased in the last 1/2 hour from
	 * the list of uses.
	 */
	final void dropExpiredRequests()
	{
		synchronized(requests)
		{
			// Read once, so every entry is measured against the same instant.
			long currentTildeMilli = System.currentTimeMillis();
			int nDropped = 0;
			for(int i = requests.size() - 1; i >= 0; i--)
			{
				ProcessedRequest pReq = requests.get(i);
				long millis = currentTildeMilli - pReq.getRequestTime();
				// 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes, and the test is strict. Each
				// requestLicense call replaces the client's entry with a fresh timestamp, so a
				// client must request again within this window to keep its slot.
				long maxMillis = 1000 * 60 * 30;
				
				if(millis > maxMillis)
				{
					requests.remove(i);
					nDropped++;
				}
			}
			
			if(nDropped > 0)
		 		Message.print("LicenseRequestManager", "Dropped " + nDropped + " unleased license requests");
		}
	}

	/**
	 * Removes the list of uses.
	 */
	final void clearRequests()
	{
		synchronized(requests)
		{
			Message.print("LicenseRequestManager", "Clearing the list of license requests");
			requests.clear();
		}
	}
	
	/**
	 * Returns an array of all processed requests.
	 * @return Request array.
	 */
	final ProcessedRequest[] getProcessedRequests()
	{
		synchronized(requests)
		{
			// Returns a new array, so callers can iterate without holding the monitor; the entries
			// in it are the same objects as in the list.
			return requests.toArray(new ProcessedRequest[0]);
		}
	}
	
	/**
	 * Returns the number of requests that have the passed license ID and
	 * are granted.
	 * @param licenseId
	 * @return Number of granted uses.
	 */
	private int countGrantedUses(String licenseId)
	{
		// A null ID returns 0 without taking the monitor. This count also checks
		// response.isGranted(), unlike the one in requestLicense.
		if(licenseId == null)
			return 0;
		
		synchronized(requests)
		{
			int nUses = 0;
			for(int i = requests.size() - 1; i >= 0; i--)
			{
				ProcessedRequest pReq = requests.get(i);
				if(!pReq.getResponse().isGranted())
					continue;
				String otherId = pReq.getLicenseId();
				if(otherId != null && otherId.equals(licenseId))
					nUses++;
			}
			
			return nUses;
		}
	}
	
	/**
	 * Returns a LicenseDescription for the passed product-entry /
	 * License combination.
	 * @return LicenseDescription, null if the license is null or cannot be analysed.
	 */
	private LicenseDescription describeLicense(ProductStoreEntry productStoreEntry, License lic) throws Exception
	{
		// A null license makes describeLicenses leave that product out of its result.
		if(lic == null)
		{
			Message.print("LicenseRequestManager", "Cannot describe null license! Init must have failed.");
			return null;
		}
		
		// A failure does not stop the description; it is recorded in errorCode and error below.
		LicenseFailure lf = lic.isGranted();
		if(lf != null)
		{
			Message.print("LicenseRequestManager", "License for product " + productStoreEntry.getProductId() + " has failure: " + lf);
		}
		
		try
		{
			LicenseDescription ret = new LicenseDescription();
			
			String licenseString = lic.getLicenseString();
			LicenseKey licenseKey = lic.getLicenseKey();
			ret.licenseString = lic.getConfiguration();
			
			// Add license error data.
			if(lf != null)
				ret.errorCode = lf.getCode();
			if(lf != null)
				ret.error = lf.getCodeDescription(licenseKey);

			// Installer-type keys, missing keys and keys without an ID fall back to product-store
			// data, so fields such as concurrency, version and lifespan stay unset.
			if(licenseKey == null || LicenseTags.isTypeInstaller(licenseKey) || LicenseTags.getLicenseId(licenseKey) == null)
			{
				// No identifiable license key, so describe the product from the product store.
				ret.licenseId = productStoreEntry.getLicenseRequestLicenseId();
				ret.productId = productStoreEntry.getProductId();
				ret.productName = productStoreEntry.getName();
				ret.moduleIdList = Strings.join(productStoreEntry.getModuleIdList(), ";");
			}
			else
			{
				
				// Add license general data.
				String licenseId = LicenseTags.getLicenseId(licenseKey);
				ret.type = LicenseUIDescription.describeLicenseType(licenseKey);
				// This is the current number of granted leases from the request list, while
				// concurrentUsesTotal is the limit taken from the key, for example 2 of 5.
				ret.concurrentUses = "" + countGrantedUses(licenseId);
				if(LicenseTags.getConcurrentUses(licenseKey) != null)
					ret.concurrentUsesTotal = "" + LicenseTags.getConcurrentUses(licenseKey);
				if(LicenseTags.getConcurrentLogins(licenseKey, "155") != null)
					ret.concurrentLoginsTotal = "" + LicenseTags.getConcurrentLogins(licenseKey, "155");
				ret.licenseId = LicenseTags.getLicenseId(licenseKey);
				ret.moduleIdList = LicenseTags.getModuleIdListRaw(licenseKey);
				ret.productId = LicenseTags.getProductId(licenseKey);
				ret.productName = LicenseUIDescription.describeProduct(licenseKey);
				ret.version = LicenseUIDescription.describeLicenseVersion(licenseKey, null);
				ret.lifespan = LicenseUIDescription.describeLicenseLifespan(licenseKey);
				ret.lifespanDetails = LicenseUIDescription.describeLicenseLifespanDetailed(licenseKey);
				ret.maintenanceExpiry = LicenseTags.getMaintenanceExpireDate(licenseKey);
				ret.lifespanTemporary = LicenseTags.isLifespanTemporary(licenseKey);
				ret.bindId = LicenseTags.getBindIdentifier(licenseKey);
				
				// Add traffic data.
				if(LicenseTags.getThroughputVolume(licenseKey) != null)
					ret.throughputVolume = "" + LicenseTags.getThroughputVolume(licenseKey);
				
				// Days left are computed only for a temporary lifespan; launches left is always
				// set to -1 there.
				if(ret.lifespanTemporary)
				{
					ret.lifespanDaysLeft = StandardValidation.getNumberOfValidDays(licenseKey);
					ret.lifespanLaunchesLeft = -1;
				}
			}
			
			return ret;
		}
		catch(IllegalArgumentException e)
		{
			Message.printError("LicenseRequestManager", e, "Error analysing license of product " + productStoreEntry.getProductId());
			return null;
		}
	}
	
	final LicenseDescription[] describeLicenses() throws Exception
	{
		ArrayList al = new ArrayList();
		
		// One description is attempted per product-store entry, in store order; products whose
		// description is null are left out.
		ProductStoreEntry[] productList = ProductStore.getEntries();

		Message.print("LicenseRequestManager", "Found " + productList.length + " license products:");
		for(int i = 0; i < productList.length; i++)
			Message.print("LicenseRequestManager", "Product " + (i+1) + " is " + productList[i].getProductId() + " '" + productList[i].getName() + "'"); 

		License[] licenses = new License[productList.length];
		
		Message.print("LicenseRequestManager", "Getting licenses for " + productList.length + " products");
		// The lookups hold the same static lock as requestLicense. The descriptions are built
		// afterwards outside it, and countGrantedUses takes the list monitor on its own.
		synchronized(lock)
		{
			for(int i = 0; i < productList.length; i++)
				licenses[i] = LicenseManager.getLicenseForProduct(productList[i].getProductId());
		}
		
		Message.print("LicenseRequestManager", "Getting license descriptions");
		for(int i = 0; i < productList.length; i++)
		{
			LicenseDescription description = describeLicense(productList[i], licenses[i]);
			if(description != null)
				al.add(description);
		}
		
		Message.print("LicenseRequestManager", "Got " + al.size() + " license descriptions");
		return (LicenseDescription[]) al.toArray(new LicenseDescription[0]);
	}

	/**
	 * Static and independent of the lease list. It builds one BindingType per type from
	 * LicenseTypes, in that order, each holding the bind identifiers for the local license
	 * context.
	 */
	static BindingType[] getBindingTypes()
	{
		ArrayList ret = new ArrayList();

		String context = LicenseManager.getLocalLicenseContext();
		LicenseType[] types = LicenseTypes.getTypes();
		for(int i = 0; i < types.length; i++)
		{
			LicenseType type = types[i];
			String[] bindIds = LicenseManager.getBindIdentifiers(type, context);
			BindingType binding1 = new BindingType(type.getName(), bindIds);
			ret.add(binding1);
		}
		
		return (BindingType[])ret.toArray(new BindingType[0]);
	}
}
