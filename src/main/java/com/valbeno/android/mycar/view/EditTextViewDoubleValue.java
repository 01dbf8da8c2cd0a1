package com.valbeno.android.mycar.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.valbeno.android.mycar.activity.app.MyCarsEditActivity;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.rate.Amount;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.FieldType;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides widgets for display and edition of double values in editexts.
 * 
 */
public class EditTextViewDoubleValue {

   private int autoDecimalDigit = 0;

   private String currentText;

   private double currentValue;

   private boolean decimalEntered = false;

   private final EditText editText;

   private final FieldType fieldType;

   private List<EditTextViewDoubleValue> linkedFlieds = new ArrayList<EditTextViewDoubleValue>();

   private List<NumberChangeListener> numberChangeListeners = new ArrayList<NumberChangeListener>();

   private String numberPattern;

   private String originalText;

   private double originalValue;

   private boolean patternSet = false;

   private final List<TextWatcher> textWatchers = new ArrayList<TextWatcher>();

   /**
    * Text watcher, watching number changes on a textedit.
    */
   private class EditNumberTextWatcher implements TextWatcher {

      private NumberChangeListener numberChangeListener;

      private CharSequence previousText = null;

      public EditNumberTextWatcher(final NumberChangeListener numberChangeListener) {
         this.numberChangeListener = numberChangeListener;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void afterTextChanged(Editable s) {

      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         previousText = s;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         // Returns early only when the new text equals the captured previous text followed by a
         // point; nothing else runs for that change.
         String check = previousText + ".";
         if (check.equals(s.toString())) {
            return;
         }
         previousText = null;

         // Linked fields lose their watchers while this change and the listener run, so the
         // listener can update them (e.g. through setValue) without firing their watchers back
         // into this field.
         disableTextChangeOnLinkedFields();
         manageTextChange();
         numberChangeListener.onNumberChange();
         // Linked watchers are attached again before onFieldChanged, so that callback runs with
         // all fields watched.
         enableTextChangeOnLinkedFields();
         // inform on field changed
         numberChangeListener.onFieldChanged(fieldType, isTextSet());
      }
   }

   /**
    * Listener informed on number changes.
    */
   public interface NumberChangeListener {

      /**
       * Number field has been modified.
       */
      void onNumberChange();

      /**
       * Field has been modified (cleared or value set)
       * 
       * @param fieldType
       *           User field type.
       * @param changedToNonEmpty
       *           true, if the field currently contains text.
       */
      void onFieldChanged(final FieldType fieldType, boolean changedToNonEmpty);
   }

   public EditTextViewDoubleValue(final EditText editText, final FieldType fieldType, final MyCarsEditActivity editActivity) {

      this.editText = editText;
      editActivity.addDecimalNumberField(editText);
      this.fieldType = fieldType;
   }

   /**
    * Add textwatcher to editext, only if not already registered.
    * 
    * @param textWatcher
    */
   private void addTextWatcher(final TextWatcher textWatcher) {
      // The de-duplication matters because enableTextChange removes and re-adds every watcher in
      // this list.
      if (textWatcher != null && !textWatchers.contains(textWatcher)) {
         textWatchers.add(textWatcher);
         editText.addTextChangedListener(textWatcher);
      }
   }

   /**
    * Returns the double value depending on the edittext associated field type.
    * 
    * @param value
    *           Formatted user value string.
    * @return Double value.
    */
   private double convertText(final String value) {
      if (fieldType != null) {
         return ConverterUtils.parseFieldType(value, fieldType);
      }
      // Without a field type the text must be a plain Java double literal; anything else makes
      // valueOf throw NumberFormatException.
      return Double.valueOf(value).doubleValue();
   }

   /**
    * Disable text change.
    */
   private void disableTextChange() {
      for (TextWatcher textWatcher : textWatchers) {
         editText.removeTextChangedListener(textWatcher);
      }
   }

   /**
    * Disable text change on number linked fields.
    */
   private void disableTextChangeOnLinkedFields() {
      for (EditTextViewDoubleValue linkedField : linkedFlieds) {
         linkedField.disableTextChange();
      }
   }

   /**
    * Enable text change.
    */
   private void enableTextChange() {
      // Removing before adding keeps each watcher attached once, even if it was never removed.
      for (TextWatcher textWatcher : textWatchers) {
         editText.removeTextChangedListener(textWatcher);
         editText.addTextChangedListener(textWatcher);
      }
   }

   /**
    * Enable text change on number linked fields.
    */
   private void enableTextChangeOnLinkedFields() {
      for (EditTextViewDoubleValue linkedField : linkedFlieds) {
         linkedField.enableTextChange();
      }
   }

   /**
    * Adds a edit number linked field.
    * 
    * @param linkedField
    *           Edit field.
    */
   public void addLinkedField(final EditTextViewDoubleValue linkedField) {
      linkedFlieds.add(linkedField);
   }

