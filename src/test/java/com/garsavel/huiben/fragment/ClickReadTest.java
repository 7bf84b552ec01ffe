package com.garsavel.huiben.fragment;

import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsavel.huiben.GrantedLicence;
import com.garsavel.huiben.R;
import com.garsavel.huiben.VTBRNoU3dActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.AndroidHost;
import host.Frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClickReadTest {
    private final AndroidHost host = new AndroidHost();

    @Test
    public void aK12PageIsReadFromItsJwarBookFetchedFromTheStore() throws Exception {
        GrantedLicence.start(host, VTBRNoU3dActivity.class);
        host.run(3000);

        show(Frames.page(180)); // page 2022, physicalIndex 2, pos 1: kwld item 2 of the JWAR book
        host.run(5000);
        assertTrue(host.requests().contains("GET /oss/searchResult?isbn=9787000000202"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "jwar/K12英语三年级上册.JWAR").isFile());
        assertEquals(100, ((ProgressBar) host.find(R.id.pb_download_progress)).getProgress());
        assertEquals("100%", text(R.id.ptext));
        assertEquals("Book", text(R.id.text_view)); // its voices played in order: Cat, then Book

        click(R.id.iv_prev);
        assertEquals("Cat", text(R.id.text_view));
        click(R.id.iv_play); // pause: the voice does not end
        host.run(2000);
        assertEquals("Cat", text(R.id.text_view));
        click(R.id.iv_play);
        host.run(1500);
        assertEquals("Book", text(R.id.text_view));
        host.find(R.id.iv_fy).performClick(); // with translation
        click(R.id.iv_prev);
        assertEquals("Cat\n猫", text(R.id.text_view));
        click(R.id.iv_next);
        assertEquals("Book\n书", text(R.id.text_view));

        show(Frames.pageWithFinger(180, 144, 94)); // ClassID-2: the item's first voice
        assertEquals("Cat\n猫", text(R.id.text_view));
        click(R.id.iv_jj);
        assertEquals("A cat is an animal.\n猫是一种动物。", text(R.id.text_view));

        show(Frames.page(40)); // page 2026, physicalIndex 2, no offsets: jjie item 3
        host.run(2000);
        assertEquals("Hello is a greeting.\nHello 是问候语。", text(R.id.text_view));

        assertFalse(host.played().contains("no_vaild_page.mp3"));
        show(Frames.page(220)); // page 2024, physicalIndex 9: past the book's items
        assertTrue(host.played().contains("no_vaild_page.mp3"));

        show(Frames.page(250)); // a page of book 303 that comes without book info
        host.run(500);
        assertTrue(host.requests().contains("GET /api-cloud/user/book/query?bookId=303"));
        assertEquals("书名：K12数学三年级上册", text(R.id.tv_bookName));
        host.finishAll();
    }

    private void show(byte[] frame) {
        for (int i = 0; i < 5; i++) {
            host.feed(frame);
            host.run(100);
        }
    }

    private void click(int id) {
        host.find(id).performClick();
        host.run(700);
    }

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }
}
