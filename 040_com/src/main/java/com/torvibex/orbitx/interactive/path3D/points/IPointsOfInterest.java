/*
 * Handler interface for a PointsOfInterest button strip. Points are added from a selected object
 * list or from a file. Two queries report whether points exist or whether a data type uses them,
 * and the rest remove or refresh them.
 */
package com.torvibex.orbitx.interactive.path3D.points;

import com.torvibex.orbitx.uif.selection.ObjectList;

import java.io.File;

/**
 * Handler driven by a PointsOfInterest button strip. The add methods return null on success,
 * otherwise an error message that the caller logs and shows to the user.
 */
public interface IPointsOfInterest {

	public String addPointsOfInterest(ObjectList objectList);

	public String addPointsOfInterest(File file);

	public boolean hasDataTypeWhenPointsOfInterestUsed();

	public boolean hasListPointsOfInterest();

	public void removePointsOfInterest();

	public void refreshPointsOfInterest();
}
