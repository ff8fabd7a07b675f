/*
 * Watches the file logcat writes to and, on each change, turns the records added since watching
 * began into LogEvent objects for the events manager. onEvent reads the file backwards, collecting
 * lines until a blank line closes a record. It hands each record to parse, which reads the
 * header's timestamp, process, thread and level through LogcatMessageHelper. Reading stops at the
 * first record that is older than the start time or equal to the newest record of the previous
 * pass. Each pass creates a future at its start and completes it at its end, so callers can wait
 * for the pass to finish.
 */
package com.jalvibex.library.logs;

import android.os.FileObserver;
import android.text.TextUtils;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.jalvibex.library.serverapi.data.event.LogEvent;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.FileUtils;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.SettableFuture;
import com.jalvibex.library.util.StringUtils;
import com.jalvibex.library.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import org.apache.commons.io.input.ReversedLinesFileReader;

class LogcatFileObserver extends FileObserver {

    private static final String sLogTag = LogcatFileObserver.class.getSimpleName();

    private final String mPath;

    private final long           mStartTimestamp;
    private       boolean        mRemoveTimestampFromMessage;

    /**
     * Last event built by parseEvent, kept across passes; a record without a header borrows its
     * timestamp.
     */
    private LogEvent mPreviousEvent;
    /**
     * Newest event parsed in the previous pass; isActual treats a record equal to it as already
     * delivered.
     */
    private LogEvent mPreviousLastEvent;

    /**
     * Scratch result overwritten by every getNextNumber call, so each Value must be read before
     * the next call is made.
     */
    private final ParseResult mParseResult = new ParseResult();
    private final Object mHandleEventFutureSyncObject = new Object();
    private SettableFuture<Void> mHandleEventFuture;

    LogcatFileObserver(final String path, final int mask, final long startTimestamp) throws IOException {
        super(path, mask);

        mPath           = path;
        mStartTimestamp = startTimestamp;
    }

    void setRemoveTimestampFromMessage(final boolean removeTimestampFromMessage) {
        mRemoveTimestampFromMessage = removeTimestampFromMessage;
    }

