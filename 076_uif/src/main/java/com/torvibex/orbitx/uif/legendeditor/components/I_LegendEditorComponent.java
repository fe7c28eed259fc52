/*
 * Callbacks a legend editor panel implements: notices of data set, model, legend and modifier
 * changes, and an apply request.
 */
package com.torvibex.orbitx.uif.legendeditor.components;

public interface I_LegendEditorComponent {
    public void dataSetChanged();

    public void modelChanged();

    public void legendChanged();

    public void modifierSetChanged();

    public void modifierChanged(String modifierId);

    public void applyRequested();
}
