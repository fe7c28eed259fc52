/**
 * Declares the movie maker module, which needs the desktop, core and mapping modules. It exports
 * its packages and supplies its ResourceLoader implementation through the service provider
 * mechanism.
 */
module ext.ind.movie.maker {
    requires java.desktop;
    requires core.orbit;
    requires core.uif;
    requires core.tool;
    requires core.appframework;
    requires ext.ind.mapping;
    requires ext.ind.mobile.mapping;

    exports module_ext_ind_movie_maker;
    exports com.torvibex.app.ext.moviemaker;
    exports com.torvibex.app.ext.moviemaker.control;
    exports com.torvibex.app.ext.moviemaker.encoder;
    exports com.torvibex.app.ext.moviemaker.manager;
    exports com.torvibex.app.ext.moviemaker.model;    
    
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_movie_maker.ModuleResources;
}
