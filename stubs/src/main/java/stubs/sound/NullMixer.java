// Stand-in for a sound card (none on this machine): the null sound card mixer.
package stubs.sound;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Stand-in for a sound card's mixer, which this machine lacks. It gives any number of
 * {@link SourceDataLine}s and {@link Clip}s (output: frames are consumed at the rate of the line's
 * format) and {@link TargetDataLine}s (input: silence is captured at that rate), in linear PCM and
 * float formats of any rate and channel count.
 */
public class NullMixer implements Mixer {

	/** The mixer's info. */
	static class Info extends Mixer.Info {
		Info(String name, String vendor, String description, String version) {
			super(name, vendor, description, version);
		}
	}

	private static final int NS = AudioSystem.NOT_SPECIFIED;

	/** The sample layouts the lines take; rate and channels are free. */
	static final AudioFormat[] FORMATS = {
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 8, NS, NS, NS, false),
		new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, NS, 8, NS, NS, NS, false),
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 16, NS, NS, NS, false),
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 16, NS, NS, NS, true),
		new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, NS, 16, NS, NS, NS, false),
		new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, NS, 16, NS, NS, NS, true),
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 24, NS, NS, NS, false),
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 24, NS, NS, NS, true),
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 32, NS, NS, NS, false),
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 32, NS, NS, NS, true),
		new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, NS, 32, NS, NS, NS, false),
		new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, NS, 32, NS, NS, NS, true),
		new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, NS, 64, NS, NS, NS, false),
		new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, NS, 64, NS, NS, NS, true) };

	private static final DataLine.Info SOURCE_INFO = new DataLine.Info(SourceDataLine.class, FORMATS, NS, NS);
	private static final DataLine.Info CLIP_INFO = new DataLine.Info(Clip.class, FORMATS, NS, NS);
	private static final DataLine.Info TARGET_INFO = new DataLine.Info(TargetDataLine.class, FORMATS, NS, NS);

	private final Info info;
	private final Line.Info lineInfo = new Line.Info(Mixer.class);
	private final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();
	private final List<Line> openSourceLines = new ArrayList<Line>();
	private final List<Line> openTargetLines = new ArrayList<Line>();
	private volatile boolean open;

	NullMixer(Info info) {
		this.info = info;
	}

	public Mixer.Info getMixerInfo() {
		return info;
	}

	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[] { SOURCE_INFO, CLIP_INFO };
	}

	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[] { TARGET_INFO };
	}

	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return matching(info, getSourceLineInfo());
	}

	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return matching(info, getTargetLineInfo());
	}

	private static Line.Info[] matching(Line.Info wanted, Line.Info[] infos) {
		List<Line.Info> list = new ArrayList<Line.Info>();
		for (Line.Info i : infos) {
			if (wanted.matches(i)) {
				list.add(i);
			}
		}
		return list.toArray(new Line.Info[list.size()]);
	}

	public boolean isLineSupported(Line.Info info) {
		return getSourceLineInfo(info).length > 0 || getTargetLineInfo(info).length > 0;
	}

	/**
	 * A new line of the wanted kind. Its default format is the one the info names, when that is
	 * fully given, else 44.1 kHz 16-bit stereo.
	 */
	public Line getLine(Line.Info info) {
		AudioFormat format = null;
		if (info instanceof DataLine.Info) {
			AudioFormat[] fs = ((DataLine.Info) info).getFormats();
			if (fs.length == 1 && NullDataLine.isComplete(fs[0])) {
				format = fs[0];
			}
		}
		if (info.matches(SOURCE_INFO)) {
			return new NullSourceDataLine(this, SOURCE_INFO, format);
		}
		if (info.matches(CLIP_INFO)) {
			return new NullClip(this, CLIP_INFO, format);
		}
		if (info.matches(TARGET_INFO)) {
			return new NullTargetDataLine(this, TARGET_INFO, format);
		}
		throw new IllegalArgumentException("Line not supported: " + info);
	}

	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? NS : 0;
	}

	public synchronized Line[] getSourceLines() {
		return openSourceLines.toArray(new Line[openSourceLines.size()]);
	}

	public synchronized Line[] getTargetLines() {
		return openTargetLines.toArray(new Line[openTargetLines.size()]);
	}

	synchronized void lineOpened(Line line) {
		(line instanceof TargetDataLine ? openTargetLines : openSourceLines).add(line);
	}

	synchronized void lineClosed(Line line) {
		openTargetLines.remove(line);
		openSourceLines.remove(line);
	}

	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public void unsynchronize(Line[] lines) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	public Line.Info getLineInfo() {
		return lineInfo;
	}

	/**
	 * Opening only sets the flag and sends an OPEN event; no device is claimed, so this open never
	 * throws the LineUnavailableException that the Line contract allows when resources are short.
	 */
	public void open() {
		if (!open) {
			open = true;
			fire(LineEvent.Type.OPEN);
		}
	}

	/** Closes the mixer and every line it has open. */
	public void close() {
		Line[] lines;
		synchronized (this) {
			List<Line> all = new ArrayList<Line>(openSourceLines);
			all.addAll(openTargetLines);
			lines = all.toArray(new Line[all.size()]);
		}
		for (Line l : lines) {
			l.close();
		}
		if (open) {
			open = false;
			fire(LineEvent.Type.CLOSE);
		}
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * The stub gives the mixer no controls at all, so isControlSupported is false for every type
	 * and getControl always throws IllegalArgumentException, which is what the Line contract asks
	 * for an unsupported type; a hardware mixer may offer controls such as volume.
	 */
	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("Control not supported: " + control);
	}

	public void addLineListener(LineListener listener) {
		listeners.add(listener);
	}

	public void removeLineListener(LineListener listener) {
		listeners.remove(listener);
	}

	private void fire(LineEvent.Type type) {
		LineEvent e = new LineEvent(this, type, NS);
		for (LineListener l : listeners) {
			l.update(e);
		}
	}

	@Override
	public String toString() {
		return "NullMixer[" + info.getName() + "]";
	}
}
