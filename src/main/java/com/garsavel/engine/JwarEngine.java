package com.garsavel.engine;

import org.json.JSONObject;

/**
 * Single process-wide instance holding one native handle. Opening a second book replaces the
 * handle of the first.
 */
public class JwarEngine {
	private long mHandle=0;

	public static final String TOP_CLASSIFY_WORD = "word";
	public static final String TOP_CLASSIFY_KWLD = "kwld";
	public static final String TOP_CLASSIFY_JJIE = "jjie";
	/**
	 * The trailing space keeps the tag four characters long like the others.
	 */
	public static final String TOP_CLASSIFY_MP3 = "mp3 ";
	public static final String[] TOP_CLASSIFY_LIST = new String[] { TOP_CLASSIFY_KWLD, TOP_CLASSIFY_JJIE, TOP_CLASSIFY_WORD, TOP_CLASSIFY_MP3 };

	private static JwarEngine mJwarEngine = new JwarEngine();
	private static final String ACCESS_PASSWORD = "z$$1ehE0RS5e3R10OfdTmBIqT2hdYAkI";

	static {
		// The native library loads when the class is first touched, so a missing .so fails at that
		// point.
		System.loadLibrary("JwarEngineJNI");
	}

	public static JwarEngine getInstance() {
		return mJwarEngine;
	}

	public boolean open(final String path) {
		mHandle = nativeOpen(path, ACCESS_PASSWORD);
		// A zero handle from native code means the open failed.
		return mHandle != 0;
	}

	public void close() {
		// mHandle is not reset here, so later calls still pass the closed handle.
		nativeClose(mHandle);
	}

	public int getPageOddEvenAttr() {
		int itemAttr = nativeItemAttr(mHandle, TOP_CLASSIFY_KWLD);
		// Only the low 4 bits are kept, e.g. an attribute of 0x23 yields 3.
		return (itemAttr & 0xf);
	}

	public int getItemTotal(final String topClassify) {
		return nativeItemTotal(mHandle, topClassify);
	}

	public byte[] getItemData(final String topClassify, final int index) {
		return nativeItemContent(mHandle, topClassify, index);
	}

	public JSONObject getItemObject(final String topClassify, final int index) {
		byte[] content = nativeItemContent(mHandle, topClassify, index);
		if (content == null) {
			return null;
		}

		// Decoded with the platform default charset.
		String json = new String(content);
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private native long nativeOpen(final String bookpath, final String password);

	private native void nativeClose(long handle);

	private native int nativeItemAttr(long handle, final String topClassify);

	private native int nativeItemTotal(long handle, final String topClassify);

	private native byte[] nativeItemContent(long handle, final String topClassify, int itemIndex);
}
