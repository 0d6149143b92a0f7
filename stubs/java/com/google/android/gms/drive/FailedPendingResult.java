/*
 * Stand-in written for this project: the old Google Drive Android API (GoogleApiClient based)
 * was shut down and is not served by any package registry. Only what
 * AppointmentBackupRestoreActivity calls is here; nothing connects, so every call reports failure.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

/**
 * A PendingResult that is already complete with a failed result: await returns it and a
 * callback gets it at once.
 */
final class FailedPendingResult<R extends Result> extends PendingResult<R> {
    private final R mResult;

    FailedPendingResult(R result) {
        mResult = result;
    }

    @Override public R await() { return mResult; }
    @Override public R await(long time, TimeUnit unit) { return mResult; }
    @Override public void cancel() { }
    @Override public boolean isCanceled() { return false; }
    @Override public void setResultCallback(ResultCallback<? super R> callback) { callback.onResult(mResult); }
    @Override public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) { callback.onResult(mResult); }
}
