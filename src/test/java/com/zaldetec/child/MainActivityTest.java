package com.zaldetec.child;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import com.Mimevex.Ones;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheBundledProjectsPage() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("示例工程", Ones.gcName);
        assertEquals("张三", ((EditText) a.findViewById(10002)).getText().toString());
        assertEquals("开始", ((TextView) a.findViewById(10003)).getText().toString());
    }
}
