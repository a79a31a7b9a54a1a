/*
 * Runs a full-screen painting surface on a MIDP device. The picture lives in the static mutable
 * image drawBuffer and is edited through bufferGraphics in image coordinates, while the cursor
 * lives in screen coordinates, so an image position is the cursor minus the offset. Key and
 * pointer events either move the cursor or call applyTool, which draws at once or, for two-step
 * tools, records a start on one call and draws on the next. paint ends with repaint, so it runs
 * continuously: it shows the buffer, applies held-key movement and edge scrolling, previews an
 * unfinished shape, and draws the cursor, magnifier and menu bar. Tool actions that alter the
 * picture call pushUndo first, and key code -8 restores the last snapshot.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Several fields are public and static, so the picture, its size and the tool settings belong to
 * the class and can be changed without a reference to it; init must run before paint or any tool,
 * since it creates drawBuffer and bufferGraphics.
 */
public final class PaintCanvas extends Canvas
{
    /**
     * Set by init; getInstance returns null before then.
     */
    private static PaintCanvas instance;

    /**
     * The picture itself, sized imageWidth by imageHeight. Fill, blur, undo and setImage replace
     * it with a new image rather than drawing into it, and each of them then points bufferGraphics
     * at the replacement.
     */
    public static Image drawBuffer;

    /**
     * Screen x of the image's left edge; an image x is cursorX - offsetX. paint moves it in steps
     * of 25 to scroll.
     */
    public int offsetX = 0;

    /**
     * Screen y of the image's top edge, used with cursorY the same way offsetX is used with
     * cursorX.
     */
    public int offsetY = 0;

    /**
     * Magnifier picture, rebuilt on every paint while zoom is at least 2.
     */
    public static Image thumbnail;

    /**
     * Magnifier factor: 1 hides the magnifier, the 0 key steps it from 2 to 9 and back to 1, and
     * paint adds 4 when cropping fails.
     */
    public int zoom = 1;

    /**
     * On-screen side of the square magnifier in pixels; init replaces this default.
     */
    public static int thumbSize = 80;

    /**
     * Drawing context of drawBuffer; whenever drawBuffer is replaced, this must be taken from the
     * new image first, or later drawing would go to the old one.
     */
    public static Graphics bufferGraphics;

    /**
     * Held-direction flags: keyRepeated sets them, keyReleased clears them, and every paint moves
     * the cursor by strokeStep for each flag that is set.
     */
    public boolean upPressed;

    public boolean downPressed;

    public boolean leftPressed;

    public boolean rightPressed;

    /**
     * Time the menu bar was last opened or returned to; paint closes the bar 5000 ms after it.
     */
    public long menuOpenedTime;

    public long currentTime;

    /**
     * Side of the square region the blur tool filters, also used as the cursor size while tool 11
     * is active.
     */
    public static int blurSize = 5;

    /**
     * Chooses between drawHorizontalGradient and drawVerticalGradient for the gradient tool and
     * its preview.
     */
    public static boolean horizontalGradient = true;

    /**
     * Arc width and height passed to the rounded rectangle tools; 0 gives square corners.
     */
    public static int cornerRadius = 0;

    /**
     * Sweep in degrees, starting from 0, for the arc tools; 360 gives a full ellipse.
     */
    public static int arcAngle = 360;

    /**
     * Number of dots placed by one use of the spray tool.
     */
    public static int sprayCount = 20;

    /**
     * Depth argument given to floodFillImage when the fill tool is run from the 7 key; the select
     * key passes -1991 instead.
     */
    public static int fillDepth = 500;

    /**
     * When set, the cursor dot and the magnifier marker use FilterConfig.cursorColor instead of
     * red.
     */
    public static boolean useCustomColor = false;

    /**
     * True while the tool picker should be shown; key -6 toggles it while the menu bar is open.
     */
    public static boolean inMenu = false;

    /**
     * Whether the soft-key menu bar is showing; key -6 or -7 opens it, and paint's timeout closes
     * it.
     */
    public boolean menuOpen = false;

    /**
     * Display names indexed by toolIndex. The 16 entries must stay in the same order as the
     * numbered branches of applyTool, and the array length is where the star key wraps back to
     * tool 0.
     */
    public static String[] toolNames = new String[]{"Titik", "Th\u00eam 1", "Th\u00eam 2", "Th\u00eam 3", "H\u00f4\u0323p 1", "H\u00f4\u0323p 2", 
                                "Vo\u0300ng 1", "Vo\u0300ng 2", "Line 1", "Line 2", "M\u01b0\u0323c \u0111i\u00ea\u0309m", "Blur", 
                                "Gio\u0323t n\u01b0\u01a1\u0301c", "\u0110\u00f4\u0301m tr\u00ean \u0111a\u0301", "Ba\u0309ng ma\u0300u - H\u00f4\u0323p", "V\u0103n ba\u0309n"};

    public static int toolIndex = 0;

    /**
     * Pixels moved by one key press.
     */
    private int moveStep = 1;

