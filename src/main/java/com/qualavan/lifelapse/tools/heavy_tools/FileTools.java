/*
 * Stateless static file helpers: writing a compressed bitmap to a path, listing a directory,
 * mapping project items to their files, and deleting a named file. The save and delete helpers
 * report problems through printed stack traces or a false return instead of throwing.
 */
package com.qualavan.lifelapse.tools.heavy_tools;

import android.graphics.Bitmap;

import com.qualavan.lifelapse.model.entities.ProjectItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileTools {

    /**
     * The File is returned even when opening or compressing failed, so the return value alone does
     * not show that anything was written.
     */
    public static File saveBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat compressFormat, int quality){

        File destinationFile = new File(path);

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destinationFile);
            bitmap.compress(compressFormat, quality, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            // The stream stays null when the FileOutputStream constructor threw, leaving nothing
            // to close.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return destinationFile;
    }

    public static List<File> getAllFilesFromDir(File file) {
        File[] allFilesArray = file.listFiles();
        // Copying into a new ArrayList gives callers a list they can grow or shrink, which
        // Arrays.asList alone would not allow.
        List<File> fileList = new ArrayList<>();
        fileList.addAll(Arrays.asList(allFilesArray));
        return fileList;
    }



    /**
     * Keeps input order and adds one entry per item, duplicates included.
     */
    public static List<File> getFileByProjectItems(List<ProjectItem> projectItemList){
        List<File> result = new ArrayList<>();
        for (ProjectItem projectItem : projectItemList)
            result.add(projectItem.getFile());
        return result;
    }

    public static boolean deleteFile(String pathDir, String nameFile){

        // A null or empty directory or name is rejected up front, so no File is built from a
        // missing part.
        if (pathDir == null || pathDir.equals("") || nameFile == null || nameFile.equals(""))
            return false;

        File file = new File(pathDir, nameFile);
        // The caller gets false both when the file is absent and when deletion fails.
        if(file.exists())
            return file.delete();
        return false;
    }

}
