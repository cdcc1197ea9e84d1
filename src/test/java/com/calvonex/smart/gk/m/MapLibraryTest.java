/*
 * Tests for the map library's marker load animations, locate effects and tile bitmap providers.
 * The animations are sampled at their first frame for scale, vertical shift and alpha. Each locate
 * effect is run through whole cycles on a plain View until it is removed. Tiles are written to
 * disk or served by the stub server, fetched through each provider, and checked for size or null.
 */
package com.calvonex.smart.gk.m;

import static org.junit.Assert.*;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.*;
import com.calvonex.frame.tileview.bitmaploader.DiskBitmapProvider;
import com.calvonex.frame.tileview.bitmaploader.HttpBitmapProviderWithPicasso;
import com.calvonex.frame.tileview.effect.MarkerLocatedEffect;
import com.calvonex.frame.tileview.effect.animation.LoadAnimFactory;
import com.calvonex.frame.tileview.effect.locate.BreatheEffectFactory;
import com.calvonex.frame.tileview.effect.locate.JumperEffectFactory;
import com.calvonex.frame.tileview.effect.locate.MarkerLocateFactory;
import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The map library's marker animations, locate effects and tile providers. */
public class MapLibraryTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Initializes for a 100x200 view in a 100x200 parent, samples at time 0, and returns scale X,
     * scale Y, translate Y and alpha.
     */
    private static float[] atStart(Animation animation) {
        animation.initialize(100, 200, 100, 200);
        animation.setStartTime(0);
        Transformation t = new Transformation();
        animation.getTransformation(0, t);
        float[] v = new float[9];
        t.getMatrix().getValues(v);
        return new float[] {v[Matrix.MSCALE_X], v[Matrix.MSCALE_Y], v[Matrix.MTRANS_Y], t.getAlpha()};
    }

    @Test
    public void loadAnimationsByType() {
        Animation fall = LoadAnimFactory.getAnimation(context, LoadAnimFactory.FALL_DOWN);
        assertTrue(fall instanceof AnimationSet);
        // Fall-down starts at full scale, moved up by the view's 200 px height and fully
        // transparent.
        assertArrayEquals(new float[] {1, 1, -200, 0}, atStart(fall), 0.01f);
        // Grow-up starts flat in height only, and scale-in at zero in both axes; both start
        // opaque.
        float[] g = atStart(LoadAnimFactory.getAnimation(context, LoadAnimFactory.GROW_UP));
        assertArrayEquals(new float[] {1, 0, 1}, new float[] {g[0], g[1], g[3]}, 0.01f);
        float[] s = atStart(LoadAnimFactory.getAnimation(context, LoadAnimFactory.SCALE_IN));
        assertArrayEquals(new float[] {0, 0, 1}, new float[] {s[0], s[1], s[3]}, 0.01f);
        // Types 3 and -1 have no animation.
        assertNull(LoadAnimFactory.getAnimation(context, 3));
        assertNull(LoadAnimFactory.getAnimation(context, -1));
    }

    /**
     * The first call sets the start time from its own time, because none was set. The second call
     * is far past any duration, so the animation ends and its end listener runs.
     */
    private static void runToEnd(Animation animation) {
        Transformation t = new Transformation();
        animation.getTransformation(1, t);
        animation.getTransformation(100_000, t);
    }

    /**
     * While attached, the effect alternates two animations on the view: ending the first installs
     * a second, and ending the second puts the first back, restarted. After removeFromeView the
     * first is left in place and allowed to end, so the cycle stops.
     */
    private static void assertLoops(MarkerLocateFactory factory) {
        View view = new View(RuntimeEnvironment.getApplication());
        MarkerLocatedEffect effect = factory.getLocateEffect();
        effect.attachToView(view);
        Animation first = view.getAnimation();
        assertNotNull(first);
        runToEnd(first);
        Animation second = view.getAnimation();
        assertNotSame(first, second);
        assertFalse(second.hasEnded());
        runToEnd(second);
        assertSame(first, view.getAnimation());
        assertFalse(first.hasEnded());
        effect.removeFromeView();
        runToEnd(first);
        assertSame(first, view.getAnimation());
        assertTrue(first.hasEnded());
    }

    @Test
    public void locateEffectsAnimateTheirViewUntilRemoved() {
        assertLoops(new BreatheEffectFactory());
        assertLoops(new JumperEffectFactory());
    }

    /**
     * The bitmap is fetched on a new single-thread executor, and the test blocks on the result.
     */
    private Bitmap tile(BitmapProvider provider, int column, int row, Object data) throws Exception {
        Future<Bitmap> bitmap = Executors.newSingleThreadExecutor().submit(
                () -> provider.getBitmap(new Tile(column, row, data), context));
        return bitmap.get();
    }

    @Test
    public void providersReturnTheTileForColumnAndRowElseNull() throws Exception {
        File dir = Files.createTempDirectory("tiles").toFile();
        // The file name puts the column before the row, matching the order the path pattern is
        // expected to be filled in.
        ImageIO.write(new BufferedImage(256, 128, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "2_3.png"));
        DiskBitmapProvider disk = new DiskBitmapProvider();
        Bitmap fromDisk = tile(disk, 2, 3, dir + "/%d_%d.png");
        assertEquals(256, fromDisk.getWidth());
        assertEquals(128, fromDisk.getHeight());
        // Swapping column and row names a file that does not exist. Data that is not a path
        // pattern yields no bitmap either.
        assertNull(tile(disk, 3, 2, dir + "/%d_%d.png"));
        assertNull(tile(disk, 2, 3, 42));

        // The floor tile pattern for map 1 on the stub server's media path; tile 3,2 is served,
        // tile 4,0 is not.
        String floor = server.apiUrl().replace("/api/", "/media/map/1/1_500_%d_%d.png");
        HttpBitmapProviderWithPicasso http = new HttpBitmapProviderWithPicasso();
        Bitmap fromServer = tile(http, 3, 2, floor);
        assertEquals(256, fromServer.getWidth());
        assertNull(tile(http, 4, 0, floor));
        // Null data gives null rather than an error.
        assertNull(tile(http, 0, 0, null));
    }
}
