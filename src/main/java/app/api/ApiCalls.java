/*
 * Wraps each backend endpoint in a static method that sends the request asynchronously and reports
 * the outcome through an ApiCallback. Every method takes the same path: build a new Retrofit
 * client from ApiClientFactory, create the WalkTalkieService proxy, read the current access token
 * from MainNavigator and pass it as the DeviceId header, then enqueue the call. A 2xx reply goes
 * to onSuccess with the parsed body, any other status goes through ErrorParser to onError with the
 * status code and message, and a transport or conversion failure goes to onFailure. No state is
 * kept between calls.
 */
package app.api;

import core.AppContextHolder;
import app.walkie.helper.MainNavigator;

import com.prisania.walktalkie.entity.ErrorEntity;
import com.prisania.walktalkie.entity.input.MeEntity;
import com.prisania.walktalkie.model.ChannelModel;
import com.prisania.walktalkie.model.MeModel;
import com.prisania.walktalkie.model.ResponseModel;
import com.prisania.walktalkie.model.SingleChannelModel;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Only static methods are used, and each returns as soon as its request is queued, so any callback
 * runs later, after the method has returned.
 */
public abstract class ApiCalls {

    public static void createChannel(String name, final ApiCallback callback) {
        // A new Retrofit, and with it a new OkHttp client and connection pool, is built on every
        // call; nothing is cached between requests.
        Retrofit retrofit = ApiClientFactory.createRetrofit();
        WalkTalkieService apiService = retrofit.create(WalkTalkieService.class);

        // The token is read once, when the request is built, so a token changed afterwards does
        // not affect this call; a null token makes Retrofit leave out the DeviceId header.
        Call<SingleChannelModel> call = apiService.createChannel(MainNavigator.getAccessToken(), name);
        // enqueue hands the request to OkHttp's dispatcher threads and returns at once; the
        // methods below run later, on Retrofit's callback executor.
        call.enqueue(new retrofit2.Callback<SingleChannelModel>() {
            @Override
            public void onResponse(Call<SingleChannelModel> call, Response<SingleChannelModel> response) {
                // isSuccessful is true only for status codes 200 to 299, so a 404, for example,
                // takes the else branch.
                if (response.isSuccessful()) {
                    if (callback != null) {
                        // The body can be null, for example on a 204 or 205 reply, so onSuccess
                        // must accept null.
                        callback.onSuccess(response.body());
                    }
                } else {
                    // Procesar el error usando el ErrorParser
                    ErrorEntity errorEntity = ErrorParser.parseError(ApiClientFactory.createRetrofit(), response);

                    // ErrorParser builds its own Retrofit only to get a Gson converter for the
                    // error body, and for a 500 it replaces the message with the internalError
                    // string.
                    if (callback != null) {
                        // The raw HTTP status is passed on unchanged, so a 401 reaches the caller
                        // as errorCode 401 together with the message parsed from the body.
                        callback.onError(response.code(), errorEntity.getMessage());
                    }
                }
            }

            // Runs instead of onResponse when no usable HTTP reply exists: a timeout after
            // URLConfig.timeoutSeconds, a lost connection, a cancelled call or a success body Gson
            // could not convert.
            @Override
            public void onFailure(Call<SingleChannelModel> call, Throwable t) {
                // Manejar el error de conexión u otros errores
                if (callback != null) {
                    // Only the exception's message is passed on, which can be null; the
                    // Throwable's type and stack trace are dropped.
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }


    /**
     * Registers the Firebase messaging token, sent as the form field FirebaseToken to the fcm
     * endpoint; response handling is the same as in createChannel.
     */
    public static void sendFirebaseToken(String firebaseToken, final ApiCallback callback) {
        Retrofit retrofit = ApiClientFactory.createRetrofit();
        WalkTalkieService apiService = retrofit.create(WalkTalkieService.class);

        Call<ResponseModel> call = apiService.sendFirebaseToken(MainNavigator.getAccessToken(), firebaseToken);
        call.enqueue(new retrofit2.Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {
                    // Procesar el error usando el ErrorParser
                    ErrorEntity errorEntity = ErrorParser.parseError(ApiClientFactory.createRetrofit(), response);

                    if (callback != null) {
                        callback.onError(response.code(), errorEntity.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // Manejar el error de conexión u otros errores
                if (callback != null) {
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }

    public static void getChannel(final String channelId, final ApiCallback callback) {
        Retrofit retrofit = ApiClientFactory.createRetrofit();
        WalkTalkieService apiService = retrofit.create(WalkTalkieService.class);

        Call<SingleChannelModel> call = apiService.getChannel(MainNavigator.getAccessToken(), channelId);
        call.enqueue(new retrofit2.Callback<SingleChannelModel>() {
            @Override
            public void onResponse(Call<SingleChannelModel> call, Response<SingleChannelModel> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {
                    // Procesar el error usando el ErrorParser
                    ErrorEntity errorEntity = ErrorParser.parseError(ApiClientFactory.createRetrofit(), response);

                    if (callback != null) {
                        callback.onError(response.code(), errorEntity.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<SingleChannelModel> call, Throwable t) {
                // Manejar el error de conexión u otros errores
                if (callback != null) {
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * Searches channels one page at a time with a fixed page size of 10; page 3, for example,
     * sends Page=3&Limit=10 with Search as query parameters. The page number is passed through
     * unchanged, so whether counting starts at 0 or 1 is up to the server, and a null search term
     * drops the Search parameter.
     */
    public static void searchChannels(String search, int page, final ApiCallback callback) {
        // Define un valor por defecto para el límite
        int limit = 10;

        Retrofit retrofit = ApiClientFactory.createRetrofit();
        WalkTalkieService apiService = retrofit.create(WalkTalkieService.class);

        // Incluye el límite en la llamada a la API
        Call<ChannelModel> call = apiService.searchChannels(MainNavigator.getAccessToken(), search, page, limit);
        call.enqueue(new retrofit2.Callback<ChannelModel>() {
            @Override
            public void onResponse(Call<ChannelModel> call, Response<ChannelModel> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {
                    // Procesar el error usando el ErrorParser
                    ErrorEntity errorEntity = ErrorParser.parseError(ApiClientFactory.createRetrofit(), response);

                    if (callback != null) {
                        callback.onError(response.code(), errorEntity.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ChannelModel> call, Throwable t) {
                // Manejar el error de conexión u otros errores
                if (callback != null) {
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * Joins the channel whose id is sent as the form field ChannelId; the body is form-encoded,
     * not JSON, and success delivers a ResponseModel.
     */
    public static void joinChannel(final String channelId, final ApiCallback callback) {
        Retrofit retrofit = ApiClientFactory.createRetrofit();
        WalkTalkieService apiService = retrofit.create(WalkTalkieService.class);

        Call<ResponseModel> call = apiService.joinChannel(MainNavigator.getAccessToken(), channelId);
        call.enqueue(new retrofit2.Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {
                    // Procesar el error usando el ErrorParser
                    ErrorEntity errorEntity = ErrorParser.parseError(ApiClientFactory.createRetrofit(), response);

                    if (callback != null) {
                        callback.onError(response.code(), errorEntity.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // Manejar el error de conexión u otros errores
                if (callback != null) {
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * Works like joinChannel against the leave endpoint, with the same ChannelId form field and
     * the same callback outcomes.
     */
    public static void leaveChannel(String channelId, final ApiCallback callback) {
        Retrofit retrofit = ApiClientFactory.createRetrofit();
        WalkTalkieService apiService = retrofit.create(WalkTalkieService.class);

        Call<ResponseModel> call = apiService.leaveChannel(MainNavigator.getAccessToken(), channelId);
        call.enqueue(new retrofit2.Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {
                    // Procesar el error usando el ErrorParser
                    ErrorEntity errorEntity = ErrorParser.parseError(ApiClientFactory.createRetrofit(), response);

                    if (callback != null) {
                        callback.onError(response.code(), errorEntity.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // Manejar el error de conexión u otros errores
                if (callback != null) {
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * Loads the current user's profile, identified only by the DeviceId header; no other parameter
     * is sent.
     */
    public static void getMe(final ApiCallback callback) {
        Retrofit retrofit = ApiClientFactory.createRetrofit();
        WalkTalkieService apiService = retrofit.create(WalkTalkieService.class);

        Call<MeModel> call = apiService.getMe(MainNavigator.getAccessToken());
        call.enqueue(new retrofit2.Callback<MeModel>() {
            @Override
            public void onResponse(Call<MeModel> call, Response<MeModel> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {
                    // Procesar el error usando el ErrorParser
                    ErrorEntity errorEntity = ErrorParser.parseError(ApiClientFactory.createRetrofit(), response);

                    if (callback != null) {
                        callback.onError(response.code(), errorEntity.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<MeModel> call, Throwable t) {
                // Manejar el error de conexión u otros errores
                if (callback != null) {
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }

    public static void updateMe(MeEntity meEntity, final ApiCallback callback) {
        // Convertir el MeEntity en JSON usando Gson
        String meEntityJson = AppContextHolder.gson.toJson(meEntity);

        // Crear RequestBody usando el JSON
        RequestBody meEntityBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), meEntityJson);

        Retrofit retrofit = ApiClientFactory.createRetrofit();
        WalkTalkieService apiService = retrofit.create(WalkTalkieService.class);

        Call<MeModel> call = apiService.updateMe(MainNavigator.getAccessToken(), meEntityBody);
        call.enqueue(new retrofit2.Callback<MeModel>() {
            @Override
            public void onResponse(Call<MeModel> call, Response<MeModel> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {
                    // Procesar el error usando el ErrorParser
                    ErrorEntity errorEntity = ErrorParser.parseError(ApiClientFactory.createRetrofit(), response);

                    if (callback != null) {
                        callback.onError(response.code(), errorEntity.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<MeModel> call, Throwable t) {
                // Manejar el error de conexión u otros errores
                if (callback != null) {
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * Uploads the file as the raw request body. The content type is always audio/mpeg whatever ext
     * says, and OkHttp reads the file only while writing the request on its own thread, so the
     * file must still exist until a callback arrives; a missing file ends in onFailure.
     */
    public static void uploadAudio(File file, String channelId, String ext, final ApiCallback callback) {
        Retrofit retrofit = ApiClientFactory.createRetrofit();
        WalkTalkieService apiService = retrofit.create(WalkTalkieService.class);

        RequestBody requestBody = RequestBody.create(MediaType.parse("audio/mpeg"), file);

        // ext fills the ext path segment, so it ends up as the last URL part, not as a header
        // or form field.
        Call<ResponseModel> call = apiService.uploadAudio(
                MainNavigator.getAccessToken(),
                requestBody,
                channelId,
                ext
        );

        call.enqueue(new retrofit2.Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {
                    // Procesar el error usando el ErrorParser
                    ErrorEntity errorEntity = ErrorParser.parseError(ApiClientFactory.createRetrofit(), response);

                    if (callback != null) {
                        callback.onError(response.code(), errorEntity.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // Manejar el error de conexión u otros errores
                if (callback != null) {
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }


}
