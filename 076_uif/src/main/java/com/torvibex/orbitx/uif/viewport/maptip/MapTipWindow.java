/*
 * Provides an undecorated window that shows multi-line text in black on a yellow box with a
 * one-pixel border. setText splits the text on newlines, measures the widest line and sums the
 * line heights with 2 px gaps, then resizes the window with a 2 px margin per side. paint lays the
 * lines out bottom-up from the lower edge using the same spacing. Callers should call setText
 * before placing the window, because its size changes there.
 */
package com.torvibex.orbitx.uif.viewport.maptip;

import com.torvibex.tool.Strings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JWindow;

final class MapTipWindow extends JWindow {
    private Font font = new Font("SansSerif", Font.BOLD, 14);
    private String text;
    private String[] lines;

    //================================================== GETTING STARTED =======

    MapTipWindow(java.awt.Window parentWindow) {
        super(parentWindow);
        // Placeholder size used until setText measures real text.
        setSize(new Dimension(20, 16));
    }

    final void setText(String text) {
        this.text = text;
        if (this.text == null) {
            lines = null;
            return;
        } else {
            lines = Strings.split(this.text, "\n");
            //determine the preferred width by computing each of the text lines
            int pw = 0;
            int ph = 0;
            // Measures with an identity transform and no antialiasing or fractional metrics.
            FontRenderContext context = new FontRenderContext(new AffineTransform(), false, false);
            int fontSize = font.getSize();
            for (int i = 0; i < lines.length; i++) {
                Rectangle2D bounds = font.getStringBounds(lines[i], context);
                int w = (int) Math.floor(bounds.getWidth());
                if (w > pw) {
                    pw = w;
                }
                // Height is font size per line plus 2 px between lines; for example, 3 lines at
                // size 14 give 42 + 4 = 46, and the window is 50 px tall.
                if (i > 0) {
                    ph += 2;
                }
                ph += fontSize;
            }
            setSize(pw + 4, ph + 4);
        }
    }

    //======================================================================== PAINTING
    @Override
    public final void update(Graphics g) {
        // Calls paint directly instead of the default update.
        paint(g);
    }

    @Override
    public final void paint(Graphics g) {
        Dimension d = getSize();
        g.setColor(Color.yellow);
        g.fillRect(0, 0, d.width, d.height);
        g.setColor(Color.black);
        g.drawRect(0, 0, d.width - 1, d.height - 1);
        // Reads the field once so the whole paint uses one array even if setText replaces it
        // meanwhile.
        String[] lines = this.lines;
        if (lines == null) {
            return;
        }

        //render a list of items
        int y = d.height - 3;
        int fontSize = font.getSize();
        for (int i = lines.length - 1; i >= 0; i--) {
            g.drawString(lines[i], 3, y);
            y -= fontSize;
            y -= 2;
        }
    }
}
