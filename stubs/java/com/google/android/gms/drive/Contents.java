/*
 * Stand-in written for this project: the old Google Drive Android API (GoogleApiClient based)
 * was shut down and is not served by any package registry. Only what
 * AppointmentBackupRestoreActivity calls is here; nothing connects, so every call reports failure.
 */
package com.google.android.gms.drive;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Never handed out, since no contents can be opened.
 */
public abstract class Contents {
    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();
}
