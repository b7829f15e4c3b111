/*
 * Shows the document area of a playback room, using either a static WhiteboardView or an animated
 * PPTAnimController, with a BlackboardContainer on top for small-course signal playback.
 * attachRoom must be called first because it subscribes to the room's doc list VM. List changes go
 * through initDocList to attachPPT, which builds or reuses the right view; page-index events go to
 * updatePage; scroll ratios go to the blackboard. Page changes that arrive before the animated
 * view has loaded, or that point past the static list, are parked in skippedChangeModel and
 * replayed later, and destroy or release tears everything down.
 */
package com.baijiayun.playback.ppt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.livebase.widgets.view.photoview.OnViewTapListener;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.playback.ppt.animppt.LPAnimPPTRouterCallbackListener;
import com.baijiayun.videoplayer.BlackboardContainer;
import com.baijiayun.videoplayer.PPTAnimController;
import com.baijiayun.videoplayer.PlaybackDocListVM;
import com.baijiayun.videoplayer.RenderState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class PPTView extends RelativeLayout implements LPAnimPPTRouterCallbackListener {
    private PPTAnimController animPPT;
    private WhiteboardView staticPPT;

    private LPAnimChangeModel lpAnimChangeModel = new LPAnimChangeModel();
    /**
     * Holds the latest page change that could not be shown yet; recoverSkippedPageChange replays
     * it once and then clears it.
     */
    private LPAnimChangeModel skippedChangeModel;

    /**
     * Set by sizeChange and consumed by onAnimPageSize, so only a reload caused by a resize
     * rewrites the stored page size.
     */
    private boolean isSizeChange;
    private int imageWidth, imageHeight;
    private OnViewTapListener onViewTapListener;
    private GestureDetector.OnDoubleTapListener onDoubleTapListener;
    private OnPPTErrorListener onPPTErrorListener;
    private boolean isDoubleTapScaleEnable = true;
    /**
     * Filled lazily from the room's doc list VM by the anim and H5 checks when it is empty; once
     * non-empty, those checks keep using it as is. mDocList is the list handed to the views, and
     * attachPPT reloads it on every call.
     */
    public List<PlaybackDocListVM.DocInfo> docList = new ArrayList<>();
    private List<PlaybackDocListVM.DocInfo> mDocList = new ArrayList<>();

    private boolean isAnimPPTEnable = true;
    private final Context context;
    private PBRoom pbRoom;

    /**
     * NOT_INIT means no view has been built yet. attachPPT compares against this value to decide
     * whether to rebuild, and destroyView resets it.
     */
    private RenderState pptViewType = RenderState.NOT_INIT;
    private static final String TAG = PPTView.class.getSimpleName();
    /**
     * Remembered so attachPPT can redraw the current page on a newly built view.
     */
    private LPAnimChangeModel lastPageChangeModel;
    private BlackboardContainer blackImageWindow;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private float currentScrollTop;

    private boolean isPPTAttached;
    private OnPPTCallback callback;

    public PPTView(Context context) {
        this(context, null);
    }

    public PPTView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPTView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Applies the listeners and double-tap flag stored before this view existed, so setters called
     * early still take effect.
     */
    private void initStaticPPTView(PBRoom room) {
        staticPPT = new WhiteboardView(context);
        staticPPT.attachPBRoom(room);
        addView(staticPPT, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        staticPPT.setOnViewTapListener(onViewTapListener);
        if (onDoubleTapListener != null) {
            staticPPT.setOnDoubleTapListener(onDoubleTapListener);
        }
        staticPPT.setDoubleTapScaleEnable(isDoubleTapScaleEnable);
        staticPPT.setDocList(mDocList);
    }

    private void initAnimPPTView(PBRoom room) {
        animPPT = new PPTAnimController(this);
        animPPT.attachRoom(room);
        animPPT.setViewTapListener(onViewTapListener);
        if (onDoubleTapListener != null) {
            animPPT.setDoubleTapListener(onDoubleTapListener);
        }
        animPPT.setDocList(mDocList);
    }

    private void initSmallCourseBlackboardView(PBRoom room) {
        if (room.isSmallCourseSignalPlayback()) {
            blackImageWindow = new BlackboardContainer(context);
            blackImageWindow.setRoom(room);
            blackImageWindow.setDocList(mDocList);
            addView(blackImageWindow.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * The blackboard and the active PPT view are always set to opposite states: making the
     * blackboard VISIBLE makes the PPT view INVISIBLE, and the reverse.
     */
    private void setBlackImageWindowVisibility(int visibility) {
        if (blackImageWindow == null) return;
        blackImageWindow.getView().setVisibility(visibility);
        if (isAnimPPT()) {
            if (animPPT != null) {
                animPPT.setViewVisibility(visibility == VISIBLE ? INVISIBLE : VISIBLE);
            }
        } else {
            if (staticPPT != null) {
                staticPPT.setVisibility(visibility == VISIBLE ? INVISIBLE : VISIBLE);
            }
        }
    }

    /**
     * The checks run in order. Any H5 document forces the animated view even when
     * BJYPlayerSDK.DISABLE_ANIM_PPT is set. Failing that, the global flag can disable it.
     * Otherwise the animated view needs isAnimPPTEnable and at least one document with a non-empty
     * docUrl.
     */
    private boolean isAnimPPT() {
        if (didRoomContainsH5PPT()) {
            return true;
        }
        if (BJYPlayerSDK.DISABLE_ANIM_PPT) {
            return false;
        }
        return isAnimPPTEnable && didRoomContainsAnimPPT();
    }

    private boolean didRoomContainsAnimPPT() {
        // Needs pbRoom from attachRoom, because an empty list is reloaded from it.
        if (docList == null || docList.isEmpty()) {
            docList = pbRoom.getDocListVM().getDocList();
        }
        if (docList == null || docList.isEmpty()) return false;
        for (PlaybackDocListVM.DocInfo doc : docList) {
            if (!TextUtils.isEmpty(doc.docUrl)) {
                return true;
            }
        }

        return false;
    }

    private void initDocList(List<PlaybackDocListVM.DocInfo> docInfoList) {
        mDocList = docInfoList;
        attachPPT();
    }

    /**
     * Set only by onLoadFinish. Until then, animated page changes are parked instead of being sent
     * to animPPT.
     */
    private boolean isLoadFinish;

    private void updatePage(LPAnimChangeModel model, boolean withAnim) {
        // Every page change first hides the blackboard; only docId "0" with a blackboard present
        // shows it again.
        setBlackImageWindowVisibility(INVISIBLE);
        lastPageChangeModel = model;

        if ("0".equals(model.docId) && blackImageWindow != null) {
            setBlackImageWindowVisibility(VISIBLE);
            blackImageWindow.getWhiteboard().updatePage(model.absoluteIndex, withAnim);
            return;
        }

        if (isAnimPPT()) {
            // animPPT does not take a page before its content has loaded, so the model is kept and
            // replayed from onLoadFinish or onAnimPageChangeFinish.
            if (!isLoadFinish) {
                skippedChangeModel = model;
                return;
            }
            animPPT.onPageChanged(model);
        } else {
            // absoluteIndex indexes mDocList directly. For example, index 5 with 3 entries is
            // parked and logged, and is retried on the next recover or attachPPT. The log is
            // skipped while the list is still empty.
            if (model.absoluteIndex >= mDocList.size()) {
                skippedChangeModel = model;
                if (!mDocList.isEmpty()) {
                    AliYunLogHelper.getInstance().addErrorLog("PPTView updatePage 下标越界 index=" + model.absoluteIndex + ", mDocList.size()=" + mDocList.size());
                }
                return;
            }
            staticPPT.updatePage(model.absoluteIndex, withAnim);
        }

    }

    /**
     * Assumes animPPT exists; it is reached only from animated-view paths.
     */
    private void clearShape() {
        animPPT.getWhiteboard().onShapeClear();
    }


    private void attachPPT() {
        boolean isAnim = isAnimPPT();
        RenderState docType = isAnim ? RenderState.ANIM : RenderState.STATIC;

        // Reloaded from the VM, so it replaces the list that initDocList just stored.
        mDocList = pbRoom.getDocListVM().getDocList();

        // On the first call, or whenever the type changes, all child views are destroyed and the
        // new view is built, plus the blackboard when applicable. Otherwise the existing views
        // only receive the new list.
        if (docType != pptViewType) {
            destroyView();
            pptViewType = docType;
            if (pptViewType == RenderState.STATIC) {
                initStaticPPTView(pbRoom);
            } else {
                initAnimPPTView(pbRoom);
            }

            initSmallCourseBlackboardView(pbRoom);
        } else {
            if (blackImageWindow != null) {
                blackImageWindow.setDocList(mDocList);
            }
            if (pptViewType == RenderState.STATIC) {
                staticPPT.setDocList(mDocList);
            } else {
                animPPT.setDocList(mDocList);
            }
        }
        // Replays the last page onto the new or updated view without animation.
        if (lastPageChangeModel != null) {
            updatePage(lastPageChangeModel, false);
        }

        // Marks the view as ready and notifies the callback only after the page has been restored.
        isPPTAttached = true;
        if (callback != null) {
            callback.attached();
        }
    }

    private boolean didRoomContainsH5PPT() {
        if (docList == null || docList.isEmpty()) {
            docList = pbRoom.getDocListVM().getDocList();
        }
        // Only the first entry of each document is tested, and Math.max(1, ...) keeps the loop
        // advancing when pageCount is 0. For example, with page counts 3 and 2, only indices 0 and
        // 3 are checked.
        if (docList == null || docList.isEmpty()) return false;
        // step over each document by its page count
        for (int i = 0; i < docList.size(); i += Math.max(1, docList.get(i).pageCount)) {
            if (docList.get(i).h5PPT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the model's sizes through UtilsKt.getDp and pushes them to the whiteboard before
     * requesting this page's shapes and resetting its display rect.
     */
    private void requestAllShapes(LPAnimChangeModel model) {
        int width = UtilsKt.getDp(model.width);
        int height = UtilsKt.getDp(model.height);
        animPPT.getWhiteboard().setCurrentWidth(width);
        animPPT.getWhiteboard().setCurrentHeight(height);
        animPPT.getWhiteboard().setIdentity(model);
        animPPT.getWhiteboard().requestPageAllShapes(model);
        animPPT.getWhiteboard().resetDisplayRec(width, height);
    }

    private void recoverSkippedPageChange() {
        if (skippedChangeModel == null) return;
        updatePage(skippedChangeModel, false);
        skippedChangeModel = null;
    }

    /**
     * Resets pptViewType so the next attachPPT rebuilds, and clears isPPTAttached before telling
     * the callback.
     */
    private void destroyView() {
        if (staticPPT != null) {
            staticPPT.destroy();
        }
        if (animPPT != null) {
            animPPT.destroyViews();
        }
        removeAllViews();
        pptViewType = RenderState.NOT_INIT;
        isPPTAttached = false;
        if (callback != null) {
            callback.destroy();
        }
    }

    /**
     * Each subscription observes on the main thread because its handler touches views. All of them
     * are held in compositeDisposable for destroy or release.
     */
    public void attachRoom(PBRoom room) {
        this.pbRoom = room;
        compositeDisposable.add(room.getDocListVM().getObservableOfDocListChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initDocList));
        compositeDisposable.add(room.getDocListVM().getObservableOfDocPageIndex()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> updatePage(model, false)));
        // distinctUntilChanged drops repeated scroll ratios. The last ratio is stored so onLayout
        // can reapply it.
        compositeDisposable.add(room.getDocListVM().getObservableOfDocUpdate()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(scrollTop -> {
                    currentScrollTop = scrollTop;
                    if (blackImageWindow != null) {
                        blackImageWindow.scrollToRatio(scrollTop);
                    }
                }));
    }

    /**
     * Acts only for the animated view; the flag tells the next onAnimPageSize that the reload came
     * from a resize.
     */
    public void sizeChange() {
        if (isAnimPPT() && animPPT != null) {
            isSizeChange = true;
            animPPT.refreshSize();
        }
    }

    public void setZoomable(boolean zoomable) {
        if (staticPPT != null) {
            staticPPT.setZoomable(zoomable);
        }
        if (animPPT != null) {
            animPPT.setZoomable(zoomable);
        }
    }

    @Override
    public void onLoadFinish() {
        isLoadFinish = true;
        recoverSkippedPageChange();
    }

    /**
     * Ignored while any H5 document exists, since isAnimPPT would still return true. Otherwise the
     * switch takes effect through attachPPT, which rebuilds if the type changes.
     */
    public void setAnimPPTEnable(boolean animPPTEnable) {
        if (didRoomContainsH5PPT()) {
            return;
        }
        isAnimPPTEnable = animPPTEnable;
        attachPPT();
    }

    @Override
    public void onAnimPageChangeStart(boolean isStep) {
        //翻页请求开始时，把不属于这一页的图形删除
        if (!isStep)
            clearShape();
    }

    @Override
    public void onAnimPageChangeFinish(LPAnimChangeModel model) {
        // isRepair is false only for a step change when the whiteboard already has a drawable and
        // a document, so in-page animation steps keep their shapes. Sizes are divided by the doc
        // scale and truncated; for example, width 1600 at scale 2.0 becomes 800.
        boolean isValid = model.width > 0 && model.height > 0;
        boolean isRepair = !(model.isStepChange && ((ImageView) animPPT.getWhiteboard()).getDrawable() != null && animPPT.hasDoc());

        if (isValid && isRepair) {
            model.width = (int) (model.width / animPPT.getDocScale());
            model.height = (int) (model.height / animPPT.getDocScale());

            lpAnimChangeModel = model;

            //记录下图片的实际宽高(除去初始缩放系数）
            imageWidth = lpAnimChangeModel.width;
            imageHeight = lpAnimChangeModel.height;
            clearShape();

            requestAllShapes(this.lpAnimChangeModel);
            animPPT.setBlankBitmap(UtilsKt.getDp(imageWidth), UtilsKt.getDp(imageHeight));
            animPPT.updateDocExtra(model);
        }
        // Runs whether or not the size was updated, releasing any page change parked during
        // loading.
        recoverSkippedPageChange();
        if (onPPTErrorListener != null)
            onPPTErrorListener.onAnimPPTLoadFinish();

    }

    @Override
    public void onAnimPageSize(int width, int height) {
        boolean isValid = width > 0 && height > 0;

        if (isValid && isSizeChange) {
            //当sizechange触发的图片加载后才需要改变宽高
            isSizeChange = false;
            // Unlike onAnimPageChangeFinish, sizes here are rounded rather than truncated. For
            // example, 1001 at scale 2.0 gives 501 from 500.5.
            float unscaledWidth = width / animPPT.getDocScale();
            float unscaledHeight = height / animPPT.getDocScale();
            lpAnimChangeModel.width = Math.round(unscaledWidth);
            lpAnimChangeModel.height = Math.round(unscaledHeight);

            //记录下图片的实际宽高(除去初始缩放系数）
            imageWidth = lpAnimChangeModel.width;
            imageHeight = lpAnimChangeModel.height;
            clearShape();

            requestAllShapes(this.lpAnimChangeModel);
            // Posting to the whiteboard defers the blank bitmap and the zoom sync to a later turn
            // of the UI thread's message queue.
            animPPT.getWhiteboard().post(() -> {
                animPPT.setBlankBitmap(UtilsKt.getDp(imageWidth), UtilsKt.getDp(imageHeight));
                animPPT.syncWhiteboardZoom();
            });
        }
    }

    @Override
    public void onAnimMaxPageChanged(int maxPage, boolean hasMp3, boolean hasMp4) {
    }

    @Override
    public void onAnimPageLoadStart() {
        if (onPPTErrorListener != null)
            onPPTErrorListener.onAnimPPTLoadStart();
    }

    /**
     * 在 onAnimPageLoadError() 方法中，会有一些错误，导致 animPPT 不可用，所以要兼容报错后，走 normal ppt
     */
    public void setPPTErrorListener(OnPPTErrorListener onPPTErrorListener) {
        this.onPPTErrorListener = onPPTErrorListener;
    }

    @Override
    public void onAnimPageLoadError(LPError lpError) {
        // Any error code other than -2007 switches to the static view through
        // setAnimPPTEnable(false). The listener is told in every case.
        if (lpError.getCode() != -2007)
            setAnimPPTEnable(false);
        if (onPPTErrorListener != null)
            onPPTErrorListener.onAnimPPTLoadError(lpError.getCode(), lpError.getMessage());

        LPLogger.w(TAG, "onError:" + lpError.getMessage() + "   errorCode:" + lpError.getCode());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (blackImageWindow != null) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Fits the blackboard to the largest centred 16:9 box inside the measured size. For
            // example, with 1000x900, 1000 < 900*16/9 = 1600, so the height becomes 1000*9/16 =
            // 562 and the width stays 1000.
            if (height == 0 || width == 0) return;
            int acHeight = height;
            int acWidth = width;
            if (width < height * 16 / 9) {
                acHeight = width * 9 / 16;
            } else {
                acWidth = height * 16 / 9;
            }
            LayoutParams layoutParams = (LayoutParams) blackImageWindow.getView().getLayoutParams();
            layoutParams.width = acWidth;
            layoutParams.height = acHeight;
            layoutParams.addRule(CENTER_IN_PARENT);
            blackImageWindow.getView().setLayoutParams(layoutParams);
            // The size passed on keeps the box width and multiplies the box height by
            // pbRoom.getSmallCourseBlackboardPage().
            blackImageWindow.setSize(acWidth, acHeight * pbRoom.getSmallCourseBlackboardPage());
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reapplies the last stored scroll ratio after each layout pass.
        if (blackImageWindow != null) {
            blackImageWindow.scrollToRatio(currentScrollTop);
        }
    }

    /**
     * Stored for views built later, and forwarded now only to the view that matches the current
     * type.
     */
    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
        if (isAnimPPT()) {
            if (animPPT != null) {
                animPPT.setViewTapListener(this.onViewTapListener);
            }
        } else {
            if (staticPPT != null) {
                staticPPT.setOnViewTapListener(onViewTapListener);
            }
        }
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        this.onDoubleTapListener = onDoubleTapListener;
        if (isAnimPPT()) {
            if (animPPT != null) {
                animPPT.setDoubleTapListener(onDoubleTapListener);
            }
        } else {
            if (staticPPT != null) {
                staticPPT.setOnDoubleTapListener(onDoubleTapListener);
            }
        }
    }

    /**
     * Only the static view takes this flag.
     */
    public void setDoubleTapScaleEnable(boolean doubleTapScaleEnable) {
        isDoubleTapScaleEnable = doubleTapScaleEnable;
        if (staticPPT != null) {
            staticPPT.setDoubleTapScaleEnable(doubleTapScaleEnable);
        }
    }


    public void setPPTCallback(OnPPTCallback callback) {
        this.callback = callback;
    }

    public boolean isPPTAttached() {
        return isPPTAttached;
    }

    /**
     * destroy disposes compositeDisposable, so under RxJava anything added later is disposed at
     * once. release only clears it, which leaves attachRoom usable again.
     */
    public void destroy() {
        onPPTErrorListener = null;
        destroyView();
        callback = null;
        compositeDisposable.dispose();
    }

    public void release() {
        onPPTErrorListener = null;
        destroyView();
        callback = null;
        compositeDisposable.clear();
    }

    /**
     * attached fires at the end of attachPPT. destroy fires each time destroyView runs, including
     * right before a rebuild.
     */
    public interface OnPPTCallback {
        void attached();

        void destroy();
    }

    public interface OnPPTErrorListener {
        void onAnimPPTLoadError(int code, String msg);

        void onAnimPPTLoadFinish();

        void onAnimPPTLoadStart();
    }
}
