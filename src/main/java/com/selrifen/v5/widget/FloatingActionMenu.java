/*
 * Ties a popup menu to a floating view. The constructor wraps the attached view's click, so each
 * tap toggles the popup and then calls the NoticeClickCallback. It also chains onto the grid's
 * existing item listener, so the grid's own handling runs before the callback hears the item's
 * tag. openMenu and closeMenu are public as well, and each call tells the optional
 * MenuStateChangeListener, even when the popup was already in that state.
 */
package com.selrifen.v5.widget;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.selrifen.v5.R;

/**
 * The floating button's menu: a click on the attached view shows or hides the menu view in a
 * popup beside it; a click on an item of its grid runs the grid's own listener, then reports the
 * item's tag.
 */
public class FloatingActionMenu {

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    /**
     * The menu's view, plus the popup's width and height in pixels.
     */
    public static class Item {
        private final View view;
        private final int width;
        private final int height;

        public Item(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    private final PopupWindow popupWindow;
    private final View attachedView;
    private final MenuStateChangeListener stateChangeListener;

    private FloatingActionMenu(Item item, View attachedView,
                               final FloatingButton.NoticeClickCallback callback,
                               MenuStateChangeListener stateChangeListener) {
        this.attachedView = attachedView;
        this.stateChangeListener = stateChangeListener;
        popupWindow = new PopupWindow(item.view, item.width, item.height);
        // The menu view must contain a grid with id gridView1 that already has an item listener,
        // because that listener is captured here and called on every click.
        final AdapterView<?> grid = (AdapterView<?>) item.view.findViewById(R.id.gridView1);
        final AdapterView.OnItemClickListener routing = grid.getOnItemClickListener();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                routing.onItemClick(parent, view, position, id);
                // A view with no tag is reported as the text "null".
                callback.onMenuItemClick(String.valueOf(view.getTag()));
            }
        });
        attachedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOpen()) {
                    closeMenu();
                } else {
                    openMenu();
                }
                // Runs after the toggle, whether the menu opened or closed.
                callback.onClickMenu();
            }
        });
    }

    public boolean isOpen() {
        return popupWindow.isShowing();
    }

    public void openMenu() {
        // A drop-down sits below the anchor's bottom-left corner. Shifting it right by the width
        // and up by the height puts the popup's top-left at the anchor's top-right; for a 112 by
        // 112 px anchor at (0, 300), the popup starts at (112, 300).
        popupWindow.showAsDropDown(attachedView, attachedView.getWidth(), -attachedView.getHeight());
        if (stateChangeListener != null) {
            stateChangeListener.onMenuOpened(this);
        }
    }

    public void closeMenu() {
        popupWindow.dismiss();
        if (stateChangeListener != null) {
            stateChangeListener.onMenuClosed(this);
        }
    }

    public static class Builder {
        private Item item;
        private View attachedView;
        private FloatingButton.NoticeClickCallback callback;
        private MenuStateChangeListener stateChangeListener;

        /** The menu lives in a popup of the attached view's window, so the activity isn't kept. */
        public Builder(Activity activity) {
        }

        public Builder setMenuView(Item item) {
            this.item = item;
            return this;
        }

        public Builder attachTo(View attachedView, FloatingButton.NoticeClickCallback callback) {
            this.attachedView = attachedView;
            this.callback = callback;
            return this;
        }

        public Builder setStateChangeListener(MenuStateChangeListener stateChangeListener) {
            this.stateChangeListener = stateChangeListener;
            return this;
        }

        /**
         * setMenuView and attachTo must both be called first, because the constructor uses the
         * item, the view and the callback without checks.
         */
        public FloatingActionMenu build() {
            return new FloatingActionMenu(item, attachedView, callback, stateChangeListener);
        }
    }
}
