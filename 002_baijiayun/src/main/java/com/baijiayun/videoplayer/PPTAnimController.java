/*
 * Stacks an animated-document web view and a zoomable whiteboard over a PPTView and keeps the two
 * in step. attachRoom creates both views and adds them to the PPTView, and setDocList and
 * onPageChanged rely on that having happened because they do not null-check. Zoom, drag and fling
 * gestures on the whiteboard are turned into a shared LPDocumentUpdateModel of scale and scroll
 * ratios, which is pushed to the web view. updateDocExtra rebuilds that model on a page change,
 * and buildDocUpdateModel refreshes its extra in place on each gesture.
 */
package com.baijiayun.videoplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baijiayun.livebase.widgets.view.photoview.OnScaleChangedListener;
import com.baijiayun.livebase.widgets.view.photoview.OnViewDragListener;
import com.baijiayun.livebase.widgets.view.photoview.OnViewTapListener;
import com.baijiayun.livebase.widgets.view.photoview.PhotoViewAttacher;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.mocklive.PBRoomImpl;
import com.baijiayun.playback.ppt.PPTView;
import com.baijiayun.playback.ppt.WhiteboardView;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.playback.ppt.animppt.LPAnimPPTView;
import com.baijiayun.playback.ppt.animppt.LPDocExtraModel;
import com.baijiayun.playback.ppt.animppt.LPDocumentUpdateModel;

import java.text.DecimalFormat;
import java.util.List;

public class PPTAnimController {

    public WhiteboardView whiteboard;
    public LPAnimPPTView animPPT;
    public PPTView pptView;
    /**
     * This is the one model shared by updateDocExtra, buildDocUpdateModel, syncWhiteboardZoom,
     * getDocScale and hasDoc. Gesture updates mutate its extra rather than replacing it.
     */
    public LPDocumentUpdateModel documentUpdate = new LPDocumentUpdateModel();
    /**
     * This is the buffer for Matrix.getValues. Index 2 holds the x translation and index 5 the y
     * translation.
     */
    public final float[] matrixValues = new float[9];
    /**
     * The pattern writes the scale with two decimals, so 1.5 becomes "1.50".
     */
    public final DecimalFormat scaleFormat = new DecimalFormat("0.00");

    public PPTAnimController(PPTView pptView) {
        this.pptView = pptView;
    }

    public void attachRoom(PBRoom room) {
        createViews(room);
        layoutViews();
    }

    public void setViewVisibility(int visibility) {
        if (pptView == null || whiteboard == null || animPPT == null) {
            return;
        }
        animPPT.setVisibility(visibility);
        whiteboard.setVisibility(visibility);
    }

    public void setDocList(List<PlaybackDocListVM.DocInfo> docList) {
        whiteboard.setDocList(docList);
    }

    public WhiteboardView getWhiteboard() {
        return whiteboard;
    }

    public void onPageChanged(LPAnimChangeModel changeModel) {
        animPPT.gotoPage(changeModel);
        // Only when the document id is "0" does the whiteboard's page id follow the change.
        if ("0".equals(changeModel.docId)) {
            whiteboard.setPageId(changeModel.pageId);
        }
    }

    public void refreshSize() {
        if (animPPT != null) {
            animPPT.sizeChange();
        }
    }

    public void setBlankBitmap(int pptWidth, int pptHeight) {
        // createBitmap rejects a width or height that is not positive. The bitmap is created even
        // when there is no whiteboard to receive it.
        Bitmap bitmap = Bitmap.createBitmap(pptWidth, pptHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Alpha 0 leaves the whole bitmap transparent.
        canvas.drawARGB(0, 0, 0, 0);
        if (whiteboard != null) {
            whiteboard.setImageBitmap(bitmap);
        }
    }

    public float getDocScale() {
        // Reads the extra written by updateDocExtra or buildDocUpdateModel. A scale string that
        // does not parse throws NumberFormatException.
        return Float.parseFloat(documentUpdate.extra.scale);
    }

    public boolean hasDoc() {
        return !TextUtils.isEmpty(documentUpdate.extra.docId);
    }

    public void updateDocExtra(LPAnimChangeModel info) {
        documentUpdate.docId = info.docId;
        documentUpdate.ts = String.valueOf(System.currentTimeMillis());
        LPDocExtraModel docExtra = new LPDocExtraModel();
        docExtra.page = info.page;
        docExtra.docId = info.docId;
        docExtra.step = info.step;
        docExtra.fitWay = 1;
        // The whiteboard scale is clamped to the range 1–3, so 0.8 becomes 1 and 4.5 becomes 3.
        float zoom = Math.min(Math.max(whiteboard.getScale(),1), 3);

        readMatrixValues();
        float scrollLeft = matrixValues[2];
        float scrollTop = matrixValues[5];
        float width = whiteboard.getCurrentWidth() * zoom;
        float height = whiteboard.getCurrentHeight() * zoom;

        // The scroll is stored as a fraction of the zoomed size. For example, a current width of
        // 1000 at zoom 2 gives 2000, and a translation of -500 gives -0.25, which is stored as
        // "0.25" after the absolute value.
        float scrollLeftRatio = scrollLeft / width;
        float scrollTopRatio = scrollTop / height;

        docExtra.scale = scaleFormat.format(zoom);
        docExtra.scrollLeft = String.valueOf(Math.abs(scrollLeftRatio));
        docExtra.scrollTop = String.valueOf(Math.abs(scrollTopRatio));
        documentUpdate.extra = docExtra;
        if (animPPT != null) {
            animPPT.syncZoomAndScroll(documentUpdate);
        }
    }

    public void syncWhiteboardZoom() {
        if (whiteboard != null) {
            whiteboard.syncZoomAndScroll(documentUpdate.extra);
        }
    }

    public void destroyViews() {
        if (animPPT != null) {
            animPPT.destroy();
            animPPT = null;
        }
        if (whiteboard != null) {
            whiteboard.destroy();
            whiteboard = null;
        }
    }

    public void setViewTapListener(OnViewTapListener listener) {
        if (whiteboard != null) {
            whiteboard.setOnViewTapListener(listener);
        }
    }

    public void setDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        if (whiteboard != null) {
            whiteboard.setOnDoubleTapListener(listener);
        }
    }

