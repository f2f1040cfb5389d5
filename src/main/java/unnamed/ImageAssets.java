/*
 * Runs a whole game on one full-screen MIDP canvas. A frame thread paces frames of at least 60 ms,
 * and on each frame paint() looks at screenId, runs that screen's update and then, if the update
 * did not change the screen, its draw. setScreen is the only place that assigns screenId: it calls
 * the exit hook of the screen being left and the enter hook of the new one, and these hooks share
 * their state through static fields. Map loading runs in numbered steps on a second thread, after
 * which restoreGameState rebuilds the world according to gameMode. Actors live in a fixed pool of
 * 60 slots threaded into an active list and a free list, and map transitions snapshot actor state
 * into a hashtable keyed by packed integers so it can be replayed when that map is entered again.
 */
package unnamed;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Extends Canvas so the device delivers key events and paint calls to it, is the Runnable of the
 * frame thread started in the constructor, and is registered by playMusic as the music player's
 * listener so playerUpdate can rewind the track.
 */
public final class ImageAssets extends Canvas implements Runnable, PlayerListener
{
    /**
     * The hero. initActorPool creates it only while it is null and then puts it in actor slot 0,
     * so the same object survives every world reset.
     */
    public static Hero player;
    /**
     * Current screen number, dispatched by paint(). Values in use: -2 intro, 0 logo, 2 main menu,
     * 3 loading, 4 play, 7 pause, 8 and 30 screens drawn by SplashScreen.drawExitDialog, 9 help,
     * 10 about, 15 dialog, 16 event, 17 camera pan, 18 choice, 19 script scene, 20 attributes, 21
     * music prompt, 22 blank, 23 death, 25 high-score list, 26 name entry, 27 story, 28 ending, 99
     * quit prompt.
     */
    public static int screenId;
    /**
     * Screen that was current before the last setScreen call. Help, about and the music prompt
     * return to it, and the high-score list tests it for 7 to go back to the pause menu instead of
     * the main menu.
     */
    public static int prevScreenId;
    public static Graphics screenGraphics;
    public static boolean loaded;
    /**
     * setScreen resets it to 0. The logo screen times its three images from it and the ending
     * screen derives its scroll offset from it.
     */
    public static int screenTick;
    public static ImageRotator spriteRenderer;
    public static Resources resources;
    public static MapRenderer mapRenderer;
    public static EffectLayer effectLayer;
    /**
     * -1 while no boss is loaded. drawWorldLayers draws the boss controller and updateActorsFrame
     * updates its minions only when this is set.
     */
    public static short bossId;
    /**
     * Frames left on the death notice, set to 30 by enterDeathScreen and counted down by
     * updateDeathScreen.
     */
    public static short countdown;
    private static Image splashImage;
    public static Image logoPart1;
    public static Image logoPart2;
    public static Image logoPart3;
    /**
     * While set, drawMainMenu adds 3 to fadeOutStep per frame and draws nothing over the
     * background; reaching 66 ends the fade after 22 frames.
     */
    private static boolean fadingOut;
    private static Image menuBackground;
    private static short fadeOutStep;
    public static final String[] mainMenuItems =
        {
            "\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f",
            "\u66f4\u591a\u6e38\u620f", "\u5e2e\u52a9",
            "\u5173\u4e8e", "\u9000\u51fa"
        };
    public static final String[] pauseMenuItems = { "\u7ee7\u7eed\u6e38\u620f",
        "\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa" };
    /**
     * Cursor of handleMenuScroll and the pause menu. The main menu and every choice list track
     * their cursor in menuCursor instead.
     */
    public static int menuSelection;
    /**
     * While set, the main menu shows noSaveMessage and the next key press only clears this flag.
     */
    public static boolean showingMessage;
    public static String noSaveMessage;
    /**
     * Set while the main menu asks to confirm a new game over an existing save; it switches both
     * the menu drawing and the meaning of the select press.
     */
    public static boolean confirmingDialog;
    public static String deleteSaveWarning;
    /**
     * loadStep counts the steps done by the loading thread and loadProgress the frames drawn on
     * the loading screen; updateLoading leaves only when both have reached 100.
     */
    private static int loadStep;
    private static int loadProgress;
    /**
     * cameraSpeed and the step, target and position fields below are 8.8 fixed point, a value
     * times 256, so 1280 moves the camera 5 pixels per frame. cameraSteps counts the frames left
     * in the pan.
     */
    public static int cameraSpeed;
    public static int cameraStepX;
    public static int cameraStepY;
    public static int targetX;
    public static int targetY;
    public static int cameraX;
    public static int cameraY;
    public static int cameraSteps;
    /**
     * Tells restoreGameState how to build the world once loading ends: 0 new game, 1 continue from
     * the save, 2 arrival through a map transition.
     */
    public static byte gameMode;
    /**
     * Map actor spawned first by resetWorld; with the free list in index order it lands in slot 0,
     * where initActorPool placed the hero.
     */
    private static int focusActorIndex;
    private static Image[] loadingImages;
    private static int loadingFrame;
    public static String[] helpLines;
    private static int pageCount;
    public static int pageIndex;
    public static int selectedItem;
    public static Image selectedIcon;
    public static int dialogTick;
    public static short dialogType;
    public static short dialogActorId;
    public static short dialogFlag;
    public static short dialogPortraitId;
    public static short dialogIndex;
    public static Actor dialogActor;
    public static String dialogText;
    /**
     * Sign triples of the current dialog text, read by drawRichTextBlock; they use the layout
     * described at drawRichText.
     */
    private static short[] dialogSigns;
    private static int dialogColor;
    private static int savedColor;
    /**
     * Character range of the current dialog page. The rich-text drawers pull textEnd back to the
     * first character that no longer fits, and the next press moves textStart up to it.
     */
    private static int textStart;
    private static int textEnd;
    /**
     * Boxes here are {0, x, y, width, height}, matching the window added with the same rectangle;
     * the drawing code in this class reads indices 1 to 4.
     */
    private static int[] dialogBox;
    private static int[] choiceBox;
    /**
     * Frames since the last page of an auto-advancing dialog (type 2) was shown; updateDialog
     * injects a press when it passes 18.
     */
    private static int autoAdvanceTimer;
    public static int selectedDialog;
    private static int menuCursor;
    private static String[] currentChoices;
    private static String dialogSource;
    public static byte dialogSlot;
    private static short[] dialogSourceSigns;
    private static byte choiceRows;
    private static byte choiceCount;
    /**
     * Index of the first visible row of the choice list; drawChoiceList and drawChoiceListSimple
     * draw rows choiceScroll to choiceScroll + choiceRows - 1.
     */
    private static byte choiceScroll;
    public static Portrait dialogBubble;
    /**
     * Number shown on the boss tally of the event screen; drawEventScreen raises it by one per
     * frame up to maxCombo, and a key press jumps it there.
     */
    public static int killCombo;
    /**
     * While set, keyPressed and keyReleased drop every event except intro-screen keys, so Input
     * keeps its last state.
     */
    public static boolean inputLocked;
    /**
     * Absolute key code of the key being held, 0 after a release; SplashScreen's key handling
     * reads it on screens 8 and 30.
     */
    public static int lastKeyCode;
    /**
     * Clearing it ends the loop in run(), which then calls exitGame.
     */
    public static boolean running;
    /**
     * Animation ids needed by the map being loaded, and ids of the previous map released at load
     * step 1.
     */
    private static int[] mapAnimationIds;
    private static int[] releasedAnimationIds;
    /**
     * -1 until the first switchMap; loadNextStep releases the previous map's animations only once
     * it holds a map id.
     */
    public static int previousMapId;
    public static int mapId;
    /**
     * Doubly linked lists over the 60 actor slots. Each slot is in exactly one list, the active
     * list from activeHead or the free list from freeHead; -1 ends a list and an actorPrev of -1
     * marks a head.
     */
    public static int[] actorNext;
    public static int[] actorPrev;
    public static int activeHead;
    public static int freeHead;
    /**
     * Draw order rebuilt every frame by drawActors; it is singly linked and separate from the
     * active-list links, so sorting never disturbs actorNext.
     */
    public static int[] drawNext;
    /**
     * Next slot of the active-list walk in progress. updateActors, updateActorsFrame and
     * drawActors store the successor here before they touch the current actor, so an actor
     * released during its update does not cut the walk short; being shared, these walks must not
     * run inside one another.
     */
    public static int walkCursor;
    /**
     * Per map actor: the pool slot it is bound to, or -1 while it is not active.
     */
    public static short[] actorBinding;
    /**
     * Per map actor: the cell mask of its rectangle from computeVisibilityMask, filled by
     * resetWorld and tested against the view's mask each frame.
     */
    public static long[] actorVisibility;
    public static Actor[] actors;
    /**
     * Class id to build when an actor is spawned without a map actor index (n below 0);
     * createActorInstance resets it to -1 after use.
     */
    public static int pendingActorType;
    /**
     * Passed to MapRenderer.scrollTo; set after a world reset and cleared after the next scroll,
     * so only one redraw is forced.
     */
    public static boolean forceRedraw;
    /**
     * scriptIndex selects the running script (-1 none), scriptStep counts its steps (-1 before
     * startScript runs), and scriptTick counts frames for step pacing.
     */
    public static int scriptIndex;
    public static int scriptStep;
    public static int scriptTick;
    public static int scriptActorIndex;
    public static Actor scriptActor;
    /**
     * Landing position, facing and follow-up screen saved by beginMapTransition and consumed by
     * restoreGameState in mode 2.
     */
    private static int transitionX;
    private static int transitionY;
    private static int transitionFacing;
    private static boolean transitionToEvent;
    /**
     * Actor and tile snapshots keyed by the decimal string of packStateKey, each a short array;
     * clearSavedStates empties it and restoreActorStates replays the entries of one map.
     */
    private static Hashtable actorState;
    /**
     * Indices in use: 2 health image, 3 strip of ten digit glyphs, 6 and 7 icons drawn before the
     * counters; the others are loaded by loadImages.
     */
    public static Image[] hudIcons;
    public static Image[] borderImages;
    public static Image[] leftEdgeImages;
    public static Image[] topEdgeImages;
    public static Image[] arrowImages;
    public static Image[] numberImages;
    public static Image attributeBackground;
    public static int attrScroll;
    /**
     * Rectangle passed to ScrollText.draw on the attribute screen; index 3 also serves as the
     * scroll offset the text restarts from.
     */
    public static final int[] panelRect;
    private static int attrPage;
    public static int resumeToEvent;
    public static boolean paused;
    /**
     * Wall-clock start of play in milliseconds, set by resetWorld. Every pause pushes it forward
     * by the time paused, so the current time minus this value leaves out paused time.
     */
    public static long playTimeMs;
    public static long pauseStartMs;
    /**
     * Six scores kept in descending order by insertHighScore, with each name in the slot of the
     * same index.
     */
    public static int[] highScores;
    public static String[] highScoreNames;
    public static TextInput nameInput;
    /**
     * Set by enterHighScoreEntry when the current score beats a table row; only then is a name
     * asked for.
     */
    public static boolean qualifiesHighScore;
    private static String endingText;
    
    private static Player music;
    /**
     * Up to 50 lines cut from endingText by enterEndingScreen; endingLineCount says how many are
     * valid.
     */
    private static String[] endingLines;
    private static int endingLineCount;
    private static int storyTextY;
    private static int storyTextWidth;
    /**
     * Typewriter state of drawStoryText: charOffset characters of the current line are shown, and
     * pages hold three lines each.
     */
    public static int charOffset;
    public static int totalLines;
    public static int totalPages;
    public static int currentLine;
    public static int currentPage;
    /**
     * Story page shown, 2 for the first text and 1 for the second; the count goes down as each
     * page is confirmed.
     */
    public static short storyPage;
    public static boolean storyConfirmed;
    public static Boss bossController;
    public static boolean bossActive;
    /**
     * Final value of the boss tally; the bonus added to Hero.score is maxCombo times 100.
     */
    public static short maxCombo;
    private static String[] helpTexts;
    private static String[] aboutTexts;
    
    static {
        ImageAssets.loaded = false;
        ImageAssets.spriteRenderer = ImageRotator.getInstance();
        ImageAssets.resources = Resources.getInstance();
        ImageAssets.effectLayer = new EffectLayer();
        ImageAssets.bossId = -1;
        ImageAssets.countdown = 0;
        ImageAssets.fadingOut = false;
        ImageAssets.menuBackground = null;
        ImageAssets.fadeOutStep = 0;
        ImageAssets.noSaveMessage = "\u6ca1 \u6709 \u5b58 \u6863\u3002";
        ImageAssets.deleteSaveWarning = "\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863";
        ImageAssets.cameraSpeed = 1280;
        ImageAssets.focusActorIndex = 0;
        ImageAssets.loadingImages = new Image[] { null, null, null };
        ImageAssets.loadingFrame = 0;
        ImageAssets.pageIndex = 0;
        ImageAssets.selectedItem = 0;
        ImageAssets.selectedIcon = null;
        ImageAssets.dialogTick = 0;
        ImageAssets.killCombo = 0;
        ImageAssets.running = true;
        ImageAssets.previousMapId = -1;
        ImageAssets.mapId = 0;
        // The pool has 60 slots, and actorNext, actorPrev and drawNext must have the same length
        // because every walk indexes all four arrays with the same slot number.
        ImageAssets.actors = new Actor[60];
        ImageAssets.actorNext = new int[60];
        ImageAssets.actorPrev = new int[60];
        ImageAssets.drawNext = new int[60];
        MapRenderer.prepare();
        ImageAssets.pendingActorType = -1;
        ImageAssets.forceRedraw = true;
        ImageAssets.actorState = new Hashtable();
        ImageAssets.attrScroll = 0;
        // Holds the panel's x, y, width and height in the order ScrollText.draw takes them on the
        // attribute screen.
        panelRect = new int[] { 29, 213, 176, 76 };
        ImageAssets.resumeToEvent = 0;
        ImageAssets.paused = false;
        // Six high-score rows; findHighScoreSlot, insertHighScore and drawHighScoreList all count
        // to six.
        ImageAssets.highScores = new int[6];
        ImageAssets.highScoreNames = new String[6];
        ImageAssets.nameInput = new TextInput();
        ImageAssets.qualifiesHighScore = false;
        ImageAssets.endingText = "\u968f\u7740\u5de8\u5927\u7684\u7206\u70b8\u58f0\uff0c|\u6050\u6016\u7ec4\u7ec7\u7684\u57fa\u5730|\u987f\u65f6\u5316\u4e3a\u4e4c\u6709\uff0c|\u9ea6\u514b\u6210\u529f\u5b8c\u6210\u4efb\u52a1\uff0c|\u7ed9\u4e88\u6050\u6016\u7ec4\u7ec7|\u4e00\u6c89\u91cd\u6253\u51fb\uff0c|\u963b\u6b62\u4e86\u4e16\u754c\u9677\u5165\u6838\u5371\u673a|\u540e\u6765H\u56fd\u5143\u9996|\u6388\u4e88\u9ea6\u514b|\u7279\u7ea7\u8363\u8a89\u52cb\u7ae0\uff0c|\u9ea6\u514b\u6210\u4e3a\u4e86|\u4eba\u4eec\u5fc3\u4e2d\u7684\u4f20\u5947\u3002|";
        ImageAssets.endingLines = new String[50];
        ImageAssets.endingLineCount = 0;
        ImageAssets.storyTextY = ScreenSize.centerY - 30;
        ImageAssets.storyTextWidth = 198;
        ImageAssets.bossController = new Boss();
        ImageAssets.bossActive = false;
        ImageAssets.maxCombo = 0;
        ImageAssets.helpTexts = null;
        ImageAssets.aboutTexts = null;
    }
    
    /**
     * Builds shared resources in dependency order and starts the frame thread last, so the frame
     * loop begins only after tables, settings, images and the save have been read.
     */
    public ImageAssets() {
        this.setFullScreenMode(true);
        ImageAssets.resources.loadCommon();
        this.loadHelpText();
        new SplashScreen();
        // -2 is the intro screen, which SplashScreen draws. keyPressed() sends raw key codes to
        // it.
        setScreen(-2);
        ScriptEngine.init();
        ImageAssets.resources.loadTables();
        ImageAssets.resources.loadSettings();
        loadImages();
        // Empty names and zero scores replace unset rows before the save is read, so the list
        // never hands a null name to drawText.
        for (int i = 0; i < ImageAssets.highScoreNames.length; ++i) {
            if (ImageAssets.highScoreNames[i] == null) {
                ImageAssets.highScoreNames[i] = "";
                ImageAssets.highScores[i] = 0;
            }
        }
        // Reads the save named CS_GAME, slot 1; the result is not checked here, and the continue
        // item of the main menu loads it again.
        SaveStore.load("CS_GAME", 1);
        new Thread(this).start();
    }
    
    /**
     * Changes screen in two phases: the exit hook of the screen being left, then the enter hook of
     * the new one; ids without a hook only change screenId. Calling it with the current id runs
     * both hooks again, which updateCameraPan uses to restart a pan on screen 17.
     */
    public static final void setScreen(final int newScreen) {
        ImageAssets.prevScreenId = ImageAssets.screenId;
        // Restarting the tick on every change keeps timed screens such as the logo and ending from
        // carrying a count over from an earlier screen.
        ImageAssets.screenTick = 0;
        switch (ImageAssets.prevScreenId) {
            case 0: {
                releaseLogoImages();
                break;
            }
            case 2: {
                exitMainMenu();
                break;
            }
            case 3: {
                exitLoading();
                break;
            }
            case 7: {
                exitPauseMenu();
                break;
            }
            case 8:
            case 30: {
                SplashScreen.releaseMoreGame();
                break;
            }
            case 9: {
                exitHelpScreen();
                break;
            }
            case 10: {
                exitAboutScreen();
                break;
            }
            case 15: {
                exitDialog();
                break;
            }
            case 16: {
                exitEventScreen();
                break;
            }
            case 18: {
                exitChoiceDialog();
                break;
            }
            case 21: {
                exitSoundPrompt();
                break;
            }
            case 25: {
                exitHighScoreList();
                break;
            }
            case 26: {
                exitHighScoreEntry();
                break;
            }
            case 27: {
                exitStoryScreen();
                break;
            }
        }
        // The id changes between the two switches, so an enter hook that calls setScreen itself
        // sees the new screen as the one being left.
        ImageAssets.screenId = newScreen;
        switch (newScreen) {
            case 0: {
                loadLogoImages();
                return;
            }
            case 2: {
                enterMainMenu();
                return;
            }
            case 3: {
                enterLoading();
                return;
            }
            case 4: {
                enterGameScreen();
                return;
            }
            case 7: {
                enterPauseMenu();
                return;
            }
            case 8:
            case 30: {
                SplashScreen.loadMoreGame();
                return;
            }
            case 9: {
                enterHelpScreen();
                return;
            }
            case 10: {
                enterAboutScreen();
                return;
            }
            case 15: {
                enterDialog();
                return;
            }
            case 16: {
                return;
            }
            case 17: {
                computeCameraTarget();
                return;
            }
            case 18: {
                enterChoiceDialog();
                return;
            }
            case 20: {
                enterAttributeScreen();
                return;
            }
            case 21: {
                enterSoundPrompt();
                return;
            }
            case 22: {
                return;
            }
            case 23: {
                enterDeathScreen();
                return;
            }
            case 25: {
                enterHighScoreList();
                return;
            }
            case 26: {
                enterHighScoreEntry();
                break;
            }
            case 27: {
                enterStoryScreen();
                return;
            }
            case 28: {
                enterEndingScreen();
                return;
            }
        }
    }
    
