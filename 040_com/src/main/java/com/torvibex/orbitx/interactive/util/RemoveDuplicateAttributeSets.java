/*
 * Command-line tool that opens a source and a target dataset through an Orbit client, removes
 * repeated attribute sets from every object of every source model, and writes those models into
 * the target dataset. main checks the source and target arguments, initialises the runtime and
 * calls removeDuplicates, which edits the objects in place and then saves. sameAttributeSet
 * defines when two sets count as duplicates.
 */
package com.torvibex.orbitx.interactive.util;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;
import java.util.List;

public final class RemoveDuplicateAttributeSets {
    
    
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private RemoveDuplicateAttributeSets() {
        
    }
    
    /**
     * Two sets match when their definition ids agree and their raw value arrays have the same
     * length and agree position by position under AttributeValue.sameValue. The first differing
     * pair ends the check.
     */
    private static boolean sameAttributeSet(AttributeSet set1, AttributeSet set2) {
        if (set1.getSetDefinitionId() != set2.getSetDefinitionId())
            return false;
        Object[] rawObj1 = set1.getRawObjects();
        Object[] rawObj2 = set2.getRawObjects();
        if (rawObj1.length != rawObj2.length)
            return false;
        for (int i = 0; i < rawObj1.length; i++) {
            Object o1 = rawObj1[i];
            Object o2 = rawObj2[i];
            if (!AttributeValue.sameValue(o1, o2))
                return false;
        }
        return true;
    }
    
    
    private static void removeDuplicates(String sourceFile, String targetFile) throws Exception {
        Message.print("RemoveDuplicateAttributeSets", "Removing duplicate attribute sets");
        Message.print("RemoveDuplicateAttributeSets", "Source file is '" + sourceFile + "'");
        Message.print("RemoveDuplicateAttributeSets", "Target file is '" + targetFile + "'");
        I_OrbitClient client = OrbitClientFactory.create();
        
        client.open();
        I_DataSet sourceDataSet = client.openDataSet(sourceFile);
        I_DataSet targetDataSet = client.openDataSet(targetFile);
        Model[] models = sourceDataSet.getModels();
        for (Model m : models) {
            List<SpatialInformationObject> objs = m.listObjects();
            for (SpatialInformationObject obj : objs) {
                m.getDefinition();
                // Holds the kept sets in their original order, and each incoming set is compared
                // against all of them. For sets A, B, A2 where A2 matches A, the object ends up
                // with A and B, at a cost that grows with the square of the set count.
                ArrayList<AttributeSet> set = new ArrayList<AttributeSet>();
                for (AttributeSet attrSet : obj.listAttributeSets()) {
                    boolean add = true;
                    for (AttributeSet tmpSet : set) {
                        if (sameAttributeSet(attrSet, tmpSet)) {
                            add = false;
                            break;
                        }
                    }
                    if (add)
                        set.add(attrSet);
                }
                // Replaces the object's sets in place, so the models read from the source now
                // carry the reduced lists; only the target dataset is saved here.
                obj.setAttributeSets(set.toArray(new AttributeSet[0]));
            }
            
        }
        Message.print("RemoveDuplicateAttributeSets", "Saving target dataset");
        // Writes every source model, changed or not, to the target; afterwards the target, the
        // source and the client are closed in that order.
        targetDataSet.setModels(models, true);
        Message.print("RemoveDuplicateAttributeSets", "Saved target dataset");
        targetDataSet.close();
        sourceDataSet.close();
        client.close();
    }
    
    
    public static void main(String[] args) {
        try {
            Arguments rArgs = new Arguments(args);
            String sourceFile = rArgs.getValue("source");
            // Each missing argument prints a message and exits with status 1 before Start.init is
            // reached.
            if (sourceFile == null) {
                System.out.println("Missing argument 'source'");
                System.exit(1);
            }
            String targetFile = rArgs.getValue("target");
            if (targetFile == null) {
                System.out.println("Missing argument 'target'");
                System.exit(1);
            }
            
            Start.init(rArgs);
            
            removeDuplicates(sourceFile, targetFile);
            // Status 0 is used only after removeDuplicates completes; any exception is logged and
            // falls through to exit status 1.
            Start.exit(0);
            return;
        } catch (Exception e) {
            Message.printError("RemoveDuplicateAttributeSets", e, "Error");
        }
        Start.exit(1);
    }
}
