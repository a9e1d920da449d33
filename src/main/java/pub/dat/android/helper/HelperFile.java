/*
 * Builds file listings and thumbnails for the app's file views. getFileList sends the two virtual
 * folders "/Photos" and "/Videos" to the media list held in HelperShare.shareList, and every other
 * path to the filesystem. Both routes turn entries into FileItem objects, sort them and cut one
 * page out into a FileListData. getDynaReloadData and getThumbnail share a PNG thumbnail cache
 * located by UtilFile.getCacheBmpPath and fill it on a miss, so later calls load the stored bitmap
 * instead of decoding the media again. Sort settings are written into static fields of FileItem
 * and ChooseMediaActivity.DatpubMedia, so every caller shares them.
 */
package pub.dat.android.helper;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import pub.dat.android.sys.Env;
import pub.dat.android.sys.NotProguard;
import pub.dat.android.ui.common.ChooseMediaActivity;
import pub.dat.android.ui.common.FileItem;
import pub.dat.android.ui.share.HelperShare;
import pub.dat.android.util.UtilFile;
import pub.dat.android.util.UtilJson;
import pub.dat.android.util.UtilMedia;
import pub.dat.android.util.UtilString;
import pub.dat.android.util.UtilThumb;

public class HelperFile {

	/**
	 * Result row of getDynaReloadData, serialized with UtilJson.toJson. That method fills only
	 * fullPath, index, size and iconBase64, so the other fields keep these defaults in its output.
	 */
	@NotProguard
	public static class FileDynaReloadData {
		public String fullPath = "";
		public String iconBase64 = "";
		public String extendInfo = "";
		public int index = -1;
		public boolean isDir = false;
		public boolean isHasSubDir = false;
		public boolean isHasSubFile = false;
		public long size = 0;
		public int createdTime = 0;
		public int modifiedTime = 0;
	}
	
	/**
	 * Returns a JSON array with one entry per input string, in input order, each echoing its index
	 * so the caller can match results to its request. Non-media files get an empty icon. For
	 * images and videos the icon is a cached or newly made thumbnail, scaled to iconSize square
	 * and encoded as a base64 data URI. An entry is added even when no bitmap can be produced.
	 */
	public static String getDynaReloadData( int iconSize, String jsonFullPaths ) {
		// Each entry has the form "fullPath|index"
		List<String> entries = JsonPath.read(jsonFullPaths, "$.*");
		ArrayList<FileDynaReloadData> items = new ArrayList<>();
		for (int i = 0; i < entries.size(); i++) {
			String fullPath = entries.get(i);
			// For example, "/sdcard/a.png|7" gives the path "/sdcard/a.png" and the index 7.
			String[] tmp = StringUtils.split(fullPath, "|");
			fullPath = tmp[0];
			FileDynaReloadData fileData = new FileDynaReloadData();
			fileData.index = Integer.parseInt(tmp[1]);
			fileData.fullPath = fullPath;
			fileData.size = UtilFile.getFileSize(fullPath);
			boolean isImage = isImageOrVideo( fullPath );
			if ( !isImage ) {
				fileData.iconBase64 = "";
				items.add( fileData );
				continue;
			}
			Bitmap bitmap = null;
			String extension = StringUtils.substringAfterLast(fullPath, ".").toLowerCase();
			String cachePath = UtilFile.getCacheBmpPath( fullPath );
			
			boolean bmpCached = UtilFile.isRegularFile( cachePath );
			if ( bmpCached ) {
				bitmap = UtilMedia.loadBitmap( cachePath );
			}
			// A cache file that exists but fails to load also leaves bitmap null, so the thumbnail
			// is regenerated and saved to the same cache path. The cache always holds
			// Env.ThumbnailSize thumbnails, which lets one cached file serve every iconSize, since
			// scaling happens afterwards.
			if ( bitmap == null ) {
				// Only the lowercased extension picks the decoder: "clip.MP4" takes the video
				// path, and every other accepted extension takes the image path.
				if ( extension.equals("mp4") ) {
					bitmap = UtilThumb.createVideoThumbnail( fullPath, Env.ThumbnailSize, Env.ThumbnailSize );
				} else {
					bitmap = UtilThumb.createImageThumbnail( fullPath, Env.ThumbnailSize, Env.ThumbnailSize );
				}
				if ( bitmap != null ) {
					UtilMedia.saveBitmapAsPng( bitmap, cachePath );
				}
			}
			if ( bitmap != null ) {
				Bitmap bitmapScale = UtilThumb.scaleBitmap( bitmap, iconSize, iconSize );
				fileData.iconBase64 = "data:image/jpg;base64,"+UtilMedia.bitmapToBase64( bitmapScale );
				items.add( fileData );
			} else {
				fileData.iconBase64 = "";
				items.add( fileData );
			}
		}
		return UtilJson.toJson(items);
	}
	
