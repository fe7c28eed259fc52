/*
 * Common type for the ways an attribute can drive rendering parameters in a legend.
 */
package com.torvibex.orbit.core.legend.model;

public interface AttributeUse {

}
