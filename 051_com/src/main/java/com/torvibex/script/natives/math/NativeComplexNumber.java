/*
 * Exposes a script class "Math.ComplexNumber" whose instances carry a mutable
 * java.awt.geom.Point2D.Double as their peer object, with x holding the real part and y the
 * imaginary part. Each script function is bound to a stateless FunctionCall held in a static
 * field, and getNativeFunction matches an incoming signature against the parsed declarations in a
 * fixed order and returns the matching call. Only create builds a new instance; every other call
 * reads or changes the peer of the context instance in place. The getters return Void and write
 * their result into the Float64 argument, so the caller supplies the target variable.
 */
package com.torvibex.script.natives.math;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectFloat64;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;

import java.awt.geom.Point2D;

public final class NativeComplexNumber implements NativeFunctionClass {
    /**
     * Compared by exact, case-sensitive string equality in acceptsClass, and used by create to
     * look up the class declaration when it wraps a new peer.
     */
    public static final String CLASSNAME = "Math.ComplexNumber";

    private static final FunctionDeclaration createDeclaration = FunctionDeclaration.parse("function static Math.ComplexNumber create(Float64 x,Float64 y)");
    private static final FunctionDeclaration setDeclaration = FunctionDeclaration.parse("function Void set(Math.ComplexNumber other)");
    /**
     * Returns Void because the value is delivered by overwriting the Float64 argument rather than
     * as a return value; getY, getLengthSq and getLength follow the same pattern.
     */
    private static final FunctionDeclaration getXDeclaration = FunctionDeclaration.parse("function Void getX(Float64 x)");
    private static final FunctionDeclaration setXDeclaration = FunctionDeclaration.parse("function Void setX(Float64 x)");
    private static final FunctionDeclaration addXDeclaration = FunctionDeclaration.parse("function Void addX(Float64 x)");
    private static final FunctionDeclaration getYDeclaration = FunctionDeclaration.parse("function Void getY(Float64 y)");
    private static final FunctionDeclaration setYDeclaration = FunctionDeclaration.parse("function Void setY(Float64 y)");
    private static final FunctionDeclaration addYDeclaration = FunctionDeclaration.parse("function Void addY(Float64 y)");
    private static final FunctionDeclaration addDeclaration = FunctionDeclaration.parse("function Void add(Math.ComplexNumber number)");
    private static final FunctionDeclaration mulAndAddDeclaration = FunctionDeclaration.parse("function Void mulAndAdd(Math.ComplexNumber a,Math.ComplexNumber b)");
    private static final FunctionDeclaration getLengthSqDeclaration = FunctionDeclaration.parse("function Void getLengthSq(Float64 len)");
    private static final FunctionDeclaration getLengthDeclaration = FunctionDeclaration.parse("function Void getLength(Float64 len)");


