/*
 * Drives the game's menus: a table of numbered screens kept in parallel arrays, key handling with
 * auto-repeat, screen changes that read and change the player profiles in GameData, and drawing of
 * each screen with a bitmap font on a 132 by 176 canvas. initialize must run first; it loads the
 * text tables through loadTexts, builds the screen tree and starts on screen 27. keyPressed and
 * keyReleased only record key state in flags and counters, and update turns that state into cursor
 * moves and screen changes and raises repaintNeeded when something changed. paint loads its images
 * on the first call, draws background and soft keys while repaintNeeded is set, and draws the body
 * of the current screen. Reaching screen 25 saves and raises GameState.raceRequested to start a
 * race.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2
{
	/**
	 * selectHeld and backHeld are true while the key is down; screenChanged is raised during
	 * update and turned into repaintNeeded at its end, and paint clears repaintNeeded after
	 * drawing.
	 */
	public boolean selectHeld, backHeld, repaintNeeded, screenChanged, dirty;

	/**
	 * selectPressed and backPressed are 1 only for a press not yet handled, so one press acts
	 * once; screen is the current screen id. The arrays are indexed by screen id: leftTextIds and
	 * rightTextIds are 1-based indexes into buttonLabels for the soft keys, with 0 showing
	 * nothing; itemIds[id] is id for every defined screen; cursorRow is the highlighted row.
	 */
	public int selectPressed, backPressed, screen, leftTextIds[], rightTextIds[], itemIds[], cursorRow[];

	/**
	 * Also indexed by screen id: optionCounts bounds the right key on screens without a rule of
	 * their own, returnScreens is where back leads (0 makes back do nothing), selectedIndex is the
	 * horizontal choice, and children lists the screen ids a list screen leads to, in row order.
	 */
	public int optionCounts[], returnScreens[], selectedIndex[], children[][];

	/**
	 * Row text for each screen id, drawn when that id appears as a child of a list screen; null
	 * for screens defined without a label.
	 */
	public String labels[];

	/**
	 * Only prepares the options buffer, the empty name and an empty car-image cache; the screen
	 * arrays stay null until initialize runs.
	 */
	public MenuScreen2()
	{
		toggleStates = new int[5];
		typedText = "";
		loadedCarId = -1;
	}

	/**
	 * Resets screen id to its start state and returns the id, so calls can be nested inside the
	 * array literals that list a parent's children; Java evaluates those inner calls before the
	 * parent's own call. A fresh screen's back leads to itself until a caller sets returnScreens,
	 * and children and soft key ids already stored are kept.
	 */
	public final int defineScreen(String text, int id)
	{
		cursorRow[id] = 0;
		selectedIndex[id] = 0;
		optionCounts[id] = 0;
		returnScreens[id] = id;
		labels[id] = text;
		itemIds[id] = id;
		
		if (id == 7)
		{
			// Snapshot the keyboard screen's soft keys, because paint overwrites leftTextIds[7]
			// and rightTextIds[7] depending on whether a name is typed and restores them from
			// these copies. defineScreenLinks stores the ids before calling here, so the snapshot
			// holds 1 and 3.
			savedLeftTextId = leftTextIds[id];
			savedRightTextId = rightTextIds[id];
		} else if (id == 18)
		{
			// Drop the cached car image so the car screen loads its picture again.
			loadedCarId = -1;
			carImage = null;
		}
		
		return id;
	}
	
	/**
	 * The soft key ids must be stored before defineScreen runs so that the screen-7 snapshot sees
	 * them.
	 */
	public final int defineScreenLinks(String text, int leftTextId, int rightTextId, int id)
	{
		leftTextIds[id] = leftTextId;
		rightTextIds[id] = rightTextId;
		defineScreen(text, id);
		return id;
	}
	
	/**
	 * children keeps the array as given, so the listed ids may belong to screens defined later, as
	 * 49 does for screen 27.
	 */
	public final int defineScreenItems(String text, int[] ids, int leftTextId, int rightTextId, int id)
	{
		children[id] = ids;
		defineScreenLinks(text, leftTextId, rightTextId, id);
		return id;
	}
	
	// start text handling

	public final void loadTexts()
	{
		// Reads a table of string groups: one unsigned byte for the group count, then per group an
		// unsigned byte string count, and per string an unsigned byte length followed by that many
		// bytes, turned into a String with the platform's default encoding. Every count and length
		// is therefore 0 to 255.
		String path = "/images/texts.bin";
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));

		int i, j, k;

		i = 0;
		try
		{
			// A failed count read leaves 0, giving an empty table instead of stopping here.
			i = stream.readByte() & 255;
		} catch (IOException exception)
		{
			exception.printStackTrace();
		}
		texts = new String[i][];

		// read all texts
		k = i;
		try
		{
			// A failed read inside a string's bytes jumps to the outer catch, leaving the groups
			// after it null.
			for (i = 0; i < k; i++)
			{

				j = 0;
				try
				{
					j = stream.readByte() & 255;
				} catch (IOException exception)
				{
					exception.printStackTrace();
				}
				texts[i] = new String[j];

				for (int h = 0; h < j; h++)
				{
					int length = 0;
					try
					{
						length = stream.readByte() & 255;
					} catch (IOException exception)
					{
						exception.printStackTrace();
					}
					byte[] bytes = new byte[length];

					for (int b = 0; b < length; b++)
					{
						bytes[b] = stream.readByte();
					}

					texts[i][h] = new String(bytes);
				}
			}

			stream.close();
		} catch (IOException exception)
		{
			exception.printStackTrace();
		}

		// Groups are used by fixed position: 0 and 1 give the category and level names, 21 to 26
		// the lines of screens 49 to 54, 3 the option values shared by both options, 13 the
		// keyboard rows, and 27 and 28 the two letter tables.
		categoryNames = texts[0];
		levelNames = texts[1];
		menuLines = new String[][] { texts[21], texts[22], texts[23], texts[24], texts[25], texts[26] };
		toggleTexts = new String[][] { texts[3], texts[3] };

		// Each keyboard row string is split into one-character strings. Every row gets the length
		// of the first row's string, so a shorter row leaves null cells at its end.
		keyboardRows = new String[texts[13].length][texts[13][0].length()];
		for (i = 0; i < texts[13].length; i++)
		{
			for (j = 0; j < texts[13][i].length(); j++)
			{
				keyboardRows[i][j] = String.valueOf(texts[13][i].charAt(j));
			}
		}

		// glyphChars[0] and glyphChars[1] are the two letter tables, sized from the first one.
		// Drawing looks a character up in both at the same row and column, so both share one cell
		// of the font image and one width.
		glyphChars = new char[2][texts[27].length][texts[27][0].length()];
		for (i = 0; i < 2; i++)
		{
			for (j = 0; j < texts[27 + i].length; j++)
			{
				for (k = 0; k < texts[27 + i][j].length(); k++)
				{
					glyphChars[i][j][k] = texts[27 + i][j].charAt(k);
				}
			}
		}
	}

	/**
	 * texts is the raw table from loadTexts; buttonLabels holds the soft key captions and
	 * menuLines the message screens' lines.
	 */
	public String texts[][], buttonLabels[], categoryNames[], levelNames[], menuLines[][];

	public String toggleTexts[][], keyboardRows[][],
			tabLabels[];

	/**
	 * Must run before update or paint, which index these arrays. Nested definitions create each
	 * parent's children before the parent, and screen 27 becomes the start screen.
	 */
	public final void initialize()
	{
		loadTexts();
		
		dirty = true;
		repaintNeeded = true;
		screenChanged = true;
		
		// 55 ids, 0 to 54; every id used below has to stay under this size.
		labels = new String[55];
		itemIds = new int[labels.length];
		returnScreens = new int[labels.length];
		children = new int[labels.length][];
		cursorRow = new int[labels.length];
		selectedIndex = new int[labels.length];
		optionCounts = new int[labels.length];
		leftTextIds = new int[labels.length];
		rightTextIds = new int[labels.length];
		
		defineScreen(texts[14][0], 1);
		defineScreen(texts[14][1], 2);
		// Screen 3 lists rows 31 to 35, whose labels are filled with profile names when the screen
		// opens.
		defineScreenItems(texts[14][2],
			new int[] {
				defineScreen(null, 31),
				defineScreen(null, 32),
				defineScreen(null, 33),
				defineScreen(null, 34),
				defineScreen(null, 35)}, 1, 4, 3);
		defineScreenItems(texts[14][3],
						  new int[] {
							  defineScreen(texts[14][5], 13),
							  defineScreen(texts[14][6], 15)}, 1, 2, 4);
		// Screen 6 is the exit prompt, with captions 7 and 8 on its soft keys.
		defineScreenLinks(texts[14][4], 7, 8, 6);
		// Screen 27 is the top menu. Its rows lead to 1, 2, 3, 4, 49 and 6; update handles 1 to 4
		// by id, 49 opens the chain of message screens and 6 asks to exit.
		defineScreenItems(null, new int[] {1, 2, 3, 4, 49, 6}, 0, 2, 27);
		// Rows 8 to 12 of screen 23 get profile names when all five profile slots are taken.
		defineScreenItems(null,
			new int[] {
				defineScreen(null, 8),
				defineScreen(null, 9),
				defineScreen(null, 10),
				defineScreen(null, 11),
				defineScreen(null, 12)}, 1, 6, 23); // select profile
		// The name keyboard; these are the ids the snapshot in defineScreen keeps.
		defineScreenLinks(null, 1, 3, 7);
		defineScreenLinks(null, 1, 2, 18);//choose car
		defineScreenLinks(null, 1, 2, 19);//select tier
		defineScreenLinks(null, 1, 5, 20);
		defineScreen(null, 36);
		defineScreen(null, 25);//starts the race
		
		// Screen 28 offers rows 29 and 30, handled by id in update.
		defineScreenItems(texts[14][7],
						  new int[] {
							  defineScreen(texts[14][8], 29),
							  defineScreen(texts[14][9], 30)}, 0, 2, 28);
		// Start screen, set before the remaining definitions, none of which change it.
		screen = 27;
		// Screen 39 picks an upgrade category; its children 40, 41 and 42 stand for categories 0,
		// 1 and 2, found by subtracting 40.
		defineScreenItems(texts[14][10], new int[] {
			defineScreenLinks(texts[14][11], 1, 2, 40),
			defineScreenLinks(texts[14][12], 1, 2, 41),
			defineScreenLinks(texts[14][13], 1, 2, 42)}, 1, 2, 39);
		defineScreenLinks(null, 0, 2, 43);
		defineScreenLinks(texts[14][14], 1, 2, 44);
		// Screen 26 lists 47, 45 and 46, and 45 in turn lists 39 and 44.
		defineScreenItems(null, new int[] {
			47,
			defineScreenItems(texts[14][15], new int[] {
				39,
				44}, 1, 2, 45),
			defineScreenLinks(texts[14][16], 1, 0, 46)}, 1, 2, 26);
		defineScreenLinks(texts[14][17], 1, 5, 47);
		defineScreenLinks(null, 1, 0, 48);
		// Screens 49 to 54 form a chain: each has one child, the next id, and 54 leads back to 27.
		// paint shows the lines of texts[21] to texts[26] on them.
		defineScreenItems(
		    texts[14][18],
		    new int[] {
			    defineScreenItems(
			        null,
			        new int[] {
				        defineScreenItems(
				                null,
				                new int[] {
					                defineScreenItems(
					                        null,
					                        new int[] {
						                        defineScreenItems(
						                                null,
						                                new int[] {
							                                defineScreenItems(null, new int[] {27}, 1, 10, 54)}, 1, 10, 53)
						                    }, 1, 10, 52)
					            }, 1, 10, 51)
				    }, 1, 10, 50)
			    }, 1, 10, 49);
	}

	/**
	 * Turns recorded key state into actions: directions first, then back, then select or fire,
	 * then the automatic screens 36 and 25. Each direction follows one repeat rule: a counter of 1
	 * marks a fresh press that acts at once, 2 waits for more than repeatDelays[0] ms and higher
	 * values for more than repeatDelays[1] ms; each action adds 1 and restarts the hold timer. A
	 * held key acts at once, after more than 250 ms, then every time more than 50 ms pass.
	 */
	public final void update()
	{
		now = System.currentTimeMillis();
		
		// The second half lets a press released before this call still act once, since its counter
		// is still 1. keyPressed zeroes the opposite direction's counter, so opposite keys don't
		// both act.
		if ((upHeld && !downHeld) || (upRepeats == 1 && downRepeats == 0))
		{
			// A fresh press starts timing from now.
			if (upRepeats == 1)
			{
				upHoldStart = now;
			}

			if ((repeatDelays[0] < now - upHoldStart && upRepeats == 2)
					|| (repeatDelays[1] < now - upHoldStart && upRepeats > 2) || upRepeats == 1)
			{
				// start up button actions

				if (screen == 7)
				{
					// On the keyboard, the row above must have a key at the current column.
					if (cursorRow[screen] - 1 >= 0
							&& selectedIndex[screen] < keyboardRows[cursorRow[screen] - 1].length)
					{
						cursorRow[screen]--;
					}
				} else if (cursorRow[screen] - 1 >= 0)
				{
					cursorRow[screen]--;
					dirty = true;
				}

				// end up button actions

				screenChanged = true;
				upRepeats++;
				upHoldStart = now;
			}
		}

		// start of down button handler

		if ((downHeld && !upHeld) || (downRepeats == 1 && upRepeats == 0))
		{
			if (downRepeats == 1)
			{
				downHoldStart = now;
			}

			// repeat after the first delay, then after the shorter one
			if ((repeatDelays[0] < now - downHoldStart && downRepeats == 2)
					|| (repeatDelays[1] < now - downHoldStart && downRepeats > 2) || downRepeats == 1)
			{
				// start down button actions

				if (screen == 3 || screen == 23)
				{
					// only as far as there are profiles
					if (cursorRow[screen] + 1 < GameData.playerCount)
					{
						cursorRow[screen]++;
					}
				} else if (screen == 7)
				{
					if (cursorRow[screen] + 1 < keyboardRows.length
							&& selectedIndex[screen] < keyboardRows[cursorRow[screen] + 1].length)
					{
						cursorRow[screen]++;
					}
				} else if (children[screen] != null)
				{
					// Other list screens stop at their last child; screens without children ignore
					// down.
					if (cursorRow[screen] + 1 < children[screen].length)
					{
						cursorRow[screen]++;
						dirty = true;
					}
				}

				// end down button actions

				screenChanged = true;
				downRepeats++;
				downHoldStart = now;

			}

		}

		// start left button actions
		
		if ((leftHeld && !rightHeld) || (leftRepeats == 1 && rightRepeats == 0))
		{
			if (leftRepeats == 1)
			{
				leftHoldStart = now;
			}

			if ((repeatDelays[0] < now - leftHoldStart && leftRepeats == 2)
					|| (repeatDelays[1] < now - leftHoldStart && leftRepeats > 2) || leftRepeats == 1)
			{
				// On options the left key sets the highlighted option to 0. resetInput and a
				// counter of -1, which the increment below brings to 0, stop any repeat, so each
				// change needs a new key press.
				if (screen == 4)
				{
					if (toggleStates[cursorRow[screen]] == 1)
					{
						toggleStates[cursorRow[screen]] = 0;
						dirty = true;
					}

					resetInput();
					leftRepeats = -1;

				} else
				{
					// Screens 19, 39 and 40 to 42 move their choice without setting dirty; other
					// screens set it too.
					if (screen == 19)
					{
						if (selectedIndex[screen] - 1 >= 0)
						{
							selectedIndex[screen]--;
						}

					} else if (screen == 39)
					{
						if (selectedIndex[screen] - 1 >= 0)
						{
							selectedIndex[screen]--;
						}

					} else if (screen == 40 || screen == 41 || screen == 42)
					{
						if (selectedIndex[screen] - 1 >= 0)
						{
							selectedIndex[screen]--;
						}
					} else
					{

						if (selectedIndex[screen] - 1 >= 0)
						{
							selectedIndex[screen]--;
							dirty = true;
						}
					}
				}

				// end left button actions

				screenChanged = true;
				leftRepeats++;

				leftHoldStart = now;
			}
		}

		// start right button actions
		if ((rightHeld && !leftHeld) || (rightRepeats == 1 && leftRepeats == 0))
		{
			if (rightRepeats == 1)
			{
				rightHoldStart = now;
			}

			// The upper bound depends on the screen: 4 choices on the car and tier screens, the
			// length of the profile's unlocked array on 39, the number of level names on 40 to 42,
			// and optionCounts elsewhere.
			if ((repeatDelays[0] < now - rightHoldStart && rightRepeats == 2)
					|| (repeatDelays[1] < now - rightHoldStart && rightRepeats > 2) || rightRepeats == 1)
			{
				// options screen
				if (screen == 4)
				{
					if (toggleStates[cursorRow[screen]] == 0)
					{
						toggleStates[cursorRow[screen]] = 1;
						dirty = true;
					}

					resetInput();
					rightRepeats = -1;
					// keyboard screen
				} else if (screen == 7)
				{
					// Stay inside the current keyboard row.
					if (selectedIndex[screen] + 1 < keyboardRows[cursorRow[screen]].length)
					{
						selectedIndex[screen]++;
					}

					// car screens
				} else if (screen == 18 || screen == 43 || screen == 44)
				{
					if (selectedIndex[screen] + 1 < 4)
					{
						selectedIndex[screen]++;
					}
					// tier screen
				} else if (screen == 19)
				{
					if (selectedIndex[screen] + 1 < 4)
					{
						selectedIndex[screen]++;
					}
				} else if (screen == 39)
				{
					if (selectedIndex[screen] + 1 < GameData.current.unlocked.length)
					{
						selectedIndex[screen]++;
					}
					// upgrade screens
				} else if (screen == 40 || screen == 41 || screen == 42)
				{
					if (selectedIndex[screen] + 1 < levelNames.length)
					{
						selectedIndex[screen]++;

					}
					// any other screen
				} else
				{

					if (selectedIndex[screen] + 1 < optionCounts[screen])
					{
						selectedIndex[screen]++;
						dirty = true;
					}
				}

				// end right button actions

				screenChanged = true;
				rightRepeats++;
				rightHoldStart = now;
			}

		}

		// backPressed is 1 only for the first frame of a press and resetInput below clears all key
		// state, so holding back acts once.
		if (backHeld || backPressed == 1)
		{
			if (screen == 4)
			{
				// Leaving options by back discards the edited values by reloading the saved ones.
				toggleStates = new int[] { GameData.options[0], GameData.options[1] };
				screen = returnScreens[screen];
			} else if (screen == 6)
			{
				// Exit the application
				MainClass.midlet.destroyApp(true);
				MainClass.midlet.notifyDestroyed();
			} else if (screen == 7)
			{
				// name entry screen: back deletes the last letter while there is one

				if (leftTextIds[screen] == 6)
				{
					// leftTextIds[7] is 6 only while typedText is not empty, as paint sets it;
					// otherwise back leaves the keyboard.
					typedText = typedText.substring(0, typedText.length() - 1);
				} else
				{
					screen = returnScreens[screen];
				}
			} else if (returnScreens[screen] != 0)
			{
				// A return of 0 leaves the screen unchanged.
				screen = returnScreens[screen];
				screenChanged = true;
			}

			screenChanged = true;
			resetInput();
		}

		// Select and the fire key share this block except on the keyboard, where fire types and
		// select saves. The branch is chosen by the current screen, and resetInput at the end
		// makes one press act once.
		if (selectHeld || selectPressed == 1 || fireHeld || firePressed == 1)
		{
			// On the two list menus the action depends on the id of the highlighted child, which
			// itemIds returns unchanged.
			if (screen == 27 || screen == 26)
			{
				{
					// menu item select start

					if (itemIds[children[screen][cursorRow[screen]]] == 1)
					{
						// Row 1 starts a race without a profile: playerIndex -1 and the defaults
						// profile. maxProgress becomes the highest progress of any saved profile,
						// which paint uses to lock cars on screen 18 and the last tier on screen
						// 19.
						returnScreens[18] = 27;
						screen = 18; // to car selection
						GameData.playerIndex = -1;

						GameData.current = GameData.defaults;
						maxProgress = 0;
						for (int i = 0; i < GameData.playerCount; i++)
						{
							if (GameData.players[i].progress > maxProgress)
							{
								maxProgress = GameData.players[i].progress;
							}
						}
						
						// no car chosen yet
						if (GameData.current.carType == -1)
							GameData.current.carType = 0;

						// screen is already 18 here, so this preselects the defaults' car on the
						// car screen.
						selectedIndex[screen] = GameData.current.carType;
					} else if (itemIds[children[screen][cursorRow[screen]]] == 2)
					{
						// With all five slots used, the player first picks a profile to overwrite
						// on screen 23; otherwise the name keyboard opens directly.
						if (GameData.playerCount == 5)
						{
							for (int i = 0; i < 5; i++)
							{
								if (i < GameData.playerCount)
								{
									labels[(8 + i)] = GameData.players[i].name;
								} else
								{
									labels[(8 + i)] = "";
								}
							}

							returnScreens[23] = screen;
							screen = 23;
						} else
						{
							returnScreens[7] = screen;
							screen = 7;
						}
					} else if (itemIds[children[screen][cursorRow[screen]]] == 3)
					{
						// Loading needs at least one profile; rows past playerCount get empty
						// labels, which paint draws without a number.
						if (GameData.playerCount > 0)
						{
							for (int i = 0; i < 5; i++)
							{
								if (i < GameData.playerCount)
								{
									labels[(31 + i)] = GameData.players[i].name;
								} else
								{
									labels[(31 + i)] = "";
								}
							}

							returnScreens[children[screen][cursorRow[screen]]] = screen;
							screen = children[screen][cursorRow[screen]];
							screenChanged = true;
						}
					} else if (itemIds[children[screen][cursorRow[screen]]] == 29)
					{
						// Row 29 starts a race that comes back to screen 26.
						returnScreens[25] = 26;
						screen = 25;
					} else if (itemIds[children[screen][cursorRow[screen]]] == 4)
					{
						// Options open with the saved values copied into the editable toggles.
						toggleStates[0] = GameData.options[0];
						toggleStates[1] = GameData.options[1];
						returnScreens[4] = 27;
						screen = 4;
					} else if (itemIds[children[screen][cursorRow[screen]]] == 30)
					{
						returnScreens[18] = 26;
						screen = 18;

					} else if (children[screen] != null)
					{
						// Any other row opens its child screen and makes back lead here.
						returnScreens[children[screen][cursorRow[screen]]] = screen;
						screen = children[screen][cursorRow[screen]];
						screenChanged = true;
					}
				}

				// menu item select end

			} else if (screen == 7)
			{
				// Fire types the highlighted key, up to six characters.
				if (!selectHeld && selectPressed != 1)
				{
					if (fireHeld || firePressed == 1)
					{
						if (typedText.length() < 6)
						{
							typedText += keyboardRows[cursorRow[screen]][selectedIndex[screen]];
						}
					}
				} else if (rightTextIds[screen] != 0)
				{
					// end create name

					if (itemIds[returnScreens[screen]] == 27)
					{
						// Select saves only while rightTextIds[7] is set, which paint does only
						// for a non-empty name. Coming from the top menu the name creates a new
						// profile after the existing ones and playerIndex points at it; coming
						// from screen 23 it replaces the profile picked there. Either way the next
						// step is buying a car on screen 43, starting at car 0.
						GameData.players[GameData.playerCount++] = GameData.current = new GameData();
						GameData.current.name = typedText;
						GameData.playerIndex = GameData.playerCount - 1;
					} else
					{
						GameData.players[GameData.playerIndex] = GameData.current = new GameData();
						GameData.current.name = typedText;
					}

					screen = 43;

					selectedIndex[screen] = 0;
				}
			} else if (screen == 6)
			{
				screen = returnScreens[screen];
				screenChanged = true;
			} else if (screen == 3)
			{
				// A loaded profile that owns a car goes to its menu 26, whose back leads to 27;
				// without a car it must buy one first on 43.
				GameData.playerIndex = cursorRow[screen];
				GameData.current = GameData.players[cursorRow[screen]];
				if (GameData.current.carType >= 0)
				{
					returnScreens[26] = 27;
					screen = 26;
				} else
				{
					screen = 43;
				}
			} else if (screen == 23)
			{
				GameData.playerIndex = cursorRow[screen];
				returnScreens[7] = screen;
				screen = 7;
			} else if (screen == 6)
			{
				screen = returnScreens[screen];
			} else if (screen == 4)
			{
				// Saving options: option 0 switches music and option 1 vibration, and the menu
				// music is started again so the change takes effect.
				GameData.options = new int[] { toggleStates[0], toggleStates[1] };
				if (GameData.options[0] == 0)
				{
					GameState.playMusic = false;
				} else
				{
					GameState.playMusic = true;
				}
				if (GameData.options[1] == 0)
				{
					GameState.vibrationOn = false;
				} else
				{
					GameState.vibrationOn = true;
				}
				RaceCanvas.instance.musicPlayer.play("/images/data/" + GameState.musicNames[0] + ".mid");
				screen = returnScreens[screen];
			} else if (screen == 19 && rightTextIds[screen] == 2)
			{
				// Tier select
				GameData.current.progress = (9 + selectedIndex[screen]);
				// Progress was just set to 9 plus the tier, e.g. tier 2 gives 11, and the race
				// starts.
				screen = 25;
			} else if (screen == 18 && rightTextIds[screen] == 2)
			{
				// Car selection screen
				GameData.current.carType = selectedIndex[screen];

				// Cars 0 to 2 race with the defaults' three categories at level 0, car 3 with all
				// of them at 2.
				if (GameData.current.carType < 3)
				{
					GameData.defaults.unlocked[0] = 0;
					GameData.defaults.unlocked[1] = 0;
					GameData.defaults.unlocked[2] = 0;
				} else
				{
					GameData.defaults.unlocked[0] = 2;
					GameData.defaults.unlocked[1] = 2;
					GameData.defaults.unlocked[2] = 2;
				}

				returnScreens[19] = screen;
				screen = 19;

				selectedIndex[screen] = 0;
			} else if (screen == 47)
			{
				// A race runs only with the car of the current class, progress/3: progress 4 needs
				// car 1, and from progress 12 car 3. Otherwise screen 48 names the car needed and
				// back leads to 26.
				if (GameData.current.progress / 3 == GameData.current.carType || (GameData.current.progress >= 12 && GameData.current.carType == 3))
				{
					screen = 25;
				} else
				{
					screen = 48;
					returnScreens[screen] = 26;
				}
			}

			else if (screen == 38)
			{
				// After a win the profile is saved; while races remain it returns to the profile
				// menu, after the last one to the top menu.
				GameData.save();
				
				if (GameData.current.progress - 1 < 12)
				{
					returnScreens[26] = 27;
					screen = 26;
				} else
					screen = 27;
			}

			else if (screen == 43 && rightTextIds[screen] == 2)
			{
				// buy the selected car
				GameData.current.carType = selectedIndex[screen];
				// The price is taken without a check here; paint enables the key only for car 0,
				// which costs 8000.
				GameData.current.money -= carPrices[GameData.current.carType];
				GameData.save();
				returnScreens[26] = 27;
				screen = 26;
			} else if (screen == 44 && rightTextIds[screen] == 2)
			{
				// trade the current car for the selected one
				GameData.current.money += (carPrices[GameData.current.carType] - carPrices[selectedIndex[screen]]);
				// The money change above credited the old car's price and charged the new one's:
				// trading car 0 (8000) for car 1 (9000) takes 1000. Choosing car 3 then sets all
				// three categories to -1.
				GameData.current.carType = selectedIndex[screen];

				if (GameData.current.carType == 3)
				{
					GameData.current.unlocked[0] = -1;
					GameData.current.unlocked[1] = -1;
					GameData.current.unlocked[2] = -1;
				}

				GameData.save();

				returnScreens[45] = 26;
				screen = 45;
			} else if (screen == 39 && rightTextIds[screen] == 2)
			{

				// Opens screen 40, 41 or 42 for the chosen category with the next level
				// preselected, clamped to the last level name; unlocked 0 preselects level 1. The
				// index uses the new screen value, so it is the category 0 to 2.
				returnScreens[children[screen][selectedIndex[screen]]] = screen;
				screen = children[screen][selectedIndex[screen]];
				selectedIndex[screen] = GameData.current.unlocked[screen - 39 - 1] + 1;
				if (selectedIndex[screen] == levelNames.length)
				{
					selectedIndex[screen] = levelNames.length - 1;
				}

			} else if (screen == 20)
			{
				screen = 25;
			} else if (screen == 28)
			{
				// Row 29 races and row 30 opens the profile menu; both make back from 26 lead to
				// 27.
				GameData.save();
				
				if (itemIds[children[screen][cursorRow[screen]]] == 29)
				{
					returnScreens[25] = 26;
					screen = 25;
					returnScreens[26] = 27;
				} else if (itemIds[children[screen][cursorRow[screen]]] == 30)
				{
					returnScreens[18] = 26;
					screen = 26;
					returnScreens[26] = 27;
				}
			} else if (screen == 45)
			{
				// Trading starts on the current car.
				if (itemIds[children[screen][cursorRow[screen]]] == 44)
				{
					returnScreens[44] = 45;
					screen = 44;
					selectedIndex[screen] = GameData.current.carType;
				} else if (children[screen] != null)
				{
					returnScreens[children[screen][cursorRow[screen]]] = screen;
					screen = children[screen][cursorRow[screen]];
					screenChanged = true;
				}

			} else if ((screen == 40 || screen == 41 || screen == 42) && rightTextIds[screen] == 2)
			{
				// buy the selected upgrade level
				GameData.current.unlocked[screen - 39 - 1] = selectedIndex[screen];
				// Category is screen minus 40: level 1 on screen 41 costs levelCosts[1][1] = 3000.
				GameData.current.money -= levelCosts[screen - 39 - 1][selectedIndex[screen]];
				GameData.save();
				screen = returnScreens[screen];
			} else if (children[screen] != null)
			{
				// Any other screen with children opens its highlighted child.
				returnScreens[children[screen][cursorRow[screen]]] = screen;
				screen = children[screen][cursorRow[screen]];
				screenChanged = true;
			}

			screenChanged = true;
			dirty = true;
			resetInput();
		}

		// Screen 36 leads straight back to the top menu.
		if (screen == 36)
		{
			screen = 27;
		}

		// Screen 25 starts a race. It counts the race for a profile, saves, and signals through
		// GameState.raceRequested. It leaves screen 26 set for the return. Clearing the flags keeps the
		// menu from drawing this frame.
		if (screen == 25)
		{
			// Races without a profile, playerIndex -1, aren't counted.
			if (GameData.playerIndex != -1)
			{
				GameData.current.races++;
			}

			GameData.save();
			// go to the race
			GameState.raceRequested = true;
			System.gc();
			
			screenChanged = false;
			repaintNeeded = false;
			dirty = false;
			screen = 26;
		}

		// repaintNeeded is raised here from screenChanged, and also by keyPressed.
		if (screenChanged)
		{
			repaintNeeded = true;
			screenChanged = false;
		}
	}

	/**
	 * Images loaded on paint's first call; fontImages and digitImages each hold a normal and a red
	 * sheet, for letters and for symbols.
	 */
	public Image arrowImages[],
			fontImages[], background, nameplate, stripImage,
			digitImages[], scaleImage;

	/**
	 * Pixel sizes as {width, height}; panelSizes holds the nameplate width, its height plus 49 and
	 * its plain height.
	 */
	public int arrowSizes[][], fontSizes[][], panelSizes[],
			stripSize[],
			buttonSizes[][], carSize[],
			tabSizes[][], scaleSize[];

	// start button and keyboard controls

	public boolean leftHeld, rightHeld,
			upHeld, downHeld, fireHeld;

	/**
	 * now is the time of the current update; each hold start is when that direction last acted.
	 */
	public long now, leftHoldStart,
			rightHoldStart, upHoldStart, downHoldStart;

	/**
	 * Repeat counters per direction: 0 idle, 1 a fresh press, higher after that many actions.
	 * firePressed is 1 for a fire press not yet handled.
	 */
	public int leftRepeats, rightRepeats, upRepeats, downRepeats,
			firePressed;

	// delay before the first key repeat and between further repeats, in ms
	public int[] repeatDelays = new int[] { 250, 50 };

	/**
	 * Clears all key state, so after an action a key still held does nothing until keyPressed sees
	 * it again.
	 */
	public final void resetInput()
	{
		leftHeld = false;
		rightHeld = false;
		upHeld = false;
		downHeld = false;
		fireHeld = false;
		selectHeld = false;
		backHeld = false;
		leftRepeats = rightRepeats = upRepeats = downRepeats = 0;
		firePressed = selectPressed = backPressed = 0;
	}

	/**
	 * Car number of carImage, or -1 when none is cached; screens compare it with the car to show
	 * to decide whether to load another picture.
	 */
	public int loadedCarId;
	public Image carImage;
	
	public int maxProgress;//For choose car screen 

	/**
	 * Records a key: the first press of a key sets its counter or pressed flag to 1, further calls
	 * while it is held leave them, and each direction zeroes its opposite's counter. Codes 49 to
	 * 57 are the number keys 1 to 9, so 1, 3, 7 and 9 press two directions at once; other unlisted
	 * codes go through the canvas game actions. On screens 36 and 25 only the repaint flags are
	 * raised.
	 */
	public final void keyPressed(int keyCode)
	{
		repaintNeeded = true;
		dirty = true;
		screenChanged = true;

		// ignore keys on screens that are left right away
		if (screen == 36)
		{
			return;
		}

		if (screen == 25)
		{
			return;
		}

		if (keyCode == -1)
		{
			// if "back" hasn't been pressed before
			if (!backHeld)
			{
				backPressed = 1;
			}
			backHeld = true;

		} else if (keyCode == -4)
		{
			// if "select" hasn't been pressed before
			if (!selectHeld)
			{
				selectPressed = 1;
			}

			selectHeld = true;
		} else if (keyCode == 49)
		{
			// num 1
			if (!leftHeld)
			{
				leftRepeats = 1;
			}

			leftHeld = true;
			rightRepeats = 0;

			// if up hasn't been pressed before
			if (!upHeld)
			{
				upRepeats = 1;
			}
			upHeld = true;
			downRepeats = 0;

		} else if (keyCode == 51)
		{
			// num 3
			if (!rightHeld)
			{
				rightRepeats = 1;
			}

			rightHeld = true;
			leftRepeats = 0;

			// if up hasn't been pressed before
			if (!upHeld)
			{
				upRepeats = 1;
			}
			upHeld = true;
			downRepeats = 0;

		} else if (keyCode == 55)
		{
			// num 7
			if (!leftHeld)
			{
				leftRepeats = 1;
			}

			leftHeld = true;
			rightRepeats = 0;

			// if down hasn't been pressed before
			if (!downHeld)
			{
				downRepeats = 1;
			}

			downHeld = true;
			upRepeats = 0;

		} else if (keyCode == 50)
		{
			// num 2
			if (!upHeld)
			{
				upRepeats = 1;
			}
			upHeld = true;
			downRepeats = 0;

		} else if (keyCode == 52)
		{
			// num 4
			if (!leftHeld)
			{
				leftRepeats = 1;
			}

			leftHeld = true;
			rightRepeats = 0;

		} else if (keyCode == 54)
		{
			// num 6
			if (!rightHeld)
			{
				rightRepeats = 1;
			}

			rightHeld = true;
			leftRepeats = 0;

		} else if (keyCode == 56)
		{
			// num 8
			if (!downHeld)
			{
				downRepeats = 1;
			}

			downHeld = true;
			upRepeats = 0;

		} else if (keyCode == 57)
		{
			// num 9
			if (!rightHeld)
			{
				rightRepeats = 1;
			}

			rightHeld = true;
			leftRepeats = 0;

			// if down hasn't been pressed before
			if (!downHeld)
			{
				downRepeats = 1;
			}

			downHeld = true;
			upRepeats = 0;

		} else if (keyCode == 53)
		{
			if (!fireHeld)
			{
				firePressed = 1;
			}
			fireHeld = true;
		} else
		{
			// Other keys go through the Canvas game actions UP, DOWN, LEFT, RIGHT and FIRE.
			int gameActionId;

			// check if the key pressed
			// was a gameactionid
			if ((gameActionId = RaceCanvas.instance.getGameAction(keyCode)) == Canvas.UP)
			{
				// if up hasn't been pressed before
				if (!upHeld)
				{
					upRepeats = 1;
				}
				upHeld = true;
				downRepeats = 0;

			} else if (gameActionId == Canvas.DOWN)
			{
				// if down hasn't been pressed before
				if (!downHeld)
				{
					downRepeats = 1;
				}

				downHeld = true;
				upRepeats = 0;

			} else if (gameActionId == Canvas.LEFT)
			{
				// if left hasn't been pressed before
				if (!leftHeld)
				{
					leftRepeats = 1;
				}

				leftHeld = true;
				rightRepeats = 0;

			} else if (gameActionId == Canvas.RIGHT)
			{
				// if right hasn't been pressed before
				if (!rightHeld)
				{
					rightRepeats = 1;
				}

				rightHeld = true;
				leftRepeats = 0;

			} else if (gameActionId == Canvas.FIRE)
			{
				// if fire hasn't been pressed before
				if (!fireHeld)
				{
					firePressed = 1;
				}

				fireHeld = true;
			}
		}
	}

	/**
	 * Only clears held flags; counters stay, so a press released before update still acts once.
	 * Diagonal keys release both of their directions.
	 */
	public final void keyReleased(int keyCode)
	{
		// When "back" is released
		if (keyCode == -1)
		{
			backHeld = false;
		}

		// "select" released
		if (keyCode == -4)
		{
			selectHeld = false;
		} else if (keyCode == 49)
		{
			// num 1
			leftHeld = false;
			upHeld = false;

		} else if (keyCode == 51)
		{
			// num 3
			rightHeld = false;
			upHeld = false;

		} else if (keyCode == 55)
		{
			// num 7
			leftHeld = false;
			downHeld = false;

		} else if (keyCode == 50)
		{
			// num 2
			upHeld = false;

		} else if (keyCode == 52)
		{
			// num 4
			leftHeld = false;

		} else if (keyCode == 54)
		{
			// num 6
			rightHeld = false;

		} else if (keyCode == 56)
		{
			// num 8
			downHeld = false;

		} else if (keyCode == 57)
		{
			// num 9
			rightHeld = false;
			downHeld = false;

		} else if (keyCode == 53)
		{
			fireHeld = false;
		} else
		{
			int gameActionId;

			// check if the key pressed was a gameactionid
			if ((gameActionId = RaceCanvas.instance.getGameAction(keyCode)) == Canvas.UP)
			{
				upHeld = false;
			} else if (gameActionId == Canvas.DOWN)
			{
				downHeld = false;
			} else if (gameActionId == Canvas.LEFT)
			{
				leftHeld = false;
			} else if (gameActionId == Canvas.RIGHT)
			{
				rightHeld = false;
			} else if (gameActionId == Canvas.FIRE)
			{
				fireHeld = false;
			}
		}
	}

	// letter glyphs (two cases) and symbol glyphs with their widths;
	// each glyph cell is 7 wide and 10 high
	public char glyphChars[][][], glyphSymbols[][];

	/**
	 * glyphWidths[0] gives the widths of the letter cells and glyphWidths[1] those of the symbol
	 * cells, by row and column.
	 */
	public int glyphWidths[][][];

	{
		// Two symbol rows of 11 characters, matching the 11 columns of the width rows.
		glyphSymbols = new char[][] { { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '!' },
				{ ':', ',', '\\', '/', '-', '?', '#', '.', '_', '$', '*', } };

		glyphWidths = new int[][][] {
				{ { 5, 5, 5, 5, 7, 5, 5, 7, 5, 6, 6 }, { 5, 6, 7, 5, 5, 5, 5, 5, 5, 5, 7 },
						{ 5, 6, 5, 7, 7, 6, 7, 5, 5, 7, 5 } },
				{ { 5, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5 }, { 3, 4, 5, 5, 4, 5, 7, 3, 5, 7, 7 } } };
	}

	/**
	 * Read by paint for the win screen and to decide which upgrade levels can be bought; indexed
	 * by race number, progress minus 1 for the race just won.
	 */
	public int[][] upgradeSlots;

	public int[][] prizes; // per car class and tier

	/**
	 * Indexed by car type 0 to 3.
	 */
	public int[] carPrices; // car costs

	/**
	 * The category is the upgrade screen id minus 40.
	 */
	public int[][] levelCosts; // upgrade costs per category and level

	{
		// reward for each won race: upgrade category and level,
		// or -1 and the car class that becomes available
		upgradeSlots = new int[][] { { 1, 0 }, { 0, 0 }, { -1, 1 }, { 2, 0 }, { 1, 1 }, { -1, 2 },
				{ 0, 1 }, { 2, 1 }, { -1, 3 }, { 1, 2 }, { 0, 2 }, { 2, 2 }, { 0, 0 } };

		prizes = new int[][] { { 1000, 2000, 5000 },
				{ 5000, 7000, 10000, },
				{ 10000, 12000, 15000, },
				{ 10000, 12000, 15000, },
		};

		carPrices = new int[] { 8000,
				9000,
				10000,
				50000,
		};

		levelCosts = new int[][] { { 1500, 4000, 4000 },
				{ 1000, 3000, 3000 },
				{ 2000, 5500, 5500 },
		};
	}

	// options screen values
	public int toggleStates[];

	// name entry text
	public String typedText;

	/**
	 * Soft key ids of the keyboard screen as defined; paint restores the left one while the name
	 * is empty and uses the right one while it isn't.
	 */
	public int savedLeftTextId, savedRightTextId;

	/**
	 * Draws with the top-left corner at startX, startY.
	 */
	public final void drawText(String text, int imageId, int startX, int startY, Graphics g)
	{
		drawTextAligned(text, imageId, startX, startY, g, Graphics.LEFT | Graphics.TOP);
	}

	// draw text with the bitmap font.
	// flag: HCENTER centers the text on startX, BOTTOM makes it end at startX,
	// VCENTER and RIGHT move it up by 5 and 10 pixels.
	// imageIndex: font colour (0 - normal, 1 - red)
	public final void drawTextAligned(String text, int imageIndex, int startX, int startY, Graphics g, int flag)
	{
		// Centering subtracts half the measured width: a 40-pixel text centered on 66 starts at
		// 46.
		if ((flag & Graphics.HCENTER) != 0)
		{
			startX -= measureText(text) / 2;
		}
		if ((flag & Graphics.BOTTOM) != 0)
		{
			startX -= measureText(text);
		}
		if ((flag & Graphics.VCENTER) != 0)
		{
			startY -= 5;
		}
		if ((flag & Graphics.RIGHT) != 0)
		{
			startY -= 10;
		}
		// x is the pen offset from startX.
		int x = 0;

		// charBuf is shared with measureText, which ran above, so it has to be filled after the
		// alignment steps.
		charBuf = text.toCharArray();

		// drawing - letters
		for (int i = 0; i < charBuf.length; i++)
		{
			if (charBuf[i] != ' ')
			{
				for (int t = 0; t < glyphChars[0].length; t++)
				{
					for (int z = 0; z < glyphChars[0][t].length; z++)
					{
						if (charBuf[i] == glyphChars[0][t][z] || charBuf[i] == glyphChars[1][t][z])
						{
							// The font image is a grid of 7 by 10 cells; clipping to the glyph's
							// width and shifting the image by the cell's column and row shows just
							// that glyph at the pen. The pen then moves by the width minus 1, so
							// neighbours overlap by one pixel.
							g.setClip(startX + x, startY + 0, glyphWidths[0][t][z], 10);
							g.drawImage(fontImages[imageIndex], (startX + x)
									+ ((-7) * z), (startY + 0) + ((-10) * t), Graphics.LEFT | Graphics.TOP);
							x += (glyphWidths[0][t][z]) - 1;
						}
					}
				}

				// symbols
				for (int t = 0; t < glyphSymbols.length; t++)
				{
					for (int z = 0; z < glyphSymbols[t].length; z++)
					{
						if (charBuf[i] == glyphSymbols[t][z])
						{
							g.setClip(startX + x, startY + 0, glyphWidths[1][t][z], 10);
							g.drawImage(digitImages[imageIndex], (startX + x)
									+ ((-7) * z), (startY + 0) + ((-10) * t), Graphics.LEFT | Graphics.TOP);
							x += (glyphWidths[1][t][z]) - 1;
						}
					}
				}
			} else
			{
				// A space moves the pen by the first letter cell's width, 5, with no overlap.
				x += glyphWidths[0][0][0];
			}
		}
		// Restore the full 132 by 176 clip that the rest of paint expects.
		g.setClip(0, 0, 132, 176);
	}

	// width of the text in the bitmap font
	public final int measureText(String text)
	{
		// Adds the same advances drawTextAligned uses, so the result is the drawn width; null
		// gives 0 and characters in no table add nothing. If '1' and '0' are only in the symbol
		// table, "10" measures (4-1)+(5-1) = 7 and "1 0" measures 3+5+4 = 12.
		if (text == null)
		{
			return 0;
		}
		int width = 0;

		charBuf = text.toCharArray();

		for (int i = 0; i < charBuf.length; i++)
		{
			if (charBuf[i] != ' ')
			{
				for (int t = 0; t < glyphChars[0].length; t++)
				{
					for (int z = 0; z < glyphChars[0][t].length; z++)
					{
						if (charBuf[i] == glyphChars[0][t][z] || charBuf[i] == glyphChars[1][t][z])
						{
							width += glyphWidths[0][t][z] - 1;
						}
					}
				}

				for (int t = 0; t < glyphSymbols.length; t++)
				{
					for (int z = 0; z < glyphSymbols[t].length; z++)
					{
						if (charBuf[i] == glyphSymbols[t][z])
						{
							width += glyphWidths[1][t][z] - 1;
						}
					}
				}
			} else
			{
				width += glyphWidths[0][0][0];
			}
		}
		return width;
	}

	public char charBuf[];

	// start Menu drawing

	public final void paint(Graphics g)
	{
		// Draws the current screen: the first call loads images and sizes, and while repaintNeeded
		// is set it adjusts the state-dependent soft keys, then draws background and soft keys;
		// the screen body is drawn on every call.
		g.setClip(0, 0, 132, 176);
		int xAlign = Graphics.TOP | Graphics.LEFT;

		// start all images loading process
		if (background == null)
		{
			// Loading runs once because background stays set afterwards. On failure the images not
			// yet created stay null and RaceCanvas.showDebug is set.
			try
			{
				buttonLabels = texts[30];
				background = Image.createImage("/images/podlogka.png");
				nameplate = Image.createImage("/images/podlogka-imya.png");
				stripImage = Image.createImage("/images/polosa.png");

				digitImages = new Image[] {
						// index 0
						Image.createImage("/images/cifri.png"),
						// index 1
						Image.createImage("/images/cifri-red.png")

				};

				fontImages = new Image[] {
						// index 0
						Image.createImage("/images/alfavit.png"),
						// index 1
						Image.createImage("/images/alfavit-red.png")

				};

				arrowImages = new Image[] {
						Image.createImage("/images/strelki/big-aktiv.png"),

						Image.createImage("/images/strelki/big-neaktiv.png"),

						Image.createImage("/images/strelki/decl-aktiv.png"),

						Image.createImage("/images/strelki/decl-neaktiv.png") };

				// start sizes

				tabLabels = texts[31];
				scaleImage = Image.createImage("/images/shkala.png");

				arrowSizes = new int[arrowImages.length][];

				for (int imgCount = 0; imgCount < arrowImages.length; imgCount++)
				{
					arrowSizes[imgCount] = new int[] { arrowImages[imgCount].getWidth(),
							arrowImages[imgCount].getHeight() };
				}

				fontSizes = new int[fontImages.length][];

				for (int f = 0; f < fontImages.length; f++)
				{
					fontSizes[f] = new int[] { fontImages[f].getWidth(), fontImages[f].getHeight() };
				}

				int[] screenSize = { background.getWidth(), background.getHeight() };

				// panel 0,1,2
				panelSizes = new int[] { nameplate.getWidth(), nameplate.getHeight(), nameplate.getHeight() };
				// panelSizes[1], the nameplate height plus 49, is the panel height the screen
				// bodies lay out in from y 72; RaceCanvas.barY is placed 8 pixels above its
				// bottom.
				panelSizes[1] += 49;
				RaceCanvas.instance.barY = 72 + panelSizes[1] - 8;

				stripSize = new int[] { stripImage.getWidth(), stripImage.getHeight() };

				int[] digitsSize = { digitImages[0].getWidth(), digitImages[0].getHeight() };
				buttonSizes = new int[buttonLabels.length][];

				for (int t = 0; t < buttonLabels.length; t++)
				{
					// Soft key sizes: measured caption width and a fixed height of 8.
					buttonSizes[t] = new int[] { measureText(buttonLabels[t]), 8 };
				}

				scaleSize = new int[] { scaleImage.getWidth(), scaleImage.getHeight() };

				tabSizes = new int[tabLabels.length][];

				for (int t = 0; t < tabLabels.length; t++)
				{
					tabSizes[t] = new int[] { measureText(tabLabels[t]), 8 };
				}
				// end sizes
			} catch (Exception e)
			{
				RaceCanvas.instance.showDebug = true;
				System.err.println("kartinki1");
			}
			System.gc();
		}

		if (repaintNeeded)
		{
			if (background != null)
			{
				g.drawImage(background, 0, 0, xAlign);
			}

			// The keyboard's soft keys follow the name: with text the left key is caption 6 and
			// the right one the saved caption; without text the left is restored and the right
			// hidden, which also blocks saving in update.
			if (screen == 7)
			{
				if (this.typedText.length() > 0)
				{
					leftTextIds[screen] = 6; //backspace
					rightTextIds[screen] = savedRightTextId; //save name
				} else
				{
					leftTextIds[screen] = savedLeftTextId;
					rightTextIds[screen] = 0;
				}
			}

			if (screen == 39)
			{
				// category already at its highest level
				if (GameData.current.unlocked[selectedIndex[screen]] >= levelNames.length - 1)
				{
					rightTextIds[screen] = 0;
				} else
				{
					rightTextIds[screen] = 2;
				}
			} else if (screen == 40 || screen == 41 || screen == 42)
			{
				boolean bExistUpgrade = false;

				// Before progress 9 only levels 0 and 1 can be chosen; from 9 on level 2 is
				// forced.
				if (GameData.current.progress < 9 && selectedIndex[screen] == 2)
				{
					selectedIndex[screen] = 1;
				}

				if (GameData.current.progress >= 9)
				{
					selectedIndex[screen] = 2;
				}

				// The level must appear among the rewards of races already won: progress 2 covers
				// slots {1,0} and {0,0}, so only level 0 of categories 1 and 0 (screens 41 and 40)
				// qualifies.
				for (int u = 0; u < GameData.current.progress; u++)
				{
					if (upgradeSlots[u][0] == (screen - 39 - 1) && upgradeSlots[u][1] == selectedIndex[screen])
					{
						bExistUpgrade = true;
					}
				}

				// upgrade can be bought if earned, not owned and affordable
				if (GameData.current.unlocked[(screen - 39 - 1)] < selectedIndex[screen]
						&& levelCosts[(screen - 39 - 1)][selectedIndex[screen]] <= GameData.current.money
						&& bExistUpgrade)
				{
					rightTextIds[screen] = 2;
				} else
				{
					rightTextIds[screen] = 0;
				}
			} else if (screen == 18)
			{
				// To choose car screen
				if (selectedIndex[screen] > (maxProgress / 3))
				{
					// A car is enabled up to class maxProgress/3: maxProgress 7 allows cars 0 to
					// 2.
					rightTextIds[screen] = 0;
				} else
				{
					rightTextIds[screen] = 2;
				}
			} else if (screen == 19)
			{
				// To select tier menu
				if (selectedIndex[screen] == 3 && maxProgress < 12)
				{
					// Tier 3 needs some profile with progress 12 or more.
					rightTextIds[screen] = 0;
				} else
				{
					rightTextIds[screen] = 2;
				}

			} else if (screen == 43)
			{
				// When buying a first car only car 0 can be chosen.
				if (selectedIndex[screen] != 0)
				{
					rightTextIds[screen] = 0;
				} else
				{
					rightTextIds[screen] = 2;
				}

			} else if (screen == 44)
			{
				// Trading needs the car of the profile's current class, progress/3, enough money
				// once the current car's price is credited, and a car other than the current one.
				if (selectedIndex[screen] != GameData.current.progress / 3
						|| carPrices[selectedIndex[screen]] > (carPrices[GameData.current.carType] + GameData.current.money)
						|| GameData.current.carType == selectedIndex[screen])
				{
					rightTextIds[screen] = 0;
				} else
				{
					rightTextIds[screen] = 2;
				}
			}

			// After the last race, progress 13, the right key shows caption 9 instead of 2.
			if (screen == 38) //you win
			{
				if ((GameData.current.progress - 1) == 12)
				{
					rightTextIds[screen] = 9;
				} else
				{
					rightTextIds[screen] = 2;
				}
			}

			// start soft keys section

			if (leftTextIds[screen] != 0 && buttonLabels[leftTextIds[screen] - 1] != null)
			{
				// Both soft keys sit 4 pixels above the bottom edge: y = 176 - (4 + 8) - 1 = 163.
				// The right caption ends 10 pixels from the right edge, so a 30-pixel caption
				// starts at 92.
				drawText(buttonLabels[leftTextIds[screen] - 1], 0, 10,
						176 - (4 + buttonSizes[leftTextIds[screen] - 1][1]) - 1, g);
			}

			if (rightTextIds[screen] != 0 && buttonLabels[rightTextIds[screen] - 1] != null)
			{
				drawText(buttonLabels[rightTextIds[screen] - 1],
						0,
						132
								- (10 + buttonSizes[rightTextIds[screen] - 1][0]),
						176 - (4 + buttonSizes[rightTextIds[screen] - 1][1]) - 1, g);
			}

			// end soft keys section

		}

		// start draw specific screen areas

		if (screen == 27 || screen == 26 || screen == 4 || screen == 3 || screen == 23 || screen == 28 || screen == 45)
		{
			// list menus
			int stripX = 0;
			// Rows start at y 75, spaced by the strip height plus 2. Labels are centered on the
			// strip for the menus, 5 pixels in on options and 12 pixels in, after a number, on the
			// profile lists; the row under cursorRow uses font 1.
			if (children[screen] != null)
			{
				for (int k = 0; k < children[screen].length; k++)
				{
					int textY = 75 + k * (2 + stripSize[1]);

					if (screen == 38 || screen == 28)
					{
						if (k == 0)
						{
							drawTextAligned(labels[screen], 0, 10 + stripSize[0] / 2, textY, g,
									Graphics.HCENTER);
						}
						textY += (2 + stripSize[1]) * 2;
					}

					// The label is drawn 2 pixels above the strip's top.
					g.drawImage(stripImage, 10, textY, xAlign);
					textY -= 2;

					if (screen == 27 || screen == 26 || screen == 38 || screen == 28 || screen == 45)
					{
						stripX = stripSize[0] / 2 - measureText(labels[children[screen][k]]) / 2;
					}

					if (screen == 4)
					{
						// options screen
						stripX = 5;

					} else if (screen == 3 || screen == 23)
					{
						// numbered profile list
						stripX = 5;
						// Only rows holding a profile name get a number.
						if (labels[children[screen][k]].compareTo("") != 0)
						{
							drawText(Integer.toString(k + 1) + ".", 1, 15, textY, g);
						}
						stripX += 7;
					}

					// draw name
					if (k == cursorRow[screen])
					{
						drawText(labels[children[screen][k]], 1, 10 + stripX, textY, g);
					} else
					{
						drawText(labels[children[screen][k]], 0, 10 + stripX, textY, g);
					}

					// Each option shows its value at x 94 with arrows at 75 and 114. One arrow
					// image holds both directions side by side, and clipping to half its width
					// keeps the left half at 75 and the right half at 114. With value 0 the left
					// uses image 3 and the right image 2; value 1 swaps them.
					if (screen == 4)
					{
						// option value with arrows
						drawTextAligned(toggleTexts[k][toggleStates[k]], 0, 94, textY, g, Graphics.HCENTER);

						g.setClip(10, textY, stripSize[0], stripSize[1]);
						g.clipRect(75 - arrowSizes[2][0] / 2, textY + 1, arrowSizes[2][0] / 2, arrowSizes[2][1]);
						g.drawImage(arrowImages[3 - toggleStates[k]], 75 - arrowSizes[2][0] / 2, textY + 1,
								xAlign);
						g.setClip(10, textY, stripSize[0], stripSize[1]);
						g.clipRect(114, textY + 1, arrowSizes[2][0] / 2, arrowSizes[2][1]);
						g.drawImage(arrowImages[2 + toggleStates[k]], 114 - arrowSizes[2][0] / 2, textY + 1,
								xAlign);

						g.setClip(0, 0, 132, 176);
					}
					if (screen == 3 || screen == 23)
					{
						drawTextAligned("", 0, 94, textY, g, Graphics.HCENTER);
					}
				}
			}
		}
		else if (screen == 49 || screen == 50 || screen == 51 || screen == 52 || screen == 53 || screen == 54)
		{
			// Lines are 8 pixels apart and centered in the panel: 4 lines in a 100-pixel panel
			// start at 72 + 50 - 16 = 106.
			int textY = 72 + panelSizes[1] / 2 - (menuLines[screen - 49].length * 8) / 2;
			for (int i = 0; i < menuLines[screen - 49].length; i++)
			{
				drawTextAligned(menuLines[screen - 49][i], 0, 66, textY + 8 * i, g,
						Graphics.TOP | Graphics.HCENTER);
			}

		} else if (screen == 6)
		{
			// The exit question is centered in the panel.
			drawTextAligned(texts[15][0], 0, 66, 72 + panelSizes[1] / 2 - 4, g,
					Graphics.TOP | Graphics.HCENTER);
		}
		// start create personal profile screen
		else if (screen == 7)
		{
			if (nameplate != null)
			{
				g.drawImage(nameplate, 10, 72, xAlign);
			}

			// The typed name with a trailing '_' as a cursor, centered in the nameplate.
			drawTextAligned(typedText + "_", 0, 66, 72 + panelSizes[2] / 2 - 5, g,
					Graphics.TOP | Graphics.HCENTER);

			// Keys fill the space between the nameplate and the panel bottom, 8 pixels per row,
			// centered vertically.
			int keysY = 72 + panelSizes[2] + (panelSizes[1] - panelSizes[2] - keyboardRows.length * 8) / 2;
			int f = 0;
			for (int i = 0; i < keyboardRows.length; i++)
			{
				// Each row is centered near x 66 with keys 8 pixels apart, each key centered in a
				// 7-pixel cell; a 10-key row starts at 66 - 77/2 - 3 = 25.
				int keyX = 66
						- ((keyboardRows[i].length + 1) * 7) / 2
						- 3;
				for (int j = 0; j < keyboardRows[i].length; j++)
				{
					String s;
					// The last key of the last row is drawn as '_' whatever its text.
					if ((i == keyboardRows.length - 1) && (j == keyboardRows[i].length - 1))
					{
						s = "_";
					} else
					{
						s = keyboardRows[i][j];
					}
					if (i == cursorRow[screen] && j == selectedIndex[screen])
					{
						drawText(s, 1, keyX + (7 - measureText(s)) / 2, keysY, g);
					} else
					{
						drawText(s, 0, keyX + (7 - measureText(s)) / 2, keysY, g);
					}

					keyX += 8;
				}

				keysY += 8;
			}

			// car screens
		} else if (screen == 18 || screen == 43 || screen == 44)
		{
			if (nameplate != null)
			{
				g.drawImage(nameplate, 10, 72, xAlign);
			}

			// The picture is loaded only when the selected car differs from the cached one; a
			// failed load keeps the previous image and size.
			if (carImage == null || loadedCarId != selectedIndex[screen])
			{
				loadedCarId = selectedIndex[screen];
				try
				{
					carImage = Image.createImage("/images/data/image/cars/player/car"
							+ selectedIndex[screen] + ".png");
					carSize = new int[] { carImage.getWidth(), carImage.getHeight() };
				} catch (Exception e)
				{
					System.err.println("kartinki1");
				}
				System.gc();
			}

			if (carImage != null)
			{
				g.drawImage(carImage, 66 - carSize[0] / 2, 72 + panelSizes[2] / 2
						- carSize[1] / 2, xAlign);
			}

			// The selected car's lines come from texts[5 + car], centered below the nameplate at 8
			// pixels per line.
			int descriptionY = 72 + panelSizes[2]
					+ (panelSizes[1] - panelSizes[2] - (texts[4 + selectedIndex[screen] + 1].length - 0) * 8) / 2;

			// to choose car
			if (screen == 18)
			{
				for (int p = 0; p < texts[(4 + selectedIndex[screen] + 1)].length; p++)
				{
					// On screen 18 each line is prefixed with the matching line of texts[4].
					drawTextAligned(texts[4][p] + texts[(4 + selectedIndex[screen] + 1)][p], 0, 66,
							descriptionY, g, Graphics.TOP | Graphics.HCENTER);
					descriptionY += 8;
				}

			} else if (screen == 43)
			{
				drawTextAligned(texts[(4 + selectedIndex[screen] + 1)][0], 0, 66,
						descriptionY, g, Graphics.TOP | Graphics.HCENTER);
				descriptionY += 8;

				drawTextAligned(texts[16][0] + carPrices[selectedIndex[screen]] + " $", 0,
						66, descriptionY, g, Graphics.TOP | Graphics.HCENTER);
				descriptionY += 8;
				descriptionY += 8;

				drawTextAligned(texts[16][2] + GameData.current.money + " $", 0, 66,
						descriptionY, g, Graphics.TOP | Graphics.HCENTER);

			} else if (screen == 44)
			{
				for (int p = 0; p < 1; p++)
				{
					drawTextAligned(texts[(4 + selectedIndex[screen] + 1)][p], 0, 66,
							descriptionY, g, Graphics.TOP | Graphics.HCENTER);
					descriptionY += 8;
				}

				drawTextAligned(texts[16][0] + carPrices[selectedIndex[screen]] + " $", 0,
						66, descriptionY, g, Graphics.TOP | Graphics.HCENTER);
				descriptionY += 8;

				// Amount shown as returned: the current car's price minus the selected one's,
				// negative when trading up.
				int priceDiff = carPrices[GameData.current.carType] - carPrices[selectedIndex[screen]];
				drawTextAligned(texts[16][1] + priceDiff + " $", 0, 66, descriptionY, g,
						Graphics.TOP | Graphics.HCENTER);
				descriptionY += 8;

				drawTextAligned(texts[16][2] + GameData.current.money + " $", 0, 66,
						descriptionY, g, Graphics.TOP | Graphics.HCENTER);
			}
			// end car menu items

			// left arrow
			g.setClip(16, 72 + panelSizes[2] / 2 - arrowSizes[0][1] / 2, arrowSizes[0][0] / 2,
					arrowSizes[0][1]);
			// The big arrow image also holds both arrows and each clip shows one half. Image 0
			// marks a direction that can still move, image 1 one that can't, car 3 being the last.
			g.drawImage(arrowImages[selectedIndex[screen] > 0 ? 0 : 1], 16, 72 + panelSizes[2] / 2
					- arrowSizes[0][1] / 2, xAlign);

			// right arrow
			g.setClip(10 + panelSizes[0] - 6 - arrowSizes[0][0] / 2, 72 + panelSizes[2] / 2
					- arrowSizes[0][1] / 2, arrowSizes[0][0] / 2, arrowSizes[0][1]);
			g.drawImage(arrowImages[(selectedIndex[screen] < 3) ? 0 : 1], 10 + panelSizes[0] - 6
					- arrowSizes[0][0], 72 + panelSizes[2] / 2 - arrowSizes[0][1] / 2, xAlign);

			g.setClip(0, 0, 132, 176);

			// upgrade screens
		} else if (screen == 39 || screen == 40 || screen == 41 || screen == 42)
		{
			// Header row at y 72: the category name, or the highlighted category on 39, on the
			// left and the money on the right; on 40 to 42 a second row at y 82 shows the level
			// name and its price.
			int stripX = 0;
			if (screen != 39)
			{
				drawTextAligned(labels[screen], 0, 10
						+ ((3 * arrowSizes[0][0]) / 4 + (panelSizes[0] - ((3 * arrowSizes[0][0]) / 2)) / 4),
						72, g, Graphics.HCENTER);
			} else
			{
				drawTextAligned(labels[children[screen][selectedIndex[screen]]], 0,
						10
								+ ((3 * arrowSizes[0][0]) / 4 + (panelSizes[0] - ((3 * arrowSizes[0][0]) / 2)) / 4),
						72, g, Graphics.HCENTER);
			}

			// money
			drawTextAligned(
					texts[18][0]
							+ GameData.current.money
							+ "$",
					0,
					10
							+ (panelSizes[0] / 2 + (panelSizes[0] - ((3 * arrowSizes[0][0]) / 2)) / 4),
					72, g, Graphics.HCENTER);

			if (screen != 39)
			{
				// upgrade level name
				drawTextAligned(levelNames[selectedIndex[screen]], 0, 10
						+ ((3 * arrowSizes[0][0]) / 4 + (panelSizes[0] - ((3 * arrowSizes[0][0]) / 2)) / 4),
						82, g, Graphics.HCENTER);

				// upgrade price
				drawTextAligned(
						texts[18][1]
								+ levelCosts[(screen - 39 - 1)][selectedIndex[screen]] + "$",
						0,
						10
								+ (panelSizes[0] / 2 + (panelSizes[0] - ((3 * arrowSizes[0][0]) / 2)) / 4),
						82, g, Graphics.HCENTER);
			}

			// draw arrows
			if (GameData.current.progress < 9 || screen == 39)
			{
				// draw left
				g.setClip(11, 82 - arrowSizes[0][1] / 2, arrowSizes[0][0] / 2, arrowSizes[0][1]);
				// Arrows appear on 39 always and on 40 to 42 only before progress 9, since level 2
				// is forced after that.
				g.drawImage(arrowImages[selectedIndex[screen] > 0 ? 0 : 1], 11, 82 - arrowSizes[0][1] / 2, xAlign);

				// Draw Right
				g.setClip(10 + panelSizes[0] - 1 - arrowSizes[0][0] / 2, 82 - arrowSizes[0][1] / 2, arrowSizes[0][0] / 2,
						arrowSizes[0][1]);

				if (screen == 39)
				{
					g.drawImage(arrowImages[(selectedIndex[screen] < GameData.current.unlocked.length - 1) ? 0 : 1],
							10 + panelSizes[0] - 1 - arrowSizes[0][0], 82 - arrowSizes[0][1] / 2, xAlign);
				} else
				{
					g.drawImage(arrowImages[(selectedIndex[screen] < levelNames.length - 2) ? 0 : 1], 10
							+ panelSizes[0] - 1 - arrowSizes[0][0], 82 - arrowSizes[0][1] / 2, xAlign);
				}

				g.setClip(0, 0, 132, 176);
			}

			// level bars of the three upgrade categories
			int defaultY = 72 + 20;// 92
			// Three level bars, one per category, stacked from y 92 over the rest of the panel: a
			// 100-pixel panel gives (100 - 20)/3 + 1 = 27 pixels each.
			int stripLength = (panelSizes[1] - (defaultY - 72)) / 3 + 1;

			for (int i = 0; i < 3; i++)
			{
				g.setClip(0, 0, 132, 176);
				if (tabLabels[i] != null)
				{
					drawText(tabLabels[i], 0, 10
							+ panelSizes[0] / 2 + (panelSizes[0] / 2 - scaleSize[0]) / 2 - 7, defaultY - 1,
							g);
				}

				if (scaleImage != null)
				{
					g.drawImage(scaleImage, 10 + panelSizes[0] / 2 + (panelSizes[0] / 2 - scaleSize[0]) / 2
							- 7, defaultY + 8, xAlign);
					g.setColor(0xffffff);
					// A white rectangle hides the scale beyond the category's level in thirds:
					// with a 30-pixel scale, level -1 leaves 10 pixels showing, 0 leaves 20 and 1
					// all 30.
					g.fillRect(
							10
									+ panelSizes[0] / 2
									+ (panelSizes[0] / 2 - scaleSize[0]) / 2
									+ scaleSize[0] * (GameData.current.unlocked[i] + 2) / 3 - 1 - 7,
							defaultY + 8, // y
							scaleSize[0] - (scaleSize[0] * (GameData.current.unlocked[i] + 2) / 3), // hidden part of the bar
							scaleSize[1]
					);
				}

				defaultY += stripLength;
			}
			
			g.setClip(0, 0, 132, 176);
			
			// Draw sub menu car images

			if (carImage == null || loadedCarId != GameData.current.carType)
			{
				// Shows the profile's current car, cached the same way as on the car screens.
				loadedCarId = GameData.current.carType;

				try
				{
					carImage = Image.createImage("/images/data/image/cars/player/car"
							+ GameData.current.carType + ".png");
					carSize = new int[] { carImage.getWidth(), carImage.getHeight() };
				} catch (Exception e)
				{
					System.err.println("kartinki1");
				}

				System.gc();
			}

			// cy is the height left in the panel below the bars' start; half of it centers the car
			// vertically, and x centers it in the panel's left half.
			int cy = panelSizes[1] - 20 - carSize[1];

			if (carImage != null)
			{
				g.drawImage(carImage, 10 + (panelSizes[0] / 2 - carSize[0]) / 2, 92 + cy
						/ 2, xAlign);
			}

		} else if (screen == 39 || screen == 40 || screen == 41 || screen == 42)
		{
			int defaultY = 72;
			if (screen != 39)
			{
				drawTextAligned(labels[screen], 0, 66, defaultY, g,
						Graphics.TOP | Graphics.HCENTER);

			} else
			{
				drawTextAligned(labels[children[screen][selectedIndex[screen]]], 0, 66,
						defaultY + 5, g, Graphics.TOP | Graphics.HCENTER);
			}
			defaultY += 10;

			if (screen != 39)
			{
				drawTextAligned(levelNames[selectedIndex[screen]], 0, 66, defaultY, g,
						Graphics.TOP | Graphics.HCENTER);

				defaultY += 10;
			}

			if (GameData.current.progress < 9 || screen == 39)
			{
				// draw left
				g.setClip(16, defaultY - arrowSizes[0][1] / 2, arrowSizes[0][0] / 2, arrowSizes[0][1]);
				g.drawImage(arrowImages[selectedIndex[screen] > 0 ? 0 : 1], 16, defaultY
						- arrowSizes[0][1] / 2, xAlign);

				// draw right
				g.setClip(10 + panelSizes[0] - 6 - arrowSizes[0][0] / 2, defaultY - arrowSizes[0][1] / 2,
						arrowSizes[0][0] / 2, arrowSizes[0][1]);

				if (screen == 39)
				{
					g.drawImage(arrowImages[(selectedIndex[screen] < GameData.current.unlocked.length - 1) ? 0 : 1],
							10 + panelSizes[0] - 6 - arrowSizes[0][0], defaultY - arrowSizes[0][1] / 2,
							xAlign);
				} else
				{
					g.drawImage(arrowImages[(selectedIndex[screen] < levelNames.length - 2) ? 0 : 1], 10
							+ panelSizes[0] - 6 - arrowSizes[0][0], defaultY - arrowSizes[0][1] / 2, xAlign);
				}
			}

			g.setClip(0, 0, 132, 176);

			if (screen == 39)
			{
				defaultY += 10;
			} else
			{
				drawTextAligned(texts[18][1]
						+ levelCosts[(screen - 39 - 1)][selectedIndex[screen]] + " $",
						0, 66, defaultY, g, Graphics.TOP | Graphics.HCENTER);
			}
			defaultY += 10;

			int barY = defaultY;
			int stripLength = (panelSizes[1] - (defaultY - 72) - 10) / 6;

			for (int i = 0; i < 3; i++)
			{
				g.setClip(0, 0, 132, 176);

				if (frameImages[i] != null)
				{
					g.drawImage(frameImages[i], 10 + panelSizes[0] / 2 + (panelSizes[0] / 2 - scaleSize[0])
							/ 2, barY, xAlign);
				}

				barY += stripLength;
				if (scaleImage != null)
				{
					g.drawImage(scaleImage, 10 + panelSizes[0] / 2 + (panelSizes[0] / 2 - scaleSize[0]) / 2, barY, xAlign);
					g.setColor(0xffffff);

					g.fillRect(
							10 + panelSizes[0] / 2 + (panelSizes[0] / 2 - scaleSize[0]) / 2
									+ scaleSize[0]
									* (GameData.current.unlocked[i] + 2) / 3 - 1,
							barY, // y
							scaleSize[0] - scaleSize[0] * (GameData.current.unlocked[i] + 2) / 3, // hidden part of the bar
							scaleSize[1]
					);
				}

				barY += stripLength + 2;
			}

			g.setClip(0, 0, 132, 176);

			// Draw sub menu car images

			if (carImage == null || loadedCarId != GameData.current.carType)
			{
				loadedCarId = GameData.current.carType;

				try
				{
					carImage = Image.createImage("/images/data/image/cars/player/car"
							+ GameData.current.carType + ".png");
					carSize = new int[] { carImage.getWidth(), carImage.getHeight() };
				} catch (Exception e)
				{
					System.err.println("kartinki1");
				}

				System.gc();
			}

			int cy = panelSizes[1] - defaultY + 72 - 10 - carSize[1];

			if (carImage != null)
			{
				g.drawImage(carImage, 10 + cy / 2, defaultY + cy / 2, xAlign);
			}

			drawTextAligned(texts[18][0] + GameData.current.money + " $", 0, 66,
					defaultY + carSize[1] + cy, g, Graphics.TOP | Graphics.HCENTER);

		} else if (screen == 38)
		{
			// you win screen
			int textY = 72 + panelSizes[1] / 2 - (5 * 10) / 2;

			// Up to five 10-pixel lines centered in the panel. progress - 1 is the race just won
			// and indexes upgradeSlots: a category 0 to 2 names the upgrade earned, a negative one
			// a new car class.
			drawTextAligned(texts[19][0], 0, 66, textY, g, Graphics.TOP
					| Graphics.HCENTER);
			textY += 10;

			if (GameData.current.progress - 1 < 12)
			{

				drawTextAligned(texts[19][1], 0, 66, textY, g, Graphics.TOP
						| Graphics.HCENTER);
				textY += 10;

				if (upgradeSlots[GameData.current.progress - 1][0] >= 0)
				{
					// an upgrade was earned

					if (upgradeSlots[GameData.current.progress - 1][0] == 0)
					{
						drawTextAligned(texts[19][2], 0, 66, textY, g,
								Graphics.TOP | Graphics.HCENTER);
					} else if (upgradeSlots[GameData.current.progress - 1][0] == 1)
					{
						drawTextAligned(texts[19][3], 0, 66, textY, g,
								Graphics.TOP | Graphics.HCENTER);
					} else if (upgradeSlots[GameData.current.progress - 1][0] == 2)
					{
						drawTextAligned(texts[19][4], 0, 66, textY, g,
								Graphics.TOP | Graphics.HCENTER);
					}
					textY += 10;

					if (GameData.current.progress < 9)
					{
						// Before progress 9 the earned level is shown counting from 1.
						drawTextAligned((upgradeSlots[GameData.current.progress - 1][1] + 1)
								+ texts[19][5], 0, 66, textY, g, Graphics.TOP
								| Graphics.HCENTER);
					} else
					{
						drawTextAligned(texts[19][6], 0, 66, textY, g, Graphics.TOP
								| Graphics.HCENTER);
					}

					// Winning race index 11 adds one more line.
					if ((GameData.current.progress - 1) == 11)
					{
						textY += 10;
						drawTextAligned(texts[19][7], 0, 66, textY, g, Graphics.TOP
								| Graphics.HCENTER);
					}

				} else
				{
					// a new car class became available
					drawTextAligned(texts[19][8], 0, 66, textY, g, Graphics.TOP
							| Graphics.HCENTER);
					textY += 10;
					// Progress 3 reads slot {-1, 1} and shows the first line of texts[6].
					drawTextAligned(texts[5 + upgradeSlots[GameData.current.progress - 1][1]][0], 0, 66,
							textY, g, Graphics.TOP | Graphics.HCENTER);

				}
			} else if ((GameData.current.progress - 1) == 12)
			{
				// Progress 13 means the last race was won: three closing lines.
				drawTextAligned(texts[19][9], 0, 66, textY, g, Graphics.TOP
						| Graphics.HCENTER);
				textY += 10;
				drawTextAligned(texts[19][10], 0, 66, textY, g, Graphics.TOP
						| Graphics.HCENTER);
				textY += 10;
				drawTextAligned(texts[19][11], 0, 66, textY, g, Graphics.TOP
						| Graphics.HCENTER);
			}

		} else if (screen == 46)
		{
			// Career statistics
			int lineY = 92;

			int plateX = 10;

			drawTextAligned(labels[screen], 0, 66, 72, g,
					Graphics.TOP | Graphics.HCENTER);

			// Values are centered in a column that starts after the label texts[20][2].
			drawTextAligned(texts[20][0], 0, plateX + 5, lineY, g, Graphics.TOP);
			drawTextAligned(Integer.toString(GameData.current.races), 0, plateX + 5 + measureText(texts[20][2])
					+ ((panelSizes[0] - measureText(texts[20][2])) - 5) / 2, lineY, g, Graphics.TOP
					| Graphics.HCENTER);

			lineY += 10;
			drawTextAligned(texts[20][1], 0, plateX + 5, lineY, g, Graphics.TOP);
			drawTextAligned(Integer.toString(GameData.current.progress), 0, plateX + 5 + measureText(texts[20][2])
					+ ((panelSizes[0] - measureText(texts[20][2])) - 5) / 2, lineY, g, Graphics.TOP
					| Graphics.HCENTER);

			lineY += 10;
			drawTextAligned(texts[20][2], 0, plateX + 5, lineY, g, Graphics.TOP);

			int winnings = 0;

			// Sums race prizes for the first nine races only, e.g. progress 4 gives 1000 + 2000 +
			// 5000 + 5000 = 13000.
			for (int i = 0; i < GameData.current.progress; i++)
			{
				if (i < 9)
				{
					winnings += prizes[i / 3][i % 3];
				}
			}

			drawTextAligned(Integer.toString(winnings), 0, plateX + 5 + measureText(texts[20][2])
					+ ((panelSizes[0] - measureText(texts[20][2])) - 5) / 2, lineY, g, Graphics.TOP
					| Graphics.HCENTER);

		} else if (screen == 47)
		{
			int textY;
			int tierIndex;

			// Tier is progress mod 3, or 3 from progress 12: progress 5 gives class 1, tier 2 and
			// a prize of 10000.
			if (GameData.current.progress >= 12)
			{
				tierIndex = 3;
			} else
			{
				tierIndex = GameData.current.progress % 3;
			}

			textY = 72 + (panelSizes[1] - 5 * 8) / 2;

			drawTextAligned(texts[9 + tierIndex][0], 0, 66, textY, g, Graphics.TOP
					| Graphics.HCENTER);
			textY += 8;
			drawTextAligned(texts[9 + tierIndex][1], 0, 66, textY, g, Graphics.TOP
					| Graphics.HCENTER);
			textY += 12;

			if (GameData.current.progress < 12)
			{
				drawTextAligned(categoryNames[GameData.current.progress / 3], 0, 66, textY,
						g, Graphics.TOP | Graphics.HCENTER);
				textY += 12;
				drawTextAligned(texts[17][0] + prizes[GameData.current.progress / 3][tierIndex] + " $", 0,
						66, textY, g, Graphics.TOP | Graphics.HCENTER);
			} else
			{
				drawTextAligned(categoryNames[3], 0, 66, textY, g, Graphics.TOP
						| Graphics.HCENTER);
			}

		} else if (screen == 48)
		{
			int textY;

			// The lines of texts[2] are followed by the name of the car needed, texts[5 +
			// class][0], class being progress/3 or 3 from progress 12.
			textY = 72 + panelSizes[1] / 2 - (texts[2].length * 8) / 2;

			for (int l = 0; l < texts[2].length + 1; l++)
			{
				if (l < texts[2].length)
				{
					drawTextAligned(texts[2][l], 0, 66, textY + l * 8, g, Graphics.TOP
							| Graphics.HCENTER);
				} else
				{
					drawTextAligned(texts[5 + (GameData.current.progress >= 12 ? 3 : GameData.current.progress / 3)][0], 0,
							66, textY + l * 8, g, Graphics.TOP | Graphics.HCENTER);
				}
			}

			// tier select screen
		} else if (screen == 19)
		{
			int textY;

			// Tier name in the nameplate area and its description below, both from texts[9 +
			// tier].
			textY = 72 + panelSizes[2] / 2 - 4;

			drawTextAligned(texts[9 + selectedIndex[screen]][0], 0, 66, textY, g,
					Graphics.TOP | Graphics.HCENTER);

			textY = 72 + panelSizes[2] + (panelSizes[1] - panelSizes[2] - (4 * 8)) / 2;

			drawTextAligned(texts[9 + selectedIndex[screen]][1], 0, 66, textY + 8, g,
					Graphics.TOP | Graphics.HCENTER);

			// draw left
			g.setClip(16, 72 + panelSizes[2] / 2 - arrowSizes[0][1] / 2, arrowSizes[0][0] / 2,
					arrowSizes[0][1]);
			g.drawImage(arrowImages[selectedIndex[screen] > 0 ? 0 : 1], 16, 72 + panelSizes[2] / 2
					- arrowSizes[0][1] / 2, xAlign);

			// draw right
			g.setClip(10 + panelSizes[0] - 6 - arrowSizes[0][0] / 2, 72 + panelSizes[2] / 2
					- arrowSizes[0][1] / 2, arrowSizes[0][0] / 2, arrowSizes[0][1]);
			// The right arrow stays active until tier 3.
			g.drawImage(arrowImages[selectedIndex[screen] < 3 ? 0 : 1], 10 + panelSizes[0] - 6
					- arrowSizes[0][0], 72 + panelSizes[2] / 2 - arrowSizes[0][1] / 2, xAlign);

			g.setClip(0, 0, 132, 176);
		}

		// end draw specific screen areas
		repaintNeeded = false;
	}

	public Image frameImages[];
}
