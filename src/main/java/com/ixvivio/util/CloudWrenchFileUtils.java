/*
 * Static helpers for the local file system: creating directories and empty files, recursive delete
 * and clearing, measuring directory size, and finding a free path for a file that must be
 * replaced. createFile depends on createParentDir and createDir; cleanDir and
 * deleteWithoutFilterString depend on the recursive delete; and the size methods depend on
 * getFileSize. No state is kept, and each call works only on the File it is given. Failure is
 * reported through a boolean, a null result or a log line.
 */
package com.ixvivio.util;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class CloudWrenchFileUtils {

    /**
     * 创建一个文件夹
     */
    @CheckResult
    public static boolean createDir(@NonNull File dir) {
        // True if anything exists at the path, even a regular file; mkdirs is tried only when
        // nothing is there.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * 创建文件夹的上级文件夹
     */
    @CheckResult
    public static boolean createParentDir(@NonNull File file) {
        // A path with no parent component gives null here, and that counts as success because
        // there is no directory to create.
        File parentDir = file.getParentFile();
        // 可能 parentDir 与 file 本身已经存在
        // 所以这里我们只需要 parentDir 是一个文件夹
        // 或能成功创建一个文件夹地话，即返回 true
        return parentDir == null || createDir(parentDir);
    }

    /**
     * 创建一个空文件
     */
    @CheckResult
    public static boolean createFile(@NonNull File file) {
        // An existing path returns true without checking that it is a regular file.
        if (!file.exists()) {
            if (!createParentDir(file)) {
                return false;
            }
            try {
                // The boolean from createNewFile is ignored; it is false only if the file appeared
                // after the exists check, and that still leaves a file in place.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 递归删除文件夹或文件
     */
    @CheckResult
    public static boolean delete(@NonNull File file) {
        // 文件不存在，那么删除自然成功
        if (!file.exists()) {
            return true;
        }
        // 如果只一个文件，那么删除自身即可
        if (file.isFile()) {
            return file.delete();
        }
        boolean result;
        // 只有当所有的子文件、文件夹都成功删除后才返回成功
        result = true;
        // 先递归删除子文件、文件夹
        File[] childFiles = file.listFiles();
        // listFiles returns null for a non-directory or on an I/O error; both fall through to a
        // plain delete of the path itself.
        if (childFiles == null || childFiles.length <= 0) {
            // 文件夹是空的，直接删除自身即可
            return file.delete();
        }
        // The loop stops at the first child that fails, so later siblings stay in place and the
        // directory itself is not deleted.
        for(File childFile : childFiles) {
            result = delete(childFile);
            // 只要有一个文件(夹)删除失败，那么所有的删除都算失败
            if (!result) {
                break;
            }
        }
        // 子文件、文件夹都删除后再删除自身
        if (result) {
            result = file.delete();
        }
        return result;
    }

    /**
     * 清空文件夹
     */
    @CheckResult
    public static boolean cleanDir(@NonNull File dir) {
        // 文件夹不存在，那么已经是干净的了，直接返回成功即可
        if (!dir.exists()) {
            return true;
        }
        boolean result;
        // 只要有一个子文件、文件夹删除失败就返回失败
        result = true;
        // Unlike delete, the directory itself is kept; only its children are removed.
        File[] childFiles = dir.listFiles();
        // 没有子文件
        if (childFiles == null || childFiles.length <= 0) {
            // A null listing, as for a regular file or an unreadable directory, is reported as
            // success.
            return result;
        }
        // The loop stops at the first failing child, and later children are left untouched.
        for(File childFile : childFiles) {
            result = delete(childFile);
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * 删除旧的文件，并返回删除旧文件后新文件所对应的 File 对象，当前方法有可能返回 null
     * @param oldFile 旧文件
     * @param otherSuffix 在删除旧文件时可能还存在的其它后缀，如果没有，传 null
     * @return 删除旧的文件后新文件所对应的 File 对象，当前方法有可能返回 null
     */
    public static File deleteOldFile(File oldFile, String otherSuffix) {
        // sourceFile is the candidate path. It starts as oldFile and is replaced by a new name
        // whenever it or its companion cannot be deleted.
        File sourceFile = oldFile;
        File newFile = null;
        File otherFile = null;
        String fileNamePrefix = null;
        String fileNameSuffix = null;
        // i counts failed candidates. With a dot in the first name, each new name is the cached
        // base plus i plus the extension, e.g. a.apk, a0.apk, a1.apk. Without a dot, i is appended
        // to the current name, e.g. log, log0, log01.
        for (int i = 0; ; i ++) {
            // 完整后缀名对应的旧文件
            if (otherSuffix != null) {
                // The companion follows each renamed candidate, e.g. a0.apk with ".tmp" gives
                // a0.apk.tmp.
                otherFile = new File(sourceFile.getPath()+ otherSuffix);
            }
            // 当前文件存在并且删除失败，那么 sourceFile 继续往 name+i 的方法扩展
            // 对应第一次循环来说，sourceFile 和 oldFile 相等
            if(sourceFile.exists() && !sourceFile.delete()) {
                Log.w("FileUtils", "Unable to delete file: " + sourceFile.getPath());
            }
            // 复杂后缀名对应的旧文件删除失败，那么 sourceFile 继续往 name+i 的方法扩展
            else if (otherFile != null && otherFile.exists() && !otherFile.delete()) {
                Log.w("FileUtils", "Unable to delete other file: " + otherFile.getPath());
            }
            else {
                // On the first round this is the very object passed in as oldFile.
                newFile = sourceFile;
                break;
            }
            // 重新生成新的 sourceFile
            // 使 sourceFile 在使用之前都可以被删除
            String newName = sourceFile.getName(); // 新文件名
            int dotPos = newName.lastIndexOf('.'); // .在文件名中的索引
            if (dotPos == -1) { // 返回-1时，表示该字符串中没有该字符
                newName += i;
            } else {
                if (fileNamePrefix == null) { // 第一次循环时确定下来
                    fileNamePrefix = newName.substring(0, dotPos);
                    fileNameSuffix = newName.substring(dotPos, newName.length());
                }
                newName = fileNamePrefix +i+ fileNameSuffix;
            }
            sourceFile = new File(sourceFile.getParentFile(), newName);
            // 默认改名1000次后无效
            if (i >= 1000) {
                break;
            }
        }
        if (newFile == null) {
            Log.w("FileUtils", "failed: " + oldFile.getPath());
        } else if (newFile != oldFile) {
            Log.w("FileUtils", "new file: " + newFile.getPath());
        }
        return newFile;
    }

    /**
     * 删除旧的文件，并返回删除旧文件后新文件所对应的 File 对象，当前方法有可能返回 null
     */
    public static File deleteOldFile(File oldFile) {
        return deleteOldFile(oldFile, null);
    }

    /**
     *目录大小
     * */
    public static long getSize(File dir) {
        // The sum of the files under dir, as getFileSize counts it.
        return getFileSize(dir);
    }

    /**
     * 取得文件夹大小
     **/
    public static long getFileSize(File file) {
        // This is a recursive sum of regular-file lengths. A missing path, a regular file or an
        // unreadable directory gives 0, and directory entries add no size of their own.
        long size = 0;
        if (file.exists()) {
            File[] list = file.listFiles();
            for (int i = 0; list != null && i < list.length; i++) {
                if (list[i].isDirectory()) {
                    // The recursion goes one call deeper per directory level, so the stack use
                    // grows with nesting depth.
                    size = size + getFileSize(list[i]);
                } else {
                    size = size + list[i].length();
                }
            }

        }
        return size;
    }

    /**
     * 取得对应文件夹，滤过某种文件类型大小
     * @param filterString 文件类型
     */
    public static long getFileSizeWithoutString(File mFile, final String filterString) {
        long size = 0;
        // A missing path or a regular file gives 0, because listFiles then returns null.
        if (mFile.exists()) {
            // The filter applies only to the top-level entries; subdirectories are summed by
            // getFileSize, which counts every file in them, including ones ending with
            // filterString.
            File[] list = mFile.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    // Matching is a plain endsWith on the name, so a directory named "x.apk" is
                    // skipped whole by ".apk". filterString must not be null, since endsWith(null)
                    // throws NullPointerException.
                    return !pathname.getName().endsWith(filterString);
                }
            });
            for (int i = 0; list != null && i < list.length; i++) {
                if (list[i].isDirectory()) {
                    size = size + getFileSize(list[i]);
                } else {
                    size = size + list[i].length();
                }
            }
        }
        return size;
    }
    /**
     * 删除对应文件夹，滤过某种文件类型
     */
    public static boolean deleteWithoutFilterString(File mFile, final String filterString) {
        // Unlike cleanDir, a failure does not stop the loop: every matching child is tried, and
        // the result is false if any one failed.
        boolean result = true;
        if (mFile.exists()) {
            // Only top-level names are filtered; a subdirectory that passes is deleted whole,
            // including any files inside it that end with filterString.
            File[] list = mFile.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return !pathname.getName().endsWith(filterString);
                }
            });
            if (list != null) {
                for (File file : list) {
                    if (!delete(file)) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }
}
