package de.valribex.plug_plantproduktion;

import static de.valribex.plug_plantproduktion.TestSupport.runTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.valribex.plug_plantproduktion.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends StandInTestBase {
    private MainActivity activity;

    @Before
    public void setUp() {
        prefs.edit().putBoolean("ActivitiesModule", true).commit();
    }

    /** Starts the app, loads the production data with the work list and opens a list screen. */
    private View start(int menuItem, Class<? extends androidx.fragment.app.Fragment> screen) {
        activity = startLoaded();
        activity.onOptionsItemSelected(new RoboMenuItem(menuItem));
        return TestSupport.fragment(activity, screen).getView();
    }

    private static ExpandableListView list(View screen) {
        return screen.findViewById(android.R.id.list);
    }

    private static View group(ExpandableListView list, int position) {
        return list.getExpandableListAdapter().getGroupView(position, false, null, list);
    }

    /** Taps a group's first child row and returns the genus the batch screen then shows. */
    private String batchOfFirstChild(ExpandableListView list, int position) {
        list.expandGroup(position);
        View child = list.getExpandableListAdapter().getChildView(position, 0, true, null, list);
        list.performItemClick(child, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(position, 0)), 0);
        runTasks();
        View batch = TestSupport.fragment(activity, ChargenFragment.class).getView();
        assertTrue(batch.isShown());
        return ((EditText) batch.findViewById(R.id.gattung)).getText().toString();
    }

    private static AlertDialog dialogOf(View button) {
        button.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTasks();
    }

    private static void reset(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runTasks();
    }

    private static void choose(AlertDialog dialog, int spinner, String item) {
        Spinner s = dialog.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals(item)) {
                s.setSelection(i);
            }
        }
        runTasks();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String noFilter() {
        return activity.getString(R.string.aktive_filter) + " " + activity.getString(R.string.kein_filter);
    }

    private Cursor worklistRow(int id) {
        Cursor c = DatabaseHelper.getInstance(activity).getWorklistCursorBy_Id(id);
        c.moveToFirst();
        return c;
    }

    @Test
    public void productionListFiltersMarksAndOpensATappedBatch() {
        View screen = start(R.id.menu_prodliste, ProdListFragment.class);
        ExpandableListView list = list(screen);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());

        AlertDialog filter = dialogOf(screen.findViewById(R.id.setFilter));
        ((EditText) filter.findViewById(R.id.edStandort)).setText("H1%");
        confirm(filter);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(((TextView) screen.findViewById(R.id.tvFilter)).getText().toString().contains("Standort: H1%"));

        group(list, 0).findViewById(R.id.mark).performClick();
        assertTrue(((CheckBox) group(list, 0).findViewById(R.id.mark)).isChecked());
        assertEquals(activity.getColor(R.color.green), ((android.graphics.drawable.ColorDrawable) group(list, 0).getBackground()).getColor());
        Cursor ok = DatabaseHelper.getInstance(activity).getProdCursorById("P-1");
        ok.moveToFirst();
        assertEquals("J", ok.getString(ok.getColumnIndex("OK")));

        assertEquals("BEGON", batchOfFirstChild(list, 1));
    }

    @Test
    public void worklistMarkedRowsGetTheNewStatus() {
        View screen = start(R.id.menu_arbeitsliste, ActivityFragment.class);
        ExpandableListView list = list(screen);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(!screen.findViewById(R.id.statusumsetzen).isEnabled());
        group(list, 0).findViewById(R.id.mark).performClick();
        assertTrue(screen.findViewById(R.id.statusumsetzen).isEnabled());
        // a row without a shift offers none
        DatabaseHelper.getInstance(activity).getWritableDatabase().execSQL("UPDATE tbl_arbeitsliste SET WORKSHIFT = NULL WHERE _id = 2");

        AlertDialog status = dialogOf(screen.findViewById(R.id.statusumsetzen));
        assertEquals(2, ((Spinner) status.findViewById(R.id.spWorkshift)).getCount());
        choose(status, R.id.spStatus, "Done");
        confirm(status);
        Cursor row = worklistRow(1);
        assertEquals("Done", row.getString(row.getColumnIndex("STATUS")));
        assertEquals("J", row.getString(row.getColumnIndex("CHANGE")));
        assertEquals("1", ((TextView) activity.findViewById(R.id.taetigkeiten_count)).getText().toString());
    }

    @Test
    public void worklistActivityIsAssignedToACopyOfTheMarkedRow() {
        View screen = start(R.id.menu_arbeitsliste, ActivityFragment.class);
        ExpandableListView list = list(screen);
        group(list, 1).findViewById(R.id.mark).performClick();
        AlertDialog assign = dialogOf(screen.findViewById(R.id.taetigkeitzuweisen));
        choose(assign, R.id.spTaetigkeit, "Rücken");
        choose(assign, R.id.spStatus, "Planned");
        confirm(assign);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        Cursor copy = worklistRow(3);
        assertEquals("1200452", copy.getString(copy.getColumnIndex("CHARGENNR")));
        assertEquals("Rücken", copy.getString(copy.getColumnIndex("TAETIG_CODE")));
        assertEquals("Planned", copy.getString(copy.getColumnIndex("STATUS")));
        assertEquals("J", copy.getString(copy.getColumnIndex("CHANGE")));
    }

    @Test
    public void worklistLongPressChangesFinishingWeekAndPpText() {
        prefs.edit().putBoolean("showFertigung", true).commit();
        View screen = start(R.id.menu_arbeitsliste, ActivityFragment.class);
        ExpandableListView list = list(screen);
        // an empty week says so and changes nothing
        list.getOnItemLongClickListener().onItemLongClick(list, group(list, 0), 0, 0);
        AlertDialog week = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) week.findViewById(R.id.kw)).setText("");
        confirm(week);
        assertEquals(activity.getString(R.string.ungueltiger_wert), ShadowToast.getTextOfLatestToast());
        assertEquals(null, worklistRow(1).getString(worklistRow(1).getColumnIndex("FERTKW")));

        list.getOnItemLongClickListener().onItemLongClick(list, group(list, 0), 0, 0);
        week = ShadowAlertDialog.getLatestAlertDialog();
        // LFDATUM 21.01.2027 is Thursday of week 3
        assertEquals("3", ((EditText) week.findViewById(R.id.kw)).getText().toString());
        assertEquals("4", ((EditText) week.findViewById(R.id.tag)).getText().toString());
        week.findViewById(R.id.kwinc).performClick();
        week.findViewById(R.id.tagdec).performClick();
        ((EditText) week.findViewById(R.id.newValue)).setText("eilig");
        confirm(week);
        Cursor row = worklistRow(1);
        String fertkw = row.getString(row.getColumnIndex("FERTKW"));
        assertEquals("[4, 3]", java.util.Arrays.toString(de.valribex.plug_plantproduktion.custom.Utils.DateToKw(fertkw, "yyyy-MM-dd")));
        assertEquals("eilig", row.getString(row.getColumnIndex("PP_TEXT")));
        assertEquals("Planned", row.getString(row.getColumnIndex("STATUS")));
        assertEquals("J", row.getString(row.getColumnIndex("CHANGE")));
    }

    @Test
    public void productionListFilterRangesEmptyResultAndReset() {
        prefs.edit().putString("edit_prefix", "12").commit();
        View screen = start(R.id.menu_prodliste, ProdListFragment.class);
        ExpandableListView list = list(screen);
        AlertDialog filter = dialogOf(screen.findViewById(R.id.setFilter));
        assertEquals(activity.getString(R.string.kein_filter), ((Spinner) filter.findViewById(R.id.spPrkwbis)).getSelectedItem());
        // with the prefix "12", batch 00452 and up, production week up to 202650
        ((EditText) filter.findViewById(R.id.edCharge1)).setText("00452");
        choose(filter, R.id.spPrkwbis, "202650");
        confirm(filter);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("1200453", text(group(list, 0), R.id.textView1));
        assertTrue(text(screen, R.id.tvFilter).contains("202650"));

        filter = dialogOf(screen.findViewById(R.id.setFilter));
        choose(filter, R.id.spArtikel, "Pelargonie Rot");
        confirm(filter);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertTrue(text(screen, R.id.tvFilter).contains("Artikel: Pelargonie Rot"));

        // the dialog's reset and the screen's reset both clear every filter
        filter = dialogOf(screen.findViewById(R.id.setFilter));
        reset(filter);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(noFilter(), text(screen, R.id.tvFilter));
        filter = dialogOf(screen.findViewById(R.id.setFilter));
        choose(filter, R.id.spArtikel, "Pelargonie Rot");
        confirm(filter);
        screen.findViewById(R.id.resetFilter).performClick();
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(noFilter(), text(screen, R.id.tvFilter));
    }

    @Test
    public void productionListFollowsTheSortSettings() {
        prefs.edit().putBoolean("switchArtnr", true).commit();
        View screen = start(R.id.menu_prodliste, ProdListFragment.class);
        ExpandableListView list = list(screen);
        assertEquals("1200451", text(group(list, 0), R.id.textView1));
        assertEquals(activity.getString(R.string.prdhlfnr), text(screen, R.id.txt_artnr));
        assertEquals("TP104", text(group(list, 0), R.id.artnr));

        prefs.edit().putString("prodlistorder1", "p.STANDORT DESC").commit();
        assertEquals("1200452", text(group(list, 0), R.id.textView1));
        prefs.edit().putString("prodlistorder1", "p.PRKW ASC").putString("prodlistorder2", "CHARGENNR DESC").commit();
        assertEquals("1200453", text(group(list, 0), R.id.textView1));
        assertEquals("1200451", text(group(list, 1), R.id.textView1));
    }

    @Test
    public void worklistFilterDialogNarrowsEmptiesAndResets() {
        // the firms as the settings' login data load leaves them
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("INSERT INTO tbl_firmen (FIRMNR, BEZ) VALUES ('1', 'Gärtnerei Nord'), ('2', 'Gärtnerei Süd')");
        View screen = start(R.id.menu_arbeitsliste, ActivityFragment.class);
        ExpandableListView list = list(screen);
        AlertDialog filter = dialogOf(screen.findViewById(R.id.setFilter));
        choose(filter, R.id.spStatus, "Active");
        confirm(filter);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("1200452", text(group(list, 0), R.id.chargennr));
        assertTrue(text(screen, R.id.tvFilter).contains("Active"));

        filter = dialogOf(screen.findViewById(R.id.setFilter));
        choose(filter, R.id.spArtikel, "Fuchsie Weiss");
        confirm(filter);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertTrue(text(screen, R.id.tvFilter).contains("Artikel: Fuchsie Weiss"));

        filter = dialogOf(screen.findViewById(R.id.setFilter));
        choose(filter, R.id.spFirma, "Gärtnerei Süd");
        confirm(filter);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        filter = dialogOf(screen.findViewById(R.id.setFilter));
        reset(filter);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(noFilter(), text(screen, R.id.tvFilter));
    }

    @Test
    public void worklistFollowsItsSortSettingAndLongPressFiltersTheBatch() {
        prefs.edit().putString("edit_prefix", "12").commit();
        View screen = start(R.id.menu_arbeitsliste, ActivityFragment.class);
        ExpandableListView list = list(screen);
        prefs.edit().putString("worklistorder1", "CHARGENNR DESC").commit();
        assertEquals("1200452", text(group(list, 0), R.id.chargennr));

        // without showFertigung a long press puts the batch, less the prefix, into the filter
        list.getOnItemLongClickListener().onItemLongClick(list, group(list, 1), 1, 0);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("1200451", text(group(list, 0), R.id.chargennr));
        assertTrue(text(screen, R.id.tvFilter).contains("00451"));
    }

    @Test
    public void worklistMarkAllTogglesEveryShownRow() {
        View screen = start(R.id.menu_arbeitsliste, ActivityFragment.class);
        Button markAll = screen.findViewById(R.id.markAll);
        markAll.performClick();
        assertEquals(2, DatabaseHelper.getInstance(activity).getMarkedCursor().getCount());
        assertEquals(activity.getString(R.string.markierungaufheben), markAll.getText().toString());
        assertTrue(screen.findViewById(R.id.taetigkeitzuweisen).isEnabled());

        markAll.performClick();
        assertEquals(0, DatabaseHelper.getInstance(activity).getMarkedCursor().getCount());
        assertEquals(activity.getString(R.string.allesmarkieren), markAll.getText().toString());
        assertTrue(!screen.findViewById(R.id.taetigkeitzuweisen).isEnabled());
    }

    @Test
    public void worklistDialogsRefuseAMissingStatusOrActivity() {
        View screen = start(R.id.menu_arbeitsliste, ActivityFragment.class);
        ExpandableListView list = list(screen);
        group(list, 0).findViewById(R.id.mark).performClick();

        AlertDialog status = dialogOf(screen.findViewById(R.id.statusumsetzen));
        confirm(status);
        assertEquals("Kein Status gesetzt", ShadowToast.getTextOfLatestToast());
        assertTrue(status.isShowing());
        choose(status, R.id.spStatus, "Active");
        assertTrue(!((EditText) status.findViewById(R.id.edStartzeit)).getText().toString().isEmpty());
        assertEquals("", ((EditText) status.findViewById(R.id.edEndzeit)).getText().toString());
        status.dismiss();

        AlertDialog assign = dialogOf(screen.findViewById(R.id.taetigkeitzuweisen));
        choose(assign, R.id.spStatus, "Planned");
        confirm(assign);
        assertEquals("Keine Tätigkeiten ausgewählt", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        Cursor row = worklistRow(1);
        assertEquals("Open", row.getString(row.getColumnIndex("STATUS")));
    }

    @Test
    public void worklistTappedRowOpensItsBatchWithDeliveryWeekColumns() {
        prefs.edit().putBoolean("showLF_Artnr", true).putBoolean("showFertigung", true).commit();
        View screen = start(R.id.menu_arbeitsliste, ActivityFragment.class);
        ExpandableListView list = list(screen);
        assertEquals(activity.getString(R.string.lfkw), text(screen, R.id.lfkw_artnr));
        // LFDATUM 21.01.2027 is Thursday of week 3
        assertEquals("3/4", text(group(list, 0), R.id.artnr));
        list.expandGroup(0);
        assertEquals("3/4", text(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), R.id.cfertkw));
        assertEquals("PELAR", batchOfFirstChild(list, 0));
    }

    @Test
    public void workTableShowsGroupsTotalsAndFilters() {
        View screen = start(R.id.menu_arbeitsliste, ActivityFragment.class);
        screen.findViewById(R.id.taetigkeitentabelle).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TableActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(R.anim.slide_in_to_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        TableActivity table = Robolectric.buildActivity(TableActivity.class, open).setup().get();
        assertEquals(R.style.AppBaseThemeLight, table.getThemeResId());
        ExpandableListView list = table.findViewById(android.R.id.list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("800", ((TextView) table.findViewById(R.id.sum_menge)).getText().toString());
        assertEquals("2:00:00", ((TextView) table.findViewById(R.id.sum_plan)).getText().toString());

        AlertDialog filter = dialogOf(table.findViewById(R.id.setFilter));
        choose(filter, R.id.spStatus, "Active");
        confirm(filter);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("400", ((TextView) table.findViewById(R.id.sum_menge)).getText().toString());

        filter = dialogOf(table.findViewById(R.id.setFilter));
        ((EditText) filter.findViewById(R.id.edStandort)).setText("H9%");
        confirm(filter);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals("00:00", ((TextView) table.findViewById(R.id.sum_plan)).getText().toString());
        filter = dialogOf(table.findViewById(R.id.setFilter));
        reset(filter);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // the dialog's reset also clears the status filter, and the filter text says so
        assertEquals(noFilter(), ((TextView) table.findViewById(R.id.tvFilter)).getText().toString());
        table.findViewById(R.id.resetFilter).performClick();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("800", ((TextView) table.findViewById(R.id.sum_menge)).getText().toString());

        // a group's rows follow the filters, as its totals do
        DatabaseHelper.getInstance(activity).getWritableDatabase().execSQL("UPDATE tbl_arbeitsliste SET TAETIG_CODE = 'Rücken', STATUS = 'Open'");
        filter = dialogOf(table.findViewById(R.id.setFilter));
        ((EditText) filter.findViewById(R.id.edCharge)).setText("1200452");
        confirm(filter);
        assertEquals("400", ((TextView) table.findViewById(R.id.sum_menge)).getText().toString());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }
}
