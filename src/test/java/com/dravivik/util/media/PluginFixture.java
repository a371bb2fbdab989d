package com.dravivik.util.media;

import com.dravivik.util.CorePluginDescriptor;
import com.dravivik.util.FileResource;
import com.dravivik.util.Platform;
import com.dravivik.util.PluginDescriptor;
import com.dravivik.util.format.DefaultFileFormatRequest;
import com.dravivik.util.format.FileFormat;
import com.dravivik.util.format.FileFormatManager;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper of the format and sound tests: a platform of its own with the core plugin and the
 * given plugins, the distribution's descriptor, the two scanners of a format as the media manager
 * calls them, test files copied from the resources or renamed so that only their content tells
 * the format, and the components of a plugin's view.
 */
public final class PluginFixture {

	private PluginFixture() {
	}

	/** A new platform with the core plugin and the given plugins, started. */
	public static Platform start(PluginDescriptor... plugins) {
		Platform p = Platform.createInstance(null);
		p.addPluginDescriptor(new CorePluginDescriptor());
		for (PluginDescriptor d : plugins) {
			p.addPluginDescriptor(d);
		}
		p.startPlugins();
		return p;
	}

	/** The distribution's descriptor (package com.peltadex.studio.dist): it names the Java Sound readers and converters of the formats. */
	public static PluginDescriptor distribution() throws Exception {
		return (PluginDescriptor) Class.forName("com.peltadex.studio.dist.plugin.PeltaDexStudioDistributionPluginDescriptor").getDeclaredConstructor().newInstance();
	}

	/** The format's own scanner and the first one on the MediaScanner point, as the media manager calls them. */
	public static MediaScanner[] scanners(Platform p, FileFormat format) throws Exception {
		return new MediaScanner[] { ((MediaFileFormat) format).getMediaScanner(),
				(MediaScanner) p.getExtensionInstance(p.getExtensions("com.dravivik.util.media.MediaScanner")[0]) };
	}

	/** The test resource of that name beside the owner class, copied into dir. */
	public static File copy(Class<?> owner, String name, Path dir) throws IOException {
		File f = dir.resolve(name).toFile();
		try (InputStream in = owner.getResourceAsStream(name)) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	/** The format the detector finds in the file's content, read from a copy whose name tells nothing. */
	public static FileFormat detectSignature(File file) throws IOException {
		File renamed = new File(file.getParentFile(), file.getName() + ".bin");
		Files.copy(file.toPath(), renamed.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return FileFormatManager.getInstance().createFileFormatDetector().detectSignature(new DefaultFileFormatRequest(new FileResource(renamed)));
	}

	/** The components of that type in c and below it, depth first (c itself first). */
	public static <T> List<T> find(Component c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		if (type.isInstance(c)) {
			list.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				list.addAll(find(k, type));
			}
		}
		return list;
	}
}
