package com.example.vozdukhan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Launcher;

/**
 * Starts the stand-in game with the mod in this JVM, as the start command does, and runs launcher commands.
 * The mod's config path is fixed once per JVM, so each test class (its own JVM) keeps one game directory.
 */
final class TestGame {
    static final Path GAME_DIR = Path.of("target", "game", String.valueOf(ProcessHandle.current().pid()));
    static final Path CONFIG = GAME_DIR.resolve("config").resolve("vozdukhan-client.json");
    private static final PrintStream CONSOLE = System.err;

    private final Launcher launcher;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    private TestGame(long tickMillis) throws IOException {
        Files.createDirectories(GAME_DIR);
        System.setErr(new PrintStream(new Tee(CONSOLE, log), true, StandardCharsets.UTF_8));
        launcher = new Launcher(GAME_DIR, tickMillis, new PrintStream(output, true, StandardCharsets.UTF_8));
        launcher.start();
    }

    /** Starts the game, with the config file holding {@code configJson} first, or no file when it is null. */
    static TestGame start(String configJson) throws IOException {
        return start(configJson, 0);
    }

    static TestGame start(String configJson, long tickMillis) throws IOException {
        Files.createDirectories(CONFIG.getParent());
        if (configJson == null) {
            Files.deleteIfExists(CONFIG);
        } else {
            Files.writeString(CONFIG, configJson);
        }
        return new TestGame(tickMillis);
    }

    /** Runs the commands and returns what the launcher printed for them. */
    String run(String... commands) {
        output.reset();
        for (String command : commands) {
            launcher.execute(command);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    String log() {
        return log.toString(StandardCharsets.UTF_8);
    }

    VozdukhanClient mod() {
        return VozdukhanClient.getInstance();
    }

    private static final class Tee extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        Tee(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws IOException {
            first.write(b);
            second.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            first.write(b, off, len);
            second.write(b, off, len);
        }
    }
}
