/*
 * Backs up the app's appointment database to a single starred file in the user's Google Drive
 * root, and restores it by downloading that file over the live database. The backup and restore
 * buttons set mode flags and show a usage dialog. Its OK button checks Play Services and runs
 * CheckInternet, which connects the GoogleApiClient; before a backup it also checks that the
 * installed version matches the published one. onConnected then clears the account on reset, or
 * starts CreateOverrideDBFileAsync for a backup or RestoreDB for a restore. The steps share
 * mProgressDialog, api, driveRoot, mfile and the mode flags, and each ending path dismisses the
 * progress dialog if it exists.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi.ContentsResult;
import com.google.android.gms.drive.DriveApi.MetadataBufferResult;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveFolder.DriveFileResult;
import com.google.android.gms.drive.DriveFolder.DriveFolderResult;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.plus.Plus;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;

/**
 * Serves as its own click listener and GoogleApiClient callback, so the connection result arrives
 * in onConnected or onConnectionFailed below.
 */
public class AppointmentBackupRestoreActivity extends Activity implements
		OnClickListener, ConnectionCallbacks, OnConnectionFailedListener {
	
	/**
	 * One progress dialog is shared by every step; each success, failure or cancel path dismisses
	 * it only when it is non-null.
	 */
	private ProgressDialog mProgressDialog;
	private Button mBackupButton, mRestoreButton, mResetButton;
	/**
	 * sConnectingForBackUp chooses backup or restore in onConnected, CheckInternet and the usage
	 * dialog title. mResolvingError stops a second resolution from starting while one is still
	 * pending.
	 */
	private boolean sConnectingForBackUp, mResolvingError = false;
	private GoogleApiClient api;
	/**
	 * Request code passed to startResolutionForResult and to the Play Services error dialog;
	 * onActivityResult reacts only to this code.
	 */
	private static final int DIALOG_ERROR_CODE = 100;
	/**
	 * Installed version as a number, compared for exact equality with the published version before
	 * a backup is allowed.
	 */
	private double mActiveVersion;
	/**
	 * When true, onConnected clears the Google account instead of backing up or restoring.
	 */
	private boolean mConnectedForReset;
	private TextView mAccountInfoTextView, mAccountTextView;
	private SharedPreferences mSharedPrefs;
	/**
	 * Drive MIME type for folders, the value getFldr and createFldr expect when a folder is
	 * wanted.
	 */
	private final String MIMEFLDR = "application/vnd.google-apps.folder";
	/**
	 * Null here means findFirst adds no MIME filter, so Drive files are matched by title alone; it
	 * is also passed to setMimeType when files are created.
	 */
	private final String MIMEFILE = null;
	/**
	 * Set by the background tasks to the Drive root; the create callbacks use it as the parent
	 * folder and fall back to the root folder when it is null.
	 */
	private DriveFolder driveRoot = null;
	private static final String DRIVE_FOLDER_NAME = "Appointment Manager";
	private static final String DRIVE_DB_FILE_NAME = "AppointmentsBackup";
	private static final String DATABASE_NAME = "AppointmentDB";
	private static final String DRIVE_SETTINGS_FILE_NAME = "AppointmentsSettings";
	/**
	 * Target files for the write callbacks, set either by the background lookup or by the create
	 * callbacks once a new file exists.
	 */
	private DriveFile mfile, mSettingsFile;
	/**
	 * Timeout in milliseconds for the blocking awaits in findFirst and createFldr; 5000 gives five
	 * seconds.
	 */
	static final int WAITTM = 5000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drive_backup_layout);
		setTitle(getResources().getString(R.string.backup_restore_button));

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mBackupButton = (Button) findViewById(R.id.button_backup);
		mRestoreButton = (Button) findViewById(R.id.button_restore);
		mBackupButton.setOnClickListener(this);
		mRestoreButton.setOnClickListener(this);
		// Counts the backup-relevant rows once at startup; with zero rows the backup button stays
		// disabled, so there is nothing to upload.
		AppointmentDatabaseAdapter adapter = new AppointmentDatabaseAdapter(this);
		adapter.open();
		int count = adapter.getCountForBackup();
		adapter.close();
		if (count < 1) {
			mBackupButton.setEnabled(false);
		}
		try {
			// A version string such as "2.1" gives 2.1; anything that is not a number gives 0.
			mActiveVersion = Double.parseDouble(Utility
					.getCurrentActiveVersion(this));
		} catch (NumberFormatException e) {
			mActiveVersion = 0;
		}
		// The client asks for the Drive file scope and the Plus API, which supplies the account
		// name. It is only built here; connect() is called later by CheckInternet, the server
		// dialog or reset.
		api = new GoogleApiClient.Builder(this).addApi(Drive.API)
				.addApi(Plus.API).addScope(Drive.SCOPE_FILE)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		mResetButton = (Button) findViewById(R.id.button_reset_accounts);
		mAccountInfoTextView = (TextView) findViewById(R.id.textview_account_info);
		mAccountTextView = (TextView) findViewById(R.id.textview_account);
		mResetButton.setOnClickListener(this);
		// An account saved by an earlier connection is shown with the reset button; an empty value
		// leaves the views as laid out.
		String account = mSharedPrefs.getString(
				"drive_account", "");
		if (!account.equals("")) {
			visibleInfoViews(account);
		}
	}

	/**
	 * Shows the account label, the account name and the reset button together.
	 */
	private void visibleInfoViews(String account) {
		mAccountInfoTextView.setVisibility(View.VISIBLE);
		mAccountTextView.setVisibility(View.VISIBLE);
		mAccountTextView.setText(account);
		mResetButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the account views and clears the name; used when a reset begins.
	 */
	private void goneInfoViews() {
		mAccountInfoTextView.setVisibility(View.GONE);
		mAccountTextView.setVisibility(View.GONE);
		mAccountTextView.setText("");
		mResetButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// The mode flags must be set before the dialog is shown, because the dialog reads
		// sConnectingForBackUp for its text and onConnected reads both flags later.
		switch (view.getId()) {
		case R.id.button_backup:
			sConnectingForBackUp = true;
			mConnectedForReset = false;

			BackRestoreUsageDialog usageDialog = new BackRestoreUsageDialog();
			usageDialog.show(getFragmentManager(), "usage_dialog");
			break;
		case R.id.button_restore:
			sConnectingForBackUp = false;
			mConnectedForReset = false;

			BackRestoreUsageDialog usageDialog1 = new BackRestoreUsageDialog();
			usageDialog1.show(getFragmentManager(), "usage_dialog");
			break;
		// Reset connects directly and skips the usage dialog and the internet check; the flag
		// sends onConnected down the account-clearing path.
		case R.id.button_reset_accounts:
			mConnectedForReset = true;
			if (api != null) {
				mProgressDialog = ProgressDialog.show(this, "",
						getResources().getString(R.string.please_wait_label),
						true);
				mProgressDialog.setCancelable(true);

				goneInfoViews();
				api.connect();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Second step of a first-time backup: the fresh empty contents from newContents become a new
	 * starred file titled DRIVE_DB_FILE_NAME, in driveRoot or else in the Drive root.
	 */
	private final ResultCallback<ContentsResult> contentsCallback = new ResultCallback<ContentsResult>() {
		@Override
		public void onResult(ContentsResult result) {
			if (!result.getStatus().isSuccess()) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				return;
			}
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
					.setTitle(DRIVE_DB_FILE_NAME).setMimeType(MIMEFILE)
					.setStarred(true).build();
			if (driveRoot != null) {
				Drive.DriveApi.getFolder(api, driveRoot.getDriveId())
						.createFile(api, changeSet, result.getContents())
						.setResultCallback(databaseFileCallback);
			} else {
				Drive.DriveApi.getRootFolder(api)
						.createFile(api, changeSet, result.getContents())
						.setResultCallback(databaseFileCallback);
			}
		}
	};

	/**
	 * Keeps the created file in mfile and reopens it write-only. mfile must be set because
	 * databaseContentsOpenedCallback commits through it.
	 */
	private final ResultCallback<DriveFileResult> databaseFileCallback = new ResultCallback<DriveFileResult>() {
		@Override
		public void onResult(DriveFileResult result) {
			if (!result.getStatus().isSuccess()) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				return;
			}
			mfile = result.getDriveFile();
			if (mfile != null) {
				mfile.openContents(api, DriveFile.MODE_WRITE_ONLY, null)
						.setResultCallback(databaseContentsOpenedCallback);
			}
		}
	};

	@SuppressLint("SdCardPath")
	private final ResultCallback<ContentsResult> databaseContentsOpenedCallback = new ResultCallback<ContentsResult>() {
		@Override
		public void onResult(ContentsResult result) {
			if (!result.getStatus().isSuccess()) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				return;
			}
			try {
				File sourceFile = getDbPath();

				// When the local database file is missing, nothing is written and the opened
				// contents are never committed; only the progress dialog is dismissed.
				if (sourceFile.exists()) {
					FileInputStream inputStream = new FileInputStream(
							sourceFile);
					byte[] buffer = convertInputStreamToByteArray(inputStream);
					Contents content = result.getContents();

					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
							content.getOutputStream());

					// A null buffer (read error) or an empty one writes nothing, but the stream is
					// still closed and the contents still committed.
					if ((buffer != null) && (buffer.length != 0)) {
						bufferedOutputStream.write(buffer);
					}
					bufferedOutputStream.close();

					mfile.commitAndCloseContents(api, content).setResultCallback(
							new ResultCallback<com.google.android.gms.common.api.Status>() {
						@Override
						public void onResult(com.google.android.gms.common.api.Status result) {
							if (result.isSuccess()) {
								Toast.makeText(
										AppointmentBackupRestoreActivity.this,
										getResources()
												.getString(
														R.string.backup_successful),
										Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					});
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs right after the commit is requested, without waiting for its result, and on
			// every path that reaches the end of the try.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Settings counterpart of contentsCallback: creates a starred file titled
	 * DRIVE_SETTINGS_FILE_NAME and chains to settingsFileCallback.
	 */
	private final ResultCallback<ContentsResult> settingsContentsCallback = new ResultCallback<ContentsResult>() {
		@Override
		public void onResult(ContentsResult result) {
			if (!result.getStatus().isSuccess()) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				return;
			}
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
					.setTitle(DRIVE_SETTINGS_FILE_NAME).setMimeType(MIMEFILE)
					.setStarred(true).build();
			if (driveRoot != null) {
				Drive.DriveApi.getFolder(api, driveRoot.getDriveId())
						.createFile(api, changeSet, result.getContents())
						.setResultCallback(settingsFileCallback);
			} else {
				Drive.DriveApi.getRootFolder(api)
						.createFile(api, changeSet, result.getContents())
						.setResultCallback(settingsFileCallback);
			}
		}
	};

	/**
	 * Keeps the created settings file in mSettingsFile, which settingsContentsOpenedCallback
	 * commits through, and opens it write-only.
	 */
	private final ResultCallback<DriveFileResult> settingsFileCallback = new ResultCallback<DriveFileResult>() {
		@Override
		public void onResult(DriveFileResult result) {
			if (!result.getStatus().isSuccess()) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				return;
			}
			mSettingsFile = result.getDriveFile();
			if (mSettingsFile != null) {
				mSettingsFile
						.openContents(api, DriveFile.MODE_WRITE_ONLY, null)
						.setResultCallback(settingsContentsOpenedCallback);
			}
		}
	};

	@SuppressLint("SdCardPath")
	private final ResultCallback<ContentsResult> settingsContentsOpenedCallback = new ResultCallback<ContentsResult>() {
		@Override
		public void onResult(ContentsResult result) {
			if (!result.getStatus().isSuccess()) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				return;
			}
			try {
				// Path of the default preferences file; for package "a.b" this gives
				// "/data/data/a.b/shared_prefs/a.b_preferences.xml".
				File sourceFile = new File(
						"/data/data/"
								+ getPackageName()
								+ "/shared_prefs/"
								+ getPackageName()
								+ "_preferences.xml");

				if (sourceFile.exists()) {
					FileInputStream inputStream = new FileInputStream(
							sourceFile);
					byte[] buffer = convertInputStreamToByteArray(inputStream);
					Contents content = result.getContents();

					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
							content.getOutputStream());

					if ((buffer != null) && (buffer.length != 0)) {
						bufferedOutputStream.write(buffer);
					}
					bufferedOutputStream.close();
					mSettingsFile.commitAndCloseContents(api, content).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
						@Override
						public void onResult(com.google.android.gms.common.api.Status result) {
							if (result.isSuccess()) {
								Toast.makeText(
										AppointmentBackupRestoreActivity.this,
										getResources()
												.getString(
														R.string.backup_successful),
										Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					});
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Saves a downloaded backup into the cache directory under DATABASE_NAME, the path restore()
	 * reads; on failure no file is left there.
	 */
	public void writeFile(ContentsResult contentsResult) {
		// The status is read first; when it is not a success the old copy is still deleted and
		// nothing is written, so restore() then finds no backup.
		boolean success = contentsResult.getStatus().isSuccess();
		String filePath = new File(getCacheDir(), DATABASE_NAME)
				.getPath();
		File myFile = new File(filePath);
		// Deleting before the download means an earlier download can never be taken for the
		// current one.
		myFile.delete();
		InputStream is = null;
		FileOutputStream output = null;
		try {
			if (success) {
				is = contentsResult.getContents().getInputStream();
				output = new FileOutputStream(myFile);
				// Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes three
				// reads of 1024, 1024 and 452 bytes.
				final int bufferSize = 1024;
				final byte[] buffer = new byte[bufferSize];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
				if (output != null) {
					output.close();
				}
			}
		} catch (IOException e) {
			closeQuietly(output);
			myFile.delete();
		} finally {
			closeQuietly(is);
			closeQuietly(output);
		}
	}

	/**
	 * Closes a stream, ignoring null and any IOException; used in writeFile where a stream may
	 * never have been opened.
	 */
	private static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Second half of a restore: copies the downloaded cache file over the live database,
	 * reschedules the automatic SMS and reminders from the restored data, sets the reload flag in
	 * Utility and finishes the activity.
	 */
	public void restore() {
		try {
			// The writable check is made on the directory that holds the database, not on the
			// database file itself.
			File sd = getDbPath().getParentFile();
			// Restoring is refused when the database directory is not writable.
			if (sd.canWrite()) {
				String currentDBPath = getDbPath().toString();
				String backupDBPath = new File(getCacheDir(), DATABASE_NAME)
						.getPath();
				File currentDB = new File(currentDBPath);
				File backupDB = new File(backupDBPath);
				boolean cExist = currentDB.exists();
				boolean bExist = backupDB.exists();

				// The live database is overwritten only when both it and the downloaded copy
				// exist; otherwise nothing is copied and the backup is reported as not found.
				if (cExist && bExist) {
					// Opening currentDB with FileOutputStream truncates it, and transferFrom then
					// writes src.size() bytes starting at position 0.
					FileChannel src = new FileInputStream(backupDB)
							.getChannel();
					FileChannel dst = new FileOutputStream(currentDB)
							.getChannel();
					long count = src.size(); 
					dst.transferFrom(src, 0, count);
					if (src != null) {
						src.close();
					}
					if (dst != null) {
						dst.close();
					}
				} else {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					Toast.makeText(
							this,
							getResources().getString(
									R.string.backup_not_found_error)
									+ "(R-1)",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.error_sd_card_not_writable),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			return;
		}
		// Reached only after a successful copy; a failure while rescheduling shows its own toast,
		// and the restore still reports success.
		AppointmentDatabaseAdapter adapter = new AppointmentDatabaseAdapter(
				this);
		try {
			Utility.resetAutoSMSAfterSuccessfullyBoot(this, adapter);
			Utility.resetRemindersAfterSuccessfullyBoot(this, adapter);
		} catch (Exception e) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.failed_resetting_reminders),
					Toast.LENGTH_SHORT).show();
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		Toast.makeText(
				this,
				getResources().getString(R.string.restored_successfull),
				Toast.LENGTH_SHORT).show();
		Utility.sIsReloadingAppointment = true;
		this.finish();
	}

	/**
	 * Saves a downloaded settings file to the cache as "AppointmentSettings" and parses it into
	 * the live preferences. On success the parse handler dismisses the progress dialog and
	 * finishes the activity; a failed status or an IOException only dismisses the dialog.
	 */
	public void writeSettings(ContentsResult contentsResult) {
		boolean success = contentsResult.getStatus().isSuccess();
		if (success) {
			try {
				String filePath = new File(getCacheDir(), "AppointmentSettings")
						.getPath();
				File myFile = new File(filePath);
				InputStream is = contentsResult.getContents().getInputStream();
				FileOutputStream output = new FileOutputStream(myFile);
				final int bufferSize = 1024;
				final byte[] buffer = new byte[bufferSize];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
				if (output != null) {
					output.close();
				}
				parseBackupPrefs(filePath);
			} catch (IOException e) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	}

	// get the contents of the file
	public ContentsResult getContents(DriveFile file) {
		// await() with no timeout blocks the calling thread until Drive answers, so this is called
		// only from doInBackground.
		ContentsResult contentsResult = file.openContents(api,
				DriveFile.MODE_READ_ONLY, null).await();
		return contentsResult;
	}

	/**
	 * Gets the root folder of the drive.
	 */
	public DriveFolder getSysRoot() {
		DriveFolder fldr = null;
		try {
			fldr = Drive.DriveApi.getRootFolder(api);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fldr;
	}

	/**
	 * Gets a folder on the drive, creating it if it doesn't exist.
	 * 
	 * @param fldr
	 *            Start location of the search.
	 * @param name
	 *            Name of the folder.
	 * @param mime
	 *            The mime type.
	 * @return The folder, or null on failure.
	 */
	public DriveFolder getFldr(DriveFolder fldr, String name, String mime) {
		DriveFolder drvFldr = null;
		try {
			DriveId dId = findFirst(fldr, name, mime);
			if (dId != null) {
				drvFldr = Drive.DriveApi.getFolder(api, dId);
			} else {
				drvFldr = createFldr(fldr, name, mime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drvFldr;
	}

	/**
	 * Create a folder on the drive.
	 * 
	 * @param fldr
	 *            Start location for new folder, or null for the root.
	 * @param name
	 *            Name of the folder.
	 * @param mime
	 *            The mime type.
	 * @return The new folder, or null on failure.
	 */
	public DriveFolder createFldr(DriveFolder fldr, String name, String mime) {
		DriveFolder drvFldr = null;
		try {
			MetadataChangeSet meta = new MetadataChangeSet.Builder()
					.setTitle(name).setMimeType(mime).build();

			// Both branches wait up to WAITTM; a timeout or failure gives a non-success status, so
			// null is returned.
			DriveFolderResult rslt = fldr == null ? (DriveFolderResult) Drive.DriveApi.getRootFolder(api)
					.createFolder(api, meta)
					.await(WAITTM, TimeUnit.MILLISECONDS)
					: (DriveFolderResult) fldr
							.createFolder(api, meta)
							.await(WAITTM, TimeUnit.MILLISECONDS);
			if (rslt.getStatus().isSuccess()) {
				drvFldr = rslt.getDriveFolder();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drvFldr;
	}

	/**
	 * Gets a file on the drive.
	 * 
	 * @param fldr
	 *            Start location of the search.
	 * @param name
	 *            Name to search by.
	 * @param mime
	 *            Mime type to search by, or null for any.
	 * @return The file, or null if not found.
	 */
	public DriveFile getFile(DriveFolder fldr, String name, String mime) {
		DriveFile drvFile = null;
		try {
			DriveId dId = findFirst(fldr, name, mime);
			if (dId != null) {
				drvFile = Drive.DriveApi.getFile(api, dId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drvFile;
	}

	/**
	 * Finds the first non-trashed item on the drive.
	 * 
	 * @param fldr
	 *            Start location of the search, or null for the whole drive.
	 * @param title
	 *            Name to search by, or null for any.
	 * @param mime
	 *            Mime type to search by, or null for any.
	 * @return Id of the item, or null if not found.
	 */
	public DriveId findFirst(DriveFolder fldr, String title, String mime) {
		try {
			// Filters are combined with AND; for title "AppointmentsBackup" and a null mime the
			// query is TRASHED = false AND TITLE = "AppointmentsBackup".
			ArrayList<Filter> fltrs = new ArrayList<Filter>();
			fltrs.add(Filters.eq(SearchableField.TRASHED, false));
			if (title != null) {
				fltrs.add(Filters.eq(SearchableField.TITLE, title));
			}
			if (mime != null) {
				fltrs.add(Filters.eq(SearchableField.MIME_TYPE, mime));
			}
			Query qry = new Query.Builder().addFilter(Filters.and(fltrs))
					.build();
			// A null folder searches the whole Drive; otherwise only the folder's direct children
			// are searched.
			MetadataBufferResult rslt = fldr == null ? (MetadataBufferResult) Drive.DriveApi
					.query(api, qry).await(WAITTM, TimeUnit.MILLISECONDS)
					: (MetadataBufferResult) fldr.queryChildren(api, qry).await(
							WAITTM, TimeUnit.MILLISECONDS);

			if (rslt.getStatus().isSuccess()) {
				MetadataBuffer mdb = null;
				try {
					mdb = rslt.getMetadataBuffer();
					Metadata md;
					for (Iterator<Metadata> iterator = mdb.iterator(); iterator
							.hasNext();) {
						md = iterator.next();
						// Each result is checked again for valid data and a trashed state, and the
						// first that passes is returned.
						if (md != null && md.isDataValid()) {
							if (!md.isTrashed()) {
								return md.getDriveId();
							}
						}
					}
				} finally {
					if (mdb != null) {
						mdb.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * Google Drive Related Call back methos
	 */
	@Override
	public void onStop() {
		// The client is disconnected on every stop, so a later backup or restore connects again
		// through CheckInternet.
		super.onStop();
		api.disconnect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// When a resolution exists, such as choosing an account or granting consent, its screen is
		// started and the result comes back in onActivityResult. Otherwise the Play Services error
		// dialog is shown with the error code.
		if (!mResolvingError) {
			if (result.hasResolution()) {
				mResolvingError = true;
				try {
					result.startResolutionForResult(this, DIALOG_ERROR_CODE);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				ErrorDialogFragment fragment = new ErrorDialogFragment();
				Bundle args = new Bundle();
				args.putInt("error", result.getErrorCode());
				fragment.setArguments(args);
				fragment.show(getFragmentManager(), "errordialog");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a resolution, connects again only if not already connecting or connected; a
		// cancelled resolution just dismisses the progress dialog.
		if (requestCode == DIALOG_ERROR_CODE) {
			mResolvingError = false;
			if (resultCode == RESULT_OK) {
				if (!api.isConnecting() && !api.isConnected()) {
					api.connect();
				}
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Reset path: clears the default account, disconnects and stores an empty account name.
		// The info views were already hidden in onClick.
		if (mConnectedForReset) {
			Plus.AccountApi.clearDefaultAccount(api);
			api.disconnect();
			setDriveGoogleAccount("");
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(this, "Sucessfully Reset", Toast.LENGTH_LONG).show();
		} else {
			// A null account name is stored as "" and leaves the info views as they were.
			String accountName = Plus.AccountApi.getAccountName(api);
			if (accountName == null) {
				accountName = "";
			} else {
				visibleInfoViews(accountName);
			}
			setDriveGoogleAccount(accountName);

			if (sConnectingForBackUp) {
				new CreateOverrideDBFileAsync().execute();
			} else {
				new RestoreDB().execute();
			}
		}
	}
	
	/**
	 * Class for google api dialog.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		public ErrorDialogFragment() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int errorCode = this.getArguments().getInt("error");
			return GooglePlayServicesUtil.getErrorDialog(errorCode,
					this.getActivity(), DIALOG_ERROR_CODE);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			((AppointmentBackupRestoreActivity) getActivity())
					.onDialogDismissed();
		}
	}

	public void onDialogDismissed() {
		mResolvingError = false;
	}

	/**
	 * commit() writes the preference synchronously before returning.
	 */
	private void setDriveGoogleAccount(String account) {
		Editor edit = mSharedPrefs.edit();
		edit.putString("drive_account", account);
		edit.commit();
	}

	/*
	 * Reads the whole stream into a byte[] and closes it.
	 */
	public byte[] convertInputStreamToByteArray(FileInputStream inputStream) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int count = -1;
			while ((count = inputStream.read(data)) != -1) {
				bos.write(data, 0, count);
			}
			bos.flush();
			bos.close();
			inputStream.close();
			bytes = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Location of the app's database named DATABASE_NAME, used both as the upload source and as
	 * the restore target.
	 */
	private File getDbPath() {
		return getDatabasePath(DATABASE_NAME);
	}

	/**
	 * Finds an existing backup file in the Drive root off the main thread. onPostExecute then
	 * overwrites it in place, so the same file is reused, or starts the newContents chain to
	 * create it.
	 */
	public class CreateOverrideDBFileAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			driveRoot = getSysRoot();
			if (driveRoot != null) {
				mfile = getFile(driveRoot, DRIVE_DB_FILE_NAME, MIMEFILE);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mfile != null) {
				mfile.openContents(api,
						DriveFile.MODE_WRITE_ONLY, null)
						.setResultCallback(databaseContentsOpenedCallback);
			} else {
				Drive.DriveApi.newContents(api).setResultCallback(
						contentsCallback);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Finds the backup file and opens its contents read-only in the background. onPostExecute
	 * writes it to the cache and restores it, or reports "(R-1)" and disconnects when any step
	 * gave null.
	 */
	public class RestoreDB extends AsyncTask<Void, Void, Void> {
		private DriveFile mDriveFile;
		private ContentsResult mContentsResult;

		@Override
		protected Void doInBackground(Void... params) {
			driveRoot = getSysRoot();
			if (driveRoot != null) {
				mDriveFile = getFile(driveRoot, DRIVE_DB_FILE_NAME,
						MIMEFILE);
			}
			if (mDriveFile != null) {
				mContentsResult = getContents(mDriveFile);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mContentsResult != null) {
				writeFile(mContentsResult);
				restore();
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				api.disconnect();
				Toast.makeText(
						AppointmentBackupRestoreActivity.this,
						getResources().getString(
								R.string.backup_not_found_error)
								+ "(R-1)",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Uses driveRoot as left by an earlier task; when it is null, findFirst searches the whole
	 * Drive for the settings file. A missing file is reported with "(R-2)".
	 */
	public class RestoreSettings extends AsyncTask<Void, Void, Void> {

		private DriveFile mDriveFile;
		private ContentsResult mContentsResult;

		@Override
		protected Void doInBackground(Void... params) {
			mDriveFile = getFile(driveRoot, DRIVE_SETTINGS_FILE_NAME, MIMEFILE);
			if (mDriveFile != null) {
				mContentsResult = getContents(mDriveFile);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mContentsResult != null) {
				writeSettings(mContentsResult);
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				api.disconnect();
				Toast.makeText(
						AppointmentBackupRestoreActivity.this,
						getResources().getString(
								R.string.backup_not_found_error)
								+ "(R-2)",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Settings version of CreateOverrideDBFileAsync: it overwrites the existing settings file or
	 * creates one, again relying on driveRoot being set beforehand.
	 */
	public class CreateOverrideSettingsFileAsync extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			mSettingsFile = getFile(driveRoot, DRIVE_SETTINGS_FILE_NAME,
					MIMEFILE);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mSettingsFile != null) {
				mSettingsFile
						.openContents(api,
								DriveFile.MODE_WRITE_ONLY, null)
						.setResultCallback(settingsContentsOpenedCallback);
			} else {
				Drive.DriveApi.newContents(api).setResultCallback(
						settingsContentsCallback);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows the progress dialog, checks connectivity and, for a backup only, fetches the published
	 * version, then decides whether to connect.
	 */
	public class CheckInternet extends AsyncTask<Void, Void, Void> {
		private boolean mIsInternet = false;
		private String version = "";
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(
					AppointmentBackupRestoreActivity.this,
					"",
					AppointmentBackupRestoreActivity.this.getResources()
							.getString(R.string.please_wait_label), true);
			mProgressDialog.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			mIsInternet = Utility.isOnline();
			if (mIsInternet && sConnectingForBackUp) {
				version = new WebCommunication().getLatestVersionOfApp();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			double publishedVersion = 0;
			// A null, blank or non-numeric published version stays 0.
			if ((version != null) && (version.trim().length() != 0)) {
				try {
					publishedVersion = Double.parseDouble(version.trim());
				} catch (NumberFormatException e) {

				}
			}
			if (mIsInternet) {
				if (sConnectingForBackUp) {
					// A backup needs exact equality: installed 2.3 with published 2.3 connects;
					// published 2.4 shows the upgrade dialog; published 0 shows the
					// server-not-responding dialog. A restore skips this check.
					if (mActiveVersion == publishedVersion) {
						if (!mResolvingError) {
							api.connect();
						}
					} else {
						mProgressDialog.dismiss();
						if (publishedVersion <= 0) {
							ServerNotRespondingDialog notDialog = new ServerNotRespondingDialog();
							notDialog.show(getFragmentManager(), "not_dialog");
						} else {
							UpgradeLatestDialog latestDialog = new UpgradeLatestDialog();
							latestDialog.show(getFragmentManager(),
									"latest_dialog");
						}
					}
				} else {
					if (!mResolvingError) {
						api.connect();
					}
				}
			} else {
				mProgressDialog.dismiss();
				Toast.makeText(
						AppointmentBackupRestoreActivity.this,
						getResources().getString(R.string.toast_internet_failed),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
 
	@SuppressLint("ValidFragment")
	public static class ServerNotRespondingDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final AppointmentBackupRestoreActivity activity = (AppointmentBackupRestoreActivity) getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getResources().getString(
					R.string.server_not_responding_dialog_message));
			builder.setPositiveButton(
					Utility.getHintForDialogButtons(getResources().getString(
							R.string.server_not_responding_dialog_ok_button)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							activity.mProgressDialog = ProgressDialog.show(
									activity,
									"",
									ServerNotRespondingDialog.this
											.getResources()
											.getString(R.string.please_wait_label),
									true);
							activity.mProgressDialog.setCancelable(true);
							if (!activity.mResolvingError) {
								activity.api.connect();
							}
						}
					});
			builder.setNegativeButton(getResources().getString(
					R.string.try_later_label),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			return builder.create();
		}
	}

	@SuppressLint("ValidFragment")
	public static class UpgradeLatestDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(getResources()
					.getString(R.string.upgrade_alert_title));
			builder.setMessage(getResources().getString(
					R.string.upgrade_alert_message));
			builder.setPositiveButton(
					Utility.getHintForDialogButtons(getResources().getString(
							R.string.upgrade_alert_ok_button)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			return builder.create();
		}
	}

	@SuppressLint("ValidFragment")
	public static class BackRestoreUsageDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String title, message;
			if (((AppointmentBackupRestoreActivity) getActivity()).sConnectingForBackUp) {
				title = getResources().getString(
						R.string.backup_to_drive_title);
				message = getResources().getString(
						R.string.backup_to_drive_message);
			} else {
				title = getResources().getString(
						R.string.restore_from_drive_title);
				message = getResources().getString(
						R.string.restore_from_drive_message);
			}
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(Utility.getHintForDialogButtons(getResources()
					.getString(R.string.backup_restore_ok_button)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Any result other than 0 (ConnectionResult.SUCCESS) means Play
							// Services are unusable, so only a toast is shown and no connection is
							// tried.
							if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != 0) {
								Toast.makeText(getActivity(),
										getResources().getString(
												R.string.missing_services),
										Toast.LENGTH_SHORT).show();
							} else {
								((AppointmentBackupRestoreActivity) getActivity()).new CheckInternet().execute();
							}
						}
					});
			builder.setNegativeButton(getResources().getString(
					R.string.backup_restore_cancel_button),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			return builder.create();
		}
	}

	/**
	 * SAX handler that copies a shared-preferences XML file into the live default preferences.
	 * Boolean, int and long elements carry the value in a "value" attribute; string elements carry
	 * it as text.
	 */
	public class PrefsHandler extends DefaultHandler {
		private SharedPreferences mSharedPrefs;
		private Editor mPrefsEditor;
		private boolean mIsStringPrefs;
		private String mKeyString;

		private final String PREF_BOOLEAN = "boolean";
		private final String PREF_STRING = "string";
		private final String PREF_INT = "int";
		private final String PREF_LONG = "long";

		public PrefsHandler() {
			super();
		}

		@Override
		public void startDocument() throws SAXException {
			// The editor is created at the document start, so every element is written into the
			// same preference set.
			mSharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(AppointmentBackupRestoreActivity.this);
			mPrefsEditor = mSharedPrefs.edit();
		}

		@Override
		public void endDocument() throws SAXException {
			// Runs once the whole file has been parsed and finishes the restore as restore() does:
			// rescheduling, success toast, reload flag, finish().
			Context context = AppointmentBackupRestoreActivity.this;
			AppointmentDatabaseAdapter adapter = new AppointmentDatabaseAdapter(
					AppointmentBackupRestoreActivity.this);
			try {
				Utility.resetAutoSMSAfterSuccessfullyBoot(context, adapter);
				Utility.resetRemindersAfterSuccessfullyBoot(context, adapter);
			} catch (Exception e) {
				Toast.makeText(
						context,
						getResources().getString(
								R.string.failed_resetting_reminders),
						Toast.LENGTH_SHORT).show();
			}
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(
					context,
					getResources().getString(R.string.restored_successfull),
					Toast.LENGTH_SHORT).show();
			Utility.sIsReloadingAppointment = true;
			AppointmentBackupRestoreActivity.this.finish();
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// String state is reset on every element, so text inside any element other than a
			// string is ignored.
			mIsStringPrefs = false;
			mKeyString = "";
			if (localName.trim().equals(PREF_BOOLEAN)) {
				mIsStringPrefs = false;
				String key = atts.getValue("name");
				// A missing or unparsable value throws and is skipped, so only that one key is
				// lost; each successful put is committed at once.
				try {
					boolean value = Boolean.parseBoolean(atts
							.getValue("value"));
					mPrefsEditor.putBoolean(key, value);
					mPrefsEditor.commit();
				} catch (Exception e) {
				}
			} else if (localName.trim().equals(PREF_STRING)) {
				mIsStringPrefs = true;
				mKeyString = atts.getValue("name");
			} else if (localName.trim().equals(PREF_INT)) {
				mIsStringPrefs = false;
				String key = atts.getValue("name");
				try {
					int value = Integer.parseInt(atts
							.getValue("value"));
					mPrefsEditor.putInt(key, value);
					mPrefsEditor.commit();
				} catch (Exception e) {
				}
			} else if (localName.trim().equals(PREF_LONG)) {
				mIsStringPrefs = false;
				String key = atts.getValue("name");
				try {
					long value = Long.parseLong(atts
							.getValue("value"));
					mPrefsEditor.putLong(key, value);
					mPrefsEditor.commit();
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

		}

		@Override
		public void characters(char[] ch, int start, int length) {
			String prefsString = new String(ch, start, length);
			prefsString = prefsString.trim();
			// The first non-empty trimmed text for a string key is stored and the state is then
			// cleared, so any later chunk of the same text is dropped.
			if (mIsStringPrefs) {
				if ((mKeyString.length() != 0) && (prefsString.length() != 0)) {
					// The key ConstantsBunch.KEY_PREVIOUS_VERSION is never overwritten from a
					// backup and keeps its current value.
					if (!mKeyString.equals(ConstantsBunch.KEY_PREVIOUS_VERSION)) {
						mPrefsEditor.putString(mKeyString, prefsString);
						mPrefsEditor.commit();
					}
					mIsStringPrefs = false;
					mKeyString = "";
				}
			}
		}
	}

	public void parseBackupPrefs(String filePath) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which PrefsHandler compares
			// against the element names.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xmlReader = sp.getXMLReader();
			// Do not resolve external entities; ignore if the parser lacks the feature
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
			}
			PrefsHandler studyHandler = new PrefsHandler();
			xmlReader.setContentHandler(studyHandler);
			InputStream inputStream = new FileInputStream(filePath);
			try {
				xmlReader.parse(new InputSource(inputStream));
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			Toast.makeText(
					AppointmentBackupRestoreActivity.this,
					getResources().getString(R.string.failed_to_read_settings),
					Toast.LENGTH_SHORT).show();
		}
	}
}
