package com.torvibex.orbit.core.coordinate.system;

import java.util.ArrayList;

/**
 * Helper class for the CRS factory
 */
final class CRSLink {
	// the parent crs link
	private CRSLink parent;
	// crs.code for this link
	private int crsCode;
	// crs.codes linked from this crs
	private ArrayList<Integer> targetCodes;
	// operation codes to reach the linked crs.codes
	private ArrayList<Integer> operationCodes;
	
	/**
	 * One node in a search tree of CRS codes. It points to its parent and holds parallel lists of
	 * reachable target codes and the operation code used to reach each one.
	 */
	public CRSLink(CRSLink parent,int code) {
		this.parent = parent;
		crsCode = code;
		// create the lists
		targetCodes= new ArrayList<Integer>();
		operationCodes = new ArrayList<Integer>();
	}
	
	public final CRSLink getParent() {
		return parent;
	}
	
	public final int getCRSCode() {
		return crsCode;
	}
	
	/**
	 * Both lists grow together so index i refers to the same target in each; keep them in step.
	 */
	public final void addTarget(int targetCode,int operationCode) {
		targetCodes.add(Integer.valueOf(targetCode));
		operationCodes.add(Integer.valueOf(operationCode));
	}
	
	public final int getTargetCount() {
		return targetCodes.size();
	}
	
	public final int getTargetCRSCode(int index) {
		return targetCodes.get(index).intValue();
	}
	
	public final boolean hasTarget(int crsCode) {
		for (int i=0;i<targetCodes.size();i++) {
			int crsCode2 = targetCodes.get(i).intValue();
			if (crsCode2 == crsCode) return true;
		}
		return false;
	}
	
	/**
	 * Walks from this link up to the root, inserting each operation at the front, so the list ends
	 * ordered root to target. Example: root 1 reaches 2 by op 10 and link 2 reaches 3 by op 20;
	 * link 2 with target 3 gives [10, 20]. targetCode must be a target here, and each link a
	 * target of its parent, or the index stays -1 and get throws.
	 */
	private void collectOperationChain(ArrayList<Integer> list,int targetCode) {
		CRSLink currentLink = this;
		int currentTarget = targetCode;
		boolean hasParent = true;
		while (hasParent == true) {
			// find the target code in the list
			int index = -1;
			for (int i=0;i<currentLink.targetCodes.size();i++) {
				int code = currentLink.targetCodes.get(i).intValue();
				if (code == currentTarget) {
					index = i;
					break;
				}
			}
			// add the retrieved operation code to the list
			int oc = currentLink.operationCodes.get(index).intValue();
			list.add(0,new Integer(oc));
			// check if we have a parent
			if (currentLink.parent != null) {
                // One level up, the target is this link's own code.
                currentTarget = currentLink.crsCode;
                // get the parent
                currentLink = currentLink.parent;
			}
			else {
                hasParent = false;					
			}
		}
	}
	
	public final ArrayList<Integer> getOperationChain(int targetCode) {
		// create the list
		ArrayList<Integer> list = new ArrayList<>();
		// build the operation chain. list will contain ordered operation codes
		this.collectOperationChain(list,targetCode);
		// done
		return list;
	}
	
}
