/*
 * Turns the room server's stream of document-list messages into observable document and page state
 * for playback. The constructor subscribes at once. Each batch's add messages are collected into a
 * new list, and a doc_del removes a matching entry from that same list. page_change messages track
 * the current page. The collected list and any changed page are handed to a DocPageSync, which was
 * built with the docList and pageChange subjects and fills them for subscribers. Messages that
 * carry an event are also published separately, and destroy has to run to dispose the subscription
 * and complete the outline stream.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.livebase.utils.LPKVOSubject;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.playback.viewmodel.DocListVM;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaybackDocListVM extends BaseToolBoxVM implements DocListVM {

    public LPKVOSubject<List<DocInfo>> docList = new LPKVOSubject<>(new ArrayList<>());
    public Disposable docListDisposable;
    public DocPageSync syncHelper;
    public LPKVOSubject<LPAnimChangeModel> pageChange = new LPKVOSubject<>();
    public List<LPResRoomDocListModel> listModels = new ArrayList<>();
    public final PublishSubject<List<RoomOutlineBean>> outlineSubject;
    // 发生变化的页:包含事件的页
    public final LPKVOSubject<LPResRoomDocListModel> pageChangeWithEvent = new LPKVOSubject<>();
    public LPResRoomDocListModel currentDoc;
    public boolean pageChanged;

    public PlaybackDocListVM(LPSDKContext sdkContext) {
        super(sdkContext);
        // syncHelper has to exist before subscribeDocList, because the subscription's callback
        // forwards to it.
        syncHelper = new DocPageSync(docList, pageChange);
        subscribeDocList();
        outlineSubject = PublishSubject.create();
    }

    @Override
    public Flowable<List<DocInfo>> getObservableOfDocListChanged() {
        return docList.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<LPAnimChangeModel> getObservableOfDocPageIndex() {
        // Consecutive page emissions with the same document id, page and step are dropped. The
        // comparison calls equals on docId, so it assumes docId is non-null.
        return pageChange
                .newObservableOfParameterChanged()
                .distinctUntilChanged((previous, current) -> previous.docId.equals(current.docId) && previous.page == current.page && previous.step == current.step);
    }

    @Override
    public boolean isContainH5PPTDoc() {
        // The search runs over a copy, so changes to the stored list during the loop do not affect
        // it.
        List<DocInfo> docInfoList = new ArrayList<>(docList.getParameter());
        for (DocInfo docInfo : docInfoList) {
            if (docInfo.h5PPT) {
                return true;
            }
        }
        return false;
    }


    @Override
    public List<DocInfo> getDocList() {
        return docList.getParameter();
    }

    @Override
    public List<LPResRoomDocListModel> getListModels() {
        return listModels;
    }

    @Override
    public void handleRoomOutlineList(List<RoomOutlineListBean.RoomOutlineData> outline) {
        outlineSubject.onNext(getSdkContext().getSAEngine().buildRoomOutline(outline, docList.getParameter()));
    }

    @Override
    public Flowable<LPResRoomDocListModel> getObservableOfPageChangeWithEvent() {
        // onBackpressureLatest keeps only the newest page-with-event for a subscriber that falls
        // behind.
        return pageChangeWithEvent.newObservableOfParameterChanged().onBackpressureLatest();
    }

    @Override
    public Observable<List<RoomOutlineBean>> getObservableOfRoomOutline() {
        return outlineSubject;
    }

    @Override
    public Observable<Float> getObservableOfDocUpdate() {
        return getSdkContext().getGlobalVM().getScrollTopSubject();
    }

    @Override
    public void destroy() {
        syncHelper.destroy();
        RxUtils.dispose(docListDisposable);
        outlineSubject.onComplete();
    }

    @Override
    public void release() {
        listModels.clear();
        // The list is replaced without notifying, so observers keep their last value until the
        // next change.
        docList.setParameterWithoutNotify(new ArrayList<>());
    }

    public final void subscribeDocList() {
        docListDisposable = getSdkContext().getRoomServer().getObservableOfDocList()
                .subscribe(roomDocListModels -> {
                    // Each batch starts from an empty list, so a doc_del only removes entries
                    // added earlier in the same batch.
                    List<LPResRoomDocListModel> tempList = Collections.synchronizedList(new ArrayList<>());
                    for (final LPResRoomDocListModel docListModel : roomDocListModels) {
                        String msgType = docListModel.messageType;
                        // A switch on a String needs a non-null messageType, and message types not
                        // listed here are ignored.
                        switch (msgType) {
                            case "doc_all_res":
                            case "doc_add":
                            case "page_add":
                                tempList.add(docListModel);
                                break;
                            case "doc_del":
                                // The loop breaks right after the removal, so iterating a list
                                // that has just been modified never continues, and only the first
                                // match is removed.
                                for (LPResRoomDocListModel listModel : tempList) {
                                    if (listModel.doc.id.equals(docListModel.docId)) {
                                        tempList.remove(listModel);
                                        break;
                                    }
                                }
                                break;
                            case "page_change":
                                // pageChanged compares against the previous current page. If a
                                // batch holds several page_change messages, the result reflects
                                // only the last one against the one before it.
                                pageChanged = !docListModel.equals(currentDoc);
                                currentDoc = docListModel;
                                LPResRoomDocListModel last = pageChangeWithEvent.getParameter();
                                // Subscribers are notified only for a message that has an event
                                // and differs from the stored one. Otherwise the value is stored
                                // silently, so the next comparison uses the latest page.
                                if (docListModel.event != null && (last == null || !last.equals(docListModel))) {
                                    pageChangeWithEvent.setParameter(docListModel);
                                } else {
                                    pageChangeWithEvent.setParameterWithoutNotify(docListModel);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // A batch with no add messages, for example one holding only page_change,
                    // keeps the previous list and does not notify syncHelper.
                    if (!tempList.isEmpty()) {
                        listModels = tempList;
                        syncHelper.onDocListChanged(tempList);
                    }
                    // The page is forwarded only when it actually changed, so repeated identical
                    // page_change messages do not reach syncHelper.
                    if (currentDoc == null || !pageChanged) return;
                    LPLogger.d("page_change", "page_change docId=" + currentDoc.docId + ", page=" + currentDoc.page + ", pageId=" + currentDoc.pageId + ", " + currentDoc.offsetTimestamp);
                    syncHelper.onPageChanged(currentDoc);
                });
    }

    /**
     * This is a plain holder for one document's metadata, as kept in docList and read by
     * isContainH5PPTDoc.
     */
    public static class DocInfo {
        public int height;
        public String docId;
        public int docType;
        public String docUrl;
        public int sortIndex;
        public boolean h5PPT;
        public String docExtra;
        public String docTitle;
        public String docName;
        public int status;
        public int pageCount;
        public int width;
    }

}