   public void addOnNumberChangeListener(final NumberChangeListener numberChangeListener) {
      if (numberChangeListener != null && !numberChangeListeners.contains(numberChangeListener)) {
         numberChangeListeners.add(numberChangeListener);
         // Each distinct listener gets its own watcher; a listener already in the list adds
         // nothing.
         addTextWatcher(new EditNumberTextWatcher(numberChangeListener));
      }
   }

   /**
    * Returns the user value of the current edit-text.
    * 
    * @return Double value.
    */
   public double getCurrentValue() {
      return currentValue;
   }

   /**
    * Return the edit text.
    * 
    * @return Edit text.
    */
   public EditText getEditText() {
      return editText;
   }

   public void initText(final String value) {
      currentText = value;
      editText.setText(currentText);
      currentValue = convertText(currentText);
   }

   /**
    * If the field type is none of the three below, originalValue keeps its previous value (0 on a
    * new instance).
    */
   public void initWithAmount(final Amount amount) {
      if (FieldType.COST_DEFAULT_CURRENCY.equals(fieldType)) {
         originalValue = amount.getValueDefCurrencyNumber();
      } else if (FieldType.COST_POSITION_CURRENCY.equals(fieldType)) {
         originalValue = amount.getValuePosCurrencyNumber();
      } else if (FieldType.POSITION_CURRENCY_RATE.equals(fieldType)) {
         originalValue = amount.getRateDefault();
      }
      originalText = ConverterUtils.formatFieldType(originalValue, fieldType);
      // set init currentValue
      currentValue = originalValue;
      currentText = originalText;
      // setText runs any registered watchers, which re-read and re-parse the text.
      editText.setText(currentText);
   }

   /**
    * Field types other than QUANTITY and FUEL_PRICE keep the previous originalValue.
    */
   public void initWithRefuel(final RefuelItemVO refuelItem) {
      if (FieldType.QUANTITY.equals(fieldType)) {
         originalValue = refuelItem.getQuantityUserNumber();
      } else if (FieldType.FUEL_PRICE.equals(fieldType)) {
         originalValue = refuelItem.getPriceUserNumber();
      }
      originalText = ConverterUtils.formatFieldType(originalValue, fieldType);
      // set init currentValue
      currentValue = originalValue;
      currentText = originalText;
      editText.setText(currentText);
   }

   /**
    * Is text set.
    * 
    * @return True, if text is set.
    */
   public boolean isTextSet() {
      return StringUtils.isNotEmpty(currentText);
   }

   public void manageTextChange() {
      // init
      currentText = editText.getText().toString();

      // Example with autoDecimalDigit 2: typing "1", "2" gives "12", which becomes "12.". Nothing
      // in this class sets decimalEntered back to false, so this happens once per instance.
      if (autoDecimalDigit > 0 && !decimalEntered && currentText.length() == autoDecimalDigit) {
         // add decimal point if reached defined length
         decimalEntered = true;
         currentText += ".";
         // append changes the text again, so registered watchers are called a second time from
         // inside this call.
         editText.append(".");
         // The cursor is moved in a posted task, after the current text change has finished, so it
         // ends after the appended character.
         editText.post(new Runnable() {

            @Override
            public void run() {
               editText.setSelection(editText.getText().length());
            }
         });
      } else if (!patternSet && numberPattern != null && currentText.length() == 4) {
         // append 9 once four characters are entered
         patternSet = true;
         currentText += "9";
         editText.append("9");
         editText.post(new Runnable() {

            @Override
            public void run() {
               editText.setSelection(editText.getText().length());
            }
         });
      }

      // The parsed value includes any character appended above.
      currentValue = convertText(currentText);
   }

   /**
    * Reset all linked fields.
    */
   public void resetLinks() {
      // Watchers of the linked fields are removed before the list is cleared and are not
      // re-attached here.
      disableTextChangeOnLinkedFields();
      linkedFlieds.clear();
   }

   public void resetValue() {
      // Does nothing when the text is already empty, so repeated resets cause no further text
      // events.
      if (StringUtils.isNotEmpty(currentText)) {
         currentText = null;
         editText.setText(currentText);
         currentValue = convertText(currentText);
      }
   }

   /**
    * Sets the number of digits, after which a decimal point will be entered automatically.
    * 
    * @param autoPoint
    *           Number of digits.
    */
   public void setAutoDecimalDigit(final int autoPoint) {
      autoDecimalDigit = autoPoint;
   }

   /**
    * Sets the number pattern.
    * 
    * @param pattern
    *           Number pattern.
    */
   public void setNumberPattern(final String pattern) {
      this.numberPattern = pattern;
   }

   /**
    * Sets a double value to the edittext view.
    * 
    * @param value
    *           Double value.
    */
   public void setValue(final double value) {
      // Exact comparison: an equal value leaves the text as the user typed it and fires no
      // watcher.
      if (currentValue != value) {
         currentValue = value;
         if (fieldType != null) {
            currentText = ConverterUtils.formatFieldType(value, fieldType);
         } else {
            currentText = Double.toString(value);
         }
         editText.setText(currentText);
      }
   }
}
