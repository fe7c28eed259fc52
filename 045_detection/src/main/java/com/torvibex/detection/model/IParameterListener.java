package com.torvibex.detection.model;

/**
 * Callbacks from the detector model, each naming the parameter concerned.
 */
public interface IParameterListener {

    /** Enabled components with a parameter dependent at the parameter named by the word <b>name of the parameter</b>  */
    public void enabledComponentsWithDependentParameterNames(String nameOfParam);

    /** Selected components with a parameter dependent at the parameter named by the word <b>name of the parameter</b> */
    public void selectComponentsWithDependentParameterNames(String nameOfParam);

    /** Parameter <b>name of the parameter</b> has change */
    public void change(String nameOfParam);
}
