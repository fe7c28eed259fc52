package com.torvibex.toolx.license.ui;

import com.torvibex.tool.layout.ItemHolder;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model that can be used to select different types of license request.
 * 
 */
public class LicenseRequestTypeComboBoxModel extends DefaultComboBoxModel<ItemHolder> {

    /**
     * Create a list of the available license-request types.
     */
    public LicenseRequestTypeComboBoxModel() {

        // The no-request entry comes first, so it is the initial selection of a new model. Each
        // holder pairs a type code with its display text.
        super(new ItemHolder[] { //
                new ItemHolder(LicenseRequestType.NO_REQUEST, LicenseRequestType.describeType(LicenseRequestType.NO_REQUEST)), //
                new ItemHolder(LicenseRequestType.REQUEST_TRIAL, LicenseRequestType.describeType(LicenseRequestType.REQUEST_TRIAL)), //
                new ItemHolder(LicenseRequestType.REQUEST_FULL, LicenseRequestType.describeType(LicenseRequestType.REQUEST_FULL)) //
                });

    }

}
