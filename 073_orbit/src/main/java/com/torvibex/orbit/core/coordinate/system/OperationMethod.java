package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.Strings;

/**
 * A method to transform between two coordinate reference systems.
 */
public abstract class OperationMethod
{
	/**
	 * Code.
	 */
	private int code;

	/**
	 * Name
	 */
	private String name;

	/**
	 * Parameters listed in order.
	 */
	private ParameterValueList parameterList;

	/**
	 * Construct.
	 *
	 * @param code
	 *		Code.
	 * @param name
	 *		Name.
	 * @param parameterList
	 *		Parameter list.
	 */
	public OperationMethod(int code, String name, ParameterValueList parameterList)
	{
		super();

		this.code = code;

		this.name = name;

		// The list is stored as given. ReverseMethod passes its original's list, so both methods
		// share one list object.
		this.parameterList = parameterList;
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
	 * Get parameter list.
	 *
	 * @return Parameters.
	 */
	public final ParameterValueList getParameterList()
	{
		return parameterList;
	}

	/**
	 * Check that this OperationMethod is compatible with another.
	 *
	 * @param op2
	 * 		Operation to check.
	 *
	 * @return True if the two are equal.
	 */
	public boolean isCompatible(OperationMethod op2)
	{
		//	must be same name
		if (!Strings.equals(op2.getName(), getName())) return false;

		//	if no parameters, can't be the same
		if (op2.parameterList==null) return false;
		// A missing list on either side makes the methods incompatible, even for a method compared
		// with itself. Names must match exactly, so a ReverseMethod never matches its original.
		if (parameterList==null) return false;

		//	parameters must be compatible
		if (!op2.parameterList.isCompatible(parameterList)) return false;

		//	otherwise compatible
		return true;
	}

	/**
	 * Initialize for the given operation. No action by default.
	 *
	 * @param op
	 *		Operation that is being initialized.
	 *
	 * @throws Exception
	 */
	public void initialize(Operation op) throws Exception
	{
		//	no action by default
	}

	/**
	 * Run forward on a coordinate, from source to target.
	 *
	 * @param sourceCRS
	 *		Source CRS.
	 * @param source
	 *		Source coordinate, must be in source CRS base, not null.
	 * @param targetCRS
	 *		Target CRS.
	 * @param target
	 *		Target coordinate to update, must be in target CRS base, not null.
	 *
	 * @throws Exception just in case!
	 */
	public abstract void forward(CRS sourceCRS, Coordinate source, CRS targetCRS, Coordinate target) throws Exception;

	/**
	 * Run backward on a coordinate, from target to source (reverse acting) of the operations with the same
	 * parameters.
	 *
	 * @param sourceCRS
	 *		Source CRS.
	 * @param source
	 *		Source coordinate, must be in source CRS base, not null.
	 * @param targetCRS
	 *		Target CRS.
	 * @param target
	 *		Target coordinate to update, must be in target CRS base, not null.
	 *
	 * @throws Exception just in case!
	 */
	public abstract void reverse(CRS sourceCRS, Coordinate source, CRS targetCRS, Coordinate target) throws Exception;
}
