package com.lanretia.ovulationfree;

import android.content.Context;
import android.os.StrictMode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

// file helpers of the Robo screens; their other helpers are AppHelper's
public final class Utils {

	/**
	 * Returns null when the private file is missing or cannot be read.
	 */
	protected static String readData(String fileName, Context context) {
		try (FileInputStream in = context.openFileInput(fileName)) {
			// The \A delimiter makes next() return the whole file as one token. An empty file
			// throws and yields null.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception ignored) {
		}
		return null;
	}

	/** Replaces the private file with the data. */
	protected static void writeData(String data, String fileName, Context context) {
		// MODE_PRIVATE overwrites any earlier content. A failed write is dropped without notice.
		try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			out.write(data.getBytes(StandardCharsets.UTF_8));
		} catch (Exception ignored) {
		}
	}

	/** From Android N a strict VM policy stops a browser from being handed a file Uri: reset it. */
	protected static void configureForNougat() {
		try {
			// A default builder has no checks, so this replaces the VM policy with an empty one.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		} catch (Exception ignored) {
		}
	}
}
