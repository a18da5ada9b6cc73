/*
 * Configures an ExtendedEditText with a maxLength of 8, set in both constructors between the
 * superclass constructor and initialize(context).
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import br.gov.miterio.receita.rfb.ui.widget.ExtendedEditText;

public class NCMEditText extends ExtendedEditText {

	public NCMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Assigned before initialize(context), so that call runs with 8 already in place.
		this.maxLength = 8;

		initialize(context);
	}

	public NCMEditText(Context context) {
		super(context);

		this.maxLength = 8;

		initialize(context);
	}
}
