/*
 * Builds its layout in code: a title bar with back, titles and a "more" button, a thin progress
 * bar, and a frame that holds the browser fragment. The fragment talks back through
 * BrowserCallback to set titles, loading state, share URL and menu buttons. When the fragment
 * implements BrowserWebController, the activity reaches its WebView for back navigation, refresh
 * and the current URL. Without it, those actions fall through or do nothing.
 */
package com.ss.android.newmedia.activity.browser;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.article.base.R;
import com.ss.android.newmedia.activity.SSActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app browser: a title bar over the browser fragment, which loads the intent's data url.
 * The intent's extras are handed to the fragment as its arguments, with the url as "bundle_url";
 * an extra "title" is shown until the page reports its own. The page chooses the buttons of the
 * title bar's menu.
 */
public class BrowserActivity extends SSActivity implements BrowserCallback {
    /**
     * Loaded by class name through Fragment.instantiate, so that class needs a public no-argument
     * constructor.
     */
    private static final String BROWSER_FRAGMENT = "com.ss.android.newmedia.app.BrowserFragment";

    /**
     * The ordinals double as menu item ids and are mapped back through values(), so the order of
     * constants is what links a menu item to its action.
     */
    public enum OperationButton {
        REFRESH,
        COPYLINK,
        OPEN_WITH_BROWSER,
        SHARE
    }

