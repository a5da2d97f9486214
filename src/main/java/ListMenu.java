/*
 * Displays and drives an on-screen grid menu of text labels and optional icons, laid out in cells
 * of cellWidth by cellHeight with visibleRows rows shown from scrollRow on. The constructor sizes
 * the grid, wraps the title, puts the cursor on item 0 and calls show(), which makes this menu the
 * static focused one. Each frame the caller runs update() and paint(). Key presses go to
 * handleKey, which moves cursor and scrollRow and reports a chosen index to
 * MainMidlet.canvas.onMenuSelected. Only the focused menu draws its cursor highlight, so creating
 * or showing another menu takes the highlight away.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu
{

	/**
	 * When true, setVisible centers the menu horizontally; the constructor clears it before its
	 * own show(), so a new menu keeps the x it was given.
	 */
	boolean layoutPending;
	/**
	 * Labels in row-major order, item index = row * columns + col; cells past the end of the array
	 * draw no text.
	 */
	public String[] items;
	/**
	 * When set, the cursor cell's caption is drawn in a 23-pixel panel just above that cell.
	 */
	public String[] captions;
	/**
	 * When set, these lines are drawn at the menu's left beside icons[0], and the cursor highlight
	 * switches to the framed-panel style.
	 */
	String[] subLabels;
	public Image[] icons;
	/**
	 * Element 0 is drawn behind every icon cell and element 1 is the cursor image; when null,
	 * panels and bars are drawn instead.
	 */
	Image[] cursorImages;
	/**
	 * Absolute icon positions indexed by row, not by item, used in place of the cell position when
	 * set.
	 */
	int[] iconXs;
	int[] iconYs;
	public int originX;
	public int originY;
	public int visibleRows;
	public int columns;
	public int cellWidth;
	public int cellHeight;
	public int itemCount;
	/**
	 * Set to -3 or 3 by a left or right step in the five-slot mode of handleKey; update() counts
	 * it back to 0, and only at 0 is the next step taken.
	 */
	int keyRepeatCounter;
	boolean animating;
	int reserved;
	int frame;
	boolean bordered;
	boolean autoScroll;
	boolean centered;
	boolean slotMode;
	boolean active;
	public String[] titleLines;
	public int titleOffset;
	boolean locked;
	public boolean wideText;
	/**
	 * When true the cursor stops at the grid's edges and stays inside its row; when false it wraps
	 * around.
	 */
	boolean cyclic;
	public boolean scrollable;
	public boolean clipToBounds;
	public boolean enabled;
	public boolean drawFrame;
	boolean cursorHidden;
	/**
	 * Colors the last item: -1 gives green, 1 gives red, any other value leaves it black.
	 */
	public byte focusState;
	/**
	 * Value 1 centers each label across the full menu width.
	 */
	public byte textAlign;

	/**
	 * Index of the highlighted item, -1 until resetCursor runs.
	 */
	int cursor;
	/**
	 * Index of the first row on screen.
	 */
	int scrollRow;
	/**
	 * Row count rounded up, so a part-filled last row still counts.
	 */
	int totalRows;
	/**
	 * Subtracted from every cell's y in paint to shift the content up.
	 */
	int scrollOffset;

	boolean visible;
	/**
	 * The action key does not dispatch while the cursor equals this index; -2 matches no index, so
	 * every item can be chosen at first.
	 */
	public byte lastSelected;

	/**
	 * Shared across all menus: the one most recently shown.
	 */
	static ListMenu focused;

	/**
	 * setup resets cellWidth to 35, so the given width is stored after it, and the title is
	 * wrapped after that because getWidth depends on it; for example, with 3 columns of 60 the
	 * width is 188 and lines wrap at 148 pixels.
	 */
	public ListMenu(String title, String[] itemLabels, int x, int y, int visRows, int cols, int cellWidth)
	{
		cursor = -1;
		enabled = true;
		drawFrame = true;
		titleLines = null;
		keyRepeatCounter = 0;
		animating = false;
		layoutPending = true;
		wideText = false;
		lastSelected = -2;
		int labelCount;

		this.items = itemLabels;
		if(this.items == null)
		{
			labelCount = 0;
		} else
		{
			labelCount = this.items.length;
		}

		layoutPending = false;
		scrollable = false;
		// Compares the label count with the row count, e.g. 5 labels in 4 rows turns the scroll
		// arrows on.
		if(visRows < labelCount)
		{
			scrollable = true;
		} else
		{
			scrollable = false;
		}

		setup(labelCount, x, y, visRows, cols);
		this.cellWidth = cellWidth;
		if(title != null)
		{
			titleLines = GameCanvas.wrapText(title, getWidth() - 40);
		}

		resetCursor();
		show();
	}

	public final void centerHorizontally()
	{
		originX = (GameCanvas.screenWidth - getWidth()) / 2;
	}

	public final void centerVertically()
	{
		originY = (GameCanvas.screenHeight - getHeight()) / 2;
	}

	public final int getWidth()
	{
		// Cells plus an 8-pixel margin, e.g. 2 columns of 35 give 78.
		return cellWidth * columns + 8;
	}

	public final int getHeight()
	{
		int titleHeight = 0;
		if(titleLines != null)
		{
			titleHeight = 14 * titleLines.length;
		}

		// Title lines count 14 pixels each here, e.g. 4 rows of 30 with 2 title lines give 120 +
		// 28 + 16 = 164.
		return cellHeight * visibleRows + titleHeight + 16;
	}

	private void setup(int count, int x, int y, int rows, int cols)
	{
		int defaultCellWidth = 35;
		int defaultCellHeight = 30;
		originX = x;
		originY = y;
		visibleRows = rows;
		columns = cols;
		cellWidth = defaultCellWidth;
		cellHeight = defaultCellHeight;
		this.itemCount = count;
		// Rounds up: 7 items in 3 columns gives 7 / 3 = 2, and since 6 < 7 the count becomes 3;
		// cols must be non-zero as it is a divisor.
		totalRows = this.itemCount / columns;
		if(totalRows * columns < this.itemCount)
		{
			++totalRows;
		}

	}

	private void resetCursor()
	{
		scrollRow = 0;
		cursor = 0;
	}

	private void dispatchEvent(int type, int index)
	{
		// The type argument is not used; only the index is forwarded.
		MainMidlet.canvas.onMenuSelected(this, index);
	}

	public final void show()
	{
		focused = this;
		setVisible(true);
	}

	private void setVisible(boolean isVisible)
	{
		if(layoutPending)
		{
			centerHorizontally();
		}

		visible = isVisible;
	}

	/**
	 * Per-frame tick: counts frames and brings keyRepeatCounter one step back toward 0, so a held
	 * key in the wrapping mode of handleKey is taken again once it gets there.
	 */
	public final void update()
	{
		frame++;
		if(keyRepeatCounter < 0)
			keyRepeatCounter++;
		else if(keyRepeatCounter > 0)
			keyRepeatCounter--;
	}

	public final boolean isFocused()
	{
		return focused == this;
	}

	public final void paint(Graphics graphics)
	{
		try
		{
			if(!visible)
			{
				return;
			}

			int titleHeight;
			if(titleLines == null)
			{
				titleHeight = 0;
			} else
			{
				// In paint each title line takes 18 pixels, plus 2 below the last.
				titleHeight = titleLines.length * 18 + 2;
			}

			// Vertical offset of the first cell row below the title.
			int contentTop = titleHeight + titleOffset;
			if(drawFrame)
			{
				int border = 8;
				// A menu with no rows, no columns or no labels gets a 2-pixel smaller frame.
				if(visibleRows == 0 || columns == 0 || items == null)
				{
					border = 6;
				}

				try
				{
					GameCanvas.drawPanel(graphics, originX - 2, originY - 2, cellWidth * columns + 12, cellHeight * visibleRows + border + contentTop + 6, true, false, 0);
					if(scrollable)
					{
						// Arrow images go at the frame's right edge, one at the top and one at the
						// bottom of the cell area.
						graphics.drawImage(MainMidlet.canvas.scrollArrows[0], originX - 2 + cellWidth * columns + 4, originY, 0);
						graphics.drawImage(MainMidlet.canvas.scrollArrows[1], originX - 2 + cellWidth * columns + 4, originY + cellHeight * visibleRows + border + contentTop - 6, 0);
					}
				} catch (Exception ex)
				{
					System.out.println("list" + ex);
				}

			}

			if(titleLines != null)
			{
				for(int line = 0; line < titleLines.length; ++line)
				{
					graphics.setColor(16773120);
					graphics.drawString(titleLines[line], originX + 8, originY + line * 18 + 5 + titleOffset, Graphics.TOP | Graphics.LEFT);
				}
			}

			// The clip is reset to the full screen at the end of paint and in the catch block, so
			// later drawing is not cut off.
			if(clipToBounds)
			{
				graphics.setClip(originX + 3, originY + 3, getWidth() - 6, getHeight() - 6);
			}

			// Every visible row is walked even past the last item; the index checks below keep
			// missing cells from drawing.
			for(int row = scrollRow; row < scrollRow + visibleRows; ++row)
			{
				for(int col = 0; col < columns; ++col)
				{
					int cellX = originX + cellWidth * col;
					int cellY = originY + cellHeight * (row - scrollRow);
					int index = row * columns + col;
					if(icons != null)
					{
						if(index < icons.length)
						{
							if(cursorImages != null)
							{
								// The background image is centered on the cell by the icon's size.
								GameCanvas.drawImage2(graphics, cursorImages[0], cellX + (cellWidth - icons[index].getWidth() - 1) / 2, cellY + contentTop - scrollOffset + (cellHeight - icons[index].getHeight() - 1) / 2);
							}

							// Cursor highlight is drawn only by the focused menu and only when not
							// hidden.
							if(cursor == index && focused == this && !cursorHidden)
							{
								if(subLabels != null)
								{
									if(icons[index] != null)
									{
										if(cursorImages == null)
										{
											GameCanvas.drawPanel(graphics, cellX + 2, cellY + contentTop - scrollOffset + 2, icons[index].getWidth() + 5, icons[index].getHeight() + 5, false, false, 0);
										} else
										{
											GameCanvas.drawImage2(graphics, cursorImages[1], cellX, cellY + contentTop - scrollOffset);
										}
									} else
									{
										GameCanvas.drawPanel(graphics, cellX + 4, cellY + contentTop - scrollOffset + 3, cellWidth, cellHeight, true, false, 0);
									}
								} else if(icons[index] != null)
								{
									if(cursorImages == null)
									{
										MainMidlet.canvas.drawBar(graphics, cellX + 2, cellY + contentTop - scrollOffset + 2, cellWidth);
									} else
									{
										GameCanvas.drawImage2(graphics, cursorImages[1], cellX + (cellWidth - icons[index].getWidth() - 1) / 2, cellY + contentTop - scrollOffset + (cellHeight - icons[index].getHeight() - 1) / 2);
									}
								} else
								{
									GameCanvas.drawPanel(graphics, cellX + 4, cellY + contentTop - scrollOffset + 3, cellWidth, cellHeight, true, false, 0);
								}
							}

							if(icons[index] == null)
							{
								if(iconXs == null)
								{
									if(icons[index] != null)
									{
										int iconOffset = 0;
										if(items == null)
										{
											iconOffset = (cellWidth - icons[index].getWidth() - 1) / 2;
										}

										GameCanvas.drawImage2(graphics, icons[index], cellX + 5 + iconOffset, cellY + contentTop - scrollOffset + 5 + (cellHeight - icons[index].getHeight() - 1) / 2);
										graphics.setColor(-1);
									}
								} else if(icons[index] != null)
								{
									GameCanvas.drawImage2(graphics, icons[index], iconXs[row] + (20 - icons[index].getWidth() - 1) / 2 + 1, iconYs[row] + (20 - icons[index].getHeight()) / 2 + 1);
									graphics.setColor(-1);
								}
							} else if(iconXs == null)
							{
								if(icons[index] != null)
								{
									GameCanvas.drawImage2(graphics, icons[index], cellX + 9, cellY + contentTop - scrollOffset + 5);
									graphics.setColor(-1);
								}
							} else if(icons[index] != null)
							{
								GameCanvas.drawImage2(graphics, icons[index], iconXs[row] + 1, iconYs[row] + 1);
								graphics.setColor(-1);
							}
						} else if(cursor == index && focused == this)
						{
							GameCanvas.drawPanel(graphics, cellX + 4, cellY + contentTop - scrollOffset + 3, cellWidth, cellHeight, true, false, 0);
						}
					}

					if(items != null)
					{
						int textOffset = 0;
						graphics.setColor(-1);

						// A locked or disabled menu shows no highlight bar on its text.
						if(!locked && enabled && cursor == index && focused == this)
						{
							if(wideText)
							{
								MainMidlet.canvas.drawBar(graphics, cellX + 4 + 27, cellY + contentTop - scrollOffset - 1, cellWidth - 30);
							} else
							{
								MainMidlet.canvas.drawBar(graphics, cellX, cellY + contentTop - scrollOffset + 1, cellWidth);
							}
						}
						if(textAlign == 1 && index < items.length)
						{
							// Centers the label in the whole menu width, e.g. width 140 and text
							// 40 give (140 - 40) / 2 - 5 = 45.
							textOffset = (columns * cellWidth - GameCanvas.textWidth(items[index], GameCanvas.smallFont)) / 2 - 5;
						}

						graphics.setColor(0);

						if(textAlign == 1 && index < items.length)
						{
							textOffset = (columns * cellWidth - GameCanvas.textWidth(items[index], GameCanvas.smallFont)) / 2 - 5;
						}
						if(icons != null)
						{
							// Icons push all text right by the first icon's width plus 5.
							textOffset += icons[0].getWidth() + 5;
						}

						if(index < items.length)
						{
							if(index == items.length - 1)
							{
								if(focusState == -1)
								{
									graphics.setColor(GameCanvas.colorGreen);
								} else if(focusState == 1)
								{
									graphics.setColor(GameCanvas.colorRed);
								}
							}

							// Wide text puts a per-index image from
							// MainMidlet.canvas.listItemIcons before the label and moves the label
							// 30 pixels further right.
							if(wideText)
							{
								graphics.setColor(GameCanvas.colorWhite);
								if(MainMidlet.canvas.listItemIcons != null)
								{
									graphics.drawImage(MainMidlet.canvas.listItemIcons[index], cellX + 10 + textOffset, cellY + contentTop - scrollOffset + 5, 0);
								}

								if(items[index] != null)
								{
									graphics.drawString(items[index], cellX + 36 + textOffset + 4, cellY + contentTop - scrollOffset + 2, Graphics.TOP | Graphics.LEFT);
								}

							} else if(items[index] != null)
							{
								graphics.drawString(items[index], cellX + 10 + textOffset, cellY + contentTop - scrollOffset + 5, Graphics.TOP | Graphics.LEFT);
							}

							// overdraw the highlighted words in their own colors, positioned by a full-width character's width
							if (GameScreen.messageKeyword1!=null&&GameScreen.messageKeyword1.compareTo("")!=0)
							{
								// Only the first occurrence of each keyword is redrawn, since
								// indexOf gives the first match.
								if (items[index].indexOf(GameScreen.messageKeyword1) >= 0) GameCanvas.drawOutlinedText(graphics, GameScreen.messageKeyword1, cellX + 10 + GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * items[index].indexOf(GameScreen.messageKeyword1)+textOffset, cellY + contentTop - scrollOffset + 5, 0, GameScreen.keywordColor1,true);
							}
							if (GameScreen.messageKeyword4!=null&&GameScreen.messageKeyword4.compareTo("")!=0)
							{
								if (items[index].indexOf(GameScreen.messageKeyword4) >= 0) GameCanvas.drawOutlinedText(graphics, GameScreen.messageKeyword4, cellX + 10 + GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * items[index].indexOf(GameScreen.messageKeyword4)+textOffset, cellY + contentTop - scrollOffset + 5, 0, GameScreen.keywordColor4,true);
							}

							if (GameScreen.messageKeyword2!=null&&GameScreen.messageKeyword2.compareTo("")!=0)
							{
								if (items[index].indexOf(GameScreen.messageKeyword2) >= 0) GameCanvas.drawOutlinedText(graphics, GameScreen.messageKeyword2, cellX + 10 + GameCanvas.textWidth("\u6770", GameCanvas.smallFont) * items[index].indexOf(GameScreen.messageKeyword2)+textOffset, cellY + contentTop - scrollOffset + 5, 0, GameScreen.keywordColor2,true);
							}
							if (GameScreen.messageKeyword3!=null&&GameScreen.messageKeyword3.compareTo("")!=0)
							{
								if (items[index].indexOf(GameScreen.messageKeyword3) >= 0) GameCanvas.drawOutlinedText(graphics, GameScreen.messageKeyword3, cellX + 10 + GameCanvas.textWidth("\u96f7", GameCanvas.smallFont) * items[index].indexOf(GameScreen.messageKeyword3)+textOffset, cellY + contentTop - scrollOffset + 5, 0, GameScreen.keywordColor3,true);
							}
						}
					}

					// Captions and sub-labels follow the cursor cell even when this menu is not
					// focused.
					if(cursor == index)
					{
						if(captions != null)
						{
							GameCanvas.drawPanel(graphics, cellX, cellY + contentTop - 23, GameCanvas.textWidth(captions[index], GameCanvas.smallFont) + 4, 23, true, false, 0);
							GameCanvas.drawOutlinedText(graphics, captions[index], cellX + 3, cellY + contentTop - 20, 0, GameCanvas.captionColor, true);
						}

						if(subLabels != null)
						{
							for(int line = 0; line < subLabels.length; ++line)
							{
								// Sub-labels are placed by line number from the menu origin, not
								// by cell.
								GameCanvas.drawOutlinedText(graphics, subLabels[line], originX + icons[0].getWidth() + 10, originY + cellHeight * line + 3, GameCanvas.colorWhite, 0, true);
							}
						}
					}
				}
			}
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		} catch (Exception ex)
		{
			ex.printStackTrace();
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}

	public final int getCursor()
	{
		// Returns -1 for an empty menu or a cursor past the last item, e.g. 0 items always gives
		// -1.
		if(itemCount > 0 && cursor < itemCount)
		{
			return cursor;
		} else
		{
			return -1;
		}
	}

	/**
	 * Handles game-action codes 1 to 4 and the numeric keys 2, 8, 4 and 6; the action key
	 * dispatches the index under the cursor before any move.
	 */
	public final void handleKey(int key)
	{
		if(enabled)
		{
			if((GameCanvas.isActionKey(key)) && (getCursor() >= 0 && getCursor() < itemCount) && getCursor() != lastSelected)
			{
				dispatchEvent(0, getCursor());
			}

			int lastRowColumn;
			int column;
			switch(key)
			{
				case 1: 
				case Canvas.KEY_NUM2: 
					if(totalRows > 1)
					{
						// Scrolls up when the cursor sits on the top visible row.
						if(scrollRow > 0 && cursor / columns - scrollRow <= 0)
						{
							--scrollRow;
						}

						if(cursor >= columns)
						{
							cursor -= columns;
						} else if(!cyclic)
						{
							// Wraps to the same column in the last row, or to the last item if
							// that row is shorter: with 8 items in 3 columns the last row's final
							// column is 1, so cursor 0 goes to 7 + 0 - 1 = 6 and cursor 2 goes to
							// 7.
							column = cursor % columns;
							lastRowColumn = (itemCount - 1) % columns;
							if(column >= lastRowColumn)
							{
								cursor = itemCount - 1;
							} else
							{
								cursor = itemCount - 1 + column - lastRowColumn;
							}

							// Scrolls so the last rows fill the view.
							if(visibleRows > totalRows)
							{
								scrollRow = 0;
							} else
							{
								scrollRow = totalRows - visibleRows;
							}
						}
					}
					break;
				case 2: 
				case Canvas.KEY_NUM8: 
					if(totalRows > 1)
					{
						// Scrolls down when the cursor is on the bottom visible row and rows
						// remain below.
						if(totalRows - scrollRow > visibleRows && cursor / columns - scrollRow >= visibleRows - 1)
						{
							++scrollRow;
						}

						cursor += columns;
						// Past the end it wraps to the same column in row 0, e.g. 7 items in 3
						// columns: 5 + 3 = 8, and 8 % 3 = 2; in cyclic mode the step is undone.
						if(cursor > itemCount - 1)
						{
							if(!cyclic)
							{
								scrollRow = 0;
								cursor = cursor % columns;
							} else
							{
								cursor -= columns;
							}
						}
					}
					break;
				case 3: 
				case Canvas.KEY_NUM4: 
					if(columns > 0 && !animating)
					{
						if(cursor >= 1)
						{
							--cursor;
							// The step crossed from a row's first column into the previous row's
							// last column.
							if(cursor % columns == columns - 1)
							{
								if(cyclic)
								{
									++cursor;
								} else if(totalRows > visibleRows && cursor / columns - scrollRow <= visibleRows / 2)
								{
									if(scrollRow > 0)
									{
										--scrollRow;
									}
								}
							}
						} else if(!cyclic)
						{
							// From item 0 it wraps to the last item and scrolls to the bottom.
							cursor = itemCount - 1;
							if(totalRows > visibleRows)
							{
								scrollRow = totalRows - visibleRows;
							} else
							{
								scrollRow = 0;
							}
						}
					} else if(keyRepeatCounter == 0)
					{
						// without columns or while animating, the cursor wraps over the slots 0..4
						--cursor;
						if(cursor < 0)
						{
							cursor = 4;
						}

						// Blocks the next step until update() has run three times.
						keyRepeatCounter = -3;
					}
					break;
				case 4: 
				case Canvas.KEY_NUM6: 
					if(columns > 0 && !animating)
					{
						if(cursor < itemCount - 1)
						{
							++cursor;
							if(cyclic)
							{
								// In cyclic mode a step into the next row's first column is
								// undone.
								if(cursor % columns == 0)
								{
									--cursor;
								}
							} else if(totalRows - scrollRow > visibleRows && cursor / columns - scrollRow >= visibleRows / 2)
							{
								++scrollRow;
							}
						} else if(!cyclic)
						{
							// From the last item it wraps to item 0 and scrolls to the top.
							cursor = 0;
							scrollRow = 0;
						}
					} else if(keyRepeatCounter == 0)
					{
						++cursor;
						if(cursor > 4)
						{
							cursor = 0;
						}

						keyRepeatCounter = 3;
					}
					break;
			}

		}
	}
}
