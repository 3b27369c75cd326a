/*
 * Base of the products' key-request tools. Run from the command line, a tool reports the product
 * it belongs to and writes a key-request file with the facts a registration key is issued for
 * (product, product id, host, user, platform). The file is sent to the vendor; no key is made here.
 */
package com.solvalio.license;

import com.solvalio.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class KeyRequester {
	protected PrintStream out = System.out;

	/**
	 * Reports the product and writes its key-request file.
	 * 
	 * @param args the command line: an optional folder (or file path) for the key-request file
	 * @param product the product name and version
	 * @param productId the product id the product's key checks use
	 * @param keyRequestFile the name of the key-request file
	 * @param jarFile the name of the product's jar; the file goes next to it when it is on the class path
	 * @return the key-request file written, or null when it could not be written
	 */
	public File process(String[] args, String product, byte productId, String keyRequestFile, String jarFile) {
		out.println(product);
		out.println("Product id: " + (productId & 0xff)); //$NON-NLS-1$
		out.println("Licence: " + (DebugLog.isDemo() ? "demo version" : "registered")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		File target = getTargetFile(args, keyRequestFile, jarFile);
		String hostName = getHostName();
		String[][] entries = {
				{ "Product", product }, //$NON-NLS-1$
				{ "ProductId", Integer.toString(productId & 0xff) }, //$NON-NLS-1$
				{ "Jar", jarFile }, //$NON-NLS-1$
				{ "Host", hostName }, //$NON-NLS-1$
				{ "User", System.getProperty("user.name") }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "OS", System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch") }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				{ "Java", System.getProperty("java.vendor") + " " + System.getProperty("java.version") }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "Date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()) } }; //$NON-NLS-1$ //$NON-NLS-2$
		try (Writer w = new OutputStreamWriter(new FileOutputStream(target), StandardCharsets.UTF_8)) {
			for (int i = 0; i < entries.length; i++) {
				w.write(entries[i][0] + "=" + (entries[i][1] == null ? "" : entries[i][1]) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} catch (IOException e) {
			DebugLog.logException(e);
			out.println("The key request file could not be written: " + target.getAbsolutePath() + " (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		}
		out.println("Host: " + hostName); //$NON-NLS-1$
		out.println("Key request written to " + target.getAbsolutePath()); //$NON-NLS-1$
		out.println("Send this file to the vendor to request a registration key."); //$NON-NLS-1$
		return target;
	}

	private File getTargetFile(String[] args, String keyRequestFile, String jarFile) {
		if (args != null && args.length > 0 && args[0] != null && args[0].length() > 0) {
			File f = new File(args[0]);
			return f.isDirectory() ? new File(f, keyRequestFile) : f;
		}
		// next to the product's jar when it is on the class path
		StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path", ""), File.pathSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		while (st.hasMoreTokens()) {
			File entry = new File(st.nextToken());
			if (entry.getName().equalsIgnoreCase(jarFile) && entry.getAbsoluteFile().getParentFile() != null) {
				return new File(entry.getAbsoluteFile().getParentFile(), keyRequestFile);
			}
		}
		return new File(keyRequestFile);
	}

	private static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost"; //$NON-NLS-1$
		}
	}
}
