/*
 * Holds everything the game keeps between frames and moves it from screen to screen. setState is
 * the way into a screen: it prepares that screen's fields, has the canvas load its images and then
 * sets ready. On the map, onClockTick adds calls to actionQueue, and updateEvents turns its due
 * records into popups, matches or penalties. A match builds or reuses board, and scoreRound moves
 * scores after each round. Settings and the profile go to two record stores in a fixed field order
 * that load reads back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The one game state that GameCanvas paints and GameThread ticks: the screen, the profile and
 * its records, the travel map with its clock, calls and appointments, and the match around the
 * rule engine in board.
 */
public final class GameState2 {
	// ---- the match: the engine and the tables GameCanvas reads
	public static MahjongGame board = null;
	/** The seat the local player sits in. */
	public static int activePlayer = 0;
	/** Scoring entries of the last round's winning hand. */
	public static short[] wonCards = new short[0];
	/** Each seat's gain or loss in the last round. */
	public static int[] scoreDeltas = new int[4];
	/** Frames left of the claim flash. */
	public static int actionTimer = 0;
	public static String[] topScores = new String[0];
	public static String[] topWins = new String[0];
	/**
	 * One label per counter, in the order refreshRanking puts the counters into topScores.
	 */
	public static final String[] statLabels = { "總局數", "勝局", "敗局", "放槍", "爆棚", "總台數", "名聲", "金錢" };
	/**
	 * One longer than the score table's name row: slot 0 is the header, and the static block
	 * copies the names after it.
	 */
	public static final String[] handNames = new String[MahjongGame.scoreTable[0].length + 1];
	public static final String[] touchWords = { "上", "碰", "槓", "胡", "聽" };
	public static final String[] chineseNumbers = { "零", "一", "二", "三", "四" };
	/** The phone's shake offsets and ring marks, by animation frame. */
	public static final int[][] hitOffsets = { { 0, 0 }, { -2, 0 }, { 0, -2 }, { 2, 0 } };
	public static final int[][] seatOffsets = { { -1 }, { 0 }, { 1 }, { 0, 1 } };
	/** Where the map pointer stands for each map cell, by mapPoints. */
	public static final int[][] pointPositions = { { 30, 60 }, { 74, 50 }, { 120, 62 }, { 160, 50 }, { 24, 110 },
			{ 84, 104 }, { 124, 118 }, { 160, 104 }, { 30, 160 }, { 72, 172 }, { 116, 160 }, { 156, 168 } };
	/** Money paid for each point of a winning hand. */
	public static final int POINT_VALUE = 10;
	public static final Random random = new Random();

	static {
		handNames[0] = "牌型";
		System.arraycopy(MahjongGame.scoreTable[0], 0, handNames, 1, MahjongGame.scoreTable[0].length);
	}

	// ---- the program around it
	public MIDlet midlet;
	public GameCanvas canvas;
	public GameThread thread;
	public int state = -1;
	public int previousState = -1;
	/** False while a screen is being set up; GameCanvas paints and takes keys only when true. */
	public boolean ready = false;
	public boolean handlingKey = false;
	public boolean exiting = false;
	public long introStart = -1;

	// ---- sound and settings
	public int soundCursor = 88;
	public int soundSelect = 89;
	public int soundBack = 90;
	public int soundAction = 91;
	public int soundPungup = 92;
	public int soundWin = 93;
	public int soundLose = 94;
	public Player player = null;
	/**
	 * 0 is silent; playSound sets the player level to volume times 25, so the default 2 plays at
	 * 50.
	 */
	public int volume = 2;
	/** The dialog switch: 1 shows the chatter at the table. */
	public int dialogSwitch = 1;
	public boolean soundOn = true;
	public int optionIndex = 0;
	public int optionCount = 3;
	public boolean confirmReset = false;
	public int resetChoice = 0;

