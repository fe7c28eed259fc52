/*
 * Wraps a COM IDispatch for a file entry and reads its FileName property through COMTools on every
 * call, with no caching; printInfo logs that name.
 */
package com.torvibex.platform.bentley.connectclient;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.win32.COMTools;
import com.sun.jna.platform.win32.COM.IDispatch;

public class IFileInfoNative implements IFileInfo {

	private IDispatch dispatch;

	/**
	 * Package-private, so only code in this package can wrap a dispatch as a file.
	 */
	IFileInfoNative(IDispatch dispatch) { this.dispatch = dispatch; }

	@Override
	public void printInfo() {
		Message.print("IFileInfoNative","IFileInfo object:");
		Message.print("IFileInfoNative"," filename            : '" + getFileName() + "'");
	}

	@Override
	public String getFileName() {
		return COMTools.getObjectPropertyValue(this.dispatch, "FileName").stringValue();
	}


}
