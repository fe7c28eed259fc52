/*
 * Returns the greatest preferred height among a list of holders or an array of blocks. The
 * holder-list form is what HorizontalPrintBlock uses for its height and vertical alignment.
 */
package com.torvibex.orbitx.uif.printlayout.layout;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;

import java.util.ArrayList;

/**
 * Layout utilities.
 *
 */
public class LayoutUtils
{
        /**Get the largest height of the list of PrintBlockHolder's.
         */
        public static double getMaxHeight(ArrayList<PrintBlockHolder> pbhs)
        {
                // Starting at 0 means an empty list yields 0 and negative heights are ignored.
                double maxHeight = 0;

                for(int i = 0, ii = pbhs.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = pbhs.get(i);
                        PrintBlock block = pbh.getBlock();

                        maxHeight = Math.max(maxHeight, block.getPreferredSize()[1]);
                }

                return maxHeight;
        }

        /**
         * Get the largest height of the given blocks.
         */
        public static double getMaxHeight(PrintBlock pbs[])
        {
                double maxHeight = 0;

                for(PrintBlock block : pbs)
                {
                        maxHeight = Math.max(maxHeight, block.getPreferredSize()[1]);
                }

                return maxHeight;
        }
}
