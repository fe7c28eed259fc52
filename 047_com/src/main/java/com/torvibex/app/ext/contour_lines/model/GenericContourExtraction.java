/*
 * Chains loose contour edges into ordered lines and edits the given lists in place. addEdges is
 * fed small batches and tries to attach each edge to the front or back of an existing line,
 * flipping it with setBefore or setAfter so points meet head to tail, while leftover edges start
 * new lines. interconnectContours runs afterwards over all lines of one height and merges open
 * lines whose ends touch, reversing one line when its direction is opposite.
 */
package com.torvibex.app.ext.contour_lines.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Method to extract a list of contour lines from all generated edges
 * 
 */
public class GenericContourExtraction {

	/**
	 * Adds the given edges to the contours, extending existing contours where
	 * possible and creating new contours for the remaining edges
	 * 
	 * @param contours
	 *            The contours to extend
	 * @param edges
	 *            The edges to add
	 */
	public static void addEdges(List<List<I_Edge>> contours, List<I_Edge> edges) {

		// Each pass either attaches edges or starts a new contour from one leftover edge, so edges
		// shrinks every pass and is empty on return. Every contour passed in must be non-empty,
		// because its first and last edges are read.
		while (edges.size() > 0) {
			// At most one edge attaches to each line per pass, since the scan stops after a match.
			for (int i = 0; i < contours.size(); i++) {
				List<I_Edge> contour = contours.get(i);
				I_Edge firstEdge = contour.get(0);
				I_Edge lastEdge = contour.get(contour.size() - 1);
				// Scanning from the back tries the most recently added edge first.
				for (int j = edges.size() - 1; j >= 0; j--) {
					I_Edge current = edges.get(j);
					// The candidate (current) comes before the first edge of
					// the contour
					if (current.isBefore(firstEdge)) {
						if (current.canConnectTo(firstEdge, null)) {
							current.setBefore(firstEdge);
							contour.add(0, current);
							// For ContourEdge, which does not override equals, remove finds this
							// exact object.
							edges.remove(current);
							firstEdge = contour.get(0);
							// Stops the scan after one attachment, since the list was just
							// modified; the next pass of the while loop looks for further edges.
							j = -1;
						}
					} else {
						// We simply add this edge to the end of the contour
						// edges list
						if (current.isAfter(lastEdge)) {
							if (current.canConnectTo(lastEdge, null)) {
								current.setAfter(lastEdge);
								contour.add(current);
								lastEdge = contour.get(contour.size() - 1);
								edges.remove(current);
								j = -1;
							}
						}
					}
				}
			}

			// We create a new contour, the last one is close
			if (edges.size() > 0) {

				// Starting a contour from a leftover edge guarantees progress even when nothing
				// attached during this pass.
				List<I_Edge> contour = new ArrayList<I_Edge>();
				// The first leftover edge seeds the new line, and edges in later calls can still
				// extend it.
				I_Edge edge = edges.get(0);
				contour.add(edge);
				contours.add(contour);
				edges.remove(edge);

			}

		}
	}

	/**
	 * Some contours are closed - Some are not The goal is to connect parts of
	 * an edge list
	 * 
	 * @param contours
	 *            Contours to connect
	 */
	public static void interconnectContours(List<List<I_Edge>> contours) {

		// For every contour
		for (int i = 0; i < contours.size() - 1; i++) {

			// Get the contour
			List<I_Edge> contour = contours.get(i);

			// These are read again on every retry, because i-- makes the loop revisit this contour
			// after it has grown.
			I_Edge firstEdge = contour.get(0);
			// A line counts as closed when the last edge's second point touches the first edge. A
			// single-edge line compares an edge with itself, which isAfter reports as false, so it
			// counts as open.
			I_Edge deternierBord = contour.get(contour.size() - 1);

			// Skip closed contours (the end connects to the beginning)
			if (!firstEdge.isAfter(deternierBord)) {

				// For each following contour
				for (int j = i + 1; j < contours.size(); j++) {
					// Get the second contour
					List<I_Edge> contour2 = contours.get(j);

					I_Edge firstEdge2 = contour2.get(0);
					I_Edge lastEdge2 = contour2.get(contour2.size() - 1);

					// Only two open contours are merged; closed ones are left as they are.
					if (!firstEdge2.isAfter(lastEdge2)) {
						// Four joins are tried in turn: this tail to the other's head, tail to
						// tail, head to head, then head to the other's tail. Points are matched
						// with equals.
						if (deternierBord.getPoint2().equals(
								firstEdge2.getPoint1())) {
							if (deternierBord.canConnectTo(firstEdge2, null)) {
								// contour2 is appended as it stands, since its first point already
								// meets this line's end.
								contour.addAll(contour2);
								contours.remove(contour2);
								// contour2 sits after i, so removing it leaves contour at index i.
								// The i-- together with the loop's i++ retries the grown contour
								// against the remaining ones.
								i--;
								break;
							}
						} else {
							if (deternierBord.getPoint2().equals(
									lastEdge2.getPoint2())) {
								if (deternierBord.canConnectTo(lastEdge2, null)) {
									// Reversing both the order and each edge makes contour2 run
									// from its old end, so it can be appended after deternierBord.
									Collections.reverse(contour2);
									for (I_Edge current : contour2) {
										current.reversePoints();
										contour.add(current);
									}
									contours.remove(contour2);
									i--;
									break;
								}
							} else {
								if (firstEdge.getPoint1().equals(
										firstEdge2.getPoint1())) {
									if (firstEdge
											.canConnectTo(firstEdge2, null)) {
										// Prepending one edge at a time already reverses the
										// order: [a, b] ends up as b, a in front of contour.
										for (I_Edge current : contour2) {
											current.reversePoints();
											contour.add(0, current);
										}
										contours.remove(contour2);
										i--;
										break;
									}
								} else {
									if (firstEdge.getPoint1().equals(
											lastEdge2.getPoint2())) {
										// Here contour2 ends where this line starts, so its edges
										// keep their direction and only need to go in front in
										// their order.
										if (firstEdge
												.canConnectTo(lastEdge2, null)) {
											// Reversing first and then prepending one at a time
											// restores the order: [a, b] becomes [b, a], and the
											// front becomes a, b.
											Collections.reverse(contour2);
											for (I_Edge current : contour2) {
												contour.add(0, current);
											}
											contours.remove(contour2);
											i--;
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
