/*
 * Represents one queued item backed by either a Music or a UserRecord, along with a device type, a
 * match id and an optional PK record. Id, title, music id and difficulty come from whichever
 * source is set. Each constructor sets at most one source, so with a null argument both are null
 * and the record-side reads throw NullPointerException.
 */
package com.obronia.common.http.model;

import com.obronia.common.music.model.Music;

public class OrderItem {
    /**
     * Device type codes; the one-argument constructors use DEVICE_BOX.
     */
    public static final int DEVICE_BOX = 0;
    public static final int DEVICE_ANDROID = 1;
    public static final int DEVICE_IOS = 2;

    private Music mMusic;
    private UserRecord mRecord;
    private final int mDeviceType;
    private final int mMatchId;
    private final UserRecord mPkRecord;
    private String[] mLives;

    public OrderItem(Music m) {
        this(m, DEVICE_BOX, 0);
    }

    public OrderItem(Music m, int deviceType, int matchId) {
        this.mMusic = m;
        this.mRecord = null;
        mDeviceType = deviceType;
        mMatchId = matchId;
        mPkRecord = null;
    }

    /**
     * Only this constructor stores a PK record, so only its items report isPK true; the match id
     * stays 0.
     */
    public OrderItem(Music m, int deviceType, UserRecord pkRecord) {
        this.mMusic = m;
        this.mRecord = null;
        mDeviceType = deviceType;
        mMatchId = 0;
        mPkRecord = pkRecord;
    }

    public OrderItem(UserRecord r) {
        this(r, DEVICE_BOX);
    }

    public OrderItem(UserRecord r, int deviceType) {
        this.mMusic = null;
        this.mRecord = r;
        mDeviceType = deviceType;
        mMatchId = 0;
        mPkRecord = null;
    }

    public int getId() {
        // For a record item this is the record ID, not the music ID, which is the same id that
        // isSame compares.
        return mMusic != null ? mMusic.getId() : mRecord.getRecordID();
    }

    public final int getMusicId() {
        return mMusic != null ? mMusic.getId() : mRecord.getMusicID();
    }

    public final String getTitle() {
        return mMusic != null ? mMusic.getName() : mRecord.getMusicName();
    }

    public final int getDeviceType() {
        return mDeviceType;
    }

    public void setLives(String[] images) {
        mLives = images;
    }

    public String[] getLives() {
        return mLives;
    }

    public final int getMatchId() {
        return mMatchId;
    }

    public final boolean isPK() {
        return mPkRecord != null;
    }

    public final boolean isMV() {
        // Record-backed items always report false.
        return mMusic != null ? mMusic.isMV() : false;
    }

    public final float getDifficulty() {
        return mMusic != null ? mMusic.getDifficulty() : mRecord.getDifficulty();
    }

    public final Music getMusic() {
        return mMusic;
    }

    public final UserRecord getRecord() {
        return mRecord;
    }

    public final UserRecord getPkRecord() {
        return mPkRecord;
    }

    /**
     * A Music item matches only a Music item with the same music id, and a record item matches
     * only a record with the same record ID, so items of different kinds never match. other must
     * not be null.
     */
    public final boolean isSame(OrderItem other) {
        if (mMusic != null) {
            return (other.mMusic != null && other.mMusic.getId() == mMusic.getId());
        } else {
            return (other.mRecord != null && other.mRecord.getRecordID() == mRecord.getRecordID());
        }
    }
}
