/*
 * Opens the platform's Java runtime wizard, passing this object as the invoker.
 */
package com.peltadex.studio.plugin;

import com.dravivik.util.Platform;

import java.awt.Component;

public class PeltaDexJavaRuntimeWizard {

	protected PeltaDexJavaRuntimeWizard() {
	}

	public void showJavaRuntimeWizardDialog(Component parent) {
		Object invoker = this;
		Platform.getInstance().showJavaRuntimeWizard(invoker);
	}

}
