/*
 * Stores a photo's blur zones in an XML file and reads them back. writeZones flips each zone's
 * bounds from top-left image coordinates to bottom-left. It writes MinX/MinY/MaxX/MaxY and then
 * one child element for each zone property. readZones parses the same layout, flips the bounds
 * back with the caller's image size and appends the zones to the caller's list. Neither method
 * throws: failures are logged, and readZones reports them as false.
 */
package com.torvibex.app.ext.blur_registration;

import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  Input-output utilities to deal with blur zones.
 */

final class BlurZoneFile
{

    ///////////////////////////////////////////////////////////////////////////
    //
    //  CONSTRUCTORS
    //
    ///////////////////////////////////////////////////////////////////////////

    private BlurZoneFile (
        )
        {
        // Only static members are used, and the private constructor keeps instances from being
        // created.
        super ( );
        }

    
    ///////////////////////////////////////////////////////////////////////////
    //
    //  GENERAL FUNCTIONALITY
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     *  Write a set of blur zones out to an XML file.  The zones are all 
     *  specified with coordinates of the image, which are bottom left positive.
     */
    
    static void writeZones (
        String                  path,
        ArrayList<BlurZone>     zones
        )
        {
        BufferedWriter      writer;         //  Output stream
        try
            {
            // The count logged here is the list size before any writing starts.
            Message.print ( 
                "BlurZoneFile",
                "Writing blur zone file '" + path + "' (" + zones.size ( ) 
                    + " zones)" );
            //  Open output path
            writer = new BufferedWriter (
                new FileWriter (
                    path  ));
            //  Special case if we have no zones
            if ( zones.size ( ) == 0 )
                {
                // An empty list still produces a root element. readZones then finds no Box
                // children and appends nothing.
                writer.write ( "<Blur/>" );
                }
            else
                {
                //  Otherwise write out all our zones, with a flipped 
                //  coordinate system
                writer.write ( "<Blur>" );
                for ( BlurZone zone : zones )
                    {
                    //  Convert the zone to a lower-left coordinate system
                    Rectangle           bounds;         //  Lower-left zone bounds
                    // Uses the same flip as BlurZone.toFlippedBounds. With each zone's own image
                    // height 100, top-left y=10 and height 20 become y=70, so the file gets MinY
                    // 70 and MaxY 90.
                    bounds = new Rectangle (
                        zone.bounds.x,
                        zone.imageSize.height - (zone.bounds.y + zone.bounds.height),
                        zone.bounds.width,
                        zone.bounds.height  );
                    //  Write out
                    writer.newLine ( );
                    writer.write ( "\t<Box>" );
                    writer.newLine ( );
                    writer.write ( "\t\t<MinX>" + bounds.x + "</MinX>"  );
                    writer.newLine ( );
                    writer.write ( "\t\t<MinY>" + bounds.y + "</MinY>"  );
                    writer.newLine ( );
                    // The Max values are origin plus size. For example, x=10 and width 20 write
                    // MaxX 30, and readZones turns that back into width 20 by subtracting.
                    writer.write ( "\t\t<MaxX>" + (bounds.x + bounds.width) 
                        + "</MaxX>"  );
                    writer.newLine ( );
                    writer.write ( "\t\t<MaxY>" + (bounds.y + bounds.height) 
                        + "</MaxY>"  );
                    // Each property name becomes an element tag as it is, while only its value is
                    // escaped. A property named like a coordinate tag would be skipped on reading.
                    for ( String propertyName : Strings.getPropertyNames (
                        zone.properties ) )
                        {
                        String          value;      //  Property value
                        value = zone.properties.getProperty ( propertyName );
                        writer.newLine ( );
                        writer.write ( "\t\t<"+propertyName+">"+escapeXml ( value )+"</"
                            +propertyName+">" );
                        }
                    writer.newLine ( );
                    writer.write ( "\t</Box>" );
                    }
                writer.newLine ( );
                writer.write ( "</Blur>" );
                }
            //  Close output path
            writer.close ( );
            }
        catch ( Exception ex )
            {
            Message.printError ( 
                "BlurZoneFile",
                ex,
                "Error while saving zones '" + path + "'" );
            }
        }
    
    //  Escape XML markup characters in element text
    private static String escapeXml (
        String                  text
        )
        {
        if ( text == null )
            return null;
        // The ampersand is replaced first so the entities added afterwards are not escaped a
        // second time. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are,
        // since they are legal in element text.
        return text.replace ( "&", "&amp;" ).replace ( "<", "&lt;" ).replace ( ">", "&gt;" );
        }
    
    
    static boolean zoneFileExists (
        String                  path
        )
        {
        // java.io.File.exists is true for anything at the path, so a directory with that name also
        // counts as an existing zone file.
        return ( new File ( path ) ).exists ( );
        }


