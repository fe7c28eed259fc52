/*
 * An AnnotationPanelListener whose two callbacks ignore every call, so nothing reacts to
 * annotation panel changes.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbitx.uif.viewer.annotation.AnnotationPanelListener;

/**
 * AnnotationPanelListener for the SDK, which has no annotation panel: enabling the components and
 * refreshing do nothing.
 */
public class TestAnnotationListener implements AnnotationPanelListener {

    @Override
    public void setComponents(boolean currentFunctionChanged) {

    }

    @Override
    public void refresh() {

    }
}
