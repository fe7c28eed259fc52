/*
 * Builds a WMS GetCapabilities URL from a base URL, downloads and parses the reply into a DOM
 * document through XMLUtil and the supplied downloader, and can read the protocol version back
 * from that document's root element.
 */
package com.torvibex.plugin.wms.request;

import com.torvibex.plugin.ogc.request.OGCRequest;
import com.torvibex.plugin.wms.model.WMSVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.message.Message;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class WMSGetCapabilities {

	private String baseUrl;

	private URLDownloader downloader;

	public WMSGetCapabilities(String baseUrl, URLDownloader downloader) {
		this.baseUrl = baseUrl;
		this.downloader = downloader;
	}

	public final Document sendRequest(WMSVersion version) throws Exception {

		String url = baseUrl;

		// Adds SERVICE and Request, and adds Version only when one is given; without it the URL
		// names no version.
		url = OGCRequest.addParameter(url, "SERVICE", "WMS");

		url = OGCRequest.addParameter(url, "Request", "GetCapabilities");

		if (version != null)
			url = OGCRequest.addParameter(url, "Version", version.getString());

		Message.print("WMSGetCapabilities", "Requesting WMS capabilities from '"
				+ url + "'");

		Document document = XMLUtil.readDocument(url, downloader);

		Message.print("WMSGetCapabilities", "Got WMS capabilities");

		return document;
	}

	/**
	 * Returns null when the root has no version attribute; otherwise the attribute is parsed into
	 * a WMSVersion.
	 */
	public static WMSVersion getVersion(Document document) {

		Element root = document.getDocumentElement();

		String version = XMLUtil.getAttribute(root, "version", null);

		if (version != null) {
			return WMSVersion.parse(version);
		}

		return null;
	}
}
