/*
 * A kitten sprite whose tick moves it vertically by velocityY, keeps it inside its half of the
 * screen, and picks walking, bouncing, stunned or fallen frames. When it misses the board, tick
 * starts the shared reset and time penalty in GameCanvas. The images are static and must be loaded
 * through loadImages before the side constructor runs, because setImage measures the image it is
 * given. paint draws the current frame raised a few pixels when the kitten is at board level, and
 * tick returns 1 once lives reaches zero so SpriteList removes it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Kitty extends Sprite {
    /**
     * Shared by every instance; null until loadImages runs.
     */
    public static Image rightImage;
    public static Image leftImage;
    /**
     * Number of pixels paint raises the drawing by; it is recomputed on every paint.
     */
    public int clipOffset;

    public Kitty() {
        super();
    }

    /**
     * Create a new Kitty object.
     * @param x             Initial x draw position.
     * @param y             Initial y draw position.
     * @param width         Hitbox width.
     * @param height        Hitbox height.
     * @param side          Initial kitten side to use (1: Left, 2: Right).
     */
    public Kitty(int x, int y, int width, int height, byte side) {
        // Starts at frame 0 with a step of 1, advances every 3 ticks over 7 frames, sits on layer
        // 1 and has no velocity.
        super(0, 1, 3, 7, x, y, 0, 0, 1, width, height, 0);
        this.side = side;
        if (side == 1) {
            super.setImage(leftImage);
        } else {
            super.setImage(rightImage);
        }
    }

    /**
     * Aquisition of the Kitty images.
     * @throws IOException thrown by a sub call in the image file reading api.  
     */
    public static void loadImages() throws IOException {
        leftImage = Image.createImage("/Kitty1.png");
        rightImage = Image.createImage("/Kitty2.png");
    }

    public final void paint(Graphics g) {
        if (this.hidden) {
            return;
        }
        // When y is below 241 the kitten is drawn at its true y. At 241 or more, the lift depends
        // on the distance from the board's outer edge: a left kitten at boardX + 25 gets 10, at
        // boardX + 15 gets 8, and closer gets 3. The right side mirrors this against boardX + 195.
        clipOffset = 0;
        if (y >= 241) {
            if (side == 1) {
                if (x > (GameCanvas.boardX + 20)) {
                    clipOffset = 10;
                } else if (x > (GameCanvas.boardX + 10)) {
                    clipOffset = 8;
                } else {
                    clipOffset = 3;
                }
            } else if ((x + frameWidth) < (GameCanvas.boardX + 195 - 20)) {
                clipOffset = 10;
            } else if ((x + frameWidth) < (GameCanvas.boardX + 195 - 10)) {
                clipOffset = 8;
            } else {
                clipOffset = 3;
            }
        }
        // The clip and the image are both shifted up by clipOffset, so the chosen frame still
        // falls inside the clip.
        g.setClip(x, y - clipOffset, frameWidth, frameHeight);
        g.drawImage(image, x - super.frame * frameWidth, y - clipOffset,
                Graphics.TOP | Graphics.LEFT);
    }

    public final int tick() {
        // Returning 1 asks SpriteList.update to remove this sprite.
        if (lives <= 0) {
            return 1; // delete sprite
        }
        int thisLeft = x;
        int centerX = x + frameWidth / 2;
        int thisTop = y;
        int newY = thisTop + velocityY;

        // Animate
        if (animDelay > 0) {
            // The frame changes only once every animDelay ticks, which the constructor sets to 3.
            if (--animTimer <= 0) {
                animTimer = animDelay;
                // Frames 0 to 4 are motion frames. Strictly between y 47 and 241 the kitten
                // alternates 0 and 1; at or beyond either limit it alternates 2 and 3.
                if (frame < 5) {
                    if (thisTop > 47 && thisTop < 241) {
                        if ((frame == 0 || frame == 1)) {
                            // walk cycle.
                            if (frame == 0) {
                                frame = 1;
                            } else {
                                frame = 0;
                            }
                        } else {
                            frame = 0;
                        }
                    } else {
                        if (frame == 2) {
                            frame = 3;
                        } else {
                            frame = 2;
                        }
                    }
                }

                // Frames 5 and 6 are the stunned pair set on a hit, and they alternate until the
                // state countdown ends.
                if (frame == 5) {
                    frame = 6;
                } else if (frame == 6) {
                    frame = 5;
                }

                // Count down the hit state; back to frame 0 near its end.
                if (super.state > 0) {
                    --super.state;
                }
                // A hit sets state to 8; one is taken off per animation step, and reaching 1
                // restores frame 0, so the stun lasts 7 steps, or 21 ticks at the default delay.
                if (super.state == 1) {
                    frame = 0;
                }
            }
        }

        if ((newY >= 241) || (newY <= 47)) {
            // Missed the board: keep falling past the bottom.
            if ((centerX < GameCanvas.boardX) || (centerX > (GameCanvas.boardX + 195))) {
                // A center outside boardX..boardX+195 at the bottom raises collisionHandled and
                // adds 5 px per tick until y passes 261.
                if (newY >= 241) {
                    GameCanvas.collisionHandled = true;
                    if (newY < 261) {
                        newY += 5;
                    }
                }
            }
            // Fallen out of view.
            if (newY >= 261) {
                frame = 4;
                // resetPending makes the 10-unit time penalty and the reset timer apply once per
                // fall, however many ticks the kitten stays below 261.
                if (!GameCanvas.resetPending) {
                    GameCanvas.resetPending = true;
                    GameCanvas.resetTimer = 8;
                    if (GameCanvas.timeLeft > 10) {
                        GameCanvas.timeLeft = GameCanvas.timeLeft - 10;
                    } else {
                        GameCanvas.timeLeft = 0;
                    }
                }
            }
            // Reached the top over the middle span: take the seesaw velocity.
            if ((newY <= 47) && ((thisLeft > 90) && (thisLeft + frameWidth < 150))) {
                // The middle span means x strictly above 90 and a right edge below 150.
                velocityY = GameCanvas.seesawLimit;
            }

            // Slide toward the board's outer edge.
            if ((newY >= 241)) {
                if ((side == 1) && thisLeft > (GameCanvas.boardX + 16)) {
                    thisLeft = thisLeft - 2;
                } else if ((side == 2) && ((thisLeft + frameWidth) < ((GameCanvas.boardX + 195) - 11))) {
                    thisLeft = thisLeft + 2;
                }
            }
        }

        // Move horizontally within the kitty's half of the screen.
        if (side == 1) {
            // Limits are checked before moving, so the kitten can end one velocity step past them.
            // On the left side with frameWidth 30, x 58 and velocityX 4, it moves to a right edge
            // of 92, and the next tick zeroes the velocity.
            if (velocityX > 0) {
                if ((thisLeft + frameWidth) <= 90) {
                    thisLeft = thisLeft + velocityX;
                } else {
                    velocityX = 0;
                }
            } else if (thisLeft > 0) {
                thisLeft = thisLeft + velocityX;
            } else {
                velocityX = 0;
            }
        } else {
            if (velocityX > 0) {
                if (thisLeft + frameWidth < 240) {
                    thisLeft = thisLeft + velocityX;
                } else {
                    velocityX = 0;
                }
            } else {
                if (thisLeft >= 150) {
                    thisLeft = thisLeft + velocityX;
                } else {
                    velocityX = 0;
                }
            }
        }

        x = thisLeft;
        y = newY;
        return 0;
    }
}
