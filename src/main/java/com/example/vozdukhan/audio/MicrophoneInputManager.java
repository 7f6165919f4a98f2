/*
 * Captures 16-bit signed little-endian mono audio from a Java Sound capture line on a daemon
 * thread and turns each buffer into a gated, scaled, curved and smoothed voice level with a
 * speaking flag. start() launches audioLoop, which opens a line through openBestLine and its
 * helpers, then feeds 50 ms reads to processAudio. processAudio either averages buffers into a
 * noise floor or turns the level into voiceLevel. Results go into volatile fields that other
 * threads read through the getters. The shared config is read on every buffer and is written when
 * a calibration run finishes or when refreshNoiseSettings runs.
 */
package com.example.vozdukhan.audio;

import com.example.vozdukhan.config.VozdukhanConfig;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MicrophoneInputManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("vozdukhan");

    private static final int SAMPLE_SIZE_BITS = 16;
    private static final int CHANNELS = 1;
    private static final boolean SIGNED = true;
    private static final boolean BIG_ENDIAN = false;
    private static final int BUFFER_SIZE_MS = 50;

    /**
     * Order matters because each opening pass takes the first rate that opens, so 16 kHz is tried
     * before 44.1 and 48 kHz.
     */
    private static final float[] SAMPLE_RATES = {
            16000f,
            44100f,
            48000f
    };

    private final VozdukhanConfig config;

    /**
     * The audio thread writes these volatile fields and other threads read them through the
     * getters.
     */
    private volatile float voiceLevel = 0.0f;
    private volatile float rawRms = 0.0f;
    private volatile float normalizedLevel = 0.0f;
    private volatile float amplifiedLevel = 0.0f;
    private volatile float noiseFloor = 0.0f;
    /**
     * The constructor replaces this starting value with one derived from the saved noise floor.
     */
    private volatile float effectiveNoiseGate = 0.04f;
    private volatile boolean calibrating = false;
    private volatile boolean isSpeaking = false;
    private volatile boolean available = false;
    private volatile String statusString = "not started";
    private volatile String selectedMixerName = "";
    private volatile String selectedFormatString = "";

    private Thread audioThread;
    private TargetDataLine microphone;
    private volatile boolean running = false;

    /**
     * Working state of processAudio: smoothedLevel is the running average behind voiceLevel, and
     * calibrationSum over calibrationSamples gives the mean noise floor.
     */
    private float smoothedLevel = 0.0f;
    private int calibrationSamples = 0;
    private double calibrationSum = 0.0;

    public MicrophoneInputManager(VozdukhanConfig config) {
        this.config = config;
        this.noiseFloor = Math.max(0.0f, config.calibratedNoiseFloor);
        this.effectiveNoiseGate = calculateEffectiveNoiseGate(noiseFloor);
    }

    public void start() {
        // audioLoop never clears running, so after the thread ends on its own (no line opened, or
        // an error), start() does nothing until stop() or restart() resets the flag.
        if (running) return;

        running = true;
        statusString = "starting";
        LOGGER.info("[Vozdukhan] Microphone start requested");
        // Daemon status keeps a blocked microphone read from holding the JVM open at exit.
        audioThread = new Thread(this::audioLoop, "Vozdukhan-Microphone");
        audioThread.setDaemon(true);
        audioThread.start();
    }

    public void stop() {
        // The read loop checks running and the interrupt flag before each read, so clearing the
        // flag and interrupting the thread both end it after the current read.
        running = false;
        available = false;
        statusString = "stopped";

        if (microphone != null) {
            microphone.stop();
            microphone.close();
        }

        if (audioThread != null) {
            audioThread.interrupt();
            try {
                // The old thread closes the shared line when it ends: let it end before a restart opens a new one.
                audioThread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt status, because catching the exception clears
                // it.
                Thread.currentThread().interrupt();
            }
        }

        LOGGER.info("[Vozdukhan] Microphone stopped");
    }

    /**
     * Calls stop() first so the old thread is joined before any fields are reset, and the new
     * thread cannot see half-reset state from the old run. calibrating is set from
     * autoCalibrateNoise before start(), so the new thread begins in calibration mode when that
     * option is on.
     */
    public void restart() {
        stop();
        smoothedLevel = 0.0f;
        voiceLevel = 0.0f;
        rawRms = 0.0f;
        normalizedLevel = 0.0f;
        amplifiedLevel = 0.0f;
        calibrationSamples = 0;
        calibrationSum = 0.0;
        noiseFloor = Math.max(0.0f, config.calibratedNoiseFloor);
        effectiveNoiseGate = calculateEffectiveNoiseGate(noiseFloor);
        calibrating = config.autoCalibrateNoise;
        isSpeaking = false;
        start();
    }

    /**
     * Leaves the line open and only resets the analysis state. With the noise floor zeroed and
     * calibrating set, processAudio averages a fresh floor even when autoCalibrateNoise is off.
     * rawRms and normalizedLevel keep showing live input meanwhile.
     */
    public void restartCalibration() {
        smoothedLevel = 0.0f;
        voiceLevel = 0.0f;
        amplifiedLevel = 0.0f;
        calibrationSamples = 0;
        calibrationSum = 0.0;
        noiseFloor = 0.0f;
        effectiveNoiseGate = calculateEffectiveNoiseGate(noiseFloor);
        calibrating = true;
        isSpeaking = false;
        LOGGER.info("[Vozdukhan] Manual microphone calibration started");
    }

    /**
     * Returns every mixer, including those without capture lines, so that a settings screen can
     * show them all and use hasTargetLine to mark which ones can record.
     */
    public static List<MixerOption> listMixerOptions() {
        List<MixerOption> options = new ArrayList<>();
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(mixerInfo);
            boolean hasTargetLine = false;
            for (Line.Info lineInfo : mixer.getTargetLineInfo()) {
                // Only DataLine.Info entries whose line class is TargetDataLine or a subtype count
                // as capture lines.
                if (lineInfo instanceof DataLine.Info dataLineInfo && TargetDataLine.class.isAssignableFrom(dataLineInfo.getLineClass())) {
                    hasTargetLine = true;
                    break;
                }
            }
            options.add(new MixerOption(
                    mixerInfo.getName(),
                    mixerInfo.getDescription(),
                    mixerInfo.getVendor(),
                    hasTargetLine
            ));
        }
        return options;
    }

    private void audioLoop() {
        logAvailableMixers();

        try {
            OpenedLine openedLine = openBestLine();
            if (openedLine == null) {
                // When forceJavaSound is false, openBestLine has already set a "disabled" status,
                // so that text is kept instead of being replaced by "unavailable".
                statusString = config.forceJavaSound ? "unavailable: no supported TargetDataLine" : statusString;
                available = false;
                LOGGER.warn("[Vozdukhan] No microphone TargetDataLine could be opened");
                LOGGER.warn("[Vozdukhan] If Simple Voice Chat is installed and microphone is unavailable, try disabling voice chat temporarily or changing microphone backend/settings.");
                return;
            }

            microphone = openedLine.line;
            selectedMixerName = openedLine.mixerName;
            selectedFormatString = openedLine.format.toString();
            microphone.start();

            available = true;
            statusString = "available";
            LOGGER.info("[Vozdukhan] Microphone started. mixer='{}', format={}", selectedMixerName, openedLine.format);

            // For 16000 Hz with a 2-byte frame: 16000 × 2 × 50 / 1000 = 1600 bytes, which is 800
            // samples per read.
            int bufferSize = (int) (openedLine.format.getSampleRate() * openedLine.format.getFrameSize() * BUFFER_SIZE_MS / 1000.0f);
            // The floor of one frame keeps the buffer from being empty if the computed size rounds
            // down to zero.
            byte[] buffer = new byte[Math.max(bufferSize, openedLine.format.getFrameSize())];

            while (running && !Thread.currentThread().isInterrupted()) {
                int count = microphone.read(buffer, 0, buffer.length);

                // Reads that return no bytes are skipped, so the levels keep their last values
                // until data arrives.
                if (count > 0) {
                    processAudio(buffer, count);
                }
            }
        } catch (Exception e) {
            // Any failure during opening or reading ends the thread, and the exception's simple
            // class name is shown in the status.
            available = false;
            statusString = "error: " + e.getClass().getSimpleName();
            LOGGER.warn("[Vozdukhan] Microphone thread failed: {}", e.getMessage());
        } finally {
            // The line is closed on every exit path, even if stop() already closed it.
            available = false;
            if (microphone != null) {
                microphone.stop();
                microphone.close();
            }
        }
    }

    private void logAvailableMixers() {
        Mixer.Info[] mixers = AudioSystem.getMixerInfo();
        LOGGER.info("[Vozdukhan] Java Sound mixers found: {}", mixers.length);

        for (Mixer.Info mixerInfo : mixers) {
            Mixer mixer = AudioSystem.getMixer(mixerInfo);
            boolean hasTargetLine = false;

            for (Line.Info lineInfo : mixer.getTargetLineInfo()) {
                if (lineInfo instanceof DataLine.Info dataLineInfo
                        && TargetDataLine.class.isAssignableFrom(dataLineInfo.getLineClass())) {
                    hasTargetLine = true;
                    break;
                }
            }

            LOGGER.info(
                    "[Vozdukhan] Mixer: name='{}', description='{}', vendor='{}', hasTargetDataLine={}",
                    mixerInfo.getName(),
                    mixerInfo.getDescription(),
                    mixerInfo.getVendor(),
                    hasTargetLine
            );
        }
    }

    /**
     * Tries sources in a fixed order: the configured mixer name, mixers whose text suggests a
     * microphone, the system default line, and then every mixer. Each source is tried at every
     * rate in SAMPLE_RATES. Returns null when nothing opens.
     */
    private OpenedLine openBestLine() {
        if (!config.forceJavaSound) {
            statusString = "disabled: forceJavaSound=false";
            LOGGER.warn("[Vozdukhan] Java Sound microphone is disabled by forceJavaSound=false");
            return null;
        }

        // A null or blank name skips straight to auto-detection.
        if (config.selectedMixerName != null && !config.selectedMixerName.isBlank()) {
            OpenedLine selected = tryOpenSelectedMixer(config.selectedMixerName);
            if (selected != null) {
                return selected;
            }
            LOGGER.warn("[Vozdukhan] Selected mixer '{}' could not be opened, falling back to auto-detect", config.selectedMixerName);
        }

        Mixer.Info[] mixers = AudioSystem.getMixerInfo();
        for (Mixer.Info mixerInfo : mixers) {
            if (!isLikelyMicrophoneMixer(mixerInfo)) continue;

            OpenedLine openedLine = tryOpenMixer(mixerInfo);
            if (openedLine != null) {
                return openedLine;
            }
        }

        for (float sampleRate : SAMPLE_RATES) {
            AudioFormat format = createFormat(sampleRate);
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
            LOGGER.info("[Vozdukhan] Trying default TargetDataLine with format={}", format);

            // The default line is taken from AudioSystem without choosing a mixer, and OpenedLine
            // records its mixer name as "default".
            if (AudioSystem.isLineSupported(info)) {
                try {
                    TargetDataLine line = (TargetDataLine) AudioSystem.getLine(info);
                    line.open(format);
                    return new OpenedLine(line, "default", format);
                } catch (LineUnavailableException e) {
                    LOGGER.warn("[Vozdukhan] Microphone line unavailable. It may be used by another application or mod such as Simple Voice Chat. format={}, error={}", format, e.getMessage());
                } catch (Exception e) {
                    LOGGER.warn("[Vozdukhan] Failed to open default TargetDataLine. format={}, error={}", format, e.getMessage());
                }
            } else {
                LOGGER.info("[Vozdukhan] Default TargetDataLine does not support format={}", format);
            }
        }

        // This final pass also reaches mixers that the name filter rejected, and it tries the
        // filtered ones again.
        for (Mixer.Info mixerInfo : mixers) {
            OpenedLine openedLine = tryOpenMixer(mixerInfo);
            if (openedLine != null) {
                return openedLine;
            }
        }

        return null;
    }

    private boolean isLikelyMicrophoneMixer(Mixer.Info mixerInfo) {
        // Matching is by substring, so "mic" already covers "microphone", and "input" also matches
        // names like "Line Input". The Cyrillic keyword is the Russian word for microphone.
        String text = (mixerInfo.getName() + " " + mixerInfo.getDescription()).toLowerCase();
        return text.contains("microphone")
                || text.contains("mic")
                || text.contains("микрофон")
                || text.contains("input")
                || text.contains("capture")
                || text.contains("array");
    }

    /**
     * namePart is matched case-insensitively against both name and description. If the first
     * matching mixer fails to open, later matches are tried.
     */
    private OpenedLine tryOpenSelectedMixer(String namePart) {
        String lowerNamePart = namePart.toLowerCase();

        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            String mixerName = mixerInfo.getName().toLowerCase();
            String description = mixerInfo.getDescription().toLowerCase();
            if (mixerName.contains(lowerNamePart) || description.contains(lowerNamePart)) {
                LOGGER.info("[Vozdukhan] Trying selected mixer '{}'", mixerInfo.getName());
                OpenedLine openedLine = tryOpenMixer(mixerInfo);
                if (openedLine != null) {
                    return openedLine;
                }
            }
        }

        return null;
    }

    /**
     * Checks support for each rate before getLine, so unsupported formats are only logged. Open
     * failures are logged and the next rate is tried.
     */
    private OpenedLine tryOpenMixer(Mixer.Info mixerInfo) {
        Mixer mixer = AudioSystem.getMixer(mixerInfo);

        for (float sampleRate : SAMPLE_RATES) {
            AudioFormat format = createFormat(sampleRate);
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
            boolean supported = mixer.isLineSupported(info);
            LOGGER.info("[Vozdukhan] Trying mixer='{}', format={}, supported={}", mixerInfo.getName(), format, supported);

            if (supported) {
                try {
                    TargetDataLine line = (TargetDataLine) mixer.getLine(info);
                    line.open(format);
                    return new OpenedLine(line, mixerInfo.getName(), format);
                } catch (LineUnavailableException e) {
                    LOGGER.warn("[Vozdukhan] Microphone line unavailable. It may be used by another application or mod such as Simple Voice Chat. mixer='{}', format={}, error={}", mixerInfo.getName(), format, e.getMessage());
                } catch (Exception e) {
                    LOGGER.warn("[Vozdukhan] Failed to open mixer='{}', format={}, error={}", mixerInfo.getName(), format, e.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Two bytes per frame, low byte first, which is the layout processAudio decodes.
     */
    private AudioFormat createFormat(float sampleRate) {
        return new AudioFormat(
                sampleRate,
                SAMPLE_SIZE_BITS,
                CHANNELS,
                SIGNED,
                BIG_ENDIAN
        );
    }

    private void processAudio(byte[] buffer, int length) {
        // Drops a trailing odd byte so that each sample has both bytes: 1601 bytes become 1600,
        // which is 800 samples.
        int safeLength = length - (length % 2);
        int sampleCount = safeLength / 2;
        if (sampleCount <= 0) return;

        double sum = 0.0;

        for (int i = 0; i < safeLength; i += 2) {
            // The low byte is masked to 0..255 and the high byte keeps its sign. For example,
            // bytes 0x00,0xFF give (-1 << 8) | 0 = -256.
            int low = buffer[i] & 0xFF;
            int high = buffer[i + 1];
            int sample = (high << 8) | low;
            // The largest square is 32768², about 1.07e9, which fits in an int, and the running
            // total is kept as a double.
            sum += sample * sample;
        }

        float rms = (float) Math.sqrt(sum / sampleCount);
        // Dividing by 32768 maps RMS to 0..1, where 1.0 is a full-scale signal.
        float normalized = rms / 32768.0f;
        rawRms = rms;
        normalizedLevel = normalized;

        // Each buffer counts as one calibration sample, and the duration is at least 1. All
        // outputs stay at zero while the mean floor builds up.
        if ((config.autoCalibrateNoise || calibrating) && calibrationSamples < Math.max(1, config.calibrationDurationTicks)) {
            calibrating = true;
            calibrationSamples++;
            calibrationSum += normalized;
            noiseFloor = (float) (calibrationSum / calibrationSamples);
            effectiveNoiseGate = calculateEffectiveNoiseGate(noiseFloor);
            amplifiedLevel = 0.0f;
            smoothedLevel = 0.0f;
            voiceLevel = 0.0f;
            isSpeaking = false;

            // Equality is reached once per run, so the measured floor is saved exactly once. After
            // that, the count no longer passes the guard above and processing falls through.
            if (calibrationSamples == Math.max(1, config.calibrationDurationTicks)) {
                config.calibratedNoiseFloor = noiseFloor;
                config.save();
                LOGGER.info("[Vozdukhan] Microphone noise calibrated. noiseFloor={}, effectiveNoiseGate={}", noiseFloor, effectiveNoiseGate);
            }
            return;
        }

        calibrating = false;
        // With auto calibration on, the larger of the measured floor and the saved floor is used.
        // Otherwise only the saved value is used, clamped at zero.
        noiseFloor = config.autoCalibrateNoise ? Math.max(noiseFloor, config.calibratedNoiseFloor) : Math.max(0.0f, config.calibratedNoiseFloor);
        effectiveNoiseGate = calculateEffectiveNoiseGate(noiseFloor);
        // Example: with a gate of 0.04 and a normalized level of 0.07, afterGate is 0.03 and
        // usableRange is 0.08. With gain and sensitivity at 1, scaled is 0.375, and an exponent of
        // 2 gives a curved value of about 0.14.
        float afterGate = Math.max(0.0f, normalized - effectiveNoiseGate);
        float usableRange = Math.max(0.001f, 0.12f - effectiveNoiseGate);
        float scaled = (afterGate / usableRange) * config.inputGain * config.sensitivity;
        float curved = (float) Math.pow(clamp(scaled, 0.0f, 1.0f), Math.max(0.1f, config.voiceCurveExponent));
        float smoothingFactor = clamp(config.smoothing, 0.01f, 1.0f);

        // Exponential smoothing: with a factor of 0.5, a smoothed level of 0 and a curved value of
        // 0.14, the next level is 0.07. A factor of 1 follows the input exactly.
        smoothedLevel += (curved - smoothedLevel) * smoothingFactor;

        // amplifiedLevel is taken before clamping and curving, so it can go above 1.
        amplifiedLevel = scaled;
        voiceLevel = smoothedLevel;
        // The speaking test uses the smoothed level, so short spikes are damped before they cross
        // minSpeakingLevel.
        isSpeaking = voiceLevel > config.minSpeakingLevel;
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The gate is the larger of the configured gate and 1.8 × the noise floor, clamped to
     * 0.001..0.12. For example, a floor of 0.02 gives 0.036, so a noiseGate of 0.05 wins. With
     * autoMicrophoneGain, the configured part is the lower of noiseGate and autoNoiseGate.
     */
    private float calculateEffectiveNoiseGate(float currentNoiseFloor) {
        float configuredGate = config.autoMicrophoneGain
                ? Math.min(config.noiseGate, Math.max(config.autoNoiseGate, 0.001f))
                : config.noiseGate;
        float calibratedGate = currentNoiseFloor > 0.0f ? currentNoiseFloor * 1.8f : 0.0f;
        return clamp(Math.max(configuredGate, calibratedGate), 0.001f, 0.12f);
    }

    /**
     * Setting calibrationSamples to the full duration keeps processAudio out of the calibration
     * branch. Clearing autoCalibrateNoise in config makes the saved floor the one in use from now
     * on.
     */
    public void refreshNoiseSettings() {
        if (calibrating) {
            calibrationSamples = Math.max(1, config.calibrationDurationTicks);
            calibrationSum = 0.0;
            calibrating = false;
        }
        config.autoCalibrateNoise = false;
        noiseFloor = Math.max(0.0f, config.calibratedNoiseFloor);
        effectiveNoiseGate = calculateEffectiveNoiseGate(noiseFloor);
        smoothedLevel = 0.0f;
        voiceLevel = 0.0f;
        amplifiedLevel = 0.0f;
        isSpeaking = false;
    }

    public float getRawRms() {
        return rawRms;
    }

    public float getNormalizedLevel() {
        return normalizedLevel;
    }

    public float getAmplifiedLevel() {
        return amplifiedLevel;
    }

    /**
     * With auto calibration off, this reports from the saved config value, so it reflects edits
     * before processAudio next runs.
     */
    public float getNoiseFloor() {
        return config.autoCalibrateNoise ? noiseFloor : Math.max(0.0f, config.calibratedNoiseFloor);
    }

    public float getEffectiveNoiseGate() {
        return config.autoCalibrateNoise ? effectiveNoiseGate : calculateEffectiveNoiseGate(Math.max(0.0f, config.calibratedNoiseFloor));
    }

    public boolean isCalibrating() {
        return calibrating;
    }

    public float getVoiceLevel() {
        return voiceLevel;
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getStatusString() {
        return statusString;
    }

    public String getSelectedMixerName() {
        return selectedMixerName;
    }

    public String getSelectedFormatString() {
        return selectedFormatString;
    }

    /**
     * Carries the opened line, the mixer name ("default" for the system default line) and the
     * format that was used to open it.
     */
    private record OpenedLine(TargetDataLine line, String mixerName, AudioFormat format) {
    }

    /**
     * One entry per mixer from listMixerOptions, where hasTargetLine tells whether the mixer
     * offers a capture line.
     */
    public record MixerOption(String name, String description, String vendor, boolean hasTargetLine) {
    }
}
