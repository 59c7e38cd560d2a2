/*
 * Shows the sync state of the device and moves production, order, worklist and photo data between
 * the local SQLite database and a server. The three buttons start AsyncTasks. GetProdData and
 * GetOrderData fetch JSON through SocketClient, drop and recreate their tables, and insert the
 * rows. PutProdData sends the rows flagged as changed and, after success or an empty send, starts
 * PutWorklistData and PutImages when their modules are enabled. Each task shows a ProgressDialog
 * held in a fragment field, writes a timestamp to the default shared preferences and calls
 * updateData to refresh the counters. The module flags read in onCreateView decide which rows are
 * visible and which extra steps run.
 */
package de.valribex.plug_plantproduktion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.valribex.plug_plantproduktion.custom.Const;
import de.valribex.plug_plantproduktion.custom.Utils;
import de.valribex.plug_plantproduktion.interfaces.OnFragmentInteractionListener;
import de.valribex.plug_plantproduktion.utils.DatabaseHelper;
import de.valribex.plug_plantproduktion.utils.ImageUploadClass;
import de.valribex.plug_plantproduktion.utils.SocketClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnFragmentInteractionListener, which onAttach checks. The
 * fragment itself is the click listener of its three buttons, and its inner task classes use the
 * fragment's fields and getActivity() throughout.
 */
