/*
 * Geocoding provider that queries REST endpoints for address suggestions and locations using the
 * API key it was built with. Both requests put the URL-encoded text and key in the query string,
 * download the response into a memory buffer, decode it as UTF-8 JSON and walk the decoded tree
 * into result objects. The center coordinate and attribute value from the base contract are
 * ignored. Any failure in downloading or parsing is logged and returns null instead of a list,
 * while a response with no entries yields an empty list.
 */
package com.torvibex.app.torvibex.tool.search_geocode;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.tool.ui.search.SearchOption;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Geocode bing
 */
public class GeocodeBing extends GeocodeControl
{	
	/**
	 * Sent URL-encoded as the key parameter on every request this class makes.
	 */
	private String apiKey;
	
	
	public GeocodeBing(String apiKey) 
	{
		this.apiKey = apiKey;
	}
	
	@Override
	public String getName() {
		return "Bing";
	}

	@Override
	public String getAction() {
		return SearchOption.ACTION_BING;
	}

	@Override
	public boolean showSecondField() {
		return false;
	}

	@Override
	public String hasOneAttributeValue() {
		return null;
	}

	@Override
	public ArrayList<SuggestionResult> loadSuggestions(String text, CRSCoordinate crsCenter) 
	{
		// The center coordinate is not used, so suggestions do not depend on the current map
		// position.
		return fetchSuggestions(apiKey, text);
	}

	@Override
	public ArrayList<GeocodeResult> loadGeocode(String address, String attrValue, CRSCoordinate crsCenter) 
	{
		// Both the attribute value and the center coordinate are ignored; only the free-text
		// address goes into the query.
		return fetchGeocodes(apiKey, address);
	}
	
	/**
	 * Fetch suggest 
	 * 
	 * @param apiKey api key
	 * @param text address text
	 * @return list of suggestion results
	 */
	private static ArrayList<SuggestionResult> fetchSuggestions(String apiKey, String text)
	{
		try
		{
			ArrayList<SuggestionResult> arr = new ArrayList<SuggestionResult>();
			
			String url = "https://dev.virtualearth.net/REST/v1/Autosuggest";
			// The text is URL-encoded so that spaces, ampersands and non-ASCII characters cannot
			// break the query string.
			url += "?query="+Strings.encodeURIComponent(text);

			url += "&key="+Strings.encodeURIComponent(apiKey);

			URLDownloader downloader = new URLDownloader();
			downloader.setLog(false);
			
			// 1024 is only the starting size of the buffer, and getSize below gives the number of
			// bytes actually written.
			BufferOutputStream bos = new BufferOutputStream(1024);
			downloader.download(url, bos, null);
			byte[] content = bos.getBuffer();
			// Only the first getSize() bytes are decoded, as UTF-8. Any spare buffer
			// capacity is ignored.
			String text64 = new String(content, 0, bos.getSize(), StandardCharsets.UTF_8);
			
			// A response that is not valid JSON or lacks the expected nodes throws into the catch
			// block, and the method then returns null.
			DataKey dk = JSON.decode(text64);
			
			DataKey dkResourceSets = dk.getChild("resourceSets");
			DataKey dkResouces = dkResourceSets.getChild("resources");
			// Only the first resource set and its first resources node are read, and each "value"
			// child under it is one suggestion.
			DataKey[] arrDkValues = dkResouces.getChildren("value");
			
			for(int i=0;i<arrDkValues.length;i++)
			{
				DataKey dkValue = arrDkValues[i];
				DataKey dkType = dkValue.getChild("__type");
				// The entry's "__type" value becomes the suggestion type shown with each formatted
				// address.
				String type = dkType.getValue();
				
				DataKey dkAddress = dkValue.getChild("address");
				
				for(int a=0;a<dkAddress.getChildCount();a++)
				{
					DataKey dkPart = dkAddress.getChildAt(a);
					String partName = dkPart.getName();
				
					// Only children named formattedAddress are kept, and each becomes a suggestion
					// whose display text and value are the same string.
					if(partName.equals("formattedAddress"))
					{
						String address = dkPart.getValue();
						SuggestionResult sr = new SuggestionResult(type, address, address);
						arr.add(sr);
					}				
				}				
			}
			return arr;
		}
		catch(Exception e)
		{
			Message.printError("GeocodeBing", e, "Error while get suggestions");
			return null;
		}
	}
	
