package com.dalvevo.manybooks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CustomUpdateDialog extends Dialog {

    private static final String TAG = "CustomUpdateDialog";
    static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    public static final int REQUEST_INSTALL_PERMISSION = 1001;

    private AppCompatActivity context;
    private String apkFileName = "booksyard.apk";
    private String downloadUrl;
    private ProgressDialog progressDialog;
    private boolean isDownloadPending = false;

    /**
     * Constructor for CustomUpdateDialog.
     *
     * @param context The context in which the dialog is used.
     * @param downloadUrl The URL of the APK file to download.
     */
    public CustomUpdateDialog(AppCompatActivity context, String downloadUrl) {
        super(context);
        this.context = context;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Called when the dialog is first created.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setContentView(R.layout.custom_update_dialog);
        setupDialogViews();
    }

    /**
     * Sets up the dialog views and their click listeners.
     */
    private void setupDialogViews() {
        TextView title = findViewById(R.id.dialogTitle);
        TextView message = findViewById(R.id.dialogMessage);
        Button positiveButton = findViewById(R.id.positiveButton);
        Button negativeButton = findViewById(R.id.negativeButton);

        positiveButton.setOnClickListener(v -> {
            Log.d(TAG, "Update button clicked, starting download");
            downloadAndInstallApk();
        });

        negativeButton.setOnClickListener(v -> {
            Log.d(TAG, "Cancel button clicked");
            dismiss();
        });
    }

    /**
     * Initiates the download and installation of the APK.
     */
    private void downloadAndInstallApk() {
        Log.d(TAG, "downloadAndInstallApk called");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getContext().getPackageManager().canRequestPackageInstalls()) {
                Log.d(TAG, "Requesting install permission");
                isDownloadPending = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        .setData(Uri.parse("package:" + getContext().getPackageName()));
                context.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
                Toast.makeText(getContext(), "Please allow install from unknown sources", Toast.LENGTH_LONG).show();
                return;
            }
        }
        startDownload();
    }

    /**
     * Called when the activity result is received for the install permission request.
     *
     * @param requestCode The request code.
     * @param resultCode The result code.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_INSTALL_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context.getPackageManager().canRequestPackageInstalls()) {
                if (isDownloadPending) {
                    isDownloadPending = false;
                    startDownload();
                }
            } else {
                Toast.makeText(context, "Permission required to install updates", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts the download of the APK file.
     */
    private void startDownload() {
        Log.d(TAG, "startDownload called");
        showProgressDialog();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(downloadUrl).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleDownloadFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    handleDownloadFailure("Server returned: " + response.code());
                    return;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    handleDownloadFailure("Empty response from server");
                    return;
                }

                handleSuccessfulDownload(body);
            }
        });
    }

    /**
     * Shows a progress dialog during the download.
     */
    private void showProgressDialog() {
        context.runOnUiThread(() -> {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Downloading update...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        });
    }

    /**
     * Handles the failure of the download.
     *
     * @param message The error message.
     */
    private void handleDownloadFailure(String message) {
        Log.e(TAG, "Download failed: " + message);
        context.runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, "Download failed: " + message, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Handles the successful download of the APK file.
     *
     * @param body The response body containing the APK file.
     * @throws IOException If an I/O error occurs.
     */
    private void handleSuccessfulDownload(ResponseBody body) throws IOException {
        File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName);
        long contentLength = body.contentLength();

        try (InputStream input = body.byteStream();
             FileOutputStream output = new FileOutputStream(file)) {

            byte[] buffer = new byte[4096];
            long total = 0;
            int bytesRead;

            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
                total += bytesRead;
                updateDownloadProgress(total, contentLength);
            }

            context.runOnUiThread(() -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showInstallConfirmationDialog(file);
            });
        } catch (IOException e) {
            handleDownloadFailure("Error saving file: " + e.getMessage());
        }
    }

    /**
     * Updates the download progress.
     *
     * @param total The total bytes downloaded so far.
     * @param contentLength The total content length.
     */
    private void updateDownloadProgress(long total, long contentLength) {
        int progress = (int) ((total * 100) / contentLength);
        context.runOnUiThread(() -> {
            if (progressDialog != null) {
                // A length of -1 means the server sent none, so the bar turns indeterminate.
                progressDialog.setIndeterminate(contentLength < 0);
                progressDialog.setProgress(progress);
            }
        });
    }

    /**
     * Shows the install confirmation dialog.
     *
     * @param file The downloaded APK file.
     */
    private void showInstallConfirmationDialog(File file) {
        Log.d(TAG, "showInstallConfirmationDialog called with file: " + file.getAbsolutePath());
        try {
            InstallConfirmationDialog confirmationDialog = new InstallConfirmationDialog(context, file);
            confirmationDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "Error showing InstallConfirmationDialog: " + e.getMessage());
            Toast.makeText(context, "Error showing install dialog", Toast.LENGTH_SHORT).show();
        }
    }
}
