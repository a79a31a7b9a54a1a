/*
 * Pixel-level helpers for MIDP images, built on packed ARGB ints with alpha in the top byte. Most
 * public methods copy an Image's pixels into a row-major int array with getRGB, change that array,
 * and return a new Image built with createRGBImage, leaving the source image as it was. Channels
 * are taken apart with shifts and masks and put back together with packArgb. The draw methods
 * instead paint gradients, bars, lines and a checkerboard straight onto a supplied Graphics. Flood
 * filling keeps its working buffer in the static pixels field and runs through floodFillPixels,
 * floodFillStep and replaceColor in that order.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Has only static members, so no instance state exists.
 */
public final class ImageUtils
{

    // convenience constants for channel manipulation
    private final static int[] channelMasks = {0xff_00_00_00,
                                               0x00_ff_00_00,
                                               0x00_00_ff_00,
                                               0x00_00_00_ff};

    /**
     * Moves the masked byte down into 0..255; for 0x80123456, masking with channelMasks[1] and
     * shifting by 16 gives 0x12.
     */
    private final static int[] channelShifts = {24, 16, 8, 0};

    private static int alpha(int pixel) {
        // The unsigned shift keeps alpha positive: for 0xff000000 it gives 255, where a signed
        // shift would give -1.
        return (pixel & channelMasks[0]) >>> channelShifts[0];
    }

    private static int red(int pixel) {
        return (pixel & channelMasks[1]) >>> channelShifts[1];
    }

    private static int green(int pixel) {
        return (pixel & channelMasks[2]) >>> channelShifts[2];
    }

    private static int blue(int pixel) {
        return (pixel & channelMasks[3]) >>> channelShifts[3];
    }

    /**
     * Takes channels as fractions from 0 to 1, scales each by 255 and clamps it into 0..255; r =
     * 0.5 gives 127 because the cast truncates 127.5. The argument order is r, g, b, a, while
     * packArgb takes a first.
     */
    private static int toArgb(double r, double g, double b, double a) {
        return packArgb(clampIndex(0, 256, a * 255f),
                        clampIndex(0, 256, r * 255f),
                        clampIndex(0, 256, g * 255f),
                        clampIndex(0, 256, b * 255f));
    }

    /**
     * Matches only the lowercase letters 'a', 'r', 'g' and 'b'; any other character returns the
     * whole pixel unchanged instead of a channel value.
     */
    public static int getChannel(int pixel, char channel) {

        if (channel == 'a')
        {
            return alpha(pixel);
        }
        else
            if (channel == 'r')
            {
                return red(pixel);
            }
            else
                if (channel == 'g')
                {
                    return green(pixel);
                }
                else
                    if (channel == 'b')
                    {
                        return blue(pixel);
                    }
        return pixel;
    }

    /**
     * Truncates toward zero and then clamps into [min, max - 1], so max is exclusive:
     * clampIndex(0, 256, 300.0) gives 255, and -0.7 truncates to 0.
     */
    private static int clampIndex(int min, int max, double val) {
        int ival = (int)val;
        if (ival < min)
            return min;
        if (ival >= max)
            return max-1;
        return ival;
    }

