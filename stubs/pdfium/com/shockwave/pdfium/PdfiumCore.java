/*
 * Stand-in for pdfium-android's PdfiumCore (com.shockwave.pdfium), which the PDF view
 * (com.github.barteksc.pdfviewer) renders through. The real one calls pdfium's native libraries,
 * built for Android, which can't load on this host. This one reads the document's page tree from
 * its bytes in plain Java (page count, MediaBox sizes, Info title/author) and renders every page
 * as a blank white page: the screen runs and knows its pages, but shows no page content.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Type\\s*/Pages[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");
    private static final Pattern ENCRYPT = Pattern.compile("/Encrypt\\s");

    private final int mCurrentDpi;

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getNumFd(ParcelFileDescriptor fdObj) {
        return fdObj.getFd();
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            PdfDocument document = newDocument(in.readAllBytes(), password);
            document.parcelFileDescriptor = fd;
            return document;
        }
    }

    public PdfDocument newDocument(byte[] data) throws IOException {
        return newDocument(data, null);
    }

    /** Reads the page tree: one page per "/Type /Page" object (or the root's /Count), each with its MediaBox. */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("file not in PDF format or corrupted");
        // Any non-null password is accepted, including a wrong one, whereas pdfium checks it
        // against the document and rejects it.
        if (ENCRYPT.matcher(text).find() && password == null) throw new PdfPasswordException("password required or incorrect password");
        PdfDocument document = new PdfDocument();
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            int end = text.indexOf("endobj", page.start());
            int start = text.lastIndexOf("obj", page.start());
            Matcher box = MEDIA_BOX.matcher(text.substring(Math.max(0, start), end < 0 ? text.length() : end));
            document.pageSizes.add(box.find() ? box(box) : defaultBox(text));
        }
        if (document.pageSizes.isEmpty()) {
            // Pages kept in compressed object streams: the page tree's root count, if readable.
            Matcher count = COUNT.matcher(text);
            int pages = count.find() ? Integer.parseInt(count.group(1) != null ? count.group(1) : count.group(2)) : 0;
            for (int i = 0; i < pages; i++) document.pageSizes.add(defaultBox(text));
        }
        if (document.pageSizes.isEmpty()) throw new IOException("no pages in the document");
        document.meta.title = info(text, "Title");
        document.meta.author = info(text, "Author");
        document.meta.subject = info(text, "Subject");
        document.meta.keywords = info(text, "Keywords");
        document.meta.creator = info(text, "Creator");
        document.meta.producer = info(text, "Producer");
        document.meta.creationDate = info(text, "CreationDate");
        document.meta.modDate = info(text, "ModDate");
        return document;
    }

    private static float[] box(Matcher m) {
        return new float[]{Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)), Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2))};
    }

    /** A MediaBox inherited from the page tree, else US Letter. */
    private static float[] defaultBox(String text) {
        Matcher box = MEDIA_BOX.matcher(text);
        return box.find() ? box(box) : new float[]{612, 792};
    }

    private static String info(String text, String key) {
        Matcher m = Pattern.compile("/" + key + "\\s*\\(([^)]*)\\)").matcher(text);
        return m.find() ? m.group(1) : "";
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        // This is not a native pointer but index plus one, so page 0 gets 1 and no opened page
        // gets 0; pdfium returns the handle of a page it has actually loaded.
        long ptr = pageIndex + 1L;
        doc.mNativePagesPtr.put(pageIndex, ptr);
        return ptr;
    }

    public long[] openPage(PdfDocument doc, int fromIndex, int toIndex) {
        long[] ptrs = new long[toIndex - fromIndex + 1];
        for (int i = fromIndex; i <= toIndex; i++) ptrs[i - fromIndex] = openPage(doc, i);
        return ptrs;
    }

    private float[] points(PdfDocument doc, int index) {
        return index >= 0 && index < doc.pageSizes.size() ? doc.pageSizes.get(index) : new float[]{0, 0};
    }

    /**
     * This gives a size for any page in range, whether opened or not, whereas pdfium's PdfiumCore
     * returns 0 for a page not yet opened with openPage. Points are converted to pixels at the
     * screen density: a 612-point page at 320 dpi becomes 612 * 320 / 72 = 2720.
     */
    public int getPageWidth(PdfDocument doc, int index) { return (int) (points(doc, index)[0] * mCurrentDpi / 72); }

    public int getPageHeight(PdfDocument doc, int index) { return (int) (points(doc, index)[1] * mCurrentDpi / 72); }

    public int getPageWidthPoint(PdfDocument doc, int index) { return (int) points(doc, index)[0]; }

    public int getPageHeightPoint(PdfDocument doc, int index) { return (int) points(doc, index)[1]; }

    public Size getPageSize(PdfDocument doc, int index) {
        return new Size(getPageWidth(doc, index), getPageHeight(doc, index));
    }

    public void renderPage(PdfDocument doc, Surface surface, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        renderPage(doc, surface, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /** Nothing to draw into a surface here. */
    public void renderPage(PdfDocument doc, Surface surface, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY, boolean renderAnnot) {
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /** A blank white page: page content needs pdfium. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument doc) {
        doc.mNativePagesPtr.clear();
        if (doc.parcelFileDescriptor != null) {
            try { doc.parcelFileDescriptor.close(); } catch (IOException ignored) { }
            doc.parcelFileDescriptor = null;
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return doc.meta;
    }

    /** Bookmarks and links need pdfium's parser: none here. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    /** Page coordinates (points, origin bottom left) to the device rectangle the page is drawn in. */
    public Point mapPageCoordsToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY, int rotate, double pageX, double pageY) {
        float[] p = points(doc, pageIndex);
        // The rotate argument is ignored and the mapping is always unrotated, whereas pdfium turns
        // the result by the rotation. For example, on a 612-point-wide page drawn 1224 pixels
        // wide, pageX 306 maps to startX + 612.
        int x = startX + (int) (p[0] == 0 ? 0 : pageX * sizeX / p[0]);
        int y = startY + (int) (p[1] == 0 ? 0 : (p[1] - pageY) * sizeY / p[1]);
        return new Point(x, y);
    }

    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY, int rotate, RectF coords) {
        Point leftTop = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotate, coords.left, coords.top);
        Point rightBottom = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotate, coords.right, coords.bottom);
        return new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
    }
}
