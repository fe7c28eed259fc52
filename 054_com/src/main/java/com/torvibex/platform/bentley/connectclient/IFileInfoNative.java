package com.torvibex.platform.bentley.connectclient;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.win32.COMTools;

/**
 * Reads the file name as a COM property through COMTools each time it is asked for.
 */
public class IFileInfoNative implements IFileInfo {

	@Override
	public void printInfo() {
		Message.print("IFileInfoNative","IFileInfo object:");
		Message.print("IFileInfoNative"," filename            : '" + getFileName() + "'");
	}

	@Override
	public String getFileName() {
		return COMTools.getObjectPropertyValue(null, "FileName").stringValue();
	}


}
