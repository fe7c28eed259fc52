/*
 * Implements the photo-locator map interface with no state. Each method either does nothing or
 * returns a fixed answer. Readiness, validity, editability, dataset assignment, attribute writes
 * and removals all report success, but nothing is stored. Lookups return null and restore calls
 * return false, so callers never get back map objects, attribute values or a coordinate model.
 * Listener registration is ignored, so no change or selection event is ever sent.
 */
package com.torvibex.app.ext.backdrop.photolocator;

import com.torvibex.app.ext.photolocator.dataset.I_EditHook;
import com.torvibex.app.ext.photolocator.dataset.I_MapInterface;
import com.torvibex.app.ext.photolocator.memo.TextMemo;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

import java.util.List;

public class NoMapInterface implements I_MapInterface<I_DataSet,ObjectWrapper> {
	
	@Override
	public void setMemo(TextMemo memo) {
	}
	

	@Override
	public CoordinateModel getCoordinateModel() {
		// There is no coordinate model here, so callers get null and must handle it.
		return null;
	}

	@Override
	public boolean isValid(I_DataSet dataSet) {
		return true;
	}

	@Override
	public void setEditHook(I_EditHook editHook) {
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean isEditable() {
		return true;
	}
	
	@Override
	public void addChangeListener(ChangeListener changeListener) {
	}
	
	@Override
	public void removeChangeListener(ChangeListener changeListener) {
	}
	
	@Override
	public void addSelectionListener(SelectionListener<ObjectWrapper> selectionListener) {
	}
	
	@Override
	public void removeSelectionListener(SelectionListener<ObjectWrapper> selectionListener) {
	}

	@Override
	public boolean setDataSet(I_DataSet dataSet) throws Exception {
		return true;
	}
	
	/**
	 * Every photo is reported as present, even though addPhoto keeps nothing.
	 */
	@Override
	public boolean hasPhoto(Photo photo) {
		return true;
	}

	/**
	 * Both restore variants report false, so no object is ever written into the holder.
	 */
	@Override
	public boolean restoreObject(List<Photo> photoList, ObjectHolder buffer) throws Exception {
		return false;
	}

	@Override
	public boolean restoreObject(Photo photo, ObjectHolder buffer) throws Exception {
		return false;
	}
	
	@Override
	public void restorePhoto(Photo photo) {
	}
	
	@Override
	public void restorePhotos(List<Photo> convert) {
	}
	
	/**
	 * Null comes back instead of a wrapper, so callers get no map object for an added photo.
	 */
	@Override
	public ObjectWrapper addPhoto(Photo photo) throws Exception {
		return null;
	}

	@Override
	public boolean removePhoto(Photo photo) throws Exception {
		return true;
	}
	
	/**
	 * The write is reported as done, yet getAttribute still returns null for the same attribute.
	 */
	@Override
	public boolean setAttribute(ObjectWrapper object, String attribute, String value) throws Exception {
		return true;
	}

	@Override
	public String getAttribute(ObjectWrapper object, String attribute) throws Exception {
		return null;
	}
	
	@Override
	public boolean removeObject(ObjectWrapper object) throws Exception {
		return true;
	}
	
	@Override
	public void focus(ObjectWrapper object) {
	}
	
	@Override
	public void select(ObjectWrapper object) {
	}
	
	/**
	 * Both lookups return null rather than an empty array or a matching photo.
	 */
	@Override
	public ObjectWrapper[] findPhoto(Photo photo) {
		return null;
	}
	
	@Override
	public Photo findPhoto(ObjectWrapper object,List<Photo> list) throws Exception {
		return null;
	}

}
