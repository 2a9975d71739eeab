package com.cyverex.android.document.verificator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainStartTest {

    @Test
    public void startScreenShowsVersionLogoAndProgress() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        String version = ((TextView) main.findViewById(R.id.tv_version)).getText().toString();
        assertTrue(version, version.contains("2023.11.14"));
        assertTrue(version, version.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertNotNull(main.findViewById(R.id.iv_main_logo));
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressbar_indeterminate).getVisibility());
    }
}
