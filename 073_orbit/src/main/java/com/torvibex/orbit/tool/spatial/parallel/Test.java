/*
 * Command-line check that loads a data set and takes the path of the first object in the first
 * model. It writes three parallel offsets of that path at -5.0, with join types 1, 3 and 2, saved
 * as the miter, bevel and round files. Start.init runs before loading, and Start.exit ends the
 * run.
 */
package com.torvibex.orbit.tool.spatial.parallel;

import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

public class Test {
    public static void main(String[] argv) throws Exception {
        String base = "D:/data/issues/parallel/";
        String in = base + "path_test_31370.ovf";
        
        Start.init(argv);
        
        MemoryDataSet model_ds = MemoryDataSet.loadFile(in);
        SpatialInformationObject source = model_ds.getModelAtIndex(0).getObjectList().getObject(0);
        SPath line = source.getSpatialObject().getPath();
                        
        Message.print("Test", "LINE = " + line);
                        
        // Each result replaces the object's path just before saving. Every offset is built from
        // the original path held in line, not from the previous result.
        SPath path_miter = ParallelFactory.lineParallel(line,
            -5.0, 1);
        source.getSpatialObject().setPath(path_miter);

        Message.print("Test", "PARALLEL MITER = " + path_miter);
                        
        model_ds.saveFile(base + "parallel_miter.ovf", true, true);

        SPath path_bevel = ParallelFactory.lineParallel(line,
                -5.0, 3);
        source.getSpatialObject().setPath(path_bevel);

        Message.print("Test", "PARALLEL BEVEL = " + path_bevel);
                        
        model_ds.saveFile(base + "parallel_bevel.ovf", true, true);

        SPath path_round = ParallelFactory.lineParallel(line,
            -5.0, 2);
        source.getSpatialObject().setPath(path_round);

        Message.print("Test", "PARALLEL ROUND = " + path_round);
                        
        model_ds.saveFile(base + "parallel_round.ovf", true, true);
        
        Start.exit(0);     
    }
}
