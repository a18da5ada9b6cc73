/*
 * TextWatcher that rewrites its EditText after each change. It keeps only the digits, moves the
 * point two places left and formats the result through MoedaUtil, e.g. "12,345" → "12345" → 123.45
 * → "123,45".
 */
package br.gov.miterio.receita.rfb.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.gov.miterio.receita.rfb.util.MoedaUtil;

import java.math.BigDecimal;

/**
 * Formats the field as an amount in reais while typing: the digits enter from the right
 * ("1" → "0,01", "123456" → "1.234,56") and the empty field shows "0,00".
 */
public class MoneyFormat implements TextWatcher {

	private final EditText editText;
	private boolean formatando;

	public MoneyFormat(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The flag stops the setText below from formatting the text again.
		if (formatando) {
			return;
		}
		String digitos = s.toString().replaceAll("[^0-9]", "");
		BigDecimal valor = digitos.isEmpty() ? BigDecimal.ZERO : new BigDecimal(digitos).movePointLeft(2);
		String formatado = MoedaUtil.converterMoneySemCifrao(valor);
		// Text that is already formatted is left alone, so the cycle ends. After a rewrite the
		// cursor goes to the end.
		if (!formatado.equals(s.toString())) {
			formatando = true;
			editText.setText(formatado);
			editText.setSelection(editText.getText().length());
			formatando = false;
		}
	}
}
