/*
 * Reads INI-style text files from the app's assets and answers lookups from them. Each public read
 * clears the shared static parse state and streams the asset through read and parseLine. These
 * fill sections with one Properties per [header] and point properties at the set being filled. The
 * read then takes its answer and clears the state again.
 */
package com.jalrario.cdi.home.util;

import android.content.Context;

import com.jalrario.cdi.home.bean.DiagnosisSys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class InternalConfigure {

	private final Context mContext;

	/**
	 * Double-checked locking creates one instance; the context from the first call is kept and
	 * contexts passed later are ignored.
	 */
	public static InternalConfigure getInstance(Context context) {
		if (sConfigMgr == null) {
			synchronized (InternalConfigure.class) {
				if (sConfigMgr == null) {
					sConfigMgr = new InternalConfigure(context);
				}
			}
		}
		return sConfigMgr;
	}

	private static final String TASK_ID_ASSETS_FILE = "webTaskID.ini";

	private InternalConfigure(Context context) {
		mContext = context;
	}

	private static final HashMap<String, Properties> sections = new HashMap<String, Properties>();
	/**
	 * After a parse this holds the last section's set, or the headerless set when the file has no
	 * header.
	 */
	private static Properties properties;
	private static InternalConfigure sConfigMgr;

	/**
	 * Returns the value of entry name in section. Returns null if the asset cannot be read, the
	 * section is absent, or the entry is absent.
	 */
	public String readProperties(String section, String name) {
		if (sections != null) {
			sections.clear();
		}
		if (properties != null) {
			properties.clear();
		}

		InputStream inputStream = null;
		BufferedReader reader = null;
		try {
			// A failed open or read is only logged, and the lookup then runs on whatever was
			// parsed before the failure.
			inputStream = mContext.getResources().getAssets()
					.open(TASK_ID_ASSETS_FILE);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			read(reader);
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(sections != null) {
			Properties preference = sections.get(section);
			sections.clear();
			if(properties != null) {
				properties.clear();
			}
			if (preference == null) {
				return null;
			} else {
				return preference.getProperty(name);
			}
		}
		return null;
	}

	/**
	 * Turns the entries of properties, that is the last section read, into DiagnosisSys objects.
	 * Returns null when that set is missing or empty, including when the asset cannot be opened.
	 */
	public List<DiagnosisSys> readProperties(String file) {
		if (sections != null) {
			sections.clear();
		}
		if (properties != null) {
			properties.clear();
		}

		InputStream inputStream = null;
		BufferedReader reader = null;
		try {
			inputStream = mContext.getResources().getAssets().open(file);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			read(reader);
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(properties != null && properties.size() > 0) {
			// The list keeps the key and value strings already read, so clearing the shared maps
			// next leaves it intact.
			List<DiagnosisSys> diagnosisSyses = getDiagnosisSysList(properties);
			if(sections != null) {
				sections.clear();
			}
			if(properties != null) {
				properties.clear();
			}
			return diagnosisSyses;
		} else {
			return null;
		}
	}

	private List<DiagnosisSys> getDiagnosisSysList(Properties properties) {
		List<DiagnosisSys> diagnosisSyses = new ArrayList<DiagnosisSys>();
		if(properties != null && properties.size() > 0) {
			DiagnosisSys sys;
			// Properties is hash-based, so the list order does not follow the file; "a=2" gives id
			// a with setCurVer value 2.
			for(Object object : properties.keySet()) {
				if(object != null) {
					String id = object.toString();
					sys = new DiagnosisSys();
					sys.setId(id);
					sys.setCurVer(properties.getProperty(id));
					diagnosisSyses.add(sys);
				}
			}
		}
		
		return diagnosisSyses;
	}

	private void read(BufferedReader reader) throws IOException {
		String line;
		while ((line = reader.readLine()) != null)
			parseLine(line);
	}

	/**
	 * Lines are trimmed first, and lines with neither a bracketed header nor '=' are skipped,
	 * blank lines for example.
	 */
	private void parseLine(String line) {
		line = line.trim();
		String strPattern = "\\[.*\\]";
		if (line.matches(strPattern)) {
			// "[sys]" names section sys; a repeated header replaces the earlier set under that
			// name, dropping its entries.
			line = line.replaceFirst("\\[(.*)\\]", "$1");
			properties = new Properties();
			sections.put(line, properties);
		} else if (line.matches(".*=.*")) {
			if (properties != null) {
				// Splits at the first '=' without trimming, so "id = a=b" gives key "id " and
				// value " a=b"; a repeated key overwrites the earlier value.
				int index = line.indexOf('=');
				String key = line.substring(0, index);
				String value = line.substring(index + 1);
				properties.setProperty(key, value);
			} else {
				// Entries before any header go into a set that is never stored in sections, so
				// readProperties(section, name) never sees them.
				properties = new Properties();
				int index = line.indexOf('=');
				String key = line.substring(0, index);
				String value = line.substring(index + 1);
				properties.setProperty(key, value);
			}
		}
	}
}
