package com.dravivik.util.beans.components;

import com.dravivik.util.ClassDescriptor;
import com.dravivik.util.ClassRegistry;
import com.dravivik.util.Filter;
import com.dravivik.util.swing.DocumentAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;

/**
 * Lets the user pick a class of a {@link ClassRegistry}: a search field and the list of the
 * classes whose name contains the search text and that pass the class filter.
 */
public class ClassChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ClassChooser.class.getName());

	/** an empty search lists nothing */
	public static final int EMPTY_SEARCH_NONE = 0;

	/** an empty search lists every class that passes the filter */
	public static final int EMPTY_SEARCH_ALL = 1;

	private ClassRegistry classRegistry;
	private Filter classFilter;
	private int emptySearchAction = EMPTY_SEARCH_NONE;

	private final JTextField searchField = new JTextField();
	private final DefaultListModel listModel = new DefaultListModel();
	private final JList classList = new JList(listModel);

	public ClassChooser() {
		super(new BorderLayout(4, 4));
		JPanel searchPanel = new JPanel(new BorderLayout(4, 4));
		searchPanel.add(new JLabel("Search:"), BorderLayout.WEST);
		searchPanel.add(searchField, BorderLayout.CENTER);
		add(searchPanel, BorderLayout.NORTH);
		classList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		classList.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Object text = value instanceof ClassDescriptor ? ((ClassDescriptor) value).getClassName() : value;
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		JScrollPane scrollPane = new JScrollPane(classList);
		scrollPane.setBorder(BorderFactory.createEtchedBorder());
		add(scrollPane, BorderLayout.CENTER);
		setPreferredSize(new Dimension(450, 300));
		searchField.getDocument().addDocumentListener(new DocumentAdapter() {
			protected void handle(DocumentEvent e) {
				refresh();
			}
		});
	}

	public void setClassRegistry(ClassRegistry classRegistry) {
		this.classRegistry = classRegistry;
	}

	public void setClassFilter(Filter classFilter) {
		this.classFilter = classFilter;
	}

	/**
	 * @param emptySearchAction {@link #EMPTY_SEARCH_ALL} or {@link #EMPTY_SEARCH_NONE}
	 */
	public void setEmptySearchAction(int emptySearchAction) {
		this.emptySearchAction = emptySearchAction;
	}

	/**
	 * Lists the classes that match the search text and pass the filter.
	 */
	public void refresh() {
		listModel.clear();
		if (classRegistry == null) {
			return;
		}
		String search = searchField.getText().trim().toLowerCase();
		if (search.length() < 1 && emptySearchAction != EMPTY_SEARCH_ALL) {
			return;
		}
		ClassDescriptor[] descriptors = classRegistry.getClassDescriptors();
		int num = descriptors == null ? 0 : descriptors.length;
		for (int i = 0; i < num; i++) {
			ClassDescriptor cd = descriptors[i];
			if (cd == null || cd.getClassName() == null) {
				continue;
			}
			if (search.length() > 0 && cd.getClassName().toLowerCase().indexOf(search) < 0) {
				continue;
			}
			if (classFilter != null && !classFilter.accept(cd)) {
				continue;
			}
			listModel.addElement(cd);
		}
	}

	/**
	 * @return the selected class, or null
	 */
	public ClassDescriptor getSelectedClassDescriptor() {
		return (ClassDescriptor) classList.getSelectedValue();
	}

	/**
	 * @return the class of a ClassDescriptor (the filters get the chooser's descriptors); null if it
	 *         can't be loaded
	 */
	protected static Class toClass(Object obj) {
		try {
			return ((ClassDescriptor) obj).getDescribedClass();
		} catch (Throwable e) {
			// a class whose dependencies are missing is left out
			logger.log(Level.FINEST, String.valueOf(e), e);
		}
		return null;
	}

	/**
	 * Accepts the classes that are assignable to a root class.
	 */
	public static class AssignableFromClassFilter implements Filter {

		private Class rootClass;

		public AssignableFromClassFilter(ClassRegistry classRegistry, String rootClassName) {
			try {
				rootClass = classRegistry.loadClass(rootClassName);
			} catch (Throwable e) {
				logger.log(Level.WARNING, "Root class not found: " + rootClassName, e);
			}
		}

		public boolean accept(Object obj) {
			Class c = toClass(obj);
			return c != null && rootClass != null && rootClass.isAssignableFrom(c);
		}

	}

	/**
	 * Accepts the classes that can be created with a no-argument constructor (not abstract, not
	 * an interface).
	 */
	public static class DefaultConstructorClassFilter implements Filter {

		public DefaultConstructorClassFilter() {
		}

		public boolean accept(Object obj) {
			Class c = toClass(obj);
			if (c == null || c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
				return false;
			}
			try {
				c.getDeclaredConstructor();
				return true;
			} catch (Throwable e) {
				return false;
			}
		}

	}

	/**
	 * Accepts the public classes with a public constructor.
	 */
	public static class PublicConstructorClassFilter implements Filter {

		public PublicConstructorClassFilter() {
		}

		public boolean accept(Object obj) {
			Class c = toClass(obj);
			if (c == null || !Modifier.isPublic(c.getModifiers())) {
				return false;
			}
			try {
				Constructor[] ctors = c.getConstructors();
				return ctors.length > 0;
			} catch (Throwable e) {
				return false;
			}
		}

	}

	/**
	 * Accepts what every one of its filters accepts.
	 */
	public static class MultiClassFilter implements Filter {

		private final Filter[] filters;

		public MultiClassFilter(Filter[] filters) {
			this.filters = filters;
		}

		public boolean accept(Object obj) {
			int num = filters == null ? 0 : filters.length;
			for (int i = 0; i < num; i++) {
				if (filters[i] != null && !filters[i].accept(obj)) {
					return false;
				}
			}
			return true;
		}

	}

}
