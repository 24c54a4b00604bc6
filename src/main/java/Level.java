/*
 * Runs the gameplay screen one stage at a time. update() handles a pending reload first. It then
 * either steps both players and the active pooled objects or moves the free-scroll point, and
 * signals completion once both players hold their goal tiles. paint() draws the stage backdrop and
 * scans tileMap once per load to place players and spawn objects. It then positions the camera,
 * draws the visible tiles, spawns objects from marker tiles as they come into view, and draws the
 * HUD, objects, players, hint marker and scroll arrows. checkBounds resolves each actor's move
 * using isFalling, slidesOnSlope, canBePushed and tileAt, working against the shared static
 * tileMap and the active object list. paint and checkBounds both rewrite tileMap cells in place.
 * update only steps actors after paint has finished its first scan and set mapDrawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主场景 Game core (main gameplay screen)
 *
 */
public final class Level {

    /**
     * Current stage number. loadMap and the backdrop switch in paint recognise only 1 to 18.
     */
    public static byte stage;
    /**
     * Setting stage first and then this flag switches stages: the next update consumes the flag
     * before doing anything else that tick.
     */
    public static boolean needsReload;
    /**
     * Screen size copied from the canvas. It drives camera centring, the scroll clamps and the HUD
     * and arrow positions.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Loaded lazily by paint for stages 1–6. Entering stages 7–12 drops this reference when the
     * second backdrop loads.
     */
    public Image backImage;          // /back1.png
    public Image backImage2;         // /back2.png
    /**
     * Loaded lazily for stages 13–18, at which point backImage2 is dropped.
     */
    public Image flashImage;         // /flash.png
    /**
     * Both players are static, so constructing another Level replaces the players that every
     * Level.playerOne and Level.playerTwo reader sees.
     */
    public static Player playerTwo;  // 玩家2
    public static Player playerOne;  // 玩家1
    /**
     * Pool of the nine Heroes built in the constructor. Its active list, linked through next, is
     * what update, paint and every collision scan walk.
     */
    public SpriteList objectList;
    /**
     * Frames are indexed by tile id minus one in paint, so ids 1–102 use frames 0–101.
     */
    private SpriteSheet mapTiles;
    /**
     * Frame 1 is drawn when the hint test in paint passes, frame 0 otherwise.
     */
    private SpriteSheet playerSprite; // 当前玩家头顶的提示
    /**
     * Frame 1 is shown while scrolling, frame 0 otherwise.
     */
    private SpriteSheet borderSprite; // 右下角按钮
    /**
     * Each arrow animator is positioned per paint call, and is drawn and advanced only while the
     * scroll point can still move its way.
     */
    private SpriteSheet upArrowSprite;
    private Animator upArrow;      // 向上滚动按钮
    private SpriteSheet downArrowSprite;
    private Animator downArrow;    // 向下滚动按钮
    private SpriteSheet leftArrowSprite;
    private Animator leftArrow;    // 向左滚动按钮
    private SpriteSheet rightArrowSprite;
    private Animator rightArrow;   // 向右滚动按钮
    private SpriteSheet hudFrame;     // 左下角按钮
    /**
     * tileAt and the tile-rendering loop index tileMap up to these bounds, so a loaded grid needs
     * at least this many rows and columns.
     */
    public int mapCols = 32;  // 地图列数
    public int mapRows = 32; // 地图行数
    // Fixed 8x8 tile size
    private int tileWidth = 8;
    /**
     * Tile rendering in paint divides and multiplies by a literal 8 instead of these fields, so
     * the two must change together.
     */
    private int tileHeight = 8;
    /**
     * Indexed [row][col]. 0 is empty, 1–102 are drawn tiles, and 103 and above are spawn markers
     * that paint clears. Static and edited in place by paint and checkBounds.
     */
    public static byte[][] tileMap; // 地图数据
    /**
     * Top-left of the view in map pixels. paint clamps it so the clip window stays inside the map.
     */
    public int cameraX;
    public int cameraY;
    /**
     * Set equal to the screen size. Used for the camera clamp and for the range of visible tiles.
     */
    private int clipWidth;
    private int clipHeight;
    /**
     * Centre of the free-scroll view in map pixels. update moves it in 4 px steps and paint clamps
     * it so half a screen fits on each side.
     */
    public int scrollX;
    public int scrollY;
    /**
     * While set, update moves the scroll point instead of stepping actors, and the camera follows
     * scrollX/scrollY instead of the active player.
     */
    public boolean scrolling = false;
    // 滚动方向: 1=右, -1=左, 2=下, -2=上
    public byte keyDirection = 0;
    // Stage completion bits: 0x01 = player one on tile 68, 0x02 = player two on tile 72; 3 means stage complete
    public static byte doorsReached = 0;
    /**
     * Stays false until paint's first scan has placed the players and marker objects. update steps
     * no actor before then.
     */
    public boolean mapDrawn = false;
    // 当前控制的玩家: 0=玩家1, 1=玩家2
    public static byte activePlayer = 0;
    /**
     * Raised by pickups in checkBounds and shown in the HUD at x=110.
     */
    public static int stageScore;  // 本关分数
    public static byte stageItems;   // 5-point items collected, shown at x=57
    public static byte stageBonus;    // 8-point items collected, shown at x=15
    /**
     * Gets the same amounts as stageScore on every pickup.
     */
    public static int totalScore;
    public static byte totalItems;
    public static byte totalBonus;
    /**
     * Vertical lift of the hint marker above the player. It is 16 on every fifth tick and 14
     * otherwise.
     */
    private byte bobOffset;
    /**
     * Counts 1 to 99 and wraps to 0. It advances once per paint after mapDrawn is set.
     */
    private byte animTick;

