/*
 * Keeps up to ten recent search keywords, newest first, in one lazily created process-wide
 * instance whose methods lock on it. Every change writes the list to shared preferences as one
 * space-joined string, ordered oldest first. The constructor replays that string through
 * appendSearchKeywords, which puts each entry in front and so restores newest-first order.
 */
package com.solroro.thepalacemuseumdaily.business.search;

import android.text.TextUtils;

import com.evlalor.common.manager.SharePreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索记录管理
 */
public class SearchHistoryManager {

    private List<String> mSearchHistoryList = new ArrayList<String>();

    /**
     * volatile lets the double-checked locking in get() publish a fully built instance.
     */
    private static volatile SearchHistoryManager sInstance;

    private SearchHistoryManager() {
        String history = SharePreferenceManager.get("searchHistoryKeywords", null);
        if (TextUtils.isEmpty(history)) {
            return;
        }
        String[] historyArray = history.split(" ");
        if (historyArray != null && historyArray.length > 0) {
            for (String s : historyArray) {
                appendSearchKeywords(s);
            }
        }
    }

    public static SearchHistoryManager get() {
        if (sInstance == null) {
            synchronized (SearchHistoryManager.class) {
                if (sInstance == null) {
                    sInstance = new SearchHistoryManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns a copy, so callers can neither alter the stored list nor see later changes.
     */
    public synchronized List<String> getSearchHistory() {
        return new ArrayList<String>(mSearchHistoryList);
    }

    /**
     * A repeated keyword moves to the front instead of appearing twice. With ten entries, adding a
     * new keyword drops the oldest; adding one already present only reorders the list.
     */
    public synchronized void appendSearchKeywords(String keywords) {
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        if (mSearchHistoryList.contains(keywords)) {
            mSearchHistoryList.remove(keywords);
        }
        mSearchHistoryList.add(0, keywords);
        if (mSearchHistoryList.size() > 10) {
            mSearchHistoryList = mSearchHistoryList.subList(0, 10);
        }
        saveHistory();
    }

    /**
     * Walks from the end, so "new" followed by "old" in memory is saved as "old new".
     */
    private synchronized void saveHistory() {
        StringBuilder builder = new StringBuilder();
        for (int i = mSearchHistoryList.size() - 1; i >= 0; i--) {
            String s = mSearchHistoryList.get(i);
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(s);
        }
        SharePreferenceManager.put("searchHistoryKeywords", builder.toString());
        SharePreferenceManager.commit();
    }

    /**
     * An empty list saves an empty string, which the constructor treats as no history.
     */
    public synchronized void clearHistory() {
        mSearchHistoryList.clear();
        saveHistory();
    }

}
