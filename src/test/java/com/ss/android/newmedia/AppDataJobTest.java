/*
 * Checks that BaseAppData saves its font size to preferences and reads it back, and that a stored
 * size outside 0 to 3 loads as 0. setUp uses reflection to clear the settingsPrefs field cached on
 * the shared instance. That way each test reads the preferences of its own Application, not those
 * of a test that ran earlier.
 */
package com.ss.android.newmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.ss.android.article.wenda.ArticleApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class AppDataJobTest {

    // BaseAppData is process-wide and outlasts a test's Application: drop the preferences it cached from an
    // earlier test's Application, so that it reads this one's, as the app's single Application does
    @Before
    public void setUp() throws Exception {
        Field prefs = MediaAppData.class.getDeclaredField("settingsPrefs");
        prefs.setAccessible(true);
        // Nulling the field makes the instance fetch its preferences again from the current test's
        // context.
        prefs.set(BaseAppData.inst(), null);
    }

    @Test
    public void theAppsSettingsAreSavedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        BaseAppData app = BaseAppData.inst();
        assertNotNull(app);

        app.setFontSize(3);
        app.persistSettings(context);
        // Setting 1 after persisting 3 shows that the 3 read back comes from loadPreferences, not
        // from the value held in memory.
        app.setFontSize(1);
        app.loadPreferences(context);

        assertEquals(3, app.getFontSize());
    }

    @Test
    public void aStoredFontSizeOutsideZeroToThreeFallsBackToZero() {
        Context context = RuntimeEnvironment.getApplication();
        BaseAppData app = BaseAppData.inst();
        // Writing 7 straight under font_size_pref, committed synchronously, bypasses setFontSize,
        // so only loadPreferences decides the result.
        app.getSettingsPrefs().edit().putInt("font_size_pref", 7).commit();

        app.loadPreferences(context);

        assertEquals(0, app.getFontSize());
    }
}
