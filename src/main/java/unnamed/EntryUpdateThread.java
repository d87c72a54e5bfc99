/*
 * Runs one item selection on its own thread: while holding the canvas's items lock, it casts the
 * stored component to ArticlePage and hands it with the index to BookshelfCanvas.selectItem.
 */
package unnamed;

final class EntryUpdateThread extends Thread {            
    private final BookshelfCanvas canvas;
    private final Component component;
    private final int index;
    
    /**
     * Only stores its arguments; nothing runs until start, and the cast to ArticlePage happens in
     * run.
     */
    EntryUpdateThread(BookshelfCanvas canvas, Component component, int index) {
        this.canvas = canvas;
        this.component = component;
        this.index = index;
    }     
    
    public void run() {           
        synchronized (BookshelfCanvas.getItemsLock(canvas)) {            
            ArticlePage cmp = (ArticlePage)component;
            BookshelfCanvas.selectItem(canvas, index, cmp);
        }
    }
}
