/*
 * Drives the floating button that the example game activity adds to its window manager. Tapping
 * opens a grid menu whose items start screens according to sign-in state. Dragging moves the
 * button and snaps it to the screen edges, dropping it on the trash area hides it, and a face-down
 * accelerometer reading shows it again. startGame builds and resumes the activity before each test
 * and picks the button out of the shadow window manager's views. The helpers fake time and input:
 * idle advances the main looper clock, drag sends down, move and up from (100, 100) shifted by the
 * given offset, and turn sends an accelerometer reading with only z set.
 */
package com.selrifen.v5.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.SdkTestBase;
import com.selrifen.v5.example.ExampleGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatingButtonTest extends SdkTestBase {

    /**
     * The game activity and the button view under test, both set again before each test.
     */
    private ActivityController<ExampleGameActivity> game;
    private View button;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        idle(0);
        // The button is its own window, so it is found among the window manager's views rather
        // than in the activity layout.
        for (View view : windows()) {
            if (view instanceof FloatingActionButton) {
                button = view;
            }
        }
    }

    @Test
    public void tapOpensTheMenuAndItemsRouteByTypeAndSignInState() throws Exception {
        button.performClick();
        idle(0);
        assertTrue(menu().isShowing());
        System.out.println("tap on the floating button: menu open");
        GridView grid = (GridView) menu().getContentView().findViewById(R.id.gridView1);
        // Four menu items, each printed to the console so a run shows what the menu offers.
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            System.out.println("menu shows: " + title(grid, i));
        }
        // While signed out, item 1 opens the Entry screen.
        assertEquals("Entry", choose(grid, 1).getStringExtra("fragment"));
        assertFalse("choosing an item closes the menu", menu().isShowing());
        // A second click with no looper time passed falls inside the 1000 ms guard, so no screen
        // starts.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertNull("a second open within 1000 ms is dropped", shadowOf(game.get()).getNextStartedActivity());
        // choose first idles two seconds, which clears the guard, so this click goes through.
        assertEquals("Entry", choose(grid, 2).getStringExtra("fragment"));

        signIn();
        // After signIn the items route differently: item 1 goes to tab 0 of UserAbout, item 2 to
        // tab 1, and item 3 to BrowserActivity titled News.
        Intent topUp = choose(grid, 1);
        assertEquals("UserAbout", topUp.getStringExtra("fragment"));
        assertEquals(0, topUp.getIntExtra("tabHostCurentItem", -1));
        Intent account = choose(grid, 2);
        assertEquals("UserAbout", account.getStringExtra("fragment"));
        assertEquals(1, account.getIntExtra("tabHostCurentItem", -1));
        Intent news = choose(grid, 3);
        assertEquals("com.selrifen.v5.ui.BrowserActivity", news.getComponent().getClassName());
        assertEquals("News", news.getStringExtra("title"));
        assertEquals("http://127.0.0.1:18080/news", news.getStringExtra("url"));

        // Output is captured around the sign-out item so it can be searched for "game: signed
        // out", then replayed to the real console.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Item 0 signs out and starts no screen, so choose returns null.
            assertNull(choose(grid, 0));
        } finally {
            System.setOut(console);
        }
        console.print(printed);
        assertTrue(printed.toString().contains("game: signed out"));
        assertFalse(preferences().getBoolean("isLogin", true));
    }

    @Test
    public void smallMoveIsATapDragMovesAndSnapsAndTrashDropHides() {
        // A (220, 50) drag moves the button without creating any menu. It ends on the right edge,
        // x equal to screen width minus button width, at y 150.
        drag(220, 50);
        assertNull(menu());
        assertEquals(game.get().getResources().getDisplayMetrics().widthPixels - button.getWidth(), position().x);
        assertEquals(150, position().y);
        // The offsets depend on the current position. The button ends snapped to the bottom edge,
        // y equal to screen height minus button height.
        drag(100 - position().x, 400 - position().y);
        assertEquals(game.get().getResources().getDisplayMetrics().heightPixels - button.getHeight(), position().y);
        // A 3-pixel move still counts as a tap and opens the menu.
        drag(3, 3);
        assertTrue(menu().isShowing());
        drag(3, 3);
        // A diagonal drag one button width across and half a height up is a move, not a tap.
        drag(button.getWidth(), -button.getHeight() / 2);
        assertFalse("a long diagonal drag is no tap", menu().isShowing());

        // This drag lands the button on the trash area. The first drop only shows a confirmation
        // dialog and leaves the button visible.
        drag(132 - position().x, 10 - position().y);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the first drop on the trash asks", dialog.isShowing());
        assertEquals(View.VISIBLE, button.getVisibility());
        // The dialog is walked by child index: child 1 is the checkbox that stops future asking,
        // and child 2 of child 3 is the confirming button.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((CheckBox) content.getChildAt(1)).setChecked(true);
        ((ViewGroup) content.getChildAt(3)).getChildAt(2).performClick();
        assertEquals(View.GONE, button.getVisibility());

        // After show, a second drop on the trash hides the button directly, and no new dialog
        // appears because the latest is still the first.
        game.get().floatingButton.show();
        drag(132 - position().x, 10 - position().y);
        assertEquals(View.GONE, button.getVisibility());
        assertSame("once told not to ask, a drop hides it directly", dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void faceDownShowsItAgainAndShowHideSetPositionMoveTheWindow() {
        FloatingButton floatingButton = game.get().floatingButton;
        // The tap opens the menu first, so the check below can see hide closing it.
        button.performClick();
        floatingButton.hide();
        assertFalse(menu().isShowing());
        assertEquals(View.GONE, button.getVisibility());
        // A z of +9.81 (face up) leaves the button hidden, while -9.81 (face down) shows it again.
        turn(9.81f);
        assertEquals(View.GONE, button.getVisibility());
        turn(-9.81f);
        assertEquals(View.VISIBLE, button.getVisibility());

        // setVisibility(false) stops a face-down turn from showing the button. After
        // setVisibility(true), hide and then show bring it back.
        floatingButton.setVisibility(false);
        turn(-9.81f);
        assertEquals(View.GONE, button.getVisibility());
        floatingButton.setVisibility(true);
        floatingButton.hide();
        floatingButton.show();
        assertEquals(View.VISIBLE, button.getVisibility());

        // setPosition moves the window, and once the looper idles its on-screen location is (40,
        // 200).
        floatingButton.setPosition(40, 200);
        idle(0);
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        assertEquals(40, location[0]);
        assertEquals(200, location[1]);
        // With dragging off, the same (220, 50) swipe leaves the position unchanged and counts as
        // a tap, opening the menu.
        floatingButton.setDraggable(false);
        drag(220, 50);
        assertEquals(40, position().x);
        assertEquals("a swipe on a fixed button stays a tap", 200, position().y);
        assertTrue(menu().isShowing());

        // Destroying the activity removes the button's window and unregisters it as a sensor
        // listener.
        game.pause().stop().destroy();
        assertFalse(windows().contains(button));
        assertFalse(shadowOf((SensorManager) game.get().getSystemService(Context.SENSOR_SERVICE)).hasListener(floatingButton));
    }

    private List<View> windows() {
        // These are the views added to the activity's window manager, read through Robolectric's
        // shadow.
        return ((ShadowWindowManagerImpl) Shadow.extract(game.get().getWindowManager())).getViews();
    }

    private PopupWindow menu() {
        // This is the latest popup the application has shown, or null before any. isShowing tells
        // whether the menu is open.
        return shadowOf(game.get().getApplication()).getLatestPopupWindow();
    }

    private WindowManager.LayoutParams position() {
        // The button's window layout params, whose x and y give its window position.
        return (WindowManager.LayoutParams) button.getLayoutParams();
    }

    private static String title(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.com_gamota_item_text)).getText().toString();
    }

    /** Taps a menu item past the 1000 ms double-open guard; returns the screen it started. */
    private Intent choose(GridView grid, int position) {
        // Idling two seconds first clears the 1000 ms guard left by any earlier click.
        idle(2);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle(0);
        Intent next = shadowOf(game.get()).getNextStartedActivity();
        // Logs the started screen with its extras, or the isLogin flag when nothing started.
        System.out.println(title(grid, position) + " -> " + (next == null ? "isLogin=" + preferences().getBoolean("isLogin", true)
                : next.getComponent().getShortClassName() + " " + next.getExtras()));
        return next;
    }

    private void drag(int dx, int dy) {
        // Idling after each event lets work posted by the button run before the next event
        // arrives.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        idle(0);
        touch(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        idle(0);
        touch(MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        // The two-second idle after the up lets delayed work, such as the snap, finish, and puts
        // the next tap past the guard.
        idle(2);
    }

    private void touch(int action, int x, int y) {
        // Down time 0 and the current uptime as event time, with no modifier keys.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        button.dispatchTouchEvent(event);
        // The event is returned to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    private void turn(float z) {
        SensorManager sensors = (SensorManager) game.get().getSystemService(Context.SENSOR_SERVICE);
        // Delivered to every listener registered with the shadow sensor manager, which after
        // destroy should no longer include the button.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, z}).build());
    }

    private static void idle(int seconds) {
        // idleFor moves the paused main looper clock forward and runs the tasks that fall due, and
        // 0 runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
