/*
 * Keeps the app's local SQLite database PPP.db behind one shared SQLiteOpenHelper that getInstance
 * hands out. onCreate runs twelve CREATE TABLE IF NOT EXISTS statements, and onOpen repeats it, so
 * a missing table comes back on the next open while existing tables keep their rows. Spinner
 * builders return a placeholder followed by one column's values. The cursor builders read that
 * placeholder, or an empty string, as "no filter" and turn any other argument into a WHERE term.
 * updateProd and the worklist edits flag rows, CHANGED 'Y' in tbl_prod and CHANGE 'J' in
 * tbl_arbeitsliste, which the changed-row cursors and getCounts read back; returned cursors stay
 * open for the caller to close.
 */
package de.valribex.plug_plantproduktion.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import de.valribex.plug_plantproduktion.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Holds no database handle of its own: each method asks the SQLiteOpenHelper base for the readable
 * or writable database, which the base class opens on first use and then reuses.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name shared by the constructor and dropDatabase, so both act on the same database file.
     */
    private static final String DB_NAME = "PPP.db";
    /**
     * Set on the first getInstance call and never reassigned afterwards, not even by dropDatabase.
     */
    private static DatabaseHelper mInstance;
    /**
     * Application context from getInstance, used for string resources, the default shared
     * preferences and deleting the database file.
     */
    private Context ctx;

    /**
     * Runs onCreate after the base class's own open work, on every open. Each statement there uses
     * IF NOT EXISTS, so only tables that are missing, for example after a DROP TABLE, are created
     * again; existing tables and their rows are untouched.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        onCreate(db);
    }


    /**
     * Column order matters. ALL_FIELDS repeats it, and hasChanged and updateProd read cursor
     * values by position: 19 STANDORT, 20 TRAYANZAHL, 21 VPEH, 24 AUSFALL and 25 PVPEH. CHANGED
     * starts as 'N', so a new row stays out of getProdChangedCursor until updateProd sets 'Y'.
     */
    public static final String CREATE_TABLE_PROD =
            "CREATE TABLE IF NOT EXISTS [tbl_prod] ("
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
        + "[FORM_KBZ] VARCHAR(150) NULL, "
        + "[ABTEILUNG] VARCHAR(15) NULL, "
        + "[WARENGRP] VARCHAR(20) NULL, "
        + "[MAGRP] VARCHAR(20) NULL, "
        + "[SORTNR] VARCHAR(15) NULL, "
        + "[FIRMNR] VARCHAR(15) NULL)";


    /**
     * Looked up by the text key ID in getOrder and by the numeric _id in getOrderByIntId.
     * ALL_FIELDS_ORDER names every column here in the same order.
     */
    public static final String CREATE_TABLE_ORDER =
            "CREATE TABLE IF NOT EXISTS [tbl_order] ("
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
            + "[EMAIL] VARCHAR(250)  NULL)";


    /**
     * Read by getWeeks, by ID with LFKW descending, and by getWeeksGroup, by GROUP_ID with LFKW
     * ascending. ALL_FIELDS_WOCHEN matches this column order.
     */
    public static final String CREATE_TABLE_WOCHEN =
            "CREATE TABLE IF NOT EXISTS [tbl_wochen] ("
            + "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "[ID] VARCHAR(68)  NULL,"
            + "[LFKW] INTEGER  NULL,"
            + "[PRKW] INTEGER  NULL,"
            + "[FL_ART] VARCHAR(1)  NULL,"
            + "[TRAYANZAHL] INTEGER  NULL, "
            + "[GROUP_ID] VARCHAR(40) NULL)";

    /**
     * Same columns as tbl_wochen without FL_ART. getTrays reads TRAYANZAHL at position 4 of
     * ALL_FIELDS_WOCHEN_GROUP, so that column must stay fifth in the projection.
     */
    public static final String CREATE_TABLE_WOCHEN_GROUP =
            "CREATE TABLE IF NOT EXISTS [tbl_wochen_group] ("
            + "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "[ID] VARCHAR(68)  NULL,"
            + "[LFKW] INTEGER  NULL,"
            + "[PRKW] INTEGER  NULL,"
            + "[TRAYANZAHL] INTEGER  NULL, "
            + "[GROUP_ID] VARCHAR(40) NULL)";

    /**
     * HAUSNR is the only column and the primary key, so a non-NULL value occurs at most once, and
     * getSpStandorte needs no DISTINCT.
     */
    public static final String CREATE_TABLE_STANDORTE =
            "CREATE TABLE IF NOT EXISTS [tbl_standorte] ("
            + "[HAUSNR] VARCHAR(90)  NULL PRIMARY KEY)";

    /**
     * getProdListCursor left-joins this table on ID and shows its TRAYANZAHL as FREIETRAYS. A
     * tbl_prod row with no match gets NULL there, and a row with several matches appears once per
     * match.
     */
    public static final String CREATE_TABLE_VERFUEGBARKEIT =
            "CREATE TABLE IF NOT EXISTS [tbl_verfuegbarkeit] ("
            + "[_id] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "[ID] VARCHAR(68)  NULL,"
            + "[LFKW] INTEGER  NULL,"
            + "[PRKW] INTEGER  NULL,"
            + "[MENGE] INTEGER  NULL,"
            + "[TRAYANZAHL] INTEGER  NULL, "
            + "[GROUP_ID] VARCHAR(40) NULL)";

    /**
     * login compares BENNAME and XPWD as stored text. ENABLED and the other columns take no part
     * in that check.
     */
    public static final String CREATE_TABLE_USER =
            "CREATE TABLE IF NOT EXISTS [tbl_user] ("
            + "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "[BENNR] VARCHAR(70)  NULL,"
            + "[BENNAME] VARCHAR(70)  NULL,"
            + "[NAME] VARCHAR(70)  NULL,"
            + "[XPWD] VARCHAR(70)  NULL,"
            + "[ENABLED] VARCHAR(1)  NULL)";


    /**
     * getSpProdText reads TEXT as column 1 of SELECT *, so TEXT must stay second, after _id.
     */
    public static final String CREATE_TABLE_PRODTEXT =
            "CREATE TABLE IF NOT EXISTS [tbl_prodtext] ("
            + "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "[TEXT] VARCHAR(250)  NULL)";

    /**
     * getTaetigkeit finds a row by ARTKBZ. CopyWorklist copies that row's ARTKBZ, ARTNR and FORM
     * into TAETIG_CODE, TAETIGKEIT_ARTNR and TAETIGKEIT_VAR of the copied worklist row.
     */
    public static final String CREATE_TABLE_TAETIGKEITEN =
            "CREATE TABLE IF NOT EXISTS [tbl_taetigkeiten] ("
            + "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "[ARTNR] VARCHAR(10)  NULL,"
            + "[ARTKBZ] VARCHAR(100)  NULL,"
            + "[FORM] VARCHAR(10)  NULL,"
            + "[KBZ] VARCHAR(100)  NULL, "
            + "[MAGRP] VARCHAR(10)  NULL)";


    /**
     * CHANGE and MARK both start as 'N'. CHANGE 'J' puts a row into getWorklistChangedCursor, and
     * MARK 'J' into getMarkedCursor and WorklistHasMarked. MARK is the one column that
     * ALL_FIELDS_ARBEITSLISTE leaves out.
     */
    public static final String CREATE_TABLE_ARBEITSLISTE =
            "CREATE TABLE IF NOT EXISTS [tbl_arbeitsliste] ("
            + "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "[TIMEST] VARCHAR(25), "
            + "[CHANGE] VARCHAR(1) DEFAULT 'N' NULL, "
            + "[MARK] VARCHAR(1) DEFAULT 'N' NULL, "
            + "[GATGRP] VARCHAR(10)  NULL,"
            + "[ARTNR] VARCHAR(20)  NULL,"
            + "[ARTKBZ] VARCHAR(100)  NULL,"
            + "[FORM] VARCHAR(10)  NULL,"
            + "[AUSGFORM] VARCHAR(10)  NULL,"
            + "[CHARGENNR] VARCHAR(18)  NULL,"
            + "[AUSMENGE] FLOAT  NULL, "
            + "[MENGE] FLOAT  NULL, "
            + "[PRKW] INTEGER  NULL,"
            + "[LFKW] INTEGER  NULL,"
            + "[PRDATUM] DATE  NULL,"
            + "[LFDATUM] DATE  NULL,"
            + "[TAETIGKEIT_DAT] DATE  NULL,"
            + "[TAETIGKEIT_KW] INTEGER  NULL,"
            + "[FIRMNR] VARCHAR(5)  NULL,"
            + "[PRDHLFNR] VARCHAR(10)  NULL,"
            + "[TAETIG_CODE] VARCHAR(160)  NULL,"
            + "[ACTIVITY] VARCHAR(25)  NULL,"
            + "[FL_ERLEDIGT] VARCHAR(1)  NULL,"
            + "[ART] VARCHAR(1)  NULL,"
            + "[TAETIGKEIT_ARTNR] VARCHAR(20)  NULL,"
            + "[TAETIGKEIT_VAR] VARCHAR(10)  NULL,"
            + "[TRAYMENGE] FLOAT  NULL,"
            + "[AUSTRAYMENGE] FLOAT  NULL,"
            + "[PRDATUM_REAL] DATE  NULL,"
            + "[STANDORT] VARCHAR(45)  NULL,"
            + "[TAETIGKEIT_STATUS] VARCHAR(1)  NULL,"
            + "[TAETIGKEIT_OFFSET_TAGE] INTEGER  NULL,"
            + "[PLANTIMEST] VARCHAR(25)  NULL,"
            + "[AUFTRTIMEST] VARCHAR(25)  NULL,"
            + "[ORDERNR] VARCHAR(25)  NULL,"
            + "[FL_CALC_LEADTIME] VARCHAR(1)  NULL,"
            + "[ROOTFORM] VARCHAR(10)  NULL,"
            + "[PLANDATUM] DATE  NULL,"
            + "[STATUS] VARCHAR(10)  NULL,"
            + "[VPEH] FLOAT  NULL,"
            + "[PVPEH] FLOAT  NULL,"
            + "[ARBEITSTIMEST] VARCHAR(25)  NULL,"
            + "[TOTAL_LEADTIME] INTEGER  NULL,"
            + "[TYP_MOVING] VARCHAR(1)  NULL,"
            + "[MAGRP] VARCHAR(10)  NULL,"
            + "[FL_MOVING] VARCHAR(1)  NULL,"
            + "[MOVING_STANDORT] VARCHAR(50)  NULL,"
            + "[TAET_REIHE] INTEGER  NULL,"
            + "[FL_FIXDATE] VARCHAR(1)  NULL,"
            + "[WORKSHIFT] INTEGER  NULL,"
            + "[PLAN_ANL_DATE] DATE  NULL,"
            + "[FL_TAETIGKEIT_OFFSET_TYP] VARCHAR(1)  NULL,"
            + "[FL_PRODOK] VARCHAR(1)  NULL,"
            + "[WARENGRP] VARCHAR(10)  NULL,"
            + "[APT_PDID] VARCHAR(25)  NULL,"
            + "[GERM_OUT_TIME] VARCHAR(25)  NULL,"
            + "[HALTBTAGE] INTEGER  NULL,"
            + "[FL_BLOWOUT] VARCHAR(1)  NULL,"
            + "[PLC] VARCHAR(15)  NULL,"
            + "[LOCATION] VARCHAR(40)  NULL,"
            + "[ANGELEGT] VARCHAR(25)  NULL,"
            + "[GEAENDERT] VARCHAR(25)  NULL,"
            + "[BEAAEN] VARCHAR(15)  NULL,"
            + "[BEAANG] VARCHAR(15)  NULL,"
            + "[PP_TEXT] VARCHAR(50)  NULL,"
            + "[PP_ARBEIT_PLAN] INTEGER  NULL,"
            + "[PP_ARBEIT_IST] INTEGER  NULL,"
            + "[PP_BEGINN] DATE  NULL,"
            + "[PP_ENDE] DATE  NULL, "
            + "[SORTNR] VARCHAR(15) NULL, "
            + "[FERTKW] DATE NULL)";

    /**
     * getSpMaschgrpWorklist reads BEZ as column 2 of SELECT *, and getMaschgrp maps a BEZ back to
     * its MAGRP. Both therefore depend on this column order and on each BEZ occurring once.
     */
    public static final String CREATE_TABLE_MASCHGRP =
        "CREATE TABLE IF NOT EXISTS [tbl_maschgrp] ("
            + "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + "[MAGRP] VARCHAR(6) NULL, "
            + "[BEZ] VARCHAR(40) NULL)";


    /**
     * getSpFirma lists BEZ, and getFirmNr maps a chosen BEZ back to FIRMNR for the company filter
     * of getWorklistCursor.
     */
    public static final String CREATE_TABLE_FIRMEN =
        "CREATE TABLE IF NOT EXISTS [tbl_firmen] ("
            + "[FIRMNR] VARCHAR(5)  NULL PRIMARY KEY, "
            + "[BEZ] VARCHAR(50) NULL)";

    /**
     * Projection for every tbl_prod cursor built with query(). It holds 31 of the table's 34
     * columns; WARENGRP, MAGRP and SORTNR are left out and appear only through the p.* of
     * getProdListCursor. Positions in this array are the indexes that hasChanged and updateProd
     * pass to getString.
     */
    public final static String[] ALL_FIELDS = { "_id", "ID", "CHARGENNR",
            "GATGRP", "FORM", "PRDHLFNR", "PRKW", "PRTAG", "PRDATUM", "LFKW",
            "LFTAG", "LFDATUM", "ARTNR", "ARTKBZ", "SORTE", "ORDERNR", "TEXT",
            "IDENTNR", "LIEFNR", "STANDORT", "TRAYANZAHL", "VPEH", "MENGE",
            "CHANGED", "AUSFALL", "PVPEH", "ZUSTEXT", "OK", "FORM_KBZ",
        "ABTEILUNG", "FIRMNR"};

    /**
     * Every tbl_order column, in table order, used by all three tbl_order lookups.
     */
    public final static String[] ALL_FIELDS_ORDER = { "_id", "ID",
            "ORDERNR", "KNDNR", "KNDKBZ", "AUFTRNR", "KBESTNR",
            "KOMMISION", "TOURNR", "BEZ", "TOURPOS", "FL_ART", "INFO",
            "MENGE", "TRAYANZAHL", "GROUP_ID", "EMAIL"};

    /**
     * Every tbl_verfuegbarkeit column, shared by getAvailabilityCursor and getAvailabilityById.
     */
    public final static String[] ALL_FIELDS_VERFUEGBARKEIT = { "_id", "ID",
            "LFKW", "PRKW", "MENGE", "TRAYANZAHL", "GROUP_ID" };

    public final static String[] ALL_FIELDS_WOCHEN = { "_id", "ID", "LFKW",
            "PRKW", "FL_ART", "TRAYANZAHL", "GROUP_ID" };

    /**
     * Index 4 of this projection is TRAYANZAHL, the position getTrays reads.
     */
    public final static String[] ALL_FIELDS_WOCHEN_GROUP = { "_id", "ID", "LFKW",
            "PRKW", "TRAYANZAHL", "GROUP_ID" };

    public final static String[] TRAY_WOCHEN_GROUP = { "TRAYANZAHL" };


    /**
     * Includes XPWD, so a login cursor carries the stored password text back to its caller.
     */
    public final static String[] ALL_FIELDS_USER = { "_id", "BENNR",
            "BENNAME", "NAME", "XPWD", "ENABLED" };

    public final static String[] ALL_FIELDS_PRODTEXT = { "_id", "TEXT" };

    /**
     * Every tbl_arbeitsliste column except MARK. CopyWorklist builds its INSERT … SELECT column
     * list from this array minus _id, so a column missing here is not copied and takes its default
     * in the copy.
     */
    public final static String[] ALL_FIELDS_ARBEITSLISTE = {
        "_id", "CHANGE", "TIMEST", "GATGRP", "ARTNR", "ARTKBZ",
        "FORM", "AUSGFORM", "CHARGENNR", "AUSMENGE", "MENGE", "PRKW",
        "LFKW", "PRDATUM", "LFDATUM", "TAETIGKEIT_DAT", "TAETIGKEIT_KW",
        "FIRMNR", "PRDHLFNR", "TAETIG_CODE", "ACTIVITY", "FL_ERLEDIGT",
        "ART", "TAETIGKEIT_ARTNR", "TAETIGKEIT_VAR", "TRAYMENGE",
        "AUSTRAYMENGE", "PRDATUM_REAL", "STANDORT", "TAETIGKEIT_STATUS",
        "TAETIGKEIT_OFFSET_TAGE", "PLANTIMEST", "AUFTRTIMEST", "ORDERNR",
        "FL_CALC_LEADTIME", "ROOTFORM", "PLANDATUM", "STATUS", "VPEH",
        "PVPEH", "ARBEITSTIMEST", "TOTAL_LEADTIME", "TYP_MOVING", "MAGRP",
        "FL_MOVING", "MOVING_STANDORT", "TAET_REIHE", "FL_FIXDATE",
        "WORKSHIFT", "PLAN_ANL_DATE", "FL_TAETIGKEIT_OFFSET_TYP",
        "FL_PRODOK", "WARENGRP", "APT_PDID", "GERM_OUT_TIME", "HALTBTAGE",
        "FL_BLOWOUT", "PLC", "LOCATION", "ANGELEGT", "GEAENDERT",
        "BEAAEN", "BEAANG", "PP_TEXT", "PP_ARBEIT_PLAN", "PP_ARBEIT_IST",
        "PP_BEGINN", "PP_ENDE", "SORTNR", "FERTKW"};

    /**
     * Projection for getActivitiesCursor; its length is the column count of tbl_taetigkeiten.
     */
    public final static String[] ALL_FIELDS_TAETIGKEITEN = {
        "_id", "ARTNR", "ARTKBZ", "FORM", "KBZ", "MAGRP"
    };

    public final static String[] ALL_FIELDS_MASCHGRP = {
        "_id", "MAGRP", "BEZ"
    };


    /**
     * Private, so instances come only from getInstance. The database is opened at version 1 with
     * no cursor factory, and since the version never changes, onUpgrade is never reached.
     */
    private DatabaseHelper(Context ctx) {

        super(ctx, DB_NAME, null, 1);
        this.ctx = ctx;
    }


    /**
     * Creates the instance lazily from the application context, so the helper does not keep the
     * caller's own context, such as an activity, alive. Later calls return the same object and
     * ignore their argument.
     */
    public static DatabaseHelper getInstance(Context ctx) {


        if (mInstance == null) {
            mInstance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }


    /**
     * Deletes the PPP.db file through the stored context. mInstance stays the same object
     * afterwards.
     */
    public void dropDatabase() {
        ctx.deleteDatabase(DB_NAME);
    }


    /**
     * No table references another, so the order of these statements does not matter. IF NOT EXISTS
     * on each lets onOpen, create and recreateDB call this again on a database that already holds
     * tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_PROD);
        db.execSQL(CREATE_TABLE_ORDER);
        db.execSQL(CREATE_TABLE_WOCHEN);
        db.execSQL(CREATE_TABLE_WOCHEN_GROUP);
        db.execSQL(CREATE_TABLE_STANDORTE);
        db.execSQL(CREATE_TABLE_VERFUEGBARKEIT);
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_PRODTEXT);
        db.execSQL(CREATE_TABLE_TAETIGKEITEN);
        db.execSQL(CREATE_TABLE_ARBEITSLISTE);
        db.execSQL(CREATE_TABLE_MASCHGRP);
        db.execSQL(CREATE_TABLE_FIRMEN);
    }


    /**
     * Empty. Because IF NOT EXISTS skips tables that exist, a change to a CREATE string reaches a
     * device only for a table that gets dropped and recreated, as recreateDB does for seven of
     * them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Opening the writable database already runs onCreate through onOpen, and the explicit call
     * runs it again. Neither run changes a table that already exists.
     */
    public void create() {

        onCreate(getWritableDatabase());
    }


    /**
     * Writes the given id into the AUTOINCREMENT key _id, not into the text column ID. A key that
     * is already taken makes insert fail and return -1, and this method ignores the result.
     */
    public void insertSampleProdData(String id, String chargennr) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues p = new ContentValues();
        p.put("_id", id);
        p.put("CHARGENNR", chargennr);
        db.insert("tbl_prod", null, p);
    }


    /**
     * The literal first entry "Firma wählen" is exactly the text that getWorklistCursor compares
     * its firma argument with, so the two must change together. Company descriptions follow in
     * table order, since the query has no ORDER BY.
     */
    public List<String> getSpFirma() {


        List<String> list = new ArrayList<String>();

        list.add("Firma wählen");

        String selectQuery = "select BEZ from tbl_firmen";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Returns FIRMNR of the first row whose BEZ equals bez. The description must exist: with no
     * match, moveToFirst finds no row and getString on the empty cursor throws.
     */
    public String getFirmNr(String bez) {

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null bez into the text "null", which is then searched for like
        // any other description.
        Cursor cursor = db.rawQuery("SELECT FIRMNR FROM tbl_firmen WHERE BEZ = ?", new String[]{String.valueOf(bez)});
        cursor.moveToFirst();
        String firmnr = cursor.getString(0);
        cursor.close();
        return firmnr;

    }



    /**
     * Returns the bitte_waehlen placeholder, then every TEXT value in alphabetical order.
     * Duplicates are kept, because the query has no DISTINCT.
     */
    public List<String> getSpProdText() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.bitte_waehlen));

        String selectQuery = "SELECT * FROM tbl_prodtext ORDER BY TEXT";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                // Index 1 is TEXT, the column after _id in SELECT * on tbl_prodtext.
                list.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Lists descriptions (BEZ) sorted alphabetically rather than MAGRP codes. UpdateStatus turns a
     * description back into its code through getMaschgrp.
     */
    public List<String> getSpMaschgrpWorklist() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.bitte_waehlen));

        String selectQuery = "SELECT * FROM tbl_maschgrp ORDER BY BEZ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                // Index 2 is BEZ in SELECT * on tbl_maschgrp, whose columns are _id, MAGRP, BEZ.
                list.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Distinct WORKSHIFT values of rows with ART 'P', lowest first, after the bitte_waehlen
     * placeholder.
     */
    public List<String> getWorkshift() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.bitte_waehlen));


        String selectQuery = "SELECT DISTINCT WORKSHIFT FROM tbl_arbeitsliste WHERE ART = \'P\' " +
            "ORDER BY WORKSHIFT ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // NULL and 0 are left out, so a row without a shift offers no choice. For example,
                // the values NULL, 0, 1 and 2 yield the placeholder, "1" and "2".
                if (cursor.getString(0) == null || cursor.getString(0).equals("0")) {
// Do nothing
                } else {
                    list.add(cursor.getString(0));
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Lists ARTKBZ ordered by ARTNR. getTaetigkeit looks activities up by this same ARTKBZ text,
     * so a chosen entry matches its stored row exactly.
     */
    public List<String> getTaetigkeiten() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.bitte_waehlen));


        String selectQuery = "SELECT * FROM tbl_taetigkeiten ORDER BY ARTNR ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Looked up by column name, so this keeps working if tbl_taetigkeiten columns
                // move.
                list.add(cursor.getString(cursor.getColumnIndex("ARTKBZ")));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * The kein_filter placeholder, then every HAUSNR in table order.
     */
    public List<String> getSpStandorte() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT * FROM tbl_standorte";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Locations come from worklist rows with ART 'P', not from tbl_standorte. With emptyEntry
     * true, the first entry is an empty string, which getWorklistCursor's standort check reads as
     * no filter, because it tests isEmpty.
     */
    public List<String> getSpStandorteWorklist(Boolean emptyEntry) {

        List<String> list = new ArrayList<String>();

        if (emptyEntry) {
            list.add("");
        } else {
            list.add(ctx.getResources().getString(R.string.kein_filter));
        }


        // DISTINCT treats NULLs as equal, so rows without STANDORT add at most one entry.
        String selectQuery = "SELECT DISTINCT STANDORT FROM tbl_arbeitsliste WHERE ART = \'P\'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * GROUP BY yields each ORDERNR once, in ascending order. getProdListCursor treats the
     * kein_filter first entry as no order filter and compares any other entry exactly with
     * p.ORDERNR.
     */
    public List<String> getSpOrder() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT ORDERNR FROM tbl_prod group by ORDERNR order by ORDERNR asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Each ABTEILUNG once, ascending. getProdListCursor skips the abteilung filter for the
     * kein_filter entry and otherwise compares exactly with p.ABTEILUNG.
     */
    public List<String> getSpAbteilungen() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT ABTEILUNG FROM tbl_prod group by ABTEILUNG order by ABTEILUNG asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Each SORTNR of tbl_prod once, ascending, after the kein_filter placeholder. NULL values form
     * a single group of their own.
     */
    public List<String> getSpSortiment() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT SORTNR FROM tbl_prod group by SORTNR order by SORTNR asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * The same list drawn from worklist rows with ART 'P', the only rows getWorklistCursor
     * returns, so every entry can match something there.
     */
    public List<String> getSpSortimentArbeitsliste() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT SORTNR FROM tbl_arbeitsliste WHERE ART = \'P\' group by SORTNR order by SORTNR asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Each WARENGRP of tbl_prod once, ascending. The cursor builders match warengruppe with LIKE,
     * so an entry without % or _ matches only that value, ignoring case for ASCII letters.
     */
    public List<String> getSpWarengruppen() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT WARENGRP FROM tbl_prod group by WARENGRP order by WARENGRP asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * WARENGRP values restricted to worklist rows with ART 'P', ascending, after the kein_filter
     * placeholder.
     */
    public List<String> getSpWarengruppenArbeitsliste() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT WARENGRP FROM tbl_arbeitsliste WHERE ART = \'P\' group by WARENGRP order by WARENGRP asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * MAGRP codes of tbl_prod, ascending. getProdListCursor compares a chosen code exactly with
     * p.MAGRP and reads the kein_filter entry as no filter.
     */
    public List<String> getSpMaschinengruppen() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT MAGRP FROM tbl_prod group by MAGRP order by MAGRP asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Codes, unlike the descriptions from getSpMaschgrpWorklist. getWorklistCursor and
     * getTableCursor compare maschinengruppe exactly with MAGRP and skip the filter for
     * kein_filter.
     */
    public List<String> getSpMaschinengruppenArbeitsliste() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT MAGRP FROM tbl_arbeitsliste WHERE ART = \'P\' group by MAGRP order by MAGRP asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Distinct STATUS values of ART 'P' rows, ascending. getTableCursor and getWorklistCursor
     * compare their status arguments exactly with STATUS and treat the kein_filter entry as no
     * filter.
     */
    public List<String> getSpStatus() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT DISTINCT STATUS FROM tbl_arbeitsliste WHERE ART = \'P\' order by STATUS asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Distinct TAETIG_CODE values of ART 'P' rows. CopyWorklist fills TAETIG_CODE from an ARTKBZ
     * of tbl_taetigkeiten, so copied rows add their activity names to this list.
     */
    public List<String> getSpTaetigkeiten() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT DISTINCT TAETIG_CODE FROM tbl_arbeitsliste WHERE ART = \'P\' order by TAETIG_CODE asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Each GATGRP of tbl_prod once, ascending, after the kein_filter placeholder.
     */
    public List<String> getSpGatgrp() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT GATGRP FROM tbl_prod group by GATGRP order by GATGRP asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * GATGRP values of ART 'P' worklist rows, ascending; the worklist filters match gatgrp with
     * LIKE.
     */
    public List<String> getSpGatgrpWorklist() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT GATGRP FROM tbl_arbeitsliste WHERE ART = \'P\' group by GATGRP order by GATGRP asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Each FORM of tbl_prod once, ascending, after the kein_filter placeholder.
     */
    public List<String> getSpVariante() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT FORM FROM tbl_prod group by FORM order by FORM asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * FORM values of ART 'P' worklist rows, ascending; matched with LIKE by the worklist cursor
     * builders.
     */
    public List<String> getSpVarianteWorklist() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT FORM FROM tbl_arbeitsliste WHERE ART = \'P\' group by FORM order by FORM asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Each PRDHLFNR of tbl_prod once, ascending, after the kein_filter placeholder.
     */
    public List<String> getSpPrdhlfm() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT PRDHLFNR FROM tbl_prod group by PRDHLFNR order by PRDHLFNR asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * PRDHLFNR values of ART 'P' worklist rows, ascending.
     */
    public List<String> getSpPrdhlfmWorklist() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT PRDHLFNR FROM tbl_arbeitsliste WHERE ART = \'P\' group by PRDHLFNR order by PRDHLFNR asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Each activity date of ART 'P' rows once. getTableCursor and getWorklistCursor compare a
     * chosen entry exactly with TAETIGKEIT_DAT and read the kein_filter entry as no date filter.
     * The 1-based substr calls take characters 7 to 10, 4 to 5 and 1 to 2 of each value, so only
     * text laid out as getDate writes it sorts by calendar order.
     */
    public List<String> getTaetdatumWorklist() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        // Datum dd.MM.yyyy nach yyyyMMdd absteigend sortieren
        String selectQuery = "SELECT TAETIGKEIT_DAT FROM tbl_arbeitsliste WHERE ART = 'P' group by TAETIGKEIT_DAT order by substr(TAETIGKEIT_DAT, 7, 4) || substr(TAETIGKEIT_DAT, 4, 2) || substr(TAETIGKEIT_DAT, 1, 2) desc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Returns fourteen entries: the kein_filter placeholder, last week's key, the label "Diese
     * Woche", next week's key and the ten weeks after it. A key is the week's year followed by a
     * two-digit week number. getTableCursor passes keys through unchanged and turns the label into
     * the current week's key.
     */
    public List<String> getTaetWochen() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        Integer taetwoche = 0;
        Integer taetjahr = 0;

        String taetWoche = "";

// Calendar einrichten und Offset abziehen
        Calendar vorwochen = Calendar.getInstance(Locale.GERMANY);
        // Starts one week back. The same calendar object then moves forward, so each later step
        // counts from wherever the previous one left it.
        vorwochen.add(Calendar.WEEK_OF_YEAR, -1);

// KW Letzte Woche ermitteln
        taetwoche = vorwochen.get(Calendar.WEEK_OF_YEAR);
        // WEEK_OF_YEAR follows the German locale, where weeks start on Monday and week 1 is the
        // first week with at least four days in the new year; the year is the one that week
        // belongs to.
        taetjahr = weekYear(vorwochen);
        // %02d pads week numbers below 10, so week 3 becomes "03" and every key is six characters
        // long.
        taetWoche = taetjahr.toString() + String.format("%02d", taetwoche);

        list.add(taetWoche);


        // A label rather than a key. getTableCursor and getTableChildCursor replace it with the
        // current week's key when they filter.
        taetWoche = "Diese Woche";
        list.add(taetWoche);


// KW Nächste Woche ermitteln
        vorwochen.add(Calendar.WEEK_OF_YEAR, 2);
        // Two weeks on from last week is next week; the current week is represented only by the
        // label entry.
        taetwoche = vorwochen.get(Calendar.WEEK_OF_YEAR);
        taetjahr = weekYear(vorwochen);
        taetWoche = taetjahr.toString() + String.format("%02d", taetwoche);

        list.add(taetWoche);

// KW die nächsten 10 Wochen ermitteln
        for (Integer i = 0; i < 10; i++) {

            // Each pass moves one more week, so the loop yields weeks two through eleven after the
            // current one.
            vorwochen.add(Calendar.WEEK_OF_YEAR, 1);
            taetwoche = vorwochen.get(Calendar.WEEK_OF_YEAR);
            taetjahr = weekYear(vorwochen);
            taetWoche = taetjahr.toString() + String.format("%02d", taetwoche);
            list.add(taetWoche);
        }


        return list;
    }

    /**
     * The year that the calendar's week belongs to, which is the year of its Thursday in the German
     * week count: 1 January 2027, a Friday, lies in week 53 of 2026.
     */
    private static Integer weekYear(Calendar kalender) {
        // Cloned so the caller's calendar, which getTaetWochen keeps advancing, is not moved.
        Calendar donnerstag = (Calendar) kalender.clone();
        // With the Monday-first weeks of the German locale, setting the weekday stays inside the
        // same week, going forward or back; a Sunday goes back three days to its week's Thursday.
        donnerstag.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        return donnerstag.get(Calendar.YEAR);
    }


    /**
     * LFKW values of tbl_prod, highest first. getProdListCursor parses a chosen entry with
     * Integer.valueOf, for the lower bound as well as the upper.
     */
    public List<String> getLfkw() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT LFKW FROM tbl_prod group by LFKW order by LFKW desc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * LFKW values of ART 'P' worklist rows, highest first. getWorklistCursor uses an entry as an
     * exact week, a lower bound or, through lfkwfilterbis, an upper bound.
     */
    public List<String> getLfkwWorklist() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT LFKW FROM tbl_arbeitsliste WHERE ART = \'P\' group by LFKW order by LFKW desc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * PRKW values of tbl_prod, highest first. Entries come from an INTEGER column, so they parse
     * with Integer.valueOf in the range filters.
     */
    public List<String> getPrkw() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT PRKW FROM tbl_prod group by PRKW order by PRKW desc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * PRKW values of ART 'P' worklist rows, highest first, feeding the exact-week and range logic
     * of getWorklistCursor.
     */
    public List<String> getPrkwWorklist() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT PRKW FROM tbl_arbeitsliste WHERE ART = \'P\' group by PRKW order by PRKW desc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * ARTNR values of tbl_prod, ascending. getProdListCursor compares artnrfilter exactly with
     * p.ARTNR and skips it for kein_filter.
     */
    public List<String> getArtnr() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT ARTNR FROM tbl_prod group by ARTNR order by ARTNR asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * ARTKBZ values of tbl_prod, ascending, for the exact ARTKBZ match of getProdListCursor.
     */
    public List<String> getArtKBZ() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT ARTKBZ FROM tbl_prod group by ARTKBZ order by ARTKBZ asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Lists ARTKBZ from ART 'P' rows, which is the column getWorklistCursor compares its
     * artbezeichnung argument with.
     */
    public List<String> getArtnrWorklist() {

        List<String> list = new ArrayList<String>();

        list.add(ctx.getResources().getString(R.string.kein_filter));

        String selectQuery = "SELECT ARTKBZ FROM tbl_arbeitsliste WHERE ART = \'P\' group by ARTKBZ order by ARTKBZ asc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }


    /**
     * Summarises tbl_arbeitsliste in one row per TAETIG_CODE and STATUS, with MENGE, PLAN and IST
     * as sums of menge, PP_ARBEIT_PLAN and PP_ARBEIT_IST. Spinner arguments equal to the
     * kein_filter text add no condition, and neither do empty text arguments. Every other argument
     * adds one condition, and all conditions are joined with AND.
     */
    public Cursor getTableCursor(String stat, String taetigkeit, String art, String artbezeichnung, String taetigkeitsdatum, String prkw, String lfkw, String standort, String gatgrp, String form, String prdhlfnr, String warengruppe, String maschinengruppe, String sortiment, String artnrfilter, String chargenNr, String taetwoche) {

        // Records whether WHERE has been written yet, so the first active filter opens the clause
        // and each later one appends AND.
        Boolean isfirstval = false;

        String selectQuery = "";
        String where_clause = "";
        // Each block appends its ? and its value together, which keeps placeholders and bound
        // values in the same order whatever order the blocks run in.
        List<String> selectionArgs = new ArrayList<String>();

        // For example, stat "Planned" and lfkw "12", with everything else unset, give " WHERE
        // STATUS = ?  AND LFKW = 12" with the single argument "Planned".
        if (!stat.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE STATUS = ? ";
            } else {
                where_clause = where_clause + " AND STATUS = ? ";
            }
            selectionArgs.add(stat);
        }

        if (!taetigkeit.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE TAETIG_CODE = ? ";
            } else {
                where_clause = where_clause + " AND TAETIG_CODE = ? ";
            }
            selectionArgs.add(taetigkeit);
        }

        // Binds no value. "Aufträge" selects ART A, X and Z, and any other text apart from
        // kein_filter selects ART 'P'.
        if (!art.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                if (art.equals("Aufträge")) {
                    where_clause = " WHERE ART IN ('A', 'X', 'Z') ";
                } else {
                    where_clause = " WHERE ART = 'P' ";
                }
            } else {
                if (art.equals("Aufträge")) {
                    where_clause = where_clause + " AND ART IN ('A', 'X', 'Z') ";
                } else {
                    where_clause = where_clause + " AND ART = 'P' ";
                }

            }
        }

        if (!artbezeichnung.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE ARTKBZ = ? ";
            } else {
                where_clause = where_clause + " AND ARTKBZ = ? ";
            }
            selectionArgs.add(artbezeichnung);
        }

        if (!taetigkeitsdatum.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE TAETIGKEIT_DAT = ?";
            } else {
                where_clause = where_clause + " AND TAETIGKEIT_DAT = ?";
            }
            selectionArgs.add(taetigkeitsdatum);
        }

        // The week is parsed and written into the SQL as an integer, so "12" gives PRKW = 12. Text
        // that is not a whole number makes Integer.valueOf throw NumberFormatException.
        if (!prkw.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE PRKW = " + Integer.valueOf(prkw);
            } else {
                where_clause = where_clause + " AND PRKW = " + Integer.valueOf(prkw);
            }
        }

        if (!lfkw.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE LFKW = " + Integer.valueOf(lfkw);
            } else {
                where_clause = where_clause + " AND LFKW = " + Integer.valueOf(lfkw);
            }
        }

        // Free-text filters test for an empty string instead of kein_filter and use LIKE, so the
        // caller may pass % or _ wildcards. Without them the whole value must match, and SQLite's
        // LIKE ignores case only for ASCII letters.
        if (!standort.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE STANDORT like ? ";
            } else {
                where_clause = where_clause + " AND STANDORT like ? ";
            }
            selectionArgs.add(standort);
        }

        if (!gatgrp.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE GATGRP like ? ";
            } else {
                where_clause = where_clause + " AND GATGRP like ? ";
            }
            selectionArgs.add(gatgrp);
        }

        if (!form.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE FORM like ? ";
            } else {
                where_clause = where_clause + " AND FORM like ? ";
            }
            selectionArgs.add(form);
        }

        if (!prdhlfnr.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE PRDHLFNR like ? ";
            } else {
                where_clause = where_clause + " AND PRDHLFNR like ? ";
            }
            selectionArgs.add(prdhlfnr);
        }

        if (!warengruppe.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE WARENGRP like ? ";
            } else {
                where_clause = where_clause + " AND WARENGRP like ? ";
            }
            selectionArgs.add(warengruppe);
        }

        // Unlike the LIKE filters, the machine group must equal MAGRP exactly.
        if (!maschinengruppe.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE MAGRP = ? ";
            } else {
                where_clause = where_clause + " AND MAGRP = ? ";
            }
            selectionArgs.add(maschinengruppe);
        }

        if (!sortiment.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE SORTNR like ? ";
            } else {
                where_clause = where_clause + " AND SORTNR like ? ";
            }
            selectionArgs.add(sortiment);
        }

        if (!artnrfilter.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE ARTNR like ? ";
            } else {
                where_clause = where_clause + " AND ARTNR like ? ";
            }
            selectionArgs.add(artnrfilter);
        }

        if (!chargenNr.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE CHARGENNR like ? ";
            } else {
                where_clause = where_clause + " AND CHARGENNR like ? ";
            }
            selectionArgs.add(chargenNr);
        }

        // Any value other than kein_filter and "Diese Woche" is bound unchanged, so it must
        // already be a year-and-week key such as the ones getTaetWochen builds.
        if (!taetwoche.equals(ctx.getResources().getString(R.string.kein_filter))) {

            String taetWoche = taetwoche;

            if (taetwoche.equals("Diese Woche")) {
// Calendar einrichten
                Calendar vorwochen = Calendar.getInstance(Locale.GERMANY);

// KW ermitteln
                Integer kw = vorwochen.get(Calendar.WEEK_OF_YEAR);
                Integer taetjahr = weekYear(vorwochen);
                taetWoche = taetjahr.toString() + String.format("%02d", kw);
            }


            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE TAETIGKEIT_KW = ? ";
            } else {
                where_clause = where_clause + " AND TAETIGKEIT_KW = ? ";
            }
            selectionArgs.add(taetWoche);

        }

        // With no active filter, the query has no WHERE and groups the whole table.
        if (!where_clause.isEmpty()) {
            // _id is not aggregated, so SQLite takes it from one of each group's rows.
            selectQuery = "SELECT _id, TAETIG_CODE, STATUS, sum(menge) as MENGE, sum(PP_ARBEIT_PLAN) as PLAN, sum(PP_ARBEIT_IST) as IST FROM [tbl_arbeitsliste] " + where_clause + " GROUP BY taetig_code, status ";
        } else {
            selectQuery = "SELECT _id, TAETIG_CODE, STATUS, sum(menge) as MENGE, sum(PP_ARBEIT_PLAN) as PLAN, sum(PP_ARBEIT_IST) as IST FROM [tbl_arbeitsliste] " + " GROUP BY taetig_code, status ";
        }

        // Only taetig_code is sorted, so the STATUS groups within one code come in no guaranteed
        // order.
        selectQuery = selectQuery + " ORDER BY taetig_code asc";


        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor stays open; the caller closes it.
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs.toArray(new String[selectionArgs.size()]));
        return cursor;

    }


    /**
     * Row-level counterpart of getTableCursor, newest activity date first, with the same filters,
     * so that a group's rows add up to its totals.
     */
    public Cursor getTableChildCursor(String stat, String taetigkeit, String art, String artbezeichnung, String taetigkeitsdatum, String prkw, String lfkw, String standort, String gatgrp, String form, String prdhlfnr, String warengruppe, String maschinengruppe, String sortiment, String artnrfilter, String chargenNr, String taetwoche) {

        Boolean isfirstval = false;

        String selectQuery = "";
        String where_clause = "";
        List<String> selectionArgs = new ArrayList<String>();

        // Builds the same conditions in the same order as getTableCursor, so both cursors select
        // the same rows for the same arguments.
        if (!stat.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE STATUS = ? ";
            } else {
                where_clause = " AND STATUS = ? ";
            }
            selectionArgs.add(stat);
        }

        if (!taetigkeit.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE TAETIG_CODE = ? ";
            } else {
                where_clause = where_clause + " AND TAETIG_CODE = ? ";
            }
            selectionArgs.add(taetigkeit);
        }

        // As in getTableCursor, "Aufträge" selects ART A, X and Z, and any other non-placeholder
        // value selects ART 'P'.
        if (!art.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                if (art.equals("Aufträge")) {
                    where_clause = " WHERE ART IN ('A', 'X', 'Z') ";
                } else {
                    where_clause = " WHERE ART = 'P' ";
                }
            } else {
                if (art.equals("Aufträge")) {
                    where_clause = where_clause + " AND ART IN ('A', 'X', 'Z') ";
                } else {
                    where_clause = where_clause + " AND ART = 'P' ";
                }
            }
        }

        if (!artbezeichnung.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE ARTKBZ = ? ";
            } else {
                where_clause = where_clause + " AND ARTKBZ = ? ";
            }
            selectionArgs.add(artbezeichnung);
        }

        if (!taetigkeitsdatum.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE TAETIGKEIT_DAT = ?";
            } else {
                where_clause = where_clause + " AND TAETIGKEIT_DAT = ?";
            }
            selectionArgs.add(taetigkeitsdatum);
        }

        if (!prkw.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE PRKW = " + Integer.valueOf(prkw);
            } else {
                where_clause = where_clause + " AND PRKW = " + Integer.valueOf(prkw);
            }
        }

        if (!lfkw.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE LFKW = " + Integer.valueOf(lfkw);
            } else {
                where_clause = where_clause + " AND LFKW = " + Integer.valueOf(lfkw);
            }
        }

        if (!standort.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE STANDORT like ? ";
            } else {
                where_clause = where_clause + " AND STANDORT like ? ";
            }
            selectionArgs.add(standort);
        }

        if (!gatgrp.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE GATGRP like ? ";
            } else {
                where_clause = where_clause + " AND GATGRP like ? ";
            }
            selectionArgs.add(gatgrp);
        }

        if (!form.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE FORM like ? ";
            } else {
                where_clause = where_clause + " AND FORM like ? ";
            }
            selectionArgs.add(form);
        }

        if (!prdhlfnr.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE PRDHLFNR like ? ";
            } else {
                where_clause = where_clause + " AND PRDHLFNR like ? ";
            }
            selectionArgs.add(prdhlfnr);
        }

        if (!warengruppe.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE WARENGRP like ? ";
            } else {
                where_clause = where_clause + " AND WARENGRP like ? ";
            }
            selectionArgs.add(warengruppe);
        }

        if (!maschinengruppe.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE MAGRP = ? ";
            } else {
                where_clause = where_clause + " AND MAGRP = ? ";
            }
            selectionArgs.add(maschinengruppe);
        }

        if (!sortiment.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE SORTNR like ? ";
            } else {
                where_clause = where_clause + " AND SORTNR like ? ";
            }
            selectionArgs.add(sortiment);
        }

        if (!artnrfilter.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE ARTNR like ? ";
            } else {
                where_clause = where_clause + " AND ARTNR like ? ";
            }
            selectionArgs.add(artnrfilter);
        }

        if (!chargenNr.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE CHARGENNR like ? ";
            } else {
                where_clause = where_clause + " AND CHARGENNR like ? ";
            }
            selectionArgs.add(chargenNr);
        }

        if (!taetwoche.equals(ctx.getResources().getString(R.string.kein_filter))) {

            String taetWoche = taetwoche;

            // the label "Diese Woche" as in getTableCursor
            if (taetwoche.equals("Diese Woche")) {
// Calendar einrichten
                Calendar vorwochen = Calendar.getInstance(Locale.GERMANY);

// KW ermitteln
                Integer kw = vorwochen.get(Calendar.WEEK_OF_YEAR);
                Integer taetjahr = weekYear(vorwochen);
                taetWoche = taetjahr.toString() + String.format("%02d", kw);
            }


            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE TAETIGKEIT_KW = ? ";
            } else {
                where_clause = where_clause + " AND TAETIGKEIT_KW = ? ";
            }
            selectionArgs.add(taetWoche);

        }

        if (!where_clause.isEmpty()) {
            // No grouping: every matching row comes back with all of its columns.
            selectQuery = "SELECT * FROM [tbl_arbeitsliste] " + where_clause;
        } else {
            selectQuery = "SELECT * FROM [tbl_arbeitsliste] ";
        }

        selectQuery = selectQuery + " ORDER BY TAETIGKEIT_DAT desc";


        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor stays open for the caller.
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs.toArray(new String[selectionArgs.size()]));
        return cursor;


    }


    /**
     * Returns full tbl_arbeitsliste rows, always restricted to ART 'P', filtered by the arguments
     * and sorted by up to five ORDER BY terms from shared preferences. Unlike getTableCursor, it
     * accepts week ranges for PRKW and LFKW, a company chosen by description and a stored prefix
     * for the batch number.
     */
    public Cursor getWorklistCursor(String artbezeichnung, String taetigkeitsdatum, String prkw, String lfkw, String standort, String status, String gatgrp, String form, String prdhlfnr, String chargenNr, String taetigkeit, String warengruppe, String maschinengruppe, String sortiment, String firma, String lfkwfilterbis, String prkwfilterbis, String taetwoche) {

        Boolean isfirstval = false;

        String selectQuery = "";
        String where_clause = "";

        // The default shared preferences supply the batch prefix here and the sort terms further
        // down.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(ctx);
        String edit_prefix = SP.getString("edit_prefix", "");

        List<String> selectionArgs = new ArrayList<String>();

        // Only a non-empty batch filter gets the prefix: with prefix "AB" and input "123", the
        // LIKE pattern is "AB123".
        if (!edit_prefix.isEmpty() && !chargenNr.isEmpty()) {
            chargenNr = edit_prefix + chargenNr;
        }


        if (!taetigkeit.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE TAETIG_CODE = ? ";
            } else {
                where_clause = " AND TAETIG_CODE = ? ";
            }
            selectionArgs.add(taetigkeit);
        }


        if (!standort.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE STANDORT like ? ";
            } else {
                where_clause = where_clause + " AND STANDORT like ? ";
            }
            selectionArgs.add(standort);
        }

        if (!artbezeichnung.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE ARTKBZ = ? ";
            } else {
                where_clause = where_clause + " AND ARTKBZ = ? ";
            }
            selectionArgs.add(artbezeichnung);
        }

        if (!status.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE STATUS = ? ";
            } else {
                where_clause = where_clause + " AND STATUS = ? ";
            }
            selectionArgs.add(status);
        }

        if (!gatgrp.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE GATGRP  like ? ";
            } else {
                where_clause = where_clause + " AND GATGRP like ? ";
            }
            selectionArgs.add(gatgrp);
        }

        if (!form.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE FORM like ? ";
            } else {
                where_clause = where_clause + " AND FORM like ? ";
            }
            selectionArgs.add(form);
        }

        if (!prdhlfnr.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE PRDHLFNR like ? ";
            } else {
                where_clause = where_clause + " AND PRDHLFNR like ? ";
            }
            selectionArgs.add(prdhlfnr);
        }

        if (!chargenNr.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE CHARGENNR like ? ";
            } else {
                where_clause = where_clause + " AND CHARGENNR like ? ";
            }
            selectionArgs.add(chargenNr);
        }

        if (!taetigkeitsdatum.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE TAETIGKEIT_DAT = ?";
            } else {
                where_clause = where_clause + " AND TAETIGKEIT_DAT = ?";
            }
            selectionArgs.add(taetigkeitsdatum);
        }

        // Builds the key the same way as getTaetWochen: the week's year, then the two-digit week.
        if (!taetwoche.equals(ctx.getResources().getString(R.string.kein_filter))) {
            String taetWoche = "";

            Integer woche = 0;

            Calendar kalender = Calendar.getInstance(new Locale("de", "DE"));

            // Only these three labels set a week; any other value leaves 0, giving the year
            // followed by "00". Last and next week are counted on the calendar, so they roll into
            // the neighbouring year, whose number the year then takes.
            if (taetwoche.equals("Letzte Woche")) {
                kalender.add(Calendar.WEEK_OF_YEAR, -1);
                woche = kalender.get(Calendar.WEEK_OF_YEAR);
            } else if (taetwoche.equals("Aktuelle Woche")) {
                woche = kalender.get(Calendar.WEEK_OF_YEAR);
            } else if (taetwoche.equals("Nächste Woche")) {
                kalender.add(Calendar.WEEK_OF_YEAR, 1);
                woche = kalender.get(Calendar.WEEK_OF_YEAR);
            }
            Integer jahr = weekYear(kalender);


            // %2s pads on the left with a space, which replace turns into 0: week 7 becomes "07",
            // and week 12 stays "12".
            taetWoche = String.format("%2s", woche.toString()).replace(" ", "0");

            taetWoche = jahr.toString() + taetWoche;


            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE TAETIGKEIT_KW = ?";
            } else {
                where_clause = where_clause + " AND TAETIGKEIT_KW = ?";
            }
            selectionArgs.add(taetWoche);

        }


        // Three cases. Only a from week gives PRKW = from; both give an inclusive range; only an
        // until week gives PRKW <= until. For example, from "10" and until "14" add PRKW >= 10 AND
        // PRKW <= 14. With both at kein_filter, nothing is added.
        if (!prkw.equals(ctx.getResources().getString(R.string.kein_filter)) && prkwfilterbis.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE PRKW = " + Integer.valueOf(prkw);
            } else {
                where_clause = where_clause + " AND PRKW = " + Integer.valueOf(prkw);
            }
        } else if (!prkw.equals(ctx.getResources().getString(R.string.kein_filter)) && !prkwfilterbis.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE PRKW >= " + Integer.valueOf(prkw) + " AND PRKW <= " + Integer.valueOf(prkwfilterbis);
            } else {
                where_clause = where_clause + " AND PRKW >= " + Integer.valueOf(prkw) + " AND PRKW <= " + Integer.valueOf(prkwfilterbis);
            }
        } else if (prkw.equals(ctx.getResources().getString(R.string.kein_filter)) && !prkwfilterbis.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE PRKW <= " + Integer.valueOf(prkwfilterbis);
            } else {
                where_clause = where_clause + " AND PRKW <= " + Integer.valueOf(prkwfilterbis);
            }
        }

        // LFKW follows the same three cases as PRKW, with lfkwfilterbis as the upper bound.
        if (!lfkw.equals(ctx.getResources().getString(R.string.kein_filter)) && lfkwfilterbis.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE LFKW = " + Integer.valueOf(lfkw);
            } else {
                where_clause = where_clause + " AND LFKW = " + Integer.valueOf(lfkw);
            }
        } else if (!lfkw.equals(ctx.getResources().getString(R.string.kein_filter)) && !lfkwfilterbis.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE LFKW >= " + Integer.valueOf(lfkw) + " AND LFKW <= " + Integer.valueOf(lfkwfilterbis);
            } else {
                where_clause = where_clause + " AND LFKW >= " + Integer.valueOf(lfkw) + " AND LFKW <= " + Integer.valueOf(lfkwfilterbis);
            }
        } else if (lfkw.equals(ctx.getResources().getString(R.string.kein_filter)) && !lfkwfilterbis.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE LFKW <= " + Integer.valueOf(lfkwfilterbis);
            } else {
                where_clause = where_clause + " AND LFKW <= " + Integer.valueOf(lfkwfilterbis);
            }
        }

        if (!warengruppe.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE WARENGRP like ? ";
            } else {
                where_clause = where_clause + " AND WARENGRP like ? ";
            }
            selectionArgs.add(warengruppe);
        }

        if (!maschinengruppe.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE MAGRP = ? ";
            } else {
                where_clause = where_clause + " AND MAGRP = ? ";
            }
            selectionArgs.add(maschinengruppe);
        }

        if (!sortiment.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE SORTNR like ? ";
            } else {
                where_clause = where_clause + " AND SORTNR like ? ";
            }
            selectionArgs.add(sortiment);
        }


        // Compared with the literal first entry of getSpFirma, not with kein_filter. Any other
        // value is looked up in tbl_firmen, and its FIRMNR is bound.
        if (!firma.equals("Firma wählen")) {
            String firm_nr = getFirmNr(firma);

            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE FIRMNR = ? ";
            } else {
                where_clause = where_clause + " AND FIRMNR = ? ";
            }
            selectionArgs.add(String.valueOf(firm_nr));
        }


        // Added last and unconditionally, so the clause is never empty and every returned row has
        // ART 'P'.
        if (!isfirstval) {
            isfirstval = true;
            where_clause = " WHERE ART = 'P' ";
        } else {
            where_clause = where_clause + " AND ART = 'P' ";
        }

        if (!where_clause.isEmpty()) {
            selectQuery = "SELECT * FROM [tbl_arbeitsliste] " + where_clause;
        } else {
            selectQuery = "SELECT * FROM [tbl_arbeitsliste] ";
        }


