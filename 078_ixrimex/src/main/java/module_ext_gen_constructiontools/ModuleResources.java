/*
 * Loads this module's resources from the classpath relative to this class. For example,
 * getImageResource("icon.png") opens "/resources_ext_gen_constructiontools/image/icon.png", where
 * the leading slash resolves from the classpath root and a missing resource yields null.
 */
package module_ext_gen_constructiontools;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resource loader for the ext_gen_constructiontools module.
 */
public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("ext_gen_constructiontools");
    }

    public final InputStream getResourceAsStream(final String resourceName) {
        return getClass().getResourceAsStream(resourceName);
    }

    public final InputStream getImageResource(final String shortPath) {
        return getResourceAsStream("/resources_ext_gen_constructiontools/image/" + shortPath);
    }
}
