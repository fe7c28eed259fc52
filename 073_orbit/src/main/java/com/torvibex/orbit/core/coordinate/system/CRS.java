/*
 * Describes a coordinate reference system and converts points between it, geocentric coordinates
 * and WGS84. A simple CRS holds a datum, a base CRS, a projection and candidate WGS84
 * transformations, and several getters walk the base chain to the first CRS where one is set; a
 * compound CRS pairs a horizontal and a vertical CRS. Conversions meet in geocentric space:
 * projected points are reverse-projected onto their geographic base, geographic points pass
 * through the datum ellipsoid, and any datum transformation acts on geocentric values before WGS84
 * 2D turns them back. Angles are radians inside projections and ellipsoids but degrees at the
 * public methods.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

/**
 * (un systeme de reference de coordonnees (avec son datum, ellipsoide))
 */

public final class CRS {
	
	/**
	 * (garder le z d'origine lors des transformations WGS84)
	 */
	
	public static boolean WGS84_TRANSFORM_PRESERVE_Z = true;
	
	/**
	 * (valeurs pour type)
	 */
	
	public static final int COMPOUND=1;
	public static final int ENGINEERING=2;
	public static final int GEOCENTRIC=3;
	public static final int GEOGRAPHIC_2D=4;
	public static final int GEOGRAPHIC_3D=5;
	public static final int PROJECTED=6;
	public static final int VERTICAL=7;
	
	/**
	 * (codes des CRS WGS84: geocentrique 4978, 3D 4979, 2D 4326)
	 */
	
	public static final int WGS84_GEOCENTRIC_CRS_CODE=4978;
	public static final int WGS84_2D_CRS_CODE=4326;
	public static final int WGS84_DATUM_CODE=6326;
	
	/**
	 * Text codes of the WGS84 systems, passed to CRSFactory.getCRS by the cached getters; the 3D
	 * code exists only in this text form.
	 */
	public static final String CRS_WGS84_GEOCENTRIC="4978";
	public static final String CRS_WGS84_3D="4979";
	public static final String CRS_WGS84_2D="4326";
	
	/**
	 * Caches for the three WGS84 systems, filled by their getters on first use; a null result from
	 * CRSFactory is not kept, so the lookup repeats on the next call.
	 */
	private static CRS wgs84GeoCentric=null;
	private static CRS wgs84_3D=null;
	private static CRS wgs84_2D=null;
	
	private int code;
	private String name;
	/**
	 * Area code; getDescription turns it into a name through CRSFactory.getAreaElement, or an
	 * empty name when that finds nothing.
	 */
	private int area;
	private int type;
	/**
	 * Passed with the type and axes to CoordinateSystem.create in setAxes, and compared in
	 * isCompatible, where two CRSs of the same type with different values here are incompatible
	 * unless their own codes match.
	 */
	private int coordinateSystemCode;
	/**
	 * Both stay null until setAxes runs; while coordinateSystem is null every conversion skips the
	 * step between local and standard axes.
	 */
	private Axis []axes;
	private CoordinateSystem coordinateSystem;
	private Datum datum;
	/**
	 * Parent CRS: a projected CRS converts through it, and getDatum, getTransformationsToWGS and
	 * getTransformationToWGS fall back along this chain when a value is missing here.
	 */
	private CRS baseCRS;
	private Operation projection; // (projections e.g. lambert)
	/**
	 * Every candidate transformation; toWGSi and fromWGSi index into the array that
	 * getTransformationsToWGS finds, which may belong to a base CRS.
	 */
	private Operation []transformationsToWGS;
	/**
	 * Default transformation, picked by Operation.getLatestTransformation in the constructor and
	 * replaceable through setTransformationToWGS; used when i is negative.
	 */
	private Operation transformationToWGS;
	/**
	 * Both components are set only by createCompound, after construction, and stay null for every
	 * other type.
	 */
	private CRS horizontalComponent; // (compound)
	private CRS verticalComponent; // (compound)
	
	/**
	 * (model: etats internes)
	 */
	
	private VerticalModel verticalModel;
	
	/**
	 * (CRS ajoute par l'utilisateur)
	 */
	
	private boolean addedByTheUser;
	
	/**
	 * (statistique: le dernier temps d'acces)
	 */
	
	private double accessTime;
	
	/**
	 * (la forme texte de ce CRS)
	 */
	
	private String textForm;
	
	/**
	 * (constructeur; voir createCompound pour le type compound)
	 */
	
	public CRS(int code, String name, int area, int type,
		int coordinateSystemCode,
		Datum datum, CRS baseCRS,
		Operation projection, Operation []transformationsToWGS)
	{
		this.code = code;
		this.name = name;
		this.area = area;
		this.type = type;
		this.coordinateSystemCode = coordinateSystemCode;
		
		this.axes = null;
		this.coordinateSystem = null;
		
		this.datum = datum;
		this.baseCRS = baseCRS;
		this.projection = projection;
		
		/**
		 * (les transformations, et la plus recente)
		 */
		
		this.transformationsToWGS = transformationsToWGS;
		this.transformationToWGS =
			Operation.getLatestTransformation(transformationsToWGS);
		
		this.horizontalComponent = null;
		this.verticalComponent = null;
		
		this.verticalModel = null;
		this.textForm = null;
		this.accessTime = 0.0;
		
		/**
		 * (fin de l'init du CRS: cas particuliers)
		 */
		
		if(type!=COMPOUND) {
			// Compound CRSs skip this call because their components are still null here;
			// createCompound runs it once they are attached.
			CRSSpecialCases.attachSpecialCases(this);
		}
	}
	
