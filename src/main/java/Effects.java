/*
 * Runs one of five animations inside a rectangle: drifting grey pixels, drifting drops, a fire
 * rising from the bottom, pulsing concentric ellipses, or twinkling crosses. start records the
 * rectangle, builds the arrays and tables for the chosen mode, and only then sets mode and
 * running. paint draws one frame of that mode per call and advances its state, so it needs start
 * to have run for the same mode first. All state is static and shared, so only one effect exists
 * at a time and a new start replaces the previous one's geometry. stop only clears running, and
 * the arrays stay allocated.
 */
import javax.microedition.lcdui.Graphics;

public final class Effects {
    /**
     * paint draws nothing until start sets this, and draws nothing again after stop.
     */
    public static boolean running = false;
    /**
     * Any value other than 1 to 5 still sets running, but paint then draws nothing.
     */
    public static int mode = 0;
    public static int originX = 0;
    public static int originY = 0;
    public static int width = 0;
    public static int height = 0;
    public static int particleCount = 0;
    public static int[] particleX = null;
    public static int[] particleY = null;
    public static int[] particleColor = null;
    /**
     * Columns with an index below this may become visible; paint raises it by 2 each frame, up to
     * dropColumns.
     */
    public static int activeDrops = 0;
    public static int dropColumns = 0;
    public static int[] dropX = null;
    public static int[] dropY = null;
    public static int[] dropSpeed = null;
    public static int[] dropColor = null;
    public static boolean[] dropVisible = null;
    /**
     * Selects which seed rows of fireHeat feed the fire this frame; it cycles, so the same random
     * seeds repeat in turn.
     */
    public static int fireRow = 0;
    /**
     * Random heat seeds, width cells per row; only the first height/4 rows are filled at start.
     */
    public static int[] fireHeat = null;
    /**
     * Working heat grid: rows 0 to rows-1 are drawn, and the two rows after them receive the seed
     * rows copied in each frame.
     */
    public static int[] fireBuffer = null;
    /**
     * Maps heat to color; heat stays below paletteSize because seeds start below it, and averaging
     * never exceeds its inputs.
     */
    public static int[] firePalette = null;
    public static int paletteSize = 0;

    // Mode 4 — concentric ellipse ripple. Each effect frame
    // draws all rings at once and advances rippleStep; when the step
    // passes rippleMaxStep the inset shrinks again so the rings pulse in and out.
    public static int rippleCount = 0;
    public static int rippleStep = 0;
    public static int rippleMaxStep = 0;
    public static int rippleStartR = 0, rippleStartG = 0, rippleStartB = 0;
    public static int rippleEndR = 0, rippleEndG = 0, rippleEndB = 0;
    public static int rippleStepR = 0, rippleStepG = 0, rippleStepB = 0;
    /**
     * Inset in pixels added per ring on each side, one value for each axis.
     */
    public static int ringStepX = 0, ringStepY = 0;

    // Mode 5 — twinkling star sprinkles.
    public static int starCount = 0;
    /**
     * Frames from phase 0 to full brightness; after that the star re-rolls its phase, size and
     * position.
     */
    public static int starPeriod = 0;
    /**
     * Exclusive bound passed to RandomUtil.nextIndex for each cross's length.
     */
    public static int starSize = 0;
    public static int[] starPhase = null;
    public static int[] starSizes = null;
    public static int[] starX = null;
    public static int[] starY = null;

