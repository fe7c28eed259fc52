/*
 * Declares an empty class with no fields or methods.
 */
package com.torvibex.plugin.wmts.model;

public class WMTSURLTemplate 
{
}
