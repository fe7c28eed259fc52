/*
 * Orders container parts by ascending size, so sorting a list puts the smallest parts first; equal
 * sizes compare as equal.
 */
package com.torvibex.orbitx.pointcloud.format.opc.util;

import com.torvibex.tool.Numbers;

import java.util.Comparator;

public final class ContainerFilePartSizeSorter implements Comparator<ContainerFilePart>
{
    @Override
    public final int compare(ContainerFilePart part1, ContainerFilePart part2)
    {
        return Numbers.compareLong(part1.getSize(),part2.getSize());
    }
}
