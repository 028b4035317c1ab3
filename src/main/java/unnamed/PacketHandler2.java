/*
 * Dispatches incoming messages by numeric type, reading each payload field by field from the
 * ByteStream and handing the values to GameController, BattleManager or the selected PetBattler.
 * Each case reads in a fixed wire order, so adding or reordering a read shifts every later field.
 * An unmatched type returns without reading anything, leaving its payload in the stream. The
 * default attack built by one message is stored as the pending skill and reused when the skill
 * list is rebuilt or a target is confirmed.
 */
package unnamed;

import view.canvas.GameCanvas;

public final class PacketHandler2 {
	private static PacketHandler2 instance = null;

	/**
	 * Creates the single shared instance on first use.
	 */
	public static PacketHandler2 getInstance() {
		if (instance == null)
			instance = new PacketHandler2();
		return instance;
	}

	public final void handleMessage(int type, ByteStream bs) {
		switch (type) {
			case 17039361:
				GameController.moveObject(bs);
				return;
			case 17039365:
				GameController.resizeObject(bs);
				return;
			// Payload is a byte group count; per group, a byte slot count; per slot, an int skill
			// id then a byte position; finally a byte page. For example, one group with two slots
			// reads 1+1+2×(4+1)+1 = 13 bytes.
			case 17039370:
				BattleManager.clearSkillSlots();
				byte groupCount = bs.readByte();
				for (int group = 0; group < groupCount; group++) {
					byte slotCount = bs.readByte();
					for (int slot = 0; slot < slotCount; slot++) {
						HotbarSlot slotItem = BattleManager.findSkillById(bs.readInt());
						// The skill id is read on the previous line, so it precedes the position
						// byte on the wire.
						BattleManager.setSkillSlot(group, bs.readByte(), slotItem);
					}
				}
				BattleManager.selectSkillPage(bs.readByte());
				return;
			case 17039372:
				PetBattler pet = GameController.getSelectedShape();
				pet.setAttackValue(bs.readInt());
				byte offset = bs.readByte();
				pet.setBodyOffset(offset);
				return;
			case 17039373:
				int attackId = bs.readInt();
				int attackValue = bs.readInt();
				// The raw time is divided by 120 with integer truncation, so 2400 becomes 20 and
				// anything under 120 becomes 0.
				int attackTime = bs.readInt() / 120;
				byte attackLevel = bs.readByte();
				HotbarSlot attack = new HotbarSlot();
				attack.setSubState(1);
				attack.setValue(attackValue);
				attack.setSkillId(attackId);
				attack.setCooldownMax(attackTime);
				attack.setIconIndex(attackLevel);
				attack.setStackCount(1);
				// Kept as the pending skill so the skill-list and target messages can reselect it.
				BattleManager.setPendingSkill(attack);
				return;
			case 17039374:
				BattleManager.clearSkills();
				// Each entry starts with an int id and a byte type; the type decides how many more
				// fields follow, and a type outside 0 to 3 reads nothing further.
				byte itemCount = bs.readByte();
				for (int i = 0; i < itemCount; i++) {
					int itemId = bs.readInt();
					HotbarSlot item = new HotbarSlot();
					byte itemType = bs.readByte();
					item.setSubState(itemType);
					switch (itemType) {
						case 1:
						// Types 1 and 3 read int value, int time, byte level and byte flag, for
						// 4+4+1+1 = 10 bytes.
						case 3: {
							byte flag = 0;
							int itemValue = bs.readInt();
							int itemTime = bs.readInt() / 120;
							byte itemLevel = bs.readByte();
							flag = bs.readByte();
							item.setBusy(false);
							// Only a flag of exactly 1 marks the slot busy; any other value leaves
							// it free.
							if (flag == 1)
								item.setBusy(true);

							item.setSkillId(itemId);
							item.setValue(itemValue);
							item.setCooldownMax(itemTime);
							item.setIconIndex(itemLevel);
							item.setStackCount(1);
							break;
						}
						case 2: {
							int itemValue = bs.readInt();
							item.setSkillId(itemId);
							item.setValue(itemValue);
							item.setStackCount(1);
							break;
						}
						// Type 0 reads int value, int time and a short that becomes the stack
						// count.
						case 0: {
							short itemState = 0;
							int itemValue = bs.readInt();
							int itemTime = bs.readInt() / 120;
							itemState = bs.readShort();
							item.setSkillId(itemId);
							item.setValue(itemValue);
							item.setCooldownMax(itemTime);
							item.setStackCount(itemState);
							break;
						}
					}
					BattleManager.addSkill(item);
				}
				// Reselects the default attack as the selected skill after the list is rebuilt.
				BattleManager.setSelectedSkill(BattleManager.getPendingSkill());
				return;
			case 17039375:
				// Each entry is an int id, a byte state and a boolean; every id must match a skill
				// already added, since the slot is used without a null check.
				byte resultCount = bs.readByte();
				for (int i = 0; i < resultCount; i++) {
					int slotId = bs.readInt();
					byte state = bs.readByte();
					boolean used = bs.readBoolean();
					HotbarSlot slot = BattleManager.findSkillById(slotId);
					// A state of -1 leaves the slot's stack count unchanged.
					if (state != -1)
						slot.setStackCount(state);

					if (used)
						slot.startCooldown();
				}
				return;
			case 17039376:
				// An id with no matching object clears the map layer and paths the player to the
				// given coordinates; a match selects the pending skill, targets the object and
				// hides the waiting indicator.
				int targetId = bs.readInt();
				int targetX = bs.readInt();
				int targetY = bs.readInt();
				GameController.getSelectedShape().setLocked(false);
				GameObject target;
				if ((target = GameController.findById(targetId)) == null) {
					GameController.getSelectedShape().setMapLayer((GameObject) null);
					GameController.getSelectedShape().setPath(targetX, targetY);
					SceneManager.getInstance().clear();
					BattleManager.resetMenus();
				} else {
					BattleManager.setSelectedSkill(BattleManager.getPendingSkill());
					GameController.getSelectedShape().onTargetSelected(target);
					BattleManager.resetMenus();
					SceneManager.getInstance().clear();
					GameCanvas.hideWaiting();
				}
				return;
			case 17039377:
				BattleManager.setProgress(bs.readShort());
				return;
			case 17039379:
				byte effect = bs.readByte();

				PetBattler player;
				// With no selected player the effect byte is still consumed before logging and
				// returning.
				if ((player = GameController.getSelectedShape()) == null) {
					Utils.logError("\u66f4\u65b0Player\u51fa\u9519\uff0c\u5bf9\u8c61\u4e0d\u5b58\u5728");
					return;
				}
				player.setEffect(effect);
				return;
			case 17039380:
				byte step = bs.readByte();

				// Steps 0 to 4 map directly to the same icon state; any other value is consumed
				// and ignored.
				switch (step) {
					case 0:
						BattleManager.getInstance().setIconState(0);
						return;
					case 1:
						BattleManager.getInstance().setIconState(1);
						return;
					case 2:
						BattleManager.getInstance().setIconState(2);
						return;
					case 3:
						BattleManager.getInstance().setIconState(3);
						return;
					case 4:
						BattleManager.getInstance().setIconState(4);
						return;
				}
				return;
			case 17039381:
				BattleManager.getInstance().interruptMessage();
				return;
			case 17039392:
				GameController.getSelectedShape().setLocked(true);
				return;
			case 17039393:
				GameController.getSelectedShape().selectNextTarget();
				return;
			case 17039394:
				GameController.getSelectedShape().setLocked(false);
				return;
			case 17039395:
				boolean revenge = bs.readBoolean();

				BattleManager.getInstance().setStatusIconVisible(revenge);
				return;
			case 17039396:
				BattleManager.setSideIcon(bs.readByte());
				return;
			// These cases use the selectedShape field directly and leave the rest of the payload
			// to the shape's own reader.
			case 17039633:
				GameController.selectedShape.readControl(bs);
				return;
			case 17039634:
				GameController.selectedShape.readState(bs);
				return;
			case 17039635:
				PetBattler.readUnusedFlag(bs);
				return;
			case 17039636:
				PetBattler.readUnusedOption(bs);
				return;
			case 17039637:
				byte sceneInstance = bs.readByte();
				GameController.selectedShape.setSceneInstance(sceneInstance);
				return;
		}
	}
}
