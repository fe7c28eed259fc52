/*
 * Hit-tests a tree of print blocks against a point in page coordinates. findTargets visits
 * children before testing the block itself, so the list is filled in post-order, with descendants
 * ahead of their ancestors. findTarget returns the first hit, which is the first matching block in
 * that order.
 */
package com.torvibex.orbitx.uif.printlayout.util;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class ContextMenu {

    private ContextMenu() {
    }

    public static void findTargets(PrintBlock pb, double x, double y, double r, ArrayList<PrintBlock> list) {
        PrintBlock[] children = pb.getChildren();
        for (int i = 0; i < children.length; i++) {
            findTargets(children[i], x, y, r, list);
        }

        try {
            AffineTransform blockToPage = pb.getBlockToPageTransform();

            Point2D.Double p = new Point2D.Double(x, y);
            // The inverse block-to-page transform maps the page point into block coordinates,
            // where the block spans 0 to width and 0 to height; if the transform cannot be
            // inverted, the exception is logged and only this block is skipped.
            blockToPage.createInverse().transform(p, p);

            double w = pb.getAvailableWidth();
            double h = pb.getAvailableHeight();

            // r widens the box on every side; for example, with width 100 and r of 2, x from -2 to
            // 102 counts as a hit.
            boolean flag = (p.x >= -r) && (p.y >= -r) && (p.x <= w + r) && (p.y <= h + r);
            if (flag) {
                list.add(pb);
            }
        } catch (Exception e) {
            Message.printError("PrintBlock", e, "Error while finding print block");
        }
    }

    public static PrintBlock findTarget(PrintBlock pb, double x, double y) {
        return findTarget(pb, x, y, 0.0D);
    }

    public static PrintBlock findTarget(PrintBlock pb, double x, double y, double r) {
        ArrayList<PrintBlock> list = new ArrayList<PrintBlock>();
        findTargets(pb, x, y, r, list);

        if (list.size() == 0) {
            return null;
        }

        return list.get(0);
    }
}
