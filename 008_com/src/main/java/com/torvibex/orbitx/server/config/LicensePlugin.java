/*
 * Wraps one LicenseRequest, created with itself as listener, and exposes the product identity,
 * validity, and the configuration and key of the request's license. The two limit lookups read
 * tags from the license key and turn missing data or any exception into a logged default rather
 * than propagating it. close releases the request.
 */
package com.torvibex.orbitx.server.config;

import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.license.LicenseRequest;

public final class LicensePlugin implements LicenseRequest.Listener
{
	private LicenseRequest licenseRequest;
	
	public LicensePlugin(String moduleId, String moduleName)
	{
		licenseRequest=new LicenseRequest(moduleId, moduleName, this);
	}
	
	public final String getProductIdentifier()
	{
		return licenseRequest.getModuleId();
	}

	public final String getProductName()
	{
		return licenseRequest.getModuleName();
	}

	public final LicenseRequest getLicenseRequest()
	{
		return licenseRequest;
	}
	
	public final void changedLicenseState(LicenseRequest request, boolean prevValid)
	{
	}

	public final boolean isValid()
	{
		return licenseRequest.isValid();
	}
	
	/**
	 * Each license accessor calls getLicense() anew on every call rather than keeping the license.
	 */
	public final String getConfigurationContext()
	{
		return licenseRequest.getLicense().getConfigurationContext();
	}
	
	public final String getConfiguration()
	{
		return licenseRequest.getLicense().getConfiguration();
	}
	
	public final void setConfiguration(String configuration) throws Exception
	{
		licenseRequest.getLicense().setConfiguration(configuration);
	}
	
	public final String getLicenseString() throws Exception
	{
		return licenseRequest.getLicense().getLicenseString();
	}
	
	public final LicenseKey getLicenseKey() throws Exception
	{
		return licenseRequest.getLicense().getLicenseKey();
	}

	/**
	 * Returns the data-set limit read from the license key's tag. With no key, no tag, or any
	 * exception, it logs the case and falls back to 15, so callers never see an exception. A key
	 * carrying a limit of 40 gives 40.
	 */
	public final int getMaxConcurrentDataSets()
	{
		try
		{
			LicenseKey licenseKey;
			if((licenseKey=getLicenseKey())==null)
			{
				Message.print("LicensePlugin", "No license key");
				return 15;
			}
			Integer limitation;
			if((limitation=LicenseTags.getDataSetLimitation(licenseKey))==null)
			{
				Message.print("LicensePlugin", "No max-datasets license tag");
				return 15;
			}
			return limitation.intValue();
		} catch(Exception ex) {
			Message.printError("LicensePlugin", ex, "Error while getting the maximum datasets");
			return 15;
		}
	}

	/**
	 * Returns null when there is no license key and also, after logging, when the lookup throws,
	 * so a null result does not say which of the two happened.
	 */
	public final String getExpireDate()
	{
		try
		{
			LicenseKey licenseKey;
			if((licenseKey=getLicenseKey())==null)
				return null;
			return LicenseTags.getExpireDate(licenseKey);
		} catch(Exception ex) {
			Message.printError("LicensePlugin", ex, "Error while checking license expire date");
			return null;
		}
	}
	
	public final void editLicense() throws Exception
	{
	}
	
	public final void close()
	{
		licenseRequest.close();
	}
}
