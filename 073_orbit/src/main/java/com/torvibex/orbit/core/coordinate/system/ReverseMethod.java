package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.Coordinate;

/**
 * An OperationMethod that functions by reversing the inputs of another method.
 *
 * In other words: a forward run on this method results in a transformation from the target to the source of the operation
 * for which this method was created. A reverse run results in a transformation from the source to the target.
 */
public final class ReverseMethod
extends OperationMethod
{
	/**
	 * Original method of this operation.
	 */
	private OperationMethod originalMethod;

	/**
	 * Reverse this method.
	 *
	 * @param op
	 *		Method to reverse.
	 */
	public ReverseMethod(OperationMethod op)
	{
		//	same code, with a reverse warning in the name
		super(op.getCode(), op.getName() + " (reverse)", op.getParameterList());
		// The code and parameter list are kept, but the name gains " (reverse)", so
		// OperationMethod.isCompatible never matches this with its original.
		originalMethod = op;
	}

	/**
	 * Get original method.
	 *
	 * @return Method.
	 */
	public final OperationMethod getOriginalMethod()
	{
		return originalMethod;
	}

	/**
	 * Initialize the original method with a reversed copy of the operation.
	 *
	 * @param op
	 *		Operation that is being initialized.
	 *
	 * @throws Exception
	 */
	@Override
	public final void initialize(Operation op) throws Exception
	{
		//	first, create a reverse operation with source and target swapped
		Operation r = new Operation(op.getCode(),op.getName() + " (reverse)", op.getType(),
				op.getTargetCRScode(), op.getSourceCRScode(), op.getAreaOfUse(), this);
		// The CRSs are read through getters, which call op.initialise() when one is still null.
		// Codes and CRSs are swapped so the original method initialises against the reversed
		// direction.
		r.setSourceCRS(op.getTargetCRS());
		r.setTargetCRS(op.getSourceCRS());

		//	initialize
		originalMethod.initialize(r);
	}

	/**
	 * Run forward on a coordinate, from source to target. This implies a reverse of the original method.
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
	@Override
	public final void forward(CRS sourceCRS, Coordinate source, CRS targetCRS, Coordinate target) throws Exception
	{
		// The arguments are swapped pairwise, so the original method treats this operation's
		// target side as its source side.
		originalMethod.reverse(targetCRS, target, sourceCRS, source);
	}

	/**
	 * Run backward on a coordinate, from target to source (reverse acting) of the operations with the same
	 * parameters. This implies a normal run of the original method.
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
	@Override
	public final void reverse(CRS sourceCRS, Coordinate source, CRS targetCRS, Coordinate target) throws Exception
	{
		// The arguments are swapped pairwise, as in forward, so a reverse run here is a normal run
		// of the original method.
		originalMethod.forward(targetCRS, target, sourceCRS, source);
	}
}
