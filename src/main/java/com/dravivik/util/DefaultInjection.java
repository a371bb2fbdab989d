/*
 * Builds objects from configuration nodes: createObject instantiates the node's class, then, for
 * each named child, computes a value with valueOf and passes it to setProperty. valueOf resolves
 * extension ids through the platform, builds typed arrays, recurses into createObject for nested
 * nodes that have a class, loads icons, or passes the plain value. setProperty finds a public
 * one-argument setter by name, trying the value as is first and a converted value second.
 */
package com.dravivik.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The platform's injection: creates the node's class with its no-arg constructor, then calls the
 * JavaBean setter named by each child node (see {@link DefaultConfigNode}).
 */
class DefaultInjection implements Injection {

	private static final Logger logger = Logger.getLogger(DefaultInjection.class.getName());

	private final Platform platform;

	DefaultInjection(Platform platform) {
		this.platform = platform;
	}

	public Object createObject(DefaultConfigNode node, Class context) throws Exception {
		// A null node, or one without a class name, is rejected before any class is loaded.
		if (node == null || node.getClassName() == null) {
			throw new IllegalArgumentException("Configuration without class: " + node);
		}
		Class clazz = Platform.loadClass(node.getClassName(), context);
		Constructor c = clazz.getDeclaredConstructor();
		// setAccessible lets a non-public no-arg constructor be used too.
		c.setAccessible(true);
		Object bean = c.newInstance();
		for (DefaultConfigNode child : node.getChildren()) {
			// A child without a name cannot name a setter, so it is skipped with a warning instead
			// of failing the whole object.
			if (child.getName() == null) {
				logger.warning("Configuration node without name in " + clazz.getName());
				continue;
			}
			Object value = valueOf(child, context);
			setProperty(bean, child.getName(), value);
		}
		return bean;
	}

	private Object valueOf(DefaultConfigNode child, Class context) throws Exception {
		// The order of the checks sets the precedence: an extension id beats a class name, an
		// array class beats a nested object, and an icon type beats a plain value.
		if (child.getExtension() != null) {
			return platform.getExtensionInstance(child.getExtension());
		}
		String className = child.getClassName();
		// A name starting with '[' is an array class name, such as "[Ljava.lang.String;". Null
		// instances and those not of the component type are dropped, so the array can be shorter
		// than the id list.
		if (className != null && className.startsWith("[")) {
			Class type = Platform.loadClass(className, context).getComponentType();
			List<Object> items = new ArrayList<Object>();
			for (String id : child.getExtensions()) {
				Object item = platform.getExtensionInstance(id);
				if (item == null) {
					continue;
				}
				if (!type.isInstance(item)) {
					logger.warning("Extension " + id + " is not a " + type.getName());
					continue;
				}
				items.add(item);
			}
			Object array = Array.newInstance(type, items.size());
			for (int i = 0; i < items.size(); i++) {
				Array.set(array, i, items.get(i));
			}
			return array;
		}
		if (className != null) {
			return createObject(child, context);
		}
		if (DefaultConfigNode.TYPE_ICON.equals(child.getType()) && child.getValue() != null) {
			return Tools.getIcon(context, child.getValue().toString());
		}
		return child.getValue();
	}

	/**
	 * Calls {@code set<Name>(value)}, converting numbers and strings to the setter's type.
	 */
	static void setProperty(Object bean, String name, Object value) {
		// The name "width" gives "setWidth"; an empty name throws StringIndexOutOfBoundsException
		// here.
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Method[] methods = bean.getClass().getMethods();
		// Pass 0 takes the first setter that accepts the value unchanged, and pass 1 the first one
		// convert can serve. With setX(String) and setX(double), a Double value picks the double
		// setter in pass 0.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				if (!m.getName().equals(setter) || m.getParameterCount() != 1) {
					continue;
				}
				Class type = m.getParameterTypes()[0];
				Object arg = pass == 0 ? (accepts(type, value) ? value : NO_VALUE) : convert(value, type);
				if (arg == NO_VALUE) {
					continue;
				}
				try {
					m.invoke(bean, new Object[] { arg });
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Cannot set " + name + " of " + bean.getClass().getName() + ": " + e, e);
				}
				// Once a setter has been called, even one that threw, no other overload is tried.
				return;
			}
		}
		logger.warning("No property " + name + " (" + value + ") in " + bean.getClass().getName());
	}

	/**
	 * Marks "no usable argument"; it differs from null, which is a valid argument for an object
	 * parameter.
	 */
	private static final Object NO_VALUE = new Object();

	private static boolean accepts(Class type, Object value) {
		if (value == null) {
			return !type.isPrimitive();
		}
		// Of the primitive parameters, only double and boolean take a value unconverted, matching
		// the Double and Boolean children that DefaultConfigNode adds; an int parameter gets its
		// value in pass 1.
		if (type.isPrimitive()) {
			return (type == double.class && value instanceof Double) || (type == boolean.class && value instanceof Boolean);
		}
		return type.isInstance(value);
	}

	private static Object convert(Object value, Class type) {
		if (value == null) {
			return NO_VALUE;
		}
		try {
			if (type == String.class) {
				return value.toString();
			}
			if (type == boolean.class || type == Boolean.class) {
				return Boolean.valueOf(value.toString());
			}
			// Other targets go through a double: the string "2.7" gives 2 for an int or long
			// setter, because intValue and longValue truncate. Text that is not a number throws
			// NumberFormatException and ends as NO_VALUE.
			Double d = value instanceof Number ? Double.valueOf(((Number) value).doubleValue())
					: value instanceof String ? Double.valueOf((String) value) : null;
			if (d == null) {
				return NO_VALUE;
			}
			if (type == double.class || type == Double.class) {
				return d;
			}
			if (type == float.class || type == Float.class) {
				return Float.valueOf(d.floatValue());
			}
			if (type == int.class || type == Integer.class) {
				return Integer.valueOf(d.intValue());
			}
			if (type == long.class || type == Long.class) {
				return Long.valueOf(d.longValue());
			}
		} catch (NumberFormatException e) {
			// not convertible
		}
		// Target types not handled above, such as short or byte, get no converted value.
		return NO_VALUE;
	}
}
