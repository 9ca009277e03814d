/*
 * Captures microphone audio and streams it over a TCP socket to the host and port given to start.
 * start opens an 8000 Hz mono 16-bit AudioRecord and launches a thread that connects and sends an
 * HTTP POST header with an MD5 key and Basic credentials once. The thread then loops: it reads
 * 160-sample blocks, encodes each with UlawEncoderInputStream.encode to one byte per sample, and
 * writes it as a packet with a 16-bit sequence number. stop ends the loop through the volatile
 * isRecording flag, releases the recorder and closes the socket. The sequence number survives
 * stop(true), so the reconnect after a write failure continues numbering.
 */
package com.cybezo.rtsp.common;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MicrophonePlayer {

	/**
	 * volatile because stop clears it from another thread while the upload thread reads it.
	 */
	private volatile AudioRecord recorder = null;
	private Thread recordingThread = null;
	private volatile boolean isRecording = false;

	Context context;
	String mIP;
	int mPort;
	String mAccount;
	String mPassword;
	boolean hasSentHttpHeader;
	/**
	 * Wraps from 32767 to -32768 on overflow; only its low 16 bits are sent.
	 */
	short m_usAudioSeq; // message id for two way speak

	public MicrophonePlayer(Context context){
		this.context = context;
		m_usAudioSeq = 0;
	}

	private static final int RECORDER_SAMPLERATE = 8000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	public void start(String IP, int port, String account, String password){
		Log.e("qqq", "***start....");

		hasSentHttpHeader = false;
		mIP = IP;
		mPort = port;
		mAccount = account;
		mPassword = password;
		// Sized to the platform minimum for these settings; the upload loop reads 160 samples at a
		// time.
		int bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
				RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				RECORDER_SAMPLERATE, RECORDER_CHANNELS,
				RECORDER_AUDIO_ENCODING, bufferSize);

		recorder.startRecording();

		isRecording = true;
		recordingThread = new Thread(new Runnable() {
			public void run() {
				uploadAudioToServer();
			}
		}, "AudioRecorder Thread");
		recordingThread.start();
	}

	/**
	 * gogogo true keeps the sequence counter for a reconnect, and false resets it to 0. Any
	 * failure while closing is ignored, including streams that were never opened.
	 */
	public void stop(boolean gogogo){
		isRecording = false;
		if( recorder != null ){
			// IllegalStateException from stop or release is ignored; the fields are cleared either
			// way.
			try{
				recorder.stop();
				recorder.release();
			}catch (IllegalStateException e){

			}
			recorder = null;
			recordingThread = null;
		}
		if(!gogogo)
			m_usAudioSeq = 0;
		try {
			bw.close();
			br.close();
			clientSocket.close();
		} catch (Exception ex) {
			
		}
	}

	// convert short to byte
	private byte[] short2byte(short[] sData) {
		// Little-endian: sample 0x1234 becomes bytes 0x34, 0x12. The input samples are zeroed as
		// they are copied.
		int shortArrsize = sData.length;
		byte[] bytes = new byte[shortArrsize * 2];

		for (int i = 0; i < shortArrsize; i++) {
			bytes[i * 2] = (byte) (sData[i] & 0x00FF);
			bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
			sData[i] = 0;
		}

		return bytes;

	}

	/**
	 * 160 samples at 8000 Hz is 20 ms of audio per packet.
	 */
	int BufferElements2Rec = 160;


	private Socket clientSocket;
	private BufferedReader br;
	private OutputStream bw;

	/**
	 * Runs on the recording thread. If the connection fails, the player is stopped with the
	 * sequence reset, unless stop was already called.
	 */
	private void uploadAudioToServer() {
		try {
			InetAddress serverAddr = InetAddress.getByName(mIP);
			clientSocket = new Socket(serverAddr, mPort);

			bw = clientSocket.getOutputStream();
			br = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
		} catch (Exception e) {
			Log.e("MicrophonePlayer", "connect failed", e);
			if( isRecording )
				stop(false);
			return;
		}

		while (isRecording) {
			// The header is written once per connection, before any audio; start resets
			// hasSentHttpHeader.
			if( !hasSentHttpHeader ){
				String krs = "";
				String ccc = "";
				try {
					// krs becomes the uppercase hex MD5 of account:password:audioin.cgi. If
					// hashing or encoding fails, krs and ccc stay empty.
					String text = mAccount + ":" + mPassword + ":audioin.cgi";
					byte[] kara = text.getBytes("UTF-8");
					java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
					krs = bytesToHex(md.digest(kara));

					byte[] bbb = (mAccount + ":" + mPassword).getBytes("UTF-8");
					// Base64.DEFAULT appends a line break, which trim removes before the value
					// goes into the header line.
					ccc = Base64.encodeToString(bbb, Base64.DEFAULT).trim();
				}catch( UnsupportedEncodingException e ){
					e.printStackTrace();
				}catch( NoSuchAlgorithmException e ){
					e.printStackTrace();
				}

				String oAuth = "POST /audioin.cgi?key=" + krs
						+ " HTTP/1.1\r\n"
						+ "Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, */*\r\n"
						+ "Accept-Language: zh-tw\r\n"
						+ "Accept-Encoding: gzip, deflate\r\n"
						+ "If-Modified-Since: Sun, 21 Sep 2008 17:07:28 GMT\r\n"
						+ "User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; .NET CLR 2.0.50727; .NET CLR 1.1.4322)\r\n"
						+ "Host: "+mIP+"\r\n"
						+ "Authorization: Basic "+ccc+"\r\n"
						+ "Connection: Keep-Alive\r\n\r\n";

				try {
					bw.write(oAuth.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}

				hasSentHttpHeader = true;
				continue;
			}

			// create copy of buffer
			short[] sData = new short[BufferElements2Rec];

			// read 1 audio buffer
			AudioRecord rec = recorder;
			// The field is copied once, so a concurrent stop cannot null it between the check and
			// the read.
			if( rec==null ) {
				Log.e("MicrophonePlayer", "** recorder == null, 應該是user開關麥克風太快了...有時間差");
				return;
			}
			rec.read(sData, 0, BufferElements2Rec);

			// convert to byte array
			byte bData[] = short2byte(sData);

			// Encoding turns the 320 PCM bytes into 160 output bytes, one per sample.
			byte t[] = new byte[bData.length / 2];
			UlawEncoderInputStream.encode(bData, 0, t, 0, t.length, -1);


			// 2 bytes sequence number, low byte first
			short nextSeq = m_usAudioSeq++;
			// For nextSeq 0x0102, seq ends as {0x02, 0x01}: the swap below puts the low byte
			// first.
			byte seq[] = new byte[2];
			seq[1] = (byte) (nextSeq & 0xFF);
			seq[0] = (byte) (nextSeq >> 8 & 0xFF);
			byte tmp = seq[1];
			seq[1] = seq[0];
			seq[0] = tmp;

			// packet header
			byte data[] = new byte[6];
			data[0] = (byte) 0x24;
			data[1] = (byte) 0x00;
			data[2] = (byte) 0x0b;
			data[3] = (byte) 0x00;
			data[4] = (byte) 0x0;
			data[5] = (byte) 0x80;

			byte emp[] = new byte[8];
			emp[0] = (byte) 0x0;
			emp[1] = (byte) 0x0;
			emp[2] = (byte) 0x0;
			emp[3] = (byte) 0x0;
			emp[4] = (byte) 0x0;
			emp[5] = (byte) 0x0;
			emp[6] = (byte) 0x0;
			emp[7] = (byte) 0x0;

			// Packet = 6-byte header + 2-byte sequence + 8 zero bytes + 160 audio bytes = 176
			// bytes.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				baos.write(data);
				baos.write(seq);
				baos.write(emp);
				baos.write(t);
				data = baos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				byte[] deb = data;

				bw.write(deb);
			} catch (IOException e) {
				// A write failure after stop just ends the thread. Otherwise the player reconnects
				// with the same settings and keeps the sequence number, and this thread ends
				// because start launched a new one.
				if( isRecording==false ) {
					Log.e("just log", "catch isRecording == false!! 應該是user開關麥克風太快了...有時間差");
					return;
				}
				stop(true);
				start(mIP, mPort, mAccount, mPassword);
				break;
			}
		}
	}

	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Each byte becomes two uppercase hex digits, high nibble first: 0xA5 gives A5, and 0x0F gives
	 * 0F.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
}
