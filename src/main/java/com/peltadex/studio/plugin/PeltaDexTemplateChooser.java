/*
 * Shows templates in a single-selection list with a read-only wrapped text area below that holds
 * the selected template's comment. setTemplates and setIncludeEmptyTemplate each store their value
 * and call refresh, which rebuilds the list model and then redraws the details. A list selection
 * event copies the chosen value into selectedTemplate and redraws the comment. showDialog places
 * this panel inside an OK/Cancel confirm dialog, and the caller reads getSelectedTemplate once it
 * returns.
 */
package com.peltadex.studio.plugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PeltaDexTemplateChooser extends JPanel {

	private static final long serialVersionUID = -3171959149565570866L;

	public static final String KEY_SEPARATOR = ".";

	private PeltaDexTemplate[] templates;
	private boolean includeEmptyTemplate;
	private PeltaDexTemplate emptyTemplate;
	private DefaultListModel templateListModel;

	/**
	 * Follows the list's selection; it is written only by the selection listener or by the
	 * protected setter.
	 */
	private PeltaDexTemplate selectedTemplate;
	private JList listTemplates;
	private JTextArea textAreaComment;

	protected class TemplateListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1228353739618875871L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// The superclass call sets colours and selection state first; only the text is then
			// replaced with the title, else the name, else String.valueOf, else an empty string
			// for null or non-template values.
			Component comp = super.getListCellRendererComponent(list, value,
					index, isSelected, cellHasFocus);
			String text = null;
			if (value != null && value instanceof PeltaDexTemplate) {
				PeltaDexTemplate template = (PeltaDexTemplate) value;
				text = ((PeltaDexTemplate) value).getTitle();
				if (text == null || text.length() < 1) {
					text = template.getName();
					if (text == null)
						text = String.valueOf(template);
				}
			}
			if (text == null)
				text = "";
			setText(text);
			return comp;
		}
	}

	public PeltaDexTemplateChooser() {
		setLayout(new BorderLayout(0, 0));

		JPanel panelTemplates = new JPanel();
		panelTemplates.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, null, null),
				"Templates", TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		add(panelTemplates, BorderLayout.CENTER);
		GridBagLayout gbl_panelTemplates = new GridBagLayout();
		gbl_panelTemplates.columnWidths = new int[] { 0, 0 };
		gbl_panelTemplates.rowHeights = new int[] { 0, 0 };
		gbl_panelTemplates.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_panelTemplates.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		panelTemplates.setLayout(gbl_panelTemplates);

		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(4, 4, 4, 4);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		panelTemplates.add(scrollPane, gbc_scrollPane);

		listTemplates = new JList();
		listTemplates.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listTemplates.setOpaque(false);
		listTemplates.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				handleTemplateSelectionChanged();
			}
		});

		scrollPane.setViewportView(listTemplates);

		JPanel panelDetails = new JPanel();
		panelDetails.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, null, null), "Template Details",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51,
						51)));
		add(panelDetails, BorderLayout.SOUTH);
		GridBagLayout gbl_panelDetails = new GridBagLayout();
		gbl_panelDetails.columnWidths = new int[] { 0, 0 };
		gbl_panelDetails.rowHeights = new int[] { 0, 0 };
		// The column and row weights are zero, but the scroll pane's own weights of 1.0 let it
		// fill the width; in the SOUTH slot its height comes from the four-row preferred size.
		gbl_panelDetails.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelDetails.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelDetails.setLayout(gbl_panelDetails);

		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setOpaque(false);
		GridBagConstraints gbc_scrollPane_2 = new GridBagConstraints();
		gbc_scrollPane_2.weighty = 1.0;
		gbc_scrollPane_2.weightx = 1.0;
		gbc_scrollPane_2.insets = new Insets(4, 4, 4, 4);
		gbc_scrollPane_2.fill = GridBagConstraints.BOTH;
		gbc_scrollPane_2.gridx = 0;
		gbc_scrollPane_2.gridy = 0;
		panelDetails.add(scrollPane_2, gbc_scrollPane_2);

		textAreaComment = new JTextArea();
		textAreaComment.setLineWrap(true);
		textAreaComment.setWrapStyleWord(true);
		textAreaComment.setEditable(false);
		textAreaComment.setOpaque(false);
		scrollPane_2.setViewportView(textAreaComment);
		textAreaComment.setRows(4);

		// Has to run after listTemplates exists, because it installs the model and renderer on
		// that list.
		initPeltaDexTemplateChooser();
	}

	@SuppressWarnings("unchecked")
	protected void initPeltaDexTemplateChooser() {
		// Built-in entry with a null path, listed first by refresh when includeEmptyTemplate is
		// set.
		this.emptyTemplate = new PeltaDexTemplate();
		emptyTemplate.setPath(null);
		emptyTemplate.setName("emptyStudioProject");
		emptyTemplate.setTitle("Empty Project");
		emptyTemplate.setComment("Empty Studio Project");

		this.templateListModel = new DefaultListModel();
		listTemplates.setModel(templateListModel);
		listTemplates.setCellRenderer(new TemplateListCellRenderer());
	}

	public synchronized void refresh() {
		templateListModel.clear();
		if (includeEmptyTemplate) {
			templateListModel.addElement(emptyTemplate);
		}
		PeltaDexTemplate[] temps = getTemplates();
		// A null array counts as zero templates, and null entries are skipped below, so the model
		// holds only PeltaDexTemplate instances.
		final int templateCount = temps == null ? 0 : temps.length;
		for (int i = 0; i < templateCount; i++) {
			final PeltaDexTemplate template = temps[i];
			if (template == null) {
				continue;
			}
			templateListModel.addElement(template);
		}
		// Shows the comment of whatever selectedTemplate holds once the list has been rebuilt.
		refreshDetails();
	}

	protected void refreshDetails() {
		String comment = null;
		PeltaDexTemplate template = getSelectedTemplate();
		if (template != null) {
			comment = template.getComment();
		}
		if (comment == null) {
			comment = "";
		}
		getTextAreaComment().setText(comment);
		// Moves the caret back to the start so the scroll pane shows the top of a long comment.
		getTextAreaComment().setCaretPosition(0);
	}

	protected JList getListTemplates() {
		return listTemplates;
	}

	protected JTextArea getTextAreaComment() {
		return textAreaComment;
	}

	public boolean showDialog(Component parent, String title) {
		final int messageType = JOptionPane.PLAIN_MESSAGE;
		final int optionType = JOptionPane.OK_CANCEL_OPTION;
		final Object message = this;
		// Any result other than OK counts as false; for example, closing the window returns
		// CLOSED_OPTION, so the method returns false.
		int rc = JOptionPane.showConfirmDialog(parent, message, title,
				optionType, messageType);
		if (rc != JOptionPane.OK_OPTION) {
			return false;
		}
		return true;
	}

	public PeltaDexTemplate[] getTemplates() {
		return templates;
	}

	public void setTemplates(PeltaDexTemplate[] templates) {
		this.templates = templates;
		refresh();
	}

	public boolean isIncludeEmptyTemplate() {
		return includeEmptyTemplate;
	}

	public void setIncludeEmptyTemplate(boolean includeEmptyTemplate) {
		this.includeEmptyTemplate = includeEmptyTemplate;
		refresh();
	}

	public PeltaDexTemplate getSelectedTemplate() {
		return selectedTemplate;
	}

	protected void setSelectedTemplate(PeltaDexTemplate selectedTemplate) {
		this.selectedTemplate = selectedTemplate;
	}

	protected void handleTemplateSelectionChanged() {
		// Returns null when nothing is selected, which clears selectedTemplate and empties the
		// details; the cast holds because refresh adds only templates.
		PeltaDexTemplate sel = (PeltaDexTemplate) listTemplates
				.getSelectedValue();
		selectedTemplate = sel;
		refreshDetails();
	}

	/**
	 * Holder for a template's name, path and index URL, with plain accessors.
	 */
	protected static class TemplateInfo {

		private URL indexURL;
		private String name;
		private String path;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public URL getIndexURL() {
			return indexURL;
		}

		public void setIndexURL(URL indexURL) {
			this.indexURL = indexURL;
		}
	}
}
