package com.torvibex.services.license;

import com.torvibex.toolx.license.engine.network.LicenseRequest;
import com.torvibex.toolx.license.engine.network.LicenseResponse;

/**
 * Represents a request which has been sent, processed
 * and granted or rejected.
 */
public final class ProcessedRequest
{
	/**
	 * The base for the 30-minute expiry of unrenewed leases.
	 */
	private long requestTime;
	private LicenseRequest request;
	/**
	 * Null for rejected requests, which keeps them out of the seat counts.
	 */
	private String licenseId;
	private LicenseResponse response;

	public ProcessedRequest(long requestTime, LicenseRequest request, String licenseId, LicenseResponse response)
	{
		this.requestTime = requestTime;
		this.request = request;
		this.licenseId = licenseId;
		this.response = response;
	}

	/**
	 * Returns the request time (System.currentTimeMillis()).
	 * @return long,
	 */
	public final long getRequestTime()
	{
		return requestTime;
	}

	/**
	 * Returns the license request.
	 * @return LicenseRequest, never null.
	 */
	public final LicenseRequest getRequest()
	{
		return request;
	}
	
	/**
	 * Returns the license ID, if any.
	 * @return String, null if none.
	 */
	public final String getLicenseId()
	{
		return licenseId;
	}
	
	/**
	 * Returns the response.
	 * @return LicenseResponse, never null.
	 */
	public final LicenseResponse getResponse()
	{
		return response;
	}
}
