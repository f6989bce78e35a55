/*
 * Implements the mahjong game's main menu and its online score, ranking and recommended-game
 * screens as one full-screen canvas driven by an integer state. keyPressed changes the state. For
 * network items it also stores requestUrl and moves to a STATE_WAIT_* state, whose paint draws a
 * wait screen through drawLoading and arms the loading flag. The background thread in run polls
 * that flag every 30 ms and performs the HTTP call on its own thread through drawLoading with a
 * null Graphics. It then switches to the matching result state, whose paint parses the tagged
 * reply text. Game progress lives in the RecordStash named MJ13, while the numeric user id from
 * the login reply is kept in a separate RecordStore through saveString and loadString.
 */
package mahjong;

import com.nokia.mid.ui.FullCanvas;

import app.login.RegisterForm;
import app.store.GraphicsUtil;
import app.store.RecordStash;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Both constructors start a thread that repaints this canvas; the field state selects both the key
 * handling and the drawing, and states from 11 upward are screens reached from the menu.
 */
public class MahjongCanvas extends FullCanvas implements Runnable {

    // 声音开关
    public static final String SOUND_SWITCH_KEY = "SOUND_SWITCH";
    /**
     * Keys written into scoreStore; a new game writes wind, banker and both players' scores under
     * them before GameCanvas is opened on the same store.
     */
    public static final String WIND_KEY = "WIND";
    public static final String BANKER_KEY = "BANKER";
    public static final String HUMAN_KEY = "HUMAN";
    public static final String HUMAN_SCORE_KEY = "HUMAN_SCORE";
    public static final String HANDHELD_SCORE_KEY = "HANDHELD_SCORE";
    public static final String COPYRIGHT_TEXT = "(C)2002 ACME GAMES";
    // 主菜单
    public byte menuIndex;// 当前菜单项
    /**
     * Game progress store opened by name in both constructors and handed to each GameCanvas; the
     * score screen rereads HUMAN_SCORE_KEY from it on every paint.
     */
    private RecordStash scoreStore;
    /**
     * Set only after a new game is started from this menu; together with scoreLoaded it decides
     * whether the continue item is drawn grey.
     */
    public boolean gameStarted = false;

    // 分数
    public static int score = 0;

    private MJ13MIDlet midlet;

    /**
     * Number of records in the last game list, computed by drawGameList from the reply and used by
     * the list keys to wrap selectedIndex.
     */
    int recordCount;

    PlayScreen parentScreen;

    public int spare;

    /**
     * Result screens; the paint of each STATE_WAIT_* state below passes its counterpart here to
     * drawLoading as the state to enter on success.
     */
    public final int STATE_GAME_LIST = 11;
    public final int STATE_RANK = 12;
    public final int STATE_UPLOAD = 13;
    public final int STATE_DETAIL = 14;
    public final int STATE_IMAGE = 15;
    public final int STATE_SCORE = 16;
    public final int STATE_TEXT = 17;
    public final int STATE_UPLOAD_FAILED = 18;

    /**
     * While in one of these states paint shows the wait screen and the run thread performs the
     * request held in requestUrl.
     */
    public final int STATE_WAIT_RANK = 20;
    public final int STATE_WAIT_UPLOAD = 21;
    public final int STATE_WAIT_LIST = 22;
    public final int STATE_WAIT_DETAIL = 24;
    public final int STATE_WAIT_IMAGE = 25;
    public final int STATE_WAIT_TEXT = 27;

    /**
     * Relative request paths; keyPressed appends query parameters and stores the result in
     * requestUrl for the loader thread.
     */
    public String uploadUrl = "common/upload.jsp";
    public String queryUrl = "common/c_query.jsp";
    public String gameQueryUrl = "common/gamequery.jsp";
    public String detailUrl = "common/gamedetail.jsp";
    public String picBaseUrl = "gamepic/";
    public String getGameUrl = "common/getgame.jsp";

    /**
     * Main menu, or the splash screen while menuIndex is -1.
     */
    public final int STATE_NONE = 0;

    private int state;

    /**
     * Raw text of the last reply; set to null when a request is queued and parsed directly by the
     * paint code of the result screens.
     */
    public String response = "";
    private Thread thread;
    private boolean running = true;
    private String requestUrl = "";
    /**
     * Rows shown on the ranking screen, recomputed by drawRankList from the reply and capped at
     * five.
     */
    private int rankCount = 5;
    /**
     * Copy of the last non-null reply, so the game list can still be drawn after response is
     * cleared on returning from the detail, picture or text screen.
     */
    private String lastResponse = null;
    /**
     * Score field of the detail reply, taken during paint and later appended to picBaseUrl to
     * request the picture.
     */
    private String detailScore = null;
    /**
     * Makes drawLoading use httpGet instead of postRequest; set for the picture request and
     * cleared again before the text request.
     */
    private boolean binaryRequest = false;

    /**
     * Highlighted row of the game list; its name field is parsed as the game id for the detail and
     * text requests.
     */
    private int selectedIndex = 0;

