/*
 * Sorts document-related playback signals into four lists: document additions, resource snapshots,
 * page additions and a timeline of page changes. It also makes up a whiteboard document with id
 * "0" and its first page change from a "wb" message, using the two JSON templates. doSelector
 * fills the lists as signals arrive. updateWithSignals later adds extra page changes wherever
 * gestures or shapes switch document. slice and getSignalAt then look up one page change for a
 * given time. getDocSignals hides the whiteboard entry once a resource snapshot has a timestamp of
 * zero or less.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.playback.bean.models.LPDocViewUpdateModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DocSignalSelector extends EventSelector {
    /**
     * The "wb" branch fills the placeholders {board_url_height}, {board_url_width} and
     * {real_board_url} from the first page of the board. The document id stays "0" and
     * offset_timestamp stays -1, so the whiteboard sorts before any recorded signal.
     */
    public final String whiteboardTemplate = "{\n" +
            "  \"agent_id\": 0,\n" +
            "  \"agent_policy\": 3,\n" +
            "  \"doc\": {\n" +
            "    \"ext\": \".jpg\",\n" +
            "    \"id\": \"0\",\n" +
            "    \"name\": \"whiteboard\",\n" +
            "    \"page_info\": {\n" +
            "      \"height\": {board_url_height},\n" +
            "      \"is_doc\": false,\n" +
            "      \"total_pages\": 0,\n" +
            "      \"url\": \"{real_board_url}\",\n" +
            "      \"url_prefix\": \"{real_board_url}\",\n" +
            "      \"width\": {board_url_width}\n" +
            "    }\n" +
            "  },\n" +
            "  \"message_type\": \"doc_add\",\n" +
            "  \"offset_timestamp\": -1\n" +
            "}";

    /**
     * The branches fill {doc_id}, {page}, {page_id} and {offset_timestamp} by plain text
     * replacement, so each value must already be a valid JSON literal. The doc id goes inside
     * quotes, and the page and offset are written bare as numbers.
     */
    public final String pageChangeTemplate =
            "{\n" +
                    "  \"agent_id\": 0,\n" +
                    "  \"agent_policy\": 3,\n" +
                    "  \"doc_id\": \"{doc_id}\",\n" +
                    "  \"message_type\": \"page_change\",\n" +
                    "  \"offset_timestamp\": {offset_timestamp},\n" +
                    "  \"page\": {page},\n" +
                    "  \"page_id\": {page_id},\n" +
                    "  \"user_id\": \"0\"\n" +
                    "}";

    public List<DocSignal> docSignals = new ArrayList<>();
    /**
     * Holds the page-change timeline that slice and getSignalAt search by time. Entries are added
     * only through addPageChange or insertPageChangeCopy.
     */
    public List<DocSignal> pageChangeSignals = new ArrayList<>();
    public List<DocSignal> docResSignals = new ArrayList<>();
    public List<DocSignal> pageAddSignals = new ArrayList<>();
    /**
     * Holds the position of the made-up whiteboard entry inside docSignals, or -1 when there is
     * none. getDocSignals uses it to remove that entry.
     */
    public int whiteboardIndex = -1;
    /**
     * Set to false by a doc_all_res page change whose getTimestamp() is zero or less. It is not
     * reset by clear().
     */
    public boolean whiteboardVisible = true;

    @Override
    public boolean doSelector(String messageType, int offsetTime, JsonObject json) {
        if ("doc_add".equals(messageType)) {
            // A doc_add without a "doc" object is rejected, so the caller sees false and the
            // signal is not counted as consumed.
            if (!json.has("doc")) {
                return false;
            }
            DocSignal signal = new DocSignal(json, offsetTime, messageType);
            JsonObject docObj = json.get("doc").getAsJsonObject();
            signal.setDocId(docObj.get("id").getAsString());
            signal.setName(docObj.get("name").getAsString());
            docSignals.add(signal);
            return true;
        } else if ("page_change".equals(messageType)) {
            DocSignal signal = new DocSignal(json, offsetTime, messageType);
            // offset_timestamp_ms, page_id and step are optional. When one is absent, the signal
            // keeps whatever DocSignal gives it by default.
            if(json.has("offset_timestamp_ms"))
                signal.setOffsetTimestampMs(json.get("offset_timestamp_ms").getAsInt());
            signal.setDocId(json.get("doc_id").getAsString());
            signal.setPage(json.get("page").getAsInt());
            if(json.has("page_id"))
                signal.setPageId(json.get("page_id").getAsInt());
            if (json.has("step"))
                signal.setStep(json.get("step").getAsInt());
            // Goes through addPageChange, so a change at the same timestamp as the previous one
            // replaces it instead of adding a second entry.
            addPageChange(signal);
            return true;
        } else if ("wb".equals(messageType)) {
            JsonObject doc = json.get("doc").getAsJsonObject();
            JsonArray pageList = doc.get("page_list").getAsJsonArray();
            // Only the first entry of page_list is read. Its width, height and url become the
            // whiteboard's page_info.
            JsonObject pageObj = pageList.get(0).getAsJsonObject();
            int width = pageObj.get("width").getAsInt();
            int height = pageObj.get("height").getAsInt();
            String realUrl = pageObj.get("url").getAsString();
            String replay = whiteboardTemplate.replace("{board_url_height}", String.valueOf(height))
                    .replace("{board_url_width}", String.valueOf(width))
                    .replace("{real_board_url}", realUrl);

            JsonObject obj = PBJsonUtils.toJsonObject(replay);
            DocSignal signal = new DocSignal(obj, -1, "doc_add");
            signal.setDocId("0");
            signal.setPage(0);
            // The size is read before the add, so it equals the new entry's position. With three
            // documents already stored, whiteboardIndex becomes 3.
            whiteboardIndex = docSignals.size();
            docSignals.add(signal);

            // Adds a made-up page change to document "0", page 0, at offset -1. This gives the
            // timeline a whiteboard entry to start from.
            replay = pageChangeTemplate.replace("{doc_id}", "0")
                    .replace("{page}", "0")
                    .replace("{page_id}", "0")
                    .replace("{offset_timestamp}", "-1");

            obj = PBJsonUtils.toJsonObject(replay);
            signal = new DocSignal(obj, -1, "page_change");
            signal.setDocId("0");
            signal.setPage(0);
            addPageChange(signal);
            return true;
        } else if ("doc_all_res".equals(messageType)) {
            // A resource snapshot is stored in docResSignals and also turned into a page change at
            // the snapshot's own offset_timestamp.
            DocSignal signal = new DocSignal(json, offsetTime, messageType);
            signal.setDocId(json.get("doc_id").getAsString());
            docResSignals.add(signal);
            String replay = pageChangeTemplate.replace("{doc_id}", json.get("doc_id").getAsString())
                    .replace("{page}", json.get("page").getAsString())
                    .replace("{offset_timestamp}", json.get("offset_timestamp").getAsString())
                    .replace("{page_id}", json.get("page_id") == null ? "0" : json.get("page_id").getAsString());

            JsonObject obj = PBJsonUtils.toJsonObject(replay);
            signal = new DocSignal(obj, json.get("offset_timestamp").getAsInt(), "page_change");
            signal.setDocId(json.get("doc_id").getAsString());
            signal.setPage(json.get("page").getAsInt());
            signal.setPageId(Integer.parseInt(json.get("page_id") == null ? "0" : json.get("page_id").getAsString()));
            if(json.has("offset_timestamp_ms"))
                signal.setOffsetTimestampMs(json.get("offset_timestamp_ms").getAsInt());
            // A snapshot at time zero or earlier is taken to mean a document is already showing at
            // the start. getDocSignals then drops the whiteboard entry.
            if (signal.getTimestamp() <= 0) {
                whiteboardVisible = false;
            }
            addPageChange(signal);
            return true;
        } else if ("page_add".equals(messageType)) {
            DocSignal signal = new DocSignal(json, offsetTime, messageType);
            signal.setDocId(json.get("doc_id").getAsString());
            pageAddSignals.add(signal);
            return true;
        } else if ("page_del".equals(messageType)) {
            // 忽略
            return true;
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int start, int end, boolean rewind) {
        List<SignalMessage> messages = new ArrayList<>();
        // Ignores start and rewind. At most one signal is returned: the page change at the index
        // indexAtTime gives for end, and an empty list when that index is past the end of the
        // list.
        int fromIndex = SignalListUtils.indexAtTime(pageChangeSignals, end);
        if (pageChangeSignals.size() > fromIndex) {
            messages.add(pageChangeSignals.get(fromIndex));
        }
        return messages;
    }

    @Override
    public void clear() {
        docSignals.clear();
        docResSignals.clear();
        pageAddSignals.clear();
        pageChangeSignals.clear();
        whiteboardIndex = -1;
    }

    /**
     * 根据 stick 信号及图形所在文档的变化，补充 page change 信号
     */
    public void updateWithSignals(List<SignalMessage> gestures, List<ShapeMessage> shapeMessages) {
        for (SignalMessage msg : gestures) {
            // The gesture JSON is parsed twice, once to read the action and once for docId. Only
            // "stick" actions add a page change.
            if ("stick".equals(PBJsonUtils.parseJsonObject(msg.getJson().get("value").getAsJsonObject(), LPDocViewUpdateModel.class).action)) {
                String docId = PBJsonUtils.parseJsonObject(msg.getJson().get("value").getAsJsonObject(), LPDocViewUpdateModel.class).docId;
                int offsetTimestamp = msg.offsetTimestamp;
                int offsetTimestampMs = msg.offsetTimestampMs;
                int index = SignalListUtils.indexAtTime(pageChangeSignals, offsetTimestampMs);
                insertPageChangeCopy(docId,offsetTimestamp, offsetTimestampMs, index);
            }
        }

        ShapeMessage last = null;
        // Compares each shape with the one before it. When consecutive shapes belong to different
        // documents, a page change for the new document is added at the later shape's time.
        for (int i = 0; i < shapeMessages.size(); i++) {
            ShapeMessage shapeMessage = shapeMessages.get(i);
            if (last != null) {
                // 页面不同，新增一条记录
                if (!TextUtils.equals(shapeMessage.getDocId(), last.getDocId())) {
                    int offsetTimestamp = shapeMessage.offsetTimestamp;
                    int offsetTimestampMs = shapeMessage.offsetTimestampMs;
                    int index = SignalListUtils.indexAtTime(pageChangeSignals, offsetTimestampMs);
                    insertPageChangeCopy(shapeMessage.getDocId(), offsetTimestamp, offsetTimestampMs, index);
                }
            }
            last = shapeMessage;
        }
    }

    public List<? extends SignalMessage> getDocSignals() {
        List<SignalMessage> list = new ArrayList<>(docResSignals);
        // Unlike the other getters, this one changes state. It removes the whiteboard entry from
        // docSignals for good and resets whiteboardIndex, so later calls do not remove a second
        // entry.
        if (!whiteboardVisible && whiteboardIndex >= 0) {
            docSignals.remove(whiteboardIndex);
            whiteboardIndex = -1;
        }

        // The result is ordered as resource snapshots, then doc additions, then page additions.
        list.addAll(docSignals);
        list.addAll(pageAddSignals);
        return list;
    }

    public String getDocIds() {
        // A LinkedHashSet removes duplicates but keeps the order in which ids are first seen. Ids
        // "5", "0", "5" give "5,0,"; the trailing comma is kept, and empty lists give "".
        Set<String> set = new LinkedHashSet<>();
        for (DocSignal msg : docResSignals) {
            set.add(msg.getDocId());
        }
        for (DocSignal msg : docSignals) {
            set.add(msg.getDocId());
        }
        for (DocSignal msg : pageAddSignals) {
            set.add(msg.getDocId());
        }
        for (DocSignal change : pageChangeSignals) {
            set.add(change.getDocId());
        }
        StringBuilder docIds = new StringBuilder();
        for (String id : set) {
            docIds.append(id).append(",");
        }
        return docIds.toString();
    }

    public List<DocSignal> getPageChangeSignals() {
        // Returns a copy, so callers can change it without affecting the timeline. The DocSignal
        // objects inside are shared.
        return new ArrayList<>(pageChangeSignals);
    }

    public SignalMessage getSignalAt(int position) {
        // When the index is past the end of the list, an error log entry is written and null is
        // returned.
        int index = SignalListUtils.indexAtTime(pageChangeSignals, position);
        if (pageChangeSignals.size() > index) {
            return pageChangeSignals.get(index);
        } else {
            AliYunLogHelper.getInstance().addErrorLog("DocSignalSelector offset=" + position +
                    ", pageCountIndex=" + index +
                    ", pageChangeSignals.size=" + pageChangeSignals.size());
        }
        return null;
    }

    // 插入一条相同页面的 page change 信号
    public final void insertPageChangeCopy(String docId, int offsetTimestamp, int offsetTimestampMs, int index) {
        // Nothing happens if the index is past the end or the entry there already shows docId.
        // Otherwise the loop scans back to the latest change for docId. For [A page 2, B] with
        // index 1 and docId A, A's page-2 JSON is copied with the new offsets.
        if (pageChangeSignals.size() > index &&
                !TextUtils.equals(docId, pageChangeSignals.get(index).getDocId())) {
            for (int i = index; i >= 0; i--) {
                if (TextUtils.equals(docId, pageChangeSignals.get(i).getDocId())) {
                    DocSignal signal = pageChangeSignals.get(i);
                    LPResRoomDocListModel docListModel = PBJsonUtils.parseJsonObject(signal.getJson(), LPResRoomDocListModel.class);
                    docListModel.offsetTimestamp = offsetTimestamp;
                    docListModel.offsetTimeStampMs = offsetTimestampMs;
                    JsonObject jsonObject = PBJsonUtils.toJsonObject(docListModel);
                    // The copy keeps the earlier signal's doc and page but carries the new
                    // offsets. It goes right after index, so the timeline stays in time order.
                    DocSignal record = new DocSignal(signal, jsonObject, offsetTimestamp, offsetTimestampMs);
                    pageChangeSignals.add(
                            index + 1,
                            record);
                    // Only the nearest earlier match is copied. If docId never appears at or
                    // before index, nothing is inserted.
                    break;
                }
            }
        }
    }

    public final void addPageChange(DocSignal record) {
        if (pageChangeSignals.size() > 0) {
            // Only the last entry is compared. If signals at times 10, 10 and 12 arrive in that
            // order, the list ends as [second 10, 12].
            if (record.getTimestamp() == pageChangeSignals.get(pageChangeSignals.size() - 1).getTimestamp()) {
                pageChangeSignals.remove(pageChangeSignals.size() - 1);
            }
        }
        pageChangeSignals.add(record);
    }
}