	public static CRS createCompound(int code, String name, int area,
		CRS horizontalComponent, CRS verticalComponent)
	{
		// Validates before building: a missing part, a vertical CRS given as horizontal, or a
		// non-vertical one given as vertical each throw IllegalArgumentException. The compound
		// gets coordinate system code 0 and no datum, base CRS, projection or transformations.
		CRS crs;
		
		/**
		 * (petit sanity de ce qu'on cree)
		 */
		
		if(horizontalComponent==null) {
			throw new IllegalArgumentException(
				"CRS : No horizontal CRS");
		}
		if(verticalComponent==null) {
			throw new IllegalArgumentException(
				"CRS : No vertical CRS");
		}
		if(horizontalComponent.isVertical()) {
			throw new IllegalArgumentException(
				"CRS : CRS is not horizontal: "+horizontalComponent);
		}
		if(!verticalComponent.isVertical()) {
			throw new IllegalArgumentException(
				"CRS : CRS is not vertical: "+verticalComponent);
		}
		
		/**
		 * (creer le compound)
		 */
		
		crs = new CRS(code,name,area,COMPOUND,0,null,null,null,null);
		crs.horizontalComponent = horizontalComponent;
		crs.verticalComponent = verticalComponent;
		
		/**
		 * (cas particuliers, une fois les composants attaches)
		 */
		
		CRSSpecialCases.attachSpecialCases(crs);
		
		return(crs);
	}
	
	/**
	 * (conversions externes (codes))
	 */
	
	public static String encodeCRS(CRS crs) {
		// Writes a compound as the codes of its two components joined by '+', e.g. components 100
		// and 200 give "100+200", and a simple CRS as its own code; decodeCRS reads either form
		// back.
		if(crs.isCompound()) {
			return
				crs.getHorizontalComponent().getCode()+
				"+"+
				crs.getVerticalComponent().getCode()
			;
		}else {
			return(""+crs.getCode());
		}
	}
	
	public static CRS decodeCRS(String text) {
		int code;
		
		if(text==null) {
			return(null);
		}
		
		// Text without '+' is a single code for CRSFactory.findCRS; otherwise the parts before and
		// after the '+' name the horizontal and vertical components, e.g. "100+200" asks
		// getCompoundCRS for "100" and "200".
		if((code=Strings.indexOf(text,"+"))<0) {
			return(CRSFactory.findCRS(text));
		}else {
			return(CRSFactory.getCompoundCRS(
				Strings.substring(text,0,code),
				Strings.substringFrom(text,code+1)));
		}
	}
	
	/**
	 * Normalizes a code by resolving it with getCRS and writing it back out with encodeCRS; a null
	 * code gives null.
	 */
	public static String encodeCRSCode(String crsCode) {
		if(crsCode==null) {
			return(null);
		}
		
		return(encodeCRS(getCRS(crsCode)));
	}
	
	/**
	 * Resolves possibly compound text with decodeCRS and returns the result's own code from
	 * getStringCode; null when the text is null or resolves to nothing.
	 */
	public static String decodeCRSCode(String crsCode) {
		CRS crs;
		
		if(crsCode==null) {
			return(null);
		}
		if((crs=decodeCRS(crsCode))==null) {
			return(null);
		}
		
		return(crs.getStringCode());
	}
	
	/**
	 * (accesseurs, tous packages)
	 */
	
	public final String getTextForm() {
		return(textForm);
	}
	
	public final void setTextForm(String textForm) {
		this.textForm = textForm;
	}
	
	public final boolean addedByTheUser() {
		return(addedByTheUser);
	}
	
	public final void setAddedByTheUser(boolean addedByTheUser) {
		this.addedByTheUser = addedByTheUser;
	}
	
	public final int getCode() {
		return(code);
	}
	
	public final String getStringCode() {
		return(""+code);
	}
	
	public final boolean hasStringCode(String stringCode) {
		return(Strings.equals(stringCode,getStringCode()));
	}
	
	/**
	 * Same form as encodeCRS for a compound with a vertical part; hasVerticalComponent is checked
	 * first, so a non-compound CRS never reaches the component getters that throw.
	 */
	public final String getExternalStringCode() {
		if(hasVerticalComponent()) {
			return(
				getHorizontalComponent().getStringCode()+
				"+"+getVerticalComponent().getStringCode()
			);
		}else {
			return(getStringCode());
		}
	}
	
	/**
	 * A code that findCRS cannot resolve is returned unchanged rather than as null.
	 */
	public static String makeExternalStringCode(String stringCode) {
		CRS crs;
		
		if(stringCode==null) {
			return(null);
		}else
		if((crs=findCRS(stringCode))==null) {
			return(stringCode);
		}else {
			return(crs.getExternalStringCode());
		}
	}
	
	public final String getName() {
		return(name);
	}
	
	public final int getArea() {
		return(area);
	}
	
	public final int getType() {
		return(type);
	}
	
	public final String getTypeLabel() {
		return(labelCRSType(type));
	}
	
