/*
 * A lazily created singleton that decodes one server packet per handlePacket call, chosen by an
 * int packet type. It reads fields from the ByteStream in order and applies them to game objects
 * found by id through GameController. Most cases read a type byte and a target id, cast the lookup
 * result to PetBattler, BattleUnit or Monster according to that byte, and let the object read the
 * rest of the payload itself. When the target is not found, the bytes such an object would read
 * stay unread. Packet types that are not listed are ignored.
 */
package unnamed;

import view.canvas.GameCanvas;

// Dispatches object update packets received from the server.
public final class PacketHandler5 {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PacketHandler5 instance= null;

    public static PacketHandler5 getInstance() {
        if (instance== null) {
            instance= new PacketHandler5();
        }
        return instance;
    }

    // --- Main dispatcher ---
    public final void handlePacket(int packetType, ByteStream data) {
        // A type that matches no case falls out of the switch without reading anything; 17039366
        // is accepted and also does nothing.
        switch (packetType) {
            case 17039366:
                break;

            case 17104898:
                // The type byte picks the cast: 1 is BattleUnit and 2 is Monster, while any other
                // value reads only the id. If the id names an object of another class, the cast
                // throws ClassCastException.
                byte typeFlag= data.readByte();
                int targetId= data.readInt();
                BattleUnit unit;
                Monster monster;
                switch (typeFlag) {
                    case 1:
                        if ((unit=(BattleUnit)GameController.findById(targetId))!=null) {
                            unit.readHitInfo(data);
                        }
                        break;
                    case 2:
                        if ((monster=(Monster)GameController.findById(targetId))!=null) {
                            monster.readHitInfo(data);
                        }
                        break;
                }
                break;

            case 17104899:
                // createObject builds the object from the rest of the payload; a null result adds
                // nothing.
                GameObject obj= GameController.createObject(data);
                if (obj== null) break;
                GameController.addObject(obj);
                break;

            case 17104900:
                int removeId= data.readInt();
                // Walks listA with its internal cursor so that removeCursor can drop the entry it
                // is on; the id is compared with typeId, not looked up through findById.
                GameController.listA.resetCursor();
                GameObject cursorObj= GameController.listA.getFirst();
                while (true) {
                    if (cursorObj==null) break;
                    // Only the first object whose typeId matches is removed, and the loop stops
                    // there.
                    if (removeId==cursorObj.typeId) {
                        // If the object being removed is the selected one, the selection and list
                        // C are cleared before it leaves listA.
                        if (cursorObj.equals(GameController.getSelectedObject())) {
                            GameController.clearSelection();
                            GameController.clearListC();
                        }
                        GameController.listA.removeCursor();
                        break;
                    }
                    cursorObj= GameController.listA.next();
                }
                break;

            case 17104901:
                byte posType= data.readByte();
                int posTargetId= data.readInt();
                // Types 0 and 1 both go to BattleUnit here, unlike the attack and respawn packets,
                // where 0 means PetBattler.
                switch (posType) {
                    case 0:
                    case 1:
                        BattleUnit posUnit;
                        if ((posUnit=(BattleUnit)GameController.findById(posTargetId))!=null) {
                            posUnit.readPosition(data);
                        }
                        break;
                    case 2:
                        Monster posMon;
                        if ((posMon=(Monster)GameController.findById(posTargetId))!=null) {
                            posMon.readPosition(data);
                        }
                        break;
                }
                break;

            case 17104902:
                byte atkType= data.readByte();
                int atkTargetId= data.readInt();
                PetBattler pet;
                BattleUnit atkUnit;
                Monster atkMon;
                // The three classes map as 0 to PetBattler, 1 to BattleUnit and 2 to Monster;
                // other values read only the id.
                switch (atkType) {
                    case 0:
                        if ((pet=(PetBattler)GameController.findById(atkTargetId))!=null) {
                            pet.readAttackResult(data);
                        }
                        break;
                    case 1:
                        if ((atkUnit=(BattleUnit)GameController.findById(atkTargetId))!=null) {
                            atkUnit.readAttackResult(data);
                        }
                        break;
                    case 2:
                        if ((atkMon=(Monster)GameController.findById(atkTargetId))!=null) {
                            atkMon.readAttackResult(data);
                        }
                        break;
                }
                break;

            case 17104903:
                byte skillType= data.readByte();
                int skillTargetId= data.readInt();
                switch (skillType) {
                    case 0:
                    case 1:
                        BattleUnit sUnit;
                        if ((sUnit=(BattleUnit)GameController.findById(skillTargetId))!=null) {
                            sUnit.handleSkillResult(data);
                        }
                        break;
                    case 2:
                        Monster sMon;
                        if ((sMon=(Monster)GameController.findById(skillTargetId))!=null) {
                            sMon.handleSkillResult(data);
                        }
                        break;
                }
                break;

            case 17104904:
                int equipTargetId= data.readInt();
                BattleUnit eUnit;
                if ((eUnit=(BattleUnit)GameController.findById(equipTargetId))!=null) {
                    eUnit.readEquipment(data);
                }
                break;

            case 17104905:
                byte respawnType= data.readByte();
                int respawnTargetId= data.readInt();
                switch (respawnType) {
                    case 0:
                        PetBattler respawnPet;
                        if ((respawnPet=(PetBattler)GameController.findById(respawnTargetId))!=null) {
                            respawnPet.startRespawn();
                        }
                        break;
                    case 1:
                        BattleUnit rUnit;
                        if ((rUnit=(BattleUnit)GameController.findById(respawnTargetId))!=null) {
                            rUnit.startRespawn();
                        }
                        break;
                    case 2:
                        Monster rMon;
                        if ((rMon=(Monster)GameController.findById(respawnTargetId))!=null) {
                            rMon.startRespawn();
                        }
                        break;
                }
                break;

            case 17104906:
                int skinTargetId= data.readInt();
                BattleUnit skinUnit;
                if ((skinUnit=(BattleUnit)GameController.findById(skinTargetId))!=null) {
                    skinUnit.readSkinData(data);
                }
                break;

            case 17104907:
                byte lvlType= data.readByte();
                int lvlTargetId= data.readInt();
                // The level is read before the lookup, so it is consumed even when the target is
                // missing; only types 0 and 1 apply it.
                short newLevel= data.readShort();
                switch (lvlType) {
                    case 0:
                    case 1:
                        BattleUnit lvlUnit;
                        if ((lvlUnit=(BattleUnit)GameController.findById(lvlTargetId))!=null) {
                            lvlUnit.setLevel(newLevel);
                            lvlUnit.clearStatusBar();
                        }
                        break;
                }
                break;

            case 17104909:
                // per-object stat arrays
                readIntArrays(data);
                break;

            case 17104910:
                // The type byte is read and then ignored. The lookup result is used as a plain
                // GameObject, so no class cast is made before setAction.
                byte typeFlag2= data.readByte();
                int actionObjId= data.readInt();
                byte actionId= data.readByte();
                GameObject actionObj;
                if ((actionObj=GameController.findById(actionObjId))!=null) {
                    actionObj.setAction(actionId);
                }
                break;

            case 17104911:
                int visObjId= data.readInt();
                GameObject visObj;
                if ((visObj=(BattleUnit)GameController.findById(visObjId))!=null) {
                    // The active flag and the position fields that follow are read only when the
                    // target exists; when the flag is false, nothing more is read.
                    boolean active= data.readBoolean();
                    visObj.active= active;
                    if (active) {
                        int startTileX= data.readInt();
                        int startTileY= data.readInt();
                        // The incoming coordinates are converted through TileMap. posX and posY
                        // keep the received values, x and y take the converted offsets, and the
                        // direction byte goes into state.
                        MapTile tile= TileMap.toTileCoords(startTileX, startTileY);
                        int drawX= tile.offsetX;
                        int drawY= tile.offsetY;
                        byte dir= data.readByte();
                        visObj.posX= startTileX;
                        visObj.posY= startTileY;
                        visObj.x= drawX;
                        visObj.y= drawY;
                        visObj.state= dir;
                    }
                }
                break;

            case 17104915:
                byte stopType= data.readByte();
                int stopTargetId= data.readInt();
                BattleUnit stopUnit;
                PetBattler stopPet;
                switch (stopType) {
                    case 0:
                        if ((stopPet=(PetBattler)GameController.findById(stopTargetId))!=null) {
                            stopPet.stopAttack();
                        }
                        break;
                    case 1:
                        if ((stopUnit=(BattleUnit)GameController.findById(stopTargetId))!=null) {
                            stopUnit.stopAttack();
                        }
                        break;
                }
                // hideWaiting runs for every stop type, even when no target was found or the type
                // is neither 0 nor 1.
                GameCanvas.hideWaiting();
                break;

            case 17104916:
                byte moveType= data.readByte();
                int moveTargetId= data.readInt();
                // The step byte is read before the switch, so it is consumed even for other types
                // or a missing target.
                byte moveStep= data.readByte();
                PetBattler movePet;
                switch (moveType) {
                    case 0:
                        if ((movePet=(PetBattler)GameController.findById(moveTargetId))!=null) {
                            movePet.moveStep= moveStep;
                        }
                        break;
                    case 1:
                        BattleUnit moveUnit;
                        if ((moveUnit=(BattleUnit)GameController.findById(moveTargetId))!=null) {
                            moveUnit.moveStep= moveStep;
                        }
                        break;
                }
                GameCanvas.hideWaiting();
                break;

            case 17104917:
                int headerTargetId= data.readInt();
                BattleUnit headerUnit;
                if ((headerUnit=(BattleUnit)GameController.findById(headerTargetId))!=null) {
                    // The static reader is called on the BattleUnit class, not on the found unit,
                    // so the lookup only decides whether the trailing bytes are read.
                    BattleUnit.readUnusedFlag(data);
                }
                break;

            case 17104918:
                int trailerTargetId= data.readInt();
                BattleUnit trailerUnit;
                if ((trailerUnit=(BattleUnit)GameController.findById(trailerTargetId))!=null) {
                    BattleUnit.readUnusedOption(data);
                }
                break;

            case 17104919:
                int labelTargetId= data.readInt();
                // The string is read before the lookup, so it is consumed whether or not the unit
                // exists.
                String labelText= data.readUTF();
                BattleUnit labelUnit;
                if ((labelUnit=(BattleUnit)GameController.findById(labelTargetId))!=null) {
                    labelUnit.description= labelText;
                    labelUnit.initLabel();
                }
                break;

            case 17104920:
                int petTargetId= data.readInt();
                byte petData= data.readByte();
                // Both fields are read first, and the pet byte is dropped if no unit has this id.
                BattleUnit petUnit=(BattleUnit)GameController.findById(petTargetId);
                if (petUnit!=null) {
                    petUnit.updatePet(petData);
                }
                break;

            case 17104921:
                // The pet-effect marker is switched on before the lookup, so it shows even when the
                // target is missing.
                GameController.selectedShape.setMarkerVisible(true);
                int effById= data.readInt();
                // The effect starts at the selected shape's label raised by 40 pixels; for
                // example, labelPosY 150 gives selY 110.
                int selX= GameController.selectedShape.labelPosX;
                int selY= GameController.selectedShape.labelPosY - 40;
                // findById is called up to three times with the same id; this first call only
                // checks that the target exists.
                if (null==GameController.findById(effById)) break;
                GameObject effTarget= GameController.findById(effById);
                // Screen position is world position minus camera; for example posX 500 with camera
                // x 380 gives 120. The effect starts 40 pixels above the pet.
                int tx= effTarget.posX - TileMap.getCameraX();
                GameObject effTarget2= GameController.findById(effById);
                // The end point is the pet's position in screen space on both axes, computed the
                // same way as tx.
                ImageLoader2.showEffect(selX, selY, tx, effTarget2.posY - TileMap.getCameraY(), 5);
                break;
        }
    }

