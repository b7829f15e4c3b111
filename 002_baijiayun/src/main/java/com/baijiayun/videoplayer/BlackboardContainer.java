/*
 * Wraps a whiteboard view in a vertically scrolling blackboard. The constructor builds a scroll
 * view holding a linear layout, which holds the whiteboard, and keeps all three in fields. setRoom
 * must be called before setSize, because setSize calls updateBackground, which reads the room's
 * whiteboard URL. updateBackground paints the layout behind the whiteboard with an image loaded
 * through Glide, or with a solid blackboard colour when the room has no URL. getView returns the
 * scroll view for the caller to add to its hierarchy, and scrollToRatio moves that view by a
 * fraction of its scroll range.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baijiayun.glide.Glide;
import com.baijiayun.glide.request.target.SimpleTarget;
import com.baijiayun.glide.request.transition.Transition;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.blackboard.BlackboardScrollView;
import com.baijiayun.playback.ppt.WhiteboardView;
import com.baijiayun.videoplayer.core.R;

import java.util.List;

/**
 * 黑板
 */
public class BlackboardContainer {
    public Context context;
    public BlackboardScrollView scrollView;
    public WhiteboardView whiteboard;
    public LinearLayout contentLayout;
    /**
     * Holds the Glide target of the latest background load; each updateBackground call with a
     * non-empty URL replaces it with a new one.
     */
    public SimpleTarget<Bitmap> backgroundTarget;
    public PBRoom room;

    /**
     * createScrollView fills scrollView, whiteboard and contentLayout here, while room stays null
     * until setRoom is called.
     */
    public BlackboardContainer(Context context) {
        this.context = context;
        scrollView = createScrollView(context);
    }

    /**
     * Must come before setSize or updateBackground, since both end up reading room.
     */
    public void setRoom(PBRoom room) {
        this.room = room;
        whiteboard.attachPBRoom(room);
        whiteboard.setIsSmallCourseBlackboard(true);
    }

    public void setDocList(List<PlaybackDocListVM.DocInfo> infoList) {
        whiteboard.setDocList(infoList);
    }

    /**
     * Only the height goes into the layout params, while the width stays MATCH_PARENT for layout
     * and is passed to the whiteboard alone. The background is then loaded or painted again.
     */
    public void setSize(int width, int height) {
        whiteboard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        whiteboard.setCurrentHeight(height);
        whiteboard.setCurrentWidth(width);
        updateBackground();
    }

    public void scrollToRatio(float ratio) {
        // ratio is a fraction of getScrollRange. Example: 0.5 with a range of 2000 scrolls
        // to y=1000.
        scrollView.smoothScrollTo(0, Math.round(ratio * scrollView.getScrollRange()));
    }

    public View getView() {
        return scrollView;
    }

    public WhiteboardView getWhiteboard() {
        return whiteboard;
    }

    /**
     * A non-empty URL starts an asynchronous bitmap load whose callback sets a filtered,
     * FILL-gravity drawable, so the image is stretched over the whole layout. An empty or null URL
     * sets the colour at once.
     */
    public final void updateBackground() {
        if (!TextUtils.isEmpty(room.getWhiteboardUrl())) {
            backgroundTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), resource);
                    bitmapDrawable.setFilterBitmap(true);
                    bitmapDrawable.setGravity(Gravity.FILL);
                    contentLayout.setBackground(bitmapDrawable);
                }
            };
            Glide.with(context).asBitmap().load(room.getWhiteboardUrl()).into(backgroundTarget);
        } else {
            ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.bjy_pb_small_course_blackboard_color));
            contentLayout.setBackground(colorDrawable);
        }
    }

    /**
     * Besides returning the scroll view, this sets the whiteboard and contentLayout fields as side
     * effects.
     */
    public final BlackboardScrollView createScrollView(Context context) {
        BlackboardScrollView scrollView = new BlackboardScrollView(context);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // fillViewport stretches the content layout to the viewport height when its content is
        // shorter, so the background still covers the visible area.
        scrollView.setFillViewport(true);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setSmoothScrollingEnabled(true);

        whiteboard = new WhiteboardView(context);
        whiteboard.onShapeClear();
        // With zoom off, the only movement left is the scroll view's vertical scroll.
        whiteboard.setZoomable(false);
        whiteboard.setAdjustViewBounds(true);

        contentLayout = new LinearLayout(context);
        // The nesting is scroll view, then contentLayout, then whiteboard. The background goes on
        // contentLayout so it spans the scrolled content rather than only the visible part.
        scrollView.addView(contentLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(whiteboard, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        return scrollView;
    }
}
