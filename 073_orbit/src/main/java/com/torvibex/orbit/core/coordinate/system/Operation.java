package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

/**
 * A method to transform between two coordinate reference systems.
 */
public final class Operation
{
	/**
	 * Constants used to describe the type of association.
	 */
	public static final int CONCATENATED       = 1;
	/**
	 * Only CONCATENATED is tested anywhere here. Every other type value goes through method, so
	 * method must be set for them.
	 */
	public static final int CONVERSION         = 2;
	public static final int TRANSFORMATION     = 3;

	/**
	 * Code of this operation
	 */
	private int code;

	/**
	 * Name of this operation
	 */
	private String name;

	/**
	 * Type of this operation; see constants.
	 */
	private int type;

	/**
	 * CRS code of the source data.
	 */
	private int sourceCRScode;

	/**
	 * CRS code of the target data.
	 */
	private int targetCRScode;

	/**
	 * Code of areaOfUse.
	 */
	private int areaOfUse;

	/**
	 * Operation method that is used in the transformation. Only available when type is a conversion or transformation.
	 */
	private OperationMethod method;

	/**
	 * True if the object is initialized.
	 */
	private boolean initialised;

	/**
	 * Source CRS.
	 */
	private CRS sourceCRS;

	/**
	 * Target CRS.
	 */
	private CRS targetCRS;

	/**
	 * Underlying concatenated operations that will be run in sequence.
	 */
	private Operation[] concatenatedOperations;

	/**
	 * Create a new operation.
	 *
	 * @param code
	 *		Code.
	 * @param name
	 *		Name.
	 * @param type
	 *		Type.
	 * @param sourceCRScode
	 *		Source CRS code.
	 * @param targetCRScode
	 *		Target CRS code.
	 * @param areaOfUse
	 *		areaOfUse code, defining the area in which the operation is applicable.
	 * @param method
	 *		Method that is used in the transformation.
	 */
	public Operation(int code, String name, int type, int sourceCRScode, int targetCRScode, int areaOfUse, OperationMethod method)
	{
		super();

		this.code = code;

		this.name = name;

		this.type = type;

		this.sourceCRScode = sourceCRScode;

		this.targetCRScode = targetCRScode;

		this.areaOfUse = areaOfUse;

		this.method = method;
	}

	/**
	 * Get code.
	 *
	 * @return Code.
	 */
	public final int getCode()
	{
		return code;
	}

	/**
	 * Get name.
	 *
	 * @return Name.
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Get type. See static definitions in Operation.
	 *
	 * @return Type.
	 */
	public final int getType()
	{
		return type;
	}

	/**
	 * Get source CRS code.
	 *
	 * @return Source CRS code.
	 */
	public final int getSourceCRScode()
	{
		return sourceCRScode;
	}

	/**
	 * Get target CRS code.
	 *
	 * @return Target CRS code.
	 */
	public final int getTargetCRScode()
	{
		return targetCRScode;
	}

	/**
	 * Get areaOfUse code. This identifies the area in which the operation is applicable.
	 *
	 * @return areaOfUse code.
	 */
	public final int getAreaOfUse()
	{
		return areaOfUse;
	}

	/**
	 * Get operation method that is used in the transformation. May be data specific.
	 *
	 * @return Operation method.
	 */
	public final OperationMethod getMethod()
	{
		return method;
	}

	/**
	 * Set the operation method.
	 *
	 * @param method
	 *		Method to use, not <code>null</code>.
	 */
	public final void setMethod(OperationMethod method)
	{
		this.method = method;
	}

	/**
	 * Get concatenated operations - used when this object type is a concatenated operation chain. Only used if <code>
	 * type==CONCATENATED</code>
	 *
	 * @return Concatenated operations. Will be specified if <code>type==CONCATENATED</code>.
	 */
	public final Operation[] getConcatenatedOperations()
	{
		return concatenatedOperations;
	}

	/**
	 * Set concatenated operations. Should only be used with a concatenated operation type.
	 *
	 * @param concatenatedOperations
	 *		Operations to set.
	 */
	public final void setConcatenatedOperations(Operation[] concatenatedOperations)
	{
		this.concatenatedOperations = concatenatedOperations;
	}

