/*
 * Tests CallController's static methods against a device log held in the file named by
 * LOGCAT_BUFFER and a call.txt under emulated storage. Before each test, setUp removes call.txt.
 * Each test then writes the lines it needs, calls one method and checks the result or the files.
 * Where a file changes after the call returns, the test polls.
 */
package com.solravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

// Runs through the stand-ins in stubs/: the device log is the file $LOGCAT_BUFFER (see pom.xml).
public class CallControllerTest {

	/**
	 * If LOGCAT_BUFFER is unset, getenv returns null, and the File constructor throws, so the
	 * class fails to load.
	 */
	private static final File BUFFER = new File(System.getenv("LOGCAT_BUFFER"));
	private static final File CALL = new File("/storage/emulated/0/call.txt");
	private static final String SCHEDULED = "12-11 10:00:00.000 I/CallTest( 100): CSFBMO schdeuled 10:00";
	private static final String ACTIVE = "12-11 10:00:05.000 D/Telecom( 200): Call state Converted2: IDLE/ACTIVE";

	@Before
	public void setUp() {
		CALL.getParentFile().mkdirs();
		// Deleting call.txt gives each test no call.txt at the start, which
		// callConnectionStatusFailsWithoutCallTxt depends on.
		CALL.delete();
	}

	private static void write(File file, String... lines) throws IOException {
		Files.write(file.toPath(), Arrays.asList(lines));
	}

	/**
	 * Checks up to 50 times, 100 ms apart (about 5 seconds), then once more, so a late change
	 * still counts.
	 */
	private static boolean poll(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return done.getAsBoolean();
	}

	@Test
	public void readCallstatePassesOnActiveFirstLineAndClearsLog() throws Exception {
		// Joining both texts on one line puts the schedule and the ACTIVE state together in the
		// first log line.
		write(BUFFER, SCHEDULED + " " + ACTIVE);
		assertEquals("PASS", CallController.ReadCallstate("CSFBMO", "10:00"));
		assertTrue(poll(() -> BUFFER.length() == 0));
	}

	@Test
	public void readCallstateHandsUndecidedFirstLineToCallTxt() throws Exception {
		write(BUFFER, SCHEDULED);
		write(CALL, SCHEDULED, ACTIVE);
		assertEquals("PASS", CallController.ReadCallstate("CSFBMO", "10:00"));
	}

	@Test
	public void readCallstateFailsOnEmptyLog() throws Exception {
		// An empty log is expected to give FAIL even though call.txt alone would pass.
		write(BUFFER);
		write(CALL, SCHEDULED, ACTIVE);
		assertEquals("FAIL", CallController.ReadCallstate("CSFBMO", "10:00"));
	}

	@Test
	public void callConnectionStatusNeedsScheduledLineBeforeActive() throws Exception {
		write(CALL, SCHEDULED, ACTIVE);
		assertEquals("PASS", CallController.CallConnectionStatus("CSFBMO", "10:00"));
		assertEquals("FAIL", CallController.CallConnectionStatus("CSFBMO", "11:00"));
		// Same lines in reverse order, so ACTIVE comes before the schedule.
		write(CALL, ACTIVE, SCHEDULED);
		assertEquals("FAIL", CallController.CallConnectionStatus("CSFBMO", "10:00"));
	}

	@Test
	public void callConnectionStatusFailsWithoutCallTxt() {
		assertEquals("FAIL", CallController.CallConnectionStatus("CSFBMO", "10:00"));
	}

	@Test
	public void callUpdateSavesDeviceLog() throws Exception {
		write(BUFFER, SCHEDULED, ACTIVE);
		write(CALL, "old");
		CallController.CallUpdate();
		// Equal length, then equal lines, shows the old call.txt was fully replaced.
		assertTrue(poll(() -> CALL.length() == BUFFER.length()));
		assertEquals(Files.readAllLines(BUFFER.toPath()), Files.readAllLines(CALL.toPath()));
	}

	@Test
	public void delRunnableDeletesCallTxt() throws Exception {
		write(CALL, SCHEDULED);
		new CallController.delRunnable().run();
		assertFalse(CALL.exists());
	}
}
