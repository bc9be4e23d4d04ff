// Stand-in for the maker's decoupling framework: builds a service the first time it is asked for.
package com.bytedance.frameworks.runtime.decouplingframework;

public interface ServiceCreator<T> {
    T create();
}
