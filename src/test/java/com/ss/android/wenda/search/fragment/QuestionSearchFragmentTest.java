package com.ss.android.wenda.search.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.image.FrescoUtils;
import com.ss.android.wenda.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionSearchFragmentTest {

    @Before
    public void setUp() {
        FrescoUtils.initFrescoLib(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void searchingBlankTextShowsTheEmptyKeywordHint() {
        // the home header opens the search page as WDRootActivity with uri_host "search"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDRootActivity.class);
        intent.putExtra("uri_host", "search");
        ActivityController<WDRootActivity> controller = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        Fragment page = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.primary);

        EditText input = (EditText) page.getView().findViewById(R.id.search_input);
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.question_keywork_empty_hint),
                ShadowToast.getTextOfLatestToast());
    }
}
