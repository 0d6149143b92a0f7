package zalnono.android.appointmentmanager.migration.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import zalnono.android.appointmentmanager.models.AppConstants;

/**
 * Builds the Retrofit instance behind MigrationService on AppConstants.MIGRATION_API. The base URL
 * goes through AppConstants.serverUrl on every call, so a changed server setting takes effect on
 * the next screen that asks for a client.
 */
public class RemoteApi {

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(AppConstants.serverUrl(AppConstants.MIGRATION_API))
                .addConverterFactory(GsonConverterFactory.create())
                // callbacks on the main thread, as Retrofit does on a device, also where it doesn't detect Android
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
