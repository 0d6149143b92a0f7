/*
 * Stand-in written for this project: the old Google Drive Android API (GoogleApiClient based)
 * was shut down and is not served by any package registry. Only what
 * AppointmentBackupRestoreActivity calls is here; nothing connects, so every call reports failure.
 */
package com.google.android.gms.drive;

/**
 * Title, MIME type and starred flag for a file or folder to create.
 */
public final class MetadataChangeSet {
    private MetadataChangeSet() {
    }

    public static class Builder {
        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet();
        }
    }
}