	/**
	 * Returns a thumbnail center-cropped to iconSize by iconSize through
	 * ThumbnailUtils.extractThumbnail, using the same cache as getDynaReloadData. Unlike that
	 * method, it classifies media with UtilFile.isVideo and isImage rather than an extension list.
	 * A path that is neither and has no cached file returns null.
	 */
	public static Bitmap getThumbnail( int iconSize, String fullPath ) {
		Bitmap bitmap = null;
		String cachePath = UtilFile.getCacheBmpPath( fullPath );
		boolean bmpCached = UtilFile.isRegularFile( cachePath );
		if ( bmpCached ) {
			bitmap = UtilMedia.loadBitmap(cachePath);
		}
		if ( bitmap == null ) {
			if ( UtilFile.isVideo( fullPath ) ) {
				bitmap = UtilThumb.createVideoThumbnail( fullPath, Env.ThumbnailSize, Env.ThumbnailSize );
			} else if ( UtilFile.isImage(fullPath) ) {
				bitmap = UtilThumb.createImageThumbnail( fullPath, Env.ThumbnailSize, Env.ThumbnailSize );
			}
			if ( bitmap != null ) {
				UtilMedia.saveBitmapAsPng(bitmap, cachePath);
			}
		}
		if ( bitmap != null ) {
			return ThumbnailUtils.extractThumbnail(bitmap, iconSize, iconSize);
		}
		return null;
	}

	/**
	 * The comparison ignores case and uses only the text after the last dot: "IMG.JPG" gives true,
	 * "movie.mkv" gives false, and a path with no dot gives false.
	 */
	public static boolean isImageOrVideo(String fullPath) {
		String extension = StringUtils.substringAfterLast(fullPath, ".").toLowerCase();
		return extension.equals("jpg") || extension.equals("png") || extension.equals("bmp") || extension.equals("gif") || extension.equals("mp4");
	}

	@NotProguard
	public static class FileListData {
		public String sFileGroupInfo = "";
		public String sResult = "";
		public String sPageInfo = "";
		public List<FileItem> list = new ArrayList<>();
	}

	/**
	 * The match is exact, so "/Photos/" or "/photos" goes to getLocalFileList.
	 */
	public static FileListData getFileList(String folder, String search, String filter, String orderBy, String iconLoadSize,
										   int currentPage, int pageSize, int probeCount, boolean isCalcSelected, boolean isRecursiveSearch) {
		if ( folder.equals("/Photos") || folder.equals("/Videos") ) {
			return getSharedFileList( folder, search, filter, orderBy, iconLoadSize, currentPage, pageSize, probeCount, isCalcSelected, isRecursiveSearch );
		} else {
			return getLocalFileList( folder, search, filter, orderBy, iconLoadSize, currentPage, pageSize, probeCount, isCalcSelected, isRecursiveSearch );
		}
	}

