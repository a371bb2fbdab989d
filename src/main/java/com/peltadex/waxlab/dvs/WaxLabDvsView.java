/*
 * Workbench view that hosts a WaxLabDvsPanel and tells the panel when it is shown or closed and
 * when its window enters or leaves fullscreen. Gaining a parent opens the panel; losing it or
 * being disposed closes it, and the panel's closed flag turns repeated calls into no-ops. Going
 * fullscreen first detaches the view from a desktop parent, then switches the window on a later
 * event-thread turn.
 */
package com.peltadex.waxlab.dvs;

import com.dravivik.util.swing.FullscreenSupport;
import com.dravivik.util.workbench.DesktopView;
import com.dravivik.util.workbench.FullscreenView;
import com.dravivik.util.workbench.View;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class WaxLabDvsView extends View implements FullscreenView {
    private final WaxLabDvsPanel dvsPanel;
    private FullscreenSupport fullscreenSupport;

    /**
     * Lets the panel header follow fullscreen changes made through the support object, whatever
     * started them.
     */
    protected class FullscreenSupportImpl extends FullscreenSupport {
        protected void handleFullscreenChanged(boolean fullscreen) {
            super.handleFullscreenChanged(fullscreen);
            WaxLabDvsView.this.fullscreenStateChanged(fullscreen);
        }
    }

    public WaxLabDvsView(WaxLabDvsPanel dvsPanel) {
        this.dvsPanel = dvsPanel;
        fullscreenSupport = new FullscreenSupportImpl();
    }

    public WaxLabDvsPanel getDvsPanel() {
        return dvsPanel;
    }

    protected Component createComponent() {
        return dvsPanel;
    }

    protected void installChildComponent(View child, Component childComponent) {
    }

    protected void uninstallChildComponent(View child, Component childComponent) {
    }

    /**
     * A null new parent means the view was taken off screen, so the panel closes and drops its
     * decks; any other parent reopens it.
     */
    protected void parentChanged(View oldParent, View newParent) {
        super.parentChanged(oldParent, newParent);
        if (oldParent == newParent) return;

        if (newParent == null) {
            dvsPanel.viewClosed(this);
        } else {
            dvsPanel.viewOpened(this);
        }
    }

    protected synchronized void dispose() {
        super.dispose();
        dvsPanel.viewClosed(this);
    }

    public boolean isFullscreen() {
        FullscreenSupport fs = fullscreenSupport;
        return fs == null ? false : fs.isWindowFullscreen();
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            View parentView = getParent();
            // Fullscreen applies to the view's own window, so a view still docked in a desktop is
            // detached into one first.
            if (parentView != null && parentView instanceof DesktopView) {
                DesktopView deskView = (DesktopView) parentView;
                if (!deskView.isViewDetached(this)) {
                    deskView.detachView(this);
                }
            }

            // The switch is queued on the event thread so that it runs after the current event,
            // and with it the detach, has finished.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    FullscreenSupport fs = fullscreenSupport;
                    if (fs != null) {
                        fs.setWindowFullscreen(true);
                    }
                }
            });
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    FullscreenSupport fs = fullscreenSupport;
                    if (fs != null) {
                        fs.setWindowFullscreen(false);
                    }
                }
            });
        }
    }

    public FullscreenSupport getFullscreenSupport() {
        return fullscreenSupport;
    }

    protected void fullscreenStateChanged(boolean fullscreen) {
        dvsPanel.handleFullscreenChanged(fullscreen);
    }
}
