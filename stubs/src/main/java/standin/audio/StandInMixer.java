// Stand-in for a sound device in Java Sound: either a capture device (a microphone) whose single
// target line plays back a WAV file at real-time pace (see WavTargetDataLine), or, when it has no
// line, a speaker-like device that offers nothing to record from.
package standin.audio;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

final class StandInMixer extends StandInLine implements Mixer {
    static final String VENDOR = "Vozdukhan stand-in";
    static final String VERSION = "1.0";

    /** Mixer.Info's constructor is protected, hence this subclass. */
    static final class Info extends Mixer.Info {
        Info(String name, String description) {
            super(name, VENDOR, description, VERSION);
        }
    }

    private static final Line.Info MIXER_LINE_INFO = new Line.Info(Mixer.class);

    private final Info info;
    /** The capture line, or null for the speaker. */
    private final WavTargetDataLine line;
    private volatile boolean open;

    StandInMixer(Info info, WavTargetDataLine line) {
        this.info = info;
        this.line = line;
    }

    @Override
    public Mixer.Info getMixerInfo() {
        return info;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        // There are no source lines, even on the speaker-like device, so nothing can be played
        // through it, unlike a real output device.
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return line == null ? new Line.Info[0] : new Line.Info[] {line.getLineInfo()};
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info requested) {
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info requested) {
        if (line != null && requested.matches(line.getLineInfo())) {
            return new Line.Info[] {line.getLineInfo()};
        }
        return new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info requested) {
        if (line == null
                || !(requested instanceof DataLine.Info dataLineInfo)
                || !TargetDataLine.class.isAssignableFrom(dataLineInfo.getLineClass())) {
            return false;
        }
        for (var format : dataLineInfo.getFormats()) {
            if (!line.getFormat().matches(format)) return false;
        }
        return true;
    }

    @Override
    public Line getLine(Line.Info requested) {
        if (!isLineSupported(requested)) {
            throw new IllegalArgumentException(info.getName() + " does not support " + requested);
        }
        return line;
    }

    @Override
    public int getMaxLines(Line.Info requested) {
        return isLineSupported(requested) ? 1 : 0;
    }

    @Override
    public Line[] getSourceLines() {
        return new Line[0];
    }

    @Override
    public Line[] getTargetLines() {
        return line != null && line.isOpen() ? new Line[] {line} : new Line[0];
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization is not supported by " + info.getName());
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization is not supported by " + info.getName());
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return MIXER_LINE_INFO;
    }

    @Override
    public void open() {
        if (open) return;
        open = true;
    }

    /** Closing the mixer closes its line too, as with the JDK's mixers. */
    @Override
    public void close() {
        if (line != null) line.close();
        if (!open) return;
        open = false;
    }

    /** Opening the line opens the mixer implicitly, as with the JDK's mixers. */
    @Override
    public boolean isOpen() {
        return open || (line != null && line.isOpen());
    }
}
