// Stand-in for the maker's update SDK: told when a new app session starts.
package com.ss.android.update;

public interface UpdateSessionHook {
    void onSessionStarted();
}
