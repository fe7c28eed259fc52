package com.torvibex.orbit.core.rendergl.display;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.awt.GLJPanel;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLComponent;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Listens to its own drawable and forwards each display event to the ViewRenderManager. The
 * GL2ES2Graphics context is created on the first display and dropped on dispose.
 */
public final class GLDisplayComponent implements GLEventListener, GLComponent
{
	/** Checks if the specified display mode is accepted by this component */ 
	public static boolean acceptsDisplayMode( String displayMode )
	{
		// The canvas and jpanel modes must match exactly. The offscreen mode is matched by prefix
		// only, and its size is parsed later in open.
		if( displayMode.equals("gldisplay-canvas") ) return true;
		if( displayMode.equals("gldisplay-jpanel") ) return true;
		if( displayMode.startsWith("gldisplay-offscreen(") ) return true;
		return false;
	}
	
	/**
	 * The viewer id
	 */
	private String viewerId;
	
	/**
	 * The display mode. One of:
	 * "gldisplay-canvas" : using a heavy-weight GLCanvas  
	 * "gldisplay-jpanel" : using a light-weight GLJPanel
	 * "gldisplay-offscreen(w,h)" : rendered to an offscreen buffer with the specified w,h dimensions 
	 */
	private String displayMode;
	
	/**
	 * The OpenGL drawable (a GLCanvas, a GLJPanel or an offscreen drawable)
	 */
	private GLAutoDrawable drawable;
	
	/**
	 * Red panel used when no GL profile could be obtained
	 */
	private JPanel fallbackPanel;
	
	/**
	 * If the display mode is "offscreen", contains the offscreen size
	 */
	private Dimension offscreenSize;

	/**
	 * The render manager
	 */
	private ViewRenderManager renderManager;
	
	/**
	 * True after open(); the OpenGL information is printed on the next
	 * display event, which then resets it to false.
	 */
	private boolean glInitialized;
	
	/**
	 * The OpenGL graphics context
	 */
	private GL2ES2Graphics graphics;
	
	/**
	 * The current frame count (count frames from 0)
	 */ 
	private int frameCount;
	
	/**
	 * Constructor
	 */
	public GLDisplayComponent( String viewerId )
	{
		// Rejected here because every GL2ES2Graphics built in display receives this id.
		if( viewerId==null )
			throw new IllegalArgumentException( "GLDisplayComponent : ViewerId cannot be null" );
		this.viewerId = viewerId;
	}
	
