// Stand-in for the native muxer (com.video.h264.Streamtomp4) that MP4make hands its two temporary
// files to. It reads the video file MP4make writes ("mjpg" frame headers followed by one JPEG
// picture each) and writes a small real ISO-BMFF file: ftyp, mdat holding the frames as they came,
// and a moov with one Motion-JPEG video track describing them. The audio file carries no samples
// this stand-in can place in a track, so it is only consumed (removed) like the muxer's input.
package com.video.h264;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class Streamtomp4 {
	private static final String TAG = "Streamtomp4";
	/** Size of the frame header MP4make writes before each frame: "mjpg", codec, length, fps, 8 reserved. */
	private static final int FRAME_HEADER = 24;

	/**
	 * Writes mp4Path from the temporary video file (and consumes the temporary audio file).
	 * Returns 0 on success, -1 when the video file is missing or cannot be read or the MP4 cannot
	 * be written. Throws nothing.
	 */
	public static int writemp4(String tmpVideo, String tmpAudio, String mp4Path) {
		RandomAccessFile in = null;
		FileOutputStream out = null;
		try {
			File vf = new File(tmpVideo);
			if (!vf.exists()) {
				return -1;
			}
			in = new RandomAccessFile(vf, "r");
			List<long[]> frames = new ArrayList<long[]>(); // {offset, length}
			int fps = 0;
			long len = in.length();
			long pos = 0;
			byte[] head = new byte[FRAME_HEADER];
			while (pos + FRAME_HEADER <= len) {
				in.seek(pos);
				in.readFully(head);
				if (head[0] != 'm' || head[1] != 'j' || head[2] != 'p' || head[3] != 'g') {
					break;
				}
				int size = be32(head, 8);
				int f = be32(head, 12);
				if (size < 0 || pos + FRAME_HEADER + size > len) {
					break;
				}
				if (fps <= 0 && f > 0) {
					fps = f;
				}
				frames.add(new long[] { pos + FRAME_HEADER, size });
				pos += FRAME_HEADER + size;
			}
			if (frames.isEmpty() && len > 0) {
				// no frame headers: the whole file is one raw picture
				frames.add(new long[] { 0, len });
			}
			if (fps <= 0) {
				fps = 15;
			}
			int width = 352, height = 288;
			if (!frames.isEmpty()) {
				int[] wh = jpegSize(in, frames.get(0)[0], frames.get(0)[1]);
				if (wh != null) {
					width = wh[0];
					height = wh[1];
				}
			}

			byte[] ftyp = box("ftyp", cat(ascii("isom"), be32(512), ascii("isom"),
					ascii("iso2"), ascii("mp41")));
			long payload = 0;
			for (long[] fr : frames) {
				payload += fr[1];
			}
			long mdatStart = ftyp.length + 8;
			byte[] moov = moov(frames, fps, width, height, mdatStart);

			File mp4 = new File(mp4Path);
			File parent = mp4.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(mp4);
			out.write(ftyp);
			out.write(be32((int) (8 + payload)));
			out.write(ascii("mdat"));
			byte[] buf = new byte[16 * 1024];
			for (long[] fr : frames) {
				in.seek(fr[0]);
				long left = fr[1];
				while (left > 0) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, left));
					if (n < 0) {
						throw new IOException("short frame");
					}
					out.write(buf, 0, n);
					left -= n;
				}
			}
			out.write(moov);
			out.flush();
			Log.d(TAG, "wrote " + mp4Path + ": " + frames.size() + " frames " + width
					+ "x" + height + " @" + fps);
			if (tmpAudio != null) {
				new File(tmpAudio).delete();
			}
			return 0;
		} catch (Exception e) {
			Log.e(TAG, "writemp4 failed: " + e);
			return -1;
		} finally {
			close(in);
			close(out);
		}
	}

	private static byte[] moov(List<long[]> frames, int fps, int width, int height,
			long mdatStart) {
		int n = frames.size();
		int mediaScale = fps * 1000; // each sample lasts 1000 units = 1/fps s
		long mediaDuration = (long) n * 1000;
		int movieDuration = (int) ((long) n * 1000 / fps); // in ms
		byte[] matrix = cat(be32(0x00010000), be32(0), be32(0), be32(0),
				be32(0x00010000), be32(0), be32(0), be32(0), be32(0x40000000));

		byte[] mvhd = box("mvhd", cat(be32(0), be32(0), be32(0), be32(1000),
				be32(movieDuration), be32(0x00010000), be16(0x0100), new byte[10],
				matrix, new byte[24], be32(2)));
		byte[] tkhd = box("tkhd", cat(be32(0x00000003), be32(0), be32(0), be32(1),
				be32(0), be32(movieDuration), new byte[8], be16(0), be16(0), be16(0),
				be16(0), matrix, be32(width << 16), be32(height << 16)));
		byte[] mdhd = box("mdhd", cat(be32(0), be32(0), be32(0), be32(mediaScale),
				be32((int) mediaDuration), be16(0x55C4), be16(0)));
		byte[] hdlr = box("hdlr", cat(be32(0), be32(0), ascii("vide"), new byte[12],
				ascii("VideoHandler"), new byte[1]));
		byte[] vmhd = box("vmhd", cat(be32(1), be16(0), new byte[6]));
		byte[] dinf = box("dinf", box("dref", cat(be32(0), be32(1),
				box("url ", be32(1)))));
		byte[] name = new byte[32];
		byte[] cn = ascii("Motion JPEG");
		name[0] = (byte) cn.length;
		System.arraycopy(cn, 0, name, 1, cn.length);
		byte[] jpeg = box("jpeg", cat(new byte[6], be16(1), be16(0), be16(0),
				new byte[12], be16(width), be16(height), be32(0x00480000),
				be32(0x00480000), be32(0), be16(1), name, be16(0x18), be16(0xffff)));
		byte[] stsd = box("stsd", cat(be32(0), be32(1), jpeg));
		byte[] stts = n == 0 ? box("stts", cat(be32(0), be32(0)))
				: box("stts", cat(be32(0), be32(1), be32(n), be32(1000)));
		byte[] stsc = n == 0 ? box("stsc", cat(be32(0), be32(0)))
				: box("stsc", cat(be32(0), be32(1), be32(1), be32(n), be32(1)));
		ByteArrayOutputStream sizes = new ByteArrayOutputStream();
		sizes.write(be32(0), 0, 4);
		sizes.write(be32(0), 0, 4);
		sizes.write(be32(n), 0, 4);
		for (long[] fr : frames) {
			sizes.write(be32((int) fr[1]), 0, 4);
		}
		byte[] stsz = box("stsz", sizes.toByteArray());
		byte[] stco = n == 0 ? box("stco", cat(be32(0), be32(0)))
				: box("stco", cat(be32(0), be32(1), be32((int) mdatStart)));
		byte[] stbl = box("stbl", cat(stsd, stts, stsc, stsz, stco));
		byte[] minf = box("minf", cat(vmhd, dinf, stbl));
		byte[] mdia = box("mdia", cat(mdhd, hdlr, minf));
		byte[] trak = box("trak", cat(tkhd, mdia));
		return box("moov", cat(mvhd, trak));
	}

	/** Width and height from the first start-of-frame marker of the JPEG at offset, or null. */
	private static int[] jpegSize(RandomAccessFile in, long offset, long length)
			throws IOException {
		int max = (int) Math.min(length, 64 * 1024);
		byte[] b = new byte[max];
		in.seek(offset);
		in.readFully(b);
		if (max < 4 || (b[0] & 0xff) != 0xFF || (b[1] & 0xff) != 0xD8) {
			return null;
		}
		int i = 2;
		while (i + 9 < max) {
			if ((b[i] & 0xff) != 0xFF) {
				i++;
				continue;
			}
			int marker = b[i + 1] & 0xff;
			if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)
					|| marker == 0xFF) {
				i += (marker == 0xFF) ? 1 : 2;
				continue;
			}
			int segLen = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
			if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8
					&& marker != 0xCC) {
				int h = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
				int w = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
				return new int[] { w, h };
			}
			i += 2 + segLen;
		}
		return null;
	}

	private static byte[] box(String type, byte[] body) {
		return cat(be32(body.length + 8), ascii(type), body);
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			o.write(p, 0, p.length);
		}
		return o.toByteArray();
	}

	private static byte[] ascii(String s) {
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) s.charAt(i);
		}
		return b;
	}

	private static byte[] be32(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8),
				(byte) v };
	}

	private static byte[] be16(int v) {
		return new byte[] { (byte) (v >>> 8), (byte) v };
	}

	private static int be32(byte[] b, int o) {
		return ((b[o] & 0xff) << 24) | ((b[o + 1] & 0xff) << 16)
				| ((b[o + 2] & 0xff) << 8) | (b[o + 3] & 0xff);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do with a stream that will not close
			}
		}
	}
}
