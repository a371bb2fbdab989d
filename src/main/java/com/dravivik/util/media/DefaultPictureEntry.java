/*
 * Holds the image properties of one picture, converts them to and from a versioned binary form,
 * and folds in another entry's known values. writeEntry always writes the newest layout, while
 * readEntry accepts version 0 or 1 and reads fields in the same order. DefaultMediaEntry writes
 * this entry after its picture tag, 47, and reads it back through readDefaultPictureEntry on a
 * fresh instance. mergeEntry treats negative ints as unknown, so only known values replace current
 * ones.
 */
package com.dravivik.util.media;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.StreamCorruptedException;

/**
 * Image properties of a picture file, where -1 in any int field means unknown.
 */
public class DefaultPictureEntry implements MutablePictureEntry, Cloneable {

    /**
     * When adding a field, raise VERSION, append the write at the end and guard its read with a
     * version check, so older streams still parse.
     */
    private static final int VERSION_0 = 0x0000;
    private static final int VERSION_1 = 0x0001;
    private static final int VERSION = VERSION_1;

    /**
     * These -1 defaults are what a version 0 read leaves behind for the later fields, and
     * mergeEntry never copies a negative value from another entry.
     */
    private int width = -1;
    private int height = -1;
    private int imageType = -1;
    /**
     * Unlike the int fields, hasAlpha has no unknown state, so false is both the default and a
     * real value.
     */
    private boolean hasAlpha;
    private int transparency = -1;
    private int pixelSize = -1;
    private int colorSpace = -1;

    /**
     * DefaultMediaEntry creates instances through this constructor before calling readEntry on
     * them.
     */
    public DefaultPictureEntry() {
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getImageType() {
        return imageType;
    }

    @Override
    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    @Override
    public boolean isHasAlpha() {
        return hasAlpha;
    }

    @Override
    public void setHasAlpha(boolean hasAlpha) {
        this.hasAlpha = hasAlpha;
    }

    @Override
    public int getTransparency() {
        return transparency;
    }

    @Override
    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    @Override
    public int getPixelSize() {
        return pixelSize;
    }

    @Override
    public void setPixelSize(int pixelSize) {
        this.pixelSize = pixelSize;
    }

    @Override
    public int getColorSpace() {
        return colorSpace;
    }

    @Override
    public void setColorSpace(int colorSpace) {
        this.colorSpace = colorSpace;
    }

    @Override
    public void writeEntry(DataOutput out) throws IOException {
        // Must match readEntry's order. Version 1 added every field after height.
        out.writeByte(VERSION);
        // Every int takes a fixed four bytes, so a version 1 entry is 1 + 6 × 4 + 1 = 26 bytes,
        // and a version 0 entry is 9 bytes.
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(imageType);
        out.writeBoolean(hasAlpha);
        out.writeInt(transparency);
        out.writeInt(pixelSize);
        out.writeInt(colorSpace);
    }

    @Override
    public void readEntry(DataInput in, MediaContext context) throws IOException {
        // A signed read, so negative version bytes are rejected along with ones newer than
        // VERSION.
        int version = in.readByte();
        if (version > VERSION || version < VERSION_0) {
            throw new StreamCorruptedException("Unsupported version: " + version +
                " > " + VERSION);
        }
        width = in.readInt();
        height = in.readInt();
        // Version 0 streams end after height. The remaining fields keep their current values,
        // which is -1 or false on a fresh instance.
        if (version < VERSION_1) {
            return;
        }
        imageType = in.readInt();
        hasAlpha = in.readBoolean();
        transparency = in.readInt();
        pixelSize = in.readInt();
        colorSpace = in.readInt();
    }

    @Override
    public PictureEntry cloneEntry() throws CloneNotSupportedException {
        // A shallow copy is complete here because every field is a primitive.
        return (DefaultPictureEntry) clone();
    }

    @Override
    public boolean mergeEntry(PictureEntry entry) {
        // A null entry changes nothing and reports no merge.
        if (entry == null) {
            return false;
        }
        boolean merged = false;
        int iValue = entry.getWidth();
        // An unknown incoming value never erases a known one. For example, with a current width of
        // 640, an incoming -1 keeps 640, while an incoming 800 replaces it and sets merged.
        if (iValue >= 0 && iValue != width) {
            width = iValue;
            merged = true;
        }
        iValue = entry.getHeight();
        if (iValue >= 0 && iValue != height) {
            height = iValue;
            merged = true;
        }
        iValue = entry.getImageType();
        if (iValue >= 0 && iValue != imageType) {
            imageType = iValue;
            merged = true;
        }
        // The incoming flag always wins here, so an incoming false clears a true value.
        if (entry.isHasAlpha() != hasAlpha) {
            hasAlpha = entry.isHasAlpha();
            merged = true;
        }
        iValue = entry.getTransparency();
        if (iValue >= 0 && iValue != transparency) {
            transparency = iValue;
            merged = true;
        }
        iValue = entry.getPixelSize();
        if (iValue >= 0 && iValue != pixelSize) {
            pixelSize = iValue;
            merged = true;
        }
        iValue = entry.getColorSpace();
        if (iValue >= 0 && iValue != colorSpace) {
            colorSpace = iValue;
            merged = true;
        }
        // This is true only when at least one field actually changed, and it stays false when
        // every incoming value equals the current one.
        return merged;
    }

}
