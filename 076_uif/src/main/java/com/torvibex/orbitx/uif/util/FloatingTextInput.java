/*
 * Lets the user type text straight onto a viewport and draws it there with a caret. The
 * constructor registers the object as a viewport overlay and a key listener, so rendering and key
 * handling start at once; the active flag decides whether either does anything. start clears the
 * buffer and stores the draw point, keyTyped edits the buffer and repaints, and Enter or Escape
 * calls finish, which clears the state before giving the collected text to the listener. close
 * unregisters and nulls every reference, so it must be the last call.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.TreeMap;

public final class FloatingTextInput implements I_ViewportOverlay, KeyListener
{   private Listener listener;
    private I_ViewportComponent viewport;
    /**
     * Fractions of the measured text block used to shift it from the point in
     * renderViewportOverlay; 0 and 0.5 give different horizontal placements, traced there.
     */
    private float anchorX, anchorY;
    private Font font;
    private Color color;
    private boolean active;
    private Point point;
    private String text;

    public FloatingTextInput(Listener listener, I_ViewportComponent viewport,
        float anchorX, float anchorY)
    {   this.listener = listener;
        this.viewport = viewport;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.font = new Font("SansSerif", Font.PLAIN, 16);
        this.color = Color.black;
        viewport.addOverlay(this);
        viewport.getComponent().addKeyListener(this);
    }

    /**
     * Each step checks viewport for null, so a second close does nothing harmful.
     */
    public final void close()
    {   if (viewport != null) viewport.removeOverlay(this);
        if (viewport != null) viewport.getComponent().removeKeyListener(this);
        active = false;
        listener = null;
        viewport = null;
        font = null;
        color = null;
        point = null;
        text = null;
    }

    public final Color getColor()
    {   return color;
    }

    public final void setColor(Color color)
    {   this.color = color;
    }

    public final Font getFont()
    {   return font;
    }

    public final void setFont(Font font)
    {   this.font = font;
    }

    /**
     * The point is drawn after the component-to-viewport transform is applied, so it is given in
     * component coordinates; focus is requested so keyTyped receives the typing.
     */
    public final void start(Point point)
    {   text = "";
        active = true;
        this.point = point;
        viewport.getComponent().requestFocus();
        viewport.getComponent().repaint();
    }

    public final void stop()
    {   active = false;
        point = null;
        text = null;
    }

    public final void finish()
    {   String text = this.text;
        stop();
        listener.finishedText(text);
    }

    public final Point getPoint()
    {   return point;
    }

    public final void keyTyped(KeyEvent event)
    {   if (active == false) return;
        /* Shift+Enter inserts a line break; Enter or Escape finishes. */
        boolean shiftDown = (event.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK)
            == InputEvent.SHIFT_DOWN_MASK;
        char c = event.getKeyChar();
        if ((c == '\n') && shiftDown)
        {   text += "\n";
        }
        else if ((c == '\n') || (c == '\33'))
        {   finish();
        }
        else if (c == '\b')
        {   if (text.length() == 0)
            {   viewport.getComponent().getToolkit().beep();
                return;
            }
            text = (text.length() == 0)? "" :
                text.substring(0, text.length() - 1);
        }
        else if (Character.isISOControl(c))
        {   viewport.getComponent().getToolkit().beep();
            return;
        }
        else text = (text == null)? "" + c : text + c;
        viewport.getComponent().repaint();
    }

    public final void keyPressed(KeyEvent event)
    {}

    public final void keyReleased(KeyEvent event)
    {}

    /**
     * Width is the widest line in pixels, rounded; height is line count times lineHeight, which
     * the caller passes as the font size rather than the metrics height. For lines "ab" (14 px)
     * and "abcd" (28 px) at size 16 the result is 28 by 32.
     */
    private static Dimension measureText(String[] lines, int lineHeight,
        FontMetrics metrics, Graphics2D graphics)
    {   Dimension dimension = new Dimension(0, 0);
        for (int i = 0; i < lines.length; i++)
        {   Rectangle2D bounds = metrics.getStringBounds(lines[i], graphics);
            dimension.width = Math.max(dimension.width,
                (int)Math.round(bounds.getWidth()));
        }
        dimension.height = lines.length * lineHeight;
        return dimension;
    }

    public final void renderViewportOverlay(Graphics2D graphics,
        ViewDefinition viewDefinition, TreeMap parameters)
    {   try
        {   if (active == false) return;
            if (text == null) text = "";
            // The transform is applied to the graphics passed in, so drawing uses the caller's
            // context from here on; the locals below shadow the fields.
            graphics.transform(viewport.getComponentToViewportTransform());
            Point point = this.point;
            String text = this.text;

            graphics.setColor(color);
            graphics.setFont(font);
            ArrayList lines = new ArrayList();
            int i;
            // A trailing newline leaves an empty last line, so "a\n" gives ["a", ""] and the caret
            // moves down to the new line.
            while ((i = text.indexOf("\n")) >= 0)
            {   lines.add(text.substring(0, i));
                text = text.substring(i + 1);
            }
            lines.add(text);
            String[] linesA = (String[])lines.toArray(new String[0]);
            int size = font.getSize();
            FontMetrics fontMetrics = graphics.getFontMetrics(font);
            Dimension dimension = measureText(linesA, size, fontMetrics, graphics);
            // With anchorX 0.5 and width 100, x is -50 and the draw x below is point.x - 50 + 50 =
            // point.x; with anchorX 0 it is point.x + 50.
            int x = - Math.round(anchorX * dimension.width);
            int y = - Math.round(anchorY * dimension.height);
            for (int j = 0; j < linesA.length; j++)
            {   String txt = linesA[j];
                int xx = point.x + x + dimension.width / 2;
                int yy = point.y + y + size * (j + 1);
                graphics.drawString(txt, xx, yy);
                if (j == linesA.length - 1)
                {   /* Draw the caret after the last line. */
                    // The caret goes 2 px right of the last line's right edge and runs from 2 px
                    // below its baseline up one font size; for an empty last line it starts right
                    // after x.
                    xx += (int)fontMetrics.getStringBounds(txt, graphics)
                        .getMaxX() + 2;
                    yy += 2;
                    graphics.setColor(Color.gray);
                    graphics.setStroke(new BasicStroke(2));
                    graphics.drawLine(xx, yy, xx, yy - size);
                }
            }
        }
        catch (Exception excepption)
        {   Message.printError("FloatingTextInput", excepption,
                "Error while rendering floating text");
        }
    }

    public interface Listener
    {   public void finishedText(String text);
    }
}
