/*
 * Receives a decoded ZXing Result through its single method.
 */
package com.ralvatec.barcode.fragment.interfaces;

import com.google.zxing.Result;

public interface IResultCallback {
	public void result(Result rawResult);
}
