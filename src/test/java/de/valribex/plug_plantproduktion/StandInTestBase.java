package de.valribex.plug_plantproduktion;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** Tests that run the app against the stand-in back-end, started afresh for each test. */
public abstract class StandInTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Backend backend;
    protected SharedPreferences prefs;

    @Before
    public void startStandIn() throws Exception {
        TestSupport.reset();
        backend = TestSupport.startBackend(RuntimeEnvironment.getApplication(), folder.getRoot());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app and loads the production data from the stand-in, as the data screen's button does. */
    protected MainActivity startLoaded() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.daten_auslesen).performClick();
        TestSupport.runTasks();
        return activity;
    }

    /** Starts the stand-in afresh without the tables named, so that it answers their reads as unknown. */
    protected void restartWithout(String... tables) throws Exception {
        backend.stop();
        backend = TestSupport.startBackend(RuntimeEnvironment.getApplication(), folder.getRoot(), tables);
    }

    @After
    public void stopStandIn() throws Exception {
        backend.stop();
    }
}
