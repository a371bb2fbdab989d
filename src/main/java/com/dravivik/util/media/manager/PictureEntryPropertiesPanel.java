/*
 * Shows an entry's picture properties: read-only width, height and alpha fields on the left and an
 * image viewer on the right. refresh fills the fields from the current entry's picture data, then
 * hands an ImageLoader to the thread pool, or to a new thread when no pool is set. loadImage
 * decodes the entry's resource and passes the result to setImage, unless the entry changed while
 * it was decoding. The imageLoaderPending flag is guarded by the imageLoader monitor and stops
 * repeated refreshes from queuing more than one load. setImage is synchronized on the panel and
 * flushes every image it replaces.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.PictureEntry;
import com.dravivik.util.media.manager.column.EntryImageAlphaTableColumnProvider;
import com.dravivik.util.thread.ThreadPool;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PictureEntryPropertiesPanel extends AbstractEntryPropertiesPanel
{
	private static final long serialVersionUID = -7734362578863804004L;

	private static final Logger logger = Logger.getLogger(PictureEntryPropertiesPanel.class.getName());

	/**
	 * Optional; when null, each image load runs on a freshly started Thread.
	 */
	private ThreadPool threadPool;
	private final ImageLoader imageLoader = new ImageLoader();
	/**
	 * True from the moment refresh schedules a load until loadImage starts; only read or written
	 * while holding the imageLoader monitor.
	 */
	private boolean imageLoaderPending;
	private Image image;
	private JTextField textFieldImageWidth;
	private JTextField textFieldImageHeight;
	private JTextField textFieldImageAlpha;
	private PictureEntryViewerPanel pictureEntryViewerPanel;
	private JPanel panelImageViewer;
	
	protected class ImageLoader implements Runnable
	{
		public void run()
		{
			loadImage();
		}
	}
	
	/**
	 * Create the panel.
	 */
	public PictureEntryPropertiesPanel()
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel panelImageProps = new JPanel();
		GridBagConstraints gbc_panelImageProps = new GridBagConstraints();
		gbc_panelImageProps.anchor = GridBagConstraints.NORTH;
		gbc_panelImageProps.insets = new Insets(4, 4, 4, 5);
		gbc_panelImageProps.gridx = 0;
		gbc_panelImageProps.gridy = 0;
		add(panelImageProps, gbc_panelImageProps);
		GridBagLayout gbl_panelImageProps = new GridBagLayout();
		gbl_panelImageProps.columnWidths = new int[]{0, 0, 0};
		gbl_panelImageProps.rowHeights = new int[]{0, 0, 0, 0};
		gbl_panelImageProps.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelImageProps.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelImageProps.setLayout(gbl_panelImageProps);
		
		JLabel lblWidth = new JLabel("Width:");
		GridBagConstraints gbc_lblWidth = new GridBagConstraints();
		gbc_lblWidth.anchor = GridBagConstraints.WEST;
		gbc_lblWidth.insets = new Insets(0, 0, 5, 5);
		gbc_lblWidth.gridx = 0;
		gbc_lblWidth.gridy = 0;
		panelImageProps.add(lblWidth, gbc_lblWidth);
		
		textFieldImageWidth = new JTextField();
		textFieldImageWidth.setEditable(false);
		GridBagConstraints gbc_textFieldImageWidth = new GridBagConstraints();
		gbc_textFieldImageWidth.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldImageWidth.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldImageWidth.gridx = 1;
		gbc_textFieldImageWidth.gridy = 0;
		panelImageProps.add(textFieldImageWidth, gbc_textFieldImageWidth);
		textFieldImageWidth.setColumns(6);
		
		JLabel lblHeight = new JLabel("Height:");
		GridBagConstraints gbc_lblHeight = new GridBagConstraints();
		gbc_lblHeight.anchor = GridBagConstraints.WEST;
		gbc_lblHeight.insets = new Insets(0, 0, 5, 5);
		gbc_lblHeight.gridx = 0;
		gbc_lblHeight.gridy = 1;
		panelImageProps.add(lblHeight, gbc_lblHeight);
		
		textFieldImageHeight = new JTextField();
		textFieldImageHeight.setEditable(false);
		GridBagConstraints gbc_textFieldImageHeight = new GridBagConstraints();
		gbc_textFieldImageHeight.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldImageHeight.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldImageHeight.gridx = 1;
		gbc_textFieldImageHeight.gridy = 1;
		panelImageProps.add(textFieldImageHeight, gbc_textFieldImageHeight);
		textFieldImageHeight.setColumns(6);
		
		JLabel lblAlpha = new JLabel("Alpha:");
		GridBagConstraints gbc_lblAlpha = new GridBagConstraints();
		gbc_lblAlpha.anchor = GridBagConstraints.WEST;
		gbc_lblAlpha.insets = new Insets(0, 0, 0, 5);
		gbc_lblAlpha.gridx = 0;
		gbc_lblAlpha.gridy = 2;
		panelImageProps.add(lblAlpha, gbc_lblAlpha);
		
		textFieldImageAlpha = new JTextField();
		textFieldImageAlpha.setEditable(false);
		GridBagConstraints gbc_textFieldImageAlpha = new GridBagConstraints();
		gbc_textFieldImageAlpha.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldImageAlpha.gridx = 1;
		gbc_textFieldImageAlpha.gridy = 2;
		panelImageProps.add(textFieldImageAlpha, gbc_textFieldImageAlpha);
		textFieldImageAlpha.setColumns(6);
				
		panelImageViewer = new JPanel();
		// The viewer cell has weight 1.0 in both directions, so it takes all extra space while the
		// properties column keeps its preferred size and stays anchored to the top.
		panelImageViewer.setBorder(new TitledBorder(new EtchedBorder(
			EtchedBorder.LOWERED, null, null), "Image", TitledBorder.LEADING,
			TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelImageViewer = new GridBagConstraints();
		gbc_panelImageViewer.weighty = 1.0;
		gbc_panelImageViewer.weightx = 1.0;
		gbc_panelImageViewer.fill = GridBagConstraints.BOTH;
		gbc_panelImageViewer.gridx = 1;
		gbc_panelImageViewer.gridy = 0;
		add(panelImageViewer, gbc_panelImageViewer);
		panelImageViewer.setLayout(new BorderLayout(0, 0));
		
		pictureEntryViewerPanel = new PictureEntryViewerPanel();
		panelImageViewer.add(pictureEntryViewerPanel);
		
		initPictureEntryPropertiesPanel();
	}

	protected JTextField getTextFieldImageWidth() { return textFieldImageWidth; }
	protected JTextField getTextFieldImageHeight() { return textFieldImageHeight; }
	protected JTextField getTextFieldImageAlpha() { return textFieldImageAlpha; }
	
	protected PictureEntryViewerPanel getPictureEntryViewerPanel() { return pictureEntryViewerPanel; }
	
	protected void initPictureEntryPropertiesPanel()
	{
		setTitle("Image");
		setTooltip("Picture Properties");
		// Fills the fields and viewer from whatever entry getMediaEntry returns at construction
		// time.
		refresh();
	}
	
	public void refresh()
	{
		try
		{
			MediaEntry mediaEntry = getMediaEntry();
			PictureEntry picEntry = mediaEntry == null ? null : mediaEntry.getPictureEntry();
			// The -1 defaults make the fields blank when there is no picture data, because any
			// value below 1 is shown as an empty string.
			int width = -1;
			int height = -1;
			boolean hasAlpha = false;
			int transparency = -1;
			// Same monitor as the synchronized setImage, so field updates and image swaps don't
			// interleave.
			synchronized(this)
			{
				if (picEntry != null)
				{
					width = picEntry.getWidth();
					height = picEntry.getHeight();
					hasAlpha = picEntry.isHasAlpha();
					transparency = picEntry.getTransparency();
				}
				textFieldImageWidth.setText(width < 1 ? "" : Integer.toString(width));
				textFieldImageHeight.setText(height < 1 ? "" : Integer.toString(height));
				String alpha = EntryImageAlphaTableColumnProvider.getTransparencyString(transparency);
				// Falls back to "Alpha" when the provider has no string for the transparency value
				// but the entry reports an alpha channel.
				if (alpha == null && hasAlpha) alpha = "Alpha";
				textFieldImageAlpha.setText(alpha == null ? "" : alpha);
			}
			if (mediaEntry != null)
			{
				synchronized(imageLoader)
				{
					// A load is already queued and hasn't started yet; when it starts it reads the
					// latest entry, so a second load would only repeat the work.
					if (imageLoaderPending)
						return;
					imageLoaderPending = true;
					// Drops the previous image at once and switches the viewer to its "Loading
					// image..." placeholder.
					setImage(null,true);
				}
				// Reads the field once, so the null check and the start call use the same pool
				// even if setThreadPool runs concurrently.
				ThreadPool pool = threadPool;
				if (pool != null)
				{
					pool.start(imageLoader);
				}
				else
				{
					new Thread(imageLoader).start();
				}
			}
			else
			{
				setImage(null,false);
			}
			
		}
		catch(Exception e)
		{
			// Any failure is logged rather than thrown, so callers of refresh never see an
			// exception.
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
	}
	
	protected void loadImage()
	{
		MediaEntry mediaEntry;
		synchronized(imageLoader)
		{
			// The flag is cleared and the entry read under the same lock, so a refresh that
			// arrives after this point schedules a new load instead of being dropped.
			imageLoaderPending = false;
			mediaEntry = getMediaEntry();
		}
		PictureEntry picEntry = mediaEntry == null ? null : mediaEntry.getPictureEntry();
		Image image = null;
		if (picEntry != null)
		{
			Resource resource = mediaEntry.getResource();
			if (resource != null)
			{
				try 
				{
					InputStream is = resource.createInputStream();
					try
					{
						image = createImage(is);
					}
					finally
					{
						// Closes the stream even when decoding throws; any exception is then
						// logged and image stays null, which leaves the viewer showing "No image
						// available."
						is.close();
					}
				} 
				catch (Exception e) 
				{
					logger.log(Level.SEVERE,e.getMessage(),e);
				}
			}
		}
		if (mediaEntry != null)
		{
			MediaEntry currentEntry = null;
			synchronized(imageLoader)
			{
				currentEntry = getMediaEntry();
			}
			// the entry changed while loading, so the loaded image is stale
			if (currentEntry != mediaEntry)
			{
				if (image != null)
				{
					image.flush();
				}
				return;
			}
		}
		setImage(image,false);
	}
	
	protected Image createImage(InputStream stream) throws IOException
	{
		// ImageIO.read returns null when no reader recognises the data, which produces the
		// no-image placeholder. Subclasses can override this to decode differently.
		return ImageIO.read(stream);
	}
	
	protected Image getImage() { return image; }
	
	protected synchronized void setImage(Image newImage, boolean loading)
	{
		Image oldImage = image;
		// With an unchanged image, for example setImage(null, true) while image is already null,
		// only the loading flag is updated, and the repaint happens only if that flag actually
		// changes.
		if (oldImage == newImage)
		{
			if (pictureEntryViewerPanel.isLoading() == loading)
				return;
			pictureEntryViewerPanel.setLoading(loading);
			pictureEntryViewerPanel.repaint();
			return;
		}
		image = newImage;
		pictureEntryViewerPanel.setImage(image);
		pictureEntryViewerPanel.setLoading(loading);
		pictureEntryViewerPanel.repaint();
		if (oldImage != null)
		{
			// The old image is flushed only after the viewer holds the new reference, so it is
			// never painted after being released.
			oldImage.flush();
		}
	}
	
	public ThreadPool getThreadPool() { return threadPool; }
	public void setThreadPool(ThreadPool threadPool) { this.threadPool = threadPool; }
}
