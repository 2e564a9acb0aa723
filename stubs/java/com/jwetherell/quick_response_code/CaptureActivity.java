// Stand-in for the camera QR scanner com.jwetherell.quick_response_code.CaptureActivity: no camera; returns the intent's "QR_content" extra if given, else cancels.
package com.jwetherell.quick_response_code;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String content = getIntent().getStringExtra("QR_content");
		if (content != null)
		{
			setResult(RESULT_OK, new Intent().putExtra("QR_content", content));
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