	// ---- menus and texts
	public String[] menuItems = { "開始遊戲", "遊戲紀錄", "設定", "說明", "關於", "離開" };
	public int menuIndex = 0;
	public int quitChoice = 0;
	public String helpPages = "【遊戲說明】\n台灣十六張麻將。在地圖上移動到明星所在的地點,接聽他們的電話並赴約,就能和他們打牌。\n"
			+ "【按鍵】\n方向鍵或2、4、6、8移動,5或中鍵確定,右軟鍵返回。牌桌上左右選牌,確定打出;上下選擇吃碰槓胡;"
			+ "輪到你時按返回回到打牌,再按一次暫停。\n【結算】\n胡牌的台數乘以每台" + POINT_VALUE + "元,放槍的人付錢,自摸三家都付。"
			+ "有人輸光時比賽結束,依贏的錢排名。";
	public String aboutPages = "【關於】\n麻將明星\n台灣十六張麻將\n版本 1.0\n\n圖片與音效為空白的暫代品。";
	public String textPages = "";
	public int scrollMax = -1;
	public int scrollPosition = 0;
	public int visibleLines = 0;
	public boolean showingAbout = false;
	public int panelHeight = 136;
	public int cursorLimit = 4;
	public String[] infoItems = { "通話紀錄", "日程表", "設定", "主選單" };
	public int infoMode = 0;
	public int infoIndex = 0;
	public int[] callIndices = new int[0];
	public int listIndex = 0;
	public int[] scheduleIndices = null;
	public int schedulePage = 0;
	public String[] pauseItems = { "繼續", "地圖", "離開" };
	public int pauseIndex = 0;

	// ---- characters and places
	public String[] characterNames = { "阿嬌", "小芳", "美玲", "雅婷", "淑芬", "阿強", "志明", "建國", "大雄", "老王" };
	public String[] characterIntros = { "西門町的服飾店老闆娘,說話快、出牌更快。", "夜市小吃攤的招牌妹,最愛碰牌。",
			"淡水的街頭畫家,打牌慢條斯理。", "北投溫泉旅館的櫃台小姐,總是笑咪咪。", "九份茶館的主人,牌技深藏不露。",
			"信義區的業務員,喜歡大牌。", "永和豆漿店的少東,手氣時好時壞。", "板橋的計程車司機,消息最靈通。",
			"新店的大學生,剛學會打麻將。", "陽明山的退休老師,打了一輩子麻將。" };
	/** What each character says before a match. */
	public String[] characterData = { "今天手氣正旺,來吧!", "碰碰碰,我要碰到你投降!", "慢慢來,牌要一張一張地看。",
			"歡迎光臨,先泡個湯再打嗎?", "喝口茶,我們開始吧。", "要打就打大的!", "上次輸給你,這次要討回來。",
			"載客之前先打四圈!", "請多指教,我還在學喔。", "年輕人,讓我看看你的本事。" };
	/** What each character says now and then at the table. */
	public String[] tips = { "快點出牌啦!", "這張我要碰!", "別急,讓我想想。", "嘻嘻,好牌來了。", "聽牌了嗎?",
			"這把我做大牌!", "今天手氣真背。", "胡了胡了…還沒啦。", "這張可以打嗎?", "年輕人沉住氣。" };
	public String[] chatMessages = new String[10];
	public String timeLabel = "";
	/** Place names: place c is character c's, and place 10 is the station every profile starts at. */
	public String[] placeNames = { "西門町", "士林夜市", "淡水", "北投", "九份", "信義區", "永和", "板橋", "新店",
			"陽明山", "台北車站" };
	public int homeTown = 10;
	public int[][] mapCells = { { 0, 1, 2, 999 }, { 3, 10, 4, 5 }, { 6, 7, 8, 9 } };
	public int[][] mapPoints = { { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11 } };
	public int mapRow = 1;
	public int mapCol = 1;
	public int mapMode = 0;
	public int destination = 0;
	public int travelCost = 0;
	public int travelTime = 0;
	public boolean travelConfirm = true;
	public boolean moved = false;
	public int popup = 0;
	public int animFrame = 0;
	public boolean eventHeld = false;
	public int infoChoice = 1;
	public String infoText = "";
	public int talkTarget = 0;
	/** The record of the call that the popup stands for. */
	public int callIndex = -1;
	public int waitHours = 0;
	public int waitConfirm = 1;

	// ---- the profile
	public int playerCharacter = -1;
	public String playerName = "";
	public int nameStep = 0;
	public int faceColumn = 0;
	public int faceRow = 0;
	public boolean nameInputActive = false;
	public TextBox nameBox = null;
	public Command okCommand = new Command("確定", Command.OK, 1);
	public Command cancelCommand = new Command("取消", Command.CANCEL, 1);
	public int money = 0;
	public int clock = 0;
	public int currentPlace = 10;
	public int rating = 0;
	public int gamesPlayed = 0;
	public int wins = 0;
	public int losses = 0;
	public int instantLosses = 0;
	public int bigWins = 0;
	public int totalPoints = 0;
	/**
	 * One win counter per hand name in the score table; topWins lists them after a blank header
	 * slot.
	 */
	public int[] cardWins = new int[MahjongGame.scoreTable[0].length];
	public int[] friendliness = new int[10];
	public boolean[] metOpponents = new boolean[10];
	public EventScheduler actionQueue = new EventScheduler(new int[] { 1, 2 });
	public int rankingTab = 0;
	public int scroll = 0;

