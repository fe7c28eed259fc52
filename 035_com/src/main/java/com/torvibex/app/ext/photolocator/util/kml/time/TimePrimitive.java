package com.torvibex.app.ext.photolocator.util.kml.time;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;

/**
 * Time is a KML primitive (means, others KML elements depends on Time)
 */
public abstract class TimePrimitive implements I_Xml{
}
