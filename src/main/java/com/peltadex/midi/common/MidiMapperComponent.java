/*
 * Transparent overlay placed in a window's layered pane so the user can assign MIDI controls to
 * on-screen components. refresh walks the content pane's component tree and records, in
 * mappableComponents, each showing component that the nearest MidiMappable ancestor's MidiMapper
 * accepts. paintComponent tints the window and outlines those components, using a separate colour
 * for ones already mapped to their default action. Mouse moves select the component under the
 * pointer. A left press opens a MIDI learn dialog and appends the learned mapping; any other
 * button removes mappings for the default action. A press on empty space, or typing Esc, detaches
 * the overlay. showMidiMapper must run before refresh finds anything, because it sets contentPane.
 */
package com.peltadex.midi.common;

import com.dravivik.util.Data;
import com.dravivik.util.midi.MidiFactory;
import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.midi.MidiListener;
import com.dravivik.util.midi.MidiManager;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.dravivik.util.midi.plugin.MidiEventListModel;
import com.dravivik.util.midi.plugin.MidiLearnPanel;
import com.peltadex.midi.MidiMappable;
import com.peltadex.midi.MidiMapper;
import com.peltadex.midi.MidiMapping;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.ShortMessage;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * MIDI mapper component.
 * 
 */
public class MidiMapperComponent extends JComponent {

	private static final long serialVersionUID = 578618939554338292L;

	private static final Logger logger = Logger
			.getLogger(MidiMapperComponent.class.getName());

	/**
	 * Eighteen above the palette layer, so the overlay stacks in front of palette-layer
	 * components.
	 */
	public static final Integer MIDI_LAYER = Data.toInteger(JLayeredPane.PALETTE_LAYER
			.intValue() + 18);

	private final KeyHandler keyHandler;

	private final MouseHandler mouseHandler;

	private final MouseMotionHandler mouseMotionHandler;

	private Color overPaintColor;

	private Color normalColor;

	private Stroke normalStroke;

	private Color mappedColor;

	private Stroke mappedStroke;

	private Color selectedColor;

	private Stroke selectedStroke;

	private RootPaneContainer rootContainer;

	private JLayeredPane layeredPane;

	private Container contentPane;

	/**
	 * Keyed by the Swing component, holding its MappableComponent; cleared and rebuilt on every
	 * refresh.
	 */
	private Map mappableComponents;

	private MappableComponent selectedComponent;

	private MidiFormatter midiFormatter;

	private MidiFactory midiFactory;

