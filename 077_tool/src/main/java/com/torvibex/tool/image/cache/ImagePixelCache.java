package com.torvibex.tool.image.cache;

import com.torvibex.tool.exit.ExitManager;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.RenderHints;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardImageMR;
import com.torvibex.tool.image.images.FileImageMR;
import com.torvibex.tool.image.raster.IntPackedRaster;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.image.util.PixelInterpolation;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileMonitorListener;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.IPoint;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Class which provides access to cached image pixels.
 * A cache is kept for each rendering variation of an image (resource and render hints).
 *
 * When more than 10 large file images are cached, the least recently accessed ones are unloaded.
 * Unused tiles and caches are trimmed periodically.
 */

public final class ImagePixelCache
implements ExitManager.Listener, FileMonitorListener, Timer.Listener{
	
	/**
	 * Created eagerly when the class loads. The constructor registers the cache with the system
	 * timer, the exit manager and the file monitor.
	 */
	private static ImagePixelCache instance = new ImagePixelCache();
	   
	/**
	 * Gets the pixel cache.
	 */
	
	public static ImagePixelCache getInstance(){
	    return instance;
	}
	  
    /** Collection of image caches */
    
    private ArrayList<ImageCache> caches = new ArrayList<>();
    
	private ImagePixelCache(){
	    SystemTimer.getTimer1().addListener( this );
	    ExitManager.getExitManager().addListener( this );
	    FileMonitor.addListener( this );
	}
	  
    /** 
     * Gets the cache for an image from file.
     */
    
    public final ImageCache getFileCache( String file )
    	throws Exception{
    	return getFileCache( file, null );
    }

    /** 
     * Gets the cache for an image from file.
     */
    
    public final ImageCache getFileCache( String file, RenderHints hints )
    throws Exception{
    	
        if( file == null )
            throw new IllegalArgumentException( "ImagePixelCache : File name is null" );
        
        synchronized( caches ){
        	
            for( Iterator iterator = caches.iterator(); iterator.hasNext(); ){

                ImageCache cache = (ImageCache)iterator.next();

                // A cache matches on both the resource name and the render hints, so the same file
                // with different hints gets a separate cache.
                if( cache.caches( file, hints ) ){
                	// Refreshing the access time on a hit keeps this cache from being chosen for
                	// unloading or timed removal.
                	cache.lastAccessTime = System.currentTimeMillis();
                    return cache;
                }	
            }
            
            /* Otherwise, create a new cache for the file. */

            if( !FileSystem.fileExists( file ))
                throw new IllegalArgumentException("ImagePixelCache : Image file '"  + file + "' not found" );
            
            Message.print( "ImagePixelCache", "Caching image '" + file + "' ("  + caches.size() + " already cached)" );
            
            // Caches created from a file own their image. They are marked fileBacked so that
            // removing them also closes the file image.
            FileImageMR ir = new FileImageMR( file );
            ImageCache cache = new ImageCache( ir, hints, true );            

            /* Add the new cache */

            caches.add( cache );
            
            /* Unload large cached images if there are too many */

            unloadExcessLargeImages();

            /* Return the cache */

            return cache;
        }
    }
    
    /**
     * Removes excessive large image caches.
     */
    
    private void unloadExcessLargeImages(){

	    /* Collect the image readers which have a large memory footprint */
	    
	    ArrayList list = new ArrayList();

	    for( Iterator iterator = caches.iterator(); iterator.hasNext(); ){
	    	
	    	ImageCache cache = (ImageCache)iterator.next();
	    	
	        if(( cache.image instanceof FileImageMR ) &&
        		ImageUtil.hasLargeMemoryFootprint(((FileImageMR)cache.image).getImageReader()))
	        	list.add( cache );
	    }
	    
        /* Remove them if there are too many - remove the old ones first */

	    int excessiveLargeImages = 10;

        // Only caches whose file image reader reports a large memory footprint count toward the
        // limit of 10. Smaller images and images cached through getImageCache are never unloaded
        // here.
        if( list.size() > excessiveLargeImages ){
        	
            Collections.sort( list, new Comparator(){
            	public int compare( Object o1, Object o2 ){
            		ImageCache cache1 = (ImageCache)o1;
            		ImageCache cache2 = (ImageCache)o2;
           			// Sorts the large caches by last access time, oldest first, so the first
           			// entries of the list are the ones to unload.
           			return (int)( cache1.lastAccessTime - cache2.lastAccessTime );
            	}
            });

            // For example, with 12 large caches the 2 least recently accessed are unloaded. The
            // cache just added has the latest access time, so it sorts after the older ones.
            int excess = list.size() - excessiveLargeImages;
            
            for( int a = 0; a < excess; a++ ){

            	ImageCache cache = (ImageCache)list.get( a );
            	
                Message.print( "ImagePixelCache", "Unloading large image '" + ((FileImageMR)cache.image).getFileName() + "'" );

            	// The cache is dropped from the list before it is cleared and closed. Holders that
            	// still reference it can detect this through isClosed.
            	caches.remove( cache );
            	cache.clear();
            	
            	cache.closed = true;
            	
            	if( cache.fileBacked )
            		cache.image.close( true );
            }
        }    	
    }
    
    /** 
     * Gets the cache for a standard image.
     */
    
    public final ImageCache getImageCache( StandardImageMR image )
    throws Exception{
    	return getImageCache( image, null );
    }

    /** 
     * Gets the cache for a standard image.
     */
    
    public final ImageCache getImageCache( StandardImageMR image, RenderHints hints )
    throws Exception{
    	
    	// The resource name is the lookup key, so an image without one cannot be matched later.
    	if( image.getResourceName() == null )
    		throw new RuntimeException("ImagePixelCache : Cannot cache an image [" + image + "] without an underlying resource" );
      
      synchronized( caches ){
      	
          for( Iterator iterator = caches.iterator(); iterator.hasNext(); ){
              ImageCache cache = (ImageCache)iterator.next();
              if( cache.caches( image.getResourceName(), hints )){
              	cache.lastAccessTime = System.currentTimeMillis();
                  return cache;
              }
          }
          
          /* Otherwise, create a new cache for the image. */

          ImageCache cache = new ImageCache( image, hints, false );            
          caches.add( cache );
          return cache;
      }
    }
    
    /**
     * Returns true if an image is cached.
     */
    
    public final boolean isCached( StandardImage image ){

    	if( image == null ){
    		return false;
    	}
    	
        synchronized( caches ){

        	for( Iterator iterator = caches.iterator(); iterator.hasNext(); ){

        		ImageCache imageCache = (ImageCache)iterator.next();
        		
        		// Compares by identity, not by resource name.
        		if( imageCache.getImage() == image ){
        			return true;
        		}
        	}

        	return false;
    	}
    }
    
    /**
     * Clears the cache.
     */
    
    public final void clear(){

        synchronized( caches ){

        	// Iterates over a copy while closing each cache, then empties the list.
        	for( ImageCache cache : caches.toArray( new ImageCache[0] )){
            	cache.clear();
            	cache.closed = true;
            	
            	if( cache.fileBacked )
            		cache.image.close( true );
            }

        	caches.clear();
        }
        
        Message.print( "ImagePixelCache", "Cleared the image pixel cache" );
    }

    /**
     * Trims the cache - removes old tiles and ImageCache objects that are not being
     * used anymore.
     */
    
	public final void timerEvent( Timer timer ){

		int tilesTrimGrace = 1; /* minutes */
		int unusedCacheRemoveGrace = 5; /* minutes */
		
		long currentTime = System.currentTimeMillis();
		
		// The grace periods are in milliseconds: 1 minute is 60000 ms and 5 minutes is 300000 ms.
		long tilesTrimTime = currentTime - tilesTrimGrace*60*1000;
		long unusedCacheRemoveTime = currentTime - unusedCacheRemoveGrace*60*1000;
		
		/* Trim unused tiles */
		
		boolean trimmed = false;
		int tiles = 0;
		int imageCaches = 0;

		synchronized( caches ){
			
			// Reported only when there was at least one cache to trim, which keeps an empty cache
			// from printing every timer tick.
			trimmed = caches.size() > 0;
			
			// Iterates over a copy because caches may be removed from the list inside the loop.
			for( ImageCache cache : caches.toArray( new ImageCache[0] )){

				MInteger processed = new MInteger( 0 );
				
				// processed receives the number of tiles in this cache that are still active after
				// the trim.
				cache.trim( tilesTrimTime, processed );
				
				tiles += processed.get();
				
				/* Close the image cache if there are no tiles left and it is old */
				
				if( processed.get() == 0 && cache.lastAccessTime < unusedCacheRemoveTime ){
					caches.remove( cache );
		        	cache.closed = true;
		            if( cache.fileBacked )
		            	cache.image.close( true );
				}
			}	

			imageCaches = caches.size();
		}

		/* Report on what was done */

		if( trimmed ){
			Message.print( "ImagePixelCache", "Trimmed the image pixel cache, " + tiles + " tiles remaining for " + imageCaches + " images" );
		}
	}
   
   /** 
    * Shuts down the cache.
    */
	
	public final void shutdownEvent()
	throws Exception{
		clear();		
	}

    /** 
     * Gets the open files.
     */
    
    public final void getOpenFiles( ArrayList<String> array ){
    	return;
    }


    /** 
     * Releases a file.
     */
    
    public final void releaseFile( String absoluteFileName )
    throws Exception{
    	
    	ArrayList list = new ArrayList();
    	
        synchronized( caches )
        {
            // Matching caches are collected first and removed in a second loop, so the list is not
            // modified while it is being iterated.
            for( Iterator iterator = caches.iterator(); iterator.hasNext(); ){
                ImageCache imageCache = (ImageCache)iterator.next();
                if( imageCache.sameResource( absoluteFileName ))
                	list.add( imageCache );
            }

            for( Iterator iterator = list.iterator(); iterator.hasNext(); ){
                ImageCache imageCache = (ImageCache)iterator.next();
                imageCache.clear();
                imageCache.closed = true;
                if( imageCache.fileBacked )
                	imageCache.image.close( true );
                caches.remove( imageCache );
            }
        }

        /* Report on what was done */

        if( list.size() > 0 )
        	Message.print( "ImagePixelCache", "Closed " + list.size() + " image pixel caches of file '" + absoluteFileName + "'" );
	}

    /** 
     * Notifies that a file was created.
     */
    
    public final void createdFile( String absoluteFileName ){
		return;	
    }
    
    /**
     * Gets the best level to use for a rendering with a given number of pixels per screen pixel
     * and a maximum number of image levels.
     */
    
    public static int getBestLevel( double pixelsPerScreen, int maxLevels ){
    	
		// A single-level image, or a non-positive maxLevels, always uses level 0.
		if( maxLevels <= 1 )
			return 0;
		
		int level = 0;
		
		for( ; ; ){
			
			// Finds the highest level whose pixel size 2^level still satisfies 2*2^level <=
			// pixelsPerScreen, capped at maxLevels - 1. For example, pixelsPerScreen 5 with 4
			// levels gives level 2, because 2*4 = 8 exceeds 5.
			int pw =  1 << level; /* assume same shift in x and y */
			
			if( pw*2.0 > pixelsPerScreen )
				break;
			
			if( level + 1 == maxLevels )
				break;
			
			level++;
		}
		
		return level;
    }
    
	/** An image cache for all levels of a tiled image with a given set of render hints. */
    
	public static class ImageCache {
		
	   private StandardImageMR image;
	   private ImageSampleModel sampleModel;
	    
	   private RenderHints renderHints;
	   
	   private ImageLevelCache[] levels;
	    
	   private boolean fileBacked;
	   private long lastAccessTime;
	   
	   private boolean closed;
	   
	   protected ImageCache( StandardImageMR image, RenderHints renderHints, boolean fileBacked )
	   throws Exception{
		   
		   this.image = image;
		   this.renderHints = renderHints;
		   this.fileBacked = fileBacked;
		   
		   sampleModel = this.image.getSampleModel();
		   levels = new ImageLevelCache[ image.getLevelCount() ];
		   for( int a = 0; a < levels.length; a++ ){
		       levels[a] = new ImageLevelCache( this, a );
		   }
		   
		   lastAccessTime = System.currentTimeMillis();
	   }

	   public boolean isClosed(){
		   return closed;
	   }
	   
	   public StandardImageMR getImage(){
		   return image;
	   }
	   
	   public RenderHints getRenderHints(){
		   return renderHints;
	   }
    
	   protected boolean sameResource( String fileName ){
		   
		   String resourceName = image.getResourceName();
		   
		   if( resourceName == null )
			   return false;
		   
		   return resourceName.equals( fileName );
	   }
	   
	   protected boolean caches( String file, RenderHints renderHints ){

		   if( !sameResource( file ))
			   return false;
				  
		   // Two null hint sets match each other. A null set never matches a non-null one.
		   if( this.renderHints == null && renderHints == null )
			   return true;
		   
		   if( this.renderHints == null || renderHints == null )
			   return false;
		   
		   return renderHints.sameRendering( this.renderHints );
	   }
	   	   
	   protected void trim( long trimTime, MInteger processed ){
		   for( ImageLevelCache level : levels ){			   
			   level.trim( trimTime, processed );
		   }
	   }
	   
	   public int getLevelCount(){
		   return levels.length;
	   }
	   
	   public ImageLevelCache getLevel( int level ){
		   return levels[level];
	   }
	   
	   public void clear(){
		   for( ImageLevelCache level : levels ){
			   level.clear();
		   }
	   }
	}
	
    /** A cache for a tiled image level, split into tiles of 200 x 200 pixels. */
	
    public static class ImageLevelCache {
    	private ImageCache imageCache;
        private int level;
        private int width;
        private int height;

        private int redIndex;
        private int greenIndex;
        private int blueIndex;
        
        private int tileColumns;
        private int tileRows;
        private ImageTile[][] tiles;
        
        protected ImageLevelCache( ImageCache imageCache, int level ){
        	this.imageCache = imageCache;
            this.level = level;
            // Each level halves the size of the level before it. Level 2 divides width and height
            // by 4, and integer division truncates.
            int pw =  1 << level; /* assume same shift in x and y */
            width = imageCache.image.getWidth()/pw;
            height = imageCache.image.getHeight()/pw;
            // Rounds up to whole 200 pixel tiles. For example, a width of 1000 at level 2 gives
            // 1000/4 = 250 pixels and 1 + 249/200 = 2 columns.
            tileColumns = 1 + (width - 1)/200;
            tileRows = 1 + (height - 1)/200;
            tiles = new ImageTile[tileRows][];
            
            int[] rgbIndexes = imageCache.image.getColorModel().getRGBIndexes();
            // If the color model gives no RGB indexes, bands 0, 1 and 2 are read as red, green and
            // blue.
            redIndex = rgbIndexes == null ? 0 : rgbIndexes[0];
            greenIndex = rgbIndexes == null ? 1 : rgbIndexes[1];
            blueIndex = rgbIndexes == null ? 2 : rgbIndexes[2];
        }
        
        public ImageCache getImageCache(){
        	return imageCache;
        }
        
        public void clear(){
        	synchronized( tiles ){
        		for( int a = 0; a < tiles.length; a++ ){
        			tiles[a] = null;
        		}
        	}
        }

    	protected void trim( long trimTime, MInteger processed ){
    		
    		synchronized( tiles ){

    			for( int row = 0; row < tiles.length; row++ ){
    		        
    				ImageTile[] columns = tiles[row];
    				
    				if( columns == null )
    					continue;
    				
    				int active = 0;
    				
    				for( int column = 0; column < columns.length; column++ ){

    					ImageTile tile = columns[column];
    					
    					if( tile == null ){
    						continue;
    					}
    					
    					// Tiles not accessed since trimTime are closed and dropped. The next read
    					// of such a tile grabs it again from the image.
    					if( tile.lastAccessTime < trimTime ){
    						tile.close();
    						columns[column] = null;
    					}
    					else{
    						active++;
    					}
    				}
    				
    				/* Remove if the row is not being used anymore */
    				
    				if( active == 0 ){
    					tiles[row] = null;
    				}
    				
    				// Adds the number of tiles kept in this row to the caller's running total.
    				processed.increase( active );
    			}
    		}
    	}

    	public int getLevel(){
        	return level;
        }
        
        public int getWidth() { 
        	return width; 
        }
        
        public int getHeight() { 
        	return height; 
        }

        public boolean isValidX( int x ){
            if( x < 0 || x >= width )
                return false;
            else
                return true;
        }

        public boolean isValidY( int y ){
            if( y < 0 || y >= height )
                return false;
            else
                return true;
        }

        /** Creates an access cursor. */ 
        
        public static Object[] createAccessCursor(){
        	/* 0: tile coordinates (IPoint), 1: raster cursor cache (RasterCursorCache), 2: last tile (ImageTile) */
        	return new Object[]{ new IPoint( 0, 0 ), new RasterCursorCache(), null };
        }
        
        protected ImageTile getTile( IPoint tileCoords, ImageTile tile, long time )
        throws Exception{
        	
            ImageTile[] columns;

            /* Return directly the last tile used, to save the time to compute the tile coordinates */

            if(( tile != null ) && tile.position.same( tileCoords )){
            	tile.lastAccessTime = time;
            	return tile;
            }

            /* Try to return from the current tiles without synchronization */
            
            if((( columns = tiles[tileCoords.y] ) != null ) && ( columns[tileCoords.x] != null )){
            	tile = columns[tileCoords.x];
            	tile.lastAccessTime = time;
            	return tile;
            }
            
            /* Create a new tile if needed, and store it */

            synchronized( tiles ){

            	// A row array is allocated only when the first tile of that row is requested. trim
            	// sets the row back to null once none of its tiles is active.
            	if(( columns = tiles[tileCoords.y] ) == null ){
            		columns = new ImageTile[tileColumns];
            		tiles[tileCoords.y] = columns;
            	}

            	if(( tile = columns[tileCoords.x] ) == null ){
            		
            		/* Compute tile coords */
            		
            		int x1 = tileCoords.x*200;
            		int y1 = tileCoords.y*200;
            		// Edge tiles are clipped to the level size. For a level 450 pixels wide, tile
            		// column 2 covers x 400 to 450, so it is only 50 pixels wide.
            		int x2 = Math.min( width, x1 + 200 );
            		int y2 = Math.min( height, y1 + 200 );

            		/* Get the tile raster */
            		
            		ImageSampleRaster raster = imageCache.image.grabLevel( level, x1, y1, x2 - x1, y2 - y1 );
            		
            		/* Create the tile */
            		
            		tile = new ImageTile(
            				new IPoint( tileCoords.x, tileCoords.y ),
            				raster,
            				time );
            		
            		/* Process the tile using the render hints */
            		 
            		if( imageCache.renderHints != null ){
            			// Render hints produce a BufferedImage for the tile, and any extra rasters
            			// they create are kept so they can be closed together with the tile.
            			tile.extraRasters = new ArrayList<ImageSampleRaster>();
            			tile.image = imageCache.renderHints.process(
            					imageCache.image,
            					new Rectangle( x1, y1, x2 - x1, y2 - y1 ),
            					raster,
            					tile.extraRasters );
            		}
            			
            		/* Set the tile and return */
            		
            		columns[tileCoords.x] = tile;
            	}
            		
            	tile.lastAccessTime = time;
            	return tile;
            }
        }
       
        /**
         * Gets a color on the image.
         * @param x,y coordinates of the pixel
         * @param accessCursor The access cursor.
         * @return the color at (x, y) in sRGB cm
         */
        
        public int getColor( int x, int y, long time, Object[] accessCursor )
        throws Exception{
        	
        	IPoint tileCoords = (IPoint)accessCursor[0];
        	
        	// Tile indexes come from integer division by the 200 pixel tile size, and x and y then
        	// become offsets within that tile. For example, x = 450 gives tile column 2 and offset
        	// 50.
        	tileCoords.x = x/200;
        	tileCoords.y = y/200;
        	
        	ImageTile tile = getTile( tileCoords, (ImageTile)accessCursor[2], time );
        	accessCursor[2] = tile;

        	x -= 200*tileCoords.x;
        	y -= 200*tileCoords.y;
        	
        	/* Check bounds */
        	
        	if( x >= tile.raster.getWidth() )
        		return 0;
        	
        	if( y >= tile.raster.getHeight() )
        		return 0;
        	
        	/* Return the RGB value depending on the cached image type */
        	
        	if( tile.image != null ){
        		
        		/* If there is a BufferedImage pre-processing, use it */
        		
        		return tile.image.getRGB( x, y );
        	}
        	else
        	
        	if( tile.raster instanceof IntPackedRaster ){
        		
        		/* Skip the object and just go for it */
        		
        		IntPackedRaster ipr = (IntPackedRaster)tile.raster;
        	
        		// Reads the packed ARGB int directly from the tile buffer, indexed row by row.
        		int index = y*ipr.getWidth() + x;
        		return ipr.getIntBuffer()[index];
        	}
        	else{
        		
           	    RasterCursorCache scc = (RasterCursorCache)accessCursor[1];
                RasterCursor cursor = scc.getCursor( tile.raster ); /* One map per level */
                
                cursor.setPosition( x, y );

                // Raster samples are packed into an opaque ARGB int with alpha set to 255.
                return 255 << 24
                | tile.raster.getInt1( cursor, redIndex ) << 16
                | tile.raster.getInt1( cursor, greenIndex ) << 8
                | tile.raster.getInt1( cursor, blueIndex );
        	} 
        }

        /**
         * Gets a color on the image.
         * @param imageLevel 0 to read the pixel directly, else passed on to the pixel interpolation.
         * @param x,y coordinates (in level pixels) of the pixel.
         * @param accessCursor The access cursor
         * @return the color in sRGB cm
         */

        public int getColor( int imageLevel, double x, double y, long time, Object[] accessCursor )
        throws Exception{

            // The integer part selects the tile and the pixel. The fractional position relative to
            // the tile, such as 450.7 - 400 = 50.7, is what gets passed to the interpolation.
            int px = (int)x;
            int py = (int)y;
        	
        	IPoint tileCoords = (IPoint)accessCursor[0];
        	
        	tileCoords.x = px/200;
        	tileCoords.y = py/200;

        	ImageTile tile = getTile( tileCoords, (ImageTile)accessCursor[2], time );
        	accessCursor[2] = tile;
        	
        	px -= 200*tileCoords.x;
        	py -= 200*tileCoords.y;

        	/* Check bounds */
        	
        	if( px >= tile.raster.getWidth() )
        		return 0;
        	
        	if( py >= tile.raster.getHeight() )
        		return 0;
        	
        	/* The cached image can be rendered using BufferedImage pixel interpolation */
        	
        	if( tile.image != null ){
        		// Level 0 reads the pixel directly. Any other value is handed to
        		// PixelInterpolation.
        		if( imageLevel == 0 ){
        			return tile.image.getRGB( px, py );
        		}
        		else{
                	return PixelInterpolation.getColorBufferedImage( imageLevel, tile.image, x - 200*tileCoords.x, y - 200*tileCoords.y );
        		}
        	}
        	else
        	
        	/* Image is an IntPackedRaster and interpolation on packed pixels is needed */
        	
        	if( tile.raster instanceof IntPackedRaster ){

        		IntPackedRaster ipr = (IntPackedRaster)tile.raster;

        		int[] buffer = ipr.getIntBuffer();
        		
        		if( imageLevel == 0 ){
        			return buffer[py*ipr.getWidth() + px];
        		}
        		else{
        			return PixelInterpolation.getColor( imageLevel, buffer, ipr.getWidth(), ipr.getHeight(), x - 200*tileCoords.x, y - 200*tileCoords.y );
        		}
        	}
        	else{

        		/* Return directly for pixels without color interpolation */
        		
           	    RasterCursorCache scc = (RasterCursorCache)accessCursor[1];
                RasterCursor cursor = scc.getCursor( tile.raster ); /* One map per level */
                
                cursor.setPosition( px, py );

                return 255 << 24
                | tile.raster.getInt1( cursor, redIndex ) << 16
                | tile.raster.getInt1( cursor, greenIndex ) << 8
                | tile.raster.getInt1( cursor, blueIndex );
        	}
        }
       
        /**
         * Gets the sample value of a pixel.
         */
        
        public int getSampleInt1( int x, int y, int b, long time, Object[] accessCursor )
        throws Exception{
        	
        	IPoint tileCoords = (IPoint)accessCursor[0];
        	
        	tileCoords.x = x/200;
        	tileCoords.y = y/200;
        	
        	ImageTile tile = getTile( tileCoords, (ImageTile)accessCursor[2], time );
        	accessCursor[2] = tile;

        	x -= 200*tileCoords.x;
        	y -= 200*tileCoords.y;

        	ImageSampleRaster raster = tile.raster;

       	    RasterCursorCache scc = (RasterCursorCache)accessCursor[1];
            RasterCursor cursor = scc.getCursor( raster ); /* One map per level */
            
            cursor.setPosition( x, y );

        	return raster.getInt1( cursor, b );
        }
       
        /**
         * Gets the sample value of a pixel.
         */
        
        public int getSampleInt2( int x, int y, int b, long time, Object[] accessCursor )
        throws Exception{
        	
        	IPoint tileCoords = (IPoint)accessCursor[0];
        	
        	tileCoords.x = x/200;
        	tileCoords.y = y/200;
        	
        	ImageTile tile = getTile( tileCoords, (ImageTile)accessCursor[2], time );
        	accessCursor[2] = tile;

        	x -= 200*tileCoords.x;
        	y -= 200*tileCoords.y;

        	ImageSampleRaster raster = tile.raster;

       	    RasterCursorCache scc = (RasterCursorCache)accessCursor[1];
            RasterCursor cursor = scc.getCursor( raster ); /* One map per level */
            
            cursor.setPosition( x, y );

            return raster.getInt2( cursor, b );
        }

        /**
         * Gets the sample value of a pixel.
         */
        
        public int getSampleInt4( int x, int y, int b, long time, Object[] accessCursor )
        throws Exception{
        	
        	IPoint tileCoords = (IPoint)accessCursor[0];
        	
        	tileCoords.x = x/200;
        	tileCoords.y = y/200;
        	
        	ImageTile tile = getTile( tileCoords, (ImageTile)accessCursor[2], time );
        	accessCursor[2] = tile;

        	x -= 200*tileCoords.x;
        	y -= 200*tileCoords.y;

        	ImageSampleRaster raster = tile.raster;

       	    RasterCursorCache scc = (RasterCursorCache)accessCursor[1];
            RasterCursor cursor = scc.getCursor( raster ); /* One map per level */
            
            cursor.setPosition( x, y );

        	return raster.getInt4( cursor, b );
        }

        /**
         * Gets the sample value of a pixel.
         */
        
        public float getSampleFloat4( int x, int y, int b, long time, Object[] accessCursor )
        throws Exception{
        	
        	IPoint tileCoords = (IPoint)accessCursor[0];
        	
        	tileCoords.x = x/200;
        	tileCoords.y = y/200;
        	
        	ImageTile tile = getTile( tileCoords, (ImageTile)accessCursor[2], time );
        	accessCursor[2] = tile;

        	x -= 200*tileCoords.x;
        	y -= 200*tileCoords.y;

        	ImageSampleRaster raster = tile.raster;

       	    RasterCursorCache scc = (RasterCursorCache)accessCursor[1];
            RasterCursor cursor = scc.getCursor( raster ); /* One map per level */
            
            cursor.setPosition( x, y );

        	return raster.getFloat4( cursor, b );
        }

        /**
         * Gets the sample value of a pixel.
         */
        
        public double getSampleFloat8( int x, int y, int b, long time, Object[] accessCursor )
        throws Exception{
        	
        	IPoint tileCoords = (IPoint)accessCursor[0];
        	
        	tileCoords.x = x/200;
        	tileCoords.y = y/200;
        	
        	ImageTile tile = getTile( tileCoords, (ImageTile)accessCursor[2], time );
        	accessCursor[2] = tile;

        	x -= 200*tileCoords.x;
        	y -= 200*tileCoords.y;
        	
        	ImageSampleRaster raster = tile.raster;

       	    RasterCursorCache scc = (RasterCursorCache)accessCursor[1];
            RasterCursor cursor = scc.getCursor( raster ); /* One map per level */
            
            cursor.setPosition( x, y );

        	return raster.getFloat8( cursor, b );
        }
        
        /**
         * Gets the number value of a pixel sample.
         */
        
        public double getSampleFloat( int x, int y, int b, long time, Object[] accessCursor )
        throws Exception{
        	
        	/* Dispatch on the sample data type of the image sample model */
        	
        	int st = imageCache.sampleModel.getSampleDataType();
        	
        	if( st == 108 ){
        		return getSampleFloat4( x, y, b, time, accessCursor );
        	}
        	else
        	if( st == 109 ){
        		return getSampleFloat8( x, y, b, time, accessCursor );
        	}
        	else
        	if( st == 102 ){
        		return getSampleInt1( x, y, b, time, accessCursor );
        	}
        	else
        	if( st == 104 ){
        		return getSampleInt2( x, y, b, time, accessCursor );
        	}
        	else
        	if( st == 106 ){
        		return getSampleInt4( x, y, b, time, accessCursor );
        	}
        	else
        	if( st == 103 ){
        		return getSampleInt1( x, y, b, time, accessCursor );
        	}
        	else
        	if( st == 105 ){
        		return getSampleInt2( x, y, b, time, accessCursor );
        	}
        	else
            if( st == 107 ){
            	return getSampleInt4( x, y, b, time, accessCursor );
            }
        	
    		// Any sample data type not handled above logs a warning and yields 0.0.
    		Message.printWarning( "ImagePixelCache", "Invalid sample type " + imageCache.sampleModel.getSampleDataType() + " for raster" );
    		return 0.0;
        }
        
        /**
         * Gets the pixel samples.
         */
        
        public void getPixel( int x, int y, SampleValue[] values, SpecialSamples specialSamples, long time, Object[] accessCursor )
        throws Exception{
        	
        	IPoint tileCoords = (IPoint)accessCursor[0];
        	
        	tileCoords.x = x/200;
        	tileCoords.y = y/200;
        	
        	ImageTile tile = getTile( tileCoords, (ImageTile)accessCursor[2], time );
        	accessCursor[2] = tile;

        	x -= 200*tileCoords.x;
        	y -= 200*tileCoords.y;

        	ImageSampleRaster raster = tile.raster;

       	    RasterCursorCache scc = (RasterCursorCache)accessCursor[1];
            RasterCursor cursor = scc.getCursor( raster ); /* One map per level */
            
            cursor.setPosition( x, y );

        	raster.getPixel( cursor, values, specialSamples );
        }
    }
    
    /** A tile in an image level */
    
	private static class ImageTile {
        
        private IPoint position;
        private ImageSampleRaster raster;
        private BufferedImage image; /* only if rendered */
    	private ArrayList<ImageSampleRaster> extraRasters; /* temp. cached extra rasters generated by a rendering plan */
        private long lastAccessTime;
        
        protected ImageTile( IPoint position, ImageSampleRaster raster, long time ){
            this.position = position;
            this.raster = raster;
        	lastAccessTime = time;
        }
        
        protected void close(){
        	// Closes the tile raster and any extra rasters produced by the render hints, and drops
        	// the rendered image.
        	raster.close();
        	image = null;
        	if( extraRasters != null )
        		for( ImageSampleRaster e : extraRasters )
        			e.close();
        }
    }
	
	/** A cursor cache for rasters. */
	
	private static class RasterCursorCache {
		private ImageSampleRaster raster;
		private RasterCursor cursor;
 
		protected RasterCursorCache(){
		}
		
		protected RasterCursor getCursor( ImageSampleRaster raster ){
			// A new cursor is created only when the raster changes. Reads that stay within the
			// same tile reuse the existing cursor.
			if( raster != this.raster ){
				this.raster = raster;
				cursor = raster.createCursor();
			}
			return cursor;
		}
	}
}
