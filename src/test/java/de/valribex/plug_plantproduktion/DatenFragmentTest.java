package de.valribex.plug_plantproduktion;

import static de.valribex.plug_plantproduktion.TestSupport.runTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.valribex.plug_plantproduktion.utils.DatabaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class DatenFragmentTest extends StandInTestBase {

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadProductionDataFillsTablesCountsAndScreens() {
        prefs.edit().putBoolean("ActivitiesModule", true).commit();
        MainActivity activity = startLoaded();
        assertEquals("3", text(activity, R.id.prod_data_count));
        assertEquals("4", text(activity, R.id.prod_data_standort));
        assertEquals("2", text(activity, R.id.prod_data_taetigkeiten));
        assertEquals("2", text(activity, R.id.prod_data_arbeitsliste));
        assertEquals("3.2", text(activity, R.id.vCfg));
        assertEquals("1.7", text(activity, R.id.vSvc));
        assertEquals(4, ((Spinner) activity.findViewById(R.id.defaultstandort)).getCount());
        ExpandableListView list = TestSupport.fragment(activity, ProdListFragment.class).getView().findViewById(android.R.id.list);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void unsentChangesAskFirstAndNoKeepsThem() {
        MainActivity activity = startLoaded();
        DatabaseHelper.getInstance(activity).setChanged("1", "Y");
        activity.findViewById(R.id.daten_auslesen).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runTasks();
        assertEquals(1, DatabaseHelper.getInstance(activity).getProdChangedCursor().getCount());
    }

    @Test
    public void loadWithoutLocationsVersionOrMachineGroupsStillLoadsTheBatches() throws Exception {
        prefs.edit().putBoolean("ActivitiesModule", true).commit();
        restartWithout("getLocationData", "Version", "getMaschgrp");
        MainActivity activity = startLoaded();
        assertEquals("3", text(activity, R.id.prod_data_count));
        assertEquals("0", text(activity, R.id.prod_data_standort));
        assertEquals("2", text(activity, R.id.prod_data_arbeitsliste));
    }

    @Test
    public void serverThatClosesBeforeAnsweringSaysSoAndKeepsTheData() throws Exception {
        MainActivity activity = startLoaded();
        for (boolean greet : new boolean[] {false, true}) {
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                new Thread(() -> {
                    try (Socket s = server.accept()) {
                        if (greet) {
                            s.getOutputStream().write("200 PATAS\n".getBytes());
                            new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                        }
                    } catch (IOException e) {
                        // the test fails on the toast
                    }
                }).start();
                prefs.edit().putString("port", String.valueOf(server.getLocalPort())).commit();
                ShadowToast.reset();
                activity.findViewById(R.id.daten_auslesen).performClick();
                runTasks();
                assertEquals("Keine Antwort vom Server", ShadowToast.getTextOfLatestToast());
                assertEquals("3", text(activity, R.id.prod_data_count));
            }
        }
    }

    @Test
    public void loadOrderDataFillsOrderTables() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.order_daten_auslesen).performClick();
        runTasks();
        assertEquals("2", text(activity, R.id.order_data_count));
        assertEquals("3", text(activity, R.id.order_data_availability));
        assertEquals("6", text(activity, R.id.order_data_weeks));
        assertEquals("4", DatabaseHelper.getInstance(activity).getTrays("W-P-2-P"));
        assertTrue(!prefs.getString("lastUpdateOrder", "---").equals("---"));
        // a table the service does not give stays empty, and the others load
        restartWithout("getAvailabilityData", "getWeeksData", "getWeeksGroupData");
        activity.findViewById(R.id.order_daten_auslesen).performClick();
        runTasks();
        assertEquals("2", text(activity, R.id.order_data_count));
        assertEquals("0", text(activity, R.id.order_data_availability));
        restartWithout("getOrderData");
        activity.findViewById(R.id.order_daten_auslesen).performClick();
        runTasks();
        assertEquals("0", text(activity, R.id.order_data_count));
        assertEquals("6", text(activity, R.id.order_data_weeks));
    }

    @Test
    public void sendWritesChangedBatchesAndWorklistToTheServiceAndMarksThemSent() throws Exception {
        prefs.edit().putBoolean("ActivitiesModule", true).putBoolean("writeTrays", true).putBoolean("writeLocation", true).putBoolean("writeText", true).commit();
        MainActivity activity = startLoaded();
        DatabaseHelper.getInstance(activity).updateProd("1", "7", "40.0", "280.0", "H1-07", "Jungpflanzen", "umgetopft");
        DatabaseHelper.getInstance(activity).UpdateStatus("1", "Done", "", "", "", "", "1", "");
        activity.findViewById(R.id.daten_senden).performClick();
        runTasks();
        assertTrue(ShadowToast.showedToast("1 Datensatz gesendet"));
        assertEquals("0", text(activity, R.id.send_count));
        assertEquals("0", text(activity, R.id.taetigkeiten_count));
        assertEquals("Done", backend.table("getWorklist").getJSONObject(0).getString("STATUS"));
        JSONObject row = backend.table("GetProdData").getJSONObject(0);
        assertEquals(7, row.getInt("TRAYANZAHL"));
        assertEquals("H1-07", row.getString("STANDORT"));
        assertEquals("Jungpflanzen umgetopft", row.getString("TEXT"));
        // the next load returns what was sent
        activity.findViewById(R.id.daten_auslesen).performClick();
        runTasks();
        Cursor batch = DatabaseHelper.getInstance(activity).getCharge("1200451");
        batch.moveToFirst();
        assertEquals(7, batch.getInt(20));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendWithoutChangedBatchesSendsWorklistAndPhotos() throws Exception {
        prefs.edit().putBoolean("ActivitiesModule", true).putBoolean("PhotosModule", true).commit();
        MainActivity activity = startLoaded();
        DatabaseHelper.getInstance(activity).setPPText(1, "erledigt");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/PPP");
        new File(pictures, "ARCHIVE").mkdirs();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                new FileOutputStream(new File(pictures, "PPP_1200451_20261217_080000.jpg")));
        // a file that is no picture is not sent and stays
        Files.write(new File(pictures, "PPP_1200452_20261217_080000.jpg").toPath(), "kein Bild".getBytes());
        activity.findViewById(R.id.daten_senden).performClick();
        runTasks();
        assertEquals("erledigt", backend.table("getWorklist").getJSONObject(0).getString("PP_TEXT"));
        assertTrue(new File(folder.getRoot(), "PPP_1200451_20261217_080000.jpg").exists());
        assertTrue(new File(pictures, "ARCHIVE/PPP_1200451_20261217_080000.jpg").exists());
        assertTrue(new File(pictures, "PPP_1200452_20261217_080000.jpg").exists());
        assertEquals("1", text(activity, R.id.photo_count));
    }

    @Test
    public void noServerSaysSoOnLoadAndSendAndKeepsTheData() throws Exception {
        MainActivity activity = startLoaded();
        backend.stop();
        activity.findViewById(R.id.daten_auslesen).performClick();
        runTasks();
        assertEquals("Keine Antwort vom Server", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(activity, R.id.prod_data_count));
        DatabaseHelper.getInstance(activity).setChanged("1", "Y");
        ShadowToast.reset();
        activity.findViewById(R.id.daten_senden).performClick();
        runTasks();
        assertEquals("Keine Antwort vom Server", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseHelper.getInstance(activity).getProdChangedCursor().getCount());
    }

    @Test
    public void answerThatIsNoTableSaysSoAndLeavesTablesEmpty() throws Exception {
        MainActivity activity = startLoaded();
        backend.stop();
        File empty = folder.newFile("empty.json");
        Files.write(empty.toPath(), "{}".getBytes());
        backend = new Backend(empty, folder.getRoot());
        backend.start(Integer.parseInt(prefs.getString("port", "")), 20723);
        activity.findViewById(R.id.daten_auslesen).performClick();
        runTasks();
        assertEquals("FEHLER: VPP_PROD_APP", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseHelper.getInstance(activity).getProdCursor().getCount());
    }
}
