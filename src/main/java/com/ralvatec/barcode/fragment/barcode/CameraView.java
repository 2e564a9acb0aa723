/*
 * SurfaceView subclass that adds no behaviour and declares only the three-argument constructor,
 * which passes its arguments straight to SurfaceView.
 */
package com.ralvatec.barcode.fragment.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraView extends SurfaceView {
  public CameraView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
