/*
 * Parses and prints colon-separated photo identifiers and builds one from a PhotoObject, taking
 * the resource id of its run, its camera directory and its photo id. Missing leading parts stay
 * null.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbitx.publisher.mobile.PhotoObject;
import com.torvibex.tool.Numbers;

/**
 * Identifies a photo of a mobile resource as "resourceId:cameraName:photoId". The resource id and
 * the camera name may be left out ("cameraName:photoId" or "photoId"); the photo id is always last.
 */
public class PhotoIdentifier
{
	private Long resourceId;
	private String cameraName;
	private String photoId;

	public PhotoIdentifier(Long resourceId, String cameraName, String photoId)
	{
		this.resourceId = resourceId;
		this.cameraName = cameraName;
		this.photoId = photoId;
	}

	public static PhotoIdentifier createFromObject(PhotoObject photo)
	{
		return new PhotoIdentifier(photo.run.getResource().id, photo.cameraDirectory, photo.photoId);
	}

	public static PhotoIdentifier createFromString(String identifier)
	{
		// The limit of 3 leaves any further colons in the photo id. For example, "7:front:a:b"
		// gives resource 7, camera "front" and photo "a:b".
		String[] parts = identifier.split(":", 3);
		if (parts.length == 3)
			return new PhotoIdentifier(Numbers.parseLong(parts[0]), parts[1], parts[2]);
		if (parts.length == 2)
			return new PhotoIdentifier(null, parts[0], parts[1]);
		// With no colon, the whole string is the photo id.
		return new PhotoIdentifier(null, null, identifier);
	}

	public Long getResourceId()
	{
		return resourceId;
	}

	public String getCameraName()
	{
		return cameraName;
	}

	public String getPhotoId()
	{
		return photoId;
	}

	@Override
	public String toString()
	{
		// Both colons are always written, with empty text for a null resource id or camera.
		return (resourceId == null ? "" : resourceId.toString()) + ":" + (cameraName == null ? "" : cameraName) + ":" + photoId;
	}
}
