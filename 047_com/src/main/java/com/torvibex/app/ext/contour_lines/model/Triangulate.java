/*
 * Runs an incremental Delaunay triangulation on index arrays and then cuts breaklines into the
 * result. pxyz supplies coordinates and its three spare slots receive the supertriangle corners. v
 * holds triangles as vertex-index triples whose first ntri entries are live, and complete flags
 * triangles whose circumcircle lies entirely left of the current point so that later points skip
 * them. For each point, triangles whose circumcircle contains it are removed, their edges
 * gathered, edges shared by two of them cancelled, and the remaining boundary fanned to the point.
 * Each breakline is then inserted by walking the triangles it crosses, removing them and refilling
 * each side through addTrianglesForEdge.
 */
package com.torvibex.app.ext.contour_lines.model;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Delaunay mesh by inserting points one at a time into a surrounding supertriangle, drops
 * every triangle touching that supertriangle, then forces each breakline in as a triangle edge.
 */
public class Triangulate {
	
	/**
	 * Two y-values closer than this count as equal. That picks which bisector slopes are computed,
	 * so no slope is ever divided by a zero y-difference.
	 */
	public static double EPSILON=1.0e-6;
	
	/**
	 * Only x and y enter the test; the centre is where the perpendicular bisectors of p1-p2 and
	 * p2-p3 meet.
	 */
	private static boolean isInsideCircumcircle(double xp,double yp,double x1,double y1,double x2,double y2,double x3,double y3,Xyz circle)
	//tests whether point p lies inside (or on) the circumcircle of triangle p1-p2-p3
	//returns false if p is outside, or if all three vertices share the same y
	//inputs p1-p3 are the triangle vertices
	//output circle receives the circumcircle centre (x, y) and radius (z)
	{
		double m1,m2,mx1,mx2,my1,my2;
		double rsqr,drsqr,xc,yc;

		// All three vertices are horizontal and collinear, so there is no circumcircle. In this
		// case circle is not written and keeps whatever values it held before.
		if (Math.abs(y1-y2) < EPSILON && Math.abs(y2-y3) < EPSILON) return false;

		// The p1-p2 bisector is vertical here, so xc is just that edge's midpoint x. Only the
		// p2-p3 slope is needed.
		if (Math.abs(y2-y1) < EPSILON)
		{
			m2 = -(x3-x2) / (y3-y2);
			mx2 = (x2 + x3) / 2.0;
			my2 = (y2 + y3) / 2.0;
			xc = (x2 + x1) / 2.0;
			yc = m2 * (xc - mx2) + my2;
		}
		else if (Math.abs(y3-y2) < EPSILON)
		{
			// Mirror case: p2-p3 is horizontal, so xc is the midpoint x of p2 and p3 and only the
			// p1-p2 slope is used.
			m1 = -(x2-x1) / (y2-y1);
			mx1 = (x1 + x2) / 2.0;
			my1 = (y1 + y2) / 2.0;
			xc = (x3 + x2) / 2.0;
			yc = m1 * (xc - mx1) + my1;
		}
		else 
		{
			m1 = -(x2-x1) / (y2-y1);
			m2 = -(x3-x2) / (y3-y2);
			mx1 = (x1 + x2) / 2.0;
			mx2 = (x2 + x3) / 2.0;
			my1 = (y1 + y2) / 2.0;
			my2 = (y2 + y3) / 2.0;
			// This intersects the two perpendicular bisectors. Example: (0,0),(2,2),(4,0) gives
			// m1=-1 and m2=1, so xc=(-1-3+1-1)/(-2)=2 and yc=0, a circle centred at (2,0) with
			// radius 2.
			xc = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
			yc = m1 * (xc - mx1) + my1;
		}

		// All three vertices lie on the circle, so measuring from p2 gives the radius.
		double dx = x2 - xc;
		double dy = y2 - yc;
		rsqr = dx*dx + dy*dy;
		// The square root is taken only to report the radius; the test compares squared distances.
		double r = Math.sqrt(rsqr);


		dx = xp - xc;
		dy = yp - yc;
		drsqr = dx*dx + dy*dy;
		
		// circle receives the centre and radius even when false is returned, and the caller reads
		// circle.x + circle.z right after.
		circle.x=xc;
		circle.y=yc;
		circle.z=r;

		// The squared distances are compared, so a point exactly on the circle counts as inside.
		if(drsqr <= rsqr) return true;
		return false;
	}

