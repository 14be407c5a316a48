/*
 * Callback for ObservableHorizontalScrollView that receives the view and its new and old scroll
 * offsets.
 */
package app.listeners;

public interface ScrollViewListener {

    void onScrolled(ObservableHorizontalScrollView view, int x, int y, int oldX, int oldY);
}