    /**
     * Pixels moved per frame while a direction is held; paint sets it to 1 during an unfinished
     * shape and to 2 otherwise.
     */
    private int strokeStep = 2;

    /**
     * Cursor look: 0 cross, 1 single pixel, 2 circle, 3 square; other values draw nothing.
     */
    public static int cursorShape = 0;

    public static int foreColor = 0xFF000000;

    public static int backColor = 0xFFFFFFFF;

    public static int strokeStyle = Graphics.SOLID;

    /**
     * True between the first and second call of a two-step tool; while it is true, paint draws a
     * preview and held keys move 1 pixel per frame.
     */
    public boolean shapeStarted = false;

    /**
     * For the triangle tools 8 and 9, true once the first vertex is stored in anchorX and anchorY.
     */
    public boolean pointStored = false;

    /**
     * First triangle vertex, in image coordinates.
     */
    public int anchorX;

    public int anchorY;

    /**
     * Screen size, read in init after full-screen mode is set so that it covers the whole display.
     */
    private int canvasWidth;

    private int canvasHeight;

    /**
     * Picture size, used to clamp the magnifier and blur regions; setImage updates it.
     */
    public static int imageWidth;

    public static int imageHeight;

    /**
     * Cursor position in screen coordinates, not image coordinates.
     */
    public int cursorX = 10;

    public int cursorY = 10;

    /**
     * Brush size: the cursor size for every tool but blur, and the spray spread; it must not be 0,
     * since the spray tool takes a remainder by it.
     */
    public static int toolSize = 4;

    /**
     * Start point of a two-step tool, in image coordinates.
     */
    public int startX;

    public int startY;

    /**
     * When true, paint clears the screen grey and outlines the picture before drawing it.
     */
    public boolean showFrame = true;

    /**
     * Snapshots for undo, FilterConfig.undoCount entries long; init puts the first buffer in slot
     * 0.
     */
    public static Image[] undoStack = new Image[FilterConfig.undoCount];

    /**
     * Next slot pushUndo writes; undo reads the slot just below it, so 0 means there is nothing to
     * undo.
     */
    public static int undoIndex = 0;


    public final void init(int width, int height, Display display)
    {
        // Full-screen mode comes first so that getWidth and getHeight below report the whole
        // display.
        setFullScreenMode(true);
        instance = this;
        drawBuffer = Image.createImage(width, height);
        bufferGraphics = drawBuffer.getGraphics();
        // setColor ignores the top byte, so this fills the new buffer white.
        bufferGraphics.setColor(0x00FFFFFF);
        bufferGraphics.fillRect(0, 0, width, height);
        undoStack[0] = drawBuffer;
        bufferGraphics.setColor(foreColor);
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // -1991 marks an unset magnifier size
        if (FilterConfig.zoomWindowSize == -1991)
        {
            // The default magnifier is a third of the screen width, e.g. 80 on a 240-pixel-wide
            // screen.
            thumbSize = canvasWidth / 3;
        }
        else
        {
            thumbSize = FilterConfig.zoomWindowSize;
        }
        imageWidth = width;
        imageHeight = height;
    }

    public static PaintCanvas getInstance()
    {
        return instance;
    }

