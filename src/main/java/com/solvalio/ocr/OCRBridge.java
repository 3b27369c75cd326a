package com.solvalio.ocr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Link to the host OCR engine, the tesseract program. The program is looked up on the PATH, or
 * taken from the system property "solvalio.tesseract". Its language data folder comes from the
 * system property "solvalio.tessdata", else from TESSDATA_PREFIX, else from what the program
 * reports. The engine is probed once, on first use.
 */
public class OCRBridge {
	private static final Pattern DATA_PATH = Pattern.compile("\"([^\"]+)\""); //$NON-NLS-1$

	private static boolean probed = false;
	private static boolean initialized = false;
	private static String tessdataPath;

	/**
	 * @return true when the tesseract program runs
	 */
	public static synchronized boolean isInitialized() {
		probe();
		return initialized;
	}

	/**
	 * @return true when the program runs and its language data folder holds at least one
	 *         language
	 */
	public static synchronized boolean isLoaded() {
		probe();
		if (!initialized || tessdataPath == null) {
			return false;
		}
		String[] names = new File(tessdataPath).list();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].endsWith(".traineddata") && !names[i].startsWith("osd.")) { //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return the folder of the engine's language data, or null if unknown
	 */
	public static synchronized String getTesseractDataPath() {
		probe();
		return tessdataPath;
	}

	static String getCommand() {
		return System.getProperty("solvalio.tesseract", "tesseract"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Runs the tesseract program with the given arguments and returns its exit code; out and err
	 * receive what it printed.
	 */
	static int run(List<String> args, StringBuilder out, StringBuilder err) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(getCommand());
		cmd.addAll(args);
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// One thread per run: the engine's thread pool crawls on a machine already under load.
		pb.environment().putIfAbsent("OMP_THREAD_LIMIT", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		Process p = pb.start();
		p.getOutputStream().close();
		Thread errReader = drain(p.getErrorStream(), err);
		Thread outReader = drain(p.getInputStream(), out);
		int code = p.waitFor();
		errReader.join();
		outReader.join();
		return code;
	}

	private static Thread drain(final InputStream in, final StringBuilder to) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					synchronized (to) {
						to.append(s);
					}
				} catch (IOException e) {
				}
			}
		};
		t.start();
		return t;
	}

	private static void probe() {
		if (probed) {
			return;
		}
		probed = true;
		StringBuilder out = new StringBuilder();
		StringBuilder err = new StringBuilder();
		try {
			List<String> args = new ArrayList<String>();
			args.add("--list-langs"); //$NON-NLS-1$
			initialized = run(args, out, err) == 0;
		} catch (IOException e) {
			initialized = false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			initialized = false;
		}

		tessdataPath = System.getProperty("solvalio.tessdata"); //$NON-NLS-1$
		if (tessdataPath == null) {
			tessdataPath = System.getenv("TESSDATA_PREFIX"); //$NON-NLS-1$
		}
		if (tessdataPath == null && initialized) {
			// The first line reads: List of available languages in "/path/tessdata/" (2):
			Matcher m = DATA_PATH.matcher(out.toString() + err.toString());
			if (m.find()) {
				tessdataPath = m.group(1);
			}
		}
	}
}
