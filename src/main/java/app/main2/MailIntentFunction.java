/*
 * Function object bound to a MainActivity that takes a Uri, starts an ACTION_SENDTO activity for
 * it and returns the unit value. The super call records arity one, the receiver and the referenced
 * method's name and signature.
 */
package app.main2;

import android.content.Intent;
import android.net.Uri;

import base.UnitValue;

import eu.ixmevik.webcontainer.ui.screens.MainActivity;

import functionref.MethodReference;

import functions.UnaryFunction;

import runtime.KotlinSupport;

public final class MailIntentFunction extends MethodReference implements UnaryFunction {
    public MailIntentFunction(Object obj) {
        super(1, obj, MainActivity.class, "startMailIntent", "startMailIntent(Landroid/net/Uri;)V");
    }

    @Override
    public final Object invoke(Object obj) {
        Uri uri = (Uri) obj;
        // A null Uri throws here before any intent is built.
        KotlinSupport.checkNotNullParameter(uri, "p0");
        MainActivity mainActivity = (MainActivity) this.receiver;
        mainActivity.getClass();
        mainActivity.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
        return UnitValue.INSTANCE;
    }
}
