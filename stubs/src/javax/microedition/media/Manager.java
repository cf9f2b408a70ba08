// Stand-in for the phone's media player factory (javax.microedition.media.Manager), placed ahead
// of microemu-midp's, whose audio/mpeg player never leaves state CLOSED. Only what is called:
// createPlayer(InputStream, type) by the app, playTone by microemu-midp's tone player.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {
    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null)
            throw new IllegalArgumentException("no stream");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) != -1; )
            data.write(buffer, 0, n);
        return new StubPlayer(data.toByteArray(), type);
    }

    /** The speaker is stood in: a tone is checked and not sounded. */
    public static void playTone(int note, int duration, int volume) throws MediaException {
        if (note < 0 || note > 127 || duration <= 0)
            throw new IllegalArgumentException("bad tone");
    }
}
