/*
 * Runs the player's own battle unit each frame. update keeps a valid selected object, auto-picks a
 * nearby target, steps along a path or idles according to direction, and sends the position to the
 * server when x or y changes. It also acts on the linked map object once a move reaches it. onIdle
 * and handlePointerPress turn keys and taps into steps, target cycling and onTargetSelected, which
 * acts on a target in range or makes the selected shape walk to it. The locked flag, shared by
 * drawing, update, input and target code, also swaps the BattleManager side-icon mode. The read
 * methods and setters fill fields from server streams.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import view.canvas.GameCanvas;

/**
 * Relies on inherited fields such as posX, posY, state, direction, action and level, which the
 * switches below read as small integer codes.
 */
public final class PetBattler extends BattleUnit {
	
	/**
	 * Half-width of the square box used by isFarFrom; a point is near only when both axis
	 * distances are below 50.
	 */
	private static int NEAR_RANGE = 50;
	public static int MAX_RANGE = 120;
	/**
	 * update only auto-selects a found target if it lies within this distance of the unit.
	 */
	private static int SEARCH_RANGE = 90;
	/**
	 * If the selected object is farther away than this, update drops it and selects this unit
	 * again.
	 */
	private static int CHASE_RANGE = 125;
        /**
         * The distance isInRange checks for menus, interactions and repurchase on objects of
         * levels 1, 3 and 4.
         */
        private static int ATTACK_RANGE = 30;
        /**
         * Slide length for a special tile in setBodyOffset; normal steps use moveStep from the
         * server instead.
         */
        private static int STEP_SIZE = 3;
        /**
         * Only setPaused and isPaused touch this; readAttackResult and startRespawn use the
         * inherited paused field instead.
         */
        private boolean paused2;
        /**
         * Set by setMarkerVisible and cleared by paintPet on the first frame whose counter mod 3
         * is 2, so the marker lasts at most three frames.
         */
        private boolean markerVisible = false;
	
	public final void setMarkerVisible(boolean flag) {
		markerVisible = flag;
	}
	
	/**
	 * state 2 is the same value handleMoveNormal stores for key 10, which setBodyOffset turns into
	 * a negative x step.
	 */
	public PetBattler() {
		state = 2;
		active = true;
                renderer = new AnimationPlayer();
                bodySprite = new AnimationPlayer();
                petSprite = new AnimationPlayer();
                hpBar = new AnimationPlayer();
                new PlayerGrid();
                new PlayerGrid();
                animation = new FloatingTextLayer();
		level = 0;
	}
	
	/**
	 * Direction 0 paints through paintOverlay2 and directions 1 and 2 through paintByState; any
	 * other direction skips the body. The pet and the ImageLoader2 layer are drawn in every case.
	 */
	public final void draw(Graphics g2) {
		switch (direction) {
		case 0: paintOverlay2(g2);break;

		case 1:
		case 2: paintByState(g2);
		break;
                }
			paintPet(g2);
			ImageLoader2.draw(g2);
			ImageLoader2.update();
	}
	
	public final void paintPet(Graphics g2) {
		// A pet type of -1 means no pet; updatePet also returns early on -1 without loading a
		// sprite.
		if (getPetType() == -1)  return;
                if (SceneManager.getInstance().isActive()) return; 
		
		// Refreshes labelPosX and labelPosY, which place both the pet sprite and the marker
		// effect.
		updateLabelPos();
		petSprite.setX(labelPosX);
                petSprite.setX(labelPosX);
		petSprite.setY(labelPosY);
		petSprite.draw(g2);
		petSprite.nextFrame();
		
		if (markerVisible) {			
			// Cycles three effect images by frame. For example, frameCounter 7 gives 7 % 3 = 1, so
			// petEffect1 is drawn.
			switch (GameCanvas.frameCounter % 3) {
			    case 0:
				    // Anchor 3 is HCENTER|VCENTER, so the image is centred 40 pixels above the
				    // label position.
				    g2.drawImage(UIImages.petEffect0, labelPosX, labelPosY - 40, 3);
				break;
			    case 1:
				    g2.drawImage(UIImages.petEffect1, labelPosX, labelPosY - 40, 3);
			    break;
			    case 2:
				    g2.drawImage(UIImages.petEffect2, labelPosX, labelPosY - 40, 3);
				    markerVisible = false;
			    break;
			}
		}
	}
	