	/**
	 * Initialize the instance.
	 *
	 * @throws Exception just in case!
	 */
	public final void initialise() throws Exception
	{
		// These lookups run on every call, before the guard below. A CRS set through a setter is
		// kept, and a null one is looked up again.
		if (sourceCRS==null) sourceCRS = CRSFactory.getCRSByCode(sourceCRScode);
		if (targetCRS==null) targetCRS = CRSFactory.getCRSByCode(targetCRScode);

		// The flag is set before the work. If the work below throws, later calls do not repeat it.
		if (initialised) return;
		initialised = true;

		// A concatenated chain is read from the registry here, replacing any chain set through
		// setConcatenatedOperations.
		if (type==CONCATENATED)
			concatenatedOperations = Registry.readConcatenatedOperations(code);
		else
			method.initialize(this);
	}

	/**
	 * Get source CRS.
	 *
	 * @return Source CRS; not <code>null</code>.
	 * @throws Exception just in case.
	 */
	public final CRS getSourceCRS() throws Exception
	{
		// A null CRS triggers full initialisation, not just the CRS lookup.
		if (sourceCRS==null) initialise();
		return sourceCRS;
	}

	/**
	 * Set source CRS.
	 *
	 * @param sourceCRS
	 * 		CRS to set.
	 */
	public final void setSourceCRS(CRS sourceCRS)
	{
		this.sourceCRS = sourceCRS;
	}

	/**
	 * Get target CRS.
	 *
	 * @return Target CRS; not <code>null</code>.
	 * @throws Exception just in case.
	 */
	public final CRS getTargetCRS() throws Exception
	{
		if (targetCRS==null) initialise();
		return targetCRS;
	}

	/**
	 * Set target CRS.
	 *
	 * @param targetCRS
	 *		CRS to set; not <code>null</code>.
	 */
	public final void setTargetCRS(CRS targetCRS)
	{
		this.targetCRS = targetCRS;
	}

	/**
	 * Forward run, from the source to the destination, transforming a coordinate from source CRS to the target CRS.
	 *
	 * @param source
	 *		Source coordinate (source CRS).
	 * @param target
	 *		Target coordinate (target CRS).
	 *
	 * @throws Exception just in case
	 */
	public final void forward(Coordinate source, Coordinate target) throws Exception
	{
		//	make sure we are initialized
		initialise();

		//	concatenated
		if (type==CONCATENATED)
		{
			//	run each operation in turn, feeding the result into the next
			for (int i=0; i<concatenatedOperations.length; i++)
			{
				// After the first step, source and target are the same object. Each later step
				// reads the previous result from it and writes back into it.
				concatenatedOperations[i].forward(source, target);
				source = target;
			}
		}

		//	direct
		else
			method.forward(sourceCRS, source, targetCRS, target);
	}

	/**
	 * Reverse run, from the target to the source, transforming a coordinate from target CRS to the source CRS.
	 *
	 * @param source
	 *		Source coordinate (target CRS).
	 * @param target
	 *		Target coordinate (source CRS).
	 *
	 * @throws Exception just in case
	 */
	public final void reverse(Coordinate source, Coordinate target) throws Exception
	{
		//	make sure we are initialized
		initialise();

		//	concatenated
		if (type==CONCATENATED)
		{
			//	run each operation in reverse order
			for (int i=0; i<concatenatedOperations.length; i++)
			{
				// Steps run from last to first. After the first step, source refers to the same
				// object as target, so every later step works on that single object.
				concatenatedOperations[concatenatedOperations.length-1-i].reverse(source, target);
				source = target;
			}
		}

		//	direct
		else
			method.reverse(sourceCRS, source, targetCRS, target);
	}

	/**
	 * Check that a second operation is compatible with this one. Compatible operations are essentially identical, taking
	 * into consideration units, directions, etc. In other words, two different operation definitions perform the same
	 * particular method with the same parameters between the same locations.
	 *
	 * @param op2
	 * 		Operation to check.
	 * @return True if the first operation is compatible with the second.
	 */
	public final boolean isCompatible(Operation op2)
	{
		//	if the code is specified, compatible if the codes are the same
		if (op2.code!=0)
			if (op2.code == code) return true;

		//	otherwise compatible if they effectively have the same content
		if (op2.type!=type) return false;

		//	quick check for speed (avoid CRS searches) - must have the same CRS codes
		if (op2.sourceCRScode!=sourceCRScode) return false;
		// A matching non-zero code returns compatible earlier. A code of 0 or a different code
		// falls through to comparing type, CRS codes, method and chain.
		if (op2.targetCRScode!=targetCRScode) return false;

		//	if different methods, the operations are not compatible
		if (op2.method==null ? method!=null : !op2.method.isCompatible(method)) return false;

		//	check for concatenated operations compatibility
		Operation[] c1 = op2.concatenatedOperations;
		Operation[] c2 = concatenatedOperations;
		boolean result;
		// Both chains absent counts as compatible, but only one absent does not. Otherwise the
		// lengths must match and the entries are compared pairwise in order.
		if (c1==null)
			result = c2==null;
		else if (c2==null)
			result = false;
		else if (c2.length==c1.length)
		{
			result = true;
			for (int i=0; i<c2.length; i++)
				if (!c2[i].isCompatible(c1[i]))
				{
					result = false;
					break;
				}
		}
		else
			result = false;

		return result;
	}

