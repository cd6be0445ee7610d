package com.soldador.lovepoetry;

import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.db.PoetryLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory copy of the three tables. The getters always hand back the same list objects, which
 * callers edit in place.
 */
public class AppDataCache {

    private static final AppDataCache mInstance = new AppDataCache();

    private final ArrayList<Poet> mPoetList = new ArrayList<Poet>();
    private final ArrayList<Poetry> mPoetryList = new ArrayList<Poetry>();
    private final ArrayList<PoetryLabel> mPoetryLabelList = new ArrayList<PoetryLabel>();

    private AppDataCache() {
    }

    public static AppDataCache getInstance() {
        return mInstance;
    }

    public ArrayList<Poet> getPoetList() {
        return mPoetList;
    }

    public ArrayList<Poetry> getPoetryList() {
        return mPoetryList;
    }

    public ArrayList<PoetryLabel> getPoetryLabelList() {
        return mPoetryLabelList;
    }

    /**
     * Replaces the cached rows; a null list leaves that part empty.
     */
    synchronized void setData(List<Poet> poets, List<Poetry> poetries, List<PoetryLabel> labels) {
        refill(mPoetList, poets);
        refill(mPoetryList, poetries);
        refill(mPoetryLabelList, labels);
    }

    private static <T> void refill(ArrayList<T> target, List<T> source) {
        target.clear();
        if (source != null) {
            target.addAll(source);
        }
    }

    /**
     * Copies the scores of the given poem into the cached entry with the same poetryId (nothing to
     * do when the caller passes the cached object itself).
     */
    public synchronized void updatePoetry(Poetry poetry) {
        if (poetry == null) {
            return;
        }
        for (Poetry cached : mPoetryList) {
            if (cached != poetry && cached.poetryId == poetry.poetryId) {
                cached.highestStar = poetry.highestStar;
                cached.highestCup = poetry.highestCup;
                cached.highestTestTimes = poetry.highestTestTimes;
                cached.highestReadScore = poetry.highestReadScore;
            }
        }
    }
}
