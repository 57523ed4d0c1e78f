/*
 * Wraps android.util.Log behind two static thresholds shared by all callers. print_switch gates
 * every output, and storage_switch also gates appending to a file under external storage. Each
 * level method goes through println, which writes to logcat and, when allowed, passes the message
 * to printToFile. printToFile opens the file in append mode, writes a timestamped header and the
 * message bytes, and closes the file again on every call.
 */
package com.quaterel.cliniconcloud.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.TimeZone;

@SuppressLint({ "DefaultLocale", "SdCardPath" })
public class LogUtil {

	private static final String TAG = "lib_logger";

	// These values match the android.util.Log priorities, so TRACE reaches logcat with
	// Log.ASSERT's value of 7.
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int TRACE = 7;
	public static final int CRASH = 10;

	// Both switches start at OPEN, which is below every level, so all messages are printed and
	// stored; CLOSE lets through only priority 10 and above.
	public static int CLOSE = 10;
	public static int OPEN = 1;
	public static int print_switch = OPEN;
	public static int storage_switch = OPEN;

	private static String storage_path = "/xai/xai.log";

	// Each isShow check mirrors println's filter: a level is shown when print_switch does not
	// exceed it.
	public static boolean isShowV() {
		return print_switch <= VERBOSE;
	}

	public static boolean isShowD() {
		return print_switch <= DEBUG;
	}

	public static boolean isShowI() {
		return print_switch <= INFO;
	}

	public static boolean isShowW() {
		return print_switch <= WARN;
	}

	public static boolean isShowE() {
		return print_switch <= ERROR;
	}

	public static boolean isShowT() {
		return print_switch <= TRACE;
	}

	public static int v(String msg) {
		return v(TAG, msg);
	}

	public static int v(String tag, String msg) {
		return println(VERBOSE, tag, msg);
	}

	public static int d(String msg) {
		return d(TAG, msg);
	}

	public static int d(String tag, String msg) {
		return println(DEBUG, tag, msg);
	}

	public static int i(String msg) {
		return i(TAG, msg);
	}

	public static int i(String tag, String msg) {
		return println(INFO, tag, msg);
	}

	public static int w(String msg) {
		return w(TAG, msg);
	}

	public static int w(String tag, String msg) {
		return println(WARN, tag, msg);
	}

	public static int e(String msg) {
		return e(TAG, msg);
	}

	public static int e(String tag, String msg) {
		return println(ERROR, tag, msg);
	}

	public static int t(String msg) {
		return t(TAG, msg);
	}

	public static int t(String tag, String msg) {
		return println(TRACE, tag, msg);
	}

	public static boolean setLogPath(String path) {
		// Stores only a path that already is, or can be created as, a directory; otherwise the old
		// path stays and the method returns false.
		boolean ret = checkLogPath(path);
		if (ret) {
			storage_path = path;
		}
		return ret;
	}

	public static String getLogPath() {
		return storage_path;
	}

	public static int printMsgToFile(int priority, String tag, String msg) {
		// A null message is written as the [null] marker; bytes use the platform default charset.
		byte[] buffer = (msg == null) ? "[null]".getBytes() : msg.getBytes();
		return printToFile(priority, tag, "log", buffer, 0, buffer.length);
	}

	private static boolean checkLogPath(String path) {

		boolean ret = false;
		try {
			if (path == null) {
				return ret;
			}
			File logPath = new File(path);
			if (!logPath.exists()) {
				logPath.mkdirs();
			}
			ret = logPath.isDirectory();
		} catch (Throwable t) {
			ret = false;
		}

		return ret;
	}

	// Returns "" for null; otherwise returns the trace as printStackTrace would print it.
	public static String getStackTraceString(Throwable trowable) {
		String s = "";
		if (trowable == null) {
			return s;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		trowable.printStackTrace(pw);
		s = sw.toString();
		return s;
	}

	private static int printToFile(int priority, String tag, String type,
			byte[] buffer, int offset, int count) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int millisecond = cal.get(Calendar.MILLISECOND);
		// Fields are not zero-padded, so minute 5 prints as "5", and the clock is fixed at
		// GMT+08:00 whatever the device zone.
		String timeString = String.format("%d-%d-%d %d:%d:%d.%d", year, month,
				day, hour, minute, second, millisecond);

		String headString = String.format("\r\n%s\t(%d)\ttag:%s\tdata:",
				timeString, priority, tag);
		byte[] headBuffer = headString.getBytes();

		int ret = 0;
		FileOutputStream fo = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					storage_path);
			// checkFile creates the missing folders and file first, and its result is ignored; any
			// throw while opening or writing makes the method return 0.
			checkFile(storage_path);
			fo = new FileOutputStream(file, true);
			fo.write(headBuffer);
			fo.write(buffer, offset, count);
			// Bytes are counted only after both writes succeed.
			ret += headBuffer.length;
			ret += count;
		} catch (Throwable t) {
			ret = 0;
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (Throwable t) {
				}
			}
		}

		return ret;
	}

	private static int println(int priority, String tag, String msg) {
		int ret = 0;

		if (priority < print_switch) {
			;
		} else {
			if (msg != null) {
				// A null message skips logcat but still reaches the file branch below.
				ret += android.util.Log.println(priority, tag, msg);
			}

			// File logging happens only for priorities from storage_switch up (close() raises it
			// to CLOSE) and only while external storage is mounted.
			if (priority >= storage_switch && Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				ret += printMsgToFile(priority, tag, msg);
			}
		}
		// Returns the bytes sent to logcat plus the bytes written to file, or 0 when the priority
		// is filtered out.
		return ret;
	}

	public static void close() {
		storage_switch = CLOSE;
	}



	public static boolean checkFile(String filename) {
		boolean check = false;
		try {
			String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// The name is joined by plain concatenation, so it must start with a slash to land
			// inside the storage directory.
			String path = sdpath + filename;
			File f = new File(path);

			if (f.isDirectory()) {
				return false;
			}

			if (!f.exists()) {
				// The parent directory is everything before the last slash.
				File dir = new File(path.substring(0, path.lastIndexOf("/")));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				f.createNewFile();
			}
			check = true;
		} catch (Exception e) {
			System.out.println("");
		}
		return check;
	}

}
