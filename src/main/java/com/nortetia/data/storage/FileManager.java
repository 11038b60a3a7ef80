/*
 * Defines three factories, each returning a Storage for one area: cache, internal or external.
 * Each Storage provides read, write and delete operations addressed by a dirname relative to its
 * roots plus a filename.
 */
package com.nortetia.data.storage;

import com.nortetia.data.exception.StorageNotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class FileManager {

    public abstract Storage cache() throws StorageNotFoundException, IOException;

    public abstract Storage internal() throws StorageNotFoundException, IOException;

    public abstract Storage external() throws StorageNotFoundException, IOException;

    /**
     * Every operation takes names relative to the storage's roots, and implementations reject null
     * arguments with IllegalArgumentException.
     */
    public interface Storage {

        public List<File> readDir(String dirname) throws IllegalArgumentException, IOException;

        public void deleteFile(String dirname, String filename) throws IllegalArgumentException, IOException;

        public void deleteDir(String dirname) throws IllegalArgumentException, IOException;

        public void deleteFile(File f) throws IllegalArgumentException, IOException;

        public File writeFile(String dirname, String filename, byte[] data) throws IllegalArgumentException, IOException;

        public File writeFile(String dirname, String filename, File data) throws IllegalArgumentException, IOException;

        public File readFile(String dirname, String filename) throws IllegalArgumentException, IOException;
    }
}
