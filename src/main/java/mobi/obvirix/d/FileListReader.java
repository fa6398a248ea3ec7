/*
 * Static helpers: readList turns a folder into sorted, unselected FileEntry objects, and getFormat
 * and getMimeType map a file name to its extension and MIME type.
 */
package mobi.obvirix.d;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import mobi.obvirix.b.FileEntry;

/**
 * Reads a folder's entries and the format and MIME type of a file name.
 */
public final class FileListReader {

    /**
     * The folder's entries, unselected, folders first and then by name; empty when the folder
     * can't be read.
     */
    public static ArrayList<FileEntry> readList(final String path) {
        final ArrayList<FileEntry> list = new ArrayList<FileEntry>();
        // listFiles gives null when the path is missing or is not a readable folder, so the empty
        // list covers both cases.
        final File[] files = new File(path).listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(final File a, final File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    // Folders sort before files, and within each group names compare ignoring
                    // case, so readme.txt, Music and a.txt list as Music/, a.txt, readme.txt.
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (final File file : files) {
            list.add(new FileEntry(file, false));
        }
        return list;
    }

    /** Lower-case text after the last dot, "" when there is none. */
    public static String getFormat(final String name) {
        final int dot = name.lastIndexOf('.');
        // Example: "Song.MP3" gives "mp3", "x.tar.gz" gives "gz" and "notes." gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static String getMimeType(final Context context, final String format) {
        final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(format);
        // An unknown extension gives "" instead of null.
        return type == null ? "" : type;
    }
}