	// ---- a match
	public int[] baseMoney = { 300, 250, 200, 250, 400, 500, 200, 300, 150, 450 };
	public int[] seatOpponents = { -1, -1, -1, -1 };
	public int[] scores = new int[4];
	public int[] shownScores = new int[4];
	public int startMoney = 0;
	public int[] ranking = { 0, 1, 2, 3 };
	public int handValue = 0;
	public int cardPage = 0;
	public boolean barsShown = false;
	public boolean barsAnimating = true;
	public boolean[] readyMarks = new boolean[4];
	public String message = "";
	public int tipSpeaker = 0;
	public int tipTimer = 0;

	public GameState2(MIDlet midlet) {
		this.midlet = midlet;
		load();
	}

	public static int randomInt(int n) {
		// The shift clears the sign bit, so the result is always from 0 to n-1; n must be
		// positive.
		return (random.nextInt() >>> 1) % n;
	}

	/** Inserts value at pos, moving the later entries one place on; the last entry drops out. */
	public static int[] insertAt(int[] values, int pos, int value) {
		// The length stays the same. Example: {5,6,7} with pos 1 and value 9 gives {5,9,6}. pos
		// must be below values.length.
		int[] result = new int[values.length];
		System.arraycopy(values, 0, result, 0, pos);
		result[pos] = value;
		System.arraycopy(values, pos, result, pos + 1, values.length - pos - 1);
		return result;
	}

	/** Enters screen n: sets it up, loads its images, and only then lets it paint and take keys. */
	public void setState(int n) {
		// ready goes false before any field changes. previousState is taken before the switch so
		// that cases 10 and 11 can tell which screen led here.
		ready = false;
		previousState = state;
		switch (n) {
		case 0:
			introStart = -1;
			break;
		case 3:
			nameStep = 0;
			break;
		case 4:
			rankingTab = 0;
			scroll = 0;
			refreshRanking();
			break;
		case 5:
			optionIndex = 0;
			optionCount = playerCharacter < 0 ? 2 : 3;
			break;
		case 6:
			scrollPosition = 0;
			canvas.scrollLine = 0;
			break;
		case 7:
			quitChoice = 0;
			break;
		case 8:
			mapMode = 0;
			break;
		case 9:
			infoMode = 0;
			break;
		case 10:
			// Coming from 13, the talk is with seat 1's character, and the line depends on whether
			// seat 0 ranks first. Otherwise the character of this place speaks, and the thread is
			// asked to start its setup.
			if (previousState == 13) {
				talkTarget = seatOpponents[1];
				infoText = ranking[0] == 0 ? "你真厲害,下次我一定贏回來!" : "承讓了,下次再來找我打牌吧!";
			} else {
				thread.initPending = true;
				talkTarget = currentPlace;
				infoText = characterData[currentPlace];
			}
			break;
		case 11:
			// A round is dealt only when coming from 10 (a new board, init given a random seat
			// from 0 to 3) or from 18 (the same board reset). Reaching 11 from any other screen
			// leaves board as it was.
			if (previousState == 10 || previousState == 18) {
				if (previousState == 10) {
					board = new MahjongGame();
					board.init(1, randomInt(4));
				} else {
					board.phase = 0;
					board.actorSeat = -1;
				}
				MahjongGame.seed = randomInt(Integer.MAX_VALUE);
				board.step();
				readyMarks = new boolean[4];
				message = "";
				eventHeld = false;
			}
			break;
		case 12:
			GameThread.ratingPending = true;
			cardPage = 0;
			scoreRound();
			break;
		case 13:
			GameThread.earnPending = true;
			break;
		case 16:
			waitHours = 0;
			waitConfirm = 1;
			break;
		case 17:
			pauseIndex = 0;
			break;
		case 18:
			barsShown = false;
			barsAnimating = true;
			break;
		}
		// state and ready change last, after the canvas has loaded the new screen's images.
		canvas.loadScreen(n);
		state = n;
		ready = true;
	}