	/**
	 * Preconditions: nv>=1, and pxyz holds at least nv+3 existing objects, because the last three
	 * are overwritten. v must already hold Triangle objects, since slots are filled through get()
	 * and never added. The result counts the triangles packed at the front of v.
	 */
	public static int triangulate(int nv, Xyz[] pxyz, List<Triangle> v, Edge[] breakLines, ProgressMonitor pm, boolean DEBUG)
	// nv: Number of vertices
	// pxyz:vertex array (heights in pxyz.z), with 3 extra slots for the supertriangle
	// v: triangle info with indexes of vertices (list must be big enough)
	// returns -1 if more than 5*nv triangles are needed
	// returns 0 if user code cancels task
	// function returns ntri, number of triangles in triangle array. V list must be big enough
	{
		// The indeterminate task is replaced by a counted one once the supertriangle is set up.
		if (pm!=null) pm.newIndeterminateTask("Triangulate");
		int nedge=200; //number of edges; expands dynamically below
		// Triangle capacity is five per point, so 100 points give 500 slots; complete is sized to
		// match.
		int trimax = 5 * nv;
		if (DEBUG) Message.printDebug("Triangulate", "Allocating memory for "+trimax+" in completeness list");
		boolean[] complete = new boolean[trimax];
		for (int i=0; i<trimax; i++) complete[i]=false;
		
		if (DEBUG) Message.printDebug("Triangulate", "Allocating memory for "+nedge+" edges");
		Edge[] edge = new Edge[nedge];
		// Every slot holds an object up front, so the edge writes below never meet null.
		for (int i=0; i<nedge; i++) edge[i]=new Edge();
		
		double xp,yp,x1,y1,x2,y2,x3,y3;

		//find the maximum and minimum vertex bounds.
		//this is to allow calculation of the bounding triangle
		double xmin = pxyz[0].x;
		double xmax = xmin;
		double ymin = pxyz[0].y;
		double ymax = ymin;
		if (DEBUG) Message.printDebug("Triangulate", "Finding min and max of vertex bounds in "+nv+" triangles");
		for(int i=1;i<nv;i++)
		{
			if (pxyz[i].x < xmin) xmin = pxyz[i].x;
			if (pxyz[i].x > xmax) xmax = pxyz[i].x;
			if (pxyz[i].y < ymin) ymin = pxyz[i].y;
			if (pxyz[i].y > ymax) ymax = pxyz[i].y;
		}
		double dx = xmax - xmin;
		double dy = ymax - ymin;
		// If every point coincides, dmax is 0 and the supertriangle collapses to a single point.
		double dmax = (dx > dy) ? dx : dy;
		double xmid = (xmax + xmin) / 2.0;
		double ymid = (ymax + ymin) / 2.0;

		//set up the supertriangle
		//this is a triangle which encompasses all the sample pxyz.
		//The supertriangle coordinates are added to the end of the
		//vertex list. The supertriangle is the first triangle in
		//the triangle list.
		pxyz[nv] .x = xmid - 2.0 * dmax;
		pxyz[nv] .y = ymid - dmax;
		pxyz[nv] .z = 0.0;
		pxyz[nv+1].x = xmid;            
		pxyz[nv+1].y = ymid + 2.0 * dmax;
		pxyz[nv+1].z = 0.0;
		pxyz[nv+2].x = xmid + 2.0 * dmax;
		pxyz[nv+2].y = ymid - dmax;
		pxyz[nv+2].z = 0.0;
		
		// Slot 0 of v becomes the supertriangle, so v must not be empty.
		v.get(0).p1 = nv;
		v.get(0).p2 = nv+1;
		v.get(0).p3 = nv+2;
		complete[0] = false;
		// ntri counts the live triangles, all packed at the front of v.
		int ntri = 1;
		Message.print("Triangulate", "Triangulating Points... ("+nv+")");
		if (pm!=null) pm.newTask("Triangulating Points...", 0, nv);
		// This is at least 1 whenever nv>=1, so the modulo below never divides by zero.
		int refreshIn = (int)Math.sqrt(nv);

		//include each point one at a time into the existing mesh
		if (DEBUG) Message.printDebug("Triangulate", "Going over edges ...");
		for(int i=0;i<nv;i++)
		{
			// Cancel is polled before each point, and a true return from position also counts as a
			// cancel; both return 0.
			if (pm!=null && pm.shouldCancel()) return 0;
			if (i%refreshIn==0 && pm!=null) {
				if (pm.position(i)) {
					return 0;
				}
			}
			xp = pxyz[i].x;
			yp = pxyz[i].y;
			// Edges gathered for this point; the buffer array is reused, and only entries below
			// nedge_i matter.
			int nedge_i = 0; //temporal edge number for inner loop
			// One circle object is shared by every circumcircle test for this point.
			Xyz circle = new Xyz();

			//set up the edge buffer.
			//if there is a triangle that is not 
			//complete 
			boolean _isIn;
			for(int ji=0;ji<ntri;ji++)
			{
				if (pm!=null && pm.shouldCancel()) return 0;
				// Complete triangles are skipped but stay in v, so they survive to the end.
				if(!complete[ji])
				{
					_isIn=isInsideCircumcircle(xp,yp,pxyz[v.get(ji).p1].x,pxyz[v.get(ji).p1].y,pxyz[v.get(ji).p2].x,pxyz[v.get(ji).p2].y,pxyz[v.get(ji).p3].x,pxyz[v.get(ji).p3].y,circle);
					// Completed triangles are never tested again. This is only valid if no later
					// point has a smaller x than xp, so the points must arrive sorted by ascending
					// x.
					if (circle.x+circle.z<xp) complete[ji]=true; //point lies to the right of the circumcircle: triangle is marked complete

					//includes inside and on
					if((_isIn)) {
						// The buffer grows before the three writes, so indices nedge_i..nedge_i+2
						// always exist.
						if (nedge_i+3>=nedge) {
							//expand dynamically
							int new_nedge=nedge+100;
							Edge[] newEdge = new Edge[new_nedge];
							for (int ii=0; ii<new_nedge; ii++) newEdge[ii]=new Edge();
							System.arraycopy(edge, 0, newEdge, 0, edge.length);
							nedge=new_nedge;
							edge=newEdge;
						}

						// The removed triangle's edges are recorded in its own winding: p1-p2,
						// p2-p3, p3-p1.
						edge[nedge_i+0].p1 = v.get(ji).p1;
						edge[nedge_i+0].p2 = v.get(ji).p2;
						edge[nedge_i+1].p1 = v.get(ji).p2;
						edge[nedge_i+1].p2 = v.get(ji).p3;
						edge[nedge_i+2].p1 = v.get(ji).p3;
						edge[nedge_i+2].p2 = v.get(ji).p1;
						nedge_i += 3;
						// Swap-remove: the last triangle moves into slot ji, and ji-- makes the
						// moved triangle get tested too. Order within v is not preserved.
						v.get(ji).p1 = v.get(ntri-1).p1;
						v.get(ji).p2 = v.get(ntri-1).p2;
						v.get(ji).p3 = v.get(ntri-1).p3;
						v.get(ntri-1).p1 = 0;
						v.get(ntri-1).p2 = 0;
						v.get(ntri-1).p3 = 0;
						// The completion flag travels with the moved triangle.
						complete[ji] = complete[ntri-1];
						ji--;
						ntri--;
					}
				}
			}
			if (DEBUG) {
				Message.printDebug("Triangulate", "Tagging multiple edges");
			}
			/* Tag multiple edges
			* Note: if all triangles are specified anticlockwise then all
			* interior edges are opposite pointing in direction.*/
			for(int ji=0;ji<nedge_i-1;ji++)
			{
				if (pm!=null && pm.shouldCancel()) return 0;
				for(int jj=ji+1;jj<nedge_i;jj++)
				{
					// Example: removing triangles (a,b,c) and (b,a,d) gives edges a-b and b-a,
					// which cancel, leaving b-c, c-a, a-d and d-b as the cavity boundary.
					if((edge[ji].p1 == edge[jj].p2) && (edge[ji].p2 == edge[jj].p1))
					{
						// Both copies are cleared, so only the cavity boundary, where each edge
						// appears once, survives.
						edge[ji].p1 = -1;
						edge[ji].p2 = -1;
						edge[jj].p1 = -1;
						edge[jj].p2 = -1;
					}
					/* Shouldn't need the following, see note above */
					if((edge[ji].p1 == edge[jj].p1) && (edge[ji].p2 == edge[jj].p2))
					{
						edge[ji].p1 = -1;
						edge[ji].p2 = -1;
						edge[jj].p1 = -1;
						edge[jj].p2 = -1;
					}
				}
			}

					
			if (DEBUG) {
				Message.printDebug("Triangulate", "Forming new triangles ...");
			}
			/* Form new triangles for the current point
			* Skipping over any tagged edges. */
			for(int ji=0;ji<nedge_i && ntri<v.size();ji++)
			{
				if (pm!=null && pm.shouldCancel()) return 0;
				// Besides the trimax check below, the loop header ends the fan once ntri reaches
				// v.size(), so v's length also caps the triangle count.
				if((edge[ji].p1 == -1) || (edge[ji].p2 == -1)) continue;
				if(ntri >= trimax) return -1; //out of room for more triangles
				v.get(ntri).p1 = edge[ji].p1;
				v.get(ntri).p2 = edge[ji].p2;
				// Each surviving boundary edge plus the new point forms a triangle that keeps the
				// edge's direction.
				v.get(ntri).p3 = i;
				// New triangles start incomplete so that later points test them.
				complete[ntri] = false;
				ntri++;
			}
		}

		//remove triangles with supertriangle vertices
		//these are triangles which have a vertex number greater than or equal to nv
		if (DEBUG) {
			Message.printDebug("Triangulate", "Removing triangles with supertriangle vertices");
		}
		// Same swap-remove as above. The i-- re-tests the triangle moved into slot i.
		for(int i=0;i<ntri;i++)
		{
			if (pm!=null && pm.shouldCancel()) return 0;
			// The supertriangle corners are the indices nv, nv+1 and nv+2, so any index of nv or
			// more marks a triangle to drop.
			if((v.get(i).p1 >= nv)
			|| (v.get(i).p2 >= nv)
			|| (v.get(i).p3 >= nv))
			{
				v.get(i).p1 = v.get(ntri-1).p1;
				v.get(i).p2 = v.get(ntri-1).p2;
				v.get(i).p3 = v.get(ntri-1).p3;
				v.get(ntri-1).p1 = 0;
				v.get(ntri-1).p2 = 0;
				v.get(ntri-1).p3 = 0;
				ntri--;
				i--;
			}
		}
		// Each breakline's p1 and p2 index into pxyz. Any exception skips that breakline and moves
		// on to the next.
		if (breakLines!=null) {
			//insert breaklines
			if (pm!=null) pm.newTask("Inserting breaklines.. ("+breakLines.length+")", 0, breakLines.length);
			if (DEBUG) Message.printDebug("Triangulate", "Inserting "+breakLines.length+" breaklines");
			for(int i=0;i<breakLines.length;i++) {
				if (pm!=null && pm.shouldCancel()) return 0;
				if (pm!=null && i%50==0) {
					if (pm.position(i)) {
						return 0;
					}
				}
				try {
					Edge toInsert=breakLines[i];
					// insertNtri follows the live count through removals and additions and is
					// copied back into ntri once this breakline succeeds.
					int insertNtri=ntri;
					// This is v itself, not a copy, so removals and insertions act on the caller's
					// list.
					List<Triangle> insertTri=v;
					Xyz[] insertXyz=pxyz;
					// 1st find the triangle(s) the break passes through, 
					//remove them, 
					//split them into 1-2 subpolys, 
					//triangulate: 
					//	a)try to use one of the nodes that are used by those triangles that are further from line in 1 site 
					//	b)if not, split and solve

					ArrayList<Triangle> toRemove = new ArrayList<Triangle>();
					// The breakline runs between the pxyz entries that its p1 and p2 index, using
					// x and y only.
					OLine2D breakLine= OLine2D.fromXY(insertXyz[toInsert.p1].x, insertXyz[toInsert.p1].y, insertXyz[toInsert.p2].x, insertXyz[toInsert.p2].y);
					// polyA and polyB gather the vertices on each side of the breakline in the
					// order the walk crosses them, each at most once.
					ArrayList<Integer> polyA =new ArrayList<Integer>();
					ArrayList<Integer> polyB =new ArrayList<Integer>();

					// lastFound is a copy, so toRemove matches it by Triangle.equals and the walk
					// compares it field by field.
					Triangle lastFound=null;
					Edge intersectEdge=new Edge(); //testing edge for segment intersection

					//find the triangle at the start of the breakline whose opposite edge it crosses
					for (Triangle trit: insertTri) {
						boolean triNeedsCheck=(trit.p1==toInsert.p1 || trit.p2==toInsert.p1 || trit.p3==toInsert.p1);
						if(triNeedsCheck) {
							//do we intersect?
							Edge lastEd=new Edge(); //edge of this triangle opposite to the breakline start
							if (trit.p1==toInsert.p1) {
								lastEd.p1=trit.p2;
								lastEd.p2=trit.p3;
							}									
							else if (trit.p2==toInsert.p1) {
								lastEd.p1=trit.p1;
								lastEd.p2=trit.p3;
							}
							else if (trit.p3==toInsert.p1) {
								lastEd.p1=trit.p1;
								lastEd.p2=trit.p2;
							}
							OLine2D lastEdg= OLine2D.fromXY(insertXyz[lastEd.p1].x, insertXyz[lastEd.p1].y, insertXyz[lastEd.p2].x, insertXyz[lastEd.p2].y);
							boolean ok=false;
							ok=Lines.isSegmentIntersectingSegment(breakLine, lastEdg, false);
							if (ok) {
								intersectEdge.p1=lastEd.p1;
								intersectEdge.p2=lastEd.p2;
								lastFound=new Triangle();
								lastFound.p1=trit.p1;
								lastFound.p2=trit.p2;
								lastFound.p3=trit.p3;
								if (!toRemove.contains(lastFound)) toRemove.add(lastFound); //if two vertices break on same triangle and later merge (in same point), triangle repeats here!
								break;
							}
						}
					}
					// When no triangle at the start vertex has its opposite edge crossed, the mesh
					// is left unchanged for this breakline.
					if (lastFound!=null) {
						//sort the crossed edge's nodes by side of the breakline
						int side = breakLine.getValue(new OPoint2D(insertXyz[intersectEdge.p1].x, insertXyz[intersectEdge.p1].y, false))>0 ? 1 : 0;
						int XX1=side==1?intersectEdge.p1:intersectEdge.p2;
						int XX2=side==1?intersectEdge.p2:intersectEdge.p1;
						if (!polyB.contains(XX1)) polyB.add(XX1);
						if (!polyA.contains(XX2)) polyA.add(XX2);

						boolean done=false;
						// This walks from triangle to triangle across intersectEdge until the far
						// vertex equals the breakline's end. The cap of 1000 steps stops a walk
						// that never reaches it.
						for(int j=0;!done && j<1000;j++) { //upper bound on iterations
							// Each pass scans from the head for a triangle, other than the one
							// just left, that has intersectEdge as a side.
							for (Triangle trit: insertTri) {
								// The i1/ir1, i2/ir2 and i3/ir3 pairs match edges p1-p2, p2-p3 and
								// p1-p3 in either direction.
								boolean i1=(trit.p1==intersectEdge.p1 && trit.p2==intersectEdge.p2);
								boolean i2=(trit.p2==intersectEdge.p1 && trit.p3==intersectEdge.p2);
								boolean i3=(trit.p1==intersectEdge.p1 && trit.p3==intersectEdge.p2);
								boolean ir1=(trit.p2==intersectEdge.p1 && trit.p1==intersectEdge.p2);
								boolean ir2=(trit.p3==intersectEdge.p1 && trit.p2==intersectEdge.p2);
								boolean ir3=(trit.p3==intersectEdge.p1 && trit.p1==intersectEdge.p2);
								boolean triNeedsCheck=i1 || i2 || i3 || ir1 || ir2 || ir3;
								if(triNeedsCheck) {
									// Skipping the triangle just left keeps the walk moving
									// forward instead of bouncing back.
									if (trit.p1==lastFound.p1 && trit.p2==lastFound.p2 && trit.p3==lastFound.p3) continue; //don't check trit again..
									Triangle auxT=trit;
									if ((i1||ir1)) {
										// Reaching a triangle whose third vertex is the
										// breakline's end sets done, yet that triangle still falls
										// through and is added to toRemove.
										if (trit.p3==toInsert.p2) done=true;
										else {
											// Otherwise the other two sides are tested; the first
											// one the breakline crosses becomes the next
											// intersectEdge, and if neither does, intersectEdge
											// stays as it was.
											OLine2D t1=OLine2D.fromXY(insertXyz[trit.p1].x, insertXyz[trit.p1].y, insertXyz[trit.p3].x, insertXyz[trit.p3].y);
											OLine2D t2=OLine2D.fromXY(insertXyz[trit.p2].x, insertXyz[trit.p2].y, insertXyz[trit.p3].x, insertXyz[trit.p3].y);
											boolean ok=false;
											ok=Lines.isSegmentIntersectingSegment(t1, breakLine, false);
											if (ok) {
												intersectEdge.p1=trit.p1;
												intersectEdge.p2=trit.p3;
											}
											else {
												ok= Lines.isSegmentIntersectingSegment(t2, breakLine, true);
												if(ok) {
													intersectEdge.p1=trit.p2;
													intersectEdge.p2=trit.p3;
												}
											}
										}
									}
									// The i2/ir2 case is side p2-p3, so p1 is the far vertex and
									// the other two sides both run from p1.
									if ((i2||ir2)) {
										if (trit.p1==toInsert.p2) done=true;
										else {
											OLine2D t1=OLine2D.fromXY(insertXyz[trit.p1].x, insertXyz[trit.p1].y, insertXyz[trit.p3].x, insertXyz[trit.p3].y);
											OLine2D t2=OLine2D.fromXY(insertXyz[trit.p1].x, insertXyz[trit.p1].y, insertXyz[trit.p2].x, insertXyz[trit.p2].y);
											boolean ok=false;
											ok=Lines.isSegmentIntersectingSegment(t1, breakLine, false);
											if (ok) {
												intersectEdge.p1=trit.p1;
												intersectEdge.p2=trit.p3;
											}
											else {
												ok= Lines.isSegmentIntersectingSegment(t2, breakLine, true);
												if(ok) {
													intersectEdge.p1=trit.p1;
													intersectEdge.p2=trit.p2;
												}
											}
										}
									}
									// The i3/ir3 case is side p1-p3, so p2 is the far vertex.
									if ((i3||ir3)) {
										if (trit.p2==toInsert.p2) done=true;
										else {
											OLine2D t1=OLine2D.fromXY(insertXyz[trit.p1].x, insertXyz[trit.p1].y, insertXyz[trit.p2].x, insertXyz[trit.p2].y);
											OLine2D t2=OLine2D.fromXY(insertXyz[trit.p2].x, insertXyz[trit.p2].y, insertXyz[trit.p3].x, insertXyz[trit.p3].y);
											boolean ok=false;
											ok=Lines.isSegmentIntersectingSegment(t1, breakLine, false);
											if (ok) {
												intersectEdge.p1=trit.p1;
												intersectEdge.p2=trit.p2;
											}
											else {
												ok= Lines.isSegmentIntersectingSegment(t2, breakLine, true);
												if(ok) {
													intersectEdge.p1=trit.p2;
													intersectEdge.p2=trit.p3;
												}
											}
										}
									}							
									// contains uses Triangle.equals, so a triangle met twice in
									// either winding is listed once.
									if (!toRemove.contains(auxT)) toRemove.add(auxT);
									// The triangle just processed becomes the one to skip on the
									// next pass.
									lastFound=auxT;
									//sort the crossed edge's nodes by side of the breakline
									side = breakLine.getValue(new OPoint2D(insertXyz[intersectEdge.p1].x, insertXyz[intersectEdge.p1].y, false))>0 ? 1 : 0;
									XX1=side==1?intersectEdge.p1:intersectEdge.p2;
									XX2=side==1?intersectEdge.p2:intersectEdge.p1;
									if (!polyA.contains(XX2)) polyA.add(XX2);
									if (!polyB.contains(XX1)) polyB.add(XX1);
									// The scan restarts from the head of the list with the updated
									// intersectEdge.
									break; //go again from the top..
								}
							}
						}
						//rebuild edges/triangles
						//remove found triangles
						for (Triangle trit: toRemove) {
							// Unlike the swap-remove above, this shrinks v itself; remove deletes
							// the first entry equal to trit in any winding, and insertNtri drops
							// by one per listed triangle.
							insertTri.remove(trit);
							insertNtri--;
						}
						//tricky question here: add all breakline to inner points of each edge and triangulate as Delaunay or just insert as additional points when triangulating? Slow or fast? Accurate or not?
						if (polyA.size()>0) insertNtri=addTrianglesForEdge(insertXyz, insertTri, insertNtri, toInsert, polyA);
						if (polyB.size()>0) insertNtri=addTrianglesForEdge(insertXyz, insertTri, insertNtri, toInsert, polyB);
					}
					// When no start triangle was found, insertNtri still equals ntri, so this
					// leaves the count unchanged.
					ntri=insertNtri;
				}
				catch (Exception e) {
					//failed breaklines are skipped
					continue;
				}
			}
		}
		return(ntri);
	}

