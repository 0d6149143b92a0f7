/*
 * Stand-in written for this project: the old Google Drive Android API (GoogleApiClient based)
 * was shut down and is not served by any package registry. Only what
 * AppointmentBackupRestoreActivity calls is here; nothing connects, so every call reports failure.
 */
package com.google.android.gms.drive.query;

import java.util.List;

public final class Filters {
    private Filters() {
    }

    public static Filter eq(String field, Object value) {
        return new Filter() {
        };
    }

    public static Filter and(List<Filter> filters) {
        return new Filter() {
        };
    }
}
