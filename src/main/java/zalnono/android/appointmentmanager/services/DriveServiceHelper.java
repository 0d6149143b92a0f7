package zalnono.android.appointmentmanager.services;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import zalnono.android.appointmentmanager.models.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs Drive v3 calls on a single background thread and returns them as Tasks, whose listeners
 * run on the main thread. Files are searched and written by name in the app's drive.file scope.
 */
public class DriveServiceHelper {

    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    public static Drive getGoogleDriveService(Context context, GoogleSignInAccount account, String appName) {
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account.getAccount());
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setApplicationName(appName)
                .setRootUrl(AppConstants.serverUrl(Drive.DEFAULT_ROOT_URL))
                .build();
    }

    /**
     * Files not in the trash with this name and, when mimeType is not null, this MIME type.
     */
    public Task<List<GoogleDriveFileHolder>> searchFile(String fileName, String mimeType) {
        return Tasks.call(mExecutor, () -> {
            String query = "name = '" + fileName.replace("\\", "\\\\").replace("'", "\\'") + "' and trashed = false";
            if (mimeType != null) query += " and mimeType = '" + mimeType + "'";
            List<GoogleDriveFileHolder> files = new ArrayList<>();
            for (com.google.api.services.drive.model.File file : mDriveService.files().list()
                    .setQ(query)
                    .setSpaces("drive")
                    .setFields("files(id, name, modifiedTime)")
                    .execute().getFiles()) {
                files.add(new GoogleDriveFileHolder(file));
            }
            return files;
        });
    }

    /**
     * Replaces the content of file fileId, or creates the file (inside folderId when not null)
     * when fileId is empty.
     */
    public Task<GoogleDriveFileHolder> uploadFile(String fileId, File localFile, String mimeType, String fileName, String folderId) {
        return Tasks.call(mExecutor, () -> {
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                    .setName(fileName)
                    .setMimeType(mimeType);
            FileContent content = new FileContent(mimeType != null ? mimeType : "application/octet-stream", localFile);
            com.google.api.services.drive.model.File file;
            if (fileId == null || fileId.isEmpty()) {
                if (folderId != null) metadata.setParents(Collections.singletonList(folderId));
                file = mDriveService.files().create(metadata, content).setFields("id, name, modifiedTime").execute();
            } else {
                file = mDriveService.files().update(fileId, metadata, content).setFields("id, name, modifiedTime").execute();
            }
            return new GoogleDriveFileHolder(file);
        });
    }

    /**
     * Downloads into a temporary file next to the target and only then replaces the target, so a
     * failed download leaves the existing file untouched.
     */
    public Task<Void> downloadFile(File fileSaveLocation, String fileId) {
        return Tasks.call(mExecutor, () -> {
            File temp = new File(fileSaveLocation.getPath() + ".download");
            try (OutputStream out = new FileOutputStream(temp)) {
                mDriveService.files().get(fileId).executeMediaAndDownloadTo(out);
            }
            if (!temp.renameTo(fileSaveLocation)) {
                temp.delete();
                throw new IOException("Unable to replace " + fileSaveLocation);
            }
            return null;
        });
    }

    /**
     * The id of a Drive file and its modified time as an RFC 3339 string.
     */
    public static class GoogleDriveFileHolder {
        private final String mFileId;
        private final String mModifiedTime;

        GoogleDriveFileHolder(com.google.api.services.drive.model.File file) {
            mFileId = file.getId();
            mModifiedTime = file.getModifiedTime() != null ? file.getModifiedTime().toStringRfc3339() : "";
        }

        public String getFileId() {
            return mFileId;
        }

        public String getModifiedTime() {
            return mModifiedTime;
        }
    }
}
