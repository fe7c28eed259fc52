/*
 * Plugs this package into the attribute table API by adding OTableFactory, by class name, to
 * LocalAttributeTableManager on register and removing the same name on unregister.
 */
package com.torvibex.orbit.engine.table;

import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.tool.extension.Extension;

public final class OTableExtension implements Extension {

    @Override
    public final String getDescription() {
        return "DataTable extension to the Orbit Attribute Table API";
    }

    @Override
    public final void register() throws Exception {
        LocalAttributeTableManager.addFactory(OTableFactory.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        LocalAttributeTableManager.removeFactory(OTableFactory.class.getName());
    }
}
