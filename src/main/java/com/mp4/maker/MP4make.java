/*
 * Records a stream as two raw temporary files under /sdcard, one for video and one for audio, then
 * has Streamtomp4.writemp4 merge them into an MP4. initMP4Writer must run first to open the files,
 * and initAudioParam before the first audio frame, whose header holds the codec and sample rate.
 * WriteMP4 finishes in the calling thread, while ChangeTootherMP4 opens fresh files and converts
 * the finished pair on a new thread so recording goes on. Frame writers and both finishing methods
 * lock this object, so no frame is written while streams are swapped.
 */
package com.mp4.maker;

import android.util.Log;

import com.video.h264.Streamtomp4;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP4make {
	FileOutputStream tempvideoFileOutputStream = null;
	FileOutputStream tempaudioFileOutputStream = null;
	String tempvideoFilePath = "";
	String tempaudioFilePath = "";
	/**
	 * Video frames since the last open or finish; getMP4FrameSize returns it and the audio header
	 * stores it.
	 */
	int Frameindex = 0;

	int audioencodeid=0;
	int audiosamplerate = 0;
	int audioframesize = 0;

	/**
	 * True until a recording's first audio frame writes its header; both finishing methods reset
	 * it.
	 */
	boolean isfirstaudio = true;
	public MP4make() {
		super();
	}
	public boolean initMP4Writer() {
		long temptime = System.currentTimeMillis();
		// Both names share one millisecond stamp, e.g. 12345 gives tempvideo12345.mp4 and
		// tempaudio12345.mp4.
		tempvideoFilePath = "/sdcard/tempvideo" + temptime + ".mp4";
	    tempaudioFilePath = "/sdcard/tempaudio" + temptime + ".mp4";
		Frameindex = 0;
		File file = new File(tempvideoFilePath);
		// The streams open in append mode, so an existing file is deleted first; otherwise new
		// frames would follow old data.
		if (file.exists()) {
			file.delete();
		}
		try {
			tempvideoFileOutputStream = new FileOutputStream(tempvideoFilePath,
					true);
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}

		
		File fileaudio = new File(tempaudioFilePath);
		if (fileaudio.exists()) {
			fileaudio.delete();
		}
		try {
			tempaudioFileOutputStream = new FileOutputStream(tempaudioFilePath,
					true);
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}

	public synchronized void writevideoframe(byte[] iVideoBuf)
			throws IOException {
	
			try {
				if (tempvideoFileOutputStream != null) {
					tempvideoFileOutputStream.write(iVideoBuf);
					tempvideoFileOutputStream.flush();
				}
				// The count also goes up when no stream is open.
				Frameindex++;
			}
			catch (IOException e) {
				throw e;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		

		

	}

	int videoframerate=15;
	public synchronized void writevideoframeEx(byte[] iVideoBuf, int iVideoFrameLen,
			int iVideoFrameFPS, int iVideoCodecId) throws IOException {
		
			try {
				videoframerate=iVideoFrameFPS;
				if (tempvideoFileOutputStream != null) {
					
					byte []iMediaType=new byte[4];
					byte []ucReserve=new byte[8];
					// Only codec ids 2 and 3 get a header: the bytes mjpg, then codec id, frame
					// length and frame rate through OWSPUtil.BigEdition, then 8 zero bytes. Other
					// codecs are written bare.
					if(iVideoCodecId==2||iVideoCodecId==3)   // 写入mjpg帧头
					{
						iMediaType[0]='m';
						iMediaType[1]='j';
						iMediaType[2]='p';
						iMediaType[3]='g';
						tempvideoFileOutputStream.write(iMediaType);
						tempvideoFileOutputStream.write(OWSPUtil.BigEdition(iVideoCodecId));
						tempvideoFileOutputStream.write(OWSPUtil.BigEdition(iVideoFrameLen));
						tempvideoFileOutputStream.write(OWSPUtil.BigEdition(iVideoFrameFPS));
						tempvideoFileOutputStream.write(ucReserve);
						
					}
					
					tempvideoFileOutputStream.write(iVideoBuf);
					tempvideoFileOutputStream.flush();
				}
				Frameindex++;
			}
			catch (IOException e) {
				throw e;
			}
			catch (Exception e) {
				e.printStackTrace();
		    	}
			
			
			
	}

	
	public synchronized void writeaudioframe(byte[] audiobuf) throws IOException {
		try {
			if (tempaudioFileOutputStream != null) {
				// The header is written once per recording, before the first audio buffer: an
				// 8-byte tag, six BigEdition values and 12 zero bytes.
				if(isfirstaudio==true)
				{
				byte []iMediaType=new byte[8];
				byte []ucReserve=new byte[12];
				
				iMediaType[0]='a';
				iMediaType[1]='u';
				iMediaType[2]='d';
				iMediaType[3]='i';
				iMediaType[4]='o';
				// The tag is "audio" plus three characters picked by codec id: 10 gives pcm, 11
				// 71a, 17 71u, 18 726, 14 aac; any other id falls back to pcm.
				if(audioencodeid==10)
				{
				iMediaType[5]='p';
				iMediaType[6]='c';
				iMediaType[7]='m';
				}
				else if(audioencodeid==11)
				{
					iMediaType[5]='7';
					iMediaType[6]='1';
					iMediaType[7]='a';
				}
				else if(audioencodeid==17)
				{
					iMediaType[5]='7';
					iMediaType[6]='1';
					iMediaType[7]='u';
				}
				else if(audioencodeid==18)
				{
					iMediaType[5]='7';
					iMediaType[6]='2';
					iMediaType[7]='6';
				}
				else if(audioencodeid==14)
				{
					iMediaType[5]='a';
					iMediaType[6]='a';
					iMediaType[7]='c';
				}
				else
				{
				   iMediaType[5]='p';
				   iMediaType[6]='c';
				   iMediaType[7]='m';
				}
				tempaudioFileOutputStream.write(iMediaType);
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(0));
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(0));
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(audiosamplerate));
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(1));
				// Only the first buffer's length is stored.
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(audiobuf.length));
				// Video frames written before audio began, e.g. 30 when audio starts after 30
				// video frames.
				tempaudioFileOutputStream.write(OWSPUtil.BigEdition(Frameindex));
				tempaudioFileOutputStream.write(ucReserve);	
				isfirstaudio=false;
				}
				tempaudioFileOutputStream.write(audiobuf);
				tempaudioFileOutputStream.flush();
			}
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean initAudioParam(int iAudioCodecID, int iAudioSamplerate,int iAudioFrameSize) {
		audioencodeid=iAudioCodecID;
		audiosamplerate = iAudioSamplerate;
		audioframesize = iAudioFrameSize;
		return true;
	}
	   String actmp4file="";
	public synchronized boolean WriteMP4(String mp4filepath) {
		try {
			
			// Both streams are closed so the converter reads complete files; if initMP4Writer
			// never ran, the null stream throws and the catch returns false. Call initMP4Writer
			// again before writing more frames.
			tempaudioFileOutputStream.close();
		tempvideoFileOutputStream.close();
		File tmpfile = new File(tempvideoFilePath);
			if (tmpfile.exists() != true) {
				Log.e("WriteMP4 but have not exists", "tmpfile is "
						+ tempvideoFilePath + " mp4file is " + mp4filepath);
				return false;
			}
			File mp4filenew = new File(mp4filepath);
			Streamtomp4.writemp4(tempvideoFilePath, tempaudioFilePath, mp4filepath);
		      Log.e("WriteMP4", "tmpfile is " + tempvideoFilePath + " mp4file is "
				+ mp4filepath);
			tmpfile.delete();
			new File(tempaudioFilePath).delete();
			Frameindex = 0;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		isfirstaudio=true;
		return true;
	}
	public synchronized boolean ChangeTootherMP4(String mp4filepath) {
		
		try {
			tempaudioFileOutputStream.close();
			tempvideoFileOutputStream.close();
			actmp4file=mp4filepath;
			// The old paths are copied into finals because initMP4Writer below gives the fields
			// new names before the thread reads them.
			final String mytempvideoFilePath=tempvideoFilePath;
			final String mytempaudioFilePath=tempaudioFilePath;
			final String myactmp4file=actmp4file;
			// New temp files are opened here, under the lock the frame writers take, so no frame
			// finds the streams closed; only the conversion runs on the worker thread.
			initMP4Writer();
			isfirstaudio=true;
			Thread MakeMp4Thread=new Thread(new Runnable() {
				// This lock is on the Runnable, not on this MP4make, so conversion never blocks
				// frame writers.
				public synchronized void run() {
					File tmpfile = new File(mytempvideoFilePath);
					if (tmpfile.exists() != true) {
						Log.e("WriteMP4 but have not exists", "tmpfile is "
								+ mytempvideoFilePath + " mp4file is " + myactmp4file);
						return ;
					}
					Streamtomp4.writemp4(mytempvideoFilePath, mytempaudioFilePath, myactmp4file);
				      Log.e("WriteMP4", "tmpfile is " + mytempvideoFilePath + " mp4file is " + myactmp4file);
					  tmpfile.delete();
					  new File(mytempaudioFilePath).delete();
					
				}
			});
			MakeMp4Thread.start();
			Frameindex = 0;			
			// Returns once the thread starts, before the MP4 exists.
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public int getMP4FrameSize() {
		return Frameindex;
	}
}
