/*
 * Every reading opens the file, takes the first line with a given prefix and parses
 * whitespace-separated numbers. A missing file, an I/O error or a bad number all become 0. Memory
 * figures are static, but CPU usage needs an instance because it divides by the total captured
 * when the reader was built.
 */
package com.tortetro.mobilesdk.process;

import com.tortetro.sdkcore.util.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Figures of the booster's log read from /proc: a process's memory, its share of the CPU time and the
 * device's total memory. A figure that cannot be read is 0.
 */
final class ProcStatReader {

	private static final String TAG = "ProcStatReader";

	/** All CPU time since boot (jiffies of the "cpu" line of /proc/stat), read once per reader. */
	private final long totalCpuTime;

	ProcStatReader() {
		long total = 0;
		// The trailing space selects the aggregate line and skips the per-core cpu0, cpu1 lines.
		String line = readLine("/proc/stat", "cpu ");
		if (line != null) {
			String[] fields = line.trim().split("\\s+");
			// Starts at 1 to skip the label and adds every time column, idle included, so the
			// total is all CPU time.
			for (int i = 1; i < fields.length; i++) {
				total += parseLong(fields[i]);
			}
		}
		totalCpuTime = total;
	}

	/** The process's resident memory (VmRSS) in kB. */
	static long getProcessMemory(int pid) {
		return kbValue(readLine("/proc/" + pid + "/status", "VmRSS:"));
	}

	/** The device's total memory (MemTotal) in kB. */
	static long getTotalMemoryKb() {
		return kbValue(readLine("/proc/meminfo", "MemTotal:"));
	}

	/**
	 * The process's share of all CPU time since boot, in hundredths of a percent (1234 = 12.34%).
	 */
	long getCpuUsage(int pid) {
		// An empty prefix matches the first line, which is the whole stat record.
		String line = readLine("/proc/" + pid + "/stat", "");
		// The command name sits in parentheses and may itself hold spaces or ')', so parsing
		// starts after the last ')'.
		if (line == null || totalCpuTime <= 0 || line.lastIndexOf(')') < 0) {
			return 0;
		}
		// the fields after the command name, from the state (field 3) on: utime and stime are fields 14 and 15
		String[] fields = line.substring(line.lastIndexOf(')') + 1).trim().split("\\s+");
		if (fields.length < 13) {
			return 0;
		}
		// Index 0 is field 3, so utime (14) and stime (15) are indices 11 and 12. With 300 + 200
		// against a total of 100000 the result is 500 * 10000 / 100000 = 50, that is 0.50%.
		long processTime = parseLong(fields[11]) + parseLong(fields[12]);
		return processTime * 10000 / totalCpuTime;
	}

	/** "Name:   1234 kB" → 1234 */
	private static long kbValue(String line) {
		if (line == null) {
			return 0;
		}
		String[] fields = line.trim().split("\\s+");
		// A line with no value after the label gives 0, as does a missing line.
		return fields.length > 1 ? parseLong(fields[1]) : 0;
	}

	/** The first line of the file that starts with prefix, or null. */
	private static String readLine(String path, String prefix) {
		BufferedReader reader = null;
		try {
			// Files under /proc are read fresh on each call, so no value is cached between
			// readings.
			reader = new BufferedReader(new FileReader(path), 8192);
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
		} catch (IOException e) {
			Logger.w(TAG, "read " + path + ": " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.w(TAG, e);
				}
			}
		}
		return null;
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
