/*
 * Decides from the ending of a location whether it names a mobile project and opens it either as a
 * group (.omp), which also gets the session and root group id, or as a run.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.session.Session;
import com.torvibex.tool.Strings;
import com.torvibex.tool.mapping.MoMaNames;

import java.util.Properties;

/**
 * Recognises and opens mobile projects: a run (its .omr file) or a mobile project group (.omp).
 */
public class MobileProjectFactory {

    /**
     * True for a location that MoMaNames accepts as an .omr file or that ends with .omp.
     */
    public static boolean isMobileProjectResource(String location) {
        return MoMaNames.endsWithOmrFile(location) || Strings.endsWith(location, ".omp");
    }

    /**
     * A group gets the session and the root group id to read its runs; a run opens its own files.
     */
    public static MobileProject openResource(Resource resource, String location, Properties properties, Session session, Long rootGroupId) throws Exception {
        if (Strings.endsWith(location, ".omp"))
            return new MobileProjectGroup(resource, location, properties, session, rootGroupId);
        // openResource applies only the .omp test, so every other location, including one that
        // isMobileProjectResource rejects, is opened as a run.
        return new MobileProjectRun(resource, location, properties);
    }
}
