/*
 * Reads total memory from the first line of /proc/meminfo and converts it to kilobytes, returning
 * -1 on any read or parse problem. The line is split on whitespace, and parseSizeKb picks the
 * number and unit depending on whether the colon stood as a token of its own.
 */
package com.cyroren.nodraw3d.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import me.solvino.common.function.CloseUtils;

public final class MemInfo {
    /**
     * 读取设备总内存(物理内存)<br>
     * 数据来源：{@code /proc/meminfo}
     *
     * @return 物理内存, 存储单位：KB, 执行出错返回-1
     */
    public static int readTotalMemoryKb() {
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader);
            String line = reader.readLine();
            if (line == null) return -1;
            // For "MemTotal:  3891264 kB" the tokens are MemTotal:, 3891264 and kB, so the value
            // is at index 1; for "MemTotal : 3891264 kB" it is at index 2.
            String[] memInfo = line.split("\\s+");
            if (memInfo.length == 0
                    || memInfo[0] == null
                    || memInfo[1] == null
                    || memInfo[1].trim().equals(""))
                return -1;
            if (memInfo[1].trim().equals(":")) {
                return parseSizeKb(memInfo, 2);
            } else {
                return parseSizeKb(memInfo, 1);
            }
        } catch (IOException ex) {
            return -1;
        } finally {
            CloseUtils.closeQuietly(reader, fileReader);
        }
    }

    /**
     * 解析并转换为 KB
     *
     * @param memInfo 内存行
     * @param offset  开始位置
     * @return KB
     */
    private static int parseSizeKb(String[] memInfo, int offset) {
        // Both a value token at offset and a unit token at offset + 1 are needed.
        if (memInfo.length < offset + 2) return -1;
        String value = memInfo[offset].trim();
        try {
            switch (memInfo[offset + 1].trim().toUpperCase()) {
                case "KB":
                    return Integer.valueOf(value);
                case "B":
                case "BYTE":
                    // Parsed as a long so byte counts larger than int can be held before the
                    // shift. Shifting right by 10 turns bytes into KB; for example, 2048 B gives
                    // 2.
                    return (int) (Long.valueOf(value) >> 10);
                case "MB":
                    // MB, GB and TB are shifted left by 10, 20 and 30; for example, 4 MB gives
                    // 4096 KB.
                    return Integer.valueOf(value) << 10;
                case "GB":
                    return Integer.valueOf(value) << 20;
                case "TB":
                    return Integer.valueOf(value) << 30;
                default:
                    return -1;
            }
        } catch (NumberFormatException ex) {
            // A value that is not a number gives -1.
            return -1;
        }
    }
}
