/*
 * Declares the backend endpoints as a Retrofit interface, where each method becomes an HTTP
 * request against the base URL set in ApiClientFactory, with the caller's token in the DeviceId
 * header. Form-encoded methods send their @Field values as a url-encoded body, while updateMe and
 * uploadAudio send a ready-made RequestBody as it is.
 */
package app.api;

import com.prisania.walktalkie.model.ChannelModel;
import com.prisania.walktalkie.model.MeModel;
import com.prisania.walktalkie.model.ResponseModel;
import com.prisania.walktalkie.model.SingleChannelModel;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WalkTalkieService {
    @FormUrlEncoded
    @POST("users/me/channel")
    Call<SingleChannelModel> createChannel(@Header("DeviceId") String deviceId, @Field("Name") String name);

    @GET("users/me")
    Call<MeModel> getMe(@Header("DeviceId") String deviceId);

    /**
     * The body goes out exactly as the caller built it, with its own content type, bypassing the
     * Gson converter.
     */
    @PUT("users/me")
    Call<MeModel> updateMe(@Header("DeviceId") String deviceId, @Body RequestBody meEntity);

    @FormUrlEncoded
    @POST("fcm")
    Call<ResponseModel> sendFirebaseToken(@Header("DeviceId") String deviceId, @Field("FirebaseToken") String firebaseToken);

    /**
     * A plain GET with no body; the channel id is placed in the URL path.
     */
    @GET("users/me/channel/{ChannelId}")
    Call<SingleChannelModel> getChannel(@Header("DeviceId") String deviceId, @Path("ChannelId") String channelId);
    @FormUrlEncoded
    @POST("users/me/channel/join")
    Call<ResponseModel> joinChannel(@Header("DeviceId") String deviceId, @Field("ChannelId") String channelId);
    @FormUrlEncoded
    @POST("users/me/channel/leave")
    Call<ResponseModel> leaveChannel(@Header("DeviceId") String deviceId, @Field("ChannelId") String channelId);

    /**
     * Page and Limit are primitive ints, so they are always sent, while Search is dropped when
     * null.
     */
    @GET("channels")
    Call<ChannelModel> searchChannels(@Header("DeviceId") String deviceId, @Query("Search") String keyword, @Query("Page") int page,@Query("Limit") int limit);

    /**
     * The body is the raw file, with channelId and ext as path segments; a slash in either would
     * add segments to the path.
     */
    @POST("audio/{channelId}/{ext}")
    Call<ResponseModel> uploadAudio(
            @Header("DeviceId") String deviceId,
            @Body RequestBody file,
            @Path("channelId") String channelId,
            @Path("ext") String ext
    );
}
