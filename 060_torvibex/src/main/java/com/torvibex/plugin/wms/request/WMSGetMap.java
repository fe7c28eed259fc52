/*
 * Builds a WMS GetMap URL from layers, styles and map parameters, downloads the reply into memory,
 * and keeps its content type, size and bytes in fields. sendRequest must run before the response
 * accessors. Each call first clears the previous response, so a failed call leaves hasResponse
 * false. isResponseError compares the content type with an exception format that the constructor
 * chose from the capabilities version. getResponseErrorMessage parses ServiceException elements
 * and falls back to the raw bytes as text.
 */
package com.torvibex.plugin.wms.request;

import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.plugin.ogc.request.OGCRequest;
import com.torvibex.plugin.wms.model.WMSCapabilities;
import com.torvibex.plugin.wms.model.WMSLayer;
import com.torvibex.plugin.wms.model.WMSStyle;
import com.torvibex.plugin.wms.model.WMSVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class WMSGetMap {

	private String baseUrl;

	private URLDownloader downloader;

	private WMSCapabilities capabilities;

	private String exceptionFormat;

	private String responseContentType;

	private int responseSize;

	private byte[] responseBytes;

	public WMSGetMap(String baseUrl, URLDownloader downloader,
			WMSCapabilities capabilities) {
		this.baseUrl = baseUrl;
		this.downloader = downloader;
		this.capabilities = capabilities;
		// Versions before 1.2.0 use the MIME exception type and later ones use "XML".
		// isResponseError compares against this value. capabilities must be non-null because its
		// version is read here.
		this.exceptionFormat = capabilities.getVersion().before(WMSVersion.V120) ? "application/vnd.ogc.se_xml"
				: "XML";
	}

	public final void sendRequest(WMSLayer[] layers, WMSStyle[] styles,
			String crs, double[] bbox, int width, int height, String format,
			Boolean transparent, String background, String time,
			String elevation, String[] dimNames, String[] dimValues)
			throws Exception {

		// Fields are cleared before validation, so any exception below leaves no stale response
		// behind.
		responseContentType = null;
		responseSize = 0;
		responseBytes = null;

		if (layers.length == 0)
			throw new RuntimeException("WMSGetMap : No layers");
		if (styles != null && styles.length != layers.length)
			throw new RuntimeException("WMSGetMap : Style count "
					+ styles.length + " does not match layer count "
					+ layers.length);

		if (crs == null)
			throw new RuntimeException("WMSGetMap : No CRS");
		if (bbox == null)
			throw new RuntimeException("WMSGetMap : No bounding-box");

		if (width <= 0 || height <= 0)
			throw new RuntimeException("WMSGetMap : No output size " + "("
					+ width + "," + height + ")");

		if (format == null)
			format = "image/jpeg";

		// dimValues is checked against dimNames only when dimValues is non-null. dimNames must be
		// non-null, because its length is read here and again by the parameter loop at the end.
		if (dimValues != null && dimValues.length != dimNames.length)
			throw new RuntimeException("WMSGetMap : Parameter value count "
					+ dimValues.length + " does not match name count "
					+ dimNames.length);

		StringBuffer layersBf = new StringBuffer();
		StringBuffer stylesBf = new StringBuffer();
		// Layers are joined in reverse order: [A, B, C] gives "C,B,A". Styles follow the same
		// order. A comma precedes every entry except the first one written. With styles null,
		// STYLES is still sent with an empty value.
		for (int i = layers.length - 1; i >= 0; i--) {
			if (i < layers.length - 1)
				layersBf.append(",");
			layersBf.append(layers[i].getName());
			if (styles != null) {
				if (i < layers.length - 1)
					stylesBf.append(",");
				stylesBf.append(styles[i].getName());
			}
		}

		WMSVersion version = capabilities.getVersion();

		String reqCrs = crs;

		// Patch for NE crs list
		String patch_ne_crs_list = Settings.get("wms.ne.patch.crs.list", "")
				.trim();
		// Applies when the setting lists codes separated by ";" or ",". A listed "EPSG:" code is
		// requested 1000000 lower, so 1004326 becomes EPSG:4326. A listed code that is not an
		// integer makes parseInt throw.
		if (patch_ne_crs_list.length() > 0 && crs.startsWith("EPSG:")) {

			String scrs = crs.substring(5);

			Message.print("WMSGetMap", "Patch NE crs list is '"
					+ patch_ne_crs_list + "'");

			String[] list = Strings.split(patch_ne_crs_list, ";,");

			if (Strings.listContains(list, scrs)) {

				Message.print("WMSGetMap", "Patching NE crs '" + scrs + "'");

				reqCrs = "EPSG:" + (Integer.parseInt(scrs) - 1000000);
			}
		}

		// Patch for swapped CRS
		if (crs.startsWith("EPSG:")) {
			String scrs = crs.substring(5);
			int code = Numbers.getInteger(scrs, 0);

			if (code != 0 && CRSFactory.isSwappedCRS(code)) {

				Message.print("WMSGetMap", "Patching swapped crs '" + code + "'");

				reqCrs = "EPSG:" + (code - 3000000);
			}
		}

		String url = "" + baseUrl;

		url = OGCRequest.addParameter(url, "SERVICE", "WMS");

		url = OGCRequest.addParameter(url, "VERSION", version.getString());

		url = OGCRequest.addParameter(url, "REQUEST", "GetMap");

		url = OGCRequest.addParameter(url, "LAYERS", layersBf.toString());

		url = OGCRequest.addParameter(url, "STYLES", stylesBf.toString());

		// The parameter is named SRS before version 1.2.0 and CRS from then on, and it carries the
		// possibly adjusted code.
		url = OGCRequest.addParameter(url,
				version.before(WMSVersion.V120) ? "SRS" : "CRS", reqCrs);

		// Sends the four values in array order, as Java formats doubles, for example
		// "0.0,0.0,10.0,5.0".
		url = OGCRequest.addParameter(url, "BBOX", "" + bbox[0] + "," + bbox[1]
				+ "," + bbox[2] + "," + bbox[3]);

		url = OGCRequest.addParameter(url, "WIDTH", "" + width);

		url = OGCRequest.addParameter(url, "HEIGHT", "" + height);

		url = OGCRequest.addParameter(url, "FORMAT", format);

		if (transparent != null)
			url = OGCRequest.addParameter(url, "TRANSPARENT",
					transparent ? "TRUE" : "FALSE");

		if (background != null)
			url = OGCRequest.addParameter(url, "BGCOLOR", background);

		if (time != null)
			url = OGCRequest.addParameter(url, "TIME", time);

		if (elevation != null)
			url = OGCRequest.addParameter(url, "ELEVATION", elevation);

		for (int i = 0; i < dimNames.length; i++) {
			url = OGCRequest.addParameter(url, dimNames[i], dimValues[i]);
		}

		Message.print("WMSGetMap", "Requesting WMS map '" + url + "'");

		ByteArrayOutputStream out = new ByteArrayOutputStream(4096);

		// The whole body is buffered in memory. The header lookup uses the exact key
		// "Content-Type", and only its first value is kept.
		Map<String, List<String>> headers = downloader.download(url,
				new String[0], new String[0], out, null);

		String contentType = null;
		if (headers.get("Content-Type") != null)
			contentType = headers.get("Content-Type").get(0);

		Message.print("WMSGetMap", "Content-type '" + contentType + "'");

		int size = out.size();

		Message.print("WMSGetMap", "Downloaded " + out.size() + " bytes");

		// If the header was missing, the bytes are still stored, but hasResponse() reports false
		// because only the content type is tested.
		responseContentType = contentType;
		responseSize = size;
		responseBytes = out.toByteArray();
	}

	public final boolean hasResponse() {
		if (responseContentType != null)
			return true;
		return false;
	}

	public final String getResponseContentType() {
		return responseContentType;
	}

	public final byte[] getResponseContent() {
		return responseBytes;
	}

	/**
	 * Call only when hasResponse() is true, because a null content type throws
	 * NullPointerException. The comparison ignores case, so "xml" also matches "XML".
	 */
	public final boolean isResponseError() {

		return responseContentType.equalsIgnoreCase(exceptionFormat);
	}

	public final String getResponseErrorMessage() throws Exception {
		try {
			Document document = XMLUtil
					.readDocument(new ByteArrayInputStream(responseBytes, 0,
							responseBytes.length));
			Element root = document.getDocumentElement();
			// Collects the root's ServiceException children as "Exception0:text,Exception1:text".
			// When parsing fails, the error is logged and the raw text is returned instead.
			Element[] elements = XMLUtil.getChildren(root, "ServiceException");
			StringBuilder sb = new StringBuilder(100);
			for (int i = 0; i < elements.length; i++) {
				if (i > 0)
					sb.append(",");
				sb.append("Exception" + i + ":");
				sb.append(XMLUtil.getValue(elements[i], ""));
			}
			return sb.toString();
		} catch (Exception e) {
			Message.printError("WMSGetMap", e,
					"Error while parsing WMS response");
		}
		return getResponseString();
	}

	public final String getResponseString() {
		StringBuilder sb = new StringBuilder(responseBytes.length);
		// Each byte becomes one char with no charset decoding.
		for (int i = 0; i < responseBytes.length; i++)
			sb.append((char) responseBytes[i]);
		return sb.toString();
	}

	/**
	 * Takes a bare code. For "4326" it returns "CRS:84" when the first layer lists it, and only
	 * that first layer is consulted. Every other case, or a missing "CRS:84", gives "EPSG:" plus
	 * the code.
	 */
	public static String getRequestCRS(List<WMSLayer> layers, String crs) {

		if (crs.equals("4326") && layers.size() > 0) {

			List<String> crsList = new ArrayList<String>();

			layers.get(0).getCRS(crsList);

			for (String acrs : crsList) {

				if (acrs.equals("CRS:84"))
					return acrs;

			}
		}

		return "EPSG:" + crs;
	}
}
