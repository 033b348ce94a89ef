/*
 * Groups string helpers and OK-dialog helpers. Both showOKMsg variants post to one shared Handler.
 * That Handler binds to the looper of the thread that first loads this class, so dialogs are built
 * and shown on that thread whatever the caller's thread is.
 */
package com.velsavia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {
	
	private static final Handler showMSGHandler = new Handler();
	
	public static String getTwoDigits(Integer num)
	{
		// Values up to 9 get a leading zero, so 7 gives 07 and 12 gives 12.
		return (num <= 9) ? "0"+num.toString() : num.toString();
	}
	
	public static String inputReaderToString(InputStream inputStream) throws IOException {

		BufferedReader r = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuilder total = new StringBuilder();
		String line;
		// The result starts with a newline and ends every line with one, so an empty stream yields
		// a single newline.
		total.append("\n");
		while ((line = r.readLine()) != null) {
			total.append(line + "\n");
		}
		return total.toString();
	}

	public synchronized static void showOKMsg(final Context context, final String title,final String msg) {
		showMSGHandler.post(new Runnable() {
			public void run() {
				try
				{
					// create the AlertDialog
					AlertDialog.Builder builder = new AlertDialog.Builder(context);

					builder.setTitle(title);
					builder.setMessage(msg);
					builder.setCancelable(true);
					builder.setNeutralButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					final AlertDialog alert = builder.create();
					alert.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

	}
	
	/*
	 * Callback run when the OK button of a message dialog is clicked
	 */
	public interface OnShowMessageOk{
	    public void exec();
	}
	
	/**
	 * Works like the three-argument version, but the callback runs only when OK is pressed.
	 * Dismissing with back cancels the dialog without calling exec.
	 */
	public synchronized static void showOKMsg(final Context context, final String title,final String msg,final OnShowMessageOk onShowMessageOk) {
		showMSGHandler.post(new Runnable() {
			public void run() {
				try{
					// create the AlertDialog
					AlertDialog.Builder builder = new AlertDialog.Builder(context);

					builder.setTitle(title);
					builder.setMessage(msg);
					builder.setCancelable(true);
					builder.setNeutralButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							onShowMessageOk.exec();
						}
					});
					final AlertDialog alert = builder.create();
					alert.show();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * Clamps the range to the string's length. For abcdef, (2,4) gives cd and (2,10) gives cdef. A
	 * start at or past the length gives an empty string, and a null str throws.
	 */
	public static String safeSubString(String str, int start, int end)
	{
		if (str.length() > start)
		{
			if (str.length() > end)
			{
				return str.substring(start, end);
			}
			else
			{
				return str.substring(start);
			}
		}
		else
		{
			return "";
		}
	}
}
