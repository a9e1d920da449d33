/*
 * Static helpers for local files: creating, deleting, moving and renaming paths, listing a folder
 * into FileItem objects, classifying files by extension, and opening a file in another app.
 * Listing and cache paths read Env.AppContext, so it must be set before those calls. moveFiles
 * walks a folder through listFiles and itself, handing regular files to moveFile. The delete
 * helpers send folders to deleteRecursive and plain files to File.delete.
 */
package pub.dat.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import pub.dat.android.R;
import pub.dat.android.sys.Env;
import pub.dat.android.ui.common.FileItem;

public class UtilFile {

    /**
     * Returns false when the path already exists, even as a file. Otherwise it calls mkdirs, which
     * also creates missing parents, and returns true.
     */
    public static boolean createDir(String dir) {
        boolean result = false;
        File f = new File(dir);
        if (f.exists()) {
            return result;
        }
        f.mkdirs();
        result = true;
        return result;
    }

    /**
     * Acts only on an existing directory, so a plain file passed in is left alone. Children go
     * first, files directly and folders by recursion, because File.delete removes only an empty
     * directory.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory!=null&&fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // null when the directory cannot be listed; the delete below then fails unless it is empty
            for (File child : children == null ? new File[0] : children) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * A directory goes to deleteRecursive, and the second check then finds it gone. A plain file
     * fails the first check and is deleted by the second, while missing paths are skipped.
     */
    public static void deleteFileItems(ArrayList<FileItem> items) {

        for (int i = 0; i < items.size(); i++) {
            File fl = new File(items.get(i).fullPath);

            if (fl.exists() && fl.isDirectory() ) {
                deleteRecursive(fl);
            }
            if (fl.exists() && (!fl.isDirectory())){
                fl.delete();
            }

        }
    }

    public static void deletePaths(List<String> paths) {
        Log.i("GoLog",paths.toString());

        for (int i = 0; i < paths.size(); i++) {
            File fl = new File(paths.get(i));

            if (fl.exists() && fl.isDirectory() ) {
                deleteRecursive(fl);
            }
            if (fl.exists() && (!fl.isDirectory())){
                fl.delete();
            }

        }
    }




    /**
     * Returns 0 for a missing path or a directory.
     */
    public static long getFileSize(String path){
        File f = new File(path);
        long size = 0;
        if (f.exists() && f.isFile()) {
            size = f.length();
        }
        return size;
    }


    /**
     * The separator goes only between entries. Example: /a and /b with sp | give /a|/b, and an
     * empty list gives empty text.
     */
    public static String joinPaths( List<FileItem> items,String sp){
        String res = "";
        for (int i = 0; i < items.size(); i++) {
            res+=items.get(i).fullPath  ;
            if (i<items.size()-1){
                res+=sp;
            }
        }
        return res;
    }




    /**
     * The cache name combines the file name with its current size, so a file whose size changes
     * maps to a new cache path. Example: name p.jpg of 2048 bytes gives p.jpg_2048.bmp in the
     * cache directory, joined with the separator found in path. A missing file gives size 0.
     */
    public static String getCacheBmpPath(String path) {
        String sep = UtilString.getPathSeparator(path);
        String fileName = UtilString.getFileName(path);
        long fileSize = getFileSize(path);

        String abPath = "%s_%d.bmp";
        abPath = String.format(abPath, fileName, fileSize);
        abPath = Env.AppContext.getCacheDir() + sep + abPath;
        return abPath;
    }

    /**
     * mode 1 keeps only regular files, 2 only directories, and any other value keeps every entry.
     * Each FileItem is filled before the filter, and the result follows FileItem's own ordering
     * through Collections.sort.
     */
    public static ArrayList<FileItem> listFiles(String path,int mode){

        ArrayList<FileItem> items = new ArrayList<>();
        File files[] = new File(path).listFiles();
        //this for loop enables you to get files and directories
        for (int i = 0; i < files.length; i++) {
            FileItem fitem = new FileItem();
            fitem.fullPath = files[i].getPath();
            fitem.isDir = files[i].isDirectory();
            fitem.name = UtilString.getFileName(fitem.fullPath);
            fitem.size = files[i].length();
            fitem.isChecked = false;
            if (fitem.isDir){
                fitem.extendInfo= Env.AppContext.getResources().getString( R.string.folder) ;
            }
            else{
                String ext = UtilString.getFileExtension( fitem.fullPath).toUpperCase();
                String sizeStr = UtilString.formatFileSize(fitem.size);
                fitem.extendInfo =ext+" "+sizeStr;
            }

            if (mode == 1) {
                if (files[i].isFile()) {
                    items.add(fitem);
                }
            } else if (mode == 2) {
                if (files[i].isDirectory()) {
                    items.add(fitem);
                }
            } else {
                items.add(fitem);
            }

        }
        Collections.sort(items);
        return items;
    }



    public static boolean isMp3(String fullPath){
        String ext = UtilString.getFileExtension(fullPath).toLowerCase();
        return ext.equals("mp3");
    }

    /**
     * True for any existing path that is not a regular file. A missing path is false here and in
     * isRegularFile alike.
     */
    public static boolean isDirectory(String path) {
        File f = new File(path);
        if (f.exists() && !f.isFile()) {
            return true;
        }
        return false;
    }

