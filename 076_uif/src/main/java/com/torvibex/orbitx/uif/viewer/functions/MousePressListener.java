/*
 * Wraps a delegate MouseListener so that only mouse presses on one component reach it. The
 * constructor registers the wrapper on the component right away and close removes it; clicks,
 * releases, enter and exit events are dropped.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Forwards mouse presses on a component to a delegate listener.
 */
public class MousePressListener implements MouseListener {

    private Component component;
    private MouseListener delegate;

    public MousePressListener(Component component, MouseListener delegate) {
        this.component = component;
        component.addMouseListener(this);
        this.delegate = delegate;
    }

    public void close() {
        component.removeMouseListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        delegate.mousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
