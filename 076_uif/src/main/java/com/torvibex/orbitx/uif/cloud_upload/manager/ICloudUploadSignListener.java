/*
 * Callbacks notified when a sign-out or a sign-in happens.
 */
package com.torvibex.orbitx.uif.cloud_upload.manager;

public interface ICloudUploadSignListener {
    void signedOut();
    void signedIn();
}
