package de.valribex.plug_plantproduktion;

import static de.valribex.plug_plantproduktion.TestSupport.runTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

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

    private static AlertDialog dialogOf(View button) {
        button.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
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

        list.expandGroup(1);
        View child = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        list.performItemClick(child, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        runTasks();
        View batch = TestSupport.fragment(activity, ChargenFragment.class).getView();
        assertTrue(batch.isShown());
        assertEquals("BEGON", ((EditText) batch.findViewById(R.id.gattung)).getText().toString());
    }

    @Test
    public void worklistMarkedRowsGetTheNewStatus() {
        View screen = start(R.id.menu_arbeitsliste, ActivityFragment.class);
        ExpandableListView list = list(screen);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(!screen.findViewById(R.id.statusumsetzen).isEnabled());
        group(list, 0).findViewById(R.id.mark).performClick();
        assertTrue(screen.findViewById(R.id.statusumsetzen).isEnabled());

        AlertDialog status = dialogOf(screen.findViewById(R.id.statusumsetzen));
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
    }

    @Test
    public void worklistLongPressChangesFinishingWeekAndPpText() {
        prefs.edit().putBoolean("showFertigung", true).commit();
        View screen = start(R.id.menu_arbeitsliste, ActivityFragment.class);
        ExpandableListView list = list(screen);
        list.getOnItemLongClickListener().onItemLongClick(list, group(list, 0), 0, 0);
        AlertDialog week = ShadowAlertDialog.getLatestAlertDialog();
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
    }

    @Test
    public void workTableShowsGroupsTotalsAndFilters() {
        View screen = start(R.id.menu_arbeitsliste, ActivityFragment.class);
        screen.findViewById(R.id.taetigkeitentabelle).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TableActivity.class.getName(), open.getComponent().getClassName());
        TableActivity table = Robolectric.buildActivity(TableActivity.class, open).setup().get();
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
    }
}
