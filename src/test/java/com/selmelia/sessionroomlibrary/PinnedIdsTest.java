/*
 * Checks that this library's resource ids stay at the numbers pinned in res/values/public.xml. The
 * first test reads the R$*.java sources, finds each "int name = number;" field with a regex, and
 * compares the number with the same field of the generated R nested class, reached by reflection.
 * The second test inflates and looks up resources by raw numbers, so the ids must resolve in the
 * resource table at run time and not only in R.
 */
package com.selmelia.sessionroomlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import java.lang.reflect.Field;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first commit's R$*.java files hold this library's resource ids; res/values/public.xml pins
 * them, so the R that aapt generates and the resource table carry the same numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {

    @Test
    public void generatedRKeepsTheIdsOfTheFirstCommit() throws Exception {
        Pattern field = Pattern.compile("int (\\w+)\\s*=\\s*(\\d+);");
        int kept = 0;
        // The path is relative to the working directory, so the test must run from the module's
        // directory.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(
                Paths.get("src/main/java/com/selmelia/sessionroomlibrary"), "R$*.java")) {
            for (Path file : files) {
                // A file named R$id.java gives the type id, which leads to the nested class R$id.
                String type = file.getFileName().toString().replaceAll("R\\$(\\w+)\\.java", "$1");
                Class<?> generated = Class.forName(R.class.getName() + "$" + type);
                Matcher m = field.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (m.find()) {
                    Field f;
                    try {
                        f = generated.getField(m.group(1));
                    } catch (NoSuchFieldException gone) {
                        continue; // a name the build no longer has is not pinned
                    }
                    assertEquals(type + "." + m.group(1), Integer.parseInt(m.group(2)), f.getInt(null));
                    kept++;
                }
            }
        }
        // A floor on the number of matched fields, so the test can't pass on a scan that found
        // nothing.
        assertTrue("pinned " + kept, kept > 300);
    }

    @Test
    public void pinnedIdsResolveAtRunTime() {
        // Using literal ids rather than R fields makes this test depend on the pinned numbers
        // themselves.
        View alert = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(2130968612, null);
        assertEquals("dialog_alert", alert.getResources().getResourceEntryName(2130968612));
        assertTrue(alert.findViewById(2131624115) instanceof android.widget.Button);
        assertEquals("OK", alert.getResources().getString(2131165233));
    }
}
