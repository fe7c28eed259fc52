/*
 * Geocoding provider that calls JSONP endpoints for address suggestions and single-location
 * lookups. Each request names a callback built from the configured name plus a counter. The two
 * load methods share that counter and increment it after each call, so successive requests use
 * different callback names. The response is downloaded, decoded as UTF-8, stripped of the callback
 * wrapper, parsed as JSON and turned into result objects in EPSG 4326. Errors are logged and
 * return null.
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
 * Geocode geopunt
 */
public class GeocodeGeopunt extends GeocodeControl
{	
	/**
	 * Prefix of the JSONP callback name. The request and the unwrapping step must build the same
	 * string from it.
	 */
	private String callbackName;
	/**
	 * Shared by suggestions and geocoding, starting at 0 and increasing by one per request of
	 * either kind.
	 */
	private int callbackCounter;
	
	public GeocodeGeopunt(String callbackName) 
	{
		this.callbackName = callbackName;
		this.callbackCounter = 0;
	}
	
	@Override
	public String getName() {
		return "Geopunt";
	}

	@Override
	public String getAction() {
		return SearchOption.ACTION_GEOPUNT;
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
		// The counter value is read before the request so that the URL and the unwrapping both use
		// the same number; it is increased only after the fetch returns, whether or not it
		// succeeded.
		int cntCallback = this.callbackCounter;
		ArrayList<SuggestionResult> arrSuggestionResult = fetchSuggestions(this.callbackName, 
				text, cntCallback);
		this.callbackCounter++;
		return arrSuggestionResult;
	}

	@Override
	public ArrayList<GeocodeResult> loadGeocode(String address, String attrValue, CRSCoordinate crsCenter) 
	{
		int cntCallback = this.callbackCounter;
		ArrayList<GeocodeResult> arrSuggestionResult = fetchGeocodes(this.callbackName, 
				address, cntCallback);
		this.callbackCounter++;
		return arrSuggestionResult;
	}
	
	/**
	 * Fetch suggest 
	 * 
	 * @param callbackName callback name
	 * @param text address text
	 * @param cntCallback callback counter
	 * @return list of suggestion results
	 */
	private static ArrayList<SuggestionResult> fetchSuggestions(String callbackName, String text, int cntCallback)
	{
		try
		{
			ArrayList<SuggestionResult> arr = new ArrayList<SuggestionResult>();
			
			String url = "https://loc.geopunt.be/geolocation/Suggestion";
			url += "?q="+Strings.encodeURIComponent(text);

			url += "&v=2";
			
			// With callbackName "cb" and counter 3 this appends "&callback=window.cb3".
			url += "&callback=window."+callbackName+""+cntCallback;

			URLDownloader downloader = new URLDownloader();
			downloader.setLog(false);
			
			BufferOutputStream bos = new BufferOutputStream(1024);
			downloader.download(url, bos, null);
			byte[] content = bos.getBuffer();
			String text64 = new String(content, 0, bos.getSize(), StandardCharsets.UTF_8);
			
			// Strip the JSONP callback wrapper
			String checkCallback = "window."+callbackName+""+cntCallback+"(";
			// For example, "window.cb3({...});" becomes "{...}". This relies on the prefix
			// matching the counter used in the request, and the second replace also removes any
			// ");" found in the body.
			text64 = text64.replace(checkCallback, "");
			text64 = text64.replace(");", "");
			
			DataKey dk = JSON.decode(text64);
			
			// Each SuggestionResult child holds one address string, used as type "Address" with
			// the same text for display and value.
			DataKey[] arrDk = dk.getChildren("SuggestionResult");
			
			for(int i=0;i<arrDk.length;i++)
			{
				DataKey dkItem = arrDk[i];
				
				String address = dkItem.getValue();
				SuggestionResult sr = new SuggestionResult("Address", address, address);
				arr.add(sr);
			}
			return arr;
		}
		catch(Exception e)
		{
			Message.printError("GeocodeGeopunt", e, "Error while get suggestions");
			return null;
		}
	}
	