	public final boolean isGeoCentric() {
		if(type==GEOCENTRIC) {
			return(true);
		}else {
			return(false);
		}
	}
	
	public final boolean isGeoGraphic() {
		if(type==GEOGRAPHIC_2D || type==GEOGRAPHIC_3D) {
			return(true);
		}else {
			return(false);
		}
	}
	
	public final boolean isGeoGraphic2D() {
		if(type==GEOGRAPHIC_2D) {
			return(true);
		}else {
			return(false);
		}
	}
	
	public final boolean isGeoGraphic3D() {
		if(type==GEOGRAPHIC_3D) {
			return(true);
		}else {
			return(false);
		}
	}
	
	public final boolean isProjectedType() {
		if(type==PROJECTED) {
			return(true);
		}else {
			return(false);
		}
	}
	
	/**
	 * Unlike isProjectedType, descends through compound horizontal components first, so a compound
	 * whose horizontal part is projected counts as projected.
	 */
	public final boolean isProjected() {
		CRS crs;
		
		crs = this;
		while(crs.type==COMPOUND) {
			crs = crs.horizontalComponent;
		}
		if(crs.type==PROJECTED) {
			return(true);
		}else {
			return(false);
		}
	}
	
	public final boolean isVertical() {
		if(type==VERTICAL) {
			return(true);
		}else {
			return(false);
		}
	}
	
	public final boolean isCompound() {
		if(type==COMPOUND) {
			return(true);
		}else {
			return(false);
		}
	}
	
	public final int getCoordinateSystemCode() {
		return(coordinateSystemCode);
	}
	
	public final CoordinateSystem getCoordinateSystem() {
		return(coordinateSystem);
	}
	
	/**
	 * Returns the datum of this CRS or, when it has none, of the nearest base CRS that has one;
	 * null when the whole chain lacks a datum.
	 */
	public final Datum getDatum() {
		CRS crs;
		
		crs = this;
		while(crs.datum==null) {
			if(crs.baseCRS==null) {
				return(null); // (no datum)
			}
			crs = crs.baseCRS;
		}
		
		return(crs.datum);
	}
	
	/**
	 * Reports 0 when getDatum finds no datum in the chain.
	 */
	public final int getDatumCode() {
		Datum datum;
		
		if((datum=getDatum())==null) {
			return(0);
		}
		
		return(datum.getCode());
	}
	
	public final void setDatum(Datum datum) {
		this.datum = datum;
	}
	
	/**
	 * Needs a datum somewhere in the base chain, since the result of getDatum is used directly.
	 */
	public final Ellipsoid getEllipsoid() {
		return(getDatum().getEllipsoid());
	}
	
	public final CRS getBaseCRS() {
		return(baseCRS);
	}
	
	public final void setBaseCRS(CRS baseCRS) {
		this.baseCRS = baseCRS;
	}
	
	public final Axis[] getAxes() {
		return(axes);
	}
	
	public final int getAxesCount() {
		if(axes==null) {
			return(0);
		}else {
			return(axes.length);
		}
	}
	
	/**
	 * Rebuilds coordinateSystem on each call from the type, coordinateSystemCode and the new axes,
	 * so the two fields stay in step.
	 */
	public final void setAxes(Axis []axes) {
		this.axes = axes;
		this.coordinateSystem = CoordinateSystem.create(
			type,coordinateSystemCode,this.axes);
	}
	
	/**
	 * Descends through compound horizontal components and reads the unit code of the first axis;
	 * with no axes, or an empty array, it falls back to 9001.
	 */
	public final int getFirstAxisUnitCode() {
		CRS crs;
		
		crs = this;
		while(crs.type==COMPOUND) {
			crs = crs.horizontalComponent;
		}
		if(crs.axes==null) {
			return(9001);
		}else if(crs.axes.length==0) {
			return(9001);
		}else {
			return(crs.axes[0].getUnitCode());
		}
	}
	
	public final Operation getProjection() {
		return(projection);
	}
	
	public final void setProjection(Operation projection) {
		this.projection = projection;
	}
	
	public final OperationMethod getProjectionMethod() {
		if(projection==null) {
			return(null);
		}else {
			return(projection.getMethod());
		}
	}
	
	/**
	 * Throws for any non-compound type, so callers such as encodeCRS check isCompound first.
	 */
	public final CRS getHorizontalComponent() {
		if(type!=COMPOUND) {
			throw new RuntimeException(
				"CRS : CRS "+code+" is not compound");
		}
		return(horizontalComponent);
	}
	
	/**
	 * Returns false for a non-compound CRS instead of throwing as getVerticalComponent does.
	 */
	public final boolean hasVerticalComponent() {
		if(type!=COMPOUND) {
			return(false);
		}
		if(verticalComponent!=null) {
			return(true);
		}else {
			return(false);
		}
	}
	
	public final CRS getVerticalComponent() {
		if(type!=COMPOUND) {
			throw new RuntimeException(
				"CRS : CRS "+code+" is not compound");
		}
		return(verticalComponent);
	}
	
	public final VerticalModel getVerticalModel() {
		return(verticalModel);
	}
	
	public final void setVerticalModel(VerticalModel verticalModel) {
		this.verticalModel = verticalModel;
	}
	
