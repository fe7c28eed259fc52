/*
 * Chains raster operations so that each one's result array becomes the sources of the next. Every
 * step gets the same block position, size, special samples and tracer. sameOperations compares two
 * chains by class and by reflected instance field values, recursing into nested lists and into
 * field values whose classes come from com.torvibex packages.
 */
package com.torvibex.tool.image;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.image.sample.SpecialSamples;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A sequence of raster operations, applied one after the other: the results of an operation
 * are the sources of the next one.
 */
public final class RasterOperationList implements RasterOperation {

	private ArrayList<RasterOperation> operations = new ArrayList<RasterOperation>();

	public void add(RasterOperation operation) {
		operations.add(operation);
	}

	public int size() {
		return operations.size();
	}

	public RasterOperation get(int index) {
		return operations.get(index);
	}

	@Override
	public void setParameters(DataKey parameters) throws Exception {
		// The operations are set up one by one
	}

	@Override
	public ImageSampleRaster[] process(int x, int y, int width, int height, ImageSampleRaster[] sources,
		SpecialSamples specialSamples, List<ImageSampleRaster> processingTracer) throws Exception {
		// With no operations, the caller's own sources array is returned.
		ImageSampleRaster[] rasters = sources;
		for (RasterOperation operation : operations) {
			rasters = operation.process(x, y, width, height, rasters, specialSamples, processingTracer);
		}
		return rasters;
	}

	/**
	 * Test if the other list holds the same operations: operations of the same classes with equal
	 * field values, in the same order.
	 */
	public boolean sameOperations(RasterOperationList other) {
		if (other == null || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < size(); i++) {
			if (!sameOperation(get(i), other.get(i))) {
				return false;
			}
		}
		return true;
	}

	/* Field by field comparison of two operations */
	private static boolean sameOperation(Object a, Object b) {
		if (a == b) {
			return true;
		}
		// Objects of different classes never match, even when their fields agree.
		if (a.getClass() != b.getClass()) {
			return false;
		}
		if (a instanceof RasterOperationList) {
			return ((RasterOperationList) a).sameOperations((RasterOperationList) b);
		}
		try {
			// Fields of every superclass up to Object are compared and static fields are skipped;
			// setAccessible lets private fields be read.
			for (Class<?> c = a.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					field.setAccessible(true);
					Object va = field.get(a);
					Object vb = field.get(b);
					// Object arrays are compared entry by entry so that entries can use the
					// recursive rule; primitive arrays go to deepEquals below.
					if (va instanceof Object[] && vb instanceof Object[]) {
						Object[] aa = (Object[]) va;
						Object[] ab = (Object[]) vb;
						if (aa.length != ab.length) {
							return false;
						}
						for (int i = 0; i < aa.length; i++) {
							// An entry matches if deepEquals holds, or if both entries are
							// non-null, of the same com.torvibex class and equal by this field
							// comparison.
							if (!Objects.deepEquals(aa[i], ab[i]) && !(aa[i] != null && ab[i] != null
								&& aa[i].getClass() == ab[i].getClass() && aa[i].getClass().getName().startsWith("com.torvibex.")
								&& sameOperation(aa[i], ab[i]))) {
								return false;
							}
						}
					}
					else if (!Objects.deepEquals(va, vb) && !(va != null && vb != null
						&& va.getClass() == vb.getClass() && va.getClass().getName().startsWith("com.torvibex.")
						&& sameOperation(va, vb))) {
						return false;
					}
				}
			}
			return true;
		}
		catch (Exception e) {
			// Any reflection failure counts as a difference.
			return false;
		}
	}
}
