/*
 * Abstract game object that draws itself through an AnimationPlayer and keeps a FloatingTextLayer
 * whose shake, pulse and flash effects its update and draw methods step once per call. It also
 * paints a selection ring and a name label above the object in one of five palette colours chosen
 * by colorIndex. Several accessors read and write fields inherited from GameObject.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite extends GameObject {
	boolean mirrored;
	AnimationPlayer renderer;
	public int positionX;
	FloatingTextLayer animation;
	int priority;

	public Sprite() {
		active = true;
		animation = new FloatingTextLayer();
	}

	public void paintOverlay(Graphics graphics) {
	}

	/**
	 * Advances scale only while a shake is running; startAnimation starts one.
	 */
	public final void update(Graphics graphics) {
		if (!animation.isShaking()) {
			return;
		}
		animation.advanceScale();
	}

	public final void startAnimation() {
		animation.startShake();
	}

	public final void renderAnimation(Graphics graphics) {
		animation.advancePulse();
	}

	public final void drawAnimation(Graphics graphics) {
		if (!animation.isFlashing()) {
			return;
		}
		animation.advanceFlash();
	}

	public final void stopAnimation() {
		// Starts the flash effect that drawAnimation then advances on each call.
		animation.startFlash();
	}

	public final void drawAt(Graphics graphics, int x, int y) {
		// The mirrored flag goes through setVisible. The renderer is positioned, drawn and stepped
		// one frame, and then its width and height are set from posX and posY.
		renderer.setVisible(mirrored);
		renderer.setX(x);
		renderer.setY(y);
		renderer.draw(graphics);
		renderer.nextFrame();
		renderer.setWidth(posX);
		renderer.setHeight(posY);
	}

	public void drawSelected(Graphics graphics, int x, int y) {
		if (GameController.getSelectedObject() == this) {
			Sprite sprite = this;
			// Palette index 3 gets a red ring, indices 0, 1, 2 and 4 get a green one, and any
			// other index gets no ring.
			switch (colorIndex) {
				case 0:
				case 1:
				case 2:
				case 4:
					BattleManager.drawGreenRing(graphics, x, y);
					break;
				case 3:
					BattleManager.drawRedRing(graphics, x, y);
					break;
			}
		}
	}

	public void drawHud(Graphics graphics) {
		if (!active) {
			return;
		}
		int x = posX - TileMap.getCameraX();
		int y;
		// The label's bottom sits 10 pixels above the height given by getRank; e.g. posY 200,
		// camera Y 50 and rank 30 give labelY 110. Anchor 33 centres the text on x with its bottom
		// at labelY.
		int labelY = (y = posY - TileMap.getCameraY()) - getRank() - 10;
		// Outline effect: the name is drawn four times one pixel off in the palette's second
		// colour, then once on top in the first.
		graphics.setColor(colorPalette[colorIndex][1]);
		graphics.drawString(name, x - 1, labelY, 33);
		graphics.drawString(name, x + 1, labelY, 33);
		graphics.drawString(name, x, labelY - 1, 33);
		graphics.drawString(name, x, labelY + 1, 33);
		graphics.setColor(colorPalette[colorIndex][0]);
		graphics.drawString(name, x, labelY, 33);
	}

	public void drawLabel(Graphics graphics) {
		if (!active) {
			return;
		}
		int x = posX - TileMap.getCameraX();
		int y;
		int labelY = (y = posY - TileMap.getCameraY()) - getRank() - 10;
		graphics.setColor(colorPalette[colorIndex][0]);
		graphics.drawString(name, x, labelY, 33);
	}

	public final void moveBy(int amount) {
		int position = positionX + amount;
		// positionX itself is not changed; the sum only selects the animation sequence.
		renderer.setSequence(position);
	}

	public final boolean isReady() {
		return renderer.isFinished();
	}

	public final void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * setPivotX and getHp share the inherited field attackMin. The pairs below likewise share
	 * defenseMin, attackMax, defenseMax and maxHp.
	 */
	public final void setPivotX(int attackMin) {
		this.attackMin = attackMin;
	}

	public final int getHp() {
		return attackMin;
	}

	public final void setDepth(int defenseMin) {
		this.defenseMin = defenseMin;
	}

	public final int getMaxHp() {
		return defenseMin;
	}

	public final void setHeight(int attackMax) {
		this.attackMax = attackMax;
	}

	public final int getLevel() {
		return attackMax;
	}

	public final void setAnchorX(int anchorX) {
		defenseMax = anchorX;
	}

	public final int getExp() {
		return defenseMax;
	}

	public final int getAnchorY() {
		return maxHp;
	}

	public final void setAnchorY(int anchorY) {
		maxHp = anchorY;
	}

	private int speedLevel = 0;

	private byte direction2 = 0;
	public int state2;

	public final int getSpeedLevel() {
		return speedLevel;
	}

	public final void setSpeedLevel(int speedLevel) {
		this.speedLevel = speedLevel;
	}

	public final byte getDirection() {
		return direction2;
	}

	public final void setDirection(byte direction2) {
		this.direction2 = direction2;
	}

	public final void setState(int state2) {
		this.state2 = state2;
	}

	public final int getState() {
		return state2;
	}

	/**
	 * setAction and getDefense share colorIndex, which indexes colorPalette and picks the ring in
	 * drawSelected.
	 */
	public final void setAction(byte colorIndex) {
		this.colorIndex = colorIndex;
	}

	public final int getDefense() {
		return colorIndex;
	}

	public final void setPositionX(int positionX) {
		this.positionX = positionX;
	}

	public int[] getPosition() {
		return null;
	}

	public int[] getTargets() {
		return null;
	}

	public byte colorIndex;

	/**
	 * One row for each colorIndex value from 0 to 4: element 0 is the text colour and element 1
	 * the outline colour. A colorIndex outside 0 to 4 makes drawHud and drawLabel throw.
	 */
	public static final int[][] colorPalette = {
		{8716164, 3759883},
		{65535, 420274},
		{16775837, 9918720},
		{16733011, 7208995},
		{12578815, 35723}
	};
}
