package app.api;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.prisania.walktalkie.url.URLConfig;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every call builds a new client and Retrofit instance; nothing here is cached or shared.
 */
public abstract class ApiClientFactory {

    // Método para crear el cliente de OkHttp
    public static OkHttpClient createHttpClient() {
        // Configurar el interceptor de logging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC level logs only the request and response lines, never headers (the DeviceId token)
        // or bodies (uploaded audio).
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Configurar timeouts y agregar el interceptor de logging
        OkHttpClient okHttpClient = new OkHttpClient();

        // The same timeout value in seconds is applied three times, to the three builder settings.
        return okHttpClient.newBuilder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(URLConfig.timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(URLConfig.timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(URLConfig.timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    // Método para crear el servicio Retrofit
    public static Retrofit createRetrofit() {

        // These strategies honour @Expose flags without requiring every field to be annotated;
        // fields lacking @Expose are always kept.
        Gson gson = new GsonBuilder()
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false; // No excluimos clases completamente
                    }

                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        // Excluir campos si tienen la anotación @Expose con serialize = false
                        Expose serializeExclusion = fieldAttributes.getAnnotation(Expose.class);
                        // Skip only when @Expose is present and serialize is false.
                        return serializeExclusion != null && !serializeExclusion.serialize();
                    }
                })
                .addDeserializationExclusionStrategy(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false; // No excluimos clases completamente
                    }

                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        // Excluir campos si tienen la anotación @Expose con deserialize = false
                        Expose deserializeExclusion = fieldAttributes.getAnnotation(Expose.class);
                        // Same rule for reading: skip only when @Expose is present and deserialize
                        // is false.
                        return deserializeExclusion != null && !deserializeExclusion.deserialize();
                    }
                })
                .create();


        // Retornar el servicio Retrofit con el cliente creado
        return new Retrofit.Builder()
                .baseUrl(URLConfig.apiServer())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(createHttpClient())  // Utilizamos el cliente de OkHttp configurado
                .build();
    }
}