	/**
	 * Lists the direct children of folder, sorts them and returns page currentPage. pageSize must
	 * be above zero and currentPage starts at 1, because the page arithmetic below divides by
	 * pageSize and subtracts one from currentPage.
	 */
	public static FileListData getLocalFileList(String folder, String search, String filter,String orderBy, String iconLoadSize,
			int currentPage, int pageSize, int probeCount, boolean isCalcSelected, boolean isRecursiveSearch) {
		FileListData fl = new FileListData();
		// On this path only sFileGroupInfo is set, and the count reflects search. sPageInfo and
		// list keep their empty defaults.
		if ( probeCount == 1 ) {
			// Only the item count is requested
			fl.sResult = "OK";
			ArrayList<FileItem> fileItems = listDirectoryFiles(folder, search);
			fl.sFileGroupInfo = String.valueOf( fileItems.size() );
			return fl;
		}
		ArrayList<FileItem> fileItems = listDirectoryFiles(folder, search);
		// The filter has the form "sortType,sortOrder": "3,1" sets sortType to 3 and sortOrderDesc
		// to true. A filter that does not split into exactly two parts leaves the earlier static
		// settings in force for this sort.
		String[] split = filter.split("\\,");
		if ( split.length == 2 ) {
			String sortType = split[0];
			String sortOrder = split[1];
			FileItem.sortType = UtilString.parseIntOrDefault( sortType, 1 );
			FileItem.sortOrderDesc = sortOrder.equals("1");
		}
		Collections.sort( fileItems );
		int fileItemsSize = fileItems.size() ;
		// This is a ceiling division: 23 items with pageSize 10 give 23/10 = 2, and since 20 < 23
		// pages becomes 3, so sPageInfo is "23|3".
		int pages = fileItemsSize / pageSize;
		if ( pages * pageSize < fileItemsSize ) {
			pages += 1;
		}
		fl.sPageInfo = String.valueOf( fileItemsSize ) + "|" + String.valueOf( pages );

		// For page 3 of that example, fromIndex is 20 and toIndex 30 is clamped to 23, so items 20
		// to 22 are returned. subList is a view of the local list, which nothing else holds.
		int fromIndex = (currentPage-1) * pageSize;
		int toIndex = fromIndex + pageSize;
		if ( toIndex > fileItemsSize ) toIndex = fileItemsSize;
		fl.list = fileItems.subList(fromIndex, toIndex);
		fl.sResult = "OK";
		return fl;
	}

	/**
	 * Uses the same paging rules and result fields as getLocalFileList, but over the in-memory
	 * media list instead of a directory.
	 */
	public static FileListData getSharedFileList(String folder, String search, String filter,String orderBy, String iconLoadSize,
												int currentPage, int pageSize, int probeCount, boolean isCalcSelected, boolean isRecursiveSearch) {
		FileListData fl = new FileListData();
		if ( probeCount == 1 ) {
			// Only the item count is requested
			fl.sResult = "OK";
			// The probe count is taken before any sort, which does not change the total.
			fl.sFileGroupInfo = String.valueOf( toFileItems( HelperShare.shareList, search ).size() );
			return fl;
		}
		String[] split = filter.split("\\,");
		if ( split.length == 2 ) {
			String sortType = split[0];
			String sortOrder = split[1];
			// The media sort settings live in static fields of DatpubMedia, in the same way as the
			// FileItem settings in the local branch.
			ChooseMediaActivity.DatpubMedia.sortField = UtilString.parseIntOrDefault( sortType, 1 );
			ChooseMediaActivity.DatpubMedia.sortReverse = sortOrder.equals("1");
		}
		// Collections.sort reorders HelperShare.shareList itself, so the new order stays for all
		// other readers of that list. The assetIndex values assigned below refer to positions in
		// the sorted list.
		Collections.sort( HelperShare.shareList );
		// The search filters the whole list before it is paged, so the totals count only matches.
		ArrayList<FileItem> fileItems = toFileItems( HelperShare.shareList, search );
		int fileItemsSize = fileItems.size() ;
		int pages = fileItemsSize / pageSize;
		if ( pages * pageSize < fileItemsSize ) {
			pages += 1;
		}
		fl.sPageInfo = String.valueOf( fileItemsSize ) + "|" + String.valueOf( pages );

		int fromIndex = (currentPage-1) * pageSize;
		int toIndex = fromIndex + pageSize;
		if ( toIndex > fileItemsSize ) toIndex = fileItemsSize;
		fl.list = fileItems.subList(fromIndex, toIndex);
		fl.sResult = "OK";
		return fl;
	}

