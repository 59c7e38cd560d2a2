/*
 * Drives each action of the settings screens by opening a SettingsFragment directly and invoking
 * its preference listeners. The actions cover list order, loading users and firms, the licence,
 * the update check, copying the database, showing the density and the two resets that need a
 * password. Network actions run against a Backend or an UpdateServer that serves from the
 * temporary folder. Their background work only happens when runTasks is called, so each test calls
 * it after a click and then checks toasts, preferences or database rows.
 */
package de.valribex.plug_plantproduktion;

import static de.valribex.plug_plantproduktion.TestSupport.runTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.valribex.plug_plantproduktion.utils.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * The temporary folder serves as the Backend's image and data directory, and as the root that
     * UpdateServer serves files from.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // This must run before the application's database is touched, so that every test starts
        // from a new DatabaseHelper instance and a paused task executor.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Opens one preference screen the way its header in the settings list does. */
    private SettingsFragment open(String resource) {
        // The "resource" argument names the preference XML that SettingsFragment inflates, for
        // example "pref_general".
        Bundle args = new Bundle();
        args.putString("resource", resource);
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args)
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        // EXTRA_NO_HEADERS together with EXTRA_SHOW_FRAGMENT makes the PreferenceActivity skip its
        // header list and show only this fragment.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The fragment sits in the platform FragmentManager, not the support one, and it is the
        // only fragment there.
        return (SettingsFragment) activity.getFragmentManager().getFragments().get(0);
    }

    private void click(SettingsFragment fragment, String key) {
        Preference p = fragment.findPreference(key);
        // The listener is called directly, with no click in the UI, so the preference must have a
        // click listener set or this throws.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    private void answerPassword(String password) {
        // The password dialog's custom view is taken to be a single EditText. Pressing the
        // positive button may start background work, so the queued tasks are run afterwards.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTasks();
    }

    /** Clicks a preference while the stand-in runs, without the tables named. */
    private void clickWithStandIn(String resource, String key, String... without) throws Exception {
        // Without any names, startBackend loads the full sample data, picks a free port and writes
        // the hostname and port into the preferences.
        Backend backend = TestSupport.startBackend(app, folder.getRoot(), without);
        try {
            click(open(resource), key);
            runTasks();
        } finally {
            // The Backend is stopped in finally, so a failing click still releases its port before
            // the next call.
            backend.stop();
        }
    }

    @Test
    public void sortOrderChosenInTheSettingsOrdersTheProductionList() {
        // The two rows sort to 1200451 first in ascending order, so only a descending order puts
        // 1200453 at group 0.
        DatabaseHelper.getInstance(app).insertSampleProdData("1", "1200451");
        DatabaseHelper.getInstance(app).insertSampleProdData("2", "1200453");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListPreference order = (ListPreference) open("pref_prodlist").findPreference("prodlistorder1");
        // Calling the listener directly skips Preference's own saving, so the stored value at 138
        // shows that the listener itself writes it and sets the summary.
        order.getOnPreferenceChangeListener().onPreferenceChange(order, "CHARGENNR DESC");
        assertEquals("Charge absteigend", order.getSummary());
        assertEquals("CHARGENNR DESC", prefs.getString("prodlistorder1", ""));
        ExpandableListView list = TestSupport.fragment(main, ProdListFragment.class).getView().findViewById(android.R.id.list);
        // The list is given a size before its adapter is asked for a group view.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        TextView first = (TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.textView1);
        assertEquals("1200453", first.getText().toString());
    }

    @Test
    public void loadUsersAndFirmsFillsTheirTables() throws Exception {
        // The sample data yields two users, and getSpFirma adds a prompt entry ahead of the two
        // firms, giving three entries.
        clickWithStandIn("pref_general", "getlogindata");
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        assertEquals(2, db.getReadableDatabase().rawQuery("SELECT * FROM tbl_user", null).getCount());
        assertEquals("[Firma wählen, Gärtnerei Nord, Gärtnerei Süd]", db.getSpFirma().toString());
        // an answer that is no table says so and keeps the tables
        for (String without : new String[] {"GetLoginData", "GetFirmen"}) {
            clickWithStandIn("pref_general", "getlogindata", without);
            assertEquals("Fehler im Service", ShadowToast.getTextOfLatestToast());
            // The counts are those left by the successful load at 148, so a failed answer must not
            // clear either table.
            assertEquals(2, db.getReadableDatabase().rawQuery("SELECT * FROM tbl_user", null).getCount());
            assertEquals(3, db.getSpFirma().size());
        }
    }

    @Test
    public void loadUsersWithoutServerSaysSo() {
        // Port 1 on the local host is meant to have no listener, so the request fails to connect.
        prefs.edit().putString("hostname", "127.0.0.1").putString("port", "1").commit();
        click(open("pref_general"), "getlogindata");
        runTasks();
        assertEquals("Keine Verbindung zum Server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licenceIsRefusedAndNoModuleIsSet() throws Exception {
        // The sample data holds no licence file, so none of the three licence keys is written.
        clickWithStandIn("pref_license", "updateLicense");
        assertEquals("Keine Lizenzdatei auf dem Server gefunden", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("ChargenModule") || prefs.contains("ActivitiesModule") || prefs.contains("licensedTo"));
    }

    private String checkForUpdate(String versionLine) throws Exception {
        return checkForUpdate(versionLine, true);
    }

    private String checkForUpdate(String versionLine, boolean withApk) throws Exception {
        // The version file holds the version, then ";", then an optional hint such as "DROP".
        Files.write(new File(folder.getRoot(), "Plug-PlantProduktion.txt").toPath(), versionLine.getBytes());
        if (withApk) {
            // The package file is four bytes long, which the download check at 205 compares
            // against.
            Files.write(new File(folder.getRoot(), "Plug-PlantProduktion.apk").toPath(), new byte[]{'P', 'K', 3, 4});
        }
        UpdateServer server = new UpdateServer(folder.getRoot(), 443, new File("target/standin.p12"));
        try {
            click(open("pref_general"), "testForUpdate");
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            runTasks();
        } finally {
            server.stop();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // "1.1" is newer than the installed "1.0" that MainActivityTest reads from the version
        // label.
        checkForUpdate("1.1;");
        Intent install = shadowOf(app).getNextStartedActivity();
        // Other activities may be started before the installer intent, so intents are skipped
        // until one with ACTION_VIEW is found.
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(4, new File(app.getExternalFilesDir("Download"), "Plug-PlantProduktion.apk").length());
    }

    @Test
    public void sameOrOlderVersionSaysSoAndDropHintDropsTheDatabase() throws Exception {
        assertEquals("Zur Zeit ist keine neuere Version verfügbar", checkForUpdate("1.0;"));
        assertEquals("Die Version auf dem Updateserver ist älter als die Installierte.", checkForUpdate("0.9;"));
        // Opening the writable database creates PPP.db on disk, so its existence can be checked
        // after each DROP hint.
        DatabaseHelper.getInstance(app).getWritableDatabase();
        // The package file left by the earlier calls is removed, so the first DROP run has nothing
        // to download.
        new File(folder.getRoot(), "Plug-PlantProduktion.apk").delete();
        // With the download failing, the DROP hint is not acted on and the database file stays.
        assertEquals("Das Update konnte nicht geladen werden.", checkForUpdate("2.0;DROP", false));
        assertTrue(app.getDatabasePath("PPP.db").exists());
        checkForUpdate("2.0;DROP");
        assertFalse(app.getDatabasePath("PPP.db").exists());
    }

    @Test
    public void updateCheckWithoutServerSaysSo() {
        // No UpdateServer is started here, so the check fails; the test only asserts that the
        // message contains "(200)".
        click(open("pref_general"), "testForUpdate");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTasks();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("(200)"));
    }

    @Test
    public void databaseCopyIsHandedToAMailApp() throws Exception {
        DatabaseHelper.getInstance(app).getWritableDatabase();
        // The copy action is tried only after read access to external storage has been granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(open("pref_general"), "copyDatabase");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File copy = new File(app.getFilesDir(), "PPP_COPY.db");
        android.net.Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // the mail app reads the copy through the app's FileProvider, as Android 7 and later require
        assertEquals("content", stream.getScheme());
        assertEquals(copy.getName(), stream.getLastPathSegment());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Equal lengths show that the copy holds the whole database file.
        assertEquals(app.getDatabasePath("PPP.db").length(), copy.length());
        // Reading through the ContentResolver shows that the URI resolves through the provider to
        // the copy.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(copy.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void densityIsNamed() {
        click(open("pref_general"), "showdensity");
        // Robolectric's default screen density is medium, 160 dpi, which gives this text.
        assertEquals("DENSITY_MEDIUM... Dichte ist 160", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreResetOnlyWithTheDeveloperPassword() {
        prefs.edit().putString("edit_prefix", "12").commit();
        Robolectric.setupActivity(MainActivity.class);
        SettingsFragment general = open("pref_general");
        click(general, "deleteSettings");
        // A wrong password must leave the stored prefix untouched.
        answerPassword("1234");
        assertEquals("12", prefs.getString("edit_prefix", null));
        click(general, "deleteSettings");
        // Only "4711" clears the preferences, so the prefix then reads as null.
        answerPassword("4711");
        assertNull(prefs.getString("edit_prefix", null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Einstellungen zurückgesetzt!"));
    }

    @Test
    public void databaseIsRecreatedOnlyWithTheDeveloperPassword() {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        db.insertSampleProdData("1", "1200451");
        SettingsFragment general = open("pref_general");
        click(general, "recreateDatabase");
        // After a wrong password the database is kept, with the one row still present.
        answerPassword("0000");
        assertEquals(1, db.getProdCursor().getCount());
        click(general, "recreateDatabase");
        // The correct password recreates the database empty, so the production cursor has no rows.
        answerPassword("4711");
        assertEquals(0, db.getProdCursor().getCount());
    }
}
