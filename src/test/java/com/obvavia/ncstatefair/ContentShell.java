package com.obvavia.ncstatefair;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Runs the app: Robolectric stands in for Android and creates the app and its provider from the
 * manifest; this sends each line of the file named by -Dscript to the app's ContentResolver and
 * prints the answer. Fields are split by tabs:
 * query URI [selection [projection]] | insert URI col=value... | update URI selection col=value...
 * | delete URI [selection] | type URI
 */
@RunWith(RobolectricTestRunner.class)
public class ContentShell {
	@Test
	public void run() throws Exception {
		final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			try {
				System.out.println(answer(resolver, line.split("\t", -1)));
			} catch (Exception ex) {
				System.out.println("error: " + ex.getMessage());
			}
		}
	}

	private static String answer(ContentResolver resolver, String[] f) {
		final Uri uri = Uri.parse(f[1]);
		final String selection = f.length > 2 && !f[2].isEmpty() ? f[2] : null;
		switch (f[0]) {
		case "query":
			final String[] projection = f.length > 3 ? f[3].split(",") : null;
			try (Cursor c = resolver.query(uri, projection, selection, null, null)) {
				if (c == null)
					return "(no cursor)";
				final StringBuilder out = new StringBuilder(String.join("\t", c.getColumnNames()));
				while (c.moveToNext()) {
					out.append('\n');
					for (int i = 0; i < c.getColumnCount(); i++)
						out.append(i > 0 ? "\t" : "").append(c.getString(i));
				}
				return out.toString();
			}
		case "insert":
			return String.valueOf(resolver.insert(uri, values(f, 2)));
		case "update":
			return String.valueOf(resolver.update(uri, values(f, 3), selection, null));
		case "delete":
			return String.valueOf(resolver.delete(uri, selection, null));
		case "type":
			return resolver.getType(uri);
		default:
			return "error: unknown command " + f[0];
		}
	}

	private static ContentValues values(String[] f, int from) {
		final ContentValues values = new ContentValues();
		for (String pair : Arrays.copyOfRange(f, Math.min(from, f.length), f.length)) {
			final int eq = pair.indexOf('=');
			values.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return values;
	}
}
