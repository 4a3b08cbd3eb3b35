/*
 * Runs the game's fixed-rate loop and routes all key input. run() calls dispatchState() each
 * frame, which picks a tick method from game.state, then repaints the canvas and sleeps out the
 * rest of the frame. handleKey() takes key presses, and the name box's commands through
 * commandAction(), and passes them to one handler per screen. Those handlers change fields on the
 * shared game object and on the static GameState2.board, and change screens through
 * game.setState(). One-shot flags make round setup and end-of-round tallies run once, and the loop
 * stops once game.exiting is set.
 */
package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class GameThread extends Thread implements CommandListener {

	/**
	 * Holds the state that every tick and key handler reads and writes; it must be set before
	 * run() or handleKey() is called, since neither checks it for null.
	 */
	public GameState2 game = null;
	/**
	 * Provides repaint, serviceRepaints, translateKey and page turning; run() and the name-entry
	 * step also rely on it being the canvas shown again after the text box.
	 */
	public Config canvas = null;

	/**
	 * Counts the frames a non-empty message has been shown; tickMessage() sets it back to zero
	 * when it clears the message.
	 */
	public int idleTicks = 0;

	/**
	 * Cleared on the frame a tip is shown, and set again by the next frame that shows no tip.
	 */
	public boolean tipPending = true;

	/**
	 * Static, so it is shared by every instance; computeResults() runs its body only while this is
	 * set and then clears it, and nothing in this class sets it again.
	 */
	public static boolean earnPending = true;
	/**
	 * Same one-shot pattern as earnPending, used by recordStats().
	 */
	public static boolean ratingPending = true;

	/**
	 * Cleared by initRound() after it seats the players; handleKey() in state 10 lets play start
	 * only once it is false.
	 */
	public boolean initPending = true;
	/**
	 * Frame count toward the next clock tick; tickTimer() and tickPlaying() both advance and reset
	 * this one counter.
	 */
	public int frameCounter = 0;

	/**
	 * Acts only while the name box is open. OK and Cancel both send a FIRE key through
	 * handleKey(), and in the character-creation step that is what closes the box and reads the
	 * name back from it.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (game.nameInputActive) {
			if (command == game.okCommand) {
				handleKey(Config.FIRE);
			} else if (command == game.cancelCommand) {
				// Cancel first puts the previous name back into the box, so the read in
				// handleCharacterCreateKey() keeps the old name.
				game.nameBox.setString(game.playerName);
				handleKey(Config.FIRE);
			}
		}
	}

	public final void run() {
		long frameTime = 0;
		long remainingSleep = 0;
		// Loops until something sets game.exiting, whether a key handler, exitGame() or other
		// code.
		while (!game.exiting) {
			frameTime = System.currentTimeMillis();
			dispatchState();
			canvas.repaint();
			// When free memory falls under an eighth of the total heap (for example, under 256 KB
			// of 2 MB), the pending repaint is finished first and then a collection is requested.
			if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime()
					.totalMemory() / 8L) {
				canvas.serviceRepaints();
				System.gc();
			}
			// Sleeps only for what is left of the frame. With a frameTime of 50 ms and 20 ms of
			// work it sleeps 30 ms, and a frame that overran does not sleep at all.
			remainingSleep = Config.frameTime
					- (System.currentTimeMillis() - frameTime);
			if (remainingSleep > 0)
				try {
					sleep(remainingSleep);
				} catch (Exception e) {
				}
		}
		// Also reached when a key handler has set exiting, so exitGame() runs again from this
		// thread.
		exitGame();
	}

	/**
	 * States with no case here, such as menus and prompts, do nothing per frame and change only
	 * through key input.
	 */
	public final void dispatchState() {
		switch (game.state) {
		case 0:
			tickIntro();
			break;
		case 8:
			tickTimer();
			break;
		case 11:
			tickPlaying();
			break;
		case 10:
			initRound();
			break;
		case 13:
			computeResults();
			break;
		case 12:
			recordStats();
			break;
		case 18:
			animateBars();
			break;
		}
	}

	/**
	 * Clears a shown message after a little over two seconds. With a frameTime of 50 ms, idleTicks
	 * reaches 41 (2050 ms) before the message is emptied.
	 */
	public final void tickMessage() {
		if (game.message != null && !game.message.equals("")) {
			idleTicks++;
			if (idleTicks * Config.frameTime > 2000) { // 2 segundos de delay
				game.message = "";
				idleTicks = 0;
			}
		}
	}

	/**
	 * While the board's moveType is 0 the round runs; otherwise it waits for stage to reach -1
	 * before moving to state 12.
	 */
	public final void tickPlaying() {
		// The discard sound plays once per discard, because the flag is cleared right after it is
		// heard.
		if (GameState2.board.discarded) {
			game.playSound(game.soundAction, 1);
			GameState2.board.discarded = false;
		}
		if (GameState2.board.moveType == 0) {
			if (GameState2.board.actionState == -2) {
				// Bounds check keeps elementAt from throwing when currentActions is empty or
				// actionIndex is out of range.
				if ((GameState2.board.currentActions != null)
						&& (GameState2.board.currentActions.size() > GameState2.board.actionIndex)
						&& (GameState2.board.actionIndex >= 0)) {
					int[] move = (int[]) (GameState2.board.currentActions
							.elementAt(GameState2.board.actionIndex));
					// The selected move belongs to another player, so that player acts. Move types
					// 6 and 16 to 19 resolve directly; the others run a human or CPU turn.
					if (GameState2.activePlayer != move[0]) {
						// These move types have no choice to make, so the other player takes its
						// first option at once.
						if ((move[1] == 18) || (move[1] == 17)
								|| (move[1] == 16) || (move[1] == 6)
								|| (move[1] == 19)) {
							GameState2.board.players[move[0]].chooseFirstOption();
						} else {
							// Whose seat it is decides between playing a discard and answering
							// someone else's discard with a claim.
							if (GameState2.board.currentSeat == move[0]) {
								GameState2.board.players[move[0]].chooseDiscard();
							} else {
								GameState2.board.players[move[0]].chooseClaim();
							}
						}
						// Clears any tip or message once a non-active player has moved, and
						// restarts the tip countdown.
						game.tipTimer = 0;
						game.message = "";
					} else if ((!game.eventHeld) && (game.state == 11)) {
						frameCounter++;
						// With a frameTime of 50 ms, 1000 / 50 * 5 = 100 frames, about five
						// seconds per clock tick. The integer division gives 0 for a frameTime
						// over 1000, which would tick every frame.
						if (frameCounter >= 1000 / Config.frameTime * 5) {
							frameCounter = 0;
							game.clock++;
							game.popup = 0;
							game.updateEvents();
						}
						advanceAnimFrame();
						// Shows a tip after more than 10000 ms counted by tipTimer, picking seat 1
						// plus randomInt(3) and the tip for the character in that seat.
						if ((game.tipTimer > 10000) && tipPending) {
							game.tipSpeaker = 1 + GameState2.randomInt(3);
							game.message = game.tips[game.seatOpponents[game.tipSpeaker]];
							game.tipTimer = 0;
							tipPending = false;
						} else {
							tipPending = true;
						}
						tickMessage();
						game.tipTimer += Config.frameTime;
					}
				}
			}
			// The board updates every frame while moveType is 0, whichever branch ran above.
			GameState2.board.step();
		} else if (GameState2.board.stage == -1) {
			game.setState(12);
		}
	}

	/**
	 * Steps the shown scores toward the real ones by 5 per frame: seat 0 only counts up and the
	 * other seats only count down. A gap of 5 or less, or a gap in the other direction, snaps
	 * straight to the score. For example, seat 0 showing 100 with score 112 goes 105, 110, then
	 * 112.
	 */
	public final void animateBars() {
		int i;
		int seat = 0;
		if (game.barsShown) {
			if (game.barsAnimating) {
				for (seat = 0; seat < 4; seat++) {
					if (seat > 0) {
						if (game.shownScores[seat] > game.scores[seat] + 5) {
							game.shownScores[seat] -= 5;
						} else {
							game.shownScores[seat] = game.scores[seat];
						}
					} else {
						if (game.shownScores[seat] < game.scores[seat] - 5) {
							game.shownScores[seat] += 5;
						} else {
							game.shownScores[seat] = game.scores[seat];
						}
					}
				}
				// Animation ends only when all four shown scores match, so one slow seat keeps
				// barsAnimating set.
				for (i = 0; i < 4; i++) {
					if (game.shownScores[i] != game.scores[i]) {
						return;
					}
				}
				game.barsAnimating = false;
			} else {
				// When the bars are shown without animating, or after animation was skipped, the
				// real scores are copied over in one step.
				for (i = 0; i < 4; i++) {
					game.shownScores[i] = game.scores[i];
				}
			}
		}
	}

	/**
	 * Ranks the four seats by how much money each gained this round and updates the player's money
	 * and rating.
	 */
	public final void computeResults() {
		if (earnPending) {
			// Calculo el orden de los jugadores en función de la ganancia
			game.ranking = new int[] { -1, -1, -1, -1 };
			int[] earn = new int[4];
			// Seat 0 is measured against the money it had when the round began, and the other
			// seats against the base money of the character sitting there.
			earn[0] = game.scores[0] - game.startMoney;
			System.out.println("earn: " + earn[0]);
			for (int i = 1; i < earn.length; i++) {
				earn[i] = game.scores[i] - game.baseMoney[game.seatOpponents[i]];
				System.out.println(game.seatOpponents[i] + " earn: " + earn[i]);
			}
			// Each seat is inserted at the first slot that is empty or holds a seat that earned
			// less. The test is strict, so on a tie the seat inserted earlier stays ahead.
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					if (game.ranking[j] == -1 || earn[i] > earn[game.ranking[j]]) {
						game.ranking = GameState2.insertAt(game.ranking, j, i);
						break;
					}
				}
			}
			// Money never goes below zero, and the gain check just after it uses this clamped
			// value.
			game.money = game.scores[0];
			if (game.money < 0) {
				game.money = 0;
			}

			// Rating can change by up to +3 in one round: +1 for ending above the starting money
			// and +2 for ranking first. Ranking last costs 1.
			if (game.money > game.startMoney) {
				game.rating++;
			}
			if (game.ranking[0] == 0) {
				game.rating += 2; // gana el jugador
			} else if (game.ranking[3] == 0) {
				game.rating--; // pierde el jugador
			}
			earnPending = false;
		}
	}

	/**
	 * Runs only while ratingPending is set and clears it at the end. gamesPlayed always grows, but
	 * a moveType other than 1 or 2 without actorSeat 0 counts neither a win nor a loss.
	 */
	public final void recordStats() {
		if (ratingPending) {
			game.gamesPlayed++;
			// actorSeat 0 counts as a win for the player, whatever the moveType.
			if (GameState2.board.actorSeat == 0) {
				game.playSound(game.soundWin, 1);
				game.wins++;
				game.totalPoints += game.handValue;
				// Adds one to the win count of each card listed in wonCards for this hand.
				for (int j = 0; j < GameState2.wonCards.length; j++) {
					game.cardWins[GameState2.wonCards[j]]++;
				}
				// Hands worth 24 or more also count as big wins.
				if (game.handValue >= 24) {
					game.bigWins++;
				}
			} else if (GameState2.board.moveType == 1 || GameState2.board.moveType == 2) {
				game.playSound(game.soundLose, 1);
				game.losses++;
				// A loss under moveType 1 where previousSeat was the player is counted as an
				// instant loss as well.
				if (GameState2.board.moveType == 1 && GameState2.board.previousSeat == 0) {
					game.instantLosses++;
				}
			}
			ratingPending = false;
		}

	}

	/**
	 * Seats the player in seat 0 with their current money, puts the character of the current place
	 * in seat 1, and leaves the rest to pickOpponents(2). ready stays false while this runs.
	 */
	public final void initRound() {
		if (initPending) {
			game.ready = false;
			game.seatOpponents[0] = game.playerCharacter;
			game.scores[0] = game.money;
			// startMoney is what computeResults() later measures the player's gain against.
			game.startMoney = game.money;
			game.shownScores[0] = game.money;

			game.seatOpponents[1] = game.currentPlace;
			game.scores[1] = game.baseMoney[game.seatOpponents[1]];
			game.shownScores[1] = game.scores[1];
			// Marks the character in seat 1 as met.
			game.metOpponents[game.seatOpponents[1]] = true;

			game.pickOpponents(2);

			// The talk target and info text follow the seat-1 character, the one belonging to the
			// current place.
			game.talkTarget = game.seatOpponents[1];
			game.infoText = game.characterData[game.seatOpponents[1]];

			initPending = false;
			game.ready = true;
		}
	}

	/**
	 * Map-screen tick: the clock advances only while mapMode is 0, so open prompts and dialogs on
	 * the map stop time.
	 */
	public final void tickTimer() {
		advanceAnimFrame();
		if (game.mapMode == 0) {
			frameCounter++;
			if (frameCounter >= 1000 / Config.frameTime * 5) { // 5 seg
				frameCounter = 0;
				game.clock++;
				game.popup = 0;
				game.onClockTick();
				game.updateEvents();
			}
		}

	}

	/**
	 * Cycles animFrame through 0 to 3 while a popup is up, and holds it at 0 otherwise.
	 */
	public final void advanceAnimFrame() {
		if (game.popup > 0) {
			game.animFrame = (game.animFrame + 1) % 4;
		} else {
			game.animFrame = 0;
		}
	}

	/**
	 * A negative introStart means the intro has not begun: the first frame records the start time,
	 * and state 1 follows once more than 3000 ms have passed.
	 */
	public final void tickIntro() {
		if (game.introStart < 0) {
			game.introStart = System.currentTimeMillis();
			return;
		}
		if (System.currentTimeMillis() - game.introStart > 3000) {
			game.setState(1);
		}
	}

	public final void handleKey(int rawKeyCode) {
		// Raw codes are translated once here, so every handler below compares translated codes.
		int keyCode = canvas.translateKey(rawKeyCode);
		switch (game.state) {
		// Any key leaves this screen for the main menu.
		case 1:
			game.setState(2);
			break;
		case 2:
			handleMainMenuKey(keyCode);
			break;
		case 3:
			handleCharacterCreateKey(keyCode);
			break;
		case 4:
			handleRecordsKey(keyCode);
			break;
		case 5:
			handleSettingsKey(keyCode);
			break;
		case 6:
			handleHelpTextKey(keyCode);
			break;
		case 7:
			handleLeavePromptKey(keyCode);
			break;
		case 8:
			handleMapKey(keyCode);
			break;
		case 9:
			handleFunctionMenuKey(keyCode);
			break;
		case 10:
			// Coming from the results screen (13) returns to the map instead of starting play.
			if (game.previousState == 13) {
				game.setState(8);
				break;
			}
			// Play starts only after initRound() has finished, with the player as the active
			// player.
			if (!initPending) {
				GameState2.activePlayer = 0;
				game.setState(11);
			}
			break;
		case 11:
			handlePlayKey(keyCode);
			break;
		case 12:
			handleRoundResultKey(keyCode);
			break;
		case 13:
			game.setState(10);
			break;
		case 14:
			game.setState(8);
			break;
		case 15:
			game.setState(8);
			break;
		case 16:
			handleSleepPromptKey(keyCode);
			break;
		case 17:
			handlePauseKey(keyCode);
			break;
		case 18:
			handleScoreBarsKey(keyCode);
			break;
		case 19:
			handleSoundPromptKey(keyCode);
			break;
		}
	}

	/**
	 * LEFT and RIGHT only move the choice. Confirming sets volume 2 if sound was chosen and 0
	 * otherwise, BACK always mutes, and both go on to the intro state.
	 */
	public final void handleSoundPromptKey(int keyCode) {
		if (keyCode == Config.FIRE || keyCode == Config.FIRE_ALT
				|| keyCode == Config.SELECT || keyCode == Config.SELECT_ALT) {
			if (game.soundOn) {
				game.volume = 2;
			} else {
				game.volume = 0;
			}
			game.setState(0);
		} else if (keyCode == Config.BACK) {
			game.volume = 0;
			game.setState(0);
		} else if (keyCode == Config.LEFT || keyCode == Config.LEFT_ALT) {
			game.soundOn = false;
		} else if (keyCode == Config.RIGHT || keyCode == Config.RIGHT_ALT) {
			game.soundOn = true;
		}
	}

	/**
	 * DOWN turns to the second page of won cards only when there are more than six. UP goes back
	 * to the first page, and any other key moves on to the score bars.
	 */
	public final void handleRoundResultKey(int keyCode) {
		if (keyCode == Config.DOWN || keyCode == Config.DOWN_ALT) {
			game.playSound(game.soundCursor, 1);
			if (GameState2.wonCards.length > 6) {
				game.cardPage = 1;
			}

		} else if (keyCode == Config.UP || keyCode == Config.UP_ALT) {
			game.playSound(game.soundCursor, 1);
			game.cardPage = 0;
		} else { // aceptar
			game.playSound(game.soundSelect, 1);
			game.setState(18);
		}

	}

	/**
	 * The cursor is clamped at both ends instead of wrapping. Item 0 resumes play, item 1 goes to
	 * the map and item 2 opens the leave prompt, and BACK resumes play.
	 */
	public final void handlePauseKey(int keyCode) {
		if (keyCode == Config.LEFT || keyCode == Config.LEFT_ALT) {
			game.playSound(game.soundCursor, 1);
			game.pauseIndex--;
			if (game.pauseIndex < 0) {
				game.pauseIndex = 0;
			}
		} else if (keyCode == Config.RIGHT || keyCode == Config.RIGHT_ALT) {
			game.playSound(game.soundCursor, 1);
			game.pauseIndex++;
			if (game.pauseIndex >= game.pauseItems.length) {
				game.pauseIndex = game.pauseItems.length - 1;
			}
		} else if (keyCode == Config.FIRE || keyCode == Config.FIRE_ALT
				|| keyCode == Config.SELECT || keyCode == Config.SELECT_ALT) {
			game.playSound(game.soundSelect, 1);
			switch (game.pauseIndex) {
			case 0:
				game.setState(11);
				break;
			case 1:
				game.setState(8);
				break;
			case 2:
				game.setState(7);
				break;
			}
		} else if (keyCode == Config.BACK) {
			game.playSound(game.soundBack, 1);
			game.setState(11);
		}

	}

	/**
	 * LEFT picks quit (1) and RIGHT picks stay (0). Quitting saves everything before exitGame(),
	 * while staying or pressing BACK returns to whichever state opened the prompt.
	 */
	public final void handleLeavePromptKey(int keyCode) {
		if (keyCode == Config.LEFT || keyCode == Config.LEFT_ALT) {
			game.playSound(game.soundCursor, 1);
			game.quitChoice = 1;
		} else if (keyCode == Config.RIGHT || keyCode == Config.RIGHT_ALT) {
			game.playSound(game.soundCursor, 1);
			game.quitChoice = 0;
		} else if (keyCode == Config.FIRE || keyCode == Config.FIRE_ALT
				|| keyCode == Config.SELECT || keyCode == Config.SELECT_ALT) {
			if (game.quitChoice == 1) {
				game.saveAll();
				exitGame();
			} else {
				game.playSound(game.soundBack, 1);
				game.setState(game.previousState);
			}
		} else if (keyCode == Config.BACK) {
			game.playSound(game.soundBack, 1);
			game.setState(game.previousState);
		}
	}

	/**
	 * The first confirm reveals the bars, a second skips any running animation, and a third
	 * continues. Any seat at zero or below sends play to the results screen (13), otherwise play
	 * goes on in state 11.
	 */
	public final void handleScoreBarsKey(int keyCode) {
		if (keyCode == Config.FIRE || keyCode == Config.FIRE_ALT
				|| keyCode == Config.SELECT || keyCode == Config.SELECT_ALT) {
			if (game.barsShown) {
				if (game.barsAnimating) {
					game.barsAnimating = false;
				} else {
					for (int i = 0; i < game.scores.length; i++) {
						if (game.scores[i] <= 0) {
							game.setState(13);
							return;
						}
					}
					game.setState(11);
					game.updateEvents();
				}
			} else {
				game.barsShown = true;
			}
		} else if (keyCode == Config.BACK) {
			// BACK reveals the bars or skips the animation like confirm does, but after that it
			// always goes to the results screen.
			if (game.barsShown) {
				if (game.barsAnimating) {
					game.barsAnimating = false;
				} else {
					game.setState(13);
				}
			} else {
				game.barsShown = true;
			}
		}
	}

	/**
	 * Assumes currentActions is non-empty and actionIndex is in range, since it reads the element
	 * without checking. Keys act only when the selected move belongs to the active player.
	 */
	public final void handlePlayKey(int keyCode) {
		if (GameState2.board.actionState == -2) {
			int[] move = (int[]) (GameState2.board.currentActions
					.elementAt(GameState2.board.actionIndex));
			if (GameState2.activePlayer == move[0]) {
				// The player whose seat it is picks among their own actions and, for move type 21,
				// a tile from their hand.
				if (GameState2.board.currentSeat == move[0]) {
					int cardAmount = GameState2.board.players[move[0]].handSize;
					if ((keyCode == KeyCodes.UP_ALT)
							|| (keyCode == KeyCodes.UP)) {
						// With singleAction set the selection is locked. Otherwise it wraps: with
						// 3 actions at index 0, UP gives 1 and DOWN gives (0 + 3 - 1) % 3 = 2.
						if (!GameState2.board.singleAction) {
							GameState2.board.actionIndex = (GameState2.board.actionIndex + 1)
									% (GameState2.board.currentActions.size());
						}
					} else if ((keyCode == KeyCodes.DOWN_ALT)
							|| (keyCode == KeyCodes.DOWN)) {
						if (!GameState2.board.singleAction) {
							GameState2.board.actionIndex = (GameState2.board.actionIndex
									+ GameState2.board.currentActions.size() - 1)
									% (GameState2.board.currentActions.size());
						}
					} else if ((keyCode == KeyCodes.RIGHT_ALT)
							|| (keyCode == KeyCodes.RIGHT)) {
						if (move[1] == 21
								&& !(GameState2.board.players[0].isWinning)) {
							// A cardAmount of zero would divide by zero here and in the LEFT case.
							GameState2.board.pendingTile = (GameState2.board.pendingTile + 1)
									% (cardAmount);
						}
					} else if ((keyCode == KeyCodes.LEFT_ALT)
							|| (keyCode == KeyCodes.LEFT)) {
						if (move[1] == 21
								&& !(GameState2.board.players[0].isWinning)) {
							// Adding cardAmount before the modulo keeps the index from going
							// negative: with 5 cards at tile 0, LEFT gives (0 - 1 + 5) % 5 = 4.
							GameState2.board.pendingTile = (GameState2.board.pendingTile - 1 + cardAmount)
									% (cardAmount);
						}
					} else if (keyCode == KeyCodes.SELECT_ALT
							|| (keyCode == KeyCodes.FIRE)
							|| (keyCode == KeyCodes.SELECT)
							|| (keyCode == KeyCodes.FIRE_ALT)) {
						// Every listed type except 21 commits the action's own value from move[2].
						switch (move[1]) {
						case 6:
						case 16:
						case 17:
						case 18:
						case 19:
							GameState2.board.actionState = move[2];
							break;
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
							GameState2.board.actionState = move[2];
							break;
						case 20:
							GameState2.board.actionState = move[2];
							break;
						case 21:
							game.playSound(game.soundAction, 1);
							// With no event held, the pick is the hand slot's position index. With
							// an event held, the same key instead releases the event and refreshes
							// events without playing a tile.
							if (!game.eventHeld) {
								GameState2.board.actionState = GameState2.board.players[GameState2.activePlayer].positionIndices[GameState2.board.pendingTile];
								game.popup = 0;
							} else {
								game.eventHeld = false;
								game.updateEvents();
							}
							break;
						default:
							break;
						}
					} else if (keyCode == KeyCodes.BACK) {
						int max = GameState2.board.currentActions.size();
						// Outside phases 3 and 4 the first BACK locks the selection onto the last
						// action. A later BACK dismisses a popup by holding its event, or opens
						// the pause menu when there is no popup.
						if (!(GameState2.board.phase == 3 || GameState2.board.phase == 4)) {
							if (!GameState2.board.singleAction) {
								GameState2.board.singleAction = true;
								GameState2.board.actionIndex = max - 1;
							} else {
								if (game.popup > 0) {
									game.eventHeld = true;
									game.popup = 0;
								} else {
									game.playSound(game.soundBack, 1);
									game.setState(17);
								}
							}
						} else {
							// In phases 3 and 4, BACK answers with -1 in place of an action.
							GameState2.board.actionState = -1;
						}
					} else if (keyCode == KeyCodes.KEY_STAR) {
						// The star key sets moveType 3, which tickPlaying() treats as the round no
						// longer running and then waits for stage -1.
						GameState2.board.moveType = 3;
					}
				} else {
					// Responding to another seat's discard: all four arrows cycle the choices,
					// confirm commits move[2] and BACK answers -1.
					if ((keyCode == KeyCodes.UP_ALT)
							|| (keyCode == KeyCodes.UP)
							|| (keyCode == KeyCodes.RIGHT_ALT)
							|| (keyCode == KeyCodes.RIGHT)) {
						GameState2.board.actionIndex = (GameState2.board.actionIndex + 1)
								% (GameState2.board.currentActions.size());
					} else if ((keyCode == KeyCodes.DOWN_ALT)
							|| (keyCode == KeyCodes.DOWN)
							|| (keyCode == KeyCodes.LEFT_ALT)
							|| (keyCode == KeyCodes.LEFT)) {
						GameState2.board.actionIndex = (GameState2.board.actionIndex
								+ GameState2.board.currentActions.size() - 1)
								% (GameState2.board.currentActions.size());
					} else if ((keyCode == KeyCodes.SELECT_ALT)
							|| (keyCode == KeyCodes.FIRE)
							|| (keyCode == KeyCodes.SELECT)
							|| (keyCode == KeyCodes.FIRE_ALT)) {
						GameState2.board.actionState = move[2];
					} else if (keyCode == KeyCodes.BACK) {
						GameState2.board.actionState = -1;
					}
				}
			}
		}

	}

	/**
	 * infoMode 0 is the top list, 1 a list of calls, 2 one call opened from that list and 3 paged
	 * schedule entries. BACK moves up one level, and from the top it goes to the map.
	 */
	public final void handleFunctionMenuKey(int keyCode) {

		if (keyCode == Config.BACK) {
			game.playSound(game.soundBack, 1);
			switch (game.infoMode) {
			case 0:
				game.setState(8);
				break;
			case 1:
			case 3:
				game.infoMode = 0;
				break;
			case 2:
				game.infoMode = 1;
				break;
			}
		} else if (keyCode == Config.LEFT || keyCode == Config.LEFT_ALT) {
			game.playSound(game.soundCursor, 1);
			if (game.infoMode == 3) {
				game.schedulePage--;
				if (game.schedulePage < 0) {
					game.schedulePage = 0;
				}
			}
		} else if (keyCode == Config.RIGHT || keyCode == Config.RIGHT_ALT) {
			game.playSound(game.soundCursor, 1);
			if (game.infoMode == 3 && game.scheduleIndices != null) {
				game.schedulePage++;
				// Two entries per page, so the last page is (length - 1) / 2: 5 entries give pages
				// 0 to 2, and an empty array gives 0 through integer division.
				if (game.schedulePage > (game.scheduleIndices.length - 1) / 2) {
					game.schedulePage = (game.scheduleIndices.length - 1) / 2;
				}
			}
		} else if (keyCode == Config.UP || keyCode == Config.UP_ALT) {
			game.playSound(game.soundCursor, 1);
			switch (game.infoMode) {
			case 0:
				game.infoIndex--;
				if (game.infoIndex < 0) {
					game.infoIndex = game.infoItems.length - 1;
				}
				break;
			case 1:
				game.listIndex--;
				if (game.listIndex < 0) {
					game.listIndex = game.callIndices.length - 1;
				}
				break;
			}
		} else if (keyCode == Config.DOWN || keyCode == Config.DOWN_ALT) {
			game.playSound(game.soundCursor, 1);
			switch (game.infoMode) {
			case 0:
				game.infoIndex++;
				if (game.infoIndex >= game.infoItems.length) {
					game.infoIndex = 0;
				}
				break;
			case 1:
				game.listIndex++;
				if (game.listIndex >= game.callIndices.length) {
					game.listIndex = 0;
				}
				break;
			}
		} else if (keyCode == Config.FIRE || keyCode == Config.FIRE_ALT
				|| keyCode == Config.SELECT || keyCode == Config.SELECT_ALT) {
			game.playSound(game.soundSelect, 1);
			switch (game.infoMode) {
			case 0:
				switch (game.infoIndex) {
				case 0:
					game.infoMode = 1;
					game.callIndices = game.actionQueue.getKind0Indices();
					// A null result is replaced with an empty array, so the length checks in the
					// UP and DOWN cases do not meet null.
					if (game.callIndices == null) {
						game.callIndices = new int[0];
					}
					game.listIndex = 0;
					break;
				case 1:
					game.infoMode = 3;
					game.scheduleIndices = game.actionQueue.getKind1Indices();
					game.schedulePage = 0;
					break;
				case 2:
					game.setState(5);
					break;
				case 3:
					game.setState(2);
					break;
				}
				break;
			case 1:
				game.infoMode = 2;
				break;
			case 2:
			case 3:
				game.infoMode = 0;
				break;
			}
		}
	}

	/**
	 * waitHours wraps around within 0 to 8. Only when the confirm choice is 1 does confirming add
	 * waitHours * 60 to the clock (3 hours add 180), and every exit returns to the map.
	 */
	public final void handleSleepPromptKey(int keyCode) {
		if (keyCode == Config.UP || keyCode == Config.UP_ALT) {
			game.playSound(game.soundCursor, 1);
			game.waitHours--;
			if (game.waitHours < 0) {
				game.waitHours = 8;
			}
		} else if (keyCode == Config.DOWN || keyCode == Config.DOWN_ALT) {
			game.playSound(game.soundCursor, 1);
			game.waitHours++;
			if (game.waitHours > 8) {
				game.waitHours = 0;
			}
		} else if (keyCode == Config.RIGHT || keyCode == Config.RIGHT_ALT) {
			game.playSound(game.soundCursor, 1);
			game.waitConfirm = 0;
		} else if (keyCode == Config.LEFT || keyCode == Config.LEFT_ALT) {
			game.playSound(game.soundCursor, 1);
			game.waitConfirm = 1;
		} else if (keyCode == Config.FIRE || keyCode == Config.SELECT_ALT
				|| keyCode == Config.SELECT || keyCode == Config.FIRE_ALT) {
			game.playSound(game.soundSelect, 1);
			if (game.waitConfirm == 1) {
				game.clock += game.waitHours * 60;
				game.setState(8);
			} else {
				game.setState(8);
			}
		} else if (keyCode == Config.BACK) {
			game.playSound(game.soundBack, 1);
			game.setState(8);
		}

	}

	public final void handleMapKey(int keyCode) {
		if (keyCode == Config.UP || keyCode == Config.UP_ALT) {
			// Cells holding 999 are skipped. The do-while moves at least one step, wraps at the
			// edges and stops at the first other cell, which can be the starting cell after a full
			// lap.
			if (game.mapMode == 0) {
				do {
					game.mapRow--;
					if (game.mapRow < 0) {
						game.mapRow = game.mapCells.length - 1;
					}
				} while (game.mapCells[game.mapRow][game.mapCol] == 999);
			}
		} else if (keyCode == Config.DOWN || keyCode == Config.DOWN_ALT) {
			if (game.mapMode == 0) {
				do {
					game.mapRow++;
					if (game.mapRow >= game.mapCells.length) {
						game.mapRow = 0;
					}
				} while (game.mapCells[game.mapRow][game.mapCol] == 999);
			}
		} else if (keyCode == Config.LEFT_ALT || keyCode == Config.LEFT) {
			if (game.mapMode == 3) {
				game.infoChoice = 1;
			} else

			if (game.mapMode == 0) {
				do {
					game.mapCol--;
					if (game.mapCol < 0) {
						// Wrapping a column uses the length of the current row, so rows may have
						// different lengths.
						game.mapCol = game.mapCells[game.mapRow].length - 1;
					}
				} while (game.mapCells[game.mapRow][game.mapCol] == 999);
			} else if (game.mapMode == 2) {
				game.travelConfirm = !game.travelConfirm;
			}
		} else if (keyCode == Config.RIGHT_ALT || keyCode == Config.RIGHT) {
			if (game.mapMode == 3) {
				game.infoChoice = 0;
			} else

			if (game.mapMode == 0) {
				do {
					game.mapCol++;
					if (game.mapCol >= game.mapCells[game.mapRow].length) {
						game.mapCol = 0;
					}
				} while (game.mapCells[game.mapRow][game.mapCol] == 999);
			} else if (game.mapMode == 2) {
				game.travelConfirm = !game.travelConfirm;
			}
		} else if (keyCode == Config.FIRE || keyCode == Config.SELECT_ALT
				|| keyCode == Config.SELECT || keyCode == Config.FIRE_ALT) {
			switch (game.mapMode) {
			case 0:
				// Only cells with a non-negative value can be chosen as destinations, and choosing
				// one opens the travel prompt (mode 2).
				if (game.mapCells[game.mapRow][game.mapCol] >= 0) {
					game.setMapMode(2);
				}
				break;
			case 2:
				if (game.travelConfirm
						&& ((game.currentPlace != game.seatOpponents[0]) || (game.currentPlace != game.homeTown))) {
					// Travel happens only if the money covers travelCost. Otherwise the prompt
					// stays open and nothing changes.
					if ((game.money - game.travelCost) >= 0) {
						// The cell's value becomes the new current place, and the trip adds
						// travelTime to the clock.
						game.currentPlace = game.mapCells[game.mapRow][game.mapCol];
						game.clock += game.travelTime;
						game.money -= game.travelCost;
						game.moved = true;
						canvas.repaint();
						game.popup = 0;
						game.setMapMode(0);
					}
				} else {
					game.setMapMode(0);
				}
				break;
			case 3:
				game.setMapMode(4);
				break;
			case 4:
				game.setMapMode(0);
				break;
			case 5:
				game.setMapMode(0);
				break;
			}

		} else if (keyCode == Config.BACK) {
			// While on the plain map, BACK first turns an open popup into its dialog (popup 1
			// opens mode 3, popup 2 opens mode 5) and consumes the key.
			if (game.popup > 0 && game.mapMode == 0) {
				if (game.popup == 1) {
					game.setMapMode(3);
				} else if (game.popup == 2) {
					game.setMapMode(5);
				}
				game.popup = 0;
				return;
			}
			switch (game.mapMode) {
			case 0:
				game.setState(9);
				break;
			case 2:
				game.setMapMode(0);
				break;
			}

		}
	}

	/**
	 * UP and DOWN keep scrollPosition in step with the canvas page. Confirm and BACK both return
	 * to the main menu.
	 */
	public final void handleHelpTextKey(int keyCode) {
		if (keyCode == Config.UP_ALT || keyCode == Config.UP) {
			game.scrollPosition--;
			canvas.previousPage();
		} else if (keyCode == Config.DOWN_ALT || keyCode == Config.DOWN) {
			game.scrollPosition++;
			canvas.nextPage();
		} else if (keyCode == Config.FIRE || keyCode == Config.SELECT_ALT
				|| keyCode == Config.SELECT || keyCode == Config.FIRE_ALT
				|| keyCode == Config.BACK) {
			game.playSound(game.soundBack, 1);
			game.setState(2);
		}

	}

	public final void handleSettingsKey(int keyCode) {
		// Two input modes: normal option editing, and a yes/no prompt for resetting the profile
		// that is entered by pressing LEFT on option 2.
		if (!game.confirmReset) {
			if (keyCode == Config.UP || keyCode == Config.UP_ALT) {
				game.playSound(game.soundCursor, 1);
				game.optionIndex--;
				if (game.optionIndex < 0) {
					game.optionIndex = game.optionCount - 1;
				}
			} else if (keyCode == Config.DOWN || keyCode == Config.DOWN_ALT) {
				game.playSound(game.soundCursor, 1);
				game.optionIndex++;
				game.optionIndex %= game.optionCount;
			} else if (keyCode == Config.FIRE || keyCode == Config.SELECT_ALT
					|| keyCode == Config.SELECT || keyCode == Config.FIRE_ALT
					|| keyCode == Config.BACK) {
				// Leaves the settings screen and saves; settings are saved only on leaving, not on
				// each change.
				game.playSound(game.soundSelect, 1);
				game.setState(game.previousState);
				game.saveSettings();
			} else if (keyCode == Config.LEFT || keyCode == Config.LEFT_ALT) {
				game.playSound(game.soundCursor, 1);
				if (game.optionIndex == 0) {
					game.volume--;
					if (game.volume < 0) {
						game.volume = 0;
					}
				} else if (game.optionIndex == 1) {
					game.dialogSwitch = 1;
				} else if (game.optionIndex == 2) {
					game.confirmReset = true;
				}
			} else if (keyCode == Config.RIGHT || keyCode == Config.RIGHT_ALT) {
				game.playSound(game.soundCursor, 1);
				if (game.optionIndex == 0) {
					game.volume++;
					// Volume is clamped to the range 0 to 4.
					if (game.volume > 4) {
						game.volume = 4;
					}
				} else if (game.optionIndex == 1) {
					game.dialogSwitch = 0;
				} else if (game.optionIndex == 2) {
					game.resetChoice = 0;
				}
			}
		} else {
			if (keyCode == Config.LEFT || keyCode == Config.LEFT_ALT) {
				if (game.optionIndex == 2) {
					game.playSound(game.soundCursor, 1);
					game.resetChoice = 1;
				}
			} else if (keyCode == Config.RIGHT || keyCode == Config.RIGHT_ALT) {
				if (game.optionIndex == 2) {
					game.playSound(game.soundCursor, 1);
					game.resetChoice = 0;
				}
			} else if (keyCode == Config.FIRE || keyCode == Config.SELECT_ALT
					|| keyCode == Config.SELECT || keyCode == Config.FIRE_ALT) {
				// Only choice 1 resets: it wipes the profile, saves, and leaves the screen. Any
				// other confirm or BACK just closes the prompt.
				if (game.resetChoice == 1) {
					game.playSound(game.soundSelect, 1);
					game.confirmReset = false;
					game.resetProfile();
					game.saveSettings();
					game.resetChoice = 0;
					game.setState(game.previousState);
				} else {
					game.playSound(game.soundBack, 1);
					game.confirmReset = false;
					game.resetChoice = 0;
				}
			} else if (keyCode == Config.BACK) {
				game.playSound(game.soundBack, 1);
				game.confirmReset = false;
				game.resetChoice = 0;
			}
		}
	}

	/**
	 * Three tabs that wrap from 0 to 2. Changing tab resets scroll and rebuilds the ranking.
	 */
	public final void handleRecordsKey(int keyCode) {
		if (keyCode == Config.BACK) {
			game.playSound(game.soundBack, 1);
			game.setState(2);
		}

		if (keyCode == Config.LEFT || keyCode == Config.LEFT_ALT) {
			game.playSound(game.soundCursor, 1);
			game.rankingTab--;
			game.scroll = 0;
			if (game.rankingTab < 0) {
				game.rankingTab = 2;
			}
			game.refreshRanking();
		} else if (keyCode == Config.RIGHT || keyCode == Config.RIGHT_ALT) {
			game.playSound(game.soundCursor, 1);
			game.rankingTab++;
			game.scroll = 0;
			if (game.rankingTab > 2) {
				game.rankingTab = 0;
			}
			game.refreshRanking();
		} else if (keyCode == Config.FIRE || keyCode == Config.SELECT_ALT
				|| keyCode == Config.SELECT || keyCode == Config.FIRE_ALT
				|| keyCode == Config.BACK) {
			game.playSound(game.soundBack, 1);
			game.scroll = 0;
			game.setState(2);
		} else if (keyCode == Config.UP || keyCode == Config.UP_ALT) {
			game.scroll--;
			if (game.scroll < 0) {
				game.scroll = 0;
			}
		} else if (keyCode == Config.DOWN_ALT || keyCode == Config.DOWN) {
			int maxElements = 0;
			if (game.rankingTab == 0) {
				maxElements = GameState2.topScores.length;
				// Scrolling stops when the visible window reaches the end: 12 top scores with a
				// cursorLimit of 5 stop at scroll 7.
				if (maxElements > game.scroll + game.cursorLimit) {
					game.scroll++;
				}
			} else if (game.rankingTab == 1) {
				maxElements = GameState2.topWins.length;
				if (maxElements > game.scroll + game.cursorLimit) {
					game.scroll++;
				}
			} else if (game.rankingTab == 2) {
				// The third tab always has 10 entries with 3 visible, so its scroll stops at 7.
				maxElements = 10;
				if (maxElements > game.scroll + 3) {
					game.scroll++;
				}
			}
		}
	}

	/**
	 * Character creation has three steps in nameStep: face, name and confirm. BACK steps back, and
	 * going back past the first step wipes the profile and returns to the menu.
	 */
	public final void handleCharacterCreateKey(int keyCode) {

		if (keyCode == Config.BACK) {
			game.playSound(game.soundBack, 1);
			game.nameStep--;
			if (game.nameStep < 0) {
				game.resetProfile();
				game.setState(2);
			}
			return;
		}

		switch (game.nameStep) {
		case 0:
			if (keyCode == Config.LEFT || keyCode == Config.LEFT_ALT) {
				game.playSound(game.soundCursor, 1);
				game.faceColumn--;
				if (game.faceColumn < 0) {
					game.faceColumn = 4;
				}
			} else if (keyCode == Config.RIGHT || keyCode == Config.RIGHT_ALT) {
				game.playSound(game.soundCursor, 1);
				game.faceColumn++;
				if (game.faceColumn > 4) {
					game.faceColumn = 0;
				}
			} else if (keyCode == Config.UP || keyCode == Config.UP_ALT) {
				game.playSound(game.soundCursor, 1);
				game.faceRow--;
				if (game.faceRow < 0) {
					game.faceRow = 1;
				}
			} else if (keyCode == Config.DOWN || keyCode == Config.DOWN_ALT) {
				game.playSound(game.soundCursor, 1);
				game.faceRow++;
				if (game.faceRow > 1) {
					game.faceRow = 0;
				}
			} else if (keyCode == Config.FIRE || keyCode == Config.SELECT_ALT
					|| keyCode == Config.SELECT || keyCode == Config.FIRE_ALT) {
				game.playSound(game.soundSelect, 1);
				game.nameStep++;
				// A 5-by-2 face grid gives character numbers 0 to 9: row 1, column 2 is 1 * 5 + 2
				// = 7.
				game.playerCharacter = game.faceRow * 5 + game.faceColumn;
			}
			break;
		case 1:
			// The first key in this step opens a text box of at most 6 characters. The next call,
			// normally made by commandAction(), reads the text back and shows the canvas again.
			if (!game.nameInputActive) {
				game.nameBox = new TextBox("ENTER NAME", game.playerName, 6, 0);
				game.nameBox.addCommand(game.okCommand);
				game.nameBox.addCommand(game.cancelCommand);
				game.nameBox.setCommandListener(this);

				Display.getDisplay(game.midlet).setCurrent(game.nameBox);
				game.nameInputActive = true;
			} else {
				// Newlines and '|' become spaces, and a name that is blank after trimming is
				// replaced with a fixed default.
				game.playerName = game.nameBox.getString().replace('\n', ' ').replace(
						'|', ' ');
				if (game.playerName == null || game.playerName.trim().equals("")) {
					game.playerName = "\u7121\u540d";
				}
				Display.getDisplay(game.midlet).setCurrent(canvas);
				game.nameInputActive = false;
				game.nameStep++;
			}
			break;
		case 2:
			if (keyCode == Config.FIRE || keyCode == Config.SELECT_ALT
					|| keyCode == Config.SELECT || keyCode == Config.FIRE_ALT) {
				game.playSound(game.soundSelect, 1);
				// The profile is created only after the final confirm, and play then starts on the
				// map.
				game.createProfile();
				game.setState(8);
			}
			break;
		}
	}

	public final void handleMainMenuKey(int keyCode) {
		if (keyCode == Config.LEFT || keyCode == Config.LEFT_ALT) {
			game.playSound(game.soundCursor, 1);
			game.menuIndex--;
			if (game.menuIndex < 0) {
				game.menuIndex = game.menuItems.length - 1;
			}
		} else if (keyCode == Config.RIGHT || keyCode == Config.RIGHT_ALT) {
			game.playSound(game.soundCursor, 1);
			game.menuIndex++;
			if (game.menuIndex >= game.menuItems.length) {
				game.menuIndex = 0;
			}
		} else if (keyCode == Config.FIRE || keyCode == Config.FIRE_ALT
				|| keyCode == Config.SELECT || keyCode == Config.SELECT_ALT) {
			game.playSound(game.soundSelect, 1);
			switch (game.menuIndex) {
			case 0:
				// A negative playerCharacter means there is no profile yet, so both play and
				// records go to character creation first.
				if (game.playerCharacter < 0) {
					game.setState(3);
				} else {
					game.setState(8);
				}
				break;
			case 1:
				if (game.playerCharacter < 0) {
					game.setState(3);
				} else {
					game.setState(4);
				}
				break;
			case 2:
				game.setState(5);
				break;
			case 3:
				game.textPages = game.helpPages;
				// Setting scrollMax to -1 before opening the text screen applies to both help and
				// about.
				game.scrollMax = -1;
				game.showingAbout = false;
				game.setState(6);
				break;
			case 4:
				game.textPages = game.aboutPages;
				game.scrollMax = -1;
				game.showingAbout = true;
				game.setState(6);
				break;
			case 5:
				game.setState(7);
				break;
			}
		} else if (keyCode == Config.BACK) {
			game.playSound(game.soundBack, 1);
			game.setState(7);
		}
	}

	/**
	 * Sets exiting first, so the frame loop ends at its next check, and then asks the MIDlet to
	 * quit.
	 */
	public final void exitGame() {
		game.exiting = true;
		GameMidlet.quitApp();
	}
}