    /**
     * At the 60 ms frame pace, 30 frames keep the death notice up for about 1.8 seconds unless a
     * key skips it.
     */
    private static void enterDeathScreen() {
        ImageAssets.countdown = 30;
    }
    
    private static void loadLogoImages() {
        ImageAssets.logoPart1 = Painter.loadImage("logo_1");
        ImageAssets.logoPart2 = Painter.loadImage("logo_2");
        ImageAssets.logoPart3 = Painter.loadImage("logo_3");
    }
    
    private static void releaseLogoImages() {
        ImageAssets.splashImage = null;
        ImageAssets.logoPart1 = null;
        ImageAssets.logoPart2 = null;
        ImageAssets.logoPart3 = null;
    }
    
    /**
     * Shows each logo part in its own 20-frame window (ticks 1 to 19, 20 to 39, 40 to 59) and
     * drops the previous part once the next is shown. A part that failed to load lets the next
     * window's part show early, and past tick 59 the main menu opens.
     */
    private static void updateSplash() {
        ++ImageAssets.screenTick;
        if (ImageAssets.screenTick < 20 && ImageAssets.logoPart1 != null) {
            ImageAssets.splashImage = ImageAssets.logoPart1;
        }
        else if (ImageAssets.screenTick < 40 && ImageAssets.logoPart2 != null) {
            ImageAssets.splashImage = ImageAssets.logoPart2;
            ImageAssets.logoPart1 = null;
        }
        else if (ImageAssets.screenTick < 60 && ImageAssets.logoPart3 != null) {
            ImageAssets.splashImage = ImageAssets.logoPart3;
            ImageAssets.logoPart2 = null;
        }
        else {
            ImageAssets.logoPart2 = null;
            setScreen(2);
        }
    }
    
    private static void drawSplash(final Graphics g) {
        // White background; anchor 3 on the image puts its centre at the screen centre.
        fillScreen(g, 16777215);
        if (ImageAssets.splashImage != null) {
            // Anchor 3 is HCENTER|VCENTER.
            g.drawImage(ImageAssets.splashImage, ScreenSize.centerX, ScreenSize.centerY, 3);
        }
    }
    
    /**
     * Sets up the six main-menu entries as a choice list with five visible rows and a framing
     * window, and resets the help text and confirmation state left from earlier visits.
     */
    private static void enterMainMenu() {
        ImageAssets.helpLines = null;
        ImageAssets.confirmingDialog = false;
        ImageAssets.menuSelection = 1;
        ImageAssets.menuBackground = Painter.loadImage("fengmian");
        Painter.loadImage("Marrow");
        ImageAssets.currentChoices = ImageAssets.mainMenuItems;
        setChoiceRange((byte)5, (byte)ImageAssets.currentChoices.length);
        ScreenEffects.lastIndex = ScreenEffects.addWindow(10, 104, 188, 84, 1, ScreenEffects.tintColor, 3);
    }
    
    /**
     * Drops the menu images and every ScreenEffects window so the next screen starts without the
     * menu frame.
     */
    private static void exitMainMenu() {
        ImageAssets.menuBackground = null;
        ImageAssets.splashImage = null;
        ScreenEffects.clearWindows();
    }
    
    /**
     * The select press is handled before the cursor moves, so it acts on the entry shown in the
     * previous frame.
     */
    private static void updateMenu() {
        handleMenuSelection(ImageAssets.menuCursor);
        updateChoiceCursor();
    }
    
    /**
     * Draws, in order of precedence, the no-save message, the new-game confirmation with its two
     * choices, or the single entry under menuCursor centred at y 181.
     */
    private static void drawMainMenu(final Graphics g) {
        fillScreen(g, 0);
        if (ImageAssets.menuBackground != null) {
            // The confirmation is drawn on plain black, so the background image is skipped while
            // it is up.
            if (ImageAssets.confirmingDialog) {
                fillScreen(g, 0);
            }
            else {
                g.drawImage(ImageAssets.menuBackground, 0, 0, 20);
            }
        }
        g.setColor(16777215);
        if (ImageAssets.fadingOut) {
            ImageAssets.fadeOutStep += 3;
            if (ImageAssets.fadeOutStep == 66) {
                ImageAssets.fadingOut = false;
            }
        }
        if (!ImageAssets.fadingOut) {
            if (ImageAssets.showingMessage) {
                fillScreen(g, 0);
                Painter.drawPrompt(g, ImageAssets.noSaveMessage, null, null, 16711680, 16777215);
                return;
            }
            if (ImageAssets.confirmingDialog) {
                final int x = ScreenSize.centerX;
                // Places the warning about one font height above the centre plus 15 pixels; the
                // two choices are listed from the same point with anchor 17, top and horizontally
                // centred.
                final int y = ScreenSize.centerY - ScreenSize.primaryFont.getHeight() + 15;
                Painter.drawText(g, ImageAssets.deleteSaveWarning, x, y, 33, 16711680, -1);
                g.setColor(8421504);
                drawChoiceList(g, new int[] { 0, x, y, 60, 60 }, 16711680, -1, 17);
                return;
            }
            // Entry 2 is drawn in red (0xFF0000), every other entry in white.
            if (ImageAssets.menuCursor == 2) {
                g.setColor(16711680);
            }
            else {
                g.setColor(16777215);
            }
            g.setFont(ScreenSize.primaryFont);
            g.drawString(ImageAssets.mainMenuItems[ImageAssets.menuCursor], ScreenSize.centerX, 181, 17);
        }
    }
    
    /**
     * Moves menuSelection with wrap-around and returns true only for the 5 flag. With itemCount 4,
     * the 5 flag on 0 gives 3 and the 10 flag on 3 gives 0.
     */
    public static final boolean handleMenuScroll(final int itemCount) {
        if (Input.isPressed(5)) {
            ImageAssets.menuSelection = ((ImageAssets.menuSelection == 0) ? (itemCount - 1) : (--ImageAssets.menuSelection));
            return true;
        }
        if (Input.isPressed(10)) {
            ImageAssets.menuSelection = ((ImageAssets.menuSelection == itemCount - 1) ? 0 : (++ImageAssets.menuSelection));
        }
        return false;
    }
    
    /**
     * While the no-save message or the confirmation is up, input goes to them first and item is
     * not consulted. 20480 is the 4096 and 16384 flags combined.
     */
    public static final void handleMenuSelection(final int item) {
        if (ImageAssets.showingMessage) {
            if (Input.anyKeyPressed()) {
                ImageAssets.showingMessage = false;
            }
            return;
        }
        if (ImageAssets.confirmingDialog) {
            if (Input.isPressed(20480)) {
                // In the confirmation cursor 0 is the first choice, which wipes saved states and
                // starts a new game on map 0; any other choice rebuilds the main menu.
                if (ImageAssets.menuCursor == 0) {
                    clearSavedStates();
                    ImageAssets.gameMode = 0;
                    switchMap(0);
                    ImageAssets.confirmingDialog = false;
                    return;
                }
                ScreenEffects.clearWindows();
                enterMainMenu();
                ImageAssets.confirmingDialog = false;
            }
            return;
        }
        if (Input.isPressed(20480)) {
            switch (item) {
                case 0: {
                    // The score restarts for every new game, whether or not the confirmation then
                    // appears.
                    Hero.score = 0;
                    if (SaveStore.hasSaveData()) {
                        // A save exists, so the list switches to two choices with the cursor on
                        // the second, and the same press must come again to confirm.
                        ImageAssets.confirmingDialog = true;
                        ScreenEffects.clearWindows();
                        ImageAssets.currentChoices = new String[] { "\u662f", "\u5426" };
                        setChoiceRange((byte)2, (byte)ImageAssets.currentChoices.length);
                        ScreenEffects.lastIndex = ScreenEffects.addWindow(10, 69, 188, 69, 1, ScreenEffects.tintColor, 3);
                        ImageAssets.menuCursor = 1;
                        return;
                    }
                    clearSavedStates();
                    ImageAssets.gameMode = 0;
                    switchMap(0);
                    return;
                }
                case 1: {
                    // switchMap uses mapId as it stands after SaveStore.load, which sets gameMode
                    // 1 so restoreGameState does not reset the player's progress.
                    if (SaveStore.load("CS_GAME", 1)) {
                        ImageAssets.gameMode = 1;
                        switchMap(ImageAssets.mapId);
                        return;
                    }
                    ImageAssets.showingMessage = true;
                    return;
                }
                case 2: {
                    // Clearing the key code keeps SplashScreen from acting on the select key that
                    // is still held.
                    ImageAssets.lastKeyCode = 0;
                    setScreen(30);
                    return;
                }
                case 3: {
                    setScreen(9);
                    return;
                }
                case 4: {
                    setScreen(10);
                    return;
                }
                case 5: {
                    ImageAssets.lastKeyCode = 0;
                    setScreen(8);
                    break;
                }
            }
        }
    }
    
