/*
 * Adapts a platform TextEditor to the Component interface. Size and visibility go straight to the
 * editor, position is both stored and forwarded, and padding is always zero. Painting draws
 * nothing itself; it moves the editor to the Graphics translation, so the editor follows whatever
 * origin the caller has set. A tap focuses the editor and tells the listener.
 */
package unnamed;

import com.nokia.mid.ui.TextEditor;
import com.nokia.mid.ui.gestures.GestureEvent;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextEditorElement implements Component, GestureHandler {
	public TextEditor editor; // CanvasItem editor
	private Component parent;
	public EditorFocusListener listener;
	private int x;
	private int y;

	public TextEditorElement(final String initialValue, final int width,
			final int rows, final int maxSize, final int constraints,
			final Canvas canvas) {
		this.parent = null;
		this.x = 0;
		this.y = 0;
		// The editor is attached to the given canvas right after creation; a null initialValue
		// leaves it empty.
		final TextEditor editor = TextEditor.createTextEditor(maxSize, constraints, width, rows);
		this.editor = editor;
		if (initialValue != null) {
			editor.setContent(initialValue);
		}
		editor.setParent(canvas);
	}

	public final int getWidth2() {
		return editor.getWidth();
	}

	public final int getHeight2() {
		return editor.getHeight();
	}

	/**
	 * Returns the last setPosition value, which paint may since have replaced on the editor
	 * itself.
	 */
	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final boolean isVisible() {
		return editor.isVisible();
	}

	public final void setVisible(final boolean b) {
		this.editor.setVisible(b);
	}

	public final void setPosition(final int x, final int y) {
		this.x = x;
		this.y = y;
		this.editor.setPosition(x, y);
	}

	public final void setSize(final int width, final int height) {
		this.editor.setSize(width, height);
	}

	public final void paint(final Graphics g) {
		final int translateX = g.getTranslateX();
		final int translateY = g.getTranslateY();
		this.editor.setPosition(translateX, translateY);
	}

	public final Component getParent() {
		return this.parent;
	}

	public final void setParent(final Component canvas) {
		this.parent = canvas;
	}

	public final int getPaddingTop() {
		return 0;
	}

	public final int getPaddingRight() {
		return 0;
	}

	public final int getPaddingBottom() {
		return 0;
	}

	public final int getPaddingLeft() {
		return 0;
	}

	public final boolean handleGesture(final int x, final int y, final GestureEvent event) {
		final int type = event.getType();
		// Acts only on gesture type 1, the same value getGestureMask requests. Other types return
		// false and are left unconsumed.
		if (type == 1) {
			this.editor.setFocus(true);
			if (this.listener != null) {
				this.listener.onEditorFocused(this);
			}
			return true;
		}
		return false;
	}

	public final int getGestureMask() {
		return 1;
	}
}
