/*
 * Provides picture player views to the workbench and, on construction, registers one file type per
 * picture format that the installed ImageIO readers can decode. The view init, load and save hooks
 * only delegate to the base provider; their picture-specific branches do nothing.
 */
package com.dravivik.util.media.picture;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.format.FileFormatSignature;
import com.dravivik.util.workbench.DefaultViewProvider;
import com.dravivik.util.workbench.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.Icon;

public class PictureMediaPlayerViewProvider extends DefaultViewProvider {
	private static final Logger logger = Logger.getLogger(PictureMediaPlayerViewProvider.class.getName());
	
	public PictureMediaPlayerViewProvider() {
		initPictureMediaPlayerViewProvider();
	}
	
	protected void initPictureMediaPlayerViewProvider() {
		try {
			// register a file type for each picture format readable by ImageIO
			HashSet doneExtensions = new HashSet();
			String[] imageFormatNames = ImageIO.getReaderFormatNames();
			// A null name array is treated as empty.
			int num = imageFormatNames == null ? 0 : imageFormatNames.length;
			for (int i = 0; i < num; i++) {
				String formatName = imageFormatNames[i];
				if (formatName == null) continue;
				
				Iterator iter = ImageIO.getImageReadersByFormatName(formatName);
				if (iter == null) continue;
				
				// Only the first non-null reader for a name registers; later readers fail the
				// duplicate check.
				while (iter.hasNext()) {
					ImageReader imageReader = (ImageReader)iter.next();
					if (imageReader == null) continue;
					
					// The extension comes from the format name, e.g. "PNG" gives ".png".
					String defaultExtension = "." + formatName.toLowerCase();
					if (!doneExtensions.add(defaultExtension)) continue; // already done
					
					String[] extensions = new String[] {
						defaultExtension,
					};
					
					// Upper-casing the loop variable still yields the same lowercase extension on
					// the next reader, so that reader is skipped.
					formatName = formatName.toUpperCase();
					String title = formatName + " File";
					// No icon or byte signatures are supplied; the extension alone describes the
					// format.
					Icon icon = null;
					FileFormatSignature[] signatures = null;
					PictureMediaFileFormat fileFormat = new PictureMediaFileFormat(formatName, title, icon, defaultExtension, extensions, signatures);
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("PictureMediaFileFormat: " + formatName + " => " + fileFormat);
					}
					PictureMediaFileType fileType = new PictureMediaFileType(fileFormat);
					
					// Registration happens inside the loop, so one exception stops all remaining
					// formats; it is logged and construction still completes.
					Platform.getInstance().getFileTypeRegistry().registerFileType(fileType);
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	@Override
	protected void initView(View v) {
		super.initView(v);

		if (v instanceof PictureMediaPlayerView) {
			PictureMediaPlayerView mmv = (PictureMediaPlayerView)v;
			// custom init
		}
	}
	
	@Override
	public View loadView(Preferences prefs) throws Exception {
		return super.loadView(prefs);
	}
	
	@Override
	protected void loadView(View view, Preferences prefs) throws Exception {
		super.loadView(view, prefs);

		if (view == null) return;
		if (view instanceof PictureMediaPlayerView) {
			PictureMediaPlayerView mmv = (PictureMediaPlayerView)view;
			// custom load
		}
	}
	
	@Override
	public void saveView(View view, Preferences prefs) throws Exception {
		super.saveView(view, prefs);

		if (view == null) return;
		if (view instanceof PictureMediaPlayerView) {
			PictureMediaPlayerView mmv = (PictureMediaPlayerView)view;
			// custom save
		}
	}
}
