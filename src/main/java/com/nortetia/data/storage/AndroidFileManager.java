/*
 * Gives an Android app cache, internal and external storage, each returned as a StorageImpl that
 * wraps one or more root directories. cache falls back from the external cache dir to the internal
 * one, and external gathers the app-specific external files dirs, probing mount tables through
 * getAllStorageLocations before KitKat. StorageImpl reads by searching every root and keeping the
 * newest match, but writes only to the last root, creating missing directories through createDir
 * and mkDirs. Write, read and name-based delete all replace '/' with '\\' in filenames, so a name
 * with slashes maps to one file inside dirname.
 */
package com.nortetia.data.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.nortetia.data.exception.OutOfFreeSpaceException;
import com.nortetia.data.exception.StorageNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

public class AndroidFileManager extends FileManager {

    /**
     * Map keys from getAllStorageLocations: the first distinct mount is stored as SD_CARD and the
     * second as EXTERNAL_SD_CARD.
     */
    private static final String SD_CARD = "sdCard";
    private static final String EXTERNAL_SD_CARD = "externalSdCard";
    private Context context;

    public AndroidFileManager(Context context) {
        this.context = context;
    }

    /**
     * Uses the external cache dir only when external storage reports MEDIA_MOUNTED.
     * getExternalCacheDir can still return null, so the internal cache dir is the fallback, and
     * the exception is thrown only when both are null.
     */
    @Override
    public Storage cache() throws StorageNotFoundException, IOException {
        File cacheFile = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))  {
            cacheFile = context.getExternalCacheDir();
        }
        if(cacheFile == null) {
            cacheFile = context.getCacheDir();
        }
        if (cacheFile == null) {
            throw new StorageNotFoundException();
        }
        return new StorageImpl(cacheFile);
    }

    @Override
    public Storage internal() throws StorageNotFoundException, IOException {
        File internalFile = context.getFilesDir();
        if (internalFile == null) {
            throw new StorageNotFoundException();
        }
        return new StorageImpl(internalFile);
    }

    @Override
    public Storage external() throws StorageNotFoundException, IOException {
        // Throws when external storage is not mounted, even on builds where getExternalFilesDirs
        // might still list other volumes.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new StorageNotFoundException();
        }
        List<File> externalFiles = new ArrayList<>();
        // From KitKat, getExternalFilesDirs gives one entry per volume, with the primary first and
        // null for unavailable ones. The nulls are skipped, so a present secondary card ends up
        // last and receives all writes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] files = context.getExternalFilesDirs(null);
            for (File file : files) {
                if (file != null) {
                    externalFiles.add(file);
                }
            }
        } else {
            // Before KitKat, builds the same app-specific path under primary storage by hand and
            // creates it, since nothing else guarantees it exists.
            File externalFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getPackageName() + "/files");
            if (!externalFile.exists()) {
                externalFile.mkdirs();
            }
            externalFiles.add(externalFile);
            // A secondary card is added only if the mount scan found at least two distinct
            // volumes, which puts it last in the root list.
            Map<String, File> storageLocations = AndroidFileManager.getAllStorageLocations();
            if(storageLocations.get(EXTERNAL_SD_CARD) != null) {
                File extSdCardFile = new File(storageLocations.get(EXTERNAL_SD_CARD), "/Android/data/" + context.getPackageName() + "/files");
                if(!extSdCardFile.exists()) {
                    extSdCardFile.mkdirs();
                }
                externalFiles.add(extSdCardFile);
            }
        }
        // Can only be empty on KitKat and later, when every entry returned was null.
        if (externalFiles.isEmpty()) {
            throw new StorageNotFoundException();
        }
        return new StorageImpl(externalFiles);
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete removes only empty
     * directories. The first failure stops the walk with a FileNotFoundException naming the path.
     */
    private void delete(File file) throws FileNotFoundException {
        if (file.isDirectory()) {
            File [] innerFiles = file.listFiles();
            for (File innerFile : innerFiles) {
                delete(innerFile);
            }
        }
        if (!file.delete()) throw new FileNotFoundException("Failed to delete file: " + file);
    }

    /**
     * Splits the path on the platform separator and has mkDirs create each prefix from "/"
     * downward. The File is returned whether or not creation succeeded, because mkdir results are
     * ignored; a failure surfaces later when the file is opened.
     */
    File createDir(String path){
        File file = new File(path);
        if(file.exists()) {
            return file;
        }
        String separator = Pattern.quote(System.getProperty("file.separator"));

        List<String> pathSegments = new ArrayList<>();
        String[] parts = path.split(separator);
        for (int i = 0; i < parts.length; i++) {
            pathSegments.add(parts[i]);
        }

        mkDirs(new File("/"),pathSegments,pathSegments.size());
        return file;
    }

    /**
     * Consumes the head of pathSegments on each call, creates parent/segment, then recurses with
     * the shrunken list, so the caller's list ends up empty. For example, segments a and b give
     * mkdir("/a") and then mkdir("/a/b"); recursion stops when the size reaches 0.
     */
    private static void mkDirs(File rootFile, List<String> pathSegments, int max){
        if(max == 0){
            return;
        }

        Iterator<String> iterator = pathSegments.iterator();
        if(iterator.hasNext()){
            String segment = iterator.next();
            rootFile = new File(rootFile,segment);
            rootFile.mkdir();
            pathSegments.remove(0);
            mkDirs(rootFile, pathSegments, pathSegments.size());
        }
    }

    /**
     * Keeps a mount point only if it appears both as a vold block device in /proc/mounts and as a
     * dev_mount entry in vold.fstab. It then drops any writable mount whose top-level listing
     * matches one already kept, so one volume seen through two paths counts once. Both lists are
     * seeded with /mnt/sdcard so it survives the intersection. A read failure is printed and the
     * method continues with what was gathered.
     */
    private static Map<String, File> getAllStorageLocations() {
        Map<String, File> map = new HashMap<>(10);
        
        List<String> mMounts = new ArrayList<String>(10);
        List<String> mVold = new ArrayList<String>(10);
        mMounts.add("/mnt/sdcard");
        mVold.add("/mnt/sdcard");

        try {
            File mountFile = new File("/proc/mounts");
            if (mountFile.exists()) {
                Scanner scanner = new Scanner(mountFile);
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("/dev/block/vold/")) {
                        // In a /proc/mounts line, field 0 is the device and field 1 the mount
                        // point.
                        String[] lineElements = line.split(" ");
                        String element = lineElements[1];

                        if (!element.equals("/mnt/sdcard")) {
                            mMounts.add(element);
                        }
                    }
                }
                scanner.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File voldFile = new File("/system/etc/vold.fstab");
            if (voldFile.exists()) {
                Scanner scanner = new Scanner(voldFile);
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("dev_mount")) {
                        String[] lineElements = line.split(" ");
                        // In a dev_mount line, field 2 is the mount point. It may carry a
                        // ":"-separated suffix, which is stripped so it can match the /proc/mounts
                        // paths.
                        String element = lineElements[2];

                        if (element.contains(":")) {
                            element = element.substring(0, element.indexOf(":"));
                        }

                        if (!element.equals("/mnt/sdcard")) {
                            mVold.add(element);
                        }
                    }
                }
                scanner.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < mMounts.size(); i++) {
            String mount = mMounts.get(i);
            if (!mVold.contains(mount)) {
                // The i-- keeps the loop index on the element that slid into the removed slot.
                mMounts.remove(i--);
            }
        }

        mVold.clear();

        List<String> mountHash = new ArrayList<>(10);

        for (String mount : mMounts) {
            File root = new File(mount);
            if (root.exists() && root.isDirectory() && root.canWrite()) {
                File[] list = root.listFiles();
                // Builds a fingerprint from each entry's name hash and length. Two roots with
                // identical listings produce equal strings and only the first is kept.
                String hash = "[";
                if (list != null) {
                    for (File f : list) {
                        hash += f.getName().hashCode()+":"+f.length() + ", ";
                    }
                }
                hash += "]";
                if (!mountHash.contains(hash)) {
                    // Keys run sdCard, externalSdCard, then sdCard_2, sdCard_3 and so on; for
                    // example, when the map already holds 2 entries, the key becomes "sdCard_2".
                    String key = SD_CARD + "_" + map.size();
                    if (map.size() == 0) {
                        key = SD_CARD;
                    } else if (map.size() == 1) {
                        key = EXTERNAL_SD_CARD;
                    }
                    mountHash.add(hash);
                    map.put(key, root);
                }
            }
        }

        mMounts.clear();

        // If nothing passed the filters, primary external storage is reported as SD_CARD, so
        // callers get at least one entry.
        if(map.isEmpty()) {
            map.put(SD_CARD, Environment.getExternalStorageDirectory());
        }
        return map;
    }

    /**
     * Wraps an ordered list of roots. Reads and deletes search every root, while both writeFile
     * overloads write only to the last root.
     */
    public class StorageImpl  implements Storage {

        private List<File> roots = new ArrayList<>();

        public StorageImpl(File root) {
            this.roots.add(root);
        }

        /**
         * Keeps the given list itself rather than a copy, so it must hold at least one root for
         * writeFile to work.
         */
        public StorageImpl(List<File> roots) {
            this.roots = roots;
        }

        @Override
        public List<File> readDir(String dirname) throws IllegalArgumentException, IOException {
            if (dirname == null) {
                throw new IllegalArgumentException("FileManager.readDir() dirname can not be null");
            }
            Map<String, File> files = new HashMap<>();
            for(File rootDir : roots) {
                File dir = new File(rootDir, dirname);
                if (!dir.exists()) continue;
                for (File file : dir.listFiles()) {
                    files.put(file.getName(), file);
                }
            }
            return new ArrayList<>(files.values());
        }

        @Override
        public void deleteFile(String dirname, String filename) throws IllegalArgumentException, IOException {
            if (filename == null || dirname == null) {
                throw new IllegalArgumentException("FileManager.deleteFile() dirname or filename can not be null");
            }
            // Stored under the name writeFile gives it.
            filename = filename.replace('/', '\\');
            boolean isDeleted = false;
            for(File rootDir : roots) {
                File dir = new File(rootDir, dirname);
                if (!dir.exists())
                    continue;
                File[] dirFiles = dir.listFiles();
                if (dirFiles == null)
                    continue;
                boolean containsFile = false;
                for (File f : dirFiles) {
                    if (!f.isDirectory() && f.getName().equals(filename)) {
                        containsFile = true;
                        f.delete();
                        // Removes the directory once its last file is gone, so deletes leave no
                        // empty folder behind.
                        if (dir.listFiles().length == 0) {
                            dir.delete();
                        }
                        isDeleted = true;
                        break;
                    }
                }
                if (!containsFile) {
                    for (File f : dirFiles) {
                        if (!f.isDirectory() && f.getName().contains(filename)) {
                            f.delete();
                            if (dir.listFiles().length == 0) {
                                dir.delete();
                            }
                            isDeleted = true;
                        }
                    }
                }
            }
            if(!isDeleted) {
                throw new FileNotFoundException(dirname + "/" + filename);
            }
        }

        @Override
        public void deleteDir(String dirname) throws IllegalArgumentException, IOException {
            if (dirname == null) {
                throw new IllegalArgumentException("FileManager.deleteDir() dirname can not be null");
            }
            boolean isDeleted = false;
            for(File rootDir : roots) {
                File dir = new File(rootDir, dirname);
                if (!dir.exists())
                    continue;
                isDeleted = true;
                delete(dir);
            }
            if(!isDeleted) {
                throw new FileNotFoundException(dirname);
            }
        }

        @Override
        public void deleteFile(File file) throws IllegalArgumentException, IOException {
            if (file == null) {
                throw new IllegalArgumentException("FileManager.deleteFile() file can not be null");
            }
            if(file.isDirectory()) {
                return;
            }
            file.delete();
            File parent = file.getParentFile();
            if (parent.listFiles().length == 0) {
                parent.delete();
            }
        }

        @Override
        public File writeFile(String dirname, String filename, byte[] data) throws IllegalArgumentException, IOException {
            if (dirname == null || filename == null || data == null) {
                throw new IllegalArgumentException("FileManager.writeFile() dirname, filename or data can not be null");
            }
            File root = roots.get(roots.size() - 1);
            File dir = new File(root, dirname);
            if (!dir.exists()) {
                createDir(dir.getPath());
            }
            // Compares the byte count with the free space of the volume holding dir. That space is
            // checked only after the directory exists, so the query has a real path.
            if (data.length > dir.getFreeSpace()) {
                throw new OutOfFreeSpaceException();
            }
            File file;
            FileOutputStream stream = null;
            try {
                String fileName = filename.replace('/', '\\');
                file = new File(dir, fileName);
                stream = new FileOutputStream(file);
                stream.write(data);
                stream.close();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
            return file;
        }

        @Override
        public File readFile(String dirname, String filename) throws IllegalArgumentException, FileNotFoundException {
            if (filename == null || dirname == null) {
                throw new IllegalArgumentException("FileManager.readFile() dirname or filename can not be null");
            }
            // Stored under the name writeFile gives it.
            filename = filename.replace('/', '\\');
            List<File> files = new ArrayList<>();
            for(File rootDir : roots) {
                File dir = new File(rootDir, dirname);
                if (!dir.exists()) continue;
                File file = new File(dir, filename);
                if (file.exists()) {
                    files.add(file);
                } else {
                    File[] dirFiles = dir.listFiles();
                    if(dirFiles == null) continue;
                    for (File f : dirFiles) {
                        if (!f.isDirectory() && f.getName().contains(filename)) {
                            files.add(f);
                            break;
                        }
                    }
                }
            }
            if (files.isEmpty()) {
                throw new FileNotFoundException(dirname + "/" + filename);
            }
            Collections.sort(files, new Comparator<File>() {
                public int compare(File object1, File object2) {
                    return Long.valueOf(object1.lastModified()).compareTo(object2.lastModified());
                }
            });
            return files.get(files.size() - 1);
        }

        @Override
        public File writeFile(String dirname, String filename, File data) throws IllegalArgumentException, IOException {
            if (dirname == null || filename == null || data == null) {
                throw new IllegalArgumentException("FileManager.writeFile() dirname, filename or data can not be null");
            }
            File root = roots.get(roots.size() - 1);
            File dir = new File(root, dirname);
            if (!dir.exists()) {
                createDir(dir.getPath());
            }
            File file;
            file = new File(dir, filename.replace('/', '\\'));
            InputStream is = new FileInputStream(data);
            try {
                OutputStream os = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            return file;
        }
    }
}
