/*
 * Declares the Retrofit HTTP endpoints the player and playback code call: statistics and log
 * reporting, video and playback info, quizzes, comments, albums, red-packet config and claims,
 * file downloads and log uploads. Retrofit builds the implementation from these annotations, so
 * each path, verb and encoding here is the request actually sent. Most endpoints post form fields
 * from a string map and return an Observable of LPShortResult that wraps the typed payload.
 * Methods with a @Url parameter ignore the base URL and call the given address, and the downloads
 * return a Call that the caller runs itself.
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
import com.baijiayun.videoplayer.bean.RedPacketBean;
import com.baijiayun.videoplayer.bean.RedPacketConfigBean;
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
     * The leading slash makes Retrofit resolve this path against the host root and drop any path
     * in the base URL, so a base ending in /api/ still requests /gs.gif at the root. Retrofit
     * rejects null keys or values in the query map.
     */
    @GET("/gs.gif")
    Observable<ResponseBody> requestToStatisticsServer(@Header("User-Agent") String userAgent, @QueryMap Map<String, String> params);

    @GET
    Observable<ResponseBody> requestCustomToStatisticsServer(@Url String url, @Header("User-Agent") String userAgent, @QueryMap Map<String, String> params);

    @GET
    Observable<ResponseBody> reportSDKVersion(@Url String url, @QueryMap Map<String, String> params);

    @Headers({"x-log-apiversion: 0.6.0",
            "Content-Type: application/json"})
    @POST
    Observable<ResponseBody> requestToAliYunLogServer(@Url String url, @Header("x-log-bodyrawsize") String bodyRawSize, @Body RequestBody body);

    @POST("appapi/video/getVideoQuizList")
    @FormUrlEncoded
    Observable<LPShortResult<VideoQuizListModel>> getVideoQuizList(@FieldMap Map<String, String> params);

    @POST("appapi/video/saveVideoQuizStuAnswer")
    @FormUrlEncoded
    Observable<LPShortResult<String>> saveVideoQuizAnswer(@FieldMap Map<String, String> params);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url, @HeaderMap Map<String, String> headers);

    @POST("appapi/playback/getExpressionInfo")
    @FormUrlEncoded
    Observable<LPShortResult<ExpressionData>> getEmojiInfoObservable(@FieldMap Map<String, String> params);

    @POST("appapi/playback/getPlayInfo")
    @FormUrlEncoded
    Observable<LPShortResult<PBRoomData>> getLoadRoomInfoObservable(@FieldMap Map<String, String> params);

    @POST("vod/video/getPlayUrl")
    @FormUrlEncoded
    Observable<LPShortResult<VideoItem>> getLoadVideoInfoObservable(@FieldMap Map<String, String> params);

    @POST("appapi/playback/getRoomOutline")
    @FormUrlEncoded
    Observable<LPShortResult<RoomOutlineListBean>> getRoomOutline(@FieldMap Map<String, String> params);

    @POST("appapi/video/listVideoKeyFrame")
    @FormUrlEncoded
    Observable<LPShortResult<KeyFrameModel>> getKeyFrameModel(@FieldMap Map<String, String> params);

    @POST("appapi/playback/getVideoPlayInfo")
    @FormUrlEncoded
    Observable<LPShortResult<CloudVideoItem>> getCloudVideoItem(@FieldMap Map<String, String> params);

    /**
     * 混合回放 请求课程信息
     */
    @POST("appapi/mixed_playback/getInfo")
    @FormUrlEncoded
    Observable<LPShortResult<PBMixedInfoModel>> getPBMixedInfoObservable(@FieldMap Map<String, String> params);

    /**
     * 点播拉取评论列表
     */
    @POST("appapi/video/listVideoComment")
    @FormUrlEncoded
    Observable<LPShortResult<LPCommentDataModel>> getVideoCommentList(@Header("Authorization") String header, @FieldMap Map<String, String> params);

    /**
     * 点播发表评论
     */
    @POST("appapi/video/addVideoComment")
    @FormUrlEncoded
    Observable<LPShortResult<Boolean>> postComment(@Header("Authorization") String header, @FieldMap Map<String, String> params);

    /**
     * 点播点赞评论
     */
    @POST("appapi/video/likeVideoComment")
    @FormUrlEncoded
    Observable<LPShortResult<Boolean>> likeComment(@Header("Authorization") String header, @FieldMap Map<String, String> params);

    /**
     * 点播删除评论
     */
    @POST("appapi/video/delVideoComment")
    @FormUrlEncoded
    Observable<LPShortResult<Boolean>> deleteComment(@Header("Authorization") String header, @FieldMap Map<String, String> params);

    /**
     * Entries of the first map become text parts through the configured converter. RequestBody
     * entries of the second map are sent unchanged, which is how file contents are attached.
     */
    @Multipart
    @POST
    Observable<ResponseBody> uploadIjkLog(@Url String url, @PartMap Map<String, String> partMap, @PartMap Map<String, RequestBody> fileList);

    /**
     * Wrapping the body in Response exposes the status code and headers, which a Range request
     * needs because the server may answer 206 with a partial body. For example, Range bytes=0-1023
     * asks for the first 1024 bytes.
     */
    @GET
    Observable<Response<ResponseBody>> getXorSourceData(@Url String url, @Header("Range") String range);

    @POST("appapi/video/albumInfo")
    @FormUrlEncoded
    Observable<LPShortResult<AlbumInfoListModel>> getVideoAlbumInfo(@FieldMap Map<String, String> params);

    @POST("appapi/video/playInfoByAlbum")
    @FormUrlEncoded
    Observable<LPShortResult<AlbumInfoModel>> getPlayInfoByAlbum(@FieldMap Map<String, String> params);

    @POST("appapi/playback/albumInfo")
    @FormUrlEncoded
    Observable<LPShortResult<AlbumInfoListModel>> getPlaybackAlbumInfo(@FieldMap Map<String, String> params);

    @POST("appapi/playback/getRedPackageConfig")
    @FormUrlEncoded
    Observable<LPShortResult<RedPacketConfigBean>> getRedPackageConfig(@FieldMap Map<String, String> params);

    @POST("appapi/playback/receiveRedPackage")
    @FormUrlEncoded
    Observable<LPShortResult<RedPacketBean>> receiveRedPackage(@FieldMap Map<String, String> params);

}