    public static boolean exists(String path) {
        File f = new File(path);
        return f.exists();
    }


    public static boolean isRegularFile(String path) {
        File f = new File(path);
        if (f.exists() && f.isFile()) {
            return true;
        }
        return false;
    }


    public static boolean isImage(String path) {
        boolean result = false;
        String ext = UtilString.getFileExtension(path).toLowerCase();
        if (ext.equals("jpg") || ext.equals("bmp") || ext.equals("png") || ext.equals("jpeg") || ext.equals("gif")) {
            result = true;
        }
        return result;
    }

    public static boolean isVideo(String fullPath) {
        boolean res = false;
        String ext = UtilString.getFileExtension(fullPath).toLowerCase();
        if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("mkv") || ext.equals("webm") ||
                ext.equals("avi") || ext.equals("mov")
        ) {
            res = true;
        }

        return res;
    }


    /**
     * Rebuilds src's place under destRootDir by removing the srcRootDir prefix. Example:
     * srcRootDir /a, src /a/x/y.txt and destRootDir /b give subPath /x/y.txt and dest /b/x/y.txt.
     * If src lacks that prefix, removeStart leaves it whole and it is appended in full.
     */
    public static void moveFiles(String srcRootDir, String src, String destRootDir, boolean deleteSrcFile) {


        if (src == null || destRootDir == null) {
            return;
        }
        UtilFile.createDir(destRootDir);

        String preDir = UtilString.withoutTrailingSeparator(srcRootDir);
        String subPath = StringUtils.removeStart(src, preDir);
        String dest = UtilString.withoutTrailingSeparator(destRootDir) + subPath;
        UtilFile.createDir(UtilString.getParentPath(dest));

        if (UtilFile.isRegularFile(src)) {
            File mFrom, mTo;
            mFrom = new File(src);
            mTo = new File(dest);
            moveFile(mFrom, mTo);
            return;
        }



        // The folder is recreated at dest, and each child is moved by recursion with the same
        // prefix, which keeps the nesting.
        if (UtilFile.isDirectory(src)) {
            createDir(dest);
            ArrayList<FileItem> dfiles = UtilFile.listFiles(src, 3);
            for (FileItem fi : dfiles) {
                moveFiles(preDir, fi.fullPath, destRootDir, deleteSrcFile);
            }
        }


        // The source folder is removed only once it is empty, so it stays if any child failed to
        // move. A regular file never gets here because of the return above.
        File del = new File(src);
        if (del.isDirectory()) {
            if (del.list() == null || del.list().length == 0) {
                del.delete();
            }
        }






    }

    /**
     * Returns false without renaming when dstname already exists. Otherwise it calls renameTo and
     * returns true.
     */
    public static boolean rename(String srcname,String dstname){
        boolean res = false;
        File f = new File(srcname);
        File f2 = new File(dstname);

        if (f2.exists()) {
            return false;
        }
        f.renameTo(f2);
        res = true;
        return res;

    }


    public static void createDirByFlag(String path,String fname,String flag) {
        //isdir=0 enable. 1 disable
        if (flag.equals("0")){
            createDir( UtilString.appendPath(path,fname) );
        }

    }


    public static long getLastModified(String fullPath) {
        long result = 0;
        File f = new File(fullPath);
        if (f.exists()) {
            result = f.lastModified();
        }
        return result;
    }


    public static String getMimeType(File file) {
        return getMimeTypeByName(file.getName());
    }

    public static String getMimeTypeByName(String path) {
        String result = "*/*";
        int dotPos = path.lastIndexOf(".");
        if (dotPos > 0) {
            String extention = path.substring(dotPos, path.length()).toLowerCase(Locale.getDefault());
            HashMap<String, String> mimeMap = MyMimeMap.getMimeMap();
            if (!TextUtils.isEmpty(extention) && mimeMap.keySet().contains(extention)) {
                result = mimeMap.get(extention);
            }
        }
        return result;
    }


    /**
     * Accepts only mp4, avi and mov, a subset of what isVideo accepts.
     */
    public static boolean isMovie(String fullPath) {
        boolean res = false;
        String s = UtilString.getFileExtension(fullPath).toLowerCase();
        if (s.equals("mp4") || s.equals("avi") || s.equals("mov")) {
            res = true;
        }
        return res;

    }



    /**
     * Files.move without options fails when dest exists. The IOException is printed and null
     * returned; on success the new path is returned.
     */
    public static String moveFile(File source, File dest) {
        try {
            Files.move(source.toPath(), dest.toPath());
            return dest.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }


    // paths 以 "|" 分隔，目前只处理 "delete"
    public static void handleFileCommand(String command, String extInfo, String paths, String path) {
        List<String> list = UtilString.splitToList(paths, "|");
        if (command.equals("delete")) {
            deletePaths(list);
        }
    }




    /**
     * The authority must match a FileProvider declared for the app, and getUriForFile throws
     * IllegalArgumentException for a file outside its configured paths. NEW_TASK lets a
     * non-Activity context start the viewer, and the read grant lets the receiving app open the
     * content URI.
     */
    public static void openFile(Context ctx, String  filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        Uri fileUri = FileProvider.getUriForFile(
                ctx,
                "pub.dat.www.fileprovider",
                file);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, UtilFile.getMimeType(file));
        ctx.startActivity(intent);
    }
}
