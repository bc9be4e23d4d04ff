/*
 * Contract for unpacking an archive file into an output directory.
 */
package com.bytedance.services.zip.api;

import java.io.File;

public interface ZipExtractor {
    void extract(File file, File outputDir) throws Exception;
}