	/**
	 * Flattens this CRS into codes: an unknown area gives an empty name, a missing base CRS or
	 * component gives 0, and the datum code comes from getDatum, so it may belong to a base CRS.
	 */
	public final CRSDescription getDescription() {
		CRSElement areaElement;
		String areaName;
		int baseCRSCode;
		int horizontalComponentCode;
		int verticalComponentCode;
		
		if((areaElement=CRSFactory.getAreaElement(area))==null) {
			areaName = "";
		}else {
			areaName = areaElement.getName();
		}
		
		if(baseCRS==null) {
			baseCRSCode = 0;
		}else {
			baseCRSCode = baseCRS.getCode();
		}
		
		if(horizontalComponent==null) {
			horizontalComponentCode = 0;
		}else {
			horizontalComponentCode = horizontalComponent.getCode();
		}
		if(verticalComponent==null) {
			verticalComponentCode = 0;
		}else {
			verticalComponentCode = verticalComponent.getCode();
		}
		
		return(new CRSDescription(
			code,name,area,areaName,
			type,
			baseCRSCode,
			horizontalComponentCode,
			verticalComponentCode,
			getDatumCode()));
	}
	
	/**
	 * (transformations)
	 * (acces soit la plus recente, soit toutes)
	 */
	
	public final Operation []peekTransformationsToWGS() {
		// Returns only this CRS's own array, without the base-chain fallback of
		// getTransformationsToWGS.
		return(transformationsToWGS);
	}
	
	/**
	 * Walks the base chain past CRSs whose array is null or empty and returns the first non-empty
	 * one, or a new empty array when none has any; an index given to toWGSi or fromWGSi refers to
	 * this array.
	 */
	public final Operation []getTransformationsToWGS() {
		CRS crs;
		
		crs = this;
		while(
			crs.transformationsToWGS==null
			||
			crs.transformationsToWGS.length<=0
		) {
			if(crs.baseCRS==null) {
				return(new Operation []{});
			}
			crs = crs.baseCRS;
		}
		
		return(crs.transformationsToWGS);
	}
	
	/**
	 * Same base-chain walk for the single default transformation; null when no CRS in the chain
	 * has one.
	 */
	public final Operation getTransformationToWGS() {
		CRS crs;
		
		crs = this;
		while(crs.transformationToWGS==null) {
			if(crs.baseCRS==null) {
				return(null); // (no transformation)
			}
			crs = crs.baseCRS;
		}
		
		return(crs.transformationToWGS);
	}
	
	public final void setTransformationToWGS(
		Operation transformationToWGS)
	{
		this.transformationToWGS = transformationToWGS;
	}
	
	/**
	 * (methodes coordinates-x-y) (conversions vers le GeoCentric
	 * attention: il faut suivre la chaine des CRS pour decoder la
	 * totalite, projection/geographic/geocentric)
	 */
	
	public final Coord3dDouble toGeoCentric(Coordinate coordinate)
		throws Exception
	{
		// Input is in this CRS's own units and axis order, degrees when geographic; output is
		// geocentric on this CRS's own datum, with no datum transformation applied.
		CRS crs;
		
		/**
		 * (passage par geographic, en suivant les base CRS)
		 */
		
		crs = this;
		// Only a projected CRS enters, and its base must be geographic or it throws, so after one
		// pass crs is geographic and the loop ends. That pass reverse-projects in radians and
		// converts to degrees, e.g. a reversed X of pi/2 becomes 90, so the geographic branch
		// below can turn degrees back into radians for the ellipsoid.
		while(crs.type==PROJECTED) {
			Coordinate local;
			Coord3dDouble geographic;
			
			if(!crs.baseCRS.isGeoGraphic()) {
				throw new RuntimeException(
					"CRS : Projected CRS '"+crs.code+"' "+
					"needs a geographic base CRS '"+
					crs.baseCRS.getCode()+"', "+
					"not '"+crs.baseCRS.getTypeLabel()+"'");
			}
			
			/**
			 * (copie en axes standard, point original preserve)
			 */
			
			local = coordinate.copy();
			if(crs.coordinateSystem!=null) {
				crs.coordinateSystem.localToStandard(
					local,local);
			}
			
			/**
			 * (projection reverse vers le geographic et preparer)
			 * (etape suivante)
			 */
			
			geographic = new Coord3dDouble(0.0,0.0,0.0);
			crs.projection.reverse(geographic,local);
			geographic.setX(180.0/Math.PI*geographic.getX());
			geographic.setY(180.0/Math.PI*geographic.getY());
			coordinate = geographic;
			
			/**
			 * (suivant)
			 */
			
			crs = crs.baseCRS;
		}
		
		/**
		 * (finir avec le geocentric eventuel)
		 */
		
		if(crs.type==GEOCENTRIC) {
			// A geocentric CRS needs no conversion; the point is only rewrapped as a
			// Coord3dDouble.
			return(Coord3dDouble.fromCoordinate(coordinate));
		}else
		if(
			crs.type==GEOGRAPHIC_2D
			||
			crs.type==GEOGRAPHIC_3D
		) {
			Coord3dDouble geographic;
			
			geographic = Coord3dDouble.fromCoordinate(coordinate);
			{
				geographic.setX(Math.PI/180.0*geographic.getX());
				geographic.setY(Math.PI/180.0*geographic.getY());
			}
			{
				Coord3dDouble geocentric;
				
				geocentric =
					new Coord3dDouble(0.0,0.0,0.0);
				// Reads the datum field of the geographic CRS itself, not getDatum, so that CRS
				// must carry its own datum.
				crs.datum.getEllipsoid().toGeoCentric(
					geographic,geocentric);
				return(geocentric);
			}
		}else {
			// Vertical, engineering and compound CRSs have no geocentric conversion and end here.
			throw new RuntimeException(
				"CRS : No geocentric transform for "+crs);
		}
	}
	
