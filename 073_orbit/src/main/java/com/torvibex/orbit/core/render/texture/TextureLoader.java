/*
 * Loads texture levels on background threads and tracks which loads are still outstanding. submit
 * queues a Load on a two-thread engine created on first use and records it as pending. Each Load
 * builds a triangle or rectangle image according to the low-memory flag, hands it to
 * Texture.setImage, and stamps the load time. The Load then removes itself from pending. A timer
 * listener registered at construction periodically asks the manager to unload idle levels.
 */
package com.torvibex.orbit.core.render.texture;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.task.MTEngine;
import com.torvibex.tool.task.Task;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.util.ArrayList;

/**
 *  Manages the multithreaded loading of texture images.
 *  Multiple threads load images in parallel.
 *  The time of the last load is stored.
 */
final class TextureLoader implements Timer.Listener
{
    private boolean lowMemory;
    private MInteger loadCount;
    private MTEngine engine;
    private long lastLoadTime;
    /**
     * Guarded by its own monitor, since submitting code and worker threads both change it.
     */
    private ArrayList<TextureLoader.Load> pending;
    
    TextureLoader(boolean lowMemory)
    {
        this.lowMemory=lowMemory;
        Message.print("TextureLoader","Created texture loader (low memory:"+
            lowMemory+")");
        
        loadCount=new MInteger(0);
        pending=new ArrayList<Load>();
        // Makes timerEvent, and so unloading, run on the system timer for the loader's lifetime.
        SystemTimer.getTimer1().addListener(this);
    };
    
    final void submit(Texture texture,int level)
    {
        // Until the first submit there is no engine, and hasPending reports false.
        if (engine==null) engine=new MTEngine("TexLoad",2);
        
        Load load;
        
        load=new Load(texture,level);
        synchronized(pending)
        {
            // Added before the task starts, so a worker finishing quickly cannot remove it before
            // it is recorded.
            pending.add(load);
        }
        
        try
        {
            engine.runBackground(load);
        } catch(Exception exc)
        {
            Message.printError("TextureLoader",exc,"Error while adding task");
        }
    };
    
    final boolean hasPending()
    {
        if (engine==null) return false;
        synchronized(pending)
        {
            return pending.size()>0;
        }
    };
    
    final long getLastLoadTime()
    {
        return lastLoadTime;
    };
    
    public final void timerEvent(Timer timer)
    {
        TextureManager.unloadUnused();
    };
    
    private final class Load implements Task
    {
        private TextureLoader loader;
        private Texture texture;
        private int level;
        
        private Load(Texture texture,int level)
        {
            loader=TextureLoader.this;
            this.texture=texture;
            this.level=level;
        };
        
        public final void runTask()
        {
            try
            {
                TextureImage image;
                
                // Low-memory mode keeps only pixels inside the triangle; otherwise the whole clip
                // rectangle is kept.
                if (loader.lowMemory)
                    image=TextureImageTriangle.load(texture.getDefinition(),level);
                else image=TextureImageRectangle.load(texture.getDefinition(),level);
                
                if (image!=null)
                {
                    texture.setImage(level,image);
                    loader.lastLoadTime=System.currentTimeMillis();
                    
                    long count;
                    
                    count=loader.loadCount.increase();
                    // Logs only every hundredth successful load, with the total texture memory in
                    // megabytes.
                    if (count%100==0)
                    {
                        Message.print("TextureLoader","Loaded "+count+" textures ("+
                            (TextureManager.getTextureByteSize()>>20)+" MB)");
                    }
                }
            } catch(Exception exc)
            {
                Message.printError("TextureLoader",exc,"Error while loading texture '"+
                    texture.getDefinition().getImageFileName()+"'");
            }
            
            // Remove from pending tasks
            synchronized(loader.pending)
            {
                loader.pending.remove(this);
            }
        };
    };
};