	/**
	 * Colours are translucent so the window shows through. Focus is needed for the Esc key, and
	 * registering with the ToolTipManager makes Swing ask getToolTipText(MouseEvent) for
	 * per-component tips.
	 */
	public MidiMapperComponent() {
		keyHandler = new KeyHandler();
		mouseHandler = new MouseHandler();
		mouseMotionHandler = new MouseMotionHandler();
		overPaintColor = new Color(1.0f, 0.0f, 0.0f, 0.3f);
		normalColor = new Color(0.4f, 0.0f, 1.0f, 0.4f);
		normalStroke = new BasicStroke(2.0f);
		mappedColor = new Color(0.0f, 1.0f, 0.0f, 0.4f);
		mappedStroke = new BasicStroke(2.0f);
		selectedColor = new Color(0.0f, 1.0f, 1.0f, 0.5f);
		selectedStroke = new BasicStroke(3.0f);
		mappableComponents = new HashMap();
		setOpaque(false);
		setFocusable(true);
		addKeyListener(keyHandler);
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseMotionHandler);
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		if (toolTipManager != null) {
			toolTipManager.registerComponent(this);
		}
	}

	/**
	 * The tint is drawn first and the selection outline last, so the selection sits above the
	 * ordinary outlines. A null overPaintColor turns off both the tint and the selection outline.
	 */
	protected void paintComponent(Graphics g) {
		final Color col = overPaintColor;
		if (col != null) {
			g.setColor(col);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		super.paintComponent(g);
		final Graphics2D g2d = (Graphics2D) g;
		for (Iterator i = mappableComponents.values().iterator(); i.hasNext();) {
			MappableComponent mc = (MappableComponent) i.next();
			Rectangle rect = mc.getBounds();
			if (rect != null) {
				if (mc.isMapped()) {
					g2d.setColor(mappedColor);
					g2d.setStroke(mappedStroke);
				} else {
					g2d.setColor(normalColor);
					g2d.setStroke(normalStroke);
				}
				g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
			}
		}
		final MappableComponent mc = selectedComponent;
		if (mc != null) {
			final Rectangle rect = mc.getBounds();
			if ((rect != null) && (col != null)) {
				g2d.setColor(selectedColor);
				g2d.setStroke(selectedStroke);
				g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
			}
		}
	}

	/**
	 * Keeps the overlay the same size as the layered pane, so painting and hit-testing cover the
	 * whole window.
	 */
	public void validate() {
		super.validate();
		final JLayeredPane layered = layeredPane;
		if (layered != null) {
			final int newWidth = layered.getWidth();
			final int newHeight = layered.getHeight();
			if ((newWidth != getWidth()) || (newHeight != getHeight())) {
				setBounds(0, 0, newWidth, newHeight);
			}
		}
	}

	/**
	 * Hiding first detaches any earlier window, so the overlay is attached to at most one window
	 * at a time. Focus is requested so Esc reaches the key handler. Returns false, leaving the
	 * overlay hidden, when the window has no layered pane.
	 */
	public synchronized boolean showMidiMapper(RootPaneContainer window) {
		hideMidiMapper();
		final JLayeredPane layeredPane = window.getLayeredPane();
		if (layeredPane != null) {
			rootContainer = window;
			contentPane = window.getContentPane();
			this.layeredPane = layeredPane;
			layeredPane.add(this, MIDI_LAYER);
			refresh();
			requestFocus();
			return true;
		}
		logger.warning("Unsupported window ancestor: " + window);
		return false;
	}

	public synchronized void hideMidiMapper() {
		if (layeredPane != null) {
			layeredPane.remove(this);
			layeredPane.validate();
			layeredPane.repaint();
			layeredPane = null;
		}
		contentPane = null;
		rootContainer = null;
	}

	/**
	 * With contentPane null, as after hideMidiMapper, the map stays empty.
	 */
	public synchronized void refresh() {
		mappableComponents.clear();
		enumerateMappableComponents(contentPane, null, mappableComponents);
		validate();
		repaint();
	}

	/**
	 * The mapper passes down the tree, and a MidiMappable with its own non-null mapper replaces it
	 * for its subtree. A component counts as mapped only if one of its mappings has an action
	 * equal to its default action. For example, default "volume" with mappings [null, "pan",
	 * "volume"] gives true. Children are read under the tree lock so the hierarchy cannot change
	 * mid-walk.
	 */
	protected void enumerateMappableComponents(Component comp,
			MidiMapper mapper, Map map) {
		if (comp == null) {
			return;
		}
		if (comp instanceof MidiMappable) {
			final MidiMappable mm = (MidiMappable) comp;
			final MidiMapper mc = mm.getMidiMapper();
			if (mc != null) {
				mapper = mc;
			}
		}
		if ((mapper != null) && (mapper.isMidiMappable(comp)) && (isShowing(comp))) {
			final MappableComponent mc = new MappableComponent();
			mc.setComponent(comp);
			mc.setMidiMapper(mapper);
			mc.setBounds(getComponentBounds(comp));
			boolean mapped = false;
			final String action = mapper.getDefaultAction(comp);
			if (action != null) {
				final MidiMapping[] mappings = mapper.getMidiMappings(comp);
				if (mappings != null) {
					for (int i = 0, num = mappings.length; i < num; i++) {
						final MidiMapping mam = mappings[i];
						if ((mam != null) && (action.equals(mam.getAction()))) {
							mapped = true;
							break;
						}
					}
				}
			}
			mc.setMapped(mapped);
			map.put(comp, mc);
		}
		if (comp instanceof Container) {
			final Container cont = (Container) comp;
			synchronized (cont.getTreeLock()) {
				for (int i = 0, count = cont.getComponentCount(); i < count; i++) {
					enumerateMappableComponents(cont.getComponent(i), mapper,
							map);
				}
			}
		}
	}

	protected void handleMouseMoved(MouseEvent e) {
		final MappableComponent mc = getMappableComponentAt(e.getX(), e.getY());
		setSelectedComponent(mc);
	}

	/**
	 * The selection is recomputed first, so a press works even without a preceding mouse move.
	 */
	protected void handleMousePressed(MouseEvent e) {
		handleMouseMoved(e);
		final MappableComponent mc = getSelectedComponent();
		if (mc == null) {
			hideMidiMapper();
			return;
		}
		final MidiMapper mapper = mc.getMidiMapper();
		if (mapper == null) {
			return;
		}
		final Object mmc = mc.getComponent();
		if (mmc == null) {
			return;
		}
		final String action = mapper.getDefaultAction(mmc);
		if (action == null) {
			return;
		}
		final int mouseButton = e.getButton();
		if (mouseButton == MouseEvent.BUTTON1) {
			final MidiMapping mapping = showMidiWizardDialog(action);
			if (mapping != null) {
				addMidiMapping(mc, mapping);
			}
		}
		else {
			removeMidiMapping(mc, action);
		}
	}

	/**
	 * Event coordinates are relative to the overlay, which sits at 0,0 in the layered pane;
	 * subtracting the content pane's offset converts them. For example, content at (0,20) and a
	 * click at (50,70) give (50,50). The walk up the parents lets a click on a child resolve to
	 * its registered ancestor.
	 */
	protected MappableComponent getMappableComponentAt(int x, int y) {
		Component deep = null;
		final Container content = contentPane;
		if (content != null) {
			final int cx = content.getX();
			final int cy = content.getY();
			deep = SwingUtilities.getDeepestComponentAt(content, x - cx, y - cy);
		}
		Component comp = deep;
		while (comp != null) {
			final MappableComponent mc = (MappableComponent) mappableComponents.get(comp);
			if (mc != null) {
				return mc;
			}
			comp = comp.getParent();
		}
		return null;
	}

	/**
	 * Adds each parent's offset up to the layered pane, so the rectangle is in overlay
	 * coordinates. For example, a component at (5,5) in a panel at (10,0) in content at (0,20)
	 * gives (15,25). Component.getBounds returns a new Rectangle, so changing it here leaves the
	 * component alone.
	 */
	protected Rectangle getComponentBounds(Component comp) {
		final Rectangle rect = comp.getBounds();
		final JLayeredPane layered = layeredPane;
		for (Container parent = comp.getParent(); (parent != null) && (parent != layered); parent = parent.getParent()) {
			rect.x += parent.getX();
			rect.y += parent.getY();
		}
		return rect;
	}

	protected boolean isShowing(Component comp) {
		if ((comp != null) && (comp.isShowing())) {
			return true;
		}
		return false;
	}

	public Color getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(Color selectedColor) {
		this.selectedColor = selectedColor;
	}

	public MappableComponent getSelectedComponent() {
		return selectedComponent;
	}

	/**
	 * The identity check skips repainting on every move within the same component.
	 */
	public void setSelectedComponent(MappableComponent comp) {
		if (selectedComponent == comp) {
			return;
		}
		selectedComponent = comp;
		repaint();
	}

	/**
	 * Drops every mapping whose action equals the given one and keeps null entries. If nothing
	 * matched, it returns false without calling setMidiMappings. Otherwise refresh recomputes the
	 * mapped flags.
	 */
	protected boolean removeMidiMapping(MappableComponent mc, String action) {
		final Object component = mc.getComponent();
		if (component == null) {
			return false;
		}
		final MidiMapper mapper = mc.getMidiMapper();
		if (mapper == null) {
			return false;
		}
		final MidiMapping[] oldMappings = mapper.getMidiMappings(component);
		if (oldMappings == null) {
			return false;
		}
		final List newMappingList = new LinkedList();
		boolean removed = false;
		for (int i = 0, oldCount = oldMappings.length; i < oldCount; i++) {
			final MidiMapping mapping = oldMappings[i];
			if ((mapping != null) && (action != null) && (action.equals(mapping.getAction()))) {
				removed = true;
			}
			else {
				newMappingList.add(mapping);
			}
		}
		if (!removed) {
			return false;
		}
		final MidiMapping[] newMappings = (MidiMapping[]) newMappingList.toArray(new MidiMapping[newMappingList.size()]);
		mapper.setMidiMappings(component, newMappings);
		refresh();
		return true;
	}

	/**
	 * Appends to a copy of the existing array without checking for duplicates, so repeated
	 * learning adds repeated entries.
	 */
	protected boolean addMidiMapping(MappableComponent mc, MidiMapping mapping) {
		if (mapping == null) {
			return false;
		}
		final MidiMapper mapper = mc.getMidiMapper();
		if (mapper == null) {
			return false;
		}
		final Object component = mc.getComponent();
		if (component == null) {
			return false;
		}
		final MidiMapping[] oldMappings = mapper.getMidiMappings(component);
		final int oldCount = oldMappings == null ? 0 : oldMappings.length;
		final MidiMapping[] newMappings = new MidiMapping[oldCount + 1];
		if (oldCount > 0) {
			System.arraycopy(oldMappings, 0, newMappings, 0, oldCount);
		}
		newMappings[oldCount] = mapping;
		mapper.setMidiMappings(component, newMappings);
		refresh();
		return true;
	}

	/**
	 * Opens a fresh MidiManager for each dialog and closes it in finally. The event model listens
	 * only while the dialog is open. The channel is kept only if it is in 0 to 15, else -1. A
	 * controller in 0 to 127 takes priority over a note. For example, channel 3, no controller and
	 * note 60 give (3, NOTE_ON, 60, action). With neither, command and index are -1. A cancelled
	 * dialog or any exception yields null.
	 */
	protected MidiMapping showMidiWizardDialog(String action) {
		try {
			final MidiFactory factory = getMidiFactory();
			if (factory == null) {
				return null;
			}
			final MidiManager midiManager = factory.createMidiManager();
			try {
				final String title = "MIDI Wizard";
				final int maxSize = 1000;
				final MidiEventListModel model = new MidiEventListModel(maxSize);
				final MidiLearnPanel panel = new MidiLearnPanel();
				panel.setMode(MidiLearnPanel.MODE_ALL);
				panel.setModel(model);
				panel.setMidiManager(midiManager);
				panel.setMidiFormatter(getMidiFormatter());
				panel.selectAllMidiDevices();
				final MidiListener handler = model.getHandler();
				try {
					midiManager.addMidiListener(handler);
					final boolean ok = MidiLearnPanel.showMidiLearnDialog(this, title, panel);
					if (!ok) {
						return null;
					}
				}
				finally {
					midiManager.removeMidiListener(handler);
				}
				final int midiChannel = panel.getMidiChannel();
				final int midiController = panel.getMidiController();
				final int midiNote = panel.getMidiNote();
				final int channel;
				if ((midiChannel >= 0) && (midiChannel < 16)) {
					channel = midiChannel;
				}
				else {
					channel = -1;
				}
				final int command;
				final int index;
				if ((midiController >= 0) && (midiController < 128)) {
					command = ShortMessage.CONTROL_CHANGE;
					index = midiController;
				}
				else if ((midiNote >= 0) && (midiNote < 128)) {
					command = ShortMessage.NOTE_ON;
					index = midiNote;
				}
				else {
					command = -1;
					index = -1;
				}
				return new MidiMapping(channel, command, index, action);
			}
			finally {
				midiManager.close();
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
	}

	protected MidiFactory lookupMidiFactory() {
		return DefaultMidiFactory.getInstance();
	}

	/**
	 * Looked up on first use and cached; a subclass can override lookupMidiFactory.
	 */
	public MidiFactory getMidiFactory() {
		if (midiFactory == null) {
			setMidiFactory(lookupMidiFactory());
		}
		return midiFactory;
	}

	public void setMidiFactory(MidiFactory midiFactory) {
		this.midiFactory = midiFactory;
	}

	public MidiFormatter getMidiFormatter() {
		return midiFormatter;
	}

	public void setMidiFormatter(MidiFormatter midiFormatter) {
		this.midiFormatter = midiFormatter;
	}

	protected RootPaneContainer getRootContainer() {
		return rootContainer;
	}

	protected void setRootContainer(RootPaneContainer rootContainer) {
		this.rootContainer = rootContainer;
	}

	protected JLayeredPane getLayeredPane() {
		return layeredPane;
	}

	protected void setLayeredPane(JLayeredPane layeredPane) {
		this.layeredPane = layeredPane;
	}

	protected Container getContentPane() {
		return contentPane;
	}

	protected void setContentPane(Container contentPane) {
		this.contentPane = contentPane;
	}

	public Stroke getSelectedStroke() {
		return selectedStroke;
	}

	public void setSelectedStroke(Stroke selectedStroke) {
		this.selectedStroke = selectedStroke;
	}

	public Color getOverPaintColor() {
		return overPaintColor;
	}

	public void setOverPaintColor(Color overPaintColor) {
		this.overPaintColor = overPaintColor;
	}

	protected Color getNormalColor() {
		return normalColor;
	}

	protected void setNormalColor(Color normalColor) {
		this.normalColor = normalColor;
	}

	protected Stroke getNormalStroke() {
		return normalStroke;
	}

	protected void setNormalStroke(Stroke normalStroke) {
		this.normalStroke = normalStroke;
	}

	protected Color getMappedColor() {
		return mappedColor;
	}

	protected void setMappedColor(Color mappedColor) {
		this.mappedColor = mappedColor;
	}

	protected Stroke getMappedStroke() {
		return mappedStroke;
	}

	protected void setMappedStroke(Stroke mappedStroke) {
		this.mappedStroke = mappedStroke;
	}

	/**
	 * Shows the component's default action as its tip, which is the action a left click would map.
	 */
	public String getToolTipText(MouseEvent event) {
		final MappableComponent mc = getMappableComponentAt(event.getX(), event.getY());
		if (mc != null) {
			final MidiMapper mapper = mc.getMidiMapper();
			final Object component = mc.getComponent();
			if ((mapper != null) && (component != null)) {
				return mapper.getDefaultAction(component);
			}
		}
		return super.getToolTipText(event);
	}

	/**
	 * Data recorded per component by refresh; its bounds are in overlay coordinates and do not
	 * follow later layout changes until the next refresh.
	 */
	protected class MappableComponent {

		protected Object component;

		protected Rectangle bounds;

		protected MidiMapper midiMapper;

		protected boolean mapped;

		/**
		 * Returns the component.
		 * 
		 * @return The component.
		 */
		protected Object getComponent() {
			return component;
		}

		/**
		 * Sets the component.
		 * 
		 * @param component
		 *            The component.
		 */
		protected void setComponent(Object component) {
			this.component = component;
		}

		/**
		 * Returns the bounds.
		 * 
		 * @return The bounds.
		 */
		protected Rectangle getBounds() {
			return bounds;
		}

		/**
		 * Sets the bounds.
		 * 
		 * @param bounds
		 *            The bounds.
		 */
		protected void setBounds(Rectangle bounds) {
			this.bounds = bounds;
		}

		/**
		 * Returns the midi mapper.
		 * 
		 * @return The midi mapper.
		 */
		protected MidiMapper getMidiMapper() {
			return midiMapper;
		}

		/**
		 * Sets the midi mapper.
		 * 
		 * @param midiMapper
		 *            The midi mapper.
		 */
		protected void setMidiMapper(MidiMapper midiMapper) {
			this.midiMapper = midiMapper;
		}

		/**
		 * Returns the mapped.
		 * 
		 * @return The mapped.
		 */
		protected boolean isMapped() {
			return mapped;
		}

		/**
		 * Sets the mapped.
		 * 
		 * @param mapped
		 *            The mapped.
		 */
		protected void setMapped(boolean mapped) {
			this.mapped = mapped;
		}

	}

	/**
	 * Only presses do anything; the other overrides just call the adapter.
	 */
	protected class MouseHandler extends MouseAdapter {

		public MouseHandler() {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			handleMousePressed(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			super.mouseEntered(e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			super.mouseExited(e);
		}

	}

	protected class MouseMotionHandler extends MouseMotionAdapter {

		public MouseMotionHandler() {
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			super.mouseDragged(e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			super.mouseMoved(e);
			handleMouseMoved(e);
		}

	}

	/**
	 * Typing Esc detaches the overlay; other keys are ignored.
	 */
	protected class KeyHandler extends KeyAdapter {

		public KeyHandler() {
		}

		@Override
		public void keyTyped(KeyEvent e) {
			super.keyTyped(e);
			switch(e.getKeyChar()) {
			case '\u001b': // esc
				hideMidiMapper();
				break;
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
			super.keyPressed(e);
		}

		@Override
		public void keyReleased(KeyEvent e) {
			super.keyReleased(e);
		}

	}
}
