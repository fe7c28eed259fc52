/*
 * Builds the DOM of a WMS capabilities document, and works out which CRS codes and which combined
 * extent a set of datasets share. The tag methods each append elements under a caller-supplied
 * parent through XMLDocuments.appendElement. addWMSCapabilities creates the root, and
 * addCapability and addCapabilityRequest return containers that the request, exception and layer
 * methods then fill, so a parent must be built before its children. The information methods read
 * each dataset's description. findSharedCRSList intersects the CRS lists of all the datasets, and
 * findExtent merges their bounds after transforming them into one target CRS. Both methods swallow
 * exceptions and move on to the next dataset.
 */
package com.torvibex.plugin.wms.orbit;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.generic.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WMSServices {

	public final static SpatialBounds MAX_WGS84_BOUNDS = SpatialBounds.fromXY(
			-180, -90, 180, 90);

	// ///////////////////////////////////////////
	// Tags

	public static Element addWMSCapabilities(Document owner, String version) {

		// The root carries the version string as given, and it declares the xlink namespace so
		// that the xlink:href and xlink:type attributes written later on OnlineResource elements
		// resolve against it.
		Element element = XMLDocuments.appendElement(owner,
				"WMT_MS_Capabilities", null);
		element.setAttribute("version", version);
		element.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");

		return element;
	}

	public static Element addServiceIdentification(Element parent,
			String serviceTitle, String serviceAbstract,
			String[] serviceKeywords, Properties properties) {

		// The service Name is fixed to OGC:WMS. Each contact, fee and constraint value falls back
		// to an empty string, so the element is still written when its property key is absent.
		Element element = XMLDocuments.appendElement(parent, "Service", null);

		XMLDocuments.appendElement(element, "Name", "OGC:WMS");

		XMLDocuments.appendElement(element, "Title", serviceTitle);

		XMLDocuments.appendElement(element, "Abstract", serviceAbstract);

		// KeywordList is always appended; when serviceKeywords is null it stays empty.
		Element keywords = XMLDocuments.appendElement(element, "KeywordList",
				null);
		if (serviceKeywords != null) {
			for (String keyword : serviceKeywords)
				XMLDocuments.appendElement(keywords, "Keyword", keyword);
		}

		Element website = XMLDocuments.appendElement(element, "OnlineResource",
				null);
		website.setAttribute("xlink:href",
				properties.getProperty("OwnerWebsite", ""));

		Element contactInformation = XMLDocuments.appendElement(element,
				"ContactInformation", null);
		Element contactPerson = XMLDocuments.appendElement(contactInformation,
				"ContactPersonPrimary", null);
		XMLDocuments.appendElement(contactPerson, "ContactPerson",
				properties.getProperty("OwnerPerson", ""));
		XMLDocuments.appendElement(contactPerson, "ContactOrganization",
				properties.getProperty("OwnerOrganisation", ""));
		XMLDocuments.appendElement(contactInformation,
				"ContactElectronicMailAddress",
				properties.getProperty("OwnerEmail", ""));

		XMLDocuments.appendElement(element, "Fees",
				properties.getProperty("Fees", ""));
		XMLDocuments.appendElement(element, "AccessConstraints",
				properties.getProperty("AccessConstraints", ""));

		return element;
	}

	public static Element addCapability(Element parent) {

		return XMLDocuments.appendElement(parent, "Capability", null);
	}

	public static Element addCapabilityRequest(Element parent) {

		return XMLDocuments.appendElement(parent, "Request", null);
	}

	public static void addCapabilityExceptions(Element parent) {

		// Advertises five exception formats, three OGC-specific types followed by text/xml and
		// text/plain, all under one Exception element.
		Element exception = XMLDocuments.appendElement(parent, "Exception",
				null);

		XMLDocuments.appendElement(exception, "Format",
				"application/vnd.ogc.se_inimage");
		XMLDocuments.appendElement(exception, "Format",
				"application/vnd.ogc.se_blank");
		XMLDocuments.appendElement(exception, "Format",
				"application/vnd.ogc.se_xml");
		XMLDocuments.appendElement(exception, "Format", "text/xml");
		XMLDocuments.appendElement(exception, "Format", "text/plain");
	}

	public static Element addLayer(Element parent, String layerName,
			String layerTitle, String layerAbstract,
			List<String> layerCrsList, SpatialBounds layerLatlonBounds,
			List<Pair<String, SpatialBounds>> layerCrsBoundingBoxes) {

		// Name, Title and Abstract are omitted when null, but a Layer element is always created
		// and returned so nested layers can be added under it.
		Element element = XMLDocuments.appendElement(parent, "Layer", null);

		if (layerName != null)
			XMLDocuments.appendElement(element, "Name", layerName);

		if (layerTitle != null)
			XMLDocuments.appendElement(element, "Title", layerTitle);

		if (layerAbstract != null)
			XMLDocuments.appendElement(element, "Abstract", layerAbstract);

		// A null CRS list still yields one empty SRS element. Otherwise each entry is expected as
		// a bare code and gets an "EPSG:" prefix, so "4326" becomes "EPSG:4326".
		if (layerCrsList == null)
			XMLDocuments.appendElement(element, "SRS", "");
		else {
			for (String crs : layerCrsList)
				XMLDocuments.appendElement(element, "SRS", "EPSG:" + crs);
		}

		// The geographic box is written only for non-null bounds that report isValid(). Its
		// coordinates are turned into attributes by string concatenation, so -180 becomes
		// "-180.0".
		if (layerLatlonBounds != null && layerLatlonBounds.isValid()) {
			Element bbox = XMLDocuments.appendElement(element,
					"LatLonBoundingBox", null);
			bbox.setAttribute("minx", "" + layerLatlonBounds.getMinX());
			bbox.setAttribute("miny", "" + layerLatlonBounds.getMinY());
			bbox.setAttribute("maxx", "" + layerLatlonBounds.getMaxX());
			bbox.setAttribute("maxy", "" + layerLatlonBounds.getMaxY());
		}

		if (layerCrsBoundingBoxes != null) {
			for (Pair<String, SpatialBounds> item : layerCrsBoundingBoxes) {
				String crs = item.getElement0();
				SpatialBounds bounds = item.getElement1();
				// An entry is skipped when its bounds are null, report isInvalid(), or do not
				// report isValid(); both flags are checked.
				if (bounds == null || bounds.isInvalid() || !bounds.isValid()) {
					continue;
				}
				Element bbox = XMLDocuments.appendElement(element,
						"BoundingBox", null);
				bbox.setAttribute("minx", "" + bounds.getMinX());
				bbox.setAttribute("miny", "" + bounds.getMinY());
				bbox.setAttribute("maxx", "" + bounds.getMaxX());
				bbox.setAttribute("maxy", "" + bounds.getMaxY());
				// The SRS attribute is set only when the pair's CRS code is non-null, so a box can
				// appear without one.
				if (crs != null)
					bbox.setAttribute("SRS", "EPSG:" + crs);
			}
		}

		return element;
	}

	public static void addRequestGetCapabilties(Node parent, String requestUrl) {

		Node request = XMLDocuments.appendElement(parent, "GetCapabilities",
				null);

		XMLDocuments.appendElement(request, "Format",
				"application/vnd.ogc.wms_xml");

		Node dcpType = XMLDocuments.appendElement(request, "DCPType", null);

		Node httpType = XMLDocuments.appendElement(dcpType, "HTTP", null);

		Node getMethod = XMLDocuments.appendElement(httpType, "Get", null);

		Element onlineResource = XMLDocuments.appendElement(getMethod,
				"OnlineResource", null);

		onlineResource.setAttribute("xlink:href", requestUrl
				+ (requestUrl.contains("?") ? "&" : "?"));
		onlineResource.setAttribute("xlink:type", "simple");
	}

	public static void addRequestGetMap(Node parent, String requestUrl) {

		// Uses the same DCPType/HTTP/Get/OnlineResource chain as GetCapabilities, but lists four
		// image formats instead of the capabilities XML format.
		Node request = XMLDocuments.appendElement(parent, "GetMap", null);

		XMLDocuments.appendElement(request, "Format", "image/png");
		XMLDocuments.appendElement(request, "Format", "image/jpeg");
		XMLDocuments.appendElement(request, "Format", "image/gif");
		XMLDocuments.appendElement(request, "Format", "image/bmp");

		Node dcpType = XMLDocuments.appendElement(request, "DCPType", null);

		Node httpType = XMLDocuments.appendElement(dcpType, "HTTP", null);

		Node getMethod = XMLDocuments.appendElement(httpType, "Get", null);

		Element onlineResource = XMLDocuments.appendElement(getMethod,
				"OnlineResource", null);

		onlineResource.setAttribute("xlink:href", requestUrl
				+ (requestUrl.contains("?") ? "&" : "?"));
		onlineResource.setAttribute("xlink:type", "simple");
	}

	public static void addRequestGetLegend(Node parent, String requestUrl) {

		// Has the same structure and formats as GetMap, under a GetLegend element.
		Node request = XMLDocuments.appendElement(parent, "GetLegend", null);

		XMLDocuments.appendElement(request, "Format", "image/png");
		XMLDocuments.appendElement(request, "Format", "image/jpeg");
		XMLDocuments.appendElement(request, "Format", "image/gif");
		XMLDocuments.appendElement(request, "Format", "image/bmp");

		Node dcpType = XMLDocuments.appendElement(request, "DCPType", null);

		Node httpType = XMLDocuments.appendElement(dcpType, "HTTP", null);

		Node getMethod = XMLDocuments.appendElement(httpType, "Get", null);

		Element onlineResource = XMLDocuments.appendElement(getMethod,
				"OnlineResource", null);

		onlineResource.setAttribute("xlink:href", requestUrl
				+ (requestUrl.contains("?") ? "&" : "?"));
		onlineResource.setAttribute("xlink:type", "simple");
	}

	// ///////////////////////////////////////////
	// Information

	public static List<String> findSharedCRSList(DataSet[] datasets) {

		// Returns an empty list for an empty array, and null as soon as any dataset has no primary
		// CRS.
		List<String> result = new ArrayList<String>();

		List<String> list = null;

		for (int i = 0; i < datasets.length; i++)
			try {

				String crs = datasets[i].getDataSetDescription().getCRS();

				if (crs == null) {
					result = null;
					break;
				}

				// The first dataset's CRS list seeds the result
				boolean first = (list == null);
				list = new ArrayList<String>();
				if (first)
					result = list;

				list.add(crs);

				String[] crsList = datasets[i].getDataSetDescription()
						.getAdditionalCRSs();

				if (crsList != null) {
					for (String addCRS : crsList) {
						list.add(addCRS);
					}
				}

				result = intersect(result, list);

			} catch (Exception e) {
			}

		return result;
	}

	/**
	 * Keeps list1's order and any duplicates it has, testing each item with list2.contains, which
	 * costs about the product of the two sizes.
	 */
	private static <T> List<T> intersect(List<T> list1, List<T> list2) {

		List<T> result = new ArrayList<T>();

		for (T item : list1) {

			if (list2.contains(item)) {
				result.add(item);
			}
		}

		return result;
	}

	public static SpatialBounds findExtent(DataSet[] datasets, String targetCrs) {

		// Starts from an empty SpatialBounds, so an empty array, or datasets that are all skipped,
		// return it unchanged.
		SpatialBounds result = new SpatialBounds();

		for (DataSet dataset : datasets) {

			try {

				String crs = dataset.getDataSetDescription().getCRS();
				if (crs == null) {
					continue;
				}

				SpatialBounds bounds = dataset.getBounds();

				// Datasets without a CRS, with bounds flagged invalid, or with an empty rectangle
				// contribute nothing.
				if (bounds.isInvalid() || bounds.getRectangle().isEmpty()) {
					continue;
				}

				// The transform runs on the object returned by copy(), not on the one returned by
				// getBounds().
				bounds = bounds.copy();

				// The CRS comparison ignores case, so for example "epsg:4326" and "EPSG:4326" skip
				// the transform. A failing transform is swallowed, and that dataset is left out.
				if (!crs.equalsIgnoreCase(targetCrs)) {
					bounds.transform(new CRSTransform(crs, targetCrs), false);
				}

				result.add(bounds);
			} catch (Exception e) {
			}
		}

		return result;
	}

	private WMSServices() {
	}
}
