/*
 * Checks the main screen of a freshly started MainActivity and the navigation from its options
 * menu. TestSupport.reset runs first, so the database is new and the production count reads 0. The
 * first screen shown must be the data screen. Selecting each menu item must make a view of the
 * matching screen visible. The settings item must start SettingsActivity.
 */
package de.valribex.plug_plantproduktion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDataScreenAndEveryScreenOpens() throws Exception {
        TestSupport.reset();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.vApp)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.prod_data_count)).getText().toString());
        assertTrue(activity.findViewById(R.id.daten_auslesen).isShown());
        // The two arrays are paired by index, so menu_charge must reveal setChangedData and
        // menu_daten must reveal daten_senden; the loop runs over items.length, so shown needs at
        // least as many entries.
        int[] items = {R.id.menu_charge, R.id.menu_wochen, R.id.menu_prodliste, R.id.menu_arbeitsliste, R.id.menu_daten};
        int[] shown = {R.id.setChangedData, R.id.info, R.id.txt_artnr, R.id.lfkw_artnr, R.id.daten_senden};
        for (int i = 0; i < items.length; i++) {
            activity.onOptionsItemSelected(new RoboMenuItem(items[i]));
            View v = activity.findViewById(shown[i]);
            assertTrue(v.isShown());
        }
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_einstellungen));
        // The menu item does not show the settings screen in place; it starts SettingsActivity,
        // which is read back as the next started intent.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
