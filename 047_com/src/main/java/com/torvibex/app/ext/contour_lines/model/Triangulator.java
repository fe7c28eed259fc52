/*
 * Keeps one process-wide list of I_Triangulator implementations, created on first use with a
 * single Bourke entry, and hands callers one by name through the static get. Every path goes
 * through getInstance, so the list exists and holds that entry before any lookup. The nested
 * Result interface describes what a triangulation returns: counts, flat arrays, vertex and
 * triangle objects, and SPath lists in 3D and 2D.
 */
package com.torvibex.app.ext.contour_lines.model;

import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created registry of I_Triangulator instances, looked up by name.
 */
public class Triangulator {
    /**
     * Registration order matters here: index 0 is what null or unknown names get.
     */
    private List<I_Triangulator> triangulators;
    private static Triangulator instance;
    private static Object lock = new Object();
    
    private static Triangulator getInstance(){
        // The lock makes creation and the single Bourke registration happen once, even with
        // concurrent callers.
        synchronized (lock) {
            if(instance==null){
                instance = new Triangulator();
                // Because getInstance always adds this entry before returning, the list is never
                // empty and the get(0) in getDefaultTriangulator cannot fail.
                instance.triangulators.add(new Bourke());
            }
        }
        return instance;
    }
    
    private Triangulator(){
        triangulators = new ArrayList<I_Triangulator>();
    }
    private I_Triangulator getDefaultTriangulator(){
        // The first registered entry is the default.
        return triangulators.get(0);
    }

    /**
     * A null or unmatched name falls back to the default. When names repeat, the first match wins.
     */
    public static I_Triangulator get(String name){
        if(name==null){
            return getInstance().getDefaultTriangulator();
        }
        else{
            Triangulator triangulator = getInstance();
            int index=-1;
            // Scans in registration order. Only getInstance adds entries, so the list holds just
            // the Bourke instance, and any other name ends at index -1.
            for (int i=0;i<triangulator.triangulators.size();i++){
                if(triangulator.triangulators.get(i).getName().equals(name)){
                    index=i;
                    break;
                }
            }
            if(index==-1){
                return getInstance().getDefaultTriangulator();
            }
            else{
                return getInstance().triangulators.get(index);
            }
        }
    }

    /**
     * Gives the same triangulation two ways: as counts with flat arrays, and as vertex and
     * triangle objects with per-triangle paths in 3D and 2D.
     */
    public interface Result {
        
        public int getVertexCount();

        public int getTriangleCount();

        public double[] getVerticesArray();

        public int[] getTrianglesArray();

        public I_Triangle[] getTriangles();

        public I_Vertex[] getVertices();
        
        public ArrayList<SPath> getTrianglePaths();
        
        public ArrayList<SPath> getTrianglePaths2D();


    }
}