    @Override
    public void onEvent(final int event, final String path) {
        // A fresh future per pass lets getHandleEventFuture hand out the pass now running rather
        // than one already finished.
        synchronized (mHandleEventFutureSyncObject) {
            mHandleEventFuture = new SettableFuture<>();
        }

        // file is read from the end, so the most recent lines come first
        final List<String> currentRecordStrings = new ArrayList<>();

        LogEvent newLastEvent = null;

        final List<LogEvent> newEvents = new ArrayList<>();

        // Logcat headers carry no year, so every record in the pass gets the current year.
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        ReversedLinesFileReader reversedLinesFileReader = null;

        try {
            final File file = new File(mPath);

            if (file.exists()) {
                reversedLinesFileReader = new ReversedLinesFileReader(
                        file,
                        4096,
                        Charset.forName("UTF-8")
                );
            } else {
                LogWrapper.warnChanged(sLogTag, "File doesn't exist: " + mPath, Scope.Generation);
                synchronized (mHandleEventFutureSyncObject) {
                    mHandleEventFuture.set(null);
                }
                return;
            }

            while (true) {

                final String currentLine = reversedLinesFileReader.readLine();

                if (currentLine == null) {
                    // start of file reached
                    break;
                }

                // Reading backwards, a blank line sits just above a record, so the lines gathered
                // so far form one record in file order.
                if (currentLine.isEmpty()) {
                    //End of some log record. See #parse
                    
                    if (currentRecordStrings.size() > 0) {

                        //accumulate some more strings if have no metadata in current record's strings
                        if (LogcatMessageHelper.getMetadataIndex(currentRecordStrings) == -1) {
                            currentRecordStrings.add(0, currentLine);
                            continue;
                        }

                        final LogEvent currentEvent = parse(currentRecordStrings, currentYear);

                        if (currentEvent != null) {

                            // The first record parsed is the newest in the file; it becomes the
                            // stopping point for the next pass.
                            if (newLastEvent == null) {
                                newLastEvent = currentEvent;
                            }

                            // Records arrive newest first, so once one is too old or already
                            // delivered, every older one is skipped as well.
                            if (isActual(currentEvent)) {
                                newEvents.add(currentEvent);
                            } else {
                                // no sense to parse more - we reach time when watching started
                                currentRecordStrings.clear();
                                break;
                            }
                        }

                        currentRecordStrings.clear();
                    }
                } else {
                    currentRecordStrings.add(0, currentLine);
                }
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError oom) {
        } finally {
            FileUtils.closeQuietly(reversedLinesFileReader);
        }

        // Lines at the very start of the file have no blank line above them, so they are parsed
        // here. This is the only path where a record without a header reaches parse.
        if (currentRecordStrings.size() > 0) {
            final LogEvent currentEvent = addEvent(currentRecordStrings, newEvents, currentYear);

            if (currentEvent != null &&
                    newLastEvent == null) {

                newLastEvent = currentEvent;
            }
        }

        // Set even when nothing was parsed, in which case the next pass has no earlier record to
        // stop at.
        mPreviousLastEvent = newLastEvent;

        // Restores oldest-first order before the events are handed over.
        Collections.reverse(newEvents);

        JalvibexEnvironment.getInstance().getEventsManager().addLogs(newEvents);

        synchronized (mHandleEventFutureSyncObject) {
            mHandleEventFuture.set(null);
        }
    }

    Future<?> getHandleEventFuture() {
        synchronized (mHandleEventFutureSyncObject) {
            return mHandleEventFuture;
        }
    }

    /**
     * Adds the parsed record only when isActual accepts it, and returns null for a record that is
     * unparsable or rejected.
     */
    private LogEvent addEvent(final List<String> recordStrings, final List<LogEvent> resultEvents, final int currentYear) {
        LogEvent currentEvent = parse(recordStrings, currentYear);

        if (currentEvent != null) {
            if (!isActual(currentEvent)) {
                currentEvent = null;
            } else {
                resultEvents.add(currentEvent);
            }
        }

        return currentEvent;
    }

    private LogEvent parse(final List<String> recordStrings, final int currentYear) {
        //example of logcat record
        //  [ 05-30 17:29:31.252  9816: 9816 D/ActivityThread ]
        //  Updating trust status for user 0 to false

        final int metadataIndex = LogcatMessageHelper.getMetadataIndex(recordStrings);

        // A headerless record takes mPreviousEvent's timestamp, which usually comes from the
        // record just below it in the file, since parsing runs backwards.
        if (metadataIndex == -1) {
            logWarningInDebugMode("Log record has invalid format: [" +
                    TextUtils.join(StringUtils.getLineSeparator(), recordStrings) + "]");

            //reuse the previous event's timestamp for the current event
            if (mPreviousEvent == null) {
                return null;
            }

            return parseEvent(mPreviousEvent.timestamp, recordStrings);
        }

        final String metadataString = recordStrings.get(metadataIndex);
        // The lower-cased copy is used for all scanning; the positions found in it are also
        // applied to the original string when the timestamp is cut out.
        final char[] metadataStringChars = metadataString.toLowerCase(Locale.ENGLISH).toCharArray();

        // [ 05-30 17:29:31.252  9816: 9816 D/ActivityThread ]
        LogcatMessageHelper.getNextNumber(metadataStringChars, 0, mParseResult);
        // For the sample header, the six reads give 5, 30, 17, 29, 31 and 252, each read starting
        // where the previous number ended.
        final Integer month = mParseResult.Value;

        LogcatMessageHelper.getNextNumber(metadataStringChars, mParseResult.Position, mParseResult);
        final Integer day = mParseResult.Value;

        LogcatMessageHelper.getNextNumber(metadataStringChars, mParseResult.Position, mParseResult);
        final Integer hour = mParseResult.Value;

        LogcatMessageHelper.getNextNumber(metadataStringChars, mParseResult.Position, mParseResult);
        final Integer minute = mParseResult.Value;

        LogcatMessageHelper.getNextNumber(metadataStringChars, mParseResult.Position, mParseResult);
        final Integer second = mParseResult.Value;

        LogcatMessageHelper.getNextNumber(metadataStringChars, mParseResult.Position, mParseResult);
        final Integer millisecond = mParseResult.Value;

        // A missing part rejects the whole record, which is dropped without updating
        // mPreviousEvent.
        if (month == null ||
            day == null ||
            hour == null ||
            minute == null ||
            second == null ||
            millisecond == null) {

            logWarningInDebugMode("Log record has invalid format: [" +
                    TextUtils.join(StringUtils.getLineSeparator(), recordStrings) + "]");

            return null;
        }

        // The month is passed as month - 1, so the sample's 05 goes in as 4.
        final long resultTimestamp = TimeUtils.getTimeMs(
                currentYear,
                month - 1,
                day,
                hour,
                minute,
                second,
                millisecond
        );

        final LogEvent result = new LogEvent(resultTimestamp);

        // The edit is written back into recordStrings, so the joined message carries a header
        // without the date and time.
        if (mRemoveTimestampFromMessage) {
            final String updatedMetadataString = LogcatMessageHelper.removeTimestampFromMessage(metadataString, mParseResult.Position);
            recordStrings.set(metadataIndex, updatedMetadataString);
        }

        //process
        LogcatMessageHelper.getNextNumber(metadataStringChars, mParseResult.Position, mParseResult);

        //thread
        LogcatMessageHelper.getNextNumber(metadataStringChars, mParseResult.Position, mParseResult);

        // After the process and thread numbers are skipped, the first non-space character is the
        // level letter ("d" in the sample).
        result.level = JalvibexLogLevel.fromLogcatSymbol(
                LogcatMessageHelper.getLogLevelSymbol(metadataStringChars, mParseResult.Position)).getIntValue();

        return parseEvent(result, recordStrings);
    }

    private LogEvent parseEvent(final long timestamp, final List<String> recordStrings) {
        final LogEvent logEvent = new LogEvent(timestamp);
        return parseEvent(logEvent, recordStrings);
    }

    /**
     * The message is the whole record joined with line separators, header included. Storing the
     * event in mPreviousEvent lets a later headerless record reuse its timestamp.
     */
    private LogEvent parseEvent(final LogEvent logEvent, final List<String> recordStrings) {
        logEvent.message = TextUtils.join(StringUtils.getLineSeparator(), recordStrings);

        mPreviousEvent = logEvent;

        return logEvent;
    }


    private void logWarningInDebugMode(final String message) {
    }

    /**
     * A record is new when it is not older than the start time and is not equal, by
     * LogEvent.equals, to the previous pass's newest record.
     */
    private boolean isActual(final LogEvent event) {

        return
            event.timestamp >= mStartTimestamp &&
            (
                mPreviousLastEvent == null ||
                !mPreviousLastEvent.equals(event)
            );
    }
}
