// The binder interface of MusicService: what its ServiceStub implements and HDExoPlayer calls.
package com.calvonex.frame.hdplayer;

import com.calvonex.frame.hdplayer.model.MusicTrack;

interface IMediaService {
    int getCurrentTrackId();
    void setCurrentTrackId(int id);
    void prepare(in MusicTrack musicTrack, boolean playWhenReady);
    void play();
    void pause();
    void stop();
    boolean isPlaying();
    boolean isComplete();
    long duration();
    long position();
    void seekTo(long pos);
    void release();
}
