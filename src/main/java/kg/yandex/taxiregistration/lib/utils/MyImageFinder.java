/*
 * Builds the item list for the gallery adapter by walking image folders. A call with null is the
 * entry point: it starts the list with camera and gallery icons, scans the public Pictures and
 * DCIM folders and sorts the result. A call with a folder, used for recursion, returns that
 * folder's files unsorted. The static _Filter decides which names are listed and which subfolders
 * are entered.
 */
package kg.yandex.taxiregistration.lib.utils;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kg.yandex.taxiregistration.lib.R;
import kg.yandex.taxiregistration.lib.view.adapter.GalleryImagesAdapter.AdapterHolder;

public class MyImageFinder {

    private static FilenameFilter _Filter;
    private static int count;

    /**
     * Collects image files from the public Pictures and DCIM folders, newest first,
     * after the camera and gallery items.
     */
    public synchronized static List<AdapterHolder> findAll(File pDir) {
        List<AdapterHolder> retList = new ArrayList<>();
        List<File> dirs = new ArrayList<>();
        if (pDir == null) {
            retList.add(new AdapterHolder(R.drawable.ic_menu_camera));
            retList.add(new AdapterHolder(R.drawable.ic_menu_gallery));
            dirs.add( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) );
            dirs.add( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) );
            count = 0;
        } else {
            dirs.add(pDir);
        }

        // Subfolders are walked depth-first. The method is synchronized on the class, and that
        // lock is re-entrant, so the recursive calls don't block. A folder that can't be listed
        // gives null and is skipped.
        for (File dir : dirs) {
            File[] files = dir.listFiles( _Filter );
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        retList.addAll(findAll(f));
                    } else {
                        retList.add(new AdapterHolder(f));
                    }
                }
            }
        }
        if (pDir == null) {
            // Two holders with files are ordered by lastModified, newest first. Otherwise, a
            // holder with a non-null resourceID goes ahead of one without, and two such holders
            // compare equal. Collections.sort is stable, so the camera icon stays before the
            // gallery icon.
            Collections.sort(retList, new Comparator<AdapterHolder>() {
                @Override
                public int compare(AdapterHolder lhs, AdapterHolder rhs) {
                    if (lhs.file != null && rhs.file != null) {
                        return Long.compare(rhs.file.lastModified(), lhs.file.lastModified());
                    } else if (lhs.resourceID != null && rhs.resourceID != null) {
                        return 0;
                    } else if (lhs.resourceID != null) {
                        return -1;
                    } else if (rhs.resourceID != null) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }

        return retList;
    }
    static {

        // Accepts every directory, so the walk can descend, plus names ending in ".jpg", ".gif" or
        // ".png". endsWith is case-sensitive, so names ending in ".JPG" or ".jpeg" are not listed.
        _Filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return new File(dir, name).isDirectory() ||
                            name.endsWith(".jpg") ||
                            name.endsWith(".gif") ||
                            name.endsWith(".png");

                }
            };

    }

}
