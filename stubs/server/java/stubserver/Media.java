// Stand-in for the museum server's media files: plain placeholder images, floor maps and their
// 256x256 tiles, route overlays, a short PCM WAV tone and HTML pages, all made at run time.
package stubserver;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static stubserver.MuseumData.i;

final class Media {
    /** Colour of each kind of image under /media/img/KIND/NAME.png. */
    static final Map<String, Color> KINDS = Map.of("active", new Color(0xE67E22), "news", new Color(0x2E86C1),
            "exhibition", new Color(0x8E44AD), "exhibit", new Color(0x16A085), "icon", new Color(0xC0392B),
            "icon2", new Color(0xF1C40F), "culture", new Color(0xD81B60), "floor", new Color(0x7F8C8D),
            "service", new Color(0x27AE60), "overview", new Color(0x34495E));
    private static final Color[] FLOORS = {new Color(0xF5E6C8), new Color(0xD6EAF8), new Color(0xD5F5E3), new Color(0xE8DAEF)};
    static final int TILE = 256;

    static byte[] image(String kind) {
        boolean icon = kind.startsWith("icon");
        return png(solid(icon ? 60 : 160, icon ? 75 : 120, KINDS.get(kind)));
    }

    private static Color floorColour(JsonObject floor) { return FLOORS[(i(floor, "map_id") - 1) & 3]; }

    /** The whole floor plan (img.png), at a quarter of the floor's size. */
    static byte[] floorPlan(JsonObject floor) {
        return png(solid(i(floor, "width") / 4, i(floor, "height") / 4, floorColour(floor)));
    }

    /** Tile (col, row) of the detail level drawn at scale, or null when it lies outside the floor. */
    static byte[] tile(JsonObject floor, double scale, int col, int row) {
        int cols = (int) Math.ceil(i(floor, "width") * scale / TILE), rows = (int) Math.ceil(i(floor, "height") * scale / TILE);
        if (col < 0 || row < 0 || col >= cols || row >= rows) return null;
        BufferedImage img = solid(TILE, TILE, floorColour(floor));
        Graphics2D g = img.createGraphics();
        g.setColor(floorColour(floor).darker());
        g.drawRect(0, 0, TILE - 1, TILE - 1);
        g.dispose();
        return png(img);
    }

    /** The route overlay: a line through the floor's exhibit points, a quarter of the floor's size, transparent elsewhere. */
    static byte[] route(JsonObject floor, List<JsonObject> points) {
        BufferedImage img = new BufferedImage(i(floor, "width") / 4, i(floor, "height") / 4, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE74C3C));
        g.setStroke(new BasicStroke(3));
        int[] last = null;
        for (JsonObject p : points) {
            int[] xy = {(int) p.get("x").getAsDouble() / 4, (int) p.get("y").getAsDouble() / 4};
            g.fillOval(xy[0] - 5, xy[1] - 5, 10, 10);
            if (last != null) g.drawLine(last[0], last[1], xy[0], xy[1]);
            last = xy;
        }
        g.dispose();
        return png(img);
    }

    private static BufferedImage solid(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A 16-bit mono PCM WAV of a 440 Hz tone, fading in and out. */
    static byte[] tone(int seconds) {
        int rate = 8000, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int k = 0; k < n; k++) {
            double fade = Math.min(1, Math.min(k, n - k) / (rate * 0.1));
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * k / rate) * 8000 * fade));
        }
        return b.array();
    }

    /** An HTML page of the title and text (lines become paragraphs), with optional extra markup. */
    static byte[] page(String title, String text, String extra) {
        StringBuilder body = new StringBuilder();
        for (String line : text.split("\n")) body.append("<p>").append(escape(line)).append("</p>");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>" + body + extra + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
