package com.torvibex.orbit.core.object.attribute;

import com.torvibex.tool.message.Message;

import java.util.Comparator;
import java.util.TreeSet;

/** A helper class used to find natural breaks in the values of an attribute.
 * It applies a very simple algorithm with a local optimum.
 * <p>This algorithm is very poor for two considerations:<ul>
 * <li>There are usually many possible optima, depending on the initial settings.</li>
 * <li>When optima are reached in the initial small stage (and there are
 *     as many optima as possible tries), the algorithm stops.</li>
 * </ul>*/

final class NaturalBreaks implements Comparator<int[]>
{
    /** A reference to the sorted list of values. */
    private Object[] values;

    /** An array of double values, same length as the 'values' field. Entries correspond. */
    private double[] doubleValues;

    /** The instance count for each value. Same size as 'values'. */
    private long[] counts;

    /** The number of classes requested by the caller. */
    private int classCount;

    /** Indexes specifying the lower-inclusive
     * break indexes. Same size as classCount + 1. Break 0 is always 0, last break index is always
     * values.length.
     * Null if there are fewer attribute values than the requested number
     * of classes. */
    private int[] breaks;

    /** Computes natural breaks in an attribute. This must be called once the data
     * IS loaded into memory. */
    NaturalBreaks(Object[] values, long[] counts, int classCount)
    {
        this.values = values;
        this.counts = counts;
        this.classCount = classCount;

        doubleValues = new double[this.values.length];
        for (int i = 0; i < this.values.length; i++) {
            Object value = this.values[i];
            // Every value must be a Number, otherwise a ClassCastException is thrown.
            doubleValues[i] = ((Number)value).doubleValue();
        }

        Message.print("NaturalBreaks", "Calculating natural breaks, "+classCount+" classes");
        Message.print("NaturalBreaks", "Number of attribute values: "+totalCount());
        Message.print("NaturalBreaks", "Number of different attribute values: "+this.values.length);

        // breaks is null when there are fewer distinct values than requested classes; hasBreaks
        // and getBreakValues report that case.
        breaks = findNaturalBreaks();
        if (breaks != null) {
            Message.print("NaturalBreaks", "Found natural breaks");
            Message.print("NaturalBreaks", "Best spread is "+
                (breaks == null ? -1.0 : totalDeviation(breaks)));
        }
    }

    final boolean hasBreaks()
    {
        if (breaks != null) {
            return true;
        }
        return false;
    }

    final Object[] getBreakValues()
    {
        if (breaks == null) {
            return null;
        }
        // The result has classCount + 1 entries: the lowest value of each class, then the overall
        // maximum.
        Object[] values = new Object[breaks.length];
        for (int i = 0; i < breaks.length-1; i++) {
            values[i] = this.values[breaks[i]];
        }
        // The last break equals values.length, which is past the end, so the final entry uses the
        // last value instead.
        values[breaks.length-1] = this.values[this.values.length-1];
        return values;
    }

    /** Return the sum of instance counts. */
    private long totalCount()
    {
        long sum = 0;
        for (int i = 0; i < counts.length; i++) {
            sum += counts[i];
        }
        return sum;
    }

    /** Calculates the count-weighted sum of squared deviations of a class in a breaks partition. */
    private double classDeviation(int[] breaks, int index)
    {
        double sum = 0;
        long count = 0;
        // Each class covers indexes from breaks[index] inclusive to breaks[index+1] exclusive.
        // Values are weighted by their instance counts, so a value seen 3 times counts like 3
        // equal samples.
        for (int j = breaks[index], last = breaks[index+1]; j < last; j++) {
            double value = doubleValues[j];
            long cou = counts[j];
            sum += cou * value;
            count += cou;
        }
        final double average = sum / (double)count;

        double deviation = 0;

        /** Calculate sum of squared differences
         */
        for (int j = breaks[index], last = breaks[index+1]; j < last; j++) {
            double value = doubleValues[j];
            long cou = counts[j];
            double square = (value - average);
            square *= square;
            deviation += cou * square;
        }

        return deviation;
    }

    /** Calculates the total deviation of a partition of classes. */
    private double totalDeviation(int[] breaks)
    {
        double val = 0;
        for (int i = 0; i < classCount; i++) {
            val += classDeviation(breaks, i);
        }
        return val;
    }

    /** Duplicates a break array. */
    private static int[] copyBreaks(int[] breaks)
    {
        int[] ret = new int[breaks.length];
        for (int i = 0; i < breaks.length; i++) {
            ret[i] = breaks[i];
        }
        return ret;
    }