    /**
     * Draws one frame and also advances the editor's timed state, so held-key speed depends on how
     * often paint runs.
     */
    public final void paint(Graphics graphics)
    {
        if (showFrame)
        {
            setFullScreenMode(true);
            graphics.setColor(0xAFAFAF);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            graphics.setColor(0);
            graphics.drawRect(offsetX - 1, offsetY - 1, imageWidth + 2, imageHeight + 2);
        }
        graphics.drawImage(drawBuffer, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
        if (shapeStarted)
        {
            strokeStep = 1;
        }
        else
        {
            strokeStep = 2;
        }
        if (upPressed)
        {
            // The range check comes before the step, so the cursor can end one step outside the
            // screen; it then stops moving this way until edge scrolling brings it back.
            if (cursorY >= 0 &&
               cursorY <= canvasHeight)
            {
                cursorY = cursorY - strokeStep;
            }
        }
        if (downPressed)
        {
            if (cursorY >= 0 &&
               cursorY <= canvasHeight)
            {
                cursorY = cursorY + strokeStep;
            }
        }
        if (leftPressed)
        {
            if (cursorX >= 0 &&
               cursorX <= canvasWidth)
            {
                cursorX = cursorX - strokeStep;
            }
        }
        if (rightPressed)
        {
            if (cursorX >= 0 &&
               cursorX <= canvasWidth)
            {
                cursorX = cursorX + strokeStep;
            }
        }
        // Scroll the image when the cursor nears a screen edge
        if (cursorX > canvasWidth - 10)
        {
            // Cursor and offset move by the same 25, so the image point under the cursor stays
            // put; e.g. cursorX 235 on a 240-wide screen becomes 210 while offsetX falls by 25.
            offsetX = offsetX - 25;
            cursorX = cursorX - 25;
        }
        if (cursorX < 10)
        {
            offsetX = offsetX + 25;
            cursorX = cursorX + 25;
        }
        if (cursorY > canvasHeight - 10)
        {
            offsetY = offsetY - 25;
            cursorY = cursorY - 25;
        }
        if (cursorY < 10)
        {
            offsetY = offsetY + 25;
            cursorY = cursorY + 25;
        }
        if (shapeStarted)
        {
            drawShapePreview(graphics);
        }
        // The blur tool shows its region size instead of the brush size.
        if (toolIndex != 11)
        {
            drawBrushCursor(graphics, toolSize);
        }
        else
        {
            drawBrushCursor(graphics, blurSize);
        }
        if (zoom >= 2)
        {
            try
            {
                // Top-left of a square crop of side thumbSize / zoom, centred on the cursor and
                // clamped into the picture; with thumbSize 80 and zoom 2 the side is 40, and an
                // image x of 10 gives 10 - 20 = -10, clamped to 0.
                int offsetXCalc = Math.min(Math.max(cursorX - offsetX - thumbSize / 2 / zoom, 0), imageWidth - thumbSize / zoom);
                int offsetYCalc = Math.min(Math.max(cursorY - offsetY - thumbSize / 2 / zoom, 0), imageHeight - thumbSize / zoom);
                try
                {
                    // If the crop is refused, for example when the picture is smaller than the
                    // crop side, zoom is raised by 4 to shrink the crop and the crop is retried;
                    // the raised zoom is kept, and a blank image is the last resort.
                    thumbnail = Image.createImage(drawBuffer, offsetXCalc, offsetYCalc, thumbSize / zoom, thumbSize / zoom, 0);
                }
                catch (Exception e)
                {
                    try
                    {
                        zoom = zoom + 4;
                        thumbnail = Image.createImage(drawBuffer, offsetXCalc, offsetYCalc, thumbSize / zoom, thumbSize / zoom, 0);
                    }
                    catch (Exception ex)
                    {
                        thumbnail = Image.createImage(thumbSize, thumbSize);
                    }
                }
                int colorVal;
                if (useCustomColor)
                {
                    // The top byte is set to FF so the marker is fully opaque.
                    colorVal = 0xFF000000 | FilterConfig.cursorColor;
                }
                else
                {
                    colorVal = 0xFFFF0000;
                }
                // The marker is drawn only when the cursor lies over the picture.
                if (cursorX - offsetX >= 0 && cursorX - offsetX < imageWidth && cursorY - offsetY >= 0 && cursorY - offsetY < imageHeight)
                {
                    thumbnail = ImageUtils.setPixel(thumbnail, cursorX - offsetX - (offsetXCalc + thumbSize / zoom), thumbnail.getHeight() - Math.abs(cursorY - offsetY + 1 - (offsetYCalc + thumbSize / zoom)), colorVal);
                }

                // Scaled up to thumbSize, e.g. a 40-pixel crop at zoom 2 becomes 80 pixels.
                thumbnail = ImageUtils.scaleImage(thumbnail, thumbSize, thumbSize);
                // zoomTransparency is a percentage turned into an offset for channel 0: 100 gives
                // 0, and 50 gives 127 - 255 = -128.
                thumbnail = ImageUtils.adjustChannel(thumbnail, 0, FilterConfig.zoomTransparency * 255 / 100 - 255);
            }
            catch (Exception e)
            {
                // Any failure while building the magnifier leaves it blank instead of stopping the
                // frame.
                e.printStackTrace();
                thumbnail = Image.createImage(thumbSize,thumbSize);
            }
            graphics.setColor(foreColor);
            graphics.drawRect(canvasWidth - 1 - thumbnail.getWidth(), UiPainter.getLineHeight() - 1, thumbnail.getWidth() + 2, thumbnail.getHeight() + 2);
            // Anchored at its top-right on the screen's right edge at y UiPainter.getLineHeight();
            // the border above is one pixel larger on every side.
            graphics.drawImage(thumbnail, canvasWidth, UiPainter.getLineHeight(), Graphics.RIGHT | Graphics.TOP);
        }
        if (menuOpen)
        {
            if (inMenu)
            {
                // A new picker is built and made current on every paint while inMenu is set.
                PickerCanvas picker = new PickerCanvas(PPM.midlet.toolIcons, toolNames, 1);
                PPM.dsp.setCurrent(picker);
            }
            else
            {
                UiPainter.drawMenuBar(graphics, "M\u01b0\u0323c", "\u041cenu");
                currentTime = System.currentTimeMillis();
                // The menu bar closes itself 5 seconds after it was opened or after returning from
                // the picker.
                if (currentTime - menuOpenedTime > 5000)
                {
                    menuOpen = false;
                }
            }
        }
        // Coordinates are shown in image space.
        UiPainter.drawCoordinates(graphics, toolNames[toolIndex], cursorX - offsetX, cursorY - offsetY);
        // Requesting another repaint keeps frames coming, and that is what drives held-key
        // movement, scrolling and the menu timeout.
        repaint();
    }

    /**
     * Applies tool number tool at the cursor's image position. Each branch returns, values outside
     * 0 to 15 draw nothing, and two-step tools store a start on one call and draw to the cursor on
     * the next.
     */
    private void applyTool(int tool)
    {
        bufferGraphics.setColor(foreColor);
        bufferGraphics.setStrokeStyle(strokeStyle);
        if (tool == 0)
        {
            bufferGraphics.setStrokeStyle(Graphics.SOLID);
            pushUndo();
            ImageUtils.drawColoredLine(foreColor, cursorX - offsetX, cursorY - offsetY, cursorX - offsetX, cursorY - offsetY, bufferGraphics);
            bufferGraphics.setStrokeStyle(strokeStyle);
            return;
        }
        if (tool == 1 && shapeStarted)
        {
            pushUndo();
            bufferGraphics.drawLine(startX, startY, cursorX - offsetX, cursorY - offsetY);
            shapeStarted = false;
            return;
        }
        if (tool == 1 && !shapeStarted)
        {
            startX = cursorX - offsetX;
            startY = cursorY - offsetY;
            shapeStarted = true;
            return;
        }
        // Polyline: after each segment the end becomes the next start, and shapeStarted stays true
        // until the star key changes tool.
        if (tool == 2 && shapeStarted)
        {
            pushUndo();
            bufferGraphics.drawLine(startX, startY, cursorX - offsetX, cursorY - offsetY);
            shapeStarted = true;
            startX = cursorX - offsetX;
            startY = cursorY - offsetY;
            return;
        }
        if (tool == 2 && !shapeStarted)
        {
            startX = cursorX - offsetX;
            startY = cursorY - offsetY;
            shapeStarted = true;
            return;
        }
        if (tool == 3)
        {
            // Freehand toggles on and off; undo is saved only when it turns on, and
            // drawShapePreview lays down the pixels on each frame while it is on.
            if (!shapeStarted)
            {
                pushUndo();
            }

            shapeStarted = !shapeStarted;
            return;
        }
        if (tool == 4 && shapeStarted)
        {
            pushUndo();
            // The helpers order the corners, e.g. start (50,40) and cursor (20,60) give x 20, y
            // 40, width 30, height 20.
            bufferGraphics.drawRoundRect(leftX(), topY(), rightX() - leftX(), bottomY() - topY(), cornerRadius, cornerRadius);
            shapeStarted = false;
            return;
        }
        if (tool == 4 && !shapeStarted)
        {
            startX = cursorX - offsetX;
            startY = cursorY - offsetY;
            shapeStarted = true;
            return;
        }
        if (tool == 5 && shapeStarted)
        {
            pushUndo();
            bufferGraphics.fillRoundRect(leftX(), topY(), rightX() - leftX(), bottomY() - topY(), cornerRadius, cornerRadius);
            shapeStarted = false;
            return;
        }
        if (tool == 5 && !shapeStarted)
        {
            startX = cursorX - offsetX;
            startY = cursorY - offsetY;
            shapeStarted = true;
            return;
        }
        if (tool == 6 && shapeStarted)
        {
            pushUndo();
            bufferGraphics.drawArc(leftX(), topY(), rightX() - leftX(), bottomY() - topY(), 0, arcAngle);
            shapeStarted = false;
            return;
        }
        if (tool == 6 && !shapeStarted)
        {
            startX = cursorX - offsetX;
            startY = cursorY - offsetY;
            shapeStarted = true;
            return;
        }
        if (tool == 7 && shapeStarted)
        {
            pushUndo();
            bufferGraphics.fillArc(leftX(), topY(), rightX() - leftX(), bottomY() - topY(), 0, arcAngle);
            shapeStarted = false;
            return;
        }
        if (tool == 7 && !shapeStarted)
        {
            startX = cursorX - offsetX;
            startY = cursorY - offsetY;
            shapeStarted = true;
            return;
        }
        // The triangle outline takes three activations: anchor, then start, then this one, which
        // draws the three edges to the cursor.
        if (tool == 8 && shapeStarted && pointStored)
        {
            pushUndo();
            bufferGraphics.drawLine(anchorX, anchorY, startX, startY);
            bufferGraphics.drawLine(startX, startY, cursorX - offsetX, cursorY - offsetY);
            bufferGraphics.drawLine(cursorX - offsetX, cursorY - offsetY, anchorX, anchorY);
            pointStored = false;
            shapeStarted = false;
            return;
        }
        if (tool == 8 && !shapeStarted && !pointStored)
        {
            anchorX = cursorX - offsetX;
            anchorY = cursorY - offsetY;
            pointStored = true;
            return;
        }
        if (tool == 8 && !shapeStarted && pointStored)
        {
            startX = cursorX - offsetX;
            startY = cursorY - offsetY;
            shapeStarted = true;
            return;
        }
        if (tool == 9 && shapeStarted && pointStored)
        {
            pushUndo();
            bufferGraphics.fillTriangle(anchorX, anchorY, startX, startY, cursorX - offsetX, cursorY - offsetY);
            pointStored = false;
            shapeStarted = false;
            return;
        }
        if (tool == 9 && !shapeStarted && !pointStored)
        {
            anchorX = cursorX - offsetX;
            anchorY = cursorY - offsetY;
            pointStored = true;
            return;
        }
        if (tool == 9 && !shapeStarted && pointStored)
        {
            startX = cursorX - offsetX;
            startY = cursorY - offsetY;
            shapeStarted = true;
            return;
        }
        if (tool == 10)
        {
            pushUndo();
            Image buffer = ImageUtils.floodFillImage(drawBuffer, cursorX - offsetX, cursorY - offsetY, 0, foreColor, -1991);
            // The result is copied into a new mutable image and bufferGraphics is moved to it, so
            // later tools draw on the filled picture.
            Image temp = Image.createImage(buffer.getWidth(), buffer.getHeight());
            bufferGraphics = temp.getGraphics();
            bufferGraphics.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            drawBuffer = temp;
            return;
        }
        if (tool == 11)
        {
            pushUndo();
            // The region is clamped inside the picture; with blurSize 5 an image x of 1 gives 1 -
            // 2 = -1, clamped to 0.
            int roiX = Math.min(Math.max(cursorX - offsetX - (blurSize / 2), 0), imageWidth - blurSize);
            int roiY = Math.min(Math.max(cursorY - offsetY - (blurSize / 2), 0), imageHeight - blurSize);
            Image roi = Image.createImage(drawBuffer, roiX, roiY, blurSize, blurSize, 0);
            Image canvas = Image.createImage(drawBuffer.getWidth(), drawBuffer.getHeight());
            bufferGraphics = canvas.getGraphics();
            bufferGraphics.drawImage(drawBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            bufferGraphics.drawImage(ImageUtils.applyFilter(roi, 5), roiX, roiY, Graphics.LEFT | Graphics.TOP);
            drawBuffer = canvas;
            return;
        }
        if (tool == 12)
        {
            // The eyedropper changes no pixels, so it saves no undo step; the channels of the
            // picked colour are copied into FilterConfig.
            foreColor = ImageUtils.getPixel(drawBuffer, cursorX - offsetX, cursorY - offsetY);
            FilterConfig.alpha = ImageUtils.getChannel(foreColor, 'a');
            FilterConfig.red = ImageUtils.getChannel(foreColor, 'r');
            FilterConfig.green = ImageUtils.getChannel(foreColor, 'g');
            FilterConfig.blue = ImageUtils.getChannel(foreColor, 'b');
            return;
        }
        if (tool == 13)
        {
            pushUndo();
            Random rand = new Random();
            for (int i = 0; i < sprayCount; i++)
            {
                int dx = rand.nextInt();
                int dy = rand.nextInt();
                // nextInt can be negative, so (dx % toolSize) / 2 spreads dots both ways; with
                // toolSize 4 the offset is -1, 0 or 1.
                int offsetXRand = dx % toolSize / 2;
                int offsetYRand = dy % toolSize / 2;
                bufferGraphics.drawLine(cursorX - offsetX + offsetXRand, cursorY - offsetY + offsetYRand, cursorX - offsetX + offsetXRand, cursorY - offsetY + offsetYRand);
            }
            return;
        }
        if (tool == 14 && shapeStarted)
        {
            pushUndo();
            if (horizontalGradient)
            {
                ImageUtils.drawHorizontalGradient(bufferGraphics, foreColor, backColor, leftX(), topY(), rightX() - leftX(), bottomY() - topY());
            }
            else
            {
                ImageUtils.drawVerticalGradient(bufferGraphics, foreColor, backColor, leftX(), topY(), rightX() - leftX(), bottomY() - topY());
            }
            shapeStarted = false;
            return;
        }
        if (tool == 14 && !shapeStarted)
        {
            startX = cursorX - offsetX;
            startY = cursorY - offsetY;
            shapeStarted = true;
            return;
        }
        if (tool == 15 && shapeStarted)
        {
            pushUndo();
            bufferGraphics.setFont(FilterConfig.textFont);
            bufferGraphics.drawString(FilterConfig.text, cursorX - offsetX, cursorY - offsetY, Graphics.LEFT | Graphics.TOP);
            shapeStarted = false;
            return;
        }
        if (tool == 15 && !shapeStarted)
        {
            // The first activation creates a TextSettingsForm and starts a preview of
            // FilterConfig.text at the cursor; the next activation stamps the text.
            new TextSettingsForm();
            shapeStarted = true;
            return;
        }
    }

    /**
     * Draws the unfinished shape on the screen only, using screen coordinates (stored image points
     * plus offset); only the freehand branch writes into the picture.
     */
    private void drawShapePreview(Graphics graphics)
    {
        graphics.setColor(foreColor);
        graphics.setStrokeStyle(strokeStyle);
        if (toolIndex == 1)
        {
            graphics.setStrokeStyle(Graphics.SOLID);
            graphics.drawLine(startX + offsetX, startY + offsetY, cursorX, cursorY);
            graphics.setStrokeStyle(strokeStyle);
        }
        if (toolIndex == 2)
        {
            graphics.drawLine(startX + offsetX, startY + offsetY, cursorX, cursorY);
        }
        if (toolIndex == 3 && shapeStarted)
        {
            bufferGraphics.setStrokeStyle(Graphics.SOLID);
            bufferGraphics.drawLine(cursorX - offsetX, cursorY - offsetY, cursorX - offsetX, cursorY - offsetY);
            bufferGraphics.setStrokeStyle(strokeStyle);
        }
        if (toolIndex == 4)
        {
            graphics.drawRoundRect(leftEdge(), topEdge(), rightEdge() - leftEdge(), bottomEdge() - topEdge(), cornerRadius, cornerRadius);
        }
        if (toolIndex == 5)
        {
            graphics.fillRoundRect(leftEdge(), topEdge(), rightEdge() - leftEdge(), bottomEdge() - topEdge(), cornerRadius, cornerRadius);
        }
        if (toolIndex == 6)
        {
            graphics.drawArc(leftEdge(), topEdge(), rightEdge() - leftEdge(), bottomEdge() - topEdge(), 0, arcAngle);
        }
        if (toolIndex == 7)
        {
            graphics.fillArc(leftEdge(), topEdge(), rightEdge() - leftEdge(), bottomEdge() - topEdge(), 0, arcAngle);
        }
        if (toolIndex == 8)
        {
            graphics.drawLine(anchorX + offsetX, anchorY + offsetY, startX + offsetX, startY + offsetY);
            graphics.drawLine(startX + offsetX, startY + offsetY, cursorX, cursorY);
            graphics.drawLine(cursorX, cursorY, anchorX + offsetX, anchorY + offsetY);
        }
        if (toolIndex == 9)
        {
            graphics.fillTriangle(anchorX + offsetX, anchorY + offsetY, startX + offsetX, startY + offsetY, cursorX, cursorY);
        }
        if (toolIndex == 14)
        {
            if (horizontalGradient)
            {
                ImageUtils.drawHorizontalGradient(graphics, foreColor, backColor, leftEdge(), topEdge(), rightEdge() - leftEdge(), bottomEdge() - topEdge());
            }
            else
            {
                ImageUtils.drawVerticalGradient(graphics, foreColor, backColor, leftEdge(), topEdge(), rightEdge() - leftEdge(), bottomEdge() - topEdge());
            }
        }
        if (toolIndex == 15)
        {
            graphics.setFont(FilterConfig.textFont);
            graphics.drawString(FilterConfig.text, cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * size is the arm length for the cross and the side for the circle and square.
     */
    private void drawBrushCursor(Graphics graphics, int size)
    {
        if (cursorShape == 0)
        {
            graphics.setColor(FilterConfig.cursorColor);
            graphics.drawLine(cursorX + 1, cursorY, cursorX + size, cursorY);
            graphics.drawLine(cursorX - size, cursorY, cursorX - 1, cursorY);
            graphics.drawLine(cursorX, cursorY - size, cursorX, cursorY - 1);
            graphics.drawLine(cursorX, cursorY + 1, cursorX, cursorY + size);
        }
        if (cursorShape == 1)
        {
            int color;
            if (useCustomColor)
            {
                color = FilterConfig.cursorColor;
            }
            else
            {
                color = 0xFF0000;
            }
            graphics.setColor(color);
            graphics.drawLine(cursorX, cursorY, cursorX, cursorY);
        }
        if (cursorShape == 2)
        {
            graphics.setColor(FilterConfig.cursorColor);
            graphics.drawArc(cursorX - (size / 2), cursorY - (size / 2), size, size, 0, 360);
        }
        if (cursorShape == 3)
        {
            graphics.setColor(FilterConfig.cursorColor);
            graphics.drawRect(cursorX - (size / 2), cursorY - (size / 2), size, size);
        }
    }


    /**
     * Held keys only set direction flags and paint does the moving; keypad 1, 3, 7 and 9 set two
     * flags each for diagonals.
     */
    public final void keyRepeated(int keyCode)
    {
        if (keyCode == Canvas.KEY_NUM2 || keyCode == -1)
        {
            upPressed = true;
            return;
        }
        if (keyCode == Canvas.KEY_NUM8 || keyCode == -2)
        {
            downPressed = true;
            return;
        }
        if (keyCode == Canvas.KEY_NUM4 || keyCode == -3)
        {
            leftPressed = true;
            return;
        }
        if (keyCode == Canvas.KEY_NUM6 || keyCode == -4)
        {
            rightPressed = true;
            return;
        }
        if (keyCode == Canvas.KEY_NUM7)
        {
            downPressed = true;
            leftPressed = true;
            return;
        }
        if (keyCode == Canvas.KEY_NUM9)
        {
            downPressed = true;
            rightPressed = true;
            return;
        }
        if (keyCode == Canvas.KEY_NUM1)
        {
            upPressed = true;
            leftPressed = true;
            return;
        }
        if (keyCode == Canvas.KEY_NUM3)
        {
            upPressed = true;
            rightPressed = true;
        }
    }


    /**
     * Releasing a diagonal key clears both of its flags.
     */
    public final void keyReleased(int keyCode)
    {
        if (keyCode == Canvas.KEY_NUM2 || keyCode == -1)
        {
            upPressed = false;
            return;
        }
        if (keyCode == Canvas.KEY_NUM8 || keyCode == -2)
        {
            downPressed = false;
            return;
        }
        if (keyCode == Canvas.KEY_NUM4 || keyCode == -3)
        {
            leftPressed = false;
            return;
        }
        if (keyCode == Canvas.KEY_NUM6 || keyCode == -4)
        {
            rightPressed = false;
            return;
        }
        if (keyCode == Canvas.KEY_NUM7)
        {
            downPressed = false;
            leftPressed = false;
            return;
        }
        if (keyCode == Canvas.KEY_NUM9)
        {
            downPressed = false;
            rightPressed = false;
            return;
        }
        if (keyCode == Canvas.KEY_NUM1)
        {
            upPressed = false;
            leftPressed = false;
            return;
        }
        if (keyCode == Canvas.KEY_NUM3)
        {
            upPressed = false;
            rightPressed = false;
        }
    }


    public final void keyPressed(int keyCode)
    {
        if (keyCode == -6 && menuOpen)
        {
            inMenu = !inMenu;
            if (!inMenu)
            {
                menuOpenedTime = System.currentTimeMillis();
                return;
            }
        }
        else if (keyCode == -8)
        {
            // The snapshot is copied, not reused, so drawing after an undo leaves the stored entry
            // as it was.
            if (undoIndex > 0)
            {
                undoIndex = undoIndex - 1;
                Image temp = Image.createImage(undoStack[undoIndex].getWidth(), undoStack[undoIndex].getHeight());
                bufferGraphics = temp.getGraphics();
                bufferGraphics.drawImage(undoStack[undoIndex], 0, 0, Graphics.LEFT | Graphics.TOP);
                drawBuffer = temp;
                return;
            }
        }
        else
        {
            if (keyCode == -7 && menuOpen)
            {
                new OptionsMenu(this, drawBuffer);
                return;
            }
            // Either soft key opens the menu bar when it is closed; once it is open, -6 toggles
            // the picker and -7 opens the options.
            if ((keyCode == -6 || keyCode == -7) && !menuOpen)
            {
                menuOpen = !menuOpen;
                if (!inMenu && menuOpen)
                {
                    menuOpenedTime = System.currentTimeMillis();
                    return;
                }
            }
            else if (keyCode == Canvas.KEY_NUM2 || keyCode == -1)
            {
                if (cursorY >= 0 && cursorY <= canvasHeight)
                {
                    cursorY = cursorY - moveStep;
                }
                return;
            }
            else if (keyCode == Canvas.KEY_NUM8 || keyCode == -2)
            {
                if (cursorY >= 0 && cursorY <= canvasHeight)
                {
                    cursorY = cursorY + moveStep;
                }
                return;
            }
            else if (keyCode == Canvas.KEY_NUM4 || keyCode == -3)
            {
                if (cursorX >= 0 &&
                   cursorX <= canvasWidth)
                {
                    cursorX = cursorX - moveStep;
                }
                return;
            }
            else if (keyCode == Canvas.KEY_NUM6 || keyCode == -4)
            {
                if (cursorX >= 0 &&
                   cursorX <= canvasWidth)
                {
                    cursorX = cursorX + moveStep;
                }
                return;
            }
            else if (keyCode == Canvas.KEY_NUM1)
            {
                if (cursorY >= 0 && cursorY <= canvasHeight)
                {
                    cursorY = cursorY - moveStep;
                }
                if (cursorX < 0 || cursorX > canvasWidth)
                {
                    return;
                }
                cursorX = cursorX - moveStep;
                return;
            }
            else if (keyCode == Canvas.KEY_NUM7)
            {
                // For the fill and gradient tools, the 7 key acts on the picture instead of moving
                // the cursor.
                if (toolIndex == 10)
                {
                    pushUndo();
                    Image buffer = ImageUtils.floodFillImage(drawBuffer, cursorX - offsetX, cursorY - offsetY, 0, foreColor, fillDepth);
                    Image temp = Image.createImage(buffer.getWidth(), buffer.getHeight());
                    bufferGraphics = temp.getGraphics();
                    bufferGraphics.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                    drawBuffer = temp;
                    return;
                }
                if (toolIndex == 14)
                {
                    pushUndo();
                    int target = ImageUtils.getPixel(drawBuffer, cursorX - offsetX, cursorY - offsetY);
                    Image buffer = ImageUtils.replaceWithGradient(drawBuffer, target, 0, 0, canvasWidth, canvasHeight, foreColor, backColor);
                    Image temp = Image.createImage(buffer.getWidth(), buffer.getHeight());
                    bufferGraphics = temp.getGraphics();
                    bufferGraphics.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                    drawBuffer = temp;
                    return;
                }
                if (cursorY >= 0 && cursorY <= canvasHeight)
                {
                    cursorY = cursorY + moveStep;
                }
                if (cursorX < 0 || cursorX > canvasWidth)
                {
                    return;
                }
                cursorX = cursorX - moveStep;
                return;
            }
            else if (keyCode == Canvas.KEY_NUM9)
            {
                if (cursorY >= 0 && cursorY <= canvasHeight)
                {
                    cursorY = cursorY + moveStep;
                }
                if (cursorX < 0 || cursorX > canvasWidth)
                {
                    return;
                }
                cursorX = cursorX + moveStep;
                return;
            }
            else if (keyCode == Canvas.KEY_NUM3)
            {
                if (cursorY >= 0 && cursorY <= canvasHeight)
                {
                    cursorY = cursorY - moveStep;
                }
                if (cursorX < 0 || cursorX > canvasWidth)
                {
                    return;
                }
                cursorX = cursorX + moveStep;
                return;
            }
            else
            {
                if (keyCode == Canvas.KEY_NUM5 || keyCode == -5)
                {
                    applyTool(toolIndex);
                    return;
                }
                if (keyCode == Canvas.KEY_STAR)
                {
                    toolIndex = toolIndex + 1;
                    // Changing tool drops any half-made shape so that the next tool does not
                    // finish it.
                    if (toolIndex >= toolNames.length)
                    {
                        toolIndex = 0;
                    }
                    shapeStarted = false;
                    pointStored = false;
                    return;
                }
                if (keyCode == Canvas.KEY_POUND)
                {
                    new OptionsMenu(this, drawBuffer);
                    return;
                }
                if (keyCode == Canvas.KEY_NUM0)
                {
                    zoom = zoom + 1;
                    // Zoom steps from 2 to 9, then wraps to 1, which hides the magnifier.
                    if (zoom > 9)
                    {
                        zoom = 1;
                        return;
                    }
                }
            }
        }
    }


    public final void pointerDragged(int x, int y)
    {
        cursorX = x;
        cursorY = y;
    }


    /**
     * Press and release each call applyTool, so a drag starts a two-step tool where it begins and
     * finishes it where it ends.
     */
    public final void pointerPressed(int x, int y)
    {
        cursorX = x;
        cursorY = y;
        applyTool(toolIndex);
    }


    public final void pointerReleased(int x, int y)
    {
        cursorX = x;
        cursorY = y;
        applyTool(toolIndex);
    }

    /**
     * Larger of the start and cursor x in image coordinates; paired with leftX it gives a
     * non-negative width.
     */
    private int rightX()
    {
        if (cursorX - offsetX > startX)
        {
            return cursorX - offsetX;
        }
        return startX;
    }

    private int bottomY()
    {
        if (cursorY - offsetY > startY)
        {
            return cursorY - offsetY;
        }
        return startY;
    }

    private int leftX()
    {
        if (cursorX - offsetX < startX)
        {
            return cursorX - offsetX;
        }
        return startX;
    }

    private int topY()
    {
        if (cursorY - offsetY < startY)
        {
            return cursorY - offsetY;
        }
        return startY;
    }

    /**
     * Screen-space counterpart of rightX, used for previews.
     */
    private int rightEdge()
    {
        if (cursorX > startX + offsetX)
        {
            return cursorX;
        }
        return startX + offsetX;
    }

    private int bottomEdge()
    {
        if (cursorY > startY + offsetY)
        {
            return cursorY;
        }
        return startY + offsetY;
    }

    private int leftEdge()
    {
        if (cursorX < startX + offsetX)
        {
            return cursorX;
        }
        return startX + offsetX;
    }

    private int topEdge()
    {
        if (cursorY < startY + offsetY)
        {
            return cursorY;
        }
        return startY + offsetY;
    }

    public static void setImage(Image image)
    {
        // Copied into a new mutable image so it can be drawn on; offsets and undo history are left
        // as they were.
        Image temp = Image.createImage(image.getWidth(), image.getHeight());
        bufferGraphics = temp.getGraphics();
        bufferGraphics.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
        drawBuffer = temp;
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
    }

    // Saves a copy of the current image; drops the oldest entry when the stack is full
    public static void pushUndo()
    {
        // With the stack full, entries shift down one and slot 0 is dropped, so the newest
        // snapshot goes in the last slot; e.g. with undoCount 5, an index of 5 becomes 4.
        if (undoIndex > FilterConfig.undoCount - 1)
        {
            for (int i = 0; i < FilterConfig.undoCount - 1; i++)
            {
                undoStack[i] = undoStack[i + 1];
            }

            undoIndex = undoIndex - 1;
        }
        undoStack[undoIndex] = ImageUtils.applyFilter(drawBuffer, 10);
        undoIndex = undoIndex > FilterConfig.undoCount - 1 ? 0 : undoIndex + 1;
    }
}
