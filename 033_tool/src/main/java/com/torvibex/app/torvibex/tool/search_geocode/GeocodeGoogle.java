/*
 * Sends an address to the Google geocoding JSON endpoint and turns the reply into either
 * suggestion entries or geocode results with a point and an optional viewport. The constructor
 * stores the API key, and the two load methods pass it to static query methods. Each query method
 * builds the URL, adds a small bounds box when a location is given, downloads the reply into
 * memory, decodes it as UTF-8 JSON and reads the "results" node. Any exception is logged and
 * returns null, while a missing results node gives an empty list.
 */
package com.torvibex.app.torvibex.tool.search_geocode;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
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
 * Geocoder backed by the Google Maps geocoding service.
 *
 * Request format : https://maps.googleapis.com/maps/api/geocode/json?
 * key=[KEY]&address=[ADDRESS]&bounds=[SWLAT,SWLON|NELAT,NELON]
 *
 */
public class GeocodeGoogle extends GeocodeControl {

    /**
     * Google API key
     */
    private String apiKey;

    /**
     * Constructor.
     *
     * @param apiKey API key
     */
    public GeocodeGoogle(String apiKey){
        // The key is kept unencoded and is URL-encoded only when each request URL is built.
        this.apiKey = apiKey;
    }

    // implements Geocoder

    @Override
    public String getName(){
        return "Google Maps";
    }
    @Override
    public String getAction(){
        return SearchOption.ACTION_GOOGLE;
    }
    @Override
    public boolean showSecondField(){
        // No second input field and no fixed attribute value are offered, so only the free-text
        // search is used.
        return false;
    }
    @Override
    public String hasOneAttributeValue(){
        return null;
    }
    @Override
    public ArrayList<SuggestionResult> loadSuggestions( String text, CRSCoordinate location ){
        // A null location makes the query skip the bounds parameter entirely.
        return querySuggestions(apiKey, text, location);
    }
    @Override
    public ArrayList<GeocodeResult> loadGeocode( String search, String attributeValue, CRSCoordinate location ){
        return queryGeocode(apiKey, search, location);
    }


    /* STATIC METHODS */

    private static String buildBoundsParam( CRSCoordinate location ){
        String bounds = "";
        double lat, lon;
        // Transforming to "4326" first means getY is latitude and getX is longitude, whatever CRS
        // the caller used.
        Coordinate c = location.transformTo("4326").getCoordinate();
        lat = c.getY(); lon = c.getX();
        // The southwest corner comes first, then "|" and the northeast corner, each written as
        // latitude then longitude. For lat 45 and lon 7 the box runs from about 44.999,6.999 to
        // 45.001,7.001.
        bounds += ( (lat-0.001) + "," + (lon-0.001) );
        bounds += "|" + ( (lat+0.001) + "," + (lon+0.001) );
        return bounds;
    }

    private static ArrayList<SuggestionResult> querySuggestions( String key, String address, CRSCoordinate location ){
        try {

            ArrayList<SuggestionResult> suggestions = new ArrayList<>();

            String suggUrl = "https://maps.googleapis.com/maps/api/geocode/json";
            // The key and the address are URL-encoded so spaces and reserved characters in them do
            // not break the query string.
            suggUrl += ("?key=" + Strings.encodeURIComponent(key));
            suggUrl += ("&address=" + Strings.encodeURIComponent(address));
            if ( location != null ){
                suggUrl += "&bounds=" + buildBoundsParam(location);
            }

            URLDownloader downloader = new URLDownloader();
            downloader.setLog(false);
            // The whole reply is collected in this in-memory buffer before it is decoded.
            BufferOutputStream bos = new BufferOutputStream(1024);
            downloader.download( suggUrl, bos, null );
            // Malformed UTF-8 bytes are replaced rather than rejected, so this decoding step itself
            // never throws.
            String result = new String(bos.getBuffer(), 0, bos.getSize(), StandardCharsets.UTF_8);
            // A reply that is not valid JSON throws here and ends in the catch block, giving null.
            DataKey key0 = JSON.decode(result);

            // Read results
            DataKey results = key0.getChild("results");
            // Without a results node the empty list is returned, so callers can tell "nothing
            // found" (empty) from a failure (null).
            if ( results != null ){
                String type = "Address";
                // Type defaults to "Address" when there is no types node. Otherwise the type
                // values are joined with commas, so values A and B give "A,B", and a types node
                // with no children leaves the type as "".
                DataKey[] gtypes = results.getChildren("types");
                if ( gtypes != null ){
                    type = "";
                    for ( int u=0; u<gtypes.length; u++ ){
                        if ( type.length() == 0 ){
                            type = gtypes[u].getValue();
                        } else {
                            type += ("," + gtypes[u].getValue());
                        }
                    }
                }
                DataKey formatted = results.getChild("formatted_address");
                if (formatted != null) {
                    String formattedAddress = formatted.getValue();
                    // The formatted address fills both text arguments, and at most one suggestion
                    // is added per call.
                    suggestions.add( new SuggestionResult(type, formattedAddress, formattedAddress) );
                }
            }
            return suggestions;
        }
        catch ( Exception e ){
            Message.printError("GeocodeGoogle", e, "Error while get suggestions");
            // Any failure, including download or JSON errors, yields null rather than a partial
            // list.
            return null;
        }
    }

