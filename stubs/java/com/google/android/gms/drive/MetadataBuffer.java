/*
 * Stand-in written for this project: the old Google Drive Android API (GoogleApiClient based)
 * was shut down and is not served by any package registry. Only what
 * AppointmentBackupRestoreActivity calls is here; nothing connects, so every call reports failure.
 */
package com.google.android.gms.drive;

/**
 * Never handed out, since no query succeeds.
 */
public abstract class MetadataBuffer implements Iterable<Metadata> {
    public abstract void close();
}
