/*
 * Swing panel that lets the user filter presets by name and pick one. Every edit of the search
 * field rebuilds a case-insensitive pattern from the text, collects matching presets from the
 * studio and its preset registry, optionally limited to one device name, and swaps them into the
 * list on the event thread. Double-clicking the list fires an ActionEvent to registered listeners,
 * and getSelectedPreset reports the current choice. Setting the studio or the device name reruns
 * the search.
 */
package com.peltadex.studio.common;

import com.dravivik.util.Tools;
import com.peltadex.studio.Preset;
import com.peltadex.studio.PresetRegistry;
import com.peltadex.studio.Studio;

import java.awt.AWTEventMulticaster;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PresetChooserPanel extends JPanel {
        
        private static final long serialVersionUID = 2598045514137504542L;

        private static final Logger logger = Logger.getLogger(PresetChooserPanel.class.getName());

        /**
         * Source of presets; while null, every search yields nothing and the list is emptied.
         */
        private Studio studio;
        /**
         * When non-null, only presets whose device name equals it are listed; null lists presets
         * for any device.
         */
        private String deviceName;
        private DefaultListModel presetListModel;
        /**
         * AWTEventMulticaster chain, null while no listener is registered; transient, so it is not
         * serialized with the panel.
         */
        private transient ActionListener actionListeners;
        private JTextField textFieldSearch;
        private JList listPresets;
        

        public PresetChooserPanel() {
                
                // Single column: row 0 holds the search field stretched horizontally, row 1 the
                // scrolling list, which takes the remaining height through its weighty.
                GridBagLayout gridBagLayout = new GridBagLayout();
                gridBagLayout.columnWidths = new int[]{0, 0};
                gridBagLayout.rowHeights = new int[]{0, 0, 0};
                gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
                gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
                setLayout(gridBagLayout);
                
                textFieldSearch = new JTextField();
                textFieldSearch.setToolTipText("Search presets...");
                textFieldSearch.setOpaque(false);
                GridBagConstraints gbc_textFieldSearch = new GridBagConstraints();
                gbc_textFieldSearch.weightx = 1.0;
                gbc_textFieldSearch.fill = GridBagConstraints.HORIZONTAL;
                gbc_textFieldSearch.gridx = 0;
                gbc_textFieldSearch.gridy = 0;
                add(textFieldSearch, gbc_textFieldSearch);
                textFieldSearch.setColumns(10);
                
                JScrollPane scrollPane = new JScrollPane();
                GridBagConstraints gbc_scrollPane = new GridBagConstraints();
                gbc_scrollPane.weighty = 1.0;
                gbc_scrollPane.weightx = 1.0;
                gbc_scrollPane.fill = GridBagConstraints.BOTH;
                gbc_scrollPane.gridx = 0;
                gbc_scrollPane.gridy = 1;
                add(scrollPane, gbc_scrollPane);
                
                listPresets = new JList();
                listPresets.setToolTipText("Presets");
                listPresets.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                listPresets.setOpaque(false);
                scrollPane.setViewportView(listPresets);

                
                // Listeners and the model are wired only after both components exist.
                initPresetChooserPanel();
        }
        
        private void initPresetChooserPanel() {
                
                // Any insert, removal or attribute change reruns the search, so filtering follows
                // each keystroke.
                textFieldSearch.getDocument().addDocumentListener(new DocumentListener() {
                        public void removeUpdate(final DocumentEvent e) {
                                searchChanged();
                        }
                        
                        public void insertUpdate(final DocumentEvent e) {
                                searchChanged();
                        }
                        
                        public void changedUpdate(final DocumentEvent e) {
                                searchChanged();
                        }
                });
                
                presetListModel = new DefaultListModel();
                listPresets.setModel(presetListModel);
                listPresets.addMouseListener(new MouseAdapter() {
                        public void mouseClicked(final MouseEvent e) {
                                super.mouseClicked(e);
                                presetClicked(e);
                        }
                });

        }

        protected JTextField getTextFieldSearch() {
                return textFieldSearch;
        }

        protected JList getListPresets() {
                return listPresets;
        }
        
        public Preset getSelectedPreset() {
                final Object o = listPresets.getSelectedValue();
                // Null when nothing is selected or the selected entry is not a Preset.
                if ((null == o) || (!(o instanceof Preset)))
                        return null;
                return (Preset) o;
        }
        
        protected void presetClicked(final MouseEvent ev) {
                // Only a click count of exactly 2 fires; other click counts fire nothing.
                if (ev.getClickCount() == 2/*DOUBLE_CLICK*/)
                        fireActionPerformed(new ActionEvent(PresetChooserPanel.this, ActionEvent.ACTION_FIRST, "action"));
        }
        
        protected void fireActionPerformed(final ActionEvent e) {
                // With no listeners the chain is null, so the event is dropped.
                if (null == actionListeners)
                        return;
                actionListeners.actionPerformed(e);
        }

        public void addActionListener(final ActionListener listener) {
                actionListeners = AWTEventMulticaster.add(actionListeners, listener);
        }

        public void removeActionListener(final ActionListener listener) {
                actionListeners = AWTEventMulticaster.remove(actionListeners, listener);
        }
        
        public ActionListener[] getActionListeners() {
                return AWTEventMulticaster.getListeners(actionListeners, ActionListener.class);
        }

        /**
         * Turns the search text into a regex: each '*' or '%' becomes '.*', every other run of
         * text goes through Tools.quoteRegex, and the whole is wrapped in '.*' on both sides, so
         * matches() does not require a name to start or end with the typed text. For example
         * "ab*c" splits into "ab", "*" and "c", giving .* + quoteRegex("ab") + .* +
         * quoteRegex("c") + .*. An empty field gives .*.*, which lists every preset.
         */
        protected void searchChanged() {
                try {
                        final String search = textFieldSearch.getText();
                        
                        final StringBuffer sb = new StringBuffer();
                        sb.append(".*");
                        // Passing true returns '*' and '%' as tokens of their own, so they can be
                        // told apart from the text around them.
                        final StringTokenizer tok = new StringTokenizer(search, "*%", true);
                        while (tok.hasMoreTokens()) {
                                final String s = tok.nextToken();
                                if ("*".equals(s) || "%".equals(s))
                                        sb.append(".*");
                                else {
                                        final String q = Tools.quoteRegex(s);
                                        sb.append(q);
                                }
                        }
                        sb.append(".*");

                        final String regex = sb.toString();
                        if (logger.isLoggable(Level.FINER))
                                logger.finer("Searching presets: "+search+" => "+regex);
                        
                        // DOTALL lets .* span line breaks inside a name.
                        final int flags = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
                        final Pattern presetNamePattern = Pattern.compile(regex, flags);
        
                        final List results = new ArrayList();
                        searchByPresetName(presetNamePattern, results);
                        if (logger.isLoggable(Level.FINER))
                                logger.finer("Results: "+results.size());
        
                        // The list model is replaced on the event thread; old entries are removed
                        // even when nothing matched, so an empty result empties the list.
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                        presetListModel.removeAllElements();
                                        if (!results.isEmpty()) {
                                                for(final Iterator i=results.iterator();i.hasNext();)
                                                        presetListModel.addElement(i.next());
                                        }
                                }
                        });
                }
                catch (Throwable e) {
                        // Any failure while building or running the search is logged, and the list
                        // keeps its previous contents because no update was scheduled.
                        logger.log(Level.SEVERE, e.getMessage(), e);
                }
        }

        protected void searchByPresetName(final Pattern presetNamePattern, final Collection results) {
                // Both fields are copied to locals, so one search sees a single studio and device
                // name even if a setter runs meanwhile.
                final String deviceName = this.deviceName;
                
                final Studio studio = this.studio;
                if (null == studio)
                        return;
                
                //
                // Search the studio's presets
                //
                try {
                        // Studio presets are checked first: null presets and null names are
                        // skipped, the device filter applies, and the whole name must match the
                        // pattern.
                        final int num = studio.getPresetCount();
                        for (int i=0;i < num;i++) {
                                final Preset preset = studio.getPresetAt(i);
                                if (null == preset)
                                        continue;
                                
                                final String presetName = preset.getPresetName();
                                if (null == presetName)
                                        continue;
                                        
                                if ((null != deviceName) && (!deviceName.equals(preset.getDeviceName())))
                                        continue;
                                
                                final Matcher matcher = presetNamePattern.matcher(presetName);
                                if (matcher.matches())
                                        results.add(preset);
                        }
                }
                catch (Throwable e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                }

                //
                // Search the preset registry
                //
                try {
                        // The registry search runs in its own try, so a failure in the studio loop
                        // doesn't stop registry results from being added, and the reverse; both
                        // add to the same collection.
                        final PresetRegistry presetRegistry = studio.getPresetRegistry();
                        if (null != presetRegistry)
                                presetRegistry.searchByPresetName(presetNamePattern, deviceName, results);
                }
                catch (Throwable e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                }
        }

        public Studio getStudio() {
                return studio;
        }

        /**
         * Setting the studio reruns the search at once, so the list reflects the new source.
         */
        public void setStudio(Studio studio) {
                this.studio = studio;
                refresh();
        }

        public String getDeviceName() {
                return deviceName;
        }

        /**
         * Changing the device filter reruns the search at once with the current text.
         */
        public void setDeviceName(final String deviceName) {
                this.deviceName = deviceName;
                refresh();
        }

        public void refresh() {
                searchChanged();
        }
}
