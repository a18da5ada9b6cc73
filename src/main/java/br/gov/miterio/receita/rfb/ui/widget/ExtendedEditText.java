/*
 * Composite text field: a FrameLayout stacks a single-line EditText across the full width and a 40
 * dp clear button on top at its right edge. The constructors build nothing, so both getters return
 * null until initialize runs, and maxLength must be set before that call because the length filter
 * is added only there. A TextWatcher keeps the button shown exactly while the text is non-empty.
 * Clicking the button empties the field, which hides the button again through that same watcher.
 */
package br.gov.miterio.receita.rfb.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import br.gov.miterio.receita.comercioExterior.phonegap.R;

/**
 * Text field with an "X" button on the right that clears the text. The button shows while there is text.
 * The subclass sets maxLength and calls initialize(Context) in its constructor.
 */
public class ExtendedEditText extends FrameLayout {

	/** Maximum number of characters; 0 = no limit. */
	protected int maxLength;

	/**
	 * Created in initialize; null until then.
	 */
	private EditText editText;
	private Button clearButton;

	public ExtendedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedEditText(Context context) {
		super(context);
	}

	/**
	 * Builds the field and the clear button, with the maxLength limit.
	 */
	protected void initialize(Context context) {
		// 40 dp in pixels for this display, e.g. 40 px at density 1.0 and 120 px at density 3.0.
		// The same width is used for the button and for the field's right padding.
		int larguraBotao = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));

		editText = new EditText(context);
		editText.setSingleLine(true);
		if (maxLength > 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		// Right padding equal to the button width keeps typed text from running under the
		// overlapping button.
		editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), larguraBotao, editText.getPaddingBottom());
		addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

		clearButton = new Button(context);
		clearButton.setText("X");
		clearButton.setTextColor(Color.GRAY);
		clearButton.setBackgroundColor(Color.TRANSPARENT);
		clearButton.setContentDescription(context.getString(R.string.rfb_limpar));
		// Both minimum widths are reset so the button can shrink to the 40 dp layout width.
		clearButton.setMinWidth(0);
		clearButton.setMinimumWidth(0);
		// Hidden at start because the new field is empty.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(v -> {
			editText.setText("");
			editText.requestFocus();
		});
		addView(clearButton, new LayoutParams(larguraBotao, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	public EditText getEditText() {
		return editText;
	}

	public Button getClearButton() {
		return clearButton;
	}
}
