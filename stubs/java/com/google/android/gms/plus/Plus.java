/*
 * Stand-in written for this project: Google+ and its Android API were shut down and are not served
 * by any package registry. Only what AppointmentBackupRestoreActivity and HomeScreenActivity call
 * is here.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.UnavailableApi;

public final class Plus {
    /**
     * Accepted by GoogleApiClient.Builder.addApi; connecting fails with API_UNAVAILABLE.
     */
    public static final Api<Api.ApiOptions.NoOptions> API = UnavailableApi.create("Plus.API");
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    /**
     * The signed-in account of a connected client; as no client connects there is none.
     */
    public static final class Account {
        private Account() {
        }

        public void clearDefaultAccount(GoogleApiClient client) {
        }

        /**
         * Always null: no account is signed in.
         */
        public String getAccountName(GoogleApiClient client) {
            return null;
        }
    }
}
