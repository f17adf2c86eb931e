// Stand-in for ijkplayer's VideoView widget (the player is a device): a plain View that draws no
// picture. It opens an AndroidMediaPlayer (android.media.MediaPlayer underneath) on setVideoPath /
// setVideoURI without waiting for a surface, keeps the play state and hands on the IMediaPlayer
// callbacks on the main looper. A data source that cannot be opened is reported through onError.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Tracks two states: currentState is where the player is, and targetState is what the caller last
 * asked for. Calls to start and pause before preparation ends only set targetState, and seekTo
 * keeps its position in seekWhenPrepared. The prepared callback then sets PREPARED, calls the
 * caller's listener, applies the kept seek and starts if playing was asked. setVideoURI releases
 * any earlier player first, and both the prepared callback and the posted error ignore a player
 * that is no longer current. Position and duration read 0 and -1 until preparation ends, and
 * stopPlayback leaves both states idle.
 */
public class VideoView extends View {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IMediaPlayer mediaPlayer;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private int seekWhenPrepared;
    private int bufferPercentage;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path), null);
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        release();
        seekWhenPrepared = 0;
        bufferPercentage = 0;
        final IMediaPlayer mp = new AndroidMediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer player) {
                if (player != mediaPlayer) {
                    return;
                }
                currentState = STATE_PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        });
        mp.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer player) {
                currentState = STATE_PLAYBACK_COMPLETED;
                targetState = STATE_PLAYBACK_COMPLETED;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(player);
                }
            }
        });
        mp.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer player, int what, int extra) {
                return reportError(player, what, extra);
            }
        });
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer player, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(player, what, extra);
            }
        });
        mp.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer player, int percent) {
                bufferPercentage = percent;
            }
        });
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                mp.setDataSource(uri.getPath());
            } else {
                mp.setDataSource(getContext(), uri, headers);
            }
            mp.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer == mp) {
                        reportError(mp, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    private boolean reportError(IMediaPlayer player, int what, int extra) {
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        return onErrorListener != null && onErrorListener.onError(player, what, extra);
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
        }
        release();
        targetState = STATE_IDLE;
    }

    public void release() {
        if (mediaPlayer != null) {
            IMediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            mp.reset();
            mp.release();
        }
        currentState = STATE_IDLE;
    }
}
