// Stand-in for the machine's capture devices (microphones) in Java Sound, which has none here.
// The system property vozdukhan.microphone.wav lists WAV files, separated by commas; each
// 16-bit signed little-endian mono PCM file at 16000, 44100 or 48000 Hz becomes one capture mixer,
// "Stand-in Microphone (<file name>)", whose TargetDataLine plays the file at real-time pace.
// One "Stand-in Speaker" mixer without capture lines is listed too. Files that cannot be used are
// skipped with a message on System.err. With the property unset or blank nothing is listed.
package standin.audio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.MixerProvider;

public class WavMixerProvider extends MixerProvider {
    public static final String PROPERTY = "vozdukhan.microphone.wav";

    private static final float[] SAMPLE_RATES = {16000f, 44100f, 48000f};

    // AudioSystem creates a new provider instance for every query and Mixer.Info compares by
    // identity, so the mixers (and their lines' state) are kept here, one per file path.
    private static final Map<String, StandInMixer> MICROPHONES = new ConcurrentHashMap<>();
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
    private static final StandInMixer SPEAKER = new StandInMixer(
            new StandInMixer.Info("Stand-in Speaker", "Stand-in output device (a speaker) with nothing to record from"),
            null);

    @Override
    public Mixer.Info[] getMixerInfo() {
        List<StandInMixer> mixers = mixers();
        Mixer.Info[] infos = new Mixer.Info[mixers.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = mixers.get(i).getMixerInfo();
        }
        return infos;
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        List<StandInMixer> mixers = mixers();
        for (StandInMixer mixer : mixers) {
            // null asks for the default mixer: the first microphone, if any
            if (info == null ? mixer != SPEAKER : mixer.getMixerInfo() == info) {
                return mixer;
            }
        }
        throw new IllegalArgumentException("Mixer not provided by the stand-in: " + info);
    }

    /** The microphones for the files in the property, then the speaker; empty if the property is blank. */
    private static List<StandInMixer> mixers() {
        String property = System.getProperty(PROPERTY, "");
        List<StandInMixer> mixers = new ArrayList<>();
        if (property.isBlank()) return mixers;
        for (String entry : property.split(",")) {
            if (entry.isBlank()) continue;
            String path = new File(entry.trim()).getAbsolutePath();
            StandInMixer mixer = MICROPHONES.get(path);
            if (mixer == null) {
                try {
                    mixer = MICROPHONES.computeIfAbsent(path, p -> load(new File(p)));
                } catch (IllegalArgumentException e) {
                    if (REPORTED.add(path + e.getMessage())) {
                        System.err.println("[stand-in microphone] skipping " + path + ": " + e.getMessage());
                    }
                    continue;
                }
            }
            mixers.add(mixer);
        }
        mixers.add(SPEAKER);
        return mixers;
    }

    private static StandInMixer load(File file) {
        AudioFormat format;
        byte[] samples;
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            format = in.getFormat();
            checkFormat(format);
            samples = in.readAllBytes();
        } catch (UnsupportedAudioFileException | IOException e) {
            throw new IllegalArgumentException("cannot read it as a WAV file (" + e.getMessage() + ")");
        }
        int usable = samples.length - samples.length % format.getFrameSize();
        if (usable != samples.length) {
            samples = Arrays.copyOf(samples, usable);
        }
        String name = file.getName();
        return new StandInMixer(
                new StandInMixer.Info("Stand-in Microphone (" + name + ")", "Stand-in capture device playing " + name),
                new WavTargetDataLine(format, samples));
    }

    private static void checkFormat(AudioFormat format) {
        boolean rateOk = false;
        for (float rate : SAMPLE_RATES) {
            rateOk |= format.getSampleRate() == rate;
        }
        if (!AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding())
                || format.getSampleSizeInBits() != 16
                || format.getChannels() != 1
                || format.getFrameSize() != 2
                || format.getFrameRate() != format.getSampleRate()
                || format.isBigEndian()
                || !rateOk) {
            throw new IllegalArgumentException("format " + format
                    + " is not 16-bit signed little-endian mono PCM at 16000, 44100 or 48000 Hz");
        }
    }
}
