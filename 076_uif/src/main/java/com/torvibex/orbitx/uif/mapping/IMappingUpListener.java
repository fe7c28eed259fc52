package com.torvibex.orbitx.uif.mapping;

/**
 * UIF listener for mapping up interaction with functional extensions.
 */
public interface IMappingUpListener {
    /**
     * A project of a certain mapping type has been closed.
     *
     * @param mappingType type of closed project
     */
    void projectClosed(String mappingType);

    /**
     * Primary mapping extension has been changed.
     *
     * @param mappingType name of the new primary mapping type
     */
    void primaryMappingExtensionChanged(String mappingType);
}
