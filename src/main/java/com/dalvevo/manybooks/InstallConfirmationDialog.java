/*
 * A dialog with Install and Cancel buttons: Install starts the system installer for the given APK
 * file and then dismisses the dialog, while Cancel only dismisses it.
 */
package com.dalvevo.manybooks;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Asks whether to install the downloaded APK, and hands it to the package installer through the
 * app's FileProvider, since a file:// URI cannot leave the app.
 */
public class InstallConfirmationDialog extends Dialog {

    private static final String TAG = "InstallConfirmation";

    private AppCompatActivity context;
    private File apkFile;

    public InstallConfirmationDialog(AppCompatActivity context, File apkFile) {
        super(context);
        this.context = context;
        this.apkFile = apkFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close the dialog, so the reader has to choose one
        // of the two buttons.
        setCancelable(false);
        setContentView(R.layout.install_confirmation_dialog);

        Button installButton = findViewById(R.id.installButton);
        Button cancelButton = findViewById(R.id.cancelButton);

        installButton.setOnClickListener(v -> {
            installApk();
            dismiss();
        });
        cancelButton.setOnClickListener(v -> dismiss());
    }

    private void installApk() {
        // The authority is the package name plus ".fileprovider" and has to match the declared
        // provider; getUriForFile throws when the file lies outside that provider's configured
        // paths.
        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        Log.d(TAG, "Installing " + apkUri);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apkUri, CustomUpdateDialog.APK_MIME_TYPE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
