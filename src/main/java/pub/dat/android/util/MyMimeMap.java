/*
 * Builds a lookup from a dotted, lower-case file extension to its MIME type, using one fixed table
 * of pairs; each call makes a new map.
 */
package pub.dat.android.util;

import java.util.HashMap;

/**
 * File extension (with its dot, lower case) to MIME type, for opening a file with another app.
 */
public class MyMimeMap {
    public static HashMap<String, String> getMimeMap() {
        HashMap<String, String> map = new HashMap<>();
        // Each row is {extension, type}, and several extensions can share a type, such as .jpg and
        // .jpeg both giving image/jpeg.
        String[][] types = {
                {".txt", "text/plain"}, {".htm", "text/html"}, {".html", "text/html"}, {".xml", "text/xml"},
                {".json", "application/json"}, {".pdf", "application/pdf"}, {".zip", "application/zip"},
                {".apk", "application/vnd.android.package-archive"}, {".doc", "application/msword"},
                {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {".xls", "application/vnd.ms-excel"},
                {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {".ppt", "application/vnd.ms-powerpoint"},
                {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".png", "image/png"}, {".gif", "image/gif"},
                {".bmp", "image/bmp"}, {".webp", "image/webp"},
                {".mp3", "audio/mpeg"}, {".wav", "audio/x-wav"}, {".m4a", "audio/mp4"}, {".aac", "audio/aac"},
                {".mp4", "video/mp4"}, {".avi", "video/x-msvideo"}, {".mov", "video/quicktime"}, {".mkv", "video/x-matroska"},
                {".3gp", "video/3gpp"},
        };
        // Keys go in exactly as written, so a lookup with ".JPG" or "jpg" finds nothing and
        // HashMap.get returns null; callers must add the dot and lower the case first.
        for (String[] type : types) {
            map.put(type[0], type[1]);
        }
        return map;
    }
}
