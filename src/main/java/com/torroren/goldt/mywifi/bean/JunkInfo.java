/*
 * Immutable record of one scanned junk item; size is in bytes and is zero for background
 * processes.
 */
package com.torroren.goldt.mywifi.bean;

/**
 * 扫描到的一项垃圾：名称，文件路径（后台进程为进程名），大小
 */
public class JunkInfo {
    public final String name;
    public final String path;
    public final long size;

    public JunkInfo(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }
}
