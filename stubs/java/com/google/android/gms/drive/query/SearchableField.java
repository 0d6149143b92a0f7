/*
 * Stand-in written for this project: the old Google Drive Android API (GoogleApiClient based)
 * was shut down and is not served by any package registry. Only what
 * AppointmentBackupRestoreActivity calls is here; nothing connects, so every call reports failure.
 */
package com.google.android.gms.drive.query;

/**
 * Names of the metadata fields a Filter can test.
 */
public final class SearchableField {
    public static final String TITLE = "title";
    public static final String MIME_TYPE = "mimeType";
    public static final String TRASHED = "trashed";

    private SearchableField() {
    }
}
