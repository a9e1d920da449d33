/*
 * String helpers for file paths, sizes, plural suffixes, random tokens and simple format checks.
 * The path helpers share one rule from getPathSeparator: a path whose first character is '/' uses
 * '/', any other non-empty path uses '\\', and an empty path uses no separator. As a result,
 * relative forward-slash paths are treated as backslash paths. appendPath, getLeafName,
 * getParentPath and replacePathPart add or strip a single trailing separator through
 * withTrailingSeparator and withoutTrailingSeparator before they join or split.
 */
package pub.dat.android.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UtilString {
    /**
     * Example: "/a/b/" and "c" give "/a/b/c"; an empty folder gives just the filename.
     */
    public static String appendPath(String folder, String filename) {
        String separator = getPathSeparator(folder);

        folder = withoutTrailingSeparator(folder);

        return folder + separator + filename;
    }
    /**
     * Zero and negative counts get no suffix, same as one.
     */
    public static String pluralSuffixOfInt(int count)
    {
        return count > 1 ? "s" : "";
    }

    public static String pluralSuffixOfList(List list)
    {
        return list.size() > 1 ? "s" : "";
    }

    /**
     * Picks the unit by binary steps of 1024 and formats with two decimals, except for 0, which
     * gives "0B". For example, 1536 gives "1.50KB" and 512 gives "512.00B". 1048576 * 1024 is
     * 2^30, which still fits in an int.
     */
    public static String formatFileSize(long size)
    {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String sizeString = "";
        if (size == 0) {
            sizeString = "0B";
        }else if (size < 1024) {
            sizeString = decimalFormat.format(size) + "B";
        } else if (size < 1048576) {
            sizeString = decimalFormat.format((double) size / 1024) + "KB";
        } else if (size < 1048576 * 1024) {
            sizeString = decimalFormat.format((double) size / 1048576) + "MB";
        } else {
            //文件大小大于1GB
            sizeString = decimalFormat.format((double) size / (1048576 * 1024)) + "GB";
        }
        return sizeString;
    }

    /**
     * The trailing separator is dropped first, so "/a/b/" gives "b"; a path with no separator
     * gives "".
     */
    public static String getLeafName(String path) {
        String separator = getPathSeparator(path);
        path = withoutTrailingSeparator(path);

        return StringUtils.substringAfterLast(path, separator);
    }

    /**
     * Example: "/a/b/" gives "/a". A path containing no separator comes back unchanged, so "name"
     * gives "name".
     */
    public static String getParentPath(String path) {
        String separator = getPathSeparator(path);
        path = withoutTrailingSeparator(path);

        return StringUtils.substringBeforeLast(path, separator);
    }
    /**
     * Takes the text after the last dot anywhere in the path: "x.tar.gz" gives "gz", and a path
     * with no dot gives "".
     */
    public static String getFileExtension(String path) {
        return StringUtils.substringAfterLast(path, ".");
    }

    /**
     * Unlike getLeafName, this keeps a trailing separator, so "/a/b/" gives an empty name.
     */
    public static String getFileName(String path) {
        String separator = getPathSeparator(path);
        return StringUtils.substringAfterLast(path, separator);
    }

    public static String getPathSeparator(String path) {
        if (path.length() == 0) return "";
        return path.substring(0, 1).equals("/") ? "/":"\\";
    }

    /**
     * Each character is drawn independently from 0-9, so leading zeros occur; a length of zero or
     * less gives "".
     */
    public static String randomDigits(int numberLength) {
        int randNumber;
        Random rand = new Random();
        String sRand = "";
        int rangeMax=10;
        int i;
        String rangeStr = "0123456789";

        for (i = 0;i < numberLength;i++)
        {
            randNumber = rand.nextInt(rangeMax);
            String tempStr = rangeStr.substring(randNumber, randNumber + 1);
            sRand += tempStr;
        }

        return sRand;
    }

    public static boolean isLengthInRange(String value, int min, int max) {
        return value.length() >= min && value.length() <= max;
    }

    public static boolean isAlphanumeric(String value) {
        return value.matches("^[0-9a-zA-Z]+$");
    }
    /**
     * Allows CJK ideographs, letters, digits, underscore, whitespace and dots but no '/' or '\\',
     * so it accepts a single path component rather than a full path.
     */
    public static boolean isValidPathName(String value) {
        return value.matches("^[\\u4e00-\\u9fa5_a-zA-Z0-9\\s\\.\\x20]+$");
    }

    /**
     * Maps destination from under dstLocal to the same relative place under srcLocal, switching
     * separators. For example, "/sd/src", "/mnt/dst" and "/mnt/dst/a/b/" give "/sd/src/a/b". The
     * replace removes every occurrence of dstLocal, not only a leading one.
     */
    public static String replacePathPart(String srcLocal, String dstLocal, String destination) {
        String srcLocalSeparator = getPathSeparator(srcLocal);
        String dstLocalSeparator = getPathSeparator(dstLocal);

        srcLocal = withTrailingSeparator(srcLocal);
        dstLocal = withTrailingSeparator(dstLocal);

        String relativePath = withoutTrailingSeparator(destination);

        relativePath = StringUtils.replace(relativePath, dstLocal, "");
        relativePath = StringUtils.replace(relativePath, dstLocalSeparator, srcLocalSeparator);
        srcLocal += relativePath;

        return srcLocal;
    }

    /**
     * Strips at most one trailing separator and then appends one, so "/a" and "/a/" both give
     * "/a/".
     */
    public static String withTrailingSeparator(String path) {
        String separator = getPathSeparator(path);
        path = StringUtils.removeEnd(path, separator);

        return path + separator;
    }

    public static String withoutTrailingSeparator(String folder) {
        String separator = getPathSeparator(folder);
        return StringUtils.removeEnd(folder, separator);
    }

    /**
     * Integer.parseInt accepts "1", "+1" and "01" but rejects " 1" and null; any parse failure
     * means false.
     */
    public static boolean isStringOne(String value)
    {
        boolean ok = false;
        try {
            int val = Integer.parseInt(value);
            if (val==1) ok=true;
        } catch (Exception e) {
        }
        return ok;
    }

    /**
     * Any exception, including one from null input, returns defaultValue.
     */
    public static int parseIntOrDefault(final String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    public static List splitToList(String text, String separatorChars) {
        // StringUtils.split treats separatorChars as a set of separator characters, not a regular
        // expression, and drops empty tokens. The returned list is fixed-size.
        return Arrays.asList(StringUtils.split(text, separatorChars));
    }

    public static boolean isNullOrEmpty(String src) {
        return src == null || src.length() == 0;
    }

    /**
     * Decimal String.hashCode of a random UUID, so the result can be negative and distinct UUIDs
     * can collide.
     */
    public static String randomUuidHash() {
        return String.valueOf(UUID.randomUUID().toString().hashCode());
    }

    /**
     * Gives 32 lowercase hex characters.
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString().replaceAll("-","");
    }
}