	/**
	 * Fetch geocode
	 * 
	 * @param callbackName callback name
	 * @param address address
	 * @param cntCallback callback counter
	 * @return list of geocode results
	 */
	private static ArrayList<GeocodeResult> fetchGeocodes(String callbackName, String address, int cntCallback)
	{
		try
		{
			ArrayList<GeocodeResult> arr = new ArrayList<GeocodeResult>();
			
			String url = "https://loc.geopunt.be/geolocation/location";
			url += "?q="+Strings.encodeURIComponent(address);

			url += "&v=2";
			
			url += "&callback=window."+callbackName+""+cntCallback;
	
			URLDownloader downloader = new URLDownloader();
			downloader.setLog(false);
			
			BufferOutputStream bos = new BufferOutputStream(1024);
			downloader.download(url, bos, null);
			byte[] content = bos.getBuffer();
			String text64 = new String(content, 0, bos.getSize(), StandardCharsets.UTF_8);
			Message.print("GeocodeGeopunt", "Got response '"+text64+"'");
			
			// Strip the JSONP callback wrapper
			String checkCallback = "window."+callbackName+""+cntCallback+"(";
			text64 = text64.replace(checkCallback, "");
			text64 = text64.replace(");", "");
			
			DataKey dk = JSON.decode(text64);
			
			DataKey dkLocationResult = dk.getChild("LocationResult");
			
			// A response without a LocationResult is not an error: the method then returns an
			// empty list.
			if(dkLocationResult!=null)
			{
				// The type and formatted address are optional and fall back to "Address" and an
				// empty string. Location and BoundingBox have no such checks, so if either is
				// missing an exception is thrown and the method returns null.
				String locationType = "Address";
				DataKey dkLocationType = dkLocationResult.getChild("LocationType");
				if(dkLocationType!=null)
					locationType = dkLocationType.getValue();
				
				String formattedAddress = "";
				DataKey dkFormattedAddress = dkLocationResult.getChild("FormattedAddress");
				if(dkFormattedAddress!=null)
					formattedAddress = dkFormattedAddress.getValue();

				DataKey dkLocation = dkLocationResult.getChild("Location");
				DataKey dkLocationLatitude = dkLocation.getChild("Lat_WGS84");
				double latitude = Numbers.getDouble(dkLocationLatitude.getValue());
				DataKey dkLocationLongitude = dkLocation.getChild("Lon_WGS84");
				double longitude = Numbers.getDouble(dkLocationLongitude.getValue());
				
				// The point is stored with longitude as x and latitude as y.
				Coord2dDouble cd2d = new Coord2dDouble(longitude,latitude);
				CRSCoordinate crsCoord = new CRSCoordinate("4326",cd2d);
				
				DataKey dkBoundingBox = dkLocationResult.getChild("BoundingBox");
				DataKey dkLowerLeft = dkBoundingBox.getChild("LowerLeft");
				DataKey dkUpperRight = dkBoundingBox.getChild("UpperRight");
				
				DataKey dkLowerLeftLatitude = dkLowerLeft.getChild("Lat_WGS84");
				// Here minx and maxx hold latitudes and miny and maxy hold longitudes; fromXY
				// below therefore receives them swapped, so that x is longitude and y is latitude.
				double minx = Numbers.getDouble(dkLowerLeftLatitude.getValue());
				DataKey dkLowerLeftLongitude = dkLowerLeft.getChild("Lon_WGS84");
				double miny = Numbers.getDouble(dkLowerLeftLongitude.getValue());
				
				DataKey dkUpperRightLatitude = dkUpperRight.getChild("Lat_WGS84");
				double maxx = Numbers.getDouble(dkUpperRightLatitude.getValue());
				DataKey dkUpperRightLongitude = dkUpperRight.getChild("Lon_WGS84");
				double maxy = Numbers.getDouble(dkUpperRightLongitude.getValue());
				
				// For example, lower left (lat 51.0, lon 4.3) and upper right (lat 51.1, lon 4.4)
				// give bounds x 4.3 to 4.4 and y 51.0 to 51.1.
				SpatialBounds bounds = SpatialBounds.fromXY(miny,minx, maxy,maxx);
				CRSSpatialBounds crsbounds = new CRSSpatialBounds("4326",bounds);
				
				GeocodeResult gc = new GeocodeResult(locationType, formattedAddress, crsCoord, crsbounds);
				arr.add(gc);	
			}
			
			// Only one LocationResult is read, so the list holds at most one entry.
			return arr;
		}
		catch(Exception e)
		{
			Message.printError("GeocodeGeopunt", e, "Error while get geocode");
			return null;
		}
	}
}
