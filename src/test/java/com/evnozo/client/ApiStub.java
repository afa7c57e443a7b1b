package com.evnozo.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.evnozo.client.api.Model;
import com.evnozo.client.api.URLParam;
import com.evnozo.client.api.User;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: starts stubs/ApiServer.java once per JVM and points the JVM's HTTP proxy at it,
 * resets the app's static state, and runs the main looper while worker threads finish.
 */
public class ApiStub {
	public static void start() throws Exception {
		if (System.getProperty("http.proxyPort") == null) {
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiServer.java", String.valueOf(port))
					.redirectErrorStream(true).redirectOutput(new File("target/apiserver.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(100)) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					assertTrue("stand-in server did not start", System.currentTimeMillis() < end && server.isAlive());
				}
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
		// a phone that is used by touch
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ReflectionHelpers.setStaticField(main.class, "loaded", false);
		main.loggedin = false;
		URLParam.LoginStr = "";
		URLParam.ZIDInfos = null;
		CheckAlarmReceiver.ShowCount = 0;
	}

	/** Runs the main looper until the condition holds; worker threads post their results to it. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** Registers a new account through the app's api and saves it as main.autoReg does. */
	public static Model.AutoRegStatusInfo logIn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Model.AutoRegStatusInfo account = User.UserAutoReg(context);
		URLParam.LoginStr = account.LoginStr;
		context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("loginstr", account.LoginStr)
				.putString("username", account.UserName).putString("password", account.PassWord).commit();
		return account;
	}

	public static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static boolean dialogShowing() {
		return latest() != null && latest().isShowing();
	}

	/** Waits for an alert dialog that shows, and returns the newest one. */
	public static AlertDialog dialog() throws Exception {
		waitFor(ApiStub::dialogShowing);
		return latest();
	}

	/** Presses a dialog button; the dialog hands the click to the main looper. */
	public static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public interface Step {
		void run() throws Exception;
	}

	/** Does the step with the network down (the proxy at a closed port); returns the retry dialog it brings. */
	public static AlertDialog offline(Step step) throws Exception {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			step.run();
			waitFor(() -> dialogShowing() && latest().getButton(DialogInterface.BUTTON_POSITIVE) != null
					&& "重试".contentEquals(latest().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
			return latest();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
