package de.valribex.plug_plantproduktion;

import static de.valribex.plug_plantproduktion.TestSupport.runTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.valribex.plug_plantproduktion.utils.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargenFragmentTest extends StandInTestBase {
    private MainActivity activity;
    private View batch;
    private View weeks;

    @Before
    public void setUp() {
        prefs.edit().putString("edit_prefix", "12").commit();
    }

    /** Starts the app, loads production and order data from the stand-in and opens the batch screen. */
    private void start() {
        activity = startLoaded();
        activity.findViewById(R.id.order_daten_auslesen).performClick();
        runTasks();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_charge));
        batch = TestSupport.fragment(activity, ChargenFragment.class).getView();
        weeks = TestSupport.fragment(activity, WeeksFragment.class).getView();
    }

    private void search(String typed) {
        EditText number = batch.findViewById(R.id.chargennr);
        number.requestFocus();
        shadowOf(activity).setCurrentFocus(number);
        number.setText(typed);
        number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String field(View screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private void touch(int id) {
        batch.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Types into the dialog that is open now and confirms with the keyboard's done key. */
    private AlertDialog enter(String value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.newValue);
        input.setText(value);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return dialog;
    }

    private Cursor stored(String number) {
        Cursor c = DatabaseHelper.getInstance(activity).getCharge(number);
        c.moveToFirst();
        return c;
    }

    @Test
    public void typedNumberShowsTheBatchAndItsWeeks() {
        start();
        search("00451");
        assertEquals("PELAR", field(batch, R.id.gattung));
        assertEquals("10", field(batch, R.id.kisten));
        assertEquals("400.0", field(batch, R.id.menge));
        assertEquals("H1-05", field(batch, R.id.standort));
        assertEquals("202650", field(batch, R.id.prkw));
        assertEquals("1200451", field(weeks, R.id.chargennr));
        assertEquals("2", field(weeks, R.id.freikisten));
        assertEquals("100", field(weeks, R.id.freipflanzen));
        // header plus the weeks 202703, 202704 and 202705 of the batch's group
        ListView list = weeks.findViewById(android.R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        // the batch's own weeks are marked, also in a row that then shows other weeks
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View own = rows.getView(0, null, list);
        assertEquals(activity.getColor(android.R.color.holo_blue_light), ((ColorDrawable) own.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) rows.getView(1, own, list).getBackground()).getColor());
    }

    @Test
    public void stripKwShowsWeeksWithoutTheYear() {
        prefs.edit().putBoolean("stripKw", true).commit();
        start();
        search("00451");
        assertEquals("50", field(batch, R.id.prkw));
        assertEquals("03", field(weeks, R.id.lfkw));
    }

    @Test
    public void unknownNumberSaysSoAndEmptiesBothScreens() {
        start();
        search("00451");
        search("99999");
        assertEquals("Charge 1299999 nicht gefunden", ShadowToast.getTextOfLatestToast());
        assertEquals("", field(batch, R.id.gattung));
        assertEquals(View.GONE, weeks.findViewById(R.id.weeksData).getVisibility());
        assertEquals(View.VISIBLE, weeks.findViewById(R.id.info).getVisibility());
    }

    @Test
    public void otherLocationAsksAndYesTakesTheDefaultLocation() {
        start();
        search("00452");
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("H1-05", field(batch, R.id.standort));
        // an additional location goes to the location, not to the product text
        touch(R.id.zusatzstandort);
        enter("-B");
        assertEquals("H1-05-B", field(batch, R.id.standort));
        assertEquals("Jungpflanzen", field(batch, R.id.text));
        batch.findViewById(R.id.setChangedData).performClick();
        assertEquals("H1-05-B", stored("1200452").getString(19));
        assertEquals("Jungpflanzen", stored("1200452").getString(16));
    }

    @Test
    public void withoutLocationsNoLocationIsAskedOrChanged() throws Exception {
        restartWithout("getLocationData");
        start();
        ShadowAlertDialog.reset();
        search("00452");
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("H2-01", field(batch, R.id.standort));
        touch(R.id.zusatzstandort);
        enter("-B");
        assertEquals("H2-01", field(batch, R.id.standort));
    }

    @Test
    public void scannedNumberOpensTheBatchWithoutPrefix() {
        prefs.edit().putBoolean("scanEnabled", true).commit();
        start();
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        batch.findViewById(R.id.scan).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "1200453").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        assertEquals("00453", field(batch, R.id.chargennr));
        assertEquals("BEGON", field(batch, R.id.gattung));
    }

    @Test
    public void changedBoxesAreSavedForSending() {
        start();
        search("00451");
        touch(R.id.kisten);
        enter("5");
        assertEquals("200.0", field(batch, R.id.menge));
        batch.findViewById(R.id.setChangedData).performClick();
        assertEquals("Charge 00451 gespeichert", ShadowToast.getTextOfLatestToast());
        Cursor saved = stored("1200451");
        assertEquals(5, saved.getInt(20));
        assertEquals("Y", saved.getString(23));
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.send_count)).getText().toString());
    }

    @Test
    public void amountAndTextDialogsRecomputeAndAppend() {
        prefs.edit().putBoolean("calcVPEH", true).commit();
        start();
        search("00451");
        touch(R.id.menge);
        enter("250");
        assertEquals("6", field(batch, R.id.kisten));
        touch(R.id.vpeh);
        enter("50");
        assertEquals("300.0", field(batch, R.id.menge));
        touch(R.id.zusatztext);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.Spinner modules = dialog.findViewById(R.id.spTextbaustein);
        modules.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.newValue)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        String text = field(batch, R.id.zusatztext);
        assertTrue(text, text.startsWith("Schädlinge"));
        batch.findViewById(R.id.setChangedData).performClick();
        Cursor saved = stored("1200451");
        assertEquals(6, saved.getInt(20));
        assertEquals(text, saved.getString(26));
    }

    @Test
    public void invalidNumberSaysSoAndKeepsTheDialog() {
        start();
        search("00451");
        touch(R.id.kisten);
        AlertDialog dialog = enter("zehn");
        assertEquals("Ungültiger Wert", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("10", field(batch, R.id.kisten));
    }

    @Test
    public void unchangedBatchIsNotSavedAndLeavingAChangedOneAsks() {
        start();
        search("00451");
        batch.findViewById(R.id.setChangedData).performClick();
        assertEquals("Charge 00451 wurde nicht geändert", ShadowToast.getTextOfLatestToast());
        touch(R.id.kisten);
        enter("4");
        touch(R.id.chargennr);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.charge_geaendert), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", field(batch, R.id.kisten));
        assertEquals(10, stored("1200451").getInt(20));
    }

    @Test
    public void photoGoesToPicturesAndIsCounted() throws Exception {
        prefs.edit().putBoolean("PhotosModule", true).commit();
        // the device's shared storage, where Pictures lies
        File storage = folder.newFolder("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        start();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        search("00451");
        batch.findViewById(R.id.takePicture).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("de.valribex.plug_plantproduktion.provider", target.getAuthority());
        String name = target.getLastPathSegment();
        assertTrue(name, name.matches("PPP_1200451_\\d{8}_\\d{6}\\.jpg"));
        // the camera app writes the photo
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/PPP"), name);
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.photo_count)).getText().toString());
        assertFalse(new File(photo.getParentFile(), "ARCHIVE").isFile());
    }
}
