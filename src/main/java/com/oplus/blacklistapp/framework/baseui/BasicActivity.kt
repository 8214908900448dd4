/*
 * Lays out each subclass's screen edge to edge under its own status bar and navigation bar
 * backgrounds, and restyles the system bars on every resume. setContentView builds the tree: a
 * status-bar-height ImageView becomes the content, the inflated layout is inserted beneath it with
 * a top margin, and when shouldApplyNavigationInset holds, a bottom spacer view is added too. On
 * SDK levels above UPSIDE_DOWN_CAKE, onCreate installs an insets listener that keeps
 * navigationBarInset, the layout's bottom margin and the spacer's height equal to the navigation
 * bar inset. The apply*BarStyle methods color that spacer on those levels and
 * window.navigationBarColor below them.
 */
package com.oplus.blacklistapp.framework.baseui

import systembars.BarColorHelper
import systembars.BarColorRes
import systembars.StatusBarUtil
import systembars.SystemUtil
import navigation.NavigationUtil
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.theme.COUIThemeOverlay
import theme.ColorResources
import theme.ThemeColorAttrs

open class BasicActivity : AppCompatActivity() {
    /**
     * Created only in setContentView when shouldApplyNavigationInset holds; while null, the
     * bar-style methods' safe calls color nothing on newer SDK levels.
     */
    @JvmField
    var spacerView: View? = null
    /**
     * The inflated layout whose bottom margin the insets listener keeps in step; while null, the
     * listener only records navigationBarInset.
     */
    @JvmField
    var wrappedContentView: View? = null
    /**
     * Last bottom inset seen by the listener, and 0 before the first dispatch, so a setContentView
     * call in onCreate gives a zero margin and zero-height spacer that the listener then corrects.
     */
    @JvmField
    var navigationBarInset = 0

    /**
     * Read from the theme on every access rather than cached, so each bar-style call picks up the
     * current theme attribute.
     */
    val defaultBarColor: Int
        get() = if (isLightBarTheme()) {
            COUIContextUtil.getAttrColor(this, ThemeColorAttrs.lightBarColor)
        } else {
            COUIContextUtil.getAttrColor(this, ThemeColorAttrs.defaultBarColor)
        }

    /** Selects which theme attribute supplies [defaultBarColor]. */
    open fun isLightBarTheme(): Boolean = true

    /** When true, [updateSystemBars] applies [applyLightBarStyle] on resume. */
    open fun isDarkBarRequested(): Boolean = false

    /** Whether child activities require status bar padding. */
    open fun needsStatusBarPadding(): Boolean = true

