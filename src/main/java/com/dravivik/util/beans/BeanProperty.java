package com.dravivik.util.beans;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A readable property of a bean seen as a {@link Property}. It listens to the bean's
 * PropertyChange events for that name and passes them on, so that tools enable and disable live.
 */
public class BeanProperty implements Property {

	private static final Logger logger = Logger.getLogger(BeanProperty.class.getName());

	private final Object bean;
	private final String name;
	private final Method readMethod;
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private PropertyChangeListener beanListener;

	protected BeanProperty(Object bean, String name, Method readMethod) {
		this.bean = bean;
		this.name = name;
		this.readMethod = readMethod;
	}

	/**
	 * Returns the named property of the bean.
	 * 
	 * @param bean the bean
	 * @param propName the property name
	 * @return the property, observing the bean's change events while it has listeners
	 * @throws IntrospectionException if the bean has no readable property of that name
	 */
	public static Property getBeanProperty(Object bean, String propName) throws IntrospectionException {
		if (bean == null || propName == null) {
			throw new IntrospectionException("No bean property: bean=" + bean + ", name=" + propName);
		}
		BeanInfo info = Introspector.getBeanInfo(bean.getClass());
		PropertyDescriptor[] pds = info.getPropertyDescriptors();
		for (int i = 0; i < pds.length; i++) {
			PropertyDescriptor pd = pds[i];
			if (propName.equals(pd.getName()) && pd.getReadMethod() != null) {
				Method m = pd.getReadMethod();
				m.setAccessible(true);
				return new BeanProperty(bean, propName, m);
			}
		}
		throw new IntrospectionException("No readable property '" + propName + "' in " + bean.getClass().getName());
	}

	/**
	 * Registers at the bean with addPropertyChangeListener(String, listener), or
	 * addPropertyChangeListener(listener) when the bean has only that one.
	 */
	protected void observeBean() {
		if (beanListener != null) {
			return;
		}
		PropertyChangeListener l = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String n = evt.getPropertyName();
				if (n == null || n.equals(name)) {
					support.firePropertyChange(new PropertyChangeEvent(BeanProperty.this, name, evt.getOldValue(), evt.getNewValue()));
				}
			}
		};
		Class c = bean.getClass();
		try {
			Method m = c.getMethod("addPropertyChangeListener", String.class, PropertyChangeListener.class);
			m.invoke(bean, name, l);
			beanListener = l;
			return;
		} catch (NoSuchMethodException e) {
			// try the plain form below
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
			return;
		}
		try {
			Method m = c.getMethod("addPropertyChangeListener", PropertyChangeListener.class);
			m.invoke(bean, l);
			beanListener = l;
		} catch (NoSuchMethodException e) {
			logger.fine("Bean fires no property changes: " + c.getName());
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	public Object getValue() {
		try {
			return readMethod.invoke(bean);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Cannot read " + name + ": " + e.getMessage(), e);
			return null;
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
		if (beanListener == null && support.getPropertyChangeListeners().length > 0) {
			observeBean();
		}
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
		if (support.getPropertyChangeListeners().length == 0) {
			unobserveBean();
		}
	}

	private void unobserveBean() {
		PropertyChangeListener l = beanListener;
		if (l == null) {
			return;
		}
		beanListener = null;
		Class c = bean.getClass();
		try {
			c.getMethod("removePropertyChangeListener", String.class, PropertyChangeListener.class).invoke(bean, name, l);
			return;
		} catch (NoSuchMethodException e) {
			// try the plain form below
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
			return;
		}
		try {
			c.getMethod("removePropertyChangeListener", PropertyChangeListener.class).invoke(bean, l);
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	public String toString() {
		return "BeanProperty[" + name + "=" + getValue() + "]";
	}

}
