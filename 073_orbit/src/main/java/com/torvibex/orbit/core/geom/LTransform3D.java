package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;

/**
 * This class contains a list of Transform3D object to apply. The transforms are
 * applied in list order, from the first one to the last one.
 * 
 */
public final class LTransform3D
{

    /** The Transforms to apply. */
    private ArrayList<Transform3D> transforms = new ArrayList<Transform3D>();

    ///////////
    // basic //
    ///////////

    /**
     * Concatenate a Transform3D to the current set of Transform3D.
     * 
     * @param transform The transform to concatenate.
     */
    public void concatenate(Transform3D transform)
    {
        // Null is refused here, so the loops below can call every entry without a check.
        if (transform == null)
        {
            throw new IllegalArgumentException("LTransform3D : Transform is null");
        }
        transforms.add(transform);
    }

    /**
     * Add a Transform3D to the begin of the current set of Transform3D.
     * 
     * @param transform The transform to put before.
     */
    public void preConcatenate(Transform3D transform)
    {
        if (transform == null)
        {
            throw new IllegalArgumentException("LTransform3D : Transform is null");
        }
        // Index 0 is applied first, so this transform runs before all those already held.
        transforms.add(0, transform);
    }

    /**
     * Concatenate another list to the current list of Transform3D.
     * 
     * @param list The other list.
     */
    public void concatenateList(LTransform3D list)
    {
        if (list == null)
        {
            throw new IllegalArgumentException("LTransform3D : Transform is null");
        }
        // The same Transform3D instances end up held by both lists.
        transforms.addAll(list.transforms);
    }

    /**
     * Put another list at the begin of the current list of Transform3D.
     * 
     * @param list The other list.
     */
    public void preConcatenateList(LTransform3D list)
    {
        if (list == null)
        {
            throw new IllegalArgumentException("LTransform3D : Transform is null");
        }
        // Inserting at i keeps the other list's order and puts it ahead of the current entries:
        // current [C] with other [A, B] becomes [A, B, C].
        for (int i = 0; i < list.transforms.size(); i++)
        {
            transforms.add(i, list.transforms.get(i));
        }
    }

    /**
     * Get the number of Transform3D in this list.
     * 
     * @return The number of Transform3D.
     */
    public int size()
    {
        return transforms.size();
    }

    /**
     * Get a Transform3D into the list.
     * 
     * @param i The index.
     * @return The Transform3D at this index.
     */
    public Transform3D get(int i)
    {
        return transforms.get(i);
    }

    /**
     * Clear the transform list.
     */
    public void clear()
    {
        transforms.clear();
    }

    /**
     * Convert the list into a single Transform3D.
     * 
     * @return Transform3D that result of the multiplication of each Transform in
     *         this list. if the list is empty we return the identity Transform.
     */
    public Transform3D join()
    {
        // An empty list yields the identity. Each transform is passed to multiply2 as the first
        // argument, with the product so far as the second.
        Transform3D t = Transform3D.createIdentity();
        for (int i = 0; i < transforms.size(); i++)
        {
            // create a matrix from the list
            t = Transform3D.multiply2(transforms.get(i), t);
        }
        return t;
    }

    ///////////////
    // multiply //
    ///////////////

    /**
     * Multiply by a Transform3D : It applies the Transforms in this order.
     * 
     * @param transform The trasform to apply.
     */
    public void multiply(Transform3D transform)
    {
        // Same as preConcatenate: the given transform is applied before all existing ones.
        preConcatenate(transform);
    }

    /**
     * Multiply by an other list : the transform in the other list will be applied
     * first.
     * 
     * @param list The other list.
     */
    public void multiplyList(LTransform3D list)
    {
        preConcatenateList(list);
    }

    ////////
    // T&R//
    ////////

    /**
     * Add a translation.
     * 
     * @param tx Translation factor on the X (horizontal) axis.
     * @param ty Translation factor on the Y (vertical) axis.
     * @param tz Translation factor on the Z (depth) axis.
     */
    public void translate(double tx, double ty, double tz)
    {
        // The translation is applied first, before the transforms already in the list.
        preConcatenate(Transform3D.createTranslation(tx, ty, tz));
    }

    //////////////////
    // Applications //
    //////////////////

    /**
     * Apply all the Transform3D to a OPoint3D.
     * 
     * @param o The original OPoint3D.
     * @param out The destination OPoint3D (can be the original).
     */
    public void transform(OPoint3D o, OPoint3D out)
    {
        // With no transforms, the identity transform is still called, so out receives a result
        // even then.
        if (this.transforms.size() == 0)
        {
            // identity transform
            Transform3D.IDENTITY.transform(o, out);
        }
        else
        {
            for (int i = 0; i < transforms.size(); i++)
            {
                transforms.get(i).transform(o, out);
                // Each later transform reads the previous result from out, which is why o may be
                // the same object as out.
                o = out;
            }
        }
    }

    /**
     * Apply all the Transform3D to a Coordinate.
     * 
     * @param in The original Coordinate.
     * @param out The destination Coordinate (can be the original).
     */
    public void transformCoordinate(Coordinate in, Coordinate out)
    {
        if (this.transforms.size() == 0)
        {
            // identity transform
            Transform3D.IDENTITY.transformCoordinate(in, out);
        }
        else
        {
            for (int i = 0; i < transforms.size(); i++)
            {
                transforms.get(i).transformCoordinate(in, out);
                in = out;
            }
        }
    }

    /**
     * Apply all the Transform3D to OBounds3D.
     * 
     * @param oin The original OBounds3D.
     * @return The modified OBounds3D.
     */
    public OBounds3D transformBounds(OBounds3D oin)
    {
        // iterate forward !
        for (int i = 0; i < this.transforms.size(); i++)
        {
            // The result of each step feeds the next one. With an empty list, oin itself is
            // returned.
            oin = transforms.get(i).transformBounds(oin);
        }
        return oin;
    }

    /**
     * Apply all the Transform3D to a SpatialBounds.
     * 
     * @param sb The original SpatialBounds.
     * @return The modified SpatialBounds.
     */
    public SpatialBounds transformSpatialBounds(SpatialBounds sb)
    {
        for (int i = 0; i < this.transforms.size(); i++)
        {
            // Same forward order as transformBounds. An empty list returns sb itself.
            sb = transforms.get(i).transformSpatialBounds(sb);
        }
        return sb;
    }

    ///////////////
    // interface //
    ///////////////

    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("[LTransform3D:");
        for (int i = 0; i < transforms.size(); i++)
        {
            // Entries are printed in reverse, the last applied first.
            Transform3D subTrasform = transforms.get(this.transforms.size() - 1 - i);
            if (i > 0)
            {
                s.append(",");
            }
            s.append(subTrasform);
        }
        s.append("]");
        return s.toString();
    }

}