	/**
	 * Fetch geocode
	 * 
	 * @param apiKey api key
	 * @param address address
	 * @return list of geocode results
	 */
	private static ArrayList<GeocodeResult> fetchGeocodes(String apiKey, String address)
	{
		try
		{
			ArrayList<GeocodeResult> arr = new ArrayList<GeocodeResult>();
			
			String url = "https://dev.virtualearth.net/REST/v1/Locations";
			url += "?q="+Strings.encodeURIComponent(address);

			url += "&key="+Strings.encodeURIComponent(apiKey);

			URLDownloader downloader = new URLDownloader();
			downloader.setLog(false);
			
			BufferOutputStream bos = new BufferOutputStream(1024);
			downloader.download(url, bos, null);
			byte[] content = bos.getBuffer();
			String text64 = new String(content, 0, bos.getSize(), StandardCharsets.UTF_8);
			// The full response is logged before parsing, which helps when the JSON shape differs
			// from the one expected here.
			Message.print("GeocodeBing", "Got response '"+text64+"'");
			
			DataKey dk = JSON.decode(text64);
			
			DataKey dkResourceSets = dk.getChild("resourceSets");
			// Every "resources" child under the first resource set becomes one geocode result.
			DataKey[] arrDkResouces = dkResourceSets.getChildren("resources");
			
			for(int i=0;i<arrDkResouces.length;i++)
			{
				DataKey dkResource = arrDkResouces[i];
				String entityType = dkResource.getChild("entityType").getValue();
				String name = dkResource.getChild("name").getValue();

				DataKey[] arrDkPoint = dkResource.getChildren("point");
				// Only the first point of a resource is used.
				DataKey dkP = arrDkPoint[0];
				
				// coordinates are [lat, lon]
				DataKey[] arrCoords = dkP.getChildren("coordinates");				
				// For example, coordinates [50.85, 4.35] give lon 4.35 and lat 50.85, stored as x
				// then y in EPSG 4326.
				double lon = Numbers.getDouble(arrCoords[1].getValue());
				double lat = Numbers.getDouble(arrCoords[0].getValue());
				
				Coord2dDouble cd2d = new Coord2dDouble(lon,lat);
				CRSCoordinate crsCoord = new CRSCoordinate("4326",cd2d);
				
				// bbox is [south, west, north, east]
				DataKey[] arrDkBbox = dkResource.getChildren("bbox");
				// For example, bbox [50.8, 4.3, 50.9, 4.4] gives minx 4.3, miny 50.8, maxx 4.4 and
				// maxy 50.9, so x is longitude and y is latitude.
				double minx = Numbers.getDouble(arrDkBbox[1].getValue());
				double miny = Numbers.getDouble(arrDkBbox[0].getValue());
				double maxx = Numbers.getDouble(arrDkBbox[3].getValue());
				double maxy = Numbers.getDouble(arrDkBbox[2].getValue());
				
				SpatialBounds bounds = SpatialBounds.fromXY(minx,miny, maxx,maxy);
				CRSSpatialBounds crsbounds = new CRSSpatialBounds("4326",bounds);
				
				GeocodeResult gc = new GeocodeResult(entityType, name, crsCoord, crsbounds);
				arr.add(gc);
			}
			return arr;
		}
		catch(Exception e)
		{
			Message.printError("GeocodeBing", e, "Error while get geocode");
			// Returning null rather than an empty list lets callers tell a failed request apart
			// from one that found nothing.
			return null;
		}
	}
}
