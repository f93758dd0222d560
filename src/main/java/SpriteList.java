import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Sprites are kept in ascending layer order by insertSorted.
 */
public final class SpriteList extends Vector {
    private Class kittyClass;
    private Class pickupClass;

    /**
     * Throwaway instances supply the exact classes that update and applyCollision compare with ==.
     */
    public SpriteList() {
        kittyClass = new Kitty().getClass();
        pickupClass = new Item().getClass();
    }

    /**
     * Applies the effect of a Kitty touching an Item.
     * The item loses a life. Depending on the item's frame the kitty is stunned
     * and time is lost, or the score, remaining time and bonus state change.
     *
     * @param held      Index of the Kitty sprite.
     * @param collider  Index of the sprite it overlaps.
     * @return    always false.
     */
    private boolean applyCollision(int held, int collider) {
        // The sprite at held is the one checked against the Kitty class, and the one at collider
        // against Item. Any other pairing changes nothing.
        Sprite kitty = (Sprite) elementAt(held);
        Sprite item = (Sprite) elementAt(collider);
        if (kitty.getClass() == this.kittyClass && item.getClass() == this.pickupClass) {
            item.lives--;
            // Item frames 22-23 stun the kitty and take 10 from timeLeft, floored at 0. Frames up
            // to 17 score 100 and set pendingItem to frame / 2. Frames 18-19 add time, and 20-21
            // score 300 and start flashing. Higher frames only set the heart.
            if (item.frame >= 22 && item.frame <= 23) {
                kitty.frame = 5;
                kitty.state = 8;
                if (GameCanvas.timeLeft > 10) {
                    GameCanvas.timeLeft -= 10;
                } else {
                    GameCanvas.timeLeft = 0;
                }
            } else {
                GameCanvas.heartSide = kitty.side;
                GameCanvas.heartTimer = 18;
                if (item.frame <= 17) {
                    GameCanvas.score += 100;
                    GameCanvas.pendingItem = item.frame / 2;
                    GameCanvas.fullRedraw = true;
                } else if (item.frame >= 18 && item.frame <= 19) {
                    GameCanvas.leftMessageTimer = kitty.side == 1 ? 20 : 120;
                    // e.g. 45 becomes 55, while 50 or more becomes 60.
                    if (GameCanvas.timeLeft < 50) {
                        GameCanvas.timeLeft += 10;
                    } else {
                        GameCanvas.timeLeft = 60;
                    }
                } else if (item.frame >= 20 && item.frame <= 21) {
                    GameCanvas.rightMessageTimer = kitty.side == 1 ? 20 : 120;
                    GameCanvas.score += 300;
                    GameCanvas.fullRedraw = true;
                    GameCanvas.flashing = true;
                    GameCanvas.flashTimer = 0;
                }
            }
        }
        return false;
    }

    /**
     * <p>Update every sprite in the container.</p>
     *
     * <p>Each sprite is ticked and removed when its tick asks for it. Every Kitty
     * is then tested for an overlap with another sprite and the collision applied.</p>
     */
    public final void update() {
        Sprite test = null;
        int result = 0;
        int i = 0;
        while (i < size()) {
            try {
                test = (Sprite)elementAt(i);
                result = test.tick();
                // After a removal the next sprite slides into index i, so i only advances when
                // nothing is removed. A sprite that throws is skipped.
                if ((result & 1) == 1) {
                    removeElementAt(i);
                } else {
                    if (test.getClass() == this.kittyClass) {
                        // This is the first overlapping sprite in list order, which may be another
                        // Kitty; applyCollision ignores that case.
                        int j = findOverlap(test); // collider
                        if (j >= 0) {
                            applyCollision(i, j);
                        }
                    }
                    i++;
                }
            } catch (Exception e) {
                i++;
            }
        }
    }

    /**
     * Render all sprites in the container to the Graphics gc parameter.
     * @param gc Graphic canvas to draw to.
     */
    public final void paint(Graphics gc) {
        // Drawing runs from the last index to the first. Under the ascending order from
        // insertSorted, lower layer values are painted last and end up on top. Each sprite's paint
        // replaces the clip, and a sprite that throws is skipped.
        for (int i = size() - 1; i >= 0; i--) {
            try {
                ((Sprite) elementAt(i)).paint(gc);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Add a new sprite to vector sorted by the element's layer value.
     * @param element   Sprite to add.
     * @return   The index element was inserted into the container. 
     */
    public final int insertSorted(Sprite element) {
        // layer2 starts at layer1 + 1 so an empty list inserts at 0. The search stops at the first
        // equal layer it meets and inserts just after it, e.g. layers 1, 2, 2, 3 take a new 2 at
        // index 3.
        int left = 0;
        int right = size();
        int layer1 = element.layer;
        int layer2 = layer1 + 1;

        int mid = 0;
        while (right > left) {
            mid = (left + right) / 2;
            layer2 = ((Sprite) elementAt(mid)).layer;
            if (layer1 < layer2) {
                right = mid;
            } else {
                left = mid + 1;
            }
            if (layer1 == layer2) {
                break;
            }
        }
        if (layer1 >= layer2) {
            mid++;
        }
        insertElementAt(element, mid);
        return mid;
    }

    /**
     * Detect if a parameter sprite has collided with any of the container sprites.
     * @param t  Sprite to test with.
     * @return   The first overlapping element in the container. -1: none
     */
    private int findOverlap(Sprite t) {
        // Compares frame bounds, not the hitbox fields, and skips t itself by identity.
        for (int i = 0; i < size(); i++) {
            try {
                Sprite s;
                if ((s = ((Sprite) elementAt(i))) != t) {
                    if (t.overlaps(s)) {
                        return i;
                    }
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }
}
