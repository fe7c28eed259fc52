package com.torvibex.app.torvibex.tool.license_restrictions;

import com.torvibex.app.ext.mapping.license_restrictions.StandardDataLicenseTypeRestrictions;

/**
 * The data licence type checks of the tools: the file selections and file name checks of
 * StandardDataLicenseTypeRestrictions under the name the tools use.
 */
public class DataLicenseTypeRestrictions extends StandardDataLicenseTypeRestrictions {
}
