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

public interface DriveApi {
    DriveFolder getRootFolder(GoogleApiClient client);

    DriveFolder getFolder(GoogleApiClient client, DriveId id);

    DriveFile getFile(GoogleApiClient client, DriveId id);

    PendingResult<ContentsResult> newContents(GoogleApiClient client);

    PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query);

    interface ContentsResult extends Result {
        Contents getContents();
    }

    interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }
}