	/**
	 * Inverse of toGeoCentric: a projected CRS recurses into its geographic base to get degrees,
	 * turns them into radians, e.g. 45 becomes about 0.7854, projects forward and maps to local
	 * axes; a geographic CRS converts through its own datum ellipsoid and returns degrees.
	 */
	public final Coord3dDouble fromGeoCentric(Coord3dDouble geocentric)
		throws Exception
	{
		if(type==PROJECTED) {
			Coord3dDouble geographic;
			Coord3dDouble projected;
			
			/**
			 * (on doit etre sur de base CRS cette fois)
			 */
			
			if(!baseCRS.isGeoGraphic()) {
				throw new RuntimeException(
					"CRS : Projected CRS '"+code+"' "+
					"needs a geographic base CRS '"+
					baseCRS.getCode()+"', "+
					"not '"+baseCRS.getTypeLabel()+"'");
			}
			
			/**
			 * (conversions vers le geographic)
			 */
			
			geographic = baseCRS.fromGeoCentric(geocentric);
			geographic.setX(Math.PI/180.0*geographic.getX());
			geographic.setY(Math.PI/180.0*geographic.getY());
			
			/**
			 * (on peut maintenant projeter)
			 */
			
			projected = new Coord3dDouble(0.0,0.0,0.0);
			projection.forward(geographic,projected);
			if(coordinateSystem!=null) {
				coordinateSystem.standardToLocal(
					projected,projected);
			}
			return(projected);
			
		}else
		if(type==GEOCENTRIC) {
			return(Coord3dDouble.fromCoordinate(geocentric));
		}else
		if(type==GEOGRAPHIC_2D || type==GEOGRAPHIC_3D) {
			{
				Coord3dDouble geographic;
				
				geographic =
					new Coord3dDouble(0.0,0.0,0.0);
				datum.getEllipsoid().toGeoGraphic(
					geocentric,geographic);
				geographic.setX(180.0/Math.PI*geographic.getX());
				geographic.setY(180.0/Math.PI*geographic.getY());
				return(geographic);
			}
		}else {
			throw new RuntimeException(
				"CRS : No geocentric transform for "+this);
		}
	}
	
	/**
	 * (methodes coordinates-x-y) (conversions projected)
	 */
	
	public final boolean isProjectionOf(CRS baseCRS) {
		// True only for a projected CRS with a projection and a base CRS, when the argument is
		// geographic 2D or 3D and compatible with that base.
		if(type!=PROJECTED) {
			return(false);
		}else
		if(projection==null) {
			return(false);
		}else
		if(this.baseCRS==null) {
			return(false);
		}else
		if(!
			(baseCRS.type==GEOGRAPHIC_2D ||
			baseCRS.type==GEOGRAPHIC_3D))
		{
			return(false);
		}else {
			return(this.baseCRS.isCompatible(baseCRS));
		}
	}
	
	/**
	 * Takes degrees and returns projected coordinates in local axis order; a null projected gets a
	 * new Coord3dDouble, and passing the geographic point as projected also works because each
	 * axis is read before it is written. Z goes into the projection unchanged.
	 */
	public final Coordinate toProjected(
		Coordinate geographic,
		Coordinate projected) throws Exception
	{
		if(projected==null) {
			projected = new Coord3dDouble(0.0,0.0,0.0);
		}
		
		/**
		 * (pre-processing: degres=>radianes, pour projections)
		 */
		
		projected.setX(Math.PI/180.0*geographic.getX());
		projected.setY(Math.PI/180.0*geographic.getY());
		projected.setZ(geographic.getZ());
		
		/**
		 * (projections)
		 */
		
		projection.forward(projected,projected);
		
		/**
		 * (post-processing: conversions vers les axes locaux)
		 */
		
		if(coordinateSystem!=null) {
			coordinateSystem.standardToLocal(projected,projected);
		}
		
		return(projected);
	}
	
	/**
	 * Reverse of toProjected: the local-to-standard step works on projected.copy() rather than on
	 * the caller's point, and the result is in degrees; a null geographic gets a new
	 * Coord3dDouble.
	 */
	public final Coordinate fromProjected(
		Coordinate projected,
		Coordinate geographic) throws Exception
	{
		if(geographic==null) {
			geographic = new Coord3dDouble(0.0,0.0,0.0);
		}
		
		/**
		 * (pre-processing: conversions vers les axes standard)
		 */
		
		projected = projected.copy();
		if(coordinateSystem!=null) {
			coordinateSystem.localToStandard(projected,projected);
		}
		
		/**
		 * (projections-reverses)
		 */
		
		projection.reverse(geographic,projected);
		
		/**
		 * (post-processing: radianes => degres)
		 */
		
		geographic.setX((180.0/Math.PI)*geographic.getX());
		geographic.setY((180.0/Math.PI)*geographic.getY());
		
		return(geographic);
	}
	
