/*
 * Ends the whole process: doRestart launches this activity, and its onCreate calls System.exit(0)
 * right after normal creation.
 */
package de.valribex.plug_plantproduktion.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MagicAppRestart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.exit(0);
	}

	public static void doRestart(Activity c) {
		c.startActivity(new Intent(c.getApplicationContext(), MagicAppRestart.class));
	}

}
