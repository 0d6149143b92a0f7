/*
 * Stand-in written for this project: the old Google Drive Android API (GoogleApiClient based)
 * was shut down and is not served by any package registry. Only what
 * AppointmentBackupRestoreActivity calls is here; nothing connects, so every call reports failure.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    /**
     * Accepted by GoogleApiClient.Builder.addApi; connecting fails with API_UNAVAILABLE.
     */
    public static final Api<Api.ApiOptions.NoOptions> API = UnavailableApi.create("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = NotConnected.INSTANCE;

    private Drive() {
    }
}
