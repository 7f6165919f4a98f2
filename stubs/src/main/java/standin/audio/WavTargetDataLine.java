// Stand-in for a capture device (a microphone): the TargetDataLine of one stand-in capture mixer.
// It "records" the samples of a WAV file at real-time pace, as a microphone would deliver them:
// after start(), frame n becomes available n / sampleRate seconds later (measured against the
// start clock, so reads do not drift), and read blocks until the requested frames are due.
// Past the end of the file it delivers silence (zeros) at the same pace. While stopped nothing
// new is captured; after close(), read returns 0 at once.
package standin.audio;

import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

final class WavTargetDataLine extends StandInLine implements TargetDataLine {
    private static final int DEFAULT_BUFFER_MS = 500;
    /** How long read waits on an open line that is not started before it returns 0. */
    private static final long IDLE_WAIT_MS = 10;

    private final DataLine.Info info;
    private final AudioFormat format;
    private final int frameSize;
    private final byte[] samples;
    private final long fileFrames;
    private final Object lock = new Object();

    // guarded by lock
    private boolean open;
    private boolean running;
    private int bufferFrames;
    /** Frames handed out by read (or skipped by flush / lost to overrun) since open. */
    private long readFrames;
    /** Frames captured up to the last start/stop; while running, more accrue from startNanos on. */
    private long capturedAtMark;
    private long startNanos;

    WavTargetDataLine(AudioFormat format, byte[] samples) {
        this.format = format;
        this.frameSize = format.getFrameSize();
        this.samples = samples;
        this.fileFrames = samples.length / frameSize;
        this.info = new DataLine.Info(TargetDataLine.class, format);
    }

    /** Frames captured since open: while running, everything due by the start clock. */
    private long captured(long now) {
        if (!running) return capturedAtMark;
        return capturedAtMark + (long) ((now - startNanos) * (double) format.getFrameRate() / 1e9);
    }

    /** Like a real line whose buffer nobody emptied in time: data older than one buffer is lost. */
    private void dropOverrun(long now) {
        readFrames = Math.max(readFrames, captured(now) - bufferFrames);
    }

    @Override
    public DataLine.Info getLineInfo() {
        return info;
    }

    @Override
    public void open() throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open(AudioFormat requested) throws LineUnavailableException {
        open(requested, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open(AudioFormat requested, int bufferSize) throws LineUnavailableException {
        synchronized (lock) {
            // A format this line does not match is refused with LineUnavailableException here,
            // whereas the TargetDataLine contract names IllegalArgumentException for a format the
            // line does not fully support.
            if (!format.matches(requested)) {
                throw new LineUnavailableException("Stand-in microphone only supports " + format + ", not " + requested);
            }
            int frames = bufferSize > 0
                    ? Math.max(1, bufferSize / frameSize)
                    : Math.max(1, (int) (format.getFrameRate() * DEFAULT_BUFFER_MS / 1000));
            if (open) {
                bufferFrames = bufferSize > 0 ? frames : bufferFrames;
                return;
            }
            open = true;
            running = false;
            bufferFrames = frames;
            readFrames = 0;
            capturedAtMark = 0;
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            if (!open) return;
            stopLocked();
            open = false;
            lock.notifyAll();
        }
    }

    @Override
    public void start() {
        synchronized (lock) {
            if (!open || running) return;
            startNanos = System.nanoTime();
            running = true;
            lock.notifyAll();
        }
    }

    @Override
    public void stop() {
        synchronized (lock) {
            stopLocked();
        }
    }

    private void stopLocked() {
        if (!running) return;
        capturedAtMark = captured(System.nanoTime());
        running = false;
        lock.notifyAll();
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (len % frameSize != 0) {
            throw new IllegalArgumentException("Length " + len + " is not a whole number of " + frameSize + "-byte frames");
        }
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new ArrayIndexOutOfBoundsException("off=" + off + ", len=" + len + ", array length=" + b.length);
        }
        long wanted = len / frameSize;
        long done = 0;
        boolean idleWaited = false;
        synchronized (lock) {
            if (!open) return 0;
            dropOverrun(System.nanoTime());
            while (done < wanted && open) {
                long now = System.nanoTime();
                long ready = Math.min(captured(now) - readFrames, wanted - done);
                if (ready > 0) {
                    copyFrames(readFrames, ready, b, off + (int) (done * frameSize));
                    readFrames += ready;
                    done += ready;
                    continue;
                }
                long waitNanos;
                if (running) {
                    // wait until the last wanted frame is due by the start clock
                    long framesAhead = readFrames + (wanted - done) - capturedAtMark;
                    long due = startNanos + (long) Math.ceil(framesAhead * 1e9 / format.getFrameRate());
                    waitNanos = Math.max(1, due - now);
                } else if (done == 0 && !idleWaited) {
                    idleWaited = true;
                    waitNanos = IDLE_WAIT_MS * 1_000_000L;
                } else {
                    break;
                }
                try {
                    lock.wait(waitNanos / 1_000_000L, (int) (waitNanos % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return (int) (done * frameSize);
    }

    /** Copies frames [from, from + count) of the recording: the file, then zeros past its end. */
    private void copyFrames(long from, long count, byte[] b, int off) {
        long fromFile = Math.max(0, Math.min(count, fileFrames - from));
        if (fromFile > 0) {
            System.arraycopy(samples, (int) (from * frameSize), b, off, (int) (fromFile * frameSize));
        }
        int zeroStart = off + (int) (fromFile * frameSize);
        Arrays.fill(b, zeroStart, off + (int) (count * frameSize), (byte) 0);
    }

    /** A capture line has nothing queued for output, so there is nothing to drain. */
    @Override
    public void drain() {
    }

    @Override
    public void flush() {
        synchronized (lock) {
            readFrames = captured(System.nanoTime());
        }
    }

    @Override
    public int available() {
        synchronized (lock) {
            if (!open) return 0;
            long now = System.nanoTime();
            dropOverrun(now);
            return (int) ((captured(now) - readFrames) * frameSize);
        }
    }

    @Override
    public int getBufferSize() {
        synchronized (lock) {
            return bufferFrames * frameSize;
        }
    }

    @Override
    public boolean isOpen() {
        synchronized (lock) {
            return open;
        }
    }

    @Override
    public boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    @Override
    public boolean isActive() {
        return isRunning();
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public long getLongFramePosition() {
        synchronized (lock) {
            return open ? captured(System.nanoTime()) : 0;
        }
    }

    @Override
    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1_000_000.0 / format.getFrameRate());
    }

    /** No level metering, as with the JDK's own lines. */
    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }
}
