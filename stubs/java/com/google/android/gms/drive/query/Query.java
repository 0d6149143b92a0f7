/*
 * Stand-in written for this project: the old Google Drive Android API (GoogleApiClient based)
 * was shut down and is not served by any package registry. Only what
 * AppointmentBackupRestoreActivity calls is here; nothing connects, so every call reports failure.
 */
package com.google.android.gms.drive.query;

public final class Query {
    private Query() {
    }

    public static class Builder {
        public Builder addFilter(Filter filter) {
            return this;
        }

        public Query build() {
            return new Query();
        }
    }
}