    private static ArrayList<GeocodeResult> queryGeocode( String key, String address, CRSCoordinate location ){
        try {

            ArrayList<GeocodeResult> geocodes = new ArrayList<>();

            String geocodeUrl = "https://maps.googleapis.com/maps/api/geocode/json";
            geocodeUrl += ("?key=" + Strings.encodeURIComponent(key));
            geocodeUrl += ("&address=" + Strings.encodeURIComponent(address));
            if ( location != null ){
                geocodeUrl += "&bounds=" + buildBoundsParam(location);
            }

            URLDownloader downloader = new URLDownloader();
            downloader.setLog(false);
            BufferOutputStream bos = new BufferOutputStream(1024);
            downloader.download(geocodeUrl, bos, null);
            String result = new String(bos.getBuffer(), 0, bos.getSize(), StandardCharsets.UTF_8);
            // The full response text is logged before decoding.
            Message.print("GeocodeGoogle", "Got response '" + result + "'");
            DataKey key0 = JSON.decode(result);

            // Read results
            DataKey results = key0.getChild("results");
            if ( results != null ){

                String type = "Address";
                DataKey[] gtypes = results.getChildren("types");
                if ( gtypes != null ){
                    type = "";
                    for ( int u=0; u<gtypes.length; u++ ){
                        if ( type.length() == 0 ){
                            type = gtypes[u].getValue();
                        } else {
                            type += ("," + gtypes[u].getValue());
                        }
                    }
                }

                // Stays "" when the reply has no formatted_address.
                String addressText = "";
                DataKey formatted = results.getChild("formatted_address");
                if (formatted != null) {
                    addressText = formatted.getValue();
                }

                DataKey geometry = results.getChild("geometry");
                // A result is added only when geometry exists. If location, lat or lng is missing,
                // the exception aborts the whole call, which then returns null.
                if ( geometry != null ){

                    DataKey loc = geometry.getChild("location");
                    double lat = Numbers.getDouble(loc.getChild("lat").getValue());
                    double lon = Numbers.getDouble(loc.getChild("lng").getValue());
                    // Coord2dDouble takes x first, so longitude comes before latitude.
                    Coord2dDouble point = new Coord2dDouble(lon, lat);
                    SpatialBounds bounds = null;

                    DataKey bnds = geometry.getChild("viewport");
                    double north, south, east, west;
                    // The viewport is optional. Without it, bounds stays null and is still wrapped
                    // in the CRSSpatialBounds below.
                    if ( bnds != null ){
                        DataKey ne = bnds.getChild("northeast");
                        north = Numbers.getDouble(ne.getChild("lat").getValue());
                        east = Numbers.getDouble(ne.getChild("lng").getValue());
                        DataKey sw = bnds.getChild("southwest");
                        south = Numbers.getDouble(sw.getChild("lat").getValue());
                        west = Numbers.getDouble(sw.getChild("lng").getValue());
                        // The arguments run min x, min y, max x, max y, so west and south come
                        // before east and north.
                        bounds = SpatialBounds.fromXY(west,south,east,north);
                    }

                    // Both the point and the bounds are tagged with "4326", matching the latitude
                    // and longitude degrees read from the reply.
                    geocodes.add( new GeocodeResult(type, addressText, new CRSCoordinate("4326", point), new CRSSpatialBounds("4326", bounds)) );
                }
            }
            return geocodes;
        }
        catch ( Exception e ){
            Message.printError("GeocodeGoogle", e, "Error while get geocode");
            // Returns null on failure, as querySuggestions does.
            return null;
        }
    }

}
