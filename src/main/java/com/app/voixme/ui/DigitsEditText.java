package com.app.voixme.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build.VERSION_CODES;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.internal.utils.UtilityWrapper;
import com.app.voixme.R;
import com.app.voixme.utils.ApiLevelUtils;

import java.lang.reflect.Method;

/**
 * EditText that can switch between a digits-only mode and a normal text input mode.
 */
public class DigitsEditText extends EditText {

    /** True while in digits-only mode, false otherwise.
     * This may only be null before the first call to setDigitsMode.
     */
    private Boolean digitsMode = null;

    /**
     * This stays null below API 16 or when the lookup fails. invokeSoftInputMethod then does
     * nothing.
     */
    private Method setShowSoftInputOnFocusMethod = null;

    public DigitsEditText(Context context) {
        this(context, null);
    }

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // setShowSoftInputOnFocus is looked up by reflection on API level 16 and later.
        if (ApiLevelUtils.isAtLeast(VERSION_CODES.JELLY_BEAN)) {
            try {
                setShowSoftInputOnFocusMethod = UtilityWrapper
                        .safelyGetSuperclassMethod(getClass(), "setShowSoftInputOnFocus",
                                boolean.class);
            } catch (RuntimeException e) {
            }
        }

        // The view starts in digits mode without showing the keyboard. This also makes digitsMode
        // non-null before any other method uses it.
        setDigitsMode(true, false);
    }

    public DigitsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not passed on; the two-argument constructor is used instead.
        this(context, attrs);
    }

    private void updateSoftInput(boolean makeVisible) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if (digitsMode) {
                // In digits mode, hide the soft keyboard if the input manager
                // is active and bound to this text view.
                if (inputMethodManager.isActive(this)) {
                    inputMethodManager.hideSoftInputFromWindow(
                            getApplicationWindowToken(), 0);
                }
            } else if (makeVisible) {
                // Outside digits mode, show the soft keyboard when requested.
                inputMethodManager.showSoftInput(this, 0);
            }
        }
    }

    /**
     * Control whether the soft keyboard is shown on focus.
     */
    private void invokeSoftInputMethod(boolean showSoftInputOnFocus) {
        if (setShowSoftInputOnFocusMethod != null) {
            UtilityWrapper.safelyInvokeMethod(
                    setShowSoftInputOnFocusMethod, this, showSoftInputOnFocus);
        }
    }

    /**
     * Turns "digits only mode" on or off.
     * @param isDigitsModeEnable - true for digits only mode.
     * @param makeVisible - true to show the soft keyboard outside digits mode.
     */
    public synchronized void setDigitsMode(boolean isDigitsModeEnable, boolean makeVisible) {
        // Only reconfigure the input when the mode is not initialized or changes.
        if (digitsMode == null || digitsMode != isDigitsModeEnable) {

            // The null test above must come first: comparing the Boolean with a boolean unboxes it
            // and would throw on null.
            digitsMode = isDigitsModeEnable;

            // The soft keyboard is shown on focus only outside digits mode.
            invokeSoftInputMethod(!isDigitsModeEnable);

            if (isDigitsModeEnable) {
                // setRawInputType changes only the content type and keeps the existing key
                // listener, unlike setInputType below.
                setRawInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                Resources r = getContext().getResources();
                // getDimension already returns pixels, so PX avoids scaling the size a second
                // time.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.dialpad_digits_text_size));
            } else {
                setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }
        // This runs even when the mode is unchanged, so a repeated call still hides or shows the
        // keyboard.
        updateSoftInput(makeVisible);
    }

    @Override
    public boolean isTextSelectable() {
        // Text is not selectable before the mode is set or while in digits mode.
        return digitsMode != null && !digitsMode;
    }
    
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect prev) {
        super.onFocusChanged(focused, direction, prev);
        if (focused) {
            updateSoftInput(false /* makeVisible */);
        } else {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager == null) {
                return;
            }
            // Hide the soft keyboard if the input manager is active and bound
            // to this text view.
            if (inputMethodManager.isActive(this)) {
                inputMethodManager.hideSoftInputFromWindow(
                        getApplicationWindowToken(), 0);
            }
        }
    }
    

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout passes and touches can bring up the keyboard, so it is hidden again after each
        // one while in digits mode.
        updateSoftInput(false /* makeVisible */);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        updateSoftInput(false /* makeVisible */);
        return handled;
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
            // Do not send focus accessibility events.
            return;
        }
        // Report a text change as a single added or removed character.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            int addedCount = event.getAddedCount();
            int beforeCount = event.getRemovedCount();
            // fromIndex is the length of the old text, so the change is reported at the end. For
            // example, "12" to "123" gives one added at index 2, and "123" to "12" gives one
            // removed at index 2.
            int fromIndex = event.getBeforeText().length();
            if (addedCount > beforeCount) {
                event.setRemovedCount(0);
                event.setAddedCount(1);
                event.setFromIndex(fromIndex);
            } else if (beforeCount > addedCount) {
                event.setRemovedCount(1);
                event.setAddedCount(0);
                event.setFromIndex(fromIndex - 1);
            } else {
                // A replacement with equal added and removed counts is not reported at all.
                return;
            }
        }

        super.sendAccessibilityEventUnchecked(event);
    }
}