    // 输入相关
    Command okCommand;
    Command backCommand;
    String loginMessage;

    TextField inputField;
    private String pendingText = "";

    /**
     * True only when the first constructor could parse a stored human score; it enables continuing
     * into GameCanvas.
     */
    private boolean scoreLoaded = false;

    /**
     * Holds the login user id as record 1; opened in the first constructor and reopened by
     * loadString.
     */
    private RecordStore recordStore;
    private String recordStoreName = "JZrms"; // 记录存储名

    // 主菜单项
    String[] menuItems = { "新游戏", "继续游戏", "上传积分", "查询排行", "精彩推荐", "我的积分",

        "游戏帮助", "游戏关于", "退出游戏" };

    /**
     * Written by paint on the event thread and read and cleared by the run thread, hence volatile;
     * true means a request is due.
     */
    volatile boolean loading;
    /**
     * Target result state recorded by the last wait-screen paint and handed back to drawLoading by
     * run.
     */
    private int loadingState;

    /**
     * Sends the login request synchronously before anything else and keeps its trimmed reply in
     * loginMessage, or an empty string on failure. Paint later decides from that text whether to
     * save a user id or show an alert. The stored human score is parsed into the static score,
     * scoreLoaded marks success, and the repaint thread is started last, after midlet and state
     * are set.
     */
    public MahjongCanvas(MJ13MIDlet midLet) {
        try {
            String ask = RegisterForm.postRequest("", "common/c_login.jsp?channelid=10").trim();
            loginMessage = ask;
        } catch (Exception ee) {
            loginMessage = "";

        }
        try {
            // Created if absent; a failure is ignored and leaves recordStore null.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
        } catch (Exception ex7) {
        }

        System.out.println("jz" + loginMessage);

        menuIndex = -1;
        scoreStore = RecordStash.open("MJ13");

        // A missing or non-numeric stored value leaves score unchanged and scoreLoaded false.
        try {
            score = Integer.parseInt(scoreStore.getValue(HUMAN_SCORE_KEY));
            scoreLoaded = true;
        } catch (Exception ignore) {
        }
        this.midlet = midLet;
        state = STATE_NONE;
        thread = new Thread(this);
        thread.start(); // 启动线程
    }

    /**
     * Builds the canvas for the return from a game: no login request and no record store are
     * opened, and parentScreen is kept so that resuming and the back key on result screens can
     * show it.
     */
    public MahjongCanvas(MJ13MIDlet midLet, PlayScreen parentScreen) {
        menuIndex = -1;
        scoreStore = RecordStash.open("MJ13");
        midlet = midLet;
        this.parentScreen = parentScreen;
        if (thread == null) {
            thread = new Thread(this);
        }
        thread.start();
    }

