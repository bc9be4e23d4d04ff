package com.ralvotix.proxyserver.a;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The on-disk video cache: one file per key in a folder. Entries in use are held with acquire and
 * let go with release; when an entry is let go and the folder holds more than maxSize bytes, the
 * least recently written files that nobody holds are deleted.
 */
public class ProxyCache {
    private final File dir;
    private final long maxSize;
    private final Map<String, Integer> inUse = new HashMap<>();

    public ProxyCache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
        dir.mkdirs();
    }

    public File getFile(String key) {
        return new File(dir, key);
    }

    public synchronized void acquire(String key) {
        Integer count = inUse.get(key);
        inUse.put(key, count == null ? 1 : count + 1);
    }

    public synchronized void release(String key) {
        Integer count = inUse.get(key);
        if (count == null || count <= 1) {
            inUse.remove(key);
        } else {
            inUse.put(key, count - 1);
        }
        trim();
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= maxSize) {
                break;
            }
            if (inUse.containsKey(file.getName())) {
                continue;
            }
            long length = file.length();
            if (file.delete()) {
                total -= length;
            }
        }
    }
}
