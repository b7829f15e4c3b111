/*
 * Collects whiteboard shape signals (add, append, delete, update) in arrival order and returns
 * those for one document page inside a time window. doSelector turns each signal into a
 * ShapeMessage. Once appendThreshold appends have been seen it switches to append mode. In that
 * mode, consecutive appends to one shape id wait in pendingMessages and move into messages only
 * when an append for another id arrives. sliceForward resumes from the shared lastIndex cursor.
 * sliceBackward rescans from the start, then trims to the last clear-screen message and drops
 * deleted shapes and appends overtaken by an add.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.BJYPlayerSDK;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ShapeMessageQueue extends SignalFilterBase {

    public List<ShapeMessage> messages = new ArrayList<>();
    /**
     * Holds the current run of appends for lastShapeId while appendMode is on; slice cannot see
     * them until they move into messages.
     */
    public List<ShapeMessage> pendingMessages = new ArrayList<>();
    /**
     * Counts every shape_append seen. appendMode turns on when the count reaches appendThreshold,
     * and nothing in this class turns it off.
     */
    public int appendCount;
    public boolean appendMode;
    public int appendThreshold;
    public String lastShapeId;

    public ShapeMessageQueue() {
        // maxMemory is converted to MiB. A 256 MiB heap takes half of
        // MAX_SUPPORT_SHAPE_APPEND_COUNT (integer division), while a 512 MiB heap takes the full
        // value.
        final double heapSize = Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024);
        if (heapSize <= 384) {
            appendThreshold = BJYPlayerSDK.MAX_SUPPORT_SHAPE_APPEND_COUNT / 2;
        } else {
            appendThreshold = BJYPlayerSDK.MAX_SUPPORT_SHAPE_APPEND_COUNT;
        }
    }

    @Override
    public boolean doSelector(String key, int offsetTime, JsonObject jsonObj) {
        // -1001 marks a missing millisecond offset. getTimestamp only accepts values of
        // -1000 or more, so such messages fall back to offset_timestamp.
        int offsetTimeMs = -1001;
        if (jsonObj.has("offset_timestamp_ms")) {
            offsetTimeMs = jsonObj.get("offset_timestamp_ms").getAsInt();
        }
        switch (key) {
            // There is no break here: shape_append counts toward the threshold and then falls
            // through into the shape_add handling below.
            case "shape_append": {
                if (++appendCount >= appendThreshold) {
                    appendMode = true;
                }
            }
            case "shape_add": {
                ShapeMessage shape = buildShape(key, offsetTime, offsetTimeMs, jsonObj);
                // Add and append signals without a shape object are rejected and reported as not
                // handled.
                if (shape == null) {
                    return false;
                }
                if (appendMode) {
                    if ("shape_append".equals(key)) {
                        // An append for a different shape id moves the pending run into messages.
                        // It then starts a new run with this append.
                        if (!TextUtils.isEmpty(lastShapeId) && !lastShapeId.equals(shape.getShapeId())) {
                            messages.addAll(pendingMessages);
                            pendingMessages.clear();
                            pendingMessages.add(shape);
                            lastShapeId = shape.getShapeId();
                        } else {
                            pendingMessages.add(shape);
                            lastShapeId = shape.getShapeId();
                        }
                    } else {
                        // A shape_add in append mode discards the pending appends, which never
                        // reach messages. It also resets lastShapeId, so the next append starts a
                        // new run.
                        pendingMessages.clear();
                        lastShapeId = "";
                        messages.add(shape);
                        DebugLog.logDebug("shape shapeAdd" + shape.getShapeId());
                    }
                } else {
                    // Outside append mode, every add and append goes straight into messages.
                    messages.add(shape);
                }
                break;
            }
            case "shape_del": {
                // shape_id is read from the top level. sliceBackward treats an empty one as
                // clear-screen and a comma-separated one as a list of shapes to delete.
                ShapeMessage shape = new ShapeMessage(jsonObj, offsetTime, key, offsetTimeMs);
                shape.setDocId(jsonObj.get("doc_id").getAsString());
                shape.setPage(jsonObj.get("page").getAsInt());
                shape.setShapeId(jsonObj.get("shape_id").getAsString());
                messages.add(shape);
                break;
            }
            case "shape_update": {
                // Only the doc id and page are set; no shape id is set for updates.
                ShapeMessage shape = new ShapeMessage(jsonObj, offsetTime, key, offsetTimeMs);
                shape.setDocId(jsonObj.get("doc_id").getAsString());
                shape.setPage(jsonObj.get("page").getAsInt());
                messages.add(shape);
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * @param fromTime 开始时间
     * @param toTime   结束时间
     * @param reset  为 true 时从头查找并重置游标，否则从上次位置继续查找
     * @return 视区内的消息
     */
    @Override
    public List<? extends SignalMessage> slice(int fromTime, int toTime, boolean reset) {
        int startIndex, endIndex;

        if (reset) {
            startIndex = SignalListUtils.indexOfFirst(messages, fromTime, false);
            endIndex = SignalListUtils.indexOfFirst(messages, toTime, false);
            lastIndex = 0;
        } else {
            startIndex = SignalListUtils.indexInRange(messages, lastIndex, fromTime, false);
            lastIndex = SignalListUtils.indexInRange(messages, lastIndex, toTime, false);
            endIndex = lastIndex;
        }

        // The sub-list is copied, so the slice helpers can remove entries without changing
        // messages.
        return new ArrayList<>(SignalListUtils.subList(messages, startIndex, endIndex));
    }

    @Override
    public void clear() {
        messages.clear();
    }

    public List<? extends SignalMessage> sliceForward(String docId, int page, int fromTime, int toTime) {
        // Continues from the cursor, so calls must move forward in time.
        List<? extends SignalMessage> rst = slice(fromTime, toTime, false);
        Iterator<? extends SignalMessage> iterator = rst.iterator();
        while (iterator.hasNext()) {
            ShapeMessage message = (ShapeMessage) iterator.next();
            if (!message.getDocId().equals(docId) || message.getPage() != page) {
                iterator.remove();
            }
        }

        return rst;
    }

    public List<? extends SignalMessage> sliceBackward(String docId, int page, int fromTime, int toTime) {
        // The cast holds because slice returns an ArrayList built from messages. With reset true,
        // the cursor goes back to 0 for later sliceForward calls.
        List<ShapeMessage> rst = (List<ShapeMessage>) slice(fromTime, toTime, true);
        Iterator<ShapeMessage> iterator = rst.iterator();
        while (iterator.hasNext()) {
            ShapeMessage message = iterator.next();
            if (!message.getDocId().equals(docId) || message.getPage() != page) {
                iterator.remove();
            }
        }
        //如果查找数据中包含清屏消息，擦除之前的所有消息
        int index = -1;
        // Searching from the end makes the last clear-screen message win, and it stays at the
        // head. For example, [add A, del "", add B, del "", add C] becomes [del "", add C].
        for (int i = rst.size() - 1; i >= 0; i--) {
            ShapeMessage message = rst.get(i);
            if ("shape_del".equals(message.getMessageType()) && (message.getShapeId() == null || message.getShapeId().equals(""))) {
                index = i;
                break;
            }
        }
        if (index != -1 && rst.size() > index) {
            rst = rst.subList(index, rst.size());
        }
        //去掉被删除的 shape
        rst = removeDeletedShapes(rst);
        //去掉已被 shape_add 覆盖的 shape_append
        rst = removeSupersededAppends(rst);
        return rst;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<ShapeMessage> getMessages() {
        return messages;
    }

    /**
     * 移除出现在同编号 shape_add 之前的 shape_append
     */
    public final List<ShapeMessage> removeSupersededAppends(List<ShapeMessage> src) {
        // Removals go to a copy while indices are read from src, so positions stay stable during
        // the scan. minIndex limits each scan to messages after the previous shape_add. For
        // example, [append n1, add n1, append n1, add n1] drops both appends, each checked against
        // the add that follows it.
        List<ShapeMessage> rst = new ArrayList<>(src);
        int minIndex = -1;
        for (int i = 0; i < src.size(); i++) {
            if ("shape_add".equals(src.get(i).getMessageType())) {
                for (int k = minIndex + 1; k < i; k++) {
                    if ("shape_append".equals(src.get(k).getMessageType()) && src.get(i).getNumber().equals(src.get(k).getNumber())) {
                        rst.remove(src.get(k));
                    }
                }
                minIndex = i;
            }
        }
        return rst;
    }

    public final List<ShapeMessage> removeDeletedShapes(List<ShapeMessage> src) {
        // Gathers every id named by a shape_del, splitting on commas, so "a,b" deletes shapes a
        // and b anywhere in the list, even after the delete. The removal happens in place on src,
        // which is returned.
        List<String> deleteSnapIds = new ArrayList<>();
        for (int i = 0; i < src.size(); i++) {
            ShapeMessage message = src.get(i);
            if ("shape_del".equals(message.getMessageType()) && !TextUtils.isEmpty(message.getShapeId())) {
                deleteSnapIds.addAll(Arrays.asList(message.getShapeId().split(",")));
            }
        }

        Iterator<ShapeMessage> iterator = src.iterator();
        while (iterator.hasNext()) {
            ShapeMessage message = iterator.next();
            if (!"shape_del".equals(message.getMessageType()) && deleteSnapIds.contains(message.getShapeId())) {
                iterator.remove();
            }
        }

        return src;
    }

    public final ShapeMessage buildShape(String key, int offsetTime, int offsetTimeMs, JsonObject jsonObj) {
        // Returns null without a shape object. doc_id, page, shape.id and shape.number must be
        // present for the getters to succeed, while index is optional.
        if (!jsonObj.has("shape")) {
            return null;
        }
        ShapeMessage shape = new ShapeMessage(jsonObj, offsetTime, key, offsetTimeMs);
        shape.setDocId(jsonObj.get("doc_id").getAsString());
        shape.setPage(jsonObj.get("page").getAsInt());
        JsonObject shapeObj = jsonObj.get("shape").getAsJsonObject();
        shape.setShapeId(shapeObj.get("id").getAsString());
        if (shapeObj.has("index")) {
            shape.setIndex(shapeObj.get("index").getAsInt());
        }
        shape.setNumber(shapeObj.get("number").getAsString());
        return shape;

    }
}
