package com.torvibex.orbitx.interactive.support.segment.remove;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.spath.SPart;

/**
 * Inteface used by RemoveSegment to replace parts of an object in a source.
 *
 */
public interface I_RemoveSegment {

	/**
	 * Replaces the given parts for the given object wrapped with a partIndex.
	 * @param parts The new parts to replace.
	 * @param partIndex The part index.
	 * @param reference The object reference to modify
	 * @throws Exception Exceptions which can occur in the process.
	 */
	public void replacePartsLocal(SPart[] parts, int partIndex, ObjectReference reference) throws Exception;

	/**
	 * Remove the part of the object.
	 * @param partIndex The part index.
	 * @param ref The object reference concerned by the removal.
	 */
	public void removePartLocal(int partIndex, ObjectReference ref);
}
