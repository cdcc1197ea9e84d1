// Declares the Java MusicTrack as a parcelable for IMediaService.
package com.calvonex.frame.hdplayer.model;

parcelable MusicTrack;
