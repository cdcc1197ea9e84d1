/*
 * Moves a track across the binder as a Parcelable. writeToParcel writes id, name, url, duration
 * and useCache in that order, and the Parcel constructor reads them back in the same order when
 * CREATOR calls it. useCache is sent as an int, 1 for true and 0 for false.
 */
package com.calvonex.frame.hdplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio track handed to MusicService through IMediaService: its id, name, URL, a duration in
 * milliseconds (-1 when not known) and whether it is played through the local cache.
 */
public class MusicTrack implements Parcelable {

    private int id;
    private String name;
    private String url;
    private int duration;
    public boolean useCache;

    public MusicTrack(int id, String name, String url, int duration, boolean useCache) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.duration = duration;
        this.useCache = useCache;
    }

    /**
     * Fields must be read in the order writeToParcel wrote them. If the two readString calls were
     * swapped, the URL would land in name.
     */
    protected MusicTrack(Parcel in) {
        id = in.readInt();
        name = in.readString();
        url = in.readString();
        duration = in.readInt();
        useCache = in.readInt() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(duration);
        dest.writeInt(useCache ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field, because the receiving side rebuilds single tracks and
     * arrays of tracks through it.
     */
    public static final Creator<MusicTrack> CREATOR = new Creator<MusicTrack>() {
        @Override
        public MusicTrack createFromParcel(Parcel in) {
            return new MusicTrack(in);
        }

        @Override
        public MusicTrack[] newArray(int size) {
            return new MusicTrack[size];
        }
    };
}
