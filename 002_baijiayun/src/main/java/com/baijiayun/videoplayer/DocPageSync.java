package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.livebase.utils.LPKVOSubject;
import com.baijiayun.playback.bean.models.LPDocumentModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes PlaybackDocListVM's doc list and page change. The room's documents (doc_all_res lists,
 * doc_add, page_add) are expanded into one DocInfo per page, the pages of a document kept
 * together. Each page change becomes an LPAnimChangeModel whose absoluteIndex is the position of
 * its page in that list (the list size when the page is not listed).
 * <p>
 * A page entry carries: docId, docName (the document name), docUrl (the animated PPT url, empty for
 * static documents), h5PPT, docExtra (the page image: page_list[i].url, or else page_info.url for
 * the first page and the whiteboard, url_prefix + page number + ext for the others), pageCount
 * (the page's index in its document), sortIndex (the page id, which whiteboard pages are known by)
 * and the page size.
 */
public class DocPageSync {
    public LPKVOSubject<List<PlaybackDocListVM.DocInfo>> docList;
    public LPKVOSubject<LPAnimChangeModel> pageChange;
    public boolean destroyed;

    public DocPageSync(LPKVOSubject<List<PlaybackDocListVM.DocInfo>> docList, LPKVOSubject<LPAnimChangeModel> pageChange) {
        this.docList = docList;
        this.pageChange = pageChange;
    }

    public void onDocListChanged(List<LPResRoomDocListModel> models) {
        if (destroyed) return;
        List<PlaybackDocListVM.DocInfo> list = new ArrayList<>();
        for (LPResRoomDocListModel model : models) {
            if ("page_add".equals(model.messageType)) {
                addPage(list, model);
                continue;
            }
            if (model.docList != null) {
                for (LPDocumentModel doc : model.docList) {
                    addDoc(list, doc);
                }
            }
            if (model.doc != null) {
                addDoc(list, model.doc);
            }
        }
        // The page shown so far keeps pointing at its page in the new list.
        LPAnimChangeModel current = pageChange.getParameter();
        if (current != null) {
            current.absoluteIndex = indexOf(list, current.docId, current.page, current.pageId);
        }
        docList.setParameter(list);
    }

    public void onPageChanged(LPResRoomDocListModel model) {
        if (destroyed) return;
        int index = indexOf(docList.getParameter(), model.docId, model.page, model.pageId);
        pageChange.setParameter(new LPAnimChangeModel(model.docId, model.page, model.pageId, model.step, index, model.offsetTimeStampMs));
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * Whiteboard ("0") pages are found by page id, document pages by their index.
     */
    public static int indexOf(List<PlaybackDocListVM.DocInfo> list, String docId, int page, int pageId) {
        for (int i = 0; i < list.size(); i++) {
            PlaybackDocListVM.DocInfo info = list.get(i);
            if (TextUtils.equals(info.docId, docId) && ("0".equals(docId) ? info.sortIndex == pageId : info.pageCount == page)) {
                return i;
            }
        }
        return list.size();
    }

    public static void addDoc(List<PlaybackDocListVM.DocInfo> list, LPDocumentModel doc) {
        for (PlaybackDocListVM.DocInfo info : list) {
            if (TextUtils.equals(info.docId, doc.id)) return;
        }
        LPDocumentModel.LPDocPageInfoModel pageInfo = doc.pageInfoModel != null ? doc.pageInfoModel : new LPDocumentModel.LPDocPageInfoModel();
        int pages = Math.max(1, pageInfo.totalPages);
        if (doc.pageList != null) pages = Math.max(pages, doc.pageList.length);
        if (pageInfo.pageIds != null) pages = Math.max(pages, pageInfo.pageIds.length);
        for (int i = 0; i < pages; i++) {
            PlaybackDocListVM.DocInfo info = new PlaybackDocListVM.DocInfo();
            info.docId = doc.id;
            info.docName = doc.name;
            info.docTitle = doc.name;
            info.docUrl = doc.pptUrl;
            info.h5PPT = pageInfo.isH5Doc;
            info.pageCount = i;
            info.sortIndex = pageInfo.pageIds != null && i < pageInfo.pageIds.length ? pageInfo.pageIds[i] : i;
            info.width = pageInfo.width;
            info.height = pageInfo.height;
            if (doc.pageList != null && i < doc.pageList.length) {
                info.docExtra = doc.pageList[i].url;
                info.width = doc.pageList[i].width;
                info.height = doc.pageList[i].height;
            } else if (i == 0 || "0".equals(doc.id) || TextUtils.isEmpty(pageInfo.urlPrefix)) {
                info.docExtra = pageInfo.url;
            } else {
                info.docExtra = pageInfo.urlPrefix + (i + 1) + (doc.ext == null ? "" : doc.ext);
            }
            list.add(info);
        }
    }

    /**
     * A page added to a listed document goes after its last page, a copy of it with the new id.
     */
    public static void addPage(List<PlaybackDocListVM.DocInfo> list, LPResRoomDocListModel model) {
        int last = -1;
        for (int i = 0; i < list.size(); i++) {
            PlaybackDocListVM.DocInfo info = list.get(i);
            if (!TextUtils.equals(info.docId, model.docId)) continue;
            if (info.sortIndex == model.pageId) return;
            last = i;
        }
        PlaybackDocListVM.DocInfo page = new PlaybackDocListVM.DocInfo();
        page.docId = model.docId;
        if (last >= 0) {
            PlaybackDocListVM.DocInfo prev = list.get(last);
            page.docName = prev.docName;
            page.docTitle = prev.docTitle;
            page.docUrl = prev.docUrl;
            page.h5PPT = prev.h5PPT;
            page.docExtra = prev.docExtra;
            page.width = prev.width;
            page.height = prev.height;
            page.pageCount = prev.pageCount + 1;
        }
        page.sortIndex = model.pageId;
        list.add(last >= 0 ? last + 1 : list.size(), page);
    }
}
