/*
 * Checks AppListAdapter's filter. A query matches an app's label or package name regardless of
 * case, and some whole Japanese keywords are matched as English words. setUp builds a fresh
 * adapter over four apps for each test, but the calls within one test reuse it, so the closing
 * empty query also shows that earlier narrowing kept the full list.
 */
package com.renvetro.audio.bluetooth.timing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListFilterTest {
    private AppListAdapter adapter;

    @Before
    public void setUp() {
        // A created activity supplies the Context the adapter needs.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        List<AppInfo> apps = new ArrayList<AppInfo>(Arrays.asList(
                new AppInfo("Podcast Player", "com.example.pod", null),
                new AppInfo("Tunes", "jp.example.MUSIC", null),
                new AppInfo("Radio", "com.example.fm", null),
                new AppInfo("Audio Lab", "com.example.lab", null)));
        adapter = new AppListAdapter(activity, 0, apps);
    }

    // Runs the adapter's filter the way Filter.filter() does, without its worker thread
    private List<String> filter(String query) {
        // The cast relies on getFilter returning an AppListFilter. Calling performFiltering and
        // then publishResults on the test thread puts the results into the adapter before getCount
        // is read.
        AppListFilter filter = (AppListFilter) adapter.getFilter();
        filter.publishResults(query, filter.performFiltering(query));
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((AppInfo) adapter.getItem(i)).label);
        }
        return labels;
    }

    @Test
    public void matchesLabelOrPackageIgnoringCase() {
        assertEquals(Arrays.asList("Radio"), filter("RADIO"));
        // "music" appears only in Tunes' package name jp.example.MUSIC, so package matching also
        // ignores case.
        assertEquals(Arrays.asList("Tunes"), filter("music"));
        // Tunes is left out because its package starts with jp, and the order of the original list
        // is kept.
        assertEquals(Arrays.asList("Podcast Player", "Radio", "Audio Lab"), filter("com.Example"));
        assertEquals(Arrays.asList(), filter("video"));

        // An empty query brings back every app, also after a narrowing search
        assertEquals(Arrays.asList("Podcast Player", "Tunes", "Radio", "Audio Lab"), filter(""));
    }

    @Test
    public void japaneseKeywordsMatchTheirEnglishWords() {
        // The first entry of each row is the only label expected, and the rest are keywords. Tunes
        // can match only through its package name, so its keywords must turn into a word found
        // there.
        String[][] keywords = {
                { "Tunes", "おんがく", "音楽", "みゅーじっく", "ミュージック" },
                { "Podcast Player", "ぷれい", "プレイ", "ぷれー", "プレー" },
                { "Podcast Player", "ぷれいやー", "プレイヤー", "ぷれーやー", "プレーヤー", "ぷれいあー", "プレイアー" },
                { "Audio Lab", "おーでぃお", "オーディオ" } };
        for (String[] group : keywords) {
            for (int i = 1; i < group.length; i++) {
                // The keyword is the assertion message, so a failure names the exact keyword that
                // missed.
                assertEquals(group[i], Arrays.asList(group[0]), filter(group[i]));
            }
        }
        // Only the whole keyword is translated
        assertEquals(Arrays.asList(), filter("おんが"));
    }
}
