/*
 * Converts coordinates between coordinate reference systems by first classifying the pair into a
 * numbered path and then running the conversion for that path. transform and transformCRS resolve
 * the CRSs, then call getTransformPath followed by transformWithPath. Path 9 splits compound
 * systems into horizontal and vertical parts: it converts the horizontal part by calling
 * transformCRS again and converts heights with transformVertical through each VerticalModel.
 * canTransform predicts whether a pair can be converted, using datum and WGS compatibility tests
 * on looked-up CRSs without converting anything. Results are written into a caller-supplied target
 * coordinate, which the conversions also reuse as an intermediate value.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

/** Transform a coordinate to an other coordinate system using transformation paths.
 */
public final class Transform{
    /** Return true if the transformation between two source is possible.
     * @param sourceCRS source crs as a code or a name
     * @param targetCRS target crs as a code or a name
     * @return true if the transformation between two source is possible
     */
    public static boolean canTransform(final String sourceCRS,final String targetCRS){
    	// left and right are replaced by horizontal component codes when a side has a vertical
    	// component, and the loop then starts over with them.
    	String left=sourceCRS;
    	String right=targetCRS;

        while(true){
        	final CRS left2D;
        	final CRS right2D;
        	final CRS left3D;
        	final CRS right3D;
            // A null or empty key on either side means the pair cannot be transformed.
            if(left==null||Strings.getLength(left)==0){
                return false;
            }
            if(right==null||Strings.getLength(right)==0){
                return false;
            }
            // Keys equal ignoring case succeed before any lookup, so identical keys return true
            // even if the factory could not resolve them.
            if(Strings.equalsIgnoreCase(right,left)){
                return true;
            }
        	left3D=CRSFactory.getCRS(left);
        	right3D=CRSFactory.getCRS(right);
        	if(left3D==null){
        		return false;
        	}
        	if(right3D==null){
        		return false;
        	}
        	if(left3D.hasVerticalComponent()==false&&right3D.hasVerticalComponent()==false){
	        	left2D=left3D;
	        	right2D=right3D;
            }else{
            	if(left3D.hasVerticalComponent()!=false){
            		left2D=left3D.getHorizontalComponent();
            	}else{
            		left2D=left3D;
            	}
            	if(right3D.hasVerticalComponent()!=false){
            		right2D=right3D.getHorizontalComponent();
            	}else{
            		right2D=right3D;
            	}
            	left=""+left2D.getCode();
            	right=""+right2D.getCode();
            	continue;            	
            }
	        // Compatible datums are enough, matching the direct paths 2 to 4 or the WGS paths in
	        // getTransformPath.
	        if(left2D.getDatum().isCompatible(right2D.getDatum())){
	            return true;
	        }
	        // When neither side has code 4326, both sides must be WGS compatible, as path 8
	        // converts through WGS.
	        if(left2D.getCode()!=4326&&right2D.getCode()!=4326){
	            if(left2D.isWGSCompatible()==false){
	                return false;
	            }
	            if(right2D.isWGSCompatible()==false){
	                return false;
	            }
	            return true;
	        }
	        // When only one side has code 4326, just the other side must be WGS compatible. When
	        // both do, this branch returns after testing the left side.
	        if(right2D.getCode()==4326){
	            if(left2D.isWGSCompatible()==false){
	                return false;
	            }
	            return true;
	        }
	        if(left2D.getCode()==4326){
	            if(right2D.isWGSCompatible()==false){
	                return false;
	            }
	            return true;
	        }
	        return false;
        }
    }
    /**
     * Converts only the height; every branch copies x and y from the source unchanged. A null
     * sourceCRS means the input height is ellipsoidal, and a null targetCRS means the output stays
     * ellipsoidal. With both set, the height goes from the source local height to ellipsoidal,
     * then to the target local height. horizontalSourceCRS lets each VerticalModel interpret x and
     * y. A CRS without a model logs a warning and passes the height through unchanged.
     */
    public static void transformVertical(final CRS horizontalSourceCRS,final CRS sourceCRS,final Coordinate sourceCoordinate,final CRS targetCRS,final Coordinate targetCoordinate)throws Exception{
    	double z;
    	double hz;

    	if(sourceCRS==null&&targetCRS==null){
			targetCoordinate.setX(sourceCoordinate.getX());
			targetCoordinate.setY(sourceCoordinate.getY());
			targetCoordinate.setZ(sourceCoordinate.getZ());
			return;
    	}
    	if(sourceCRS==null&&targetCRS!=null){
    		final VerticalModel to;
    		
    		to=targetCRS.getVerticalModel();
    		hz=sourceCoordinate.getZ();
    		if(to!=null){
    			z=to.toLocalHeight(horizontalSourceCRS,sourceCoordinate);
    		}else{
    			Message.printWarning("Transform","Target vertical CRS "+targetCRS+" does not have a height model");
    			z=hz;
    		}
			targetCoordinate.setX(sourceCoordinate.getX());
			targetCoordinate.setY(sourceCoordinate.getY());
			targetCoordinate.setZ(z);
    		return;
    	}    		
    	if(sourceCRS!=null&&targetCRS==null){
    		final VerticalModel from;
    		
    		from=sourceCRS.getVerticalModel();
    		hz=sourceCoordinate.getZ();
    		if(from!=null){
    			z=from.toEllipsoidHeight(horizontalSourceCRS,sourceCoordinate);
    		}else{
    			Message.printWarning("Transform","Source vertical CRS "+sourceCRS+" does not have a height model");
    			z=hz;
    		}
			targetCoordinate.setX(sourceCoordinate.getX());
			targetCoordinate.setY(sourceCoordinate.getY());
			targetCoordinate.setZ(z);
    		return;
    	}
    	// Same vertical code: the height is copied and no model is called.
    	if(sourceCRS.getCode()==targetCRS.getCode()){
			targetCoordinate.setX(sourceCoordinate.getX());
			targetCoordinate.setY(sourceCoordinate.getY());
			targetCoordinate.setZ(sourceCoordinate.getZ());
    	}else{
    		final VerticalModel from;
    		
    		from=sourceCRS.getVerticalModel();
    		hz=sourceCoordinate.getZ();
    		if(from!=null){
    			z=from.toEllipsoidHeight(horizontalSourceCRS,sourceCoordinate);
    		}else{
    			Message.printWarning("Transform","Source vertical CRS "+sourceCRS+" does not have a height model");
    			z=hz;
    		}
			targetCoordinate.setX(sourceCoordinate.getX());
			targetCoordinate.setY(sourceCoordinate.getY());
			targetCoordinate.setZ(z);
    		final VerticalModel to;
    		
    		to=targetCRS.getVerticalModel();
    		// The second step reads the intermediate ellipsoidal height back from
    		// targetCoordinate, so the target model sees the converted height rather than the
    		// original one.
    		hz=targetCoordinate.getZ();
    		if(to!=null){
    			z=to.toLocalHeight(horizontalSourceCRS,targetCoordinate);
    		}else{
    			Message.printWarning("Transform","Target vertical CRS "+targetCRS+" does not have a height model");
    			z=hz;
    		}
			targetCoordinate.setZ(z);
    	}
    }
    /** Return the transformation path used to transform coordinates between two coordinate systems.
     * @param sourceCRS source (from) coordinate system
     * @param targetCRS target (to) coordinate system
     * @return transformation path code
     */
    public static int getTransformPath(final CRS sourceCRS,final CRS targetCRS){
        // Path codes: 1 is the same or a compatible CRS, 2 projects, 3 unprojects, 4 goes through
        // a shared base CRS, 6 goes to code 4326, 7 comes from code 4326, 8 goes through WGS, and
        // 9 covers any pair with a vertical component. 5 is never returned.
        if(targetCRS.getCode()==sourceCRS.getCode()){
            return 1;
        }
        // Compatibility is tested before the vertical check, so a compatible compound pair is
        // still copied directly.
        if(targetCRS.isCompatible(sourceCRS)){
            return 1;
        }
        // Datum-compatible pairs try the direct projection paths first. If none of 2 to 4 fits,
        // they fall through to the WGS paths like any other pair.
        if(sourceCRS.hasVerticalComponent()==false&&targetCRS.hasVerticalComponent()==false){
	        if(sourceCRS.getDatum().isCompatible(targetCRS.getDatum())){
	            if(targetCRS.isProjectionOf(sourceCRS)){
	                return 2;
	            }
	            if(sourceCRS.isProjectionOf(targetCRS)){
	                return 3;
	            }
	            // Both are projected on compatible base CRSs: unproject to the base, then
	            // reproject.
	            if(sourceCRS.isProjected()&&targetCRS.isProjected()&&targetCRS.getBaseCRS().isCompatible(sourceCRS.getBaseCRS())){
	                return 4;
	            }
	        }
	        if(targetCRS.getCode()==4326){
	            return 6;
	        }
	        if(sourceCRS.getCode()==4326){
	            return 7;
	        }
	        return 8;
        }else{
        	// A vertical component on either side sends the pair to path 9, even when the datums
        	// match.
        	return 9; 
        }
    }
    /** Transform a coordinate to another coordinate system.
     * @param path transform path code
     * @param sourceCRS source (from) coordinate system
     * @param sourceCoordinate source (from) coordinate
     * @param targetCRS target (to) coordinate system
     * @param targetCoordinate where to store the target (to) coordinate
     */
    public static void transformWithPath(final int path,final CRS sourceCRS,Coordinate sourceCoordinate,final CRS targetCRS,final Coordinate targetCoordinate)throws Exception{
        Coord3dDouble wgsPosition;
        final Coordinate projectedPosition;
        final CRS horizontalComponentSourceCRS;
        final CRS horizontalComponentTargetCRS;
        final CRS verticalComponentSourceCRS;
        final CRS verticalComponentTargetCRS;
        
        // Unknown codes, including 5, return without writing targetCoordinate.
        switch(path){
        case 1:
            // same coordinate system
            targetCoordinate.setX(sourceCoordinate.getX());
            targetCoordinate.setY(sourceCoordinate.getY());
            targetCoordinate.setZ(sourceCoordinate.getZ());
            return;
        case 2:
            targetCRS.toProjected(sourceCoordinate,targetCoordinate);
            return;
        case 3:
            sourceCRS.fromProjected(sourceCoordinate,targetCoordinate);
            return;
        case 4:
            // through the common base crs
            sourceCRS.fromProjected(sourceCoordinate,targetCoordinate);
            // The base coordinate is held in targetCoordinate and projected in place, so
            // toProjected here receives the same object as input and output.
            targetCRS.toProjected(targetCoordinate,targetCoordinate);
            return;
        case 6:
            wgsPosition=sourceCRS.toWGS(sourceCoordinate);
            targetCoordinate.setX(wgsPosition.getX());
            targetCoordinate.setY(wgsPosition.getY());
            targetCoordinate.setZ(wgsPosition.getZ());
            return;
        case 7:
            // The source already uses code 4326, so it is handed straight to fromWGS.
            wgsPosition=targetCRS.fromWGS(sourceCoordinate);
            targetCoordinate.setX(wgsPosition.getX());
            targetCoordinate.setY(wgsPosition.getY());
            targetCoordinate.setZ(wgsPosition.getZ());
            return;
        case 8:
            // through WGS 84
            wgsPosition=sourceCRS.toWGS(sourceCoordinate);
            wgsPosition=targetCRS.fromWGS(wgsPosition);
            targetCoordinate.setX(wgsPosition.getX());
            targetCoordinate.setY(wgsPosition.getY());
            targetCoordinate.setZ(wgsPosition.getZ());
            return;
        case 9:
            // using the vertical components
        	double sourceHeight;
        	
        	// A CRS without a vertical component acts as its own horizontal component and has no
        	// vertical part.
        	horizontalComponentSourceCRS=sourceCRS.hasVerticalComponent()?sourceCRS.getHorizontalComponent():sourceCRS;
        	horizontalComponentTargetCRS=targetCRS.hasVerticalComponent()?targetCRS.getHorizontalComponent():targetCRS;
        	verticalComponentSourceCRS=sourceCRS.hasVerticalComponent()?sourceCRS.getVerticalComponent():null;
        	verticalComponentTargetCRS=targetCRS.hasVerticalComponent()?targetCRS.getVerticalComponent():null;
        	if(verticalComponentSourceCRS!=null){
        		// The source height becomes ellipsoidal first. sourceCoordinate is rebound to
        		// targetCoordinate so the remaining steps read the converted value, while the
        		// caller's object is only written through targetCoordinate.
        		transformVertical(horizontalComponentSourceCRS,verticalComponentSourceCRS,sourceCoordinate,null,targetCoordinate);
        		sourceCoordinate=targetCoordinate;
        	}else{
        		// nothing to transform from vertical source CRS
        	}
        	// The height is saved before the horizontal conversion. For a geocentric source it is
        	// replaced by the height from the ellipsoid's geographic conversion.
        	sourceHeight=sourceCoordinate.getZ();
        	if(horizontalComponentSourceCRS.isGeoCentric()){
        		final Coord3dDouble geographic;
        		
        		//lat/lon/z
        		geographic=new Coord3dDouble(0d,0d,0d);
        		horizontalComponentSourceCRS.getEllipsoid().toGeoGraphic(sourceCoordinate,geographic);
        		sourceHeight=geographic.getZ();
        	}else{
        		// not geocentric nothing to do
        	}
        	// The horizontal pair is classified again by getTransformPath through transformCRS.
        	transformCRS(horizontalComponentSourceCRS,sourceCoordinate,horizontalComponentTargetCRS,targetCoordinate);
        	// A geocentric target keeps the z from the conversion. Any other target gets the saved
        	// height instead.
        	if(horizontalComponentTargetCRS.isGeoCentric()){
    			// geocentric target keeps the transformed height
    		}else{
    			targetCoordinate.setZ(sourceHeight);
    		}
    		projectedPosition=targetCoordinate;
        	if(verticalComponentTargetCRS!=null){
        		// targetCoordinate is both input and output here. transformVertical computes the
        		// new height from it before writing, so the ellipsoidal height becomes a local
        		// height in place.
        		transformVertical(horizontalComponentTargetCRS,null,projectedPosition,verticalComponentTargetCRS,targetCoordinate);
        	}else{
        		// nothing to transform
        	}
            return;
        default:
            return;        
        }
    }
    /** Transform a coordinate to another CRS using transformation paths.
     * @param sourceCRS source crs
     * @param sourceCoordinate source coordinate
     * @param targetCRS target crs
     * @param targetCoordinate target coordinate
     */
    public static void transformCRS(final CRS sourceCRS,final Coordinate sourceCoordinate,
    	final CRS targetCRS,final Coordinate targetCoordinate)throws Exception{
        final int path;
        // Both CRSs must be non-null, because getTransformPath reads their codes immediately.
        path=getTransformPath(sourceCRS,targetCRS);
        transformWithPath(path,sourceCRS,sourceCoordinate,targetCRS,targetCoordinate);
    }
    /** Transform a coordinate from a code system to another.
     * @param sourceCRS source crs
     * @param sourceCoordinate source coordinate
     * @param targetCRS target crs
     * @param targetCoordinate target coordinate
     */
    public static void transform(final String sourceCRS,final Coordinate sourceCoordinate,
    	final String targetCRS,final Coordinate targetCoordinate)throws Exception{
        // Keys equal ignoring case skip the factory lookup and copy x, y and z. Otherwise both
        // keys are resolved with CRSFactory.getCRS.
        if(Strings.equalsIgnoreCase(targetCRS,sourceCRS)){
			targetCoordinate.setX(sourceCoordinate.getX());
			targetCoordinate.setY(sourceCoordinate.getY());
			targetCoordinate.setZ(sourceCoordinate.getZ());
        }else{
	        transformCRS(CRSFactory.getCRS(sourceCRS),sourceCoordinate,CRSFactory.getCRS(targetCRS),targetCoordinate);
        }
    }
    /** Do not instantiate.
     */
    private Transform(){
        super();
    }
}