    /**
     * Sheet load failures are only printed, and construction continues. stage 1 plus needsReload
     * makes the first update load stage 1. The pool holds nine Heroes.
     */
    public Level(GameCanvas canvas) {
        stage = 1;
        needsReload = true;
        // The clip matches the full screen, so the visible tile range and the camera clamp cover
        // the whole display.
        screenWidth = canvas.width;
        screenHeight = canvas.height;
        clipWidth = screenWidth;
        clipHeight = screenHeight;
        // Load tile sheets (10 = map tiles, 11 = sprites)
        try {
            // Ids 10 and 11 are the sheet ids the SpriteSheets below are built from.
            ImageCache.loadImage(10);
            ImageCache.loadImage(11);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives one rectangle per tile frame for mapTiles. paint relies on 102 frames existing for
        // tile ids up to 102.
        int[][] grid = SpriteSheet.makeFrameRects(0, 0, 102, 1, 8, 8);
        mapTiles = new SpriteSheet((byte) 10, 1);
        mapTiles.addSequence(grid, 0);
        grid = SpriteSheet.makeFrameRects(22, 0, 2, 1, 11, 11);
        playerSprite = new SpriteSheet((byte) 11, 1);
        playerSprite.addSequence(grid, 0);
        grid = SpriteSheet.makeFrameRects(0, 0, 2, 1, 11, 11);
        borderSprite = new SpriteSheet((byte) 11, 1);
        borderSprite.addSequence(grid, 0);
        // The arrow sheets get two rects each and a nonzero second argument to addSequence, unlike
        // the static sheets, and are then driven by Animator.advance(LOOP).
        grid = SpriteSheet.makeFrameRects(7, 10, 1, 2, 7, 8);
        upArrowSprite = new SpriteSheet((byte) 11, 1);
        upArrowSprite.addSequence(grid, 250);
        // Built at 0,0 because paint passes the screen position on every draw.
        upArrow = new Animator(upArrowSprite, 0, 0);
        grid = SpriteSheet.makeFrameRects(0, 10, 1, 2, 7, 8);
        downArrowSprite = new SpriteSheet((byte) 11, 1);
        downArrowSprite.addSequence(grid, 250);
        downArrow = new Animator(downArrowSprite, 0, 0);
        grid = SpriteSheet.makeFrameRects(22, 10, 1, 2, 7, 8);
        leftArrowSprite = new SpriteSheet((byte) 11, 1);
        leftArrowSprite.addSequence(grid, 250);
        leftArrow = new Animator(leftArrowSprite, 0, 0);
        grid = SpriteSheet.makeFrameRects(14, 10, 1, 2, 7, 8);
        rightArrowSprite = new SpriteSheet((byte) 11, 1);
        rightArrowSprite.addSequence(grid, 250);
        rightArrow = new Animator(rightArrowSprite, 0, 0);
        grid = SpriteSheet.makeFrameRects(44, 0, 1, 1, 11, 11);
        hudFrame = new SpriteSheet((byte) 11, 1);
        hudFrame.addSequence(grid, 0);
        // 初始化玩家
        // Two players and a pool of nine Heroes
        playerOne = new Player(this);
        playerTwo = new Player(this);
        Hero[] pool = new Hero[9];
        // All nine Heroes exist up front. Every spawn during paint draws from this fixed pool, and
        // releaseObjects returns them.
        for (int i = 0; i < pool.length; i++) pool[i] = new Hero(this);
        objectList = new SpriteList(pool);
    }

    /**
     * One logic tick. The completion check at the end runs whether or not the map has been drawn;
     * reload has already cleared the goal bits.
     */
    public final void update() {
        if (needsReload) {
            // reset empties the pool's active list before the new grid is installed, so the first
            // scan spawns into a fully returned pool.
            reset();
            // Drops goal bits left over from the previous stage, so a stale bit cannot complete
            // the new one.
            doorsReached = 0;
            // Makes the next paint rescan tileMap for player and spawn markers.
            mapDrawn = false;
            needsReload = false;
        }
        if (mapDrawn) {
            if (!scrolling) {
                // Both players step before the pooled objects, in a fixed order each tick: player
                // one, player two, then the active list from its head.
                playerOne.update();
                playerTwo.update();
                for (Sprite li = objectList.active; li != null; li = li.next) {
                    li.update();
                }
            } else {
                // 地图滚动动画
                switch (keyDirection) {
                    // Each scrolling tick moves the scroll point 4 px. paint clamps it afterwards,
                    // so holding a direction at a map edge stops there. keyDirection 0 leaves it
                    // still.
                    case 1: scrollX += 4; break;
                    case -1: scrollX -= 4; break;
                    case 2: scrollY += 4; break;
                    case -2: scrollY -= 4; break;
                }
            }
        }
        // Stage complete once both players stand on their goal tiles, unless the canvas is in state 11
        if (doorsReached == 3 && GameCanvas.state != 11) {
            // setState is called only when the state differs. Clearing doorsReached makes completion
            // fire once.
            if (playerOne.action != 9) playerOne.onAction((byte) 9);
            // Each player's onAction is only called when its action differs from the target, so
            // repeated completion ticks don't restart those states.
            if (playerTwo.action != 12) playerTwo.onAction((byte) 12);
            GameCanvas.setState((byte) 10);
            doorsReached = 0;
        }
    }

    /**
     * Order matters: objects go back to the pool first, then the new grid replaces tileMap.
     */
    private void reset() {
        releaseObjects();
        loadMap();
    }

    /**
     * Picks the grid for the current stage from TileData, which groups the stages three per
     * method. Each method is passed the stage number itself.
     */
    private static void loadMap() {
        byte[][] map = null;
        switch (stage) {
            case 1: map = TileData.stagesOneToThree(1); break;
            case 2: map = TileData.stagesOneToThree(2); break;
            case 3: map = TileData.stagesOneToThree(3); break;
            case 4: map = TileData.stagesFourToSix(4); break;
            case 5: map = TileData.stagesFourToSix(5); break;
            case 6: map = TileData.stagesFourToSix(6); break;
            case 7: map = TileData.stagesSevenToNine(7); break;
            case 8: map = TileData.stagesSevenToNine(8); break;
            case 9: map = TileData.stagesSevenToNine(9); break;
            case 10: map = TileData.stagesTenToTwelve(10); break;
            case 11: map = TileData.stagesTenToTwelve(11); break;
            case 12: map = TileData.stagesTenToTwelve(12); break;
            case 13: map = TileData.stagesThirteenToFifteen(13); break;
            case 14: map = TileData.stagesThirteenToFifteen(14); break;
            case 15: map = TileData.stagesThirteenToFifteen(15); break;
            case 16: map = TileData.stagesSixteenToEighteen(16); break;
            case 17: map = TileData.stagesSixteenToEighteen(17); break;
            case 18: map = TileData.stagesSixteenToEighteen(18); break;
            // A stage outside 1–18 returns without assigning, so tileMap keeps the previous grid.
            default: return;
        }
        // paint zeroes spawn cells and rewrites item cells in this array in place, and checkBounds
        // zeroes collected items.
        tileMap = map;
    }

    // 从对象池取出一个对象
    private Hero pollObject() {
        // The cast holds because the constructor filled the pool only with Hero instances.
        return (Hero) objectList.acquire();
    }

    /**
     * Passes the object to objectList.release. releaseObjects uses this to return every listed
     * object.
     */
    public final void releaseObject(Hero object) {
        objectList.release(object);
    }

    /**
     * Draw order: backdrop, one-time marker scan, camera, tiles, HUD counters, objects, players,
     * hint marker, scroll arrows and corner buttons. Each later draw sits on top of the earlier
     * ones.
     */
    public final void paint(Graphics g) {
        // ---- 绘制背景 ----
        switch (stage) {
            // Each backdrop loads on first use. Load exceptions are swallowed, leaving the field
            // null. Stages outside 1–18 draw no backdrop.
            case 1: case 2: case 3: case 4: case 5: case 6:
                if (backImage == null) {
                    try {
                        backImage = Image.createImage("/back1.png");
                    } catch (Exception e) {
                    }
                }
                // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so the image's top-left
                // corner sits at the screen origin.
                g.drawImage(backImage, 0, 0, 20);
                break;
            case 7: case 8: case 9: case 10: case 11: case 12:
                if (backImage2 == null) {
                    // Moving into stages 7–12 releases the first backdrop as the second is loaded.
                    // Only one of the two is normally held at a time.
                    backImage = null;
                    try {
                        backImage2 = Image.createImage("/back2.png");
                    } catch (Exception e) {
                    }
                }
                g.drawImage(backImage2, 0, 0, 20);
                break;
            case 13: case 14: case 15: case 16: case 17: case 18:
                if (flashImage == null) {
                    // Stages 13–18 release the second backdrop in the same way before loading the
                    // third.
                    backImage2 = null;
                    try {
                        flashImage = Image.createImage("/flash.png");
                    } catch (Exception e) {
                    }
                }
                g.drawImage(flashImage, 0, 0, 20);
                break;
        }
        // ---- Initial map scan: place spawn objects from tile data ----
        if (tileMap != null && !mapDrawn) {
            // The scan uses the grid's own array size, while the rendering below uses mapCols and
            // mapRows.
            for (int row = 0; row < tileMap.length; row++) {
                for (int col = 0; col < tileMap[0].length; col++) {
                    byte tile = tileMap[row][col];
                    // Only marker offsets 10, 9 and 8 (ids 113, 112 and 111) are handled here.
                    // They place player one, player two and a setState(18) object at the cell's
                    // pixel origin, for example col 3, row 5 gives (24, 40).
                    switch (tile - 103) {
                        case 10:
                            playerOne.init(col * tileWidth, row * tileHeight, 0);
                            // Zeroing the cell hides the marker and keeps the visible-range
                            // spawner below from acting on it again.
                            tileMap[row][col] = 0;
                            break;
                        case 9:
                            playerTwo.init(col * tileWidth, row * tileHeight, 1);
                            tileMap[row][col] = 0;
                            break;
                        case 8:
                            pollObject().setState((byte) 18, col * tileWidth, row * tileHeight, 0);
                            tileMap[row][col] = 0;
                            break;
                        default:
                            break;
                    }
                }
            }
            // Set only after the whole grid is scanned, so the scan runs once per load and the
            // players are placed before update steps them.
            mapDrawn = true;
        }
        // ---- Camera calculation ----
        if (tileMap != null) {
            // In scroll mode the point is clamped so half a screen fits around it. With a 176 px
            // wide screen and 32 columns of 8 px (256 px), scrollX stays within 88 to 168, giving
            // cameraX 0 to 80.
            if (scrolling) {
                if (scrollX < screenWidth / 2) scrollX = screenWidth / 2;
                if (scrollY < screenHeight / 2) scrollY = screenHeight / 2;
                if (scrollX + screenWidth / 2 > mapCols * tileWidth) scrollX = mapCols * tileWidth - screenWidth / 2;
                if (scrollY + screenHeight / 2 > mapRows * tileHeight) scrollY = mapRows * tileHeight - screenHeight / 2;
                cameraX = scrollX - screenWidth / 2;
                cameraY = scrollY - screenHeight / 2;
            } else {
                // Outside scroll mode the camera centres on whichever player activePlayer selects.
                if (activePlayer == 0) {
                    cameraX = playerOne.getCenterX() - screenWidth / 2;
                    cameraY = playerOne.getCenterY() - screenHeight / 2;
                } else {
                    cameraX = playerTwo.getCenterX() - screenWidth / 2;
                    cameraY = playerTwo.getCenterY() - screenHeight / 2;
                }
            }
            // Final clamp to the map. For example, a player centre at x=250 with a 176 px screen
            // gives cameraX 162; 162+176 exceeds 256, so cameraX becomes 80.
            if (cameraX < 0) cameraX = 0;
            if (cameraY < 0) cameraY = 0;
            if (cameraX + clipWidth > mapCols * tileWidth) cameraX = mapCols * tileWidth - clipWidth;
            if (cameraY + clipHeight > mapRows * tileHeight) cameraY = mapRows * tileHeight - clipHeight;
            // ---- Tile rendering ----
            int tileLeft = cameraX / 8;
            int tileTop = cameraY / 8;
            int tileRight = (cameraX + clipWidth) / 8;
            int tileBottom = (cameraY + clipHeight) / 8;
            if (tileRight > mapCols) tileRight = mapCols;
            if (tileBottom > mapRows) tileBottom = mapRows;
            // Columns are walked outside and rows inside. The order only decides which marker
            // takes a pool object first.
            for (int c = tileLeft; c < tileRight; c++) {
                for (int r = tileTop; r < tileBottom; r++) {
                    byte tile = tileMap[r][c];
                    // Cell 0 draws nothing and is never rewritten here.
                    if (tile != 0) {
                        int screenX = c * 8 - cameraX;
                        int screenY = r * 8 - cameraY;
                        if (tile <= 102) {
                            // Frame index is the tile id minus one, because id 0 means empty.
                            mapTiles.drawFrame(g, 0, tile - 1, screenX, screenY);
                            // Item tiles animate by rewriting the map during paint. Only cells
                            // inside the drawn range advance, one step per paint. 79–82 cycle
                            // among themselves, and 84–86 loop with 83 stepping into that loop
                            // once. checkBounds collects anything in 79–86, so every frame stays
                            // collectible.
                            switch (tile) {
                                case 79: tileMap[r][c] = 80; break;
                                case 80: tileMap[r][c] = 81; break;
                                case 81: tileMap[r][c] = 82; break;
                                case 82: tileMap[r][c] = 79; break;
                                case 83: tileMap[r][c] = 84; break;
                                case 84: tileMap[r][c] = 85; break;
                                case 85: tileMap[r][c] = 86; break;
                                case 86: tileMap[r][c] = 84; break;
                                default: break;
                            }
                        } else {
                            // Markers at 103 and above spawn a pooled object at the cell origin
                            // the first time the cell falls inside the visible range. Offsets 0–7
                            // map to setState 11, 11, 12, 13, (none for 4), 15, 16 and 17.
                            int wx = c * 8;
                            int wy = r * 8;
                            switch (tile - 103) {
                                case 0:
                                    pollObject().setState((byte) 11, wx, wy, 0);
                                    break;
                                case 1:
                                    // Same setState 11 as offset 0, but with final argument 1.
                                    pollObject().setState((byte) 11, wx, wy, 1);
                                    break;
                                case 2:
                                    pollObject().setState((byte) 12, wx, wy, 0);
                                    break;
                                case 3:
                                    pollObject().setState((byte) 13, wx, wy, 0);
                                    break;
                                case 5:
                                    pollObject().setState((byte) 15, wx, wy, 0);
                                    break;
                                case 6:
                                    pollObject().setState((byte) 16, wx, wy, 0);
                                    break;
                                case 7:
                                    pollObject().setState((byte) 17, wx, wy, 0);
                                    break;
                                default:
                                    break;
                            }
                            // The cell is cleared whether or not an offset matched, so an
                            // unhandled marker disappears without spawning, and each matched one
                            // spawns once per load.
                            tileMap[r][c] = 0;
                        }
                    }
                }
            }
        }
        // ---- HUD: item counters and score ----
        mapTiles.drawFrame(g, 0, 79, 0, 5);
        mapTiles.drawFrame(g, 0, 83, 40, 5);
        g.setClip(0, 0, screenWidth, screenHeight);
        TextUtil.drawOutlinedString(g, TextUtil.smallFont, new StringBuffer("x").append(stageBonus).toString(), 15, 3);
        TextUtil.drawOutlinedString(g, TextUtil.smallFont, new StringBuffer("x").append(stageItems).toString(), 57, 3);
        TextUtil.drawOutlinedString(g, TextUtil.smallFont, new StringBuffer("本关分数：").append(stageScore).toString(), 110, 3);
        // Objects are drawn after the HUD text and before the players, so the players overlay
        // them.
        for (Sprite li = objectList.active; li != null; li = li.next) {
            li.paint(g);
        }
        playerOne.paint(g);     // 绘制玩家
        playerTwo.paint(g);     // 绘制玩家
        // Hint Bobbing Animation
        if (mapDrawn) {
            // With animTick running 0–99, bobOffset is 16 on ticks 0, 5, 10 … 95 and 14 on the
            // others, lifting the marker 2 px every fifth paint.
            animTick++;
            if (animTick == 100) animTick = 0;
            bobOffset = animTick % 5 == 0 ? (byte) 16 : (byte) 14;
            // Only the active player gets a marker. Frame 1 is chosen when tile 55 lies under its
            // left foot (x, y+16) and 56 under its right (x+15, y+16).
            switch (activePlayer) {
                case 0: { // player one
                    boolean playerState = (tileAt(playerOne.x, playerOne.y + 16) == 55
                            && tileAt(playerOne.x + 15, playerOne.y + 16) == 56);
                    if (!playerState) {
                        // Otherwise frame 1 needs a type-15 object on the same y, either level
                        // with the player or 4 px behind it relative to the object's velocity of 1
                        // or -1, with the player facing that velocity. checkBounds' velocity-5
                        // branch reacts to this same placement.
                        SEARCH: for (Sprite li = objectList.active; li != null; li = li.next) {
                            if (li.kind == 15) {
                                switch (li.velocity) {
                                    case 1:
                                        if ((li.x == playerOne.x - 4 || li.x == playerOne.x)
                                                && li.y == playerOne.y && playerOne.direction == li.velocity) {
                                            playerState = true;
                                            break SEARCH;
                                        }
                                        break;
                                    case -1:
                                        if ((li.x == playerOne.x + 4 || li.x == playerOne.x)
                                                && li.y == playerOne.y && playerOne.direction == li.velocity) {
                                            playerState = true;
                                            break SEARCH;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    if (playerState) {
                        // The marker sits 4 px right of the player's x and bobOffset px above its
                        // y, converted to screen coordinates by subtracting the camera.
                        playerSprite.drawFrame(g, 0, 1, playerOne.x + 4 - cameraX, playerOne.y - bobOffset - cameraY);
                    } else {
                        playerSprite.drawFrame(g, 0, 0, playerOne.x + 4 - cameraX, playerOne.y - bobOffset - cameraY);
                    }
                }
                break;
                // Player two's branch repeats player one's test using playerTwo's fields.
                case 1: { // player two
                    boolean playerState = (tileAt(playerTwo.x, playerTwo.y + 16) == 55
                            && tileAt(playerTwo.x + 15, playerTwo.y + 16) == 56);
                    if (!playerState) {
                        SEARCH: for (Sprite li = objectList.active; li != null; li = li.next) {
                            if (li.kind == 15) {
                                switch (li.velocity) {
                                    case 1:
                                        if ((li.x == playerTwo.x - 4 || li.x == playerTwo.x)
                                                && li.y == playerTwo.y && playerTwo.direction == li.velocity) {
                                            playerState = true;
                                            break SEARCH;
                                        }
                                        break;
                                    case -1:
                                        if ((li.x == playerTwo.x + 4 || li.x == playerTwo.x)
                                                && li.y == playerTwo.y && playerTwo.direction == li.velocity) {
                                            playerState = true;
                                            break SEARCH;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    if (playerState) {
                        playerSprite.drawFrame(g, 0, 1, playerTwo.x + 4 - cameraX, playerTwo.y - bobOffset - cameraY);
                    } else {
                        playerSprite.drawFrame(g, 0, 0, playerTwo.x + 4 - cameraX, playerTwo.y - bobOffset - cameraY);
                    }
                }
                break;
            }
        }
        // Each arrow's condition matches the clamp applied earlier in this paint, so an arrow
        // appears only while the scroll point can still move that way. An arrow's animation
        // advances only on paints where it is drawn.
        if (scrolling) {
            borderSprite.drawFrame(g, 0, 1, screenWidth - 11, screenHeight - 11);
            if (scrollX > screenWidth / 2) {
                leftArrow.paint(g, 0, screenHeight / 2 - 4);
                leftArrow.advance(Animator.LOOP);
            }
            if (scrollY > screenHeight / 2) {
                upArrow.paint(g, screenWidth / 2 - 4, 0);
                upArrow.advance(Animator.LOOP);
            }
            if (scrollX + screenWidth / 2 < mapCols * tileWidth) {
                rightArrow.paint(g, screenWidth - 7, screenHeight / 2 - 4);
                rightArrow.advance(Animator.LOOP);
            }
            if (scrollY + screenHeight / 2 < mapRows * tileHeight) {
                downArrow.paint(g, screenWidth / 2 - 4, screenHeight - 8);
                downArrow.advance(Animator.LOOP);
            }
        } else {
            borderSprite.drawFrame(g, 0, 0, screenWidth - 11, screenHeight - 11);
        }
        // hudFrame is drawn last in every paint, in the bottom-left corner, above everything else.
        hudFrame.drawFrame(g, 0, 0, 0, screenHeight - 11);
    }

    /**
     * The next link is saved before each release, so the walk doesn't depend on node.next after
     * node leaves the active list.
     */
    private void releaseObjects() {
        Sprite node = objectList.active;
        while (node != null) {
            Sprite next = node.next;
            // return every object to the pool
            releaseObject((Hero) node);
            node = next;
        }
    }

    /**
     * Moves an actor according to its current direction and resolves its
     * interactions with the map and other objects.
     * @param actor
     * @param px
     * @param py
     * @param rangeX
     * @param rangeY
     * @return true when the actor starts an interaction with another object
     */
    public final boolean checkBounds(Sprite actor, int px, int py, int rangeX, int rangeY) {
        // Players are types 0 and 1. Goal bits and item pickup run on every call. Then, for every
        // direction, falling (state 21) and sliding (state 23) take priority over the requested
        // move.
        if (actor.isSmall()) {
            // goal tiles
            switch (actor.kind) {
                // Type 0's goal tile is 68 and type 1's is 72. Any other kind skips goal tracking.
                case 0:
                    // The goal test uses the tile under the player's centre (px+8, py+8). Any call
                    // made off the tile clears the bit, so doorsReached reaches 3 only while both
                    // players stand on their goals at once. -2 is ~1 and -3 is ~2.
                    if (tileAt(px + 8, py + 8) == 68) {
                        doorsReached = (byte) (doorsReached | 1);
                    } else {
                        doorsReached = (byte) (doorsReached & (-2));
                    }
                    break;
                case 1:
                    if (tileAt(px + 8, py + 8) == 72) {
                        doorsReached = (byte) (doorsReached | 2);
                    } else {
                        doorsReached = (byte) (doorsReached & (-3));
                    }
                    break;
            }
            // collect at most one item per call
            int probeX = px;
            // Probes a grid in 8 px steps from (px, py) through (px+rangeX, py+rangeY) inclusive.
            // With a range of 15 that is the four points at offsets 0 and 8. Only the first item
            // found is taken. Tiles 79–82 score 8 and count as stageBonus, 83–86 score 5 and count
            // as stageItems. stageScore and the totals get the same amounts.
            COLLECT: while (probeX <= px + rangeX) {
                // Example: px=20, py=40 and both ranges 15 probe (20,40), (20,48), (28,40) and
                // (28,48), which are cells col 2–3 and rows 5–6.
                int probeY = py;
                while (probeY <= py + rangeY) {
                    // tileAt returns -1 off the map, which is outside 79–86, so a probe past the
                    // edge never reaches the tileMap write below.
                    if (tileAt(probeX, probeY) >= 79 && tileAt(probeX, probeY) <= 86) {
                        if (tileAt(probeX, probeY) <= 82) {
                            stageScore += 8;
                            totalScore += 8;
                            stageBonus++;
                            totalBonus++;
                        } else {
                            stageScore += 5;
                            totalScore += 5;
                            stageItems++;
                            totalItems++;
                        }
                        // The cleared cell is the one that held the item. If an item is collected
                        // in the middle of its paint animation, that does not matter, since every
                        // frame value falls in 79–86.
                        tileMap[probeY / tileHeight][probeX / tileWidth] = 0;
                        break COLLECT;
                    }
                    probeY += 8;
                }
                probeX += 8;
            }
            // act on the current direction
            switch (actor.velocity) {
                // Velocity -2 tests the tile at the actor's centre column, 4 px above py. Anything
                // outside 73–86, including -1 off the map, gives state -1. Otherwise type 0 enters
                // state 6 and type 1 enters state 8.
                case -2: {
                    if (isFalling(actor)) { actor.onAction((byte) 21); return false; }
                    if (slidesOnSlope(actor)) { actor.onAction((byte) 23); return false; }
                    if ((tileAt(actor.getCenterX(), py - 4) < 73) || (tileAt(actor.getCenterX(), py - 4) > 86)) {
                        actor.onAction((byte) -1);
                        return false;
                    }
                    switch (actor.kind) {
                        case 0:
                            actor.onAction((byte) 6);
                            return false;
                        case 1:
                            actor.onAction((byte) 8);
                            return false;
                    }
                    return false;
                }
                // Velocity -1 probes two points 4 px left of px, at py+1 and py+15. checkY steps
                // by 14, so the loop runs exactly twice.
                case -1: {
                    if (isFalling(actor)) { actor.onAction((byte) 21); return false; }
                    if (slidesOnSlope(actor)) { actor.onAction((byte) 23); return false; }
                    boolean leftBlocked = false;
                    SCAN: for (int checkY = py + 1; checkY < py + 16; checkY += 14) {
                        // A tile blocks unless it is 65–86, 102 or 0. For example, tile 40 blocks
                        // and tile 70 lets the actor pass.
                        boolean tileBlocked = ((tileAt(px - 4, checkY) < 65 || tileAt(px - 4, checkY) > 86)
                                && tileAt(px - 4, checkY) != 102 && tileAt(px - 4, checkY) != 0)
                                | (px - 4 < 0);
                        if (tileBlocked) {
                            leftBlocked = true;
                            break;
                        }
                        // Moving objects of kinds 11–14 and 18 also block when they contain the
                        // point at px-3.
                        for (Sprite li = objectList.active; li != null; li = li.next) {
                            switch (li.kind) {
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 18:
                                    if (li.contains(px - 3, checkY) && li.moving) {
                                        leftBlocked = true;
                                        break SCAN;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Any blocked side gives state -1. When unblocked, type 0 enters state 1 and
                    // type 1 enters state 5 while blocking, else state 1. Other kinds return false
                    // unchanged.
                    if (leftBlocked) { actor.onAction((byte) -1); return false; }
                    switch (actor.kind) {
                        case 0:
                            actor.onAction((byte) 1);
                            return false;
                        case 1:
                            if (actor.blocking) { actor.onAction((byte) 5); return false; }
                            actor.onAction((byte) 1);
                            return false;
                    }
                    return false;
                }
                // Velocity 0 only applies the falling and sliding checks, then settles the actor
                // in state -1.
                case 0:
                    if (isFalling(actor)) { actor.onAction((byte) 21); return false; }
                    if (slidesOnSlope(actor)) { actor.onAction((byte) 23); return false; }
                    actor.onAction((byte) -1);
                    return false;
                // Velocity 1 mirrors the left move, probing at px+19 (the 15 px body offset plus
                // 4). The object test also uses px+19, where the left side uses px-3.
                case 1: {
                    if (isFalling(actor)) { actor.onAction((byte) 21); return false; }
                    if (slidesOnSlope(actor)) { actor.onAction((byte) 23); return false; }
                    boolean rightBlocked = false;
                    SCAN: for (int checkY = py + 1; checkY < py + 16; checkY += 14) {
                        // Passable tiles are again 65–86, 102 and 0. No separate edge test is
                        // needed on this side, because columns past the map read -1 in tileAt and
                        // block.
                        if (!(tileAt(px + 15 + 4, checkY) >= 65 && tileAt(px + 15 + 4, checkY) <= 86
                                || tileAt(px + 15 + 4, checkY) == 102 || tileAt(px + 15 + 4, checkY) == 0)) {
                            rightBlocked = true;
                            break;
                        }
                        for (Sprite li = objectList.active; li != null; li = li.next) {
                            switch (li.kind) {
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 18:
                                    if (li.contains(px + 15 + 4, checkY) && li.moving) {
                                        rightBlocked = true;
                                        break SCAN;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Unblocked type 1 enters state 4 while blocking, else state 0. Type 0 enters
                    // state 0.
                    if (rightBlocked) { actor.onAction((byte) -1); return false; }
                    switch (actor.kind) {
                        case 0:
                            actor.onAction((byte) 0);
                            return false;
                        case 1:
                            if (actor.blocking) { actor.onAction((byte) 4); return false; }
                            actor.onAction((byte) 0);
                            return false;
                    }
                    return false;
                }
                // Velocity 2 tests the tile at the centre column just below the body (py+16).
                // Anything outside 73–86 gives state -1 and tries the teleports. A 73–86 tile
                // gives type 0 state 7 and type 1 state 9.
                case 2: {
                    if (isFalling(actor)) { actor.onAction((byte) 21); return false; }
                    if (slidesOnSlope(actor)) { actor.onAction((byte) 23); return false; }
                    if ((tileAt(actor.getCenterX(), py + 16) < 73) || (tileAt(actor.getCenterX(), py + 16) > 86)) {
                        actor.onAction((byte) -1);
                        // teleporters
                        switch (stage) {
                            // Teleports match the actor's exact pixel position against cell
                            // origins (column or row times 8). Stage 6 swaps (4,12) and (12,18)
                            // and sends (12,26) to (20,10). Stage 7 sends (30,4) to (24,10) and
                            // swaps (0,26) with (18,26). Stages 8, 10 and 17 have one-way jumps.
                            case 6:
                                if (actor.x == 4 * tileWidth && actor.y == 12 * tileHeight) {
                                    actor.x = 12 * tileWidth;
                                    actor.y = 18 * tileHeight;
                                } else if (actor.x == 12 * tileWidth && actor.y == 18 * tileHeight) {
                                    actor.x = 4 * tileWidth;
                                    actor.y = 12 * tileHeight;
                                } else if (actor.x == 12 * tileWidth && actor.y == 26 * tileHeight) {
                                    actor.x = 20 * tileWidth;
                                    actor.y = 10 * tileHeight;
                                }
                                break;
                            case 7:
                                if (actor.x == 30 * tileWidth && actor.y == 4 * tileHeight) {
                                    actor.x = 24 * tileWidth;
                                    actor.y = 10 * tileHeight;
                                } else if (actor.x == 0 * tileWidth && actor.y == 26 * tileHeight) {
                                    actor.x = 18 * tileWidth;
                                    actor.y = 26 * tileHeight;
                                } else if (actor.x == 18 * tileWidth && actor.y == 26 * tileHeight) {
                                    actor.x = 0 * tileWidth;
                                    actor.y = 26 * tileHeight;
                                }
                                break;
                            case 8:
                                if (actor.x == 26 * tileWidth && actor.y == 2 * tileHeight) {
                                    actor.x = 30 * tileWidth;
                                    actor.y = 8 * tileHeight;
                                }
                                break;
                            case 10:
                                if (actor.x == 24 * tileWidth && actor.y == 26 * tileHeight) {
                                    actor.x = 0 * tileWidth;
                                    actor.y = 4 * tileHeight;
                                }
                                break;
                            case 17:
                                if (actor.x == 30 * tileWidth && actor.y == 18 * tileHeight) {
                                    actor.x = 22 * tileWidth;
                                    actor.y = 22 * tileHeight;
                                }
                                break;
                        }
                        return false;
                    }
                    switch (actor.kind) {
                        case 0:
                            actor.onAction((byte) 7);
                            return false;
                        case 1:
                            actor.onAction((byte) 9);
                            return false;
                    }
                    return false;
                }
                // Velocity 5 first sets state -1, then looks for something to act on in the facing
                // direction. A match changes the actor's state again and returns true; no match
                // leaves it at -1.
                case 5:
                    if (isFalling(actor)) { actor.onAction((byte) 21); return false; }
                    if (slidesOnSlope(actor)) { actor.onAction((byte) 23); return false; }
                    actor.onAction((byte) -1);
                    switch (actor.direction) {
                        case -1: {
                            switch (actor.kind) {
                                case 0:
                                    for (Sprite li = objectList.active; li != null; li = li.next) {
                                        switch (li.kind) {
                                            case 12:
                                            case 13:
                                            case 14:
                                                // Type 0 pushes the first solid type 12–14 object
                                                // covering (px-4, py+15), beside its lower body.
                                                // canTurn is set on both only when canBePushed finds
                                                // both sides of the object clear.
                                                if (li.contains(px - 4, py + 15) && li.moving) {
                                                    // The pushed object gets state 1 and the actor state
                                                    // 3. Pushing right uses state 2 for both.
                                                    li.onAction((byte) 1);
                                                    actor.onAction((byte) 3);
                                                    if (canBePushed(li)) {
                                                        actor.canTurn = true;
                                                        li.canTurn = true;
                                                    } else {
                                                        actor.canTurn = false;
                                                        li.canTurn = false;
                                                    }
                                                    return true;
                                                }
                                                continue;
                                            // Type 15 triggers only when the actor is at li.x or
                                            // li.x-4 on the same y, li is not already in state 10,
                                            // and li.velocity is -1. The actor takes state 5 and
                                            // li state 10.
                                            case 15:
                                                if (((px != li.x) && (px != li.x - 4)) || py != li.y || li.action == 10) continue;
                                                switch (li.velocity) {
                                                    case -1:
                                                        actor.onAction((byte) 5);
                                                        li.onAction((byte) 10);
                                                        return true;
                                                }
                                                continue;
                                            default:
                                                continue;
                                        }
                                    }
                                    // Reached when no object matched, so the actor stays in state
                                    // -1.
                                    return false;
                                case 1: {
                                    // Without holding, type 1 acts on the first solid type 12 or
                                    // 13 beside it (type 14 is skipped), unless it is already in
                                    // state 3. While holding, it triggers the first object whose
                                    // blocking flag is set, unless it is already in state 14.
                                    // Right-facing mirrors this with states 2 and 13.
                                    if (!actor.blocking) {
                                        for (Sprite li = objectList.active; li != null; li = li.next) {
                                            switch (li.kind) {
                                                case 12:
                                                case 13:
                                                    // While the actor is already in state 3, every type
                                                    // 12 or 13 object is passed over.
                                                    if (actor.action != 3) {
                                                        if (li.moving && li.contains(px - 4, py + 15)) {
                                                            // Unlike type 0, type 1 gives the object state 3 on
                                                            // either side, and the actor's state alone records
                                                            // the side (3 left, 2 right).
                                                            li.onAction((byte) 3);
                                                            actor.onAction((byte) 3);
                                                            return true;
                                                        }
                                                        continue;
                                                    }
                                                    continue;
                                                case 14:
                                                    continue;
                                                case 15:
                                                    if (((px != li.x) && (px != li.x - 4)) || py != li.y || li.action == 10) continue;
                                                    switch (li.velocity) {
                                                        case -1:
                                                            // Type 1 takes state 7 here, where type 0 takes
                                                            // state 5 for the same placement.
                                                            actor.onAction((byte) 7);
                                                            li.onAction((byte) 10);
                                                            return true;
                                                    }
                                                    continue;
                                                default:
                                                    continue;
                                            }
                                        }
                                    } else if (actor.action != 14) {
                                        // Any active object with blocking set is the target,
                                        // whatever its kind or position. The first one in list
                                        // order wins.
                                        for (Sprite li = objectList.active; li != null; li = li.next) {
                                            if (li.blocking) {
                                                actor.onAction((byte) 14);
                                                li.onAction((byte) 4);
                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                    return false;
                                }
                            }
                            return false;
                        }
                        // Facing right mirrors the left case with the probe at px+19. Type 15
                        // matches when the actor is at li.x or li.x+4 with li.velocity 1.
                        case 1: {
                            switch (actor.kind) {
                                case 0:
                                    for (Sprite li = objectList.active; li != null; li = li.next) {
                                        switch (li.kind) {
                                            case 12:
                                            case 13:
                                            case 14:
                                                // Object and actor both take state 2 when pushing
                                                // right.
                                                if (li.contains(px + 15 + 4, py + 15) && li.moving) {
                                                    li.onAction((byte) 2);
                                                    actor.onAction((byte) 2);
                                                    if (canBePushed(li)) {
                                                        actor.canTurn = true;
                                                        li.canTurn = true;
                                                    } else {
                                                        actor.canTurn = false;
                                                        li.canTurn = false;
                                                    }
                                                    return true;
                                                }
                                                continue;
                                            case 15:
                                                if (((px != li.x) && (px != li.x + 4)) || py != li.y || li.action == 10) continue;
                                                switch (li.velocity) {
                                                    case 1:
                                                        // Type 0 takes state 4 and type 1 takes state 6 for
                                                        // this placement; li enters state 10 either way.
                                                        actor.onAction((byte) 4);
                                                        li.onAction((byte) 10);
                                                        return true;
                                                }
                                                continue;
                                            default:
                                                continue;
                                        }
                                    }
                                    return false;
                                case 1:
                                    if (!actor.blocking) {
                                        for (Sprite li = objectList.active; li != null; li = li.next) {
                                            switch (li.kind) {
                                                case 12:
                                                case 13:
                                                    if (actor.action != 2) {
                                                        if (li.moving && li.contains(px + 15 + 4, py + 15)) {
                                                            li.onAction((byte) 3);
                                                            actor.onAction((byte) 2);
                                                            return true;
                                                        }
                                                        continue;
                                                    }
                                                    continue;
                                                case 14:
                                                    continue;
                                                case 15:
                                                    if (((px != li.x) && (px != li.x + 4)) || py != li.y || li.action == 10) continue;
                                                    switch (li.velocity) {
                                                        case 1:
                                                            actor.onAction((byte) 6);
                                                            li.onAction((byte) 10);
                                                            return true;
                                                    }
                                                    continue;
                                                default:
                                                    continue;
                                            }
                                        }
                                    } else if (actor.action != 13) {
                                        for (Sprite li = objectList.active; li != null; li = li.next) {
                                            if (li.blocking) {
                                                // While holding, a right-facing type 1 takes state
                                                // 13 and the target state 5, mirroring states 14 and
                                                // 4 on the left.
                                                actor.onAction((byte) 13);
                                                li.onAction((byte) 5);
                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                    return false;
                            }
                            return false;
                        }
                    }
                    // Facings other than -1 and 1 return false with the actor left in state -1.
                    return false;
            }
            // Velocities other than -2, -1, 0, 1, 2 and 5 change nothing for this actor.
            return false;
        }
        // 충돌 처리
        switch (actor.kind) {
            // Type 16 enters state 1 when either player's centre is inside it, or when a moving
            // type 12–14 object other than itself covers (px+3, py) or (px+12, py). Otherwise it
            // enters state 0. The | evaluates both player tests.
            case 16: {
                boolean checkOk = false;
                if (actor.contains(playerOne.getCenterX(), playerOne.getCenterY()) | actor.contains(playerTwo.getCenterX(), playerTwo.getCenterY())) {
                    checkOk = true;
                } else {
                    // slideX takes px+3 and then px+12, so the loop runs exactly twice.
                    SLIDE: for (int slideX = px + 3; slideX <= px + 12; slideX += 9) {
                        for (Sprite li = objectList.active; li != null; li = li.next) {
                            switch (li.kind) {
                                case 12:
                                case 13:
                                case 14:
                                    if (li.contains(slideX, py) && li.moving && li != actor) {
                                        checkOk = true;
                                        break SLIDE;
                                    }
                                    break;
                            }
                        }
                    }
                }
                if (checkOk) {
                    actor.onAction((byte) 1);
                    return false;
                }
                actor.onAction((byte) 0);
                return false;
            }
            case 11:
                // Enters state 30 once when player two's feet (x+4 or x+12, at y+16) are inside it
                // while player two is holding. frozen clears only when the feet leave, so it
                // re-arms on each visit.
                if (actor.contains(playerTwo.x + 4, playerTwo.y + 16) || actor.contains(playerTwo.x + 12, playerTwo.y + 16)) {
                    if (playerTwo.blocking && !actor.frozen) {
                        actor.frozen = true;
                        actor.onAction((byte) 30);
                    }
                } else {
                    actor.frozen = false;
                }
                break;
            case 13:
            case 12:
            case 14:
                // Types 12–14 enter state 6 with nothing underneath. On a slope they enter 7 or
                // 8 by facing, and with any other facing nothing changes. Otherwise they enter 0.
                if (isFalling(actor)) {
                    actor.onAction((byte) 6);
                    return false;
                }
                if (slidesOnSlope(actor)) {
                    switch (actor.direction) {
                        case -1:
                            actor.onAction((byte) 7);
                            return false;
                        case 1:
                            actor.onAction((byte) 8);
                            return false;
                        default:
                            return false;
                    }
                }
                actor.onAction((byte) 0);
                break;
            // While Hero.reversed is set, a type 18 with velocity -1 or 1 enters state 20 when the
            // cell 4 px past its leading side (px-4 or px+19, row py) is empty, else state 0.
            // Other velocities return with no change.
            case 18:
                if (Hero.reversed) {
                    switch (actor.velocity) {
                        case -1:
                            if (tileAt(px - 4, py) == 0) {
                                actor.onAction((byte) 20);
                                return false;
                            }
                            break;
                        case 1:
                            if (tileAt(px + 19, py) == 0) {
                                actor.onAction((byte) 20);
                                return false;
                            }
                            break;
                        default:
                            return false;
                    }
                    actor.onAction((byte) 0);
                } else {
                    // When not reversed, it only picks a velocity: -1 if the cell at px-4 is
                    // non-empty, else 1. Off the left edge tileAt gives -1, which counts as
                    // non-empty.
                    if (tileAt(px - 4, py) != 0) {
                        actor.velocity = -1;
                    } else {
                        actor.velocity = 1;
                    }
                }
                break;
        }
        // Every path outside the velocity-5 interactions ends in false, so a true result always
        // means such an interaction started.
        return false;
    }

    /**
     * Type 13 never counts as pushable. Otherwise the push is refused when a moving object of kind
     * 12–14 or 17 (other than li) covers x-1 or x+16 at li's top row, or a moving type 11 overlaps
     * li.
     */
    private boolean canBePushed(Sprite li) {
        if (li.kind == 13) return false;
        for (Sprite j = objectList.active; j != null; j = j.next) {
            switch (j.kind) {
                case 12:
                case 13:
                case 14:
                case 17:
                    if ((j.contains(li.x - 1, li.y) | j.contains(li.x + 16, li.y)) && j.moving && j != li) {
                        return false;
                    }
                    break;
                case 11:
                    if (j.collidesWith(li) && j.moving && j != li) {
                        return false;
                    }
                    break;
            }
        }
        // Also refused when the cell 4 px past either side (li.x-4 or li.x+19) holds a tile
        // outside 65–86 other than 0. Unlike the movement checks, 102 counts as blocking here.
        // Example: li.x=8 probes columns 0 and 3.
        if (tileAt(li.x - 4, li.y) < 65 || tileAt(li.x - 4, li.y) > 86) {
            if (tileAt(li.x - 4, li.y) != 0) return false;
        }
        // In tileAt, li.x-4 from -7 to -1 still reads column 0, so this test refuses pushes off
        // the left edge. The right edge needs no test, since columns past the map read -1.
        if (li.x - 4 < 0) {
            return false;
        }
        if (tileAt(li.x + 19, li.y) < 65 || tileAt(li.x + 19, li.y) > 86) {
            if (tileAt(li.x + 19, li.y) != 0) return false;
        }
        return true;
    }

    /**
     * True when a slope tile 46–54 lies under either foot, and for facing -1 or 1 the cell 4 px
     * beyond that side at row y is 73–86, 102 or 0 with no moving type 11–14 object there. Any
     * other facing returns the slope result alone.
     */
    private boolean slidesOnSlope(Sprite actor) {
        boolean result = false;
        // i takes 0 and then 15. For an actor at (16,32) that reads cells col 2 and col 3 on row
        // 6.
        for (int i = 0; i < 16; i += 15) {
            if (tileAt(actor.x + i, actor.y + 16) >= 46 && tileAt(actor.x + i, actor.y + 16) <= 54) {
                result = true;
                break;
            }
        }
        if (result) {
            switch (actor.direction) {
                case -1:
                    // Off-map cells read -1, which fails this test, so an actor facing the map
                    // edge never slides.
                    if ((tileAt(actor.x - 4, actor.y) < 73) || (tileAt(actor.x - 4, actor.y) > 86)) {
                        if (tileAt(actor.x - 4, actor.y) != 102) {
                            if (tileAt(actor.x - 4, actor.y) != 0) return false;
                        }
                    }
                    for (Sprite other = objectList.active; other != null; other = other.next) {
                        switch (other.kind) {
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                if (other.contains(actor.x - 3, actor.y) && other.moving) {
                                    return false;
                                }
                                break;
                        }
                    }
                    return result;
                case 1:
                    if (tileAt(actor.x + 19, actor.y) < 73 || tileAt(actor.x + 19, actor.y) > 86) {
                        if (tileAt(actor.x + 19, actor.y) != 102) {
                            if (tileAt(actor.x + 19, actor.y) != 0) return false;
                        }
                    }
                    for (Sprite other = objectList.active; other != null; other = other.next) {
                        switch (other.kind) {
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                if (other.contains(actor.x + 19, actor.y) && other.moving) {
                                    return false;
                                }
                                break;
                        }
                    }
                    return result;
            }
        }
        return result;
    }

    /**
     * True when nothing supports the actor. When isSmall() is true, objects are checked before
     * tiles; otherwise tiles come first. Any false return ends the test, including right after a
     * platform has carried the actor.
     */
    private boolean isFalling(Sprite actor) {
        if (actor.isSmall()) {
            // Probes x+1 and x+15 on the row at y+16. stepX steps by 14, so there are exactly two
            // probes.
            for (int stepX = actor.x + 1; stepX < actor.x + 16; stepX += 14) {
                for (Sprite other = objectList.active; other != null; other = other.next) {
                    switch (other.kind) {
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            if (other.contains(stepX, actor.y + 16) && other.moving) {
                                return false;
                            }
                            break;
                        case 17:
                            if (other.contains(stepX, actor.y + 16) && other.moving) {
                                // Standing on a moving type 17 sets state 22 as a side effect and
                                // counts as supported.
                                actor.onAction((byte) 22);
                                return false;
                            }
                            break;
                        case 18:
                            if (other.contains(stepX, actor.y + 16) && other.moving) {
                                // ride along with a moving platform
                                if (other.action == 20) {
                                    switch (other.velocity) {
                                        case -1:
                                            actor.x -= 4;
                                            break;
                                        case 1:
                                            actor.x += 4;
                                            break;
                                        default:
                                            return false;
                                    }
                                }
                                return false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // For these actors, tiles 79–86, 0 and 102 give no support. Any other value supports,
            // including the -1 that tileAt returns below the map's last row.
            for (int footX = actor.x + 1; footX < actor.x + 16; footX += 14) {
                if ((tileAt(footX, actor.y + 16) < 79 || tileAt(footX, actor.y + 16) > 86)
                        && tileAt(footX, actor.y + 16) != 0 && tileAt(footX, actor.y + 16) != 102) {
                    return false;
                }
            }
            return true;
        }
        // Other actors probe x and x+15. Tiles 73–78 also give them no support, while isSmall()
        // actors stand on 73–78.
        for (int footX = actor.x; footX < actor.x + 16; footX += 15) {
            if ((tileAt(footX, actor.y + 16) < 73 || tileAt(footX, actor.y + 16) > 86)
                    && tileAt(footX, actor.y + 16) != 0 && tileAt(footX, actor.y + 16) != 102) {
                return false;
            }
        }
        // Kinds 11–14 are probed one pixel lower (y+17) than type 18 (y+16), and the actor itself
        // is excluded.
        for (int pixelX = actor.x + 1; pixelX < actor.x + 16; pixelX += 14) {
            for (Sprite other = objectList.active; other != null; other = other.next) {
                switch (other.kind) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        if (other.contains(pixelX, actor.y + 17) && other.moving && other != actor) {
                            return false;
                        }
                        break;
                    case 18:
                        if (other.contains(pixelX, actor.y + 16) && other.moving && other != actor) {
                            // ride along with a moving platform
                            if (other.action == 20) {
                                switch (other.velocity) {
                                    case -1:
                                        actor.x -= 4;
                                        break;
                                    case 1:
                                        actor.x += 4;
                                        break;
                                    default:
                                        return false;
                                }
                            }
                            return false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Converts a map-pixel point to its cell and returns -1 outside the mapCols by mapRows grid.
     * Division truncates toward zero, so px from -7 to -1 still gives column 0. tileMap must be
     * loaded before any call.
     */
    private byte tileAt(int px, int py) {
        int col = px / tileWidth;
        if (col >= 0 && col < mapCols) {
            int row = py / tileHeight;
            if (row >= 0 && row < mapRows) {
                return tileMap[row][col];
            }
        }
        return -1;
    }
}