	/**
	 * Counts the round's points and moves the scores: on a win from another seat's tile that seat
	 * pays, on a self-drawn win the three others pay, and a drawn game moves nothing.
	 */
	public void scoreRound() {
		int winner = board.actorSeat;
		scoreDeltas = new int[4];
		wonCards = new short[0];
		handValue = 0;
		// An actorSeat below 0 or moveType 3 leaves every delta at 0. Otherwise each scoring entry
		// adds its number from the score table's value row.
		if (winner >= 0 && board.moveType != 3) {
			wonCards = board.encodeHand(winner);
			for (int i = 0; i < wonCards.length; i++) {
				handValue += Integer.parseInt(MahjongGame.scoreTable[1][wonCards[i]]);
			}
			int pay = handValue * POINT_VALUE;
			for (int seat = 0; seat < 4; seat++) {
				// With moveType 2, or with no previousSeat, all three others pay; otherwise only
				// previousSeat pays. Example: a 5-point hand costs 50, so moveType 2 gives the
				// winner 150 and each other seat -50.
				if (seat != winner && (board.moveType == 2 || board.previousSeat < 0 || seat == board.previousSeat)) {
					scoreDeltas[seat] -= pay;
					scoreDeltas[winner] += pay;
				}
			}
		}
		// Deltas are applied only after all are counted, so the seats' gains and losses always sum
		// to zero.
		for (int seat = 0; seat < 4; seat++) {
			scores[seat] += scoreDeltas[seat];
		}
	}

	/** Seats two more characters, neither the player's nor one already seated, from seat first on. */
	public void pickOpponents(int first) {
		for (int seat = first; seat < 4; seat++) {
			int c;
			boolean taken;
			// Each seat is drawn again until its character differs from every seat before it, seat
			// 0 included, so the player's character never repeats. This needs more characters than
			// seats.
			do {
				c = randomInt(characterNames.length);
				taken = false;
				for (int i = 0; i < seat; i++) {
					taken |= seatOpponents[i] == c;
				}
			} while (taken);
			seatOpponents[seat] = c;
			scores[seat] = baseMoney[c];
			shownScores[seat] = scores[seat];
		}
	}

	// ---- the travel map

	public void setMapMode(int mode) {
		mapMode = mode;
		switch (mode) {
		case 0:
			// moved is cleared before arrive, so one trip triggers arrive once.
			if (moved) {
				moved = false;
				arrive();
			}
			break;
		case 2:
			// If the current place is not on the grid, cellOf returns the cursor cell and the
			// distance is 0.
			destination = mapCells[mapRow][mapCol];
			int[] from = cellOf(currentPlace);
			int distance = Math.abs(from[0] - mapRow) + Math.abs(from[1] - mapCol);
			// Cost and time grow with the grid distance. From the station at row 1, column 1 to
			// row 2, column 3 is 3 steps, costing 30 money and 90 minutes.
			travelCost = distance * 10;
			travelTime = distance * 30;
			travelConfirm = true;
			break;
		case 3:
			// The call's payload holds its proposed time first, and the popup text for talkTarget
			// is built from it.
			timeLabel = timeText(actionQueue.getPayload(callIndex)[0]);
			showChatMessage(talkTarget);
			infoText = chatMessages[talkTarget];
			infoChoice = 1;
			break;
		case 4:
			if (infoChoice == 1) {
				// Accepting sets field 7 of the call record to 1 and adds a kind 1 record at the
				// proposed time, with bounds 60 and 120 minutes later; for a call at 600 these are
				// 600, 660 and 720.
				int time = actionQueue.getPayload(callIndex)[0];
				((int[]) actionQueue.records.elementAt(callIndex))[7] = 1;
				actionQueue.addRecord(actionQueue.createKind1Record(time, time + 60, time + 120, talkTarget,
						new int[] { talkTarget, time }));
				infoText = "好,那就" + timeLabel + "在" + placeNames[talkTarget] + "見!";
			} else {
				infoText = "真可惜,那下次吧。";
			}
			break;
		}
	}

	/** After a trip: an appointment here may start, home offers sleep, another's place shows them. */
	public void arrive() {
		updateEvents();
		// updateEvents can move the game to another screen, and then nothing more is done here.
		if (state != 8) {
			return;
		}
		// Seat 0 holds the player's own character, so this is the player's own place; the station
		// (homeTown) shows nothing.
		if (currentPlace == seatOpponents[0]) {
			setState(16);
		} else if (currentPlace != homeTown) {
			talkTarget = currentPlace;
			infoText = characterIntros[currentPlace];
			setState(14);
		}
	}

