/*
 * Estimates hardware facts: the CPU core count, the highest maximum CPU frequency, and available
 * memory. The core count first tries the kernel's "possible" range, then its "present" range, then
 * a count of cpuN directories, and last the runtime's processor count. getMaxCpuFreq uses that
 * count to read one frequency file per core. Both CPU values are stored in static fields and
 * reused once they are positive.
 */
package com.bytedance.utils.commonutils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemInfo {
    /**
     * -1 means not yet computed; later calls return any positive value directly.
     */
    private static int cachedCpuCount = -1;
    private static int cachedMaxCpuFreq = -1;
    /**
     * Only ranges that start at zero match, such as "0-7"; a list like "0,2-3" or a lone "0" does
     * not match and sends the caller to the next source.
     */
    private static final Pattern cpuRangePattern = Pattern.compile("^0-([\\d]+)$");

    public static int getCpuCount() {
        if(cachedCpuCount > 0) { return cachedCpuCount; }

        int cpuCount = readCpuCountFromFile("/sys/devices/system/cpu/possible");
        if(cpuCount < 0) {
            cpuCount = readCpuCountFromFile("/sys/devices/system/cpu/present");
        }
        if(cpuCount < 0) {
            cpuCount = countCpuDirs("/sys/devices/system/cpu/");
        }
        if(cpuCount < 0) {
            // availableProcessors always returns at least one, so getCpuCount never ends with -1.
            cpuCount = Runtime.getRuntime().availableProcessors();
        }
        cachedCpuCount = cpuCount;
        return cpuCount;
    }

    /**
     * Only the first line is read; a missing file, a line that does not parse, or any thrown error
     * all give -1.
     */
    private static int readCpuCountFromFile(String cpuPath) {
        BufferedReader befr = null;
        try {
            FileInputStream stream = new FileInputStream(cpuPath);
            befr = new BufferedReader(new InputStreamReader(stream));
            String line = befr.readLine();
            if(line != null) {
                return parseCpuRange(line);
            }
            return -1;
        } catch(Throwable e) {
            return -1;
        }
        finally {
            try {
                if(befr != null){ befr.close(); }
            } catch (IOException e){
            }
        }
    }

    private static int parseCpuRange(String range) {
        Matcher m = cpuRangePattern.matcher(range);
        if(m.matches()) {
            String endStr = m.group(1);
            try {
                // The range end is the highest core index, so "0-7" gives 7 + 1 = 8 cores.
                return Integer.parseInt(endStr) + 1;
            } catch(NumberFormatException e) {;}
        }
        return -1;
    }

    private static int countCpuDirs(String path) {
        try {
            File cpuDir = new File(path);
            File[] files = cpuDir.listFiles(new FilenameFilter() {
                private final Pattern cpuDirPattern = Pattern.compile("^cpu[\\d]+$");
                @Override
                public boolean accept(File dir, String filename) {
                    return cpuDirPattern.matcher(filename).matches();
                }
            });
            // An empty or unlistable directory reports -1 instead of zero, so the caller moves on
            // to the next fallback.
            return files != null && files.length > 0 ? files.length : -1;
        } catch(Throwable e) {
            return  -1;
        }

    }

    /**
     * 获取CPU的最大频率
     * "/sys/devices/system/cpu/cpuN/cpufreq/cpuinfo_max_freq" 存储最大频率的文件的路径
     * @return 各CPU中的最大频率，失败返回-1
     */
    public static int getMaxCpuFreq() {
        // A failed probe leaves -1 in the cache, which fails the positive check, so later calls
        // probe again.
        if(cachedMaxCpuFreq > 0) { return cachedMaxCpuFreq; }

        int result = -1;
        int cpuCount = getCpuCount();
        // Core indices are taken as 0 to count-1. A core whose file cannot be opened adds nothing,
        // and a line that does not parse counts as -1, so the maximum of the readable cores is
        // kept.
        for(int i=0; i<cpuCount; ++i) {
            BufferedReader bis = null;
            String cmd = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
            try {
                bis = new BufferedReader(new InputStreamReader(new FileInputStream(cmd)));
                String line = bis.readLine();
                if(line != null) {
                    int freq;
                    try {
                        freq = Integer.parseInt(line);
                    } catch(NumberFormatException e) {
                        freq = -1;
                    }
                    // With files that read 1800000 and 2400000, the result is 2400000; values are
                    // kept in the file's own unit.
                    result = Math.max(result, freq);
                }
            } catch (Throwable t) {
            } finally {
                try {
                    if(bis != null) {
                        bis.close();
                    }
                } catch(IOException e) {
                }
            }
        }
        cachedMaxCpuFreq = result;
        return result;
    }

    public static Pair<Long, Boolean> getMemoryState(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Pairs the available memory in bytes with the system's low-memory flag, both taken from a
        // single ActivityManager snapshot.
        return Pair.create(memoryInfo.availMem, memoryInfo.lowMemory);
    }
}