	/**
	 * Static helper method to ensure null safety.
	 *
	 * @param a
	 * 		Operation a, can be <code>null</code>.
	 * @param b
	 * 		Operation b, can be <code>null</code>.
	 * @return True if the same.
	 */
	public static boolean isCompatibleOperation(Operation a, Operation b)
	{
		if (a == null)
		{
			// Two nulls count as compatible; a single null never does.
			if (b == null)
				return true;
			else
				return false;
		}
		else if (b == null)
			return false;
		else
			return a.isCompatible(b);
	}

	/**
	 * String representation.
	 *
	 * @return String.
	 */
	@Override
	public final String toString()
	{
		return "[Operation"	+ ":"
				+"code="			+ code									+","
				+"name='"			+ name									+"',"
				+"type="			+ type									+","
				+"sourceCRS="		+ sourceCRScode							+","
				+"targetCRS="		+ targetCRScode							+","
				+"area="			+ areaOfUse								+","
				+"method="			+ method								+"]";
	}

	/**
	 * Find an operation by name within a list of operations. The search is case insensitive.
	 *
	 * @param list
	 * 		Operation list.
	 * @param name
	 * 		Name to find.
	 *
	 * @return Entry found, or -1.
	 */
	public static int findByName(Operation[] list, String name)
	{
		//	if no list, can't find
		if (list==null) return -1;

		//	find in list
		for (int i=0; i<list.length; i++)
			if (Strings.equalsIgnoreCase(list[i].getName(), name))
				return i;
		// The first match wins. No match, or a null list, gives -1.
		return -1;
	}

	/**
	 * Parse the number between the last "(" and the last ")" of a name. If it is not there or not a number, 0 is
	 * returned.
	 *
	 * @param name
	 * 		String to parse.
	 *
	 * @return Int.
	 */
	private static int parseTrailingNumber( String name)
	{
		//	find hooks
		int s = Strings.lastIndexOf(name, "(");
		// The last "(" and the last ")" are used. "X (1) (2)" gives 2, and "X (1" gives 0.
		if (s<0) return 0;
		int t = Strings.lastIndexOf(name, ")");
		// A ")" before the last "(" means no trailing number.
		if (t<0 || t<s) return 0;

		//	work out number
		String num = Strings.substring(name,s+1,t);
		return Numbers.getInteger(num, 0);
	}

	/**
	 * Get latest operation. Operations may have a trailing (XXXX) number in their names. This method chooses the one
	 * with the largest number in this trailing set; the first entry wins on ties.
	 *
	 * @param list
	 * 		List to search.
	 * @return Operation that is most likely to be successful.
	 */
	public static Operation getLatestTransformation(Operation[] list)
	{
		//	no data
		if (list==null) return null;
		// An empty or null list gives null.
		if (list.length==0) return null;

		//	single entry
		if (list.length==1) return list[0];

		//	find highest trailing number
		int bestid = 0;
		// The comparison below is strict, so ties keep the earlier entry. Names without a number
		// score 0, so any positive number beats them. If every score is 0, the first entry is
		// returned.
		int bestValue = parseTrailingNumber(list[0].getName());
		for (int i=1; i<list.length; i++)
		{
			int v = parseTrailingNumber(list[i].getName());
			if (v>bestValue)
			{
				bestid = i;
				bestValue = v;
			}
		}

		//	debug
		if (list.length > 1)
			Message.print("Operation",	"Selected transform '" + list[bestid].getName() + "' (" + list[bestid].getCode() + ") out of " + list.length);

		//	return best
		return list[bestid];
	}
}
