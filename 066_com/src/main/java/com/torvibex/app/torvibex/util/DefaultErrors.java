/*
 * Offers one static call that shows an error dialog reading TBD.
 */
package com.torvibex.app.torvibex.util;

import com.torvibex.tool.dialog.MessageDialog;

public class DefaultErrors {

    public static void TBD(){
        MessageDialog.showErrorDialog("TBD");
    }
}
