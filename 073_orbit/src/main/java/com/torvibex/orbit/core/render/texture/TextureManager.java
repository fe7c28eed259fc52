/*
 * Static registry of textures keyed by image file name, plus the single loader serving them all.
 * The low-memory setting, read once at class load, fixes how every image is stored. The loader's
 * timer calls unloadUnused, which drops idle resolution levels. Each texture keeps at least its
 * highest loaded level.
 */
package com.torvibex.orbit.core.render.texture;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.TreeMap;

/**
 *  Manages textured triangles.
 */
public final class TextureManager
{
    /**
     * All access synchronizes on this map, since loader threads read it while other callers add
     * textures.
     */
    private static final TreeMap<String,Texture> textures;
    private static final TextureLoader loader;
    
    static
    {
        textures=new TreeMap<String,Texture>();
        // Only a case-insensitive "true" enables low-memory mode; a missing setting defaults to
        // false.
        loader=new TextureLoader(
            Settings.get("orbit.texture.low.memory","false").equalsIgnoreCase("true"));
    };
    
    private TextureManager() {};
    
    public static Texture get(String name)
    {
        synchronized(textures)
        {
            return textures.get(name);
        }
    };
    
    public static Texture create(TextureDefinition definition)
    {
        Texture texture;
        
        texture=new Texture(definition);
        synchronized(textures)
        {
            // A second definition with the same image file name replaces the earlier texture.
            textures.put(definition.getImageFileName(),texture);
        }
        return texture;
    };
    
    static TextureLoader getLoader()
    {
        return loader;
    };
    
    public static long getLastTextureLoadTime()
    {
        return loader.getLastLoadTime();
    };
    
    public static long getTextureByteSize()
    {
        long size;
        
        size=0;
        synchronized(textures)
        {
            for (Texture texture : textures.values())
            {
                size+=texture.getByteSize();
            }
        }
        
        return size;
    };
    
    public static boolean isLoadingTextures()
    {
        return loader.hasPending();
    };
    
    /**
     * For a texture with two or more loaded levels, drops each level idle for over 120000 ms
     * except the highest-index one. With levels 0, 2 and 3 loaded and level 0 idle for three
     * minutes, level 0 is dropped and level 3 stays however idle.
     */
    static void unloadUnused()
    {
        long currentTime=System.currentTimeMillis();
        // Measured before unloading so the log can show the size before and after.
        long initSize=getTextureByteSize();
        int unloadCount=0;
        synchronized(textures)
        {
            for (Texture texture : textures.values())
            {
                TextureImage[] images=texture.getImages();
                int count=0;
                int lastIndex=-1;
                for (int i=0;i<images.length;i++)
                {
                    if (images[i] != null)
                    {
                        count++;
                        lastIndex=i;
                    }
                }
                
                // Unload images
                if (count>=2)
                {
                    for (int i=0;i<images.length;i++)
                    {
                        if (i==lastIndex) continue;
                        TextureImage image=images[i];
                        if (image==null) continue;
                        long age=currentTime-image.getLastUsed();
                        if (age>120000)
                        {
                            // Clears the level and its loading flag, so a later loadImage submits
                            // a fresh load.
                            texture.setImage(i,null);
                            unloadCount++;
                        }
                    }
                }
            }
        }
        
        if (unloadCount>0)
        {
            Message.print("TextureManager","Unloaded "+unloadCount+" textures ("+
                (getTextureByteSize()>>20)+"/"+(initSize>>20)+" MB remaining)");
        }
    };
};