    /**
     * Both arrays are read before the switch, so the whole payload is consumed even when the
     * target is missing or the type is unknown. Each length is a signed byte, so a value above 127
     * reads as negative and new int[] throws NegativeArraySizeException. Each element is a signed
     * byte widened to int, in the range -128 to 127.
     */
    private static void readIntArrays(ByteStream data) {
        byte arrayType= data.readByte();
        int arrayTargetId= data.readInt();
        byte arrayALen= data.readByte();
        int[] arrayA= new int[arrayALen];
        for (int i= 0; i < arrayALen; i++) {
            arrayA[i]= data.readByte();
        }
        byte arrayBLen= data.readByte();
        int[] arrayB= new int[arrayBLen];
        for (int i= 0; i < arrayBLen; i++) {
            arrayB[i]= data.readByte();
        }
        // Types 0 and 1 go to BattleUnit, 2 to Monster and 3 to NpcEntity; any other type drops
        // both arrays.
        switch (arrayType) {
            case 0:
            case 1:
                BattleUnit bUnit;
                if ((bUnit=(BattleUnit)GameController.findById(arrayTargetId))==null) {
                    return;
                }
                bUnit.setStatsA(arrayA);
                bUnit.setStatsB(arrayB);
                break;
            case 2:
                Monster monster;
                if ((monster=(Monster)GameController.findById(arrayTargetId))==null) {
                    return;
                }
                monster.setStatsA(arrayA);
                monster.setStatsB(arrayB);
                break;
            case 3:
                NpcEntity npc;
                if ((npc=(NpcEntity)GameController.findById(arrayTargetId))==null) {
                    return;
                }
                npc.setStatsA(arrayA);
                npc.setStatsB(arrayB);
                break;
        }
    }
}