    /**
     * Dispatches each key on the current state; network items only queue a request by setting a
     * wait state and requestUrl, and the call itself happens on the run thread after the next
     * paint.
     */
    public void keyPressed(int keyCode) {

        switch (state) {
            case STATE_NONE: {
                // The first key only leaves the splash screen and selects the first item.
                if (menuIndex == -1) {
                    menuIndex = 0;
                    break;
                }
                // 选项控制的内容
                if (getGameAction(keyCode) == UP) {
                    // 当前菜单项大于新游戏就向上移动一项
                    if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        // Wrapping over the nine items: UP on index 0 selects index 8, and DOWN on
                        // index 8 selects index 0.
                        menuIndex = 8;
                    }
                } else if (getGameAction(keyCode) == DOWN) {
                    // 当前菜单项小于退出游戏就向下移动一项
                    if (menuIndex < 8) {
                        menuIndex++;
                    } else {
                        menuIndex = 0;
                    }
                } else if (keyCode == -7) { // 返回并且继续游戏
                    // Resuming: with a stored score a new GameCanvas is shown on the same store.
                    // With a parent screen, the current score is written into
                    // TableCanvas.settings, saved and read back, the base score is reset to 0 and
                    // the parent is shown. Both branches can run, and then the parent screen is
                    // the one requested last.
                    if (scoreLoaded) {
                        Display.getDisplay(midlet).setCurrent(new GameCanvas(midlet, scoreStore));
                    }
                    if (parentScreen != null) {
                        TableCanvas.settings.setValue(HUMAN_SCORE_KEY, "" + score);
                        TableCanvas.settings.save();
                        score = Integer.parseInt(TableCanvas.settings.getValue(HUMAN_SCORE_KEY));
                        ScoreScreen.setBaseScore(0);
                        Display.getDisplay(midlet).setCurrent(parentScreen);
                    }
                } else if (keyCode == -6) {
                    // 获得键盘输入，并判断出是哪个菜单项
                    switch (menuIndex) {
                        // Resets both players to 3000, the wind to "0" and the banker to the
                        // string value of HUMAN_KEY, saves the store, then opens GameCanvas on it.
                        case 0: {
                            // 如果是新游戏

                            score = 3000;

                            scoreStore.setValue(WIND_KEY, "0");
                            scoreStore.setValue(
                                    BANKER_KEY,
                                    HUMAN_KEY);
                            scoreStore.setValue(HUMAN_SCORE_KEY,
                                    "3000");
                            scoreStore.setValue(
                                    HANDHELD_SCORE_KEY,
                                    "3000");
                            scoreStore.save();
                            Display.getDisplay(midlet).setCurrent(
                                    new GameCanvas(midlet, scoreStore));
                            gameStarted = true;
                            break;
                        }
                        // Same resume path as the -7 key above.
                        case 1: {
                            if (scoreLoaded) {
                                Display.getDisplay(midlet).setCurrent(new GameCanvas(midlet, scoreStore));
                            }
                            if (parentScreen != null) {
                                TableCanvas.settings.setValue(HUMAN_SCORE_KEY, "" + score);
                                TableCanvas.settings.save();
                                score = Integer.parseInt(TableCanvas.settings.getValue(HUMAN_SCORE_KEY));
                                ScoreScreen.setBaseScore(0);
                                Display.getDisplay(midlet).setCurrent(parentScreen);
                            }
                            break;
                        }
                        case 2: {
                            // Reads the user id saved from the login reply; when the score is
                            // above 3000, an empty or non-numeric id makes parseInt throw, so an
                            // alert is shown instead of queuing the upload.
                            MJ13MIDlet.statusText = loadString(recordStoreName);
                            // Matches the grey upload item; for example score 3200 and id 1234
                            // give common/upload.jsp?userid=1234&gameid=1&score=3200.
                            if (score > 3000) {
                                try {
                                    int userId;
                                    userId = Integer.parseInt(MJ13MIDlet.statusText);
                                    state = STATE_WAIT_UPLOAD;
                                    requestUrl = uploadUrl + "?userid="
                                            + userId + "&gameid=" + 1 + "&score=" + score;
                                    response = null;
                                } catch (Exception e) {
                                    Alert alert = new Alert("提示",
                                            "上传出错，请稍候再试", null, AlertType.INFO);
                                    alert.setTimeout(3000);
                                    Display.getDisplay(MJ13MIDlet.instance).setCurrent(alert, this);
                                }
                            }
                            break;
                        }
                        case 3: {
                            // Queues the ranking request for five entries.
                            state = STATE_WAIT_RANK;
                            try {
                                requestUrl = queryUrl + "?gameid=1" + "&number=" + 5;
                                response = null;

                            } catch (Exception e) {
                            }
                            break;
                        }
                        case 4: {
                            // Queues the recommended game list request.
                            state = STATE_WAIT_LIST;
                            requestUrl = gameQueryUrl + "?gameid=1";
                            response = null;
                            break;
                        }
                        case 5: {
                            // Shows the stored score directly, with no request.
                            state = STATE_SCORE;
                            break;
                        }
                        case 6: {
                            // Help and about are plain forms whose only command returns to this
                            // canvas without changing state.
                            Form form6 = new Form("麻将积分王帮助");
                            StringBuffer helpBuffer = new StringBuffer();
                            helpBuffer.append("第一人称视角的美女麻将游戏，集娱乐休闲养眼为一体. \n");
                            helpBuffer.append("游戏中美女就坐在玩家的对面，在打牌过程中玩家不仅可以体验到打麻将的乐趣，而且游戏操作简单，可以随意吃碰，最先和牌的一方为胜利。但如果吃碰后，手中有幺九牌或风头牌则只能自摸和牌。游戏根据平和、清一色、十三幺等不同牌型记录分值。\n");
                            helpBuffer.append("按键操作说明：\n");
                            helpBuffer.append("左键或数字键4: 向左移动. \n");
                            helpBuffer.append("右键或数字键6: 向右移动. \n");
                            helpBuffer.append("上方向键或数字键2:进入选择模式. \n");
                            helpBuffer.append("下方向键或数字键8: 退出选择模式. \n");
                            helpBuffer.append("数字键5: 出牌或和牌 \n");
                            helpBuffer.append("在门清听牌的状态,玩家抓牌后可按方向上键(数字2键)听牌,听牌后系统自动抓牌\n");
                            helpBuffer.append("左右方向键控制选择所要操作的麻将牌；在可以吃、碰、杠的情况下光标会闪烁提示，此时按方向上键选择所要操作的牌，按数字键5完成确定操作。当可以和牌时，出现奖杯闪烁提示，此时按数字5键确认和牌\n");
                            helpBuffer.append("玩家如果所赢点数超过3000时，即可上传积分。\n");
                            form6.append(helpBuffer.toString());
                            form6.addCommand(new Command("返回", Command.BACK, 0));
                            form6.setCommandListener(new CommandListener() {

                                public void commandAction(Command cmd, Displayable disp) {
                                    Display.getDisplay(midlet).setCurrent(
                                            MahjongCanvas.this);
                                }
                            });
                            Display.getDisplay(midlet).setCurrent(form6);
                            break;
                        }
                        case 7:
                            Form form = new Form("关于");
                            String about;
                            about = "麻将积分王";
                            about += "\n\n示例软件工作室";
                            about += "\n客服热线:\n000-00000000";
                            about += "\n客服邮件:\nService@mobile.example";
                            form.append(about);
                            form.addCommand(new Command("返回", Command.BACK, 0));
                            form.setCommandListener(new CommandListener() {

                                public void commandAction(Command c, Displayable d) {
                                    Display.getDisplay(midlet).setCurrent(
                                            MahjongCanvas.this);
                                }
                            });

                            Display.getDisplay(midlet).setCurrent(form);
                            break;
                            // 如果是按了退出游戏的话
                        case 8: {
                            MahjongCanvas.this.midlet.notifyDestroyed();// 如果是按了退出游戏的话
                            break;
                        }
                    }
                }
                break;
            }
            // Game list keys: -6 goes back to the menu, -2 or '8' moves down and -1 or '2' moves
            // up, both wrapping over recordCount rows, and -7 requests the details.
            case STATE_GAME_LIST: {
                switch (keyCode) {
                    case -6:
                        menuIndex = 0;
                        state = STATE_NONE;
                        selectedIndex = 0;
                        break;
                    case -2:
                    case '8':
                        selectedIndex++;
                        // With recordCount 3, moving down from row 2 wraps to row 0.
                        if (selectedIndex > recordCount - 1) {
                            selectedIndex = 0;
                        }
                        break;
                    case -1:
                    case '2':
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = recordCount - 1;
                        }
                        break;

                    case -7:
                        // 显示细节
                        if (recordCount == 0) {
                            break;
                        }
                        // gameEntries comes from the last paint of the list, so the even slot of
                        // the selected row holds its name field, which must be numeric because it
                        // is parsed as the game id.
                        state = STATE_WAIT_DETAIL;
                        requestUrl = detailUrl + "?gameid="
                                + Integer.parseInt(gameEntries[selectedIndex * 2]);
                        response = null;
                        break;
                }
                break;
            }
            // Detail keys: -6 goes back to the list, whose paint falls back on lastResponse
            // because response is cleared; -7 requests the picture named by detailScore with a
            // GET.
            case STATE_DETAIL: {
                // 返回游戏列表
                if (keyCode == -6) {
                    state = STATE_GAME_LIST;
                    response = null;
                } else if (keyCode == -7) {
                    // 显示图片
                    state = STATE_WAIT_IMAGE;
                    requestUrl = picBaseUrl + detailScore;
                    binaryRequest = true;
                    response = null;

                }
                break;
            }
            // Picture keys: -6 goes back to the list, and -7 requests the game text with a POST.
            case STATE_IMAGE: {
                // 返回游戏列表
                if (keyCode == -6) {
                    state = STATE_GAME_LIST;
                    response = null;
                } else if (keyCode == -7) {
                    state = STATE_WAIT_TEXT;
                    requestUrl = getGameUrl + "?gameid=" + Integer.parseInt(gameEntries[selectedIndex * 2]);
                    binaryRequest = false;
                    response = null;
                }
                break;
            }
            // Result screens: -7 returns to the menu state and shows parentScreen, while -6 only
            // returns to the menu on this canvas.
            case STATE_SCORE:
            case STATE_RANK:
            case STATE_UPLOAD:
            case STATE_UPLOAD_FAILED: {
                if (keyCode == -7) {
                    menuIndex = 0;
                    state = STATE_NONE;
                    Display.getDisplay(midlet).setCurrent(parentScreen);
                }
                if (keyCode == -6) {
                    loading = false;
                    menuIndex = 0;
                    state = STATE_NONE;
                }
                break;
            }
            case STATE_TEXT: {
                // 返回游戏列表
                if (keyCode == -6) {
                    binaryRequest = false;
                    state = STATE_GAME_LIST;
                    response = null;
                }
                break;
            }
            // Cancelling a wait: clearing loading keeps run from starting the request, and if a
            // request is already blocking, drawLoading sees the changed state afterwards and drops
            // the reply.
            case STATE_WAIT_LIST:
            case STATE_WAIT_IMAGE:
            case STATE_WAIT_RANK:
            case STATE_WAIT_DETAIL:
            case STATE_WAIT_TEXT: {
                if (keyCode == -6) {
                    loading = false;
                    state = STATE_NONE;
                    response = null;
                }
                break;
            }
            default:

