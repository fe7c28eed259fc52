package com.torvibex.app.ext.feature_detection.object;

/**
 * the structure of one detected object.
 */

public class ObjectDetected {

}
