package com.garsavel.huiben.view;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

import com.garsavel.huiben.R;
import com.garsavel.huiben.VTBRNoU3dActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomPopupWindowTest {

    @Test
    public void showsTheLayoutInASquareOfHalfTheShorterScreenSide() {
        AndroidHost host = new AndroidHost();
        host.setPreference("series", "SN0001");
        VTBRNoU3dActivity screen = host.start(VTBRNoU3dActivity.class);
        host.run(300);

        CustomPopupWindow popup = new CustomPopupWindow(screen, R.layout.dialog_book_search, 200, 200);
        popup.showAtLocation(screen.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        assertTrue(popup.isShowing());
        assertEquals("请把想读的绘本封面放到摄像头下", ((TextView) popup.getContentView()).getText().toString());
        DisplayMetrics display = screen.getResources().getDisplayMetrics();
        int side = Math.min(display.widthPixels, display.heightPixels) / 2;
        assertEquals(side, popup.getWidth());
        assertEquals(side, popup.getHeight());
        popup.dismissPop();
        assertFalse(popup.isShowing());
        host.finishAll();
    }
}
