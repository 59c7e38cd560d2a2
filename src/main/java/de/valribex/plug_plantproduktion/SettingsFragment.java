/*
 * Hosts one of several settings screens, chosen by an XML resource name passed as an argument, and
 * wires behavior to whichever preferences that screen contains. Sort-order and license screens
 * keep list and checkbox summaries in step with stored values. Action preferences copy and mail
 * the local database, check a server text file for a newer APK and launch its installer, reset
 * preferences or rebuild tables behind a password, and show display density. Other actions load
 * users, companies and license data from a socket server into SQLite and shared preferences.
 * Background tasks share one progress dialog field, each replacing it in onPreExecute and
 * dismissing it when finished.
 */
package de.valribex.plug_plantproduktion;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.valribex.plug_plantproduktion.custom.Utils;
import de.valribex.plug_plantproduktion.utils.DatabaseHelper;
import de.valribex.plug_plantproduktion.utils.FileUtils;
import de.valribex.plug_plantproduktion.utils.SocketClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which handlers get attached depends entirely on which preference keys exist in the inflated XML.
 * Every lookup of an action key is null-checked, so the one class can serve screens that lack some
 * of them.
 */
public class SettingsFragment extends PreferenceFragment {
    public final static String KEY_PREF_PLUGPLANT = "pref_plugplant";
    /**
     * Log tag used by the Log calls in this class.
     */
    public final static String TAG="VENDOR";
    /**
     * Reset to false before a dev action runs and set to true by the rebuild handler when a SQL
     * statement throws; the success toast after each dev action appears only while it stays false.
     * GetLicenseTask declares its own field of the same name, which hides this one inside that
     * task.
     */
    public boolean fail;
    /**
     * Single progress dialog shared by all background tasks. Each task's onPreExecute assigns a
     * new dialog here, and later callbacks use whatever the field holds at that moment, so a task
     * started while another runs takes over the field.
     */
    private ProgressDialog dialog=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument "resource" holds the name of an XML resource, resolved to an id at runtime;
        // callers must supply arguments with this key, as getArguments().getString is dereferenced
        // directly.
        addPreferencesFromResource(getActivity().getResources().getIdentifier(getArguments()
                .getString("resource"),"xml", getActivity().getPackageName()));
        PreferenceScreen actScreen=getPreferenceScreen();
        // Screens are told apart by comparing their title with localized strings, so the XML
        // titles must use exactly these string resources for the matching block to run.
        if (actScreen.getTitle().equals(getActivity().getResources().getString(R.string.einstellungen_produktionsliste))) {
            // The new value is set on the preference before getEntry is read, because getEntry
            // looks up the label of the current value; reading it first would show the previous
            // choice. Returning true also lets the framework persist the value. Example: picking
            // the second option stores its value, then getEntry yields the second label for the
            // summary.
            Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPreference = (ListPreference) preference;
                    String value = newValue.toString();
                    listPreference.setValue(value);
                    preference.setSummary(listPreference.getEntry().toString());
                    return true;
                }
            };
            // Five sort levels share one listener; each summary starts as the label of the stored
            // choice, or the no-sorting text while nothing has been stored yet.
            ListPreference lp = (ListPreference) getPreferenceScreen().findPreference("prodlistorder1");
            if (lp.getValue() == null) {
                lp.setSummary(getActivity().getResources().getString(R.string.keine_sortierung));
            } else {
                lp.setSummary(lp.getEntry().toString());
            }
            lp.setOnPreferenceChangeListener(onPreferenceChangeListener);

            lp = (ListPreference) getPreferenceScreen().findPreference("prodlistorder2");
            if (lp.getValue() == null) {
                lp.setSummary(getActivity().getResources().getString(R.string.keine_sortierung));
            } else {
                lp.setSummary(lp.getEntry().toString());
            }
            lp.setOnPreferenceChangeListener(onPreferenceChangeListener);

            lp = (ListPreference) getPreferenceScreen().findPreference("prodlistorder3");
            if (lp.getValue() == null) {
                lp.setSummary(getActivity().getResources().getString(R.string.keine_sortierung));
            } else {
                lp.setSummary(lp.getEntry().toString());
            }
            lp.setOnPreferenceChangeListener(onPreferenceChangeListener);

            lp = (ListPreference) getPreferenceScreen().findPreference("prodlistorder4");
            if (lp.getValue() == null) {
                lp.setSummary(getActivity().getResources().getString(R.string.keine_sortierung));
            } else {
                lp.setSummary(lp.getEntry().toString());
            }
            lp.setOnPreferenceChangeListener(onPreferenceChangeListener);

            lp = (ListPreference) getPreferenceScreen().findPreference("prodlistorder5");
            if (lp.getValue() == null) {
                lp.setSummary(getActivity().getResources().getString(R.string.keine_sortierung));
            } else {
                lp.setSummary(lp.getEntry().toString());
            }
            lp.setOnPreferenceChangeListener(onPreferenceChangeListener);
        }
        if (actScreen.getTitle().equals(getActivity().getResources().getString(R.string.einstellungen_arbeitsliste))) {
            // Same scheme as the production-list screen, applied to the five work-list sort keys
            // with a separate but identical listener instance.
            Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPreference = (ListPreference) preference;
                    String value = newValue.toString();
                    listPreference.setValue(value);
                    preference.setSummary(listPreference.getEntry().toString());
                    return true;
                }
            };
            ListPreference lp = (ListPreference) getPreferenceScreen().findPreference("worklistorder1");
            if (lp.getValue() == null) {
                lp.setSummary(getActivity().getResources().getString(R.string.keine_sortierung));
            } else {
                lp.setSummary(lp.getEntry().toString());
            }
            lp.setOnPreferenceChangeListener(onPreferenceChangeListener);

            lp = (ListPreference) getPreferenceScreen().findPreference("worklistorder2");
            if (lp.getValue() == null) {
                lp.setSummary(getActivity().getResources().getString(R.string.keine_sortierung));
            } else {
                lp.setSummary(lp.getEntry().toString());
            }
            lp.setOnPreferenceChangeListener(onPreferenceChangeListener);

            lp = (ListPreference) getPreferenceScreen().findPreference("worklistorder3");
            if (lp.getValue() == null) {
                lp.setSummary(getActivity().getResources().getString(R.string.keine_sortierung));
            } else {
                lp.setSummary(lp.getEntry().toString());
            }
            lp.setOnPreferenceChangeListener(onPreferenceChangeListener);

            lp = (ListPreference) getPreferenceScreen().findPreference("worklistorder4");
            if (lp.getValue() == null) {
                lp.setSummary(getActivity().getResources().getString(R.string.keine_sortierung));
            } else {
                lp.setSummary(lp.getEntry().toString());
            }
            lp.setOnPreferenceChangeListener(onPreferenceChangeListener);

            lp = (ListPreference) getPreferenceScreen().findPreference("worklistorder5");
            if (lp.getValue() == null) {
                lp.setSummary(getActivity().getResources().getString(R.string.keine_sortierung));
            } else {
                lp.setSummary(lp.getEntry().toString());
            }
            lp.setOnPreferenceChangeListener(onPreferenceChangeListener);
        }
        if (actScreen.getTitle().equals(getActivity().getResources().getString(R.string.einstellungen_lizensierung))) {
            // The licensee text comes from licensedTo, written by GetLicenseTask, and shows as
            // empty before the first successful fetch.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            getPreferenceScreen().findPreference("lic").setSummary(prefs.getString("licensedTo",""));
            // A checked module checkbox gets the licensed label and any other gets the
            // not-licensed label; the checked state is the boolean GetLicenseTask stores under the
            // matching module name.
            CheckBoxPreference cp = (CheckBoxPreference) getPreferenceScreen().findPreference("ChargenModule");
            if (cp != null && cp.isChecked()) {
                cp.setSummary(getActivity().getResources().getString(R.string.lizensiert));
            } else {
                cp.setSummary(getActivity().getResources().getString(R.string.nicht_lizensiert));
            }
            cp = (CheckBoxPreference) getPreferenceScreen().findPreference("OrderModule");
            if (cp != null && cp.isChecked()) {
                cp.setSummary(getActivity().getResources().getString(R.string.lizensiert));
            } else {
                cp.setSummary(getActivity().getResources().getString(R.string.nicht_lizensiert));
            }
            cp = (CheckBoxPreference) getPreferenceScreen().findPreference("WeeksModule");
            if (cp != null && cp.isChecked()) {
                cp.setSummary(getActivity().getResources().getString(R.string.lizensiert));
            } else {
                cp.setSummary(getActivity().getResources().getString(R.string.nicht_lizensiert));
            }
            cp = (CheckBoxPreference) getPreferenceScreen().findPreference("PhotosModule");
            if (cp != null && cp.isChecked()) {
                cp.setSummary(getActivity().getResources().getString(R.string.lizensiert));
            } else {
                cp.setSummary(getActivity().getResources().getString(R.string.nicht_lizensiert));
            }
            // Starts a license refresh. The summaries above are computed only in onCreate, so they
            // change only when this screen is created again.
            Preference p = getPreferenceScreen().findPreference("updateLicense");
            if (p != null) p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new GetLicenseTask().execute();
                    return true;
                }
            });
        }

        // Loads users and then companies: GetLoginData starts GetFirmenDaten once the user import
        // has run.
        Preference p = getPreferenceScreen().findPreference("getlogindata");
        if (p != null) p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new GetLoginData().execute();
                return true;
            }
        });

        p = getPreferenceScreen().findPreference("copyDatabase");
        if (p != null) p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Copies the live database file PPP.db into the app's private files directory as
                // PPP_COPY.db, so the attachment is a separate file. When the source does not
                // exist nothing is copied; when the copy throws, only the stack trace is printed
                // and the send step still runs with whatever is at the copy path.
                File dbFile = getActivity().getBaseContext().getDatabasePath("PPP.db");
                File copyFile = new File(getActivity().getFilesDir(),"PPP_COPY.db");
                if (dbFile.exists()) {
                    try {
                        FileUtils.copyFile(new FileInputStream(dbFile),new FileOutputStream(copyFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Sending happens only on API 23 and newer with READ_EXTERNAL_STORAGE already
                // granted; otherwise the click ends after the copy, and no permission is requested
                // here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.v(TAG,"Permission is granted");
                        // The copy is exposed through Utils.uriFromFile together with the read-URI
                        // grant flag so the chosen mail app can open the attachment; the chooser
                        // lets the user pick that app.
                        Uri path = Utils.uriFromFile(getActivity().getApplicationContext(), copyFile);
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("vnd.android.cursor.dir/email");
                        String to[] = {"support@vendor.example"};
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                        emailIntent.putExtra(Intent.EXTRA_STREAM,path);
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PPP Datenbank");
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    }
                }

                return true;
            }
        });
        p = getPreferenceScreen().findPreference("testForUpdate");

        if (p != null) p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // On API 26 and newer, if the app may not install packages, the system screen for
                // allowing unknown sources opens with request code 1234. Like the permission
                // requests below it does not block, so the confirmation dialog is shown straight
                // away either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean canInstall = getActivity().getPackageManager().canRequestPackageInstalls();
                    if (!canInstall) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                .setData(Uri.parse(String.format("package:%s",getActivity().getPackageName()))), 1234);
                    }
                }
                // Storage permissions are requested with request code 1; the click handler does
                // not wait for the answer before continuing.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                fail=false;
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Update");
                alert.setMessage("Achtung, die interne Datenbank wird je nach Updateart gelöscht.\n"
                                +"Sie müssen gegebenenfalls die Auftragsdaten und Produktionsdaten erneut einlesen.");
                alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The installed versionName is handed to TestAppVersion, which compares it
                        // with the version line on the server.
                        PackageInfo info = null;
                        try {
                            info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        String versionName = info.versionName;
                        new TestAppVersion().execute(versionName);
                    }
                });
                alert.setNegativeButton(getActivity().getResources().getString(R.string.abbruch), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
                return true;
            }
        });
        p = getPreferenceScreen().findPreference("deleteSettings");
        if (p != null) p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Clearing requires the fixed dev password typed into a masked field; a wrong
                // entry closes the dialog without any message.
                fail=false;
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(getActivity().getResources().getString(R.string.passwort));
                alert.setMessage("Dev-Passwort eingeben");
                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                alert.setView(input);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        if (value.equals("4711")) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            // commit writes synchronously and removes every key in the default
                            // preferences, including licensedTo and the module flags written by
                            // GetLicenseTask.
                            prefs.edit().clear().commit();
                            if (!fail) Toast.makeText(getActivity(), "Einstellungen zurückgesetzt!\nBitte Starten Sie die App neu!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                });
                alert.show();
                return true;
            }
        });
        p = getPreferenceScreen().findPreference("showdensity");
        if (p != null) p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // densityDpi is compared by exact equality with the constants 240, 160 and 120;
                // any other value, for example 320 or 480, falls through to the last message.
                int density = metrics.densityDpi;

                if (density== DisplayMetrics.DENSITY_HIGH){
                    Toast.makeText(getActivity(), "DENSITY_HIGH... Dichte ist " + String.valueOf(density), Toast.LENGTH_LONG).show();
                }
                else if (density==DisplayMetrics.DENSITY_MEDIUM)
                {
                    Toast.makeText(getActivity(), "DENSITY_MEDIUM... Dichte ist " + String.valueOf(density), Toast.LENGTH_LONG).show();
                }
                else if (density==DisplayMetrics.DENSITY_LOW)
                {
                    Toast.makeText(getActivity(), "DENSITY_LOW... Dichte ist " + String.valueOf(density), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getActivity(), "Dichte is weder HIGH, MEDIUM Oder LOW.  Dichte ist " + String.valueOf(density), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        p = getPreferenceScreen().findPreference("recreateDatabase");
        if (p != null) p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Passwort");
                alert.setMessage("Dev-Passwort eingeben");
                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                alert.setView(input);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        fail=false;
                        String value = input.getText().toString();
                        // After the dev password matches, all eleven listed tables are dropped
                        // first and then recreated from the schemas below. Because creation uses
                        // IF NOT EXISTS, it is the preceding drops that make the new tables empty.
                        if (value.equals("4711")) {
                            // The statements run without a transaction: if one throws, the rest
                            // are skipped, fail becomes true and no toast appears, so the schema
                            // is left partly rebuilt.
                            SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getWritableDatabase();
                            try {
                                // tbl_user is not in this list, so user data loaded by
                                // GetLoginData survives a rebuild.
                                db.execSQL("DROP TABLE IF EXISTS tbl_prod");
                                db.execSQL("DROP TABLE IF EXISTS tbl_order");
                                db.execSQL("DROP TABLE IF EXISTS tbl_wochen");
                                db.execSQL("DROP TABLE IF EXISTS tbl_wochen_group");
                                db.execSQL("DROP TABLE IF EXISTS tbl_standorte");
                                db.execSQL("DROP TABLE IF EXISTS tbl_verfuegbarkeit");
                                db.execSQL("DROP TABLE IF EXISTS tbl_prodtext");
                                db.execSQL("DROP TABLE IF EXISTS tbl_arbeitsliste");
                                db.execSQL("DROP TABLE IF EXISTS tbl_taetigkeiten");
                                db.execSQL("DROP TABLE IF EXISTS tbl_maschgrp");
                                db.execSQL("DROP TABLE IF EXISTS tbl_firmen");

                                db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_prod] ([_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[ID] VARCHAR(70)  NULL,[CHARGENNR] VARCHAR(15)  NULL,[GATGRP] VARCHAR(6)  NULL,[FORM] VARCHAR(6)  NULL,[PRDHLFNR] VARCHAR(8)  NULL,[PRKW] INTEGER  NULL,[PRTAG] INTEGER  NULL,[PRDATUM] DATE  NULL,[LFKW] INTEGER  NULL,[LFTAG] INTEGER  NULL,[LFDATUM] DATE  NULL,[ARTNR] VARCHAR(18)  NULL,[ARTKBZ] VARCHAR(90)  NULL,[SORTE] VARCHAR(70)  NULL,[ORDERNR] VARCHAR(15)  NULL,[TEXT] VARCHAR(250)  NULL,[IDENTNR] VARCHAR(100)  NULL,[LIEFNR] VARCHAR(10)  NULL,[STANDORT] VARCHAR(40)  NULL,[TRAYANZAHL] INTEGER  NULL,[VPEH] FLOAT  NULL,[MENGE] FLOAT  NULL,[CHANGED] VARCHAR(1) DEFAULT 'N' NULL, [AUSFALL] FLOAT  NULL, [PVPEH] FLOAT NULL, [ZUSTEXT] VARCHAR(200) NULL, [OK] VARCHAR(1) NULL, [FORM_KBZ] VARCHAR(150) NULL, [ABTEILUNG] VARCHAR(15) NULL, [WARENGRP] VARCHAR(20) NULL, [MAGRP] VARCHAR(20) NULL, [SORTNR] VARCHAR(15) NULL, [FIRMNR] VARCHAR(15) NULL)");
                                db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_order] ([_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[ID] VARCHAR(68)  NULL,[ORDERNR] VARCHAR(15)  NULL,[KNDNR] VARCHAR(10)  NULL,[KNDKBZ] VARCHAR(80)  NULL,[AUFTRNR] VARCHAR(9)  NULL,[KBESTNR] VARCHAR(40)  NULL,[KOMMISION] VARCHAR(180)  NULL,[TOURNR] VARCHAR(8)  NULL,[BEZ] VARCHAR(40)  NULL,[TOURPOS] FLOAT  NULL,[FL_ART] VARCHAR(1)  NULL,[INFO] VARCHAR(250)  NULL,[MENGE] INTEGER  NULL,[TRAYANZAHL] INTEGER  NULL, [GROUP_ID] VARCHAR(40) NULL, [EMAIL] VARCHAR(250)  NULL)");
                                db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_wochen] ([_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[ID] VARCHAR(68)  NULL,[LFKW] INTEGER  NULL,[PRKW] INTEGER  NULL,[FL_ART] VARCHAR(1)  NULL,[TRAYANZAHL] INTEGER  NULL, [GROUP_ID] VARCHAR(40) NULL)");
                                db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_wochen_group] ([_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[ID] VARCHAR(68)  NULL,[LFKW] INTEGER  NULL,[PRKW] INTEGER  NULL,[TRAYANZAHL] INTEGER  NULL, [GROUP_ID] VARCHAR(40) NULL)");
                                db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_standorte] ([HAUSNR] VARCHAR(90)  NULL PRIMARY KEY)");
                                db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_verfuegbarkeit] ([_id] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,[ID] VARCHAR(68)  NULL,[LFKW] INTEGER  NULL,[PRKW] INTEGER  NULL,[MENGE] INTEGER  NULL,[TRAYANZAHL] INTEGER  NULL, [GROUP_ID] VARCHAR(40) NULL)");
                                db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_prodtext] ([_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[TEXT] VARCHAR(250)  NULL)");
                                db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_taetigkeiten] ([_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[ARTNR] VARCHAR(10)  NULL,[ARTKBZ] VARCHAR(100)  NULL,[FORM] VARCHAR(10)  NULL,[KBZ] VARCHAR(100)  NULL, [MAGRP] VARCHAR(10)  NULL)");
                                db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_arbeitsliste] ([_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[TIMEST] VARCHAR(25), [CHANGE] VARCHAR(1) DEFAULT 'N' NULL, [MARK] VARCHAR(1) DEFAULT 'N' NULL, [GATGRP] VARCHAR(10)  NULL,[ARTNR] VARCHAR(20)  NULL,[ARTKBZ] VARCHAR(100)  NULL,[FORM] VARCHAR(10)  NULL,[AUSGFORM] VARCHAR(10)  NULL,[CHARGENNR] VARCHAR(18)  NULL,[AUSMENGE] FLOAT  NULL, [MENGE] FLOAT  NULL, [PRKW] INTEGER  NULL,[LFKW] INTEGER  NULL,[PRDATUM] DATE  NULL,[LFDATUM] DATE  NULL,[TAETIGKEIT_DAT] DATE  NULL,[TAETIGKEIT_KW] INTEGER  NULL,[FIRMNR] VARCHAR(5)  NULL,[PRDHLFNR] VARCHAR(10)  NULL,[TAETIG_CODE] VARCHAR(160)  NULL,[ACTIVITY] VARCHAR(25)  NULL,[FL_ERLEDIGT] VARCHAR(1)  NULL,[ART] VARCHAR(1)  NULL,[TAETIGKEIT_ARTNR] VARCHAR(20)  NULL,[TAETIGKEIT_VAR] VARCHAR(10)  NULL,[TRAYMENGE] FLOAT  NULL,[AUSTRAYMENGE] FLOAT  NULL,[PRDATUM_REAL] DATE  NULL,[STANDORT] VARCHAR(45)  NULL,[TAETIGKEIT_STATUS] VARCHAR(1)  NULL,[TAETIGKEIT_OFFSET_TAGE] INTEGER  NULL,[PLANTIMEST] VARCHAR(25)  NULL,[AUFTRTIMEST] VARCHAR(25)  NULL,[ORDERNR] VARCHAR(25)  NULL,[FL_CALC_LEADTIME] VARCHAR(1)  NULL,[ROOTFORM] VARCHAR(10)  NULL,[PLANDATUM] DATE  NULL,[STATUS] VARCHAR(10)  NULL,[VPEH] FLOAT  NULL,[PVPEH] FLOAT  NULL,[ARBEITSTIMEST] VARCHAR(25)  NULL,[TOTAL_LEADTIME] INTEGER  NULL,[TYP_MOVING] VARCHAR(1)  NULL,[MAGRP] VARCHAR(10)  NULL,[FL_MOVING] VARCHAR(1)  NULL,[MOVING_STANDORT] VARCHAR(50)  NULL,[TAET_REIHE] INTEGER  NULL,[FL_FIXDATE] VARCHAR(1)  NULL,[WORKSHIFT] INTEGER  NULL,[PLAN_ANL_DATE] DATE  NULL,[FL_TAETIGKEIT_OFFSET_TYP] VARCHAR(1)  NULL,[FL_PRODOK] VARCHAR(1)  NULL,[WARENGRP] VARCHAR(10)  NULL,[APT_PDID] VARCHAR(25)  NULL,[GERM_OUT_TIME] VARCHAR(25)  NULL,[HALTBTAGE] INTEGER  NULL,[FL_BLOWOUT] VARCHAR(1)  NULL,[PLC] VARCHAR(15)  NULL,[LOCATION] VARCHAR(40)  NULL,[ANGELEGT] VARCHAR(25)  NULL,[GEAENDERT] VARCHAR(25)  NULL,[BEAAEN] VARCHAR(15)  NULL,[BEAANG] VARCHAR(15)  NULL,[PP_TEXT] VARCHAR(50)  NULL,[PP_ARBEIT_PLAN] INTEGER  NULL,[PP_ARBEIT_IST] INTEGER  NULL,[PP_BEGINN] DATE  NULL,[PP_ENDE] DATE  NULL, [SORTNR] VARCHAR(15) NULL, [FERTKW] DATE NULL)");
                                db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_maschgrp] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [MAGRP] VARCHAR(6) NULL, [BEZ] VARCHAR(40) NULL)");
                                // This tbl_firmen definition matches the one GetFirmenDaten uses,
                                // so either path produces the same table.
                                db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_firmen] ([FIRMNR] VARCHAR(5)  NULL PRIMARY KEY, [BEZ] VARCHAR(50) NULL)");
                            } catch (SQLiteException e) {
                                Log.d(TAG, e.getMessage());
                                fail = true;
                            }
                            if (!fail) Toast.makeText(getActivity(), "Datenbank neu erstellt!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                });
                alert.show();
                return true;
            }
        });
    }

        /**
         * Downloads the APK on a worker thread, reports progress through the shared horizontal
         * dialog, and in onPostExecute optionally drops the database before launching the package
         * installer. TestAppVersion sets drop before calling execute.
         */
        public class UpdateApp extends AsyncTask<Void,Integer,String> {
            private final Context mContext;
            // the database is dropped only once the update is downloaded
            boolean drop;

            public UpdateApp(Context mContext) {
                this.mContext = mContext;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // values[0] is the percentage computed in doInBackground, applied to whichever
                // dialog the shared field holds, normally the one created in onPreExecute.
                dialog.setProgress(values[0]);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Non-cancelable so the user cannot close it during the download; onPostExecute
                // dismisses it on success and failure alike.
                dialog = new ProgressDialog(getActivity());
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMessage("Update wird geladen..");
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                String fileUrl="https://downloads.vendor.example/Plug-PlantProduktion.apk";
                String fileName="Plug-PlantProduktion.apk";
                // The target is the app-specific external Download directory, created if missing;
                // an earlier file with the same name is overwritten.
                String folder = getActivity().getExternalFilesDir("Download").getPath();
                File f = new File(folder);
                if (!f.exists()) f.mkdirs();
                String file=folder+"/"+fileName;

                try {
                    URL url = new URL(fileUrl);
                    // This first connection only supplies the content length; url.openStream below
                    // opens a second connection for the actual bytes.
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // Dateigröße für die Fortschrittsanzeige (0-100%)
                    int lengthOfFile = connection.getContentLength();

                    // Downloading code
                    InputStream input = new BufferedInputStream(url.openStream());

                    // lokale Zieldatei des Downloads
                    OutputStream output = new FileOutputStream(file);

                    // Bytes are copied in chunks of up to 1024.
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // Progress is total*100/length in long arithmetic, then cast to int. For a
                        // 2048-byte file the first full chunk gives 1024*100/2048 = 50 and the
                        // second gives 100. getContentLength returns -1 when the server reports no
                        // size.
                        total += count;
                        // bisher geladener Anteil in Prozent
                        publishProgress((int) ((total * 100) / lengthOfFile));

                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    // When the size was known and the byte count differs, the throw lands in the
                    // catch below; onPostExecute then finds no file and reports the failure.
                    if (lengthOfFile >= 0 && total != lengthOfFile) {
                        throw new IOException("Download unvollständig: " + total + " von " + lengthOfFile + " Bytes");
                    }
                } catch (Exception e) {
                    Log.e(TAG,"Fehler");
                    Log.e(TAG,e.getMessage());
                    // Any exception, including the size mismatch above, removes the partial or
                    // empty file.
                    new File(file).delete();
                }
                // The path is returned on failure too; onPostExecute tells success apart only by
                // whether the file exists.
                return file;
            }

            @Override
            protected void onPostExecute(String filePath) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    try{
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // Dismissed before the file check so the dialog closes on both outcomes.
                dialog.dismiss();
                File file = new File(filePath);
                if(file.exists()) //file path of your downloaded file
                {
                    // Dropping happens before the installer intent is sent, so it takes effect
                    // even if the user then cancels the installation or no installer activity is
                    // found.
                    if (drop) DatabaseHelper.getInstance(getActivity()).dropDatabase();  // Datenbank wird gelöscht!
                    Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(Utils.uriFromFile(getActivity().getApplicationContext(),file),
                            "application/vnd.android.package-archive");
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than an activity; the read grant lets the installer open the
                    // content URI.
                    promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        getActivity().getApplicationContext().startActivity(promptInstall);//installation is calling from applicationContext.
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error in opening the file!");
                    }

                } else {
                    // Reached whenever no file exists at the path, which is the case after any
                    // exception in doInBackground.
                    Toast.makeText(getActivity().getApplicationContext(), "Das Update konnte nicht geladen werden.", Toast.LENGTH_LONG).show();
                }

            }
        }

        /**
         * Reads the first line of a text file on the update server, made of a version optionally
         * followed by a semicolon and DROP, and decides whether to start UpdateApp.
         */
        public class TestAppVersion extends AsyncTask<String,Integer,String> {
            private String oldVersion;

            @Override
            protected String doInBackground(String... arg0) {
                // The caller passes the installed versionName as the only argument; it is kept for
                // onPostExecute.
                oldVersion=arg0[0];
                String tmp=null;
                try {
                    URL versionUrl = new URL("https://downloads.vendor.example/Plug-PlantProduktion.txt");
                    try (BufferedReader in = new BufferedReader(
                            new InputStreamReader(versionUrl.openStream()))) {
                        // Only the first line is read. Any failure, and an empty response that
                        // readLine returns as null, yields null and the error toast.
                        tmp=in.readLine();
                    }
                } catch (Exception e) {
                    Log.e(TAG,"Fehler");
                    Log.e(TAG,e.getMessage());
                    tmp=null;
                }
                return tmp;
            }

            @Override
            protected void onPostExecute(String lastVersion) {
                if (lastVersion==null) {
                    Toast.makeText(getActivity(), "Es ist ein Fehler aufgetreten. (200)\n", Toast.LENGTH_LONG).show();
                } else {
                    String[] tmp = lastVersion.split(Pattern.quote(";"));
                    Float oV = Float.valueOf(oldVersion);
                    Float nV = Float.valueOf(tmp[0]);

                    // tmp[0] Version
                    // tmp[1] Hinweis

                    if (oldVersion.equals(tmp[0])) {
                        Toast.makeText(getActivity(), "Zur Zeit ist keine neuere Version verfügbar", Toast.LENGTH_LONG).show();
                    } else if (nV < oV) {
                        Toast.makeText(getActivity(), "Die Version auf dem Updateserver ist älter als die Installierte.", Toast.LENGTH_LONG).show();
                    } else {
                        UpdateApp update = new UpdateApp(getActivity());
                        // drop is true only when a second field equals DROP exactly; a line
                        // without a semicolon has one field, and the length check keeps tmp[1]
                        // from being read.
                        update.drop = tmp.length>1 && tmp[1].equals("DROP");
                        update.execute();
                    }
                }
            }
        }

        /**
         * Fetches the user list through SocketClient with the GetLoginData command, replaces the
         * local tbl_user with it, and on success starts GetFirmenDaten.
         */
        private class GetLoginData extends AsyncTask<Void, Integer, String > {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(getActivity());
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setTitle("Lade Benutzerdaten");
                dialog.setMessage("Bitte warten..");
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                // SocketClient is used on the worker thread; its reply string goes unchanged to
                // onPostExecute.
                SocketClient client = new SocketClient(getActivity());
                String result = client.SendCommand("GetLoginData");
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Both null and empty replies count as no connection; GetLicenseTask checks only
                // for null.
                if (result==null || result.isEmpty()) {
                    Toast toast=Toast.makeText(getActivity(),"Keine Verbindung zum Server",Toast.LENGTH_LONG);
                    toast.show();
                    dialog.dismiss();
                } else {
                    JSONArray array=null;
                    try {
                        array = new JSONArray(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // the table on the device stays as it is
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.service_fehler), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        return;
                    }
                    // Lösche evtl. vorhandene Datensätze durch Neuanlage der Tabelle
                    SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getWritableDatabase();
                    // The table is dropped and recreated rather than emptied, which also applies
                    // the schema below to an existing table.
                    try {
                        db.execSQL("DROP TABLE IF EXISTS tbl_user");
                        db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_user] ([_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[BENNR] VARCHAR(70)  NULL,[BENNAME] VARCHAR(70)  NULL,[NAME] VARCHAR(70)  NULL,[XPWD] VARCHAR(70)  NULL,[ENABLED] VARCHAR(1)  NULL)");
                    } catch (SQLiteException e) {
                        Log.d(TAG, e.getMessage());
                    }
                    // Each array element is handled on its own: one missing a key is logged and
                    // skipped, and a row SQLite rejects is logged, so the import keeps going. XPWD
                    // is stored exactly as received.
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject person = array.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("BENNR",person.getString("BENNR"));
                            cv.put("BENNAME",person.getString("BENNAME"));
                            cv.put("NAME",person.getString("NAME"));
                            cv.put("XPWD",person.getString("XPWD"));
                            cv.put("ENABLED",person.getString("ENABLED"));
                            try {
                                db.insertOrThrow("tbl_user",null,cv);
                            } catch (SQLiteException e) {
                                Log.d(TAG,e.getMessage());
                            }
                        } catch (JSONException e) {
                            Log.d(TAG,"Error parsing data " + e.toString());
                        }
                    }
                    // The user dialog is dismissed before GetFirmenDaten replaces the shared
                    // dialog field, so no open dialog is left untracked; the company load starts
                    // only on this path.
                    dialog.dismiss();
                    new GetFirmenDaten().execute();
                }


            }
        }

        /**
         * Same flow as GetLoginData for the GetFirmen command, rebuilding tbl_firmen from FIRMNR
         * and BEZ of each element; it is started only from GetLoginData.
         */
        private class GetFirmenDaten extends AsyncTask<Void, Integer, String > {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(getActivity());
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setTitle("Lade Firmendaten");
                dialog.setMessage("Bitte warten..");
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                SocketClient client = new SocketClient(getActivity());
                String result = client.SendCommand("GetFirmen");
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result==null || result.isEmpty()) {
                    Toast toast=Toast.makeText(getActivity(),"Keine Verbindung zum Server",Toast.LENGTH_LONG);
                    toast.show();
                    dialog.dismiss();
                } else {
                    JSONArray array=null;
                    try {
                        array = new JSONArray(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // the table on the device stays as it is
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.service_fehler), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        return;
                    }
                    // Lösche evtl. vorhandene Datensätze durch Neuanlage der Tabelle
                    SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getWritableDatabase();
                    try {
                        db.execSQL("DROP TABLE IF EXISTS tbl_firmen");
                        // FIRMNR is the primary key, so a duplicate number in the reply makes
                        // insertOrThrow fail for the later row, which is logged and skipped.
                        db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_firmen] ([FIRMNR] VARCHAR(5)  NULL PRIMARY KEY, [BEZ] VARCHAR(50) NULL)");
                    } catch (SQLiteException e) {
                        Log.d(TAG, e.getMessage());
                    }
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject firma = array.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("FIRMNR",firma.getString("FIRMNR"));
                            cv.put("BEZ",firma.getString("BEZ"));

                            try {
                                db.insertOrThrow("tbl_firmen",null,cv);
                            } catch (SQLiteException e) {
                                Log.d(TAG,e.getMessage());
                            }
                        } catch (JSONException e) {
                            Log.d(TAG,"Error parsing data " + e.toString());
                        }
                    }
                    dialog.dismiss();
                }


            }
        }

        /**
         * Requests GetSettings and expects a JSON object with a Modules array of objects holding
         * Module names and a License array whose first object holds Company, Address and ZipCity.
         */
        private class GetLicenseTask extends AsyncTask<Void, Integer, String > {
        /**
         * This fail hides the fragment's field of the same name, so parse results here do not
         * touch the dev dialogs.
         */
        private Boolean fail;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("Lade Daten");
            dialog.setMessage("Bitte warten..");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            SocketClient client = new SocketClient(getActivity());
            String result = client.SendCommand("GetSettings");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            fail=false;
            // Only null counts as no connection here; an empty string goes on to parsing.
            if (result==null) {
                Toast toast=Toast.makeText(getActivity(),"Keine Verbindung zum Server",Toast.LENGTH_LONG);
                toast.show();
                dialog.dismiss();
            } else {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    fail=true;
                    e.printStackTrace();
                }
                // Each array is read in its own try, so a missing Modules or License array sets
                // fail and skips every preference write below.
                JSONArray modul=null;
                try {
                    modul = json.getJSONArray("Modules");
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail=true;
                }
                JSONArray licJson=null;
                try {
                    licJson = json.getJSONArray("License");
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail=true;
                }

                // On success the four module flags are removed and committed first, so any module
                // missing from the reply ends up unlicensed.
                if (!fail) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor edit=prefs.edit();
                    edit.remove("ChargenModule");
                    edit.remove("OrderModule");
                    edit.remove("WeeksModule");
                    edit.remove("ActivitiesModule");
                    edit.commit();
                    String lic=null;
                    JSONObject object=null;
                    try {
                        object = licJson.getJSONObject(0);
                        // licensedTo becomes three lines: Company, Address and ZipCity joined by
                        // newlines. If a field is missing, lic stays null.
                        lic=object.getString("Company")+"\n"+
                            object.getString("Address")+"\n"+
                            object.getString("ZipCity");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A license naming the company DEMOVERSION ends the task after the module
                        // flags have already been removed and committed, leaving licensedTo
                        // unchanged.
                        if (object.getString("Company").equals("DEMOVERSION")) {
                            Toast toast = Toast.makeText(getActivity(), "Keine Lizenzdatei auf dem Server gefunden", Toast.LENGTH_LONG);
                            toast.show();
                            dialog.dismiss();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    edit.putString("licensedTo",lic);
                    // Each listed module name becomes a key set to true, and these are the keys
                    // the license screen's checkboxes read. An element without a Module field is
                    // logged and skipped.
                    for (int i = 0; i < modul.length(); i++) {
                        try {
                            object = modul.getJSONObject(i);
                            edit.putBoolean(object.getString("Module"),true);
                        } catch (JSONException e) {
                            Log.d(TAG,"Error parsing data " + e.toString());
                        }
                    }
                    // This commit writes licensedTo and the module flags together.
                    edit.commit();
                }
                // The dismissal and restart notice sit outside the fail check, so they also appear
                // after a parse failure.
                dialog.dismiss();
                Toast.makeText(getActivity(),"Lizenzdaten wurden neu eingelesen!\nBitte Starten Sie die App neu!",Toast.LENGTH_LONG).show();
            }
        }
    }
    }
