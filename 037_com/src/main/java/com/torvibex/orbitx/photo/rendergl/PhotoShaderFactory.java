/*
 * Chooses the photo and lens-distortion shader helpers from the projection's camera class.
 * Panorama and planar cameras each get their own photo shader, but only planar cameras get a
 * distortion shader. Any other camera class throws.
 */
package com.torvibex.orbitx.photo.rendergl;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoCameraFactory;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.photo.PlanarCamera;

public class PhotoShaderFactory
{

	public static PhotoShader createPhotoShader(PhotoProjection projection)
	{
		if (projection.getCamera() instanceof PanoramaCamera)
		{
			return new PhotoShaderPanorama();
		}
		else if (projection.getCamera() instanceof PlanarCamera)
		{
			return new PhotoShaderPlanar();
		}
		throw new RuntimeException("PhotoShader : Invalid photo camera type "+projection.getCamera());
	}

	public static LensDistortionShader createLensDistortionShader(PhotoProjection projection)
	{
		if (projection.getCamera() instanceof PanoramaCamera)
		{
			// A null result means PhotoRenderer builds its shader with no distortion step.
			return null;
		}
		else if (projection.getCamera() instanceof PlanarCamera)
		{
			return new LensDistortionShader();
		}
		throw new RuntimeException("PhotoShader : Invalid photo camera type "+projection.getCamera());
	}

	/**
	 * Passes straight through to PhotoCameraFactory, adding a fixed true as the last argument.
	 */
	public static PhotoCamera createFromObjectAttributes(AttributeDefinition attributes[], Object values[], int index, int key)
	{
		return PhotoCameraFactory.createFromObjectAttributes(attributes,values,index,key,true);
	}

}
