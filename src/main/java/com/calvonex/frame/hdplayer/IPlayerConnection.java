package com.calvonex.frame.hdplayer;

/**
 * Implemented by the Activity that keeps the player service bound; it hands out its delegate.
 */
public interface IPlayerConnection {

    PlayerConnectionDelegate getPlayerDelegate();
}
