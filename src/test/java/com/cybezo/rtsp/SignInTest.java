package com.cybezo.rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignInTest extends AppTest {

    @Test
    public void rightPasswordReachesHomeWithItsTabsAndCameras() {
        LMTHomeActivity home = signIn("demo", "demo1234");
        View root = home.getWindow().getDecorView();
        waitFor(() -> showsText(root, "收銀台"));
        TabWidget tabs = home.findViewById(android.R.id.tabs);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getChildTabViewAt(i);
            if (tab.isShown()) shown.add(((TextView) tab.findViewById(R.id.textView_name)).getText().toString());
        }
        assertEquals(Arrays.asList("即時影像", "異常告警", "緊急電話", "警報"), shown);
        assertTrue(showsText(root, "大門"));
    }
}
