package com.peltadex.waxlab.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.dravivik.util.media.control.AbstractAudioFormatControl;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.audio.TestAudioDevices;
import com.peltadex.audio.device.AudioPartDevice;
import com.peltadex.audio.jsound.JSoundDevice;
import com.peltadex.audio.jsound.JSoundDeviceProvider;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.AudioModel;
import com.peltadex.studio.impl.DefaultStudio;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.AudioLineConfig;
import com.peltadex.waxlab.WaxLabPortInfo;

import java.nio.file.Path;
import java.util.Properties;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(60)
class TransportTest {

	@TempDir
	Path dir;

	static WaxLabPortInfo port(String name, boolean input) {
		WaxLabPortInfo info = new WaxLabPortInfo();
		info.setName(name);
		info.setInput(input);
		info.setType(input ? AudioInputPortType.STEREO : AudioOutputPortType.STEREO);
		return info;
	}

	@Test
	void startRecordsAnAudioLineAndStops() throws Exception {
		DefaultStudio fixture = TestAudioDevices.studio();
		DefaultStudio studio = new DefaultStudio(fixture.getDeviceRegistry(), fixture.getPresetRegistry(), null, fixture.getClock(),
				new com.dravivik.util.timer.DefaultTimerQueue(null, "timers", Thread.NORM_PRIORITY), fixture.getThreadManager(), null);
		JSoundDevice card = (JSoundDevice) TestAudioDevices.add(studio, JSoundDeviceProvider.JSOUND_DEVICE_NAME);
		Properties props = AbstractAudioFormatControl.getAudioFormatProperties(new AudioFormat(44100f, 16, 2, true, false), "");
		props.setProperty("lineType", JSoundDevice.LINE_TYPE_TARGET);
		props.setProperty("lineName", "Null Sound Card");
		props.setProperty("bufferSize", "512");
		card.setProperties(props);
		AudioPartDevice target = (AudioPartDevice) TestAudioDevices.add(studio, "Audio Target");
		target.setSelectedAudioDevice(card);
		TestAudioDevices.Tone tone = (TestAudioDevices.Tone) TestAudioDevices.add(studio, "Stereo Tone");

		WaxLabImpl lab = LabFileRoundTripTest.newLab();
		lab.setContentDirectory(dir.toFile());
		WaxLabDevice device = lab.getWaxLabDevice();
		studio.addDevice(device);
		WaxLabPortInfo in = port("In", true), out = port("Out", false);
		device.setWaxLabPorts(new WaxLabPortInfo[] { in, out });
		studio.connect(tone.out, in.getPort());
		studio.connect(out.getPort(), target.getPorts()[0]);

		AudioLine line = lab.createAudioLine();
		AudioLineConfig config = line.getAudioLineConfig();
		config.setName("Rec");
		config.setRecordingEnabled(true);
		config.setRecordingPorts(new WaxLabPortInfo[] { in });
		lab.addLine(line);
		lab.applyLineConfig(line, config);

		lab.start(0L);
		assertTrue(lab.isActive());
		Thread.sleep(1000);
		lab.stop();
		assertFalse(lab.isActive());
		LineChunk[] chunks = line.getChunkModel().getChunks(new LineChunk[line.getChunkModel().getChunkCount()]);
		System.out.println(java.util.Arrays.toString(chunks));
		assertEquals(1, chunks.length);
		AudioModel m = (AudioModel) chunks[0].getLineModel();
		System.out.println(m.getFrameLength());
		double[] v = new double[4];
		((com.dravivik.util.sound.SampleModel) m).get(1000, v, 0, 4);
		System.out.println(java.util.Arrays.toString(v));
		studio.stop();
	}
}
