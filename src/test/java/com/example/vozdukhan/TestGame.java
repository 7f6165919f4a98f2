package com.example.vozdukhan;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import standin.Launcher;

/**
 * Starts the stand-in game with the mod in this JVM, as the start command does, and runs launcher commands.
 * The mod's config path is fixed once per JVM, so each test class (its own JVM) keeps one game directory.
 */
final class TestGame {
    /**
     * The directory is keyed by PID, so concurrent test JVMs never share a config file. Within one
     * JVM every TestGame reuses it.
     */
    static final Path GAME_DIR = Path.of("target", "game", String.valueOf(ProcessHandle.current().pid()));
    static final Path CONFIG = GAME_DIR.resolve("config").resolve("vozdukhan-client.json");
    /**
     * This is captured once, at class load, before any setErr. Each new Tee then writes to the
     * real console and not to an earlier Tee, so lines are not duplicated into old logs.
     */
    private static final PrintStream CONSOLE = System.err;
    private static final Pattern ENTITY = Pattern.compile(
            "entity #\\d+ minecraft:(\\S+) pos=\\((\\S+), (\\S+), (\\S+)\\) velocity=\\((\\S+), (\\S+), (\\S+)\\) alive");

    private final Launcher launcher;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    private TestGame(long tickMillis) throws IOException {
        Files.createDirectories(GAME_DIR);
        // Stderr is kept on the console and also copied into this game's log, which log() and
        // awaitLog search. The log is never reset, so it grows over the whole game.
        System.setErr(new PrintStream(new Tee(CONSOLE, log), true, StandardCharsets.UTF_8));
        launcher = new Launcher(GAME_DIR, tickMillis, new PrintStream(output, true, StandardCharsets.UTF_8));
        launcher.start();
    }

    /** Starts the game, with the config file holding {@code configJson} first, or no file when it is null. */
    static TestGame start(String configJson) throws IOException {
        return start(configJson, 0);
    }

    static TestGame start(String configJson, long tickMillis) throws IOException {
        // The config file is written or deleted before the constructor starts the launcher.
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
        // Only this call's printout is returned. Earlier commands' output is discarded.
        output.reset();
        for (String command : commands) {
            launcher.execute(command);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Lists the living entities of a type (id without "minecraft:") as {x, y, z, velocity x, y, z}. */
    List<double[]> entities(String type) {
        List<double[]> found = new ArrayList<>();
        // Groups 2 to 7 are x, y, z and the three velocity parts, hence group(i + 2).
        Matcher matcher = ENTITY.matcher(run("entities"));
        while (matcher.find()) {
            if (matcher.group(1).equals(type)) {
                double[] values = new double[6];
                for (int i = 0; i < 6; i++) {
                    values[i] = Double.parseDouble(matcher.group(i + 2));
                }
                found.add(values);
            }
        }
        return found;
    }

    static JsonObject savedConfig() throws IOException {
        return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
    }

    String log() {
        return log.toString(StandardCharsets.UTF_8);
    }

    /** Waits up to 5 s until the log holds {@code text} at least {@code times} times. */
    void awaitLog(String text, int times) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // A limit of -1 keeps trailing empty parts, so parts minus one counts every hit, even one
        // at the very end. For example, "a-b-" split on "-" gives 3 parts, which is 2 hits.
        while (log().split(Pattern.quote(text), -1).length - 1 < times) {
            // The deadline is checked only while the count is short, so a match found late still
            // passes.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("log never showed '" + text + "' " + times + " time(s):\n" + log());
            }
            Thread.sleep(10);
        }
    }

    /** Writes a 440 Hz tone made of (seconds, peak amplitude) parts as a 16-bit mono PCM WAV in the game directory. */
    static Path wav(String name, float rate, double... secondsAndPeaks) throws IOException {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int part = 0; part < secondsAndPeaks.length; part += 2) {
            // Frames are truncated to whole samples. For example, 0.5 s at 16000 Hz gives 8000
            // frames, or 16000 bytes.
            int frames = (int) (secondsAndPeaks[part] * rate);
            for (int i = 0; i < frames; i++) {
                // A peak of 1.0 scales to 32767, the largest signed 16-bit value.
                int sample = (int) Math.round(secondsAndPeaks[part + 1] * 32767 * Math.sin(2 * Math.PI * 440 * i / rate));
                // The low byte is written first, matching the little-endian format below.
                pcm.write(sample & 0xFF);
                pcm.write((sample >> 8) & 0xFF);
            }
        }
        byte[] bytes = pcm.toByteArray();
        Path file = GAME_DIR.resolve(name).toAbsolutePath();
        Files.createDirectories(file.getParent());
        AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        // Each mono 16-bit frame is 2 bytes, so the frame count is bytes.length / 2.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, bytes.length / 2),
                AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }

    VozdukhanClient mod() {
        return VozdukhanClient.getInstance();
    }

    /**
     * Every write goes to first and then second. If first throws, second gets nothing.
     */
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
