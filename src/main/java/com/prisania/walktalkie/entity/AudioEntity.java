/*
 * Holds one audio clip as described by the server, and downloads its bytes on request. The
 * constructor copies the id, sender id and URL from a notification. setPrepare hands over the
 * cached bytes at once if they exist. Otherwise it stores the callback and starts an asynchronous
 * OkHttp GET. A successful response is read in full by readInputStream, cached in bytes, and then
 * passed to the stored callback on OkHttp's worker thread.
 */
package com.prisania.walktalkie.entity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class represents server AudioEntity class.
 *
 * It describes some useful data information of some audio instance.
 */
public class AudioEntity {

    @SerializedName("AudioURL")
    private String AudioURL;
    @SerializedName("Id")
    private String Id;
    @SerializedName("SenderId")
    private String SenderId;

    private byte[] bytes;
    private AudioCallback audioCallback;

    /**
     * The sender must be present, because its id is read directly.
     */
    public AudioEntity(NotificationEntity notificationEntity) {
        this.setId(notificationEntity.getId());
        this.setSenderId(notificationEntity.getSender().getId());
        this.setAudioURL(notificationEntity.getURL());
    }

    /**
     * Reads 1024-byte chunks until end of stream; an IOException stops the loop and returns
     * whatever was read so far, which can be an empty array.
     */
    private byte[] readInputStream(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[1024];
        try {
            while ((nRead = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, nRead);
            }
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the stream also closes the HTTP response body.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    private void updateVisualizer(InputStream input) {
        bytes = readInputStream(input);
        if (audioCallback != null) {
            audioCallback.onPrepared(bytes);
        }
    }

    public String getAudioURL() {
        return AudioURL;
    }

    public String getId() {
        return Id;
    }

    public String getSenderId() {
        return SenderId;
    }

    public void setAudioURL(String AudioURL) {
        this.AudioURL = AudioURL;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    /**
     * With a null callback and cached bytes, nothing happens. Two calls made before a download
     * finishes both start requests, and the later callback replaces the earlier one for both
     * replies.
     */
    public void setPrepare(AudioCallback audioCallback) {

        if (bytes != null) {
            if (audioCallback != null) {
                audioCallback.onPrepared(bytes);
            }
        } else {
            this.audioCallback = audioCallback;
            Request request = new Request.Builder().url(getAudioURL()).build();
            OkHttpClient webClient = new OkHttpClient();
            webClient.newCall(request).enqueue(new Callback() {
                // A failed request, like an error answer below, is dropped and the callback is never
                // invoked.
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        return;
                    }
                    // The body stream is closed by readInputStream, which also releases the
                    // response.
                    updateVisualizer(response.body().byteStream());
                }
            });
        }
    }

    public void setSenderId(String SenderId) {
        this.SenderId = SenderId;
    }

    /**
     * Interface definition for a callback to be invoked when Audio is prepared.
     */
    public interface AudioCallback {
        /**
         * Invoked when audio is prepared
         */
        void onPrepared(byte[] byteArray);
    }
}
