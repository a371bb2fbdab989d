package com.dravivik.util.tooling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * An action: a JButton in a tool bar, a JMenuItem in a menu. A click calls
 * {@link #invoke(Object)} with the Swing instance that was clicked.
 */
public abstract class TAction extends Tool {

	private static final Logger logger = Logger.getLogger(TAction.class.getName());

	private final ActionListener actionHandler = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				invoke(e.getSource());
			} catch (RuntimeException ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		}
	};

	public TAction() {
	}

	protected Object createComponent(ToolContext context, Class type) {
		AbstractButton button = isToolBarType(type) ? (AbstractButton) new JButton() : new JMenuItem();
		button.addActionListener(actionHandler);
		return button;
	}

	/**
	 * @return the listener that calls {@link #invoke(Object)}
	 */
	ActionListener getActionHandler() {
		return actionHandler;
	}

	/**
	 * Runs the action.
	 * 
	 * @param instance the Swing instance that fired it
	 */
	public abstract void invoke(Object instance);

}
