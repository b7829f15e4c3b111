/*
 * Shows one document page as a zoomable image and draws the page's whiteboard shapes on top of it
 * during playback. attachPBRoom takes the room, the doc list and a shape VM, and the VM's receiver
 * calls back into the onShape* methods. updatePage picks an index. loadCurrentPage then loads the
 * background through Glide, using a local file when offline and backup hosts on failure; when the
 * bitmap arrives it clears the shapes, requests that page's shapes, and resetDisplayRec converts
 * buffered models at the bitmap's size. onDraw paints finished shapes, then in-progress freehand
 * strokes, then the loading placeholder. attachPBRoom has to run before any page load, because URL
 * building reads pbRoom.
 */
package com.baijiayun.playback.ppt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.glide.Glide;
import com.baijiayun.glide.load.engine.DiskCacheStrategy;
import com.baijiayun.glide.request.RequestOptions;
import com.baijiayun.glide.request.target.SimpleTarget;
import com.baijiayun.glide.request.target.Target;
import com.baijiayun.glide.request.transition.Transition;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.livebase.utils.AliCloudImageUtil;
import com.baijiayun.livebase.utils.LPBJUrl;
import com.baijiayun.livebase.widgets.view.photoview.PhotoView;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.LPShapeModel;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.playback.ppt.animppt.LPDocExtraModel;
import com.baijiayun.playback.ppt.util.LPShapeConverter;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.playback.viewmodel.DocListVM;
import com.baijiayun.playback.viewmodel.ShapeVM;
import com.baijiayun.videoplayer.PlaybackDocListVM;
import com.baijiayun.videoplayer.Shape;
import com.baijiayun.videoplayer.core.R;
import com.baijiayun.videoplayer.WhiteboardShapeReceiver;
import com.baijiayun.videoplayer.FreehandShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WhiteboardView extends PhotoView implements Whiteboard {
    private static final String TAG = WhiteboardView.class.getCanonicalName();
    private static final int DEFAULT_PPT_RECT_SIDE_LENGTH = BJYPlayerSDK.STATIC_PPT_DEFAULT_SIZE;
    /**
     * Finished shapes drawn on every frame. A ConcurrentLinkedQueue iterates weakly consistently,
     * so adds and removes from callbacks do not break the loop in onDraw.
     */
    private ConcurrentLinkedQueue<Shape> shapeList = new ConcurrentLinkedQueue<>();
    /**
     * Raw models held by setShapeModels until resetDisplayRec can convert them with a known page
     * size.
     */
    private ConcurrentLinkedQueue<LPShapeModel> shapeModelList = new ConcurrentLinkedQueue<>();
    /**
     * One merged in-progress freehand stroke per nonce. Insertion order is kept, so strokes are
     * drawn in the order they first arrived.
     */
    private LinkedHashMap<String, FreehandShape> appendingShapeMap = new LinkedHashMap<>();
    /**
     * Received pieces of each unfinished stroke, keyed by nonce and kept sorted by pieceIndex,
     * from which the merged stroke is rebuilt.
     */
    private HashMap<String, ArrayList<FreehandShape>> appendedShapeMap = new HashMap<>();

    /**
     * Append models held the same way as shapeModelList until the next resetDisplayRec.
     */
    private ArrayList<LPShapeModel> appendedShapeModelList = new ArrayList<>();
    private PBRoom pbRoom;
    // 代表的是VM中的数据列表
    private List<PlaybackDocListVM.DocInfo> mDocList = new ArrayList<>();
    private DocListVM docListVM;
    private WhiteboardShapeReceiver shapeDispatcher;
    private ShapeVM shapeVM;
    private String docId;
    /**
     * For docId "0", getPage returns pageId; for other documents it returns page.
     */
    private int page, pageId;

    //加载中占位图
    private Bitmap loadingImage;

    //是否显示加载loading标识
    private boolean isLoading = true;
    /**
     * Size used to map shape coordinates and zoom offsets: the loaded bitmap's size, or the size
     * set from outside in blackboard mode.
     */
    private int currentWidth, currentHeight;

    private List<String> backupPicHost;
    /**
     * -1 keeps the original host; each failed load moves it cyclically through backupPicHost. It
     * is not reset between pages, so later pages start on the last host tried.
     */
    public int backupPicHostIndex = -1;
    private String defaultPicHost;
    private Target<Bitmap> target;
    /**
     * Reset to 0 on each page load, which limits every page to three retries.
     */
    private int retryCount = 0;
    private boolean isSmallCourseBlackboard;//当前是否在小班课课件上

    /**
     * Index last passed to updatePage, -1 until the first call.
     */
    private int mPageIndex = -1;

    public WhiteboardView(Context context) {
        this(context, null);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhiteboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParameters();
    }

    /**
     * Decodes the placeholder once; onDraw paints it while isLoading is true.
     */
    private void initParameters() {
        loadingImage = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pb_bg_ppt_place_holder);
    }

    /**
     * Shapes are drawn through the current image matrix, so they follow the zoom and pan applied
     * to the image.
     */
    private void drawAllShapes(Canvas canvas) {
        if (shapeList == null) {
            return;
        }
        for (Shape shape : shapeList) {
            if (shape.isValid()) {
                shape.draw(canvas, getImageMatrix());
            }
        }
    }

    private void drawAppendingShape(Canvas canvas) {
        if (appendingShapeMap == null || appendingShapeMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, FreehandShape> entry : appendingShapeMap.entrySet()) {
            FreehandShape shape = entry.getValue();
            if (shape.isValid()) {
                shape.draw(canvas, getImageMatrix());
            }
        }
    }

    /**
     * Out-of-range indexes do nothing. For docId "0", the page number comes from sortIndex, with
     * -1 mapped to 0; for other documents it comes from pageCount. In blackboard mode no image is
     * loaded; shapes are cleared and requested, then placed using the stored size.
     */
    private void loadCurrentPage(final int index) {
        if (index >= mDocList.size() || index < 0)
            return;

        docId = mDocList.get(index).docId;
        // In blackboard mode only docId "0" entries go on; the others return here with docId
        // already overwritten.
        if (!"0".equals(docId) && isSmallCourseBlackboard) {// 当前展示的不是小班课课件
            return;
        }

        if ("0".equals(docId)) {
            page = mDocList.get(index).sortIndex == -1 ? 0 : mDocList.get(index).sortIndex;
            pageId = page;
        } else {
            page = mDocList.get(index).pageCount;
        }

        if (isSmallCourseBlackboard) {
            onShapeClear();
            requestPageAllShapes(index);
            resetDisplayRec(currentWidth, currentHeight);
            return;
        }
        String url = getBackgroundUrl(index);
        // Asks the image service for a version that fits in a DEFAULT_PPT_RECT_SIDE_LENGTH square.
        final String cdnUrl = AliCloudImageUtil.getScaledUrl(url, "m_lfit", DEFAULT_PPT_RECT_SIDE_LENGTH, DEFAULT_PPT_RECT_SIDE_LENGTH);
        LPLogger.d(TAG, "loadUrl position=" + index + ",url=" + cdnUrl);
        // The target is kept in a field so retries load into the same target and destroy can clear
        // it.
        retryCount = 0;
        target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Old shapes are cleared and the size stored before the page's shapes are
                // requested, so buffered models convert at this bitmap's size and not the previous
                // page's.
                onShapeClear();
                setCurrentWidth(resource.getWidth());
                setCurrentHeight(resource.getHeight());
                requestPageAllShapes(index);
                resetDisplayRec(resource.getWidth(), resource.getHeight());
                setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // The check runs at failure time and retryCount rises inside the delayed task, so
                // there are at most three retries. With hosts [a,b] and index -1 they go to a, b,
                // then a; with no hosts the same URL is retried.
                if (retryCount < 3) {
                    postDelayed(() -> {
                        LPLogger.d(TAG, "onLoadFailed " + cdnUrl);
                        // A destroyed context stops the retry chain.
                        if (PBUtils.isContextDestroyed(getContext()))
                            return;
                        if (backupPicHost != null && backupPicHost.size() != 0) {
                            backupPicHostIndex = (backupPicHostIndex + 1) % backupPicHost.size();
                        }
                        String failBackCdnUrl = generateCDNUrl(cdnUrl, backupPicHostIndex);
                        if(PBUtils.isValidContextForGlide(getContext())){
                            Glide.with(getContext()).asBitmap().load(failBackCdnUrl).into(target);
                        }
                        retryCount++;
                        AliYunLogHelper.getInstance().addErrorLog("静态课件加载失败. 重试地址= " + failBackCdnUrl + " 重试次数=" + retryCount);
                    }, 1000);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
                LPLogger.d(TAG, "onLoadCleared " + cdnUrl);
            }
        };
        if(PBUtils.isValidContextForGlide(getContext())) {
            Glide.with(getContext()).asBitmap()
                    .load(generateCDNUrl(cdnUrl, backupPicHostIndex))
                    .into(target);
            // Neighbouring pages are only prefetched when playing online.
            if (!pbRoom.isPlaybackOffline()) {
                preload(index);
            }
        }
    }

    /**
     * 预加载相邻page的图片
     */
    private void preload(int index) {
        // Caches the decoded images of index-1 and index+1 on disk. getBackgroundUrl returns ""
        // past either end, so edge pages skip that side. Prefetch uses the plain CDN URL, not a
        // backup-host URL.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        if (!TextUtils.isEmpty(getBackgroundUrl(index + 1))) {
            String nextUrl = getBackgroundUrl(index + 1);
            String nextCdnUrl = AliCloudImageUtil.getScaledUrl(nextUrl, "m_lfit", DEFAULT_PPT_RECT_SIDE_LENGTH, DEFAULT_PPT_RECT_SIDE_LENGTH);
            Glide.with(getContext())
                    .asBitmap()
                    .load(nextCdnUrl)
                    .apply(options)
                    .preload();
        }

        if (!TextUtils.isEmpty(getBackgroundUrl(index - 1))) {
            String preUrl = getBackgroundUrl(index - 1);
            String preCdnUrl = AliCloudImageUtil.getScaledUrl(preUrl, "m_lfit", DEFAULT_PPT_RECT_SIDE_LENGTH, DEFAULT_PPT_RECT_SIDE_LENGTH);
            Glide.with(getContext())
                    .asBitmap()
                    .load(preCdnUrl)
                    .apply(options)
                    .preload();
        }
    }

    /**
     * Offline playback prefers a local file matched by file name, falling back to docExtra.
     */
    private String getBackgroundUrl(int index) {
        if (index >= mDocList.size() || index < 0) {
            return "";
        }
        String url;
        if (pbRoom.isPlaybackOffline()) {
            url = convertUrlToLocal(mDocList.get(index));
        } else {
            url = mDocList.get(index).docExtra;
        }
        return url;
    }


    /**
     * The URL is rewritten only when the index points into backupPicHost and the URL's host equals
     * defaultPicHost. For example, with defaultPicHost h and backupPicHost[1] = b, a URL on host h
     * at index 1 gets its first h replaced by b.
     */
    private String generateCDNUrl(String url, int index) {
        //未设置过备用域名 使用原地址
        if (index == -1) {
            return url;
        }
        if (backupPicHost == null || backupPicHost.size() == 0) {
            return url;
        }

        if (index >= backupPicHost.size()) {
            return url;
        }

        LPBJUrl bjUrl = LPBJUrl.parse(url);

        if (TextUtils.isEmpty(defaultPicHost) || !defaultPicHost.equals(bjUrl.getHost()))
            return url;

        return url.replaceFirst(bjUrl.getHost(), backupPicHost.get(index));
    }

    /**
     * Rebuilds the merged stroke for newShape's nonce from every piece received so far. Pieces
     * arriving as 2, 0, 1 are sorted so their points concatenate in order 0, 1, 2. A piece whose
     * shapeKey and nonce match a finished shape, or that is already stored, is ignored.
     */
    private void handlerShapeAppend(FreehandShape newShape, boolean smooth) {
        if (newShape == null) {
            return;
        }
        //检测已绘制队列部分
        for (Shape currentShape : shapeList) {
            if (currentShape.shapeKey.equals(newShape.shapeKey)
                    && currentShape.nonce.equals(newShape.nonce)) {
                //已经绘制完该笔迹
                return;
            }
        }

        //按nonce累积已追加的笔迹
        ArrayList<FreehandShape> shapes = appendedShapeMap.get(newShape.nonce);
        if (shapes != null && shapes.contains(newShape)) {
            return;
        }
        if (shapes == null) {
            shapes = new ArrayList<>();
        }
        shapes.add(newShape);
        Collections.sort(shapes, (o1, o2) -> o1.pieceIndex - o2.pieceIndex);
        appendedShapeMap.put(newShape.nonce, shapes);

        // 实现笔迹的真正累积
        ArrayList points = new ArrayList<>();
        for (FreehandShape shape : shapes) {
            points.addAll(shape.getPoints());
        }
        FreehandShape tempShape = appendingShapeMap.get(newShape.nonce);
        if (tempShape == null) {
            // The merged stroke is a copy, so received pieces are not altered when its points are
            // replaced.
            tempShape = new FreehandShape(null, null);
            tempShape.copyFrom(newShape);
        }
        tempShape.setSmooth(smooth);
        //将前置点与新点一起处理生成的path
        tempShape.setPoints(points);
        appendingShapeMap.put(newShape.nonce, tempShape);
    }

    /**
     * 转换本地ppt路径
     */
    private String convertUrlToLocal(PlaybackDocListVM.DocInfo docInfo) {
        String docExtra = docInfo.docExtra;
        String fileName;
        if (docExtra.contains("@")) {
            fileName = docExtra.substring(docExtra.lastIndexOf("/") + 1, docExtra.lastIndexOf("@"));
        } else {
            fileName = docExtra.substring(docExtra.lastIndexOf("/") + 1);
        }
        if (pbRoom.tryLocalPPTFile().containsKey(fileName)) {
            return "file://" + pbRoom.tryLocalPPTFile().get(fileName);
        }
        return docExtra;
    }

    ////////////////////////////////////////////////////////
    //                 外部方法
    ////////////////////////////////////////////////////////
    public void attachPBRoom(PBRoom pbRoom) {
        if (pbRoom == null) {
            return;
        }
        this.pbRoom = pbRoom;
        this.backupPicHost = pbRoom.getBackupPicHosts();
        this.defaultPicHost = pbRoom.getDefaultPicHost();
        this.docListVM = pbRoom.getDocListVM();
        this.mDocList = docListVM.getDocList();
        this.shapeDispatcher = new WhiteboardShapeReceiver(this);
        this.shapeVM = pbRoom.newShapeVM(shapeDispatcher);
        this.shapeVM.start();
    }

    /**
     * Uses the same page-number rule as loadCurrentPage, but passes sortIndex as stored, without
     * mapping -1.
     */
    public void requestPageAllShapes(int index) {
        if (index >= mDocList.size() || index < 0 || mDocList.get(index) == null || shapeVM == null) {
            return;
        }
        if ("0".equals(mDocList.get(index).docId)) {
            shapeVM.requestPageAllShape(mDocList.get(index).docId, mDocList.get(index).sortIndex);
        } else {
            shapeVM.requestPageAllShape(mDocList.get(index).docId, mDocList.get(index).pageCount);
        }
    }

    public void requestPageAllShapes(LPAnimChangeModel lpAnimChangeModel) {
        if (shapeVM == null) {
            return;
        }
        // Takes docId from the model, while the page number comes from getPage.
        shapeVM.requestPageAllShape(lpAnimChangeModel.docId, getPage());
    }

    public void drawLoading(boolean drawLoading) {
        isLoading = drawLoading;
        this.invalidate();
    }

    /**
     * Called once a page size is known. Each buffered model is converted at w×h with zero offsets,
     * and models that return null are dropped. Clearing the buffers afterwards means each model is
     * converted only once. Append models are cast to FreehandShape and merged, and the view is
     * redrawn only if something was converted.
     */
    @Override
    public void resetDisplayRec(int w, int h) {
        boolean needRefresh = false;
        if (shapeModelList != null && !shapeModelList.isEmpty()) {
            List<Shape> validShapeList = new ArrayList<>();
            for (LPShapeModel model : shapeModelList) {
                Shape shape = LPShapeConverter.getShapeFromModel(model, w, h, getOffsetWidth(), getOffsetHeight());
                if (shape == null) {
                    continue;
                }
                validShapeList.add(shape);
            }
            shapeList.addAll(validShapeList);
            shapeModelList.clear();
            needRefresh = true;
        }

        if (!appendedShapeModelList.isEmpty()) {
            for (LPShapeModel model : appendedShapeModelList) {
                handlerShapeAppend((FreehandShape) LPShapeConverter.getShapeFromModel(model, w, h, getOffsetWidth(), getOffsetHeight()), model.smooth);
            }
            appendedShapeModelList.clear();
            needRefresh = true;
        }

        if (needRefresh) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image is drawn first, then shapes, then strokes, so the placeholder ends up on top.
        super.onDraw(canvas);

        drawAllShapes(canvas);

        drawAppendingShape(canvas);

        if (isLoading) {
            // Centred: on an 800-wide canvas a 200-wide placeholder starts at x = 300.
            canvas.drawBitmap(loadingImage, (canvas.getWidth() - loadingImage.getWidth()) / 2,
                    (canvas.getHeight() - loadingImage.getHeight()) / 2, null);
        }
    }

    @Override
    public void setShapeModels(List<LPShapeModel> shapes) {
        if (shapeModelList == null) {
            return;
        }
        shapeModelList.addAll(shapes);
    }

    @Override
    public void setShapeAppendModels(List<LPShapeModel> shapeAppendModels) {
        appendedShapeModelList.addAll(shapeAppendModels);
    }

    /**
     * Also hides the loading placeholder. postInvalidate allows calling this off the UI thread.
     */
    @Override
    public void onShapeClear() {
        shapeList.clear();
        appendingShapeMap.clear();
        appendedShapeMap.clear();
        isLoading = false;

        postInvalidate();
    }

    @Override
    public String getDocId() {
        return docId;
    }

    @Override
    public int getPage() {
        return "0".equals(docId) ? pageId : page;
    }

    public void setCurrentHeight(int currentHeight) {
        this.currentHeight = currentHeight;
        // Only height triggers a reload, so set the width first, since loadCurrentPage uses both
        // sizes in blackboard mode.
        if (isSmallCourseBlackboard) {// 小班课白板尺寸变化后重新加载当前页
            shapeList.clear();
            loadCurrentPage(mPageIndex);
        }
    }

    public void setCurrentWidth(int currentWidth) {
        this.currentWidth = currentWidth;
    }

    @Override
    public int getCurrentWidth() {
        return currentWidth;
    }

    @Override
    public int getCurrentHeight() {
        return currentHeight;
    }

    /**
     * Both offsets are zero, so the shape converter maps coordinates onto the full current size.
     */
    @Override
    public int getOffsetWidth() {
        return 0;
    }

    @Override
    public int getOffsetHeight() {
        return 0;
    }

    public void setDocList(List<PlaybackDocListVM.DocInfo> mDocList) {
        this.mDocList = mDocList;
    }

    /**
     * When a finished shape arrives, its pending pieces and merged stroke with the same nonce are
     * dropped, so the stroke is not drawn twice.
     */
    @Override
    public void onShapeAdd(List<Shape> shapes) {
        for (Shape shape : shapes) {
            if (!shapeList.contains(shape)) {
                shapeList.add(shape);
                appendedShapeMap.remove(shape.nonce);
                appendingShapeMap.remove(shape.nonce);
            }

        }
        this.invalidate();
    }

    @Override
    public void onShapeAppend(List<Shape> shapes) {
        //处理添加笔迹
        for (Shape newShape : shapes) {
            // Every appended shape is expected to be a FreehandShape.
            FreehandShape shape = (FreehandShape) newShape;
            handlerShapeAppend(shape, shape.smooth);
        }
        this.invalidate();
    }

    /**
     * The first current shape matching by nonce or by shapeKey is replaced. The new shape goes to
     * the end of the queue, so it is drawn on top. Updates with no match are discarded.
     */
    @Override
    public void onShapeUpdate(List<Shape> shapes) {
        for (Shape newShape : shapes) {
            Shape locShape = null;
            for (Shape currentShape : shapeList) {
                if (newShape.nonce.equals(currentShape.nonce)
                        || newShape.shapeKey.equals(currentShape.shapeKey)) {
                    locShape = currentShape;
                    break;
                }
            }
            if (locShape != null) {
                shapeList.remove(locShape);
                shapeList.add(newShape);
            }
        }

        this.invalidate();
    }

    /**
     * Each string is compared with shapeKey. It removes the first finished shape with that key,
     * the pending pieces whose first piece has that key, and the matching merged stroke.
     */
    @Override
    public void onShapeDelete(List<String> shapes) {
        for (String nonce : shapes) {
            if (TextUtils.isEmpty(nonce)) {
                continue;
            }
            for (Shape currentShape : shapeList) {
                if (nonce.equals(currentShape.shapeKey)) {
                    shapeList.remove(currentShape);
                    break;
                }
            }

            String appendedKey = "";
            for (Map.Entry<String, ArrayList<FreehandShape>> entry : appendedShapeMap.entrySet()) {
                ArrayList<FreehandShape> freehandShapes = entry.getValue();
                if (freehandShapes != null && !freehandShapes.isEmpty()) {
                    if (freehandShapes.get(0).shapeKey.equals(nonce)) {
                        appendedKey = freehandShapes.get(0).nonce;
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(appendedKey)) {
                appendedShapeMap.remove(appendedKey);
            }

            String appendingKey = "";
            //正在绘制的笔迹
            for (Map.Entry<String, FreehandShape> entry : appendingShapeMap.entrySet()) {
                if (nonce.equals(entry.getValue().shapeKey)) {
                    appendingKey = entry.getValue().nonce;
                    break;
                }
            }
            if (!TextUtils.isEmpty(appendingKey)) {
                appendingShapeMap.remove(appendingKey);
            }
        }
        this.invalidate();
    }

    public void updatePage(int index, final boolean isSmoothScroll) {
        // Reloads when the index changes and is below the list size, and on every call in
        // blackboard mode. mPageIndex is stored even when loadCurrentPage returned early, as with
        // a negative index.
        if ((mPageIndex != index && index < mDocList.size()) || isSmallCourseBlackboard) {
            AliYunLogHelper.getInstance().addDebugLog("静态课件翻页 index=" + index + ", 全部文档数量=" + mDocList.size());
            shapeList.clear();
            loadCurrentPage(index);
            mPageIndex = index;
        }
    }

    /**
     * Overrides docId and page from the model. For docId "0", getPage still returns pageId.
     */
    public void setIdentity(LPAnimChangeModel lpAnimChangeModel) {
        docId = lpAnimChangeModel.docId;
        page = lpAnimChangeModel.page;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    /**
     * Clears the image, cancels the pending Glide target and destroys the shape VM. It also resets
     * the host index, the retry count and every shape buffer; pbRoom and mDocList are left in
     * place.
     */
    @Override
    public void destroy() {
        setImageResource(android.R.color.transparent);
        if (target != null) {
            Glide.with(getContext().getApplicationContext()).clear(target);
        }
        docListVM = null;
        if (shapeVM != null) {
            shapeVM.destroy();
            shapeVM = null;
        }
        shapeList.clear();
        shapeModelList.clear();
        backupPicHostIndex = -1;
        retryCount = 0;
        appendedShapeModelList.clear();
        appendingShapeMap.clear();
        appendedShapeMap.clear();
    }

    @Override
    public void setDoubleTapScaleEnable(boolean enable) {
        getAttacher().setDoubleTapScaleEnable(enable);
    }

    @Override
    public void syncZoomAndScroll(LPDocExtraModel extraModel) {
        // Applies zoom and scroll only when the extra info belongs to the shown document. A scale
        // of 1.0, also the fallback passed to getFloatValue, leaves the current zoom untouched.
        // Other scales are clamped to 1–3, and scroll values are negated and multiplied by the
        // current size. For example, scrollLeft 0.25 with width 1000 gives x = -250.
        if (extraModel == null) {
            return;
        }
        if (TextUtils.equals(docId, extraModel.docId)) {// 当前页面文档的额外信息匹配
            float targetScale = LPDocExtraModel.getFloatValue(extraModel.scale, 1.0f);
            if (Float.valueOf(1.0f).equals(targetScale)){
                return;
            }
            targetScale = Math.min(Math.max(targetScale, 1.0f), 3.0f);
            float scrollLeft = LPDocExtraModel.getFloatValue(extraModel.scrollLeft, 0);
            float scrollTop = LPDocExtraModel.getFloatValue(extraModel.scrollTop, 0);

            float nativeCenterXFraction = 0;
            float nativeCenterYFraction = 0;
            float targetTranslationX = -scrollLeft;
            float targetTranslationY = -scrollTop;

            int x = Math.round(targetTranslationX * currentWidth);
            int y = Math.round(targetTranslationY * currentHeight);

            setScaleAndTranslate(targetScale, nativeCenterXFraction, nativeCenterYFraction, x, y);
        }
    }

    /**
     * Must be set before updatePage, since both updatePage and loadCurrentPage branch on it.
     */
    public void setIsSmallCourseBlackboard(boolean isSmallCourseBlackboard) {
        this.isSmallCourseBlackboard = isSmallCourseBlackboard;
    }
}
