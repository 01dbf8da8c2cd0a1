/*
 * Builds the app's settings screen on AndroidX preferences. Each screen or subscreen inflates
 * R.xml.preferences at a root key, fills summaries from PreferencesHelper, and attaches click and
 * change listeners that run the matching actions. Long jobs (database export, exchange-rate
 * refresh, resync, fuel-efficiency recomputation) run in AsyncTask or Thread subclasses behind a
 * ProgressDialog. Export and rate refresh share the mProgressDialog field and report back through
 * MessageHandler. onCreate must create the Dropbox manager and Firebase auth before calling
 * super.onCreate, because the superclass then calls onCreatePreferences, whose setup uses them.
 */
package com.valbeno.android.mycar.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.valbeno.android.mycar.activity.MyCarsOpenSourceLicensesActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.ApplicationCloseProbe;
import com.valbeno.android.mycar.activity.app.MyCarsActivity;
import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.activity.app.security.AuthenticatorUtil;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.helper.PermissionManager;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.backup.dropbox.DropboxManager;
import com.valbeno.android.mycar.backup.dropbox.DropboxManagerDefaultImpl;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ForexRatesDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.mycar.locale.MyCarsAbstractTheme;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.mycar.preferences.FuelPriceListPreferenceWithValue;
import com.valbeno.android.mycar.preferences.PrefsConstants;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.MessageHandlerUtil;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Serves as its own callback fragment for nested PreferenceScreens. It listens to shared
 * preference changes from its registration in onCreate until its removal in onDestroy.
 */