	/**
	 * Lists only the direct children of rootPath, keeping those whose full path contains search
	 * without regard to case. An empty search keeps everything, and search must not be null.
	 */
	public static ArrayList<FileItem> listDirectoryFiles(String rootPath, String search) {
		ArrayList<FileItem> fileItems = new ArrayList<>();

		File[] files = new File(rootPath).listFiles();
		if ( files == null ) {
			// not a readable directory: nothing to list
			return fileItems;
		}
		int index = 0;
		for (File file : files) {
			String fullPath = file.getPath();
			// The match is against the full path, so search "dcim" keeps every child when rootPath
			// itself contains "DCIM".
			if ( search.length() > 0 ) {
				if ( !fullPath.toLowerCase().contains( search.toLowerCase() ) ) {
					continue;
				}
			}
			FileItem fileItem = new FileItem(fullPath);
			boolean isDir = file.isDirectory();
			fileItem.isDir = isDir;
			// index counts only the kept entries, so assetIndex runs from 0 to n-1 in listing
			// order, before any sorting.
			fileItem.assetIndex = index;
			if ( isDir ) {
				fileItem.iconData = "/resource/folder.png";
				fileItem.iconDefault = "/resource/folder.png";
				fileItem.iconDefaultSmall = "/resource/folder16.png";
			} else {
				fileItem.iconData = "/resource/file.png";
				fileItem.iconDefault = "/resource/file.png";
				fileItem.iconDefaultSmall = "/resource/file16.png";
			}
			fileItem.typeDesection = fileItem.ext = StringUtils.substringAfterLast( fullPath, "." ) ;
			fileItem.isHidden = false;
			fileItem.isReadonly = false;
			fileItem.isSystem = false;
			fileItem.size = UtilFile.getFileSize( fullPath );
			// createdTime receives the last-modified time, since that is the only timestamp read
			// here.
			fileItem.createdTime = UtilFile.getLastModified( fullPath );
			fileItem.iChildDirCount = -1;
			fileItem.iChildFileCount = -1;
			fileItem.viewCount = 0;
			fileItem.iPreview = 2;
			fileItem.iValid = 1;
			fileItem.tagPY= fileItem.name.substring( 0, 1 );
			fileItem.isHasSubDir = 0;
			fileItems.add(fileItem);
			++index;
		}

		return fileItems;
	}

	/**
	 * Converts media entries into FileItems using the same case-insensitive full-path filter as
	 * listDirectoryFiles. The icon fields always get the generic file icons.
	 */
	public static ArrayList<FileItem> toFileItems(List<ChooseMediaActivity.DatpubMedia > designatedList, String search) {
		ArrayList<FileItem> fileItems = new ArrayList<>(designatedList.size());

		for ( int index=0; index<designatedList.size(); index++	) {
			ChooseMediaActivity.DatpubMedia datpubMedia = designatedList.get(index);
			String fullPath = datpubMedia.filePath;
			if ( search.length() > 0 ) {
				if ( !fullPath.toLowerCase().contains( search.toLowerCase() ) ) {
					continue;
				}
			}
			FileItem fileItem = new FileItem( fullPath );
			// Here assetIndex is the position in designatedList, skipped entries included: if
			// entry 0 is filtered out, the first result has assetIndex 1.
			fileItem.assetIndex = index;
			fileItem.iconData = "/resource/file.png";
			fileItem.iconDefault = "/resource/file.png";
			fileItem.iconDefaultSmall = "/resource/file16.png";
			fileItem.typeDesection = fileItem.ext = datpubMedia.title;
			// The name set by the constructor is replaced by displayName, so tagPY below takes the
			// first character of displayName.
			fileItem.name = datpubMedia.displayName;
			fileItem.isHidden = false;
			fileItem.isReadonly = false;
			fileItem.isSystem = false;
			fileItem.size = datpubMedia.size;
			fileItem.createdTime = datpubMedia.modifiedTime;
			fileItem.iChildDirCount = -1;
			fileItem.iChildFileCount = -1;
			fileItem.viewCount = 0;
			fileItem.iPreview = 2;
			fileItem.iValid = 1;
			fileItem.tagPY= fileItem.name.substring( 0, 1 );
			fileItem.isDir = datpubMedia.isVideo;
			fileItem.isHasSubDir = 0;
			fileItems.add(fileItem);
		}
		return fileItems;

	}
}