    public static void start(int argX, int argY, int argWidth, int argHeight, int argMode) {
        originX = argX;
        originY = argY;
        width = argWidth;
        height = argHeight;

        switch (argMode) {
            case 1:
                // One and a half particles per pixel row, so height 100 gives 150; paint splits
                // them by index into four speed groups.
                particleCount = height + (height >> 1);
                particleX = new int[particleCount];
                particleY = new int[particleCount];
                particleColor = new int[particleCount];
                for (int i = 0; i < particleCount; i++) {
                    // X may start past width, and y may start at height or more; the first paint
                    // folds both back into the area with modulo.
                    particleX[i] = RandomUtil.nextIndex(width * 2);
                    particleY[i] = RandomUtil.nextIndex(height + 2);
                    final int v = RandomUtil.nextIndex(256);
                    // Multiplying by 65793 (0x010101) copies v into the red, green and blue bytes,
                    // and the high byte makes the color opaque.
                    particleColor[i] = 0xFF000000 | (v * 65793); // gray
                }
                break;
            case 2:
                activeDrops = 0;
                // One drop slot per two pixels of width; activeDrops starts at 0, so no drop can
                // appear yet.
                dropColumns = width >> 1;
                dropX = new int[dropColumns];
                dropSpeed = new int[dropColumns];
                dropY = new int[dropColumns];
                dropColor = new int[dropColumns];
                dropVisible = new boolean[dropColumns];
                for (int i = 0; i < dropColumns; i++) {
                    // Signed horizontal drift speed.
                    dropSpeed[i] = RandomUtil.nextIndex(5) - 2;
                    dropX[i] = RandomUtil.nextIndex(width);
                    dropY[i] = RandomUtil.nextIndex(height);
                    // Light grey shade.
                    final int shade = 154 + RandomUtil.nextIndex(100);
                    dropColor[i] = 0xFF000000 | (shade * 65793);
                    // Drops start hidden. updateDrops only makes a drop visible when it wraps past
                    // the bottom, so each one first appears at the top.
                    dropVisible[i] = false;
                }
                break;
            case 3: {
                // The palette gets height/2 entries, and the fire fills the bottom height/4 rows;
                // height 80 gives 40 colors and 20 rows.
                paletteSize = height >> 1;
                firePalette = new int[paletteSize];
                final int fireRows = height >> 2;
                // Two extra rows per grid let paint place the freshly copied seed rows directly
                // below the rows it draws.
                fireHeat = new int[width * (fireRows + 2)];
                fireBuffer = new int[width * (fireRows + 2)];
                final int count = width * fireRows;
                for (int i = 0; i < count; i++) {
                    fireHeat[i] = RandomUtil.nextIndex(paletteSize);
                }
                // The ramps run black to red over the first quarter of the palette, red to yellow
                // over the second quarter, and yellow to white over the last half; with 40 entries
                // the splits fall at 10 and 20.
                final int p1 = paletteSize >> 2;
                final int p2 = paletteSize >> 1;
                final int p3 = paletteSize;
                fillGradient(0, p1, 0, 255, 0, 0, 0, 0);
                fillGradient(p1, p2, 255, 255, 0, 255, 0, 0);
                fillGradient(p2, p3, 255, 255, 255, 255, 0, 255);
                fireRow = 0;
                break;
            }
            case 4:
                // Concentric ellipse ripple.
                rippleCount = 8;
                rippleStep = 0;
                rippleMaxStep = 8;
                rippleStartR = 128;
                rippleStartG = 128;
                rippleStartB = 128;
                rippleEndR = 255;
                rippleEndG = 255;
                rippleEndB = 255;
                // Integer division truncates: (255 - 128) / 8 = 15, so the innermost ring reaches
                // 128 + 7 * 15 = 233 rather than 255.
                rippleStepR = (rippleEndR - rippleStartR) / rippleCount;
                rippleStepG = (rippleEndG - rippleStartG) / rippleCount;
                rippleStepB = (rippleEndB - rippleStartB) / rippleCount;
                // A third of the width is split into rippleCount insets, so width 240 gives 10 px
                // per ring; the floor of 1 keeps rings apart when the width is under 24 px.
                ringStepX = (width / 3) / rippleCount;
                if (ringStepX == 0) {
                    ringStepX = 1;
                }
                ringStepY = (height / 3) / rippleCount;
                if (ringStepY == 0) {
                    ringStepY = 1;
                }
                break;
            case 5:
                // Twinkling star sprinkles — scatter small pulsing crosses in the area.
                starCount = 10;
                starPeriod = 8;
                starSize = 5;
                starPhase = new int[starCount];
                starSizes = new int[starCount];
                starX = new int[starCount];
                starY = new int[starCount];
                for (int i = 0; i < starCount; i++) {
                    starPhase[i] = RandomUtil.nextIndex(starPeriod);
                    starSizes[i] = RandomUtil.nextIndex(starSize);
                    // Stored positions already include the origin, so paint uses them without
                    // adding originX again.
                    starX[i] = RandomUtil.nextIndex(argWidth) + originX - (starSizes[i] >> 1);
                    starY[i] = RandomUtil.nextIndex(argHeight) + originY - (starSizes[i] >> 1);
                }
                break;
            default:
                break;
        }

        // These are set last, after the arrays for this mode exist, so paint never reaches a mode
        // before its data is in place.
        mode = argMode;
        running = true;
    }

    public static void stop() {
        running = false;
    }

