package com.torvibex.orbitx.dem.datatype;

/**
 * A DEM view generator produces a view of the DEM as seen from the given view.
 */
final class DEMViewRenderer
{
   /**
    * Not instantiable; only the static method is used.
    */
   private DEMViewRenderer()
   {
   }

   /**
    * Render the DEM view; currently does nothing.
    */
   static void renderView() throws Exception
   {
   }
}
