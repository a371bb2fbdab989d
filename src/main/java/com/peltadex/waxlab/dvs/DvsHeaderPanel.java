/*
 * Builds a header strip with a clock label, a title label and three buttons, and keeps the clock
 * ticking only while the strip is on screen. A hierarchy listener starts a minute-aligned timer
 * task when the panel becomes showing and cancels it when it is hidden. Each tick hops to the
 * Swing event thread to format a shared Date into the clock label. The layout and full-screen
 * buttons forward to a linked WaxLabDvsPanel, so setDvsPanel must be called before they are
 * pressed. View settings and an optional back paint restyle the labels and fill the panel when it
 * is opaque.
 */
package com.peltadex.waxlab.dvs;

import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.peltadex.swing.ColorButton;
import com.peltadex.swing.ColorButtonAdapter;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Just the standard header panel for a DVS display, that contains a title, 
 * current time and a couple of control buttons for the DVS. 
 */
public class DvsHeaderPanel extends JPanel {
	private static final long serialVersionUID = 8961393284053212785L;

	/**
	 * Pattern HH:mm gives a 24-hour clock with minutes only, e.g. 09:05, matching the
	 * once-a-minute ticks.
	 */
	private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("HH:mm");
	
	/**
	 * Null until setDvsPanel is called; refreshLayoutButtons does nothing while it is null.
	 */
	private WaxLabDvsPanel dvsPanel;
	
	/**
	 * Source for refreshViewSettings; while it is null, the labels keep the fonts and colors set
	 * in the constructor.
	 */
	private WaxLabViewSettings viewSettings;
	
	/**Current time date format */
	private DateFormat dateFormat;
	
	/**Be used in task for time updates */
	private Date date;
	
	/**The timer for time updates */
	private Timer timer;
	
	/**The time updater task */
	private CurrentTimeUpdateTask currentTimeUpdateTask;
	
	/**Icon for fullscreen */
	private Icon iconFullscreen;
	
	/**Icon for windowed */
	private Icon iconWindowed;
	
	/**
	 * Optional fill drawn over the whole panel in paintComponent; null leaves the normal
	 * background.
	 */
	private Paint backPaint;
	
	private JLabel lblTitle;
	private JLabel lblTime;
	private ColorButton colorButtonLayoutVertical;
	private ColorButton colorButtonLayoutHorizontal;
	private ColorButton colorButtonToggleFullscreen;
	
