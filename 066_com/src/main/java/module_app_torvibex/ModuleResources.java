/*
 * Opens classpath resource streams for app_torvibex and resolves image names under its absolute
 * image folder.
 */
package module_app_torvibex;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
    
    public ModuleResources(){
        super("app_torvibex");
    }
    
    /**
     * Replaces the ResourceLoader lookup with one made through this class.
     */
    @Override
    public final InputStream getResourceAsStream(String path){
        return this.getClass().getResourceAsStream(path);
    }
    
    public final InputStream getImageResource(String pathImage){
        return this.getResourceAsStream("/resources_app_torvibex/image/"+pathImage);
    }    

}
