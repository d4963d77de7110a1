/*
 * Compares version strings by right-aligning each dot-separated segment in a four-character field
 * and comparing the concatenations lexicographically.
 */
package de.obnefen.combox.support;

import java.util.regex.Pattern;

/**
 * Compares version strings by left-padding each dot-separated segment.
 */
public class VersionComparator
{

	public static int compareVersions(String version1, String version2)
	{
        String v1 = normalizeVersion(version1);
        String v2 = normalizeVersion(version2);
        return v1.compareTo(v2);
	} 
  
	private static String normalizeVersion(String input) {
        return padSegments(input, ".", 4);
    };
    
    private static String padSegments(String text, String splitOn, int padLength) {
        String[] segments = Pattern.compile(splitOn, Pattern.LITERAL).split(text);
        StringBuilder sb = new StringBuilder();
        for (String seg : segments) {
            // Example: "1.10" becomes "   1  10" and "1.9" becomes "   1   9", so 1.10 sorts after
            // 1.9. A segment longer than four characters is not padded and shifts the alignment.
            sb.append(String.format("%" + padLength + 's', seg));
        }
        return sb.toString();
    }
}
