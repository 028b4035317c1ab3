/*
 * Keeps a process-wide list of integer ids behind a lazily created singleton. add appends and
 * allows duplicates. remove deletes only the first matching entry and reports whether one was
 * found. Both lock on the registry.
 */
package unnamed;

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
        this.ids.addLast(new Integer(id));
    }

    public final synchronized boolean remove(int id) {

        if (this.ids.getSize() == 0) {
            return false;
        }

        for (int i = 0; i < this.ids.getSize(); ++i) {
            if (((Integer) this.ids.getAt(i)).intValue() == id) {
                this.ids.removeAt(i);
                return true;
            }
        }

        return false;
    }
}
