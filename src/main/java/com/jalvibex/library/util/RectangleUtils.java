/*
 * Merges lists of axis-aligned Android Rects, and answers simple shape and visibility questions
 * about a single Rect. mergeRects first runs mergeVertically, which groups rects sharing the same
 * left and right edges and joins runs that overlap along the y axis. Only if more than one rect
 * remains does it run mergeHorizontally on that output, which groups by top and bottom and joins
 * along x. Both passes bucket rects in a SparseArray by getKey and order each bucket with one of
 * the two comparators.
 */
package com.jalvibex.library.util;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RectangleUtils {

    /**
     * Orders rects by ascending top edge, so that rects overlapping vertically sit next to each
     * other within a bucket in mergeVertically.
     */
    private static final Comparator<Rect> sRectComparatorByTop = new Comparator<Rect>() {
        @Override
        public int compare(Rect lhs, Rect rhs) {
            return NumberUtils.compare(lhs.top, rhs.top);
        }
    };

    /**
     * Orders rects by ascending left edge, playing the same role for mergeHorizontally.
     */
    private static final Comparator<Rect> sRectComparatorByLeft = new Comparator<Rect>() {
        @Override
        public int compare(Rect lhs, Rect rhs) {
            return NumberUtils.compare(lhs.left, rhs.left);
        }
    };

    private RectangleUtils() {
    }

    /**
     * Builds one multi-line string, the prefix line followed by each rect on its own line, and
     * logs it through a single LogWrapper.info call.
     */
    public static void printRects(List<Rect> rects, String tag, String prefix) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(" rects:").append(StringUtils.getLineSeparator());
        for (Rect r : rects) {
            sb.append(r).append(StringUtils.getLineSeparator());
        }
        LogWrapper.info(tag, sb.toString());
    }

    /**
     * True when the rect has zero height or zero width; a point satisfies both, so it also counts
     * as a line.
     */
    public static boolean isLine(Rect rect) {
        return rect.top == rect.bottom || rect.left == rect.right;
    }

    /**
     * Comparisons are strict, so a rect whose right edge is exactly 0, or whose left edge equals
     * widthPixels, is reported as off screen; only overlap with the display area is tested, not
     * full containment.
     */
    public static boolean isOnScreen(DisplayMetrics metrics, Rect rect) {
        return rect.right > 0 &&
               rect.bottom > 0 &&
               rect.left < metrics.widthPixels &&
               rect.top < metrics.heightPixels;
    }

    public static boolean isPoint(Rect rect) {
        return rect.left == rect.right && rect.top == rect.bottom;
    }

    /**
     * With zero or one rect the input list itself is returned, not a copy. Otherwise the output
     * holds new Rects for merged runs and the original Rect instances for those left alone; the
     * input list is not reordered, because sorting happens on internal bucket lists.
     */
    public static List<Rect> mergeRects(List<Rect> inRects) {
        List<Rect> resultList = inRects;
        if (inRects.size() > 1) {
            // try to merge vertically
            List<Rect> tempResultList = mergeVertically(inRects);
            if (tempResultList.size() == 1) {
                resultList = tempResultList;
            } else {
                resultList = mergeHorizontally(tempResultList);
            }
        }
        return resultList;
    }

    /**
     * Each bucket is sorted by top and walked pairwise: index marks the first rect of the current
     * run, lastIndex grows while each rect intersects its predecessor, and maxBottom tracks the
     * furthest bottom in the run. Example with left 0, right 10 and y ranges [0,5], [3,8],
     * [20,25]: the first two overlap, so maxBottom becomes 8. [20,25] does not overlap [3,8], so
     * Rect(0,0,10,8) is emitted and the run restarts at index 2, which is finally emitted
     * unchanged.
     */
    private static List<Rect> mergeVertically(List<Rect> inRects) {
        SparseArray<List<Rect>> hashList = new SparseArray<List<Rect>>();
        List<Rect> outRects = new ArrayList<Rect>();
        for (Rect rect : inRects) {
            // calculate hash
            int key = getKey(rect.left, rect.right);
            List<Rect> list = hashList.get(key);
            // add new list if necessary
            if (list == null) {
                list = new ArrayList<Rect>();
                hashList.put(key, list);
            }
            // add rect to its group
            list.add(rect);
        }
        // process rects grouped by width and left coordinate
        for (int i = 0; i < hashList.size(); i++) {
            List<Rect> list = hashList.valueAt(i);
            // add rect if there is the only one in group
            if (list.size() == 1) {
                outRects.add(list.get(0));
                continue;
            }
            // sort by top coordinate
            Collections.sort(list, sRectComparatorByTop);
            // merge neighbouring rects
            int index = 0;
            int lastIndex = 0;
            int maxBottom = list.get(0).bottom;
            for (int j = 1; j < list.size(); j++) {
                Rect rect1 = list.get(j - 1);
                Rect rect2 = list.get(j);
                // Only the immediately preceding rect is tested, so a run continues as long as
                // each rect intersects the one sorted just before it.
                if (NumberUtils.areIntersected(rect2.top, rect2.bottom, rect1.top, rect1.bottom)) {
                    // store value of the biggest bottom coordinate
                    maxBottom = Math.max(maxBottom, rect2.bottom);
                    // update index of rect last intersected with first one
                    lastIndex++;
                } else {
                    // A run ended at j-1. Emit one merged Rect spanning from the run's first top
                    // to maxBottom, or the lone previous rect unchanged if the run had a single
                    // member.
                    if (index != lastIndex) {
                        // create new rect with biggest bottom coordinate
                        outRects.add(new Rect(rect2.left, list.get(index).top, rect2.right, maxBottom));
                    } else {
                        // add prev rect without any changes
                        outRects.add(rect1);
                    }
                    // reset indexes and max bottom value
                    index = lastIndex = j;
                    maxBottom = rect2.bottom;
                }
            }
            // add result rect if first rect was merged with any others
            if (index != lastIndex) {
                outRects.add(new Rect(list.get(0).left, list.get(index).top, list.get(0).right, maxBottom));
            } else {
                // add last rect without any changes
                outRects.add(list.get(list.size() - 1));
            }
        }
        return outRects;
    }

    /**
     * Mirror of mergeVertically with the axes swapped: buckets share top and bottom, are sorted by
     * left, and runs are joined from the first left to the largest right.
     */
    private static List<Rect> mergeHorizontally(List<Rect> inRects) {
        SparseArray<List<Rect>> hashList = new SparseArray<List<Rect>>();
        List<Rect> outRects = new ArrayList<Rect>();
        for (Rect rc : inRects) {
            int key = getKey(rc.top, rc.bottom);
            List<Rect> list = hashList.get(key);
            if (list == null) {
                list = new ArrayList<Rect>();
                hashList.put(key, list);
            }
            list.add(rc);
        }
        for (int j = 0; j < hashList.size(); j++) {
            List<Rect> list = hashList.valueAt(j);
            if (list.size() == 1) {
                outRects.add(list.get(0));
                continue;
            }
            Collections.sort(list, sRectComparatorByLeft);
            int index = 0;
            int lastIndex = 0;
            int maxRight = list.get(0).right;
            for (int i = 1; i < list.size(); i++) {
                Rect rc1 = list.get(i - 1);
                Rect rc2 = list.get(i);
                if (NumberUtils.areIntersected(rc2.left, rc2.right, rc1.left, rc1.right)) {
                    maxRight = Math.max(maxRight, rc2.right);
                    lastIndex++;
                } else {
                    if (index != lastIndex) {
                        outRects.add(new Rect(list.get(index).left, rc2.top, maxRight, rc2.bottom));
                    } else {
                        outRects.add(rc1);
                    }
                    index = lastIndex = i;
                    maxRight = rc2.right;
                }
            }
            if (index != lastIndex) {
                outRects.add(new Rect(list.get(index).left, list.get(0).top, maxRight, list.get(0).bottom));
            } else {
                outRects.add(list.get(list.size() - 1));
            }

        }
        return outRects;
    }

    /**
     * Packs two coordinates into one SparseArray key; for example, left 10 and right 50 give 50 *
     * 100000 + 10 = 5000010.
     */
    private static int getKey(int key1, int key2) {
        return key2 * 100000 + key1;
    }

}
