/*
 * Reads and writes spatial reference system (SRS) elements of Insight XML documents and handles
 * the "ENU:lat,lon" definition string. readSrsDefinitions gathers id-to-definition pairs from a
 * SpatialReferenceSystems block, the append methods build matching SRS, Definition and SRSId
 * children, and the last three methods build, recognise and split the ENU form.
 */
package com.torvibex.detection.insight.service;

import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;

import java.util.HashMap;

import org.w3c.dom.Element;

public final class InsightSRSUtils
{
    /**
     * Returns an empty map when the SpatialReferenceSystems child is absent.
     */
    public static HashMap<String,String> readSrsDefinitions(Element documentElement)
    {
        HashMap<String,String> srsDefinitionsMap = new HashMap<>();
        Element srssElement = XMLDocuments.getChildElement(documentElement,"SpatialReferenceSystems");
        if (srssElement != null)
        {
            Element[] elements = XMLDocuments.getChildren2(srssElement, "SRS");
            for (int i = 0; i < elements.length; i++)
            {
                Element srsElement = elements[i];
                String srsId;
                if ((srsId = srsElement.getAttribute("id")) != null)
                {
                    String srsDefinition = XMLDocuments.getChildValue(srsElement,"Definition","").trim();
                    // Blank definitions are skipped; a repeated id replaces the earlier entry in
                    // the map.
                    if (srsDefinition.length() != 0)
                    {
                        Message.print("InsightSRSUtils",
                                "Add SRS definition : "+srsId+" --> "+srsDefinition);
                        srsDefinitionsMap.put(srsId,srsDefinition);
                    }
                }
            }
            Message.print("InsightSRSUtils","Number of SRS definitions = "+srsDefinitionsMap.size());
        }
        return srsDefinitionsMap;
    }
    public static String getSrsDefinition(Element parentElement)
    {
        // Yields the trimmed Definition text of the SRS child, or "" when no Definition is found.
        return XMLDocuments.getChildValue(XMLDocuments.getChildElement(parentElement,"SRS"),"Definition","").trim();
    }
    public static Element appendSpatialReferenceSystemsElement(Element parentElement)
    {
        return XMLDocuments.appendElement(parentElement,"SpatialReferenceSystems",null);
    }
    public static void appendSrsElement(Element SrssParentElement, String srsId, String srsDefinition)
    {
        Element srsElement = XMLDocuments.appendElement(SrssParentElement,"SRS",null);
        srsElement.setAttribute("id",srsId);
        XMLDocuments.appendElement(srsElement,"Definition",srsDefinition);
    }
    public static void appendSrsDefinitionElement(Element parentElement, String srsDefinition)
    {
        Element srsElement = XMLDocuments.appendElement(parentElement,"SRS",null);
        XMLDocuments.appendElement(srsElement,"Definition",srsDefinition);
    }
    public static void appendSrsIdElement(Element parentElement, String srsId)
    {
        XMLDocuments.appendElement(parentElement,"SRSId",srsId);
    }
    public static String getSrsId(Element parentElement)
    {
        return XMLDocuments.getChildValue(parentElement,"SRSId",null);
    }
    public static boolean startSrsDefinitionWithENU(String srsDefinition)
    {
        return (srsDefinition.startsWith("ENU:"));
    }
    /**
     * Latitude is written before longitude despite the parameter order, e.g. lon 2.5, lat 48.0
     * gives "ENU:48.0,2.5".
     */
    public static String getSrsDefinition(double lon, double lat)
    {
        return "ENU:"+lat+","+lon;
    }
    public static String[] getLatLonValues(String srsDefinition)
    {
        // Drops the four-character "ENU:" prefix, so callers check startSrsDefinitionWithENU
        // first; element 0 is latitude and element 1 longitude.
        return srsDefinition.substring(4).split(",");
    }
}
