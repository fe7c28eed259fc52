/*
 * Plain public-field settings for a search of video-derived photos: the video file, a start and an
 * end time, the photo kinds and an optional camera.
 */
package com.torvibex.orbitx.publisher.mobile;

/**
 * Settings for a search of the photos taken from a video between two video times.
 */
public class FindPhotosInVideoRangeParameters {
    public String videoFilename = null;
    /**
     * Both times default to 0.0 and both photo kinds to false.
     */
    public double videoTimeStart = 0.0;
    public double videoTimeEnd = 0.0;
    public boolean returnSphericals = false;
    public boolean returnPlanars = false;
    public String cameraFilter = null; // Only photos of this camera
}
