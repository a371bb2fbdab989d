/*
 * Swing panel whose single combo box lets the user pick one MovieProducerType from an array. The
 * combo box holds only the type names, so the selected index is the only link back into the array.
 * refresh rebuilds the items from the stored array and stored type and sets the refreshing flag,
 * so the item events it causes do not reach apply. apply turns a user selection into the stored
 * type and notifies change listeners only when that type actually changes. The two setters refresh
 * the display but fire no event.
 */
package com.dravivik.util.movie.plugin;

import com.dravivik.util.movie.MovieProducerType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class MovieProducerTypeChooser extends JPanel {
    private static final long serialVersionUID = 5583297309608624808L;

    private MovieProducerType[] movieProducerTypes;
    private MovieProducerType movieProducerType;
    private EventListenerList changeListeners = new EventListenerList();
    /**
     * True only while refresh rebuilds the combo box, so that its item events are ignored.
     */
    private boolean refreshing;

    private JComboBox comboBoxMovieProducerType;

    public MovieProducerTypeChooser() {
	GridBagLayout gridBagLayout = new GridBagLayout();
	gridBagLayout.columnWidths = new int[] { 0, 0 };
	gridBagLayout.rowHeights = new int[] { 0, 0 };
	gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
	gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
	setLayout(gridBagLayout);

	comboBoxMovieProducerType = new JComboBox();
	comboBoxMovieProducerType.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		// Item events arrive for deselection as well as selection; apply returns early when the
		// type has not changed, so each change fires once.
		if (!refreshing)
		    apply();
	    }
	});
	comboBoxMovieProducerType.setToolTipText("Movie producer type");
	GridBagConstraints gbc_comboBoxMovieProducerType = new GridBagConstraints();
	gbc_comboBoxMovieProducerType.weightx = 1.0;
	gbc_comboBoxMovieProducerType.fill = GridBagConstraints.BOTH;
	gbc_comboBoxMovieProducerType.gridx = 0;
	gbc_comboBoxMovieProducerType.gridy = 0;
	add(comboBoxMovieProducerType, gbc_comboBoxMovieProducerType);

    }

    protected JComboBox getComboBoxMovieProducerType() {
	return comboBoxMovieProducerType;
    }

    public void addChangeListener(ChangeListener l) {
	changeListeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
	changeListeners.remove(ChangeListener.class, l);
    }

    protected void fireStateChanged(ChangeEvent ev) {
	// The list stores class and listener in pairs, so odd indices hold listeners; only
	// ChangeListener is ever registered, which keeps the cast valid.
	Object[] l = changeListeners.getListenerList();
	int n = l.length;
	for (int k = 1; k < n; k += 2) {
	    ((ChangeListener) l[k]).stateChanged(ev);
	}
    }

    public MovieProducerType[] getMovieProducerTypes() {
	return movieProducerTypes;
    }

    public void setMovieProducerTypes(MovieProducerType[] movieProducerTypes) {
	this.movieProducerTypes = movieProducerTypes;
	refresh();
    }

    public MovieProducerType getMovieProducerType() {
	return movieProducerType;
    }

    /**
     * Stores the type and updates the display without notifying listeners; only a user selection
     * through apply does that.
     */
    public void setMovieProducerType(MovieProducerType movieProducerType) {
	this.movieProducerType = movieProducerType;
	refresh();
    }

    protected void refresh() {
	try {
	    refreshing = true;
	    MovieProducerType[] movieProducerTypes = getMovieProducerTypes();
	    MovieProducerType movieProducerType = getMovieProducerType();

	    comboBoxMovieProducerType.removeAllItems();
	    int sel = -1;
	    int num = movieProducerTypes == null ? 0 : movieProducerTypes.length;
	    for (int i = 0; i < num; i++) {
		MovieProducerType type = movieProducerTypes[i];
		// String.valueOf shows a null name as "null"; two types with equal names stay distinct
		// because apply maps back by index.
		String typeName = String.valueOf(type.getName());
		comboBoxMovieProducerType.addItem(typeName);
		// Uses identity, not equals. For example, with types [A, B] and B stored, sel becomes 1;
		// an equal but separate copy of B would leave sel at -1.
		if (type == movieProducerType)
		    sel = i;
	    }
	    // -1 clears the selection that the first added item takes, so the combo box shows no
	    // type while none of the list is stored and choosing any item applies it.
	    comboBoxMovieProducerType.setSelectedIndex(sel);
	} finally {
	    // Resets the flag even if getName throws, so later user selections still reach apply.
	    refreshing = false;
	}
    }

    protected void apply() {
	int index = comboBoxMovieProducerType.getSelectedIndex();
	MovieProducerType oldType = getMovieProducerType();
	MovieProducerType newType = null;
	MovieProducerType[] movieProducerTypes = getMovieProducerTypes();
	// An index of -1 (nothing selected) or one past the array's end leaves newType null, which
	// clears the stored type.
	if (index >= 0 && movieProducerTypes != null
		&& index < movieProducerTypes.length)
	    newType = movieProducerTypes[index];

	// Identity check, so the second item event for the same user change returns here without
	// firing again.
	if (newType == oldType)
	    return;

	movieProducerType = newType;
	// The event carries only this panel as its source; listeners read the new value through
	// getMovieProducerType.
	fireStateChanged(new ChangeEvent(this));
    }
}