	/** 
	 * Opens this object and creates the OpenGL component for the display mode.
	 * @return true if the process was successful
	 */
	public final boolean open( String displayMode ) throws Exception
	{
		this.displayMode = displayMode;
		
		// Created before the profile lookup, so getRenderManager is non-null even when the
		// fallback panel is used.
		renderManager = new ViewRenderManager( this );
	
		String profileName = null;
		GLProfile profile = null;
		
		// GL2ES2, GL3 and GL4 are tried in that order. Each failure is logged and the next profile
		// is tried.
		try {
			profileName = "GL2ES2";
			Message.print( "GLDisplayComponent", "Requesting GL profile " + profileName );
			profile = GLProfile.get( profileName );
		} catch( Exception e ) {
			Message.printError( "GLDisplayComponent", e, "Error while getting GL profile " + profileName );
		}
		if( profile==null ) {
			try {
				profileName = "GL3";
				Message.print( "GLDisplayComponent", "Requesting GL profile " + profileName );
				profile = GLProfile.get( profileName );
			} catch( Exception e ) {
				Message.printError( "GLDisplayComponent", e, "Error while getting GL profile " + profileName );
			}
		}
		if( profile==null ) {
			try {
				profileName = "GL4";
				Message.print( "GLDisplayComponent", "Requesting GL profile " + profileName );
				profile = GLProfile.get( profileName );
			} catch( Exception e ) {
				Message.printError( "GLDisplayComponent", e, "Error while getting GL profile " + profileName );
			}
		}
		
		// With no profile there is no drawable: getComponent returns this red panel and open
		// returns false.
		if( profile==null )
		{
			fallbackPanel = new JPanel();
			fallbackPanel.setBackground( Color.RED );
			fallbackPanel.setOpaque( true );
			Message.print( "GLDisplayComponent", "Failed to get a GL profile, unable to create component" );
		}
		else
		{
			Message.print( "GLDisplayComponent", "Querying the GL capabilities" );
			GLCapabilities caps = new GLCapabilities( profile );
			
			if( displayMode.equals("gldisplay-canvas") )
			{
				Message.print( "GLDisplayComponent", "Creating OpenGL component GLCanvas" );
				drawable = new GLCanvas( caps );
			}
			else if( displayMode.equals("gldisplay-jpanel") )
			{
				Message.print( "GLDisplayComponent", "Creating OpenGL component GLJPanel" );
				drawable = new OverlayGLJPanel( caps, renderManager );
			}
			else if( displayMode.startsWith("gldisplay-offscreen(") )
			{
				// "gldisplay-offscreen(800,600)" gives "800,600", so width is 800 and height is
				// 600. A missing parenthesis or a non-numeric value throws out of open.
				String s = displayMode.substring( displayMode.indexOf("(")+1, displayMode.indexOf(")") );
				String[] sp = Strings.split( s, "," );
				int width = Integer.parseInt( sp[0] );
				int height = Integer.parseInt( sp[1] );
				
				offscreenSize = new Dimension( width, height );
				
				Message.print( "GLDisplayComponent", "Creating OpenGL component offscreen buffer (" + width + "," + height + ")" );
				// An offscreen drawable has no AWT component, so getComponent returns null for it.
				drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable( null, caps, null, width, height  );
			}
			else {
				throw new RuntimeException( "GLDisplayComponent : Invalid display mode '" + displayMode + "'" );
			}
			
			Message.print( "GLDisplayComponent", "Adding GL event listener" );
			drawable.addGLEventListener( this );
			
			Message.print( "GLDisplayComponent", "Created GL component" );
		}
		// Makes the next display event print the GL information once.
		glInitialized = true;
		
		return ( drawable != null );
	}
	
	/** 
	 * Closes this object. Stops rendering and releases the drawable.
	 */
	public final void close()
	{
		if( drawable!=null )
		{
			drawable.removeGLEventListener( this );
			drawable.destroy();
			drawable = null;
		}
	}
	
	/**
	 * Gets the GL Component (if applicable, else null)
	 * @return the component
	 */
	public final Component getComponent()
	{
		// Returns the red panel when no profile was found, null when offscreen, and otherwise the
		// GLCanvas or GLJPanel itself.
		if( drawable==null )
			return fallbackPanel;
		else if( drawable instanceof GLOffscreenAutoDrawable )
			return null;
		else
			return (Component)drawable;
	}
	
	/**
	 * Gets the size of the drawable
	 */
	public final Dimension getComponentSize()
	{
		if( drawable==null )
			return fallbackPanel.getSize();
		else if( drawable instanceof GLOffscreenAutoDrawable )
			return offscreenSize;
		else
			return getComponent().getSize();
	}
	
	/** Gets the render manager 
	 * @return the render manager */
	public final ViewRenderManager getRenderManager()
	{
		return renderManager;
	}
	
	/*
	 * GLEventListener methods implementation
	 */
	
	@Override
	public final void init( GLAutoDrawable drawable) {
		Message.print( "GLDisplayComponent", "Got GL init event" );
	}

	@Override
	public final void dispose( GLAutoDrawable drawable) {
		Message.print( "GLDisplayComponent", "Got GL dispose event" );
		// The old context's objects are gone, so clearing graphics makes the next display build a
		// new GL2ES2Graphics.
		graphics = null;
	}

	@Override
	public final void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		Message.print( "GLDisplayComponent", "Got GL reshape event (" + x + "," + y + "," + width + "," + height + ")" );
		
