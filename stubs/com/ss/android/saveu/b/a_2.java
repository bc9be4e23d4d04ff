// Stand-in for the maker's update SDK: one file download request (url, target directory d and file name c, size limit).
package com.ss.android.saveu.b;

public class a_2 {
    public String a;
    public int b;
    public String c;
    public String d;
    public boolean e;

    private a_2() {
    }

    /**
     * Builder: c directory, b file name, a(int) the most bytes taken, a(String) url,
     * a(boolean) wifi only.
     */
    public static class a_3 {
        private final a_2 mRequest = new a_2();

        public a_3 a(String url) {
            mRequest.a = url;
            return this;
        }

        public a_3 a(int maxBytes) {
            mRequest.b = maxBytes;
            return this;
        }

        public a_3 b(String fileName) {
            mRequest.c = fileName;
            return this;
        }

        public a_3 c(String dir) {
            mRequest.d = dir;
            return this;
        }

        public a_3 a(boolean wifiOnly) {
            mRequest.e = wifiOnly;
            return this;
        }

        public a_2 a() {
            a_2 request = new a_2();
            request.a = mRequest.a;
            request.b = mRequest.b;
            request.c = mRequest.c;
            request.d = mRequest.d;
            request.e = mRequest.e;
            return request;
        }
    }
}
