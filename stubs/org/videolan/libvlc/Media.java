/*
 * Stand-in for libVLC's Media (libVLC cannot load on the JVM). It decodes nothing: it reads the
 * duration (mvhd) and the video track's frame size (the tkhd of the track whose handler is
 * "vide") from the 3GP/MP4 file's header, and keeps the slaves added to it.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class Media {

    public static class VideoTrack {
        public static final class Orientation {
            public static final int TopLeft = 0;
            public static final int TopRight = 1;
            public static final int BottomLeft = 2;
            public static final int BottomRight = 3;
            public static final int LeftTop = 4;
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
            public static final int RightBottom = 7;
        }

        public int width;
        public int height;
        public int sarNum = 1;
        public int sarDen = 1;
        public int orientation = Orientation.TopLeft;
    }

    public static class Slave {
        public static class Type {
            public static final int Subtitle = 0;
            public static final int Audio = 1;
        }

        public final int type;
        public final String uri;

        public Slave(int type, String uri) {
            this.type = type;
            this.uri = uri;
        }
    }

    private long duration;
    private VideoTrack videoTrack;
    final ArrayList<Slave> slaves = new ArrayList<Slave>();

    public Media(LibVLC libVLC, Uri uri) {
        if (uri.getPath() == null) return;
        // Only the boxes of an ISO media file are read here, unlike libVLC, which parses many
        // formats; any other file leaves the duration at 0 and gives no video track.
        try (RandomAccessFile file = new RandomAccessFile(uri.getPath(), "r")) {
            readBoxes(file, 0, file.length(), null);
        } catch (IOException e) {
            // not a readable ISO media file: no duration and no video track
        }
    }

    /** The length in milliseconds, 0 when unknown. */
    public long getDuration() {
        return duration;
    }

    public Slave[] getSlaves() {
        return slaves.toArray(new Slave[0]);
    }

    VideoTrack getVideoTrack() {
        return videoTrack;
    }

    /**
     * Walks the boxes between start and end; trackSize collects the current track's tkhd frame
     * size until its handler tells whether it is the video track.
     */
    private void readBoxes(RandomAccessFile file, long start, long end, int[] trackSize) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            file.seek(position);
            long size = file.readInt() & 0xFFFFFFFFL;
            String type = readType(file);
            long header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < header) return;
            long body = position + header;
            if (type.equals("moov") || type.equals("mdia")) {
                readBoxes(file, body, position + size, trackSize);
            } else if (type.equals("trak")) {
                readBoxes(file, body, position + size, new int[2]);
            } else if (type.equals("mvhd")) {
                int version = file.readUnsignedByte();
                file.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = file.readInt() & 0xFFFFFFFFL;
                long units = version == 1 ? file.readLong() : file.readInt() & 0xFFFFFFFFL;
                if (timescale > 0) duration = units * 1000 / timescale;
            } else if (type.equals("tkhd") && trackSize != null) {
                int version = file.readUnsignedByte();
                file.skipBytes(3 + (version == 1 ? 32 : 20) + 52);
                trackSize[0] = file.readInt() >>> 16;
                trackSize[1] = file.readInt() >>> 16;
            } else if (type.equals("hdlr") && trackSize != null) {
                file.skipBytes(8);
                if (readType(file).equals("vide") && videoTrack == null) {
                    videoTrack = new VideoTrack();
                    videoTrack.width = trackSize[0];
                    videoTrack.height = trackSize[1];
                }
            }
            position += size;
        }
    }

    private static String readType(RandomAccessFile file) throws IOException {
        byte[] type = new byte[4];
        file.readFully(type);
        return new String(type, "US-ASCII");
    }
}
