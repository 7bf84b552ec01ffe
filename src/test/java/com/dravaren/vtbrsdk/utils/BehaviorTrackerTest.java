package com.dravaren.vtbrsdk.utils;

import com.garsavel.huiben.Reading;
import com.garsavel.huiben.VTBRU3dActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.AndroidHost;
import host.Frames;

import static org.junit.Assert.assertEquals;

/** Runs about 20 s: a body page counts once it has been read for 5 s. */
@RunWith(RobolectricTestRunner.class)
public class BehaviorTrackerTest {

    @Test
    public void aBookIsRecordedAfterThreeBodyPages() throws Exception {
        AndroidHost host = new AndroidHost();
        Reading.start(host, VTBRU3dActivity.class);
        for (int fingerprint : new int[] {80, 100, 120}) {
            Reading.hold(host, Frames.page(fingerprint));
            host.run(5200);
        }
        assertEquals(0, AndroidHost.server().readRecords().size());
        Reading.hold(host, Frames.page(140));
        host.run(300);

        List<String> records = AndroidHost.server().readRecords();
        assertEquals(1, records.size());
        JsonObject record = JsonParser.parseString(records.get(0)).getAsJsonObject();
        assertEquals(101, record.get("bookId").getAsInt());
        Map<Integer, Integer> readCounts = new HashMap<>();
        for (JsonElement page : record.getAsJsonArray("pagesReadInfoArray")) {
            readCounts.put(page.getAsJsonObject().get("pageId").getAsInt(),
                    page.getAsJsonObject().getAsJsonObject("readInfo").get("readCounts").getAsInt());
        }
        Map<Integer, Integer> expected = new HashMap<>();
        expected.put(1012, 1);
        expected.put(1013, 1);
        expected.put(1014, 1);
        assertEquals(expected, readCounts);
    }
}
