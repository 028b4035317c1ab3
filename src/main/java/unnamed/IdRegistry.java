package unnamed;

/**
 * Both methods lock the registry, so adding and removing do not interleave. Duplicate ids are
 * kept.
 */
public final class IdRegistry {

    private static IdRegistry instance = null;
    private EffectQueue ids = new EffectQueue();
 
    public static IdRegistry getInstance() {
        if (instance == null) {
            instance = new IdRegistry();
        }
        return instance;
    }

    public final synchronized void add(int id) {
        this.ids.add(new Integer(id));
    }

    /**
     * Removes only the first matching entry and reports whether one was found.
     */
    public final synchronized boolean remove(int id) {

        if (this.ids.size() == 0) {
            return false;
        }

        for (int i = 0; i < this.ids.size(); ++i) {
            if (((Integer) this.ids.get(i)).intValue() == id) {
                this.ids.remove(i);
                return true;
            }
        }

        return false;
    }
}
