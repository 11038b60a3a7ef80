package com.nortetia.devsupport.tools;

public class ToolsText {

	/**
	 * Drops the minutes part when it is zero. For example, 65000 gives "01:05", 5000 gives "05",
	 * 60000 gives "01:00", and 0 gives "".
	 */
	public static String toTimeNoZeroMinutes(long millis) {
		float seconds = (float) millis / 1000F;

		int minutes = (int) (seconds / 60F);
		int sec = (int) seconds % 60;

		return (minutes > 0 ? ((minutes < 10 ? "0" : "") + minutes + ":") : "")
				       + (sec > 0 ? ((sec < 10 ? "0" : "") + "" + sec) : (minutes > 0 ? "00" : ""));
	}

	/**
	 * Always shows minutes. For example, 65000 gives "01:05" and 0 gives "00:00"; minutes never
	 * wrap, so 3600000 gives "60:00".
	 */
	public static String toTimeZeroMinutes(long millis) {

		float seconds = (float) millis / 1000F;

		int minutes = (int) (seconds / 60F);
		int sec = (int) seconds % 60;

		return (minutes < 10 ? "0" : "") + minutes + ":" + (sec < 10 ? "0" : "") + sec;
	}

	/**
	 * Check if text contains at least one of provided keyword.<br><br>
	 *
	 * @param text search in
	 * @param ignoreCase should search ignore case
	 * @param keywords for search
	 * @return true if text contains at least one of provided keywords
	 */
	public static boolean contains(String text, boolean ignoreCase, String... keywords) {
		// Returns false when text or keywords is null, or when keywords is empty.
		if (text != null && keywords != null)
			for (int i = 0; i < keywords.length; i++)
				if (ignoreCase) {
					// Both sides are lowercased with the default locale on every keyword.
					if (text.toLowerCase().contains(keywords[i].toLowerCase()))
						return true;
				} else if (text.contains(keywords[i]))
					return true;
		return false;
	}
}