    /**
     *  Read in all blur zones from an XML.
     *
     *  Read zone lower-left coordinates which are then converted into
     *  upper-left necessary for coordinate transforms.
     */
    
    static boolean readZones (
        String                  path,
        Dimension               imageSize,
        ArrayList<BlurZone>     zones
        )
        {
        Document            document;           //  XML document
        Element             root;               //  Root element
        String              propertyName;       //  Property name and value
        String              propertyValue;      //  Property name and value
        int                 xMin, xMax;         //  Box corner coordinates
        int                 yMin, yMax;         //  Box corner coordinates
        Rectangle           bounds;             //  Zone bounds
        Properties          properties;         //  Zone properties
        try
            {
            //  Does the file exist?
            if ( !(new File ( path )).exists ( ) )
                {
                Message.print ( 
                    "BlurZoneFile",
                    "Blur zone file '" + path + "' not found" );
                // The missing-file case returns before touching the caller's list, so the list
                // keeps whatever it held.
                return false;
                }
            Message.print ( 
                "BlurZoneFile",
                "Reading blur zone file '" + path + "'" );
            //  Read document
            document = XMLDocuments.readDocument ( 
                path  );
            //  Read boxes
            root = document.getDocumentElement ( );
            // Walks the elements returned for the tag Box under the root. Each one becomes exactly
            // one appended zone, unless parsing fails first.
            for ( Element box : XMLDocuments.getChildren2 (
                root,
                "Box"   )   )
                {
                //  Read coordinates
                xMin = Integer.parseInt ( XMLDocuments.getChildValue ( 
                    box,
                    "MinX",
                    null   ) );
                // Text that isn't an integer makes Integer.parseInt throw, and the catch then
                // returns false. Zones appended for earlier boxes stay in the caller's list.
                yMin = Integer.parseInt ( XMLDocuments.getChildValue ( 
                    box,
                    "MinY",
                    null   ) );
                xMax = Integer.parseInt ( XMLDocuments.getChildValue ( 
                    box,
                    "MaxX",
                    null   ) );
                // Width and height are Max minus Min. toFlippedBounds then moves them back to
                // top-left with the given image size: height 100, MinY 70 and MaxY 90 give y=10,
                // height 20.
                yMax = Integer.parseInt ( XMLDocuments.getChildValue ( 
                    box,
                    "MaxY",
                    null   ) );
                //  Convert to upper-left coordinates
                bounds = BlurZone.toFlippedBounds ( 
                    imageSize,
                    new Rectangle ( 
                        xMin,
                        yMin,
                        xMax - xMin,
                        yMax - yMin   )   );
                //  Read all other properties
                properties = new Properties ( );
                for ( Element childElement : XMLDocuments.getChildren2 (
                    box,
                    null   )   )
                    {
                    propertyName = childElement.getTagName ( );
                    if ( propertyName == null || propertyName.length ( ) == 0 )
                        continue;
                    // Coordinate tags are matched ignoring case, so a property named, say, "minx"
                    // is dropped too.
                    if ( propertyName.equalsIgnoreCase ( "MinX" ) )
                        continue;
                    if ( propertyName.equalsIgnoreCase ( "MinY" ) )
                        continue;
                    if ( propertyName.equalsIgnoreCase ( "MaxX" ) )
                        continue;
                    if ( propertyName.equalsIgnoreCase ( "MaxY" ) )
                        continue;
                    propertyValue = XMLDocuments.getValue ( 
                        childElement,
                        null   );
                    // Properties with an empty value are not kept. A property written out as empty
                    // therefore does not survive a round trip.
                    if ( propertyValue == null || propertyValue.length ( ) == 0 )
                        continue;
                    properties.setProperty ( 
                        propertyName, 
                        propertyValue   );
                    }
                //  Add zone
                zones.add ( new BlurZone (
                    imageSize,
                    bounds,
                    properties    ));
                }
            // The count is the size of the caller's whole list, so it also includes any zones the
            // list held before this call.
            Message.print ( 
                "BlurZoneFile",
                "Read " + zones.size ( ) + " zones" );
            return true;
            }
        catch ( Exception ex )
            {
            Message.printError ( 
                "BlurZoneFile",
                ex,
                "Error while loading zones '" + path + "'" );
            // The same false result covers both a missing file and a parse failure, so a caller
            // cannot tell the two apart from the return value.
            return false;
            }
        }

    }
