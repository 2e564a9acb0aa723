/*
 * Runs a subclass's doCrypto on a background thread and hands its string to updateResult on the UI
 * thread. If doCrypto throws any Exception, the exception is stored in error, logged, and
 * updateResult receives null instead of a result.
 */
package com.welnozo.dash.android.utils.encryption;

import android.os.AsyncTask;
import android.util.Log;

public abstract class PBECryptoTask extends AsyncTask<Void, Void, String>
{
	private static final String TAG = PBECryptoTask.class.getSimpleName();
	Exception error;
	
	@Override
	protected void onPreExecute() 
	{
	
	}

	@Override
	protected String doInBackground(Void... params) 
	{
		String result = null;
		
		try
		{
			result = doCrypto();
		} 
		catch (Exception e) 
		{
			error = e;
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) 
	{
		if( error == null )
		{
			updateResult(result);
		}
		else
		{
			Log.e(TAG, "Crypto operation failed", error);
			updateResult(null);
		}
	}

	protected abstract String doCrypto();

	protected abstract void updateResult(String result);
	
}
