package module_ext_ind_softcopy;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Classe gérant la gestion des ressources pour ce module.
 */
public final class ModuleResources extends ResourceLoader {

    /**
     * Constructeur de la classe
     */
    public ModuleResources(){
        super("ext_ind_softcopy");
    }

    @Override
    public final InputStream getResourceAsStream(String resourceLocation) {
        // Class.getResourceAsStream resolves a name with a leading slash from the classpath root
        // and returns null when nothing is found.
        return this.getClass().getResourceAsStream(resourceLocation);
    }

    /**
     * Récupérer l'image associée à la ressource demandée.
     *
     * @param resourceName le nom de la ressource image
     * @return InputStream
     */
    public final InputStream getImageResource(String resourceName) {
        // The leading slash makes the path absolute, independent of this class's package.
        return  getResourceAsStream("/resources_ext_ind_softcopy/image/"+resourceName);
    }
}
