/*
 * Exposes a project or asset held by the COM client through the IProjectInfo interface.
 * ConnectClientNative.GetProjects wraps each array element's pointer in a Dispatch and hands it
 * here. Every getter reads one named COM property through COMTools and converts it to a string, so
 * nothing is cached and each call goes into COM.
 */
package com.torvibex.platform.bentley.connectclient;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.win32.COMTools;
import com.sun.jna.platform.win32.COM.IDispatch;

/**
 * A connected project (or asset).
 */
public class IProjectInfoNative implements IProjectInfo {

	/**
	 * Set once by the constructor and never replaced; every getter reads through it.
	 */
	private IDispatch dispatch;

	/**
	 * Constructor with the IDispatch used by com.
	 * @param dispatch The IDispatch used by com.
	 */
	IProjectInfoNative(IDispatch dispatch) {
		this.dispatch = dispatch;
	}

	@Override
	public void printInfo() {
		// Each line below makes its own property read, so printing costs nine COM calls.
		Message.print("IProjectInfoNative","IProjectInfo object:");
		Message.print("IProjectInfoNative"," id            : '" + getId() + "'");
		Message.print("IProjectInfoNative"," number        : '" + getNumber() + "'");
		Message.print("IProjectInfoNative"," name          : '" + getName() + "'");
		Message.print("IProjectInfoNative"," description   : '" + getDescription() + "'"); 
		Message.print("IProjectInfoNative"," active        : '" + getActive() + "'");
		Message.print("IProjectInfoNative"," status        : '" + getStatus() + "'");
		Message.print("IProjectInfoNative"," country       : '" + getCountryCode() + "'");
		Message.print("IProjectInfoNative"," last-modified : '" + getLastModified() + "'");
		Message.print("IProjectInfoNative"," registered    : '" + getRegisteredDate() + "'");
	}

	@Override
	public String getActive() {
		// Active comes back as the string form of the COM value, not as a boolean.
		return COMTools.getObjectPropertyValue(this.dispatch, "Active").stringValue();
	}

	@Override
	public String getCountryCode() {
		return COMTools.getObjectPropertyValue(this.dispatch, "CountryCode").stringValue();
	}

	@Override
	public String getDescription() {
		return COMTools.getObjectPropertyValue(this.dispatch, "Description").stringValue();
	}

	@Override
	public String getId() {
		// Property names are passed as plain strings and must match the COM object's names
		// exactly.
		return COMTools.getObjectPropertyValue(this.dispatch, "Id").stringValue();
	}

	@Override
	public String getLastModified() {
		return COMTools.getObjectPropertyValue(this.dispatch, "LastModified").stringValue();
	}

	@Override
	public String getName() {
		return COMTools.getObjectPropertyValue(this.dispatch, "Name").stringValue();
	}

	@Override
	public String getNumber() {
		return COMTools.getObjectPropertyValue(this.dispatch, "Number").stringValue();
	}

	@Override
	public String getRegisteredDate() {
		return COMTools.getObjectPropertyValue(this.dispatch, "RegisteredDate").stringValue();
	}

	@Override
	public String getStatus() {
		return COMTools.getObjectPropertyValue(this.dispatch, "Status").stringValue();
	}


}
