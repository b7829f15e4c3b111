/*
 * Hosts an animated slide page in a WebView and links it to a presenter through a JavaScript
 * object named "bridge". The page calls send, which hands the message to the presenter. The
 * presenter calls back into this view's contract methods, and most of them are relayed to the
 * router listener. Commands going to the page are JSON strings passed to callJS. A wait timer,
 * started when a page begins loading, reports a load error after about 15 seconds unless a
 * finished page change or a WebView error cancels it first. setPBRoom must be called before any
 * page loads, because onPageStarted dereferences pbRoom.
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
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.util.PBJsonUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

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
     * Measured in timer ticks of one second. The first tick is 0 and fires at once, so the error
     * is raised at tick 15, about 15 seconds after the timer starts.
     */
    public static final int ANIM_PPT_MAX_WAIT_TIME = 15;
    /**
     * The request-based onReceivedError never reports errors that carry this code to the listener.
     */
    public static final int ERROR_UNSUPPORTED_SCHEME = -10;

    private LPAnimPPTContract.Presenter presenter;

    private LPAnimPPTRouterCallbackListener listener;

    /**
     * Cleared when a page change starts and set when it finishes. Together with
     * pageChangeEndModel, it decides whether a newly queued event can be sent at once.
     */
    private boolean isPageChangeFinished = false;
    /**
     * Maps an event JSON string to the document and page it is waiting for. Queuing the same
     * string again replaces the earlier target.
     */
    private final Map<String, LPResRoomDocListModel> pageChangeWithEventMap = new HashMap<>();
    /**
     * Set in onLoadFinish. After that, WebView load errors are no longer passed to the listener.
     */
    private boolean isJsConnected;

    private Disposable disposableOfAnimPPTWaitTimer;

    private LPAnimChangeModel pageChangeEndModel;

    private PBRoom pbRoom;

    /**
     * Holds the last size forwarded by onPageSize. Both values start at 0, so a first report of
     * 0x0 is not forwarded.
     */
    private int webViewWidth;
    private int webViewHeight;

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
     * Sends at most one queued event per call, the first one whose doc id and page both match, and
     * then removes it. The break also ends the keySet loop right after the removal. If two events
     * wait for the same page, the second stays queued until the next call to this method.
     */
    private void checkJsData(LPAnimChangeModel animChangeModel) {
        for (String eventName : pageChangeWithEventMap.keySet()) {
            LPResRoomDocListModel docModel = pageChangeWithEventMap.get(eventName);
            if (docModel != null && TextUtils.equals(animChangeModel.docId, docModel.docId) && animChangeModel.page == docModel.page) {
                callJS(eventName);
                pageChangeWithEventMap.remove(eventName);
                break;
            }
        }
    }

    private void startAnimPPTWaitTimer() {
        // Disposing the previous timer means a reload restarts the countdown instead of running
        // two timers side by side.
        RxUtils.dispose(disposableOfAnimPPTWaitTimer);
        // interval(0, 1) emits 0 immediately and then 1, 2 and so on each second. The ticks are
        // observed on the main thread, so the listener is called there.
        disposableOfAnimPPTWaitTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timeCount -> {
                    // The timer disposes itself after this tick, so the -2007 error is reported
                    // only once per start. The error log entry is written only when a listener is
                    // set.
                    if (timeCount >= ANIM_PPT_MAX_WAIT_TIME) {
                        if (listener != null) {
                            listener.onAnimPageLoadError(new LPError(-2007,
                                    "PPT动画加载失败！"));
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
        // The presenter receives the room and is started right away. The room is also kept here
        // for onPageStarted.
        presenter.setPBRoom(pbRoom);
        presenter.start();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {

        this.getSettings().setJavaScriptEnabled(true);
        // Page script reaches send through this object, and callJS answers through bridge.receive.
        this.addJavascriptInterface(this, "bridge");

        this.setVerticalScrollBarEnabled(false);

        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);

        // A text zoom of 100 keeps page text from scaling with the system font size.
        this.getSettings().setTextZoom(100);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setSupportZoom(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setDisplayZoomControls(false);

        String appCachePath = this.getContext().getApplicationContext().getCacheDir()
                .getAbsolutePath();
        this.getSettings().setAppCachePath(appCachePath);
        this.getSettings().setAppCacheEnabled(true);

        WebView.setWebContentsDebuggingEnabled(false);

        // When the X5 extension is present, its misc method also lifts the user-gesture rule for
        // video playback, alongside the standard setting on the next line.
        if (this.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("require", false);
            this.getX5WebViewExtension().invokeMiscMethod("setVideoPlaybackRequiresUserGesture", data);
        }
        this.getSettings().setMediaPlaybackRequiresUserGesture(false);

        this.getSettings().setMixedContentMode(0);
        // setForceDarkAllowed exists only from API 29, hence the version check. Turning it off
        // keeps the system from darkening slide colours.
        if (Build.VERSION.SDK_INT >= 29) {
            this.setForceDarkAllowed(false);
        }

        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        this.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs that are not http or https go to an external app through ACTION_VIEW with
                // the BROWSABLE category, and returning true keeps the WebView from loading them.
                // If no app can handle the URL, it is only logged. Returning false lets http and
                // https URLs load inside this view.
                if (!url.startsWith("http:") && !url.startsWith("https:")
                ) {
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
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // The wait timer is started only when the room's document list contains no H5
                // document.
                if (!pbRoom.getDocListVM().isContainH5PPTDoc()) {
                    startAnimPPTWaitTimer();
                }
                if (listener != null) {
                    listener.onAnimPageLoadStart();
                }
                LPLogger.d(TAG, "onPageStart " + s);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                LPLogger.d(TAG, "onPageFinished " + s);
                AliYunLogHelper.getInstance().addDebugLog("动态课件加载成功 " + s);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // Every resource error cancels the wait timer, including errors that are then not
                // reported.
                RxUtils.dispose(disposableOfAnimPPTWaitTimer);
                // An error is reported only while the page's JavaScript has not yet connected, and
                // never for code -10.
                if (!isJsConnected && error.getErrorCode() != ERROR_UNSUPPORTED_SCHEME) {
                    if (listener != null) {
                        listener.onAnimPageLoadError(new LPError(error.getErrorCode(),
                                String.valueOf(error.getDescription())));
                    }
                    AliYunLogHelper.getInstance().addErrorLog("动效课件出错回调,code:" + error.getErrorCode() + "  msg:" + error.getDescription());
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // From Android M onward the request-based overload handles errors, so this one
                // returns early. Below M it writes the error log even after the JavaScript has
                // connected.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                if (!isJsConnected) {
                    if (listener != null) {
                        listener.onAnimPageLoadError(new LPError(errorCode, description));
                    }
                }
                AliYunLogHelper.getInstance().addErrorLog("动效课件出错回调,code:" + errorCode + "  msg:" + description);
            }
        });
    }

    @JavascriptInterface
    public void send(String msg) {
        LPLogger.v(TAG,"h5 ->"+msg);
        // Null or empty messages from the page are dropped and never reach the presenter.
        if (!TextUtils.isEmpty(msg)) {
            presenter.onJSCallBack(msg);
        }
    }

    @Override
    public void callJS(String json) {
        // The JSON is URI-encoded before it is placed in the javascript: URL. post queues loadUrl
        // on the view's UI thread.
        String param = Uri.encode(json);
        LPLogger.v(TAG,"callJS h5 <-"+json);
        post(() -> this.loadUrl("javascript:" + "bridge.receive(" + param + ")"));

    }

    @Override
    public void callJSWithPageChangeFinish(String eventJson, LPResRoomDocListModel pageChangeEventModel) {
        // The event is stored before the check. It is sent now if the last finished change already
        // matches it, or later from onPageChangeFinish.
        pageChangeWithEventMap.put(eventJson, pageChangeEventModel);
        if (pageChangeEndModel != null && isPageChangeFinished) {
            checkJsData(pageChangeEndModel);
        }
    }

    @Override
    public void onPageChangeFinish(LPAnimChangeModel model) {
        // The steps run in this order on the UI thread: cancel the wait timer, mark the change
        // finished, store the model, send any matching queued event, then notify the listener.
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
            // The flag is cleared after the listener is notified. Events queued from now on wait
            // for the next finish.
            isPageChangeFinished = false;
            AliYunLogHelper.getInstance().addDebugLog("onPageChangeStart 动效课件开始翻页回调 isStepChange=" + isStepChange);
        });
    }

    @Override
    public void onPageSize(int width, int height, boolean isStepChange) {
        if (listener != null) {
            // Forwarded only when the width or the height differs from the last values, and only
            // while a listener is set.
            if (width != webViewWidth || height != webViewHeight) {
                webViewWidth = width;
                webViewHeight = height;
                listener.onAnimPageSize(width, height);
            }
        }
    }

    @Override
    public void onMaxPageChanged(int i, boolean isStepChange, boolean needExtraEvent) {
        if (listener != null) {
            listener.onAnimMaxPageChanged(i, isStepChange, needExtraEvent);
        }
    }

    @Override
    public void onPageCountChange(String documentId, int pageCount) {

    }

    @Override
    public void onLoadFinish() {
        // The connected flag is set even when no listener exists. The debug log entry is written
        // only when a listener is set.
        isJsConnected = true;
        if (listener != null) {
            listener.onLoadFinish();
            AliYunLogHelper.getInstance().addDebugLog("animPPT rs send success");
        }
    }

    @Override
    public void gotoPage(LPAnimChangeModel model) {
        // Builds {"name":"goto_page","doc_id","page","step"}. If a put fails, the trace is printed
        // and the partly filled object is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "goto_page");
            jsonObject.put("doc_id", model.docId);
            jsonObject.put("page", model.getPage());
            jsonObject.put("step", model.step);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString());
    }

    @Override
    public void sizeChange() {
        // The size_change command carries only its name.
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

        // Updates whose extra doc id is null or empty are dropped. model.extra itself must not be
        // null.
        if (TextUtils.isEmpty(model.extra.docId))
            return;

        // The whole update model is sent as data under the name "rs_receive".
        LPAnimPPTJSWrapperModel wrapper = new LPAnimPPTJSWrapperModel();
        wrapper.name = "rs_receive";
        wrapper.data = PBJsonUtils.toJsonObject(model);
        callJS(PBJsonUtils.toString(wrapper));
    }

    @Override
    public void destroy() {
        // The presenter is destroyed and set to null here, so the view must not receive setPBRoom
        // or bridge messages after destroy. The wait timer is disposed last.
        super.destroy();
        presenter.destroy();
        presenter = null;
        listener = null;
        RxUtils.dispose(disposableOfAnimPPTWaitTimer);
    }
}
