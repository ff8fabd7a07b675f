/* Stand-in for pdfium-android's SizeF (see ../PdfiumCore.java). */
package com.shockwave.pdfium.util;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SizeF && ((SizeF) obj).width == width && ((SizeF) obj).height == height;
    }

    @Override
    public String toString() { return width + "x" + height; }

    @Override
    public int hashCode() { return Float.floatToIntBits(width) ^ Float.floatToIntBits(height); }

    public Size toSize() { return new Size((int) width, (int) height); }
}