	public int[] cellOf(int place) {
		for (int row = 0; row < mapCells.length; row++) {
			for (int col = 0; col < mapCells[row].length; col++) {
				if (mapCells[row][col] == place) {
					return new int[] { row, col };
				}
			}
		}
		// A place not on the grid gives the cursor's cell.
		return new int[] { mapRow, mapCol };
	}

	public static String timeText(int time) {
		// time counts minutes from day 1 at 0:00. 480 gives "Day 1 8:00" and 1515 gives "Day 2
		// 1:15"; the day number wraps after 365.
		int minute = time % 60;
		return "Day " + (time / 60 / 24 % 365 + 1) + " " + time / 60 % 24 + ":" + (minute < 10 ? "0" : "") + minute;
	}

	/** Builds the words of a call from character c for the time in timeLabel at c's place. */
	public void showChatMessage(int c) {
		chatMessages[c] = "我是" + characterNames[c] + ",要不要" + timeLabel + "來" + placeNames[c] + "打幾圈?";
	}

	/** Each minute on the map someone may call, one in thirty, while no popup is up. */
	public void onClockTick() {
		// The caller is never the player's character, and the proposed time is one to three whole
		// hours after the clock.
		if (popup == 0 && randomInt(30) == 0) {
			int caller;
			do {
				caller = randomInt(characterNames.length);
			} while (caller == playerCharacter);
			int time = clock + 60 * (1 + randomInt(3));
			// callIndex is one less than what addRecord returns; setMapMode reads the call's
			// payload through it.
			callIndex = actionQueue.addRecord(actionQueue.createKind0Record(clock, caller, new int[] { time, 0 })) - 1;
		}
	}

	/**
	 * Checks the appointments against the place and clock and takes the events out: a call rings,
	 * an appointment kept on time starts the match, and one missed or kept late costs friendliness
	 * and leaves a notice.
	 */
	public void updateEvents() {
		// Records are checked against the current place and clock before the events they produce
		// are drained.
		actionQueue.processRecords(clock, new int[] { currentPlace, clock });
		int[] event;
		while ((event = actionQueue.pollEvent()) != null) {
			int c = event[1];
			switch (event[0]) {
			case 0:
				popup = 1;
				talkTarget = c;
				break;
			case 2:
				if (state == 8) {
					setState(10);
				}
				break;
			case 3:
			case 4:
				// Event 3 costs 10 and event 4 costs 5, and the value never goes below 0:
				// friendliness 8 with event 3 gives 0.
				friendliness[c] = Math.max(0, friendliness[c] - (event[0] == 3 ? 10 : 5));
				talkTarget = c;
				infoText = event[0] == 3 ? "你放我鴿子!我在" + placeNames[c] + "等了好久。" : "你遲到太久了,我已經不想打了。";
				// Only event 4 on the map opens screen 15 at once; otherwise the notice waits as
				// popup 2.
				if (event[0] == 4 && state == 8) {
					setState(15);
				} else {
					popup = 2;
				}
				break;
			}
		}
	}

	public String getRelationLabel(int f) {
		String[] labels = { "冷淡", "普通", "朋友", "好友", "知己" };
		// Friendliness is counted in steps of 20 and clamped: 50 gives index 2, 100 and above give
		// 4, and negatives give 0.
		return labels[Math.min(4, Math.max(0, f / 20))];
	}

	/** Fills the three records pages from the counters. */
	public void refreshRanking() {
		topScores = new String[] { "" + gamesPlayed, "" + wins, "" + losses, "" + instantLosses, "" + bigWins,
				"" + totalPoints, "" + rating, "" + money };
		// topWins has a blank first slot so that its rows line up with handNames, whose slot 0 is
		// the header.
		topWins = new String[cardWins.length + 1];
		topWins[0] = "";
		for (int i = 0; i < cardWins.length; i++) {
			topWins[i + 1] = "" + cardWins[i];
		}
	}

	// ---- the profile and saving

