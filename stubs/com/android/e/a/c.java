// Stand-in for the recycle-bin library's file info com.android.e.a.c (shrunk names):
// b is the file's path, k its type, l its row id in the store.
package com.android.e.a;

public class c {
    public String b;
    public String k;
    public long l;

    public c(String path, long size, String name, long time, String type) {
        b = path;
        k = type;
    }
}
