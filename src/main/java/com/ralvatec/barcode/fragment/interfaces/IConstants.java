/*
 * Constants shared by the barcode code: a log tag, distinct integer message codes from 0 to 7, and
 * bounds for frame size.
 */
package com.ralvatec.barcode.fragment.interfaces;

public interface IConstants {
	public static final String LOG_NAME = "LOG_NAME";
	
	public static final int DECODE = 0;
	public static final int QUIT = 1;
	public static final int DECODE_COMPLETE = 2;
	public static final int DECODE_FAILED = 3;
	public static final int SUCESS = 4;
	public static final int RESTART_PREVIEW = 5;
	public static final int AUTO_FOCUS = 6;
	public static final int DECODE_RESULT = 7;
	
	/**
	 * The frame width may range from 240 to 600, and the height from 240 to 400.
	 */
	public static final int MIN_FRAME_WIDTH = 240;
	public static final int MIN_FRAME_HEIGHT = 240;
	public static final int MAX_FRAME_WIDTH = 600;
	public static final int MAX_FRAME_HEIGHT = 400;
}