    private static final FunctionCall createCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            // The casts assume the runtime passes arguments of the declared Float64 type; any
            // other object model causes a ClassCastException here.
            double x = ((ObjectFloat64)args[0]).get();
            double y = ((ObjectFloat64)args[1]).get();
            Point2D.Double number = new Point2D.Double(x,y);
            // The peer is a fresh Point2D.Double, so instances created here never share coordinate
            // state with each other.
            return new ObjectInstance(proc.getRuntime().getClassDeclaration(CLASSNAME), number);
        }
    };

    private static final FunctionCall setCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            Point2D.Double self = (Point2D.Double)((ObjectInstance)context).getPeerObject();
            Point2D.Double other = (Point2D.Double)((ObjectInstance)args[0]).getPeerObject();
            // Copies the coordinate values rather than the peer reference, so later changes to
            // other do not affect self; passing self as its own argument leaves it unchanged.
            self.x = other.x;
            self.y = other.y;
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall getXCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            Point2D.Double self = (Point2D.Double)((ObjectInstance)context).getPeerObject();
            ObjectFloat64 x = (ObjectFloat64)args[0];
            // Writes into the caller's Float64 object, which acts as an output parameter; the
            // returned Void carries no value.
            x.set(self.x);
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall setXCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            Point2D.Double self = (Point2D.Double)((ObjectInstance)context).getPeerObject();
            self.x = ((ObjectFloat64)args[0]).get();
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall addXCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            Point2D.Double self = (Point2D.Double)((ObjectInstance)context).getPeerObject();
            ObjectFloat64 x = (ObjectFloat64)args[0];
            self.x += x.get();
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall getYCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            Point2D.Double self = (Point2D.Double)((ObjectInstance)context).getPeerObject();
            ObjectFloat64 y = (ObjectFloat64)args[0];
            y.set(self.y);
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall setYCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            Point2D.Double self = (Point2D.Double)((ObjectInstance)context).getPeerObject();
            self.y = ((ObjectFloat64)args[0]).get();
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall addYCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            Point2D.Double self = (Point2D.Double)((ObjectInstance)context).getPeerObject();
            ObjectFloat64 y = (ObjectFloat64)args[0];
            self.y += y.get();
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall addCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            Point2D.Double self = (Point2D.Double)((ObjectInstance)context).getPeerObject();
            Point2D.Double other = (Point2D.Double)((ObjectInstance)args[0]).getPeerObject();
            // Adds component by component in place: self 1+2i plus other 3+4i leaves self as 4+6i,
            // and passing self as other doubles it.
            self.x += other.x;
            self.y += other.y;
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall mulAndAddCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            Point2D.Double self = (Point2D.Double)((ObjectInstance)context).getPeerObject();
            Point2D.Double factor = (Point2D.Double)((ObjectInstance)args[0]).getPeerObject();
            // For example, with self 1+2i, factor 3+4i and addend 1+1i: x2 = 1*3 - 2*4 + 1 = -4
            // and y2 = 1*4 + 2*3 + 1 = 11, so self becomes -4+11i.
            Point2D.Double addend = (Point2D.Double)((ObjectInstance)args[1]).getPeerObject();
            // self = self * factor + addend (complex arithmetic)
            double x2 = self.x * factor.x - self.y * factor.y + addend.x;
            double y2 = self.x * factor.y + self.y * factor.x + addend.y;
            // Both results are computed into temporaries before either field is written, because
            // y2 still needs the original self.x; this also keeps the result correct when factor
            // or addend is the same instance as self.
            self.x = x2;
            self.y = y2;
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall getLengthSqCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            Point2D.Double self = (Point2D.Double)((ObjectInstance)context).getPeerObject();
            ObjectFloat64 len = (ObjectFloat64)args[0];
            // Squared magnitude without the square root, so 3+4i gives 25; each square overflows
            // to Infinity when a component exceeds about 1.3e154 in magnitude.
            len.set(self.x * self.x + self.y * self.y);
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall getLengthCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            Point2D.Double self = (Point2D.Double)((ObjectInstance)context).getPeerObject();
            ObjectFloat64 len = (ObjectFloat64)args[0];
            // Square root of the same sum, so 3+4i gives 5; because the squares are formed first,
            // overflow there yields Infinity even when the true length would fit in a double.
            len.set(Math.sqrt(self.x * self.x + self.y * self.y));
            return ObjectVoid.INSTANCE;
        }
    };

    @Override
    public final boolean acceptsClass(ClassDeclaration clsDecl) {
        return clsDecl.getClassName().equals(CLASSNAME);
    }

    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration clsDecl, FunctionSignature function) {
        // Declarations are tried from top to bottom and the first whose accepts returns true wins,
        // so the order matters only if two declarations could accept the same signature.
        if (createDeclaration.accepts(function)) return createCall;
        else if (setDeclaration.accepts(function)) return setCall;
        else if (getXDeclaration.accepts(function)) return getXCall;
        else if (setXDeclaration.accepts(function)) return setXCall;
        else if (addXDeclaration.accepts(function)) return addXCall;
        else if (getYDeclaration.accepts(function)) return getYCall;
        else if (setYDeclaration.accepts(function)) return setYCall;
        else if (addYDeclaration.accepts(function)) return addYCall;
        else if (addDeclaration.accepts(function)) return addCall;
        else if (mulAndAddDeclaration.accepts(function)) return mulAndAddCall;
        else if (getLengthSqDeclaration.accepts(function)) return getLengthSqCall;
        else if (getLengthDeclaration.accepts(function)) return getLengthCall;
        // Reached when no declaration accepts the signature; the lookup fails with an unchecked
        // exception instead of returning null.
        throw new RuntimeException("NativeComplexNumber : Cannot find function '"+function.asString()+" in native class "+CLASSNAME);
    }
}
