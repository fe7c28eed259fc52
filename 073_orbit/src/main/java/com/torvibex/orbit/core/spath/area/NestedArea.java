package com.torvibex.orbit.core.spath.area;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * @description
 *   A hierarchy of the nested parts of an area.
 *
 * Only the x and y ordinates are used.
 *
 * The parts of a path are arranged as layers: a part whose start coordinate
 * lies inside another part becomes a child of that part.  The root has no
 * part, and the levels below it alternate between included areas and
 * excluded holes.
 */
public final class NestedArea {

  // Private Data

  private NestedArea parent;
  /**
   * Only the root has a null part; every area created below it holds a part.
   */
  private SPart part;
  /**
   * The live list is returned by getChildren, so changes made through that list change the tree.
   */
  private ArrayList<NestedArea> children;

    // Private Methods

  /**
   * @description
   *   Creates a new area.
   */
  private NestedArea(NestedArea parent, SPart part) {
    // Set the parent
    this.parent = parent;

    // Set the part
    this.part = part;

    // Prepare our children array
    children = new ArrayList<NestedArea>();
  }

  // Public Methods

  /**
   * @description
   *   Returns true if this area is the root level.
   */
  public final boolean isRoot() {
    // If we have no parent, we are the root
    if (parent == null) return true;

    // We are not the root
    return false;
  }

  /**
   * @description
   *   Returns the depth of this area in the area hierarchy.
   *
   * The root level is always zero, all else is greater.
   */
  public final int getDepth() {
    // If we have no parent, then we are the root
    if (parent == null) return 0;

    // Return one level more than the parent
    return 1 + parent.getDepth();
  }

  /**
   * @description
   *   Returns true if this area is to be included.
   */
  public final boolean isIncluded() {
    // Detect odd nested levels, since the root is at depth 0
    if ((getDepth() & 1) == 1) return true;

    // This is an excluded area
    return false;
  }

  /**
   * @description
   *   Returns true if this area is to be excluded.
   */
  public final boolean isExcluded() {
    // If we are not included, we are excluded
    if (!isIncluded()) return true;

    // This area is included
    return false;
  }

  /**
   * @description
   *   Return the parent, if any, of this area.
   */
  public final NestedArea getParent() {
    return parent;
  }

  /**
   * @description
   *   Return the part, if any, of this area.
   */
  public final SPart getPart() {
    return part;
  }

  /**
   * @description
   *   Add all parts in this area to the array, recursively.
   */
  public final void getParts(ArrayList<SPart> array) {
    // If have some parts, add them
    if (part != null) {
      // Pre-order: a part is added before the parts of its children.
      array.add(part);
    }

    // Scan all of our children
    for (NestedArea child : children) {
      // Have each child add its parts to the array
      child.getParts(array);
    }
  }

  /**
   * @description
   *   Returns the number of children.
   */
  public final int getChildCount() {
    // Get the number of children
    return children.size();
  }

  /**
   * @description
   *   Returns the specified child.
   */
  public final NestedArea getChild(int index) {
    // Get the child
    return (children.get(index));
  }

  /**
   * @description
   *   Returns the children
   */
  public final ArrayList<NestedArea> getChildren() {
    // Return the array
    return children;
  }

  /**
   * @description
   *   Calculates the surface area of this area.
   */
  public final double calculateSurfaceArea() {
    // Accumulate the surface area
    double area = 0.0;

    // If we are included, then the part area is added
    double partArea = (part == null)? 0.0 : part.calculateArea();
    // Depth parity sets the sign: outer parts at depth 1 add, holes at depth 2 subtract, islands
    // at depth 3 add again. An outer of 100, a hole of 30 and an island of 10 give 100 - 30 + 10 =
    // 80.
    if (isIncluded()) {
      area += partArea;

    // Otherwise, we are excluded, and the part area is subtracted
    } else {
      // The root has no part, so it contributes 0 here whatever its depth.
      area -= partArea;
    }

    // Add the area of our children
    for (NestedArea child : children) {
      // Get the surface area of each child
      area += child.calculateSurfaceArea();
    }

    // Return the resulting area
    return area;
  }