	public final void paintOverlay2(Graphics g2) {
		// Actions 0 to 6 draw the full set, 7 leaves out the HP bar and status bar, 8 and 9 draw
		// only the animation, and 10 adds the buff icon. Any other action draws only the selection
		// indicator.
		switch (action) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6: paintBack(g2);
			drawLabel(g2);
			paintNameBar(g2);
                        drawHpBar(g2);
			paintStatusBar(g2);
			break;
		case 7: paintBack(g2);
			drawLabel(g2);
			paintNameBar(g2);
			break;
		case 8: renderAnimation(g2);
			drawAnimation(g2);
			break;
		case 9: renderAnimation(g2);
			break;
                case 10: paintBack(g2);
			drawLabel(g2);
			paintNameBar(g2);
                        drawHpBar(g2);
                        drawBuffIcon(g2);
			paintStatusBar(g2);
			break;
		}
                
                // Drawn last so that it sits on top of everything drawn above.
                drawSelectionIndicator(g2);
	}
	
	/**
	 * Same action table as paintOverlay2, but it uses paintFront, which draws a large shadow and
	 * the body, instead of paintBack.
	 */
	public final void paintByState(Graphics g2) {
		switch (action) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6: paintFront(g2);
			drawLabel(g2);
			paintNameBar(g2);
                        drawHpBar(g2);
			paintStatusBar(g2);
			break;
		case 7: paintFront(g2);
			drawLabel(g2);
			paintNameBar(g2);
			break;
		case 8: renderAnimation(g2);
			drawAnimation(g2);
			break;
		case 9: renderAnimation(g2);
			break;
                case 10: paintFront(g2);
			drawLabel(g2);
			paintNameBar(g2);
                        drawHpBar(g2);
                        drawBuffIcon(g2);
			paintStatusBar(g2);
			break;
                }
                
                drawSelectionIndicator(g2);
	}
	
	public final void paintBack(Graphics g2) {
		// Converts world coordinates to screen coordinates. For example, posX 300 with cameraX 180
		// draws at x 120.
		int rx = posX - TileMap.getCameraX();
		int ry = posY - TileMap.getCameraY();
		g2.setColor(0);
		paintShadowSmall(g2, rx, ry);
		drawSelected(g2, rx, ry);
		drawAt(g2, rx, ry);
	}
	
	public final void paintFront(Graphics g2) {
		int rx = posX - TileMap.getCameraX();
		int ry = posY - TileMap.getCameraY();
		g2.setColor(0);
		paintShadowLarge(g2, rx, ry);
		paintBodyAt(g2, rx, ry);
	}
        
        private void drawHpBar(Graphics g2) {
                final int screenX = posX - TileMap.getCameraX();
                final int screenY = posY - TileMap.getCameraY();
                // getRank() is used as a height above the unit's position, and the bar sits 10
                // pixels above that.
                BattleManager.drawPulse(g2, screenX, screenY - getRank() - 10);
        }
        
        private void drawBuffIcon(Graphics g2) {
                final int screenX = posX - TileMap.getCameraX();
                final int screenY = posY - TileMap.getCameraY();
                final int iconY = screenY - getRank() - 10;
                // Anchor 33 is HCENTER|BOTTOM, so the icon's bottom centre rests on the computed
                // point.
                g2.drawImage(UIImages.autoMoveIcon, screenX, iconY, 33);
        }
	
        /**
         * Shared by drawing, update, onIdle, handlePointerPress and onTargetSelected. It is
         * changed only through setLocked, which also swaps the side-icon mode.
         */
        private boolean locked = false;
	private void drawSelectionIndicator(Graphics g2) {
                // Drawn only while locked, at the same spot as the buff icon, so with action 10
                // the two images overlap.
                if (!locked) return;
		final int screenX = posX - TileMap.getCameraX();
                final int screenY = posY - TileMap.getCameraY();
                final int iconY = screenY - getRank() - 10;
                g2.drawImage(UIImages.guajiIcon, screenX, iconY, 33);
	}
        
        public final void drawHud(Graphics g) {
        }
        
        private boolean seekingTarget = true;
        /**
         * The order of steps matters. First the selection is validated, then auto-search runs,
         * then the locked attack, movement, the position report, arrival handling, and finally the
         * camera scroll and clearing of listC.
         */
        public final void update() {
                // Any of four cases reselects this unit and turns searching on: nothing is
                // selected, the selection is inactive, the selection is this unit, or it lies
                // beyond CHASE_RANGE. Otherwise seekingTarget keeps its last value.
                if (GameController.getSelectedObject() == null) {
                        GameController.setSelectedObject(this);
                        seekingTarget = true;
                } else if (!GameController.getSelectedObject().active){
                        GameController.setSelectedObject(this);
                        seekingTarget = true;
                } else if (GameController.getSelectedObject() == this) {
                        seekingTarget = true;
                } else if (!GameController.isWithinRange(posX, posY, GameController.getSelectedObject().posX, GameController.getSelectedObject().posY, CHASE_RANGE)) {
                        GameController.setSelectedObject(this);
                        seekingTarget = true;
                }
                // Takes the first listC entry that matches the side-icon mode. Mode 0 takes any
                // entry, 1 takes levels 2 to 4, and 2 takes level 1 with defense 3. With no match
                // it falls back to the first entry, and it selects only within SEARCH_RANGE.
                if (seekingTarget) {
                        GameObject closest = null;
                        GameController.listC.resetCursor();
                        GameObject current = GameController.listC.getFirst();
                        for (; current != null; current = GameController.listC.next()) {
                                switch (BattleManager.getSideIcon()) {
                                        case 0:closest = current; break;
                                        case 1:
                                                switch (current.level) {
                                                        case 2:
                                                        case 3:
                                                        case 4:closest = current; break;
                                                }
                                                break;
                                        case 2:
                                                if (current.level == 1 && current.getDefense() == 3) closest = current;
                                                break;
                                }
                                // Stops at the first match, so list order decides which target
                                // wins.
                                if (closest != null) break;
                        }
                        if (closest == null) closest = GameController.listC.getFirst();
                        if (closest != null && GameController.isWithinRange(posX, posY, closest.posX, closest.posY, SEARCH_RANGE)) 
                                GameController.setSelectedObject(closest);
                }
                
                // While locked, a selected level-2 object is acted on every update, using the same
                // call that key 14 makes.
                if (locked) {
                        GameObject co = GameController.getSelectedObject();
                        if (co != null) {
                                if (co.level == 2) {
                                        BattleManager.setSelectedSkill(BattleManager.getPendingSkill());
                                        onTargetSelected(co);
                                }
                        }
                }
                
		switch (direction) {
		case 0: walkAlongPath();break;
                case 1:
		case 2: updateIdleState();break;
		}
		
		// width and height hold the last x and y that were sent. The check compares against x and
		// y, but the packet body carries posX, posY and the facing state.
		if (height != y || width != x) {
			width = x;
			height = y;
			ByteStream os2 = new ByteStream();
			os2.writeInt(posX);
                        os2.writeInt(posY);
                        os2.writeByte(state);
                        NetworkClient.getInstance().sendCommandWithBody(262146, os2);
			os2.release();
                }
                
                boolean handled = false;
		// The linked object's level picks the action. handled becomes true only if the object was
		// in reach and acted on, and levels other than 1 to 4 leave it false.
		if (isMoving) {
                    if (getMapLayer() != null) {
                        GameObject target;
                        switch ((target = getMapLayer()).level) {
                            case 1: if (handled = canAttack(getMapLayer())) {
                                    GameController.setSelectedObject(getMapLayer());
                                    seekingTarget = false;
                                    engage(getMapLayer());
                            } break;
                            case 2: if (handled = BattleManager.isInRange(getMapLayer())) {
                                    setState((byte) 1);
                                    GameController.setSelectedObject(getMapLayer());
                                    seekingTarget = false;
                                    BattleManager.finishSkill();
                                    if (locked) sendAttackRequest(getMapLayer());
                            } break;
                            case 3: if (handled = isInRange(getMapLayer())) {
                                    setState((byte) 0);
                                    GameController.setSelectedObject(getMapLayer());
                                    seekingTarget = false;
                                    sendInteract(getMapLayer());
                            } break;
                            case 4: if (handled = isInRange(getMapLayer())) {
                                GameController.setSelectedObject(getMapLayer());
                                seekingTarget = false;
                                repurchase(getMapLayer());
                            } break;
                        }
                    }

                    // If nothing was reached, movement stops. Any key consumed on that frame also
                    // resets the state to 0 and sends a cancel-style command.
                    if (handled) {
                            stopAnimation2();
                    } else { 
                            stopMoving();
                            if (GameCanvas.consumeAnyKey()) {
                                    setState((byte) 0);
                                    stopAnimation2();
                                    NetworkClient.getInstance().sendCommand(262166);
                            }
                    }
                }

		// listC is emptied at the end of every update, so the next scan sees only the entries
		// added after this point.
		TileMap.scrollCamera(posX, posY);
                GameController.clearListC();
	}
	
        /**
         * Direction 0 and directions 1 and 2 dispatch identically by action. Actions 0 and 1 share
         * the normal handler, 4 and 5 share swim, and actions of 7 and above move nothing.
         */
        public final void onIdle() {
            switch (direction) {
                case 0:
                    switch (action) {
                        case 0: handleMoveNormal();break;
                        case 1: handleMoveNormal();break;
                        case 2: handleMoveWalk();break;
                        case 3: handleMoveRun();break;
                        case 4: case 5: handleMoveSwim();break;
                        case 6: handleMoveFly();break;
                    }
                    break;
                case 1:
                case 2:
                    switch (action) {
                        case 0: handleMoveNormal();break;
                        case 1: handleMoveNormal();break;
                        case 2: handleMoveWalk();break;
                        case 3: handleMoveRun();break;
                        case 4: case 5: handleMoveSwim();break;
                        case 6: handleMoveFly();break;
                    }
                    break;
            }
            
            // Key 15 cycles the selection through listC.
            if (isKeyPressed(15)) selectNextTarget();
            
            // Key 0 sends one of two commands depending on locked, so the same key toggles between
            // the two requests.
            if (locked) {
                if (isKeyPressed(0)) {
                    System.out.println("C_ nâng Hằng");
                    NetworkClient.getInstance().sendCommand(2031623);
                    return;
                }
            } else if (isKeyPressed(0)) {
                System.out.println("Yêu cầu C_ treo");
                NetworkClient.getInstance().sendCommand(2031622);
            } 
        }
        
        /**
         * Handles taps above a 20-pixel bottom strip. While locked, any such tap only sends the
         * unlock command and returns.
         */
        public final void handlePointerPress() {
                if (GameCanvas.tapInRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 20)) {
                        if (locked) {
                                NetworkClient.getInstance().sendCommand(2031623);
                                return;
                        }
                        int x = GameCanvas.pointerX;
                        int y = GameCanvas.pointerY;
                        // Converts the tap to world coordinates. For example, pointerX 50 with
                        // cameraX 200 gives 250.
                        x += TileMap.getCameraX();
                        y += TileMap.getCameraY();
                        GameObject layer = null;
                        GameController.listB.resetCursor();
                        GameObject current = GameController.listB.getFirst();
                        // Picks the first listB object within 10 of the tap and skips levels 0, 5
                        // and 7, so those can never be tapped as targets.
                        for (; current != null; current = GameController.listB.next()) {
                            switch (current.level) {
                                case 0: continue;
                                case 5: continue;
                                case 7: continue;
                            }
                            if (GameController.isWithinRange(current.posX, current.posY, x, y, 10)) {
                                layer = current;
                                break;
                            }
                        }
                        if (layer == null) {
                            // Đặt đối tượng liên kết về giá trị mặc định
                                setMapLayer(null);
                                setPath(x, y);
                                BattleManager.showTouchMarker(x, y);
                        } else {
                            seekingTarget = false;
                            BattleManager.setSelectedSkill(BattleManager.getPendingSkill());
                            GameController.setSelectedObject(layer);
                            onTargetSelected(layer);
                        }
                } 
        }
        
        /**
         * Keys 11, 13, 10 and 12 map to directions 0 to 3 (up, down, left, right by
         * setBodyOffset's signs), checked in that order. The direction is stored in state, a step
         * is tried, and setState(2) runs on every frame a key is held.
         */
        private void handleMoveNormal() {
                if (isKeyHeld(11)) {
                        if (state != 0) {
                                state = 0;
                        }
                        setBodyOffset(0);
                        setState((byte) 2);
                } else if (isKeyHeld(13)) {
                        if (state != 1) {
                                state = 1;
                        }
                        setBodyOffset(1);
                        setState((byte) 2);
                } else if (isKeyHeld(10)) {
                        if (state != 2) {
                                state = 2;
                        }
                        setBodyOffset(2);
                        setState((byte) 2);
                } else if (isKeyHeld(12)) {
                        if (state != 3) {
                                state = 3;
                        }
                        setBodyOffset(3);
                        setState((byte) 2);
                }
                
                // Key 14 acts on the current selection; if nothing is selected, onTargetSelected
                // selects this unit instead.
                if (isKeyPressed(14)) {
                        BattleManager.setSelectedSkill(BattleManager.getPendingSkill());
                        onTargetSelected(GameController.getSelectedObject());
                }
        }
        
        /**
         * Unlike the normal handler, this calls setState(2) only when the facing changes, and it
         * calls setState(0) when no direction key is held.
         */
        private void handleMoveWalk() {
                if (isKeyHeld(11)) {
                        if (state != 0) {
                                state = 0;
                                setState((byte) 2);
                        }
                        setBodyOffset(0);
                } else if (isKeyHeld(13)) {
                        if (state != 1) {
                                state = 1;
                                setState((byte) 2);
                        }
                        setBodyOffset(1);
                } else if (isKeyHeld(10)) {
                        if (state != 2) {
                                state = 2;
                                setState((byte) 2);
                        }
                        setBodyOffset(2);
                } else if (isKeyHeld(12)) {
                        if (state != 3) {
                                state = 3;
                                setState((byte) 2);
                        }
                        setBodyOffset(3);
                } else setState((byte) 0);
        }
        
        /**
         * Same key-to-direction mapping and step as the normal handler, but it never calls
         * setState and has no key-14 action.
         */
        private void handleMoveRun() {
                if (isKeyHeld(11)) {
                        if (state != 0) {
                                state = 0;
                        }
                        setBodyOffset(0);
                } else if (isKeyHeld(13)) {
                        if (state != 1) {
                                state = 1;
                        }
                        setBodyOffset(1);
                } else if (isKeyHeld(10)) {
                        if (state != 2) {
                                state = 2;
                        }
                        setBodyOffset(2);
                } else if (isKeyHeld(12)) {
                        if (state != 3) {
                                state = 3;
                        }
                        setBodyOffset(3);
                } 
        }
        
        /**
         * Same mapping as handleMoveRun: it sets the facing and tries a step without any setState
         * call.
         */
        private void handleMoveSwim() {
                if (isKeyHeld(11)) {
                        if (state != 0) {
                                state = 0;
                        }
                        setBodyOffset(0);
                } else if (isKeyHeld(13)) {
                        if (state != 1) {
                                state = 1;
                        }
                        setBodyOffset(1);
                } else if (isKeyHeld(10)) {
                        if (state != 2) {
                                state = 2;
                        }
                        setBodyOffset(2);
                } else if (isKeyHeld(12)) {
                        if (state != 3) {
                                state = 3;
                        }
                        setBodyOffset(3);
                }
        }

        /**
         * Same mapping as handleMoveRun and handleMoveSwim, with no state change and no key-14
         * action.
         */
        private void handleMoveFly() {
                if (isKeyHeld(11)) {
                        if (state != 0) {
                                state = 0;
                        }
                        setBodyOffset(0);
                } else if (isKeyHeld(13)) {
                        if (state != 1) {
                                state = 1;
                        }
                        setBodyOffset(1);
                } else if (isKeyHeld(10)) {
                        if (state != 2) {
                                state = 2;
                        }
                        setBodyOffset(2);
                } else if (isKeyHeld(12)) {
                        if (state != 3) {
                                state = 3;
                        }
                        setBodyOffset(3);
                }
        }
        
        /**
         * Probes the tile one moveStep ahead and moves only if that tile is in bounds and not
         * empty. For example, moveStep 4 with dir 3 at posX 100 probes x 104. A dir outside 0 to 3
         * probes the unit's own tile.
         */
        public final void setBodyOffset(int dir) {
                int offsetX = 0;
                int offsetY = 0;
                switch (dir) {
                        case  0: offsetX = 0; offsetY = -moveStep; break;
                        case  1: offsetX = 0; offsetY = moveStep; break;
                        case  2: offsetX = -moveStep; offsetY = 0; break;
                        case  3: offsetX = moveStep; offsetY = 0;
                }
                final MapTile tile = TileMap.toTileCoords(posX + offsetX, posY + offsetY);
                int tileX = tile.offsetX;
                int tileY = tile.offsetY;
                if (TileMap.inBounds(tileX, tileY))
                        if (!TileMap.isEmptyTile(tileX, tileY)) {
                                // The tile checks run in this order, and a tile that passes
                                // neither branch leaves the unit where it is.
                                if (TileMap.isBlockedTile(tileX, tileY)) {
                                        moveTo(offsetX, offsetY);
                                } else if (TileMap.isSpecialTile(tileX, tileY)) {
                                        // The exit direction uses a different axis mapping: 0 is
                                        // negative x, 1 positive x, 2 negative y and 3 positive y,
                                        // each by STEP_SIZE 3 rather than moveStep.
                                        dir = TileMap.findExitDirection(dir, tileX, tileY);
                                        offsetX = 0; offsetY = 0;
                                        switch (dir) {
                                                case  0: offsetX = -STEP_SIZE; break;
                                                case  1: offsetX = STEP_SIZE; break;
                                                case  2: offsetY = -STEP_SIZE; break;
                                                case  3: offsetY = STEP_SIZE;
                                        }
                                        moveTo(offsetX, offsetY);
                                }
                        }
        }
        
        /**
         * Wraps GameCanvas.consumeKey, while isKeyHeld below wraps GameCanvas.isKeyPressed; the
         * names of the wrappers do not match the names of the calls they make.
         */
        private static boolean isKeyPressed(int keyCode) {
                return GameCanvas.consumeKey(keyCode) ? true : false;
        }

        private static boolean isKeyHeld(int keyCode) {
                return GameCanvas.isKeyPressed(keyCode) ? true : false;
        }
        
        /**
         * Advances with wraparound: index 2 in a list of 3 gives (2 + 1) % 3 = 0. If the selection
         * is not in listC, it takes the first entry, which is null when the list is empty.
         */
        public final void selectNextTarget() {
            GameObject current = GameController.selectedObject;
            final int currentIndex = GameController.listC.indexOf(current);
            if (currentIndex == -1) {
                    GameController.setSelectedObject(GameController.listC.getFirst());
                    seekingTarget = false;
            } else {
                    GameController.setSelectedObject(GameController.listC.get((currentIndex + 1) % GameController.listC.getSize()));
                    seekingTarget = false;
            }
        }

	public final void setSeekingTarget(boolean flag) {
		seekingTarget = flag;
	}
	
	/**
	 * For example, with posX 100 and x1 140 the x distance 40 is under 50, but a y distance of 60
	 * still returns true.
	 */
	public final boolean isFarFrom(int x1, int y1) {
		if (Math.abs(x1 - posX) < NEAR_RANGE && Math.abs(y1 - posY) < NEAR_RANGE)
			return false;
		return true;
	}
	
	/**
	 * Fields must be read in this exact order: two bytes are read and dropped, the third int goes
	 * to this.y and the fourth to this.x. The byte read as pet becomes moveStep, and the int read
	 * as speed is stored in exp.
	 */
	public final void readState(ByteStream byte1) {
                final int id = byte1.readInt();
                final String name = byte1.readUTF();
                byte1.readByte();
                final byte skinIndex = byte1.readByte();
                final short level = byte1.readShort();
                byte1.readByte();
                final int x = byte1.readInt();
                final int y = byte1.readInt();
                final int newY = byte1.readInt();
                final int newX = byte1.readInt();
                final int exp = byte1.readInt();
                final int hp = byte1.readInt();
                final int defense = byte1.readInt();
                final int maxHp = byte1.readInt();
                final byte flag = byte1.readByte();
                final int speed = byte1.readInt();
                final byte direction = byte1.readByte();
                final byte pet = byte1.readByte();
                // The extra byte for updatePet and the four trailing blocks sit in the stream
                // after the fixed fields, so these calls must stay in this order.
                updatePet(byte1.readByte());
                loadAvatar(skinIndex);
                readSkinData(byte1);
                readEquipment(byte1);
                readUnusedFlag(byte1);
                readUnusedOption(byte1);
                typeId = id;
                setLevel(level);
                posX = x;
                posY = y;
                this.x = newX;
                this.y = newY;
                setPriority(skinIndex);
                this.name = name;
                setHeight(hp);
                setAnchorX(maxHp);
                setPivotX(exp);
                setDepth(defense);
                setAction(flag);
                moveStep = pet;
                initHpBar();
                this.exp = speed;
                // Applies the direction byte by trying one step through setBodyOffset, then
                // centres the camera on the received position.
                setBodyOffset(direction);
                TileMap.centerCamera(x, y);
	}
	
        /**
         * A type of -1 stops after storing the type. Otherwise the package loads only while
         * petData is null, the sprite is set up only when it has no parts, and the type picks the
         * looping sequence.
         */
        public final void updatePet(byte type) {
                setPetType(type);
                if (type == -1) return;
                if (petData == null)
                        petData = SpriteCache.loadPackage("/pet/pet_", 0);
                if (petSprite.getParts() == null)
                        petSprite.setup(petData.frames, petData.info);
                petSprite.setLooping(true);
                petSprite.setSequence(type);
        }
	
	/**
	 * The four ints go to attackMax, attackMin, defenseMax and defenseMin in the order they are
	 * read.
	 */
	public final void readPosition(ByteStream byte1) {
		final int n = byte1.readInt();
		final int x1 = byte1.readInt();
		final int n2 = byte1.readInt();
		final int y1 = byte1.readInt();
		attackMax = n;
		attackMin = x1;
		defenseMax = n2;
		defenseMin = y1;
	}
	
	/**
	 * Returns before reading anything while paused (set by startRespawn). A targetHp of -1 leaves
	 * the target's bar unchanged, and an unknown skill id skips the cooldown.
	 */
	public final void readAttackResult(ByteStream byte1) {
                if (paused) return;
                final int targetId = byte1.readInt();
                final byte hitType = byte1.readByte();
                final byte targetHp = byte1.readByte();
		final byte skillStatus = byte1.readByte();
		final int n4 = byte1.readInt();
		// The object found by id is cast to BattleUnit, so the id must refer to a battle unit.
		// Hitting another unit also selects it and stops auto-search.
		final BattleUnit actor = (BattleUnit)GameController.findById(targetId);
		if (actor == null) {
                        System.out.println("Mục tiêu của cuộc tấn công không có gì! ! !");
			return;
		}
		if (actor != this) {
                        GameController.setSelectedObject(actor);
			seekingTarget = false;
		}
		if (targetHp != -1)
                        actor.setHpBarValue(targetHp);
		state = skillStatus;
		changeStateFromInput(hitType);
		final HotbarSlot slot = BattleManager.findSkillById(n4);
		if (slot == null) return;
                slot.startCooldown();
                slot.startGreenFlash();
	}
	
	/**
	 * Sets paused, so readAttackResult ignores results until it is cleared, then switches to state
	 * 7 and stops the current animation.
	 */
	public final void startRespawn() {
		resetAnimTimer(8);
		paused = true;
		setState((byte)7);
		stopAnimation2();
	}
        
        /**
         * Level 0 opens the NPC menu. Levels 1 to 4 act only when in reach; otherwise they fall
         * through to walking, as does any other level.
         */
        public final void onTargetSelected(GameObject obj) {
            if (obj == null) {
                    GameController.setSelectedObject(this);
                    return;
            }
            // Level 2 uses BattleManager's range and level 1 uses canAttack, which depends on
            // defense. Levels 3 and 4 use ATTACK_RANGE.
            switch (obj.level) {
                    case 0: BattleManager.showNpcMenu(); return;
                    case 1:
                            if (canAttack(obj)) {
                                engage(obj);
                                seekingTarget = false;
                                return;
                            }
                            break;
                    case 2:
                            if (BattleManager.isInRange(obj)) {
                                BattleManager.finishSkill();
                                if (locked) sendAttackRequest(obj);
                                return;
                            }
                            break;
                    case 3:
                            if (isInRange(obj)) {
                                    setState((byte) 0);
                                    sendInteract(obj);
                                    seekingTarget = false;
                                    return;
                            }
                            break;
		case 4:
                        if (isInRange(obj)) {
                            seekingTarget = false;
                            repurchase(obj);
                            return;
                        } break;
            }
            // Reached only when the object could not be acted on yet. It becomes the linked
            // object of the shape, which walks a path to it.
            final int cx = obj.posX;
            final int cy = obj.posY;
            GameController.getSelectedShape().setMapLayer(obj);
            GameController.getSelectedShape().setPath(cx, cy);
        }

	/**
	 * Defenses 0, 2 and 4 use ATTACK_RANGE and defense 3 uses BattleManager's range. Defense 1 and
	 * any other value return false, so such objects are always walked to.
	 */
	private boolean canAttack(GameObject obj) {
		switch (obj.getDefense()) {
            case 0:
            case 4:
                    if (isInRange(obj)) return true;
                    break;
            case 2: if (isInRange(obj)) return true;break;
            case 3:
                   if (BattleManager.isInRange(obj)) return true;
		}
		return false;
	}

	/**
	 * Only called after canAttack returned true. Defense 1 has a case here but canAttack never
	 * allows it.
	 */
	private void engage(GameObject obj) {
		switch (obj.getDefense()) {
                case 0:
                case 4:
                        setState((byte) 0);
                        BattleManager.showItemMenu();
                        return;
                case 1: return;
                case 2:
                        setState((byte) 0);
                        BattleManager.showItemMenuWithExtra();
                        return;
                case 3:
                        setState((byte) 1);
                        BattleManager.finishSkill();
		}
        }

	/**
	 * Box or distance semantics come from GameController.isWithinRange, called here with
	 * ATTACK_RANGE 30.
	 */
	private boolean isInRange(GameObject target) {
            // Kiểm tra xem đối tượng có trong phạm vi tấn công hay không
            if (GameController.isWithinRange(posX, posY, target.posX, target.posY, ATTACK_RANGE)) return true;
            return false;
	}

	/**
	 * The body is only the target's typeId; this is sent only while locked, after finishSkill.
	 */
	private static void sendAttackRequest(GameObject obj) {
		final int id = obj.typeId;
		final ByteStream os2 = new ByteStream();
		os2.writeInt(id);
		NetworkClient.getInstance().sendCommandWithBody(2031624, os2);
	}

	/**
	 * Sends the target id and then shows the waiting screen until the server answers.
	 */
	private static void sendInteract(GameObject obj) {
		final int id = obj.typeId;
		final ByteStream os2 = new ByteStream();
		os2.writeInt(id);
		NetworkClient.getInstance().sendCommandWithBody(458753, os2);
                GameCanvas.showWaiting();
	}

	/**
	 * Gửi yêu cầu mua lại
	 */
	private void repurchase(GameObject obj) {
		// obj must be an ExtraMaterialPanel, or the cast throws. The body carries the selected
		// object's typeId, so both callers select obj before calling this.
		final int rate = ((ExtraMaterialPanel)obj).getRate();
		setState((byte)6);
		final ByteStream os2 = new ByteStream();
		os2.writeInt(GameController.getSelectedObject().typeId);
                os2.writeInt(0);
		os2.writeByte(state);
		NetworkClient.getInstance().sendCommandWithBody(262147, os2);
		BattleManager.getInstance().showMessage("Mua lại", rate, -1, null);
	}
        
        public final void setPaused(boolean flag) {
                paused2 = flag;
        }
        
        public final boolean isPaused() {
            return paused2;
        }
        
        /**
         * Holds the side-icon mode from before locking. Calling setLocked(true) while already
         * locked saves 1, so a later unlock restores 1.
         */
        private int savedState;
        public final void setLocked(boolean flag) {
                locked = flag;
                if (flag) {
                        savedState = BattleManager.getSideIcon();
                        // Mode 1 makes update's auto-search prefer objects of levels 2 to 4.
                        BattleManager.setSideIcon(1);
                } else
                        BattleManager.setSideIcon(savedState);
        }
        
        /**
         * barValue, guildId, guildRank, attackValue and sceneInstance are filled only by the
         * setters and readControl below, not by readState.
         */
        private int barValue;
        private int guildId;
        private byte guildRank;
        private int attackValue;
        private byte sceneInstance;
        
        /**
         * XP energy, 0 to 10 (0x1040013). The HUD fills barXP with it and flashes the bar at 10.
         */
        public final void setEffect(byte value) {
                // Stored as given, with no range check.
                barValue = value;
        }
        
        public final int getBarValue() {
                return barValue;
        }
        
        /**
         * Guild of the own character (0x1040111): int guild id (0 = none), then byte rank (0
         * member, 1, 6, 7, 8 deputy, 9 leader). readState does not carry them.
         */
        public final void readControl(ByteStream bs) {
                // Reads the guild id int first and then the rank byte, matching the stream order.
                guildId = bs.readInt();
                guildRank = bs.readByte();
        }
        
        public final int getGuildId() {
                return guildId;
        }
        
        public final byte getGuildRank() {
                return guildRank;
        }
        
        /**
         * The int of 0x104000C; the direction byte after it goes to setBodyOffset.
         */
        public final void setAttackValue(int value) {
                // Only stored here; getters for it are outside this class's shown members.
                attackValue = value;
        }
        
        /**
         * The scene or instance id of 0x1040115.
         */
        public final void setSceneInstance(byte value) {
                // Only stored here, the same way as attackValue.
                sceneInstance = value;
        }
}
