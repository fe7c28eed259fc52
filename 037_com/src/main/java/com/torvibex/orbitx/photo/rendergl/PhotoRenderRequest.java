/*
 * Extends a render request with a multiresolution texture and the list of image blocks, both
 * package-private fields for the photo renderer's own use.
 */
package com.torvibex.orbitx.photo.rendergl;

import com.torvibex.orbit.core.rendergl.image.ImageBlock;
import com.torvibex.orbit.core.rendergl.image.ImageTextureMR;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;

import java.util.ArrayList;

/**
 * Photo render request.
 */
final class PhotoRenderRequest extends RenderRequest
{
    /**
     * Texture multiresolution.
     */
	ImageTextureMR texture;

    ArrayList<ImageBlock> blocks;
}