	/**
	 * (methodes coordinates-x-y)
	 * (conversions WGS84: 4978/4979/4326)
	 */
	
	public static CRS getWGS84_GeoCentric() {
		if(wgs84GeoCentric==null) {
			wgs84GeoCentric = CRSFactory.getCRS(CRS_WGS84_GEOCENTRIC);
		}
		return(wgs84GeoCentric);
	}
	
	public static CRS getWGS84_3D() {
		if(wgs84_3D==null) {
			wgs84_3D = CRSFactory.getCRS(CRS_WGS84_3D);
		}
		return(wgs84_3D);
	}
	
	public static CRS getWGS84_2D() {
		if(wgs84_2D==null) {
			wgs84_2D = CRSFactory.getCRS(CRS_WGS84_2D);
		}
		return(wgs84_2D);
	}
	
	/**
	 * True when the datum found through the base chain carries the WGS84 datum code or a default
	 * transformation exists anywhere in that chain; a datum must exist in the chain.
	 */
	public final boolean isWGSCompatible() {
		Operation transformation;
		
		if(this.getDatum().getCode()==WGS84_DATUM_CODE) {
			return(true);
		}
		
		if((transformation=this.getTransformationToWGS())==null) {
			return(false);
		}
		
		return(true);
	}
	
	/**
	 * Returns WGS84 longitude and latitude in degrees with a Z, using transformation i of
	 * getTransformationsToWGS, or the default one when i is negative. A CRS already on the WGS84
	 * datum is only converted locally: geocentric through its ellipsoid, projected through its
	 * reversed projection, anything else copied.
	 */
	public final Coord3dDouble toWGSi(
		Coordinate coordinate, int i) throws Exception
	{
		Operation transformation;
		Coord3dDouble geocentric;
		Coord3dDouble wgs84;
		
		/**
		 * (easy: cas deja en wgs84)
		 */
		
		if(this.getDatum().getCode()==WGS84_DATUM_CODE) {
			if(type==GEOCENTRIC) {
				Coord3dDouble geographic =
					new Coord3dDouble(0.0,0.0,0.0);
				datum.getEllipsoid().toGeoGraphic(
					coordinate,geographic);
				geographic.setX(180.0/Math.PI*geographic.getX());
				geographic.setY(180.0/Math.PI*geographic.getY());
				return(geographic);
			}else
			if(projection!=null) {
				Coordinate projected;
				Coord3dDouble geographic;
				
				projected = coordinate.copy();
				if(coordinateSystem!=null) {
					coordinateSystem.localToStandard(
						projected,projected);
				}
				
				geographic =
					new Coord3dDouble(0.0,0.0,0.0);
				projection.reverse(geographic,projected);
				geographic.setX(
					(180.0/Math.PI)
					*geographic.getX());
				geographic.setY(
					(180.0/Math.PI)
					*geographic.getY());
				return(geographic);
			}else {
				/**
				 * (recopie, e.g. longlat 4326)
				 */
				
				return(new Coord3dDouble(
					coordinate.getX(),coordinate.getY(),
					coordinate.getZ()));
			}
		}
		
		/**
		 * (les transformations)
		 */
		
		if(i<0) {
			transformation = getTransformationToWGS();
		}else {
			transformation = getTransformationsToWGS()[i];
		}
		
		/**
		 * (ellipsoides)
		 */
		
		if(
			transformation!=null
			&&
			transformation.getSourceCRS().isProjected()
		) {
			// When the transformation's source CRS is projected, the raw input coordinates go to
			// it as they are, with no geocentric conversion, and its output is then read as WGS84
			// geocentric.
			geocentric =
				new Coord3dDouble(
					coordinate.getX(),
					coordinate.getY(),
					coordinate.getZ()
				);
		}else {
			geocentric =
				this.toGeoCentric(
					new Coord3dDouble(
						coordinate.getX(),
						coordinate.getY(),
						coordinate.getZ()
					)
				);
		}
		
		/**
		 * (transformation vers WGS84)
		 */
		
		if(transformation!=null) {
			// With no transformation the geocentric point passes to WGS84 unchanged, so only the
			// ellipsoid changes.
			transformation.forward(geocentric,geocentric);
		}
		
		/**
		 * (convert vers WGS ellipsoide)
		 */
		
		wgs84 = getWGS84_2D().fromGeoCentric(geocentric);
		// The input Z replaces the computed one, e.g. an input height of 120 stays 120 instead of
		// the height recomputed on the WGS84 ellipsoid; skipped when the transformation source is
		// projected.
		if(
			(
				transformation==null
				||
				!transformation.getSourceCRS().isProjected()
			)
			&&
			WGS84_TRANSFORM_PRESERVE_Z
		) {
			/**
			 * (gardons z quand change geocentrique)
			 * (pour ne pas deformer, la position du point entrant)
			 */
			
			wgs84.setZ(coordinate.getZ());
		}
		
		/**
		 * (fini)
		 */
		
		return(wgs84);
	}
	
	/**
	 * Uses the default transformation by passing i as -1.
	 */
	public final Coord3dDouble toWGS(Coordinate coordinate)
		throws Exception
	{
		return(toWGSi(coordinate,-1));
	}
	
