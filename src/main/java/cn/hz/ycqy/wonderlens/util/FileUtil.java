/*
 * Static file helpers for the app. They find or create app-specific external directories
 * (pictures, a glide cache, a gdx cache, an apk download folder) and a public video folder, and
 * resolve file and content URIs to File objects through the media store. They also format byte
 * counts, delete or measure files recursively, and sort elapsed time into levels. The directory
 * getters return null when external storage is not mounted or the directory cannot be made. The
 * cache clearers hand that null to deleteByPath, which ignores empty paths. The only shared state
 * is one date formatter used for photo names.
 */
package cn.hz.ycqy.wonderlens.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FileUtil
{

	/**
	 * Formats photo file names as year through second joined by hyphens; Locale.US keeps the
	 * digits ASCII whatever the device locale.
	 */
	private static final SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

	/**
	 * Returns the app-specific external Pictures directory, creating it if absent; null when
	 * storage is not mounted, the platform gives no directory, or mkdirs fails.
	 */
	public static File getPicturesDirectory(Context context)
	{
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			File picturesDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (picturesDirectory == null)
				return null;
			if (picturesDirectory.exists())
			{
				return picturesDirectory;
			}
			else
			{
				return picturesDirectory.mkdirs() ? picturesDirectory : null;
			}
		}

		return null;
	}

	public static File getFileFromUri(Context context, Uri uri)
	{
		// For the file scheme the decoded path is looked up in the media store images table; when
		// rows match, the last row's DATA value replaces the path, otherwise the decoded path is
		// used as it is.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
		{
			int id = 0;
			String filePath = uri.getEncodedPath();
			if (filePath != null)
			{
				filePath = Uri.decode(filePath);
				ContentResolver cr = context.getContentResolver();
				StringBuffer buff = new StringBuffer();
				buff.append("(")
						.append(MediaStore.Images.ImageColumns.DATA)
						.append("=")
						.append("?")
						.append(")");
				Cursor cur = cr.query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA},
						buff.toString(),
						new String[]{filePath},
						null);
				cur.moveToFirst();
				while (!cur.isAfterLast())
				{
					id = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
					filePath = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					// 防止多张的情况只取出最后一个
					cur.moveToNext();
				}
				cur.close();
				// A nonzero row id is only used to build and print a content URI; the returned
				// File still comes from filePath.
				if (id != 0)
				{
					Uri uri_temp = Uri.parse("content://media/external/images/media/" + id);
					System.out.println("temp uri is :" + uri_temp);
				}
			}
			// Null only when the URI had no encoded path.
			return filePath != null ? new File(filePath) : null;
		}

		else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
		{
			String path = null;
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			// For the content scheme, the DATA column of the first row for this URI is read; an
			// empty cursor leaves path null.
			Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
			if (cursor.moveToFirst())
			{
				int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
				path = cursor.getString(columnIndex);
			}
			cursor.close();

			return path != null ? new File(path) : null;
		}
		else
		{
			// Any other scheme is logged and yields null.
			LogUtil.logInfo("fileUtil", "Uri Scheme:" + uri.getScheme());
			return null;
		}
	}

	/**
	 * Uses the shared public Movies directory rather than app-specific storage; the mkdirs result
	 * is not checked, so the path is returned even if the folder could not be made.
	 */
	public static String getVideoRecordDir()
	{
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
				"wRecordVideo");
		if (!file.exists())
		{
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 限定输入位数为单位大小，此处进为2的n次方
	 */
	public static String formatFileSize(long size)
	{
		// Thresholds are strict, so exactly 1024 bytes prints "1024B" and exactly 1048576 prints
		// "1024.0KB"; 1536 gives 1.5, which prints as "1.5KB", and 2621440 gives "2.5MB", with the
		// ".0" pattern keeping one decimal.
		DecimalFormat df = new DecimalFormat(".0");
		if (size == 0)
		{
			// Zero is shown as "0KB", not "0B".
			return "0KB";
		}
		else if (size > 1024 * 1024)
		{
			return df.format((size / 1024f) / 1024f) + "MB";
		}
		else if (size > 1024)
		{
			return df.format(size / 1024f) + "KB";
		}
		else
		{
			return size + "B";
		}
	}

	/**
	 * DELETE THE FILE OR FOLDER RECURSIELY
	 */
	public static void deleteRecursively(File f)
	{
		// Children are deleted before their directory because File.delete fails on a non-empty
		// directory; null or missing input does nothing, and failed deletes are not reported.
		if (f != null && f.exists())
		{
			if (f.isFile())
			{
				f.delete();
			}
			else if (f.isDirectory())
			{
				File[] fileArr = f.listFiles();
				if (fileArr == null || fileArr.length == 0)
				{
					f.delete();
				}
				else
				{
					for (int i = 0; i < fileArr.length; i++)
					{
						deleteRecursively(fileArr[i]);
					}
					f.delete();
				}
			}
		}
	}

	/**
	 * Same depth-first deletion keyed by path string; a null or empty path returns at once, which
	 * lets the cache clearers pass a directory getter's null result.
	 */
	public static void deleteByPath(String path)
	{
		if (TextUtils.isEmpty(path))
		{
			return;
		}
		File file = new File(path);
		if (file == null || !file.exists())
		{
			return;
		}
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
			{
				deleteByPath(files[i].getAbsolutePath());
			}
		}
		file.delete();
	}

	public static boolean fileExistsInDownloads(Context context, String fileName)
	{
		// Looks under the gdx cache directory, which getGdxCacheDir also creates if it is absent.
		File file = new File(getGdxCacheDir(context), fileName);
		return file.exists();
	}

	/**
	 * A missing file counts as 0; a file's size is its stream's available() count, a read failure
	 * leaves that file at 0, and directories sum their children recursively.
	 */
	public static long getFileSize(File f)
	{
		long size = 0;
		if (!f.exists())
		{
			return size;
		}
		if (f.isFile())
		{
			try
			{
				FileInputStream inputStream = new FileInputStream(f);
				size = inputStream.available();
				inputStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			File flist[] = f.listFiles();
			if (flist != null)
			{
				for (File s : flist)
				{
					size = size + getFileSize(s);
				}
			}
		}
		return size;
	}

	/**
	 * Names are precise to the second, so two photos taken in the same second get the same name.
	 */
	private static final String createTimestamp()
	{
		GregorianCalendar cal = new GregorianCalendar();
		return fileTimeFormat.format(cal.getTime());
	}

	/**
	 * Sorts whole seconds since createdAt into "1" to "7" at 10, 20, 30, 40, 60 and 120 seconds;
	 * 45000 ms ago is 45 s and gives "5", 9999 ms is 9 s and gives "1", and a createdAt in the
	 * future gives a negative diff and "1".
	 */
	public static String getTimeDiffLevel(long createdAt)
	{
		long diff = (System.currentTimeMillis() - createdAt) / 1000;
		return diff < 10
				? "1"
				: diff < 20
						? "2"
						: diff < 30
								? "3"
								: diff < 40
										? "4"
										: diff < 60
												? "5"
												: diff < 120
														? "6"
														: "7";
	}

	/**
	 * Shared by the cache getters, with the same mount and creation checks as
	 * getPicturesDirectory; returns the absolute path or null.
	 */
	private static String getExternalDirPath(Context context, String subPath)
	{
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			File imgPath = context.getExternalFilesDir(subPath);
			if (imgPath == null)
				return null;

			if (imgPath.exists() || imgPath.mkdirs())
			{
				return imgPath.getAbsolutePath();
			}
			else
			{
				return null;
			}
		}
		return null;
	}

	public static void clearGlideCache(Context context)
	{
		deleteByPath(getGlideCacheDir(context));
	}

	public static void clearGdxCache(Context context)
	{
		deleteByPath(getGdxCacheDir(context));
	}

	public static String getGlideCacheDir(Context context)
	{
		return getExternalDirPath(context, Environment.DIRECTORY_PICTURES + "/glide");
	}

	public static String getGdxCacheDir(Context context)
	{
		return getExternalDirPath(context, Environment.DIRECTORY_DOWNLOADS + "/gdx");
	}

	public static File createPhotoFile(Context context)
	{
		File pictureDir = getPicturesDirectory(context);

		return new File(pictureDir, createTimestamp() + ".jpg");
	}

	/**
	 * Makes sure the apk directory and an empty file in it exist; returns null only when no
	 * external files directory is given, and still returns the file if creating it throws.
	 */
	public static File getWonderApkFile(Context context)
	{
		File apkDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/apk");
		if (apkDir == null)
			return null;
		if (!apkDir.exists())
		{
			//noinspection ResultOfMethodCallIgnored
			apkDir.mkdirs();
		}
		File apkFile = new File(apkDir, "Wonder.apk");
		try
		{
			if (!apkFile.exists())
				//noinspection ResultOfMethodCallIgnored
				apkFile.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return apkFile;
	}

}
