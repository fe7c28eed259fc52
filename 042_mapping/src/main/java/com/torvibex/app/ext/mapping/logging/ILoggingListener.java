/*
 * Declares one callback that receives a ProjectDeclaration to refresh from.
 */
package com.torvibex.app.ext.mapping.logging;

import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;

public interface ILoggingListener {

	public void refresh(ProjectDeclaration Declaration);
}
