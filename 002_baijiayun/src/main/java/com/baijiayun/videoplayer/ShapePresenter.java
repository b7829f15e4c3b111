/*
 * Turns batches of live shape signals into listener calls. start subscribes to the shape-list
 * stream and sorts each batch into add, update, append and delete lists, where later messages in
 * the batch cancel earlier ones. The lists are then delivered in the order append, add, update,
 * delete, and delete-all last. start also forwards every clear-cache signal from the global view
 * model to the listener as a delete-all on the main thread. Nothing reaches the listener before
 * start, and destroy disposes both subscriptions.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomShapeListModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.viewmodel.ShapeVM;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShapePresenter extends BaseToolBoxVM implements ShapeVM {
    public LPShapeReceiverListener listener;

    public Disposable clearDisposable;
    public Disposable shapeListDisposable;

    public ShapePresenter(LPSDKContext roomPlayer, LPShapeReceiverListener listener) {
        super(roomPlayer);
        this.listener = listener;
    }

    @Override
    public void start() {
        shapeListDisposable = getSdkContext().getRoomServer().getObservableOfShapeList().subscribe(list -> {
            List<LPResRoomShapeListModel> addList = new ArrayList<>();
            List<LPResRoomShapeListModel> deleteList = new ArrayList<>();
            List<LPResRoomShapeListModel> updateList = new ArrayList<>();
            List<LPResRoomShapeListModel> appendList = new ArrayList<>();
            LPResRoomShapeListModel deleteAll = null;
            for (LPResRoomShapeListModel model : list) {
                switch (model.getMessageType()) {
                    case "shape_laser":
                        // Every laser signal gets this same fixed id and number and is delivered
                        // as an add.
                        model.shape.id = "laser";
                        model.shape.number = "laser_shape";
                        addList.add(model);
                        break;
                    case "shape_add":
                        // A shape_add discards the appends collected earlier in the same batch.
                        appendList.clear();
                        addList.add(model);
                        break;
                    case "shape_update":
                        if (model.shapeList != null && model.shapeList.size() > 0) {
                            updateList.add(model);
                        }
                        break;
                    case "shape_append":
                        appendList.add(model);
                        break;
                    case "shape_del":
                        // A delete-all clears every list, so only messages after it in the batch
                        // survive. Because deleteAll is reported last, a batch of [add x,
                        // delete-all, add y] calls addShape with y and then deleteAllShape.
                        if (TextUtils.isEmpty(model.shapeId)) {
                            deleteList.clear();
                            addList.clear();
                            updateList.clear();
                            appendList.clear();
                            deleteAll = model;
                            break;
                        }
                        // A single delete removes earlier entries equal to it from the add, append
                        // and update lists before it is queued itself.
                        addList.remove(model);
                        for (Iterator<LPResRoomShapeListModel> iterator = appendList.iterator();
                             iterator.hasNext(); ) {
                            LPResRoomShapeListModel m = iterator.next();
                            if (m.equals(model)) {
                                iterator.remove();
                            }
                        }
                        updateList.remove(model);
                        deleteList.add(model);
                        break;
                    case "shape_all_res":
                        // A shape_all_res model can go into both the add list and the append list.
                        if (model.shapeList != null && model.shapeList.size() > 0) {
                            addList.add(model);
                        }
                        if (model.shapeAppendList != null && model.shapeAppendList.size() > 0) {
                            appendList.add(model);
                        }
                        break;
                }
            }
            if (!appendList.isEmpty()) {
                listener.appendShape(appendList);
            }
            if (!addList.isEmpty()) {
                listener.addShape(addList);
            }
            if (!updateList.isEmpty()) {
                listener.updateShape(updateList);
            }
            if (!deleteList.isEmpty()) {
                listener.deleteShape(deleteList);
            }
            if (deleteAll != null) {
                listener.deleteAllShape(deleteAll);
            }
        });

        clearDisposable = getSdkContext().getGlobalVM().getMockClearCacheSubject().observeOn(AndroidSchedulers.mainThread())
                .subscribe(m -> listener.deleteAllShape(m));
    }

    @Override
    public void requestPageAllShape(String docId, int page) {
        // Only sends the request and returns nothing itself.
        getSdkContext().getRoomServer().requestShapeAll(docId, page);
    }

    @Override
    public void destroy() {
        RxUtils.dispose(clearDisposable);
        RxUtils.dispose(shapeListDisposable);
    }
}