		GL gl = drawable.getGL();
		// Keeps the viewport matched to the drawable after every resize.
		gl.glViewport( x, y, width, height );
	}

	@Override
	public final void display( GLAutoDrawable drawable ) {
		 
		Message.print( "GLDisplayComponent", "Got GL display event" );
		try
		{
			GL gl = drawable.getGL();
			
			// Prints the OpenGL information only on the first display after open.
			if( glInitialized )
			{
				glInitialized = false;
				
				if( this.drawable instanceof GLJPanel )
				{
					Message.print( "GLDisplayComponent", "GLJanel.isGLOriented? " + ((GLJPanel)this.drawable).isGLOriented() );
				}
				
				Message.print( "GLDisplayComponent", "OpenGL information:" );
				Message.print( "GLDisplayComponent", "Class      : " + gl.getClass().getName() );
				Message.print( "GLDisplayComponent", "Vendor     : " + gl.glGetString(GL.GL_VENDOR) );
				Message.print( "GLDisplayComponent", "Renderer   : " + gl.glGetString(GL.GL_RENDERER) );
				Message.print( "GLDisplayComponent", "Version    : " + gl.glGetString(GL.GL_VERSION) );
				Message.print( "GLDisplayComponent", "hasGLSL?   : " + gl.hasGLSL() );
				Message.print( "GLDisplayComponent", "SL version : " + gl.glGetString(GL2ES2.GL_SHADING_LANGUAGE_VERSION) );
				Message.print( "GLDisplayComponent", "isGL?      : " + gl.isGL() );
				Message.print( "GLDisplayComponent", "isGL2?     : " + gl.isGL2() );
				Message.print( "GLDisplayComponent", "isGL3?     : " + gl.isGL3() );
				Message.print( "GLDisplayComponent", "isGL4?     : " + gl.isGL4() );
				Message.print( "GLDisplayComponent", "isGL2GL3?  : " + gl.isGL2GL3() );
				Message.print( "GLDisplayComponent", "isGLES?    : " + gl.isGLES() );
				Message.print( "GLDisplayComponent", "isGLES1?   : " + gl.isGLES1() );
				Message.print( "GLDisplayComponent", "isGLES2?   : " + gl.isGLES2() );
				Message.print( "GLDisplayComponent", "isGLES3?   : " + gl.isGLES3() );
				Message.print( "GLDisplayComponent", "isGL2ES1?  : " + gl.isGL2ES1() );
				Message.print( "GLDisplayComponent", "isGL2ES2?  : " + gl.isGL2ES2() );
				Message.print( "GLDisplayComponent", "isGL3ES3?  : " + gl.isGL3ES3() );
				Message.print( "GLDisplayComponent", "isGL4ES3?  : " + gl.isGL4ES3() );
				Message.print( "GLDisplayComponent", "NPOT?      : " + gl.isNPOTTextureAvailable() );
			}
		
			// JOGL throws when the context is not GL2ES2-compatible. The exception is caught below
			// and logged.
			GL2ES2 gl2es2 = gl.getGL2ES2();
			
			if( graphics==null )
			{
				// the graphics context is created lazily on the first rendered frame
				graphics = new GL2ES2Graphics( viewerId, gl2es2 );
			}
			
			// Passed before incrementing, so the first frame is numbered 0.
			renderManager.render( frameCount, graphics, false, false );
			
			frameCount++;
			
			// Logs at 100, 200, 300 frames and so on.
			if( frameCount % 100 == 0 )
				Message.print( "GLDisplayComponent", "Rendered " + frameCount + " frames" );
			
		} catch( Exception e ) {
			// Errors are logged, not rethrown, so the next display event renders again.
			Message.printError( "GLDisplayComponent", e, "Error while rendering frame" );
		}
	}

	/**
	 * Always returns true (hardware accelerated)
	 */
	public final boolean isHardwareAccelerated()
	{
		return true;
	}
	
	/**
	 * Requests a repaint for this component
	 */
	public final void requestRepaint()
	{
		// Offscreen drawables render synchronously on the calling thread. On-screen components and
		// the fallback panel only schedule a repaint.
		if( drawable instanceof GLOffscreenAutoDrawable )
		{
			drawable.display();
		}
		else
		{
			getComponent().repaint();
		}
	}
}