    public static int packArgb(int a, int r, int g, int b) {
        // Does no masking, so each argument must already lie in 0..255 or its bits spill into the
        // next channel; r = 256 sets the lowest alpha bit.
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Copies the whole image to change one pixel, so the cost grows with image area. An x at or
     * past the width lands in the next row, and an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Image setPixel(Image image, int x, int y, int pix) {

        int[] argb = new int[image.getWidth() * image.getHeight()];

        // A scan length equal to the width packs the rows back to back, so pixel (x, y) sits at y
        // * width + x.
        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        argb[y * image.getWidth() + x] = pix;

        // Passing true makes the new image keep the alpha byte of each entry.
        return Image.createRGBImage(argb, image.getWidth(), image.getHeight(), true);
    }

    /**
     * Channel 0 to 3 means alpha, red, green or blue; step is added to that channel of every pixel
     * and the sum is clamped to 0..255, so step 30 on red 240 gives 255. Any other channel number
     * repacks each pixel unchanged.
     */
    public static Image adjustChannel(Image image, int channel, int step) {

        int[] argb = new int[image.getWidth() * image.getHeight()];

        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        for (int idx = 0; idx < argb.length; idx++)
        {
            // The mask after the signed shift removes the sign bits that an alpha of 128 or more
            // would bring down.
            int a = (argb[idx] >> 24) & 0xff;
            int r = (argb[idx] >> 16) & 0xff;
            int g = (argb[idx] >> 8) & 0xff;
            int b = (argb[idx]) & 0xff;

            if (channel == 0)
            {
                a += step;
                if (a > 255)
                    a = 255;
                if (a < 0)
                    a = 0;
            }

            if (channel == 1)
            {
                r += step;
                if (r > 255)
                    r = 255;
                if (r < 0)
                    r = 0;
            }

            if (channel == 2)
            {
                g += step;
                if (g > 255)
                    g = 255;
                if (g < 0)
                    g = 0;
            }

            if (channel == 3)
            {
                b += step;
                if (b > 255)
                    b = 255;
                if (b < 0)
                    b = 0;
            }

            argb[idx] = a << 24 | r << 16 | g << 8 | b;

        }

        return Image.createRGBImage(argb, image.getWidth(), image.getHeight(), true);
    }

    /**
     * Copies the whole image to read one pixel; channel 0 to 3 picks alpha, red, green or blue,
     * and any other number returns 0.
     */
    public static int getPixelChannel(Image image, int x, int y, int channel) {

        int[] argb = new int[image.getWidth() * image.getHeight()];

        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        int a = (argb[y * image.getWidth() + x] >> 24) & 0xff;
        int r = (argb[y * image.getWidth() + x] >> 16) & 0xff;
        int g = (argb[y * image.getWidth() + x] >> 8) & 0xff;
        int b = (argb[y * image.getWidth() + x]) & 0xff;

        if (channel == 0)
            return a;
        if (channel == 1)
            return r;
        if (channel == 2)
            return g;
        if (channel == 3)
            return b;

        return 0;
    }

    /**
     * Copies the whole image to read a single packed ARGB value.
     */
    public static int getPixel(Image image, int x, int y) {

        int[] argb = new int[image.getWidth() * image.getHeight()];

        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        return argb[y * image.getWidth() + x];
    }

    private static int pixelAt(int pixels[], int width, int x, int y) {
        return pixels[y*width + x];
    }

    /**
     * Nearest-neighbour resampling: each destination row and column maps back to a source index by
     * truncating integer division. For oldWidth 10 and newWidth 4, the columns read are 0, 2, 5
     * and 7. Multiplying before dividing keeps precision.
     */
    private static int[] resampleArray(int pixels[], int oldWidth, int oldHeight,
                                       int newWidth, int newHeight) {
        int newPixels[] = new int[newWidth*newHeight];
        for (int row=0; row<newHeight; row++) {
            final int srcRow = row * oldHeight / newHeight;
            for (int col=0; col<newWidth; col++) {
                final int srcCol = col * oldWidth / newWidth;
                int pixel = pixels[srcRow * oldWidth + srcCol];
                newPixels[row * newWidth + col] = pixel;
            }
        }

        return newPixels;
    }

    /**
     * The pixels are read once, resampled by resampleArray and wrapped in a new image with alpha
     * kept.
     */
    public static Image scaleImage(Image img, int width, int height) {
        final int[] pixels = new int[img.getWidth()*img.getHeight()];
        img.getRGB(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        final int[] newPixels = resampleArray(pixels, img.getWidth(), img.getHeight(), width, height);
        return Image.createRGBImage(newPixels, width, height, true);     
    }

    private static int min(int a, int b) {
        return a > b ? b : a;
    }

    /**
     * Signed shift and then mask, so the result is always a single byte in 0..255.
     */
    private static int channelAt(int value, int shift) {
        return (value >> shift) & 0xff;
    }

    /**
     * Drops borderTop rows from the top, then scales the rest to the given height with bilinear
     * interpolation, keeping the aspect ratio through newWidth = width * height / realHeight. The
     * one ratio steps both axes because that width keeps the scale about equal in x and y. A null
     * image gives null. The result is built without alpha, and each destination alpha byte is left
     * at 0.
     */
    public static Image cropScale(Image img, int borderTop, int height) {
        if (img == null)
            return null;

        final int realHeight = img.getHeight() - borderTop;
        final int width = img.getWidth();
        final int newWidth = width * height / realHeight;
        // Source pixels per destination pixel in 8.8 fixed point: realHeight 200 and height 100
        // give 51200 / 100 = 512, which is a step of 2.0.
        final int ratio = (realHeight << 8) / height;
        // Starts empty so that destPix is defined for createRGBImage even when the try block
        // throws.
        int[] destPix = new int[0];

        try {
            final int[] srcPix = new int[width*realHeight];
            destPix = new int[newWidth * height];

            // Reads only the rows below the border, starting at row borderTop, so srcPix row 0 is
            // image row borderTop.
            img.getRGB(srcPix, 0, width, 0, borderTop, width, realHeight);

            for (int y = 0; y < height; y++) {
                // The high bits are the source row and the low eight bits are the fraction in
                // 1/256 steps: with ratio 384 (1.5) and y = 3, 1152 >> 8 is 4 and srcYFrac is 1152
                // - 1024 = 128.
                final int srcY = min((y * ratio) >> 8, realHeight);
                final int srcYFrac = y * ratio - (srcY << 8);
                for (int x = 0; x < newWidth; x++) {
                    final int srcX = min((x * ratio) >> 8, width);
                    final int srcXFrac = x * ratio - (srcX << 8);

                    // On the last row or column the neighbour is clamped to the pixel itself, so
                    // edge pixels blend only with what exists.
                    final int srcX1 = min(srcX + 1, width - 1);
                    final int srcY1 = min(srcY + 1, realHeight - 1);

                    final int srcP00 = srcPix[srcY * width + srcX];
                    final int srcP01 = srcPix[srcY * width + srcX1];
                    final int srcP10 = srcPix[srcY1 * width + srcX];
                    final int srcP11 = srcPix[srcY1 * width + srcX1];

                    final int dstP = newWidth * y + x;
                    // Cleared because the channel loop below adds into it with +=.
                    destPix[dstP] = 0;

                    // bilinear interpolation of the blue, green and red channels
                    for (int shift = 0; shift <= 16; shift += 8) {
                        // Weights each of the four neighbours by its distance fractions and
                        // divides by 255 * 255. With both fractions 0, the result is channel P00
                        // exactly.
                        final int channel = (channelAt(srcP00, shift) * (255 - srcXFrac) * (255-srcYFrac) +
                                        channelAt(srcP01, shift) * srcXFrac * (255-srcYFrac) +
                                        channelAt(srcP10, shift) * (255-srcXFrac) * srcYFrac +
                                        channelAt(srcP11, shift) * srcXFrac * srcYFrac) / (255*255);
                        
                        destPix[dstP] += channel << shift;
                    }
                }
            }
        } catch (Throwable t) {
        }

        return Image.createRGBImage(destPix, newWidth, height, false);
    }

    /**
     * Alpha-weighted average: each weight is scaled by its pixel's alpha fraction, so colour is
     * premultiplied and later divided by totalA, and transparent inputs do not tint the result.
     * For weights 0.5/0.5 over opaque red and fully transparent black, totalA is 0.5 and red comes
     * out 255 with alpha 127. srcPixels needs at least weights.length entries.
     */
    private static int averageColors(int srcPixels[], double weights[]) {
        double totalA = 0;
        double totalR = 0;
        double totalG = 0;
        double totalB = 0;

        for (int i = 0; i < weights.length; i++) {
            final int argb = srcPixels[i];

            final double cur = weights[i] * ImageUtils.alpha(argb) / 255;
            totalA += cur;
            totalR += ImageUtils.red(argb) * cur / 255;
            totalG += ImageUtils.green(argb) * cur / 255;
            totalB += ImageUtils.blue(argb) * cur / 255;
        }
        
        // A zero total alpha yields fully transparent black and also avoids dividing by zero.
        if (totalA <= 0) {
            return packArgb(0,0,0,0);
        }
        else {
            return toArgb(totalR / totalA,
                          totalG / totalA,
                          totalB / totalA,
                          totalA);
        }
    }

    /**
     * Working buffer for floodFillImage; floodFillPixels and floodFillStep take their own pixels
     * parameter, which hides this field.
     */
    private static int pixels[];

    /**
     * The seed colour at (x, y) gives a half-open range per channel from c - tolerance up to c +
     * tolerance + 1. For red 100 and tolerance 10, red 90 to 110 is accepted, and tolerance 0
     * matches the seed value exactly. depth limits how far the recursive fill reaches.
     */
    public static Image floodFillImage(Image image, int x, int y, int tolerance, int fillPixel, int depth) {

        int col = getPixel(image, x, y);
        
        pixels = new int[image.getWidth() * image.getHeight()];

        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        pixels = floodFillPixels(pixels, image.getWidth(), image.getHeight(), ImageUtils.red(col) - tolerance,
                ImageUtils.red(col) + tolerance + 1, ImageUtils.green(col) - tolerance, ImageUtils.green(col) + tolerance + 1, ImageUtils
                        .blue(col)
                        - tolerance, ImageUtils.blue(col) + tolerance + 1, ImageUtils.alpha(col) - tolerance, ImageUtils.alpha(col)
                        + tolerance + 1, fillPixel, x, y, depth);

        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }

    /**
     * Fills with a marker instead of fillPixel, so a fill colour that itself lies in the tolerance
     * range cannot stop or confuse the fill. Marker pixels already in the image are zeroed first
     * so they are not repainted with the fill colour at the end.
     */
    private static int[] floodFillPixels(int[] pixels, int width, int height, int minR, int maxR, int minG, int maxG, int minB, int maxB,
            int minA, int maxA, int fillPixel, int x, int y, int depth) {

        // marker color used while filling, replaced by the real fill color afterwards
        final int intermediate = packArgb(0, 101, 102, 103);

        pixels = replaceColor(pixels, intermediate, 0);

        pixels = floodFillStep(pixels, width, height, minR, maxR, minG, maxG, minB, maxB, minA, maxA, intermediate, x, y, depth);

        return replaceColor(pixels, intermediate, fillPixel);
    }

    /**
     * Stops on a pixel that is already filled or outside any channel range. Otherwise it fills the
     * pixel and, while depth > 0, recurses into the four neighbours with depth - 1. A depth of d
     * therefore reaches pixels at most d steps away along a 4-connected path, with a call stack d
     * frames deep.
     */
    private static int[] floodFillStep(int[] pixels, int width, int height, int minR, int maxR, int minG, int maxG, int minB, int maxB,
            int minA, int maxA, int fillPixel, int x, int y, int depth) {

        int curPixel = pixelAt(pixels, width, x, y);

        // The check for the fill colour keeps a filled pixel from being entered again, which ends
        // the recursion around loops.
        if (curPixel == fillPixel || red(curPixel) < minR || red(curPixel) >= maxR || green(curPixel) < minG || green(curPixel) >= maxG)
            return pixels;

        if (blue(curPixel) < minB || blue(curPixel) >= maxB || alpha(curPixel) < minA || alpha(curPixel) >= maxA)
            return pixels;

        pixels[y * width + x] = fillPixel;

        if (depth > 0) {
            if (x > 0)
                floodFillStep(pixels, width, height, minR, maxR, minG, maxG, minB, maxB, minA, maxA, fillPixel, x - 1, y, depth - 1);
            if (y > 0)
                floodFillStep(pixels, width, height, minR, maxR, minG, maxG, minB, maxB, minA, maxA, fillPixel, x, y - 1, depth - 1);
            if (x + 1 < width)
                floodFillStep(pixels, width, height, minR, maxR, minG, maxG, minB, maxB, minA, maxA, fillPixel, x + 1, y, depth - 1);
            if (y + 1 < height)
                floodFillStep(pixels, width, height, minR, maxR, minG, maxG, minB, maxB, minA, maxA, fillPixel, x, y + 1, depth - 1);
        }

        // a depth of -1991 fills without a depth limit; a call a pixel deep would overflow the stack,
        // so the filled pixels wait in an array for their neighbours to be looked at
        if (depth == -1991) {
            // width * height slots are enough because a pixel is pushed only just after it turns
            // into the fill colour, and a filled pixel is never stepped on again. Each pixel is
            // therefore pushed at most once.
            final int[] waiting = new int[width * height];
            final int[] next = new int[4];
            int count = 0;
            waiting[count++] = y * width + x;
            while (count > 0) {
                final int p = waiting[--count];
                // The column test stops the left neighbour from wrapping to the end of the row
                // above; on the top row next[1] is negative and the >= 0 test below drops it.
                next[0] = p % width > 0 ? p - 1 : -1;
                next[1] = p - width;
                next[2] = p % width + 1 < width ? p + 1 : -1;
                next[3] = p + width < pixels.length ? p + width : -1;
                for (int i = 0; i < 4; i++) {
                    // a step that goes no deeper fills the neighbour if it matches
                    if (next[i] >= 0 && pixels[next[i]] != fillPixel) {
                        // With depth 0, floodFillStep only tests and fills this one pixel; the
                        // recursive branch never runs.
                        floodFillStep(pixels, width, height, minR, maxR, minG, maxG, minB, maxB, minA, maxA, fillPixel, next[i] % width, next[i] / width, 0);
                        // Only neighbours that were actually filled are queued, so spreading stops
                        // at pixels outside the range.
                        if (pixels[next[i]] == fillPixel) {
                            waiting[count++] = next[i];
                        }
                    }
                }
            }
        }

        return pixels;
    }

    /**
     * Works in place and returns the same array, so callers may ignore the return value.
     */
    private static int[] replaceColor(int pixels[], int intermediate, int i) {

        for (int idx = 0; idx < pixels.length; idx++) {
            if (pixels[idx] == intermediate)
                pixels[idx] = i;
        }

        return pixels;
    }

    /**
     * Draws one line per row, from colorStart at the top row to colorEnd at the bottom. At row c
     * the value is min + (c - m1 + 1) * (max - min) / span + (max - min), so the first row, where
     * the factor is -span, gives min, and the last row gives max. For height 3 and alpha 0 to 255,
     * span is 2 and the rows get 0, 128 and 255. Any exception is swallowed.
     */
    public static void drawVerticalGradient(final Graphics g, final int colorStart, final int colorEnd,
            final int x, final int y, final int width, final int height) {

        int aMin = 0, aMax = 0, rMin = 0, rMax = 0, gMin = 0, gMax = 0, bMin = 0, bMax = 0;

        aMin = getChannel(colorStart, 'a');
        aMax = getChannel(colorEnd, 'a');

        rMin = getChannel(colorStart, 'r');
        rMax = getChannel(colorEnd, 'r');

        gMin = getChannel(colorStart, 'g');
        gMax = getChannel(colorEnd, 'g');

        bMin = getChannel(colorStart, 'b');
        bMax = getChannel(colorEnd, 'b');

        try {
            // Exclusive right and bottom ends of the area.
            final int m = width + x;
            final int m1 = height + y;
            // a gradient one pixel high takes the end colour
            final int span = Math.max(m1 - y - 1, 1);
            for (int c = y; c < m1; c++) {

                final int newcolor = packArgb(aMin + (c - m1 + 1) * (aMax - aMin) / span + (aMax - aMin), rMin + (c - m1 + 1)
                        * (rMax - rMin) / span + (rMax - rMin), gMin + (c - m1 + 1) * (gMax - gMin) / span + (gMax - gMin),
                        bMin + (c - m1 + 1) * (bMax - bMin) / span + (bMax - bMin));

                // Goes from x to m - 1 inclusive, so each row covers exactly width pixels;
                // drawColoredLine keeps the alpha of newcolor.
                drawColoredLine(newcolor, x, c, m - 1, c, g);

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Column version of drawVerticalGradient: colorStart at the left column, colorEnd at the
     * right, using the same span formula. Each channel is then clamped to 0..255 before packing.
     */
    public static void drawHorizontalGradient(final Graphics g, final int colorStart, final int colorEnd,
            final int xs, final int ys, final int width, final int height) {

        int aMin = 0, aMax = 0, rMin = 0, rMax = 0, gMin = 0, gMax = 0, bMin = 0, bMax = 0;

        aMin = getChannel(colorStart, 'a');
        aMax = getChannel(colorEnd, 'a');

        rMin = getChannel(colorStart, 'r');
        rMax = getChannel(colorEnd, 'r');

        gMin = getChannel(colorStart, 'g');
        gMax = getChannel(colorEnd, 'g');

        bMin = getChannel(colorStart, 'b');
        bMax = getChannel(colorEnd, 'b');

        try {
            final int xend = xs + width;
            final int yend = ys + height;
            // a gradient one pixel wide takes the end colour
            final int span = Math.max(xend - xs - 1, 1);
            for (int c = xs; c < xend; c++) {

                int aCur = aMin + (c - xend + 1) * (aMax - aMin) / span + (aMax - aMin);
                int rCur = rMin + (c - xend + 1) * (rMax - rMin) / span + (rMax - rMin);
                int gCur = gMin + (c - xend + 1) * (gMax - gMin) / span + (gMax - gMin);
                int bCur = bMin + (c - xend + 1) * (bMax - bMin) / span + (bMax - bMin);

                if (aCur > 255)
                    aCur = 255;
                if (rCur > 255)
                    rCur = 255;
                if (gCur > 255)
                    gCur = 255;
                if (bCur > 255)
                    bCur = 255;
                if (aCur < 0)
                    aCur = 0;
                if (rCur < 0)
                    rCur = 0;
                if (gCur < 0)
                    gCur = 0;
                if (bCur < 0)
                    bCur = 0;

                final int newcolor = packArgb(aCur, rCur, gCur, bCur);

                drawColoredLine(newcolor, c, ys, c, yend - 1, g);

            }
        } catch (Exception ex) {

        }

    }

    /**
     * Horizontal ramp of opaque RGB colours from the min values at the left to the max values at
     * the right. The divisor is width - 1 with no guard, so for width 1 the ArithmeticException is
     * caught and nothing is drawn.
     */
    public static void drawChannelBar(final Graphics g, final int rMin, final int rMax, final int gMin, final int gMax,
            final int bMin, final int bMax, final int xs, final int ys, final int width, final int height) {
        try {
            final int xend = xs + width;
            final int yend = ys + height;
            for (int c = xs; c < xend; c++) {

                int rCur = rMin + (c - xend + 1) * (rMax - rMin) / (xend - xs-1) + (rMax - rMin);
                int gCur = gMin + (c - xend + 1) * (gMax - gMin) / (xend - xs-1) + (gMax - gMin);
                int bCur = bMin + (c - xend + 1) * (bMax - bMin) / (xend - xs-1) + (bMax - bMin);

                if (rCur > 255)
                    rCur = 255;
                if (gCur > 255)
                    gCur = 255;
                if (bCur > 255)
                    bCur = 255;
                if (rCur < 0)
                    rCur = 0;
                if (gCur < 0)
                    gCur = 0;
                if (bCur < 0)
                    bCur = 0;

                // setColor with three components draws opaque, so no alpha is involved in this
                // bar.
                g.setColor(rCur, gCur, bCur);
                g.drawLine(c, ys, c, yend - 1);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Axis-aligned lines are painted as RGB data so that the alpha byte of color blends. Any other
     * line goes through setColor(int), which ignores the top byte, and is drawn opaque.
     */
    public static void drawColoredLine(final int color, final int x1, final int y1, final int x2, final int y2, final Graphics g) {
        final int[] line;
        int x1_ = x1;
        int y1_ = y1;
        int x2_ = x2;
        int y2_ = y2;
        // Orders each coordinate pair so the width and height below come out positive.
        if (y2_ < y1_) {
            final int temp = y1_;
            y1_ = y2_;
            y2_ = temp;
        }
        if (x2_ < x1_) {
            final int temp = x2_;
            x2_ = x1_;
            x1_ = temp;
        }
        // horizontal and vertical lines are drawn as RGB data so the alpha channel is kept
        if (x1_ == x2_ || y1_ == y2_) {
            // both end points are drawn
            int width = x2_ - x1_ + 1;
            int height = y2_ - y1_ + 1;

            // One of width and height is 1 here, so max(width, height) equals width * height, the
            // exact buffer drawRGB needs.
            line = new int[Math.max(width, height)];
            for (int i = 0; i < line.length; i++) {
                line[i] = color;
            }
            g.drawRGB(line, 0, width, x1_, y1_, width, height, true);
            return;
        }
        g.setColor(color);
        g.drawLine(x1_, y1_, x2_, y2_);
    }

    /**
     * Each channel must be in 0..255, as packArgb requires; a width * height buffer is filled and
     * drawn with alpha processing on, so partly transparent colours blend with what is already on
     * the Graphics.
     */
    public static void fillRgbRect(Graphics g, int a, int r, int gr, int b,
                                   int x, int y, int width, int height) {
        int[] pixels = new int[width * height];

        for (int i=0; i < pixels.length; i++) {
            pixels[i] = packArgb(a, r, gr, b);
        }

        g.drawRGB(pixels, 0, width, x, y, width, height, true);
    }

    /**
     * Paints only 0x999999 single-pixel dots and leaves the other cells as they were. Along x,
     * colorCode makes runs of four dots followed by four gaps: it counts 0..3 with dots, jumps to
     * -4 at 4, then counts up through gaps. On even rows the run restarts with dots while jumpCode
     * is 0..3. When jumpCode reaches 4, jumpCode and colorCode become -4, so the row starts with
     * gaps. Other rows continue the phase left over from the row before.
     */
    public static void drawCheckerboard(final Graphics g, int xStart, int yStart, int width, int height) {

        int colorCode = 0;
        int jumpCode = 0;
        
        for (int y = 0; y < height; y++) {
            
            g.setColor(0x999999);
            
            if (y % 2 == 0 && jumpCode < 4 && jumpCode >= 0) {
                colorCode = 0;
            } else if (y % 2 == 0 && jumpCode >= 4){
                jumpCode = -4;
                colorCode = -4;
            }
            
            for (int x = xStart; x < xStart + width; x++) {
                if (colorCode < 4 && colorCode >= 0) {
                    g.drawLine(x, yStart + y, x, yStart + y);
                }
                
                if (colorCode >= 4) {
                    colorCode = -4;
                }
                
                colorCode++;
            }
            
            jumpCode++;
        }

    }

    /**
     * Linear weights along the projection: projected = projMin gives weights (1, 0) and returns
     * argbs[0], and projMax gives (0, 1). The caller's weights array is overwritten so that no
     * array is allocated per pixel.
     */
    private static int interpolateColor(double projected,
                                        int projMin, int projMax,
                                        int argbs[], double weights[]) {
        weights[0] = (projMax - projected) / (projMax - projMin); 
        weights[1] = (projected - projMin) / (projMax - projMin);

        return averageColors(argbs, weights);
    }

    /**
     * Every pixel whose ARGB equals needle exactly gets a colour from projecting (x, y) onto the
     * direction (dx, dy); projMin and projMax are the projections of the two end points. For (0,0)
     * to (10,0), projMin is 0 and projMax is 100, so a matching pixel at x = 5 projects to 50 and
     * mixes color1 and color2 half and half.
     */
    public static Image replaceWithGradient(Image image, int needle, 
                                            int x1, int y1, int x2, int y2, 
                                            int color1, int color2) {

        final int argb[] = new int[image.getWidth()*image.getHeight()];

        final int width = image.getWidth();
        final int height = image.getHeight();

        image.getRGB(argb, 0, width, 0, 0, width, height);
        
        final int dy = y2 - y1;
        final int dx = x2 - x1;
        final int projMin = x1*dx+y1*dy;
        final int projMax = x2*dx+y2*dy;

        final int srcColors[] = new int[] {color1, color2};
        final double weights[] = new double[2];

        for (int y=0; y<height; y++) {
            for (int x=0; x<width; x++) {
                if (pixelAt(argb, width, x, y) != needle)
                    continue;

                // The dot product is computed in int and only then widened to double.
                final double proj1 = x*dx + y*dy;

                argb[y*width + x] = interpolateColor(proj1, projMin, projMax, 
                                                     srcColors, weights);
            }
        }

        return Image.createRGBImage(argb, width, height, true);
    }

    /**
     * Piecewise-linear curve that rises from 0 at index 0 to pinCount at pinLocation, then falls
     * back to 0 at index 255, capped at 255. With 192 and 192, index 100 maps to 100, index 192 to
     * 192 and index 223 to 97. pinLocation must be below 255 or the second divisor is zero. Bytes
     * of 128 or more are stored negative, so readers mask with 0xff.
     */
    private static byte[] buildLookupTable(int pinCount, int pinLocation,
                                           byte[] lookupTable) {
        for (int i=0; i<pinLocation; i++) {
            final int j = i*pinCount/pinLocation;
            lookupTable[i] = (byte)((j <= 255) ? j : 255);
        }

        for (int i=pinLocation; i < 256; i++) {
            final int j = (255-i)*pinCount/(255-pinLocation);
            lookupTable[i] = (byte)((j <= 255) ? j : 255);
        }

        return lookupTable;
    }

    /**
     * Filter 5 is a box blur handled on its own; filters 0 to 4 and 6 to 9 change each pixel in
     * one pass; any other number returns the pixels unchanged. Alpha is kept by every filter.
     */
    public static Image applyFilter(Image image, int filter) {
        int[] argb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        if (filter == 5) {
            // 3x3 box blur of the unblurred pixels, alpha is kept; the edge rows and columns stay as they are
            int row = image.getWidth();
            int[] blurred = new int[argb.length];
            System.arraycopy(argb, 0, blurred, 0, argb.length);
            // Starting at 1 + row and ending before length - 1 - row skips the first and last
            // image rows; the modulo test below skips the first and last columns.
            for (int idx = 1 + row; idx < argb.length - 1 - row; idx++) {
                if (idx % row == 0 || idx % row == row - 1) {
                    continue;
                }
                int ori_a = (argb[idx] >> 24) & 0xff;

                // Each of the nine neighbours gives its red, green and blue bytes; a sum of nine
                // bytes is at most 2295, so dividing by 9 keeps each result in 0..255.
                int a0 = (argb[idx - 1 - row] >> 16) & 0xff;
                int b0 = (argb[idx - 1 - row] >> 8) & 0xff;
                int c0 = (argb[idx - 1 - row]) & 0xff;

                int a1 = (argb[idx - row] >> 16) & 0xff;
                int b1 = (argb[idx - row] >> 8) & 0xff;
                int c1 = (argb[idx - row]) & 0xff;
                
                int a2 = (argb[idx + 1 - row] >> 16) & 0xff;
                int b2 = (argb[idx + 1 - row] >> 8) & 0xff;
                int c2 = (argb[idx + 1 - row]) & 0xff;
                
                int a3 = (argb[idx - 1 ] >> 16) & 0xff;
                int b3 = (argb[idx - 1] >> 8) & 0xff;
                int c3_ = (argb[idx - 1]) & 0xff;
                
                int a4 = (argb[idx] >> 16) & 0xff;
                int b4 = (argb[idx] >> 8) & 0xff;
                int c4 = (argb[idx]) & 0xff;
                
                int a5 = (argb[idx + 1] >> 16) & 0xff;
                int b5 = (argb[idx + 1] >> 8) & 0xff;
                int c5 = (argb[idx + 1]) & 0xff;
                
                int a6 = (argb[idx - 1 + row] >> 16) & 0xff;
                int b6 = (argb[idx - 1 + row] >> 8) & 0xff;
                int c6 = (argb[idx - 1 + row]) & 0xff;
                
                int a7 = (argb[idx + row] >> 16) & 0xff;
                int b7 = (argb[idx + row] >> 8) & 0xff;
                int c7 = (argb[idx + row]) & 0xff;
                
                int a8 = (argb[idx + 1 + row] >> 16) & 0xff;
                int b8 = (argb[idx + 1 + row] >> 8) & 0xff;
                int c8 = (argb[idx + 1 + row]) & 0xff;
                
                // ori_a is reused to hold the packed blurred pixel with the original alpha.
                ori_a = packArgb(ori_a, (((a0 + a1 + a2 + a3 + a4 + a5
                        + a6 + a7 + a8) / 9)), ((b0 + b1 + b2 + b3 + b4
                        + b5 + b6 + b7 + b8) / 9), (((c0 + c1 + c2 + c3_ + c4
                        + c5 + c6 + c7 + c8) / 9)));
                blurred[idx] = ori_a;
                
            }
            return Image.createRGBImage(blurred, image.getWidth(), image.getHeight(), true);
        }

        for (int idx = 0; idx < argb.length; idx++) {
            int a = (argb[idx] >> 24) & 0xff;
            int r = (argb[idx] >> 16) & 0xff;
            int g = (argb[idx] >> 8) & 0xff;
            int b = (argb[idx]) & 0xff;

            // Grey from the plain channel mean: (200, 100, 0) becomes (100, 100, 100).
            if (filter == 0) {
                int c = r + g + b;
                r = c / 3;
                g = c / 3;
                b = c / 3;
            }

            // Inverts the colour channels; alpha stays.
            if (filter == 1) {
                r = 255 - r;
                g = 255 - g;
                b = 255 - b;
            }

            // Darkens each channel by 20, stopping at 0.
            if (filter == 2) {
                r -= 20;
                if (r < 0)
                    r = 0;
                g -= 20;
                if (g < 0)
                    g = 0;
                b -= 20;
                if (b < 0)
                    b = 0;
            }

            // Brightens each channel by 20, stopping at 255.
            if (filter == 3) {
                r += 20;
                if (r > 255)
                    r = 255;
                g += 20;
                if (g > 255)
                    g = 255;
                b += 20;
                if (b > 255)
                    b = 255;
            }

            // Grey, then a warm tint: red + 80 and green + 40, clamped, so grey 200 becomes (255,
            // 240, 200).
            if (filter == 4) {
//              convert to gs
                int r1, g1, b1;

                int c2 = r + g + b;
                g1 = b1 = r1 = c2 / 3;

                r1 = r1 + 80;
                g1 = g1 + 40;

                if (r1 > 255)
                    r1 = 255;
                if (g1 > 255)
                    g1 = 255;
                r = r1;
                g = g1;
                b = b1;
            }

            // The unsigned shift makes the random value non-negative, so icx is 0 to 9. In 4 of 10
            // cases the previous pixel is overwritten with this pixel's colour; reading it back
            // leaves a, r, g and b as they were.
            if (filter == 6) {
                // random effect
                Random random = new Random();
                int icx = (random.nextInt() >>> 1) % 10;
                if (icx < 4 && idx > 0) {
                    argb[idx - 1] = packArgb(a, r, g, b);
                    a = (argb[idx - 1] >> 24) & 0xff;
                    r = (argb[idx - 1] >> 16) & 0xff;
                    g = (argb[idx - 1] >> 8) & 0xff;
                    b = (argb[idx - 1]) & 0xff;
                }
            }

            // Threshold on the channel mean: above 128 the pixel turns white, and 128 or below
            // turns black.
            if (filter == 7) {
                int c2 = r + g + b;
                if (c2 / 3 > 128) {
                    b = g = r = 255;
                } else {
                    b = g = r = 0;
                }
            }

            // Clears the low five bits of each channel, leaving eight levels per channel: 200
            // becomes 192.
            if (filter == 8) {
                r -= r % 32;
                g -= g % 32;
                b -= b % 32;
            }

            if (filter == 9) {
                int pinCount = 192;
                int pinLocation = 192;

                byte[] lookup = buildLookupTable(pinCount, pinLocation, new byte[256]);

                // Masking turns the signed table byte back into 0..255.
                r = lookup[r] & 0xff;
                g = lookup[g] & 0xff;
                b = lookup[b] & 0xff;
            }

            argb[idx] = packArgb(a, r, g, b);
        }
        return Image.createRGBImage(argb, image.getWidth(), image.getHeight(), true);
    }

}