public class DatenFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach. sendAction checks it for null, so an action code
     * produced after the fragment has been detached is dropped.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Shared by GetProdData, GetOrderData and PutProdData. Each of their onPreExecute methods
     * replaces it, and each onPostExecute dismisses whatever dialog the field holds at that
     * moment.
     */
    private ProgressDialog dialog;
	/**
	 * Used only by PutWorklistData, so its spinner can be shown while PutImages shows its own.
	 */
	private ProgressDialog tdialog;
	/**
	 * Used only by PutImages. It stays null until the first photo upload starts.
	 */
	private ProgressDialog fdialog = null;
	/**
	 * Copy of the screenOn preference, taken on every button click. After a successful download,
	 * GetProdData and GetOrderData set keep-screen-on back to this value, because the click
	 * handler forced it on.
	 */
	public boolean ScreenOn = false;
	/**
	 * Loaded from the PhotosModule preference in onCreateView. It decides whether the photo row is
	 * visible and whether PutImages runs after a send.
	 */
	private boolean bFoto = false;
	/**
	 * Loaded from the ActivitiesModule preference in onCreateView. It controls three table rows,
	 * whether GetProdData loads activities, the worklist and machine groups, and whether
	 * PutWorklistData runs after a send.
	 */
	private boolean bTaetigkeiten = false;

	public ConnectivityReceiver ConRec;

	/**
	 * The framework recreates fragments through a public no-argument constructor. For that reason
	 * the theme comes in through the arguments Bundle set by newInstance.
	 */
	public DatenFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		updateVersions();
		updateData();

	}

	// Fragment mit Argumenten erzeugen - verwendbar von Aktivitäten
	public static DatenFragment newInstance(String Theme) {
		DatenFragment fragment = new DatenFragment();

		Bundle args = new Bundle();
		// onCreateView reads this key back with getArguments(), so the fragment is meant to be
		// built here. The value "0" selects the white logo and any other value the black one.
		args.putString("THEME", Theme);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fills the three version labels. The app version comes from the PackageManager. The config
	 * and service versions come from the preferences that GetProdData stores after a successful
	 * GetVersion call, and they show "---" until then. If the package lookup throws, PkgVersion
	 * stays null and the label is set to null.
	 */
	public void updateVersions() {

		String PkgVersion = null;
		try {
			PkgVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String ConfigVersion = prefs.getString("ConfigVersion", "---");
		String ServiceVersion = prefs.getString("ServiceVersion", "---");

		((TextView) getView().findViewById(R.id.vApp)).setText(PkgVersion);
		((TextView) getView().findViewById(R.id.vCfg)).setText(ConfigVersion);
		((TextView) getView().findViewById(R.id.vSvc)).setText(ServiceVersion);
	}

	/**
	 * Refreshes every counter label. The counts come from DatabaseHelper.getCounts, whose array is
	 * read at indexes 0 through 8. The three timestamps come from the preferences written by the
	 * tasks, and the photo count comes from the pending files. Each task calls this after success
	 * so the screen matches the database.
	 */
	public void updateData() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String[] cInfo = DatabaseHelper.getInstance(getActivity()).getCounts();

		((TextView) getView().findViewById(R.id.prod_update)).setText(prefs.getString("lastUpdate", "---"));
		((TextView) getView().findViewById(R.id.prod_data_count)).setText(cInfo[0]);
		((TextView) getView().findViewById(R.id.prod_data_standort)).setText(cInfo[1]);
		((TextView) getView().findViewById(R.id.prod_data_taetigkeiten)).setText(cInfo[6]);
		((TextView) getView().findViewById(R.id.prod_data_arbeitsliste)).setText(cInfo[7]);
		((TextView) getView().findViewById(R.id.order_update)).setText(prefs.getString("lastUpdateOrder", "---"));
		((TextView) getView().findViewById(R.id.order_data_count)).setText(cInfo[2]);
		((TextView) getView().findViewById(R.id.order_data_availability)).setText(cInfo[3]);
		((TextView) getView().findViewById(R.id.order_data_weeks)).setText(cInfo[4]);
        ((TextView) getView().findViewById(R.id.last_send)).setText(prefs.getString("lastSend", "---"));
		((TextView) getView().findViewById(R.id.send_count)).setText(cInfo[5]);
		((TextView) getView().findViewById(R.id.taetigkeiten_count)).setText(cInfo[8]);

		// Nachsehen, ob noch unverarbeitete Fotos gespeichert sind
		File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/PPP");
		// The filter is the same one PutImages uses, so only files still waiting for upload are
		// counted. The ARCHIVE subfolder does not start with PPP_ and is not counted. listFiles
		// returns null when the folder is missing or unreadable, and the branch below shows 0 in
		// that case.
		File[] files = pictureFolder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("PPP_");
			}
		});

		// Used only for the label. An empty folder gives a zero-length array and so shows "0", the
		// same as a missing folder.
		int foto_count = 0;

		TextView fotoText = (TextView) getView().findViewById(R.id.photo_count);
		if (files == null) {
			fotoText.setText("0");
		} else {
			foto_count = files.length;
			fotoText.setText(String.valueOf(foto_count));
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// das GUI des Fragments wird von einer XML-Datei beschrieben
		ScrollView rootview = (ScrollView) inflater.inflate(R.layout.fragment_daten, container, false);

		ImageView logoView = (ImageView) rootview.findViewById(R.id.logoView);
		Button buttonProdData = (Button) rootview.findViewById(R.id.daten_auslesen);
		Button buttonOrderData = (Button) rootview.findViewById(R.id.order_daten_auslesen);
		Button buttonSendData = (Button) rootview.findViewById(R.id.daten_senden);

		buttonProdData.setOnClickListener(this);
		buttonOrderData.setOnClickListener(this);
		buttonSendData.setOnClickListener(this);

		TableRow rowTablet = (TableRow) rootview.findViewById(R.id.fotoRow);
		TableRow rowText = (TableRow) rootview.findViewById(R.id.taetigkeitenRow);
		TableRow rowDataTaetigkeiten = (TableRow) rootview.findViewById(R.id.rowDataTaetigkeiten);
		TableRow rowDataArbeitsliste = (TableRow) rootview.findViewById(R.id.rowDataArbeitsliste);

		// The flags are stored in fields because the tasks check them later without reading the
		// preferences again. A changed module setting therefore takes effect only when this view
		// is created anew.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());

		bFoto = prefs.getBoolean("PhotosModule", false);
		bTaetigkeiten = prefs.getBoolean("ActivitiesModule", false);

		if(bFoto) {
			rowTablet.setVisibility(View.VISIBLE);
		} else {
			rowTablet.setVisibility(View.GONE);
		}
		if(bTaetigkeiten) {
			rowText.setVisibility(View.VISIBLE);
			rowDataArbeitsliste.setVisibility(View.VISIBLE);
            rowDataTaetigkeiten.setVisibility(View.VISIBLE);
		} else {
			rowText.setVisibility(View.GONE);
			rowDataArbeitsliste.setVisibility(View.GONE);
            rowDataTaetigkeiten.setVisibility(View.GONE);
		}

		// getArguments() is filled only by newInstance. The "0" example: newInstance("0") gives
		// logoweiss, and newInstance("1") gives logoschwarz.
		if(getArguments().getString("THEME").equals("0")) {
			logoView.setImageResource(R.drawable.logoweiss);
		} else {
			logoView.setImageResource(R.drawable.logoschwarz);
		}

		return rootview;
	}

	// Aktion wird an die Aktivität gesendet
	public void sendAction(Integer action) {
		if (mListener != null) {
			mListener.onFragmentInteraction(action);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}


	// onClick
	public void onClick(View v) {

		Cursor cursor;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		// This is captured before any task starts, so the onPostExecute methods restore the user's
		// own setting and not the forced value.
		ScreenOn = prefs.getBoolean("screenOn", false);

		switch (v.getId()) {

			case R.id.daten_auslesen:
				// Only the row count is needed, so the cursor is closed right after getCount.
				cursor = DatabaseHelper.getInstance(getActivity()).getProdChangedCursor();

				cursor.moveToFirst();
				int changed = cursor.getCount();
				cursor.close();

				// GetProdData drops and recreates tbl_prod, so rows still flagged as changed would
				// be replaced by server data. With 3 such rows the user must confirm in the dialog
				// first. With 0 rows the download starts directly.
				if(changed > 0) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setTitle(getResources().getString(R.string.achtung));
					alertDialogBuilder.setMessage(getResources().getString(R.string.produktionsdaten_senden));
					alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ja),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									// The screen is kept on here and not in GetProdData, because
									// the task starts only after the dialog answer.
									Utils.setKeepScreenOn(getActivity(), true);
									new GetProdData().execute();
								}
							});
					alertDialogBuilder.setNegativeButton(getResources().getString(R.string.nein),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, final int pos) {
									dialog.dismiss();
								}});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				} else {
					Utils.setKeepScreenOn(getActivity(), true);
					new GetProdData().execute();
				}
				break;

			case R.id.order_daten_auslesen:
				Utils.setKeepScreenOn(getActivity(), true);
				new GetOrderData().execute();
				break;

			case R.id.daten_senden:
				// Sending does not touch keep-screen-on. PutProdData shows a spinner and may then
				// start the worklist and photo uploads.
				new PutProdData().execute();
				break;

		}
	}

	// ***************************
	// AsyncClass to get Prod Data
	// ***************************

	private class GetProdData extends AsyncTask<Void, Integer, String> {

	/**
	 * values[0] is the row index and values[1] the phase: 1 production, 2 locations, 3 activities,
	 * 4 worklist. The message changes only on the first row of a phase, so publishProgress(0, 2)
	 * switches to the location text and publishProgress(5, 2) only moves the bar. Production texts
	 * and machine groups publish nothing, so the bar keeps its last position.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		if (values[0] == 0 && values[1] == 1)
			dialog.setMessage(getResources().getString(R.string.produktionsdaten_aufbereiten));

		if (values[0] == 0 && values[1] == 2)
			dialog.setMessage(getResources().getString(R.string.standortdaten_aufbereiten));

		if (values[0] == 0 && values[1] == 3)
			dialog.setMessage(getResources().getString(R.string.taetigkeitendaten_aufbereiten));

		if (values[0] == 0 && values[1] == 4)
			dialog.setMessage(getResources().getString(R.string.arbeitslistendaten_aufbereiten));

		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(getResources().getString(R.string.produktionsdaten_laden));
		dialog.show();

	}

	/**
	 * Sends the server commands in a fixed order: GetProdData, getLocationData, GetVersion,
	 * getProdTextData and, with the activities module, getActivities, getWorklist and getMaschgrp.
	 * It returns the raw production JSON on success, null when the first command gets no answer,
	 * or a "FEHLER: ..." string when a required answer does not parse.
	 */
	protected String doInBackground(Void... arg0) {

		SocketClient client = new SocketClient(getActivity());
		String jsonString = client.SendCommand("GetProdData");
		// die Antwort auf die Produktionsdaten wird als Ergebnis zurückgegeben
		String prodString = jsonString;
		// Read once and written into the FIRMNR column of every tbl_prod row, instead of a value
		// from the JSON.
		String FirmNr = Utils.FirmNr(getActivity());

		// When the first answer is missing, nothing has been dropped yet, so the local data stays
		// as it was.
		if (jsonString == null) {
			return null;
		} else {
			JSONArray jsonArray = null;

			SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getWritableDatabase();

			// All six tables are dropped before any answer is parsed. Past this point, any later
			// failure leaves the tables empty or only partly filled. A failing statement is only
			// logged, and the work goes on.
			try {
				// Tabelle löschen
				db.execSQL("DROP TABLE IF EXISTS tbl_prod");
				db.execSQL("DROP TABLE IF EXISTS tbl_standorte");
				db.execSQL("DROP TABLE IF EXISTS tbl_prodtext");
				db.execSQL("DROP TABLE IF EXISTS tbl_taetigkeiten");
				db.execSQL("DROP TABLE IF EXISTS tbl_arbeitsliste");
				db.execSQL("DROP TABLE IF EXISTS tbl_maschgrp");

				// Tabelle erzeugen (falls noch nicht vorhanden)
				db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_prod] ("
						+ "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
						+ "[ID] VARCHAR(70)  NULL,"
						+ "[CHARGENNR] VARCHAR(15)  NULL,"
						+ "[GATGRP] VARCHAR(6)  NULL,"
						+ "[FORM] VARCHAR(6)  NULL,"
						+ "[PRDHLFNR] VARCHAR(8)  NULL,"
						+ "[PRKW] INTEGER  NULL,"
						+ "[PRTAG] INTEGER  NULL,"
						+ "[PRDATUM] DATE  NULL,"
						+ "[LFKW] INTEGER  NULL,"
						+ "[LFTAG] INTEGER  NULL,"
						+ "[LFDATUM] DATE  NULL,"
						+ "[ARTNR] VARCHAR(18)  NULL,"
						+ "[ARTKBZ] VARCHAR(90)  NULL,"
						+ "[SORTE] VARCHAR(70)  NULL,"
						+ "[ORDERNR] VARCHAR(15)  NULL,"
						+ "[TEXT] VARCHAR(250)  NULL,"
						+ "[IDENTNR] VARCHAR(100)  NULL,"
						+ "[LIEFNR] VARCHAR(10)  NULL,"
						+ "[STANDORT] VARCHAR(40)  NULL,"
						+ "[TRAYANZAHL] INTEGER  NULL,"
						+ "[VPEH] FLOAT  NULL,"
						+ "[MENGE] FLOAT  NULL,"
						+ "[CHANGED] VARCHAR(1) DEFAULT 'N' NULL, "
						+ "[AUSFALL] FLOAT  NULL, "
						+ "[PVPEH] FLOAT NULL, "
						+ "[ZUSTEXT] VARCHAR(200) NULL, "
						+ "[OK] VARCHAR(1) NULL, "
						+ "[FORM_KBZ] VARCHAR(150) NULL, " +
						"[ABTEILUNG] VARCHAR(15) NULL, " +
						"[WARENGRP] VARCHAR(20) NULL, " +
						"[MAGRP] VARCHAR(20) NULL, " +
						"[SORTNR] VARCHAR(15) NULL, " +
						"[FIRMNR] VARCHAR(15) NULL)");

				// HAUSNR is the primary key. A duplicate location makes insertOrThrow fail, which
				// is logged, and the loop goes on with the next row.
				db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_standorte] ([HAUSNR] VARCHAR(90)  NULL PRIMARY KEY)");
				db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_prodtext] ([_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[TEXT] VARCHAR(250)  NULL)");
				db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_taetigkeiten] ([_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,[ARTNR] VARCHAR(10)  NULL,[ARTKBZ] VARCHAR(100)  NULL,[FORM] VARCHAR(10)  NULL,[KBZ] VARCHAR(100)  NULL, [MAGRP] VARCHAR(10)  NULL)");
				db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_arbeitsliste] ("
						+ "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
						+ "[TIMEST] VARCHAR(25), " +
						"[CHANGE] VARCHAR(1) DEFAULT 'N' NULL, " +
						"[MARK] VARCHAR(1) DEFAULT 'N' NULL, " +
						"[GATGRP] VARCHAR(10)  NULL," +
						"[ARTNR] VARCHAR(20)  NULL," +
						"[ARTKBZ] VARCHAR(100)  NULL," +
						"[FORM] VARCHAR(10)  NULL," +
						"[AUSGFORM] VARCHAR(10)  NULL," +
						"[CHARGENNR] VARCHAR(18)  NULL," +
						"[AUSMENGE] FLOAT  NULL, " +
						"[MENGE] FLOAT  NULL, " +
						"[PRKW] INTEGER  NULL," +
						"[LFKW] INTEGER  NULL," +
						"[PRDATUM] DATE  NULL," +
						"[LFDATUM] DATE  NULL," +
						"[TAETIGKEIT_DAT] DATE  NULL," +
						"[TAETIGKEIT_KW] INTEGER  NULL," +
						"[FIRMNR] VARCHAR(5)  NULL," +
						"[PRDHLFNR] VARCHAR(10)  NULL," +
						"[TAETIG_CODE] VARCHAR(160)  NULL," +
						"[ACTIVITY] VARCHAR(25)  NULL," +
						"[FL_ERLEDIGT] VARCHAR(1)  NULL," +
						"[ART] VARCHAR(1)  NULL," +
						"[TAETIGKEIT_ARTNR] VARCHAR(20)  NULL," +
						"[TAETIGKEIT_VAR] VARCHAR(10)  NULL," +
						"[TRAYMENGE] FLOAT  NULL," +
						"[AUSTRAYMENGE] FLOAT  NULL," +
						"[PRDATUM_REAL] DATE  NULL," +
						"[STANDORT] VARCHAR(45)  NULL," +
						"[TAETIGKEIT_STATUS] VARCHAR(1)  NULL," +
						"[TAETIGKEIT_OFFSET_TAGE] INTEGER  NULL," +
						"[PLANTIMEST] VARCHAR(25)  NULL," +
						"[AUFTRTIMEST] VARCHAR(25)  NULL," +
						"[ORDERNR] VARCHAR(25)  NULL," +
						"[FL_CALC_LEADTIME] VARCHAR(1)  NULL," +
						"[ROOTFORM] VARCHAR(10)  NULL," +
						"[PLANDATUM] DATE  NULL," +
						"[STATUS] VARCHAR(10)  NULL," +
						"[VPEH] FLOAT  NULL," +
						"[PVPEH] FLOAT  NULL," +
						"[ARBEITSTIMEST] VARCHAR(25)  NULL," +
						"[TOTAL_LEADTIME] INTEGER  NULL," +
						"[TYP_MOVING] VARCHAR(1)  NULL," +
						"[MAGRP] VARCHAR(10)  NULL," +
						"[FL_MOVING] VARCHAR(1)  NULL," +
						"[MOVING_STANDORT] VARCHAR(50)  NULL," +
						"[TAET_REIHE] INTEGER  NULL," +
						"[FL_FIXDATE] VARCHAR(1)  NULL," +
						"[WORKSHIFT] INTEGER  NULL," +
						"[PLAN_ANL_DATE] DATE  NULL," +
						"[FL_TAETIGKEIT_OFFSET_TYP] VARCHAR(1)  NULL," +
						"[FL_PRODOK] VARCHAR(1)  NULL," +
						"[WARENGRP] VARCHAR(10)  NULL," +
						"[APT_PDID] VARCHAR(25)  NULL," +
						"[GERM_OUT_TIME] VARCHAR(25)  NULL," +
						"[HALTBTAGE] INTEGER  NULL," +
						"[FL_BLOWOUT] VARCHAR(1)  NULL," +
						"[PLC] VARCHAR(15)  NULL," +
						"[LOCATION] VARCHAR(40)  NULL," +
						"[ANGELEGT] VARCHAR(25)  NULL," +
						"[GEAENDERT] VARCHAR(25)  NULL," +
						"[BEAAEN] VARCHAR(15)  NULL," +
						"[BEAANG] VARCHAR(15)  NULL," +
						"[PP_TEXT] VARCHAR(50)  NULL," +
						"[PP_ARBEIT_PLAN] INTEGER  NULL," +
						"[PP_ARBEIT_IST] INTEGER  NULL," +
						"[PP_BEGINN] DATE  NULL," +
						"[PP_ENDE] DATE  NULL, " +
						"[SORTNR] VARCHAR(15) NULL, " +
						"[FERTKW] DATE NULL)");
				db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_maschgrp] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [MAGRP] VARCHAR(6) NULL, [BEZ] VARCHAR(40) NULL)");

			} catch (SQLiteException e) {
				Log.d("HHCM", e.getMessage());
			}

			// A production answer that does not parse ends the task with an error string, and the
			// freshly created tables stay empty.
			try {
				jsonArray = new JSONArray(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("HHCM", e.getMessage());
				return "FEHLER: VPP_PROD_APP";
			}

			// The bar maximum is reset to this phase's row count. Progress values then run from 0
			// to length minus 1.
			dialog.setMax(jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++) {
				// Every row has its own try. getString, getInt and getDouble throw for a missing
				// key, so a row that lacks any listed key is skipped as a whole, while the other
				// rows are still inserted.
				try {

					JSONObject dataset = jsonArray.getJSONObject(i);

					ContentValues values = new ContentValues();

					values.put("ID", dataset.getString("ID"));
					values.put("CHARGENNR", dataset.getString("CHARGENNR"));
					values.put("GATGRP", dataset.getString("GATGRP"));
					values.put("FORM", dataset.getString("FORM"));
					values.put("PRDHLFNR", dataset.getString("PRDHLFNR"));
					values.put("PRKW", dataset.getInt("PRKW"));
					values.put("PRTAG", dataset.getInt("PRTAG"));
					values.put("PRDATUM", dataset.getString("PRDATUM"));
					values.put("LFKW", dataset.getInt("LFKW"));
					values.put("LFTAG", dataset.getInt("LFTAG"));
					values.put("LFDATUM", dataset.getString("LFDATUM"));
					values.put("ARTNR", dataset.getString("ARTNR"));
					values.put("ARTKBZ", dataset.getString("ARTKBZ"));
					values.put("SORTE", dataset.getString("SORTE"));
					values.put("ORDERNR", dataset.getString("ORDERNR"));
					values.put("TEXT", dataset.getString("TEXT"));
					values.put("IDENTNR", dataset.getString("IDENTNR"));
					values.put("LIEFNR", dataset.getString("LIEFNR"));
					values.put("STANDORT", dataset.getString("STANDORT"));
					values.put("TRAYANZAHL", dataset.getInt("TRAYANZAHL"));
					values.put("VPEH", dataset.getDouble("VPEH"));
					values.put("PVPEH", dataset.getDouble("PVPEH"));
					values.put("MENGE", dataset.getDouble("MENGE"));
					values.put("FORM_KBZ", dataset.getString("FORM_KBZ"));
					values.put("ABTEILUNG", dataset.getString("ABTEILUNG"));
					values.put("WARENGRP", dataset.getString("WARENGRP"));
					values.put("MAGRP", dataset.getString("MAGRP"));
					values.put("SORTNR", dataset.getString("SORTNR"));
					values.put("FIRMNR", FirmNr);

					// A constraint or SQL error on one row is logged with its ID and does not stop
					// the import.
					try {
						db.insertOrThrow("tbl_prod", null, values);
					} catch (SQLiteException e) {
						Log.d("HHCM", e.getMessage() + " " + dataset.getString("ID"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Progress is published for every index, including skipped rows, so the bar still
				// reaches the end.
				publishProgress(i, 1);

			}

			// Locations are optional. A missing or unparsable answer becomes an empty array, so
			// tbl_standorte stays empty and the download goes on.
			jsonString = client.SendCommand("getLocationData");

			try {
				jsonArray = new JSONArray(jsonString);
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
				Log.d("HHCM", e.getMessage());
				jsonArray = new JSONArray();
			}

			dialog.setMax(jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++) {
				try {

					JSONObject dataset = jsonArray.getJSONObject(i);

					ContentValues values = new ContentValues();

					values.put("HAUSNR", dataset.getString("HAUSNR"));

					try {
						db.insertOrThrow("tbl_standorte", null, values);
					} catch (SQLiteException e) {
						Log.d("HHCM", e.getMessage() + " " + dataset.getString("ID"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				publishProgress(i, 2);

			}

			// The answer must be an object holding a "Version" object. Otherwise versionObj stays
			// empty, the getString calls below throw, and the stored versions keep their old
			// values.
			String versionString = client.SendCommand("GetVersion");
			JSONObject versionObj = new JSONObject();

			try {
				JSONObject jsongObj = new JSONObject(versionString);
				versionObj = jsongObj.getJSONObject("Version");
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
				Log.d("HHCM", e.getMessage());
			}

			// Both versions are written in one commit. If either key is missing, the exception
			// comes before commit and neither value is stored.
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = prefs.edit();

				editor.putString("ServiceVersion", versionObj.getString("ServiceVersion"));
				editor.putString("ConfigVersion", versionObj.getString("ConfigVersion"));
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A failure here ends the task with an error string after production rows and
			// locations are already stored. lastUpdate is then not written, because onPostExecute
			// takes the error branch.
			jsonString = client.SendCommand("getProdTextData");

			try {
				jsonArray = new JSONArray(jsonString);
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
				Log.d("HHCM", e.getMessage());
				return "FEHLER: VPP_PRODTEXT_APP";
			}

			dialog.setMax(jsonArray.length());

			// This loop publishes no progress, so the dialog keeps the location phase's message
			// and bar.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {

					JSONObject dataset = jsonArray.getJSONObject(i);

					ContentValues values = new ContentValues();

					values.put("TEXT", dataset.getString("TEXT"));

					try {
						db.insertOrThrow("tbl_prodtext", null, values);
					} catch (SQLiteException e) {
						Log.d("HHCM", e.getMessage());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// The flag was set in onCreateView. Without the module, the three tables are still
			// created empty above.
			if (bTaetigkeiten) {
				jsonString = client.SendCommand("getActivities");

				try {
					jsonArray = new JSONArray(jsonString);
				} catch (JSONException | NullPointerException e) {
					e.printStackTrace();
					Log.d("HHCM", e.getMessage());
					return "FEHLER: VPP_TAETIGKEITEN";
				}

				dialog.setMax(jsonArray.length());

				for (int i = 0; i < jsonArray.length(); i++) {
					try {

						JSONObject dataset = jsonArray.getJSONObject(i);

						ContentValues values = new ContentValues();

						values.put("ARTNR", dataset.getString("ARTNR"));
						values.put("ARTKBZ", dataset.getString("ARTKBZ"));
						values.put("FORM", dataset.getString("FORM"));
						values.put("KBZ", dataset.getString("KBZ"));
						values.put("MAGRP", dataset.getString("MAGRP"));

						try {
							db.insertOrThrow("tbl_taetigkeiten", null, values);
						} catch (SQLiteException e) {
							Log.d("HHCM", e.getMessage() + " " + dataset.getString("ARTNR"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					publishProgress(i, 3);

				}

				// If the worklist answer fails, activities are already stored, but the task still
				// reports an error.
				jsonString = client.SendCommand("getWorklist");

				try {
					jsonArray = new JSONArray(jsonString);
				} catch (JSONException | NullPointerException e) {
					e.printStackTrace();
					Log.d("HHCM", e.getMessage());
					return "FEHLER: VPP_TAET_CHARGE";
				}

				// The cursor is used only to look up column names, so that JSON keys without a
				// matching tbl_arbeitsliste column are ignored. It is closed after the loop.
				Cursor worklistData = DatabaseHelper.getInstance(getActivity()).getWorklistCursor();

				dialog.setMax(jsonArray.length());

				for (int i = 0; i < jsonArray.length(); i++) {
					try {

						JSONObject dataset = jsonArray.getJSONObject(i);

						ContentValues values = new ContentValues();
						String name;
						Iterator<?> keys = dataset.keys();

						// nur Felder übernehmen, die es als Spalte in der Arbeitsliste gibt
						while( keys.hasNext() ) {
							name = (String)keys.next();
							if(worklistData.getColumnIndex(name) > -1) {
								Object obj = dataset.get(name);

								// org.json hands back String, Integer, Long, Double, Boolean or
								// JSONObject.NULL. Only four of these are copied, and other values
								// such as a Long or a JSON null are left out, so the column keeps
								// its default. Example: {"TIMEST":"t1","MENGE":12.5,"XYZ":1}
								// stores TIMEST and MENGE, and drops XYZ when no such column
								// exists.
								if (obj instanceof String) {
									values.put(name, dataset.getString(name));
								} else if (obj instanceof Integer) {
									values.put(name, dataset.getInt(name));
								} else if (obj instanceof Boolean) {
									values.put(name, dataset.getBoolean(name));
								} else if (obj instanceof Double) {
									values.put(name, dataset.getDouble(name));
								}
							}
						}
						try {
							db.insertOrThrow("tbl_arbeitsliste", null, values);
						} catch (SQLiteException e) {
							// The row is logged by its TIMEST key. If that key is absent, the
							// JSONException is caught by the outer catch.
							Log.d("HHCM", e.getMessage() + " " + dataset.getString("TIMEST"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					publishProgress(i, 4);

				}

				worklistData.close();

				// Machine groups are optional. A bad answer becomes an empty array and does not
				// produce an error string.
				jsonString = client.SendCommand("getMaschgrp");

				try {
					jsonArray = new JSONArray(jsonString);
				} catch (JSONException | NullPointerException e) {
					e.printStackTrace();
					Log.d("HHCM", e.getMessage());
					jsonArray = new JSONArray();
				}

				dialog.setMax(jsonArray.length());

				// No progress is published for machine groups.
				for (int i = 0; i < jsonArray.length(); i++) {
					try {

						JSONObject dataset = jsonArray.getJSONObject(i);

						ContentValues values = new ContentValues();

						values.put("MAGRP", dataset.getString("MAGRP"));
						values.put("BEZ", dataset.getString("BEZ"));

						try {
							db.insertOrThrow("tbl_maschgrp", null, values);
						} catch (SQLiteException e) {
							Log.d("HHCM", e.getMessage());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Returns the first production answer, not the last answer received, so onPostExecute can
		// tell success from the null and error cases.
		return prodString;
	}

	/**
	 * Three outcomes: null means there was no server answer, a string containing FEHLER is an
	 * error message built in doInBackground, and anything else is success. Only success stores the
	 * timestamp, notifies the host and refreshes the counters.
	 */
	protected void onPostExecute(String result) {

		if (result == null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.keine_antwort_server), Toast.LENGTH_LONG).show();
			dialog.dismiss();
		} else if (result != null && result.contains("FEHLER")) {
			Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
			dialog.dismiss();
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = prefs.edit();
			// The current time is formatted with the default locale's date-time style and stored
			// as lastUpdate, which updateData shows.
			String currentDateTimeString = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

			editor.putString("lastUpdate", currentDateTimeString);
			editor.commit();

			// Tells the host which views to refresh. These calls go through sendAction, so they
			// are dropped if the fragment is already detached.
			sendAction(Const.UPDATE_STANDORT);
			sendAction(Const.UPDATE_VERSIONS);
			sendAction(Const.UPDATE_FILTER_CONTENT);
			sendAction(800);

			updateData();

			// Restores the user's keep-screen-on choice that onClick captured.
			Utils.setKeepScreenOn(getActivity(), ScreenOn);
			dialog.dismiss();
		}
	}

}
	// ******************************
	// AsyncClass to get Order Data
	// *******************************

	private class GetOrderData extends AsyncTask<Void, Integer, String> {

		int total = 0;

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if (values[0] == 0 && values[1] == 1)
				dialog.setMessage(getResources().getString(R.string.auftragsdaten_aufbereiten));

			if (values[0] == 0 && values[1] == 2)
				dialog.setMessage(getResources().getString(R.string.verfuegbarkeitsdaten_aufbereiten));

			if (values[0] == 0 && values[1] == 3)
				dialog.setMessage(getResources().getString(R.string.wochendaten_aufbereiten));

			if (values[0] == 0 && values[1] == 4)
				dialog.setMessage(getResources().getString(R.string.daten_initialisieren));

			dialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMessage(getResources().getString(R.string.auftragsdaten_laden));
			dialog.show();
		}

		/**
		 * Unlike GetProdData, each table is dropped just before its own data is filled. Only a
		 * missing first answer returns null. Later commands that fail or do not parse leave their
		 * table empty and still count as success. No error strings are produced.
		 */
		protected String doInBackground(Void... arg0) {

			JSONArray jsonArray = null;

			SocketClient client = new SocketClient(getActivity());
			String jsonString = client.SendCommand("getOrderData");
			// die Antwort auf die Auftragsdaten wird als Ergebnis zurückgegeben
			String orderString = jsonString;

			// With no answer to getOrderData, none of the four tables is touched.
			if (jsonString == null) {
				return null;
			} else {
				SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getWritableDatabase();

				try {
					// Tabelle löschen
					db.execSQL("DROP TABLE IF EXISTS tbl_order");

					// Tabelle erzeugen (falls noch nicht vorhanden)
					db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_order] ("
							+ "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "[ID] VARCHAR(68)  NULL,"
							+ "[ORDERNR] VARCHAR(15)  NULL,"
							+ "[KNDNR] VARCHAR(10)  NULL,"
							+ "[KNDKBZ] VARCHAR(80)  NULL,"
							+ "[AUFTRNR] VARCHAR(9)  NULL,"
							+ "[KBESTNR] VARCHAR(40)  NULL,"
							+ "[KOMMISION] VARCHAR(180)  NULL,"
							+ "[TOURNR] VARCHAR(8)  NULL,"
							+ "[BEZ] VARCHAR(40)  NULL,"
							+ "[TOURPOS] FLOAT  NULL,"
							+ "[FL_ART] VARCHAR(1)  NULL,"
							+ "[INFO] VARCHAR(250)  NULL,"
							+ "[MENGE] INTEGER  NULL,"
							+ "[TRAYANZAHL] INTEGER  NULL, "
							+ "[GROUP_ID] VARCHAR(40) NULL, "
							+ "[EMAIL] VARCHAR(250)  NULL)");

				} catch (SQLiteException e) {
					Log.d("HHCM", e.getMessage());
				}

				// The table is already dropped here, so an unparsable answer leaves tbl_order
				// empty while the task still reports success.
				try {
					jsonArray = new JSONArray(jsonString);
				} catch (JSONException | NullPointerException e) {
					e.printStackTrace();
					Log.d("HHCM", e.getMessage());
					jsonArray = new JSONArray();
				}

				dialog.setMax(jsonArray.length());
				total = jsonArray.length();

				for (int i = 0; i < jsonArray.length(); i++) {
					try {

						JSONObject dataset = jsonArray.getJSONObject(i);

						ContentValues values = new ContentValues();

						values.put("ID", dataset.getString("ID"));
						values.put("ORDERNR", dataset.getString("ORDERNR"));
						values.put("KNDNR", dataset.getString("KNDNR"));
						values.put("KNDKBZ", dataset.getString("KNDKBZ"));
						values.put("AUFTRNR", dataset.getString("AUFTRNR"));
						values.put("KBESTNR", dataset.getString("KBESTNR"));
						values.put("KOMMISION", dataset.getString("KOMMISION"));
						values.put("TOURNR", dataset.getString("TOURNR"));
						values.put("BEZ", dataset.getString("BEZ"));
						// TOURPOS is read as a string but goes into a FLOAT column. SQLite's
						// numeric affinity stores numeric text as a number. GROUP_ID and EMAIL are
						// not set and stay null.
						values.put("TOURPOS", dataset.getString("TOURPOS"));
						values.put("FL_ART", dataset.getString("FL_ART"));
						values.put("INFO", dataset.getString("INFO"));
						values.put("MENGE", dataset.getInt("MENGE"));
						values.put("TRAYANZAHL", dataset.getInt("TRAYANZAHL"));

						try {
							db.insertOrThrow("tbl_order", null, values);
						} catch (SQLiteException e) {
							Log.d("HHCM", e.getMessage() + " " + dataset.getString("ID"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					publishProgress(i, 1);

				}

				// The command is sent before the table is dropped. A null answer makes the
				// JSONArray constructor throw NullPointerException, which is caught below and
				// gives an empty array.
				jsonString = client.SendCommand("getAvailabilityData");

				try {
					// Tabelle löschen
					db.execSQL("DROP TABLE IF EXISTS tbl_verfuegbarkeit");

					// Tabelle erzeugen (falls noch nicht vorhanden)
					db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_verfuegbarkeit] ("
							+ "[_id] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,"
							+ "[ID] VARCHAR(68)  NULL,"
							+ "[LFKW] INTEGER  NULL,"
							+ "[PRKW] INTEGER  NULL,"
							+ "[MENGE] INTEGER  NULL,"
							+ "[TRAYANZAHL] INTEGER  NULL, "
							+ "[GROUP_ID] VARCHAR(40) NULL)");

				} catch (SQLiteException e) {
					Log.d("HHCM", e.getMessage());
				}

				try {
					jsonArray = new JSONArray(jsonString);
				} catch (JSONException | NullPointerException e) {
					e.printStackTrace();
					Log.d("HHCM", e.getMessage());
					jsonArray = new JSONArray();
				}

				dialog.setMax(jsonArray.length());

				for (int i = 0; i < jsonArray.length(); i++) {
					try {

						JSONObject dataset = jsonArray.getJSONObject(i);

						ContentValues values = new ContentValues();

						values.put("ID", dataset.getString("ID"));
						values.put("LFKW", dataset.getInt("LFKW"));
						values.put("PRKW", dataset.getInt("PRKW"));
						values.put("MENGE", dataset.getInt("MENGE"));
						values.put("TRAYANZAHL", dataset.getInt("TRAYANZAHL"));
						values.put("GROUP_ID", dataset.getString("GROUP_ID"));

						try {
							db.insertOrThrow("tbl_verfuegbarkeit", null, values);
						} catch (SQLiteException e) {
							Log.d("HHCM", e.getMessage() + " " + dataset.getString("ID"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					publishProgress(i, 2);

				}

				jsonString = client.SendCommand("getWeeksData");

				try {
					// Tabelle löschen
					db.execSQL("DROP TABLE IF EXISTS tbl_wochen");

					// Tabelle erzeugen (falls noch nicht vorhanden)
					db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_wochen] ("
							+ "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "[ID] VARCHAR(68)  NULL,"
							+ "[LFKW] INTEGER  NULL,"
							+ "[PRKW] INTEGER  NULL,"
							+ "[FL_ART] VARCHAR(1)  NULL,"
							+ "[TRAYANZAHL] INTEGER  NULL, "
							+ "[GROUP_ID] VARCHAR(40) NULL)");
				} catch (SQLiteException e) {
					Log.d("HHCM", e.getMessage());
				}

				try {
					jsonArray = new JSONArray(jsonString);
				} catch (JSONException | NullPointerException e) {
					e.printStackTrace();
					Log.d("HHCM", e.getMessage());
					jsonArray = new JSONArray();
				}

				dialog.setMax(jsonArray.length());

				for (int i = 0; i < jsonArray.length(); i++) {
					try {

						JSONObject dataset = jsonArray.getJSONObject(i);

						ContentValues values = new ContentValues();

						values.put("ID", dataset.getString("ID"));
						values.put("LFKW", dataset.getInt("LFKW"));
						values.put("PRKW", dataset.getInt("PRKW"));
						values.put("FL_ART", dataset.getString("FL_ART"));
						values.put("TRAYANZAHL", dataset.getInt("TRAYANZAHL"));
						values.put("GROUP_ID", dataset.getString("GROUP_ID"));

						try {
							db.insertOrThrow("tbl_wochen", null, values);
						} catch (SQLiteException e) {
							Log.d("HHCM", e.getMessage() + " " + dataset.getString("ID"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					publishProgress(i, 3);

				}

				jsonString = client.SendCommand("getWeeksGroupData");

				try {
					// Tabelle löschen
					db.execSQL("DROP TABLE IF EXISTS tbl_wochen_group");

					// Tabelle erzeugen (falls noch nicht vorhanden)
					db.execSQL("CREATE TABLE IF NOT EXISTS [tbl_wochen_group] ("
							+ "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "[ID] VARCHAR(68)  NULL,"
							+ "[LFKW] INTEGER  NULL,"
							+ "[PRKW] INTEGER  NULL,"
							+ "[TRAYANZAHL] INTEGER  NULL, "
							+ "[GROUP_ID] VARCHAR(40) NULL)");
				} catch (SQLiteException e) {
					Log.d("HHCM", e.getMessage());
				}

				try {
					jsonArray = new JSONArray(jsonString);
				} catch (JSONException | NullPointerException e) {
					e.printStackTrace();
					Log.d("HHCM", e.getMessage());
					jsonArray = new JSONArray();
				}

				dialog.setMax(jsonArray.length());

				for (int i = 0; i < jsonArray.length(); i++) {
					try {

						JSONObject dataset = jsonArray.getJSONObject(i);

						ContentValues values = new ContentValues();

						values.put("ID", dataset.getString("ID"));
						values.put("LFKW", dataset.getInt("LFKW"));
						values.put("PRKW", dataset.getInt("PRKW"));
						values.put("TRAYANZAHL", dataset.getInt("TRAYANZAHL"));
						values.put("GROUP_ID", dataset.getString("GROUP_ID"));

						try {
							db.insertOrThrow("tbl_wochen_group", null, values);
						} catch (SQLiteException e) {
							Log.d("HHCM", e.getMessage() + " " + dataset.getString("ID"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					publishProgress(i, 4);

				}

			}

			// Returns the raw order answer. onPostExecute only checks it for null.
			return orderString;
		}

		/**
		 * The dialog is dismissed in every case. The timestamp, the refresh and the keep-screen-on
		 * restore happen only when an order answer arrived.
		 */
		protected void onPostExecute(String result) {

			if (result == null) {
				Toast.makeText(getActivity(), getResources().getString(R.string.keine_antwort_server), Toast.LENGTH_LONG).show();

			} else {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = prefs.edit();
				String currentDateTimeString = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

				editor.putString("lastUpdateOrder", currentDateTimeString);
				editor.commit();

				updateData();

				Utils.setKeepScreenOn(getActivity(), ScreenOn);
			}

			dialog.dismiss();
		}

	}

	// ******************************
	// AsyncClass to put Prod Data
	// *******************************

	private class PutProdData extends AsyncTask<Void, Integer, String> {
		/**
		 * data survives from doInBackground to onPostExecute, so that after a confirmed send each
		 * transmitted row can be reset by its _id.
		 */
		JSONObject dataset;
		JSONArray data = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getResources().getString(R.string.produktionsdaten_schreiben));
			dialog.show();

		}

		/**
		 * Builds one JSON object per row flagged as changed and sends the array with putProdData.
		 * It returns the server's answer, or "204" when there was nothing to send.
		 */
		protected String doInBackground(Void... arg0) {

			data = new JSONArray();
			Cursor cursor;

			try {
				cursor = DatabaseHelper.getInstance(getActivity()).getProdChangedCursor();
				cursor.moveToFirst();

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

				while (cursor.isAfterLast() == false) {
					dataset = new JSONObject();

					// Columns are read by position, which relies on the cursor following the
					// tbl_prod layout created in GetProdData: 0 _id, 1 ID, 2 CHARGENNR, 19
					// STANDORT, 20 TRAYANZAHL, 24 AUSFALL.
					dataset.put("_id", cursor.getInt(0));
					dataset.put("ID", cursor.getString(1));
					dataset.put("CHARGENNR", cursor.getString(2));
					dataset.put("TRAYANZAHL", cursor.getInt(20));

					String standort = cursor.getString(19);

					// The write flags go with every row and tell the service which fields to
					// apply. Tray count and location are always included, whatever the flags say.
					dataset.put("WRITETRAYS", prefs.getBoolean("writeTrays", false));
					dataset.put("WRITELOCATION", prefs.getBoolean("writeLocation", false));
					dataset.put("STANDORT", standort);
					// When no user name is set, the fixed default name is sent.
					dataset.put("USER", prefs.getString("userName", "PlugPlant-Produktion"));

					if (prefs.getBoolean("writeVPEH", false)) {
						// AUSFALL is added only with writeVPEH. Otherwise the key is absent from
						// the row object.
						dataset.put("AUSFALL", cursor.getFloat(24));
					}

					if (prefs.getBoolean("writeText", false)) {
						String zustext = cursor.getString(cursor.getColumnIndex("ZUSTEXT"));
						if (!zustext.isEmpty()) {
							// A leading space is put before the extra text. An empty ZUSTEXT adds
							// no TEXT key.
							dataset.put("TEXT", " " + zustext);
						}
					}

					// FIRMNR is read by name, as GetProdData stamped it into every row.
					dataset.put("FIRMNR", cursor.getString(cursor.getColumnIndex("FIRMNR")));

					data.put(dataset);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}

			String jsonString = null;

			// Without changed rows no connection is made, and "204" is returned so that
			// onPostExecute treats it like a server answer meaning nothing to do.
			if (data.length() > 0) {
				SocketClient client = new SocketClient(getActivity());
				jsonString = client.SendData("putProdData", data);
			} else
				jsonString = "204";

			return jsonString;
		}

		/**
		 * Matches "400" and "204" first. Anything else must be a JSON object with an Error flag or
		 * a Changed count. Only the success path resets the flags, stores lastSend and chains the
		 * follow-up uploads. The 204 path chains them too.
		 */
		protected void onPostExecute(String result) {

			if (result == null) {
				Toast.makeText(getActivity(), getResources().getString(R.string.keine_antwort_server), Toast.LENGTH_LONG).show();
				dialog.dismiss();
			} else if (result.compareTo("400") == 0) {
				Toast.makeText(getActivity(), "Noch nicht implementiert", Toast.LENGTH_LONG).show();
				dialog.dismiss();
			} else if (result.compareTo("204") == 0) {
				Toast.makeText(getActivity(), getResources().getString(R.string.keine_geanderten_datensaetze), Toast.LENGTH_LONG).show();
				dialog.dismiss();

				// Worklist data and photos follow in both this branch and the success branch.
				// PutWorklistData and PutImages each use their own dialog field, so both can run
				// at once without replacing each other's dialog.
				if(bTaetigkeiten) new PutWorklistData().execute();
				if(bFoto) new PutImages().execute();
				
			} else {
				try {
					JSONObject json = new JSONObject(result);

					// On an error answer nothing is reset, so the rows stay flagged and are sent
					// again next time. The return also skips the follow-up uploads.
					if (json.has("Error") && json.getBoolean("Error")) {
						Toast.makeText(getActivity(), getResources().getString(R.string.service_fehler), Toast.LENGTH_LONG).show();
						dialog.dismiss();
						return;
					} else {
						// The count comes from the server's Changed value and picks the plural
						// form. For example, Changed 1 uses the singular text.
						Toast.makeText(getActivity(), getResources().getQuantityString(R.plurals.datensatz_gesendet,
								json.getInt("Changed"), json.getInt("Changed")), Toast.LENGTH_LONG).show();

						// Alle Sätze von changed = Y auf N setzen

						for (int i = 0; i < data.length(); i++) {
							try {
								// Every row in data is reset, whatever Changed says. _id was put
								// as an int, and getString returns it as text, so 42 becomes "42".
								JSONObject dataset = data.getJSONObject(i);
								try {
									DatabaseHelper.getInstance(getActivity()).setChanged(dataset.getString("_id"), "N");
								} catch (SQLiteException e) {
									Log.d("HHCM", e.getMessage() + " " + dataset.getString("ID"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Log.d("HHCM", e.getMessage());
							}

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), getResources().getString(R.string.service_fehler), Toast.LENGTH_LONG).show();
					dialog.dismiss();
					return;
				}

				// lastSend is also written by PutWorklistData, so it shows whichever of the two
				// finished last.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = prefs.edit();
				String currentDateTimeString = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

				editor.putString("lastSend", currentDateTimeString);
				editor.commit();

				updateData();

				dialog.dismiss();

				if(bTaetigkeiten) new PutWorklistData().execute();
				if(bFoto) new PutImages().execute();
			}
		}
	}

	// ******************************
	// AsyncClass to put Images
	// *******************************
	private class PutImages extends AsyncTask<Void, Integer, String> {
		JSONObject dataset;
		JSONArray data = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Its own dialog field lets this spinner run next to tdialog without either task
			// replacing the other's dialog.
			fdialog = new ProgressDialog(getActivity());
			fdialog.setCancelable(false);
			fdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			fdialog.setMessage(getResources().getString(R.string.fotos_senden));
			fdialog.show();

		}

		/**
		 * Uploads the pending PPP_ files one request at a time. jsonString stays "EMPTY" when no
		 * request is made, that is with no files, a missing folder, or only files that do not
		 * decode.
		 */
		protected String doInBackground(Void... arg0) {
			data = new JSONArray();

			String jsonString = "EMPTY";

			try {
				// Nachsehen, ob noch Fotos gespeichert sind
                File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/PPP");
                File archiveFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/PPP/ARCHIVE");
                File[] files = pictureFolder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith("PPP_");
                    }
                });

                if (files != null) {
					for(int i=0; i < files.length; i++) {
						// Each photo is fully decoded into memory before it is compressed again.
						Bitmap foto = BitmapFactory.decodeFile(files[i].getAbsoluteFile().toString());
						// a file that is no picture is not sent and stays in the folder
						if (foto == null) continue;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Every photo is compressed again as JPEG at quality 70, whatever its
						// original format. Base64 with NO_WRAP gives a single line for the DATA
						// field.
						foto.compress(Bitmap.CompressFormat.JPEG, 70, baos);
						byte[] b = baos.toByteArray();

						HashMap<String,String> postDataParams = new HashMap<>();
						postDataParams.put("DATA", Base64.encodeToString(b, Base64.NO_WRAP));
						// NAME carries the full absolute path, not only the file name.
						postDataParams.put("NAME", files[i].getAbsoluteFile().toString());

						ImageUploadClass post = new ImageUploadClass();
						jsonString = post.ImageHttpRequest(getActivity(), postDataParams);
						// A missing answer stops the loop. The files not yet sent stay in the
						// folder for the next run, and the null result leads to the no-answer
						// toast.
						if (jsonString == null) break;

						// An answer that is not JSON throws here, which ends the loop through the
						// catch below. That answer is then returned as the result.
						JSONObject json = new JSONObject(jsonString);

						// gespeicherte Fotos ins Archiv verschieben
						if(json.has("Saved") && json.getInt("Saved") == 1) {
							files[i].renameTo(new File(archiveFolder, files[i].getName()));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				fdialog.dismiss();
			}

			// Only the last server answer is returned. Earlier answers were checked for Saved
			// only.
			return jsonString;
		}

		/**
		 * The outcome shown depends only on the last answer. Example: with three files, if the
		 * third answers {"Error":true,"Message":"m"}, the error toast shows m, even though the
		 * first two were archived.
		 */
		protected void onPostExecute(String result) {

			if (result == null) {
				Toast.makeText(getActivity(), getResources().getString(R.string.keine_antwort_server), Toast.LENGTH_LONG).show();
				fdialog.dismiss();
			} else if (result.compareTo("EMPTY") == 0) {
				fdialog.dismiss();
			} else if (result.compareTo("400") == 0) {
				Toast.makeText(getActivity(), "Noch nicht implementiert", Toast.LENGTH_LONG).show();
				fdialog.dismiss();
			} else if (result.compareTo("204") == 0) {
				Toast.makeText(getActivity(), getResources().getString(R.string.keine_geanderten_datensaetze), Toast.LENGTH_LONG).show();
				fdialog.dismiss();
            } else {
				try {
					JSONObject json = new JSONObject(result);

					if (json.has("Error") && json.getBoolean("Error")) {
						Toast.makeText(getActivity(), getResources().getString(R.string.service_fehler) + " " + json.getString("Message"), Toast.LENGTH_LONG).show();
						fdialog.dismiss();
						return;
					} else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fotos_gesendet), Toast.LENGTH_LONG).show();
					}

                } catch (JSONException e) {
					e.printStackTrace();
					fdialog.dismiss();
				}

				// Refreshes the photo count after files were moved to the archive.
				updateData();
				fdialog.dismiss();
			}
		}
	}

	// ******************************
	// AsyncClass to put Worklist Data
	// *******************************

	private class PutWorklistData extends AsyncTask<Void, Integer, String> {
		JSONObject dataset;
		JSONArray data = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A separate field, so that the spinner of the concurrent PutImages is not replaced.
			tdialog = new ProgressDialog(getActivity());
			tdialog.setCancelable(false);
			tdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			tdialog.setMessage(getResources().getString(R.string.taetigkeiten_schreiben));
			tdialog.show();

		}

		/**
		 * Copies every column of each changed worklist row into JSON according to its SQLite
		 * storage type. Integers use getInt, floats use getFloat, and all other types use
		 * getString. A null column gives a null string, and JSONObject.put with null removes the
		 * key, so null columns are left out.
		 */
		protected String doInBackground(Void... arg0) {
			data = new JSONArray();
			Cursor cursor;

			try {
				cursor = DatabaseHelper.getInstance(getActivity()).getWorklistChangedCursor();
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					dataset = new JSONObject();

					for (int i = 0; i < cursor.getColumnCount(); i++) {
						if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
							dataset.put(cursor.getColumnName(i), cursor.getInt(i));
						} else if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
							dataset.put(cursor.getColumnName(i), cursor.getFloat(i));
						} else if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
							dataset.put(cursor.getColumnName(i), cursor.getString(i));
						} else {
							dataset.put(cursor.getColumnName(i), cursor.getString(i));
						}
					}

					data.put(dataset);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (JSONException e) {
				e.printStackTrace();
				tdialog.dismiss();
			}

			String jsonString = null;

			// The same "204" marker as in PutProdData skips the connection when nothing changed.
			if (data.length() > 0) {
				SocketClient client = new SocketClient(getActivity());
				jsonString = client.SendData("PutWorklistData", data);
			} else
				jsonString = "204";

			return jsonString;
		}

		/**
		 * Handles the answer like PutProdData, with each toast labelled as activity data. Success
		 * resets every sent row through setChangedWorklist and rewrites lastSend.
		 */
		protected void onPostExecute(String result) {

			if (result == null) {
				Toast.makeText(getActivity(), getResources().getString(R.string.keine_antwort_server), Toast.LENGTH_LONG).show();
				tdialog.dismiss();
			} else if (result.compareTo("400") == 0) {
				Toast.makeText(getActivity(), "Noch nicht implementiert", Toast.LENGTH_LONG).show();
				tdialog.dismiss();
			} else if (result.compareTo("204") == 0) {
				Toast.makeText(getActivity(), getResources().getString(R.string.keine_geanderten_datensaetze) + " ("+getResources().getString(R.string.taetigkeit)+")", Toast.LENGTH_LONG).show();
				tdialog.dismiss();
			} else {
				try {
					JSONObject json = new JSONObject(result);

					if (json.has("Error") && json.getBoolean("Error")) {
						Toast.makeText(getActivity(), getResources().getString(R.string.service_fehler), Toast.LENGTH_LONG).show();
						tdialog.dismiss();
						return;
					} else {
						Toast.makeText(getActivity(), getResources().getQuantityString(R.plurals.datensatz_gesendet, json.getInt("Changed"), json.getInt("Changed")) + " ("+getResources().getString(R.string.taetigkeit)+")", Toast.LENGTH_LONG).show();

						// Alle Sätze von changed = Y auf N setzen

						for (int i = 0; i < data.length(); i++) {
							try {
								JSONObject dataset = data.getJSONObject(i);
								try {
									// _id is one of the copied columns. Being an integer, it was
									// put as a number, and getString turns it into text for the
									// update.
									DatabaseHelper.getInstance(getActivity()).setChangedWorklist(dataset.getString("_id"), "N");
								} catch (SQLiteException e) {
									Log.d("HHCM", e.getMessage() + " " + dataset.getString("ID"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Log.d("HHCM", e.getMessage());
							}

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), getResources().getString(R.string.service_fehler), Toast.LENGTH_LONG).show();
					tdialog.dismiss();
					return;
				}

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = prefs.edit();
				String currentDateTimeString = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

				// This overwrites the lastSend value PutProdData stored just before, with the time
				// this upload finished.
				editor.putString("lastSend", currentDateTimeString);
				editor.commit();

				updateData();

				tdialog.dismiss();

			}
		}
	}
}
