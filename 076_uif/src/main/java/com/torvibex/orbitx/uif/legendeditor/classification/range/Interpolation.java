package com.torvibex.orbitx.uif.legendeditor.classification.range;

import com.torvibex.orbitx.uif.util.RandomUtil;

import java.awt.Color;

/**
 * Interpolation tools
 */
public class Interpolation 
{

	public static Color randomColor()
	{
		int red = RandomUtil.nextInt(0x100);
		int green = RandomUtil.nextInt(0x100);
		int blue = RandomUtil.nextInt(0x100);
	
		Color c;
		c = new Color(red, green, blue);
		return c;
	}
	
	/**
	 * Get a random color whose channels are each at most 235
	 * @return random color restricted
	 */
	public static Color randomRestrictedColor()
	{
		// min(x-20, 215)+20 equals min(x, 235), so high channels are capped and low ones are
		// unchanged. For example, 250 gives 235 and 100 stays 100.
		int red = Math.min(RandomUtil.nextInt(0x100)-20, 215)+20;
		int green = Math.min(RandomUtil.nextInt(0x100)-20, 215)+20;
		int blue = Math.min(RandomUtil.nextInt(0x100)-20, 215)+20;
	
		Color c;
		c = new Color(red, green, blue);
		return c;
	}
	
	/**
	 * get the color from two color using a ratio between first and second color
	 * @param a first color
	 * @param b second color
	 * @param ratio ratio
	 * @return color to use
	 */
	public static Color doColor(Color a, Color b, double ratio)
	{
		double aAlpha = a.getAlpha();
		double aRed = a.getRed();
		double aGreen = a.getGreen();
		double aBlue = a.getBlue();
		double bAlpha = b.getAlpha();
		double bRed = b.getRed();
		double bGreen = b.getGreen();
		double bBlue = b.getBlue();
		
		int cAlpha = (int) Math.round(aAlpha*(1-ratio)+bAlpha*ratio);
		int cRed = (int) Math.round(aRed*(1-ratio)+bRed*ratio);
		int cGreen = (int) Math.round(aGreen*(1-ratio)+bGreen*ratio);
		int cBlue = (int) Math.round(aBlue*(1-ratio)+bBlue*ratio);
		
		Color c;
		// Color takes alpha as its last argument.
		c = new Color(cRed, cGreen, cBlue, cAlpha);
		return c;
	}
	
	/**
	 * Get the value at the given ratio of the distance, starting from the smaller of both values
	 * @param a A value
	 * @param b B value
	 * @param r ratio
	 * @return value calculated
	 */
	public static double doDouble(double a, double b, double r)
	{
		// The result always starts from the smaller value, whatever the argument order.
		// doDouble(10, 2, 0.5) gives 2 + 8 * 0.5 = 6, and doDouble(10, 2, 0) gives 2, not 10.
		return Math.min(a,b)+Math.abs(b-a)*r; 
	}
	
}
