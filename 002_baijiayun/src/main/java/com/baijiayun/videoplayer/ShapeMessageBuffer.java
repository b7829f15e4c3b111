/*
 * Buffers the whiteboard shape signals of a playback and answers which shapes a page holds over a
 * span of positions. doSelector accepts add, append, update and delete messages, builds
 * ShapeMessage objects from their JSON and appends them to shapes in arrival order. Once appends
 * reach a threshold, a run of appends to one shape waits in pendingAppends. The run moves into
 * shapes when an append of a different shape arrives, and is discarded when any other shape
 * message arrives. filterFromStart cuts incrementally by doc and page. filterFromEnd rescans from
 * the start, keeps only what follows the last delete-all, and removes deleted shapes and appends
 * superseded by a later add.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.BJYPlayerSDK;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ShapeMessageBuffer extends SignalFilterBase {

    public List<ShapeMessage> shapes = new ArrayList<>();
    public List<ShapeMessage> pendingAppends = new ArrayList<>();
    public String lastAppendShapeId;


    public int appendCount;
    public int appendThreshold;
    public boolean appending;

    public ShapeMessageBuffer() {
        // Converts the heap limit to megabytes. A 256 MB heap gives half of
        // MAX_SUPPORT_SHAPE_APPEND_COUNT as the threshold, and a 512 MB heap gives the full count.
        if (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024) <= 384) {
            appendThreshold = BJYPlayerSDK.MAX_SUPPORT_SHAPE_APPEND_COUNT / 2;
        } else {
            appendThreshold = BJYPlayerSDK.MAX_SUPPORT_SHAPE_APPEND_COUNT;
        }
    }


    @Override
    public boolean doSelector(String messageType, int offsetTime, JsonObject jsonObject) {
        // -1001 marks a missing millisecond offset, because getTimestamp only uses values of -1000
        // or more.
        int offsetTimestampMs = -1001;
        if (jsonObject.has("offset_timestamp_ms")) {
            offsetTimestampMs = jsonObject.get("offset_timestamp_ms").getAsInt();
        }
        switch (messageType) {
            // Adds and appends fall through to parseShape, while deletes and updates are built
            // right here. An update never gets a shape id, so its shapeId stays null.
            case "shape_add":
                break;
            case "shape_del": {
                ShapeMessage deleteMessage = new ShapeMessage(jsonObject, offsetTime, messageType, offsetTimestampMs);
                deleteMessage.setDocId(jsonObject.get("doc_id").getAsString());
                deleteMessage.setPage(jsonObject.get("page").getAsInt());
                deleteMessage.setShapeId(jsonObject.get("shape_id").getAsString());
                shapes.add(deleteMessage);
                return true;
            }
            case "shape_append":
                // appendCount is never reset, not even by clear(), so once appending is on it
                // stays on for this buffer.
                appendCount++;
                if (appendCount >= appendThreshold) {
                    appending = true;
                }
                break;
            case "shape_update": {
                ShapeMessage updateMessage = new ShapeMessage(jsonObject, offsetTime, messageType, offsetTimestampMs);
                updateMessage.setDocId(jsonObject.get("doc_id").getAsString());
                updateMessage.setPage(jsonObject.get("page").getAsInt());
                shapes.add(updateMessage);
                return true;
            }
            default:
                return false;
        }
        ShapeMessage shapeMessage = parseShape(messageType, offsetTime, offsetTimestampMs, jsonObject);
        // An add or append without a "shape" object is rejected.
        if (shapeMessage == null) {
            return false;
        }
        // 追加消息数量达到阈值后，同一 shape 的追加消息先缓存
        if (appending) {
            if ("shape_append".equals(messageType)) {
                // Example with appending on: appends of A, A, then B move both A messages into
                // shapes and leave B pending. A following shape_add then drops B.
                if (TextUtils.isEmpty(lastAppendShapeId) || lastAppendShapeId.equals(shapeMessage.getShapeId())) {
                    pendingAppends.add(shapeMessage);
                    lastAppendShapeId = shapeMessage.getShapeId();
                } else {
                    shapes.addAll(pendingAppends);
                    pendingAppends.clear();
                    pendingAppends.add(shapeMessage);
                    lastAppendShapeId = shapeMessage.getShapeId();
                }
            } else {
                pendingAppends.clear();
                lastAppendShapeId = "";
                shapes.add(shapeMessage);
                SALog.log("shape shapeAdd" + shapeMessage.getShapeId());
            }
        } else {
            shapes.add(shapeMessage);
        }
        return true;
    }

    /**
     * 截取两个位置之间的 shape；isPair 为 true 时从头查找并重置上次位置
     */
    @Override
    public List<? extends SignalMessage> slice(int fromPos, int toPos, boolean reset) {
        // reset searches from the start and resets lastIndex. Otherwise the search resumes at
        // lastIndex and moves it to toPos, so successive calls must move forward.
        int fromIndex, toIndex;
        if (reset) {
            fromIndex = SignalListUtils.indexOfFirst(shapes, fromPos, false);
            toIndex = SignalListUtils.indexOfFirst(shapes, toPos, false);
            lastIndex = 0;
        } else {
            // lastIndex is inherited state. A call that is not a reset starts where the previous
            // one ended.
            fromIndex = SignalListUtils.indexInRange(shapes, lastIndex, fromPos, false);
            lastIndex = SignalListUtils.indexInRange(shapes, lastIndex, toPos, false);
            toIndex = lastIndex;
        }
        // Returns a copy, so the filters below can remove entries without touching shapes.
        return new ArrayList<>(SignalListUtils.subList(shapes, fromIndex, toIndex));
    }

    @Override
    public void clear() {
        shapes.clear();
    }

    public List<? extends SignalMessage> filterFromStart(String docId, int page, int fromPos, int toPos) {
        List<? extends SignalMessage> list = slice(fromPos, toPos, false);
        Iterator<? extends SignalMessage> iterator = list.iterator();
        while (iterator.hasNext()) {
            ShapeMessage message = (ShapeMessage) iterator.next();
            // Keeps only messages whose document id equals docId and whose page equals page.
            if (!message.getDocId().equals(docId) || message.getPage() != page) {
                iterator.remove();
            }
        }
        return list;
    }

    public List<? extends SignalMessage> filterFromEnd(String docId, int page, int fromPos, int toPos) {
        // The cast holds because shapes only ever receives ShapeMessage objects.
        List<ShapeMessage> list = (List<ShapeMessage>) slice(fromPos, toPos, true);
        Iterator<ShapeMessage> iterator = list.iterator();
        while (iterator.hasNext()) {
            ShapeMessage message = iterator.next();
            if (!(message.getDocId().equals(docId) && message.getPage() == page)) {
                iterator.remove();
            }
        }
        // A delete-all is a shape_del with a null or empty shape id. Example: in 10 messages with
        // the last delete-all at index 6, only indices 7 to 9 are kept.
        int lastAllDeleteMessagePositionAt = -1;
        for (int i = list.size() - 1; i >= 0; i--) {
            final ShapeMessage shapeMessage = list.get(i);
            if ("shape_del".equals(shapeMessage.getMessageType())) {
                if (shapeMessage.getShapeId() == null || shapeMessage.getShapeId().equals("")) {
                    lastAllDeleteMessagePositionAt = i;
                    break;
                }
            }
        }
        if (lastAllDeleteMessagePositionAt != -1 && list.size() > lastAllDeleteMessagePositionAt) {
            list = list.subList(lastAllDeleteMessagePositionAt + 1, list.size());
        }
        // Deletes are applied before superseded appends are removed, and both work on the cut
        // list.
        list = removeDeletedShapes(list);
        list = removeSupersededAppends(list);
        return list;
    }

    public List<ShapeMessage> getShapes() {
        return shapes;
    }

    /**
     * 去掉已经被正式集合覆盖的追加集合
     */
    public final List<ShapeMessage> removeSupersededAppends(List<ShapeMessage> inputList) {
        List<ShapeMessage> resultList = new ArrayList<>(inputList);
        int lastAddIndex = -1;

        for (int addIndex = 0; addIndex < inputList.size(); addIndex++) {
            if ("shape_add".equals(inputList.get(addIndex).getMessageType())) {
                for (int i = lastAddIndex + 1; i < addIndex; i++) {
                    if ("shape_append".equals(inputList.get(i).getMessageType())) {
                        String currentAddNumber = inputList.get(addIndex).getNumber();
                        String currentAppendNumber = inputList.get(i).getNumber();
                        if (currentAddNumber.equals(currentAppendNumber)) {
                            resultList.remove(inputList.get(i));
                        }
                    }
                }
                lastAddIndex = addIndex;
            }
        }

        return resultList;
    }

    /**
     * 去掉inputList中已被删除的shape
     */
    public final List<ShapeMessage> removeDeletedShapes(List<ShapeMessage> inputList) {
        List<String> deletedShapeIds = new ArrayList<>();
        for (int i = 0; i < inputList.size(); i++) {
            ShapeMessage message = inputList.get(i);
            if ("shape_del".equals(message.getMessageType()) && !TextUtils.isEmpty(message.getShapeId())) {
                String[] shapeIds = message.getShapeId().split(",");
                deletedShapeIds.addAll(Arrays.asList(shapeIds));
            }
        }
        Iterator<ShapeMessage> iterator = inputList.iterator();
        while (iterator.hasNext()) {
            ShapeMessage message = iterator.next();
            if (!"shape_del".equals(message.getMessageType())) {
                // 该shape已被删除
                if (deletedShapeIds.contains(message.getShapeId())) {
                    iterator.remove();
                }
            }
        }
        return inputList;
    }

    /**
     * Requires doc_id, page, shape.id and shape.number in the JSON, while index is optional.
     */
    public final ShapeMessage parseShape(String messageType, int offsetTimeStamp, int offsetMsTimeStamp, JsonObject json) {
        if (!json.has("shape")) {
            return null;
        }
        ShapeMessage shapeMessage = new ShapeMessage(json,
                offsetTimeStamp,
                messageType,
                offsetMsTimeStamp);
        shapeMessage.setDocId(json.get("doc_id").getAsString());
        shapeMessage.setPage(json.get("page").getAsInt());
        JsonObject jsonObject = json.get("shape").getAsJsonObject();
        shapeMessage.setShapeId(jsonObject.get("id").getAsString());
        if (jsonObject.has("index")) {
            shapeMessage.setIndex(jsonObject.get("index").getAsInt());
        }
        shapeMessage.setNumber(jsonObject.get("number").getAsString());
        return shapeMessage;
    }
}
