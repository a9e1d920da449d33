/*
 * Input checks for email, password, length and path-name fields. The validate* methods show a
 * Toaster message naming the first rule that failed and return false, while isValidEmail and
 * isValidPassword only return the match result.
 */
package pub.dat.android.util;

import com.hjq.toast.Toaster;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class UtilValid {
    public static boolean isValidEmail(String email) {
        // The local part is a series of alphanumeric runs, each optionally followed by one '-',
        // '|' or '.', and it must end in an alphanumeric. The domain needs labels with single
        // inner hyphens and a final label of two or more letters.
        String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        return Pattern.matches(check,email);
    }

    public static boolean isValidPassword(String password) {
        String check = "^[a-zA-Z0-9]{6,16}$";
        return Pattern.matches(check,password);
    }

    /**
     * With min 0 the alphanumeric check is skipped, so an empty value passes; with min above 0,
     * any non-alphanumeric character fails.
     */
    public static boolean validateLengthAndFormat(String value, String fieldName, int min, int max) {
        if (!UtilString.isLengthInRange(value, min, max)) {
            Toaster.show(String.format("The input length of %s should be %d~%d.", fieldName, min, max));
            return false;
        }
        if (min > 0 && !UtilString.isAlphanumeric(value)) {
            Toaster.show(String.format("The %s should be string or numbers.", fieldName));
            return false;
        }
        return true;
    }
    public static boolean validateEmailField(String email) {
        int separator = StringUtils.indexOf(email, "#");
        if (separator > 0) {
            email = StringUtils.substringBefore(email, "#");
        }
        if (!isValidEmail(email)) {
            Toaster.show("Please input valid email.");
            return false;
        }
        return true;
    }
    /**
     * Applies the length range 1–100 first, then the character rules of
     * UtilString.isValidPathName.
     */
    public static boolean validatePathField(String path, String fieldName) {
        if (!UtilString.isLengthInRange(path, 1, 100)) {
            Toaster.show(String.format("The input length of '%s' should be %d~%d.", fieldName, 1, 100));
            return false;
        }
        if (!UtilString.isValidPathName(path)) {
            Toaster.show(String.format("The '%s' should be a valid path.", fieldName));
            return false;
        }
        return true;
    }

}
