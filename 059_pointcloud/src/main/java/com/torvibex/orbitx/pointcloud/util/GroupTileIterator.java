/*
 * Chains a fixed array of tile iterators into one and yields each iterator's tiles in array order.
 * position only moves forward past exhausted iterators, so hasNext and next may be called in any
 * order, and an empty array yields nothing.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.TileIndex;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class GroupTileIterator
      implements Iterator<TileIndex>
{

  private Iterator<TileIndex>[] iterators;
  private int position;

  public GroupTileIterator(Iterator<TileIndex>[] iterators)
  {
    this.iterators = iterators;
    position = 0;
  }

  @Override
  public final boolean hasNext()
  {
    while (position < iterators.length)
    {
      if (iterators[position].hasNext())
        return true;
      else
        position++;
    }
    return false;
  }

  @Override
  public final TileIndex next()
  {
    while (true)
    {
      if (position >= iterators.length)
        throw new NoSuchElementException();
      // Tiles are returned as given, with no wrapping.
      if (iterators[position].hasNext())
        return iterators[position].next();
      else
        position++;
    }
  }

  @Override
  public final void remove()
  {
    throw new RuntimeException("GroupTileIterator : This iterator cannot be modified");
  }

}
