/*
 * Drives the whole game screen as one state machine: the static byte state picks what render draws
 * and how keyPressed reacts, moving between the menus, help and credits, the chapter map, the
 * story intro, play, stage clear, the ending and the SMS score upload. Two loops share the fields.
 * A java.util.Timer task fires every 100 ms to run delayed menu choices, advance the map blink
 * counter and repaint, and the Runnable loop run, started once, updates the Level about every 62
 * ms while not paused. Entering play cancels the timer and resumes the loop, while pausing,
 * finishing a chapter or reaching the ending pauses the loop and starts a fresh timer. Best
 * chapter scores are kept as one int per record in the record store named data.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Shared handle used by openScores, saveScore, updateRecord, isHigherScore and addRecord,
     * while readScore opens and closes its own handle on the same store name.
     */
    private RecordStore recordStore;
    private GameMID midlet;

    /**
     * Fixed to 176 by 208 in the constructor, and every layout position below is computed from
     * these two values or from literal pixel offsets.
     */
    public int width;
    public int height;
    /**
     * Stays true until the game-loop thread is created, so the thread starts only once. Together
     * with gameCompleted it also decides whether leaving help, about or high scores returns to the
     * pause menu or the main menu.
     */
    public boolean notStarted = true;
    public boolean gameCompleted;

    /**
     * render's early exit tests state <= STATE_PAUSE_MENU, which relies on the two menu states
     * being 0 and 1.
     */
    private static final byte STATE_MAIN_MENU = 0;
    private static final byte STATE_PAUSE_MENU = 1;
    private static final byte STATE_HIGH_SCORES = 3;
    private static final byte STATE_HELP = 4;
    private static final byte STATE_ABOUT = 5;
    private static final byte STATE_INTRO = 6;
    private static final byte STATE_READY = 7;
    private static final byte STATE_PLAYING = 8;
    private static final byte STATE_GAME_OVER = 9;
    private static final byte STATE_STAGE_CLEAR = 10;
    private static final byte STATE_ENDING = 11;
    private static final byte STATE_MAP = 12;
    private static final byte STATE_UPLOAD = 14;
    private static final byte STATE_UPLOAD_OK = 15;
    private static final byte STATE_UPLOAD_FAILED = 16;

    private Image coverImage;
    private String[] mainMenuItems;
    private String[] pauseMenuItems;
    private SpriteSheet cursorSprite;
    /**
     * The cursor is drawn at x 40 and y menuTop + menuIndex * 22, the same 22-pixel pitch used for
     * the menu labels.
     */
    private byte cursorX;
    private byte menuTop;
    /**
     * menuIndex wraps between menuMin and menuMax: menuMax is 4 for the five main items and 5 for
     * the six pause items.
     */
    private byte menuIndex;
    private byte menuMin;
    private byte menuMax;
    /**
     * selected is set by FIRE on a menu, and selectTicks then counts timer ticks until the choice
     * runs at 6. Both are written on the timer thread and read by keyPressed and paint.
     */
    private boolean selected;
    private byte selectTicks;
    private Image arrowImage;
    /**
     * Vertical text offset shared by help, about, intro and ending, so each entry to those screens
     * sets its own start value.
     */
    public int scrollY;
    private Image flashImage;
    private String[] storyLines;
    private Image mapImage;
    private Image levelMarker;
    /**
     * Chapter highlighted on the map (1 to 6), and the map's FIRE turns it into Level.stage.
     */
    private byte selectedChapter = 1;
    /**
     * Incremented only by the timer task in the map state, and paintMap uses its modulo to bob the
     * marker.
     */
    private byte blinkTicks;
    /**
     * While true, run keeps looping and sleeping but does no update or repaint.
     */
    public boolean paused = false;
    /**
     * Static, as is setState, so the state can be changed without holding this canvas.
     */
    public static byte state;
    private long frameStart;
    /**
     * Time of the last real state change, which run uses to time READY (200 ms), STAGE_CLEAR (1000
     * ms) and ENDING (4000 ms). Direct writes to state leave it unchanged.
     */
    private static long stateTime;
    private Thread thread;
    private Timer timer;
    private TimerTask timerTask;
    private Level level;
    /**
     * Sum of the six chapter scores, computed while drawing high scores and sent in the upload
     * message.
     */
    public int scoreSum;

    /**
     * Order matters here: the menu images and cursor must exist before the timer's first tick
     * (after 1 s) can repaint the main menu, and the score store is created last.
     */
    public GameCanvas(GameMID midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.width = 176;
        this.height = 208;
        loadMenuResources();
        initMenu();
        initCursor();
        startTimer();
        openScores();
    }

    private void loadMenuResources() {
        try {
            ImageCache.loadImage(3);
            // Builds the cursor's frame rectangles from cached image 3, and paintMenu then draws
            // frame 0 or 1 of this sequence.
            int[][] frames = SpriteSheet.makeFrameRects(0, 0, 2, 1, 13, 13);
            this.cursorSprite = new SpriteSheet((byte) 3, 1);
            this.cursorSprite.addSequence(frames, 0);
            // A failure here is swallowed and leaves coverImage null, which makes render draw
            // nothing in the menu states.
            this.coverImage = Image.createImage("/cover.png");
            this.arrowImage = Image.createImage("/arrow.png");
        } catch (Exception e2) {
        }
    }

    /**
     * Sets up the main menu as the first state, with five entries (indices 0 to 4), and keeps the
     * pause labels ready for when play is paused.
     */
    private void initMenu() {
        state = STATE_MAIN_MENU;
        this.menuIndex = 0;
        this.menuMin = 0;
        this.menuMax = 4;
        this.mainMenuItems = new String[]{"新游戏", "高分榜", "帮助", "关于", "退出"};
        this.pauseMenuItems = new String[]{"重试本关", "继续游戏", "高分榜", "帮助", "关于", "退出"};
    }

    private void initCursor() {
        this.cursorX = 40;
        this.menuTop = 75;
    }

    // Counts ticks after a menu selection and runs the chosen action once the cursor animation is done.
    private void startTimer() {
        // A cancelled java.util.Timer cannot schedule again, so each call builds a new Timer and
        // task, and every restart after a cancel has to come through here.
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            public final void run() {
                // Counting starts only after FIRE sets selected. With a 100 ms period, tick 6
                // arrives about 600 ms later, and paintMenu switches the cursor frame once the
                // count passes 2.
                if (selected) {
                    selectTicks++;
                }
                switch (state) {
                    case STATE_MAIN_MENU:
                        switch (menuIndex) {
                            case 0:
                                // Each branch clears selectTicks and selected once it acts, which
                                // lets keys move the cursor again.
                                if (selectTicks == 6) {
                                    // Dropping the old Level and the menu images before building a
                                    // new Level lets the garbage collector reclaim them first, and
                                    // the map images are loaded for the next screen.
                                    level = null;
                                    releaseMenuResources();
                                    System.gc();
                                    createLevel();
                                    loadMapImages();
                                    setState(STATE_MAP);
                                    selectTicks = 0;
                                    selected = false;
                                }
                                break;
                            case 1:
                                if (selectTicks == 6) {
                                    setState(STATE_HIGH_SCORES);
                                    selectTicks = 0;
                                    selected = false;
                                }
                                break;
                            case 2:
                                if (selectTicks == 6) {
                                    scrollY = 46;
                                    setState(STATE_HELP);
                                    selectTicks = 0;
                                    selected = false;
                                }
                                break;
                            case 3:
                                if (selectTicks == 6) {
                                    scrollY = 46;
                                    setState(STATE_ABOUT);
                                    selectTicks = 0;
                                    selected = false;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case STATE_PAUSE_MENU:
                        switch (menuIndex) {
                            case 0:
                                // Retry and continue both leave the timer, reload cached images 10
                                // to 15 (released when play was paused) and resume the loop, but
                                // only retry rolls back the stage's score, items and bonus.
                                if (selectTicks == 6) {
                                    releaseMenuResources();
                                    selectTicks = 0;
                                    selected = false;
                                    // Retrying the stage drops what was collected in it.
                                    Level.needsReload = true;
                                    Level.totalScore -= Level.stageScore;
                                    Level.stageScore = 0;
                                    Level.totalItems -= Level.stageItems;
                                    Level.stageItems = 0;
                                    Level.totalBonus -= Level.stageBonus;
                                    Level.stageBonus = 0;
                                    try {
                                        // The timer is cancelled from inside its own task. Timer
                                        // permits this, and the current run still finishes,
                                        // including the repaint at the end.
                                        timer.cancel();
                                        timerTask.cancel();
                                        for (int i2 = 10; i2 <= 15; i2++) {
                                            ImageCache.loadImage(i2);
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    resume();
                                    // Assigned directly, so stateTime keeps its old value. PLAYING
                                    // does not depend on elapsed time.
                                    state = STATE_PLAYING;
                                }
                                break;
                            case 1:
                                if (selectTicks == 6) {
                                    releaseMenuResources();
                                    try {
                                        timer.cancel();
                                        timerTask.cancel();
                                        for (int i3 = 10; i3 <= 15; i3++) {
                                            ImageCache.loadImage(i3);
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    // Resuming without touching Level.needsReload or the stage
                                    // counters continues the stage where it was paused.
                                    resume();
                                    state = STATE_PLAYING;
                                    selectTicks = 0;
                                    selected = false;
                                }
                                break;
                            case 2:
                                if (selectTicks == 6) {
                                    setState(STATE_HIGH_SCORES);
                                    selectTicks = 0;
                                    selected = false;
                                }
                                break;
                            case 3:
                                if (selectTicks == 6) {
                                    scrollY = 46;
                                    setState(STATE_HELP);
                                    selectTicks = 0;
                                    selected = false;
                                }
                                break;
                            case 4:
                                if (selectTicks == 6) {
                                    scrollY = 46;
                                    setState(STATE_ABOUT);
                                    selectTicks = 0;
                                    selected = false;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case STATE_MAP:
                        // Only the map uses this counter. Since it is a byte it wraps from 127 to
                        // -128, but the modulo tests in paintMap still hit zero at multiples.
                        blinkTicks++;
                        break;
                    default:
                        break;
                }
                // While the timer runs, this repaint refreshes menus, the map and the upload
                // screen, whose status polling happens inside paint.
                repaint();
            }
        };
        // First tick after 1000 ms, then one every 100 ms.
        this.timer.schedule(this.timerTask, 1000L, 100L);
    }

    // One record per chapter (ids 1 to 6) holds its best score.
    private void openScores() {
        try {
            this.recordStore = RecordStore.openRecordStore("data", true);
            // Only an empty store is seeded, so earlier scores survive restarts. The loop appends
            // seven zero records, and readers use ids 1 through 6.
            if (this.recordStore.getNumRecords() == 0) {
                for (int i2 = 0; i2 <= 6; i2++) {
                    addRecord(0);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Image failures are swallowed, leaving mapImage or levelMarker null.
     */
    private void loadMapImages() {
        try {
            this.mapImage = Image.createImage("/update.png");
            this.levelMarker = Image.createImage("/levelIndex.png");
        } catch (Exception e2) {
        }
    }

    /**
     * The intro text starts 50 pixels down and scrolls up by 2 per paint in paintIntro.
     */
    private void initIntro() {
        this.flashImage = SpriteSheet.loadImage("/flash.png", 0, 0);
        this.scrollY = 50;
        this.storyLines = new String[]{"从前有座山，", "山上有座庙，", "庙里住着两和尚。", "一个叫端大，", "一个叫李三，", "他们只有一个梦想，", "就是找到传说中的佛舍利", "……"};
    }

    /**
     * Called lazily from paintEnding when storyLines is null, and the ending text starts 120
     * pixels down.
     */
    private void initEnding() {
        this.scrollY = 120;
        this.storyLines = new String[]{"经过千辛万苦，", "端大和李三，", "最终找到了", "传说中的佛舍利", "……"};
    }

    /**
     * Only toggles the flag that run checks. The thread itself keeps running.
     */
    private void pause() {
        this.paused = true;
    }

    private void resume() {
        this.paused = false;
    }

    private void createLevel() {
        this.level = new Level(this);
    }

    /**
     * stateTime is updated only when the state actually changes, so calling this again with the
     * current state does not restart a timed phase.
     */
    public static final void setState(byte newState) {
        if (state != newState) {
            state = newState;
            stateTime = System.currentTimeMillis();
        }
    }

    /**
     * The cursor, cover and arrow are dropped together, and loadMenuResources rebuilds them when
     * the menus come back.
     */
    public final void releaseMenuResources() {
        this.cursorSprite = null;
        this.coverImage = null;
        this.arrowImage = null;
    }

    /**
     * Everything is drawn through render, so this method and render are the single entry for all
     * screens.
     */
    public final void paint(Graphics graphics) {
        render(graphics);
    }

    private void render(Graphics graphics) {
        // A menu item chosen on the timer thread releases the menu images before the state
        // changes; a paint in between draws nothing.
        if (state <= STATE_PAUSE_MENU && this.coverImage == null) {
            return;
        }
        switch (state) {
            case STATE_MAIN_MENU:
                // Anchor 20 is Graphics.TOP | LEFT, and 17 (used elsewhere) is TOP | HCENTER.
                graphics.drawImage(this.coverImage, 0, 0, 20);
                paintMenu(graphics);
                return;
            case STATE_PAUSE_MENU:
                graphics.drawImage(this.coverImage, 0, 0, 20);
                paintMenu(graphics);
                return;
            case STATE_HIGH_SCORES:
                paintHighScores(graphics);
                return;
            case STATE_HELP:
                paintHelp(graphics);
                return;
            case STATE_ABOUT:
                paintAbout(graphics);
                return;
            case STATE_INTRO:
                paintIntro(graphics);
                return;
            case STATE_READY:
                paintLevel(graphics);
                graphics.setClip(0, 0, this.width, this.height);
                // Shows the chapter number as stage / 3 + 1. For example, stage 4 (set by choosing
                // chapter 2 on the map) gives 4 / 3 + 1 = 2.
                TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, new StringBuffer("第 ").append(Level.stage / 3 + 1).append(" 关 请准备").toString(), this.width / 2, this.height / 2);
                return;
            case STATE_PLAYING:
                paintLevel(graphics);
                return;
            case STATE_GAME_OVER:
                paintGameOver(graphics);
                return;
            case STATE_STAGE_CLEAR:
                paintStageClear(graphics);
                return;
            case STATE_ENDING:
                paintEnding(graphics);
                return;
            case STATE_MAP:
                paintMap(graphics);
                return;
            case STATE_UPLOAD:
                paintUpload(graphics);
                return;
            case STATE_UPLOAD_OK:
                paintUploadSuccess(graphics);
                return;
            case STATE_UPLOAD_FAILED:
                paintUploadFailed(graphics);
                return;
            default:
                return;
        }
    }

    /**
     * The ending draws over the Level's own flashImage, which run clears after 4000 ms when it
     * leaves the ending.
     */
    private void paintEnding(Graphics graphics) {
        if (this.storyLines == null) {
            initEnding();
        }
        graphics.drawImage(this.level.flashImage, 0, 0, 20);
        // Moves 1 pixel per paint. Once the top line passes -120 the block restarts at the bottom
        // edge (height), so the text loops.
        this.scrollY--;
        if (this.scrollY < -120) {
            this.scrollY = this.height;
        }
        for (int i2 = 0; i2 < this.storyLines.length; i2++) {
            TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, this.storyLines[i2], this.width / 2, this.scrollY + (i2 * 18));
        }
    }

    /**
     * Draws the current level frame and then the centered stage-clear label. The clip is reset
     * first because the level painting may leave a smaller one.
     */
    private void paintStageClear(Graphics graphics) {
        paintLevel(graphics);
        graphics.setColor(255, 0, 0);
        graphics.setClip(0, 0, this.width, this.height);
        TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, "过  关", this.width / 2, this.height / 2);
    }

    /**
     * Same layering as the stage-clear screen, with the game-over label.
     */
    private void paintGameOver(Graphics graphics) {
        paintLevel(graphics);
        graphics.setColor(255, 0, 0);
        TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, "游戏结束", this.width / 2, this.height / 2);
    }

    private void paintIntro(Graphics graphics) {
        // Moves 2 pixels per paint, twice as fast as the ending. Lines are 18 pixels apart and
        // wrap back to the bottom after -120.
        graphics.drawImage(this.flashImage, 0, 0, 20);
        this.scrollY -= 2;
        if (this.scrollY < -120) {
            this.scrollY = this.height;
        }
        for (int i2 = 0; i2 < this.storyLines.length; i2++) {
            TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, this.storyLines[i2], this.width / 2, this.scrollY + (i2 * 18));
        }
    }

    // Chapter map: the marker for the selected chapter bobs and shows the chapter's best score.
    private void paintMap(Graphics graphics) {
        graphics.drawImage(this.mapImage, 0, 0, 20);
        switch (this.selectedChapter) {
            case 1:
                // The marker is drawn 2 pixels lower on ticks where the modulo is zero: every 5th
                // tick for chapter 1 and every 10th for the others. The chapter's stored best
                // score is printed 10 pixels below the raised position.
                if (this.blinkTicks % 5 == 0) {
                    graphics.drawImage(this.levelMarker, 30, 68, 17);
                } else {
                    graphics.drawImage(this.levelMarker, 30, 66, 17);
                }
                // readScore opens and closes the record store on every repaint while the map is
                // shown.
                TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, new StringBuffer().append(readScore(this.selectedChapter)).toString(), 30, 78);
                return;
            case 2:
                if (this.blinkTicks % 10 == 0) {
                    graphics.drawImage(this.levelMarker, 50, 67, 17);
                } else {
                    graphics.drawImage(this.levelMarker, 50, 65, 17);
                }
                TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, new StringBuffer().append(readScore(this.selectedChapter)).toString(), 50, 77);
                return;
            case 3:
                if (this.blinkTicks % 10 == 0) {
                    graphics.drawImage(this.levelMarker, 70, 90, 17);
                } else {
                    graphics.drawImage(this.levelMarker, 70, 88, 17);
                }
                TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, new StringBuffer().append(readScore(this.selectedChapter)).toString(), 70, 100);
                return;
            case 4:
                if (this.blinkTicks % 10 == 0) {
                    graphics.drawImage(this.levelMarker, 121, 96, 17);
                } else {
                    graphics.drawImage(this.levelMarker, 121, 94, 17);
                }
                TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, new StringBuffer().append(readScore(this.selectedChapter)).toString(), 121, 106);
                return;
            case 5:
                if (this.blinkTicks % 10 == 0) {
                    graphics.drawImage(this.levelMarker, 142, 68, 17);
                } else {
                    graphics.drawImage(this.levelMarker, 142, 66, 17);
                }
                TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, new StringBuffer().append(readScore(this.selectedChapter)).toString(), 142, 78);
                return;
            case 6:
                if (this.blinkTicks % 10 == 0) {
                    graphics.drawImage(this.levelMarker, 126, 27, 17);
                } else {
                    graphics.drawImage(this.levelMarker, 126, 25, 17);
                }
                TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, new StringBuffer().append(readScore(this.selectedChapter)).toString(), 126, 37);
                return;
            default:
                return;
        }
    }

    /**
     * Paints a black page, a centered title and the arrow image, then the scrolling help text.
     */
    private void paintHelp(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(255, 255, 255);
        graphics.setFont(TextUtil.largeFont);
        graphics.drawString("《秀逗俩和尚》帮助", this.width / 2, 15, 17);
        graphics.drawImage(this.arrowImage, 8, 17, 20);
        // The clip keeps the scrolled text below y 46, under the title, and scrollY's start value
        // of 46 puts the first line at that edge.
        graphics.setClip(0, 46, 176, 188);
        String str = "             游戏故事背景\n从前有座山，山上有座庙，庙里住着两和尚。一个叫端大，一个叫李三，他们只有一个梦想，那就是找到传说中的佛舍利……\n              使用规则\n关卡的目的就是让玩家控制紫衣端大和蓝衣李三从相对的蓝门和紫门离开。然后沿途尽量收集更多的金币和绿币，以便在章节结束后取得更高的分数。紫衣端大和蓝衣李三有不同的本事，紫衣能举起石块，而蓝衣则能够推动石头。依靠着这两个绝技，依靠着关卡内的机关，依靠着您的聪明智慧，一定能够使端大李三顺利过关的。\n              操作方法\n左软键：在游戏中暂停并且回到主菜单；\n右软键：暂停游戏后浏览关卡；\n数字键2、4、6、8键：控制俩和尚向上下左右方向移动；\n数字键1：切换玩家控制的和尚；\n数字键5：在主菜单界面实现开始、继续、退出游戏的功能或进入到游戏高分榜、帮助、关于各界面并且通过该按键返回到主菜单；在游戏界面控制俩和尚做出动作。\n";
        // The text is wrapped by TextUtil at a width of 176 starting at scrollY, which keyPressed
        // moves in 20-pixel steps.
        TextUtil.drawWrappedText(str, TextUtil.smallFont, 0, this.scrollY, 176, graphics);
    }

    private void paintAbout(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(255, 255, 255);
        graphics.setFont(TextUtil.largeFont);
        graphics.drawString("关于《秀逗俩和尚》", this.width / 2, 15, 17);
        graphics.drawImage(this.arrowImage, 8, 17, 20);
        graphics.setClip(0, 46, 176, 188);
        String str = "             版权所有\n示例游戏工作室\n2005@\nExample Studio\n               制作组\n企划：张三\n程序：李四\n美术：王五\n测试：张三\n更多详细信息请见：\nwww.studio.example\nwap. studio.example\n";
        TextUtil.drawWrappedText(str, TextUtil.smallFont, 0, this.scrollY, 176, graphics);
    }

    /**
     * Reads the six chapter records on each paint, lists them and stores their total in scoreSum
     * for the upload message.
     */
    private void paintHighScores(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(255, 255, 255);
        graphics.setFont(TextUtil.mediumFont);
        graphics.drawString("高分榜", this.width / 2, 0, 17);
        int sum = 0;
        // Rows are 21 pixels apart: chapter 1 at y 24 and chapter 6 at y 129.
        for (byte chapter = 1; chapter <= 6; chapter++) {
            int score = readScore(chapter);
            graphics.drawString(new StringBuffer("第").append(chapter).append("关               ").append(score).toString(), 5, 3 + chapter * 21, 0);
            sum += score;
            // Assigned after the last chapter, so scoreSum holds the full sum before the total
            // line below uses it.
            if (chapter == 6) {
                this.scoreSum = sum;
            }
        }
        TextUtil.drawWrappedText(new StringBuffer("总分：").append(this.scoreSum).append("，上传总分看看您在所以玩家中的排名。").toString(), TextUtil.mediumFont, 0, this.height / 2 + 43, this.width, graphics);
        // The labels at the bottom corners match the soft-key codes handled in keyPressed: 21/-21
        // leads to upload and 22/-22 goes back.
        graphics.drawString("上传", 2, this.height - 22, 20);
        graphics.drawString("返回", this.width - 35, this.height - 22, 20);
    }

    /**
     * Paints the upload screen and also polls SmsSender. A sent or failed result switches to the
     * matching result screen and resets the sender, so the same result is not handled twice.
     */
    private void paintUpload(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(255, 255, 255);
        String text;
        // The confirm and cancel labels are hidden while sending, and keyPressed ignores those
        // keys until SmsSender.sending clears.
        if (SmsSender.sending) {
            text = "消息发送中，请稍候...";
        } else {
            text = "上传分数，只需点击确认发送短信，短信资费1.5元。";
            graphics.drawString("确定", 2, this.height - 22, 20);
            graphics.drawString("取消", this.width - 35, this.height - 22, 20);
        }
        TextUtil.drawWrappedText(text, TextUtil.mediumFont, 0, this.height / 2, this.width, graphics);
        if (SmsSender.isSent()) {
            setState(STATE_UPLOAD_OK);
            SmsSender.getInstance().reset();
            return;
        }
        if (SmsSender.isFailed()) {
            setState(STATE_UPLOAD_FAILED);
            SmsSender.getInstance().reset();
            return;
        }
        // Sleeps on the painting thread for 100 ms on each pass that finds neither result.
        try {
            Thread.sleep(100L);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Only the back label is shown, and keyPressed in this state reacts to 22/-22 alone.
     */
    private void paintUploadSuccess(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(255, 255, 255);
        TextUtil.drawWrappedText("上传分数成功，请返回！", TextUtil.mediumFont, 0, this.height / 2, this.width, graphics);
        graphics.drawString("返回", this.width - 35, this.height - 22, 20);
    }

    /**
     * Retry goes back to the upload screen (21/-21), and cancel goes to the main menu (22/-22).
     */
    private void paintUploadFailed(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(255, 255, 255);
        TextUtil.drawWrappedText("上传分数失败！", TextUtil.mediumFont, 0, this.height / 2, this.width, graphics);
        graphics.drawString("重新上传", 2, this.height - 22, 20);
        graphics.drawString("取消", this.width - 35, this.height - 22, 20);
    }

    /**
     * Requires level to be set. The READY, PLAYING, STAGE_CLEAR and GAME_OVER screens all draw
     * through here.
     */
    private void paintLevel(Graphics graphics) {
        this.level.paint(graphics);
    }

    private void paintMenu(Graphics graphics) {
        if (this.selectTicks <= 2) {
            // Frame 0 until selectTicks passes 2, then frame 1. For example, with menuIndex 2 the
            // cursor is drawn at y 75 + 2 * 22 = 119.
            this.cursorSprite.drawFrame(graphics, 0, 0, this.cursorX, this.menuTop + (this.menuIndex * 22));
        } else {
            this.cursorSprite.drawFrame(graphics, 0, 1, this.cursorX, this.menuTop + (this.menuIndex * 22));
        }
        graphics.setClip(0, 0, this.width, this.height);
        switch (state) {
            case STATE_MAIN_MENU:
                for (int i2 = 0; i2 < this.mainMenuItems.length; i2++) {
                    TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, this.mainMenuItems[i2], this.width / 2, this.menuTop + (i2 * 22));
                }
                return;
            case STATE_PAUSE_MENU:
                for (int i3 = 0; i3 < this.pauseMenuItems.length; i3++) {
                    TextUtil.drawOutlinedString(graphics, TextUtil.mediumFont, this.pauseMenuItems[i3], this.width / 2, this.menuTop + (i3 * 22));
                }
                return;
            default:
                return;
        }
    }

    /**
     * Dispatches on the current state. Menu, map and scroll screens use MIDP game actions (1 UP, 6
     * DOWN, 2 LEFT, 5 RIGHT, 8 FIRE), while soft keys and the digit 1 are matched on the raw
     * keyCode.
     */
    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        switch (state) {
            case STATE_MAIN_MENU:
                // While a chosen item waits for its tick, keys are ignored, so that item runs.
                switch (this.selected ? 0 : action) {
                    // Wraps around. With menuMin 0 and menuMax 4, UP at index 0 gives -1, which is
                    // below the minimum, so the cursor moves to 4.
                    case 1:
                        this.menuIndex--;
                        if (this.menuIndex < this.menuMin) {
                            this.menuIndex = this.menuMax;
                        }
                        break;
                    case 6:
                        this.menuIndex++;
                        if (this.menuIndex > this.menuMax) {
                            this.menuIndex = this.menuMin;
                        }
                        break;
                    case 8:
                        // The action itself runs later on the timer thread, except for exit, which
                        // runs right away.
                        this.selected = true;
                        switch (this.menuIndex) {
                            // Index 4 is the last main entry. It ends the MIDlet immediately,
                            // without waiting for the tick count.
                            case 4:
                                try {
                                    this.midlet.destroyApp(false);
                                } catch (Exception e2) {
                                }
                                this.midlet.notifyDestroyed();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_PAUSE_MENU:
                switch (this.selected ? 0 : action) {
                    case 1:
                        this.menuIndex--;
                        if (this.menuIndex < this.menuMin) {
                            this.menuIndex = this.menuMax;
                        }
                        break;
                    case 6:
                        this.menuIndex++;
                        if (this.menuIndex > this.menuMax) {
                            this.menuIndex = this.menuMin;
                        }
                        break;
                    case 8:
                        this.selected = true;
                        switch (this.menuIndex) {
                            // In the pause menu the exit entry is index 5 because the two extra
                            // entries come first.
                            case 5:
                                try {
                                    this.midlet.destroyApp(false);
                                } catch (Exception e3) {
                                }
                                this.midlet.notifyDestroyed();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_HIGH_SCORES:
                // Raw key codes: 22/-22 goes back and 21/-21 opens the upload screen. The state is
                // assigned directly, so stateTime does not change.
                switch (keyCode) {
                    case -22:
                    case 22:
                        // A game is in progress once the loop thread exists and the ending has not
                        // been reached, and in that case back leads to the six-entry pause menu.
                        if (!this.notStarted && !this.gameCompleted) {
                            this.menuMax = 5;
                            state = STATE_PAUSE_MENU;
                            break;
                        }
                        state = STATE_MAIN_MENU;
                        break;
                    case -21:
                    case 21:
                        state = STATE_UPLOAD;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_HELP:
                switch (action) {
                    case 1:
                        // UP adds 20 only while scrollY is below 46. Starting from 46, steps of
                        // minus 20 and plus 20 keep it at 46 - 20k, so the top line never goes
                        // past the header edge.
                        if (this.scrollY < 46) {
                            this.scrollY += 20;
                        }
                        break;
                    case 6:
                        // DOWN stops once scrollY reaches height - TextUtil.textHeight.
                        if (this.scrollY > this.height - TextUtil.textHeight) {
                            this.scrollY -= 20;
                        }
                        break;
                    case 8:
                        if (!this.notStarted && !this.gameCompleted) {
                            this.menuMax = 5;
                            state = STATE_PAUSE_MENU;
                            break;
                        }
                        state = STATE_MAIN_MENU;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_ABOUT:
                switch (action) {
                    case 1:
                        if (this.scrollY < 46) {
                            this.scrollY += 20;
                        }
                        break;
                    case 6:
                        if (this.scrollY > this.height - TextUtil.textHeight) {
                            this.scrollY -= 20;
                        }
                        break;
                    case 8:
                        if (!this.notStarted && !this.gameCompleted) {
                            this.menuMax = 5;
                            state = STATE_PAUSE_MENU;
                            break;
                        }
                        state = STATE_MAIN_MENU;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_INTRO:
                switch (action) {
                    // FIRE leaves the intro: the timer is cancelled, the intro image and lines are
                    // dropped (which also lets paintEnding re-initialise later), and READY is
                    // entered through setState so its 200 ms delay starts now.
                    case 8:
                        try {
                            this.timer.cancel();
                            this.timerTask.cancel();
                        } catch (Exception e4) {
                        }
                        this.flashImage = null;
                        this.storyLines = null;
                        setState(STATE_READY);
                        // The first start creates the loop thread. Later starts only clear the
                        // paused flag of the thread that is already running.
                        if (this.notStarted) {
                            this.thread = new Thread(this);
                            this.thread.start();
                            this.notStarted = false;
                            break;
                        }
                        resume();
                        break;
                    default:
                        break;
                }
                break;
            case STATE_PLAYING:
                // Raw codes are checked first and game actions second, so one key press can act in
                // both switches.
                switch (keyCode) {
                    case -22:
                    case 22:
                        // Right soft key toggles browsing the level around the active monk.
                        if (this.level.scrolling) {
                            this.level.scrolling = false;
                            break;
                        }
                        this.level.scrolling = true;
                        switch (Level.activePlayer) {
                            case 0:
                                this.level.scrollX = Level.playerOne.getCenterX();
                                this.level.scrollY = Level.playerOne.getCenterY();
                                break;
                            case 1:
                                this.level.scrollX = Level.playerTwo.getCenterX();
                                this.level.scrollY = Level.playerTwo.getCenterY();
                                break;
                            default:
                                break;
                        }
                        break;
                    // Pausing stops level updates, frees cached images 10 to 15 (the pause menu's
                    // retry and continue reload them) and restarts the timer that drives the menu.
                    // The menu images are reloaded, because render needs coverImage to be set.
                    case -21:
                    case 21:
                        pause();
                        for (int i2 = 10; i2 <= 15; i2++) {
                            ImageCache.releaseImage(i2);
                        }
                        startTimer();
                        this.menuIndex = 0;
                        this.menuMax = 5;
                        loadMenuResources();
                        state = STATE_PAUSE_MENU;
                        // Cleared so that leaving help, about or high scores from this pause menu
                        // returns here rather than to the main menu.
                        this.gameCompleted = false;
                        break;
                    // Key code 49 is the digit 1. It swaps the active player and re-centres the
                    // scroll position on the newly active one.
                    case 49:
                        if (Level.activePlayer == 0) {
                            Level.activePlayer = 1;
                            this.level.scrollX = Level.playerTwo.getCenterX();
                            this.level.scrollY = Level.playerTwo.getCenterY();
                        } else {
                            Level.activePlayer = 0;
                            this.level.scrollX = Level.playerOne.getCenterX();
                            this.level.scrollY = Level.playerOne.getCenterY();
                        }
                        break;
                    default:
                        break;
                }
                switch (action) {
                    case 1:
                        // Each direction stores a code in keyDirection and passes the same value
                        // to the active player's setVelocity: -2 up, -1 left, 1 right, 2 down.
                        this.level.keyDirection = -2;
                        switch (Level.activePlayer) {
                            case 0:
                                Level.playerOne.setVelocity(-2);
                                break;
                            case 1:
                                Level.playerTwo.setVelocity(-2);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        this.level.keyDirection = -1;
                        switch (Level.activePlayer) {
                            case 0:
                                Level.playerOne.setVelocity(-1);
                                break;
                            case 1:
                                Level.playerTwo.setVelocity(-1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        this.level.keyDirection = 1;
                        switch (Level.activePlayer) {
                            case 0:
                                Level.playerOne.setVelocity(1);
                                break;
                            case 1:
                                Level.playerTwo.setVelocity(1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        this.level.keyDirection = 2;
                        switch (Level.activePlayer) {
                            case 0:
                                Level.playerOne.setVelocity(2);
                                break;
                            case 1:
                                Level.playerTwo.setVelocity(2);
                                break;
                            default:
                                break;
                        }
                        break;
                    // FIRE passes 5 to setVelocity and leaves keyDirection unchanged.
                    case 8:
                        switch (Level.activePlayer) {
                            case 0:
                                Level.playerOne.setVelocity(5);
                                break;
                            case 1:
                                Level.playerTwo.setVelocity(5);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_MAP:
                switch (action) {
                    case 1:
                        // UP goes back one chapter, down to 1 at the lowest.
                        if (this.selectedChapter > 1) {
                            this.selectedChapter = (byte) (this.selectedChapter - 1);
                        }
                        break;
                    case 6:
                        // DOWN is limited to chapters already reached. For example, after chapter
                        // 1 ends with Level.stage 3, the limit is 3 / 3 + 1 = 2.
                        if (this.selectedChapter < (Level.stage / 3) + 1) {
                            this.selectedChapter = (byte) (this.selectedChapter + 1);
                        }
                        break;
                    case 8:
                        // The map images are released and blinkTicks is reset before leaving, and
                        // loadMapImages rebuilds the images when the map is shown again.
                        this.mapImage = null;
                        this.levelMarker = null;
                        this.blinkTicks = 0;
                        readScore(this.selectedChapter);
                        // Each chapter holds three stages and starts at its first one: chapter c
                        // maps to stage (c - 1) * 3 + 1, so chapter 3 gives stage 7.
                        Level.stage = (byte) (((this.selectedChapter - 1) * 3) + 1);
                        // Chapter 1 goes through the story intro, which keeps the timer running
                        // for its repaints, and the intro's FIRE handles the move to READY.
                        if (this.selectedChapter == 1) {
                            initIntro();
                            setState(STATE_INTRO);
                            break;
                        }
                        // Other chapters go straight to READY, with the same thread start or
                        // resume as the intro exit.
                        try {
                            this.timer.cancel();
                            this.timerTask.cancel();
                        } catch (Exception e5) {
                        }
                        setState(STATE_READY);
                        if (this.notStarted) {
                            this.thread = new Thread(this);
                            this.thread.start();
                            this.notStarted = false;
                            break;
                        }
                        resume();
                        break;
                    default:
                        break;
                }
                break;
            case STATE_UPLOAD:
                // Soft keys do nothing while a send is in progress. Confirm hands the message to
                // the shared SmsSender and runs it on its own thread, and paintUpload later picks
                // up the result.
                switch (keyCode) {
                    case -22:
                    case 22:
                        if (!SmsSender.sending) {
                            state = STATE_HIGH_SCORES;
                        }
                        break;
                    case -21:
                    case 21:
                        if (!SmsSender.sending) {
                            SmsSender sender = SmsSender.getInstance();
                            sender.setMessage("10000000", new StringBuffer("YOUR_SERVICE_CODE ").append(this.scoreSum).toString());
                            Thread sendThread = new Thread(sender);
                            sendThread.start();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_UPLOAD_OK:
                // Only 22/-22 is handled here, and it returns to the main menu with the five-entry
                // bound.
                if (keyCode != 22 && keyCode != -22) {
                    break;
                }
                this.menuMax = 4;
                state = STATE_MAIN_MENU;
                break;
            case STATE_UPLOAD_FAILED:
                switch (keyCode) {
                    case -22:
                    case 22:
                        this.menuMax = 4;
                        state = STATE_MAIN_MENU;
                        break;
                    case -21:
                    case 21:
                        state = STATE_UPLOAD;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // During play the loop thread repaints every frame, so the extra repaint is only needed in
        // the other states.
        if (state != STATE_PLAYING) {
            repaint();
        }
    }

    /**
     * Releasing any key during play stops both players and clears keyDirection, not just the
     * player that was moving.
     */
    public final void keyReleased(int keyCode) {
        if (state == STATE_PLAYING) {
            this.level.keyDirection = 0;
            Level.playerOne.setVelocity(0);
            Level.playerTwo.setVelocity(0);
        }
    }

    /**
     * The game loop runs for the rest of the MIDlet's life and is paused or resumed through the
     * paused flag. Each frame it updates the level for the timed states, moves between them after
     * their delays, repaints, and sleeps to keep a frame time of about 62 ms.
     */
    public final void run() {
        while (true) {
            this.frameStart = System.currentTimeMillis();
            if (!this.paused) {
                // READY updates the level but switches to PLAYING only after 200 ms since setState
                // recorded the change.
                if (state == STATE_READY) {
                    this.level.update();
                    if (System.currentTimeMillis() - stateTime > 200L) {
                        setState(STATE_PLAYING);
                    }
                }
                // STAGE_CLEAR keeps animating for 1000 ms and then picks the next state. The value
                // of Level.stage at that point decides between the next stage, the chapter map and
                // the ending.
                if (state == STATE_STAGE_CLEAR) {
                    this.level.update();
                    if (System.currentTimeMillis() - stateTime > 1000L) {
                        byte next;
                        if (Level.stage < 18) {
                            // Stages 3, 6, 9, 12 and 15 end a chapter, and chapter stage / 3 (for
                            // example 6 / 3 = 2) has its total saved before the totals are
                            // cleared.
                            if (Level.stage % 3 == 0) {
                                // Chapter finished: store its score and go back to the chapter map.
                                pause();
                                saveScore((byte) (Level.stage / 3));
                                Level.totalScore = 0;
                                Level.stageScore = 0;
                                Level.totalItems = 0;
                                Level.stageItems = 0;
                                Level.totalBonus = 0;
                                Level.stageBonus = 0;
                                Level.needsReload = true;
                                // Highlights the next chapter on the map, and Level.stage stays at
                                // the finished stage, which also sets the map's DOWN limit.
                                this.selectedChapter = (byte) ((Level.stage / 3) + 1);
                                loadMapImages();
                                startTimer();
                                next = STATE_MAP;
                            } else {
                                // Within a chapter the next stage starts directly in PLAYING. Only
                                // the per-stage counters are reset, so the chapter totals keep
                                // adding up.
                                Level.stage++;
                                Level.needsReload = true;
                                Level.stageScore = 0;
                                Level.stageItems = 0;
                                Level.stageBonus = 0;
                                next = STATE_PLAYING;
                            }
                        } else {
                            // Reached when the stage is 18 or higher: the last stage of chapter 6
                            // leads to the ending.
                            next = STATE_ENDING;
                        }
                        setState(next);
                    }
                }
                // Checked after the STAGE_CLEAR block, so a switch to PLAYING made there also gets
                // an update in the same frame.
                if (state == STATE_PLAYING) {
                    this.level.update();
                }
                if (state == STATE_ENDING) {
                    this.level.update();
                    // After 4000 ms the ending saves chapter 6's total, resets the stage and every
                    // counter, pauses the loop and rebuilds the main menu with its timer and
                    // cursor.
                    if (System.currentTimeMillis() - stateTime > 4000L) {
                        this.level.flashImage = null;
                        saveScore((byte) 6);
                        Level.stage = 1;
                        Level.totalScore = 0;
                        Level.stageScore = 0;
                        Level.totalItems = 0;
                        Level.stageItems = 0;
                        Level.totalBonus = 0;
                        Level.stageBonus = 0;
                        Level.needsReload = true;
                        pause();
                        startTimer();
                        this.menuIndex = 0;
                        this.menuMax = 4;
                        loadMenuResources();
                        initCursor();
                        setState(STATE_MAIN_MENU);
                        // Set after the state change so that back from help, about or high scores
                        // now leads to the main menu.
                        this.gameCompleted = true;
                        this.selectedChapter = 1;
                    }
                }
                repaint();
            }
            // Only the remaining part of the 62 ms frame is slept. For example, a 20 ms frame
            // sleeps 42 ms, and a frame of 62 ms or more does not sleep.
            long elapsed = System.currentTimeMillis() - this.frameStart;
            if (elapsed < 62L) {
                try {
                    Thread.sleep(62L - elapsed);
                } catch (InterruptedException e4) {
                }
            }
        }
    }

    /**
     * Stores Level.totalScore as the chapter's best. It is appended if the store has fewer records
     * than the chapter id, and otherwise overwrites record chapter only when the new total is
     * higher.
     */
    private void saveScore(byte chapter) {
        int score = Level.totalScore;
        try {
            // The shared handle is closed and reopened through openStore, and if reopening fails
            // recordStore stays null and nothing is saved.
            this.recordStore.closeRecordStore();
        } catch (Exception e2) {
        }
        this.recordStore = openStore("data");
        if (this.recordStore != null) {
            try {
                // With seeded records, ids 1 to 6 already exist and this branch is skipped.
                if (this.recordStore.getNumRecords() < chapter) {
                    addRecord(score);
                    return;
                }
                // isHigherScore compares the same Level.totalScore, and on a read error it returns
                // false, so the stored value is kept.
                if (!isHigherScore(chapter)) {
                    return;
                }
                updateRecord(score, chapter);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Serialises the int with DataOutputStream (4 bytes, big-endian) and replaces the record with
     * that id. It returns false and prints the stack trace on any failure.
     */
    private boolean updateRecord(int value, byte recordId) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        boolean written;
        try {
            dataOutputStream.writeInt(value);
            byte[] bArr = byteArrayOutputStream.toByteArray();
            this.recordStore.setRecord(recordId, bArr, 0, bArr.length);
            byteArrayOutputStream.close();
            written = true;
        } catch (Exception e2) {
            e2.printStackTrace();
            written = false;
        }
        return written;
    }

    /**
     * True only when the stored int is strictly less than Level.totalScore. An equal score is not
     * rewritten, and any read error yields false.
     */
    private boolean isHigherScore(byte recordId) {
        boolean higher = false;
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.recordStore.getRecord(recordId));
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            if (dataInputStream.readInt() < Level.totalScore) {
                higher = true;
            }
            dataInputStream.close();
        } catch (Exception e2) {
            e2.printStackTrace();
            higher = false;
        }
        return higher;
    }

    /**
     * Appends one 4-byte int record. The store assigns ids in sequence, and openScores seeds ids
     * this way.
     */
    private boolean addRecord(int value) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        boolean written;
        try {
            dataOutputStream.writeInt(value);
            byte[] bArr = byteArrayOutputStream.toByteArray();
            this.recordStore.addRecord(bArr, 0, bArr.length);
            dataOutputStream.close();
            written = true;
        } catch (Exception e2) {
            e2.printStackTrace();
            written = false;
        }
        return written;
    }

    /**
     * Names longer than 32 characters, the MIDP limit for record store names, return null without
     * trying. Open failures print the stack trace and also return null, and the store is created
     * if it does not exist.
     */
    private static RecordStore openStore(String str) {
        if (str.length() > 32) {
            return null;
        }
        try {
            return RecordStore.openRecordStore(str, true);
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the int in the given record, or 0 if the store cannot be opened (the null store is
     * caught as an exception) or the record cannot be read. The store is closed again after a
     * successful read.
     */
    private int readScore(byte recordId) {
        int score = 0;
        RecordStore store = openStore("data");
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(store.getRecord(recordId));
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            score = dataInputStream.readInt();
            dataInputStream.close();
            store.closeRecordStore();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return score;
    }
}
