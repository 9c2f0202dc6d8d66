// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Playback controls. Its layout (the "controller_layout_id" attribute, else its own children) may
 * hold views with the ids exo_play, exo_pause, exo_rew, exo_ffwd, exo_progress, exo_position and
 * exo_duration of the app's R.id: play and pause set playWhenReady, rew and ffwd seek back 5 s and
 * on 15 s, and the rest show the position. Its views are refreshed on each player event.
 */
public class PlayerControlView extends FrameLayout {
    public static final int DEFAULT_REWIND_MS = 5000;
    public static final int DEFAULT_FAST_FORWARD_MS = 15000;

    /** Told when the controls are shown (VISIBLE) or hidden (GONE). */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final CopyOnWriteArrayList<VisibilityListener> visibilityListeners = new CopyOnWriteArrayList<>();
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateAll();
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            updateAll();
        }
    };
    private Player player;
    private boolean wired;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, PlayerView.layoutAttribute(attrs));
    }

    PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr, int controllerLayoutId) {
        super(context, attrs, defStyleAttr);
        if (controllerLayoutId != 0) {
            LayoutInflater.from(context).inflate(controllerLayoutId, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wireButtons();
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        wireButtons();
        updateAll();
    }

    public Player getPlayer() {
        return player;
    }

    public void addVisibilityListener(VisibilityListener listener) {
        visibilityListeners.add(listener);
    }

    public void removeVisibilityListener(VisibilityListener listener) {
        visibilityListeners.remove(listener);
    }

    /**
     * ExoPlayer's control view hides itself again after a show timeout (5 s by default); this stub
     * stays shown until hide() or a tap on the PlayerView hides it.
     */
    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            for (VisibilityListener l : visibilityListeners) {
                l.onVisibilityChange(VISIBLE);
            }
            updateAll();
        }
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            for (VisibilityListener l : visibilityListeners) {
                l.onVisibilityChange(GONE);
            }
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private View find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private void wireButtons() {
        if (wired || getChildCount() == 0) {
            return;
        }
        wired = true;
        listen(find("exo_play"), () -> player.setPlayWhenReady(true));
        listen(find("exo_pause"), () -> player.setPlayWhenReady(false));
        listen(find("exo_rew"), () -> player.seekTo(Math.max(0, player.getCurrentPosition() - DEFAULT_REWIND_MS)));
        listen(find("exo_ffwd"), () -> {
            long target = player.getCurrentPosition() + DEFAULT_FAST_FORWARD_MS;
            long duration = player.getDuration();
            player.seekTo(duration == C.TIME_UNSET ? target : Math.min(target, duration));
        });
    }

    private void listen(View view, Runnable action) {
        if (view != null) {
            view.setOnClickListener(v -> {
                if (player != null) {
                    action.run();
                    updateAll();
                }
            });
        }
    }

    /**
     * Runs only on the two player callbacks above, on show(), on setPlayer and after a button
     * click; unlike ExoPlayer, this stub posts no periodic refresh, so the shown position and time
     * bar stay put while media plays.
     */
    private void updateAll() {
        if (player == null) {
            return;
        }
        boolean playing = player.isPlaying() || player.getPlayWhenReady();
        View play = find("exo_play");
        View pause = find("exo_pause");
        if (play != null) {
            play.setVisibility(playing ? GONE : VISIBLE);
        }
        if (pause != null) {
            pause.setVisibility(playing ? VISIBLE : GONE);
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration() == C.TIME_UNSET ? 0 : player.getDuration();
        View positionView = find("exo_position");
        View durationView = find("exo_duration");
        View bar = find("exo_progress");
        if (positionView instanceof TextView) {
            ((TextView) positionView).setText(format(position));
        }
        if (durationView instanceof TextView) {
            ((TextView) durationView).setText(format(duration));
        }
        // The time bar is only written to here; unlike ExoPlayer's control view, this stub adds no
        // scrub listener to it, so dragging the bar does not seek.
        if (bar instanceof DefaultTimeBar) {
            ((DefaultTimeBar) bar).setDuration(duration);
            ((DefaultTimeBar) bar).setPosition(position);
        }
    }

    private static String format(long ms) {
        long s = Math.max(0, ms) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