	/** A new game: money, the clock at 8:00 of day 1, the station, and empty records. */
	public void createProfile() {
		money = 1000;
		// clock counts minutes, so 8 * 60 shows as 8:00 on day 1 in timeText.
		clock = 8 * 60;
		currentPlace = homeTown;
		seatOpponents[0] = playerCharacter;
		rating = 0;
		gamesPlayed = wins = losses = instantLosses = bigWins = totalPoints = 0;
		cardWins = new int[cardWins.length];
		for (int i = 0; i < friendliness.length; i++) {
			// Every character starts at 50, which getRelationLabel shows as index 2.
			friendliness[i] = 50;
		}
		metOpponents = new boolean[10];
		actionQueue = new EventScheduler(new int[] { 1, 2 });
		popup = 0;
	}

	public void resetProfile() {
		// Only the name and character are cleared in memory; the other counters keep their values
		// until createProfile sets them.
		playerCharacter = -1;
		playerName = "";
		try {
			// Deleting a store that does not exist throws, and that is ignored.
			RecordStore.deleteRecordStore("profile");
		} catch (Exception e) {
		}
	}

	public void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(volume);
			out.writeInt(dialogSwitch);
			write("settings", bytes.toByteArray());
		} catch (Exception e) {
			System.out.println("saveSettings: " + e);
		}
	}

	public void saveAll() {
		saveSettings();
		// Without a character, only the settings are written.
		if (playerCharacter < 0) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The record has no tags, so this field order must match load exactly.
			out.writeUTF(playerName);
			int[] values = { playerCharacter, money, clock, currentPlace, rating, gamesPlayed, wins, losses,
					instantLosses, bigWins, totalPoints };
			for (int i = 0; i < values.length; i++) {
				out.writeInt(values[i]);
			}
			for (int i = 0; i < cardWins.length; i++) {
				out.writeInt(cardWins[i]);
			}
			for (int i = 0; i < friendliness.length; i++) {
				out.writeInt(friendliness[i]);
				out.writeBoolean(metOpponents[i]);
			}
			out.writeUTF(actionQueue.serialize());
			write("profile", bytes.toByteArray());
		} catch (Exception e) {
			System.out.println("saveAll: " + e);
		}
	}

	private static void write(String name, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		// Each store holds one record. In a new store addRecord gives it id 1, and later saves
		// overwrite id 1.
		if (store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		} else {
			store.setRecord(1, data, 0, data.length);
		}
		store.closeRecordStore();
	}

	private static DataInputStream read(String name) throws Exception {
		// Opening with false throws when the store is missing, so load keeps its defaults.
		RecordStore store = RecordStore.openRecordStore(name, false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Reads the saved settings and profile back; a store that is not there leaves the defaults. */
	public void load() {
		try {
			DataInputStream in = read("settings");
			volume = in.readInt();
			dialogSwitch = in.readInt();
		} catch (Exception e) {
		}
		try {
			// A profile cut short keeps the fields read before the failure; seatOpponents[0] is
			// set only when the whole record was read.
			DataInputStream in = read("profile");
			playerName = in.readUTF();
			playerCharacter = in.readInt();
			money = in.readInt();
			clock = in.readInt();
			currentPlace = in.readInt();
			rating = in.readInt();
			gamesPlayed = in.readInt();
			wins = in.readInt();
			losses = in.readInt();
			instantLosses = in.readInt();
			bigWins = in.readInt();
			totalPoints = in.readInt();
			for (int i = 0; i < cardWins.length; i++) {
				cardWins[i] = in.readInt();
			}
			for (int i = 0; i < friendliness.length; i++) {
				friendliness[i] = in.readInt();
				metOpponents[i] = in.readBoolean();
			}
			actionQueue.deserialize(in.readUTF());
			seatOpponents[0] = playerCharacter;
		} catch (Exception e) {
		}
	}

	/** Plays sound entry id of res.dat at the set volume, loops times; volume 0 plays nothing. */
	public void playSound(int id, int loops) {
		if (volume == 0) {
			return;
		}
		try {
			// Only one player exists at a time; the previous one is closed before the next sound
			// starts.
			if (player != null) {
				player.close();
			}
			player = Manager.createPlayer(new ByteArrayInputStream(canvas.resources[id]), "audio/x-wav");
			player.realize();
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				// VolumeControl takes 0 to 100, so volume 2 plays at 50; a player without the
				// control plays at its own level.
				control.setLevel(volume * 25);
			}
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			// A failed create, realize or start leaves no player, so the next call has nothing to
			// close.
			player = null;
		}
	}
}
