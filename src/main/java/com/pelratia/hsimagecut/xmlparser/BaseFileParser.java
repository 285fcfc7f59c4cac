/*
 * Makes sure a file exists at the given path as soon as it is constructed, creating any missing
 * parent directories and an empty file, then opens input streams over it for subclasses. It also
 * holds the element and attribute names that subclasses use for the widget XML format.
 */
package com.pelratia.hsimagecut.xmlparser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseFileParser {
	static final String WIDGET = "widget";
	static final String WIDGETID = "id";
	static final String WIDGETCONTAINER = "container";
	static final String WIDGETSTATE = "state";
	
	static final String MAP = "MAP";
	static final String NUM = "number";
	
	final File mfile;
	
	protected BaseFileParser(String filepath) {
		mfile = new File(filepath);
				
		if(!mfile.exists()) {			
			// The parent directory is everything before the last '/', so the path is expected to
			// use forward slashes.
			File filedir = new File(filepath.substring(0, filepath.lastIndexOf('/')));
			if(!filedir.exists())
				filedir.mkdirs();
			try {
				mfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Returns null when the file cannot be opened, after printing the stack trace, so callers must
	 * be ready for a null stream.
	 */
	protected InputStream getInputStream() {
		InputStream in = null;
		try {
			in = new FileInputStream(mfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
		return in;
	}
}
