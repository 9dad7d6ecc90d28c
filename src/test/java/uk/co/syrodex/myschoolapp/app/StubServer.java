package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import uk.co.syrodex.myschoolapp.app.db.MSA2Database;

/** Test helper: runs the stub school server of stubs/ at the app's api_url, and waits for the app. */
public final class StubServer {
  private static Process sProcess;

  /** Starts the stub with the given extra arguments, replacing one already running. */
  public static void start(String... args) throws Exception {
    stop();
    URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.api_url));
    List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/school_server.py", "--port", String.valueOf(url.getPort())));
    command.addAll(Arrays.asList(args));
    sProcess = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      try (Socket ignored = new Socket(url.getHost(), url.getPort())) {
        return;
      } catch (java.io.IOException e) {
        assertTrue("stub server did not start", sProcess.isAlive() && System.currentTimeMillis() < end);
        Thread.sleep(50);
      }
    }
  }

  public static void stop() throws Exception {
    if (sProcess != null) {
      sProcess.destroy();
      sProcess.waitFor();
      sProcess = null;
    }
    // The database singleton would outlive this test's Application and its data folder.
    Field instance = MSA2Database.class.getDeclaredField("sInstance");
    instance.setAccessible(true);
    if (instance.get(null) != null) {
      ((MSA2Database) instance.get(null)).close();
      instance.set(null, null);
    }
  }

  /** Runs the main looper until condition holds, while background work goes on. */
  public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    shadowOf(Looper.getMainLooper()).idle();
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting", System.currentTimeMillis() < end);
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
