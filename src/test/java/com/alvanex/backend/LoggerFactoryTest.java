/*
 * Checks that a logger with minimum level 2 prints nothing for level 1, and prints a level-3 call
 * as one ERROR line ending in tag, message and comma-joined arguments.
 */
package com.alvanex.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvanex.Logger;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class LoggerFactoryTest {

    @Test
    public void chainDropsLevelsBelowTheMinimumAndPrintsLabelTimePrefixMessage() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // System.out is restored right after create, yet the later output is expected in bytes, so
        // the test relies on the logger keeping the stream current at creation.
        System.setOut(new PrintStream(bytes, true));
        Logger logger;
        try {
            logger = LoggerFactory.create(2, "rtmp");
        } finally {
            System.setOut(original);
        }

        logger.log(1, "dropped", null);
        assertEquals("", bytes.toString());

        logger.log(3, "kept", null, "a", 1);
        String line = bytes.toString().trim();
        assertTrue(line, line.startsWith("[ERROR] "));
        assertTrue(line, line.matches("\\[ERROR\\] .+  \\[rtmp\\] kept a, 1"));
    }
}
