/*
 * Installs window-inset listeners that turn system bar and display cutout insets into extra
 * padding or margins on a view, so edge-to-edge content stays clear of those bars. Most apply
 * methods first record the view's current padding or margins as a tagged int array, once per view.
 * They then register a listener that, on every inset dispatch, adds the chosen inset sides to that
 * saved baseline rather than to the current values, so repeated dispatches do not pile up. The
 * save and get helpers share that tag storage, and setLightSystemBarIcons separately switches the
 * icon contrast of a window's bars.
 */
package pt.iol.tviplayer.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import pt.iol.tviplayer.android.R;

/**
 * Utility class for handling WindowInsets in edge-to-edge layouts.
 */
public abstract class EdgeToEdgeUtils {
    /** Applies padding to respect system bars insets (status bar, nav bar, cutout). */
    public static void applySystemBarsPadding(View view, boolean clipToPadding) {
        // A null view is ignored, so no tag or listener is set.
        if (view == null) return;
        // Clip-to-padding is set only on ViewGroups; with false, children can scroll and draw into
        // the padded area under the bars.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipToPadding(clipToPadding);
        }
        // This must run before the listener is registered, because it takes the baseline now. It
        // saves only when no tag exists yet, so a view passed to several helpers keeps the padding
        // it had at the first call.
        saveOriginalPadding(view);
        // A view holds one inset listener, so a later helper call on the same view replaces this
        // one.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // Asking for a union of types gives, per side, the largest inset among them;
            // systemBars already includes the status and navigation bars.
            Insets systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout() |
                            WindowInsetsCompat.Type.navigationBars()
            );
            // Adding to the saved baseline keeps the result stable: with a 16px original top and a
            // 24px status bar, every dispatch sets the top to 40, not 40 and then 64.
            int[] original = getOriginalPadding(v);
            v.setPadding(
                    original[0] + systemBars.left,
                    original[1] + systemBars.top,
                    original[2] + systemBars.right,
                    original[3] + systemBars.bottom
            );
            // The insets are returned unchanged, so children still receive them.
            return insets;
        });
    }

    /** Apply left, right and bottom padding for navigation and status bars. */
    public static void applyNavAndStatusPadding(View view, boolean clipToPadding) {
        if (view == null) return;
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipToPadding(clipToPadding);
        }
        saveOriginalPadding(view);
        // This works like applySystemBarsPadding except for the top: the status bar is queried,
        // but only left, right and bottom are added, so the top keeps its saved padding.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.navigationBars() |
                            WindowInsetsCompat.Type.displayCutout() |
                            WindowInsetsCompat.Type.statusBars()
            );
            int[] original = getOriginalPadding(v);
            v.setPadding(
                    original[0] + systemBars.left,
                    original[1],
                    original[2] + systemBars.right,
                    original[3] + systemBars.bottom
            );
            return insets;
        });
    }

    /** WebView left, right and bottom padding, also applied to the page body via CSS. */
    public static void applyWebViewPadding(WebView view, boolean clipToPadding) {
        // Unlike the other helpers, the baseline is held in captured locals rather than the
        // padding tag. It is therefore the padding at the time of each call and is not shared with
        // the other helpers.
        if (view == null) return;

        view.setClipToPadding(clipToPadding);

        // Capture original paddings final for lambda
        final int originalPaddingStart = view.getPaddingLeft();
        final int originalPaddingTop = view.getPaddingTop();
        final int originalPaddingEnd = view.getPaddingRight();
        final int originalPaddingBottom = view.getPaddingBottom();

        // Each dispatch sets the view padding and then installs a new WebViewClient, replacing any
        // client already set on this WebView. The page padding is therefore applied with the
        // latest values when the next page finishes loading.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.navigationBars() |
                            WindowInsetsCompat.Type.displayCutout() |
                            WindowInsetsCompat.Type.statusBars()
            );

            int paddingStart = originalPaddingStart + systemBars.left;
            // The top stays at its original value, both on the view and in the page's CSS padding.
            int paddingTop = originalPaddingTop;
            int paddingEnd = originalPaddingEnd + systemBars.right;
            int paddingBottom = originalPaddingBottom + systemBars.bottom;

            v.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);

            // Inject padding in WebView via CSS
            view.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);

                    // CSS shorthand runs top, right, bottom, left. For example, top 0, end 0,
                    // bottom 48 and start 16 in CSS px give "0px 0px 48px 16px". View pixels
                    // are divided by the display density to get CSS px.
                    float density = webView.getResources().getDisplayMetrics().density;
                    String jsCode = String.format(
                            "document.body.style.padding='%dpx %dpx %dpx %dpx';",
                            Math.round(paddingTop / density),
                            Math.round(paddingEnd / density),
                            Math.round(paddingBottom / density),
                            Math.round(paddingStart / density)
                    );

                    // The script runs in the loaded page, and the null callback discards its
                    // result. Only pages that finish loading after this client is installed get
                    // the padding.
                    webView.evaluateJavascript(jsCode, null);
                }
            });

            return insets;
        });
    }

    /** Apply horizontal margins for display cutout. */
    public static void applyHorizontalMargins(View view, boolean applyLeft, boolean applyRight) {
        if (view == null) return;
        // If the layout params are not MarginLayoutParams, nothing is saved and getOriginalMargins
        // later yields zeros.
        saveOriginalMargins(view);

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.displayCutout() |
                            WindowInsetsCompat.Type.statusBars() |
                            WindowInsetsCompat.Type.navigationBars()
            );
            int[] originalMargins = getOriginalMargins(v);
            // The cast requires MarginLayoutParams, a type decided by the parent layout.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            // Only the flagged sides change, and top and bottom margins are untouched. For
            // example, a saved left margin of 8 and a cutout left inset of 80 give 88.
            if (applyLeft) params.leftMargin = originalMargins[0] + systemBars.left;
            if (applyRight) params.rightMargin = originalMargins[2] + systemBars.right;

            view.setLayoutParams(params);
            // Returning CONSUMED stops these insets from reaching the view's children.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /** Selective padding for display cutout or statusBars. */
    public static void applySelectivePadding(View view, boolean clipToPadding, boolean applyLeft, boolean applyRight) {
        if (view == null) return;
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipToPadding(clipToPadding);
        }

        saveOriginalPadding(view);

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets
                    .getInsets(
                            WindowInsetsCompat.Type.displayCutout() |
                                    WindowInsetsCompat.Type.statusBars() |
                                    WindowInsetsCompat.Type.navigationBars()
                    );
            int[] originalPadding = getOriginalPadding(v);

            // Top and bottom keep their saved values, and left and right gain the inset only when
            // their flag is set. With both flags false, the padding simply resets to the baseline.
            int paddingLeft = originalPadding[0];
            if (applyLeft) {
                paddingLeft += systemBars.left;
            }

            int paddingRight = originalPadding[2];
            if (applyRight) {
                paddingRight += systemBars.right;
            }

            v.setPadding(paddingLeft, originalPadding[1], paddingRight, originalPadding[3]);

            return insets;
        });
    }

    /** Bottom nav padding. */
    public static void applyBottomNavPadding(View view, boolean clipToPadding) {
        if (view == null) return;
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipToPadding(clipToPadding);
        }

        saveOriginalPadding(view);

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // Only the navigation bar inset is read and only its bottom side is used, so a side
            // navigation bar adds nothing here.
            Insets navBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            int[] originalPadding = getOriginalPadding(v);

            // Bottom padding baseado na nav bar + original
            int totalBottom = originalPadding[3] + navBar.bottom;

            v.setPadding(originalPadding[0], originalPadding[1], originalPadding[2], totalBottom);
            return insets;
        });
    }

    /** Vertical system padding. */
    public static void applyVerticalSystemPadding(View view, boolean clipToPadding) {
        if (view == null) return;
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipToPadding(clipToPadding);
        }

        saveOriginalPadding(view);

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.statusBars() |
                            WindowInsetsCompat.Type.displayCutout() |
                            WindowInsetsCompat.Type.navigationBars()
            );
            int[] originalPadding = getOriginalPadding(v);

            // The top gets the larger of the status bar and cutout top insets and the bottom gets
            // the navigation bar; left and right keep their saved values.
            int paddingTop = originalPadding[1] + systemBars.top;
            int paddingBottom = originalPadding[3] + systemBars.bottom;

            v.setPadding(originalPadding[0], paddingTop, originalPadding[2], paddingBottom);
            return insets;
        });
    }

    /** Top and horizontal padding (no bottom). */
    public static void applyStatusBarPadding(View view, boolean clipToPadding) {
        if (view == null) return;
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipToPadding(clipToPadding);
        }

        saveOriginalPadding(view);

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets
                    .getInsets(WindowInsetsCompat.Type.statusBars() |
                            WindowInsetsCompat.Type.displayCutout() |
                            WindowInsetsCompat.Type.navigationBars());

            int[] originalPadding = getOriginalPadding(v);
            // The bottom stays at its saved value, so content can extend under the navigation bar.
            v.setPadding(
                    originalPadding[0] + systemBars.left,
                    originalPadding[1] + systemBars.top,
                    originalPadding[2] + systemBars.right,
                    originalPadding[3]
            );

            return insets;
        });
    }

    /** Bottom margin. */
    public static void applyBottomMargin(View view, Boolean clipToPadding) {
        if (view == null) return;
        // clipToPadding is unboxed here, so it must not be null when the view is a ViewGroup.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipToPadding(clipToPadding);
        }

        // Both baselines are saved: padding for the horizontal sides and margins for the bottom.
        saveOriginalPadding(view);
        saveOriginalMargins(view);

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets
                    .getInsets(
                            WindowInsetsCompat.Type.systemBars() |
                                    WindowInsetsCompat.Type.displayCutout()
                    );

            // This array holds the saved padding, which supplies the left and right padding below.
            int[] originalMargins = getOriginalPadding(v);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            v.setPadding(
                    originalMargins[0] + systemBars.left,
                    originalMargins[1],
                    originalMargins[2] + systemBars.right,
                    originalMargins[3]
            );

            // The inset is added to the saved layout bottom margin.
            params.bottomMargin = getOriginalMargins(v)[3] + systemBars.bottom;

            v.setLayoutParams(params);

            // The insets are consumed, so children do not apply them again.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    // -------------------- Utils --------------------

    public static void saveOriginalMargins(View view) {
        // Saves only once per view, because an existing tag wins and later calls keep the first
        // baseline. Layout params without margins save nothing.
        if (view == null || (view.getTag(R.id.tag_original_margin) != null)) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            int[] margins = new int[]{mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin};
            view.setTag(R.id.tag_original_margin, margins);
        }
    }

    public static void saveOriginalPadding(View view) {
        // As with margins, the first saved padding is kept, in the order left, top, right, bottom.
        if (view == null || (view.getTag(R.id.tag_original_padding) != null)) return;
        int[] padding = new int[]{
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                view.getPaddingBottom()
        };
        view.setTag(R.id.tag_original_padding, padding);
    }

    public static int[] getOriginalMargins(View view) {
        if (view == null) return new int[]{0, 0, 0, 0};
        Object tag = view.getTag(R.id.tag_original_margin);
        // The stored array itself is returned, so writing to it changes the baseline for every
        // listener on this view.
        if (tag instanceof int[]) return (int[]) tag;
        // Without a saved tag the baseline is all zeros, so the insets replace the view's existing
        // values instead of adding to them.
        return new int[]{0, 0, 0, 0};
    }

    public static int[] getOriginalPadding(View view) {
        if (view == null) return new int[]{0, 0, 0, 0};
        Object tag = view.getTag(R.id.tag_original_padding);
        if (tag instanceof int[]) return (int[]) tag;
        return new int[]{0, 0, 0, 0};
    }

    public static void setLightSystemBarIcons(Window window, boolean lightStatusBars, boolean lightNavBar) {
        if (window == null) return;
        // The null check covers the case where no controller is returned for the window.
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(window, window.getDecorView());

        if (controller != null) {
            // Passing true gives dark icons, meant for a light bar background.
            controller.setAppearanceLightStatusBars(lightStatusBars);
            controller.setAppearanceLightNavigationBars(lightNavBar);
        }
    }
}
