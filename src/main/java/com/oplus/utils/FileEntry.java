/*
 * Mutable record of a file's name, URI, timestamp and rotation.
 */
package com.oplus.utils;

public class FileEntry {
    public long timestamp;
    public String name;
    public String uri;
    public int rotation;
}
