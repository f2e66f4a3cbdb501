/*
 * Checks a server for a newer app build. checkAppUpdate builds a Retrofit client on baseUrl with a
 * Gson converter and asynchronously fetches update_info.json into an UpdateInfo. The response's
 * latest version code is compared with the installed package's versionCode. The listener then
 * hears about an available update with its download URL, no update, or a failure with a short
 * message.
 */
package com.dalvevo.manybooks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class UpdateChecker {
    private static final String TAG = "UpdateChecker";
    private static final String JSON_FILE_PATH = "update_info.json";
    private String baseUrl;
    private Context context;
    private UpdateCheckListener listener;

    /**
     * Each check ends in exactly one of these callbacks.
     */
    public interface UpdateCheckListener {
        void onUpdateAvailable(String apkDownloadUrl);
        void onUpdateNotAvailable();
        void onUpdateCheckFailed(String errorMessage);
    }

    public UpdateChecker(Context context, UpdateCheckListener listener, String baseUrl) {
        this.context = context;
        this.listener = listener;
        this.baseUrl = baseUrl;
    }

    public void checkAppUpdate() {
        // Retrofit rejects a base URL that does not end in "/", so baseUrl must end with one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        UpdateApi updateApi = retrofit.create(UpdateApi.class);

        Call<UpdateInfo> call = updateApi.getUpdateInfo();
        call.enqueue(new Callback<UpdateInfo>() {
            @Override
            public void onResponse(Call<UpdateInfo> call, Response<UpdateInfo> response) {
                // A non-2xx status or an empty body is reported as a failure, not as "no update".
                if (response.isSuccessful() && response.body() != null) {
                    UpdateInfo updateInfo = response.body();
                    int latestVersionCode = updateInfo.getLatestVersionCode();
                    String apkDownloadUrl = updateInfo.getApkDownloadUrl();

                    try {
                        int currentVersionCode = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).versionCode;
                        // Only a strictly higher code counts as an update. For example, server 13
                        // against installed 12 means available, while 12 against 12 means not
                        // available.
                        if (latestVersionCode > currentVersionCode) {
                            listener.onUpdateAvailable(apkDownloadUrl);
                        } else {
                            listener.onUpdateNotAvailable();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "Error getting current version code: " + e.getMessage());
                        listener.onUpdateCheckFailed("Error getting current version code.");
                    }

                } else {
                    // Handle failure
                    Log.e(TAG, "Failed to fetch update info. Response code: " + response.code());
                    listener.onUpdateCheckFailed("Failed to fetch update information.");
                }
            }

            @Override
            public void onFailure(Call<UpdateInfo> call, Throwable t) {
                // Handle network error
                Log.e(TAG, "Failed to connect to update server: " + t.getMessage());
                // Reached on transport errors such as no connection, or when the body cannot be
                // converted to an UpdateInfo.
                listener.onUpdateCheckFailed("Failed to connect to update server.");
            }
        });
    }

    public interface UpdateApi {
        /**
         * This relative path is resolved against baseUrl, so the file must sit in the base URL's
         * directory.
         */
        @GET(JSON_FILE_PATH)
        Call<UpdateInfo> getUpdateInfo();
    }
}
