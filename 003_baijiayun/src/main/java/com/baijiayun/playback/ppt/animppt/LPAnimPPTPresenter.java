/*
 * Bridges the animated-PPT web page and the playback room. JSON messages from the page come in
 * through onJSCallBack and are dispatched by name, and replies go back through view.callJS as
 * rs_receive or ms_receive envelopes built from the room's doc list or from fixed login and
 * server-info models. Once started, page changes from the room's doc list are also pushed to the
 * page. setPBRoom must come before start and before any rs_send message, since both use pbRoom;
 * destroy ends the subscription and drops the view.
 */
package com.baijiayun.playback.ppt.animppt;

import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPIpAddress;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.animppt.LPAnimPPTBaseModel;
import com.baijiayun.playback.bean.models.LPDocumentModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomModel;
import com.baijiayun.playback.util.PBJsonUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class LPAnimPPTPresenter implements LPAnimPPTContract.Presenter {
  private static final String TAG = LPAnimPPTPresenter.class.getSimpleName();
  private LPAnimPPTContract.View view;
  private PBRoom pbRoom;
  private Disposable disposableOfPageChange;

  public LPAnimPPTPresenter(LPAnimPPTContract.View view) {
    this.view = view;
  }

  /**
   * Each emitted doc-list model is turned into JSON, wrapped as rs_receive and passed to the view
   * along with the model itself; emissions are skipped while view is null.
   */
  private void subscribeObservables() {
    disposableOfPageChange = pbRoom.getDocListVM().getObservableOfPageChangeWithEvent()
            .subscribe(model -> {
              if (view != null) {
                LPAnimPPTJSWrapperModel wrapperModel = new LPAnimPPTJSWrapperModel();
                wrapperModel.name = "rs_receive";
                wrapperModel.data = PBJsonUtils.toJsonObject(model);
                view.callJSWithPageChangeFinish(PBJsonUtils.toString(wrapperModel), model);
              }
            });
  }

  @Override
  public void setPBRoom(PBRoom pbRoom) {
    this.pbRoom = pbRoom;
  }

  @Override
  public void start() {
    subscribeObservables();
  }

  @Override
  public void onPageSize(int width, int height) {

  }

  @Override
  public void onJSCallBack(String jsCallBack) {
    try {
      LPAnimPPTBaseModel baseModel = PBJsonUtils.parseString(jsCallBack, LPAnimPPTBaseModel.class);
      // Worked out for every message but read only by size_change; true only if the key exists and
      // its value is 1, so 0 or a missing key gives false.
      final boolean useRelativePage = baseModel.data.get("use_relative_page") != null &&
              baseModel.data.get("use_relative_page").getAsInt() == 1;
      switch (baseModel.name) {
        case "rs_send":
          String messageType = baseModel.data.get("message_type").getAsString();
          // A login request gets the fixed room login model as its reply.
          if ("login_req".equals(messageType)) {
            LPAnimPPTJSWrapperModel wrapperModel = new LPAnimPPTJSWrapperModel();
            wrapperModel.name = "rs_receive";
            wrapperModel.data = PBJsonUtils.toJsonObject(getMockRoomModel(pbRoom));
            view.callJS(PBJsonUtils.toString(wrapperModel));
          } else if ("doc_all_req".equals(messageType)) {
            List<LPResRoomDocListModel> models = pbRoom.getDocListVM().getListModels();
            // Stops at the first doc_add for document "0" that meets the timestamp test; the break
            // keeps the loop from walking the list after it has shifted.
            for (int i = 0; i < models.size(); i++) {
              LPResRoomDocListModel model = models.get(i);
              if ("doc_add".equals(model.messageType)) {
                // 把白板文档（id 为 "0"）移到列表头部
                LPDocumentModel docModel = model.doc;
                // offsetTimestamp < 1 only matches an add at the very start, e.g. offset 0
                // qualifies while offset 5 leaves the order unchanged.
                if (docModel != null && "0".equals(docModel.id) && model.offsetTimestamp < 1) {
                  // By index: equals ignores doc, so remove(model) would drop the first doc_add.
                  models.remove(i);
                  models.add(0, model);
                  break;
                }
              }
            }
            // Sends each model, in the new order, as its own rs_receive message, then calls
            // onLoadFinish once; with an empty list only onLoadFinish runs.
            for (int i = 0; i < models.size(); i++) {
              LPAnimPPTJSWrapperModel wrapperModel = new LPAnimPPTJSWrapperModel();
              wrapperModel.name = "rs_receive";
              wrapperModel.data = PBJsonUtils.toJsonObject(models.get(i));
              view.callJS(PBJsonUtils.toString(wrapperModel));
            }
            view.onLoadFinish();
          }
          break;
        case "ms_send":
          // Only server_info_req gets an answer, the fixed server-info model in an ms_receive
          // envelope; other message types get no reply.
          if ("server_info_req".equals(baseModel.data.get("message_type").getAsString())) {
            LPAnimPPTJSWrapperModel wrapperModel = new LPAnimPPTJSWrapperModel();
            wrapperModel.name = "ms_receive";
            wrapperModel.data = PBJsonUtils.toJsonObject(getMockMasterModel());
            view.callJS(PBJsonUtils.toString(wrapperModel));
          }
          break;
        case "page_change_start":
          // A missing is_step_change key throws here and is caught below, so onPageChangeStart is
          // not called.
          boolean isStepChange = baseModel.data.get("is_step_change").getAsBoolean();
          view.onPageChangeStart(isStepChange);
          break;
        case "page_change_end":
          // The whole data object is mapped through the SerializedName keys; absent keys keep
          // field defaults, e.g. offsetTimeStampMs stays -1001.
          LPAnimChangeModel animChangeModel = PBJsonUtils.parseJsonObject(baseModel.data, LPAnimChangeModel.class);
          view.onPageChangeFinish(animChangeModel);
          break;
        case "size_change":
          // Both keys are required; if either is missing the view gets no size.
          int width = baseModel.data.get("width").getAsInt();
          int height = baseModel.data.get("height").getAsInt();
          view.onPageSize(width, height, useRelativePage);
          break;
        case "page_count_change":
          // Passes the document id and its new page count straight through.
          view.onPageCountChange(baseModel.data.get("doc_id").getAsString(), baseModel.data.get("page_count").getAsInt());
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds a login_res reply in which only classId comes from the room; every other field is a
   * constant or the current time.
   */
  private LPResRoomLoginModel getMockRoomModel(PBRoom pbRoom) {
    LPResRoomLoginModel model = new LPResRoomLoginModel();
    {
      model.messageType = "login_res";
      // pbRoom must be non-null here, or the call fails inside onJSCallBack's try.
      model.classId = String.valueOf(pbRoom.getRoomId());
      model.userId = "926180";
      model.timestamp = System.currentTimeMillis();
      model.code = 0;
      model.started = true;
      model.speakState = LPConstants.LPSpeakState.Free;
      model.userCount = 1;
      model.linkType = LPConstants.LPLinkType.TCP;
      model.teacherSwitchable = 1;
      model.switchClass = 0;
      model.agentPolicy = 0;
      model.agentId = "2";
      model.accuUserCount = 1;
      model.sendTo = "926180";
    }
    return model;
  }

  /**
   * Builds a server_info_res reply entirely from constant values; nothing is read from the room.
   */
  private LPLoginModel getMockMasterModel() {
    LPLoginModel model = new LPLoginModel();
    {
      model.message_type = "server_info_res";

      // TreeMap keeps CDN entries ordered by key; only key 1 is filled.
      TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains = new TreeMap<>();
      {
        LPLoginModel.LPNetworkCDN cdn = new LPLoginModel.LPNetworkCDN();
        cdn.pull = "pull.cdn.example";
        cdn.push = "push.cdn.example";
        cdn.hls = "pull.cdn.example";
        cdn.hls_suffix = "playlist.m3u8";
        cdn.push_rtmpt = "push-rtmpt.cdn.example";
        cdn.speex_to_aac_suffix = "";
        cdn.tag = "default";
        cdnDomains.put(1, cdn);
      }
      model.cdnDomains = cdnDomains;

      LPIpAddress chatServer = new LPIpAddress();
      {
        chatServer.ipAddr = "chat.example:292/chat";
        chatServer.port = 292;
        chatServer.url = "ws://chat.example:292/chat";
      }
      model.chatServer = chatServer;

      model.chatServerProxyList = new ArrayList<>();

      model.roomServerProxyList = new ArrayList<>();

      LPIpAddress parentRoomServer = new LPIpAddress();
      {
        parentRoomServer.ipAddr = "room.example:1295/agent-in-bj/295";
        parentRoomServer.port = 295;
        parentRoomServer.url = "ws://room.example:1295/agent-in-bj/295";

      }
      model.parentRoomServer = parentRoomServer;

      LPIpAddress roomServer = new LPIpAddress();
      {
        roomServer.ipAddr = "room.example:1295/agent-in-hz";
        roomServer.port = 295;
        roomServer.url = "ws://room.example:1295/agent-in-hz";
      }
      model.roomServer = roomServer;

      LPIpAddress downlinkServer = new LPIpAddress();
      {
        downlinkServer.ipAddr = "203.0.113.1";
        downlinkServer.port = 2299;
      }
      // The downlink and uplink lists each hold one server, while both proxy lists stay empty.
      model.downlinkServerList = new ArrayList<>();
      model.downlinkServerList.add(downlinkServer);

      LPIpAddress uplinkServer = new LPIpAddress();
      {
        uplinkServer.ipAddr = "203.0.113.2";
        uplinkServer.port = 12297;
      }
      model.uplinkServerList = new ArrayList<>();
      model.uplinkServerList.add(uplinkServer);

      model.userId = 962180L;
      model.id2 = 962181L;
      model.userIp = "203.0.113.3";
      model.base = 5;
      model.webRTCInfo = new HashMap<>();
      model.webRTCSignalUrl = "";
    }
    return model;
  }

  @Override
  public void destroy() {
    // Disposes the page-change subscription before clearing view, so no new emission reaches the
    // subscriber and its null check covers view being gone.
    RxUtils.dispose(disposableOfPageChange);
    view = null;
  }
}
