// Stand-in for the design library's NavigationView: a plain frame that holds the side menu.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NavigationView extends FrameLayout {

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