	protected class HierarchyHandler implements HierarchyListener {
		@Override
		public void hierarchyChanged(HierarchyEvent e) {
			// Only the SHOWING_CHANGED bit is acted on; other hierarchy changes that leave
			// visibility as it was are ignored.
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
				if (isShowing()) {
					// Starting on show and stopping on hide means the label is not updated while
					// invisible; repeated calls are harmless because both methods check
					// currentTimeUpdateTask for null.
					startCurrentTimeTask();
					resetDefaultFocus();
				} else {
					stopCurrentTimeTask();
				}
			}
		}
	}
	
	protected class CurrentTimeUpdateTask extends TimerTask {
		@Override
		public void run() {
			// The task runs on the timer's own thread, so the Date update and label change are
			// posted to the event thread rather than done here.
			SwingUtilities.invokeLater(
				new Runnable() {
					@Override
					public void run() {
						date.setTime(System.currentTimeMillis());
						String s = dateFormat.format(date);
						lblTime.setText(s);
					}
				}
			);
		}
	}
	/**
	 * Create the panel.
	 */
	public DvsHeaderPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel panelHeader = new JPanel();
		panelHeader.setOpaque(false);
		GridBagConstraints gbc_panelHeader = new GridBagConstraints();
		gbc_panelHeader.insets = new Insets(0, 0, 5, 0);
		gbc_panelHeader.weighty = 1.0;
		gbc_panelHeader.weightx = 1.0;
		gbc_panelHeader.fill = GridBagConstraints.BOTH;
		gbc_panelHeader.gridx = 0;
		gbc_panelHeader.gridy = 0;
		add(panelHeader, gbc_panelHeader);
		GridBagLayout gbl_panelHeader = new GridBagLayout();
		gbl_panelHeader.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panelHeader.rowHeights = new int[]{0, 0};
		gbl_panelHeader.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelHeader.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelHeader.setLayout(gbl_panelHeader);
		
		JPanel panelWest = new JPanel();
		GridBagConstraints gbc_panelWest = new GridBagConstraints();
		gbc_panelWest.anchor = GridBagConstraints.WEST;
		gbc_panelWest.insets = new Insets(0, 0, 0, 5);
		gbc_panelWest.gridx = 0;
		gbc_panelWest.gridy = 0;
		panelHeader.add(panelWest, gbc_panelWest);
		panelWest.setOpaque(false);
		GridBagLayout gbl_panelWest = new GridBagLayout();
		gbl_panelWest.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panelWest.rowHeights = new int[]{0, 0};
		gbl_panelWest.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelWest.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelWest.setLayout(gbl_panelWest);
		
		colorButtonLayoutVertical = new ColorButton();
		colorButtonLayoutVertical.setToolTipText("Vertical Layout");
		// Both buttonPressed overloads are overridden, so the layout switches the same way whether
		// the press arrives as an ActionEvent or a MouseEvent.
		colorButtonLayoutVertical.addColorButtonListener(new ColorButtonAdapter() {
			@Override
			public void buttonPressed(ActionEvent event) {
				setLayoutVertical();
			}
			@Override
			public void buttonPressed(MouseEvent event) {
				setLayoutVertical();
			}
		});
		colorButtonLayoutVertical.setDisarmed(true);
		// The buttons do not take focus when clicked, so focus stays on the title label that
		// resetDefaultFocus requests.
		colorButtonLayoutVertical.setRequestFocusEnabled(false);
		GridBagConstraints gbc_colorButtonLayoutVertical = new GridBagConstraints();
		gbc_colorButtonLayoutVertical.insets = new Insets(0, 0, 0, 5);
		gbc_colorButtonLayoutVertical.gridx = 1;
		gbc_colorButtonLayoutVertical.gridy = 0;
		panelWest.add(colorButtonLayoutVertical, gbc_colorButtonLayoutVertical);
		
		colorButtonLayoutHorizontal = new ColorButton();
		colorButtonLayoutHorizontal.setToolTipText("Horizontal Layout");
		colorButtonLayoutHorizontal.addColorButtonListener(new ColorButtonAdapter() {
			@Override
			public void buttonPressed(ActionEvent event) {
				setLayoutHorizontal();
			}
			@Override
			public void buttonPressed(MouseEvent event) {
				setLayoutHorizontal();
			}
		});
		colorButtonLayoutHorizontal.setDisarmed(true);
		colorButtonLayoutHorizontal.setRequestFocusEnabled(false);
		GridBagConstraints gbc_colorButtonLayoutHorizontal = new GridBagConstraints();
		gbc_colorButtonLayoutHorizontal.gridx = 2;
		gbc_colorButtonLayoutHorizontal.gridy = 0;
		panelWest.add(colorButtonLayoutHorizontal, gbc_colorButtonLayoutHorizontal);
		
		// This initial text is overwritten by the first update once the panel becomes showing.
		lblTime = new JLabel("23:59");
		lblTime.setToolTipText("Current Time");
		GridBagConstraints gbc_lblTime = new GridBagConstraints();
		gbc_lblTime.insets = new Insets(0, 0, 0, 10);
		gbc_lblTime.gridx = 0;
		gbc_lblTime.gridy = 0;
		panelWest.add(lblTime, gbc_lblTime);
		
		JPanel panelCenter = new JPanel();
		GridBagConstraints gbc_panelCenter = new GridBagConstraints();
		// Spanning all three columns with weightx 1 lets the centre panel take the full header
		// width, so the title sits centred while the west and east panels are anchored to the
		// edges of the same row.
		gbc_panelCenter.gridwidth = 3;
		gbc_panelCenter.weightx = 1.0;
		gbc_panelCenter.insets = new Insets(0, 0, 0, 5);
		gbc_panelCenter.gridx = 0;
		gbc_panelCenter.gridy = 0;
		panelHeader.add(panelCenter, gbc_panelCenter);
		panelCenter.setOpaque(false);
		GridBagLayout gbl_panelCenter = new GridBagLayout();
		gbl_panelCenter.columnWidths = new int[]{0, 0};
		gbl_panelCenter.rowHeights = new int[]{0, 0};
		gbl_panelCenter.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelCenter.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelCenter.setLayout(gbl_panelCenter);
		
		lblTitle = new JLabel("Wax Lab DVS");
		GridBagConstraints gbc_lblTitle = new GridBagConstraints();
		gbc_lblTitle.gridx = 0;
		gbc_lblTitle.gridy = 0;
		panelCenter.add(lblTitle, gbc_lblTitle);
		lblTitle.setFont(new Font("Dialog", Font.BOLD, 16));
		
		JPanel panelEast = new JPanel();
		GridBagConstraints gbc_panelEast = new GridBagConstraints();
		gbc_panelEast.anchor = GridBagConstraints.EAST;
		gbc_panelEast.gridx = 2;
		gbc_panelEast.gridy = 0;
		panelHeader.add(panelEast, gbc_panelEast);
		panelEast.setOpaque(false);
		GridBagLayout gbl_panelEast = new GridBagLayout();
		gbl_panelEast.columnWidths = new int[]{0, 0, 0};
		gbl_panelEast.rowHeights = new int[]{0, 0};
		gbl_panelEast.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelEast.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelEast.setLayout(gbl_panelEast);
		
		colorButtonToggleFullscreen = new ColorButton();
		colorButtonToggleFullscreen.setToolTipText("Toggle Full-Screen");
		colorButtonToggleFullscreen.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					toggleFullscreen();
					// Clearing the selection right after the toggle makes the button act as a
					// momentary push; the mode is shown by the icon through
					// handleFullscreenChanged, not by the selected state.
					colorButtonToggleFullscreen.setSelected(false);
				}
			}
		);
		colorButtonToggleFullscreen.setRequestFocusEnabled(false);
		GridBagConstraints gbc_colorButtonToggleFullscreen = new GridBagConstraints();
		gbc_colorButtonToggleFullscreen.gridx = 1;
		gbc_colorButtonToggleFullscreen.gridy = 0;
		panelEast.add(colorButtonToggleFullscreen, gbc_colorButtonToggleFullscreen);
		
		// Runs last because it configures the labels and buttons created above.
		initDvsHeaderPanel();
	}
	
	/**
	 * Initialization.
	 */
	protected void initDvsHeaderPanel() {
		dateFormat = DEFAULT_DATE_FORMAT;
		Date date = new Date();
		this.date = date;
		// The timer is only read when the clock task is started, so a setTimer call made before
		// the panel is first shown decides which timer runs the task.
		timer = Platform.getInstance().getTimer();
		
		// Making the title focusable lets resetDefaultFocus place focus on it.
		lblTitle.setFocusable(true);
		lblTitle.setRequestFocusEnabled(true);
		
		addHierarchyListener(new HierarchyHandler());
		
		Icon iconLayoutVertical = Tools.getIcon(DvsHeaderPanel.class, "/com/peltadex/waxlab/dvs/icons/layout_vertical_icon16.png");
		colorButtonLayoutVertical.setSelectedIcon(iconLayoutVertical);
		colorButtonLayoutVertical.setIcon(iconLayoutVertical);
		// The unselected state then shows the button's disabled rendering while the selected state
		// keeps the full image, so the active layout stands out.
		colorButtonLayoutVertical.setIcon(colorButtonLayoutVertical.getDisabledIcon());
		
		Icon iconLayoutHorizontal = Tools.getIcon(DvsHeaderPanel.class, "/com/peltadex/waxlab/dvs/icons/layout_horizontal_icon16.png");
		colorButtonLayoutHorizontal.setSelectedIcon(iconLayoutHorizontal);
		colorButtonLayoutHorizontal.setIcon(iconLayoutHorizontal);
		colorButtonLayoutHorizontal.setIcon(colorButtonLayoutHorizontal.getDisabledIcon());
		
		iconFullscreen = Tools.getIcon(DvsHeaderPanel.class, "/com/peltadex/waxlab/dvs/icons/fullscreen_icon16.png");
		iconWindowed = Tools.getIcon(DvsHeaderPanel.class, "/com/peltadex/waxlab/dvs/icons/windowed_icon16.png");
		// This starting icon matches what handleFullscreenChanged(false) would set.
		colorButtonToggleFullscreen.setIcon(iconFullscreen);
	}
	
	protected void handleFullscreenChanged(boolean fullscreen) {
		// In full screen the button shows the windowed icon, i.e. the mode a press would switch
		// to.
		Icon icon = fullscreen ? iconWindowed : iconFullscreen;
		colorButtonToggleFullscreen.setIcon(icon);
	}
	
	/**
	 * Refresh background, colors and fonts from the view settings, if set.
	 */
	public void refreshViewSettings() {
		// Each property that comes back null leaves the current label value or back paint
		// untouched.
		WaxLabViewSettings viewSettings = getViewSettings();
		if (viewSettings == null) {
			return;
		}
		
		Paint paint = viewSettings.getDvsBackground();
		if (paint != null) {
			setBackPaint(paint);
		}

		Color col = viewSettings.getDvsHeaderColor();
		if (col != null) {
			lblTitle.setForeground(col);
		}
		
		Font font = viewSettings.getDvsHeaderFont();
		if (font != null) {
			lblTitle.setFont(font);
		}
		
		font = viewSettings.getDvsCurrentTimeFont();
		if (font != null) {
			lblTime.setFont(font);
		}
		
		col = viewSettings.getDvsCurrentTimeColor();
		if (col != null) {
			lblTime.setForeground(col);
		}
	}

	public WaxLabViewSettings getViewSettings() {
		return viewSettings;
	}

	/**
	 * Set the view settings for the panel.
	 * @param viewSettings The view settings.
	 */
	public void setViewSettings(WaxLabViewSettings viewSettings) {
		this.viewSettings = viewSettings;
		refreshViewSettings();
	}

	public Paint getBackPaint() {
		return backPaint;
	}

	public void setBackPaint(Paint backPaint) {
		// Only stores the paint; it appears on the next paint of the panel.
		this.backPaint = backPaint;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// super paints the standard background first, so a set back paint is drawn over it.
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D )g;
		// The back paint is filled only when the panel is opaque and one is set.
		if (isOpaque()) {
			Paint p = backPaint;
			if (p != null) {
				g2d.setPaint(p);
				g2d.fillRect(0, 0, getWidth(), getHeight());
			}
		}
	}
	
	protected JLabel getLblTitle() {
		return lblTitle;
	}

	protected JLabel getLblTime() {
		return lblTime;
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat) {
		// Null is rejected because every clock tick formats with this field; a new format shows
		// from the next tick.
		if (dateFormat == null) {
			throw new NullPointerException("dateFormat");
		}
		this.dateFormat = dateFormat;
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	
	protected synchronized void startCurrentTimeTask() {
		// Guards against scheduling a second task when the panel is shown again without having
		// been hidden.
		if (currentTimeUpdateTask != null) {
			return;
		}
		CurrentTimeUpdateTask task = new CurrentTimeUpdateTask();
		this.currentTimeUpdateTask = task;
		long period = 60000L;
		// The first run is aligned to the next whole minute: started at 10:42:37.500, the calendar
		// is trimmed to 10:42:00 and moved to 10:43:00, and the task then fires every 60000 ms.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		
		cal.add(Calendar.MINUTE, 1);
		Date firstTime = cal.getTime();
		
		// Fixed-rate scheduling keeps each tick tied to the minute boundary instead of drifting by
		// the time each run takes; the direct run below fills the label at once instead of after
		// up to a minute.
		timer.scheduleAtFixedRate(task, firstTime, period);
		
		//update now
		task.run();
	}
	
	protected synchronized void stopCurrentTimeTask() {
		// The field is cleared before cancel so that a later startCurrentTimeTask builds a new
		// task, since a cancelled java.util.TimerTask cannot be scheduled again.
		CurrentTimeUpdateTask task = this.currentTimeUpdateTask;
		if (task == null) {
			return;
		}
		currentTimeUpdateTask = null;
		task.cancel();
	}

	protected ColorButton getColorButtonLayoutVertical() {
		return colorButtonLayoutVertical;
	}
	
	protected ColorButton getColorButtonLayoutHorizontal() {
		return colorButtonLayoutHorizontal;
	}
	
	public WaxLabDvsPanel getDvsPanel() {
		return dvsPanel;
	}

	/**
	 * Link this header to the dvs panel, then the buttons can control the layout from dvs panel.
	 * @param dvsPanel dvs panel to be linked to.
	 */
	public void setDvsPanel(WaxLabDvsPanel dvsPanel) {
		this.dvsPanel = dvsPanel;
		refreshLayoutButtons();
	}
	
	/**
	 * Refresh the layout buttons to the layout settings from the linked dvs panel.
	 */
	public void refreshLayoutButtons() {
		if (dvsPanel == null) {
			return;
		}
		// One button is selected when the layout equals one of the two constants; any other value
		// clears both.
		int deckLayout = dvsPanel.getDeckLayout();
		// deck layout 1 is vertical, 0 is horizontal
		colorButtonLayoutVertical.setSelected(deckLayout == WaxLabDvsLayout.DECK_LAYOUT_VERTICAL); 
		colorButtonLayoutHorizontal.setSelected(deckLayout == WaxLabDvsLayout.DECK_LAYOUT_HORIZONTAL);
	}
	
	/**
	 * Set the dvs layout vertical. Only works when dvs panel is set.
	 */
	protected void setLayoutVertical() {
		dvsPanel.setDeckLayout(WaxLabDvsLayout.DECK_LAYOUT_VERTICAL);
	}
	
	/**
	 * Set the dvs layout horizontal. Only works when dvs panel is set.
	 */
	protected void setLayoutHorizontal() {
		dvsPanel.setDeckLayout(WaxLabDvsLayout.DECK_LAYOUT_HORIZONTAL);
	}
	
	/**
	 * Toggle the dvs fullscreen. Only works when dvs panel is set.
	 */
	protected void toggleFullscreen() {
		dvsPanel.toggleFullscreen();
	}

	/**
	 * Invoke later and reset the default focus.
	 */
	public void resetDefaultFocus() {
		// Deferred with invokeLater so the focus request runs after the event now being handled,
		// such as the showing change, has finished.
		SwingUtilities.invokeLater(
			new Runnable() {
				@Override
				public void run() {
					lblTitle.requestFocus();
				}
			}
		);
		
	}
}
