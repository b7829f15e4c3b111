/*
 * Hosts a web page of animated slides and passes messages both ways between it and the presenter.
 * The page calls send on the object exposed as "bridge", and the text goes to the presenter, which
 * answers through this view's contract methods; most of these are posted to the UI thread and
 * passed on to the router listener. Outgoing JSON strings are evaluated as bridge.receive calls.
 * Some messages are parked until a matching page change finishes. A wait timer started at page
 * load reports failure unless a page change finishes or a load error arrives first. onPageStarted
 * reads the room, so setPBRoom is expected to run before any page loads.
 */
package com.baijiayun.playback.ppt.animppt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.util.PBJsonUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LPAnimPPTView extends WebView implements LPAnimPPTContract.View, LPAnimPPTRouterListener {
    private static final String TAG = "LPAnimPPTView";

    /**
     * The API 23+ error callback does not report errors that carry this code to the listener.
     */
    public static final int ERROR_UNSUPPORTED_SCHEME = -10; // webView 内跳转不支持非 http 协议的链接
    /**
     * Set true by onPageChangeFinish and false by onPageChangeStart. It decides whether a newly
     * parked message is checked at once or waits for the next finish.
     */
    private boolean isPageChangeFinished = false;

    /**
     * Set by onLoadFinish. After that, WebView load errors are no longer sent to the listener.
     */
    private boolean isJsConnected;

    private LPAnimPPTContract.Presenter presenter;
    private LPAnimPPTRouterCallbackListener listener;

    /**
     * Keys are the exact outgoing message strings and values are the doc and page they wait for.
     * Parking the same string again replaces its target.
     */
    private final Map<String, LPResRoomDocListModel> pageChangeWithEventMap = new HashMap<>();

    /**
     * Last finished page, kept so that messages parked after the finish can still be matched
     * against it.
     */
    private LPAnimChangeModel pageChangeEndModel;

    /**
     * Counted in one-second timer ticks.
     */
    public final static int ANIM_PPT_MAX_WAIT_TIME = 15;
    private Disposable disposableOfAnimPPTWaitTimer;

    /**
     * Last size sent to the listener, so that repeated reports of the same size are dropped.
     */
    private int webViewWidth;
    private int webViewHeight;

    private PBRoom pbRoom;

    public LPAnimPPTView(Context context) {
        this(context, null);
    }

    public LPAnimPPTView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LPAnimPPTView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        presenter = new LPAnimPPTPresenter(this);
        init();
    }

    /**
     * Sends at most one parked message per call: the first whose docId and page both match, in
     * HashMap order. The loop breaks right after remove, so iteration never continues over the
     * changed map. For example, with two messages parked for doc d1 page 3, a finish for d1/3
     * sends one of them, and the other waits for the next check.
     */
    private void checkJsData(LPAnimChangeModel model) {
        for (String key : pageChangeWithEventMap.keySet()) {
            LPResRoomDocListModel docModel = pageChangeWithEventMap.get(key);
            if (docModel != null && TextUtils.equals(model.docId, docModel.docId) && model.page == docModel.page) {
                callJS(key);
                pageChangeWithEventMap.remove(key);
                break;
            }
        }
    }

    /**
     * Any earlier timer is disposed first, so only one runs. interval emits 0 at once and then
     * once per second, so the tick with value 15 arrives about 15 s later; it reports the error
     * and stops the timer.
     */
    private void startAnimPPTWaitTimer() {
        RxUtils.dispose(disposableOfAnimPPTWaitTimer);
        disposableOfAnimPPTWaitTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (aLong >= ANIM_PPT_MAX_WAIT_TIME) {
                        if (listener != null) {
                            listener.onAnimPageLoadError(new LPError(-2007, "PPT动画加载失败！"));
                            AliYunLogHelper.getInstance().addErrorLog("PPT动画加载失败！");
                        }
                        RxUtils.dispose(disposableOfAnimPPTWaitTimer);
                    }
                });
    }

    public void setRouterListener(LPAnimPPTRouterCallbackListener listener) {
        this.listener = listener;
    }

    public void setPBRoom(PBRoom pbRoom) {
        this.pbRoom = pbRoom;
        presenter.setPBRoom(pbRoom);
        presenter.start();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        getSettings().setJavaScriptEnabled(true);
        // Exposes this object to page scripts as "bridge", which lets them call send.
        addJavascriptInterface(this, "bridge");

        setVerticalScrollBarEnabled(false);

        getSettings().setDomStorageEnabled(true);
        // A text zoom of 100 percent keeps the page's text from following the system font-size
        // setting.
        getSettings().setTextZoom(100);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setSupportZoom(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setDisplayZoomControls(false);

        setWebContentsDebuggingEnabled(false);
        getSettings().setMediaPlaybackRequiresUserGesture(false);

        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }

        setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });

        setWebViewClient(new WebViewClient() {

            // http and https links return false and load inside the view. Any other scheme goes to
            // the system as a browsable ACTION_VIEW intent with its component and selector
            // cleared, and the method returns true so the view does not try to load it itself. If
            // no activity can take the intent, it is only logged.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // Otherwise allow the OS to handle it
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LPLogger.d(TAG, "no activity for " + url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The wait timer runs only when the room's doc list holds no H5 PPT document.
                if (!pbRoom.getDocListVM().isContainH5PPTDoc()) {
                    startAnimPPTWaitTimer();
                }
                if (listener != null) {
                    listener.onAnimPageLoadStart();
                }
                LPLogger.d(TAG, "onPageStart " + url);
            }

            // Finishing the page load does not stop the wait timer; only a page-change finish or a
            // load error does.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LPLogger.d(TAG, "onPageFinished " + url);
                AliYunLogHelper.getInstance().addDebugLog("动态课件加载成功 " + url);
            }

            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The timer is stopped before the checks, so it cannot add a second error report,
                // even when this error itself is not reported.
                RxUtils.dispose(disposableOfAnimPPTWaitTimer);
                if (!isJsConnected && error.getErrorCode() != ERROR_UNSUPPORTED_SCHEME) {
                    if (listener != null) {
                        listener.onAnimPageLoadError(new LPError(error.getErrorCode(), String.valueOf(error.getDescription())));
                    }
                    AliYunLogHelper.getInstance().addErrorLog("动效课件出错回调" + ",code:" + error.getErrorCode() + "  msg:" + error.getDescription());
                }
            }

            // 仅兼容API<23
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and later the request-based overload above handles errors, so this one
                // returns early to avoid reporting twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }

                if (!isJsConnected && listener != null) {
                    listener.onAnimPageLoadError(new LPError(errorCode, description));
                }
                AliYunLogHelper.getInstance().addErrorLog("动效课件出错回调" + ",code:" + errorCode + "  msg:" + description);
            }
        });
    }

    /**
     * The WebView calls this from a background thread, not the UI thread. Null or empty data is
     * ignored.
     */
    @JavascriptInterface
    public void send(String data) {
        LPLogger.v(TAG, "h5 ->" + data);
        if (!TextUtils.isEmpty(data)) {
            presenter.onJSCallBack(data);
        }
    }

    @Override
    public void callJS(String data) {
        // The message is percent-encoded so it can sit inside the javascript: URL. loadUrl is
        // posted because it must run on the UI thread.
        final String jsString = Uri.encode(data);
        LPLogger.v(TAG, "callJS h5 <-" + data);
        post(() -> loadUrl("javascript:bridge.receive(" + jsString + ")"));
    }

    /**
     * The message is parked first. If the last page change has already finished, it is checked at
     * once against that page, so a message for the page now shown is sent right away. Otherwise it
     * waits for onPageChangeFinish.
     */
    @Override
    public void callJSWithPageChangeFinish(String data, LPResRoomDocListModel docModel) {
        pageChangeWithEventMap.put(data, docModel);
        if (pageChangeEndModel != null && isPageChangeFinished) {
            checkJsData(pageChangeEndModel);
        }
    }

    @Override
    public void onPageChangeFinish(LPAnimChangeModel model) {
        // Posted to the UI thread. A finished page change shows that the page is live, so the wait
        // timer is stopped here. Recording the model before checkJsData lets later parked messages
        // match it.
        post(() -> {
            RxUtils.dispose(disposableOfAnimPPTWaitTimer);
            isPageChangeFinished = true;
            pageChangeEndModel = model;
            checkJsData(model);
            AliYunLogHelper.getInstance().addDebugLog("onPageChangeFinish 动效课件翻页回调。 page=" + model.page + ", step=" + model.step);
            if (listener != null) {
                listener.onAnimPageChangeFinish(model);
            }
        });
    }

    @Override
    public void onPageChangeStart(boolean isStepChange) {
        post(() -> {
            if (listener != null) {
                listener.onAnimPageChangeStart(isStepChange);
            }
            // Clearing the flag makes messages parked during the change wait for its finish.
            isPageChangeFinished = false;
            AliYunLogHelper.getInstance().addDebugLog("onPageChangeStart 动效课件开始翻页回调 isStepChange=" + isStepChange);
        });
    }

    @Override
    public void onPageSize(int width, int height, boolean useRelativePage) {
        // Called on the bridge thread; the listener resizes views, so it runs on the UI thread.
        post(() -> {
            if (listener == null) {
                return;
            }
            // Only real changes are passed on: reports of 800x450 followed by 800x450 reach the
            // listener once. The cached size is updated only while a listener is set.
            if (width != webViewWidth || height != webViewHeight) {
                webViewWidth = width;
                webViewHeight = height;
                listener.onAnimPageSize(width, height);
            }
        });
    }

    @Override
    public void onMaxPageChanged(int maxPage, boolean hasPrevPage, boolean hasNextPage) {
        // Unlike the other page events, this one is not posted and runs on the caller's thread.
        if (listener != null) {
            listener.onAnimMaxPageChanged(maxPage, hasPrevPage, hasNextPage);
        }
    }

    @Override
    public void onLoadFinish() {
        // Set on the caller's thread before the post, so error callbacks that run after this point
        // are already suppressed.
        isJsConnected = true;
        // The listener shows the parked page, so it runs on the UI thread like the page events.
        post(() -> {
            if (listener != null) {
                listener.onLoadFinish();
                AliYunLogHelper.getInstance().addDebugLog("animPPT rs send success");
            }
        });
    }

    @Override
    public void onPageCountChange(String docId, int maxPage) {
    }

    @Override
    public void gotoPage(LPAnimChangeModel model) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", "goto_page");
            jsonObject.put("doc_id", model.docId);
            // Uses getPage() rather than the page field that checkJsData compares.
            jsonObject.put("page", model.getPage());
            jsonObject.put("step", model.step);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message is sent even if building the JSON stopped partway.
        callJS(jsonObject.toString());
    }

    @Override
    public void sizeChange() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "size_change");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString());
    }

    @Override
    public void syncZoomAndScroll(LPDocumentUpdateModel model) {
        // The check uses the docId inside extra, not the top-level docId.
        if (TextUtils.isEmpty(model.extra.docId)) {
            return;
        }
        LPAnimPPTJSWrapperModel message = new LPAnimPPTJSWrapperModel();
        message.name = "rs_receive";
        // The whole update model, extra included, goes under the data key of an rs_receive
        // wrapper.
        message.data = PBJsonUtils.toJsonObject(model);
        callJS(PBJsonUtils.toString(message));
    }

    @Override
    public void destroy() {
        // The presenter and listener are dropped and the timer is disposed, so a late tick cannot
        // reach a listener after destroy.
        super.destroy();
        presenter.destroy();
        presenter = null;
        listener = null;
        RxUtils.dispose(disposableOfAnimPPTWaitTimer);
    }
}
