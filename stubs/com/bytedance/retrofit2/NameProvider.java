// Stand-in for the maker's retrofit fork: something known by a name.
package com.bytedance.retrofit2;

public interface NameProvider {
    String getName();
}
