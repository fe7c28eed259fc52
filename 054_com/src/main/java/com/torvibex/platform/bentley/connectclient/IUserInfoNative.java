/*
 * Exposes a COM user-information object as Java getters: each getter asks COMTools for one named
 * property of the held IDispatch and converts the returned VARIANT, to a string for most
 * properties and to a GUID for the user id. printInfo logs most of these values, so it performs
 * one property read per printed line.
 */
package com.torvibex.platform.bentley.connectclient;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.win32.COMTools;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.COM.IDispatch;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.platform.win32.Variant;

public class IUserInfoNative implements IUserInfo {
	/**
	 * The COM object every getter reads from; it is set once at construction.
	 */
	private IDispatch dispatch;

	IUserInfoNative(IDispatch dispatch) { this.dispatch = dispatch; }

	public void printInfo()
	{
		Message.print("IUserInfoNative","IUserInfo object:");
		Message.print("IUserInfoNative"," organization : '"+getOrganization()+"'");
		Message.print("IUserInfoNative"," ultimate     : '"+getUserUltimateSite()+"'");
		Message.print("IUserInfoNative"," country      : '"+getUserCountry()+"'");
		Message.print("IUserInfoNative"," fullname     : '"+getUserFullName()+"'");
		Message.print("IUserInfoNative"," name         : '"+getUserName()+"'");
		Message.print("IUserInfoNative"," email        : '"+getUserEmail()+"'");
		Message.print("IUserInfoNative"," id           : '"+getUserIdString()+"'");
	}

	public String getOrganization()
	{
		Variant.VARIANT value = COMTools.getObjectPropertyValue(dispatch,"Organization");
		return value.stringValue();
	}

	public String getUserCountry() 
	{
		Variant.VARIANT value = COMTools.getObjectPropertyValue(dispatch,"UserCountry");
		return value.stringValue();
	}

	public String getUserEmail()
	{
		Variant.VARIANT value = COMTools.getObjectPropertyValue(dispatch,"UserEmail");
		return value.stringValue();
	}

	public String getUserFullName() 
	{
		Variant.VARIANT value = COMTools.getObjectPropertyValue(dispatch,"UserFullName");
		return value.stringValue();
	}

	public Guid.GUID getUserId() 
	{
		Variant.VARIANT value = COMTools.getObjectPropertyValue(dispatch,"UserId");
		// UserId is expected to hold a record variant; any other variant type makes this cast
		// throw ClassCastException.
		Variant.VARIANT._VARIANT.__VARIANT.BRECORD tmp = (Variant.VARIANT._VARIANT.__VARIANT.BRECORD) value.getValue();
		Pointer ptr = tmp.pvRecord.getPointer();
		// The GUID structure is read from the memory that the record pointer refers to.
		return new Guid.GUID(ptr);
	}

	public String getUserIdString()
	{
		// Inherits every failure of getUserId, so printInfo fails too when the id cannot be read.
		return getUserId().toGuidString();
	}

	public String getUserLanguage()
	{
		Variant.VARIANT value = COMTools.getObjectPropertyValue(dispatch,"UserLanguage");
		return value.stringValue();
	}

	public String getUserName()
	{
		Variant.VARIANT value = COMTools.getObjectPropertyValue(dispatch,"UserName");
		return value.stringValue();
	}

	public String getUserUltimateSite()
	{
		Variant.VARIANT value = COMTools.getObjectPropertyValue(dispatch,"UserUltimateSite");
		return value.stringValue();
	}

}
