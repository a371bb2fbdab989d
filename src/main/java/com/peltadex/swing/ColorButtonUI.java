/*
 * Swing UI delegate for ColorButton. It fills a background that depends on the button's state
 * using the button's ColorButtonStyle, draws a framed bevel border, and shifts text and icon by
 * one pixel while pressed. Installing it on a button also adds a mouse handler and wraps the
 * standard "pressed" and "released" keyboard actions. Both paths compare the model's pressed state
 * around the event and call the button's fire methods when it changed. One instance serves all
 * buttons, so state kept per button lives in the listener and action objects created during
 * installation.
 */
package com.peltadex.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public class ColorButtonUI extends BasicToggleButtonUI {
	private static final String	ACTION_PRESSED	= "pressed";
	private static final String	ACTION_RELEASED	= "released";
	/**
	 * Created once by getButtonBorder and shared by every button this UI installs.
	 */
	private static Border		buttonBorder;

	protected static class ColorButtonBorder extends AbstractBorder {
		private static final long	serialVersionUID	= 1812196354719263652L;
		/**
		 * Three pixels per side: one for the outline and two for the bevel rings painted below.
		 */
		protected static Insets		borderInsets		= new Insets(3, 3, 3, 3);

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int w,
				int h) {
			ColorButton button = (ColorButton) c;
			ColorButtonStyle style = button.getColorButtonStyle();
			if (style == null) {
				return;
			}

			ButtonModel model = button.getModel();
			boolean pressed = model.isPressed();
			Color outline;
			// The focus outline wins over rollover, and a disabled button uses neither.
			if (model.isEnabled()) {
				if (button.isFocusOwner()) {
					outline = style.getFocusOutline();
				} else {
					if (model.isRollover()) {
						outline = style.getRolloverOutline();
					} else
						outline = style.getNormalOutline();
				}
			} else {
				outline = style.getDisabledOutline();
			}
			g.setColor(outline);
			g.drawRect(x, y, w - 1, h - 1);

			Color shadow;
			Color light;
			// A selected button gets the selected pair even when it is disabled.
			if (model.isSelected()) {
				shadow = style.getSelectedShadow();
				light = style.getSelectedLight();
			} else {
				if (model.isEnabled()) {
					shadow = style.getNormalShadow();
					light = style.getNormalLight();
				} else {
					shadow = style.getDisabledShadow();
					light = style.getDisabledLight();
				}
			}

			// Each pass moves one pixel inward, first inside the outline and then inside the first
			// ring. For w = 20 the first ring spans x+1 to x+18 and the second x+2 to x+17. When
			// unpressed, light goes top and left and shadow bottom and right; pressed swaps them
			// so the button looks sunken.
			for (int i = 0; i < 2; ++i) {
				++x;
				++y;
				w -= 2;
				h -= 2;
				Color col = pressed ? shadow : light;
				if (col != null) {
					g.setColor(col);
					g.drawLine(x, y, (x + w) - 1, y);
					g.drawLine(x, y + 1, x, (y + h) - 1);
				}
				col = pressed ? light : shadow;
				if (col != null) {
					g.setColor(col);
					g.drawLine(x + 1, (y + h) - 1, (x + w) - 1, (y + h) - 1);
					g.drawLine((x + w) - 1, y + 1, (x + w) - 1, (y + h) - 2);
				}
			}

		}

		@Override
		public Insets getBorderInsets(Component c) {
			// Returns the shared Insets object itself, while the two-argument form copies its
			// values into the caller's object.
			return borderInsets;
		}

		@Override
		public Insets getBorderInsets(Component c, Insets newInsets) {
			newInsets.top = borderInsets.top;
			newInsets.left = borderInsets.left;
			newInsets.bottom = borderInsets.bottom;
			newInsets.right = borderInsets.right;
			return newInsets;
		}
	}

	protected class ButtonKeyboardAction extends AbstractAction {
		private static final long	serialVersionUID	= 8648045208610433073L;
		private Action				action;

		public ButtonKeyboardAction(Action action) {
			this.action = action;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			ColorButton button = null;
			ButtonModel model = null;
			Object source = e.getSource();
			if (source != null && source instanceof ColorButton) {
				button = (ColorButton) source;
				model = button.getModel();
			}

			boolean wasPressed = false;
			if (model != null) {
				wasPressed = model.isPressed();
			}

			// Delegating between the two isPressed reads lets the wrapper tell whether the
			// original action pressed or released the button. Nothing fires when the state did not
			// change or when the source is not a ColorButton.
			if (action != null) {
				action.actionPerformed(e);
			}

			if (model != null && model.isPressed() != wasPressed) {
				if (wasPressed) {
					button.fireButtonReleased(e);
				} else {
					button.fireButtonPressed(e);
				}
			}
		}
	}

	protected class ButtonMouseHandler extends MouseAdapter {
		/**
		 * Kept per button, since installListeners creates a new handler for each one.
		 */
		private boolean	wasPressed	= false;

		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			ColorButton button = null;
			ButtonModel model = null;
			Object source = e.getSource();
			if (source != null && source instanceof ColorButton) {
				button = (ColorButton) source;
				model = button.getModel();
			}
			if (model == null) {
				return;
			}

			// Fires once when the model is first seen pressed. A press with any mouse button other
			// than the left always fires, whatever the model state.
			if (model.isPressed() && !wasPressed) {
				wasPressed = true;
				button.fireButtonPressed(e);
			} else {
				if (!SwingUtilities.isLeftMouseButton(e)) {
					button.fireButtonPressed(e);
				}
			}
		}

		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);
			ColorButton button = null;
			ButtonModel model = null;
			Object source = e.getSource();
			if (source != null && source instanceof ColorButton) {
				button = (ColorButton) source;
				model = button.getModel();
			}

			if (model == null) {
				return;
			}

			// Mirrors mousePressed: a release that leaves the model unpressed after a recorded
			// press fires once and clears the flag, and a release of any other mouse button always
			// fires.
			if (!model.isPressed() && wasPressed) {
				wasPressed = false;
				button.fireButtonReleased(e);
			} else {
				if (!SwingUtilities.isLeftMouseButton(e)) {
					button.fireButtonReleased(e);
				}
			}

		}
	}

	public ColorButtonUI() {
		super();
	}

	@Override
	protected void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		b.setBorder(getButtonBorder());
	}

	@Override
	protected void installListeners(AbstractButton b) {
		super.installListeners(b);
		b.addMouseListener(new ButtonMouseHandler());
	}

	@Override
	protected void installKeyboardActions(AbstractButton b) {
		super.installKeyboardActions(b);
		ActionMap actionMap = b.getActionMap();
		if (actionMap != null) {
			// Wraps whatever action the map currently resolves for each key, keeping its behavior
			// and adding listener notification.
			actionMap.put(ACTION_PRESSED,
					new ButtonKeyboardAction(actionMap.get(ACTION_PRESSED)));
			actionMap.put(ACTION_RELEASED,
					new ButtonKeyboardAction(actionMap.get(ACTION_RELEASED)));
		}
	}

	@Override
	protected void uninstallKeyboardActions(AbstractButton b) {
		super.uninstallKeyboardActions(b);
		ActionMap actionMap = b.getActionMap();
		if (actionMap != null) {
			// Removes only entries that still hold the wrapper, leaving any replacement installed
			// by other code.
			if (actionMap.get(ACTION_PRESSED) instanceof ButtonKeyboardAction) {
				actionMap.remove(ACTION_PRESSED);
			}
			if (actionMap.get(ACTION_RELEASED) instanceof ButtonKeyboardAction) {
				actionMap.remove(ACTION_RELEASED);
			}
		}
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		Dimension dim = super.getPreferredSize(c);
		dim.width += 4;
		dim.height += 4;
		return dim;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		Graphics2D g2d = (Graphics2D) g;
		ColorButton button = (ColorButton) c;
		// The background is filled before the superclass paints text, icon and focus, so those
		// land on top.
		paintBackground(g2d, button);

		super.paint(g, c);
	}

	protected void paintBackground(Graphics2D g, ColorButton button) {
		if (button.isContentAreaFilled()) {
			ColorButtonStyle style = button.getColorButtonStyle();
			if (style == null) {
				return;
			}
			ButtonModel model = button.getModel();
			Color col = null;
			// Precedence is selected first; then, for an enabled button, pressed, rollover and
			// normal; a disabled, unselected button uses the disabled color. A null entry falls
			// through to the next choice. If the chain ends in null, nothing is filled.
			if (model.isSelected()) {
				col = style.getSelectedBackground();
			}
			if (col == null) {
				if (model.isEnabled()) {
					if (model.isPressed()) {
						col = style.getPressedBackground();
					}
					if (col == null) {
						if (model.isRollover()) {
							col = style.getRolloverBackground();
						}
						if (col == null) {
							col = style.getNormalBackground();
						}
					}
				} else {
					col = style.getDisabledBackground();
				}
			}
			if (col != null) {
				// Fills the whole component, including the border area, which the border then
				// paints over.
				int w = button.getWidth();
				int h = button.getHeight();
				g.setColor(col);
				g.fillRect(0, 0, w, h);
			}
		}

	}

	@Override
	protected void paintButtonPressed(Graphics g, AbstractButton b) {
		super.paintButtonPressed(g, b);
	}

	@Override
	protected void paintText(Graphics g, AbstractButton b, Rectangle textRect,
			String text) {
		ButtonModel model = b.getModel();
		boolean pressed = model.isPressed();
		// Moves the rectangle in place by one pixel right and down, so the label looks pushed in;
		// paintIcon does the same for the icon.
		if (pressed) {
			++textRect.x;
			++textRect.y;
		}

		super.paintText(g, b, textRect, text);
	}

	@Override
	protected void paintIcon(Graphics g, AbstractButton b, Rectangle iconRect) {
		ButtonModel model = b.getModel();
		boolean pressed = model.isPressed();
		if (pressed) {
			++iconRect.x;
			++iconRect.y;
		}
		super.paintIcon(g, b, iconRect);
	}

	public static Border getButtonBorder() {
		if (buttonBorder == null) {
			// The outer part draws the outline and bevel, and the inner MarginBorder adds the
			// button's margin inside them.
			buttonBorder = new BorderUIResource.CompoundBorderUIResource(
					new ColorButtonBorder(), new BasicBorders.MarginBorder());
		}
		return buttonBorder;
	}
}
