// Stand-in for com.qozix.tileview's TileView: a zooming, panning map drawn from 256 px tiles of the
// detail level nearest the scale, fetched off the main thread from a BitmapProvider, with markers.
// Its own children: 0 the tile layer, 1 the marker layer; views a caller adds cover the whole map.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TileView extends ZoomPanLayout {

    /**
     * Every level uses 256 px tiles; the library also lets addDetailLevel take a tile width and
     * height per level.
     */
    private static final int TILE_SIZE = 256;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "TileView");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DetailLevel> detailLevels = new ArrayList<>();
    private final TileLayer tileLayer;
    private final MarkerLayout markerLayout;
    private BitmapProvider bitmapProvider;

    // Tiles of the current level, keyed by column and row: asked for, and those come back (null: none).
    private DetailLevel currentLevel;
    private int generation;
    private final Set<Long> requested = new HashSet<>();
    private final Map<Long, Bitmap> bitmaps = new HashMap<>();

    public TileView(Context context) {
        super(context);
        setClipChildren(false);
        tileLayer = new TileLayer(context);
        markerLayout = new MarkerLayout(context);
        addView(tileLayer);
        addView(markerLayout);
    }

    /** A tile set for the given scale; each tile asks the provider with this data. */
    public void addDetailLevel(float scale, Object data) {
        int i = 0;
        while (i < detailLevels.size() && detailLevels.get(i).scale < scale) {
            i++;
        }
        detailLevels.add(i, new DetailLevel(scale, data));
        render();
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
        currentLevel = null;
        render();
    }

    /** Places the view with its top left at (x, y) times the scale, moved by anchorX and anchorY times its size. */
    public View addMarker(View view, double x, double y, float anchorX, float anchorY) {
        markerLayout.addView(view, new MarkerParams(x, y, anchorX, anchorY));
        return view;
    }

    public View addMarker(View view, int x, int y, float anchorX, float anchorY) {
        return addMarker(view, (double) x, (double) y, anchorX, anchorY);
    }

    public void removeMarker(View view) {
        markerLayout.removeView(view);
    }

    @Override
    protected void onScaleChanged(float scale) {
        markerLayout.requestLayout();
        render();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        render();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        render();
    }

    /** The smallest level at or above the scale, else the largest. */
    private DetailLevel levelForScale(float scale) {
        for (DetailLevel level : detailLevels) {
            if (level.scale >= scale) {
                return level;
            }
        }
        return detailLevels.get(detailLevels.size() - 1);
    }

    /** Asks for the tiles in view (and one ring around it) and drops the others. */
    private void render() {
        if (bitmapProvider == null || detailLevels.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        DetailLevel level = levelForScale(getScale());
        if (level != currentLevel) {
            currentLevel = level;
            // Switching level drops every tile at once, so the map stays blank until the new
            // level's tiles arrive; the library keeps drawing the previous level's tiles
            // meanwhile.
            generation++;
            requested.clear();
            bitmaps.clear();
        }
        float size = TILE_SIZE * getScale() / level.scale;
        int columns = (int) Math.ceil(getBaseWidth() * level.scale / TILE_SIZE);
        int rows = (int) Math.ceil(getBaseHeight() * level.scale / TILE_SIZE);
        int c0 = Math.max(0, (int) Math.floor(getScrollX() / size) - 1);
        int c1 = Math.min(columns - 1, (int) Math.floor((getScrollX() + getWidth()) / size) + 1);
        int r0 = Math.max(0, (int) Math.floor(getScrollY() / size) - 1);
        int r1 = Math.min(rows - 1, (int) Math.floor((getScrollY() + getHeight()) / size) + 1);

        for (Iterator<Long> it = requested.iterator(); it.hasNext(); ) {
            long key = it.next();
            int column = (int) (key >> 32);
            int row = (int) key;
            if (column < c0 || column > c1 || row < r0 || row > r1) {
                it.remove();
                bitmaps.remove(key);
            }
        }
        for (int column = c0; column <= c1; column++) {
            for (int row = r0; row <= r1; row++) {
                long key = ((long) column << 32) | row;
                if (requested.add(key)) {
                    fetch(new Tile(column, row, level.data), key);
                }
            }
        }
        tileLayer.invalidate();
    }

    private void fetch(final Tile tile, final long key) {
        final BitmapProvider provider = bitmapProvider;
        final Context context = getContext();
        final int forGeneration = generation;
        EXECUTOR.execute(() -> {
            final Bitmap bitmap = provider.getBitmap(tile, context);
            mainHandler.post(() -> {
                if (forGeneration == generation && requested.contains(key)) {
                    // Tiles show at once with no fade-in, unlike the library, whose transitions
                    // are on by default.
                    bitmaps.put(key, bitmap);
                    tileLayer.invalidate();
                }
            });
        });
    }

    private static final class DetailLevel {
        final float scale;
        final Object data;

        DetailLevel(float scale, Object data) {
            this.scale = scale;
            this.data = data;
        }
    }

    /** Draws the fetched tiles of the current level, stretched from the level's scale to the view's. */
    private final class TileLayer extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final RectF rect = new RectF();

        TileLayer(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (currentLevel == null) {
                return;
            }
            float ratio = getScale() / currentLevel.scale;
            for (Map.Entry<Long, Bitmap> entry : bitmaps.entrySet()) {
                Bitmap bitmap = entry.getValue();
                if (bitmap == null) {
                    continue;
                }
                float left = (int) (entry.getKey() >> 32) * TILE_SIZE * ratio;
                float top = entry.getKey().intValue() * TILE_SIZE * ratio;
                rect.set(left, top, left + bitmap.getWidth() * ratio, top + bitmap.getHeight() * ratio);
                canvas.drawBitmap(bitmap, null, rect, paint);
            }
        }
    }

    private static final class MarkerParams extends ViewGroup.LayoutParams {
        final double x;
        final double y;
        final float anchorX;
        final float anchorY;

        MarkerParams(double x, double y, float anchorX, float anchorY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    /** Lays each marker out at its point times the scale, offset by its anchors times its size. */
    private final class MarkerLayout extends ViewGroup {
        MarkerLayout(Context context) {
            super(context);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(unspecified, unspecified);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            float scale = getScale();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MarkerParams params = (MarkerParams) child.getLayoutParams();
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int left = (int) Math.round(params.x * scale + params.anchorX * w);
                int top = (int) Math.round(params.y * scale + params.anchorY * h);
                child.layout(left, top, left + w, top + h);
            }
        }
    }
}
