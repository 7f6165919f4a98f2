/*
 * Checks that the mod loads and hooks into the game. The first test runs standin.Launcher in a
 * child JVM on the test class path, feeds it a command script on standard input and then checks
 * the merged output, the exit code, the run time and the written config file. The second test
 * starts the game in this JVM through TestGame and presses keys with launcher commands.
 */
package com.example.vozdukhan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void launcherLoadsTheModRunsTicksAndEndsByItself(@TempDir Path gameDir) throws Exception {
        Path java = Path.of(System.getProperty("java.home"), "bin", "java");
        // Standard error is merged into the output that is read, so mod log lines written there
        // can be searched in one string.
        Process process = new ProcessBuilder(java.toString(), "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "standin.Launcher", "--gameDir", gameDir.toString())
                .redirectErrorStream(true)
                .start();
        long started = System.nanoTime();
        process.getOutputStream().write("ticks 40\nquit\n".getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        // readAllBytes blocks until the child closes its output, which the scripted quit brings
        // about, so the output is complete before waitFor is reached.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
        assertEquals(0, process.exitValue(), output);
        // Forty ticks lasting at least 2000 ms means each tick takes 50 ms on average.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - started) >= 2000, "40 ticks take two seconds");
        assertTrue(output.contains("Loading mod vozdukhan"), output);
        assertTrue(output.contains("[Vozdukhan] Client systems initialized"), output);
        assertTrue(Files.exists(gameDir.resolve("config/vozdukhan-client.json")));
    }

    @Test
    void keyBindingsAndTheTickHandlerAreRegistered() throws Exception {
        TestGame game = TestGame.start(null);

        assertTrue(game.run("key V", "ticks 1", "status").contains("screen: Vozdukhan Settings"));
        assertTrue(game.run("key ESCAPE", "ticks 1", "status").contains("screen: none"));
        game.run("key B", "ticks 1");
        assertTrue(game.log().contains("[Vozdukhan] Manual microphone calibration started"));
    }
}
