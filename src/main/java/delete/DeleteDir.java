package delete;

import org.jetbrains.annotations.NotNull;

import java.io.File;

public class DeleteDir {

    /**
     * Deletes all files in directory and this directory. If some files can't be deleted, return 'false'
     *
     * @param dir directory to delete
     * @return true if directory has been deleted successfully
     */

    public static boolean deleteDirectory(@NotNull File dir) {
        boolean result;

        // The directory is removed only after its contents, since File.delete fails on a non-empty
        // directory.
        if (deleteContents(dir))
            result = dir.delete();
        else
            result = false;

        return result;
    }


    /**
     * Deletes everything inside a directory, stopping after the first entry that can't be deleted.
     *
     * @param dir directory to empty
     * @return true if all entries have been deleted
     */
    public static boolean deleteContents(@NotNull File dir) {
        boolean result;

        File[] files;
        int i;

        // A non-directory, a missing path or an unreadable listing gives false; an empty directory
        // gives true.
        if (!dir.isDirectory())
            result = false;
        else if (!dir.exists())
            result = false;
        else if ((files = dir.listFiles()) == null)
            result = false;
        else {
            result = true;

            // Once result is false, && short-circuits, so no later entry is tried; subdirectories
            // are removed recursively.
            for (i = 0; i < files.length; i++)
                if (files[i].isDirectory())
                    result = result && deleteDirectory(files[i]);
                else
                    result = result && files[i].delete();
        }

        return result;
    }
}
