package com.dravivik.util;

import java.awt.Component;

import javax.security.auth.callback.CallbackHandler;

/**
 * Asks the user for credentials.
 */
public interface LoginManager {

	/**
	 * @return a handler that fills name and password callbacks from a dialog
	 */
	CallbackHandler createCallbackHandler(String realm, Component parent, String title);
}
