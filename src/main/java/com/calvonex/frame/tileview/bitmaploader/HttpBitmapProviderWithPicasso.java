/*
 * Fetches a tile bitmap over the network through Picasso, using the formatted tile data as the
 * URL. It returns null for non-String data or for any loading failure.
 */
package com.calvonex.frame.tileview.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class HttpBitmapProviderWithPicasso implements BitmapProvider {
    @Override
    public Bitmap getBitmap(Tile tile, Context context) {
        if (tile.getData() instanceof String) {
            // The column fills the first placeholder and the row the second, as in the disk
            // provider.
            String url = String.format((String) tile.getData(), tile.getColumn(), tile.getRow());
            try {
                return Picasso.with(context).load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
