/*
 * Holds shared string literals plus a stop-word list that is read once, at class initialization,
 * from the file at TEXTUTIL_PATH, one word per line.
 */
package com.zoho.components.common.constants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class StringConstants {
	 public static final  String DOT=".";
	 public static final  String EMPTY="";
	 public static final  String SLASH="/";
	 public static final  String NEW_LINE="\n";
	 public static final  String UTF8="UTF-8";
	 public static final  String AMPERSAND="&";
	 public static final  String QUESTION_MARK="?";
	 public static final  String EQUALS_SIGN="=";
	 public static List<String> stopWords=getStopWords();
	 private static List<String> getStopWords() {
		 List<String> stopwords=null;
		try {
			// Any IOException, including a missing file or bytes that are not valid UTF-8, is
			// swallowed, so stopWords is null rather than an empty list.
			stopwords = Files.readAllLines(Paths.get(PathConstants.TEXTUTIL_PATH));
		} catch (IOException e) {
		}
		return stopwords;
	}
}
