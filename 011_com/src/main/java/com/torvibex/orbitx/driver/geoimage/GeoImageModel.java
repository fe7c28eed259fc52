/*
 * Wraps one prebuilt Model as a single-block iterator: nextBlock hands out the whole model once,
 * rewind lets it be handed out again, and close releases the pixel data of its images. Each of
 * these three methods synchronizes on one private lock, so the read flag and the model reference
 * change together.
 */
package com.torvibex.orbitx.driver.geoimage;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.cache.ImagePixelCache;
import com.torvibex.tool.message.Message;

final class GeoImageModel implements ModelIterator
{ private Model model;
  /**
   * False until nextBlock returns the model; rewind clears it again.
   */
  private boolean blockRead;
  
  private Object lock = new Object();

  GeoImageModel(Model model)
  { if (model==null)
      throw new IllegalArgumentException(
        "GeoImageModel : Model is null");
    this.model=model;
  }
  
  public final ModelDefinition getModelDefinition()
    throws Exception
  {return(model.getDefinition());}
  
  public final int getBlockCount()
    throws Exception
  {return(1);}
    
  public final Model nextBlock()
    throws Exception
  { synchronized (lock)
    { if (!blockRead)
      { blockRead=true;
        return(model);
      }
      else
        return(null);
    }
  }
  
  public final void rewind()
  { synchronized (lock)
    {blockRead=false;}
  }
  
  public final void close()
  { SpatialImage spatialImage;
    StandardImage standardImage;
    int i;
  
    synchronized (lock)
    { if (model==null)
        return;
    
      // Each object's spatial part is cast to SpatialImage; images held by the shared pixel cache
      // are skipped and left open.
      for (i=0;i<model.getObjectCount();i++)
      { if ((spatialImage=(SpatialImage)(model.getObject(i).getSpatialObject()))!=null)
        { if ((standardImage=spatialImage.getImage())!=null)
          { if (!ImagePixelCache.getInstance().isCached(standardImage))
            { try
              {standardImage.close(false);}
              catch (Exception e)
              {Message.printError("GeoImageModel",e,"Error while closing image");}
            }
          }
        }
      }
      // Clearing the model makes a second close return at once instead of closing the images
      // again.
      model=null;
    }
  }
}
