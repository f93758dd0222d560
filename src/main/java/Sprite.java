import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A class to represent rendered graphical objects.
 * Sprites can be animated by cycling through an image's frames.
 * They can be drawn onto a graphic context and their intersection tested against other sprites. 
 */
public class Sprite {
    public Image image = null; // sets via setImage
    /** The current image frame to display in paint.
     *  Use to advance frames without having to call paint(Graphics).  */
    public int frame = 0; // current frame to display in paint.
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int frameCount = 0; // frames in the image file
    public int frameStep = 0; // Frame step distance : -1 regress, 1 advances
    public int animDelay = 0;
    public int animTimer = 0;
    public int x = 0;
    public int y = 0;
    public int layer = 0;
    public int velocityX = 0;
    public int velocityY = 0;
    public boolean hidden = false;
    public int offsetX = 0;
    public int offsetY = 0;
    public int hitboxWidth = 0;
    public int hitboxHeight = 0;
    public int lives = 1; // a Kitty asks for removal from SpriteList when <=0
    /** Use differently based on sub-class. */
    public byte state = 0;
    public byte side = 0; // Side of the board: 1 is left.

    public Sprite() {
    }

    /**
     * Create a new Sprite object.
     * @param currentFrame      Initial frame index.
     * @param frameDirection 	Offset to frame parameter when advancing animations.
     * e.g. +1: Drawing frame 0, next frame is 1.
     * -1: Drawing frame 1, next frame is 0.
     * (frames wrap around at frameCount.)
     * @param speed             Cycles before animating (0 or less: none).
     * @param totalFrames      	Frame count in field image to enumerate.
     * @param x                 Draw position on the x axis.
     * @param y                 Draw position on the y axis.
     * @param vX                Horizontal velocity.
     * @param vY                Vertical velocity.
     * @param layer             Layer positioning for drawing -- higher numbers go on-top (drawn after) lower values.
     * @param hitboxWidth       Hitbox width.
     * @param hitboxHeight      Hitbox height.
     * @param offsetX           Unused.
     */
    public Sprite(
                  int currentFrame,
                  int frameDirection,
                  int speed,
                  int totalFrames,
                  int x,
                  int y,
                  int vX,
                  int vY,
                  int layer,
                  int hitboxWidth,
                  int hitboxHeight,
                  int offsetX) {
        this.x = x;
        this.y = y;
        velocityX = vX;
        velocityY = vY;
        frame = currentFrame;
        frameCount = totalFrames;
        frameStep = frameDirection;
        // The timer starts full, so the first frame change comes after speed ticks.
        animTimer = speed;
        animDelay = speed;
        this.layer = layer;
        this.offsetX = 0;
        this.offsetY = 0;
        this.hitboxWidth = hitboxWidth;
        this.hitboxHeight = hitboxHeight;
        lives = 1;
    }

    /**
     * Defines the image file to use, reads the width and height values and updates Sprite.
     * @param i Image to associate with the Sprite.
     */
    public final void setImage(Image i) {
        // frameCount must be nonzero and the image non-null before this call. A 280 px strip of 7
        // frames gives 40 px frames, and any remainder pixels are dropped.
        image = i;
        frameWidth = image.getWidth() / frameCount;
        frameHeight = image.getHeight();
    }

    /**
     * If animDelay > 0 then after <em>animDelay</em> cycles Sprite.frame is advanced by Sprite.frameStep.
     */
    public final void animate() {
        // Animate
        if (animDelay > 0) {
            if (--animTimer <= 0) {
                animTimer = animDelay;
                frame = frame + frameStep;
                // Wraps both ways, e.g. with 4 frames a step of -1 from frame 0 gives 3.
                if (frame >= frameCount) {
                    frame = 0;
                } else if (frame < 0) {
                    frame = frameCount - 1;
                }
            }
        }
    }

    /**
     * Advances the sprite's animation.
     * @return  0; subclasses return 1 to ask for removal.
     */
    public int tick() {
        animate();
        return 0;
    }

    /** Draws the Sprite's current frame to the passed graphic context,
     *  clipped to the frame's bounds.
     *  @param g graphic context to draw to; its clip is set to the frame's bounds. */
    public void paint(Graphics g) {
        if (hidden) {
            return;
        }
        // The whole strip is drawn shifted left by frame * frameWidth, so only the current frame
        // falls inside the clip. The clip stays set on g afterwards.
        g.setClip(x, y, frameWidth, frameHeight);
        g.drawImage(image, x - frame * frameWidth, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Checks if the passed sprite is intersected with this sprite.
     * @param t Sprite to check for.
     * @return true : if intersected, false otherwise. 
     */
    public final boolean overlaps(Sprite t) {
        if (t != this) {
            // Uses frame sizes, so hitboxWidth and hitboxHeight play no part in collisions.
            return intersects(t.x, t.y, t.frameWidth, t.frameHeight);
        }
        return false;
    }

    /**
     * Checks if passed coordinates (as a rectangle) intersect this sprite.
     * @param x         X-axis to check.
     * @param y         Y-axis to check.
     * @param width     Width of the overlapping area.
     * @param height    Height of the overlapping area.
     * @return  True  - intersecting sprite bounds, false otherwise.
     */
    public final boolean intersects(int x, int y, int width, int height) {
        // The comparisons are strict, so rectangles that only share an edge do not intersect, e.g.
        // x 0 with width 10 against x 10.
        return ((x < this.x + this.frameWidth) &&
        (this.x < x + width) &&
        (y < this.y + this.frameHeight) && 
        (this.y < y + height));
    }
}
