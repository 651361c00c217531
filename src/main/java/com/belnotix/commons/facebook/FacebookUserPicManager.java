/*
 * Resolves a Facebook user id to a drawable profile picture by checking an in-memory map, then a
 * JPEG saved on disk, then downloading it from the Graph API. requestUserPic is the entry point;
 * on a disk miss it creates UserPicService on first use. That service's downloadPicture enqueues a
 * Retrofit call, copies the body to the shared picture folder on a new thread, then posts a
 * runnable that turns the file into a texture and stores it in userPics. Both paths fill the same
 * map, so a picture loaded either way is reused by later requests. Each outcome reaches the caller
 * through Callback2 as a drawable or an error, and either may be null.
 */
package com.belnotix.commons.facebook;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.belnotix.commons.server.Service;
import com.belnotix.commons.server.ServerError;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.robovm.pods.Callback2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * Facebook user picture manager.
 * Downloads and keeps an in-memory cache of the user profile pictures.
 */
public final class FacebookUserPicManager {

    /**
     * Relative folder shared by the lookup and the download; each picture file is named fb, then
     * the id, then .jpg, so id "123" maps to ".fb/fb123.jpg".
     */
    private static final String FACEBOOK_USERPIC_STORAGE_PATH = ".fb";

    /**
     * Keyed by Facebook id; each value wraps the Texture created for that id, so a repeat request
     * returns the same drawable instead of loading the file again.
     */
    final ObjectMap<String, Drawable> userPics = new ObjectMap<String, Drawable>();
    /**
     * Left null until the first download needs it; see service().
     */
    private UserPicService service;

    private interface UserPicAPI {
        @Streaming
        @GET("{id}/picture?width=150&height=150")
        Call<ResponseBody> downloadPicture(@Path("id") String id);
    }

    /**
     * Declared as an inner class so its callbacks can read and fill the enclosing manager's
     * userPics map.
     */
    class UserPicService extends Service<UserPicAPI> {
        private static final String BASE_URL = "https://graph.facebook.com/";

        public UserPicService() {
            super();
            // Points the inherited builder at the Graph host with logging turned off, then builds
            // it for UserPicAPI.
            getServiceBuilder()
                    .baseUrl(BASE_URL)
                    .disableLogging()
                    .build(UserPicAPI.class);
        }

