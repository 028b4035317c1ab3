package unnamed;

import view.canvas.GameCanvas;

public final class PacketHandler2 {
	private static PacketHandler2 instance = null;

	public static PacketHandler2 getInstance() {
		if (instance == null)
			instance = new PacketHandler2();
		return instance;
	}

	/**
	 * Each case reads its fields in the exact order the sender wrote them, and one misread shifts
	 * every later field. Unknown types consume nothing.
	 */
	public final void handleMessage(int type, ByteStream bs) {
		switch (type) {
			case 17039361:
				GameController.loadData(bs);
				return;
			case 17039365:
				GameController.updateData(bs);
				return;
			case 17039370:
				BattleManager.resetBattle();
				// Counts are signed bytes, so values of 128 or more read as negative and the loop
				// runs zero times.
				byte groupCount = bs.readByte();
				for (int group = 0; group < groupCount; group++) {
					byte slotCount = bs.readByte();
					for (int slot = 0; slot < slotCount; slot++) {
						HotbarSlot slotItem = BattleManager.getSlot(bs.readInt());
						// The slot id is read before its position byte, and the group index comes
						// from the loop counter, not the stream.
						BattleManager.placeSlot(group, bs.readByte(), slotItem);
					}
				}
				BattleManager.setCurrentIndex(bs.readByte());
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
				// Integer division by 120, so 600 gives 5 and anything under 120 gives 0.
				int attackTime = bs.readInt() / 120;
				byte attackLevel = bs.readByte();
				HotbarSlot attack = new HotbarSlot();
				attack.setType(1);
				attack.setValue(attackValue);
				attack.setId(attackId);
				attack.setTime(attackTime);
				attack.setLevel(attackLevel);
				attack.setState(1);
				BattleManager.addAttack(attack);
				return;
			case 17039374:
				BattleManager.clearItems();
				byte itemCount = bs.readByte();
				for (int i = 0; i < itemCount; i++) {
					int itemId = bs.readInt();
					HotbarSlot item = new HotbarSlot();
					byte itemType = bs.readByte();
					item.setType(itemType);
					// Types 1 and 3 carry value, time, level and flag. Type 2 carries value only.
					// Type 0 carries value, time and a short state. Other types read nothing
					// further, yet the item is still added.
					switch (itemType) {
						case 1:
						case 3: {
							byte flag = 0;
							int itemValue = bs.readInt();
							int itemTime = bs.readInt() / 120;
							byte itemLevel = bs.readByte();
							flag = bs.readByte();
							item.setEnabled(false);
							// Only a flag of 1 enables the item.
							if (flag == 1)
								item.setEnabled(true);

							item.setId(itemId);
							item.setValue(itemValue);
							item.setTime(itemTime);
							item.setLevel(itemLevel);
							item.setState(1);
							break;
						}
						case 2: {
							int itemValue = bs.readInt();
							item.setId(itemId);
							item.setValue(itemValue);
							item.setState(1);
							break;
						}
						case 0: {
							short itemState = 0;
							int itemValue = bs.readInt();
							int itemTime = bs.readInt() / 120;
							itemState = bs.readShort();
							item.setId(itemId);
							item.setValue(itemValue);
							item.setTime(itemTime);
							item.setState(itemState);
							break;
						}
					}
					BattleManager.addItem(item);
				}
				// Reselects the current index so the selection refers to the rebuilt list.
				BattleManager.selectIndex(BattleManager.getCurrentIndex());
				return;
			case 17039375:
				byte resultCount = bs.readByte();
				for (int i = 0; i < resultCount; i++) {
					int slotId = bs.readInt();
					byte state = bs.readByte();
					boolean used = bs.readBoolean();
					HotbarSlot slot = BattleManager.getSlot(slotId);
					// A state of -1 leaves the slot's state unchanged.
					if (state != -1)
						slot.setState(state);

					if (used)
						slot.activate();
				}
				return;
			case 17039376:
				int targetId = bs.readInt();
				int targetX = bs.readInt();
				int targetY = bs.readInt();
				GameController.getSelectedShape().setLocked(false);
				GameObject target;
				// An unknown id clears the target and falls back to the sent coordinates.
				if ((target = GameController.findById(targetId)) == null) {
					GameController.getSelectedShape().setTarget((GameObject) null);
					GameController.getSelectedShape().setTargetPosition(targetX, targetY);
					SceneManager.getInstance().clear();
					BattleManager.updateTarget();
				} else {
					BattleManager.setCurrentIndex(BattleManager.getCurrentIndex());
					GameController.getSelectedShape().onTargetSelected(target);
					BattleManager.updateTarget();
					SceneManager.getInstance().clear();
					GameCanvas.hideWaiting();
				}
				return;
			case 17039377:
				BattleManager.setSceneImage(bs.readShort());
				return;
			case 17039379:
				byte effect = bs.readByte();

				PetBattler player;
				if ((player = GameController.getSelectedShape()) == null) {
					Utils.logError("\u66f4\u65b0Player\u51fa\u9519\uff0c\u5bf9\u8c61\u4e0d\u5b58\u5728");
					return;
				}
				player.setEffect(effect);
				return;
			case 17039380:
				byte step = bs.readByte();

				// Only steps 0 to 4 are forwarded, and any other value is ignored.
				switch (step) {
					case 0:
						BattleManager.getInstance().continueBattle(0);
						return;
					case 1:
						BattleManager.getInstance().continueBattle(1);
						return;
					case 2:
						BattleManager.getInstance().continueBattle(2);
						return;
					case 3:
						BattleManager.getInstance().continueBattle(3);
						return;
					case 4:
						BattleManager.getInstance().continueBattle(4);
						return;
				}
				return;
			case 17039381:
				BattleManager.getInstance().stopBattle();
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

				BattleManager.getInstance().setRevengeEnabled(revenge);
				return;
			case 17039396:
				BattleManager.setRevengeEnemy(bs.readByte());
				return;
			case 17039633:
				GameController.selectedShape.readControl(bs);
				return;
			case 17039634:
				GameController.selectedShape.readState(bs);
				return;
			case 17039635:
				PetBattler.readExtraState(bs);
				return;
			case 17039636:
				PetBattler.readTimeRemain(bs);
				return;
			case 17039637:
				byte sceneInstance = bs.readByte();
				GameController.selectedShape.setSceneInstance(sceneInstance);
				return;
		}
	}
}
