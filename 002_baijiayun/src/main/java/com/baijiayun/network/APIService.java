/*
 * Declares the Retrofit HTTP calls for statistics reporting, log upload, file download, playback
 * and on-demand room info, video quizzes, key frames, comments and album lists. Paths given in an
 * annotation are resolved against the Retrofit base URL, and methods taking @Url go to the full
 * address the caller passes. Most calls return RxJava Observables that send the request when
 * subscribed, and LPShortResult wraps the typed payload. The two downloadFile methods return a
 * Call, which the caller runs itself with execute or enqueue.
 */
package com.baijiayun.network;

import com.baijiayun.network.model.LPShortResult;
import com.baijiayun.playback.bean.ExpressionData;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.bean.mixplayback.PBMixedInfoModel;
import com.baijiayun.playback.bean.models.LPCommentDataModel;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.videoplayer.bean.AlbumInfoListModel;
import com.baijiayun.videoplayer.bean.AlbumInfoModel;
import com.baijiayun.videoplayer.bean.CloudVideoItem;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.bean.VideoQuizListModel;
import com.baijiayun.videoplayer.bean.keyframe.KeyFrameModel;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIService {

    /**
     * The map becomes query parameters on a GET to the base URL, and the caller supplies the
     * User-Agent header.
     */
    @GET("/gs.gif")
    Observable<ResponseBody> requestToStatisticsServer(@Header("User-Agent") String userAgent, @QueryMap Map<String, String> data);

    /**
     * Sends the map as query parameters to whatever absolute URL the caller gives.
     */
    @GET
    Observable<ResponseBody> reportSDKVersion(@Url String url, @QueryMap Map<String, String> data);

    //-------------------------------阿里云上传日志上报----------------------------------------------

    @Headers({"x-log-apiversion: 0.6.0", "Content-Type: application/json"})
    @POST
    Observable<ResponseBody> requestToAliYunLogServer(@Url String url,
                                                          @Header("x-log-bodyrawsize") String logBodyRawSize,
                                                          @Body RequestBody logGroup);

    /**
     * FormUrlEncoded with FieldMap sends each map entry as a form field in the POST body, and the
     * other form endpoints below work the same way.
     */
    @FormUrlEncoded
    @POST("appapi/video/getVideoQuizList")
    Observable<LPShortResult<VideoQuizListModel>> getVideoQuizList(@FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("appapi/video/saveVideoQuizStuAnswer")
    Observable<LPShortResult<String>> saveVideoQuizAnswer(@FieldMap Map<String, String> data);


    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * Same as the single-argument version, but every map entry is added as a request header.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl, @HeaderMap Map<String, String> headers);

    //--------------------------以下为播放器相关的请求-----------------------------------------

    // 加载个人表情
    @FormUrlEncoded
    @POST("appapi/playback/getExpressionInfo")
    Observable<LPShortResult<ExpressionData>> getEmojiInfoObservable(@FieldMap Map<String, String> argvMap);

    @FormUrlEncoded
    @POST("appapi/playback/getPlayInfo")
    Observable<LPShortResult<PBRoomData>> getLoadRoomInfoObservable(@FieldMap Map<String, String> data);

    /**
     * Unlike the appapi endpoints, this posts to a vod path under the same base URL.
     */
    @FormUrlEncoded
    @POST("vod/video/getPlayUrl")
    Observable<LPShortResult<VideoItem>> getLoadVideoInfoObservable(@FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("appapi/playback/getRoomOutline")
    Observable<LPShortResult<RoomOutlineListBean>> getRoomOutline(@FieldMap Map<String, String> data);

    // 关键帧
    @FormUrlEncoded
    @POST("appapi/video/listVideoKeyFrame")
    Observable<LPShortResult<KeyFrameModel>> getKeyFrameModel(@FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("appapi/playback/getVideoPlayInfo")
    Observable<LPShortResult<CloudVideoItem>> getCloudVideoItem(@FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("appapi/mixed_playback/getInfo")
    Observable<LPShortResult<PBMixedInfoModel>> getPBMixedInfoObservable(@FieldMap Map<String, String> data);

    //------------------------------播放 评论相关 接口-------------------------------------------
    @FormUrlEncoded
    @POST("appapi/video/listVideoComment")
    Observable<LPShortResult<LPCommentDataModel>> getVideoCommentList(@Header("Authorization") String authorization, @FieldMap Map<String, String> data);

    /**
     * Like the other comment calls, the Authorization value is passed per call rather than fixed
     * on the interface.
     */
    @FormUrlEncoded
    @POST("appapi/video/addVideoComment")
    Observable<LPShortResult<Boolean>> postComment(@Header("Authorization") String authorization, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("appapi/video/likeVideoComment")
    Observable<LPShortResult<Boolean>> likeComment(@Header("Authorization") String authorization, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("appapi/video/delVideoComment")
    Observable<LPShortResult<Boolean>> deleteComment(@Header("Authorization") String authorization, @FieldMap Map<String, String> data);

    //上传ijk日志到自己服务器
    @Multipart
    @POST
    Observable<ResponseBody> uploadIjkLog(@Url String url, @PartMap Map<String, String> params, @PartMap Map<String, RequestBody> files);


    /**
     * Returns the whole Response rather than just the body, so the caller can read the status and
     * headers of a request restricted by the Range header.
     */
    @GET
    Observable<Response<ResponseBody>> getXorSourceData(@Url String url, @Header("Range") String range);


    /******************************* 选集播放回放和点播接口 **********************************/
    //点播获取视频列表
    @FormUrlEncoded
    @POST("appapi/video/albumInfo")
    Observable<LPShortResult<AlbumInfoListModel>> getVideoAlbumInfo(@FieldMap Map<String, String> data);

    //点播根据id获取视频播放参数
    @FormUrlEncoded
    @POST("appapi/video/playInfoByAlbum")
    Observable<LPShortResult<AlbumInfoModel>> getPlayInfoByAlbum(@FieldMap Map<String, String> data);

    //回放获取视频列表
    @FormUrlEncoded
    @POST("appapi/playback/albumInfo")
    Observable<LPShortResult<AlbumInfoListModel>> getPlaybackAlbumInfo(@FieldMap Map<String, String> data);
}
