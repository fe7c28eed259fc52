package com.torvibex.orbitx.dem.datatype;

/** Collect the line parts inside each raster cell and the parameter value of ray intersections (start and end). */
final class IntersectionParts
{
   /**
    * Number of valid entries, from 0 to 4. A fifth add throws ArrayIndexOutOfBoundsException.
    */
   int count;
   double[] values;                                                        // intersect points along line
   private double[] ends;                                                  // intersect end points along line
   int[] rasterX;                                                          // raster X at index
   int[] rasterY;                                                          // raster Y at index
   /**
    * A permutation over the entries. values, rasterX and rasterY stay in insertion order and are
    * read through order[i].
    */
   int[] order;                                                            // order of the intersections, sort(values) as indicies

   IntersectionParts()
   {
      this.count = 0;
      this.values = new double[4];
      this.ends = new double[4];
      this.rasterX = new int[4];
      this.rasterY = new int[4];
      this.order = new int[4];
   }

   final void add(double inside, double outside, int rx, int ry)
   {
      // Each add resets order to identity for its slot, so sort must run after the last add.
      this.order[this.count] = this.count;
      this.values[this.count] = inside;
      this.ends[this.count] = outside;
      this.rasterX[this.count] = rx;
      this.rasterY[this.count] = ry;
      this.count++;
   }

   final void sort()
   {
      if (this.count < 2)
      {
         return;
      }
      // Bubble sort on indices. The strict < keeps equal starts in insertion order.
      for (int i = 1; i < count; i++)
      {
         for (int j = 0, last = count - i; j < last; j++)
         {
            if (values[(order[j + 1])] < values[(order[j])])
            {
               int o = order[j];
               order[j] = order[j + 1];
               order[j + 1] = o;
            }
         }
      }
      // Checks the result is ascending and throws otherwise.
      for (int i = 0; i < count - 1; i++)
      {
         if (values[order[i + 1]] < values[order[i]])
         {
            throw new RuntimeException("IntersectionParts : Invalid sort: " +
               values[order[i]] + ".." + values[order[i + 1]]);
         }
      }
   }
}
