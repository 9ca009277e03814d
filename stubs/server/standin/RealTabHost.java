package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own TabHost and TabSpec shadows keep tabs in a list and never put
 * their indicators into the TabWidget, so the tab bar stays empty. These shadows, named in
 * robolectric.properties, have no methods of their own: TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
