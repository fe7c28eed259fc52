/*
 * Builds variants of coordinate reference systems whose first two axes trade their order values,
 * and adds them to a map keyed by CRS code. createAllSwappedCRS reads a system list file and then
 * a user list file, each holding one CRS key per line, and hands each list to addSwappedCRSs. That
 * method looks up every key, rejects the ones that cannot be swapped, and calls createSwappedCRS,
 * which copies the source CRS under a code shifted by SWAP_OFFSET. The system list is read first,
 * so when both lists name the same CRS the system entry stays and the user line only logs a
 * warning.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

/** Create swapped version of orthogonal projected coordinate system
 */
public final class SwappedCRS{
	/** Offset of swapped coordinate system code
	 */
    public static final int SWAP_OFFSET=3000000;
    /** Create a swapped version of a CRS.
     * @param source source (non swapped) coordinate system
     * @return swapped coordinate system
     */
    public static CRS createSwappedCRS(final CRS source){
        final int type=source.getType();
        final int coordinateSystemCode;
        final CoordinateSystem coordinateSystem;
        final Axis[] sourceAxes;
        final Axis[] targetAxes;

        coordinateSystemCode=source.getCoordinateSystemCode();
        sourceAxes=source.getAxes();
        // Only type 6 is accepted. The error message treats any other type as non-projected.
        if(type!=6){
            throw new RuntimeException("SwappedCRS : Cannot swap axes of non-projected coordinate system "+coordinateSystemCode);
        }
        // The code must lie in 1..999999, so adding SWAP_OFFSET gives a distinct code in
        // 3000001..3999999. For example, 27572 becomes 3027572.
        if(coordinateSystemCode<=0||coordinateSystemCode>=1000000){
            throw new RuntimeException("SwappedCRS : Cannot swap axes of coordinate system code "+coordinateSystemCode);
        }
        if(sourceAxes.length<2){
            throw new RuntimeException("SwappedCRS : At least two axis are needed to swap coordinate system code "+coordinateSystemCode);
        }
        final Axis sourceAxe1;
        final Axis sourceAxe2;
        sourceAxe1=sourceAxes[0];
        sourceAxe2=sourceAxes[1];
        targetAxes=new Axis[sourceAxes.length];
        // Each axis keeps its own code, name, orientation, abbreviation and unit but takes the
        // other axis's order value. With orders 1 and 2, the first array slot gets order 2 and the
        // second gets order 1; the array positions themselves do not move.
        targetAxes[0]=new Axis(sourceAxe1.getCode(),sourceAxe1.getAxisName(),sourceAxe1.getAxisOrientation(),sourceAxe1.getAbbreviation(),sourceAxe1.getUnitCode(),sourceAxe2.getOrder());
        targetAxes[1]=new Axis(sourceAxe2.getCode(),sourceAxe2.getAxisName(),sourceAxe2.getAxisOrientation(),sourceAxe2.getAbbreviation(),sourceAxe2.getUnitCode(),sourceAxe1.getOrder());
        // Axes beyond the second are the same objects as in the source array, not copies.
        for(int i=2;i<sourceAxes.length;i++){
            targetAxes[i]=sourceAxes[i];
        }
        coordinateSystem=new CoordinateSystem(type,SWAP_OFFSET+coordinateSystemCode,targetAxes);
        final CRS target;

        // Only the code, which gets the same offset as the coordinate system code, and the name
        // change. Area, type, datum, base CRS, projection and WGS transformations come straight
        // from the source.
        target=new CRS(SWAP_OFFSET+source.getCode(),source.getName()+" (Invert Axis)",
        	source.getArea(),source.getType(),coordinateSystem.getCode(),
        	source.getDatum(),source.getBaseCRS(),source.getProjection(),source.peekTransformationsToWGS());
        // The constructor is given only the coordinate system code, so the swapped axes are
        // attached explicitly.
        target.setAxes(coordinateSystem.getAxes());
        return target;
    }
    /** Add a list of swap crs from a line list.
     * <br>Each non empty line is the key of a standard orthogonal projected CRS to swap.
     * @param crsTab where to add the swap crs (may contain swap crs)
     * @param swapCRSTab list of crs to swap
     * @param userSwap if true the swapped crs come from the user database
     */
    private static void addSwappedCRSs(final TreeMap<Integer,CRS> crsTab,final ArrayList<String> swapCRSTab,final boolean userSwap){
        String crsKey;
        CRS sourceCRS;
        CRS swapCRS;
        Integer swapKey;

        for(final String swapCRSKey:swapCRSTab){
            crsKey=swapCRSKey;
            // Only zero-length lines are skipped. Lines are not trimmed, so a line of spaces
            // reaches findCRS as it is.
            if(crsKey.length()!=0){
                sourceCRS=CRSFactory.findCRS(crsKey);
                // An unknown key is reported and the loop moves on to the next line.
                if(sourceCRS==null){
                    Message.print("SwappedCRS","Unable to find CRS '"+crsKey+"' to swap");
                }else{
                    // Pre-screens with checks like those in createSwappedCRS, but on the CRS code
                    // rather than its coordinate system code. It also requires axes and a base
                    // CRS. A rejected key is reported instead of thrown.
                    if(sourceCRS.getCode()<=0||sourceCRS.getCode()>=1000000||
                    	sourceCRS.getType()!=6||sourceCRS.getAxes()==null||sourceCRS.getAxes().length<2||
                    	sourceCRS.getBaseCRS()==null){
                        Message.print("SwappedCRS","CRS '"+crsKey+"' is not swappable");
                    }else{
                        swapCRS=createSwappedCRS(sourceCRS);
                        Message.print("SwappedCRS","Swapped CRS '"+crsKey+"' into '"+swapCRS.getCode()+"'");
                        swapKey=new Integer(swapCRS.getCode());
                        // An existing entry under the swapped code is never replaced, whether it
                        // was in the map on entry or came from an earlier line or list.
                        if(crsTab.containsKey(swapKey)){
                            Message.printWarning("SwappedCRS","Swapped CRS '"+swapKey+"' already in the swap CRS list!");
                        }else{
                            // Only entries from the user list are marked as added by the user.
                            if(userSwap){
                                swapCRS.setAddedByTheUser(true);
                            }
                            crsTab.put(swapKey,swapCRS);
                        }
                    }
                }
            }
        }
    }
    /** Create all swapped crs.
     * @param crsTab current crs hash table (may already contain swapped cs)
     * @return crsTab new crs hash code table
     */
    public static TreeMap<Integer,CRS> createAllSwappedCRS(final TreeMap<Integer,CRS> crsTab){
        try{
        	final String systemSwappedSpecFile;
        	final boolean systemOk;
        	final String userSwappedSpecFile;
        	final boolean userOk;
        	final TreeMap<Integer,CRS> ret;
        	ArrayList<String> swapCRSTab;

        	// ret is the caller's map itself, so swapped entries are added in place and the same
        	// object is returned.
        	ret=crsTab;
            systemSwappedSpecFile=CRSFactoryManager.getSwappedFile(CRSFactoryManager.getSystemCRSFolder());
            systemOk=FileSystem.exists(systemSwappedSpecFile);
            if(systemOk==false){
                Message.print("SwappedCRS","Swapped CRS specification file '"+systemSwappedSpecFile+"' not found.");
            }else{
                Message.print("SwappedCRS","Reading swapped crs list (system)");
                // A null read result skips the list without any message.
                swapCRSTab=FileSystem.readWholeTextFile(systemSwappedSpecFile);
                if(swapCRSTab!=null){
                    final boolean userSwap;
                    
                    userSwap=false;
                    addSwappedCRSs(ret,swapCRSTab,userSwap);
                }
            }
            // The user list is read even when the system file is missing.
            userSwappedSpecFile=CRSFactoryManager.getSwappedFile(CRSFactoryManager.getUserCRSFolder());
            userOk=FileSystem.exists(userSwappedSpecFile);
            if(userOk==false){
                Message.print("SwappedCRS","Swapped CRS specification file '"+userSwappedSpecFile+"' not found.");
            }else{
                Message.print("SwappedCRS","Reading swapped crs list (user)");
                swapCRSTab=FileSystem.readWholeTextFile(userSwappedSpecFile);
                if(swapCRSTab!=null){
                    final boolean userSwap;
                    
                    userSwap=true;
                    addSwappedCRSs(ret,swapCRSTab,userSwap);
                }
            }
            return ret;
        }catch(final Exception e){
            // Any exception, including a RuntimeException from createSwappedCRS, ends processing.
            // Entries added before it stay in crsTab, which is returned.
            Message.printError("SwappedCRS",e,"Error while creating the swapped CRS list");
            return crsTab;
        }
    }
    /** private ctor to prevent instantiation.
     */    
    private SwappedCRS(){
        super();
    }
}
