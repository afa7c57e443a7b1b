package com.evnozo.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app here: the stand-in API server, then main on the Robolectric host, and prints
 * what the screen shows. It asserts nothing and is not part of the default test run:
 * mvn -B -q test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
	@Test
	public void start() throws Exception {
		ApiStub.start();
		main activity = Robolectric.buildActivity(main.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridview);
		View splash = activity.findViewById(R.id.splash);
		TextView launchtxt = activity.findViewById(R.id.launchtxt);
		try {
			ApiStub.waitFor(() -> splash.getVisibility() == View.GONE || !ShadowDialog.getShownDialogs().isEmpty());
		} catch (AssertionError e) {
			// still on the splash: it is printed below
		}
		System.out.println("== " + activity.getTitle());
		if (splash.getVisibility() == View.VISIBLE)
			System.out.println("splash: " + launchtxt.getText());
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			System.out.println("grid: " + ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ItemText)).getText());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!(dialog instanceof AlertDialog) || !dialog.isShowing())
				continue;
			ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf((AlertDialog) dialog);
			System.out.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage());
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE})
				if (((AlertDialog) dialog).getButton(which) != null && ((AlertDialog) dialog).getButton(which).getVisibility() == View.VISIBLE)
					System.out.println("  [" + ((AlertDialog) dialog).getButton(which).getText() + "]");
		}
	}
}
