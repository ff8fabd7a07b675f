/*
 * Stand-in for ExoPlayer's Cast extension (com.google.android.exoplayer2:extension-cast), which
 * the registry doesn't serve. There is no Cast device here: this player behaves as a Cast player
 * with no receiver connected. It is idle, its timeline is empty and it has no tracks; no session
 * ever becomes available, items handed to it are not loaded anywhere, and seeks are dropped. The
 * play-when-ready flag, repeat and shuffle modes are kept here and reported to listeners.
 * Listeners are kept and removed; release() drops them. Only the members the app calls beyond
 * the Player interface are here.
 */
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public final class CastPlayer extends BasePlayer {

    /** What a player with no receiver can still do: the flags it keeps for itself. */
    private static final Commands PERMANENT_AVAILABLE_COMMANDS = new Commands.Builder()
            .addAll(COMMAND_PLAY_PAUSE, COMMAND_PREPARE_STOP, COMMAND_SET_REPEAT_MODE,
                    COMMAND_SET_SHUFFLE_MODE)
            .build();

    private final CastContext castContext;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    @Nullable
    private SessionAvailabilityListener sessionAvailabilityListener;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean shuffleModeEnabled;
    private boolean released;

    public CastPlayer(CastContext castContext) {
        // The context is only stored here, whereas the library's CastPlayer registers a session
        // listener on its session manager and takes up any session that is already running.
        this.castContext = castContext;
    }

    // Members of the Cast extension the app calls.

    /** No session ever starts here, so the listener is kept but never called. */
    public void setSessionAvailabilityListener(@Nullable SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    /** Always false: there is no Cast device to hold a session. */
    public boolean isCastSessionAvailable() {
        return false;
    }

    /** There is no receiver to load the item on: nothing is loaded and there is no result. */
    @Nullable
    public PendingResult<RemoteMediaClient.MediaChannelResult> loadItem(MediaQueueItem item,
                                                                      long positionMs) {
        return null;
    }

    // Player.

    @Override
    public Looper getApplicationLooper() {
        return Looper.getMainLooper();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addListener(Listener listener) {
        addListener((EventListener) listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        removeListener((EventListener) listener);
    }

    @Override
    public void setMediaItems(List<MediaItem> mediaItems, boolean resetPosition) {
    }

    @Override
    public void setMediaItems(List<MediaItem> mediaItems, int startWindowIndex,
                              long startPositionMs) {
    }

    @Override
    public void addMediaItems(int index, List<MediaItem> mediaItems) {
    }

    @Override
    public void moveMediaItems(int fromIndex, int toIndex, int newIndex) {
    }

    @Override
    public void removeMediaItems(int fromIndex, int toIndex) {
    }

    @Override
    public Commands getAvailableCommands() {
        return getAvailableCommands(PERMANENT_AVAILABLE_COMMANDS);
    }

    @Override
    public void prepare() {
    }

    @Override
    public int getPlaybackState() {
        return STATE_IDLE;
    }

    @Override
    public int getPlaybackSuppressionReason() {
        return PLAYBACK_SUPPRESSION_REASON_NONE;
    }

    @Nullable
    @Override
    public ExoPlaybackException getPlayerError() {
        return null;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // With no receiver connected, the library's CastPlayer returns here without changing the
        // flag or telling listeners; this stub stores the flag and reports it, so getPlayWhenReady
        // can return true on a player that has no session.
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayWhenReadyChanged(playWhenReady,
                    PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        // The same applies to repeat mode: the library ignores the call while no receiver is
        // connected, but this stub keeps the new mode and reports it to listeners.
        if (released || this.repeatMode == repeatMode) {
            return;
        }
        this.repeatMode = repeatMode;
        for (EventListener listener : listeners) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
        // The library's CastPlayer drops shuffle changes and always reports shuffle as off; this
        // stub keeps the flag and notifies listeners.
        if (released || this.shuffleModeEnabled == shuffleModeEnabled) {
            return;
        }
        this.shuffleModeEnabled = shuffleModeEnabled;
        for (EventListener listener : listeners) {
            listener.onShuffleModeEnabledChanged(shuffleModeEnabled);
        }
    }

    @Override
    public boolean getShuffleModeEnabled() {
        return shuffleModeEnabled;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return PlaybackParameters.DEFAULT;
    }

    @Override
    public void stop(boolean reset) {
    }

    @Override
    public void release() {
        released = true;
        listeners.clear();
        sessionAvailabilityListener = null;
    }

    @Override
    public TrackGroupArray getCurrentTrackGroups() {
        return TrackGroupArray.EMPTY;
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return new TrackSelectionArray();
    }

    @Override
    public List<Metadata> getCurrentStaticMetadata() {
        return Collections.emptyList();
    }

    @Override
    public MediaMetadata getMediaMetadata() {
        return MediaMetadata.EMPTY;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return Timeline.EMPTY;
    }

    @Override
    public int getCurrentPeriodIndex() {
        return 0;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public long getTotalBufferedDuration() {
        return 0;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public int getCurrentAdGroupIndex() {
        return C.INDEX_UNSET;
    }

    @Override
    public int getCurrentAdIndexInAdGroup() {
        return C.INDEX_UNSET;
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    @Override
    public long getContentBufferedPosition() {
        return getBufferedPosition();
    }

    @Override
    public AudioAttributes getAudioAttributes() {
        return AudioAttributes.DEFAULT;
    }

    @Override
    public void setVolume(float audioVolume) {
    }

    @Override
    public float getVolume() {
        return 1f;
    }

    // There is no video surface on a Cast player: the receiver draws the picture.

    @Override
    public void clearVideoSurface() {
    }

    @Override
    public void clearVideoSurface(@Nullable Surface surface) {
    }

    @Override
    public void setVideoSurface(@Nullable Surface surface) {
    }

    @Override
    public void setVideoSurfaceHolder(@Nullable SurfaceHolder surfaceHolder) {
    }

    @Override
    public void clearVideoSurfaceHolder(@Nullable SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setVideoSurfaceView(@Nullable SurfaceView surfaceView) {
    }

    @Override
    public void clearVideoSurfaceView(@Nullable SurfaceView surfaceView) {
    }

    @Override
    public void setVideoTextureView(@Nullable TextureView textureView) {
    }

    @Override
    public void clearVideoTextureView(@Nullable TextureView textureView) {
    }

    @Override
    public VideoSize getVideoSize() {
        return VideoSize.UNKNOWN;
    }

    @Override
    public List<Cue> getCurrentCues() {
        return Collections.emptyList();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(DeviceInfo.PLAYBACK_TYPE_REMOTE, 0, 0);
    }

    @Override
    public int getDeviceVolume() {
        return 0;
    }

    @Override
    public boolean isDeviceMuted() {
        return false;
    }

    @Override
    public void setDeviceVolume(int volume) {
    }

    @Override
    public void increaseDeviceVolume() {
    }

    @Override
    public void decreaseDeviceVolume() {
    }

    @Override
    public void setDeviceMuted(boolean muted) {
    }
}
