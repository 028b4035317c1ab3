/*
 * Draws a vertical track with a sliding thumb, plus a pair of left and right arrow images that can
 * blink. setRange must run before paintBar, because it sets the track size and range and turns the
 * bar on only when the maximum is at least the visible height. startEffect arms a blink that lasts
 * three drawBlink calls, which alternate focused and plain arrows while counting down. Both arrow
 * methods draw nothing while arrowsVisible is false, and setVisible controls that flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar2
{
    private int barWidth;
    private int maxValue;
    private int thumbHeight;
    private int trackWidth;
    private int trackHeight;
    private boolean barEnabled;
    private boolean arrowsVisible;
    private int blinkCount;
    private static int blinkFrames = 3;
    private boolean blinking;

    public final void drawEffect(Graphics g, int n, int x, int y, int spacing)
    {
        if(!arrowsVisible)
        {
            return;
        }

        Image img = null;
        switch(n) 
        {
        case 0:
            img = UIImages.arrowBlueFocus;
            break;
        case 1:
            img = UIImages.arrowBlue;
            break;
        case 2:
            img = UIImages.arrow;
            break;
        case 3:
            img = UIImages.arrowFocus;
            break;
        case 4:
            return;
        default:
            return;
        }

        // The two arrows sit half the spacing on either side of x; for example, x 100 with spacing
        // 30 puts them at 85 and 115.
        int leftX = x - (spacing >> 1);
        
        x += spacing >> 1;
        drawImageAt(g, img, leftX, y, 4);
        drawImageAt(g, img, x, y, 8);
    }

    public final void drawBlink(Graphics g, int n, int x, int y, int spacing)
    {
        if(!arrowsVisible)
        {
            return;
        }

        if(!blinking)
        {
            return;
        }
        else 
        {
            int leftX = x - (spacing >> 1);
            int rightX = x + (spacing >> 1);

            // With blinkFrames at 3 the count runs 3, 2, 1, drawing focused, plain, then focused,
            // after which blinking turns off.
            if(blinkCount % 2 != 0) 
            {
                drawImageAt(g, UIImages.arrowFocus, leftX, y, 4);
                drawImageAt(g, UIImages.arrowFocus, rightX, y, 8);
            } 
            else 
            {
                drawImageAt(g, UIImages.arrow, leftX, y, 4);
                drawImageAt(g, UIImages.arrow, rightX, y, 8);
            }

            blinkCount--;
            if(blinkCount <= 0) 
            {
                blinkCount = 0;
                blinking = false;
            }

            return;
        }
    }

    public final void startEffect() 
    {
        blinking = true;
        blinkCount = blinkFrames;
    }

    public final void paintBar(Graphics gr, int baseX, int baseY, int progress) 
    {
        if(!barEnabled)
        {
            return;
        }

        // draw background bar
        int bgX = baseX;
        int bgY = baseY;
        int bgW = trackWidth;
        int bgH = trackHeight;
        gr.setColor(0);
        gr.fillRect(bgX, bgY, bgW, bgH);

        // draw progress fill
        int fillX = baseX;
        // The thumb offset scales progress over the free length of the track; for example,
        // trackHeight 100, thumbHeight 20, maxValue 400 and progress 200 give baseY + 40.
        int fillY = baseY + ((progress * (trackHeight - thumbHeight)) / maxValue);
        int fillW = barWidth;
        int fillH = thumbHeight;
        gr.setColor(200, 226, 157);
        gr.fillRect(fillX, fillY, fillW, fillH);
    }

    private static void drawImageAt(Graphics gr, Image img, int x, int y, int anchor) 
    {
        // Code 4 draws the left arrow through Utils.drawImageTransformed, and code 8 draws the
        // right arrow directly with Graphics anchor VCENTER|LEFT (6). Codes 16 and 32 use other
        // transforms, and any other code draws nothing.
        switch(anchor) 
        {
            case 4:
                Utils.drawImageTransformed(gr, img, x, y, 10, 2);
                break;
            case 8:
                gr.drawImage(img, x, y, 6);
                break;
            case 16:
                Utils.drawImageTransformed(gr, img, x, y, 33, 6);
                break;
            case 32:
                Utils.drawImageTransformed(gr, img, x, y, 17, 5);
                break;
        }
    }

    public final void setVisible(int index, boolean visible)
    {
        // The index argument is ignored; one flag covers both arrows.
        this.arrowsVisible = visible;
    }

    public final void setRange(int thumbSize, int height, int maxVal)
    {
        // When the content fits in the visible height the bar is turned off, and the earlier sizes
        // are left as they were.
        if(maxVal < height)
        {
            this.barEnabled = false;
        }
        else 
        {
            this.trackWidth = 5;
            this.trackHeight = height;
            this.maxValue = maxVal;
            this.barWidth = 5;
            this.thumbHeight = thumbSize;
            // A zero or negative thumb size is raised to 1, so the thumb always has at least one
            // pixel of height.
            if(this.thumbHeight <= 0) 
            {
                this.thumbHeight = 1;
            }

            this.barEnabled = true;
        }
    }

    public final boolean isActive()
    {
        return this.barEnabled;
    }
}
