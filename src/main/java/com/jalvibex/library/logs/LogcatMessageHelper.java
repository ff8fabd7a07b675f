/*
 * Character-level helpers LogcatFileObserver uses on logcat records: finding the header line,
 * pulling successive numbers out of it, reading the level letter and cutting out the timestamp.
 */
package com.jalvibex.library.logs;

import com.jalvibex.library.util.NumberUtils;

import java.util.List;

class LogcatMessageHelper {

    /**
     * Keeps the first character and everything from timestampEndPosition onward. For the sample
     * header, with the position just after 252, this yields "[  9816: 9816 D/ActivityThread ]".
     */
    static String removeTimestampFromMessage(final String metadataString, final int timestampEndPosition) {
        final char[] metadataStringChars = metadataString.toCharArray();

        final StringBuilder builder = new StringBuilder();
        builder.append(metadataStringChars[0]);

        for (int i = timestampEndPosition; i < metadataStringChars.length; i++) {
            builder.append(metadataStringChars[i]);
        }

        return builder.toString();
    }

    /**
     * Skips spaces from position and returns the character reached, or null when that is the last
     * character of the array.
     */
    static Character getLogLevelSymbol(final char[] chars, final int position) {
        int currentPosition = position;

        //skip spaces first
        while (
                currentPosition < chars.length &&
                        chars[currentPosition] == ' '
                ) {
            currentPosition++;
        }

        return
                currentPosition == chars.length - 1 ?
                        null
                        :
                        chars[currentPosition];
    }

    /**
     * Clears Value, skips to the next character in NumberUtils.HexadecimalDigits, then collects
     * the run of such characters and leaves Position just after it. If the skip stops at the last
     * index, it returns with Value null and Position unchanged, so the next call starts again from
     * the old position.
     */
    static void getNextNumber(final char[] chars, final int position, final ParseResult result) {
        result.Value = null;
        int currentPosition = position;

        while (
                currentPosition < chars.length &&
                        !NumberUtils.HexadecimalDigits.contains(chars[currentPosition])
                ) {
            currentPosition++;
        }

        //we don't have number until the end of the string
        if (currentPosition == chars.length - 1) {
            return;
        }

        String resultString = "";

        while (
                currentPosition < chars.length &&
                        NumberUtils.HexadecimalDigits.contains(chars[currentPosition])
                ) {

            resultString = resultString + chars[currentPosition];
            currentPosition++;
        }

        // A run starting with 0x is read as hexadecimal, so 0x1f gives 31, while a bare 0x leaves
        // Value null. Other runs go through Integer.valueOf, which throws NumberFormatException
        // for letters or for values beyond int range.
        if (resultString.startsWith("0x")) {
            if (resultString.length() > "0x".length()) {
                result.Value = Integer.valueOf(resultString.substring("0x".length()), 16);
            }
        } else {
            result.Value = Integer.valueOf(resultString);
        }

        result.Position = currentPosition;
    }

    /**
     * Returns the index of the first line starting with [ and ending with ], or -1 when there is
     * none, including for an empty list.
     */
    static int getMetadataIndex(final List<String> strings) {
        // metadata string always starts with "[" and ends with "]"

        for (int i = 0; i < strings.size(); i++) {
            final String current = strings.get(i);

            if (
                current.startsWith("[") &&
                        current.endsWith("]")
                ) {

                return i;
            }
        }

        return -1;
    }

    private LogcatMessageHelper() { }

}
