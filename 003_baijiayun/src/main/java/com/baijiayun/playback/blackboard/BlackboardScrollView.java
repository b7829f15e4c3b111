/*
 * A ScrollView whose scrolling can be switched off for single-finger drags while two-finger
 * gestures still scroll, and which reports the stop position as a fraction of the scroll range.
 * onInterceptTouchEvent checks forbidScroll first, tracks a second pointer in multiTouch, feeds
 * the GestureDetector and then decides on interception. During multi-touch, the detector's
 * onScroll callback replays the events into onTouchEvent. On ACTION_UP, onTouchEvent starts a
 * check that reposts itself every checkDelay ms until getScrollY stops changing, then calls
 * onScrollStopped.
 */
package com.baijiayun.playback.blackboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class BlackboardScrollView extends ScrollView {
  public boolean scrollEnable = true;
  /**
   * When true, both onInterceptTouchEvent and onTouchEvent return false before anything else,
   * overriding scrollEnable and multiTouch.
   */
  public boolean forbidScroll = false;
  public ScrollViewListener scrollViewListener = null;


  public BlackboardScrollView(Context context) {
    this(context, null);
  }

  public BlackboardScrollView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BlackboardScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Field initializers run right after super, so gestureListener is already set here.
    gestureDetector = new GestureDetector(context, gestureListener);
  }

  public int lastScrollY;// 上次检测时的滑动位置
  public int checkDelay = 100;//ms
  public GestureDetector gestureDetector;
  public boolean multiTouch = false;

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (forbidScroll)
      return false;
    if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
      multiTouch = true;
    } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
      multiTouch = false;
    }
    gestureDetector.onTouchEvent(ev);
    // With scrolling disabled, only a single-finger gesture goes uninterpreted; a second pointer
    // restores normal ScrollView interception.
    if (!scrollEnable && !multiTouch)
      return false;
    return super.onInterceptTouchEvent(ev);
  }

  public GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

    @Override
    public boolean onDown(MotionEvent e) {

      return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

      return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
      if (isMultiTouch(BlackboardScrollView.this)) {
        // Passing the down and current events to onTouchEvent lets the scroll view move from a
        // two-finger drag it would otherwise ignore.
        BlackboardScrollView.this.onTouchEvent(downEvent);
        BlackboardScrollView.this.onTouchEvent(currentEvent);
      }

      return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

      return false;
    }

  };

  public void startScrollStopCheck() {
    lastScrollY = getScrollY();
    postDelayed(scrollChecker, checkDelay);
  }

  // 滑动停止检测任务
  public Runnable scrollChecker = () -> {
    int scrollY = getScrollY();
    int differ = lastScrollY - scrollY;
    // A zero difference means the position did not move during the last checkDelay milliseconds.
    if (differ == 0) {
      // Example: scrollY 300, last child bottom 1300, view height 700 gives range 600 and percent
      // 0.5; a range of zero makes the float division return NaN or Infinity.
      float scrollChangePercent = (float) scrollY / getScrollRange();
      if (scrollViewListener != null) {
        scrollViewListener.onScrollStopped(scrollChangePercent);
      }
    } else {
      lastScrollY = getScrollY();
      // Keeps polling until two reads checkDelay apart match.
      postDelayed(this.scrollChecker, checkDelay);
    }
  };

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (forbidScroll)
      return false;
    // Compares the full action, so the check starts only when the last finger lifts.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      multiTouch = false;
      startScrollStopCheck();// 手势抬起时开始检测滑动是否停止

    }
    return super.onTouchEvent(event);
  }

  public void setScrollViewListener(ScrollViewListener listener) {
    this.scrollViewListener = listener;
  }

  public interface ScrollViewListener {
    void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);

    void onScrollStopped(float scrollChangePercent);
  }

  public void setScrollEnable(boolean scrollEnable) {
    this.scrollEnable = scrollEnable;
  }

  public void setForbidScroll(boolean forbidScroll) {
    this.forbidScroll = forbidScroll;
  }

  public int getScrollRange() {
    View view = this.getChildAt(this.getChildCount() - 1);
    return view.getBottom() - getHeight();
  }

  public static boolean isMultiTouch(BlackboardScrollView view) {
    return view.multiTouch;
  }

  public boolean scrollBlocked = false;
}