                break;

        }
    }




    /**
     * Called after each 30 ms cycle of the run thread; the screen is cleared and the small system
     * font set before the current state chooses what to draw.
     */
    protected void paint(Graphics g) {
        // 清屏
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);// 设置字体颜色为白色
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (state) {
            // 如果menuIndex值为-1，需处理登录提示
            case STATE_NONE: {
                if (menuIndex == -1) {

                    // A numeric login reply is taken as the user id and written to the record
                    // store on every splash paint; any other text makes parseInt throw and leads
                    // to the branch below.
                    try {
                        // 登录返回的是数字用户号时才保存
                        Integer.parseInt(loginMessage);
                        saveString(loginMessage);
                        g
                                .setColor(0xffffff);
                        g.fillRect(0, 0, getWidth(), getHeight());
                        g.setColor(0);
                        g.drawString("麻将积分王", getWidth() / 2, getHeight() / 2,
                                Graphics.HCENTER | Graphics.BASELINE);

                        g.drawString("(c)Example Mobile", getWidth() / 2,
                                getHeight() - g.getFont().getHeight(),
                                Graphics.HCENTER | Graphics.BASELINE);

                    } catch (Exception noResult) {
                        // A longer non-numeric reply is shown once as an alert, followed by the
                        // register form; clearing loginMessage makes later splash paints draw the
                        // plain splash.
                        if (loginMessage.length() > 1) {// 有登录提示内容
                            Alert alert = new Alert("提示",
                                    loginMessage, null,
                                    AlertType.WARNING);
                            alert.setTimeout(3000);
                            MJ13MIDlet.display.setCurrent(alert, new RegisterForm(0));
                            loginMessage = "";
                        } else {
                            g.setColor(0xffffff);// 设置颜色为白色
                            g.fillRect(0, 0, getWidth(), getHeight());// 画填充矩形
                            // 设置颜色为黑色,写标题和版权信息,文字居中
                            g.setColor(0);
                            g.drawString("麻将积分王", getWidth() / 2, getHeight() / 2,
                                    Graphics.HCENTER | Graphics.BASELINE);
                            g.drawString("(c)Example Mobile", getWidth() / 2,
                                    getHeight() - g.getFont().getHeight(),
                                    Graphics.HCENTER | Graphics.BASELINE);
                        }
                    }
                    break;
                }
                // 画菜单画面的背景
                g.setColor(12219434);
                g.fillRect(0, 0, getWidth(), getHeight());
                // Widest item text; the boxes are 10 px wider than it and centred, so a 176 px
                // screen and a widest item of 48 px give a left edge of (176 - 58) / 2 = 59.
                byte longestItem = 0;
                // 通过循环获得menuItems[]中存放的字符串宽度，找出最长的宽度
                for (int i = 0; i < menuItems.length; i++) {
                    longestItem = (byte) Math.max(longestItem,
                            g.getFont().stringWidth(menuItems[i]));
                }
                // 菜单项的左边位置
                int leftPoint = (getWidth() - (longestItem + 10)) / 2;
                // 循环设置菜单中每项的背景，选择时为不同的颜色
                for (int i = 0; i < menuItems.length; i++) {
                    // The selected item gets its own colour; otherwise "continue" is grey when no
                    // game was started here and no score was stored, and "upload" is grey at a
                    // score of 3000 or less.
                    if (menuIndex == i) {
                        g.setColor(11814913);
                    } else {
                        if(i == 1&& !gameStarted && !scoreLoaded){// 如果等于继续游戏且没开始过
                            g.setColor(8487040);// 灰色
                        } else if( 2 == i&& score <= 3000){// 如果等于上传积分且没到3000分
                            g.setColor(8487040);
                        } else {
                            g.setColor(16477713);
                        }
                    }
                    //  画菜单背景
                    g.fillRect(leftPoint, i
                            * (g.getFont().getHeight() + 2) + 1, longestItem + 10, g
                            .getFont().getHeight());
                    //  画边框
                    g.setColor(0xffff00);
                    g.drawRect(leftPoint, i
                            * (g.getFont().getHeight() + 2) + 1, longestItem + 10, g
                            .getFont().getHeight());
                    // 设置文字颜色
                    if(i == 1&& !gameStarted && !scoreLoaded){// 如果等于继续游戏且没开始过
                        g.setColor(12894914);
                    } else if(2 == i && score <= 3000){// 如果等于上传积分且没到3000分
                        g.setColor(12894914);
                    } else {
                        g.setColor(0xffffff);
                    }
                    // Each text is centred on its own width; row i starts at i * (font height + 2)
                    // + 1, so with a 14 px font row 3 starts at y 49.
                    GraphicsUtil.drawText(g, menuItems[i],
                            (getWidth() - g.getFont().stringWidth(menuItems[i])) / 2, i
                            * (g.getFont().getHeight() + 2) + 1);

                    // Soft key labels: 确定 on the left for the -6 confirm key and 返回 on the right
                    // for the -7 key.
                    g.drawString("确定", 5, getHeight() - g.getFont().getHeight(),
                            Graphics.LEFT | Graphics.TOP);
                    int tempWidth = g.getFont().stringWidth("返回");
                    g.drawString("返回", getWidth() - tempWidth - 5, getHeight() - g.getFont().getHeight(),
                            Graphics.LEFT | Graphics.TOP);
                }

                break;
            }
            case STATE_GAME_LIST: {
                // 游戏列表
                drawGameList(g);
                break;
            }
            case STATE_RANK: {
                // 排行榜
                drawRankList(g);
                break;
            }
            // Upload result: the server reply text is drawn as returned.
            case STATE_UPLOAD: {
                g.setColor(184, 233, 82);
                g.fillRect(0, 0, getWidth(), getHeight());// 画矩形
                g.setColor(7458207);
                g.fillRect(0, 25, getWidth(), getHeight());// 画矩形
                g.setColor(0);

                g.drawString("上传积分", getWidth() >> 1, 13, Graphics.HCENTER
                        | Graphics.BASELINE);
                g.setColor(0xffffff);
                drawWrappedText(g, response);
                g.setColor(0);
                int height = g.getFont().getHeight();
                g.drawString("返回", 5, getHeight() - height - 5,
                        Graphics.TOP | Graphics.LEFT);
                break;
            }
            // Parses the first name and score tags of the reply on every paint; the name is shown,
            // and the score field is kept in detailScore for the picture request.
            case STATE_DETAIL: {
                int start = 0;
                int end = 0;
                start = response.indexOf("<name>", 0) + "<name>".length();
                end = response.indexOf("</name>", start);
                String name = response.substring(start, end);

                start = response.indexOf("<score>", end) + "<score>".length();
                end = response.indexOf("</score>", start) ;
                detailScore = response.substring(start, end);

                g.setColor(8442874);
                g.fillRect(0, 0, getWidth(), getHeight());// 画矩形
                g.setColor(10983419);
                g.fillRect(0, 25, getWidth(), getHeight());// 画矩形
                g.setColor(16429239);
                g.fillRect(0, getHeight() - 20, getWidth(), getHeight());// 画矩形
                g.setColor(0);

                g.drawString("详细内容", getWidth() >> 1, 15, Graphics.HCENTER
                        | Graphics.BASELINE);
                drawWrappedText(g, name);
                int height = g.getFont().getHeight();

                g.drawString("返回", 5, getHeight() - height - 5,
                        Graphics.TOP | Graphics.LEFT);
                int picStringWidth = g.getFont().stringWidth("详细内容");
                g.drawString("图片欣赏", getWidth() - picStringWidth - 5, getHeight() - height - 5,
                        Graphics.TOP | Graphics.LEFT);
                break;
            }
            case STATE_IMAGE: {// 显示图片
                Image image = null;
                // The reply text is turned back into bytes with the platform default encoding and
                // decoded as an image.
                byte[] strBytes = response.getBytes();
                image = Image.createImage(strBytes, 0, strBytes.length);
                g.drawImage(image, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER
                        | Graphics.VCENTER);

                g.setColor(0);
                int height = g.getFont().getHeight();
                g.drawString("返回", 5, getHeight() - height, Graphics.LEFT
                        | Graphics.TOP);

                int picStringWidth = g.getFont().stringWidth("获得游戏");
                g.drawString("获得游戏", getWidth() - picStringWidth, getHeight() - height - 5,
                        Graphics.LEFT | Graphics.TOP);

                break;
            }
            case STATE_SCORE: {
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());// 画矩形
                g.setColor(0xffffff);
                try {
                    // Rereads the stored score on each paint; a failure keeps the current static
                    // value.
                    score = Integer.parseInt(scoreStore.getValue(HUMAN_SCORE_KEY));
                } catch (Exception ignore) {
                }
                g.drawString("您当前的分数" + score, getWidth() >> 1, getHeight() >> 1,
                        Graphics.HCENTER | Graphics.BASELINE);
                int height = g.getFont().getHeight();
                g.drawString("返回", 5, getHeight() - height - 5,
                        Graphics.LEFT | Graphics.TOP);
                break;
            }
            case STATE_TEXT: {
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());// 画矩形
                g.setColor(0xffffff);
                drawWrappedText(g, response);
                int height = g.getFont().getHeight();
                g.drawString("返回", 5, getHeight() - height, Graphics.TOP
                        | Graphics.LEFT);
                break;
            }
            case STATE_UPLOAD_FAILED: {
                g.setColor(0xffffff);
                g.fillRect(0, 0, getWidth(), getHeight());// 画矩形
                g.setColor(0);

                g.drawString("上传失败", getWidth() >> 1, getHeight() >> 1,
                        Graphics.HCENTER | Graphics.BASELINE);
                int height = g.getFont().getHeight();
                g.drawString("返回", 5, getHeight() - height, Graphics.TOP
                        | Graphics.LEFT);
                break;
            }

            case STATE_WAIT_RANK: {
                // Each wait state draws the wait screen and passes the result state it leads to.
                drawLoading(g, STATE_RANK);
                break;
            }
            case STATE_WAIT_UPLOAD: {
                drawLoading(g, STATE_UPLOAD);
                break;
            }

            case STATE_WAIT_LIST: {
                drawLoading(g, STATE_GAME_LIST);
                break;
            }
            case STATE_WAIT_DETAIL: {
                drawLoading(g, STATE_DETAIL);
                break;
            }
            case STATE_WAIT_IMAGE: {
                drawLoading(g, STATE_IMAGE);
                break;
            }
            case STATE_WAIT_TEXT: {
                drawLoading(g, STATE_TEXT);
                break;
            }

        }
    }

    /**
     * Draws text in a grid from y 28 downward, giving every character the width of "aa", so no
     * per-glyph measuring is needed. A 176 px screen with "aa" 12 px wide holds 14 characters per
     * row, and rows step by font height plus 5. The outer loop bound only limits rows; drawing
     * stops when offset reaches the end of the text.
     */
    public void drawWrappedText(Graphics g, String result) {
        int maxLineCount = 0;
        char[] resultArray = null;
        int offset = 0;

        resultArray = result.toCharArray();
        maxLineCount = getWidth() / g.getFont().stringWidth("aa");

        for (int i = 0; i < resultArray.length && offset < resultArray.length; i++) {
            for (int j = 0; j < maxLineCount && offset < resultArray.length; j++) {
                g.drawChar(resultArray[offset++], j * g.getFont().stringWidth("aa"),
                        28 + i * (g.getFont().getHeight() + 5), Graphics.LEFT | Graphics.TOP);
            }
        }
    }
    private String[] gameEntries;

    /**
     * Counts '<' in the reply and divides by four, the number of '<' in one
     * <name>…</name><score>…</score> record, so 12 brackets give 3 records. The pairs are copied
     * into gameEntries (name at even index, score at odd index) for keyPressed, and parsed again
     * into gameList for drawing.
     */
    public void drawGameList(Graphics g) {
        // A null response, after returning from the detail, picture or text screen, reuses the
        // cached reply.
        if (response != null) {
            lastResponse = response;
        }
        char c[] = lastResponse.toCharArray();
        recordCount = 0;
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '<') {
                recordCount++;
            }
        }
        recordCount /= 4;// 平均每个结果有两对

        int start = 0;
        int end = 0;
        int count = 0;

        gameEntries = new String[recordCount * 2];

        // Each search resumes after the previous closing tag, so records are read in order.
        while (count < recordCount * 2) {
            start = lastResponse.indexOf("<name>", end) + "<name>".length();
            end = lastResponse.indexOf("</name>", start);
            String name = lastResponse.substring(start, end);
            gameEntries[count++] = name + "";
            start = lastResponse.indexOf("<score>", end) + "<score>".length();
            end = lastResponse.indexOf("</score>", start) ;
            String score = lastResponse.substring(start, end);
            gameEntries[count++] = score + "";
        }
        String[] gameList = parseRecords(lastResponse, recordCount, "<name>".length(), "<score>".length());
        g.setColor(8442874);
        g.fillRect(0, 0, getWidth(), getHeight());// 画矩形
        g.setColor(10983419);
        g.fillRect(0, 25, getWidth(), getHeight());// 画矩形
        g.setColor(16429239);
        g.fillRect(0, getHeight() - 20, getWidth(), getHeight());// 画矩形
        g.setColor(0);

        g.drawString("推荐游戏列表 ", getWidth() >> 1, 15, Graphics.HCENTER
                | Graphics.BASELINE);
        g.drawString("返回", 5, getHeight() - g.getFont().getHeight() - 5,
                Graphics.TOP | Graphics.LEFT);

        int detailStringWidth = g.getFont().stringWidth("详细内容");
        g.drawString("详细内容", getWidth() - detailStringWidth - 5, getHeight() - g.getFont().getHeight() - 5,
                Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        // The selected row is drawn white and the others black, each line showing the odd
        // (score-tag) field of its record.
        for (int j = 0; j < recordCount; j++) {
            if (selectedIndex == j) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0x000000);
            }
            String game = "游戏名: " + gameList[j * 2 + 1] ;
            g.drawString(game, 5, 25 + j * (5 + g.getFont().getHeight()),
                    Graphics.LEFT | Graphics.TOP);

        }

    }

    /**
     * Ranking screen: the '<' count gives the number of records at four per record, capped at
     * five, so 14 brackets give 3 rows and 20 or more give 5. Names are numbered on the left, and
     * scores are aligned to the right edge of the same row.
     */
    public void drawRankList(Graphics g) {

        g.setColor(6467832);
        g.fillRect(0, 0, getWidth(), getHeight());// 画矩形
        g.setColor(8442874);
        g.fillRect(0, 25, getWidth(), getHeight());// 画矩形
        g.setColor(0);

        g.drawString("排行榜(前五名)", getWidth() >> 1, 13, Graphics.HCENTER
                | Graphics.BASELINE);
        g.setColor(0xffffff);
        String[] records = null;
        int count = 0;
        for (int i = 0; i < response.length(); i++) {
            if (response.charAt(i) == '<') {
                count++;
            }
        }
        if (count < 20) {
            // 表示只得到部分记录，还不足5个
            rankCount = count / 4;
        } else {
            rankCount = 5;
        }

        records = parseRecords(response, rankCount, "<name>".length(), "<score>".length());
        for (int i = 0; i < rankCount * 2; i++) {
            // Even indexes are names and odd ones scores; i / 2 is the row, placed 28 px from the
            // top with rows font height plus 5 apart.
            if (i % 2 == 0) {
                g.drawString((i / 2 + 1) + "）" + records[i], 5, i / 2
                        * (g.getFont().getHeight() + 5) + 28, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawString("  " + records[i], getWidth()
                        - g.getFont().stringWidth(records[i]) - 6, i / 2
                        * (g.getFont().getHeight() + 5) + 28, Graphics.TOP | Graphics.LEFT);
            }

        }

        g.setColor(0x0);
        int height = g.getFont().getHeight();
        g.drawString("返回", 5, getHeight() - height - 5,
                Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Extracts rankCount name/score pairs in order into a flat array, with the name at the even
     * index and the score at the odd one; 6 and 7 are the lengths of the opening tags. For
     * "<name>A</name><score>9</score>" and a count of 1 the result is {"A", "9"}. The count must
     * not exceed the number of complete records in the text.
     */
    public static String[] parseRecords(String response, int rankCount, int nameLength, int scoreLength) {
        String[] records = new String[rankCount * 2];
        int i = 0;
        int start = 0;
        int end = 0;
        // Both the loop header and the i++ in the name assignment advance i, so each pass fills
        // one pair.
        for (i = 0; i < rankCount * 2; i++) {
            start = response.indexOf("<name>", end) + 6;
            end = response.indexOf("</name>", start);
            records[i++] = response.substring(start, end) + "";
            start = response.indexOf("<score>", end) + 7;
            end = response.indexOf("</score>", start) ;
            records[i] = response.substring(start, end) + "";
        }
        return records;// 返回string数组
    }

    public void setState(int state) {
        this.state = state;
    }
// 画正在请求中的画面; 没有g时(在run的线程里)发出请求

    public void drawLoading(Graphics g, int state) {
        // With a null Graphics (from the run thread) it sends the request in requestUrl and blocks
        // until the reply arrives; with a Graphics (from paint) it draws the wait screen and arms
        // loading with the target state.
        if (g == null) {
            response = null;
            // Remembers the wait state, so a cancel during the blocking call can be detected
            // afterwards.
            int waitState = this.state;
            try {

                if(!binaryRequest){
                    response = RegisterForm.postRequest("", requestUrl).trim();
                } else response = RegisterForm.httpGet(requestUrl).trim();
                System.out.println("i get" + response + "+" + response.length());
                if (this.state != waitState) {
                    return; // 已取消
                }
                loading = false;
                // An empty reply leads to the upload-failed screen and any other reply not
                // starting with "+" leads to the target screen. A reply starting with "+" keeps
                // the wait state, so the next paint arms loading again and the request is
                // repeated.
                if (!response.startsWith("+")) {
                    if (response.equals("")) {
                        this.state = STATE_UPLOAD_FAILED;
                    } else {
                        this.state = state;
                    }
                }
            } catch (Exception ex) {
                // Any exception, including trim on a null reply, clears the reply, returns to the
                // menu and shows a gateway alert over this canvas.
                response = "";
                loading = false;
                Alert alert = new Alert("", "网关无响应", null, AlertType.WARNING);
                alert.setTimeout(3000);
                menuIndex = 0;
                this.state = STATE_NONE;
                Display.getDisplay(midlet).setCurrent(alert, this);
            }
        } else {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);


            g.drawString("取消", 5, getHeight() - g.getFont().getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            g.drawString("请等待...", getWidth() >> 1, getHeight() >> 1,
                    Graphics.HCENTER | Graphics.BASELINE);

            // Arming happens on every wait paint, so the request starts within one 30 ms cycle of
            // the state change.
            loadingState = state;
            loading = true;
        }
    }

    /**
     * Loader and animation loop: a due request runs here, off the event thread, then a repaint is
     * requested and the thread sleeps 30 ms.
     */
    public void run() {
        while (running) {
            if (loading) {
                drawLoading(null, loadingState);
            }
            repaint();
            try {
                thread.sleep(30);
            } catch (Exception ex) {
                ex.printStackTrace();
                }
            }
        }

    /**
     * Serialises the string with writeUTF and keeps it as record 1, adding it when the store is
     * empty and overwriting it otherwise, so the store holds one value. Errors are printed, and
     * the streams are closed in the finally block.
     */
    public void saveString(String test) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bs);
        byte[] data;
        try {
            ds.writeUTF(test);
            data = bs.toByteArray();
            if (recordStore.getNumRecords() <= 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            try {

                ds.close();
                bs.close();
                ds = null;
                bs = null;
            } catch (Exception ex2) {
            }
        }
    }

    /**
     * Reopens the named store, creating it if absent, and keeps it in recordStore for saveString.
     * Returns the writeUTF string in record 1; an empty store or any failure gives an empty
     * string.
     */
    public String loadString(String resID) {
        ByteArrayInputStream bs = null;
        DataInputStream ds = null;
        byte data[];
        String test = "";
        try {
            recordStore = RecordStore.openRecordStore(resID, true);
            if (recordStore.getNumRecords() > 0) {
                data = recordStore.getRecord(1);
                bs = new ByteArrayInputStream(data);
                ds = new DataInputStream(bs);
                test = ds.readUTF();
            } else {
                test = "";

            }

        } catch (Exception ex) {
        } finally {
            try {
                bs.close();
                ds.close();
                bs = null;
                ds = null;

            } catch (Exception ex2) {
            }

        }
        return test;
    }
}
