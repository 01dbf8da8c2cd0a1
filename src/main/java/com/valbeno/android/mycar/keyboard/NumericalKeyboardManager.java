package com.valbeno.android.mycar.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManager;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;

/**
 * Shows the layout's own KeyboardView for numeric EditText fields instead of the system soft
 * keyboard. It tracks one field at a time as the owner of that keyboard.
 */
public class NumericalKeyboardManager {

    // final storage for a spanned instance to use as the dest in a filter call
    private static final Spanned EMPTY_SPANNED = new SpannedString("");

    private final AndroidAPIManager apiManager;

    // the view that is currently displayed
    private View mCurrentViewWithKeyboard;

    public NumericalKeyboardManager() {
        super();
        apiManager = AndroidAPIManagerFactory.getAPIManager();
    }

    /**
     * This does nothing when the layout has no R.id.keyboard view. Otherwise it replaces any
     * touch, focus-change and click listeners already set on editText.
     */
    public void manageCustomKeyboard(final EditText editText, final Activity activity) {
        final KeyboardView keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard);

        // Show custom keyboard only if keyboardView is present on layout
        if (null == keyboardView)
            return;

        apiManager.manageCustomNumericalKeyboard(editText, activity);

        // Show the keyboard when the edit text field is touched
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Move the cursor at the end of text
                    editText.setSelection(editText.getText().length());
                    showKeyboard(editText, activity, keyboardView, false);
                }

                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and handles the event itself.
                return false;
            }
        });
        // Hide the keyboard when the edit text field loses focus
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(editText, keyboardView);
                }
            }
        });

        // Show the keyboard when the edit text field is clicked
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(editText, activity, keyboardView, false);
            }
        });
    }

    public void showKeyboard(final EditText editText, final Activity activity,
            final KeyboardView keyboardView, boolean moveCursor) {

        // The field must be recorded first: hideKeyboard only hides the view for this field.
        mCurrentViewWithKeyboard = editText;

        // Keep the keyboard from popping up when the field is in given Focus
        hideDefaultSoftKeyboard(editText, activity);

        // Customize the keyboard
        if (keyboardView.getVisibility() == View.GONE) {
            // A fresh keyboard is built only when the view is GONE. A call for a second field
            // while the view is visible keeps the existing keyboard.
            com.valbeno.android.mycar.keyboard.NumericalKeyboard ssoSimpleKeyboard = new com.valbeno.android.mycar.keyboard.NumericalKeyboard(
                    activity);

            keyboardView.setKeyboard(ssoSimpleKeyboard);
            keyboardView.setEnabled(true);
            keyboardView.setPreviewEnabled(false);
            keyboardView.setVisibility(KeyboardView.VISIBLE);
        }

        if (moveCursor) {
            // Move the cursor at the end of text
            editText.setSelection(editText.getText().length());
        }

        // Handle actions of the custom keyboard
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // Keyboard.KEYCODE_DELETE removes one character, while KeyEvent.KEYCODE_DEL
                // further down clears the whole field. Code 10 moves focus downwards.
                if (primaryCode == Keyboard.KEYCODE_DELETE) {

                    // delete
                    handleBackspace(editText);
                }
                else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                    // hide
                    handleClose(keyboardView);
                }
                else if (primaryCode == 10) {
                    // Focus next field
                    View nextView = editText.getParent().focusSearch(editText, View.FOCUS_DOWN);

                    // This hides before the next field is shown. Once showKeyboard has made
                    // nextEditText the owner, hideKeyboard(editText) would no longer hide
                    // anything.
                    hideKeyboard(editText, keyboardView);

                    if (null != nextView) {
                        nextView.requestFocus();
                        if (nextView instanceof EditText) {
                            final EditText nextEditText = ((EditText) nextView);

                            // The keyboard reopens only if the next field's input type is exactly
                            // TYPE_CLASS_PHONE or TYPE_NULL. A type with any extra flags, or a
                            // non-EditText view, leaves it hidden.
                            if (InputType.TYPE_CLASS_PHONE == nextEditText.getInputType()
                                    || nextEditText.getInputType() == InputType.TYPE_NULL) {
                                showKeyboard(nextEditText, activity, keyboardView, true);
                            }
                        }
                    }
                }
                else if (primaryCode == KeyEvent.KEYCODE_DEL) {
                    editText.setText(null);
                }
                else {
                    handleCharacter(editText, primaryCode, keyCodes);
                }
            }

            @Override
            public void onPress(int primaryCode) {
                // Nothing to do here
            }

            @Override
            public void onRelease(int primaryCode) {
                // Nothing to do here
            }

            @Override
            public void onText(CharSequence text) {
                // Nothing to do here
            }

            @Override
            public void swipeLeft() {
                // Nothing to do here
            }

            @Override
            public void swipeRight() {
                // Nothing to do here
            }

            @Override
            public void swipeDown() {
                // Nothing to do here
            }

            @Override
            public void swipeUp() {
                // Nothing to do here
            }
        });
    }

    /**
     * Hide the custom keyboard if it is shown for the given field
     */
    private void hideKeyboard(EditText editText, KeyboardView keyboardView) {
        // The ownership check stops a field that loses focus after another field took the keyboard
        // from hiding it for that other field.
        if (editText.equals(mCurrentViewWithKeyboard)) {
            keyboardView.setVisibility(KeyboardView.GONE);
        }
    }

    /**
     * Close the keyboard
     */
    private static void handleClose(final KeyboardView keyboardView) {
        keyboardView.setVisibility(View.GONE);
    }

    /**
     * Handle a character being pressed
     */
    private static void handleCharacter(EditText editText,
            int primaryCode,
            int[] keyCodes) {
        //
        // Ensure that this character does not cause the new string
        // to fail to match the filter for the EditText

        StringBuilder tmp = new StringBuilder(editText.getText());
        CharSequence source = tmp;
        // The character is inserted at the selection start. Each filter then sees the whole
        // candidate text with an empty dest and gets the previous filter's output. A null result
        // means that filter accepts its input unchanged.
        int start = editText.getSelectionStart();

        tmp.insert(start, (char) primaryCode);

        boolean modified = false;

        InputFilter[] filters = editText.getFilters();
        if (filters != null) {
            for (InputFilter filter : filters) {
                CharSequence out = filter.filter(source, 0, source.length(), EMPTY_SPANNED, 0, 0);

                if (out != null) {
                    source = out;
                    modified = true;
                }
            }
        }

        //
        // Set the new string
        editText.setText(source);

        // If no filter changed the text, the cursor moves past the inserted character. For
        // example, "12" with the cursor at 1 and key '3' gives "132" with the cursor at 2. If a
        // filter did change the text, the cursor stays at the old start.
        if (!modified && start <= source.length()) {
            start++;
        }

        //
        // Set the cursor position
        if (start <= source.length()) {
            // An out-of-range selection is swallowed, and the text is kept as set.
            try {
                editText.setSelection(start);
            }
            catch (IndexOutOfBoundsException ignored) {
                //
                // setting the selection is not that important a behavior
            }
        }
    }

    /**
     * Handle the delete key
     *
     * @param edittext EditText field where the user want to delete a character
     */
    private static void handleBackspace(final EditText edittext) {
        // This removes the character before the cursor. For example, "123" with the cursor at 2
        // gives "13" with the cursor at 1. Nothing changes on empty text or with the cursor at 0.
        final int selectionIndex = edittext.getSelectionStart();

        StringBuilder stringBuilder = new StringBuilder(edittext.getText().toString());

        if (stringBuilder.length() > 0 && selectionIndex > 0) {
            int deletedIndex = selectionIndex - 1;

            stringBuilder.delete(deletedIndex, selectionIndex);
            edittext.setText(stringBuilder.toString());
            edittext.setSelection(deletedIndex);
        }
    }

    /**
     * Both calls use the field's window token. This keeps the system keyboard from appearing
     * alongside the custom one.
     */
    private void hideDefaultSoftKeyboard(EditText editText, Activity activity) {
        // Prevent the default AOSP keyboard from showing up
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromInputMethod(editText.getWindowToken(), 0);
    }
}
