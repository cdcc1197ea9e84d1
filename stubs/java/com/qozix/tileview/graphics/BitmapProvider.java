// Stand-in for com.qozix.tileview's BitmapProvider: gives the bitmap of one tile; TileView calls it off the main thread.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.Tile;

public interface BitmapProvider {
    Bitmap getBitmap(Tile tile, Context context);
}
