package unnamed;

/**
 * Static holder for three object lists and the current selection. All state is shared, so every
 * caller sees the same lists.
 */
public final class GameController {

    public static CircularList listA = new CircularList();
    public static CircularList listB = new CircularList();
    public static CircularList listC = new CircularList();
    public static GameObject selectedObject;
    public static PetBattler selectedShape;

    public static void clearListB() {
        listB.clear();
    }

    public static void clearListC() {
        listC.clear();
    }

    /**
     * Empties list A but puts the selected shape back, so the shape survives this reset. resetAll
     * below drops it as well.
     */
    public static void resetA() {
        listA.clear();
        selectedObject = null;
        if (selectedShape != null) {
            addObject(selectedShape);
        }
    }

    /**
     * Xóa tất cả các object trong danh sách A và bỏ chọn
     */
    public static void resetAll() {
        listA.clear();
        selectedObject = null;
        selectedShape = null;
    }

    /**
     * tao con tro moi
     */
    public static PetBattler createShape(ByteStream input) {
        PetBattler shape = new PetBattler();
        shape.readState(input); // đọc state con trỏ.
        // Each new shape replaces the previous selection. Its state is read fully before it
        // becomes selected.
        selectedShape = shape;
        return shape;
    }

    /**
     * tao vat pham moi
     */
    public static GameObject createObject(ByteStream input) {
        GameObject object = null;
        // The type byte picks the subclass, and types 1 and 6 both read as BattleUnit. Any other
        // id returns null and reads nothing more from the stream. addObject ignores that null.
        byte typeId = input.readByte();
        switch (typeId) {
            case 1:
            case 6: {
                BattleUnit avatar = new BattleUnit();
                avatar.readState(input);  //dọc status battleplayer
                object = avatar;
                break;
            }
            case 2: // quai
            {
                Monster mob = new Monster();
                mob.readState(input);  //dọc status của Monster
                object = mob;
                break;
            }
            case 3: // npc
            {
                NpcEntity npc = new NpcEntity();
                npc.readState(input); //dọc status của Npc
                object = npc;
                break;
            }
            case 4:
            {
                ExtraMaterialPanel item = new ExtraMaterialPanel();
                item.readState(input); //dọc status
                object = item;
                break;
            }
            case 7:
            {
                GateEntity gate = new GateEntity();
                gate.readState(input); //dọc status
                object = gate;
                break;
            }
        }
        System.gc();
        return object;
    }

    /**
     * Cập nhật vị trí của đối tượng đang chọn
     *
     * @param input
     */
    public static void moveObject(ByteStream input) {
        int serverId, posX, posY;
        // All three ints are read before the try, so the stream position advances even when the
        // update fails.
        serverId = input.readInt();
        posX = input.readInt();
        posY = input.readInt();
        try {
            GameObject object = selectedShape;
            // The shape moves and the camera recenters only when the new point counts as far. With
            // no selected shape the call throws, and the error is logged below.
            if (((PetBattler) object).isFarFrom(posX, posY)) {
                TileMap.centerCamera(posX, posY);
                ((PetBattler) object).posX = posX;
                ((PetBattler) object).posY = posY;
            }
        } catch (Exception e) {
            Utils.logError("Thủ lỗi cập nhật đối tượng không tồn tại");
            e.printStackTrace();
        }
    }

    /**
     * Cập nhật chỉ số của đối tượng đang chọn
     *
     * @param input
     */
    public static void resizeObject(ByteStream input) {
        int shapeId, hp, mp, turnCount;
        // All four ints are read before the null check, so the stream stays aligned when no shape
        // is selected.
        shapeId = input.readInt();
        hp = input.readInt();
        mp = input.readInt();
        turnCount = input.readInt();
        if (selectedShape == null) {
            Utils.logError("Thủ lỗi cập nhật đối tượng không tồn tại");
            return;
        }
        selectedShape.setPivotX(shapeId);
        selectedShape.setHeight(hp);
        selectedShape.setDepth(mp);
        selectedShape.setAnchorX(turnCount);
    }

    public static GameObject findById(int id) {
        GameObject te;
        listA.resetCursor();
        // Matches on typeId and returns the first hit, or null when none matches.
        for (te = listA.getFirst(); te != null; te = listA.next()) {
            if (te.typeId == id) {
                return te;
            }
        }
        return null;
    }

    public static void addObject(GameObject object) {
        if (object == null) {
            System.out.println("Các đối tượng không có gì!");
            return;
        }
        listA.pushBack(object);
    }

    /**
     * Thêm đối tượng vào vị trí thích hợp của list B sao cho
     * list B được sắp xếp theo tọa độ Y
     *
     * @param object
     */
    public static void insertSorted(GameObject object) {
        // Bỏ qua đối tượng nằm ngoài vùng nhìn của bản đồ
        GameObject te;
        int x = object.posX;
        int y = object.posY;
        // Objects outside the view, using margins 10 and 20, never enter list B.
        if (!TileMap.overlapsView(x, y, 10, 20)) {
            return;
        }


        // Kiểm tra để thêm theo trục Y (Z-order cơ bản)
        listB.resetCursor();
        for (te = listB.getFirst(); te != null; te = listB.next()) {
            // List B stays in ascending posY. The strict comparison puts an object after existing
            // ones with equal Y, so ties keep insertion order.
            if (y < te.posY) {
                listB.pushFront(object);
                return;
            }
        }
        listB.addLast(object);
    }

    /**
     * Thêm vào danh sách C sắp xếp theo khoảng cách tới đối tượng đang chọn
     *
     * @param object
     */
    public static void insertByDistance(GameObject object) {
        GameObject te;
        // Levels 0, 5 and 7 are never added. Levels 1 and 2 are skipped while paused, and level 1
        // also has to be active. Any other level goes straight to the range check.
        switch (object.level) {
            case 0:
            case 5:
            case 7:
                return;
            case 2:
                if (object.paused)
                {
                    return;
                }
                break;
            case 1:
                if (object.paused)
                {
                    return;
                }
                if (!object.active)
                {
                    return;
                }
                break;
        }
        int x = object.posX;
        int y = object.posY;
        // A shape must be selected here, because its position is the origin for every distance.
        int selfX = selectedShape.posX;
        int selfY = selectedShape.posY;
        if (!isWithinRange(selfX, selfY, x, y, PetBattler.MAX_RANGE)) {
            return;
        }
        int distance = ImageLoader2.distance(selfX, selfY, x, y);

        // Chèn vào danh sách C theo khoảng cách tăng dần
        listC.resetCursor();
        for (te = listC.getFirst(); te != null; te = listC.next()) {
            int otherX = te.posX;
            int otherY = te.posY;
            // Distances to existing entries are recomputed on every pass. With a strict
            // comparison, equal distances keep insertion order.
            if (distance < ImageLoader2.distance(selfX, selfY, otherX, otherY)) {
                listC.pushFront(object);
                return;
            }
        }
        listC.addLast(object);
    }

    public static boolean isWithinRange(int x, int y,
            int x0, int y0, int range) {
        return ImageLoader2.isInRange(x, y, 1, x0, y0, range + 1);
    }

    public static PetBattler getSelectedShape() {
        return selectedShape;
    }

    public static void setSelectedObject(GameObject object) {
        selectedObject = object;
    }

    public static GameObject getSelectedObject() {
        return selectedObject;
    }

    public static void clearSelection() {
        selectedObject = null;
    }
}
