/*
 * Stand-in written for this project: the old Google Drive Android API (GoogleApiClient based)
 * was shut down and is not served by any package registry. Only what
 * AppointmentBackupRestoreActivity calls is here; nothing connects, so every call reports failure.
 */
package com.google.android.gms.drive;

public abstract class Metadata {
    public abstract boolean isDataValid();

    public abstract boolean isTrashed();

    public abstract DriveId getDriveId();
}
