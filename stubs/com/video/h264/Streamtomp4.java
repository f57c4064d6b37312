// Stand-in for the native muxer (com.video.h264.Streamtomp4) MP4make hands its temporary files to: reads the frames
// MP4make wrote (a 24-byte "mjpg" header before each JPEG) and writes a real MP4 file (ftyp, mdat, and a moov with one
// Motion-JPEG track). The audio file holds nothing it can place in a track, so it is only consumed.
package com.video.h264;

import java.io.*;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Streamtomp4 {
	/** 0 on success, -1 when the video file cannot be read or the MP4 cannot be written */
	public static int writemp4(String tmpVideo, String tmpAudio, String mp4Path) {
		try {
			byte[] v;
			try (RandomAccessFile in = new RandomAccessFile(tmpVideo, "r")) {
				v = new byte[(int) in.length()];
				in.readFully(v);
			}
			// frame header: "mjpg", codec, length, fps, 8 reserved bytes
			ByteArrayOutputStream mdat = new ByteArrayOutputStream();
			List<Object> sizes = new ArrayList<>();
			int fps = 15, size = 0, width = 352, height = 288;
			for (int pos = 0; pos + 24 <= v.length && new String(v, pos, 4, "US-ASCII").equals("mjpg"); pos += 24 + size) {
				size = int32(v, pos + 8);
				if (size < 0 || pos + 24 + size > v.length)
					break;
				if (sizes.isEmpty()) {
					fps = Math.max(1, int32(v, pos + 12));
					// width and height from the first JPEG's start-of-frame segment
					for (int i = pos + 26; i + 9 < pos + 24 + size && (v[i] & 0xff) == 0xFF; i += 2 + u16(v, i + 2)) {
						int m = v[i + 1] & 0xff;
						if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
							height = u16(v, i + 5);
							width = u16(v, i + 7);
							break;
						}
					}
				}
				sizes.add(size);
				mdat.write(v, pos + 24, size);
			}
			int n = sizes.size(), duration = n * 1000 / fps;
			sizes.add(0, new Object[] { 0, 0, n });
			Object[] matrix = { 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000 };
			byte[] ftyp = box("ftyp", "isom", 512, "isom", "iso2", "mp41");
			byte[] jpeg = box("jpeg", new byte[6], (short) 1, 0, new byte[12], (short) width, (short) height, 0x480000,
					0x480000, 0, (short) 1, new byte[] { 11 }, "Motion JPEG", new byte[20], (short) 0x18, (short) -1);
			byte[] stbl = box("stbl", box("stsd", 0, 1, jpeg), box("stts", 0, 1, n, 1000), box("stsc", 0, 1, 1, n, 1),
					box("stsz", sizes.toArray()), box("stco", 0, 1, ftyp.length + 8));
			byte[] minf = box("minf", box("vmhd", 1, (short) 0, new byte[6]),
					box("dinf", box("dref", 0, 1, box("url ", 1))), stbl);
			// media time scale fps * 1000: each sample lasts 1000 units
			byte[] mdia = box("mdia", box("mdhd", 0, 0, 0, fps * 1000, n * 1000, (short) 0x55C4, (short) 0),
					box("hdlr", 0, 0, "vide", new byte[12], "VideoHandler", new byte[1]), minf);
			byte[] moov = box("moov", box("mvhd", 0, 0, 0, 1000, duration, 0x10000, (short) 0x100, new byte[10], matrix,
					new byte[24], 2), box("trak", box("tkhd", 3, 0, 0, 1, 0, duration, new byte[8], 0, 0, matrix,
							width << 16, height << 16), mdia));
			try (FileOutputStream out = new FileOutputStream(mp4Path)) {
				out.write(ftyp);
				out.write(box("mdat", mdat.toByteArray()));
				out.write(moov);
			}
			new File(tmpAudio).delete();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** a box: its size, its type and the parts (int 32 bits, short 16 bits, ASCII text, bytes, arrays of these) */
	private static byte[] box(String type, Object... parts) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeInt(0);
		d.writeBytes(type);
		write(d, parts);
		byte[] r = b.toByteArray();
		ByteBuffer.wrap(r).putInt(r.length);
		return r;
	}

	private static void write(DataOutputStream d, Object p) throws IOException {
		if (p instanceof Object[]) {
			for (Object q : (Object[]) p)
				write(d, q);
		} else if (p instanceof byte[]) {
			d.write((byte[]) p);
		} else if (p instanceof String) {
			d.writeBytes((String) p);
		} else if (p instanceof Short) {
			d.writeShort((Short) p);
		} else {
			d.writeInt((Integer) p);
		}
	}

	private static int int32(byte[] b, int o) {
		return ByteBuffer.wrap(b, o, 4).getInt();
	}

	private static int u16(byte[] b, int o) {
		return (b[o] & 0xff) << 8 | b[o + 1] & 0xff;
	}
}
