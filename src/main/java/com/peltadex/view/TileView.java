/*
 * Renders a background paint and child views through a grid of fixed-size tiles, each cached in a
 * VolatileImage. paint maps the clip rectangle to tile indexes and, per tile, either copies its
 * cached image or first repaints the content into it. Cached tiles form a doubly linked list
 * ordered from most to least recently used; once the cap is reached the least recently used tile
 * is taken over for new coordinates. Callers must invalidate a region or all tiles after content
 * changes, since cached tiles are repainted only when marked invalid or when their image is lost.
 */
package com.peltadex.view;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.ImageCapabilities;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.VolatileImage;

/**
 * Draws a paint over the bounds of the components TileView provides double
 * buffer and caching.
 * 
 * TileView instance has to be notified when a sub view needs the TileView repaint.
 */
public class TileView extends AbstractView {

    private Paint background;
    private View[] views;
    /**
     * Tile size in pixels; used as divisors when mapping coordinates to tiles, so both must be
     * positive.
     */
    private int tileWidth;
    private int tileHeight;
    /**
     * Maximum number of tiles that can be cached.
     */
    private int maxTileCacheCount;
    /**
     * Number of tiles currently linked in the list; kept at or below maxTileCacheCount.
     */
    private int tileCacheCount;
    /**
     * Top of the LRU list.
     */
    private Tile firstTile;
    /**
     * Bottom of the LRU list.
     */
    private Tile lastTile;
    /**
     * Statistics counters, only read through the getters.
     */
    private int createTileCounter;
    private int reuseTileCounter;
    private int repaintTileCounter;
    private int recycleTileCounter;
    private int contentLostCounter;
    private int restoreImageCounter;
    private int incompatibleImageCounter;

    /**
     * A node in the LRU list; tileX and tileY are grid indexes, not pixels, and valid false means
     * the image must be repainted. valid is volatile because paintTile sets it outside the lock.
     */
    protected static class Tile {

        Tile prev;
        Tile next;
        int tileX;
        int tileY;
        VolatileImage image;
        volatile boolean valid;
    }

    public TileView(int tileWidth, int tileHeight, int maxTileCacheCount,
            Paint background) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.maxTileCacheCount = maxTileCacheCount;
        this.background = background;

        firstTile = null;
        lastTile = null;
        tileCacheCount = 0;