        /**
         * Reports the outcome asynchronously through callback: a drawable on success, otherwise
         * null with an HTTP error, a transport failure or an I/O failure.
         */
        public void downloadPicture(final String id, final Callback2<Drawable, Throwable> callback) {
            api.downloadPicture(id).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Reading the body and writing the file happen on a separate thread, so
                        // the Retrofit callback returns without waiting on the copy.
                        new Thread(() -> {
                            try {
                                String localPath = String.format("%s/fb%s.jpg", FACEBOOK_USERPIC_STORAGE_PATH, id);
                                // Saves to external storage when it is available and to local
                                // storage otherwise, matching requestUserPic, which looks in
                                // external storage first and falls back to local.
                                FileHandle file = Gdx.files.isExternalStorageAvailable() ? Gdx.files.external(localPath) :
                                        Gdx.files.local(localPath);
                                // Passing false to write replaces any earlier file for this id
                                // rather than appending to it.
                                // Both streams are closed however the copy ends.
                                try (BufferedOutputStream os = new BufferedOutputStream(file.write(false));
                                     BufferedInputStream is = new BufferedInputStream(response.body().byteStream())) {
                                    byte buf[];
                                    // Copies in 16 KB chunks; a 40 KB picture takes three reads of
                                    // 16, 16 and 8 KB before read signals the end.
                                    buf = new byte[16 * 1024];
                                    for (;;) {
                                        int nbytes = is.read(buf);
                                        // read returns -1 at end of stream, which ends the copy.
                                        if (nbytes <= 0) break;
                                        os.write(buf, 0, nbytes);
                                    }
                                    os.flush();
                                }
                                ThreadUtils.postRunnable(() -> {
                                    // Another request for the same id may have filled the map
                                    // while this download ran; the stored drawable is reused so a
                                    // second texture is not created.
                                    if (userPics.containsKey(id)) {
                                        callback.invoke(userPics.get(id), null);
                                    } else {
                                        if (file.exists()) {
                                            try {
                                                Texture texture = new Texture(file);
                                                // Linear filtering smooths the picture when it is
                                                // drawn larger or smaller than 150 pixels.
                                                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                                                TextureRegionDrawable userPic = new TextureRegionDrawable(new TextureRegion(texture));
                                                userPics.put(id, userPic);
                                                callback.invoke(userPic, null);
                                            } catch (Exception e) {
                                                Debug.err(FacebookManager.TAG, "User picture request failed: %s", e);
                                                callback.invoke(null, e);
                                            }
                                        } else {
                                            // Reached when the copy finished but the file cannot
                                            // be found; the caller gets null for both the drawable
                                            // and the error.
                                            Debug.err(FacebookManager.TAG, "User picture request failed: picture file not found!");
                                            callback.invoke(null, null);
                                        }
                                    }
                                });

                            } catch (Throwable e) {
                                // Any Throwable from opening, reading or writing the file is
                                // passed to the callback through a posted runnable.
                                e.printStackTrace();
                                ThreadUtils.postRunnable(() -> callback.invoke(null, e));
                            }
                        }).start();
                    } else {
                        // Covers a non-success status or an empty body; a 404 gives "Download
                        // failed with code: 404" followed by the error body text when it can be
                        // read.
                        String errorDetails = "Download failed with code: " + response.code();
                        if (response.errorBody() != null) {
                            try {
                                errorDetails += " " + response.errorBody().string();
                            } catch (IOException e) {
                                // If the error body cannot be read, the message keeps only the
                                // status code.
                                e.printStackTrace();
                            }
                        }
                        callback.invoke(null, new ServerError(errorDetails));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    // Transport failures such as no connection reach the caller with the original
                    // Throwable.
                    callback.invoke(null, t);
                }
            });
        }
    }

    /**
     * Answers at once from memory or disk when the picture is there; otherwise the callback fires
     * later, once the download finishes.
     */
    public void requestUserPic(final String facebookId, final Callback2<Drawable, Throwable> callback) {
        // A null id gets null for both the drawable and the error, and nothing is fetched.
        if (facebookId == null) {
            Debug.err(FacebookManager.TAG, "Need to provide a valid facebookId!");
            callback.invoke(null, null);
            return;
        }

        if (userPics.containsKey(facebookId)) {
            callback.invoke(userPics.get(facebookId), null);
        } else {
            String localPath = String.format("%s/fb%s.jpg", FACEBOOK_USERPIC_STORAGE_PATH, facebookId);
            FileHandle file = null;

            // External storage is checked first; if it is unavailable or has no copy, the local
            // path is used instead.
            if (Gdx.files.isExternalStorageAvailable()) {
                file = Gdx.files.external(localPath);
            }

            // Fallback
            if (file == null || !file.exists()) {
                file = Gdx.files.local(localPath);
            }

            // Load file
            if (file.exists()) {
                // A file that exists but cannot be turned into a texture is reported as an error,
                // and no download is tried.
                try {
                    Texture texture = new Texture(file);
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    TextureRegionDrawable userPic = new TextureRegionDrawable(new TextureRegion(texture));
                    userPics.put(facebookId, userPic);
                    callback.invoke(userPic, null);
                } catch (Exception e) {
                    Debug.err(FacebookManager.TAG, "User picture request failed: %s", e);
                    callback.invoke(null, e);
                }
            } else {
                // Neither storage location holds the picture, so it is fetched and saved for next
                // time.
                service().downloadPicture(facebookId, callback);
            }
        }
    }

    /**
     * Creates the service on first call and returns the same instance afterwards.
     */
    private UserPicService service() {
        if (service == null) {
            service = new UserPicService();
        }
        return service;
    }
}