	//triangulates the polygon formed by the edge and the given nodes, inserting triangles at position ntri
	private static int addTrianglesForEdge(Xyz[] points, List<Triangle> trilist, int ntri, Edge edge, List<Integer> polygon) {
		if (polygon.size()==0) return ntri;
		// With a single candidate, this node simply closes the edge into one triangle.
		int node=polygon.get(0);
		if (polygon.size()>1) {
			//choose the node whose circumcircle with the edge leaves the other candidates outside; recurring...
			Xyz circle = new Xyz();
			node=polygon.get(0);
			// Testing the current node against its own circle can only reassign it to itself.
			for (Integer ii: polygon) {
				// A candidate inside the circumcircle of edge plus the current node replaces it.
				// Later candidates are then tested against the new node in this single pass.
				if (isInsideCircumcircle(points[ii].x, points[ii].y, points[edge.p1].x, points[edge.p1].y, points[edge.p2].x, points[edge.p2].y, points[node].x, points[node].y, circle)) {
					node=ii;
				}
			}
			//build 2 polygons
			List<Integer> poly1=null;
			List<Integer> poly2=null;
			// Example: polygon [a, b, c] with b chosen gives poly1 = [a] on edge p1-b and poly2 =
			// [c] on edge b-p2, each closing into one triangle, plus (p1, p2, b) here, for three
			// in all. subList gives views that the recursion only reads.
			if (polygon.indexOf(node)>0) poly1=polygon.subList(0, polygon.indexOf(node));
			if (polygon.indexOf(node)<polygon.size()-1) poly2=polygon.subList(polygon.indexOf(node)+1, polygon.size());
			if (poly1!=null && poly1.size()>0) {
				Edge auxEd = new Edge();
				auxEd.p1=edge.p1;
				auxEd.p2=node;
				ntri=addTrianglesForEdge(points, trilist, ntri, auxEd, poly1);
			}
			if (poly2!=null && poly2.size()>0) {
				Edge auxEd = new Edge();
				auxEd.p1=node;
				auxEd.p2=edge.p2;
				ntri=addTrianglesForEdge(points, trilist, ntri, auxEd, poly2);
			}
		}
		// Every call ends by closing edge with node, so a polygon of k vertices yields k
		// triangles.
		Triangle firstRetTriangle=new Triangle();
		firstRetTriangle.p1 = edge.p1;
		firstRetTriangle.p2 = edge.p2;
		firstRetTriangle.p3 = node;
		// add(index, ...) inserts and shifts later entries, so ntri must not exceed the list's
		// size.
		trilist.add(ntri, firstRetTriangle);
		ntri++;
		return ntri;
	}
	
	public int getNtri(){
		return 0;
	};
	
	public Xyz[] getPoints(){
		return null;
	};
	public Triangle[] getTriangles(){
		return null;
	};

}
