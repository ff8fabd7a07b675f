/*
 * Edits MP4 fragment files with mp4parser: it rewrites a video track's edit list, joins files end
 * to end, cuts a movie so it starts at a key frame, and writes the results to disk. The main path,
 * mergeAndTrimFromStart, filters fragment paths against their recorded metadata, parses each file
 * and keeps its first video track, drops the oldest tracks beyond the requested length, fills
 * recorded time gaps with black placeholder clips encoded through MediaCodecWrapper, appends the
 * tracks into one and trims the front. Only video tracks reach the output. The placeholder bitmap
 * is the only instance state; it is built once and reused.
 */
package com.jalvibex.library.videoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.JalvibexException;
import com.jalvibex.library.VideoSettings;
import com.jalvibex.library.data.CompositeVideoInfo;
import com.jalvibex.library.data.VideoInfoItem;
import com.jalvibex.library.encode.mediacodec.MediaCodecWrapper;
import com.jalvibex.library.serverapi.data.TimeStamps;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.FileUtils;
import com.jalvibex.library.util.LogWrapper;
import com.googlecode.mp4parser.BasicContainer;
import com.googlecode.mp4parser.authoring.Edit;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoEditor {
    private static final String sLogTag = VideoEditor.class.getSimpleName();

    /**
     * Black frame built by getPlaceholderBitmap on its first call and reused by every later
     * placeholder, so its size comes from the video settings passed to that first call.
     */
    private Bitmap mPlaceholderBitmap;

    /**
     * Result of mergeAndTrimFromStart: millisecond start and end of the covered time, the real
     * fragment paths used (placeholders excluded), and whether a video track was written.
     */
    public static class MovieInfo {
        public long StartTimestamp, EndTimestamp;
        public List<String> FragmentPaths;
        public boolean HasVideo;

        public MovieInfo(long startTimestamp, long endTimestamp, List<String> fragmentPaths, boolean hasVideo) {
            StartTimestamp = startTimestamp;
            EndTimestamp = endTimestamp;
            FragmentPaths = fragmentPaths;
            HasVideo = hasVideo;
        }

        public TimeStamps toTimestamps() {
            TimeStamps result = new TimeStamps();
            result.start = StartTimestamp;
            result.end = EndTimestamp;

            return result;
        }
    }

    /**
     * Pairs a video track with the file it came from; IsPlaceholder marks black filler clips
     * inserted for gaps, which the gap scan skips.
     */
    private static class TrackInfo {
        public String Path;
        public Track Track;
        public boolean IsPlaceholder;

        public TrackInfo(String path, Track track, boolean isPlaceholder) {
            Path = path;
            Track = track;
            IsPlaceholder = isPlaceholder;
        }
    }

    /**
     * NewTargetLength is the trim target in ms, grown by placeholder durations; EndTimestamp is
     * the millisecond end of the last real fragment, or 0 without video info.
     */
    private static class MergedMovie {
        public Movie Movie;
        public long NewTargetLength;
        public long EndTimestamp;
        public List<String> FragmentPaths;

        /**
         * Used when no track was merged: end timestamp 0 and no fragment paths.
         */
        public MergedMovie(Movie movie, long newTargetLength) {
            this(movie, newTargetLength, 0, new ArrayList<String>());
        }

        public MergedMovie(Movie movie, long newTargetLength, long endTimestamp, List<String> fragmentPaths) {
            Movie = movie;
            NewTargetLength = newTargetLength;
            EndTimestamp = endTimestamp;
            FragmentPaths = fragmentPaths;
        }
    }

    /**
     * Changes the duration of the first video track of the movie at the given path and saves the result.
     *
     * @param duration new duration in milliseconds
     * @return true if the duration has been changed
     * @throws IOException 
     */
    public boolean changeDuration(String path, String saveAsFile, long duration) throws IOException {
        Movie m = MovieCreator.build(path);

        try {
            Track videoTrack = getFirstVideoTrack(m);

            // Only the edit list is replaced and samples stay as they are, so a track with no
            // edits counts as unchanged.
            boolean hasBeenChanged = changeDuration(videoTrack, duration);

            // When nothing changed, saveAsFile is not written at all.
            if (hasBeenChanged) {
                writeMovie(m, saveAsFile);
            }

            return hasBeenChanged;
        } finally {
            // Runs even if writing fails, releasing the tracks that MovieCreator opened on the
            // source file.
            closeMovie(m);
        }
    }

    /**
     * Joins the first video track of every file with no length limit; audio and other tracks are
     * not carried over.
     */
    public void merge(String[] paths, String saveAsFile) throws IOException {
        Movie resultMovie = merge(paths);
        try {
            writeMovie(resultMovie, saveAsFile);
        } finally {
            closeMovie(resultMovie);
        }
    }

    public void trimFromStart(String path, String saveAsFile, long from) throws IOException, JalvibexException {
        Movie m = MovieCreator.build(path);
        try {
            // The copy holds only the video track, cut back to the last key frame at or before
            // from milliseconds.
            Movie copyMovie = trimFromStart(m, from);

            if (copyMovie != null) {
                writeMovie(copyMovie, saveAsFile);
            } else {
                throw new JalvibexException("No video tracks found in movie with path [" + path + "]");
            }
        } finally {
            // Closing comes after writeMovie because the cropped copy reads its samples through
            // the source track.
            closeMovie(m);
        }
    }

    public MovieInfo mergeAndTrimFromStart(String[] paths, String saveAsFile, long from, CompositeVideoInfo videoInfo) throws IOException, JalvibexException {

        String[] pathsToUse = getPathsToUse(paths, videoInfo);

        // from is passed as the maximum length, so only about the last from milliseconds of the
        // fragments are kept, plus any placeholder time added for gaps.
        MergedMovie mergedMovie = merge(pathsToUse, from, videoInfo);

        Track videoTrack = getFirstVideoTrack(mergedMovie.Movie);

        if (videoTrack == null) {
            // A warning is logged only when there are no usable paths or the first one was
            // recorded as having video; in this case merge has already closed the parsed movies.
            if (!isCorrectCase(videoTrack, pathsToUse, videoInfo)) {
                LogWrapper.warn(sLogTag, "No video tracks found in merged movie for paths: " + Arrays.toString(paths), Scope.Generation);
            }

            // Without video the time range is computed from the recorded metadata alone.
            return getMovieInfoWithoutVideo(pathsToUse, from, videoInfo);
        }

        long trackLength = getTrackDurationMs(videoTrack);

        // Trimming snaps back to a key frame, so the result can run longer than the target.
        // Example: track 12,000 ms, target 10,000 ms gives a cut at 2,000 ms; with the key frame
        // at 1,800 ms about 10,200 ms remain.
        Movie resultMovie = mergedMovie.NewTargetLength >= trackLength ? mergedMovie.Movie : trimFromStart(mergedMovie.Movie, trackLength - mergedMovie.NewTargetLength);

        writeMovie(resultMovie, saveAsFile);

        // Uses the real written length, so key-frame slack moves the start earlier: end 50,000 and
        // length 10,200 give start 39,800.
        long startTimestamp = mergedMovie.EndTimestamp - getMovieDurationMs(resultMovie);

        closeMovie(resultMovie);

        return new MovieInfo(startTimestamp, mergedMovie.EndTimestamp, mergedMovie.FragmentPaths, true);
    }

    /**
     * Returns false when there is no video track and either no paths exist or the first path was
     * recorded with video, which is when a missing track is unexpected.
     */
    private boolean isCorrectCase(Track videoTrack, String[] pathsToUse, CompositeVideoInfo videoInfo) {
        if (videoTrack == null) {
            if (pathsToUse.length == 0) {
                return false;
            } else if (videoInfo.get(pathsToUse[0]).HasVideo) {
                return false;
            }
        }

        return true;
    }

    /**
     * Close failures are swallowed so one bad track does not stop the others from being closed.
     */
    private void closeMovie(Movie movie) {
        for (Track track : movie.getTracks()) {
            try {
                track.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Walks fragments from newest to oldest until their durations reach from, counting the pauses
     * between them, so the start lies that much content plus pauses before the last end.
     */
    private MovieInfo getMovieInfoWithoutVideo(String[] paths, long from, CompositeVideoInfo videoInfo) {

        if (paths.length == 0) {
            return new MovieInfo(0, 0, new ArrayList<String>(), false);
        } else {
            List<String> resultPaths = new ArrayList<>();

            long curGlobalDuration = 0;
            long end = videoInfo.get(paths[paths.length - 1]).getEndTimestamp();
            long sumPause = 0;
            long prevVideoInfoItemStartTimestamp = 0;

            // Example: A ends at 4,000 with 4,000 ms, B starts at 5,000 and ends at 8,000 with
            // 3,000 ms, from 5,000. B gives 3,000; A brings the sum to 7,000, is capped to 5,000,
            // pause 1,000, so start is 8,000 − 5,000 − 1,000 = 2,000.
            for (int i = paths.length - 1; i >= 0; i--) {
                VideoInfoItem videoInfoItem = videoInfo.get(paths[i]);
                curGlobalDuration += videoInfoItem.DurationMs;
                resultPaths.add(0, paths[i]);

                // No pause is counted for the newest fragment because there is no later start yet
                // to compare with.
                if (i != paths.length - 1) {
                    sumPause += prevVideoInfoItemStartTimestamp - videoInfoItem.getEndTimestamp();
                }

                prevVideoInfoItemStartTimestamp = videoInfoItem.TimestampMs;

                if (curGlobalDuration >= from) {
                    curGlobalDuration = from;
                    break;
                }
            }

            // If from is never reached, the full summed duration of all fragments is used instead.
            return new MovieInfo(end - curGlobalDuration - sumPause, end, resultPaths, false);
        }
    }

    /**
     * Keeps input order; paths missing from videoInfo are dropped silently, while those with a
     * null duration are dropped with a warning.
     */
    private String[] getPathsToUse(String[] paths, CompositeVideoInfo videoInfo) {
        List<String> result = new ArrayList<>();

        for (String path : paths) {
            if (videoInfo.containsKey(path)) {
                VideoInfoItem videoInfoItem = videoInfo.get(path);

                if (videoInfoItem.DurationMs != null) {
                    result.add(path);
                } else {
                    LogWrapper.warn(sLogTag, "Video fragment with null Duration: [" + path + "]", Scope.Generation);
                }
            }
        }

        String[] arrayResult = result.toArray(new String[result.size()]);

        return removeFragmentsBeforeBackground(arrayResult, videoInfo);
    }

    /**
     * Scanning from the newest pair backwards, the first gap longer than the allowed background
     * time cuts off everything before it. Example: limit 30 s, one fragment ends at 10,000 and the
     * next starts at 50,000; the 40,000 ms gap drops the earlier fragments. Fewer than two paths
     * are returned unchanged.
     */
    private String[] removeFragmentsBeforeBackground(String[] paths, CompositeVideoInfo videoInfo) {
        if (paths.length >= 2) {
            VideoInfoItem nextVideoInfoItem = videoInfo.get(paths[paths.length - 1]);

            for (int i = paths.length - 2; i >= 0; i--) {
                VideoInfoItem curVideoInfoItem = videoInfo.get(paths[i]);

                long maxBackgroundMs = JalvibexEnvironment.getInstance().getGeneralSettings().getMaxAppInBackgroundSec() * 1000L;

                if (nextVideoInfoItem.TimestampMs - curVideoInfoItem.getEndTimestamp() > maxBackgroundMs) {
                    paths = Arrays.copyOfRange(paths, i + 1, paths.length);

                    break;
                }

                nextVideoInfoItem = curVideoInfoItem;
            }

            return paths;
        }

        return paths;
    }

    private Movie trimFromStart(Movie movie, long from) throws IOException {
        Track srcVideoTrack = getFirstVideoTrack(movie);

        if (srcVideoTrack == null) {
            return null;
        }

        // Returns -1 when no key frame starts at or before from.
        long firstSampleToTake = getLastSyncSampleIndex(srcVideoTrack, from);

        Track outVideoTrack;
        // With no key frame to cut at, the whole track is kept.
        if (firstSampleToTake < 0) {
            outVideoTrack = srcVideoTrack;
        } else {
            long[] durations = srcVideoTrack.getSampleDurations();
            // The end index is the sample count, so every sample from the key frame to the end is
            // kept.
            outVideoTrack = new CroppedTrack(srcVideoTrack, firstSampleToTake, durations.length);
        }

        Movie copyMovie = new Movie();
        copyMovie.addTrack(outVideoTrack);

        return copyMovie;
    }

    /**
     * Parses each path, keeps one video track per file, trims to the newest tracks that cover
     * maxLength and inserts placeholders for gaps before appending them into one track.
     */
    private MergedMovie merge(String[] paths, long maxLength, CompositeVideoInfo videoInfo) throws IOException {
        if (paths.length == 0) {
            return new MergedMovie(new Movie(), maxLength);
        }

        List<Movie> movies = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);

            // File.length() is 0 for a missing file as well as an empty one, so both take this
            // branch.
            if (file.length() == 0) {
                LogWrapper.info(sLogTag, "File with path [" + paths[i] + "] does not exist or has zero length.");

                // Keeps movie indexes aligned with path indexes
                movies.add(null);

                continue;
            }

            // A file that fails to parse is logged and recorded as null, so one bad fragment does
            // not stop the merge.
            try {
                movies.add(MovieCreator.build(paths[i]));
            } catch (Exception e) {
                LogWrapper.warn(sLogTag, "Incorrect movie with path [" + paths[i] + "]", Scope.Generation);

                movies.add(null);
            }
        }

        List<TrackInfo> videoTracks = new ArrayList<>(movies.size());

        for (int i = 0; i < movies.size(); i++) {
            boolean isTrackAdded = false;

            if (movies.get(i) != null) {
                for (Track t : movies.get(i).getTracks()) {
                    // Handler "vide" marks a video track in MP4; audio and other tracks are
                    // ignored.
                    if (t.getHandler().equals("vide")) {
                        if (!isTrackAdded) {
                            videoTracks.add(new TrackInfo(paths[i], t, false));
                            isTrackAdded = true;
                        } else {
                            // Only the first video track of a file is used; a second one ends the
                            // scan of that file.
                            LogWrapper.warn(sLogTag, "Found more than 1 track in movie with path [" + paths[i] + "]", Scope.Generation);

                            break;
                        }
                    }
                }
            }
        }

        // Tracks of dropped older fragments are closed there.
        videoTracks = removeRedundantTracks(videoTracks, maxLength);

        // Taken before placeholders are inserted, so only real fragment paths are listed.
        List<String> realFragmentPaths = getFragmentPaths(videoTracks);

        // Placeholder time is added to the target so the later trim does not cut real content to
        // make room for filler.
        maxLength = addRedundantFramesIfNecessary(videoTracks, videoInfo, maxLength);

        Movie tmpResultMovie = new Movie();

        if (videoTracks.size() > 0) {
            // Tracks are passed in list order, with placeholders already sitting between the
            // fragments they separate.
            AppendTrackFixed appendTrack = new AppendTrackFixed(getTracks(videoTracks));

            tmpResultMovie.addTrack(appendTrack);

            TrackInfo lastTrackInfo = videoTracks.get(videoTracks.size() - 1);

            // The last entry is always a real fragment because placeholders are only inserted
            // before a later track; its end is its recorded start plus the parsed track length.
            long resultEndTimestamp = videoInfo == null ? 0 : videoInfo.get(lastTrackInfo.Path).TimestampMs + getTrackDurationMs(lastTrackInfo.Track);

            return new MergedMovie(tmpResultMovie, maxLength, resultEndTimestamp, realFragmentPaths);
        } else {
            // No track of the parsed movies is used, so each is closed here.
            for (Movie movie : movies) {
                if (movie != null) {
                    closeMovie(movie);
                }
            }
            return new MergedMovie(tmpResultMovie, maxLength);
        }
    }

    private Track[] getTracks(List<TrackInfo> trackInfos) {
        Track[] result = new Track[trackInfos.size()];

        for (int i = 0; i < trackInfos.size(); i++) {
            result[i] = trackInfos.get(i).Track;
        }

        return result;
    }

    private List<String> getFragmentPaths(List<TrackInfo> trackInfos) {
        List<String> result = new ArrayList<>(trackInfos.size());

        for (int i = 0; i < trackInfos.size(); i++) {
            result.add(trackInfos.get(i).Path);
        }

        return result;
    }

    /**
     * Inserts placeholder fragments into gaps between consecutive tracks that are longer than
     * a standard frame and returns the target length extended by the duration of the placeholders.
     */
    private long addRedundantFramesIfNecessary(List<TrackInfo> videoTracks, CompositeVideoInfo videoInfo, long maxLength) throws IOException {
        VideoSettings videoSettings = JalvibexEnvironment.getInstance().getVideoSettings();
        // Gaps no longer than one standard frame, in microseconds, are left unfilled.
        long tenMillisecondsInMcs = videoSettings.getStandardFrameDuration(TimeUnit.MICROSECONDS);

        TrackInfo prevTrackInfo = null;

        int trackCount = 0;

        for (int i = 0; i < videoTracks.size(); i++) {
            TrackInfo curTrackInfo = videoTracks.get(i);

            // Inserted placeholders are skipped, so prevTrackInfo is always a real fragment.
            if (curTrackInfo == null || curTrackInfo.IsPlaceholder) {
                continue;
            }

            // Plain merges pass no video info, so they never get placeholders.
            if (prevTrackInfo != null && videoInfo != null) {
                VideoInfoItem prevVideoInfoItem = videoInfo.get(prevTrackInfo.Path);

                if (prevVideoInfoItem.DurationMs != null) {
                    // Millisecond timestamps are turned into microseconds to compare with the
                    // frame duration.
                    long prevEndTimestamp = prevVideoInfoItem.getEndTimestamp() * 1000L;

                    VideoInfoItem curVideoInfoItem = videoInfo.get(curTrackInfo.Path);
                    long curStartTimestamp = curVideoInfoItem.TimestampMs;

                    try {
                        curStartTimestamp = curStartTimestamp * 1000;

                        // Example: the previous fragment ends at 10,000 ms and the next starts at
                        // 10,500 ms; the 500,000 µs gap exceeds a 40,000 µs frame, so a 500,000 µs
                        // placeholder is made and 500 ms added to maxLength.
                        if (curStartTimestamp - prevEndTimestamp > tenMillisecondsInMcs) {
                            // The index trackCount gives each gap in one merge its own file; any
                            // leftover file at that path is deleted first.
                            String placeholderFragmentPath = JalvibexEnvironment.getInstance().getResourceStore().getPlaceholderPath(videoSettings.getFileExtension(), trackCount);

                            FileUtils.deleteFile(placeholderFragmentPath);

                            MediaCodecWrapper mediaCodecWrapper = null;
                            long fixedEndTimestamp = 0;

                            try {
                                mediaCodecWrapper = new MediaCodecWrapper();
                                mediaCodecWrapper.setLogScope(Scope.Generation);
                                mediaCodecWrapper.initialize(videoSettings);
                                mediaCodecWrapper.setOutputFilePath(placeholderFragmentPath);

                                // Four bytes per pixel matches the ARGB_8888 bitmap, so the buffer
                                // holds exactly one frame for copyPixelsToBuffer.
                                int placeholderBitmapFrameSize = videoSettings.getFrameSize().getWidth() * videoSettings.getFrameSize().getHeight() * 4;
                                Bitmap bmb = getPlaceholderBitmap(videoSettings);
                                ByteBuffer inputBuffer = ByteBuffer.allocateDirect(placeholderBitmapFrameSize);
                                bmb.copyPixelsToBuffer(inputBuffer);

                                fixedEndTimestamp = curStartTimestamp - prevEndTimestamp;
                                mediaCodecWrapper.addFramesToEnd(inputBuffer, 0, fixedEndTimestamp);
                            } finally {
                                if (mediaCodecWrapper != null) {
                                    // The encoder is closed even on failure, passing 0 if the gap
                                    // length was not computed yet.
                                    mediaCodecWrapper.close(fixedEndTimestamp);
                                }
                            }

                            Movie placeholderMovie = MovieCreator.build(placeholderFragmentPath);

                            Track videoTrack = getFirstVideoTrack(placeholderMovie);

                            // Inserting at i moves the current track to i + 1; the increment below
                            // and the loop's own increment step past both.
                            videoTracks.add(i, new TrackInfo(placeholderFragmentPath, videoTrack, true));

                            i++;

                            trackCount++;

                            // Gap converted back from microseconds to milliseconds.
                            maxLength += fixedEndTimestamp / 1000;
                        }
                    } catch (Exception ex) {
                        // Any failure leaves this gap unfilled and the merge goes on with the
                        // other gaps.
                        LogWrapper.logException(sLogTag, "Couldn't add frames to the end of [" + curTrackInfo.Path + "]", ex, Scope.Generation);
                    }
                }
            }

            prevTrackInfo = curTrackInfo;
        }

        return maxLength;
    }

    private Bitmap getPlaceholderBitmap(VideoSettings videoSettings) {
        // Created and painted black once; later calls return the same bitmap whatever settings
        // they pass.
        if (mPlaceholderBitmap == null) {
            mPlaceholderBitmap = Bitmap.createBitmap(videoSettings.getFrameSize().getWidth(), videoSettings.getFrameSize().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mPlaceholderBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            c.drawRect(0, 0, mPlaceholderBitmap.getWidth(), mPlaceholderBitmap.getHeight(), paint);
        }

        return mPlaceholderBitmap;
    }

    /**
     * Walks from the newest track backwards and keeps the shortest tail whose durations reach
     * maxLength. Example: three 5,000 ms tracks, maxLength 8,000: the sum reaches 10,000 at index
     * 1, so indexes 1 and 2 stay and track 0 is closed. If the sum never reaches maxLength, all
     * tracks are kept.
     */
    private List<TrackInfo> removeRedundantTracks(List<TrackInfo> videoTracks, long maxLength) {

        long currentMergedMovieDuration = 0;

        for (int i = videoTracks.size() - 1; i >= 0; i--) {
            currentMergedMovieDuration += getTrackDurationMs(videoTracks.get(i).Track);

            if (currentMergedMovieDuration >= maxLength) {
                // Tracks of the dropped older fragments are closed, releasing their files.
                for (int j = 0; j < i; j++) {
                    try {
                        videoTracks.get(j).Track.close();
                    } catch (IOException ignored) {
                    }
                }

                // subList is a view of the caller's list, so later insertions go into the backing
                // list too.
                videoTracks = videoTracks.subList(i, videoTracks.size());

                break;
            }
        }

        return videoTracks;
    }

    /**
     * Long.MAX_VALUE means no track is dropped, and without video info no placeholders are
     * inserted.
     */
    private Movie merge(String[] paths) throws IOException {
        return merge(paths, Long.MAX_VALUE, null).Movie;

    }

    /**
     * Finds the last sync sample whose start time in ms is at or before startTimestamp. Example:
     * 40 ms samples with key frames at indexes 0 and 25, start 1,500: index 25 starts at 1,000 ms,
     * and the loop stops at index 38, which starts at 1,520 ms, so 25 is returned.
     */
    private long getLastSyncSampleIndex(Track videoTrack, long startTimestamp) {
        long[] sampleDurations = videoTrack.getSampleDurations();

        long[] syncSamples = videoTrack.getSyncSamples();

        HashSet<Long> syncSamplesSet = new HashSet<Long>();

        for (long syncSample : syncSamples) {
            // MP4 sync sample numbers start at 1, while the loop counts samples from 0.
            syncSamplesSet.add(syncSample - 1);
        }

        double curDuration = 0;

        long lastSyncSample = -1;

        int i = 0;

        while (i < sampleDurations.length) {
            // curDuration is the start time of sample i, so the scan stops at the first sample
            // starting after the target.
            if (curDuration > startTimestamp) {
                break;
            }

            if (syncSamplesSet.contains((long) i)) {
                lastSyncSample = i;
            }

            curDuration += getDurationInSeconds(sampleDurations[i], videoTrack) * 1000;

            i++;
        }

        return lastSyncSample;
    }

    /**
     * Returns null when the movie has no video track.
     */
    private Track getFirstVideoTrack(Movie movie) {
        List<Track> tracks = movie.getTracks();

        for (Track track : tracks) {
            if ("vide".equals(track.getHandler())) {
                return track;
            }
        }

        return null;
    }

    /**
     * Converts a duration in track timescale units to seconds: 3,000 units at timescale 90,000 is
     * about 0.0333 s.
     */
    private double getDurationInSeconds(long sample, Track videoTrack) {
        return (double) sample / (double) videoTrack.getTrackMetaData().getTimescale();
    }

    private long getTrackDurationMs(Track track, boolean isFragmentRoundedTimingsMode) {
        // In this mode the first edit's segment length, in seconds, is used instead of the sample
        // total.
        if (isFragmentRoundedTimingsMode && !CollectionUtils.isNullOrEmpty(track.getEdits())) {
            return Math.round(track.getEdits().get(0).getSegmentDuration() * 1000);
        }

        // Example: duration 900,000 at timescale 90,000 is 10 s, rounded to 10,000 ms.
        return Math.round((double) track.getDuration() / track.getTrackMetaData().getTimescale() * 1000);
    }

    private long getTrackDurationMs(Track track) {
        return getTrackDurationMs(track, false);
    }

    /**
     * A movie without a video track counts as 0 ms long.
     */
    private long getMovieDurationMs(Movie movie) {
        Track track = getFirstVideoTrack(movie);

        if (track == null) {
            return 0;
        } else {
            return getTrackDurationMs(track);
        }
    }

    private void writeMovie(Movie movie, String outPath) throws IOException {
        // The old file is removed first because opening with "rw" does not truncate it, so a
        // shorter movie would leave stale trailing bytes.
        FileUtils.deleteFileOrThrow(outPath);

        DefaultMp4Builder defaultMp4Builder = new DefaultMp4Builder();

        BasicContainer cont = (BasicContainer) defaultMp4Builder.build(movie);

        FileChannel fc = null;

        try {
            fc = new RandomAccessFile(outPath, "rw").getChannel();

            cont.writeContainer(fc);
        } finally {
            if (fc != null) {
                fc.close();
            }
        }
    }

    /**
     * Changes duration of the first video track of a movie. If it has been changed, writes the movie
     * to the given path and reloads the track from there.
     *
     * @return the reloaded track, or the original track (possibly null) if nothing was changed
     * @throws IOException
     */
    private Track changeDurationAndReload(Movie movie, String tempFilePath, long duration) throws IOException {
        Track videoTrack = getFirstVideoTrack(movie);

        if (changeDuration(videoTrack, duration)) {
            writeMovie(movie, tempFilePath);

            // The reloaded track reads its samples from tempFilePath, so that file has to stay in
            // place while the track is used.
            videoTrack = getFirstVideoTrack(MovieCreator.build(tempFilePath));
        }

        return videoTrack;
    }

    /**
     * Returns false for a null track or one without edits; otherwise the track's playback length
     * is set to duration milliseconds.
     */
    private boolean changeDuration(Track track, long duration) {
        if (track == null || CollectionUtils.isNullOrEmpty(track.getEdits())) {
            return false;
        }

        Edit oldEdit = track.getEdits().get(0);

        // Starts at media time 0 and keeps the first edit's timescale and rate; the length is
        // given in seconds, so 7,500 ms becomes 7.5.
        Edit newEdit = new Edit(0, oldEdit.getTimeScale(), oldEdit.getMediaRate(), duration / 1000.0);

        // Clearing first leaves this single edit as the whole edit list.
        track.getEdits().clear();
        track.getEdits().add(newEdit);

        return true;
    }
}
