package com.torvibex.orbit.core.rendergl;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;

import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Object describing a new frame to be rendered by a ViewRenderManager instance.
 */
public final class FrameDefinition
{
	/**
	 * Frame ID number.
	 */
	public int frameId;
	
	/**
	 * Render manager used for this frame.
	 */
	public ViewRenderManager renderManager;
	
	/**
	 * GL exchange object used for rendering.
	 */
	public GLGraphics gl;
	
	/**
	 * Graphics associated with the frame.
	 */
	public Graphics2D graphics2D;
	
	/**
	 * View definition instance for rendering.
	 */
	public ViewDefinition view;

	/**
	 * View projection used for fetching.
	 */
	public ViewProjection fetchProjection;
	
	/**
	 * View definition for rendering a stereo left view.
	 */
	public ViewDefinition leftView;
	
	/**
	 * View definition for rendering a stereo right view.
	 */
	public ViewDefinition rightView;
	
	/**
	 * List of the layers to render in this frame.
	 */
	public ArrayList<ViewLayer> frameLayers;
	
	/**
	 * Array of render requests for this frame.
	 */
	public RenderRequest[] renderRequests;

	/**
	 * Stereo mode to use for rendering.
	 */
	public int stereoMode;
	
	/**
	 * Constructs a frame definition object.
	 */
	public FrameDefinition()
	{
		// All fields are public and start as null or 0. Nothing here checks that they are filled
		// before use, so whoever creates the frame must set what the renderer reads.
		super();
		this.frameId = 0;
		this.renderManager = null;
		this.gl = null;
		this.graphics2D = null;
		this.view = null;
		this.fetchProjection = null;
		this.leftView = null;
		this.rightView = null;
		this.frameLayers = null;
		this.renderRequests = null;
		this.stereoMode = 0;
	}
}
