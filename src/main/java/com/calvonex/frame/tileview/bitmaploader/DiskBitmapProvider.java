/*
 * Loads a tile bitmap from local storage through Picasso. It builds the file path from the tile's
 * format string and returns null when the tile data is not a String or loading fails.
 */
package com.calvonex.frame.tileview.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class DiskBitmapProvider implements BitmapProvider {
    @Override
    public Bitmap getBitmap(Tile tile, Context context) {
        if (tile.getData() instanceof String) {
            // The tile data is a format string that takes the column and then the row:
            // "/tiles/%d_%d.png" at column 3, row 5 gives "/tiles/3_5.png".
            String filePath = String.format((String) tile.getData(), tile.getColumn(), tile.getRow());
            try {
                // get() loads synchronously. The two memory policies keep tiles out of Picasso's
                // memory cache in both directions.
                return Picasso.with(context).load("file://" + filePath).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
