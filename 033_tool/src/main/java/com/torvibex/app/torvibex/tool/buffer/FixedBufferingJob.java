package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>BufferingJob</code> that creates two-dimensional buffer shapes around a list of objects.
 */
public class FixedBufferingJob extends BufferingJob implements Runnable {
	private String logTag = "FixedBufferingJob";
	private double distance;
    private int rings;
	private boolean merge = false;
	private SpatialInformationObject[] objects;
	private ProgressMonitor monitor;
	private CoordinateModel coordinateModel;
	
	/**
	 * Create a new background job that creates two-dimensional buffer shapes.
	 * @param monitor progress monitor that shows the progress of the operation
	 * on screen
	 * @param coordinateModel coordinate model that all buffer shapes should have
	 * @param objects input objects to create buffers around
	 * @param distance minimum buffer distance
	 * @param rings maximum number of buffer rings
     * @param merge <code>boolean</code> that indicates if the rings should be merged
	 */
	public FixedBufferingJob(ProgressMonitor monitor,CoordinateModel coordinateModel,
            SpatialInformationObject[]  objects,double distance, int rings, boolean merge){
		super();
		// Success and a generic reason are set up front; run never changes them.
		this .setSuccess(true);
		this.setReason(Settings.getLanguage("uif.bufferwizard.error.unknown","No further information."));
		this.monitor = monitor;
		this.distance = distance;
                this.rings = rings;
		this.coordinateModel = coordinateModel;
		this.objects = objects;
		this.merge = merge;
		// The thread is only created here; nothing in this class starts it.
		thread = new Thread(this);
		thread.setPriority(Thread.NORM_PRIORITY);
                
	}
    
    /**
     * Return the <code>int</code> that indiactes thte number of rings
     * @return number of rings
     */
    @Override
    public int getNumberOfRings() {
        return rings;
    }
    
	/**
	 * Run this BufferJob in a new monitored thread opon input from this class,
	 * set all results in buffer etc.
	 */
	@Override
	public void run(){
	 List<SPath> results = new ArrayList<SPath>();
	 List<SPath> ringsList = new ArrayList<SPath>();
	 try{
		 // The total work is one step per object per ring.
		 monitor.newTask(Settings.getLanguage("uif.bufferwizard.create.fixed.status.busy","Buffering (fixed).."),0,rings*objects.length);
		 //all rings
		 for(int i=0; i<rings; i++){
			 Message.printDebug(logTag,"Buffering "+objects.length+" objects.");
			 //for each object: create and buffer around the object
             for(int j=0; j<objects.length; j++){
				 SpatialInformationObject siObject = objects[j];
                 // Ring i uses (i+1)*distance + 1.0. For example, distance 10 gives 11, 21 and 31
                 // for three rings.
                 double dist = ((i+1)*distance)+1.0;
                 SPath lineBuffer = com.torvibex.app.torvibex.tool.buffer.Creator.create(coordinateModel, siObject.getSpatialObject(),dist);
                 if(lineBuffer!=null){
			         for(int k=0;k<lineBuffer.getPartCount();k++)
				     ringsList.add(SPath.fromPart(lineBuffer.getPart(k)));
                 }
                 if(monitor!=null){
                     // A true return ends the object loop for this ring early. The partial ring is
                     // still added unless cancel is requested.
                     if(monitor.position(i*objects.length+j)) break;
                 }
			}
		// On cancel, the rings finished earlier stay in results and this ring is dropped.
		if((monitor!=null)&&(monitor.shouldCancel())){
		    break;
		}
		    if(merge){
				Message.printDebug(logTag,"Merging "+ringsList.size()+" paths.");
			    // With merge set, each ring becomes one joined path; otherwise every buffer part
			    // is kept separately.
			    results.add(Areas.join(ringsList.toArray(new SPath[0])));
		    }else{
              for(SPath lineBuffer:ringsList) results.add(lineBuffer);
		    }
		// The list is cleared so the next ring starts empty.
		ringsList.clear();
	  }
	this.results = results.toArray(new SPath[0]);
	} catch (Throwable t) {
		this.setSuccess(false);
		throw t;
	} finally {
		// This runs even when an exception occurs, so the task is finished and the listener is
		// always told.
		monitor.finishTask();
		notifyReady();
	}
  }
    
	/**
	 * Notfies all listeners about the outcome or iterrupt of the job.
	 */
	private void notifyReady(){
		listener.ready(getSuccess(),getReason());
	}
}
