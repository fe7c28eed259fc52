package com.torvibex.detection.multiset.publics;

/**
 * Utility methods
 *
 */
public final class MultisetReadUtil {}
