/*
 * Stand-in for the app's servers, used in tests: draws the page and cover PNGs that StubServer
 * serves. Each page gets a colour from its id and its label drawn in a built-in block font (no
 * system fonts needed). Start the server alone: see StubServer.java.
 */
package stubs;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class Images {

    static final int WIDTH = 300, HEIGHT = 400;

    /** 3x5 block glyphs, rows top to bottom, for the characters page labels use. */
    private static final Map<Character, String> GLYPHS = new HashMap<>();
    static {
        String chars = "0123456789COVER";
        String[] rows = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111",
                "111100100100111", "111101101101111", "101101101101010", "111100111100111", "110101110101101"};
        for (int i = 0; i < chars.length(); i++) GLYPHS.put(chars.charAt(i), rows[i]);
    }

    private Images() {
    }

    /** Opaque page background: a colour from the page id with light bars standing for text columns. */
    static BufferedImage background(long pageId) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((pageId * 0.618034f) % 1f, 0.45f, 0.8f));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(new Color(255, 255, 255, 90));
        for (int y = 110; y < HEIGHT - 30; y += 18) {
            g.fillRect(24, y, 116, 8);
            g.fillRect(160, y, 116, 8);
        }
        g.dispose();
        return image;
    }

    /** Transparent foreground: a frame and the page label. */
    static BufferedImage foreground(String label) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(20, 20, 40, 200));
        g.setStroke(new BasicStroke(6));
        g.drawRect(8, 8, WIDTH - 16, HEIGHT - 16);
        g.fillRect(8, 8, WIDTH - 16, 86);
        g.setColor(Color.WHITE);
        String text = label.toUpperCase(Locale.US);
        int cell = 10, x = (WIDTH - (text.length() * 4 - 1) * cell) / 2;
        for (char c : text.toCharArray()) {
            String glyph = GLYPHS.get(c);
            for (int i = 0; glyph != null && i < 15; i++) {
                if (glyph.charAt(i) == '1') g.fillRect(x + (i % 3) * cell, 26 + (i / 3) * cell, cell, cell);
            }
            x += 4 * cell;
        }
        g.dispose();
        return image;
    }

    /** The cover as the app composes it: foreground over background. */
    static BufferedImage cover(long pageId, String label) {
        BufferedImage image = background(pageId);
        Graphics2D g = image.createGraphics();
        g.drawImage(foreground(label), 0, 0, null);
        g.dispose();
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
