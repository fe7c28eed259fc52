/*
 * Single callback asking the implementer to reload its upload resources.
 */
package com.torvibex.orbitx.uif.cloud_upload.manager;

public interface ICloudUploadRefreshListener {
    void refreshUploadResources();
}
