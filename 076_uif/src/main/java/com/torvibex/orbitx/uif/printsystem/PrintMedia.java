package com.torvibex.orbitx.uif.printsystem;

import com.torvibex.orbitx.uif.printsystem.util.MediaSizeNameLookup;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;

import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/**
 * Represents a print media. A print media is a standard paper format like <code>A4</code> of <code>A3</code>. It can also represent
 * standard envelopes like <code>MONARCH ENVELOPE</code> or <code>INVITE ENVELOPE</code>. 
 *
 * @see java.awt.print.Paper
 * @see javax.print.attribute.standard.MediaSize
 * @see javax.print.attribute.standard.MediaSizeName
 * @see com.torvibex.orbitx.uif.printsystem.PageManager
 */
public final class PrintMedia { 

	/**
	 * Default media.
	 */
	public final static PrintMedia DEFAULT = new PrintMedia(MediaSizeName.ISO_A4);

	/**
	 * Media representation. For instance an instance of <code>MediaSizeName</code>.
	 * @see #getMedia()
	 */
	private Media media;

	/**
	 * Creates a print media for the given media.
	 * @param media Media representation.
	 */
	public PrintMedia(Media media) { 
		// Null is refused so getName and equals can dereference media without a check.
		if (media == null) throw new IllegalArgumentException("PrintMedia : Media is null");
		this.media = media; 
	}

	/**
	 * Gets media representation. For instance an instance of <code>MediaSizeName</code>.
	 */
	public final Media getMedia() { return media; }

	/**
	 * Gets the name, for instance A4, A5, etc...
	 * @return Name of media.
	 */
	public final String getName() { return media.toString(); }

	/**
	 * Gets true if media has size.
	 */
	public final boolean hasSize() {
		// Only a MediaSizeName can be looked up for dimensions; other Media kinds report no size.
		if (!(media instanceof MediaSizeName)) return false;
		MediaSizeName msn = (MediaSizeName)media;
		MediaSize ms = MediaSize.getMediaSizeForName(msn);
		if (ms == null) return false;
		return true;
	}

	/**
	 * Gets the size of the media.
	 * @return Media size in 1/72 inch unit. Throws a <code>RuntimeException</code> if the media has no size.
	 * @see #hasSize()
	 */
	public final Point2D getSize() { 
		// getWidth and getHeight come through here, so they throw for media without size. So do
		// PageManager.getPageWidth and getPageHeight.
		if (!hasSize()) throw new RuntimeException("PrintMedia : Media has no size");
		MediaSizeName msn = (MediaSizeName)media;
		MediaSize ms = MediaSize.getMediaSizeForName(msn);
		double wx = ms.getX(MediaSize.INCH);
		double hy = ms.getY(MediaSize.INCH);
		// 1 dot is 1/72 inch. ISO A4 is 210 x 297 mm, about 8.27 x 11.69 inches, which gives about
		// 595.3 x 841.9 dots.
		wx = wx * 72d; hy = hy * 72d;
		return new Point2D.Double(wx, hy);
	}

	/**
	 * Returns media width in 1/72e inch. 
	 */
	public final double getWidth() { return getSize().getX(); }

	/**
	 * Returns media height in 1/72e inch. 
	 */
	public final double getHeight() { return getSize().getY(); }

	/**
	 * Returns true if med is equal to this print media.
	 */
	@Override
	public final boolean equals(Object med) { 
		// A null or non-PrintMedia argument fails the instanceof test and gives false.
		if ((med instanceof PrintMedia) && ((PrintMedia)med).media.equals(media)) return true;
		return false;
	}

	/**
	 * Returns a hash code consistent with equals.
	 */
	@Override
	public final int hashCode() {
		return media.hashCode();
	}

	/**
	 * Gets a string representation of the printmedia.
	 */
	@Override
	public final String toString() {
		return getName();
	}

	/**
	 * Returns a <code>PrintMedia</code> instance with the standard media the nearest to <code>width</code> x <code>height</code>
	 * document size. Returns null if a media can't be found.
	 * @param width Document width in points.
	 * @param height Document height in points.
	 * @return PrintMedia instance or null if no media is found.
	 */
	public static PrintMedia find(double width, double height) {
		// Points are turned into inches for the lookup. For example, 595 x 842 points becomes
		// about 8.26 x 11.69 inches.
		MediaSizeName msn = MediaSize.findMedia((float)(width / 72d), (float)(height / 72d), MediaSize.INCH);
		if (msn == null) Message.printWarning("PrintMedia", "Media with size ("+width+","+height+") not found");
		else Message.print("PrintMedia", "Found media '"+msn+"' with size ("+width+","+height+")");
		// The null check comes after logging so both outcomes are reported.
		if (msn == null) return null;
		return new PrintMedia(msn);
	}

	/**
	 * Returns a <code>PrintMedia</code> instance with the standard media with name <code>mediaName</code>.
	 * Returns null if a media can't be found.
	 * @param mediaName Name of media.
	 * @return PrintMedia instance or null if no media is found.
	 * @see com.torvibex.orbitx.uif.printsystem.util.MediaSizeNameLookup
	 */
	public static PrintMedia find(String mediaName) {
		MediaSizeName msn = MediaSizeNameLookup.find(mediaName);
		if (msn == null) Message.printWarning("PrintMedia", "Media with name '"+mediaName+"' not found");
		else Message.print("PrintMedia", "Found media with name '"+mediaName+"'");
		if (msn == null) return null;
		return new PrintMedia(msn);
	}

}
