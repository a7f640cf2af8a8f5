/*
 * Narrows the adapter's app list to entries whose label or package name contains the query,
 * ignoring case. performFiltering builds each result from adapter.originalItems, so filtering
 * always starts from the full snapshot rather than from the previous result. publishResults then
 * swaps the result into adapter.items and refreshes the list.
 */
package com.renvetro.audio.bluetooth.timing;

import android.widget.Filter;

import com.renvetro.audio.bluetooth.common.LocaleHolder;

import java.util.ArrayList;
import java.util.List;

final class AppListFilter extends Filter {
    private AppListAdapter adapter;

    AppListFilter(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    protected final FilterResults performFiltering(CharSequence charSequence) {
        FilterResults filterResults = new FilterResults();
        List<AppInfo> listFilterResult = new ArrayList<AppInfo>();
        List<String> stringsList = new ArrayList<String>();
        // The first run copies items into a new list, which later runs reuse as the full set.
        if (adapter.originalItems == null) adapter.originalItems = new ArrayList(adapter.items);
        if (charSequence == null || charSequence.length() == 0) {
            filterResults.count = adapter.originalItems.size();
            filterResults.values = adapter.originalItems;
        } else {
            // Lowercasing uses LocaleHolder.defaultLocale and leaves the Japanese spellings below
            // unchanged.
            String filterString = charSequence.toString().toLowerCase(LocaleHolder.defaultLocale).toString();
            // Exact Japanese spellings of a few words add an English keyword, so the query プレイヤー
            // also matches an app labelled "Media Player" through "player". All spellings across
            // the four groups differ, so at most one keyword is added.
            if (filterString.equals("ぷれい") || filterString.equals("プレイ") || filterString.equals("ぷれー") || filterString.equals("プレー")) {
                stringsList.add("play");
            }
            if (filterString.equals("ぷれいやー") || filterString.equals("プレイヤー") || filterString.equals("ぷれーやー") || filterString.equals("プレーヤー") || filterString.equals("ぷれいあー") || filterString.equals("プレイアー")) {
                stringsList.add("player");
            }
            if (filterString.equals("おんがく") || filterString.equals("音楽") || filterString.equals("みゅーじっく") || filterString.equals("ミュージック")) {
                stringsList.add("music");
            }
            if ( filterString.equals("おーでぃお") || filterString.equals("オーディオ")) {
                stringsList.add("audio");
            }
            // Direct substring matches on the label, then the package name, are tried first; the
            // keyword is checked only when neither matches, so each item is added at most once.
            for (int counter = 0; counter < adapter.originalItems.size(); counter++) {
                String label = adapter.originalItems.get(counter).label;
                String packageName = adapter.originalItems.get(counter).packageName;
                if (label.toLowerCase(LocaleHolder.defaultLocale).contains(filterString)) {
                    listFilterResult.add(adapter.originalItems.get(counter));
                } else if (packageName.toLowerCase(LocaleHolder.defaultLocale).contains(filterString)) {
                    listFilterResult.add(adapter.originalItems.get(counter));
                } else {
                    if (stringsList.size() > 0) {
                        for (int typeCounter = 0; typeCounter < stringsList.size(); typeCounter++) {
                            if (label.toLowerCase(LocaleHolder.defaultLocale).contains(stringsList.get(typeCounter))) {
                                listFilterResult.add(adapter.originalItems.get(counter));
                            } else if (packageName.toLowerCase(LocaleHolder.defaultLocale).contains(stringsList.get(typeCounter))) {
                                listFilterResult.add(adapter.originalItems.get(counter));
                            }
                        }
                    }
                }
            }
            filterResults.count = listFilterResult.size();
            filterResults.values = listFilterResult;
        }
        return filterResults;
    }

    protected final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        if (filterResults != null) {
            // A null result leaves items unchanged but still refreshes the list.
            adapter.items = (List) filterResults.values;
        }
        adapter.notifyDataSetChanged();

    }
}
