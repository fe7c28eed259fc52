/*
 * Base for project records; each subclass reads its own JSON layout for printInfo.
 */
package com.torvibex.platform.bentley.contextshare;

public abstract class ContextRegistryProject {
	abstract void printInfo();
}
