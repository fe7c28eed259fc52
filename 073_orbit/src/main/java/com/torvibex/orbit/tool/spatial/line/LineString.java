/*
 * Holds an ordered chain of directed parts that can be indexed cyclically, queried for its ends
 * and closure, merged into one SPart, and cleaned up. Indices wrap through normalizeIndex, so
 * subSet and the loop scan can walk past the end back to the start. removeInnerLoopsArea first
 * cancels back-and-forth pairs via removeReverses, then repeatedly splits the chain where a line's
 * end touches a later line's start, measures both pieces with join and Areas, and keeps the
 * larger.
 */
package com.torvibex.orbit.tool.spatial.line;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class LineString {
	
	private ArrayList<DirectedPart> lines;
	
	public LineString (int capacity){
		
		lines = new ArrayList<DirectedPart>(capacity);
		
	}
	
	public LineString (){
		
		this(10);
		
	}
	
	public LineString (LineString str){
		
		lines = new ArrayList<DirectedPart>(str.lines);
		
	}

	/**
	 * Wraps the index by repeatedly adding or subtracting the size: with 5 lines, 7 becomes 2 and
	 * -1 becomes 4.
	 */
	public final int normalizeIndex(int index){
		
		while (index >= lines.size()){index -= lines.size();}
		while (index < 0){index += lines.size();}
		
		return index;
		
	}
	
	public final int getLineCount(){return lines.size();}
	
	public final DirectedPart getLine (int index){
		
		return lines.get(normalizeIndex(index));
		
	}
	
	public final void addLine (DirectedPart p){
		
		if (p != null){
		
			lines.add(p);
		
		}
		
	}
	
	public final void addLine (int index, DirectedPart p){
		
		if (p != null){
			
			lines.add(index, p);
		
		}
		
	}
	
	/**
	 * Unlike getLine, the index is used as given, without wrapping.
	 */
	public final void removeLine (int index){
		
		lines.remove(index);
		
	}
	
	public final boolean hasLine (DirectedPart d){
		
		if (d == null){return false;}
		
		for (int i = 0 ; i < lines.size(); i++){
			if (lines.get(i).same(d)){
				return true;
			}
		}
		
		return false;
		
	}
	
	/**
	 * Matches the underlying SPart by reference identity, whereas hasLine compares with same().
	 */
	public final boolean hasPart (SPart sp){
		
		if (sp == null){return false;}
		
		for (int i = 0; i < lines.size(); i++){
			
			if (lines.get(i).getPart() == sp){return true;}
			
		}
		
		return false;
		
	}
	
	public final boolean isEmpty (){
		
		if (lines.size() == 0){return true;}
		
		return false;
		
	}
	
	/**
	 * Closed means the first line starts, in 2D, where the last line ends; an empty string is
	 * never closed.
	 */
	public final boolean isClosed (){
		
		int l = lines.size();
		if (l == 0){return false;}
		DirectedPart first = lines.get(0);
		DirectedPart last = lines.get(l - 1);
		
		return first.getStartCoordinate().isEqual2D(last.getEndCoordinate());
		
	}
	
	public final DirectedPart getStartLine(){
		
		if (lines.size() == 0){return null;}
		
		return lines.get(0);
		
	}
	
	public final DirectedPart getEndLine (){
		
		if (lines.size() == 0){return null;}
		
		return lines.get(lines.size() - 1);
		
	}
	
	public final Coordinate getStartCoordinate (){
		
		DirectedPart start = getStartLine();
		if (start == null){return null;}
		
		return start.getStartCoordinate();
		
	}
	
	public final Coordinate getEndCoordinate (){
		
		DirectedPart end = getEndLine();
		if (end == null){return null;}
		
		return end.getEndCoordinate();
		
	}
	
	/**
	 * Starts from a copy of the first line's directed part and appends each later one in order;
	 * null when empty.
	 */
	public final SPart join (){
		
		if (lines.size() == 0){return null;}
		
		DirectedPart start = lines.get(0);
		SPart p = start.getDirectedPart().copy(false);
		
		for (int i = 1; i < lines.size(); i++){
			
			DirectedPart part = lines.get(i);
			p.addPart(part.getDirectedPart(), true);
		
		}
		
		return p;
		
	}
	
	public final LineString subSet (int index1, int index2){
		
		int index3 = normalizeIndex(index1);
		int index4 = normalizeIndex(index2);

		LineString retour = new LineString();
		
		while (true){
			
			retour.addLine(getLine(index3));
			
			if (index3 == index4){break;}
			
			index3 += 1;
			
			if (index3 == getLineCount()){index3 = 0;}
			
		}
			
		return retour;
		
	}
	
	// Drops consecutive lines that cancel each other out, including across the start/end of the string
	public final void removeReverses(){
		
		// Works like a stack: each line cancels the kept line before it when they are inverses, so
		// A, B, B', C becomes A, C.
		DirectedPart[] subSet = lines.toArray(new DirectedPart[0]);
		lines.clear();
		
		for (int i = 0; i < subSet.length; i++){
			
			DirectedPart p = subSet[i];
			boolean add = false;
			
			if (lines.size() > 0){
				DirectedPart last = lines.get(lines.size() - 1);
				if (last.isInverse(p)){
					add = true;
					lines.remove(lines.size() - 1);					
				}
			}
			
			if (!add){lines.add(p);}
			
		}

		// In a closed ring the last line sits next to the first, so inverse pairs are also trimmed
		// from both ends.
		while (lines.size() > 1){
		
			DirectedPart first = lines.get(0);
			DirectedPart last = lines.get(lines.size() - 1);
			
			if (last.isInverse(first)){
				lines.remove(lines.size() - 1);
				lines.remove(0);
			}else{
				break;
			}
			
		}

	}
	
	// Repeatedly cuts the string at self-touching points and keeps the loop with the larger area
	public final void removeInnerLoopsArea (){
		
		removeReverses();
		
		boolean repeat;
		
		do{
			
			repeat = false;
		
			for (int i = 0; i < getLineCount(); i++){
			
				DirectedPart cur = getLine(i);
				Coordinate coord = cur.getEndCoordinate();
		
				// j starts at 2 so the candidate is neither line i nor its direct successor.
				for (int j = 2; j < getLineCount(); j++){
			
					DirectedPart p = getLine(i + j);
					Coordinate c = p.getStartCoordinate();
			
					if (c.isEqual2D(coord)){
				
						LineString string1 = subSet(i + 1, i + j - 1);
						LineString string2 = subSet(i + j, i);
						double area1 = Areas.calculatePartSurfaceArea(string1.join());
						double area2 = Areas.calculatePartSurfaceArea(string2.join());
						
						if (area1 < area2){
							Message.print("LineString", "Removing inner area (" + area1 + ") from outer area (" + area2 + ")");
							// A loop that does not wrap is a contiguous block cut in place;
							// otherwise the rest is taken from string2.
							if (i + j < getLineCount()){
								lines.subList(i + 1, i + j).clear();
							}else{
								lines = string2.lines;
							}
							removeReverses();
							// The list changed, so the scan restarts; equal areas are left alone.
							repeat = true;
							break;
						}
						
						if (area2 < area1){
							
							Message.print("LineString", "Removing inner area (" + area2 + ") from outer area (" + area1 + ")");
							// Keeps only lines i + 1 to i + j - 1, wrapping past the end.
							lines = string1.lines;
							removeReverses();
							repeat = true;
							break;
							
						}
						
					}
					
				}
				
				if (repeat){break;}
				
			}
			
		}while (repeat);
		
	}
	
}
