package com.torvibex.orbit.core.functions;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;

/**
 * Helper class, offers methods to retrieve arguments of an expression.
 */
public final class Arguments {


    /**
     * Static helpers only; the class is never instantiated.
     */
    private Arguments() {}


    /**
     * Returns the string at 'index' in 'args'.
     */
    public static String getString(Object[] args, int index) {
        // do we have a string at 'index'?
        if (index >= args.length) {
            // An index past the end means the argument was not given, so null is returned instead
            // of an exception. A negative index still throws.
            return null;
        }

        Object arg;
        if ((arg=args[index])==null) {
            return null;
        }

        // return the string
        return Strings.toString(arg);
    }


    /**
     * Returns the double at 'index' in 'args'. Will return null if there is nothing.
     */
    public static Double getDouble(Object[] args, int index) {
        // do we have a double at 'index'?
        if (index >= args.length) {
            return null;
        }

        Object arg;
        if ((arg=args[index])==null) {
            return null;
        }

        // get the string
        String str = Strings.toString(arg);

        // return the numerical value
        double v1 = Numbers.getDouble(str, 0);
        if (v1 != 0) {
            return new Double(v1);
        }
        // v1 is 0 here. The string is read a second time with a different second argument, so that
        // a real 0 can be told apart. Null is returned only when the two reads give 0 and 1.
        double v2 = Numbers.getDouble(str, 1);
        if (v2 != 1) {
            // v1 is 0 here, so this returns 0.0.
            return new Double(v1);
        }

        // invalid/undefined value
        return null;
    }


    /**
     * Returns the value of the double at 'index' in 'args'
     */
    public static double getDoubleValue(Object[] args, int index, double dft) {
        Double v;
        if ((v=getDouble(args, index))==null) {
            return dft;
        }
        return v.doubleValue();
    }


    /**
     * Returns the integer at 'index' in 'args'. Will return null if there is nothing.
     */
    public static Integer getInteger(Object[] args, int index) {
        // do we have an integer at 'index'?
        if (index >= args.length) {
            return null;
        }

        Object arg;
        if ((arg=args[index])==null) {
            return null;
        }

        // get the string
        String str = Strings.toString(arg);

        // return the numerical value
        double v1 = Numbers.getDouble(str, 0);
        if (v1 != 0) {
            // The cast truncates toward zero and saturates. For example, 2.9 gives 2, -2.9 gives
            // -2, and 1e12 gives Integer.MAX_VALUE.
            return new Integer((int)v1);
        }
        double v2 = Numbers.getDouble(str, 1);
        if (v2 != 1) {
            // v1 is 0 here, so this returns 0.
            return new Integer((int)v1);
        }

        // invalid/undefined value
        return null;
    }


    /**
     * Returns the value of the integer at 'index' in 'args'
     */
    public static int getIntegerValue(Object[] args, int index, int dft) {
        Integer v;
        if ((v=getInteger(args, index))==null) {
            return dft;
        }
        return v.intValue();
    }

}
