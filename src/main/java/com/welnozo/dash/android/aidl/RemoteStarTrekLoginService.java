/*
 * Exposes the IStarTrekLinkService call to other apps and uses it to open this app's welcome
 * screen or its launcher activity. Access is checked twice. onBind hands out the binder only when
 * the bind intent's "uid" extra names an app that holds PERMISSION_NAME and shares a signing
 * certificate with this app. Every executeStarTrek call repeats that check with the real Binder
 * caller uid and pid. Signatures and process ids are looked up through the first package
 * registered for a uid.
 */
package com.welnozo.dash.android.aidl;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.welnozo.dash.android.activities.WelcomeScreenActivity;
import com.welnozo.dash.android.utils.UserDataManager;

import java.util.Arrays;
import java.util.List;

public class RemoteStarTrekLoginService extends Service
{
//@formatter:off
	private static final String TAG = RemoteStarTrekLoginService.class.getSimpleName();
	private final static String PERMISSION_NAME = "com.welnozo.dash.android.StArTrEkPeRmIsSiOn";
	
	private final IStarTrekLinkService.Stub mBinder = new IStarTrekLinkService.Stub()
	{

		@Override
		public void executeStarTrek(String MSISDN, String EncryptedPIN) throws RemoteException
		{
			// Uses the identity of the process making this transaction, not the uid given at bind
			// time, so each call is checked against its actual caller.
			if (!isAuthorizedCaller(Binder.getCallingUid(), Binder.getCallingPid()))
			{
				throw new SecurityException("Caller is not permitted");
			}
			// With an empty logged-in user name, the caller's number and PIN go to the welcome
			// screen in a "Credentials" bundle; otherwise the app is brought up through its
			// launcher intent.
			if(UserDataManager.getLoggedInUser(getApplicationContext()).equalsIgnoreCase(""))
			{
				Intent intent = new Intent(getApplicationContext(), WelcomeScreenActivity.class);
				// NEW_TASK is needed because the activity is started from a Service context, not
				// an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle arg = new Bundle();
				arg.putString("msisdn", MSISDN);
				arg.putString("pin", EncryptedPIN);
				intent.putExtra("Credentials", arg);
				intent.putExtra("isConnectingFromWallet", true);
				startActivity(intent);
			}
			else{
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.welnozo.dash.android");
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.setPackage(null);
				startActivity(launchIntent);
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent)
	{

		if (checkPermission(intent) == true)
		{
			return mBinder;
		}
		else
		{
			return null;
		}

	}


	//@formatter:on
	private boolean checkPermission(Intent intent)
	{
		// A missing "uid" extra defaults to -1, so onBind returns null and the binding gets no
		// interface.
		int remoteUid = intent.getIntExtra("uid", -1);

		if (remoteUid == -1)
			return false;

		return isAuthorizedCaller(remoteUid, getPid(remoteUid));
	}

	private boolean isAuthorizedCaller(int remoteUid, int pid)
	{
		int localUid = android.os.Process.myUid();

		// Both the permission and a signature match are required; any one equal pair of
		// certificates between the two packages is enough.
		int isPermissionGranted = checkPermission(PERMISSION_NAME, pid, remoteUid);
		if (isPermissionGranted == PackageManager.PERMISSION_GRANTED)
		{
			Signature[] remoteSignatures = getSignature(remoteUid);
			Signature[] myApkSignatures = getSignature(localUid);
			if (remoteSignatures == null || myApkSignatures == null)
				return false;
			for (Signature remoteSignature : remoteSignatures)
			{
				byte[] remoteSignatureByteArr = remoteSignature.toByteArray();
				for (Signature myApkSignature : myApkSignatures)
				{
					byte[] myApkSignatureAArr = myApkSignature.toByteArray();
					if (Arrays.equals(remoteSignatureByteArr, myApkSignatureAArr))
					{
						return true;
					}
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	private Signature[] getSignature(int uid)
	{
		PackageManager packageManager = getPackageManager();
		String apkPackageName = "";
		String[] names = packageManager.getPackagesForUid(uid);
		if (names != null)
		{
			// Only the first package of a shared uid is used; null comes back when the uid has no
			// package or its package info cannot be found.
			apkPackageName = names[0];
			try
			{
				return packageManager.getPackageInfo(apkPackageName, PackageManager.GET_SIGNATURES).signatures;

			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
		return null;
	}

	private int getPid(int uid)
	{
		PackageManager packageManager = getPackageManager();
		String[] packages = packageManager.getPackagesForUid(uid);
		if (packages == null)
			return -1;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null)
			return -1;

		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : list)
		{
			// Matches a running process whose name equals the package name, ignoring case; with no
			// match -1 is returned and then passed to checkPermission as the pid.
			if (packages[0].equalsIgnoreCase(process.processName))
			{
				return process.pid;
			}
		}
		return -1;
	}
}
