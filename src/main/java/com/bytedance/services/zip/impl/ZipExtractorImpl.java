/*
 * Unpacks a zip archive with zip4j after checking that every entry name resolves inside the output
 * directory. If any entry would land outside, nothing is extracted.
 */
package com.bytedance.services.zip.impl;

import java.io.File;
import java.io.IOException;

import com.bytedance.services.zip.api.ZipExtractor;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class ZipExtractorImpl implements ZipExtractor {
    @Override
    public void extract(File file, File outputDir) throws Exception {
        ZipFile zipFile = new ZipFile(file.getAbsolutePath());
        String basePath = outputDir.getCanonicalPath();
        for (Object header : zipFile.getFileHeaders()) {
            String name = ((FileHeader) header).getFileName();
            String targetPath = new File(outputDir, name).getCanonicalPath();
            // Canonical paths resolve .. segments. Appending the separator stops a sibling such as
            // out2 from matching the base out.
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                throw new IOException("Zip entry outside of output directory: " + name);
            }
        }
        zipFile.extractAll(outputDir.getAbsolutePath());
    }
}
