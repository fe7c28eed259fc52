/*
 * Callback handed a ViewMetadata and a measure unit string to refresh from.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

public interface ViewMetadataListener
{
    void refreshViewMetadata(ViewMetadata metadata, String measureUnit);
}