    public static void paint(Graphics argGraphics) {
        if (!running) {
            return;
        }

        switch (mode) {
            case 1: {
                // Each quarter of the particles drifts left one pixel per frame
                // faster than the previous quarter.
                int s = 0;
                // Group bounds come from shifts; 150 particles split at 37, 75 and 113, giving
                // groups of 37, 38, 38 and 37.
                for (int i = 0; i < particleCount >> 2; i++) {
                    // Adding width before subtracting the speed keeps the operand non-negative, so
                    // particles leaving the left edge reappear at the right; the four groups move
                    // 1, 2, 3 and 4 px per frame.
                    particleX[i] = (particleX[i] + width - (s + 1)) % width;
                    // Y never changes; this only folds an initial y of height or more back into
                    // range.
                    particleY[i] = (particleY[i] + height) % height;
                    argGraphics.setColor(particleColor[i]);
                    argGraphics.fillRect(particleX[i] + originX, particleY[i] + originY, 1, 1);
                }

                s = 1;
                for (int i = particleCount >> 2; i < particleCount >> 1; i++) {
                    particleX[i] = (particleX[i] + width - (s + 1)) % width;
                    particleY[i] = (particleY[i] + height) % height;
                    argGraphics.setColor(particleColor[i]);
                    argGraphics.fillRect(particleX[i] + originX, particleY[i] + originY, 1, 1);
                }

                s = 2;
                for (int i = particleCount >> 1; i < particleCount - (particleCount >> 2); i++) {
                    particleX[i] = (particleX[i] + width - (s + 1)) % width;
                    particleY[i] = (particleY[i] + height) % height;
                    argGraphics.setColor(particleColor[i]);
                    argGraphics.fillRect(particleX[i] + originX, particleY[i] + originY, 1, 1);
                }

                s = 3;
                for (int i = particleCount - (particleCount >> 2); i < particleCount; i++) {
                    particleX[i] = (particleX[i] + width - (s + 1)) % width;
                    particleY[i] = (particleY[i] + height) % height;
                    argGraphics.setColor(particleColor[i]);
                    argGraphics.fillRect(particleX[i] + originX, particleY[i] + originY, 1, 1);
                }
                break;
            }
            case 2: {
                // Activate a couple of new drops per tick until the column
                // cap is reached; invisible ones get recycled below.
                final int batch = 2;

                // After n frames the first 2n columns, capped at dropColumns, may show; each one
                // appears only when it next wraps past the bottom.
                activeDrops += batch;
                if (activeDrops > dropColumns) {
                    activeDrops = dropColumns;
                }

                final int phases = 2;
                // Phase 0: even columns.
                updateDrops(0, phases, argGraphics);
                // Phase 1: odd columns (offset start, same stride).
                updateDrops(1, phases, argGraphics);
                break;
            }
            case 3: {
                // Upward fire: new heat rows copied into fireBuffer, lower rows diffuse upward.
                final int rows = height >> 2;
                // Steps the seed row through 0 to rows-1; with 20 rows, seeds are read from rows 0
                // to 19 in turn.
                fireRow = (fireRow + 1) % rows;

                // Seeds go into buffer rows rows and rows+1, just below the drawn region, where
                // the averaging below reads them.
                int targetRowA = width * rows;
                int targetRowB = targetRowA + width;
                int sourceRowA = width * fireRow;
                int sourceRowB = width * (fireRow + 1);
                for (int i = 0; i < width; i++) {
                    fireBuffer[targetRowA + i] = fireHeat[sourceRowA + i];
                    fireBuffer[targetRowB + i] = fireHeat[sourceRowB + i];
                }

                // Propagate heat upward with decay.
                final int propagateStart = width << 1; // 2*width
                final int propagateEnd = width * rows;
                // Average of the cell two rows below and the three cells one row below.
                for (int i = width; i < propagateEnd; i++) {
                    int heatSum = fireBuffer[i + propagateStart]
                        + fireBuffer[i - 1 + width]
                        + fireBuffer[i + width]
                        + fireBuffer[i + 1 + width];
                    int nextHeat = heatSum >> 2;
                    fireBuffer[i] = nextHeat > 0 ? (nextHeat - 1) : 0;
                }

                int bufferIndex = 0;
                // Buffer row 0 is drawn at y = height - rows, so the fire fills the lowest quarter
                // of the area and is hottest at its bottom edge.
                for (int y = height - rows; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        argGraphics.setColor(firePalette[fireBuffer[bufferIndex++]]);
                        argGraphics.fillRect(x + originX, y + originY, 1, 1);
                    }
                }
                break;
            }
            case 4: {
                // Rings are inset by a pulse that rises to rippleMaxStep and then falls back.
                final int e = (rippleStep > rippleMaxStep) ? (2 * rippleMaxStep - rippleStep) : rippleStep;

                // Ring 0 is the largest and darkest; each smaller, lighter disc is filled over the
                // previous one, so all rings stay visible. The inset applies on both sides, so
                // each ring shrinks by 2 * (ringStep * i + e).
                for (int i = 0; i < rippleCount; i++) {
                    argGraphics.setColor(rippleStartR + rippleStepR * i, rippleStartG + rippleStepG * i,
                        rippleStartB + rippleStepB * i);
                    argGraphics.fillArc(originX + ringStepX * i + e, originY + ringStepY * i + e,
                            width - (2 * ringStepX * i + 2 * e), height - (2 * ringStepY * i + 2 * e), 0, 360);
                }

                rippleStep++;
                if (rippleStep == 2 * rippleMaxStep) {
                    rippleStep = 0;
                }
                break;
            }
            case 5: {
                // Twinkle sprinkles — each star brightens as its phase advances.
                // When the phase reaches the period the star re-rolls its phase,
                // size and center.
                for (int i = 0; i < starCount; i++) {
                    // Brightness rises linearly with phase; with period 8, phase 0 gives 31 and
                    // phase 7 gives 255.
                    int v = (starPhase[i] + 1) * 255 / starPeriod;
                    argGraphics.setColor(v, v, v);
                    argGraphics.fillRect(starX[i], starY[i] - (starSizes[i] >> 1), 1, starSizes[i]); // vertical bar
                    argGraphics.fillRect(starX[i] - (starSizes[i] >> 1), starY[i], starSizes[i], 1); // horizontal bar
                    starPhase[i]++;
                    // Re-rolling the phase lets the next cycle start part-way bright, so the stars
                    // drift out of step with each other.
                    if (starPhase[i] == starPeriod) {
                        starPhase[i] = RandomUtil.nextIndex(starPeriod);
                        starSizes[i] = RandomUtil.nextIndex(starSize);
                        starX[i] = RandomUtil.nextIndex(width) + originX - (starSizes[i] >> 1);
                        starY[i] = RandomUtil.nextIndex(height) + originY - (starSizes[i] >> 1);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private static void fillGradient(int from, int to, int fromR, int toR, int fromG, int toG, int fromB, int toB) {
        // Writes entries from up to to-1, each channel moving i * d / span of the way; the last
        // entry stops one step short of the end color, and the next ramp starts there. For span 10
        // and red 0 to 255, entry 9 gets 229. An empty span writes nothing and never divides.
        int span = to - from;
        int dR = toR - fromR;
        int dG = toG - fromG;
        int dB = toB - fromB;
        for (int i = 0; i < span; i++) {
            firePalette[from + i] = 0xFF000000
                | ((fromR + i * dR / span) << 16)
                | ((fromG + i * dG / span) << 8)
                | (fromB + i * dB / span);
        }
    }

    private static void updateDrops(int phase, int phases, Graphics gc) {
        // Visits every phases-th column starting at phase, so the two calls in paint cover each
        // column once per frame.
        for (int i = phase; i < dropColumns; i += phases) {
            // Random walk on the drift speed, clamped to -2..2 just below.
            int drop = RandomUtil.nextSignedInt(4);
            dropSpeed[i] += drop;
            if (dropSpeed[i] > 2) {
                dropSpeed[i] = 2;
            } else if (dropSpeed[i] < -2) {
                dropSpeed[i] = -2;
            }

            // Drift horizontally and wrap around.
            if (dropX != null) {
                dropX[i] += dropSpeed[i];
            }
            // Adding width before % wraps drift past the left edge, so x -2 on width 100 becomes
            // 98; values past the right edge wrap to the left.
            dropX[i] = (dropX[i] + width) % width;

            // The drop falls at least 1 px per frame, plus a random extra.
            dropY[i] += 1 + RandomUtil.nextIndex(2);
            if (dropY[i] >= height) {
                // At the bottom the drop restarts at the top with its drift reversed, and from
                // then on it shows only if its column index is below activeDrops.
                dropVisible[i] = (i < activeDrops);
                dropY[i] = 0;
                dropSpeed[i] *= -1;
            }

            if (dropVisible[i]) {
                gc.setColor(dropColor[i]);
                int dropSize = 3 - phase; // phase 0 draws a 3x3 drop, odd columns are 1 px smaller
                gc.fillRect(dropX[i] + originX, dropY[i] + originY, dropSize, dropSize);
            }
        }
    }
}