    public void setDragListener(OnViewDragListener listener) {
        if (whiteboard != null) {
            whiteboard.setOnViewDragListener(listener);
        }
    }

    public void setScaleListener(OnScaleChangedListener listener) {
        if (whiteboard != null) {
            whiteboard.setOnScaleChangeListener(listener);
        }
    }

    public void setFlingListener(PhotoViewAttacher.FlingFinishListener listener) {
        if (whiteboard != null) {
            whiteboard.setFlingFinishListener(listener);
        }
    }

    public void setZoomable(boolean zoomable) {
        if (whiteboard != null) {
            whiteboard.setZoomable(zoomable);
        }
    }

    public final void readMatrixValues() {
        if (whiteboard != null) {
            whiteboard.getImageMatrix().getValues(matrixValues);
        }
    }

    public final void bindScaleListeners() {
        // Each of the three gestures rebuilds the shared model from the whiteboard's current
        // matrix and sends it to the web view. The listeners dereference animPPT, so they belong
        // to a pair of views created together.
        setScaleListener((scaleFactor, focusX, focusY) -> animPPT.syncZoomAndScroll(buildDocUpdateModel()));
        setDragListener((dx, dy) -> animPPT.syncZoomAndScroll(buildDocUpdateModel()));
        setFlingListener((velocityX, velocityY) -> animPPT.syncZoomAndScroll(buildDocUpdateModel()));
    }

    public final LPDocumentUpdateModel buildDocUpdateModel() {
        // This repeats updateDocExtra's arithmetic but writes into the existing extra. It
        // therefore relies on extra having been set, as updateDocExtra does.
        readMatrixValues();
        float scrollLeft = matrixValues[2];
        float scrollTop = matrixValues[5];
        float zoom = Math.min(Math.max(whiteboard.getScale(), 1), 3);
        float width = whiteboard.getCurrentWidth() * zoom;
        float height = whiteboard.getCurrentHeight() * zoom;
        float scrollLeftRatio = scrollLeft / width;
        float scrollTopRatio = scrollTop / height;

        documentUpdate.extra.scale = scaleFormat.format(zoom);
        documentUpdate.extra.scrollLeft = String.valueOf(Math.abs(scrollLeftRatio));
        documentUpdate.extra.scrollTop = String.valueOf(Math.abs(scrollTopRatio));
        return documentUpdate;
    }

    public final void createViews(PBRoom room) {
        // If either view exists the method returns, so destroyViews, which nulls both fields, must
        // run before the views can be created again.
        if (animPPT != null || whiteboard != null) {
            return;
        }
        animPPT = new LPAnimPPTView(pptView.getContext());
        animPPT.setPBRoom(room);
        whiteboard = new WhiteboardView(pptView.getContext());
        whiteboard.attachPBRoom(room);

        bindScaleListeners();

        animPPT.setRouterListener(pptView);
        // The web view's URL carries the room id, the session id and the room token, with "0" in
        // place of a null token. The casts require the room to be a PBRoomImpl.
        String url = ((PBRoomImpl) room).getDefaultWhiteboardUrl() +
                "?class_id=" + room.getRoomId() +
                "&session_id=" + ((PBRoomImpl) room).getSessionIdString() +
                "&token=" + (room.getRoomToken() == null ? "0" : room.getRoomToken()) +
                "&user_avatar=" +
                "&user_group=0" +
                "&user_id=926180" +
                "&user_name=PlaybackStudent" +
                "&user_number=10086" +
                "&user_type=0" +
                "&can_page=0" +
                "&has_whiteboard=1" +
                "&need_all_doc=1" +
                "&sync_scroll=1";
        animPPT.loadUrl(url);
    }

    public final void layoutViews() {
        if (pptView == null || whiteboard == null || animPPT == null) {
            return;
        }
        // Both views are detached from pptView first, so repeated layout calls re-add them rather
        // than stacking duplicates.
        if (whiteboard.getParent() != null) {
            pptView.removeView(whiteboard);
        }
        if (animPPT.getParent() != null) {
            pptView.removeView(animPPT);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // animPPT is added before the whiteboard, so the whiteboard is drawn on top and is the
        // first to receive touches.
        pptView.addView(animPPT, layoutParams);
        pptView.addView(whiteboard, layoutParams);
        animPPT.sizeChange();
    }
}
