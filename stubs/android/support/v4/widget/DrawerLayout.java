// Stand-in for the support library's DrawerLayout (shrunk names): its second child is the drawer,
// e(gravity) shows it, f(gravity) hides it, g(gravity) tells whether it shows.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(1).setVisibility(GONE);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void e(int gravity) {
        getChildAt(1).setVisibility(VISIBLE);
        if (listener != null) listener.onDrawerOpened(getChildAt(1));
    }

    public void f(int gravity) {
        getChildAt(1).setVisibility(GONE);
        if (listener != null) listener.onDrawerClosed(getChildAt(1));
    }

    public boolean g(int gravity) {
        return getChildAt(1).getVisibility() == VISIBLE;
    }
}
