package com.dravivik.util.tooling;

import com.dravivik.util.beans.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * A menu item, button, separator or group that turns into Swing components. The bean properties
 * are set from the extension's config nodes. Each Swing instance remembers the context it was
 * created in ({@link #getToolContext(Object)}), is named after the tool, and follows the context
 * property named by enabledPropertyName.
 */
public abstract class Tool {

	private static final String CONTEXT_KEY = Tool.class.getName() + ".context";
	private static final String BINDINGS_KEY = Tool.class.getName() + ".bindings";

	private String name;
	private String text;
	private String tooltip;
	private Icon icon;
	private double priority;
	private String enabledPropertyName;
	private boolean preferred;

	/** the live Swing instances (weak, so closed views are collected) */
	private final Set instances = Collections.newSetFromMap(new WeakHashMap());

	public Tool() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public double getPriority() {
		return priority;
	}

	public void setPriority(double priority) {
		this.priority = priority;
	}

	public String getEnabledPropertyName() {
		return enabledPropertyName;
	}

	public void setEnabledPropertyName(String enabledPropertyName) {
		this.enabledPropertyName = enabledPropertyName;
	}

	public boolean isPreferred() {
		return preferred;
	}

	public void setPreferred(boolean preferred) {
		this.preferred = preferred;
	}

	/**
	 * Creates the Swing instance of this tool.
	 * 
	 * @param context the context, handed back by {@link #getToolContext(Object)}
	 * @param type the container the instance goes into (JToolBar, JMenu, JPopupMenu, JMenuBar)
	 *            or, for a group, the wanted component type
	 * @return the instance (a JButton or JToggleButton in a tool bar, a menu item elsewhere; a
	 *         group gives its own container)
	 */
	@SuppressWarnings("unchecked")
	public <T> T createInstance(ToolContext context, Class<T> type) {
		Object instance = createComponent(context, type);
		if (instance == null) {
			return null;
		}
		if (instance instanceof JComponent) {
			JComponent c = (JComponent) instance;
			c.putClientProperty(CONTEXT_KEY, context);
			c.setName(getName());
		}
		synchronized (instances) {
			instances.add(instance);
		}
		bindProperty(instance, context, getEnabledPropertyName());
		refreshInstance(instance);
		return (T) instance;
	}

	/**
	 * Creates the bare Swing component for the container type.
	 */
	protected abstract Object createComponent(ToolContext context, Class type);

	/**
	 * @return the context the instance was created in, or null
	 */
	public ToolContext getToolContext(Object instance) {
		if (instance instanceof JComponent) {
			return (ToolContext) ((JComponent) instance).getClientProperty(CONTEXT_KEY);
		}
		return null;
	}

	/**
	 * Updates every live instance (on the event dispatch thread).
	 */
	public void refresh() {
		final Object[] live;
		synchronized (instances) {
			live = instances.toArray();
		}
		runOnEventThread(new Runnable() {
			public void run() {
				for (int i = 0; i < live.length; i++) {
					refreshInstance(live[i]);
				}
			}
		});
	}

	/**
	 * Sets text, icon, tooltip and the enabled state of the instance.
	 */
	protected void refreshInstance(Object instance) {
		if (instance instanceof AbstractButton) {
			AbstractButton b = (AbstractButton) instance;
			String tip = getTooltip();
			if (isToolBarButton(b) && getIcon() != null) {
				b.setText(null);
				if (tip == null) {
					tip = getText();
				}
			} else {
				b.setText(getText());
			}
			b.setIcon(getIcon());
			b.setToolTipText(tip);
		}
		updateState(instance);
	}

	/**
	 * Sets the state that follows the context properties: enabled by enabledPropertyName.
	 */
	protected void updateState(Object instance) {
		if (instance instanceof JComponent) {
			Boolean enabled = getPropertyState(instance, getEnabledPropertyName());
			if (enabled != null) {
				((JComponent) instance).setEnabled(enabled.booleanValue());
			}
		}
	}

	/**
	 * @return the boolean value of the named context property of the instance, or null if there
	 *         is no such property
	 */
	protected Boolean getPropertyState(Object instance, String propertyName) {
		Property p = getContextProperty(getToolContext(instance), propertyName);
		if (p == null) {
			return null;
		}
		Object value = p.getValue();
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return Boolean.valueOf(value != null);
	}

	private static Property getContextProperty(ToolContext context, String propertyName) {
		if (propertyName == null || !(context instanceof AbstractToolContext)) {
			return null;
		}
		return ((AbstractToolContext) context).getProperty(propertyName);
	}

	/**
	 * Makes the instance follow the change events of the named context property.
	 */
	protected void bindProperty(final Object instance, ToolContext context, String propertyName) {
		Property p = getContextProperty(context, propertyName);
		if (p == null || !(instance instanceof JComponent)) {
			return;
		}
		PropertyChangeListener l = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				runOnEventThread(new Runnable() {
					public void run() {
						updateState(instance);
					}
				});
			}
		};
		p.addPropertyChangeListener(l);
		JComponent c = (JComponent) instance;
		List bindings = (List) c.getClientProperty(BINDINGS_KEY);
		if (bindings == null) {
			bindings = new ArrayList();
			c.putClientProperty(BINDINGS_KEY, bindings);
		}
		bindings.add(new Object[] { p, l });
	}

	/**
	 * Forgets an instance that its group has dropped.
	 */
	void releaseInstance(Object instance) {
		synchronized (instances) {
			instances.remove(instance);
		}
		if (instance instanceof JComponent) {
			JComponent c = (JComponent) instance;
			List bindings = (List) c.getClientProperty(BINDINGS_KEY);
			if (bindings != null) {
				for (int i = 0; i < bindings.size(); i++) {
					Object[] b = (Object[]) bindings.get(i);
					((Property) b[0]).removePropertyChangeListener((PropertyChangeListener) b[1]);
				}
				c.putClientProperty(BINDINGS_KEY, null);
			}
		}
	}

	boolean hasInstances() {
		synchronized (instances) {
			return !instances.isEmpty();
		}
	}

	/**
	 * @return true if a component for the container type is a tool bar button
	 */
	static boolean isToolBarType(Class type) {
		if (type == null) {
			return false;
		}
		if (JToolBar.class.isAssignableFrom(type)) {
			return true;
		}
		return AbstractButton.class.isAssignableFrom(type) && !JMenuItem.class.isAssignableFrom(type);
	}

	private static boolean isToolBarButton(AbstractButton b) {
		return !(b instanceof JMenuItem);
	}

	static void runOnEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	public String toString() {
		return getClass().getName() + "[" + getName() + "]";
	}

}
