/*
 * Passes the given desktop to ParameterEditorFactory as a static setting when constructed; the
 * object itself keeps no state.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.orbitx.uif.legendeditor.editors.parameter.ParameterEditorFactory;
import com.torvibex.orbitx.uif.util.UIFDesktop;

/**
 * Hands the desktop of the views to the parts that keep it statically: the parameter editors of
 * the legend editors get it when they are created.
 */
final class ViewManage {

    ViewManage(UIFDesktop desktop) {
        ParameterEditorFactory.setDesktop(desktop);
    }
}
