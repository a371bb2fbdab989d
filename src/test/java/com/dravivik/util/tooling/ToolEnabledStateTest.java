/*
 * Builds a TToolBar with one TAction whose enabledPropertyName names the context property
 * playEnabled, which Context binds to a Panel bean through BeanProperty. The panel is changed on
 * the test thread, not the event dispatch thread. The test empties the event queue before each
 * check, so the button's enabled state must reach it through that queue.
 */
package com.dravivik.util.tooling;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.beans.BeanProperty;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A tool's enabled state follows the context property named by enabledPropertyName, live, also
 * when the bean changes off the event dispatch thread.
 */
@Timeout(30)
public class ToolEnabledStateTest {

	public static class Panel {
		/**
		 * Holds the listeners added below; firePropertyChange sends nothing when the old and new
		 * values are equal.
		 */
		private final PropertyChangeSupport support = new PropertyChangeSupport(this);
		private boolean playEnabled;

		public boolean isPlayEnabled() {
			return playEnabled;
		}

		public void setPlayEnabled(boolean playEnabled) {
			boolean old = this.playEnabled;
			this.playEnabled = playEnabled;
			support.firePropertyChange("playEnabled", old, playEnabled);
		}

		public void addPropertyChangeListener(PropertyChangeListener l) {
			support.addPropertyChangeListener(l);
		}

		public void removePropertyChangeListener(PropertyChangeListener l) {
			support.removePropertyChangeListener(l);
		}
	}

	static class Context extends AbstractToolContext {
		Context(Panel panel) throws Exception {
			// Binds the context property playEnabled to the panel's bean property of the same
			// name; the action finds it through setEnabledPropertyName.
			setProperty("playEnabled", BeanProperty.getBeanProperty(panel, "playEnabled"));
		}
	}

	public static class PlayAction extends TAction {
		/**
		 * Invocation is not tested, only the enabled state.
		 */
		public void invoke(Object instance) {
		}
	}

	/**
	 * An empty task that returns only after every event queued before it has run.
	 */
	private static void flushEventQueue() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void enabledStateFollowsContextProperty() throws Exception {
		Panel panel = new Panel();
		final Context context = new Context(panel);
		final TToolBar toolBar = new TToolBar();
		PlayAction play = new PlayAction();
		play.setName("play");
		play.setEnabledPropertyName("playEnabled");
		toolBar.addChild(play);
		final Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The Swing toolbar is created on the event dispatch thread.
				result[0] = toolBar.createInstance(context, JToolBar.class);
			}
		});
		JButton button = (JButton) ((JToolBar) result[0]).getComponent(0);
		// The panel starts with playEnabled false, so the button starts disabled.
		assertFalse(button.isEnabled());
		// Changed on the test thread, off the event dispatch thread.
		panel.setPlayEnabled(true);
		flushEventQueue();
		assertTrue(button.isEnabled());
		panel.setPlayEnabled(false);
		flushEventQueue();
		assertFalse(button.isEnabled());
	}

}
