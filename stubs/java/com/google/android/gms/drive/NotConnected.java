/*
 * Stand-in written for this project: the old Google Drive Android API (GoogleApiClient based)
 * was shut down and is not served by any package registry. Only what
 * AppointmentBackupRestoreActivity calls is here; nothing connects, so every call reports failure.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

/**
 * The only Drive, folder and file there is. Every operation completes at once with the status
 * API_NOT_CONNECTED and no contents, file, folder or metadata.
 */
final class NotConnected implements DriveApi, DriveFolder, DriveFile, DriveApi.ContentsResult,
        DriveApi.MetadataBufferResult, DriveFolder.DriveFileResult, DriveFolder.DriveFolderResult {
    static final NotConnected INSTANCE = new NotConnected();
    private static final Status STATUS = new Status(CommonStatusCodes.API_NOT_CONNECTED,
            "Google Drive is not available");

    @Override public DriveFolder getRootFolder(GoogleApiClient client) { return this; }
    @Override public DriveFolder getFolder(GoogleApiClient client, DriveId id) { return this; }
    @Override public DriveFile getFile(GoogleApiClient client, DriveId id) { return this; }
    @Override public PendingResult<ContentsResult> newContents(GoogleApiClient client) { return new FailedPendingResult<ContentsResult>(this); }
    @Override public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) { return new FailedPendingResult<MetadataBufferResult>(this); }

    @Override public DriveId getDriveId() { return null; }
    @Override public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, Contents contents) { return new FailedPendingResult<DriveFileResult>(this); }
    @Override public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) { return new FailedPendingResult<DriveFolderResult>(this); }
    @Override public PendingResult<MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) { return new FailedPendingResult<MetadataBufferResult>(this); }

    @Override public PendingResult<ContentsResult> openContents(GoogleApiClient client, int mode, DownloadProgressListener listener) { return new FailedPendingResult<ContentsResult>(this); }
    @Override public PendingResult<Status> commitAndCloseContents(GoogleApiClient client, Contents contents) { return new FailedPendingResult<Status>(STATUS); }

    @Override public Status getStatus() { return STATUS; }
    @Override public Contents getContents() { return null; }
    @Override public MetadataBuffer getMetadataBuffer() { return null; }
    @Override public DriveFile getDriveFile() { return null; }
    @Override public DriveFolder getDriveFolder() { return null; }
}
