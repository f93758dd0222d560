/*
 * Draws and moves a bobbing pickup sprite whose instances share one static sheet, so loadImage
 * must run before any constructor hands that sheet to the base class. tick moves it and flips
 * between paired frames; paint clips to one frame and lifts it most frames.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Item extends Sprite
{
    public static Image itemImage;

    public int bobOffset,drawX;

    public Item() {}

    public Item(int frame, int x, int y, int speed, int hitboxWidth, int hitboxHeight, int frameCount, int side)
    {
        super(frame, 1, 3, frameCount, x, y, speed, 0, 1, hitboxWidth, hitboxHeight, 0);
        setImage(itemImage);
    }

    public static void loadImage() throws IOException
    {
        itemImage = Image.createImage("/Item.png");
    }

    public void paint(Graphics g)
    {
        if (!hidden)
        {
            // For a non-negative counter this gives -2 to 2; the next line maps -2 through 1 to -2
            // and 2 to 0, so the item rides 2 pixels high four frames in five.
            this.bobOffset = GameCanvas.frameCounter % 5 - 2;
            this.bobOffset = this.bobOffset < 2?-2:(this.bobOffset == 2 || this.bobOffset == 3?0:2);

            g.setClip(x, y + this.bobOffset, frameWidth, frameHeight);

            // Shifting the sheet left by frame * frameWidth puts the chosen frame under the clip
            // at x; frame 2 of width 16 draws the sheet at x - 32.
            this.drawX = x - this.frame * this.frameWidth;
            g.drawImage(itemImage, this.drawX, y + this.bobOffset, Graphics.TOP | Graphics.LEFT);
        }
    }

    public int tick()
    {
        if (this.lives <= 0)
            return 1;
        int nx = this.x;
        int ny = this.y;
        if (GameCanvas.flashing)
        {
            this.x = nx + (this.velocityX > 0?4:-4);
        }
        else
        {
            this.x = nx + this.velocityX;
        }
        this.y = ny + this.velocityY;
        if (this.animDelay > 0)
        {
            --this.animTimer;
            if (this.animTimer <= 0)
            {
                this.animTimer = this.animDelay;
                // Odd frames step down and even frames step up, so frames 0 and 1 alternate, as do
                // 2 and 3.
                if (this.frame % 2 == 1)
                    --this.frame;
                else
                    ++this.frame;
            }
        }
        return 0;
    }
}
