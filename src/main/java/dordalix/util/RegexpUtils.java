/*
 * Compiles a case-insensitive pattern on every call and tests a value against it, either as a
 * whole match or by finding a match anywhere; the array form tries each pattern in turn and stops
 * at the first that finds one.
 */
package dordalix.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式匹配辅助类
 * 
 */
public abstract class RegexpUtils {

	private RegexpUtils() {
		
	}

	/** 获取正则表达式匹配对象 */
	public static Matcher matcher(String regex, String value) {
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		return pattern.matcher(value);
	}

	/** 是否完全匹配 */
	public static boolean isExactlyMatches(String regex, String value) {
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		// matches() needs the whole value, so "\\d{1,3}" accepts "726" but rejects "7265", which
		// isMatches would accept.
		return pattern.matcher(value).matches();
	}

	
	/** 是否能匹配的上 */
	public static boolean isMatches(String regex, String value) {		
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(value);
		return matcher.find();
	}

	/** 是否能匹配的上 */
	public static boolean isMatches(String[] regexs, String value) {
		// An empty array returns false.
		for(String regex : regexs) {
			Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(value);
			if(matcher.find()) {
				return true;
			}
		}
		return false;
	}	
	

	public static void main(String[] args) {
		System.out.println(isExactlyMatches("\\d{1,3}", "726"));
	}
}