	/**
	 * Takes WGS84 longitude and latitude in degrees and returns coordinates of this CRS. WGS84 2D
	 * turns the input into geocentric values, the chosen transformation runs in reverse on them,
	 * and this CRS's fromGeoCentric finishes; i selects the transformation as in toWGSi.
	 */
	public final Coord3dDouble fromWGSi(
		Coordinate coordinate, int i) throws Exception
	{
		Operation transformation;
		
		/**
		 * (easy: cas deja en wgs84)
		 */
		
		if(this.getDatum().getCode()==WGS84_DATUM_CODE) {
			// Mirror of the WGS84-datum shortcut in toWGSi: degrees become radians before the
			// ellipsoid or the forward projection.
			if(type==GEOCENTRIC) {
				Coord3dDouble geographic =
					new Coord3dDouble(
						(Math.PI/180.0)*coordinate.getX(),
						(Math.PI/180.0)*coordinate.getY(),
						coordinate.getZ()
					);
				Coord3dDouble geocentric =
					new Coord3dDouble(0.0,0.0,0.0);
				datum.getEllipsoid().toGeoCentric(
					geographic,geocentric);
				return(geocentric);
			}else
			if(projection!=null) {
				Coord3dDouble geographic =
					new Coord3dDouble(
						(Math.PI/180.0)*coordinate.getX(),
						(Math.PI/180.0)*coordinate.getY(),
						coordinate.getZ()
					);
				Coord3dDouble projected =
					new Coord3dDouble(0.0,0.0,0.0);
				projection.forward(geographic,projected);
				if(coordinateSystem!=null) {
					coordinateSystem.standardToLocal(
						projected,projected);
				}
				return(projected);
			}else {
				/**
				 * (recopie, e.g. longlat 4326)
				 */
				
				return(new Coord3dDouble(
					coordinate.getX(),coordinate.getY(),
					coordinate.getZ()));
			}
		}
		
		/**
		 * (les transformations)
		 */
		
		if(i<0) {
			transformation = getTransformationToWGS();
		}else {
			transformation = getTransformationsToWGS()[i];
		}
		
		/**
		 * (vers geocentrique depuis WGS84 2D)
		 */
		
		Coord3dDouble wgs84 =
			getWGS84_2D().toGeoCentric(coordinate);
		
		/**
		 * (ellipsoides)
		 */
		
		if(transformation!=null) {
			transformation.reverse(wgs84,wgs84);
		}
		if(
			transformation!=null
			&&
			transformation.getSourceCRS().isProjected()
		) {
			/**
			 * (source projetee: le resultat est deja dans ce CRS)
			 */
			
			return(wgs84);
		}
		
		/**
		 * (convert vers CRS courant)
		 */
		
		Coord3dDouble geocentric =
			this.fromGeoCentric(wgs84);
		// Restores the input Z, e.g. a WGS84 height of 120 gives 120 here, unlike the
		// projected-source return above, which keeps the transformed value.
		if(WGS84_TRANSFORM_PRESERVE_Z) {
			geocentric.setZ(coordinate.getZ());
		}
		
		return(geocentric);
	}
	
	public final Coord3dDouble fromWGS(Coordinate coordinate)
		throws Exception
	{
		return(fromWGSi(coordinate,-1));
	}
	
	/**
	 * (comparaisons semantics)
	 */
	
	public final boolean isCompatible(CRS crs2) {
		// Equal codes are always compatible and different types never are. For the same type the
		// coordinate system codes must match, then geocentric and geographic compare datums and
		// default transformations, projected compares projections and recursively base CRSs,
		// vertical compares datums, and compound compares both components through areCompatible;
		// compounds from createCompound both carry code 0 there.
		if(crs2.code==this.code) {
			return(true);
		}else
		if(crs2.type==this.type) {
			if(crs2.coordinateSystemCode!=
			this.coordinateSystemCode) {
				return(false);
			}
			if(this.isGeoCentric() || this.isGeoGraphic()) {
				if(!
				Datum.areCompatible(
				crs2.getDatum(),this.getDatum()))
				{
					return(false);
				}
				if(!
				Operation.isCompatibleOperation(
				crs2.getTransformationToWGS(),
				this.getTransformationToWGS()))
				{
					return(false);
				}
				return(true);
			}else
			if(this.isProjectedType()) {
				if(!
				Operation.isCompatibleOperation(
				crs2.projection,this.projection))
				{
					return(false);
				}
				if(crs2.baseCRS==null ||
				this.baseCRS==null) {
					return(false);
				}
				return(crs2.baseCRS.isCompatible(this.baseCRS));
			}else
			if(this.isVertical()) {
				if(!
				Datum.areCompatible(
				crs2.getDatum(),this.getDatum()))
				{
					return(false);
				}
				return(true);
			}else
			if(this.isCompound()) {
				if(!areCompatible(
					crs2.horizontalComponent,
					this.horizontalComponent))
				{
					return(false);
				}
				if(!areCompatible(
					crs2.verticalComponent,
					this.verticalComponent))
				{
					return(false);
				}
				return(true);
			}
			// Reached only by the engineering type or an unknown type value once codes differ, so
			// such a CRS is compatible only with one of the same code.
			Message.printWarning("CRS","Unknown CRS type for compare "+
				this);
			return(false); /* (should not happen) */
		}else {
			return(false);
		}
	}
	
