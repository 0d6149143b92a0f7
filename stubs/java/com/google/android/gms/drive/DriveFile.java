/*
 * Stand-in written for this project: the old Google Drive Android API (GoogleApiClient based)
 * was shut down and is not served by any package registry. Only what
 * AppointmentBackupRestoreActivity calls is here; nothing connects, so every call reports failure.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface DriveFile {
    int MODE_READ_ONLY = 268435456;
    int MODE_WRITE_ONLY = 536870912;

    PendingResult<DriveApi.ContentsResult> openContents(GoogleApiClient client, int mode, DownloadProgressListener listener);

    PendingResult<Status> commitAndCloseContents(GoogleApiClient client, Contents contents);

    /**
     * Callers pass null; no download ever runs.
     */
    interface DownloadProgressListener {
    }
}
