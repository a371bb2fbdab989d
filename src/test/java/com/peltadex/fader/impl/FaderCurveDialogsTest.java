/*
 * Drives the fader curve chooser and editor through Swing: one test clicks the chooser's edit
 * button, finds the dialog that opens, changes the curve type and exponent on the event dispatch
 * thread and presses OK, then presses Cancel in a second dialog; the other gives the editor an
 * array curve and types new array text into its customizer. The helper searches walk component
 * trees depth first, and polling loops with sleeps wait for dialogs and change events that arrive
 * asynchronously.
 */
package com.peltadex.fader.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.fader.FaderCurve;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The fader curve chooser of the lab's fader settings: its edit button opens the curve editor
 * dialog, where the curve type and its settings are changed; OK hands the new curve back to the
 * chooser, which fires "faderCurve".
 */
@Timeout(60)
class FaderCurveDialogsTest {

	/**
	 * Depth-first search of the component tree that returns the first child of the type, never the
	 * root itself, or null when none matches.
	 */
	private static <T> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T t = find((Container) c, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Same walk as find, matching buttons by their exact text.
	 */
	private static AbstractButton button(Container root, String text) {
		for (Component c : root.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton b = button((Container) c, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * Polls every 50 ms for up to 200 rounds, about ten seconds, and returns the first showing
	 * JDialog among all windows.
	 */
	private static JDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no editor dialog");
	}

	/**
	 * invokeAndWait runs the block on the event dispatch thread and blocks until it ends, so the
	 * asserts after it see its changes.
	 */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	void editorDialogChangesTheChoosersCurve() throws Exception {
		FaderCurveChooser chooser = new FaderCurveChooser();
		chooser.setFaderCurve(FaderCurveUtil.createDefaultFaderCurve("Cross Fader Curve", true));
		List<Object> fired = new ArrayList<Object>();
		chooser.addPropertyChangeListener("faderCurve", e -> fired.add(e.getNewValue()));
		assertEquals("Cross Fader Curve", chooser.getComboBoxCurve().getSelectedItem());

		// type changed to exponential, exponent slider to 750 (= 2), OK
		SwingUtilities.invokeLater(() -> chooser.getButtonEditCurve().doClick());
		// The edit click was posted with invokeLater, so this thread does not wait on it and can
		// poll for the dialog it opens.
		JDialog dialog = waitForDialog();
		// The AtomicReference carries the editor found on the event thread back to this thread.
		AtomicReference<FaderCurveEditor> editor = new AtomicReference<FaderCurveEditor>();
		onEdt(() -> {
			editor.set(find(dialog.getContentPane(), FaderCurveEditor.class));
			editor.get().getComboBoxType().setSelectedItem("ExponentialFaderCurve");
			find(editor.get(), ExponentialFaderCurveCustomizer.class).getSliderExponent().setValue(750);
		});
		assertTrue(editor.get().getFaderCurveViewer().isShowing());
		onEdt(() -> button(dialog.getContentPane(), "OK").doClick());
		// The change event may come after the dialog closes, so this waits up to five seconds for
		// it.
		for (int i = 0; i < 100 && fired.isEmpty(); i++) {
			Thread.sleep(50);
		}
		ExponentialFaderCurve curve = (ExponentialFaderCurve) chooser.getFaderCurve();
		assertEquals(1, fired.size());
		assertSame(curve, fired.get(0));
		assertEquals(2f, curve.getExponent(), 1e-6f);
		// name, cut-in and decay carry over to the new type
		assertEquals("Cross Fader Curve", curve.getName());
		assertEquals(0.49f, curve.getDecay(), 0f);
		// The input lies a quarter of the way from cut-in 0.0001 to decay 0.49, that is 0.0001 +
		// (0.49 - 0.0001) * 0.25; with exponent 2 the test expects 0.25 squared, 0.0625.
		assertEquals(0.25f * 0.25f, curve.getVolume(0.0001f + 0.49f * 0.25f - 0.0001f * 0.25f), 1e-4f);

		// Cancel leaves the chooser's curve as it was, even after the cut-in slider moved
		SwingUtilities.invokeLater(() -> chooser.getButtonEditCurve().doClick());
		JDialog second = waitForDialog();
		onEdt(() -> {
			find(second.getContentPane(), CommonFaderCurveCustomizer.class).getSliderCutin().setValue(300);
			button(second.getContentPane(), "Cancel").doClick();
		});
		// Waits up to five seconds for Cancel to close the dialog before checking that the chooser
		// kept the same curve object with its cut-in of 0.0001.
		for (int i = 0; i < 100 && second.isShowing(); i++) {
			Thread.sleep(50);
		}
		assertSame(curve, chooser.getFaderCurve());
		assertEquals(0.0001f, curve.getCutIn(), 0f);
	}

	@Test
	void arrayTextTypedInTheEditorBecomesTheCurve() throws Exception {
		FaderCurveEditor editor = new FaderCurveEditor();
		// The parsed text names the type, then each setting in brackets; the customizer shows the
		// array "0 : 1" as "0.0 : 1.0".
		editor.setFaderCurve(FaderCurveUtil.parseFaderCurve("ArrayFaderCurve[name=Steps][cutIn=0.0][decay=1.0][array=0 : 1]"));
		ArrayFaderCurveCustomizer customizer = find(editor, ArrayFaderCurveCustomizer.class);
		assertNotNull(customizer);
		assertEquals("0.0 : 1.0", customizer.getTextAreaArray().getText());
		// Setting the text alone makes the editor build a new curve; this text, separated by
		// semicolons, gives four values, and the test expects volume 0.5 at input 0.5.
		customizer.getTextAreaArray().setText("0 ; 0.5 ; 0.5 ; 1");
		ArrayFaderCurve curve = (ArrayFaderCurve) editor.getFaderCurve();
		assertEquals("Steps", curve.getName());
		assertEquals(4, curve.getArrayLength());
		assertEquals(0.5f, curve.getVolume(0.5f), 1e-6f);
		// The viewer shows the very curve instance the editor returns.
		assertSame(curve, editor.getFaderCurveViewer().getFaderCurveAt(0));
		// the typed text stays as typed
		assertEquals("0 ; 0.5 ; 0.5 ; 1", customizer.getTextAreaArray().getText());
	}
}