// Sortierung
        String _order1 = SP.getString("worklistorder1", "CHARGENNR ASC");
        String _order2 = SP.getString("worklistorder2", "");
        String _order3 = SP.getString("worklistorder3", "");
        String _order4 = SP.getString("worklistorder4", "");
        String _order5 = SP.getString("worklistorder5", "");

        // An empty first term falls back to CHARGENNR ASC, the same default used when the
        // preference is missing, so ORDER BY always has at least one term.
        if (_order1.isEmpty()) {
            _order1 = "CHARGENNR ASC";
        }


        // The preference texts go into the SQL as they are, so each must be a valid ORDER BY term.
        // Terms are joined with commas: "LFKW DESC" and "CHARGENNR ASC" give ORDER BY LFKW
        // DESC,CHARGENNR ASC.
        selectQuery = selectQuery + " ORDER BY " + _order1;

        if (!_order2.isEmpty()) {
            selectQuery = selectQuery + "," + _order2;
        }
        if (!_order3.isEmpty()) {
            selectQuery = selectQuery + "," + _order3;
        }
        if (!_order4.isEmpty()) {
            selectQuery = selectQuery + "," + _order4;
        }
        if (!_order5.isEmpty()) {
            selectQuery = selectQuery + "," + _order5;
        }


        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor stays open; the caller closes it.
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs.toArray(new String[selectionArgs.size()]));
        return cursor;

    }

    /**
     * Returns tbl_prod rows with each row's free trays from tbl_verfuegbarkeit. Rows are filtered
     * by ranges on PRKW, LFKW and batch number, and by exact or LIKE matches on the other columns.
     * They are sorted by up to five terms from the prodlistorder preferences.
     */
    public Cursor getProdListCursor(String artbezeichnung, String prkw_filter_from, String prkw_filter_to, String lfkw_filter_from, String lfkw_filter_to, String standort, String auftragsnr, String gatgrp, String form, String prdhlfnr, String chargenNr_filter_from, String chargenNr_filter_to, String abteilung, String artnrfilter, String warengruppe, String maschinengruppe, String sortiment) {

        Boolean isfirstval = false;

        String selectQuery = "";
        String where_clause = "";

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(ctx);
        String edit_prefix = SP.getString("edit_prefix", "");

        List<String> selectionArgs = new ArrayList<String>();

        // Each non-empty batch bound gets the prefix separately, so prefix "AB" with from "100"
        // and to "199" gives the bounds "AB100" and "AB199".
        if (!edit_prefix.isEmpty()) {
            if (!chargenNr_filter_from.isEmpty()) {
                chargenNr_filter_from = edit_prefix + chargenNr_filter_from;
            }

            if (!chargenNr_filter_to.isEmpty()) {
                chargenNr_filter_to = edit_prefix + chargenNr_filter_to;
            }
        }

        // Conditions use the p. alias because ID, PRKW, LFKW, MENGE and TRAYANZAHL exist in both
        // joined tables, and an unqualified name there would be ambiguous.
        if (!standort.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.STANDORT like ? ";
            } else {
                where_clause = " AND p.STANDORT like ? ";
            }
            selectionArgs.add(standort);
        }

        if (!artbezeichnung.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.ARTKBZ = ? ";
            } else {
                where_clause = where_clause + " AND p.ARTKBZ = ? ";
            }
            selectionArgs.add(artbezeichnung);
        }

        if (!artnrfilter.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.ARTNR = ? ";
            } else {
                where_clause = where_clause + " AND p.ARTNR = ? ";
            }
            selectionArgs.add(artnrfilter);
        }

        if (!auftragsnr.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.ORDERNR = ? ";
            } else {
                where_clause = where_clause + " AND p.ORDERNR = ? ";
            }
            selectionArgs.add(auftragsnr);
        }

        if (!gatgrp.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.GATGRP like ? ";
            } else {
                where_clause = where_clause + " AND p.GATGRP like ? ";
            }
            selectionArgs.add(gatgrp);
        }

        if (!form.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.FORM like ? ";
            } else {
                where_clause = where_clause + " AND p.FORM like ? ";
            }
            selectionArgs.add(form);
        }

        if (!prdhlfnr.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.PRDHLFNR like ? ";
            } else {
                where_clause = where_clause + " AND p.PRDHLFNR like ? ";
            }
            selectionArgs.add(prdhlfnr);
        }

        if (!abteilung.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.ABTEILUNG = ? ";
            } else {
                where_clause = where_clause + " AND p.ABTEILUNG = ? ";
            }
            selectionArgs.add(abteilung);
        }

        // Batch numbers are compared as text, so the range is alphabetical: "100" to "199" also
        // admits "1000", while "99" falls outside.
        if (!chargenNr_filter_from.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.CHARGENNR >= ? ";
            } else {
                where_clause = where_clause + " AND p.CHARGENNR >= ? ";
            }
            selectionArgs.add(chargenNr_filter_from);
        }

        if (!chargenNr_filter_to.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.CHARGENNR <= ? ";
            } else {
                where_clause = where_clause + " AND p.CHARGENNR <= ? ";
            }
            selectionArgs.add(chargenNr_filter_to);
        }

        // From and to are separate conditions, so either can be used alone; from "5" and to "8"
        // give p.PRKW >= 5 AND p.PRKW <= 8.
        if (!prkw_filter_from.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.PRKW >= " + Integer.valueOf(prkw_filter_from);
            } else {
                where_clause = where_clause + " AND p.PRKW >= " + Integer.valueOf(prkw_filter_from);
            }
        }

        if (!prkw_filter_to.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.PRKW <= " + Integer.valueOf(prkw_filter_to);
            } else {
                where_clause = where_clause + " AND p.PRKW <= " + Integer.valueOf(prkw_filter_to);
            }
        }

        if (!lfkw_filter_from.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.LFKW >= " + Integer.valueOf(lfkw_filter_from);
            } else {
                where_clause = where_clause + " AND p.LFKW >= " + Integer.valueOf(lfkw_filter_from);
            }
        }

        if (!lfkw_filter_to.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.LFKW <= " + Integer.valueOf(lfkw_filter_to);
            } else {
                where_clause = where_clause + " AND p.LFKW <= " + Integer.valueOf(lfkw_filter_to);
            }
        }

        if (!warengruppe.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.WARENGRP like ? ";
            } else {
                where_clause = where_clause + " AND p.WARENGRP like ? ";
            }
            selectionArgs.add(warengruppe);
        }

        if (!maschinengruppe.equals(ctx.getResources().getString(R.string.kein_filter))) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.MAGRP = ? ";
            } else {
                where_clause = where_clause + " AND p.MAGRP = ? ";
            }
            selectionArgs.add(maschinengruppe);
        }

        if (!sortiment.isEmpty()) {
            if (!isfirstval) {
                isfirstval = true;
                where_clause = " WHERE p.SORTNR like ? ";
            } else {
                where_clause = where_clause + " AND p.SORTNR like ? ";
            }
            selectionArgs.add(sortiment);
        }

        if (!where_clause.isEmpty()) {
            // The LEFT JOIN keeps tbl_prod rows that have no availability row, with FREIETRAYS set
            // to NULL.
            selectQuery = "SELECT p.*, v.TRAYANZAHL AS FREIETRAYS FROM [tbl_prod] p LEFT JOIN [tbl_verfuegbarkeit] v ON p.id = v.id " + where_clause;
        } else {
            selectQuery = "SELECT p.*, v.TRAYANZAHL AS FREIETRAYS FROM [tbl_prod] p LEFT JOIN [tbl_verfuegbarkeit] v ON p.id = v.id ";
        }