    /** Tries to adjust a break. It may lower or raise a matching break value
     * in order to reduce the total deviation. Each successful adjustment
     * decreases the deviation.
     * @return The adjusted break array, null if impossible.
     */
    private int[] adjustBreak(int[] breaks, int step)
    {
        // Each inner break gets two tries, lower then raise. With classCount 4 that gives 6 tries:
        // i=0 lowers break 1, i=1 raises break 1, up to i=5 raising break 3.
        final int total = (classCount-1) << 1;
        int[] newBreaks = copyBreaks(breaks);
        Double[] tries = new Double[total];
        for (int i = 0; i < total; i++) {
            boolean lower = (i & 1) == 0; // Lower or raise a break alternatively
            int breakIndex = 1 + i/2;     // Don't adjust first or last break

            if (lower) {
                newBreaks[breakIndex] -= step;
                // Dont allow:
                //     Decrease of a break to lower or equal than the previous break
                int diff = newBreaks[breakIndex] - newBreaks[breakIndex-1];
                // Lowering is only tried while the break stays above the previous one, so no class
                // becomes empty.
                if (diff > 0) {
                    tries[i] = new Double(totalDeviation(newBreaks));
                }
                // The trial change is undone right away so each try starts from the same
                // partition.
                newBreaks[breakIndex] += step;
            } else { // raise
                newBreaks[breakIndex] += step;
                int diff = newBreaks[breakIndex+1] - newBreaks[breakIndex];
                if (diff > 0) {
                    tries[i] = new Double(totalDeviation(newBreaks));
                }
                newBreaks[breakIndex] -= step;
            }
        }
        double current = totalDeviation(breaks);
        int best = -1;
        for (int i = 0; i < total; i++) {
            Double val;
            // Only tries strictly below the current deviation qualify. On equal results the first
            // try in order wins.
            if (tries[i] == null || (val = tries[i]).doubleValue() >= current) {
                continue;
            }
            if (best < 0 || val.doubleValue() < tries[best].doubleValue()) {
                best = i;
            }
        }
        if (best < 0) {
            return null;
        } else {
            boolean lower = (best & 1) == 0; // Lower or raise a break alternatively
            int breakIndex = 1 + best/2;     // Don't adjust first or last break
            if (lower) {
                // The chosen adjustment is applied to the caller's array in place, and that same
                // array is returned.
                breaks[breakIndex] -= step;
            } else {
                breaks[breakIndex] += step;
            }
            return breaks;
        }
    }

    /** Finds natural breaks in the list of values. */
    private int[] findNaturalBreaks()
    {
        int[] breaks = null;
        if (classCount <= values.length) {
            breaks = new int[classCount+1];
            breaks[0] = 0;
            // The first and last breaks are fixed at 0 and values.length; only inner breaks move.
            breaks[classCount] = values.length;

            /** Minimum size of a block */
            double step = values.length/(double)classCount;

            if (step < 1.0) {
                breaks = null;
            } else {
                double currentVal = 0;
                // Starting breaks are evenly spaced at floor(i * step). For example, 10 values in
                // 3 classes gives step 3.33 and breaks [0, 3, 6, 10].
                for (int i = 1; i < classCount; i++) {
                    currentVal += step;
                    breaks[i] = (int)Math.floor(currentVal);
                }
            }
        }

        if (breaks == null) {
            return null;
        }

        Message.print("NaturalBreaks", "Starting with spread "+totalDeviation(breaks));

        TreeSet loop = new TreeSet(this);
        for (;;)
        {
            // A copy is stored because adjustBreak modifies breaks in place; storing the array
            // itself would make the set entry change with it.
            loop.add(copyBreaks(breaks));

            int[] newBreaks = null;
            // Larger steps are tried first, so the first step size from 5 down to 1 that improves
            // the spread is taken.
            for (int step = 5; step > 0; step--) {
                if ((newBreaks = adjustBreak(breaks, step)) != null) {
                    break;
                }
            }

            if (newBreaks == null) {
                // No more tries, exit.
                break;
            }

            // The set uses this class as comparator, so contains compares break contents rather
            // than array identity.
            if (loop.contains(newBreaks)) {
                // Break loop, already computed.
                Message.print("NaturalBreaks", "Breaking loop after "+loop.size()+" tries");
                breaks = newBreaks;
                break;
            }

            breaks = newBreaks;
            Message.print("NaturalBreaks", "Better spread "+totalDeviation(breaks));
        }

        return breaks;
    }

    @Override
    public final int compare(int[] index1, int[] index2)
    {
        // All break arrays share the length classCount + 1. Break indexes are non-negative, so the
        // subtraction cannot overflow.
        for (int i = 0; i < index1.length; i++) {
            if (index1[i] != index2[i]) {
                return index1[i] - index2[i];
            }
        }
        return 0;
    }
}
