/*
 * Keeps an ordered list of named Point3D entries in a Vector and finds them by index or by name
 * with a linear scan. When names repeat, name lookups and removal act only on the first match.
 */
package com.torvibex.app.torvibex.tool.georeferencing.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class Point3DList {
	private Vector<Point3D> points = new Vector<Point3D>();
	
	public void addPoint(Point3D point){
		points.add(point);
	}
	
	/**
	 * Copies X, Y and Z into a new point named "Point " plus the index, so i=3 gives "Point 3";
	 * the name is not checked for uniqueness.
	 */
	public void  addCoord(int i,Coordinate coord){
		String name = "Point"+" "+i;
		Point3D point = new Point3D(coord.getX(),coord.getY(),coord.getZ(),name);
		addPoint(point);		
	}
	
	public Point3D getPoint(String name){
		for (int i=0;i<size();i++){
				if(getName(i).compareTo(name)==0){
					return points.get(i);			
				}		
		}
		return null;		
	}
	
	public Point3D getPoint(int i){
		// Vector.elementAt throws ArrayIndexOutOfBoundsException when i is outside 0..size()-1.
		return points.elementAt(i);
		
	}

	/**
	 * Sorts the backing vector in place by name, so indexes from getPoint(int) or getPointIndex
	 * change afterwards; String.compareTo puts "Point 10" before "Point 2".
	 */
	public List<Coordinate> getCoordinateList(){
        Collections.sort(points, new Comparator<Point3D>() {
            @Override
            public int compare(Point3D p1, Point3D p2) {
                return p1.getName().compareTo(p2.getName());
            }
        });
		ArrayList<Coordinate> list = new ArrayList<Coordinate>(size());
		list.addAll(points);
		return list;		
	}
	
	public int getPointIndex(String name){
		for (int i=0;i<size();i++){
			if(getName(i).compareTo(name)==0){
				return i;					
			}		
		}
		// -1 means no point has that name.
		return -1;
	}
	
	public int size(){
		return points.size();
	}
		
	public String getName(int i){
		return points.elementAt(i).getName();		
	}
	
	public void removePoint(String name){
		for (int i=0;i<size();i++){
			if(getName(i).equals(name)){
				points.remove(i);
				return;				
			}
		}
	}
	public void clearPoints(){
		points.clear();		
	}
	
	@Override
	public String toString(){
		String result ="";
		for (int i=0;i<size();i++){
			 Point3D tp = points.elementAt(i);
			 // Each line is the index followed directly by the point's string form, with no
			 // separator.
			 result = result+i+tp+"\n";
		}
		return result;		
	}
}
