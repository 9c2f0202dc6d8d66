// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.Player;

/**
 * Shows a player: a content frame (AspectRatioFrameLayout) and playback controls. The controls are
 * the PlayerControlView among its children, else one it makes with the "controller_layout_id"
 * attribute's layout, given the app's id exo_controller. A tap shows or hides the controls.
 */
public class PlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;
    private final int controllerLayoutId;
    private PlayerControlView controller;
    private PlayerControlView.VisibilityListener controllerVisibilityListener;
    private Player player;
    private boolean useController = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controllerLayoutId = layoutAttribute(attrs);
        contentFrame = new AspectRatioFrameLayout(context);
        addView(contentFrame, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (attrs == null) {
            ensureController();
        }
    }

    /** The resource the "controller_layout_id" attribute names, in whatever namespace, else 0. */
    static int layoutAttribute(AttributeSet attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("controller_layout_id".equals(attrs.getAttributeName(i))) {
                    return attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureController();
    }

    private void ensureController() {
        for (int i = 0; i < getChildCount() && controller == null; i++) {
            if (getChildAt(i) instanceof PlayerControlView) {
                controller = (PlayerControlView) getChildAt(i);
            }
        }
        if (controller == null) {
            controller = new PlayerControlView(getContext(), null, 0, controllerLayoutId);
            int id = getResources().getIdentifier("exo_controller", "id", getContext().getPackageName());
            if (id != 0) {
                controller.setId(id);
            }
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        controller.setPlayer(player);
        controller.setVisibility(useController ? VISIBLE : GONE);
    }

    public void setPlayer(Player player) {
        // ExoPlayer's PlayerView also attaches its video surface to the player and listens to it;
        // this stub only stores the player and passes it to the controls, and its content frame
        // holds no surface.
        this.player = player;
        if (controller != null) {
            controller.setPlayer(player);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public int getResizeMode() {
        return contentFrame.getResizeMode();
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (controller != null) {
            if (useController) {
                controller.setPlayer(player);
                controller.show();
            } else {
                controller.hide();
            }
        }
    }

    public boolean getUseController() {
        return useController;
    }

    /** Replaces the listener told when the controls are shown or hidden. */
    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        if (controller == null) {
            ensureController();
        }
        if (controllerVisibilityListener != null) {
            controller.removeVisibilityListener(controllerVisibilityListener);
        }
        controllerVisibilityListener = listener;
        if (listener != null) {
            controller.addVisibilityListener(listener);
        }
    }

    public void showController() {
        if (useController && controller != null) {
            controller.show();
        }
    }

    public void hideController() {
        if (controller != null) {
            controller.hide();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || controller == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controller.isVisible()) {
            controller.hide();
        } else {
            controller.show();
        }
        return performClick();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
