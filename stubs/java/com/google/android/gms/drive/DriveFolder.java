/*
 * Stand-in written for this project: the old Google Drive Android API (GoogleApiClient based)
 * was shut down and is not served by any package registry. Only what
 * AppointmentBackupRestoreActivity calls is here; nothing connects, so every call reports failure.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

public interface DriveFolder {
    DriveId getDriveId();

    PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, Contents contents);

    PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet);

    PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query);

    interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }
}
