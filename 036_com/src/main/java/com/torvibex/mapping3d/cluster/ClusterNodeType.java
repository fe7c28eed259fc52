/*
 * Declares an empty package-private final class with no members.
 */
package com.torvibex.mapping3d.cluster;

final class ClusterNodeType {
}
