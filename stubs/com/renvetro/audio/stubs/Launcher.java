/*
 * LAUNCHER (stand-in for the phone's home screen): starts BRActivity in Robolectric through its JUnit
 * runner, with the stand-in speakers paired (Phone, Speaker), then reads lines from standard input until
 * "quit" or its end and does each as the user or the phone's system would; "show" prints the screen.
 * Not part of the app. Run it with stubs/start.
 */
package com.renvetro.audio.stubs;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.DeviceShadow.class)
public class Launcher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Phone phone = new Phone().launch();
		System.out.println("started; type show, tap ID, item N, button positive|negative|neutral, key back|menu, ... quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.equals("quit")) {
				break;
			}
			System.out.println("> " + line);
			try {
				System.out.print(phone.perform(line));
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			System.out.flush();
		}
	}
}