    /** Whether the content gets a bottom inset and a spacer view below it. */
    open fun shouldApplyNavigationInset(): Boolean =
        Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    /**
     * Only a background color is set, so FIT_XY has effect only if a subclass also gives it a
     * drawable; its height matches the top margin setContentView gives the content.
     */
    open fun createStatusBarView(context: Context): View {
        val statusBarHeight: Int = StatusBarUtil.getStatusBarHeight(context)
        val imageView: ImageView = ImageView(context)
        imageView.setBackgroundColor(defaultBarColor)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        val layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight,
        )
        imageView.layoutParams = layoutParams
        return imageView
    }

    public override fun onResume() {
        super.onResume()
        // Runs on every resume, so bar styles set by another screen or an earlier state are
        // replaced each time the activity returns.
        updateSystemBars(isDarkBarRequested())
    }

    /** Picks the system bar style, then refreshes bar colors and theme overlays. */
    open fun updateSystemBars(darkBarRequested: Boolean) {
        // Example: not requested, custom navigation true, gesture navigation false gives
        // applyDarkBarStyle; every other case with the request false gives applyDefaultBarStyle.
        if (darkBarRequested) {
            applyLightBarStyle()
        } else {
            if (SystemUtil.isCustomNavigation()) {
                if (NavigationUtil.isGestureNavigation()) {
                    applyDefaultBarStyle()
                } else {
                    applyDarkBarStyle()
                }
            } else {
                applyDefaultBarStyle()
            }
        }
        BarColorHelper.refreshBarColors(this)
        COUIThemeOverlay.getInstance().applyThemeOverlays(this)
    }

    open fun applyLightBarStyle() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            spacerView?.setBackgroundColor(getColor(ColorResources.lightSpacer))
        } else {
            @Suppress("DEPRECATION")
            window.navigationBarColor = getColor(BarColorRes.lightNavigationBar)
        }
    }

    open fun applyDarkBarStyle() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        )
        // Keeps the system from drawing a contrast scrim over the transparent or hidden navigation
        // bar set just below.
        window.isNavigationBarContrastEnforced = false
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            spacerView?.setBackgroundColor(defaultBarColor)
        } else {
            @Suppress("DEPRECATION")
            window.navigationBarColor = Color.TRANSPARENT
        }
    }

    open fun applyDefaultBarStyle() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            spacerView?.setBackgroundColor(defaultBarColor)
        } else {
            @Suppress("DEPRECATION")
            window.navigationBarColor = defaultBarColor
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarColorHelper.setStatusBarColor(this, defaultBarColor)
        COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Example: a 48 px navigation bar inset sets navigationBarInset to 48, the content's
            // bottom margin to 48 and the spacer's height to 48; the insets are returned unchanged
            // so child views still receive them.
            window.decorView.setOnApplyWindowInsetsListener { view: View, insets: WindowInsets ->
                val bottomInsets =
                    insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                val bottomInset = bottomInsets.bottom
                navigationBarInset = bottomInset
                wrappedContentView?.let { contentView ->
                    val layoutParams = contentView.layoutParams
                    // Layout params are reassigned only when the value differs, so a repeat
                    // dispatch with the same inset requests no new layout.
                    if (layoutParams is MarginLayoutParams &&
                        layoutParams.bottomMargin != bottomInset
                    ) {
                        layoutParams.bottomMargin = bottomInset
                        contentView.layoutParams = layoutParams
                    }
                    // Runs even when the content's params have no margin, so the spacer still
                    // tracks the inset.
                    spacerView?.let { spacer ->
                        if (spacer.height != bottomInset) {
                            val spacerParams = spacer.layoutParams
                            spacerParams.height = bottomInset
                            spacer.layoutParams = spacerParams
                        }
                    }
                }
                insets
            }
        }
    }

    override fun setContentView(layoutResID: Int) {
        if (needsStatusBarPadding()) {
            val statusBarView: View = createStatusBarView(this)
            super.setContentView(statusBarView)
            // The container that super.setContentView put the status bar view in; the spacer's
            // FrameLayout params with BOTTOM gravity assume it places children by gravity.
            val parent: ViewGroup = statusBarView.parent as ViewGroup
            // Inflating against the parent without attaching gives the root layout params of the
            // parent's type, which the margin check below needs.
            val childView: View = LayoutInflater.from(this).inflate(layoutResID, parent, false)
            val layoutParams: ViewGroup.LayoutParams? = childView.layoutParams
            // Without margin params the content can't be offset, so the status bar view is dropped
            // and the layout is set directly.
            if (layoutParams is MarginLayoutParams) {
                layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this)
                if (shouldApplyNavigationInset()) {
                    layoutParams.bottomMargin = navigationBarInset
                    spacerView = View(this)
                    val spacerParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        navigationBarInset,
                    ).apply {
                        gravity = Gravity.BOTTOM
                    }
                    parent.addView(spacerView, spacerParams)
                    wrappedContentView = childView
                }
                // Index 0 draws the content first, so the status bar view and spacer are drawn
                // over it.
                parent.addView(childView, 0, layoutParams)
            } else {
                super.setContentView(layoutResID)
            }
        } else {
            // Inflated without a root, the layout has no params until attached, so they are read
            // only after super.setContentView.
            val contentView: View = LayoutInflater.from(this).inflate(layoutResID, null, false)
            super.setContentView(contentView)
            val layoutParams = contentView.layoutParams
            // Without this, the content fills the window and no spacer is made, leaving spacerView
            // null.
            if (shouldApplyNavigationInset() && layoutParams is MarginLayoutParams) {
                val parent = contentView.parent as ViewGroup
                layoutParams.bottomMargin = navigationBarInset
                spacerView = View(this)
                val spacerParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    navigationBarInset,
                ).apply {
                    gravity = Gravity.BOTTOM
                }
                parent.addView(spacerView, spacerParams)
                wrappedContentView = contentView
            }
        }
    }

}
