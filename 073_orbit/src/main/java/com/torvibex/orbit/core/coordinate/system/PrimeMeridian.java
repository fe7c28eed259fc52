package com.torvibex.orbit.core.coordinate.system;

/**
 * Definition of a prime meridian, such as Greenwich.
 */
public final class PrimeMeridian
{
	/**
	 * Prime meridian definition code.
	 */
	private int code;

	/**
	 * Name
	 */
	private String name;

	/**
	 * Longitude of the prime meridian, more or less. No units attached - units are defined by unitCode.
	 */
	private double lonFromGreenwich;

	/**
	 * Unit code.
	 */
	private int unitCode;

	/**
	 * Create a new prime meridian.
	 *
	 * @param code
	 *		Code.
	 * @param name
	 *		Name.
	 * @param lonFromGreenwich
	 *		Longitude from Greenwich.
	 * @param unitCode
	 *		Unit code.
	 */
	public PrimeMeridian(int code, String name, double lonFromGreenwich, int unitCode)
	{
		super();

		this.code = code;

		this.name = name;

		this.lonFromGreenwich = lonFromGreenwich;

		this.unitCode = unitCode;
	}

	/**
	 * Get prime meridian code.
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
	 * Get longitude of the prime meridian as defined. No units attached - units are defined by unitCode.
	 *
	 * @return Longitude from Greenwich, by code.
	 */
	public final double getLonFromGreenwich()
	{
		return lonFromGreenwich;
	}

	/**
	 * Get longitude of the prime meridian, converted by its unit into radians. Use this method to calculate the
	 * meridian for transformation purposes.
	 *
	 * @return Longitude from Greenwich, in radians, rather than the declared units. No units attached.
	 */
	public final double getLonFromGreenwichRad()
	{
		// The unit is looked up on every call.
		Unit u = Registry.getUnit(unitCode);
		return u.toStandard(lonFromGreenwich);
	}

	/**
	 * Get Longitude of the prime meridian in degrees. No units attached.
	 */
	public final double getLonFromGreenwichDeg()
	{
		//	short term fast return
		if (unitCode==9102)
			return lonFromGreenwich;

		//	otherwise convert
		double longitude = getLonFromGreenwichRad();
		// Reached for any unit code other than 9102, which returns the stored value without the
		// lookup. Radians to degrees: for example, π/4 gives 45.0.
		return longitude / 3.141592653589793 * 180.0;
	}

	/**
	 * Get unit code.
	 *
	 * @return Unit code.
	 */
	public final int getUnitCode()
	{
		return unitCode;
	}

	/**
	 * Check that this PrimeMeridian is compatible with a second.
	 *
	 * @param meridian
	 * 		Second meridian to check.
	 * @return True if the two are compatible.
	 */
	public final boolean isCompatible(PrimeMeridian meridian)
	{
		// A matching code is enough, and names are never compared. Otherwise the unit code and the
		// value must match exactly, so the same longitude stored in different units is not
		// compatible.
		if (meridian.code==code) return true;
		if (meridian.unitCode!=unitCode) return false;
		if (meridian.lonFromGreenwich!=lonFromGreenwich) return false;
		return true;
	}

	/**
	 * String value.
	 *
	 * @return String.
	 */
	@Override
	public final String toString()
	{
		return 	"[PrimeMeridian:"+
					"code="+code+","+
					"name='"+name+"']";
	}
}
