// Stand-in for the phone's audio player (javax.microedition.media.Player), made by the stand-in
// Manager. realize decodes the data to PCM through javax.sound.sampled (MP3 by mp3spi); the
// speaker is stood in by a thread that consumes the PCM at its own frame rate, so the media time
// advances in real time. The player is its own VolumeControl.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

final class StubPlayer implements Player, VolumeControl, Runnable {
    private final String type;
    private byte[] data;
    private byte[] pcm;
    private int frameSize;
    private float frameRate;
    /** Bytes of pcm played so far. */
    private int position;
    private int loops = 1;
    private int level = 100;
    private boolean muted;
    private volatile int state = UNREALIZED;
    private Thread thread;
    private final Vector listeners = new Vector();

    StubPlayer(byte[] data, String type) {
        this.data = data;
        this.type = type;
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state != UNREALIZED)
            return;
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            AudioFormat f = in.getFormat();
            in = AudioSystem.getAudioInputStream(new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false), in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            pcm = out.toByteArray();
            frameSize = in.getFormat().getFrameSize();
            frameRate = in.getFormat().getFrameRate();
        } catch (Exception e) {
            throw new MediaException("cannot decode " + type + ": " + e);
        }
        if (pcm.length < frameSize)
            throw new MediaException("no audio in " + type);
        data = null;
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED)
            state = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED)
            return;
        if (position >= pcm.length)
            position = 0;
        state = STARTED;
        thread = new Thread(this);
        thread.start();
    }

    /** The stood-in speaker: posts STARTED, consumes the PCM in real time, posts END_OF_MEDIA. */
    public void run() {
        int from;
        int left;
        synchronized (this) {
            if (thread != Thread.currentThread())
                return;
            from = position;
            left = loops;
        }
        post(PlayerListener.STARTED, new Long(micros(from)));
        long begin = System.currentTimeMillis();
        while (true) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
            synchronized (this) {
                if (thread != Thread.currentThread())
                    return;
                long frames = (long) ((System.currentTimeMillis() - begin) * frameRate / 1000);
                position = (int) Math.min(pcm.length, from + frames * frameSize);
                if (position < pcm.length)
                    continue;
                // On looping back this stub posts neither END_OF_MEDIA nor STARTED, and listeners
                // see END_OF_MEDIA only after the last loop; an MMAPI player posts END_OF_MEDIA
                // each time it reaches the end of media and STARTED when it starts again because
                // of the loop count.
                if (left != 1) {
                    if (left > 0)
                        left--;
                    position = from = 0;
                    begin = System.currentTimeMillis();
                    continue;
                }
                state = PREFETCHED;
                thread = null;
            }
            post(PlayerListener.END_OF_MEDIA, new Long(getMediaTime()));
            return;
        }
    }

    public void stop() throws MediaException {
        synchronized (this) {
            checkOpen();
            if (state != STARTED)
                return;
            state = PREFETCHED;
            thread = null;
        }
        post(PlayerListener.STOPPED, new Long(getMediaTime()));
    }

    public void deallocate() {
        checkOpen();
        try {
            stop();
        } catch (MediaException e) {
        }
        synchronized (this) {
            if (state == PREFETCHED)
                state = REALIZED;
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED)
                return;
            state = CLOSED;
            thread = null;
            pcm = data = null;
        }
        post(PlayerListener.CLOSED, null);
    }

    /**
     * Always throws MediaException in this stub, in any state; an MMAPI player moves playback to
     * the given time and returns the time actually set.
     */
    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("setMediaTime is not stood in");
    }

    public synchronized long getMediaTime() {
        checkOpen();
        return pcm == null ? 0 : micros(position);
    }

    public int getState() {
        return state;
    }

    public synchronized long getDuration() {
        checkOpen();
        return pcm == null ? TIME_UNKNOWN : micros(pcm.length);
    }

    private long micros(int bytes) {
        return (long) (bytes / frameSize * 1000000.0 / frameRate);
    }

    public String getContentType() {
        checkOpen();
        return type;
    }

    public synchronized void setLoopCount(int count) {
        checkOpen();
        if (state == STARTED)
            throw new IllegalStateException("started");
        if (count == 0)
            throw new IllegalArgumentException("loop count 0");
        loops = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        checkOpen();
        if (listener != null)
            listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        checkOpen();
        listeners.removeElement(listener);
    }

    private void post(String event, Object value) {
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++)
            ((PlayerListener) all[i]).playerUpdate(this, event, value);
    }

    private void checkOpen() {
        if (state == CLOSED)
            throw new IllegalStateException("closed");
    }

    public Control[] getControls() {
        checkRealized();
        return new Control[] {this};
    }

    public Control getControl(String name) {
        checkRealized();
        return "VolumeControl".equals(name) || "javax.microedition.media.control.VolumeControl".equals(name) ? this : null;
    }

    private void checkRealized() {
        checkOpen();
        if (state == UNREALIZED)
            throw new IllegalStateException("unrealized");
    }

    /**
     * Level and mute are only stored here and no VOLUME_CHANGED event is posted, unlike MMAPI,
     * where a change of level is reported to the player's listeners as VOLUME_CHANGED.
     */
    public synchronized int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }
}
