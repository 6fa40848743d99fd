/*
 * Decides whether a scheduled call test reached an active call by scanning Android logcat text,
 * reporting "PASS" or "FAIL" as strings. ReadCallstate reads a one-shot logcat dump and hands
 * undecided cases to CallConnectionStatus, which scans /storage/emulated/0/call.txt instead. That
 * file is written by callRunnable, which CallUpdate starts on a new thread, through
 * commandLineMethod; delRunnable only removes it. A missing or unreadable call.txt makes
 * CallConnectionStatus report FAIL.
 */
package com.solravia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CallController {

	// Checks the current logcat output for a scheduled test followed by an active call state;
	// falls back to the saved call.txt log when the first line does not decide it.
	public static String ReadCallstate(String test, String timestamp) {
		boolean csfbmo = false;
		boolean mo911 = false;
		boolean mo911Test2 = false;
		Process process = null;
		try {
			// The -d flag dumps the current log buffer and exits, so the reader below sees a
			// finite stream; empty output skips the loop and ends in FAIL.
			process = Runtime.getRuntime().exec("logcat -d");
		} catch (IOException e) {
			return "FAIL";
		}
		try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				if (line.contains("CSFBMO schdeuled") && line.contains(timestamp)) {
					System.out.println("csfbmo lib : csfbmostart:" + line);
					csfbmo = true;
					mo911 = false;
					mo911Test2= false;
				}
				else if (line.contains("911MOTest1 schdeuled") && line.contains(timestamp)) {
					System.out.println("911MO lib : 911mostart:" + line);
					mo911 = true;
					csfbmo = false;
					mo911Test2= false;
				}
				else if (line.contains("911MOTest2 schdeuled") && line.contains(timestamp)) {
					System.out.println("911MO lib : 911mostart:" + line);
					mo911 = false;
					csfbmo = false;
					mo911Test2= true;
				}
				// This runs on the same line as the marker checks above, so one line holding both
				// a marker and the active state passes at once.
				if (csfbmo == true && line.contains("Call state Converted2: IDLE/ACTIVE")) {
					System.out.println("csfbmo lib :" + line);
					mo911 = false;
					csfbmo = false;
					mo911Test2= false;
					try {
						// Clearing the buffer keeps this marker out of the next dump; a failure
						// here is only printed and the result stays PASS.
						process = Runtime.getRuntime().exec("logcat -c");
						return "PASS";
					} catch (Exception e) {
						e.printStackTrace();
						return "PASS";
					}
				}
				if (mo911 == true && line.contains("Call state Converted2: IDLE/ACTIVE")) {
					System.out.println("911MO lib :" + line);
					mo911 = false;
					csfbmo = false;
					mo911Test2= false;
					try {
						process = Runtime.getRuntime().exec("logcat -c");
						return "PASS";
					} catch (Exception e) {
						e.printStackTrace();
						return "PASS";
					}
				}
				
				if (mo911Test2 == true && line.contains("Call state Converted2: IDLE/ACTIVE")) {
					System.out.println("911MO lib :" + line);
					mo911 = false;
					csfbmo = false;
					mo911Test2= false;
					try {
						process = Runtime.getRuntime().exec("logcat -c");
						return "PASS";
					} catch (Exception e) {
						e.printStackTrace();
						return "PASS";
					}
				}
				else {
					System.out.println("default case 911MO lib :");
					return CallConnectionStatus(test, timestamp);
				}
			}
		} catch (IOException e) {

			return "FAIL";

		}
		return "FAIL";
	}

	/**
	 * Removes call.txt if present and does nothing when it is absent.
	 */
	public static class delRunnable implements Runnable {

		@Override
		public void run() {

			String loc = "/storage/emulated/0/call.txt";
			File call = new File(loc);
			if (call.exists()) {
				call.delete();
			}
		}

	}

	// Replaces call.txt with a fresh timestamped logcat capture.
	public static class callRunnable implements Runnable {

		@Override
		public void run() {

			String loc = "/storage/emulated/0/call.txt";
			File call = new File(loc);
			if (call.exists()) {
				call.delete();
			}
			commandLineMethod("su -c logcat -v time >" + loc);
		}
	}

	/**
	 * Returns at once; call.txt is only filled once the started thread has run its command.
	 */
	public static void CallUpdate() {
		new Thread(new callRunnable()).start();
	}

	/**
	 * waitFor blocks the calling thread until the command exits, and an interrupt is only printed;
	 * a start failure becomes a RuntimeException that ends the calling thread.
	 */
	private static void commandLineMethod(String command) {

		try {

			Process p = Runtime.getRuntime().exec(command);

			try {

				p.waitFor();

			} catch (InterruptedException e) {


				e.printStackTrace();

			}

		} catch (IOException e) {

			throw new RuntimeException(e);

		}

	}

	public static String CallConnectionStatus(String test, String timestamp) {

		System.out.println("CallConnectionStatus : Test="+test+",Timestamp :"+timestamp);
		File file = new File("/storage/emulated/0", "call.txt");
		String statusCheck = "FAIL";
		boolean currenttest = false;
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;

			while ((line = br.readLine()) != null) {

				System.out.println("line by line 911MO lib :" + line);
				// The marker text is matched exactly as spelled, e.g. test "911MOTest1" needs
				// "911MOTest1 schdeuled" plus the timestamp on one line.
				if (line.contains(test+" schdeuled")&& line.contains(timestamp)) {
					System.out.println("current test 911MO lib :" + line);
					currenttest = true;
				}
				// The flag stays set across lines, so the first active-state line anywhere after
				// the marker returns PASS, while such lines before it are ignored.
				if ((currenttest == true) && line.contains("Call state Converted2: IDLE/ACTIVE")) {

					statusCheck ="PASS";
					currenttest = false;
					return statusCheck;
				}
			}
		} catch (IOException e) {

			statusCheck = "FAIL";

		}
		return statusCheck;
		
	}

}
