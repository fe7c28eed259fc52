package module_core_license;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("core_license");
    }

    @Override
    public final InputStream getResourceAsStream(String resName) {
        // Names without a leading slash resolve against this class's package, and a missing
        // resource yields null.
        return getClass().getResourceAsStream(resName);
    }

    @Override
    public final InputStream getImageResource(String resName) {
        //Images are looked up in the image subdirectory of the module resources.
        return getResourceAsStream("/resources_core_license/image/" + resName);
    }
}