        views = new View[0];
    }

    public int getViewCount() {
        return views.length;
    }

    public View getViewAt(int index) {
        return views[index];
    }

    public void addView(View v) {
        if (v == null) {
            return;
        }

        // Views are replaced by a new array instead of changed in place, so a paint already
        // looping over the old array is unaffected.
        View[] arr = new View[views.length + 1];

        System.arraycopy(views, 0, arr, 0, views.length);

        arr[views.length] = v;

        views = arr;
    }

    public void insertViewAt(View v, int index) {
        if (v == null) {
            return;
        }

        View[] arr = new View[views.length + 1];

        // Example: [A, B] with index 1 becomes [A, v, B]; an index outside 0 to length makes
        // arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(views, 0, arr, 0, index);
        System.arraycopy(views, index, arr, index + 1, views.length - index);

        arr[index] = v;

        views = arr;
    }

    public void removeView(View v) {
        for (int i = 0; i < views.length; ++i) {
            if (views[i] == v) {
                removeViewAt(i);
                return;
            }
        }
    }

    public void removeViewAt(int index) {
        if (index < 0 || index >= views.length) {
            throw new IndexOutOfBoundsException("index=" + index);
        }

        View[] arr = new View[views.length - 1];

        System.arraycopy(views, 0, arr, 0, index);
        System.arraycopy(views, index + 1, arr, index, views.length - index - 1);

        views = arr;
    }

    public void replaceAllViews(View[] newViews) {
        views = newViews;
    }

    public void paint(Graphics2D g) {
        // Example: clip x 100, width 100 and tileWidth 64 give columns tileX(100) = 1 to
        // tileX(199) = 3.
        Rectangle clip = g.getClipBounds();

        int cx = clip.x;
        int cy = clip.y;

        int tileX = tileX(cx);
        int tileX2 = tileX(cx + clip.width - 1);
        int tileY = tileY(cy);
        int tileY2 = tileY(cy + clip.height - 1);

        for (int y = tileY; y <= tileY2; ++y) {
            for (int x = tileX; x <= tileX2; ++x) {
                paintTile(x, y, g);
            }
        }
    }

    protected void paintTile(int tileX, int tileY, Graphics2D g) {
        // Pixel origin of the tile, e.g. column 2 with tileWidth 64 starts at x 128.
        int x = tileX * tileWidth;
        int y = tileY * tileHeight;

        GraphicsConfiguration config = g.getDeviceConfiguration();

        Tile tile = null;
        VolatileImage vi = null;
        // Should repaint content to image
        boolean repaint = false;

        // The lock covers only the list lookup and relinking; rendering into the image happens
        // after it is released.
        synchronized (this) {
            for (Tile t = firstTile; t != null; t = t.next) {
                if (t.tileX == tileX && t.tileY == tileY) {
                    tile = t;
                    vi = t.image;
                    if (t.valid) {
                        ++reuseTileCounter;
                    } else {
                        repaint = true;
                        ++repaintTileCounter;
                    }
                    // A hit is unlinked and moved to the front; if it was last, its predecessor
                    // becomes lastTile.
                    if (t != firstTile) {
                        t.prev.next = t.next;
                        if (t.next == null) {
                            lastTile = t.prev;
                        } else {
                            t.next.prev = t.prev;
                        }
                        t.prev = null;
                        t.next = firstTile;
                        firstTile.prev = t;
                        firstTile = t;
                    }
                    break;
                }
            }

            // No cached tile: create a new one while under the cap, otherwise recycle the least
            // recently used tail.
            if (vi == null) {
                if (tileCacheCount < maxTileCacheCount) {
                    tile = new Tile();
                    tile.tileX = tileX;
                    tile.tileY = tileY;

                    vi = createVolatileImage(config, tileWidth + 1,
                            tileHeight + 1);
                    tile.image = vi;

                    tile.next = firstTile;
                    if (firstTile == null) {
                        lastTile = tile;
                    } else {
                        firstTile.prev = tile;
                    }
                    firstTile = tile;

                    ++tileCacheCount;

                    ++createTileCounter;
                } else {
                    tile = lastTile;
                    // When the tail is also the head, the list has one tile and needs no
                    // relinking.
                    if (tile != firstTile) {
                        lastTile = lastTile.prev;
                        lastTile.next = null;
                        tile.prev = null;
                        tile.next = firstTile;
                        firstTile.prev = tile;
                        firstTile = tile;
                    }

                    tile.tileX = tileX;
                    tile.tileY = tileY;

                    vi = tile.image;

                    ++recycleTileCounter;
                }
                // A new or recycled image holds nothing valid for these coordinates.
                repaint = true;
            }
        }

        do {
            // A restored image lost its contents and must be repainted; an incompatible one is
            // replaced with a fresh image for this configuration.
            switch (vi.validate(config)) {
                case VolatileImage.IMAGE_RESTORED:
                    repaint = true;
                    ++restoreImageCounter;
                    break;
                case VolatileImage.IMAGE_INCOMPATIBLE:
                    vi.flush();
                    vi = createVolatileImage(config, tileWidth + 1,
                            tileHeight + 1);
                    tile.image = vi;
                    repaint = true;
                    ++incompatibleImageCounter;
                    break;
            }

            if (repaint) {
                // valid is set before painting, so an invalidate arriving while content is painted
                // leaves it false and the tile is repainted next time.
                tile.valid = true;

                Graphics2D vg = vi.createGraphics();
                // The image has a one-pixel margin on the top and left: world point (x - 1, y - 1)
                // maps to image (0, 0), and the clip keeps painting inside the image.
                vg.translate(1 - x, 1 - y);
                vg.clipRect(x - 1, y - 1, tileWidth + 1, tileHeight + 1);
                paintContent(vg, x, y, tileWidth + 1, tileHeight + 1);
                vg.dispose();
            }

            // Copies image pixels 1 to tileWidth, skipping the margin, onto the tile's screen area
            // at one-to-one scale.
            g.drawImage(vi, x, y, x + tileWidth, y + tileHeight, 1, 1,
                    tileWidth + 1, tileHeight + 1, null);

            // If the image lost its contents during the copy, the loop validates and draws again.
            if (!vi.contentsLost()) {
                break;
            }

            ++contentLostCounter;
        } while (true);
    }

    /**
     * Asks for an accelerated opaque image and falls back to the default compatible image if that
     * throws.
     */
    protected VolatileImage createVolatileImage(GraphicsConfiguration config,
            int width, int height) {
        VolatileImage offImage;

        try {
            boolean accelerated = true;
            ImageCapabilities caps = new ImageCapabilities(accelerated);

            offImage = config.createCompatibleVolatileImage(width, height, caps,
                    Transparency.OPAQUE);
        } catch (Throwable e) {
            offImage = config.createCompatibleVolatileImage(width, height);
        }

        return offImage;
    }

    protected void paintContent(Graphics2D g, int x, int y, int w, int h) {
        // The fill reaches one pixel past the given area on each side; views then paint in world
        // coordinates, since the Graphics is already translated.
        g.setPaint(background);
        g.fillRect(x - 1, y - 1, w + 2, h + 2);

        for (View v : views) {
            v.paint(g);
        }
    }

    /**
     * Floor division for negatives: with tileWidth 64, x -1 and -64 give -1 and -65 gives -2,
     * where plain division would round toward zero.
     */
    private int tileX(int x) {
        if (x >= 0) {
            return x / tileWidth;
        } else {
            return ((x + 1) / tileWidth) - 1;
        }
    }

    private int tileY(int y) {
        if (y >= 0) {
            return y / tileHeight;
        } else {
            return ((y + 1) / tileHeight) - 1;
        }
    }

    /**
     * Invalidates all tiles.
     */
    public synchronized void invalidate() {
        // Only marks tiles; images are kept and repainted on their next paint.
        for (Tile t = firstTile; t != null; t = t.next) {
            t.valid = false;
        }
    }

    /**
     * Invalidates tiles that intersect the given rect.
     */
    public synchronized void invalidate(Rectangle rect) {
        final int cx = rect.x;
        final int cy = rect.y;

        int tileX = tileX(cx);
        int tileX2 = tileX(cx + rect.width - 1);
        int tileY = tileY(cy);
        int tileY2 = tileY(cy + rect.height - 1);

        // Marks cached tiles whose indexes fall within the rectangle's inclusive column and row
        // range.
        for (Tile t = firstTile; t != null; t = t.next) {
            if (t.tileX >= tileX && t.tileX <= tileX2 && t.tileY >= tileY
                    && t.tileY <= tileY2) {
                t.valid = false;
            }
        }
    }

    /**
     * Invalidates tiles that intersect the given rect.
     * 
     * @see #invalidate(Rectangle)
     */
    public synchronized void invalidate(int cx, int cy, int cw, int ch) {
        int tileX = tileX(cx);
        int tileX2 = tileX(cx + cw - 1);
        int tileY = tileY(cy);
        int tileY2 = tileY(cy + ch - 1);

        for (Tile t = firstTile; t != null; t = t.next) {
            if (t.tileX >= tileX && t.tileX <= tileX2 && t.tileY >= tileY
                    && t.tileY <= tileY2) {
                t.valid = false;
            }
        }
    }

    public synchronized void flush() {
        // The list is emptied before the images are flushed, so the next paint creates tiles
        // afresh; child views are flushed as well.
        Tile t = firstTile;

        firstTile = null;
        lastTile = null;
        tileCacheCount = 0;

        while (t != null) {
            VolatileImage vi = t.image;
            if (vi != null) {
                vi.flush();
            }
            t.image = null;

            t = t.next;
        }

        for (View v : views) {
            v.flush();
        }
    }

    public int getMaxTileCacheCount() {
        return maxTileCacheCount;
    }

    /**
     * Sets max tile cache count. If the new max cache count is lower than the
     * old one, least recently used tiles are deleted from the cache.
     * 
     * @param maxTileCacheCount
     *            must be greater than zero
     */
    public synchronized void setMaxTileCacheCount(int maxTileCacheCount) {
        // Values below 1 are ignored, leaving the cap unchanged.
        if (maxTileCacheCount < 1) {
            return;
        }

        this.maxTileCacheCount = maxTileCacheCount;

        // Evicts from the tail; e.g. 10 cached tiles and a new cap of 7 flush and drop the 3 least
        // recently used.
        if (maxTileCacheCount < tileCacheCount) {
            final int num = tileCacheCount - maxTileCacheCount;
            for (int i = 0; i < num; ++i) {
                Tile tile = lastTile;
                // A tail with no predecessor was the only tile, so the list becomes empty.
                if (tile.prev == null) {
                    firstTile = null;
                } else {
                    tile.prev.next = null;
                }
                lastTile = tile.prev;
                --tileCacheCount;
                VolatileImage vi = tile.image;
                if (vi != null) {
                    vi.flush();
                }
                tile.image = null;
            }
        }
    }

    public Paint getBackground() {
        return background;
    }

    public void setBackground(Paint background) {
        this.background = background;
    }

    public int getCreateTileCounter() {
        return createTileCounter;
    }

    public int getReuseTileCounter() {
        return reuseTileCounter;
    }

    public int getRepaintTileCounter() {
        return repaintTileCounter;
    }

    public int getRecycleTileCounter() {
        return recycleTileCounter;
    }

    public int getContentLostCounter() {
        return contentLostCounter;
    }

    public int getRestoreImageCounter() {
        return restoreImageCounter;
    }

    public int getIncompatibleImageCounter() {
        return incompatibleImageCounter;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

}
