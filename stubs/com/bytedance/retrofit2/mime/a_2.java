// Stand-in for the maker's retrofit fork: the form body under its obfuscated name.
package com.bytedance.retrofit2.mime;

public class a_2 extends FormUrlEncodedTypedOutput {

    public void a(String name, String value) {
        addField(name, value);
    }
}
