// Stand-in for the maker's data binding library: a value that tells its listeners when it is set.
package com.bytedance.common.databinding;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObservableField<T> {
    private final List<OnFieldChangedListener> mListeners = new CopyOnWriteArrayList<>();
    private T mValue;

    public ObservableField() {
    }

    public ObservableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    /**
     * Listeners are told only when the value really changes.
     */
    public void set(T value) {
        if (mValue == value || (mValue != null && mValue.equals(value))) {
            return;
        }
        mValue = value;
        for (OnFieldChangedListener listener : mListeners) {
            listener.onFieldChanged(this, 0);
        }
    }

    void addListener(OnFieldChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    void removeListener(OnFieldChangedListener listener) {
        mListeners.remove(listener);
    }
}