    private TextView mTitleView;
    private TextView mSubtitleView;
    private ProgressBar mProgressBar;
    private ImageView mMoreButton;
    private Fragment mBrowserFragment;
    private String mShareUrl;
    /**
     * A copy owned by the activity: setOperationButtons copies into it, so later changes to the
     * caller's list don't reach the menu.
     */
    private final List<OperationButton> mOperationButtons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setTitle, because setTitle writes into mTitleView, which is null until
        // createContentView builds it, and a title set earlier would be dropped.
        setContentView(createContentView());
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // An "orientation" extra of 1 asks for landscape (code 2 of setScreenOrientation); any
        // other value keeps the default.
        if (intent.getIntExtra("orientation", 0) == 1) {
            setScreenOrientation(2);
        }
        // Only on first creation. After recreation the fragment manager has already restored the
        // fragment, and adding another would stack a second browser, so it is looked up by its
        // container id instead.
        if (savedInstanceState == null) {
            // Copies the extras so that adding "bundle_url" leaves the intent's own extras
            // unchanged.
            Bundle args = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            Uri data = intent.getData();
            if (data != null) {
                // The intent's data URI wins over a "url" extra when both are present.
                args.putString("bundle_url", data.toString());
            } else if (intent.hasExtra("url")) {
                // a routed "//webview" link names its page in the url parameter
                args.putString("bundle_url", intent.getStringExtra("url"));
            }
            mBrowserFragment = Fragment.instantiate(this, BROWSER_FRAGMENT, args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_view, mBrowserFragment).commit();
        } else {
            mBrowserFragment = getSupportFragmentManager().findFragmentById(R.id.content_view);
        }
    }

    private View createContentView() {
        // 48 dp is both the bar height and the side of the square back and more buttons.
        int barHeight = dp(48);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);

        ImageView back = new ImageView(this);
        back.setId(R.id.back);
        back.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        back.setScaleType(ImageView.ScaleType.CENTER);
        // Goes through onBackPressed, so a tap first steps back in the page history before it
        // closes the screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.addView(back, new LinearLayout.LayoutParams(barHeight, barHeight));

        LinearLayout titles = new LinearLayout(this);
        titles.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextView(this);
        mTitleView.setId(R.id.title);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titles.addView(mTitleView);
        mSubtitleView = new TextView(this);
        mSubtitleView.setSingleLine(true);
        mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSubtitleView.setVisibility(View.GONE);
        titles.addView(mSubtitleView);
        // Width 0 with weight 1 gives the titles all the room left between the two buttons.
        titleBar.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mMoreButton = new ImageView(this);
        mMoreButton.setImageResource(android.R.drawable.ic_menu_more);
        mMoreButton.setScaleType(ImageView.ScaleType.CENTER);
        // Stays hidden until the page supplies at least one operation button.
        mMoreButton.setVisibility(View.GONE);
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperationMenu(v);
            }
        });
        titleBar.addView(mMoreButton, new LinearLayout.LayoutParams(barHeight, barHeight));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        // Indeterminate and hidden until setLoading or setProgressVisible turns it on; it is 2 dp
        // tall.
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        root.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(2)));

        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_view);
        // Weight 1 fills the rest of the screen. Its id is both the fragment's container and the
        // key used to find the fragment again after recreation.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private int dp(int value) {
        // The cast truncates: 48 dp at density 2.625 is 126.0 pixels, and 2 dp at density 1.5
        // gives 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 1 keeps the page upright, 2 turns it sideways; anything else lets the sensor decide.
     */
    public void setScreenOrientation(int orientation) {
        // This mapping is also what the "orientation" extra reaches in onCreate.
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void setTitle(String title) {
        // Guards calls made before the title bar exists.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void setSubtitle(String subtitle) {
        if (mSubtitleView != null) {
            mSubtitleView.setText(subtitle);
            // An empty subtitle hides its row, so it takes no space under the title.
            mSubtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Loading and progress share the one bar, so the last of either call decides its
        // visibility.
        setProgressVisible(loading);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setShareUrl(String shareUrl) {
        // Only stored here; SHARE uses it in place of the page URL when it is set.
        mShareUrl = shareUrl;
    }

    @Override
    public void setOperationButtons(List<OperationButton> buttons) {
        // Cleared first, so a null list empties the menu and hides the more button.
        mOperationButtons.clear();
        if (buttons != null) {
            mOperationButtons.addAll(buttons);
        }
        if (mMoreButton != null) {
            mMoreButton.setVisibility(mOperationButtons.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void showOperationMenu(View anchor) {
        // Rebuilt from the current list on each tap, so new buttons take effect the next time it
        // opens.
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        Menu menu = popupMenu.getMenu();
        for (OperationButton button : mOperationButtons) {
            // The item id is the ordinal, so SHARE gets id 3.
            menu.add(Menu.NONE, button.ordinal(), Menu.NONE, labelOf(button));
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Maps the id back to its constant: id 3 gives OperationButton.SHARE.
                onOperation(OperationButton.values()[item.getItemId()]);
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * The default branch is the one SHARE reaches.
     */
    private static int labelOf(OperationButton button) {
        switch (button) {
            case REFRESH:
                return R.string.browser_refresh;
            case COPYLINK:
                return R.string.browser_copy_link;
            case OPEN_WITH_BROWSER:
                return R.string.browser_open_with_browser;
            default:
                return R.string.browser_share;
        }
    }

    private void onOperation(OperationButton button) {
        // The controller and URL are read once, before any action runs; both can be null when the
        // fragment is no BrowserWebController.
        BrowserWebController controller = getWebController();
        String url = currentUrl();
        switch (button) {
            case REFRESH:
                // Refresh does nothing without a controller.
                if (controller != null) {
                    controller.refreshWeb();
                }
                break;
            case COPYLINK:
                // Nothing is copied and no toast is shown when there is no current URL.
                if (!TextUtils.isEmpty(url)) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
                    Toast.makeText(this, R.string.browser_link_copied, Toast.LENGTH_SHORT).show();
                }
                break;
            case OPEN_WITH_BROWSER:
                if (!TextUtils.isEmpty(url)) {
                    try {
                        // When no app can open the link, the exception is caught and the tap does
                        // nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // no browser installed
                    }
                }
                break;
            case SHARE:
                // The share URL from the page is preferred, and the current page URL is used when
                // it is empty. With neither, nothing is sent.
                String shareUrl = !TextUtils.isEmpty(mShareUrl) ? mShareUrl : url;
                if (!TextUtils.isEmpty(shareUrl)) {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    startActivity(Intent.createChooser(send, getString(R.string.browser_share)));
                }
                break;
        }
    }

    private BrowserWebController getWebController() {
        // instanceof is also false for a null fragment, so callers only need to check for null.
        return mBrowserFragment instanceof BrowserWebController ? (BrowserWebController) mBrowserFragment : null;
    }

    private String currentUrl() {
        BrowserWebController controller = getWebController();
        WebView webView = controller != null ? controller.getWebView() : null;
        // Null when there is no controller, no WebView, or the WebView has no URL yet.
        return webView != null ? webView.getUrl() : null;
    }

    @Override
    public void onBackPressed() {
        BrowserWebController controller = getWebController();
        WebView webView = controller != null ? controller.getWebView() : null;
        // Back walks the page history first; only once the WebView can't go back does the
        // activity's own back run and close the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