  /**
   * @description
   *   Classifies a point within this nested area.
   *
   * The children are asked first; the first definite answer from a child
   * is returned.
   *
   * Otherwise, if the point is inside this area's part, returns true when
   * this area is included and false when it is excluded.
   *
   * If the point is outside this area's part and all of its children,
   * returns null to let the parent area determine inclusion.
   */
  private Boolean classifyPoint(double x, double y) {
    // Have all children classify the point first
    for (NestedArea child : children) {
      // Have the child classifiy 
      Boolean result = child.classifyPoint(x, y);

      // If the child, or subsequent grand-children, returns true or false,
      // then no need to proceed further - we abort here immediately.
      if (result != null) return result;
    }

    // If we currently have no part, we cannot decide, so return immediately
    if (part == null) return null;

    // If the point is outside our part, we have to treat it as unknown
    if (!PointInArea.isPointInsidePart(part, x, y)) return null;

    // The point is inside our part
    // If it is inside an inclusion area, the result should be true
    if (isIncluded()) return true;

    // The is inside an exclusion area, the result should be false
    return false;
  }

  /**
   * @description
   *   Returns true if this area contains the specified point.
   */
  public final boolean containsPoint(double x, double y) {
    // Let the point classifier find a containment
    Boolean contains = classifyPoint(x, y);

    // If no containment, return false
    if (contains == null) return false;

    // We should now know
    return contains.booleanValue();
  }

  /**
   * @description
   *   Searches for parts without outer parts containing them.
   *
   * This method subtracts the parts returned from the original array, and
   * returns all parts in the original array without any parts containing
   * them
   */
  private static ArrayList<SPart> extractOuterParts(ArrayList<SPart> parts) {
    // Create a map to count how many intersectors we have
    int[] counts = new int[parts.size()];

    // Scan the array of al parts
    for (int indexA = 0; indexA < parts.size(); indexA++) {
      // Get the start point of part A
      SPart partA = (parts.get(indexA));
      // Only the start coordinate is tested, so A counts as inside B when its first point is
      // inside B. This relies on parts not crossing each other.
      Coordinate coordinateA = partA.getStartCoordinate();

      // Scan the rest of the array, looking for a different B
      for (int indexB = 0; indexB < parts.size(); indexB++) {
        // Skip ourselves, since a part cannot cover itself
        if (indexB == indexA) continue;

        // If the start coordinate of A is inside B, then B is an outer area
        SPart partB = (parts.get(indexB));
        // A part with a count of zero is not inside any other remaining part, so it is outermost
        // among them.
        if (PointInArea.isPointInsidePart(partB, coordinateA.getX(),
                                          coordinateA.getY())) {
          // Count another intersector of A
          counts[indexA] += 1;
        }
      }
    }

    // Pull all parts with no intersectors into the new array
    ArrayList<SPart> newParts = new ArrayList<SPart>();
    // Indexes in counts still match those in parts, because removal happens only after this loop.
    for (int index = 0; index < counts.length; index++) {
      // The hit count is zero, so add ourselves to the new areas
      if (counts[index] == 0) newParts.add((parts.get(index)));
    }

    // Remove all new parts from the original list
    for (SPart part : newParts) {
      // Remove from the original list
      parts.remove(part);
    }

    // Return the new list
    return newParts;
  }

  /**
   * @description
   *   Recurses through the areas and adds a part where it fits.
   */
  private static boolean addPartToArea(NestedArea area, SPart part) {
    // See if any of our children can fit this part
    for (int index = 0; index < area.getChildCount(); index++) {
      // Descend into each child
      if (addPartToArea(area.getChild(index), part)) {
        // We detected addition, so get out immediately
        return true;
      }
    }

    // If we have no part, then this part cannot be placed here
    if (area.part == null) return false;

    // Use the start coordinate of the new part to determine if
    // it's inside this area's primary part
    Coordinate coordinate = part.getStartCoordinate();
    // Children are tried first, so a part lands under the deepest area whose part holds its start
    // point. Only the start coordinate decides.
    if (!PointInArea.isPointInsidePart(area.part, coordinate.getX(),
                                       coordinate.getY())) {
      // This part does not fit
      return false;
    }

    // The part fits in here, so add it as a new child area
    area.children.add(new NestedArea(area, part));

    // We have successfully added this part
    return true;
  }

  /**
   * @description
   *   Returns a string describing the path.
   */
  private static String describePath(SPath path) {
    // If the path is not too large, then toString it
    if (path.getCoordinateCount() < 100) return Strings.toString(path);

    // If the path has no parts, then toString it
    if (path.getPartCount() == 0) return Strings.toString(path);

    // Return this description now
    return "[SPath, " + path.getPartCount() + " parts, " +
           path.getCoordinateCount() + " coordinates at " +
           path.getPart(0).getStartCoordinate() + "]";
  }

  // Public Methods  

