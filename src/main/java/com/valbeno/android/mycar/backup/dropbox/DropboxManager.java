/*
 * Wraps the Dropbox SDK for backups. Subclasses supply the Context and what to do when credentials
 * are missing, while this class builds a client from the credentials kept in the preferences and
 * lists, uploads and downloads files in the app folder. Data files sit at the folder root and
 * pictures under /images/, with picture names taken from the picture table. Every operation builds
 * a fresh client through getClient, so credentials that are stored or reset take effect on the
 * next call. Stream I/O errors are rethrown as NetworkIOException, so callers only deal with
 * DbxException.
 */
package com.valbeno.android.mycar.backup.dropbox;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.PictureDao;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.utils.MessageHandlerUtil;
import com.valbeno.android.utils.NetworkHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Dropbox access (app folder): data files at the root, pictures under /images.
 */
public abstract class DropboxManager {

    private static final String TAG = "DropboxManager";

    /**
     * Client identifier sent with every request through the request config.
     */
    static final String CLIENT_ID = "MyCarsAndroid/1.0.0";

    private static final String IMAGES_PATH = "/images/";

    public abstract Context getContext();

    public abstract void userAuthentication();

    public static void storeCredentials(DbxCredential credential) {
        PreferencesHelper.getInstance().getHolder().setDropboxCredentials(credential);
    }

    public static void resetToken() {
        PreferencesHelper.getInstance().getHolder().resetDropboxToken();
    }

    public boolean hasToken() {
        // Checks only that credentials are stored, not that they are still valid; isAuthenticated
        // reuses this same test.
        return PreferencesHelper.getInstance().getHolder().getDroboxCredentials() != null;
    }

    public boolean isAuthenticated() {
        return hasToken();
    }

    public String getAppKey() {
        return getContext().getString(R.string.dropbox_app_key);
    }

    /**
     * The client of the Dropbox server at the root URL in the string dropbox_server_root_url
     * (the SDK's https://host/ of every request is replaced by it).
     */
    protected DbxClientV2 getClient() {
        final String root = getContext().getString(R.string.dropbox_server_root_url);
        DbxRequestConfig config = DbxRequestConfig.newBuilder(CLIENT_ID).withHttpRequestor(
                new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
                    @Override
                    protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
                        return super.prepRequest(url.replaceFirst("^https://[^/]+/", root), headers, streaming);
                    }
                }).build();
        // The credentials are read from the preferences on every call.
        return new DbxClientV2(config, PreferencesHelper.getInstance().getHolder().getDroboxCredentials());
    }

    /**
     * @return the files (not folders) at the root of the Dropbox app folder
     */
    public List<Metadata> getFileNamesFromDropbox() throws DbxException {
        List<Metadata> result = new ArrayList<>();
        // The empty path is the root of the app folder, and the listing does not descend into
        // subfolders.
        ListFolderResult list = getClient().files().listFolder("");
        while (true) {
            for (Metadata data : list.getEntries()) {
                if (data instanceof FileMetadata) {
                    result.add(data);
                }
            }
            // Results come in pages; the cursor of each page fetches the next one until getHasMore
            // reports false.
            if (!list.getHasMore()) {
                return result;
            }
            list = getClient().files().listFolderContinue(list.getCursor());
        }
    }

    public FileMetadata getFileMetaDataFromDropbox(String path) throws DbxException {
        Metadata data = getClient().files().getMetadata(path);
        // Returns null when the path names a folder or any other kind of entry that is not a file.
        return data instanceof FileMetadata ? (FileMetadata) data : null;
    }

    /**
     * Downloads the given Dropbox file into the backup folder (same name).
     */
    public void downloadFromDropbox(String fileName) throws DbxException {
        // Dropbox paths need a leading slash; the local copy keeps the same file name.
        download("/" + fileName, MemoryAccess.getBackupFileAsDocFile(fileName, true));
    }

    public FileMetadata uploadToDropbox(DocumentFile file) throws DbxException {
        // A missing file returns null without any network call, and the backup date is not
        // updated.
        if (file == null || !file.exists()) {
            return null;
        }
        FileMetadata result = upload(file, "/" + file.getName());
        // Reached only when the upload did not throw, so a failed upload leaves the previous
        // backup date in place.
        PreferencesHelper.getInstance().getHolder().setDropboxBackupDateNow();
        return result;
    }

    public void uploadPictures(MyCarDbAdapter dbAdapter, Handler handler) throws DbxException {
        // Pictures with no local file are skipped without any message; each upload pushes the
        // picture name to the handler.
        for (String name : PictureDao.getAllPictureNames(dbAdapter)) {
            DocumentFile picture = MemoryAccess.getImageFile(name);
            if (picture != null && picture.exists()) {
                upload(picture, IMAGES_PATH + name);
                MessageHandlerUtil.pushMessageInfo(handler, name + "\n");
            }
        }
        // Cleared only after the whole loop has finished; an exception part way through leaves the
        // flag set for the next run.
        PreferencesHelper.getInstance().getHolder().setImageBackupRequired(false);
    }

    /**
     * Downloads the pictures of the data that are missing in the images folder
     * (without wifi only if the user accepted it).
     */
    public void restorePictures(MyCarDbAdapter dbAdapter, Handler handler) throws DbxException {
        // Continues when an image backup is pending, over any network, or when wifi is online;
        // returns only when neither is true.
        if (!PreferencesHelper.getInstance().getHolder().isImageBackupRequired() && !NetworkHelper.isWifiOnline(getContext())) {
            return;
        }
        for (String name : PictureDao.getAllPictureNames(dbAdapter)) {
            DocumentFile picture = MemoryAccess.getImageFile(name);
            // A zero-length local file counts as missing and is downloaded again.
            if (picture == null || !picture.exists() || picture.length() == 0) {
                DocumentFile dest = MemoryAccess.getImageFile(name, true);
                try {
                    download(IMAGES_PATH + name, dest);
                    MessageHandlerUtil.pushMessageInfo(handler, name + "\n");
                } catch (DownloadErrorException e) {
                    Log.w(TAG, "Picture not in Dropbox: " + name);
                    dest.delete();
                }
            }
        }
    }

    private FileMetadata upload(DocumentFile file, String path) throws DbxException {
        try (InputStream in = getContext().getContentResolver().openInputStream(file.getUri())) {
            // OVERWRITE replaces a remote file at the same path instead of creating a renamed
            // copy.
            return getClient().files().uploadBuilder(path).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
        } catch (IOException e) {
            throw new NetworkIOException(e);
        }
    }

    private void download(String path, DocumentFile dest) throws DbxException {
        if (dest == null) {
            // A destination that cannot be created is reported as a network I/O failure, like
            // other stream errors.
            throw new NetworkIOException(new IOException("Cannot write " + path));
        }
        try (DbxDownloader<FileMetadata> answer = getClient().files().download(path);
             OutputStream out = getContext().getContentResolver().openOutputStream(dest.getUri(), "wt")) {
            answer.download(out);
        } catch (IOException e) {
            throw new NetworkIOException(e);
        }
    }
}
