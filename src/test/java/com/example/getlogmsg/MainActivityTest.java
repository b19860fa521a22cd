/*
 * Drives MainActivity under Robolectric against real files under /data and /mnt/media_rw and an
 * in-memory FTP server. Each test clicks Open and waits for the log to show the open message. It
 * then clicks Close and checks one outcome: a copy to each disk folder, a toast and deletion, an
 * upload, or a kept renamed log.
 */
package com.example.getlogmsg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import org.junit.*;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.*;
import org.mockftpserver.fake.filesystem.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final File LOG = new File("/data/logcat.txt");
	private MainActivity activity;
	private FakeFtpServer server = new FakeFtpServer();

	@Before
	public void setUp() throws Exception {
		// Wipes earlier logs and disk folders through a shell, so each test starts with no log
		// file, no renamed logs and an empty disk root.
		Runtime.getRuntime().exec(new String[] {"sh", "-c", "rm -rf /data/logcat* /mnt/media_rw; mkdir -p /data /mnt/media_rw"}).waitFor();
		activity = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.example.getlogmsg")).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startShowsTheButtons() {
		assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals("Open", ((Button) activity.findViewById(R.id.open)).getText().toString());
		assertEquals("Close", ((Button) activity.findViewById(R.id.close)).getText().toString());
	}

	@Test
	public void openWritesTheLogWithOneLogcatTillClose() throws Exception {
		long before = logcats();
		open();
		open();
		// Two opens in a row must leave just one extra tail child process, and closing must stop
		// it.
		await(() -> logcats() == before + 1);
		activity.findViewById(R.id.close).performClick();
		await(() -> logcats() == before);
	}

	@Test
	public void closeCopiesTheLogToEveryDiskAndShowsProgress() throws Exception {
		new File("/mnt/media_rw/sda1").mkdir();
		new File("/mnt/media_rw/sdb1").mkdir();
		openThenClose();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("uploading........Please Waiting....", shadowOf(dialog).getMessage());
		await(() -> read("/mnt/media_rw/sda1/logcat.txt").contains("D/logtool: open") && read("/mnt/media_rw/sdb1/logcat.txt").contains("D/logtool: open"));
		// The dialog must stay up through 4999 ms of main-looper time and be gone after one more,
		// which pins its dismissal to exactly five seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closeWithoutDiskOrNetworkAsksForDiskAndDeletesTheLog() throws Exception {
		// With no active network and no disk folder, Close has neither a copy target nor an upload
		// path.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openThenClose();
		assertTrue(ShadowToast.showedToast("Please Insert U disk,Then try again !!!!\n"));
		await(() -> !LOG.exists());
		assertEquals(0, renamedLogs().length);
	}

	@Test
	public void closeUploadsTheLogAndDeletesIt() throws Exception {
		startServer("FTP_PASSWORD");
		openThenClose();
		await(() -> ShadowToast.showedToast("LOG File upload Copleted !!!!\n") && renamedLogs().length == 0);
		FileEntry uploaded = (FileEntry) server.getFileSystem().listFiles("/").get(0);
		// Expected name: logcat_error_, a four-digit field and five more underscore-separated
		// two-digit fields, then .txt.
		assertTrue(uploaded.getName().matches("logcat_error_\\d{4}(_\\d\\d){5}\\.txt"));
		assertTrue(new String(uploaded.createInputStream().readAllBytes()).contains("D/logtool: open"));
	}

	@Test
	public void closeKeepsTheLogWhenTheLoginIsRefused() throws Exception {
		startServer("another password");
		openThenClose();
		await(() -> ShadowLog.getLogsForTag("logtool").stream().anyMatch(item -> item.msg.startsWith("FTP login refused")));
		assertTrue(server.getFileSystem().listFiles("/").isEmpty());
		assertEquals(1, renamedLogs().length);
	}

	private void startServer(String password) {
		// Port 21 and the FTP_USERNAME account must match what the app connects with; only the
		// password varies between tests.
		server.setServerControlPort(21);
		server.addUserAccount(new UserAccount("FTP_USERNAME", password, "/"));
		server.setFileSystem(new UnixFakeFileSystem());
		server.getFileSystem().add(new DirectoryEntry("/"));
		server.start();
	}

	private void open() throws Exception {
		activity.findViewById(R.id.open).performClick();
		await(() -> read(LOG.getPath()).contains("D/logtool: open"));
	}

	private void openThenClose() throws Exception {
		open();
		activity.findViewById(R.id.close).performClick();
	}

	private static long logcats() {
		// Counts this JVM's child processes whose command line mentions tail, which is how the
		// tests see a running log reader.
		return ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("tail")).count();
	}

	private static File[] renamedLogs() {
		return new File("/data").listFiles((dir, name) -> name.startsWith("logcat_error_"));
	}

	private static String read(String path) throws Exception {
		File file = new File(path);
		// A missing file reads as empty, so contains checks stay false instead of throwing while
		// the app has not written yet.
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms and fails once the condition is still false after 100 sleeps, about
		// ten seconds.
		for (int i = 0; !condition.call(); i++) {
			assertTrue(i < 100);
			Thread.sleep(100);
		}
	}
}
