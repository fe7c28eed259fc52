/*
 * Static helpers shared by the resource code. They compute geometry for spherical and oblique
 * photo views, test a resource's visibility against a selected tag or time period, and remove
 * duplicates from or filter photo lists, comparing photos by the string form of their
 * PhotoIdentifier. They also merge time periods and pick default scale ranges for mobile projects.
 * No state is kept apart from the two scale limit values.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.publisher.mobile.MobileProject;
import com.torvibex.orbitx.publisher.mobile.PhotoObject;
import com.torvibex.tool.Dates;
import com.torvibex.tool.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class M3DResourceUtil
{
	// calculate the pan angle difference between the projections of two spherical photos
	public static double getSphericalPanDelta(PhotoObject photoA, PhotoObject photoB) throws Exception
	{
		// Each projection is fetched from its own photo's run, so the two photos may belong to
		// different runs.
		PhotoProjection projA = photoA.run.getPhotoProjection(photoA, false);
		PhotoProjection projB = photoB.run.getPhotoProjection(photoB, false);

		// The difference is B minus A in whatever unit getPan uses and is not normalised, so pans
		// of 350 and 10 give -340.
		double panDelta = projB.getPan() - projA.getPan();
		return panDelta;
	}

	public static CRSCoordinate getObliqueViewPositionForTargetFOV(CRSCoordinate viewCoordinate, CRSCoordinate targetCrsCoordinate, double viewFOV, double targetFOV)
	{
		// The target is moved into the view's CRS so that distances are measured in one system. A
		// target on the view point returns the view unchanged, which also keeps the division by
		// distance below away from zero.
		Coordinate targetCoordinate = targetCrsCoordinate.transformTo(viewCoordinate.getCRS()).getCoordinate();
		if (targetCoordinate.isEqual(viewCoordinate.getCoordinate()))
			return viewCoordinate;
		
		Coordinate currentCoordinate = viewCoordinate.getCoordinate();
		double distance = CoordinateUtils.distance3D(currentCoordinate, targetCoordinate);
		
		// 0.017453292519943295 converts degrees to radians. Because tan(90 - viewFOV/2) is the
		// cotangent of half the view FOV, groundDistance equals distance times tan(viewFOV/2). For
		// distance 100, viewFOV 60 and targetFOV 30, groundDistance is about 57.7 and
		// distanceNeeded is about 57.7 / tan 15, or 215.5.
		double groundDistance = distance / Math.tan((90 - viewFOV / 2) * 0.017453292519943295);
		double distanceNeeded = groundDistance / Math.tan(0.017453292519943295 * (targetFOV / 2));
		
		OLine3D line = OLine3D.fromCoordinates(currentCoordinate, targetCoordinate);
		// The fraction is measured from the current position toward the target. With the numbers
		// above it is (100 - 215.5) / 100, about -1.15.
		OPoint3D desiredCoordinate = line.getPoint((distance - distanceNeeded) / distance);
		
		return new CRSCoordinate(viewCoordinate.getCRS(), desiredCoordinate.getCoordinate());
	}

	public static boolean getResourceTagVisibility(Resource resource, String selectedTag)
	{
		// Defaults to visible when no tag is selected or the resource has no tag list. An empty
		// tag list skips the loop and also leaves the result true; otherwise the result is true
		// only if some tag equals selectedTag.
		boolean isVisTag = true;
		if (selectedTag != null && resource != null && resource.tags != null)
			for (String t : resource.tags)
			{
				isVisTag = Strings.equals(t, selectedTag);
				if (isVisTag)
					break;
			}
		return isVisTag;
	}

	public static boolean getResourceTimeVisibility(Resource resource, TimePeriod selectedTimePeriod)
	{
		// Stays visible unless both collection_start and collection_stop are present and parse as
		// dates. Only then is the resource's span tested for overlap with the selected period.
		boolean isVisTime = true;
		if (selectedTimePeriod != null && resource != null && resource.resource_metadata != null)
		{
			String rStartAttr = resource.resource_metadata.getProperty("collection_start");
			String rEndAttr = resource.resource_metadata.getProperty("collection_stop");
			if (rStartAttr != null && rEndAttr != null)
			{
				Date rStart = Dates.parseDateTime(rStartAttr, null);
				Date rEnd = Dates.parseDateTime(rEndAttr, null);
				if (rStart != null && rEnd != null)
				{
					TimePeriod rtp = TimePeriod.fromDates(rStart, rEnd);
					isVisTime = rtp.hasOverlapWith(selectedTimePeriod);
				}
			}
		}
		return isVisTime;
	}

	// check if the photo is already on the list
	public static boolean photoAlreadyInList(ArrayList<PhotoObject> list, PhotoObject photo)
	{
		// Photos are compared by identifier string, not by object identity. The key is rebuilt for
		// every list entry, so each call costs one identifier per entry.
		String key = PhotoIdentifier.createFromObject(photo).toString();
		for (int i = 0; i < list.size(); i++)
			if (Strings.equals(key, PhotoIdentifier.createFromObject(list.get(i)).toString()))
				return true;
		return false;
	}

	// remove the photos that are already in the list
	public static ArrayList<PhotoObject> filterCurrentList(ArrayList<PhotoObject> newList, ArrayList<PhotoObject> list) throws Exception
	{
		// Returns newList itself, not a copy, when there is nothing to filter against. Otherwise
		// it returns a new list in newList's order, and duplicates within newList are kept.
		if (list == null || list.size() == 0)
			return newList;
		ArrayList<PhotoObject> newList2 = new ArrayList<PhotoObject>();
		for (int i = 0; i < newList.size(); i++)
		{
			PhotoObject photo = newList.get(i);
			if (!photoAlreadyInList(list, photo))
			{
				newList2.add(photo);
			}
		}
		return newList2;
	}

	public static void addUniquePhotos(ArrayList<PhotoObject> photos, ArrayList<PhotoObject> uniquePhotos, int num)
	{
		// num limits how many leading photos are considered, and zero or less means all of them.
		// For example, 10 photos with num 3 checks only the first three.
		int max = photos.size();
		if (num > 0)
			max = Math.min(max, num);
		
		for (int i = 0; i < max; i++)
		{
			PhotoObject photo = photos.get(i);
			String key = PhotoIdentifier.createFromObject(photo).toString();
			
			int index = -1;
			for (int j = 0; j < uniquePhotos.size(); j++)
				if (Strings.equals(PhotoIdentifier.createFromObject(uniquePhotos.get(j)).toString(), key))
				{
					index = j;
					break;
				}
			// uniquePhotos is changed in place. Photos added earlier in this loop count as well,
			// so repeats within photos are dropped too.
			if (index == -1)
				uniquePhotos.add(photo);
		}
	}

	/**
	 * Returns the span from the earliest start to the latest stop, covering any gaps: periods 1-3
	 * and 5-7 merge to 1-7. An empty list gives null. Each period's start and stop must be
	 * non-null, because getTime is called on them.
	 */
	public static TimePeriod mergeTimePeriods(ArrayList<TimePeriod> visibleTimePeriods)
	{
		Date start = null;
		Date stop = null;
		for (TimePeriod tp : visibleTimePeriods)
		{
			if (start == null)
			{
				start = tp.start;
				stop = tp.stop;
				continue;
			}
			if (tp.start.getTime() < start.getTime())
				start = tp.start;
			if (tp.stop.getTime() > stop.getTime())
				stop = tp.stop;
		}
		if (start == null)
			return null;
		else
			return new TimePeriod(start, stop);
	}

	public static ArrayList<PhotoObject> filterPhotoDirection(ArrayList<PhotoObject> photoList, String direction) throws Exception
	{
		// A null direction turns filtering off and returns the same list object.
		if (direction == null)
			return photoList;
		ArrayList<PhotoObject> filtList = new ArrayList<PhotoObject>();
		Iterator<PhotoObject> iterator = photoList.iterator();
		while (iterator.hasNext())
		{
			PhotoObject currentPhoto = iterator.next();
			// Each photo's oblique direction is derived from its projection, and the photo is kept
			// only when that direction equals the requested one.
			PhotoProjection currentProjection = currentPhoto.run.getPhotoProjection(currentPhoto, true);
			String currentDirection = MobileProject.getObliqueDirectionForPhoto(currentPhoto, currentProjection);
			if (Strings.equals(currentDirection, direction))
				filtList.add(currentPhoto);
		}
		return filtList;
	}

	/**
	 * These two limits are shared by the three default-range methods below.
	 */
	private static Double largeScaleLimit = 50000.0;
	private static Double smallScaleLimit = 5000.0;

	public static ScaleRange getDefaultEnvelopeScaleLimits(MobileProject mobileProject)
	{
		// Oblique mapping and an available simplified trajectory both select the larger limit;
		// only when neither holds is the smaller limit used.
		if (mobileProject.isObliqueMapping())
			return new ScaleRange(null, largeScaleLimit);
		else if (mobileProject.isSimplifiedTrajectoryAvailable())
			return new ScaleRange(null, largeScaleLimit);
		else
			return new ScaleRange(null, smallScaleLimit);
	}

	public static ScaleRange getDefaultTrajectoryScaleLimits(MobileProject mobileProject)
	{
		// Returns the same range whatever the project, bounded by both limits.
		return new ScaleRange(largeScaleLimit, smallScaleLimit);
	}

	public static ScaleRange getDefaultPhotoScaleLimits(MobileProject mobileProject)
	{
		if (mobileProject.isObliqueMapping())
			return new ScaleRange(null, null);
		else
			return new ScaleRange(smallScaleLimit, null);
	}
}
