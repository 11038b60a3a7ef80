package com.nortetia.devsupport.tools;

import android.app.Application;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;

public class ToolsAndroid {

	/**
	 * Name of the current process, e.g. "com.nortetia" or "com.nortetia:pushcore". Never null: an
	 * unknown name is "".
	 */
	public static String getProcessName() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String name = Application.getProcessName();
			if (name != null) return name;
		}
		// Before API 28: the first NUL-separated field of the process command line.
		try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
			StringBuilder name = new StringBuilder();
			int c;
			while ((c = in.read()) > 0) name.append((char) c);
			return name.toString();
		} catch (IOException e) {
			return "";
		}
	}
}