	/**
	 * Two nulls are compatible, a null and a non-null are not, and otherwise isCompatible decides.
	 */
	public static boolean areCompatible(CRS crs1, CRS crs2) {
		if(crs1==null) {
			if(crs2==null) {
				return(true);
			}else {
				return(false);
			}
		}else {
			if(crs2==null) {
				return(false);
			}else {
				return(crs1.isCompatible(crs2));
			}
		}
	}
	
	/**
	 * (statistique interne: temps d'acces)
	 */
	
	public final double getAccessTime() {
		return(accessTime);
	}
	
	public final void setAccessTime(double accessTime) {
		this.accessTime = accessTime;
	}
	
	/**
	 * (affichage)
	 */
	
	public final String toString() {
		// The base CRS is printed through its own toString, so a whole base chain appears;
		// wgs-transform reports only this CRS's own default transformation, not one inherited from
		// a base.
		return("[CRS:code="+code+",name='"+name+"',"+
			"area="+area+",type='"+labelCRSType(type)+"',"+
			"datum="+datum+",baseCRS="+baseCRS+","+
			"wgs-transform="+(transformationToWGS!=null)+"]");
	}
	
	/**
	 * (parseurs de texts)
	 */
	
	public static int parseCRSType(String type) {
		// Matches the labels written by labelCRSType, ignoring case, e.g. "Geographic 2D" gives
		// GEOGRAPHIC_2D; the space is required and any other text throws.
		if(Strings.equalsIgnoreCase(type,"compound")) {
			return(COMPOUND);
		}else
		if(Strings.equalsIgnoreCase(type,"engineering")) {
			return(ENGINEERING);
		}else
		if(Strings.equalsIgnoreCase(type,"geocentric")) {
			return(GEOCENTRIC);
		}else
		if(Strings.equalsIgnoreCase(type,"geographic 2D")) {
			return(GEOGRAPHIC_2D);
		}else
		if(Strings.equalsIgnoreCase(type,"geographic 3D")) {
			return(GEOGRAPHIC_3D);
		}else
		if(Strings.equalsIgnoreCase(type,"projected")) {
			return(PROJECTED);
		}else
		if(Strings.equalsIgnoreCase(type,"vertical")) {
			return(VERTICAL);
		}else {
			throw new RuntimeException(
				"CRS : CRS kind '"+type+"' not found");
		}
	}
	
	/**
	 * Inverse of parseCRSType; a type outside the seven constants throws, which also makes
	 * toString throw for such a CRS.
	 */
	public static String labelCRSType(int type) {
		if(type==COMPOUND) {
			return("compound");
		}else
		if(type==ENGINEERING) {
			return("engineering");
		}else
		if(type==GEOCENTRIC) {
			return("geocentric");
		}else
		if(type==GEOGRAPHIC_2D) {
			return("geographic 2D");
		}else
		if(type==GEOGRAPHIC_3D) {
			return("geographic 3D");
		}else
		if(type==PROJECTED) {
			return("projected");
		}else
		if(type==VERTICAL) {
			return("vertical");
		}else {
			throw new RuntimeException(
				"CRS : CRS type '"+type+"' not found");
		}
	}
	
	/**
	 * (interfaces rapides)
	 */
	
	public static CRS findCRS(String crsUnknown) {
		return(CRSFactory.findCRS(crsUnknown));
	}
	
	public static CRS getCRS(String crsUnknown) {
		return(CRSFactory.getCRS(crsUnknown));
	}
	
	/**
	 * (averer qu'un CRS est metrique)
	 */
	
	public static boolean isMetricCRS(String crs) {
		// Geographic is not metric, geocentric is, and vertical or engineering is not. A projected
		// CRS is metric unless a present axis unit fails the check below. A compound has no
		// coordinate system of its own, so a projected horizontal part makes it metric without any
		// unit check. No CRS (a map without one) or an unknown one is not metric.
		CRS system;
		
		system = getCRS(crs);
		if(system == null || system.isGeoGraphic()) {
			return(false);
		}else
		if(system.isGeoCentric()) {
			return(true);
		}else
		if(!system.isProjected()) {
			return(false);
		}else {
			CoordinateSystem coordinateSystem;
			Unit unit;
			
			if((coordinateSystem=system.getCoordinateSystem())!=
			null) {
				// A unit is accepted only when toStandard(1.0) is exactly 1.0, e.g. a result of
				// 0.5 makes the CRS non-metric; a missing unit is not checked.
				if((unit=coordinateSystem.getXUnit())!=null) {
					if(unit.toStandard(1.0)!=1.0) {
						return(false);
					}
				}
				if((unit=coordinateSystem.getYUnit())!=null) {
					if(unit.toStandard(1.0)!=1.0) {
						return(false);
					}
				}
				if((unit=coordinateSystem.getZUnit())!=null) {
					if(unit.toStandard(1.0)!=1.0) {
						return(false);
					}
				}
			}
			
			return(true);
		}
	}
	
	/**
	 * Throws a RuntimeException naming the given text whenever isMetricCRS returns false.
	 */
	public static void assertMetricCRS(String crs) {
		if(!isMetricCRS(crs)) {
			throw new RuntimeException("CRS : CRS '"+crs+"' "+
				"is not a metric CRS");
		}
	}
}
