/*
 * Retrofit declaration of the SDK's HTTP endpoints: statistics and log reporting, video quiz,
 * playback room and outline data, key frames, comments, album listings, streamed file downloads
 * and ranged reads. Most calls return an RxJava Observable, and many wrap the body in
 * LPShortResult. Form endpoints take every parameter as a flat String map. Paths without a leading
 * slash are resolved against the Retrofit base URL. The download methods return a Call, so the
 * caller decides when and on which thread the request runs.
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
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.bean.VideoQuizListModel;
import com.baijiayun.videoplayer.bean.keyframe.KeyFrameModel;
import com.google.gson.JsonElement;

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
     * The leading slash makes this path resolve from the host root and drop any path in the base
     * URL; the User-Agent header is passed per call rather than taken from client defaults.
     */
    @GET("/gs.gif")
    Observable<ResponseBody> requestToStatisticsServer(@Header("User-Agent") String userAgent, @QueryMap Map<String, String> options);

    @GET
    Observable<ResponseBody> reportSDKVersion(@Url String url, @QueryMap Map<String, String> options);

    /**
     * The API version and JSON content type are fixed headers, while the caller must supply the
     * raw body size header to match the RequestBody it sends.
     */
    @Headers({"x-log-apiversion: 0.6.0", "Content-Type: application/json"})
    @POST()
    Observable<ResponseBody> requestToAliYunLogServer(@Url String url, @Header("x-log-bodyrawsize") String size, @Body RequestBody options);

    /**
     * Every entry of the map is sent as one form-encoded field, so the caller builds the complete
     * parameter set.
     */
    @FormUrlEncoded
    @POST("appapi/video/getVideoQuizList")
    Observable<LPShortResult<VideoQuizListModel>> getVideoQuizList(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("appapi/video/saveVideoQuizStuAnswer")
    Observable<LPShortResult<String>> saveVideoQuizAnswer(@FieldMap Map<String, String> options);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * Same streamed download, with caller-supplied headers added to the request, for example a
     * Range header to resume a partial file.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("appapi/playback/getExpressionInfo")
    Observable<LPShortResult<ExpressionData>> getEmojiInfoObservable(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("appapi/playback/getPlayInfo")
    Observable<LPShortResult<PBRoomData>> getLoadRoomInfoObservable(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("vod/video/getPlayUrl")
    Observable<LPShortResult<VideoItem>> getLoadVideoInfoObservable(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("appapi/playback/getRoomOutline")
    Observable<LPShortResult<RoomOutlineListBean>> getRoomOutline(@FieldMap Map<String, String> params);

    /**
     * 关键帧相关
     */
    @FormUrlEncoded
    @POST("appapi/video/listVideoKeyFrame")
    Observable<LPShortResult<KeyFrameModel>> getKeyFrameModel(@FieldMap Map<String, String> options);

    /**
     * The result is left as a raw JsonElement, so the caller has to parse the payload shape
     * itself.
     */
    @FormUrlEncoded
    @POST("appapi/playback/getVideoPlayInfo")
    Observable<LPShortResult<JsonElement>> getCloudVideoItem(@FieldMap Map<String, String> params);

    /**
     * 混合回放，获取播放信息
     */
    @FormUrlEncoded
    @POST("appapi/mixed_playback/getInfo")
    Observable<LPShortResult<PBMixedInfoModel>> getPBMixedInfoObservable(@FieldMap Map<String, String> params);

    /**
     * The Authorization header is passed explicitly, and the same pattern is repeated for posting,
     * liking and deleting comments.
     */
    @FormUrlEncoded
    @POST("appapi/video/listVideoComment")
    Observable<LPShortResult<LPCommentDataModel>> getVideoCommentList(@Header("Authorization") String header, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("appapi/video/addVideoComment")
    Observable<LPShortResult<Boolean>> postComment(@Header("Authorization") String header, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("appapi/video/likeVideoComment")
    Observable<LPShortResult<Boolean>> likeComment(@Header("Authorization") String header, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("appapi/video/delVideoComment")
    Observable<LPShortResult<Boolean>> deleteComment(@Header("Authorization") String header, @FieldMap Map<String, String> params);

    /**
     * Multipart upload in which the String map and the RequestBody map each become form parts, and
     * the destination URL is given per call.
     */
    @Multipart
    @POST
    Observable<ResponseBody> uploadIjkLog(@Url String url, @PartMap Map<String, String> options, @PartMap Map<String, RequestBody> params);

    /**
     * Wrapping the body in Response exposes the status code and headers, so a caller can tell a
     * partial 206 reply from a full one for the requested Range.
     */
    @GET
    Observable<Response<ResponseBody>> getXorSourceData(@Url String url, @Header("Range") String range);

    /**
     * 获取专辑中的视频列表
     */
    @FormUrlEncoded
    @POST("appapi/video/albumInfo")
    Observable<LPShortResult<AlbumInfoListModel>> getVideoAlbumInfo(@FieldMap Map<String, String> options);

    /**
     * 获取专辑中的视频信息
     */
    @FormUrlEncoded
    @POST("appapi/video/playInfoByAlbum")
    Observable<LPShortResult<AlbumInfoModel>> getPlayInfoByAlbum(@FieldMap Map<String, String> options);

    /**
     * 获取专辑中的回放列表
     */
    @FormUrlEncoded
    @POST("appapi/playback/albumInfo")
    Observable<LPShortResult<AlbumInfoListModel>> getPlaybackAlbumInfo(@FieldMap Map<String, String> options);

}
