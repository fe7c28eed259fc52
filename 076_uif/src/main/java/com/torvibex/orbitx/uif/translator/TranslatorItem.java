/*
 * Holds one translation entry: a module name, a tag, a default value and a duplicate flag that can
 * only be switched on. Records are built from these fields as tab-separated lines, optionally with
 * the default value and an extension appended to the tag.
 */
package com.torvibex.orbitx.uif.translator;

final class TranslatorItem {
    
    private String moduleName;

    private String tag;
    
    private String defaultValue;
    
    private boolean duplicate;

    public TranslatorItem(String moduleName, String tag, String defaultValue) {
        this.moduleName = moduleName;
        this.tag = tag;
        
        // A null default is stored as the empty string, so the record methods and toString never
        // print "null".
        if (defaultValue == null) {
            this.defaultValue = "";
        } else {
            this.defaultValue = defaultValue;
        }
        
        this.duplicate = false;
    }

    public final String getModuleName() {
        return this.moduleName;
    }
    
    public final String getTag() {
        return this.tag;
    }
    
    public final String getDefaultValue() {
        return this.defaultValue;
    }
    
    public final void setDuplicate() {
        this.duplicate = true;
    }
    
    public final boolean isDuplicate() {
        return this.duplicate;
    }
    
    /**
     * Separated by a single space, unlike the tab-separated records below.
     */
    public final String getDuplicateRecord() {
        return tag + " " + defaultValue;
    }
    
    public final String getRecord(boolean completeWithDefaultValue) {
        if (completeWithDefaultValue) {
            return this.moduleName + "\t" + this.tag + "\t" + this.defaultValue;
        } else {
            return this.moduleName + "\t" + this.tag;
        }
    }
    
    public final String getRecord(boolean completeWithDefaultValue, String ext) {
        if (completeWithDefaultValue) {
            // A default that is empty or only whitespace yields null instead of a record, so
            // callers must skip null results.
            if (this.defaultValue.trim().length() == 0) {
                return null;
            }
            // The extension is joined to the tag with no separator: module mod, tag btn, ext .tip
            // and default Hi give mod, btn.tip and Hi separated by tabs.
            return this.moduleName + "\t" + this.tag + ext + "\t" + this.defaultValue;
        } else {
            return this.moduleName + "\t" + this.tag + ext;
        }
    }
    
    @Override
    public final String toString() {
        return this.moduleName + " : " + this.tag + " --> " + this.defaultValue;
    }
}