    /**
     * Runs loadNextStep on its own thread until loadStep reaches 100, so the frame thread keeps
     * drawing the bar meanwhile. If a step throws, the thread ends with loadStep below 100 and
     * updateLoading does not leave the loading screen.
     */
    private static void startLoadingThread() {
        new Thread() {
            public final void run() {
                try {
                    while (ImageAssets.getLoadStep() < 100) {
                        ImageAssets.runLoadStep();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     * Starts a camera pan from the view centre towards targetX and targetY. Example: a target 100
     * pixels to the right at speed 1280 gives a step of (1280, 0) and 100 / 5 = 20 frames.
     */
    private static void computeCameraTarget() {
        // The shift binds after the addition, so the whole view-centre sum is converted to 8.8
        // fixed point.
        ImageAssets.cameraX = Camera.x + ScreenSize.viewWidth / 2 << 8;
        ImageAssets.cameraY = Camera.y + ScreenSize.viewHeight / 2 << 8;
        final int angle = Painter.angle(ImageAssets.targetX - ImageAssets.cameraX, ImageAssets.targetY - ImageAssets.cameraY);
        ImageAssets.cameraStepX = Painter.cosMul(ImageAssets.cameraSpeed, angle);
        ImageAssets.cameraStepY = Painter.sinMul(ImageAssets.cameraSpeed, angle);
        if (ImageAssets.cameraSpeed <= 0) {
            ImageAssets.cameraSpeed = 1280;
        }
        // The step count divides the pixel distance by the whole-pixel speed, taken after a speed
        // of 0 or less has been reset to 1280.
        ImageAssets.cameraSteps = Painter.distance(Math.abs(ImageAssets.cameraX - ImageAssets.targetX) >> 8, Math.abs(ImageAssets.cameraY - ImageAssets.targetY) >> 8) / (ImageAssets.cameraSpeed >> 8);
    }
    
    /**
     * Moves the camera one fixed-point step per frame and keeps the scene running; with no steps
     * left it re-enters screen 17, which recomputes the pan from the current camera position.
     */
    private void updateCameraPan() {
        if (ImageAssets.cameraSteps == 0) {
            setScreen(17);
            return;
        }
        --ImageAssets.cameraSteps;
        ImageAssets.cameraX += ImageAssets.cameraStepX;
        ImageAssets.cameraY += ImageAssets.cameraStepY;
        Camera.moveTo(ImageAssets.cameraX >> 8, ImageAssets.cameraY >> 8);
        updateScene();
    }
    
    private void drawCameraPan(final Graphics graphics) {
        drawWorld(graphics);
    }
    
    /**
     * Rebuilds the actor pool for the map just loaded and starts play from a known state. The map
     * must already be loaded because computeVisibilityMask reads its size, and the pool and link
     * resets must come before any spawn.
     */
    public static final void resetWorld() {
        initActorPool();
        initActorLinks();
        // Every map actor starts unbound; its visibility mask is computed once here from the
        // rectangle stored in its map data.
        for (int i = 0; i < Resources.actorCount; ++i) {
            ImageAssets.actorBinding[i] = -1;
            copyActorRect(i, Actor.tempRect);
            ImageAssets.actorVisibility[i] = computeVisibilityMask(Actor.tempRect);
        }
        Camera.locked = false;
        ScreenEffects.clearSlots();
        // Slot 0 is the free-list head after initActorLinks and holds the hero, so focus actor 0
        // binds to the hero whenever its class id falls to createActorInstance's default branch.
        spawnActor(ImageAssets.focusActorIndex, true);
        ImageAssets.player.init();
        Actor.globalTimer = 0;
        ScriptEngine.busy = false;
        ImageAssets.player.focusCamera();
        Camera.follow(false);
        ScriptEngine.freezeTimer = 0;
        ScriptEngine.pauseTimer = 0;
        ImageAssets.forceRedraw = true;
        ScreenEffects.viewX = 0;
        ScreenEffects.viewY = 0;
        Input.clear();
        // forceRedraw is true here, so the map is drawn in full at the new camera position.
        ImageAssets.mapRenderer.scrollTo(Camera.x, Camera.y, ImageAssets.forceRedraw);
        ImageAssets.playTimeMs = System.currentTimeMillis();
        ImageAssets.bossId = -1;
        ImageAssets.bossController.reset();
        // resetWorld sets bossId to -1 first, so linkBossMinions searches the map data for a boss
        // again.
        linkBossMinions();
        SaveStore.save("CS_GAME", 1);
        System.gc();
    }
    
    /**
     * Runs when loading finishes. Script variables of type 2 restart at 0 on every arrival, then
     * gameMode decides how the player is placed and which screen follows.
     */
    public static final void restoreGameState() {
        for (int i = 0; i < ScriptEngine.variables.length; ++i) {
            if (ScriptEngine.variableTypes[i] == 2) {
                ScriptEngine.variables[i] = 0;
            }
        }
        ImageAssets.scriptActor = null;
        ImageAssets.selectedItem = 0;
        switch (ImageAssets.gameMode) {
            case 0: {
                resetWorld();
                ImageAssets.player.placeAtStart();
                setScreen(4);
                SaveStore.save("CS_GAME", 1);
                break;
            }
            case 1: {
                resetWorld();
                ImageAssets.player.placeAtStart();
                ImageAssets.player.focusCamera();
                Camera.follow(false);
                setScreen(4);
                break;
            }
            case 2: {
                resetWorld();
                ImageAssets.player.setPosition(ImageAssets.transitionX, ImageAssets.transitionY);
                ImageAssets.player.setFacing(ImageAssets.player.facingFrom(ImageAssets.transitionFacing));
                ImageAssets.player.setAnimation(0, -1, true);
                // Actors around the landing point are bound before restoreActorStates runs,
                // because it skips actors that have no slot.
                updateActorsFrame();
                restoreActorStates(ImageAssets.mapId);
                ImageAssets.player.focusCamera();
                Camera.follow(false);
                if (ImageAssets.transitionToEvent) {
                    setScreen(16);
                    break;
                }
                setScreen(4);
                break;
            }
        }
        // Effect slot 6 is switched on only on map 0 and off on every other map.
        if (ImageAssets.mapId == 0) {
            ScreenEffects.activeEffects[6] = 1;
        }
        else {
            ScreenEffects.activeEffects[6] = 0;
        }
        Input.clear();
        Camera.follow(false);
        SaveStore.save("CS_GAME", 1);
    }
    
    /**
     * Resets both loading counters before the thread starts, since the thread stops as soon as
     * loadStep reads 100 or more.
     */
    private static void enterLoading() {
        ImageAssets.loadStep = 0;
        ImageAssets.loadProgress = 0;
        ImageAssets.loadingFrame = 0;
        Painter.prepareLoading(0, 2);
        Painter.loadImage("loading");
        startLoadingThread();
    }
    
    private static void exitLoading() {
        ScreenEffects.clearWindows();
        ImageAssets.splashImage = null;
        ImageAssets.loadingImages[0] = null;
        ImageAssets.loadingImages[1] = null;
        ImageAssets.loadingImages[2] = null;
    }
    
    /**
     * Leaves only once the bar has run 100 frames and the thread has finished all steps; either
     * may finish first. At the 60 ms pace the bar alone takes at least about 6 seconds.
     */
    private static void updateLoading() {
        ++ImageAssets.loadProgress;
        if (ImageAssets.loadProgress >= 100 && ImageAssets.loadStep >= 100) {
            ImageAssets.loadProgress = 0;
            restoreGameState();
        }
    }
    
    private static void drawLoading(final Graphics g) {
        fillScreen(g, 0);
        g.setColor(16776960);
        g.drawRect(9, 172, 190, 16);
        g.setColor(16711680);
        // The fill is 190 pixels at 100 percent; at progress 50 it is 95 pixels.
        g.fillRect(9, 173, 190 * ImageAssets.loadProgress / 100, 15);
        ++ImageAssets.loadingFrame;
    }
    
    /**
     * Wraps helpTexts[0] to 178 pixels per line; drawHelpList shows the result five lines per
     * page.
     */
    public static final void enterHelpScreen() {
        ImageAssets.helpLines = null;
        ImageAssets.helpLines = Painter.wrapText(ImageAssets.helpTexts[0], ScreenSize.primaryFont, 178);
        ScreenEffects.lastIndex = ScreenEffects.addWindow(10, 17, 188, 173, 1, ScreenEffects.tintColor, 3);
    }
    
    public static final void exitHelpScreen() {
        ImageAssets.helpLines = null;
        ImageAssets.pageIndex = 0;
        ScreenEffects.clearWindows();
    }
    
    /**
     * pageCount is computed during drawing, so this check uses the value from the last frame
     * drawn. After the back key the draw is skipped because screenId has changed, which matters
     * since the exit hook has nulled helpLines.
     */
    public static final void updateHelpScroll() {
        if (Input.isPressed(8192)) {
            setScreen(ImageAssets.prevScreenId);
        }
        if (Input.isPressed(8)) {
            if (ImageAssets.pageIndex < ImageAssets.pageCount - 1) {
                ++ImageAssets.pageIndex;
            }
        }
        else if (Input.isPressed(4) && ImageAssets.pageIndex > 0) {
            --ImageAssets.pageIndex;
        }
    }
    
    public static final void drawHelpScreen(final Graphics graphics) {
        fillScreen(graphics, 0);
        if (ImageAssets.splashImage != null) {
            graphics.drawImage(ImageAssets.splashImage, 0, 0, 20);
        }
        ScreenEffects.paintWindows(graphics);
        final int x = ScreenSize.centerX;
        // Index 2 of a window entry is used as the window's top, so the title sits 10 pixels below
        // it.
        final int y = ScreenEffects.windows[ScreenEffects.lastIndex][2] + 10;
        Painter.drawText(ImageAssets.screenGraphics, "\u5e2e\u52a9", x, y, 17, 16777215, -1);
        graphics.setColor(8421504);
        // The separator runs from half the centre x to one and a half times it; on a 208-pixel
        // screen with centre 104 that is x 52 to 156.
        graphics.drawLine(x / 2, y + 20, x / 2 + x, y + 20);
        drawHelpList(graphics, x, y + 40);
        ScreenEffects.drawLines(graphics);
        Painter.drawText(graphics, ScreenSize.softKeyLabels[1], 198, 190, 40, 8421504, 16777215);
    }
    
    /**
     * Shows up to five lines of helpLines per page. Example: 12 lines give (12 - 1) / 5 + 1 = 3
     * pages, the last holding two lines.
     */
    private static void drawHelpList(final Graphics graphics, final int x, final int y) {
        ImageAssets.pageCount = (ImageAssets.helpLines.length - 1) / 5 + 1;
        if (ImageAssets.pageIndex >= ImageAssets.pageCount || ImageAssets.pageIndex < 0) {
            // An index out of range, for example one kept from a longer text, is wrapped into
            // range instead of clamped.
            ImageAssets.pageIndex = (ImageAssets.pageIndex + ImageAssets.pageCount) % ImageAssets.pageCount;
        }
        final int first = ImageAssets.pageIndex * 5;
        for (int i = 0; i < 5 && first + i < ImageAssets.helpLines.length; ++i) {
            Painter.drawText(graphics, ImageAssets.helpLines[first + i], x, y + (ScreenSize.lineHeight + 3) * i, 33, 16777215, -1);
        }
        if (ImageAssets.pageIndex != 0) {
            Painter.drawText(graphics, "<<", ScreenSize.centerX - ScreenSize.charWidth, 190, 40, 8421504, 16777215);
        }
        if (ImageAssets.pageIndex != ImageAssets.pageCount - 1) {
            Painter.drawText(graphics, ">>", ScreenSize.centerX + ScreenSize.charWidth, 190, 36, 8421504, 16777215);
        }
    }
    
    /**
     * Same layout and paging as the help screen, fed from aboutTexts[0].
     */
    public static final void enterAboutScreen() {
        ImageAssets.helpLines = null;
        ImageAssets.helpLines = Painter.wrapText(ImageAssets.aboutTexts[0], ScreenSize.primaryFont, 178);
        ScreenEffects.lastIndex = ScreenEffects.addWindow(10, 17, 188, 173, 1, ScreenEffects.tintColor, 3);
    }
    
    public static final void exitAboutScreen() {
        ImageAssets.helpLines = null;
        ScreenEffects.clearWindows();
        ImageAssets.pageIndex = 0;
    }
    
    /**
     * Same paging and back key as updateHelpScroll; pageCount again comes from the previous draw.
     */
    public static final void updateAboutScroll() {
        ImageAssets.screenTick += 2;
        if (Input.isPressed(8192)) {
            setScreen(ImageAssets.prevScreenId);
        }
        if (Input.isPressed(8)) {
            if (ImageAssets.pageIndex < ImageAssets.pageCount - 1) {
                ++ImageAssets.pageIndex;
            }
        }
        else if (Input.isPressed(4) && ImageAssets.pageIndex > 0) {
            --ImageAssets.pageIndex;
        }
    }
    
    public static final void drawAboutScreen(final Graphics graphics) {
        fillScreen(graphics, 0);
        if (ImageAssets.splashImage != null) {
            graphics.drawImage(ImageAssets.splashImage, 0, 0, 20);
        }
        ScreenEffects.paintWindows(graphics);
        final int x = ScreenSize.centerX;
        final int y = ScreenEffects.windows[ScreenEffects.lastIndex][2] + 10;
        Painter.drawText(ImageAssets.screenGraphics, "\u5173\u4e8e", x, y, 17, 16777215, -1);
        graphics.setColor(8421504);
        graphics.drawLine(x / 2, y + 20, x / 2 + x, y + 20);
        drawAboutList(graphics, x, y + 40);
        ScreenEffects.drawLines(graphics);
        Painter.drawText(graphics, ScreenSize.softKeyLabels[1], 198, 190, 40, 8421504, 16777215);
    }
    
    /**
     * Same five-line paging as drawHelpList, applied to the about text in helpLines.
     */
    private static void drawAboutList(final Graphics graphics, final int x, final int y) {
        ImageAssets.pageCount = (ImageAssets.helpLines.length - 1) / 5 + 1;
        if (ImageAssets.pageIndex >= ImageAssets.pageCount || ImageAssets.pageIndex < 0) {
            ImageAssets.pageIndex = (ImageAssets.pageIndex + ImageAssets.pageCount) % ImageAssets.pageCount;
        }
        final int first = ImageAssets.pageIndex * 5;
        for (int i = 0; i < 5 && first + i < ImageAssets.helpLines.length; ++i) {
            Painter.drawText(graphics, ImageAssets.helpLines[first + i], x, y + (ScreenSize.lineHeight + 3) * i, 33, 16777215, -1);
        }
        if (ImageAssets.pageIndex != 0) {
            Painter.drawText(graphics, "<<", ScreenSize.centerX - ScreenSize.charWidth, 190, 40, 8421504, 16777215);
        }
        if (ImageAssets.pageIndex != ImageAssets.pageCount - 1) {
            Painter.drawText(graphics, ">>", ScreenSize.centerX + ScreenSize.charWidth, 190, 36, 8421504, 16777215);
        }
    }
    
    /**
     * Starts timing the pause; exitPauseMenu adds the time spent here to playTimeMs.
     */
    public static final void enterPauseMenu() {
        ImageAssets.menuSelection = 0;
        ImageAssets.pauseStartMs = System.currentTimeMillis();
    }
    
    /**
     * Example: a pause of 5000 ms moves playTimeMs 5000 ms later, so play time does not grow while
     * paused. Help and the quit prompt opened from here also count as paused time.
     */
    public static final void exitPauseMenu() {
        ImageAssets.playTimeMs += System.currentTimeMillis() - ImageAssets.pauseStartMs;
    }
    
    /**
     * Handles one selection per frame; item 2 opens the quit prompt (99) and item 3 the screen-8
     * dialog. Help returns here through prevScreenId.
     */
    public static final void updatePauseMenu() {
        handleMenuScroll(ImageAssets.pauseMenuItems.length);
        if (Input.isPressed(20480)) {
            switch (ImageAssets.menuSelection) {
                case 0: {
                    // resumeToEvent at 1 resumes into the event screen instead of gameplay, and
                    // only once.
                    if (ImageAssets.resumeToEvent == 1) {
                        ImageAssets.resumeToEvent = 0;
                        setScreen(16);
                        break;
                    }
                    setScreen(4);
                    break;
                }
                case 1: {
                    setScreen(9);
                    break;
                }
                case 2: {
                    setScreen(99);
                    break;
                }
                case 3: {
                    ImageAssets.lastKeyCode = 0;
                    setScreen(8);
                    break;
                }
            }
        }
        // Input is cleared on every frame of this screen, so a press is consumed by the frame that
        // sees it.
        Input.clear();
    }
    
    /**
     * Draws every entry in gray (0x808080), then redraws the selected one in green (0x00FF00) at
     * the same place. With a line height of 16 the rows sit at y 69, 90, 111 and 132.
     */
    public static final void drawPauseMenu(final Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        fillScreen(g, 0);
        for (int i = 0; i < ImageAssets.pauseMenuItems.length; ++i) {
            Painter.drawText(g, ImageAssets.pauseMenuItems[i], ScreenSize.centerX, 69 + (ScreenSize.lineHeight + 5) * i, 17, 8421504, -1);
        }
        Painter.drawText(g, ImageAssets.pauseMenuItems[ImageAssets.menuSelection], ScreenSize.centerX, 69 + (ScreenSize.lineHeight + 5) * ImageAssets.menuSelection, 17, 65280, -1);
        g.setColor(16777215);
        g.drawString("\u786e\u5b9a", 15, 203, 36);
    }
    
    /**
     * While the countdown runs, any key ends it early and releases all map resources. Afterwards
     * the 4096 flag reloads the save through the loading screen in mode 1, and the 8192 flag opens
     * the main menu.
     */
    private static void updateDeathScreen() {
        if (ImageAssets.countdown > 0) {
            --ImageAssets.countdown;
            if (Input.anyKeyPressed()) {
                ImageAssets.countdown = 0;
                releaseMapResources(true);
            }
        }
        else {
            if (Input.isPressed(4096)) {
                // The boss controller is reset so a retried boss fight starts over.
                if (ImageAssets.bossController != null) {
                    ImageAssets.bossController.reset();
                }
                ImageAssets.transitionToEvent = false;
                ImageAssets.gameMode = 1;
                setScreen(3);
            }
            if (Input.isPressed(8192)) {
                setScreen(2);
            }
        }
    }
    
    /**
     * Shows the death notice while frames remain on the countdown, then the continue prompt with
     * two choices.
     */
    private static void drawDeathScreen(final Graphics g) {
        fillScreen(g, 0);
        if (ImageAssets.countdown > 0) {
            Painter.drawText(g, "\u4f60\u5df2\u7ecf\u6b7b\u4ea1\u3002", ScreenSize.centerX, ScreenSize.centerY, 33, 16777215, 8421504);
            return;
        }
        Painter.drawPrompt(g, "\u662f\u5426\u7ee7\u7eed\u6e38\u620f?", "\u662f", "\u5426", 16777215, 8421504);
    }
    
    /**
     * Two choices with the cursor on the second; setChoiceRange puts the cursor at 0, so it must
     * come first.
     */
    private static void enterSoundPrompt() {
        ImageAssets.menuSelection = 0;
        ImageAssets.currentChoices = new String[] { "\u662f", "\u5426" };
        setChoiceRange((byte)2, (byte)ImageAssets.currentChoices.length);
        ScreenEffects.lastIndex = ScreenEffects.addWindow(10, 69, 188, 69, 1, ScreenEffects.tintColor, 3);
        ImageAssets.menuCursor = 1;
    }
    
    private static void exitSoundPrompt() {
        ScreenEffects.clearWindows();
    }
    
    /**
     * Cursor 0 switches the music on and any other cursor switches it off; both the select and
     * back flags return to the screen that opened the prompt.
     */
    private static void updateSoundPrompt() {
        updateChoiceCursor();
        if (Input.isPressed(20480)) {
            // Cursor 0 is "yes".
            playMusic(ImageAssets.menuCursor == 0);
            setScreen(ImageAssets.prevScreenId);
            return;
        }
        if (Input.isPressed(8192)) {
            setScreen(ImageAssets.prevScreenId);
        }
    }
    
    /**
     * Stops the music, and on request starts it again looping, with the canvas as its listener.
     * Without an audio device the failure is ignored.
     */
    private static void playMusic(final boolean on) {
        // Closing first means a second call never leaves two players running.
        try {
            if (ImageAssets.music != null) {
                ImageAssets.music.close();
                ImageAssets.music = null;
            }
            if (on) {
                ImageAssets.music = Manager.createPlayer(ImageAssets.class.getResourceAsStream("/bin/music.wav"), "audio/x-wav");
                // The cast needs this canvas to be the current displayable; if it is not, the
                // exception ends up in the empty catch and the player may be left created but not
                // started.
                ImageAssets.music.addPlayerListener((ImageAssets)Display.getDisplay(CMIDlet.instance).getCurrent());
                // A loop count of -1 asks the player to repeat the clip without end.
                ImageAssets.music.setLoopCount(-1);
                ImageAssets.music.start();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Draws the question, a separator and the two choices, each anchored top-centre at the screen
     * centre.
     */
    private static void drawSoundPrompt(final Graphics g) {
        fillScreen(g, 0);
        if (ImageAssets.splashImage != null) {
            g.drawImage(ImageAssets.splashImage, 0, 0, 20);
        }
        ScreenEffects.paintWindows(g);
        final int x = ScreenSize.centerX;
        final int y = ScreenSize.centerY - ScreenSize.primaryFont.getHeight();
        Painter.drawText(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50?", x, y, 33, 16777215, -1);
        g.setColor(8421504);
        g.drawLine(x / 2, y, x / 2 + x, y);
        drawChoiceList(g, new int[] { 0, x, y, 60, 60 }, 16777215, -1, 17);
        ScreenEffects.drawLines(g);
    }
    
    /**
     * Makes sure the images of every loaded bank are ready before the first game frame.
     */
    private static void enterGameScreen() {
        AnimationLoader.preloadImages(Resources.imageBanks);
    }
    
    private static void updateGame() {
        // Sampled before updateScene, which may end the script, so the skip check sees whether a
        // script was running when the frame began.
        final boolean scriptRunning = ImageAssets.scriptIndex >= 0;
        updateScene();
        checkScriptSkip(scriptRunning);
    }
    
    /**
     * The 8192 flag opens the pause menu before any game update runs, so that frame's world update
     * is skipped.
     */
    private static void updateGameScreen() {
        if (Input.isPressed(8192)) {
            setScreen(7);
            return;
        }
        updateGame();
    }
    
    /**
     * Draws the world, then the HUD extras: the selected item's icon and count, a low-health
     * warning and the menu label.
     */
    private static void drawGameScreen(final Graphics g) {
        drawWorld(g);
        g.setColor(16777215);
        if (ImageAssets.selectedItem != 0) {
            // selectedIcon must be set whenever selectedItem is not 0; item 0 means none is
            // selected.
            g.drawImage(ImageAssets.selectedIcon, 98, 184, 0);
            Painter.drawNumber(g, ImageAssets.hudIcons[3], String.valueOf(Hero.itemCounts[ImageAssets.selectedItem]), new int[] { 0, 133, 186, 100, ImageAssets.hudIcons[3].getHeight() });
        }
        // The warning shows below a third of maximum health; with 90 maximum it appears at 29 and
        // below.
        if (ImageAssets.player.attributes[1] < ImageAssets.player.attributes[2] / 3) {
            g.setColor(16466191);
            g.drawString("\u8840\u91cf\u4e0d\u8db3", 5, 60, 0);
        }
        g.drawString("\u83dc\u5355", 203, 203, 40);
        ++ImageAssets.dialogTick;
    }
    
    /**
     * Clears to black, steps the screen shake, then draws map and actors before effects, lines and
     * windows, so windows are on top.
     */
    public static final void drawWorld(final Graphics g) {
        fillScreen(g, 0);
        ScreenEffects.stepShake();
        drawWorldLayers(g);
        ScreenEffects.paintEffects(g);
        ScreenEffects.drawLines(g);
        ScreenEffects.paintWindows(g);
    }
    
    /**
     * Drives a script scene: actors update, the script advances and the map follows the camera,
     * without the camera-follow choice updateScene makes when no script runs.
     */
    private void updateScriptScene() {
        updateActorsFrame();
        advanceScript();
        ImageAssets.mapRenderer.scrollTo(Camera.x, Camera.y, ImageAssets.forceRedraw);
        ImageAssets.forceRedraw = false;
    }
    
    private void drawScriptScene(final Graphics graphics) {
        drawWorld(graphics);
    }
    
    /**
     * Takes the question text, its signs and its options from the tables at dialogSlot and opens
     * two windows: the text box below and the option box above it. Three rows are shown when there
     * are three or more options, otherwise two.
     */
    private static void enterChoiceDialog() {
        ImageAssets.dialogSource = Resources.choiceTexts[ImageAssets.dialogSlot];
        ImageAssets.dialogSourceSigns = Resources.choiceSigns[ImageAssets.dialogSlot];
        ImageAssets.currentChoices = Resources.choiceOptions[ImageAssets.dialogSlot];
        ImageAssets.textStart = 0;
        ImageAssets.textEnd = ImageAssets.dialogSource.length();
        if (ImageAssets.currentChoices.length >= 3) {
            setChoiceRange((byte)3, (byte)ImageAssets.currentChoices.length);
        }
        else {
            setChoiceRange((byte)2, (byte)ImageAssets.currentChoices.length);
        }
        ScreenEffects.lastIndex = ScreenEffects.addWindow(10, 146, 188, 52, 6, ScreenEffects.tintColor, 3);
        // dialogBox and choiceBox repeat the rectangles of the two windows so the text lands
        // inside them.
        ImageAssets.dialogBox = new int[] { 0, 10, 146, 188, 52 };
        ScreenEffects.focusIndex = ScreenEffects.addWindow(50, 84, 108, 41, 6, ScreenEffects.tintColor, 3);
        ImageAssets.choiceBox = new int[] { 0, 50, 84, 108, 41 };
        Input.clear();
    }
    
    /**
     * Input is cleared before the windows close, so the confirming press does not reach the next
     * screen.
     */
    private static void exitChoiceDialog() {
        Input.clear();
        ScreenEffects.closeWindow(ScreenEffects.lastIndex);
        ScreenEffects.closeWindow(ScreenEffects.focusIndex);
    }
    
    /**
     * choiceRows holds the number of visible rows and choiceCount the number of items. Cursor and
     * scroll restart at the top.
     */
    private static void setChoiceRange(final byte visibleCount, final byte itemCount) {
        ImageAssets.choiceRows = visibleCount;
        ImageAssets.choiceCount = itemCount;
        ImageAssets.menuCursor = 0;
        ImageAssets.choiceScroll = 0;
    }
    
    /**
     * Moves menuCursor and keeps it inside the visible window, wrapping at both ends. Example with
     * six items and five rows: moving down from 4 to 5 scrolls to 1, wrapping up from 0 gives
     * cursor 5 and scroll 1, and moving up from 1 to 0 scrolls back to 0.
     */
    public static final void updateChoiceCursor() {
        if (Input.isPressed(4) || Input.isHeld(4) || Input.isPressed(1) || Input.isHeld(1)) {
            --ImageAssets.menuCursor;
            // Scrolls up only when the cursor goes above the last full window and the list is not
            // already at the top of that window.
            if (ImageAssets.menuCursor < ImageAssets.choiceCount - ImageAssets.choiceRows && ImageAssets.choiceScroll >= ImageAssets.choiceCount - ImageAssets.choiceRows) {
                --ImageAssets.choiceScroll;
            }
            if (ImageAssets.menuCursor == -1) {
                ImageAssets.menuCursor = ImageAssets.currentChoices.length - 1;
                ImageAssets.choiceScroll = (byte)(ImageAssets.choiceCount - ImageAssets.choiceRows);
            }
            while (ImageAssets.mainMenuItems[ImageAssets.menuCursor] == "" || ImageAssets.mainMenuItems[ImageAssets.menuCursor] == null) {
                --ImageAssets.menuCursor;
                ImageAssets.menuCursor %= ImageAssets.mainMenuItems.length;
            }
            Input.clear();
        }
        else if (Input.isPressed(8) || Input.isHeld(8) || Input.isPressed(2) || Input.isHeld(2)) {
            ++ImageAssets.menuCursor;
            // Scrolls down when the cursor moves past the visible rows and the window has room
            // left before the end of the list.
            if (ImageAssets.menuCursor >= ImageAssets.choiceRows && ImageAssets.menuCursor <= ImageAssets.choiceCount && ImageAssets.choiceScroll + ImageAssets.choiceRows < ImageAssets.choiceCount) {
                ++ImageAssets.choiceScroll;
            }
            if (ImageAssets.menuCursor == ImageAssets.currentChoices.length) {
                ImageAssets.menuCursor = 0;
                ImageAssets.choiceScroll = 0;
            }
            while (ImageAssets.mainMenuItems[ImageAssets.menuCursor] == "" || ImageAssets.mainMenuItems[ImageAssets.menuCursor] == null) {
                ++ImageAssets.menuCursor;
                ImageAssets.menuCursor %= ImageAssets.mainMenuItems.length;
            }
            Input.clear();
        }
    }
    
    /**
     * Nothing but actor updates runs until the windows finish opening. Only the 1 and 2 flags move
     * the cursor here, the 8 flag pages the question and the 16384 flag confirms.
     */
    private static void updateChoiceDialog() {
        updateActors();
        if (!ScreenEffects.windowsDone) {
            return;
        }
        if (Input.isPressed(1) || Input.isHeld(1)) {
            --ImageAssets.menuCursor;
            if (ImageAssets.menuCursor < ImageAssets.choiceCount - ImageAssets.choiceRows && ImageAssets.choiceScroll >= ImageAssets.choiceCount - ImageAssets.choiceRows) {
                --ImageAssets.choiceScroll;
            }
            if (ImageAssets.menuCursor == -1) {
                ImageAssets.menuCursor = ImageAssets.currentChoices.length - 1;
                ImageAssets.choiceScroll = (byte)(ImageAssets.choiceCount - ImageAssets.choiceRows);
            }
            Input.clear();
        }
        else if (Input.isPressed(2) || Input.isHeld(2)) {
            ++ImageAssets.menuCursor;
            if (ImageAssets.menuCursor >= ImageAssets.choiceRows && ImageAssets.menuCursor <= ImageAssets.choiceCount && ImageAssets.choiceScroll + ImageAssets.choiceRows < ImageAssets.choiceCount) {
                ++ImageAssets.choiceScroll;
            }
            if (ImageAssets.menuCursor == ImageAssets.currentChoices.length) {
                ImageAssets.menuCursor = 0;
                ImageAssets.choiceScroll = 0;
            }
            Input.clear();
        }
        if (Input.isPressed(8)) {
            // Paging wraps: from the last page the text starts again at its first character.
            if (ImageAssets.textEnd == ImageAssets.dialogSource.length()) {
                ImageAssets.textStart = 0;
                ImageAssets.textEnd = ImageAssets.dialogSource.length();
            }
            else {
                ImageAssets.textStart = ImageAssets.textEnd;
                ImageAssets.textEnd = ImageAssets.dialogSource.length();
            }
            Input.clear();
        }
        if (Input.isPressed(16384)) {
            // The choice is stored per dialog slot before the event screen resumes, where the
            // script can read it.
            Resources.choiceResults[ImageAssets.dialogSlot] = ImageAssets.menuCursor;
            setScreen(16);
            Input.clear();
        }
    }
    
    private static void drawChoiceDialog(final Graphics g) {
        drawWorld(g);
        if (ScreenEffects.windowsDone) {
            // The question allows four lines per page and the options are drawn as full-width
            // boxes with the selected one highlighted.
            drawRichText(g, ImageAssets.dialogSource, ImageAssets.dialogSourceSigns, 4, ImageAssets.dialogBox, 65535);
            drawChoiceListSimple(g, ImageAssets.choiceBox, 65535, 11010048);
        }
    }
    
    /**
     * Draws the visible rows with the cursor row marked by an arrow on each side; the right arrow
     * is drawn through drawRotated with transform 2. The arrows sit a third of the estimated text
     * width from x, so two characters at width 12 put them 8 pixels further out.
     */
    private static void drawChoiceList(final Graphics g, final int[] box, final int color, final int outlineColor, final int anchor) {
        final int x = box[1];
        final int y = box[2] + 3;
        final int lineHeight = ScreenSize.lineHeight;
        for (int k = ImageAssets.choiceScroll; k < ImageAssets.choiceRows + ImageAssets.choiceScroll; ++k) {
            if (ImageAssets.menuCursor == k) {
                final int textWidth = ImageAssets.currentChoices[k].length() * ScreenSize.charWidth;
                g.drawImage(ImageAssets.arrowImages[0], x - ImageAssets.arrowImages[0].getWidth() - textWidth / 3, y + lineHeight * (k - ImageAssets.choiceScroll), anchor);
                ImageAssets.spriteRenderer.drawRotated(g, ImageAssets.arrowImages[0], 0, 0, ImageAssets.arrowImages[0].getWidth() + 10, ImageAssets.arrowImages[0].getHeight(), x - 10 + ImageAssets.arrowImages[0].getWidth() + textWidth / 3, y + lineHeight * (k - ImageAssets.choiceScroll), anchor, 2);
            }
            Painter.drawText(g, ImageAssets.currentChoices[k], x, y + lineHeight * (k - ImageAssets.choiceScroll), anchor, color, outlineColor);
        }
    }
    
    /**
     * Each row is a full-width box; the cursor row uses fill colour 126 and the others use color.
     */
    private static void drawChoiceListSimple(final Graphics g, final int[] box, final int color, final int outlineColor) {
        final int x = box[1];
        final int y = box[2] + 3;
        final int width = box[3];
        final int lineHeight = ScreenSize.lineHeight;
        for (int k = ImageAssets.choiceScroll; k < ImageAssets.choiceRows + ImageAssets.choiceScroll; ++k) {
            if (ImageAssets.menuCursor == k) {
                Painter.drawTextBox(g, ImageAssets.currentChoices[k], x, y + lineHeight * (k - ImageAssets.choiceScroll), width, ScreenSize.lineHeight, 126, outlineColor);
            }
            else {
                Painter.drawTextBox(g, ImageAssets.currentChoices[k], x, y + lineHeight * (k - ImageAssets.choiceScroll), width, ScreenSize.lineHeight, color, outlineColor);
            }
        }
    }
    
    // Signs are triples {char index, kind, argument}: 0 = line break, 2 = style change, 3 = default style.
    private static void drawRichText(final Graphics graphics, final String text, final short[] signs, final int maxLines, final int[] box, final int outlineColor) {
        int x = box[1];
        int y = box[2] + 3;
        int lines = 0;
        graphics.setColor(ImageAssets.dialogColor);
        graphics.setFont(ScreenSize.primaryFont);
        // The loop bound is textEnd itself, so when a full box sets textEnd to the current index
        // the loop ends there.
        for (int i = ImageAssets.textStart; i < ImageAssets.textEnd; ++i) {
            boolean newLine = false;
            int offset = 0;
            int n = 0;
            // Scans the sign list for the current character and applies only the first triple that
            // matches it.
            while (n < signs.length / 3) {
                if (i != signs[offset]) {
                    offset += 3;
                    ++n;
                    continue;
                }
                switch (signs[offset + 1]) {
                    case 0: {
                        newLine = true;
                        break;
                    }
                    case 1: {
                        break;
                    }
                    case 2: {
                        final short style = signs[offset + 2];
                        graphics.setColor(getDialogColor(style));
                        graphics.setFont(getDialogFont(style));
                        break;
                    }
                    case 3: {
                        graphics.setColor(getDialogColor(0));
                        graphics.setFont(getDialogFont(0));
                        break;
                    }
                    default: {
                        System.out.println("matchDialogSign():no match the dialog text sign = " + signs[n + 1]);
                        break;
                    }
                }
                break;
            }
            final char c = text.charAt(i);
            // A line breaks on a break sign or when the next character would cross the box's right
            // edge; x then returns to the box's left edge.
            if (newLine || x + graphics.getFont().charWidth(c) > box[1] + box[3]) {
                ++lines;
                x = box[1];
                y += ScreenSize.lineHeight;
                // With maxLines 4 the box holds four lines: the first break raises lines to 1, and
                // the fourth break cuts the page.
                if (lines >= maxLines) {
                    ImageAssets.textEnd = i;
                    continue;
                }
            }
            // The colour in force is kept in savedColor so the next page can resume in the same
            // colour.
            ImageAssets.savedColor = graphics.getColor();
            // An outline colour of 0 or more draws the character offset by one pixel in four
            // directions before the main draw; -1 turns the outline off.
            if (outlineColor >= 0) {
                graphics.setColor(outlineColor);
                graphics.drawChar(c, x + 1, y, 20);
                graphics.drawChar(c, x - 1, y, 20);
                graphics.drawChar(c, x, y + 1, 20);
                graphics.drawChar(c, x, y - 1, 20);
            }
            graphics.setColor(ImageAssets.savedColor);
            graphics.drawChar(c, x, y, 20);
            x += graphics.getFont().charWidth(c);
            // Once the last character is drawn, textEnd is set back to the text's full length,
            // which the update methods read as the end of the text.
            if (i == text.length() - 1) {
                ImageAssets.textEnd = text.length();
            }
        }
    }
    
    /**
     * Creates the portrait bubble for a dialog unless textId is -1; it sits at x 30, or at x 168
     * when dialogFlag is 1. An existing bubble is kept as it is, so exitDialog must release it
     * before the next dialog.
     */
    public static final void createDialogBubble(final int textId) {
        if (textId == -1) {
            return;
        }
        int x = 30;
        if (ImageAssets.dialogFlag == 1) {
            x = 168;
        }
        if (ImageAssets.dialogBubble == null) {
            ImageAssets.dialogBubble = new Portrait(Resources.animations[Resources.portraitAnimation], x, 152, textId);
        }
    }
    
    /**
     * Reads the speaker, text and signs chosen by the script and opens one window: a low box for
     * types 0, 2 and 3, a smaller centred box for type 1. The text always starts white.
     */
    private static void enterDialog() {
        ImageAssets.dialogActor = ScriptEngine.findActor(ImageAssets.dialogActorId);
        ImageAssets.dialogText = ScriptEngine.dialogTexts[ImageAssets.dialogIndex];
        ImageAssets.dialogSigns = ScriptEngine.dialogSigns[ImageAssets.dialogIndex];
        createDialogBubble(ImageAssets.dialogPortraitId);
        ImageAssets.textStart = 0;
        ImageAssets.textEnd = ImageAssets.dialogText.length();
        ImageAssets.dialogColor = 16777215;
        switch (ImageAssets.dialogType) {
            case 0:
            case 2:
            case 3: {
                ScreenEffects.lastIndex = ScreenEffects.addWindow(10, 153, 188, 41, 6, ScreenEffects.tintColor, 3);
                ImageAssets.dialogBox = new int[] { 0, 10, 153, 188, 41 };
                return;
            }
            case 1: {
                ScreenEffects.lastIndex = ScreenEffects.addWindow(20, 87, 168, 34, 6, ScreenEffects.tintColor, 3);
                ImageAssets.dialogBox = new int[] { 0, 20, 87, 168, 34 };
                break;
            }
        }
    }
    
    /**
     * Drops the references to this dialog and releases the bubble, so the next dialog builds its
     * own.
     */
    private static void exitDialog() {
        ImageAssets.dialogActor = null;
        ImageAssets.dialogText = null;
        ImageAssets.dialogSigns = null;
        ImageAssets.dialogBox = null;
        if (ImageAssets.dialogBubble != null) {
            ImageAssets.dialogBubble.release();
            ImageAssets.dialogBubble = null;
        }
    }
    
    /**
     * Calls update on every active actor, walking through walkCursor so an actor that releases
     * itself does not break the walk.
     */
    public static final void updateActors() {
        for (int i = ImageAssets.activeHead; i >= 0; i = ImageAssets.walkCursor) {
            ImageAssets.walkCursor = ImageAssets.actorNext[i];
            ImageAssets.actors[i].update();
        }
    }
    
    /**
     * Actors keep moving behind the dialog; input is read only once its window has finished
     * opening.
     */
    private static void updateDialog() {
        updateActors();
        if (!ScreenEffects.windowsDone) {
            return;
        }
        switch (ImageAssets.dialogType) {
            case 2: {
                if (Input.isPressed(16384)) {
                    ImageAssets.autoAdvanceTimer = 0;
                }
                else {
                    ++ImageAssets.autoAdvanceTimer;
                    // A type-2 dialog advances by itself after 19 frames without a press by
                    // setting bit 0x4000, the same value as the 16384 flag the check below tests.
                    if (ImageAssets.autoAdvanceTimer > 18) {
                        ImageAssets.autoAdvanceTimer = 0;
                        Input.state |= 0x4000;
                    }
                }
                break;
            }
        }
        if (Input.isPressed(16384)) {
            // When the whole text has been shown, the press closes the window and returns to the
            // event screen; otherwise the next page begins where the last one stopped.
            if (ImageAssets.textEnd == ImageAssets.dialogText.length()) {
                ScreenEffects.restoreWindow(ScreenEffects.lastIndex);
                setScreen(16);
            }
            else {
                ImageAssets.textStart = ImageAssets.textEnd;
                ImageAssets.textEnd = ImageAssets.dialogText.length();
                // The next page starts in the colour the last page ended in.
                ImageAssets.dialogColor = ImageAssets.savedColor;
            }
            Input.clear();
        }
    }
    
    /**
     * Types 0 and 3 draw the bubble and two lines of text, and a dialogFlag other than 0 turns the
     * bubble to direction -1 first. Type 1 draws only the text, and type 2 draws nothing over the
     * world.
     */
    private static void drawDialog(final Graphics g) {
        drawWorld(g);
        switch (ImageAssets.dialogType) {
            case 0:
            case 3: {
                if (ImageAssets.dialogFlag == 0) {
                    if (ScreenEffects.windowsDone) {
                        drawBubble(g, ImageAssets.dialogBubble);
                        drawRichTextBlock(g, 2, -1, ImageAssets.dialogBox, 8421504);
                        return;
                    }
                    break;
                }
                if (ScreenEffects.windowsDone) {
                    // A dialog with no portrait (-1) has no bubble to turn.
                    if (ImageAssets.dialogBubble != null) {
                        ImageAssets.dialogBubble.direction = -1;
                    }
                    drawBubble(g, ImageAssets.dialogBubble);
                    drawRichTextBlock(g, 2, -1, ImageAssets.dialogBox, 8421504);
                    return;
                }
                break;
            }
            case 1: {
                if (ScreenEffects.windowsDone) {
                    drawRichTextBlock(g, 2, -1, ImageAssets.dialogBox, 8421504);
                }
                break;
            }
            case 2: {
                return;
            }
        }
    }
    
    /**
     * Works like drawRichText on the current dialog, with a 4-pixel inset, and sign kind 1 also
     * sets the speaker's expression. A highlightLine above 0 fills that line red first; callers in
     * this class pass -1.
     */
    public static final void drawRichTextBlock(final Graphics graphics, final int maxLines, final int highlightLine, final int[] box, final int outlineColor) {
        int x = box[1] + 4;
        int y = box[2] + 4;
        int lines = 0;
        if (highlightLine > 0) {
            graphics.setColor(16711680);
            graphics.fillRect(x, y + highlightLine * ScreenSize.lineHeight, box[3], ScreenSize.lineHeight);
        }
        graphics.setColor(ImageAssets.dialogColor);
        graphics.setFont(ScreenSize.primaryFont);
        for (int i = ImageAssets.textStart; i < ImageAssets.textEnd; ++i) {
            boolean newLine = false;
            int offset = 0;
            int n = 0;
            while (n < ImageAssets.dialogSigns.length / 3) {
                if (i != ImageAssets.dialogSigns[offset]) {
                    offset += 3;
                    ++n;
                    continue;
                }
                switch (ImageAssets.dialogSigns[offset + 1]) {
                    case 0: {
                        newLine = true;
                        break;
                    }
                    case 1: {
                        // The expression index is the sign argument minus one, and the sign is
                        // ignored when the dialog has no actor.
                        if (ImageAssets.dialogActor != null) {
                            ImageAssets.dialogActor.setExpression(ImageAssets.dialogSigns[offset + 2] - 1);
                        }
                        break;
                    }
                    case 2: {
                        final short style = ImageAssets.dialogSigns[offset + 2];
                        graphics.setColor(getDialogColor(style));
                        graphics.setFont(getDialogFont(style));
                        break;
                    }
                    case 3: {
                        graphics.setColor(getDialogColor(0));
                        graphics.setFont(getDialogFont(0));
                        break;
                    }
                    default: {
                        System.out.println("matchDialogSign():no match the dialog text sign = " + ImageAssets.dialogSigns[n + 1]);
                        break;
                    }
                }
                break;
            }
            final char c = ImageAssets.dialogText.charAt(i);
            if (newLine || x + graphics.getFont().charWidth(c) > box[1] + box[3]) {
                ++lines;
                x = box[1] + 4;
                y += ScreenSize.lineHeight;
                if (lines >= maxLines) {
                    ImageAssets.textEnd = i;
                    continue;
                }
            }
            ImageAssets.savedColor = graphics.getColor();
            if (outlineColor >= 0) {
                graphics.setColor(outlineColor);
                graphics.drawChar(c, x + 1, y, 20);
                graphics.drawChar(c, x - 1, y, 20);
                graphics.drawChar(c, x, y + 1, 20);
                graphics.drawChar(c, x, y - 1, 20);
            }
            graphics.setColor(ImageAssets.savedColor);
            graphics.drawChar(c, x, y, 20);
            x += graphics.getFont().charWidth(c);
            if (i == ImageAssets.dialogText.length() - 1) {
                ImageAssets.textEnd = ImageAssets.dialogText.length();
            }
        }
        // Stored after the last character, so updateDialog can hand the final colour to the next
        // page.
        ImageAssets.savedColor = graphics.getColor();
    }
    
    /**
     * Column 1 of a style row picks the font: 0 primary, 1 secondary, 2 tertiary; any other value
     * falls back to the primary font.
     */
    public static final Font getDialogFont(final int style) {
        switch (Resources.textStyles[style][1]) {
            case 0: {
                return ScreenSize.primaryFont;
            }
            case 1: {
                return ScreenSize.secondaryFont;
            }
            case 2: {
                return ScreenSize.tertiaryFont;
            }
            default: {
                return ScreenSize.primaryFont;
            }
        }
    }
    
    /**
     * Column 0 of a style row indexes ScreenSize.colors, except that 0 always gives white.
     */
    public static final int getDialogColor(final int style) {
        final short colorIndex = Resources.textStyles[style][0];
        switch (colorIndex) {
            case 0: {
                return 16777215;
            }
            default: {
                return ScreenSize.colors[colorIndex];
            }
        }
    }
    
    /**
     * Advances and draws the bubble and returns true once it reports state 4; a null bubble gives
     * false.
     */
    public static final boolean updateAndDrawBubble(final Graphics g, final Portrait bubble) {
        if (bubble == null) {
            return false;
        }
        bubble.update();
        bubble.drawWithOwner(g, null);
        if (bubble.hasState(4)) {
            return true;
        }
        return false;
    }
    
    /**
     * Draws before updating, so the frame shows the state from the previous update.
     */
    public static final void drawBubble(final Graphics g, final Portrait bubble) {
        if (bubble == null) {
            return;
        }
        bubble.draw(g);
        bubble.update();
    }
    
    /**
     * Marks the script engine as not busy and clears input so the next screen does not see the key
     * that ended the event.
     */
    private static void exitEventScreen() {
        ScriptEngine.busy = false;
        Input.clear();
    }
    
    /**
     * Scripts run only while no boss tally is shown. During the tally, the first key press jumps
     * the counter to maxCombo and the next one closes it and adds the bonus; maxCombo 12 adds 1200
     * to Hero.score.
     */
    private static void updateEventScreen() {
        if (!ImageAssets.bossActive) {
            ScriptEngine.update();
        }
        if (ImageAssets.bossController != null && ImageAssets.bossActive && Input.anyKeyPressed()) {
            if (ImageAssets.killCombo < ImageAssets.maxCombo) {
                ImageAssets.killCombo = ImageAssets.maxCombo;
                return;
            }
            ImageAssets.bossActive = false;
            Hero.score += ImageAssets.maxCombo * 100;
            ImageAssets.killCombo = 0;
        }
    }
    
    /**
     * Besides drawing, this updates actors and raises the tally by one per frame up to maxCombo,
     * so the count runs even while no key is pressed.
     */
    private static void drawEventScreen(final Graphics graphics) {
        drawWorld(graphics);
        updateActors();
        if (ImageAssets.bossController != null && ImageAssets.bossActive) {
            // The text shows the counter and that value times 100; the '|' splits it into two
            // lines in the output of Painter.wrapText.
            final String str = "\u6d88\u706d\u5f02\u5f62: " + ImageAssets.killCombo + " X100 |\u672c\u5173\u79ef\u5206:" + ImageAssets.killCombo * 100;
            ++ImageAssets.killCombo;
            if (ImageAssets.killCombo > ImageAssets.maxCombo) {
                ImageAssets.killCombo = ImageAssets.maxCombo;
            }
            ScreenEffects.drawFrame(graphics, 0, 100, ScreenSize.width, 50, -1, 0);
            ImageAssets.helpLines = Painter.wrapText(str, ScreenSize.primaryFont, 178);
            Painter.drawLines(ImageAssets.helpLines, 10, 100, 65310, 0, 20);
        }
    }
    
    /**
     * Confirming releases all map resources before the main menu opens; the back flag returns to
     * the pause menu.
     */
    private void updateQuitPrompt() {
        if (Input.isPressed(20480)) {
            releaseMapResources(true);
            setScreen(2);
            return;
        }
        if (Input.isPressed(8192)) {
            setScreen(7);
        }
    }
    
    private void drawQuitPrompt(final Graphics graphics) {
        fillScreen(graphics, 0);
        Painter.drawText(graphics, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", ScreenSize.centerX, ScreenSize.centerY, 33, 240895, -1);
        graphics.drawString("\u786e\u5b9a", 5, 203, 36);
        graphics.drawString("\u8fd4\u56de", 203, 203, 40);
    }
    
    /**
     * Runs one frame of game logic and drawing. A screen is drawn only if its own update left
     * screenId unchanged, so a screen that was just entered is first drawn on the next frame,
     * after its enter hook has set it up.
     */
    public final void paint(final Graphics graphics) {
        // While the canvas is paused by hideNotify, only the pause notice is drawn and the 8192
        // flag resumes play.
        if (ImageAssets.paused) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, ScreenSize.width, 213);
            graphics.setColor(16777215);
            graphics.drawString("\u6e38\u620f\u6682\u505c", ScreenSize.centerX, ScreenSize.centerY, 17);
            graphics.drawString("\u8fd4\u56de", 203, ScreenSize.height, 40);
            if (Input.isPressed(8192)) {
                ImageAssets.paused = false;
            }
            return;
        }
        // Kept for methods that draw through screenGraphics instead of a parameter, such as the
        // help and about titles.
        ImageAssets.screenGraphics = graphics;
        // The effect slots are read again on each frame before any screen code touches
        // activeEffects.
        ScreenEffects.activeEffects = ScreenEffects.getSlots();
        switch (ImageAssets.screenId) {
            case -2: {
                SplashScreen.render(ImageAssets.screenGraphics);
                return;
            }
            case 0: {
                updateSplash();
                if (ImageAssets.screenId == 0) {
                    drawSplash(graphics);
                    return;
                }
                break;
            }
            case 2: {
                updateMenu();
                if (ImageAssets.screenId == 2) {
                    drawMainMenu(graphics);
                    return;
                }
                break;
            }
            case 3: {
                updateLoading();
                if (ImageAssets.screenId == 3) {
                    drawLoading(graphics);
                    return;
                }
                break;
            }
            case 4: {
                updateGameScreen();
                if (ImageAssets.screenId == 4) {
                    drawGameScreen(graphics);
                    return;
                }
                break;
            }
            case 7: {
                updatePauseMenu();
                if (ImageAssets.screenId == 7) {
                    drawPauseMenu(graphics);
                    return;
                }
                break;
            }
            case 8: {
                SplashScreen.handleKeyResult(ImageAssets.lastKeyCode, false);
                if (8 == ImageAssets.screenId) {
                    SplashScreen.drawExitDialog(ImageAssets.screenGraphics, ScreenSize.width, ScreenSize.height, false);
                    return;
                }
                break;
            }
            case 9: {
                updateHelpScroll();
                if (ImageAssets.screenId == 9) {
                    drawHelpScreen(graphics);
                    return;
                }
                break;
            }
            case 10: {
                updateAboutScroll();
                if (ImageAssets.screenId == 10) {
                    drawAboutScreen(graphics);
                    return;
                }
                break;
            }
            case 15: {
                updateDialog();
                if (ImageAssets.screenId == 15) {
                    drawDialog(graphics);
                    return;
                }
                break;
            }
            case 16: {
                updateEventScreen();
                if (ImageAssets.screenId == 16) {
                    drawEventScreen(graphics);
                    return;
                }
                break;
            }
            case 17: {
                updateCameraPan();
                if (ImageAssets.screenId == 17) {
                    drawCameraPan(graphics);
                    return;
                }
                break;
            }
            case 18: {
                updateChoiceDialog();
                if (ImageAssets.screenId == 18) {
                    drawChoiceDialog(graphics);
                    return;
                }
                break;
            }
            case 19: {
                updateScriptScene();
                if (ImageAssets.screenId == 19) {
                    drawScriptScene(graphics);
                    return;
                }
                break;
            }
            case 20: {
                updateAttributeScreen();
                if (ImageAssets.screenId == 20) {
                    drawAttributeScreen(graphics);
                    return;
                }
                break;
            }
            case 21: {
                updateSoundPrompt();
                if (ImageAssets.screenId == 21) {
                    drawSoundPrompt(graphics);
                    return;
                }
                break;
            }
            // Screen 22 draws nothing and has no update, so the previous picture stays up.
            case 22: {
                return;
            }
            case 23: {
                updateDeathScreen();
                if (ImageAssets.screenId == 23) {
                    drawDeathScreen(graphics);
                    return;
                }
                break;
            }
            case 25: {
                updateHighScoreList();
                if (ImageAssets.screenId == 25) {
                    drawHighScoreList(graphics);
                    return;
                }
                break;
            }
            // Unlike the others this case does not return after drawing, but nothing follows the
            // switch, so the effect is the same.
            case 26: {
                updateHighScoreEntry();
                if (ImageAssets.screenId == 26) {
                    drawHighScoreEntry(graphics);
                }
                break;
            }
            case 27: {
                updateStoryScreen();
                if (ImageAssets.screenId == 27) {
                    drawStoryScreen(graphics);
                    return;
                }
                break;
            }
            case 28: {
                updateEndingScreen();
                if (ImageAssets.screenId == 28) {
                    drawEndingScreen(graphics);
                    return;
                }
                break;
            }
            case 30: {
                SplashScreen.handleKeyResult(ImageAssets.lastKeyCode, true);
                if (30 == ImageAssets.screenId) {
                    SplashScreen.drawExitDialog(ImageAssets.screenGraphics, ScreenSize.width, ScreenSize.height, true);
                    return;
                }
                break;
            }
            case 99: {
                updateQuitPrompt();
                if (ImageAssets.screenId == 99) {
                    drawQuitPrompt(graphics);
                    return;
                }
                break;
            }
        }
    }
    
    /**
     * The intro screen gets the raw code and nothing else happens; every other screen turns the
     * code into an Input flag.
     */
    public final void keyPressed(final int keyCode) {
        if (ImageAssets.screenId == -2 && !ImageAssets.paused) {
            SplashScreen.handleKey(keyCode);
            return;
        }
        // Negative codes map to the same flag as their positive value.
        final int abs = Math.abs(keyCode);
        if (ImageAssets.inputLocked) {
            return;
        }
        final int flag = Input.toFlag(abs);
        // SplashScreen reads the last key code, and keyReleased() sets it back to 0.
        ImageAssets.lastKeyCode = abs;
        pressKey(flag);
    }
    
    /**
     * Sets the flag's bit in Input.state and hands the whole state to Input.setState; releaseKey
     * is its counterpart.
     */
    public static final void pressKey(final int flag) {
        Input.state |= flag;
        if (Debug.traceInput) {
            System.out.print("press -----> ");
        }
        Input.setState(Input.state);
    }
    
    /**
     * Releasing the 4096 or 8192 key also clears all input, so no other held key carries over to
     * the screen those keys open.
     */
    public final void keyReleased(final int keyCode) {
        if (ImageAssets.inputLocked) {
            return;
        }
        final int flag = Input.toFlag(Math.abs(keyCode));
        ImageAssets.lastKeyCode = 0;
        releaseKey(flag);
        if (flag == 4096 || flag == 8192) {
            Input.clear();
        }
    }
    
    public static final void releaseKey(final int flag) {
        Input.state &= ~flag;
        if (Debug.traceInput) {
            System.out.print("release <----- ");
        }
        Input.setState(Input.state);
    }
    
    /**
     * Each pass reads input, paints synchronously through serviceRepaints and then waits until 60
     * ms have passed since the frame began, so a frame lasts at least 60 ms. The loop yields
     * instead of sleeping.
     */
    public final void run() {
        while (ImageAssets.running) {
            final long frameEnd = System.currentTimeMillis() + 60L;
            Input.update();
            this.repaint();
            this.serviceRepaints();
            while (frameEnd > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        if (!ImageAssets.running) {
            exitGame();
        }
    }
    
    public static final void exitGame() {
        CMIDlet.instance.destroyApp(true);
    }
    
    /**
     * Fills the whole screen with one colour, leaving that colour set on g.
     */
    public static final void fillScreen(final Graphics g, final int color) {
        g.setColor(color);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    }
    
    /**
     * Does one step of map loading and returns the new step count. Only steps 1, 15, 25, 59 and 80
     * do work, in that order: release the previous map, read the map, list its animations, load
     * them, then load scripts and tables. The other steps only count towards 100.
     */
    private static int loadNextStep() {
        if (ImageAssets.loadStep == 1) {
            // Keeps images shared between maps (releaseAll false), then releases only the
            // animations that the previous map id marks for release.
            releaseMapResources(false);
            if (ImageAssets.previousMapId != -1) {
                ImageAssets.releasedAnimationIds = AnimationLoader.idsToRelease(ImageAssets.previousMapId);
                AnimationLoader.release(ImageAssets.releasedAnimationIds, Resources.animations, Resources.imageBanks);
            }
        }
        else if (ImageAssets.loadStep == 15) {
            final MapData map = MapData.getInstance();
            map.load(ImageAssets.mapId, "/bin/map.bin");
            // A new renderer is built for each map, and later steps and resetWorld read the map
            // size through it.
            ImageAssets.mapRenderer = new MapRenderer(map);
        }
        else if (ImageAssets.loadStep == 25) {
            ImageAssets.mapAnimationIds = AnimationLoader.idsForMap(ImageAssets.mapId);
        }
        else if (ImageAssets.loadStep == 59) {
            // Needs the id list from step 25, so the order of the steps must be kept.
            AnimationLoader.load("/bin/animation.bin", ImageAssets.mapAnimationIds, Resources.animations, Resources.imageBanks);
            AnimationLoader.preloadImages(Resources.imageBanks);
        }
        else if (ImageAssets.loadStep == 80) {
            ScriptEngine.loadMap(ImageAssets.mapId);
            ImageAssets.resources.loadMap(ImageAssets.mapId);
            MapRenderer.loadMap(ImageAssets.mapId);
        }
        ++ImageAssets.loadStep;
        return ImageAssets.loadStep;
    }
    
    /**
     * Drops the current map's actor tables, scripts, events and effects and stops any running
     * script; with releaseAll the map renderer, animations and image banks release everything.
     * actorBinding and actorVisibility are nulled here, so nothing may walk actors until a new
     * world is built.
     */
    public static final void releaseMapResources(final boolean releaseAll) {
        Resources.actorData = null;
        Resources.actorOffsets = null;
        ImageAssets.actorBinding = null;
        ImageAssets.actorVisibility = null;
        if (ImageAssets.mapRenderer != null) {
            ImageAssets.mapRenderer.map.release(releaseAll);
        }
        releaseAnimations(releaseAll);
        Resources.scriptLengths = null;
        Resources.scriptActorCounts = null;
        Resources.scriptActors = null;
        Resources.scriptData = null;
        ImageAssets.scriptIndex = -1;
        ImageAssets.scriptStep = -1;
        ImageAssets.scriptActorIndex = -1;
        ScriptEngine.events = null;
        ScriptEngine.eventArgs = null;
        ScriptEngine.dialogTexts = null;
        EffectLayer.clear();
        EffectLayer.effects = null;
        ImageAssets.maxCombo = 0;
        ImageAssets.bossActive = false;
        System.gc();
    }
    
    /**
     * Does nothing when releaseAll is false; otherwise it releases every animation and image bank
     * and drops the tile images.
     */
    public static final void releaseAnimations(final boolean releaseAll) {
        if (releaseAll) {
            for (int i = 0; i < Resources.animationCount; ++i) {
                if (Resources.animations[i] != null) {
                    Resources.animations[i].release();
                    Resources.animations[i] = null;
                    System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
                }
            }
            for (int j = 0; j < Resources.imageBanks.length; ++j) {
                if (Resources.imageBanks[j] != null) {
                    Resources.imageBanks[j].release();
                    Resources.imageBanks[j] = null;
                }
            }
            MapData.tileImages = null;
        }
    }
    
    /**
     * A negative index gives -1; otherwise the first entry of the actor's map data is its type.
     */
    public static final short getActorType(final int n) {
        if (n < 0) {
            return -1;
        }
        return Resources.actorData[Resources.actorOffsets[n]];
    }
    
    /**
     * Stores the class id of actor n's type so the next spawn with an index below 0 builds the
     * same kind of actor.
     */
    public static final void setPendingActorType(final int n) {
        ImageAssets.pendingActorType = Resources.classIds[getActorType(n)];
    }
    
    // Takes a shell from the free list, binds it to actor n and links it at the head of the active list.
    public static final Actor spawnActor(final int n, final boolean force) {
        Debug.check(ImageAssets.freeHead >= 0, "No available actor shells!");
        Debug.check(n < 0 || ImageAssets.actorBinding[n] < 0,
                "actor #" + n + " has been already activated.");
        // The free-list head is taken without unlinking it first; if createActorInstance or bind
        // fails, the slot stays on the free list untouched.
        final short slot = (short)ImageAssets.freeHead;
        createActorInstance(n, slot, force);
        if (slot < 0) {
            return null;
        }
        // Only after a successful bind does the slot leave the free list and become the new head
        // of the active list, so the most recent spawn is walked first.
        if (ImageAssets.actors[slot].bind(slot, n, force)) {
            if (n >= 0) {
                ImageAssets.actorBinding[n] = slot;
            }
            ImageAssets.freeHead = ImageAssets.actorNext[slot];
            if (ImageAssets.freeHead >= 0) {
                ImageAssets.actorPrev[ImageAssets.freeHead] = -1;
            }
            ImageAssets.actorNext[slot] = ImageAssets.activeHead;
            if (ImageAssets.activeHead >= 0) {
                ImageAssets.actorPrev[ImageAssets.activeHead] = slot;
            }
            ImageAssets.activeHead = slot;
            Debug.countActivation();
            return ImageAssets.actors[slot];
        }
        return null;
    }
    
    /**
     * Puts a new object of the right subclass into the slot, chosen by the class id of the actor's
     * type. Without force, n below 0 and actors whose flags have bit 2 set are skipped, and a
     * class id below 0 is logged with the slot left unchanged.
     */
    public static final void createActorInstance(final int n, final int slot, final boolean force) {
        if (n < 0 && !force) {
            return;
        }
        int classId;
        if (n >= 0) {
            if ((Resources.actorData[2 + Resources.actorOffsets[n]] & 2) != 0 && !force) {
                return;
            }
            final short type = Resources.actorData[Resources.actorOffsets[n]];
            classId = Resources.classIds[type];
        }
        else {
            // An index below 0 uses the class stored by setPendingActorType.
            classId = ImageAssets.pendingActorType;
        }
        if (classId < 0) {
            Debug.log("ClassID \u4e0d\u5b58\u5728 ");
            return;
        }
        switch (classId) {
            case 2: {
                ImageAssets.actors[slot] = new Npc();
                break;
            }
            case 3: {
                ImageAssets.actors[slot] = new Boss();
                break;
            }
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 68: {
                ImageAssets.actors[slot] = new Enemy();
                break;
            }
            case 27:
            case 28:
            case 52:
            case 53:
            case 54:
            case 55:
            case 201: {
                ImageAssets.actors[slot] = new LinkedActor();
                break;
            }
            default: {
                // The default branch keeps the hero in its slot instead of replacing it with a
                // plain Actor.
                if (ImageAssets.actors[slot] != ImageAssets.player) {
                    ImageAssets.actors[slot] = new Actor();
                }
                break;
            }
        }
        // A fresh or kept object starts with no link index.
        ImageAssets.actors[slot].linkIndex = -1;
        if (ImageAssets.pendingActorType >= 0) {
            ImageAssets.pendingActorType = -1;
        }
    }
    
    /**
     * Releases the actor in slot n; if the actor's release succeeds, the map actor's binding is
     * cleared, the slot is unlinked from the active list and pushed onto the front of the free
     * list, and the actor is returned for onReleased. Otherwise null is returned and the slot
     * stays active.
     */
    public static final Actor releaseActor(final int n) {
        final int id;
        Debug.check((id = ImageAssets.actors[n].id) < 0 || ImageAssets.actorBinding[id] >= 0,
                "actor " + id + " has not been activated yet.");
        if (ImageAssets.actors[n].release()) {
            if (id >= 0) {
                ImageAssets.actorBinding[id] = -1;
            }
            // A slot without a predecessor is the active head, so the head moves to its successor.
            if (ImageAssets.actorPrev[n] >= 0) {
                ImageAssets.actorNext[ImageAssets.actorPrev[n]] = ImageAssets.actorNext[n];
            }
            else {
                ImageAssets.activeHead = ImageAssets.actorNext[n];
            }
            if (ImageAssets.actorNext[n] >= 0) {
                ImageAssets.actorPrev[ImageAssets.actorNext[n]] = ImageAssets.actorPrev[n];
            }
            // The slot becomes the new free head, so the next spawn reuses it first.
            ImageAssets.actorPrev[n] = -1;
            ImageAssets.actorNext[n] = ImageAssets.freeHead;
            if (ImageAssets.freeHead >= 0) {
                ImageAssets.actorPrev[ImageAssets.freeHead] = n;
            }
            ImageAssets.freeHead = n;
            --Debug.activeActors;
            if (Debug.enabled) {
                Debug.log(" -- _active_actors_count " + Debug.activeActors);
            }
            return ImageAssets.actors[n];
        }
        return null;
    }
    
    /**
     * Spawns and initialises actor n if it has no slot, forcing creation past the skip rules, and
     * returns its actor. Scripts and boss linking use it to reach actors outside the view.
     */
    public static final Actor ensureActor(final int n) {
        if (ImageAssets.actorBinding[n] < 0) {
            spawnActor(n, true).init();
        }
        return ImageAssets.actors[ImageAssets.actorBinding[n]];
    }
    
    /**
     * On blink frames the map, boss and effect layers are skipped and only actors and the status
     * bars are drawn. The effect layers are also left out while the boss tally is shown.
     */
    public static final void drawWorldLayers(final Graphics graphics) {
        if (ScreenEffects.blinkTick()) {
            drawActors(graphics);
            drawStatusBars(graphics);
            return;
        }
        ImageAssets.mapRenderer.draw(graphics, Camera.x, Camera.y);
        drawActors(graphics);
        if (ImageAssets.bossId != -1) {
            ImageAssets.bossController.draw(graphics);
        }
        if (!ImageAssets.bossActive) {
            ImageAssets.effectLayer.drawBack(graphics);
            ImageAssets.effectLayer.drawFront(graphics);
            ScreenEffects.paintEffects(graphics);
        }
        drawStatusBars(graphics);
    }
    
    // Builds a draw list sorted by layer, then draws it.
    public static final void drawActors(final Graphics graphics) {
        int head = -1;
        for (int i = ImageAssets.activeHead; i >= 0; i = ImageAssets.actorNext[i]) {
            final int layer;
            // Only actors with a layer of 0 or more that carry the 0x80000008 flag mask enter the
            // draw list.
            if ((layer = ImageAssets.actors[i].layer) >= 0 && ImageAssets.actors[i].hasFlags(-2147483640)) {
                int j = head;
                int prev = -1;
                // Insertion keeps the list in ascending layer order, and a new actor goes before
                // actors already there with the same layer. Example: active actors with layers 2,
                // 0, 1 are drawn in the order 0, 1, 2.
                while (j >= 0 && ImageAssets.actors[j].layer < layer) {
                    prev = j;
                    j = ImageAssets.drawNext[j];
                }
                if (prev < 0) {
                    head = i;
                }
                else {
                    ImageAssets.drawNext[prev] = i;
                }
                ImageAssets.drawNext[i] = j;
            }
        }
        ImageAssets.walkCursor = head;
        while (ImageAssets.walkCursor >= 0) {
            final short classId;
            // Actors of class 52 or 201 are left out of normal drawing.
            if ((classId = Resources.classIds[ImageAssets.actors[ImageAssets.walkCursor].type]) != 52 && classId != 201) {
                ImageAssets.actors[ImageAssets.walkCursor].draw(graphics);
            }
            ImageAssets.walkCursor = ImageAssets.drawNext[ImageAssets.walkCursor];
        }
    }
    
    /**
     * One game tick: actors, then effects, then either the script or the camera, and finally the
     * map scroll. During a pan (screen 17) the camera is not made to follow.
     */
    public static final void updateScene() {
        updateActorsFrame();
        EffectLayer.update();
        if (ImageAssets.scriptIndex >= 0) {
            advanceScript();
        }
        else if (ImageAssets.screenId == 17) {
            Camera.follow(false);
        }
        else {
            Camera.follow(true);
        }
        ImageAssets.mapRenderer.scrollTo(Camera.x, Camera.y, ImageAssets.forceRedraw);
        ImageAssets.forceRedraw = false;
    }
    
    /**
     * Fills every slot with a fresh Actor and puts the hero into slot 0.
     */
    private static void initActorPool() {
        for (int i = 0; i < ImageAssets.actors.length; ++i) {
            ImageAssets.actors[i] = new Actor();
            if (ImageAssets.actors[i].sprite != null) {
                ImageAssets.actors[i].sprite.release();
                ImageAssets.actors[i].sprite = null;
            }
        }
        if (ImageAssets.player == null) {
            ImageAssets.player = new Hero();
        }
        ImageAssets.player.sprite = null;
        // The hero's sprite was cleared above, so its actor state carries over while its sprite
        // does not.
        ImageAssets.actors[0] = ImageAssets.player;
    }
    
    private static void initActorLinks() {
        if (Debug.enabled) {
            Debug.activeActors = 0;
        }
        // Chains all slots into the free list in index order and leaves the active list empty.
        for (int i = 0; i < ImageAssets.actors.length; ++i) {
            ImageAssets.actorNext[i] = i + 1;
            ImageAssets.actorPrev[i] = i - 1;
            ImageAssets.actors[i].linkIndex = -1;
        }
        ImageAssets.actorPrev[0] = -1;
        ImageAssets.actorNext[ImageAssets.actors.length - 1] = -1;
        ImageAssets.activeHead = -1;
        ImageAssets.freeHead = 0;
    }
    
    /**
     * Binds actors that come into view and releases those that leave it, then updates each active
     * actor by mode: script, pause, freeze or normal. In normal mode on the pan screen only
     * non-hero actors think and move, and the camera follows its target.
     */
    private static void updateActorsFrame() {
        final long viewMask = computeVisibilityMask(Camera.viewRect);
        // Walks the map actors from last to first, so on a given frame higher indices get slots
        // first.
        for (int i = Resources.actorCount - 1; i >= 0; --i) {
            final short flags = Resources.actorData[2 + Resources.actorOffsets[i]];
            final boolean alwaysActive = (flags & 4) == 4;
            final boolean inViewCells = (ImageAssets.actorVisibility[i] & viewMask) != 0L;
            final boolean inView = Painter.intersects(Camera.viewRect, copyActorRect(i, Actor.tempRect));
            // An actor is active if its flags have bit 4 set, or if it shares a cell with the view
            // and its rectangle actually meets the view. The cell test cheaply rejects most actors
            // before the rectangle test.
            final boolean activate = alwaysActive || (inViewCells && inView);
            final boolean deactivate = !activate;
            final short slot = ImageAssets.actorBinding[i];
            final short type = Resources.actorData[Resources.actorOffsets[i]];
            final short classId;
            if ((classId = Resources.classIds[type]) != 52 && classId != 201) {
                if (activate) {
                    final Actor actor;
                    if (slot < 0 && (actor = spawnActor(i, false)) != null) {
                        try {
                            actor.init();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                else if (deactivate) {
                    final Actor actor;
                    if (slot >= 0 && (actor = releaseActor(slot)) != null) {
                        actor.onReleased();
                    }
                    // When both bits 0x40 and 0x02 are set, leaving the view clears bit 2 in the
                    // stored map data, so a later non-forced spawn is no longer blocked.
                    if ((flags & 0x42) == 66) {
                        Actor.setProperty(i, (short)2, flags & ~2);
                    }
                }
            }
        }
        // Actors only run script steps while a script has both been chosen and started.
        final boolean scriptRunning = ImageAssets.scriptStep >= 0 && ImageAssets.scriptIndex >= 0;
        int index = ImageAssets.activeHead;
        while (index >= 0) {
            ImageAssets.walkCursor = ImageAssets.actorNext[index];
            final Actor actor = ImageAssets.actors[index];
            if (Resources.classIds[actor.type] != 52 && Resources.classIds[actor.type] != 201) {
                if (scriptRunning && actor.scriptIndex >= 0) {
                    actor.update();
                    actor.runScript();
                }
                else if (ScriptEngine.pauseTimer > 0 && actor.pausable && ImageAssets.screenId != 19) {
                    actor.update();
                    actor.updatePaused();
                    if (!ScriptEngine.tickPause() && ScriptEngine.watchedActor != null && ScriptEngine.watchedActor.finished) {
                        setScreen(16);
                        return;
                    }
                }
                else if (ScriptEngine.freezeTimer > 0 && actor.freezable && ImageAssets.screenId != 19) {
                    actor.updateFrozen();
                    if (!ScriptEngine.tickFreeze() && ScriptEngine.watchedActor != null && ScriptEngine.watchedActor.finished) {
                        setScreen(16);
                        return;
                    }
                }
                else {
                    actor.update();
                    if (ImageAssets.screenId == 17) {
                        if (actor != ImageAssets.player) {
                            actor.think();
                            actor.applyMovement();
                        }
                    }
                    else {
                        // While a freeze or pause is still counting, reaching the hero ends the
                        // walk without moving it.
                        if ((ScriptEngine.freezeTimer > 0 || ScriptEngine.pauseTimer > 0) && actor == ImageAssets.player) {
                            return;
                        }
                        actor.think();
                        actor.applyMovement();
                        // On the event screen the walk ends right after this actor moves, so later
                        // actors and the boss minion update wait for a later frame.
                        if (ImageAssets.screenId == 16) {
                            return;
                        }
                        if (Camera.target != null) {
                            Camera.target.focusCamera();
                        }
                        else if (ImageAssets.player == actor) {
                            ImageAssets.player.focusCamera();
                        }
                    }
                }
            }
            index = ImageAssets.walkCursor;
        }
        if (ImageAssets.bossId != -1) {
            ImageAssets.bossController.updateMinions();
        }
    }
    
    // One bit per map cell (256 units) covered by the rectangle {left, top, right, bottom}.
    public static final long computeVisibilityMask(final short[] rect) {
        // Sets one bit per map cell of 256 units that the rectangle covers, with bit index row
        // times columns plus column. Example on a 1024-wide map (4 columns): the rectangle {300,
        // 10, 600, 270} covers columns 1 to 2 of rows 0 to 1, giving bits 1, 2, 5 and 6, the mask
        // 0x66.
        long mask = 0L;
        final int maxX = ImageAssets.mapRenderer.map.width - 1 >> 8;
        final int maxY = ImageAssets.mapRenderer.map.height - 1 >> 8;
        int right;
        if ((right = rect[2] >> 8) > maxX) {
            right = maxX;
        }
        int bottom;
        if ((bottom = rect[3] >> 8) > maxY) {
            bottom = maxY;
        }
        int top;
        if ((top = rect[1] >> 8) < 0) {
            top = 0;
        }
        int left;
        if ((left = rect[0] >> 8) < 0) {
            left = 0;
        }
        final int columns = maxX + 1;
        // rowBit is the bit of column 0 in the current row; shifting it by the column count moves
        // to the next row.
        long rowBit = 1L << top * columns;
        for (; top <= bottom; ++top) {
            for (int col = left; col <= right; ++col) {
                mask |= rowBit << col;
            }
            rowBit <<= columns;
        }
        return mask;
    }
    
    /**
     * Copies the four rectangle values stored at offset 10 of the actor's map data into dest and
     * returns dest. Callers pass the shared Actor.tempRect, so the result must be used before the
     * next call.
     */
    public static final short[] copyActorRect(final int n, final short[] dest) {
        System.arraycopy(Resources.actorData, Resources.actorOffsets[n] + 10, dest, 0, 4);
        return dest;
    }
    
    /**
     * Returns the first script whose actor list contains actorId, or -1 if none does.
     */
    public static final int findScriptForActor(final int actorId) {
        for (int i = 0; i < Resources.scriptCount; ++i) {
            for (int j = 0; j < Resources.scriptActorCounts[i]; ++j) {
                if (Resources.scriptActors[i][j] == actorId) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * Starts scriptIndex: takes script roles off every active actor, then binds each script actor
     * (spawning it if needed), gives it its position in the script and runs its first step.
     * scriptActor must already be set, since its property 16399 is read at the end.
     */
    public static final void startScript() {
        for (int i = ImageAssets.activeHead; i >= 0; i = ImageAssets.actorNext[i]) {
            ImageAssets.actors[i].scriptIndex = -1;
        }
        ImageAssets.scriptStep = 0;
        ImageAssets.scriptTick = 0;
        for (int i = 0; i < Resources.scriptActorCounts[ImageAssets.scriptIndex]; ++i) {
            final short id = Resources.scriptActors[ImageAssets.scriptIndex][i];
            final Actor actor = ensureActor(id);
            actor.scriptIndex = i;
            actor.scriptMode = 0;
            actor.runScript();
        }
        if (ImageAssets.scriptActor.getProperty(16399) == 0 || ImageAssets.scriptActor.getProperty(16399) == 1) {
            ScreenEffects.setScene(0);
        }
    }
    
    /**
     * Stops the script and sets its owner actor inactive; scriptActorIndex must still hold a valid
     * actor index here. If the hero took part, its action stops, its idle animation starts and its
     * flags are reset.
     */
    public static final void endScript() {
        ImageAssets.scriptIndex = -1;
        ImageAssets.scriptStep = -1;
        ImageAssets.scriptTick = -1;
        final short slot;
        if ((slot = ImageAssets.actorBinding[ImageAssets.scriptActorIndex]) >= 0) {
            ImageAssets.actors[slot].setActive(false);
        }
        ImageAssets.scriptActorIndex = -1;
        ImageAssets.scriptActor = null;
        ScreenEffects.setScene(3);
        if (ImageAssets.player.scriptIndex >= 0) {
            ImageAssets.player.stopAction();
            ImageAssets.player.setAnimation(0, -1, true);
            ImageAssets.player.flags &= 0x300000ff;
            ImageAssets.player.addFlags(1077936128);
        }
    }
    
    /**
     * Runs scene updates in a tight loop, with no drawing or input, until the script ends.
     */
    public static final void skipScript() {
        while (ImageAssets.scriptIndex >= 0 && ImageAssets.scriptStep >= 0) {
            updateScene();
        }
    }
    
    /**
     * Skipping needs the 4096 flag, a script running at the start of the frame and an owner whose
     * property 16399 is 0.
     */
    public static final void checkScriptSkip(final boolean scriptRunning) {
        if (ImageAssets.scriptActor != null && ImageAssets.scriptActor.getProperty(16399) == 0 && scriptRunning && Input.isPressed(4096)) {
            skipScript();
        }
    }
    
    /**
     * Advances the running script by one step per call, or by one step per three calls while
     * ScreenEffects.active is set. The script ends once the step count reaches its length, and
     * property 16399 of the owner decides what the camera does meanwhile.
     */
    public static final void advanceScript() {
        if (ImageAssets.scriptStep < 0) {
            startScript();
            return;
        }
        // Example: during screen effects, nine calls advance three steps; without them the tick
        // moves by 3 per call so its scale stays the same.
        if (ScreenEffects.active) {
            ++ImageAssets.scriptTick;
            if (ImageAssets.scriptTick % 3 == 0) {
                ++ImageAssets.scriptStep;
            }
        }
        else {
            ImageAssets.scriptTick += 3;
            ++ImageAssets.scriptStep;
        }
        // A script scene (19) returns to the screen that started it when its script ends.
        if (ImageAssets.scriptStep >= Resources.scriptLengths[ImageAssets.scriptIndex]) {
            endScript();
            if (ImageAssets.screenId == 19) {
                setScreen(ImageAssets.prevScreenId);
                return;
            }
        }
        else if (ImageAssets.scriptActor.getProperty(16399) != 2 && ImageAssets.scriptActor.getProperty(16399) != 1) {
            Camera.targetX = ImageAssets.scriptActor.posX >> 8;
            Camera.targetY = ImageAssets.scriptActor.posY >> 8;
            if (ImageAssets.scriptActor.scriptMode == 0) {
                Camera.follow(true);
                return;
            }
            Camera.follow(false);
        }
        else {
            Camera.follow(true);
            if (ImageAssets.scriptActor.getProperty(16399) == 1) {
                ImageAssets.player.focusCamera();
                return;
            }
        }
    }
    
    /**
     * Saves where and how the player arrives, snapshots the current map's actors and loads
     * targetMap in mode 2. Snapshots are written before switchMap, because loading releases the
     * current map's actors.
     */
    public static final void beginMapTransition(final int targetMap, final int transitionX, final int transitionY, final int transitionFacing, final boolean transitionToEvent) {
        ImageAssets.transitionX = transitionX;
        ImageAssets.transitionY = transitionY;
        ImageAssets.transitionFacing = transitionFacing;
        ImageAssets.transitionToEvent = transitionToEvent;
        // Copies positions, facing and actions into the map data for actors with the 0x80000014
        // flag mask, so actors built from that data start where they were left.
        saveActorStates();
        saveActorState(ImageAssets.mapId);
        ImageAssets.gameMode = 2;
        switchMap(targetMap);
    }
    
    /**
     * Records the map being left, since load step 1 uses it to release that map's animations.
     */
    private static void switchMap(final int n) {
        ImageAssets.previousMapId = ImageAssets.mapId;
        ImageAssets.mapId = n;
        setScreen(3);
    }
    
    private static final void saveActorStates() {
        for (int i = ImageAssets.activeHead; i >= 0; i = ImageAssets.actorNext[i]) {
            final Actor actor;
            if ((actor = ImageAssets.actors[i]) != null && actor.hasFlags(-2147483628)) {
                Actor.setProperty(actor.id, (short)2, actor.flags);
                Actor.setProperty(actor.id, (short)8, actor.posX >> 8);
                Actor.setProperty(actor.id, (short)9, actor.posY >> 8);
                Actor.setProperty(actor.id, (short)7, actor.direction);
                Actor.setProperty(actor.id, (short)3, actor.action);
            }
        }
    }
    
    /**
     * For actors with the 0x80000014 mask, saves the properties and then the attributes named by
     * getSaveKeys into actorState, values in that order. restoreActorStates reads them back in the
     * same order. Keys must be a two-element array, and a null half counts as empty.
     */
    private static final void saveActorState(final int mapId) {
        for (int i = ImageAssets.activeHead; i >= 0; i = ImageAssets.actorNext[i]) {
            final Actor actor;
            final byte[][] keys;
            if ((actor = ImageAssets.actors[i]) != null && actor.hasFlags(-2147483628) && (keys = actor.getSaveKeys()) != null) {
                if (keys.length != 2) {
                    System.out.println("ERROR: " + actor + ", \u83b7\u5f97\u4fdd\u5b58\u4fe1\u606f\u51fa\u9519\uff01\u7ea6\u5b9a\u8fd4\u56de\u4e3a2\u7ef4\u6570\u7ec4");
                    continue;
                }
                final int propertyCount = (keys[0] == null) ? 0 : keys[0].length;
                final int attributeCount = (keys[1] == null) ? 0 : keys[1].length;
                final short[] data = new short[propertyCount + attributeCount];
                int pos = 0;
                if (keys[0] != null) {
                    for (int k = 0; k < propertyCount; ++k) {
                        data[pos++] = actor.getProperty(keys[0][k]);
                    }
                }
                if (keys[1] != null) {
                    for (int k = 0; k < attributeCount; ++k) {
                        data[pos++] = actor.attributes[keys[1][k]];
                    }
                }
                storeActorState(0, mapId, actor.id, data);
            }
        }
    }
    
    // Key layout: 2 bits kind, 6 bits map id, 24 bits actor id or tile position.
    public static final int packStateKey(final int kind, final int mapId, final int id) {
        // Example: kind 0, map 5 and actor 42 give 5 × 2^24 + 42 = 83886122. Kinds 2 and 3 set the
        // sign bit and give negative keys, which parseInt and the arithmetic shift in
        // restoreActorStates still decode.
        return (kind & 0x3) << 30 | (mapId & 0x3F) << 24 | (id & 0xFFFFFF);
    }
    
    /**
     * The key is stored as a decimal string, and a later snapshot of the same actor on the same
     * map replaces the earlier one.
     */
    public static final void storeActorState(final int kind, final int mapId, final int id, final short[] data) {
        ImageAssets.actorState.put(String.valueOf(packStateKey(kind, mapId, id)), data);
    }
    
    /**
     * Replays the snapshots of mapId. Kind 0 restores properties and attributes of actors that are
     * bound, and kind 1 sets a tile whose 24-bit id packs two 12-bit coordinates; other kinds are
     * ignored.
     */
    private static final void restoreActorStates(final int mapId) {
        final Enumeration keys = ImageAssets.actorState.keys();
        while (keys.hasMoreElements()) {
            final String key;
            final int packed;
            if (mapId == ((packed = Integer.parseInt(key = (String)keys.nextElement())) >> 24 & 0x3F)) {
                final int kind = packed >> 30 & 0x3;
                final int id = packed & 0xFFFFFF;
                final short[] data = (short[])ImageAssets.actorState.get(key);
                switch (kind) {
                    case 0: {
                        // Unbound actors are skipped, so restoreGameState binds the actors near
                        // the landing point first.
                        if (ImageAssets.actorBinding[id] < 0) {
                            continue;
                        }
                        final Actor actor;
                        final byte[][] saveKeys;
                        if ((actor = ImageAssets.actors[ImageAssets.actorBinding[id]]) != null && actor.hasFlags(-2147483628) && (saveKeys = actor.getSaveKeys()) != null) {
                            int pos = 0;
                            if (saveKeys[0] != null) {
                                final int length = saveKeys[0].length;
                                for (int i = 0; i < length; ++i) {
                                    final short value = data[pos++];
                                    Actor.setProperty(actor.id, saveKeys[0][i], value);
                                    if (saveKeys[0][i] == 2) {
                                        actor.flags = value;
                                    }
                                    else if (saveKeys[0][i] == 8) {
                                        actor.posX = value << 8;
                                    }
                                    else if (saveKeys[0][i] == 9) {
                                        actor.posY = value << 8;
                                    }
                                    else if (saveKeys[0][i] == 7) {
                                        actor.direction = value;
                                        actor.setDirection(actor.direction);
                                    }
                                    else if (saveKeys[0][i] == 3) {
                                        actor.action = value;
                                        actor.setAction(actor.action);
                                    }
                                }
                            }
                            // Attributes are not restored for actors with the 0x80000080 flag
                            // mask.
                            if (actor.hasFlags(-2147483520) || saveKeys[1] == null) {
                                continue;
                            }
                            final int length = saveKeys[1].length;
                            for (int i = 0; i < length; ++i) {
                                actor.attributes[saveKeys[1][i]] = data[pos++];
                            }
                        }
                        continue;
                    }
                    case 1: {
                        // The saved short pair gives the first and last arguments of setTile, and
                        // the id supplies the two middle ones.
                        ImageAssets.mapRenderer.map.setTile(data[0], id >> 12 & 0xFFF, id & 0xFFF, data[1]);
                        continue;
                    }
                    default: {
                        continue;
                    }
                }
            }
        }
    }
    
    /**
     * Loads each HUD image only while its slot is empty, so calling it again costs nothing.
     */
    public static final void loadImages() {
        if (ImageAssets.hudIcons == null) {
            ImageAssets.hudIcons = new Image[8];
        }
        if (ImageAssets.hudIcons[0] == null) {
            ImageAssets.hudIcons[0] = Painter.loadImage("face");
        }
        if (ImageAssets.hudIcons[1] == null) {
            ImageAssets.hudIcons[1] = Painter.loadImage("money");
        }
        if (ImageAssets.hudIcons[2] == null) {
            ImageAssets.hudIcons[2] = Painter.loadImage("hp");
        }
        if (ImageAssets.hudIcons[3] == null) {
            ImageAssets.hudIcons[3] = Painter.loadImage("suzi");
        }
        if (ImageAssets.hudIcons[4] == null) {
            ImageAssets.hudIcons[4] = Painter.loadImage("shop");
        }
        if (ImageAssets.hudIcons[5] == null) {
            ImageAssets.hudIcons[5] = Painter.loadImage("menu");
        }
        if (ImageAssets.hudIcons[6] == null) {
            ImageAssets.hudIcons[6] = Painter.loadImage("shoulei");
        }
        if (ImageAssets.hudIcons[7] == null) {
            ImageAssets.hudIcons[7] = Painter.loadImage("fengshu");
        }
        if (ImageAssets.borderImages == null) {
            ImageAssets.borderImages = new Image[4];
        }
        if (ImageAssets.borderImages[0] == null) {
            ImageAssets.borderImages[0] = Painter.loadImage("border");
            if (ImageAssets.borderImages[0] != null) {
                final int width = ImageAssets.borderImages[0].getWidth();
                final int height = ImageAssets.borderImages[0].getHeight();
                // Three variants of the border from transforms 1, 2 and 3: mirrored and turned
                // 180°, mirrored, and turned 180°.
                ImageAssets.borderImages[1] = Image.createImage(ImageAssets.borderImages[0], 0, 0, width, height, 1);
                ImageAssets.borderImages[2] = Image.createImage(ImageAssets.borderImages[0], 0, 0, width, height, 2);
                ImageAssets.borderImages[3] = Image.createImage(ImageAssets.borderImages[0], 0, 0, width, height, 3);
            }
        }
        if (ImageAssets.leftEdgeImages == null) {
            ImageAssets.leftEdgeImages = new Image[2];
        }
        if (ImageAssets.leftEdgeImages[0] == null) {
            ImageAssets.leftEdgeImages[0] = Painter.loadImage("L_edge");
            if (ImageAssets.leftEdgeImages[0] != null) {
                final int width = ImageAssets.leftEdgeImages[0].getWidth();
                final int height = ImageAssets.leftEdgeImages[0].getHeight();
                // The second edge image is the first turned 180 degrees; the top edge below works
                // the same way.
                ImageAssets.leftEdgeImages[1] = Image.createImage(ImageAssets.leftEdgeImages[0], 0, 0, width, height, 3);
            }
        }
        if (ImageAssets.topEdgeImages == null) {
            ImageAssets.topEdgeImages = new Image[2];
        }
        if (ImageAssets.topEdgeImages[0] == null) {
            ImageAssets.topEdgeImages[0] = Painter.loadImage("T_edge");
            if (ImageAssets.topEdgeImages[0] != null) {
                final int width = ImageAssets.topEdgeImages[0].getWidth();
                final int height = ImageAssets.topEdgeImages[0].getHeight();
                ImageAssets.topEdgeImages[1] = Image.createImage(ImageAssets.topEdgeImages[0], 0, 0, width, height, 3);
            }
        }
        if (ImageAssets.arrowImages == null) {
            ImageAssets.arrowImages = new Image[2];
        }
        if (ImageAssets.arrowImages[0] == null) {
            ImageAssets.arrowImages[0] = Painter.loadImage("arrow");
            final int width = ImageAssets.arrowImages[0].getWidth();
            final int height = ImageAssets.arrowImages[0].getHeight();
            // The second arrow is a mirror image of the first.
            ImageAssets.arrowImages[1] = Image.createImage(ImageAssets.arrowImages[0], 0, 0, width, height, 2);
        }
        if (ImageAssets.numberImages == null) {
            ImageAssets.numberImages = new Image[2];
        }
        if (ImageAssets.numberImages[0] == null) {
            ImageAssets.numberImages[0] = Painter.loadImage("num1");
        }
    }
    
    /**
     * Draws the health bar, then the count of attribute 37 and the score, each with its icon, in
     * digits taken from the glyph strip hudIcons[3].
     */
    public static final void drawStatusBars(final Graphics g) {
        final Hero hero = ImageAssets.player;
        if (ImageAssets.player.getProperty(16402) == 1) {
            g.setColor(16466191);
            // In this mode the health image is cut to the share of altStats[3] over maximum
            // health.
            g.drawRegion(ImageAssets.hudIcons[2], 0, 0, ImageAssets.hudIcons[2].getWidth() * hero.altStats[3] / hero.attributes[2], ImageAssets.hudIcons[2].getHeight(), 0, 56, 16, 20);
        }
        else {
            g.setColor(16777215);
            g.drawRect(6, 16, 83, 10);
            g.setColor(58879);
            // The bar fills 83 pixels at full health; 50 of 200 fills 20.
            g.fillRect(6, 16, 83 * hero.attributes[1] / hero.attributes[2], 10);
        }
        g.drawImage(ImageAssets.hudIcons[6], 131, 10, 20);
        // The glyph strip holds ten digits side by side, so one digit is a tenth of its width.
        final int digitWidth = ImageAssets.hudIcons[3].getWidth() / 10;
        final int height = ImageAssets.hudIcons[3].getHeight();
        // The number's width is halved and doubled again, so an odd width loses one pixel: three
        // digits 7 pixels wide give 20.
        final int grenadeHalfWidth = String.valueOf(ImageAssets.player.attributes[37]).length() * digitWidth >> 1;
        Painter.drawNumber(g, ImageAssets.hudIcons[3], String.valueOf(ImageAssets.player.attributes[37]), new int[] { 0, 151, 15, grenadeHalfWidth << 1, height });
        g.drawImage(ImageAssets.hudIcons[7], 121, 30, 20);
        final int scoreHalfWidth = String.valueOf(Hero.score).length() * digitWidth >> 1;
        Painter.drawNumber(g, ImageAssets.hudIcons[3], String.valueOf(Hero.score), new int[] { 0, 161, 35, scoreHalfWidth << 1, height });
    }
    
    /**
     * Resets every script variable and switch and forgets all actor and tile snapshots, as a new
     * game needs.
     */
    public static final void clearSavedStates() {
        for (int i = 0; i < ScriptEngine.variables.length; ++i) {
            ScriptEngine.variables[i] = 0;
        }
        for (int i = 0; i < ScriptEngine.switches.length; ++i) {
            ScriptEngine.switches[i] = 0;
        }
        ImageAssets.actorState.clear();
    }
    
    private static void updateAttributeScreen() {
        if (Input.isPressed(8192)) {
            setScreen(4);
        }
    }
    
    /**
     * Shows the hero's attributes as fixed text and scrolls the selected entry upward 2 pixels per
     * frame inside panelRect. Once -attrScroll exceeds the value ScrollText.draw returns, the text
     * restarts from 76. With a return value of 120 that happens after 99 frames.
     */
    private static void drawAttributeScreen(final Graphics graphics) {
        graphics.drawImage(ImageAssets.attributeBackground, 0, 0, 0);
        graphics.setColor(0);
        graphics.drawString(String.valueOf(ImageAssets.player.attributes[19]), 141, 36, 0);
        graphics.drawString(ImageAssets.player.attributes[7] + "/" + ImageAssets.player.attributes[15], 141, 59, 0);
        graphics.drawString(ImageAssets.player.attributes[1] + "/" + ImageAssets.player.attributes[2], 76, 92, 0);
        graphics.drawString(ImageAssets.player.attributes[3] + "/" + ImageAssets.player.attributes[4], 76, 112, 0);
        graphics.drawString(String.valueOf(ImageAssets.player.attributes[5]), 76, 134, 0);
        graphics.drawString(String.valueOf(ImageAssets.player.attributes[6]), 76, 155, 0);
        if (ImageAssets.attrPage >= 0) {
            final int textHeight = ScrollText.draw(graphics, ScriptEngine.entries[2 * ImageAssets.attrPage + 1], ImageAssets.attrScroll -= 2, ImageAssets.panelRect[0], ImageAssets.panelRect[1], ImageAssets.panelRect[2], ImageAssets.panelRect[3], 20);
            if (-ImageAssets.attrScroll > textHeight) {
                ImageAssets.attrScroll = ImageAssets.panelRect[3];
            }
        }
    }
    
    /**
     * Loads the background once and keeps it. Entries are stored in pairs and the attribute text
     * is the second item; a page below 0 shows no text.
     */
    private static void enterAttributeScreen() {
        if (ImageAssets.attributeBackground == null) {
            ImageAssets.attributeBackground = Painter.loadImage("UIshuxing");
        }
        ImageAssets.attrPage = ScriptEngine.selectedEntry();
        ImageAssets.attrScroll = ImageAssets.panelRect[3];
    }
    
    public final void hideNotify() {
        // Stops game logic while the canvas is hidden. paint() shows the pause notice until it is
        // resumed. The hidden time starts now, unless the pause menu (7) already started a pause.
        ImageAssets.paused = true;
        if (ImageAssets.screenId != 7) {
            ImageAssets.pauseStartMs = System.currentTimeMillis();
        }
    }
    
    public final void showNotify() {
        // Pushes the play-time start forward by the time since pauseStartMs, the same adjustment
        // exitPauseMenu() makes; that pause then goes on from now.
        ImageAssets.playTimeMs += System.currentTimeMillis() - ImageAssets.pauseStartMs;
        ImageAssets.pauseStartMs = System.currentTimeMillis();
        Input.clear();
    }
    
    /**
     * Rewinds the track to 0 when it reaches its end.
     */
    public final void playerUpdate(final Player player, final String event, final Object data) {
        if (event.equals("endOfMedia")) {
            try {
                player.setMediaTime(0L);
            }
            catch (Exception ex) {}
        }
    }
    
    public static final void enterHighScoreList() {
        ScreenEffects.lastIndex = ScreenEffects.addWindow(10, 10, 188, 187, 1, ScreenEffects.tintColor, 3);
    }
    
    public static final void exitHighScoreList() {
        ImageAssets.helpLines = null;
        ImageAssets.pageIndex = 0;
        ScreenEffects.clearWindows();
    }
    
    /**
     * Either key saves the table, then returns to the pause menu if that is where the list was
     * opened from, otherwise to the main menu.
     */
    public static final void updateHighScoreList() {
        if (Input.isPressed(4096)) {
            SaveStore.save("CS_GAME", 1);
            if (ImageAssets.prevScreenId == 7) {
                setScreen(7);
            }
            else {
                setScreen(2);
            }
        }
        if (Input.isPressed(8192)) {
            SaveStore.save("CS_GAME", 1);
            if (ImageAssets.prevScreenId == 7) {
                setScreen(7);
                return;
            }
            setScreen(2);
        }
    }
    
    /**
     * Returns the first row whose score is strictly lower, or -1. Example: with {500, 400, 300, 0,
     * 0, 0}, a score of 400 gives slot 2, so a tie goes below the earlier entry.
     */
    public static final int findHighScoreSlot(final int score) {
        int slot = -1;
        for (int i = 0; i < 6; ++i) {
            if (score > ImageAssets.highScores[i]) {
                slot = i;
                break;
            }
        }
        return slot;
    }
    
    /**
     * Shifts the rows below the slot down by one, dropping the last, and writes the new row. The
     * score must qualify, since the slot is used as an index.
     */
    public static final void insertHighScore(final int score, final String name) {
        final int slot = findHighScoreSlot(score);
        for (int i = 5; i > slot; --i) {
            ImageAssets.highScores[i] = ImageAssets.highScores[i - 1];
            ImageAssets.highScoreNames[i] = ImageAssets.highScoreNames[i - 1];
        }
        ImageAssets.highScores[slot] = score;
        ImageAssets.highScoreNames[slot] = name;
    }
    
    public static final void drawHighScoreList(final Graphics g) {
        fillScreen(g, 0);
        if (ImageAssets.splashImage != null) {
            g.drawImage(ImageAssets.splashImage, 0, 0, 20);
        }
        ScreenEffects.paintWindows(g);
        // Six rows: the name on the left, the score on the right.
        for (int i = 0; i < 6; ++i) {
            Painter.drawText(g, ImageAssets.highScoreNames[i], 25, 30 + (ScreenSize.lineHeight + 10) * i, 20, 16777215, -1);
            Painter.drawText(g, String.valueOf(ImageAssets.highScores[i]), 183, 30 + (ScreenSize.lineHeight + 10) * i, 24, 16777215, -1);
        }
    }
    
    /**
     * Sets up the name field and decides once, on entry, whether this score earns a place in the
     * table.
     */
    public static final void enterHighScoreEntry() {
        ScreenEffects.lastIndex = ScreenEffects.addWindow(10, 52, 188, 104, 1, ScreenEffects.tintColor, 3);
        ImageAssets.nameInput.setup(20, 50, 100, 30, 16711680, 0, 16777215);
        ImageAssets.qualifiesHighScore = false;
        if (findHighScoreSlot(Hero.score) != -1) {
            ImageAssets.qualifiesHighScore = true;
        }
    }
    
    public static final void exitHighScoreEntry() {
        ImageAssets.helpLines = null;
        ImageAssets.pageIndex = 0;
        ScreenEffects.clearWindows();
    }
    
    /**
     * Without a qualifying score either key returns to the main menu. With one, the 4096 flag
     * inserts the score under the typed name, or a default name if none was typed, and the 8192
     * flag either leaves an empty field or takes the field out of mode 1.
     */
    public static final void updateHighScoreEntry() {
        if (!ImageAssets.qualifiesHighScore) {
            if (Input.isPressed(4096)) {
                setScreen(2);
            }
            if (Input.isPressed(8192)) {
                setScreen(2);
            }
        }
        else {
            if (Input.isPressed(4096)) {
                if (ImageAssets.nameInput.text.length() == 0) {
                    ImageAssets.nameInput.text = "\u65e0\u540d";
                }
                insertHighScore(Hero.score, ImageAssets.nameInput.text);
                setScreen(25);
            }
            if (Input.isPressed(8192)) {
                if (ImageAssets.nameInput.mode == 0) {
                    if (ImageAssets.nameInput.text == null || ImageAssets.nameInput.text.length() <= 0) {
                        setScreen(2);
                    }
                }
                else if (ImageAssets.nameInput.mode == 1) {
                    ImageAssets.nameInput.mode = 0;
                }
            }
            ImageAssets.nameInput.update();
        }
    }
    
    public static final void drawHighScoreEntry(final Graphics g) {
        fillScreen(g, 0);
        if (ImageAssets.splashImage != null) {
            g.drawImage(ImageAssets.splashImage, 0, 0, 20);
        }
        ScreenEffects.paintWindows(g);
        ScreenEffects.drawLines(g);
        Painter.drawText(g, "\u4f60\u7684\u5f53\u524d\u5206\u6570\u662f\uff1a" + Hero.score, 5, 5, 20, 16777215, -1);
        if (ImageAssets.qualifiesHighScore) {
            ImageAssets.nameInput.draw(g);
        }
    }
    
    /**
     * Cuts endingText into lines at each '|', with the last '|' closing the last line. At most 50
     * lines fit in endingLines.
     */
    private static void enterEndingScreen() {
        ImageAssets.endingLineCount = 0;
        int start = 0;
        for (int i = 1; i < ImageAssets.endingText.length(); ++i) {
            if (ImageAssets.endingText.charAt(i) == '|') {
                ImageAssets.endingLines[ImageAssets.endingLineCount] = ImageAssets.endingText.substring(start, i);
                i = (start = i + 1) + 1;
                ++ImageAssets.endingLineCount;
            }
        }
    }
    
    private static void drawEndingScreen(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        graphics.setColor(16777215);
        graphics.drawString("\u606d\u559c\u901a\u5173\uff01", ScreenSize.centerX, 54, 17);
        graphics.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de", ScreenSize.centerX, 158, 17);
        // The epilogue lines scroll up between the title and the prompt, then start again.
        final int top = 54 + ScreenSize.lineHeight;
        final int height = 158 - top;
        // Example with a line height of 16: the window spans y 70 to 158, 88 pixels, and twelve
        // lines give a period of 88 + 192 = 280 ticks. At tick 0 the first line starts at the
        // bottom of the window, and at tick 88 it reaches the top.
        final int scroll = ImageAssets.screenTick % (height + ImageAssets.endingLineCount * ScreenSize.lineHeight);
        graphics.setClip(0, top, ScreenSize.width, height);
        for (int i = 0; i < ImageAssets.endingLineCount; ++i) {
            graphics.drawString(ImageAssets.endingLines[i], ScreenSize.centerX, top + height - scroll + i * ScreenSize.lineHeight, 17);
        }
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }
    
    /**
     * Any key returns to the main menu. All map resources are released on every frame of this
     * screen.
     */
    private static void updateEndingScreen() {
        ++ImageAssets.screenTick;
        if (Input.anyKeyPressed()) {
            setScreen(2);
        }
        releaseMapResources(true);
    }
    
    /**
     * The story starts on page 2; a wipe is started only if splashImage is set.
     */
    private static void enterStoryScreen() {
        ImageAssets.storyPage = 2;
        if (ImageAssets.splashImage != null) {
            ScreenEffects.startWipe(0, 0, ScreenSize.width, ImageAssets.splashImage.getHeight(), 16, false);
            ScreenEffects.setWipeDirection((byte)0);
        }
    }
    
    /**
     * Resets the story state so the story starts from its first page next time.
     */
    private static void exitStoryScreen() {
        ImageAssets.storyConfirmed = false;
        ImageAssets.storyPage = 2;
        ImageAssets.splashImage = null;
        resetStoryProgress();
    }
    
    private static void updateStoryScreen() {
        advanceStory();
    }
    
    /**
     * Draws the text of the current story page as a typewriter at storyTextY, over splashImage
     * when one is set.
     */
    private static void drawStoryScreen(final Graphics g) {
        fillScreen(g, 0);
        if (ImageAssets.splashImage != null) {
            g.drawImage(ImageAssets.splashImage, 0, 150, 20);
        }
        if (ImageAssets.storyPage == 2) {
            drawStoryText(g, "\u73b0\u5728\u4e16\u754c\u8303\u56f4\u5185\u9891\u9891\u53d7\u5230\u5404\u79cd\u6050\u6016\u88ad\u51fb\uff0c\u4f7f\u4e00\u4e9b\u56fd\u5bb6\u8499\u53d7\u5de8\u5927\u7684\u635f\u5931\u3002\u4e0d\u4e45\u524d\u4e00\u8d77\u91cd\u5927\u6050\u6016\u72af\u7f6a\u4e8b\u4ef6\u53d1\u751f\u5728H\u56fd\u5883\u5185\u7684\u8de8\u56fd\u5927\u6865\uff0c\u9020\u6210\u91cd\u5927\u7684\u4eba\u5458\u4f24\u4ea1\u3002\u636e\u6089\uff0c\u8be5\u6050\u6016\u7ec4\u7ec7\u5df2\u7ecf\u5728\u7814\u5236\u6740\u4f24\u529b\u5de8\u5927\u7684\u5c0f\u578b\u6838\u6b66\u5668\uff0c\u56fd\u6d3e\u51fa\u5927\u91cf\u90e8\u961f\u524d\u5f80\u6050\u6016\u7ec4\u7ec7\u6839\u636e\u5730\uff0c\u5374\u53d7\u5230\u6050\u6016\u5206\u5b50\u987d\u5f3a\u7684\u62b5\u6297\uff0c\u4f24\u4ea1\u60e8\u91cd\u3002", new int[] { 0, 5, ImageAssets.storyTextY, ImageAssets.storyTextWidth, 0 }, 0);
        }
        else {
            drawStoryText(g, "\u56fd\u9645\u7279\u7ea7\u53cd\u6050\u5c0f\u961f\u961f\u957f\u9ea6\u514b\u63a5\u53d7\u4efb\u52a1\uff0c\u5b64\u8eab\u524d\u5f80\u6050\u6016\u7ec4\u7ec7\u6240\u5728\u5730,\u963b\u6b62\u6050\u6016\u5206\u5b50\u4f7f\u7528\u6838\u5f39\u7684\u90aa\u6076\u8ba1\u5212\u3002", new int[] { 0, 5, ImageAssets.storyTextY, ImageAssets.storyTextWidth, 0 }, 0);
        }
        ScreenEffects.drawLines(g);
    }
    
    /**
     * Resets the typewriter to the first line of the first page and drops the wrapped lines.
     */
    public static final void resetStoryProgress() {
        ImageAssets.currentPage = 0;
        ImageAssets.currentLine = 0;
        ImageAssets.totalPages = 0;
        ImageAssets.totalLines = 0;
        ImageAssets.charOffset = 0;
        ImageAssets.helpLines = null;
    }
    
    public static final void advanceStory() {
        // drawStoryText() sets storyConfirmed on the last page. Because update runs before draw, it
        // is handled on the next frame.
        if (ImageAssets.storyPage == 2 && ImageAssets.storyConfirmed) {
            ImageAssets.storyConfirmed = false;
            resetStoryProgress();
            --ImageAssets.storyPage;
        }
        if (ImageAssets.storyPage == 1 && ImageAssets.storyConfirmed) {
            clearSavedStates();
            ImageAssets.gameMode = 0;
            switchMap(0);
        }
    }
    
    // Typewriter output, three lines per page; returns true once the last page has been confirmed.
    public static final boolean drawStoryText(final Graphics graphics, final String s, final int[] box, final int unused) {
        if (s == null) {
            System.out.println("m_showString is null");
            return false;
        }
        // The text is inset 4 pixels from the box, and the width sets where Painter.wrapText
        // breaks lines.
        final int x = box[1] + 4;
        final int y = box[2] + 4;
        final int width = box[3];
        // The text is wrapped again on every frame, so the page and line counters index a fresh
        // array each time.
        ImageAssets.helpLines = Painter.wrapText(s, ScreenSize.primaryFont, width);
        ImageAssets.totalLines = ImageAssets.helpLines.length;
        // Example: 7 lines make 3 pages, and the last page holds 7 mod 3 = 1 line.
        ImageAssets.totalPages = (ImageAssets.totalLines % 3 == 0) ? (ImageAssets.totalLines / 3) : (ImageAssets.totalLines / 3 + 1);
        // The current line shows charOffset characters, and the lines above it on the page are
        // shown in full.
        Painter.drawText(graphics, ImageAssets.helpLines[ImageAssets.currentLine + ImageAssets.currentPage * 3].substring(0, ImageAssets.charOffset), x, y + ImageAssets.currentLine * ScreenSize.lineHeight, 20, 16777215, -1);
        if (ImageAssets.currentLine > 0) {
            for (int i = 0; i < ImageAssets.currentLine; ++i) {
                Painter.drawText(graphics, ImageAssets.helpLines[i + ImageAssets.currentPage * 3], x, y + i * ScreenSize.lineHeight, 20, 16777215, -1);
            }
        }
        final int length = ImageAssets.helpLines[ImageAssets.currentLine + ImageAssets.currentPage * 3].length();
        int linesOnPage;
        if (ImageAssets.totalLines >= (ImageAssets.currentPage + 1) * 3) {
            linesOnPage = 3;
        }
        else {
            linesOnPage = ImageAssets.totalLines % 3;
        }
        // A press in the middle of a page shows the whole page at once by moving to the end of its
        // last line.
        if (ImageAssets.charOffset != length && Input.isPressed(16384)) {
            ImageAssets.currentLine = linesOnPage - 1;
            ImageAssets.charOffset = ImageAssets.helpLines[ImageAssets.currentLine + ImageAssets.currentPage * 3].length();
            Input.clear();
            return false;
        }
        // One character is added per frame. Example: a line of 10 characters shows 0 to 10
        // characters over 11 frames and moves on when the offset would reach 11.
        if (ImageAssets.charOffset <= length) {
            ++ImageAssets.charOffset;
        }
        if (ImageAssets.charOffset > length) {
            ++ImageAssets.currentLine;
            if (ImageAssets.currentLine < linesOnPage) {
                ImageAssets.charOffset = 0;
            }
            // A full page waits for a press before it advances. The press on the last page sets
            // storyConfirmed and returns true.
            if (ImageAssets.currentLine == linesOnPage && ImageAssets.currentPage < ImageAssets.totalPages) {
                ImageAssets.currentLine = linesOnPage - 1;
                ImageAssets.charOffset = length;
                if (Input.isPressed(16384)) {
                    ImageAssets.currentLine = 0;
                    ++ImageAssets.currentPage;
                    ImageAssets.charOffset = 0;
                    if (ImageAssets.currentPage == ImageAssets.totalPages) {
                        ImageAssets.currentPage = ImageAssets.totalPages - 1;
                        ImageAssets.currentLine = linesOnPage - 1;
                        ImageAssets.charOffset = length;
                        ImageAssets.storyConfirmed = true;
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }
    
    /**
     * True when any bit of flag is set in Resources.flags.
     */
    public static final boolean hasFlag(final byte flag) {
        if ((Resources.flags & flag) != 0) {
            return true;
        }
        return false;
    }
    
    // Loads the boss (class 200) once and registers the linked actors that belong to it.
    public static final void linkBossMinions() {
        // With a boss already chosen, it is loaded straight away; otherwise the scan below finds
        // the first class-200 actor from the end and loads the boss id stored at offset 15 of its
        // data.
        boolean bossLoaded = false;
        if (ImageAssets.bossId != -1) {
            bossLoaded = true;
            ImageAssets.bossController.load(ImageAssets.bossId);
            ImageAssets.bossController.targetIndex = -1;
            ImageAssets.bossController.health = ImageAssets.bossController.getProperty(5);
            ImageAssets.bossController.start();
        }
        for (int i = Resources.actorCount - 1; i >= 0; --i) {
            final short type = Resources.actorData[Resources.actorOffsets[i]];
            final short classId;
            if ((classId = Resources.classIds[type]) == 200 && !bossLoaded) {
                ImageAssets.bossId = Resources.actorData[15 + Resources.actorOffsets[i]];
                ImageAssets.bossController.load(ImageAssets.bossId);
                ImageAssets.bossController.targetIndex = -1;
                ImageAssets.bossController.health = ImageAssets.bossController.getProperty(5);
                ImageAssets.bossController.start();
                // Setting i to the actor count restarts the scan from the last actor, so linked
                // actors already passed before the boss was found are checked again.
                i = Resources.actorCount;
                bossLoaded = true;
            }
            else if ((classId == 52 || classId == 201) && bossLoaded) {
                // The free head read before ensureActor is the slot spawnActor takes, so slot
                // names the minion's pool slot in both branches. Only minions whose owner id
                // matches the boss controller are added.
                int slot = ImageAssets.freeHead;
                final LinkedActor minion;
                if (ImageAssets.actorBinding[i] >= 0) {
                    slot = ImageAssets.actorBinding[i];
                    minion = (LinkedActor)ImageAssets.actors[slot];
                }
                else {
                    minion = (LinkedActor)ensureActor(i);
                }
                if (minion.ownerId == ImageAssets.bossController.id) {
                    ImageAssets.bossController.addMinion(slot);
                }
            }
        }
    }
    
    /**
     * Reads help_about.bin as an int count and that many UTF strings for help, then the same for
     * about. Only the first string of each list is shown. On a read error the arrays keep what was
     * read so far.
     */
    private void loadHelpText() {
        final DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/bin/help_about.bin"));
        try {
            final int helpCount = stream.readInt();
            ImageAssets.helpTexts = new String[helpCount];
            for (int i = 0; i < helpCount; ++i) {
                ImageAssets.helpTexts[i] = stream.readUTF();
            }
            final int aboutCount = stream.readInt();
            ImageAssets.aboutTexts = new String[aboutCount];
            for (int i = 0; i < aboutCount; ++i) {
                ImageAssets.aboutTexts[i] = stream.readUTF();
            }
            stream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Read by the loading thread to decide when to stop.
     */
    public static final int getLoadStep() {
        return ImageAssets.loadStep;
    }
    
    /**
     * Entry point of the loading thread; it runs one step and returns the new step count.
     */
    public static final int runLoadStep() {
        return loadNextStep();
    }
}
