package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the side-menu library: a holder that takes over the activity's content and lays a
 * left and a right menu over it. The menu shown covers the width less the behind offset;
 * toggle() closes the open one (or opens the left one). The look-and-feel setters only keep their
 * values.
 */
public class SlidingMenu extends FrameLayout {

    /** Called when a menu has been opened. */
    public interface OnOpenedListener {
        void onOpened();
    }

    private Activity activity;
    private View menu;
    private View secondaryMenu;
    private OnOpenedListener onOpenedListener;
    private int mode;
    private int touchModeAbove;
    private int shadowWidth;
    private int shadowDrawableRes;
    private int behindOffset;
    private float fadeDegree;
    private boolean slidingEnabled;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Moves the activity's content views into this holder and puts the holder in their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored; the library uses it to choose whether the whole window or only
        // the content slides.
        this.activity = activity;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the left menu, hidden. */
    public void setMenu(int layoutRes) {
        menu = addMenu(layoutRes, Gravity.START);
    }

    /** Inflates the right menu, hidden. */
    public void setSecondaryMenu(int layoutRes) {
        secondaryMenu = addMenu(layoutRes, Gravity.END);
    }

    private View addMenu(int layoutRes, int gravity) {
        // The activity's inflater creates the <fragment>s the menu layouts hold.
        View view = activity.getLayoutInflater().inflate(layoutRes, this, false);
        view.setVisibility(View.GONE);
        view.setClickable(true);
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    /** Opens the left menu. */
    public void showMenu() {
        open(menu, secondaryMenu);
    }

    /** Opens the right menu. */
    public void showSecondaryMenu() {
        open(secondaryMenu, menu);
    }

    /** Whether the right menu is open. */
    public boolean isSecondaryMenuShowing() {
        return isOpen(secondaryMenu);
    }

    /** Closes the open menu, or opens the left one when none is open. */
    public void toggle() {
        if (isOpen(menu) || isOpen(secondaryMenu)) {
            close();
        } else {
            showMenu();
        }
    }

    private void open(View shown, View other) {
        if (shown == null) {
            return;
        }
        if (other != null) {
            other.setVisibility(View.GONE);
        }
        // The menu appears at once on top of the content; the library slides the content aside to
        // reveal it.
        shown.setVisibility(View.VISIBLE);
        if (onOpenedListener != null) {
            // Called at once here; the library calls it when the opening slide ends.
            onOpenedListener.onOpened();
        }
    }

    private void close() {
        if (menu != null) {
            menu.setVisibility(View.GONE);
        }
        if (secondaryMenu != null) {
            secondaryMenu.setVisibility(View.GONE);
        }
    }

    private static boolean isOpen(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int menuWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        for (View view : new View[] {menu, secondaryMenu}) {
            if (view != null) {
                view.getLayoutParams().width = menuWidth;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawableRes = resId;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }
}
