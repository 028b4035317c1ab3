/*
 * Singleton world-map panel that shows level nodes on a scrollable background, a cursor on the
 * current level and a label below it. setLevelData, setContentSize, setMapSprites, setLevelTypes,
 * setLevelLabels and loadSpriteImages supply the data, and they must run before setBounds and
 * paint, which read it directly. A move through handleKey, goToHome or returnToDefault records a
 * scroll target that paint steps toward once per frame, and further moves are blocked until both
 * axes settle. A jump recentres at once instead. Levels are 1-based indexes into the per-level
 * arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import view.canvas.GameCanvas;

public final class WorldMap {
	private int imageWidth;
	private int imageHeight;
	private Image arrowImage;

	private int panelWidth;
	private int panelHeight;
	private int panelX;
	private int panelY;

	private int mapX;
	private int mapY;
	private int contentWidth;
	private int contentHeight;

	private int pulseRadius;
	private byte[] levelTypes;
	/**
	 * Rows are {type, transform, x, y} in content coordinates; type also selects the image.
	 */
	private short[][] mapSprites;
	private Image[] spriteImages;
	/**
	 * Rows are {x, y, level}. findNodePosition matches on column 2 while paint indexes rows by
	 * level - 1, so the row order must follow the level numbers.
	 */
	private int[][] nodeCoords;

	/**
	 * levelLinks[level - 1][dir] is the level reached from level in direction dir, or -1 when no
	 * link exists.
	 */
	private int[][] levelLinks;
	private int currentLevel;
	private int previousLevel;
	private int cursorX;
	private int cursorY;
	private String[] levelNames;
	private int defaultLevel;
	private int homeLevel;
	private String[] levelLabels;

	private static WorldMap instance = null;
	private int animX;
	private int animY;
	/**
	 * Pixels the map moves per painted frame while scrolling.
	 */
	private int scrollSpeed = 20;
	private boolean jumping;

	private boolean scrollingX = true;
	private boolean scrollingY = true;
	private int baseX;
	private int baseY;

	/**
	 * Indexed by the frame count modulo 8 and turned into a radius in paint, so the arrows move in
	 * and back out over 8 frames.
	 */
	private int[] pulseSteps = {0, 1, 2, 3, 3, 2, 1, 0};
	private int targetX;
	private int targetY;
	private boolean movingLeft;
	private boolean movingUp;

	public static WorldMap getInstance() {
		if (instance == null) {
			instance = new WorldMap();
		}
		return instance;
	}

	private WorldMap() {
	}

	public final void paint(Graphics graphics) {
		graphics.setClip(this.panelX, this.panelY, this.panelWidth, panelHeight);
		graphics.setColor(6651497);
		graphics.fillRect(this.panelX, this.panelY, this.panelWidth, panelHeight);

		// Horizontal scroll animation
		WorldMap map = this;
		// Steps animX toward targetX by scrollSpeed and clamps at the target; e.g. a target of 50
		// gives 20, 40, then 50. baseX then takes the final offset, so the next move starts from
		// there.
		if (!jumping && map.scrollingX) {
			if (map.movingLeft) {
				map.animX -= map.scrollSpeed;
				if (map.animX < map.targetX) {
					map.animX = map.targetX;
					map.scrollingX = false;
				}
			} else {
				map.animX += map.scrollSpeed;
				if (map.animX >= map.targetX) {
					map.animX = map.targetX;
					map.scrollingX = false;
				}
			}
			map.mapX = map.baseX - map.animX;
			if (!map.scrollingX) {
				map.baseX = map.mapX;
			}
		}
		// Keeps mapX between panelWidth - contentWidth and 0 so the content leaves no gap; e.g.
		// content 500 wide in a 204 panel allows -296 to 0. When the content is narrower than the
		// panel, the second test wins and mapX is 0.
		if (map.mapX + map.contentWidth < map.panelWidth) {
			map.mapX = map.panelWidth - map.contentWidth;
		}
		if (map.mapX > 0) {
			map.mapX = 0;
		}

		// Vertical scroll animation
		WorldMap map2 = this;
		// Same stepping and clamping as the horizontal pass, on the y axis.
		if (!jumping && map2.scrollingY) {
			if (map2.movingUp) {
				map2.animY -= map2.scrollSpeed;
				if (map2.animY < map2.targetY) {
					map2.animY = map2.targetY;
					map2.scrollingY = false;
				}
			} else {
				map2.animY += map2.scrollSpeed;
				if (map2.animY >= map2.targetY) {
					map2.animY = map2.targetY;
					map2.scrollingY = false;
				}
			}
			map2.mapY = map2.baseY - map2.animY;
			if (!map2.scrollingY) {
				map2.baseY = map2.mapY;
			}
		}
		if (map2.mapY + map2.contentHeight < map2.panelHeight) {
			map2.mapY = map2.panelHeight - map2.contentHeight;
		}
		if (map2.mapY > 0) {
			map2.mapY = 0;
		}

		int panelLeft = this.panelX;
		int panelTop = this.panelY;
		int left = panelLeft;
		Graphics spriteGraphics = graphics;
		WorldMap map3 = this;

		// Draw all map sprites
		int length = mapSprites.length;
		for (int idx = 0; idx < length; idx++) {
			short type = map3.mapSprites[idx][0];
			int imageIndex;
			// Types 27 to 33 share image 28, type 34 uses image 34 and every other type uses image
			// 1. Anchor 36 is BOTTOM|LEFT, so a sprite's y is its bottom edge.
			switch (type) {
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 33:
					imageIndex = 28;
					break;
				case 34:
					imageIndex = 34;
					break;
				default:
					imageIndex = 1;
					break;
			}
			int imageIdx = imageIndex;
			Utils.drawImageTransformed(spriteGraphics, map3.spriteImages[imageIdx],
					left + map3.mapX + map3.mapSprites[idx][2],
					panelTop + map3.mapY + map3.mapSprites[idx][3],
					36, map3.mapSprites[idx][1]);
		}

		// Update cursor position to current level node
		if (currentLevel != -1) {
			// Screen position of the current node: panel origin plus map offset plus node
			// position.
			this.cursorX = mapX + this.panelX + nodeCoords[currentLevel - 1][0];
			this.cursorY = mapY + this.panelY + nodeCoords[currentLevel - 1][1];
		}

		int cx = this.cursorX;
		int cy = this.cursorY;
		int imgW = this.imageWidth;
		int imgH = this.imageHeight;
		int arrowW = imgW;
		int arrowY = cy;
		int arrowX = cx;
		Graphics graphics2 = graphics;
		WorldMap map4 = this;

		// Pulse animation for level node arrows
		int length1 = pulseSteps.length;
		int pulseIndex = GameCanvas.frameCounter % length1;
		// e.g. frameCounter 11 gives index 3, step 3 and a radius of 5; step 0 gives the widest
		// spread, 15.
		switch (map4.pulseSteps[pulseIndex]) {
			case 0:
				map4.pulseRadius = 15;
				break;
			case 1:
				map4.pulseRadius = 12;
				break;
			case 2:
				map4.pulseRadius = 9;
				break;
			case 3:
				map4.pulseRadius = 5;
				break;
		}

		// Draw cursor indicator by level type
		Graphics graphics3 = graphics2;
		WorldMap map5 = map4;
		if (map4.currentLevel != -1) {
			// levelTypes picks the icon drawn under the cursor; a type other than 0, 1 or 2 draws
			// none.
			switch (map5.levelTypes[map5.currentLevel - 1]) {
				case 0:
					Utils.drawImageTransformed(graphics3, UIImages.pieceBattle, map5.cursorX, map5.cursorY, 3, 0);
					break;
				case 1:
					Utils.drawImageTransformed(graphics3, UIImages.wildBattle, map5.cursorX, map5.cursorY, 3, 0);
					break;
				case 2:
					Utils.drawImageTransformed(graphics3, UIImages.battlefield, map5.cursorX, map5.cursorY, 3, 0);
					break;
			}
		}

		// Draw directional navigation arrows around cursor
		Utils.drawImageTransformed(graphics2, map4.arrowImage,
				arrowX + map4.pulseRadius, arrowY - (imgH >> 1), 20, 3);
		Utils.drawImageTransformed(graphics2, map4.arrowImage,
				arrowX - map4.pulseRadius - arrowW, arrowY - (imgH >> 1), 20, 0);
		Utils.drawImageTransformed(graphics2, map4.arrowImage,
				arrowX - (imgH >> 1), arrowY - map4.pulseRadius - arrowW, 20, 5);
		Utils.drawImageTransformed(graphics2, map4.arrowImage,
				arrowX - (imgH >> 1), arrowY + map4.pulseRadius, 20, 6);

		// Draw level label at bottom of map panel
		Graphics graphics4 = graphics2;
		WorldMap map6 = map4;
		String label = map6.levelLabels[map6.currentLevel - 1];
		int labelWidth = GameCanvas.font.stringWidth(label);
		int fontHeight = GameCanvas.fontHeight;
		int labelX = map6.panelX;
		// The label sits at the panel's bottom-left, one font height tall, over a style-5 backdrop
		// sized to the text.
		int labelY = map6.panelY + map6.panelHeight - fontHeight;
		UiPainter.drawPanel(graphics4, 5, labelX, labelY, labelWidth, fontHeight);
		graphics4.setColor(16777215);
		graphics4.drawString(label, labelX, labelY, 20);
	}

	/**
	 * Sets a fixed panel of 204 by 160 at (18, 39), caches the arrow size used to place the
	 * arrows, and recentres on the current level without animation.
	 */
	public final void setBounds(int x, int y, int width, int height) {
		panelWidth = 204;
		panelHeight = 160;
		panelX = 18;
		panelY = 39;
		arrowImage = UIImages.arrowFocus;
		imageWidth = arrowImage.getWidth();
		imageHeight = arrowImage.getHeight();
		setLevel(currentLevel, true);
	}

	/**
	 * Keys 10, 12, 11 and 13 map to link directions 2, 3, 0 and 1; other keys do nothing.
	 */
	public final void handleKey(int key) {
		if (key == 10) {
			moveDirection(2);
		} else if (key == 12) {
			moveDirection(3);
		} else if (key == 11) {
			moveDirection(0);
		} else if (key == 13) {
			moveDirection(1);
		}
	}

	private void moveDirection(int direction) {
		// Input is taken only after a jump or once both scroll axes have finished, so a move
		// cannot start mid-animation.
		if (jumping || !scrollingX && !scrollingY) {
			int current = this.currentLevel;
			int dir = direction;
			int row = current;
			WorldMap map = this;
			int next;
			if ((next = levelLinks[row - 1][dir]) != -1) {
				setLevel(next, false);
				showLevelName();
			}
		}
	}

	/**
	 * Shows the current level's name in child 5 of screen 48, and the cast requires that child to
	 * be a GangPanel.
	 */
	private void showLevelName() {
		PanelScreen bd1;
		GangPanel bm1;
		(bm1 = (GangPanel) (bd1 =
				SceneManager.getInstance().findById(48)).findChildById(5))
				.loadPage(levelNames[currentLevel - 1]);
	}

	/**
	 * The starting level becomes both the current and the default level; previousLevel is not set
	 * here.
	 */
	public final void setLevelData(int[][] nodeCoords, int[][] levelLinks, String[] levelNames, int level, int home) {
		this.nodeCoords = nodeCoords;
		this.levelLinks = levelLinks;
		this.levelNames = levelNames;
		this.currentLevel = level;
		defaultLevel = level;
		this.homeLevel = home;
	}

	public final void setContentSize(int width, int height) {
		this.contentWidth = width;
		this.contentHeight = height;
	}

	public final void setMapSprites(short[][] sprites) {
		this.mapSprites = sprites;
	}

	/**
	 * Resets the scroll state on each call. A jump centres the node in the panel at once, e.g.
	 * nodeX 300 in a 204-wide panel gives mapX -198. Otherwise the target is the distance from the
	 * previous node, and a negative value reverses the step direction.
	 */
	public final void setLevel(int level, boolean jumping) {
		this.jumping = jumping;
		this.currentLevel = level;
		WorldMap map = this;
		map.animX = 0;
		map.animY = 0;
		map.scrollingX = true;
		map.scrollingY = true;
		map.movingLeft = false;
		map.movingUp = false;

		int nodeX = findNodePosition(this.currentLevel)[0];
		int nodeY = findNodePosition(this.currentLevel)[1];
		if (jumping) {
			baseX = mapX = -nodeX + (panelWidth >> 1);
			baseY = mapY = -nodeY + (panelHeight >> 1);
		} else {
			int prevX = findNodePosition(previousLevel)[0];
			int prevY = findNodePosition(previousLevel)[1];
			targetX = nodeX - prevX;
			targetY = nodeY - prevY;
			if (targetX < 0) {
				movingLeft = true;
			}
			if (targetY < 0) {
				movingUp = true;
			}
		}
		// Recorded last so the next animated move measures from this node.
		previousLevel = this.currentLevel;
	}

	/**
	 * Linear search on column 2; a level with no matching row yields {0, 0}.
	 */
	private int[] findNodePosition(int level) {
		int[] position = new int[2];
		for (int i = 0; i < nodeCoords.length; i++) {
			if (level == nodeCoords[i][2]) {
				position[0] = nodeCoords[i][0];
				position[1] = nodeCoords[i][1];
				break;
			}
		}
		return position;
	}

	public final void loadSpriteImages() {
		// Names are indexed by sprite type, so every type must be below the sprite count.
		// Duplicate types share one entry, and indexes no type uses keep null names.
		spriteImages = new Image[mapSprites.length];
		String[] names = new String[mapSprites.length];
		for (int i = 0; i < mapSprites.length; i++) {
			short type = mapSprites[i][0];
			names[type] = new StringBuffer().append(type).append(".png").toString();
		}
		// The array allocated above is replaced by the loaded one.
		spriteImages = Utils.loadImages("/worldmap/worldmap.pkg", names);
	}

	public final void setLevelNames(String[] levelNames) {
		this.levelNames = levelNames;
	}

	public final void setLevelLabels(String[] levelLabels) {
		this.levelLabels = levelLabels;
	}

	public final int getCurrentLevel() {
		return currentLevel;
	}

	public final void jumpToLevel(int level) {
		setLevel(level, true);
		this.currentLevel = level;
	}

	/**
	 * Scrolls back to the default level and shows its name; goToHome does the same for the home
	 * level.
	 */
	public final void returnToDefault() {
		setLevel(defaultLevel, false);
		showLevelName();
	}

	public final void setDefaultLevel(int defaultLevel) {
		this.defaultLevel = defaultLevel;
	}

	public final void goToHome() {
		setLevel(homeLevel, false);
		showLevelName();
	}

	public final void setLevelTypes(byte[] levelTypes) {
		this.levelTypes = levelTypes;
	}

	public final int getDefaultLevel() {
		return defaultLevel;
	}
}
