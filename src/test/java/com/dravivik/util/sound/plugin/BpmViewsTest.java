package com.dravivik.util.sound.plugin;

import static com.dravivik.util.media.PluginFixture.find;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.dravivik.util.Platform;
import com.dravivik.util.media.PluginFixture;
import com.dravivik.util.workbench.View;
import com.dravivik.util.workbench.ViewProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The BPM Calculator and BPM Counter views come from the sound plugin's view providers: the
 * calculator turns a tempo into a beat length and a source/target tempo into a pitch percent, the
 * counter turns taps into a tempo.
 */
@Timeout(30)
class BpmViewsTest {

	static View open(Platform p, String extensionId, String providerId) throws Exception {
		ViewProvider provider = (ViewProvider) p.getExtensionInstance(extensionId);
		assertEquals(providerId, provider.getId());
		return provider.createView();
	}

	@Test
	void viewsCalculateAndCountTempo() throws Exception {
		Platform p = PluginFixture.start(new SoundPluginDescriptor());
		View calculatorView = open(p, "BpmCalculatorView", "BpmCalculatorViewProvider");
		View counterView = open(p, "BpmCounterViewProvider", "BpmCounterViewProvider");

		SwingUtilities.invokeAndWait(() -> {
			BpmCalculatorPanel calculator = (BpmCalculatorPanel) calculatorView.getComponent();
			calculator.setBpm(128);
			assertEquals(468.75, calculator.getBeatDuration(), 1e-9);
			calculator.setBeatDuration(500);
			assertEquals(120.0, calculator.getBpm(), 1e-9);
			calculator.setSourceBpm(120);
			calculator.setTargetBpm(126);
			assertEquals(5.0, calculator.getPercentBpm(), 1e-9);
			calculator.setPercentBpm(-10);
			assertEquals(108.0, calculator.getTargetBpm(), 1e-9);
		});

		BpmCounterPanel counter = (BpmCounterPanel) counterView.getComponent();
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(counter::tap);
			Thread.sleep(250);
		}
		SwingUtilities.invokeAndWait(() -> {
			double bpm = Double.parseDouble(find(counter, JTextField.class).get(0).getText());
			// taps 250 ms apart or a little more (at most 1.5 s, else a new count starts)
			assertTrue(bpm > 40 && bpm <= 240.5, "bpm " + bpm);
		});
	}
}