// Sortierung
        String _order1 = SP.getString("prodlistorder1", "CHARGENNR ASC");
        String _order2 = SP.getString("prodlistorder2", "");
        String _order3 = SP.getString("prodlistorder3", "");
        String _order4 = SP.getString("prodlistorder4", "");
        String _order5 = SP.getString("prodlistorder5", "");

        // An empty first term falls back to CHARGENNR ASC, the same as a missing preference.
        if (_order1.isEmpty()) {
            _order1 = "CHARGENNR ASC";
        }


        // As in getWorklistCursor, the preference texts become ORDER BY terms verbatim and are
        // joined with commas.
        selectQuery = selectQuery + " ORDER BY " + _order1;

        if (!_order2.isEmpty()) {
            selectQuery = selectQuery + "," + _order2;
        }
        if (!_order3.isEmpty()) {
            selectQuery = selectQuery + "," + _order3;
        }
        if (!_order4.isEmpty()) {
            selectQuery = selectQuery + "," + _order4;
        }
        if (!_order5.isEmpty()) {
            selectQuery = selectQuery + "," + _order5;
        }


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs.toArray(new String[selectionArgs.size()]));
        return cursor;

    }


    /**
     * Every tbl_prod row with the ALL_FIELDS columns, in no set order; getCounts uses only its row
     * count.
     */
    public Cursor getProdCursor() {

        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_prod", ALL_FIELDS, null, null, null,
                null, null);
        return cursor;
    }


    /**
     * Matches the text column ID, not the numeric _id. The column is not unique, so several rows
     * can come back.
     */
    public Cursor getProdCursorById(String id) {

        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_prod", ALL_FIELDS, "ID = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        return cursor;
    }


    /**
     * The key is concatenated into the WHERE text. An Integer adds only digits and a sign, and
     * null gives _id = null, which matches no row.
     */
    public Cursor getProdCursorBy_Id(Integer id) {

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("tbl_prod", ALL_FIELDS, "_id = " + id,
                null, null, null, null);
        return cursor;
    }


    /**
     * Worklist row by its numeric key, with every column except MARK.
     */
    public Cursor getWorklistCursorBy_Id(Integer id) {

        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_arbeitsliste", ALL_FIELDS_ARBEITSLISTE, "_id = " + id,
                null, null, null, null);
        return cursor;
    }


    /**
     * Returns the rows whose BENNAME and XPWD both equal the given text; an empty cursor means no
     * match. Comparison uses SQLite's default binary collation, so it is case-sensitive.
     */
    public Cursor login(String benname, String xpwd) {


        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_user", ALL_FIELDS_USER, "BENNAME = ? AND XPWD = ?",
                new String[]{String.valueOf(benname), String.valueOf(xpwd)}, null, null,
                null);

        return cursor;
    }


    /**
     * All orders with every column, in no set order.
     */
    public Cursor getOrderCursor() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_order", ALL_FIELDS_ORDER, null, null,
                null, null, null);
        return cursor;
    }


    /**
     * All HAUSNR values; getCounts uses the count.
     */
    public Cursor getLocationCursor() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_standorte", new String[]{"HAUSNR"}, null, null,
                null, null, null);
        return cursor;
    }


    /**
     * All availability rows, read by getCounts for its fourth count.
     */
    public Cursor getAvailabilityCursor() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_verfuegbarkeit",
                ALL_FIELDS_VERFUEGBARKEIT, null, null, null, null, null);
        return cursor;
    }


    /**
     * Availability rows for one text ID, the key getProdListCursor also joins on.
     */
    public Cursor getAvailabilityById(String id) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_verfuegbarkeit",
                ALL_FIELDS_VERFUEGBARKEIT, "ID = ?", new String[]{String.valueOf(id)}, null,
                null, null);
        return cursor;
    }


    /**
     * All tbl_wochen rows, read by getCounts for its fifth count.
     */
    public Cursor getWeeksCursor() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_wochen", ALL_FIELDS_WOCHEN, null, null,
                null, null, null);
        return cursor;
    }


    /**
     * Rows that updateProd flagged. setChanged with any value other than 'Y' takes a row out of
     * this set.
     */
    public Cursor getProdChangedCursor() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_prod", ALL_FIELDS, "CHANGED = 'Y'",
                null, null, null, null);
        return cursor;
    }


    /**
     * Rows flagged CHANGE 'J' by setFertdatum, setPPText, UpdateStatus, CopyWorklist or
     * setChangedWorklist.
     */
    public Cursor getWorklistChangedCursor() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_arbeitsliste", ALL_FIELDS_ARBEITSLISTE,
                "CHANGE = 'J'", null, null, null, null);
        return cursor;
    }


    /**
     * All activities; getCounts uses the count.
     */
    public Cursor getActivitiesCursor() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_taetigkeiten", ALL_FIELDS_TAETIGKEITEN,
                null, null, null, null, null);
        return cursor;
    }


    /**
     * All worklist rows regardless of ART, unlike the filtered getWorklistCursor.
     */
    public Cursor getWorklistCursor() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_arbeitsliste", ALL_FIELDS_ARBEITSLISTE,
                null, null, null, null, null);
        return cursor;
    }


    /**
     * Exact CHARGENNR match, without the edit_prefix that the list filters add, so the value must
     * be the full stored batch number.
     */
    public Cursor getCharge(String chargennr) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_prod", ALL_FIELDS, "CHARGENNR = ?",
                new String[]{String.valueOf(chargennr)}, null, null, null);

        return cursor;
    }


    /**
     * Same lookup as getProdCursorById: the text column ID, possibly several rows.
     */
    public Cursor getChargeById(String id) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_prod", ALL_FIELDS,
                "ID = ?", new String[]{String.valueOf(id)},
                null, null, null);

        return cursor;
    }


    /**
     * Binds _id as text. The key column has integer affinity, so SQLite converts numeric text
     * before comparing, and "42" finds row 42.
     */
    public Cursor getChargeByPid(String _id) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_prod", ALL_FIELDS,
                "_id = ?", new String[]{String.valueOf(_id)},
                null, null, null);

        return cursor;
    }


    /**
     * Orders sharing one text ID, largest TRAYANZAHL first.
     */
    public Cursor getOrder(String id) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_order", ALL_FIELDS_ORDER,
                "ID = ?", new String[]{String.valueOf(id)}, null, null, "TRAYANZAHL DESC");

        return cursor;
    }


    /**
     * Week rows of one ID, highest LFKW first.
     */
    public Cursor getWeeks(String id) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_wochen", ALL_FIELDS_WOCHEN,
                "ID = ?", new String[]{String.valueOf(id)}, null, null, "LFKW DESC");

        return cursor;
    }

    /**
     * Reads tbl_wochen rows that share a GROUP_ID, lowest LFKW first. Of the methods here, only
     * getTrays reads tbl_wochen_group.
     */
    public Cursor getWeeksGroup(String group_id) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("tbl_wochen", ALL_FIELDS_WOCHEN,
                "GROUP_ID = ?", new String[]{String.valueOf(group_id)}, null, null, "LFKW ASC");

        return cursor;
    }
    /**
     * Order by numeric key, concatenated into the WHERE text the same way as getProdCursorBy_Id.
     */
    public Cursor getOrderByIntId(Integer intid) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("tbl_order", ALL_FIELDS_ORDER,
            "_id = " + intid, null, null, null, null);

        return cursor;
    }


    /**
     * Returns nine counts as strings in fixed positions: products, locations, orders,
     * availability, weeks, changed products, activities, worklist rows and changed worklist rows.
     * Each cursor is closed right after counting. Callers read the array by position, so the order
     * must stay as it is.
     */
    public String[] getCounts() {
        String[] counts = { "0", "0", "0", "0", "0", "0", "0", "0", "0" };

        Cursor c1 = getProdCursor();
        counts[0] = String.valueOf(c1.getCount());
        c1.close();

        Cursor c2 = getLocationCursor();
        counts[1] = String.valueOf(c2.getCount());
        c2.close();

        Cursor c3 = getOrderCursor();
        counts[2] = String.valueOf(c3.getCount());
        c3.close();

        Cursor c4 = getAvailabilityCursor();
        counts[3] = String.valueOf(c4.getCount());
        c4.close();

        Cursor c5 = getWeeksCursor();
        counts[4] = String.valueOf(c5.getCount());
        c5.close();

        Cursor c6 = getProdChangedCursor();
        counts[5] = String.valueOf(c6.getCount());
        c6.close();

        Cursor c7 = getActivitiesCursor();
        counts[6] = String.valueOf(c7.getCount());
        c7.close();

        Cursor c8 = getWorklistCursor();
        counts[7] = String.valueOf(c8.getCount());
        c8.close();

        Cursor c9 = getWorklistChangedCursor();
        counts[8] = String.valueOf(c9.getCount());
        c9.close();

        return counts;

    }


    /**
     * True when at least one worklist row has MARK 'J', as setMarked writes it.
     */
    public Boolean WorklistHasMarked() {
        String selectQuery = "SELECT _id FROM tbl_arbeitsliste where MARK = 'J'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Maps a tbl_maschgrp description to its MAGRP code.
     */
    public String getMaschgrp(String bez) {
        String selectQuery = "SELECT MAGRP FROM tbl_maschgrp where BEZ = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bez)});
        cursor.moveToFirst();
        String magrp = null;

        // The code is returned only when exactly one row has this description; no match or several
        // matches give null, which UpdateStatus then writes into MAGRP.
        if (cursor.getCount() == 1) {
            magrp = cursor.getString(0);
        }
        cursor.close();
        return magrp;
    }


    /**
     * Tells whether the edited tray count, location or failure amount differ from the stored
     * tbl_prod row. A null _id gives false without a query. The row must exist, since getString on
     * an empty cursor throws.
     */
    public Boolean hasChanged(String _id,
                              String tray_anzahl, String standort, String ausfall) {
        Boolean value = false;

        if (_id == null) {
            value = false;
        } else {


            SQLiteDatabase db = getReadableDatabase();
            Cursor c1 = db.query("tbl_prod", ALL_FIELDS, "_id = ?", new String[]{_id}, null, null, null);
            c1.moveToFirst();

            String TRAYANZAHL = c1.getString(20);
            String STANDORT = c1.getString(19);
            String AUSFALL = c1.getString(24);
            c1.close();

            // With no AUSFALL stored, the incoming value counts as unchanged: a stored NULL and
            // ausfall "3" then compare as equal.
            if (AUSFALL == null) {
                AUSFALL = ausfall;
            }


            // The comparison is on text, so "5" and "5.0" count as different, and a stored NULL
            // differs from any value.
            if (!Objects.equals(TRAYANZAHL, tray_anzahl) || !Objects.equals(STANDORT, standort) || !Objects.equals(AUSFALL, ausfall)) {
                value = true;
            }
        }
        return value;
    }

    /**
     * Returns TRAYANZAHL of the first tbl_wochen_group row with this ID, or "0" when id is null or
     * no row matches.
     */
    public String getTrays(String id) {
        String TRAYANZAHL = "0";

        if (id == null) {
            TRAYANZAHL = "0";
        } else {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("tbl_wochen_group", ALL_FIELDS_WOCHEN_GROUP,
                "ID = ?", new String[]{id}, null, null, null);


            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    TRAYANZAHL = cursor.getString(4);
                }
                cursor.close();
            }
        }
        return TRAYANZAHL;
    }


    /**
     * Saves the edited values of one tbl_prod row, recomputes AUSFALL and sets CHANGED 'Y' and OK
     * 'J'. Returns true only if exactly one row was updated.
     */
    public Boolean updateProd(String _id,
                              String tray_anzahl, String vpeh, String menge, String standort,
                              String text, String zustext) {
        ContentValues args = new ContentValues();

        String[] whereArgs = {_id};

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("tbl_prod", ALL_FIELDS, "_id = ?", new String[]{String.valueOf(_id)}, null, null, null);
        // Reads the stored VPEH and PVPEH before the update overwrites VPEH. The row must exist,
        // because getString on an empty cursor throws.
        cursor.moveToFirst();

        String VPEH = cursor.getString(21);
        String PVPEH = cursor.getString(25);
        cursor.close();
        float ausfall_neu = 0;

        // With neither value stored, the fallback is the new vpeh itself, so AUSFALL becomes 0:
        // vpeh "92" gives 92 minus 92. Text that is not a number makes Float.valueOf throw
        // NumberFormatException.
        if (VPEH != null) {
            ausfall_neu = Float.valueOf(VPEH).floatValue();
        } else {
            ausfall_neu = Float.valueOf(vpeh).floatValue();
        }
        // The failure amount is the planned units minus the new units. For example, PVPEH 100 and
        // vpeh 92 store AUSFALL 8. Without planned units, the stored units (or else the new ones)
        // stand in for them.
        ausfall_neu = (PVPEH != null ? Float.valueOf(PVPEH) : ausfall_neu) - Float.valueOf(vpeh);

        args.put("TRAYANZAHL", tray_anzahl);
        args.put("MENGE", menge);
        args.put("VPEH", vpeh);
        // The computed float is stored as a number, while the other edited fields go in as the
        // strings the caller passed.
        args.put("AUSFALL", ausfall_neu);
        args.put("STANDORT", standort);
        args.put("TEXT", text);
        args.put("ZUSTEXT", zustext);
        args.put("CHANGED", "Y");
        args.put("OK", "J");


        SQLiteDatabase db1 = getWritableDatabase();
        int updatedRows = db1
                .update("tbl_prod", args, "_id=?", whereArgs);

        // Any other count, including 0 for an unknown _id, gives false.
        if (updatedRows == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Writes CHANGED exactly as passed; any value other than 'Y' removes the row from
     * getProdChangedCursor.
     */
    public Boolean setChanged(String _id, String changed) {
        ContentValues args = new ContentValues();
        String[] whereArgs = {_id};

        args.put("CHANGED", changed);

        SQLiteDatabase db1 = getWritableDatabase();
        int updatedRows = db1
            .update("tbl_prod", args, "_id=?", whereArgs);

        if (updatedRows == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * _id is concatenated into the WHERE text; null gives _id=null, which updates nothing and
     * returns false.
     */
    public Boolean SetOK(Integer _id, String _ok) {
        ContentValues args = new ContentValues();

        args.put("OK", _ok);

        SQLiteDatabase db1 = getWritableDatabase();
        int updatedRows = db1
            .update("tbl_prod", args, "_id=" + _id, null);

        if (updatedRows == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Sets OK 'N' on every tbl_prod row, so the result is true only when the table holds exactly
     * one row.
     */
    public Boolean ResetOK() {
        ContentValues args = new ContentValues();
        args.put("OK", "N");

        SQLiteDatabase db1 = getWritableDatabase();
        int updatedRows = db1
            .update("tbl_prod", args, null, null);

        if (updatedRows == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Sets CHANGE, the worklist's flag column, not CHANGED of tbl_prod; 'J' puts the row into
     * getWorklistChangedCursor.
     */
    public Boolean setChangedWorklist(String _id, String changed) {
        ContentValues args = new ContentValues();
        String[] whereArgs = {_id};

        args.put("CHANGE", changed);

        SQLiteDatabase db1 = getWritableDatabase();
        int updatedRows = db1
            .update("tbl_arbeitsliste", args, "_id=?", whereArgs);

        if (updatedRows == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Writes the date as yyyy-MM-dd text into FERTKW, sets STATUS to Planned and flags the row
     * changed. Returns true only when exactly one row matched.
     */
    public Boolean setFertdatum(int _id, Date lfdatum) {
        ContentValues args = new ContentValues();
        String[] whereArgs = {String.valueOf(_id)};

        // Without a locale argument, SimpleDateFormat formats in the device's default locale.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String lfdatumtext = df.format(lfdatum);


        args.put("FERTKW", lfdatumtext);
        args.put("STATUS", "Planned");
        args.put("CHANGE", "J");
        SQLiteDatabase db1 = getWritableDatabase();
        int updatedRows = db1
            .update("tbl_arbeitsliste", args, "_id=?", whereArgs);

        if (updatedRows == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Stores the text in PP_TEXT and flags the row changed, leaving STATUS and the mark untouched.
     */
    public Boolean setPPText(int _id, String pptext) {
        ContentValues args = new ContentValues();
        String[] whereArgs = {String.valueOf(_id)};


        args.put("PP_TEXT", pptext);
        args.put("CHANGE", "J");
        SQLiteDatabase db1 = getWritableDatabase();
        int updatedRows = db1
                .update("tbl_arbeitsliste", args, "_id=?", whereArgs);

        if (updatedRows == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Writes a status edit to one worklist row, clears its mark and flags it changed. Returns true
     * only when exactly one row was updated.
     */
    public Boolean UpdateStatus(String _id, String _status, String _pp_beginn, String _pp_ende, String _standort, String _pp_text, String _workshift, String _magrp) {
        ContentValues args = new ContentValues();


        String[] whereArgs = {_id};

        // Converts the machine group description into its code, or into null when getMaschgrp does
        // not find exactly one match.
        _magrp = getMaschgrp(_magrp);

        args.put("STATUS", _status);
        // PP_BEGINN is written unless the status is "Done" and the begin is empty. "Planned" with
        // "" stores "", while "Done" with "" leaves the stored begin in place.
        if (!_status.equals("Done")) {
            args.put("PP_BEGINN", _pp_beginn);
        }
        if (!_pp_beginn.isEmpty()) {
            args.put("PP_BEGINN", _pp_beginn);
        }
        args.put("PP_ENDE", _pp_ende);
        args.put("MOVING_STANDORT", _standort);
        args.put("PP_TEXT", _pp_text);
        args.put("WORKSHIFT", _workshift);
        args.put("MARK", "N");
        args.put("CHANGE", "J");

        args.put("MAGRP", _magrp);


        SQLiteDatabase db1 = getWritableDatabase();
        int updatedRows = db1
                .update("tbl_arbeitsliste", args, "_id=?", whereArgs);

        if (updatedRows == 1) {
            return true;
        } else {
            return false;
        }


    }


    /**
     * Returns the largest _id of the named table. The name is concatenated into the SQL, so it
     * must be a fixed table name.
     */
    public int getLastID(String tabelle) {
        String selectQuery = "SELECT MAX(_id) FROM " + tabelle;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        int lastId = cursor.getInt(0);
        cursor.close();
        return lastId;
    }


    /**
     * Duplicates a worklist row under a new _id and clears the source row's mark. It then
     * overwrites the copy's activity fields from tbl_taetigkeiten and its status, times, location,
     * text and shift from the arguments. Returns true when the copy was updated.
     */
    public Boolean CopyWorklist(String _id, String _status, String _pp_beginn, String _pp_ende, String _standort, String _pp_text, String _workshift, String _taetigkeit) {

        List<String> list = new ArrayList<String>();

        Boolean value = false;
        // Leaves out _id, so the copy receives a fresh AUTOINCREMENT key instead of clashing with
        // the source.
        for (int i = 0; i < ALL_FIELDS_ARBEITSLISTE.length; i++) {
            if ("_id" != ALL_FIELDS_ARBEITSLISTE[i]) {
                list.add(ALL_FIELDS_ARBEITSLISTE[i]);
            }

        }

        // List.toString gives "[CHANGE, TIMEST, GATGRP, …]"; stripping the brackets leaves a
        // comma-separated column list usable in both the INSERT and the SELECT.
        String arbeitsliste_fields = list.toString().replace("[", "").replace("]", "");

        SQLiteDatabase db = getReadableDatabase();
        // Copies the row inside SQLite, so every listed column keeps its value. MARK is not
        // listed, so the copy starts at its default 'N'.
        db.execSQL("INSERT INTO tbl_arbeitsliste (" + arbeitsliste_fields + ") SELECT " + arbeitsliste_fields + " FROM tbl_arbeitsliste where _id = ?", new Object[]{String.valueOf(_id)});

        // MAX(_id) is the new row's key, since AUTOINCREMENT gives each insert a key above all
        // earlier ones.
        String new_id = String.valueOf(getLastID("tbl_arbeitsliste"));

        // value is still false at this point, so this call clears the source row's mark.
        setMarked(_id, value);


// Tätigkeit anhängen
        Cursor cursor_taetigkeit = getTaetigkeit(_taetigkeit);
        // Only the first matching activity is used. The name must exist in tbl_taetigkeiten,
        // because reading from an empty cursor throws.
        cursor_taetigkeit.moveToFirst();


        ContentValues args = new ContentValues();
        String[] whereArgs = {new_id};

        // TIMEST is blanked and TAETIGKEIT_DAT is set to today as dd.MM.yyyy, the layout that
        // getTaetdatumWorklist reorders for sorting.
        args.put("TIMEST", "");
        args.put("STATUS", _status);
        args.put("TAETIG_CODE", cursor_taetigkeit.getString(cursor_taetigkeit.getColumnIndex("ARTKBZ")));
        args.put("TAETIGKEIT_DAT", getDate());
        args.put("TAETIGKEIT_ARTNR", cursor_taetigkeit.getString(cursor_taetigkeit.getColumnIndex("ARTNR")));
        args.put("TAETIGKEIT_VAR", cursor_taetigkeit.getString(cursor_taetigkeit.getColumnIndex("FORM")));
        cursor_taetigkeit.close();
        args.put("PP_BEGINN", _pp_beginn);
        args.put("PP_ENDE", _pp_ende);
        args.put("MOVING_STANDORT", _standort);
        args.put("PP_TEXT", _pp_text);
        args.put("WORKSHIFT", _workshift);
        args.put("MARK", "N");
        args.put("CHANGE", "J");

        SQLiteDatabase db1 = getWritableDatabase();
        int updatedRows = db1
                .update("tbl_arbeitsliste", args, "_id=?", whereArgs);

        if (updatedRows == 1) {
            value = true;
        }


        return value;

    }


    /**
     * Today's date as dd.MM.yyyy, formatted in the device's default locale.
     */
    private String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy",
                Locale.getDefault());
        Date date = new Date();

        String currentDate = dateFormat.format(date);
        return currentDate;
    }


    /**
     * Looks activities up by ARTKBZ despite the parameter name. The caller closes the cursor, as
     * CopyWorklist does.
     */
    public Cursor getTaetigkeit(String id) {

        String selectQuery = "SELECT * FROM tbl_taetigkeiten where ARTKBZ = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

        return cursor;
    }


    /**
     * Writes MARK 'J' for true and 'N' for false, the values WorklistHasMarked and getMarkedCursor
     * look for.
     */
    public Boolean setMarked(String _id, Boolean setmarked) {
        ContentValues args = new ContentValues();
        String[] whereArgs = {_id};

        if (setmarked) {
            args.put("MARK", "J");
        } else {
            args.put("MARK", "N");
        }


        SQLiteDatabase db1 = getWritableDatabase();
        int updatedRows = db1
                .update("tbl_arbeitsliste", args, "_id=?", whereArgs);

        if (updatedRows == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Only the _id column of marked rows; WorklistHasMarked counts the same rows.
     */
    public Cursor getMarkedCursor() {
        String selectQuery = "SELECT _id FROM tbl_arbeitsliste where MARK = 'J'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }


    /**
     * Drops seven tables: tbl_prod, tbl_order, tbl_wochen, tbl_wochen_group, tbl_verfuegbarkeit,
     * tbl_standorte and tbl_prodtext. tbl_user, tbl_taetigkeiten, tbl_arbeitsliste, tbl_maschgrp
     * and tbl_firmen are not dropped and keep their rows.
     */
    public void recreateDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        String clearDBQuery = "DROP TABLE IF EXISTS tbl_prod";
        db.execSQL(clearDBQuery);

        clearDBQuery = "DROP TABLE IF EXISTS tbl_order";
        db.execSQL(clearDBQuery);

        clearDBQuery = "DROP TABLE IF EXISTS tbl_wochen";
        db.execSQL(clearDBQuery);

        clearDBQuery = "DROP TABLE IF EXISTS tbl_wochen_group";
        db.execSQL(clearDBQuery);

        clearDBQuery = "DROP TABLE IF EXISTS tbl_verfuegbarkeit";
        db.execSQL(clearDBQuery);

        clearDBQuery = "DROP TABLE IF EXISTS tbl_standorte";
        db.execSQL(clearDBQuery);

        clearDBQuery = "DROP TABLE IF EXISTS tbl_prodtext";
        db.execSQL(clearDBQuery);

        // Recreates the seven dropped tables empty and from the current CREATE strings. IF NOT
        // EXISTS skips the five tables that remain.
        onCreate(db);

    }

}
