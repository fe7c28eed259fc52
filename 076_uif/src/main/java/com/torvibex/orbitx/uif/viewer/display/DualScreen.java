/*
 * Builds an undecorated black JFrame that spans two matching side-by-side screens for stereo
 * output, or returns null when no such pair exists. createStereoFrame first logs every graphics
 * device and then keeps only raster screens. With more than two screens it leaves out the one at
 * (0,0). It then searches ordered pairs for a left screen whose right neighbour has the same
 * display mode and size. The frame is only sized, not made visible, and no state is kept between
 * calls.
 */
package com.torvibex.orbitx.uif.viewer.display;

import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Utility class to open a dual screen.
 */
public final class DualScreen {

    public static final String DISPLAY_MODE = "gldisplay-jpanel";

    public static JFrame createStereoFrame(String title) {
        String srcName = "DualScreen";

        // enumerate display devices
    	Message.print(srcName, "Retrieving graphics configuration...");
    	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    	GraphicsDevice[] devices = ge.getScreenDevices();
    	for (int i=0; i<devices.length; i++) {
    		GraphicsDevice device = devices[i];
    		GraphicsConfiguration gc = device.getDefaultConfiguration();
    		String name = device.getIDstring();
    		DisplayMode dm = device.getDisplayMode();
    		// Produces text such as "(1920x1080), 32bit, 60Hz".
    		String res = "("+dm.getWidth()+"x"+dm.getHeight()+"), "+dm.getBitDepth()+"bit"+", "+dm.getRefreshRate()+"Hz";
    		Message.print(srcName, "Device "+i+" '"+name+"', "+res);
    		int type = device.getType();
    		String typeStr = "";
    		if (type==GraphicsDevice.TYPE_IMAGE_BUFFER) {
    			typeStr = "IMAGE_BUFFER";
    		}
    		else if (type==GraphicsDevice.TYPE_PRINTER) {
    			typeStr = "PRINTER";
    		}
    		else if (type==GraphicsDevice.TYPE_RASTER_SCREEN) {
    			typeStr = "RASTER_SCREEN";
    		}
    		else {
    			// Any other type is logged by its number, for example "TYPE_7".
    			typeStr = "TYPE_"+type;
    		}
    		Message.print(srcName, "  > Type : "+typeStr);
    		Message.print(srcName, "  > Full-screen ? "+device.isFullScreenSupported());
    		Message.print(srcName, "  > Display-change-supported ? "+device.isDisplayChangeSupported());
    		Message.print(srcName, "  > Bounds : "+gc.getBounds());
    	}

        // find appropriate devices
    	ArrayList<GraphicsDevice> screens = new ArrayList<GraphicsDevice>();
    	for (GraphicsDevice device:devices) {
        	if (device.getType()==GraphicsDevice.TYPE_RASTER_SCREEN) {
        		screens.add(device);
        	}
        }
    	Message.print(srcName, "Found "+screens.size()+" screen devices");

    	GraphicsDevice[] dualScreen = null;
    	// With fewer than two raster screens nothing is searched and null is returned.
    	if (screens.size()<2) {
    		Message.printWarning(srcName, "Not enough screens for a dual display");
    	}
    	else {
            // with more than two screens, ignore the primary screen at (0,0)
    		int primary = -1;
    		// With exactly two screens primary stays -1, so both are candidates; with three or
    		// more, the first screen at (0,0) is excluded, and if none sits there, none is
    		// excluded.
    		if (screens.size()>2) {
    			for (int i=0; i<screens.size(); i++) {
    				GraphicsDevice d = screens.get(i);
    				GraphicsConfiguration gc = d.getDefaultConfiguration();
    				Rectangle r = gc.getBounds();
    				if (r.x==0 && r.y==0) {
    					primary = i;
    					Message.print(srcName, "Ignoring primary (0,0) screen "+i+" '"+d.getIDstring()+"'");
    					break;
    				}
    			}
    		}

    		// find two side-by-side screens with the same display mode and size
    		Message.print(srcName, "Finding left-right screen pair");
    		for (int i=0; i<screens.size(); i++) {
    			if (i!=primary) {
    				GraphicsDevice d1 = screens.get(i);
    				DisplayMode dm1 = d1.getDisplayMode();
    				GraphicsConfiguration gc1 = d1.getDefaultConfiguration();
    				Rectangle b1 = gc1.getBounds();
    				for (int k=0; k<screens.size(); k++) {
    					if (k!=i && k!=primary) {
    						GraphicsDevice d2 = screens.get(k);
    						DisplayMode dm2 = d2.getDisplayMode();
    						// Width, height, bit depth and refresh rate must all be equal.
    						if (dm2.getWidth()==dm1.getWidth() &&
    								dm2.getHeight()==dm1.getHeight() &&
    								dm2.getBitDepth()==dm1.getBitDepth() &&
    								dm2.getRefreshRate()==dm1.getRefreshRate()) {
        	        			GraphicsConfiguration gc2 = d2.getDefaultConfiguration();
        	    				Rectangle b2 = gc2.getBounds();
        	    				// d2 must lie directly to the right of d1, with the same size and
        	    				// top edge: if b1 is (0,0,1920,1080), b2 must be
        	    				// (1920,0,1920,1080).
        	    				if (b2.width==b1.width && b2.height==b1.height &&
        	    						b2.y==b1.y &&
        	    						b2.x==b1.x+b1.width) {
            	    				dualScreen = new GraphicsDevice[] { d1, d2 };
            	    	    		Message.print(srcName, "Found screen pair: left '"+d1.getIDstring()+"', right '"+d2.getIDstring()+"'");
            	    	    		// The break leaves only the inner loop, so the outer loop goes
            	    	    		// on and a later matching pair replaces this one; the last
            	    	    		// pair found wins.
            	    	    		break;
        	    				}
    						}
    					}
    				}
    			}
    		}
    		if (dualScreen==null) {
    			Message.print(srcName, "No screen pair found");
    		}
    	}
    	if (dualScreen==null) {
    		return null;
    	}

        // determine window bounds
    	Rectangle b1 = dualScreen[0].getDefaultConfiguration().getBounds();
    	Rectangle b2 = dualScreen[1].getDefaultConfiguration().getBounds();
    	// The frame covers both screens from the left screen's origin, for example (0,0,3840,1080)
    	// for two 1920x1080 screens.
    	Rectangle bounds = new Rectangle(b1.x, b1.y, b1.width+b2.width, b1.height);
    	Message.print(srcName, "Creating stereo fullscreen window, bounds "+bounds);
		JFrame frame = new JFrame(title);
		frame.setUndecorated(true);
		frame.setBackground(Color.BLACK);
		frame.setBounds(bounds);

        // The caller must add content and show the frame.
        return frame;

    }

}
