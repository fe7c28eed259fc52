package com.torvibex.app.ext.photolocator.util.kml;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;

public class KMLCoordinate {
	
	/**
	 * Converts the given coordinates to a KML compliant string.
	 * @param coordinates
	 * @return Text to add to a coordinates node
	 */
	public static String toString(Coordinate[] coordinates) {
		StringBuilder sb = new StringBuilder();
		for (Coordinate c : coordinates) {
			// Each tuple is written as "x,y,z" followed by a space, trailing one included:
			// "1.0,2.0,0.0 ".
			sb.append(c.getX() + "," + c.getY() + "," + c.getZ() + " ");
		}
		return sb.toString();
	}

	/**
	 * Parse one or more coordinates from the given string coordinates.
	 * @param c
	 * @return A set of coordinates
	 */
	public static Coordinate[] parse(String c) {
		// Reads tuples separated by any non-number characters: "1,2,3 4,5,6" gives two
		// coordinates. An empty string gives an empty array.
		List<Coordinate> coordinates = new ArrayList<Coordinate>();
		char[] chars = c.toCharArray();
		String number = "";
		double x = 0, y = 0, z = 0;
		//dealing with many possible combinations, a state
		//automaton is used
		int state = 0;
		//State 0 is the initial state, waiting for a number
		//State 1 is parsing x
		//State 2 is after x, waiting for y
		//State 3 is parsing y
		//State 4 is after y, we might detect a 3d or 2d coordinate
		//State 5 is after y and a comma, we haven't received z
		//State 6 is parsing z

		for (int i = 0; i < chars.length; i++) {
			char k = chars[i];
			// Signs and dots count as number characters so values like "-1.5" are read whole.
			boolean isDigit = Character.isDigit(k) || k=='.'||k=='-'||k=='+';
			boolean isComma = k==',';
			boolean isLast = i + 1 == chars.length;
			switch (state) {
			case 0:
				if(isDigit){
					state = 1;
					number += k;
				}
				break;
			case 1:
				if(isDigit){
					number+=k;
				}else{
					x = Numbers.getDouble(number, x);
					state = 2;
					number = "";
				}
				break;
			case 2:
				if(isDigit){
					state = 3;
					number+=k;
				}
				break;
			case 3:
				if(isDigit){
					number+=k;
					break;
				}
				state = 4;
				y = Numbers.getDouble(number, y);
				number = "";
			//Fall through next state
			case 4:
				if(isDigit){
					// Push x and y
					coordinates.add(new Coord3dDouble(x, y, 0));
					number = ""+k;
					state = 1;
				}else{
					if(isComma){
						state = 5;
					}
				}
				break;
			case 5:
				if(!isDigit){
					break;
				}
				state = 6;
			//Fall through next state
			case 6:
				if(isDigit){
					number+=k;
				}
				//if last char parse the coordinates
				if(isDigit&&!isLast){
					break;
				}
				state = 0;
				z = Numbers.getDouble(number, z);
				number = "";
				coordinates.add(new Coord3dDouble(x, y, z));
				break;
			}
		}
		if (state == 3) {
			y = Numbers.getDouble(number, y);
		}
		if (state >= 3 && state <= 5) {
			// Push the final two-dimensional x and y
			coordinates.add(new Coord3dDouble(x, y, 0));
		}
		
		return coordinates.toArray(new Coordinate[0]);
	}
}