public class MyCarsSettingsFragment extends AbstractSettingFragment
		implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback, PrefsConstants, SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "MyCarsSettings";

	/**
	 * Created in onCreate before super.onCreate, since dropboxSettings dereferences it while the
	 * superclass runs onCreatePreferences.
	 */
	private DropboxManagerDefaultImpl mDropboxManager = null;
	/**
	 * Progress dialog shown while Dropbox sign-in runs outside this screen; onResume dismisses it
	 * when it sees that authentication is in progress.
	 */
	private Dialog mDropboxAuthDialog;
	/**
	 * Read by the login checkbox so that a login is started only when no Firebase user is signed
	 * in.
	 */
	private FirebaseAuth mFirebaseAuth;
	/**
	 * Shared by ExportDatabaseTask and RefreshAllFXRatesTask: each constructor replaces it with a
	 * new dialog, so it refers to the dialog of the most recently constructed task.
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * Runs its body only when the Dropbox Wi-Fi preference is part of the inflated subtree. The
	 * auth checkbox then mirrors the manager's actual authentication state instead of its stored
	 * boolean.
	 */
	private void dropboxSettings() {
		CheckBoxPreference imagesInWifiOnly = (CheckBoxPreference) findPreference("is_dropbox_images_wifionly_b");
		if (imagesInWifiOnly != null) {
			imagesInWifiOnly.setTitle(getString(R.string.images) + ": " + getString(R.string.wifi_only));
			CheckBoxPreference isDropboxAuthentication = (CheckBoxPreference) findPreference("is_dropbox_authenticated_b");
			isDropboxAuthentication.setChecked(mDropboxManager.isAuthenticated());
			isDropboxAuthentication.setEnabled(true);
			isDropboxAuthentication.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// A CheckBoxPreference toggles itself before its click listener runs, so
					// isChecked here already holds the state the user just chose.
					manageDroboxAuthenticationStatus(isDropboxAuthentication);
					return true;
				}
			});

			Preference dropboxBackupDate = findPreference("xx_dropbox_backup_date");
			dropboxBackupDate.setSummary(PreferencesHelper.getInstance().getHolder().getDropboxBackupDate());
		}
	}

	private void enableListenerPrefs() {
		setOnPreferenceClickListener("restore_google_backup", new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Restore starts as soon as Yes is tapped, so it is placed behind a confirmation;
				// No only closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(R.string.are_you_sure);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AndroidAPIManagerFactory.getAPIManager().getOnlineBackupManager().requestRestore(getContext());
					}
				});
				builder.setNegativeButton(R.string.no, null);
				builder.show();
				return true;
			}
		});


		setOnPreferenceClickListener("openSourceLicenses", new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent openSourceLicensesContext = new Intent(getActivity(), MyCarsOpenSourceLicensesActivity.class);
				getActivity().startActivity(openSourceLicensesContext);
				return true;
			}
		});

		setOnPreferenceClickListener("support_export_database", new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The export runs off the main thread; the task builds and shows its own progress
				// dialog.
				new ExportDatabaseTask(getActivity()).execute();
				return true;
			}
		});

		setOnPreferenceClickListener("fxrate_update_all", new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final Activity activity = getActivity();
				// The bulk rate refresh is limited to pro mode; otherwise only a toast appears and
				// no data changes.
				if (MyCarsState.isProFeatureEnabled(getActivity())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(R.string.are_you_sure);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							PreferencesHolder prefs = PreferencesHelper.getInstance().getHolder();
							// The default currency is read when Yes is tapped, not when the
							// preference was clicked.
							final String defaultCurrency = prefs.getDefaultCurrency();
							new RefreshAllFXRatesTask(defaultCurrency, getActivity()).execute();
						}
					});
					builder.setNegativeButton(R.string.no, null);
					builder.show();
				} else {
					Toast.makeText(activity, R.string.pro_mode_required, Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

		// Captured by the currency listener below so the fuel price unit list can be rebuilt for
		// the newly chosen currency.
		final FuelPriceListPreferenceWithValue fuelPriceUnit = (FuelPriceListPreferenceWithValue) findPreference("fuelPriceUnit");
		setOnPreferenceChangeListener("prefsCurrency", new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String newCurrencyCode = (String) newValue;
				fuelPriceUnit.rebuildBasedOnCurrency(newCurrencyCode);
				PreferencesHolder prefs = PreferencesHelper.getInstance().getHolder();
				// Read before this listener returns true, which is the point at which AndroidX
				// stores newValue.
				final String oldCurrency = prefs.getDefaultCurrency();
				manageForexCurrencyChange(oldCurrency, newCurrencyCode);
				return true;
			}
		});

		setOnPreferenceChangeListener("applicationTheme", new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The theme is applied from newValue because the stored preference is updated only
				// after this listener returns true.
				String themeTag = (String) newValue;
				updateAppTheme(themeTag);
				return true;
			}
		});

		setOnPreferenceChangeListener("chartsTheme", new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String chartThemeTag = (String) newValue;
				updateChartTheme(chartThemeTag);
				return true;
			}
		});

		setOnPreferenceChangeListener("textSize", new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String textSizeTag = (String) newValue;
				updateThemeTextSize(textSizeTag);
				return true;
			}
		});

		setOnPreferenceChangeListener("custom_locale", new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Applies the locale, then requests landscape and immediately sensor orientation;
				// the click listener for use_custom_locale_b below repeats the same sequence.
				MyCarsLocale.useLocale(getActivity());
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				return true;
			}
		});
		setOnPreferenceClickListener("use_custom_locale_b", new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				MyCarsLocale.useLocale(getActivity());
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				return true;
			}
		});

		setOnPreferenceChangeListener("dual_fuel_efficiency_algorithm", new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Recomputes dual-fuel efficiency on a background thread behind a non-cancelable
				// dialog.
				updateFuelEfficiencyDualFuelCars();
				return true;
			}
		});

		setOnPreferenceChangeListener("partial_efficiency_tanksize_factor", new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Any change of the factor triggers a full recomputation of all refuels.
				updateFuelEfficiency();
				return true;
			}
		});

		// The same full recomputation on demand, started only after the user confirms.
		setOnPreferenceClickListener("recompute_all_fuel_efficiency", new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final Activity activity = getActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.are_you_sure);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						updateFuelEfficiency();
					}
				});
				builder.setNegativeButton(R.string.no, null);
				builder.show();
				return true;
			}
		});
	}

	/**
	 * Copies the database file from the app data directory into the support directory with the
	 * export timestamp in its name, as gasoline plus getExportNow() plus ".db". It runs on the
	 * worker thread and reports only through msgHandler: an info message on success, or a code-200
	 * message, which the handler counts as an error, on exception. If external storage cannot be
	 * written or the file does not exist, nothing is copied and no message is pushed, so the final
	 * dialog text has no lines.
	 */
	private void exportDatabase(MessageHandler msgHandler) {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {

				String currentDBPath;
				// The data-relative path differs by build package, chosen by
				// ApplicationUtils.isTest().
				if (ApplicationUtils.isTest()) {
					currentDBPath = "//data//com.valbeno.android.mycar.activity2//databases//gasoline";
				} else {
					currentDBPath = "//data//com.valbeno.android.mycar.activity//databases//gasoline";
				}
				String backupDBPath = MemoryAccess.getSupportDir() + "gasoline" + DateUtils.getExportNow() + ".db";

				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(backupDBPath);

				if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel();
					// Copies the whole file in one transfer, from position 0 up to the source
					// size.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();

					if (msgHandler != null)
						MessageHandlerUtil.pushMessage(msgHandler, "Database exported to:" + backupDB, MessageHandlerUtil.MSG_INFO);
				}
			}
		} catch (Exception e) {
			MessageHandlerUtil.pushMessage(msgHandler, "Database exported failed:" + e.getMessage(), 200);
		}
	}

	/**
	 * Clears the remote cache and restores defaults before the task starts, so the resync begins
	 * from a cleared state.
	 */
	private void forceResync() {
		RemoteDbHelper.getInstance().cleanCache();
		RemoteDbHelper.getInstance().enableDefault();
		new ForceResyncTask(getContext()).execute();
	}

	/**
	 * Fills in what the XML cannot supply: the backup folder summary and its click handler, the
	 * last online backup date and the Dropbox state. It also sets two checkboxes from the holder
	 * rather than from their own stored keys.
	 */
	private void initPrefs() {
		manageBackupFolder();
		manageOnlineBackup();
		dropboxSettings();

		CheckBoxPreference usageStatsEnabled = (CheckBoxPreference) findPreference("usage_stats_b");
		if (usageStatsEnabled != null) usageStatsEnabled.setChecked(PreferencesHelper.getInstance().getHolder().isUsageStatsEnabled());

		CheckBoxPreference remindersEnabled = (CheckBoxPreference) findPreference("use_notifications_b");
		if (remindersEnabled != null) remindersEnabled.setChecked(PreferencesHelper.getInstance().getHolder().isReminderNotificationsEnabled());

	}

	/**
	 * Titles each sync timestamp preference with the last modification date the holder keeps per
	 * entity type. It is called on screen creation and again by ForceResyncTask after a resync.
	 * Each lookup is null-checked because a nested screen inflates only its own subtree.
	 */
	private void initRemoteDBTimestamps(PreferencesHolder preferencesHolder) {
		Preference refuelPref = findPreference("xx_lastModified_refuel");
		if (refuelPref != null) {
			refuelPref.setTitle("last refuel: " + DateUtils.formatDBDate(preferencesHolder.getEntityTypeLastModified(EntityType.REFUEL)));
		}

		Preference carPref = findPreference("xx_lastModified_car");
		if (carPref != null) {
			carPref.setTitle("last car: " + DateUtils.formatDBDate(preferencesHolder.getEntityTypeLastModified(EntityType.CAR)));
		}

		Preference billPref = findPreference("xx_lastModified_bill");
		if (billPref != null) {
			billPref.setTitle("last bill: " + DateUtils.formatDBDate(preferencesHolder.getEntityTypeLastModified(EntityType.BILL)));
		}

		Preference servicePref = findPreference("xx_lastModified_service");
		if (servicePref != null) {
			servicePref.setTitle("last service: " + DateUtils.formatDBDate(preferencesHolder.getEntityTypeLastModified(EntityType.SERVICE)));
		}
		Preference notePref = findPreference("xx_lastModified_note");
		if (notePref != null) {
			notePref.setTitle("last note: " + DateUtils.formatDBDate(preferencesHolder.getEntityTypeLastModified(EntityType.NOTE)));
		}

		Preference tripPref = findPreference("xx_lastModified_trip");
		if (tripPref != null) {
			tripPref.setTitle("last trip: " + DateUtils.formatDBDate(preferencesHolder.getEntityTypeLastModified(EntityType.TRIP)));
		}

	}

	/**
	 * Sets the summary now and asks for folder permission on click, with the result handled by
	 * mFolderPermissionResult. onSharedPreferenceChanged refreshes the summary later, when the
	 * stored folder segment changes.
	 */
	private void manageBackupFolder() {
		setBackupFolder();

		setOnPreferenceClickListener("xx_internalMemoryFolderLastSeg", new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				PermissionManager.askPermissionbackupFolder(getContext(), mFolderPermissionResult, true);
				return true;
			}
		});
	}

	private void manageDataSync() {
		// In production the whole data_sync entry is hidden and no listener below is attached;
		// other builds get timestamps, reset actions and login.
		if (ApplicationUtils.isProd()) {
			Preference dataSync = findPreference("data_sync");
			if (dataSync != null) {
				dataSync.setVisible(false);
			}
		} else {
			initRemoteDBTimestamps(PreferencesHelper.getInstance().getHolder());

			setOnPreferenceClickListener("data_reset", new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.are_you_sure);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Resets the remote side first; forceResync then clears the cache and
							// runs a full sync.
							RemoteDbHelper.getInstance().resetAll();
							forceResync();
						}
					});
					builder.setNegativeButton(R.string.no, null);
					builder.show();
					return true;
				}
			});

			setOnPreferenceClickListener("data_reset_local_data", new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.are_you_sure);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Wipes the local database between open and close, with close in
							// finally so it runs even if resetAll throws; the resync then refills
							// the data.
							MyCarDbAdapter db = MyCarsApplication.getNewCarDbAdapter();
							try {
								db.open();
								db.resetAll(true);
							} finally {
								db.close();
							}
							forceResync();
						}
					});
					builder.setNegativeButton(R.string.no, null);
					builder.show();
					return true;
				}
			});

			setOnPreferenceClickListener("data_reset_cache", new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.are_you_sure);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							forceResync();
						}
					});
					builder.setNegativeButton(R.string.no, null);
					builder.show();
					return true;
				}
			});
			setOnPreferenceClickListener("user_login_b", new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					CheckBoxPreference isUserLogged = (CheckBoxPreference) preference;
					// Checked means a login is wanted and starts one only when Firebase has no
					// current user. Unchecked logs off without checking the current user.
					if (isUserLogged.isChecked()) {
						if (mFirebaseAuth.getCurrentUser() == null) {
							// not logged, do login
							AuthenticatorUtil.login(getActivity());
						}
					} else {
						// user logged, do logoff
						AuthenticatorUtil.logoff(getActivity());
					}
					return true;
				}
			});

		}
	}

	/**
	 * Checked but not yet authenticated shows a progress dialog and starts Dropbox user
	 * authentication, which finishes in onResume. Checked and already authenticated does nothing.
	 * Unchecked resets the stored token. onResume calls this again with the outcome, so a failed
	 * sign-in unchecks the box and resets the token.
	 */
	private void manageDroboxAuthenticationStatus(CheckBoxPreference isDropboxAuthentication) {
		isDropboxAuthentication.setEnabled(true);
		if (isDropboxAuthentication.isChecked()) {
			if (!mDropboxManager.isAuthenticated()) {
				mDropboxAuthDialog = ProgressDialog.show(getActivity(), getText(R.string.authentication), getString(R.string.please_wait), true);
				mDropboxManager.userAuthentication();
			}
		} else {
			DropboxManager.resetToken();
		}
	}

	/**
	 * Without pro mode, positions are simply reset to the new currency. In pro mode, if rates in
	 * the new currency are in use, a dialog offers a full refresh. show() does not block, so
	 * setPositionsWithDefaultForexRate runs right away, before the user answers, and the adapter
	 * is closed before Yes can be tapped. The refresh task does not use this adapter.
	 */
	private void manageForexCurrencyChange(final String oldCurrency, final String newCurrencyCode) {
		MyCarDbAdapter mDbHelper = new MyCarDbAdapter(getActivity());
		try {
			mDbHelper.open();

			if (!MyCarsState.isProFeatureEnabled(getActivity())) {
				ForexRatesDao.resetPositionCurrency(mDbHelper, newCurrencyCode);
			} else {
				if (ForexRatesDao.isForexRateUsed(mDbHelper, newCurrencyCode)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.warning);
					builder.setMessage(R.string.default_currency_change);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							new RefreshAllFXRatesTask(newCurrencyCode, getActivity()).execute();
						}
					});
					builder.setNegativeButton(R.string.no, null);
					builder.show();

				}
				ForexRatesDao.setPositionsWithDefaultForexRate(mDbHelper, newCurrencyCode);
			}
		} finally {
			mDbHelper.close();
		}
	}

	private void manageOnlineBackup() {
		Preference onlineBackupDate = findPreference("xx_online_backup_date");
		if (onlineBackupDate != null)
			onlineBackupDate.setSummary(PreferencesHelper.getInstance().getHolder().getOnlineBackupDate());
	}

	/**
	 * Called at setup and again whenever the stored folder segment changes.
	 */
	private void setBackupFolder() {
		Preference internalMemoryFolderLastSeg = findPreference("xx_internalMemoryFolderLastSeg");
		if (internalMemoryFolderLastSeg != null) {
			internalMemoryFolderLastSeg.setSummary(PreferencesHelper.getInstance().getHolder().getInternalMemoryFolderLastSegment());
		}
	}

	/**
	 * method to be called after setPreferencesFromResource()
	 */
	private void setOnPreferenceChangeListener(String prefId, Preference.OnPreferenceChangeListener listener) {
		// Missing keys are skipped, because findPreference returns null outside the inflated root;
		// this lets one setup routine serve every nested screen.
		Preference preference = findPreference(prefId);
		if (preference != null) preference.setOnPreferenceChangeListener(listener);
	}

	/**
	 * method to be called after setPreferencesFromResource()
	 */
	private void setOnPreferenceClickListener(String prefId, Preference.OnPreferenceClickListener listener) {
		Preference preference = findPreference(prefId);
		if (preference != null) preference.setOnPreferenceClickListener(listener);
	}

	/**
	 * Stores the new theme. A host that is a MyCarsActivity is asked to check for the change; any
	 * other host gets no refresh. Chart theme and text size follow the same pattern.
	 */
	private void updateAppTheme(String themeTag) {
		MyCarsAbstractTheme.setAppTheme(themeTag);

		if (getActivity() instanceof MyCarsActivity) {
			((MyCarsActivity) getActivity()).checkThemeChange();
		}
	}

	private void updateChartTheme(String chartThemeTag) {
		MyCarsAbstractTheme.setChartTheme(chartThemeTag);

		if (getActivity() instanceof MyCarsActivity) {
			((MyCarsActivity) getActivity()).checkThemeChange();
		}
	}

	private void updateFuelEfficiency() {
		ComputeAllRefuels task = new ComputeAllRefuels(getActivity());
		task.execute();
	}

	private void updateFuelEfficiencyDualFuelCars() {
		// A non-cancelable dialog is handed to the thread, which cancels it when the computation
		// ends.
		ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getText(R.string.progress_please_wait), true, false);
		UpdateDualFuelEfficiency task = new UpdateDualFuelEfficiency(getActivity(), dialog);
		task.start();
	}

	private void updateThemeTextSize(String textSizeTag) {
		MyCarsAbstractTheme.setTextSize(textSizeTag);

		if (getActivity() instanceof MyCarsActivity) {
			((MyCarsActivity) getActivity()).checkThemeChange();
		}
	}

	/**
	 * The constructor runs on the main thread. MessageHandler is built there with the no-argument
	 * Handler constructor, so it binds to that thread's Looper and handles messages pushed from
	 * doInBackground where the dialog may be touched.
	 */
	private class ExportDatabaseTask extends AsyncTask<Void, Void, Void> {

		private final MessageHandler msgHandler;

		public ExportDatabaseTask(Context ctx) {
			mProgressDialog = new ProgressDialog(ctx);
			mProgressDialog.setTitle(R.string.support_export_database_title);
			mProgressDialog.setMessage(ctx.getText(R.string.progress_please_wait));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMax(100);
			mProgressDialog.setCancelable(false);
			// The empty listener still lets the dialog close on OK; the button stays disabled from
			// onPreExecute until onPostExecute.
			mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getText(R.string.OK), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			msgHandler = new MessageHandler(mProgressDialog);
		}

		@Override
		protected Void doInBackground(Void... params) {
			exportDatabase(msgHandler);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					// Export sends no progress messages, so the bar is set straight to its maximum
					// of 100. The accumulated text then replaces the wait message.
					mProgressDialog.setProgress(100);
					mProgressDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setEnabled(true);
					mProgressDialog.setMessage(msgHandler.text.toString());
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
			mProgressDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setEnabled(false);
		}

	}

	/**
	 * Refreshes every stored rate against the given currency, with MessageHandler driving the bar
	 * and counting errors. For example, messages 700 with 12, then five 701 with 1, then two 200
	 * messages set max 12, advance the bar to 5, and give a result built from 12 and 2 followed by
	 * the two error lines.
	 */
	private class RefreshAllFXRatesTask extends AsyncTask<Void, Void, Void> {
		private final MessageHandler msgHandler;
		private final String defaultCurrency;
		private final Context ctx;

		public RefreshAllFXRatesTask(String defaultCurrency, Context ctx) {
			this.ctx = ctx;
			this.defaultCurrency = defaultCurrency;

			mProgressDialog = new ProgressDialog(ctx);
			mProgressDialog.setTitle(R.string.prefs_fx_rate_update_all_detail);
			mProgressDialog.setMessage(ctx.getText(R.string.progress_please_wait));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMax(100);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getText(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			msgHandler = new MessageHandler(mProgressDialog);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ForexRatesDao.refreshAllForexRates(defaultCurrency, ctx, msgHandler);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setEnabled(true);

					String text = ctx.getString(R.string.default_currency_change_result, msgHandler.totalCount, msgHandler.numberOfErrors) + "\n";
					text += msgHandler.text.toString();
					mProgressDialog.setMessage(text);
				}
			}
			// Notifies all data-change listeners after the rates are rewritten, even if the dialog
			// is no longer showing.
			MyCarDbAdapter.notifyDataChangeAll();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
			mProgressDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setEnabled(false);
		}
	}

	/**
	 * Registered in a field initializer so registration happens before the fragment is created, as
	 * the Activity Result API requires. Results are passed to PermissionManager together with TAG.
	 */
	ActivityResultLauncher<Intent> mFolderPermissionResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					PermissionManager.manageResultPermissions(getActivity(), TAG, result);
				}
			});

	//---------------------------------------------
	// Methods
	//---------------------------------------------
	@Override
	public Fragment getCallbackFragment() {
		// Returns this, so nested screens are opened by onPreferenceStartScreen below.
		return this;
	}

	protected androidx.appcompat.app.ActionBar getSupportActionBar() {
		// The cast assumes the host activity is an AppCompatActivity.
		return ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mDropboxManager = new DropboxManagerDefaultImpl(getActivity());
		mFirebaseAuth = FirebaseAuth.getInstance();
		super.onCreate(savedInstanceState);

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Paired with the removal in onDestroy; only the folder key has a reaction, in
		// onSharedPreferenceChanged.
		PreferencesHelper.getInstance().addOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// rootKey is null for the top screen and a subscreen key for instances created by
		// onPreferenceStartScreen. Inflation must come first because every later findPreference
		// call needs the hierarchy.
		setPreferencesFromResource(R.xml.preferences, rootKey);
		initPrefs();
		enableListenerPrefs();
		manageDataSync();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PreferencesHelper.getInstance().removeOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with notifyOnResume in onResume.
		ApplicationCloseProbe.notifyOnPause();
	}

	@Override
	public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
		androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		MyCarsSettingsFragment nextFrag = new MyCarsSettingsFragment();
		Bundle args = new Bundle();
		// This string is the argument key PreferenceFragmentCompat reads as rootKey, so the new
		// instance inflates only the chosen subscreen.
		args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceScreen.getKey());
		nextFrag.setArguments(args);
		ft.replace(R.id.content_frame, nextFrag, preferenceScreen.getKey());
		// Adding to the back stack makes Back return to the parent screen; returning true tells
		// the framework the screen change is handled.
		ft.addToBackStack(null);
		ft.commit();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// True when returning from the Dropbox sign-in flow. The dialog is dismissed and
		// authentication is finished on a background thread. onPostExecute then sets the checkbox
		// to the result and reruns manageDroboxAuthenticationStatus: success leaves it checked
		// with nothing more to do, and failure unchecks it and resets the token.
		if (mDropboxManager.isDropboxAuthenticationInProgress()) {
			final CheckBoxPreference isDropboxAuthentication = (CheckBoxPreference) findPreference("is_dropbox_authenticated_b");

			mDropboxAuthDialog.dismiss();
			new AsyncTask<Void, Void, Void>() {
				boolean isAuthOk = false;

				protected Void doInBackground(Void... params) {
					isAuthOk = mDropboxManager.authenticationTerminated();
					return null;
				}

				@Override
				protected void onProgressUpdate(Void... values) {
				}

				protected void onPostExecute(Void result) {
					isDropboxAuthentication.setChecked(isAuthOk);
					manageDroboxAuthenticationStatus(isDropboxAuthentication);
				}
			}.execute(null, null, null);
		}
		ApplicationCloseProbe.notifyOnResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the backup folder key is handled; other keys have no effect.
		switch (key) {
			case "xx_internalMemoryFolderLastSeg":
				setBackupFolder();
				break;
		}
	}

	/**
	 * Static, so it holds only the dialog. Its text and counters are read by the tasks'
	 * onPostExecute on the same thread. Code 700 sets the total and the bar's max, 701 advances
	 * the bar by obj, 200 appends text and counts an error, 702 counts an error only, and MSG_INFO
	 * appends text only.
	 */
	private static class MessageHandler extends Handler {

		private final ProgressDialog progressDialog;
		private final StringBuilder text = new StringBuilder();
		private int totalCount = 0;
		private int numberOfErrors = 0;

		public MessageHandler(ProgressDialog progressDialog) {
			super();
			this.progressDialog = progressDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
					case 700:
						// For codes 700 and 701, obj must be an Integer; otherwise the cast throws
						// ClassCastException.
						totalCount = (Integer) msg.obj;
						progressDialog.setMax(totalCount);
						break;
					case 701:
						int val = (Integer) msg.obj;
						progressDialog.incrementProgressBy(val);
						break;
					case 200:
						text.append("\n").append(msg.obj);
						++numberOfErrors;
						break;
					case 702:
						// counted as an error, without adding text
						++numberOfErrors;
						break;
					case MessageHandlerUtil.MSG_INFO:
						text.append("\n").append(msg.obj);
						break;
				}
			}
		}

	}

	/**
	 * Starts the resync, then polls isSynchInProgress every 10 ms on the worker thread until it
	 * reports false. It then dismisses the dialog and retitles the sync timestamps.
	 */
	public class ForceResyncTask extends AsyncTask<Void, Void, Void> {

		private final Context ctx;
		private ProgressDialog dialog;

		public ForceResyncTask(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected Void doInBackground(Void... params) {
			RemoteDbHelper.getInstance().forceResync();
			while (RemoteDbHelper.getInstance().isSynchInProgress()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			if (dialog != null) {
				dialog.dismiss();
			}
			initRemoteDBTimestamps(PreferencesHelper.getInstance().getHolder());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the main thread before the work starts, indeterminate and non-cancelable.
			dialog = ProgressDialog.show(ctx, null, ctx.getText(R.string.progress_please_wait), true, false);
		}
	}

	/**
	 * A plain Thread; the caller's dialog is canceled from here when the computation ends.
	 */
	private static class UpdateDualFuelEfficiency extends Thread {

		private final Context context;
		private final Dialog dialog;

		UpdateDualFuelEfficiency(Context context, Dialog dialog) {
			super();
			this.context = context;
			this.dialog = dialog;
		}

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			MyCarDbAdapter mDbHelper = new MyCarDbAdapter(context);
			// Data-change notifications are off during the bulk update, so listeners are not
			// triggered for each refuel. The finally block turns them back on and sends one refuel
			// change, even if the computation throws.
			MyCarDbAdapter.setDataChangeListenerEnabled(false);
			try {
				mDbHelper.openWriteable();
				RefuelDao.computeAllDualFuelCarsComputedFields(mDbHelper);
			} finally {
				mDbHelper.close();
				dialog.cancel();
				MyCarDbAdapter.setDataChangeListenerEnabled(true);
				MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRefuelDataChange(0L, 0L));
			}
			// Logs elapsed time: a start at 1000 ms and an end at 1450 ms log 450 ms.
			Log.i("PrefsHolder", "Time to compute all dualfuel refuels:" + (System.currentTimeMillis() - start) + " ms");
		}
	}

	private static class ComputeAllRefuels extends AsyncTask<Void, Void, Void> {

		private final Context ctx;
		private final Dialog dialog;

		public ComputeAllRefuels(Context ctx) {
			this.ctx = ctx;
			// The dialog is shown by ProgressDialog.show as soon as the task is constructed, so
			// the show in onPreExecute acts on an already visible dialog.
			this.dialog = ProgressDialog.show(ctx, null, ctx.getText(R.string.progress_please_wait), true, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			RefuelDao.computeAllRefuelsComputedFields(ctx, null);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// Dismissed on the main thread once all refuels have been recomputed.
			dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}
	}
}
