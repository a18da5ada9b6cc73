/*
 * Configures an ExtendedEditText with a maxLength of 10, set in both constructors between the
 * superclass constructor and initialize(context).
 */
package br.gov.miterio.receita.comercioExterior.phonegap.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import br.gov.miterio.receita.rfb.ui.widget.ExtendedEditText;

public class DIEditText extends ExtendedEditText {

    public DIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The limit is assigned before initialize(context), so that call runs with 10 already in
        // place.
        this.maxLength = 10;

        initialize(context);
    }

    public DIEditText(Context context) {
        super(context);

        this.maxLength = 10;

        initialize(context);
    }
}
