/*
 * Abstract view state; Loaded carries default options and can be built only inside ViewState.
 */
package app.model;

public abstract class ViewState {

    public static final class Loaded extends ViewState {

        public final StateOptions options = new StateOptions.Default(null);

        private Loaded() {
        }
    }
}
