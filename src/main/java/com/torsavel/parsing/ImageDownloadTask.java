/*
 * Downloads imageUrl on a background thread into the public Pictures folder, under a subfolder
 * named after the app. Back on the main thread it either toasts the saved path or opens a share
 * chooser. doInBackground returns the file, or null on failure, and onPostExecute branches on that
 * and on action.
 */
package com.torsavel.parsing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.torsavel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves imageUrl under Pictures/<app name>, then shows where ("download") or offers it to other
 * apps ("share").
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, File> {
    private final Context context;
    private final String imageUrl;
    private final String action;

    public ImageDownloadTask(Context context, String imageUrl, String action) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.action = action;
    }

    @Override
    protected File doInBackground(Void... params) {
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    context.getString(R.string.app_name));
            // The result is ignored: a folder that already exists is fine, and one that cannot be
            // made fails at the FileOutputStream below.
            dir.mkdirs();
            // The name is the URL's last path segment, so .../files/5/img01.png gives img01.png; a
            // file of the same name is overwritten.
            File file = new File(dir, Uri.parse(imageUrl).getLastPathSegment());
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies up to 8192 bytes at a time until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            connection.disconnect();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
        } else if (action.equals("download")) {
            Toast.makeText(context, "Saved to " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } else if (action.equals("share")) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            context.startActivity(Intent.createChooser(send, "Share Image"));
        }
    }
}
