/*
 * Reads an anchor-point text file and computes a 3D transform that maps its source points onto its
 * target points, then reports how well the fit works. The first line names the fitting method.
 * Each following group of three lines holds an ignored comment, a source "x y z" and a target "x y
 * z". The points are handed to Transforms3D.find, and the per-point and average 3D and 2D errors
 * are printed. The result is written to a ".transform.ini" file beside the input, which is read
 * back and re-checked. main takes the input path from the "file" argument and exits with status 0
 * on success or 1 on any exception.
 */
package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.tool.spatial.transform.DataSetTransform;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;

/**
 * Allows calculation of different types of 3D transformation between
 * two point clouds.
 *
 */
public final class TransformCalculator {

  public static Transform3D doCalculation(String readFile) throws Exception {
    // First, I need to read the file and compute the
    // set of anchor points.
    final ArrayList<String> wholeFile = FileSystem.readWholeTextFile(readFile);

    // First line indicates which method to use.
    final String method = wholeFile.get(0);
    final ArrayList<Coordinate> sourcepoints = new ArrayList<Coordinate>();
    final ArrayList<Coordinate> targetpoints = new ArrayList<Coordinate>();

    // Integer division drops incomplete trailing groups. For example, 8 lines give (8-1)/3 = 2
    // anchor points, and the last line is ignored.
    final int nAnchorPoints = ((wholeFile.size()) - 1) / 3;

    for (int i = 0; i < nAnchorPoints; i++) {

      // Comment ignored.
      final String comment = wholeFile.get(1 + 3 * i);

      // First transform point.
      final String[] sourcecoord = (wholeFile.get(1 + 3 * i + 1)).split(" ");

      // Second transform point.
      final String[] targetcoord = (wholeFile.get(1 + 3 * i + 2)).split(" ");
      // The split is on a single space, so two spaces in a row produce an empty token.
      // Double.parseDouble then throws, which ends the run through main with exit status 1. Tokens
      // after the third are ignored.
      final Coord3dDouble sourcePoint = new Coord3dDouble(Double.parseDouble(sourcecoord[0].trim()),
                                          Double.parseDouble(sourcecoord[1].trim()),
                                          Double.parseDouble(sourcecoord[2].trim()));
      final Coord3dDouble targetPoint = new Coord3dDouble(Double.parseDouble(targetcoord[0].trim()),
                                          Double.parseDouble(targetcoord[1].trim()),
                                          Double.parseDouble(targetcoord[2].trim()));
      // Both lists are appended together, so index i in one pairs with index i in the other; the
      // fitting and error loops rely on that pairing.
      sourcepoints.add(sourcePoint);
      targetpoints.add(targetPoint);

      Message.print("TransformCalculator", "Point " + i + " source: " + sourcePoint.getX() + ", "
              + sourcePoint.getY() + ", " + sourcePoint.getZ());
      Message.print("TransformCalculator", "Point " + i + " target: " + targetPoint.getX() + ", "
              + targetPoint.getY() + ", " + targetPoint.getZ());

    }

    Message.print("TransformCalculator", "Using method '" + method + "'");
    final Transform3D transform = Transforms3D.find(method, sourcepoints, targetpoints);

    Message.print("TransformCalculator", "Found transform: " + transform);

    // Calculate the errors
    double err3dsum = 0;
    double err2dsum = 0;
    for (int i = 0; i < nAnchorPoints; i++) {
      final Coordinate sp = sourcepoints.get(i);
      final Coordinate ta = targetpoints.get(i);
      // Applies the fitted matrix: the first three rows times (x, y, z), plus the translation
      // column.
      final Coordinate transformed = transform.transformCoordinate2(sp);
      final double err3d = CoordinateUtils.distance3D(transformed, ta);
      final double err2d = CoordinateUtils.distance2D(transformed, ta);
      Message.print("TransformCalculator", "Point " + i + " Error 3D: " + err3d);
      Message.print("TransformCalculator", "Point " + i + " Error 2D: " + err2d);
      err3dsum += err3d;
      err2dsum += err2d;
    }

    // Sums are divided by the anchor count, giving the mean distance per point.
    Message.print("TransformCalculator", "Average error 3D: " + err3dsum / nAnchorPoints);
    Message.print("TransformCalculator", "Average error 2D: " + err2dsum / nAnchorPoints);

    // Write the new transformation to disk
    final String transformFileName = FileSystem.replaceExtension(readFile, ".transform.ini");
    // Writes next to the input, with its extension replaced, so the same input path always
    // overwrites the same output file.
    DataSetTransform.writeFileTransform3D(transformFileName, transform);

    // Try to read it back in again and do the error-calculation again.
    // This is sort of a double-check to see that everything was written ok.
    Message.print("TransformCalculator", "Double-checking transformation file");
    // Reads the file back through a separate path. If it preserved the matrix, the errors printed
    // below match the ones printed above.
    final CoordinateTransform t2 = DataSetTransform.readTransformationFile(transformFileName);
    for (int i = 0; i < nAnchorPoints; i++) {
      final Coordinate sp = sourcepoints.get(i);
      final Coordinate ta = targetpoints.get(i);
      final Coordinate transformed = t2.transform(sp);
      final double err3d = CoordinateUtils.distance3D(transformed, ta);
      final double err2d = CoordinateUtils.distance2D(transformed, ta);
      Message.print("TransformCalculator", "Point " + i + " Error 3D: " + err3d);
      Message.print("TransformCalculator", "Point " + i + " Error 2D: " + err2d);
    }

    Message.print("TransformCalculator", "Read transform " + t2);

    return transform;
  }

  public static void main(String[] args) {
    try {
      final Arguments arguments = new Arguments(args);

      // Runs before the calculation so that Start.exit can be used on both the success and error
      // paths.
      Start.init(args);

      doCalculation(arguments.getValue("file"));

      Start.exit(0);
    } catch (Exception e) {
      Message.printError("TransformCalculator", e, "Error");
      Start.exit(1);
    }
  }
}
