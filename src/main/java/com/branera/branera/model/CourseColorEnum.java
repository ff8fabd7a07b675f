/*
 * Maps each course topic to a display name and a packed color int, and resolves a topic string
 * back to its constant, falling back to LINUX when nothing matches.
 */
package com.branera.branera.model;

import android.graphics.Color;
import androidx.annotation.ColorInt;

public enum CourseColorEnum {
    LINUX("Linux", Color.parseColor("#2E2E2E")),
    OPENSTACK("OpenStack", Color.parseColor("#D2BC93")),
    AWS("AWS", Color.parseColor("#53AF99")),
    DEVOPS("DevOps", Color.parseColor("#DF6559")),
    AZURE("Azure", Color.parseColor("#3495C6")),
    BIGDATA("Big Data", Color.parseColor("#A7365C")),
    NUGGETS("Nuggets", Color.parseColor("#6E6E6E"));

    public final String courseName;

    @ColorInt
    public final int color;

    CourseColorEnum(String courseName, @ColorInt int color) {
        this.courseName = courseName;
        this.color = color;
    }

    /**
     * Scans values() in declaration order and ignores case, so "big data" returns BIGDATA while
     * "BigData" matches nothing and falls through to LINUX.
     */
    public static CourseColorEnum getFromTopic(String topic) {
        for (CourseColorEnum cce : CourseColorEnum.values()) {
            if (cce.courseName.equalsIgnoreCase(topic)) return cce;
        }
        // A null topic makes equalsIgnoreCase return false, so null also ends here.
        return CourseColorEnum.LINUX;
    }
}
