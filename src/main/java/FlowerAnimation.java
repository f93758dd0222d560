/*
 * Animates a transition over a rectangle using the frame, lives and geometry fields inherited from
 * Sprite. configure sets the rectangle, length, direction and layer and restarts at frame 0. tick
 * advances one step and, at the last frame, either restarts or returns 1 once when lives runs out.
 * paint draws the current frame as strips, bands, squares, a pie sweep, bars or a flower field,
 * chosen by layer. Direction 0 shrinks the covered area frame by frame and other directions grow
 * it. When mirrored the shapes are filled with a grey; otherwise they are clips through which the
 * screen image shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlowerAnimation extends Sprite {
	public int direction;
	public boolean mirrored;
	public Image flowerImage;
	/**
	 * Flattened x,y grid cells from 0 to 6, 42 pairs in all; layer 7 puts a flower at cell * 45 -
	 * 6, so cell 0 is at -6 and cell 6 at 264.
	 */
	public int[] positions;
	/**
	 * Layer 7 adds to this once per paint for direction 0 and once per loop pass otherwise;
	 * nothing in this class reads it.
	 */
	public int counter;

	public FlowerAnimation() {
		positions = new int[] { 1, 2, 3, 3, 4, 1, 2, 5, 0, 1, 1, 3, 3, 2, 2, 0,
				4, 5, 5, 2, 0, 5, 4, 2, 3, 1, 2, 3, 0, 3, 0, 0, 3, 4, 5, 5, 5,
				1, 4, 0, 1, 5, 3, 6, 0, 6, 2, 1, 5, 6, 2, 2, 2, 6, 0, 2, 4, 4,
				5, 0, 1, 0, 3, 5, 4, 6, 5, 3, 5, 4, 1, 4, 1, 6, 4, 3, 3, 0, 0,
				4, 1, 1, 2, 4 };
		counter = 0;
	}

	public final int tick() {
		// A negative lives is never decremented below, so such a sprite restarts forever.
		if (hidden || lives == 0) {
			return 0;
		}
		animate();
		if (frame == frameCount - 1) {
			// Lives drop only on the last frame, so they count whole passes. Reaching 0 returns 1
			// once; direction 0 then hides the sprite, while other directions keep painting the
			// last, fully grown frame.
			if ((lives > 0) && (--lives == 0)) {
				if (direction == 0) {
					hidden = true;
				}
				return 1;
			}
			reset();
		}
		return 0;
	}

	public final void paint(Graphics g, Image screen) {
		if (!hidden) {
			// With no image to clip through, the filled variant is forced.
			if (screen == null) {
				mirrored = true;
			}
			int color = 0;
			// grey level (with alpha) that follows the animation progress
			if (((layer == 5)|| (mirrored)) && (frameCount != 0)) {
				// Progress p is frameCount - (frame + 1) for direction 0 and frame + 1 otherwise,
				// scaled to 0..127 and copied into each byte. Example: frameCount 8, frame 1 gives
				// level 31 for direction 1 or 95 for direction 0.
				color = (((direction == 0 ? frameCount - (frame + 1): frame + 1)
						* 127 / frameCount) << 24)
						| (((direction == 0 ? frameCount - (frame + 1): frame + 1)
								* 127 / frameCount) << 16)
						| (((direction == 0 ? frameCount - (frame + 1): frame + 1)
								* 127 / frameCount) << 8)
						| ((direction == 0 ? frameCount - (frame + 1)
								: frame + 1)
								* 127 / frameCount);
			}
			g.setColor(color);
			switch (layer) {
			case 1:
				g.setColor(color);
				// Vertical strips repeat every frameCount pixels, so frameCount must be positive.
				// Each strip is frameCount - frame or frame + 1 wide; at frameCount 8, frame 2
				// that is 6 or 3.
				for (int i = offsetX; i < (offsetX + hitboxWidth); i += frameCount) {
					if (direction == 0) {
						if (mirrored) {
							g.fillRect(i, offsetY, frameCount - frame,
									hitboxHeight);
						} else {
							g.setClip(i, offsetY, frameCount - frame,
									hitboxHeight);
							// The image is centred on the rectangle, and only this strip of it
							// passes the clip.
							g.drawImage(screen, offsetX + (hitboxWidth >> 1),
									offsetY + (hitboxHeight >> 1),
									(Graphics.HCENTER) | (Graphics.VCENTER));
						}
					} else {
						if (mirrored) {
							g.fillRect(i, offsetY, frame + 1, hitboxHeight);
						} else {
							g.setClip(i, offsetY, frame + 1, hitboxHeight);
							g.drawImage(screen, offsetX + (hitboxWidth >> 1),
									offsetY + (hitboxHeight >> 1),
									(Graphics.HCENTER) | (Graphics.VCENTER));
						}
					}
				}
				break;
			case 2:
				g.setColor(color);
				// Both variants end one row past the band, so the lit part stays anchored to each
				// band's bottom edge.
				for (int i = offsetY; i < (offsetY + hitboxHeight); i += frameCount) {
					if (direction == 0) {
						if (mirrored) {
							g.fillRect(offsetX, i + (frame + 1), hitboxWidth,
									frameCount - frame);
						} else {
							g.setClip(offsetX, i + (frame + 1), hitboxWidth,
									frameCount - frame);
							g.drawImage(screen, offsetX + (hitboxWidth >> 1),
									offsetY + (hitboxHeight >> 1),
									(Graphics.HCENTER) | (Graphics.VCENTER));
						}
					} else {
						if (mirrored) {
							g.fillRect(offsetX, i + (frameCount - frame),
									hitboxWidth, frame + 1);
						} else {
							g.setClip(offsetX, i + (frameCount - frame),
									hitboxWidth, frame + 1);
							g.drawImage(screen, offsetX + (hitboxWidth >> 1),
									offsetY + (hitboxHeight >> 1),
									(Graphics.HCENTER) | (Graphics.VCENTER));
						}
					}
				}
				break;
			case 3:
				g.setColor(color);
				// Like layer 2 but sideways: the lit part stays anchored to each strip's right
				// edge.
				for (int i = offsetX; i < (offsetX + hitboxWidth); i += frameCount) {
					if (direction == 0) {
						if (mirrored) {
							g.fillRect(i + (frame + 1), offsetY, frameCount
									- frame, hitboxHeight);
						} else {
							g.setClip(i + (frame + 1), offsetY, frameCount
									- frame, hitboxHeight);
							g.drawImage(screen, offsetX + (hitboxWidth >> 1),
									offsetY + (hitboxHeight >> 1),
									(Graphics.HCENTER) | (Graphics.VCENTER));
						}
					} else {
						if (mirrored) {
							g.fillRect(i + (frameCount - frame), offsetY,
									frame + 1, hitboxHeight);
						} else {
							g.setClip(i + (frameCount - frame), offsetY,
									frame + 1, hitboxHeight);
							g.drawImage(screen, offsetX + (hitboxWidth >> 1),
									offsetY + (hitboxHeight >> 1),
									(Graphics.HCENTER) | (Graphics.VCENTER));
						}
					}
				}
				break;

			case 4:
				g.setColor(color);
				// The squares repeat on a grid of twice frameCount, each 2 * (frameCount - frame)
				// or 2 * (frame + 1) on a side.
				for (int i = offsetX; i < (offsetX + hitboxWidth); i += (2 * frameCount)) {
					for (int j = offsetY; j < (offsetY + hitboxHeight); j += (2 * frameCount)) {
						if (direction == 0) {
							if (mirrored) {
								g.fillRect(i, j, 2 * (frameCount - frame), 2 * (frameCount
										- frame));
							} else {
								g.setClip(i, j, 2 * (frameCount - frame), 2 * (frameCount
										- frame));
								g.drawImage(screen, offsetX
										+ (hitboxWidth >> 1), offsetY
										+ (hitboxHeight >> 1),
										(Graphics.HCENTER) | (Graphics.VCENTER));
							}
						} else {
							if (mirrored) {
								g.fillRect(i, j, 2 * (frame + 1),
										2 * (frame + 1));
							} else {
								g.setClip(i, j, 2 * (frame + 1),
										2 * (frame + 1));
								g.drawImage(screen, offsetX
										+ (hitboxWidth >> 1), offsetY
										+ (hitboxHeight >> 1),
										(Graphics.HCENTER) | (Graphics.VCENTER));
							}
						}
					}
				}
				break;
			case 5:
				g.setColor(color);
				// Example: frameCount 8, frame 1 gives 90 degrees. The ellipse is twice the
				// rectangle and centred on it, so it covers every corner. In fillArc, 90 is twelve
				// o'clock and negative arcs run clockwise. Direction 1 fills arc degrees clockwise
				// from the top, and direction 0 fills the other 360 - arc.
				int arc = 360 * (frame + 1) / frameCount;
				// Without a screen image the caller's clip is put back afterwards.
				int clipX = g.getClipX(), clipY = g.getClipY();
				int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
				g.setClip(offsetX, offsetY, hitboxWidth, hitboxHeight);
				if (direction == 0) {
					g.fillArc(offsetX - (hitboxWidth >> 1), offsetY
							- (hitboxHeight >> 1), 2 * hitboxWidth, 2
							* hitboxHeight, 90 - arc, -(360 - arc));
				} else {
					g.fillArc(offsetX - (hitboxWidth >> 1), offsetY
							- (hitboxHeight >> 1), 2 * hitboxWidth, 2
							* hitboxHeight, 90, -arc);
				}
				if (screen == null) {
					g.setClip(clipX, clipY, clipWidth, clipHeight);
				} else {
					g.setClip(0, 0, screen.getWidth(), screen.getHeight());
				}
				break;

			case 6:
				g.setColor(color);
				g.setClip(offsetX, offsetY, hitboxWidth, hitboxHeight);
				if (direction == 0) {
					// The bars move 16 pixels per frame. Direction 0 shrinks a top bar from half
					// the height and a bottom bar of (6 - frame) * 16 measured up from
					// hitboxHeight.
					g.fillRect(offsetX, offsetY, hitboxWidth, (hitboxHeight >> 1)
							- (frame << 4));
					g.fillRect(offsetX, hitboxHeight - ((6 - frame) << 4),
							hitboxWidth, ((6 - frame) << 4));
				} else {
					g.fillRect(offsetX, offsetY, hitboxWidth, frame << 4);
					g.fillRect(offsetX, hitboxHeight - (frame << 4), hitboxWidth,
							frame << 4);
				}
				g.setClip(0, 0, frameWidth, frameHeight);
				break;

			case 7:
				// Any exception here, such as indexing past the 84-entry table when frame is
				// outside 0 to 7, is swallowed and ends this pass.
				try {
					g.setClip(0, 0, hitboxWidth, hitboxHeight);
					if (direction == 0) {
						counter++;
						// Draws the first (7 - frame) * 6 pairs, last first: 42 at frame 0 and
						// none at frame 7.
						for (int i = (7 - frame) * 6 - 1; i >= 0; i--) {
							g.drawImage(flowerImage, positions[i * 2] * 45 - 6,
									positions[i * 2 + 1] * 45 - 6, 0);
						}
					} else {
						// Draws the first frame * 6 pairs, 42 at frame 7. Direction 90 leaves out
						// 12 fixed indices, which still count in counter.
						for (int i = 0; i < (frame * 6); i++) {
							if (!((direction == 90) && ((i == 27) || (i == 0)
									|| (i == 25) || (i == 6) || (i == 11)
									|| (i == 9) || (i == 14) || (i == 5)
									|| (i == 13) || (i == 1) || (i == 37) || (i == 33)))) {
								g.drawImage(flowerImage,
										positions[i * 2] * 45 - 6, positions[i
												* 2 + 1] * 45 - 6, 0);
							}
							counter++;
						}
					}
				} 
				catch (Exception ex) {
				}
				break;

			default:
				g.setColor(color);
				// Any other layer uses horizontal bands anchored to each band's top.
				for (int i = offsetY; i < (offsetY + hitboxHeight); i += frameCount) {
					if (direction == 0) {
						if (mirrored) {
							g.fillRect(offsetX, i, hitboxWidth, frameCount
									- frame);
						} else {
							g.setClip(offsetX, i, hitboxWidth, frameCount
									- frame);
							g.drawImage(screen, offsetX + (hitboxWidth >> 1),
									offsetY + (hitboxHeight >> 1),
									(Graphics.HCENTER) | (Graphics.VCENTER));
						}
					} else {
						if (mirrored) {
							g.fillRect(offsetX, i, hitboxWidth, frame + 1);
						} else {
							g.setClip(offsetX, i, hitboxWidth, frame + 1);
							g.drawImage(screen, offsetX + (hitboxWidth >> 1),
									offsetY + (hitboxHeight >> 1),
									(Graphics.HCENTER) | (Graphics.VCENTER));
						}
					}
				}
			}
		}
	}

	private void reset() {
		frame = 0;
		// Filled or image-clipped drawing is picked with a one-in-two chance on each restart.
		mirrored = RandomUtil.nextIndex(2) == 0;
		hidden = false;
	}

	public final void configure(int offsetX, int offsetY, int hitboxWidth,
			int hitboxHeight, int frameCount, int direction, int layer,
			int lives) {
		// reset runs after the fields are set, so the animation starts at frame 0 and visible.
		this.frameStep = 1;
		this.animTimer = 1;
		this.animDelay = 1;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.hitboxWidth = hitboxWidth;
		this.hitboxHeight = hitboxHeight;
		this.frameCount = frameCount;
		this.direction = direction;
		this.layer = layer;
		this.lives = lives;
		reset();
		try{
			// The image is loaded once and kept across configure calls; after a failed load it
			// stays null and is retried on the next call.
			if(flowerImage == null){
				flowerImage = Image.createImage("/Flower.png");
			}
		} catch (Exception ex){				
		}
	}
}
