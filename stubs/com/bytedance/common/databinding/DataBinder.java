// Stand-in for the maker's data binding library: ties listeners to fields for one view.
package com.bytedance.common.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DataBinder {
    private final List<OnFieldChangedListener> mListeners = new ArrayList<>();
    private final List<ObservableField<?>[]> mFields = new ArrayList<>();

    /**
     * A binder for the views of one row or screen.
     */
    public static DataBinder of(View view) {
        return new DataBinder();
    }

    /**
     * The listener hears every later change of any of the fields.
     */
    public void bind(OnFieldChangedListener listener, ObservableField<?>... fields) {
        mListeners.add(listener);
        mFields.add(fields);
        for (ObservableField<?> field : fields) {
            field.addListener(listener);
        }
    }

    /**
     * Calls each bound listener once with this binder as the observable.
     */
    public void refresh() {
        for (OnFieldChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onFieldChanged(this, 0);
        }
    }

    /**
     * Drops every binding, so the fields no longer reach the listeners.
     */
    public void clear() {
        for (int i = 0; i < mListeners.size(); i++) {
            for (ObservableField<?> field : mFields.get(i)) {
                field.removeListener(mListeners.get(i));
            }
        }
        mListeners.clear();
        mFields.clear();
    }
}
