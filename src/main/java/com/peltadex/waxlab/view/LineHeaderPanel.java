/*
 * Builds the header strip for one line: a title component plus one toggle button per line widget,
 * laid out in a row or a column depending on the orientation. Setting a line wrapper rebuilds the
 * buttons, registers each widget's toggle MIDI action with the panel's mapper, and then re-lays
 * out the panel. Changing the orientation only re-lays it out. The nested mapper reads and writes
 * this line's share of the owning WaxLab's MIDI mapping list through getLineMidiMappings and
 * setLineMidiMappings. Selection, focus and the style fields are only stored here and are read by
 * the title when it paints.
 */
package com.peltadex.waxlab.view;

import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMappable;
import com.peltadex.midi.MidiMapper;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.common.AbstractMidiMapper;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.LineMidiMapping;
import com.peltadex.waxlab.LineWidget;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.util.LineWrapper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class LineHeaderPanel
extends JPanel implements MidiMappable {

	private static final long serialVersionUID = 6284736697571123093L;


	private AbstractLineWrapper lineWrapper;

	/**
	 * Stays -1 until setOrientation is called, so horiz starts false and the first refresh uses
	 * the vertical arrangement.
	 */
	private int orientation = - 1;

	/**
	 * True for orientation 0 or 1; cached by setOrientation for use by refresh.
	 */
	private boolean horiz;

	/**
	 * Read by LineHeaderTitle to choose the selected or focused styles.
	 */
	private boolean lineSelected;

	private boolean lineFocused;

	/**
	 * Tracks which buttons are bound to MIDI actions; getMidiMapper hands this same instance out.
	 */
	private final MidiMapperImpl midiMapper;

	private LineHeaderTitle lineHeaderTitle;

	private JPanel widgetButtonsPanel;

	/**
	 * Holds LineWidgetToggleButton instances in the order of the line's non-null widgets; refresh
	 * places them in that order.
	 */
	private List widgetToggleButtons;

	private int titleSize;

	/**
	 * Applied to every button created in refreshWidgetToggleButtons.
	 */
	private Insets widgetButtonMargin;

	/**
	 * Ignores the component argument and always works on the panel's current line wrapper, so
	 * mappings follow whichever line is set at the time of the call.
	 */
	protected class MidiMapperImpl
	extends AbstractMidiMapper {

		public MidiMapping[] getMidiMappings(Object component) {
			LineWrapper wrapper = getLineWrapper();
			return getLineMidiMappings(wrapper);
		}

		public void setMidiMappings(Object component, MidiMapping[] mappings) {
			LineWrapper wrapper = getLineWrapper();
			setLineMidiMappings(wrapper, mappings);
		}

	}

	public LineHeaderPanel() {
		midiMapper = new MidiMapperImpl();
		widgetToggleButtons = new ArrayList();
		lineHeaderTitle = new LineHeaderTitle(this);
		widgetButtonsPanel = new JPanel();
		widgetButtonsPanel.setLayout(new GridBagLayout());
		widgetButtonMargin = new Insets(0, 0, 0, 0);

		setOpaque(true);
		setLayout(new GridBagLayout());
	}

	public AbstractLineWrapper getLineWrapper() {
		return lineWrapper;
	}

	public void setLineWrapper(AbstractLineWrapper lineWrapper) {
		this.lineWrapper = lineWrapper;

		// Buttons must be rebuilt before refresh, since refresh lays out whatever the button list
		// holds at that moment.
		refreshWidgetToggleButtons();
		refresh();
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		// An unchanged value returns early and skips a full re-layout; 0 and 1 select the
		// horizontal arrangement, any other value the vertical one.
		if(this.orientation == orientation) {
			return;
		}

		this.orientation = orientation;
		this.horiz = orientation == 0
		|| orientation == 1;

		refresh();
	}

	public MidiMapper getMidiMapper() {
		return midiMapper;
	}

	public boolean isLineSelected() {
		return lineSelected;
	}

	public void setLineSelected(boolean lineSelected) {
		// Only records the flag and marks the layout invalid; the title reads it on its next
		// paint.
		this.lineSelected = lineSelected;
		invalidate();
	}

	public boolean isLineFocused() {
		return lineFocused;
	}

	public void setLineFocused(boolean lineFocused) {
		this.lineFocused = lineFocused;
		invalidate();
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
		// The same value is used for width and height; the layout weights then stretch the title
		// along the other axis, so in practice it fixes the title's width when horizontal and its
		// height when vertical.
		lineHeaderTitle.setPreferredSize(new Dimension(titleSize, titleSize));
		lineHeaderTitle.setMinimumSize(new Dimension(titleSize, titleSize));
	}


	/**
	 * Styles the title uses when the line is selected but not focused; a null foreground or font
	 * falls back to the title's own.
	 */
	private Color selectedViewBackground = Color.LIGHT_GRAY;
	private Color selectedViewForeground = Color.BLACK;
	private Border selectedViewBorder = new LineBorder(Color.GRAY, 1);
	private Font selectedViewFont;

	/**
	 * Styles for a line that is both selected and focused.
	 */
	private Color focusViewBackground = Color.LIGHT_GRAY;
	private Color focusViewForeground = Color.BLACK;
	private Border focusViewBorder = new LineBorder(Color.GRAY, 2);
	private Font focusViewFont;
	/**
	 * Border for an unselected line; null draws no border.
	 */
	private Border normalViewBorder;


	public Border getSelectedViewBorder() {
		return selectedViewBorder;
	}

	public void setSelectedViewBorder(Border selectedViewBorder) {
		this.selectedViewBorder = selectedViewBorder;
	}

	public Color getSelectedViewForeground() {
		return selectedViewForeground;
	}

	public void setSelectedViewForeground(Color selectedViewForeground) {
		this.selectedViewForeground = selectedViewForeground;
	}

	public Font getSelectedViewFont() {
		return selectedViewFont;
	}

	public void setSelectedViewFont(Font selectedViewFont) {
		this.selectedViewFont = selectedViewFont;
	}

	public Border getNormalViewBorder() {
		return normalViewBorder;
	}

	public void setNormalViewBorder(Border normalViewBorder) {
		this.normalViewBorder = normalViewBorder;
	}

	public Border getFocusViewBorder() {
		return focusViewBorder;
	}

	public void setFocusViewBorder(Border focusViewBorder) {
		this.focusViewBorder = focusViewBorder;
	}

	public Color getSelectedViewBackground() {
		return selectedViewBackground;
	}

	public void setSelectedViewBackground(Color selectedViewBackground) {
		this.selectedViewBackground = selectedViewBackground;
	}

	public Color getFocusViewBackground() {
		return focusViewBackground;
	}

	public void setFocusViewBackground(Color focusViewBackground) {
		this.focusViewBackground = focusViewBackground;
	}

	public Color getFocusViewForeground() {
		return focusViewForeground;
	}

	public void setFocusViewForeground(Color focusViewForeground) {
		this.focusViewForeground = focusViewForeground;
	}

	public Font getFocusViewFont() {
		return focusViewFont;
	}

	public void setFocusViewFont(Font focusViewFont) {
		this.focusViewFont = focusViewFont;
	}

	public void refresh() {
		// Both children are removed and re-added on each call, so this can be repeated after any
		// change of orientation or button list.
		removeAll();

		int gridWidgets = 0;
		int gridTitle = 1;

		// Add header title.
		GridBagConstraints gbc = new GridBagConstraints();
		// Horizontal puts the title in column 1, right of the buttons, at fixed width and
		// stretched vertically; vertical puts it in row 1, below the buttons.
		if(horiz) {
			gbc.gridx = gridTitle;
			gbc.gridy = 0;
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
		} else {
			gbc.gridx = 0;
			gbc.gridy = gridTitle;
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
		}
		gbc.fill = GridBagConstraints.BOTH;
		add(lineHeaderTitle, gbc);



		// Then widget buttons.
		widgetButtonsPanel.removeAll();
		// Buttons are stacked in a column when horizontal and in a row when vertical, one grid
		// cell per index.
		int num = widgetToggleButtons.size();

		for(int i = 0; i < num; i ++) {
			LineWidgetToggleButton button = (LineWidgetToggleButton)widgetToggleButtons.get(i);

			gbc = new GridBagConstraints();
			if(horiz) {
				gbc.gridx = 0;
				gbc.gridy = i;
			} else {
				gbc.gridx = i;
				gbc.gridy = 0;
			}
			widgetButtonsPanel.add(button, gbc);
		}

		gbc = new GridBagConstraints();
		if(horiz) {
			gbc.gridx = gridWidgets;
			gbc.gridy = 0;
		} else {
			gbc.gridx = 0;
			gbc.gridy = gridWidgets;
		}
		// The button panel takes all spare space in both directions, leaving the title at its
		// preferred size along the layout axis.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(widgetButtonsPanel, gbc);
	}

	/**
	 * Synchronized on the panel, as is refreshWidgetToggleButton, so a rebuild and a single-button
	 * refresh do not interleave.
	 */
	protected synchronized void refreshWidgetToggleButtons() {
		// Remove all known widget buttons from the header panel
		// and the MIDI mapper.
		int num = widgetToggleButtons.size();

		for(int i = 0; i < num; i ++) {
			LineWidgetToggleButton button = (LineWidgetToggleButton)widgetToggleButtons.get(i);

			// Old buttons are unregistered before the list is cleared; otherwise the mapper would
			// keep actions for buttons no longer shown.
			midiMapper.unregisterMidiAction(button);
		}

		widgetToggleButtons.clear();

		// Create new widget buttons.
		final AbstractLineWrapper lineWrapper = this.lineWrapper;

		// With no wrapper or no line the panel ends up with no buttons.
		if(lineWrapper == null) {
			return;
		}

		final Line line = lineWrapper.getLine();

		if(line == null) {
			return;
		}

		LineWidget[] widgets = line.getLineWidgets();
		num = widgets == null? 0: widgets.length;

		for(int i = 0; i < num; i ++) {
			LineWidget widget = widgets[i];

			// Null entries are skipped, so a button's index may not match its widget's index.
			if(widget == null) {
				continue;
			}

			String name = widget.getName();

			// A null name becomes an empty string for the button's component name.
			if(name == null) {
				name = "";
			}

			String tooltip = widget.getTooltip();

			LineWidgetToggleButton button = new LineWidgetToggleButton();
			button.setLineWrapper(lineWrapper);
			button.setLineWidget(widget);
			button.setMargin(widgetButtonMargin);
			button.setName(name);
			button.setToolTipText(tooltip);
			button.validate();
			widgetToggleButtons.add(button);

			// Register Midi mappings for the toggle button.
			final MidiAction toggleMidiAction = widget.getToggleMidiAction();

			// Keeps only the action part of the widget's action name and re-forms it with this
			// line, so the binding is specific to this line. Widgets without a toggle action still
			// get a button, but no MIDI binding.
			if(toggleMidiAction != null) {
				final String actionName = LineMidiMapping.parseLineAction(toggleMidiAction.getName());
				final String action = LineMidiMapping.formatLineAction(line, actionName);
				midiMapper.registerMidiAction(button, action);
			}
		}
	}

	/**
	 * Refreshes only the first button bound to the same widget instance (identity, not equals);
	 * does nothing if none matches.
	 */
	protected synchronized void refreshWidgetToggleButton(LineWidget widget) {
		final int num = widgetToggleButtons.size();

		for(int i = 0; i < num; i ++) {
			LineWidgetToggleButton button = (LineWidgetToggleButton)widgetToggleButtons.get(i);

			if(button.getLineWidget() == widget) {
				button.refresh();
				break;
			}
		}
	}

	/**
	 * Returns null, not an empty array, when there is no wrapper, line, WaxLab, line name or
	 * matching mapping.
	 */
	protected MidiMapping[] getLineMidiMappings(LineWrapper wrapper) {
		// Get MIDI mappings associated with the line.
		if(wrapper == null) {
			return null;
		}

		Line line = wrapper.getLine();

		if(line == null) {
			return null;
		}

		WaxLab waxLab = line.getWaxLab();
		if(waxLab == null) {
			return null;
		}

		MidiMapping[] mappings = waxLab.getMidiMappings();
		int num = mappings == null? 0: mappings.length;

		if(num < 1) {
			return null;
		}

		String lineName = line.getName();

		if(lineName == null) {
			return null;
		}

		// Look through parent midi mappings for line mappings configured
		// for this line.
		List list = new LinkedList();

		for(int i = 0; i < num; i ++) {
			MidiMapping mapping = mappings[i];

			if(mapping == null) {
				continue;
			}

			// A LineMidiMapping matches only by line identity and is never checked by name; other
			// mappings match when the line name parsed from their action equals this line's name.
			// For example, given a LineMidiMapping bound to this line, one bound to another line
			// and a plain mapping whose action parses to this line's name, the result holds the
			// first and third, in parent order.
			if(mapping instanceof LineMidiMapping) {
				LineMidiMapping lineMapping = (LineMidiMapping)mapping;
				if(line == lineMapping.getLine()) {
					list.add(mapping);
				}
			} else {
				String action = mapping.getAction();
				String configuredLineName = LineMidiMapping.parseLineName(action);

				if(lineName.equals(configuredLineName)) {
					list.add(mapping);
				}
			}
		}

		if(list.isEmpty()) {
			return null;
		}

		return (MidiMapping[])(MidiMapping[])list.toArray(new MidiMapping[list.size()]);
	}

	/**
	 * Replaces this line's share of the WaxLab's mapping list: other mappings are kept in their
	 * order and the given ones are appended after them, so a null or empty array removes every
	 * mapping for the line.
	 */
	protected void setLineMidiMappings(LineWrapper wrapper, MidiMapping[] lineMappings) {
		// Get parent WaxLab MIDI mappings and configure.
		if(wrapper == null) {
			return;
		}

		Line line = wrapper.getLine();

		if(line == null) {
			return;
		}

		WaxLab waxLab = line.getWaxLab();

		if(waxLab == null) {
			return;
		}

		MidiMapping[] mappings = waxLab.getMidiMappings();
		int num = mappings == null? 0: mappings.length;

		String lineName = line.getName();

		if(lineName == null) {
			return;
		}

		// Remove MIDI mappings associated with the named line from
		// the parent's mappings.
		List list = new LinkedList();

		for(int i = 0; i < num; i ++) {
			MidiMapping mapping = mappings[i];

			if(mapping == null) {
				continue;
			}

			// A LineMidiMapping of another line falls through to the name check here, so it is
			// also dropped when its action names this line.
			if(mapping instanceof LineMidiMapping) {
				LineMidiMapping lineMapping = (LineMidiMapping)mapping;
				if(line == lineMapping.getLine()) {
					continue;
				}
			}

			String action = mapping.getAction();
			String configuredLineName = LineMidiMapping.parseLineName(action);

			if(lineName.equals(configuredLineName)) {
				continue;
			}

			list.add(mapping);
		}

		// Add the MIDI mappings associated with the named line to the 
		// mappings associated with the parent.
		num = lineMappings == null? 0: lineMappings.length;

		for(int i = 0; i < num; i ++) {
			MidiMapping mapping = lineMappings[i];
			if(mapping == null) {
				continue;
			}

			// Plain mappings are rebuilt as LineMidiMapping with the same channel, command and
			// index and an action re-formed for this line; line mappings are appended unchanged.
			if(mapping instanceof LineMidiMapping) {
				list.add(mapping);
			} else {
				String actionName = LineMidiMapping.parseLineAction(mapping.getAction());
				String action = LineMidiMapping.formatLineAction(line, actionName);
				LineMidiMapping lineMapping = new LineMidiMapping(
					mapping.getChannel(), 
					mapping.getCommand(), 
					mapping.getIndex(), 
					action,
					line);

				list.add(lineMapping);
			}
		}

		mappings = (MidiMapping[])(MidiMapping[])list.toArray(new MidiMapping[list.size()]);
		// The whole list is written back in one call, replacing the WaxLab's previous array.
		waxLab.setMidiMappings(mappings);
	}
}
