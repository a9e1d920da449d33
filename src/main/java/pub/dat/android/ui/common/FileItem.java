/*
 * Holds the display and state fields of one file-system entry and orders entries for file lists.
 * compareTo always puts directories before files and then compares by the static sortType;
 * sortOrderDesc reverses both rules. Both statics are shared by every instance, so set them before
 * sorting.
 */
package pub.dat.android.ui.common;

import java.io.File;

import pub.dat.android.sys.NotProguard;
import pub.dat.android.util.UtilString;

@NotProguard
public class FileItem implements Comparable {

    /**
     * Values outside 0 to 3 match no case in compareTo, which then compares two files or two
     * directories as 1, or -1 when descending.
     */
    public static int sortType = 0;        // sort type   0=by name, 1=by CreateDate, 2=by FileType, 3=by Size
    public static boolean sortOrderDesc = false;

    public int id = 0;
    public String name = "";
    public String nameNew = "";    //新名字,rename用
    public String nameOld = "";    //旧名字,rename回滚用
    public String fullPath = "";      //全路径
    public String iconData = "";
    public String iconDefault = "";
    public String iconDefaultSmall = "";
    public String typeDesection = "";
    public String extendInfo = "";
    public long size = 0;
    public boolean isDir = false;
    public boolean isEmpty = false;
    public boolean isHidden = false;
    public boolean isReadonly = false;
    public boolean isSystem = false;
    public boolean isInCut = false;
    public boolean isInCopy = false;
    public long createdTime = 0;
    public long modifiedTime = 0;
    public long accessedTime = 0;
    public long iChildDirCount = 0;
    public long iChildFileCount = 0;
    public boolean isChecked = false;

    public int isHasSubDir = 0;
    public int isHasSubFile = 0;
    public String tagPY = "";
    public int tagSize = 0;
    public int tagMDate = 0;
    public int level = 0;
    public boolean isExpanded = false;

    public int iValid = 2;
    public int iPreview = 0;
    public int viewCount = 0;
    public int orderByID = 0;
    public int orderByCend = 0;
    public int assetIndex = 0;

    public String ext="";


    public FileItem(){

    }
    /**
     * Fills fullPath and name only if the path exists; otherwise both stay empty strings.
     */
    public FileItem(String filePath){
        File file = new File(filePath);
        if(file.exists()){
            this.fullPath=filePath;
            this.name= UtilString.getFileName(filePath);

        }

    }
    @Override
    public int compareTo(Object o) {

        // A non-FileItem argument throws ClassCastException here.
        FileItem other = (FileItem)o;

        int result = 1;

        if(this.isDir && !other.isDir) {

            // When descending, directories sort after files.
            return (sortOrderDesc) ? 1 : -1;

        }

        if (!this.isDir && other.isDir) {

            return (sortOrderDesc) ? -1 : 1;

        }

        switch (sortType) {

            case 0:  //Name

                // String.compareTo is case-sensitive, so "B" sorts before "a".
                result = this.name.compareTo(other.name);

                break;
            case 1: //CreateDate

                result = Long.compare(this.createdTime, other.createdTime);

                break;
            case 2: //Ext

                result = this.ext.compareTo(other.ext);

                break;

            case 3: //Size

                result = Long.compare(this.size, other.size);

                break;

        }


        // For example, with sortType 3 and sizes 10 and 20, ascending gives -1 and descending
        // gives 1.
        return (sortOrderDesc)?result*-1:result;

    }
}
