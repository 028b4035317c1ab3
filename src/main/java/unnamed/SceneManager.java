/*
 * Keeps a singleton stack of `PanelScreen` objects in an `EffectQueue`, where the last element is
 * the current top screen. `pushScene` adds a screen on top, makes it visible and current, then
 * shows or hides the screen just below it depending on the new screen's id. `popScene` removes the
 * top and makes the new top current and visible. `render` paints every stacked screen from bottom
 * to top while `active` is set. `active` becomes true on a push and false after `clear` or after
 * popping the last screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import view.canvas.GameCanvas;

public final class SceneManager {

	private PanelScreen current;

	/**
	 * Created lazily by `getInstance`. The constructor is public, so separate instances with their
	 * own stacks can also exist.
	 */
	private static SceneManager instance;

	private EffectQueue stack;

	private boolean active;

	public static SceneManager getInstance() {
		if (instance == null) {
			instance = new SceneManager();
		}
		return instance;
	}

	public SceneManager() {
		active = false;
		stack = new EffectQueue();
	}

	// pop the top screen and make the one below it current and visible
	public final void popScene() {
		stack.pollLast();
		PanelScreen pre;
		// When the pop empties the stack, `current` and `active` are reset, so `render` draws
		// nothing until the next push.
		if ((pre = (PanelScreen) stack.peekLast()) == null) {
			current = null;
			active = false;
			stack.clear();
			return;
		} else {
			current = pre;
		}
		// Only the newly exposed top is made visible. Screens below keep whatever flag `pushScene`
		// gave them.
		current.visible = true;
	}

	public final void clear() {
		stack.clear();
		current = null;
		active = false;
	}

	public final void render(Graphics g) {
		if (!active) {
			return;
		}
		PanelScreen menu;
		// Index 0 is the bottom, so higher screens paint over lower ones. `paint` is called on
		// every stacked screen, including those whose `visible` flag is false.
		for (int i = 0; i < stack.getSize(); i++) {
			menu = (PanelScreen) stack.getAt(i);
			menu.paint(g);
		}
	}

	public final void updateCurrent() {
		// These three forwarders call `onDeactivate`, `onShow` and `onActivate` on `current`. They
		// need a pushed screen, because a null `current` throws NullPointerException.
		current.onDeactivate();
	}

	public final void pauseCurrent() {
		current.onShow();
	}

	public final void resumeCurrent() {
		current.onActivate();
	}

	public final PanelScreen getCurrent() {
		return current;
	}

	public final PanelScreen getPrevious() {
		if (stack.getSize() <= 1) {
			return null;
		}
		// Second-to-last entry; for example, with a stack size of 3 it returns index 1.
		return (PanelScreen) stack.getAt(stack.getSize() - 2);
	}

	public final PanelScreen findById(int screenId) {
		PanelScreen screen;
		// Searches from the bottom, so with duplicate ids the lowest matching screen is returned.
		for (int i = 0; i < stack.getSize(); i++) {
			screen = (PanelScreen) stack.getAt(i);
			if (screen.screenId == screenId) {
				return screen;
			}
		}
		return null;
	}

	// push the screen on top of the stack, make it current and visible,
	// and show or hide the previous screen depending on the new screen's id
	public final void pushScene(PanelScreen screen) {
		active = true;
		screen.visible = true;
		current = screen;
		stack.addLast(screen);
		// The new screen is already on the stack, so `getPrevious` below refers to the screen
		// directly under it.
		screen.showFocused();

		// check the scene id
		PanelScreen menu;
		menu = screen;
		if (getPrevious() != null) {
			// Ids 2, 3, 19, 27, 36, 54, 56, 57, 58, 63, 71, 72 and 77 keep the screen below
			// visible. The other listed ids hide it, and ids not listed leave its flag unchanged.
			switch (menu.screenId) {
			case 0:
				getPrevious().visible = false;
				break;
			case 1:
				getPrevious().visible = false;
				break;
			case 2:
				getPrevious().visible = true;
				break;
			case 3:
				getPrevious().visible = true;
				break;
			case 4:
				getPrevious().visible = false;
				break;
			case 5:
				getPrevious().visible = false;
				break;
			case 6:
				getPrevious().visible = false;
				break;
			case 7:
				getPrevious().visible = false;
				break;
			case 8:
				getPrevious().visible = false;
				break;
			case 9:
				getPrevious().visible = false;
				break;
			case 10:
				getPrevious().visible = false;
				break;
			case 11:
				getPrevious().visible = false;
				break;
			case 12:
				getPrevious().visible = false;
				break;
			case 13:
				getPrevious().visible = false;
				break;
			case 14:
				getPrevious().visible = false;
				break;
			case 15:
				getPrevious().visible = false;
				break;
			case 16:
				getPrevious().visible = false;
				break;
			case 17:
				getPrevious().visible = false;
				break;
			case 18:
				getPrevious().visible = false;
				break;
			case 19:
			case 77:
				getPrevious().visible = true;
				break;
			case 20:
				getPrevious().visible = false;
				break;
			case 21:
				getPrevious().visible = false;
				break;
			case 22:
				getPrevious().visible = false;
				break;
			case 23:
				getPrevious().visible = false;
				break;
			case 24:
				getPrevious().visible = false;
				break;
			case 25:
				getPrevious().visible = false;
				break;
			case 26:
				getPrevious().visible = false;
				break;
			case 27:
				getPrevious().visible = true;
				break;
			case 28:
				getPrevious().visible = false;
				break;
			case 29:
				getPrevious().visible = false;
				break;
			case 30:
				getPrevious().visible = false;
				break;
			case 31:
				getPrevious().visible = false;
				break;
			case 32:
				getPrevious().visible = false;
				break;
			case 34:
				getPrevious().visible = false;
				break;
			case 35:
				getPrevious().visible = false;
				break;
			case 36:
				getPrevious().visible = true;
				break;
			case 37:
				getPrevious().visible = false;
				break;
			case 38:
				getPrevious().visible = false;
				break;
			case 39:
				getPrevious().visible = false;
				break;
			case 40:
				getPrevious().visible = false;
				break;
			case 41:
				getPrevious().visible = false;
				break;
			case 42:
				getPrevious().visible = false;
				break;
			case 44:
			case 203:
			case 204:
				getPrevious().visible = false;
				break;
			case 45:
				getPrevious().visible = false;
				break;
			case 46:
				getPrevious().visible = false;
				break;
			case 47:
				getPrevious().visible = false;
				break;
			case 48:
				getPrevious().visible = false;
				break;
			case 50:
				getPrevious().visible = false;
				break;
			case 51:
				getPrevious().visible = false;
				break;
			case 52:
				getPrevious().visible = false;
				break;
			case 53:
				getPrevious().visible = false;
				break;
			case 54:
				getPrevious().visible = true;
				break;
			case 55:
				getPrevious().visible = false;
				break;
			case 56:
				getPrevious().visible = true;
				break;
			case 57:
				getPrevious().visible = true;
				break;
			case 58:
				getPrevious().visible = true;
				break;
			case 59:
				getPrevious().visible = false;
				break;
			case 60:
				getPrevious().visible = false;
				break;
			case 61:
				getPrevious().visible = false;
				break;
			case 62:
				getPrevious().visible = false;
				break;
			case 63:
				getPrevious().visible = true;
				break;
			case 68:
				getPrevious().visible = false;
				break;
			case 71:
				getPrevious().visible = true;
				break;
			case 72:
				getPrevious().visible = true;
				break;
			case 80:
				getPrevious().visible = false;
				break;
			case 205:
				getPrevious().visible = false;
				break;
			case 230:
				getPrevious().visible = false;
				break;
			}
		}
		// The waiting indicator is hidden after every push, with or without a previous screen.
		GameCanvas.hideWaiting();
	}

	public final boolean isActive() {
		return active;
	}

}
