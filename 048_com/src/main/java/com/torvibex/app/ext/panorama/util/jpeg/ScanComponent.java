package com.torvibex.app.ext.panorama.util.jpeg;

/**
 * Representation of a Scan Component
 *
 *
 */
final class ScanComponent {
    /**
     * Both table ids come from one byte split into 4-bit halves.
     */
    int componentId;
    int dcTableId;
    int acTableId;
}
