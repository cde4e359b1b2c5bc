package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import org.bytedeco.javacpp.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

/**
 * Stand-in for the system's media index (the "media" content provider of MediaStore), which
 * belongs to Android and which Robolectric lacks. It answers the app's MediaStore queries from
 * the files on external storage: images, video or audio by the query's URI, one row by its id,
 * "_data like ?" as a path match, and "column ASC|DESC" as the order. The tests register it under
 * the authority "media".
 */
public class MediaIndexProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final String[] columns = projection != null ? projection : new String[]{"_id", "_data"};
        List<String> segments = uri.getPathSegments();
        // Unlike the system media provider, which runs the selection as a database query, this
        // stub never reads the selection text. It uses only the first argument, with every %
        // removed, as a case-sensitive substring of the path.
        String like = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0].replace("%", "") : "";
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), extensions(segments.get(1)), files);
        List<File> matches = new ArrayList<>();
        for (File file : files) {
            if ((segments.size() <= 3 || id(file) == Long.parseLong(segments.get(3))) && file.getAbsolutePath().contains(like)) {
                matches.add(file);
            }
        }
        if (sortOrder != null) {
            final String[] order = sortOrder.split(" ");
            final int sign = order.length > 1 && order[1].equalsIgnoreCase("DESC") ? -1 : 1;
            Collections.sort(matches, new Comparator<File>() {
                @SuppressWarnings("unchecked")
                public int compare(File a, File b) {
                    return sign * ((Comparable<Object>) value(order[0], a)).compareTo(value(order[0], b));
                }
            });
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : matches) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], file);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** The id of a file's row. */
    public static long id(File file) {
        // Ids come from the path's hash rather than from stored rows, so a file keeps its id only
        // while its path stays the same.
        return file.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    private static List<String> extensions(String kind) {
        switch (kind) {
            case "images":
                return Arrays.asList("jpg", "jpeg", "png");
            case "video":
                return Arrays.asList("mp4", "3gp", "mkv", "webm");
            default:
                return Arrays.asList("mp3", "m4a", "aac", "wav", "ogg");
        }
    }

    private static void collect(File dir, List<String> extensions, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                collect(child, extensions, files);
            } else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                files.add(child);
            }
        }
    }

    private static Object value(String column, File file) {
        String name = file.getName();
        switch (column) {
            case "_id":
                return id(file);
            case "_data":
                return file.getAbsolutePath();
            case "_display_name":
                return name;
            case "title":
                return name.substring(0, name.lastIndexOf('.'));
            case "bucket_display_name":
                return file.getParentFile().getName();
            case "datetaken":
            case "date_added":
            case "date_modified":
                return file.lastModified();
            case "duration":
                return duration(file);
            default:
                return null;
        }
    }

    /** The file's length in milliseconds, as the ffprobe program reads it; 0 when it can't. */
    private static long duration(File file) {
        try {
            Process process = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffprobe.class), "-v", "error",
                    "-show_entries", "format=duration", "-of", "csv=p=0", file.getAbsolutePath()).start();
            Scanner scanner = new Scanner(process.getInputStream());
            return scanner.hasNextDouble() ? (long) (scanner.nextDouble() * 1000) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored: insert returns null, and update and delete report 0 rows. The system
        // provider instead adds a row on insert and returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
