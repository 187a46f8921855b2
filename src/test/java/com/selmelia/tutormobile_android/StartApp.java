/*
 * Turns the start options into system properties, picks Robolectric's graphics mode, runs
 * StartScreens through JUnitCore in this JVM, and turns its result into the exit status. The
 * properties are set before the run because StartScreens and Robolectric read them only once the
 * test starts.
 */
package com.selmelia.tutormobile_android;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs StartScreens under Robolectric in this JVM, which starts the stand-in
 * servers, launches the app and prints what its first screens show.
 *
 * <pre>
 * mvn -q test-compile exec:java -Dexec.classpathScope=test \
 *     -Dexec.mainClass=com.selmelia.tutormobile_android.StartApp \
 *     [-Dexec.args="--seed FILE --account ACCOUNT --password PASSWORD"]
 * </pre>
 */
public class StartApp {

    public static void main(String[] args) {
        // Options are read in pairs, so a trailing flag without a value is dropped without a
        // message, and any other flag exits with status 2. For example, --seed x.json becomes the
        // property start.seed=x.json.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!args[i].matches("--(seed|account|password)")) {
                System.err.println("usage: StartApp [--seed FILE] [--account ACCOUNT --password PASSWORD]");
                System.exit(2);
            }
            System.setProperty("start." + args[i].substring(2), args[i + 1]);
        }
        // else Robolectric asks the registry for instrumented Android jars
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // real pixels need Robolectric's native graphics library, which exists for x86_64 Linux only
        String arch = System.getProperty("os.arch");
        if (System.getProperty("os.name").startsWith("Linux") && (arch.equals("amd64") || arch.equals("x86_64"))
                && System.getProperty("robolectric.graphicsMode") == null) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result result = new JUnitCore().run(StartScreens.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        // The exit status is 0 when every test passed and 1 otherwise, after each failure's trace
        // has been printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