  /**
   * @description
   *   Creates a nested area from the parts of the specified path.
   */
  public static NestedArea create(SPath path) {
    // Reject a null path
    if (path == null) {
      // Write a message and get out with a null return
      Message.print("NestedArea", "No path to create nested area");
      // A null path gives a null area, never an empty root.
      return null;
    }

    // Reference the path
    SPath area = path;

    // Get a set of only valid areas
    ArrayList<SPart> parts = new ArrayList<SPart>();

    // Scan all parts to determine the validity of the area
    for (int index = 0; index < area.getPartCount(); index++) {
      // Get the part
      SPart part = area.getPart(index);

      // Skip parts with zero segment count
      if (part.getSegmentCount() == 0) continue;

      // We have a non-empty part, make sure it is not primitive
      if (part.getSegmentCount() < 2) {
        // Write a message and stop with no parts
        Message.printWarning("NestedArea",
                             "Part " + index + " of area " + part + " should " +
                             "have at least 2 segments");
        // A part with a single segment aborts the whole build rather than being skipped.
        parts = null;
        break;
      }

      // We have an non-primitive part, make sure it is closed
      if (!part.isClosed()) {
        // Write a message and stop with no parts
        Message.printWarning("NestedArea",
                             "Part " + index + " of area " + part + " is not " +
                             "closed");
        // An open part also aborts the whole build.
        parts = null;
        break;
      }

      // We have a closed part, make sure it has a non-zero area
      if (part.calculateArea() <= 0.0) {
        // Write a message and skip this part
        Message.printWarning("NestedArea",
                             "Part " + index + " of area " + part + " has zero-sized 2D surface area");
        // A part whose calculated area is zero or negative is only dropped with a warning; the
        // remaining parts are still used.
        continue;
      }

      // We have a part that makes sense, so add it
      parts.add(part);
    }

    // If any part was incorrect, abort correctly
    if (parts == null) {
      // Write a message and get out with a null return
      Message.print("NestedArea",
                    "No parts to create nested area");
      // Reached only after a part that is too short or open.
      return null;
    }

    // Write a message about the valid parts of this area
    Message.print("NestedArea",
                  "Found " + parts.size() + " valid parts from " +
                  path.getPartCount());

    // If there are no parts, then abort correctly
    if (parts.size() == 0) {
      // Write a message and get out with a null return
      Message.print("NestedArea",
                    "Cannot get parts for " + describePath(path));
      // Every part was empty or had no positive area, so there is nothing to nest.
      return null;
    }

    // Get the outer areas for this list
    ArrayList<SPart> outers = extractOuterParts(parts);

    // If there are no outers, then abort correctly
    if (outers.size() == 0) {
      // Write a message and get out with a null return
      Message.print("NestedArea",
                    "Cannot get outer areas for " + describePath(path));
      // Happens when every part lies inside another, for example two parts whose start points each
      // fall inside the other.
      return null;
    }

    // Create this root area
    NestedArea root = new NestedArea(null, null);

    // Write a message about the outer areas in this area
    Message.print("NestedArea", "Added " + outers.size() + " root parts");

    // Make each outer area part of this area
    for (SPart outer : outers) {
      // Create the this child
      NestedArea child = new NestedArea(root, outer);

      // Add this child to its parent
      root.children.add(child);
    }

    // While there are parts left, we build another layer
    while (parts.size() > 0) {
      // Get the outer areas for this list
      ArrayList<SPart> newOuters = extractOuterParts(parts);

      // Write a message about the outer areas in this area
      Message.print("NestedArea",
                    "Adding " + newOuters.size() + " outer parts");

      // If there are no new outers, then abort correctly
      if (newOuters.size() == 0) {
        // Write a message and get out with a null return
        Message.printWarning("NestedArea",
                             "Cannot get more outer areas for " +
                             describePath(path));
        // Each pass removes one layer, so the loop ends when parts is empty. If no part is
        // outermost, the remaining parts contain each other and the loop would never shrink them.
        return null;
      }

      // For each new outer, add it at the right place in the tree
      for (SPart newOuter : newOuters) {
        // Find the place to add this child
        if (!addPartToArea(root, newOuter)) {
          // Write a message and get out with a null return
          Message.printWarning("NestedArea",
                               "Cannot add part to root for area " +
                               describePath(path));
          // One part that fits under no placed part fails the whole area; no partial tree is
          // returned.
          return null;
        }
      }
    }

    // By here, we have created the nested area structure
    Message.print("NestedArea", "Created nested area");

    // Return the root area
    return root;
  }
}
