/*
 * Configures an ExtendedEditText with a maxLength of 22, set in both constructors after super and
 * before initialize(context).
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import br.gov.miterio.receita.rfb.ui.widget.ExtendedEditText;

public class CargaEditText extends ExtendedEditText {

	public CargaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 22 equals the largest length Validador.isNumeroCargaValido accepts for a cargo number.
		this.maxLength = 22;

		initialize(context);
	}

	public CargaEditText(Context context) {
		super(context);

		this.maxLength = 22;

		initialize(context);
	}
}
